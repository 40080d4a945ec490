package com.lanbedex.voicechangeip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps WebPayActivity.pageLoaded true to the page: false while a page loads, true once it has.
 * Web links stay in the view; any other link (mailto:, an app's scheme) goes to the system.
 */
public final class PayWebViewClient extends WebViewClient {
    private final Context context;
    private final WebPayActivity activity;

    public PayWebViewClient(Context context, WebPayActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.pageLoaded = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.pageLoaded = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        if ("http".equals(url.getScheme()) || "https".equals(url.getScheme()))
            return false;
        context.startActivity(new Intent(Intent.ACTION_VIEW, url));
        return true;
    }
}
