/*
 * Stores app preferences as name/value text rows in one SQLite table, reached through the single
 * instance from getInstance. The int, float and boolean setters turn values into text for
 * putString, which updates or inserts. The getters read text through getString, which also writes
 * the default for a missing key, then parse it and fall back to the default on failure.
 */
package com.lanbedex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBManager extends SQLiteOpenHelper {
    private static final String TAG = "tagvc";
    
	private static final String DATABASE_NAME = "voicechangedb";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PREFS = "prefs";
    
    // prefs table columns
    public static class PrefsColumn {    	
        public static final String _ID = "_id";
        public static final String PARAM_NAME = "param_name";
        public static final String PARAM_VAL = "param_val";
    }
    
    /**
     * param_name has no UNIQUE constraint, so one row per key holds only because putString tries
     * an update before inserting.
     */
    private static final String SQL_CREATE_PREFS =
		"CREATE TABLE " + TABLE_PREFS + " (" +
	        PrefsColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        PrefsColumn.PARAM_NAME + " TEXT NOT NULL, " +
	        PrefsColumn.PARAM_VAL + " TEXT NOT NULL" +        
	    ");";
    
    private static final String SQL_DROP_PREFS =
		"DROP TABLE IF EXISTS " + TABLE_PREFS + ";";
    
    
    private static DBManager sInstance;
    /**
     * Synchronized so that concurrent first calls create a single instance; the context argument
     * is ignored once the instance exists.
     */
    public static synchronized DBManager getInstance(Context context) {

        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DBManager(context.getApplicationContext());
        }
        return sInstance;
    }
    
    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()"  instead.
     */
    private DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "Creating Database Table: " + TABLE_PREFS);
		db.execSQL(SQL_CREATE_PREFS);
	}

	/**
	 * Dropping the table discards every stored preference; the getters then write defaults again
	 * on demand.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Upgrading DB from " + oldVersion + " to " + newVersion);
		
		db.execSQL(SQL_DROP_PREFS);
		onCreate(db);		
	}

    /**
     * Returns the number of rows updated when the key exists; otherwise it returns the new row id
     * from insert, which is -1 if the insert fails. Example: the first putString("vol","3")
     * inserts and returns the row id, and a second call updates and returns 1.
     */
    public synchronized long putString(String key, String value) {    	
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put(PrefsColumn.PARAM_VAL, value);		
		// try to update
		long updated = db.update(TABLE_PREFS, v, PrefsColumn.PARAM_NAME + "=?", new String[] {key});
		if(updated == 0) {
			// insert instead
			v.put(PrefsColumn.PARAM_NAME, key);
			updated = db.insert(TABLE_PREFS, null, v);
		}
		
		return updated;
    }
    
    public void putInt(String key, int value) {
    	putString(key, String.valueOf(value));
    }
    
    public void putFloat(String key, float value) {
    	putString(key, String.valueOf(value));
    }    
    
    /**
     * Booleans are stored as the text "1" or "0".
     */
    public void putBoolean(String key, boolean value) {    	
    	putInt(key, value ? 1 : 0);
    }
    
    /**
     * Returns the first matching value. For a missing key it writes defaultValue through putString
     * and returns it, and any exception during the query is logged and also yields defaultValue.
     */
    public String getString(String key, String defaultValue) {
    	SQLiteDatabase db = this.getReadableDatabase();
        
		Cursor cur = null;		
		try {
			cur = db.query(TABLE_PREFS, new String[]{ PrefsColumn.PARAM_VAL }, PrefsColumn.PARAM_NAME + "=?", new String[] {key}, null, null, null);
			if(cur != null && cur.moveToFirst()) {
				return cur.getString(cur.getColumnIndexOrThrow(PrefsColumn.PARAM_VAL));
			}
			// create new prop
			putString(key, defaultValue);
		} catch(Exception e) {
			Log.e(TAG, "Error getting preference: "  + key, e);

		} finally {
			if (cur != null) {
				cur.close();
			}
		}    
		
    	
    	return defaultValue;
    }
    
    public int getInt(String key, int defaultValue) {
    	int value = defaultValue;
    	try {
			// For a missing key getString hands back the default's own text, so parsing fails only
			// on stored non-numeric text such as "abc", which yields defaultValue.
			value = Integer.parseInt(getString(key, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			// skip, return defaultValue
		}
    	return value;
    }
    
    public float getFloat(String key, float defaultValue) {
    	float value = defaultValue;
    	try {
			value = Float.parseFloat(getString(key, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			// skip, return defaultValue
		}
    	return value;
    }    
    
    /**
     * Only a stored "1" reads as true: "2" gives false, while non-numeric text falls back to
     * defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {    	
    	return getInt(key, defaultValue ? 1 : 0) == 1;
    }
}
