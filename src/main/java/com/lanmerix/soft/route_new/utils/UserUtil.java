package com.lanmerix.soft.route_new.utils;

import android.content.Context;

import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.common.utils.db.User;

/**
 * The saved device admin login: its password and the "remember" flag, kept in the preferences
 * (apart from UserInfo's cloud account keys).
 */
public class UserUtil {

    private static final String KEY_PWD = "param_device_admin_pwd";
    private static final String KEY_REMEMBER = "param_device_admin_remember";

    private final Context context;

    public UserUtil(Context context) {
        this.context = context;
    }

    /**
     * The saved login; an empty password and false when nothing is saved.
     */
    public User readUser() {
        Prefs prefs = Prefs.with(context);
        return new User(prefs.read(KEY_PWD, ""), prefs.readBoolean(KEY_REMEMBER, false));
    }

    public void saveUser(String pwd, boolean remember) {
        Prefs prefs = Prefs.with(context);
        prefs.write(KEY_PWD, pwd);
        prefs.writeBoolean(KEY_REMEMBER, remember);
    }

    public void clearUser() {
        Prefs prefs = Prefs.with(context);
        prefs.remove(KEY_PWD);
        prefs.remove(KEY_REMEMBER);
    }
}
