/*
 * Singleton that hashes a password with MD5 and returns the digest as hex text. One shared
 * MessageDigest is guarded by a lock object, and the static block builds all three objects, only
 * logging if creation fails.
 */
package cb.smg.general.utility;

import java.security.MessageDigest;

public class CBCrypto
{
  private static Object _lock = null;
  private static MessageDigest _md5 = null;
  private static CBCrypto _crypto = null;

  private CBCrypto()
  {
  }

  public String getEncryptedPwd(String origPwd)
  {
    return CBHex.toString(md5(origPwd));
  }

  private byte[] md5(String s)
  {
    byte[] digest = null;
    // The shared digest holds state between update and digest, so the whole sequence runs under
    // one lock.
    synchronized (_lock)
    {
      _md5.update(s.getBytes());
      digest = _md5.digest();
      _md5.reset();
    }
    return digest;
  }

  public static CBCrypto getInstance()
  {
    return _crypto;
  }

  static
  {
    try
    {
      _crypto = new CBCrypto();
      _md5 = MessageDigest.getInstance("MD5");
      _lock = new Object();
    }
    catch (Exception e)
    {
      CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBCrypto.static_block", 
        new StringBuffer("Can not initialize CBCrypto instance. Error -> ").append(e.getMessage()).toString());
    }
  }
}
