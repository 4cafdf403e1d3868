/*
 * Empty interface with no constants or methods, implemented by CBSessionInfo.
 */
package cb.smg.general.utility;

public interface CBSimpleTypeConstants {
}
