/*
 * Resizes registered pools from their recent peak usage in one background thread, started when the
 * static singleton is built. The constructor loads per-type tuning rows. register adds one
 * controlable per type, and each round of run samples the registered types several times and
 * records each peak. It then sets the pool to a weighted average of recent peaks. The static lock
 * is held for a whole sampling round, waits included, so register and deregister block until that
 * round ends.
 */
package cb.smg.general.utility;

import cb.smg.directory.CBFlags;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Description: This class controls the pool sizes of the registered controlables</p>
 * <p>turnOver : after this many turns the counter restarts</p>
 */

public class CBPoolController implements Runnable  {

	private boolean CONTINUE = true;
	private Thread thread = null;

	/**
	 * window holds completed peaks, newest first; inUseSize is the largest in-use count seen in
	 * the current round.
	 */
	public static class Pair {
		public CBControlable controlable;
		public CBVectorL  window;
		public int inUseSize=1; 

		public Pair(CBControlable c) {
			controlable = c;
			window = new CBVectorL();
		}
	}

	private Hashtable parameters = new Hashtable();

	/**
	 * minThreshold is the floor each round's peak starts from, windowsize is how many recent peaks
	 * are averaged, and coefficient sets the spacing of rounds: a type is sampled only when
	 * counter % coefficient is 0.
	 */
	public static class Parameter {
		public int minThreshold = 1;
		public int windowsize;
		public int coefficient;
	}

	/**
	 * Types without their own row fall back to the DEFAULT row, and get null if that row is
	 * missing too.
	 */
	private Parameter getParameter(String type) 
	{
		Parameter  parameter = (Parameter)parameters.get(type);
		if (parameter == null) 
			parameter =(Parameter)parameters.get("DEFAULT");
		return parameter;
	}

	/**
	 * Counts completed rounds and is reset to 0 once it exceeds turnOver.
	 */
	private int counter = 0;
	private static final int turnOver = 86400000;

	public Hashtable controlableList = new Hashtable();

	private static CBPoolController controller = null;

	private static Object lock = new Object();
	
	/**
	 * Building the controller at class load reads the parameters and starts the thread before any
	 * register call.
	 */
	static
	{

			controller =  new CBPoolController();
	}

	/**
	 * Only the first registration of a type is kept; later ones for the same type are discarded.
	 */
	public static void register(String type, CBControlable c)
	{
		synchronized(lock)				
		{
			Pair pair = new Pair(c);
			pair.inUseSize = controller.getParameter(type).minThreshold;  
			if(! controller.controlableList.containsKey(type)) 
			{
			 controller.controlableList.put(type,pair);
			} 	 		 	
		}	
	}	

