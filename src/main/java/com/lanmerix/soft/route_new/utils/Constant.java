/*
 * Holds the app's shared string constants: base server URLs with their ports, lower-snake-case
 * request keys and command names, camelCase socket parameter keys, and socket event names. Every
 * field is a public static final String set from a literal, so each is a compile-time constant
 * that Java copies into any class that references it. Changing a value therefore means recompiling
 * those classes too. Several constants hold the same text, so choosing one name over another does
 * not change the resulting string.
 */
package com.lanmerix.soft.route_new.utils;

public class Constant {
  /**
   * The two values are bare URL scheme names, with no "://" suffix.
   */
  public final static String HTTP_METHOD="http";
  public final static String HTTPS_METHOD="https";
  /**
   * Base URLs carry explicit ports and no trailing slash: the API server uses 7443 and the proxy
   * uses 7042. ROUTER_UI_SERVER and SOCKET_SERVER_URL are the identical host and port 8088.
   */
  public final static String API_SERVER_URL="https://cloud.router.example:7443";
  public final static String ROUTER_UI_SERVER="https://cloud.router.example:8088";
  public final static String SOCKET_SERVER_URL="https://cloud.router.example:8088";
  public final static String WPROXY_SERVER="https://cloud.router.example:7042";
  /**
   * The value is the constant name in lower case, unlike the camelCase socket event names further
   * down.
   */
  public final static String SOCKET_NEWDEVICEMMODEL="socket_newdevicemmodel";
  /**
   * Key names from here on are lower snake case; string comparisons against them are
   * case-sensitive, so the exact spelling matters.
   */
  public final static String APIKEY="api_key";
  public final static String SERVICE_CODE="service_code";
  public final static String EMAIL="email";
  public final static String FIRST_NAME="first_name";
  public final static String LAST_NAME="last_name";
  public final static String BIRTHDAY="birthday";
  public final static String GENDER="gender";
  public final static String COMMAND="command";
  public final static String ARGS="args";

  /**
   * This holds a value string rather than a key name; SERVICE_TAG_DATA below follows the same
   * pattern.
   */
  public final static String SERVICE_CODE_DATA="YOUR_SERVICE_CODE";


  public final static String SERVICE_TAG="service_tag";

  public final static String SERVICE_TAG_DATA="YOUR_SERVICE_TAG";
  /**
   * Command names use the same snake case as the parameter keys, so nothing in the text itself
   * marks a string as a command rather than a key.
   */
  public final static String FIND_USER="find_user";
  public final static String REG_USER="reg_user";

  public final static String GET_USER="get_user";
  public final static String VERIFICATIONKEY="verification_key";
  public final static String VERIFICATION_TYPE="verification_type";
  public final static String MOBILE="mobile";

  public final static String DEVICE_NAME="device_name";
  public final static String UPDATE_USER="update_user";
  public final static String GET_DEVICES="get_devices";

  public final static String SENDVERIFICATIONCODE ="send_verification_code";

  public final static String CHECKVERIFICATIONCODE ="check_verification_code";
  public final static String VERIFICATIONCODE ="verification_code";
  public final static String DEVICE_ID ="device_id";
  public final static String TIMEZONE ="timezone";
  public final static String LANGUAGE ="language";
  public final static String ACCOUNT_TYPE ="account_type";
  public final static String ACCESS_TOKEN ="access_token";

  public final static String UPDATE_PASSWORD ="update_password";
  /**
   * This differs from UPDATE_PASSWORD only by the trailing 2 in the text.
   */
  public final static String UPDATE_PASSWORD2 ="update_password2";
  public final static String UPDATE_ACCESS_TOKEN ="update_access_token";

  /**
   * These three values are camelCase, unlike the snake-case keys around them.
   */
  public final static String AUTHDEVICE ="authDevice";
  public final static String ATTRNAME ="attrName";
  public final static String VALUE ="value";

  public final static String PUSH_ENABLED ="push_enabled";
  public final static String PUSH_TOKEN ="push_token";

  public final static String PUSH_INTERVAL ="push_interval";
  public final static String PUSH_LANG ="push_lang";
  public final static String PUSH_TEST ="push_test";
  public final static String TIME ="time";
  public final static String PUSH_VENDOR ="push_vendor";
  public final static String PUSH_THRESHOLD ="push_threshold";
  public final static String CHECK_LOGIN ="check_login";
  public final static String LOGIN ="login";
  public final static String ACCEPT_TERMS_OF_SERVICE ="accept_terms_of_service";
  public final static String UNREG_USER ="unreg_user";
  public final static String UPDATE_ACCOUNT_ID ="update_account_id";
  public final static String ACCOUNT_ID ="account_id";
  /**
   * QQ is the only upper-case value in this group of account providers; facebook, google, wechat
   * and sinaweibo are lower case.
   */
  public final static String QQ ="QQ";
  public final static String FACEBOOK ="facebook";
  public final static String GOOGLE ="google";
  public final static String WECHAT ="wechat";
  public final static String SINAWEIBO ="sinaweibo";
  public final static String LOGIN_TOKEN ="login_token";
  public final static String LOGIN_TOKEN_EXPIRED ="login_token_expired";
  /**
   * PASSWORD and PASSWORD2 differ only in letter case ("password" versus "Password"), and
   * USERNAME2 is "UserName". String.equals treats each of these as a separate key.
   */
  public final static String PASSWORD ="password";
  public final static String PASSWORD2 ="Password";
  public final static String USERNAME2 ="UserName";
  public final static String OLD_ACCESS_TOKEN ="old_access_token";
  public final static String NEW_ACCOUNT_ID ="new_account_id";

