/*
 * Tests calls from the main screen: one high-pitch call from start to end, the checks that stop a
 * call before it starts, and the demo call behind the effects button. The call screen is built
 * from the intent the main screen started. The tests read the call through Sip._currentCall to see
 * the remote URI, the digits sent and the stream statistics.
 */
package com.lanbedex.voicechangeip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanbedex.sip.Sip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Dialing, the test call and the call screen. */
public class CallTest extends AppTestBase {

    /**
     * Types the number, taps a call button and then the pitch button on the dialog that the tap
     * opens.
     */
    private void dial(MainActivity main, String number, int button, int pitch) {
        ((EditText) main.findViewById(R.id.edtNumber)).setText(number);
        main.findViewById(button).performClick();
        Dialog pitches = ShadowDialog.getLatestDialog();
        pitches.findViewById(pitch).performClick();
    }

    @Test
    public void aCallIsPlacedChangedAndEnded() throws Exception {
        MainActivity main = startReady();
        dial(main, "2071234567", R.id.btnCall, R.id.btnHigh);
        ActivityController<IncallActivity> screen = Robolectric.buildActivity(IncallActivity.class, nextStarted(main)).setup();
        IncallActivity call = screen.get();

        assertEquals("442071234567", text(call, R.id.txtNumber));
        // The dialled 2071234567 gets the 44 prefix, and the high pitch picked in dial shows up as
        // *7 before the registrar's domain.
        assertEquals("sip:442071234567*7@sip.service.example", Sip._currentCall.getInfo().getRemoteUri());
        waitFor("the timer", () -> text(call, R.id.lblTime).matches("\\d\\d:\\d\\d"));
        assertTrue(call.findViewById(R.id.btnHigh).isEnabled());
        assertEquals(View.GONE, call.findViewById(R.id.imgBgDisabled).getVisibility());
        assertTrue(call.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Back is disabled during the call", ShadowToast.getTextOfLatestToast());
        // The screen is locked and unlocked: the call goes on, and back stays blocked.
        screen.pause().stop().start().resume();
        // The toast is reset so the check below sees only a toast shown after the resume.
        ShadowToast.reset();
        assertTrue(call.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Back is disabled during the call", ShadowToast.getTextOfLatestToast());

        // A third of the packets the call receives are lost: the check at 15 seconds warns.
        Sip._currentCall.getStreamStat(0).getRtcp().getRxStat().setPkt(200);
        Sip._currentCall.getStreamStat(0).getRtcp().getRxStat().setLoss(100);
        assertEquals(View.GONE, call.findViewById(R.id.btnWarning).getVisibility());
        Field started = IncallActivity.class.getDeclaredField("callStartTime");
        started.setAccessible(true);
        // Moving the start time 14 seconds back brings the 15-second check within the wait, which
        // lasts at most about ten seconds.
        started.setLong(call, System.currentTimeMillis() - 14_000);
        waitFor("the bad-network warning", () -> call.findViewById(R.id.btnWarning).getVisibility() == View.VISIBLE);
        assertEquals(1, ((LanbedexApplication) app)._lastIncallError);

        call.findViewById(R.id.btnLow).performClick();
        call.findViewById(R.id.btnHigh).performClick();
        // Low and then high send #6 and then #7, in that order.
        assertEquals(java.util.List.of("#6", "#7"), Sip._currentCall.dtmfReceived);

        call.findViewById(R.id.btnEffectFamily2).performClick();
        assertEquals(1, call._pageNumber);
        // On page 1 the fifth button of the first effects row is expected to be the dog effect.
        Button dog = (Button) ((LinearLayout) call.findViewById(R.id.rowEffects1)).getChildAt(4);
        assertEquals("Dog", dog.getText().toString());
        dog.performClick();
        // Tapping it writes a non-empty wav file named after the button's image and sends the
        // player's sound into the call's first media.
        assertTrue(new File(call.getFilesDir(), "button_fx_animals_dog.png.wav").length() > 0);
        assertTrue(call.player.transmitTargets.contains(Sip._currentCall.getMedia(0)));

        call.findViewById(R.id.btnSpeaker).performClick();
        assertTrue(Sip.speakerOn);
        assertEquals(R.drawable.incall_button_speaker_on,
                shadowOf(call.findViewById(R.id.btnSpeaker).getBackground()).getCreatedFromResId());

        long balanceReads = requestsTo("/voicechange/get_credit.php");
        call.findViewById(R.id.btnEndCall).performClick();
        waitFor("the screen to close", call::isFinishing);
        // Three seconds of main-looper time are run so that work posted with a delay after the
        // hangup runs before the balance reads are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the balance to be read again", () -> requestsTo("/voicechange/get_credit.php") == balanceReads + 1);
        // Ending the call turns the speaker flag off again.
        assertTrue(!Sip.speakerOn);
    }

    @Test
    public void aNumberTooShortOrNoMinutesStopsTheCall() {
        MainActivity main = startReady();
        ((EditText) main.findViewById(R.id.edtNumber)).setText("12");
        main.findViewById(R.id.btnCall).performClick();
        assertEquals("The number you entered is too short for United Kingdom. Make sure you have added the area code.",
                latestAlertMessage());

        // A zero balance stops the call with a toast, and no screen is started.
        GlobalData.getInstance().balance = 0;
        ((EditText) main.findViewById(R.id.edtNumber)).setText("2071234567");
        main.findViewById(R.id.btnCall).performClick();
        assertEquals("You don't have enough minutes - you need to buy minutes to make a call",
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(main));
    }

    @Test
    public void theEffectsButtonPlacesADemoCall() {
        MainActivity main = startReady();
        // An empty number with the effects button still starts a call screen, for the fixed demo
        // number with test_call set to 1.
        dial(main, "", R.id.btnEffects, R.id.btnNormal);
        Intent intent = nextStarted(main);
        assertEquals("Demo", intent.getStringExtra("name"));
        assertEquals("900000000", intent.getStringExtra("number"));
        assertEquals(1, intent.getIntExtra("test_call", 0));
    }
}
