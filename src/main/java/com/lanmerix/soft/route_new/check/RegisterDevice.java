/*
 * Registers this device with the cloud service for push notifications. regist() reads the service
 * code and session key beans from BaseApplication, derives a device key from the password, signs
 * the request with getAuth, and posts a JSON body that also carries the push token saved under
 * "clientid". On success the response, tagged with that client id, is stored in BaseApplication
 * and passed to the DataCallBack on the main thread; failures pass the exception message to the
 * callback.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.RegisterDeviceBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.UserInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDevice extends Regist {
    /**
     * Held weakly, so get() returns null once the context has been collected; regist() passes that
     * result on without a check.
     */
    private WeakReference<Context> mContext;
    DataCallBack dataCallBack;
    String device_password="";
    String device_uuid="";
    String device_name="";
    String api_key="";
    String clientid="";
    public RegisterDevice(Context context, String name, String password, String uuid){
        mContext=new WeakReference<>(context);
        device_name=name;
        device_password=password;
        device_uuid=uuid;

    }
    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Signs time + api key + service code + device uuid + device name + device key + push_enabled,
     * keyed by the service secret; formatTime keeps the signed time for the body.
     */
    private String getAuth(String apiKey, String deviceUuid, String deviceName, String deviceKey, String push_enabled, ServiceCodeBean serviceCodeBean) {
        StringBuilder apiBuider = new StringBuilder();
        apiBuider.append(formatTime = TimeUtils.formatTime())
                .append(apiKey)
                .append(serviceCodeBean.getService_code())
                .append(deviceUuid)
                .append(deviceName)
                .append(deviceKey)
                .append(push_enabled);
        return AuthUtils.HMAC_MD5(apiBuider.toString(), serviceCodeBean.getSecret());
    }
    /**
     * The device key is HMAC-MD5 of the password keyed by the service tag; String.valueOf turns a
     * null password into the text "null".
     */
    private String getDevice_key(String password,String serviceTag) {
        return AuthUtils.HMAC_MD5(String.valueOf(password), serviceTag);
    }
    /**
     * Push language is "1" when the locale country is "CN" and "0" otherwise; for example en_US
     * gives "0".
     */
    private String getPush_lang(Context context){
        String country = context.getResources().getConfiguration().locale.getCountry();
        String la="0";
        if (country.equals("CN")){
            la="1";
        }
        return la;
    }

    @Override
    public void regist(DataCallBack dataCallBack) {

        // Both beans are used without null checks, so they must be stored in BaseApplication
        // before regist() is called.
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        this.dataCallBack=dataCallBack;
        api_key=sessionKeyBean.getKey();
        String device_key=getDevice_key(device_password,"YOUR_SERVICE_TAG");
        String push_lang=getPush_lang(mContext.get());
        // This signed value and the "push_enabled" entry in the body are both "0"; changing one
        // alone makes the body differ from what was signed.
        String push_enabled="0";
        // Must run before the "time" entry, because it assigns formatTime.
        String authap = getAuth( api_key,  device_uuid,  device_name,  device_key,  push_enabled,  serviceCodeBean);
        JSONObject jsonObject = new JSONObject();
        try {
            UserInfo userInfo=new UserInfo(mContext.get());
            // The saved client id is sent as push_token and later attached to the response; it is
            // empty when none was saved.
            clientid = Prefs.with(mContext.get()).getString("clientid", "");


            jsonObject.put("service_code", serviceCodeBean.getService_code());
            jsonObject.put("api_key", api_key);
            jsonObject.put("device_name", device_name);
            jsonObject.put("device_uuid",    device_uuid);
            jsonObject.put("device_key",     device_key);
            jsonObject.put("time",formatTime);
            jsonObject.put("push_lang", push_lang);
            jsonObject.put("push_test", "0");
            jsonObject.put("push_vendor", "getui");
            jsonObject.put("push_token", clientid);
            jsonObject.put("push_enabled", "0");
            jsonObject.put("push_interval", "0");
            jsonObject.put("push_threshold", "0");
            jsonObject.put("user_key", userInfo.getUserKey());
            // If getLoginToken returns null, JSONObject.put removes the key, so "login_token" is
            // left out of the body.
            jsonObject.put("login_token", userInfo.getLoginToken());
            jsonObject.put("auth", authap);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());
        // Unlike the other requests here, the first argument is the service code bean's uuid
        // rather than the value from Uuid.getUUid.
        NetWork.getInstance().getCloudApi(false).registerDevice(serviceCodeBean.getUuid(),requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterDeviceBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable=d;
                    }

                    @Override
                    public void onNext(RegisterDeviceBean registerDeviceBean) {
                        LogUtil.e("registerBean",registerDeviceBean.toString());
                        // The response is tagged with the client id and stored only when a
                        // callback is present.
                        if (dataCallBack != null) {
                            registerDeviceBean.setClientid(clientid);
                            BaseApplication.getInstance().setRegisterDeviceBean(registerDeviceBean);
                            dataCallBack.onSuccess(registerDeviceBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (dataCallBack != null) {
                            dataCallBack.onError(e.getMessage());
                        }
                        if (disposable != null && disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }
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

    /**
     * Set in onSubscribe and read by the terminal callbacks.
     */
    private Disposable disposable;


}
