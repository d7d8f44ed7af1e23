/*
 * Sends a signed getAttr command for one device to the proxy API and reports the outcome through a
 * DataCallBack. check() reads the service code, session key and device token held by
 * BaseApplication, signs with getAuth, builds the JSON envelope and posts it on an IO thread. The
 * reply is handled on the Android main thread, where resCode decides between success and error.
 * Callers set attrName, or a whole getAttr object, before check(); once built, that object stays
 * in its field and later calls reuse it. responseBodyToBean separately turns a reply body into a
 * GetStatusBean.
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

public class GetAttr implements CheckData {

    /**
     * Receives the outcomes of check(). Error strings include "401" for a missing or expired
     * session and "not next" for a stream that ended without a reply.
     */
    private DataCallBack dataCallBack;
    private Context context;
    /**
     * Client id from Uuid.getUUid. It is refreshed in each check() before getAuth reads it, so the
     * signed id and the client_uuid field match.
     */
    String app_uuid = "";
    /**
     * Handle of the running request, kept so onError and onComplete can dispose of it.
     */
    private Disposable disposable;
    /**
     * Body of the getAttr field. When it is null at check() time it is built from attrName and
     * then kept, so a later setAttrName on this instance changes nothing unless
     * setJsonGetAttr(null) is called first.
     */
    JSONObject jsonGetAttr;
    /**
     * Set once onNext runs; onComplete reads it to tell an empty stream from a normal end.
     */
    boolean isNext = false;
    private String attrName = "";

    public GetAttr(Context context, DataCallBack dataCallBack) {
        this.context = context;
        this.dataCallBack = dataCallBack;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public void setJsonGetAttr(JSONObject jsonGetAttr) {
        this.jsonGetAttr = jsonGetAttr;
    }

    @Override
    public void check() {

        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Without a service code or session key nothing can be signed. This is reported as "401"
        // at once, on the caller's thread, before any network work.
        if (serviceCodeBean == null || sessionKeyBean == null) {
            dataCallBack.onError("401");
            return;
        }
        GetDeviceTokenBean getDeviceTokenBean = BaseApplication.getInstance().getGetDeviceTokenBean();
        // Falls back to a new bean so the envelope can still be built; device_uuid then takes that
        // bean's default.
        if (getDeviceTokenBean == null) {
            getDeviceTokenBean = new GetDeviceTokenBean();
        }
        app_uuid = Uuid.getUUid(context);
        // getAuth must run before "time" is put, because it is what assigns formatTime. Reversing
        // the two would leave "time" out on the first call and send an old time afterwards.
        String auth = getAuth(serviceCodeBean, sessionKeyBean);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", formatTime);
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            jsonObject.put("client_uuid", app_uuid);
            jsonObject.put("client_key", serviceCodeBean.getKey());
            jsonObject.put("command", "getAttr");
            jsonObject.put("device_uuid", getDeviceTokenBean.getDevice_uuid());
            jsonObject.put("auth", auth);
            if (jsonGetAttr == null) {
                jsonGetAttr = new JSONObject();
                jsonGetAttr.put("attrName", attrName);
            }
            jsonObject.put("getAttr", jsonGetAttr);
        } catch (Exception e) {
            e.printStackTrace();
            if (dataCallBack != null) {
                dataCallBack.onError(e.getMessage());
            }
        }

        LogUtil.e("发送json", jsonObject.toString());
        String s = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), s);
        // The request runs on an IO thread, and the reply callbacks are moved to the main thread.
        NetWork.getInstance().getProxyApi(false, context).getAttr(app_uuid, requestBody)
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
                            // The body text read here is what gets parsed and stored on
                            // BaseApplication.
                            String s = responseBody.string();
                            JSONObject jsonObject = new JSONObject(s);
                            LogUtil.i("getAttr", responseBody.string());
                            BaseApplication.getInstance().setResponseString(s);
                            // The ResponseBody stored here and passed to onSuccess has already
                            // been read, so its content is available as the stored response
                            // string.
                            BaseApplication.getInstance().setResponseBody(responseBody);

                            // resCode 0 passes the ResponseBody to onSuccess, and 401 is forwarded
                            // as "401". Any other code sends the raw reply text as the error; for
                            // example, {"resCode":5} arrives as exactly that string.
                            if (jsonObject.getInt("resCode") == 0) {
                                if (dataCallBack != null) {
                                    dataCallBack.onSuccess(responseBody);
                                }
                            } else if (jsonObject.getInt("resCode") == 401) {
                                dataCallBack.onError("401");
                            } else {
                                dataCallBack.onError(s);
                            }
                        } catch (Exception e) {
                            // Text that isn't a JSON object, or one without an integer resCode,
                            // ends here and is reported by its exception message.
                            e.printStackTrace();
                            dataCallBack.onError(e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dataCallBack != null)
                            dataCallBack.onError(e.getMessage());
                        e.printStackTrace();
                        if (disposable != null)
                            disposable.dispose();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete without a prior onNext means the stream closed with no reply.
                        if (!isNext) {
                            dataCallBack.onError("not next");
                        }

                        if (disposable != null)
                            disposable.dispose();
                    }
                });
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Signs time + service code + "getAttr" + client uuid + client key with HMAC-MD5 under the
     * session key. For time T, code C, uuid U and key K, the signed text is "TCgetAttrUK".
     */
    private String getAuth(ServiceCodeBean serviceBean, SessionKeyBean sessionBean) {
        String key = sessionBean.getSession_key();
        String value = (formatTime = TimeUtils.formatTime()) + serviceBean.getService_code() + "getAttr" + app_uuid + serviceBean.getKey();
        return AuthUtils.HMAC_MD5(value, key);
    }


    /**
     * Parses the body as GetStatusBean whatever T is. If only the closing brace follows the last
     * comma, that comma is dropped. For example, {"a":1,} becomes {"a":1}, while {"a":1,"b":2} is
     * kept whole.
     */
    public <T> T responseBodyToBean(ResponseBody s) {
        String result = null;
        T t = null;
        try {
            // Reading consumes the body, so the same ResponseBody can't give its text again.
            result = s.string();
            int index = result.lastIndexOf(",");
            if (index >= 0 && result.substring(index + 1).trim().equals("}")) {
                // Both lastIndexOf calls find the same comma, so the comma and everything after it
                // become a single "}". For example, {"a":1, } becomes {"a":1}.
                result = result.substring(0, result.lastIndexOf(",")) + "}";
            }


            // The cast is unchecked, so a T that GetStatusBean can't be assigned to fails with
            // ClassCastException where the caller stores the result. Gson's syntax errors are
            // unchecked and are not caught here.
            t = (T) new Gson().fromJson(result, GetStatusBean.class);
        } catch (IOException e) {
            // A read failure leaves t null, and null is returned.
            e.printStackTrace();
        }

        return t;
    }
}
