/*
 * Loads the url extra, passed through HttpUtils.rewriteUrl, into a WebView; the back control
 * closes the activity while the back key steps through the page history first.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelin.R;
import com.meldelin.util.HttpUtils;

/**
 * Shows the page of an ad: the "url" extra FirstPageFragment puts, loaded in a WebView that keeps
 * the links it follows.
 */
public class AdsTargetActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_target);
        webView = (WebView) findViewById(R.id.ads_target_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient makes followed links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.ads_target_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.loadUrl(HttpUtils.rewriteUrl(getIntent().getStringExtra("url")));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one; only at the first page does it close
        // the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
