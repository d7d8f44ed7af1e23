package com.lanmerix.soft.common.utils;

import android.util.Log;

/**
 * Log lines through android.util.Log. A null message is logged as the text "null".
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
