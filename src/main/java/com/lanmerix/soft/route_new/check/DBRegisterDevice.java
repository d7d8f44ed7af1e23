/*
 * Loads the saved router device list from the local deviceList table and keeps it in step with a
 * cloud key/value store under the key "deviceList". check() turns each row into a DeviceInfo and
 * publishes the list on BaseApplication and to the DataCallBack. It then uploads the same rows as
 * a JSON array through CloudSetValue. When the table is empty or missing, it may instead pull the
 * cloud copy through CloudGetValue, which dealCloudValue parses, writes into the table and
 * publishes the same way. A static flag stops further uploads once one has been made, until
 * something sets it back to true.
 */
package com.lanmerix.soft.route_new.check;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.common.utils.db.MyDatabaseHelper;
import com.lanmerix.soft.common.utils.db.User;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiConnect;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.DeviceEntity;
import com.lanmerix.soft.route_new.socketCheck.CloudGetValue;
import com.lanmerix.soft.route_new.socketCheck.CloudSetValue;
import com.lanmerix.soft.route_new.utils.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBRegisterDevice implements CheckData {
    private Context context;
    private DataCallBack dataCallBack;
    /**
     * logTage is the log tag used by the cloud fetch path.
     */
    private String deviceUID, logTage = DBRegisterDevice.class.getSimpleName();
    /**
     * While false, cloudSetValue returns without uploading; it is cleared after each upload and
     * mirrored to the param_saveCloudDeviceList preference, and being static it is shared by every
     * instance.
     */
    public static boolean saveCloudDeviceList = true;

    public DBRegisterDevice(Context context, DataCallBack dataCallBack, String deviceUID) {
        this.context = context;
        this.dataCallBack = dataCallBack;
        this.deviceUID = deviceUID;
    }

    @Override
    public void check() {
        MyDatabaseHelper instance = MyDatabaseHelper.getInstance(context, User.class);
        // 记录总数
        try {
            Cursor cursor = instance.getCursor("select * from deviceList ", new String[0]);
            int cursorRcdCount = cursor.getCount();

            ArrayList<DeviceEntity.DeviceInfo> deviceInfoList = new ArrayList<>();
            // An empty list is published first, so BaseApplication drops the previous list even
            // when no rows follow or the query throws.
            BaseApplication.getInstance().setDeviceInfoList(deviceInfoList);
            if (cursorRcdCount > 0) {
                JSONArray jsonArray = new JSONArray();
                while (cursor.moveToNext()) {
                    DeviceEntity.DeviceInfo deviceInfo = new DeviceEntity.DeviceInfo();
                    deviceInfo.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    deviceInfo.mac_lan = cursor.getString(cursor.getColumnIndex("mac_lan"));
                    deviceInfo.deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                    deviceInfo.mkey = cursor.getString(cursor.getColumnIndex("mkey"));
                    deviceInfo.seed = cursor.getString(cursor.getColumnIndex("seed"));
                    deviceInfo.password = cursor.getString(cursor.getColumnIndex("password"));
                    deviceInfo.state = cursor.getString(cursor.getColumnIndex("state"));
                    deviceInfo.iconId = cursor.getInt(cursor.getColumnIndex("iconId"));
                    deviceInfo.showIcon = cursor.getInt(cursor.getColumnIndex("showIcon"));
                    // Rows from the table are marked non-local with type 2, the same values
                    // dealCloudValue gives rows read from the cloud.
                    deviceInfo.isLocal = false;
                    deviceInfo.type = 2;
                    deviceInfoList.add(deviceInfo);
                    // The nine fields are mirrored into a JSON object whose names match the column
                    // names, which is the shape dealCloudValue reads back from the cloud.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uuid", deviceInfo.uuid);
                    jsonObject.put("mac_lan", deviceInfo.mac_lan);
                    jsonObject.put("deviceName", deviceInfo.deviceName);
                    jsonObject.put("mkey", deviceInfo.mkey);
                    jsonObject.put("seed", deviceInfo.seed);
                    jsonObject.put("password", deviceInfo.password);
                    jsonObject.put("state", deviceInfo.state);
                    jsonObject.put("iconId", deviceInfo.iconId);
                    jsonObject.put("showIcon", deviceInfo.showIcon);
                    jsonArray.put(jsonObject);

                }

                BaseApplication.getInstance().setDeviceInfoList(deviceInfoList);
                // The caller is told before the upload starts, so its result does not depend on
                // the cloud.
                dataCallBack.onSuccess(deviceInfoList);
                // Uploads the whole local list as one JSON array string, subject to the login and
                // saveCloudDeviceList checks inside cloudSetValue.
                cloudSetValue("deviceList", jsonArray.toString());
            } else {
                // param_initDb true means the empty table should be seeded from the cloud once:
                // the fetch runs with toDb true and the flag is cleared right after it is issued,
                // so the next empty result takes the else branch whatever the fetch's outcome.
                if (Prefs.with(context).readBoolean("param_initDb", false)) {
                    cloudGetValue("deviceList", true);
                    Prefs.with(context).writeBoolean("param_initDb", false);
                } else {
                    // With the flag false, an empty string becomes the cloud value; if it is
                    // fetched later, new JSONArray("") throws in dealCloudValue and the caller
                    // gets "dealCloudValue err=".
                    cloudSetValue("deviceList", "");
                    dataCallBack.onError("nodata");
                    addTestData();
                }
            }
            cursor.close();

        } catch (Exception e) {

            // A missing table is handled like an empty one with the init flag set: the list is
            // fetched from the cloud and inserted.
            if (e.getMessage().contains("no such table")) {
                cloudGetValue("deviceList", true);
            } else if (e.getMessage().contains("Cursor")) {
                dataCallBack.onError("db Cursor error");
            } else
                dataCallBack.onError(e.getMessage());
        }
    }


    /**
     * Sends one key/value entry to the cloud store with shared set to 1 and shared_timelimit to
     * 10. It returns silently when the user is not logged in or the saveCloudDeviceList flag is
     * false, and no result from here ever reaches dataCallBack.
     */
    private void cloudSetValue(String key, String value) {
        if (!DeviceManager.getInstance(context).isbSuccessfulLogin()) {
            return;
        }
        if (!saveCloudDeviceList) {
            return;
        }

        // Errors are only logged and toasted. On success, the shared URL is taken from the first
        // element of the cloudSetValue array in the raw response kept on BaseApplication and saved
        // as param_shared_url; a malformed response is only logged.
        CloudSetValue cloudSetValue = new CloudSetValue(context, new DataCallBack() {
            @Override
            public void onError(String data) {
                LogUtil.e("setCloudDeviceBean_onError", data);
                ToastUtil.showLong(context, "cloudsetValue onError=" + data);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtil.i("setCloudDeviceBean_onSuccess", data.toString());
                try {
                    String str = BaseApplication.getInstance().getResponseString();
                    JSONObject jsonObject = new JSONObject(str);
                    JSONArray jsonArray = jsonObject.getJSONArray("cloudSetValue");
                    JSONObject infoByjsonObject = (JSONObject) jsonArray.get(0);
                    String shared_url = infoByjsonObject.getString("shared_url");
                    Prefs.with(context).write("param_shared_url", shared_url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        JSONArray jsonArray = new JSONArray();
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("value", value);
            jsonObject.put("shared", 1);
            jsonObject.put("shared_timelimit", 10);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cloudSetValue.setJsonParam(jsonArray);
        cloudSetValue.check();
        // Cleared right after check() is called rather than in the success callback, so later
        // calls skip the upload even if this one fails.
        saveCloudDeviceList = false;
        Prefs.with(context).writeBoolean("param_saveCloudDeviceList", saveCloudDeviceList);


    }

    /**
     * Fetches one key from the cloud store. Network and login failures go straight to dataCallBack
     * with fixed texts. The request's own error is logged, toasted and forwarded with a
     * "cloudGetValue onError=" prefix.
     */
    private void cloudGetValue(String key, boolean toDb) {
        if (!WifiConnect.getInstance().isNetworkConnected(context)) {
            dataCallBack.onError("cloudGetValue network err");
            return;
        }
        if (!DeviceManager.getInstance(context).isbSuccessfulLogin()) {
            dataCallBack.onError("cloudGetValue onError=" + "Login err");
            return;
        }
        CloudGetValue cloudgetValue = new CloudGetValue(context, new DataCallBack() {

            @Override
            public void onError(String data) {
                LogUtil.e(logTage, data);
                ToastUtil.showLong(context, "cloudGetValue onError=" + data);
                dataCallBack.onError("cloudGetValue onError=" + data);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtil.e(logTage, data.toString());
                // The success data is cast to JSONArray and handed on with the original key and
                // toDb flag.
                dealCloudValue((JSONArray) data, key, toDb);
            }
        });

        cloudgetValue.setJsonParam(key);
        cloudgetValue.check();
    }

    /**
     * Turns a cloud response array into DeviceInfo objects for the "deviceList" key; any other key
     * builds nothing and fires no callback.
     */
    private void dealCloudValue(JSONArray data, String key, boolean toDb) {
        ArrayList<DeviceEntity.DeviceInfo> deviceInfoList = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            switch (key) {
                case "deviceList":
                    // The entry JsonUtil returns for key "deviceList" must carry result 0; any
                    // other result is sent to onError with that entry's full text.
                    JSONObject infoByjsonObject = JsonUtil.getInstance().findJSONArray(data, "key", "deviceList");

                    if (infoByjsonObject.getInt("result") != 0) {
                        dataCallBack.onError("dealCloudValue=error=" + infoByjsonObject.toString());
                        return;
                    }
                    // The value is itself a JSON array stored as a string, the same text check()
                    // uploads, so it is parsed a second time here.
                    String s = infoByjsonObject.getString("value");
                    jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        DeviceEntity.DeviceInfo deviceInfo = new DeviceEntity.DeviceInfo();
                        deviceInfo.uuid = jsonObject.getString("uuid");
                        deviceInfo.mac_lan = jsonObject.getString("mac_lan");
                        deviceInfo.deviceName = jsonObject.getString("deviceName");
                        deviceInfo.mkey = jsonObject.getString("mkey");
                        deviceInfo.seed = jsonObject.getString("seed");
                        deviceInfo.password = jsonObject.getString("password");
                        deviceInfo.state = jsonObject.getString("state");
                        // getString also accepts numbers, so an iconId uploaded as 3 comes back as
                        // "3" and parses to 3.
                        deviceInfo.iconId = Integer.parseInt(jsonObject.getString("iconId"));
                        deviceInfo.showIcon = Integer.parseInt(jsonObject.getString("showIcon"));
                        deviceInfo.isLocal = false;
                        deviceInfo.type = 2;
                        deviceInfoList.add(deviceInfo);
                    }
                    // Rows are inserted as they come, without clearing the table; both callers
                    // pass true and reach this only when the table is empty or missing.
                    if (toDb) {
                        MyDatabaseHelper instance = MyDatabaseHelper.getInstance(context, User.class);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put("uuid", jsonObject.getString("uuid"));
                            values.put("mac_lan", jsonObject.getString("mac_lan"));
                            values.put("deviceName", jsonObject.getString("deviceName"));
                            values.put("mkey", jsonObject.getString("mkey"));
                            values.put("seed", jsonObject.getString("seed"));
                            values.put("password", jsonObject.getString("password"));
                            values.put("state", jsonObject.getString("state"));
                            values.put("iconId", Integer.parseInt(jsonObject.getString("iconId")));
                            values.put("showIcon", Integer.parseInt(jsonObject.getString("showIcon")));
                            instance.insertValues("deviceList", values);
                        }

                    }
                    // Published only after the inserts, so a JSON failure while inserting leaves
                    // BaseApplication with the list set earlier and reports "dealCloudValue err=".
                    BaseApplication.getInstance().setDeviceInfoList(deviceInfoList);
                    dataCallBack.onSuccess(deviceInfoList);

                    break;
                case "test":

                    break;
            }
        } catch (JSONException e) {
            dataCallBack.onError("dealCloudValue err=" + e.getMessage());
        }
    }

    private void addTestData() {
    }


}
