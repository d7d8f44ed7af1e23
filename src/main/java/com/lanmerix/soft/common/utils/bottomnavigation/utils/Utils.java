/*
 * Static view-sizing helpers: screen width in pixels, a theme attribute read as a color, and dp
 * converted to whole pixels.
 */
package com.lanmerix.soft.common.utils.bottomnavigation.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

public class Utils {

    private Utils() {
    }

    // 获取屏幕宽度
    public static int getScreenWidth(Context context) {
        // API 13 and up read the default display size via WindowManager; older devices use the
        // resource display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            return size.x;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 获取 颜色
    public static int fetchContextColor(Context context, int attrId) {
        TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[] {
                attrId
        });
        // Yields 0 when the attribute is unset; the read must precede recycle, which returns the
        // array to a shared pool.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * dp转px
     *
     */
    public static int dp2px(Context context, float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()));
    }


}
