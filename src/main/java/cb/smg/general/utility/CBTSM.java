package cb.smg.general.utility;

import cb.esi.fltr.util.CBFileFactory;
import cb.smg.directory.CBFlags;
import cb.smg.process.management.CBProcess;
import cb.smg.server.tm.CBTransaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 
 * INSERT, UPDATE, DELETE işlemlerinde commit veya rollback kontrollerini merkezi
 * bir yerden yapabilmek için CBTransaction sınıfı oluşturulması ile merkezi bir 
 * transaction management imkanı sağlamıştır. CBTSM sınıfı ise CBTransaction için
 * bir wrapper olarak adlandırılabilir. Bunun amacı ise, CBTransaction sınıfı kullanmak
 * istenen geliştiricilere kolay bir kullanım sağlamaktır.
 *
 */
public class CBTSM implements CBTSMConstants, CBSimpleTypeConstants
{
    /**
     * Reads the log row for the session's reversal transaction id; only STATUS and TRXID are used.
     */
    private static final String trxInfoSql = 
        "SELECT * FROM SMG.SMG_TRANSACTION_LOG WHERE CTRXID = ?";
    private static final String trxBagInfoSql = 
        "SELECT BAGCONTENT FROM SMG.SMG_TRANSACTION_BAG_LOG WHERE TRXID = ? ORDER BY PARTNUM ASC";
    /**
     * Maps service OID to service name for reversal lookup. It is filled at class load and
     * extended on a cache miss; entries are never removed. It exists even when the load at class
     * load fails, so a later miss reads the database again.
     */
    private static CBHashTableLO revServiceCache = new CBHashTableLO();

    static
    {
        // An OID of 0 means a full load of every service with a reversal OID above 1.
        refreshReverseServices(0);
    }

