package cb.smg.general.utility;

/**
 * This is constants class including bagkeys of exceptions that can be thrown
 *
 */
public class CBSMGExceptions {
	
	// exception code int degerler...
	
	/** The Constant SYSTEM_ERROR. */
	public static final int SYSTEM_ERROR = 1;
	
	/** The Constant BAGKEY_NOT_FOUND. */
	public static final int BAGKEY_NOT_FOUND = 2;
	
	/** The Constant SERVICE_CALL_ERROR. */
	public static final int SERVICE_CALL_ERROR = 3;
	
	/** The Constant GENERAL_SYSTEM_ERROR. */
	static final int GENERAL_SYSTEM_ERROR = 4;
	
	/** The Constant NUMERATOR_UPPER_BOUND_ERROR. */
	public static final int NUMERATOR_UPPER_BOUND_ERROR = 5;
	
	/** The Constant BIGDECIMAL_FORMAT. */
	public static final int BIGDECIMAL_FORMAT = 6;
	
	/** The Constant ILLEGAL_FORMAT. */
	public static final int ILLEGAL_FORMAT = 7;
	
	/** The Constant OBJECT_NOT_FOUND. */
	public static final int OBJECT_NOT_FOUND = 8;
	
	/** The Constant SERVICE_NOT_FOUND. */
	public static final int SERVICE_NOT_FOUND = 9;
	
	/** The Constant ERR. */
	public static final int ERR = 10;
	
	/** The Constant BAGKEY_NOT_DEFINED. */
	public static final int BAGKEY_NOT_DEFINED = 11;
	
	/** The Constant CRITERIA_NOT_CREATED. */
	public static final int CRITERIA_NOT_CREATED = 12;
	
	/** The Constant CRITERIA_NOT_FOUND. */
	public static final int CRITERIA_NOT_FOUND = 13;
	
	/** The Constant CRITERIA_ALREADY_EXIST. */
	public static final int CRITERIA_ALREADY_EXIST = 14;
	
	/** The Constant TIME_LIMIT_ERROR. */
	public static final int TIME_LIMIT_ERROR = 15;
	
	/** The Constant LIMIT_ERROR. */
	public static final int LIMIT_ERROR = 16;
	
	/** The Constant LOG_ERROR. */
	public static final int LOG_ERROR = 17;
	
	/** The Constant CRITERIA_SAVED. */
	public static final int CRITERIA_SAVED = 18;
	
	/** The Constant CRITERIA_DELETED. */
	public static final int CRITERIA_DELETED = 19;
	
	/** The Constant CONNECTION_NOT_GET. */
	public static final int CONNECTION_NOT_GET = 20;
	
	/** The Constant BAGVALUE_INVALID_TYPE. */
	public static final int BAGVALUE_INVALID_TYPE = 21;
	
	/** The Constant INVALID_QUERY. */
	public static final int INVALID_QUERY = 22;
	
	/** The Constant QUERY_EXECUTION_ERROR. */
	public static final int QUERY_EXECUTION_ERROR = 23;
	
	/** The Constant QUERY_GET_ERROR. */
	public static final int QUERY_GET_ERROR = 24;
	
	/** The Constant INVALID_QUERY_PARAMETER_TYPE. */
	public static final int INVALID_QUERY_PARAMETER_TYPE = 25;
	
	/** The Constant INVALID_QUERY_PARAMETER_NAME. */
	public static final int INVALID_QUERY_PARAMETER_NAME = 26;
	
	/** The Constant INVALID_BAGKEY. */
	public static final int INVALID_BAGKEY = 27;
	
	/** The Constant ESI_CALL_ERROR. */
	public static final int ESI_CALL_ERROR = 29;
	
	/** The Constant RECORD_UPDATED_BY_ANOTHER_USER. */
	public static final int RECORD_UPDATED_BY_ANOTHER_USER = 30;
	
	/** The Constant RECORD_DELETED_BY_ANOTHER_USER. */
	public static final int RECORD_DELETED_BY_ANOTHER_USER = 31;
	
	/** The Constant MAXIMUM_RECORD_COUNT_EXCEEDED. */
	public static final int MAXIMUM_RECORD_COUNT_EXCEEDED = 63;
	
