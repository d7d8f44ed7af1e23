package com.lanmerix.soft.route_new.net;

import com.lanmerix.soft.common.utils.wifi.DeviceInfo;
import com.lanmerix.soft.route_new.bean.CheckDeviceLiveBean;
import com.lanmerix.soft.route_new.bean.CheckVerificationCodeBean;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.GetDevicesBean;
import com.lanmerix.soft.route_new.bean.GetUserBean;
import com.lanmerix.soft.route_new.bean.LoginBean;
import com.lanmerix.soft.route_new.bean.LoginTokenBean;
import com.lanmerix.soft.route_new.bean.RegisterBean;
import com.lanmerix.soft.route_new.bean.RegisterDeviceBean;
import com.lanmerix.soft.route_new.bean.SendVerificationCodeBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;

import java.util.ArrayList;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app's HTTP calls: the cloud account API (getCloudApi), the cloud device proxy (getProxyApi)
 * and the device on the phone's Wi-Fi (getDeviceApi with the device's address, getMacApi).
 * Cloud bodies carry a "command" and are signed with "auth"; the client id travels as the
 * "api_uuid" header.
 */
public interface RouteApi {
    String JSON = "Content-Type: application/json";

    // ---- cloud account API ----

    @Headers(JSON)
    @POST("v1/service_code")
    Observable<ServiceCodeBean> getServiceCode(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/session_key")
    Observable<SessionKeyBean> getSessionKey(@Header("service_key") String serviceKey, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<FindUserBean> findUserId(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<LoginTokenBean> checkLoginToken(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<SendVerificationCodeBean> sendVerificationCode(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<CheckVerificationCodeBean> checkVerificationCode(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<GetUserBean> getUser(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<ArrayList<GetDevicesBean>> getDevices(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/push/register")
    Observable<RegisterDeviceBean> registerDevice(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<RegisterBean> updateAccessToken(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<LoginBean> login(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<RegisterBean> register(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<RegisterBean> updatePwdNoLogin(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<RegisterBean> updatePwd(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<RegisterBean> updateAccountId(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<ResponseBody> updateUser(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/user")
    Observable<ResponseBody> unregister(@Header("api_uuid") String uuid, @Body RequestBody body);

    /** A shared value: the app recognises its links by "7443/v1/shared/" and keeps the key after "shared/". */
    @GET("v1/shared/{key}")
    Observable<ResponseBody> getShared(@Path("key") String key, @Query("service_code") String serviceCode,
                                       @Query("app_uuid") String appUuid, @Query("api_key") String serviceKey,
                                       @Query("auth") String auth);

    // ---- cloud device proxy ----

    @Headers(JSON)
    @POST("v1/proxy")
    Observable<CheckDeviceLiveBean> checkDeviceLive(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/proxy")
    Observable<ResponseBody> getDeviceToken(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/proxy")
    Observable<ResponseBody> cloudSetValue(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/proxy")
    Observable<ResponseBody> cloudGetValue(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/proxy")
    Observable<ResponseBody> callService(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/proxy")
    Observable<ResponseBody> getAttr(@Header("api_uuid") String uuid, @Body RequestBody body);

    @Headers(JSON)
    @POST("v1/proxy")
    Observable<ResponseBody> setAttr(@Header("api_uuid") String uuid, @Body RequestBody body);

    // ---- the device on the phone's Wi-Fi ----

    /** The access point's base information ("base_info"). */
    @GET("{name}")
    Observable<ResponseBody> getDeviceMac(@Path("name") String name);

    /** The router's information: key, SSID, LAN MAC, first-setup state. */
    @GET("info")
    Observable<ResponseBody> getInfo();

    /** The router's API description (https or not). */
    @GET("api")
    Observable<ResponseBody> getApi();

    @GET("device_info")
    Observable<DeviceInfo> getDeviceInfo();

    /** The mesh device's page list, one line each. */
    @GET("data")
    Observable<ResponseBody> getData();

    /** The mesh device's details, at the relative address the page list gives first. */
    @GET
    Observable<ResponseBody> getDetail(@Url String liveSetting);

    @GET("login")
    Observable<ResponseBody> loginMeshgo(@Query("api") String api, @Query("password") String password,
                                         @Query("ipaddr") String ipaddr, @Query("lang") String lang);

    /** The router's own login. */
    @FormUrlEncoded
    @POST("login")
    Observable<ResponseBody> login(@Field("api") String api, @Field("Password") String password,
                                   @Field("Lang") String lang);
}
