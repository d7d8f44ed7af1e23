/*
 * Signs in with an external account given by type, id and access token: it first asks FindUserInfo
 * about the account, registers it through RegistAuth if that lookup errors, and then runs
 * preLogin. preLogin makes sure a service code and session key are cached in BaseApplication,
 * running PreLoginNoUser first when either is missing, then signs the request and doLogin sends it
 * to the cloud login API. The returned tokens plus the supplied access token are saved in
 * UserInfo, and the caller's LoginState is told of success or failure.
 */
package com.lanmerix.soft.route_new.Login;

import android.content.Context;
import android.util.Log;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.LoginBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.FindUserInfo;
import com.lanmerix.soft.route_new.my.register.RegistAuth;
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

public class LoginByAuth implements Login {
    private String accountType;
    private String accountId;
    private String accessToken;
    private String accessTokenExpired;
    private Context context;
    /**
     * Set by login and used by every later callback, so login must be called before anything can
     * report back.
     */
    Login.LoginState loginState;
    private UserInfo userInfo;
    private Disposable disposable;


    public LoginByAuth(Context context, String accountType, String accountId, String accessToken, String accessTokenExpired) {
        this.context = context;
        this.accountType = accountType;
        this.accountId = accountId;
        this.accessToken = accessToken;
        this.accessTokenExpired = accessTokenExpired;
        userInfo = new UserInfo(context);
    }

    @Override
    public void login(Login.LoginState loginState) {
        this.loginState = loginState;
        FindUserInfo findUserInfo = new FindUserInfo(context, new DataCallBack<FindUserBean>() {
            @Override
            public void onError(String message) {
                // Any lookup error, not only an unknown user, leads to registration.
                register();
            }

            @Override
            public void onSuccess(FindUserBean object) {
                preLogin();
            }
        }, accountId, accountType);
        findUserInfo.check();

    }

    private void register() {
        RegistAuth registAuth = new RegistAuth(context, accessToken, accessTokenExpired, accountId, accountType);
        registAuth.regist(new DataCallBack() {
            @Override
            public void onError(String message) {
                ToastUtil.showLong(context, "注册失败" + message);
                // Registration failure ends the flow; preLogin is not reached.
                loginState.loginFail(message);
            }

            @Override
            public void onSuccess(Object object) {
                preLogin();
            }
        });
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        String auth = AuthUtils.HMAC_MD5((formatTime = TimeUtils.formatTime()) + sessionKeyBean.getKey() + serviceCodeBean.getService_code() + "login" + accountType + accountId, serviceCodeBean.getSecret());
        return auth;

    }

    private void preLogin() {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        FindUserBean findUserBean = BaseApplication.getInstance().getFindUserBean();

        // When either bean is missing, all three are read again after PreLoginNoUser succeeds
        // instead of reusing these null locals.
        if (serviceCodeBean == null || sessionKeyBean == null) {
            new PreLoginNoUser(context).login(new LoginState() {
                @Override
                public void loginSuccess(long subId) {
                    ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
                    SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
                    FindUserBean findUserBean = BaseApplication.getInstance().getFindUserBean();
                    String auth = getAuth(serviceCodeBean, sessionKeyBean);
                    doLogin(serviceCodeBean, sessionKeyBean, findUserBean, auth);
                }

                @Override
                public void loginFail(String e) {
                    ToastUtil.showShort(context, "网络异常" + e);
                    loginState.loginFail(e);
                }
            });
        } else {
            String auth = getAuth(serviceCodeBean, sessionKeyBean);
            doLogin(serviceCodeBean, sessionKeyBean, findUserBean, auth);
        }


    }

    private void doLogin(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean, FindUserBean findUserBean, String auth) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            jsonObject.put("api_key", sessionKeyBean.getKey());
            jsonObject.put("time", formatTime);
            jsonObject.put("command", "login");
            jsonObject.put("account_type", accountType);
            jsonObject.put("account_id", accountId);
            jsonObject.put("access_token", accessToken);
            // Sends an empty string when there is no cached user or it has no random key.
            jsonObject.put("random_key", findUserBean == null ? "" : findUserBean.getRandom_key() == null ? "" : findUserBean.getRandom_key());
            jsonObject.put("auth", auth);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // UserInfo writes and toasts below happen on the UI thread.
        NetWork.getInstance().getCloudApi(false).login(serviceCodeBean.getUuid(), requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LoginBean>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(LoginBean loginBean) {

                LogUtil.e("loginBean", loginBean.toString());
                userInfo.saveLoginToken(loginBean.getLogin_token());
                userInfo.saveAccountId(accountId);
                userInfo.saveUserKey(loginBean.getUser_key());
                userInfo.saveAccountType(accountType);
                userInfo.saveLoginTokenExpired(loginBean.getLogin_token_expired());
                userInfo.saveAccessToken(accessToken);
                userInfo.saveAccessTokenExpried(accessTokenExpired);
                // Success is reported with id 0.
                loginState.loginSuccess(0);
            }

            @Override
            public void onError(Throwable e) {

                // String.valueOf turns a null message into "null", so the checks below never meet
                // a null.
                String error = String.valueOf(e.getMessage());
                Log.e("返回错误信息", error);

                // Codes are matched as substrings of the message in this order; for example "HTTP
                // 401 Unauthorized" shows the id or password toast. A message with none of these
                // codes gets no toast but still fails the login.
                if (error.contains("403")) {
                    ToastUtil.showShort(context, "exceed the limit of login fail attempts. (now 5 times)");
                } else if (error.contains("401")) {
                    ToastUtil.showShort(context, "id or password error");
                } else if (error.contains("402")) {
                    ToastUtil.showShort(context, "id and password has no error but api_key is mismatched");
                } else if (error.contains("500")) {
                    ToastUtil.showShort(context, "Internal System error");
                }
                e.printStackTrace();
                loginState.loginFail(error);
                // The subscription is disposed on both error and completion, releasing it once the
                // single login result is handled.
                if (disposable != null) {
                    disposable.dispose();
                }
            }

            @Override
            public void onComplete() {
                if (disposable != null) {
                    disposable.dispose();
                }
            }
        });
    }

    @Override
    public void loginOut() {

    }
}
