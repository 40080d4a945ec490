package com.lanbedex.voicechangeip;

import A1.m_2;

import G1.StateLock;
import G1.SipManager;

import H1.InformRunnable;

import I1.AppReceiver;
import I1.LogConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.KeyGenerator;

import k0.b_2;
import k0.c_2;

import n1.n_2;

import o1.h;

import z1.F;

public class LanbedexApplication extends Application {

    public static LanbedexApplication instance;

    public SipManager sipManager = null;
    public volatile String currentNumber;
    public final StateLock stateLock = new StateLock();

    public volatile long lastUpdateTime;

    public boolean sipRegistered = false;
    public boolean sipRegistering = false;
    public boolean receiversRegistered = false;
    public boolean reRegistering = false;
    public boolean networkAvailable = false;
    public boolean callActive = false;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final InformRunnable informRunnable = new InformRunnable(7, this);
    public final AppReceiver informReceiver = new AppReceiver(this, 0);
    public String lastMessage = "";
    public final AppReceiver connectivityReceiver = new AppReceiver(this, 1);

    public LanbedexApplication() {
        new ArrayList<>();
        new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // instance stays null until the platform calls onCreate, so static access before that sees
        // null.
        instance = this;
    }

    public static void log(String tag, String message) {
        try {
            String message2 = DateFormat.format("dd-MM-yy kk:mm:ss", new Date()) + ": [" + tag + "] " + message + "\n";
            Log.d(tag, message2);
            File file = new File(LogConfig.getInstance().path);
            // The log file is opened in append mode and closed on every call; an IOException only
            // goes to logcat and the line is lost from the file.
            Writer writer = new FileWriter(file,true);
            writer.append(message2);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.d("VCtag-TELE", e.getMessage());
        }
    }

    public static void showErrorDialog(Activity activity, String errorMessage) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(errorMessage)
                .setPositiveButton("OK", null)
                .show();
    }

    public final String getUserToken() {
        try {
            // Any failure opening or reading the store wipes it and returns null, so a corrupted
            // or undecryptable store costs the saved token.
            b_2 p = createEncryptedPrefs();
            return p.getString("user_token", null);
        } catch (Exception e) {
            android.util.Log.e("Lanbedex", "secure prefs unreadable, resetting", e);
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
            b_2 p = createEncryptedPrefs();
            k0.a_2 editor = (k0.a_2) p.edit();
            editor.putString("user_token", token);
            // apply writes asynchronously, so a disk failure after this point is not seen here.
            editor.apply();
        } catch (Exception e) {
            android.util.Log.e("Lanbedex", "saveToken failed, resetting store", e);
            try {
                getSharedPreferences("lanbedex_secure", 0).edit().clear().commit();
                deleteSharedPreferences("lanbedex_secure");
            } catch (Exception ignored) {
            }
            // A single retry on a fresh store; if it fails too, the token is only logged as not
            // saved.
            try {
                b_2 p = createEncryptedPrefs();
                k0.a_2 editor = (k0.a_2) p.edit();
                editor.putString("user_token", token);
                editor.apply();
            } catch (Exception e2) {
                android.util.Log.e("Lanbedex", "saveToken failed after reset", e2);
            }
        }
    }
    // Opens the encrypted "lanbedex_secure" preferences, creating the keystore master key if it is missing.
    public final b_2 createEncryptedPrefs() throws IOException, java.security.GeneralSecurityException {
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
        synchronized (c_2.a) {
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

        String keystoreAlias = spec.getKeystoreAlias();
        int version = s1.a_2.a;
        n_2.h(s1.c_2.b);

        if (!r1.a_2.a()) {
            o1.f_2[] factories = {new o1.f_2(9, n1.c_2.class)};
            n_2.f(new h(F.class, factories, 8), true);
        }

        o1.a_2.a();

        t1.a_2 builder = new t1.a_2();
        // Preference names use deterministic AES256-SIV, so "user_token" always encrypts to the
        // same stored name and can be looked up.
        builder.f = n1.b_2.a("AES256_SIV");
        if (ctx == null) {
            throw new IllegalArgumentException("need an Android context");
        }

        builder.a = ctx;
        // Both keysets live in the same prefs file under these reserved names, wrapped by the
        // keystore master key.
        builder.b = "__androidx_security_crypto_encrypted_prefs_key_keyset__";

        String prefsName = "lanbedex_secure";
        builder.c = prefsName;
        String masterKeyUri = "android-keystore://" + keystoreAlias;
        if (!masterKeyUri.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        builder.d = masterKeyUri;
        t1.b_2 keystore = builder.a();
        m_2 keysetHandle;
        synchronized(keystore) {
            keysetHandle = keystore.a.c();
        }


        builder = new t1.a_2();
        // Values use AES256-GCM, which is randomized, so writing the same token twice stores
        // different ciphertext.
        builder.f = n1.b_2.a("AES256_GCM");

        builder.a = ctx;
        builder.b = "__androidx_security_crypto_encrypted_prefs_value_keyset__";
        builder.c = prefsName;
        masterKeyUri = "android-keystore://" + keystoreAlias;
        if (!masterKeyUri.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        builder.d = masterKeyUri;
        keystore = builder.a();
        m_2 keysetHandle2;
        synchronized(keystore) {
            keysetHandle2 = keystore.a.c();
        }

        n1.c_2 deterministicAead = (n1.c_2) keysetHandle.y(n1.c_2.class);
        n1.a_2 aead = (n1.a_2) keysetHandle2.y(n1.a_2.class);

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, 0);
        return new b_2(prefs, aead, deterministicAead);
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

    public final void sipReRegister() {
        Log.d("VCtag-TELE","sipReRegister: "+reRegistering);
        // Only the first call re-registers; this method never clears reRegistering, so later calls
        // return until it is reset.
        if (reRegistering)
            return;

        reRegistering = true;
        sipManager.reRegister();
    }


    public final String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            pInfo.getLongVersionCode();
            versionName = pInfo.versionName;
            Log.d("APP_VERSION", "Version Name: " + versionName);

        } catch (PackageManager.NameNotFoundException e){
            Log.d("VCtag-TELE",  "get version error: " + e.getMessage());
        }
        // Returns "" when the package lookup fails.
        return versionName;
    }
}
