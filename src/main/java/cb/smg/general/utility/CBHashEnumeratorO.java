/*
 * Same bucket walk as CBHashEnumeration, last bucket first, but as a java.util.Enumeration over
 * each pair's object key or object value.
 */
package cb.smg.general.utility;

import java.util.Enumeration;

public class CBHashEnumeratorO implements Enumeration, CBHashConstants {
	private CBHashTable.CBHashPair[] _tbl;
	private CBHashTable.CBHashPair _pair;
	private int index;
	private int type;
	/**
	 * Skips empty buckets and caches the next head, so nextElement resumes from it; null marks
	 * exhaustion.
	 */
	public boolean hasMoreElements() {
		while (_pair == null && index > 0) {
			_pair = _tbl[--index];
		}
		if (_pair != null) {
			return true;
		}
		return false;
	}
	public CBHashEnumeratorO(int type, CBHashTable.CBHashPair[] table) {
		this.type = type;
		_tbl = table;
		index = _tbl.length;
	}
	public Object nextElement() {
		while (_pair == null && index > 0) {
			_pair = _tbl[--index];
		}
		if (_pair != null) {
			CBHashTable.CBHashPair p = _pair;
			_pair = p.next;
			return type == KEYS ? p._OKey : p._OValue;
		}
		return null;
	}
}
