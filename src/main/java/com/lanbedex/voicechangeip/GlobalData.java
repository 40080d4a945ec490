/*
 * Keeps app-wide state in one shared GlobalData object from getInstance, along with three country
 * lookup tables built from a fixed list of rows. initCountries must run before addCountryToArray,
 * findCountryFromMcc or findCountryFromprefix, because it creates the lists those methods use
 * without a null check; findCountryPosition alone returns -1 while its table is missing. Each row
 * becomes one CountryData object that goes into the MCC and prefix lists, and into the country
 * list only the first time its name appears, so one object can sit in all three lists. Static
 * helpers build a storage path, a store link and a fixed announcement sentence.
 */
package com.lanbedex.voicechangeip;

import android.content.Context;
import android.os.Environment;

import com.lanbedex.utils.CountryData;

import java.util.List;
import java.util.Objects;

/**
 * Only creating the shared instance is synchronized; the public fields below are read and written
 * directly, with no lock.
 */
public class GlobalData 
{
	public static final String VOICE_ID_MUTE = "mute";
	public static final String LOCAL_CALL_DISPLAY = "Translator";
	
	public String log12 = "43kjh"; 
	/**
	 * Set on the first getInstance call and returned unchanged by every later call.
	 */
	private static GlobalData sharedInstance = null;
	private final static String TAG = "GlobalData";
	/**
	 * One entry per distinct country name, in the order initCountries first meets each name. It
	 * stays null until initCountries runs, and findCountryPosition then reports -1 instead of
	 * failing.
	 */
	public List<CountryData> countriesArray = null;
	/**
	 * Every table row, repeated countries included, so each MCC has its own entry. It stays null
	 * until initCountries runs, and findCountryFromMcc would then throw NullPointerException.
	 */
	public List<CountryData> mccArray = null;
	/**
	 * The same rows as mccArray, in the same order. Prefixes repeat across countries, for example
	 * "1" for Canada, Puerto Rico and United States, so a prefix lookup resolves to the earliest
	 * matching row.
	 */
	public List<CountryData> prefixArray = null;
	
	public long lastCallLen = 0;
	public boolean duringPlay = false;
	public boolean duringConversation = false;
	public boolean muteTranslation = false;
	
	public float balance = 0;
	public String lastPromo = ""; 
	public String callerID = ""; 
	public boolean hasPaid = false;
	public boolean allowChangeCallerID = false;
	public boolean paypal = false;
	public boolean enableBeepSwitch = false;
	public boolean allowDemo = false;
	public boolean subscribed = false;
	public int substatus = 0;
	public String subsExpiryDate = "";
	public int _pricePlan;
	
	public String _msgText = ""; //program msg for user
	public String _msgUrl = ""; //url to open
	public String subsProductID = "";
	public String _logFileName;
	
	public String lastAudio;
	public boolean sendLog = false;
	public boolean sendEvents = false;
	public int localPrice = 0;
	public int yearPrice = 0;
	
	public String playAnnouncement = "";
	
