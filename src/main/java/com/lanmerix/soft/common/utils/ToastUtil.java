package com.lanmerix.soft.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Short and long toasts from a text or a string resource, and toasts handed to a Handler.
 */
public class ToastUtil {

    public static void showShort(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends a message with what and obj = the string resource id; the handler shows it. The tag
     * only names the call site in the log.
     */
    public static void handToast(Handler handler, int what, String tag, int resId) {
        LogUtil.i(tag, "handToast resId=" + resId);
        handler.sendMessage(Message.obtain(handler, what, resId));
    }

    /**
     * Sends a message with what and obj = the text; the handler shows it. The tag only names the
     * call site in the log.
     */
    public static void handToast(Handler handler, int what, String tag, String text) {
        LogUtil.i(tag, "handToast text=" + text);
        handler.sendMessage(Message.obtain(handler, what, text));
    }
}
