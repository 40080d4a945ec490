/*
 * Runs the app's first start against the registration server and checks what it stores and shows.
 * That covers the new account, the country chosen from the SIM or from the server, the free-credit
 * gift, the balance, the price plan and the version report. Other cases check that a second start
 * reuses the stored account, and that an unserved country, an unknown account, a stopped server
 * and a wrongly signed request each end in an error. The last test checks that a server message
 * can lead to the pay screen.
 */
package com.lanbedex.voicechangeip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.lanbedex.utils.Prefs;
import com.lanbedex.utils.ServerApi;
import com.lanbedex.utils.ServerApiCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import regserver.RegServer;

/** The account, the settings and the server's message. */
public class FirstStartTest extends AppTestBase {

    @Test
    public void firstStartCreatesTheAccountAndLoadsItsSettings() {
        MainActivity main = startReady();

        // With no SIM operator set, the country comes from the server's lookup by address: United
        // Kingdom with prefix 44, and the mcc is stored as "0".
        assertEquals("United Kingdom", Prefs.getVal(app, "sel_country"));
        assertEquals("44", Prefs.getVal(app, "sel_prefix"));
        waitFor("the country by address", () -> "0".equals(Prefs.getVal(app, "mcc")));
        String id = accountId();
        // The id stored on the device must name an account that the server holds.
        assertEquals(id, server.account(id).id);
        // The account is created with exactly one new_user3.php request.
        assertEquals(1, requestsTo("/voicechange/new_user3.php"));

        Dialog gift = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.msgFreeCredit) != null).findFirst().get();
        assertEquals("You received 5 minutes of free calls!",
                ((TextView) gift.findViewById(R.id.msgFreeCredit)).getText().toString());

        assertEquals("5.00 min", text(main, R.id.lblCredit));
        assertEquals(1, GlobalData.getInstance()._pricePlan);
        // The caller id held in GlobalData is taken from the server's account, not made up on the
        // device.
        assertEquals(server.account(id).callerId, GlobalData.getInstance().callerID);
        waitFor("the version report", () -> requestsTo("/voicechange/verupdate1.php") == 1);
        assertEquals("12", Prefs.getVal(app, "app_version"));

        // A second MainActivity on the same stored preferences must reuse the account, so the
        // new_user3.php count stays at 1 and the id is unchanged.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the second start", () -> true);
        assertEquals(1, requestsTo("/voicechange/new_user3.php"));
        assertEquals(id, accountId());
    }

    @Test
    public void theSimsCountryIsUsedWithoutAskingTheServer() {
        // For SIM operator "42501", the first three digits, 425, are stored as the mcc and pick
        // Israel with prefix 972.
        setSimOperator("42501");
        startReady();
        assertEquals("Israel", Prefs.getVal(app, "sel_country"));
        assertEquals("972", Prefs.getVal(app, "sel_prefix"));
        assertEquals("425", Prefs.getVal(app, "mcc"));
        // A country known from the SIM means no getcountry.php request is made.
        assertEquals(0, requestsTo("/sipbilling1/getcountry.php"));
    }

    @Test
    public void aCountryTheServiceDoesNotServeIsRefused() {
        setSimOperator("41201");
        firstStart();
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && latestAlertMessage().startsWith("The app does not"));
        assertEquals("The app does not support this country (93)", latestAlertMessage());
    }

    @Test
    public void settingsOfAnUnknownAccountAreAnError() {
        // This is an internal id that the server never issued, so loading its settings fails.
        Prefs.saveVal(app, "internal_id", "42");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals("Cannot get the user settings - please contact support", latestAlertMessage());
        // The loading dialog fragment must also be removed on this error path, or it would stay on
        // screen over the alert.
        assertNull("no loading dialog is left", main.getSupportFragmentManager().findFragmentByTag("LOADING_DIALOG"));
    }

    @Test
    public void withTheServerStoppedTheAccountCannotBeCreated() {
        RegServer.stop();
        firstStart();
        waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals("Failed to create the account - please contact support", latestAlertMessage());
        // When creation fails, no account id is stored, so a later start tries to create the
        // account again.
        assertEquals("", accountId());
    }

    @Test
    public void theServerRefusesARequestSignedWithAnotherKey() throws Exception {
        MainActivity main = startReady();
        // The count before the call is kept so the check below can show that no get_credit.php
        // request was counted for the wrongly signed call.
        long before = requestsTo("/voicechange/get_credit.php");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The key is changed in the installed package's meta-data, and the request made afterwards
        // is refused, so the key is read from there when a request is made.
        info.applicationInfo.metaData.putString("http_key", "not-the-key");
        AtomicReference<Exception> failure = new AtomicReference<>();
        ServerApi.getBalance(main, new ServerApiCallback() {
            @Override
            public void onFailure(Exception e) {
                failure.set(e);
            }
        });
        waitFor("the refusal", () -> failure.get() != null);
        assertEquals(before, requestsTo("/voicechange/get_credit.php"));

        info.applicationInfo.metaData.remove("http_key");
        // With the meta-data entry removed, httpKey() gives null.
        assertNull(com.lanbedex.voicechangeip.LanbedexApplication.ProtectedKey.httpKey());
    }

    @Test
    public void theServersMessageOffersToBuy() {
        // message_flag "1" turns the message on, and message_url "buy" gives it a positive "Buy"
        // button that opens PayActivity.
        server.settings.setProperty("message_flag", "1");
        server.settings.setProperty("message_text", "Minutes are half price today");
        server.settings.setProperty("message_url", "buy");
        MainActivity main = startReady();
        waitFor("the message", () -> latestAlertMessage().equals("Minutes are half price today"));
        android.app.AlertDialog message = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buy", message.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
        message.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the click", () -> true);
        startedFrom(main, PayActivity.class);
    }
}
