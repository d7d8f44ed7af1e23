/*
 * Obtains a session key using the stored service code bean: check() signs the request with
 * getAuth, passes the service code bean's key as the first argument, and stores the returned
 * SessionKeyBean in BaseApplication, where LoginToken, SendVerificationCode and RegisterDevice
 * read its key. Errors are prefixed with "SessionKey=", and completion without a value is reported
 * as "not next".
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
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

public class SessionKey implements CheckData {
    private Context context;
    private DataCallBack dataCallBack;
    private Disposable disposable;
    /**
     * Set only by onNext; checked in onComplete to detect a response with no value.
     */
    boolean isNext=false;
    public SessionKey(Context context, DataCallBack dataCallBack){
        this.context=context;
        this.dataCallBack=dataCallBack;

    }

    @Override
    public void check() {
        // Used without a null check, so ServiceCode must have stored the bean before check() runs.
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        // Runs before the body is built because it assigns formatTime, read by the "time" entry.
        String auth = getAuth(serviceCodeBean);
        JSONObject jsonObject = new JSONObject();
        try {
            // The body's uuid comes from the service code bean, while getAuth signs the device
            // value from Uuid.getUUid.
            jsonObject.put("uuid", serviceCodeBean.getUuid());
            jsonObject.put("time", formatTime);
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            // Same literal tag as in getAuth; the two must match.
            jsonObject.put("service_tag", "YOUR_SERVICE_TAG");
            jsonObject.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("发送json",jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());
        NetWork.getInstance().getCloudApi(false).getSessionKey(serviceCodeBean.getKey(),requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<SessionKeyBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable=d;
                   }

                    @Override
                    public void onNext(SessionKeyBean sessionKeyBean) {
                        isNext=true;
                        // Stored before the callback so onSuccess handlers find it in
                        // BaseApplication.
                        BaseApplication.getInstance().setSessionKeyBean(sessionKeyBean);
                        LogUtil.e("sessionKeyBean",sessionKeyBean.toString());
                        if (dataCallBack!=null){
                            dataCallBack.onSuccess(sessionKeyBean);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dataCallBack != null) {
                            dataCallBack.onError("SessionKey="+e.getMessage());
                        }
                        e.printStackTrace();
                        if (disposable != null) {
                            disposable.isDisposed();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // No value means nothing was stored, so the caller is told "not next";
                        // dataCallBack is not null-checked on this path.
                        if (!isNext) dataCallBack.onError("not next");

                        if (disposable != null) {
                            disposable.isDisposed();
                            disposable = null;
                        }
                    }
                });
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Signs time + service code + service tag + device value from Uuid.getUUid + service code key,
     * keyed by the service secret; this order differs from the account requests, which put the
     * session key before the service code.
     */
    private String getAuth(ServiceCodeBean serviceCodeBean) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatTime = TimeUtils.formatTime())
                .append(serviceCodeBean.getService_code())
                .append("YOUR_SERVICE_TAG")
                .append(Uuid.getUUid(context.getApplicationContext()))
                .append(serviceCodeBean.getKey());
        return AuthUtils.HMAC_MD5(sb.toString(), serviceCodeBean.getSecret());
    }

}
