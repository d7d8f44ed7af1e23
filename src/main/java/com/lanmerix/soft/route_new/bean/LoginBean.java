package com.lanmerix.soft.route_new.bean;

/**
 * Holds the login reply: service code, key, the user key and the login token with its expiry.
 */
public class LoginBean {

    private String service_code;
    private String key;
    private String user_key;
    private String login_token;
    private String login_token_expired;

    public String getUser_key() {
        return user_key;
    }

    public String getLogin_token() {
        return login_token;
    }

    public String getLogin_token_expired() {
        return login_token_expired;
    }

    /**
     * The token and the keys are printed verbatim, so logging this object writes them out.
     */
    @Override
    public String toString() {
        return "LoginBean{" +
                "service_code='" + service_code + '\'' +
                ", key='" + key + '\'' +
                ", user_key='" + user_key + '\'' +
                ", login_token='" + login_token + '\'' +
                ", login_token_expired='" + login_token_expired + '\'' +
                '}';
    }
}
