-- Schemas, tables and seed rows of the local database (H2 in Oracle mode, standing in for
-- Oracle). cb.smg.datasource.CBDataSource runs this script once per JVM, on the first connection.
-- Each area adds its own section below; columns are named and typed as the code reads them.

CREATE SCHEMA SMG;
CREATE SCHEMA GEN;
CREATE SCHEMA PRM;
CREATE SCHEMA MMS;

-- Configuration, languages and exception texts (build; read while CBFlags loads)
CREATE TABLE SMG.SMG_FBCB_PROPERTIES(SERVERTYPE VARCHAR(30), KEY VARCHAR(200), VALUE VARCHAR(4000),
	DISASTERVALUE VARCHAR(4000), KEYMODE INT);
CREATE TABLE SMG.SMG_JVM_BASED_PROPERTIES(JVMID INT, KEY VARCHAR(200), VALUE VARCHAR(4000),
	DISASTERVALUE VARCHAR(4000), KEYMODE INT);
CREATE TABLE SMG.SMG_EXCEPTION_UNION(ID INT, LANG VARCHAR(2), DESCRIPTION VARCHAR(4000));
-- LANGUAGE_PREFIX and SMG_EXCEPTION_UNION.LANG must be the upper-case language of LOCALE.
CREATE TABLE PRM.PRM_SMG_LANGUAGE_INFO(LANGUAGE_NAME VARCHAR(50), LOCALE VARCHAR(10),
	LANGUAGE_ENCODING VARCHAR(30), LANGUAGE_ORDER INT, SYSTEM_DEFAULT INT, LANGUAGE_PREFIX VARCHAR(2));
INSERT INTO PRM.PRM_SMG_LANGUAGE_INFO VALUES('TURKCE', 'tr_TR', 'ISO-8859-9', 1, 1, 'TR');

-- IP-based dates (CBIPBasedSysDateCache): system dates, yyyymmdd, for clients at an IP address;
-- used when IPBASEDDATEACTIVE is true.
CREATE TABLE SMG.SMG_IP_BASED_DATES(IP VARCHAR(45), OLTPDATE NUMBER(8), BATCHDATE NUMBER(8),
	PROCESSDATE NUMBER(8));

-- Batch indexes (CBBatchBase): the indexes a batch job drops and creates again around a bulk
-- load. TABLENAME is SCHEMA.TABLE in upper case, INDEXNAME is in the table's schema, COLUMNLIST
-- is the column list of the index, UNIQUENESS is 1 for a unique index.
CREATE TABLE SMG.SMG_BATCH_INDEXES(TABLENAME VARCHAR(100), INDEXNAME VARCHAR(100),
	COLUMNLIST VARCHAR(1000), UNIQUENESS INT);
