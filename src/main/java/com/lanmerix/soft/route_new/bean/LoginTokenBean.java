/*
 * Data holder for a login token reply: service code, key, user key, login token and its expiry,
 * all strings with plain accessors; toString prints every field.
 */
package com.lanmerix.soft.route_new.bean;

public class LoginTokenBean {
    private String service_code;
    private String key;
    private String user_key;
    /**
     * The expiry beside the token is a string and nothing here parses or checks it, so
     * getLogin_token returns the token whatever the expiry says.
     */
    private String login_token;
    private String login_token_expired;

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

    public String getUser_key() {
        return user_key;
    }

    public void setUser_key(String user_key) {
        this.user_key = user_key;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public String getLogin_token_expired() {
        return login_token_expired;
    }

    public void setLogin_token_expired(String login_token_expired) {
        this.login_token_expired = login_token_expired;
    }

    /**
     * Lists fields in declaration order, each string in single quotes; a null field prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "LoginTokenBean{" +
                "service_code='" + service_code + '\'' +
                ", key='" + key + '\'' +
                ", user_key='" + user_key + '\'' +
                ", login_token='" + login_token + '\'' +
                ", login_token_expired='" + login_token_expired + '\'' +
                '}';
    }
}
