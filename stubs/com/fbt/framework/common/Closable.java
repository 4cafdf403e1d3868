// Stand-in: replaces the communication framework's interface of resources that can be closed.
package com.fbt.framework.common;

public interface Closable {

	public void close();
}
