/*
 * Data holder for a user lookup reply: service code, key, a validity flag for that key, a user
 * key, and a random key with its expiry string, each reached through a getter and setter.
 */
package com.lanmerix.soft.route_new.bean;

public class FindUserBean {

    private String service_code;
    private String key;
    /**
     * Primitive boolean, so it reads false until set; its getter uses the is-prefix convention for
     * booleans.
     */
    private boolean key_validity;
    private String user_key;
    private String random_key;
    private String random_key_expired;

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

    public boolean isKey_validity() {
        return key_validity;
    }

    public void setKey_validity(boolean key_validity) {
        this.key_validity = key_validity;
    }

    public String getUser_key() {
        return user_key;
    }

    public void setUser_key(String user_key) {
        this.user_key = user_key;
    }

    public String getRandom_key() {
        return random_key;
    }

    public void setRandom_key(String random_key) {
        this.random_key = random_key;
    }

    public String getRandom_key_expired() {
        return random_key_expired;
    }

    public void setRandom_key_expired(String random_key_expired) {
        this.random_key_expired = random_key_expired;
    }

    /**
     * Builds one line listing every field in declaration order, wrapping string values in single
     * quotes and leaving key_validity unquoted; a null string prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "FindUserBean{" +
                "service_code='" + service_code + '\'' +
                ", key='" + key + '\'' +
                ", key_validity=" + key_validity +
                ", user_key='" + user_key + '\'' +
                ", random_key='" + random_key + '\'' +
                ", random_key_expired='" + random_key_expired + '\'' +
                '}';
    }
}
