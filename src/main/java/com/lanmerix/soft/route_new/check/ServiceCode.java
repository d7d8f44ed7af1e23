/*
 * Fetches the service code bean, the first step of the chain: it posts a fixed service code and
 * tag with no signature, along with the value from Uuid.getUUid. The returned bean, stored in
 * BaseApplication, supplies the key, secret and uuid that SessionKey and the other requests sign
 * and send with. Errors reach the callback prefixed with "ServiceCode=", and a stream that
 * completes without a value is reported as "not next".
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.Uuid;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCode implements CheckData {
    private Context context;
    private DataCallBack dataCallBack;
    private Disposable disposable;
    /**
     * Starts false and is only ever set true by onNext, letting onComplete tell an empty response
     * from a normal one.
     */
    boolean isNext=false;
    public ServiceCode(Context context, DataCallBack dataCallBack){
        this.context=context;
        this.dataCallBack=dataCallBack;
    }

    @Override
    public void check() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_code", "YOUR_SERVICE_CODE");
            jsonObject.put("service_tag", "YOUR_SERVICE_TAG");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("发送json",jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());
        NetWork.getInstance().getCloudApi(false).getServiceCode(Uuid.getUUid(context),requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ServiceCodeBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable=d;
                    }

                    @Override
                    public void onNext(ServiceCodeBean serviceCodeBean) {
                        isNext=true;
                        LogUtil.e("返回",serviceCodeBean.getKey());
                        // Stored before the callback, since SessionKey.check() and the account
                        // requests read it from BaseApplication.
                        BaseApplication.getInstance().setServiceCodeBean(serviceCodeBean);
                        if (dataCallBack!=null){
                            dataCallBack.onSuccess(serviceCodeBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dataCallBack != null) {
                            // For example a message "timeout" reaches the callback as
                            // "ServiceCode=timeout".
                            dataCallBack.onError("ServiceCode="+e.getMessage());
                        }
                        e.printStackTrace();
                        if (disposable != null) {
                            disposable.isDisposed();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                       // Completing with no onNext means no bean was stored, so the caller is told
                       // "not next"; unlike the other branches this does not check dataCallBack
                       // for null.
                       if (!isNext) dataCallBack.onError("not next");
                        if (disposable != null) {
                            disposable.isDisposed();
                            disposable = null;
                        }
                    }
                });
    }
}