    /**
     * Reverses the transaction whose log id the session holds as its reversal id. What happens
     * depends on the logged status. END or REV_FAILED runs the reversal service with the original
     * bag. REV_OK returns a marker bag and calls nothing. REV_INFORM_FAILED only re-queues the
     * reversal. If no row is found, a marker bag is returned.
     */
    private static CBBag executeREVTrx
    (CBTransaction transaction,CBBag inBag) throws Exception
    {
        CBBag retBag = null;
        ResultSet rs = null;
        int state = STAT_ALREADY_REVERSED;//defaut olarak ters işlem yapılmış kabul ediliyor
        long origTrxID = 0;
        boolean pending = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        CBSessionInfo sessionInfo = CBSessionInfo.getSessionInfo();
        try
        {
            conn = CBDataSource.getConnectionNew();
            pStmt = conn.prepareStatement(trxInfoSql);
            pStmt.setString(1,sessionInfo.getReversalTransactionID());
            rs = pStmt.executeQuery();
            if(rs.next())//ters işlem için kayıt bulundu.
            {
                int stat = rs.getInt("STATUS");
                origTrxID = rs.getLong("TRXID");
                // rs and pStmt are reused for the bag query, and finally closes only their last
                // values, so the first pair must be closed here.
                CBDataSource.closeResultSet(rs);
                CBDataSource.closeStatement(pStmt);
                switch(stat)
                {
                    case STAT_TRX_END:
                    case STAT_TRX_REV_FAILED :
                    {
                        /********
                         * İşlem tamamlanmış ya da daha önce yapılmaya çalışılan ters işlem
                         * başarısız olmuş demektir. Bu durumda ters işlem yapılabilir.
                         ********/
                        state = STAT_ALREADY_REVERSED;
                        //orjinal işleme ait bag i oku (logdan)
                        String bagContent = "";
                        //bag in tüm parçaları PARTNUM sırasıyla birleştiriliyor
                        pStmt = conn.prepareStatement(trxBagInfoSql);
                        pStmt.setLong(1,origTrxID);
                        rs = pStmt.executeQuery();
                        // Bag parts are appended in row order, and null parts are skipped. With no
                        // rows the bag is built from an empty string.
                        while (rs.next())
                        {
                            String part = rs.getString("BAGCONTENT");
                            if(part != null)
                                bagContent += part;
                        }
                        CBBag origBag = CBBagFactory.createBag(bagContent);
                        //orjinal service i cacheden al (ti in bagda)
                        CBServiceInfo origServiceInfo =
                            CBServiceCache.getServiceInfo(inBag.getServiceName());
                        // The incoming bag's service must exist and be active before its reversal
                        // service is looked up; failures raise 9 or 1267.
                        if(origServiceInfo == null)
                        {
                            CBBag errorBag = CBBagFactory.createBag();
                            errorBag.put(3527,inBag.getServiceName());
                            throw new CBException(
                                CBSMGExceptions.SERVICE_NOT_FOUND,errorBag); 
                        }
                        /*orjinal servisin geçerli olup olmadığı kontrol ediliyor.Servisin aktif olup olmadığı
                         *ters işlemler için de test ediliyor.*/
                        if(origServiceInfo.getServiceActive() == 0)
                        {
                            CBBag errorBag = CBBagFactory.createBag();
                            errorBag.put(3527,inBag.getServiceName());
                            throw new CBException(
                                CBSMGExceptions.SERVICE_NOT_ACTIVE,errorBag);
                        }
                        //ters işlem servisinin okunması
                        String reversalServiceName = 
                            getReversalServiceName(origServiceInfo.getRevServOID());
                        CBServiceInfo revServiceInfo =
                            CBServiceCache.getServiceInfo(reversalServiceName);
                        if(revServiceInfo == null)
                        {
                            CBBag errorBag = CBBagFactory.createBag();
                            errorBag.put(3527,reversalServiceName);
                            throw new CBException(
                                CBSMGExceptions.SERVICE_NOT_FOUND,errorBag); 
                        }
                        /*servisin geçerli olup olmadığı kontrol ediliyor.Servisin aktif olup olmadığı
                         *ters işlemler için de test ediliyor.*/
                        if(revServiceInfo.getServiceActive() == 0)
                        {
                            CBBag errorBag = CBBagFactory.createBag();
                            errorBag.put(3527,inBag.getServiceName());
                            throw new CBException(
                                CBSMGExceptions.SERVICE_NOT_ACTIVE,errorBag);
                        }
                        CBProcess process = CBProcess.currentProcess();

                        // The timeout comes from the reversal service, since that is the service
                        // that runs.
                        transaction.setTrxTimeOut(process.getTimeout(revServiceInfo));
                        // Every validation above happens before begin. An early error therefore
                        // leaves the transaction unstarted, though finally still calls rollback
                        // and clear.
                        transaction.begin();
                        //ters işlemi database e yaz
                        CBFwdTrxLogger.updateLog(
                            sessionInfo.getReversalTransactionID(),origTrxID,STAT_TRX_REV_PENDING);
                        pending = true;
                        //ters işlemi reversal queue ya at.
                        if(CBRevTrxLogger.updateLog(
                            0,
                            origTrxID,
                            STAT_SEND_REV_TO_ESI,
                            TRX_TYPE_OLTP,
                            0))//Ters işlem log a eklendi.
                        {
                            CBRevTrxSenderAgent.getInstance().sendReversal(origTrxID,0);
                            //Ters işlem gönderiliyor.
                        }
                        // The original bag is replayed under the reversal service's name, and the
                        // call uses that name.
                        origBag.setServiceName(reversalServiceName);
                        retBag = CBCaller.call(origBag.getServiceName(),origBag);
                        //rollback condition
                        if (transaction.isRollbackNeeded())
                        {
                            // Throwing here sends control to finally with no commit, so the
                            // rollback there undoes the work.
                            throw new CBException(
                                CBSessionInfo.getRollbackErrorCode(),
                                CBSessionInfo.getRollbackErrorText(),false);
                        }
                        state = STAT_TRX_REV_OK;//ters işlem başarılı
                        CBSessionInfo.checkUnclosedResources();
                        transaction.commit();
                        // Files are committed only after the database commit and only when
                        // getState() returns STATE_COMMITTED. In finally, STATE_ACTIVE triggers a
                        // file rollback instead.
                        if(transaction.getState() == CBTransaction.STATE_COMMITTED)
                        {
                            CBFileFactory.commit();
                        }
                    }break;
                    // An already reversed transaction is not run again; the caller gets 3294 set
                    // to 70018.
                    case STAT_TRX_REV_OK :
                    {
                        /********
                         * Ters işlem daha önce başarı ile yapılmış demektir. Bu durumda
                         * tekrar ters işlem yapılmayacaktır.
                         ********/
                        state = stat;
                        retBag = CBBagFactory.createBag();
                        retBag.put(3294,ESICallerPooled.ERR_REV_ALREADY_REVERSED);
                    }break;
                    // Only the notification is retried and no service is called. A false log
                    // update becomes CBException 1169.
                    case STAT_TRX_REV_INFORM_FAILED:
                    {
                        /********
                         * Ters işlemin bildirimi başarısız olmuş demektir. Ters işlem tekrar
                         * gönderilecektir.
                         ********/
                        state = stat;
                        if(CBRevTrxLogger.updateLog(0,origTrxID,
                            STAT_SEND_REV_TO_ESI,
                            TRX_TYPE_OLTP,
                            0))
                        {
                            CBRevTrxSenderAgent.getInstance().sendReversal(origTrxID,0);
                            state = STAT_TRX_REV_OK;//ters işlem başarılı
                            retBag = CBBagFactory.createBag();
                            retBag.put(3294,0);
                        }
                        else
                        {
                            //saf e kaydedilemedi bir hata oluştu.
                            //CBException fırlatılacak
                            throw new CBException(CBSMGExceptions.REVERSAL_LOG_UPDATE_ERROR,null);
                        }
                    }break;
                }
            }
            else
            {
                // No log row exists for the reversal id, so nothing is run and 3294 is set to
                // 70017.
                retBag = CBBagFactory.createBag();
                retBag.put(3294,ESICallerPooled.ERR_REV_ORIGINAL_NOT_FOUND);
            }
            /********
             * bag rollbackden önce döndürülecek değer olarak alınıyor ki rollback dan sonra
             * removeAllValuesAndDelAll olmuş bağ dışarı çıkmasın.
             ********/
            return retBag;
        }
        catch(CBTimeoutError cbTe)
        {
            throw cbTe;
        }
        catch (Exception ex)
        {
            // A timed-out transaction turns any exception, CBException included, into
            // CBTimeoutError 1205. This check runs before the type test.
            if(transaction.isTimedOut())
                throw new CBTimeoutError(CBSMGExceptions.TRANSACTION_TIMEOUT);
            if(ex instanceof CBException)
            {
                throw ex;
            }
            else if(ex instanceof Exception)
            {
                // Non-CB exceptions are wrapped as 1177, with the message under key 8.
                CBBag errorBag = CBBagFactory.createBag();
                errorBag.put(8,ex.getMessage());
                throw new CBException(CBSMGExceptions.REVERSAL_EXECUTION_ERROR,errorBag);
            }
            else
                throw ex;
        }
        finally
        {
            // finally also runs after a successful commit, so rollback is always called. Errors
            // are swallowed so that clear and the closes still run.
            try
            {
                if (transaction.getState() == CBTransaction.STATE_ACTIVE)
                {
                    CBFileFactory.rollback();
                }
            }
            catch (Exception ignore) {}
            try
            { 
                transaction.rollback();
            }
            catch (Exception ignore) {}
            if(transaction.isTimedOut())
            {
                CBProcess.currentProcess().setStopProcess(false);
                //thread i iptal etmemek için timeout false gönderiliyor
            }
            transaction.clear();
            // A pending reversal's outcome goes to the forward log: REV_OK, or REV_FAILED so that
            // it can be tried again.
            try
            {
                if(pending)
                    CBFwdTrxLogger.updateLog(sessionInfo.getReversalTransactionID(),origTrxID,state);
            }
            catch(Exception ignore) {}
            CBDataSource.closeResultSet(rs);
            CBDataSource.closeStatement(pStmt);
            CBDataSource.closeConnection(conn);
        }
    }
    /**
     * Only the presence of key 3355 is checked; its value is not read here.
     */
    public static CBBag execute
    (CBTransaction transaction,CBBag inBag) throws Exception
    {
        if(inBag.existsBagKey(3355))
        {
            /********
             * ters işlem yapılması isteniyor. Bu durumda orjinal işlemin durumuna bakarak ters 
             * işlemin yapılıp yapılamayacağı kararı verilecektir.
             ********/
            return executeREVTrx(transaction,inBag);
        }
        else
        {
            return executeFWDTrx(transaction,inBag);
        }
    }

