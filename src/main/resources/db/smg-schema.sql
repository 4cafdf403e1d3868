-- Schemas, tables and seed rows of the local database (H2 in Oracle mode, standing in for
-- Oracle). cb.smg.datasource.CBDataSource runs this script once per JVM, on the first connection.
-- Each area adds its own section below; columns are named and typed as the code reads them.

CREATE SCHEMA SMG;
CREATE SCHEMA GEN;
CREATE SCHEMA PRM;
CREATE SCHEMA MMS;

-- Configuration, languages and exception texts (read while CBFlags loads)
CREATE TABLE SMG.SMG_FBCB_PROPERTIES(SERVERTYPE VARCHAR(30), KEY VARCHAR(200), VALUE VARCHAR(4000),
	DISASTERVALUE VARCHAR(4000), KEYMODE INT);
CREATE TABLE SMG.SMG_JVM_BASED_PROPERTIES(JVMID INT, KEY VARCHAR(200), VALUE VARCHAR(4000),
	DISASTERVALUE VARCHAR(4000), KEYMODE INT);
CREATE TABLE SMG.SMG_EXCEPTION_UNION(ID INT, LANG VARCHAR(2), DESCRIPTION VARCHAR(4000));
-- LANGUAGE_PREFIX and SMG_EXCEPTION_UNION.LANG must be the upper-case language of LOCALE.
-- Texts of the errors of bags, dates, times, schedules and POT results.
INSERT INTO SMG.SMG_EXCEPTION_UNION VALUES(2, 'TR', 'Bag key not found: <PARAM=KEY_NAME/>'),
	(7, 'TR', 'Illegal <PARAM=EXPECTED_TYPE/> format: <PARAM=INVALID_VALUE/>'),
	(21, 'TR', 'Bag value of <PARAM=KEY_NAME/> is of another type'),
	(27, 'TR', 'Invalid bag key <PARAM=KEY_NAME/>'),
	(1161, 'TR', 'No week day selected for the period'),
	(1162, 'TR', 'Invalid period type'),
	(1176, 'TR', 'End date is before start date'),
	(1178, 'TR', 'Invalid product or operation information');
CREATE TABLE PRM.PRM_SMG_LANGUAGE_INFO(LANGUAGE_NAME VARCHAR(50), LOCALE VARCHAR(10),
	LANGUAGE_ENCODING VARCHAR(30), LANGUAGE_ORDER INT, SYSTEM_DEFAULT INT, LANGUAGE_PREFIX VARCHAR(2),
	BASLANGIC NUMBER(8), BITIS NUMBER(8));
INSERT INTO PRM.PRM_SMG_LANGUAGE_INFO VALUES('TURKCE', 'tr_TR_CB', 'ISO-8859-9', 1, 1, 'TR', 19000101, 99991231),
	('ENGLISH', 'en_EN_CB', 'ISO-8859-1', 2, 0, 'EN', 19000101, 99991231),
	('RUSSIAN', 'ru_RU_CB', 'ISO-8859-5', 3, 0, 'RU', 19000101, 99991231);

-- IP-based dates (CBIPBasedSysDateCache): system dates, yyyymmdd, for clients at an IP address;
-- used when IPBASEDDATEACTIVE is true.
CREATE TABLE SMG.SMG_IP_BASED_DATES(IP VARCHAR(45), OLTPDATE NUMBER(8), BATCHDATE NUMBER(8),
	PROCESSDATE NUMBER(8));

-- Batch indexes (CBBatchBase): the indexes a batch job drops and creates again around a bulk
-- load. TABLENAME is SCHEMA.TABLE in upper case, INDEXNAME is in the table's schema, COLUMNLIST
-- is the column list of the index, UNIQUENESS is 1 for a unique index.
CREATE TABLE SMG.SMG_BATCH_INDEXES(TABLENAME VARCHAR(100), INDEXNAME VARCHAR(100),
	COLUMNLIST VARCHAR(1000), UNIQUENESS INT);

-- Configuration. A block value ({ k=v lines }) of this server type, read by
-- CBDBProperties.main as "deneme2"; KEYMODE 0 keeps it out of the admin listings.
INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('local', 'deneme2', '{
host = localhost
port = 7001
}', '{
host = 127.0.0.1
port = 7002
}', 0);

-- Dates, working-day calendar, times, payment schedules.
-- Holidays (CBDateImpl, through CBReferenceDataCache): GUN is yyyymmdd; RESMI = 1 for an official
-- holiday, IMKB = 1 for a stock-exchange holiday. Weekends need no row.
CREATE TABLE PRM.PRM_TATILGUNLERI(GUN NUMBER(8), RESMI NUMBER(1), IMKB NUMBER(1));
INSERT INTO PRM.PRM_TATILGUNLERI VALUES(20240101, 1, 1), (20240409, 0, 1), (20240410, 1, 1),
	(20240411, 1, 1), (20240412, 1, 1), (20240423, 1, 1), (20240501, 1, 1), (20240519, 1, 1),
	(20240617, 1, 1), (20240618, 1, 1), (20240619, 1, 1), (20240715, 1, 1), (20240830, 1, 1),
	(20241029, 1, 1);
