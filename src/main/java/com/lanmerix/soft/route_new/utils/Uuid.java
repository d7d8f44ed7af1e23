package com.lanmerix.soft.route_new.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lanmerix.soft.common.utils.Prefs;

import java.util.UUID;

/**
 * The client id of this install. It is made once, kept in the preferences, and returned
 * unchanged afterwards; clearing the app data makes a new one.
 */
public class Uuid {

    private static final String KEY_APP_UUID = "param_app_uuid";

    public static synchronized String getUUid(Context context) {
        Prefs prefs = Prefs.with(context);
        String uuid = prefs.read(KEY_APP_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.write(KEY_APP_UUID, uuid);
        }
        return uuid;
    }
}
