package com.lanmerix.soft.common.utils.wifi;

/**
 * The router's api reply (getApi), bound by Gson: {"https": "1"} when its pages are served over
 * https.
 */
public class WifiApi {
    private String https;

    public String getHttps() {
        return https;
    }
}
