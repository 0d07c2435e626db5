/*
 * Connects an SdnxAgent to the test server and asks it to decrypt a card exchange file into a
 * temporary directory. The key and the 16 zero bytes of input come from in-memory streams. The
 * test passes when the output file exists or the code is not -1004, and it fails on -1006 in every
 * case.
 */
package cn.com.brivotia.netsign.agent.projects.sdnx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SdnxAgentTest {

    @Test
    void decryptIsAnsweredByTheServer(@TempDir File dir) throws Exception {
        TestServer.start();
        SdnxAgent agent = new SdnxAgent();
        assertTrue(agent.connect("127.0.0.1", TestServer.servicePort(), "11111111"));
        try {
            File out = new File(dir, "plain");
            agent.decryptCUPCardExchangeFile(new ByteArrayInputStream("key".getBytes()),
                    new ByteArrayInputStream(new byte[16]), out.getPath());
            int code = agent.getReturnCode();
            // on success the plain text is saved; otherwise the code is the server's, not "no response"
            assertTrue(out.exists() || code != -1004, code + " " + agent.getErrorMsg());
            // -1006 fails the test even when the output file was written.
            assertFalse(code == -1006, agent.getErrorMsg());
        } finally {
            // close runs in finally so the connection made by connect is dropped whatever the
            // assertions do.
            agent.close();
        }
    }
}
