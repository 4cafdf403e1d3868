/*
 * Byte codes marking an ID value as numeric or plain text.
 */
package cb.smg.businesstype;

public interface CBIDConstants {
final public byte DATA_TYPE_BIGDECIMAL = 1;
final public byte DATA_TYPE_STRING = 2;
}
