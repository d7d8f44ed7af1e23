package com.lanmerix.soft.route_new.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of the text typed into form fields.
 */
public class FieldCheckUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private static FieldCheckUtils instance;

    public static synchronized FieldCheckUtils getInstance() {
        if (instance == null) {
            instance = new FieldCheckUtils();
        }
        return instance;
    }

    /**
     * True for a well-formed e-mail address (name@domain.tld); false for null or empty text.
     */
    public boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return EMAIL.matcher(email.trim()).matches();
    }
}
