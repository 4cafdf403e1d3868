/*
 * Keeps every PRM-owned table and view whose name is like PRM_% in memory, as a Vector of row
 * Hashtables with each column value read as a String. There is one instance, and class loading
 * runs refresh from the static initializer, so the first use of the class queries the database.
 * When getMaxCacheSize() is above -1, rows go into the inherited cache through put2Cache, and
 * readForLRU reads a single table by name. Otherwise refresh builds a plain Hashtable and swaps it
 * in whole. getReferenceTable reads from whichever store the mode selects.
 */
package cb.smg.general.utility;

import cb.smg.directory.CBFlags;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public class CBReferenceDataCache
        extends CBCache
{
	/**
	 * This must stay above the static block. Static initializers run in text order, so refresh()
	 * would otherwise run while _this is still null.
	 */
	private static CBReferenceDataCache _this = new CBReferenceDataCache();
	/**
	 * Read only when getMaxCacheSize() is -1 or lower. It maps a table name to its Vector of rows,
	 * and refresh replaces the whole reference instead of editing the map.
	 */
	private Hashtable refDataCache = new Hashtable();

	/**
	 * Loads one table. Its columns are read in COLUMN_ID order, and that one list drives both the
	 * select list and the row keys, so result position i+1 belongs to columns element i. Example:
	 * columns A (NUMBER) and B (VARCHAR2) give SELECT TO_CHAR(A),B FROM PRM.<name>.
	 */
	protected Object readForLRU( String cacheKey )
	{
		Connection conn = null;
		PreparedStatement columnStmt = null;
		Statement stmt = null;
		ResultSet rset = null;

		try
		{
			conn = CBDataSource.getConnection();
			stmt = conn.createStatement();

			columnStmt = conn
			.prepareStatement( "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, NULLABLE FROM ALL_TAB_COLUMNS WHERE TABLE_NAME = ?"
					+ " AND OWNER='PRM' " + "ORDER BY COLUMN_ID" );
			columnStmt.setString( 1, cacheKey );
			rset = columnStmt.executeQuery();

			Vector columns = new Vector();
			int columnCount = 0;

			while ( rset.next() )
			{
				Hashtable ht = new Hashtable();
				ht.put( "COLUMN_NAME", rset.getString( 1 ) );
				ht.put( "DATA_TYPE", rset.getString( 2 ) );
				ht.put( "DATA_LENGTH", rset.getString( 3 ) );
				ht.put( "NULLABLE", rset.getString( 4 ) );

				columns.add( ht );
				columnCount++;
			}
			rset.close();

			String sql = new String( "SELECT " );

			for ( int i = 0; i < columnCount; i++ )
			{
				if ( i != 0 )
					sql += ",";

				Hashtable ht = ( Hashtable )columns.elementAt( i );
				String columnType = ( String )ht.get( "DATA_TYPE" );
				String columnName = ( String )ht.get( "COLUMN_NAME" );

				// NUMBER columns are wrapped in TO_CHAR so that the database formats them and
				// getString returns that text.
				if ( columnType.equals( "NUMBER" ) )
				{
					sql += "TO_CHAR(";
					sql += columnName;
					sql += ")";
				}
				else
					sql += columnName;
			}

			sql += " FROM PRM.";

			sql += cacheKey;

			rset = stmt.executeQuery( sql );

			Vector value = new Vector();

			while ( rset.next() )
			{
				Hashtable ht = new Hashtable();

				for ( int i = 0; i < columnCount; i++ )
				{
					Hashtable column = ( Hashtable )columns.elementAt( i );

					String columnName = ( String )column.get( "COLUMN_NAME" );
					String columnValue = rset.getString( i + 1 );

					// Hashtable rejects null values, so SQL NULL is stored as an empty string, and
					// readers cannot tell the two apart.
					if ( columnValue == null )
						columnValue = new String( "" );

					ht.put( columnName, columnValue );
				}

				value.add( ht );
			}

			rset.close();

			return value;
		}

		catch ( Exception e )
		{
			// Names containing '#' fail without logging and give null; CBReferenceData.get probes
			// such names when falling back.
			if ( cacheKey.indexOf( "#" ) < 0 )
				CBLogManager.log( CBLogManager.SYS_ERROR, "CBReferenceDataCache.readForLRU",
				"Exception = " + e.getMessage() );
		}
		finally
		{
			CBDataSource.closeResultSet( rset );
			CBDataSource.closeStatement( columnStmt );
			CBDataSource.closeStatement( stmt );
			CBDataSource.closeConnection( conn );
		}

		return null;
	}

	public static CBReferenceDataCache getInstance()
	{
		return _this;
	}

	public Vector getReferenceTable( String name )
	{
		if ( getMaxCacheSize() > -1 )
		{
			return ( Vector )getFromCache( name );
		}
		else
		{
			return ( Vector )refDataCache.get( name );
		}
	}

	public static void refresh()
	{
		_this.refresh( null, true );
	}

	static
	{
		refresh();
	}

	private CBReferenceDataCache()
	{
		// The second argument is 10 when CBFlags.isLocal() is true and -1 otherwise.
		// getReferenceTable and refresh treat a getMaxCacheSize() above -1 as the LRU mode.
		super( "REFERENCEDATA", CBFlags.isLocal() ? 10
		: -1 );
	}

	public void addRefreshRequest( CBBag bag )
        throws CBException
	{
	}


	/**
	 * Reloads all PRM_ tables. clearCache runs first, so LRU entries are dropped even if the
	 * reload then fails. refreshOnly is only passed on to notifyManager.
	 */
	public void refresh( String refreshOnly, boolean notifyManager )
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;

		Hashtable newRefDataCache = null;

		boolean lruUsed = ( getMaxCacheSize() > -1 );

		try
		{
			clearCache();

			newRefDataCache = new Hashtable();
			
			conn = CBDataSource.getConnection();
			stmt = conn.createStatement();

			rset = stmt.executeQuery( "SELECT TABLE_NAME FROM ALL_TABLES "
					+ "WHERE OWNER = 'PRM' AND TABLE_NAME like 'PRM_%' "
					+ "UNION "
					+ "SELECT VIEW_NAME FROM ALL_VIEWS "
					+ "WHERE OWNER = 'PRM' AND VIEW_NAME like 'PRM_%'" );

			Vector tables = new Vector();

			while ( rset.next() )
				tables.add( rset.getString( 1 ) );
			rset.close();

			boolean cacheAvailable = true; 
			// In LRU mode the loop stops at the first table that put2Cache rejects, and the tables
			// after it are not loaded here.
			for ( int i = 0; i < tables.size() && cacheAvailable; i++ )
			{
				String key = ( String )tables.elementAt( i );

				try
				{
					// Uses the same load as readForLRU, but on the one shared Statement. A failure
					// in one table is logged by the inner catch, that table is skipped, and the
					// loop goes on.
					rset = stmt
					.executeQuery( "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, NULLABLE FROM ALL_TAB_COLUMNS WHERE TABLE_NAME = '"
							+ key + "' AND OWNER='PRM' " + "ORDER BY COLUMN_ID" );

					Vector columns = new Vector();
					int columnCount = 0;

					while ( rset.next() )
					{
						Hashtable ht = new Hashtable();
						ht.put( "COLUMN_NAME", rset.getString( 1 ) );
						ht.put( "DATA_TYPE", rset.getString( 2 ) );
						ht.put( "DATA_LENGTH", rset.getString( 3 ) );
						ht.put( "NULLABLE", rset.getString( 4 ) );

						columns.add( ht );
						columnCount++;
					}
					rset.close();

					String sql = new String( "SELECT " );

					for ( int j = 0; j < columnCount; j++ )
					{
						if ( j != 0 )
							sql += ",";

						Hashtable ht = ( Hashtable )columns.elementAt( j );
						String columnType = ( String )ht.get( "DATA_TYPE" );
						String columnName = ( String )ht.get( "COLUMN_NAME" );

						if ( columnType.equals( "NUMBER" ) )
						{
							sql += "TO_CHAR(";
							sql += columnName;
							sql += ")";
						}
						else
							sql += columnName;
					}

					sql += " FROM PRM.";

					sql += key;

					rset = stmt.executeQuery( sql );

					Vector value = new Vector();

					while ( rset.next() )
					{
						Hashtable ht = new Hashtable();

						for ( int j = 0; j < columnCount; j++ )
						{
							Hashtable column = ( Hashtable )columns.elementAt( j );

							String columnName = ( String )column.get( "COLUMN_NAME" );
							String columnValue = rset.getString( j + 1 );

							if ( columnValue == null )
								columnValue = new String( "" );

							ht.put( columnName, columnValue );
						}

						value.add( ht );
					}

					rset.close();

					if ( lruUsed )
					{
						cacheAvailable = put2Cache( key, value );
					}
					else
					{
						newRefDataCache.put( key, value );
					}
				}
				catch ( Exception e )
				{
					CBLogManager.log( CBLogManager.SYS_ERROR, "CBReferenceDataCache.refresh",
							"Exception (PRM) = " + e.getMessage() );
				}
			}

			// One assignment swaps the map in, so getReferenceTable sees either the old map or the
			// complete new one. In LRU mode the new map stays empty, and that mode never reads it.
			refDataCache = newRefDataCache;

			

			if(notifyManager)
				notifyManager( refreshOnly );
			// Individual table failures caught inside the loop still leave refreshSuccess true.
			refreshSuccess = true;
			return;
		}
		catch ( Exception e )
		{
			CBLogManager.log( CBLogManager.SYS_ERROR_CRITICAL, "CBReferenceDataCache.refresh",
					"Exception = " + e.getMessage() );
		}
		finally
		{
			CBDataSource.closeResultSet( rset );
			CBDataSource.closeStatement( stmt );
			CBDataSource.closeConnection( conn );
		}
		// This is reached only after the outer catch. refDataCache keeps its previous contents if
		// the failure came before the swap.
		refreshSuccess = false;
	}
}
