/*
 * Runs a two-step login that needs no user credentials. login stores the caller's LoginState and
 * starts a ServiceCode check; only when that succeeds does a SessionKey check run. An error from
 * either check goes straight to loginFail with its message, and success of the second ends in
 * loginSuccess(200L). The returned beans are not read.
 */
package com.lanmerix.soft.route_new.Login;

import android.content.Context;

import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.ServiceCode;
import com.lanmerix.soft.route_new.check.SessionKey;

public class PreLoginNoUser implements Login {
    private Context mContext;
    LoginState loginState;

    public PreLoginNoUser(Context context) {
        this.mContext = context;
    }

    @Override
    public void login(LoginState loginState) {
        // Kept in a field because both asynchronous callbacks report to it; a later login call
        // replaces this target.
        this.loginState = loginState;
        serviceCode();
    }

    @Override
    public void loginOut() {
    }

    private void serviceCode() {
        new ServiceCode(mContext, new DataCallBack<ServiceCodeBean>() {
            @Override
            public void onError(String message) {
                loginState.loginFail(message);
            }

            @Override
            public void onSuccess(ServiceCodeBean data) {
                sessionKey();
            }
        }).check();
    }

    private void sessionKey() {
        new SessionKey(mContext, new DataCallBack<SessionKeyBean>() {
            @Override
            public void onError(String message) {
                loginState.loginFail(message);
            }

            @Override
            public void onSuccess(SessionKeyBean data) {
                loginState.loginSuccess(200L);
            }

        }).check();
    }
}
