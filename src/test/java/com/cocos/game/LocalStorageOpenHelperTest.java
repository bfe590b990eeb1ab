/*
 * Checks the local-storage database upgrade path. The test first writes a version-1 file by hand,
 * with a two-column data table holding one row, and closes it. It then opens that file through
 * LocalStorageOpenHelper and checks that the row now has a filled size column and that the version
 * is 2.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageOpenHelperTest {

    @Test
    public void upgradeFromVersionOneAddsAndBackfillsTheSizeColumn() {
        Context context = RuntimeEnvironment.getApplication();
        // The schema is created with raw SQL and no size column, so only the helper's upgrade step
        // can add that column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ls.db"), null);
        old.execSQL("create table data('key' text primary key,'value' text)");
        old.execSQL("insert into data values('ab','xyz')");
        old.setVersion(1);
        old.close();

        // Opening through the helper finds version 1 on disk, so it runs the upgrade before
        // returning the database.
        SQLiteDatabase db = new LocalStorageOpenHelper(context, "ls.db").getReadableDatabase();
        try (Cursor c = db.rawQuery("select size from data where key = ?", new String[]{"ab"})) {
            c.moveToFirst();
            // Five is the two characters of the key "ab" plus the three of the value "xyz", so the
            // existing row was backfilled and not left at a default.
            assertEquals(5, c.getInt(0));
        }
        assertEquals(2, db.getVersion());
    }
}
