/*
 * Drives NetSignAgent's detached signing and verifying. initialize starts the agent and loads the
 * plaintexts and the stored _D signing results. main then signs both plaintexts and verifies each
 * stored result against its plaintext. Each test prints one field of the NetSignResult and catches
 * the agent's two exception types, so a failure in one step does not stop the later ones.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DetachedTest {
    private byte[] plainText263 = null;
    private byte[] plainText1M = null;
    private String signResult263 = null;
    private String signResult1M = null;
    
    /**
     * Subject string passed to detachedSignature by both signing tests.
     */
    private String subject = "CN=testuser1,OU=RA1,O=exampleorg,C=CN";
    
    //是否写入结果文件
    private boolean writeFlag = false;
    
    /**
     * One read into a buffer sized by in.available(); the stream is closed in finally, ignoring
     * close errors.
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
     * Writes the text in the default charset and overwrites the file.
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
     * Unlike AttachedTest, no debug writer is set here; all four files must exist or initialize
     * throws IOException.
     */
    public void initialize() throws Exception{
        //初始化
        NetSignAgent.initialize();
    
        //初始化原文和签名数据
        plainText263 = readBytes("resource/plaintext/263.txt");
        plainText1M = readBytes("resource/plaintext/1M.txt");
        // These _D files hold the detached results that the verify tests check.
        signResult263 = new String(readBytes("resource/signresult/263_D.txt"));
        signResult1M = new String(readBytes("resource/signresult/1M_D.txt"));
    }
    
    //测试263字节的小数据的签名功能
    public void testSign263() throws Exception{
        // Signs the 263-byte plaintext and prints Base64_Signed_Text; with writeFlag set, the text
        // replaces 263_D.txt, but the verify tests still use the copy loaded by initialize.
        try {
            NetSignResult result = NetSignAgent.detachedSignature(
                    plainText263, subject, null, false);
            System.out.println(result.getStringResult(
                    "Base64_Signed_Text"));
            if(writeFlag){
                writeString(result.getStringResult(
                    "Base64_Signed_Text"),
                    "resource/signresult/263_D.txt");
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
        // Same as testSign263 for the 1M plaintext and 1M_D.txt.
        try {
            NetSignResult result = NetSignAgent.detachedSignature(
                    plainText1M, subject, null, false);
            System.out.println(result.getStringResult(
                    "Base64_Signed_Text"));
            
            if(writeFlag){
                writeString(result.getStringResult(
                    "Base64_Signed_Text"),
                    "resource/signresult/1M_D.txt");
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
        // A detached result does not carry the data, so the original plaintext goes in together
        // with the stored signature; Sign_Subject is printed.
        try {
            NetSignResult result = NetSignAgent.detachedVerify(
                    plainText263, signResult263, null, false);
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
        // Same check for the 1M plaintext and its stored result.
        try {
            NetSignResult result = NetSignAgent.detachedVerify(
                    plainText1M, signResult1M, null, false);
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
     * Runs the steps in order: both signs, then both verifies against the results loaded at
     * initialize.
     */
    public static void main(String[] args) throws Exception{
        DetachedTest test = new DetachedTest();
        test.initialize();
        test.testSign263();
        test.testSign1M();
        test.testVerify263();
        test.testVerify1M();
    }
}
