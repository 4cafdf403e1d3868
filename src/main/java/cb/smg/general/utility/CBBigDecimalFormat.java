package cb.smg.general.utility;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 *	While formatting a BigDecimal to String; scale is set or decimals are truncated. <br>
 * To set scale use the member variables  scale and roundUp.<br>
 * While parsing an input String, system checks for the format and always the decimal separator will be "." in this case.
 */
public class CBBigDecimalFormat implements Serializable {	
	private static final String ILLEGAL_CHARACTER = "Illegal Character";

	private static final String ILLEGAL_GROUPINGSIZE = "Illegal Grouping Size";

	private static final String CONVERSION_ERROR = "Conversion Error";

	private NumberFormat nf;

	private int scale = -1;
	private boolean roundUp=true;
/** Locale of the object.  */	private Locale locale;

/** Java DecimalFormat instance */	private DecimalFormat df;

	private String negativePrefix = "-";
	private String negativeSuffix = "";
	private String positivePrefix = "+";
	private String positiveSuffix = "";
	private char decimalSeparator = '.';

	private char groupingSeparator = ',';
	private int groupingSize = 3;

	private String symbolList;

	private static char nonBreakingSpace = 160;

	static final long serialVersionUID = -2502209296369218226L;
	
	/**
	 * Constructs {@link CBBigDecimalFormat} for the specific {@link Locale}
	 * @param loc a {@link Locale} object to format specific amount
	 */
	public CBBigDecimalFormat(Locale loc) {
		this(loc,-1,true);
	}

	/**
	 * @return {@link Locale} of the object
	 */
	public Locale getLocale() {
		return locale;
	}
	
	/**
	 * @return the scale
	 */
	public int getScale() {
		return scale;
	}
	/**
	 * @return the roundUp
	 */
	public boolean getRoundUp() {
		return roundUp;
	}
	
	/**
	 * Constructs {@link CBBigDecimalFormat} for the specific {@link Locale}
	 * @param loc a {@link Locale} object to format specific amount
	 */
	public CBBigDecimalFormat(Locale loc, int scale, boolean roundUp) {		
		setLocale(loc);
		this.scale = scale;
		this.roundUp=roundUp;
	}
	
	/**
	 * Return a formatted {@link String} by converting the {@link BigDecimal} amount.
	 * @param value {@link BigDecimal} for convertion
	 * @return formatted string
	 */
	public String format(BigDecimal value){
		boolean isNegative = false;
		
		
		// A negative scale (the default -1) keeps the value's own scale. When roundUp is set,
		// HALF_UP is used; otherwise extra digits are cut with ROUND_DOWN.
		if(scale>-1)
			value = value.setScale(scale,(roundUp ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_DOWN));
		
		if (value.signum() == -1) {
			isNegative = true;
			value = value.negate();
		}

		// Grouping runs on the bare digits after the sign is removed. Example with ',' grouping
		// and '.' decimal: 1234567.891 at scale 2 rounding up gives "1234567.89". The index is 10
		// - 3 = 7, and separators go in at 4 and then 1, giving "1,234,567.89".
		StringBuffer buf = new StringBuffer(value.toPlainString());

		int index = buf.length();

		if (value.scale() > 0) {
			
			index -= (value.scale() + 1);
			
			buf.setCharAt(index, decimalSeparator);
		}

		for (int i = index - groupingSize; i > 0; i -= groupingSize)
			buf.insert(i, groupingSeparator);

		if (isNegative) {
			buf.insert(0, negativePrefix);
			buf.append(negativeSuffix);
		} else {
			buf.insert(0, positivePrefix);
			buf.append(positiveSuffix);
		}

		return buf.toString();
	}


	public CBBigDecimalFormat() {
		this(null,-1,true);
	}


	/**
	 * Checks whether a {@link Character} is special character for the {@link BigDecimal} object
	 * @param ch {@link Character} to check
	 * @return specialness of {@link Character}
	 */
	public boolean isFormatCharacter(char ch) {
		// A plain space counts as a format character when the grouping separator is a no-break
		// space, so text typed with ordinary spaces is accepted.
		if (symbolList.indexOf(ch) == -1
			&& !(ch == ' ' && groupingSeparator == nonBreakingSpace)) {
			return false;
		}

		return true;
	}

