/*
 * Marks the console page as ready once the WebView finishes loading, then flushes any messages
 * that were queued while it was still loading.
 */
package com.cocos.game;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class VConsoleWebViewClient extends WebViewClient {

    public final VConsoleView console;

    public VConsoleWebViewClient(VConsoleView vConsoleView) {
        this.console = vConsoleView;
    }

    
    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        this.console.consoleReady = true;
        if (!this.console.messagesPending) {
            return;
        }
        this.console.onVConsoleMessage();
    }
}
