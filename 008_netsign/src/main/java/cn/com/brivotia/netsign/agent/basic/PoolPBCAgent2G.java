/*
 * Adapts the sign-server agent to a pool's lifecycle. init opens the server using the "ip", "port"
 * and "password" strings from a HashMap, and destory closes it.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.pool.Poolable;

import java.util.HashMap;

public class PoolPBCAgent2G extends PBCAgent2G {

    public void init(Object obj) {
        HashMap hm = (HashMap) obj;
        String ip = (String) hm.get("ip");
        String port = (String) hm.get("port");
        String password = (String) hm.get("password");
        this.openSignServer(ip, port, password);
    }

    public void destory() throws Exception {
        this.closeSignServer();
    }

    /**
     * Returns false for every argument, so no two instances ever compare equal through this
     * overload.
     */
    public boolean equals(Poolable obj) {
        return false;
    }
}