-- System dates (CBSystem, read when LocalEnv is false), yyyymmdd; TIMEMODE 0 = clock, 1 = 00:10:00,
-- 2 = 23:50:00 (CBTime).
CREATE TABLE GEN.SYSTEMVARIABLE(OLTPDATE NUMBER(8), BATCHDATE NUMBER(8), PROCESSDATE NUMBER(8),
	TIMEMODE INT);
INSERT INTO GEN.SYSTEMVARIABLE VALUES(20240315, 20240315, 20240315, 0);

-- Pools, pool sizing, logs, cache refresh.
-- Pool sizes per class and JVM (CBPool; the insert is positional, so the column order matters).
CREATE TABLE SMG.SMG_POOLED_CLASSES_TABLE(CLASSNAME VARCHAR(200), JVMID INT, POOLSIZEL1 NUMBER(10),
	POOLSIZEL2 NUMBER(10));
INSERT INTO SMG.SMG_POOLED_CLASSES_TABLE VALUES('cb.smg.general.utility.CBBag', 300, 200, 40),
	('cb.smg.general.utility.CBDateImpl', 300, 200, 40), ('cb.smg.general.utility.CBCurrency', 300, 200, 40),
	('cb.smg.general.utility.CBPOTSonucHandler', 300, 200, 40);
-- Pool sizing (CBPoolController): the DEFAULT row serves every type without a row of its own.
CREATE TABLE SMG.SMG_POOLCONTROLLER_PARAMS(TYPE VARCHAR(100), MINTHRESHOLD INT, COEFFICIENT INT,
	WINDOWSIZE INT);
INSERT INTO SMG.SMG_POOLCONTROLLER_PARAMS VALUES('DEFAULT', 1, 1, 5);
-- Performance log rows (CBTimeWriter): date yyyyMMdd, time HHmmss, times in ms, log file name.
CREATE TABLE SMG.PERFDETAIL(TRXID NUMBER(19), SERVICENAME VARCHAR(200), LOGDATE VARCHAR(8),
	LOGTIME VARCHAR(6), ELAPSED NUMBER(19), DBTIME NUMBER(19), LOGNAME VARCHAR(200));
-- Log manager's own table (CBLogManager): date yyyymmdd, time HHmmss, source and message.
CREATE TABLE SMG.LOGMANAGER_LOG(LOGDATE INT, LOGTIME INT, SOURCE VARCHAR(200), MESSAGE VARCHAR(4000));
-- A log element whose SQL drops, creates or truncates is refused (CBLogManager).
INSERT INTO SMG.SMG_EXCEPTION_UNION VALUES(1280, 'TR', 'Log SQL refused: <PARAM=DESCRIPTION/>');
-- Debug machines (CBDebugIPCache, the DEBUGIP cache).
CREATE TABLE IF NOT EXISTS SMG.SMG_DEBUG_MACHINES(DEBUG_IP VARCHAR(45));
-- POT results (CBPOTSonucHandler): no result for a product and operation.
INSERT INTO SMG.SMG_EXCEPTION_UNION VALUES(1179, 'TR',
	'<PARAM=PRODUCT_NAME/> ürünü, <PARAM=OPERATION_NAME/> işlemi için sonuç bulunamadı'),
	(1179, 'EN', 'No result for product <PARAM=PRODUCT_NAME/>, operation <PARAM=OPERATION_NAME/>');

-- Services, transactions and session.
-- Service registry read by CBServiceCache: a service runs the public static CBBag m(CBBag) its
-- class-method row names; CHANNELID '001' runs it in this JVM. Timeouts are in milliseconds,
-- 0 takes the CBFlags default. A wrapper row (SERVICEOID = the wrapper, WRAPPERSERVICEOID = the
-- service it wraps) redirects calls for this country and bank code. SMG.DD_SERVICES names the
-- reversal services by OID for CBTSM.
CREATE TABLE GEN.DAD_SERVICES(OID NUMBER(19), SERVICENAME VARCHAR(100), REVERSALSERVICEOID NUMBER(19),
	COMPONENTOID NUMBER(19), CLASSMETHODOID NUMBER(19), CHANNELID VARCHAR(3), ACTIVE INT,
	ORTAM VARCHAR(10), TARGET INT, TTYPE INT, STATUS INT);
CREATE TABLE GEN.DAD_COMPONENTS(OID NUMBER(19), COMPONENTNAME VARCHAR(100), GROUPCODE VARCHAR(50));
CREATE TABLE GEN.DAD_CLASSES(OID NUMBER(19), CLASSNAME VARCHAR(200), STATUS INT);
CREATE TABLE GEN.DAD_CLASS_METHODS(OID NUMBER(19), CLASSOID NUMBER(19), NAME VARCHAR(100), STATUS INT);
CREATE TABLE GEN.SMG_SERVICE_TIMEOUT(SERVICEOID NUMBER(19), OLTPTIMEOUT INT, BATCHTIMEOUT INT,
	ARCHIVETIMEOUT INT);
