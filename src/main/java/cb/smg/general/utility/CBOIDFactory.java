package cb.smg.general.utility;

import cb.smg.directory.CBFlags;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The Class CBOIDFactory.
 */
public class CBOIDFactory {

    /** The Constant _MaxLowVal. */
    private static final long _MaxLowVal = 99999;  // 5 digits

    /** The Constant _MaxHighVal. */
    private static final long _MaxHighVal = 99999999;  // 8 digits

    /** The _impl. */
    private static CBOIDFactory _impl = null;

    /** The _high. */
    private String _high = null;

    /** The _low. */
    private long _low = 0;

    /** The Constant _LocalJVMID. */
	private static final String _LocalJVMID = "300";// For Local Debug Aim
	
	/** Zero characters used to left-pad the high and low parts. */
	private char[] _zeros = new char[20];                      //	OID = jvmID + 8 digit high value + 5 digit low value
	
	/** The update high sql. */
	private static final String updateHighSql =
		"UPDATE SMG.SMG_OID_HIGH_VALUES SET HIGH = ? WHERE APPSERVERID = ?";
	
	/** The select high sql. */
	private static final String selectHighSql =
		"SELECT HIGH FROM SMG.SMG_OID_HIGH_VALUES WHERE APPSERVERID = ? FOR UPDATE";


	public static boolean _debug = false;

	/**
	 * Gets the oID.
	 *
	 * @return the oID
	 * @throws CBException the cB exception
	 */
	public static synchronized long getOID() throws CBException {
	// Created lazily under the class lock of this synchronized method, so _high and _low start
	// over after every restart and OID state is changed only under that lock.
	if ( _impl == null ) {
			if ( _debug )
				CBLogManager.log(CBLogManager.INFO,
					"CBOIDFactory.getOID", "initializing OIDFactory");
			/**
			 * allways starts from 0 if the server is restarted
			 * for each trx, next number is taken.
 			*/
			_impl = new CBOIDFactory();
		}
		// An OID is jvmID + 8-digit high + 5-digit low; e.g. jvmID 300, high 42 and low 7 give
		// 3000000004200007.
		return _impl.nextOID();
	}

	/**
	 * Refresh.
	 *
	 * @throws CBException the cB exception
	 */
	private void refresh() throws CBException {
		if ( _debug )
			CBLogManager.log(CBLogManager.INFO,
				"CBOIDFactory.refresh", "Refreshing OIDFactory");
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		long hVal;

		try {
			int aSID = Integer.valueOf(
				CBFlags.getJVMID() ).intValue();
			if ( _debug ) {
				System.out.println( "[OIDFACTORY] ASID = " + aSID );
			}
			// The high value is read from the database on the first refresh after startup, and on
			// every refresh when this JVM has the local ID; otherwise the in-memory value is used
			// and the database is only written.
			if ( _high == null || aSID == Integer.parseInt(_LocalJVMID) ) {
				// system's just started, so take max OID from DB.
				//or the server is local
				//Take from DB
                conn = CBDataSource.getConnection();

				conn.setAutoCommit( false );

				// FOR UPDATE holds the row lock until commit or rollback, so two refreshes that
				// both read the database cannot take the same high value.
				pStmt = conn.prepareStatement( selectHighSql );
				pStmt.setInt( 1, aSID );
				rs = pStmt.executeQuery();
				rs.next();

				// If no row matches, getLong throws an SQLException, which is swallowed below and
				// leaves _high null.
				hVal = rs.getLong( "HIGH" );
			} else {
				// has been started some time ago
				hVal = Long.valueOf( _high ).longValue();
			}
			// now, hVal denotes the last used oid
			if ( _debug ) {
				System.out.println( "[OIDFACTORY] hVal = " + hVal );
			}
			hVal++;
			// The high part has 8 digits, so past 99999999 no more OIDs can be built and
			// CBException 1160 is thrown.
			if ( hVal > _MaxHighVal ) {
				throw new CBException( CBSMGExceptions.OID_HIGH_VALUE_GET_ERROR, null );
			}
			if ( _debug ) {
				System.out.println( "[OIDFACTORY] hVal++ = " + hVal );
			}
			// now, hVal denotes the next high value to be assigned

			if ( conn == null ) {	// still null when the high value was taken from memory
                conn = CBDataSource.getConnection();

				conn.setAutoCommit( false );
			}
			// Now, update the settings in DB
			CBDataSource.closeStatement( pStmt );	// the select's, when the high value came from the DB
			pStmt = conn.prepareStatement( updateHighSql );
			pStmt.setLong( 1, hVal );
			pStmt.setInt( 2, aSID );
			pStmt.execute();

			String sHVal = String.valueOf( hVal );
			// Left-pad to 8 digits, e.g. 42 becomes 00000042; hVal is at most 99999999 here, so
			// the pad length is never negative.
			_high = String.copyValueOf(
				_zeros, 0, 8-sHVal.length() ) + sHVal;

			if ( _debug ) {
				System.out.println( "[OIDFACTORY] _high = " + _high );
			}

			// _high is set before commit; if the commit fails, the catch resets it to null so the
			// unsaved value is not used.
			conn.commit();
			CBLogManager.log( CBLogManager.INFO, "CBOIDFactory.refresh",
				"Now, InUse High = " + _high );

		} catch ( SQLException e ) {
			// SQL and other non-CB failures are logged and swallowed with _high null, and nextOID
			// then throws 1160; only CBException is rethrown.
			CBLogManager.logException( CBLogManager.SYS_ERROR_CRITICAL,
				"CBOIDFactory.refresh", e.getClass().getName(), 0,
				"Can not retrieve OID high value. Message = ORA" + e.getErrorCode() + 
				" - " + e.getMessage() + 
				"[OIDFACTORY] InUse High  was = " + _high +
				"connection : " + conn +
				"_high : " + _high, null );
			e.printStackTrace();
			try {
				if ( conn != null )
					conn.rollback();
			} catch ( SQLException e1 ) {
			}
			_high = null;
		} catch ( CBException e ) {
			CBLogManager.logException( CBLogManager.SYS_ERROR_CRITICAL,
				"CBOIDFactory.refresh",
				e.getClass().getName(), e.id,
				"Can not retrieve OID high value. Message = " + e.getMessage() +
				"[OIDFACTORY] InUse High  was = " + _high +
				"connection : " + conn +
				"_high : " + _high, null );
			e.printStackTrace();
			try {
				if ( conn != null )
					conn.rollback();
			} catch ( SQLException e1 ) {
			}
			_high = null;
			throw e;
		} catch ( Exception e ) {
			CBLogManager.logException( CBLogManager.SYS_ERROR_CRITICAL,
				"CBOIDFactory.refresh",
				e.getClass().getName(), 0,
				"Can not retrieve OID high value. Message = " + e.getMessage() +
				"[OIDFACTORY] InUse High  was = " + _high +
				"connection : " + conn +
				"_high : " + _high, null );
			e.printStackTrace();
			try {
				if ( conn != null )
					conn.rollback();
			} catch ( SQLException e1 ) {
			}
			_high = null;
		} finally {
			CBDataSource.closeResultSet(rs);
			CBDataSource.closeStatement(pStmt);					
			CBDataSource.closeConnection(conn);
		}
	}

