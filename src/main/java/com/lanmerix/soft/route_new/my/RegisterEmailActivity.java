/*
 * Runs the email sign-up screen. It validates the email and password, checks whether the email is
 * already an account before requesting a verification code, submits the entered code, and
 * registers once both agreement boxes are ticked. Steps that talk to the server first confirm that
 * BaseApplication holds a service code and a session key. If either is missing, an anonymous
 * pre-login runs and the step continues in its success callback. mCountryId, mEmail and mPwd carry
 * values between steps: checkUserpwd and receiveMsg fill them, and submitCode and register read
 * them.
 */
package com.lanmerix.soft.route_new.my;

import android.content.Context;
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
import com.lanmerix.soft.route_new.my.register.RegisterEmail;
import com.lanmerix.soft.route_new.utils.FieldCheckUtils;

public class RegisterEmailActivity extends MsgEmailActivity {

    /**
     * Already holds this activity before initData assigns it again. It is used for toasts and for
     * the server helpers.
     */
    Context activity = this;
    @BindView(R.id.reader_protocal_cb)
    CheckBox readerProtocalCb;
    @BindView(R.id.receive_notify_cb)
    CheckBox receiveNotifyCb;
    @BindView(R.id.county_tv)
    TextView countyTv;
    @BindView(R.id.more_iv)
    ImageView moreIv;
    @BindView(R.id.email_et)
    EditText emailEt;
    @BindView(R.id.identify_code_et)
    EditText identifyCodeEt;
    @BindView(R.id.code_tv)
    TextView codeTv;
    @BindView(R.id.pwd_et)
    EditText pwdEt;
    @BindView(R.id.round_text)
    RoundTextView roundText;

    /**
     * Stays null until receiveMsg runs, so a code submitted before then passes a null country id.
     */
    private String mCountryId;
    private String mEmail;
    private String mPwd;

    @Override
    public int initLayout() {
        return R.layout.activity_register_email;
    }

    @Override
    public void initView() {
        // Binding must come before any view field is used, or the fields are still null.
        ButterKnife.bind(this);
        setTitle("用户注册");
    }

    @Override
    public void initData() {
        activity = this;
    }

    @Override
    public void submitRegister() {
        final ServiceCodeBean serviceCodeBean = BaseApplication.getInstance()
                .getServiceCodeBean();
        final SessionKeyBean sessionKeyBean = BaseApplication.getInstance()
                .getSessionKeyBean();
        // Both beans are required. If either is missing, register runs only from the pre-login
        // success callback. A failed pre-login shows the login_lose text followed by the message
        // and registers nothing.
        if (serviceCodeBean == null || sessionKeyBean == null) {
            new PreLoginNoUser(activity).login(new Login.LoginState() {
                @Override
                public void loginSuccess(long token) {
                    register();
                }

                @Override
                public void loginFail(String msg) {
                    ToastUtil.showShort(activity, activity.getString(R.string.login_lose) + msg);
                }
            });
        } else {
            register();
        }
    }

    @Override
    public void receiveMsg(String countryId, String email) {

        mCountryId = countryId;
        mEmail = email;
    }

    /**
     * Makes the same session check as submitRegister, but then continues with the account lookup
     * instead of registering.
     */
    private void preFindUserInfo(final String accountId, final String accountType) {
        final ServiceCodeBean serviceCodeBean = BaseApplication.getInstance()
                .getServiceCodeBean();
        final SessionKeyBean sessionKeyBean = BaseApplication.getInstance()
                .getSessionKeyBean();
        if (serviceCodeBean == null || sessionKeyBean == null) {
            new PreLoginNoUser(activity).login(new Login.LoginState() {
                @Override
                public void loginSuccess(long token) {
                    findUserInfo(accountId, accountType);
                }

                @Override
                public void loginFail(String msg) {
                    ToastUtil.showShort(activity, activity.getString(R.string.login_lose) + msg);
                }
            });
        } else {
            findUserInfo(accountId,accountType);
        }

    }

    private void findUserInfo(final String accountId,final String accountType){
        // The outcome is inverted. A successful lookup means the email is taken, so only a toast
        // is shown. Any error, not just a missing account, sends the code for accountId.
        FindUserInfo findUserInfo = new FindUserInfo(RegisterEmailActivity.this.activity, new DataCallBack<FindUserBean>() {
            @Override
            public void onError(String s) {
                sendCode(accountId,codeTv, identifyCodeEt);
            }

            @Override
            public void onSuccess(FindUserBean o) {
                ToastUtil.showShort(activity, R.string.account_exist);
            }
        }, accountId, accountType);
        findUserInfo.check();
    }

    /**
     * Stops at the first failed check, so with a bad email the password field is not read. On
     * success, mEmail and mPwd hold the current field text.
     */
    private boolean checkUserpwd() {
        mEmail = emailEt.getText().toString();
        if (!FieldCheckUtils.getInstance().checkEmail(mEmail)) {
            ToastUtil.showShort(activity, R.string.input_email_number);
            return false;
        }

        mPwd = pwdEt.getText().toString();
        if (mPwd == null || mPwd.length() == 0) {
            ToastUtil.showShort(activity, R.string.input_pwd);
            return false;
        }
        return true;
    }

    @OnClick({R.id.code_tv, R.id.round_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.round_text:  //验证码 验证
                // Validation also refreshes mEmail from the field, and that value is what
                // submitCode receives.
                if (!checkUserpwd()) return;
                String code = identifyCodeEt.getText().toString();
                if (code == null || code.length() == 0) {
                    ToastUtil.showShort(activity, R.string.input_code);
                    return;
                }
                submitCode(mCountryId, mEmail, code);
                break;
            case R.id.code_tv:     //发送验证码  发送
                //检查邮箱是否已注册

                if (!checkUserpwd()) return;
                // checkUserpwd requires a password too, so one must be entered before a code can
                // be requested. The lookup uses the field text read again here.
                String email = emailEt.getText().toString();
                preFindUserInfo(email, "email");
                break;
        }
    }


    private void register() {
        // Both boxes must be ticked. With either one unticked, only the agree toast is shown.
        if (readerProtocalCb.isChecked() && receiveNotifyCb.isChecked()) {
            // Uses mEmail and mPwd as left by the last checkUserpwd or receiveMsg. mPwd is set
            // only by checkUserpwd.
            RegisterEmail registerEmail = new RegisterEmail(this, mEmail, mPwd);
            registerEmail.regist(null);

        } else {
            ToastUtil.showShort(activity, R.string.agree);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the SMSSDK event handlers before the base class tears the activity down.
        SMSSDK.unregisterAllEventHandler();
        super.onDestroy();

    }
}
