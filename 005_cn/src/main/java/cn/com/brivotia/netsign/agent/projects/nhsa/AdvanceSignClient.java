/*
 * Exposes signing, verification and digital-envelope operations over a connection to a signing
 * server that a constructor opens once; every later call goes through the inherited agent. Each
 * public operation calls one agent method and reads the status with getReturnCode, which maps the
 * agent's 1 to SUCCESS. It then stores that code in a fresh result bean and throws NewCSSException
 * with the agent's error message when the code is non-zero. Byte-array, file-path and stream
 * overloads share that shape: path overloads open and close their own streams, while stream
 * overloads leave closing to the caller. Verification and decryption then copy signer certificate
 * details into the result through the cert2Result helpers.
 */
package cn.com.brivotia.netsign.agent.projects.nhsa;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.impl.base.AgentImpl;
import cn.com.brivotia.netsign.agent.projects.nhsa.bean.AttachVerifyResult;
import cn.com.brivotia.netsign.agent.projects.nhsa.bean.CertParams;
import cn.com.brivotia.netsign.agent.projects.nhsa.bean.DecryptResult;
import cn.com.brivotia.netsign.agent.projects.nhsa.bean.EnvelopResult;
import cn.com.brivotia.netsign.agent.projects.nhsa.bean.SignResult;
import cn.com.brivotia.netsign.agent.projects.nhsa.bean.VerifyResult;
import cn.com.brivotia.netsign.agent.projects.nhsa.bean.param.cert.CertIdParams;
import cn.com.brivotia.netsign.agent.projects.nhsa.exception.NewCSSException;
import cn.com.brivotia.netsign.agent.util.ArrayUtils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * Connection state lives in AgentImpl; a constructor that returns normally has already opened the
 * server, so an instance needs no further setup before use.
 */
public class AdvanceSignClient extends AgentImpl {

    /**
     * Property keys that the (String, boolean) constructor reads from the configuration for host,
     * port and password.
     */
    private static final String IP = "ServerIP";

    private static final String PORT = "ServerPort";

    private static final String PASSWORD = "ServerPwd";

    /**
     * Normalised success status: getReturnCode turns the agent's 1 into this value, so every check
     * in this class compares against zero.
     */
    private static final int SUCCESS = 0;

    /**
     * Instance state shared by the calls that format certificate validity dates with it;
     * setCertShowDateFormat can replace it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Delegates with single set to true; what single means is decided by AgentImpl.
     */
    public AdvanceSignClient(String conf) throws NewCSSException {
        this(conf, true);
    }

    /**
     * Looks up conf as a file path first and, only when no such file exists, as a classpath
     * resource through this class's loader. For example, a conf of netsign.properties that is
     * absent from the working directory is searched for at the classpath root.
     */
    public AdvanceSignClient(String conf, boolean single) throws NewCSSException {
        super(single);
        InputStream in = null;
        Properties properties = new Properties();
        File f = new File(conf);
        if (f.exists()) {
            try {
                in = new FileInputStream(f);
            } catch (FileNotFoundException e) {
            }
        } else {
            in = getClass().getClassLoader().getResourceAsStream(conf);
        }
        // Reached when neither a file stream nor a resource stream was obtained; the same -1038
        // code is used by the path-based operations when an input file is missing.
        if (in == null) {
            throw new NewCSSException(-1038,
                    "can not find " + conf + " anyWhere");
        }

        try {
            properties.load(in);
        } catch (IOException e) {
            throw new NewCSSException(-1000, "not a valid properties file");
        }
        // ServerIP and ServerPort must be present, because getProperty returns null for a missing
        // key and trim or parseInt would then throw a runtime exception instead of
        // NewCSSException. Values are trimmed, so a ServerPort value of " 8000 " parses as 8000.
        String ip = properties.getProperty(IP).trim();
        int port = Integer.parseInt(properties.getProperty(PORT).trim());
        // The password is optional: a missing key becomes the empty string, and any other value is
        // trimmed.
        String pass = properties.getProperty(PASSWORD);
        String pwd = (pass == null ? "" : pass.trim());
        // openSignServer reports failure by returning false, which becomes code -10063002 with
        // host and port in the message.
        boolean success = super.openSignServer(ip, port, pwd);
        if (!success) {
            throw new NewCSSException(-10063002, "connect to " + ip + " " + port
                    + " failed");
        }
    }

