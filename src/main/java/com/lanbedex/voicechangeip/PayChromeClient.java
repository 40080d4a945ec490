package com.lanbedex.voicechangeip;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the payment page's title as the screen's title.
 */
public final class PayChromeClient extends WebChromeClient {
    private final WebPayActivity activity;

    public PayChromeClient(WebPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.setTitle(title);
    }
}
