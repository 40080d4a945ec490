/*
 * Turns two kinds of broadcast into the application's shared SIP and network flags. A receiver
 * built with mode 0 reads the registrar's answer from the SIP layer. Any other mode checks whether
 * a network is active and, if SIP was set up, asks it to register again. Each path changes the
 * flags under app.stateLock and then posts app.informRunnable to the main thread so the screens
 * can refresh.
 */
package com.lanbedex.voicechangeip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanbedex.sip.Sip;

/**
 * The application's receivers. Mode 0 takes the SIP layer's registration events, mode 1 the
 * system's connectivity changes, which re-register SIP on the new network. Both then tell the
 * screens through the application's InformRunnable.
 */
public final class AppReceiver extends BroadcastReceiver {
    public static final int SIP_EVENTS = 0;
    public static final int CONNECTIVITY = 1;

    private final LanbedexApplication app;
    private final int mode;

    public AppReceiver(LanbedexApplication app, int mode) {
        this.app = app;
        this.mode = mode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mode == SIP_EVENTS)
            onSipEvent((Sip.SipEvent) intent.getSerializableExtra("sipevent"));
        else
            onConnectivityChange(context);
    }

    /**
     * A null event, from a broadcast without the extra, passes the check below and is ignored like
     * a call event.
     */
    private void onSipEvent(Sip.SipEvent event) {
        // Call events belong to the call screen.
        if (event != Sip.SipEvent.REGISTERED && event != Sip.SipEvent.REGISTRATION_FAILED)
            return;
        boolean registered = event == Sip.SipEvent.REGISTERED;
        LanbedexApplication.logTrace("VCtag-TELE", "SIP registration: " + event);
        // The registrar's answer ends any registering, start-up or re-register attempt, so all
        // four flags change together under the lock.
        synchronized (app.stateLock) {
            app.sipRegistered = registered;
            app.sipRegistering = false;
            app._inInitSip = false;
            app.reRegistering = false;
            if (!registered)
                app.sendSipRegisterErr = true;
        }
        if (registered)
            app.sendAppBroadcast("com.intcalls.sipregistered");
        app.mainHandler.post(app.informRunnable);
    }

    private void onConnectivityChange(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // A null ConnectivityManager counts as no network.
        boolean available = cm != null && cm.getActiveNetwork() != null;
        synchronized (app.stateLock) {
            app.networkAvailable = available;
        }
        if (available && app.sipInitialized)
            app.reRegisterSip();
        app.mainHandler.post(app.informRunnable);
    }
}
