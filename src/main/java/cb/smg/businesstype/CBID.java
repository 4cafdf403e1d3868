package cb.smg.businesstype;

public abstract class CBID implements Cloneable, Comparable{
	protected String value;
/**
 * @return byte
 */
public abstract byte getIdType();
/**
 * @return byte
 */
public abstract byte getDataType();
/**
 * @return java.lang.String
 */
public String toString() {
	return value;
}

/**
 * copies this value into the given CBID.
 */
public void copy(CBID p) {
	// Only the value is copied; the target keeps its own type.
	p.value = this.value;
	return;
}

/**
 * comparator that delegates the comparison to the string value of the CBID objects
 */
public int compareTo(Object id){
	// Orders by text, not number: "10" sorts before "9".
	return (this.value.compareTo(id.toString()));
}

public abstract boolean equals(Object o);

}