	/**
	 * Instantiates a new cB oid factory.
	 */
	private CBOIDFactory() {
		for ( int k = 0; k < 20; k++ ) {
			_zeros[k] = '0';
		}
	}

	/**
	 * Next oid.
	 *
	 * @return the long
	 * @throws CBException the cB exception
	 */
	private long nextOID() throws CBException {
		if ( _debug )
			System.out.println( "[OIDFACTORY] low = " + _low );
		// _low runs from 1 to 99999 within one high value; on overflow a new high is taken and
		// _low restarts at 1.
		_low++;
		if ( _debug )
			System.out.println( "[OIDFACTORY] low++ = " + _low );
		if ( _low > _MaxLowVal ) {
			refresh();
			_low = 1;
		}

		String sLow = String.valueOf( _low );
		if ( _debug )
			System.out.println( "[OIDFACTORY] String low = " + sLow );
		sLow = String.copyValueOf( _zeros, 0, 5-sLow.length() ) + sLow;
		if ( _debug )
			System.out.println( "[OIDFACTORY] Formatted low = " + sLow );

		// A null _high means no high value has been taken yet or the last refresh failed; one more
		// attempt is made before giving up.
		if ( _high == null ) {
			refresh();
			if ( _high == null ) {
				throw new CBException( CBSMGExceptions.OID_HIGH_VALUE_GET_ERROR, null );
			}
		}

		// A jvmID of up to six digits plus the 13 digits added here always fits in a long.
		long l = Long.valueOf(
			CBFlags.getJVMID()+_high+sLow ).longValue();

		if ( _debug ) {
			System.out.println( "[OIDFACTORY] OID = " + l );

		}

		return l;
	}

	/**
	 * To admin string.
	 *
	 * @return the string[]
	 */
	public static String[] toAdminString() {
		// Calling this before any OID was issued uses up one OID to create the factory; errors
		// from that call are ignored.
		if ( _impl == null ) {
			try {
				getOID();
			} catch ( Exception e ) {
			}
		}
		String[] arr = new String[3];
		arr[0] = CBFlags.getJVMID();
		arr[1] = _impl._high;
		arr[2] = String.valueOf( _impl._low );
		return arr;
	}

	/**
	 * Sets the oID debug.
	 *
	 * @param debug the new oID debug
	 */
	public static void setOIDDebug( boolean debug ) {
		_debug = debug;
	}
}
