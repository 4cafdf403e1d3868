/*
 * Holds configuration read from two database tables, one keyed by server type and one by a numeric
 * JVM id, and writes changes back to them. The constructor loads the rows for the chosen mode into
 * one Properties map, taking the VALUE column in normal mode and DISASTERVALUE in disaster mode.
 * JVM rows are read second, so a JVM row replaces a server-type row with the same key. Reads are
 * served from that map alone. setProperty either parses a command string of four '##'-separated
 * parts or takes a plain value, checks which table already has the key, and hands the write to
 * setServerProperty or setJVMProperty, adjusting the map on some paths. getPropertiesFromDB
 * renders the rows of both tables whose KEYMODE is above zero as an HTML table.
 */
package cb.smg.general.utility;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class CBDBProperties { 

    /**
     * Value bound to SERVERTYPE in every query on the server-type table.
     */
    private String serverType;
    /**
     * Kept as a String but parsed with Integer.parseInt at each JVM-table query, so it must hold
     * digits; otherwise NumberFormatException is thrown there and handled by the surrounding
     * catch.
     */
    private String jvmID;
    /**
     * Merged view of both tables: String values for plain rows and Hashtable values for block
     * rows.
     */
    private Properties properties = null;

    /**
     * Selects which column is read into the map and which column a plain setProperty value is
     * written to; only the constructor assigns it.
     */
    private boolean disasterMode = false;

    /**
     * The NORMAL load queries read VALUE and the DISASTER ones read DISASTERVALUE; loadProperties
     * reads the result column by name, so these column names must match valueColumnName.
     */
    private static String LOAD_COMMON_NORMAL_PROPERTIES_SQL = "SELECT KEY,VALUE FROM SMG.SMG_FBCB_PROPERTIES WHERE SERVERTYPE=?";
    private static String LOAD_JVMBASED_NORMAL_PROPERTIES_SQL = "SELECT KEY,VALUE FROM SMG.SMG_JVM_BASED_PROPERTIES WHERE JVMID=?";

    private static String LOAD_COMMON_DISASTER_PROPERTIES_SQL = "SELECT KEY,DISASTERVALUE FROM SMG.SMG_FBCB_PROPERTIES WHERE SERVERTYPE=?";
    private static String LOAD_JVMBASED_DISASTER_PROPERTIES_SQL = "SELECT KEY,DISASTERVALUE FROM SMG.SMG_JVM_BASED_PROPERTIES WHERE JVMID=?";

    /**
     * Listing queries for getPropertiesFromDB. Rows with KEYMODE 0 or less, such as plain JVM
     * inserts, are left out, and ORDER BY KEY sorts each table's section separately.
     */
    private static String GET_COMMON_PROPERTIES_SQL = "SELECT KEY, VALUE, DISASTERVALUE, KEYMODE FROM SMG.SMG_FBCB_PROPERTIES WHERE KEYMODE > 0 AND SERVERTYPE=? ORDER BY KEY";
    private static String GET_JVMBASED_PROPERTIES_SQL = "SELECT KEY, VALUE, DISASTERVALUE, KEYMODE FROM SMG.SMG_JVM_BASED_PROPERTIES WHERE KEYMODE > 0 AND JVMID=? ORDER BY KEY";

    private static String INSERT_COMMON_PROPERTY_SQL = "INSERT INTO SMG.SMG_FBCB_PROPERTIES (SERVERTYPE, KEY, VALUE, DISASTERVALUE, KEYMODE) VALUES (?,?,?,?,?)";
    private static String INSERT_JVMBASED_PROPERTY_SQL = "INSERT INTO SMG.SMG_JVM_BASED_PROPERTIES (JVMID, KEY, VALUE, DISASTERVALUE, KEYMODE) VALUES (?,?,?,?,?)";
    
    /**
     * Full updates also match KEYMODE, so a row whose stored KEYMODE differs from the given one is
     * left unchanged.
     */
    private static String UPDATE_COMMON_PROPERTY_SQL = "UPDATE SMG.SMG_FBCB_PROPERTIES SET VALUE=?, DISASTERVALUE=? WHERE SERVERTYPE=? AND KEY=? AND KEYMODE=?";
    private static String UPDATE_JVMBASED_PROPERTY_SQL = "UPDATE SMG.SMG_JVM_BASED_PROPERTIES SET VALUE=?, DISASTERVALUE=? WHERE JVMID=? AND KEY=? AND KEYMODE=?";
    
    /**
     * Single-column updates, used when only one of the two values is given; they match on key
     * alone.
     */
    private static String UPDATE_COMMON_NORMAL_PROPERTY_SQL = "UPDATE SMG.SMG_FBCB_PROPERTIES SET VALUE=? WHERE SERVERTYPE=? AND KEY=?"; 
    private static String UPDATE_JVMBASED_NORMAL_PROPERTY_SQL = "UPDATE SMG.SMG_JVM_BASED_PROPERTIES SET VALUE=? WHERE JVMID=? AND KEY=?";
    
    private static String UPDATE_COMMON_DISASTER_PROPERTY_SQL = "UPDATE SMG.SMG_FBCB_PROPERTIES SET DISASTERVALUE=? WHERE SERVERTYPE=? AND KEY=?";
    private static String UPDATE_JVMBASED_DISASTER_PROPERTY_SQL = "UPDATE SMG.SMG_JVM_BASED_PROPERTIES SET DISASTERVALUE=? WHERE JVMID=? AND KEY=?";
    
    /**
     * Existence checks used by setProperty: only whether a row comes back matters, and the
     * selected columns are not read.
     */
    private static String SELECT_COMMON_PROPERTY_SQL = "SELECT VALUE, DISASTERVALUE FROM SMG.SMG_FBCB_PROPERTIES WHERE SERVERTYPE=? AND KEY=?";
    private static String SELECT_JVMBASED_PROPERTY_SQL = "SELECT VALUE, DISASTERVALUE FROM SMG.SMG_JVM_BASED_PROPERTIES WHERE JVMID=? AND KEY=?";
    
    /**
     * Finds a server-type row for the key with KEYMODE below 2; a hit makes the P command skip its
     * JVM insert.
     */
    private static String PROPERTY_MODE_CONTROL_SQL = "SELECT VALUE,DISASTERVALUE FROM SMG.SMG_FBCB_PROPERTIES WHERE SERVERTYPE=? AND KEY=? AND KEYMODE<2";
    
    /**
     * Manual run against the configured database. It reads ServerType and JVMID through
     * CBProperties, which is instantiated first. It then prints a block and a plain property,
     * writes two command strings (one targeting the server-type table, one the JVM table) and
     * prints again.
     */
    public static void main(String[] args) {
        new CBProperties();
        CBDBProperties dbprops = new CBDBProperties(false, CBProperties.getProperty("ServerType").trim(), CBProperties.getProperty("JVMID").trim());
        System.out.println(dbprops.getBlockProperty("deneme2"));
        System.out.println(dbprops.getProperty("hale"));
        dbprops.setProperty("hale", "I##haleNormal##haleDisaster##G2");
        dbprops.setProperty("hale22", "I##haleNormal2##haleDisaster2##P2");
        System.out.println(dbprops.getProperty("hale"));
    }
    
    /**
     * Loads from the database immediately. A load failure is logged inside loadProperties and
     * leaves the map holding whatever rows were read before it.
     */
    public CBDBProperties(boolean disasterMode, String serverType, String jvmID) {
        this.disasterMode = disasterMode;
        this.serverType = serverType;
        this.jvmID = jvmID;
        this.properties = new Properties();
        this.loadProperties();
    }

    /**
     * Fills properties from the server-type table, then from the JVM table, on one connection.
     * Errors are logged, not thrown, so a failing JVM query still leaves the server-type rows
     * loaded.
     */
    private void loadProperties() {
        Connection conn = null;
        PreparedStatement pStmt = null;
        PreparedStatement pStmt2 = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        try {
            conn = CBDataSource.getConnection();
            // Set once here and reused for the JVM query, which selects the same column name.
            String valueColumnName = null;
            if (disasterMode) {
                pStmt = conn.prepareStatement(LOAD_COMMON_DISASTER_PROPERTIES_SQL);
                valueColumnName = "DISASTERVALUE";
            } else {
                pStmt = conn.prepareStatement(LOAD_COMMON_NORMAL_PROPERTIES_SQL);
                valueColumnName = "VALUE";
            }
            pStmt.setString(1, serverType);
            rs = pStmt.executeQuery();
			Hashtable block;
			StringTokenizer tokenz;
			String pair;
			int index;
			while (rs.next()) {
				// A value whose first character is '{' is stored as a Hashtable block, not a
				// String. A NULL value (Oracle stores '' as NULL) is no value for this mode and
				// is skipped, so the value below it (common row, then file) applies.
				if (rs.getString(valueColumnName) == null)
					continue;
				if (rs.getString(valueColumnName).charAt(0) == '{') {
					// Splits a block on newlines. For example '{\nA = 1\nB=x=y\nnote\n}' gives
					// tokens '{', 'A = 1', 'B=x=y', 'note' and '}', and the map {A=1, B=x=y}.
					// Brace lines are skipped, each line splits at its first '=', a line without
					// '=' is dropped and a repeated name keeps its last value.
					tokenz = new StringTokenizer(rs.getString(valueColumnName), "\n");
					block = new Hashtable();
					// The block is registered before it is filled; the entries added below land in
					// this same object.
					properties.put(rs.getString("KEY").trim(), block);
					while (tokenz.hasMoreTokens()) {
						pair = tokenz.nextToken();
						if(pair.trim().equals("{") || pair.trim().equals("}"))
							continue;
						index = pair.indexOf("=");
						if(index != -1)
							block.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
					}
				} else {
					// Plain values are stored untrimmed; getProperty(String) trims on read.
					properties.put(rs.getString("KEY").trim(), rs.getString(valueColumnName));
				}
			}
            if (disasterMode) {
                pStmt2 = conn.prepareStatement(LOAD_JVMBASED_DISASTER_PROPERTIES_SQL);
            } else {
                pStmt2 = conn.prepareStatement(LOAD_JVMBASED_NORMAL_PROPERTIES_SQL);
            }
            // A non-numeric jvmID throws here, after the server-type rows are already in the map.
            pStmt2.setInt(1, Integer.parseInt(jvmID));
            rs2 = pStmt2.executeQuery();
            while (rs2.next()) {
				if (rs2.getString(valueColumnName) == null)
					continue;
				// Same block parsing as the server-type loop. A JVM row replaces any entry of the
				// same key from that loop, whether block or plain.
				if (rs2.getString(valueColumnName).charAt(0) == '{') {
					tokenz = new StringTokenizer(rs2.getString(valueColumnName), "\n");
					block = new Hashtable();
					properties.put(rs2.getString("KEY").trim(), block);
					while (tokenz.hasMoreTokens()) {
						pair = tokenz.nextToken();
						if(pair.trim().equals("{") || pair.trim().equals("}"))
							continue;
						index = pair.indexOf("=");
						if(index != -1)
							block.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
					}
				} else {
					properties.put(rs2.getString("KEY").trim(), rs2.getString(valueColumnName));
				}
            }
        } catch(SQLException e) {
            CBLogManager.logException(CBLogManager.SYS_ERROR_CRITICAL, "CBDBProperties.loadProperties", "SQLException", 
                    e.getErrorCode(), e.getMessage(), null);
        } catch(Exception e) {
            CBLogManager.logException(CBLogManager.SYS_ERROR_CRITICAL, "CBDBProperties.loadProperties", e.getClass().getName(), 
                    0, e.getMessage(), null);
            e.printStackTrace();
        } finally {
            CBDataSource.closeResultSet(rs);
            CBDataSource.closeStatement(pStmt);
            CBDataSource.closeResultSet(rs2);
            CBDataSource.closeStatement(pStmt2);
            CBDataSource.closeConnection(conn);
        }
    }
    
    /**
     * Returns the trimmed String for the key, or null if absent. Properties.getProperty returns
     * null for a non-String value, so a block key also yields null here; use getBlockProperty for
     * those.
     */
    public String getProperty(String key) {
        String val = properties.getProperty(key);
        return val == null ? null : val.trim();
    }
	
	/**
	 * Returns the block parsed from a '{'-prefixed value, or null if the key is absent; the cast
	 * throws ClassCastException when the key holds a plain String.
	 */
	public Hashtable getBlockProperty(String key){
        return (Hashtable)properties.get(key);
	}

    /**
     * Unlike getProperty(String), the stored value is returned untrimmed; the default applies when
     * the key is absent or holds a block.
     */
    String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    Enumeration propertyNames() {
        return properties.propertyNames();
    }

    /**
     * Writes to the JVM table on its own connection. For an existing row, passing both values runs
     * the full update, which also matches keyMode, so keyMode must parse as an int. Otherwise only
     * the non-null column is updated, or the normal column when both are null. A new row is
     * inserted with both columns as given. Failures are logged, not thrown, so the caller cannot
     * tell whether the write happened.
     */
    private void setJVMProperty(String key, String keyMode, String value, String disasterValue, boolean existing) {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            if (existing) {
                conn = CBDataSource.getConnection();
                if (value != null && disasterValue != null) {
                    pStmt = conn.prepareStatement(UPDATE_JVMBASED_PROPERTY_SQL);
                    pStmt.setString(1, value);
                    pStmt.setString(2, disasterValue);
                    pStmt.setInt(3, Integer.parseInt(jvmID));
                    pStmt.setString(4, key);
                    pStmt.setInt(5, Integer.parseInt(keyMode));
                } else {
                    // A null disasterValue means a normal-mode write; plain setProperty calls pass
                    // exactly one of the two values.
                    if (disasterValue == null) {
                        pStmt = conn.prepareStatement(UPDATE_JVMBASED_NORMAL_PROPERTY_SQL);
                        pStmt.setString(1, value);
                    } else {
                        pStmt = conn.prepareStatement(UPDATE_JVMBASED_DISASTER_PROPERTY_SQL);
                        pStmt.setString(1, disasterValue);
                    }
                    // Both single-column statements share parameter positions 2 and 3.
                    pStmt.setInt(2, Integer.parseInt(jvmID));
                    pStmt.setString(3, key);
                }
                pStmt.executeUpdate();
            } else {
                conn = CBDataSource.getConnection();
                
                // A plain value (no keyMode) is inserted with KEYMODE 0.
                pStmt = conn.prepareStatement(INSERT_JVMBASED_PROPERTY_SQL);
                pStmt.setInt(1, Integer.parseInt(jvmID));
                pStmt.setString(2, key);
                pStmt.setString(3, value);
                pStmt.setString(4, disasterValue);
                pStmt.setInt(5, keyMode == null ? 0 : Integer.parseInt(keyMode));
                pStmt.executeUpdate();
            }
        } catch(SQLException e) {
            CBLogManager.logException(CBLogManager.SYS_ERROR_CRITICAL, "CBDBProperties.setJVMProperty", "SQLException", 
                    e.getErrorCode(), e.getMessage(), null);
        } catch(Exception e) {
            CBLogManager.logException(CBLogManager.SYS_ERROR_CRITICAL, "CBDBProperties.setJVMProperty", e.getClass().getName(), 
                    0, e.getMessage(), null);
            e.printStackTrace();
        } finally {
            CBDataSource.closeStatement(pStmt);
            CBDataSource.closeConnection(conn);
        }
    }
    
    /**
     * Server-type counterpart of setJVMProperty with the same branch rules, binding serverType as
     * a String instead of the parsed jvmID.
     */
    private void setServerProperty(String key, String keyMode, String value, String disasterValue, boolean existing) {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            if (existing) {
                conn = CBDataSource.getConnection();
                if (value != null && disasterValue != null) {
                    pStmt = conn.prepareStatement(UPDATE_COMMON_PROPERTY_SQL);
                    pStmt.setString(1, value);
                    pStmt.setString(2, disasterValue);
                    pStmt.setString(3, serverType);
                    pStmt.setString(4, key);
                    pStmt.setInt(5, Integer.parseInt(keyMode));
                } else {
                    if (disasterValue == null) {
                        pStmt = conn.prepareStatement(UPDATE_COMMON_NORMAL_PROPERTY_SQL);
                        pStmt.setString(1, value);
                    } else {
                        pStmt = conn.prepareStatement(UPDATE_COMMON_DISASTER_PROPERTY_SQL);
                        pStmt.setString(1, disasterValue);
                    }
                    pStmt.setString(2, serverType);
                    pStmt.setString(3, key);
                }
                pStmt.executeUpdate();
            } else {
                conn = CBDataSource.getConnection();
                
                pStmt = conn.prepareStatement(INSERT_COMMON_PROPERTY_SQL);
                pStmt.setString(1, serverType);
                pStmt.setString(2, key);
                pStmt.setString(3, value);
                pStmt.setString(4, disasterValue);
                // keyMode must parse as an int here; the only call that inserts passes the text
                // after 'G', for example '2' from 'G2'.
                pStmt.setInt(5, Integer.parseInt(keyMode));
                pStmt.executeUpdate();
            }
        } catch(SQLException e) {
            CBLogManager.logException(CBLogManager.SYS_ERROR_CRITICAL, "CBDBProperties.setServerProperty", "SQLException", 
                    e.getErrorCode(), e.getMessage(), null);
        } catch(Exception e) {
            CBLogManager.logException(CBLogManager.SYS_ERROR_CRITICAL, "CBDBProperties.setServerProperty", e.getClass().getName(), 
                    0, e.getMessage(), null);
            e.printStackTrace();
        } finally {
            CBDataSource.closeStatement(pStmt);
            CBDataSource.closeConnection(conn);
        }
    }
    
    /**
     * Accepts either a plain value or a command string 'mode##normal##disaster##target' and writes
     * it to the database and, on some paths, to the in-memory map. The existence checks run on the
     * connection opened here, while the helpers open their own. Errors are logged and swallowed.
     */
    public void setProperty(String key, String value) { 
        Connection conn = null;
        PreparedStatement pStmt = null;
        PreparedStatement pStmt2 = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        try {
            conn = CBDataSource.getConnection();
            int index = -1;
            // Any '##' switches to command parsing. The string then needs at least three
            // separators; with fewer, the substring calls throw and the exception is logged.
            if((index = value.indexOf("##")) != -1) {
                String commandMode = value.substring(0, index);
                // Example 'I##haleNormal##haleDisaster##G2': index 1 gives commandMode 'I'. The
                // next '##' lies 10 characters into the rest, so index2 is 13 and normalValue is
                // 'haleNormal'. index3 is 27, so disasterValue is 'haleDisaster' and last is 'G2'.
                // Any extra '##' between the second and last separators stays in disasterValue.
                int index2 = value.substring(index+2).indexOf("##") + index + 2;
                String normalValue = value.substring(index+2, index2);
                int index3 = value.lastIndexOf("##");
                String disasterValue = value.substring(index2+2, index3);
                String last = value.substring(index3+2);
                // The first letter of last picks the table, G for server-type and P for JVM,
                // ignoring case; the rest is the keyMode. Any other letter does nothing, and an
                // empty last throws.
                if(last.substring(0, 1).equalsIgnoreCase("G")) {
                	// Veriyi Global tabloda güncellemek için...
                	pStmt = conn.prepareStatement(SELECT_COMMON_PROPERTY_SQL);
                	pStmt.setString(1, serverType);
                	pStmt.setString(2, key);
                	rs = pStmt.executeQuery();
                	if(!rs.next()) {
                		setServerProperty(key, last.substring(1), normalValue, disasterValue, false);
                	} else {
                    	// Command 'I' only inserts: an existing row ends the call with neither the
                    	// table nor the map changed. Any other command updates the row. The
                    	// finally block still runs on this return.
                    	if(commandMode.equalsIgnoreCase("I")) {
                    		return;
                    	} else {
                    		setServerProperty(key, last.substring(1), normalValue, disasterValue, true);
                    	}
                	}
                	// The map takes the new value only if no JVM row exists, because a JVM row
                	// loaded at startup overrides the server-type value in the map.
                	pStmt2 = conn.prepareStatement(SELECT_JVMBASED_PROPERTY_SQL);
                    pStmt2.setInt(1, Integer.parseInt(jvmID));
                    pStmt2.setString(2, key);
                    rs2 = pStmt2.executeQuery();
                	if(!rs2.next()) {
	                	if(!disasterMode) {
	                    	// Stores the value for the mode this instance was loaded with; the
	                    	// other value reaches only the database.
	                    	properties.setProperty(key, normalValue);
	                	} else {
	                    	properties.setProperty(key, disasterValue);
	                	}
                	}
                } else if(last.substring(0, 1).equalsIgnoreCase("P")) {
                	// Veriyi Coklu JVM tabloda güncellemek için...
                	pStmt = conn.prepareStatement(SELECT_JVMBASED_PROPERTY_SQL);
                	pStmt.setInt(1, Integer.parseInt(jvmID));
                   	pStmt.setString(2, key);
                	rs = pStmt.executeQuery();
                	if(!rs.next()) {
                		// öncelikle GLOBAL tabloda keymode<2 olan kayıt var mı kontrol ediyoruz; varsa bu tabloya yazmaya
                		// gerek olmuyor.
                		pStmt2 = conn.prepareStatement(PROPERTY_MODE_CONTROL_SQL);
                		pStmt2.setString(1, serverType);
                		pStmt2.setString(2, key);
                		rs2 = pStmt2.executeQuery();
                		// A server-type row with KEYMODE below 2 makes the call return without
                		// inserting and without touching the map.
                		if(rs2.next()) {
                			return;
                		} else {
                    		setJVMProperty(key, last.substring(1), normalValue, disasterValue, false);
                		}
                	} else {
                    	if(commandMode.equalsIgnoreCase("I")) {
                    		return;
                    	} else {
                    		setJVMProperty(key, last.substring(1), normalValue, disasterValue, true);
                    	}
                	}
                	// Reached after a P-path insert or update; the map takes the value without
                	// checking the server-type table.
                	if(!disasterMode) {
                		properties.setProperty(key, normalValue);
                	} else {
                		properties.setProperty(key, disasterValue);
                	}
                } 
            } else {
                // For a plain value the map is updated first, so it changes even if the database
                // write below fails.
                properties.setProperty(key, value);
                pStmt = conn.prepareStatement(SELECT_COMMON_PROPERTY_SQL);
                pStmt.setString(1, serverType);
                pStmt.setString(2, key);
                rs = pStmt.executeQuery();
                // Writes go to the server-type table when it already has the key; otherwise they
                // go to the JVM table, inserting a row if none exists there.
                if(!rs.next()) {
                	pStmt2 = conn.prepareStatement(SELECT_JVMBASED_PROPERTY_SQL);
                    pStmt2.setInt(1, Integer.parseInt(jvmID));
                    pStmt2.setString(2, key);
                    rs2 = pStmt2.executeQuery();
                	boolean existing = false;
                	if(!rs2.next()) {
                		existing = false;
                	} else {
                		existing = true;
                	}
                    // Only the column for the current mode is passed. With keyMode null, a new JVM
                    // row gets KEYMODE 0 and its other column stays NULL.
                    if (disasterMode) {
                    	setJVMProperty(key, null, null, value, existing);
                    } else {
                    	setJVMProperty(key, null, value, null, existing);
                    }
                } else {
                    // existing is true here because the lookup above found the row; a plain value
                    // never inserts a server-type row.
                    if (disasterMode) {
                    	setServerProperty(key, null, null, value, true);
                    } else {
                    	setServerProperty(key, null, value, null, true);
                    }
                }
            }
        } catch(SQLException e) {
            CBLogManager.logException(CBLogManager.SYS_ERROR_CRITICAL, "CBDBProperties.setProperty", "SQLException", 
                    e.getErrorCode(), e.getMessage(), null);
        } catch(Exception e) {
            CBLogManager.logException(CBLogManager.SYS_ERROR_CRITICAL, "CBDBProperties.setProperty", e.getClass().getName(), 
                    0, e.getMessage(), null);
            e.printStackTrace();
        } finally {
            CBDataSource.closeResultSet(rs);
            CBDataSource.closeResultSet(rs2);
            CBDataSource.closeStatement(pStmt);
            CBDataSource.closeStatement(pStmt2);
            CBDataSource.closeConnection(conn);
        }
    }

    void list(PrintStream out) {
        properties.list(out);
    }

    void list(PrintWriter out) {
        properties.list(out);
    }

    /**
     * Builds an HTML table of the rows in both tables with KEYMODE above 0. Server-type rows come
     * first with the mode cell 'G' plus KEYMODE, then a separator row, then JVM rows marked 'P'.
     * These prefixes match the target part of setProperty's command string. A NULL column prints
     * as 'null' through StringBuffer.append.
     */
    public String getPropertiesFromDB() {
        Connection conn = null;
        PreparedStatement pStmt = null;
        PreparedStatement pStmt2 = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("<table>");
            conn = CBDataSource.getConnection();
            pStmt = conn.prepareStatement(GET_COMMON_PROPERTIES_SQL);
            pStmt.setString(1, serverType);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                sb.append("<tr>");
                sb.append(new StringBuffer().append("<td>").append(rs.getString("KEY")).append("</td>").toString());
                sb.append(new StringBuffer().append("<td>").append(rs.getString("VALUE")).append("</td>").toString());
                sb.append(new StringBuffer().append("<td>").append(rs.getString("DISASTERVALUE")).append("</td>").toString());
                sb.append(new StringBuffer().append("<td>").append("G").append(rs.getString("KEYMODE")).append("</td>").toString());
                sb.append("</tr>");
            }
            sb.append("<tr>");
            // Separator row between the two tables' sections; its last cell is the literal '1'.
            sb.append("<td>").append(" ##########################").append("</td>");
            sb.append("<td>").append(" ##########################").append("</td>");
            sb.append("<td>").append(" ##########################").append("</td>");
            sb.append("<td>").append("1").append("</td>");
            sb.append("</tr>");
            pStmt2 = conn.prepareStatement(GET_JVMBASED_PROPERTIES_SQL);
            pStmt2.setInt(1, Integer.parseInt(jvmID));
            rs2 = pStmt2.executeQuery();
            while (rs2.next()) {
                sb.append("<tr>");
                sb.append(new StringBuffer().append("<td>").append(rs2.getString("KEY")).append("</td>").toString());
                sb.append(new StringBuffer().append("<td>").append(rs2.getString("VALUE")).append("</td>").toString());
                sb.append(new StringBuffer().append("<td>").append(rs2.getString("DISASTERVALUE")).append("</td>").toString());
                sb.append(new StringBuffer().append("<td>").append("P").append(rs2.getString("KEYMODE")).append("</td>").toString());
                sb.append("</tr>");
            }
            sb.append("</table>");
            // Returned from inside try; the finally block still closes resources before the caller
            // gets the result.
            return sb.toString();
        } catch(SQLException e) {
            CBLogManager.logException(CBLogManager.SYS_ERROR_CRITICAL, "CBDBProperties.loadProperties", "SQLException", 
                    e.getErrorCode(), e.getMessage(), null);
        } catch(Exception e) {
            CBLogManager.logException(CBLogManager.SYS_ERROR_CRITICAL, "CBDBProperties.loadProperties", e.getClass().getName(), 
                    0, e.getMessage(), null);
            e.printStackTrace();
        } finally {
            CBDataSource.closeResultSet(rs);
            CBDataSource.closeStatement(pStmt);
            CBDataSource.closeResultSet(rs2);
            CBDataSource.closeStatement(pStmt2);
            CBDataSource.closeConnection(conn);
        }
        // Reached only after a caught exception. The rows built so far are discarded and the
        // caller gets an empty table.
        return "<table/>";
    }
    
}
