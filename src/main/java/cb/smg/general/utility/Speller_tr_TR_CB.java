package cb.smg.general.utility;

/**
 * Implementation of the abstract Speller class for Turkish(tr_TR_CB)
 * Extension from the standard Turkish. skipping "bir" before "yuz"
 */

public class Speller_tr_TR_CB extends Speller {

	/**
	 * There's a special case if the number contains four digits
	 * checks the turkish fabric of numbers, ie. there is no "bir thousand" in turkish
	 * @param number String
	 * @param currencCode String
	 * @return String
	 */
	public String spell(String number, String currencCode)
	{
		if(number.equals("0")) return 	spellDigit(number);
		if(number.startsWith("0")) return number.matches("0+") ? "" : spell(number.substring(1), currencCode);
		
		StringBuffer sb = new StringBuffer();
		int length = number.length();
		
		if(length == 3) return spell3Digits(number);
		
		switch(length%3)
		{
			case 1:	
				String digit = number.substring(0,1);
				// For 1000-1999 the leading "1" is left out so the thousand has no "bir". This
				// applies only at exactly four digits, so 1000000 still spells its one.
				if(number.length() == 4 && digit.equals("1"))
				{
					// skip "one" here
				} else
				{
					sb.append(spellDigit(digit));
				}					
			break;
			case 2:	 sb.append(spell2Digits(number.substring(0,2)));	
			break;
			case 0:	 sb.append(spell3Digits(number.substring(0,3)));
			break;
		}
		
		sb.append ( getQualifier(number) );

		switch(length%3)
		{
			case 1:
				if(length>=3)sb.append (  spell(number.substring(1), currencCode) );
			break;			
			case 2:	
				if(length>=3)sb.append( 	spell(number.substring(2), currencCode) );
			break;
			case 0:	 
				sb.append(	 spell(number.substring(3), currencCode)   );			
			break;
		}
		return sb.toString();
	}

	/**
	 * there is no "bir" before hundred in Turkish
	 * @param number String
	 * @return String
	 */
	protected String spell3Digits(String number)
	{
		StringBuffer sb = new StringBuffer();
		String first = number.substring(0,1);
		// A hundreds digit of 1 is left unspoken; "yüz" is a literal, and parts are joined without
		// spaces.
		if(!first.equals("1"))
		{
			sb.append(definitions.get(first));
		}
		sb.append ( "yüz" );
		sb.append ( spell2Digits(number.substring(1)) );
		return sb.toString();
	}

/**
 * @see Speller
 * @param number CBCurrency
 * @param currencyCode String
 * @throws CBException ?
 * @return String
 */
	protected String getDocumentString(CBCurrency number, String currencyCode)  throws CBException
	{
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
		// The output is "YALNIZ/" followed by the spelled major part and the currency code. For
		// 12.50 in USD it is "YALNIZ/<words>USD%50".
		StringBuffer sb = new StringBuffer("YALNIZ/");
		// source amount in text
		sb.append(spell(major, currencyCode)); 
		// source currency clause
		sb.append(currencyCode); 		
		// TRL gets no minor part; other codes get "%" and the minor digits as numerals.
		if(!currencyCode.equalsIgnoreCase("TRL"))
		{
			sb.append("%"); 
			sb.append(minor); 
		} 	
		return sb.toString();
	}

}
