/*
 * Tests the About screen against the registration server: the account id shown, correcting the
 * caller id through a number dialog, and the refusals that come from the server or from its
 * settings. It also tests the support mail with the log attached. Each test first reaches the
 * status Ready through startReady, so the account already exists on the server.
 */
package com.lanbedex.voicechangeip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The About screen. */
public class AboutTest extends AppTestBase {

    private AboutActivity openAbout() {
        MainActivity main = startReady();
        main.findViewById(R.id.btnAbout).performClick();
        return startedFrom(main, AboutActivity.class);
    }

    /** Taps "correct phone" and, when the server allows it, answers the number dialog with number. */
    private void correctPhone(AboutActivity about, String number) {
        // The dialog from before the tap is kept so the wait can tell the server's answer apart
        // from it; the progress dialog shown meanwhile does not count.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        about.findViewById(R.id.btnCorrectPhone).performClick();
        waitFor("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // With null the caller wants the answer itself, such as a refusal, and no number is typed.
        if (number == null)
            return;
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(number);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aboutShowsTheAccountAndCorrectsTheCallerId() {
        AboutActivity about = openAbout();
        String id = accountId();
        assertEquals(id, text(about, R.id.lblUserID));
        assertEquals("Private number", text(about, R.id.lblCorrectPhone));

        // The test expects the leading 0 and the space to go and 44 to be put in front: 07700
        // 900123 becomes 447700900123, both on the label and on the server.
        correctPhone(about, "07700 900123");
        waitFor("the new caller id", () -> "447700900123".equals(text(about, R.id.lblCorrectPhone)));
        assertEquals("447700900123", server.account(id).callerId);

        correctPhone(about, "123");
        // A condition that always holds idles the main looper once, so the resulting alert is
        // showing.
        waitFor("the check", () -> true);
        assertEquals("The number\n123\nis too short for\nUnited Kingdom\n\nMake sure you have added the area code.",
                latestAlertMessage());

        correctPhone(about, "");
        waitFor("the private label", () -> "Private number".equals(text(about, R.id.lblCorrectPhone)));
        // An empty number clears the caller id on the server and brings back the private label.
        assertEquals("", server.account(id).callerId);
    }

    @Test
    public void anAccountThatMayNoLongerChangeItsCallerIdGetsTheServersAnswer() {
        AboutActivity about = openAbout();
        // The server's flag changes after the screen opens, so the refusal can only come from the
        // server's answer to the tap.
        server.account(accountId()).allowCallerId = false;
        correctPhone(about, null);
        assertEquals("Changing the caller id needs a paid account", latestAlertMessage());
    }

    @Test
    public void onPricePlanZeroCorrectingThePhoneLeavesNoProgressUp() {
        server.settings.setProperty("price_plan", "0");
        AboutActivity about = openAbout();
        about.findViewById(R.id.btnCorrectPhone).performClick();
        // Price plan 0 stops the tap before any request is sent, and no dialog is left showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, requestsTo("/voicechange/canchange_callerid.php"));
    }

    @Test
    public void anAccountThatMayNotChangeItsCallerIdIsNotOffered() {
        server.settings.setProperty("allow_caller_id", "0");
        AboutActivity about = openAbout();
        assertEquals(View.GONE, about.findViewById(R.id.lblCorrectPhone).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.btnCorrectPhone).getVisibility());
    }

    @Test
    public void supportMailsTheLogAndBackCloses() {
        AboutActivity about = openAbout();
        about.findViewById(R.id.btnSupport).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("vcand12 android support for user: " + accountId() + " (+44)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanbedex.voicechangeip.provider", log.getAuthority());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // From here, starting an activity that nothing can handle fails, so the second tap takes
        // the path with no mail app.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.btnSupport).performClick();
        assertEquals("No email app found", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.btnBack).performClick();
        assertTrue(about.isFinishing());
    }
}
