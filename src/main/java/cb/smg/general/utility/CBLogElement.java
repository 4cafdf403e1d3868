/*
 * Describes one SQL log statement: the SQL text, one parameter slot per '?' character, and an
 * immediate flag. Callers fill slots through typed setters with 1-based indexes and pass the
 * element on with sendToLogManager. persist binds the slots by runtime type on a caller's
 * connection and executes it.
 */
package cb.smg.general.utility;

public class CBLogElement {
	private String sqlStr = null;
	private Object[] params = null;
	private boolean immediate = false;

	public String getSql() {
		return sqlStr;
	}

	public CBLogElement(String sql) { 
		sqlStr = sql;
		// The slot count is fixed here from the SQL text; setting an index beyond it throws
		// ArrayIndexOutOfBoundsException.
		params = new Object[getNumOfParam()];
	}
 

	   
	/**
	 * Errors are logged and swallowed and only the statement is closed; committing and closing the
	 * connection are left to the caller.
	 */
	void persist(java.sql.Connection conn) {
		java.sql.PreparedStatement pStmt = null;
		java.lang.Object obj = null;
	
		try {
			pStmt = conn.prepareStatement(sqlStr);
	
			for (int i = 0; i < getParamSize(); i++) {
				obj = params[i];
	
				if (obj != null) {
					// Integer and Short slots are bound with setLong, CBTime through its toDB int
					// and currency as BigDecimal; an empty slot is bound as a NUMERIC null.
					if (obj instanceof java.math.BigDecimal) {
						pStmt.setBigDecimal(i + 1, (java.math.BigDecimal) obj);
					} else if (obj instanceof CBTime) {
						pStmt.setInt(i + 1, ((CBTime) obj).toDB());
					} else if (obj instanceof String) {
						pStmt.setString(i + 1, (String) obj);
					} else if (obj instanceof java.lang.Long) {
						pStmt.setLong(i + 1, ((java.lang.Long) obj).longValue());
					} else if (obj instanceof java.lang.Integer) {
						pStmt.setLong(i + 1, ((java.lang.Integer) obj).intValue());
					} else if (obj instanceof java.lang.Short) {
						pStmt.setLong(i + 1, ((java.lang.Short) obj).shortValue());
					}
				} else {
					pStmt.setNull(i + 1, java.sql.Types.NUMERIC);
				}
			}
	
			pStmt.execute();
	
		} catch (Exception e) {
			CBLogManager
				.log(CBLogManager.APP_ERROR,
					"CBLogManager.persist",
					new StringBuffer("Sql : ").append(sqlStr).append("\n Exception : ").append(
						e.getClass().getName()).append("\n Detail : ").append(e.getMessage()).toString());
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
				}
			} catch (Exception e) {
			}
		}
	}
	

	public void setCBTime(int index, CBTime value) {
		params[index - 1] = value;
	}
	public void setInt(int index, int value) {
		params[index - 1] = new Integer(value);
	}
	public void setString(int index, String value) {
		params[index - 1] = value;
	}
	/**
	 * Counts every '?' in the text, e.g. "INSERT INTO T (A,B) VALUES (?,?)" gives 2 slots.
	 */
	private int getNumOfParam() {
		int numOfParams = 0;
		for (int i = 0; i < sqlStr.length(); i++) {
			if (sqlStr.charAt(i) == '?')
				numOfParams++;
			}
		  return numOfParams;
	}
	/**
	 * Unlike the setters this index is zero-based: getParam(0) reads what setString(1, ...)
	 * stored.
	 */
	public Object getParam(int index) {
		if (index > params.length) {
			throw new ArrayIndexOutOfBoundsException(index);
			}
		return params[index];
	}
	public void setLong(int index, long value) {
		params[index - 1] = new Long(value);
	}
	public boolean isImmediate() {
		return immediate;
	}

	public void setShort(int index, short value) {
		params[index - 1] = new Short(value);
	}

	/**
	 * A null date leaves the slot empty, which persist binds as NUMERIC null; otherwise the date
	 * is stored as its toDB int.
	 */
	public void setCBDate(int index, CBDate value) {
		if (value == null)
			params[index - 1] = null;
		else
			setInt(index, value.toDB());
	}

	public void setCBCurrency(int index, CBCurrency value) {
		params[index - 1] = value.toBigDecimal();
	}
	
	public void sendToLogManager() throws CBException {
		CBLogManager.log(this);
	}
	public CBLogElement(boolean immediate, String sql) {
		sqlStr = sql;
		params = new Object[getNumOfParam()];
		this.immediate = immediate;
	}
	public void logImmediate() {
		immediate = true;
	}
	public int getParamSize() {
		return (params != null ? params.length : 0);
	}
}
