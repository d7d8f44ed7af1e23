/*
 * Registers a user account with a third-party access token. regist signs the request with getAuth,
 * then builds a JSON body from the stored account fields plus the app-wide service code and
 * session key. It posts that body through the cloud API. Replies arrive on the main thread:
 * success goes to the DataCallBack, and failure is both toasted by the inherited error method and
 * passed to the callback as its message.
 */
package com.lanmerix.soft.route_new.my.register;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.RegisterBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistAuth extends Regist {
    private String accessToken;//第三方获得的访问令牌
    private String accessTokenExpire;//token 过期时间
    private String accountId;//账户id 邮箱或电话号码
    private String accountType;//注册类型
    private DataCallBack dataCallBack;
    private Context activity;

    public RegistAuth(Context context, String accessToken,String accessTokenExpire
            ,String accountId ,String accountType) {
        activity = context;
        this.accessToken = accessToken;
        this.accessTokenExpire = accessTokenExpire;
        this.accountId = accountId;
        this.accountType = accountType;
    }

    /**
     * Set by each getAuth call so that the "time" sent in regist is exactly the timestamp that was
     * signed, which means getAuth must run before the body is built.
     */
    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Concatenates time, session key, service code, the literal command, account type and account
     * id with no separators, then keys the result with the service secret. Reordering these
     * appends changes the signature.
     */
    private String getAuth(ServiceCodeBean scb, SessionKeyBean sessionKeyBean) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatTime = TimeUtils.formatTime());//当前时间
        sb.append(sessionKeyBean.getKey());//key
        sb.append(scb.getService_code());//客户编码
        sb.append("reg_user");//命令
        sb.append(accountType);//注册类型
        sb.append(accountId);//注册值 邮箱或电话号码
        return AuthUtils.HMAC_MD5(sb.toString(), scb.getSecret());
    }

    /**
     * 注册逻辑
     */
    @Override
    public void regist(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
        // Both beans come from the application singleton and are used without null checks, so they
        // must already be loaded when regist is called.
        ServiceCodeBean scb = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        String auth = getAuth(scb, sessionKeyBean);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_code", scb.getService_code());
            jsonObject.put("api_key", sessionKeyBean.getKey());
            jsonObject.put("time", formatTime);
            jsonObject.put("command", "reg_user");
            jsonObject.put("account_type", accountType);
            jsonObject.put("account_id", accountId);
            jsonObject.put("first_name", "name1");
            jsonObject.put("last_name", "name2");
            jsonObject.put("accept_terms_of_service", "yes");
            jsonObject.put("password", "");
            jsonObject.put("access_token", accessToken);
            jsonObject.put("access_token_expired", accessTokenExpire);
            jsonObject.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"),
                jsonObject.toString());
        // The request runs on the IO scheduler and results are delivered on the Android main
        // thread, so the callbacks may touch the UI.
        NetWork.getInstance().getCloudApi(false)
                .register(scb.getUuid(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterBean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(RegisterBean o) {
                        LogUtil.e("registerBean", o.toString());
                        dataCallBack.onSuccess(o);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The inherited error toasts only messages containing 201, 400, 403 or
                        // 500. The callback receives the raw message either way, and it may be
                        // null.
                        throwable.printStackTrace();
                        error(activity, throwable);
                        dataCallBack.onError(throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