CREATE TABLE GEN.DAD_SERVICE_WRAPPER(SERVICEOID NUMBER(19), WRAPPERSERVICEOID NUMBER(19),
	COUNTRYCODE VARCHAR(10), COMPANYCODE VARCHAR(10), STATUS INT);
CREATE TABLE SMG.SMG_SERVICES_INUSE(SERVICENAME VARCHAR(100), INUSE INT);
CREATE TABLE SMG.DD_SERVICES(OID NUMBER(19), SERVICENAME VARCHAR(100), REVERSALSERVICEOID NUMBER(19));
-- Forward log of CBTSM (CBFwdTrxLogger): STATUS 0 start, 1 end, 2 reversal pending, 3 reversed,
-- 4 failed; times are epoch milliseconds as text; the request bag in 2000-character parts.
CREATE TABLE SMG.SMG_TRANSACTION_LOG(CTRXID VARCHAR(50), TRXID NUMBER(19), SERVICENAME VARCHAR(100),
	STATUS INT, STARTTIME VARCHAR(20), ENDTIME VARCHAR(20), CONTENT VARCHAR(4000), USERID VARCHAR(50));
CREATE TABLE SMG.SMG_TRANSACTION_BAG_LOG(TRXID NUMBER(19), PARTNUM INT, BAGCONTENT VARCHAR(2000));
-- Queries and POM objects a transaction left open (CBSessionInfo.checkUnclosedResources);
-- the date is yyyyMMdd, the time HHmmss.
CREATE TABLE SMG.SMG_UNCLOSED_QUERY_LOG(TRXID NUMBER(19), PROCESSNAME VARCHAR(100),
	RESOURCENAME VARCHAR(200), LOGDATE INT, LOGTIME INT);
CREATE TABLE SMG.SMG_UNCLOSED_POM_LOG(TRXID NUMBER(19), PROCESSNAME VARCHAR(100),
	RESOURCENAME VARCHAR(200), LOGDATE INT, LOGTIME INT);
-- Branches and their branch groups (CBSessionInfo.setAnaBirimKodu / setIslemAnaBirimKodu).
CREATE TABLE PRM.PRM_ORGANIZASYON(ORGANIZASYONKODU VARCHAR(10), SUBEGRUPKODU VARCHAR(10),
	BASLANGIC VARCHAR(8), BITIS VARCHAR(8));
INSERT INTO PRM.PRM_ORGANIZASYON VALUES('0001', 'IST', '19000101', '99991231'),
	('0002', 'ANK', '19000101', '99991231');
