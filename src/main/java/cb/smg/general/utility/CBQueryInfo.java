package cb.smg.general.utility;

/**
 * This class represents .qry file and contains information about a query
 */
public class CBQueryInfo {
	public static int CONNECTION_TYPE_DATASOURCE = 0;
	public static int CONNECTION_TYPE_JDBC = 1;
	/**
	 * Every kind above SELECT_STMT changes data; effectsTrx depends on this ordering.
	 */
	static int SELECT_STMT = 0;
	static int INSERT_STMT = 1;
	static int UPDATE_STMT = 2;
	static int DELETE_STMT = 3;
	private String queryName;
	private String query;
	private int queryType;
	int stmtType;
	private CBQueryParameter headParameter = null;
	/**
	 * A single cursor shared by locate, locateFirst, locateNext and addParameter, so interleaved
	 * calls move each other's position.
	 */
	private CBQueryParameter iterator = null;
	private boolean dynamic = false;
	
	/**
	 * Queries use a data source unless set otherwise.
	 */
	private int connectionType = CONNECTION_TYPE_DATASOURCE;

	CBQuerySessionData _head=null;
	private boolean sessionDataFound = true;
	private boolean validQuery = true;
	private boolean inExists = false;
	private boolean ifStatementExists=false;
	private String inQueryString=null;
    	private int queryTransactionType=0;
        private int oltpTimeout=0;
        private int batchTimeout=0;
        private int archiveTimeout=0;
    
    
    
	/**
	 * Method getConnectionType.
	 * @return int
	 */
	int getConnectionType() {
		return connectionType;
	}
	/**
	 * Returns the queryTransactionType.
	 * @return int
	 */
    
	public int getQueryTransactionType() {
		return queryTransactionType;
	}
	
    	public void setInQueryString(String newInQueryString){
        	this.inQueryString=newInQueryString;
    	}
	/**
	 * Method setQueryName.
	 * @param newQueryName
	 */
	void setQueryName(String newQueryName) {
		queryName = newQueryName;
	}
	
	/**
	 * Sets the queryTransactionType.
	 * @param newQueryTransactionType The queryTransactionType to set
	 */
	
	public void setQueryTransactionType(int newQueryTransactionType) {
		this.queryTransactionType = newQueryTransactionType;
	}
	
	/**
	 * Method setQuery.
	 * @param newQuery
	 */
	void setQuery(String newQuery) {
		query = newQuery;
	}

	/**
	 * Method setConnectionType.
	 * @param newConnectionType
	 */
	void setConnectionType(int newConnectionType) {
		connectionType = newConnectionType;
	}

	/**
	 * Method hasMoreParameter.
	 * @return boolean
	 */
	boolean hasMoreParameter() {

		// Reads the shared cursor. It is false after locateNext runs past the last parameter or
		// after a failed locate.
		if (iterator != null)
			return true;
		else
			return false;
	}
	/**
	 * Matches by reference and unlinks the first match only. Does nothing when the object is not
	 * in the list.
	 */
	void removeSessionDataPair(CBQuerySessionData aSession) {
		if ( _head == aSession  ) {
			_head = _head._next;
			aSession = null;
			return ;
		}
		CBQuerySessionData current = _head;
		while(current != null) {
			if ( current._next == aSession  ) {
				current._next = aSession._next;
				aSession = null;
				return ;
			}
			current = current._next;
		}

	}
	public String getInQueryString(){
		return inQueryString;
	}

    	/**
	 * Method isDynamic.
	 * @return boolean
	 */
	boolean isDynamic() {

		return dynamic;

	}

	/**
	 * Method getQueryName.
	 * @return String
	 */
	String getQueryName() {

		return queryName;
	}

	/**
	 * Method addParameter.
	 * @param parameter
	 */
	public void addParameter(CBQueryParameter parameter) {

		// Keeps the list sorted ascending by parameterOrder. With orders 1 and 3, adding 2 gives
		// 1,2,3; adding another 3 places it after the existing 3, because only a strictly greater
		// order stops the walk.
		if (headParameter == null) {
			headParameter = parameter;
			return;
		} else {
			iterator = headParameter;

			int orderOfIterator;
			CBQueryParameter oldParameter = null;

			while (iterator != null) {
				orderOfIterator = iterator.getParameterOrder();
				if (orderOfIterator > parameter.getParameterOrder()) {
					if (oldParameter == null) {
						headParameter = parameter;
						parameter.setNextParameter(iterator);
					} else {
						parameter.setNextParameter(iterator);
						oldParameter.setNextParameter(parameter);
					}
					return;
				}
				oldParameter = iterator;
				iterator = iterator.getNextParameter();
			}
			// No existing order exceeds the new one, so it goes last. oldParameter is non-null
			// because the list is not empty here.
			oldParameter.setNextParameter(parameter);
		}

	}

	/**
	 * Method setQueryType.
	 * @param newQueryType
	 */
	void setQueryType(int newQueryType) {
		queryType = newQueryType;
	}

