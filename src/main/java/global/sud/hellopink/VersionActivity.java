/*
 * Fills a single text view from the app's own package info when the screen is created; there is no
 * other state.
 */
package global.sud.hellopink;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The version page opened from the settings: shows the app's version name; back closes it.
 */
public class VersionActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        String version;
        try {
            // Flag 0 asks only for the basic PackageInfo. versionName may itself be null, and the
            // view then gets null text.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, the version line is left empty instead of the screen failing.
            version = "";
        }
        ((TextView) findViewById(R.id.tv_version)).setText(version);
    }
}