    /**
     * Connects with explicit values and reads no property file. There is no explicit super call,
     * so AgentImpl's no-argument constructor runs, and the password is passed untrimmed.
     */
    public AdvanceSignClient(String ip, int port, String password) throws NewCSSException {
        boolean success = super.openSignServer(ip, port, password);
        if (!success) {
            throw new NewCSSException(-10063002, "connect to " + ip + " " + port
                    + " failed");
        }
    }

    /**
     * 做P1数字签名
     *
     * @param certId
     * @param plain
     * @return
     * @throws NewCSSException
     */
    public SignResult rawSign(String certId, byte[] plain) throws NewCSSException {
        SignResult signResult = new SignResult();
        // p1Sign takes the plain text before the certificate identifier, the reverse of this
        // method's parameter order.
        byte[] signed = super.p1Sign(plain, certId);
        // The outcome is read from the agent's status, not from the returned bytes. Because a
        // non-zero code throws, a caller never receives a SignResult whose success is false.
        int code = getReturnCode();
        signResult.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        signResult.setSignData(signed);
        signResult.setSuccess(true);
        return signResult;
    }

    /**
     * 做P7d数字签名（附原文）
     *
     * @param certId
     * @param plain
     * @return
     * @throws NewCSSException
     */
    public SignResult p7AttachSign(String certId, byte[] plain) throws NewCSSException {
        SignResult signResult = new SignResult();
        // The two middle arguments, null and false, are fixed here. Per the method's own comment,
        // the resulting bytes carry the plain text.
        byte[] signed = super.attachedSign(plain, null, false, certId);
        int code = getReturnCode();
        signResult.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        signResult.setSignData(signed);
        signResult.setSuccess(true);
        return signResult;
    }

    /**
     * Raw 1 becomes 0, and every other value passes through unchanged; for example, raw 1 gives 0,
     * raw 0 stays 0 and raw -1050 stays -1050. All success checks in this class depend on this
     * override.
     */
    public int getReturnCode() {
        int code = super.getReturnCode();
        if (code == 1) {
            code = SUCCESS;
        }
        return code;
    }

    /**
     * 做P7d数字签名
     *
     * @param certId
     * @param plainPath
     * @param resultPath
     * @return
     * @throws NewCSSException
     */
    public SignResult p7AttachSign(String certId, String plainPath, String resultPath) throws NewCSSException {
        SignResult signResult = new SignResult();
        InputStream inPlain = null;
        try {
            // A null stream is turned into FileNotFoundException so that it takes the same path as
            // a thrown error; any exception here becomes -1038.
            inPlain = FileUtils.getInputStream(plainPath);
            if (null == inPlain) {
                throw new FileNotFoundException(plainPath + " Not Exist");
            }
        } catch (Exception e) {
            throw new NewCSSException(-1038,
                    (plainPath + " can not be found"));
        }
        FileOutputStream outSign;
        try {
            // The output file is created or truncated before signing. If it cannot be opened, the
            // input already opened is closed before -1037 is thrown.
            outSign = new FileOutputStream(resultPath);
        } catch (Exception e) {
            FileUtils.closeQuiet(inPlain);
            throw new NewCSSException(-1037,
                    (resultPath + " can not access"));
        }
        try {
            // The signature is written to outSign, so this overload leaves signData unset in the
            // result.
            super.attachedSign(inPlain, plainPath, outSign, certId);
            int code = getReturnCode();
            signResult.setErrorCode(code);
            if (SUCCESS != code) {
                throw new NewCSSException(code, super.getErrorMsg());
            }
            signResult.setSuccess(true);
        } finally {
            // Both streams are closed whether signing succeeds, reports a non-zero code or throws.
            FileUtils.closeQuiet(inPlain);
            FileUtils.closeQuiet(outSign);
        }
        return signResult;
    }

    /**
     * 做P7d数字签名
     *
     * @param certId
     * @param inPlain
     * @param plainPath
     * @param outSign
     * @return
     * @throws NewCSSException
     */
    public SignResult p7AttachSign(String certId, InputStream inPlain, String plainPath, OutputStream outSign) throws NewCSSException {
        SignResult signResult = new SignResult();
        // The caller owns both streams; they are not closed here.
        super.attachedSign(inPlain, plainPath, outSign, certId);
        int code = getReturnCode();
        signResult.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        signResult.setSuccess(true);
        return signResult;
    }

