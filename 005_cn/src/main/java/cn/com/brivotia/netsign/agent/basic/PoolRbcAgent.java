/*
 * Implements Poolable with no state: init and destory do nothing, and equals always returns false.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.pool.Poolable;

public class PoolRbcAgent implements Poolable {

	@Override
	public boolean equals(Poolable p) {
		return false;
	}

	@Override
	public void init(Object para) throws Exception {
	}

	@Override
	public void destory() throws Exception {
	}

}
