/*
 * Static helpers that exercise the agent's raw signature and raw verify calls on a small and a
 * large input. initialize must run first: it starts the agent, loads both plaintext files and both
 * stored signature files, and builds the certificate used for verifying. The sign methods write
 * fresh signature text back to those same signature files, so a later initialize picks it up for
 * the verify methods. Server-side and agent failures are printed with their error code and message
 * rather than thrown.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TestRawSign {
    
    private static byte[] plaintextlowdata = null;

    private static byte[] plaintextbigdata = null;

    private static String signresultlowdata = null;

    private static String signresultbigdata = null;

    /**
     * Certificate handed to rawVerify; parsed in initialize from resource/good.cer.
     */
    private static X509Certificate signcert = null;
    
    public static void initialize() throws Exception {
        NetSignAgent.initialize();
        // Each file is read into a buffer sized by available() with one read call and closed
        // before the stream variable is reused.
        FileInputStream in = new FileInputStream("resource/plaintext/263.txt");
        plaintextlowdata = new byte[in.available()];
        in.read(plaintextlowdata);
        in.close();
        in = new FileInputStream("resource/plaintext/1M.txt");
        plaintextbigdata = new byte[in.available()];
        in.read(plaintextbigdata);
        in.close();
        in = new FileInputStream("resource/rawsign/1M.txt");
        byte[] signresultbigdatabyte = new byte[in.available()];
        in.read(signresultbigdatabyte);
        in.close();
        signresultbigdata = new String(signresultbigdatabyte);
        in = new FileInputStream("resource/rawsign/263.txt");
        byte[] signresultlowdatabyte = new byte[in.available()];
        in.read(signresultlowdatabyte);
        in.close();
        signresultlowdata = new String(signresultlowdatabyte);
        in = new FileInputStream("resource/good.cer");
        // Requests a specific named provider; getInstance throws NoSuchProviderException when that
        // provider is not installed, and the exception propagates out of initialize.
        CertificateFactory factory = CertificateFactory.getInstance("X509", "INFOSEC");
        signcert = (X509Certificate)factory.generateCertificate(in);
    }

    public static void RawSignlowdata() {
        try {
            // Signs the bytes of the string "1"; RawVerifylowdata verifies those same bytes, so
            // the file written here is what it checks against.
            NetSignResult result = NetSignAgent.rawSignature("1".getBytes(), null, false);
            // FileWriter replaces the file's contents using the default charset; this is the file
            // initialize reads into signresultlowdata.
            FileWriter fout = new FileWriter(new File("resource/rawsign/263.txt"));
            fout.write(result.getStringResult("Base64_Signed_Text"));
            fout.close();
        } catch (ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch (NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
        } catch (IOException fnf) {
            fnf.printStackTrace();
        }
    }

    public static void RawSignbigdata() {
        try {
            // Signs the whole large plaintext and stores the result where initialize reads
            // signresultbigdata.
            NetSignResult result = NetSignAgent.rawSignature(plaintextbigdata, null, false);
            FileWriter fout = new FileWriter(new File("resource/rawsign/1M.txt"));
            fout.write(result.getStringResult("Base64_Signed_Text"));
            fout.close();
        } catch (ServerProcessException e) {
            e.printStackTrace();
            System.out.println(e.getErrorCode());
            System.out.println(e.getMessage());
        } catch (NetSignAgentException ae) {
            ae.printStackTrace();
            System.out.println(ae.getErrorCode());
            System.out.println(ae.getMessage());
        } catch (IOException fnf) {
            fnf.printStackTrace();
        }
    }
    
    public static void RawVerifylowdata() {
        try {
            // The return value is discarded, so success shows only as the absence of printed error
            // output.
            NetSignAgent.rawVerify("1".getBytes(), signresultlowdata, null, signcert);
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
    
    public static void RawVerifybigdata() {
        try {
            NetSignAgent.rawVerify(plaintextbigdata, signresultbigdata, null, signcert);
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
    }
}
