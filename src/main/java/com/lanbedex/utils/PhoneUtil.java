/*
 * Cleans user-entered phone numbers, checks their length against a rule, and maps countries to
 * dialing prefixes and mobile country codes (MCCs). getPhoneLen picks a length rule by trying each
 * leading digit run of a number against NumberFormatRules. If none matches, it falls back to a
 * rule for the country code. cleanNumber strips a '+' or dial-out prefix, a repeated country code,
 * non-digits and a national trunk code, and uses getPhoneLen to tell whether a country code is
 * still doubled. The instance lookups scan _countryCodes, which exists only after init_countries
 * has run, so that call must come first.
 */
package com.lanbedex.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class PhoneUtil {
	/**
	 * Upper length bound given to the fallback rule that getPhoneLen builds when no prefix rule
	 * matches.
	 */
	private final static int DEFAULT_MAX_LENGTH=15; 
	/**
	 * Null until init_countries runs. Order matters, because every lookup returns the first match,
	 * and a country may appear once per MCC.
	 */
	private ArrayList<CountryCode> _countryCodes;
  //check valid length of telephone according to the condition;
  //if the length is valid then return true, else return false;
    public static boolean isLegalLength(String phoneNumber, String countryCode,Context context){
    	// A null rule, for example from a non-numeric countryCode, makes the number illegal. Both
    	// bounds are inclusive, so with minLen 10 and maxLen 15 a 9-digit number fails and a
    	// 15-digit one passes.
    	NumberFormatRules.NumberFormatRule rule=PhoneUtil.getPhoneLen(phoneNumber, countryCode);
    	if (rule==null) return false;
    	return phoneNumber.length() >= rule.minLen && phoneNumber.length() <= rule.maxLen;
    	
    }
    


    /**
     * Returns the rule for the longest leading prefix of phoneNumber that has a rule, else a rule
     * for countryCode. Returns null if anything throws, for example a null argument or a
     * countryCode that is not numeric.
     */
    public static NumberFormatRules.NumberFormatRule getPhoneLen(String phoneNumber,String countryCode)
    {
    	NumberFormatRules.NumberFormatRule latestSolution=null;
    	try{
    		// Tries prefix lengths 1 through the full length. A later match overwrites an earlier
    		// one, so the longest prefix with a rule wins. If rules exist for both 972 and 9725,
    		// then "972501234567" gets the 9725 rule.
    		int i=1;
    		while (i<=phoneNumber.length())
    		{
    			String possibleCode=phoneNumber.substring(0,i);
    			i++;
    			try{
    				// A prefix with a non-digit fails to parse and is skipped. Every longer prefix
    				// contains that same character, so only the digit run before it is tried.
    				// Prefixes too large for an int also throw and are skipped.
    				int possibleValue=Integer.parseInt(possibleCode);
    				NumberFormatRules.NumberFormatRule res=NumberFormatRules.getRule(possibleValue);
    				if (res!=null) latestSolution=res;
    			}
    			catch(NumberFormatException e){
    				
    			}
    			
    		}
    		// Reached when no prefix of the number has a rule, so the rule has to come from
    		// countryCode instead.
    		if (latestSolution==null)
    		{//let's take general rules of country
    			//but in case country code is +1 which is US or canada and we have some state in US or canada - we will ger some greater value acceptablr by US or canada generally
    			if (countryCode.startsWith("1") && !countryCode.equalsIgnoreCase("1"))
    				latestSolution=NumberFormatRules.getRule(1);
    			// Built from countryCode with the fixed values 10 and DEFAULT_MAX_LENGTH. If
    			// countryCode is not numeric, parseInt throws here and the outer catch turns that
    			// into null.
    			if (latestSolution==null)
    				latestSolution=new NumberFormatRules.NumberFormatRule("unused", Integer.parseInt(countryCode), "", "", true, 10,DEFAULT_MAX_LENGTH);
    		}
    	}
    	catch(Exception e){
    		// isLegalLength reads this null as an illegal length, and cleanNumber reads it as
    		// "skip the too-long check".
    		return null;
    	}
    	return  latestSolution;
    }

    /*
    	remove from real number:
    		- non digits
    		- +
    		- international code
    		- the national code
    taking care about cases when the international code or country code may be in local or origin number 
    */
    public static String cleanNumber(String phoneNumber,String countryCode,Context context)
    {
    	
    	// res is narrowed step by step. Each stage below sees the output of the one before it.
    	String res=phoneNumber;
    	String intlCode="";
    	// Without a rule, the trunk code defaults to "0", so one leading 0 is stripped at the end.
    	String nationalCode="0";
    	boolean allowZero=false;
    	//because of cases canada and us with precific regions
    	NumberFormatRules.NumberFormatRule rule=NumberFormatRules.getRule(Integer.parseInt(countryCode.startsWith("1") ? "1" : countryCode));
    	// Any country code beginning with 1 is looked up as plain 1. A non-numeric countryCode
    	// makes parseInt throw out of this method.
    	if (rule!=null)
    	{
    		if (!rule.nationalCode.isEmpty())
    		{
    			// An empty nationalCode keeps the default "0". The marker "n" means the country
    			// has no trunk code, so nothing is stripped at the end.
    			if (rule.nationalCode.equalsIgnoreCase("n"))
    				nationalCode="";
    			else
    				nationalCode=rule.nationalCode;
    		}
    		// Read together with nationalCode at the end: a leading 0 is kept only when allowZero
    		// is true and the trunk code is "0".
    		allowZero=rule.allowZero;
    	}
    	
    	// Set when a '+' or dial-out prefix was removed. Only then can a country code at the front
    	// be stripped.
    	boolean hasRemovedIntlCode=false;
    	if (!phoneNumber.startsWith("+"))
    	{
    		//then this is normal number and may start with international + country code
    		ArrayList<String> possibleInts=new ArrayList<>();
    		// rule.intlCode may list several dial-out prefixes separated by commas. They are
    		// trimmed and then tried in the listed order.
    		if (rule!=null && !rule.intlCode.isEmpty())
    		{
    			
    			intlCode=rule.intlCode;
    			String split[]=intlCode.split(",");
    			for (String possibleInt : split) {
    				possibleInts.add(possibleInt.trim());
				}
    		}
    		else
    		{
    			// With no listed prefixes, "011" is assumed for codes starting with 1 and "00" for
    			// all others.
    			if (countryCode.startsWith("1"))
    				possibleInts.add("011");
    			else
    				possibleInts.add("00"); 
    		}
    		// The first listed prefix that matches wins, so a prefix must come after any longer
    		// prefix it begins. Example: "00972501234567" with "00" becomes "972501234567".
    		for (String possibleInt : possibleInts) {
    			if (phoneNumber.startsWith(possibleInt))
    			{
    				res=phoneNumber.substring(possibleInt.length());
    				hasRemovedIntlCode=true;
    				break;
    	    	}	
			}
    		
    	
    	}
    	else{
    		 // A leading '+' is always treated as a removed international prefix.
    		 res=phoneNumber.substring(1);
    		 hasRemovedIntlCode=true;
    		 
    	}
    	//remove country code if it appears in the number and the intl code was removed.
    	if (hasRemovedIntlCode && res.startsWith(countryCode))
    	{
    		// Example: "+972501234567" with code "972" becomes "972501234567" and then
    		// "501234567". A local number that merely starts with the same digits keeps them,
    		// because no prefix was removed.
    		res=res.substring(countryCode.length());
    		
    	}
		// Non-digits are dropped only now, so the prefix checks above saw the raw text. "00
		// 972501234567" loses "00", but the space stops the country-code strip. The digits
		// "972501234567" are then left for the length check below.
		res=removeNonDigits(res);
		// Only for country code exactly "1": one leading 1 is dropped, so "12125550100" becomes
		// "2125550100".
		if (countryCode.equalsIgnoreCase("1") && res.startsWith("1"))
			res=res.substring(1); 
    	// Puts the country code back in front and asks for its rule. If that exceeds maxLen and
    	// res still starts with the code, the code is dropped once. Example: with maxLen 12,
    	// "972972501234567" is 15 digits, so res "972501234567" becomes "501234567".
    	if (!countryCode.startsWith("7"))
    	{
    		//a number too long for its rule still carries a repeated country code
    		String gen= countryCode+res;
    		NumberFormatRules.NumberFormatRule aRule=getPhoneLen(gen,countryCode);
    		// A null rule, from a parse failure, leaves res unchanged.
    		if (aRule!=null)
    		{	
    			if (gen.length()>aRule.maxLen )
    			{
    				if (res.startsWith(countryCode))
    				{
    					res=res.substring(countryCode.length());
    				}
    			}
    		}
    	}
    	else{ //only for russian(7) and kazakhstan cases
    		// Code "7": an 11-digit number starting with 8 loses the 8, so "84951234567" becomes
    		// "4951234567".
    		if (countryCode.equalsIgnoreCase("7")&&  res.startsWith("8") && res.length() ==11)
    		{
    			res=res.substring(1);
    		}
    		else
    		{
    			//temp hot fix for only issue if user from Kza enters Kza local phone as +777....
    			if (countryCode.equalsIgnoreCase("77")&&  res.startsWith("87") && res.length() ==11)
    			{
    				// Code "77": an 11-digit number starting with "87" loses both digits.
    				res=res.substring(2);
    			}
    		}
    	}
    	
    	// Skipped only when allowZero is true and the trunk code is "0". Otherwise, with trunk
    	// code "0", "0501234567" becomes "501234567". Only one occurrence is removed.
    	if (!allowZero || !nationalCode.equalsIgnoreCase("0"))
    	{
    		//strip the national code once
    		if (!nationalCode.isEmpty() && res.startsWith(nationalCode)) res=res.substring(nationalCode.length());
    	}
    	// The result can be empty, for example when the input was only a prefix or punctuation.
    	return res;
    	
    }
    
	/**
	 * The operator string is MCC digits followed by MNC digits, and the first three are read as
	 * the MCC, so "42501" gives 425. It returns 0 when the string is null or has three or fewer
	 * characters.
	 */
	public static int getMcc(Activity act) {

		String mccMnc = ((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
		if (mccMnc!=null && mccMnc.length()>3)
			return Integer.parseInt(mccMnc.substring(0, 3));

		return 0;
	}
	//from string 000123 -> 123
	
	public  static String removeLeadingZeros(String input)
	{
		// Every leading zero goes, so "000" becomes the empty string.
		String res=input;
		while (res.startsWith("0")) res=res.substring(1); //removes all zeros from the beginning
		return res;
	}
	//from (123) 456-7890 -> 1234567890
	public static String removeNonDigits(String number)
	{
		
		// Without a Unicode flag, Java's \d matches only ASCII 0-9, so other script digits are
		// removed as well.
		return number.replaceAll("[^\\d]", "");
		 		
	}
	
	/**
	 * Returns the field itself, not a copy. It is null before init_countries, and any change a
	 * caller makes to it affects every later lookup.
	 */
	public ArrayList<CountryCode>  getCountryCodes()
	{
		return _countryCodes;
	}
	
	/**
	 * The match is exact and case-sensitive, and the first entry in list order wins.
	 */
	public  CountryCode getCountryByName(String name)
	{
		// Needs init_countries to have run. Otherwise _countryCodes is null and the size() call
		// throws.
		for (int i=0;i<_countryCodes.size();i++)
		{
			CountryCode temp=_countryCodes.get(i);
			if(temp.getCountryName().contentEquals(name))
				return temp;
		}
		return null;
	}
	
	/**
	 * The first entry with the MCC wins, so the order in init_countries decides. For MCC 425 with
	 * MNC 5 or 6, a Palestine entry is returned in place of the listed one; the first such lookup
	 * builds it and appends it to _countryCodes.
	 */
	public  CountryCode getCountryByMCC(int mcc,int mnc)
	{
		for (int i=0;i<_countryCodes.size();i++)
		{
			CountryCode temp=_countryCodes.get(i);
			if(temp.getMcc()==mcc)
			{
				// This check runs only when some listed entry has MCC 425. The list names its own
				// entry "Palestinian Authority", so the name search for "Palestine" misses it and
				// builds a separate entry.
				if (mcc==425 && (mnc==5|| mnc==6)) //edge case! - if Palestine prefix +970
				{
					CountryCode res=getCountryByName("Palestine");
					if (res==null)
					{
						res=new CountryCode("Palestine","PS",970,425,1);
						_countryCodes.add(res);
					}
					return res;
				}
				return temp;
			}
		}
		return null;
	}
	
	/**
	 * The first entry whose getPrefix() text equals the whole argument wins. The argument is
	 * compared in full, not as a leading part of a longer number.
	 */
	public  CountryCode getCountryByPrefix(String PhoneNumber)
	{
		for (int i=0;i<_countryCodes.size();i++)
		{
			CountryCode temp=_countryCodes.get(i);
			
			if(temp.getPrefix().contentEquals(PhoneNumber))
				return temp;
		}
		return null;
	}

	/**
	 * Appends to the end of the list, so call order sets lookup priority. Fails if init_countries
	 * has not yet created the list.
	 */
	public void add_country(String name, String shortening, int phone_pref, int mcc,int isDefault)
	{
		CountryCode temp=new CountryCode(name, shortening, phone_pref, mcc,isDefault);
		_countryCodes.add(temp);
	}
	public void init_countries()
	{
		
		// Replaces the list on every call, discarding anything appended since, including a
		// Palestine entry added by getCountryByMCC.
		_countryCodes=new ArrayList<CountryCode>();
		
		//A
		add_country("Afghanistan", "AF", 93, 412,1);
		add_country("Albania", "AL", 355, 276,1);
		add_country("Algeria", "DZ", 213, 603,1);
		add_country("American Samoa", "AS", 1684, 544,1); 
		add_country("Andorra", "AD", 376, 213,1);
		add_country("Angola", "AO", 244, 631,1);
		add_country("Anguilla", "AI", 1264, 365,1);
		add_country("Antigua and Barbuda", "AG", 1268, 344,1);
		add_country("Argentina", "AR", 54, 722,1); 
		add_country("Armenia", "AM", 374, 283,1); 
		add_country("Aruba", "AW", 297, 363,1);
		add_country("Australia", "AU", 61, 505,1); 
		add_country("Austria", "AT", 43, 232,1);
		add_country("Azerbaijan", "AZ", 994, 400,1);
		//B
		add_country("Bahamas", "BS", 1242, 364,1);
		add_country("Bahrain", "BH", 973, 426,1);
		add_country("Bangladesh", "BD", 880, 470,1);
		add_country("Barbados", "BB", 1246, 342,1);
		add_country("Belarus", "BY", 375, 257,1);
		add_country("Belgium", "BE", 32, 206,1);
		add_country("Belize", "BZ", 501, 702,1);
		add_country("Benin", "BJ", 229, 616,1); 
		add_country("Bermuda", "BM", 1441, 350,1);
		add_country("Bhutan", "bt", 975, 402,1);
		add_country("Bolivia", "BO", 591, 736,1);
		add_country("Bosnia and Herzegovina", "BA", 387, 218,1);
		add_country("Botswana", "BW", 267, 652,1);
		add_country("Brazil", "BR", 55, 724,1);
		add_country("British Virgin Islands", "VG", 1284, 348,1);
		add_country("Brunei", "bn", 673, 528,1);
		add_country("Bulgaria", "BG", 359, 284,1);
		add_country("Burkina Faso", "BF", 226, 613,1);
		add_country("Burma (Myanmar)", "mm", 95, 414,1);
		add_country("Burundi", "BI", 257, 642,1);

		add_country("Cambodia", "KH", 855, 456,1);
		add_country("Cameroon", "CM", 237, 624,1);
		// Canada, Puerto Rico and the United States all use prefix 1, with distinct MCCs.
		add_country("Canada", "CA", 1, 302,1);
		add_country("Cape Verde", "CV", 238, 625,1);
		add_country("Cayman Islands", "KY", 1345, 346,1); 
		add_country("Central African Republic", "cf", 236, 623,1); 
		add_country("Chad", "TD", 235, 622,1); 
		add_country("Chile", "CL", 56, 730,1);
		// A country with several MCCs gets one entry per MCC. The last argument is 1 on the first
		// entry and 0 on the rest, and name lookups return the first.
		add_country("China", "CN", 86, 460,1);
		add_country("China", "CN", 86, 461,0);
		add_country("Colombia", "CO", 57, 732,1);
		add_country("Comoros", "KM", 269, 654,1);
		add_country("Cook Islands", "CK", 682, 548,1); 
		add_country("Costa Rica", "CR", 506, 712,1);
		add_country("Croatia", "HR", 385, 219,1); 
		add_country("Cuba", "CU", 53, 368,1); 
		add_country("Cyprus", "CY", 357, 280,1);
		add_country("Czech Republic", "CZ", 420, 230,1);
		add_country("Democratic Republic of the Congo", "cd", 243, 630,1);
		add_country("Denmark", "DK", 45, 238,1); 
		add_country("Djibouti", "DJ", 253, 638,1);
		add_country("Dominica", "DM", 1767, 366,1);
		add_country("Dominican Republic", "DO", 1809, 370,1);
		add_country("Ecuador", "EC", 593, 740,1);
		add_country("Egypt", "EG", 20, 602,1); 
		add_country("El Salvador", "SV", 503, 706,1);
		add_country("Equatorial Guinea", "GQ", 240, 627,1); 
		add_country("Eritrea", "er", 291, 657,1); 
		add_country("Estonia", "EE", 372, 248,1);
		add_country("Ethiopia", "ET", 251, 636,1);
		//F
		add_country("Falkland Islands", "fk", 500, 999,1);
		add_country("Faroe Islands", "FO", 298, 288,1); 
		add_country("Fiji", "FJ", 679, 542,1);
		add_country("Finland", "FI", 358, 244,1);
		add_country("France", "FR", 33, 208,1); 
		add_country("French Polynesia", "PF", 689, 547,1); 

		//G
		add_country("Gabon", "ga", 241, 628,1); 
		add_country("Gambia", "GM", 220, 607,1);
		add_country("Georgia", "GE", 995, 282,1); 
		add_country("Germany", "DE", 49, 262,1);
		add_country("Ghana", "GH", 233, 620,1);
		add_country("Gibraltar", "GI", 350, 266,1);
		add_country("Greece", "GR", 30, 202,1);
		add_country("Greenland", "GL", 299, 290,1); 
		add_country("Grenada", "GD", 1473, 352,1);
		add_country("Guatemala", "GT", 502, 704,1);
		add_country("Guinea", "gn", 224, 611,1);
		add_country("Guinea-Bissau", "gw", 245, 632,1); 
		add_country("Guyana", "GY", 592, 738,1);
		//H
		add_country("Haiti", "HT", 509, 372,1);
		// Shares prefix 39 with Italy, and this entry comes first in the list.
		add_country("Holy See (Vatican City)", "VA", 39, 225,1); 
		add_country("Honduras", "HN", 504, 708,1);
		add_country("Hong Kong", "HK", 852, 454,1);
		add_country("Hungary", "HU", 36, 216,1);
		//I
		add_country("Iceland", "IS", 354, 274,1); 
		add_country("India", "IN", 91, 404,1);
		add_country("India", "IN", 91, 405,0);
		add_country("India", "IN", 91, 406,0);
		add_country("Indonesia", "ID", 62, 510,1);
		add_country("Iran", "IR", 98, 432,1); 
		add_country("Iraq", "IQ", 964, 418,1); 
		add_country("Ireland", "IE", 353, 272,1);
		// MCC 425 with MNC 5 or 6 does not return this entry; getCountryByMCC substitutes
		// Palestine.
		add_country("Israel", "IL", 972, 425,1); 
		add_country("Italy", "IT", 39, 222,1); 
		add_country("Ivory Coast", "CI", 225, 612,1);
		//J
		add_country("Jamaica", "JM", 1876, 338,1); 
		add_country("Japan", "JP", 81, 440,1); 
		add_country("Japan", "JP", 81, 441,0);
		add_country("Jordan", "JO", 962, 416,1);
		//K
		add_country("Kazakhstan", "KZ", 7, 401,1);
		add_country("Kenya", "KE", 254, 639,1);
		add_country("Kiribati", "ki",686, 545,1);
		add_country("Kuwait", "KW", 965, 419,1);
		add_country("Kyrgyzstan", "KG", 996, 437,1);
		//L
		add_country("Laos", "LA", 856, 457,1);
		add_country("Latvia", "LV", 371, 247,1);
		add_country("Lebanon", "LB", 961, 415,1);
		add_country("Lesotho", "LS", 266, 651,1);
		add_country("Liberia", "LR", 231, 618,1);
		add_country("Libya", "ly", 218, 606,1);
		add_country("Liechtenstein", "LI", 423, 295,1);
		add_country("Lithuania", "LT", 370, 246,1);
		add_country("Luxembourg", "LU", 352, 270,1); 

		//M
		add_country("Macau", "MO", 853, 455,1);
		add_country("Macedonia", "MK", 389, 294,1); 
		add_country("Madagascar", "MG", 261, 646,1); 
		add_country("Malawi", "MW", 265, 650,1); 
		add_country("Malaysia", "MY", 60, 502,1); 
		add_country("Maldives", "MV", 960, 472,1); 
		add_country("Mali", "ML", 223, 610,1); 
		add_country("Malta", "MT", 356, 278,1);
		add_country("Marshall Islands", "MH", 692, 551,1);
		add_country("Mauritania", "MR", 222, 609,1); 
		add_country("Mauritius", "MU", 230, 617,1); 
		add_country("Mexico", "MX", 52, 334,1);

		add_country("Micronesia", "fm", 691, 550,1);
		add_country("Moldova", "MD", 373, 259,1);
		add_country("Monaco", "MC", 377, 212,1);
		add_country("Mongolia", "MN", 976, 428,1);
		add_country("Montenegro", "ME", 382, 297,1);
		add_country("Morocco", "MA", 212, 604,1); 
		add_country("Mozambique", "MZ", 258, 643,1); 
		//N
		add_country("Namibia", "NA", 264, 649,1);
		add_country("Nauru", "nr", 674, 536,1); 
		add_country("Nepal", "NP", 977, 429,1);

		add_country("Netherlands", "NL", 31, 204,1);
		add_country("Netherlands Antilles", "AN", 599, 362,1); 

		add_country("New Zealand", "NZ", 64, 530,1);
		add_country("Nicaragua", "NI", 505, 710,1);
		add_country("Niger", "NE", 227, 614,1);
		add_country("Nigeria", "NG", 234, 621,1);
		add_country("Niue", "nu", 683, 555,1); 
		add_country("North Korea", "kp", 850, 467,1);
		add_country("Norway", "NO", 47, 242,1);
		//O
		add_country("Oman", "OM", 968, 422,1); 
		//P
		add_country("Pakistan", "PK", 92, 410,1); 
		add_country("Palau", "pw", 680, 552,1); 
		add_country("Palestinian Authority", "PS", 970, 999,1); 
		add_country("Panama", "PA", 507, 714,1); 
		add_country("Papua New Guinea", "PG", 675, 537,1); 
		add_country("Paraguay", "PY", 595, 744,1);
		add_country("Peru", "PE", 51, 716,1);
		add_country("Philippines", "PH", 63, 515,1);
		add_country("Pitcairn Islands", "pn", 870, 999,1); 
		add_country("Poland", "PL", 48, 260,1);
		add_country("Portugal", "PT", 351, 268,1);
		add_country("Puerto Rico", "PR", 1, 330,1);
		//Q
		add_country("Qatar", "QA", 974, 427,1);
		//R
		add_country("Republic of the Congo", "cg", 242, 629,1);
		add_country("Romania", "RO", 40, 226,1);
		add_country("Russia", "RU", 7, 250,1);
		add_country("Rwanda", "RW", 250, 635,1);
		//S
		add_country("Saint Kitts and Nevis", "KN", 1869, 356,1); 
		add_country("Saint Lucia", "LC", 1758, 358,1); 
		add_country("Saint Pierre and Miquelon", "pm", 508, 308,1); 
		add_country("Saint Vincent and the Grenadines", "vc", 1784, 360,1); 
		add_country("Samoa", "WS", 685, 549,1); 
		add_country("San Marino", "sm", 378, 292,1); 
		add_country("Sao Tome and Principe", "st", 239, 626,1); 
		add_country("Saudi Arabia", "SA", 966, 420,1);
		add_country("Senegal", "SN", 221, 608,1);
		add_country("Serbia", "RS", 381, 220,1);
		add_country("Seychelles", "SC", 248, 633,1); 
		add_country("Sierra Leone", "SL", 232, 619,1);
		add_country("Singapore", "SG", 65, 525,1);
		add_country("Slovakia", "SK", 421, 231,1);
		add_country("Slovenia", "SI", 386, 293,1); 
		add_country("Solomon Islands", "sb", 677, 540,1); 
		add_country("Somalia", "so", 252, 637,1); 
		add_country("South Africa", "ZA", 27, 655,1);
		add_country("South Korea", "kr", 82, 450,1);
		add_country("Spain", "ES", 34, 214,1);
		add_country("Sri Lanka", "LK", 94, 413,1);
		add_country("Sudan", "SD", 249, 634,1);
		add_country("Suriname", "SR", 597, 746,1);
		add_country("Swaziland", "SZ", 268, 653,1);
		add_country("Sweden", "SE", 46, 240,1);
		add_country("Switzerland", "CH", 41, 228,1); 
		add_country("Syria", "SY", 963, 417,1); 
		//T
		add_country("Taiwan", "TW", 886, 466,1); 
		add_country("Tajikistan", "TJ", 992, 436,1);
		add_country("Tanzania", "TZ", 255, 640,1);
		add_country("Thailand", "TH", 66, 520,1); 
		add_country("Timor-Leste", "tl", 670, 514,1);
		add_country("Togo", "TG", 228, 615,1);
		add_country("Tonga", "to", 676, 539,1);
		add_country("Trinidad and Tobago", "TT", 1868, 374,1);
		add_country("Tunisia", "TN", 216, 605,1);
		add_country("Turkey", "TR", 90, 286,1);
		add_country("Turkmenistan", "TM", 993, 438,1);
		add_country("Turks and Caicos Islands", "tc", 1649, 376,1);
		add_country("Tuvalu", "tv", 688, 553,1);
		//U
		add_country("US Virgin Islands", "VI", 1340, 332,1); 
		add_country("Uganda", "UG", 256, 641,1); 
		add_country("Ukraine", "UA", 380, 255,1); 
		add_country("United Arab Emirates", "AE", 971, 424,1);
		add_country("United Arab Emirates", "AE", 971, 430,0);
		add_country("United Arab Emirates", "AE", 971, 431,0);
		add_country("United Kingdom", "GB", 44, 234,1); 
		add_country("United Kingdom", "GB", 44, 235,0);
		// One entry per United States MCC. Each MCC appears once, so their order does not affect
		// MCC lookups.
		add_country("United States", "US", 1, 310,1);
		add_country("United States", "US", 1, 311,0);
		add_country("United States", "US", 1, 316,0);
		add_country("United States", "US", 1, 312,0);
		add_country("United States", "US", 1, 313,0);
		add_country("United States", "US", 1, 314,0);
		
		add_country("Uruguay", "UY", 598, 748,1);
		add_country("Uzbekistan", "UZ", 998, 434,1);
		
		//V
		add_country("Vanuatu", "VU", 678, 541,1);
		add_country("Venezuela", "VE", 58, 734,1);
		add_country("Vietnam", "vn", 84, 452,1);
		//W
		add_country("Wallis and Futuna", "WF", 681, 543,1); 
		//Y
		add_country("Yemen", "YE", 967, 421,1);
		//Z
		add_country("Zambia", "ZM", 260, 645,1);
		add_country("Zimbabwe", "ZW", 263, 648,1);
	}

	/**
	 * Always returns DEFAULT_MAX_LENGTH.
	 */
	private static int getMaxLength()
	{
		return DEFAULT_MAX_LENGTH;
	}
	
}
