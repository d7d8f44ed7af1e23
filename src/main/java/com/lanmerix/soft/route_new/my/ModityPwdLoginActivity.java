/*
 * Lets a signed-in user change the login password. onClick checks the three password fields and
 * compares a digest of the old one with the digest saved in UserInfo, then posts an
 * update_password request whose auth value getAuth signs with the service secret. getAuth also
 * stores the timestamp in formatTime, which the request body reads afterwards, so it must run
 * before the JSON is filled. On a reply the activity closes every tracked activity, opens the
 * email login screen and clears saved user data except the phone. Each of the three eye icons
 * flips its own flag and switches the matching field between masked and visible text.
 */
package com.lanmerix.soft.route_new.my;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.ActivityManager;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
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

/**
 * 修改登录密码
 * <p>
 * 流程：输入原密码->输入新密码->repeat输入新密码->确定
 */
public class ModityPwdLoginActivity extends BaseActivity {
    /**
     * Old password; its digest must match UserInfo.getPwd() before any request is sent.
     */
    @BindView(R.id.old_pwd_et)
    EditText oldPwdEt;
    @BindView(R.id.new_pwd_et)
    EditText newPwdEt;
    @BindView(R.id.new_pwd_again_et)
    EditText newPwdAgainEt;
    /**
     * Confirm button; a click runs the whole validate-and-submit path in onClick.
     */
    @BindView(R.id.round_text)
    RoundTextView roundText;

    /**
     * One eye icon per field; each shows unselecty while its field is masked and selecty while it
     * is visible.
     */
    @BindView(R.id.disPwd_old_iv)
    ImageView disPwd_old_iv;
    @BindView(R.id.disPwd_new_iv)
    ImageView disPwd_new_iv;
    @BindView(R.id.disPwd_again_iv)
    ImageView disPwd_again_iv;
    JumpUtils jumpUtils;
    UserInfo userInfo;
    /**
     * true means the matching field is masked; each click on its icon flips it.
     */
    boolean isHide_old = true;
    boolean isHide_new = true;
    boolean isHide_again = true;
    /**
     * Sent as account_type and also folded into the auth signature, so both carry the same value;
     * initData fills it from UserInfo.
     */
    String account_type = "";

    @Override
    public int initLayout() {
        return R.layout.activity_modity_pwd_login;
    }

    @Override
    public void initView() {
        setTitle(R.string.modify_pwd);
        // Binding here makes the @BindView fields non-null before any click can reach onClick.
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        account_type = "email";
        userInfo = new UserInfo(this);
        jumpUtils = new JumpUtils(this);

        // The stored account type replaces the "email" set above; whatever it returns goes into
        // both the request and the signature.
        account_type = userInfo.getAccountType();
    }


