/*
 * Holds a session key reply: service code, uuid, key, session key and session time, all strings
 * with plain accessors and no checks.
 */
package com.lanmerix.soft.route_new.bean;

public class SessionKeyBean {

    private String service_code;
    private String uuid;
    private String key;
    private String session_key;
    /**
     * session_time is a string, kept exactly as set; no duration or timestamp is derived from it
     * here.
     */
    private String session_time;

    public String getService_code() {
        return service_code;
    }

    public void setService_code(String service_code) {
        this.service_code = service_code;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSession_key() {
        return session_key;
    }

    public void setSession_key(String session_key) {
        this.session_key = session_key;
    }

    public String getSession_time() {
        return session_time;
    }

    public void setSession_time(String session_time) {
        this.session_time = session_time;
    }

    /**
     * Prints all five fields in declaration order with string values in single quotes, so a
     * missing key shows as 'null'.
     */
    @Override
    public String toString() {
        return "SessionKeyBean{" +
                "service_code='" + service_code + '\'' +
                ", uuid='" + uuid + '\'' +
                ", key='" + key + '\'' +
                ", session_key='" + session_key + '\'' +
                ", session_time='" + session_time + '\'' +
                '}';
    }


}
