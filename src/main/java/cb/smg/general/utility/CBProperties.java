/*
 * Loads one FBCB.properties file into a shared static Properties table when the class is first
 * used, and serves lookups, listing, saving and single-key updates from that table. The classpath
 * search in the static initializer stops at the first readable file and records its directory in
 * lib_path, which setProperty later uses to rewrite that same file. A failed search leaves the
 * table empty and lib_path null, so lookups return null or their default instead of failing.
 */
package cb.smg.general.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class CBProperties {

static final String PRODUCT_NAME ="FBCB";
static final String LIB_DIRNAME ="properties";
static final String PROPERTIES_FILENAME ="FBCB.properties";	

private final static Properties properties = new Properties();
/**
 * Absolute directory, ending in a file separator, that held the loaded file; stays null if no file
 * was loaded.
 */
private static String lib_path;


static {
	try {
		// Any exception escaping the search is logged, so class loading still completes with
		// whatever was loaded.
		setProperties();
	} catch (Exception e) {
		CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBProperties.static_block", "Exception : " + e.getClass().getName() + " Detail : " + e.getMessage()); 
	}
}

 static void list(PrintStream out){


	 properties.list(out);
}

static String getProperty(String key, String defaultValue){
	return properties.getProperty(key, defaultValue);
}
/*
 * returns path to the CB library directory which is the location
 * for cbdb resource properties
 */
static String getLibraryPath() throws IOException {
	// Null here means the startup search found no readable properties file.
	if (lib_path == null)
		throw new IOException("FBCB library directory (" + LIB_DIRNAME + ") could not be found");

	return lib_path;
}

static void save(OutputStream os,String string){
	try{
		// Writes every current entry with string as the header comment; an IOException is only
		// printed.
		properties.store(os,string);
	} catch(IOException io){

		System.out.println("Properties can not be stored!!!");

	}
}
public static String getProperty(String key){
	
	return properties.getProperty(key);
}

static void list(PrintWriter out){
	properties.list(out);

}

/**
 * Updates the in-memory value first, then rewrites the file. Comment lines and every line after
 * the first match are copied unchanged. The first other line whose key is key becomes key=value, and
 * the pair is appended if no line matched. A file error is only printed, and the in-memory value
 * stays set.
 */
public static void setProperty(String key,String value){
	
	properties.setProperty(key,value);
	
	//Now lets write it to physical file also.
	BufferedReader br=null;
	BufferedOutputStream os=null;
	try{

		// If no file was loaded, lib_path is null and the file name resolves against the working
		// directory.
		File pf=new File(lib_path,PROPERTIES_FILENAME);
		br=new BufferedReader(new FileReader(pf));
		String s="";
		StringBuffer content=new StringBuffer();
		boolean found=false;

		while((s=br.readLine())!=null){
			if(s.startsWith("#")||found){
				content.append(s+"\n");
				continue;
			}
			
			// The key ends at the first '=', ':' or whitespace after trimming, so "  db.user : x"
			// yields "db.user"; a blank line yields an empty key.
			String lineKey=s.trim().split("[=:\\s]",2)[0];

			if(lineKey.equals(key)){
				found=true;
				content.append(key+"="+value+"\n");
			}
			else
				content.append(s+"\n");
		}

		if(!found)
			content.append(key+"="+value+"\n");
		
		os=new BufferedOutputStream(new FileOutputStream(pf));
		// Bytes are encoded with the platform default charset.
		os.write(content.toString().getBytes());
		os.flush();
	}
	catch(Exception e){
		e.printStackTrace();
	}
	finally{
		try{
			if(br!=null)
				br.close();
		}catch(Exception e){}
		try{
			if(os!=null)
				os.close();
		}catch(Exception e){}
	}
}
private static void setProperties() {

	String classpath = System.getProperty("java.class.path");
	String ps = System.getProperty("path.separator");
	String fs = System.getProperty("file.separator");

	//////////////////////////////////////////////
	// the user home directory is searched last, after all classpath entries
	String userHome = System.getProperty("user.home");
		if (userHome != null)
			classpath = classpath + ps + userHome;
	//////////////////////////////////////////////

	StringTokenizer st = new StringTokenizer(classpath, ps);
	boolean loaded = false;
	// Entries are tried in order and the first readable file wins; with classpath
	// "/opt/app/lib/cb.jar:/opt/app/classes" the candidates are /opt/app/lib/properties, then
	// /opt/app/classes/properties, then the home directory itself.
	while(st.hasMoreTokens()) {
		String entry = st.nextToken();
		File f;
		if (entry.endsWith(".zip") || entry.endsWith(".jar")) {
			int i = entry.lastIndexOf(fs);
			// A jar or zip named without any directory part has no parent to search and is
			// skipped.
			if (i==-1)
				continue;
			f = new File(entry.substring(0,i), LIB_DIRNAME);
		}
		else {
			// The home directory appended above is searched directly, not its properties
			// subdirectory.
			if (entry.equals(userHome)) {
				f = new File(entry);
			}
			else {
				f = new File(entry, LIB_DIRNAME);
			}
		}
		if (f.isDirectory()) {
			String path = f.getAbsolutePath();
			
			//////////////////////////////////////////////
			if (path.endsWith(fs) == false)
				path+=fs;
			//////////////////////////////////////////////

			File pf = new File(path, PROPERTIES_FILENAME);
			if (pf.isFile()) {

				try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(pf))) {
					properties.load(in);
					lib_path = path;
					// Returning here keeps later entries from being read; a read error is logged
					// and the search moves on to the next entry.
					return;
				} catch (Exception e) {

					CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBProperties.setProperties", "Exception : " + e.getClass().getName() + " Detail : " +"Can not read file. " + e.getMessage());
				}
			}
		}
	}

	String msg = "Warning: failed to load the " + PROPERTIES_FILENAME + " file.\n"
		+ "Make sure that the CLASSPATH entry for "+ PRODUCT_NAME + " is an absolute path.";

	CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBProperties.setProperties", msg);
}

static Enumeration propertyNames(){
	return properties.propertyNames();

}

}
