/*
 * Starts the shared test server and sets up the pooled agent through init. It signs raw data and a
 * SHA-1 hash with key "signkey", then verifies the hash signature with the same key.
 */
package cn.com.brivotia.netsign.agent;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.basic.PoolPBCAgent2G;
import java.security.MessageDigest;
import org.junit.jupiter.api.Test;

class PoolPBCAgent2GImplTest {

    @Test
    void aPooledAgentSignsThroughTheServer() throws Exception {
        TestServer.start();
        PoolPBCAgent2GImpl.init("127.0.0.1", String.valueOf(TestServer.servicePort()), "11111111", 2);
        PoolPBCAgent2G agent = PoolPBCAgent2GImpl.getInstance();
        String signature = agent.rawSign("hello".getBytes(), "signkey");
        assertNotNull(signature, agent.getReturnCode() + " " + agent.getErrorMsg());
        // rawSignHash is given the digest rather than the data, so the same SHA-1 value and
        // algorithm name must go to rawVerifyHash.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest("hello".getBytes());
        String hashSignature = agent.rawSignHash(digest, "SHA1", "signkey");
        assertNotNull(hashSignature, agent.getReturnCode() + " " + agent.getErrorMsg());
        assertTrue(agent.rawVerifyHash(digest, hashSignature, "SHA1", "signkey"), agent.getReturnCode() + " " + agent.getErrorMsg());
    }
}
