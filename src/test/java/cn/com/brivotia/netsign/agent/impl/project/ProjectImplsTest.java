/*
 * Drives two project helpers, ProjectImpl.YXZWDecrypt and PayAgentImpl.cupScanQRCPayRawSign,
 * through a CommunitorManager pointed at the local test server. Both calls get input the server
 * refuses, so each must throw. The test then checks that the exception code is not one of the
 * agents' own no-answer codes, which shows the request reached the server and its refusal came
 * back.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.project.finance.PayAgentImpl;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import org.junit.jupiter.api.Test;

/** The 011 project helpers send their requests through the server; a refusal comes back as the server's code. */
class ProjectImplsTest {

    /** The agents' own codes for "no answer": unknown host, connect, send, receive, no service left. */
    private static boolean noAnswer(int code) {
        // There are two inclusive ranges, -1006 to -1000 and -10063003 to -10061001. For example,
        // -1004 and -10063002 count as no answer, while -1 or -10060000 do not.
        return (code <= -1000 && code >= -1006) || (code <= -10061001 && code >= -10063003);
    }

    @Test
    void yxzwDecryptAndScanQrPaySignAreAnsweredByTheServer() throws Exception {
        TestServer.start();
        // The manager holds only the one service added below, and both helpers are built on it.
        CommunitorManager cm = new CommunitorManager(false);
        NSPSService s = new NSPSService();
        s.setIp("127.0.0.1");
        s.setPort(TestServer.servicePort());
        s.setTimeout(30000);
        cm.addService(s);

        NetSignAgentException e = assertThrows(NetSignAgentException.class, () -> new ProjectImpl(cm)
                .YXZWDecrypt("x".getBytes(), "signkey", "label", null, "SM4", null, 1, "SM2"));
        assertTrue(!noAnswer(e.getErrorCode()), e.getErrorCode() + " " + e.getMessage());

        // PayAgentImpl gets null as its second argument. Its request must still come back refused
        // by the server rather than fail with a no-answer code.
        e = assertThrows(NetSignAgentException.class, () -> new PayAgentImpl(cm, null)
                .cupScanQRCPayRawSign("x".getBytes(), "signkey", "SM3", null, true));
        assertTrue(!noAnswer(e.getErrorCode()), e.getErrorCode() + " " + e.getMessage());
    }
}
