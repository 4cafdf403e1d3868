/*
 * Writes queued log elements to the database from one background thread. log appends to a shared
 * Vector. run wakes every 60 seconds or when stop notifies it, then persists the whole queue on
 * one connection in a single commit, rolling back and logging on failure. After stop, the loop
 * drains once more before it exits.
 */
package cb.smg.general.utility;


import java.sql.Connection;
import java.util.Vector;

public class CBDBLogger
	implements Runnable
{
	public void run() {
		do {
			try {
				synchronized(this) {
					if(CONTINUE)
						wait(60000L);
				}
			}
			catch(Exception ignored) { }
			Connection conn = null;
			try {
				if(hasMoreElements()) {
					conn = CBDataSource.getConnection();
					if(conn != null) {
						conn.setAutoCommit(false);
						do {
							// Elements are removed before they are persisted, so those taken
							// before a failure are not put back after the rollback.
							CBLogElement logElement = getLogElement();
							if(logElement != null)
								logElement.persist(conn);
						} while(hasMoreElements());
						conn.commit();
					}
				}
			}
			catch(Exception e) {
				try {
					if(conn != null)
						conn.rollback();
				}
				catch(Exception rollbackError) { }
				CBLogManager.log(CBLogManager.APP_ERROR, "CBDBLogger.run", (new StringBuffer("Exception : ")).append(e.getClass().getName()).append(" Detail : ").append(e.getMessage()).toString());
			}
			finally {
				CBDataSource.closeConnection(conn);
				conn = null;
			}
		} while(CONTINUE);
	}

	public void start() {
		if(m_thread == null || !m_thread.isAlive()) {
			m_thread = new Thread(this, "CBLOGMANAGER");
			// Must be set before the thread starts, or run() would end after one pass.
			CONTINUE = true;
			m_thread.start();
		}
	}

	private boolean hasMoreElements() {
		return !queue.isEmpty();
	}

	public Thread getThread() {
		return m_thread;
	}

	private CBLogElement getLogElement() {
		// The size is checked again inside the lock so that two callers cannot both remove the
		// last element.
		if(queue.size() > 0) {
			synchronized(queue) {
				if(queue.size() > 0)
					return (CBLogElement)queue.remove(0);
			}
		}
		return null;
	}

	public void stop() {
		synchronized(this) {
			CONTINUE = false;
			notify();
		}
	}

	public void log(CBLogElement logElement) {
		queue.add(logElement);
	}

	public void interrupt() {
		if(m_thread == null)
			return;
		else {
			m_thread.interrupt();
			return;
		}
	}

	private Thread m_thread;
	private boolean CONTINUE;
	private Vector queue;

	public CBDBLogger() {
		m_thread = null;
		CONTINUE = false;
		queue = new Vector();
	}
}
