package com.lanbedex.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read-only lookup of number format rules, served from a prebuilt SQLite file shipped in assets
 * rather than from a schema built in onCreate.
 */
public class NumberFormatDB extends SQLiteOpenHelper
{
	public static class FormatRuleColumn
	{
		public static final String PREFIX = "prefix";
		public static final String COUNTRY = "country";
		
		/** Intl Prefix-es for Outgoing Calls from this country
		 * If multiple values are specified, format must be comma-separated */
		public static final String INTL_CODE = "intl_code";
		
		/** National Prefix for the country */
		public static final String NATIONAL_CODE = "national_code";
		
		/** 1 if a leading zero is allowed */
		public static final String ALLOW_ZERO = "allow_zero";
		
		public static final String MIN_LEN = "min_len";
		public static final String MAX_LEN = "max_len";
	}
	
	private static final String TABLE_FORMAT_RULES = "format_rules";
	private static String DB_NAME = TABLE_FORMAT_RULES;
 
    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.lanbedex.voicechangeip/databases/";
    private final Context myContext;
    private SQLiteDatabase myDataBase; 
 
    public NumberFormatDB(Context context)
    {
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
    }	
 
  public void createDataBase() throws IOException
  {
	boolean dbExist = checkDataBase();
	if(dbExist){
	}else{
		// Opening through the helper first creates the databases directory and an empty file, so
		// the copy below has a path to write over.
		this.getReadableDatabase();
		try {
			copyDataBase();
		} catch (IOException e) {
    		// Any copy failure surfaces as an Error, not as the declared IOException.
    		throw new Error("Error copying database");
    	}
	}
  }

  /**
   * True only if the file exists and opens as SQLite; an open failure counts as absent, so the
   * asset copy then overwrites it.
   */
  private boolean checkDataBase()
  {
    SQLiteDatabase checkDB = null;
    try
    {
        String myPath = DB_PATH + DB_NAME;
        checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }
    catch(SQLiteException e){}
    if(checkDB != null){
        checkDB.close();
    }
    
    return checkDB != null ? true : false;
  }
 
    /** Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * */
    private void copyDataBase() throws IOException
    {
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
 
    	// Path to the just created empty db
    	String outFileName = DB_PATH + DB_NAME;
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0){myOutput.write(buffer, 0, length);}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
 
    /**
     * Must run after createDataBase and before getFormatRule; until then myDataBase is null.
     */
    public void openDataBase() throws SQLiteException
    {
        //Open the database
        String myPath = DB_PATH + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    }
    
    public synchronized void close()
	{
		if (myDataBase != null)
		    myDataBase.close();

		super.close();
	}
    
    /**
     * Returns null when no row has this prefix or when any step throws, including a call before
     * openDataBase.
     */
    public NumberFormatRule getFormatRule(long prefix)
    {
    	Cursor c = null;
		
		try
		{
			c = myDataBase.query(TABLE_FORMAT_RULES
								,new String[] { "_ROWID_ AS _id",FormatRuleColumn.COUNTRY,
												FormatRuleColumn.INTL_CODE,
												FormatRuleColumn.NATIONAL_CODE,
												FormatRuleColumn.ALLOW_ZERO,
												FormatRuleColumn.MIN_LEN,
												FormatRuleColumn.MAX_LEN}
								,FormatRuleColumn.PREFIX + "=" + prefix
								,null
								,null
								,null
								,null);
	
			// Only the first matching row is used if several share a prefix.
			if(c.moveToFirst())
			{
				String country = c.getString(c.getColumnIndex(FormatRuleColumn.COUNTRY));
				// One code gives a one-element array; "00,011" gives two prefixes. Trailing empty
				// segments are dropped by split.
				String[] s_i =  c.getString(c.getColumnIndex(FormatRuleColumn.INTL_CODE)).split(",");
				String natColumn = c.getString(c.getColumnIndex(FormatRuleColumn.NATIONAL_CODE));
				// Any stored value other than 1 means a leading zero is not allowed.
				boolean allow_0 = c.getInt(c.getColumnIndex(FormatRuleColumn.ALLOW_ZERO)) == 1;
				int min_len = c.getInt(c.getColumnIndex(FormatRuleColumn.MIN_LEN));
				int max_len = c.getInt(c.getColumnIndex(FormatRuleColumn.MAX_LEN));
				
				NumberFormatRule nfr = new NumberFormatRule(country,prefix,min_len,max_len,allow_0,natColumn);
				
				for(int i=0;i<s_i.length;i++)
				{
					String intlPrefix = s_i[i];
					nfr.getIntlPrefixes().add(intlPrefix);
				}
				
				c.close();
				return nfr;
			}
			else
			{
				c.close();
				return null;
			}
		}
		catch (Exception e)
		{
			Log.d("tagvc", e.getMessage());
			if (c != null)
				c.close();
			
			return null;
		}
    }

	/**
	 * Left empty because the schema and rows come from the copied asset file.
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
