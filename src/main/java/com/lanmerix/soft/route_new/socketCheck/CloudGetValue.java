/*
 * Reads cloud-stored values by key through a signed "cloudGetValue" request and passes the array
 * the server returns to a DataCallBack. setJsonParam builds the key list. check then reads the
 * service code and session key held on BaseApplication, signs the request with getAuth, and posts
 * it on an io thread. The reply is parsed on the main thread, and its body and text are also
 * stored on BaseApplication.
 */
package com.lanmerix.soft.route_new.socketCheck;

import android.content.Context;
import android.text.TextUtils;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.DeviceEntity;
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

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudGetValue implements CheckData {
    /**
     * Set in onSubscribe and disposed when the stream ends through onError or onComplete.
     */
    private Disposable disposable;
    String api_uuid;
    boolean isNext = false;
    private Context context;
    private DataCallBack dataCallBack;
    /**
     * An array of {"key": ...} objects sent under "cloudGetValue". It starts empty, so calling
     * check without setJsonParam sends an empty list.
     */
    JSONArray jsonParam;
    private String device_uuid;

    public CloudGetValue(Context context, DataCallBack dataCallBack) {
        jsonParam = new JSONArray();
        api_uuid = "";
        this.context = context;
        this.dataCallBack = dataCallBack;
    }

    /**
     * Replaces any earlier list instead of adding to it, so each request asks for exactly one key.
     */
    public void setJsonParam(String key) {
        jsonParam = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonParam.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void check() {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Both beans must already be held by BaseApplication; otherwise no request is made and
        // onError receives "401".
        if (serviceCodeBean != null && sessionKeyBean != null) {
            // api_uuid is not put in the body. It goes into the signature and into the first
            // argument of cloudGetValue, so it must be set before getAuth runs.
            api_uuid = Uuid.getUUid(context);
            // getAuth assigns formatTime, which is sent as "time" on the next line.
            String auth = getAuth(serviceCodeBean, sessionKeyBean);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("time", formatTime);
                jsonObject.put("service_code", serviceCodeBean.getService_code());
                jsonObject.put("api_key", serviceCodeBean.getKey());
                jsonObject.put("command", "cloudGetValue");
                jsonObject.put("auth", auth);
                // The body carries the key under "api_key", whereas CallService sends it as
                // "client_key".
                jsonObject.put("cloudGetValue", jsonParam);
            } catch (Exception e) {
                e.printStackTrace();
                if (dataCallBack != null) {
                    dataCallBack.onError(e.getMessage());
                }
            }

            LogUtil.e("发送json", jsonObject.toString());

            String jsonObjectStr = jsonObject.toString();
            RequestBody jsonBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObjectStr);

            NetWork.getInstance().getProxyApi(false, context).cloudGetValue(api_uuid, jsonBody).subscribeOn(Schedulers.io())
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
                                // BaseApplication alongside the body.
                                String responseBodyString = responseBody.string();
                                LogUtil.e("cloudSetValue", responseBodyString);
                                BaseApplication.getInstance().setResponseString(responseBodyString);
                                // An empty reply is reported as the error "no data", not as
                                // success.
                                if (TextUtils.isEmpty(responseBodyString)) {
                                    dataCallBack.onError("no data");
                                } else {
                                    JSONObject jsonObject = new JSONObject(responseBodyString);
                                    // No result code is checked here. If the found value is not a
                                    // JSONArray, the cast throws and the catch below passes the
                                    // exception's message to onError.
                                    JSONArray values = (JSONArray) JsonUtil.getInstance().findObj(jsonObject, "cloudGetValue");
                                    // onSuccess receives the JSONArray found under
                                    // "cloudGetValue", not the response body.
                                    dataCallBack.onSuccess(values);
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

    private DeviceEntity.DeviceInfo getMyDeviceInfo() {
        List<DeviceEntity.DeviceInfo> deviceInfoList = BaseApplication.getInstance().getDeviceInfoList();
        for (DeviceEntity.DeviceInfo info : deviceInfoList) {
            if (info.uuid.startsWith(device_uuid)) {
                return info;
            }
        }
        return null;
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Signs the joined string with HMAC-MD5, keyed by the session key, and sets formatTime as a
     * side effect. For example, time T, code S, uuid U and key K sign "TScloudGetValueUK".
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        // 时间+servicecode+命令:conmmand+api_uuid+key
        StringBuilder builder = new StringBuilder();
        builder.append(formatTime = TimeUtils.formatTime());
        builder.append(serviceCodeBean.getService_code());
        builder.append("cloudGetValue");
        builder.append(api_uuid);
        builder.append(serviceCodeBean.getKey());
        return AuthUtils.HMAC_MD5(builder.toString(), sessionKeyBean.getSession_key());
    }


}
