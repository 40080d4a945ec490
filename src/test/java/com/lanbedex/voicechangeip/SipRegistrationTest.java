/*
 * Checks how the app's SIP registration shows on the main screen. A registered account gets a
 * green label and enabled call and effects buttons. A refused registration gets a red label,
 * disabled half-transparent buttons and exactly one net_error.php report. Other cases check that a
 * destroyed dialer stops listening for status broadcasts, and that a network change or a later
 * start registers again once the app's sipRegistered flag is cleared.
 */
package com.lanbedex.voicechangeip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SIP registration and the status it shows. */
public class SipRegistrationTest extends AppTestBase {

    private LanbedexApplication lanbedex() {
        return (LanbedexApplication) app;
    }

    @Test
    public void aRegisteredAccountIsReadyToCall() {
        MainActivity main = startReady();
        assertEquals(Color.GREEN, ((TextView) main.findViewById(R.id.lblConnectivity)).getCurrentTextColor());
        assertTrue(main.findViewById(R.id.btnCall).isEnabled());
        assertTrue(main.findViewById(R.id.btnEffects).isEnabled());
        // Enabled buttons are drawn fully opaque, and disabled ones at half alpha, as checked in
        // the refused case.
        assertEquals(1f, main.findViewById(R.id.btnCall).getAlpha(), 0);
        assertTrue(lanbedex().sipInitialized);
        // The _inInitSip flag must be back to false after start-up, or a later attempt to
        // initialise SIP could be blocked.
        assertFalse(lanbedex()._inInitSip);
    }

    @Test
    public void aRefusedRegistrationIsShownAndReportedOnce() {
        // The server is set to refuse SIP registration, so the app shows "Not registered" and
        // reports the error.
        server.settings.setProperty("sip_registration", "0");
        MainActivity main = firstStart();
        waitFor("the refusal", () -> "Not registered".equals(text(main, R.id.lblConnectivity))
                && requestsTo("/voicechange/net_error.php") == 1);
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.lblConnectivity)).getCurrentTextColor());
        assertFalse(main.findViewById(R.id.btnCall).isEnabled());
        assertFalse(main.findViewById(R.id.btnEffects).isEnabled());
        assertEquals(0.5f, main.findViewById(R.id.btnEffects).getAlpha(), 0);
        // After the report, sendSipRegisterErr is false, and refreshing the status again must not
        // add a second net_error.php request.
        assertFalse(lanbedex().sendSipRegisterErr);

        main.updateConnectivity(main, R.id.lblConnectivity);
        waitFor("another report, if any", () -> true);
        assertEquals(1, requestsTo("/voicechange/net_error.php"));
        // The server's request list is read under the server's lock because the server records
        // requests on its own thread.
        synchronized (server) {
            assertTrue(server.requests.stream().anyMatch(r -> r.contains("problem=registration error")));
        }
    }

    @Test
    public void aClosedDialerNoLongerListensForTheStatus() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Destroying the activity must unregister its receiver for the status broadcast.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.intcalls.networkchange")));
    }

    @Test
    public void aNewNetworkRegistersAgain() {
        MainActivity main = startReady();
        // Clearing sipRegistered before the CONNECTIVITY_ACTION broadcast shows that the network
        // change itself starts a new registration.
        lanbedex().sipRegistered = false;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("registered again", () -> lanbedex().sipRegistered);
        waitFor("Ready", () -> "Ready".equals(text(main, R.id.lblConnectivity)));
    }

    @Test
    public void aLaterStartRegistersAgainWhenNotRegistered() {
        startReady();
        // With sipRegistered cleared, a newly created MainActivity must register again rather than
        // trust an earlier registration.
        lanbedex().sipRegistered = false;
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("Ready", () -> "Ready".equals(text(later, R.id.lblConnectivity)));
        assertTrue(lanbedex().sipRegistered);
    }
}
