package cb.smg.pom;

import java.io.Serializable;

/**
 * Base of the persistent data objects: a row with its OID and last-update stamp.
 */
public abstract class POMData implements Serializable {
	protected long oid;
	protected long lastUpdated;
}
