// Stand-in: replaces the communication framework's factory registry, which the framework's users
// start up before they ask for a pool. Its pools are set up by PoolManager here.
package com.fbt.framework.factory;

public class FactoryManager {

	private static FactoryManager instance = new FactoryManager();

	public static FactoryManager getInstance() {
		return instance;
	}
}
