/*
 * Builds File paths for recordings, the log file and subfolders of the app's internal files
 * directory, and sanitizes text for file names; getLogFileName creates the VoiceChange folder
 * through getStorageSubFolder first.
 */
package com.lanbedex.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class FileUtils {
	private static final String TAG = "tagvc";
	
	public static File getRecordFile(String name) {
		File f = new File(name);
		Log.d(TAG, "Out dir " + f.getAbsolutePath());
		return f;
	}	
	
	public static String getLogFileName(Context context) {
		return getStorageSubFolder(context, "VoiceChange").getAbsolutePath() + File.separator + "log.txt";
	}
	
	public static File getStorageSubFolder(Context context, String subfolderName) {
		File file = new File(context.getFilesDir(), subfolderName);

        if(!file.exists()) {
        	file.mkdirs();
        }
       
		return file;
	}
	
	/**
	 * Replaces each dot, backslash, angle bracket, colon, semicolon, space, quote or asterisk with
	 * an underscore, so "a.b c" becomes "a_b_c".
	 */
	public static String sanitizeForFile(String value) {
		return value.replaceAll("[\\.\\\\<>:; \"'\\*]", "_");
 	}	
}
