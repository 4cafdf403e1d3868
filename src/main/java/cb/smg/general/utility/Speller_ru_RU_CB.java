package cb.smg.general.utility;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of the abstract Speller class for Russian(ru_RU_CB)
 * Extension from the standard Russian. suffixes and format dependent substring additions are appended here.
 */
public class Speller_ru_RU_CB extends Speller {

	/**
	 * Rows of the PRM_CURRENCY_WRITTENFORM table, each a Hashtable keyed by CURRENCYCODE, GENDER,
	 * FORM1, FORM2_4, FORM5 and SUBDIVISION keys. If loading fails it is left empty, so every
	 * currency lookup then throws.
	 */
	private Vector vCurrencyInfo = null;

	public Speller_ru_RU_CB()
	{
		super();
		try {
			vCurrencyInfo = CBReferenceDataCache.getInstance().getReferenceTable("PRM_CURRENCY_WRITTENFORM");
		} catch(Exception e) {
			vCurrencyInfo = new Vector();
		}
	}

	private String getCurrencyInfo(String currencyCode, String info) throws CBException
	{		
		// A null code returns an empty string instead of searching.
		if(currencyCode == null) return "";
		Hashtable def = null;

		int size = vCurrencyInfo.size();
		for(int i=0; i<size; i++) {
			Hashtable item = (Hashtable) vCurrencyInfo.elementAt(i);
			if(item.get("CURRENCYCODE").equals(currencyCode)) {
				def = item;
				break;
			}
		}

		// An unknown currency code raises CBException 1303, with the code put under bag key 2236.
		if(def == null) {
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(2236, currencyCode);
			throw new CBException(CBSMGExceptions.NUMBERUTILITY_CURRENCY_DEF_NOTFOUND,errorBag);
		}
		return (String)def.get(info);
	}

	/**
	 * utilizes the properties, since Russian has no negative forms.
	 * @param number String
	 * @return String
	 */
	protected String spell3Digits(String number)
	{
		
		StringBuffer sb = new StringBuffer();
		
		// Hundreds are looked up as whole words keyed like "400", not as digit plus "hundred".
		sb.append (  definitions.get(number.substring(0,1)+"00") );
		sb.append ( " " );
		sb.append ( spell2Digits(number.substring(1)) );
		
		return sb.toString().trim();
		
	}

	/**
	 * get the corresponding qualifier and append the suffix depending on the group of digits
	 * @param number String
	 * @return String
	 */
	protected String getQualifier(String number)
	{
		String qualifier = super.getQualifier(number);
		// special Russian case
		return getQualifierWithSuffix( qualifier , number);
	}

	/**
	 * Appends the corresponding suffixes depending on the preceeding numbers
	 * @param qualifier String
	 * @param number String
	 * @return String
	 */
	private String getQualifierWithSuffix(String qualifier, String number)
	{
		int length = number.length();
		if(length <= 3) return qualifier;
		// Thousands: determinor 1 keeps the word, 2-4 replace the last character with a fixed
		// ending, and 0 or 5-9 drop the last character.
		if(isBetween(length,4,6)) {
			
			switch(getSuffixDeterminor(number)) {
				case 0 :
					return qualifier.substring(0, qualifier.length()-1);					
				case 1 : 
					return qualifier ;					
				case 2 :
				case 3 :
				case 4 :
					return qualifier.substring(0, qualifier.length()-1) + "и" ;
				default : 
					return qualifier.substring(0, qualifier.length()-1) ;
			}
			
		} else {
			
			// Millions and above: 1 keeps the word, 2-4 add one ending, and 0 or 5-9 add another.
			switch(getSuffixDeterminor(number)) {
				case 0 :
					return qualifier + "ов" ;					
				case 1 : 
					return qualifier ;					
				case 2 :
				case 3 :
				case 4 :
					return qualifier + "а" ;
				default : 
					return qualifier + "ов" ;
			}
		}
	}

	/**
	 * returns the last digit of the leading group of digits
	 * @param number String
	 * @return int
	 */
	private int getSuffixDeterminor(String number)
	{
		// This is the last digit of the leading group: "25000" has leading group "25" and gives 5;
		// "123456" gives 3. A group ending in 11-19 gives 0, as it takes the same form.
		int lenght = number.length();
		String firstPart = null;
		switch(lenght%3) {
			case 0 :
				firstPart = number.substring(0, 3);
			break;
			case 1 :
				firstPart = number.substring(0,1);
			break;
			case 2 :
				firstPart = number.substring(0, 2);
			break;
		}
		if(firstPart.length() > 1 && firstPart.charAt(firstPart.length()-2) == '1') return 0;
		return Integer.parseInt(firstPart.substring(firstPart.length()-1, firstPart.length())) ;
		
	}

