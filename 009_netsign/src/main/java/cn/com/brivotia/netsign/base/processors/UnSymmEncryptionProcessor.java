/*
 * Performs RSA public-key encryption or private-key decryption for one NetSign request, using the
 * Bouncy Castle provider. process copies the mode, the certificate DN and the data from the
 * request into instance fields and picks a key with getEncKey or getDecKey. It then runs the
 * Cipher and puts the output on a response built from the request. Key lookups report failure by
 * setting a negative result on that response instead of throwing, and the cipher runs only while
 * the result is still non-negative. setChannel must come before process, and because per-request
 * data lives in fields, one instance must not serve two requests at once.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import unnamed.Request;
import unnamed.Response;

/**
 * Unsymmetric encryption interface
 */
public class UnSymmEncryptionProcessor implements NetSignProcessor {

    /**
     * Supplies the log id, the debug and access loggers, the log level and envelope certificates
     * looked up by DN. It stays null until setChannel is called, yet process dereferences it at
     * once.
     */
    private ServerChannel channel = null;

    /**
     * Kept so that access logging and the final response can refer to the request as received.
     */
    private NetSignRequest nsreq = null;

    /**
     * The message inside nsreq, from which the mode, DN, keys, algorithm and data are read.
     */
    private NSMessage request = null;

    /**
     * Response for this request. Key lookups and the exception handler leave their error result
     * here for process to check.
     */
    private NSMessage res = null;

    /**
     * Prefix of the failure access line; the result code is appended when logging.
     */
    private String failedMsg = null;

    /**
     * Input when encrypting, overwritten with the decrypted bytes when decrypting.
     */
    private byte[] plainText = null;

    /**
     * DN used to look up the envelope certificate on the channel.
     */
    private String encDN = null;

    /**
     * Encryption key, taken from the request's key, the request's certificate or the channel's
     * certificate for the DN, in that order.
     */
    private PublicKey pubk = null;

    /**
     * Private key of the channel's envelope certificate, used only for decryption.
     */
    private PrivateKey prik = null;

    /**
     * Holds the bank ID field of the request, which process reads as the mode.
     */
    private String mod = null;

    /**
     * Input when decrypting, overwritten with the cipher output when encrypting.
     */
    private byte[] cryptoText = null;

    /**
     * A single provider object is passed straight to Cipher.getInstance, so it does not have to be
     * registered in the JVM's provider list.
     */
    private static final Provider BC = new BouncyCastleProvider();

    public UnSymmEncryptionProcessor() {
    }

