package cb.smg.general.utility;

import java.io.Serializable;

/** internal class for CBBag.
 *	CBBagBuffer is used for storing string temporary.
 */
class CBBagBuffer implements Serializable
{
	/* free next pointer */
    CBBagBuffer freeNext = null;
	/* next segment */
    CBBagBuffer next = null;    
	/* pointer reference to the parent bag */
    CBBag bag = null;    
    /* segment size */
	int size = 0;
	/* buffer */
	private char[] m_buffer = new char[1024];

/** 
 * add a character into the segment 
 * @param c char - character to add
 */
    boolean addChar(char c)
    {
		// false means the segment is full at 1024 chars; the caller then moves to the next
		// segment.
		if (size < m_buffer.length)
		{
			m_buffer[size++] = c;
			return true;
		}
		else
			return false;
    }
    char getChar(int p)
    {
		return m_buffer[p];	
    }     
/**
* Resets the segment and registers it as head buffer of its bag if none is set.
*/
    void activate()
    {
		// Cleared so a segment taken from the free pool is no longer linked into it.
		freeNext = null;
		size = 0;
		if (bag.headBuffer == null)
			bag.headBuffer = this;
		next = null;
    }
    void passivate()
    {
    }

}