	/**
	 * A null locale falls back to the default. Affixes, separators and grouping size come from the
	 * locale only when its NumberFormat is a DecimalFormat; otherwise the field defaults stay.
	 */
	public void setLocale(Locale locale1){
		locale = locale1!=null ? locale1 : Locale.getDefault();		

		nf = NumberFormat.getInstance(locale);

		if (nf instanceof DecimalFormat) {
			df = (DecimalFormat) nf;

			negativePrefix = df.getNegativePrefix();
			negativeSuffix = df.getNegativeSuffix();
			positivePrefix = df.getPositivePrefix();
			positiveSuffix = df.getPositiveSuffix();
			
			groupingSize = df.getGroupingSize();
			
			DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();

			groupingSeparator = dfs.getGroupingSeparator();
			decimalSeparator = dfs.getDecimalSeparator();

			StringBuffer buf = new StringBuffer(10);
			buf.append(decimalSeparator);
			buf.append(groupingSeparator);
			buf.append(new StringBuffer().append(negativePrefix).append(
					negativeSuffix).append(positivePrefix).append(positiveSuffix).toString());
			symbolList = buf.toString();

		}				
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setRoundUp(boolean roundUp) {
		this.roundUp = roundUp;
	}

	/**
	 * Returns plain digits with '.' as the decimal separator and no grouping, led by the negative
	 * prefix when negative. With '.' grouping and ',' decimal, "-1.234,5" becomes "-1234.5". Any
	 * stray character throws NumberFormatException.
	 */
	public String parse(String value) {	
		boolean isNegative = false;
		int offset = 0, endIndex;
		String integerPart, fractionPart = null;

		value = value.trim();

		//1. Check & check sign
		endIndex = value.length() - 1;

		// The negative form is tried first. With an empty positive prefix and suffix, any unsigned
		// text takes the second branch.
		if (value.startsWith(negativePrefix) && value.endsWith(negativeSuffix)) {

			isNegative = true;
			offset += negativePrefix.length();
			endIndex -= negativeSuffix.length();
		} else if (
			value.startsWith(positivePrefix) && value.endsWith(positiveSuffix)) {

			offset += positivePrefix.length();
			endIndex -= positiveSuffix.length();
		} else
			throw new NumberFormatException("Illegal sign");

		// 2. Check for . existance

		int decimalLocation = value.lastIndexOf(decimalSeparator);

		// Only the last decimal separator splits the parts, so an earlier one stays in the integer
		// part and fails the digit check.
		if (decimalLocation == -1)
			integerPart = value.substring(offset, endIndex + 1);
		else {
			integerPart = value.substring(offset, decimalLocation);
			fractionPart = value.substring(decimalLocation + 1, endIndex + 1);
		}

		// 3. check grouping separators

		int grpIndex = 0;

		StringBuffer buf = new StringBuffer(value.length());

		// Ordinary spaces become no-break spaces so they are read as grouping separators.
		if (groupingSeparator == nonBreakingSpace)
			integerPart = integerPart.replace(' ', nonBreakingSpace);

		grpIndex = integerPart.indexOf(groupingSeparator);

		if (grpIndex != -1) {
			// The first group holds 1 to groupingSize digits and every later group exactly
			// groupingSize. With size 3, "12,345" passes, while "1234,567" and "1,23" throw.
			if (grpIndex == 0 || grpIndex > groupingSize)
				throw new NumberFormatException(ILLEGAL_GROUPINGSIZE);

			for (int i = 0; i < grpIndex; ++i)
				if (Character.isDigit(integerPart.charAt(i)))
					buf.append(integerPart.charAt(i));
				else
					throw new NumberFormatException(ILLEGAL_CHARACTER);

			do {
				offset = grpIndex + 1;

				grpIndex = integerPart.indexOf(groupingSeparator, offset);
				if (grpIndex == -1)
					grpIndex = integerPart.length();

				if ((grpIndex - offset) == groupingSize) {
					for (int i = offset; i < grpIndex; ++i)
						if (Character.isDigit(integerPart.charAt(i)))
							buf.append(integerPart.charAt(i));
						else
							throw new NumberFormatException(ILLEGAL_CHARACTER);

				} else
					throw new NumberFormatException(ILLEGAL_GROUPINGSIZE);
			}
			while (grpIndex < integerPart.length());
		} else {
			for (int i = 0; i < integerPart.length(); ++i)
				if (Character.isDigit(integerPart.charAt(i)))
					buf.append(integerPart.charAt(i));
				else
					throw new NumberFormatException(ILLEGAL_CHARACTER);
		}

		if (fractionPart != null) {
			buf.append(".");
			for (int i = 0; i < fractionPart.length(); ++i)
				if (Character.isDigit(fractionPart.charAt(i)))
					buf.append(fractionPart.charAt(i));
				else
					throw new NumberFormatException(ILLEGAL_CHARACTER);
		}

		if (isNegative)
			return new StringBuffer().append(negativePrefix).append(
				buf.toString()).toString();
		else
			return buf.toString();
	}
}
