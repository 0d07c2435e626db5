/*
 * Holds one static pool of PoolPBCAgent2G signing agents: init builds it from connection settings,
 * getInstance hands out agents, and main runs sign-then-verify rounds.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.basic.PoolPBCAgent2G;
import cn.com.brivotia.netsign.pool.Pool;

import java.util.HashMap;
import java.util.Map;

public class PoolPBCAgent2GImpl {
    private static Pool pbc2gPool;
    public static void init(String ip,String port,String pwd,int maxAgent)throws Exception{
       Map para = new HashMap(8);
       para.put("ip",ip);
       para.put("port",port);
       para.put("password",pwd);
       // The pool gets the agent class by name, a limit of maxAgent and the ip, port and password
       // map.
       pbc2gPool = new Pool("cn.com.brivotia.netsign.agent.basic.PoolPBCAgent2G",maxAgent,para);
    }
    /**
     * Call init first; until then pbc2gPool is null and this throws NullPointerException.
     */
    public static PoolPBCAgent2G getInstance() throws Exception{
        return (PoolPBCAgent2G)pbc2gPool.getObject();
    }
    public static void main(String args[])throws Exception{
        int maxAgent = 30;
        init("10.20.89.248","20000","<password>",maxAgent);

        //测试
        for(int i=0;i<100;i++){
            PoolPBCAgent2G agent2G = getInstance();
            String signed = agent2G.rawSign("123".getBytes(),"CN=R2S,OU=NS,O=ITRsa,C=cn");
            System.out.println(i +":"+agent2G.getReturnCode()+"\n"+signed);
            // Checks the signature just made over the same bytes and subject DN.
            agent2G.rawVerify("123".getBytes(),signed,"CN=R2S,OU=NS,O=ITRsa,C=cn");
            System.out.println(i +":"+agent2G.getReturnCode());
        }

    }
}
