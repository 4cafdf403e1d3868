// Stand-in: replaces the service bus (ESI) client's failure after a message was sent (a timeout
// whose outcome is unknown, so the transaction must roll back).
package cb.esi.connection.util;

public class PooledExceptionRollBack extends PooledException {

	public PooledExceptionRollBack(String message) {
		super(message);
	}
}
