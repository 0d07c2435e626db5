/*
 * Command-line driver that runs the signing agent's attached sign, attached verify, envelope and
 * MS envelope operations against fixed files under resource/. main loads the stored signature text
 * and the plaintext into instance fields through initialize, then initializes the agent and runs
 * the one operation named by its first argument. The test methods read those fields, so initialize
 * must run before any of them. Each test prints values it pulls from the returned result by key,
 * and on a server-side or agent failure it prints the stack trace, error code and message instead
 * of throwing.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

public class NetSignAgentTest {
    
    /**
     * Signed text read by initialize from the stored signature file and used only by testVerify;
     * stays null until initialize runs.
     */
    private String signResult = null;
    /**
     * Plaintext bytes read by initialize; the input for testSign, testEnvelope and testMSEnvelope.
     */
    private byte[] plainText = null;
    
    private void writeResult(String result) {
        try {
            FileOutputStream out = new FileOutputStream("resource/signresult/1M.txt");
            out.write(result.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void initialize() throws Exception{
        FileInputStream in = null;
        try {
            in = new FileInputStream("resource/signresult/jb5.txt");
            // The buffer is sized from available() and filled with one read call; the bytes then
            // become a string in the platform default charset.
            byte[] byteResult = new byte[in.available()];
            in.read(byteResult);
            signResult = new String(byteResult);
            // The first stream is closed here because in is reassigned next, and the finally block
            // only ever sees the second stream.
            in.close();
            in = new FileInputStream("resource/plaintext/263.txt");
            plainText = new byte[in.available()];
            in.read(plainText);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {}
            }
        }
    }
    
    public void testVerify() throws Exception {
        try {
            // Verifies the stored attached signature, then reads the signer subject and the
            // embedded plaintext from the result by their keys.
            NetSignResult result = NetSignAgent.attachedVerify(signResult, null, false);
            System.out.println(result.getStringResult("Sign_Subject"));
            byte[] plainText = result.getByteArrayResult("Byte_Array_Plain_Text");
            // The recovered plaintext is parsed as form data; getFormItems and getFileItems may
            // each return null, which is why both are checked before looping.
            String[] formItems = NetSignResult.getFormItems(plainText);
            if (formItems != null) {
                for (int i = 0; i < formItems.length; i++) {
                    System.out.println(formItems[i]);
                }
            }
            // Keys are file-name strings and values are byte arrays, as the casts below require;
            // each file's content is printed with the default charset.
            Map fileItems = NetSignResult.getFileItems(plainText);
            if (fileItems != null) {
                Iterator it = fileItems.keySet().iterator();
                while (it.hasNext()) {
                    String fileName = (String)it.next();
                    System.out.println(new StringBuffer("FileName: ").append(fileName).toString());
                    System.out.println(new String((byte[])fileItems.get(fileName)));
                }
            }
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
    
    public void testSign() throws Exception {
        try {
            // Produces an attached signature over the loaded plaintext and prints the signed text
            // stored in the result under its Base64 key.
            NetSignResult result = NetSignAgent.attachedSignature(plainText, null, null, false);
            System.out.println(result.getStringResult("Base64_Signed_Text"));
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
    
    public void testEnvelope() throws Exception {
        // The same subject both builds and opens the envelope, so a successful round trip prints
        // the original plaintext.
        String sub = "C=CN,O=infosec,OU=RA1,CN=ZPTest2";
        try {
            NetSignResult result = NetSignAgent.makeEnvelope(plainText, sub, null);
            String envelopedStr = result.getStringResult("Base64_Enveloped_Text");
            System.out.println(envelopedStr);
            // The enveloped string from the first call is passed straight back in, which makes
            // this a round-trip check.
            result = NetSignAgent.decryptEnvelope(envelopedStr, sub);
            byte[] decryptBytes = result.getByteArrayResult("Byte_Array_Plain_Text");
            System.out.println(new String(decryptBytes));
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
    
    public void testMSEnvelope() throws Exception {
        String sub = "C=CN,O=infosec,OU=RA1,CN=ZPTest2";
        try {
            // The subject fills both of the first two string parameters, and the same subject then
            // decrypts the envelope below.
            NetSignResult result = NetSignAgent.makeMSEnvelope(plainText, sub, sub, null, null);
            String envelopedStr = result.getStringResult("Base64_Enveloped_Text");
            System.out.println(envelopedStr);
            result = NetSignAgent.decryptMSEnvelope(envelopedStr, sub);
            byte[] decryptBytes = result.getByteArrayResult("Byte_Array_Plain_Text");
            System.out.println(new String(decryptBytes));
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

    
    public static void main(String[] args) throws Exception {
        
        String job = null;
        
        // With no argument job stays null, equalsIgnoreCase matches none of the branches, and main
        // only performs the two initializations.
        if (args != null && args.length > 0) {
            job = args[0];
        }

        NetSignAgentTest test = new NetSignAgentTest();
        // The resource files are loaded before the agent starts, so a missing file aborts main
        // before NetSignAgent.initialize is reached.
        test.initialize();
        NetSignAgent.initialize();
        
        if ("sign".equalsIgnoreCase(job)) {
            test.testSign();
        } else if ("verify".equalsIgnoreCase(job)) {
            test.testVerify();
        } else if ("envelope".equalsIgnoreCase(job)) {
            test.testEnvelope();
        } else if ("msenvelope".equalsIgnoreCase(job)) {
            test.testMSEnvelope();
        }
    }
}
