/*
 * Turns system phone-state broadcasts into three app-level broadcasts while the service runs.
 * onCreate builds one receiver, keeps it in a static field and registers it for both the
 * phone-state and new-outgoing-call actions, and onDestroy unregisters that same instance and
 * clears the field. Ringing, off-hook and idle states become the ringing, call-received and
 * call-closed actions, while outgoing-call broadcasts send nothing.
 */
package com.lanbedex.voicechangeip;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncomingCallsService extends Service
{
	/** Receiver for phone state and outgoing call broadcasts */
	private static BroadcastReceiver TelStatReceiver;
	
	public static final String ACTION_INCOMING_CALL_RECEIVED = "com.intcalls.incomingcall_received";
	public static final String ACTION_INCOMING_CALL_CLOSED = "com.intcalls.incomingcall_closed";
	public static final String ACTION_RINGING_RECEIVED = "com.intcalls.ringing_received";
	private static final String ACTION_IN = "android.intent.action.PHONE_STATE";
	private static final String ACTION_OUT = "android.intent.action.NEW_OUTGOING_CALL";
	
	@Override
	public void onCreate()
	{
		Log.d("IncomingCallsService", "created service");
		registerScreenOffReceiver();
	}
	
	public void onDestroy()
	{
		Log.d("IncomingCallsService", "stop service");
		// Unregistering needs the exact instance registered in onCreate, so the static field must
		// still hold it here.
		unregisterReceiver(TelStatReceiver);
		TelStatReceiver = null;
	}

	// Registers a receiver that rebroadcasts phone state changes as app actions
	private void registerScreenOffReceiver()
	{
		TelStatReceiver = new BroadcastReceiver()
		{
			Bundle bundle;
			String state;
			
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(ACTION_IN)) {
			    	if ((bundle = intent.getExtras()) != null)
			    	{
			    		state = bundle.getString(TelephonyManager.EXTRA_STATE);
			    		// Only these three TelephonyManager states produce a broadcast; any other
			    		// state value sends nothing.
			    		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
				    	{
			    			Log.d("IncomingCallsService", "ringing");
			    			Intent i = new Intent();
			    			i.setAction(IncomingCallsService.ACTION_RINGING_RECEIVED);
			    			context.sendBroadcast(i);
				    	}
						else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
						{
							Log.d("IncomingCallsService", "offhook");
							Intent i = new Intent();
			    			i.setAction(IncomingCallsService.ACTION_INCOMING_CALL_RECEIVED);
			    			context.sendBroadcast(i);
						}
						else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
						{
							Log.d("IncomingCallsService", "idle");
							Intent i = new Intent();
			    			i.setAction(IncomingCallsService.ACTION_INCOMING_CALL_CLOSED);
			    			context.sendBroadcast(i);
						}
					}
		    	}
		    	else if (intent.getAction().equals(ACTION_OUT))
		    	{
					// The extras are kept in the receiver's field and no app broadcast follows.
					bundle = intent.getExtras();
		    	}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_IN);
		intentFilter.addAction(ACTION_OUT);
		registerReceiver(TelStatReceiver,intentFilter);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind and can only start the service.
		return null;
	}
}
