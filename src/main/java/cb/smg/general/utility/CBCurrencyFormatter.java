/*
 * Formats CBCurrency amounts as locale-aware text with CBBigDecimalFormat after rescaling them to
 * a chosen number of decimals. The locale comes from the session, falling back to a fixed tr_TR_CB
 * locale. Unless given, scale and rounding come from a CBCurrencyInfo, by default the system
 * default currency's minor length. Overloads funnel into two workers, and any failure surfaces as
 * a CBException.
 */
package cb.smg.general.utility;

import java.math.BigDecimal;
import java.util.Locale;

public class CBCurrencyFormatter
{
  private static Locale locale = new Locale("tr", "TR", "CB");

  private Locale formatLocale = null;
  /**
   * These values match java.math.BigDecimal's ROUND_* constants because they are passed straight
   * to setScale; 6, half-even, has no constant here.
   */
  public static final int ROUND_UP = 0;
  public static final int ROUND_DOWN = 1;
  public static final int ROUND_CEILING = 2;
  public static final int ROUND_FLOOR = 3;
  public static final int ROUND_HALF_UP = 4;
  public static final int ROUND_HALF_DOWN = 5;
  public static final int ROUND_UNNECESSARY = 7;

  public CBCurrencyFormatter()
  {
    if (SessionLocale.getSessionLocale() != null)
      this.formatLocale = SessionLocale.getSessionLocale();
    else
      this.formatLocale = locale;
  }

  public CBCurrencyFormatter(Locale loc)
  {
    this.formatLocale = loc;
  }

  public void setLocale(Locale loc)
  {
    this.formatLocale = loc;
  }

  public String format(CBCurrency value)
    throws CBException
  {
    return format(value, this.formatLocale, CBCurrencyInfo.getDefaultCurrencyInfo());
  }

  public String format(CBCurrency value, CBCurrencyInfo currInfo)
    throws CBException
  {
    return format(value, this.formatLocale, currInfo);
  }

  public String format(CBCurrency value, int scale)
    throws CBException
  {
    return format(value, this.formatLocale, CBCurrencyInfo.getDefaultCurrencyInfo(), scale);
  }

  public String format(CBCurrency value, Locale loc, int scale)
    throws CBException
  {
    return format(value, loc, CBCurrencyInfo.getDefaultCurrencyInfo(), scale);
  }

  private String format(CBCurrency value, Locale loc, CBCurrencyInfo currInfo)
    throws CBException
  {
    return format(value, loc, currInfo, currInfo.getMinorLength());
  }

  /**
   * Uses the caller's rounding mode and skips the major-length check; for example 2.345 with
   * ROUND_HALF_UP and scale 2 becomes 2.35 before formatting. If ROUND_UNNECESSARY meets a value
   * that needs rounding, it ends in CURRENCY_FORMATTING_ERROR.
   */
  public String format(CBCurrency value, int roundingMode, int scale)
    throws CBException
  {
    String formattedString = null;
    try
    {
      CBBigDecimalFormat cbBigDF = new CBBigDecimalFormat(this.formatLocale, scale, true);

      BigDecimal valueBD = value.toBigDecimal();
      valueBD = valueBD.setScale(scale, roundingMode);

      formattedString = cbBigDF.format(valueBD);
    }
    catch (Exception e) {
      throw new CBException(CBSMGExceptions.CURRENCY_FORMATTING_ERROR, null);
    }

    return formattedString;
  }

  private String format(CBCurrency value, Locale loc, CBCurrencyInfo currInfo, int scale)
    throws CBException
  {
    String formattedString = null;
    try
    {
      // Values whose major length exceeds the currency's limit, 23 by default, are rejected; the
      // first catch rethrows this as is instead of wrapping it as a generic formatting error.
      if (value.getMajorLength() > currInfo.getMajorLength()) {
        throw new CBException(CBSMGExceptions.CURRENCY_FORMATTING_LENGTH_ERROR, null);
      }

      CBBigDecimalFormat cbBigDF = new CBBigDecimalFormat(loc, scale, true);

      BigDecimal valueBD = value.toBigDecimal();
      valueBD = valueBD.setScale(scale, currInfo.getRoundingMode());

      formattedString = cbBigDF.format(valueBD);
    } catch (CBException cbe) {
      throw cbe;
    }
    catch (Exception e) {
      throw new CBException(CBSMGExceptions.CURRENCY_FORMATTING_ERROR, null);
    }

    return formattedString;
  }
}
