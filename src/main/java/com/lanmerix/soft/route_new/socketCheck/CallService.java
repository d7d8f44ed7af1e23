/*
 * Sends one signed "callService" request, which names a service and passes it JSON arguments, and
 * reports the result to a DataCallBack. A caller sets serviceName and jsonArgs first, then calls
 * check. check reads the service code, session key and device token held on BaseApplication, signs
 * the request with getAuth, and posts it on an io thread. The reply is handled on the main thread,
 * and its body and text are also stored on BaseApplication. responseBodyToBean is a separate
 * helper that parses a response body into a bean with Gson.
 */
package com.lanmerix.soft.route_new.socketCheck;

import android.content.Context;
import android.text.TextUtils;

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
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CallService implements CheckData {
    /**
     * Set in onSubscribe and disposed when the stream ends through onError or onComplete.
     */
    private Disposable disposable;
    String api_uuid;
    /**
     * onNext sets this so that onComplete can tell whether the stream finished without delivering
     * any reply.
     */
    boolean isNext = false;
    JSONObject jsonArgs;
    private Context context;
    private DataCallBack dataCallBack;
    /**
     * Stays empty until setServiceName is called; check sends whatever is held here as
     * "serviceName".
     */
    private String serviceName = "";

    public CallService(Context context, DataCallBack dataCallBack) {
        api_uuid = "";
        this.context = context;
        this.dataCallBack = dataCallBack;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setJsonArgs(JSONObject jsonArgs) {
        this.jsonArgs = jsonArgs;
    }

    @Override
    public void check() {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();

        // Both beans must already be held by BaseApplication. If either one is missing, no request
        // is made and onError receives "401".
        if (serviceCodeBean != null && sessionKeyBean != null) {
            GetDeviceTokenBean getDeviceTokenBean = BaseApplication.getInstance().getGetDeviceTokenBean();
            // When no device token bean is held, a fresh bean is used so that getDevice_uuid can
            // still be called. The device_uuid sent is then whatever a new bean holds.
            if (null == getDeviceTokenBean) {
                getDeviceTokenBean = new GetDeviceTokenBean();
            }

            // api_uuid must be set before getAuth runs, because getAuth signs it. It is sent both
            // as "client_uuid" and as the first argument of callService.
            api_uuid = Uuid.getUUid(context);
            // getAuth also assigns formatTime, so it has to run before "time" is put into the
            // payload below.
            String auth = getAuth(serviceCodeBean, sessionKeyBean);
            JSONObject jsonObject = new JSONObject();
            try {
                // time, service_code, command, uuid and key must match what getAuth signed.
                jsonObject.put("time", formatTime);
                jsonObject.put("service_code", serviceCodeBean.getService_code());
                jsonObject.put("client_uuid", api_uuid);
                jsonObject.put("client_key", serviceCodeBean.getKey());
                jsonObject.put("command", "callService");
                jsonObject.put("device_uuid", getDeviceTokenBean.getDevice_uuid());
                jsonObject.put("auth", auth);

                JSONObject callServiceObject = new JSONObject();
                callServiceObject.put("serviceName", serviceName);
                callServiceObject.put("transNo", "");
                ///  业务参数报错
                if (null == jsonArgs) {
                    jsonArgs = new JSONObject();
                }
                callServiceObject.put("args", jsonArgs);

                jsonObject.put("callService", callServiceObject);

            } catch (Exception e) {
                e.printStackTrace();
                if (dataCallBack != null) {
                    dataCallBack.onError(e.getMessage());
                }
            }
            LogUtil.e("发送json", serviceName);
            final String jsonObjectStr = jsonObject.toString();
            RequestBody jsonBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObjectStr);
            NetWork.getInstance().getProxyApi(false, context).callService(api_uuid, jsonBody).subscribeOn(Schedulers.io())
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
                                // BaseApplication so that later code can use it without reading
                                // the body again.
                                String responseBodyString = responseBody.string();
                                BaseApplication.getInstance().setResponseString(responseBodyString);
                                // An empty reply counts as success, and onSuccess is still given
                                // the body object.
                                if (TextUtils.isEmpty(responseBodyString)) {
                                    dataCallBack.onSuccess(responseBody);
                                } else {
                                    JSONObject jsonObject = new JSONObject(responseBodyString);
                                    // resCode 0 is success and 401 is reported as "401". Any other
                                    // code passes the raw body text to onError. Text that is not
                                    // JSON, or has no resCode, throws here and the catch below
                                    // passes the exception's message to onError.
                                    if (jsonObject.getInt("resCode") == 0) {
                                        LogUtil.e("ok_jsonObject_str=", serviceName);
                                        dataCallBack.onSuccess(responseBody);
                                    } else if (jsonObject.getInt("resCode") == 401) {
                                        LogUtil.e("err_jsonObject_str=", serviceName);
                                        dataCallBack.onError("401");
                                    } else {
                                        dataCallBack.onError(responseBodyString);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dataCallBack.onError(e.getMessage());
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
                            // If the stream ends and onNext never ran, the caller receives "not
                            // next" instead of getting no callback at all.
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
     * Joins five parts with no separators: the new time, the service code, the literal
     * "callService", api_uuid and the client key. It then returns an HMAC-MD5 of that string,
     * keyed by the session key. For example, time T, code S, uuid U and key K sign
     * "TScallServiceUK".
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        StringBuilder builder = new StringBuilder();
        builder.append(formatTime = TimeUtils.formatTime());
        builder.append(serviceCodeBean.getService_code());
        builder.append("callService");
        builder.append(api_uuid);
        builder.append(serviceCodeBean.getKey());
        LogUtil.e("getAuth=", builder.toString());
        return AuthUtils.HMAC_MD5(builder.toString(), sessionKeyBean.getSession_key());
    }

    /**
     * Reads the body as text and lets Gson fill a GetStatusBean, which is returned as T. Gson
     * parses into GetStatusBean whatever T the caller expects. An IOException while reading the
     * body returns null.
     */
    public <T> T responseBodyToBean(ResponseBody responseBody) {
        try {
            //先转换成String类型
            String jsonStr = responseBody.string();
            int last = jsonStr.lastIndexOf(",");
            // Cuts from the last comma when only the closing brace follows it. For example,
            // {"a":1,} becomes {"a":1}, while {"a":1,"b":2} is kept whole.
            if (last >= 0 && jsonStr.substring(last + 1).trim().equals("}")) {//最后的逗号剔除
                jsonStr = jsonStr.substring(0, jsonStr.lastIndexOf(",")) + "}";
            }
            //利用Gson装换成对应的Bean
            T bean = new Gson().fromJson(jsonStr, (Type) GetStatusBean.class);
            return bean;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