	/** The Constant MAXIMUM_DISPLAY_RECORD_COUNT_EXCEEDED. */
	public static final int MAXIMUM_DISPLAY_RECORD_COUNT_EXCEEDED = 64;
	
	/** The Constant DB_CONNECTION_POOL_SIZE_EXCEEDS. */
	public static final int DB_CONNECTION_POOL_SIZE_EXCEEDS = 66;
	
	/** The Constant APPLICATION_ERROR. */
	public static final int APPLICATION_ERROR = 67;
	
	
	/** The Constant BATCH_ONLINE_SUBMIT_INVALID_TABLE. */
	public static final int BATCH_ONLINE_SUBMIT_INVALID_TABLE = 1117;
	
	/** The Constant BATCH_INVALID_SCHEMA_NAME. */
	public static final int BATCH_INVALID_SCHEMA_NAME = 1118;
	
	/** The Constant BATCH_INVALID_TYPE. */
	public static final int BATCH_INVALID_TYPE = 1119;
	
	/** The Constant BATCH_INVALID_PROCESS_TYPE. */
	public static final int BATCH_INVALID_PROCESS_TYPE = 1120;
	
	/** The Constant BATCH_RC_NOT_EXISTS. */
	public static final int BATCH_RC_NOT_EXISTS = 1121;
	
	/** The Constant BATCH_UNSUCCESSFUL_PROCESS. */
	public static final int BATCH_UNSUCCESSFUL_PROCESS = 1122;
	
	/** The Constant BATCH_TABLE_CREATION_ERROR. */
	public static final int BATCH_TABLE_CREATION_ERROR = 1123;
	
	/** The Constant BATCH_TABLE_DROP_ERROR. */
	public static final int BATCH_TABLE_DROP_ERROR = 1124;
	
	/** The Constant BATCH_PROCESSING_ERROR. */
	public static final int BATCH_PROCESSING_ERROR = 1125;
	
	/** The Constant BATCH_ROW_COUNT_GET_ERROR. */
	public static final int BATCH_ROW_COUNT_GET_ERROR = 1126;
	
	/** The Constant BATCH_POSTPROCESSING_ERROR. */
	public static final int BATCH_POSTPROCESSING_ERROR = 1127;
	
	/** The Constant BATCH_PREPROCESSING_ERROR. */
	public static final int BATCH_PREPROCESSING_ERROR = 1128;
	
	/** The Constant BATCH_TABLE_NAME_NOT_EXISTS. */
	public static final int BATCH_TABLE_NAME_NOT_EXISTS = 1129;
	
	/** The Constant BATCH_ROW_READ_ERROR. */
	public static final int BATCH_ROW_READ_ERROR = 1130;
	
	/** The Constant BATCH_ROWS_EXECUTED_BEFORE. */
	public static final int BATCH_ROWS_EXECUTED_BEFORE = 1131;
	
	/** The Constant SERVER_CONNECTION_ERROR. */
	public static final int SERVER_CONNECTION_ERROR = 1132;
	
	/** The Constant BATCH_PROCESS_SUBMIT_ERROR. */
	public static final int BATCH_PROCESS_SUBMIT_ERROR = 1133;
	
	/** The Constant BATCH_STATUS_NOT_GET. */
	public static final int BATCH_STATUS_NOT_GET = 1134;
	
	/** The Constant BATCH_TIME_CHANGE_ERROR. */
	public static final int BATCH_TIME_CHANGE_ERROR = 1135;
	
	/** The Constant BATCH_JOBS_CHECK_ERROR. */
	public static final int BATCH_JOBS_CHECK_ERROR = 1136;
	
	/** The Constant INVALID_SERVICE_CALL. */
	public static final int INVALID_SERVICE_CALL = 1137;
	
	/** The Constant SAVEPOINT_ADD_ERROR. */
	public static final int SAVEPOINT_ADD_ERROR = 1138;
	
	/** The Constant CREATE_INDEX_NOT_ALLOWED. */
	public static final int CREATE_INDEX_NOT_ALLOWED = 1139;
	
	/** The Constant CREATE_INDEX_INVALID_TABLE. */
	public static final int CREATE_INDEX_INVALID_TABLE = 1140;
	
	/** The Constant CREATE_INDEX_INVALID_SCHEMA. */
	public static final int CREATE_INDEX_INVALID_SCHEMA = 1141;
	