	/**
	 * True for insert, update and delete.
	 */
	public boolean effectsTrx(){
		if (stmtType > SELECT_STMT)
			return true;
		return false;
	}


	/**
	 * Method isSessionDataFound.
	 * @return boolean sessionDataFound;
	 */
	boolean isSessionDataFound() {
		return sessionDataFound;
	}

	/**
	 * Method getQueryType.
	 * @return int
	 */
	int getQueryType() {
		return queryType;
	}

	/**
	 * Method locate.
	 * @param sParameterName
	 * @return CBQueryParameter
	 */
	CBQueryParameter locate(String sParameterName) throws CBException {
		// Exact-name linear search. It leaves the cursor on the match so locateNext continues from
		// there. On no match the cursor is left null and a CBException carrying the name and
		// queryName is thrown.
		CBBag errorBag;

		iterator = headParameter;

		while (iterator != null && !iterator.getParameterName().equals(sParameterName)) {
			iterator = iterator.getNextParameter();
		}

		if (iterator == null) {
			errorBag = CBBagFactory.createBag();
			errorBag.put(3178, sParameterName + " (" + " " + queryName + " " + ")");
			throw new CBException(CBSMGExceptions.INVALID_QUERY_PARAMETER_NAME, errorBag);
		}

    		return iterator;

	}

	public boolean isInExists() {
	
		return inExists;
	}

	CBQueryParameter getHeadParameter() {

		return headParameter;
	}

	/**
	 * Prepends, so pairs are held newest first.
	 */
	void addSessionDataPair(int oidPos, int lastUpdatedPos) {
		CBQuerySessionData aSesData = new CBQuerySessionData();
		aSesData.oidPosition = oidPos;
		aSesData.lastupdatePosition = lastUpdatedPos;
		if (_head == null)
			_head = aSesData;
		else {
			aSesData._next = _head;
			_head = aSesData;
		}

	}



	/**
	 * Method locateFirst.
	 * @return CBQueryParameter
	 */
	CBQueryParameter locateFirst() {
		iterator = headParameter;
		return iterator;
	}

	/**
	 * Method setValidQuery.
	 * @param newValidQuery
	 */
	void setValidQuery(boolean newValidQuery) {
		validQuery = newValidQuery;
	}

	public boolean isIfStatementExists() {
		return ifStatementExists;
	}

	/**
	 * Sets the sessionDataFound.
	 * @param newSessionDataFound The sessionDataFound to set
	 */
	void setSessionDataFound(boolean newSessionDataFound) {
		sessionDataFound = newSessionDataFound;
	}

	/**
	 * Method getQuery.
	 * @return String
	 */
	String getQuery() {
		return query;
	}

	/**
	 * Unlinks every node, leaving _head null.
	 */
	void clearSessionData() {
		while (_head != null) {
			CBQuerySessionData aSesData = _head;
			_head = aSesData._next;
			aSesData._next = null;
			aSesData = null;
		}
	}


	/**
	 * Method isValidQuery.
	 * @return boolean
	 */
	boolean isValidQuery() {
		return validQuery;
	}

	/**
	 * Sets the inExists.
	 * @param inExists The inExists to set
	 */
	public void setInExists(boolean inExists) {
		this.inExists = inExists;
	}

	/**
	 * Sets the dynamic.
	 * @param newDynamic The dynamic to set
	 */
	void setDynamic(boolean newDynamic) {
		this.dynamic = newDynamic;
	}
	
	/**
	 * Method locateNext.
	 * @return CBQueryParameter  
	 */
	CBQueryParameter locateNext() {
		// Needs a cursor from locateFirst or locate. Calling it again after it has returned null
		// throws NullPointerException.
		iterator = iterator.getNextParameter();
		return iterator;
	}

    	/**
	 * Sets the ifStatementExists.
	 * @param ifStatementExists The ifStatementExists to set
	 */
	public void setIfStatementExists(boolean ifStatementExists) {
		this.ifStatementExists = ifStatementExists;
	}

	/**
	 * Method setHeadParameter.
	 * @param queryParameter
	 */
	void setHeadParameter(CBQueryParameter queryParameter) {
		this.headParameter = queryParameter;
	}
	
	public void setBatchTimeout(int batchTimeout) {
		this.batchTimeout = batchTimeout;
	}
	/**
	 * @param oltpTimeout The oltpTimeout to set.
	 */
	public void setOltpTimeout(int oltpTimeout) {
		this.oltpTimeout = oltpTimeout;
	}
	/**
	 * @param archiveTimeout The archiveTimeout to set.
	 */
	public void setArchiveTimeout(int archiveTimeout) {
		this.archiveTimeout = archiveTimeout;
	}
	
	public int getBatchTimeout() {
		return batchTimeout;
	}
	/**
	 * @return Returns the oltpTimeout.
	 */
	public int getOltpTimeout() {
		return oltpTimeout;
	}
	/**
	 * @return Returns the archiveTimeout.
	 */
	public int getArchiveTimeout()
	{
	    return archiveTimeout;
	}
}
