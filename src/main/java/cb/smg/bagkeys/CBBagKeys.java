/*
 * Numbers the keys of bag elements, one public static final int per key, grouped by the part of
 * the system that uses them. CBBagKey.getName reads every static int field here, and then those of
 * the class named by BagkeysAppClassName, into one number-to-name table. A number shared with an
 * application field is therefore named after that application field, because it is put later. Only
 * static int fields are picked up, so a constant of another type added here gets no name. Renaming
 * a field changes the name getName reports and which template placeholder it fills. Changing a
 * value changes what existing bags mean.
 */
package cb.smg.bagkeys;

/**
 * Names of the bag keys. CBExceptionCache reads these fields by name for the <PARAM=NAME/>
 * placeholders of message templates, and CBBagKey.getName maps a key number back to its name.
 */
public class CBBagKeys {
	// general texts of error bags
	public static final int DESCRIPTION = 8;
	public static final int FIELD_NAME = 101;
	public static final int CLASS_NAME = 683;
	public static final int ERROR_MESSAGE = 1171;
	/**
	 * CBBagKey.getName puts the unknown key number under this key in the bag of its CBException
	 * 27.
	 */
	public static final int KEY_NAME = 2236;
	public static final int SYSTEM_PARAMETER_NAME = 2451;
	public static final int QUERY_PARAMETER_NAME = 3178;
	public static final int QUERY_TEXT = 3277;
	public static final int QUERY_NAME = 3278;
	public static final int RETURN_CODE = 3294;
	/**
	 * CBCurrency.initChar puts text that is no decimal number under this key in the bag of its
	 * CBException 6.
	 */
	public static final int INVALID_NUMBER = 3472;
	public static final int SERVICE_NAME = 3527;
	public static final int EXPECTED_TYPE = 4227;
	public static final int INVALID_VALUE = 4376;
	public static final int METHOD_NAME = 5708;

	// service calls, reversals and records
	public static final int CLIENT_TRANSACTION_ID = 719;
	public static final int CHANNEL_CODE = 1278;
	/**
	 * CBExampleRemoteService.payBill sends the bill under REVERSAL_KEY1 and the account under
	 * REVERSAL_KEY2 to EXAMPLE_BILL_PAYMENT, together with a new OID under CLIENT_TRANSACTION_ID.
	 */
	public static final int REVERSAL_KEY1 = 2239;
	public static final int REVERSAL_KEY2 = 2240;
	public static final int REVERSAL_TOKEN = 3355;
	public static final int BATCH_TABLE_NAME = 3798;
	public static final int TARGET_CHANNEL_ID = 3949;
	public static final int OID_LAST_UPDATED_PAIRS = 4642;
	public static final int EOD_JOB = 8893;
	public static final int BAG_SERVICE_NAME = 10268;

	// query parameters and POM comparison
	public static final int CHANGED_FIELDS = 5933;
	public static final int QUERY_PARAMETERS = 6065;
	public static final int OLD_VALUE = 6838;
	public static final int NEW_VALUE = 6845;
	public static final int PARAMETER_TYPE = 8178;
	public static final int PARAMETER_VALUE = 8179;

	// batch jobs
	public static final int HOST_IP = 38;
	public static final int DETAILS = 293;
	public static final int START_DATE = 368;
	public static final int ID = 1768;
	public static final int JOB_STATUS = 1769;
	public static final int SUBMITTER_USER_CODE = 2488;
	public static final int PRIORITY = 3079;
	public static final int NAME = 4958;
	public static final int START_TIME = 7937;
	public static final int ONLINE_BATCH_USER_CODE = 8987;
	public static final int ONLINE_BATCH = 8988;
	public static final int SESSION_SUBMITTED_BATCH_DATE = 9587;
	public static final int ARCHIVE_TRANSACTION = 10243;

	// POT results
	public static final int LOOKUP_KEY = 298;
	public static final int OPERATIONS = 1911;
	public static final int OPERATION_NAME = 1914;
	public static final int RESULTS = 3595;
	public static final int PRODUCT_NAME = 4263;

	// documents
	public static final int VOUCHER_NO = 1326;
	public static final int DOCUMENT_CODE = 5475;
	public static final int DOCUMENT_DATA = 5737;
	public static final int MAKER_VERIFIER = 7122;

	// periods, dates and amounts
	public static final int ISWHICHDAY = 1605;
	public static final int DAYNUM = 1622;
	public static final int PAYMENT_DATE = 3013;
	public static final int SCHEDULED_DATE = 3921;
	public static final int AMOUNT_IN_WORDS = 4187;
	public static final int PERIODTYPE = 4805;
	public static final int ISFIRST = 5400;
	public static final int ISFOURTH = 5401;
	public static final int WDAY = 5402;
	public static final int ISSECOND = 5405;
	public static final int PERIOD = 5408;
	public static final int ISTHIRD = 5409;

	// user information
	public static final int SUB_UNIT_CODE = 4789;
	public static final int MASTER_UNIT_CODE = 4790;
	public static final int TELLER_NO = 4791;
	public static final int USER_CHANNEL_CODE = 4792;
	public static final int USER_CODE = 4793;
	public static final int USER_TITLE = 4794;
	public static final int AUTHORITY_SUB_UNIT_CODE = 5617;
	public static final int AUTHORITY_MASTER_UNIT_CODE = 5618;
	public static final int AUTHORITY_LEVEL = 8235;
	public static final int EMERGENCY_LEVEL = 8236;
	public static final int USER_INITIALS = 8237;
	public static final int USAGE_CODE = 8238;
	public static final int CLIENT_IP = 8393;
	public static final int ORGANIZATION_TYPE_CODE = 8394;
	public static final int BRANCH_TYPE_CODE = 8395;
	public static final int IS_FOMER = 8460;
	public static final int IS_BRANCH_USER = 8603;
	public static final int ON_BEHALF_OF_OTHER_BRANCH = 8932;
	public static final int BRANCH_SELECTED = 8938;
	public static final int BRANCH_GROUP_CODE = 10221;
	public static final int SESSION_LOCALE = 10261;

	// example services (cb.smg.process.management.CBExampleService)
	public static final int ACCOUNT_NO = 9001;
	/**
	 * Read with toSimpleLong. EXAMPLE_DEPOSIT adds it to the balance and fails below 0, so a
	 * negative amount withdraws. A transfer of 50 sends -50 for ACCOUNT_NO and 50 for
	 * TO_ACCOUNT_NO.
	 */
	public static final int AMOUNT = 9002;
	public static final int BALANCE = 9003;
	/**
	 * transfer fills TO_ACCOUNT_NO and TO_BALANCE of its answer from the ACCOUNT_NO and BALANCE
	 * returned by its second deposit.
	 */
	public static final int TO_ACCOUNT_NO = 9004;
	public static final int TO_BALANCE = 9005;
}
