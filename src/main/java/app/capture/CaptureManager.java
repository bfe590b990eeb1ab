/*
 * Holds what the barcode result path needs to beep, post the result and close the scan screen.
 */
package app.capture;

import android.app.Activity;
import android.os.Handler;

import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The scan screen's manager state that the barcode callback works on: the barcode view, the beep
 * state and the handler the result is posted to.
 */
public final class CaptureManager {
    public DecoratedBarcodeView controller;
    public BeepManager beepManager;
    public Handler handler;
    public Activity activity;
    /** Whether the result intent also carries the scanned frame as a JPEG file. */
    public boolean returnImagePath;

    /** Stops the barcode view and closes the scan screen (after the result is set). */
    public void closeAndFinish() {
        // The view is paused before finish, so the camera stops before the activity goes away.
        // Both controller and activity must be set, or this throws.
        controller.pause();
        activity.finish();
    }
}
