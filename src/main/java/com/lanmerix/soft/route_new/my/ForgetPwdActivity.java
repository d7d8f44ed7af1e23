/*
 * Password reset screen for the account typed into phoneEt, using the email account type. The code
 * button checks that field and, if no service code or session key is held yet, runs PreLoginNoUser
 * first. FindUserInfo then looks the account up, and its success sends the code. The confirm
 * button checks account, password and code and hands the code to submitCode. submitRegister, when
 * invoked, runs a PreLogin and then forgetPwd, which signs and posts update_password2 with mPhone
 * and mPwd.
 */
package com.lanmerix.soft.route_new.my;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmerix.soft.common.utils.ActivityManager;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
import com.lanmerix.soft.route_new.Login.PreLogin;
import com.lanmerix.soft.route_new.Login.PreLoginNoUser;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.RegisterBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.FindUserInfo;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.UserInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends MsgEmailActivity {



    @BindView(R.id.county_tv)
    TextView countyTv;
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.identify_code_et)
    EditText identifyCodeEt;
    @BindView(R.id.code_tv)
    TextView codeTv;
    @BindView(R.id.pwd_et)
    EditText pwdEt;
    @BindView(R.id.round_text)
    RoundTextView roundText;


    /**
     * checkUser and checkUserpwd fill mPhone and mPwd, and receiveMsg can overwrite mPhone.
     * submitRegister and forgetPwd read both, so a check must have run before submitRegister.
     */
    private String mCountryId;
    private String mPhone;
    private String mPwd;
    /**
     * Set in onSubscribe of the update request and cleared again in onComplete.
     */
    private Disposable disposable;
    UserInfo userInfo;
    /**
     * Used both in the request body and in the string getAuth signs, so the two carry the same
     * type.
     */
    String account_type = "";//账号类型
    @Override
    public void initView() {
        // Binds the views, then fills phoneEt from userInfo, which initData must already have
        // created.
        ButterKnife.bind(this);
        setTitle(R.string.forget_pwd);
        phoneEt.setText(userInfo.getAccountId());
    }

    @Override
    public void initData() {
        userInfo = new UserInfo(this);
        account_type= userInfo.getAccountType();
        account_type="email";

    }

    private boolean checkUserpwd() {
        // The field value is kept in mPhone for the later signing and request, not only checked.
        mPhone = phoneEt.getText().toString();
        if (mPhone == null || mPhone.length() == 0) {
            ToastUtil.showShort(this, R.string.input_phone_number);
            return false;
        }
        mPwd = pwdEt.getText().toString();
        if (mPwd == null || mPwd.length() == 0) {
            ToastUtil.showShort(this, R.string.input_pwd);
            return false;
        }
        return true;
    }

    private boolean checkUser() {
        mPhone = phoneEt.getText().toString();
        if (mPhone == null || mPhone.length() == 0) {
            ToastUtil.showShort(this, R.string.input_phone_number);
            return false;
        }
        return true;
    }



    @Override
    public int initLayout() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    public void submitRegister() {
        // mPhone here is whatever the last check or receiveMsg stored.
        new PreLogin(this, mPhone, "email").login(new Login.LoginState() {
            @Override
            public void loginSuccess(long time) {
                //这里是预登录成功的回调,开始进行下一步
                forgetPwd();
            }

            @Override
            public void loginFail(String msg) {

            }
        });
    }


    private void forgetPwd() {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        FindUserBean findUserBean = BaseApplication.getInstance().getFindUserBean();
        // getAuth runs before the body is built, so formatTime holds the signed time that the
        // "time" field sends.
        String auth = getAuth(serviceCodeBean, sessionKeyBean, mPhone);
        JSONObject json = new JSONObject();
        try {
            json.put("service_code", serviceCodeBean.getService_code());
            json.put("api_key", sessionKeyBean.getKey());
            json.put("time", formatTime);
            json.put("command", "update_password2");
            json.put("account_type", account_type);
            json.put("account_id", mPhone);
            // When findUserBean is null, or its user_key is null or empty, the user key saved in
            // userInfo is sent instead.
            String user_key = findUserBean != null ? findUserBean.getUser_key() : null;
            json.put("user_key", user_key==null||user_key.length()==0?userInfo.getUserKey():user_key);
            json.put("random_key", findUserBean != null && findUserBean.getRandom_key() != null ? findUserBean.getRandom_key() : "");//没有user就为空吧
            json.put("password", mPwd);
            json.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading indicator shown here is dismissed in onNext, onError and onComplete.
        showLoading();
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), json.toString());
        NetWork.getInstance()
                .getCloudApi(false)
                .updatePwdNoLogin(serviceCodeBean.getUuid(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(RegisterBean value) {
                        dismissLoading();
                        LogUtil.e("ForgetPwd", value.toString());
                        ToastUtil.showShort(ForgetPwdActivity.this, R.string.modify_success_password);
                        // Every activity tracked by ActivityManager is popped before
                        // LoginEmailActivity opens, and the saved password is then set to an empty
                        // string.
                        ActivityManager.getActivityManager().popAllActivity();
                        new JumpUtils(ForgetPwdActivity.this).startActivityClear(LoginEmailActivity.class);
                        userInfo.savePwd("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        String res = String.valueOf(e.getMessage());
                        // The status is found by substring in the exception message. A message
                        // containing none of 401, 400 or 500 shows no toast, but loading is still
                        // dismissed.
                        if (res.contains("401")) {
                            ToastUtil.showShort(ForgetPwdActivity.this, " unauthorization. need to call find_user");
                        } else if (res.contains("400")) {
                            ToastUtil.showShort(ForgetPwdActivity.this, "Invalid Message Format or Service Code");
                        } else if (res.contains("500")) {
                            ToastUtil.showShort(ForgetPwdActivity.this, "Internal System error");
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();
                        if (disposable != null) {
                            disposable.isDisposed();
                            // The stored Disposable is dropped once the stream completes.
                            disposable = null;
                        }
                    }
                });

    }


    @Override
    public void receiveMsg(String id, String phone) {
        mCountryId = id;
        mPhone = phone;
    }

    @OnClick({R.id.code_tv, R.id.round_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code_tv:
                if (!checkUser()) {
                    return;
                }
                // The type is set to email again before the lookup, and the account is the mPhone
                // that checkUser just stored.
                account_type="email";
                preFindUserInfo(mPhone, account_type);
                break;
            case R.id.round_text:
                if (!checkUserpwd()) {
                    return;
                }
                String code = identifyCodeEt.getText().toString();
                if (code == null || code.length() == 0) {
                    ToastUtil.showShort(this, R.string.input_code);
                    return;
                }
                // Unlike the code button, this passes the code to submitCode with mCountryId and
                // mPhone; mPhone is the field value checkUserpwd just read.
                submitCode(mCountryId, mPhone, code);
                break;
            default:
                break;
        }
    }

    private void preFindUserInfo(String accountId, String accountType) {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Device activation through PreLoginNoUser runs only when the service code or the session
        // key is missing; otherwise the lookup starts at once.
        if (serviceCodeBean==null||sessionKeyBean==null){
            //激活设备
            new PreLoginNoUser(this).login(new Login.LoginState() {
                @Override
                public void loginSuccess(long time) {
                    //这里是预登录成功的回调,开始进行下一步
                    findUserInfo(accountId, accountType);
                }

                @Override
                public void loginFail(String msg) {
                    // Shows the login_lose string followed by the failure message; the lookup is
                    // not run.
                    ToastUtil.showShort(ForgetPwdActivity.this,getString(R.string.login_lose)+msg);
                }
            });

        }else {
            findUserInfo(accountId, accountType);
        }
    }

    private void findUserInfo(String accountId, String accountType) {
        // FindUserInfo checks the account and its type; only on success is the code sent to that
        // account, with codeTv and pwdEt passed to sendCode.
        new FindUserInfo(this, new DataCallBack<FindUserBean>() {
            @Override
            public void onError(String msg) {
                ToastUtil.showShort(ForgetPwdActivity.this, "2131689534" + msg);
            }

            @Override
            public void onSuccess(FindUserBean findUserBean) {
                sendCode(accountId, codeTv, pwdEt);//发送验证码
            }

        }, accountId, accountType).check();
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * HMAC-MD5 over time, api key, service code, command, account type and account id.
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean, String account_id) {
        String auth;
        // Unlike the mobile screen, the type in the signed string comes from the account_type
        // field, the same value the body carries.
        auth = AuthUtils.HMAC_MD5(
                (formatTime = TimeUtils.formatTime()) +
                        sessionKeyBean.getKey() +
                        serviceCodeBean.getService_code() +
                        "update_password2" +
                        account_type +
                        account_id,
                serviceCodeBean.getSecret());
        return auth;
    }
}
