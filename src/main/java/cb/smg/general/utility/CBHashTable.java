package cb.smg.general.utility;

/**
 * Base of the primitive-long hash tables: chained buckets in _table, walked directly by the
 * subclasses and by CBHashEnumeration / CBHashEnumeratorO. Subclasses grow the table through
 * rehash(true) once _size / _table.length passes _loadFactor.
 */
public abstract class CBHashTable {

	/**
	 * One chain link. A table uses only the key and value fields of its own kind.
	 */
	public static class CBHashPair {
		long _key;
		long _LValue;
		Object _OKey;
		Object _OValue;
		CBHashPair next;

		CBHashPair(long key, long value) {
			_key = key;
			_LValue = value;
		}
		CBHashPair(long key, Object value) {
			_key = key;
			_OValue = value;
		}
		CBHashPair(Object key, long value) {
			_OKey = key;
			_LValue = value;
		}
	}

	protected CBHashPair[] _table;
	protected int _size = 0;
	protected float _loadFactor;

	protected CBHashTable(int capacity, float loadFactor) {
		_table = new CBHashPair[capacity];
		_loadFactor = loadFactor;
	}

	/**
	 * Bucket index in the current _table for any value, negatives included.
	 */
	protected int hashFunc(long key) {
		return Math.floorMod(key, _table.length);
	}

	protected int newCapacity() {
		return _table.length * 2 + 1;
	}

	/**
	 * Moves every pair, by its long key, into a new array: a grown one when increaseCapacity is
	 * set, else one of the same size.
	 */
	protected void rehash(boolean increaseCapacity) {
		CBHashPair[] oldTable = _table;

		_table = new CBHashPair[increaseCapacity ? newCapacity() : oldTable.length];
		for (int i = 0; i < oldTable.length; i++) {
			CBHashPair hp = oldTable[i];
			while (hp != null) {
				CBHashPair following = hp.next;
				int hf = hashFunc(hp._key);
				hp.next = _table[hf];
				_table[hf] = hp;
				hp = following;
			}
		}
	}

	public synchronized int size() {
		return _size;
	}

	public synchronized void clear() {
		for (int i = 0; i < _table.length; i++)
			_table[i] = null;
		_size = 0;
	}
}
