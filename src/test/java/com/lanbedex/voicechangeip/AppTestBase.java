package com.lanbedex.voicechangeip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lanbedex.sip.Sip;
import com.lanbedex.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import regserver.RegServer;

/** The device the tests run the app on, with the registration server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected RegServer server;

    @Before
    public void setUpDevice() throws Exception {
        // GlobalData and Sip keep process-wide state; each test is a new process.
        Field shared = GlobalData.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        Sip.speakerOn = false;
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3b9f2d4e67");
        server = RegServer.running();
        synchronized (server) {
            server.requests.clear();
        }
        try (FileInputStream settings = new FileInputStream("stubs/regserver/server.properties")) {
            server.settings.load(settings);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The phone is locked, so the call screen asks to dismiss the keyguard.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void keepServerRunning() throws Exception {
        RegServer.running();
    }

    /** Runs the main thread until condition holds, letting the server calls of other threads end. */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected void setSimOperator(String mccMnc) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator(mccMnc);
    }

    /**
     * A first start as a user makes it: the app asks for the microphone, the user grants it and the
     * phone state once the country data has loaded, and setup runs on.
     */
    protected MainActivity firstStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("country data", () -> GlobalData.getInstance().findCountryFromprefix("263") != null);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(4, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return main;
    }

    /** A first start that ends with the status "Ready". */
    protected MainActivity startReady() {
        MainActivity main = firstStart();
        waitFor("Ready", () -> "Ready".equals(text(main, R.id.lblConnectivity)));
        waitFor("the balance", () -> text(main, R.id.lblCredit).endsWith("min")
                && requestsTo("/voicechange/get_credit.php") == 1);
        return main;
    }

    protected String accountId() {
        return Prefs.getVal(app, "internal_id");
    }

    protected long requestsTo(String path) {
        synchronized (server) {
            return server.requests.stream().filter(r -> r.startsWith(path + " ")).count();
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("an alert is showing", dialog != null && dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** The next screen of the app that activity started, passing over the system's (permission requests). */
    protected static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null)
            intent = shadowOf(activity).getNextStartedActivity();
        return intent;
    }

    /** Builds and shows the activity that activity started last, as the system would. */
    protected static <T extends Activity> T startedFrom(Activity activity, Class<T> type) {
        Intent intent = nextStarted(activity);
        assertTrue("started " + type.getSimpleName(), intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
