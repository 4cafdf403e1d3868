/*
 * Selector values telling an enumeration whether to yield keys or values.
 */
package cb.smg.general.utility;

public interface CBHashConstants {
	public static final int KEYS = 0;
	public static final int VALUES = 1;
}
