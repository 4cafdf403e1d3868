/*
 * Iterates a hash table's bucket array from the last bucket down, following each chain, and
 * returns each pair's long key or long value according to type.
 */
package cb.smg.general.utility;

public class CBHashEnumeration implements CBHashConstants {
	private CBHashTable.CBHashPair[] _tbl;
	private CBHashTable.CBHashPair _pair;
	private int index;
	private int type;
	public boolean hasMoreElements() {
		while (_pair == null && index > 0) {
			_pair = _tbl[--index];
		}
		if (_pair != null) {
			return true;
		}
		return false;
	}
	public CBHashEnumeration(int type, CBHashTable.CBHashPair[] table) {
		this.type = type;
		_tbl = table;
		index = _tbl.length;
	}
	public long nextElement() {
		while (_pair == null && index > 0) {
			_pair = _tbl[--index];
		}
		if (_pair != null) {
			CBHashTable.CBHashPair p = _pair;
			_pair = p.next;
			return type == KEYS ? p._key : p._LValue;
		}
		// 0 marks exhaustion; every table feeding this enumeration refuses zero in the field it
		// reads.
		return 0;
	}
}
