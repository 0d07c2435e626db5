/*
 * Load test that runs ten threads, each repeatedly verifying one fixed Base64 signed message
 * through NetSignAgent.attachedVerify and printing the signer subject with the call's time in
 * milliseconds. Successful verifications are tallied in the shared static counter i under a
 * class-level lock. main stops the workers after five minutes through the stopped flag and prints
 * the total.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

public class LocalMutiTest extends Thread {
    
    /**
     * Fixed Base64 signed message that every thread verifies; it is shared and never modified.
     */
    private static String signResult = "MIIDmQYJKoZIhvcNAQcCoIIDijCCA4YCAQExCzAJBgUrDgMCGgUAMBIGCSqGSIb3DQEHAaAFBAMxMjOgggJ6MIICdjCCAd+gAwIBAgIEQE0AIzANBgkqhkiG9w0BAQUFADA0MREwDwYDVQQDEwhyb290MTAxOTENMAsGA1UECxMEdGVzdDEQMA4GA1UEChMHaW5mb3NlYzAeFw0wNTEwMjAwNTExMjlaFw0wODEwMjAwNTExMjlaMCIxDjAMBgNVBAMTBTN5ZWFyMRAwDgYDVQQKEwdpbmZvc2VjMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2ZBziLFmHYSymjqfX4HZ2d3/HH+gOiDpizeezeJ/fSGk+c76UQcTLI2gqUtwv5oYL3klxURORkEud2cQPY808LC6PjtYn2SR83lEJnT2KdvmSvhTxEGUHXL6qTOzYXXbQGrf4ZIfKGW9lHs6GZ0xGkg/G9j3xhevIlo9YryV+9wIDAQABo4GmMIGjMB8GA1UdIwQYMBaAFIJhNR9WneuNCAlQmSoK/u8N+g79MEIGA1UdHwQ7MDkwN6A1oDOkMTAvMQ0wCwYDVQQDEwRjcmwxMQwwCgYDVQQLEwNjcmwxEDAOBgNVBAoTB2luZm9zZWMwHQYDVR0OBBYEFC1FFj4FyHY72vNzRcpwD8lPWf/vMB0GA1UdJQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDCDANBgkqhkiG9w0BAQUFAAOBgQCYdu6XdGpR0rctFCbOyYWb9DU4OMpBkNaVTtlYG9Y1nLiHLBepsNi28qLd1JY9Eib1myJhHEs/+QFfj2nVvX6c4pokFnAxfjnjqedFtnqdecXBvFLWlxD3IlI4yUCf/l/LdByCPI+Gh9LEQ3EV9s20WmCwwHWkINYuf0ctrT3eqTGB4TCB3gIBATA8MDQxETAPBgNVBAMTCHJvb3QxMDE5MQ0wCwYDVQQLEwR0ZXN0MRAwDgYDVQQKEwdpbmZvc2VjAgRATQAjMAkGBSsOAwIaBQAwDQYJKoZIhvcNAQEBBQAEgYBgdLAlW6Jn5Pe8qQWOubch14aGd/68PJWNBvnRf1pAos1KArIoSkDxBJL4mcL1BGhnnNihuoiIAGBZIK2eLoDTu8hn3MXwLZtBBj38gp4Gwtnw6sVRSc4/rTtUrBPVFiZ1pGGjcOYNQ6Lvm8/qZr3gUzSkIEgA6rdxeDt1rddOOA==";
    private static long i = 0;
    private static boolean stopped = false;
    
    /**
     * static synchronized locks on the class object, so increments from all ten threads are
     * serialized and none is lost.
     */
    private static synchronized void add() {
        i++;
    }
    
    private static void initialize() throws Exception {
        NetSignAgent.initialize();
    }
    
    public void testVerify() {
        try {
            // The start time of the elapsed milliseconds printed below.
            long start = System.currentTimeMillis();
            NetSignResult result = NetSignAgent.attachedVerify(signResult, null, false);
            System.out.println(result.getStringResult("Sign_Subject") + ": " + (System.currentTimeMillis() - start));
            // Reached only when verification returned without exception, so i counts successes,
            // not attempts.
            add();
        } catch (ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch (NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
            
        }
    }
    
    public void run() {
        // Each worker checks its interrupt flag and stopped once per verification, so a call in
        // progress finishes before the thread ends.
        while( !Thread.interrupted() && !stopped) {
            testVerify();
        }
    }
    
    public static void main(String[] args) throws Exception {
        initialize();
        // This loop variable i shadows the static counter only inside the loop; the print below
        // reads the static field.
        for(int i=0;i<10;i++) {
            new LocalMutiTest().start();
        }
        // 300000 ms is five minutes of load; the 30000 ms wait after setting stopped lets running
        // calls finish before the total is printed.
        Thread.sleep(300000);
        stopped = true;
        Thread.sleep(30000);
        System.out.println("total: " + i);
    }

}
