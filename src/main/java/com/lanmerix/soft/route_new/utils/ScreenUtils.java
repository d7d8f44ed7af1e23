/*
 * Reads the screen size in pixels from the default display's metrics, for the current orientation.
 */
package com.lanmerix.soft.route_new.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * ScreenUtils
 */

public class ScreenUtils {


    /**
     * 功能：获取设备的宽度
     *
     * @param context 上下文
     * @return 返回屏幕的像素
     */
    public static int getScreenWidth(Context context) {
        // A new DisplayMetrics is filled on each call, so the result follows rotation. getMetrics
        // may report less than the physical size when system bars take space.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 功能：获取设备的高度
     *
     * @param context 上下文
     * @return 返回屏幕的像素
     */
    public static int getScreenHeight(Context context) {
        // Same lookup as getScreenWidth, returning the height instead.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
