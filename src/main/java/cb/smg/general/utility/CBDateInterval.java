/*
 * Holds a begin and end date and tells where a date or another interval falls relative to them.
 * checkDate places a single date, and hasCoincide builds on it to classify overlap. The two-date
 * constructor and dbToDateInterval reject an end before the begin, while the no-argument form
 * spans CBDate.getMINDate to getMAXDate.
 */
package cb.smg.general.utility;

public class CBDateInterval {
	
	private CBDate beginDate;
	private CBDate endDate;
	// 0 diye dönecek -> Gelen dateInterval bu dateInterval ile kesişmiyor.
	// 1 diye dönecek -> Gelen dateInterval kesişiyor ve başı bu dateInterval'in başından önce.
	// 2 diye dönecek -> Gelen dateInterval kesişiyor ve başı bu dateInterval'in içinde.
	public int hasCoincide(CBDateInterval dateInterval) {
		// The intervals are disjoint only when the other one starts after this end or ends before
		// this begin; because both tests are strict, touching ends count as overlap.
		if(
				dateInterval.beginDate.greaterThan(endDate)
				||
				dateInterval.endDate.smallerThan(beginDate)
		) {
			return 0;
		}
		// Past the first test the intervals overlap, so a nonzero checkDate means the other begin
		// lies before this begin. For days 10 to 20, an interval 5 to 12 returns 1 and an interval
		// 12 to 30 returns 2.
		if(
						checkDate(dateInterval.beginDate)!=0
		) {
			return 1;
		}
		if(
				checkDate(dateInterval.beginDate)==0
		) {
			return 2;
		}
		return -1;
	}
	public CBDateInterval(CBDate beginDate, CBDate endDate) throws CBException {
		if (endDate.smallerThan(beginDate))
			throw new CBException(CBSMGExceptions.END_DATE_SMALLER_THAN_START_DATE, null);
		this.beginDate = beginDate;
		this.endDate = endDate;
	}
	
	public CBDate getBeginDate() {
		return beginDate;
	}
	
	public CBDate getEndDate() {
		return endDate;
	}
	
	/**
	 * Assigns without the begin-before-end check that the constructor makes.
	 */
	public void setBeginDate(CBDate newBeginDate) {
		beginDate = newBeginDate;
	}
	
	public CBDateInterval() { 
		this.beginDate = CBDate.getMINDate();
		this.endDate = CBDate.getMAXDate();
	}
	
	public static CBDateInterval dbToDateInterval(String dbBeginDate, String dbEndDate) throws CBException {
		return new CBDateInterval(CBDateFactory.newCBDate(dbBeginDate), CBDateFactory.newCBDate(dbEndDate));
	}
	
	/**
	 * Both bounds are inclusive: 1 after the end, -1 before the begin, 0 otherwise.
	 */
	public int checkDate(CBDate cbDate) {
		return cbDate.greaterThan(endDate) ? 1 : cbDate.smallerThan(beginDate) ? -1 : 0;
	}
	
	public void setEndDate(CBDate newEndDate) {
		endDate = newEndDate;
	}
	
	public int getInterval() {
		return (CBDate.difference(beginDate,endDate));
	}
	
	public String toString() {
		return (new StringBuffer(String.valueOf(beginDate.toString("/"))).append("-").append(endDate.toString("/"))).toString();
	}
	
}
