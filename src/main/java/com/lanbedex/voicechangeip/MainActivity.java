/*
 * Runs the dialer screen of a voice-changing calling app. The user builds a number with the keypad
 * or the contact picker, picks a voice level, and IncallActivity is started with the number and
 * the chosen voice code as extras. On first run, microphone and phone-state permissions are
 * requested first. Then an account is created on the server, the country is set from the SIM's MCC
 * or the server's IP lookup, and init parameters are fetched into the GlobalData singleton.
 * App-local broadcasts then start SIP, refresh the balance and show server messages. The
 * connectivity label's text also decides whether a call may start, and the Prefs keys internal_id,
 * sel_prefix, sel_country and mcc hold the account and country between runs.
 */
package com.lanbedex.voicechangeip;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lanbedex.sip.Sip;
import com.lanbedex.utils.CountryData;
import com.lanbedex.utils.DBManager;
import com.lanbedex.utils.NumberFormatRules;
import com.lanbedex.utils.PhoneUtil;
import com.lanbedex.utils.Prefs;
import com.lanbedex.utils.ProgressDialog;
import com.lanbedex.utils.ServerApi;
import com.lanbedex.utils.ServerApiCallback;
import com.lanbedex.utils.SimpleStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {
    /**
     * Set together with _selABNumber when a contact is picked; call() shows this name only while
     * the dialed number still equals the picked number.
     */
    protected String _selABName;
    protected String _selABNumber;
    protected DBManager _db;
    private static final String TAG = "VCtag-main";
    private static final int PAY_ACTIVITY = 2;
    private ServerApi api;
    /**
     * At most one loading dialog is tracked; showProgress returns early while it is attached, and
     * hideProgress clears it.
     */
    private ProgressDialog mLoadingDialog  = null;
    private Button btnCall;
    private TextView lblCredit;
    private TextView lblConnectivity;
    private EditText edtNumber;
    /**
     * Set by the SoundPool load listener; until then playKeypad plays nothing, so taps made while
     * the tone is still loading are silent.
     */
    boolean _soundLoaded = false;
    private SoundPool _soundPool;
    private int _soundID;
    private EditText _edtNumber;
    /**
     * Counts receiver registrations so that onCreate and onResume register only once per instance,
     * matching the single pair of unregister calls in onDestroy.
     */
    int _receiverTimes = 0;
    private double lastBalanceMin = -1;
    private SimpleStore store;
    /**
     * True from NewUser until the server answers; while it is set, onResume starts neither a
     * second account creation nor an init request.
     */
    boolean _duringNewUser = false;
    boolean _testCall = false; // is simulation call
    /**
     * Returning true swallows every touch on the number field, so no cursor or soft keyboard
     * appears; digits enter only through the keypad buttons, the back button and the contact
     * picker.
     */
    private View.OnTouchListener consumeTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true; // the listener has consumed the event
        }
    };
    /**
     * Voice code appended to the dialed number; it stays empty for the normal level.
     */
    String _initialVoice = "";
    Dialog _selectInitialVoiceDlg = null;
    Dialog _promotionDlg = null;

    /**
     * Maps the pressed button's numeric tag to a voice code, then dials. For example, tag "2"
     * gives "*6", so a field of 7700900123 with prefix 44 is sent as 447700900123*6. A tag outside
     * 1 to 5 leaves the previous code in place.
     */
    View.OnClickListener initialVoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Button btn = (Button)view;
            // Every button using this listener must carry a numeric tag, or parseInt throws.
            int level = Integer.parseInt(btn.getTag().toString());

            if (level==1)
                _initialVoice = "*8";
            else if ((level==2))
                _initialVoice = "*6";
            else if ((level==3))
                _initialVoice = "";
            else if ((level==4))
                _initialVoice = "*7";
            else if ((level==5))
                _initialVoice = "*9";

            // call() reads _initialVoice, so the code must be chosen before this line.
            call();
            _selectInitialVoiceDlg.dismiss();
        }
    };

    /**
     * Registered only for the network-change action. broadcastReceiver handles the same action, so
     * one broadcast updates the label twice; only this receiver also redraws the cached balance.
     */
    private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When connectivity or SIP state changes, update the UI
            Log.d(TAG, "MainActivity: Network/SIP change detected. Refreshing UI...");

            // Update the Green/Red Connectivity text instantly
            updateConnectivity(MainActivity.this, R.id.lblConnectivity);

            // Update the balance text in case it changed too
            updateBalanceDisplay();
        }
    };

    /**
     * Dispatches the app's own status broadcasts by action name and drives the start-up chain.
     * getInitParam sends initfinished, which starts SIP, and creditchange, which asks the server
     * for the balance.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Log.d("QuickActivity","message in from receiver");

                        if (intent.getAction().contentEquals("com.intcalls.networkchange")) {
                            updateConnectivity((Activity)context, R.id.lblConnectivity);
                            Log.d(TAG, "receiver network action");
                            hideProgress();
                        } else if (intent.getAction().contentEquals("com.intcalls.creditchange")) {
                            Log.d(TAG, "receiver credit action");
                            // Fetches the balance from the server instead of only redrawing the
                            // cached value.
                            getbalance();
                            hideProgress();
                        } else if (intent.getAction().contentEquals("com.intcalls.initfinished")) {
                            ((LanbedexApplication) getApplication()).initAndRegisterSip();
                            Log.d(TAG, "receiver init finished");
                            hideProgress();
                        } else if (intent.getAction().contentEquals("com.intcalls.initfinishederror")) {
                            // nothing to do on init error
                        } else if (intent.getAction().contentEquals("com.intcalls.sipregistered")) {
                            Log.d(TAG, "receiver registered");
                            hideProgress();
                        } else if (intent.getAction().contentEquals("com.intcalls.callfinished")) {
                            Log.d(TAG, "receiver call finished");
                        } else if (intent.getAction().contentEquals("com.intcalls.showmsg")) {
                            Log.d(TAG, "receiver show message");
                            // Sent by getInitParam only when the server's message flag is "1"; the
                            // text and link are already in GlobalData.
                            showMsgFromServer();
                        }
                    }//run
                });
            }
            catch(Exception ex)
            {   }//catch
        }//onReceive
    };//Broadcast Receiver

    ServerApi _serverApi = new ServerApi();
    private final int REQUEST_PERMISSION_PHONE_STATE=1;
    private final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE=2;
    private final int REQUEST_PERMISSION_CONTACTS=3;
    private final int REQUEST_PERMISSION_RECORD_AUDIO=4;

    /**
     * The order here matters. setuppicker must register its result launchers during onCreate,
     * because AndroidX refuses registration once the activity has started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate");

        // Transparent navigation bar
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // Store log in internal storage (no permission required, removed on uninstall)
        GlobalData.getInstance()._logFileName = getApplicationContext().getFilesDir() + "/log.txt";

        setuppicker();

        // Country data loads on a one-thread executor. shutdown lets the queued task finish and
        // then ends the thread without blocking onCreate.
        ExecutorService countryLoader = Executors.newSingleThreadExecutor();
        countryLoader.execute(new Runnable() {
            @Override
            public void run() {
                // Load the country data in the background
                GlobalData.getInstance().initCountries();
            }
        });
        // The thread ends once the country data is loaded.
        countryLoader.shutdown();


        _edtNumber = findViewById(R.id.edtNumber);
        // Blocks direct editing of the number field.
        _edtNumber.setOnTouchListener(consumeTouch);
        // Uses the whole decor view so the contacts button is found wherever it sits in the
        // layout.
        setContactsClicked(getWindow().getDecorView());

        // Initialize the DTMF sound
        _soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        _soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                _soundLoaded = true;
            }
        });
        // Loading is asynchronous; the id comes back at once, but the sound becomes playable only
        // when the load listener fires.
        _soundID = _soundPool.load(this, R.raw.dtmf, 1);

        // A new instance starts at 0, so registration always happens here.
        if (_receiverTimes==0) {
            // Configures the Broadcast Receiver
            registerBroadcastReceiver();
            _receiverTimes++;
        }
        // An empty internal_id means no account exists yet. The permission chain sets
        // _duringRequestInitialPermissions, which holds back account creation in onResume until
        // the phone-state request is answered.
        String internalId = Prefs.getVal(getApplicationContext(), "internal_id");
        if (internalId.contentEquals("")) {
            requestInitialPermissions();
        }
        Log.d(TAG, "onCreate end");
    }

    /**
     * On each resume: boosts a very low music volume, refreshes the label and balance, then either
     * creates an account, fetches init parameters, or re-registers SIP. Only the first step that
     * is still needed runs.
     */
    @Override
    protected void onResume(){
        super.onResume();
        Log.d(TAG,"onResume");
        LanbedexApplication app = (LanbedexApplication) getApplication();

        Log.d(TAG,"getSystemService(Context.AUDIO_SERVICE)");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Log.d(TAG,"getStreamMaxVolume (AudioManager.STREAM_MUSIC)");
        int maxVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
        Log.d(TAG,"if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) ");
        // Integer division sets the threshold. With a maximum of 15 the limit is 3, so a volume of
        // 2 is raised to (int)(0.75*15) = 11, and a volume of 3 stays as it is.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)<maxVolume/4) {
            Log.d(TAG,"setStreamVolume(AudioManager.STREAM_MUSIC, (int ");
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(0.75*maxVolume), 0);
        }
        updateConnectivity(MainActivity.this, R.id.lblConnectivity);
        updateBalanceDisplay();

        // Registration already happened in onCreate, so this branch runs only if the counter is
        // still 0.
        if (_receiverTimes==0) {
            Log.d(TAG,"registerBroadcastReceiver");
            // Configures the Broadcast Receiver
            registerBroadcastReceiver();
            _receiverTimes++;
        }

        // Permission dialogs pause and resume the activity. Without these flags, that resume would
        // start account creation or init while a request is still open.
        if (!_duringNewUser && !_duringRequestInitialPermissions) {
            String userId = Prefs.getVal(getApplicationContext(), "internal_id");
            if (userId.contentEquals("") || userId.isEmpty())
                NewUser();
            else {
                // Only logs; the flow continues even when the SIP library did not load.
                if (!Sip._sipLibLoaded) {
                    Log.d(TAG,"error need to have show message");
                }
                // First resume after an account exists: fetch server settings, and the
                // initfinished broadcast then starts SIP. Later resumes with SIP set up only
                // re-register if registration was lost.
                if (!app.sipInitialized) {
                    Log.d(TAG,"!app.sipInitialize");
                    showProgress("Initializing...");
                    getInitParam();
                }
                else {
                    if (!app.sipRegistered) {
                        Log.d(TAG,"onResume reregister sip");
                        ((TextView) findViewById(R.id.lblConnectivity)).setText("Connecting...");
                        app.reRegisterSip();
                    }
                }
            }
        }
        LanbedexApplication.logTrace(TAG, "Application started: user ID = " + Prefs.getVal(getApplicationContext(), "internal_id"));
   }

   /**
    * The app version must parse as a number, or Double.parseDouble throws. A missing or
    * unparseable saved value counts as 0. The version is saved and reported whenever it is above
    * 11 and differs from the saved value. For example, "12" with nothing saved stores "12" and
    * calls update_ver; a later start with "12" saved does neither.
    */
   protected void updateAppVersion() {
       LanbedexApplication app = (LanbedexApplication) getApplication();
       String versionStr = app.getAppVersion();
       double version = Double.parseDouble(versionStr);
       double savedVersion = 0;
       String savedVersionStr = Prefs.getVal(getApplicationContext(), "app_version");
       if (savedVersionStr != null && !savedVersionStr.trim().isEmpty()) {
           try {
               savedVersion = Double.parseDouble(savedVersionStr);
           } catch (NumberFormatException ignored) {
               savedVersion = 0;
           }
       }
       if (version > 11 && savedVersion != version) {
           Prefs.saveVal(getApplicationContext(), "app_version", versionStr);
           update_ver();
       }
   }
    /**
     * Sets the country (MCC at once, or IP lookup answered later) and then creates the account.
     * _duringNewUser is cleared in every CreateNewUser callback path.
     */
    protected void NewUser() {
        // Make sure we only do this from one place, no matter how many
        // times the new user function is called
        if (_duringNewUser)
            return;
        _duringNewUser = true;

        getCountryByMCC();
        CreateNewUser();
    }

    /**
     * Builds the final number as saved prefix plus field text and starts IncallActivity. The voice
     * code is sent both appended to the number and as its own extra, with test_call set to 1 or 0.
     */
    private void call() {
        String number = ""+_edtNumber.getText();
        String prefix = Prefs.getVal(this, "sel_prefix");
        number = prefix+number;
        Intent callIntent;
        String destinationName;

        callIntent = new Intent().setClass(this, IncallActivity.class);
        // The picked name is used only if the field is unchanged since picking. With prefix 44 and
        // picked 7700900123, the name shows; after one more digit, the number shows instead. With
        // no contact picked, the concatenation gives prefix plus "null", which does not match.
        if ((prefix+_selABNumber).equals(number))
            destinationName = _selABName;
        else
            destinationName = number;

        // A test call replaces the number and name entirely, so the field's content is ignored.
        if (_testCall) {
            LanbedexApplication.logTrace(TAG, "Test call");
            number = "900000000";
            destinationName = "Demo";
        }

        callIntent.putExtra("name", destinationName);
        callIntent.putExtra("number", number+_initialVoice);
        callIntent.putExtra("initial_voice", _initialVoice);
        callIntent.putExtra("test_call", _testCall?1:0);
        try {
            startActivity(callIntent);
        } catch (Exception ex) {
            Log.d("galit", ex.getMessage());
        }
    }

    /**
     * Decides whether calls are possible and shows it in the label and on the call and effects
     * buttons. Readiness needs a network with both the INTERNET and VALIDATED capabilities, where
     * VALIDATED means the system's connectivity check passed, and a registered SIP account. Any
     * exception is logged and leaves the UI unchanged.
     */
    public void updateConnectivity(Activity activity,final int txtResource) {
        if (activity==null)
            return;

        try {
            LanbedexApplication lanbedexApp = (LanbedexApplication) activity.getApplication();
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean netok = false;

            if (cm != null) {
                Network nw = cm.getActiveNetwork();
                if (nw != null) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(nw);
                    if (nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        netok = true;
                    }
                }
            }

            // Either button may be absent from the given activity; updateButtonState skips null
            // views.
            View btnCall = activity.findViewById(R.id.btnCall);
            View btnEffects = activity.findViewById(R.id.btnEffects);

            final TextView txt = ((TextView) activity.findViewById(txtResource));
            // If the label is missing, nothing changes, including the buttons.
            if (txt != null) {
                if (!netok || !lanbedexApp.sipRegistered) {
                    updateButtonState(btnCall, btnEffects, false, 0.5f);
                    txt.setTextColor(Color.RED);
                    // Message priority: no network first, then a SIP registration in progress,
                    // then not registered.
                    if (!netok)
                        txt.setText("No Internet");
                    else if (lanbedexApp._inInitSip)
                        txt.setText("Connecting..");
                    else
                        txt.setText("Not registered");

                    // One-shot flag: the registration error is reported once, then cleared until
                    // the application sets it again.
                    if (lanbedexApp.sendSipRegisterErr) {
                        sendErrorLogToServer("0", "registration error");
                        lanbedexApp.sendSipRegisterErr = false;
                    }
                } else {
                    txt.setText("Ready");
                    txt.setTextColor(Color.GREEN);
                    updateButtonState(btnCall, btnEffects, true, 1.0f);
                }
            }
        } catch (Exception e) {
            Log.e("Connectivity", "Error: " + e.getMessage());
        }
    }

    // Enables or dims the call and effects buttons
    private void updateButtonState(View btnCall, View btnEffects, boolean enabled, float alpha) {
        if (btnCall != null) {
            btnCall.setEnabled(enabled);
            btnCall.setAlpha(alpha);
        }
        if (btnEffects != null) {
            btnEffects.setEnabled(enabled);
            btnEffects.setAlpha(alpha);
        }
    }

    /**
     * A negative balance means no value has arrived yet, so the label keeps its layout text.
     * Otherwise the value has two decimals, so 3.456 shows as "3.46 min". String.format uses the
     * default locale, so the decimal mark can be a comma.
     */
    protected void updateBalanceDisplay() {
        if (GlobalData.getInstance().balance < 0)
            return;// Balance not received yet

        TextView txt = ((TextView) findViewById(R.id.lblCredit));

        txt.setText(String.format("%.2f min",GlobalData.getInstance().balance));
        // 0.01 is the same floor selectInitialVoice uses to refuse real calls, so red marks a
        // balance too low to dial.
        if (GlobalData.getInstance().balance<0.01){
            txt.setTextColor(Color.RED);
        }else{
            txt.setTextColor(Color.WHITE);
        }
    }

    /**
     * Dispatches clicks by view id. The call button dials for real and the effects button places a
     * test call; both go through selectInitialVoice, which reads _testCall, so the flag must be
     * set first.
     */
    public void clickHandler(View rootView) {
        final int vid = rootView.getId();

        if (vid == R.id.btnContacts) {
            setContactsClicked(rootView);
        } else if (vid == R.id.btnCall) {
            _testCall = false;
            selectInitialVoice();
        } else if (vid == R.id.btnDial0 || vid == R.id.btnDial1 || vid == R.id.btnDial2
                || vid == R.id.btnDial3 || vid == R.id.btnDial4
                || vid == R.id.btnDial5 || vid == R.id.btnDial6
                || vid == R.id.btnDial7 || vid == R.id.btnDial8 || vid == R.id.btnDial9) {
            keyPadClicked(rootView);
        } else if (vid == R.id.btnBack) {
            keyPadRemove();
        } else if (vid == R.id.imgCartButton) {
            buyClicked();
        } else if (vid == R.id.btnEffects){
            _testCall = true;
            selectInitialVoice();
        } else if (vid == R.id.btnAbout) {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Appends the digit for the pressed key and plays the tone; an id that matches no key appends
     * nothing.
     */
    private void keyPadClicked(View rootView) {
        playKeypad();
        String number = String.valueOf(_edtNumber.getText());
        String digit = "";
        int vid = rootView.getId();

        if (vid == R.id.btnDial0)
            digit = "0";
        else if (vid == R.id.btnDial1)
            digit = "1";
        else if (vid == R.id.btnDial2)
            digit = "2";
        else if (vid == R.id.btnDial3)
            digit = "3";
        else if (vid == R.id.btnDial4)
            digit = "4";
        else if (vid == R.id.btnDial5)
            digit = "5";
        else if (vid == R.id.btnDial6)
            digit = "6";
        else if (vid == R.id.btnDial7)
            digit = "7";
        else if (vid == R.id.btnDial8)
            digit = "8";
        else if (vid == R.id.btnDial9)
            digit = "9";

        _edtNumber.setText(number + digit);
    }

    /**
     * Deletes the last character; an empty field stays empty but the tone still plays.
     */
    private void keyPadRemove() {
        playKeypad();
        String number = "" + _edtNumber.getText();
        if (number.contentEquals(""))
            return;
        number = number.substring(0, number.length() - 1);
        _edtNumber.setText(number);
    }

    /**
     * Plays the key tone at the music stream's relative level, for example 6 of 15 gives 0.4 on
     * both channels.
     */
    private void playKeypad() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;

        if (_soundLoaded) {
            _soundPool.play(_soundID, volume, volume, 1, 0, 1f);
            Log.e("Test", "Played sound");
        }
    }

    /**
     * Checks the microphone permission first. If it is missing, a request is made and false is
     * returned, so the user must tap again after granting. Next it gates on the exact label text
     * "Ready" set by updateConnectivity.
     */
    protected boolean canMakeCall() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissionRecordAudio();
            return false;
        }

        String txt = "" + ((TextView) this.findViewById(R.id.lblConnectivity)).getText();
        // Depends on the exact label text, so any change to updateConnectivity's wording must be
        // matched here.
        if (txt.equalsIgnoreCase("Ready"))
            return true;

        LanbedexApplication.logTrace(TAG, "Cant make a call: " + txt);

        // Show a dialog to the user asking them to check their internet connection or network
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Error making the call");
        builder.setMessage("First check that you have good internet connection.\n\nSecond, some networks block VoIP services (for example, office networks) so try switching to a different network and retry calling.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
        return false;
    }
    /**
     * Checks run in this order: permission and connectivity, balance, empty field, cleaning,
     * length rule. Test calls skip the balance, empty-field and length checks. Only when all pass
     * is the voice dialog shown, and its buttons then call call().
     */
    public void selectInitialVoice() {
        if (!canMakeCall())
            return;

        if (!_testCall && GlobalData.getInstance().balance < 0.01) {
            String msg = "You don't have enough minutes - you need to buy minutes to make a call";
            LanbedexApplication.logTrace(TAG, "Try to dial with 0 credit");
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            return;
        }

        String number = "" + _edtNumber.getText();

        if (!_testCall && number.isEmpty()) {
            LanbedexApplication.logTrace(TAG, "Try to dial empty number");
            Toast.makeText(getApplicationContext(), "Enter a phone number before dialing", Toast.LENGTH_LONG).show();
            return;
        }

        String prefix = Prefs.getVal(this, "sel_prefix");
        String country = Prefs.getVal(this,"sel_country");
        // The cleaned number is written back to the field, because call() later reads the field,
        // not this variable.
        number = PhoneUtil.cleanNumber(number, prefix, getApplicationContext());
        _edtNumber.setText(number);

        if (!_testCall) {
            String tmp = prefix+number;
            // Length limits apply to prefix plus number. With a rule of minLen 11 and maxLen 13,
            // for example, "44" plus "7700900123" (12 characters) passes, and one digit fewer than
            // minLen is reported as too short.
            NumberFormatRules.NumberFormatRule rule = PhoneUtil.getPhoneLen(tmp, prefix);
            if (rule == null) {
                LanbedexApplication.logTrace(TAG, "Try to dial incorrect number - no rule: " + tmp);
                showError("Unspecified error");
                return;
            }
            if (tmp.length() < rule.minLen) {
                LanbedexApplication.logTrace(TAG, "Try to dial incorrect number: " + tmp);
                showError("The number you entered is too short for " + country + ". Make sure you have added the area code.");
                return;
            }
            else if (tmp.length() > rule.maxLen) {
                LanbedexApplication.logTrace(TAG, "Try to dial incorrect number: " + tmp);
                showError("The number you entered \n" + "+" + prefix + " " + number + "\nis too long for " + country + ".\n\nMake sure you have added the area code.");
                return;
            }
        }

        // A new dialog is built on each attempt; the field holds it so the voice listener can
        // dismiss it after dialing.
        _selectInitialVoiceDlg = new Dialog(this);
        _selectInitialVoiceDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _selectInitialVoiceDlg.setContentView(R.layout.initial_voice);
        _selectInitialVoiceDlg.setCancelable(true);

        // Each voice button is wired only if the layout has it; all share initialVoiceListener and
        // differ by tag.
        View a = _selectInitialVoiceDlg.findViewById(R.id.btnLow);
        if (a != null) {
            a.setOnClickListener(initialVoiceListener);
        }
        a = _selectInitialVoiceDlg.findViewById(R.id.btnLowest);
        if (a != null) {
            a.setOnClickListener(initialVoiceListener);
        }
        a = _selectInitialVoiceDlg.findViewById(R.id.btnNormal);
        if (a != null) {
            a.setOnClickListener(initialVoiceListener);
        }
        a = _selectInitialVoiceDlg.findViewById(R.id.btnHigh);
        if (a != null) {
            a.setOnClickListener(initialVoiceListener);
        }
        a = _selectInitialVoiceDlg.findViewById(R.id.btnHighest);
        if (a != null) {
            a.setOnClickListener(initialVoiceListener);
        }

        LanbedexApplication.logTrace(TAG, "Show initial call selection before dial");
        _selectInitialVoiceDlg.show();
    }

    public void showError(String msg) {
        showMsg(getString(R.string.general_error), msg);
    }

    public void showMsg(String title, String msg) {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box.setTitle(title);
        alert_box.setMessage(msg);
        alert_box.setCancelable(true);
        alert_box.setNegativeButton(R.string.general_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert_box.create().show();
    }

    /**
     * Uses the SIM's MCC when it is positive and matches a known country, saving country, prefix
     * and MCC. Otherwise the IP lookup is used as a fallback.
     */
    protected void getCountryByMCC() {
        int mcc = PhoneUtil.getMcc(this);
        if (mcc > 0) {
            CountryData country = GlobalData.getInstance().findCountryFromMcc(mcc);
            if (country != null) {
                Prefs.saveVal(this, "sel_country", country.country);
                Prefs.saveVal(this, "sel_prefix", country.prefix);
                Prefs.saveVal(this, "mcc", String.valueOf(mcc));
                LanbedexApplication.logTrace(TAG, "MCC calculated: " + String.valueOf(mcc) + " country: " + country.country + " (" + country.prefix + ")");
                return;
            }
        }

        getCountryByIP();
    }

    /**
     * Expects the first result entry as "country,prefix". It saves mcc as "0", which marks the
     * country as found from the IP and not from the SIM. A failure is only logged, so the saved
     * country stays as it was.
     */
    protected void getCountryByIP() {
        ServerApi.getCountry(this, new ServerApiCallback() {
            @Override
            public void onSuccess(Activity activity, List<String> result) {
                runOnUiThread(() -> {
                    String[] res = result.get(0).split(",");
                    String country = res[0];
                    String prefix = res[1];
                    Log.d(TAG, "getCountry res: " + country + " " + prefix);
                    Prefs.saveVal(getApplicationContext(), "sel_country", country);
                    Prefs.saveVal(getApplicationContext(), "sel_prefix", prefix);
                    Prefs.saveVal(getApplicationContext(), "mcc", "0");
                    LanbedexApplication.logTrace(TAG, "Location received from server: " + country + " (" + prefix + ")");
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() ->  {
                    LanbedexApplication.logTrace(TAG, "get country by html error");
                });
            }
        });
    }

    /**
     * Result layout on success: entry 0 is "0", entry 1 is the new account id and entry 2 is the
     * promotion amount, where "0" means none. Any other status shows a blocking error that closes
     * the app.
     */
    protected void CreateNewUser() {
        showProgress("loading...");

        ServerApi.newUser(this, new ServerApiCallback() {
            @Override
            public void onSuccess(Activity activity, List<String> result) {
                runOnUiThread(() -> {
                    if (result.get(0).equals("0"))
                    {
                        // New user created
                        String newid = result.get(1);
                        String promo = result.get(2);

                        // The id is saved before init starts, because later resumes and server
                        // calls read internal_id.
                        Prefs.saveVal(getApplicationContext(), "internal_id", newid);
                        GlobalData.getInstance().lastPromo = promo;
                        // The callback already runs on the UI thread, so runOnUiThread executes
                        // this block immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LanbedexApplication.logTrace(TAG, "User created successfully: " + newid + ", promo: " + promo);
                                hideProgress();
                                if (!promo.equalsIgnoreCase("0"))
                                    showPromotionDlg(promo);

                                Log.d(TAG,"new user ");
                                showProgress("Initializing...");
                                // Cleared before getInitParam so later resumes are no longer held
                                // back.
                                _duringNewUser = false;
                                getInitParam();
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LanbedexApplication.logTrace(TAG, "new user error - unable to create new user");
                                hideProgress();
                                // The dialog cannot be cancelled, and its OK button finishes the
                                // activity, so setup is retried on the next start.
                                showNewUserError("Application setup failed:\nClick OK, make sure you have good internet connection then start the app again.");
                                _duringNewUser = false;
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() ->  {
                    _duringNewUser = false;
                    LanbedexApplication.logTrace(TAG, "New user html failed to create: " + e.getMessage());
                    hideProgress();
                    showError("Failed to create the account - please contact support");

                });
            }
        });
    }

    /**
     * Shows the free-credit amount in a non-titled dialog. The amount must parse as a number for
     * the plural choice: "1" gives "1 minute", "2.5" gives "2.5 minutes". The gift text resource
     * must hold one format placeholder for that phrase.
     */
    public void showPromotionDlg(String amount) {
        LanbedexApplication.logTrace(TAG, "gift dialog displayed");
        Dialog freeCreditDlg = new Dialog(this);
        _promotionDlg = freeCreditDlg;
        freeCreditDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        freeCreditDlg.setContentView(R.layout.free_credit);
        freeCreditDlg.setCancelable(true);

        TextView txt = (TextView) freeCreditDlg.findViewById(R.id.msgFreeCredit);
        String msg = "" + getText(R.string.main_gift_text);

        // Values above 1 read as plural; 1 or less stays singular.
        amount = amount + " " + (Float.parseFloat(amount)>1?"minutes":"minute");
        msg = String.format(msg, amount);
        txt.setText(msg);

        Button btnOK = (Button) freeCreditDlg.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _promotionDlg.dismiss();
            }
        });

        freeCreditDlg.show();
    }

    /**
     * Fetches the account settings. On status "0" it fills GlobalData from fixed result positions,
     * may correct the saved country, checks the app version, and then broadcasts the events that
     * start SIP and refresh the balance.
     */
    protected void getInitParam () {
        // When onResume has already shown "Initializing...", that dialog is still attached, so
        // showProgress returns early and the first message stays.
        showProgress("Loading...");
        ServerApi.init(this, new ServerApiCallback() {
            @Override
            public void onSuccess(Activity activity, List<String> result) {
                runOnUiThread(() -> {
                    Log.d(TAG,"got initial settings");
                    String res = result.get(0);

                    if (res.equals("0")) {
                        GlobalData global = GlobalData.getInstance();
                        global._pricePlan = Integer.parseInt(result.get(2));
                        global.balance = Float.parseFloat(result.get(3));
                        // Init calls common settings
                        LanbedexApplication app = (LanbedexApplication) getApplication();
                        // Call settings from entry 4 go to the application before initfinished is
                        // broadcast, so SIP setup can use them.
                        app.initCallSettings(result.get(4), "YkyJt8O");

                        boolean showMsg = (result.get(6).equals("1"));
                        global._msgText = result.get(7);
                        global._msgUrl = result.get(8);
                        global.callerID = result.get(11);

                        // An empty payment field means unpaid; otherwise only status 9 counts as
                        // paid.
                        if (result.get(14).isEmpty())
                            global.hasPaid = false;
                        else
                            global.hasPaid = Integer.parseInt(result.get(14)) == 9; // payment status 9 means the user has paid
                        global.paypal = result.get(28).equals("1");

                        // Check if user allowed to use his own caller ID
                        global.allowChangeCallerID = result.get(29).equals("1");

                        // Country prefix reported by the server
                        String newMccPrefix = "" + result.get(36);
                        String mccPrefix = Prefs.getVal(activity, "sel_prefix");
                        // The server's prefix wins over the saved one, but only when it matches a
                        // known country; an unknown prefix leaves the prefs unchanged.
                        if (!newMccPrefix.equals(mccPrefix)) {
                            CountryData country = GlobalData.getInstance().findCountryFromprefix(newMccPrefix);
                            if (country != null) {
                                Prefs.saveVal(getApplicationContext(), "sel_country", country.country);
                                Prefs.saveVal(getApplicationContext(), "sel_prefix", country.prefix);
                                Prefs.saveVal(getApplicationContext(), "mcc", String.valueOf(country.mcc));
                                LanbedexApplication.logTrace(TAG, "country change: " + newMccPrefix + " country: " + country.country + " (" + country.prefix + ")");
                            }
                        }
                        updateAppVersion();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                // The receiver then starts SIP, fetches the balance, and shows the
                                // server message only if the flag was set.
                                broadcastChange("com.intcalls.initfinished");
                                broadcastChange("com.intcalls.creditchange");
                                if (showMsg)
                                    broadcastChange("com.intcalls.showmsg");

                                Log.d(TAG,"refrash after init ");
                            }
                        });
                    }
                    else {
                        // Server returned an error
                        hideProgress();

                        LanbedexApplication.logTrace(TAG, "Initial settings receive error " + res);
                        // Status 999 gets a country-specific message naming the saved prefix; all
                        // other codes get the generic one.
                        if (res.equals("999")) {
                            String prefix = Prefs.getVal(MainActivity.this, "sel_prefix");
                            LanbedexApplication.showError(MainActivity.this, "Error", "The app does not support this country (" + prefix + ")", "OK");
                        }
                        else {
                            LanbedexApplication.showError(MainActivity.this, "Error", "Cannot get the user settings - please contact support", "OK");
                        }

                        broadcastChange("com.intcalls.initfinishederror");
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // The network failure path shows an error but sends no initfinishederror
                // broadcast.
                runOnUiThread(() ->  {
                    hideProgress();
                    LanbedexApplication.logTrace(TAG, "Initial settings html failed to create: " + e.getMessage());
                    LanbedexApplication.showError(MainActivity.this, "Error", "Cannot get the user settings (400) - please contact support", "OK");
                });
            }
        });
    }

    /**
     * setPackage keeps delivery inside this app; the receivers are also registered as not
     * exported.
     */
    private void broadcastChange(String str) {
        Intent intent = new Intent(str);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Both receivers listen for network changes; only broadcastReceiver handles the other actions.
     */
    protected void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.intcalls.creditchange");
        intentFilter.addAction("com.intcalls.networkchange");
        intentFilter.addAction("com.intcalls.sipregistered");
        intentFilter.addAction("com.intcalls.initfinished");
        intentFilter.addAction("com.intcalls.initfinishederror");
        intentFilter.addAction("com.intcalls.callfinished");
        intentFilter.addAction("com.intcalls.showmsg");
        registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(networkStateReceiver, new IntentFilter("com.intcalls.networkchange"), Context.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Unregisters the pair registered once in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }

    /**
     * The results drive the first-run chain. Granting the microphone moves on to the phone-state
     * request. Denying it shows an explanation whose OK asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);

        switch (requestCode) {
            case REQUEST_PERMISSION_CONTACTS:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    selectContact(null);
                }
                else {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(R.string.general_error);
                    dlg.setMessage("If you don't enable this permission then you will not be able to select a number from the address book");
                    dlg.setCancelable(true);
                    dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    dlg.create().show();
                }
            break;

            case REQUEST_PERMISSION_PHONE_STATE:
                // Cleared whether phone state was granted or not. The activity resumes after this
                // callback, so onResume then goes on to account creation.
                _duringRequestInitialPermissions = false;
                break;

            case REQUEST_PERMISSION_RECORD_AUDIO:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    requestInitialPermissions();
                }
                else {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(R.string.general_error);
                    dlg.setMessage("You must enable this permission so the app can work");
                    dlg.setCancelable(true);
                    dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            requestInitialPermissions();
                        }
                    });
                    dlg.create().show();
                }
        }
    }

    //-------------------
    protected void requestPermissionRecordAudio() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_RECORD_AUDIO);
    }

    boolean _duringRequestInitialPermissions=false;
    /**
     * Asks for one missing permission at a time: microphone first, then phone state. Each result
     * comes back through onRequestPermissionsResult.
     */
    protected void requestInitialPermissions() {
        _duringRequestInitialPermissions = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_RECORD_AUDIO);
        }
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_PHONE_STATE);
            }
        else {
            _duringRequestInitialPermissions = false;
            // Calls onResume directly when nothing is missing. From onCreate, the lifecycle
            // onResume still follows, so the body can run twice; _duringNewUser keeps the second
            // run from creating another account.
            onResume();
        }
    }

    /**
     * Not cancellable; the only button finishes the activity.
     */
    public void showNewUserError(String msg) {
        hideProgress();
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.general_error);
        dlg.setMessage(msg);
        dlg.setCancelable(false); // No cancel allowed
        dlg.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        dlg.create().show();
    }

    /**
     * Shows the server message stored in GlobalData. A non-empty link adds a second button: the
     * value "buy" opens the purchase screen, and any other value is opened as a URL with
     * ACTION_VIEW.
     */
    public void showMsgFromServer() {
        GlobalData global = GlobalData.getInstance();

        LanbedexApplication.logTrace(TAG, "show message from server: " + global._msgText);

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("");
        dlg.setMessage(global._msgText);
        dlg.setCancelable(true);
        dlg.setNegativeButton(R.string.general_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        if (global._msgUrl.length()>0) {
            final String url = global._msgUrl;
            String strBtn = getString(R.string.general_view);
            if (url.equalsIgnoreCase("buy"))
                strBtn = getString(R.string.general_buy);

            dlg.setPositiveButton(strBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(url.equalsIgnoreCase("buy")) {
                        buyClicked();
                        LanbedexApplication.logTrace(TAG, "need buy here ");
                    }
                    else {
                        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                }
            });
        }//if
        dlg.create().show();
    }//showMsgFromServer

    private void showProgress(String msg) {
        // A second call while a dialog is attached keeps the first dialog and its message.
        if (mLoadingDialog!=null && mLoadingDialog.isAdded()) {
            return;
        }

        mLoadingDialog = ProgressDialog.newInstance(msg);
        // showNow adds it at once, so a second call right after this one sees it as added.
        mLoadingDialog.showNow(getSupportFragmentManager(), "LOADING_DIALOG");
    }

    /**
     * Runs on the UI thread so background callbacks can call it. It dismisses the tracked dialog
     * and also any fragment under the same tag, which covers a dialog the fragment manager
     * restored after recreation. Dismissing with state loss avoids an exception after state is
     * saved.
     */
    private void hideProgress(){
       runOnUiThread(() -> {
            if(mLoadingDialog != null){
                mLoadingDialog.dismissAllowingStateLoss();
                mLoadingDialog = null;
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("LOADING_DIALOG");
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Reports an error for the current account to the server's error-log endpoint; a send failure
     * is only logged.
     */
    protected void sendErrorLogToServer(String from, String problem) {
        String phone = Prefs.getVal(getApplicationContext(), "internal_id");
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("tip", String.valueOf(ServerApi.calcTip(phone)));
        params.put("appb", "vc");
        params.put("from", from);
        params.put("problem", problem);
        ServerApi.postData(ServerApi.ERROR_LOG, params, new ServerApiCallback() {
            @Override
            public void onFailure(Exception e) {
                LanbedexApplication.logTrace(TAG, "error log not sent: " + e.getMessage());
            }
        }, this, null);
    }

     /**
      * Redraws the cached balance and hides the loading dialog on the UI thread.
      */
     public void creditRecieved(Context context) {
        Log.d(TAG,"main app creditRecieved");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBalanceDisplay();
                hideProgress();
                Log.d(TAG, "credit received dlg dismiss");
            }
        });
    }

    /**
     * Wires the contacts button: a click checks the contacts permission, then opens the picker.
     */
    protected void setContactsClicked(View rootView) {
        Button btnContacts = (Button) rootView.findViewById(R.id.btnContacts);
        btnContacts.setOnClickListener(v -> {
            checkContactPermissionAndLaunchPicker();
        });
    }
    /**
     * Both launchers are created in setuppicker during onCreate, before any click can use them.
     */
    private ActivityResultLauncher<Intent> pickContactLauncher;
    private ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * With permission already granted, the picker opens at once. Otherwise the permission
     * launcher's callback opens it after a grant.
     */
    private void checkContactPermissionAndLaunchPicker() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            launchContactPicker();
        } else {
            requestPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * The phone content type makes the picker return a single phone-number row, whose NUMBER
     * column retrieveContactDetails can read.
     */
    private void launchContactPicker() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        pickContactLauncher.launch(pickContactIntent);
    }

    /**
     * Reads the picked row's name and number. Everything but digits and "+" is removed, so "+1
     * (555) 010-9999" becomes "+15550109999". A missing number column puts "Unknown" in the field.
     * Errors show a toast, and the cursor is closed in every case.
     */
    private void retrieveContactDetails(Uri contactUri) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };
            cursor = getApplicationContext().getContentResolver().query(
                    contactUri,
                    projection,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                String contactName = nameIndex != -1 ? cursor.getString(nameIndex) : "";
                String contactNumber = numberIndex != -1 ?
                        cursor.getString(numberIndex).replaceAll("[^0-9+]", "") :
                        "Unknown";

                // Saves the same cleaned number that call() compares against to decide whether to
                // show the contact name.
                _edtNumber.setText(contactNumber);
                _selABName = contactName;
                _selABNumber = contactNumber;

            } else {
                Toast.makeText(getApplicationContext(), "Could not retrieve contact details.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving contact details: " + e.getMessage(), e);
            Toast.makeText(getApplicationContext(), "Error retrieving contact details.", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates both launchers. The picker callback passes a returned URI to retrieveContactDetails
     * and toasts on missing data or cancellation; the permission callback opens the picker only
     * after a grant.
     */
    private void setuppicker() {
        pickContactLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Uri contactUri = data.getData();
                            if (contactUri != null) {
                                retrieveContactDetails(contactUri);
                            } else {
                                Toast.makeText(getApplicationContext(), "Failed to get contact URI.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No data returned from contact picker.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        Toast.makeText(getApplicationContext(), "Contact selection cancelled.", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        launchContactPicker();
                    } else {
                        Toast.makeText(getApplicationContext(), "READ_CONTACTS permission denied.", Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    public void selectContact(View view) {
    }

    /**
     * Reports the app version to the server; the outcome is only logged.
     */
    private void update_ver() {
        ServerApi.updatever(this, new ServerApiCallback() {
            @Override
            public void onSuccess(Activity activity, List<String> result) {
                Log.d(TAG,"update ver ok");
            }

            @Override
            public void onFailure(Exception e) {
                LanbedexApplication.logTrace(TAG, "update ver error " + e.getMessage());
            }
        });
    }

    /**
     * On status "0", result entries are balance, message flag, message text and link. The balance
     * is stored before the display is redrawn. Other statuses change nothing, and a network
     * failure redraws the cached balance.
     */
    private void getbalance(){
        ServerApi.getBalance(this, new ServerApiCallback() {
            @Override
            public void onSuccess(Activity activity, List<String> result) {
                runOnUiThread(() -> {
                String state = result.get(0);
                if (state.equals("0")) {
                    GlobalData global = GlobalData.getInstance();
                    global.balance = Float.parseFloat(result.get(1));
                    Log.d(TAG,"balance is:"+result.get(1));
                    String service = result.get(2);
                    boolean showMsg = service.equals("1");
                    global._msgText = result.get(3);
                    global._msgUrl = result.get(4);
                    if (showMsg)
                        showMsgFromServer();
                    updateBalanceDisplay();
                }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                LanbedexApplication.logTrace(TAG, "get balance - network error " + e.getMessage());
                updateBalanceDisplay();
                });
            }
        });
    }

    /**
     * Needs an account and a non-zero price plan from init; otherwise it returns without any
     * message. The purchase screen is started for a result.
     */
    protected void buyClicked() {
        if (Prefs.getVal(getApplicationContext(), "internal_id").contentEquals(""))
            return;

        if (GlobalData.getInstance()._pricePlan == 0) {
            LanbedexApplication.logTrace(TAG,"buy scren price plan 0");
            return;
        }
        Intent si = new Intent(getApplicationContext(), PayActivity.class);
        startActivityForResult(si, PAY_ACTIVITY);
    }

    /**
     * Only a successful return from the purchase screen refreshes the balance; cancelled or other
     * results change nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LanbedexApplication.logTrace(TAG,"return from buy 2");
        switch (requestCode) {
            case PAY_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    getbalance();
                }
                break;
        }
    }
}
