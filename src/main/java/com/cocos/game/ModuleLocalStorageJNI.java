/*
 * Keeps key/value strings in the SQLite table "data" (columns key, value, size) under a quota
 * counted in characters. init must run before create: init sets the quota and the open helper, and
 * create opens the database and sums the size column into currentSize. _setItem, _removeItem and
 * _clear keep currentSize in step with the rows they change, and the getters read that cached
 * figure. The constructor registers a DatabaseStateListener on the game system.
 */
package com.cocos.game;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

final class ModuleLocalStorageJNI {

    public SQLiteDatabase database;
    public LocalStorageOpenHelper dbHelper;

    /**
     * Default quota of 10485760, measured as String.length() characters, not bytes.
     */
    public long maxSize = 1024 * 1024 * 10;
    public long currentSize = 0;

    public ModuleLocalStorageJNI(GameSystemJNI gameSystem){
        gameSystem.addGameStateChangeListener(new DatabaseStateListener(this, gameSystem));
    }

    public void init(Context context, String filePath, int maxSizeInMB) {
        // For example, maxSizeInMB 5 gives a quota of 5242880 characters.
        maxSize = 1024 * 1024 * maxSizeInMB;
        dbHelper = new LocalStorageOpenHelper(context, filePath);
    }

    public void create(){
        database = dbHelper.getWritableDatabase();
        // Reset before the query, so an exception or a missing row leaves the total at 0.
        currentSize = 0;
        try {
            Cursor cursor = database.rawQuery("select sum(size) as currentSize from data", null);
            if (cursor.moveToNext()) {
                currentSize = cursor.getLong(cursor.getColumnIndex("currentSize"));
            }
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Native
    final native void nativeCreate(long jniPtr);

    final native void nativeDestroy(long jniPtr);

    /**
     * Checks the quota before writing. New key "ab" with value "xyz" at currentSize 10: keyDelta
     * 2, valueSize 3, newSize 15, stored size 5. Setting "ab" again to "hello": keyDelta -3,
     * newSize 15 - 3 + 5 = 17, stored size 7, which is the old 5 plus the 2 added.
     */
    private boolean _setItem(String key, String value) {
        SQLiteDatabase db = database;

        long maxSize = this.maxSize;
        long currentSize = this.currentSize;

        long result;
        try {
            long valueSize = value.length();
            long keyDelta = key.length();
            String previousValue = LocalStorageQuery.getValue(db, key);
            if (previousValue != null) {
                keyDelta = -previousValue.length();
            }

            long newSize = currentSize + keyDelta + valueSize;
            if (newSize <= maxSize) {
                Object[] params = new Object[3];
                params[0] = key;
                params[1] = value;
                // The row's size is key length plus value length, the same amount the running
                // total counts for this entry.
                params[2] = valueSize + key.length();
                db.execSQL("replace into data('key', 'value', 'size')values(?,?, ?)", params);
                result = newSize;
            } else {
                String tipMsg = "setItem:fail exceed storage max number of char " + maxSize;
                CocosRuntimeLogJNI.Log(Log.WARN, "rt_local_storage_java", tipMsg);
                Log.e("rt_local_storage_java", tipMsg);
                // Over quota: nothing is written and currentSize is unchanged.
                result = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }

        // Only a successful write updates the cached total; any exception above leaves it as it
        // was.
        if (result >= 0) {
            this.currentSize = result;
            return true;
        }
        return false;
    }

    private long _getCurrentSize() {
        return currentSize;
    }

    private String _getItem(String key) {
        return LocalStorageQuery.getValue(database, key);
    }

    /**
     * Walks the cursor linearly up to index. A negative or too-large index, or a query error,
     * returns null.
     */
    private String _getKey(int index) {
        String key = null;
        SQLiteDatabase db = database;
        try {
            Cursor cursor = db.rawQuery("select data.'key' from data order by 'rowid' asc", null);
            if (index >= 0 && index < cursor.getCount()) {
                int i = 0;
                while (cursor.moveToNext()) {
                    if (i == index) {
                        key = cursor.getString(cursor.getColumnIndex("key"));
                        break;
                    }
                    ++i;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    private int _getLength() {
        SQLiteDatabase db = database;
        int tmpTotal = 0;
        try {
            Cursor cursor = db.rawQuery("select count(*) as nums from data", null);
            if (cursor.moveToNext()) {
                tmpTotal = cursor.getInt(cursor.getColumnIndex("nums"));
            }
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        // A query error yields 0.
        return tmpTotal;
    }

    private long _getLimitSize() {
        return maxSize;
    }

    private boolean _removeItem(String key) {
        SQLiteDatabase db = database;

        // A non-negative result is taken as the removed entry's size and subtracted from the
        // total; a negative result means failure and leaves the total alone.
        long result = LocalStorageQuery.removeAndGetSize(db, key);
        if (result >= 0) {
            this.currentSize -= result;
            return true;
        }
        return false;
    }

    private boolean _clear() {
        SQLiteDatabase db = database;
        boolean success = false;
        try {
            db.execSQL("delete from data");
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The total is reset only if the delete ran without an exception.
        if (success) {
            this.currentSize = 0;
        }
        return success;
    }

    final void _closeDatabaseSQLite(){
        // The null check makes repeated calls harmless.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private static native void NativeInit();

    static {
        // Runs NativeInit once, when the class is initialized.
        NativeInit();
    }
}
