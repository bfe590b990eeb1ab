/*
 * Connects the barcode decoder to the CaptureManager, and the callback uses the manager's scanner
 * view, beep settings and handler in that order.
 */
package scanner;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

import capture.CaptureManager;

/**
 * The decoder's callback of the capture screen: on a decoded code it stops the preview, beeps and
 * returns the result on the main thread.
 */
public final class ResultCallback implements BarcodeCallback {
    public final CaptureManager capture;

    public ResultCallback(CaptureManager capture) {
        this.capture = capture;
    }

    @Override
    public final void barcodeResult(final BarcodeResult result) {
        // The view is paused first, so the camera stops before the result is handled.
        capture.scannerView.pause();
        capture.beepSettings.playBeepSoundAndVibrate();
        // The result goes back through the manager's handler instead of being returned directly
        // from this callback.
        capture.handler.post(new Runnable() {
            @Override
            public void run() {
                capture.returnResult(result);
            }
        });
    }

    @Override
    public final void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
