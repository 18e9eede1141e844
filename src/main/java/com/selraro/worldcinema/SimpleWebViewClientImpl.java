/*
 * Returning false from shouldOverrideUrlLoading makes the WebView itself load each URL a link
 * leads to.
 */
package com.selraro.worldcinema;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The WebViewClient MainActivity sets at start: every page opens in the app's own WebView. */
public class SimpleWebViewClientImpl extends WebViewClient {

    public SimpleWebViewClientImpl(Activity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
