/*
 * Logs into the device held by DeviceManager as its new device, rather than the cloud, using that
 * device's key to hash the password and app language. getMD5 appends the key to the text and
 * returns lowercase hex MD5, built by stringMD5 and byteArrayToHex. The call runs on an IO thread
 * with results on the main thread. The reply's result field decides the outcome, and on success
 * the parsed RouterLoginBean is handed to DeviceManager. A missing key fails at once without any
 * request.
 */
package com.lanmerix.soft.route_new.Login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.RouterLoginBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.UserInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Login against the device API; loginOut does nothing.
 */
public class LoginByUser implements Login {
    private String mPwd;
    private String accountId;
    private String accountType;
    private UserInfo userInfo;
    private Context context;
    /**
     * Set by login and used by the observer to report the result.
     */
    LoginState loginState;
    private Disposable disposable;
    public final String ENCODE_KEY = "ENCODE_KEY_PLACEHOLDER";

    public LoginByUser(Activity context, String accountType, String account, String pwd) {
        this.context = context;
        this.accountType = accountType;
        this.accountId = account;
        this.mPwd = pwd;
        this.userInfo = new UserInfo(context);
    }

    @Override
    public void login(final LoginState loginState) {
        this.loginState = loginState;
        // getNewDevice has to return a device; only a null key is checked here.
        String key = DeviceManager.getInstance(context).getNewDevice().getKey();
        if (key == null) {
            LogUtil.e("LoginKey=null", "null");
            // Fails before any request is made, with the text "LoginKey=null".
            loginState.loginFail("LoginKey=null");
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("api", "Login3");
            json.put("UserName", getMD5(accountId, key));
            json.put("Password", getMD5(mPwd, key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("发送json", json.toString());
        String url = "https://" + "device.example" + "/";
        // The language falls back to "cn" when param_appLang is unset. The password and the
        // language are each hashed with the device key and passed after the fixed "Login".
        String appLang = Prefs.with(context).getString("param_appLang", "cn");
        NetWork.getInstance().getDeviceApi(false, url)
                .login("Login", getMD5(mPwd, key), getMD5(appLang, key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LoginByUser.this.disposable = d;
                    }

                    // The account id and password are saved before the reply is read, so they stay
                    // saved even when the login then fails.
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        userInfo.saveAccountId(accountId);
                        userInfo.savePwd(mPwd);
                        try {
                            // An OkHttp body can be read only once, so its text is kept in data
                            // for both the JSON check and the Gson parse.
                            String data = responseBody.string();
                            JSONObject jsonObject=new JSONObject(data);
                            // getInt throws if result is missing or not numeric, and the catch
                            // turns that into a failure. Result 0 fails; any other value, such as
                            // 1, succeeds.
                            int status=jsonObject.getInt("result");
                            if(status==0){
                                loginState.loginFail("LoginByUser="+data);
                            }else{
                                RouterLoginBean bean = new Gson().fromJson(data, RouterLoginBean.class);
                                // The parsed reply is handed to DeviceManager before success is
                                // reported.
                                DeviceManager.getInstance(context).setRouterLogin(bean);
                                loginState.loginSuccess(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Both failure paths here prefix the text with "LoginByUser=".
                            loginState.loginFail("LoginByUser="+e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("返回错误信息", String.valueOf(e.getMessage()));
                        // A null message becomes "null", so contains cannot throw. Codes match
                        // anywhere in the text, 403 first; with no match there is no toast, but
                        // failure is still reported.
                        String info = String.valueOf(e.getMessage());
                        if (info.contains("403")) {
                            ToastUtil.showShort(context, "exceed the limit of login fail attempts. (now 5 times)");
                        } else if (info.contains("401")) {
                            ToastUtil.showShort(context, "id or password error");
                        } else if (info.contains("402")) {
                            ToastUtil.showShort(context, "id and password has no error but api_key is mismatched");
                        } else if (info.contains("500")) {
                            ToastUtil.showShort(context, "Internal Server error");
                        }
                        e.printStackTrace();
                        loginState.loginFail(info);
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.e(context.getPackageName(), "onComplete");
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }
                });
    }


    @Override
    public void loginOut() {

    }



    /**
     * Used for the password and the language alike, each with the same device key. The text hashed
     * is psw then key with no separator, and a null psw becomes "null" in the concatenation.
     */
    private String getMD5(String psw, String key) {
        // 加密: md5(psw+key)，结果转小写
        String passWord = AuthUtils.HMAC_MD5(psw + "", key);
        passWord = psw + key;
        String nextPass = stringMD5(passWord).toLowerCase();
        return nextPass;
    }


    /**
     * getBytes uses the platform default charset, UTF-8 on Android. The 16-byte digest gives 32
     * hex characters.
     */
    String stringMD5(String input) {
        try {
            // 拿到一个MD5转换器（如果想要SHA1参数换成”SHA1”）
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 输入的字符串转换成字节数组
            byte[] inputByteArray = input.getBytes();
            // inputByteArray是输入字符串转换得到的字节数组
            messageDigest.update(inputByteArray);
            // 转换并返回结果，也是字节数组，包含16个元素
            byte[] resultByteArray = messageDigest.digest();
            // 字符数组转换成字符串返回
            return byteArrayToHex(resultByteArray);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first; getMD5 lowercases them
     * afterwards.
     */
    public static String byteArrayToHex(byte[] a) {
        char[] DgitsHex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        char[] buf = new char[a.length * 2];
        int j = 0;
        int k;
        for (byte byteValue : a) {
            // k is the sign-extended byte, so the & 0x0f masks keep both indexes in 0..15. For
            // byte -1 (0xFF), k is -1, k >>> 4 & 0x0f is 15 and k & 0x0f is 15, written "FF".
            k = byteValue;
            buf[j++] = DgitsHex[k >>> 4 & 0x0f];
            buf[j++] = DgitsHex[k & 0x0f];
        }
        return new String(buf);
    }
}
