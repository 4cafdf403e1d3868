/*
 * Default CBSystem, used when the configured class can not be created; its credit value date logic
 * matches the base class.
 */
package cb.smg.general.utility;

public final class CBSystemImpl extends CBSystem {
	public CBDate getCreditValueDate() throws CBException {
		CBDate dt = null;
		CBDate currentDate = getDate();
		dt = currentDate.getNextWorkingDate();
		if (dt.getYear() != getDate().getYear()) {
			dt = CBDateFactory.newCBDate(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay());
		}
		return dt;
	}

}
