// Stand-in: replaces the communication framework's pool of reusable objects.
package com.fbt.framework.pool;

public interface Pool {

	public Object getObject();

	public void release(Object object);
}
