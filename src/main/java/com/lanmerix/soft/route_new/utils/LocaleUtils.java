package com.lanmerix.soft.route_new.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lanmerix.soft.common.utils.Prefs;

import java.util.Locale;

/**
 * The language the user chose in the app (preference "param_appLang"), mapped as
 * SplashActivity.changeAppLanguage maps it: "cn" and "tw" are simplified and traditional Chinese,
 * any other value is a language code.
 */
public class LocaleUtils {

    /**
     * The chosen locale, or null when no language is stored.
     */
    public static Locale getUserLocale(Context context) {
        String appLang = Prefs.with(context).getString("param_appLang", "");
        if (TextUtils.isEmpty(appLang)) {
            return null;
        }
        if (appLang.compareTo("cn") == 0) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (appLang.compareTo("tw") == 0) {
            return Locale.TRADITIONAL_CHINESE;
        }
        return new Locale(appLang);
    }
}
