// Stand-in: replaces the communication framework's registry of named pools. The one pool set up
// is "SchedulerChannelPool", whose channels reach the in-process job scheduler; any other name
// gives null.
package com.fbt.framework.pool;

import com.fbt.framework.comm.DefaultCommChannelPool;

import java.util.Hashtable;

public class PoolManager {

	private static PoolManager instance = new PoolManager();

	private Hashtable<String, Pool> pools = new Hashtable<String, Pool>();

	private PoolManager() {
		pools.put("SchedulerChannelPool", new DefaultCommChannelPool());
	}

	public static PoolManager getInstance() {
		return instance;
	}

	public Pool getPool(String name) {
		return pools.get(name);
	}
}
