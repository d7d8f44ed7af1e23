/*
 * Checks whether the saved login token is still valid for an account by sending a signed
 * check_login request. check() takes the service code, session key and user beans that earlier
 * steps stored in BaseApplication, calls getAuth to build the HMAC-MD5 signature, and posts the
 * JSON body along with the value from Uuid.getUUid. The signature and the body share formatTime,
 * so getAuth must run before the body is built. The reply is stored in BaseApplication and then
 * handed to the DataCallBack on the main thread.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.LoginTokenBean;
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

public class LoginToken implements CheckData {
    private Context context;
    private DataCallBack dataCallBack;
    private Disposable disposable;
    /**
     * Created from the constructor's context; supplies the stored login token for the request
     * body.
     */
    UserInfo userInfo;
    private String accountId;
    private String accountType;
    public LoginToken(Context context, DataCallBack dataCallBack,String accountId,String accountType){
        this.context=context;
        this.dataCallBack=dataCallBack;
        this.accountId=accountId;
        this.accountType=accountType;
         userInfo=new UserInfo(context);
    }

    @Override
    public void check() {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Without both beans the request cannot be signed, so the caller gets the code "401" and
        // no request is sent; this path does not check dataCallBack for null, unlike the observer
        // below.
        if (serviceCodeBean==null||sessionKeyBean==null){
            dataCallBack.onError("401");
            return;
        }
        // Read without a null check, so a user bean must already be stored in BaseApplication
        // before check() is called.
        FindUserBean findUserBean = BaseApplication.getInstance().getFindUserBean();
        // Must come before the "time" entry: getAuth sets formatTime as a side effect, and
        // JSONObject.put with a null value removes the key, so reordering would drop "time" from
        // the body.
        String auth = getAuth(serviceCodeBean, sessionKeyBean);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_code", serviceCodeBean.getService_code());
            jsonObject.put("api_key", sessionKeyBean.getKey());
            jsonObject.put("time", formatTime);
            jsonObject.put("command", "check_login");
            jsonObject.put("account_type", accountType);
            jsonObject.put("account_id", accountId);
            jsonObject.put("user_key", findUserBean.getUser_key());
            jsonObject.put("random_key", findUserBean.getRandom_key());
            // A missing token is sent as an empty string rather than leaving the key out.
            jsonObject.put("login_token", userInfo.getLoginToken()==null?"":userInfo.getLoginToken());
            jsonObject.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());
        NetWork.getInstance().getCloudApi(false).checkLoginToken(Uuid.getUUid(context),requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginTokenBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable=d;
                    }

                    @Override
                    public void onNext(LoginTokenBean loginTokenBean) {
                        LogUtil.e("loginToken",loginTokenBean.toString());
                        // Stored globally before the callback so code reacting to onSuccess can
                        // already read it from BaseApplication.
                        BaseApplication.getInstance().setLoginTokenBean(loginTokenBean);
                        if (dataCallBack!=null){
                            dataCallBack.onSuccess(loginTokenBean);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (dataCallBack != null) {
                            dataCallBack.onError(e.getMessage());
                        }
                        if (disposable != null) {
                            disposable.dispose();
                        }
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
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatTime = TimeUtils.formatTime())
                .append(sessionKeyBean.getKey())
                .append(serviceCodeBean.getService_code())
                .append("check_login")
                .append(accountType)
                .append(accountId);
        return AuthUtils.HMAC_MD5(sb.toString(), serviceCodeBean.getSecret());
    }
}
