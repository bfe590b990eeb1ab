/*
 * Exercises the provider's apps table end to end through a ContentResolver: setUp registers the
 * provider under its authority, rows are inserted through the collection URI, and they are read
 * back through the collection URI or an item URI returned by insert. setUp clears the static
 * DatabaseHelperAccess.instance before registering the provider, so no test starts from a helper
 * set by an earlier test. Unknown paths are checked to throw rather than return null.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cocos.game.content.AppProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.runtime.DatabaseHelperAccess;

/**
 * The runtime's "apps" table through the app's content provider, as the runtime's user records
 * reach it: content://&lt;package&gt;.appProvider/apps and apps/&lt;id&gt;.
 */
@RunWith(RobolectricTestRunner.class)
public class AppProviderJobTest {
    private final Uri apps = Uri.parse("content://" + AppProvider.authority + "/apps");
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Reset before the provider is registered, because a static field outlives a single test.
        DatabaseHelperAccess.instance = null;
        Robolectric.setupContentProvider(AppProvider.class, AppProvider.authority);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues record(String user, String game, int played) {
        ContentValues values = new ContentValues();
        values.put("user_id", user);
        values.put("app_id", game);
        values.put("played", played);
        return values;
    }

    @Test
    public void insertedRecordsAreAnsweredByQueries() {
        Uri first = resolver.insert(apps, record("u1", "g1", 1));
        Uri second = resolver.insert(apps, record("u1", "g2", 0));
        // The returned URI is the collection URI plus the new row id, for example .../apps/1 for
        // the first row.
        assertEquals(apps.toString() + "/" + ContentUris.parseId(first), first.toString());

        // Both rows belong to u1, and sorting by app_id puts g1 first, so the first row reads g1
        // with played 1.
        try (Cursor c = resolver.query(apps, new String[]{"app_id", "played"}, "user_id=?", new String[]{"u1"}, "app_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("g1", c.getString(0));
            assertEquals(1, c.getInt(1));
        }
        // Querying the second row's item URI narrows the result to that row even with the same
        // user selection, so only g2 comes back and the count is 1.
        try (Cursor c = resolver.query(second, new String[]{"app_id"}, "user_id=?", new String[]{"u1"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("g2", c.getString(0));
            assertEquals(1, c.getCount());
        }
        // The item MIME type the provider reports for apps/<id>, asserted exactly as it is
        // returned.
        assertEquals("vnd.android.cursor.item/AppProvider.users", resolver.getType(second));
    }

    @Test
    public void unknownUrisAreRefused() {
        // The provider does not match this path, so both insert and getType must throw instead of
        // returning null.
        Uri other = Uri.parse("content://" + AppProvider.authority + "/users");
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, record("u", "g", 0)));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
    }
}
