/*
 * Password reset screen for a mobile account. The code button checks the phone field and hands it
 * to the inherited sendCode. The confirm button checks phone, password and code, then passes the
 * code to submitCode. When submitRegister is invoked, a PreLogin for the phone runs first, and its
 * success leads to findBack. findBack reads the service code, session key and find-user result
 * held by BaseApplication, signs an update_password2 request with getAuth and posts it. On success
 * the user is sent to LoginActivity and this screen finishes.
 */
package com.lanmerix.soft.route_new.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.LoginActivity;
import com.lanmerix.soft.route_new.Login.PreLogin;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.FindUserBean;
import com.lanmerix.soft.route_new.bean.RegisterBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FindBackLoginActivity extends MsgActivity {

    /**
     * Country id and phone delivered by receiveMsg. Only the round_text branch of onClick reads
     * them, passing them as-is to submitCode, and they stay null until receiveMsg has run.
     */
    private String mCountryId;
    private String mPhone;
    @BindView(R.id.county_tv)
    TextView countyTv;
    @BindView(R.id.more_iv)
    ImageView moreIv;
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
     * Created in initData and used by onNext in findBack, so initData must have run before a reset
     * can succeed.
     */
    JumpUtils jumpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding runs after super.onCreate. Every bound id is required, so each must already be
        // in the window at this point or the lookup throws.
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();
        jumpUtils = new JumpUtils(this);
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(R.string.forget_pwd);
    }

    /**
     * Checks the phone first, then the password, and shows a prompt for the first empty one. It
     * returns false at the first empty field.
     */
    private boolean checkUserpwd() {
        String phone = phoneEt.getText().toString();
        if (phone == null || phone.length() == 0) {
            ToastUtil.showShort(this, R.string.input_phone_number);
            return false;
        }
        String pwd = pwdEt.getText().toString();
        if (pwd == null || pwd.length() == 0) {
            ToastUtil.showShort(this, R.string.input_pwd);
            return false;
        }
        return true;
    }

    /**
     * Only the phone field is needed before a code is requested; an empty phone shows a prompt and
     * returns false.
     */
    private boolean checkUser() {
        String phone = phoneEt.getText().toString();
        if (phone == null || phone.length() == 0) {
            ToastUtil.showShort(this, R.string.input_phone_number);
            return false;
        }
        return true;
    }

    private void checkPwd() {
        String pwd = pwdEt.getText().toString();
        if (pwd == null || pwd.length() == 0) {
            ToastUtil.showShort(this, R.string.input_pwd);
            return;
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_find_back_login;
    }

    @Override
    public void submitRegister() {
        // Both fields are read again from the screen rather than from mPhone. An empty phone shows
        // the phone_number string here, not input_phone_number.
        final String phone = phoneEt.getText().toString();
        if (phone == null || phone.length() == 0) {
            ToastUtil.showShort(this, R.string.phone_number);
            return;
        }
        final String pwd = pwdEt.getText().toString();
        if (pwd == null || pwd.length() == 0) {
            ToastUtil.showShort(this, R.string.input_pwd);
            return;
        }
        // update_password2 carries the user and random keys of a find_user lookup of this number,
        // so the pre-login chain runs first.
        new PreLogin(this, phone, "mobile").login(new Login.LoginState() {
            @Override
            public void loginSuccess(long time) {
                findBack(phone, pwd);
            }

            @Override
            public void loginFail(String msg) {
                // The pre-login failure message is shown as given, and findBack is not reached.
                ToastUtil.showShort(FindBackLoginActivity.this, msg);
            }
        });
    }

    private void findBack(String phone, String pwd) {
        // These values are held by BaseApplication, after the pre-login chain run by
        // submitRegister; of the three, only findUserBean is treated below as possibly null.
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        FindUserBean findUserBean = BaseApplication.getInstance().getFindUserBean();
        // Must run before the JSON is built, because it stores the signed timestamp in formatTime.
        // The "time" field then reads that value, so the server gets the same time that was
        // signed.
        String auth = getAuth(serviceCodeBean, sessionKeyBean, phone);
        JSONObject json = new JSONObject();
        try {
            json.put("service_code", serviceCodeBean.getService_code());
            json.put("api_key", sessionKeyBean.getKey());
            json.put("time", formatTime);
            json.put("command", "update_password2");
            json.put("account_type", "mobile");
            json.put("account_id", phone);
            // Android's JSONObject.put removes the key when the value is null, so with no
            // find-user result user_key is left out of the body.
            json.put("user_key", findUserBean != null ? findUserBean.getUser_key() : null);
            // Unlike user_key, random_key falls back to an empty string, so it is always present.
            json.put("random_key", findUserBean != null && findUserBean.getRandom_key() != null ? findUserBean.getRandom_key() : "");//没有user就为空吧
            json.put("password", pwd);
            json.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), json.toString());
        // The service code's uuid is passed as a separate argument. The call runs on an IO thread
        // and its results arrive on the main thread, where the toasts and navigation happen.
        NetWork.getInstance().getCloudApi(false).updatePwdNoLogin(serviceCodeBean.getUuid(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RegisterBean value) {
                        ToastUtil.showShort(FindBackLoginActivity.this, R.string.modify_success_password);
                        // After LoginActivity is started, finish removes this form from the back
                        // stack.
                        jumpUtils.startActivityClear(LoginActivity.class);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable's message is shown; String.valueOf turns a null message
                        // into the text "null".
                        ToastUtil.showShort(FindBackLoginActivity.this, String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void receiveMsg(String id, String phone) {
        // Stores the id and phone delivered by the message flow, overwriting any earlier pair.
        mCountryId = id;
        mPhone = phone;
    }

    @OnClick({R.id.code_tv, R.id.round_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code_tv:
                // Code request: needs only a non-empty phone, and passes the on-screen number and
                // codeTv to sendCode.
                if (!checkUser()) return;
                sendCode(phoneEt.getText().toString(),codeTv);
                break;
            case R.id.round_text:
                // Confirm: phone, password and code must all be non-empty. The code then goes to
                // submitCode with mCountryId and mPhone from receiveMsg, not with the phone field.
                if (!checkUserpwd()) return;
                String code = identifyCodeEt.getText().toString();
                if (code == null || code.length() == 0) {
                    ToastUtil.showShort(this, R.string.input_code);
                    return;
                }
                submitCode(mCountryId, mPhone, code);
                break;
            default:
                break;
        }
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * HMAC-MD5 over time, api key, service code, command, account type and account id.
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean, String account_id) {
        String auth;
        // The parts are joined with no separator before signing with the service secret. For
        // example, time T, key K, code S and phone 5551234 give the message
        // "TKSupdate_password2mobile5551234".
        auth = AuthUtils.HMAC_MD5(
                (formatTime = TimeUtils.formatTime()) +
                        sessionKeyBean.getKey() +
                        serviceCodeBean.getService_code() +
                        "update_password2" +
                        "mobile" +
                        account_id,
                serviceCodeBean.getSecret());
        return auth;
    }
}
