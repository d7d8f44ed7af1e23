/*
 * Wraps Prefs storage for login data. Tokens, expiries and the user key are stored under keys that
 * end with the current account id, so saving a new account id changes which set the getters read.
 * The account id should therefore be saved before any account-specific value. The password is kept
 * only as a SHA-256 hex digest.
 */
package com.lanmerix.soft.route_new.utils;

import android.content.Context;

import com.lanmerix.soft.common.utils.Prefs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * UserInfo
 */
public class UserInfo {
    private Context context;

    public UserInfo(Context context){
        this.context = context;
    }

    //save
    public void saveLoginToken(String value){
        // For account id "42", this writes "login_token42". With no account id saved, the key is
        // plain "login_token".
        Prefs.with(context).write("login_token" + getAccountId(), value);
    }
    public void saveAccountType(String value){
        Prefs.with(context).write("account_type", value);
    }
    public void saveAccountId(String value){
        Prefs.with(context).write("account_id", value);
    }
    public void savePhone(String value){
        Prefs.with(context).write("phone", value);
    }
    public void savePwd(String value){
        // The digest is stored instead of the text, so getPwd returns the hash. Comparing a
        // password means comparing digest(input) with it.
        Prefs.with(context).write("password", digest(value));
    }
    public void saveUserKey(String value){
        Prefs.with(context).write("user_key"+getAccountId(), value);
    }
    public void saveLoginTokenExpired(String value){
        Prefs.with(context).write("login_token_expired" + getAccountId(), value);
    }


    public void saveAccessToken(String value){
        Prefs.with(context).write("access_token" + getAccountId(), value);
    }
    public void saveAccessTokenExpried(String value){
        Prefs.with(context).write("access_token_expired" + getAccountId(), value);
    }



    //get
    public String getAccessToken(){
        // Returns "" when nothing is stored under the current account's key.
        return Prefs.with(context).read("access_token"+getAccountId(), "");
    }
    public String getAccessTokenExpried(){
        return Prefs.with(context).read("access_token_expired"+getAccountId(), "");
    }






    public String getLoginToken(){
        return Prefs.with(context).read("login_token"+getAccountId(),"");
    }
    public String getAccountType(){
        return Prefs.with(context).read("account_type","");
    }
    public String getAccountId(){
        return Prefs.with(context).read("account_id","");
    }
    public String getPhone(){
        return Prefs.with(context).read("phone","");
    }
    public String getPwd(){
        return Prefs.with(context).read("password","");
    }

    /** The stored form of a password (savePwd, getPwd): its SHA-256 in hex, not the password. */
    public static String digest(String value){
        try {
            // The signum of 1 keeps the number positive. toString(16) drops leading zeros, so the
            // result can be shorter than 64 characters; comparisons stay consistent because both
            // sides go through this method. A null value throws NullPointerException.
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
    public String getUserKey(){
        return Prefs.with(context).read("user_key"+getAccountId(),"");
    }
    public String getLoginTokenExpired(){
        return Prefs.with(context).read("login_token_expired"+getAccountId(),"");
    }

    /**
     * Overwrites only the four keys that are not tied to an account. savePwd("") stores the digest
     * of the empty string, not an empty value. Tokens saved under the old account-id suffix stay
     * in Prefs, and once the id is empty the account-specific getters read the unsuffixed keys.
     */
    public void clear(){
        savePwd("");
        savePhone("");
        saveAccountType("");
        saveAccountId("");
    }

    /**
     * Same as clear, except the phone number is kept.
     */
    public void clearExcPhone(){
        savePwd("");
        saveAccountType("");
        saveAccountId("");
    }
}
