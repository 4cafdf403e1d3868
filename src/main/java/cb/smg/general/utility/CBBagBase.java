/*
 * Stores a bag's entries as two parallel vectors: long keys kept in ascending order, with each
 * value at its key's position, found by binary search. A long key packs an int key and two 16-bit
 * indexes. A growable character buffer made of linked segments is also kept. It is written by
 * addChar or addString after resetBuffer and read back whole by the bufferTo methods.
 */
package cb.smg.general.utility;

import java.io.Serializable;
import java.util.Vector;

/** This is the base class of CBBag.
 */
abstract class CBBagBase implements Serializable{
	/** vector containing all the values in the bag. */
	protected Vector values = new Vector();
	/** vector containing all the keys of the bag. */
	protected CBVectorL keys = new CBVectorL();

	/**
	 * headBuffer is the first segment, thisBuffer is the one being written, and bufferSize counts
	 * chars over all segments.
	 */
	public CBBagBuffer headBuffer = null;	
	public CBBagBuffer thisBuffer = null;
	public int bufferSize = 0;
	/**
	 * Key matched by the last long-key getValue, or 0 when nothing matched.
	 */
	long m_locatedKey = 0;

	/**
	 * Needs resetBuffer first so thisBuffer is set; a full segment moves writing to the next one,
	 * created through the factory if absent, and its size is reset because a reused segment may
	 * still hold old text.
	 */
	protected int addChar(char c, int quantity)
	{
		for (int i = 0; i < quantity; ++i)
		{
			if (!thisBuffer.addChar(c))
			{
				if (thisBuffer.next == null)
					thisBuffer.next = CBBagFactory.createBagBuffer((CBBag)this);
				thisBuffer = thisBuffer.next;
				thisBuffer.size = 0;
				thisBuffer.addChar(c);
			}
			++bufferSize;
		}
		return quantity;
	}
	/**
	 * Example: keys 10, 20, 30 and key 20 give 2, so an equal key is placed after the existing
	 * ones.
	 */
	protected int findPosition2Put(long key){
		int count = keys.size();
		if (count == 0) return 0;
		return findPosition(0, count, key);
	}
	/**
	 * With bConvert, '~' is written as "%7E" and '%' as "%25"; the result counts input chars, not
	 * chars written.
	 */
	protected int addString(String str, boolean bConvert)
	{
		int i;
		for (i = 0; i < str.length(); ++i)
		{
			char c = str.charAt(i);
			if (!bConvert)
			{
				addChar(c, 1);
			}
			else
			{
				if (c == '~')
				{
					addChar('%', 1);
					addChar('7', 1);
					addChar('E', 1);
				}
				else
					if (c == '%')
				{
					addChar('%', 1);
					addChar('2', 1);
					addChar('5', 1);
				}
				else
				{
					addChar(c, 1);
				}
			}
		}
		return i;
	}

	protected boolean putValue(int key, CBBagValue value){
		return putValue(key, CBBagConstants.FIRST_IDX_NULL, CBBagConstants.SECOND_IDX_NULL, value);
	}

	private int findPosition(int first, int last, long key)
	{
		if (first > last)
			return first;
		if (last == first)
		{
			if (first == keys.size()) return first;
			long k = keys.get(first);
			if (k > key) return first;
			else return first + 1;
		}
		else
		{
			int index = (first + last) / 2;
			long k = keys.get(index);
			if (k > key)
				return findPosition(first, index-1, key);
			else
				return findPosition(index+1, last, key);
		}
	}
	/**
	 * Reads decimal digits from the head segment only; "123" gives 1, 12, then 123.
	 */
	protected long bufferToLongValue()
	{
		long value = 0L;
		for (int i = 0; i < bufferSize; ++i)
			value = value * 10L + (headBuffer.getChar(i) - 48);    	
		return value;
	}

