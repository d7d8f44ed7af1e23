package com.lanmerix.soft.route_new.bean;

/**
 * Holds the service-code reply: the service code, the key and secret that sign later requests,
 * the client uuid and the expiry (yyyyMMddHHmmssZ, compared as text by BaseApplication).
 */
public class ServiceCodeBean {

    private String service_code;
    private String key;
    private String secret;
    private String uuid;
    private String expired_date;

    public String getService_code() {
        return service_code;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public String getUuid() {
        return uuid;
    }

    public String getExpired_date() {
        return expired_date;
    }
}
