/*
 * Stand-in for the Android device that hosts the app (no device or emulator here): it starts
 * LanbedexApplication and MainActivity through the manifest on Robolectric, with the registration
 * server stand-in, and lets a person use the screens from the terminal. See README, "Start".
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanbedex.voicechangeip.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import regserver.RegServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final String HELP = "Commands: tap ID | type TEXT | button positive|negative|neutral | back | wait SECONDS | quit";

    /** A screen on the stack, and the request code its parent started it with (-1: no result wanted). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> screens = new ArrayDeque<>();
    private String lastToast;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        RegServer.running();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3b9f2d4e67");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);
        // The keyguard is reported as locked for the whole run, whereas on a device it follows the
        // lock screen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // Every media source reports a 1000 ms duration and no preparation delay, whereas a device
        // reads these from the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network always reports internet and validated capabilities. No network change
        // happens unless a command causes one.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        screens.push(new Screen(Robolectric.buildActivity(MainActivity.class).setup(), null, -1));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (!screens.isEmpty()) {
            settle();
            if (screens.isEmpty())
                break;
            show();
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit"))
                break;
            act(line.trim());
        }
    }

    private Activity top() {
        return screens.peek().controller.get();
    }

    /** Lets the app's threads and main thread run, then follows the screens it started or closed. */
    private void settle() throws Exception {
        // The main looper is drained 25 times with 40 ms sleeps in between, giving the app's
        // background threads about one second per command, instead of running all the time as on a
        // device.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        Activity top = top();
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null) {
            Intent intent = started.intent;
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            screens.peek().controller.pause().stop();
            screens.push(new Screen(next.setup(), intent, started.requestCode));
            settle();
        } else if (started != null) {
            // An intent without a component, such as a system action, is not opened here. A caller
            // that wants a result gets RESULT_CANCELED with no data, whereas Android would open
            // the matching system screen.
            System.out.println("(the system would open " + started.intent.getAction() + ": not on this host)");
            if (started.requestCode >= 0)
                shadowOf(top).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        } else if (top.isFinishing()) {
            Screen closed = screens.pop();
            closed.controller.pause().stop().destroy();
            if (screens.isEmpty())
                return;
            screens.peek().controller.restart();
            if (closed.requestCode >= 0)
                shadowOf(top()).receiveResult(closed.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            screens.peek().controller.resume();
            settle();
        }
    }

    /** The dialog on top: the last shown that still shows. */
    private Dialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing())
                return shown.get(i);
        }
        return null;
    }

    private void show() {
        System.out.println("== " + top().getClass().getSimpleName());
        print(top().getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            System.out.println("== dialog: " + shadowOf((AlertDialog) dialog).getTitle());
            System.out.println("   " + shadowOf((AlertDialog) dialog).getMessage());
            for (int which = -3; which <= -1; which++) {
                TextView button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE)
                    System.out.println("   button " + new String[]{"neutral", "negative", "positive"}[which + 3]
                            + ": " + button.getText());
            }
            if (shadowOf((AlertDialog) dialog).getView() != null)
                print(shadowOf((AlertDialog) dialog).getView());
        } else if (dialog != null) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast))
            System.out.println("== toast: " + toast);
        lastToast = toast;
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = view.getId() > 0 && view.getId() != View.NO_ID
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (id != null && view.getId() >> 24 == 0x7f && (view instanceof TextView || view instanceof ImageButton))
            System.out.println("   [" + id + "] " + (view instanceof TextView ? ((TextView) view).getText()
                    : "(picture)") + (view.isEnabled() ? "" : " (off)"));
        else if (id == null && view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.isClickable())
            System.out.println("   [" + view.getTag() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    private View find(String id) {
        int resId = top().getResources().getIdentifier(id, "id", top().getPackageName());
        Dialog dialog = dialog();
        View view = dialog != null && dialog.findViewById(resId) != null ? dialog.findViewById(resId) : null;
        return view != null ? view : top().findViewById(resId);
    }

    private void act(String line) {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap": {
                View view = find(arg);
                if (view == null)
                    System.out.println("no view " + arg);
                else
                    view.performClick();
                break;
            }
            case "type": {
                Dialog dialog = dialog();
                View field = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getView() : null;
                if (field instanceof EditText)
                    ((EditText) field).setText(arg);
                else
                    System.out.println("no field to type in");
                break;
            }
            case "button": {
                Dialog dialog = dialog();
                int which = arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                        : arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(which) != null)
                    ((AlertDialog) dialog).getButton(which).performClick();
                else
                    System.out.println("no such button");
                break;
            }
            case "back":
                if (dialog() != null)
                    dialog().cancel();
                else
                    top().onBackPressed();
                break;
            case "wait":
                // "wait" advances the main looper's clock by the given seconds, 1 if none are
                // given, instead of waiting in real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(arg.isEmpty() ? "1" : arg)));
                break;
            default:
                System.out.println(HELP);
        }
    }
}
