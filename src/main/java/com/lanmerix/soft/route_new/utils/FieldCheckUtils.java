package com.lanmerix.soft.route_new.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of the text typed into form fields.
 */
public class FieldCheckUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");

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

    /**
     * True for a phone number of 5 to 15 digits, with an optional leading "+"; false for null or
     * empty text.
     */
    public boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return PHONE.matcher(phone.trim()).matches();
    }
}
