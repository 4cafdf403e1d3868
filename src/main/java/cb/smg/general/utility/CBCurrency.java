package cb.smg.general.utility;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Decimal amount held as its digits and a base-10 exponent: the value is digits * 10^exp, so exp
 * is minus the scale ("125.50" is 12550 with exp -2). Instances come from CBCurrencyFactory's pool
 * and are linked through next; invalidate resets them to zero for reuse.
 */
public class CBCurrency implements Serializable, CBPooledObject {

	private CBPooledObject next = null;
	private int level = 0;

	transient StopProcessInfo sPI = null;

	private BigInteger digits = BigInteger.ZERO;
	int exp = 0;

	/**
	 * Text as CBCurrencyFactory.newCBCurrency(String) takes it; bad text throws CBException 6.
	 */
	public CBCurrency(String s) throws CBException {
		initChar(s.toCharArray(), 0, s.length());
	}

	public CBCurrency(int i) {
		initDefault(i);
	}

	private static CBCurrency defaultInstance() {
		return new CBCurrency(0);
	}

	private void setSPI(StopProcessInfo spi) {
		this.sPI = spi;
	}

	private void needToBeStopped() {
		if (sPI != null && sPI.stopProcessNeeded)
			throw new CBTimeoutError(CBSMGExceptions.TRANSACTION_TIMEOUT);
	}

	void initLong(long l) {
		digits = BigInteger.valueOf(l);
		exp = 0;
	}

	void initDefault(int i) {
		initLong(i);
	}

	/**
	 * Reads decimal text as BigDecimal does, exponent form included ("1.5E-10"). Text that is no
	 * number throws CBException 6 with the text under key 3472.
	 */
	void initChar(char[] buf, int off, int len) throws CBException {
		BigDecimal bd;
		try {
			bd = new BigDecimal(buf, off, len);
		} catch (NumberFormatException e) {
			CBBag bag = CBBagFactory.createBag().put(3472, new String(buf, off, len));
			throw new CBException(CBSMGExceptions.BIGDECIMAL_FORMAT, bag);
		}
		digits = bd.unscaledValue();
		exp = -bd.scale();
	}

	public BigDecimal toBigDecimal() {
		needToBeStopped();
		return new BigDecimal(digits, -exp);
	}

	public double doubleValue() {
		return toBigDecimal().doubleValue();
	}

	/**
	 * Number of digits before the decimal point, at least 1 ("0.50" gives 1, "-125.50" gives 3).
	 */
	public int getMajorLength() {
		BigDecimal bd = toBigDecimal();
		return Math.max(1, bd.precision() - bd.scale());
	}

	/**
	 * Plain decimal text with the scale kept, no exponent and no grouping: "125.50".
	 */
	public String toString() {
		return toBigDecimal().toPlainString();
	}

	public void clear() {
		initLong(0);
	}

	public void invalidate() {
		clear();
		next = null;
		level = 0;
	}

	public CBPooledObject getNext() {
		return next;
	}

	public void setNext(CBPooledObject obj) {
		next = obj;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int lvl) {
		level = lvl;
	}
}
