/*
 * Reply for sending a verification code: integer retCode, service code, key, a verification key
 * with its expiry string, and a message, each with a getter and setter.
 */
package com.lanmerix.soft.route_new.bean;

public class SendVerificationCodeBean {

    /**
     * Primitive int, so it is 0 until set and a missing code reads the same as an explicit 0.
     */
    private int retCode;
    private String service_code;
    private String key;
    private String verification_key;
    /**
     * Expiry is stored as a string; nothing here compares it with the clock.
     */
    private String verification_key_expired;
    private String message;



    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getService_code() {
        return service_code;
    }

    public void setService_code(String service_code) {
        this.service_code = service_code;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVerification_key() {
        return verification_key;
    }

    public void setVerification_key(String verification_key) {
        this.verification_key = verification_key;
    }



    public String getVerification_key_expired() {
        return verification_key_expired;
    }

    public void setVerification_key_expired(String verification_key_expired) {
        this.verification_key_expired = verification_key_expired;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
