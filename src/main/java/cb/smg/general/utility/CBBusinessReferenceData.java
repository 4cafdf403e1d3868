/*
 * Reads the active rows of a business reference table chosen by name, filtered by column equality
 * criteria. get resolves the name to table and column info through CBBusinessReferenceDataCache
 * and builds a parameterised SELECT. It returns each row as a Hashtable of the listed columns, and
 * getValue narrows that to one column of a single matching row.
 */
package cb.smg.general.utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CBBusinessReferenceData {

	private String referenceName = null;


	public CBBusinessReferenceData(String referenceDataName) {
		this.referenceName = referenceDataName;
	}

	/**
	 * Prints every STATUS = 1 row for a sample reference name, since an empty criteria table adds
	 * no conditions.
	 */
	public static void main(String argc[]) {
		CBBusinessReferenceData rd = new CBBusinessReferenceData("BPRM_DAGHAN1");
		Hashtable c = new Hashtable();

		Vector v = rd.get(c);
		System.out.println(v.toString());
	}

	private CBBusinessReferenceData() {
	}

	public String getValue(Hashtable criteria, String column) {
		Vector v = this.get(criteria);
		// Zero rows and several rows both give null, so a caller cannot tell an ambiguous match
		// from no match.
		if (v.size() == 1) {
			Hashtable ht = (Hashtable)v.elementAt(0);
			return (String)ht.get(column);
		} else {
			return null;
		}
	}

	public Vector get(Hashtable criteria) {


		CBBusinessReferenceDataInfo info = CBBusinessReferenceDataCache.getInstance().getReferenceTable(this.referenceName);
		Vector r = new Vector();
		if (info == null) {
			String nextReferenceName = this.referenceName;
			// Example: "A#B#C" with no entry tries "A#B" and then "A"; a name whose only "#" is at
			// position 0 is not shortened and yields an empty result.
			if (nextReferenceName.indexOf("#") > 0) {
				// Fall back to shorter names by dropping the last "#" part until one is found
				while (nextReferenceName.indexOf("#") > 0 && info == null) {
					nextReferenceName = nextReferenceName.substring(0,nextReferenceName.lastIndexOf("#"));
					info = CBBusinessReferenceDataCache.getInstance().getReferenceTable(nextReferenceName);
				}
			}

			if (info == null) {
				return r;
			}
		}

		String tableName = info.getTableName();
		Object columns[] = info.getColumnNames();


		Vector params = new Vector();
		StringBuffer buffer = new StringBuffer("SELECT * FROM ");
		buffer.append(tableName);
		buffer.append(" WHERE STATUS = 1");

		if (criteria != null && criteria.size() > 0) {
			Enumeration enumeration = criteria.keys();
			// Keys become column names in the SQL text while values are bound as parameters in the
			// same loop, so the Nth ? gets the Nth value; values must be Strings.
			while (enumeration.hasMoreElements()) {
				buffer.append(" AND ");
				String columnName = (String)enumeration.nextElement();
				params.addElement((String)criteria.get(columnName));
				buffer.append(columnName);
				buffer.append(" = ?");
			}
		}

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rst = null;

		try {
			conn  = cb.smg.datasource.CBDataSource.getConnection();
			ps = conn.prepareStatement(buffer.toString());
			for (int i=0; i < params.size(); i++) {
				ps.setString(i+1, (String)params.elementAt(i));
			}
			rst = ps.executeQuery();
			while(rst.next()) {
				Hashtable h = new Hashtable();
				boolean error = false;
				// A row with a null in any listed column is dropped whole rather than returned
				// with gaps.
				for (int j=0; j < columns.length; j++) {
					String val = rst.getString((String)columns[j]);
					if (val == null) {
						error = true;
						break;
					} else {
						h.put(columns[j],val);
					}
				}
				if (!error) {
					r.addElement(h);
				}
			}
		}
		catch(Exception e){
		}
		finally {
			cb.smg.datasource.CBDataSource.closeResultSet(rst);
			cb.smg.datasource.CBDataSource.closeStatement(ps);
			cb.smg.datasource.CBDataSource.closeConnection(conn);
		}
		return r;
	}
}
