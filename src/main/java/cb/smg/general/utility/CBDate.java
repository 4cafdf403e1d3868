/*
 * Wraps a GregorianCalendar as a date-only value with one-based months, zero-padded string forms,
 * day-difference arithmetic and locale-dependent names, leaving holiday and working-day rules to
 * subclasses. Instances come from CBDateFactory, which calls initYMD or initDefault to set the
 * date, while invalidate and clear put an instance back to its initial state and next and level
 * hold the CBPooledObject bookkeeping. Nearly every instance method first calls needToBeStopped,
 * so a flagged StopProcessInfo turns any date access into a CBTimeoutError. add and subtract
 * return a new factory instance holding a clone of this calendar, whereas increment, decrement and
 * the setters change this instance.
 */
package cb.smg.general.utility;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public  abstract class   CBDate implements Serializable, CBPooledObject  {

	/**
	 * Link and level exposed through the CBPooledObject accessors; invalidate resets both to these
	 * initial values.
	 */
	private CBPooledObject next = null;
	private int level = 0;
	
	/**
	 * When set and its stopProcessNeeded flag is true, needToBeStopped aborts calls; it is
	 * assigned only through setSPI.
	 */
	StopProcessInfo sPI = null; 
	
    /**
     * Holds the date; the constructors and initYMD keep the time at midnight, and the difference
     * methods work on its millisecond instant.
     */
    protected GregorianCalendar     calendar = null;
    /**
     * Supplies weekday and month names; built from the default language's locale and replaced by
     * setLocale.
     */
    private   DateFormatSymbols dateFormatSymbols;
    
    /**
     * These equal the Calendar field codes, so increment, decrement, add and subtract pass them
     * straight to Calendar.add.
     */
    public static final int MONTH = Calendar.MONTH;    
    public static final int YEAR  = Calendar.YEAR;
    public static final int DAY   = Calendar.DATE;
    
	public static CBDate getMINDate() {
		return CBDateFactory.newCBDate(1,1,1);
	}

	void setYear(int year) {
		needToBeStopped();
		calendar.set(Calendar.YEAR, year);
	}
	
	public int toDB() {
		needToBeStopped();
		return Integer.parseInt(toDBString());
	}
	
	/**
	 * Calendar numbers Sunday 1 to Saturday 7; subtracting one and mapping 0 to 7 yields Monday 1
	 * through Sunday 7, e.g. Wednesday (4) gives 3 and Sunday gives 7.
	 */
	public int getDayOfWeek() {
    	needToBeStopped();
    	int val = calendar.get(Calendar.DAY_OF_WEEK) - 1 ;
    	return (val == 0)?7:val;
    }
	
	public String getShortDayString() {
		needToBeStopped();
		// The weekday name arrays are indexed by the DAY_OF_WEEK values 1 to 7 directly, so no
		// shift is applied.
		return dateFormatSymbols.getShortWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
	}
	
	/**
	 * Only the year argument affects isLeapYear; the February 1 date just gives the calendar an
	 * instance to call it on.
	 */
	public static int getNumberOfDaysInYear(int year)
	{
		GregorianCalendar clndr = new GregorianCalendar(year,Calendar.FEBRUARY,1);
		
		return (clndr.isLeapYear(year))?366:365;
	}
	

	/**
	 * month is one-based, so month % 12 is the zero-based index of the following month, with 12
	 * wrapping to 0. The walk starts on the 27th, which every month has, and lastDate keeps the
	 * day before each step: for February 2024 it visits 27, 28, 29 and stops at March 1, returning
	 * 29.
	 */
	public static int getNumberOfDaysInMonth(int year, int month)
	{
		int lastDate = 27;
		GregorianCalendar clndr = new GregorianCalendar(year,month-1,lastDate);
		
		int month_p1 = (month %12);
		
		// step forward from the 27th until the next month is reached
		while(clndr.get(Calendar.MONTH) != month_p1)
		{
			lastDate = clndr.get(Calendar.DATE);
			clndr.add(Calendar.DATE,1);
		}
		
		return lastDate;
	}
	
	public abstract boolean isHoliday();

	public abstract boolean isOfficialHoliday();

	/**
	 * Month is turned into Calendar's zero-based index; Calendar.AM is 0, so the next line keeps
	 * the hour at midnight, and zeroed milliseconds make instant comparisons see only the date.
	 */
	public CBDate(int year, int month, int date) {
		calendar = new GregorianCalendar(year, month - 1 , date, 0, 0, 0);
		calendar.set(Calendar.HOUR_OF_DAY, Calendar.AM);
		calendar.set(Calendar.MILLISECOND, 0);
		
		dateFormatSymbols = new DateFormatSymbols(CBMultiLangCache.getInstance().getDefaultLanguage().getLocale());	
	}

	/**
	 * Resets the time zone to the default, sets a fixed placeholder date at midnight and restores
	 * the default-language names; invalidate calls this.
	 */
	public void clear() {
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.clear();
		calendar.set(1959,Calendar.FEBRUARY,1,0,0,0);
		setLocale(CBMultiLangCache.getInstance().getDefaultLanguage().getLocale());
	}

	/**
	 * Converts Calendar's zero-based month to the range 1 to 12.
	 */
	public int getMonth() {
		needToBeStopped();
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	/**
	 * obj must be a non-null CBDate or the cast fails; Calendar.equals compares the instant and
	 * calendar settings such as time zone, not just the day.
	 */
	public boolean equals(Object obj) {
		needToBeStopped();
		return calendar.equals(((CBDate)obj).calendar);
	}

	public int getDay() {
		needToBeStopped();
		return calendar.get(Calendar.DATE);
	}

	/**
	 * The calendar starts at the current moment; the factory's initYMD or initDefault call then
	 * sets the date and clears the time.
	 */
	public CBDate() {
		calendar = new GregorianCalendar();
		dateFormatSymbols = new DateFormatSymbols(CBMultiLangCache.getInstance().getDefaultLanguage().getLocale());
	}

	/**
	 * Strict comparison of instants; two equal dates give false here and in smallerThan.
	 */
	public boolean greaterThan(CBDate cbDate) {
		needToBeStopped();
		return calendar.after(cbDate.calendar);
	}

	public boolean smallerThan(CBDate cbDate) {
		needToBeStopped();
		return calendar.before(cbDate.calendar);
	}

	public void setLocale(Locale locale) {
		needToBeStopped();
		dateFormatSymbols = new DateFormatSymbols(locale);
	}
	
	/**
	 * Throws CBTimeoutError once sPI reports stopProcessNeeded; with sPI null it never throws.
	 */
	protected void needToBeStopped()
	{
		if(sPI != null && sPI.stopProcessNeeded)
			throw new CBTimeoutError(CBSMGExceptions.TRANSACTION_TIMEOUT);	
	}
	
	public String getDayString() {
		needToBeStopped();
		return dateFormatSymbols.getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
	}
	
	public abstract int differenceInWorkingDate(CBDate date2) throws CBException;

	/**
	 * Copies from this date into cDate, not the reverse; only year, month and day move, cDate's
	 * time is reset by initYMD, and a null target is ignored.
	 */
	public void copy(CBDate cDate) {
		needToBeStopped();
		if (cDate == null)
			return ;
		cDate.initYMD(getYear(), getMonth(), getDay());
	}

	void setDay(int day) {
		needToBeStopped();
		calendar.set(Calendar.DATE, day);
	}

	/**
	 * Only the YEAR, MONTH and DAY codes move the date; any other type is ignored. Calendar.add
	 * clamps the day, so 31 January plus one MONTH gives the last day of February.
	 */
	public void increment(int type) {
		needToBeStopped();
		switch (type) {
		case CBDate.YEAR:
		case CBDate.MONTH:
		case CBDate.DAY:
			calendar.add(type , 1);
			break;
		}
	}

	/**
	 * Left-pads with zeros up to length; longer values are returned unchanged, e.g. (7, 2) gives
	 * "07" and (2024, 2) gives "2024".
	 */
	private String formatToString(int val, int length) {
		needToBeStopped();
		StringBuffer temp = new StringBuffer(String.valueOf(val));
		int actualLength = temp.length();
		for (int i = 0; i < (length - actualLength); i++)
			temp = temp.insert(0, "0");
		return temp.toString();
	}

	/**
	 * True when this date is before or equal to cbDate.
	 */
	public boolean sEqualTo(CBDate cbDate) {
		needToBeStopped();
		return (!smallerThan(cbDate) && !equals(cbDate))?false:true;		
	}
  
  public void setLevel(int lvl)
  {
  	level = lvl;	
  }

	/**
	 * The factory instance starts at the process date, then its calendar is replaced by a clone of
	 * this one moved back by number units of the Calendar field type, so this date is unchanged.
	 */
	public CBDate subtract(int type,int number) {
		needToBeStopped();
		CBDate newCBDate = CBDateFactory.newCBDate();		
		newCBDate.calendar = (GregorianCalendar) calendar.clone();
		newCBDate.calendar.add(type, -number);		
		return newCBDate; 
	}
	
	public int getLevel()
	{
		return level;
	}
	
	/**
	 * Each call takes a new instance from the factory rather than returning a shared constant.
	 */
	public static CBDate getMAXDate() {
		return CBDateFactory.newCBDate(9999, 12, 31);
	}

	public int yearLength() {
		needToBeStopped();
		return isLeapYear() ? 366 : 365;	
	}

	/**
	 * Queries PRM_TATILGUNLERI reference data with GUN set to this date's yyyymmdd string and
	 * RESMI set to "1"; any returned row gives true.
	 */
	public boolean isResmiHoliday() {
		needToBeStopped();
		CBReferenceData refData = new CBReferenceData("PRM_TATILGUNLERI");
		Hashtable ht = new Hashtable();
		ht.put("GUN",this.toDBString());
		ht.put("RESMI","1");
		Vector vect = refData.get(null,ht);
		
	
		if(vect.size() != 0)
			return true;
		
		return false;
	}

	/**
	 * Month name arrays are zero-based like Calendar.MONTH, so the raw field indexes them
	 * directly.
	 */
	public String getShortMonthString() {
		needToBeStopped();
		return dateFormatSymbols.getShortMonths()[calendar
				.get(Calendar.MONTH)];
	}

	/**
	 * Accepts exactly eight characters split as yyyy, mm, dd, e.g. "20240315" gives year 2024,
	 * month index 2, day 15. Wrong length and non-numeric text both raise CBException
	 * ILLEGAL_FORMAT with the input and "Date" in the bag. The calendar is lenient, so a part such
	 * as month 13 rolls over instead of failing.
	 */
	public CBDate(String yyyymmdd) throws CBException{

		int date;

		if (yyyymmdd.length() != 8) {
			CBBag bag = CBBagFactory.createBag();
			bag.put(4376, yyyymmdd);
			bag.put(4227, "Date");
			throw new CBException(CBSMGExceptions.ILLEGAL_FORMAT, bag);
		}else		
		try {
			date = Integer.parseInt(yyyymmdd);
			calendar = new GregorianCalendar(date / 10000,
											 ((date % 10000) / 100) - 1,
											  date % 100, 0, 0, 0);
			calendar.set(Calendar.HOUR_OF_DAY, Calendar.AM);
			calendar.set(Calendar.MILLISECOND, 0);
		} catch (NumberFormatException e) {
				CBBag bag = CBBagFactory.createBag();
				bag.put(4376, yyyymmdd);
				bag.put(4227, "Date");
				throw new CBException(CBSMGExceptions.ILLEGAL_FORMAT, bag);
		}
		dateFormatSymbols = new DateFormatSymbols(CBMultiLangCache.getInstance().getDefaultLanguage().getLocale());	
	}

	/**
	 * Passes month straight to Calendar.MONTH, so it expects the zero-based index, unlike getMonth
	 * and initYMD which use 1 to 12.
	 */
	void setMonth(int month) {
		needToBeStopped();
		calendar.set(Calendar.MONTH, month);
	}
	
	private void setSPI(StopProcessInfo spi) {
		this.sPI = spi;		
	}
	
	/**
	 * Returns -1, 1 or 0 by comparing instants.
	 */
	public int compareTo(CBDate cbDate) {
		needToBeStopped();
		return (smallerThan(cbDate) ? (-1) : (greaterThan(cbDate) ? 1 : 0));
	}

	public boolean isLeapYear() {
		needToBeStopped();
		return calendar.isLeapYear(getYear());
	}

	/**
	 * Signed whole-day difference, first minus second. Math.round rounds halves upward, so
	 * negatives are rounded on their magnitude to keep rounding symmetric: -1.5 days gives -2, not
	 * -1. Rounding also absorbs a daylight-saving hour, e.g. 0.958 days becomes 1.
	 */
	public static int differenceSign(CBDate cbDate_cikarilan, CBDate cbDate_cikan) {
        double l1 = cbDate_cikarilan.calendar.getTime().getTime();
        double l2 = cbDate_cikan.calendar.getTime().getTime();
        double diff = (l1-l2) / 86400000d;
        
        if( diff < 0 )
            return -1* (int)Math.round((diff)*-1);
        else
            return (int)Math.round(diff);
	}

	/**
	 * Same calculation as the static form, with this date as the first operand.
	 */
	public int differenceSign(CBDate cbDate_cikan) {
        CBDate cbDate_cikarilan = this;
        
		double l1 = cbDate_cikarilan.calendar.getTime().getTime();
        double l2 = cbDate_cikan.calendar.getTime().getTime();
        double diff = (l1-l2) / 86400000d;
        
        if( diff < 0 )
            return -1* (int)Math.round((diff)*-1);
        else
            return (int)Math.round(diff);
	}

	/**
	 * Puts the object back to its initial state: placeholder date, default names, no link and
	 * level 0.
	 */
	public void invalidate() {
		clear();
		next = null;
		level = 0;
	}

	public abstract CBDate getLastWorkingDayOfWeek() throws CBException;
	
	/**
	 * Same walk as the static version but on a clone moved to the 27th, so this date is untouched;
	 * month_p1 is the next month's zero-based index, wrapping December to 0.
	 */
	public int getNumberOfDaysInMonth()
	{
		needToBeStopped();
		int lastDate = 27;
		GregorianCalendar clndr = (GregorianCalendar) calendar.clone();
		clndr.set(Calendar.DATE,lastDate);
		int month_p1 = (clndr.get(Calendar.MONTH) + 1) % 12;
		while(clndr.get(Calendar.MONTH) != month_p1)
		{
			lastDate = clndr.get(Calendar.DATE);
			clndr.add(Calendar.DATE,1);
		}
		
		return lastDate;
	}
	
	public static CBDate getLastDayOfMonth(int year,int month)
	{
		int lastDate = 27;
		GregorianCalendar clndr = new GregorianCalendar(year,month-1,lastDate);
		
		while(clndr.get(Calendar.MONTH) != month%12)
		{
			lastDate = clndr.get(Calendar.DATE);
			clndr.add(Calendar.DATE,1);
		}
		
		return CBDateFactory.newCBDate(year,month,lastDate);
	}
	
	public void decrement(int type) {
		needToBeStopped();
		switch (type) {
		case CBDate.YEAR:
		case CBDate.MONTH:
		case CBDate.DAY:
			calendar.add(type , -1);
			break;
		}
	}

    /**
     * Sets the date to the system process date from CBSystem; the no-argument factory method calls
     * this.
     */
    void initDefault() {
    	needToBeStopped();
    	initYMD(CBSystem.getInstance().getProcessDateYear(),
				CBSystem.getInstance().getProcessDateMonth(),
				CBSystem.getInstance().getProcessDateDay());
    }

	public abstract CBDate getNextWorkingDate() throws CBException;
	
	public abstract CBDate getNextOfficialWorkingDate() throws CBException;

	public int getNumberOfDaysInYear() {
		needToBeStopped();
		return (calendar.isLeapYear(getYear()))?366:365;
	}

	/**
	 * Builds day, month, year with the separator between, e.g. 5 March 2024 with "/" gives
	 * "05/03/2024"; toString() uses an empty separator and yields "05032024".
	 */
	public String toString(String separator) {
		needToBeStopped();
		return new StringBuffer(String.valueOf(formatToString(getDay(), 2)))
				.append(separator).append(formatToString(getMonth(), 2))
				.append(separator).append(
						formatToString(getYear(), 4)).toString();
	}
	
	/**
	 * Returns a new factory instance holding a clone of this calendar moved by dayNum days, which
	 * may be negative.
	 */
	public CBDate add(int dayNum)
	{
		needToBeStopped();
		CBDate newCBDate = CBDateFactory.newCBDate();
		
		newCBDate.calendar = (GregorianCalendar) calendar.clone();
		newCBDate.calendar.add(Calendar.DATE,dayNum);
		
		return newCBDate;
	}
	
	public CBDate add(int type, int number)
	{
		needToBeStopped();
		CBDate newCBDate = CBDateFactory.newCBDate();
		newCBDate.calendar = (GregorianCalendar) calendar.clone();
		newCBDate.calendar.add(type,number);
		
		return newCBDate;
	}


    /**
     * clear wipes every field including the time, so the date ends at midnight; the time zone is
     * kept and month is converted from one-based.
     */
    void initYMD(int year, int month, int day)
    {
    	needToBeStopped();
    	calendar.clear();
		calendar.set(year, month - 1, day, 0, 0, 0);
    }


	/**
	 * With exclusive true the date must lie strictly between the bounds; with false either bound
	 * itself also counts.
	 */
	public boolean between(CBDate minDate, CBDate maxDate,boolean exclusive) {
		needToBeStopped();
		if (exclusive){
			if (greaterThan(minDate) && smallerThan(maxDate)){
				return true;
			}
		}else {			
				 if(gEqualTo(minDate) && sEqualTo(maxDate))
				 	return true;
		}
		return false;
	}

	/**
	 * Produces yyyymmdd, e.g. 5 March 2024 gives "20240305"; toDB parses this into the int
	 * 20240305 and isResmiHoliday uses it as a key.
	 */
	public String toDBString() {
		needToBeStopped();
		return new StringBuffer(String.valueOf(formatToString(getYear(), 4)))
				.append(formatToString(getMonth(), 2)).append(
						formatToString(getDay(), 2)).toString();
	}

	public void setNext(CBPooledObject obj) {
		next = obj;
	}
	
	/**
	 * Only year, month and day are carried into the new factory instance, whose time is midnight.
	 */
	public Object clone()
	{
		return CBDateFactory.newCBDate(this.getYear(),this.getMonth(),this.getDay());
	}

	public String toString() {
		needToBeStopped();
		return toString("");
	}

	public boolean gEqualTo(CBDate cbDate) {
		needToBeStopped();
		return (!greaterThan(cbDate) && !equals(cbDate))?false:true;
	}

	/**
	 * Absolute day count between the two instants, rounded so a daylight-saving hour does not lose
	 * a day; argument order does not matter.
	 */
	public static int difference(CBDate cbDate1, CBDate cbDate2) {

        double l1 = cbDate1.calendar.getTime().getTime();
        double l2 = cbDate2.calendar.getTime().getTime();
        if (l1>= l2)
          return(int)Math.round((l1-l2) / 86400000d);
        else
          return (int)Math.round((l2-l1) / 86400000d);	
	}

	public int difference(CBDate cbDate) {
		
        double l1 = calendar.getTime().getTime();
        double l2 = cbDate.calendar.getTime().getTime();

		if (l1 >= l2)
			return (int) Math
					.round((l1 - l2) / 86400000d);
		else
			return (int) Math
					.round((l2 - l1) / 86400000d);
	}

	public CBPooledObject getNext() {
		return next;
	}
	
	public abstract CBDate getPreviousWorkingDate() throws CBException;
	
	public abstract CBDate getPreviousOfficialWorkingDate() throws CBException;
	
	public String getMonthString() {
		needToBeStopped();
		return dateFormatSymbols.getMonths()[calendar.get(Calendar.MONTH)];
	}

	/**
	 * Takes the process date's year and asks the concrete class for the working days between 1
	 * January and 31 December of that year.
	 */
	public static int getWorkingDateNumberInYear() throws CBException {
		CBDate date = CBDateFactory.newCBDate();
		
		CBDate firstDay = CBDateFactory.newCBDate(date.getYear(),1,1);
		
		CBDate lastDay = CBDateFactory.newCBDate(date.getYear(),12,31);
		
		return firstDay.differenceInWorkingDate(lastDay);
	}

	public CBDate getLastDayOfMonth() {
		needToBeStopped();
		int lastDate = 27;
		GregorianCalendar clndr = (GregorianCalendar) calendar.clone();
		clndr.set(Calendar.DATE,lastDate);
		
		int month_p1 = (clndr.get(Calendar.MONTH) + 1) % 12;
		
		while(clndr.get(Calendar.MONTH) != month_p1)
		{
			lastDate = clndr.get(Calendar.DATE);
			clndr.add(Calendar.DATE,1);
		}
		
		return CBDateFactory.newCBDate(getYear(),getMonth(),lastDate);
	}

	public CBDate subtract(int dayNum) {
		needToBeStopped();
		return add(-dayNum);
	}

	public int getYear() {
		needToBeStopped();
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * The dates are swapped so cbDate1 is the later one, then years, months and days are weighted
	 * by yilGunu and ayGunu.
	 */
	public static int difference(CBDate cbDate1, CBDate cbDate2, int ayGunu,
			int yilGunu) {
		
		// Day count using fixed month (ayGunu) and year (yilGunu) lengths.
	
		if (cbDate1.smallerThan(cbDate2)) {
			CBDate temp = cbDate1;
			cbDate1 = cbDate2;
			cbDate2 = temp;
		}

		// Days above ayGunu are capped, so with ayGunu 30 the 31st counts as the 30th.
		int day1 = cbDate1.getDay() > ayGunu ? ayGunu : cbDate1.getDay();
		int day2 = cbDate2.getDay() > ayGunu ? ayGunu : cbDate2.getDay();

		// With ayGunu 30 and yilGunu 360, 31 January 2024 to 1 March 2024 gives 0*360 + (3-1)*30 +
		// (1-30) = 31.
		return ((cbDate1.getYear() - cbDate2.getYear()) * yilGunu)
				+ ((cbDate1.getMonth() - cbDate2.getMonth()) * ayGunu)
				+ (day1 - day2);
	}

	/**
	 * Instance form with this date as one operand; the swap makes argument order irrelevant.
	 */
	public int difference(CBDate cbDate2, int ayGunu,	int yilGunu) {
		
		CBDate cbDate1 = this;
		
		// Day count using fixed month (ayGunu) and year (yilGunu) lengths.
	
		if (cbDate1.smallerThan(cbDate2)) {
			CBDate temp = cbDate1;
			cbDate1 = cbDate2;
			cbDate2 = temp;
		}

		int day1 = cbDate1.getDay() > ayGunu ? ayGunu : cbDate1.getDay();
		int day2 = cbDate2.getDay() > ayGunu ? ayGunu : cbDate2.getDay();

		return ((cbDate1.getYear() - cbDate2.getYear()) * yilGunu)
				+ ((cbDate1.getMonth() - cbDate2.getMonth()) * ayGunu)
				+ (day1 - day2);		
	}

	public abstract boolean isIMKBHoliday();

	public static CBDate getLastWorkingDayOfWeek(CBDate currentDate) throws CBException {
		return currentDate.getLastWorkingDayOfWeek();
	}

	/**
	 * Delegates to the first date's subclass implementation.
	 */
	public static int differenceInWorkingDate(CBDate cbDate1, CBDate cbDate2) throws CBException {
		return cbDate1.differenceInWorkingDate(cbDate2);		
	}
	
}
