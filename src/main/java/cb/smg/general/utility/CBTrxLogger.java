/*
 * Splits a bag's serialized character content into string chunks of at most 2000 characters each.
 */
package cb.smg.general.utility;

import java.text.SimpleDateFormat;

public abstract class CBTrxLogger implements CBTSMConstants
{
	 
	private final static int maxBagLength = 2000;
	public final static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

	public static String[] formatBag(CBBag bag)
	{
		String bagContent = String.valueOf(bag.expose());
		int length = bagContent.length();
		// Chunk count minus one: 4500 characters give 2, so three parts of 2000, 2000 and 500;
		// empty content still yields one empty part.
		int partition = (length - 1) / maxBagLength;
		String parts[] = new String[partition+1];
		int position = 0;
		for (int i = 0; i <= partition; i++)
		{
			if (length < maxBagLength)
			{
				parts[i] = bagContent.substring(position);
			}
			else
			{
				parts[i] = bagContent.substring(position, position+maxBagLength);
				position += maxBagLength;
				length -= maxBagLength;
			}
		}
		return parts;
	}	
	
}
