/*
 * Mutable country record (name, prefix text, mcc) with public fields plus getters and setters; the
 * copy constructor and makeCopy duplicate another instance's values.
 */
package com.lanbedex.utils;

public class CountryData {

	private static final String TAG = "CountryData";
	
	public String country;
	public String prefix;
	public int mcc;
	
	public CountryData() {		
	}
	
	public CountryData(CountryData  cd) {
		makeCopy(cd);
	}
	
	/**
	 * Copies each field from cd, which must not be null; the String references are shared, and
	 * Strings are immutable.
	 */
	public void makeCopy(CountryData  cd) {
		this.country = cd.country;
		this.prefix = cd.prefix;
		this.mcc = cd.mcc;
	}
	
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public int getMcc() {
		return mcc;
	}
	public void setMcc(int mcc) {
		this.mcc = mcc;
	}
	
}
