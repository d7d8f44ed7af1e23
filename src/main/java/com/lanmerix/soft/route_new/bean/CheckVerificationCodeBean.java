/*
 * Plain data holder for a verification-code check reply: an integer retCode plus service_code and
 * key strings, each read and written through a getter and setter pair.
 */
package com.lanmerix.soft.route_new.bean;

public class CheckVerificationCodeBean {

    private int retCode;
    private String service_code;
    private String key;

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
}
