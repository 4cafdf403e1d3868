/*
 * Pool element whose next link lets CBPoolLinkedList chain it without separate nodes.
 */
package cb.smg.general.utility;

public interface CBPooledObject {
	public CBPooledObject getNext();
	public void setLevel(int level);
	public void invalidate();
	public void clear();
	public int getLevel();
	public void setNext(CBPooledObject next);
}
