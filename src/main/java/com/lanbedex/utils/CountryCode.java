/*
 * Holds one country entry (name, ISO code, calling prefix, mcc and a show value), set once by the
 * constructor and exposed only through getters.
 */
package com.lanbedex.utils;

public class CountryCode {
 	protected String _countryName;
 	protected String _iso;
 	protected int _prefix;
 	protected int _mcc;
 	protected int _show;
 	
 	public CountryCode(String countryName, String iso, int prefix, int mcc, int show) {
 		_countryName = countryName;
 		_iso = iso;
 		_prefix = prefix;
 		_mcc = mcc;
 		_show = show;
 	}
 	
 	public String getCountryName() {
 		return _countryName;
 	}
 	
 	public String getIso() {
 		return _iso;
 	}
 	
 	/**
 	 * Returns the prefix as decimal text without a plus sign, so 44 becomes "44".
 	 */
 	public String getPrefix() {
 		return Integer.toString(_prefix);
 	}
 	
 	public int getPrefixInt() {
 		return _prefix;
 	}
 	
 	public int getMcc() {
 		return _mcc;
 	}
 	
 	public int getShow() {
 		return _show;
 	} 	
}
