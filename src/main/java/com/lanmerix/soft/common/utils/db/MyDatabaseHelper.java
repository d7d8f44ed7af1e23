/*
 * Wraps one database helper in two ways: an ORMLite DAO that stores and lists beans of one class,
 * and raw SQLite calls on named tables. The constructor opens the writable database and caches the
 * DAO, and each getInstance call builds a fresh object. Raw writes reopen the database before the
 * call and close it after, while cursor queries leave it open for the caller.
 */
package com.lanmerix.soft.common.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.Prefs;

import java.sql.SQLException;
import java.util.List;

/**
 *
 * ormlite成功结果 0 失败结果 -1
 *
 */
public class MyDatabaseHelper<Bean> {

    private static MyDatabaseHelper instance;
    DatabaseHelper helper;
    SQLiteDatabase sqliteDatabase;
    String logTag="MyDatabaseHelper";

    /**
     * Cached DAO keyed by Integer ids; it stays null if the constructor's lookup threw.
     */
    private Dao<Bean, Integer> myDao;

    public MyDatabaseHelper(Context context,Class clazz) {
        helper = DatabaseHelper.getHelper(context, 1);
        sqliteDatabase = helper.getWritableDatabase();
        try {
            myDao=getMyDao(clazz);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    public static MyDatabaseHelper getInstance(Context context){
        // Uses ContentValues.class as the DAO's entity class; the raw SQLite methods don't go
        // through the DAO at all.
        instance=new MyDatabaseHelper(context, ContentValues.class);
        return instance;
    }

    public static MyDatabaseHelper getInstance(Context context,Class clazz){
        instance=new MyDatabaseHelper(context,clazz);
        return instance;
    }

    public Dao<Bean, Integer> getMyDao(Class clazz) throws SQLException {
        // Fetches from the helper only on first use; later calls return the cached DAO even when a
        // different class is passed.
        if (myDao == null) {
            myDao = helper.getDao(clazz);
        }
        return myDao;
    }

    /**
     * Returns 0 when the row is created and -1 when either ORMLite's checked SQLException or
     * Android's runtime SQLException is thrown.
     */
    public int insertBean(Context context,Bean bean) {
        try {
            try {
                myDao.create(bean);
                return 0;
            } catch (SQLException e) {
                e.printStackTrace();
                return -1;
            }
        }catch(android.database.SQLException e){
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Returns null if either exception type is thrown; otherwise it returns every row, each
     * printed first to standard output via its toString.
     */
    public List<Bean> queryBean(Context context) {
        List<Bean> list = null;
        try {
            list = myDao.queryForAll();
        }catch(android.database.SQLException e){
            e.printStackTrace();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String bean=list.get(i).toString();
                System.out.println(bean);
            }
        }
        return list;
    }

    /*----------------------------------SQLite--------------------------------------*/

    public void insertValues(String toTable, ContentValues values) {
        startInit();
        // The logged result is the new row id, or -1 when SQLite rejects the insert.
        long result=sqliteDatabase.insert(toTable, null, values);
        LogUtil.i(logTag,"insertValues result="+result);
        endClear();
    }

    public void updateValues(String table, ContentValues values, String whereClause, String[] selectionArgs){
        startInit();
        sqliteDatabase.update(table, values, whereClause, selectionArgs);
        endClear();
    }

    public void deleteValues(String table,String whereClause,String[] whereArgs){
        sqliteDatabase = helper.getWritableDatabase();
        sqliteDatabase.delete(table, whereClause, whereArgs);
        endClear();
    }

    public void execSQL(String sql){
        startInit();
        sqliteDatabase.execSQL(sql);
        endClear();
    }


    /**
     * 查询表
     * @param table
     * @param columns 需要返回列的名称，传null表示返回所有列
     * @param selection 条件，例如"columnName=? AND columnName2=?"
     * @param args 条件对应的值，例如 new String[]{"1","Tom"}
     * @return 查询结果的游标
     */
    public Cursor getCursor(String table,  String[] columns, String selection, String[] args) {
        // Reopens without closing afterward, so the returned cursor stays readable and the caller
        // must close it; grouping, having and ordering are all null.
        sqliteDatabase = helper.getWritableDatabase();
        return sqliteDatabase.query(table, columns, selection, args, null,null,null);
    }


    public Cursor getCursor(String sql, String[] selectorArg) {
        startInit();
        return sqliteDatabase.rawQuery(sql, selectorArg);
    }

    public Cursor getCursor(String sql) {
        startInit();
        // An empty argument array means the SQL must contain no ? placeholders.
        return sqliteDatabase.rawQuery(sql, new String[]{});
    }


    private void startInit() {
        sqliteDatabase = helper.getWritableDatabase();
    }

    /**
     * Closes the handle held in sqliteDatabase, so the next raw call must obtain it again through
     * startInit or getWritableDatabase.
     */
    private void endClear() {
        sqliteDatabase.close();
    }

    /**
     * 初始化socket 联网用的数据
     *
     */
    public void initSocketData(){
        // Takes the writable database, clears deviceList and inserts three sample rows.
        SQLiteDatabase db=helper.getWritableDatabase();
        db.execSQL("delete from deviceList");

        ContentValues values = new ContentValues();
        values.put("uuid", "测试设备");
        values.put("userName", "测试账号");
        values.put("password", "测试密码");
        values.put("deviceName", "测试备注");
        db.insert("deviceList", null, values);
        values = new ContentValues();
        values.put("uuid", "测试设备2");
        values.put("userName", "测试账号2");
        values.put("password", "测试密码2");
        values.put("deviceName", "测试备注2");
        db.insert("deviceList", null, values);
        values = new ContentValues();
        values.put("uuid", "测试设备3");
        values.put("userName", "测试账号3");
        values.put("password", "测试密码3");
        values.put("deviceName", "测试备注3");
        db.insert("deviceList", null, values);

        Cursor cursor=db.rawQuery("select * from deviceList",new String[]{});
        cursor.getCount();

        cursor.close();
    }

    public static void initSocketData(SQLiteDatabase db,Context context){
        // Runs on the database passed in rather than the helper field, so no instance is needed.
        // It throws if deviceList already exists, since the statement has no IF NOT EXISTS. The
        // autoincrement primary key id sits beside twelve text and integer columns.
        db.execSQL("create table deviceList(id integer primary key autoincrement,uuid varchar(30),mac_lan varchar(30),deviceName varchar(40),mkey varchar(30),seed varchar(30),userName varchar(30),password varchar(30),state varchar(10),iconId integer,showIcon integer,https varchar(20),appLang varchar(20))");
        // Records that the table was created by setting param_initDb to true in Prefs.
        Prefs.with(context).writeBoolean("param_initDb",true);
    }
}
