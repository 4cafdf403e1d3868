/*
 * Lets a named pool be resized and report its in-use count.
 */
package cb.smg.general.utility;

public abstract interface CBControlable
{
  public abstract void setPoolSize(String poolName, int size);

  public abstract int getInUseSize(String poolName);
}
