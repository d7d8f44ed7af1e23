/*
 * Asks the cloud API to replace the stored access token with a new one, and signs the request with
 * an HMAC-MD5 auth value. loadData keeps the callback and, when BaseApplication holds no
 * FindUserBean, runs a user lookup before update(). update() reads the cached service-code,
 * session-key and user beans, builds the JSON body and posts it, then hands the resulting
 * RegisterBean or error message to the callback on the main thread. formatTime is written while
 * the body is built and read by getAuth, so the signed time equals the time that is sent.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.RegisterBean;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateToken {
    private Context context;
    /**
     * accountType and accountId are both sent and signed. accessToken and accessTokenExpired are
     * the new values, while the old token comes from UserInfo.
     */
    private String accountType, accountId, accessToken, accessTokenExpired;
    private DataCallBack dataCallBack;
    private UserInfo userInfo;
    private Disposable disposable;

    public UpdateToken(Context context, String accountType, String accountId, String accessToken, String accessTokenExpired) {
        this.context = context;
        this.accountType = accountType;
        this.accountId = accountId;
        this.accessToken = accessToken;
        this.accessTokenExpired = accessTokenExpired;
        userInfo = new UserInfo(context);
    }

    /**
     * The request needs the cached FindUserBean for user_key and random_key, so a FindUserInfo
     * lookup runs first when none is cached and update() follows only on its success; a failed
     * lookup passes its error to the callback.
     */
    public void loadData(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
        if (BaseApplication.getInstance().getFindUserBean() == null) {
            FindUserInfo findUserInfo = new FindUserInfo(context, new DataCallBack<FindUserBean>() {
                @Override
                public void onSuccess(FindUserBean result) {
                    update();
                }

                @Override
                public void onError(String errMsg) {
                    dataCallBack.onError(errMsg);
                }
            }, accountId, accountType);
            findUserInfo.check();
        } else {
            update();
        }
    }

    /**
     * The three beans are read from BaseApplication at call time. A JSONException is only printed,
     * and the request is still sent with the fields put before it.
     */
    private void update() {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        FindUserBean findUserBean = BaseApplication.getInstance().getFindUserBean();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            jsonObject.put("api_key", sessionKeyBean.getKey());
            // getAuth, called a few steps below, reads formatTime, so it must run after this put;
            // calling it earlier would sign a stale or null time.
            jsonObject.put("time", formatTime = TimeUtils.formatTime());
            jsonObject.put("command", "update_access_token");
            jsonObject.put("account_type", accountType);
            jsonObject.put("account_id", accountId);
            jsonObject.put("user_key", findUserBean.getUser_key());
            // An absent random key is sent as an empty string rather than left out.
            jsonObject.put("random_key", findUserBean != null && findUserBean.getRandom_key() != null ? findUserBean.getRandom_key() : "");
            jsonObject.put("old_access_token", userInfo.getAccessToken());
            jsonObject.put("access_token", accessToken);
            jsonObject.put("access_token_expired", accessTokenExpired);
            String auth = getAuth(serviceCodeBean, sessionKeyBean);
            jsonObject.put("auth", auth);//AUTH
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("Content-Type, application/json");
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        // The service code's uuid is sent with the body. The call runs on an io thread, and every
        // callback below runs on the main thread.
        NetWork.getInstance().getCloudApi(false)
                .updateAccessToken(serviceCodeBean.getUuid(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(RegisterBean registerBean) {
                        dataCallBack.onSuccess(registerBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Throwable.getMessage() can return null, so the callback may receive a
                        // null message.
                        dataCallBack.onError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        if (disposable != null) {
                            disposable.isDisposed();
                            disposable = null;
                        }
                    }
                });
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Concatenates time, api key, service code, the command name, account type and account id in
     * that order, and keys HMAC_MD5 with the service secret. For time T, key K, code S, type 1 and
     * id A, the signed string is TKSupdate_access_token1A. Any change to the order or the parts
     * changes the signature.
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        String time = formatTime;
        String api_key = sessionKeyBean.getKey();
        String service_code = serviceCodeBean.getService_code();
        String secret = serviceCodeBean.getSecret();
        String authString = time + api_key + service_code + "update_access_token" + accountType + accountId;
        return AuthUtils.HMAC_MD5(authString, secret);
    }

}
