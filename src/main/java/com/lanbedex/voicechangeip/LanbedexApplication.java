package com.lanbedex.voicechangeip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.ProviderException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.lanbedex.sip.Sip;

public class LanbedexApplication extends Application {

    public static LanbedexApplication instance;

    private static final String TAG = "VCtag-TELE";
    /** How long after a call the balance is read again, so that the server has billed the call. */
    private static final long CREDIT_DELAY_MS = 3000;

    public Sip _sip = null;
    public volatile String currentNumber;
    public final StateLock stateLock = new StateLock();

    public volatile long lastUpdateTime;

    public boolean sipRegistered = false;
    public boolean sipRegistering = false;
    public boolean receiversRegistered = false;
    public boolean reRegistering = false;
    public boolean networkAvailable = false;
    public boolean callActive = false;
    public boolean sipInitialized = false;
    public boolean _inInitSip = false;
    public boolean sendSipRegisterErr = false;
    public boolean incall = false;
    public int _lastIncallError = 0;
    public long _lastIncallTxLost = 0;
    public long _lastIncallRxLost = 0;
    public int _lastError = 0;
    // The SIP account from init3's call settings (initCallSettings).
    private String sipDomain = "";
    private String sipUser = "";
    private String sipPassword = "";

    // Sounds of the effects screen: the 18 effects (their pictures are Effects/button_<name>.png)
    // and the five voices from lowest to highest, all loaded into _soundPool when the app starts.
    public final List<String> _effectNames = Arrays.asList(
            "fx_human_hello", "fx_human_fart", "fx_human_whistle", "fx_human_sexy_hi", "fx_human_kiss",
            "fx_human_baby", "fx_human_laugh", "fx_animals_dog", "fx_animals_kuku", "fx_animals_elephant",
            "fx_animals_horse", "fx_animals_sheep", "fx_char_darth_vader", "fx_char_joker", "fx_char_kermit",
            "fx_char_mickey_mouse", "fx_char_minions", "fx_char_shaggy_scooby");
    public SoundPool _soundPool;
    public final int[] _soundIds = new int[_effectNames.size()];
    public final int[] _soundVoiceIds = new int[5];
    // Loads finished so far; the effects screen plays a sound only once enough have loaded.
    public int _soundsLoaded = 0;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final InformRunnable informRunnable = new InformRunnable(InformRunnable.NETWORK_CHANGE, this);
    public final AppReceiver informReceiver = new AppReceiver(this, AppReceiver.SIP_EVENTS);
    public String lastMessage = "";
    public final AppReceiver connectivityReceiver = new AppReceiver(this, AppReceiver.CONNECTIVITY);

