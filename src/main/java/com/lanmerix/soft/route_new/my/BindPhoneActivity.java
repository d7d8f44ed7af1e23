/*
 * Screen that changes the account id of a user signed in by mobile number. The current number is
 * shown read-only, a code is sent to it, and after the code is submitted an update_account_id
 * request with account type "mobile" is posted. The two click cases fill mPhone, mNewAccountId and
 * mCountryId, which are shared with the base-class methods sendCode and submitCode, the receiveMsg
 * callback and the submitRegister override. getAuth has to run before the JSON is built because it
 * sets formatTime. On success every activity closes, the session logs out and the phone login
 * screen opens with the new id.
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
import com.lanmerix.soft.route_new.Login.LoginActivity;
import com.lanmerix.soft.route_new.Login.LoginerAuto;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.RegisterBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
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

public class BindPhoneActivity extends MsgActivity {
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

    //方法传递的参数
    private String mNewAccountId;
    private String mCountryId;
    private String mPhone;
    JumpUtils jumpUtils;
    UserInfo userInfo;

    @Override
    public int initLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(R.string.bind_phone);
        ButterKnife.bind(this);
        // The number cannot be focused or edited. The new id goes into pwdEt as plain text, so the
        // entry is not masked.
        phoneEt.setText(userInfo.getAccountId());
        phoneEt.setCursorVisible(false);
        phoneEt.setFocusable(false);
        phoneEt.setFocusableInTouchMode(false);
        pwdEt.setHint(R.string.input_new_account);
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void initData() {
        super.initData();
        jumpUtils = new JumpUtils(this);
        userInfo = new UserInfo(this);
    }

    /**
     * 判断用户信息正确性
     *
     * @return 输入有效返回true
     */
    private boolean checkUserpwd() {
        // Both checks here only require non-empty text; no number format is tested, unlike the
        // email check on the email screen.
        mPhone = phoneEt.getText().toString();
        if (mPhone == null || mPhone.length() == 0) {
            ToastUtil.showShort(this, R.string.input_phone_number);
            return false;
        }
        // mNewAccountId keeps the new id for the bundle passed to the login screen.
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
        mPhone = phoneEt.getText().toString();
        if (mPhone == null || mPhone.length() == 0) {
            ToastUtil.showShort(this, R.string.input_phone_number);
            return false;
        }
        return true;
    }

    @Override
    public void submitRegister() {
        // getAuth runs first because it sets formatTime, which is then sent as "time", so the
        // request and the signature carry the same timestamp.
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        String auth = getAuth(serviceCodeBean, sessionKeyBean, mPhone);
        showLoading();
        JSONObject json = new JSONObject();
        try {
            json.put("service_code", serviceCodeBean.getService_code());
            json.put("api_key", sessionKeyBean.getKey());
            json.put("time", formatTime);
            json.put("command", "update_account_id");
            // Fixed to "mobile", matching the literal "update_account_idmobile" that getAuth
            // signs.
            json.put("account_type", "mobile");
            json.put("account_id", mPhone);
            json.put("user_key", userInfo.getUserKey());
            json.put("login_token", userInfo.getLoginToken());
            // Read from pwdEt at submit time, not from mNewAccountId.
            json.put("new_account_id", pwdEt.getText().toString());
            json.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"),
                json.toString());
        // The network call runs on an io thread and the callbacks run on the main thread, so the
        // observer can update the UI.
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
                        ToastUtil.showShort(BindPhoneActivity.this, R.string.modify_success);
                        // Every tracked activity is popped and the session logged out before the
                        // phone login screen starts with a cleared task, so the user logs in again
                        // with the new id.
                        ActivityManager.getActivityManager().popAllActivity();
                        LoginerAuto loginerAuto = new LoginerAuto(BindPhoneActivity.this);
                        loginerAuto.loginOut();
                        Bundle bundle = new Bundle();
                        // The "phone" key carries mNewAccountId, the new id typed into pwdEt.
                        bundle.putString("phone", mNewAccountId);
                        jumpUtils.startActivityClear(LoginActivity.class, bundle);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        String str = String.valueOf(e.getMessage());
                        // Errors are classified by substrings of the message: 400, or failing that
                        // 401, with 500 checked on its own. Any other message is only printed, and
                        // then the loading view is hidden. A null message becomes "null" and
                        // matches none of the cases.
                        if (str.contains("400")) {
                            ToastUtil.showShort(BindPhoneActivity.this,
                                    "  Invalid Message Format or Service Code");
                        } else if (str.contains("401")) {
                            ToastUtil.showShort(BindPhoneActivity.this,
                                    "  unauthorization. need to call login");
                        }
                        if (str.contains("500")) {
                            ToastUtil.showShort(BindPhoneActivity.this, "  Internal System error");
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        // Each terminal callback hides the loading view; after onNext, this call
                        // hides it again.
                        dismissLoading();
                    }
                });
    }

    @Override
    public void receiveMsg(String countryId, String phone) {
        mCountryId = countryId;
        mPhone = phone;
    }

    @OnClick({R.id.code_tv, R.id.round_text})
    public void onClick(View view) {
        // code_tv sends a code to the number shown. round_text checks the number, the new id and
        // the code before passing them to submitCode.
        switch (view.getId()) {
            case R.id.code_tv:
                if (!checkUser()) {
                    return;
                }
                // Keeps the new id typed so far; checkUserpwd reads the field again on submit.
                mNewAccountId = pwdEt.getText().toString();
                sendCode(mPhone, codeTv);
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
                submitCode(mCountryId, mPhone, code);
                break;
        }
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Signs formatTime + api key + service code + "update_account_idmobile" + phone with HMAC_MD5
     * under the service secret. For phone "123", the signed string ends in
     * "update_account_idmobile123".
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean, String phone) {
        String dataString = ((formatTime = TimeUtils.formatTime()) + sessionKeyBean.getKey()
                + serviceCodeBean.getService_code() + "update_account_idmobile" + phone);
        return AuthUtils.HMAC_MD5(dataString, serviceCodeBean.getSecret());
    }
}