    /**
     * Returns null if the OID is still absent after the reload.
     */
    private static String getReversalServiceName(long oID)
    {
        String revServiceName = (String)revServiceCache.get(oID);
        if(revServiceName == null)
        {
            refreshReverseServices(oID);
            revServiceName = (String)revServiceCache.get(oID);
        }
        return revServiceName;
    }

    /**
     * Errors are swallowed, so a failed load just leaves the cache unchanged. Rows are added or
     * overwritten, never removed.
     */
    private static void refreshReverseServices(long oID)
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = CBDataSource.getConnectionNew();
            stmt = conn.createStatement();
            if(oID == 0)
            {
                rs = stmt.executeQuery("SELECT OID,SERVICENAME FROM SMG.DD_SERVICES WHERE REVERSALSERVICEOID > 1");
            }
            else
            {
                rs = stmt.executeQuery("SELECT OID,SERVICENAME FROM SMG.DD_SERVICES WHERE OID='"+oID+"'");
            }
            if(revServiceCache == null)
                revServiceCache = new CBHashTableLO();
            while(rs.next())
            {
                revServiceCache.put(rs.getLong("OID"),rs.getString("SERVICENAME"));
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            CBDataSource.closeResultSet(rs);
            CBDataSource.closeStatement(stmt);
            CBDataSource.closeConnection(conn);
        }
    }

    /**
     * Gives the final status for the forward log. REV_OK means the reversal was logged and sent,
     * REV_INFORM_FAILED means the log update returned false, and FAILED means no reversal was
     * needed.
     */
    public static int handleReversalInFWD(CBTransaction transaction) throws Exception
    {
        if(CBSessionInfo.isReversalNeeded())
        {
            if(CBRevTrxLogger.updateLog(
                0,
                transaction.transactionID,
                STAT_SEND_REV_TO_ESI,
                TRX_TYPE_OLTP,
                0))//Ters işlem log a eklendi.
            {
                CBRevTrxSenderAgent.getInstance().sendReversal(transaction.transactionID,0);
                //Ters işlem gönderiliyor.
                return STAT_TRX_REV_OK;
            }
            else
            {
                return STAT_TRX_REV_INFORM_FAILED;
            }
        }
        else
        {
            return STAT_TRX_FAILED;
        }
    }

    public void setTimeout(long timeOut)
    {
    }

    /**
     * Validates the service, sets its timeout, writes an optional log row, then calls and commits.
     * The log row is updated in finally with the outcome.
     */
    private static CBBag executeFWDTrx(CBTransaction transaction,CBBag inBag) throws Exception
    {
        CBBag retBag = null;
        int state = STAT_TRX_START;
        CBServiceInfo serviceInfo = null;
        CBSessionInfo sessionInfo = CBSessionInfo.getSessionInfo();
        String revTrxID = sessionInfo.getReversalTransactionID();
        boolean logTransaction = false;
        try
        {
            /*iligili serviste mevcut mu, boyle bir service var mı?.*/
            serviceInfo = CBServiceCache.getServiceInfo(inBag.getServiceName());
            if(serviceInfo == null)
            {
                CBBag errorBag = CBBagFactory.createBag();
                errorBag.put(3527,inBag.getServiceName());
                throw new CBException(
                    CBSMGExceptions.SERVICE_NOT_FOUND,errorBag);
            }
            /*servisin geçerli olup olmadığı kontrol ediliyor.Servisin aktif olup olmadğı
             *ters işlemler için de test ediliyor*/
            if(serviceInfo.getServiceActive() == 0)
            {
                CBBag errorBag = CBBagFactory.createBag();
                errorBag.put(3527,inBag.getServiceName());
                throw new CBException(
                    CBSMGExceptions.SERVICE_NOT_ACTIVE,errorBag);
            }
            CBProcess process = CBProcess.currentProcess();

            transaction.setTrxTimeOut(process.getTimeout(serviceInfo));
            // && binds tighter than ||, so logging is on when the global flag is set, or when a
            // reversal id other than "0" is present and the service has a reversal OID above 1.
            // With the flag off, revTrxID must be non-null.
            logTransaction = 
                CBFlags.isTransactionLog() || 
                !revTrxID.equals("0") && serviceInfo.getRevServOID() > 1;

            if(logTransaction)
            {
                // The row is inserted with STAT_TRX_START before begin, and finally later
                // overwrites the status.
                CBFwdTrxLogger.insertLog(
                    CBSessionInfo.getKullaniciKodu(),revTrxID,transaction.transactionID,inBag,state);
            }
            transaction.begin();
            retBag = CBCaller.call(inBag.getServiceName(),inBag);
            //rollback condition
            if (transaction.isRollbackNeeded())
            {
                throw new CBException(
                    CBSessionInfo.getRollbackErrorCode(),
                    CBSessionInfo.getRollbackErrorText(),false);
            }
            CBSessionInfo.checkUnclosedResources();
            transaction.commit();
            if(transaction.getState() == CBTransaction.STATE_COMMITTED)
            {
                CBFileFactory.commit();
            }
            // END is set only after both commits. Any earlier failure leaves the status from
            // handleReversalInFWD.
            state = STAT_TRX_END;
            /********
             * bag rollbackden önce döndürülecek değer olarak alınıyor ki rolleback den sonra
             * removeAllValuesAndDelAll olmuş bağ dışarı çıkmasın.
             ********/
            return retBag;
        }
        catch(CBTimeoutError cbTe)
        {
            // The reversal decision is taken before the timeout is rethrown, so the logged state
            // reflects it.
            state = handleReversalInFWD(transaction);
            throw cbTe;
        }
        catch (Exception ex)
        {
            state = handleReversalInFWD(transaction);
            // A timeout takes precedence over the original exception.
            if(transaction.isTimedOut())
                throw new CBTimeoutError(CBSMGExceptions.TRANSACTION_TIMEOUT);
            throw ex;
        }
        finally
        {
            try
            {
                if (transaction.getState() == CBTransaction.STATE_ACTIVE)
                {
                    CBFileFactory.rollback();
                }
            }
            catch (Exception ignore) {}
            try
            { 
                transaction.rollback();
            }
            catch (Exception ignore) {}
            if(transaction.isTimedOut())
            {
                CBProcess.currentProcess().setStopProcess(false);
                //thread i iptal etmemek için timeout false gönderiliyor.
            }
            // Errors from clear are ignored so the final log update still runs.
            try
            {
                transaction.clear();
            }
            catch(Exception ignore)
            {}
            try
            {
                // Runs last, after rollback. state is END on success; otherwise it is the value
                // handleReversalInFWD returned.
                if(logTransaction)
                    CBFwdTrxLogger.updateLog(revTrxID,transaction.transactionID,state);
            }
            catch(Exception ignore)
            {}
        }
    }
}
