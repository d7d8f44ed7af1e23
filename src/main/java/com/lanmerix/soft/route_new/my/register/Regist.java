/*
 * Shared base for the registration flows: each subclass implements regist to send its request. On
 * the reply, a subclass can use back to return the account to the calling Activity, or error to
 * toast a server failure.
 */
package com.lanmerix.soft.route_new.my.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.check.DataCallBack;

/**
 * 注册封装
 */
public abstract class Regist {
    public void back(Activity activity, String name) {
        Intent intent = activity.getIntent();
        intent.putExtra("phone", name);
        // Result code 10000 and the "phone" extra carry the account value back to the starting
        // Activity, whatever the account type.
        activity.setResult(10000, intent);
        activity.finish();
        ToastUtil.showShort(activity, R.string.regist_success);
    }

    abstract public void regist(DataCallBack callBack);

    public void error(Context context, Throwable e) {
        // String.valueOf turns a null message into "null", which matches no code, so nothing is
        // shown. Checks run in order and the first match wins, so "HTTP 400 ... 500" shows only
        // the 400 text.
        String errorMsg = String.valueOf(e.getMessage());
        if (errorMsg.contains("201")) {  //User Already exists
            ToastUtil.showShort(context, "User Already exists");
        } else if (errorMsg.contains("400")) {//Invalid Message Format or Service Code
            ToastUtil.showShort(context, "Invalid Message Format or Service Code");
        } else if (errorMsg.contains("403")) {//User Locked ID
            ToastUtil.showShort(context, "User Locked ID");
        } else if (errorMsg.contains("500")) {//Internal System error
            ToastUtil.showShort(context, "Internal System error");
        }
    }

    public interface ShowDialogListener {
        void showDialog();

        void hideDialog();
    }
}
