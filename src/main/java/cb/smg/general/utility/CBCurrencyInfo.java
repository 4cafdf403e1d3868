/*
 * Holds one currency's codes and name plus its formatting rules: major and minor lengths, rounding
 * mode, warning limit and divisor, which default to 23, 2, half-up, 0 and 1. Setters are
 * package-private, so only classes in this package can fill an instance. Lookups delegate to
 * CBCurrencyInfoCache, and the static block preloads USD and EUR.
 */
package cb.smg.general.utility;

public class CBCurrencyInfo
{
  private String currencyName;
  private String currencyCode;
  private String currencyISOCode;
  private int majorLength = 23;
  private int minorLength = 2;
  private boolean systemDefault = false;
  /**
   * The formatter passes this straight to BigDecimal.setScale, so it must be one of the ROUND_*
   * values.
   */
  private int roundingMode = CBCurrencyFormatter.ROUND_HALF_UP;
  private long warningLimit = 0L;
  private long currencyDivisor = 1L;

  public static CBCurrencyInfo USD = null;
  public static CBCurrencyInfo EUR = null;

  public static String STRING_TRL = "TRL";
  public static String STRING_YTL = "YTL";

  public String getCurrencyCode()
  {
    return this.currencyCode;
  }

  public String getCurrencyISOCode()
  {
    return this.currencyISOCode;
  }

  public String getCurrencyName()
  {
    return this.currencyName;
  }

  public boolean isDefaultCurrency()
  {
    return this.systemDefault;
  }

  public int getMajorLength()
  {
    return this.majorLength;
  }

  public int getMinorLength()
  {
      return this.minorLength;
  }

  void setCurrencyCode(String currencyCode)
  {
    this.currencyCode = currencyCode;
  }

  void setCurrencyISOCode(String currencyISOCode)
  {
    this.currencyISOCode = currencyISOCode;
  }

  void setCurrencyName(String currencyName)
  {
    this.currencyName = currencyName;
  }

  void setDefaultCurrency(boolean systemDefault)
  {
    this.systemDefault = systemDefault;
  }

  void setMajorLength(int majorLength)
  {
    this.majorLength = majorLength;
  }

  void setMinorLength(int minorLength)
  {
    this.minorLength = minorLength;
  }

  public int getRoundingMode()
  {
    return this.roundingMode;
  }

  void setRoundingMode(int roundingMode) {
    this.roundingMode = roundingMode;
  }

  public static CBCurrencyInfo getDefaultCurrencyInfo()
  {
      return CBCurrencyInfoCache.getInstance().getDefaultCurrency();
  }

  public static CBCurrencyInfo getCurrencyInfo(String currencyCode)
    throws CBException
  {
      // getInstance is called for its side effect before the static lookup; its result is unused.
      CBCurrencyInfoCache.getInstance();
      return CBCurrencyInfoCache.getCurrencyInfo(currencyCode);
  }

  public static CBCurrencyInfo getCurrencyInfoByISOCode(String currencyISOCode)
    throws CBException
  {
      CBCurrencyInfoCache.getInstance();
      return CBCurrencyInfoCache.getCurrencyInfoByISOCode(currencyISOCode);
  }

  public long getWarningLimit() {
    return this.warningLimit;
  }

  void setWarningLimit(long warningLimit) {
    this.warningLimit = warningLimit;
  }

  public long getCurrencyDivisor() {
    return this.currencyDivisor;
  }

  void setCurrencyDivisor(long currencyDivisor) {
    this.currencyDivisor = currencyDivisor;
  }

  static {
    // Runs when the class is first initialized. Because both lookups share one try, a failed USD
    // lookup also leaves EUR null, and nothing is logged, so callers must handle null.
    try {
      USD = CBCurrencyInfo.getCurrencyInfo("USD");
      EUR = CBCurrencyInfo.getCurrencyInfo("EUR");
    }
    catch (CBException cbe)
    {
    }
  }
}
