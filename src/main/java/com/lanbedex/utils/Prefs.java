/*
 * Saves and reads string settings in one private SharedPreferences file, chosen by PREF_NAME.
 * Callers pass one of the key constants. saveVal writes synchronously and getVal returns "" for an
 * absent key.
 */
package com.lanbedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
	
	/**
	 * Not final, so reassigning it changes which file every later get call opens.
	 */
	public static String PREF_NAME="Voicechanger";
	 
	public static final String PREFS = "vc_prefs"; 
	public static final String APPB = "vc"; 
	//Locations
	public static final String PREFS_MCC = "mcc";
	//user
	public static final String KEY_LAST_EMAIL ="LastEmail";
	public static final String KEY_INTERNAL_ID ="internal_id";
	public static final String KEY_NUM_FORMAT_RULE_VER ="num_format_rule_ver";
	public static final String KEY_APP_VERSION ="app_version";
	public static final String KEY_INITIAL_PREFIX ="InitialPrefix";
	public static final String KEY_INITIAL_COUNTRY ="InitialCountry";
	public static final String KEY_SEL_PREFIX ="sel_prefix";
	public static final String KEY_SEL_COUNTRY ="sel_country";
	public static final String PREF_KEY_NEW_INSTALL="new_install";
	
	public static SharedPreferences get(Context context){
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

	}
	public static void saveVal(Context context,String key,String value)
	{
		// Save the config
		SharedPreferences.Editor prefseditor = Prefs.get(context).edit();
		prefseditor.putString(key, value);
		// commit blocks until the write finishes and returns a success flag, which this method
		// does not check.
		prefseditor.commit();    
	} 
	public static String getVal(Context context,String key)
	{
		// An absent key gives "". A key holding a non-string value makes getString throw
		// ClassCastException.
		return Prefs.get(context).getString(key, "");
	}
	
}
