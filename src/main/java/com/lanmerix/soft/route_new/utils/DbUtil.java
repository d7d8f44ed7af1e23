/*
 * Reads and updates rows of the deviceList table through the shared MyDatabaseHelper instance.
 * getDeviceItem maps a matching row into a DeviceItem. updateDevicePws rewrites a device's
 * loginPassword, with quotes doubled by escapeSql.
 */
package com.lanmerix.soft.route_new.utils;

import android.content.Context;
import android.database.Cursor;

import com.lanmerix.soft.common.utils.db.MyDatabaseHelper;
import com.lanmerix.soft.common.utils.db.User;
import com.lanmerix.soft.route_new.adddevice.model.DeviceItem;

public class DbUtil {

    /**
     * 查询数据
     *
     * @param deviceUid 设备UID
     */
    public static DeviceItem getDeviceItem(Context context, String deviceUid) {
        // deviceUid is wrapped in % for LIKE, so any UID containing it matches, and a % or _
        // inside it acts as a wildcard. If several rows match, the loop keeps the last one; if
        // none match, it returns null.
        MyDatabaseHelper dbHelper = MyDatabaseHelper.getInstance(context, User.class);
        Cursor cursor = dbHelper.getCursor("select * from deviceList where deviceUID like ? ", new String[]{"%" + deviceUid + "%"});
        DeviceItem item = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new DeviceItem();
                item.setDeviceUID(cursor.getString(cursor.getColumnIndex("deviceUID")));
                item.setLoginId(cursor.getString(cursor.getColumnIndex("loginId")));
                item.setLoginPassword(cursor.getString(cursor.getColumnIndex("loginPassword")));
                item.setSSID(cursor.getString(cursor.getColumnIndex("SSID")));
                item.setNetworkId(cursor.getInt(cursor.getColumnIndex("networkId")));
            }
        }
        cursor.close();
        return item;
    }


    /**
     * 更新数据
     */
    public static boolean updateDevicePws(Context c, String deviceUid, String devicePws) {
        // Returns false only when execSQL throws; an update that matches no row still returns
        // true.
        boolean flag = true;
        MyDatabaseHelper dbHelper = MyDatabaseHelper.getInstance(c, User.class);
        String execSql = "update deviceList set loginPassword='" + escapeSql(devicePws) + "' where deviceUID='" + escapeSql(deviceUid) + "'";
        try {
            dbHelper.execSQL(execSql);
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil. A null input stays null, which the caller's string
        // concatenation turns into the text null.
        return value == null ? null : value.replace("'", "''");
    }

}
