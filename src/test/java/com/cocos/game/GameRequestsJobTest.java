/*
 * Tests that call the handle's permission, subpackage and custom-command hosts through their
 * JNI-side entry points. They then read what went back to the engine from EngineCalls, which
 * records each native call's arguments in call order. Answers posted to the main looper only show
 * up after idle(). Script runs are answered by ShadowCustomCommandJNI.game, a static function each
 * test sets to produce a script's result. setUp resets GameEngine and clears that function, so no
 * test sees another's state.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.EngineCalls;
import engine.ShadowCustomCommandJNI;
import engine.GameEngine;

/**
 * What the running game asks of the host through the handle's modules: scope authorization,
 * subpackage loading and custom commands; and scripts the host runs in the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRequestsJobTest extends EngineJobTest {
    private CocosGameHandleBase handle;

    @Before
    public void setUp() {
        GameEngine.reset();
        // The field is static, so it is cleared both before and after each test; otherwise one
        // test's script behaviour would carry into the next.
        ShadowCustomCommandJNI.game = null;
        handle = EngineSide.newHandle();
    }

    @After
    public void tearDown() {
        ShadowCustomCommandJNI.game = null;
    }

    /**
     * Runs everything queued on the main looper, so answers posted there are recorded before the
     * assertions read them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parses the second argument of the index-th nativeOnAuthorize call, a JSON string holding
     * granted and denied arrays or an error field.
     */
    private JSONObject authorizeAnswer(int index) throws Exception {
        return new JSONObject((String) EngineCalls.of("nativeOnAuthorize").get(index)[1]);
    }

    @Test
    public void scopeAuthorizationIsAnsweredByTheHost() throws Exception {
        List<String> asked = new ArrayList<>();
        handle.setGameQueryPermissionListener((h, type, reason) -> {
            asked.add(type + "|" + reason);
            // Grants everything except scope.camera, so the two requests below produce one grant
            // and one denial.
            h.complete(type, !type.equals("scope.camera"));
        });

        // Short names in the JSON list reach the listener with a "scope." prefix, and "location"
        // becomes scope.userLocation. The reason is passed through, including null.
        handle.permissionHost._onJniAuthorize("[\"location\"]", "to find rivals");
        handle.permissionHost._onJniAuthorize("[\"camera\"]", null);
        idle();

        assertEquals("[scope.userLocation|to find rivals, scope.camera|null]", asked.toString());
        assertEquals("scope.userLocation", authorizeAnswer(0).getJSONArray("granted").getString(0));
        assertEquals(0, authorizeAnswer(0).getJSONArray("denied").length());
        assertEquals("scope.camera", authorizeAnswer(1).getJSONArray("denied").getString(0));
    }

    @Test
    public void authorizationWithoutListenerDeniesAllAndABadListIsAnError() throws Exception {
        // With no listener, every requested scope is denied. The denied array keeps the names as
        // sent, without the prefix.
        handle.permissionHost._onJniAuthorize("[\"record\",\"camera\"]", null);
        idle();
        assertEquals("[\"record\",\"camera\"]", authorizeAnswer(0).getJSONArray("denied").toString());

        handle.setGameQueryPermissionListener((h, type, reason) -> h.complete(type, true));
        // An empty list is answered with an error field rather than a grant or a denial, even
        // though a listener is set.
        handle.permissionHost._onJniAuthorize("[]", null);
        idle();
        assertEquals("invalid permission string", authorizeAnswer(1).getString("error"));
    }

    @Test
    public void aSubpackageLoadReportsProgressAndSuccessOrFailure() {
        List<String> loads = new ArrayList<>();
        handle.setGameLoadSubpackageListener((h, path) -> {
            loads.add(path);
            // Progress of 50 out of 100 is reported before the outcome. The assertions below show
            // both counts arrive as longs.
            h.progress(50, 100);
            if (path.endsWith("level2")) h.success(); else h.failure("no such package");
        });

        // The first argument is the subpackage name and the second is its path. The listener sees
        // only the path; success reports both, and failure reports the name with the message.
        handle.subpackageHost._loadSubpackage("level2", "/games/g1/level2");
        handle.subpackageHost._loadSubpackage("level9", "/games/g1/level9");
        idle();

        assertEquals("[/games/g1/level2, /games/g1/level9]", loads.toString());
        Object[] progress = EngineCalls.of("nativeOnLoadSubpackageProgress").get(0);
        assertEquals("level2", progress[1]);
        assertEquals(50L, progress[2]);
        assertEquals(100L, progress[3]);
        Object[] success = EngineCalls.of("nativeOnLoadSubpackageSuccess").get(0);
        assertEquals("level2", success[1]);
        assertEquals("/games/g1/level2", success[2]);
        Object[] failure = EngineCalls.of("nativeOnLoadSubpackageFailure").get(0);
        assertEquals("level9", failure[1]);
        assertEquals("no such package", failure[2]);
    }

    @Test
    public void aSubpackageLoadWithoutLoaderFailsUnderItsName() {
        // With no loader listener, the host fails the load itself with a fixed message.
        handle.subpackageHost._loadSubpackage("level2", "/games/g1/level2");
        idle();
        Object[] failure = EngineCalls.of("nativeOnLoadSubpackageFailure").get(0);
        assertEquals("level2", failure[1]);
        assertEquals("can't find subpackage loader", failure[2]);
    }

    @Test
    public void customCommandsReachTheHostAndTheirResultsTheGame() {
        handle.setCustomCommandListener(new CocosGameHandleV2.CustomCommandListener() {
            @Override
            public void onCallCustomCommand(CocosGameHandleV2.CustomCommandHandle h, Bundle command) {
                // A command arrives as a Bundle of positional keys, with "0" holding the command
                // name.
                if ("share".equals(command.getString("0"))) {
                    h.pushResult("shared");
                    h.pushResult(3L);
                    h.success();
                } else {
                    h.failure("unknown command " + command.getString("0"));
                }
            }

            @Override
            public void onCallCustomCommandSync(CocosGameHandleV2.CustomCommandHandle h, Bundle command) {
                h.pushResult(command.getString("0") + "!");
                h.success();
            }
        });
        Bundle share = new Bundle();
        share.putString("0", "share");
        handle.customCommandHost._callCustomCommand(5, share);
        // Read without idling, so the completion is recorded during _callCustomCommand itself.
        // Index 1 is the callback id, 2 the success flag, 3 the results Bundle and 4 the error
        // message.
        Object[] done = EngineCalls.of("NativeOnCallCustomCommandComplete").get(0);
        assertEquals(5, done[1]);
        assertEquals(true, done[2]);
        Bundle results = (Bundle) done[3];
        // Two pushResult calls give argc 2. Each value is stored under its index, with a type tag
        // under "type" plus that index, so "type0" is "string".
        assertEquals(2, results.getInt("argc"));
        assertEquals("shared", results.getString("0"));
        assertEquals("string", results.getString("type0"));

        Bundle dance = new Bundle();
        dance.putString("0", "dance");
        handle.customCommandHost._callCustomCommand(6, dance);
        Object[] unknown = EngineCalls.of("NativeOnCallCustomCommandComplete").get(1);
        assertEquals(false, unknown[2]);
        assertEquals("unknown command dance", unknown[4]);

        Bundle out = new Bundle();
        // The sync variant fills the caller's out Bundle in place instead of calling back to the
        // engine.
        handle.customCommandHost._callCustomCommandSync(share, out);
        assertEquals("share!", out.getString("0"));
    }

    @Test
    public void customCommandsWithoutListenerAreUnsupported() {
        // With no listener both variants refuse: the async call reports "unsupported", and the
        // sync call leaves out empty.
        handle.customCommandHost._callCustomCommand(9, new Bundle());
        Object[] done = EngineCalls.of("NativeOnCallCustomCommandComplete").get(0);
        assertEquals(false, done[2]);
        assertEquals("unsupported", done[4]);
        Bundle out = new Bundle();
        handle.customCommandHost._callCustomCommandSync(new Bundle(), out);
        assertTrue(out.isEmpty());
    }

    @Test
    public void aHostScriptGivesTheGamesResultOrError() {
        // A script starting with "return" is answered with the text after its seven-character
        // "return " prefix, so "return 42" gives "42". Any other script fails with SyntaxError.
        ShadowCustomCommandJNI.game = script -> script.startsWith("return")
                ? new ShadowCustomCommandJNI.ScriptResult(true, script.substring(7), null, null)
                : new ShadowCustomCommandJNI.ScriptResult(false, null, null, "SyntaxError");
        List<String> seen = new ArrayList<>();
        CocosGameHandleV2.GameRunScriptListener listener = new CocosGameHandleV2.GameRunScriptListener() {
            @Override
            public void onSuccess(String result, Bundle extra) {
                seen.add("ok " + result);
            }

            @Override
            public void onFailure(Throwable error) {
                seen.add("failed " + error.getMessage());
            }
        };
        handle.runScript("return 42", listener);
        handle.runScript("4 2 (", listener);
        // Both outcomes are delivered through the main looper, so they appear only after idling,
        // in the order the scripts were submitted.
        idle();
        assertEquals("[ok 42, failed SyntaxError]", seen.toString());

        // With no game function set, runScript fails at once, without idling, and its message
        // becomes the third entry.
        ShadowCustomCommandJNI.game = null;
        handle.runScript("return 1", listener);
        assertEquals("failed no running game to run the script", seen.get(2));
    }
}
