/*
 * Holds one reference name's owner-qualified table name and its data column names, filled by the
 * cache refresh and read by queries.
 */
package cb.smg.general.utility;

class CBBusinessReferenceDataInfo {

	private String tableName = null;
	private Object[] columns = null;

	public CBBusinessReferenceDataInfo() {
	}

	void setTableName(String sTableName) {
		tableName = sTableName;
	}

	String getTableName() {
		return tableName;
	}

	Object[] getColumnNames() {
		return columns;
	}

	void setColumnNames(Object[] columnNames) {
		columns = columnNames;
	}
}
