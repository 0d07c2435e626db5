/*
 * Adapts PBCAgent2G to pooling: init reads ip, port and password from the pool's map and opens the
 * sign server, and destory closes it.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.pool.Poolable;

import java.util.HashMap;

public class PoolPBCAgent2G  extends PBCAgent2G {

	@Override
	public void init(Object para) {
		HashMap map=(HashMap)para;
		String ip=(String)map.get("ip");
		String port=(String)map.get("port");
		String pwd=(String)map.get("password");
		this.openSignServer(ip, port, pwd);
		
	}

	@Override
	public void destory() throws Exception {
		this.closeSignServer();		
	}

	@Override
	public boolean equals(Poolable p) {
		// Always returns false, so no two pooled agents ever compare equal.
		return false;
	}

}
