package com.lanmerix.soft.common.utils.wifi;

/**
 * The router's admin login reply, bound by Gson: {"result", "uuid", "provision_key",
 * "provision_seed"}. result 0 is a failed login (LoginByUser checks it before binding).
 */
public class RouterLoginBean {
    private int result;
    private String uuid;
    private String provision_key;
    private String provision_seed;

    public String getUuid() {
        return uuid;
    }

    public String getProvision_key() {
        return provision_key;
    }

    public String getProvision_seed() {
        return provision_seed;
    }
}
