/*
 * Stands for one router or mesh (Meshgo) device as described in stubs/devices.json: what its
 * local web pages report (SSID, LAN MAC, login key, first-setup state, admin password, mesh page
 * scheme and firmware generation) and what the cloud knows of it (uuid, provision key and seed,
 * online state, cloud page, attributes its settings pages read and write). The device stand-in
 * (DeviceWeb) and the cloud proxy stand-in (DeviceProxy) both answer from these objects; a run
 * may change the fields (StandIns.device()).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Device {
    /** "router" or "mesh". */
    public String type;
    public String uuid;
    /** The name the cloud lists it under. */
    public String name;
    public String ssid;
    @SerializedName("mac_lan")
    public String macLan;
    @SerializedName("mac_wan")
    public String macWan;
    /** The router's login key (its "info" page); the app hashes the admin password with it. */
    public String key;
    /** First-setup state: "10" not set up, "11" wizard pending, "12" set up. */
    @SerializedName("UserInit")
    public String userInit;
    /** The admin password: the local logins and the cloud's device authorisation check it. */
    public String password;
    @SerializedName("provision_key")
    public String provisionKey;
    @SerializedName("provision_seed")
    public String provisionSeed;
    /** Whether the cloud proxy reaches it. */
    public boolean online;
    /** Router: "1" when its pages are served over https (its "api" page). */
    public String https;
    /** Mesh: "http" or "https", the scheme of its pages. */
    public String scheme;
    /** Mesh: firmware generation; "2" and above is the newer page list. */
    public String ver;
    public String model;
    @SerializedName("model_type")
    public String modelType;
    public String brand;
    @SerializedName("fw_version")
    public String fwVersion;
    /** The cloud page folder (GetDeviceTokenBean authResult.CloudUI); empty for the default. */
    @SerializedName("CloudUI")
    public String cloudUI;
    /** Attributes its settings pages read (getAttr) and write (setAttr), by attribute name. */
    public JsonObject attributes;

    public boolean isMesh() {
        return "mesh".equals(type);
    }

    public boolean isRouter() {
        return !isMesh();
    }

    Device copy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), Device.class);
    }

    @Override
    public String toString() {
        return type + " " + uuid + " (" + ssid + ")";
    }
}
