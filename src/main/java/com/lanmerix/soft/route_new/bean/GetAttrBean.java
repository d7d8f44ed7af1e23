/*
 * Reply for an attribute read: a result code, a device id, an attribute name, and a nested result
 * whose wanDlSpeed entry pairs an integer value with a when string.
 */
package com.lanmerix.soft.route_new.bean;

public class GetAttrBean {

    private int resCode;
    private String deviceID;

    private String attrName;
    /**
     * Null until set; reading the speed goes result, then wanDlSpeed, then value, and either
     * object along that path may be null.
     */
    private ResultBean result;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public static class ResultBean {
        private WanDlSpeedBean wanDlSpeed;

        public WanDlSpeedBean getWanDlSpeed() {
            return wanDlSpeed;
        }

        public void setWanDlSpeed(WanDlSpeedBean wanDlSpeed) {
            this.wanDlSpeed = wanDlSpeed;
        }

        public static class WanDlSpeedBean {
            /**
             * Primitive int, so a missing value reads 0 and cannot be told apart from an actual
             * zero.
             */
            private int value;
            private String when;

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }

            public String getWhen() {
                return when;
            }

            public void setWhen(String when) {
                this.when = when;
            }
        }
    }


    }
