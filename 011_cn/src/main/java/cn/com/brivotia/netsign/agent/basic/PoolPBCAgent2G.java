/*
 * A Poolable PBCAgent2G, built through its no-argument constructor. init reads the strings "ip",
 * "port" and "password" from a HashMap and opens those servers; destory closes them.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.pool.Poolable;

import java.util.HashMap;

public class PoolPBCAgent2G extends PBCAgent2G {

	public PoolPBCAgent2G() {
		super(false);
	}

	public PoolPBCAgent2G(boolean usingSingleServiceList) {
		super(usingSingleServiceList);
	}

	public void init(Object para) {
		HashMap map = (HashMap) para;
		String ip = (String) map.get("ip");
		String port = (String) map.get("port");
		String pwd = (String) map.get("password");
		openSignServer(ip, port, pwd);

	}
	public void destory() throws Exception
	{
		closeSignServer();
	}
	public boolean equals(Poolable p){
		return false;		
	}

}
