package com.mob;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the sign-in/SMS vendor's SDK initialiser. The stand-ins of its services
 * (cn.sharesdk.*, cn.smssdk.*) need no set-up, so init only logs.
 */
public class MobSDK {
    public static void init(Context context) {
        Log.i("MobSDK", "init");
    }
}
