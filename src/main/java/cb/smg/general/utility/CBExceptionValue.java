/*
 * Pairs an error id with its message text, the value CBExceptionCache stores per key.
 */
package cb.smg.general.utility;

public class CBExceptionValue
{
    CBExceptionValue leftChild;
    CBExceptionValue rightChild;

    int id;
    String description;

    public CBExceptionValue(int nID, String sDescription)
   	{
   		id = nID;
   		description = sDescription;
   	}
}
