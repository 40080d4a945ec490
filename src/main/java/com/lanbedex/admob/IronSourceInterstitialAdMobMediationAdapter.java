/*
 * Bridges an IronSource mobileCore interstitial into AdMob mediation as a custom event. The static
 * init must run before any request: it stores the application used for show logging, starts the
 * SDK, then passes a mediation JSON through a non-public SDK method reached by reflection.
 * requestInterstitialAd keeps the activity and AdMob listener and registers this object for SDK
 * ad-unit events. It reports a load at once when an interstitial is already ready; otherwise
 * onAdUnitEvent reports it later. showInterstitial shows the ad on the stored activity, and a
 * dismiss event or a thrown exception reaches AdMob as onAdClosed.
 */
package com.lanbedex.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.lanbedex.voicechangeip.SipClientApplication;

import java.lang.reflect.Method;

public class IronSourceInterstitialAdMobMediationAdapter implements
		CustomEventInterstitial, AdUnitEventListener {

	private CustomEventInterstitialListener mAdMobListener;
	private Activity mActivity;
	/**
	 * Set only by init and read by showInterstitial; it is static, so every adapter instance logs
	 * through the same application.
	 */
	public static SipClientApplication _app;

	public static void init(SipClientApplication app, Context context, String devHash, MobileCore.LOG_TYPE logLevel,
			MobileCore.AD_UNITS... adUnits) {
		try {
			_app=app;
			SipClientApplication.logTrace("IronSource interstitial init");
			MobileCore.init(context, devHash, logLevel, adUnits);
			
			// Tell the SDK it is running under AdMob mediation (method is not public)
			Method setMediationParams = MobileCore.class.getDeclaredMethod("setMediationParams", new Class[] { String.class });
			setMediationParams.setAccessible(true);
			setMediationParams.invoke(null, new Object[] { "{\"mediation\": \"admob\" }" });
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
		SipClientApplication.logTrace("IronSource interstitial request");
		// The context must be an Activity, since showInterstitial later needs it; any other
		// context fails this cast.
		this.mActivity = (Activity) context;
		this.mAdMobListener = listener;
		MobileCore.setAdUnitEventListener(this);
		// When an ad is already cached, AdMob hears onAdLoaded synchronously inside this call.
		if (MobileCore.isInterstitialReady()){
			SipClientApplication.logTrace("IronSource interstitial available");
			this.mAdMobListener.onAdLoaded();
		}
	}

	@Override
	public void showInterstitial() {
		try {
			SipClientApplication.logTrace("IronSource interstitial show");
			_app.interLog(1, "IronSource", "");
			MobileCore.showInterstitial(mActivity, new CallbackResponse(){

				// The confirmation result is ignored; closing is reported only through the
				// AD_UNIT_DISMISSED event.
				@Override
				public void onConfirmation(TYPE type) {
					
				}
				
			});
		} catch (Exception ex) {
			SipClientApplication.logTrace("IronSource interstitial show failed: " + ex.getMessage());
			this.mAdMobListener.onAdClosed();
		}

	}

	@Override
	public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType) {

		// Only interstitial events are forwarded, and of those only ready and dismissed; every
		// other unit or event type is dropped.
		if (adUnit == MobileCore.AD_UNITS.INTERSTITIAL) {
			if (eventType == EVENT_TYPE.AD_UNIT_READY) {
				SipClientApplication.logTrace("IronSource interstitial available");
				// Events can arrive before any request has set the listener, so each forward
				// checks for null first.
				if (this.mAdMobListener != null) {
					this.mAdMobListener.onAdLoaded();
				}
			} else if (eventType == EVENT_TYPE.AD_UNIT_DISMISSED) {
				SipClientApplication.logTrace("IronSource interstitial closed");
				if (this.mAdMobListener != null) {
					this.mAdMobListener.onAdClosed();
				}
			}
		}
	}

}
