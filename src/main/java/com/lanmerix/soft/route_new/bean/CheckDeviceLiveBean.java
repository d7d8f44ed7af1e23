/*
 * Carries one entry per asked device, each entry a uuid and a status string. toString lists every
 * entry through each ResultBean's own toString.
 */
package com.lanmerix.soft.route_new.bean;

import java.util.List;

/**
 * Holds the checkDeviceLive reply: one result per asked device, status "1" online, "0" offline.
 */
public class CheckDeviceLiveBean {

    /**
     * Has no setter; it stays null unless the reply is read into it.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "CheckDeviceLiveBean{" +
                "result=" + result +
                '}';
    }

    public static class ResultBean {
        private String uuid;
        private String status;

        public String getUuid() {
            return uuid;
        }

        public String getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "ResultBean{" +
                    "uuid='" + uuid + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}
