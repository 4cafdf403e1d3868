/*
 * Runnable that only stores a CBLog through setLogger and getLogger; run returns at once without
 * doing work.
 */
package cb.smg.general.utility;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class CBUserLogger implements Runnable
{
  private Connection connection = null;
  private PreparedStatement ps = null;
  private CBLog logger;

  public void setLogger(CBLog newLogger)
  {
    logger = newLogger;
  }

  public CBUserLogger()
  {
  }


  public CBLog getLogger()
  {
    return logger;
  }

  public void run()
  {

  }

}
