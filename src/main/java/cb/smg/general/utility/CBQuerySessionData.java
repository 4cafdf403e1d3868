package cb.smg.general.utility;

/**
 * This is Class consists of Meta data from .qry file for Track ID and Time Stamp locaiton in for Insert and Delete
 * queries.
 */


public class CBQuerySessionData {
	/**
	 * Positions of the track id and the last update value in the query;
	 * entries are chained through _next.
	 */
	int oidPosition = 0;
	int lastupdatePosition = 0;
	/**
	 * Null on the last entry of the chain.
	 */
	CBQuerySessionData _next = null;

}
