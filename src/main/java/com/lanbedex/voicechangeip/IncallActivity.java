/*
 * Runs the screen for one outgoing SIP call. On resume it places the call through the shared Sip
 * object and loops a ringback sound until a broadcast from the SIP layer reports the answer.
 * Broadcast events move the State field. An answer starts a once-a-second timer and enables the
 * voice and effect buttons. A disconnect or the end-call button runs doHangup, which hangs up,
 * frees both players and finishes the screen. During the call, voice buttons send DTMF strings and
 * effect buttons copy a raw sound into app files and play it through a pjsua2 player, into the
 * call and to the local playback device.
 */
package com.lanbedex.voicechangeip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbedex.sip.Sip;
import com.lanbedex.utils.AsyncHelper;
import com.lanbedex.utils.SoundFamily;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaPlayer;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.RtcpStat;
import org.pjsip.pjsua2.RtcpStreamStat;
import org.pjsip.pjsua2.pjmedia_file_player_option;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * Listens to the proximity sensor registered in onCreate, and to the end-of-scroll callback of the
 * effect grid, which snaps the grid to a family page.
 */
public class IncallActivity extends Activity implements SensorEventListener, ResponsiveScrollView.OnEndScrollListener {

	private static final String TAG = "VCtag-intcall";
	/**
	 * Dialed number from the launching intent's "number" extra, handed to makecall; the screen
	 * shows the "name" extra instead.
	 */
	String _number;
	/**
	 * Call progress. Back is blocked only in DURING_CALL. onPause marks the application as in a
	 * call for the four middle states. doHangup returns at once when the state is already HANGUP.
	 */
	enum State {
		UNINITALIZE,
		INITALIZED,
		REGISTERED,
		CALLING,
		DURING_CALL,
		HANGUP
	}
	/**
	 * Index into _soundFamiliesArray of the family whose effects playEffect uses; set by
	 * setPageImages and setFamilySelected.
	 */
	protected int _pageNumber = 0;
	/**
	 * Filled by initSoundFamilies. In each family the name, display and sound lists are read with
	 * the same index, so they must stay the same length and order.
	 */
	protected List<SoundFamily> _soundFamiliesArray = new ArrayList<SoundFamily>();

	private TextView txtCallState;
    private TextView txtContactNumber;
	private ImageButton tglSpeaker;

	/**
	 * pjsua2 player for effect sounds; replaced before each later effect once it owns a port, and
	 * deleted and set to null in doHangup.
	 */
	AudioMediaPlayer player;
	/**
	 * Ringback player, non-null only between startRingPlayer and releaseRingPlayer.
	 */
	private MediaPlayer _ringPlayer = null;
	private MediaPlayer mp = null;
	private State state = State.UNINITALIZE;
	private Sip sip;
	private Timer timer = null;
	/**
	 * Wall-clock milliseconds when the call timer started; each tick shows the time elapsed since
	 * then.
	 */
	private long callStartTime = 0;
	private int field = 0x00000020;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private SensorManager mSensorManager;
	private Sensor mProximity;
	/**
	 * When true, every sensor event hides the proximity overlay and leaves the window flags alone.
	 */
	private boolean _hideDarkScreen = false;
	/**
	 * True when the "test_call" extra is 1; such a call shows the test label and switches to the
	 * speaker on answer.
	 */
	private boolean _testCall = false;
	/**
	 * When true, the next timer tick at or after the third second inspects the call dump once and
	 * then clears this flag.
	 */
	boolean _checkFirewall = false;
	int timetic = 0;
	boolean created = false;
	boolean _callClosed = false;
	/**
	 * Maps a slot index 0 to 7 to a button. A later put for the same slot replaces the earlier
	 * button, so the buttons made for later families overwrite the layout buttons.
	 */
	Map _effectButtons = new HashMap<>();
	/**
	 * True only while onEndScroll is calling setFamilySelected.
	 */
	boolean _changeScroll = false;

