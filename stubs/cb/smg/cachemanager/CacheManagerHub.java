// Stand-in: replaces the cluster cache-manager hub that CBCacheManager connects to at
// CacheManagerHost:CacheManagerPort. It listens on this machine and relays the clients' messages,
// each framed as a six-digit length followed by the text. A register makes the connection a member
// of the named cache and is answered done. A notify goes on to the other members of the cache;
// their results come back to the sender as one result: done, or the JVM ids that failed or left. An
// info goes to every member, and their inforesults come back to the sender in one table. A
// keepAlive is echoed.
package cb.smg.cachemanager;

import cb.smg.directory.CBFlags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import nanoxml.XMLElement;

public class CacheManagerHub implements Runnable {
	private ServerSocket server;
	private Hashtable members = new Hashtable();	// cache name -> Vector of Client
	private Vector clients = new Vector();
	private Vector pending = new Vector();			// Request

	/**
	 * Starts a hub on the port given, or on CacheManagerPort.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : CBFlags.getCacheManagerPort();
		CacheManagerHub hub = start(port);
		System.out.println("Cache manager hub listening on 127.0.0.1:" + hub.getPort());
	}

	/**
	 * Listens on 127.0.0.1 at the port (0 for a free one) on a thread of its own.
	 */
	public static CacheManagerHub start(int port) throws IOException {
		CacheManagerHub hub = new CacheManagerHub();
		hub.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(hub, "CacheManagerHub").start();
		return hub;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		for (int i = clients.size() - 1; i >= 0; i--)
			((Client) clients.elementAt(i)).socket.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Client client = new Client(server.accept());
				clients.add(client);
				new Thread(client, "CacheManagerHub client").start();
			} catch (IOException e) {
			}
		}
	}

	/** A notify or info waiting for the answers of the members it went to. */
	private static class Request {
		Client from;
		String tag, id, type;
		Vector waiting;
		StringBuffer answers = new StringBuffer();
	}

	private class Client implements Runnable {
		Socket socket;
		Reader in;
		Writer out;
		String jvmID = "";

		Client(Socket socket) throws IOException {
			this.socket = socket;
			in = new InputStreamReader(socket.getInputStream());
			out = new OutputStreamWriter(socket.getOutputStream());
		}

		public void run() {
			try {
				while (true)
					handle(this, new String(read(Integer.parseInt(new String(read(6))))));
			} catch (Exception e) {
			} finally {
				drop(this);
			}
		}

		private char[] read(int length) throws IOException {
			char[] buffer = new char[length];
			for (int n = 0, r; n < length; n += r)
				if ((r = in.read(buffer, n, length - n)) < 0)
					throw new IOException("closed");
			return buffer;
		}

		synchronized void send(String message) {
			try {
				String length = "00000" + message.length();
				out.write(length.substring(length.length() - 6) + message);
				out.flush();
			} catch (IOException e) {
			}
		}
	}

	private synchronized void handle(Client client, String message) {
		XMLElement e = new XMLElement(new Properties(), false, false);
		e.parseString(message);
		String tag = e.getTagName(), id = e.getProperty("id"), type = e.getProperty("class");
		if (e.getProperty("jvmID") != null)
			client.jvmID = e.getProperty("jvmID");
		if (tag.equals("register")) {
			Vector v = (Vector) members.get(type);
			if (v == null)
				members.put(type, v = new Vector());
			if (!v.contains(client))
				v.add(client);
			client.send("<result id=\"" + id + "\" type=\"" + type + "\">done</result>");
		} else if (tag.equals("notify") || tag.equals("info")) {
			Request r = new Request();
			r.from = client;
			r.tag = tag;
			r.id = id;
			r.type = type;
			r.waiting = members.get(type) == null ? new Vector() : (Vector) ((Vector) members.get(type)).clone();
			if (tag.equals("notify"))
				r.waiting.remove(client);
			pending.add(r);
			for (int i = 0; i < r.waiting.size(); i++)
				((Client) r.waiting.elementAt(i)).send(message);
			finishIfAnswered(r);
		} else if (tag.equals("result") || tag.equals("inforesult")) {
			for (int i = 0; i < pending.size(); i++) {
				Request r = (Request) pending.elementAt(i);
				if (r.id.equals(id) && r.waiting.remove(client)) {
					if (tag.equals("inforesult"))
						r.answers.append(message);
					else if (!"done".equals(e.getContents()))
						r.answers.append(r.answers.length() > 0 ? "," : "").append(client.jvmID);
					finishIfAnswered(r);
					break;
				}
			}
		} else if (tag.equals("keepAlive")) {
			client.send("<keepAlive/>");
		}
	}

	private void finishIfAnswered(Request r) {
		if (r.waiting.size() > 0)
			return;
		pending.remove(r);
		if (r.tag.equals("info"))
			r.from.send("<table id=\"" + r.id + "\">" + r.answers + "</table>");
		else
			r.from.send("<result id=\"" + r.id + "\" type=\"" + r.type + "\">"
					+ (r.answers.length() == 0 ? "done" : r.answers.toString()) + "</result>");
	}

	/**
	 * A client that leaves stops being a member, and counts as failed where it was awaited.
	 */
	private synchronized void drop(Client client) {
		clients.remove(client);
		for (Enumeration e = members.elements(); e.hasMoreElements();)
			((Vector) e.nextElement()).remove(client);
		for (int i = pending.size() - 1; i >= 0; i--) {
			Request r = (Request) pending.elementAt(i);
			if (r.from == client)
				pending.remove(i);
			else if (r.waiting.remove(client)) {
				if (r.tag.equals("notify"))
					r.answers.append(r.answers.length() > 0 ? "," : "").append(client.jvmID);
				finishIfAnswered(r);
			}
		}
	}
}
