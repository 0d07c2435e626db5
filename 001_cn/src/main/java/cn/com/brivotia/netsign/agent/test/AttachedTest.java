/*
 * Drives NetSignAgent's attached signing and verifying by hand. initialize starts the agent, sends
 * its debug output to resource/out.txt and loads the plaintexts and stored Base64 signing results
 * from the resource folder. Each test calls the agent, prints one named field of the
 * NetSignResult, and catches the agent's two exception types, printing their trace, code and
 * message so the run goes on. main runs only testVerify263 and then flushes and closes the debug
 * writer in a finally block.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class AttachedTest {
    /**
     * Base64 signed data passed unchanged to attachedVerify by testVerifyTmp, so that check needs
     * no result file.
     */
    private static final String signResultTmp = "MIIDmAYJKoZIhvcNAQcCoIIDiTCCA4UCAQExCzAJBgUrDgMCGgUAMBEGCSqGSIb3DQEHAaAEBAJzYaCCAnowggJ2MIIB36ADAgECAgRATQAjMA0GCSqGSIb3DQEBBQUAMDQxETAPBgNVBAMTCHJvb3QxMDE5MQ0wCwYDVQQLEwR0ZXN0MRAwDgYDVQQKEwdpbmZvc2VjMB4XDTA1MTAyMDA1MTEyOVoXDTA4MTAyMDA1MTEyOVowIjEOMAwGA1UEAxMFM3llYXIxEDAOBgNVBAoTB2luZm9zZWMwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALZkHOIsWYdhLKaOp9fgdnZ3f8cf6A6IOmLN57N4n99IaT5zvpRBxMsjaCpS3C/mhgveSXFRE5GQS53ZxA9jzTwsLo+O1ifZJHzeUQmdPYp2+ZK+FPEQZQdcvqpM7NhddtAat/hkh8oZb2UezoZnTEaSD8b2PfGF68iWj1ivJX73AgMBAAGjgaYwgaMwHwYDVR0jBBgwFoAUgmE1H1ad640ICVCZKgr+7w36Dv0wQgYDVR0fBDswOTA3oDWgM6QxMC8xDTALBgNVBAMTBGNybDExDDAKBgNVBAsTA2NybDEQMA4GA1UEChMHaW5mb3NlYzAdBgNVHQ4EFgQULUUWPgXIdjva83NFynAPyU9Z/+8wHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUFBwMIMA0GCSqGSIb3DQEBBQUAA4GBAJh27pd0alHSty0UJs7JhZv0NTg4ykGQ1pVO2Vgb1jWcuIcsF6mw2Lbyot3Ulj0SJvWbImEcSz/5AV+PadW9fpzimiQWcDF+OeOp50W2ep15xcG8UtaXEPciUjjJQJ/+X8t0HII8j4aH0sRDcRX2zbRaYLDAdaQg1i5/Ry2tPd6pMYHhMIHeAgEBMDwwNDERMA8GA1UEAxMIcm9vdDEwMTkxDTALBgNVBAsTBHRlc3QxEDAOBgNVBAoTB2luZm9zZWMCBEBNACMwCQYFKw4DAhoFADANBgkqhkiG9w0BAQEFAASBgAsH2cLqsDvvsK5PYzJ23FGKMHKBIoJ7rWTz/vSDuyF61Mi4knEgslAroPKQLc7gOlvbZD1OyyLCWs/zVeq31gyCWbHfXdGLg1KHkt6IDTWg1q5Qc6DBf7N285qnkU2jTt0O8OtROWyYqqZbVsIBVMeUGWsBqnMEdNHlTS+0mtJG";
    
    private byte[] plainText263 = null;
    private byte[] plainText1M = null;
    private String signResult263 = null;
    private String signResult1M = null;
    
    /**
     * Subject string passed to attachedSignature by both signing tests.
     */
    private String subject = "CN=good,O=exampleorg";
    
    //是否写入结果文件
    private boolean writeFlag = false;
    
    /**
     * Sizes the buffer from in.available() and fills it with one read call; the stream is closed
     * in finally, and a close exception is swallowed so it cannot hide the method's own result or
     * exception.
     */
    private byte[] readBytes(String fileName) throws IOException{
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            return bytes;
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Encodes the text with the platform default charset and replaces any existing file of that
     * name.
     */
    private void writeString(String text, String fileName) throws IOException{
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            out.write(text.getBytes());
            out.flush();
        } finally {
            if(out != null){
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * The agent is initialized before anything else; a missing resource file ends the method with
     * an IOException after the debug writer is already set.
     */
    public void initialize() throws Exception{
        //初始化
        NetSignAgent.initialize();
        
        // Opening this stream truncates any earlier out.txt.
        PrintWriter writer = new PrintWriter(new FileOutputStream("resource/out.txt"));
        //设置调试用输出流
        NetSignAgent.setDebugWriter(writer);
        
        //初始化原文和签名数据
        plainText263 = readBytes("resource/plaintext/263.txt");
        plainText1M = readBytes("resource/plaintext/1M.txt");
        // The stored signing results are read back as text with the default charset, matching how
        // writeString saved them.
        signResult263 = new String(readBytes("resource/signresult/263.txt"));
        signResult1M = new String(readBytes("resource/signresult/1M.txt"));
    }
    
    //测试263字节的小数据的签名功能
    public void testSign263() throws Exception{
        // Prints the Base64_Signed_Text field; only with writeFlag set does it save that text to
        // the file that initialize later loads for testVerify263.
        try {
            NetSignResult result = NetSignAgent.attachedSignature(
                    plainText263, subject, null, false);
            System.out.println(result.getStringResult(
                    "Base64_Signed_Text"));
            if(writeFlag){
                writeString(result.getStringResult(
                    "Base64_Signed_Text"),
                    "resource/signresult/263.txt");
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
    
    //测试1M字节的大数据的签名功能
    public void testSign1M() throws Exception{
        // Same flow as testSign263 with the 1M plaintext and its own result file.
        try {
            NetSignResult result = NetSignAgent.attachedSignature(
                    plainText1M, subject, null, false);
            System.out.println(result.getStringResult(
                    "Base64_Signed_Text"));
            
            if(writeFlag){
                writeString(result.getStringResult(
                    "Base64_Signed_Text"),
                    "resource/signresult/1M.txt");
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
    
    //测试263字节的小数据的验签功能
    public void testVerify263() throws Exception{
        // Verifies the stored 263-byte result and prints the Sign_Subject field of the answer.
        try {
            NetSignResult result = NetSignAgent.attachedVerify(
                    signResult263, null, false);
            System.out.println(result.getStringResult(
                    "Sign_Subject"));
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
    
    /**
     * Verifies the embedded signResultTmp rather than a file.
     */
    public void testVerifyTmp() throws Exception{
        try {
            NetSignResult result = NetSignAgent.attachedVerify(
                    signResultTmp, null, false);
            System.out.println(result.getStringResult(
                    "Sign_Subject"));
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
    
    //测试1M字节的大数据的验签功能
    public void testVerify1M() throws Exception{
        // Verifies the stored 1M result; its file must exist before initialize runs.
        try {
            NetSignResult result = NetSignAgent.attachedVerify(
                    signResult1M, null, false);
            System.out.println(result.getStringResult(
                    "Sign_Subject"));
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
    
    /**
     * Only the 263-byte verify is run; the finally block flushes and closes the agent's debug
     * writer even when initialize or the test throws, and the null check skips that step when
     * getDebugWriter gives no writer.
     */
    public static void main(String[] args) throws Exception{
        try {
            AttachedTest test = new AttachedTest();
            test.initialize();
            test.testVerify263();
        } finally{
            PrintWriter writer = NetSignAgent.getDebugWriter();
            if(writer != null){
                writer.flush();
                writer.close();
            }
        }
    }
}
