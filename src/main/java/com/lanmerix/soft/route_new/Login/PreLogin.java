/*
 * Runs a login chain of service code, then session key, then a user lookup for the account given
 * at construction, and forwards any step's error message unchanged to the LoginState. It has no
 * busy guard and resets no cached state, so repeated calls run independent chains. loginOut does
 * nothing.
 */
package com.lanmerix.soft.route_new.Login;

import android.content.Context;

import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.FindUserInfo;
import com.lanmerix.soft.route_new.check.ServiceCode;
import com.lanmerix.soft.route_new.check.SessionKey;

//通过预登录后加载信息
public class PreLogin implements Login
{
    private String accountId;
    private String accountType;
    private Context     mContext;
    LoginState loginState;

    /**
     * The account id and type are used only by the final user lookup.
     */
    public PreLogin(Context context, String accountId, String accountType)
    {
        this.mContext = context;
        this.accountId = accountId;
        this.accountType = accountType;
    }

    @Override
    public void login(LoginState loginState)
    {
        this.loginState = loginState;
        serviceCode();

    }

    private void serviceCode()
    {
        new ServiceCode(mContext, new DataCallBack<ServiceCodeBean>()
        {
            @Override
            public void onError(String s)
            {
                loginState.loginFail(s);
            }

            @Override
            public void onSuccess(ServiceCodeBean serviceCodeBean)
            {
                sessionKey();
            }
        }).check();
    }

    private void sessionKey()
    {
        new SessionKey(mContext, new DataCallBack<SessionKeyBean>()
        {
            @Override
            public void onError(String s)
            {
                loginState.loginFail(s);
            }

            @Override
            public void onSuccess(SessionKeyBean sessionKeyBean)
            {
                findUserInfo();
            }
        }).check();
    }

    private void findUserInfo()
    {
        new FindUserInfo(mContext, new DataCallBack<FindUserBean>()
        {
            @Override
            public void onError(String s)
            {
                loginState.loginFail(s);
            }

            @Override
            public void onSuccess(FindUserBean findUserBean)
            {
                // Success always reports an elapsed time of 0, because no start time is recorded.
                loginState.loginSuccess(0l);
            }
        }, accountId,accountType).check();
    }

    @Override
    public void loginOut()
    {

    }

}
