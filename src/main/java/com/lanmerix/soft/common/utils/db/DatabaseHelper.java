package com.lanmerix.soft.common.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database file. Creating it makes the deviceList table (MyDatabaseHelper.initSocketData)
 * and the ORMLite table of User.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "common.db";

    private final Context context;

    private DatabaseHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
        this.context = context;
    }

    /**
     * A new helper on each call. MyDatabaseHelper closes the database after each write; a helper
     * shared by all callers would leave ORMLite's cached connection on a closed database.
     */
    public static DatabaseHelper getHelper(Context context, int version) {
        return new DatabaseHelper(context.getApplicationContext(), version);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        MyDatabaseHelper.initSocketData(db, context);
        try {
            TableUtils.createTable(connectionSource, User.class);
        } catch (SQLException e) {
            throw new android.database.SQLException("create table of User failed", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Version 1 is the only schema, so there is nothing to migrate.
    }
}
