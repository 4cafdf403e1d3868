package cb.smg.general.utility;

/**
 * Node of CBCache's LRU list. prev points toward the head (more recent) and next toward the tail
 * (less recent).
 */
public class CBCacheElement {
	private Object value;
	private CBCacheElement prev = null;
	private CBCacheElement next = null;
	private String key = null;
	

	/**
	 * @return Returns the key.
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @return Returns the next.
	 */
	public CBCacheElement getNext() {
		return next;
	}
	/**
	 * @return Returns the prev.
	 */
	public CBCacheElement getPrev() {
		return prev;
	}
	/**
	 * @return Returns the value.
	 */
	public Object getValue() {
		return value;
	}
	/**
	 * @param key The key to set.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * @param next The next to set.
	 */
	public void setNext(CBCacheElement next) {
		this.next = next;
	}
	/**
	 * @param prev The prev to set.
	 */
	public void setPrev(CBCacheElement prev) {
		this.prev = prev;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(Object value) {
		this.value = value;
	}
	
	
}
