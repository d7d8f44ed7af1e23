/*
 * Screen that changes the account id of a user signed in by email. It shows the current id
 * read-only, has a code sent, and after the code is submitted posts an update_account_id request.
 * The two click cases fill mEmail, mNewAccountId and mCountryId, which are shared with the
 * base-class methods sendCode and submitCode, the receiveMsg callback and the submitRegister
 * override. submitRegister signs the request with getAuth. On success it closes every activity,
 * logs out and opens the email login screen with the new id.
 */
package com.lanmerix.soft.route_new.my;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
import com.lanmerix.soft.route_new.Login.LoginerAuto;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.RegisterBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.FieldCheckUtils;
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

public class BindEmailActivity extends MsgEmailActivity {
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

    //方法传递的参数
    private String mNewAccountId;
    private String mCountryId;
    private String mEmail;
    /**
     * Both helpers are created in initData.
     */
    JumpUtils jumpUtils;
    UserInfo userInfo;
    /**
     * Sent as account_type and also part of the string that getAuth signs. initData ends by
     * setting it to "email", so that is the value both places use.
     */
    String account_type = "";

    @Override
    public int initLayout() {
        return R.layout.activity_bind_email;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(R.string.bind_email);
        ButterKnife.bind(this);
        // The current id is shown but cannot be focused or edited. The new id is typed into pwdEt,
        // which gets a plain-text input type, so the entry is not masked.
        emailEt.setText(userInfo.getAccountId());
        emailEt.setCursorVisible(false);
        emailEt.setFocusable(false);
        emailEt.setFocusableInTouchMode(false);
        pwdEt.setHint(R.string.input_new_account);
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void initData() {
        super.initData();
        jumpUtils = new JumpUtils(this);
        userInfo = new UserInfo(this);
        account_type = userInfo.getAccountType();
        account_type = "email";
    }


    /**
     * 判断用户信息正确性
     *
     * @return 输入有效返回true
     */
    private boolean checkUserpwd() {
        // Kept in fields: mEmail for submitCode and submitRegister, and mNewAccountId for the
        // bundle after success.
        mEmail = emailEt.getText().toString();
        // Only this submit path checks the email format. checkUser, which runs before a code is
        // sent, accepts any non-empty text.
        if (!FieldCheckUtils.getInstance().checkEmail(mEmail)) {
            ToastUtil.showShort(this, R.string.input_phone_number);
            return false;
        }
        mNewAccountId = pwdEt.getText().toString();
        if (mNewAccountId == null || mNewAccountId.length() == 0) {
            ToastUtil.showShort(this, R.string.input_pwd);
            return false;
        }
        return true;
    }

    /**
     * 判断用户信息正确性
     *
     * @return 输入有效返回true
     */
    private boolean checkUser() {
        mEmail = emailEt.getText().toString();
        if (mEmail == null || mEmail.length() == 0) {
            ToastUtil.showShort(this, R.string.input_phone_number);
            return false;
        }
        return true;
    }

    @Override
    public void submitRegister() {
        // getAuth is called before the JSON is built because it fills formatTime, so the "time"
        // field repeats the signed timestamp.
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        String auth = getAuth(serviceCodeBean, sessionKeyBean, mEmail);
        showLoading();
        JSONObject json = new JSONObject();
        try {
            json.put("service_code", serviceCodeBean.getService_code());
            json.put("api_key", sessionKeyBean.getKey());
            json.put("time", formatTime);
            json.put("command", "update_account_id");
            json.put("account_type", account_type);
            json.put("account_id", mEmail);
            json.put("user_key", userInfo.getUserKey());
            json.put("login_token", userInfo.getLoginToken());
            // Read from pwdEt again rather than from mNewAccountId, so the value is the field's
            // text at the moment of submission.
            json.put("new_account_id", pwdEt.getText().toString());
            json.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"),
                json.toString());
        // The request runs on an io thread and the observer is called on the main thread, so the
        // callbacks can show toasts and change views.
        NetWork.getInstance().getCloudApi(false).updateAccountId(serviceCodeBean.getUuid(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RegisterBean registerBean) {
                        dismissLoading();
                        LogUtil.e("BindPhone", registerBean.toString());
                        ToastUtil.showShort(BindEmailActivity.this, R.string.modify_success);
                        // Every tracked activity is popped and the session logged out before the
                        // login screen is started with a cleared task, so the user signs in again
                        // under the new id.
                        ActivityManager.getActivityManager().popAllActivity();
                        LoginerAuto loginerAuto = new LoginerAuto(BindEmailActivity.this);
                        loginerAuto.loginOut();
                        Bundle bundle = new Bundle();
                        // The "phone" key carries mNewAccountId, the new account id typed into
                        // pwdEt.
                        bundle.putString("phone", mNewAccountId);
                        jumpUtils.startActivityClear(LoginEmailActivity.class, bundle);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        String str = String.valueOf(e.getMessage());
                        // The status is read from the error text. A message matching 400 shows
                        // only the 400 toast, because 401 is checked only in the else branch; 500
                        // is checked separately. A message with none of these shows no toast, and
                        // a null message becomes "null", which matches nothing.
                        if (str.contains("400")) {
                            ToastUtil.showShort(BindEmailActivity.this,
                                    "  Invalid Message Format or Service Code");
                        } else if (str.contains("401")) {
                            ToastUtil.showShort(BindEmailActivity.this,
                                    "  unauthorization. need to call login");
                        }
                        if (str.contains("500")) {
                            ToastUtil.showShort(BindEmailActivity.this, "  Internal System error");
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        // Each terminal path hides the loading view; after onNext, this call hides
                        // it a second time.
                        dismissLoading();
                    }
                });
    }

    @Override
    public void receiveMsg(String countryId, String email) {
        mCountryId = countryId;
        mEmail = email;
    }

    @OnClick({R.id.code_tv, R.id.round_text})
    public void onClick(View view) {
        // code_tv needs only a non-empty email and asks the base class to send a code. round_text
        // needs a valid email, a new id and the typed code, and then passes them to submitCode.
        switch (view.getId()) {
            case R.id.code_tv:
                if (!checkUser()) {
                    return;
                }
                // Keeps the new id typed so far; checkUserpwd reads the field again on submit.
                mNewAccountId = pwdEt.getText().toString();
                sendCode(mEmail, codeTv, pwdEt);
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
                submitCode(mCountryId, mEmail, code);
                break;
        }
    }


    private String formatTime; // the time getAuth signs, sent as "time"
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean, String email) {
        String dataString = ((formatTime = TimeUtils.formatTime()) + sessionKeyBean.getKey()
                + serviceCodeBean.getService_code() + "update_account_id" + account_type + email);
        return AuthUtils.HMAC_MD5(dataString, serviceCodeBean.getSecret());
    }
}
