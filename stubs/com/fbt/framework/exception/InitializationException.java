// Stand-in: replaces the communication framework's failure to set up a resource.
package com.fbt.framework.exception;

public class InitializationException extends Exception {

	public InitializationException(String message) {
		super(message);
	}
}
