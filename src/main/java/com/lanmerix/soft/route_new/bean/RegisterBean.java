package com.lanmerix.soft.route_new.bean;

/**
 * Holds the reply of the account-change commands (reg_user, update_password, update_password2,
 * update_account_id, update_access_token): the service code and the key.
 */
public class RegisterBean {

    private String service_code;
    private String key;

    @Override
    public String toString() {
        return "RegisterBean{" +
                "service_code='" + service_code + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
