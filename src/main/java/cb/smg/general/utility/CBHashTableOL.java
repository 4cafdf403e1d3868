/*
 * Maps object keys, matched by hashCode and equals, to non-zero long values with separate
 * chaining; 0 from get or remove means absent. Its own rehash places pairs by their object key's
 * hash code. Keys enumerate as objects and values as longs.
 */
package cb.smg.general.utility;

public class CBHashTableOL extends CBHashTable implements CBHashConstants {
	public synchronized void put(Object key, long value) {
		if (value == 0 || key == null) {
			throw new java.lang.NullPointerException("CBHashTableOL.put, key : "+key+" value : "+value);
		}

		int hf = hashFunc(key.hashCode());

		CBHashTable.CBHashPair hp = _table[hf];

		if (hp != null) {
			for (; hp != null; hp = hp.next) {
				// Hash codes are compared first as a cheap filter; equals decides the match.
				if (hp._OKey.hashCode() == key.hashCode() && hp._OKey.equals(key)) {
					hp._LValue = value;
					break;
				}
				if (hp.next == null) {
					hp.next = new CBHashTable.CBHashPair(key, value);
					_size++;
					break;
				}
			}
		} else {
			_table[hf] = new CBHashTable.CBHashPair(key, value);
			_size++;
		}
		if (((float) _size / _table.length) > _loadFactor) {
			rehash(true);
		}

	}
	public synchronized long remove(Object key) {
		if (key == null) {
			throw new java.lang.NullPointerException("CBHashTableOL.remove, key : "+key);
		}
		int hf = hashFunc(key.hashCode());
		CBHashTable.CBHashPair hp = _table[hf];
		CBHashTable.CBHashPair prev = null;

		for (; hp != null; hp = hp.next) {
			if (hp._OKey.hashCode() == key.hashCode() && hp._OKey.equals(key)) {
				if (prev == null) {
					if (hp.next != null) {
						_table[hf] = hp.next;
					} else {
						_table[hf] = null;
					}
				} else {
					prev.next = hp.next;
				}
				_size--;
				long l = hp._LValue;
				hp = null;
				return l;
			}
			prev = hp;
		}
		return 0;
	}
	public void delete(Object key)
	{
		remove(key);
	}
	public CBHashTableOL() {
		super(101, 0.75f);
	}
	public CBHashEnumeration values() {
		return new CBHashEnumeration(VALUES, _table);
	}
	public CBHashEnumeratorO keys() {
		return new CBHashEnumeratorO(KEYS, _table);
	}
	public boolean contains(Object key) {
		return get(key) != 0;
	}
	public CBHashTableOL(int capacity) {
		super(capacity, 0.75f);
	}
	/**
	 * Allocates the new array from newCapacity() and moves every existing pair node into it,
	 * keeping their relative order within each new bucket.
	 */
	protected void rehash(boolean increaseCapacity) {
		CBHashTable.CBHashPair[] oldTable = _table;

		_table = new CBHashTable.CBHashPair[newCapacity()];
		for (int i = 0; i < oldTable.length; i++) {
			CBHashTable.CBHashPair hp = oldTable[i];

			while (hp != null) {
				int hf = hashFunc(hp._OKey.hashCode());
				CBHashTable.CBHashPair hp1 = _table[hf];
				if (hp1 == null) {
					_table[hf] = hp;
					// hp advances before the moved pair's next link is cleared, otherwise the rest
					// of the old chain would be lost.
					hp = hp.next;
					_table[hf].next = null;
				} else {
					// Otherwise the pair goes to the tail of the new bucket, with the same
					// advance-then-detach order.
					while (hp1 != null) {
						if (hp1.next == null) {
							hp1.next = hp;
							hp = hp.next;
							hp1.next.next = null;
							break;
						}
						hp1 = hp1.next;
					}
				}
			}
		}
	}
	public CBHashTableOL(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}
	/**
	 * Returns 0 for a missing key, which is why put refuses zero values.
	 */
	public synchronized long get(Object key) {
		if (key == null) {
			throw new java.lang.NullPointerException("CBHashTableOL.get, key : "+key);
		}

		int hf = hashFunc(key.hashCode());
		CBHashTable.CBHashPair hp = _table[hf];

		for (; hp != null; hp = hp.next) {
			if (hp._OKey.hashCode() == key.hashCode() && hp._OKey.equals(key)) {
				return hp._LValue;
			}
		}
		return 0;
	}
}
