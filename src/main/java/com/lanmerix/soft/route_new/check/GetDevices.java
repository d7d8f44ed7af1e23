/*
 * Fetches the account's device list from the cloud service with a signed "get_devices" command.
 * The returned list of GetDevicesBean is stored on the application before being passed to the
 * callback. check() needs the service code, session key and FindUserBean already held by
 * BaseApplication. The FindUserBean supplies user_key, so a find_user response must have been
 * stored first. getAuth runs before the body is built because it fixes formatTime, which is sent
 * as "time". Account type and id come from the constructor, with UserInfo as the fallback for null
 * values in both the body and the signature.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.GetDevicesBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.UserInfo;
import com.lanmerix.soft.route_new.utils.Uuid;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetDevices implements CheckData {
    private Context context;
    private DataCallBack dataCallBack;
    private Disposable disposable;
    /**
     * Supplies account type and id when a constructor value is null, and supplies the login token
     * for the request.
     */
    UserInfo userInfo;
    private String accountType;
    private String accountId;


    public GetDevices(Context context, DataCallBack dataCallBack, String accountId,String accountType) {
        this.context = context;
        this.dataCallBack = dataCallBack;
        this.accountId = accountId;
        this.accountType = accountType;
        userInfo = new UserInfo(context);
    }

    /**
     * Copies the account id and type from UserInfo when the object is built; if either is null
     * there, check() and getAuth look it up again from UserInfo.
     */
    public GetDevices(Context context, DataCallBack dataCallBack){
        this.context = context;
        this.dataCallBack = dataCallBack;
        userInfo = new UserInfo(context);
        this.accountId = userInfo.getAccountId();
        this.accountType =  userInfo.getAccountType();
    }


    @Override
    public void check() {
        // Null service code or session key beans make getAuth throw out of check() before any
        // request.
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // user_key comes from this bean. When it is null, the put below throws and the catch only
        // prints it, so the body is sent without user_key, login_token and auth.
        FindUserBean findUserBean = BaseApplication.getInstance().getFindUserBean();
        // Called first because it assigns formatTime, which becomes the "time" field.
        String auth = getAuth(serviceCodeBean, sessionKeyBean);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            jsonObject.put("api_key", sessionKeyBean.getKey());
            jsonObject.put("time", formatTime);
            jsonObject.put("command", "get_devices");
            jsonObject.put("account_type", accountType == null ? userInfo.getAccountType() : accountType);
            jsonObject.put("account_id", accountId == null ? userInfo.getAccountId() : accountId);
            jsonObject.put("user_key", findUserBean.getUser_key());
            // The login token is sent but is not part of the signature built in getAuth; neither
            // is user_key.
            jsonObject.put("login_token", userInfo.getLoginToken());
            jsonObject.put("auth", auth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.e("发送json", jsonObject.optString("command"));
        String jsonStr = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonStr);

        // The call carries the identifier from Uuid.getUUid, and the resulting device list is
        // delivered on the main thread.
        NetWork.getInstance().getCloudApi(false)
                .getDevices(Uuid.getUUid(context), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<GetDevicesBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ArrayList<GetDevicesBean> getDevicesBean) {
                        try {
                            // The list is stored and passed on even when it is empty; only its
                            // size is logged.
                            LogUtil.e("getDevicesBean", getDevicesBean.size() + "");
                            BaseApplication.getInstance().setGetDevicesBeans(getDevicesBean);
                            if (dataCallBack != null) {
                                dataCallBack.onSuccess(getDevicesBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error text is the throwable's getMessage(), which may be null.
                        if (dataCallBack != null)
                            dataCallBack.onError(e.getMessage());
                        e.printStackTrace();
                        if (disposable != null)
                            disposable.dispose();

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
    /**
     * Signs, in this order, the time, the session key bean's key, the service code, "get_devices",
     * the account type and the account id, with HMAC-MD5 keyed by the service code's secret.
     * Example: time T, key K, code C, type "phone" and id "123" give "TKCget_devicesphone123".
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        StringBuilder stringBuilder = new StringBuilder();
        // formatTime is assigned inside the append so the time sent in the body is exactly the
        // signed one.
        stringBuilder.append(formatTime = TimeUtils.formatTime()).append(sessionKeyBean.getKey())
                .append(serviceCodeBean.getService_code())
                .append("get_devices")
                .append(accountType == null ? userInfo.getAccountType() : accountType)
                .append(accountId == null ? userInfo.getAccountId() : accountId);
        String auth = AuthUtils.HMAC_MD5(stringBuilder.toString(), serviceCodeBean.getSecret());
        return auth;
    }

}