    /**
     * 做P7s数字签名（不带原文）
     *
     * @param certId
     * @param plain
     * @return
     * @throws NewCSSException
     */
    public SignResult sign(String certId, byte[] plain) throws NewCSSException {
        // Per the method's own comment, the signature does not carry the plain text, so
        // verification needs the same plain bytes again.
        SignResult signResult = new SignResult();
        byte[] signed = super.p7detachedSign(plain, certId, null);
        int code = getReturnCode();
        signResult.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        signResult.setSignData(signed);
        signResult.setSuccess(true);
        return signResult;
    }

    /**
     * 做P7s数字签名（不带原文）
     *
     * @param certId
     * @param plainPath
     * @return
     * @throws NewCSSException
     */
    public SignResult sign(String certId, String plainPath) throws NewCSSException {
        SignResult signResult = new SignResult();
        InputStream inPlain = null;
        try {
            // Only IOException is caught here. The FileNotFoundException raised for a null stream
            // is an IOException, so that case also becomes -1038.
            inPlain = FileUtils.getInputStream(plainPath);
            if (null == inPlain) {
                throw new FileNotFoundException(plainPath + " Not Exist");
            }
        } catch (IOException e) {
            throw new NewCSSException(-1038, (plainPath + "can not be found"));
        }
        try {
            // Unlike the attached path overload, the signature is returned in memory rather than
            // written to a file.
            byte[] signed = super.detachedSign(inPlain, null, false, certId);
            int code = getReturnCode();
            signResult.setErrorCode(code);
            if (SUCCESS != code) {
                throw new NewCSSException(code, super.getErrorMsg());
            }
            signResult.setSignData(signed);
            signResult.setSuccess(true);
        } finally {
            FileUtils.closeQuiet(inPlain);
        }
        return signResult;
    }

    /**
     * 做P7s数字签名（不带原文）
     *
     * @param certId
     * @param inPlain
     * @return
     * @throws NewCSSException
     */
    public SignResult sign(String certId, InputStream inPlain) throws NewCSSException {
        SignResult signResult = new SignResult();
        // The stream is read but not closed; the caller closes it.
        byte[] signed = super.detachedSign(inPlain, null, false, certId);
        int code = getReturnCode();
        signResult.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        signResult.setSignData(signed);
        signResult.setSuccess(true);
        return signResult;
    }

    /**
     * 做P1场景的验签操作
     *
     * @param signData
     * @param plain
     * @param certId
     * @return
     * @throws NewCSSException
     */
    public VerifyResult rawVerify(byte[] signData, byte[] plain, String certId) throws NewCSSException {
        // Success is reported only through the status code, so a mismatched signature surfaces as
        // NewCSSException rather than as a result with success false.
        VerifyResult result = new VerifyResult();
        // rawVerifyImpl takes plain before signData, the reverse of this method's parameter order.
        super.rawVerifyImpl(plain, signData, certId);
        int code = getReturnCode();
        result.setErrorCode(code);
        result.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        result.setSuccess(true);
        return result;
    }

    public AttachVerifyResult p7AttachVerify(byte[] signData) throws NewCSSException {
        AttachVerifyResult result = new AttachVerifyResult();
        // Index 0 holds the recovered plain text and index 1 the encoded signer certificate that
        // cert2Result parses below.
        byte[][] plainCert = super.attachedVerify(signData);

        int code = getReturnCode();
        result.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        result.setPlain(plainCert[0]);
        result.setSuccess(true);
        // Certificate details are copied after success is set. A failure while parsing therefore
        // leaves success true and only changes errorCode to -1090; it does not throw.
        try {
            cert2Result(plainCert[1], result, sdf);
        } catch (Exception e) {
            result.setErrorCode(-1090L);
        }
        return result;
    }

