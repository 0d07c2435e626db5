/*
 * Keeps pooled server connections alive by sending a HeartbeatProcessor request on each one every
 * half timeout. A connection whose request fails with NetSignAgentException gets realyClose. close
 * is then called on every connection in the finally block, whether or not it failed. The loop
 * never exits, and exceptions in one round are logged without stopping the next.
 */
package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.communication.APIToServer;
import cn.com.brivotia.netsign.agent.communication.ConnectionPool;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.util.List;

class Heartbeat implements Runnable {

    private Thread t = null;

    private int timeout;

    public Heartbeat(int timeout) {
        this.timeout = timeout;
    }

    public void run() {
        List list = null;

        while (true) {
            try {
                // Integer division applies, so a timeout of 60000 waits 30000 ms and a timeout of
                // 1 waits 0.
                Thread.sleep(this.timeout / 2);

                list = ConnectionPool.getInstance().getAllConnections();

                // size is read once, and removing index 0 each pass drains the list from the
                // front, visiting each connection once per round.
                for (int size = list.size(), i = 0; i < size; i++) {
                    ConnectionPool.PoolCommunicator pc = (ConnectionPool.PoolCommunicator) list.remove(0);

                    try {
                        APIToServer ats = APIToServer.getInstance();
                        NSMessage am = new NSMessage();
                        am.setType("REQUEST");
                        am.setProcessor("HeartbeatProcessor");
                        ats.sendAndRecv(am, pc);
                    } catch (NetSignAgentException e) {
                        // Because finally always runs, a failed connection gets realyClose
                        // followed by close.
                        pc.realyClose();
                    } catch (Exception e) {
                        ConsoleLogger.logException(e);
                    } finally {
                        pc.close();
                    }
                }
            } catch (Exception e) {
                ConsoleLogger.logException(e);
            }
        }
    }

    public void start() {
        t = new Thread(this);

        t.start();
    }
}