	public String getLogPath()
	{
		// _logFileName has no initializer, so this returns null until something assigns it.
		return _logFileName;
	}
	//singleton methods
	public static synchronized GlobalData getInstance()
    {
        // The null check and the creation run under the class lock, so two threads calling at once
        // cannot each build their own instance.
        if (sharedInstance == null)
            sharedInstance = new GlobalData();

        return sharedInstance;
    }
	
	
	//-----------------------------------------------------
	public static String getAppFolder()
	{
		// Concatenation turns the File from Environment into its path string and appends the
		// subfolder name. The directory is not created here.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/TranslatorFiles";
	}
	//-----------------------------------------------------
	public static String getAppLink(Context context) //return the link to app in Google Play
	{
		String pkgName = context.getPackageName();
		// The package name of the running app becomes the id query value, so the link follows
		// whatever package the build installs under.
		return "https://play.google.com/store/apps/details?id=" + pkgName;
	}
	//-----------------------------------------------------
	public static String getAnnouncementText()
	{
		return "This call is being recorded, transcribed, and translated. For optimal performance, please speak after you hear the translation.";
	}
	//--------------------------------------------------------
    public String getPrefixFromCountry(String xCountry)
    {
    	 // An unknown name, or a table not yet built, gives "" rather than null; addCountryToArray
    	 // relies on that empty result to mean the name is not listed yet.
    	 CountryData cd = findCountryData(xCountry);
    	 if (cd == null) return "";
    	 return cd.prefix;
    }
    //--------------------------------------------------------
    public CountryData findCountryData(String xCountry)
    {
    	int idx = findCountryPosition(xCountry);
    	// Both failure cases of findCountryPosition, a missing table and no match, arrive here as
    	// -1 and leave as null.
    	if (idx == -1) return null;
    	return countriesArray.get(idx);
    }
    /**
     * The match is exact and case-sensitive, and a null argument never matches.
     */
    public int findCountryPosition(String xCountry)
    {
    	if (countriesArray == null) return -1;
    	// This is a linear scan that returns the first match. countriesArray never holds a name
    	// twice when filled by addCountryToArray, so at most one index can match.
    	for(int i=0; i < countriesArray.size(); i++)
    	{
    		if (countriesArray.get(i).country.equals(xCountry))
    			return i;
    	}
    	return -1; //not found
    }
    //--------------------------------------------------------
    public CountryData findCountryFromMcc(int mcc)
    {
	  // Rows are scanned in insertion order and the first row with the MCC wins. MCC 999 is on
	  // three rows (Falkland Islands, Palestinian Authority, Pitcairn Islands), and a lookup of
	  // 999 returns Falkland Islands.
	  for(int i=0; i<mccArray.size(); i++)
	  {
		   CountryData cd = mccArray.get(i);
		   if (cd.mcc == mcc) return cd;
	  }
	  return null;
    }
    public CountryData findCountryFromprefix(String xpre)
    {
	    // Objects.equals accepts null on either side, and every stored prefix is non-null text, so
	    // a null xpre returns null. The match covers the whole string: "1684" finds American
	    // Samoa, while "1" finds Canada, the first row whose prefix is exactly "1".
	    for(int i=0; i< prefixArray.size(); i++)
	    {
       	   CountryData cd = prefixArray.get(i);
    	   if (Objects.equals(cd.prefix,xpre)) return cd;
	    }
	    return null;
    }
    //--------------------------------------------------------
	public void addCountryToArray(String sCountry, String ctry, int prefix, int mcc, int policy)
	{
		// One object per call is shared by the MCC list, the prefix list and, when added, the
		// country list, so a later change to its fields shows through every list that holds it.
		// The lists must already exist, which only initCountries ensures.
		CountryData cd = new CountryData();
		cd.country = sCountry;
		// The int is stored as plain decimal text with no plus sign, for example 1684 becomes
		// "1684". The prefix lookup compares against this text.
		cd.prefix = String.valueOf(prefix);
		cd.mcc = mcc;
		mccArray.add(cd); //can be many mccs for the same country, so dont search
		prefixArray.add(cd); //can be many prefixes for same country
		
		//can be several rows for the same country => avoid duplicated countries names
		String pre = getPrefixFromCountry(sCountry);
		// A prefix built by String.valueOf is never empty, so pre is empty only when the name is
		// not in countriesArray yet. For example, the first "China" row (MCC 460) is added here,
		// while the second (MCC 461) finds "86" and stays only in the MCC and prefix lists.
		if (pre.isEmpty())
		{
			new CountryData(cd);
			countriesArray.add(cd); 
		}
	}
    public void initCountries()
	{
	  // Each call replaces all three lists with new empty ones, so running it again rebuilds the
	  // tables from scratch and drops any rows added by other callers. The lists have to exist
	  // before the first addCountryToArray call below, which dereferences them.
	  mccArray = new java.util.ArrayList<>();
      prefixArray = new java.util.ArrayList<>();
      countriesArray = new java.util.ArrayList<>();
      
      // The order of these calls sets the order of countriesArray, and it decides which row a
      // lookup returns when a prefix or MCC repeats.
      addCountryToArray("Afghanistan","AF",93,412,1); 
      addCountryToArray("Albania","AL",355,276,1);
      addCountryToArray("Algeria","DZ",213,603,1);
      addCountryToArray("American Samoa","AS",1684,544,1);
      addCountryToArray("Andorra","AD",376,213,1);
      addCountryToArray("Angola","AO",244,631,1);
      addCountryToArray("Anguilla","AI",1264,365,1);
      addCountryToArray("Antigua and Barbuda","AG",1268,344,1);
      addCountryToArray("Argentina","AR",54,722,1);
      addCountryToArray("Armenia","AM",374,283,1);
      addCountryToArray("Aruba","AW",297,363,1);
      addCountryToArray("Australia","AU",61,505,1);
      addCountryToArray("Austria","AT",43,232,1);
      addCountryToArray("Azerbaijan","AZ",994,400,1);
      addCountryToArray("Bahamas","BS",1242,364,1);
      addCountryToArray("Bahrain","BH",973,426,1);
      addCountryToArray("Bangladesh","BD",880,470,1);
      addCountryToArray("Barbados","BB",1246,342,1);
      addCountryToArray("Belarus","BY",375,257,1);
      addCountryToArray("Belgium","BE",32,206,1);
      addCountryToArray("Belize","BZ",501,702,1);
      addCountryToArray("Benin","BJ",229,616,1);
      addCountryToArray("Bermuda","BM",1441,350,1);
      addCountryToArray("Bhutan","bt",975,402,1);
      addCountryToArray("Bolivia","BO",591,736,1);
      addCountryToArray("Bosnia and Herzegovina","BA",387,218,1);
      addCountryToArray("Botswana","BW",267,652,1);
      addCountryToArray("Brazil","BR",55,724,1);
      addCountryToArray("British Virgin Islands","VG",1284,348,1);
      addCountryToArray("Brunei","bn",673,528,1);
      addCountryToArray("Bulgaria","BG",359,284,1);
      addCountryToArray("Burkina Faso","BF",226,613,1);
      addCountryToArray("Burma (Myanmar)","mm",95,414,1);
      addCountryToArray("Burundi","BI",257,642,1);
      addCountryToArray("Cambodia","KH",855,456,1);
      addCountryToArray("Cameroon","CM",237,624,1);
      // Canada comes before Puerto Rico and United States, which also use prefix 1, so
      // findCountryFromprefix("1") returns this row.
      addCountryToArray("Canada","CA",1,302,1);
      addCountryToArray("Cape Verde","CV",238,625,1);
      addCountryToArray("Cayman Islands","KY",1345,346,1);
      addCountryToArray("Central African Republic","cf",236,623,1);
      addCountryToArray("Chad","TD",235,622,1);
      addCountryToArray("Chile","CL",56,730,1);
      addCountryToArray("China","CN",86,460,1);
      // This duplicate name adds MCC 461 to the MCC lookup. findCountryData("China") still returns
      // the MCC 460 object.
      addCountryToArray("China","CN",86,461,0);
      addCountryToArray("Colombia","CO",57,732,1);
      addCountryToArray("Comoros","KM",269,654,1);
      addCountryToArray("Cook Islands","CK",682,548,1);
      addCountryToArray("Costa Rica","CR",506,712,1);
      addCountryToArray("Croatia","HR",385,219,1);
      addCountryToArray("Cuba","CU",53,368,1);
      addCountryToArray("Cyprus","CY",357,280,1);
      addCountryToArray("Czech Republic","CZ",420,230,1);
      addCountryToArray("Democratic Republic of the Congo","cd",243,630,1) ;
      addCountryToArray("Denmark","DK",45,238,1);
      addCountryToArray("Djibouti","DJ",253,638,1);
      addCountryToArray("Dominica","DM",1767,366,1);
      addCountryToArray("Dominican Republic","DO",1809,370,1);
      addCountryToArray("Ecuador","EC",593,740,1);
      addCountryToArray("Egypt","EG",20,602,1);
      addCountryToArray("El Salvador","SV",503,706,1);
      addCountryToArray("Equatorial Guinea","GQ",240,627,1);
      addCountryToArray("Eritrea","er",291,657,1);
      addCountryToArray("Estonia","EE",372,248,1);
      addCountryToArray("Ethiopia","ET",251,636,1);
      addCountryToArray("Falkland Islands","fk",500,999,1);
      addCountryToArray("Faroe Islands","FO",298,288,1);
      addCountryToArray("Fiji","FJ",679,542,1);
      addCountryToArray("Finland","FI",358,244,1);
      addCountryToArray("France","FR",33,208,1);
      addCountryToArray("French Polynesia","PF",689,547,1);
      addCountryToArray("Gabon","ga",241,628,1);
      addCountryToArray("Gambia","GM",220,607,1);
      addCountryToArray("Georgia","GE",995,282,1);
      addCountryToArray("Germany","DE",49,262,1);
      addCountryToArray("Ghana","GH",233,620,1);
      addCountryToArray("Gibraltar","GI",350,266,1);
      addCountryToArray("Greece","GR",30,202,1);
      addCountryToArray("Greenland","GL",299,290,1);
      addCountryToArray("Grenada","GD",1473,352,1);
      addCountryToArray("Guatemala","GT",502,704,1);
      addCountryToArray("Guinea","gn",224,611,1);
      addCountryToArray("Guinea-Bissau","gw",245,632,1);
      addCountryToArray("Guyana","GY",592,738,1);
      addCountryToArray("Haiti","HT",509,372,1);
      // The Holy See shares prefix 39 with Italy and is listed first, so a lookup of "39" resolves
      // to the Holy See.
      addCountryToArray("Holy See (Vatican City)","VA",39,225,1);
      addCountryToArray("Honduras","HN",504,708,1);
      addCountryToArray("Hong Kong","HK",852,454,1);
      addCountryToArray("Hungary","HU",36,216,1);
      addCountryToArray("Iceland","IS",354,274,1);
      // The India rows add MCCs 404, 405 and 406 to the MCC lookup. Only this first "India" row
      // is added to countriesArray.
      addCountryToArray("India","IN",91,404,1);
      addCountryToArray("India","IN",91,405,0);
      addCountryToArray("India","IN",91,406,0);
      addCountryToArray("Indonesia","ID",62,510,1);
      addCountryToArray("Iran","IR",98,432,1);
      addCountryToArray("Iraq","IQ",964,418,1);
      addCountryToArray("Ireland","IE",353,272,1);
      addCountryToArray("Israel","IL",972,425,1);
      addCountryToArray("Italy","IT",39,222,1);
      addCountryToArray("Ivory Coast","CI",225,612,1);
      addCountryToArray("Jamaica","JM",1876,338,1);
      addCountryToArray("Japan","JP",81,440,1);
      // This adds MCC 441 for Japan. The country list keeps only the MCC 440 row.
      addCountryToArray("Japan","JP",81,441,0);
      addCountryToArray("Jordan","JO",962,416,1);
      // Kazakhstan shares prefix 7 with Russia and comes first, so "7" resolves to Kazakhstan.
      addCountryToArray("Kazakhstan","KZ",7,401,1);
      addCountryToArray("Kenya","KE",254,639,1);
      addCountryToArray("Kiribati","ki",686,545,1);
      addCountryToArray("Kuwait","KW",965,419,1);
      addCountryToArray("Kyrgyzstan","KG",996,437,1);
      addCountryToArray("Laos","LA",856,457,1);
      addCountryToArray("Latvia","LV",371,247,1);
      addCountryToArray("Lebanon","LB",961,415,1);
      addCountryToArray("Lesotho","LS",266,651,1);
      addCountryToArray("Liberia","LR",231,618,1);
      addCountryToArray("Libya","ly",218,606,1);
      addCountryToArray("Liechtenstein","LI",423,295,1);
      addCountryToArray("Lithuania","LT",370,246,1);
      addCountryToArray("Luxembourg","LU",352,270,1);
      addCountryToArray("Macau","MO",853,455,1);
      addCountryToArray("Macedonia","MK",389,294,1);
      addCountryToArray("Madagascar","MG",261,646,1);
      addCountryToArray("Malawi","MW",265,650,1);
      addCountryToArray("Malaysia","MY",60,502,1);
      addCountryToArray("Maldives","MV",960,472,1);
      addCountryToArray("Mali","ML",223,610,1);
      addCountryToArray("Malta","MT",356,278,1);
      addCountryToArray("Marshall Islands","MH",692,551,1);
      addCountryToArray("Mauritania","MR",222,609,1);
      addCountryToArray("Mauritius","MU",230,617,1);
      addCountryToArray("Mexico","MX",52,334,1);
      addCountryToArray("Micronesia","fm",691,550,1);
      addCountryToArray("Moldova","MD",373,259,1);
      addCountryToArray("Monaco","MC",377,212,1);
      addCountryToArray("Mongolia","MN",976,428,1);
      addCountryToArray("Montenegro","ME",382,297,1);
      addCountryToArray("Morocco","MA",212,604,1);
      addCountryToArray("Mozambique","MZ",258,643,1);
      addCountryToArray("Namibia","NA",264,649,1);
      addCountryToArray("Nauru","nr",674,536,1);
      addCountryToArray("Nepal","NP",977,429,1);
      addCountryToArray("Netherlands","NL",31,204,1);
      addCountryToArray("Netherlands Antilles","AN",599,362,1);
      addCountryToArray("New Zealand","NZ",64,530,1);
      addCountryToArray("Nicaragua","NI",505,710,1);
      addCountryToArray("Niger","NE",227,614,1);
      addCountryToArray("Nigeria","NG",234,621,1);
      addCountryToArray("Niue","nu",683,555,1);
      addCountryToArray("North Korea","kp",850,467,1);
      addCountryToArray("Norway","NO",47,242,1);
      addCountryToArray("Oman","OM",968,422,1);
      addCountryToArray("Pakistan","PK",92,410,1);
      addCountryToArray("Palau","pw",680,552,1);
      // MCC 999 already belongs to the earlier Falkland Islands row, so an MCC lookup of 999 never
      // returns this row.
      addCountryToArray("Palestinian Authority","PS",970,999,1);
      addCountryToArray("Panama","PA",507,714,1);
      addCountryToArray("Papua New Guinea","PG",675,537,1);
      addCountryToArray("Paraguay","PY",595,744,1);
      addCountryToArray("Peru","PE",51,716,1);
      addCountryToArray("Philippines","PH",63,515,1);
      addCountryToArray("Pitcairn Islands","pn",870,999,1);
      addCountryToArray("Poland","PL",48,260,1);
      addCountryToArray("Portugal","PT",351,268,1);
      addCountryToArray("Puerto Rico","PR",1,330,1);
      addCountryToArray("Qatar","QA",974,427,1);
      addCountryToArray("Republic of the Congo","cg",242,629,1);
      addCountryToArray("Romania","RO",40,226,1);
      addCountryToArray("Russia","RU",7,250,1);
      addCountryToArray("Rwanda","RW",250,635,1);
      addCountryToArray("Saint Kitts and Nevis","KN",1869,356,1);
      addCountryToArray("Saint Lucia","LC",1758,358,1);
      addCountryToArray("Saint Pierre and Miquelon","pm",508,308,1);
      addCountryToArray("Saint Vincent and the Grenadines","vc",1784,360,1);
      addCountryToArray("Samoa","WS",685,549,1) ;
      addCountryToArray("San Marino","sm",378,292,1);
      addCountryToArray("Sao Tome and Principe","st",239,626,1);
      addCountryToArray("Saudi Arabia","SA",966,420,1);
      addCountryToArray("Senegal","SN",221,608,1);
      addCountryToArray("Serbia","RS",381,220,1);
      addCountryToArray("Seychelles","SC",248,633,1);
      addCountryToArray("Sierra Leone","SL",232,619,1);
      addCountryToArray("Singapore","SG",65,525,1);
      addCountryToArray("Slovakia","SK",421,231,1);
      addCountryToArray("Slovenia","SI",386,293,1);
      addCountryToArray("Solomon Islands","sb",677,540,1);
      addCountryToArray("Somalia","so",252,637,1);
      addCountryToArray("South Africa","ZA",27,655,1);
      addCountryToArray("South Korea","kr",82,450,1);
      addCountryToArray("Spain","ES",34,214,1);
      addCountryToArray("Sri Lanka","LK",94,413,1);
      addCountryToArray("Sudan","SD",249,634,1);
      addCountryToArray("Suriname","SR",597,746,1);
      addCountryToArray("Swaziland","SZ",268,653,1);
      addCountryToArray("Sweden","SE",46,240,1);
      addCountryToArray("Switzerland","CH",41,228,1);
      addCountryToArray("Syria","SY",963,417,1);
      addCountryToArray("Taiwan","TW",886,466,1);
      addCountryToArray("Tajikistan","TJ",992,436,1);
      addCountryToArray("Tanzania","TZ",255,640,1);
      addCountryToArray("Thailand","TH",66,520,1);
      addCountryToArray("Timor-Leste","tl",670,514,1);
      addCountryToArray("Togo","TG",228,615,1);
      addCountryToArray("Tonga","to",676,539,1);
      addCountryToArray("Trinidad and Tobago","TT",1868,374,1);
      addCountryToArray("Tunisia","TN",216,605,1);
      addCountryToArray("Turkey","TR",90,286,1);
      addCountryToArray("Turkmenistan","TM",993,438,1);
      addCountryToArray("Turks and Caicos Islands","tc",1649,376,1);
      addCountryToArray("Tuvalu","tv",688,553,1);
      addCountryToArray("US Virgin Islands","VI",1340,332,1);
      addCountryToArray("Uganda","UG",256,641,1);
      addCountryToArray("Ukraine","UA",380,255,1);
      addCountryToArray("United Arab Emirates","AE",971,424,1);
      // The two extra United Arab Emirates rows add MCCs 430 and 431 to the MCC lookup. Only the
      // MCC 424 row is in countriesArray.
      addCountryToArray("United Arab Emirates","AE",971,430,0);
      addCountryToArray("United Arab Emirates","AE",971,431,0);
      addCountryToArray("United Kingdom","GB",44,234,1);
      // This adds MCC 235 for the United Kingdom. The prefix "44" still resolves to the MCC 234
      // object, because that one is earlier in prefixArray.
      addCountryToArray("United Kingdom","GB",44,235,0);
      // Only this first United States row enters countriesArray. The five rows after it add MCCs
      // 311, 316, 312, 313 and 314, and each resolves by MCC to its own row.
      addCountryToArray("United States","US",1,310,1);
      addCountryToArray("United States","US",1,311,0);
      addCountryToArray("United States","US",1,316,0);
      addCountryToArray("United States","US",1,312,0);
      addCountryToArray("United States","US",1,313,0);
      addCountryToArray("United States","US",1,314,0);
      addCountryToArray("Uruguay","UY",598,748,1);
      addCountryToArray("Uzbekistan","UZ",998,434,1);
      addCountryToArray("Vanuatu","VU",678,541,1);
      addCountryToArray("Venezuela","VE",58,734,1);
      addCountryToArray("Vietnam","vn",84,452,1);
      addCountryToArray("Wallis and Futuna","WF",681,543,1);
      addCountryToArray("Yemen","YE",967,421,1);
      addCountryToArray("Zambia","ZM",260,645,1);
      // This is the last row, so it ends up last in all three lists.
      addCountryToArray("Zimbabwe","ZW",263,648,1);
	}
	
}
