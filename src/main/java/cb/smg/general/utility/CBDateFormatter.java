/*
 * Formats a CBDate by walking a SimpleDateFormat-style pattern: format collects runs of the same
 * letter and subFormat renders each run from the date's calendar. A letter's position in
 * patternChars selects a Calendar field and a DateFormat field from two parallel tables, and
 * numbers go through a shared locale NumberFormat. format stores the date's calendar in a field
 * that subFormat reads, so calls on one formatter must not overlap.
 */
package cb.smg.general.utility;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats a CBDate using SimpleDateFormat-style pattern letters, with the calendar of the date.
 */
public class CBDateFormatter extends Format {


	private String pattern;
	  private DateFormatSymbols formatData;
	  protected NumberFormat numberFormat;
	  private Calendar calendar;
	  private Locale locale;

	  /**
	   * Each letter's index here is its row in both tables below; letters not listed, such as 'Y',
	   * are rejected by subFormat.
	   */
	  private String patternChars = "GyMdkHmsSEDFwWahKz";

	  /**
	   * 'k' and 'H' both read HOUR_OF_DAY, and 'h' and 'K' both read HOUR; only subFormat's
	   * special cases make them differ.
	   */
	  private static final int[] PATTERN_INDEX_TO_CALENDAR_FIELD =
	  {
		  Calendar.ERA,
		  Calendar.YEAR,
		  Calendar.MONTH,
		  Calendar.DATE,
		  Calendar.HOUR_OF_DAY,
		  Calendar.HOUR_OF_DAY,
		  Calendar.MINUTE,
		  Calendar.SECOND,
		  Calendar.MILLISECOND,
		  Calendar.DAY_OF_WEEK,
		  Calendar.DAY_OF_YEAR,
		  Calendar.DAY_OF_WEEK_IN_MONTH,
		  Calendar.WEEK_OF_YEAR,
		  Calendar.WEEK_OF_MONTH,
		  Calendar.AM_PM,
		  Calendar.HOUR,
		  Calendar.HOUR,
		  Calendar.ZONE_OFFSET
	  };

	  private static final int[] PATTERN_INDEX_TO_DATE_FORMAT_FIELD =
	  {
		  DateFormat.ERA_FIELD,
		  DateFormat.YEAR_FIELD,
		  DateFormat.MONTH_FIELD,
		  DateFormat.DATE_FIELD,
		  DateFormat.HOUR_OF_DAY1_FIELD,
		  DateFormat.HOUR_OF_DAY0_FIELD,
		  DateFormat.MINUTE_FIELD,
		  DateFormat.SECOND_FIELD,
		  DateFormat.MILLISECOND_FIELD,
		  DateFormat.DAY_OF_WEEK_FIELD,
		  DateFormat.DAY_OF_YEAR_FIELD,
		  DateFormat.DAY_OF_WEEK_IN_MONTH_FIELD,
		  DateFormat.WEEK_OF_YEAR_FIELD,
		  DateFormat.WEEK_OF_MONTH_FIELD,
		  DateFormat.AM_PM_FIELD,
		  DateFormat.HOUR1_FIELD,
		  DateFormat.HOUR0_FIELD,
		  DateFormat.TIMEZONE_FIELD
	  };

	  public CBDateFormatter(String pattern) {
	    this(pattern, Locale.getDefault());
	  }

	  private void initialize(Locale loc) {
		  numberFormat = NumberFormat.getInstance(loc);
		  numberFormat.setGroupingUsed(false);

	    if (numberFormat instanceof DecimalFormat) {
	      ((DecimalFormat) numberFormat).setDecimalSeparatorAlwaysShown(false);
	    }
	    numberFormat.setParseIntegerOnly(true);

	    numberFormat.setMinimumFractionDigits(0);
	  }

