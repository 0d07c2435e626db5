/*
 * Holds connection settings for a signing server (host, port, timeout and an optional SHA-1 digest
 * of a password) and sends request messages to it. Instances come only from the static getInstance
 * factories or clone. Each factory rejects an empty host or a port below 1 with error -1025 and
 * attaches a new APIToServerNonePoolImpl, which sendAndRecv then uses with the stored host, port
 * and timeout.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.communication.APIToServerNonePoolImpl;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;

import java.security.MessageDigest;

/**
 电子签名服务器。
 */

public class NetSignService implements Cloneable {
    private String host;
    private int port;
    /**
     * Milliseconds; factories without a timeout parameter keep this default.
     */
    private int timeout = 60000;
    private int poolSize = 50;
    /**
     * 20-byte SHA-1 digest of the password's GBK bytes, or null when the password was null or
     * empty.
     */
    private byte[] pwd;
    private APIToServerNonePoolImpl api;

    public int getPoolSize() {
        return poolSize;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    /**
     * Gets the timeout in milliseconds
     *
     * @return the timeout in milliseconds.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the timeout in milliseconds
     *
     * @param timeout the timeout to set in milliseconds
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Private, so host, port and api are always set through getInstance or clone.
     */
    private NetSignService() {

    }

    public static NetSignService getInstance(String host, int port, String pwd)
            throws NetSignAgentException {
        if (host == null || host.equals("") || port < 1) {
            throw new NetSignAgentException(
                    -1025,
                    "NetSignServer host must not null");
        }
        NetSignService nss = new NetSignService();
        nss.host = host;
        nss.port = port;

        // A null or empty password leaves pwd null instead of hashing empty input.
        if (pwd != null && !pwd.equals(""))
            try {
                MessageDigest md= MessageDigest.getInstance("SHA1");
                nss.pwd = md.digest(pwd.getBytes("GBK"));
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1023,"Hash api passwd error");
            }

        nss.api = new APIToServerNonePoolImpl();
        return nss;
    }

    public static NetSignService getInstance(String host, int port, String pwd,int timeout)
            throws NetSignAgentException {
        if (host == null || host.equals("") || port < 1) {
            throw new NetSignAgentException(
                    -1025,
                    "NetSignServer host must not null");
        }
        NetSignService nss = new NetSignService();
        nss.host = host;
        nss.port = port;
        // Stored as given, with no range check.
        nss.timeout = timeout;

        if (pwd != null && !pwd.equals(""))
            try {
                MessageDigest md= MessageDigest.getInstance("SHA1");
                nss.pwd = md.digest(pwd.getBytes("GBK"));
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetSignAgentException(-1023,"Hash api passwd error");
            }

        nss.api = new APIToServerNonePoolImpl();
        return nss;
    }

    /**
     * Takes no password, so pwd stays null.
     */
    public static NetSignService getInstance(String host, int port,int timeout)
            throws NetSignAgentException {
        if (host == null || host.equals("") || port < 1) {
            throw new NetSignAgentException(
                    -1025,
                    "NetSignServer host must not null");
        }
        NetSignService nss = new NetSignService();
        nss.host = host;
        nss.port = port;
        nss.timeout = timeout;
        nss.api = new APIToServerNonePoolImpl();
        return nss;
    }
    public static NetSignService getInstance(String host, int port)
            throws NetSignAgentException {
        if (host == null || host.equals("") || port < 1) {
            throw new NetSignAgentException(
                    -1025,
                    "NetSignServer host must not null");
        }
        NetSignService nss = new NetSignService();
        nss.host = host;
        nss.port = port;

        nss.api = new APIToServerNonePoolImpl();
        return nss;
    }


    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this instance's digest.
     */
    public byte[] getPwd() {
        return pwd;
    }

    /**
     * 发送功能调用,读取返回结果.
     */
    AbstractMessage sendAndRecv(AbstractMessage req) throws NetSignAgentException, ServerProcessException {
        // Reads host, port and timeout at call time, so setTimeout affects later calls.
        return api.sendAndRecv(req, host,port,timeout);
    }

    /**
     * 克隆
     */
    @Override
    public Object clone() {
        // Copies host, port and the pwd array reference, and gives the copy its own api. Timeout
        // and poolSize are not copied, so the clone has 60000 and 50.
        NetSignService nss = new NetSignService();
        nss.host = this.host;
        nss.port = this.port;
        nss.pwd = this.pwd;
        nss.api = new APIToServerNonePoolImpl();
        return nss;
    }

    @Override
    public String toString() {
        // Yields "NetSignService " then host, a colon and port; pwd is left out.
        StringBuffer buf = new StringBuffer();
        buf.append("NetSignService ")
                .append(host)
                .append(":")
                .append(port);
        return buf.toString();
    }
}
