/*
 * Handles the scan screen buttons, with each listener bound to one ScanActivity and one button
 * index. Close finishes the screen, torch toggles the camera light with a tint and a toast, and
 * any other index opens the system image picker.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import global.sud.hellopink.R;
import global.sud.hellopink.ScanActivity;

/**
 * One class for the scan screen's buttons; button picks close (0), torch (1) or gallery pick (any
 * other value).
 */
public final class ScanClickListener implements View.OnClickListener {
    public final int button;
    public final ScanActivity scanActivity;

    public ScanClickListener(ScanActivity scanActivity, int button) {
        this.button = button;
        this.scanActivity = scanActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ScanActivity scanActivity = this.scanActivity;
        switch (this.button) {
            case 0:
                scanActivity.finish();
                return;
            case 1:
                // The torch flag is flipped after each toggle.
                if (scanActivity.torchOn) {
                    scanActivity.barcodeSurface.setTorch(false);
                    // A white tint marks the torch as off and the accent colour marks it as on.
                    scanActivity.flashButton.setColorFilter(scanActivity.getResources().getColor(android.R.color.white));
                    Toast.makeText(scanActivity, scanActivity.getString(R.string.torch_closed), Toast.LENGTH_SHORT).show();
                } else {
                    scanActivity.barcodeSurface.setTorch(true);
                    scanActivity.flashButton.setColorFilter(scanActivity.getResources().getColor(R.color.colorAccent));
                    Toast.makeText(scanActivity, scanActivity.getString(R.string.torch_open), Toast.LENGTH_SHORT).show();
                }
                scanActivity.torchOn = !scanActivity.torchOn;
                return;
            default:
                scanActivity.getClass();
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                scanActivity.startActivityForResult(intent, 1002);
                return;
        }
    }
}
