/*
 * Sends agent messages to signing servers, over short-lived or pooled connections, with retry and
 * fail-over. The constructor reads the ConnectConfig once and builds three things: a
 * NewCommunitorPool when pooling is on, a Pool of send tokens when a positive max work-thread
 * count is set, and a NewServiceManager that picks servers. Each send first calls
 * checkAllServices, which may start a background heartbeat through sendAll. It then takes a token,
 * gets a NewThinCommunitor from getCommunitor and runs the agent's before and after hooks around
 * sendMessage. On failure it retries the same server getRetry times and then falls over to other
 * servers in sendMsgFailedHandle.
 */
package cn.com.brivotia.netsign.newagent.newcommunicator;

import cn.com.brivotia.jcajce.jce.logger.ConsoleLogger;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.newagent.ConnectConfig;
import cn.com.brivotia.netsign.newagent.NetSignAgentBasic;
import cn.com.brivotia.netsign.newagent.newservice.NewNSPSService;
import cn.com.brivotia.netsign.newagent.newservice.NewNSService;
import cn.com.brivotia.netsign.newagent.newservice.NewServiceList;
import cn.com.brivotia.netsign.newagent.newservice.NewServiceManager;
import cn.com.brivotia.netsign.newagent.newservice.NewServiceSelector;
import cn.com.brivotia.netsign.pool.Pool;
import cn.com.brivotia.netsign.pool.Poolable;

/**
 * 连接管理类，提供连接池功能
 */
public class NewCommunitorManager extends CommunitorManager {

    private ConnectConfig concfg = null;

    private NewCommunitorPool pool = null;

    /**
     * Time in milliseconds when the last heartbeat thread was started. Its starting value of 0
     * makes the first check after construction start one when auto test is on.
     */
    private long lastCheck = 0; // 最后一次检测

    private NewServiceManager sm = null;

    /**
     * Holds getMaxWorkThread tokens, and each sender holds one token for the length of a send. It
     * is null when that count is not positive or the Pool could not be built, and then sends run
     * with no cap.
     */
    private Pool sendMsgLock = null;

    private NewCommunitorManager() {

    }

    public NewCommunitorManager(ConnectConfig concfg) {
        this.concfg = concfg;
        // The long-connection path checks this same flag before handing a connection back to pool,
        // so pool is non-null whenever that path uses it.
        if (this.concfg.isUsingPool())
            this.pool = new NewCommunitorPool(this.concfg);

        try {
            if (this.concfg.getMaxWorkThread() > 0) {
                sendMsgLock = new Pool("cn.com.brivotia.netsign.pool.SamplePoolable", this.concfg.getMaxWorkThread(), null);
            }
        } catch (Exception e) {
            // If this fails, sendMsgLock stays null and sends go ahead without a concurrency
            // limit.
            e.printStackTrace(System.out);//如果不能使用这个锁方式，则直接通过
        }
        sm = new NewServiceManager(this.concfg);

    }

    /**
     * 增加服务器
     *
     * @param s
     */
    public void addService(NewNSService s) {
        this.sm.addService(s);
    }

    /**
     * Copies the API password of a password-protected service into the message, so each server
     * receives its own password.
     */
    private void setPassword(NSMessage msg, NewNSService s) {
        if (s instanceof NewNSPSService) {
            NewNSPSService pss = (NewNSPSService) s;
            msg.setApiPasswd(pss.getApiPasswd());
        }
    }

    /**
     * 将消息发送给所有的服务器
     *
     * @param msg 待发送消息
     * @return
     */
    public NSMessageOpt[] sendAll(NSMessage msg) {
        // Returns one result per service, in list order, and an empty array when the manager has
        // no service list.
        NewServiceList sl = sm.getInnerAllService();
        if (sl == null)
            return new NSMessageOpt[0];//returns an empty array if there is no availale service

        int size = sl.size();
        NSMessageOpt results[] = new NSMessageOpt[size];
        // Each service gets a fresh connection and at most two attempts, 50 ms apart. Failures
        // become NSMessageOpt entries instead of exceptions, so one bad server does not stop the
        // loop.
        for (int i = 0; i < size; ++i) {
            NewNSService s = sl.getService(i);
            setPassword(msg, s);

            NewThinCommunitor tc = null;
            try {
                tc = new NewThinCommunitor(s);
                results[i] = tc.sendMessage(msg);
            } catch (NetSignAgentException e) {
                // A non-null tc means the connection opened but the send failed, so it is closed
                // and reopened. A null tc means the constructor's own connect failed, so a new one
                // is built.
                if (tc != null) tc.close();

                try {
                    Thread.sleep(50);
                    if (tc == null)
                        tc = new NewThinCommunitor(s);
                    else
                        tc.openConnection();
                    results[i] = tc.sendMessage(msg);
                } catch (NetSignAgentException nsae) {
                    // The entry records the error code and message of the first failure, e.
                    NSMessageOpt tmpMsg = new NSMessageOpt();
                    tmpMsg.setResult(e.getErrorCode());
                    tmpMsg.setErrMsg(e.getMessage());
                    results[i] = tmpMsg;
                } catch (Exception oe) {
                    // -9999 marks failures that were not NetSignAgentException.
                    NSMessageOpt tmpMsg = new NSMessageOpt();
                    tmpMsg.setResult(-9999);
                    tmpMsg.setErrMsg(oe.toString());
                    results[i] = tmpMsg;
                    e.printStackTrace();
                }
            } catch (Exception e) {
                NSMessageOpt tmpMsg = new NSMessageOpt();
                tmpMsg.setResult(-9999);
                tmpMsg.setErrMsg(e.toString());
                results[i] = tmpMsg;
                e.printStackTrace();
            } finally {
                // Stamps the entry with the server's IP so callers can match results to servers.
                // The connection is closed after either outcome.
                results[i].setAddress(s.getIp());

                if (tc != null) tc.close();
            }
        }

        return results;
    }

