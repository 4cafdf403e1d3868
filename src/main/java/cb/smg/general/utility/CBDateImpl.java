package cb.smg.general.utility;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Working-day logic here treats day-of-week values 6 and 7 as the weekend. Any other day is a
 * holiday only when PRM_TATILGUNLERI has a row for it with the given flag set to 1.
 */
public class CBDateImpl extends CBDate {	

	private static CBDate defaultInstance() {
		return new CBDateImpl();
	}

	private void setSPI(StopProcessInfo spi) {
		sPI = spi;
	}

    /**
	* Bu tarih ile verilen tarih arasındaki iş günlerinin sayısını verir.
	*
	* @param  	cbDate2		karşılaştırılacak tarih
	* @return   İki tarih arasındaki iş günlerinin sayısı
	*/
	public int differenceInWorkingDate(CBDate cbDate2) throws CBException
	{
		CBDateImpl cbDate1 = this;
    	CBReferenceData refData = new CBReferenceData("PRM_TATILGUNLERI");
        Hashtable ht = new Hashtable();
        Vector vect = null;
        
        CBDateImpl cikarilan = null, cikan = null, temp;
		if(cbDate1.equals(cbDate2)) {
			return 0;
		}
		// Both dates are cloned because the loop advances one of them, so neither this nor the
		// argument is changed.
		cikarilan = (CBDateImpl)cbDate1.clone();
		cikan = (CBDateImpl)cbDate2.clone();
        if (cikarilan.equals(cikan)) {
            return 0;
        }		
        // Argument order does not matter: the earlier date always becomes cikan, so the result is
        // never negative.
        if (cikarilan.smallerThan(cikan)) {
         	temp = cikarilan;
         	cikarilan = cikan;
         	cikan = temp;
        }        
        int fark = 0;
		do
		{
			// Incrementing before the check counts the days after the earlier date, up to and
			// including the later one. E.g. Friday to the following Monday gives 1 when that
			// Monday is not a holiday.
			cikan.increment(Calendar.DATE);
            int dOW = cikan.getDayOfWeek();
            if (dOW < 6)
            {
                ht.put( "GUN", cikan.toDBString() );
                ht.put( "RESMI", "1" );
                vect = refData.get( null, ht );
                
                // ht is reused and both keys are overwritten on each pass. An empty result means
                // this weekday is not an official holiday.
                if( vect.size() == 0 )
                    fark ++;
            }
		} while(  !cikan.equals(cikarilan)  );
        
		return fark;
	}
	
    /**
    * Belli bir tarihten önce gelen son iş haftası sonununu verir.<br>
    * Önce girilen tarihin içinde bulunduğu haftanýn haftasonuna bakar
    * 
    * @return	CBDate objesi döner.
    */
    public CBDate getLastWorkingDayOfWeek() throws CBException
    {
        CBDate currentDate = this;
        CBDate date = null;
        int nDay=0;
        int nMonth=0;
        int nYear=0;
        
        // Works on a copy, so this date is not moved.
        date = CBDateFactory.newCBDate(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay());
    
        // These three steps always land on a Saturday. A weekday goes to the Saturday of its own
        // week. A Saturday (+6, then +1) or a Sunday (+5, then +1) goes to the following Saturday.
        if (date.getDayOfWeek() == 6) { //cumartesi 
            date = date.add(6); 
        }

        if (date.getDayOfWeek() == 7) { //pazar
            date = date.add(5); 
        }

        if (date.getDayOfWeek() != 6) { //cumartesi gününe denk gelmiyorsa
            date = date.add(6 - date.getDayOfWeek()); 
        }
        
        // isHoliday is always true for Saturday, so the loop steps back at least to Friday, then
        // past any weekday holidays.
        while (date.isHoliday()) {
            date.decrement(Calendar.DATE);
            // If every day from the start date to the week's end is a holiday, the search restarts
            // one week later.
            if (date.compareTo(currentDate) == -1) { //denklemin sonucu -1 geldiðinde
                date = date.add(7).getLastWorkingDayOfWeek();
            }            
        }

        return date;
    }

	/**
       * Belirtilen tarihten sonra gelen ilk iş gününü verir.
       *
       * <b>Örnek</b><br>
       * CBDate cb = new CBDate(2000,9,3);<br>
       * CBDate nextworkday = cb.getNextWorkingDate();
       *
       * @return CBDate objesi döner.
       * this object couldn't be corrupted in the method	   
	*/

    public CBDate getNextWorkingDate() throws CBException
    {
        needToBeStopped();
        // A new date is built from the fields so this object stays unchanged. The result is always
        // strictly after this date.
        CBDate date = CBDateFactory.newCBDate(getYear(),getMonth(),getDay());
        CBReferenceData refData = new CBReferenceData("PRM_TATILGUNLERI");
        Hashtable ht = new Hashtable();
        Vector vect = null;

        boolean nextday = false;

        do
        {
            date.increment(Calendar.DATE);
            int dOW = date.getDayOfWeek();
            // Saturday moves straight on to Sunday. A Sunday leaves nextday false, so the next
            // pass moves to Monday. Only weekdays reach the holiday table.
            if (dOW==6)
            {
                date.increment(Calendar.DATE);
                nextday=false;
            }
            else if (dOW==7)
            {
                nextday=false;
            }
            else
            {
                ht.put( "GUN", date.toDBString() );
                ht.put( "RESMI", "1" );
                vect = refData.get( null, ht );

                nextday= (vect.size() == 0);
            }
        } while (!nextday);

        return date;
    }

