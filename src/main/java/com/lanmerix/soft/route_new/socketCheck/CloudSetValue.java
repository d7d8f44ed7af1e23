/*
 * Writes key/value pairs to cloud storage through a signed "cloudSetValue" request and reports the
 * outcome to a DataCallBack. The pairs come from either setJsonParam overload. check then reads
 * the service code and session key held on BaseApplication, signs the request with getAuth, and
 * posts it on an io thread. On the main thread, the reply is judged by the result code of its
 * first entry, and the reply's body and text are also stored on BaseApplication.
 */
package com.lanmerix.soft.route_new.socketCheck;

import android.content.Context;
import android.text.TextUtils;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.check.CheckData;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.JsonUtil;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.Uuid;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSetValue implements CheckData {
    /**
     * Set in onSubscribe and disposed when the stream ends through onError or onComplete.
     */
    private Disposable disposable;
    String api_uuid;
    boolean isNext = false;
    private Context context;
    private DataCallBack dataCallBack;
    /**
     * An array of {"key", "value"} objects sent under "cloudSetValue". It stays empty until one of
     * the setters is called.
     */
    JSONArray jsonParam;

    public CloudSetValue(Context context, DataCallBack dataCallBack) {
        jsonParam = new JSONArray();
        api_uuid = "";
        this.context = context;
        this.dataCallBack = dataCallBack;
    }

    /**
     * Replaces any earlier list with a single pair.
     */
    public void setJsonParam(String key,String value) {
        jsonParam = new JSONArray();
        try {
            JSONObject cloudJsonObject = new JSONObject();
            cloudJsonObject.put("key", key);
            cloudJsonObject.put("value", value);
            jsonParam.put(cloudJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's array by reference, so several pairs can go in one request. Changes the
     * caller makes to that array before check runs also appear in the request.
     */
    public void setJsonParam(JSONArray jsonParam){
        this.jsonParam = jsonParam;
    }

    @Override
    public void check() {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Both beans must already be held by BaseApplication; otherwise no request is made and
        // onError receives "401".
        if (serviceCodeBean != null && sessionKeyBean != null) {
            // api_uuid must be set before getAuth signs it. It is passed only as the call's first
            // argument, not in the body.
            api_uuid = Uuid.getUUid(context);
            // getAuth assigns formatTime, which is sent as "time" below.
            String auth = getAuth(serviceCodeBean, sessionKeyBean);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("time", formatTime);
                jsonObject.put("service_code", serviceCodeBean.getService_code());
                jsonObject.put("api_key", serviceCodeBean.getKey());
                jsonObject.put("command", "cloudSetValue");
                jsonObject.put("auth", auth);
                jsonObject.put("cloudSetValue", jsonParam);
            } catch (Exception e) {
                e.printStackTrace();
                if (dataCallBack != null) {
                    dataCallBack.onError(e.getMessage());
                }
            }

            LogUtil.e("发送json", jsonObject.toString());

            String jsonObjectStr = jsonObject.toString();
            RequestBody jsonBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObjectStr);

            NetWork.getInstance().getProxyApi(false, context).cloudSetValue(api_uuid, jsonBody).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(@NonNull ResponseBody responseBody) {
                            try {
                                isNext = true;
                                BaseApplication.getInstance().setResponseBody(responseBody);
                                // string() can read the body only once. The text is kept on
                                // BaseApplication before the reply is checked.
                                String responseBodyString = responseBody.string();
                                BaseApplication.getInstance().setResponseString(responseBodyString);
                                // An empty reply counts as success, and onSuccess still receives
                                // the body object.
                                if (TextUtils.isEmpty(responseBodyString)) {
                                    dataCallBack.onSuccess(responseBody);
                                } else {
                                    JSONObject jsonObject = new JSONObject(responseBodyString);
                                    JSONArray jsonArray = (JSONArray) JsonUtil.getInstance().findObj(jsonObject, "cloudSetValue");
                                    // Only the first entry decides the outcome. A "result" of 0
                                    // leads to onSuccess, 401 leads to "401", and any other value
                                    // passes the whole reply text to onError. For example,
                                    // [{"result":0},{"result":5}] counts as success.
                                    JSONObject setStatusObject = jsonArray.getJSONObject(0);
                                    if (setStatusObject.getInt("result") == 0) {
                                        dataCallBack.onSuccess(responseBody);
                                    } else if (setStatusObject.getInt("result") == 401) {
                                        dataCallBack.onError("401");
                                    } else {
                                        dataCallBack.onError(responseBodyString);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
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
                            // If no reply arrived before completion, the caller receives "not
                            // next".
                            if (!isNext) {
                                dataCallBack.onError("not next");
                            }
                            if (disposable != null) {
                                disposable.dispose();
                            }
                        }
                    });
        } else {
            dataCallBack.onError("401");
        }
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Joins five parts with no separators: the time, the service code, "cloudSetValue", api_uuid
     * and the key. It then returns an HMAC-MD5 of that string, keyed by the session key. For
     * example, time T, code S, uuid U and key K sign "TScloudSetValueUK".
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        // 时间+servicecode+命令:conmmand+api_uuid+key
        StringBuilder builder = new StringBuilder();
        builder.append(formatTime = TimeUtils.formatTime());
        builder.append(serviceCodeBean.getService_code());
        builder.append("cloudSetValue");
        builder.append(api_uuid);
        builder.append(serviceCodeBean.getKey());
        return AuthUtils.HMAC_MD5(builder.toString(), sessionKeyBean.getSession_key());
    }
}
