/*
 * Records slow calls per thread: each thread appends text to its own lazily opened file in the log
 * directory, and the four-argument write also inserts a row into SMG.PERFDETAIL when the elapsed
 * time reaches the configured limit. getWriter supplies the per-thread file, and one shared
 * formatter stamps the row's date and time. getPrintWriter hands out a separate auto-flushing
 * writer over standard error.
 */
package cb.smg.general.utility;

import cb.smg.directory.CBFlags;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CBTimeWriter
{
    /**
     * Holds each thread's FileWriter once getWriter has opened it; nothing here closes it.
     */
    static ThreadLocal writers = new ThreadLocal();

    static PrintWriter exceptionWriter;
    
    static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); 

    static
    {
        try
        {
        	// Flushed on every write, so no entry stays in the buffer.
        	exceptionWriter = new PrintWriter(System.err, true) {
        		public void write(String s) { super.write(s); flush(); }
        	};
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Ignores logName; every caller gets the same standard-error writer.
     */
    public static PrintWriter getPrintWriter(String logName)
    {
        return exceptionWriter;
    }
    
    public static void write(String content, String firstServiceName, String elapsedTime, String dbTime)
    {
        // Parsed before any try, so a non-numeric elapsedTime throws NumberFormatException to the
        // caller and nothing is written.
        long eTime = Long.parseLong(elapsedTime);
        // Times below the limit are dropped; a time equal to it is recorded.
        if (eTime < CBFlags.getPerformanceLogLimit())
            return;
        FileWriter writer = getWriter();
        try
        {
            writer.write(content);
            writer.flush();
        }
        // Also a null writer, when the file could not be opened: the row is still inserted.
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Connection connection = null;
        PreparedStatement ps = null;
        try
        {
            connection = CBDataSource.getConnection();
            ps = connection.prepareStatement("INSERT INTO SMG.PERFDETAIL VALUES (?, ?, ?, ?, ?, ?, ?)");
            ps.setLong(1, CBSessionInfo.getTransactionID());
            ps.setString(2, firstServiceName);
            String datetime;
            // SimpleDateFormat is not thread-safe, so the shared instance is used under its own
            // lock.
            synchronized (formatter) { datetime = formatter.format(new Date()); }
            // The 14-character stamp splits into yyyyMMdd for column 3 and HHmmss for column 4.
            ps.setString(3, datetime.substring(0, 8));
            ps.setString(4, datetime.substring(8));
            ps.setLong(5, Long.parseLong(elapsedTime));
            // A non-numeric dbTime is caught below, after the file write, so only the row is lost.
            ps.setLong(6, Long.parseLong(dbTime));
            // Uses the same name as the file; a thread name of up to 11 characters adds nothing.
            ps.setString(7, new StringBuffer("Perf_").append(CBFlags.getJVMID()).append("_").append(Thread.currentThread().getName().substring(Math.min(11, Thread.currentThread().getName().length()))).toString());
            ps.executeUpdate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // ps is still null when getting the connection or preparing failed, hence the guarded
            // close.
            try { ps.close(); } catch (Exception e) {}
            CBDataSource.closeConnection(connection);
        }
    }
    
    /**
     * Unlike the four-argument form, this applies no limit and reports no failure.
     */
    public static void write(String content)
    {
        FileWriter writer = getWriter();
        try
        {
            writer.write(content);
            writer.flush();
        }
        catch (Exception e)
        {
        }
    }

    public static FileWriter getWriter()
    {
        // A failed open leaves null here, so the next call tries the file again.
        FileWriter writer = (FileWriter)writers.get();
        if (writer == null)
        {
            try
            {
                // Drops the first 11 characters of the thread name; a 15-character name keeps its
                // last 4.
                String name = new StringBuffer("Perf_").append(CBFlags.getJVMID()).append("_").append(Thread.currentThread().getName().substring(Math.min(11, Thread.currentThread().getName().length()))).toString();
                // Opens in append mode, and the log directory is joined to the name with no
                // separator added.
                writer = new FileWriter(new StringBuffer(String.valueOf(CBFlags.getLogDir())).append(name).toString(), true);
                writers.set(writer);
            }
            catch (Exception e)
            {
            }
        }
        return writer;
    }
}
