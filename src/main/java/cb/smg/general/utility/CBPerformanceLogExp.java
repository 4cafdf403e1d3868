package cb.smg.general.utility;

/**
 * Holds one transaction's performance record: the service, start and end date and time as strings,
 * free memory before and after, and elapsed time. Values are stored exactly as given. Nothing here
 * derives elapsedTime from the start and end fields or checks their format.
 */
public class CBPerformanceLogExp {
	private long trxID;
	private String serviceName;
	private long freeMemoryBefore;
	private long freeMemoryAfter;	
	private String startDate;
	private String startTime;
	private String endDate;
	private String endTime;
	private long elapsedTime;
/**
 * Sets the startTime.
 * @param newStartTime The startTime to set
 */
public void setStartTime(String newStartTime) {
	startTime = newStartTime;
}

/**
 * Returns the startDate.
 * @return String
 */
public String getStartDate() {
	return startDate;
}

/**
 * Sets the startDate.
 * @param newStartDate The startDate to set
 */
public void setStartDate(String newStartDate) {
	startDate = newStartDate;
}

/**
 * Sets the endDate.
 * @param newEndDate The endDate to set
 */
public void setEndDate(String newEndDate) {
	endDate = newEndDate;
}

/**
 * Sets the elapsedTime.
 * @param newElapsedTime The elapsedTime to set
 */
public void setElapsedTime(long newElapsedTime) {
	elapsedTime = newElapsedTime;
}

/**
 * Sets the trxID.
 * @param newTrxID The trxID to set
 */
public void setTrxID(long newTrxID) {
	trxID = newTrxID;
}

/**
 * Returns the freeMemoryAfter.
 * @return long
 */
public long getFreeMemoryAfter() {
	return freeMemoryAfter;
}

/**
 * Returns the trxID.
 * @return long
 */
public long getTrxID() {
	return trxID;
}

/**
 * Sets the freeMemoryAfter.
 * @param newFreeMemoryAfter The freeMemoryAfter to set
 */
public void setFreeMemoryAfter(long newFreeMemoryAfter) {
	freeMemoryAfter = newFreeMemoryAfter;
}

/**
 * Sets the freeMemoryBefore.
 * @param newFreeMemoryBefore The freeMemoryBefore to set
 */
public void setFreeMemoryBefore(long newFreeMemoryBefore) {
	freeMemoryBefore = newFreeMemoryBefore;
}

/**
 * Returns the startTime.
 * @return String
 */
public String getStartTime() {
	return startTime;
}

/**
 * Returns the freeMemoryBefore.
 * @return long
 */
public long getFreeMemoryBefore() {
	return freeMemoryBefore;
}

/**
 * Returns the endTime.
 * @return String
 */
public String getEndTime() {
	return endTime;
}

/**
 * Returns the elapsedTime.
 * @return long
 */
public long getElapsedTime() {
	return elapsedTime;
}

/**
 * Sets the endTime.
 * @param newEndTime The endTime to set
 */
public void setEndTime(String newEndTime) {
	endTime = newEndTime;
}

/**
 * Sets the serviceName.
 * @param newServiceName The serviceName to set
 */
public void setServiceName(String newServiceName) {
	serviceName = newServiceName;
}

/**
 * Returns the endDate.
 * @return String
 */
public String getEndDate() {
	return endDate;
}

/**
 * Returns the serviceName.
 * @return String
 */
public String getServiceName() {
	return serviceName;
}

}
