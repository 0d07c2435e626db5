/*
 * Holds a bounded set of reusable NewThinCommunitor objects shared by the sending threads. The
 * constructor fills it with getMaxPoolSize unconnected instances. getCommunitor waits on the
 * pool's monitor while it is empty and takes the last entry; freeCommunitor adds an entry back and
 * wakes the waiters, so the most recently returned connection is reused first.
 */
package cn.com.brivotia.netsign.newagent.newcommunicator;

import cn.com.brivotia.netsign.agent.newcommunitor.AgentCommunitor;
import cn.com.brivotia.netsign.newagent.ConnectConfig;

import java.util.ArrayList;

/**
 * 连接池类
 */
public class NewCommunitorPool {

    private ArrayList connections; // 连接数据项目

    private ConnectConfig concfg = null;

    private NewCommunitorPool() {

    }

    public NewCommunitorPool(ConnectConfig concfg) {
        this.concfg = concfg;
        connections = new ArrayList();

        int size = this.concfg.getMaxPoolSize();
        for (int i = 0; i < size; i++)
            connections.add(new NewThinCommunitor());
    }

    /**
     * 从池中获取数据项
     *
     * @return NewThinCommunitor
     */
    public synchronized NewThinCommunitor getCommunitor() {

        try {
            // Checks the size again after each wake, because notifyAll wakes every waiter and
            // another thread may take the entry first.
            while (connections.size() == 0)
                wait();

            return (NewThinCommunitor) connections.remove(connections.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * toString
     *
     * @return String
     */
    public String toString() {
        if (connections == null || connections.size() == 0)
            return "";

        StringBuffer buf = new StringBuffer();
        for (int i = 0, size = connections.size(); i < size; i++) {
            buf.append(connections.get(i).toString() + "\n");
        }

        return buf.toString();
    }

    /**
     * 释放一个数据项回池
     *
     * @param comm AgentCommunitor
     */
    public synchronized void freeCommunitor(AgentCommunitor comm) {
        // The returned object is closed rather than kept only when the list already holds more
        // than getMaxPoolSize entries.
        if (connections.size() > this.concfg.getMaxPoolSize()) {
            comm.close();
        } else {
            connections.add(comm);

            notifyAll();

        }

    }

}
