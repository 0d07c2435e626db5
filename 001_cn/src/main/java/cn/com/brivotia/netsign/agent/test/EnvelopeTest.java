/*
 * Exercises the NetSignAgent envelope calls against fixed inputs. initialize starts the agent and
 * loads two plaintexts and four stored Base64 envelopes into fields. main then runs four make
 * tests followed by four decrypt tests. The make tests envelope a plaintext for one certificate
 * subject with makeEnvelope or makeMSEnvelope, and can save the result as a reference file; the
 * decrypt tests open the stored envelopes with the matching decrypt call. Every test prints OK
 * when no exception is thrown, and otherwise prints the stack trace, error code and message of the
 * agent exception.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class EnvelopeTest {
	
    /**
     * Plaintext inputs; they stay null until initialize reads them, so each test depends on
     * initialize having run first.
     */
    private byte[] plainText263 = null;
    private byte[] plainText1M = null;
    /**
     * Stored Base64 envelopes for the decrypt tests; the MS pair is opened with decryptMSEnvelope,
     * the other pair with decryptEnvelope.
     */
    private String envelopeResult263 = null;
    private String envelopeResult1M = null;
    private String envelopeMSResult263 = null;
    private String envelopeMSResult1M = null;
    
    /**
     * Certificate subject DN used both to make every envelope and to decrypt it, so make and
     * decrypt target the same certificate.
     */
    private String subject = "C=CN,O=infosec,OU=RA1,CN=zptest1";
    
    /**
     * When true, each make test overwrites its reference file under resource/enveloperesult. Those
     * files are read only in initialize, so a regenerated envelope reaches the decrypt tests on
     * the next run, not the current one.
     */
    private boolean writeFlag = false;
    
    /**
     * Sizes the array from available() and fills it with one read call; the stream is closed in
     * finally, and a failing close is ignored so it cannot replace the read result or its
     * exception.
     */
    private byte[] readBytes(String fileName) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            return bytes;
        } finally {
            if(in != null) {
                try{in.close();} catch(Exception e) {}
            }
        }
    }
    
    /**
     * getBytes() uses the platform default charset, as new String(bytes) in initialize does, so a
     * saved envelope reads back as the same text on the same platform.
     */
    private void writeString(String text, String fileName) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            out.write(text.getBytes());
            out.flush();
        } finally {
            if(out != null) {
                try{out.close();} catch(Exception e) {}
            }
        }
    }
    
    /**
     * Starts the agent, then fills all six input fields; a missing file throws IOException and
     * stops main before any test runs.
     */
    public void initialize() throws Exception {
        NetSignAgent.initialize();
        plainText263 = readBytes("resource/plaintext/263.txt");
        plainText1M = readBytes("resource/plaintext/1M.txt");
        envelopeResult263 = new String(readBytes("resource/enveloperesult/263.txt"));
        envelopeResult1M = new String(readBytes("resource/enveloperesult/1M.txt"));
        envelopeMSResult263 = new String(readBytes("resource/enveloperesult/263MS.txt"));
        envelopeMSResult1M = new String(readBytes("resource/enveloperesult/1MMS.txt"));
    }
    
    public void testEnvelope263() throws Exception {
        try {
            // The Base64 envelope is taken from the result under the key Base64_Enveloped_Text;
            // the trailing null is passed through as is.
            NetSignResult result = NetSignAgent.makeEnvelope(plainText263, subject, null);
            String envelopedStr = result.getStringResult("Base64_Enveloped_Text");
            if(writeFlag) {
                writeString(envelopedStr, "resource/enveloperesult/263.txt");
            }
            // OK only means no exception was thrown; the new envelope is not compared with
            // envelopeResult263.
            System.out.println("OK");
        } catch(ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch(NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
            
        }
    }
    
    public void testEnvelope1M() throws Exception {
        try {
            NetSignResult result = NetSignAgent.makeEnvelope(plainText1M, subject, null);
            String envelopedStr = result.getStringResult("Base64_Enveloped_Text");
            if(writeFlag) {
                writeString(envelopedStr, "resource/enveloperesult/1M.txt");
            }
            System.out.println("OK");
        } catch(ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch(NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
        }
    }
    
    public void testMSEnvelope263() throws Exception {
        try {
            // The same subject fills both subject parameters of makeMSEnvelope, and the two
            // trailing arguments are null.
            NetSignResult result = NetSignAgent.makeMSEnvelope(plainText263, subject, subject, null, null);
            String envelopedStr = result.getStringResult("Base64_Enveloped_Text");
            if(writeFlag) {
                writeString(envelopedStr, "resource/enveloperesult/263MS.txt");
            }
            System.out.println("OK");
        } catch(ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch(NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
        }
    }
    
    public void testMSEnvelope1M() throws Exception {
        try {
            NetSignResult result = NetSignAgent.makeMSEnvelope(plainText1M, subject, subject, null, null);
            String envelopedStr = result.getStringResult("Base64_Enveloped_Text");
            if(writeFlag) {
                writeString(envelopedStr, "resource/enveloperesult/1MMS.txt");
            }
            System.out.println("OK");
        } catch(ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch(NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
        }
    }
    
    public void testDecrypt263() throws Exception {
        try {
            // The plaintext is fetched under Byte_Array_Plain_Text but discarded, so it is never
            // checked against plainText263; only a thrown exception marks failure.
            NetSignResult result = NetSignAgent.decryptEnvelope(envelopeResult263, subject);
            result.getByteArrayResult("Byte_Array_Plain_Text");
            System.out.println("OK");
        } catch(ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch(NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
        }
    }
    
    public void testDecrypt1M() throws Exception {
        try {
            NetSignResult result = NetSignAgent.decryptEnvelope(envelopeResult1M, subject);
            result.getByteArrayResult("Byte_Array_Plain_Text");
            System.out.println("OK");
        } catch(ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch(NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
        }
    }
    
    public void testMSDecrypt263() throws Exception {
        try {
            NetSignResult result = NetSignAgent.decryptMSEnvelope(envelopeMSResult263, subject);
            result.getByteArrayResult("Byte_Array_Plain_Text");
            System.out.println("OK");
        } catch(ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch(NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
        }
    }
    
    public void testMSDecrypt1M() throws Exception {
        try {
            NetSignResult result = NetSignAgent.decryptMSEnvelope(envelopeMSResult1M, subject);
            result.getByteArrayResult("Byte_Array_Plain_Text");
            System.out.println("OK");
        } catch(ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch(NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
        }
    }
    
    /**
     * initialize must come first; the decrypt tests use the envelopes loaded then, not the ones
     * the make tests just produced.
     */
    public static void main(String[] args) throws Exception {
        EnvelopeTest test = new EnvelopeTest();
        test.initialize();
        test.testEnvelope263();
        test.testEnvelope1M();
        test.testMSEnvelope263();
        test.testMSEnvelope1M();
        test.testDecrypt263();
        test.testDecrypt1M();
        test.testMSDecrypt263();
        test.testMSDecrypt1M();
    }

}
