package com.lanbedex.voicechangeip;

/**
 * Posted to the main thread to tell the screens what changed in the application. What 7 is the
 * network and SIP state, sent as com.intcalls.networkchange.
 */
public final class InformRunnable implements Runnable {
    public static final int NETWORK_CHANGE = 7;

    private final int what;
    private final LanbedexApplication app;

    public InformRunnable(int what, LanbedexApplication app) {
        this.what = what;
        this.app = app;
    }

    @Override
    public void run() {
        if (what == NETWORK_CHANGE)
            app.sendAppBroadcast("com.intcalls.networkchange");
    }
}
