/*
 * Supplies SQLiteDatabase with cursors whose query has a fixed set of string arguments bound to
 * its placeholders before being wrapped in a plain SQLiteCursor.
 */
package app.runtime;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public final class BindArgsCursorFactory implements SQLiteDatabase.CursorFactory {
    public final String[] bindArgs;

    public BindArgsCursorFactory(String[] bindArgs) {
        this.bindArgs = bindArgs;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        String[] args = this.bindArgs;
        if(args != null) {
            for(int i = 0; i < args.length; ++i) {
                // SQLite placeholders are numbered from 1, so args[0] binds to the first one.
                query.bindString(i + 1, args[i]);
            }
        }

        return new SQLiteCursor(driver, editTable, query);
    }
}
