package com.lanbedex.voicechangeip;

import androidx.activity.OnBackPressedCallback;

/**
 * Back on the payment page: steps back through the page's history, then leaves the page.
 */
public final class PayBackCallback extends OnBackPressedCallback {
    private final WebPayActivity activity;

    public PayBackCallback(WebPayActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.webView.canGoBack())
            activity.webView.goBack();
        else
            activity.finish();
    }
}