    public AttachVerifyResult p7AttachVerify(String signPath, String plainPath) throws NewCSSException {
        AttachVerifyResult result = new AttachVerifyResult();
        InputStream inAttached = null;
        try {
            inAttached = FileUtils.getInputStream(signPath);
            if (null == inAttached) {
                throw new FileNotFoundException(signPath + " Not Exist");
            }
        } catch (IOException e) {
            throw new NewCSSException(-1038,
                    (signPath + " can not be found"));
        }
        FileOutputStream outPlain;
        try {
            outPlain = new FileOutputStream(plainPath);
        } catch (FileNotFoundException e) {
            FileUtils.closeQuiet(inAttached);
            throw new NewCSSException(-1037,
                    (plainPath + " can not access"));
        }
        try {
            // The plain text recovered from the signature goes to plainPath. Signer details come
            // from the returned GenericCertificate and keep its own date strings rather than sdf.
            GenericCertificate genericCertificate = super.attachedVerify(inAttached, outPlain, plainPath);
            int code = getReturnCode();
            result.setErrorCode(code);
            if (SUCCESS != code) {
                throw new NewCSSException(code, super.getErrorMsg());
            }
            result.setSuccess(true);
            try {
                cert2Result(genericCertificate, result);
            } catch (Exception e) {
                e.printStackTrace();
                result.setErrorCode(-1090L);
            }
        } finally {
            FileUtils.closeQuiet(inAttached);
            FileUtils.closeQuiet(outPlain);
        }
        return result;
    }

