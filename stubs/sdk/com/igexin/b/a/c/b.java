package com.igexin.b.a.c;

import android.util.Log;

/**
 * Stand-in for the push SDK's internal logger, as far as the vendored ConnectHandler calls it:
 * a(String) writes one log line.
 */
public class b {
    public static void a(String message) {
        Log.d("pushsdk", message);
    }
}
