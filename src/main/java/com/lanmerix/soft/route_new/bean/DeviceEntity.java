/*
 * Section-list entity built on BaseEntity, with two nested value types: DeviceInfo, public fields
 * describing one device with its keys, password, state, cloud server address and app language, and
 * DeviceTile, a status string with a description and a type.
 */
package com.lanmerix.soft.route_new.bean;

import com.lanmerix.soft.route_new.utils.sectionAdapter.entity.BaseEntity;

import java.util.ArrayList;

public class DeviceEntity extends BaseEntity{
    /**
     * Calls the no-arg super constructor, then assigns an empty list to the inherited
     * allSectionList, so a new entity starts with an empty, non-null list.
     */
    public DeviceEntity() {
        super();
        allSectionList = new ArrayList<>();
    }

    public DeviceEntity(ArrayList<SectionEntity> allSectionList) {
        super(allSectionList);
    }



    public static class DeviceInfo {


        public int showIcon;
        public int type;
        public String uuid;
        public String mac_lan;
        public String deviceName;
        public int iconId;
        public String mkey;
        public String seed;
        public String password;
        public String state;
        public boolean isLocal;
        public String device_des;

        public String https; //云端服务器网址
        public String appLang; //app语言


        public DeviceInfo() {

        }


        /**
         * Argument order differs from field order: iconId precedes showIcon and type comes last;
         * device_des is not an argument and is always set to an empty string here, never null.
         */
        public DeviceInfo(String uuid, String mac_lan, String deviceName, String mkey, String seed, String password, String state, int iconId, int showIcon, boolean isLocal,String https,String appLang,int type) {
            this.uuid = uuid;
            this.mac_lan = mac_lan;
            this.deviceName = deviceName;
            this.mkey = mkey;
            this.seed = seed;
            this.password = password;
            this.state = state;
            this.iconId = iconId;
            this.showIcon = showIcon;
            this.isLocal = isLocal;
            this.device_des = "";

            this.https = https;//云端服务器网址
            this.appLang = appLang; //app语言
            this.type = type;
        }

    }

    public static class DeviceTile{
        public String deviceStatus;
        public String describe;
        public int type;

        public DeviceTile(String deviceStatus, String describe, int type) {
            this.deviceStatus = deviceStatus;
            this.describe = describe;
            this.type = type;
        }
    }
}
