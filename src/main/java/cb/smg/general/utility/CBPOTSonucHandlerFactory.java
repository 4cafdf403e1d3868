package cb.smg.general.utility;

/**
 * A factory for creating CBPOTSonucHandler objects.
 */
public class CBPOTSonucHandlerFactory {

	/** The pool size. */
	private static int poolSize = 200;
    
	/** The handler class. */
	static Class handlerClass = null;
    static {
        // Registers a pool size of 200 for the handler class when this factory class is loaded;
        // later changes to poolSize do not reach the pool.
        CBPool instance = CBPool.getInstance();
        Class c = handlerClass;
        if (c == null) {
                try {
                        c = Class.forName("cb.smg.general.utility.CBPOTSonucHandler");
                } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                }
                handlerClass = c;
        }
        instance.setPoolSize(c, poolSize);    	
    }
    
    /**
     * Instantiates a new cB pot sonuc handler factory.
     */
    private CBPOTSonucHandlerFactory() { }


    /**
     * Sets the pool size.
     *
     * @param newSize the new pool size
     */
    public void setPoolSize(int newSize) {poolSize = newSize;}


     /**
      * New pot sonuc handler.
      *
      * @param inBag the in bag
      * @return the cB pot sonuc handler
      * @throws CBException the cB exception
      */
     public static CBPOTSonucHandler newPOTSonucHandler( CBBag inBag ) throws CBException {
    		CBPool instance = CBPool.getInstance();
                Class c = handlerClass;
                if (c == null) {
                        try {
                                c = Class.forName("cb.smg.general.utility.CBPOTSonucHandler");
                        } catch (ClassNotFoundException e) {
                                throw new NoClassDefFoundError(e.getMessage());
                        }
                        handlerClass = c;
                }
                // The pooled handler is filled from inBag before it is returned, and a failing
                // init throws out of this method.
                CBPOTSonucHandler pSH = (CBPOTSonucHandler) instance.get(c);
				pSH.init( inBag );                
		return pSH;
    }
}
