/*
 * Shows eighteen effect buttons and five voice buttons, and plays preloaded sounds when they are
 * tapped. On create, each effect button's background is loaded from an asset image named after an
 * entry in the application's effect name list. clickHandler reads the tapped button's numeric tag,
 * checks how many sounds the application has loaded so far, and passes the matching sound pool id
 * to effectClicked. The name list, loaded count, sound ids and SoundPool all live on
 * LanbedexApplication and are shared with the rest of the app.
 */
package com.lanbedex.voicechangeip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

public class EffectsActivity  extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effects);
		
		updateEffectImages();
    }
	
	protected void updateEffectImages() {
		// Each button N takes name index N-1, so btnEffect1 uses _effectNames.get(0) and
		// btnEffect18 uses index 17.
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect1), 0);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect2), 1);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect3), 2);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect4), 3);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect5), 4);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect6), 5);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect7), 6);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect8), 7);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect9), 8);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect10), 9);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect11), 10);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect12), 11);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect13), 12);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect14), 13);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect15), 14);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect16), 15);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect17), 16);
		updateEffectImage((ImageButton)findViewById(R.id.btnEffect18), 17);
	}

	protected void updateEffectImage(ImageButton button, int effect) {
		LanbedexApplication app = (LanbedexApplication) getApplication();
		String name = app._effectNames.get(effect);
		// For example, a name "robot" becomes the asset path "Effects/button_robot.png".
		String fileName = String.format("Effects/button_%s.png", name);
		
		InputStream is = null;
		try {
			is = getResources().getAssets().open(fileName);
		}
		catch(IOException e) {
			
		}
		// When the asset cannot be opened, the exception is dropped and is stays null, so decoding
		// still runs without a stream.
		Bitmap image = BitmapFactory.decodeStream(is);
		// The stream is closed only after decoding, because decodeStream reads from it.
		try { if (is != null) is.close(); } catch (IOException e) { }
		
	    Drawable drawable = new BitmapDrawable(getResources(), image);
	    
	    // The image is set as the button's background, not its foreground image.
	    button.setBackgroundDrawable(drawable);
	}

	public void clickHandler(View v) {
    	LanbedexApplication app = (LanbedexApplication) getApplication();
    	ImageButton button;

		int tag = 0;
    	
		int id = v.getId();
		// Back ends this activity and plays nothing.
		if (id == R.id.btnBack) { // back button
			finish();
		} else if (id == R.id.btnEffect1 || id == R.id.btnEffect2 || id == R.id.btnEffect3
				|| id == R.id.btnEffect7 || id == R.id.btnEffect8 || id == R.id.btnEffect9
				|| id == R.id.btnEffect13 || id == R.id.btnEffect14 || id == R.id.btnEffect15
				|| id == R.id.btnEffect4 || id == R.id.btnEffect5 || id == R.id.btnEffect6
				|| id == R.id.btnEffect10 || id == R.id.btnEffect11 || id == R.id.btnEffect12
				|| id == R.id.btnEffect16 || id == R.id.btnEffect17 || id == R.id.btnEffect18) {
			// Effect buttons are ImageButtons while voice buttons are plain Buttons, so each
			// branch casts to its own type.
			button = (ImageButton)v;
			// Tags are 1-based, so tag 1 plays _soundIds[0]. A sound plays only once _soundsLoaded
			// reaches tag; for example, tag 3 needs 3.
			tag = Integer.parseInt(button.getTag().toString());
	   		if(app._soundsLoaded >= tag) {
				effectClicked(app._soundIds[tag - 1]);
			}
		} else if (id == R.id.btnLow || id == R.id.btnHigh || id == R.id.btnLowest
				|| id == R.id.btnHighest || id == R.id.btnNormal) {
			Button button2 = (Button)v;
			// Voice tags are also 1-based. For example, tag 2 needs _soundsLoaded of at least 20
			// and plays _soundVoiceIds[1].
			tag = Integer.parseInt(button2.getTag().toString());
			// voice sounds are loaded after the 18 effect sounds
	   		if(app._soundsLoaded >= tag + 18) {
				effectClicked(app._soundVoiceIds[tag - 1]);
			}
		}
	}
	
	protected void effectClicked(int number) {
		LanbedexApplication app = (LanbedexApplication) getApplication();

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    // Both values go into float variables, so the division below is not integer division:
	    // volume 7 of a maximum 15 gives about 0.47 rather than 0.
	    float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    float volume = actualVolume / maxVolume;
		// The same fraction is used for left and right; priority 1, loop 0 plays the sound once,
		// and rate 1f keeps normal pitch and speed.
		app._soundPool.play(number, volume, volume, 1, 0, 1f);
		
		// Logs at error level under tag "Test" after every play call.
		Log.e("Test", "Played sound");
	}
}
