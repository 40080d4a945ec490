/*
 * Wraps a Smaato interstitial as an AdMob custom event. init only stores the application used for
 * show logging. requestInterstitialAd builds a new Interstitial on the given activity, reads
 * publisher and adspace ids from the server parameter, registers this object as its listener and
 * starts an asynchronous load. The Smaato callbacks then map onto the AdMob listener for loaded,
 * opened, clicked, closed and failed. The listener, interstitial and activity fields hold
 * per-request state that showInterstitial and the callbacks rely on.
 */
package com.lanbedex.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.lanbedex.voicechangeip.SipClientApplication;

public class SmaatoInterstitialAdMobMediationAdapter implements CustomEventInterstitial, InterstitialAdListener {

	CustomEventInterstitialListener customEventInterstitialListener;
	Interstitial interstitial;
	Activity activity; 
	public static SipClientApplication _app;

	public static void init(SipClientApplication app) {
		try{
			_app = app;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String adLabel, MediationAdRequest request, Bundle extras) {
		SipClientApplication.logTrace("Smaato interstitial request");
		customEventInterstitialListener = listener;
		activity = (Activity)context;
		interstitial = new Interstitial(activity);
		// Server parameter has the form "key=publisherId&key=adspaceId"
		String delims = "[=&]+";
		// Splitting on runs of '=' or '&' puts values at odd indexes: "pub=1100&space=1300" gives
		// ["pub","1100","space","1300"], so tokens[1] is 1100 and tokens[3] is 1300. Fewer than
		// four tokens or non-numeric values throw.
		String[] tokens = adLabel.split(delims);
		// The listener is attached before the load starts, so no load callback can fire before it
		// is set.
		interstitial.setInterstitialAdListener(this);
		interstitial.getAdSettings().setPublisherId(Integer.parseInt(tokens[1]));
		interstitial.getAdSettings().setAdspaceId(Integer.parseInt(tokens[3]));
		interstitial.asyncLoadNewBanner();
	}

	@Override
	public void showInterstitial() {
		SipClientApplication.logTrace("Smaato interstitial show");
		_app.interLog(1, "Smaato", "");
		// Shows the interstitial created by the most recent request.
		interstitial.show();
	}

	@Override
	public void onReadyToShow() {
		SipClientApplication.logTrace("Smaato interstitial available");
		customEventInterstitialListener.onAdLoaded();

	}

	@Override
	public void onWillShow() {
		// Only the opened event is posted to the UI thread; the other callbacks call the AdMob
		// listener on whatever thread Smaato uses.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				customEventInterstitialListener.onAdOpened();
			}
		});
	}

	@Override
	public void onWillOpenLandingPage() {
		customEventInterstitialListener.onAdClicked();
	}

	@Override
	public void onWillClose() {
		customEventInterstitialListener.onAdClosed();
	}

	@Override
	public void onFailedToLoadAd() {
		SipClientApplication.logTrace("Smaato interstitial not available");
		// 3 = no fill
		customEventInterstitialListener.onAdFailedToLoad(3);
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

}
