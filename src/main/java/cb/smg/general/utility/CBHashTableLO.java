/*
 * Maps non-zero long keys to non-null objects with separate chaining; null from get or remove
 * means the key is absent, which contains relies on. Keys enumerate as longs through
 * CBHashEnumeration and values as objects through CBHashEnumeratorO.
 */
package cb.smg.general.utility;

import java.util.Enumeration;

public class CBHashTableLO extends CBHashTable implements CBHashConstants {
	/**
	 * Unlinks the matching pair, moving the bucket head to the next pair when the match is first,
	 * and returns its object, or null if not found.
	 */
	public synchronized Object remove(long key) {
		if (key == 0) {
			throw new java.lang.NullPointerException("CBHashTableLO.remove key : "+key);
		}

		int hf = hashFunc(key);
		CBHashTable.CBHashPair hp = _table[hf];
		CBHashTable.CBHashPair prev = null;

		for (; hp != null; hp = hp.next) {
			if (hp._key == key) {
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
				Object o = hp._OValue;
				hp = null;
				return o;
			}
			prev = hp;
		}
		return null;
	}

	public CBHashEnumeration keys() {
		return new CBHashEnumeration(KEYS, _table);
	}
	public CBHashTableLO() {
		super(101, 0.75f);
	}
	public void delete(long key) {
		remove(key);
	}
	public CBHashTableLO(int capacity) {
		super(capacity, 0.75f);
	}
	public synchronized Object get(long key) {
		if (key == 0) {
			throw new java.lang.NullPointerException("CBHashTableLO.get, key : "+key);
		}

		int hf = hashFunc(key);
		CBHashTable.CBHashPair hp = _table[hf];

		for (; hp != null; hp = hp.next) {
			if (hp._key == key) {
				return hp._OValue;
			}
		}
		return null;
	}
	public boolean contains(long key) {
		return get(key) != null;
	}
	public CBHashTableLO(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}
	/**
	 * Zero keys and null values are refused so that 0 and null can mean absent; an existing key is
	 * overwritten without changing _size.
	 */
	public synchronized void put(long key, Object value) {
		if (value == null || key == 0) {
			throw new java.lang.NullPointerException("CBHashTableLO.put, key : "+key +" value : "+value);
		}

		int hf = hashFunc(key);
		CBHashTable.CBHashPair hp = _table[hf];

		if (hp != null) {
			for (; hp != null; hp = hp.next) {
				if (hp._key == key) {
					hp._OValue = value;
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
		// Rehash runs once size over bucket count exceeds the load factor, for example at 76 pairs
		// in 101 buckets with 0.75.
		if (((float) _size / _table.length) > _loadFactor) {
			rehash(true);
		}
	}
	public Enumeration values() {
		return new CBHashEnumeratorO(VALUES, _table);
	}
}
