/*
 * Feedback screen that gives BaseActivity its layout and background and, through overridden hooks,
 * wires up views, a keyboard-height listener and click handlers. setupKeyboardListener caches the
 * input and success roots, the two text fields and the send view, and must run before
 * bindClickListeners, which dereferences sendButton. A global-layout listener is attached to the
 * window's content view and stored as a view tag, and onDestroy reads that tag back to detach it.
 */
package global.sud.hellopink.ui.settings.feedback;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import base.BaseActivity;

import callback.KeyboardChangeCallback;

import click.FeedbackClickListener;

import global.sud.hellopink.R;

import util.KeyboardLayoutListener;
import util.ScreenUtils;

import com.blankj.utilcode.util.Utils;

public class FeedbackActivity extends BaseActivity {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public View inputRoot;
    public View successRoot;
    public EditText contentEdit;
    public EditText emailEdit;
    public View sendButton;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public final int getBackgroundColorRes() {
        return R.color.c_f5f6fb;
    }

    @Override
    public final void setupKeyboardListener() {
        inputRoot = findViewById(R.id.view_root_input);
        successRoot = findViewById(R.id.view_root_success);
        contentEdit = (EditText) findViewById(R.id.et_content);
        emailEdit = (EditText) findViewById(R.id.et_email);
        sendButton = findViewById(R.id.tv_send);

        View nativeContainerInput = findViewById(R.id.container_content);
        // Converts 60 dp to pixels, rounding to nearest by adding 0.5 before the int cast
        // truncates; at density 2.0 this is 120.5, giving 120 px.
        int height = (int) (60.0F * Utils.getApp().getResources().getDisplayMetrics().density + 0.5F);

        KeyboardChangeCallback btnContent = new KeyboardChangeCallback(height, 6, nativeContainerInput);

        Window localWindow = getWindow();
        // 0x200 is FLAG_LAYOUT_NO_LIMITS, which breaks keyboard height detection
        int statusBarIsOverWrite = localWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // The masked value is 0x200 when the flag is set and 0 otherwise, so the flag is cleared
        // only when present.
        if (statusBarIsOverWrite != 0) {
            localWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        FrameLayout contentView = (FrameLayout) localWindow.findViewById(android.R.id.content);
        // A one-element array lets this method and the listener share one mutable int instead of a
        // copied value.
        final int[] screenHeight = new int[]{ScreenUtils.getInvisibleHeight(localWindow)};
        KeyboardLayoutListener keyboardHeightProvider = new KeyboardLayoutListener(localWindow, screenHeight, btnContent);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardHeightProvider);
        // the listener is kept under tag -8 so onDestroy can remove it
        contentView.setTag(-8, keyboardHeightProvider);
    }

    @Override
    public final void bindClickListeners() {
        // All three views share one listener class; the second argument, 0, 1 or 2, tells them
        // apart.
        findViewById(R.id.btn_back).setOnClickListener(new FeedbackClickListener(this, 0));
        findViewById(R.id.tv_back).setOnClickListener(new FeedbackClickListener(this, 1));
        sendButton.setOnClickListener(new FeedbackClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        Window window = getWindow();
        View contentView = window.findViewById(android.R.id.content);
        if (contentView != null) {
            Object tag = contentView.getTag(-8);
            // A missing tag is null and fails instanceof, so nothing is removed when no listener
            // was stored.
            if (tag instanceof ViewTreeObserver.OnGlobalLayoutListener) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) tag);
                // Clearing the tag drops the view's reference to the listener, which holds the
                // window.
                contentView.setTag(-8, null);
            }
        }
    }
}