	/** The Constant INVALID_INDEX_NAME. */
	public static final int INVALID_INDEX_NAME = 1142;
	
	/** The Constant CREATE_INDEX_ERROR. */
	public static final int CREATE_INDEX_ERROR = 1143;
	
	/** The Constant DROP_INDEX_NOT_ALLOWED. */
	public static final int DROP_INDEX_NOT_ALLOWED = 1144;
	
	/** The Constant DROP_INDEX_INVALID_TABLE. */
	public static final int DROP_INDEX_INVALID_TABLE = 1145;
	
	/** The Constant DROP_INDEX_INVALID_SCHEMA. */
	public static final int DROP_INDEX_INVALID_SCHEMA = 1146;
	
	/** The Constant DROP_INDEX_ERROR. */
	public static final int DROP_INDEX_ERROR = 1147;
	
	/** The Constant ROLLBACK_TO_ERROR. */
	public static final int ROLLBACK_TO_ERROR = 1148;
	
	/** The Constant TRUNCATE_INVALID_TABLE. */
	public static final int TRUNCATE_INVALID_TABLE = 1149;
	
	/** The Constant TRUNCATE_INVALID_SCHEMA. */
	public static final int TRUNCATE_INVALID_SCHEMA = 1150;
	
	/** The Constant TRUNCATE_TABLE_ERROR. */
	public static final int TRUNCATE_TABLE_ERROR = 1151;
	
	/** The Constant TRUNCATE_NOT_ALLOWED. */
	public static final int TRUNCATE_NOT_ALLOWED = 1152;
	
	/** The Constant TRANSACTION_LOG_INSERT_ERROR. */
	public static final int TRANSACTION_LOG_INSERT_ERROR = 1153;
	
	/** The Constant TRANSACTION_LOG_BAG_INSERT_ERROR. */
	public static final int TRANSACTION_LOG_BAG_INSERT_ERROR = 1154;
	
	/** The Constant TRANSACTION_LOG_INSERT_DB_ERROR. */
	public static final int TRANSACTION_LOG_INSERT_DB_ERROR = 1155;
	
	/** The Constant TRANSACTION_LOG_UPDATE_REVERSAL_ERROR. */
	public static final int TRANSACTION_LOG_UPDATE_REVERSAL_ERROR = 1156;
	
	/** The Constant TRANSACTION_LOG_UPDATE_ERROR. */
	public static final int TRANSACTION_LOG_UPDATE_ERROR = 1157;
	
	/** The Constant TRANSACTION_LOG_UPDATE_DB_ERROR. */
	public static final int TRANSACTION_LOG_UPDATE_DB_ERROR = 1158;
	
	/** The Constant NUMBER_UTILITY_CLASS_NOT_FOUND_ERROR. */
	public static final int NUMBER_UTILITY_CLASS_NOT_FOUND_ERROR = 1159;
	
	/** The Constant OID_HIGH_VALUE_GET_ERROR. */
	public static final int OID_HIGH_VALUE_GET_ERROR = 1160;
	
	/** The Constant NO_WEEK_SELECTED. */
	public static final int NO_WEEK_SELECTED = 1161;
	
	/** The Constant INVALID_PERIOD_TYPE. */
	public static final int INVALID_PERIOD_TYPE = 1162;
	
	/** The Constant DIFFERENT_POM_TYPE_COMPARISON_ERROR. */
	public static final int DIFFERENT_POM_TYPE_COMPARISON_ERROR = 1163;
	
	/** The Constant NO_LOCK_BEFORE_UPDATE. */
	public static final int NO_LOCK_BEFORE_UPDATE = 1164;
	
	/** The Constant QUERY_INITIALIZATION_ERROR. */
	public static final int QUERY_INITIALIZATION_ERROR = 1165;
	
	/** The Constant REVERSAL_LOG_INSERT_ERROR. */
	public static final int REVERSAL_LOG_INSERT_ERROR = 1166;
	
	/** The Constant REVERSAL_LOG_BAG_INSERT_ERROR. */
	public static final int REVERSAL_LOG_BAG_INSERT_ERROR = 1167;
	
	/** The Constant REVERSAL_LOG_INSERT_DB_ERROR. */
	public static final int REVERSAL_LOG_INSERT_DB_ERROR = 1168;
	
