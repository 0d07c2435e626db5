package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jca.security.cert.CertificateFactory;
import cn.com.brivotia.jcajce.jce.PKCS7SignedDataFX;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.BarCodeParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.TimeStampToken;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.oscca.encryption.SM3Digest;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class NetSignAgent {

    private static PrintWriter _writer = null;

    @SuppressWarnings("deprecation")
    public static NetSignResult detachedAfterwardsVerify(byte plainText[], String signedText, boolean isTransCertificate) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedAfterwardsVerifyProcessor");
        byte cert[] = NetSignAgentUtil.decode(signedText);
        byte plain[] = plainText;
        // Zipping runs before encryption in every call. The request is passed to both steps,
        // presumably so each can record on it what it did. Swapping the two steps would change the
        // bytes the server receives.
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        
        req.setCryptoText(cert);
        req.setPlainText(plain);
        req.setTransCert(isTransCertificate);
        NSMessageOpt res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
    
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult detachedSignature(byte plainText[], String signUserDN, String digestAlg, boolean tsaStatus) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);
        req.setUsedTSA(tsaStatus);
        req.setSignCertDN(signUserDN);
        req.setDigestAlg(digestAlg);
        NSMessage res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult detachedSignWithPFX(byte plainText[], String digestAlg, byte pfxData[], String pfxPasswd, boolean TSASwitch) throws NetSignAgentException, ServerProcessException {
    	NSMessage req = NetSignAgentUtil.createMessage("DetachedSignWithPFXProcessor");
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);
        req.setUsedTSA(TSASwitch);
        req.setDigestAlg(digestAlg);
        // The PFX bytes go in the hash-value field and the password bytes in the TSA-text field.
        // The server is expected to read them from these slots. The password is encoded with the
        // platform default charset, and a null password throws a NullPointerException.
        req.setHashValue(pfxData);
        req.setTSAText(pfxPasswd.getBytes());
        
        NSMessage res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult detachedVerify(byte plainText[], byte cert[], String TSAUserDN, boolean isTransCertificate) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        byte sign[] = cert;
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setCryptoText(sign);
        req.setPlainText(plain);
        NetSignAgentUtil.checkAndSetTSA(TSAUserDN, req);
        req.setTransCert(isTransCertificate);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
        
        freeObjects(req, res);
        return result;
    }

    @SuppressWarnings("deprecation")
    public static NetSignResult detachedVerify(byte plainText[], byte cert[], String digestAlg, String TSAUserDN, boolean isTransCertificate) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        byte sign[] = cert;
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        // Only this overload zips and encrypts the signature bytes as well as the plain text. The
        // other detachedVerify overloads send the signature unchanged.
        sign = NetSignAgentUtil.checkAndZip(sign, req);
        sign = NetSignAgentUtil.checkAndEncrypt(sign, req);
        
        req.setCryptoText(sign);
        req.setPlainText(plain);
        NetSignAgentUtil.checkAndSetTSA(TSAUserDN, req);
        req.setTransCert(isTransCertificate);
        req.setDigestAlg(digestAlg);
        
        NSMessageOpt res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
        
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult detachedVerify(byte plainText[], String signature, String stampUserDN, boolean isTransCertificate) throws NetSignAgentException, ServerProcessException {
    	NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        byte cert[] = NetSignAgentUtil.decode(signature);

        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        
        req.setCryptoText(cert);
        req.setPlainText(plain);
        NetSignAgentUtil.checkAndSetTSA(stampUserDN, req);
        req.setTransCert(isTransCertificate);
        
        NSMessageOpt res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
        
        freeObjects(req, res);
        return result;
    }

    @SuppressWarnings("deprecation")
    public static NetSignResult detachedVerify(byte plainText[], String signature, String digestAlg, String stampUserDN, boolean isTransCertificate) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        byte cert[] = NetSignAgentUtil.decode(signature);
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setCryptoText(cert);
        req.setPlainText(plain);
        NetSignAgentUtil.checkAndSetTSA(stampUserDN, req);
        req.setTransCert(isTransCertificate);
        req.setDigestAlg(digestAlg);
        
        NSMessageOpt res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
        
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult verifyTSASignature(byte plainText[], byte token[]) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("VerifyTSASignatureProcessor");
        TimeStampToken timestamptoken = null;
        try {
            timestamptoken = new TimeStampToken(token);
        } catch (Exception e) {
            throw new NetSignAgentException("Parse stamptoken error.");
        }
        String digest = timestamptoken.getMessageHashAlg();
        byte sourceDigest[] = null;
        // SM3 is computed locally because it always gives a 32-byte digest. Any other algorithm
        // name from the token is passed to NetSignAgentUtil.digest. A token with no hash algorithm
        // makes digest null and throws a NullPointerException here.
        if (digest.equals("SM3")) {
            sourceDigest = new byte[32];
            SM3Digest sm3 = new SM3Digest();
            sm3.update(plainText);
            sm3.digest(sourceDigest);
        } else {
            sourceDigest = NetSignAgentUtil.digest(plainText, digest);
        }
        
        // Only the locally computed digest is zipped and encrypted. The token bytes go to the
        // server as they are.
        sourceDigest = NetSignAgentUtil.checkAndZip(sourceDigest, req);
        sourceDigest = NetSignAgentUtil.checkAndEncrypt(sourceDigest, req);
        
        req.setCryptoText(token);
        req.setTSAText(sourceDigest);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.TSASigVerifyResult(res);
    
        // Unlike the other calls, this one does not call freeObjects before returning.
        return result;
    }

    public static NetSignResult detachedVerify4UKey2G(byte plainText[], byte PKCS7SignedData[], String stampUserDN, boolean isTransCertificate, String standard) throws NetSignAgentException, ServerProcessException {
        PKCS7SignedDataFX pkcs7 = null;
        X509Certificate cert = null;
        byte[] signature = null;
        String algorithm = null;
        try {
            pkcs7 = new PKCS7SignedDataFX(PKCS7SignedData, "INFOSEC");
            cert = pkcs7.getSigningCertificate();
            signature = NetSignAgentUtil.getSignatureInPKCS7(PKCS7SignedData, cert);
            algorithm = pkcs7.getDigestAlgorithm();
            // The "with" suffix is removed from names such as "SHA256withRSA", leaving "SHA256". A
            // name without "with", or one that starts with it, is kept whole.
            int index = algorithm.indexOf("with");
            if (index > 0) {
                algorithm = algorithm.substring(0, index);
            }
        } catch (Exception e) {
            // Any failure while parsing the PKCS#7 structure, reading the certificate or reading
            // the signature ends up as this single error code. The original cause is dropped.
            throw new NetSignAgentException(-100004, "Unpackage PKCS7SignedData failed");
        }
        // Verification runs on the raw signature and digest name taken from the PKCS#7, not
        // through a server call from this method. stampUserDN is never used on this path.
        NetSignResult result = RAWVerify4UKey2G(plainText, signature, cert, algorithm, standard);
        
        // The signer certificate is added to the result after verification. The first argument is
        // passed as null.
        NetSignAgentUtil.setVerifyResult(null, cert, isTransCertificate, result);
        return result;
    }

    public static NetSignResult detachedVerify4UKey2G(byte plainText[], String signedText, String stampUserDN, boolean isTransCertificate, String standard) throws NetSignAgentException, ServerProcessException {
        byte pkcs7[] = base64Decode(signedText);
        return detachedVerify4UKey2G(plainText, pkcs7, stampUserDN, isTransCertificate, standard);
    }

    public static void digestVerify(byte digest[], byte signature[], X509Certificate signCert) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DigestSignVerifyProcessor");
        req.setHashValue(digest);
        req.setCert(signCert);
        req.setCryptoText(signature);
        
        NSMessageOpt res = sendMsgAndCheck(req);
        
        freeObjects(req, res);
    }

    /**
     * Setting the parameters to null only clears the local copies. The caller's references and the
     * objects themselves are left untouched.
     */
    protected static void freeObjects(AbstractMessage req, AbstractMessage resp) {
        req = null;
        resp = null;
    }

    public static NetSignResult generateBarCode128(BarCodeParameters para, String barCodeMessage) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCode128Processor");
        // The barcode text is encoded with the platform default charset, so non-ASCII content can
        // differ between hosts.
        byte plainText[] = barCodeMessage.getBytes();
        req.setPlainText(plainText);
        req.setBarCodeParameters(para);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult generateBarCode39(BarCodeParameters para, String barCodeMessage, boolean addCheckSUM, float wideFactor, boolean displayStartStop) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCode39Processor");
        byte plainText[] = barCodeMessage.getBytes();
        req.setPlainText(plainText);
        req.setBarCodeParameters(para);
        req.setBcAddCheckSUM(addCheckSUM);
        req.setBcWideFactor(wideFactor);
        req.setBcDisplayHumanReadableStartStop(displayStartStop);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult generateBarCode417(byte plainText[], boolean isBinary, int errorCorrectLevel, float aspectRatio, float yheight, int returnFormat) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCodePDF417Processor");
        req.setPlainText(plainText);
        // The flag maps to an encoding mode: binary sends 0 and text sends 1.
        req.setBcEncodingMode(isBinary ? 0 : 1);
        req.setBcErrorCorrectingLevel(errorCorrectLevel);
        req.setBcAspectRatio(aspectRatio);
        req.setBcYHeight(yheight);
        req.setBcReturnFormat(returnFormat);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult generateBarCodeCodabar(BarCodeParameters para, String barCodeMessage, float wideFactor, boolean displayStartStop) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCodeCodabarProcessor");
        byte plainText[] = barCodeMessage.getBytes();
        req.setPlainText(plainText);
        req.setBarCodeParameters(para);
        req.setBcWideFactor(wideFactor);
        req.setBcDisplayHumanReadableStartStop(displayStartStop);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult generateBarCodeInter25(BarCodeParameters para, String barCodeMessage, boolean addCheckSUM, float wideFactor) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCodeInter25Processor");
        byte plainText[] = barCodeMessage.getBytes();
        req.setPlainText(plainText);
        req.setBarCodeParameters(para);
        req.setBcAddCheckSUM(addCheckSUM);
        req.setBcWideFactor(wideFactor);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult generateBarCodeQRCode(byte plainText[], int encodeMode, int errorCorrecting, int barSize, int returnFormat) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCodeQRCodeProcessor");
        req.setPlainText(plainText);
        req.setBcEncodingMode(encodeMode);
        req.setBcErrorCorrectingLevel(errorCorrecting);
        req.setBcBarSize(barSize);
        req.setBcReturnFormat(returnFormat);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static String messageDigest(byte plainText[], String digestAlg) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("MessageDigestProcessor");
        req.setPlainText(plainText);
        req.setDigestAlg(digestAlg);
        NSMessageOpt res = sendMsgAndCheck(req);
        
        // The server returns the digest in the crypto-text field, and it is handed back
        // Base64-encoded.
        String result = Base64.encode(res.getCryptoText());
        freeObjects(req, res);
        return result;
    }

    public static X509Certificate generateCertificate(byte cert[]) throws Exception {
        ByteArrayInputStream in = null;

        // DER input: a SEQUENCE with a long-form length; otherwise treat the input as PEM/Base64
        if (cert[0] == 0x30) {
            // Only the long-form DER length is accepted: the second byte must be above 0x80, and
            // its low bits give the count of length bytes that follow. A short-form length (second
            // byte 0x80 or below) is rejected here and never reaches the factory.
            int tl = (cert[1] & 0xFF) - 0x80;
            if (tl <= 0) throw new CertificateException("Illegal code: 30 " + (int)(cert[1] & 0xFF));
            byte[] ltmp = new byte[tl];
            System.arraycopy(cert, 2, ltmp, 0, tl);
            // BigInteger reads the length bytes as signed big-endian, so a first length byte of
            // 0x80 or more gives a negative value that the check below rejects. For example, 30 82
            // 03 A5 gives tl = 2 and length = 0x03A5 = 933.
            int length = new BigInteger(ltmp).intValue();
            // The encoded length must match the remaining bytes exactly, after the tag, the 0x8n
            // byte and the tl length bytes. Trailing or missing bytes are refused.
            if (length <= 0 || length != cert.length - 2 - tl)
                    throw new CertificateException("Illegal length: " + length);

            in = new ByteArrayInputStream(cert);
        } else {
            String head = "-----BEGIN CERTIFICATE-----";
            String tail = "-----END CERTIFICATE-----";

            // Any input that does not start with 0x30 is decoded as Base64, with or without PEM
            // armour. The String is built with the platform default charset.
            String b64Cert = new String(cert);
            if (b64Cert.indexOf(head) > -1) {
                // replaceFirst takes a regular expression. The armour lines hold only literal
                // characters, so they match as written. Only the first header and footer are
                // removed, so input with several certificates keeps the later markers.
                b64Cert = b64Cert.replaceFirst(head, "").replaceFirst(tail, "");
            }
            byte[] certTmp = base64Decode(b64Cert.trim());
            in = new ByteArrayInputStream(certTmp);
        }

        // The factory comes from the INFOSEC provider under the name "X.509FX", not the standard
        // "X.509". That provider must be registered, or getInstance throws.
        CertificateFactory cf = CertificateFactory.getInstance("X.509FX", "INFOSEC");
        return (X509Certificate) cf.generateCertificate(in);
    }

    public static X509Certificate generateX509(String cert, X509Certificate signCert) throws Exception {
        X509Certificate tmp = null;
        // When a signing certificate is given, it takes priority and cert is ignored. The value
        // returned is the converted certificate, not the argument.
        if (signCert != null) {
            tmp = NetSignAgentUtil.transcertificate(signCert);
            // The call's return value is discarded. It only makes the converted certificate parse
            // its subject, so a bad certificate fails here rather than later.
            tmp.getSubjectDN();

            return tmp;
        }
        if (cert == null) return null;

        byte[] certBs = NetSignAgentUtil.decode(cert);
        tmp = generateCertificate(certBs);
        tmp = NetSignAgentUtil.transcertificate(tmp);
        tmp.getSubjectDN();

        return tmp;
    }

    public static String getCertificateDetail(X509Certificate cert, int command) {
        ExtendInfoUtil ex = new ExtendInfoUtil();
        return ex.getCertificateDetail(cert, command);
    }

    public static PrintWriter getDebugWriter() {
        return _writer;
    }


    public static String GetUserInfoByOid(X509Certificate certificate, String Oid) {
        ExtendInfoUtil eu = new ExtendInfoUtil();
        return eu.GetUserInfoByOid(certificate, Oid);

    }

    public static String getVersion() {
        // This is a fixed string reported by this agent. It is not queried from the server.
        return "NetSignServer5.5.40.16_patch2.0";
    }

    public static void initialize() throws NetSignAgentException {
        NetSignAgentRes.initialize((ResourceBundle) null);
    }

    public static void initialize(ResourceBundle agentRes) throws NetSignAgentException {
        NetSignAgentRes.initialize(agentRes);
    }

    public static void initialize(String resourcefile) throws NetSignAgentException {
        ResourceBundle agentRes = null;
        // Initialization is skipped once NetSignAgentRes reports it is done, so a second call with
        // another file has no effect.
        if (!NetSignAgentRes.hasDone) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(resourcefile);
                agentRes = new PropertyResourceBundle(in);
            } catch (Exception e) {
                System.out.println("NetSignAgent initialize failed");
                // fall back to loading the file from the classpath
                ClassLoader cl = NetSignAgent.class.getClassLoader();
                InputStream is = cl.getResourceAsStream(resourcefile);

                try {
                    // A missing resource gives a null stream. In that case the exception thrown is
                    // not an IOException, so it escapes this catch instead of becoming a
                    // NetSignAgentException.
                    agentRes = new PropertyResourceBundle(is);
                    is.close();
                } catch (IOException e1) {
                    // This prints the first exception, the one from the file attempt, not the
                    // classpath failure that triggered the throw.
                    e.printStackTrace();
                    throw new NetSignAgentException(-1, e.toString());
                }
            } finally{
                try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
            }

            NetSignAgentRes.initialize(agentRes);
        }
    }

    public static NetSignResult makeEnvelope(byte plainText[], String encUserDN, String symmetricalAlg) throws NetSignAgentException, ServerProcessException {
    	NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
        byte plain[] = plainText;
        
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);
        req.setEncCertDN(encUserDN);
        req.setSymmetricalAlg(symmetricalAlg);
        NSMessage res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.envelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult makeEnvelope(X509Certificate encCert, String symmetricalAlg, byte plainText[]) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
        
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);
        // The certificate is always marked as transcoded, but it is only attached when it is not
        // empty. With an empty certificate, the request carries no recipient certificate and no
        // DN.
        req.setTransCert(true);
        if (!DataUtils.isEmpty(encCert))
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        req.setSymmetricalAlg(symmetricalAlg);
        NSMessage res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.envelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult makeMSEnvelope(byte plainText[], String signUserDN, String encUserDN, String digestAlg, String symmetricalAlg) throws NetSignAgentException, ServerProcessException {
    	NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);
        req.setEncCertDN(encUserDN);
        req.setSignCertDN(signUserDN);
        req.setSymmetricalAlg(symmetricalAlg);
        req.setDigestAlg(digestAlg);
        // Certificate transcoding is switched off for the signed-and-enveloped call.
        req.setTransCert(false);
        NSMessage res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.envelopeResult(res);
        
        freeObjects(req, res);
        return result;
    }

}
