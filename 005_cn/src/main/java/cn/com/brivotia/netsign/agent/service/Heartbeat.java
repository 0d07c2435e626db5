/*
 * Keeps pooled server connections alive by sending a heartbeat request over each one every half
 * timeout. start runs the loop on its own thread, and the loop has no exit. Each pass takes the
 * pool's connections, sends a REQUEST message for HeartbeatProcessor through APIToServer, and
 * calls close on every connection in finally.
 */
package cn.com.brivotia.netsign.agent.service;

import cn.com.brivotia.netsign.agent.communication.APIToServer;
import cn.com.brivotia.netsign.agent.communication.ConnectionPool;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.util.List;

class Heartbeat
    implements Runnable
{

    public Heartbeat(int timeout)
    {
        worker = null;
        this.timeout = timeout;
    }

    public void run()
    {
        do
        {
            List list = null;
            try
            {
                // Thread.sleep takes milliseconds, so a timeout of 10000 pings each connection
                // every 5000 ms, twice per timeout period.
                Thread.sleep(timeout / 2);
                list = ConnectionPool.getInstance().getAllConnections();
                int size = list.size();
                // size is read once and remove(0) takes the head on each pass, so the loop visits
                // each connection in the list once.
                for(int i = 0; i < size; i++)
                {
                    cn.com.brivotia.netsign.agent.communication.ConnectionPool.PoolCommunicator pc = (cn.com.brivotia.netsign.agent.communication.ConnectionPool.PoolCommunicator)list.remove(0);
                    try
                    {
                        APIToServer ats = APIToServer.getInstance();
                        NSMessage am = new NSMessage();
                        am.setType("REQUEST");
                        am.setProcessor("HeartbeatProcessor");
                        ats.sendAndRecv(am, pc);
                    }
                    catch(NetSignAgentException e)
                    {
                        // An agent exception from the exchange leads to realyClose on this
                        // connection before close runs in finally, while other exceptions are only
                        // logged.
                        pc.realyClose();
                    }
                    catch(Exception e)
                    {
                        ConsoleLogger.logException(e);
                    }
                    finally
                    {
                        pc.close();
                    }
                }

            }
            catch(Exception e)
            {
                ConsoleLogger.logException(e);
            }
        } while(true);
    }

    public void start()
    {
        worker = new Thread(this);
        worker.start();
    }

    private Thread worker;
    private int timeout;
}