	@Override
	public void onSensorChanged(SensorEvent event) {
        // The overlay views are looked up again on each sensor event.
        View imgBgProximity = findViewById(R.id.imgBgProximity);
		TextView lblProximityWarning = (TextView)findViewById(R.id.lblProximityWarning);

		if (_hideDarkScreen) {
            imgBgProximity.setVisibility(View.GONE);
			lblProximityWarning.setVisibility(View.GONE);
			return;
		}

		Window w = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		float max = mProximity.getMaximumRange();
		Log.d("IncallActivity", "onSensorChanged: " + String.valueOf(event.values[0]) + " " + String.valueOf(max));

		// A reading above 4 or equal to the sensor's maximum range counts as far away. For
		// example, with a maximum of 5, a reading of 5 clears the overlay, and a reading of 0
		// shows it.
		if (event.values[0] > 4 || event.values[0] == max) {
			LanbedexApplication.logTrace(TAG, "Turn screen on");
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            imgBgProximity.setVisibility(View.GONE);
			lblProximityWarning.setVisibility(View.GONE);
		} else {
			LanbedexApplication.logTrace(TAG, "Turn screen off");
			// The display is not switched off; the window goes fullscreen and the overlay and
			// warning label cover the controls.
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            imgBgProximity.setVisibility(View.VISIBLE);
			lblProximityWarning.setVisibility(View.VISIBLE);
		}
		// Changes to the copied attributes take effect only once they are written back to the
		// window.
		w.setAttributes(lp);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Receives events from the SIP layer on the action registered in registerSipBroadcastReceiver;
	 * the event travels as a Sip.SipEvent in the "sipevent" extra.
	 */
	private BroadcastReceiver sipServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			Log.i(TAG, "message in from receiver");
			Sip.SipEvent event = (Sip.SipEvent) i.getSerializableExtra("sipevent");
			// The extra must be present, because switching on a null enum throws
			// NullPointerException.
			switch (event) {
				case CALL_ANSWERED:
					Log.d(TAG, "------------- call answered");
					state = State.DURING_CALL;
			        // Action 1 starts the call timer and enables the voice and effect buttons.
			        changeCallStatus("call_status_oncall", 1);
					// A test call always switches to the speaker and updates the icon. Otherwise
					// the speaker is routed again only when the shared static flag already says it
					// is on.
					if (_testCall) {
						toggleSpeaker(true);
						tglSpeaker.setBackgroundResource(R.drawable.incall_button_speaker_on);
					}
					else {
						if (Sip.speakerOn) {
							toggleSpeaker(true);
						}
					}
					AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					Log.d(TAG, "savedMode=" + audioMgr.getMode());
					// The ringback stops as soon as the far end answers.
					releaseRingPlayer();
					break;

				case CALL_INCOMING:
					Log.d(TAG, "------------ call incoming");
					// An incoming call only changes the state; it starts no timer and enables no
					// buttons.
					state = State.DURING_CALL;
					break;

				case DISCONNECTED:
					Log.d(TAG, "------------- disconnected, " + state);
					// doHangup touches views and players, so it is posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doHangup();
						}
					});
					break;
				default:
					break;
			}
		}
	};


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "+++++++ on new intent");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener stays registered from creation until onDestroy, so events keep arriving
		// while the screen is paused.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
		state = State.UNINITALIZE;
		getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN);

		// These let the call screen appear over the lock screen and wake the display; the keyguard
		// is then asked to dismiss itself.
		setShowWhenLocked(true);
		setTurnScreenOn(true);

		final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager != null) {
			keyguardManager.requestDismissKeyguard(IncallActivity.this, null);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.incall);
		txtContactNumber = (TextView) findViewById(R.id.txtNumber);
		txtCallState = (TextView) findViewById(R.id.lblTime);
		tglSpeaker = (ImageButton) findViewById(R.id.btnSpeaker);

		// All effect and voice buttons start disabled under the disabled overlay; the answer event
		// enables them.
		disableButtons(false);
		// The families must exist first, because setPageImages(0) reads family 0 and
		// addDynamicButtons walks the whole list.
		initSoundFamilies();
		setPageImages(0);
		addDynamicButtons();
		initEffectScroll();

		player = new AudioMediaPlayer();
		
		Intent intent = getIntent();
		_number = intent.getStringExtra("number");
		String name = intent.getStringExtra("name");
		String initialVoice = intent.getStringExtra("initial_voice");
		_testCall = intent.getIntExtra("test_call", 0) == 1;
		TextView lblTestCall = (TextView)findViewById(R.id.lblTestCall);
		lblTestCall.setVisibility(_testCall ? View.VISIBLE : View.GONE);
		LanbedexApplication application = (LanbedexApplication) getApplicationContext();
		sip = application.getSip();
		// Clears the error code and loss figures that the call timer records in the application
		// object for this call.
		application._lastIncallError = 0;
		application._lastIncallTxLost = 0;
		application._lastIncallRxLost = 0;
		txtContactNumber.setText(name);
		changeCallStatus("initializing", 0);
		changeToInCallView();
		// The "initial_voice" extra must be non-null; any value that matches none of the four
		// codes leaves every voice button unselected.
		setInitialVoiceButtonSelection(initialVoice);
		// The receiver is registered last, after every view and the sip reference that its events
		// use are set.
		registerSipBroadcastReceiver();
		Log.d(TAG, "------- activity created");
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Only a new screen starts from INITALIZED; resuming during a call keeps its state.
		if (state == State.UNINITALIZE) {
			state = State.INITALIZED;
		}
		LanbedexApplication.logTrace(TAG, "Incall screen");
		LanbedexApplication application = (LanbedexApplication) getApplication();
		// The call is placed only when the application's incall flag is false. onPause sets that
		// flag during a call, so returning to this screen does not dial again, and doHangup clears
		// it.
		if (!application.incall) {            
            sendOutgoingCall();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "on pause");

		// After a hangup, the flag keeps the value doHangup gave it.
		if (state == State.HANGUP) {			
			return;
		}

		
		if (state == State.INITALIZED || state == State.CALLING || state == State.DURING_CALL || state == State.REGISTERED) {
			LanbedexApplication application = (LanbedexApplication) getApplication();
			application.incall = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying the screen mid-call still hangs up and frees the players.
		if (state != State.HANGUP) {
			Log.e(TAG, "hangup on destroy");
			doHangup();
		}
			
		mSensorManager.unregisterListener(this);
		unregisterSipBroadcastReceiver();
		super.onDestroy();
	}

	private void unregisterSipBroadcastReceiver() {	
		// Paired with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(sipServiceReceiver);
	}

	private void registerSipBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanbedex.sip.inform.ui");		
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		registerReceiver(sipServiceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * True enables the eight layout effect slots and five voice buttons and hides the disabled
	 * overlay; false disables them and shows the overlay.
	 */
	public void disableButtons(boolean isEnabled) {
		disableButton(R.id.btnEffect0, isEnabled);
		disableButton(R.id.btnEffect1, isEnabled);
		disableButton(R.id.btnEffect2, isEnabled);
		disableButton(R.id.btnEffect3, isEnabled);
		disableButton(R.id.btnEffect4, isEnabled);
		disableButton(R.id.btnEffect5, isEnabled);
		disableButton(R.id.btnEffect6, isEnabled);
		disableButton(R.id.btnEffect7, isEnabled);
		
		disableButton(R.id.btnNormal, isEnabled);
		disableButton(R.id.btnLow, isEnabled);
		disableButton(R.id.btnHigh, isEnabled);
		disableButton(R.id.btnLowest, isEnabled);
		disableButton(R.id.btnHighest, isEnabled);
		findViewById(R.id.imgBgDisabled).setVisibility(isEnabled ? View.GONE : View.VISIBLE);
	}

	public void disableButton(int viewId, boolean isEnabled) {
		findViewById(viewId).setEnabled(isEnabled);
	}

	/**
	 * Highlights the voice chosen before the call: "*6" low, "*8" lowest, "*7" high, "*9" highest.
	 * No DTMF is sent here.
	 */
	public void setInitialVoiceButtonSelection(String selected) {
		if (selected.equals("*6")) {
			setVoiceButtonSelection(R.id.btnLow, R.drawable.voice_button_low_selected);
			LanbedexApplication.logTrace(TAG, "Initial voice selected: low");
			return;
		}
		if (selected.equals("*8")) {
			setVoiceButtonSelection(R.id.btnLowest, R.drawable.voice_button_lowest_selected);
			LanbedexApplication.logTrace(TAG, "Initial voice selected: lowest");
			return;
		}
		if (selected.equals("*7")) {
			setVoiceButtonSelection(R.id.btnHigh, R.drawable.voice_button_high_selected);
			LanbedexApplication.logTrace(TAG, "Initial voice selected: high");
			return;
		}
		if (selected.equals("*9")) {
			setVoiceButtonSelection(R.id.btnHighest, R.drawable.voice_button_highest_selected);
			LanbedexApplication.logTrace(TAG, "Initial voice selected: highest");
			return;
		}		
	}

	/**
	 * Resets all five voice buttons to their plain drawable and black text, then gives viewId the
	 * passed drawable and white text. The caller passes the selected drawable that matches the
	 * button.
	 */
	public void setVoiceButtonSelection(int viewId, int imageId) {
		Button btnLow = (Button) findViewById(R.id.btnLow);
		Button btnLowest = (Button) findViewById(R.id.btnLowest);
		Button btnNormal = (Button) findViewById(R.id.btnNormal);
		Button btnHigh = (Button) findViewById(R.id.btnHigh);
		Button btnHighest = (Button) findViewById(R.id.btnHighest);

		btnLowest.setBackgroundResource(R.drawable.voice_button_lowest);
		btnLow.setBackgroundResource(R.drawable.voice_button_low);
		btnNormal.setBackgroundResource(R.drawable.voice_button_normal);
		btnHigh.setBackgroundResource(R.drawable.voice_button_high);
		btnHighest.setBackgroundResource(R.drawable.voice_button_highest);

		btnLowest.setTextColor(Color.BLACK);
		btnLow.setTextColor(Color.BLACK);
		btnNormal.setTextColor(Color.BLACK);
		btnHigh.setTextColor(Color.BLACK);
		btnHighest.setTextColor(Color.BLACK);

		Button currentBtn = (Button) findViewById(viewId);
		currentBtn.setBackgroundResource(imageId);
		currentBtn.setTextColor(Color.WHITE);
	}

	public void clickHandlerEffect(View v) {
		// The tag is the slot index 0 to 7; a tag that is not a decimal number throws
		// NumberFormatException.
		int tag = Integer.parseInt(v.getTag().toString());
		playEffect(tag);
	}

	public void clickHandler(View v) {
		// Dispatches by view id. Each voice button is highlighted first and then sends its DTMF
		// string: normal "*0", low "#6", high "#7", lowest "#8", highest "#9".
		int id = v.getId();

		if (id == R.id.btnEndCall) {			
			doHangup();
		} else if (id == R.id.btnSpeaker) {			
			if (sip != null) {
				LanbedexApplication.logTrace(TAG, "Speaker clicked");
				// Flips the shared static speaker flag and reroutes audio; the icon follows the
				// new flag value.
				toggleSpeaker(!Sip.speakerOn);
				tglSpeaker.setBackgroundResource(Sip.speakerOn ? R.drawable.incall_button_speaker_on : R.drawable.incall_button_speaker_off);
			}
		} else if (id == R.id.btnEffectFamily1 || id == R.id.btnEffectFamily2 || id == R.id.btnEffectFamily3
				   || id == R.id.btnEffectFamily4 || id == R.id.btnEffectFamily5 || id == R.id.btnEffectFamily6
				   || id == R.id.btnEffectFamily7) {
			ImageButton button = (ImageButton) v;
			if (button.getTag() != null) {
				// A family button's tag is its family index, which also selects the scroll page.
				setFamilySelected(button, Integer.parseInt(button.getTag().toString()));
			}			
		} else if (id == R.id.btnNormal) {
			LanbedexApplication.logTrace(TAG, "Normal voice");
			setVoiceButtonSelection(id, R.drawable.voice_button_normal_selected);
			playDTMF("*0");
		} else if (id == R.id.btnLow) {
			LanbedexApplication.logTrace(TAG, "Low voice");
			setVoiceButtonSelection(id, R.drawable.voice_button_low_selected);
			playDTMF("#6");
		} else if (id == R.id.btnHigh) {
			LanbedexApplication.logTrace(TAG, "High voice");
			setVoiceButtonSelection(id, R.drawable.voice_button_high_selected);
			playDTMF("#7");
		} else if (id == R.id.btnLowest) {
			LanbedexApplication.logTrace(TAG, "Lowest voice");
			setVoiceButtonSelection(id, R.drawable.voice_button_lowest_selected);
			playDTMF("#8");
		} else if (id == R.id.btnHighest) {
			LanbedexApplication.logTrace(TAG, "Highest voice");
			setVoiceButtonSelection(id, R.drawable.voice_button_highest_selected);
			playDTMF("#9");
		} else if (id == R.id.btnWarning) {
	    	showBadNetworkWarning();
	    
		} 
	}

	protected void playDTMF(String digits) {
		// Uses the Sip object taken from the application in onCreate.
		sip.dtmf(digits);
	}

	protected void playEffect(int soundIdx) {

		// The effect comes from the family at _pageNumber. Name entries end in ".png", so the copy
		// target is, for example, "button_fx_human_hello.png.wav" for page 0 slot 0, filled from
		// R.raw.fx_human_hello.
		SoundFamily sf = _soundFamiliesArray.get(_pageNumber);
		String effectName = sf.getNameArray().get(soundIdx) + ".wav";
		
		try {
			int soundID = sf.getSoundArray().get(soundIdx).intValue();
			InputStream ins = getResources().openRawResource(soundID);
			
			File destFile = new File(getFilesDir(), effectName);
			// Copies the raw resource in 1024-byte chunks into app files, overwriting any earlier
			// copy; try-with-resources closes both streams.
			try (ins; OutputStream os = new FileOutputStream(destFile)) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = ins.read(buffer))>0){
					os.write(buffer, 0, length);
				}
			}
		}
		catch(Exception e) {
			Log.d("IncallActivity", e.getLocalizedMessage());
		}
		try {
			// A positive port id means this player was already created, so a fresh instance takes
			// its place before createPlayer is called again.
			if (player.getPortId() > 0) {
				player.delete();
				player = new AudioMediaPlayer();
			}
			// NO_LOOP plays the file once.
			player.createPlayer(getFilesDir() + "/" + effectName, pjmedia_file_player_option.PJMEDIA_FILE_NO_LOOP.swigValue());
			// The playback device media lets the local user hear the effect as well.
			AudioMedia audioMedia = Sip._endpoint.audDevManager().getPlaybackDevMedia();
			CallMediaInfoVector vec = Sip._currentCall.getInfo().getMedia(); 
			// Every audio stream that is active or on remote hold gets the effect transmitted into
			// it.
			for(int i=0;i<vec.size();i++) { 
				CallMediaInfo cmi = vec.get(i); 
				if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE 
					|| cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) { 

					AudioMedia media = AudioMedia.typecastFromMedia(Sip._currentCall.getMedia(i)); 
					player.onEof();
					player.startTransmit(media);
					player.startTransmit(audioMedia);
				}					
			}
		}
		catch(Exception e) {
			Log.d("IncallActivity", e.getLocalizedMessage());
		}
	}

	public void closeOnDelay() {
		Log.d(TAG, "close on delay");
		// Hands the credit start and finish() to AsyncHelper.runInBackground.
		AsyncHelper.runInBackground(TAG, new Runnable() {
			public void run() {
				((LanbedexApplication)getApplication()).startDelayedCredit();
				finish();
			} 
		});
	}

	private void sendOutgoingCall() {
		Log.d(TAG, "sendoutgoingcall");
		changeCallStatus("call_status_connecting", 0);
		LanbedexApplication application = (LanbedexApplication) getApplicationContext();		
		// Without registration, the screen shows a toast and finishes without dialing.
		if (!application.sipRegistered) {
			LanbedexApplication.logTrace(TAG, "sip not registered - trying to reconnect");
			Toast.makeText(getApplicationContext(),
					"sip not registered - trying to reconnect",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		state = State.INITALIZED;
		
		LanbedexApplication.logTrace(TAG, "calling " + _number);

		// The ringback starts before makecall and runs until the answer event or doHangup releases
		// it.
		startRingPlayer();

		Log.d(TAG, "---------- trying to call");
		changeCallStatus("calling", 0);
		state = State.CALLING;

		// If makecall returns false, finish() leads to onDestroy, and its doHangup releases the
		// ringback.
		boolean ok = application._sip.makecall(_number, false, false);
		if (!ok) {	
			LanbedexApplication.logTrace(TAG, "error making call - please try again or contact support");		
			Toast.makeText(getApplicationContext(),
					"error making call - please try again or contact support",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void startRingPlayer() {
		// Loops the raw ringback sound through the application context.
		_ringPlayer = MediaPlayer.create(
				getApplicationContext(),
				R.raw.ringback);
		
		_ringPlayer.setLooping(true);
		_ringPlayer.start();
	}

	private void releaseRingPlayer() {
		// Stop, release and null, so a second call does nothing; both the answer event and
		// doHangup call it.
		if (_ringPlayer != null) {
			_ringPlayer.stop();
			_ringPlayer.release();
			_ringPlayer = null;
		}		
	}

	private void doHangup() {
		// doHangup can be reached from the end button, the disconnect broadcast, the firewall
		// check and onDestroy. Setting HANGUP first makes every later entry return at once.
		if (state == State.HANGUP) {
			return;
		}		

        state = State.HANGUP;
		LanbedexApplication.logTrace(TAG, "Hangup");
		changeCallStatus("call_status_disconnected", 2);
		Log.i(TAG, "hangup");
		if (sip != null) {
			// The speaker is switched off before hanging up, so the shared flag starts the next
			// call on the earpiece.
			if (Sip.speakerOn) {
				toggleSpeaker(!Sip.speakerOn);
			}
			sip.hangup();
		}
		releaseRingPlayer();
		if (player != null) {
			player.delete();
			player = null;	
		}
		
		closeOnDelay();
		LanbedexApplication application = (LanbedexApplication) getApplication();
		// Clearing the flag lets the next call screen dial in onResume.
		application.incall = false;
	}

	/**
	 * Posts to the UI thread, because the receiver and the timer call this too. Action 0 does
	 * nothing, 1 starts the timer and enables the buttons, and 2 stops the timer.
	 */
	private void changeCallStatus(String statusKey, final int action) {
		runOnUiThread(new Runnable() {			
			public void run() {				
			
				switch (action) {
					case 0:
						break;
					case 1:
						startTimerCallTimer();
						changeToInCallView();
						disableButtons(true);
						break;

					case 2:
						stopTimerCallTimer();
						break;
				}
			}
		});
	}
	
	public void changeToInCallView() {		
		findViewById(R.id.btnEndCall).setEnabled(true);
	}

	private void startTimerCallTimer() {
		// Fixed-rate ticks every 1000 ms, the first at once. Each tick hops to the UI thread;
		// 125000 ms elapsed shows "02:05".
		callStartTime = System.currentTimeMillis();

		timer = new Timer("call counter");
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {				
				long time = System.currentTimeMillis() - callStartTime;
				final String timeStr = String.format("%02d:%02d", time / 1000 / 60, time / 1000 % 60);
				final int sec = (int)(time / 1000);
				runOnUiThread(new Runnable() {
					public void run() {		
						txtCallState.setText(timeStr);
						// && binds tighter than ||, so this reads as (sec >= 3 && _checkFirewall)
						// || (sec % 15 == 0 && sec > 0): the network is checked every 15 seconds.
						if (sec >= 3 && _checkFirewall || sec % 15 == 0 && sec > 0) {							
							LanbedexApplication application = (LanbedexApplication)getApplicationContext();
							try {
								// Splits the dump on whitespace and checks only the first token
								// that starts with "peer". If that token contains "-", the code
								// sets error code 2 and hangs up.
								if (_checkFirewall) {
							    	_checkFirewall = false;
    								String callDump = Sip._currentCall.dump(true, " ");
    								String[] blocks = callDump.split("\\s+");
    								for(int i=0;i<blocks.length;i++)
    								{
    									String s = blocks[i];
    									if (s.startsWith("peer")) {
    										Log.d(TAG, "firewall Check");
    										if (s.contains("-")) {
												application._lastIncallError = 2;
    											Log.d(TAG, "firewall detected");
												LanbedexApplication.logTrace(TAG, "Incall: firewall detected");
    											doHangup();
    											// Returning here skips the loss check, since the
    											// call is already over.
    											return;
    										}
    										break;
    									}
    								}
								}

		    					ImageButton warningButton = (ImageButton) findViewById(R.id.btnWarning);
		    					TextView lblButton = (TextView) findViewById(R.id.lblWarning);
		    					// Loss in percent of the packets of the call's audio stream, as its
		    					// RTCP statistics measured them.
		    					RtcpStat rtcp = Sip._currentCall.getStreamStat(0).getRtcp();
		    					long rxdrop = lossPercent(rtcp.getRxStat());
		    					long txdrop = lossPercent(rtcp.getTxStat());
		    					// Twenty percent loss in either direction sets error code 1,
		    					// stores both percentages and shows the warning; lower loss hides
		    					// it. For example, 25 lost against 100 received gives 2500 / 125 =
		    					// 20, which shows the warning.
		    					if (rxdrop>=20 || txdrop>=20) {
		    						application._lastIncallError = 1;
		    						application._lastIncallTxLost = txdrop;
		    						application._lastIncallRxLost = rxdrop;
		    						warningButton.setVisibility(View.VISIBLE);
		    						lblButton.setVisibility(View.VISIBLE);
		    						LanbedexApplication.logTrace(TAG, "incall bad network sec=" + String.valueOf(sec % 60) + " rxdrop=" + String.valueOf(rxdrop) + " txdrop=" + String.valueOf(txdrop));
		    					} else {
		    						warningButton.setVisibility(View.GONE);
		    						lblButton.setVisibility(View.GONE);
		    					}    										
							} catch (Exception e) {
								Log.d(TAG, e.getMessage());
							}
						}
					}
				});
			}
		}, 0, 1000);
	}
	
	/** Lost packets as a percent of all the packets of one direction of a stream. */
	private static long lossPercent(RtcpStreamStat stat) {
		// Integer percent of lost over received plus lost; Math.max keeps the divisor at least 1,
		// so a stream with no packets yet gives 0. For example, 80 received and 20 lost gives 2000
		// / 100 = 20.
		return stat.getLoss() * 100 / Math.max(1, stat.getPkt() + stat.getLoss());
	}

	private void showBadNetworkWarning()
	{    	    
		// The dialog is cancelable and its OK button only closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle(R.string.alertTitleError);
		
		alertDialogBuilder.setMessage("We have detected that you have a poor internet connection.\n\nTo improve call quality try to connect to a network with a better connection (wifi/3g).");
		
		alertDialogBuilder
			.setCancelable(true)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				
				}
			  });
		
			AlertDialog alertDialog = alertDialogBuilder.create();
    		alertDialog.show();
	}

	private void stopTimerCallTimer() {
		// Does nothing when no timer is running; nulling the field lets a later start create a new
		// one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	class StopTimerTask extends TimerTask {
		@Override
		public void run() {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is blocked, and only during DURING_CALL; repeats and other
		// states reach the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (state == State.DURING_CALL) {
				Toast.makeText(getApplicationContext(),
						"Back is disabled during the call",
						Toast.LENGTH_LONG).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	void updateEffectImages() {
		// Looks up "btnEffect1" to "btnEffect18" by resource name and gives button i the image of
		// effect name i - 1; ids that find no view are skipped.
		for(int i = 1; i <= 18; ++i) {
			String btnName = "btnEffect" + i; 
			int id = getResources().getIdentifier(btnName, "id", getPackageName());
			View button = findViewById(id);
			if (button != null) { 
				// The argument's static type is View, so this picks the View overload, not the
				// ImageButton one.
				updateEffectImage(button, i - 1); 
			}
		}
	}

	void updateEffectImage(View button, int index) { 
		// Only ImageButtons are changed. The method returns early when the application has no
		// effect names or the index is past their end.
		if (button instanceof ImageButton) { 
			ImageButton ib = (ImageButton) button; 

			LanbedexApplication application = (LanbedexApplication) getApplication(); 

			if (application._effectNames == null) { 
				return; 
			} 
	
			if (index >= application._effectNames.size()) { 
				return; 
			} 
	
			// The asset path is "Effects/button_" plus the effect name plus ".png"; a missing
			// asset is logged and the button keeps its old background.
			String imageFile = String.format("Effects/button_%s.png", application._effectNames.get(index)); 
			try (InputStream in = getResources().getAssets().open(imageFile)) { 
				Bitmap bitmap = BitmapFactory.decodeStream(in); 
	
				if (bitmap != null) 
					ib.setBackground(new BitmapDrawable(getResources(), bitmap)); 
				else 
					Log.w("Incall", "Bitmap null for: " + imageFile); 
			} catch (IOException e) { 
				Log.e("Incall", "Asset missing: " + imageFile); 
			} 
		} 
	} 
	

	protected void updateEffectImage(ImageButton button, int index) { 
		LanbedexApplication application = (LanbedexApplication) getApplication(); 
		// Unlike the View overload, this neither checks _effectNames for null nor checks the index
		// range.
		String filename = String.format("Effects/button_%s.png", application._effectNames.get(index)); 
		
		InputStream is = null; 

		try { 
			is = getResources().getAssets().open(filename); 
		} 
		catch (IOException e) { 

		} 

		// If the asset cannot be opened, the stream stays null and the background is built from
		// whatever decodeStream returns for it.
		Bitmap bitmap = BitmapFactory.decodeStream(is); 
		try { if (is != null) is.close(); } catch (IOException e) { }
		button.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap)); 
	} 
	
	protected void effectClicked(int tag) { 
		LanbedexApplication application = (LanbedexApplication) getApplication(); 
		
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		
		// The volume is the music stream's share of its maximum; for example, 6 of 15 gives 0.4
		// for both channels.
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC); 
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		float volume = streamVolumeCurrent / streamVolumeMax; 
	
		// Plays the sound pool id given as tag once, at priority 1 and normal rate.
		application._soundPool.play(tag, volume, volume, 1, 0, 1.0f); 
	
		Log.e("Test", "Played sound"); 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}	

	protected void initSoundFamilies() {
		// Builds seven families in a fixed order. Index k matches family button k + 1 through
		// getEffectFamilyButtonIDFromTag and matches scroll page k.
		SoundFamily sf = new SoundFamily("Human");
		_soundFamiliesArray.add(sf);
		// Name entries are asset image files under "Effects/"; playEffect also reuses them to
		// build the name of its .wav copy.
		Collections.addAll(sf.getNameArray(), new String[] { "button_fx_human_hello.png", "button_fx_human_fart.png", "button_fx_human_whistle.png", 
			"button_fx_human_sexy_hi.png", "button_fx_human_kiss.png", "button_fx_human_baby.png", "button_fx_human_laugh.png" }); 
		
		Collections.addAll(sf.getDisplayArray(), new String[] { getString(R.string.fx_human_hello), getString(R.string.fx_human_fart),
				getString(R.string.fx_human_whistle), getString(R.string.fx_human_sexy_hi), 
				getString(R.string.fx_human_kiss), getString(R.string.fx_human_baby), 
				getString(R.string.fx_human_laugh)});
		
		Collections.addAll(sf.getSoundArray(), new Integer[] { new Integer(R.raw.fx_human_hello), new Integer(R.raw.fx_human_fart), 
			new Integer(R.raw.fx_human_whistle), new Integer(R.raw.fx_human_sexy_hi), new Integer(R.raw.fx_human_kiss), new Integer(R.raw.fx_human_baby), new Integer(R.raw.fx_human_laugh) }); 
		// Animals and Boom have five effects each, and Human has seven; every family fits in the
		// eight slots, and unused slots are hidden.
		sf = new SoundFamily("Animals");
		_soundFamiliesArray.add(sf);
		Collections.addAll(sf.getNameArray(), new String[] { "button_fx_animals_dog.png", "button_fx_animals_kuku.png", "button_fx_animals_elephant.png", "button_fx_animals_horse.png", "button_fx_animals_sheep.png" });
		Collections.addAll(sf.getDisplayArray(), new String[] { getString(R.string.fx_animals_dog), getString(R.string.fx_animals_kuku),
				getString(R.string.fx_animals_elephant), getString(R.string.fx_animals_horse), 
				getString(R.string.fx_animals_sheep)});
		
		Collections.addAll(sf.getSoundArray(), new Integer[] { new Integer(R.raw.fx_animals_dog),
			new Integer(R.raw.fx_animals_kuku), new Integer(R.raw.fx_animals_elephant), new Integer(R.raw.fx_animals_horse), new Integer(R.raw.fx_animals_sheep) }); 
		sf = new SoundFamily("Characters");
		_soundFamiliesArray.add(sf);
		Collections.addAll(sf.getNameArray(), new String[] { "button_fx_char_darth_vader.png", "button_fx_char_joker.png", "button_fx_char_kermit.png", 
			"button_fx_char_mickey_mouse.png", "button_fx_char_minions.png", "button_fx_char_shaggy_scooby.png" });
		Collections.addAll(sf.getDisplayArray(), new String[] { getString(R.string.fx_char_darth_vader), getString(R.string.fx_char_joker),
				getString(R.string.fx_char_kermit), getString(R.string.fx_char_mickey_mouse), 
				getString(R.string.fx_char_minions), getString(R.string.fx_char_shaggy_scooby)});
		
		Collections.addAll(sf.getSoundArray(), new Integer[] { new Integer(R.raw.fx_char_darth_vader), new Integer(R.raw.fx_char_joker), new Integer(R.raw.fx_char_kermit), 
			new Integer(R.raw.fx_char_mickey_mouse), new Integer(R.raw.fx_char_minions), new Integer(R.raw.fx_char_shaggy_scooby) }); 
		sf = new SoundFamily("World");
		_soundFamiliesArray.add(sf);
		Collections.addAll(sf.getNameArray(), new String[] { "button_fx_lang_chinese.png", "button_fx_lang_japanese.png", "button_fx_lang_norvegian.png", 
			"button_fx_lang_redneck.png", "button_fx_lang_urdu.png", "button_fx_lang_zulu.png" });
		Collections.addAll(sf.getDisplayArray(), new String[] { getString(R.string.fx_lang_chinese), getString(R.string.fx_lang_japanese),
				getString(R.string.fx_lang_norvegian), getString(R.string.fx_lang_redneck), 
				getString(R.string.fx_lang_urdu), getString(R.string.fx_lang_zulu)});
		
		Collections.addAll(sf.getSoundArray(), new Integer[] { new Integer(R.raw.fx_lang_chinese), new Integer(R.raw.fx_lang_japanese), new Integer(R.raw.fx_lang_norvegian),
			new Integer(R.raw.fx_lang_redneck), new Integer(R.raw.fx_lang_urdu), new Integer(R.raw.fx_lang_zulu) }); 
		sf = new SoundFamily("Birthday");
		_soundFamiliesArray.add(sf);
		Collections.addAll(sf.getNameArray(), new String[] { "button_fx_birthday.png", "button_fx_birthday_chinese.png", "button_fx_birthday_minions.png", 
			"button_fx_birthday_oldindia.png", "button_fx_birthday_redneck.png", "button_fx_birthday_sad.png" }); 
		Collections.addAll(sf.getDisplayArray(), new String[] { getString(R.string.fx_birthday_birthday), getString(R.string.fx_birthday_chinese),
				getString(R.string.fx_birthday_minions), getString(R.string.fx_birthday_oldindia), 
				getString(R.string.fx_birthday_redneck), getString(R.string.fx_birthday_sad)});
		Collections.addAll(sf.getSoundArray(), new Integer[] { new Integer(R.raw.fx_birthday_birthday), new Integer(R.raw.fx_birthday_chinese), new Integer(R.raw.fx_birthday_minions), 
			new Integer(R.raw.fx_birthday_oldindia), new Integer(R.raw.fx_birthday_redneck), new Integer(R.raw.fx_birthday_sad) }); 
		sf = new SoundFamily("Boom");
		_soundFamiliesArray.add(sf);
		Collections.addAll(sf.getNameArray(), new String[] { "button_fx_boom_siren.png", "button_fx_boom_crash.png", "button_fx_boom_bomb.png", "button_fx_boom_missile.png", "button_fx_boom_police.png" });
		Collections.addAll(sf.getDisplayArray(), new String[] { getString(R.string.fx_boom_siren), getString(R.string.fx_boom_crash),
				getString(R.string.fx_boom_bomb), getString(R.string.fx_boom_missile), 
				getString(R.string.fx_boom_police)});
		Collections.addAll(sf.getSoundArray(), new Integer[] { new Integer(R.raw.fx_boom_siren), new Integer(R.raw.fx_boom_crash), 
			new Integer(R.raw.fx_boom_bomb), new Integer(R.raw.fx_boom_missile), new Integer(R.raw.fx_boom_police) }); 
		sf = new SoundFamily("Tools");
		_soundFamiliesArray.add(sf);
		Collections.addAll(sf.getNameArray(), new String[] { "button_fx_tools_air_horn.png", "button_fx_tools_cuckoo.png", "button_fx_tools_gong.png",
			 "button_fx_tools_toilet.png", "button_fx_tools_bells.png", "button_fx_tools_phone.png" });
		Collections.addAll(sf.getDisplayArray(), new String[] { getString(R.string.fx_tools_air_horn), getString(R.string.fx_tools_cuckoo),
				getString(R.string.fx_tools_gong), getString(R.string.fx_tools_toilet), 
				getString(R.string.fx_tools_bells), getString(R.string.fx_tools_phone) });
		Collections.addAll(sf.getSoundArray(), new Integer[] { new Integer(R.raw.fx_tools_air_horn), new Integer(R.raw.fx_tools_cuckoo),
			new Integer(R.raw.fx_tools_gong), new Integer(R.raw.fx_tools_toilet), new Integer(R.raw.fx_tools_bells), new Integer(R.raw.fx_tools_phone) }); 
	}

	protected void setFamilySelected(View button, int index) {
		// Selecting a family only sets the page index and scrolls; the slot buttons of every page
		// already exist.
		_pageNumber = index;
		int left = button.getLeft();
		int top = button.getTop();
		View view = findViewById(R.id.btnEffectFamilySelected);
		// Moves the selection marker to the button's position, 2 px to its left.
		view.setX(left - 2);
		view.setY(top);
		HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.layoutEffectsTableScroll);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Each page is one screen wide; at 1080 px, family 2 scrolls to x = 2160.
		scrollView.smoothScrollTo(size.x * _pageNumber, 0);
	}

	protected void addDynamicButtonsForFamily(SoundFamily sf, int effectButtonIndex, int buttonIndex, LinearLayout row, int leftMargin, int rightMargin) {

		// Buttons are 75 dp square, rounded to pixels; at density 2.0 that is (int)(150.5) = 150
		// px.
		float density = getResources().getDisplayMetrics().density;	
		int width1 = (int) (75 * density + 0.5f);
	    int height1 = width1;
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width1, height1);
	    params1.setMargins(leftMargin,2,rightMargin,2);
	    params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;	    
        Button b = new Button(this);
        b.setLayoutParams(params1);
        b.setWidth(width1);
        b.setHeight(height1);
        b.setTextSize(12);
        b.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        b.setTextColor(Color.WHITE);

        // These buttons have no id; they are found through _effectButtons and their tags.
        b.setId(View.NO_ID);
        b.setPadding(0, 30, 0, 0);
        b.setTag(buttonIndex);
        // The tag is the slot index only. clickHandlerEffect pairs it with _pageNumber, so a tap
        // plays the effect in that slot of the currently selected family.
        _effectButtons.put(buttonIndex, b);

        // A slot past the family's effect count is still added, but invisible and disabled, so the
        // row keeps its width.
        if (effectButtonIndex < sf.getNameArray().size()) {
        	String filename = String.format("Effects/%s", sf.getNameArray().get(effectButtonIndex)); 
            
        	InputStream is = null;

    		try {
    			is = getResources().getAssets().open(filename);
    		}
    		catch (IOException e) {

    		}

        	Bitmap bitmap = BitmapFactory.decodeStream(is);
        	try { if (is != null) is.close(); } catch (IOException e) { }
        	b.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        	b.setText(sf.getDisplayArray().get(effectButtonIndex));
        	b.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			clickHandlerEffect(v);
        	    } 
        	});
        }
        else {
        	b.setVisibility(View.INVISIBLE);
        	b.setEnabled(false);
        	b.setText("");
        }

        row.addView(b);
	}

	protected void setPageImages(int pageIndex) {
		_pageNumber = pageIndex;

		// Fills the eight slots that are declared in the layout.
		SoundFamily sf = _soundFamiliesArray.get(pageIndex);
		// The page always has eight slots. Slots with an effect are enabled only during the call.
		// Slots beyond the family's effect count are made invisible and disabled, so the grid
		// keeps its shape.
		for (int i = 0; i < 8; ++i) {
			int id = getEffectButtonIDFromTag(i);
			Button btn = (Button) findViewById(id);
			if (i < sf.getNameArray().size()) {
				btn.setVisibility(View.VISIBLE);
	        	// Slots that hold an effect are enabled only during the call.
	        	btn.setEnabled(state == State.DURING_CALL);
				String filename = String.format("Effects/%s", sf.getNameArray().get(i)); 
	            
	        	InputStream is = null;

        		try {
        			is = getResources().getAssets().open(filename);
        		}
        		catch (IOException e) {

        		}

	        	Bitmap bitmap = BitmapFactory.decodeStream(is);
	        	try { if (is != null) is.close(); } catch (IOException e) { }
	        	btn.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	        	btn.setText(sf.getDisplayArray().get(i));
			}
			else {
				btn.setVisibility(View.INVISIBLE);
				btn.setEnabled(false); 
				btn.setText("");
			}
		}
	}

	/**
	 * Maps slot 0 to 7 to its layout button id, and any other value to -1.
	 */
	protected int getEffectButtonIDFromTag(int tag) {
		switch (tag) {
			case 0: return R.id.btnEffect0;
			case 1: return R.id.btnEffect1;
			case 2: return R.id.btnEffect2;
			case 3: return R.id.btnEffect3;
			case 4: return R.id.btnEffect4;
			case 5: return R.id.btnEffect5;
			case 6: return R.id.btnEffect6;
			case 7: return R.id.btnEffect7;
			default: return -1;
		}
	}

	/**
	 * Family tag k maps to button k + 1; any tag outside 0 to 6 gives -1.
	 */
	protected int getEffectFamilyButtonIDFromTag(int tag) {
		switch (tag) {
			case 0: return R.id.btnEffectFamily1;
			case 1: return R.id.btnEffectFamily2;
			case 2: return R.id.btnEffectFamily3;
			case 3: return R.id.btnEffectFamily4;
			case 4: return R.id.btnEffectFamily5;
			case 5: return R.id.btnEffectFamily6;
			case 6: return R.id.btnEffectFamily7;
			default: return -1;
		}
	}

	protected void addDynamicButtons() {
		
		float density = getResources().getDisplayMetrics().density;
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		float width = size.x;
		// Example at 1080 px and density 2.625: margin = 26 and width1 = 197, so width2 = (1028 -
		// 788) / 3 = 80 and margin1 = 40. Each gap between buttons is then 40 + 40 = 80, and 52 +
		// 788 + 240 = 1080 fills the row.
		int margin = (int) (10 * density + 0.5f);
	    int width1 = (int) (75 * density + 0.5f);
		LinearLayout.LayoutParams params1 = null;

		// Spacing between the four buttons of a row, split into left and right margins.
		float width2 = ((width - 2 * margin) - 4 * width1) / 3;
	    // The cast applies before the division, so width2 is truncated and then halved.
	    int margin1 = (int) width2 / 2;

		for(int i = 0; i < 8; ++i)
	    {
			int bId = getEffectButtonIDFromTag(i);
			Button btn = (Button) findViewById(bId);
			_effectButtons.put(i, btn);
	    	// Slots 0 and 4 start a row and slots 3 and 7 end one, so they take the outer margin
	    	// on that side.
	    	int leftMarginC = ((i != 0 && i != 4) ? margin1 : margin);
	    	int rightMarginC = ((i != 3 && i != 7) ? margin1 : margin);
	    	params1 = (LinearLayout.LayoutParams) btn.getLayoutParams();
		    params1.setMargins(leftMarginC,2,rightMarginC,2);
		    params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		    btn.setLayoutParams(params1);
	    }

	    LinearLayout layout1 = (LinearLayout) findViewById(R.id.rowEffects1);
	    LinearLayout layout2 = (LinearLayout) findViewById(R.id.rowEffects2);

	    // Family 0 uses the layout buttons; every later family appends eight created buttons,
	    // slots 0 to 3 to the first row and 4 to 7 to the second.
	    for(int i = 1; i < _soundFamiliesArray.size(); ++i)
	    {
	    	SoundFamily sf = _soundFamiliesArray.get(i);

	    	for(int i1 = 0; i1 < 8; ++i1) 
	    	{
	    		int leftMarginC = i1 == 0 || i1 == 4 ? margin : margin1;
	    		int rightMarginC = i1 == 3 || i1 == 7 ? margin : margin1;
	    		int buttonIndex = i1;
	    		if (i1 <= 3) {	        	
	    			addDynamicButtonsForFamily(sf, i1, buttonIndex, layout1, leftMarginC, rightMarginC);
	    		}
	    		else {	            
					addDynamicButtonsForFamily(sf, i1, buttonIndex, layout2, leftMarginC, rightMarginC);
	    		}
	    	}
	    }
	}

	protected void initEffectScroll() {
		ResponsiveScrollView scrollView = (ResponsiveScrollView) findViewById(R.id.layoutEffectsTableScroll);
		scrollView.setOnEndScrollListener(this);
	}

	@Override
	public void onEndScroll() {
		// The page index adds 1 to the floor of (scrollX - width / 2) / width. At width 1080,
		// scrollX 1700 gives floor(1.07) + 1 = 2, and scrollX 0 gives floor(-0.5) + 1 = 0.
		int scrollX = ((HorizontalScrollView) findViewById(R.id.layoutEffectsTableScroll)).getScrollX();		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		double width = size.x;
		double halfPoint = width / 2;
		// Snap to the page whose center is nearest to the current scroll position.
		int buttonIndex = (int) Math.floor((scrollX - halfPoint) / width) + 1;

		// Indexes outside the family list leave the selection unchanged.
		if (buttonIndex >= 0 && buttonIndex < _soundFamiliesArray.size()) {
			_changeScroll = true;
			setFamilySelected(findViewById(getEffectFamilyButtonIDFromTag(buttonIndex)), buttonIndex);
			_changeScroll = false;
		}
	}

	public void toggleSpeaker(boolean toggle) {
		Log.d(TAG, "set speaker: " + toggle);
		// The shared flag changes even if no matching device is found.
		Sip.speakerOn = toggle;
		// Route call audio to the built-in speaker or the earpiece.
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		AudioDeviceInfo[] devices = mgr.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
		AudioDeviceInfo targetDevice = null;
		// Takes the first output device of the wanted type: the built-in speaker when toggle is
		// true, otherwise the earpiece.
		for (AudioDeviceInfo device : devices) {
			if ((toggle && device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
				|| (!toggle && device.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)) {
				targetDevice = device;
				break;
			}
		}
		if (targetDevice != null) {
			// The boolean result of setCommunicationDevice is only logged.
			boolean result = mgr.setCommunicationDevice(targetDevice);
			Log.d(TAG, "setCommunicationDevice " + targetDevice.getType() + " result=" + result);
		} else {
			Log.w(TAG, "No matching device found for speaker=" + toggle);
		}
	}

}
