/*
 * Recycles bag segments and bag values through two static free lists linked by freeNext, each
 * guarded by its own lock object, and takes bags from a CBPool whose bag size is set to 500. A
 * bag's values form a chain from lastValue back through freeNext to firstValue, so all of them can
 * be returned to the value pool in one splice. The value pool caps its count at 20000.
 */
package cb.smg.general.utility;

public class CBBagFactory
{
	private static CBBagValue   m_freeBagValuePool;
	private static Boolean       m_syncBagValue;
	private static CBBagBuffer	m_freeBagBufferPool;
	private static Boolean       m_syncBagBuffer;
	private static int MAX_BAGVALUE_COUNT;
	private static int currentBagValueCountInPool;

	static Class bagClass;                                                          

	static CBBagBuffer createBagBuffer(CBBag parentBag)
	{
		CBBagBuffer bagBuffer = null;
		synchronized(m_syncBagBuffer)
		{
			if (m_freeBagBufferPool == null)
			{
				bagBuffer = new CBBagBuffer();
			}
			else
			{
				bagBuffer = m_freeBagBufferPool;
				m_freeBagBufferPool = m_freeBagBufferPool.freeNext;
			}
		}
		bagBuffer.bag = parentBag;
		bagBuffer.activate();

		return bagBuffer;
	}

	public static void detach()
	{
	}

	public static CBBag createBag(String string)
	{
		CBBag bag = createBag();
		bag.impose(string.toCharArray());
		return bag;
	}
	static void deleteBagBuffer(CBBagBuffer buffer)
	{
		buffer.passivate();
		synchronized(m_syncBagBuffer)
		{
			buffer.freeNext = m_freeBagBufferPool;
			m_freeBagBufferPool = buffer;
		}
	}

	/**
	 * Splices the chain from lastValue to firstValue onto the pool; if that would pass the cap,
	 * only the values that fit are taken from lastValue on, e.g. 19990 pooled and 30 in the bag
	 * keep 10, cut the chain after the tenth and make it the bag's firstValue. Any exception is
	 * swallowed.
	 */
	static void deleteBagValue(CBBagValue lastValue,
	CBBagValue firstValue)
	{
		try
		{
			if (firstValue != null)
			{
				synchronized(m_syncBagValue)
				{
					int bVCount = lastValue.bag.bagValueCount;
					if(currentBagValueCountInPool+bVCount>MAX_BAGVALUE_COUNT){
						bVCount = MAX_BAGVALUE_COUNT-currentBagValueCountInPool;
						if(bVCount == 0){
							return;
						}
						CBBagValue value = lastValue;
						for (int i = 1; i < bVCount; i ++){
							value = value.freeNext;
						}
						firstValue = value;
						firstValue.freeNext = null;
						lastValue.bag.firstValue = value;
					}
					firstValue.freeNext = m_freeBagValuePool;
					m_freeBagValuePool = lastValue;
					currentBagValueCountInPool+=bVCount;
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void attach()
	{
	}
	static void deleteSingleBagValue(CBBagValue value)
	{
		synchronized(m_syncBagValue)
		{
			// A value is pooled only while there is room; otherwise its freeNext is cleared so it
			// links to nothing.
			if(currentBagValueCountInPool < MAX_BAGVALUE_COUNT){
				value.freeNext = m_freeBagValuePool;
				m_freeBagValuePool = value;	
				currentBagValueCountInPool++;
			}else{
				 value.freeNext = null;
			}
			
			value.valueBefore = null;
			--value.bag.bagValueCount;
		}
	}

	/**
	* Method createBag
	* @return CBBag
	*/
	public static CBBag createBag()
	{
		CBPool thePool = CBPool.getInstance();
		// bagClass is normally already set by the static block, so this lookup only runs if that
		// left it null.
		if ( bagClass == null ){
			try {
				bagClass = Class.forName("cb.smg.general.utility.CBBag");
			}
			catch ( ClassNotFoundException e ) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		
		return (CBBag)thePool.get(bagClass);
	}

	static CBBagValue createBagValue(CBBag bag)
	{
		CBBagValue value = null;

		synchronized(m_syncBagValue)
		{
			if (m_freeBagValuePool == null)
			{
				value = new CBBagValue();
			}
			else
			{
				value = m_freeBagValuePool;
				m_freeBagValuePool = m_freeBagValuePool.freeNext;
				value.clear();	// reset the references
				currentBagValueCountInPool--;
			}
		}

		// The new value becomes the bag's lastValue: the old last points forward to it through
		// valueBefore, it points back to the old last through freeNext, and the bag's first value
		// is also recorded as firstValue.
		CBBagValue headBagValue = bag.firstValue;
		if (headBagValue == null)
			bag.firstValue = value;

		value.bag = bag;
		++bag.bagValueCount;
		if (bag.lastValue != null)
			bag.lastValue.valueBefore = value;

		value.freeNext = bag.lastValue;

		bag.lastValue = value;
		value.activate();
		return value;
	}
	static
	{
		CBPool thePool = CBPool.getInstance();

		if ( bagClass == null ){
			try {
				bagClass = Class.forName("cb.smg.general.utility.CBBag");
			}
			catch ( ClassNotFoundException e ) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
    	thePool.setPoolSize(bagClass,500);
    	
    	
		m_freeBagValuePool      = null;
		// Each lock is its own Boolean instance, used only as a monitor.
		m_syncBagValue            = new Boolean(true);
		m_freeBagBufferPool     = null;
		m_syncBagBuffer            = new Boolean(true);

		MAX_BAGVALUE_COUNT = 20000;
		currentBagValueCountInPool = 0;

	}
}
