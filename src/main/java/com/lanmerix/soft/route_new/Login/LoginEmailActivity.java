/*
 * Reads the address and password from the fields and rejects empty input with a toast. It then
 * saves the account type as email and hands both values to LoginByEmail, with a callback that
 * either opens the main screen or shows a failure toast. The loading indicator is shown before the
 * request and dismissed on both outcomes. initView relies on initData having run first, because it
 * reads mPhone and userInfo, which initData sets.
 */
package com.lanmerix.soft.route_new.Login;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.MainActivity;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.my.ForgetPwdActivity;
import com.lanmerix.soft.route_new.my.RegisterEmailActivity;
import com.lanmerix.soft.route_new.utils.UserInfo;

/**
 * Email and password login to the cloud account, the email twin of LoginActivity on the same
 * layout (fragment_login, whose phone_et takes the email here). The email comes from the "phone"
 * extra (at start or through onNewIntent), from registration, or else from the saved account.
 * On success MainActivity opens and this screen finishes.
 */
public class LoginEmailActivity extends BaseActivity {
    @BindView(R.id.county_tv)
    TextView countyTv;
    @BindView(R.id.more_iv)
    ImageView moreIv;
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.pwd_et)
    EditText pwdEt;
    @BindView(R.id.forget_tv)
    TextView forgetTv;
    @BindView(R.id.user_regist_tv)
    TextView userRegistTv;
    @BindView(R.id.disPwd_iv)
    ImageView disPwd_iv;
    @BindView(R.id.round_text)
    RoundTextView roundText;
    JumpUtils jumpUtils;
    String mPhone;
    /**
     * Identifies the registration result in onActivityResult; other request codes go straight to
     * the superclass.
     */
    public final static int REQUEST_CODE = 10000;
    String mPwd;
    /**
     * Sent with the login as the account type; set to "email" again and saved on each tap of the
     * login button.
     */
    String accountType = "email";
    /**
     * Copied from the trimmed email field in checkNamePwd, so it holds the current address only
     * after a login tap.
     */
    String accountId = "";
    UserInfo userInfo;
    boolean isHide = true;

    @Override
    public int initLayout() {
        return R.layout.fragment_login;
    }

    @Override
    public void initData() {
        jumpUtils = new JumpUtils(this);
        userInfo = new UserInfo(this);
        mPhone = getIntent().getStringExtra("phone");
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        // An email has no dial code.
        countyTv.setVisibility(View.GONE);
        moreIv.setVisibility(View.GONE);
        phoneEt.setHint(R.string.input_email_number);
        phoneEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // A non-empty extra wins over the saved account; a missing or empty extra falls back to
        // userInfo.getPhone().
        if (mPhone == null || mPhone.length() == 0) {
            mPhone = userInfo.getPhone();
        }
        phoneEt.setText(mPhone);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;
        String phone = intent.getStringExtra("phone");
        // An intent with no "phone" extra, or an empty one, leaves whatever the user has typed.
        if (phone == null || phone.length() == 0) {
            return;
        }
        mPhone = phone;
        phoneEt.setText(mPhone);
    }

    @OnClick({R.id.disPwd_iv, R.id.forget_tv, R.id.round_text, R.id.user_regist_tv})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.disPwd_iv:
                // isHide starts true, so the first tap shows the password.
                isHide = !isHide;
                if (isHide) {
                    disPwd_iv.setImageResource(R.mipmap.unselecty);
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    disPwd_iv.setImageResource(R.mipmap.selecty);
                    pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.forget_tv:
                jumpUtils.startActivity(ForgetPwdActivity.class);
                break;
            case R.id.round_text:
                accountType = "email";
                userInfo.saveAccountType(accountType);
                submitLogin();
                break;
            case R.id.user_regist_tv:
                jumpUtils.startActivityForResult(this, RegisterEmailActivity.class, REQUEST_CODE);
                break;
        }
    }

    private void submitLogin() {
        // checkNamePwd returns true when input is missing, meaning stop here.
        if (checkNamePwd()) return;
        login();
    }

    private boolean checkNamePwd() {
        // The email is trimmed but the password is not, so spaces count in a password. accountId
        // gets the address even when the checks below then fail.
        mPhone = phoneEt.getText().toString().trim();
        accountId = mPhone;
        if (mPhone.length() == 0) {
            ToastUtil.showShort(this, R.string.input_email_number);
            return true;
        }
        // The password is read only once the email is non-empty, so with both fields empty only
        // the email toast shows.
        mPwd = pwdEt.getText().toString();
        if (mPwd.length() == 0) {
            ToastUtil.showShort(this, R.string.input_pwd);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registration returns the new account's email under "phone".
        if (requestCode == REQUEST_CODE) {
            // Only the request code is checked, not resultCode, so any returned data with a
            // non-empty "phone" fills the field.
            if (data == null) return;
            String phone = data.getStringExtra("phone");
            if (phone == null || phone.length() == 0) return;
            mPhone = phone;
            phoneEt.setText(phone);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void login() {
        showLoading();
        new LoginByEmail(this, accountType, accountId, mPwd).login(new Login.LoginState() {
            @Override
            public void loginSuccess(long userId) {
                dismissLoading();
                // The main screen opens first, and then finish closes this one, so Back does not
                // return to the login.
                new JumpUtils(LoginEmailActivity.this).startActivity(MainActivity.class);
                finish();
            }

            @Override
            public void loginFail(String error) {
                dismissLoading();
                // The error text from LoginByEmail is not shown; the user always sees the generic
                // login_fail message.
                ToastUtil.showLong(LoginEmailActivity.this, getResources().getString(R.string.login_fail));
            }
        });
    }
}
