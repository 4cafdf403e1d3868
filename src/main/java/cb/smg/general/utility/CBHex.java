package cb.smg.general.utility;

import java.util.HexFormat;

/**
 * Hex text and bytes, both ways: two digits per byte, upper case out, either case in.
 */
public class CBHex
{
  private static final HexFormat HEX = HexFormat.of().withUpperCase();

  private CBHex()
  {
  }

  public static String toString(byte[] bytes)
  {
    return HEX.formatHex(bytes);
  }

  /**
   * An odd length or a character that is no hex digit throws IllegalArgumentException.
   */
  public static byte[] toByteArray(String hex)
  {
    return HEX.parseHex(hex);
  }
}
