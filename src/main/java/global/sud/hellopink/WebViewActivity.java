/*
 * The WebView is created in code and becomes the whole content view, so no layout file is used.
 * The field keeps it for back navigation and for teardown when the activity is destroyed.
 */
package global.sud.hellopink;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.LinkWebViewClient;

/**
 * Shows the page given as the "url" extra in a full-screen WebView; the "title" extra, when not
 * empty, becomes the activity title. Links open in the same view, and Back goes back in the
 * page's history before it closes the screen.
 */
public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is applied before the view is built; a missing or empty extra keeps the
        // default activity title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on so that script-driven pages and their local
        // storage work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new LinkWebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the view blank, but the screen still opens.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // While the page has history, Back steps the page back and the activity stays open; only
        // with no history left does the normal Back close it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before super.onDestroy to release its resources; the null check
        // covers an activity that never reached the view's creation.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