    /**
     * Belirtilen tarihten sonra gelen ilk iş gününü verir.
     *
     * <b>Örnek</b><br>
     * CBDate cb = new CBDate(2000,9,3);<br>
     * CBDate nextworkday = cb.getNextWorkingDate();
     *
     * @return CBDate objesi döner.
     * this object couldn't be corrupted in the method	   
    */

    public CBDate getNextOfficialWorkingDate() throws CBException {
    	return getNextWorkingDate();
    }
    
    /**
    * Belirtilen tarihten önce gelen ilk iş gününü verir.
    *
    * <b>Örnek</b><br>
    * CBDate cb = new CBDate(2000,9,5);<br>
    * CBDate previousworkday = cb.getPreviousWorkingDate();
    *
    * @return CBDate objesi döner.
    */
    public CBDate getPreviousWorkingDate() throws CBException
    {
        needToBeStopped();
        CBDate date = CBDateFactory.newCBDate(getYear(),getMonth(),getDay());
        CBReferenceData refData = new CBReferenceData("PRM_TATILGUNLERI");
        Hashtable ht = new Hashtable();
        Vector vect = null;

        boolean nextday = false;

        // The search starts one day back, so the result is always strictly before this date.
        date.decrement(Calendar.DATE);
        while (!nextday)
        {
            ht.put( "GUN", date.toDBString() );
            ht.put( "RESMI", "1" );
            vect = refData.get( null, ht );

            // The query also runs on weekend days, but its result is then overridden below.
            nextday = (vect.size() == 0);

 			int nDOW = date.getDayOfWeek();
 			
            // Saturday is stepped back once, below, to Friday. Sunday is stepped back twice, here
            // and below.
            if (nDOW == 6)
            {
                nextday=false;                
            }
            else if (nDOW == 7)
            {
                nextday=false;
                date.decrement(Calendar.DATE);
            }
            
            // Reached for weekends and weekday holidays. A working weekday leaves the loop without
            // moving.
            if (!nextday) {
            	date.decrement(Calendar.DATE);
            }
        }

        return date;
    }
    
    /**
     * Belirtilen tarihten önce gelen ilk iş gününü verir.
     *
     * <b>Örnek</b><br>
     * CBDate cb = new CBDate(2000,9,5);<br>
     * CBDate previousworkday = cb.getPreviousWorkingDate();
     *
     * @return CBDate objesi döner.
     */
    public CBDate getPreviousOfficialWorkingDate() throws CBException {
     	return getPreviousWorkingDate();
    }


	/**
	* Belirtilen tarihin tatil günü olup olmadýðýný söyler
	*
	* @return	TRUE	tatil günüyse
	* 			FALSE	tatil günü deðilse
	*/
	public boolean isHoliday()
	{
        needToBeStopped();
       	int dOW = getDayOfWeek();
        // Weekends are holidays without a table lookup. A weekday is a holiday only if the table
        // has a row for it with RESMI = 1.
        if( dOW == 6 || dOW == 7 )
            return true;
        else
        {
            CBReferenceData refData = new CBReferenceData("PRM_TATILGUNLERI");
            Hashtable ht = new Hashtable();
            ht.put( "GUN", toDBString() );
            ht.put( "RESMI", "1" );
            Vector vect = refData.get( null, ht );
            
            if( vect.size() != 0 )
              	return true;
            else
              	return false;
        }
	}
	
	/**
	 * Belirtilen tarihin tatil günü olup olmadýðýný söyler
	 *
	 * @return	TRUE	tatil günüyse
	 * 			FALSE	tatil günü deðilse
	 */
	
	public boolean isOfficialHoliday() {
		return isHoliday();
	}	
	
	/**
	  * Belirtilen tarihin IMKB tatil günü olup olmadýðýný söyler
	  *
	  * @return	TRUE	tatil günüyse
	  * 			FALSE	tatil günü deðilse
	  */
	public boolean isIMKBHoliday()
	{
		needToBeStopped();
		int dOW = getDayOfWeek();
		if( dOW == 6 || dOW == 7 )
			return true;
		else
		{
			CBReferenceData refData = new CBReferenceData("PRM_TATILGUNLERI");
			Hashtable ht = new Hashtable();
			ht.put( "GUN", toDBString() );
			// Same rule as isHoliday, but the row must be flagged IMKB instead of RESMI.
			ht.put( "IMKB", "1" );
			Vector vect = refData.get( null, ht );
               
			if( vect.size() != 0 )
				return true;
			else
				return false;
    	}
	}

}
