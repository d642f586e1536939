package evgeny.videovk.Activity.webviewActivity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import evgeny.videovk.Activity.BaseActivity;

/**
 * Plays a video hosted elsewhere: loads its player link (extra "id") in a web view.
 */
public class VideoShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("id"));
    }
}
