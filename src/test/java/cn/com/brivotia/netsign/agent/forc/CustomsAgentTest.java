/*
 * Checks two paths of CustomsAgent, read back through its return-code and error-message getters. A
 * file operation with type number 6 is rejected by the agent itself, returning null and -1026. A
 * device-info request, made after opening the test server's sign service, is answered by the
 * server.
 */
package cn.com.brivotia.netsign.agent.forc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import org.junit.jupiter.api.Test;

class CustomsAgentTest {

    @Test
    void refusesAnUnknownFileOperationWithoutAskingTheServer() {
        CustomsAgent agent = new CustomsAgent();
        // No server is started and openSignServer is not called, so the null and the code come
        // from the agent's own check of operation number 6.
        assertNull(agent.operateFile("a.txt", 6, new byte[0]));
        assertEquals(-1026, agent.getReturnCode());
    }

    @Test
    void deviceInfoIsAnsweredByTheServer() throws Exception {
        TestServer.start();
        CustomsAgent agent = new CustomsAgent();
        assertTrue(agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111"));
        try {
            String info = agent.deviceInfo();
            int code = agent.getReturnCode();
            // -1004 is the agent's "no response"; anything else is the server's result code
            assertTrue(info != null || code != -1004, code + " " + agent.getErrorMsg());
        } finally {
            // closeSignServer sits in finally so the connection opened above is released even when
            // the assertion fails.
            agent.closeSignServer();
        }
    }
}
