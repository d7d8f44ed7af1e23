/*
 * Checks MyDatabaseHelper against the deviceList table under Robolectric. One test stores a full
 * row, reads it back field by field and deletes it by uuid. The other empties the table, calls
 * initSocketData and counts the rows that follow. Each call goes through getInstance with the
 * application context and User.class.
 */
package com.lanmerix.soft.common.utils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lanmerix.soft.common.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device list rests on the deviceList table: creating the database makes it, and
 * MyDatabaseHelper stores, reads and deletes a row the way LoginAddActivity, DBRegisterDevice and
 * MainFragmentUtils do.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDatabaseHelperTest {

    @Test
    public void deviceListRowIsStoredReadAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();

        ContentValues cv = new ContentValues();
        cv.put("uuid", "uuid-1");
        cv.put("mac_lan", "80:3F:5D:00:00:11");
        cv.put("deviceName", "Home router");
        cv.put("mkey", "mkey-1");
        cv.put("seed", "seed-1");
        cv.put("userName", "admin");
        cv.put("password", "secret");
        cv.put("state", "online");
        cv.put("iconId", 0);
        cv.put("showIcon", true);
        cv.put("https", "1");
        cv.put("appLang", "en");
        MyDatabaseHelper.getInstance(context, User.class).insertValues("deviceList", cv);
        // Storing the row must also leave param_initDb true in Prefs; the false passed here is
        // only the default for a missing key.
        assertTrue(Prefs.with(context).readBoolean("param_initDb", false));

        Cursor cursor = MyDatabaseHelper.getInstance(context, User.class)
                .getCursor("select * from deviceList ", new String[0]);
        // Exactly one row, so the table must hold no other row when this test starts.
        assertEquals(1, cursor.getCount());
        cursor.moveToNext();
        assertEquals("uuid-1", cursor.getString(cursor.getColumnIndex("uuid")));
        assertEquals("80:3F:5D:00:00:11", cursor.getString(cursor.getColumnIndex("mac_lan")));
        assertEquals("Home router", cursor.getString(cursor.getColumnIndex("deviceName")));
        assertEquals("secret", cursor.getString(cursor.getColumnIndex("password")));
        // The boolean put for showIcon is read back as the integer 1.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("showIcon")));
        cursor.close();

        // sqlEscapeString quotes the value, giving the condition uuid='uuid-1'.
        MyDatabaseHelper.getInstance(context, User.class)
                .execSQL("delete from deviceList where uuid=" + DatabaseUtils.sqlEscapeString("uuid-1"));
        cursor = MyDatabaseHelper.getInstance(context, User.class)
                .getCursor("select * from deviceList ", new String[0]);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void socketSampleRowsAreWrittenAfterAWrite() {
        MyDatabaseHelper helper = MyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), User.class);
        // Emptying the table first means every row counted below comes from initSocketData.
        helper.execSQL("delete from deviceList");
        helper.initSocketData();
        // The trailing % in the bound argument makes this a prefix match, so exactly three rows
        // must have a password starting with that prefix.
        Cursor cursor = helper.getCursor("select * from deviceList where password like ?", new String[]{"测试密码%"});
        assertEquals(3, cursor.getCount());
        cursor.close();
    }
}
