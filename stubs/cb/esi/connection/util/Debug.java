// Stand-in: replaces the service bus (ESI) client's debug log. print appends a message to the file
// set by setLogFileName (its folder is made when missing) when its level is at or below the level
// set by setDebugLevel; with no file name nothing is written.
package cb.esi.connection.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class Debug {

	private static int debugLevel = 0;
	private static String logFileName = null;

	public static void setDebugLevel(int level) {
		debugLevel = level;
	}

	public static void setLogFileName(String fileName) {
		logFileName = fileName;
	}

	public static synchronized void print(int level, String message) {
		if (level > debugLevel || logFileName == null || logFileName.length() == 0)
			return;
		PrintWriter out = null;
		try {
			File parent = new File(logFileName).getAbsoluteFile().getParentFile();
			if (parent != null)
				parent.mkdirs();
			out = new PrintWriter(new FileWriter(logFileName, true));
			out.println(new Date() + " " + message);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				out.close();
		}
	}
}