	  public StringBuffer format(CBDate cbDate, StringBuffer toAppendTo,
				   FieldPosition pos) {

	    // Keeps a reference to the date's calendar, not a copy; the FieldPosition is reset so
	    // subFormat can record the requested field.
	    calendar = cbDate.calendar;
	    pos.setBeginIndex(0);
	    pos.setEndIndex(0);

	    boolean inQuote = false;
	    char prevCh = 0;
	    int count = 0;

	    for (int i = 0; i < pattern.length(); ++i) {
	      char ch = pattern.charAt(i);

	      // A run ends when a different character arrives and is rendered before that character is
	      // handled, so "dd.MM.yyyy" on 5 March 2024 emits "05", ".", "03", ".", "2024".
	      if (ch != prevCh && count > 0) {
		toAppendTo.append(subFormat(prevCh, count, toAppendTo.length(), pos));
		count = 0;
	      }
	      // A doubled quote emits one literal quote; a single quote toggles literal mode and is
	      // not emitted.
	      if (ch == '\'') {
		if ((i + 1 < pattern.length()) && (pattern.charAt(i + 1) == '\'')) {
		  toAppendTo.append(ch);
		  ++i;
		} else {
		  inQuote = !inQuote;
		}
		  continue;
	      }
	      // Outside quotes every ASCII letter is a pattern letter; other characters, and letters
	      // inside quotes, are copied as they are.
	      if (!inQuote && ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))) {
		prevCh = ch;
		++count;
		  continue;
	      }
	      toAppendTo.append(ch);
	    }

	    if (count > 0) {
	      toAppendTo.append(subFormat(prevCh, count, toAppendTo.length(), pos));
	    }

	    return toAppendTo;
	  }

	  public StringBuffer format(Object obj, StringBuffer toAppendTo,
				   FieldPosition pos) {
	    if (obj instanceof CBDate) {
	      return format((CBDate) obj, toAppendTo, pos);
	    } else {
	      throw new IllegalArgumentException(
	          "Cannot format given Object as a CBDate");
	    }
	  }

	  public CBDateFormatter(String pattern, Locale loc) {
	    this.pattern = pattern;
	    locale = loc;
	    formatData = new DateFormatSymbols(loc);
	    initialize(loc);
	  }

	  private String subFormat(char ch, int count, int beginOffset,
				   FieldPosition pos) throws IllegalArgumentException{
	    int patternCharIndex = -1;
	    int maxIntCount = 10;
	    String current = "";

	    if ((patternCharIndex = patternChars.indexOf(ch)) == -1) {
	      throw new IllegalArgumentException(new StringBuffer(
		  "Illegal pattern character '").append(ch).append(
		  "'").toString());
	    }

	    int field = PATTERN_INDEX_TO_CALENDAR_FIELD[patternCharIndex];
	    int value = calendar.get(field);

	    calendar.get(Calendar.ERA);

	    switch (patternCharIndex) {
	      case 0: // 'G'
	          current = formatData.getEras()[value];
		break;

	      case 1: // 'y'

		// Four or more letters print the full year; fewer keep two digits, because a maximum of
		// two integer digits drops the leading ones, e.g. 2024 gives "24".
		current = (count >= 4) ? zeroPaddingNumber(value, 4, maxIntCount)
				  : zeroPaddingNumber(value, 2, 2);
		break;

	      case 2: // 'M'
		// MMMM gives the full name, MMM the short name, M or MM the one-based number padded to the
		// count.
		if (count >= 4) {
		  current = formatData.getMonths()[value];
		}
		else if (count == 3) {
		  current = formatData.getShortMonths()[value];
		}
		else {
		  current = zeroPaddingNumber(value + 1, count, maxIntCount);
		}
		break;

	      case 4: // 'k' [1-24]

		// Hour 0 prints as the maximum HOUR_OF_DAY plus one, i.e. 24, giving the 1 to 24 range.
		if (value == 0) {
		  current = zeroPaddingNumber(
		      (calendar.getMaximum(Calendar.HOUR_OF_DAY)) + 1, count, maxIntCount);
		}
		else {
		  current = zeroPaddingNumber(value, count, maxIntCount);
		}
		break;

              case 8: //'S'
                // Milliseconds keep at most three digits; shorter counts drop low digits, e.g. 457
                // gives 4 with S and 45 with SS.
                if (count > 3) count = 3;
                if (count==2) value /=10;
                else if (count==1) value /= 100;
                current = zeroPaddingNumber(value, count, maxIntCount);
                break;
	      case 9: // 'E'
		if (count >= 4) {
		  current = formatData.getWeekdays()[value];
		}
		else {
		  current = formatData.getShortWeekdays()[value];
		}
		break;

	      case 14: // 'a'
		current = formatData.getAmPmStrings()[value];
		break;

	      case 15: // 'h'

		// Hour 0 on the 12-hour clock prints as HOUR's least maximum plus one, i.e. 12.
		if (value == 0) {
		  current = zeroPaddingNumber(
		      (calendar.getLeastMaximum(Calendar.HOUR)) + 1, count, maxIntCount);
		}
		else
		  current = zeroPaddingNumber(value, count, maxIntCount);

		break;

	      case 17: // 'z'
		// Uses the daylight name whenever the date's DST offset is non-zero; four or more letters
		// give the long form.
		current = calendar.getTimeZone().getDisplayName(calendar.get(Calendar.DST_OFFSET) != 0,
		    (count >= 4) ? TimeZone.LONG : TimeZone.SHORT, locale);
		break;

	      // Remaining letters, among them d, H, K, m, s, D, F, w and W, print the raw field padded
	      // to the count.
	      default:
		current = zeroPaddingNumber(value, count, maxIntCount);
		break;

	    }


	    // Only the first run of the requested field is recorded, since afterwards the begin and
	    // end indices are no longer both zero.
	    if (pos.getField() == PATTERN_INDEX_TO_DATE_FORMAT_FIELD[patternCharIndex]
		&& pos.getBeginIndex() == 0 && pos.getEndIndex() == 0) {
	      pos.setBeginIndex(beginOffset);
	      pos.setEndIndex(beginOffset + current.length());
	    }

	    return current;
	  }

	  public CBDateFormatter() {
	  }

	  public String format(CBDate cbDate) {
	    return format(cbDate, new StringBuffer(), new FieldPosition(0)).toString();
	  }

	  public Object parseObject(String source, ParsePosition status) {
		  return null;
	  }


	  private String zeroPaddingNumber(long value, int minDigits,
					 int maxDigits) {
		  numberFormat.setMinimumIntegerDigits(minDigits);
		  numberFormat.setMaximumIntegerDigits(maxDigits);
	    return numberFormat.format(value);
	  }

}
