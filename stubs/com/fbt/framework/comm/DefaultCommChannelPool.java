// Stand-in: replaces the communication framework's pool of channels. A released channel is handed
// out again; a new one is made when none is free.
package com.fbt.framework.comm;

import com.fbt.framework.pool.Pool;

import java.util.Stack;

public class DefaultCommChannelPool implements Pool {

	private Stack<CommChannel> free = new Stack<CommChannel>();

	public synchronized Object getObject() {
		return free.isEmpty() ? new CommChannel() : free.pop();
	}

	public synchronized void release(Object channel) {
		free.push((CommChannel) channel);
	}
}