    /**
     * 使用短连接方式发送消息
     *
     * @param msg MessageNS
     * @return
     * @throws Exception
     */
    public NSMessageOpt sendMessageUsingShrotConnection(NSMessage msg, NetSignAgentBasic agentBasic) throws Exception {
        // 检测服务器是否可用
        this.checkAllServices();
        NSMessageOpt resp = null;

        // Chooses the order of servers for this call; a fresh selector is taken again before
        // fail-over.
        NewServiceSelector selector = sm.select();

        Poolable lock = null;
        if (sendMsgLock != null) {
            try {
                // If no token can be had, lock stays null and the send goes ahead without the
                // limit. freeSendMsgLock ignores a null lock.
                lock = sendMsgLock.getObject();//防止并发句柄使用，限制并发发消息的线程数
            } catch (Exception e) {//如果没有可用的锁,直接跳出，不再使用这个锁方式
            }
        }

        NewThinCommunitor tc;
        try {
            tc = getCommunitor(selector);
        } catch (Exception e) {
            // The token is released here because this failure happens before the try whose finally
            // would release it.
            freeSendMsgLock(lock);
            throw e;
        }
        try {
            agentBasic.INSMBeforeSendMsg(concfg, tc.getSocket(), msg);

            resp = tc.sendMessage(msg);

            agentBasic.INSMAfterSendMsg(concfg, tc.getSocket(), msg, resp);

            ConsoleLogger.logString("short connection , current server : "
                    + tc.getService().toString());
        } catch (Exception e) {
            //send failed, need retry
            tc.close();
            // With no retries configured, the original failure is rethrown after close; the
            // finally block still releases the token.
            if (concfg.getRetry() <= 0)
                throw e;

            // Example with retry 3: after the first failure the same server is reopened up to 3
            // times, waiting getRetryInterval before each. If the third retry fails (i == 2), the
            // other servers are tried, so the first server sees up to 4 attempts.
            for (int i = 0; i < concfg.getRetry(); i++) {
                try {
                    Thread.sleep(concfg.getRetryInterval());

                    tc.openConnection();
                    resp = tc.sendMessage(msg);
                    agentBasic.INSMAfterSendMsg(concfg, tc.getSocket(), msg, resp);
                    break;
                } catch (Exception e1) {
                    tc.close();

                    ConsoleLogger.logString(tc.getService().toString() + " "
                            + (i + 1) + " times failed : " + e1.getMessage());

                    if (i == concfg.getRetry() - 1) {
                        selector = sm.select();
                        resp = sendMsgFailedHandle(msg, tc, selector, e1);
                        // tc now points at whichever server answered, so the after hook gets that
                        // server's socket.
                        agentBasic.INSMAfterSendMsg(concfg, tc.getSocket(), msg, resp);
                        break;
                    }
                }
            }
        } finally {
            // A short connection is closed on every exit, and never goes back to a pool.
            freeSendMsgLock(lock);
            tc.close();
        }

        return resp;
    }

    /**
     * 使用长连接方式发送消息
     *
     * @param msg MessageNS
     * @return
     * @throws Exception
     */
    public NSMessageOpt sendMessageUsingLongConnection(NSMessage msg, NetSignAgentBasic agentBasic)
            throws Exception {
        // 检测服务器是否可用
        this.checkAllServices();

        NSMessageOpt resp = null;

        NewServiceSelector selector = sm.select();

        Poolable lock = null;
        if (sendMsgLock != null) {
            try {
                lock = sendMsgLock.getObject();//防止并发句柄使用，限制并发发消息的线程数
            } catch (Exception e) {//如果没有可用的锁,直接跳出，不再使用这个锁方式
            }
        }

        NewThinCommunitor tc;
        try {
            tc = getCommunitor(selector);
        } catch (Exception e) {
            freeSendMsgLock(lock);
            throw e;
        }

        try {
            agentBasic.INSMBeforeSendMsg(concfg, tc.getSocket(), msg);
            resp = tc.sendMessage(msg);
            agentBasic.INSMAfterSendMsg(concfg, tc.getSocket(), msg, resp);

            ConsoleLogger.logString(Thread.currentThread().getName() + " long connection , current server : " + tc.getService().toString());
        } catch (Exception e) {
            //send failed, need retry
            tc.close();
            if (concfg.getRetry() <= 0)
                throw e;

            for (int i = 0; i < concfg.getRetry(); i++) {
                try {
                    Thread.sleep(concfg.getRetryInterval());

                    tc.openConnection();
                    resp = tc.sendMessage(msg);
                    agentBasic.INSMAfterSendMsg(concfg, tc.getSocket(), msg, resp);
                    break;
                } catch (Exception e1) {
                    tc.close();

                    ConsoleLogger.logString(tc.getService().toString() + " "
                            + (i + 1) + " times failed : " + e1.getMessage());

                    if (i == concfg.getRetry() - 1) {
                        selector = sm.select();
                        resp = sendMsgFailedHandle(msg, tc, selector, e1);
                        agentBasic.INSMAfterSendMsg(concfg, tc.getSocket(), msg, resp);
                        break;
                    }
                }
            }
        } finally {
            // With pooling, the connection goes back to the pool still open and is reused on the
            // next call; without pooling it is closed.
            if (concfg.isUsingPool())
                pool.freeCommunitor(tc);
            else
                tc.close();

            freeSendMsgLock(lock);
        }

        return resp;
    }

