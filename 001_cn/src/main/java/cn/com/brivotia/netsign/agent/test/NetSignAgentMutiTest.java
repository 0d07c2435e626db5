/*
 * Long-running load test. initialize reads a stored signed message, a plaintext, a PKCS12 key
 * store and a stored envelope into static fields, then starts NetSignAgent. main starts 100
 * threads that loop over testVerify and testSign and bump a shared pass counter, and it ends the
 * loop after twelve hours by clearing the shutdown flag. A static shutdown hook prints how long
 * the JVM ran since start. Two further methods call SoftCryptoImpl directly with the key and chain
 * that initPFXConfig extracts, and two make and open envelopes through the agent.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;
import cn.com.brivotia.util.Base64;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class NetSignAgentMutiTest extends Thread {

    private static String signResult = null;
    private static byte[] plainText = null;
    private static String envelopeResult = null;
    private static String job = null;

    private synchronized void add() {
        i++;
    }

    private static int i = 0;

    private static byte[] byteResult;
    private static X509Certificate rootcert;
    private static PrivateKey privateKey = null;
    private static X509Certificate[] certChain = null;

    /**
     * Scans every alias for a key entry and a certificate entry; if several exist, the last one
     * seen of each kind wins. The certificate and chain are looked up under the key alias first,
     * with the certificate alias as fallback, and the results land in the static certChain and
     * privateKey.
     */
    public static void initPFXConfig(KeyStore wks) throws ChannelException {
        String label = null;
        try {
            String alias_key = null;
            String alias_cert = null;
            Enumeration e = wks.aliases();
            while (e.hasMoreElements()) {
                String alias = (String) e.nextElement();
                if (wks.isKeyEntry(alias)) {
                    alias_key = alias;
                }
                if (wks.isCertificateEntry(alias)) {
                    alias_cert = alias;
                }
            }
            // Fails only when the store has neither kind of entry.
            if (alias_key == null && alias_cert == null) {
                throw new ChannelException("PKCS12 Key Entry Not found");
            }
            X509Certificate cert = (X509Certificate) wks
                    .getCertificate(alias_key);
            if (cert == null) {
                cert = (X509Certificate) wks.getCertificate(alias_cert);
            }
            if (cert == null) {
                throw new ChannelException("Can not find certificate");
            }

            label = cert.getSubjectDN().toString();
            Certificate[] certlist = wks.getCertificateChain(alias_key);
            if (certlist == null) {
                certlist = wks.getCertificateChain(alias_cert);
            }
            if (certlist == null) {
                throw new ChannelException("Can not find certificate chain");
            }
            // Each chain element is cast to X509Certificate, so a non-X.509 entry raises
            // ClassCastException, which the catch below wraps.
            certChain = new X509Certificate[certlist.length];
            for (int i2 = 0; i2 < certlist.length; i2++) {
                certChain[i2] = (X509Certificate) certlist[i2];
            }
            privateKey = (PrivateKey) wks.getKey(alias_key, "".toCharArray());
            if (privateKey == null) {
                throw new ChannelException("Can not find private key");
            }
        } catch (Exception ex) {
            throw new ChannelException(ex);
        }
    }

    /**
     * Loads all static inputs in order and starts the agent only after every file has been read; a
     * failure at any step skips NetSignAgent.initialize and propagates to main.
     */
    private static void initialize() throws Exception {
        FileInputStream in = null;
        try {
            // Registers the provider so that the CertificateFactory and KeyStore lookups by
            // provider name below can find it.
            Security.addProvider(new InfosecProvider());
            in = new FileInputStream("resource/root.cer");
            CertificateFactory cf = CertificateFactory.getInstance("X509",
                    "INFOSEC");
            rootcert = (X509Certificate) cf.generateCertificate(in);
            in.close();
            System.out.println("get root cert");
            in = new FileInputStream("resource/signresult/jb5.txt");
            byteResult = new byte[in.available()];
            in.read(byteResult);
            // signResult keeps the stored signed message as text for testVerify. byteResult is
            // reassigned further down to the envelope file's bytes, and those are what testVerify1
            // decodes.
            signResult = new String(byteResult);
            in.close();

            in = new FileInputStream("resource/plaintext/263.txt");
            plainText = "1".getBytes();
            in.read(plainText);
            in = new FileInputStream("good.pfx");
            KeyStore wks = KeyStore.getInstance("PKCS12", "INFOSEC");
            wks.load(in, "1".toCharArray());
            // Fills certChain and privateKey, which only testSign1 reads.
            initPFXConfig(wks);
            in = new FileInputStream("resource/enveloperesult/263.txt");
            byteResult = new byte[in.available()];
            in.read(byteResult);
            envelopeResult = new String(byteResult);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        NetSignAgent.initialize();
    }

    /**
     * Verifies the Base64-decoded byteResult locally through SoftCryptoImpl instead of the agent;
     * any exception is printed and swallowed.
     */
    public void testVerify1() {
        try {
            SoftCryptoImpl.p7verify(Base64.decode(byteResult));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void testVerify() {
        try {
            NetSignAgent.attachedVerify(signResult, null,
                    false);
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
     * Signs plainText locally with the key and chain from initPFXConfig; any exception is printed
     * and swallowed.
     */
    public void testSign1() {
        try {
            SoftCryptoImpl.p7sign(privateKey, certChain, plainText,
                    true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void testSign() {
        try {
            // Requests an attached signature of plainText with SHA1 named as the algorithm; the
            // null and false arguments are passed through as is, and the result is discarded.
            NetSignAgent.attachedSignature(plainText,
                    null, "SHA1", false);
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

    public void testEnvelope() {
        // The envelope made for this subject is discarded, so only thrown exceptions are observed.
        String sub = "C=CN,O=infosec,OU=RA1,CN=ZPTest2";
        try {
            NetSignAgent.makeEnvelope(plainText, sub,
                    null);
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

    public void testDecryptEnvelope() {
        try {
            String sub = "C=CN,O=infosec,OU=RA1,CN=ZPTest2";
            NetSignAgent.decryptEnvelope(envelopeResult,
                    sub);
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
     * Loop flag for run: workers keep going while it is true, and main sets it false to stop them.
     */
    static boolean shutdown = true;
    /**
     * start is set in main after initialize, so the elapsed time the hook prints excludes loading;
     * count is the number of loop passes across all threads.
     */
    static long start;
    static long count;

    public void run() {

        // A pass counts even when testVerify or testSign reported an agent exception, since both
        // swallow those.
        while (shutdown) {
            testVerify();
            testSign();
            addcount();
        }
    }

    private static class ShutdownThread extends Thread {
        public void run() {
            System.out.println("last="
                    + (System.currentTimeMillis() - start));
        }
    }

    static {
        // Registered when the class loads, so the elapsed time prints on any normal JVM exit or
        // interrupt, including one during the long sleep in main.
        Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    }

    private static void addcount() {
        count++;
    }

    public static void main(String[] args) throws Exception {
        // The first argument, when given, is stored in job.
        if (args != null && args.length > 0) {
            job = args[0];
        }
        System.out.println("Test Verify and Sign!");
        initialize();
        start = System.currentTimeMillis();
        // Starts 100 workers. 43200000 ms is twelve hours, after which shutdown is cleared and
        // 5000 ms is allowed for passes in progress before count is printed.
        for (int ix = 0; ix < 100; ix++) {
            new NetSignAgentMutiTest().start();
        }
        Thread.sleep(43200000);
        shutdown = false;
        Thread.sleep(5000);
        System.out.println("totle count=" + count);

    }

}
