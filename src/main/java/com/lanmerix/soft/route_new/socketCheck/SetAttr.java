/*
 * Sends a signed setAttr command that writes one attribute of a device through the proxy API, and
 * reports the reply through a DataCallBack. check() takes the service code, session key and device
 * token from BaseApplication and stamps a single time value, used both in the signature and as the
 * request's "when". It then posts the envelope on an IO thread and handles the reply on the main
 * thread. Callers set attrName, and optionally a request object, before check(); without one, a
 * request with an empty value is sent. Any reply that parses as a JSON object counts as success,
 * whatever its resCode.
 */
package com.lanmerix.soft.route_new.socketCheck;

import android.content.Context;

import com.google.gson.Gson;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.GetDeviceTokenBean;
import com.lanmerix.soft.route_new.bean.GetStatusBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.check.CheckData;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.Uuid;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SetAttr implements CheckData {


    public SetAttr(Context context, DataCallBack dataCallBack) {
        this.context = context;
        this.dataCallBack = dataCallBack;
    }

    private DataCallBack dataCallBack;
    private Context context;
    String app_uuid = "";
    private Disposable disposable;
    /**
     * One timestamp per check(). It is assigned before getAuth runs, so the signed time, "time"
     * and "when" all hold the same value.
     */
    String formatTime;
    /**
     * The caller's request object. check() adds "when" to it in place; if it is null, check()
     * builds {"value":""} and keeps it for later calls.
     */
    private JSONObject jsonRequest;
    /**
     * Marks that a reply arrived; otherwise onComplete reports "not next".
     */
    boolean isNext = false;
    private String attrName = "";

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    private String logTage="setAttr";

    public void setJsonRequest(JSONObject jsonRequest) {
        this.jsonRequest = jsonRequest;
    }

    @Override
    public void check() {

        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Without a service code or session key nothing can be signed. This is reported as "401"
        // on the caller's thread before any network work.
        if (serviceCodeBean == null || sessionKeyBean == null) {
            dataCallBack.onError("401");
            return;
        }
        GetDeviceTokenBean getDeviceTokenBean = BaseApplication.getInstance().getGetDeviceTokenBean();
        if (getDeviceTokenBean == null) {
            getDeviceTokenBean = new GetDeviceTokenBean();
        }
        app_uuid = Uuid.getUUid(context);
        formatTime = TimeUtils.formatTime();
        String auth = getAuth(serviceCodeBean, sessionKeyBean);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", formatTime);
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            jsonObject.put("client_uuid", app_uuid);
            jsonObject.put("client_key", serviceCodeBean.getKey());
            jsonObject.put("command", "setAttr");
            jsonObject.put("device_uuid", getDeviceTokenBean.getDevice_uuid());
            jsonObject.put("auth", auth);


            JSONObject jsonObjectOfsetAttr = new JSONObject();
            jsonObjectOfsetAttr.put("attrName", attrName);
            // transNo is always sent as an empty string.
            jsonObjectOfsetAttr.put("transNo", "");
            if (jsonRequest == null) {
                jsonRequest = new JSONObject();
                jsonRequest.put("value", "");
            }
            // Putting "when" overwrites any value a caller already set under that key.
            jsonRequest.put("when", formatTime);
            jsonObjectOfsetAttr.put("request", jsonRequest);
            jsonObject.put("setAttr", jsonObjectOfsetAttr);
        } catch (Exception e) {
            e.printStackTrace();
            if (dataCallBack != null) {
                dataCallBack.onError(e.getMessage());
            }
        }

        LogUtil.e("发送json", jsonObject.toString());
        String s = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), s);
        // observeOn moves every reply callback onto the main thread.
        NetWork.getInstance().getProxyApi( false, context).setAttr(app_uuid, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            isNext = true;
                            // The body text is read once and stored on BaseApplication. The
                            // ResponseBody later passed to onSuccess has already been read.
                            String s = responseBody.string();
                            JSONObject jsonObject = new JSONObject(s);
                            LogUtil.i(logTage, responseBody.string());
                            BaseApplication.getInstance().setResponseString(s);

                            // No resCode is checked, so a reply such as {"resCode":401} still
                            // reaches onSuccess. Only text that isn't a JSON object goes to
                            // onError.
                            if (dataCallBack != null) {
                                dataCallBack.onSuccess(responseBody);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            dataCallBack.onError(e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures are passed on by message, and the subscription is
                        // then disposed.
                        if (dataCallBack != null)
                            dataCallBack.onError(e.getMessage());
                        e.printStackTrace();
                        if (disposable != null)
                            disposable.dispose();
                    }

                    @Override
                    public void onComplete() {

                        // A stream that completes without onNext is reported as "not next".
                        if (!isNext) {
                            dataCallBack.onError("not next");
                        }

                        if (disposable != null)
                            disposable.dispose();
                    }
                });

    }

    /**
     * Signs formatTime + service code + "setAttr" + client uuid + client key with HMAC-MD5 keyed
     * by the session key. With time T, code C, uuid U and key K, the signed text is "TCsetAttrUK".
     * formatTime must already be set, which is why check() assigns it first.
     */
    private String getAuth(ServiceCodeBean serviceBean, SessionKeyBean sessionBean) {
        String key = sessionBean.getSession_key();
        String value = formatTime + serviceBean.getService_code() + "setAttr" + app_uuid + serviceBean.getKey();
        return AuthUtils.HMAC_MD5(value, key);
    }

    /**
     * Drops a last comma that only the closing brace follows, the same way as in GetAttr: {"a":1,}
     * becomes {"a":1}. The result is always parsed as GetStatusBean.
     */
    private <T> T responseBodyToBean(ResponseBody s) {
        String result = null;
        T t = null;
        try {
            result = s.string();
            int index = result.lastIndexOf(",");
            if (index >= 0 && result.substring(index + 1).trim().equals("}")) {
                result = result.substring(0, result.lastIndexOf(",")) + "}";
            }


            t = (T) new Gson().fromJson(result, GetStatusBean.class);
        } catch (IOException e) {
            // A read failure returns null; Gson's unchecked errors pass to the caller.
            e.printStackTrace();
        }
        return t;
    }
}
