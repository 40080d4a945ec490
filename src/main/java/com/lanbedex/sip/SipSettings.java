/*
 * Picks device-dependent audio settings, namely the audio mode and the microphone level, and
 * reports the platform API level, which getAudioMode checks through isCompatible. The API level is
 * looked up once and then cached in currentApi.
 */
package com.lanbedex.sip;

import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;

public class SipSettings {
	private static final String TAG = "tagvc";
	private static int currentApi = 0;
	
	public static int getAudioMode() {
		if(SipSettings.isCompatible(Build.VERSION_CODES.GINGERBREAD)) {
			return AudioManager.MODE_NORMAL;
		} 
		
		if(Build.PRODUCT.equalsIgnoreCase("htc_supersonic")) {
			// Evo can run with 0 = MODE_NORMAL
			return AudioManager.MODE_NORMAL;
		}

		// 2 = MODE_IN_CALL
		return AudioManager.MODE_IN_CALL;
	}
	
	public static float getSndMicLevel() {
		if(Build.PRODUCT.equalsIgnoreCase("htc_supersonic")) {
			Log.d(TAG, "evo 4");
			return 0.5f;
		}

		return 0.4f;		
	}
	
	static public int getApiLevel() {
		// A cached value is reused; a failed lookup returns 0 without caching it, so later calls
		// try again.
		if(currentApi > 0) {
			return currentApi;
		}
		
		if (Build.VERSION.SDK.equalsIgnoreCase("3")) {
			currentApi = 3;
		} else {
			// SDK_INT exists only from API 4 onward, so it is read by reflection.
			try {
			    Field f = Build.VERSION.class.getDeclaredField("SDK_INT");
			    currentApi = (Integer)f.get(null);
			}
			catch (Exception ex){
			    return 0;
			}
		}
		
		return currentApi;
	}

	// Is compatible to the provided API level
	static public boolean isCompatible(int apiLevel) {
		return getApiLevel() >= apiLevel;
	}	
}
