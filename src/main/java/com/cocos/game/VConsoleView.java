/*
 * Hosts a full-screen WebView that shows a console page and feeds it log entries from native code.
 * The constructor records the screen height and loads vConsole.html either from packaged assets or
 * from a file on disk. It also registers a layout listener that triggers _resizeContent. When the
 * page is ready, each message notification fetches logs through nativeGetLogs and evaluates every
 * entry as JavaScript. Show and hide toggle visibility and vertical offset.
 */
package com.cocos.game;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class VConsoleView implements ConsoleListener {

    public final VConsoleModule owner;
    public final WebView webView;
    public final RelativeLayout.LayoutParams webParams;
    public boolean visible = false;
    public boolean consoleReady = false;
    public boolean messagesPending = false;

    public int screenHeight = -1;

    public int lastVisibleHeight = -1;

    public final VConsoleLayoutListener layoutListener = new VConsoleLayoutListener(this);

    void _resizeContent() {
        // The visible frame height is compared with the root view height to detect an open
        // keyboard.
        Rect r = new Rect();
        webView.getRootView().getWindowVisibleDisplayFrame(r);

        int visibleHeight = r.bottom - r.top;

        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = webView.getRootView().getHeight();
            int softInputHeight = rootHeight - visibleHeight;

            // A hidden part taller than a quarter of the root counts as a keyboard. For example,
            // root 2000 and visible 1200 hide 800 > 500, so the height becomes 1200. Visible 1900
            // hides only 100, so the full 2000 is used.
            if (softInputHeight > rootHeight / 4) {
                webParams.height = rootHeight - softInputHeight;
            }
            else {
                webParams.height = rootHeight;
            }

            webView.requestLayout();
            // Stores the visible height, so the next pass only acts when it changes.
            lastVisibleHeight = visibleHeight;
        }
    }

    public VConsoleView(VConsoleModule owner, RelativeLayout parent) {
        this.owner = owner;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        DisplayManager displayManager = (DisplayManager) this.owner.gameSystem.context.getSystemService(Context.DISPLAY_SERVICE);

        // Without a DisplayManager, the resource display metrics supply the height used to push
        // the view off-screen on hide.
        if (displayManager != null) {
            displayManager.getDisplay(Display.DEFAULT_DISPLAY).getMetrics(displayMetrics);
        }
        else {
            displayMetrics = this.owner.gameSystem.context.getResources().getDisplayMetrics();
        }

        this.screenHeight = displayMetrics.heightPixels;

        webView = new WebView(this.owner.gameSystem.context);
        parent.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.WHITE);

        webView.setWebViewClient(new VConsoleWebViewClient(this));
        webView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Read after addView, so these are the params the parent lays out with; _resizeContent
        // changes their height.
        webParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();

        String assetsPath = this.owner.gameSystem.getOptionString("rt_core_assets_path");

        // A packaged path is rewritten to an android_asset file URL with file access off.
        // Otherwise the file is read into a string and loaded with its directory as the base URL,
        // so relative references in the page resolve there.
        if (assetsPath.startsWith("rt-assets:/")) {
            webView.getSettings().setAllowFileAccess(false);
            webView.loadUrl("file:///" + assetsPath.replace("rt-assets:/", "android_asset") + "/vConsole.html");
        }
        else {
            webView.getSettings().setAllowFileAccess(true);

            String consoleScriptPath = "vConsole.html";
            File consoleScriptFile = new File(assetsPath, consoleScriptPath);

            final int BUFFER = 1024;
            byte[] buffer = new byte[BUFFER];
            BufferedInputStream input = null;
            StringBuilder sb = new StringBuilder();

            try {
                input = new BufferedInputStream(new FileInputStream(consoleScriptFile));
                int count;
                while ((count = input.read(buffer)) > 0) {
                    sb.append(new String(buffer, 0, count));
                }

                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            webView.loadDataWithBaseURL("file:///" + assetsPath + "/", sb.toString(), "text/html; charset=utf-8", "utf-8", null);
        }
    }

    @Override
    public void onVConsoleMessage() {
        // Until the page is ready, notifications only set messagesPending and nothing is fetched.
        if (!consoleReady) {
            messagesPending = true;
            return;
        }

        String[] pendingItems = null;

        // A lastMessage of 0 skips the native call, so nothing is evaluated.
        if (this.owner.lastMessage != 0) {
            pendingItems = this.owner.nativeGetLogs(this.owner.gameSystem.getJNIPtr(), this.owner.lastMessage);
        }

        if (pendingItems != null && pendingItems.length >= 1) {
            for (String item : pendingItems) {
                webView.evaluateJavascript(item, null);
            }
        }
    }

    @Override
    public void onVConsoleShow() {
        visible = true;
        webView.setVisibility(View.VISIBLE);
        webView.bringToFront();
        // The animator runs from 1 to 0 and drives VConsoleAnimationListener. Pending logs are
        // then pushed at once.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.addUpdateListener(new VConsoleAnimationListener(this));
        valueAnimator.start();
        onVConsoleMessage();
    }

    @Override
    public void onVConsoleHide() {
        visible = false;
        webView.setVisibility(View.GONE);
        webView.bringToFront();
        // The hidden view is offset by the full screen height.
        webView.setTranslationY(screenHeight);
    }

    @Override
    public void onUnregisterListener() {
        if (webView == null) {
            return;
        }

        webView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
