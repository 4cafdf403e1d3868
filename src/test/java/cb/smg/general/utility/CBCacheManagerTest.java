/*
 * Plays a second cache member over a raw socket to an in-process CacheManagerHub, beside this
 * JVM's CBCacheManager. Setup points the manager at the hub, waits for its connection, then
 * registers the socket as JVM 999 for DEBUGIP. Messages both ways are a six-digit length then XML
 * text. Tests check that a refresh here notifies 999 and waits for its result, that a notify from
 * 999 refreshes here, and that info collects each member's answer.
 */
package cb.smg.general.utility;

import static org.junit.Assert.*;

import cb.smg.cachemanager.CacheManagerHub;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * This JVM's CBCacheManager and a second member, JVM 999, played here over a socket, on the hub.
 */
public class CBCacheManagerTest {
	static CacheManagerHub hub;
	static Socket other;
	static Reader in;
	static Writer out;

	@BeforeClass
	public static void joinTheHub() throws Exception {
		CBSystem.getInstance();	// loaded before, as a running server has it
		CBDebugIPCache cache = CBDebugIPCache.getInstance();
		hub = CacheManagerHub.start(0);
		CBCacheManager.cacheManagerHost = "127.0.0.1";
		CBCacheManager.cacheManagerPort = hub.getPort();
		CBCacheManager.cacheManagerActive = true;
		CBCacheManager.initialize();
		// Waits up to 100 × 50 ms, five seconds, for the manager to open its output stream to the
		// hub before anything is sent.
		for (int i = 0; i < 100 && CBCacheManager.instance.outputStream == null; i++)
			Thread.sleep(50);
		cache.refresh(null, true);
		other = new Socket("127.0.0.1", hub.getPort());
		// A 10-second read timeout makes receive fail instead of hanging when an expected message
		// never arrives.
		other.setSoTimeout(10000);
		in = new InputStreamReader(other.getInputStream());
		out = new OutputStreamWriter(other.getOutputStream());
		send("<register id=\"1\" class=\"DEBUGIP\" jvmID=\"999\"/>");
		assertEquals("<result id=\"1\" type=\"DEBUGIP\">done</result>", receive());
	}

	@AfterClass
	public static void leave() throws Exception {
		other.close();
		CBCacheManager.instance.sckClient.close();	// a dropped connection: a pause before the next
		Thread.sleep(500);
		CBCacheManager.stop();
		CBCacheManager.getThread().join(10000);
		assertFalse(CBCacheManager.getThread().isAlive());
		// Any thread named CacheManagerClient_KeepAlive must also end within ten seconds after
		// stop.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("CacheManagerClient_KeepAlive")) {
				t.join(10000);
				assertFalse(t.isAlive());
			}
		CBCacheManager.cacheManagerActive = false;
		hub.stop();
	}

	static void send(String message) throws Exception {
		// Pads to at least six digits and keeps the last six: a 41-character message gets the
		// prefix 000041.
		String length = "00000" + message.length();
		out.write(length.substring(length.length() - 6) + message);
		out.flush();
	}

	static String receive() throws Exception {
		return new String(read(Integer.parseInt(new String(read(6)))));
	}

	static char[] read(int length) throws Exception {
		char[] buffer = new char[length];
		// Reader.read may return fewer characters than asked, so it loops until the buffer is
		// full.
		for (int n = 0; n < length;)
			n += in.read(buffer, n, length - n);
		return buffer;
	}

	static String id(String message) {
		// Takes the text between the first id=" and the next quote; the 4 skips those four
		// characters.
		int start = message.indexOf("id=\"") + 4;
		return message.substring(start, message.indexOf('"', start));
	}

	static FutureTask inBackground(Callable call) {
		FutureTask task = new FutureTask(call);
		new Thread(task).start();
		return task;
	}

	@Test
	public void aRefreshHereNotifiesTheOtherJvmAndHearsItsResult() throws Exception {
		// The refresh waits for the other member's answer, so it runs on its own thread while the
		// test plays that member.
		FutureTask refresh = inBackground(new Callable() {
			public Object call() {
				CBDebugIPCache.refresh("127.0.0.1");
				return null;
			}
		});
		String notify = receive();
		assertTrue(notify, notify.startsWith("<notify ") && notify.contains("class=\"DEBUGIP\" refreshOnly=\"127.0.0.1\""));
		send("<result id=\"" + id(notify) + "\" type=\"DEBUGIP\">done</result>");
		refresh.get(10, TimeUnit.SECONDS);

		FutureTask failed = inBackground(new Callable() {
			public Object call() {
				return Boolean.valueOf(CBCacheManager.instance.notifyCacheManager(CBDebugIPCache.class, "DEBUGIP", null));
			}
		});
		// A fail result must make notifyCacheManager return false.
		send("<result id=\"" + id(receive()) + "\" type=\"DEBUGIP\">fail</result>");
		assertEquals(Boolean.FALSE, failed.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void aNotifyFromTheOtherJvmRefreshesTheCacheHere() throws Exception {
		CBTestServices.update("INSERT INTO SMG.SMG_DEBUG_MACHINES VALUES('cachetest')");
		try {
			assertFalse(CBDebugIPCache.getInstance().isDebugIP("cachetest"));
			// The row is inserted before the notify, so isDebugIP turns true only through the
			// refresh the notify triggers.
			send("<notify id=\"77\" class=\"DEBUGIP\" jvmID=\"999\"/>");
			assertEquals("<result id=\"77\" type=\"DEBUGIP\">done</result>", receive());
			assertTrue(CBDebugIPCache.getInstance().isDebugIP("cachetest"));
		} finally {
			CBTestServices.update("DELETE FROM SMG.SMG_DEBUG_MACHINES WHERE DEBUG_IP = 'cachetest'");
			CBDebugIPCache.getInstance().refresh(null, false);
		}
	}

	@Test
	public void infoGathersTheAnswersOfEveryMember() throws Exception {
		FutureTask info = inBackground(new Callable() {
			public Object call() {
				return CBCacheManager.getInfo(CBDebugIPCache.getInstance(), "DEBUGIP");
			}
		});
		String request = receive();
		assertTrue(request, request.startsWith("<info "));
		send("<inforesult id=\"" + id(request) + "\" jvmID=\"999\">dates of 999</inforesult>");
		String table = (String) info.get(10, TimeUnit.SECONDS);
		assertTrue(table, table.startsWith("<table") && table.contains("jvmID=\"300\"") && table.contains("dates of 999"));
	}
}
