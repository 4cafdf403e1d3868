/*
 * Maps long keys to long values with separate chaining over the inherited bucket array. Zero
 * stands for absent: get and remove return 0 for a missing key, and contains tests for non-zero.
 * put refuses a zero key or value with a NullPointerException, and get, put and remove are
 * synchronized.
 */
package cb.smg.general.utility;

public class CBHashTableLL extends CBHashTable implements CBHashConstants {
	public synchronized long get(long key) {
		if (key == 0) {
			throw new java.lang.NullPointerException("CBHashTableLL.get, key : "+key);
		}

		int hf = hashFunc(key);
		CBHashTable.CBHashPair hp = _table[hf];

		for (; hp != null; hp = hp.next) {
			if (hp._key == key) {
				return hp._LValue;
			}
		}
		return 0;
	}
	/**
	 * The enumeration reads the current bucket array without taking the table lock.
	 */
	public CBHashEnumeration keys() {
		return new CBHashEnumeration(KEYS, _table);
	}
	/**
	 * Overwrites in place when the key is already in the chain, otherwise appends at the tail;
	 * only new keys raise _size.
	 */
	public synchronized void put(long key, long value) {
		if (value == 0 || key == 0) {
			throw new java.lang.NullPointerException("CBHashTableLL.put, key : "+key +" value : "+value);
		}

		int hf = hashFunc(key);
		CBHashTable.CBHashPair hp = _table[hf];

		if (hp != null) {
			for (; hp != null; hp = hp.next) {
				if (hp._key == key) {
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
		// With the default 101 buckets and 0.75 load factor, reaching 76 entries (76/101 ≈ 0.752)
		// is the first size to trigger rehash.
		if (((float) _size / _table.length) > _loadFactor) {
			rehash(true);
		}

	}
	public CBHashTableLL() {
		super(101, 0.75f);
	}
	public CBHashEnumeration values() {
		return new CBHashEnumeration(VALUES, _table);
	}
	public void delete(long key) {
		remove(key);
	}
	public CBHashTableLL(int capacity) {
		super(capacity, 0.75f);
	}
	public boolean contains(long key) {
		return get(key) != 0;
	}
	public synchronized long remove(long key) {
		if (key == 0) {
			throw new java.lang.NullPointerException("CBHashTableLL.remove, key : "+key);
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
				long l = hp._LValue;
				hp = null;
				return l;
			}
			prev = hp;
		}
		return 0;
	}
	public CBHashTableLL(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}
}
