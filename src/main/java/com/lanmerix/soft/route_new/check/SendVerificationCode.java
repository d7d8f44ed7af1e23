/*
 * Asks the cloud service to send a signup verification code to an email address. check() reads the
 * service code and session key beans from BaseApplication, signs the command with getAuth, and
 * posts the JSON body along with the value from Uuid.getUUid. The response is stored in
 * BaseApplication and then given to the DataCallBack on the main thread; failures pass the
 * exception message through.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.SendVerificationCodeBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.Uuid;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVerificationCode implements CheckData {
    private Context context;
    private DataCallBack dataCallBack;
    private Disposable disposable;
    private String accountId;
    private String accountType;
    String language;
    public SendVerificationCode(Context context, DataCallBack dataCallBack, String accountId, String language){
        this.context=context;
        this.dataCallBack=dataCallBack;
        this.accountId=accountId;
        // Fixed to "email"; it feeds only the signature, while the body uses its own "email"
        // literal, so both must stay equal.
        this.accountType="email";
        this.language=language;
    }

    @Override
    public void check() {
        // Neither bean is null-checked here, so ServiceCode and SessionKey must have stored them
        // first.
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Runs before the body is built because it sets formatTime, which the "time" entry reads.
        String auth = getAuth(serviceCodeBean, sessionKeyBean);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            jsonObject.put("api_key", sessionKeyBean.getKey());
            jsonObject.put("time", formatTime);
            jsonObject.put("command", "send_verification_code");
            jsonObject.put("account_type", "email");
            jsonObject.put("account_id", accountId);
            // language and verification_type are sent but are not part of the signed string.
            jsonObject.put("language", language);
            jsonObject.put("verification_type", "signup");
            jsonObject.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the whole body, including the auth value and the email address.
        LogUtil.e("发送json",jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());
        NetWork.getInstance().getCloudApi(false).sendVerificationCode(Uuid.getUUid(context),requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SendVerificationCodeBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable=d;
                    }

                    @Override
                    public void onNext(SendVerificationCodeBean sendVerificationCodeBean) {
                        LogUtil.e("返回",sendVerificationCodeBean.getKey());
                        // Stored before the callback so onSuccess handlers can read it from
                        // BaseApplication.
                        BaseApplication.getInstance().setSendVerificationCodeBean(sendVerificationCodeBean);
                        if (dataCallBack!=null){
                            dataCallBack.onSuccess(sendVerificationCodeBean);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        // The raw exception message is passed on without a prefix, unlike
                        // ServiceCode and SessionKey.
                        if (dataCallBack != null) {
                            dataCallBack.onError(e.getMessage());
                        }
                        e.printStackTrace();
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

    private String formatTime; // the time getAuth signs, sent as "time"
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatTime = TimeUtils.formatTime())
                .append(sessionKeyBean.getKey())
                .append(serviceCodeBean.getService_code())
                .append("send_verification_code")
                .append(accountType)
                .append(accountId);
        return AuthUtils.HMAC_MD5(sb.toString(), serviceCodeBean.getSecret());
    }
}
