package app.capture;

import android.os.Handler;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import decode.DecodeResult;

/**
 * The scan screen's manager state that the barcode callback works on: the barcode view, the beep
 * state and the handler the result is posted to.
 */
public final class CaptureManager {
    public DecoratedBarcodeView controller;
    public DecodeResult decodeResult;
    public Handler handler;
}
