/*
 * Error code for an ID type the ID factory does not know.
 */
package cb.smg.businesstype;

public interface CBIDExceptions {
final public int INVALID_ID_TYPE = 1301;
}
