/*
 * Creates CBDate instances of the concrete class named by CBFlags, taking them from CBPool, sized
 * to 200 for that class, and setting their date before returning them.
 */
package cb.smg.general.utility;

import cb.smg.directory.CBFlags;

public class CBDateFactory {
	
	private static Class dateImpl = null;
	
	static {
		// A missing or unloadable class aborts class initialisation, so later uses of the factory
		// fail.
		try {
			dateImpl = Class.forName(CBFlags.getDateImplClassName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExceptionInInitializerError(e);
		}
		CBPool.getInstance().setPoolSize(dateImpl, 200);
	}
	
	private CBDateFactory(){		
	}
	
	public static CBDate newCBDate(){
		
		CBDate date = (CBDate)CBPool.getInstance().get(CBDateFactory.dateImpl);
		date.initDefault();
		
		return date ;
		
	}
	
	
	public static CBDate newCBDate(String yyyymmdd){
		
		if(yyyymmdd.length() != 8)
			throw new IllegalArgumentException("CBDateFactory.newCBDate, inputlength < 8");

		return newCBDate(Integer.parseInt(yyyymmdd));
		
	}

	
	/**
	 * Splits yyyymmdd arithmetically, e.g. 20240315 becomes (2024, 3, 15); the month stays
	 * one-based for initYMD.
	 */
	public static CBDate newCBDate( int date ){
		return newCBDate( date / 10000, (date % 10000) / 100, date % 100 );
	}
	
	public static CBDate newCBDate( int year, int month, int day ){
		
		CBDate date = (CBDate)CBPool.getInstance().get(CBDateFactory.dateImpl);		
		date.initYMD(year,month,day);		
		return date ;			
	}

	
	
	/////////////////////////////////////////////
	
	 static CBDate getDateInstance(String strDate) {
		 
		// Builds a fresh instance outside the pool; any failure is rethrown as a RuntimeException
		// carrying only the message.
		CBDate date;
		int intDate;
		
		try{
			date = (CBDate) dateImpl.newInstance();
			intDate = Integer.parseInt(strDate);
			date.initYMD(intDate / 10000, 
						 (intDate % 10000) / 100, 
						  intDate % 100);
			return date;
		}catch( Exception e ){
			e.printStackTrace();
			throw new RuntimeException( e.getMessage() );
		}
		
	 }
}