    @Override
    public final void onCreate() {
        super.onCreate();
        // instance stays null until the platform calls onCreate, so static access before that sees
        // null.
        instance = this;

        _soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        _soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (status == 0)
                _soundsLoaded++;
        });
        for (int i = 0; i < _soundIds.length; i++)
            _soundIds[i] = _soundPool.load(this, getResources().getIdentifier(_effectNames.get(i), "raw", getPackageName()), 1);
        int[] voices = {R.raw.deeper, R.raw.deep, R.raw.norm, R.raw.high, R.raw.higher};
        for (int i = 0; i < voices.length; i++)
            _soundVoiceIds[i] = _soundPool.load(this, voices[i], 1);
    }

    /**
     * The key that signs the registration server's requests (ServerApi.addSecurityHeaders): the
     * application's "http_key" meta-data. Null without it, or before the application has started.
     */
    public static final class ProtectedKey {
        public static String httpKey() {
            if (instance == null)
                return null;
            try {
                Bundle meta = instance.getPackageManager().getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA).metaData;
                return meta == null ? null : meta.getString("http_key");
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    public final Sip getSip() {
        return _sip;
    }

    /**
     * Reads init3's call settings: Base64 of a 12-byte IV followed by the AES-GCM encryption of
     * "domain;user;password" under the SHA-256 of key. Unreadable settings leave the account as it
     * was, and its registration is refused.
     */
    public final void initCallSettings(String settings, String key) {
        try {
            byte[] data = Base64.getDecoder().decode(settings);
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, data, 0, 12));
            String[] fields = new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8).split(";", -1);
            sipDomain = fields[0];
            sipUser = fields[1];
            sipPassword = fields[2];
        } catch (Exception e) {
            logTrace(TAG, "call settings unreadable: " + e.getMessage());
        }
    }

    /**
     * Starts SIP and registers the account from the call settings. The answer arrives through
     * informReceiver; until then _inInitSip holds off a second start.
     */
    public final void initAndRegisterSip() {
        if (!receiversRegistered) {
            registerBroadcastReceivers();
            receiversRegistered = true;
        }
        synchronized (stateLock) {
            if (_inInitSip)
                return;
            _inInitSip = true;
            sipRegistering = true;
        }
        if (_sip == null)
            _sip = new Sip(this);
        sipInitialized = _sip.init() && _sip.register(sipDomain, sipUser, sipPassword);
        if (!sipInitialized) {
            synchronized (stateLock) {
                _inInitSip = false;
                sipRegistering = false;
                sendSipRegisterErr = true;
            }
            mainHandler.post(informRunnable);
        }
    }

    /** Reads the balance again, a while after a call, through com.intcalls.creditchange. */
    public final void startDelayedCredit() {
        mainHandler.postDelayed(() -> sendAppBroadcast("com.intcalls.creditchange"), CREDIT_DELAY_MS);
    }

    /** The app id that ServerApi sends to the server as "app". */
    public final String getAppIdForServer() {
        return "vcand" + getAppVersion();
    }

    public static void logTrace(String tag, String message) {
        try {
            String line = DateFormat.format("dd-MM-yy kk:mm:ss", new Date()) + ": [" + tag + "] " + message + "\n";
            Log.d(tag, line);
            File file = new File(GlobalData.getInstance().getLogPath());
            // The log file is opened in append mode and closed on every call, even when writing
            // fails; an IOException only goes to logcat and the line is lost from the file.
            try (Writer writer = new FileWriter(file,true)) {
                writer.append(line);
                writer.flush();
            }
        } catch (IOException e) {
            Log.d("VCtag-TELE", e.getMessage());
        }
    }

    public static void showError(Activity activity, String title, String errorMessage, String button) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(errorMessage)
                .setPositiveButton(button, null)
                .show();
    }

    public final String getUserToken() {
        try {
            // Any failure opening or reading the store wipes it and returns null, so a corrupted
            // or undecryptable store costs the saved token.
            EncryptedSharedPreferences p = createEncryptedPrefs();
            return p.getString("user_token", null);
        } catch (Exception e) {
            Log.e("Lanbedex", "secure prefs unreadable, resetting", e);
            try {
                // Clearing through commit empties the cached preferences instance synchronously
                // before the file is deleted.
                getSharedPreferences("lanbedex_secure", 0).edit().clear().commit();
                deleteSharedPreferences("lanbedex_secure");
            } catch (Exception ignored) {
            }
            return null;
        }
    }
    public final void saveUserToken(String token) {
        try {
            EncryptedSharedPreferences p = createEncryptedPrefs();
            SharedPreferences.Editor editor = p.edit();
            editor.putString("user_token", token);
            // apply writes asynchronously, so a disk failure after this point is not seen here.
            editor.apply();
        } catch (Exception e) {
            Log.e("Lanbedex", "saveToken failed, resetting store", e);
            try {
                getSharedPreferences("lanbedex_secure", 0).edit().clear().commit();
                deleteSharedPreferences("lanbedex_secure");
            } catch (Exception ignored) {
            }
            // A single retry on a fresh store; if it fails too, the token is only logged as not
            // saved.
            try {
                EncryptedSharedPreferences p = createEncryptedPrefs();
                SharedPreferences.Editor editor = p.edit();
                editor.putString("user_token", token);
                editor.apply();
            } catch (Exception e2) {
                Log.e("Lanbedex", "saveToken failed after reset", e2);
            }
        }
    }
    // Opens the encrypted "lanbedex_secure" preferences, creating the keystore master key if it is missing.
    public final EncryptedSharedPreferences createEncryptedPrefs() throws IOException, GeneralSecurityException {
        Context ctx = getApplicationContext();

        // The alias, keyset names and prefs name must stay unchanged; otherwise existing entries
        // can no longer be decrypted and getUserToken resets the store.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                "_androidx_security_master_key_",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build();

        if (spec == null) {
            throw new NullPointerException("KeyGenParameterSpec was null after build() check");
        }

        // The master key must be AES-256/GCM/NoPadding for encrypt and decrypt.
        if (spec.getKeySize() != 256) {
            throw new IllegalArgumentException("invalid key size, want 256 bits got " + spec.getKeySize() + " bits");
        }
        if (!Arrays.equals(spec.getBlockModes(), new String[]{KeyProperties.BLOCK_MODE_GCM})) {
            throw new IllegalArgumentException("invalid block mode, want GCM got " + Arrays.toString(spec.getBlockModes()));
        }
        if (spec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + spec.getPurposes());
        }
        if (!Arrays.equals(spec.getEncryptionPaddings(), new String[]{KeyProperties.ENCRYPTION_PADDING_NONE})) {
            throw new IllegalArgumentException("invalid padding mode, want NoPadding got " + Arrays.toString(spec.getEncryptionPaddings()));
        }
        if (spec.isUserAuthenticationRequired() && spec.getUserAuthenticationValidityDurationSeconds() < 1) {
            throw new IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)");
        }

        // Holding one shared lock stops two threads from both seeing the alias missing and
        // generating the key twice.
        synchronized (LanbedexApplication.class) {
            String keystoreAlias = spec.getKeystoreAlias();

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded, with a null parameter, before aliases can be
            // queried.
            keyStore.load(null);

            if (!keyStore.containsAlias(keystoreAlias)) {
                try {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    keyGenerator.init(spec);
                    keyGenerator.generateKey();
                } catch (ProviderException e) {
                    // ProviderException is unchecked; wrapping it keeps key generation failures
                    // inside the declared GeneralSecurityException.
                    throw new GeneralSecurityException(e.getMessage(), e);
                }
            }
        }

        // Preference names use deterministic AES256-SIV, so "user_token" always encrypts to the
        // same stored name and can be looked up. Values use AES256-GCM, which is randomized, so
        // writing the same token twice stores different ciphertext. Both keysets live in the same
        // prefs file, wrapped by the keystore master key.
        return (EncryptedSharedPreferences) EncryptedSharedPreferences.create("lanbedex_secure", spec.getKeystoreAlias(), ctx,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }


    public final void registerBroadcastReceivers() {
        Log.d("VCtag-TELE","registerBroadcastReceiver");

        IntentFilter inform = new IntentFilter();
        inform.addAction("com.lanbedex.sip.inform.ui");
        // Not exported, so only broadcasts from this app reach informReceiver; sendAppBroadcast
        // targets the package for that reason.
        registerReceiver(informReceiver, inform, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter connectivity = new IntentFilter();
        connectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivity);
    }


    public final void sendAppBroadcast(String action) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public final void reRegisterSip() {
        Log.d("VCtag-TELE","reRegisterSip: "+reRegistering);
        // Only the first call re-registers; reRegistering stays set until the registrar's answer
        // arrives (AppReceiver), so calls before that return.
        if (reRegistering)
            return;

        reRegistering = true;
        _sip.reRegister();
    }


    public final String getAppVersion() {
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            Log.d("APP_VERSION", "Version Name: " + versionName);

        } catch (PackageManager.NameNotFoundException e){
            Log.d("VCtag-TELE",  "get version error: " + e.getMessage());
        }
        // Returns "" when the package lookup fails.
        return versionName;
    }
}
