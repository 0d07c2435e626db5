/*
 * Checks a signature over a digest that is computed locally. main loads agent settings from a
 * properties file into NetSignAgent.initialize and then calls verify. verify hashes a fixed string
 * with SHA1, decodes a Base64 signature, reads a certificate from disk and passes all three to
 * NetSignAgent.digestVerify.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.PropertyResourceBundle;

public class TestDigestVerify
{

    public static void main(String[] args)
    {
        try
        {
            FileInputStream in = new FileInputStream("E:\\myjava\\infosec\\netsign\\ABC_Agent\\netsignagent.properties");
            PropertyResourceBundle res = new PropertyResourceBundle(in);
            NetSignAgent.initialize(res);
            verify();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private static void verify()
    {
        // digest and cert start as null and stay null if their step throws. Each such failure is
        // printed, and the code goes on to digestVerify anyway.
        byte[] digest = null;
        try
        {
            MessageDigest dig = MessageDigest.getInstance("SHA1");
            digest = dig.digest("11111111".getBytes());
            // Prints the computed digest in Base64 for inspection.
            System.out.println(Base64.encode(digest));
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        String signedB64 = "z85bYDzMADlN7TT3NabTHI18MgaogLeval1+8Lk35Ien/k6LgTrxdCZbGFedRUNdGz6v/ruKzQH1ubW4HxNMFE/ceENXFg5rQ2KAff2PHphNyDHqFNiuy51GZQJBodynWKmPiks0Ygj3lmw3HKu6146qz0eETpbsNa6S6oWVDKY=";
        byte[] signed = Base64.decode(signedB64);
        X509Certificate cert = null;
        try
        {
            FileInputStream in = new FileInputStream("d:/temp/5yearb64.cer");
            // The buffer is sized from available() and filled by a single read;
            // generateCertificate then parses those bytes.
            byte[] bs = new byte[in.available()];
            in.read(bs);
            cert = NetSignAgent.generateCertificate(bs);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // No value is returned, so success means reaching the next line. Either agent
            // exception prints its error code and message.
            NetSignAgent.digestVerify(digest, signed, cert);
            System.out.println("verify passed");
        }catch(NetSignAgentException e)
        {
        	System.out.println("errorCode:"+e.getErrorCode());
        	System.out.println("errorMessage:"+e.getMessage());
        }catch(ServerProcessException e)
        {
        	System.out.println("errorCode:"+e.getErrorCode());
        	System.out.println("errorMessage:"+e.getMessage());
        }
    }

}
