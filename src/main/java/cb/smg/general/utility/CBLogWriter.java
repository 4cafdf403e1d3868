/*
 * Gives each thread its own FileWriter on a file in the log directory named after that thread, and
 * caches it in a ThreadLocal so later calls on the same thread reuse it.
 */
package cb.smg.general.utility;

import cb.smg.directory.CBFlags;

import java.io.FileWriter;

public class CBLogWriter
{
	static ThreadLocal writers = new ThreadLocal();
	
	public static FileWriter getWriter(){
		FileWriter writer = (FileWriter)writers.get();
		if(writer == null){
			try{
				// Opening without append and closing at once empties any earlier file, which is
				// then reopened in append mode. On failure null is returned and nothing is cached,
				// so the next call tries again.
				writer = new FileWriter(new StringBuffer(String.valueOf(CBFlags.getLogDir())).append(Thread.currentThread().getName()).toString());
				writer.close();
				writer = new FileWriter(new StringBuffer(String.valueOf(CBFlags.getLogDir())).append(Thread.currentThread().getName()).toString(), true);
				writers.set(writer);
			}catch (Exception e){
				writer = null;
			}
		}
		return writer;
	}
}
