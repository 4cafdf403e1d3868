/*
 * Base for named caches that keep values in a Hashtable of CBCacheElement wrappers. With
 * maxCacheSize -1 the table is an unbounded map. With a limit, a doubly linked list runs from
 * _head (most recently used) to _tail and tracks use order. Misses are then loaded through the
 * subclass's readForLRU, and the least used entry is evicted on overflow. Subclasses supply
 * refresh and report to CBCacheManager through notifyManager under cacheNotifyString.
 */
package cb.smg.general.utility;

import cb.smg.process.management.CBProcess;

import java.util.Hashtable;

/**
 * This class implements the base methods which must be implemented
 * by any cache.
 */ 
public abstract class CBCache {
	private String cacheNotifyString = null;
	private int maxCacheSize = -1;
	private Hashtable cache = new Hashtable();
	/**
	 * Public flag that subclass refresh methods set to report whether their last reload succeeded.
	 */
	public boolean refreshSuccess = true;
	private CBCacheElement _head = null;
	private CBCacheElement _tail = null;
	
	protected String getInfo(){
		return CBCacheManager.getInfo(this, this.cacheNotifyString);
	}
	
	public CBCache (String cacheNotifyString, int maxCacheSize) {
		this.cacheNotifyString = cacheNotifyString;
		this.maxCacheSize = maxCacheSize;
	}

	public CBCache (String cacheNotifyString) {
		this(cacheNotifyString, -1);
	}

	/**
	 * found means the element is already mapped and is moved to the head; otherwise it is mapped
	 * and put at the head, and if the map then exceeds maxCacheSize the tail entry is unlinked and
	 * removed.
	 */
	private synchronized void  removeLRU(CBCacheElement element, boolean found){
		if (found) {
			// An element evicted or cleared since it was read is no longer listed and stays out.
			if (this.cache.get(element.getKey()) != element)
				return;
			if (element != _head) {
				if (element == _tail) {
					_tail = element.getPrev();
					_tail.setNext(null);
					element.setNext(_head);
					_head.setPrev(element);				
				}
				else {
					element.getPrev().setNext(element.getNext());
					element.getNext().setPrev(element.getPrev());
					element.setNext( _head);
					_head.setPrev(element);
				}
			}
			element.setPrev(null);
			_head = element;
		}
		else {
			this.cache.put(element.getKey(),element);
			if (_head != null) _head.setPrev(element);
			element.setNext( _head);
			_head = element;
			if (_tail == null) _tail = element;
			// Example: with a limit of 2 and B, A cached (A at the tail), adding C makes the size
			// 3, so A is evicted and C, B remain.
			if (this.cache.size() > maxCacheSize) {
				String removeKey = _tail.getKey();
				CBCacheElement newTail = _tail.getPrev();
				newTail.setNext(null);
				_tail.setPrev(null);
				_tail = newTail;
				this.cache.remove(removeKey);
			}
		}
		
		
	}
	
	protected void notifyManager(String allOrSpecific){
		CBCacheManager.notifyManager(this, this.cacheNotifyString, allOrSpecific);
	}
	
	/*
	 * Gets the cacheNotifyString.
	 * @return Returns a String
	 */
	public String getCacheNotifyString() {
		return cacheNotifyString;
	}

	/*
	 * Gets the maxCacheSize.
	 * @return Returns a int
	 */
	protected int getMaxCacheSize() {
		return maxCacheSize;
	}
	
	protected synchronized void clearCache(){
		this.cache.clear();
		// The list ends are reset along with the map so the next insert starts a new list.
		_head = null;
		_tail = null;
	}

	protected abstract Object readForLRU(String aKey);
	
	/**
	 * @param key The cacheNotifyString to set.
	 */
	protected void setCacheNotifyString(String key) {
		cacheNotifyString = key;
	}
	
	protected boolean put2Cache(String key, Object value) {
		CBCacheElement element = new CBCacheElement();
		element.setKey(key);
		element.setValue(value);
		if (this.maxCacheSize == -1) {
			this.cache.put(key,element);
			return true;
		}
		else {
			CBCacheElement present = (CBCacheElement)this.cache.get(key);
			if (present != null) {
				present.setValue(value);
				this.removeLRU(present,true);
			}
			else
				this.removeLRU(element,false);
			// Returns false when this insert has filled the cache to its limit, e.g. the second
			// distinct key with a limit of 2; an unbounded cache always returns true.
			if (this.cache.size() == this.maxCacheSize)
				return false;
			else
				return true;
		}
	}
	
	/**
	 * @param size The maxCacheSize to set.
	 */
	protected void setMaxCacheSize(int size) {
		maxCacheSize = size;
	}
	
	public void addRefreshRequest(CBBag refreshBag) throws CBException{
	}

	/**
	 * 
	 * @param key
	 * @return the object stored in CBCache
	 */
	protected Object getFromCache(String key) {
		CBCacheElement element = (CBCacheElement)this.cache.get(key);
		if (this.maxCacheSize == -1) {
			return (element == null) ? null : element.getValue();
		}
		else {
			boolean foundInCache = true;
			Object v = null;
			if (element == null) {
				String prevEnv = null;
				boolean prevArchive = false;
				// On a miss, the current process, if any, runs readForLRU with environment "CB"
				// and archive off; the finally block restores both even if the read throws.
				CBProcess _CBPROCESS = CBProcess.currentProcess(); 
				if (_CBPROCESS != null) {
					prevEnv = _CBPROCESS.getRunningServiceInfo().basicServiceInfo.getEnvironment();
					_CBPROCESS.getRunningServiceInfo().basicServiceInfo.setEnvironment("CB");

					prevArchive = _CBPROCESS.getProcessInfo().archive;
					_CBPROCESS.getProcessInfo().archive = false;
				}

				try {
					v = this.readForLRU(key);
					if(v != null){
						foundInCache = false;
						element = new CBCacheElement();
						element.setValue(v);
						element.setKey(key);
					}
				}
				finally{
					if (_CBPROCESS != null) {
						_CBPROCESS.getRunningServiceInfo().basicServiceInfo.setEnvironment(prevEnv);
						_CBPROCESS.getProcessInfo().archive = prevArchive;
					}
				}
			}
			// A hit is moved to the head and a freshly read value is inserted, which may evict the
			// tail; a null read is not cached and returns null.
			if(element != null) this.removeLRU(element,foundInCache);
			return (element == null) ? null : element.getValue();
		}
	}
	
	public abstract void refresh(String key, boolean notifyManager);

	
}
