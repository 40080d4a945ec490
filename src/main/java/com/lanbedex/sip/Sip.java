package com.lanbedex.sip;

import android.content.Intent;

import com.lanbedex.voicechangeip.LanbedexApplication;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * The app's SIP layer on PJSIP's pjsua2 API. It starts the library once, registers the account that
 * the server's settings describe, places, changes and ends calls, and reports what happens as a
 * "com.lanbedex.sip.inform.ui" broadcast with a "sipevent" extra.
 */
public class Sip {
	private static final String TAG = "VCtag-sip";

	public enum SipEvent {
		REGISTERED,
		REGISTRATION_FAILED,
		CALL_INCOMING,
		CALL_ANSWERED,
		DISCONNECTED
	}

	/** True once the PJSIP library has been created and started. */
	public static boolean _sipLibLoaded = false;
	/** True while call audio goes to the loudspeaker. */
	public static boolean speakerOn = false;
	public static Endpoint _endpoint;
	public static Call _currentCall;

	private final LanbedexApplication app;
	private SipAccount account;
	private String domain;

	public Sip(LanbedexApplication app) {
		this.app = app;
	}

	/**
	 * Creates, configures and starts the library with one UDP transport. The library is one per
	 * process, so a later call only reports whether that worked.
	 */
	public boolean init() {
		if (_sipLibLoaded)
			return true;
		try {
			_endpoint = new Endpoint();
			_endpoint.libCreate();
			_endpoint.libInit(new EpConfig());
			_endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, new TransportConfig());
			_endpoint.libStart();
			_sipLibLoaded = true;
		} catch (Exception e) {
			LanbedexApplication.logTrace(TAG, "SIP library failed to start: " + e.getMessage());
		}
		return _sipLibLoaded;
	}

	/**
	 * Replaces the account with one for user@domain; the registrar's answer arrives as REGISTERED or
	 * REGISTRATION_FAILED.
	 */
	public boolean register(String domain, String user, String password) {
		this.domain = domain;
		if (account != null)
			account.delete();
		AccountConfig config = new AccountConfig();
		config.setIdUri("sip:" + user + "@" + domain);
		config.getRegConfig().setRegistrarUri("sip:" + domain);
		config.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", user, 0, password));
		account = new SipAccount();
		try {
			account.create(config);
			return true;
		} catch (Exception e) {
			LanbedexApplication.logTrace(TAG, "SIP account failed: " + e.getMessage());
			return false;
		}
	}

	public void reRegister() {
		try {
			account.setRegistration(true);
		} catch (Exception e) {
			LanbedexApplication.logTrace(TAG, "SIP re-register failed: " + e.getMessage());
			inform(SipEvent.REGISTRATION_FAILED);
		}
	}

	/**
	 * Calls number at the registrar's domain; video asks for a video stream and speaker starts the
	 * call on the loudspeaker. Returns false when the call could not be placed.
	 */
	public boolean makecall(String number, boolean video, boolean speaker) {
		speakerOn = speaker;
		CallOpParam prm = new CallOpParam(true);
		prm.getOpt().setVideoCount(video ? 1 : 0);
		_currentCall = new SipCall(account);
		try {
			_currentCall.makeCall("sip:" + number + "@" + domain, prm);
			return true;
		} catch (Exception e) {
			LanbedexApplication.logTrace(TAG, "call failed: " + e.getMessage());
			_currentCall = null;
			return false;
		}
	}

	public void dtmf(String digits) {
		try {
			_currentCall.dialDtmf(digits);
		} catch (Exception e) {
			LanbedexApplication.logTrace(TAG, "DTMF " + digits + " failed: " + e.getMessage());
		}
	}

	public void hangup() {
		try {
			_currentCall.hangup(new CallOpParam(true));
		} catch (Exception e) {
			LanbedexApplication.logTrace(TAG, "hangup failed: " + e.getMessage());
		}
	}

	private void inform(SipEvent event) {
		Intent intent = new Intent("com.lanbedex.sip.inform.ui");
		intent.setPackage(app.getPackageName());
		intent.putExtra("sipevent", event);
		app.sendBroadcast(intent);
	}

	private class SipAccount extends Account {
		@Override
		public void onRegState(OnRegStateParam prm) {
			LanbedexApplication.logTrace(TAG, "registration: " + prm.getCode());
			inform(prm.getCode() / 100 == 2 ? SipEvent.REGISTERED : SipEvent.REGISTRATION_FAILED);
		}
	}

	private class SipCall extends Call {
		SipCall(Account account) {
			super(account);
		}

		@Override
		public void onCallState(OnCallStateParam prm) {
			try {
				int state = getInfo().getState();
				if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)
					inform(SipEvent.CALL_ANSWERED);
				else if (state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING)
					inform(SipEvent.CALL_INCOMING);
				else if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
					inform(SipEvent.DISCONNECTED);
			} catch (Exception e) {
				LanbedexApplication.logTrace(TAG, "call state unreadable: " + e.getMessage());
			}
		}
	}
}
