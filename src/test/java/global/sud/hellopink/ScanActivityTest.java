/*
 * Exercises ScanActivity started with the intent the launcher builds: camera 0, orientation
 * locked, beep and barcode image off. open() can grant CAMERA and register a back-facing camera 0
 * with ShadowCamera, and both must happen before the activity is built. Results are read from the
 * activity shadow's result code and intent. Decoding is driven directly: the barcode view's
 * callback field is taken by reflection, and gallery images are written as PNG files and passed to
 * onActivityResult.
 */
package global.sud.hellopink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The scan screen as MainActivity starts it (IntentIntegrator with ScanActivity as the capture
 * activity), on Robolectric's camera shadow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    private static Intent scanIntent() {
        // A plain Activity serves only as the context IntentIntegrator needs; createScanIntent
        // builds the intent without starting anything.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        return new IntentIntegrator(caller).setCaptureActivity(ScanActivity.class).setCameraId(0)
                .setOrientationLocked(true).setBeepEnabled(false).setBarcodeImageEnabled(false).createScanIntent();
    }

    private static ActivityController<ScanActivity> open(boolean cameraPermission) {
        // open(false) neither grants the permission nor adds camera info, which is enough for
        // tests that feed results in directly.
        if (cameraPermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, info);
        }
        return Robolectric.buildActivity(ScanActivity.class, scanIntent()).setup();
    }

    @Test
    public void withThePermissionTheCameraStartsWithoutItTheScreenAsksAndARefusalReturnsMissingPermission() {
        ScanActivity granted = open(true).get();
        assertNotNull(granted.barcodeSurface.getCameraInstance());
        assertFalse(granted.barcodeSurface.isCameraClosed());
        assertEquals(View.GONE, granted.findViewById(R.id.view_permission_hint).getVisibility());

        // Reset so that the latest-dialog lookup below can see only a dialog raised by this second
        // activity.
        ShadowAlertDialog.reset();
        // With the permission denied, the screen requests CAMERA with request code 250 and shows
        // the permission hint.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, scanIntent()).setup().get();
        assertEquals(250, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_permission_hint).getVisibility());

        // Answering that request with DENIED sets RESULT_CANCELED, puts MISSING_CAMERA_PERMISSION
        // true in the result, and shows the scan_qr_permission message in a dialog.
        activity.onRequestPermissionsResult(250, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("MISSING_CAMERA_PERMISSION", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.scan_qr_permission), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aDecodedCodeReturnsItsTextAsTheScanResult() {
        ScanActivity activity = open(false).get();
        // The callback is a field of barcodeSurface read by reflection; calling it delivers a
        // decode result with no camera frame.
        BarcodeCallback decoderCallback = ReflectionHelpers.getField(activity.barcodeSurface, "callback");
        decoderCallback.barcodeResult(new BarcodeResult(new Result("https://games.test/a/Flappy.ssp", null, null, BarcodeFormat.QR_CODE), null));
        // Idling runs anything the callback posted before the result is checked.
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://games.test/a/Flappy.ssp", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
        // The format's name comes back under SCAN_RESULT_FORMAT.
        assertEquals("QR_CODE", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTorchButtonSwitchesTheTorchOnAndOff() {
        ScanActivity activity = open(true).get();
        // Each click flips torchOn and toasts the matching string.
        activity.flashButton.performClick();
        assertTrue(activity.torchOn);
        assertEquals(activity.getString(R.string.torch_open), ShadowToast.getTextOfLatestToast());
        activity.flashButton.performClick();
        assertFalse(activity.torchOn);
        assertEquals(activity.getString(R.string.torch_closed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGalleryImageWithACodeIsDecodedAndReturnedOneWithoutStays() throws Exception {
        ScanActivity activity = open(false).get();
        // The album button starts an ACTION_PICK for result; the test answers it by calling
        // onActivityResult with request code 1002 itself.
        activity.albumButton.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // An all-white 300 by 300 image holds no code: the screen toasts none_qrcode and stays
        // open.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(save(blank, "blank.png")));
        assertEquals(activity.getString(R.string.none_qrcode), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The QR bit matrix is painted pixel by pixel, with true as black, into a 300 by 300
        // bitmap that must decode to the same address.
        BitMatrix matrix = new QRCodeWriter().encode("https://games.test/b/Pink.ssp", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(save(qr, "qr.png")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://games.test/b/Pink.ssp", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertTrue(activity.isFinishing());

        // A large wide screenshot with the code at its left edge is scaled down and still read.
        ScanActivity wide = open(false).get();
        Bitmap screenshot = Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888);
        screenshot.eraseColor(Color.WHITE);
        // The 300 px code sits at x 0, y 250 of a 1600 by 800 white image.
        new android.graphics.Canvas(screenshot).drawBitmap(qr, 0, 250, null);
        wide.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(save(screenshot, "wide.png")));
        assertEquals("https://games.test/b/Pink.ssp", shadowOf(wide).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void closeReturnsToTheCaller() {
        ScanActivity activity = open(false).get();
        // The back button finishes the activity.
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Saves a PNG at quality 100 to the cache dir and returns a file Uri that onActivityResult
     * opens like a picked image. Using the same name again overwrites the file.
     */
    private static Uri save(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
