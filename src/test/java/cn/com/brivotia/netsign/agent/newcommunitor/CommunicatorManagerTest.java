package cn.com.brivotia.netsign.agent.newcommunitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import org.junit.jupiter.api.Test;

class CommunicatorManagerTest {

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
        NSMessageOpt[] res = cm.sendAll(NetSignAgentUtil.createMessage("HeartbeatProcessor"));
        assertEquals(2, res.length);
        assertTrue(res[0].getResult() >= 0, res[0].getResult() + " " + res[0].getErrMsg());
        assertEquals(-10063002, res[1].getResult());
    }
}
