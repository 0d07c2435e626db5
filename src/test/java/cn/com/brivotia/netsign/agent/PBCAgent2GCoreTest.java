package cn.com.brivotia.netsign.agent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import org.junit.jupiter.api.Test;

class PBCAgent2GCoreTest {

    @Test
    void rawSignatureOfTheServerVerifiesAndATamperedTextDoesNot() throws Exception {
        TestServer.start();
        PBCAgent2GCore agent = new PBCAgent2GCore();
        assertTrue(agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111"));
        try {
            String signature = agent.rawSign("hello".getBytes(), "signkey");
            assertNotNull(signature, agent.getReturnCode() + " " + agent.getErrorMsg());
            assertTrue(agent.rawVerify("hello".getBytes(), signature, "signkey"), agent.getReturnCode() + " " + agent.getErrorMsg());
            assertFalse(agent.rawVerify("hellO".getBytes(), signature, "signkey"));
            assertTrue(agent.getReturnCode() < 0 && agent.getReturnCode() != -1004, "" + agent.getReturnCode());
        } finally {
            agent.closeSignServer();
        }
    }
}
