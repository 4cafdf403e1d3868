// Stand-in: replaces the request and reply packet of the remote job scheduler. retCode 1 marks a
// failure, with its message in retVal.
package cb.js.remote;

import java.io.Serializable;
import java.util.List;

public class CommPacket implements Serializable {

	public int methodID;
	public List params;
	public Object retVal;
	public int retCode;
}