	protected int locate(long key)
	{
		int count = keys.size();
		return locate(0, count, key);
	}	
	protected CBBagValue getValue(int key)
	{
		return getValue(key, CBBagConstants.FIRST_IDX_NULL, CBBagConstants.SECOND_IDX_NULL);
	}    
	/** 
	 * get value with the predefined long key
	 * @param key long, the long-type key of the value
	 */
	protected CBBagValue getValue(long key)
	{
		// When keys repeat, the binary search returns whichever matching index it reaches first.
		int index = locate(key);
		CBBagValue result = null;
		if (index > -1)
		{
			m_locatedKey = keys.get(index);
			result = (CBBagValue)values.elementAt(index);
		}
		else
		{
			m_locatedKey = 0L;
		}
		return result;
	}    
	protected String bufferToString()
	{
		return new String(bufferToCharArray());
	}    
	protected char[] bufferToCharArray()
	{
		// assumption: bufferSize = cumulation of size on all segments
		char[] buffer = new char[bufferSize];
		CBBagBuffer theBuffer = headBuffer;
		int p = 0;
		// Relies on bufferSize equalling the sum of segment sizes; reaching a segment's size steps
		// to the next segment.
		for (int i = 0; i < bufferSize; ++i, ++p)
		{
			if (p == theBuffer.size)
			{
				theBuffer = theBuffer.next;
				p = 0;
			}
			buffer[i] = theBuffer.getChar(p);
		}
		return buffer;
	}    

	protected CBBagValue getValue(int key, int index1, int index2){
		return getValue(generateKey(key, index1, index2));
	}

	private int locate(int first, int last, long key)
	{
		// At the top call last equals the key count, so first == last == size means the search ran
		// past the end.
		if (first == last && keys.size() == first) return -1;
		if (first > last || (keys.size()) == 0) return -1;
		int index = (first + last) / 2;
		long key_ref = keys.get(index);
		if (key_ref == key) return index; else
			if (key_ref > key) 
				return locate(first, index-1, key);
			else
				return locate(index+1, last, key);
	}

	/**
	 * key fills the upper 32 bits, index1 bits 16 to 31 and index2 bits 0 to 15, each index cut to
	 * 16 bits; key 5 with both indexes -2 gives 0x00000005FFFEFFFE, and a negative key sorts
	 * before every non-negative one.
	 */
	protected long generateKey(int key, int index1, int index2){
        long    lTemp   	= key;
        char    chFirst 	= (char)index1;
        char    chSecond 	= (char)index2;    
        long    nFirstTemp  = 0;    
        
        lTemp <<= 32;

        nFirstTemp = chFirst;
        nFirstTemp <<= 16;
        
        lTemp = lTemp | nFirstTemp | chSecond;
        
        return lTemp;		
	}

	/**
	 * Duplicate keys are kept side by side, not replaced, so the result is always true.
	 */
	protected boolean putValue(long key, CBBagValue value)
	{
		int position = findPosition2Put(key);
		keys.insert(key, position);
		values.insertElementAt(value, position);
		return true;		
	}

	protected boolean putValue(int key, int index1, int index2, CBBagValue value){
		return putValue(generateKey(key, index1, index2), value);
	}

	protected void resetBuffer()
	{
		// A new segment registers itself as headBuffer on activation, so both fields then point to
		// it.
		if (headBuffer == null)
			thisBuffer = CBBagFactory.createBagBuffer((CBBag)this);
		else
			thisBuffer = headBuffer;
		bufferSize = 0;
		// Only the head segment is cleared here; later segments are cleared by addChar as it
		// reaches them.
		thisBuffer.size = 0;
	}
	/**
	 * Turns two uppercase hex digits into a char, reversing addString's escapes: '7','E' gives
	 * 126, which is '~'; any other char counts as 0.
	 */
	protected char hexToChar(char ch1, char ch2)
	{
		int j = 0;
		if (ch1 >= '0' && ch1 <= '9') j = ch1 - '0';
		else
			if (ch1 >= 'A' && ch1 <= 'F') j = ch1 - 'A' + 10;
		j *= 16;
		if (ch2 >= '0' && ch2 <= '9') j += ch2 - '0';
		else
			if (ch2 >= 'A' && ch2 <= 'F') j = j + ch2 - 'A' + 10;

		return(char)(0xffff & j);
	}

}
