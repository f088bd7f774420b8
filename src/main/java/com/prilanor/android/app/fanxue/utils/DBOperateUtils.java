/*
 * Replaces and reads back a locally stored address list in the table "address_list_table" through
 * DbManager. saveCityLIst opens the database for writing and wipes the table. It then inserts one
 * row per AddressModel (SX, name, id) inside one transaction. readCityList opens the database
 * read-only and rebuilds the models from the rows, sorted by the PY column. Both methods return
 * quietly when the application instance is missing, swallow every exception and close the database
 * in their finally block.
 */
package com.prilanor.android.app.fanxue.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.database.DbManager;
import com.prilanor.android.app.fanxue.model.AddressModel;

import java.util.ArrayList;

/**
 * 记录地址列表的读取与保存
 */
public class DBOperateUtils {

    /**
     * A null list or a missing application returns before the database is touched, so the stored
     * rows stay as they were.
     */
    public static final void saveCityLIst(final ArrayList<AddressModel> addressList) {
        FXApplication application = FXApplication.getInstance();
        if (application == null || addressList == null)
            return;
        final String addressTable = "address_list_table";
        DbManager mDbManager = null;
        try {
            mDbManager = DbManager.getInstance(application);
            mDbManager.openDataBase(true);
            mDbManager.beginTransaction();
            // A null where clause deletes every row, so after the inserts the table holds exactly
            // the given list; an empty list leaves it empty.
            mDbManager.delete(addressTable, null, null);
            for (int i = 0; i < addressList.size(); i++) {
                AddressModel mAddressModel = addressList.get(i);
                ContentValues mContentValues = new ContentValues();
                mContentValues.put("SX", mAddressModel.SX);
                mContentValues.put("name", mAddressModel.name);
                mContentValues.put("id", mAddressModel.id);
                mDbManager.insert(addressTable, mContentValues);
            }
            // Marking the transaction successful before ending it commits the delete and all
            // inserts together rather than one by one.
            mDbManager.setTransactionSuccessful();
            mDbManager.endTransaction();
        } catch (final Exception e) {

        } finally {
            // The database is closed whether the save succeeded or threw, and only if getInstance
            // got far enough to return a manager.
            if (mDbManager != null)
                mDbManager.closeDataBase();
        }
    }

    public static final ArrayList<AddressModel> readCityList() {
        // Stays null unless at least one row is read, so callers get null for a missing
        // application, an empty table or any exception, never an empty list.
        ArrayList<AddressModel> addressList = null;
        FXApplication application = FXApplication.getInstance();
        if (application == null)
            return addressList;
        DbManager mDbManager = null;
        Cursor cursor = null;
        // Rows come back sorted by the PY column; saveCityLIst writes only SX, name and id.
        String orderBy = "PY";
        String addressTable = "address_list_table";
        try {
            mDbManager = DbManager.getInstance(application);
            mDbManager.openDataBase(false);
            cursor = mDbManager.query(addressTable, null, null, null, null, null, orderBy, null);
            if (cursor != null) {
                // The list is sized to the row count; with zero rows it is never created, and the
                // loop below does not run.
                if (cursor.getCount() > 0)
                    addressList = new ArrayList<AddressModel>(cursor.getCount());
                while (cursor.moveToNext()) {
                    AddressModel mAddressModel = new AddressModel();
                    mAddressModel.id = cursor.getInt(cursor.getColumnIndex("id"));
                    mAddressModel.name = cursor.getString(cursor.getColumnIndex("name"));
                    mAddressModel.SX = cursor.getString(cursor.getColumnIndex("SX"));
                    addressList.add(mAddressModel);
                }
            }
        } catch (final Exception e) {
        } finally {
            // The cursor is closed before the database it reads from, and the isClosed check
            // avoids a second close.
            if (cursor != null) {
                if (!cursor.isClosed())
                    cursor.close();
            }
            if (mDbManager != null)
                mDbManager.closeDataBase();
        }
        return addressList;
    }
}