	/**
	 * a set helper to check if a digit requires a suffix
	 * @param digit String
	 * @return boolean
	 */
	private boolean digitRequiresSuffix(String digit)
	{
		if(digit.equalsIgnoreCase("1") || digit.equalsIgnoreCase("2"))
		return true;
		return false;
	}


	/**
	 * @see Speller#spell
	 * @param number String
	 * @param currencyCode String
	 * @return String
	 */
	public String spell(String number, String currencyCode) throws CBException
	{	
		// A final 1 or 2 whose tens digit is not 1 (2, 21, 32, but not 11 or 12) has the last
		// two characters of the trimmed text replaced by the currency's gender ending. Without a
		// currency the word stays as spelled. GENDER must be non-empty.
		String spelled = spellRU(number, currencyCode).trim();
		boolean onesDigit = digitRequiresSuffix(number.substring(number.length()-1, number.length()));
		boolean tensDigit = number.length()>1?  !number.substring(number.length()-2, number.length()-1).equals("1") : true;
		if(onesDigit && tensDigit && currencyCode != null)
		{
			spelled = spelled.trim();
			return spelled.substring(0, spelled.length() -2 ) + getGenderSuffix(number, getCurrencyInfo(currencyCode, "GENDER").charAt(0));
		}
		return spelled;
	}

	/**
	 * Appends the suffix if the leading group of
	 * number ends with 1( that should not be preceeded by 1) or 2
	 * @see #spell(String, String)
	 * @param spelled String
	 * @param number String
	 * @return String
	 */
	private String addGenderSuffix(String spelled, String number)
	{
		// Works on the leading group only: the group's last digit and, for two- or three-digit
		// groups, the digit before it.
		String digit = null;
		String previousDigit = "";
		switch(number.length() %3)
		{
			case 1: digit = number.substring(0, 1); break;
			case 2: 
				digit = number.substring(1, 2); 
				previousDigit = number.substring(0, 1);
			break;
			case 0: 
					digit = number.substring(2, 3);			
					previousDigit = number.substring(1, 2);
			break;
		}
		// Groups in the thousands take the 'F' ending and all others take 'M'.
		boolean isThousands = isBetween(number.length(), 4, 6);
		if(digitRequiresSuffix(digit) && !previousDigit.equals("1"))
		{
			return spelled.substring(0, spelled.length() -2 ).trim() + getGenderSuffix(digit, isThousands ? 'F' : 'M');
		}
		return spelled;
	}

	/**
	 * @see Speller#spell
	 * @param number String
	 * @param currencyCode String
	 * @return String
	 */
	public String spellRU(String number, String currencyCode)
	{
		// Follows the Speller.spell steps but puts spaces between parts and gender endings on each
		// leading group. It recurses into itself, not spell, so the currency-gender ending is
		// applied once, at the end.
		if(number.equals("0")) return 	spellDigit(number);
		if(number.startsWith("0")) return number.matches("0+") ? "" : spellRU(number.substring(1), currencyCode);
		
		StringBuffer sb = new StringBuffer();
		int length = number.length(); 
		if(length == 3) return spell3Digits(number);
		String spelled = null;
		
		switch(length%3)
		{
			case 1: 
				spelled = spellDigit(number.substring(0,1));
				sb.append(addGenderSuffix(spelled, number)).append (" ");		 			
			break;
			case 2:
				spelled = spell2Digits(number.substring(0,2));
				sb.append(addGenderSuffix(spelled, number)).append (" ");	
			break;
			case 0: 
				spelled = spell3Digits(number.substring(0,3));
				sb.append(addGenderSuffix(spelled, number)).append (" ");
			break;
		}
		
		sb.append ( getQualifier(number) ).append (" ");

		switch(length%3)
		{
			case 1:
				if(length>=3)sb.append (  spellRU(number.substring(1), currencyCode) );
			break;			
			case 2:	
				if(length>=3)sb.append(spellRU(number.substring(2), currencyCode) );
			break;
			case 0:	 
				sb.append(	 spellRU(number.substring(3), currencyCode)   );			
			break;
		}
		return sb.toString();
	}

