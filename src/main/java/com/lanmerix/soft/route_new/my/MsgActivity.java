/*
 * Base for screens that verify a phone number by SMS through SMSSDK. sendCode(phone, tv_check)
 * checks the number and the network, starts a 60-second countdown on tv_check and requests a code
 * for country 86; receiveMsg is called when that request completes. submitCode sends the code the
 * user typed and, on success, runs submitRegister on the main thread through handler.
 */
package com.lanmerix.soft.route_new.my;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.CountDownTimerUtils;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.NetworkUtil;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.utils.FieldCheckUtils;

/**
 * 发送消息验证
 */

public abstract class MsgActivity extends BaseActivity {

    @Override
    public int initLayout() {
        return 0;
    }

    @Override
    public void initView() {
    }

    /**
     * Created with the activity, so it posts to the main thread, where submitCode's success path
     * runs submitRegister.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
    }

    public abstract void submitRegister();
    public abstract void receiveMsg(String country,String phone);

    protected void sendCode(String phone, TextView tv_check) {
       if(! FieldCheckUtils.getInstance().checkPhone(phone)){
           ToastUtil.showShort(this, R.string.input_phone_number);
            return;
        }
        if(!NetworkUtil.isNetworkAvailable(this)){
            ToastUtil.showShort(this, R.string.connect_network);
            return;
        }

        // 客户端防止频繁获取验证码,倒计时60秒;
        CountDownTimerUtils c = new CountDownTimerUtils(tv_check, 60000, 1000);
        // 60000 ms in steps of 1000 ms gives 60 ticks on tv_check; it starts before the SDK
        // reports any result, so it runs even if sending fails.
        c.start();
        // The country code is fixed at 86 on this path.
        sendCode("86", phone);
        Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
    }
    protected void sendCode(String country, String phone) {

        // 注册一个事件回调，用于处理发送验证码操作的结果
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Events for other operations are ignored and leave the handler registered; the
                // first code-request event unregisters it, so each call handles one result.
                if (event != SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    return;
                }
                SMSSDK.unregisterEventHandler(this);
                // Only RESULT_COMPLETE reaches receiveMsg; any other result ends without a
                // callback.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    receiveMsg(country,phone);
                }
            }
        });
        // 触发操作
        SMSSDK.getVerificationCode(country, phone);
    }

    protected void submitCode(String country, String phone, String code) {

        // 注册一个事件回调，用于处理提交验证码操作的结果
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    return;
                }
                SMSSDK.unregisterEventHandler(this);
                if (result == SMSSDK.RESULT_COMPLETE) {
                    LogUtil.e("结果","--->"+Thread.currentThread().getName());
                    // The SDK callback thread is not assumed to be the UI thread, so
                    // submitRegister is posted to handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            submitRegister();
                        }
                    });
                } else {
                    LogUtil.e("结果","错误--->");
                }
            }
        });
        // 触发操作
        SMSSDK.submitVerificationCode(country,phone,code);
    }


}
