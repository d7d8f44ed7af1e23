/*
 * Registers an account by email and password. regist signs the email with getAuth, builds a
 * reg_user body with account type email and posts it through the cloud API. A ShowDialogListener,
 * when present, is shown before the request and hidden on every outcome. Success hands the email
 * back to the starting Activity through the inherited back method, which finishes it. Failure is
 * toasted through the inherited error method.
 */
package com.lanmerix.soft.route_new.my.register;

import android.app.Activity;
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

import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱注册
 */
public class RegisterEmail extends Regist {

    /**
     * Held weakly so a pending request does not keep the Activity alive; get() returns null once
     * the Activity has been collected.
     */
    private WeakReference<Activity> mContext;
    private String mEmail;
    private String mPwd;
    private ShowDialogListener showDialogListener;

    public RegisterEmail(Activity context, String email, String pwd) {
        mContext = new WeakReference<>(context);
        mEmail = email;
        mPwd = pwd;
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * The signed command is "reg_useremail", while the body's command field is "reg_user". The
     * string is time, session key, service code, that literal and the email, joined without
     * separators and keyed with the service secret.
     */
    private String getAuth(ServiceCodeBean scb, SessionKeyBean sessionKeyBean) {
        String auth = "";
        StringBuilder sb = new StringBuilder();
        sb.append(formatTime = TimeUtils.formatTime());//当前时间
        sb.append(sessionKeyBean.getKey());//key
        sb.append(scb.getService_code());//客户编码
        sb.append("reg_useremail");//命令
        sb.append(mEmail);//邮箱
        auth = AuthUtils.HMAC_MD5(sb.toString(), scb.getSecret());
        return auth;
    }

    @Override
    public void regist(DataCallBack callBack) {
        showDialogListener = this.showDialogListener;
        ServiceCodeBean scb = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // getAuth runs first because it sets formatTime, which the body sends as "time".
        String auth = getAuth(scb, sessionKeyBean);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_code", scb.getService_code());
            jsonObject.put("api_key", sessionKeyBean.getKey());
            jsonObject.put("time", formatTime);
            jsonObject.put("command", "reg_user");
            jsonObject.put("account_type", "email");//注册类型
            jsonObject.put("account_id", mEmail);//邮箱
            jsonObject.put("first_name", "name1");
            jsonObject.put("last_name", "name2");
            jsonObject.put("accept_terms_of_service", "yes");
            // The password is sent in the body but is not part of the signed string.
            jsonObject.put("password", mPwd);
            jsonObject.put("access_token", "");
            jsonObject.put("access_token_expired", "");
            jsonObject.put("auth", auth);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before subscribing, so the dialog covers the whole round trip. onNext, onError and
        // onComplete each hide it, so on success it is hidden twice.
        if (showDialogListener != null) {
            showDialogListener.showDialog();
        }
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"),
                jsonObject.toString());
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
                        if (showDialogListener != null) {
                            showDialogListener.hideDialog();
                        }
                        // Returns the email under the "phone" extra with result code 10000 and
                        // finishes the Activity.
                        back(mContext.get(), mEmail);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        if (showDialogListener != null) {
                            showDialogListener.hideDialog();
                        }
                        // Failures surface only as the inherited toasts, shown for messages
                        // containing 201, 400, 403 or 500.
                        error(mContext.get(), throwable);
                    }

                    @Override
                    public void onComplete() {
                        if (showDialogListener != null) {
                            showDialogListener.hideDialog();
                        }
                    }
                });
    }
}
