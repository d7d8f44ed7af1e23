/*
 * Requests a device token from the proxy API for the device whose stored uuid starts with the
 * device_uuid given to the constructor. check() first requires the service code and session key
 * beans from BaseApplication, and reports "401" without them. It then finds the device entry,
 * reporting "404" when none matches, signs the request with getAuth and builds the JSON body. The
 * command and device_id depend on whether the entry has a non-empty mkey; getAuth and the body
 * choose the same way, so the signature matches. On a response, the body is parsed into a
 * GetDeviceTokenBean stored on the application, and the raw ResponseBody is passed to onSuccess.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.google.gson.Gson;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.DeviceEntity;
import com.lanmerix.soft.route_new.bean.GetDeviceTokenBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.Uuid;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Sends authDevice when the device has a provisioning key, otherwise probeDevice.
 */
public class GetDeviceToken implements CheckData {

    private Context context;
    private DataCallBack dataCallBack;
    /**
     * Set from Uuid.getUUid in check(). It is both signed in getAuth and passed with the request,
     * so it must be set before getAuth runs.
     */
    String api_uuid = "";
    /**
     * Becomes true when a response arrives; onComplete reads it to tell a stream that completed
     * without any response apart from a normal one.
     */
    boolean isNext = false;
    private Disposable disposable;
    /**
     * The entry found by getMyDeviceInfo; check() and getAuth both read it to choose the command.
     */
    DeviceEntity.DeviceInfo deviceInfo;
    /**
     * Prefix matched against the uuid of each stored device entry, and appended to
     * "devicePassword" to form the Prefs key of the device password.
     */
    private String device_uuid;

    public GetDeviceToken(Context context, String device_uuid, DataCallBack dataCallBack) {
        this.context = context;
        this.dataCallBack = dataCallBack;
        this.device_uuid = device_uuid;


    }

    @Override
    public void check() {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();

        // dataCallBack is called here without a null check, so it must not be null.
        if (serviceCodeBean == null || sessionKeyBean == null) {
            dataCallBack.onError("401");
            return;
        }


        api_uuid = Uuid.getUUid(context);
        // Must be resolved before getAuth, which picks the command name from it. When no entry
        // matches, no request is sent and "404" is passed as the error text.
        deviceInfo = getMyDeviceInfo();
        if (deviceInfo == null) {
            dataCallBack.onError("404");
            return;
        }
        String auth = getAuth(serviceCodeBean, sessionKeyBean);
        JSONObject jsonObject = new JSONObject();
        try {
            // formatTime was set by getAuth just above, so the sent time equals the signed one.
            jsonObject.put("time", formatTime);
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            // api_key here is the service code bean's key, the same value getAuth appends last,
            // while the signature itself is keyed with the session key.
            jsonObject.put("api_key", serviceCodeBean.getKey());

            // Example: an entry whose mkey is "" or null sends probeDevice with its seed as
            // device_id; a non-empty mkey sends authDevice with the mkey. getAuth makes the same
            // choice, so the signed command matches the sent one.
            if (have_device_provisioning_key(deviceInfo)) {
                jsonObject.put("command", "authDevice");
                jsonObject.put("device_id", deviceInfo.mkey);
            } else {
                jsonObject.put("command", "probeDevice");
                jsonObject.put("device_id", deviceInfo.seed);
            }
            jsonObject.put("device_uuid", deviceInfo.uuid);
            // The password is read from Prefs under "devicePassword" followed by device_uuid, so
            // for device_uuid "ab" the key is "devicePasswordab"; an empty string is sent when
            // none is stored.
            jsonObject.put("device_password", Prefs.with(context).read("devicePassword"+device_uuid, ""));
            jsonObject.put("auth", auth);
        } catch (Exception e) {
            e.printStackTrace();
            if (dataCallBack != null) {
                dataCallBack.onError(e.getMessage());
            }
        }
        LogUtil.e("发送json", jsonObject.optString("command"));
        String jsonStr = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonStr);

        NetWork.getInstance().getProxyApi(false, context).getDeviceToken(api_uuid, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // Set before parsing, so a parse failure still counts as a response
                            // and onComplete does not report "not next".
                            isNext = true;
                            LogUtil.e("GetDeviceToken", responseBody.toString());
                            // responseBodyToBean reads the body with string(), so the ResponseBody
                            // passed to onSuccess below has already been read.
                            GetDeviceTokenBean bean = responseBodyToBean(responseBody);
                            BaseApplication.getInstance().setGetDeviceTokenBean(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // onSuccess runs whether or not parsing succeeded.
                        if (dataCallBack != null)
                            dataCallBack.onSuccess(responseBody);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dataCallBack != null)
                            dataCallBack.onError(e.getMessage());
                        e.printStackTrace();
                        if (disposable != null)
                            disposable.dispose();
                    }

                    @Override
                    public void onComplete() {
                        // A stream that completes without emitting a response reports "not next";
                        // dataCallBack is again used without a null check.
                        if (!isNext) {
                            dataCallBack.onError("not next");
                        }
                        if (disposable != null)
                            disposable.dispose();
                    }
                });
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Signs, in this order, the time, the service code, the command name, api_uuid and the service
     * code bean's key, with HMAC-MD5 keyed by the session key. Example: time T, code C, no mkey,
     * api uuid U and key K give "TCprobeDeviceUK". It reads deviceInfo and api_uuid, so check()
     * sets both first.
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(formatTime = TimeUtils.formatTime());
        stringBuilder.append(serviceCodeBean.getService_code());
        if (have_device_provisioning_key(deviceInfo)) {
            stringBuilder.append("authDevice");
        } else {
            stringBuilder.append("probeDevice");
        }
        stringBuilder.append(api_uuid).append(serviceCodeBean.getKey());
        String auth = AuthUtils.HMAC_MD5(stringBuilder.toString(), sessionKeyBean.getSession_key());
        return auth;
    }

    /**
     * True only for a non-null, non-empty mkey. deviceInfo itself must not be null, which check()
     * ensures by returning when no entry matches.
     */
    private boolean have_device_provisioning_key(DeviceEntity.DeviceInfo deviceInfo) {
        return deviceInfo.mkey != null && deviceInfo.mkey.length() > 0;
    }

    /**
     * Returns the first entry, in list order, whose uuid starts with device_uuid, or null when
     * none does. Because the test is a prefix match, device_uuid "ab" matches an entry "ab12", and
     * an empty device_uuid matches the first entry.
     */
    private DeviceEntity.DeviceInfo getMyDeviceInfo() {
        for (DeviceEntity.DeviceInfo deviceInfo : BaseApplication.getInstance().getDeviceInfoList()) {
            if (deviceInfo.uuid.startsWith(device_uuid)) {
                return deviceInfo;
            }
        }
        return null;
    }


    /**
     * Reads the body to a string, parses it as GetDeviceTokenBean and returns it through an
     * unchecked cast to T, so a caller that assigns it to another type gets a ClassCastException.
     * An IOException while reading returns null; a Gson parse error is not caught here and reaches
     * the caller's catch.
     */
    public <T> T  responseBodyToBean(ResponseBody responseBody){
        try {
            String s = responseBody.string();

            return (T) new Gson().fromJson(s,GetDeviceTokenBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
