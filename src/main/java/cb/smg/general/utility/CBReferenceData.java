/*
 * Filters the rows of a named reference table held by CBReferenceDataCache. Each row is a
 * Hashtable that maps a column name to a String value. get keeps the rows whose values equal every
 * criteria entry after trimming and, when a date is given, whose BASLANGIC to BITIS range contains
 * that date. getValue narrows that result to one column of a single match.
 */
package cb.smg.general.utility;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CBReferenceData
{
	private String referenceName;

	/**
	 * The name is the cache key that each get call looks up; nothing is loaded here.
	 */
	public CBReferenceData( String name )
	{
		referenceName = name;
	}

	/**
	 * Starts the application.
	 * @param args an array of command-line arguments
	 */
	public static void main( java.lang.String[] args )
	{
		// Sample run: finds the PRM_DOVIZ rows whose range covers the parsed date and whose
		// DOVIZKODU trims to TRL, then prints them.
		CBReferenceData rd = new CBReferenceData( "PRM_DOVIZ" );

		CBDate d = null;
		d = CBDateFactory.newCBDate( "20010308" );

		java.util.Hashtable c = new java.util.Hashtable();

		c.put( new String( "DOVIZKODU" ), new String( "TRL" ) );

		java.util.Vector v = rd.get( d, c );
		System.out.println( v.toString() );
	}

	private CBReferenceData()
	{
	}

	/**
	 * Every criteria key must be present in the row with an equal trimmed value. A missing key, or
	 * a null or non-String value on either side, throws inside the try and counts as no match.
	 * Empty criteria match any row.
	 */
	private boolean match( Hashtable base, Hashtable criteria )
	{
		Enumeration keys = criteria.keys();

		while ( keys.hasMoreElements() )
		{
			try
			{
				String key = ( String )keys.nextElement();

				String baseString = ( String )base.get( key );
				String criteriaString = ( String )criteria.get( key );

				if ( !( baseString.trim().equals( criteriaString.trim() ) ) )
					return false;
			}
			catch ( Exception e )
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns null unless get yields exactly one row, so zero matches and several matches look the
	 * same to callers. It is also null when that row lacks the key.
	 */
	public String getValue( CBDate date, Hashtable criteria, String key )
	{
		Vector v = get( date, criteria );
		if(v.size()==1)
		{
			Hashtable ht = (Hashtable)v.elementAt(0);
			
			return (String) ht.get(key);
			
		}
		else
		{
			return null;
		}
	}

	public Vector get( CBDate date, Hashtable keys )
	{
		Vector v = CBReferenceDataCache.getInstance().getReferenceTable( referenceName );

		Vector r = new Vector();

		// Fallback happens only when a '#' appears after the first character. For PRM_A#X#Y the
		// loop tries PRM_A#X and then PRM_A, and it stops at the first name the cache returns.
		if ( v == null && referenceName.indexOf( "#" ) > 0 )
		{
			String nextReferenceName = referenceName;

			// Fall back to the parent table by stripping "#" suffixes one at a time
			while ( nextReferenceName.indexOf( "#" ) > 0
					&& v == null )
			{
				nextReferenceName = nextReferenceName.substring( 0, nextReferenceName.lastIndexOf( "#" ) );
				v = CBReferenceDataCache.getInstance().getReferenceTable( nextReferenceName );
			}
			if ( v == null )
			{
				CBLogManager.log( CBLogManager.INFO, "CBReferenceData.get",
						"RefData Not Found -> " + referenceName + "(" + nextReferenceName + ")" );
				// An empty Vector rather than null is returned, so getValue can call size() on it
				// without a check.
				return r;
			}
		}
		else if ( v == null )
			return r;

		// The four branches apply only the filters that were given, and with both null every row
		// is returned. Rows are added as the same Hashtable objects the lookup returned, not
		// copies.
		if ( date == null && keys == null )
		{
			for ( int i = 0; i < v.size(); i++ )
			{
				Hashtable ht = ( Hashtable )v.elementAt( i );
				r.add( ht );
			}
			return r;
		}

		if ( date == null )
		{
			for ( int i = 0; i < v.size(); i++ )
			{
				Hashtable ht = ( Hashtable )v.elementAt( i );
				if ( match( ht, keys ) )
					r.add( ht );
			}
			return r;
		}

		if ( keys == null )
		{
			for ( int i = 0; i < v.size(); i++ )
			{
				Hashtable ht = ( Hashtable )v.elementAt( i );
				if ( match( ht, date ) )
					r.add( ht );
			}
			return r;
		}

		for ( int i = 0; i < v.size(); i++ )
		{
			Hashtable ht = ( Hashtable )v.elementAt( i );
			if ( match( ht, keys ) && match( ht, date ) )
				r.add( ht );
		}
		return r;
	}

	/**
	 * Parses the row's BASLANGIC and BITIS strings through CBDateFactory and lets CBDate.between
	 * decide whether the date lies in that range.
	 */
	private boolean match( Hashtable base, CBDate date )
	{
		CBDate baslangic = CBDateFactory.newCBDate( ( String )base.get( "BASLANGIC" ) );
		CBDate bitis = CBDateFactory.newCBDate( ( String )base.get( "BITIS" ) );

		return date.between( baslangic, bitis, false );
	}
}