    /**
     * P7d验签
     *
     * @param inSignData
     * @param outPlain
     * @param plainPath
     * @return
     * @throws NewCSSException
     */
    public AttachVerifyResult p7AttachVerify(InputStream inSignData, OutputStream outPlain, String plainPath) throws NewCSSException {
        AttachVerifyResult result = new AttachVerifyResult();
        // The returned certificate is not used, so this result carries no signer details.
        super.attachedVerify(inSignData, outPlain, plainPath);
        int code = getReturnCode();
        result.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * 做P7s验签操作
     *
     * @param signData
     * @param plain
     * @return
     * @throws NewCSSException
     */
    public VerifyResult verify(byte[] signData, byte[] plain) throws NewCSSException {
        // detachedVerifyImpl takes the plain text first; getVerifyResult then reads the status of
        // this call and builds the result.
        GenericCertificate genCert = super.detachedVerifyImpl(plain, signData);
        return getVerifyResult(genCert);
    }

    /**
     * 做P7s验签操作
     *
     * @param signData
     * @param plainPath
     * @return
     * @throws NewCSSException
     */
    public VerifyResult verify(byte[] signData, String plainPath) throws NewCSSException {
        // Delegates to the stream overload and closes the file in finally, including after a
        // NewCSSException from verification. The IOException handler covers opening the file.
        InputStream inPlain = null;
        try {
            inPlain = FileUtils.getInputStream(plainPath);
            if (null == inPlain) {
                throw new FileNotFoundException(plainPath + " Not Exist");
            }
            return verify(signData, inPlain);
        } catch (IOException e) {
            throw new NewCSSException(-1038, (plainPath + "can not be found"));
        } finally {
            FileUtils.closeQuiet(inPlain);
        }
    }

    /**
     * 做P7s验签操作
     *
     * @param signData
     * @param inPlain
     * @return
     * @throws NewCSSException
     */
    public VerifyResult verify(byte[] signData, InputStream inPlain) throws NewCSSException {
        GenericCertificate genCert = super.detachedVerify(inPlain, signData);
        return getVerifyResult(genCert);
    }

    /**
     * Shared by the detached verify overloads. On a non-zero code it throws before touching
     * genCert. On success it copies the certificate using sdf; encoding or formatting failures set
     * -1090 and leave success true.
     */
    private VerifyResult getVerifyResult(GenericCertificate genCert) throws NewCSSException {
        VerifyResult result = new VerifyResult();
        int code = getReturnCode();
        result.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        result.setSuccess(true);
        // genCert must be non-null whenever the status is success, otherwise getCert throws
        // NullPointerException.
        X509Certificate cert = genCert.getCert();
        try {
            cert2Result(cert, cert.getEncoded(), result, sdf);
        } catch (Exception e) {
            result.setErrorCode(-1090L);
        }
        return result;
    }

    /**
     * 做数字信封加密操作
     *
     * @param certInfos
     * @param plain
     * @return
     * @throws NewCSSException
     */
    public EnvelopResult encryptEnvelop(CertParams[] certInfos, byte[] plain) throws NewCSSException {
        EnvelopResult result = new EnvelopResult();
        // Only the first CertParams entry is used. One of cert and certId is normally null, and
        // both are handed to the agent, which picks the recipient.
        Object[] certInfo = parseCertOrCertId(certInfos);
        X509Certificate cert = (X509Certificate) certInfo[0];
        String certId = (String) certInfo[1];
        byte[] envelop = super.makeEnvelopeImpl(plain, cert, certId, null);
        int code = getReturnCode();
        result.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        result.setSuccess(true);
        result.setEnvelopData(envelop);
        return result;
    }

    /**
     * 做数字信封加密操作
     *
     * @param certInfos
     * @param plainPath
     * @param envelopPath
     * @return
     * @throws NewCSSException
     */
    public EnvelopResult encryptEnvelop(CertParams[] certInfos, String plainPath, String envelopPath) throws NewCSSException {
        EnvelopResult result = new EnvelopResult();
        Object[] certInfo = parseCertOrCertId(certInfos);
        X509Certificate cert = (X509Certificate) certInfo[0];
        String certId = (String) certInfo[1];
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            // FileInputStream never returns null, so failures arrive as FileNotFoundException.
            // Failing to open either file gives -1038, after closing the input if it was opened.
            fis = new FileInputStream(plainPath);
            if (null == fis) {
                throw new FileNotFoundException(plainPath + " Not Exist");
            }
            fos = new FileOutputStream(envelopPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FileUtils.closeQuiet(fis);
            throw new NewCSSException(-1038, "read or write file failed");
        }

        try {
            // The stream overloads pass certId before cert, whereas the byte-array overload passes
            // cert before certId.
            super.makeEnvelopeImpl(fis, fos, certId, cert, null);
            int code = getReturnCode();
            result.setErrorCode(code);
            if (SUCCESS != code) {
                throw new NewCSSException(code, super.getErrorMsg());
            }
            result.setSuccess(true);
        } finally {
            FileUtils.closeQuiet(fis);
            FileUtils.closeQuiet(fos);
        }
        return result;
    }

    /**
     * 做数字信封加密操作
     *
     * @param certInfos
     * @param inPlain
     * @param outEnvelop
     * @return
     * @throws NewCSSException
     */
    public EnvelopResult encryptEnvelop(CertParams[] certInfos, InputStream inPlain, OutputStream outEnvelop) throws NewCSSException {
        EnvelopResult result = new EnvelopResult();
        Object[] certInfo = parseCertOrCertId(certInfos);
        X509Certificate cert = (X509Certificate) certInfo[0];
        String certId = (String) certInfo[1];
        // Caller-owned streams are left open.
        super.makeEnvelopeImpl(inPlain, outEnvelop, certId, cert, null);
        int code = getReturnCode();
        result.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * Returns a two-element array {cert, certId}. For example, a CertIdParams gives {null, its
     * id}, and any other CertParams gives {its certificate, null}. Any exception from getCert
     * becomes -1050, and an empty array throws ArrayIndexOutOfBoundsException.
     */
    private static Object[] parseCertOrCertId(CertParams[] certInfos) throws NewCSSException {
        CertParams cp = certInfos[0];
        X509Certificate cert = null;
        String certId = null;
        if (cp instanceof CertIdParams) {
            certId = cp.getCertId();
        } else {
            try {
                cert = cp.getCert();
            } catch (Exception e) {
                throw new NewCSSException(-1050, "invalid cert");
            }
        }
        return new Object[]{cert, certId};
    }

    /**
     * 做数字信封解密操作
     *
     * @param envelopData
     * @return
     * @throws NewCSSException
     */
    public DecryptResult decryptEnvelop(byte[] envelopData) throws NewCSSException {
        DecryptResult result = new DecryptResult();
        // Element 0 is the plain bytes and element 1 a GenericCertificate. Unlike in the verify
        // methods, the cert2Result call below is not wrapped in a try, so exceptions from it reach
        // the caller.
        Object[] plainCert = super.decryptEnvelopeImpl(envelopData);
        int code = getReturnCode();
        result.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        result.setSuccess(true);
        result.setPlainData((byte[]) plainCert[0]);
        GenericCertificate genCert = (GenericCertificate) plainCert[1];
        cert2Result(genCert, result);
        return result;
    }

    /**
     * 做数字信封解密操作
     *
     * @param envelopPath
     * @param plainPath
     * @return
     * @throws NewCSSException
     */
    public DecryptResult decryptEnvelop(String envelopPath, String plainPath) throws NewCSSException {
        DecryptResult result = new DecryptResult();
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            // Failing to open either the envelope or the plain output gives -1038, after closing
            // the input if it was opened.
            fis = new FileInputStream(envelopPath);
            if (null == fis) {
                throw new FileNotFoundException(envelopPath + " Not Exist");
            }
            fos = new FileOutputStream(plainPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FileUtils.closeQuiet(fis);
            throw new NewCSSException(-1038, "read or write file failed");
        }
        try {
            // Certificate details are copied before the status check and only when a certificate
            // comes back. If the code is then non-zero, the exception replaces the result.
            X509Certificate cert = super.decryptEnvelopeImpl(fis, fos);
            if (cert != null)
                cert2Result(new GenericCertificate(cert), result);
            int code = getReturnCode();
            result.setErrorCode(code);
            if (SUCCESS != code) {
                throw new NewCSSException(code, super.getErrorMsg());
            }
            result.setSuccess(true);
        } finally {
            // Both streams are closed on every exit path, output first.
            FileUtils.closeQuiet(fos);
            FileUtils.closeQuiet(fis);
        }
        return result;
    }

    /**
     * 做数字信封解密操作
     *
     * @param inEnvelop
     * @param outPlain
     * @return
     * @throws NewCSSException
     */
    public DecryptResult decryptEnvelop(InputStream inEnvelop, OutputStream outPlain) throws NewCSSException {
        DecryptResult result = new DecryptResult();
        // The returned certificate is not used, so only the status is reported.
        super.decryptEnvelopeImpl(inEnvelop, outPlain);
        int code = getReturnCode();
        result.setErrorCode(code);
        if (SUCCESS != code) {
            throw new NewCSSException(code, super.getErrorMsg());
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * Affects later calls that use the sdf-based cert2Result: the byte-array attached verify and
     * the detached verify overloads. GenericCertificate-based results keep the agent's date
     * strings. An invalid pattern makes the SimpleDateFormat constructor throw
     * IllegalArgumentException.
     */
    public void setCertShowDateFormat(String format) {
        sdf = new SimpleDateFormat(format);
    }

    private static void cert2Result(byte[] certBs, VerifyResult result, SimpleDateFormat sdf) throws Exception {
        // Parses the encoded bytes into a certificate through NetSignAgent. Parse errors propagate
        // to the caller's -1090 handler.
        X509Certificate cert = NetSignAgent.generateCertificate(certBs);
        cert2Result(cert, certBs, result, sdf);
    }

    /**
     * dsCert is the Base64 of the exact bytes passed in, not a re-encoding of cert. Validity dates
     * are formatted with the given sdf.
     */
    private static void cert2Result(X509Certificate cert, byte[] certBs, VerifyResult result,
                                    SimpleDateFormat sdf) {
        if (cert.getSerialNumber() != null)
            result.setSn(ArrayUtils.bigIntegerHexString(cert.getSerialNumber()));
        result.setSubjectdn(cert.getSubjectDN().getName());
        result.setIssure(cert.getIssuerDN().getName());
        result.setNotBefore(sdf.format(cert.getNotBefore()));
        result.setNotAfter(sdf.format(cert.getNotAfter()));
        result.setDsCert(Base64.encode(certBs));
    }

    /**
     * The serial arrives as a hex string, is lowercased and parsed in base 16, then rendered with
     * the same helper as the X509 path; for example, A1F parses to 2591. A null serial leaves sn
     * unset, and dates are copied as the agent supplies them.
     */
    private static void cert2Result(GenericCertificate gCert, VerifyResult result) {
        if (gCert.getSer_number() != null)
            result.setSn(ArrayUtils.bigIntegerHexString(new BigInteger(gCert.getSer_number().toLowerCase(), 16)));
        result.setSubjectdn(gCert.getSubject());
        result.setIssure(gCert.getIssuer_subject());
        result.setNotAfter(gCert.getEnd_time());
        result.setNotBefore(gCert.getStart_time());
        result.setDsCert(gCert.getBase64Cert());
    }

}
