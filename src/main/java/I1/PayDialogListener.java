package I1;

import androidx.activity.OnBackPressedCallback;

import com.lanbedex.voicechangeip.WebPayActivity;

/**
 * Back on the payment page: steps back through the page's history, then leaves the page.
 */
public final class PayDialogListener extends OnBackPressedCallback {
    private final WebPayActivity activity;

    public PayDialogListener(WebPayActivity activity) {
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
