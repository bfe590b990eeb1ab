/*
 * Static wrappers over two API 26 calls: a default-amplitude one-shot vibration and a content
 * query whose arguments come in a Bundle.
 */
package androidx.core.graphics.drawable;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;

/**
 * Outlined API 26 calls, kept apart so older releases never load them.
 */
public abstract class Api26Impl {

    /**
     * A one-shot vibration of the given length at the default amplitude.
     */
    public static VibrationEffect createOneShot(long milliseconds) {
        return VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    /**
     * A query whose selection, sorting and limit are given as query arguments.
     */
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, Bundle queryArgs) {
        // The cancellation signal is null, so the query cannot be cancelled once started. The
        // returned Cursor may be null, and the caller must close it.
        return resolver.query(uri, projection, queryArgs, null);
    }
}