  public final static String CLIENT_UUID ="client_uuid";

  public final static String PROBEDEVICE ="probeDevice";
  public final static String UUID ="uuid";
  public final static String PROVISION_SEED ="provision_seed";
  public final static String PROVISION_KEY ="provision_key";
  public final static String ACCESS_TOKEN_EXPIRED ="access_token_expired";
  /**
   * RANMON_KEY and RANDOM_KEY both hold "random_key", so either constant yields the same key.
   */
  public final static String RANMON_KEY ="random_key";


  public final static String RANDOM_KEY ="random_key";
  public final static String CHECKDEVICELIVE ="checkDeviceLive";
  public final static String DEVICE_PASSWORD ="device_password";

  public final static String USER_KEY ="user_key";
  public final static String CLIENT_KEY ="client_key";

  public final static String PHONE ="phone";
  public final static String DEVICE_UUID ="device_uuid";
  public final static String DEVICE_KEY ="device_key";

  /**
   * CLOUDSETVALUE and CLOUDGETVALUE equal SOCKET_EVENT_CLOUDSETVALUE and
   * SOCKET_EVENT_CLOUDGETVALUE. In the same way, WHEN and AUTH equal SOCKET_PARAM_WHEN and
   * SOCKET_PARAM_AUTH.
   */
  public final static String SERVICENAME ="serviceName";
  public final static String TRANSNO ="transNo";
  public final static String WHEN ="when";
  public final static String CLOUDSETVALUE ="cloudSetValue";

  public final static String CLOUDGETVALUE ="cloudGetValue";
  public final static String REQUET ="request";
  public final static String AUTH ="auth";
  /**
   * Socket parameter keys use camelCase with ID and UID capitalised, for example "msgID" and
   * "deviceUID". Lookups on these strings are case-sensitive.
   */
  public final static String SOCKET_PARAM_DEVICEUID ="deviceUID";
  public final static String SOCKET_PARAM_ATTRIBUTES ="attributes";
  public final static String SOCKET_PARAM_HEADER ="header";
  public final static String SOCKET_PARAM_MSGID ="msgID";
  public final static String SOCKET_PARAM_MSG ="msg";
  public final static String SOCKET_PARAM_MSGTIME ="msgTime";
  public final static String SOCKET_PARAM_SESSIONKEY ="sessionKey";
  public final static String SOCKET_PARAM_BODY ="body";
  public final static String SOCKET_PARAM_CLIENTKEY ="clientKey";
  public final static String SOCKET_PARAM_AUTH ="auth";
  public final static String SOCKET_PARAM_KEYNAME ="keyName";
  /**
   * The stored text is "keyVlaue", spelled like the constant name; editing it changes the key
   * string itself, not just the name.
   */
  public final static String SOCKET_PARAM_KEYVLAUE ="keyVlaue";
  public final static String SOCKET_PARAM_WHEN ="when";

  public final static String SOCKET_PARAM_RANDOMID ="randomID";
  /**
   * These are event names for the socket connection; get/set/report groups exist for both device
   * attributes and sub-device attributes.
   */
  public final static String SOCKET_EVENT_CLOUDSETVALUE ="cloudSetValue";
  public final static String SOCKET_EVENT_CALLSERVICE ="callService";
  public final static String SOCKET_EVENT_PUSHEVENT ="pushEvent";
  public final static String SOCKET_EVENT_CLOUDGETVALUE ="cloudGetValue";
  public final static String SOCKET_EVENT_GETSUBDEVICELIST= "getSubdeviceList";
  public final static String SOCKET_EVENT_GETATTR= "getAttr";
  public final static String SOCKET_EVENT_SETATTR= "setAttr";
  public final static String SOCKET_EVENT_REPORTATTR= "reportAttr";
  public final static String SOCKET_EVENT_GETSUBDEVATTR= "getSubdevAttr";
  public final static String SOCKET_EVENT_REPORTSUBDEVATTR= "reportSubdevAttr";
  public final static String SOCKET_EVENT_SETSUBDEVATTR= "setSubdevAttr";

  /**
   * This is one hard-coded device UID, identical for every caller that references it.
   */
  public final static String SOCKET_SERVER_DEVICEUID ="WLINKGW_803f5d000011";

  /**
   * This has the same text as SOCKET_EVENT_CALLSERVICE.
   */
  public final static String SOCKET_CALLSERVICE ="callService";
  /**
   * The request and response heartbeat events form a pair with matching "Heartbeat" suffixes.
   */
  public final static String SOCKET_EVENT_REQHEARTBEAT ="reqHeartbeat";
  public final static String SOCKET_EVENT_RESHEARTBEAT ="resHeartbeat";
  public final static String SOCKET_EVENT_ACTIVEDEVICE ="activeDevice";

}
