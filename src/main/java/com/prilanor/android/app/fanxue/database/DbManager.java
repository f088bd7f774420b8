/*
 * Wraps one SQLite database file behind a shared helper. getInstance hands out that helper;
 * SQLiteOpenHelper calls onCreate or onUpgrade, which pass the table work to the TableManager. The
 * remaining methods forward to the SQLiteDatabase stored by openDataBase. That stored handle is
 * shared state: openDataBase must run before any transaction, insert, delete or query, and
 * closeDataBase clears it again.
 */
package com.prilanor.android.app.fanxue.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用的 SQLite 数据库：表由 TableManager 根据注解创建和升级。
 * 用法：openDataBase 后操作，最后 closeDataBase。
 */
public class DbManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "fanxue.db";

    private static final int DB_VERSION = 1;

    /**
     * Shared helper, replaced whenever getInstance is called with a different application context.
     */
    private static DbManager instance;

    private final Context context;

    private final TableManager tableManager = new TableManager();

    /**
     * Null until openDataBase runs and null again after closeDataBase; every forwarding method
     * dereferences it.
     */
    private SQLiteDatabase db;

    private DbManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized DbManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compares against the application context, not the caller's, so all activities of the app
        // get the same instance.
        if (instance == null || instance.context != appContext) {
            instance = new DbManager(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        tableManager.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        tableManager.modifyTables(db, oldVersion, newVersion);
    }

    public void openDataBase(boolean writable) {
        // Either call may run onCreate or onUpgrade on the first open, because SQLiteOpenHelper
        // creates or migrates the file lazily.
        db = writable ? getWritableDatabase() : getReadableDatabase();
    }

    public void closeDataBase() {
        close();
        // With the handle cleared, openDataBase must run again before the next operation.
        db = null;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public long insert(String table, ContentValues values) {
        // The framework returns the new row id, or -1 when the insert fails.
        return db.insert(table, null, values);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }
}