    /**
     * Do process
     *
     * @param request
     *            Request
     * @return Response
     */
    public Response process(Request request) {
        // The request must be a NetSignRequest, or the cast throws before any response exists.
        this.nsreq = (NetSignRequest) request;
        this.request = nsreq.getNSMessage();
        // Example: with channel id 2 the prefix reads "2 <address> UnSymmEncryption failed:", and
        // the result code is appended when logging.
        this.failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(this.request.getAddress())
                .append(" UnSymmEncryption failed:").toString();
        this.res = ProcessUtil.createNSMessage(this.request);
        this.mod = this.request.getBankID();
        this.encDN = this.request.getEncCertDN();
        this.plainText = this.request.getPlainText();
        this.cryptoText = this.request.getCryptoText();
        try {
            // equals is called on the literal, so a null mode is handled and selects encryption.
            // Only the exact lowercase "dec" decrypts; "DEC" encrypts.
            if ("dec".equals(mod)) {
                getDecKey();
                // When no certificate or private key exists for the DN, getDecKey leaves a
                // negative result, and both decryption and setPlainText are skipped.
                if (res.getResult() >= 0) {
                    decrypt();
                    res.setPlainText(plainText);
                }
            } else {
                getEncKey();
                if (res.getResult() >= 0) {
                    encrypt();
                    res.setCryptoText(cryptoText);
                }
            }
        } catch (Exception e) {
            // Cipher failures such as a wrong key type, bad padding or input too long for the key
            // arrive here as exceptions, unlike key-lookup misses. They are passed along with res
            // to throwDetailException.
            ProcessUtil.throwDetailException(e, res);
        }
        // Either way, the access log gets a line prefixed by the channel id and the request
        // address. A failure also writes the request and result to the debug log.
        if (res.getResult() < 0) {
            ProcessUtil.log(this.channel.getDebugLogger(), this.channel.getId(), this.request, res);
            ProcessUtil.accessLog(this.channel.getAccessLogger(), failedMsg + res.getResult(), this.channel.getLogLevel(), nsreq, res);
        } else {
            ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(String.valueOf(this.channel.getId())).append(" ")
                    .append(this.request.getAddress()).append(" UnSymmEncryption success").toString(), this.channel.getLogLevel(), nsreq, res);
        }
        // The response wraps res together with the original request, whether the operation
        // succeeded or not.
        return NetSignResponse.createNetSignResponse(res, nsreq);
    }

    /**
     * Encrypt
     *
     */
    private void encrypt() throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException {
        // With PKCS#1 v1.5 padding the plaintext may be at most the key size in bytes minus 11.
        // For example, a 2048-bit key allows 256 − 11 = 245 bytes, and longer input fails in
        // doFinal.
        Cipher c = Cipher.getInstance(getTransformation(), BC);
        c.init(Cipher.ENCRYPT_MODE, pubk);
        cryptoText = c.doFinal(plainText);
    }

    /**
     * Decrypt
     *
     */
    private void decrypt() throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException {
        // cryptoText has to fit in one RSA block and match the padding that getTransformation
        // chooses, otherwise doFinal throws.
        Cipher c = Cipher.getInstance(getTransformation(), BC);
        c.init(Cipher.DECRYPT_MODE, prik);
        plainText = c.doFinal(cryptoText);
    }

    /**
     * Get the enc key
     */
    private void getEncKey() {
        // A key sent in the request takes priority over any certificate, and the request's own
        // certificate takes priority over the channel lookup.
        pubk = request.getPublicKey();
        if (pubk != null)
            return;
        if (request.getCert() != null) {
            pubk = request.getCert().getPublicKey();
            return;
        }
        // Reached only when the request carries neither a key nor a certificate. A miss sets
        // CANNOT_FOUND_ENC_CERT_BY_DN with the DN appended, and process then skips encryption.
        NetSignX509Certificate cert = channel.getEnvelopeCert(encDN);
        if (cert == null) {
            res.setResult(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN) + ": " + encDN);
            return;
        }
        pubk = cert.getPublicKey();
    }

    /**
     * Get the dec key
     */
    private void getDecKey() {
        // Decryption always uses a channel certificate, never a key from the request. A
        // certificate without a private key is reported with the same code as a missing one.
        NetSignX509Certificate cert = channel.getEnvelopeCert(encDN);
        if (cert == null || cert.getPrivateKey() == null) {
            res.setResult(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN) + ": " + encDN);
            return;
        }
        prik = cert.getPrivateKey();
    }

    /**
     * set channel
     */
    @Override
    public void setChannel(ServerChannel channel) {
        // Must be called before process, which reads the channel's id, loggers and certificates.
        this.channel = channel;
    }

    /**
     * The cipher mode and padding of the request as the agents send it ("/ECB/PKCS1Padding", RSA
     * put in front) or whole ("RSA/ECB/PKCS1Padding"); a raw request (TSA flag) without one uses no padding.
     */
    private String getTransformation() {
        // The request's algorithm field is reused here as the asymmetric transformation.
        String t = request.getSymmetricalAlg();
        // An empty string counts as absent. For example, "/NONE/NoPadding" becomes
        // "RSA/NONE/NoPadding", while a value without a leading slash is used exactly as given.
        if (t != null && t.length() > 0)
            return t.startsWith("/") ? "RSA" + t : t;
        // With no algorithm given, a set TSA flag selects raw RSA, so the input must be no longer
        // than the modulus.
        return request.getUsedTSA() ? "RSA/ECB/NoPadding" : "RSA/ECB/PKCS1Padding";
    }
}
