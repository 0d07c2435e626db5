/*
 * Tests the non-pooled API channel against the local test server. A heartbeat sent to the server's
 * service port must come back with a non-negative result. The same call aimed at port 1 must throw
 * a NetSignAgentException with code -1001.
 */
package cn.com.brivotia.netsign.agent.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.NSMessage;
import org.junit.jupiter.api.Test;

class APIToServerNonePoolImplTest {

    @Test
    void heartbeatOverTheOlderChannelAndAConnectFailure() throws Exception {
        // The server is started before servicePort() is read, so the port passed to sendAndRecv is
        // the one it listens on.
        TestServer.start();
        APIToServerNonePoolImpl api = new APIToServerNonePoolImpl();
        NSMessage res = (NSMessage) api.sendAndRecv(NetSignAgentUtil.createMessage("HeartbeatProcessor"),
                "127.0.0.1", TestServer.servicePort(), 30000);
        assertTrue(res.getResult() >= 0, res.getResult() + " " + res.getErrMsg());

        NetSignAgentException e = assertThrows(NetSignAgentException.class,
                () -> api.sendAndRecv(NetSignAgentUtil.createMessage("HeartbeatProcessor"), "127.0.0.1", 1, 30000));
        // -1001 is the code the test expects from the failed connect to port 1. A result or error
        // code from a server would mean something answered there.
        assertEquals(-1001, e.getErrorCode());
    }
}
