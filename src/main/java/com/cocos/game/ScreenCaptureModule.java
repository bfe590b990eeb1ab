/*
 * Implements the runtime's screen module: screenshot detection, screen brightness and
 * keep-screen-on. For detection, two MediaStoreObservers watch the internal and external image
 * URIs, and each change calls checkLatestImage. That method reads the newest image's file path and
 * hands it to handleNewPath, which sends a path containing a screenshot keyword to native once. A
 * missing album permission is handled by posting a task to the main thread, and
 * AlbumPermissionHandle works on the shared pendingPaths list and permission. Brightness and
 * keep-screen-on requests are also posted to the main thread, where applyScreenBrightness clamps
 * the value and lets an optional host listener refuse it before writing the window attributes.
 */
package com.cocos.game;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public final class ScreenCaptureModule extends ModuleRuntimeScreenJNI {

    public CocosGameHandleV2.GameQuerySystemPermissionListener permissionListener;
    public final String permission;
    public final AlbumPermissionHandle permissionHandle;
    public HandlerThread handlerThread = null;
    public MediaStoreObserver externalObserver;
    public MediaStoreObserver internalObserver;
    public final GameSystemJNI gameSystem;
    /**
     * Lower-case substrings tested against the lower-cased image path; any single match marks the
     * image as a screenshot.
     */
    public final String[] screenKeywords = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "截屏"};
    /**
     * True while both observers are registered; keeps them from being registered or unregistered
     * twice.
     */
    public boolean observing;
    /**
     * Shared with AlbumPermissionHandle, which returns early when the list is empty and removes
     * the permission string from it.
     */
    public final ArrayList pendingPaths;
    /**
     * Path of the last image seen, so repeated change notifications for the same file report it
     * only once.
     */
    public String lastPath;
    public CocosGameHandleV2.GameScreenStateChangeListener screenStateListener;
    public final String[] dataColumns;

    public ScreenCaptureModule(GameSystemJNI system) {
        this.dataColumns = new String[]{MediaStore.Images.Media.DATA};
        // Android 13 split storage reads into per-media permissions, so images need
        // READ_MEDIA_IMAGES there and READ_EXTERNAL_STORAGE before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            this.permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        this.permissionHandle = new AlbumPermissionHandle(this);
        this.gameSystem = system;
        this.pendingPaths = new ArrayList();
        this.observing = false;
        this.gameSystem.addGameStateChangeListener(new ScreenStateListener(this));
    }

    /**
     * Queries uri for the single most recently added image and passes its DATA path to
     * handleNewPath. The cursor is closed on success and after a caught Exception; on any other
     * Throwable it is closed before rethrowing.
     */
    public static void checkLatestImage(ScreenCaptureModule owner, Uri uri) {
        Cursor cursor = null;
        try {
            // From Android 8.0 the sort order and limit go in a query Bundle. Older releases
            // append the limit to the sort string instead, giving "date_added desc limit 1".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArgs = new Bundle();
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media.DATE_ADDED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = androidx.core.graphics.drawable.Api26Impl.query(owner.gameSystem.context.getContentResolver(), uri, owner.dataColumns, queryArgs);
            } else {
                cursor = owner.gameSystem.context.getContentResolver().query(uri, owner.dataColumns, null, null, "date_added desc limit " + 1);
            }
            // An empty result, with no images under uri, skips the check.
            if (cursor != null && cursor.moveToFirst()) {
                owner.handleNewPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            }
            if (cursor == null || cursor.isClosed()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor == null || cursor.isClosed()) {
                return;
            }
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
    }

    /**
     * Enabling registers both observers once and, if the album permission is not granted, posts
     * ScreenshotPermissionTask to the main thread; the observers stay registered in that case.
     * Disabling unregisters them only when they are registered.
     */
    @Override // com.cocos.game.ModuleRuntimeScreenJNI
    public final void _enableCaptureScreen(boolean enable) {
        if (enable) {
            if (!this.observing) {
                // notifyForDescendants is true, so changes to individual image rows under the
                // collection URI are reported too.
                this.gameSystem.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, this.internalObserver);
                this.gameSystem.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.externalObserver);
                this.observing = true;
            }
            if (ContextCompat.checkSelfPermission(this.gameSystem.context, this.permission) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new ScreenshotPermissionTask(this));
            return;
        }
        if (this.observing) {
            this.gameSystem.context.getContentResolver().unregisterContentObserver(this.internalObserver);
            this.gameSystem.context.getContentResolver().unregisterContentObserver(this.externalObserver);
            this.observing = false;
        }
    }

    /**
     * Returns the window's brightness override when one is set. A window value of -1 means no
     * override, so the system setting (0 to 255) is read and scaled to 0..1; for example, 128
     * gives about 0.502. If that read throws, -1 is returned.
     */
    @Override // com.cocos.game.ModuleRuntimeScreenJNI
    public final float _getScreenBrightness() {
        Window currentWindow;
        GameActivity2 activity = (GameActivity2) this.gameSystem.weakSelf.get();
        float brightness = -1.0f;
        if (!(activity == null || (currentWindow = activity.getGameWindow()) == null)) {
            brightness = currentWindow.getAttributes().screenBrightness;
        }
        if (brightness == -1.0f) {
            ContentResolver contentResolver = this.gameSystem.context.getContentResolver();
            try {
                return ((float) Settings.System.getInt(contentResolver, "screen_brightness")) / 255.0f;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return brightness;
    }

    @Override // com.cocos.game.ModuleRuntimeScreenJNI
    public final void _setKeepScreenOn(int handle, boolean keepScreenOn) {
        // The change is applied later on the main thread by KeepScreenOnTask, so this call returns
        // before it takes effect.
        new Handler(Looper.getMainLooper()).post(new KeepScreenOnTask(this, keepScreenOn, handle));
    }

    @Override // com.cocos.game.ModuleRuntimeScreenJNI
    public final void _setScreenBrightness(int requestId, float value) {
        // Also deferred to the main thread; requestId travels with the value to
        // ScreenBrightnessTask.
        new Handler(Looper.getMainLooper()).post(new ScreenBrightnessTask(this, requestId, value));
    }

    /**
     * Reports path to native when it differs from the previous path and contains a keyword in any
     * letter case. For example, ".../Pictures/Screenshots/Screenshot_01.png" contains "screenshot"
     * once lower-cased and is reported, while the same path on the next notification is skipped.
     * path must be non-null because equals is called on it.
     */
    public final void handleNewPath(String path) {
        if (!path.equals(this.lastPath)) {
            String lowerPath = path.toLowerCase();
            String[] screenKeywordList = this.screenKeywords;
            for (String keyword : screenKeywordList) {
                if (lowerPath.contains(keyword)) {
                    nativeOnUserCaptureScreen(this.gameSystem.getJNIPtr(), path);
                    // Stopping at the first match reports one image only once.
                    break;
                }
            }
        }
        // Updated even for paths that are not screenshots, so only a new newest image can trigger
        // a report.
        this.lastPath = path;
    }

    /**
     * Clamps value to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0. It then asks the host
     * listener, if any, passing the game id in a Bundle. A false answer, a released activity or a
     * missing window returns false and changes nothing. Returns true only after the window's
     * screenBrightness is written.
     */
    public static boolean applyScreenBrightness(ScreenCaptureModule owner, float value) {
        if (value <= 0.0f) {
            value = 0.0f;
        } else if (value >= 1.0f) {
            value = 1.0f;
        }
        Bundle extra = new Bundle();
        extra.putString("rt_package_game_id", owner.gameSystem.appId);
        CocosGameHandleV2.GameScreenStateChangeListener listener = owner.screenStateListener;
        if (listener == null || listener.queryChangeScreenBrightness(value, extra)) {
            GameActivity2 activity = (GameActivity2) owner.gameSystem.weakSelf.get();
            if (activity != null) {
                Window window = activity.getGameWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.screenBrightness = value;
                    window.setAttributes(lp);
                    return true;
                }
            }
        }
        return false;
    }
}