	/** The Constant REVERSAL_LOG_UPDATE_ERROR. */
	public static final int REVERSAL_LOG_UPDATE_ERROR = 1169;
	
	/** The Constant REVERSAL_LOG_UPDATE_DB_ERROR. */
	public static final int REVERSAL_LOG_UPDATE_DB_ERROR = 1170;
	
	/** The Constant INVALID_CLASS_ERROR. */
	public static final int INVALID_CLASS_ERROR = 1171;
	
	/** The Constant INVALID_METHOD_ERROR. */
	public static final int INVALID_METHOD_ERROR = 1172;
	
	/** The Constant SYSTEM_DATE_READ_ERROR. */
	public static final int SYSTEM_DATE_READ_ERROR = 1173;
	
	/** The Constant PARAMETER_VALUE_CONVERSION_ERROR. */
	public static final int PARAMETER_VALUE_CONVERSION_ERROR = 1174;
	
	/** The Constant INVALID_EXCEPTION_CODE. */
	public static final int INVALID_EXCEPTION_CODE = 1175;
	
	/** The Constant END_DATE_SMALLER_THAN_START_DATE. */
	public static final int END_DATE_SMALLER_THAN_START_DATE = 1176;
	
	/** The Constant REVERSAL_EXECUTION_ERROR. */
	public static final int REVERSAL_EXECUTION_ERROR = 1177;
	
	/** The Constant HATALI_POT_BILGISI. */
	public static final int HATALI_POT_BILGISI = 1178;
	
	/** The Constant POT_DEGERI_BULUNAMADI. */
	public static final int POT_DEGERI_BULUNAMADI = 1179;
	
	/**  TRXTIMEOUTEXCEPTION. */
	public static final int TRANSACTION_TIMEOUT = 1205;
	
	/** The Constant NUMERATOR_DISABLED. */
	public static final int NUMERATOR_DISABLED = 1206;
	
	/** The Constant NUMERATORCREATIONERROR. */
	public static final int NUMERATOR_CREATE_ERROR = 1207;
	
	/** The Constant QUERY_TIMEOUT. */
	public static final int QUERY_TIMEOUT = 1208;
	
	/** The Constant NULL_EXCEPTION. */
	public static final int NULL_EXCEPTION = 1239;
	
	/** The Constant ARRAY_EXCEPTION. */
	public static final int ARRAY_EXCEPTION = 1240;
	
	/** The Constant NO_CLASS_DEF_FOUND. */
	public static final int NO_CLASS_DEF_FOUND = 1241;
	
	/** The Constant CLASS_CAST_EXCEPTION. */
	public static final int CLASS_CAST_EXCEPTION = 1242;
	
	/** The Constant NUMBER_FORMAT_EXCEPTION. */
	public static final int NUMBER_FORMAT_EXCEPTION = 1243;
	
	/** The Constant SERVICE_NOT_ACTIVE. */
	public static final int SERVICE_NOT_ACTIVE = 1267;
	
	/** The Constant INVALID_LOGMANAGER_USE. */
	public static final int INVALID_LOGMANAGER_USE = 1280;
	
	
	/** The Constant CURRENCY_FORMATTING_ERROR. */
	public static final int CURRENCY_FORMATTING_ERROR = 1287;	
	
	/** The Constant CURRENCY_FORMATTING_LENGTH_ERROR. */
	public static final int CURRENCY_FORMATTING_LENGTH_ERROR = 1288;	
	
	/** The Constant CURRENCY_INFO_CODE_ERROR. */
	public static final int CURRENCY_INFO_CODE_ERROR = 1289;
	
	/** The Constant CURRENCY_INFO_ISOCODE_ERROR. */
	public static final int CURRENCY_INFO_ISOCODE_ERROR = 1290;
	
	/** The Constant CBQUERYEXECUTER_NOT_CLOSED. */
	public static final int CBQUERYEXECUTER_NOT_CLOSED = 1294;
	
	/** The Constant RESOURCEBUNDLE_KEY_NOTFOUND. */
	public static final int RESOURCEBUNDLE_KEY_NOTFOUND = 1296;
	
	/** The Constant NUMBERUTILITY_CURRENCY_DEF_NOTFOUND. */
	public static final int NUMBERUTILITY_CURRENCY_DEF_NOTFOUND = 1303;


}
