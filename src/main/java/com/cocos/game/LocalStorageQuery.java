/*
 * Static helpers read and delete rows of the data table through a caller-supplied database. An
 * instance only builds a ModuleLocalStorageJNI for the given system.
 */
package com.cocos.game;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class LocalStorageQuery {

    public final ModuleLocalStorageJNI storage;

    public LocalStorageQuery(GameSystemJNI system) {
        storage = new ModuleLocalStorageJNI(system);
    }

    /**
     * Returns the value stored for the key, or null when there is no row or the query throws.
     */
    public static String getValue(SQLiteDatabase db, String key) {
        String value = null;
        try {
            Cursor queryKey = db.rawQuery("select value from data where data.'key'=?", new String[] { key });
            while (queryKey.moveToNext()) {
                // A second row for the same key is logged and the loop stops, so the first value
                // found is returned.
                if (value != null) {
                    String message = "The key contains more than one value.";
                    CocosRuntimeLogJNI.Log(5, "rt_local_storage_java", message);
                    Log.e("rt_local_storage_java", message);
                    break;
                }
                value = queryKey.getString(queryKey.getColumnIndex("value"));
            }
            queryKey.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads the row's size and then deletes the row. It returns -1 when the key is absent or
     * anything throws.
     */
    public static long removeAndGetSize(SQLiteDatabase db, String key) {
        long size = -1;
        try (Cursor queryCursor = db.rawQuery("select size from data where data.'key'=?", new String[] { key })) {
            if (queryCursor.moveToNext()) {
                size = queryCursor.getLong(queryCursor.getColumnIndex("size"));
                db.execSQL("delete from data where data.'key'=?", new Object[] { key });
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return size;
    }
}
