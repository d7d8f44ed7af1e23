/*
 * Base class for registration flows: subclasses implement regist, and the shared helpers close the
 * calling Activity with the phone number on success or show a toast for known error codes.
 */
package com.lanmerix.soft.route_new.check;

import android.app.Activity;
import android.content.Intent;

import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.R;

public abstract class Regist {

    public abstract void regist(DataCallBack dataCallBack);


    public interface ShowDialogListener{
       void showDialog();
       void hideDialog();
    }
    public void back(Activity activity, String phone){
        Intent intent=activity.getIntent();
        intent.putExtra("phone",phone);
        // Result code 10000 with the "phone" extra is what the launching activity receives.
        activity.setResult(10000,intent);
        activity.finish();
        ToastUtil.showShort(activity,R.string.regist_success);
    }
    public void error(Activity activity,Throwable throwable){
        String s = throwable.getMessage();
        // Codes are matched as substrings of the message in this order, so "201" wins if several
        // appear; a message matching none shows no toast.
        if (s.contains("201")) {
            //用户已经存在
            ToastUtil.showShort(activity,"User Already exists");
        }else if (s.contains("400")){
            ToastUtil.showShort(activity,"Invalid Message Format or Service Code");
        }else if (s.contains("403")){
            ToastUtil.showShort(activity,"User Locked ID");
        }else if (s.contains("500")){
            ToastUtil.showShort(activity,"Internal System error");
        }
    }
}
