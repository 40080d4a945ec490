/*
 * Holds a named group of sounds as lists of names, display strings and numeric values. The
 * constructor starts all three empty, and the getters return the live lists, so callers fill and
 * change them in place.
 */
package com.lanbedex.utils;

import java.util.ArrayList;
import java.util.List;

public class SoundFamily {
	protected String _familyName;
	protected List<String> _nameArray;
	protected List<Number> _soundArray;
	protected List<String> _displayArray;

	public SoundFamily(String name) {
		_familyName = name;
		_nameArray = new ArrayList<String>();
		_displayArray = new ArrayList<String>();
		_soundArray = new ArrayList<Number>();
	}

	public String getFamilyName() {
		return _familyName;
	}

	public List<String> getNameArray() {
		return _nameArray;
	}
	
	public List<String> getDisplayArray(){
		return _displayArray;
	}

	public List<Number> getSoundArray() {
		return _soundArray;
	}
}
