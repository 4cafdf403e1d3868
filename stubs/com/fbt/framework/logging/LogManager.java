// Stand-in: replaces the communication framework's log set-up, which the framework's users start
// up before they ask for a pool. The stand-ins log nothing.
package com.fbt.framework.logging;

public class LogManager {

	private static LogManager instance = new LogManager();

	public static LogManager getInstance() {
		return instance;
	}
}
