/*
 * Builds CBCurrency values by taking a pooled instance from CBPool and initializing it from a
 * long, an int, a string, a char array or a converted number. The static block sets that pool's
 * size to 200 before any value is requested.
 */
package cb.smg.general.utility;

import java.math.BigDecimal;
import java.math.BigInteger;

public class CBCurrencyFactory
{
  static Class currencyClass = CBCurrency.class;

  static {
    CBPool cbPool = CBPool.getInstance();

    cbPool.setPoolSize(currencyClass, 200);
  }

  public static CBCurrency newCBCurrency(BigInteger bi)
    throws CBException
  {
    // Converted to base-10 digits and parsed by the string overload.
    return newCBCurrency(bi.toString(10));
  }

  public static CBCurrency newCBCurrency(long l)
    throws CBException
  {
      CBPool cbPool = CBPool.getInstance();
      CBCurrency curr = (CBCurrency)cbPool.get(currencyClass);

      curr.initLong(l);
      return curr;
  }

  public static CBCurrency newCBCurrency(BigDecimal bd)
    throws CBException
  {
      return newCBCurrency(bd.toString());
  }

  public static CBCurrency newCBCurrency(double d)
    throws CBException
  {
      // BigDecimal.valueOf uses the double's canonical string form, so 0.1 is parsed as "0.1"
      // rather than its exact binary expansion.
      return newCBCurrency(BigDecimal.valueOf(d));
  }

  /**
   * Parses the digits, then overrides the exponent with the negated scale; for example ("12345",
   * 2) leaves exp at -2. A negative scale is rejected with BIGDECIMAL_FORMAT, carrying the input
   * under key 3472.
   */
  public static CBCurrency newCBCurrency(String bi, int scale)
    throws CBException
  {
      if (scale < 0) {
    	  CBBag bag = CBBagFactory.createBag().put(3472, bi);
    	  throw new CBException(CBSMGExceptions.BIGDECIMAL_FORMAT, bag);
      }

      CBCurrency curr = newCBCurrency(bi);

      curr.exp = (-scale);
      return curr;
  }

  public static CBCurrency newCBCurrency(BigInteger bi, int scale)
    throws CBException
  {
      if (scale < 0) {
    	  CBBag bag = CBBagFactory.createBag().put(3472, bi.toString());
    	  throw new CBException(CBSMGExceptions.BIGDECIMAL_FORMAT, bag);
      }

      CBCurrency curr = newCBCurrency(bi.toString(10));

      curr.exp = (-scale);
      return curr;
  }

  public static CBCurrency newCBCurrency(String s)
    throws CBException
  {
      CBPool cbPool = CBPool.getInstance();
      CBCurrency curr = (CBCurrency)cbPool.get(currencyClass);

      curr.initChar(s.toCharArray(), 0, s.length());
      return curr;
  }

  public static CBCurrency newCBCurrency(int i)
    throws CBException
  {
      CBPool cbPool = CBPool.getInstance();
      CBCurrency curr = (CBCurrency)cbPool.get(currencyClass);

      // An int goes through initDefault, whereas a long goes through initLong.
      curr.initDefault(i);
      return curr;
  }

  public static CBCurrency newCBCurrency()
  {
      CBPool cbPool = CBPool.getInstance();
      CBCurrency curr = (CBCurrency)cbPool.get(currencyClass);

      curr.initDefault(0);
      return curr;
  }

  public static CBCurrency newCBCurrency(String bi, String decimal)
    throws CBException
  {
    // Joins the two parts with a dot, so ("12", "50") parses "12.50".
    return newCBCurrency(new StringBuffer(String.valueOf(bi)).append('.').append(decimal).toString());
  }

  private CBCurrencyFactory()
  {
  }

  public static CBCurrency newCBCurrency(char[] inchars)
    throws CBException
  {
    CBPool cbPool = CBPool.getInstance();

    CBCurrency curr = (CBCurrency)cbPool.get(currencyClass);

    curr.initChar(inchars, 0, inchars.length);
    return curr;
  }
}
