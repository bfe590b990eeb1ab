/*
 * Extends the library's scan manager with the screen's own state and makes some of its steps
 * callable from outside. Timeouts arrive through TimeoutTask. A scan result becomes the activity's
 * result and, on request, a saved JPEG of the frame. Finishing is left to the library's
 * closeAndFinish.
 */
package capture;

import android.os.Handler;

import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.InactivityTimer;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import global.sud.hellopink.ScanActivity;

import holder.ObjectRef;

import scanner.ResultCallback;

/**
 * The scan screen's capture state on top of zxing-android-embedded's CaptureManager: the library
 * does the result intent, the error dialog and the finish once the camera is closed; the screen
 * keeps its orientation lock, permission flags, hint view, beep, idle timer and timeout handler here.
 */
public class CaptureManager extends com.journeyapps.barcodescanner.CaptureManager {
    public final ScanActivity activity;
    public final DecoratedBarcodeView scannerView;
    public int orientationLock = -1;
    public boolean showMissingPermissionDialog = true;
    public String missingPermissionMessage = "";
    public boolean returnBarcodeImage;
    public boolean destroyed;
    public boolean askedPermission;
    public ObjectRef permissionHint;
    public final BeepManager beepSettings;
    /**
     * new Handler() binds to the looper of the thread that constructs this object.
     */
    public final Handler handler = new Handler();
    public final InactivityTimer inactivityTimer;
    /**
     * Field initializers run after the library constructor but before this body, so activity and
     * scannerView are still null when ResultCallback receives this.
     */
    public final ResultCallback resultCallback = new ResultCallback(this);

    public CaptureManager(ScanActivity activity, DecoratedBarcodeView scannerView) {
        super(activity, scannerView);
        this.activity = activity;
        this.scannerView = scannerView;
        this.beepSettings = new BeepManager(activity);
        // Five idle minutes on battery close the screen.
        this.inactivityTimer = new InactivityTimer(activity, new TimeoutTask(this, 0));
    }

    /**
     * Shows the message in the library's dialog; its button or a cancel finishes the screen.
     */
    public final void showMessageAndExit(String message) {
        // Public route to the library's dialog-and-exit step.
        displayFrameworkBugMessageAndExit(message);
    }

    @Override
    public void closeAndFinish() {
        // Re-declared public only so TimeoutTask, which is not a subclass, can call it; the
        // behaviour is the library's.
        super.closeAndFinish();
    }

    @Override
    public void returnResultTimeout() {
        // Re-declared public for TimeoutTask's kind 1, with the library's behaviour.
        super.returnResultTimeout();
    }

    /**
     * Sets the scan result (with the saved frame's path when BARCODE_IMAGE_ENABLED asked for it)
     * and closes the screen.
     */
    @Override
    public void returnResult(BarcodeResult rawResult) {
        String imagePath = null;
        if (returnBarcodeImage) {
            // If the image cannot be saved, the path stays null and the result is still returned
            // without it.
            imagePath = saveBarcodeImage(rawResult);
        }
        // The result is set before closeAndFinish, so it is in place when the activity finishes.
        activity.setResult(android.app.Activity.RESULT_OK, resultIntent(rawResult, imagePath));
        closeAndFinish();
    }

    private String saveBarcodeImage(BarcodeResult rawResult) {
        try {
            // createTempFile adds a unique part to the name, so each scan writes a new file in the
            // cache dir; none are deleted here.
            java.io.File file = java.io.File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
            java.io.FileOutputStream out = new java.io.FileOutputStream(file);
            // JPEG at quality 100, the highest setting.
            rawResult.getBitmap().compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (java.io.IOException e) {
            android.util.Log.w("CaptureManager", "Unable to create temporary file and store bitmap! " + e);
            return null;
        }
    }
}
