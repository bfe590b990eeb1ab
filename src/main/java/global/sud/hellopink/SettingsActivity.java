/*
 * Sets up the settings screen with a transparent status bar that the layout draws beneath, and
 * with dark status-bar icons. It then gives each of five views (privacy, user protocol, back
 * button, version and multi-language) its own SettingsClickListener, tagged with an index from 0
 * to 4.
 */
package global.sud.hellopink;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.SettingsClickListener;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect, and
        // the translucent flag is cleared so that it does not override the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content extend under the status bar with
        // stable insets, and LIGHT_STATUS_BAR switches the status bar icons to dark.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
        setContentView(R.layout.activity_settings);

        LinearLayout privacyLayout = findViewById(R.id.ll_privacy);
        // Each lookup is null-checked, so a layout that lacks one of these ids leaves that entry
        // without a listener and does not crash.
        if (privacyLayout != null) {
            privacyLayout.setOnClickListener(new SettingsClickListener(this, 0));
        }

        LinearLayout userPolicyLayout = findViewById(R.id.ll_user_protocol);
        if (userPolicyLayout != null) {
            userPolicyLayout.setOnClickListener(new SettingsClickListener(this, 1));
        }

        // 返回按钮
        ImageButton backButton = findViewById(R.id.btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(new SettingsClickListener(this, 2));
        }

        // 版本布局
        LinearLayout versionLayout = findViewById(R.id.ll_version);
        if (versionLayout != null) {
            versionLayout.setOnClickListener(new SettingsClickListener(this, 3));
        }

        // 多语言布局
        LinearLayout multiLanguageLayout = findViewById(R.id.ll_multi_language);
        if (multiLanguageLayout != null) {
            multiLanguageLayout.setOnClickListener(new SettingsClickListener(this, 4));
        }
    }
}
