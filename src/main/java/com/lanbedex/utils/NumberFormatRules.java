/*
 * Lookup table of dialing rules keyed by calling code, built on first use. getRule and getAllRules
 * both fill the static map lazily through buildFormatRules and then read that same map, so the map
 * getAllRules hands out is the one later getRule calls consult. Each rule records a country name,
 * calling code, international dialing prefixes, national code, a zero flag and a length range.
 */
package com.lanbedex.utils;

import java.util.HashMap;

public class NumberFormatRules {
	/**
	 * Value holding one country's dialing data; every field is final and set only by the
	 * constructor.
	 */
	public static class NumberFormatRule {
		public final String country;
		// Calling code. Example: +44 for UK
		public final int prefix;
		// International dialing prefix. Example: 011 for US
		public final String intlCode;
		// National code. Ex: 0 for uk
		public final String nationalCode;
		// Allow zero digit when dialing internationally
		public final boolean allowZero;
		// Minimum length
		public final int minLen;
		// Max length
		public final int maxLen;
		
		public NumberFormatRule(String country, int prefix, String intlCode, String nationalCode, boolean allowZero, int minLen, int maxLen) {
			super();
			
			this.country = country;
			this.prefix = prefix;
			this.intlCode = intlCode;
			this.nationalCode = nationalCode;
			this.allowZero = allowZero;
			this.minLen = minLen;
			this.maxLen = maxLen;
		}		
	}
	
	/**
	 * Null until the first getRule or getAllRules call; after that it keeps the map built then,
	 * since neither method rebuilds it.
	 */
	private static HashMap<Integer, NumberFormatRule> _rules; 
	
	/**
	 * Looks up the rule whose key equals cc exactly, with no prefix matching, so a code absent
	 * from the table such as 999 yields null from HashMap.get. Keys like 2135 are separate
	 * entries, so getRule(213) and getRule(2135) return different rules.
	 */
	public static NumberFormatRule getRule(int cc) {
		if(_rules == null) {
			_rules = buildFormatRules();
		}
		
		return _rules.get(cc);
	}
	
	/**
	 * Returns the internal map itself, not a copy, so entries a caller adds or removes show up in
	 * later getRule results.
	 */
	public static HashMap<Integer, NumberFormatRule> getAllRules() {
		if(_rules == null) {
			_rules = buildFormatRules();
		}
		
		return _rules;
	}	
	
