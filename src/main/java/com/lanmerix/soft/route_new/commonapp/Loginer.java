/*
 * Logs in to the router with a password and reports success or failure through a
 * LoginConditionListener. login either logs in at once or, when DeviceManager asks for fresh data,
 * first runs LoadDeviceMesgo discovery and logs in only after it reports a device. doLogin sends
 * the MD5 hex of the password, the phone's local IP and a language code to the address and scheme
 * held in the shared device record. loginResult decides the outcome from the reply text. The
 * listener and subscription live in fields, so a later login call replaces them.
 */
package com.lanmerix.soft.route_new.commonapp;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.RouteUtil;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiAdmin;
import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;
import com.lanmerix.soft.route_new.check.CallCheckBack;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.net.RouteApi;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.ResponseBody;

public class Loginer {

    private Context context;
    private WifiAdmin wifiAdmin;

    public Loginer(Context context) {
        this.context = context;
        wifiAdmin = new WifiAdmin(this.context);
    }

    /**
     * Set by each login call and used by every callback, including the discovery one.
     */
    private LoginConditionListener mLoginConditionListener;
    protected Disposable disposable;
    public void login(LoginConditionListener listener,String pwd) {
        mLoginConditionListener = listener;
        LogUtil.e("密码加密","--->");
        if(!DeviceManager.getInstance(context).isNeedReloadData()){
            doLogin(pwd);
        }else{
            requestWifiInfo(pwd);
        }
    }



    private void requestWifiInfo(String pwd){
        LoadDeviceMesgo loadDeviceMesgo = new LoadDeviceMesgo(context);
        loadDeviceMesgo.StartCheck(new CallCheckBack() {
            @Override
            public void ShowStatus(boolean b, WifiDeviceMeshgo wifiDeviceMeshgo) {
                // Login goes ahead only on a reported success with a record; the record and the
                // success flag are stored first, because doLogin reads the record back from
                // DeviceManager.
                if(b && wifiDeviceMeshgo!=null ){
                    DeviceManager.getInstance(context).setNewDeviceMeshgo(wifiDeviceMeshgo);
                    DeviceManager.getInstance(context).setbSuccessful(b);
                    doLogin(pwd);
                }else{
                    if(mLoginConditionListener != null){
                        mLoginConditionListener.fail();
                    }
                }
            }

            // Results through this overload are ignored, so nothing reaches the listener from it.
            @Override
            public void ShowStatus(boolean b, WifiDevice wifiDevice) {

            }
        });
    }

    //向设备发送
    private void doLogin(String pwd) {

        RouteUtil routeUtil = new RouteUtil(context);
        String ipValue = routeUtil.GetMylocalIP();

        WifiDeviceMeshgo wifiDeviceMeshgo = DeviceManager.getInstance(context).getNewDeviceMeshgo();

        // A null or empty password gives an empty string rather than a digest.
        String strpwd = md5(pwd);

        String cusLanguage = Locale.getDefault().toString();//"zh_CN"  "en_US"
        LogUtil.e("当前语言",cusLanguage);

        String http = DeviceManager.getInstance(context).getNewDeviceMeshgo().getHttpUrl();

        // Scheme and host both come from the shared record filled by discovery; no port is added.
        String baseUrl = http + "://" + wifiDeviceMeshgo.wifi_ip + "/";

        RouteApi routeApi = NetWork.getInstance().getDeviceApi(false, baseUrl);

        Observable<ResponseBody> observable;
        // New devices receive the phone's locale, e.g. zh_CN; older ones always receive en.
        if(DeviceManager.getInstance(context).isNewDevice()){
            observable = routeApi.loginMeshgo("app", strpwd, ipValue, cusLanguage);
        }else{
            observable = routeApi.loginMeshgo("app", strpwd, ipValue, "en");
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        // The listener is told once the request is subscribed, before any reply
                        // arrives.
                        if(mLoginConditionListener != null){
                            mLoginConditionListener.disposable();
                        }
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        loginResult(value);
                    }



                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(mLoginConditionListener != null){
                            mLoginConditionListener.fail();
                        }
                        if(disposable!=null && !disposable.isDisposed()){
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(disposable!=null && !disposable.isDisposed()){
                            disposable.dispose();
                        }
                    }

                });
    }

    private void loginResult(ResponseBody value){
        String str = null;
        try {
            str = value.string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtil.e("登录返回字段",str);
        // Success needs a 1 right after a newline somewhere in the reply, e.g. ok\n1 succeeds,
        // while a bare 1 or an unreadable body fails.
        if (str != null && str.length() > 0 && str.contains("\n1")) {
            LogUtil.e("登陆成功", "--->");
            if(mLoginConditionListener != null){
                mLoginConditionListener.success();
            }
        } else {
            LogUtil.e("登陆失败", "--->");
            if(mLoginConditionListener != null){
                mLoginConditionListener.fail();
            }
        }
    }

    public void loginOld(LoginConditionListener listener) {
    }


    public interface LoginConditionListener {
        void success();

        void fail();

        void disposable();
    }

    private String getJson(String ip, String password, String language) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("api");
        jsonBuilder.append(("="));
        jsonBuilder.append("app1");
        jsonBuilder.append("&");

        jsonBuilder.append("password");
        jsonBuilder.append(("="));
        jsonBuilder.append(password);
        jsonBuilder.append("&");

        jsonBuilder.append("ipaddr");
        jsonBuilder.append(("="));
        jsonBuilder.append(ip);
        jsonBuilder.append("&");

        jsonBuilder.append("lang");
        jsonBuilder.append(("="));
        jsonBuilder.append(language);


        LogUtil.e("拼成的字符",jsonBuilder.toString());
        return jsonBuilder.toString();
    }

    private String md5(String password) {

        // A null or empty password gives an empty string, as does a missing MD5 provider.
        if (password == null || password.length() <= 0)
            return "";

        // getBytes uses the platform default charset.
        byte[] uniqueKey = password.getBytes();
        byte[] hash = null;

        try {
            hash = MessageDigest.getInstance("MD5").digest(uniqueKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Each byte is masked to 0–255, and values under 0x10 get a leading zero, so each byte
            // becomes exactly two lowercase hex digits. For example, 0x0A gives 0a and -1 gives
            // ff, and the 16-byte digest yields 32 characters.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString((b & 0xFF)));
        }


        return hex.toString();
    }
}
