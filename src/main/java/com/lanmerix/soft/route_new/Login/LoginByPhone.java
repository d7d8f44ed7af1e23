/*
 * Logs a user into the cloud service by phone account and password, in two stages: PreLogin for
 * the same account and type has to succeed, and only then is the signed login request sent.
 * getAuth signs the request and stores the time it signed in formatTime, which doLogin puts in the
 * body, so the two run in that order. The call runs on an IO thread with results on the main
 * thread. A reply stores credentials and tokens through UserInfo and reports success; an error may
 * show a toast and reports failure.
 */
package com.lanmerix.soft.route_new.Login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.LoginBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.UserInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Login by running PreLogin and then the cloud login; loginOut is empty.
 */
public class LoginByPhone implements Login {
    private String mPwd;
    private Context context;
    private String accountId;
    private String accountType;
    private Disposable disposable;
    private UserInfo userInfo;

    /**
     * Set by login and used by the observer in doLogin to report the final outcome.
     */
    LoginState loginState;
    /**
     * Takes an Activity but keeps it as a Context for UserInfo, the toasts and PreLogin.
     */
    public LoginByPhone(Activity context, String accountType, String account, String pwd){
        this.context=context;
        this.accountType=accountType;
        this.accountId=account;
        this.mPwd=pwd;
        this.userInfo=new UserInfo(context);
    }
    @Override
    public void login(final LoginState loginState) {
        this.loginState=loginState;
        PreLogin preLogin = new PreLogin(context, accountId, accountType);
        // On PreLogin failure its text is passed on unchanged and no login request is made. The
        // success type is not used.
        preLogin.login(new LoginState() {
            @Override
            public void loginSuccess(long type) {
                String auth = getAuth();
                doLogin(auth);
            }

            @Override
            public void loginFail(String result) {
                loginState.loginFail(result);
            }
        });
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    private String getAuth() {
        StringBuilder sb = new StringBuilder();
        // Time, key, service code, "login", account type and account id are concatenated without
        // separators; changing the order or any part changes the signature.
        sb.append(formatTime = TimeUtils.formatTime())
                .append(BaseApplication.getInstance().getServiceCodeBean().getKey())
                .append(BaseApplication.getInstance().getServiceCodeBean().getService_code())
                .append("login")
                .append(accountType)
                .append(accountId);
        LogUtil.e("loginPhone auth", sb.toString());
        // HMAC-MD5 of the joined text, keyed with the service secret.
        String auth = AuthUtils.HMAC_MD5(sb.toString(), BaseApplication.getInstance().getServiceCodeBean().getSecret());
        return auth;
    }

    private void doLogin(String auth) {
        JSONObject json = new JSONObject();
        // A JSONException here is only printed; the request still goes out with whatever fields
        // were set.
        try {
            json.put("service_code", BaseApplication.getInstance().getServiceCodeBean().getService_code());
            json.put("api_key", BaseApplication.getInstance().getServiceCodeBean().getKey());
            json.put("time", formatTime);
            json.put("command", "login");
            json.put("account_type", accountType);
            json.put("account_id", accountId);
            json.put("password", mPwd);
            json.put("access_token","");
            // getFindUserBean must return an object here, or the call chain fails before sending.
            json.put("random_key", BaseApplication.getInstance().getFindUserBean().getRandom_key());
            json.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // log a copy with the password masked
        JSONObject logJson = new JSONObject();
        try {
            // Reparsing the serialized request gives an independent copy, so masking the password
            // does not touch the body that is sent.
            logJson = new JSONObject(json.toString());
            logJson.put("password", "***");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("发送json",logJson.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"),
                json.toString());
        // The service uuid is sent with the body. The work runs on the IO scheduler and results
        // come back on the main thread, where the toasts and callbacks run.
        NetWork.getInstance().getCloudApi(false)
                .login(BaseApplication.getInstance().getServiceCodeBean().getUuid(), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Held so that the terminal callbacks can dispose of the subscription.
                        disposable = d;
                    }

                    @Override
                    public void onNext(LoginBean loginBean) {
                        LogUtil.e("loginBean", loginBean.toString());
                        userInfo.saveAccountId(accountId);
                        // The account id is also stored as the phone number.
                        userInfo.savePhone(accountId);
                        userInfo.savePwd(mPwd);
                        userInfo.saveUserKey(loginBean.getUser_key());
                        userInfo.saveAccountType(accountType);
                        userInfo.saveLoginTokenExpired(loginBean.getLogin_token_expired());
                        userInfo.saveLoginToken(loginBean.getLogin_token());
                        // Success is always reported with type 0.
                        loginState.loginSuccess(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("返回错误信息", String.valueOf(e.getMessage()));
                        // A null message becomes the text "null", so contains cannot throw. Codes
                        // are matched anywhere in the text, in the order 403, 401, 402, 500; with
                        // no match there is no toast, but failure is still reported.
                        String info = String.valueOf(e.getMessage());
                        if (info.contains("403")) {
                            ToastUtil.showShort(context, "exceed the limit of login fail attempts. (now 5 times)");
                        } else if (info.contains("401")) {
                            ToastUtil.showShort(context, "id or password error");
                        } else if (info.contains("402")) {
                            ToastUtil.showShort(context, "id and password has no error but api_key is mismatched");
                        } else if (info.contains("500")) {
                            ToastUtil.showShort(context, "Internal System error");
                        }
                        e.printStackTrace();
                        // The caller receives the raw message, not the toast text.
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

    /**
     * Logout clears nothing; the stored UserInfo values remain.
     */
    @Override
    public void loginOut() {

    }
}
