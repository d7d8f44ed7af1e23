/*
 * Bridges a WebView page to the router clients: each method exposed to JavaScript takes a JSON
 * message holding a "callback" function name and usually a "req" object. Attribute reads go to
 * GetAttr with an attribute name, writes go to SetAttr with the request, and commands such as
 * reboot or upgrade go to CallService with a service name. Each client is built once, on first
 * use, with a handler. On success the handler takes the response text stored in BaseApplication,
 * Base64-encodes it and calls the page's callback through evaluateJavascript. Callback, attribute
 * and service names sit in shared fields that each new request overwrites, so handlers report
 * against the latest request. An error result of "401" closes the activity; other errors show a
 * toast and may step the WebView back.
 */
package com.lanmerix.soft.route_new.web;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.encoder.BASE64Encoder;
import com.lanmerix.soft.route_new.socketCheck.CallService;
import com.lanmerix.soft.route_new.socketCheck.GetAttr;
import com.lanmerix.soft.route_new.socketCheck.SetAttr;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJs {
    /**
     * The error handlers cast this to WebActivity, so it must be one. updateSession and a finished
     * reboot close it.
     */
    private Activity mContext;
    String message;
    String attrName;
    String logTag = "WebJs";
    JSONObject jsonObject;
    CallService callService;
    GetAttr getAttr;
    SetAttr setAttr;
    /**
     * Read only by the CallService error toast.
     */
    String serviceName="";
    /**
     * Holds the callback name of the most recent request of any kind. Every success handler calls
     * whatever name is here when it runs, so a reply that arrives after a newer request goes to
     * the newer request's callback.
     */
    String callback="";
    /**
     * Accepts only a dotted JavaScript identifier path such as "page.onData" or "$cb". Because of
     * this the name can be spliced straight into the evaluated script; "cb();x" fails the match.
     */
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    /**
     * Requires the "callback" key. A missing key or a name that fails CALLBACK_NAME throws
     * JSONException; every caller catches and logs it, so the request is dropped and the page gets
     * no reply.
     */
    private String callbackName(JSONObject json) throws JSONException {
        String name = json.getString("callback");
        if (!CALLBACK_NAME.matcher(name).matches()) {
            throw new JSONException("invalid callback: " + name);
        }
        return name;
    }
    /**
     * Leaves webview null, so the success handlers' evaluateJavascript call throws and is
     * swallowed. Replies reach the page only through the two-argument constructor.
     */
    public WebJs(Activity context) {
        mContext = context;

    }

    public WebJs(Activity context, WebView view) {
        mContext = context;
        webview = view;

    }


    /**
     * Only logs; no client is called and the page never gets a callback.
     */
    @JavascriptInterface
    public void logout(String js){
        LogUtil.i("logout", "--->" + js.toString() );

    }
    /**
     * Set by reboot so the next successful CallService reply also finishes the activity. It is
     * cleared there or by a failed reply, so it acts only on the reboot's own reply.
     */
    boolean isFinish=false;
    @JavascriptInterface
    public void reboot(String js){
        try {
            // isFinish is set only after callService returns without throwing. A message without
            // "req" therefore neither sends the reboot nor arms the finish.
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            callService(js,"reboot",req);
            isFinish=true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @JavascriptInterface
    public void factoryReset(String js){
        // Unlike reboot, this does not set isFinish, so the activity stays open after a successful
        // reply.
        LogUtil.i("factoryReset", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            callService(js,"factoryReset",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads need only "callback"; any "req" is ignored. The attribute name chooses what GetAttr
     * fetches.
     */
    @JavascriptInterface
    public void getWlanSetting(String message){
        getAttr(message,"wlanSetting");
    }
    @JavascriptInterface
    public void setWlanSetting(String js){
        LogUtil.i("setWlanSetting", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            // The two band objects are fetched only to check that they are present. If either is
            // missing or not an object, getJSONObject throws and the write is skipped; the whole
            // req is what gets sent.
            JSONObject wlan24gSetting=req.getJSONObject("wlan24gSetting");
            JSONObject wlan5gSetting=req.getJSONObject("wlan5gSetting");
            setAttr(js,"wlanSetting",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @JavascriptInterface
    public void getTouchLinkSetting(String message){
        getAttr(message,"touchLinkSetting");
    }
    @JavascriptInterface
    public void setTouchLinkSetting(String js){
        LogUtil.i("touchLinkSetting", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            setAttr(js,"touchLinkSetting",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void getTimeZone(String message){
        getAttr(message,"timeSetting");
    }
    @JavascriptInterface
    public void setTimeZone(String js){
        LogUtil.i("setTimeZone", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            setAttr(js,"timeSetting",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Like logout, this only logs and never answers the page.
     */
    @JavascriptInterface
    public void deviceSetting(String js){
        LogUtil.i("deviceSetting", "--->" + js.toString() );

    }
    @JavascriptInterface
    public void changePassword(String js){
        // The message is left out of this log line, unlike the other entry points, so the password
        // payload is not written to the log.
        LogUtil.i("changePassword", "--->");
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            callService(js,"changePassword",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void getWanSetting(String js){
        LogUtil.i("getWanSetting", "--->" + js.toString() );
        getAttr(js,"wanSetting");
    }
    @JavascriptInterface
    public void setWanSetting(String js){
        LogUtil.i("setWanSetting", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            setAttr(js,"wanSetting",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getLedSetting(String js){
        LogUtil.i("getLedSetting", "--->" + js.toString() );
        getAttr(js,"ledSetting");
    }
    @JavascriptInterface
    public void setLedSetting(String js){
        LogUtil.i("setLedSetting", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            setAttr(js,"ledSetting",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void getWifiSignal(String js){
        LogUtil.i("getWifiSignal", "--->" + js.toString() );
        getAttr(js,"wifiSignal");

    }
    @JavascriptInterface
    public void setWifiSignal(String js){
        LogUtil.i("setWifiSignal", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            setAttr(js,"wifiSignal",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void getLanSetting(String message){
        getAttr(message,"lanSetting");
    }
    @JavascriptInterface
    public void setLanSetting(String js){
        LogUtil.i("setLanSetting", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            setAttr(js,"lanSetting",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getGuestSetting(String js){
        LogUtil.i("getGuestSetting", "--->" + js.toString() );
        getAttr(js,"guestSetting");
    }

    @JavascriptInterface
    public void setGuestSetting(String js){
        LogUtil.i("setGuestSetting", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            setAttr(js,"guestSetting",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void checkUpgrade(String js){
        LogUtil.i("checkUpgrade", "--->" + js.toString() );
        try {
            // The message is parsed but its "req" is not used; the service always gets an empty
            // object. callService parses the message again to take the callback.
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=new JSONObject();
            callService(js,"checkUpgrade",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @JavascriptInterface
    public void startUpgrade(String js){
        LogUtil.i("startUpgrade", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            JSONObject req=jsonObject.getJSONObject("req");
            callService(js,"startUpgrade",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Mesh add, delete and manage, like the setting-name methods below, only log and never answer
     * the page.
     */
    @JavascriptInterface
    public void addMeshDevice(String js){
        LogUtil.i("addMeshDevice", "--->" + js.toString() );
    }
    @JavascriptInterface
    public void delMeshDevice(String js){
        LogUtil.i("delMeshDevice", "--->" + js.toString() );
    }
    @JavascriptInterface
    public void getStatus(String js){
        LogUtil.i("getStatus", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            // As with checkUpgrade, the service gets an empty request whatever the message holds.
            JSONObject req=new JSONObject();
            callService(js,"getStatus",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @JavascriptInterface
    public void deviceList(String js){
        LogUtil.i("deviceList", "--->" + js.toString() );
        getAttr(js,"deviceList");
    }
    @JavascriptInterface
    public void meshManage(String js){
        LogUtil.i("meshManage", "--->" + js.toString() );
    }
    @JavascriptInterface
    public void wanSetting(String js){
        LogUtil.i("wanSetting", "--->" + js.toString() );
    }
    @JavascriptInterface
    public void wlan24gSetting(String js){
        LogUtil.i("wlan24gSetting", "--->" + js.toString() );
    }
    @JavascriptInterface
    public void wlan5gSetting(String js){
        LogUtil.i("wlan5gSetting", "--->" + js.toString() );
    }
    @JavascriptInterface
    public void timeSetting(String js){
        LogUtil.i("timeSetting", "--->" + js.toString() );
    }
    @JavascriptInterface
    public void getRouterConfig(String js){
        LogUtil.i("getRouterConfig", "--->" + js.toString() );
        getAttr(js,"routerConfig");
    }



    /**
     * Encodes the string's UTF-8 bytes, e.g. "{}" gives "e30=". If the charset lookup failed, the
     * result would stay "". A null argument throws NullPointerException to the caller.
     */
    private String base64Encode(String data){
        BASE64Encoder be= new BASE64Encoder();
        String result = "";
        try {
            result = be.encode(data.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 清空目标字符串中的换行等
     */
    private String clearCRLF(String str){
        // Deletes every tab, CR and LF outright, then collapses runs of spaces to one. For example
        // "cb('ab\r\ncd')" becomes "cb('abcd')" and "a   b" becomes "a b", which keeps the script
        // on one line.
        Pattern p = Pattern.compile("\t|\r|\n");
        Matcher m = p.matcher(str);
        String strNoBlank = m.replaceAll("");

        String result = strNoBlank.replaceAll(" +"," ");
        return result;
    }
    WebView webview;

    /**
     * Runs when an error result is exactly "401". It logs the string resource and closes the
     * activity, and the page gets no callback.
     */
    public void updateSession(){
        LogUtil.e(logTag,mContext.getResources().getString(R.string.updateSession));
        mContext.finish();
    }
    /**
     * Builds the GetAttr client only once. Later calls reuse it and its handler, which reads
     * callback and attrName from the fields at the time it runs.
     */
    private void setGetAttr() {
        if (getAttr == null) {
            getAttr = new GetAttr(mContext, new DataCallBack() {
                @Override
                public void onError(String result) {
                    LogUtil.i(logTag, result);
                    try {
                        // compareTo returning 0 means the result equals "401" exactly. Any other
                        // text is parsed as JSON with an int "resCode": {"resCode":5} while
                        // reading wlanSetting toasts "getAttr error resCode=wlanSetting-5".
                        if(result.compareTo("401")==0){
                            updateSession();
                            return;
                        }
                        // Whether or not this parse succeeds, the WebView steps back afterwards,
                        // because the goBack call sits outside the try.
                        JSONObject jsonObject = new JSONObject(result);
                        ToastUtil.showLong(mContext, "getAttr error resCode="+attrName+"-" + jsonObject.getInt("resCode"));
                    } catch (JSONException e) {
                    }
                    ((WebActivity)mContext).webview.goBack();

                }

                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onSuccess(Object arg) {
                    ResponseBody body = BaseApplication.getInstance().getResponseBody();
                    try {
                        // These two reads only consume the bodies; the text sent to the page
                        // always comes from getResponseString(). A null body or a failed read throws, and no
                        // callback is made.
                        String str = body.string();
                        ResponseBody arg1 = (ResponseBody) arg;
                        str = arg1.string();
                        str = BaseApplication.getInstance().getResponseString();
                        str=base64Encode(str);
                        // Base64 output uses only letters, digits, '+', '/' and '=', so it cannot
                        // break out of the single-quoted literal. A reply of "{}" with callback cb
                        // becomes "cb('e30=')".
                        str=callback + "('" + str + "')";
                        str = clearCRLF(str);
                        webview.evaluateJavascript(str, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Stores message and attrName for the error handler, then takes the callback before the client
     * is built or reused. The reply handler reads the callback field, so it must be set before
     * check() starts the read. Null is passed as the JSON body.
     */
    private void  getAttr(String message,String attrName) {

        LogUtil.i("getAttr", "--->" + message.toString() +"="+attrName);
        this.message = message;
        this.attrName = attrName;
        jsonObject=null;
        try {
            jsonObject = new JSONObject(message);
            callback=callbackName(jsonObject);
            setGetAttr();
            getAttr.setAttrName(attrName);
            getAttr.setJsonGetAttr(null);
            getAttr.check();


        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * The SetAttr error handler steps the WebView back only when the result is neither "401" nor
     * JSON with an int resCode. In that case it toasts the raw text.
     */
    private void setSetAttr() {
        if (setAttr == null) {
            setAttr = new SetAttr(mContext, new DataCallBack() {
                @Override
                public void onError(String result) {
                    LogUtil.i(logTag, result);
                    try {
                        if(result.compareTo("401")==0){
                            updateSession();
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        ToastUtil.showLong(mContext, "SetAttr error resCode="+attrName+"-" + jsonObject.getInt("resCode"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLong(mContext, result);
                        ((WebActivity)mContext).webview.goBack();
                    }
                }

                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onSuccess(Object arg) {
                    try {

                        String str="";
                        // The reply text comes only from BaseApplication's stored response, not
                        // from arg. A null string makes base64Encode throw, which the catch below
                        // swallows, so no callback is made.
                        str = BaseApplication.getInstance().getResponseString();
                        str=base64Encode(str);
                        str=callback + "('" + str + "')";
                        str = clearCRLF(str);
                        webview.evaluateJavascript(str, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Unlike getAttr, this does not record attrName. The SetAttr error toast therefore shows the
     * name from the latest getAttr call, or null if there was none.
     */
    private void  setAttr(String args, String attrName,JSONObject json) {
        jsonObject = null;
        try {
            jsonObject = new JSONObject(args);
            callback=callbackName(jsonObject);
            setSetAttr();
            setAttr.setAttrName(attrName);
            setAttr.setJsonRequest(json);
            setAttr.check();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void setCallService() {
        if (callService == null) {
            callService = new CallService(mContext, new DataCallBack() {
                @Override
                public void onError(String result) {
                    LogUtil.i(logTag, result);
                    // A failed reboot leaves the activity open.
                    isFinish=false;
                    try {
                        if(result.compareTo("401")==0){
                            updateSession();
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        ToastUtil.showLong(mContext, "callService error resCode="+serviceName+"-" + jsonObject.getInt("resCode"));
                    } catch (JSONException e) {
                        // Reached when the result is not JSON with an int resCode: the raw text is
                        // toasted and the WebView steps back.
                        ToastUtil.showLong(mContext, result);
                        ((WebActivity)mContext).webview.goBack();
                    }
                }

                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onSuccess(Object arg) {
                    try {
                        String str = BaseApplication.getInstance().getResponseString();

                        // Empty or null text skips encoding. "" gives "cb('')", and null, through
                        // string concatenation, gives "cb('null')".
                        if(!TextUtils.isEmpty(str)){
                            str=base64Encode(str);
                        }
                        str=callback + "('" + str + "')";
                        str = clearCRLF(str);
                        webview.evaluateJavascript(str, null);
                        // The finish comes after the evaluateJavascript call, so the page is still
                        // sent the reboot reply before the activity closes.
                        if(isFinish){
                            isFinish=false;
                            mContext.finish();
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Records serviceName before parsing, so a message rejected here still changes the name used
     * by the error toast. After that the order matches getAttr: callback, client, name, arguments,
     * then check().
     */
    private void  callService(String args, String serviceName,JSONObject json) {
        this.serviceName=serviceName;
        LogUtil.i("callService=", "--->" + serviceName );

        jsonObject = null;
        try {
            jsonObject = new JSONObject(args);
            callback=callbackName(jsonObject);
            setCallService();
            callService.setServiceName(serviceName);
            callService.setJsonArgs(json);
            callService.check();
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void evaluateJavascript(String js){
            // Needs both "callback" and "req"; if either is missing, JSONException is thrown,
            // logged, and nothing is evaluated.
            LogUtil.i("evaluateJavascript", "--->" + js.toString() );
        try {
            JSONObject jsonObject=new JSONObject(js);
            String callback=callbackName(jsonObject);
            String req=jsonObject.getString("req");
            // JSONObject.quote yields a double-quoted, escaped literal, so req goes as plain text
            // rather than Base64, e.g. cb("a\"b"). clearCRLF still collapses space runs inside it.
            String json=callback + "(" + JSONObject.quote(req) + ")";
            json = clearCRLF(json);
            webview.evaluateJavascript(json, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
