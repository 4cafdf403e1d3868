package cb.smg.general.utility;

/**
 * Bu interface ters işlemler sırasında kullanılan sabitleri tutar.
 *
 */

public interface CBTSMConstants
{
    /**
     * Normal hal
     */
    public static final int STAT_NORMAL = 0;

    /**
     * ESI ya/hub a ters işlem mesajının gönderimini ifade eder.
     */
    public static final int STAT_SEND_REV_TO_ESI = 1;

    /**
     *  ESI ya/hub a ters işlem mesajının başarı ile gönderimini ifade eder.
     */
    public static final int STAT_SEND_REV_TO_ESI_SUCC = 2;

    /**
     * ESI ya/hub a ters işlem mesajının gönderiminin başarısız başarısız olduğunu ifade eder.
     */
    public static final int STAT_SEND_REV_TO_ESI_FAILED = 3;

    /**
     * ESI ya/hub a ters işlem yapılamayacağını ifade eder.
     */
    public static final int STAT_PREP_REV_MSG_TO_ESI_FAILED = 4;

    /**
     * İşlemin, ya da ters işlemin önceden iptal edilmiş olduğunu ifade eder.
     */
    public static final int STAT_ALREADY_REVERSED = 5;

    /**
     * İlgili kaydın bulunamadığını ifade eder.
     */
    public static final int STAT_ORIGINAL_NOT_FOUND = 6;

    /**
     * İşlemin sistem tarafından başladığını ifade eder.
     */
    public static final int STAT_TRX_START = 0;

    /**
     * İşlemin tamamlandığını ifade eder.
     */
    public static final int STAT_TRX_END = 1;

    /**
     * İşlemin ters işlem için beklemede olduğunu ifade eder.
     */
    public static final int STAT_TRX_REV_PENDING = 2;

    /**
     * İşlemin ters işlemeinin başarılı olduğunu ifade eder.
     */
    public static final int STAT_TRX_REV_OK = 3;

    /**
     * İşlemin başarısız olduğunu ifade eder.
     */
    public static final int STAT_TRX_FAILED = 4;

    /**
     * Shares the value 5 with STAT_ALREADY_REVERSED, and STAT_TRX_REV_INFORM_FAILED shares 6 with
     * STAT_ORIGINAL_NOT_FOUND, so a bare status number does not tell which group it belongs to.
     */
    public static final int STAT_TRX_REV_FAILED = 5;

    public static final int STAT_TRX_REV_INFORM_FAILED = 6;

    /**
     * Transaction type codes for the reversal log; CBTSM always passes OLTP.
     */
    public static final int TRX_TYPE_OLTP  = 0;

    public static final int TRX_TYPE_BATCH = 1;
    
    public static final int TRX_TYPE_SAF   = 2;

}
