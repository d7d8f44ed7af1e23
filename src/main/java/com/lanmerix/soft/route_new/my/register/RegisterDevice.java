/*
 * Registers this app install as a device for the logged-in user. regist derives a device key from
 * the password, picks a push language from the locale and signs the device fields with getAuth. It
 * then posts a JSON body with push settings and the stored user key and login token. On success,
 * the push client id read from preferences is copied into the returned bean before the bean
 * reaches the DataCallBack. Errors pass only their message to the callback, with no toast.
 */
package com.lanmerix.soft.route_new.my.register;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.RegisterDeviceBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.UserInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册设备(APP)
 */
public class RegisterDevice extends Regist {
    DataCallBack dataCallBack;
    private Disposable disposable;

    private Context activity;
    /**
     * Each field starts as an empty string. The constructor sets the device name, password and
     * uuid, while api_key and clientid are filled during regist.
     */
    String device_password = "";
    String device_uuid = "";
    String device_name = "";
    String api_key = "";
    String clientid = "";

    public RegisterDevice(Context context, String device_name, String device_password, String device_uuid) {
        activity = context;
        this.device_name = device_name;
        this.device_password = device_password;
        this.device_uuid = device_uuid;
    }

    /**
     * Holds the timestamp signed by the last getAuth call, and regist reuses it as the body's
     * "time" value.
     */
    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Joins time, api key, service code, device uuid, name, derived device key and push flag
     * without separators, then signs the result with the service secret. The push flag passed here
     * must equal the "push_enabled" value put in the body; both are "0".
     */
    private String getAuth(String api_key, String device_uuid, String device_name, String device_key, String push_enabled, ServiceCodeBean scb) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatTime = TimeUtils.formatTime());//当前时间
        sb.append(api_key);//key
        sb.append(scb.getService_code());//客户编码
        sb.append(device_uuid);//设备uuid
        sb.append(device_name);//设备名字
        sb.append(device_key);//设备密钥
        sb.append(push_enabled);//推送通知
        return AuthUtils.HMAC_MD5(sb.toString(), scb.getSecret());
    }

    /**
     * The password is the message and the constant regist passes is the HMAC key, so the same
     * password always yields the same device key.
     */
    private String getDevice_key(String keyword, String device_mac) {
        return AuthUtils.HMAC_MD5(keyword, device_mac);
    }

    @Override
    public void regist(DataCallBack dataCallBack) {
        ServiceCodeBean scb = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();

        this.dataCallBack = dataCallBack;

        api_key = sessionKeyBean.getKey();
        String device_key = getDevice_key(device_password, "YOUR_DEVICE_KEY_SECRET");
        String push_lang = getPush_lang(activity);
        String push_enabled = "0";//推送未开启
        String auth = getAuth(api_key, device_uuid, device_name, device_key, push_enabled, scb);

        JSONObject jsonObject = new JSONObject();
        try {
            UserInfo userInfo = new UserInfo(activity);
            // If the "clientid" preference is absent, the push token is sent as an empty string.
            clientid = Prefs.with(activity).getString("clientid", "");
            jsonObject.put("service_code", scb.getService_code());
            jsonObject.put("api_key", api_key);
            jsonObject.put("device_name", device_name);
            jsonObject.put("device_uuid", device_uuid);
            jsonObject.put("device_key", device_key);
            jsonObject.put("time", formatTime);
            jsonObject.put("push_lang", push_lang);//语言类型
            jsonObject.put("push_test", "0");
            jsonObject.put("push_vendor", "getui");//推送供应商
            jsonObject.put("push_token", clientid);//推送token
            jsonObject.put("push_enabled", "0");
            jsonObject.put("push_interval", "0");//推送间隔
            jsonObject.put("push_threshold", "0");
            jsonObject.put("user_key", userInfo.getUserKey());//user_key
            jsonObject.put("login_token", userInfo.getLoginToken());//登录token
            jsonObject.put("auth", auth);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"),
                jsonObject.toString());
        // The call runs on the IO scheduler, with results delivered on the main thread.
        NetWork.getInstance().getCloudApi(false)
                .registerDevice(scb.getUuid(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterDeviceBean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        RegisterDevice.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(RegisterDeviceBean o) {
                        LogUtil.e("registerBean", o.toString());
                        // With a null callback the reply is only logged. Otherwise the bean gets
                        // the same client id that was sent as push_token.
                        if (dataCallBack != null) {
                            o.setClientid(clientid);
                            dataCallBack.onSuccess(o);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        if (dataCallBack != null)
                            dataCallBack.onError(throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (disposable != null && disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }
                });
    }

    private String getPush_lang(Context context) {
        Locale l = context.getResources().getConfiguration().locale;
        String push_lang = "0";
        // Only the country code is checked: country CN gives "1", and any other, for example
        // zh_TW, gives "0".
        if (l.getCountry().equals("CN")) {
            push_lang = "1";//中文
        }
        return push_lang;
    }
}
