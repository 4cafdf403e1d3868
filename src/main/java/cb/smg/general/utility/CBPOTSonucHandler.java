package cb.smg.general.utility;

import java.util.Hashtable;

/**
 * The Class CBPOTSonucHandler.
 */
public class CBPOTSonucHandler implements CBPooledObject {

    /** The next. */
    private CBPooledObject next = null;

    /** The level. */
    private int level = 0;
    
    /** The s p i. */
    StopProcessInfo sPI = null;
    
    /** The SONUC. */
    private Hashtable _SONUC = new Hashtable();
    
    /** The URUNADI. */
    private String _URUNADI = null;
    
    /** The ISLEMADI. */
    private String _ISLEMADI = null;

     /**
      * Gets the islemea it tum sonuclar.
      *
      * @return the islemea it tum sonuclar
      */
     public Hashtable getIslemeAitTumSonuclar() {
         // Returns the results table for the product and operation set by locate. It is null if
         // init loaded nothing under that key, and the key is "null~null" when locate was not
         // called.
         return (Hashtable) _SONUC.get( _URUNADI + "~" + _ISLEMADI );
     }
    
      /**
       * Sets the spi.
       *
       * @param spi the new spi
       */
      private void setSPI( StopProcessInfo spi )  {
        		sPI = spi;
    }

    /**
     * Sets the next.
     *
     * @param obj the new next
     */
    public void setNext( CBPooledObject obj ) { next = obj; }


    /**
     * Gets the next.
     *
     * @return the next
     */
    public CBPooledObject getNext() { return next; }


    /**
     * Sets the level.
     *
     * @param lvl the new level
     */
    public void setLevel( int lvl ) { level = lvl; }


    /**
     * Default instance.
     *
     * @return the cB pot sonuc handler
     */
    private static CBPOTSonucHandler defaultInstance() {
        return new CBPOTSonucHandler();
    }

    /**
     * Invalidate.
     */
    public void invalidate() {
    		// Resets the object for reuse from the pool: results, location and pool links are
    		// cleared, while sPI is kept.
    		clear();
		next = null;
		level = 0;
    }

    /**
     * Clear.
     */
    public void clear() {
    		_SONUC.clear();
		_URUNADI = null;
		_ISLEMADI = null;
    }


    /**
     * Gets the level.
     *
     * @return the level
     */
    public int getLevel() { return level; }

	/**
	 * Locate.
	 *
	 * @param urunAdi the urun adi
	 * @param islemAdi the islem adi
	 */
	public void locate ( String urunAdi, String islemAdi ) {
		_URUNADI = urunAdi;
		_ISLEMADI = islemAdi;
	}

    /**
     * Gets the sonuc.
     *
     * @param urunAdi the urun adi
     * @param islemAdi the islem adi
     * @param sonucAdi the sonuc adi
     * @return the sonuc
     * @throws CBException the cB exception
     */
    public CBBag getSonuc (
		String urunAdi,
		String islemAdi,
		String sonucAdi )
	throws CBException {
		Hashtable ht =
			(Hashtable) _SONUC.get( _URUNADI + "~" + _ISLEMADI );
		// A missing operation table and a missing result both end in CBException 1179.
		if ( ht == null ) {
            CBBag errBag = CBBagFactory.createBag();
            errBag.put(4263, _URUNADI);
            errBag.put(1914, _ISLEMADI);
            throw new CBException(CBSMGExceptions.POT_DEGERI_BULUNAMADI, errBag);
		}
		// The outer key comes from locate but the inner key comes from the arguments. init stores
		// results under their field 298 value, so that value must read urunAdi~islemAdi~sonucAdi
		// to be found here.
		CBBag retBag = (CBBag) ht.get( urunAdi + "~" + islemAdi + "~" + sonucAdi );
		if ( retBag == null ) {
            CBBag errBag = CBBagFactory.createBag();
            errBag.put(4263, _URUNADI);
            errBag.put(1914, _ISLEMADI);
            throw new CBException(CBSMGExceptions.POT_DEGERI_BULUNAMADI, errBag);
		}
		return retBag;
    }

	/**
	 * Instantiates a new cB pot sonuc handler.
	 */
	private CBPOTSonucHandler() {}

     /**
      * Need to be stopped.
      */
     private void needToBeStopped() {
        	// Throws CBTimeoutError 1205 only when a StopProcessInfo is set and it flags a stop.
        	if ( sPI != null ) {
                  if ( sPI.stopProcessNeeded )
                                throw new CBTimeoutError(CBSMGExceptions.TRANSACTION_TIMEOUT);        		
        	}
    }

    /**
     * Inits the.
     *
     * @param inBag the in bag
     * @throws CBException the cB exception
     */
    public void init( CBBag inBag ) throws CBException {
	    try {
			// A null bag loads nothing. init adds to the existing entries without clearing them,
			// and a repeated field 298 key replaces the earlier table or result.
			if ( inBag != null ) { 
                     int islemSize = inBag.getSize(1911);
                     CBBag currIslemBag = null, currSonucBag = null;
                     for ( int i = 0; i < islemSize; i++ ) {
		    		// Indexes with no bag are skipped.
		    		if ( inBag.existsBagKey(1911, i, -1) ) {
		    		    currIslemBag = inBag.get(1911, i, -1).toBag();
		    		    Hashtable hT = new Hashtable();
		    		    _SONUC.put( currIslemBag.get( 298 ).toString(), hT );
                                               int sonucSize = currIslemBag.getSize(3595);
                                               for ( int j = 0; j < sonucSize; j++ ) {
                                                         if ( currIslemBag.existsBagKey(3595, j, -1) ) {
		              			    	        	currSonucBag = currIslemBag.get(3595, j, -1).toBag();
		    		        		    		hT.put( currSonucBag.get( 298 ).toString(), currSonucBag );		                                 
        					        	        }		                                                         
                                                   }
                                        }
				}
			}
			
		} catch ( CBException e ) {
            // CBException id 2 is reported as 1179, other CBExceptions pass through, and any other
            // exception becomes 1178.
            if (e.id == 2)
                throw new CBException(CBSMGExceptions.POT_DEGERI_BULUNAMADI, null);
            else    
                throw e;
		} catch ( Exception e ) {
            throw new CBException(CBSMGExceptions.HATALI_POT_BILGISI, null);
		}

    }
}
