/*
 * Encrypts a file for a certificate id and decrypts it back through NetSignAgent's file
 * operations. The static block passes a properties file to NetSignAgent.initialize when the class
 * is initialized, before main runs. main encrypts first because testDecrypt reads the cipher file
 * that testEncrypt writes, and decrypts it to a different plain file. Failures print a failed line
 * and go to handleException.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

public class TestSHZN {
    static{
        try{
            String configFile = "D:\\WORK\\myjava\\infosec\\netsign\\PBC2_COM_NetSign\\netsignagent.properties";
            NetSignAgent.initialize(configFile);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public static void main(String[] args) {
        testEncrypt();
        testDecrypt();
    }
    
    public static void testEncrypt(){
        String plainFile = "D:\\temp\\1.pdf";
        String cipherFile = "D:\\temp\\1.pdf.cipher";
        String encCertID = "12345678";
        try{
            NetSignAgent.SHZNFileEncrypt(plainFile,cipherFile,encCertID);
            System.out.println("encrypt successed.");
        }catch(Exception e){
            System.out.println("encrypt failed.");
            handleException(e);
        }
    }
    
    public static void testDecrypt(){
        String plainFile = "D:\\temp\\2.pdf";
        String cipherFile = "D:\\temp\\1.pdf.cipher";
        
        try{
            NetSignAgent.SHZNFileDecrypt(cipherFile, plainFile);
            System.out.println("decrypt successed.");
        }catch(Exception e){
            System.out.println("decrypt failed.");
            handleException(e);
        }
    }

    /**
     * Prints the code and message only for the two agent exception types; any other exception
     * leaves just the failed line printed by the caller.
     */
    private static void handleException(Exception e) {
        if(e instanceof NetSignAgentException){
            NetSignAgentException se = (NetSignAgentException)e;
            System.out.println("errorcode="+se.getErrorCode());
            System.out.println("errormsg="+se.getMessage());
        }
        
        if(e instanceof ServerProcessException){
            ServerProcessException se = (ServerProcessException)e;
            System.out.println("errorcode="+se.getErrorCode());
            System.out.println("errormsg="+se.getMessage());
        }
    }
    
    
    /**
     * Starts eight threads that each encrypt the same plain file into cipher files numbered 0 to
     * 7. The threads are not joined, so this returns at once.
     */
    private static void testParallel(){
        int tc = 8;
        
        TestSHZN test = new TestSHZN();
        
        for(int i=0;i<tc;i++){
            Thread t = new Thread(test.getEncrypt(i));
            t.start();
        }
    }
    
    /**
     * Encrypt is an inner class, so creating one from the static testParallel needs this enclosing
     * instance.
     */
    private Encrypt getEncrypt(int i){
        return new Encrypt(i);
    }
    
    public class Encrypt implements Runnable{
        
        private int i;
        
        public Encrypt(int i){
            this.i=i;
        }

        @Override
        public void run() {
            String plainFile = "D:\\1.pdf";
            String cipherFile = "D:\\"+i+".pdf.cipher";
            // Here the certificate id is a DN, while testEncrypt passes a plain digit string.
            String encCertID = "CN=5year,O=syn080924,C=cn";
            try{
                NetSignAgent.SHZNFileEncrypt(plainFile,cipherFile,encCertID);
                System.out.println("encrypt successed.");
            }catch(Exception e){
                System.out.println("encrypt failed.");
                handleException(e);
            }
        }
    }
}
