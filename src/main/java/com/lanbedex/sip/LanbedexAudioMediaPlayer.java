package com.lanbedex.sip;

import android.util.Log;

import com.lanbedex.voicechangeip.GlobalData;
import com.lanbedex.voicechangeip.LanbedexApplication;

import org.pjsip.pjsua2.AudioMediaPlayer;

public class LanbedexAudioMediaPlayer extends AudioMediaPlayer {
	private static final String TAG = "LanbedexAudioMediaPlayer";
	@Override 
    public boolean onEof() { 
		Log.d(TAG, "Playback finished (onEof)");
		super.onEof();
		
	    try {
			this.delete();
		} catch (Exception e) {
			LanbedexApplication.logTrace(TAG, "Error closing incall player: " + e.getMessage());
		}
		
		GlobalData.getInstance().duringPlay = false;
		// The player is deleted above, so the library must not go on using it.
		return false; 
	}
}