    @OnClick({R.id.round_text, R.id.disPwd_old_iv, R.id.disPwd_new_iv, R.id.disPwd_again_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.round_text://更新密码
                String oldPwd = oldPwdEt.getText().toString();
                // An empty field stops the flow with a toast; no request is made until all three
                // fields are filled.
                if (oldPwd == null || oldPwd.length() == 0) {
                    ToastUtil.showShort(this, R.string.input_old_pwd);
                    return;
                }
                String newPwd = newPwdEt.getText().toString();
                if (newPwd == null || newPwd.length() == 0) {
                    ToastUtil.showShort(this, R.string.input_new_pwd);
                    return;
                }
                String newPwdAgain = newPwdAgainEt.getText().toString();
                if (newPwdAgain == null || newPwdAgain.length() == 0) {
                    ToastUtil.showShort(this, R.string.input_new_pwd_again);
                    return;
                }

                // The old password is checked locally: its digest must equal the digest UserInfo
                // saved, so a wrong old password never reaches the server.
                if (!UserInfo.digest(oldPwd).equals(userInfo.getPwd())) {
                    ToastUtil.showShort(this, R.string.old_pwd_wrong);
                    return;
                }
                // Exact, case-sensitive match: "abc" and "abC" are rejected here.
                if (!newPwd.equals(newPwdAgain)) {
                    ToastUtil.showShort(this, R.string.pwd_not_match);
                    return;
                }
                ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
                SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
                BaseApplication.getInstance().getFindUserBean();

                // Called before the JSON is built because it is what sets formatTime; putting
                // "time" first would send a value that does not match the signed one.
                String auth = getAuth(serviceCodeBean, sessionKeyBean, userInfo.getPhone());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("service_code", serviceCodeBean.getService_code());
                    jsonObject.put("api_key", sessionKeyBean.getKey());
                    jsonObject.put("time", formatTime);
                    jsonObject.put("command", "update_password");
                    jsonObject.put("account_type", account_type);

                    // account_id is the stored phone, the same value getAuth signed as cellphone.
                    jsonObject.put("account_id", userInfo.getPhone());
                    jsonObject.put("user_key", userInfo.getUserKey());
                    jsonObject.put("login_token", userInfo.getLoginToken());

                    // The new password goes in as typed; only the old one is digested, and only
                    // for the local check.
                    jsonObject.put("password", newPwd);
                    jsonObject.put("auth", auth);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The spinner is dismissed in each of onNext, onError and onComplete.
                showLoading();
                RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());

                // The request runs on the io scheduler and results come back on the main thread,
                // so the callbacks may touch views and show toasts.
                NetWork.getInstance().getCloudApi(false).updatePwd(serviceCodeBean.getUuid(), body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<RegisterBean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(RegisterBean registerBean) {
                                // Any emitted RegisterBean counts as success; its contents are
                                // only logged, not checked.
                                dismissLoading();
                                LogUtil.e("ModifyPwd", registerBean.toString());

                                ToastUtil.showShort(ModityPwdLoginActivity.this, R.string.modify_success_password);
                                // Ends the session: closes every tracked activity, opens email
                                // login as a cleared task, then wipes stored user data except the
                                // phone.
                                ActivityManager.getActivityManager().popAllActivity();
                                jumpUtils.startActivityClear(LoginEmailActivity.class);
                                userInfo.clearExcPhone();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // String.valueOf turns a null message into "null", so the contains
                                // checks cannot throw; codes are matched as substrings in order,
                                // e.g. "HTTP 401 Unauthorized" shows the first toast, while a
                                // message with none of the three codes shows nothing.
                                String msg = String.valueOf(e.getMessage());
                                if (msg.contains("401")) {
                                    ToastUtil.showShort(ModityPwdLoginActivity.this, "unauthorization. need to login again");
                                } else if (msg.contains("400")) {
                                    ToastUtil.showShort(ModityPwdLoginActivity.this, "Invalid Message Format or Service Code");
                                } else if (msg.contains("500")) {
                                    ToastUtil.showShort(ModityPwdLoginActivity.this, "Internal System error");
                                }
                                dismissLoading();
                            }

                            @Override
                            public void onComplete() {
                                dismissLoading();
                            }
                        });

                break;
            case R.id.disPwd_old_iv:
                isHide_old = !isHide_old;
                if (isHide_old) {
                    disPwd_old_iv.setImageResource(R.mipmap.unselecty);
                    // Masked input combines the text class with the password variation.
                    oldPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    disPwd_old_iv.setImageResource(R.mipmap.selecty);
                    oldPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.disPwd_new_iv:
                isHide_new = !isHide_new;
                if (isHide_new) {
                    disPwd_new_iv.setImageResource(R.mipmap.unselecty);
                    newPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    disPwd_new_iv.setImageResource(R.mipmap.selecty);
                    newPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.disPwd_again_iv:
                isHide_again = !isHide_again;
                if (isHide_again) {
                    disPwd_again_iv.setImageResource(R.mipmap.unselecty);
                    newPwdAgainEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    disPwd_again_iv.setImageResource(R.mipmap.selecty);
                    newPwdAgainEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
        }
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Signs time + api key + service code + "update_password" + account type + phone with HMAC-MD5
     * keyed by the service secret; e.g. time T, key K, code C, type "email" and phone P are joined
     * with no separators as T K C update_password email P. The time is kept in formatTime for the
     * request body.
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean, String cellphone) {

        return AuthUtils.HMAC_MD5((formatTime = TimeUtils.formatTime()) + sessionKeyBean.getKey() + serviceCodeBean.getService_code() + "update_password" + account_type + cellphone, serviceCodeBean.getSecret());

    }


    private String getPassword(String customPwd, String service_tag) {

        // Appending "" makes a null customPwd hash as the text "null" rather than passing null.
        return AuthUtils.HMAC_MD5(customPwd + "", "service_tag");
    }


}