	/**
	 * switch statement over the variable "gender".
	 * Returns the ending that replaces the last two letters of the word for 1 or 2 (один, два).
	 * @param number String
	 * @param gender char
	 * @return String
	 */
	private String getGenderSuffix(String number, char gender)
	{
		// number is the digit of the group being spelled (or a number ending in it).
		boolean isOne = number.endsWith("1");
		switch(gender)
		{
			case 'N': return isOne ? "но" : "ва";
			case 'M': return isOne ? "ин" : "ва";
			case 'F': return isOne ? "на" : "ве";
			default : return "";			
		}
	}
/**
 * written in Russian
 * not language specific element used.
 * @param number CBCurrency
 * @param currencyCode String
 * @throws CBException ?
 * @return String
 */
	protected String getDocumentString(CBCurrency number, String currencyCode) throws CBException
	{
		
		// The text of the amount is split at the first dot. With no dot, the minor part is written
		// as "00" followed by the SUBDIVISION5 form.
		String sNumber = number.toString();
		String major = sNumber;
		String minor = null;
		int dotIndex = sNumber.indexOf(".");
		if(dotIndex > -1)
		{
			major = sNumber.substring(0, dotIndex);
			minor = sNumber.substring(dotIndex + 1);			
			if (minor.length() == 1) // one decimal digit is tenths: "12.5" has 50
				minor += "0";
		} else
		{
			minor = "00";	
		}

		StringBuffer sb = new StringBuffer();
		// major
		sb.append(spell(major, currencyCode)).append (" ");
		
		// plural
		int lastDigit =		Integer.parseInt(major.substring(major.length()-1, major.length()));
		// The form comes from the last two digits: tens digit 1 gives FORM5 (11-19), last digit 1
		// gives FORM1, 2-4 gives FORM2_4, anything else FORM5. So 21 gives FORM1, 12 gives FORM5,
		// 23 gives FORM2_4.
		String previousDigit = major.length()>1?  major.substring(major.length()-2, major.length()-1) : "";
		if(previousDigit.equals("1"))
		{
			sb.append( getCurrencyInfo(currencyCode, "FORM5") );
		}
		else if(lastDigit == 1)	
		{
			sb.append (  getCurrencyInfo(currencyCode, "FORM1" ));			
		}
		else if (isBetween(lastDigit,2,4)) 
		{
			sb.append (  getCurrencyInfo(currencyCode, "FORM2_4" ));			
		}
		else sb.append( getCurrencyInfo(currencyCode,  "FORM5") );
		sb.append (" ");
		
		// subdivision
		if(dotIndex > -1)
		{
			lastDigit =		Integer.parseInt(minor.substring(minor.length()-1, minor.length()));
			previousDigit = minor.length()>1?  minor.substring(minor.length()-2, minor.length()-1) : "";
			// The minor digits are written as numerals, not spelled out.
			sb.append( minor ).append (" ");
			if(previousDigit.equals("1"))
			{
				sb.append( getCurrencyInfo(currencyCode, "SUBDIVISION5") );
			}
			else if(lastDigit == 1)
			{
				sb.append (  getCurrencyInfo(currencyCode,  "SUBDIVISION1"));	
			}
			else if (isBetween(lastDigit,2,4)) 
			{
				sb.append( getCurrencyInfo(currencyCode,"SUBDIVISION2_4"));	
			}
			else sb.append(   getCurrencyInfo(currencyCode, "SUBDIVISION5") );
			
		} else {
			sb.append( "00 " ).append( getCurrencyInfo(currencyCode, "SUBDIVISION5") );
		}
		
		return sb.toString();
	}


/**
 * @see Speller
 * @param number String
 * @return String
 */
	protected String spell2Digits(String number)
	{
		StringBuffer sb = new StringBuffer();		
		String firstChar = number.substring(0,1);		
		
			if(number.equalsIgnoreCase("00")) return "";
			
			if(firstChar.equals("1"))
			{
				sb.append(definitions.get(number));
			} else {
				if(!firstChar.equals("0")) sb.append (definitions.get(firstChar+"0"));	
				// Unlike Speller.spell2Digits, a space separates the tens word and the ones word.
				sb.append(" ");		
				if(!number.endsWith("0")) sb.append ( definitions.get(number.substring(1)) );				
			}	
		return sb.toString().trim();
	}

}
