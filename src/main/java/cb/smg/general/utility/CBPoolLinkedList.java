/*
 * Synchronized FIFO queue that chains CBPooledObject elements through their own next links,
 * appending at linkTail, removing from linkHead and keeping size in step.
 */
package cb.smg.general.utility;

public class CBPoolLinkedList {

	public long size = 0;
	public CBPooledObject linkHead = null;
	public CBPooledObject linkTail = null;

	public synchronized void addItem(CBPooledObject obj) {
		
		if (obj ==  null )
		 return;
		
		// Clearing the link keeps an element from bringing an old chain with it.
		obj.setNext(null);
		if(linkHead == null) {
			linkHead = obj;
			linkTail = obj;
		 } else {
			linkTail.setNext(obj);
			linkTail = obj;
		 }
		size++;
	 }
	/**
	 * Links the other list's nodes in place; the source list keeps its own fields. An empty list
	 * adds nothing.
	 */
	public synchronized void addItem(CBPoolLinkedList obj) {
		if (obj ==  null || obj.linkHead == null)
		 return;
		
		if(linkHead == null) {
			linkHead = obj.linkHead;
			linkTail = obj.linkTail;
		 } else {
			linkTail.setNext(obj.linkHead);
			linkTail = obj.linkTail;
		 }
		size += obj.size;
		obj = null;
	 }

	/**
	 * Returns the oldest element with its link cleared, or null when the queue is empty.
	 */
	public synchronized CBPooledObject removeItem() {
		CBPooledObject obj = null;
		if(linkHead!=null) {
			obj = linkHead;
			linkHead = linkHead.getNext();
			if(linkHead==null) {
				linkTail = null;
			 }
			size--;
			obj.setNext(null);
		 }
		return obj;		
	 }
}
