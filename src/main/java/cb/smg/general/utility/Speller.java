package cb.smg.general.utility;

import java.util.Hashtable;

/**
 * Abstract class for the spelling mechanism.
 * Basically the spelling mechanism works like the following :
 * 1) The number is chunked to trios recursively, 5486123 will be 5 486 123
 * 2) Each trio is then normalized to two digit statements, ie 486 will be 4 00 80 6 (which differs linguistically by country)
 * 3) Each two digit is then spelled
 * 4) These are put together after every returning spell function
 * 5) Depending on the index of the trio, the negative(Turkey), plural(Turkey) or following(Russia) data can be appended
 */
public abstract class Speller {
	
	/**
	 * Maps digit strings such as "7", "14" and "40" and scale keys such as "thousand" to words;
	 * setDefinitions must be called before any spelling.
	 */
	protected Hashtable definitions = null;

 /** basically the driver of the spelling algorithm, 
  * 1) trio chunking 
  * 2) trio spelling and 
  * 3) negative, plural, and following data appending is done here
  * @param number String
  * @param currencyCode String
  * @throws CBException ?
  * @return String
  */
	public String spell(String number, String currencyCode) throws CBException
	{
		// A lone "0" spells as zero; leading zeros are dropped one per call, so "0045" spells as
		// "45", and an all-zero tail such as the "000" of 1000 spells as nothing.
		if(number.equals("0")) return 	spellDigit(number);
		if(number.startsWith("0")) return number.matches("0+") ? "" : spell(number.substring(1), currencyCode);
		
		StringBuffer sb = new StringBuffer();
		int length = number.length();
		 
		// Exactly three digits form the last trio, which gets no scale word.
		if(length == 3) return spell3Digits(number);
		
		// The leading group has length%3 digits, or three when that is zero; 5486123 gives leading
		// "5", then "million" for length 7, then recursion on "486123".
		switch(length%3)
		{
			case 1:	 sb.append(spellDigit(number.substring(0,1)));	 			
			break;
			case 2:	 sb.append(spell2Digits(number.substring(0,2)));	
			break;
			case 0:	 sb.append(spell3Digits(number.substring(0,3)));
			break;
		}
		
		// The qualifier depends on the full remaining length, so it names the scale of the group
		// just spelled.
		sb.append ( getQualifier(number) );

		switch(length%3)
		{
			// For lengths 1 and 2 there is nothing left after the leading group, so there is no
			// recursion.
			case 1:
				if(length>=3)sb.append (   spell(number.substring(1), currencyCode) );
			break;			
			case 2:	
				if(length>=3)sb.append( 	spell(number.substring(2), currencyCode) );
			break;
			case 0:	 
				sb.append(	 spell(number.substring(3), currencyCode)   );			
			break;
		}
		return sb.toString();
	}


/**
 * Given 2 digits, spell them
 * gets the tens digit
 * gets the ones digit
 * @param number String
 * @return String
 */
	protected String spell2Digits(String number)
	{
		StringBuffer sb = new StringBuffer();		
		String firstChar = number.substring(0,1);		
		
			// "00" spells as nothing, so a trailing zero pair adds no words.
			if(number.equalsIgnoreCase("00")) return "";
			
			// A tens digit of 1 looks up the whole pair, as in "14"; otherwise the tens key is the
			// first digit plus "0" and the ones digit is looked up alone. A zero digit says nothing.
			if(firstChar.equals("1"))
			{
				sb.append(definitions.get(number));
			} else {
				if(!firstChar.equals("0")) sb.append (definitions.get(firstChar+"0"));			
				if(!number.endsWith("0")) sb.append ( definitions.get(number.substring(1)) );				
			}	
		return sb.toString();	
	}
/**
 * Just returns the word of the digit from the "definitions".
 * example "7" will return "seven".
 * @see spell2Digits
 * @param number String
 * @return String
 */
	protected String spellDigit(String number)
	{
		return (String)definitions.get(number);	
	}

/**
 * abstract member as this depends on the linguistic rules of the language 
 * @param number String
 * @return String
 */
	abstract protected String spell3Digits(String number);

/**
 * gets the following for the corresponding group of digits
 * @param number String
 * @return String
 */
	protected String getQualifier(String number)
	{		
		int length = number.length();
		// Bounds are inclusive: 4-6 digits gives thousand, 7-9 million, and so on up to 24; longer
		// numbers get null.
		if(isBetween(length,0,2)) return "";
		if(length == 3) return (String)definitions.get("hundred");
		if(isBetween(length,4,6)) return (String)definitions.get("thousand");
		if(isBetween(length,7,9)) return (String)definitions.get("million");		
		if(isBetween(length,10,12)) return (String)definitions.get("billion");		
		if(isBetween(length,13,15)) return (String)definitions.get("trillion");
		if(isBetween(length,16,18)) return (String)definitions.get("quadrillion");
		if(isBetween(length,19,21)) return (String)definitions.get("quintillion");
		if(isBetween(length,22,24)) return (String)definitions.get("sextillion");
		return null;
	}
 /**
  * checks if "number" is between or equal to "lowerBound" and "upperBound"
  * @param number int
  * @param lowerBound int
  * @param upperBound int
  * @return boolean
  */
	protected final boolean isBetween(int number, int lowerBound, int upperBound)
	{
		if(number < lowerBound || number > upperBound) return false;
		return true;
	}

/**
 * 
 * @return Hashtable
 */
	public Hashtable getDefinitions() {
		return definitions;
	}

/**
 * 
 * @param definitions Hashtable
 */
	public void setDefinitions(Hashtable definitions) {
		this.definitions = definitions;
	}

// this is a lang-country specific function
/**
 * 
 * @param number CBCurrency
 * @param currencyCode String
 * @throws CBException
 * @return String
 */
	abstract protected String getDocumentString(CBCurrency number, String currencyCode) throws CBException;

}
