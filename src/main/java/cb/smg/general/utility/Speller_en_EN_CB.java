package cb.smg.general.utility;

/**
 * Implementation of the abstract Speller class for English(en_EN_CB)
 * Extension from the standard English. putting an "and" in the last trio.
 */
public class Speller_en_EN_CB extends Speller {

/**
 * Just like spell3Digits, utilizes the properties. 
 * @param number String
 * @return String
 */
	protected String spell3DigitsWithAnd(String number)
	{
		StringBuffer sb = new StringBuffer();
		
		// "hundred" is a literal here, not a definitions entry. A hundreds digit of 0 says no
		// hundred and a pair of 00 no "and": 045 is "and forty-five", 100 is "one hundred".
		if(!number.startsWith("0")) sb.append (  definitions.get(number.substring(0,1))  ).append ( " hundred " );
		if(!number.endsWith("00")) sb.append ( "and " ).append ( spell2Digits(number.substring(1)) );
		
		return sb.toString();
		
	}

/**
 * Tens and ones are joined with a hyphen, as in "forty-five".
 * @param number String
 * @return String
 */
	protected String spell2Digits(String number)
	{
		String tens = number.substring(0,1);
		if(!tens.equals("0") && !tens.equals("1") && !number.endsWith("0"))
			return definitions.get(tens+"0") + "-" + definitions.get(number.substring(1));
		return super.spell2Digits(number);
	}

/**
 * The scale word stands between spaces, as in "two thousand five".
 * @param number String
 * @return String
 */
	protected String getQualifier(String number)
	{
		String qualifier = super.getQualifier(number);
		return qualifier.length() == 0 ? qualifier : " " + qualifier + " ";
	}

/**
 * basically the driver of the algorithm 
 * @param number String
 * @param currencyCode String
 * @throws CBException ?
 * @return String
 */
	public String spell(String number, String currencyCode) throws CBException
	{
		if(number.equals("0")) return 	spellDigit(number);
		if(number.startsWith("0")) return number.matches("0+") ? "" : spell(number.substring(1), currencyCode);
		
		StringBuffer sb = new StringBuffer();
		int length = number.length();
		
		// Only lengths divisible by three are handled here; others go to Speller.spell, whose
		// recursion calls back into this override.
		if(length == 3) return spell3Digits(number);
		
		switch(length%3)
		{
			case 0:
				sb.append (  spell3Digits(number.substring(0,3))   );
				sb.append ( getQualifier(number) );
				String rest = number.substring(3);
				// "and" goes in only when exactly three digits follow a full leading trio: 123456
				// puts it into the "456" trio, but 1234 goes through Speller.spell and gets none.
				if(rest.length() == 3)
				{
					sb.append(  spell3DigitsWithAnd(rest));					
				} else
				{
					sb.append (  spell(rest, currencyCode)   );
				}
				return sb.toString();
				
			default: return super.spell(number, currencyCode);
		}
	}

/**
 * utilizes the properties
 * @param number String
 * @return String
 */
	protected String spell3Digits(String number)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append (  definitions.get(number.substring(0,1))  );
		sb.append ( " hundred " );
		sb.append ( spell2Digits(number.substring(1)) );
		
		return sb.toString().trim();
	}

// this implementation does not support the document string
/**
 * @see Speller
 * @param number CBCurrency
 * @param currencyCode String
 * @return String
 */
    protected String getDocumentString(CBCurrency number, String currencyCode) {
        // This language has no document string; callers get null.
        return null;

    }

}
