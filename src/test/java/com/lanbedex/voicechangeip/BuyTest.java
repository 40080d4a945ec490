/*
 * Tests the purchase path: the cart opens the price screen, a buy button opens the payment page,
 * and the app reads the balance again once the price screen reports success. A shadow on WebView
 * records the posted form instead of loading it, so the tests can check the URL and the data sent.
 */
package com.lanbedex.voicechangeip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lanbedex.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/** The price screen and the payment page. */
@Config(shadows = BuyTest.PostingWebView.class)
public class BuyTest extends AppTestBase {

    /** The page's web view, which remembers what it posted. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The form bytes are read back as UTF-8 text for comparison.
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void buyingOpensThePricesAndThePaymentPageAndReadsTheBalanceOnReturn() {
        MainActivity main = startReady();
        main.findViewById(R.id.imgCartButton).performClick();
        // The intent is peeked, not taken, so startedFrom can still take it and receiveResult can
        // later answer that same request.
        Intent payIntent = shadowOf(main).peekNextStartedActivity();
        PayActivity pay = startedFrom(main, PayActivity.class);
        assertEquals("15", text(pay, R.id.txtMinutes1));
        assertEquals("35", text(pay, R.id.txtMinutes2));
        assertEquals("80", text(pay, R.id.txtMinutes3));

        pay.findViewById(R.id.btnBuy2).performClick();
        Intent webIntent = shadowOf(pay).peekNextStartedActivity();
        WebPayActivity web = startedFrom(pay, WebPayActivity.class);
        PostingWebView page = (PostingWebView) org.robolectric.shadow.api.Shadow.extract(web.webView);
        assertEquals("https://www.paypal.com/cgi-bin/webscr", page.postedUrl);
        // The form carries the account id in the custom field.
        assertEquals("hosted_button_id=HOSTED_BUTTON_ID_10&cmd=_s-xclick&custom=" + accountId(), page.postedData);

        // The page has no history to go back through, so back finishes the page.
        web.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(web.isFinishing());
        // A cancelled payment page still makes the price screen finish with RESULT_OK, and the
        // main screen then gets that result.
        shadowOf(pay).receiveResult(webIntent, Activity.RESULT_CANCELED, null);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        long balanceReads = requestsTo("/voicechange/get_credit.php");
        shadowOf(main).receiveResult(payIntent, Activity.RESULT_OK, null);
        // Exactly one more balance read is expected, counted from before the result.
        waitFor("the balance", () -> requestsTo("/voicechange/get_credit.php") == balanceReads + 1);
        assertEquals("5.00 min", text(main, R.id.lblCredit));
    }

    @Test
    public void otherPlansGetFewerMinutes() {
        // The screen is built directly, without a start-up, so the plan and the log file name it
        // reads are set by hand. Plan 2 gives 6, 14 and 30 minutes, where the first test's plan
        // gives 15, 35 and 80.
        GlobalData.getInstance()._pricePlan = 2;
        GlobalData.getInstance()._logFileName = app.getFilesDir() + "/log.txt"; // as the dialer sets it
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals("6", text(pay, R.id.txtMinutes1));
        assertEquals("14", text(pay, R.id.txtMinutes2));
        assertEquals("30", text(pay, R.id.txtMinutes3));
    }

    @Test
    public void withoutAnAccountOrAPricePlanTheCartDoesNothing() {
        // Without a first start there is no account id, so the cart starts nothing; with an id but
        // plan 0 it still starts nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgCartButton).performClick();
        assertNull(nextStarted(main));

        Prefs.saveVal(app, "internal_id", "1000001");
        GlobalData.getInstance()._pricePlan = 0;
        main.findViewById(R.id.imgCartButton).performClick();
        assertNull(nextStarted(main));
    }
}
