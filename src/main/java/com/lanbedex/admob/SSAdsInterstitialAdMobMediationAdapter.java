/*
 * Presents a Supersonic rewarded video to AdMob mediation as a custom-event interstitial. init
 * stores the application, user id and SSAPublisher in static fields shared by all instances, so it
 * must run before any request. Each requestInterstitialAd keeps the AdMob listener and starts
 * rewarded-video initialization with this object as the callback. onRVInitSuccess and onRVInitFail
 * then report loaded or failed. showInterstitial plays the video, and the SDK close callback or an
 * exception thrown while showing becomes onAdClosed.
 */
package com.lanbedex.admob;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;
import com.lanbedex.voicechangeip.SipClientApplication;

import java.util.Map;

public class SSAdsInterstitialAdMobMediationAdapter implements
		CustomEventInterstitial, OnRewardedVideoListener {

	private CustomEventInterstitialListener mAdMobListener;
	/**
	 * Shared by every instance; init overwrites the publisher and user id for all later requests.
	 */
	private static String _userId;
	private static SSAPublisher _ssaPub;
	private static SipClientApplication _app;

	public static void init(SipClientApplication app, SSAPublisher sspub,String userID) {
		try {
			_app = app;
			_userId = userID;
			_ssaPub = sspub;
			SipClientApplication.logTrace("Supersonic interstitial init");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void requestInterstitialAd(Context context,
			CustomEventInterstitialListener listener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		
		SipClientApplication.logTrace("supersonic interstitial request");

		this.mAdMobListener = listener;
			
		String appKey="YOUR_SUPERSONIC_APP_KEY";
		Map<String, String> userParams=null;
		// Every request re-runs initialization; its outcome arrives on this instance through
		// onRVInitSuccess or onRVInitFail, which use the listener stored just above.
		_ssaPub.initRewardedVideo(appKey, _userId, userParams, this);

	}

	@Override
	public void showInterstitial() {
		try {
			SipClientApplication.logTrace("supersonic interstitial show");
			_app.interLog(1, "Supersonic", "");
			// Playback ends through onRVAdClosed rather than through a return value here.
			_ssaPub.showRewardedVideo();
		} catch (Exception ex) {
			SipClientApplication.logTrace("supersonic interstitial show failed: " + ex.getMessage());
			this.mAdMobListener.onAdClosed();
		}
	}

	/**
	 * The credit event is not forwarded; the close event reaches AdMob as onAdClosed.
	 */
	@Override
	public void onRVAdClosed() {
		// No null check: this relies on requestInterstitialAd having stored the listener first.
		this.mAdMobListener.onAdClosed();
	}

	@Override
	public void onRVAdCredited(int credits) {
	}

	@Override
	public void onRVGeneric(String first, String second) {
		// Generic events are logged without their two string arguments and are not forwarded.
		SipClientApplication.logTrace("supersonic interstitial generic");
	}

	/**
	 * Failure is logged and the AdMob listener is told, so mediation moves on.
	 */
	@Override
	public void onRVInitFail(String description) {
		SipClientApplication.logTrace("supersonic interstitial failed");
		// 0 = internal error
		this.mAdMobListener.onAdFailedToLoad(0);
	}

	@Override
	public void onRVInitSuccess(AdUnitsReady adReady) {
		// The SDK gives the count as a string; parseInt throws for text that is not a whole
		// number. For example, "2" gives 2 and leads to onAdLoaded, while "0" leads to the no-fill
		// failure.
		String numberOfAdUnits=adReady.getNumOfAdUnits();
		int nbAd=Integer.parseInt(numberOfAdUnits);
		if (nbAd>0){
			SipClientApplication.logTrace("supersonic interstitial available: "+numberOfAdUnits);
			this.mAdMobListener.onAdLoaded();
			
		}else{
			SipClientApplication.logTrace("supersonic interstitial not available");
			// 3 = no fill
			this.mAdMobListener.onAdFailedToLoad(3);
		}
	}

	@Override
	public void onRVNoMoreOffers() {
		// Running out of offers is only logged; AdMob is not told.
		SipClientApplication.logTrace("supersonic interstitial no more offers");
	}

}
