/*
 * Loads named SQL query definitions and their parameters from database tables into a singleton
 * cache, and classifies each query for the session layer. refresh reads the exceptional-query
 * lists, then walks the rows from getRefreshSQL, one row per parameter, and builds a CBQueryInfo
 * per query name. findSessionData, getTableCount, findPosition and getPosition scan the lowercased
 * text at parenthesis depth zero to decide whether a select returns OID/LASTUPDATED pairs for
 * every table. isDynamic and replaceInExpression prepare parameter handling. Without a size limit,
 * entries live in queryInfoCache; with one, they go through the CBCache base, and readForLRU loads
 * a single query by name for that mode.
 */
package cb.smg.general.utility;

import cb.smg.businesstype.CBID;
import cb.smg.businesstype.CBIDConstants;
import cb.smg.businesstype.CBIDFactory;
import cb.smg.directory.CBFlags;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;


public class CBQueryCache extends CBCache {

	/**
	 * Returned by getTableCount when no table needs session data: a top-level aggregate or
	 * distinct, or a list with only prm. tables. It shares the value -1 with QUERY_TYPE_UNKNOWN,
	 * so a -1 from getTableCount always reaches findSessionData as this case.
	 */
	private static int SESSION_DATA_NOT_REQUIRED = -1;
	private static int QUERY_TYPE_UNKNOWN = -1; 
	/**
	 * findSessionData results. refresh maps OLTP to transaction type 0 and BATCH to 1, and never
	 * stores an UNKNOWN query.
	 */
	private static int QUERY_TYPE_BATCH = 0; 
	private static int QUERY_TYPE_OLTP = 1; 
	
	/**
	 * TYPE codes in SMG.EXCEPTIONAL_QUERY: rows with O name queries that findSessionData always
	 * treats as OLTP, and rows with S name queries that are always run as plain statements.
	 */
	private static String QUERY_EXC_OLTP = "O";
	private static String QUERY_EXC_STATEMENT = "S";

	/**
	 * Name-keyed store, read only when the cache has no size limit; refresh(null) replaces it
	 * whole, while a named refresh merges into it.
	 */
	private Hashtable<String,CBQueryInfo> queryInfoCache = new Hashtable<String,CBQueryInfo>();
	/**
	 * Both lists are cleared and reloaded at the start of every refresh, and readForLRU uses
	 * whatever the last refresh left in them.
	 */
	private Vector<String> statementExceptionalQueries = new Vector<String>();
	private Vector<String> exceptionalQueries = new Vector<String>();

	/**
	 * Returns the earliest depth-zero position of functionName in any of eight shapes (preceded by
	 * a space, comma, '(' or '( ', followed by '(' or a space), or 99999 when none occurs.
	 * Example: in 'select count(*) from t', ' count(' is found at 6, which is before the from at
	 * 16, so getTableCount treats the query as an aggregate.
	 */
	private int findPosition(String query,String functionName) {
		int[] position = new int[8];
		position[0] = getPosition(query,new StringBuffer(" ").append(functionName).append("(").toString());
		position[1] = getPosition(query,new StringBuffer(",").append(functionName).append("(").toString());
		position[2] = getPosition(query,new StringBuffer(" ").append(functionName).append(" ").toString());
		position[3] = getPosition(query,new StringBuffer(",").append(functionName).append(" ").toString());
		position[4] = getPosition(query,new StringBuffer("(").append(functionName).append(" ").toString());
		position[5] = getPosition(query,new StringBuffer("(").append(functionName).append("(").toString());
		position[6] = getPosition(query,new StringBuffer("( ").append(functionName).append(" ").toString());
		position[7] = getPosition(query,new StringBuffer("( ").append(functionName).append("(").toString());
		int minPosition = 99999;
		for(int i=0;i<8;i++){
			if (position[i]>-1 && position[i]<minPosition){
				minPosition = position[i];
			}
		}
		return minPosition;
	}
	
