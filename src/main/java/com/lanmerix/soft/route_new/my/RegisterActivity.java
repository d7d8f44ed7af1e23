/*
 * Registers a new account by phone number. Tapping the code button validates phone and password,
 * makes sure an anonymous session exists, then looks the number up with FindUserInfo. A found
 * account only shows a toast, while an error is taken to mean the number is free and triggers
 * sendCode. Tapping the round button validates again, requires a verification code and calls
 * submitCode with the country id and phone stored by receiveMsg. The submitRegister override
 * repeats the session check, and register then requires both check boxes before RegisterPhone
 * sends the request.
 */
package com.lanmerix.soft.route_new.my;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.SMSSDK;

import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.PreLoginNoUser;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.FindUserInfo;
import com.lanmerix.soft.route_new.my.register.RegisterPhone;

public class RegisterActivity extends MsgActivity {


    @BindView(R.id.county_tv)
    TextView countyTv;
    @BindView(R.id.more_iv)
    ImageView moreIv;
    @BindView(R.id.code_tv)
    TextView codeTv;
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.identify_code_et)
    EditText identifyCodeEt;
    @BindView(R.id.pwd_et)
    EditText pwdEt;
    @BindView(R.id.reader_protocal_cb)
    CheckBox readerProtocalCb;
    @BindView(R.id.receive_notify_cb)
    CheckBox receiveNotifyCb;
    @BindView(R.id.round_text)
    RoundTextView roundText;

    /**
     * Refreshed by checkUserpwd on each click. receiveMsg may later overwrite mPhone with the
     * phone it is given.
     */
    private String mPhone;
    private String mPwd;
    /**
     * Only receiveMsg sets this, so submitCode receives null if receiveMsg has not run yet.
     */
    private String mCountryId;

    @Override
    public int initLayout() {
        return R.layout.activity_register;
    }

    @Override
    public void initData() {

    }


    @Override
    public void initView() {
        ButterKnife.bind(this);
        setTitle("用户注册");

    }

    @OnClick({R.id.round_text, R.id.code_tv})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.code_tv: {
                // The code is requested only after phone and password are both non-empty, so an
                // empty form never triggers a lookup.
                if (!checkUserpwd()){
                    return;
                }
                String phone = phoneEt.getText().toString();
                preFindUserInfo(phone, "mobile");
            }
            break;
            case R.id.round_text: {
                if (!checkUserpwd()){
                    return;
                }
                String code = identifyCodeEt.getText().toString();
                // An empty code stops here with a toast, before any submission.
                if (code == null || code.length() == 0) {
                    ToastUtil.showShort(this, R.string.input_code);
                    return;
                }
                submitCode(mCountryId, mPhone, code);
            }
            break;
            default:
                break;
        }

    }

    private void preFindUserInfo(final String accountId, final String accountType){

        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // A missing service code or session key means there is no anonymous session yet.
        // PreLoginNoUser logs in first, and the lookup runs only if that login succeeds; a failed
        // login shows login_lose followed by the message.
        if (serviceCodeBean == null || sessionKeyBean == null){
            new PreLoginNoUser(this).login(new Login.LoginState() {
                @Override
                public void loginSuccess(long loginAccountId) {
                    findUserInfo(accountId,accountType);
                }

                @Override
                public void loginFail(String msg) {
                    ToastUtil.showShort(RegisterActivity.this,getString(R.string.login_lose)+msg);
                }
            });
        }else{
            findUserInfo(accountId,accountType);
        }
    }

    private void findUserInfo(final String accountId, final String accountType){
        new FindUserInfo(this, new DataCallBack<FindUserBean>() {
            @Override
            public void onSuccess(FindUserBean obj) {
                ToastUtil.showShort(RegisterActivity.this,R.string.account_exist);
            }

            @Override
            public void onError(String errMsg) {
                // account not found, so it can be registered
                sendCode(accountId,codeTv);
            }
        },accountId,accountType).check();
    }

    /**
     * Copies the current field text into mPhone and mPwd as a side effect, so register later sends
     * the values from the last click. An empty phone is reported before an empty password.
     */
    private boolean checkUserpwd(){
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

    @Override
    public void submitRegister() {

        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Same session check as preFindUserInfo, here leading to register instead of the lookup.
        if (serviceCodeBean == null || sessionKeyBean == null){
            new PreLoginNoUser(this).login(new Login.LoginState() {
                @Override
                public void loginSuccess(long loginAccountId) {
                    register();
                }

                @Override
                public void loginFail(String msg) {
                    ToastUtil.showShort(RegisterActivity.this,getString(R.string.login_lose)+msg);
                }
            });
        }else{
            register();
        }

    }

    private void register(){
        // The protocol and notification boxes must both be checked. Otherwise the agree toast is
        // shown and no request is sent.
        if (!(readerProtocalCb.isChecked() && receiveNotifyCb.isChecked())) {
            ToastUtil.showShort(this, R.string.agree);
            return;
        }
        new RegisterPhone(this, mPhone, mPwd).regist(null);
    }


    @Override
    public void receiveMsg(String countryId, String phone) {
        this.mCountryId = countryId;
        this.mPhone = phone;
    }

    @Override
    protected void onDestroy() {
        // Removes the SMSSDK event handlers before the activity is destroyed, so SMS events are no
        // longer delivered to it.
        SMSSDK.unregisterAllEventHandler();
        super.onDestroy();
    }
}
