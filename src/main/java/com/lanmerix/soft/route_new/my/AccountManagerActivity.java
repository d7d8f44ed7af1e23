/*
 * Account management screen that shows the current account id and routes taps to the password
 * change, email binding and password recovery screens. It can also unregister the account, but
 * only after the user confirms. unregister sends a signed unreg_user command through the cloud
 * API, and getAuth must run first because it sets formatTime, which the body sends as time. On
 * success the ActivityManager stack is popped and the email login screen is started with
 * startActivityClear.
 */
package com.lanmerix.soft.route_new.my;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.ActivityManager;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.common.utils.loadingDialog.AlertDialog;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
import com.lanmerix.soft.route_new.Login.LoginerAuto;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.UserInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagerActivity extends BaseActivity {

    @BindView(R.id.cur_id_tv)
    TextView curIdTv;

    @BindView(R.id.modify_pwd_tv)
    TextView modifyPwdTv;
    @BindView(R.id.bind_phone_tv)
    TextView bindPhoneTv;
    @BindView(R.id.find_back_tv)
    TextView findBackTv;
    @BindView(R.id.unregist_tv)
    TextView unregistTv;


    UserInfo userInfo;
    JumpUtils jumpUtils;
    /**
     * Sent in the body and concatenated into the signature; initData assigns "email" last, so that
     * is the value both use.
     */
    String account_type="";
    @Override
    public int initLayout() {
        return R.layout.activity_account_manager;
    }

    @Override
    public void initView() {
        setTitle(R.string.account_manager);
        ButterKnife.bind(this);
        // Reads userInfo, so initData must already have created it.
        curIdTv.setText(getResources().getString(R.string.cur_id) + userInfo.getAccountId());
    }

    @Override
    public void initData() {
        userInfo = new UserInfo(AccountManagerActivity.this);
        jumpUtils = new JumpUtils(AccountManagerActivity.this);
        account_type = userInfo.getAccountType();
        // Runs after the UserInfo lookup, so account_type is "email" whatever UserInfo returns.
        account_type = "email";
    }

    /**
     * One handler for four views. Only unregister asks for confirmation; the other three open a
     * screen directly.
     */
    @OnClick({R.id.unregist_tv, R.id.modify_pwd_tv, R.id.bind_phone_tv, R.id.find_back_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.unregist_tv:
                // unregister runs only from the positive button; the negative button just closes
                // the dialog.
                new AlertDialog(AccountManagerActivity.this).builder().setTitle(getResources().getString(R.string.unregister))
                        .setMsg(getResources().getString(R.string.unregister_msg))
                        .setPositiveButton(getResources().getString(R.string.yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unregister();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
            case R.id.modify_pwd_tv:
                jumpUtils.startActivity(ModityPwdLoginActivity.class);
                break;
            case R.id.bind_phone_tv:
                jumpUtils.startActivity(BindEmailActivity.class);
                break;
            case R.id.find_back_tv:
                jumpUtils.startActivity(ForgetPwdActivity.class);
                break;
        }
    }

    /**
     * Unregisters the account. The account id sent here is the same getAccountId value that
     * getAuth signs, so body and signature agree.
     */
    private void unregister() {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Must come before "time" is put, because getAuth assigns formatTime.
        String auth = getAuth(serviceCodeBean, sessionKeyBean);
        JSONObject json = new JSONObject();
        try {
            json.put("service_code", serviceCodeBean.getService_code());
            json.put("api_key", sessionKeyBean.getKey());
            json.put("time", formatTime);
            json.put("command", "unreg_user");
            json.put("account_type", account_type);
            json.put("account_id", userInfo.getAccountId());
            json.put("user_key", userInfo.getUserKey());
            json.put("login_token", userInfo.getLoginToken());
            json.put("auth", auth);
            LogUtil.e("unregister", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Hidden again in onNext, onError and onComplete.
        showLoading();
        RequestBody body = RequestBody.create(MediaType.
                parse("Content-Type, application/json"), json.toString());
        Observable<ResponseBody> unregisterRequest = NetWork.getInstance().
                getCloudApi(false).unregister(serviceCodeBean.getUuid(), body);
        unregisterRequest.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                dismissLoading();
                LogUtil.e("unRegister", body.toString());
                ToastUtil.showShort(AccountManagerActivity.this, R.string.modify_success_password);
                // After a successful unregister, tracked activities are popped before the email
                // login screen is started.
                ActivityManager.getActivityManager().popAllActivity();
                LoginerAuto autoLogin = new LoginerAuto(AccountManagerActivity.this);
                jumpUtils.startActivityClear(LoginEmailActivity.class);
            }

            @Override
            public void onError(Throwable e) {
                // Matched as substrings in the order 400, 401, 500. Any other message, including
                // one with 402, shows no toast; the loading indicator is still dismissed.
                String errorMsg = String.valueOf(e.getMessage());
                if (errorMsg.contains("400")) {
                    ToastUtil.showShort(AccountManagerActivity.this, "Invalid Message Format or Service Code");
                } else if (errorMsg.contains("401")) {
                    ToastUtil.showShort(AccountManagerActivity.this, "Unauthorization. need to login again");
                } else if (errorMsg.contains("500")) {
                    ToastUtil.showShort(AccountManagerActivity.this, "Internal System error");
                }
                e.printStackTrace();
                dismissLoading();
            }

            @Override
            public void onComplete() {
                dismissLoading();
            }
        });
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Concatenates, with no separators, the current time, the api key, the service code, the
     * literal "unreg_user", account_type and the account id, then signs the result with the
     * service secret. These match the body's time, api_key, service_code, command, account_type
     * and account_id fields.
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
        String toEncrypt = (formatTime = TimeUtils.formatTime()) + sessionKeyBean.getKey()
                + serviceCodeBean.getService_code() + "unreg_user" +
                account_type + userInfo.getAccountId();
        return AuthUtils.HMAC_MD5(toEncrypt, serviceCodeBean.getSecret());
    }
}