    /**
     * Without a pool, a new communicator is built and connected to the first server in selector
     * order that accepts.
     */
    private NewThinCommunitor getCommunitor(NewServiceSelector selector)
            throws NetSignAgentException {
        if (concfg.isUsingPool())
            return getPoolCommunitor(selector);

        NewThinCommunitor tc = new NewThinCommunitor();
        NewThinCommunitor.createThinCommunicator(selector, tc);
        return tc;
    }

    /**
     * Pooled communicators keep their last server and socket. An unused one (no service yet) is
     * connected through the selector. In deployment mode 1, one that holds a server other than the
     * selector's next choice is closed, and the selector is reset and reconnected. In other modes
     * the held connection is reused as it is.
     */
    private NewThinCommunitor getPoolCommunitor(NewServiceSelector selector)
            throws NetSignAgentException {
        int connMode = concfg.getDeployment();

        NewThinCommunitor tc = pool.getCommunitor();
        try {
            if (tc.getService() != null) {
                if (connMode == 1) {
                    NewNSService nss = selector.nextService();
                    if (nss != null && !nss.equals(tc.getService())) {
                        tc.close();
                        selector.reset();
                        NewThinCommunitor.createThinCommunicator(selector, tc);
                    }
                }
            } else {
                NewThinCommunitor.createThinCommunicator(selector, tc);
            }
        } catch (NetSignAgentException e) {
            // On a connect failure the object goes back to the pool before the exception is
            // rethrown, so it is not lost to later callers.
            pool.freeCommunitor(tc);
            throw e;
        }

        return tc;
    }

    /**
     * Does nothing when the limit is off or no token was taken. Errors from freeing are swallowed
     * so they do not affect the caller's send.
     */
    private void freeSendMsgLock(Poolable lock) {
        if (sendMsgLock != null && lock != null) {
            try {
                sendMsgLock.freeObject(lock);
            } catch (Exception e) {//发生异常不影响客户程序的业务处理
            }
        }
    }

    /**
     * Walks the selector's remaining servers, reconnecting tc to each and returning the first
     * reply. When all fail it rethrows the last NetSignAgentException it saw, starting with the
     * caller's. Otherwise it throws -1006.
     */
    private NSMessageOpt sendMsgFailedHandle(NSMessage msg, NewThinCommunitor tc,
                                             NewServiceSelector selector, Exception exception) throws NetSignAgentException {
        NewNSService s = null;
        while ((s = selector.nextService()) != null) {
            try {
                tc.setService(s);
                return tc.sendMessage(msg);
            } catch (Exception e) {
                exception = e;
                ConsoleLogger.logException(e, e.getMessage());
                if (tc != null)
                    tc.close();
            }
        }

        if (exception instanceof NetSignAgentException)
            throw (NetSignAgentException) exception;

        throw new NetSignAgentException(-1006,
                "all service are inavailable");
    }

    /**
     * 检测所有的服务器是否可用
     */
    private synchronized void checkAllServices() {
        if (!this.concfg.isAutoTest())
            return;

        long x = System.currentTimeMillis() - this.lastCheck;
        // If the clock was set back, the gap comes out negative and is treated as no time elapsed.
        if (x < 0)
            x = 0;

        // Example: interval 60000, last check at 100000, now 160000 gives x = 60000, so a tester
        // starts. Because the method is synchronized, only one thread starts a tester per
        // interval.
        if (x >= this.concfg.getTestInterval()) {
            Thread t = new Thread(new ServiceTester());
            t.start();
            this.lastCheck = System.currentTimeMillis();
        }
    }

    /**
     * Sends a heartbeat message to every server and ignores the results. Each
     * NewThinCommunitor.sendMessage updates its service's status and last test time as a side
     * effect.
     */
    class ServiceTester implements Runnable {
        public void run() {
            NSMessage msg = NetSignAgentUtil.createMessage("HeartbeatProcessor");
            sendAll(msg);
        }
    }

}