-- The example services of cb.smg.process.management.CBExampleService and their accounts.
CREATE TABLE SMG.SMG_EXAMPLE_ACCOUNT(ACCOUNTNO VARCHAR(20), BALANCE NUMBER(18));
INSERT INTO SMG.SMG_EXAMPLE_ACCOUNT VALUES('100', 500);
INSERT INTO SMG.SMG_EXAMPLE_ACCOUNT VALUES('200', 0);
INSERT INTO GEN.DAD_COMPONENTS VALUES(8000, 'EXAMPLE', 'EXAMPLE');
INSERT INTO GEN.DAD_CLASSES VALUES(8000, 'cb.smg.process.management.CBExampleService', 1);
INSERT INTO GEN.DAD_CLASS_METHODS VALUES(8001, 8000, 'deposit', 1);
INSERT INTO GEN.DAD_CLASS_METHODS VALUES(8002, 8000, 'reverseDeposit', 1);
INSERT INTO GEN.DAD_CLASS_METHODS VALUES(8003, 8000, 'transfer', 1);
INSERT INTO GEN.DAD_CLASS_METHODS VALUES(8004, 8000, 'slow', 1);
INSERT INTO GEN.DAD_SERVICES VALUES(8001, 'EXAMPLE_DEPOSIT', 8002, 8000, 8001, '001', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.DAD_SERVICES VALUES(8002, 'EXAMPLE_DEPOSIT_REVERSAL', 0, 8000, 8002, '001', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.DAD_SERVICES VALUES(8003, 'EXAMPLE_TRANSFER', 0, 8000, 8003, '001', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.DAD_SERVICES VALUES(8004, 'EXAMPLE_SLOW', 0, 8000, 8004, '001', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.SMG_SERVICE_TIMEOUT VALUES(8004, 1000, 1000, 1000);
INSERT INTO SMG.DD_SERVICES VALUES(8001, 'EXAMPLE_DEPOSIT', 8002);
INSERT INTO SMG.DD_SERVICES VALUES(8002, 'EXAMPLE_DEPOSIT_REVERSAL', 0);
INSERT INTO SMG.SMG_EXCEPTION_UNION VALUES(90001, 'TR', 'Insufficient balance in account <PARAM=ACCOUNT_NO/>');
INSERT INTO SMG.SMG_EXCEPTION_UNION VALUES(90002, 'TR', 'No account <PARAM=ACCOUNT_NO/>');
-- Texts of the errors of service calls and transactions.
INSERT INTO SMG.SMG_EXCEPTION_UNION VALUES(9, 'TR', 'Unknown service <PARAM=SERVICE_NAME/>'),
	(67, 'TR', 'Service error: <PARAM=DESCRIPTION/>'),
	(1137, 'TR', 'Service method could not be called: <PARAM=DESCRIPTION/>'),
	(1153, 'TR', 'Transaction log row could not be written'),
	(1154, 'TR', 'Transaction bag log could not be written'),
	(1155, 'TR', 'Transaction log could not be written: <PARAM=DESCRIPTION/>'),
	(1156, 'TR', 'No transaction log row to reverse'),
	(1157, 'TR', 'No transaction log row to update'),
	(1158, 'TR', 'Transaction log could not be updated: <PARAM=DESCRIPTION/>'),
	(1163, 'TR', 'POM objects of different classes cannot be compared'),
	(1169, 'TR', 'Reversal could not be queued'),
	(1171, 'TR', 'Service class <PARAM=CLASS_NAME/> not found'),
	(1172, 'TR', 'Service method <PARAM=METHOD_NAME/> not found in <PARAM=CLASS_NAME/>'),
	(1177, 'TR', 'Reversal failed: <PARAM=DESCRIPTION/>'),
	(1205, 'TR', 'Transaction timed out'),
	(1239, 'TR', 'Null reference in the service'),
	(1240, 'TR', 'Index out of range in the service'),
	(1241, 'TR', 'Class definition missing for the service'),
	(1242, 'TR', 'Wrong type in the service'),
	(1243, 'TR', 'Invalid number in the service'),
	(1267, 'TR', 'Service <PARAM=SERVICE_NAME/> is not active');

-- ESI calls that can be reversed (CBRevTrxLogger, CBRevTrxSenderAgent). STATUS 0 new,
-- 1 queued, 2 reversed, 3 failed, 4 could not start, 5 already reversed, 6 original not found;
-- TIMESTAMP is epoch ms, PROCESSDATE yyyyMMdd, PROCESSTIME HHmmss, MANUALREV 0 or 2 (automatic).
-- The bag of each call is kept in 2000-character parts, numbered from 0.
CREATE TABLE SMG.SMG_REVERSAL_LOG(CTRXID NUMBER(19), TRXID NUMBER(19), TIMESTAMP NUMBER(19),
	RETRYCOUNT INT, STATUS INT, SERVICENAME VARCHAR(200), KEY1 VARCHAR(200), KEY2 VARCHAR(200),
	PROCESSDATE INT, PROCESSTIME INT, TRIALCOUNT INT, MANUALREV INT);
CREATE TABLE SMG.SMG_REVERSAL_BAG_LOG(CTRXID NUMBER(19), PARTNUM INT, BAGCONTENT VARCHAR(2000));
-- The example services of cb.smg.process.management.CBExampleRemoteService. EXAMPLE_BILL_PAYMENT
-- is a biller's service on ESI channel '010' (REVERSALSERVICEOID 1: the ESI sends its reversal)
-- and EXAMPLE_BILL_FILE a file transfer to it (channel '021'); an ESI service runs no method of
-- its own, but the service query needs a class-method row, so they name payBill's.
INSERT INTO GEN.DAD_CLASSES VALUES(9000, 'cb.smg.process.management.CBExampleRemoteService', 1);
INSERT INTO GEN.DAD_CLASS_METHODS VALUES(9001, 9000, 'payBill', 1);
INSERT INTO GEN.DAD_CLASS_METHODS VALUES(9002, 9000, 'submitJob', 1);
INSERT INTO GEN.DAD_CLASS_METHODS VALUES(9003, 9000, 'askJobStatus', 1);
INSERT INTO GEN.DAD_CLASS_METHODS VALUES(9004, 9000, 'changeSubmittedJobDate', 1);
INSERT INTO GEN.DAD_CLASS_METHODS VALUES(9005, 9000, 'getSimilarSubmittedJobs', 1);
INSERT INTO GEN.DAD_CLASS_METHODS VALUES(9006, 9000, 'cancelJob', 1);
INSERT INTO GEN.DAD_SERVICES VALUES(9000, 'EXAMPLE_BILL_PAYMENT', 1, 8000, 9001, '010', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.DAD_SERVICES VALUES(9007, 'EXAMPLE_BILL_FILE', 0, 8000, 9001, '021', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.DAD_SERVICES VALUES(9001, 'EXAMPLE_PAY_BILL', 8001, 8000, 9001, '001', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.DAD_SERVICES VALUES(9002, 'EXAMPLE_SUBMIT_JOB', 0, 8000, 9002, '001', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.DAD_SERVICES VALUES(9003, 'EXAMPLE_JOB_STATUS', 0, 8000, 9003, '001', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.DAD_SERVICES VALUES(9004, 'EXAMPLE_MOVE_JOB', 0, 8000, 9004, '001', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.DAD_SERVICES VALUES(9005, 'EXAMPLE_SIMILAR_JOBS', 0, 8000, 9005, '001', 1, 'CB', 0, 0, 1);
INSERT INTO GEN.DAD_SERVICES VALUES(9006, 'EXAMPLE_CANCEL_JOB', 0, 8000, 9006, '001', 1, 'CB', 0, 0, 1);
-- Texts of the errors of ESI calls and of the job scheduler.
INSERT INTO SMG.SMG_EXCEPTION_UNION VALUES(70005, 'TR', 'The external system refused the request: <PARAM=ERROR_MESSAGE/>'),
	(1133, 'TR', 'The job could not be submitted or cancelled: <PARAM=DESCRIPTION/>'),
	(1134, 'TR', 'The job status could not be read: <PARAM=DESCRIPTION/>'),
	(1135, 'TR', 'The job date could not be changed: <PARAM=DESCRIPTION/>'),
	(1136, 'TR', 'Similar jobs could not be listed: <PARAM=DESCRIPTION/>');

-- Named queries, system parameters, reference data, error texts, OIDs, debug machines.
-- Named queries (CBQueryCache): one GEN.DAD_QUERIES row per query (QUERY_TEXT..QUERY_TEXT4 are
-- joined; QUERY_TYPE 0 or 1 and STATUS 1 are loaded) and one GEN.DAD_QUERY_PARAMETERS row per '?'
-- (PARAM_ORDER is its 1-based position; TYPE 1 String, 2 int, 3 long, 4 double, 5 BigDecimal,
-- 6 CBCurrency, 7 CBDate, 8 CBTime, 9 CBID; DEFAULTVALUE '%' matches all; a NAME starting with $ is
-- a system value). Timeouts are in seconds. SMG.EXCEPTIONAL_QUERY: TYPE 'O' lets an OLTP session
-- run the query, 'S' runs it as a Statement.
CREATE TABLE GEN.DAD_QUERIES(OID NUMBER(19) PRIMARY KEY, NAME VARCHAR(100), QUERY_TEXT VARCHAR(4000),
	QUERY_TEXT2 VARCHAR(4000), QUERY_TEXT3 VARCHAR(4000), QUERY_TEXT4 VARCHAR(4000), QUERY_TYPE INT,
	STATUS INT);
CREATE TABLE GEN.DAD_QUERY_PARAMETERS(OID NUMBER(19), QUERYOID NUMBER(19), NAME VARCHAR(100), TYPE INT,
	PARAM_ORDER INT, DEFAULTVALUE VARCHAR(400), STATUS INT);
CREATE TABLE GEN.SMG_QUERY_TIMEOUT(QUERYOID NUMBER(19), BATCHTIMEOUT INT, OLTPTIMEOUT INT,
	ARCHIVETIMEOUT INT);
CREATE TABLE SMG.EXCEPTIONAL_QUERY(NAME VARCHAR(100), TYPE CHAR(1));
-- The plan demo of CBQueryExecuter.main: PLAN_TABLE is part of the Oracle stand-in.
INSERT INTO GEN.DAD_QUERIES VALUES(1001, 'SMG_EXPLAIN_PLAN', 'EXPLAIN PLAN SET STATEMENT_ID = ? FOR ?',
	NULL, NULL, NULL, 0, 1);
INSERT INTO GEN.DAD_QUERIES VALUES(1002, 'SMG_PLAN_DISPLAY', 'SELECT LPAD('' '', 2 * DEPTH) || OPERATION || '' '' || OPTIONS || '' '' || OBJECT_NAME a FROM PLAN_TABLE WHERE STATEMENT_ID = ? ORDER BY ID',
	NULL, NULL, NULL, 0, 1);
INSERT INTO GEN.DAD_QUERY_PARAMETERS VALUES(1001, 1001, 'ID', 1, 1, NULL, 1),
	(1002, 1001, 'QUERYLIST', 1, 2, NULL, 1), (1003, 1002, 'ID', 1, 1, NULL, 1);
INSERT INTO GEN.SMG_QUERY_TIMEOUT VALUES(1001, 0, 30, 0);
INSERT INTO SMG.EXCEPTIONAL_QUERY VALUES('SMG_EXPLAIN_PLAN', 'O'), ('SMG_PLAN_DISPLAY', 'O');
-- Overdraft accounts; OID and LASTUPDATED are the optimistic-lock columns of a business table.
CREATE TABLE MMS.KMH_KMH(OID NUMBER(19) PRIMARY KEY, LASTUPDATED NUMBER(19), STATUS INT,
	HESAPNO VARCHAR(20), KMHLIMIT NUMBER(18,2));
INSERT INTO MMS.KMH_KMH VALUES(1, 1, 1, '1001', 5000), (2, 1, 1, '1002', 10000);
-- System parameters (CBSystem): HTYPE 11 boolean, 12 byte, 13 char, 14 short, 15 int, 16 long,
-- 17 float, 18 double, 21 date yyyymmdd, 22 time HHmmss, 24 currency, 25 text.
CREATE TABLE GEN.SYSTEMPARAMETERS(HKEY VARCHAR(100), VALUE VARCHAR(4000), HTYPE SMALLINT, STATUS INT);
INSERT INTO GEN.SYSTEMPARAMETERS VALUES('COUNTRYCODE', 'TR', 25, 1), ('BANKCODE', '0001', 25, 1);
-- Reference data (CBReferenceDataCache loads every PRM.PRM_% table; dates are yyyymmdd text).
CREATE TABLE PRM.PRM_DOVIZ(DOVIZKODU VARCHAR(3), DOVIZADI VARCHAR(40), ONDALIK NUMBER(1),
	BASLANGIC VARCHAR(8), BITIS VARCHAR(8));
INSERT INTO PRM.PRM_DOVIZ VALUES('TRL', 'TURK LIRASI', 0, '19230101', '20041231'),
	('YTL', 'YENI TURK LIRASI', 2, '20050101', '20081231'), ('TRY', 'TURK LIRASI', 2, '20090101', '99991231'),
	('USD', 'ABD DOLARI', 2, '19230101', '99991231');
-- Business reference data: a name mapped to OWNER.TABLE; rows with STATUS 1 are read.
CREATE TABLE SMG.BUSINESS_REFDATA_MAP(REFDATANAME VARCHAR(100), TABLENAME VARCHAR(100));
CREATE TABLE PRM.BPRM_DAGHAN1(OID NUMBER(19), LASTUPDATED NUMBER(19), STATUS INT, KOD VARCHAR(10),
	ACIKLAMA VARCHAR(100));
INSERT INTO SMG.BUSINESS_REFDATA_MAP VALUES('BPRM_DAGHAN1', 'PRM.BPRM_DAGHAN1');
INSERT INTO PRM.BPRM_DAGHAN1 VALUES(1, 1, 1, '01', 'BIREYSEL'), (2, 1, 1, '02', 'TICARI'),
	(3, 1, 0, '03', 'KAPALI');
-- OID high values, one row per JVMID (CBOIDFactory).
CREATE TABLE SMG.SMG_OID_HIGH_VALUES(APPSERVERID INT PRIMARY KEY, HIGH NUMBER(8));
INSERT INTO SMG.SMG_OID_HIGH_VALUES VALUES(300, 0);
-- Debug machines (the table is made with the logs above): this machine.
INSERT INTO SMG.SMG_DEBUG_MACHINES VALUES('127.0.0.1');
-- Texts of the errors these jobs throw (TR is the default language).
INSERT INTO SMG.SMG_EXCEPTION_UNION VALUES(13, 'TR', 'System parameter <PARAM=SYSTEM_PARAMETER_NAME/> not found'),
	(22, 'TR', 'Invalid query <PARAM=QUERY_NAME/>'),
	(23, 'TR', 'Query could not be executed: <PARAM=DESCRIPTION/>'),
	(24, 'TR', 'Query result could not be read: <PARAM=DESCRIPTION/>'),
	(25, 'TR', 'Invalid query parameter type'),
	(26, 'TR', 'Invalid query parameter <PARAM=QUERY_PARAMETER_NAME/>'),
	(1138, 'TR', 'Savepoint could not be added: <PARAM=DESCRIPTION/>'),
	(1143, 'TR', 'Index could not be created: <PARAM=DESCRIPTION/>'),
	(1147, 'TR', 'Index could not be dropped: <PARAM=DESCRIPTION/>'),
	(1148, 'TR', 'Rollback to savepoint failed: <PARAM=DESCRIPTION/>'),
	(1151, 'TR', 'Table could not be truncated: <PARAM=DESCRIPTION/>'),
	(1160, 'TR', 'OID high value could not be read'),
	(1164, 'TR', 'No lock before update: <PARAM=DESCRIPTION/>'),
	(1165, 'TR', 'Query is not initialized'),
	(1173, 'TR', 'System date could not be read'),
	(1174, 'TR', 'System parameter value could not be converted'),
	(1301, 'TR', 'Invalid ID data type');

-- Money amounts, amounts in words, languages, bundles.
-- Currencies (CBCurrencyInfoCache). ROUNDINGMODE is BigDecimal.ROUND_* (1 = down, 4 = half up);
-- SYSTEM_DEFAULT = 1 marks the default currency (unless the DefaultCurrency setting names one);
-- NULL columns take the defaults of the code (major 23, minor 2, rounding 4).
CREATE TABLE PRM.PRM_SMG_CURRENCY_INFO(CURRENCY_NAME VARCHAR(50), CURRENCY_CODE VARCHAR(3) NOT NULL,
	CURRENCY_ISOCODE VARCHAR(3) NOT NULL, CURRENCY_MAJOR_LENGTH INT, CURRENCY_MINOR_LENGTH INT,
	CURRENCY_ROUNDINGMODE INT, CURRENCY_WARNING_LIMIT NUMBER(19), SYSTEM_DEFAULT INT, CURRENCY_DIVISOR NUMBER(19));
INSERT INTO PRM.PRM_SMG_CURRENCY_INFO VALUES('YENİ TÜRK LİRASI', 'YTL', 'TRY', 17, 2, 4, 0, 1, 1),
	('TÜRK LİRASI', 'TRL', 'TRL', 23, 0, 1, 0, 0, 1),
	('AMERİKAN DOLARI', 'USD', 'USD', 17, 2, 4, 0, 0, 1),
	('EURO', 'EUR', 'EUR', 17, 2, 4, 0, 0, 1),
	('RUS RUBLESİ', 'RUB', 'RUB', NULL, 2, NULL, NULL, 0, 1);
-- Russian written forms of the currencies (Speller_ru_RU_CB): GENDER M/F/N, the forms for 1,
-- 2-4 and 5 or more of the unit and of its subdivision.
CREATE TABLE PRM.PRM_CURRENCY_WRITTENFORM(CURRENCYCODE VARCHAR(3), GENDER VARCHAR(1), FORM1 VARCHAR(30),
	FORM2_4 VARCHAR(30), FORM5 VARCHAR(30), SUBDIVISION1 VARCHAR(30), SUBDIVISION2_4 VARCHAR(30),
	SUBDIVISION5 VARCHAR(30));
INSERT INTO PRM.PRM_CURRENCY_WRITTENFORM VALUES('YTL', 'F', 'лира', 'лиры', 'лир', 'куруш', 'куруша', 'курушей'),
	('TRL', 'F', 'лира', 'лиры', 'лир', 'куруш', 'куруша', 'курушей'),
	('USD', 'M', 'доллар', 'доллара', 'долларов', 'цент', 'цента', 'центов'),
	('EUR', 'N', 'евро', 'евро', 'евро', 'цент', 'цента', 'центов'),
	('RUB', 'M', 'рубль', 'рубля', 'рублей', 'копейка', 'копейки', 'копеек');
-- Number words per speller LOCALE (CBNumberUtility): digits, 10-19, tens, Russian hundreds and
-- the scale words.
CREATE TABLE SMG.SMG_NUMBERUTILITY(LOCALE VARCHAR(10), KEY VARCHAR(20), VALUE VARCHAR(50) NOT NULL);
INSERT INTO SMG.SMG_NUMBERUTILITY VALUES('tr_TR_CB', '0', 'sıfır'), ('tr_TR_CB', '1', 'bir'),
	('tr_TR_CB', '2', 'iki'), ('tr_TR_CB', '3', 'üç'), ('tr_TR_CB', '4', 'dört'), ('tr_TR_CB', '5', 'beş'),
	('tr_TR_CB', '6', 'altı'), ('tr_TR_CB', '7', 'yedi'), ('tr_TR_CB', '8', 'sekiz'), ('tr_TR_CB', '9', 'dokuz'),
	('tr_TR_CB', '10', 'on'), ('tr_TR_CB', '11', 'onbir'), ('tr_TR_CB', '12', 'oniki'), ('tr_TR_CB', '13', 'onüç'),
	('tr_TR_CB', '14', 'ondört'), ('tr_TR_CB', '15', 'onbeş'), ('tr_TR_CB', '16', 'onaltı'),
	('tr_TR_CB', '17', 'onyedi'), ('tr_TR_CB', '18', 'onsekiz'), ('tr_TR_CB', '19', 'ondokuz'),
	('tr_TR_CB', '20', 'yirmi'), ('tr_TR_CB', '30', 'otuz'), ('tr_TR_CB', '40', 'kırk'), ('tr_TR_CB', '50', 'elli'),
	('tr_TR_CB', '60', 'altmış'), ('tr_TR_CB', '70', 'yetmiş'), ('tr_TR_CB', '80', 'seksen'),
	('tr_TR_CB', '90', 'doksan'), ('tr_TR_CB', 'thousand', 'bin'), ('tr_TR_CB', 'million', 'milyon'),
	('tr_TR_CB', 'billion', 'milyar'), ('tr_TR_CB', 'trillion', 'trilyon'), ('tr_TR_CB', 'quadrillion', 'katrilyon'),
	('tr_TR_CB', 'quintillion', 'kentilyon'), ('tr_TR_CB', 'sextillion', 'seksilyon'),
	('en_EN_CB', '0', 'zero'), ('en_EN_CB', '1', 'one'), ('en_EN_CB', '2', 'two'), ('en_EN_CB', '3', 'three'),
	('en_EN_CB', '4', 'four'), ('en_EN_CB', '5', 'five'), ('en_EN_CB', '6', 'six'), ('en_EN_CB', '7', 'seven'),
	('en_EN_CB', '8', 'eight'), ('en_EN_CB', '9', 'nine'), ('en_EN_CB', '10', 'ten'), ('en_EN_CB', '11', 'eleven'),
	('en_EN_CB', '12', 'twelve'), ('en_EN_CB', '13', 'thirteen'), ('en_EN_CB', '14', 'fourteen'),
	('en_EN_CB', '15', 'fifteen'), ('en_EN_CB', '16', 'sixteen'), ('en_EN_CB', '17', 'seventeen'),
	('en_EN_CB', '18', 'eighteen'), ('en_EN_CB', '19', 'nineteen'), ('en_EN_CB', '20', 'twenty'),
	('en_EN_CB', '30', 'thirty'), ('en_EN_CB', '40', 'forty'), ('en_EN_CB', '50', 'fifty'), ('en_EN_CB', '60', 'sixty'),
	('en_EN_CB', '70', 'seventy'), ('en_EN_CB', '80', 'eighty'), ('en_EN_CB', '90', 'ninety'),
	('en_EN_CB', 'thousand', 'thousand'), ('en_EN_CB', 'million', 'million'), ('en_EN_CB', 'billion', 'billion'),
	('en_EN_CB', 'trillion', 'trillion'), ('en_EN_CB', 'quadrillion', 'quadrillion'),
	('en_EN_CB', 'quintillion', 'quintillion'), ('en_EN_CB', 'sextillion', 'sextillion'),
	('ru_RU_CB', '0', 'ноль'), ('ru_RU_CB', '1', 'один'), ('ru_RU_CB', '2', 'два'), ('ru_RU_CB', '3', 'три'),
	('ru_RU_CB', '4', 'четыре'), ('ru_RU_CB', '5', 'пять'), ('ru_RU_CB', '6', 'шесть'), ('ru_RU_CB', '7', 'семь'),
	('ru_RU_CB', '8', 'восемь'), ('ru_RU_CB', '9', 'девять'), ('ru_RU_CB', '10', 'десять'),
	('ru_RU_CB', '11', 'одиннадцать'), ('ru_RU_CB', '12', 'двенадцать'), ('ru_RU_CB', '13', 'тринадцать'),
	('ru_RU_CB', '14', 'четырнадцать'), ('ru_RU_CB', '15', 'пятнадцать'), ('ru_RU_CB', '16', 'шестнадцать'),
	('ru_RU_CB', '17', 'семнадцать'), ('ru_RU_CB', '18', 'восемнадцать'), ('ru_RU_CB', '19', 'девятнадцать'),
	('ru_RU_CB', '20', 'двадцать'), ('ru_RU_CB', '30', 'тридцать'), ('ru_RU_CB', '40', 'сорок'),
	('ru_RU_CB', '50', 'пятьдесят'), ('ru_RU_CB', '60', 'шестьдесят'), ('ru_RU_CB', '70', 'семьдесят'),
	('ru_RU_CB', '80', 'восемьдесят'), ('ru_RU_CB', '90', 'девяносто'), ('ru_RU_CB', '100', 'сто'),
	('ru_RU_CB', '200', 'двести'), ('ru_RU_CB', '300', 'триста'), ('ru_RU_CB', '400', 'четыреста'),
	('ru_RU_CB', '500', 'пятьсот'), ('ru_RU_CB', '600', 'шестьсот'), ('ru_RU_CB', '700', 'семьсот'),
	('ru_RU_CB', '800', 'восемьсот'), ('ru_RU_CB', '900', 'девятьсот'), ('ru_RU_CB', 'thousand', 'тысяча'),
	('ru_RU_CB', 'million', 'миллион'), ('ru_RU_CB', 'billion', 'миллиард'), ('ru_RU_CB', 'trillion', 'триллион'),
	('ru_RU_CB', 'quadrillion', 'квадриллион'), ('ru_RU_CB', 'quintillion', 'квинтиллион'),
	('ru_RU_CB', 'sextillion', 'секстиллион');
-- Texts per language (CBBundles); LANG is the upper-case language of a LOCALE.
CREATE TABLE SMG.SMG_BUNDLES(LANG VARCHAR(2), KEY VARCHAR(100), VALUE VARCHAR(4000));
INSERT INTO SMG.SMG_BUNDLES VALUES('TR', 'AMOUNT', 'Tutar'), ('EN', 'AMOUNT', 'Amount'), ('RU', 'AMOUNT', 'Сумма'),
	('TR', 'CURRENCY', 'Döviz cinsi'), ('EN', 'CURRENCY', 'Currency'), ('RU', 'CURRENCY', 'Валюта'),
	('TR', 'WELCOME', 'Hoş geldiniz'), ('EN', 'WELCOME', 'Welcome'), ('RU', 'WELCOME', 'Добро пожаловать');
-- Texts of the errors these jobs throw.
INSERT INTO SMG.SMG_EXCEPTION_UNION VALUES(6, 'TR', 'Invalid number <PARAM=INVALID_NUMBER/>'),
	(1287, 'TR', 'Amount could not be formatted'),
	(1288, 'TR', 'Amount has too many digits for the currency'),
	(1289, 'TR', 'Unknown currency code <PARAM=KEY_NAME/>'),
	(1290, 'TR', 'Unknown currency ISO code <PARAM=KEY_NAME/>'),
	(1296, 'TR', 'No text for key <PARAM=KEY_NAME/>'),
	(1303, 'TR', 'No written form for currency <PARAM=KEY_NAME/>');
