/*
 * Opens the local-storage SQLite file at schema version 2. A new file gets a data table keyed by
 * text, with value and size columns.
 */
package com.cocos.game;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LocalStorageOpenHelper extends SQLiteOpenHelper {

    public LocalStorageOpenHelper(Context context, String file) {
        super(context, file, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists data('key' text primary key,'value' text,'size' integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 adds the size column and backfills it as key length plus value
        // length; for example, key "ab" and value "xyz" give 5. Each statement's failure is only
        // printed, so the second still runs.
        if (oldVersion == 1) {
            try {
                db.execSQL("alter table data add size integer");
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                db.execSQL("update data set size = length(data.'key') + length(data.'value')");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
