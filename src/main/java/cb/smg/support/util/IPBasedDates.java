package cb.smg.support.util;

/**
 * The system dates (yyyymmdd) that the clients at one IP address work on.
 */
public class IPBasedDates {
	public int oltpdate;
	public int batchdate;
	public int processdate;
}
