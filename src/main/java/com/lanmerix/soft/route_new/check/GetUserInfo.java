/*
 * Fetches the user's details from the cloud service with a signed "get_user" command. The returned
 * GetUserBean is stored on the application before being passed to the callback. check() reads the
 * service code, session key and FindUserBean from BaseApplication; user_key is taken from the
 * FindUserBean, so a find_user response must already be stored. getAuth runs first and fixes
 * formatTime, which the body sends as "time". Any exception while filling the body reports onError
 * and stops before the network call. Account type and id come from the constructor, falling back
 * to UserInfo when null.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.GetUserBean;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetUserInfo implements CheckData {


    private Context context;
    private DataCallBack dataCallBack;
    /**
     * Supplies account type and id when a constructor value is null, and the login token for each
     * request.
     */
    UserInfo userInfo;
    /**
     * Set in onSubscribe and disposed when the stream ends with an error or completes.
     */
    Disposable disposable;
    private String accountId;
    private String accountType;

    public GetUserInfo(Context context, DataCallBack dataCallBack, String accountId,String accountType) {
        this.context = context;
        this.dataCallBack = dataCallBack;
        this.accountId = accountId;
        this.accountType = accountType;
        userInfo = new UserInfo(context);
    }

    @Override
    public void check() {
        // Null service code or session key beans make getAuth throw out of check() before the try,
        // so onError is not called for them.
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        FindUserBean findUserBean = BaseApplication.getInstance().getFindUserBean();
        // Runs before the body is built because it assigns formatTime, which is read for the
        // "time" field.
        String auth = getAuth(serviceCodeBean, sessionKeyBean);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            jsonObject.put("api_key", sessionKeyBean.getKey());
            jsonObject.put("time", formatTime);
            jsonObject.put("command", "get_user");
            jsonObject.put("account_type", accountType == null ? userInfo.getAccountType() : accountType);
            jsonObject.put("account_id", accountId == null ? userInfo.getAccountId() : accountId);

            // A null findUserBean throws here. The catch calls onError and no request is sent.
            jsonObject.put("user_key", findUserBean.getUser_key());
            // The login token is sent but not signed; getAuth covers only the time, key, code,
            // command and account fields.
            jsonObject.put("login_token", userInfo.getLoginToken());
            jsonObject.put("auth", auth);
        } catch (Exception e) {
            e.printStackTrace();
            if (dataCallBack != null) {
                dataCallBack.onError(e.getMessage());
            }
            // Returning here keeps a partly filled body from being sent.
            return;
        }
        LogUtil.e("发送json", jsonObject.optString("command"));
        String jsonStr = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonStr);
        // The identifier from Uuid.getUUid goes with the body to getUser.
        NetWork.getInstance().getCloudApi(false).getUser(Uuid.getUUid(context), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetUserBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(GetUserBean getUserBean) {
                        try {
                            LogUtil.e("getUser", getUserBean.toString());
                            // Stored before the callback. A failure while logging or storing is
                            // printed, and onSuccess still runs because it sits outside the try.
                            BaseApplication.getInstance().setGetUserBean(getUserBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (dataCallBack != null)
                            dataCallBack.onSuccess(getUserBean);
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
                        if (disposable != null)
                            disposable.dispose();
                    }
                });
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Uses the same layout as the find_user and get_devices signatures, with "get_user" as the
     * command: time, session key bean's key, service code, command, account type and account id,
     * HMAC-MD5 keyed by the service code's secret. Example: T, K, C, "phone" and "123" give
     * "TKCget_userphone123".
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        StringBuilder stringBuilder = new StringBuilder();
        // Assigning formatTime inside the append ties the sent time to the signed one.
        stringBuilder.append(formatTime = TimeUtils.formatTime()).append(sessionKeyBean.getKey())
                .append(serviceCodeBean.getService_code())
                .append("get_user")
                .append(accountType == null ? userInfo.getAccountType() : accountType)
                .append(accountId == null ? userInfo.getAccountId() : accountId);
        String auth = AuthUtils.HMAC_MD5(stringBuilder.toString(), serviceCodeBean.getSecret());
        return auth;
    }
}
