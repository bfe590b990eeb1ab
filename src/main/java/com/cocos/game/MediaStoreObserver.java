/*
 * Content observer that, on any change under its media store URI, has ScreenCaptureModule look up
 * the newest image there and test whether it is a screenshot.
 */
package com.cocos.game;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class MediaStoreObserver extends ContentObserver {

    public final ScreenCaptureModule owner;
    public final Uri uri;

    public MediaStoreObserver(ScreenCaptureModule owner, Uri uri, Handler handler) {
        super(handler);
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        this.uri.toString();
        ScreenCaptureModule.checkLatestImage(this.owner, this.uri);
    }
}
