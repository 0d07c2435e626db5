/*
 * Sends NetSign messages to the configured services through thin communicators, which are either
 * created per call or taken from a pool, with retry and failover. Each send may first launch a
 * background heartbeat to all services. It then gets a service selector, optionally takes an
 * object from sendMsgLock, obtains a communicator and calls the agent's before and after hooks
 * around sendMessage. On failure it retries the same communicator getRetry times and then tries
 * the remaining services from a fresh selector. sendAll broadcasts one message to every service
 * and turns failures into result objects instead of throwing.
 */
package cn.com.brivotia.netsign.newagent.newcommunicator;

import cn.com.brivotia.jcajce.jce.logger.ConsoleLogger;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.newagent.ConnectConfig;
import cn.com.brivotia.netsign.newagent.NetSignAgentBasic;
import cn.com.brivotia.netsign.newagent.newservice.NewNSPSService;
import cn.com.brivotia.netsign.newagent.newservice.NewNSService;
import cn.com.brivotia.netsign.newagent.newservice.NewServiceList;
import cn.com.brivotia.netsign.newagent.newservice.NewServiceManager;
import cn.com.brivotia.netsign.newagent.newservice.NewServiceSelector;

public class NewCommunitorManager extends CommunicatorManager {

    private ConnectConfig concfg = null;
    private NewCommunitorPool pool = null;
    /**
     * Time in milliseconds of the last heartbeat launch. Its start value of 0 makes the first
     * auto-test check fire.
     */
    private long lastCheck = 0L;
    private NewServiceManager sm = null;

    /**
     * Holds getMaxWorkThread objects. Each send takes one before sending and frees it when done.
     * The field is null when getMaxWorkThread is 0 or less, or when creating the pool failed, and
     * then sends take nothing.
     */
    private cn.com.brivotia.netsign.pool.Pool sendMsgLock = null;

    @SuppressWarnings("unused")
    private NewCommunitorManager() {
    }

