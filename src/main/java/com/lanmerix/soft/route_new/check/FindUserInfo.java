/*
 * Looks up a user account in the cloud service with a signed "find_user" command and publishes the
 * returned FindUserBean. check() reads the service code and session key beans from BaseApplication
 * and calls getAuth first, because getAuth sets formatTime. It then builds a JSON body whose
 * "time" equals the signed time. Account type and id come from the constructor, or from UserInfo
 * when the constructor value is null, and getAuth uses the same fallback so the signed fields
 * match the sent ones. The request runs on the io scheduler. The response is stored on
 * BaseApplication, where GetDevices and GetUserInfo later read its user key, and is then passed to
 * the callback.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.FindUserBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FindUserInfo implements CheckData {

    private Context context;
    private DataCallBack dataCallBack;
    private Disposable disposable;
    /**
     * Supplies the stored account type and id when the constructor received null for either.
     */
    UserInfo userInfo;
    private String accountId;
    private String accountType;

    public FindUserInfo(Context context, DataCallBack dataCallBack, String accountId, String accountType) {
        this.context = context;
        this.dataCallBack = dataCallBack;
        this.accountId = accountId;
        this.accountType = accountType;
        userInfo= new UserInfo(context);
    }

    @Override
    public void check() {
        // Both beans must already be held by BaseApplication: a null one makes getAuth throw a
        // NullPointerException out of check() before any request.
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Must run before the body is built, because it assigns formatTime, which is read for the
        // "time" field.
        String auth = getAuth(serviceCodeBean, sessionKeyBean);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            jsonObject.put("api_key", sessionKeyBean.getKey());
            jsonObject.put("time", formatTime);
            jsonObject.put("command", "find_user");
            jsonObject.put("account_type", accountType == null ? userInfo.getAccountType() : accountType);
            jsonObject.put("account_id", accountId == null ? userInfo.getAccountId() : accountId);
            jsonObject.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("发送json", jsonObject.optString("command"));
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());

        // The identifier from Uuid.getUUid is passed to findUserId along with the body.
        NetWork.getInstance().getCloudApi(false).findUserId(Uuid.getUUid(context), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FindUserBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(FindUserBean findUserBean) {
                        LogUtil.e("findUser", findUserBean.toString());
                        // Stored before the callback, so the user_key that GetDevices and
                        // GetUserInfo read from BaseApplication is available once onSuccess runs.
                        BaseApplication.getInstance().setFindUserBean(findUserBean);
                        if (dataCallBack != null)
                            dataCallBack.onSuccess(findUserBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error text is the throwable's getMessage(), which can be null.
                        if (dataCallBack != null)
                            dataCallBack.onError(e.getMessage());
                        LogUtil.e("findUser", "onError");
                        e.printStackTrace();
                        if (disposable != null) {
                            disposable.isDisposed();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (disposable != null) {
                            disposable.isDisposed();
                            disposable = null;
                        }
                    }
                });
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Signs, in this order, the time, the session key bean's key, the service code, "find_user",
     * the account type and the account id, using HMAC-MD5 keyed with the service code's secret.
     * Example: time T, key K, code C, type "phone" and id "123" give the message
     * "TKCfind_userphone123".
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        StringBuilder stringBuilder = new StringBuilder();
        // Assigning formatTime inside the append makes the sent time the same string as the signed
        // one; a second TimeUtils.formatTime() call could return a different time.
        stringBuilder.append(formatTime = TimeUtils.formatTime())
                .append(sessionKeyBean.getKey())
                .append(serviceCodeBean.getService_code())
                .append("find_user")
                .append(accountType == null? userInfo.getAccountType():accountType)
                .append(accountId == null? userInfo.getAccountId():accountId);
        String auth = AuthUtils.HMAC_MD5(stringBuilder.toString(), serviceCodeBean.getSecret());
        return auth;
    }
}
