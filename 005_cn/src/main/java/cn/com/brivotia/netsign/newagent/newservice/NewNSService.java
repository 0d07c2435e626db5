/*
 * Describes one server node: its address, timeouts, an availability flag, the time it was last
 * tested and a live connection count. compareTo orders nodes for selection, putting fewer
 * connections first and treating an unavailable node as ready to retry once the ConnectConfig test
 * interval since its last test has passed. equals matches on ip and port only. The
 * connection-count methods and setStatus are synchronized on the node itself.
 */
package cn.com.brivotia.netsign.newagent.newservice;

import cn.com.brivotia.netsign.agent.service.NSService;
import cn.com.brivotia.netsign.newagent.ConnectConfig;

/**
 * 服务器节点类
 *
 */
public class NewNSService extends NSService {

    /**
     * Set by NewServiceList.addService to the node's index when it is appended; 0 until then.
     */
    private int id = 0;
    private String ip;
    private int port;
    /**
     * 连接超时时间，毫秒
     */
    private int connectTimeout = 30000;
    /**
     * 读超时时间，毫秒
     */
    private int readTimeout = 30000;
    /**
     * A false node is only offered again once the test interval since lastTestTime has passed.
     */
    private boolean status = true;
    /**
     * Milliseconds as from System.currentTimeMillis; NewServiceList.filter resets a future value
     * to 0 so the node counts as due.
     */
    private long lastTestTime = 0;
    /**
     * Sort key in compareTo, smaller counts first.
     */
    private int connCount = 0;
    protected ConnectConfig scfg = null;

    public NewNSService(ConnectConfig scfg) {
        this.scfg = scfg;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

        public int getConnectTimeout() {
        return connectTimeout;
    }

        public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

        public int getReadTimeout() {
        return readTimeout;
    }

        public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isAvailable() {
        return status;
    }

    public synchronized void setStatus(boolean status) {
        this.status = status;
    }

    public long getLastTestTime() {
        return lastTestTime;
    }

    public void setLastTestTime(long lastTestTime) {
        this.lastTestTime = lastTestTime;
    }

    public int getConnCount() {
        return connCount;
    }

    public synchronized void setConnCount(int connCount) {
        this.connCount = connCount;
    }

    public synchronized void addConnCount() {
        this.connCount++;
    }

    public synchronized void reduceConnCount() {
        this.connCount--;
    }

    /**
     * A negative result sorts this node first. Two available nodes compare by connCount, e.g. 3
     * against 5 gives -2. An available node against an unavailable one that is due for retest also
     * compares by count; against one not yet due it returns Integer.MIN_VALUE.
     */
    @Override
    public int compareTo(Object service) {
        if (service == null) {
            return Integer.MIN_VALUE;
        }
        if (this == service) {
            return 0;
        }
        if (!(service instanceof NewNSService)) {
            return Integer.MIN_VALUE;
        }
        NewNSService s = (NewNSService) service;
        if (s.status == this.status) {
            if (this.status) {
                return this.connCount - s.connCount;
            } else {
                // Both down: if both or neither are due for retest, the count decides; if only
                // this one is still waiting it goes last, if only the other is, this one goes
                // first.
                if (System.currentTimeMillis() - this.lastTestTime >= scfg.getTestInterval() &&
                        System.currentTimeMillis() - s.lastTestTime >= scfg.getTestInterval()) {
                    return this.connCount - s.connCount;
                } else if (System.currentTimeMillis() - this.lastTestTime < scfg.getTestInterval() &&
                        System.currentTimeMillis() - s.lastTestTime < scfg.getTestInterval()) {
                    return this.connCount - s.connCount;
                } else if (System.currentTimeMillis() - this.lastTestTime < scfg.getTestInterval() &&
                        System.currentTimeMillis() - s.lastTestTime >= scfg.getTestInterval()) {
                    return Integer.MAX_VALUE;
                } else if (System.currentTimeMillis() - this.lastTestTime >= scfg.getTestInterval() &&
                        System.currentTimeMillis() - s.lastTestTime < scfg.getTestInterval()) {
                    return Integer.MIN_VALUE;
                }
                return this.connCount - s.connCount;

            }
        } else {
            // status不同，返回可用的一个服务
            if (this.status) {
                if (System.currentTimeMillis() - s.lastTestTime >= scfg.getTestInterval()) {
                    return this.connCount - s.connCount;
                }
                return Integer.MIN_VALUE;
            } else {
                // This node is down: once its interval has passed it competes on count, otherwise
                // it sorts after the available node.
                if (System.currentTimeMillis() - this.lastTestTime >= scfg.getTestInterval()) {
                    return this.connCount - s.connCount;
                }
                return Integer.MAX_VALUE;
            }
        }
    }

    /**
     * 判断ip、port，用于判断两个service是否为同一个服务
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof NewNSService)) {
            return false;
        }
        NewNSService s = (NewNSService) obj;
        // Null ip on both sides counts as equal; the port must then match exactly.
        if ((this.ip != null && !this.ip.equals(s.ip)) || (this.ip == null && s.ip != null)) {
            return false;
        }
        if (this.port != s.port) {
            return false;
        }
        return true;
    }

    public String toString() {
        return new StringBuffer().append(ip).append(":").append(port).toString();
    }
}
