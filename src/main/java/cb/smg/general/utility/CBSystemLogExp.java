package cb.smg.general.utility;

import java.io.FileWriter;

/**
 * Plain holder for one transaction's log entry: id, in and out bag contents, error, service name,
 * date and time.
 */
public class CBSystemLogExp {
	private long trxID;
	private String inBagContent;
	private String outBagContent;
	private String errorMessage;
	private String serviceName;

	/**
	 * Date and time are kept as given strings and are never parsed.
	 */
	private String date;
	private String time;

	/**
	 * Stored as given; this class never writes to, flushes or closes it.
	 */
	private FileWriter writer;

	/**
	 * Returns the date.
	 * 
	 * @return String
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Returns the time.
	 * 
	 * @return String
	 */
	public String getTime() {
		return time;
	}

	/**
	 * Returns the outBagContent.
	 * 
	 * @return String
	 */
	public String getOutBagContent() {
		return outBagContent;
	}

	/**
	 * Sets the errorMessage.
	 * 
	 * @param errorMessage
	 *            The errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Sets the time.
	 * 
	 * @param time
	 *            The time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Sets the writer.
	 * 
	 * @param writer
	 *            The writer to set
	 */
	public void setWriter(FileWriter writer) {
		this.writer = writer;
	}

	/**
	 * Returns the errorMessage.
	 * 
	 * @return String
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Sets the date.
	 * 
	 * @param date
	 *            The date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Sets the trxID.
	 * 
	 * @param trxID
	 *            The trxID to set
	 */
	public void setTrxID(long trxID) {
		this.trxID = trxID;
	}

	/**
	 * Sets the outBagContent.
	 * 
	 * @param outBagContent
	 *            The outBagContent to set
	 */
	public void setOutBagContent(String outBagContent) {
		this.outBagContent = outBagContent;
	}

	/**
	 * Returns the writer.
	 * 
	 * @return FileWriter
	 */
	public FileWriter getWriter() {
		return writer;
	}

	/**
	 * Returns the trxID.
	 * 
	 * @return long
	 */
	public long getTrxID() {
		return trxID;
	}

	/**
	 * Sets the inBagContent.
	 * 
	 * @param inBagContent
	 *            The inBagContent to set
	 */
	public void setInBagContent(String inBagContent) {
		this.inBagContent = inBagContent;
	}

	/**
	 * Returns the inBagContent.
	 * 
	 * @return String
	 */
	public String getInBagContent() {
		return inBagContent;
	}

	/**
	 * Sets the serviceName.
	 * 
	 * @param serviceName
	 *            The serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Returns the serviceName.
	 * 
	 * @return String
	 */
	public String getServiceName() {
		return serviceName;
	}
}
