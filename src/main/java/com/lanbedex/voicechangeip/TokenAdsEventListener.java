/*
 * Receives Woobi offer-wall events for the app. Every callback except onInitialized is empty, so
 * errors and offer or popup open and close events are ignored. Initialization only writes a debug
 * log under the tag "TokenAds".
 */
package com.lanbedex.voicechangeip;

import android.content.Context;
import android.util.Log;

import com.woobi.WoobiError;
import com.woobi.WoobiEventListener;

public class TokenAdsEventListener implements WoobiEventListener {
	private Context context;

	public TokenAdsEventListener(Context c) {
		super();
		context = c;
	}

	@Override
	public void onError(WoobiError error) {
	}

	@Override
	public void onCloseOffers() {
	}

	@Override
	public void onShowOffers() {
	}

	@Override
	public void onInitialized() {
	     Log.d("TokenAds", "onInitialized");
	}

	@Override
	public void onShowPopup() {
	}

	@Override
	public void onClosePopup() {
	}
}
