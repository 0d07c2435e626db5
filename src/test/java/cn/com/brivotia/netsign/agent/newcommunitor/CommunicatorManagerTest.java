/*
 * Exercises CommunicatorManager against the local test server: a short-connection heartbeat round
 * trip, sendAll over two services where one points at port 1, and the return of a send permit
 * after failed connects. The permit test swaps the static sendMsgLock through reflection under a
 * one-thread limit. It restores both the limit and the old lock afterwards, because they are
 * static and shared by every manager in the JVM.
 */
package cn.com.brivotia.netsign.agent.newcommunitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class CommunicatorManagerTest {

    /**
     * Builds a loopback service entry for the given port with a 30-second timeout, ready for
     * addService.
     */
    private static NSPSService service(int port) {
        NSPSService s = new NSPSService();
        s.setIp("127.0.0.1");
        s.setPort(port);
        s.setTimeout(30000);
        return s;
    }

    @Test
    void heartbeatGoesToTheServerAndBack() throws Exception {
        TestServer.start();
        CommunicatorManager cm = new CommunicatorManager(false);
        cm.addService(service(TestServer.servicePort()));
        NSMessageOpt res = cm.sendMessageUsingShortConnection(NetSignAgentUtil.createMessage("HeartbeatProcessor"));
        assertTrue(res.getResult() >= 0, res.getResult() + " " + res.getErrMsg());
    }

    @Test
    void sendAllReportsADeadServiceInItsSlot() throws Exception {
        TestServer.start();
        CommunicatorManager cm = new CommunicatorManager(false);
        cm.addService(service(TestServer.servicePort()));
        cm.addService(service(1));
        // sendAll gives one result per added service, in the order they were added. Slot 0 is the
        // test server and slot 1 the port-1 service, whose failure comes back as a result code in
        // its slot instead of an exception.
        NSMessageOpt[] res = cm.sendAll(NetSignAgentUtil.createMessage("HeartbeatProcessor"));
        assertEquals(2, res.length);
        assertTrue(res[0].getResult() >= 0, res[0].getResult() + " " + res[0].getErrMsg());
        // -10063002 is the result this test expects for a service that cannot be reached.
        assertEquals(-10063002, res[1].getResult());
    }

    @Test
    void aFailedConnectReturnsItsSendPermit() throws Exception {
        Field lock = CommunicatorManager.class.getDeclaredField("sendMsgLock");
        lock.setAccessible(true);
        // The current lock and limit are saved before they are changed, so the finally block can
        // put both back for later tests.
        Object oldLock = lock.get(null);
        int oldMax = NetSignAgentRes.getMaxParallelThread();
        try {
            NetSignAgentRes.setMaxWorkingThread(1);
            // createMsgLock runs after the limit is set to 1, so the new sendMsgLock is expected
            // to admit one sender at a time.
            CommunicatorManager.createMsgLock();
            CommunicatorManager cm = new CommunicatorManager(false);
            cm.addService(service(1));
            // Three failed sends in a row must each throw within 10 seconds. If a failed connect
            // kept its only permit, the second send would wait for it and the preemptive timeout
            // would end the test.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
                for (int i = 0; i < 3; i++) {
                    assertThrows(NetSignAgentException.class,
                            () -> cm.sendMessageUsingShortConnection(NetSignAgentUtil.createMessage("HeartbeatProcessor")));
                }
            });
        } finally {
            NetSignAgentRes.setMaxWorkingThread(oldMax);
            lock.set(null, oldLock);
        }
    }
}
