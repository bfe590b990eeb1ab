/*
 * Starts a game whose start options name ls.db in the app's files directory and give a size limit
 * in megabytes. The tests then call the storage module's private methods through EngineSide.call
 * with plain arguments. A second start on the same file checks that data outlives a game run.
 */
package com.cocos.game;

import static com.cocos.game.EngineSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's localStorage as the engine reaches it: the handle opens the SQLite file named in the
 * start options when the game starts, and the engine calls ModuleLocalStorageJNI's "_" methods.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageJobTest extends EngineJobTest {
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    /**
     * Every start uses the same database path, so a later start sees what an earlier one wrote,
     * once that one has been closed.
     */
    private ModuleLocalStorageJNI startGame(int limitMb) {
        CocosGameHandleBase handle = EngineSide.newHandle();
        Bundle options = new Bundle();
        options.putString("rt_user_game_local_storage_path", new File(dir, "ls.db").getAbsolutePath());
        options.putString("rt_user_game_temp_path", dir.getAbsolutePath());
        options.putString("rt_user_game_data_path", dir.getAbsolutePath());
        options.putInt("rt_game_start_opt_limit_local_storage", limitMb);
        assertTrue(handle.setGameStartOptions("game1", options));
        handle.start("main.js");
        // The module is read after start, because the database file is opened when the game
        // starts.
        return handle.storageHost.storage;
    }

    @Test
    public void itemsAreStoredCountedAndKeptForTheNextGameRun() {
        ModuleLocalStorageJNI storage = startGame(10);
        assertEquals(true, call(storage, "_setItem", "best", "1200"));
        assertEquals(true, call(storage, "_setItem", "name", "pink"));
        assertEquals(true, call(storage, "_setItem", "best", "98765"));
        assertEquals("98765", call(storage, "_getItem", "best"));
        assertEquals(2, call(storage, "_getLength"));
        assertEquals(Arrays.asList("best", "name"),
                Arrays.asList(call(storage, "_getKey", 0), call(storage, "_getKey", 1)));
        assertNull(call(storage, "_getKey", 2));
        // The size counts the characters of keys plus values: best (4) + 98765 (5) + name (4) +
        // pink (4) = 17. Overwriting best replaced 1200 rather than adding to it.
        assertEquals(4L + 5 + 4 + 4, call(storage, "_getCurrentSize"));
        // The limit is the megabyte count times 1024 * 1024, so 10 gives 10,485,760.
        assertEquals(10L * 1024 * 1024, call(storage, "_getLimitSize"));
        assertEquals(true, call(storage, "_removeItem", "name"));
        assertEquals(false, call(storage, "_removeItem", "name"));
        // Closed before the second start so that start can open the same file again.
        call(storage, "_closeDatabaseSQLite");

        ModuleLocalStorageJNI again = startGame(10);
        assertEquals("98765", call(again, "_getItem", "best"));
        assertEquals(4L + 5, call(again, "_getCurrentSize"));
        assertEquals(true, call(again, "_clear"));
        assertEquals(0, call(again, "_getLength"));
        assertEquals(0L, call(again, "_getCurrentSize"));
    }

    @Test
    public void aWritePastTheLimitIsRefusedAndChangesNothing() {
        ModuleLocalStorageJNI storage = startGame(1);
        // The 1 MB limit is 1,048,576. The key "blob" (4) plus 1,048,573 characters makes
        // 1,048,577, one over the limit, so the write is refused and the size stays 0. One
        // character fewer fills the limit exactly.
        char[] big = new char[1024 * 1024 - 3];
        Arrays.fill(big, 'x');
        assertFalse((Boolean) call(storage, "_setItem", "blob", new String(big)));
        assertEquals(0L, call(storage, "_getCurrentSize"));
        assertTrue((Boolean) call(storage, "_setItem", "blob", new String(big, 0, big.length - 1)));
        assertEquals(1024L * 1024, call(storage, "_getCurrentSize"));
    }
}
