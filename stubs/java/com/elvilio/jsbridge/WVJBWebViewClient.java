package com.elvilio.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the WebViewJavascriptBridge client (com.elvilio.jsbridge.WVJBWebViewClient),
 * written from this app's calls: the WebViewClient of a {@link WVJBWebView}, which puts the page
 * side of the bridge into each loaded page. Subclasses call through to these methods.
 */
public class WVJBWebViewClient extends WebViewClient {

    private final WVJBWebView webView;

    public WVJBWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // the page's bridge set-up asks for the bridge through this URL
        if (url != null && url.startsWith(WVJBWebView.BRIDGE_LOADED_URL)) {
            webView.injectBridge();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webView.onBridgePageStarted();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.injectBridge();
        super.onPageFinished(view, url);
    }
}