	public void run() 
	{
			
		while (CONTINUE) {	

			try
			{
				synchronized(this)
				{	
					// Each round first waits the configured interval; an interrupt or other
					// exception just starts sampling early.
					wait( CBFlags.getPoolControlInterval());
				}
			}
			
			catch (Exception e)
			{

			}
			
			try
			{
				int samplingSize = CBFlags.getPoolControlSampSize();
				// Integer division; a sample size of 0 throws here and the round is skipped. A
				// sampling time below the sample size still waits 1 ms, as wait(0) would never end.
				int samplingInterval = Math.max(1, CBFlags.getPoolControlSampTime()/ samplingSize);

				Enumeration enumeration = null;

				synchronized(lock)	
				{		
					// Takes samplingSize samples; the last one (i == samplingSize) closes the
					// window and resizes.
					for(int i=0;i<samplingSize;)
					{					
						i++;//increase iterator

						enumeration = controlableList.keys();

						while (enumeration.hasMoreElements()) 
						{
							String  key =(String) enumeration.nextElement();

							Parameter  parameter = getParameter(key);			    


							if (counter % parameter.coefficient == 0) 
							{
								Pair pair = (Pair)controlableList.get(key);

								int used = pair.controlable.getInUseSize(key);
								if (pair.inUseSize <  used) 
								 pair.inUseSize = used;

								if (i == samplingSize)
								{ // sampling window	tamamlandi
									pair.window.insert(pair.inUseSize,0);
									pair.inUseSize = parameter.minThreshold;
									int size = pair.window.size();
									if (size > parameter.windowsize)  size = parameter.windowsize;
								    // totalweigth is 1 + 2 + ... + size, so the weights sum to 1.
								    double totalweigth= size*(size+1)/2;
								
									double newSize=0;

									// weighted average of the last samples, newest weighs most
									for(int j = 0;j<pair.window.size();j++) 
									{
										// Example: windowsize 3 and peaks 10, 6, 4 give 3/6*10 +
										// 2/6*6 + 1/6*4 = 7.67, which is rounded up to 8. Older
										// entries are removed, and j-- revisits the element
										// shifted into the freed slot.
										if(j<size)
										newSize +=  ( (size-j) / totalweigth)* pair.window.get(j) ;
										else
										{
											pair.window.remove(j);
											j--;
										}
									}
									newSize=  Math.ceil(newSize);
									
									pair.controlable.setPoolSize(key, (int)newSize);
								}
							}
						} //while

						// No wait follows the last sample.
						if ( i < samplingSize ) 
						{
							try
							{
							synchronized(this)
			 				 {
			 					 wait(samplingInterval);
							 }
							}
							catch (Exception e)
							{

							}
						}
					} //samplingSize

				} //lock

				counter++;

				if (counter > turnOver) 
				{
					counter = 0;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
			}


		}

	}
	/**
	 * Builds an HTML table with one row per loaded type, showing minThreshold, windowsize and
	 * coefficient.
	 */
	public static String toMC() 
	{
		StringBuffer  sb = new StringBuffer();
        sb.append("<table>");
		Enumeration enumeration;
		    enumeration =  controller.parameters.keys();
		    while (enumeration.hasMoreElements()) 
		    {
		    	String type =  (String) enumeration.nextElement();
		    	Parameter param = (Parameter) controller.parameters.get(type);
		    	sb.append("<tr>");
		    	sb.append(new StringBuffer().append("<td>").append(type).append("</td>").toString());
		    	sb.append(new StringBuffer().append("<td>").append(param.minThreshold).append("</td>").toString());
		    	sb.append(new StringBuffer().append("<td>").append(param.windowsize).append("</td>").toString());
		    	sb.append(new StringBuffer().append("<td>").append(param.coefficient).append("</td>").toString());
		    	sb.append("</tr>");
		    }
		    
		    sb.append("</table>");		    	
		   return sb.toString();
	}

	public static void deregister(String type)
	{
		synchronized(lock)

		{
			controller.controlableList.remove(type);

		}
	}

	/**
	 * Stores one Parameter per TYPE row, and a repeated TYPE overwrites the earlier one. Errors
	 * are printed, and rows read before the error stay loaded.
	 */
	public  void getParams()
	 {

	  	Connection conn = null;
	  	Statement stmt = null;
	  	ResultSet rs = null;
	  	
	  	try 
	  	{
	  		conn = CBDataSource.getConnection();
	    	stmt = conn.createStatement();
	     	rs = stmt.executeQuery("SELECT * FROM SMG.SMG_POOLCONTROLLER_PARAMS");
	
			Parameter param = null;
			
			while (rs.next()) {
				param = new Parameter();
				param.minThreshold = rs.getInt("MINTHRESHOLD");
				param.coefficient = rs.getInt("COEFFICIENT");
				param.windowsize = rs.getInt("WINDOWSIZE");
				parameters.put(rs.getString("TYPE"),param);
	  	}

	  	} catch (Exception e) {
	  		e.printStackTrace();

	  	} finally 
	  	{
  		CBDataSource.closeResultSet(rs);
  		CBDataSource.closeStatement(stmt);
  		CBDataSource.closeConnection(conn);
	}
	}

	private CBPoolController() 
	{	
		getParams();

		CONTINUE = true;
		thread = new Thread( this ,  "Controller");
		thread.start();
	}

	/**
	 * The flag is checked only between rounds, so the thread ends after its current wait and
	 * round.
	 */
	public static void stop() 
	{
		controller.CONTINUE = false;
	}

/**
 * <p>Description: parametreleri update edere tabloyu</p>
 */


	public static boolean setParameter (String type,int minThreshold,int windowSize,int coefficient)
	{
			// Only loaded types can change, and the method returns false for an unknown type or a
			// failed update. The placeholders run window size, threshold, coefficient, then type.
			// Memory is updated only after executeUpdate succeeds.
			Parameter parameter = (Parameter) controller.parameters.get(type);
		
			if  (parameter ==null) 
			{
				return false;
			}
			else 
			{
				Connection conn = null;
				PreparedStatement pStmt = null;
			
				try 
				{
					conn = CBDataSource.getConnection();
					pStmt= conn.prepareStatement("UPDATE SMG.SMG_POOLCONTROLLER_PARAMS SET WINDOWSIZE = ? ,MINTHRESHOLD = ?,COEFFICIENT = ? WHERE TYPE = ?");
				
					pStmt.setInt(1,windowSize);
					pStmt.setInt(2,minThreshold);
					pStmt.setInt(3,coefficient);
					pStmt.setString(4,type);
					pStmt.executeUpdate();
	
					parameter.minThreshold = minThreshold;
					parameter.windowsize = windowSize ;
					parameter.coefficient	 =	coefficient ;
					controller.parameters.put(type,parameter);

				} catch (Exception e) 
				{
					return false;
				}finally 
				{							
					CBDataSource.closeStatement(pStmt);
					CBDataSource.closeConnection(conn);
				}
				return true;

			}
	}
}
