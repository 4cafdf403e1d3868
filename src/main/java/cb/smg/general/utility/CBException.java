/*
 * Checked exception that carries a numeric error id and its message text. The bag constructor asks
 * CBExceptionCache.bound for the template text filled from the bag and records the bag's exposed
 * form. The no-argument form does the same for id 1175 without a bag and marks the exception
 * unknown, a flag that clearUnknown resets.
 */
package cb.smg.general.utility;

import java.io.Serializable;

public class CBException extends Exception implements Serializable
{
	static final long serialVersionUID = 3880357876430772071L;
	public int id;
	public String text;
	public String exposedBag = null;
	private boolean isunknown;
	public String toXML()
	{
		return new String("ERROR: (" + id +") "+ text);
	}

	public CBException(int idParam, String textParam, boolean bDummy)
	{
		super(" ( " + idParam +" ) "+ textParam );
		this.id = idParam;
		this.text= textParam;
		// Unknown is set when the text equals the fallback text that bound returns for ids with no
		// template.
		if( text.equalsIgnoreCase("Tanýmsýz hata mesajý") ) {
			isunknown = true;
		}
	}

	public CBException()
	{
		this(1175, null);
		isunknown = true;
	}

	/** 
	 *  Hata mesajýný hata koduna ait þablondan, bag deðerleriyle doldurarak oluþturur.
	 */
    public CBException(int idParam, CBBag bagParam)
    {
        this( idParam , CBExceptionCache.getInstance().bound( idParam , bagParam) , false);
	    if( 	bagParam != null) {
	    	exposedBag = String.valueOf(bagParam.expose());
	    }
    }
	public boolean isUnknown() {
		return isunknown;
	}
	public void clearUnknown() {
		isunknown = false;
	}
	
}
