/*
 * Base for screens that verify an email address with a code. sendCode validates the address and
 * the network, picks a message language from the device locale and asks SendVerificationCode to
 * mail a code, starting a 60-second countdown only after the send succeeds. submitCode passes the
 * typed code to CheckVerificationCode and, when it succeeds, posts the subclass's submitRegister
 * to the main thread. Both paths report failure with a toast showing the returned message.
 */
package com.lanmerix.soft.route_new.my;

import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.CountDownTimerUtils;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.NetworkUtil;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.check.CheckVerificationCode;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.SendVerificationCode;
import com.lanmerix.soft.route_new.utils.FieldCheckUtils;

import java.util.Locale;

/**
 * 发送消息验证
 */

public abstract class MsgEmailActivity extends BaseActivity {

    @Override
    public int initLayout() {
        return 0;
    }

    @Override
    public void initView() {
    }

    /**
     * Built on the activity's thread, so posts land on the main thread.
     */
    Handler handler = new Handler();
    String logTag = "MsgEmailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
    }


    public abstract void submitRegister();

    public abstract void receiveMsg(String countryId, String email);

    protected void sendCode(String email, final TextView tv_check, EditText edit) {
        // An empty address gets its own prompt before the format check.
        if (email == null || email.length() == 0) {
            ToastUtil.showShort(this, R.string.email_number);
            return;
        }
        if (!FieldCheckUtils.getInstance().checkEmail(email)) {
            ToastUtil.showShort(this, R.string.input_email_number);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(this, R.string.connect_network);
            return;
        }
        String countrycode;
        //国际化
        Locale locale = this.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Only the language part of the locale is compared: zh_CN and zh_TW both give "cn", and
        // any other language, e.g. fr, gives "en".
        if (language.compareTo("zh") == 0) {
            countrycode = "cn";
        } else {
            countrycode = "en";
        }
        sendCode(countrycode, email, tv_check, edit);
    }

    protected void sendCode(String language, String email, final TextView tv_check, EditText edit) {
        SendVerificationCode mSendVerificationCode = new SendVerificationCode(MsgEmailActivity.this, new DataCallBack() {
            @Override
            public void onSuccess(Object result) {
                LogUtil.i(logTag, result.toString());
                // 客户端防止频繁获取验证码,倒计时60秒;
                CountDownTimerUtils c = new CountDownTimerUtils(tv_check, 60000, 1000);
                c.start();
                Toast.makeText(MsgEmailActivity.this, "验证码已发送，此验证码有效期10分钟。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String msg) {
                LogUtil.e(logTag, msg);
                Toast.makeText(MsgEmailActivity.this, "验证码发送失败=" + msg, Toast.LENGTH_SHORT).show();
            }
        }, email, language);
        mSendVerificationCode.check();

    }

    protected void submitCode(String country, String email, String code) {

        //校验结果
        CheckVerificationCode mCheckVerificationCode = new CheckVerificationCode(MsgEmailActivity.this, new DataCallBack() {
            @Override
            public void onSuccess(Object result) {
                LogUtil.e("结果", "--->" + Thread.currentThread().getName());
                // Posted through handler so submitRegister runs on the main thread whatever thread
                // delivered onSuccess.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //下一步注册
                        submitRegister();
                    }
                });
            }

            @Override
            public void onError(String msg) {
                // The returned message is shown as is, with no retry.
                Toast.makeText(MsgEmailActivity.this, " 提交验证码失败=" + msg, Toast.LENGTH_SHORT).show();
            }
        }, email, code);
        mCheckVerificationCode.check();


    }

}