	/**
	 * Counts the tables in the top-level FROM list that need OID/LASTUPDATED session data, or
	 * returns -1 when the select aggregates, uses distinct or counts no tables. Returns 0 when
	 * there is no top-level from. The list runs from that from to the first top-level where, order
	 * by or union, and is split at depth-zero commas; a name starting with 'prm.' is not counted,
	 * and a parenthesized subquery counts as one table only when its own recursive count is
	 * positive.
	 */
	private int getTableCount(String queryLowerCase){
		int paranthesisCount = 0;
		int length = queryLowerCase.length();
		char[] chars = queryLowerCase.toCharArray();
		int fromPos = queryLowerCase.indexOf("from");
		
		// A 'from' counts only when it has a space or ')' before it, a space or '(' after it, and
		// balanced parentheses before it, so words like 'fromdate' and subquery froms are passed
		// over.
		while (fromPos > -1) {
			if (fromPos == -1) return 0; 
			if (
						(chars[fromPos + 4] == ' ' || chars[fromPos + 4] == '(')
					&&	(chars[fromPos - 1] == ' ' || chars[fromPos - 1] == ')')
			)
			{
				for (int i = 0 ; i < fromPos ; i++) {
					if (chars[i] == '(') paranthesisCount++;
					if (chars[i] == ')') paranthesisCount--;
				}
				if (paranthesisCount == 0) {
					break;
				}
				paranthesisCount = 0;
			}
			fromPos = queryLowerCase.indexOf("from", fromPos + 1);
		}
		if (fromPos < 0) return 0;
		// Aggregates or distinct in the select list mean the rows are not plain entity rows, so no
		// session data is required.
		if (findPosition(queryLowerCase,"count") < fromPos)  return SESSION_DATA_NOT_REQUIRED;
		if (findPosition(queryLowerCase,"sum") < fromPos) return SESSION_DATA_NOT_REQUIRED;
		if (findPosition(queryLowerCase,"max") < fromPos) return SESSION_DATA_NOT_REQUIRED;
		if (findPosition(queryLowerCase,"min") < fromPos) return SESSION_DATA_NOT_REQUIRED;
		if (findPosition(queryLowerCase,"distinct") < fromPos) return SESSION_DATA_NOT_REQUIRED;

		// The where, order by and union searches each keep the first occurrence at depth zero;
		// whichever comes first ends the FROM list.
		int wherePosition = queryLowerCase.indexOf(" where ");
		while (wherePosition > -1) {
			for (int i = 0 ; i < wherePosition ; i++) {
				if (chars[i] == '(') paranthesisCount++;
				if (chars[i] == ')') paranthesisCount--;
			}
			if (paranthesisCount == 0) {
				break;
			}
			paranthesisCount = 0;
			wherePosition = queryLowerCase.indexOf(" where ",wherePosition + 1);
		}

		int orderByPosition = queryLowerCase.indexOf(" order by ");
		while (orderByPosition > -1) {
			for (int i = 0 ; i < orderByPosition ; i++) {
				if (chars[i] == '(') paranthesisCount++;
				if (chars[i] == ')') paranthesisCount--;
			}
			if (paranthesisCount == 0) {
				break;
			}
			paranthesisCount  = 0;
			orderByPosition = queryLowerCase.indexOf(" order by ",orderByPosition + 1);
		}

		int unionPosition = queryLowerCase.indexOf(" union ");
		while (unionPosition > -1) {
			for (int i = 0 ; i < unionPosition ; i++) {
				if (chars[i] == '(') paranthesisCount++;
				if (chars[i] == ')') paranthesisCount--;
			}
			if (paranthesisCount == 0) {
				break;
			}
			paranthesisCount = 0;
			unionPosition = queryLowerCase.indexOf(" union ",unionPosition + 1);
		}

		// minVal is the end of the FROM list, and it stays at the query length when none of the
		// three keywords is found.
		int minVal = length;
		if (wherePosition > -1 && wherePosition < minVal) minVal = wherePosition;
		if (orderByPosition > -1 && orderByPosition < minVal) minVal = orderByPosition;
		if (unionPosition > -1 && unionPosition < minVal) minVal = unionPosition;

		paranthesisCount = 0;
		int tableCount = 0;
		int tableNameStartPosition = -1;
		int sqlDatasetStartPosition = -1;
		int sqlDatasetEndPosition = -1;
		// Walks the FROM list from just after 'from'. It tracks the first depth-zero '(' and its
		// matching ')' as a subquery, and the first non-space char of each item as the start of
		// its name. Example: ' acc a, prm.cur c, cust b' counts acc and cust, giving 2.
		for (int i = fromPos + 4 ; i < minVal ; i++) {
			if (chars[i] == '(') {
				if (paranthesisCount == 0) sqlDatasetStartPosition = i;
				paranthesisCount++;
			} else if (chars[i] == ')') {
				if (paranthesisCount == 1) sqlDatasetEndPosition = i;
				paranthesisCount--;
			} else if (chars[i] == ',' && paranthesisCount == 0) {
					// A depth-zero comma closes the current item: a subquery item is counted by
					// recursion, and a named item is counted unless it begins with 'prm.'.
					if (sqlDatasetStartPosition != -1 && sqlDatasetEndPosition != -1) {
						int tableCountSQLDataset = getTableCount(queryLowerCase.substring(sqlDatasetStartPosition+1, sqlDatasetEndPosition));
						// An inner select without a usable from makes the whole count return -1 at
						// once.
						if (tableCountSQLDataset == 0) return QUERY_TYPE_UNKNOWN; 
						if (tableCountSQLDataset != SESSION_DATA_NOT_REQUIRED) tableCount++;
						sqlDatasetStartPosition = -1;
						sqlDatasetEndPosition = -1;
					} else {
						if (	
									chars[tableNameStartPosition] != 'p'
								||	chars[tableNameStartPosition + 1] != 'r'
								||	chars[tableNameStartPosition + 2] != 'm'
								||	chars[tableNameStartPosition + 3] != '.'
						) tableCount++;
					}
					tableNameStartPosition = -1;
			} else if (chars[i] != ' ') {
				if (tableNameStartPosition == -1) tableNameStartPosition = i;
			}
		}

		// The last item has no trailing comma after it, so it is judged here by the same rules.
		if (tableNameStartPosition > -1) {
			if (sqlDatasetStartPosition != -1 && sqlDatasetEndPosition != -1) {
				int tableCountSQLDataset = getTableCount(queryLowerCase.substring(sqlDatasetStartPosition+1, sqlDatasetEndPosition));
				if (tableCountSQLDataset == 0) return QUERY_TYPE_UNKNOWN; 
				if (tableCountSQLDataset != SESSION_DATA_NOT_REQUIRED) tableCount++;
				sqlDatasetStartPosition = -1;
				sqlDatasetEndPosition = -1;
			} else {
				if (	
						   		chars[tableNameStartPosition] != 'p'
								||	chars[tableNameStartPosition + 1] != 'r'
								||	chars[tableNameStartPosition + 2] != 'm'
								||	chars[tableNameStartPosition + 3] != '.'
				) tableCount++;

			}
		}
		// A list made only of prm. tables or uncounted subqueries needs no session data.
		if (tableCount == 0) return SESSION_DATA_NOT_REQUIRED;
		return tableCount;
	}

	/**
	 * Reloads one query by name, or every query when queryName is null, and always passes
	 * notifyManager true.
	 */
	public static void refresh(String queryName) {
		_this.refresh(queryName, true);
	}
	/**
	 * The singleton is created and fully loaded in the static initializer, so the first use of the
	 * class triggers a database read.
	 */
	private static CBQueryCache _this;

	static {
		_this = new CBQueryCache();
		CBQueryCache.refresh(null);
	}

	private CBQueryCache() {
		// A size of 40 in local mode turns on the base-class LRU path; -1 keeps every query in
		// queryInfoCache.
		super("QUERY", CBFlags.isLocal() ? 40 : -1);
	}

