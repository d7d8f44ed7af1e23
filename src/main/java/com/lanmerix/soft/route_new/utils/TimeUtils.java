/*
 * Time helpers: formats the current time with SimpleDateFormat, returns epoch milliseconds, and
 * schedules a delayed check of a "checkUnknownEerror" preference. When that preference is set, the
 * check shows an unknown-error toast and dismisses the activity's loading dialog; otherwise it
 * shows an optional toast.
 */
package com.lanmerix.soft.route_new.utils;

import android.app.Activity;
import android.os.Handler;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * TimeUtils
 */

public class TimeUtils {
    /**
     * 格式化时间
     */
    public static String formatTime(){
        /*
         * yyyy表示年 MM表示月 dd表示天
         * HH表示24小时制 hh表示12小时
         * mm表示分钟 ss表示秒
         * Z表示当前时区和标准时间的区别
         */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssZ");
        // Gives 14 digits for date and time followed by an RFC 822 offset such as +0800, in the
        // default locale and time zone. A new formatter per call avoids sharing a
        // SimpleDateFormat, which is not thread-safe.
        return simpleDateFormat.format(new Date());
    }

    /**
     * 格式化时间
     */
    public static String formatTime(String format){
        // An invalid pattern throws IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date());
    }

    public static Long getTimeMillis(){
        return System.currentTimeMillis();
    }

    /**
     * 检查未知错误
     */
    public static void checkUnknownEerror(final Activity context, int time, final String toastMsg){
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable fires, not when it is scheduled, so anything
                // that sets it during the delay counts. When the flag is true, context must be a
                // BaseActivity or the cast throws.
                boolean checkError = Prefs.with(context).readBoolean("checkUnknownEerror",false);
                if (checkError) {
                    ToastUtil.showLong(context, context.getResources().getString(R.string.unknown_error));
                    ((BaseActivity)context).dismissLoading();
                }else if (toastMsg != null){
                    ToastUtil.showLong(context, toastMsg);
                }
            }
        }, time*1000);
    }
}