    public NewCommunitorManager(ConnectConfig concfg) {
        this.concfg = concfg;
        // The pool exists only when isUsingPool is true, and every later use of pool is guarded by
        // the same check.
        if (this.concfg.isUsingPool()) {
            pool = new NewCommunitorPool(this.concfg);
        }

        try {
            if (this.concfg.getMaxWorkThread() > 0) {
                this.sendMsgLock = new cn.com.brivotia.netsign.pool.Pool("cn.com.brivotia.netsign.pool.SamplePoolable", this.concfg.getMaxWorkThread(), null);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

        this.sm = new NewServiceManager(this.concfg);
    }

    public void addService(NewNSService s) {
        this.sm.addService(s);
    }

    private void setPassword(NSMessage msg, NewNSService s) {
        if (s instanceof NewNSPSService) {
            NewNSPSService pss = (NewNSPSService) s;
            msg.setApiPasswd(pss.getApiPasswd());
        }
    }

    @Override
    public NSMessageOpt[] sendAll(NSMessage msg) {
        // Returns an empty array when there is no service list, so callers never get null.
        NewServiceList sl = this.sm.getInnerAllService();
        if (sl == null) {
            return new NSMessageOpt[0];
        }
        int size = sl.size();

        NSMessageOpt[] results = new NSMessageOpt[size];

        // Each service gets its own new communicator and exactly one result slot, in service-list
        // order.
        for (int i = 0; i < size; i++) {
            NewNSService s = sl.getService(i);
            setPassword(msg, s);

            NewThinCommunicator tc = null;
            try {
                tc = new NewThinCommunicator(s);
                results[i] = tc.sendMessage(msg);
            } catch (NetSignAgentException e) {
                // After a NetSignAgentException, the communicator is closed and the send is tried
                // once more after 50 ms. The communicator is recreated if its constructor was what
                // failed, or reopened otherwise.
                if (tc != null) {
                    tc.close();
                }
                try {
                    Thread.sleep(50);
                    if (tc == null) {
                        tc = new NewThinCommunicator(s);
                    } else {
                        tc.openConnection();
                    }

                    results[i] = tc.sendMessage(msg);
                } catch (NetSignAgentException nsae) {
                    // If the retry also fails with a NetSignAgentException, the result carries the
                    // error code and message of the first failure.
                    NSMessageOpt tmpMsg = new NSMessageOpt();
                    tmpMsg.setResult(e.getErrorCode());
                    tmpMsg.setErrMsg(e.getMessage());
                    results[i] = tmpMsg;
                } catch (Exception oe) {
                    NSMessageOpt tmpMsg = new NSMessageOpt();
                    // Any other exception becomes a result of -9999 carrying that exception's
                    // text.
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
                // Every catch path fills results[i], so the service IP can be stamped on it here.
                // The communicator is then always closed.
                results[i].setAddress(s.getIp());
                if (tc != null) {
                    tc.close();
                }
            }
        }
        return results;
    }

    public NSMessageOpt sendMessageUsingShrotConnection(NSMessage msg, NetSignAgentBasic agentBasic) throws Exception {
        // Any heartbeat runs on its own thread, so this send does not wait for it.
        checkAllServices();
        NSMessageOpt resp = null;
        NewServiceSelector selector = this.sm.select();
        cn.com.brivotia.netsign.pool.Poolable lock = null;
        // Failures to take a lock object are ignored, and the send goes ahead with lock left null,
        // which freeSendMsgLock skips.
        if (this.sendMsgLock != null)
            try {
                lock = this.sendMsgLock.getObject();
            } catch (Exception e) {
            }
        NewThinCommunicator tc;
        try {
            tc = getCommunitor(selector);
        } catch (Exception e) {
            // The lock must be freed here because the try-finally below has not been entered yet.
            freeSendMsgLock(lock);
            throw e;
        }
        try {
            agentBasic.INSMBeforeSendMsg(this.concfg, tc.getSocket(), msg);
            resp = tc.sendMessage(msg);
            agentBasic.INSMAfterSendMsg(this.concfg, tc.getSocket(), msg, resp);
            ConsoleLogger.logString("short connection , current server : " + tc.getService().toString());
        } catch (Exception e) {
            tc.close();
            // With getRetry() equal to 0, a failed first send is rethrown at once.
            if (this.concfg.getRetry() <= 0) {
                throw e;
            }
            // For example, with getRetry() equal to 2, the first failed send is followed by two
            // attempts, each after getRetryInterval milliseconds. Only after the second fails is
            // failover tried.
            for (int i = 0; i < this.concfg.getRetry(); i++) {
                try {
                    Thread.sleep(this.concfg.getRetryInterval());
                    tc.openConnection();
                    resp = tc.sendMessage(msg);
                    agentBasic.INSMAfterSendMsg(this.concfg, tc.getSocket(), msg, resp);
                    return resp;
                } catch (Exception e1) {
                    tc.close();
                    ConsoleLogger.logString(tc.getService().toString() + " " + (i + 1) + " times failed : " + e1.getMessage());
                    // On the last failed attempt, a fresh selector is taken and the other services
                    // are tried through sendMsgFailedHandle. Whatever that returns or throws ends
                    // the call.
                    if (i == this.concfg.getRetry() - 1) {
                        selector = this.sm.select();
                        resp = sendMsgFailedHandle(msg, tc, selector, e1);
                        agentBasic.INSMAfterSendMsg(this.concfg, tc.getSocket(), msg, resp);
                        return resp;
                    }
                }
            }
        } finally {
            freeSendMsgLock(lock);
            // The communicator is closed even after success, so each call uses its own connection.
            tc.close();
        }
        return resp;
    }

    /**
     * Works like the short-connection send, but the communicator is returned to the pool rather
     * than closed. Without a pool, it is closed.
     */
    public NSMessageOpt sendMessageUsingLongConnection(NSMessage msg, NetSignAgentBasic agentBasic) throws Exception {
        checkAllServices();
        NSMessageOpt resp = null;
        NewServiceSelector selector = this.sm.select();
        cn.com.brivotia.netsign.pool.Poolable lock = null;
        if (this.sendMsgLock != null)
            try {
                lock = this.sendMsgLock.getObject();
            } catch (Exception e) {
            }
        NewThinCommunicator tc;
        try {
            tc = getCommunitor(selector);
        } catch (Exception e) {
            freeSendMsgLock(lock);
            throw e;
        }
        try {
            agentBasic.INSMBeforeSendMsg(this.concfg, tc.getSocket(), msg);
            resp = tc.sendMessage(msg);
            agentBasic.INSMAfterSendMsg(this.concfg, tc.getSocket(), msg, resp);
            ConsoleLogger.logString(Thread.currentThread().getName() + " long connection , current server : " + tc.getService().toString());
        } catch (Exception e) {
            tc.close();
            if (this.concfg.getRetry() <= 0) {
                throw e;
            }
            for (int i = 0; i < this.concfg.getRetry(); i++) {
                try {
                    Thread.sleep(this.concfg.getRetryInterval());
                    tc.openConnection();
                    resp = tc.sendMessage(msg);
                    agentBasic.INSMAfterSendMsg(this.concfg, tc.getSocket(), msg, resp);
                    // Breaks out instead of returning so that the finally block hands the
                    // communicator back to the pool.
                    break;
                } catch (Exception e1) {
                    tc.close();
                    ConsoleLogger.logString(tc.getService().toString() + " " + (i + 1) + " times failed : " + e1.getMessage());
                    if (i == this.concfg.getRetry() - 1) {
                        selector = this.sm.select();
                        resp = sendMsgFailedHandle(msg, tc, selector, e1);
                        agentBasic.INSMAfterSendMsg(this.concfg, tc.getSocket(), msg, resp);
                        return resp;
                    }
                }
            }

        } finally {
            // With a pool, the communicator is returned even after a failure or a failover.
            // getPoolCommunitor then reconnects or rebinds it when it is next taken.
            if (this.concfg.isUsingPool()) {
                this.pool.freeCommunitor(tc);
            } else {
                tc.close();
            }
            freeSendMsgLock(lock);
        }
        return resp;
    }

    private NewThinCommunicator getCommunitor(NewServiceSelector selector) throws NetSignAgentException {
        if (this.concfg.isUsingPool()) {
            return getPoolCommunitor(selector);
        }
        // Without a pool, a new communicator is connected to a service chosen through the
        // selector.
        NewThinCommunicator tc = new NewThinCommunicator();
        tc.createThinCommunicator(selector, tc);
        return tc;
    }

    private void freeSendMsgLock(cn.com.brivotia.netsign.pool.Poolable lock) {
        if ((this.sendMsgLock != null) && (lock != null)) {
            try {
                this.sendMsgLock.freeObject(lock);
            } catch (Exception e) {
            }
        }
    }

    private NewThinCommunicator getPoolCommunitor(NewServiceSelector selector) throws NetSignAgentException {
        int connMode = this.concfg.getDeployment();
        NewThinCommunicator tc = this.pool.getCommunitor();
        boolean ready = false;
        try {
            if (tc.getService() != null) {
                // When the deployment setting is 1, a pooled communicator whose service differs
                // from the selector's next service is closed, and the selector is reset. The
                // communicator is then reconnected through the selector.
                if (connMode == 1) {
                    NewNSService nss = selector.nextService();
                    if ((nss != null) && (!nss.equals(tc.getService()))) {
                        tc.close();
                        selector.reset();
                        tc.createThinCommunicator(selector, tc);
                    }
                }
            } else {
                // A pooled communicator with no service yet is connected through the selector.
                tc.createThinCommunicator(selector, tc);
            }
            ready = true;
        } finally {
            // If connecting throws, ready stays false and the communicator goes back to the pool
            // before the exception propagates.
            if (!ready && tc != null)
                this.pool.freeCommunitor(tc);
        }
        return tc;
    }

    private NSMessageOpt sendMsgFailedHandle(NSMessage msg, NewThinCommunicator tc, NewServiceSelector selector, Exception exception) throws NetSignAgentException {
        NewNSService s = null;
        Exception exp = exception;
        // Tries each remaining service in selector order on the same communicator and returns the
        // first successful response. Failed attempts are logged and the connection is closed
        // before the next one.
        while ((s = selector.nextService()) != null) {
            try {
                tc.setService(s);
                return tc.sendMessage(msg);
            } catch (Exception e) {
                exp = e;
                ConsoleLogger.logException(e, e.getMessage());
                if (tc != null) {
                    tc.close();
                }
            }
        }
        // When every service fails, the last exception is rethrown if it is a
        // NetSignAgentException, which includes the one passed in when the selector yields no
        // service. Otherwise a -1006 exception is thrown.
        if ((exp instanceof NetSignAgentException)) {
            throw ((NetSignAgentException) exp);
        }
        throw new NetSignAgentException(-1006, "all service are inavailable");
    }

    /**
     * Synchronized so that concurrent senders launch at most one tester per interval.
     */
    private synchronized void checkAllServices() {
        if (this.concfg.isAutoTest()) {
            long x = System.currentTimeMillis() - this.lastCheck;
            // A negative gap, caused by the clock moving backwards, is clamped to 0. A check then
            // fires only if getTestInterval is 0 or less.
            if (x < 0L) {
                x = 0L;
            }
            // For example, with an interval of 60000 and the last check 61000 ms ago, a tester
            // thread starts and lastCheck is reset to now.
            if (x >= this.concfg.getTestInterval()) {
                Thread t = new Thread(new ServiceTester());
                t.start();

                this.lastCheck = System.currentTimeMillis();
            }
        }
    }

    class ServiceTester implements Runnable {
        public void run() {
            // Sends a heartbeat message to every service through sendAll, and the results are
            // discarded.
            NSMessage msg = NetSignAgentUtil.createMessage("HeartbeatProcessor");
            sendAll(msg);
        }
    }
}
