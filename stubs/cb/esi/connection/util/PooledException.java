// Stand-in: replaces the service bus (ESI) client's failure of a pooled connection.
package cb.esi.connection.util;

public class PooledException extends Exception {

	public PooledException(String message) {
		super(message);
	}
}