	/**
	 * Looks the name up through getFromCache and throws INVALID_QUERY, with the name under key
	 * 3278, when it is absent. When the session transaction type is 0, only queries stored with
	 * transaction type 0 (classified OLTP) may run. Any other query raises QUERY_EXECUTION_ERROR,
	 * carrying the query text and a message that lists likely causes.
	 */
	public static CBQueryInfo getQueryInfo(String queryName) throws CBException {
		CBQueryInfo queryInfo = (CBQueryInfo) _this.getFromCache(queryName);
		if (queryInfo == null) {
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(3278, queryName);
			throw (new CBException(CBSMGExceptions.INVALID_QUERY, errorBag));
		}
		if (CBSessionInfo.getTrxType() == 0 && queryInfo.getQueryTransactionType() != 0) {
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(3277, queryInfo.getQuery());
			errorBag.put(8, "Olas\u00fd sebepler : \n 1. CBQueryExecuter online i\u00felemlerde sorgulama ama\u00e7l\u00fd kullan\u00fdlmam\u00fd\u00fe. \n 2. OID ve LASTUPDATED alanlar\u00fd t\u00fcm table'lar i\u00e7in select edilmemi\u00fe");
			throw (new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, errorBag));
		}
		return queryInfo;
	}

	/**
	 * Returns the first index of keyword where the parentheses before it balance, or -1. Each
	 * candidate is checked by recounting from the start of the query, with the counter reset to
	 * zero between candidates.
	 */
	private int getPosition(String query, String keyword) {
		int position = query.indexOf(keyword);
		int paranthesisCount = 0;
		char[] chars = query.toCharArray();
		while (position > -1) {
			for (int i = 0 ; i < position ; i++) {
				if (chars[i] == '(') paranthesisCount++;
				if (chars[i] == ')') paranthesisCount--;
			}
			if (paranthesisCount == 0) {
				return position;
			}
			paranthesisCount = 0;
			position = query.indexOf(keyword, position + 1);
		}
		return position;
	}
	
	/**
	 * Classifies a lowercased query. It is OLTP if it is an O exception, has a top-level group by,
	 * takes its table as a parameter, or is a select that needs no session data. It is BATCH if it
	 * is not a select or lacks an oid/lastupdated pair for some counted table, and UNKNOWN without
	 * a usable top-level from. Along the way it records in queryInfo the 1-based columns of each
	 * oid/lastupdated pair, and for star columns one pair of (columns before the first star, -1).
	 */
	private int findSessionData(CBQueryInfo queryInfo,String query){
		String queryName = queryInfo.getQueryName(); 
		if (exceptionalQueries.contains(queryName)) return QUERY_TYPE_OLTP;
		if (!query.startsWith("select"))
			return QUERY_TYPE_BATCH;
		char[] queryChars = query.toCharArray();
		int fromPos = 0;
		int paranthesisCount = 0;
		int realTableCount;
		int starCount = 0;
		int firstStarPos = -1;
		// find the top level "from" and count the top level '*' columns before it
		while (true) {
			// The search starts at offset 1, and the star count kept is the one taken for the from
			// that is finally accepted.
			fromPos = query.indexOf("from",fromPos + 1);
			if (fromPos == -1)
				return QUERY_TYPE_UNKNOWN;
			if (
				(queryChars[fromPos + 4] == ' ' || queryChars[fromPos + 4] == '(')
				&& (queryChars[fromPos - 1] == ' ' || queryChars[fromPos - 1] == ')')
			) {
				starCount = 0;
				firstStarPos = -1;
				paranthesisCount = 0;
				for (int i = 0 ; i < fromPos ; i++) {
					if (queryChars[i] == '(') paranthesisCount++;
					if (queryChars[i] == ')') paranthesisCount--;
					if (
						queryChars[i] == '*'
						&&
						queryChars[i + 1] !='/'
						&&
						!(queryChars[i - 1] =='/' && queryChars[i + 1] =='+')
						&& paranthesisCount == 0
					) {
						if (starCount == 0) firstStarPos = i;
						starCount++;
					} 
				}
				if (paranthesisCount == 0) {
					break;
				}
			}
		}
		// If the first non-space text after from is '?', the table name itself is a parameter, and
		// the query is treated as OLTP.
		for (int i = fromPos + 4 ; i< queryChars.length ; i++) {
			if (queryChars[i] == ' ') continue;
			if (queryChars[i] == '?') {
				return QUERY_TYPE_OLTP;
			}
			break;
		}

		
		// Any depth-zero ' group by ' makes the query OLTP; the loop accepts only positions above
		// 0, which always holds for a select.
		int groupByPosition = query.indexOf(" group by ");
		paranthesisCount = 0;
		while (groupByPosition > 0) {
			for (int i = 0 ; i < groupByPosition ; i++) {
				if (queryChars[i] == '(') paranthesisCount++;
				if (queryChars[i] == ')') paranthesisCount--;
			}
			if (paranthesisCount == 0) {
				return QUERY_TYPE_OLTP;
			}
			paranthesisCount  = 0;
			groupByPosition = query.indexOf(" group by ",groupByPosition + 1);
		}

		// -1 from getTableCount covers aggregates, distinct, prm.-only lists and failed
		// subqueries, and all of them become OLTP.
		realTableCount = getTableCount(query);
		if (realTableCount == SESSION_DATA_NOT_REQUIRED) return QUERY_TYPE_OLTP;
		if (realTableCount == 0) return QUERY_TYPE_UNKNOWN;

		// pair each "<alias>lastupdated" column with its "<alias>oid" column
		query = query.substring(0, fromPos);
		// Works only on the select list, so an oid or lastupdated that appears in the where clause
		// is not matched.
		int currentPosition = query.indexOf("lastupdated");
		// Pairs from any earlier classification are dropped before the new ones are added.
		queryInfo.clearSessionData();
		int count = 0;
		int lPos, oPos;
		int oidColumn, lastupdatedColumn;
		int columnNumber, max;
		while (currentPosition > -1) {
			// Walks back to the start of the column token; for 't.lastupdated', lPos lands on 't',
			// so the prefix is 't.'.
			for (lPos = currentPosition; 
					queryChars[lPos - 1] != ' '
				&&	queryChars[lPos - 1] != ','
				&&	queryChars[lPos - 1] != '\t' ; 
				lPos--) {}
			// Finds the first occurrence of the same prefix followed by oid, e.g. 't.oid'.
			oPos = query.indexOf(lPos>0?query.substring(lPos,currentPosition) + "oid":"oid");
			oidColumn = 0;	
			lastupdatedColumn = 0;	
			if (oPos > -1) {
				paranthesisCount= 0;
				columnNumber = 1; 
			 	max = oPos > lPos ? oPos + 1 : lPos + 1;

				// Numbers the columns from 1 by counting depth-zero commas up to the later of the
				// two positions. Example: 'select t.oid, t.lastupdated from t' gives oidColumn 1
				// and lastupdatedColumn 2.
				for (int i = 0 ; i < max;  i++) {
					if (i == oPos) oidColumn = columnNumber;
					if (i == lPos) lastupdatedColumn = columnNumber;
					if (paranthesisCount == 0 && queryChars[i] == ',') columnNumber++;
					if (queryChars[i] == '(') paranthesisCount++;
					if (queryChars[i] == ')') paranthesisCount--;
				}
			}

			// A pair is stored and counted only when both of its columns were found.
			if ( oidColumn > 0 && lastupdatedColumn > 0) {
				queryInfo.addSessionDataPair(oidColumn, lastupdatedColumn);
				count++;
			}
			currentPosition = query.indexOf("lastupdated", currentPosition + 11);
		}
		// Each top-level star is taken to cover one table, so pairs plus stars must reach the
		// table count or the query is BATCH. Example: two counted tables, one pair and no star
		// give 1 < 2, so the result is BATCH.
		count = count + starCount;
		if (count < realTableCount)
			return QUERY_TYPE_BATCH;
		if (starCount > 0) {
			
			boolean bValid = true;

			
			// Depth-zero commas before the first star give the number of explicit columns that
			// precede it.
			int columnCountBeforeStar = 0;
			paranthesisCount = 0;
			for (int i = 0 ; i < firstStarPos;  i++) {
				if (paranthesisCount == 0 && queryChars[i] == ',') columnCountBeforeStar++;
				if (queryChars[i] == '(') paranthesisCount++;
				if (queryChars[i] == ')') paranthesisCount--;
			}	
			queryInfo.setSessionDataFound(false);
			
			// after the first '*', every further column must itself be a '*'
			for (int i = firstStarPos ; i< fromPos ; i++) {
				int j = 0;
				if (queryChars[i] == ','){
					for(j  = i + 1; j < fromPos ; j++) {
						// From each comma, reaching a ',', '(' or ')' before the next star clears
						// the valid-query flag; finding a star moves the outer scan on to it.
						if (
							   queryChars[j] == ','
							|| queryChars[j] == '('
							|| queryChars[j] == ')'
						) {
							queryInfo.setValidQuery(false);
							bValid=false;
							break;
						}
						if (
								queryChars[j] == '*'
							&&	queryChars[j + 1] != '/'
							&&	!(queryChars[j - 1] == '/' && queryChars[j + 1] == '+')
						){
							i = j;
							break;
						}
					}
				}
				if (!bValid) {
					break;
				}

			}
			if (bValid){
				// The second value of -1 marks a star entry rather than an oid/lastupdated pair.
				queryInfo.addSessionDataPair(columnCountBeforeStar, -1);
			}

		}
		// A star list that failed the check still returns OLTP, with the valid-query flag cleared
		// and no star pair added.
		return QUERY_TYPE_OLTP;
	}
	

	public static CBQueryCache getInstance() {
		return _this;
	}

	/**
	 * Rebuilds the cache from the database: first the exceptional-query lists, then the rows from
	 * getRefreshSQL, where the rows of one query arrive together because they are ordered by query
	 * OID. A new CBQueryInfo starts whenever the name changes, and each later row with that name
	 * adds a parameter to it. Errors are logged and set refreshSuccess to false, and the result
	 * set, statement and connection are closed in every case.
	 */
	public void refresh(String queryName, boolean notifyManager) {
		Connection conn = null;
		Statement st = null;
		ResultSet rst = null;
		String query = null;
		String queryLowerCase = null;
		String sQueryName = null;
		Hashtable<String,CBQueryInfo> newQueryInfoCache = new Hashtable<String,CBQueryInfo>();
		long l1 = 0, l2 = 0;
		// Elapsed milliseconds for five steps: connection, exception lists, main query, row
		// processing and notification.
		Vector<Long> durations = new Vector<Long>();
		// True only when the base class was given a size limit, as in local mode.
		boolean lruUsed = getMaxCacheSize() > -1;

		// The lists are cleared before the read, so a failed read leaves them empty or partly
		// filled.
		exceptionalQueries.clear();
		statementExceptionalQueries.clear();

		try {
			l1 = System.currentTimeMillis();
			conn = CBDataSource.getConnection();
			st = conn.createStatement();
			l2 = System.currentTimeMillis();
			durations.addElement(new Long(l2 - l1));
			rst = st.executeQuery("SELECT NAME, TYPE FROM SMG.EXCEPTIONAL_QUERY");
			while (rst.next()) {
				if (rst.getString("TYPE").equals(QUERY_EXC_OLTP))
					exceptionalQueries.addElement(rst.getString("NAME").trim());
				else if (rst.getString("TYPE").equals(QUERY_EXC_STATEMENT)){
					statementExceptionalQueries.addElement(rst.getString("NAME").trim());
				}
			}
			rst.close();
			l1 = System.currentTimeMillis();
			durations.addElement(new Long(l1 - l2));
			rst = st.executeQuery(getRefreshSQL(queryName));
			l2 = System.currentTimeMillis();
			durations.addElement(new Long(l2 - l1));
			// Starts as an empty name so that the first row always begins a new query.
			String oldQueryName = "";
			CBQueryInfo queryInfo = null;
			boolean moreQueryExists = true;
			int type = QUERY_TYPE_OLTP;
			while (rst.next()) {

				sQueryName = rst.getString("QUERYNAME");
				if (!moreQueryExists && !sQueryName.equals(oldQueryName))
					break;
				if (!sQueryName.equals(oldQueryName)) {
					boolean statementQuery = false;
					if (statementExceptionalQueries.contains(sQueryName))
						statementQuery = true;

					String q1 = rst.getString("QUERY");
					String q2 = rst.getString("QUERY2");
					String q3 = rst.getString("QUERY3");
					String q4 = rst.getString("QUERY4");

					// getRefreshSQL coalesces each text column to a single space, so the four
					// chunks always join into one string, and trim tidies its ends.
					query = new StringBuffer(String.valueOf(q1)).append(q2 == null ? "" : q2).append(q3 == null ? "" : q3).append(q4 == null ? "" : q4).toString();

					if (query != null) {
						// Line breaks and tabs become spaces, because the parsers look for
						// keywords bounded by spaces.
						query= query.trim().replace('\r',' ').replace('\n',' ').replace('\t',' ');
						queryInfo = new CBQueryInfo();
						queryInfo.setQueryName(sQueryName);
						queryInfo.setBatchTimeout(rst.getInt("BATCHTIMEOUT"));
						queryInfo.setOltpTimeout(rst.getInt("OLTPTIMEOUT"));
						queryInfo.setArchiveTimeout(rst.getInt("ARCHIVETIMEOUT"));
						// The English locale keeps the lowercasing of keywords stable; the parsers
						// use this copy, while the stored query keeps its original case.
						queryLowerCase = query.toLowerCase(Locale.ENGLISH);
						type = findSessionData(queryInfo,queryLowerCase);
						// An unknown query is never stored, and because oldQueryName is not
						// updated, each further row with the same name is parsed again and skipped
						// again.
						if (type == QUERY_TYPE_UNKNOWN) continue;
						
						if (statementQuery){
							queryInfo.setQueryType(CBQueryConstants.QUERY_TYPE_STATEMENT);
						}else{
							queryInfo.setQueryType(CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT);
						}
						
						
						// Create, drop and truncate statements are left out of the cache in the
						// same way.
						if (
									queryLowerCase.startsWith("create ") 
								||	queryLowerCase.startsWith("drop ") 
								||	queryLowerCase.startsWith("truncate ")
						) {
							queryInfo.setValidQuery(false);
							continue;
						}
						
						int inIndex1 = queryLowerCase.indexOf(" in (?");
						int inIndex2 = queryLowerCase.indexOf(" in(?");
						int inIndex3 = queryLowerCase.indexOf(" in( ?");
						int inIndex4 = queryLowerCase.indexOf(" in ( ?");
						
						// IN lists with a parameter are prepared only for prepared-statement
						// queries, and the replaced text is built from the original-case query.
						if (!statementQuery && (inIndex1 > -1 || inIndex2 > -1 || inIndex3 > -1 || inIndex4 > -1)) {
							queryInfo.setInExists(true);
							queryInfo.setInQueryString(replaceInExpression(query));
						}
						if (queryLowerCase.indexOf("<if>") > -1) {
							queryInfo.setIfStatementExists(true);
						}
						queryInfo.setQuery(query);
					}

				}

				// A null name comes from the left join when a query has no active parameters; such
				// a row only sets the statement and transaction types.
				String sParameterName = rst.getString("PARAMETERNAME");
				boolean bAdd = true;
				if (sParameterName != null) {
					CBQueryParameter queryParameter = new CBQueryParameter();

					queryParameter.setParameterName(sParameterName);
					try {
						// If the type can't be read, it falls back to 1.
						queryParameter.setParameterType(rst.getInt("PARAMETERTYPE"));
					} catch (SQLException e) {
						queryParameter.setParameterType(1);
					}
					try {
						int i, paramOrder;
						paramOrder = rst.getInt("PARAMETERORDER");
						queryParameter.setParameterOrder(paramOrder);
						i = -1;
						// Finds the paramOrder-th '?' in the stored query; for order 2 in 'a = ?
						// and b = ?', i ends on the second '?'. Order 0 leaves i at -1, which
						// isDynamic reads as not dynamic.
						for (int j = 0 ; j < paramOrder ; j++) {
							i = queryInfo.getQuery().indexOf("?",i+1); 
						}
						char[] queryChar = queryInfo.getQuery().toCharArray();

						queryParameter.setDynamic(isDynamic(queryInfo,i));
						// A single dynamic parameter forces the whole query to run as a plain
						// statement.
						if (queryParameter.isDynamic()) queryInfo.setQueryType(CBQueryConstants.QUERY_TYPE_STATEMENT);

						// Walks back from the '?' over spaces; if the first other char is '('
						// preceded by 'in' or 'in ' in any case, the parameter fills an IN list.
						if (queryInfo.isInExists()) {
							i--;
							while (i > 0) {
								if (queryChar[i] == ' ') {i--;continue;}
								if (queryChar[i] == '(' && ( ((queryChar[i-1] == 'n' || queryChar[i-1] == 'N') && (queryChar[i-2] == 'i' || queryChar[i-2] == 'I')) || (queryChar[i-1] == ' ' && (queryChar[i-2] == 'n' || queryChar[i-2] == 'N') && (queryChar[i-3] == 'i' || queryChar[i-3] == 'I')))) {
									queryParameter.setInParameter(true);
								}

								break;
							}
						}
					} catch (SQLException e) {
						// A parameter whose order can't be read is still added, but its row does
						// not set the statement or transaction type.
						bAdd = false;
						CBLogManager.log(CBLogManager.APP_ERROR, "CBQueryCache.refresh", new StringBuffer("Hata").append(sQueryName).toString());
					}
					try {
						String defaultVal = rst.getString("DEFAULTVALUE");
						if (defaultVal == null) defaultVal = "";

						// A default of '%' marks a numeric parameter as like-matched and keeps the
						// raw text as its value.
						boolean isNumericLike = defaultVal.equals("%");

						// Defaults that can't be parsed fall back to zero of the parameter's type;
						// e.g. 'abc' on a long parameter gives 0.
						switch (queryParameter.getParameterType()) {
							case CBQueryConstants.DATA_TYPE_STRING :
								queryParameter.setValue(defaultVal);
								break;
							case CBQueryConstants.DATA_TYPE_INT :
							case CBQueryConstants.DATA_TYPE_CBDATE :	
							case CBQueryConstants.DATA_TYPE_CBTIME :
								if (isNumericLike) {
									queryParameter.setNumericLike(true);
									queryParameter.setValue(defaultVal);
								} else {
									try {
										// Int, date and time types are parsed as int and widened
										// to long, so a value beyond the int range falls back to
										// 0.
										queryParameter.setLongValue(Integer.parseInt(defaultVal));
									} catch (Exception e) {
										queryParameter.setLongValue(0L);
									}
								}
								break;
							case CBQueryConstants.DATA_TYPE_LONG :
								if (isNumericLike) {
									queryParameter.setNumericLike(true);
									queryParameter.setValue(defaultVal);
								} else {
									try {
										queryParameter.setLongValue(Long.parseLong(defaultVal));
									} catch (Exception e) {
										queryParameter.setLongValue(0L);
									}
								}
								break;
							case CBQueryConstants.DATA_TYPE_DOUBLE :
								if (isNumericLike) {
									queryParameter.setNumericLike(true);
									queryParameter.setValue(defaultVal);
								} else {
									try {
										queryParameter.setDoubleValue(Double.parseDouble(defaultVal));
									} catch (Exception e) {
										queryParameter.setDoubleValue(0.0);
									}
								}
								break;
							case CBQueryConstants.DATA_TYPE_BIGDECIMAL :
								if (isNumericLike) {
									queryParameter.setNumericLike(true);
									queryParameter.setValue(defaultVal);
								} else {
									try {
										queryParameter.setValue(new BigDecimal(defaultVal));
									} catch (Exception e) {
										queryParameter.setValue(new BigDecimal(0.0));
									}
								}
								break;
							case CBQueryConstants.DATA_TYPE_CBCURRENCY :
								if (isNumericLike) {
									queryParameter.setNumericLike(true);
									queryParameter.setValue(defaultVal);
								} else {
									try {
										queryParameter.setValue(new CBCurrency(defaultVal));
									} catch (CBException e) {
										queryParameter.setValue(new CBCurrency(0));
									}
								}
								break;
							case CBQueryConstants.DATA_TYPE_CBACCOUNTID :
								CBID defaultIDValue = null; 
								try {
									// An account ID that can't be built falls back to ID '0'; the
									// '%' form applies only when the ID's data type is big
									// decimal.
									defaultIDValue = CBIDFactory.newID(defaultVal, CBIDFactory.ID_TYPE_ACCOUNT);
								} catch (CBException e) {
									defaultIDValue = CBIDFactory.newID("0", CBIDFactory.ID_TYPE_ACCOUNT);
								}
								if (isNumericLike && defaultIDValue.getDataType() == CBIDConstants.DATA_TYPE_BIGDECIMAL) {
									queryParameter.setNumericLike(true);
									queryParameter.setValue(defaultVal);
								} else {
									queryParameter.setValue(defaultIDValue);
								}
								break;
						}
					} catch (SQLException e) {
						// A default that can't be read leaves the value as an empty string.
						queryParameter.setValue("");
					}

					// Parameters arrive in descending order because of the ORDER BY in
					// getRefreshSQL.
					queryInfo.addParameter(queryParameter);

				}

				if (bAdd) {
					// The statement type comes from the first six chars; texts of six chars or
					// fewer count as select, and any other leading word leaves stmtType unchanged.
					if (query.length() > 6) {
						String begining = query.substring(0,6);
						if (begining.equalsIgnoreCase("select")) {
							queryInfo.stmtType = CBQueryInfo.SELECT_STMT;
						} else if (begining.equalsIgnoreCase("insert")) {
							queryInfo.stmtType = CBQueryInfo.INSERT_STMT;
						} else	if (begining.equalsIgnoreCase("update")) {
							queryInfo.stmtType = CBQueryInfo.UPDATE_STMT;
						} else if (begining.equalsIgnoreCase("delete")) {
							queryInfo.stmtType = CBQueryInfo.DELETE_STMT;
						}
					} else {
						queryInfo.stmtType = CBQueryInfo.SELECT_STMT;;
					}

					// OLTP maps to transaction type 0, which getQueryInfo requires in sessions of
					// type 0; BATCH maps to 1.
					if (type == QUERY_TYPE_OLTP)
						queryInfo.setQueryTransactionType(0);
					else 
						queryInfo.setQueryTransactionType(1);
				}

				oldQueryName = sQueryName;
				// In LRU mode entries go straight to the base cache; once put2Cache returns false
				// loading stops at the next query.
				if (lruUsed) {
					moreQueryExists = put2Cache(sQueryName, queryInfo);
				} else {
					// The same queryInfo is put once per row of its query, so the last put holds
					// all of its parameters.
					newQueryInfoCache.put(sQueryName, queryInfo);
				}
			}
			// A named refresh keeps all other entries, while a full refresh swaps in the new map.
			// In LRU mode the new map stays empty, and getFromCache then reads the base cache
			// instead.
			if (queryName != null) {
				Enumeration<String> enumeration = newQueryInfoCache.keys();
				while (enumeration.hasMoreElements()) {
					String key = enumeration.nextElement();
					queryInfoCache.put(key, newQueryInfoCache.get(key));
				}
			} else {
				queryInfoCache = newQueryInfoCache;
			}
			l1 = System.currentTimeMillis();
			durations.addElement(new Long(l1 - l2));

			if (notifyManager)
				notifyManager(queryName);

			l2 = System.currentTimeMillis();
			durations.addElement(new Long(l2 - l1));
			StringBuffer buffer = new StringBuffer("QUERY -> "); 
			for (int i = 0 ; i < durations.size() ; i++) {
				buffer.append(durations.elementAt(i).toString()).append(", ");
			}
			// The timings are printed to standard output as 'QUERY -> a, b, ...'.
			System.out.println(buffer.toString()); 
			refreshSuccess = true;
		}

		catch (SQLException e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBQueryCache.refresh", new StringBuffer("SQLException = ").append(e.getMessage()).toString());
			refreshSuccess = false;
		}

		catch (Exception e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBQueryCache.refresh", new StringBuffer("Exception = ").append(e.getMessage()).toString());
			refreshSuccess = false;
		}

		finally {
			CBDataSource.closeResultSet(rst);
			CBDataSource.closeStatement(st);
			CBDataSource.closeConnection(conn);
		}
	}


	/**
	 * Reads the local map when there is no size limit; otherwise it defers to the base cache.
	 */
	protected Object getFromCache(String key) {
		if (getMaxCacheSize() == -1)
			return queryInfoCache.get(key);
		else
			return super.getFromCache(key);
	}



	/**
	 * Loads one query by name for the LRU path, with the same parsing and parameter handling as
	 * refresh. The CBQueryInfo is built from the first row, and each row adds its parameter.
	 * Returns null when no row matches or the query is unknown or DDL. After an error it returns
	 * whatever was built so far, with refreshSuccess set to false.
	 */
	protected Object readForLRU(String key) {
		Connection conn = null;
		Statement st = null;
		ResultSet rst = null;
		String query = null;
		String queryLowerCase = null;
		String sQueryName = null;
		CBQueryInfo queryInfo = null;

		try {
			conn = CBDataSource.getConnection();
			st = conn.createStatement();
			rst = st.executeQuery(getRefreshSQL(key));
			int type = QUERY_TYPE_OLTP;
			while (rst.next()) {

				sQueryName = rst.getString("QUERYNAME");

				boolean statementQuery = false;
				if (statementExceptionalQueries.contains(sQueryName))
					statementQuery = true;

				String q1 = rst.getString("QUERY");
				String q2 = rst.getString("QUERY2");
				String q3 = rst.getString("QUERY3");
				String q4 = rst.getString("QUERY4");

				query = new StringBuffer(String.valueOf(q1)).append(q2 == null ? "" : q2).append(q3 == null ? "" : q3).append(q4 == null ? "" : q4).toString();

				if (query != null) {
					query= query.trim().replace('\r',' ').replace('\n',' ').replace('\t',' ');
					// Only the first row builds the query; later rows reuse it and add their
					// parameters.
					if (queryInfo == null) {
						queryInfo = new CBQueryInfo();
						queryInfo.setQueryName(sQueryName);
						queryLowerCase = query.toLowerCase(Locale.ENGLISH);
						type = findSessionData(queryInfo,queryLowerCase);
						// Unknown queries are not cached, and the caller receives null.
						if (type == QUERY_TYPE_UNKNOWN) return null;

						if (statementQuery){
							queryInfo.setQueryType(CBQueryConstants.QUERY_TYPE_STATEMENT);
						}else{
							queryInfo.setQueryType(CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT);
						}
						
						if (
									queryLowerCase.startsWith("create ") 
								||	queryLowerCase.startsWith("drop ") 
								||	queryLowerCase.startsWith("truncate ")
						) {
							return null;
						}
						
						int inIndex1 = queryLowerCase.indexOf(" in (?");
						int inIndex2 = queryLowerCase.indexOf(" in(?");
						int inIndex3 = queryLowerCase.indexOf(" in( ?");
						int inIndex4 = queryLowerCase.indexOf(" in ( ?");
						
						if (!statementQuery && (inIndex1 > -1 || inIndex2 > -1 || inIndex3 > -1 || inIndex4 > -1)) {
							queryInfo.setInExists(true);
							queryInfo.setInQueryString(replaceInExpression(query));
						}
						if (queryLowerCase.indexOf("<if>") > -1) {
							queryInfo.setIfStatementExists(true);
						}
						queryInfo.setQuery(query);
					}

					String sParameterName = rst.getString("PARAMETERNAME");
					boolean bAdd = true;
					if (sParameterName != null) {
						CBQueryParameter queryParameter = new CBQueryParameter();

						queryParameter.setParameterName(sParameterName);
						try {
							queryParameter.setParameterType(rst.getInt("PARAMETERTYPE"));
						} catch (SQLException e) {
							queryParameter.setParameterType(1);
						}
						try {
							int i, paramOrder;
							paramOrder = rst.getInt("PARAMETERORDER");
							queryParameter.setParameterOrder(paramOrder);
							i = -1;
							for (int j = 0 ; j < paramOrder ; j++) {
								// The same paramOrder-th '?' lookup as in refresh.
								i = queryInfo.getQuery().indexOf("?",i+1); 
							}
							char[] queryChar = queryInfo.getQuery().toCharArray();

							queryParameter.setDynamic(isDynamic(queryInfo,i));
							if (queryParameter.isDynamic()) queryInfo.setQueryType(CBQueryConstants.QUERY_TYPE_STATEMENT);
							if (queryInfo.isInExists()) {
								i--;
								while (i > 0) {
									if (queryChar[i] == ' ') {i--;continue;}
									if (queryChar[i] == '(' && ( ((queryChar[i-1] == 'n' || queryChar[i-1] == 'N') && (queryChar[i-2] == 'i' || queryChar[i-2] == 'I')) || (queryChar[i-1] == ' ' && (queryChar[i-2] == 'n' || queryChar[i-2] == 'N') && (queryChar[i-3] == 'i' || queryChar[i-3] == 'I')))) {
										queryParameter.setInParameter(true);
									}

									break;
								}
							}
						} catch (SQLException e) {
							bAdd = false;
							CBLogManager.log(CBLogManager.APP_ERROR, "CBQueryCache.refresh", new StringBuffer("Hata").append(sQueryName).toString());
						}
						try {
							String defaultVal = rst.getString("DEFAULTVALUE");
							if (defaultVal == null) defaultVal = "";

							boolean isNumericLike = defaultVal.equals("%");

							switch (queryParameter.getParameterType()) {
								case CBQueryConstants.DATA_TYPE_STRING :
									queryParameter.setValue(defaultVal);
									break;
								case CBQueryConstants.DATA_TYPE_INT :
								case CBQueryConstants.DATA_TYPE_CBDATE :	
								case CBQueryConstants.DATA_TYPE_CBTIME :
									if (isNumericLike) {
										queryParameter.setNumericLike(true);
										queryParameter.setValue(defaultVal);
									} else {
										try {
											queryParameter.setLongValue(Integer.parseInt(defaultVal));
										} catch (Exception e) {
											queryParameter.setLongValue(0L);
										}
									}
									break;
								case CBQueryConstants.DATA_TYPE_LONG :
									if (isNumericLike) {
										queryParameter.setNumericLike(true);
										queryParameter.setValue(defaultVal);
									} else {
										try {
											queryParameter.setLongValue(Long.parseLong(defaultVal));
										} catch (Exception e) {
											queryParameter.setLongValue(0L);
										}
									}
									break;
								case CBQueryConstants.DATA_TYPE_DOUBLE :
									if (isNumericLike) {
										queryParameter.setNumericLike(true);
										queryParameter.setValue(defaultVal);
									} else {
										try {
											queryParameter.setDoubleValue(Double.parseDouble(defaultVal));
										} catch (Exception e) {
											queryParameter.setDoubleValue(0.0);
										}
									}
									break;
								case CBQueryConstants.DATA_TYPE_BIGDECIMAL :
									if (isNumericLike) {
										queryParameter.setNumericLike(true);
										queryParameter.setValue(defaultVal);
									} else {
										try {
											queryParameter.setValue(new BigDecimal(defaultVal));
										} catch (Exception e) {
											queryParameter.setValue(new BigDecimal(0.0));
										}
									}
									break;
								case CBQueryConstants.DATA_TYPE_CBCURRENCY :
									if (isNumericLike) {
										queryParameter.setNumericLike(true);
										queryParameter.setValue(defaultVal);
									} else {
										try {
											queryParameter.setValue(new CBCurrency(defaultVal));
										} catch (CBException e) {
											queryParameter.setValue(new CBCurrency(0));
										}
									}
									break;
								case CBQueryConstants.DATA_TYPE_CBACCOUNTID :
									CBID defaultIDValue = null; 
									try {
										defaultIDValue = CBIDFactory.newID(defaultVal, CBIDFactory.ID_TYPE_ACCOUNT);
									} catch (CBException e) {
										defaultIDValue = CBIDFactory.newID("0", CBIDFactory.ID_TYPE_ACCOUNT);
									}
									if (isNumericLike && defaultIDValue.getDataType() == CBIDConstants.DATA_TYPE_BIGDECIMAL) {
										queryParameter.setNumericLike(true);
										queryParameter.setValue(defaultVal);
									} else {
										queryParameter.setValue(defaultIDValue);
									}
									break;
							}
						} catch (SQLException e) {
							queryParameter.setValue("");
						}

						queryInfo.addParameter(queryParameter);

					}

					if (bAdd) {
						if (query.length() > 6) {
							String begining = query.substring(0,6);
							if (begining.equalsIgnoreCase("select")) {
								queryInfo.stmtType = CBQueryInfo.SELECT_STMT;
							} else if (begining.equalsIgnoreCase("insert")) {
								queryInfo.stmtType = CBQueryInfo.INSERT_STMT;
							} else	if (begining.equalsIgnoreCase("update")) {
								queryInfo.stmtType = CBQueryInfo.UPDATE_STMT;
							} else if (begining.equalsIgnoreCase("delete")) {
								queryInfo.stmtType = CBQueryInfo.DELETE_STMT;
							}
						} else {
							queryInfo.stmtType = CBQueryInfo.SELECT_STMT;;
						}

						if (type == QUERY_TYPE_OLTP)
							queryInfo.setQueryTransactionType(0);
						else 
							queryInfo.setQueryTransactionType(1);
					}
				}
			}
		}

		catch (SQLException e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBQueryCache.refresh", new StringBuffer("SQLException = ").append(e.getMessage()).toString());
			refreshSuccess = false;
		}

		catch (Exception e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBQueryCache.refresh", new StringBuffer("Exception = ").append(e.getMessage()).toString());
			refreshSuccess = false;
		}

		finally {
			CBDataSource.closeResultSet(rst);
			CBDataSource.closeStatement(st);
			CBDataSource.closeConnection(conn);
		}
		// Null when no row matched the name.
		return queryInfo;
	}

	
	/**
	 * Decides whether the '?' at paramIndex stands for SQL text rather than a bound value. It
	 * first checks up to eight chars ending at the nearest non-space char before the '?': ' where'
	 * or 'values' means dynamic, while '=', '<', '>', 'like', 'in' or 'in(' mean a value.
	 * Otherwise the nearest keyword before the '?' decides. Example: in 'select * from t order by
	 * ?', the look-back ends on 'order by', so the result is true.
	 */
	private boolean isDynamic(CBQueryInfo queryInfo,int paramIndex) {
		boolean dynamic = false;
		String sQuery = queryInfo.getQuery().toLowerCase(Locale.ENGLISH);
		char[] queryChar = sQuery.toCharArray();
		int i = paramIndex - 1;
		// A paramIndex of -1 skips this loop and makes every lastIndexOf return -1, so the result
		// is false.
		while (i > 0) {
			if (queryChar[i] == ' ') {i--;continue;}
			String sTemp = null;
			// The eight-char window is clamped to the start and end of the query.
			if (i + 1 < queryInfo.getQuery().length()) {
				if (i < 7) {
					sTemp = queryInfo.getQuery().substring(0,i + 1);
				} else {
					sTemp = queryInfo.getQuery().substring(i-7,i + 1);
				}
			} else {
				if (i < 7) {
					sTemp = queryInfo.getQuery().substring(0);
				} else {
					sTemp = queryInfo.getQuery().substring(i-7);
				}
			}
			sTemp = sTemp.toLowerCase(Locale.ENGLISH);
			if (
				sTemp.endsWith(" where")
			||
				sTemp.endsWith("values")
			) {
				dynamic = true;
				break;
			}
			if (
				sTemp.endsWith("=")
			||
				sTemp.endsWith("<")
			||
				sTemp.endsWith(">")
			||
				sTemp.endsWith("like")
			||
				sTemp.endsWith("in")
			||
				sTemp.endsWith("in(")
			||
				sTemp.endsWith("in (")

			) {
				return false;
			}
			break;
		}
		
		if (!dynamic){
			// the parameter is dynamic unless the nearest keyword before it takes a value
			int maxVal = -1;
			int idxFrom		= sQuery.lastIndexOf("from",paramIndex);
			int idxWhere		= sQuery.lastIndexOf("where",paramIndex);
			int idxTable		= sQuery.lastIndexOf(" table",paramIndex);
			int idxInto		= sQuery.lastIndexOf("into",paramIndex);
			int idxValues	= sQuery.lastIndexOf("values",paramIndex);
			int idxUpdate	= sQuery.lastIndexOf("update ",paramIndex);
			int idxFor		= sQuery.lastIndexOf(" for",paramIndex);
			int idxOrderBy = sQuery.lastIndexOf("order by",paramIndex);
			int idxGroupBy = sQuery.lastIndexOf("group by",paramIndex);
			int idxSet		= sQuery.lastIndexOf(" set",paramIndex);
			int idxSelect	= sQuery.lastIndexOf("select",paramIndex);

			maxVal = idxWhere > maxVal ? idxWhere : maxVal;
			maxVal = idxValues > maxVal ? idxValues : maxVal;
			maxVal = idxSet > maxVal ? idxSet : maxVal;
			maxVal = idxSelect > maxVal ? idxSelect : maxVal;
			maxVal = idxTable > maxVal ? idxTable : maxVal;
			maxVal = idxFrom > maxVal ? idxFrom : maxVal;
			maxVal = idxInto > maxVal ? idxInto : maxVal;
			maxVal = idxUpdate > maxVal ? idxUpdate : maxVal;
			maxVal = idxFor > maxVal ? idxFor : maxVal;
			maxVal = idxOrderBy > maxVal ? idxOrderBy : maxVal;
			maxVal = idxGroupBy > maxVal ? idxGroupBy : maxVal;
			
			
			// Where, values, set, select or table mean a value; from, into, update, for, order by
			// or group by mean dynamic. When no keyword is found, every index is -1 and equals
			// idxWhere, which gives false.
			if (maxVal == idxWhere ||  maxVal == idxValues || maxVal == idxSet || maxVal == idxSelect || maxVal == idxTable)
				return false;
			
			return true;
		}
		return dynamic;
	}
	 
	/**
	 * Replaces the '?' right after each IN opener with CBQueryConstants.IN_REPLACER, trying four
	 * spacings for each of four casings of 'in'. Example: 'x in (?)' matches ' in (?', and the
	 * char 5 past the match start is replaced. Other '?' marks are left unchanged.
	 */
	private String replaceInExpression(String query) {
		StringBuffer buffer = new StringBuffer(query);
		int i, nextPos = 0;
		// offset of the '?' inside each of the four search text shapes
		int[] readAfterWord = new int[] {6, 5, 5, 4};
		
		String[] searchText = new String[] 
			{
					" in ( ?"
				,	" in (?"
				,	" in( ?"
				,	" in(?"

				,	" IN ( ?"
				,	" IN (?"
				,	" IN( ?"
				,	" IN(?"

				,	" In ( ?"
				,	" In (?"
				,	" In( ?"
				,	" In(?"

				,	" iN ( ?"
				,	" iN (?"
				,	" iN( ?"
				,	" iN(?"
			};
		
		// i % 4 picks the spacing shape, because each casing lists its shapes in the same order as
		// readAfterWord.
		for (i = 0 ; i < 16 ; i++) {
			nextPos = 0;
			int idx = buffer.indexOf(searchText[i]);
			while ( idx > -1) {
				buffer.replace(
					idx + readAfterWord[i%4],
					idx + readAfterWord[i%4] + 1, 
					CBQueryConstants.IN_REPLACER);
				// Resuming five chars past the match start cannot find the same match again,
				// because its '?' has already been replaced.
				nextPos	= idx + 5;
				idx = buffer.indexOf(searchText[i],nextPos);
			}
		}
		return buffer.toString();		
	}	
	
	/**
	 * Builds one row per active parameter of each active query of type 0 or 1, left-joined so that
	 * a query without parameters still gives one row with null parameter columns. Timeouts default
	 * to 0. Rows are ordered by query OID, which keeps each query's rows together for refresh, and
	 * then by parameter order descending. A non-null queryName restricts the result to that name.
	 */
	private String getRefreshSQL(String queryName) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT GEN.DAD_QUERIES.NAME AS QUERYNAME, ");
		sb.append("COALESCE(GEN.DAD_QUERIES.QUERY_TEXT,' ') AS QUERY, COALESCE(GEN.DAD_QUERIES.QUERY_TEXT2, ' ') QUERY2, COALESCE(GEN.DAD_QUERIES.QUERY_TEXT3, ' ') AS QUERY3,  COALESCE(GEN.DAD_QUERIES.QUERY_TEXT4, ' ') AS QUERY4,");
		sb.append("GEN.DAD_QUERY_PARAMETERS.NAME AS PARAMETERNAME,GEN.DAD_QUERY_PARAMETERS.TYPE AS PARAMETERTYPE,  ");
		sb.append("GEN.DAD_QUERY_PARAMETERS.PARAM_ORDER AS PARAMETERORDER,GEN.DAD_QUERY_PARAMETERS.DEFAULTVALUE, ");
		sb.append("COALESCE(GEN.SMG_QUERY_TIMEOUT.BATCHTIMEOUT,0) BATCHTIMEOUT, ");
		sb.append("COALESCE(GEN.SMG_QUERY_TIMEOUT.ARCHIVETIMEOUT,0) ARCHIVETIMEOUT,");
		sb.append("COALESCE(GEN.SMG_QUERY_TIMEOUT.OLTPTIMEOUT,0) OLTPTIMEOUT ");
		sb.append("FROM (GEN.DAD_QUERIES LEFT JOIN GEN.DAD_QUERY_PARAMETERS ON (GEN.DAD_QUERIES.OID=GEN.DAD_QUERY_PARAMETERS.QUERYOID)AND GEN.DAD_QUERY_PARAMETERS.STATUS=1) ");
		sb.append("LEFT JOIN  GEN.SMG_QUERY_TIMEOUT ON GEN.DAD_QUERIES.OID = GEN.SMG_QUERY_TIMEOUT.QUERYOID ");
		sb.append("WHERE (GEN.DAD_QUERIES.QUERY_TYPE = 0 OR GEN.DAD_QUERIES.QUERY_TYPE = 1) ");
		sb.append("AND GEN.DAD_QUERIES.STATUS = 1 ");
		if (queryName != null) {
			sb.append("AND GEN.DAD_QUERIES.NAME = '");
			// quotes are doubled so the name stays inside the SQL string literal
			sb.append(queryName.replace("'", "''"));
			sb.append("' ");
		}
		sb.append("ORDER BY GEN.DAD_QUERIES.OID, GEN.DAD_QUERY_PARAMETERS.PARAM_ORDER DESC ");

		return sb.toString();
	}
}