	/**
	 * Builds a fresh map in which each key equals the prefix field of its rule. intlCode may hold
	 * several prefixes separated by commas, and minLen equals maxLen where a single length is
	 * fixed.
	 */
	private static HashMap<Integer, NumberFormatRule> buildFormatRules() {		
		HashMap<Integer, NumberFormatRule> rules = new HashMap<Integer, NumberFormatRule>();
	
		// Every key in this table is distinct, so no put overwrites an earlier one; adding a
		// duplicate key would silently replace the first rule.
		rules.put(1, new NumberFormatRule("United States", 1, "011", "n", false, 11, 11));
		rules.put(7, new NumberFormatRule("Russia", 7, "810", "n", false, 11, 11));
		rules.put(20, new NumberFormatRule("Egypt", 20, "00", "0", false, 10, 12));
		rules.put(27, new NumberFormatRule("South Africa", 27, "00", "0", false, 11, 11));
		rules.put(31, new NumberFormatRule("Netherlands", 31, "00", "0", false, 11, 12));
		rules.put(32, new NumberFormatRule("Belgium", 32, "00", "0", false, 10, 11));
		rules.put(33, new NumberFormatRule("France", 33, "00", "0", false, 11, 11));
		rules.put(34, new NumberFormatRule("Spain", 34, "00", "0", false, 11, 11));
		rules.put(36, new NumberFormatRule("Hungary", 36, "00", "06", false, 10, 11));
		rules.put(39, new NumberFormatRule("Italy", 39, "00", "n", true, 9, 12));
		rules.put(40, new NumberFormatRule("Romania", 40, "00", "0", false, 11, 11));
		rules.put(41, new NumberFormatRule("Swiss", 41, "00", "0", false, 11, 11));
		rules.put(43, new NumberFormatRule("Austria", 43, "00", "0", false, 9, 13));
		rules.put(44, new NumberFormatRule("United Kingdom", 44, "00", "0", false, 11, 12));
		rules.put(45, new NumberFormatRule("Denmark", 45, "00", "n", false, 10, 11));
		rules.put(46, new NumberFormatRule("Sweden", 46, "00", "0", false, 9, 11));
		rules.put(47, new NumberFormatRule("Norway", 47, "00", "n", false, 10, 10));
		// Mexico has an empty nationalCode and allowZero set; allowZero is true only for Italy,
		// Mexico, Ivory Coast and Congo.
		rules.put(52, new NumberFormatRule("Mexico", 52, "00", "", true, 12, 13));
		rules.put(53, new NumberFormatRule("Cuba", 53, "119", "0", false, 9, 10));
		rules.put(54, new NumberFormatRule("Argentina", 54, "00", "0", false, 12, 13));
		// Brazil's intlCode lists five prefixes in one comma-separated String, and the rule keeps
		// no split list, so any splitting happens outside this class.
		rules.put(55, new NumberFormatRule("Brazil", 55, "0014,0015,0021,0023,0031", "0", false, 12, 13));
		rules.put(56, new NumberFormatRule("Chile", 56, "1230,1200,1220,1810,1690,1710", "", false, 10, 11));
		rules.put(57, new NumberFormatRule("Colombia", 57, "009,007,005", "", false, 10, 10));
		rules.put(60, new NumberFormatRule("Malaysia", 60, "00", "0", false, 10, 11));
		rules.put(61, new NumberFormatRule("Australia", 61, "0011", "0", false, 11, 12));
		rules.put(62, new NumberFormatRule("Indonesia", 62, "001,008", "0", false, 9, 13));
		rules.put(65, new NumberFormatRule("Singapore", 65, "001,008", "n", false, 10, 10));
		rules.put(66, new NumberFormatRule("Thailand", 66, "001", "0", false, 10, 11));
		// Key 77 is its own entry beside key 7, so a lookup by 7 never returns the Kazakhstan
		// rule.
		rules.put(77, new NumberFormatRule("Kazakhstan", 77, "810", "8", false, 11, 11));
		rules.put(81, new NumberFormatRule("Japan", 81, "10", "0", false, 11, 12));
		rules.put(82, new NumberFormatRule("Korea, South", 82, "001,002", "0", false, 10, 13));
		rules.put(86, new NumberFormatRule("China", 86, "00", "0", false, 10, 13));
		rules.put(90, new NumberFormatRule("Turkey", 90, "00", "0", false, 12, 12));
		rules.put(91, new NumberFormatRule("India", 91, "00", "0", false, 12, 12));
		rules.put(92, new NumberFormatRule("Pakistan", 92, "00", "0", false, 11, 12));
		rules.put(93, new NumberFormatRule("Afghanistan", 93, "00", "0", false, 11, 11));
		rules.put(98, new NumberFormatRule("Iran", 98, "00", "0", false, 12, 12));
		rules.put(212, new NumberFormatRule("Morocco", 212, "00", "0", false, 12, 12));
		rules.put(213, new NumberFormatRule("Algeria", 213, "00", "0", false, 11, 11));
		rules.put(225, new NumberFormatRule("Ivory Coast", 225, "00", "n", true, 11, 13));
		rules.put(230, new NumberFormatRule("Mauritius", 230, "00", "0", false, 10, 10));
		rules.put(234, new NumberFormatRule("Nigeria", 234, "009", "0", false, 10, 13));
		rules.put(242, new NumberFormatRule("Congo", 242, "00", "n", true, 9, 10));
		rules.put(249, new NumberFormatRule("Sudan", 249, "00", "0", false, 12, 12));
		rules.put(358, new NumberFormatRule("Finland", 358, "00,990,994,999", "0", false, 9, 13));
		rules.put(375, new NumberFormatRule("Belarus", 375, "810", "8", false, 12, 12));
		rules.put(376, new NumberFormatRule("Andorra", 376, "00", "n", false, 9, 12));
		// Keys 573, 601 and 923 each begin with a shorter key of the same country name (57, 60 and
		// 92) and have empty intlCode and nationalCode.
		rules.put(573, new NumberFormatRule("Colombia", 573, "", "", false, 12, 12));
		rules.put(592, new NumberFormatRule("Guyana", 592, "001", "n", false, 10, 10));
		rules.put(601, new NumberFormatRule("Malaysia", 601, "", "", false, 11, 12));
		rules.put(680, new NumberFormatRule("Palau", 680, "011", "n", false, 10, 10));
		rules.put(691, new NumberFormatRule("Micronesia", 691, "011", "1", false, 10, 10));
		rules.put(692, new NumberFormatRule("Marshall Islands", 692, "011", "1", false, 10, 10));
		rules.put(852, new NumberFormatRule("Hong Kong", 852, "001", "n", false, 11, 11));
		rules.put(855, new NumberFormatRule("Cambodia", 855, "001,007", "0", false, 11, 12));
		rules.put(856, new NumberFormatRule("Laos", 856, "00", "0", false, 11, 12));
		rules.put(886, new NumberFormatRule("Taiwan", 886, "002", "0", false, 11, 12));
		rules.put(923, new NumberFormatRule("Pakistan", 923, "", "", false, 12, 12));
		rules.put(961, new NumberFormatRule("Lebanon", 961, "00", "0", false, 10, 11));
		rules.put(963, new NumberFormatRule("Syria", 963, "00", "0", false, 11, 13));
		rules.put(964, new NumberFormatRule("Iraq", 964, "00", "0", false, 11, 12));
		rules.put(965, new NumberFormatRule("Kuwait", 965, "00", "n", false, 11, 11));
		rules.put(966, new NumberFormatRule("Saudi Arabia", 966, "00", "0", false, 11, 12));
		rules.put(971, new NumberFormatRule("United Arab Emirates", 971, "00", "0", false, 11, 11));
		rules.put(972, new NumberFormatRule("Israel", 972, "00,012,013,015,014", "0", false, 11, 11));
		rules.put(973, new NumberFormatRule("Bahrain", 973, "00", "0", false, 11, 11));
		rules.put(974, new NumberFormatRule("Qatar", 974, "00", "0", false, 11, 11));
		rules.put(976, new NumberFormatRule("Mongolia", 976, "001", "0", false, 10, 11));
		rules.put(992, new NumberFormatRule("Tajikistan", 992, "810", "8", false, 12, 12));
		rules.put(993, new NumberFormatRule("Turkmenistan", 993, "810", "8", false, 11, 11));
		rules.put(995, new NumberFormatRule("Georgia", 995, "810", "8", false, 12, 12));
		rules.put(998, new NumberFormatRule("Uzbekistan", 998, "810", "8", false, 12, 12));
		
		// The four- and five-digit keys below follow the same pattern: each starts with the digits
		// of a shorter key of the same country, such as 2135 after 213 and 85620 after 856, and
		// all have an empty intlCode.
		rules.put(2135, new NumberFormatRule("Algeria", 2135, "", "", false, 12, 12));
		rules.put(2136, new NumberFormatRule("Algeria", 2136, "", "", false, 12, 12));
		rules.put(2137, new NumberFormatRule("Algeria", 2137, "", "", false, 12, 12));
		rules.put(2139, new NumberFormatRule("Algeria", 2139, "", "", false, 12, 12));
		rules.put(2305, new NumberFormatRule("Mauritius", 2305, "", "", false, 11, 11));
		rules.put(9647, new NumberFormatRule("Iraq", 9647, "", "", false, 13, 13));
		rules.put(9665, new NumberFormatRule("Saudi Arabia", 9665, "", "", false, 12, 12));
		rules.put(9715, new NumberFormatRule("United Arab Emirates", 9715, "", "", false, 12, 12));
		// 9725 is the only such longer key with a non-empty nationalCode.
		rules.put(9725, new NumberFormatRule("Israel", 9725, "", "0", false, 12, 12));
		rules.put(9727, new NumberFormatRule("Israel", 9727, "", "", false, 12, 12));
		// minLen and maxLen are equal for every key of four or more digits; for 85620 both are 13.
		rules.put(85620, new NumberFormatRule("Laos", 85620, "", "", false, 13, 13));
		rules.put(96518, new NumberFormatRule("Kuwait", 96518, "", "", false, 10, 10));
		
		
		// The caller stores this map in _rules, and nothing here makes it unmodifiable.
		return rules;
	}
}
