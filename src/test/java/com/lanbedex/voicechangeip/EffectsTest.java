/*
 * Opens the effects screen under Robolectric and checks that each of its 18 effect buttons has a
 * bitmap background. Through the application's shadow SoundPool it then checks that clicks play a
 * sound only after that sound's load has been reported. Buttons are looked up by the resource
 * names "btnEffect1" to "btnEffect18", so the loop needs no list of R.id fields.
 */
package com.lanbedex.voicechangeip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;

/** The effects screen and the application's preloaded sounds. */
public class EffectsTest extends AppTestBase {

    private EffectsActivity open() {
        return Robolectric.buildActivity(EffectsActivity.class, new Intent(app, EffectsActivity.class)).setup().get();
    }

    private ImageButton effect(EffectsActivity screen, int number) {
        return screen.findViewById(getIdOf("btnEffect" + number));
    }

    private int getIdOf(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    @Test
    public void theScreenShowsTheEighteenPicturesAndPlaysLoadedSounds() {
        LanbedexApplication lanbedex = (LanbedexApplication) app;
        // The shadow comes from the application's own _soundPool before the screen opens, so every
        // load and play the screen makes is recorded on it.
        ShadowSoundPool sounds = shadowOf(lanbedex._soundPool);
        EffectsActivity screen = open();
        for (int i = 1; i <= 18; i++)
            assertNotNull("picture " + i, ((BitmapDrawable) effect(screen, i).getBackground()).getBitmap());

        effect(screen, 18).performClick();
        // No load has been reported yet, so the app must not play this sound even though the
        // button was clicked.
        assertFalse("not loaded yet", sounds.wasResourcePlayed(R.raw.fx_char_shaggy_scooby));

        // Each effect name is turned into a raw resource id the same way getIdOf turns view names
        // into ids. The five voice samples are reported loaded as well, so the pitch button can
        // play.
        for (String name : lanbedex._effectNames)
            sounds.notifyResourceLoaded(app.getResources().getIdentifier(name, "raw", app.getPackageName()), true);
        for (int voice : new int[]{R.raw.deeper, R.raw.deep, R.raw.norm, R.raw.high, R.raw.higher})
            sounds.notifyResourceLoaded(voice, true);
        effect(screen, 1).performClick();
        effect(screen, 18).performClick();
        screen.findViewById(R.id.btnHigh).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.fx_human_hello));
        assertTrue(sounds.wasResourcePlayed(R.raw.fx_char_shaggy_scooby));
        assertTrue(sounds.wasResourcePlayed(R.raw.high));
        // btnHigh must play only its own sample, not the neighbouring "higher" one.
        assertFalse(sounds.wasResourcePlayed(R.raw.higher));

        screen.findViewById(R.id.btnBack).performClick();
        assertTrue(screen.isFinishing());
    }
}
