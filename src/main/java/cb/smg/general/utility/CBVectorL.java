package cb.smg.general.utility;

/**
 * CBVectorL This class is a vector implementation for primitive long class variable.
 * 
 * 
 */
public class CBVectorL implements CBSimpleTypeConstants 
{
	
	 /**
	  * Always equals elementData.length. Slots from size up to it hold 0.
	  */
	 private int _capacity;

	/**
	 * The number of valid components in this <tt>Vector</tt> object.
	 */
	private int size;

	/**
	 * The array buffer into which the components of the vector are stored.
	 * The capacity of the vector is the length of this array buffer. Any array elements following the last element in
	 * the Vector are 0.
	 */
	private long elementData[];

	/**
	 * Removes the element with specified value
	 *  
	 */

	public synchronized boolean remove(long value)
	{
		// Only the first matching value is removed.
		int index = indexOf(value);
		if (index > -1)
		{
			remove(index);
			return true;
		}
		
		return false;
	}

	/**
	 * Constructs an empty vector with the specified initial capacity. The capacity is doubled when it is exceeded.
	 * 
	 * 
	 * @param capacity the initial capacity of the vector.
	 */

	public CBVectorL(int capacity)
	{
		_capacity = capacity;
		// A negative capacity throws NegativeArraySizeException. Zero is allowed and grows on the
		// first add.
		elementData = new long[capacity];
		
		for(int i=0; i < _capacity; i++)
		{
			elementData[i] = 0L;			
		}		
	}

	/**
	*Returns <tt>true</tt> if this vector contains the specified LONG element with specified value
	*/
	
	public synchronized boolean contains(long value)
	{
		if (indexOf(value) > -1)
		{
			return true;
		}
		
		return false;
	}
	
	public synchronized void insert(long elem, int position)
	{
		if (_capacity < size + 1)
		{
			enlarge();
		}
		
		
		// position must be between 0 and size. Otherwise arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(elementData, position, elementData, position+1,
						size-position);

		
		elementData[position] = elem;
		size++;
	}

	/**
	 * An int argument selects this overload, so remove(5) removes index 5. Pass 5L to remove the
	 * value 5.
	 */
	public synchronized long remove(int index) 
	{
        // Only the upper bound is checked. A negative index throws from the array access.
        if (index >= size)
		throw new ArrayIndexOutOfBoundsException(index);

	long oldValue = elementData[index];

	int numMoved = size - index - 1;
	if (numMoved > 0)
	    System.arraycopy(elementData, index+1, elementData, index,
			     numMoved);

	// Clears the vacated slot to keep the trailing-zero rule.
	elementData[--size] = 0L;
	return oldValue;
    }

	private int indexOf(long value)
	{
		for (int index = 0; index < size; index++)
		{
			if (elementData[index] == value)
			{
				return index;
			}
		}
		
		return -1;
	}
	
	private void enlarge() 
	{
        long oldData[] = elementData;
		// a zero capacity must still grow
		_capacity = Math.max(1, _capacity * 2);
        elementData = new long[_capacity];
		
		for(int i=0; i < _capacity; i++)
		{
			elementData[i] = 0L;
		}	
		
        System.arraycopy(oldData, 0, elementData, 0, size);       
    }
	
	public CBVectorL() 
	{
		this(10);
    }

	public synchronized long get(int index) 
	{
        if (index >= size)
		throw new ArrayIndexOutOfBoundsException(index);

	return elementData[index];
    }

    /**
     * Removes all components from this vector and sets its size to zero.
     * 
     *  
     */
    public synchronized void removeAllElements()
    {
        for (int i = 0; i < size; i++)
            elementData[i] = 0L;

        size = 0;
    }

	public synchronized void add(long elem) 
	{		
	   if (_capacity<size+1)
	    {
			enlarge();
    	}
	    
	    elementData[size] = elem;
	    
	    size++;
    }

	/**
     * Returns the number of components in this vector.
     *  
     */

   public int size()
    {
        return size;
    }	
}
