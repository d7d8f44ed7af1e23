/*
 * Gathers the provisioning data of known devices and asks CheckDeviceLive which of them are live,
 * reporting through one DataCallBack. check() first runs DBRegisterDevice, and only if that
 * succeeds does it read the local deviceList table. If the table is empty, it falls back to the
 * cloud value stored under "deviceList", which needs a successful login. Both sources are mapped
 * to the same uuid/provision_key/provision_seed objects before CheckDeviceLive runs. Local and
 * liveness failures arrive through onSuccess as message strings, while cloud failures go to
 * onError, so a caller must inspect any success value.
 */
package com.lanmerix.soft.route_new.socketCheck;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.db.MyDatabaseHelper;
import com.lanmerix.soft.common.utils.db.User;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiConnect;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.check.CheckData;
import com.lanmerix.soft.route_new.check.CheckDeviceLive;
import com.lanmerix.soft.route_new.check.DBRegisterDevice;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceList implements CheckData {

    /**
     * Shared instance made by getInstance. Once set, it keeps the first context and callback.
     */
    static GetDeviceList instance;
    private Context mContext;
    private DataCallBack dataCallBack;
    private String logTage="GetDeviceList";


    public GetDeviceList(Activity context, DataCallBack dataCallBack) {
        this.mContext = context;
        this.dataCallBack = dataCallBack;
    }


    /**
     * Returns the instance created on the first call; the arguments of later calls are not used.
     */
    public static GetDeviceList getInstance(Activity context, DataCallBack dataCallBack) {
        if (instance == null) {
            instance = new GetDeviceList(context, dataCallBack);
        }
        return instance;
    }

    @Override
    public void check() {
        getDBRegisterDeviceBean();

    }

    private void getDBRegisterDeviceBean() {
        DBRegisterDevice dbRegisterDevice = new DBRegisterDevice(mContext, new DataCallBack() {
            @Override
            public void onError(String s) {
                // Every branch passes the message on through onSuccess. A registration error
                // therefore ends the flow as a success that carries the error text.
                if (s.contains("nodata")) {
                    dataCallBack.onSuccess(s);
                } else if (s.contains("no such table")) {
                    dataCallBack.onSuccess(s);
                } else if (s.contains("Cursor")) {
                    dataCallBack.onSuccess(s);
                } else if (s.contains("network err")) {
                    dataCallBack.onSuccess(s);
                } else {
                    dataCallBack.onSuccess(s);
                }
            }

            @Override
            public void onSuccess(Object o) {
                // Only a successful registration check goes on to the liveness check.
                checkDeviceLive();
            }
        }, "");
        dbRegisterDevice.check();
    }

    private void checkDeviceLive() {

        // With no network connection the flow stops and reports "wifi err" as a success value.
        if (!WifiConnect.getInstance().isNetworkConnected(mContext)) {
            dataCallBack.onSuccess("wifi err");
            return;
        }
        JSONArray jsonArray = new JSONArray();

        MyDatabaseHelper mySQLHelper = MyDatabaseHelper.getInstance(mContext, User.class);
        try {


            // Columns mkey and seed become provision_key and provision_seed, the same shape
            // dealCloudValue builds. A row with uuid=u1, mkey=k1 and seed=s1 adds
            // {"uuid":"u1","provision_key":"k1","provision_seed":"s1"}.
            Cursor cursor = mySQLHelper.getCursor("select * from deviceList ", new String[0]);
            int count = cursor.getCount();

            if (count > 0) {
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
                    jsonObject.put("provision_key", cursor.getString(cursor.getColumnIndex("mkey")));
                    jsonObject.put("provision_seed", cursor.getString(cursor.getColumnIndex("seed")));
                    jsonArray.put(jsonObject);
                }
            }
            // The cursor is closed before either branch, so neither the cloud path nor the
            // liveness path holds it.
            cursor.close();

            // No locally stored devices: fall back to the cloud list
            if (count <= 0) {
                getCloudDeviceLive("deviceList");
                return;
            }

            checkDeviceLive(jsonArray);

        } catch (Exception e) {
            // Database and JSON exceptions also end as onSuccess, carrying the exception message.
            dataCallBack.onSuccess(e.getMessage());
        }
    }

    private void checkDeviceLive(JSONArray jsonArray) {
        CheckDeviceLive checkDeviceLive = new CheckDeviceLive(mContext, new DataCallBack() {
            @Override
            public void onError(String s) {

                // A failed liveness check clears the shared CheckDeviceLiveBean before reporting.
                BaseApplication.getInstance().setCheckDeviceLiveBean(null);

                // compareTo returns 0 only when the error text is exactly "401", the
                // session-timeout code, and that case is only logged. The flow still reports
                // success with a prefix, for example "checkDeviceLive err=401".
                if (s.compareTo("401") == 0) {
                    LogUtil.e("checkDeviceLive", "session超时");
                }
                dataCallBack.onSuccess("checkDeviceLive err=" + s);
            }

            @Override
            public void onSuccess(Object o) {

                // The liveness result is passed through unchanged.
                dataCallBack.onSuccess(o);
            }
        });
        checkDeviceLive.setJsonArrayCheckDeviceLive(jsonArray);
        checkDeviceLive.check();
    }

    /**
     * 从云端获取数据
     */
    private void getCloudDeviceLive(String key) {
        // The cloud value is fetched only after a successful login; otherwise the flow ends in
        // onError.
        if (!DeviceManager.getInstance(mContext).isbSuccessfulLogin()) {
            dataCallBack.onError("cloudGetValue=error=Login fail");
            return;
        }

        CloudGetValue cloudGetValue = new CloudGetValue(mContext, new DataCallBack() {
            @Override
            public void onError(String s) {

                LogUtil.e(logTage,s);
                dataCallBack.onError("cloudGetValue=error=" + s);
            }

            @Override
            public void onSuccess(Object o) {
                LogUtil.e(logTage,o.toString());
                // The cloud result is cast to JSONArray, so any other type throws
                // ClassCastException here.
                dealCloudValue((JSONArray) o, key);
            }
        });
        cloudGetValue.setJsonParam(key);//获取云端数组类型数据

        cloudGetValue.check();

    }

    /**
     * 处理返回的数据
     */
    private void dealCloudValue(JSONArray jsonArray, String key) {

        try {
            // Only "deviceList" is processed; "test" and any other key return without calling the
            // callback.
            if (key.equals("deviceList")) {
                JSONObject jsonObject = JsonUtil.getInstance().findJSONArray(jsonArray, "key", "deviceList");
                // A non-zero result in the matching entry means the lookup failed, and the whole
                // entry becomes the error text.
                if (jsonObject.getInt("result") != 0) {
                    dataCallBack.onError("dealCloudValue=error=" + jsonObject.toString());
                    return;
                }

                String value = jsonObject.getString("value");
                // value holds the device list as a JSON string, so it is parsed again into an
                // array.
                JSONArray devices = new JSONArray(value);
                JSONArray provisions = new JSONArray();
                for (int j = 0; j < devices.length(); j++) {
                    JSONObject device = devices.getJSONObject(j);

                    JSONObject provision = new JSONObject();
                    provision.put("uuid", device.getString("uuid"));
                    provision.put("provision_key", device.getString("mkey"));
                    provision.put("provision_seed", device.getString("seed"));
                    provisions.put(provision);
                }
                // An empty cloud list ends in onError. An empty local table, by contrast, falls
                // through to the cloud.
                if (provisions.length() > 0) {
                    checkDeviceLive(provisions);
                } else {
                    dataCallBack.onError("checkDeviceLive_no data");

                }
            } else if (key.equals("test")) {

            } else {

            }
        } catch (JSONException e) {
            // A missing field, such as mkey in any one device, aborts the whole list and is
            // reported as "checkDeviceLive_" plus the message.
            e.printStackTrace();
            dataCallBack.onError("checkDeviceLive_" + e.getMessage());
        }


    }
}
