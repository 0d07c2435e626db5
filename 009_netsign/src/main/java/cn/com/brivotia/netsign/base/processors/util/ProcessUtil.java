package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.PDFRequest;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPKey;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPManager;
import cn.com.brivotia.netsign.base.wanglian.WangLianUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.base.util.TSAConfig;
import cn.com.brivotia.netcert.tsa.client.TsaAbnormalResponseException;
import cn.com.brivotia.netcert.tsa.client.TsaClientException;
import cn.com.brivotia.netsign.crypto.util.PKCS12File;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;
import cn.com.brivotia.netsign.logger.AbstractLogger;
import cn.com.brivotia.netsign.pbc.bjcp.BJCPKeyConfig;
import cn.com.brivotia.netsign.resources.ResourceList;
import cn.com.brivotia.netsign.resources.ResourceManager;
import cn.com.brivotia.netsign.resources.ResourcePool;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import cn.com.brivotia.jce.exception.CertificateNotMatchException;
import cn.com.brivotia.jce.exception.DecryptDataException;
import cn.com.brivotia.jce.exception.DecryptKeyException;
import cn.com.brivotia.jce.exception.EncryptDataException;
import cn.com.brivotia.jce.exception.EncryptKeyException;
import cn.com.brivotia.jce.exception.WriteEnvDataException;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.util.CMSDigestVerifyException;
import cn.com.brivotia.netsign.base.util.CertRevokedException;
import cn.com.brivotia.netsign.base.util.CertTrustException;
import cn.com.brivotia.netsign.base.util.CertValidateException;
import cn.com.brivotia.netsign.base.util.NotInTrustListException;
import cn.com.brivotia.netsign.base.util.NotSignatrueXMLException;
import cn.com.brivotia.netsign.base.util.VerifyOCSPException;
import cn.com.brivotia.netsign.base.util.VerifySignatureException;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.crypto.weekalg.WeekAlgorithmException;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.exceptions.DERDecodeException;
import cn.com.brivotia.netsign.exceptions.GenerateBarCodeFailedException;
import cn.com.brivotia.netsign.exceptions.IllegalOSCCAQ7Exception;
import cn.com.brivotia.netsign.exceptions.IllegalSM2SignatureEncodeException;
import cn.com.brivotia.netsign.exceptions.ParseXMLException;
import cn.com.brivotia.netsign.exceptions.PlaintextStructureException;
import cn.com.brivotia.netsign.exceptions.SignatureStructureException;
import cn.com.brivotia.netsign.exceptions.TsaTokenException;
import cn.com.brivotia.netsign.exceptions.XMLReferenceException;
import cn.com.brivotia.oscca.sm2.SM2Certificate;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import cn.com.brivotia.netsign.SynLogger;
import cn.com.brivotia.netsign.synfwimpl.CertSYNParameters;
import cn.com.brivotia.netsign.synfwimpl.CertSYNResult;
import cn.com.brivotia.netsign.synfwimpl.HostOfRAWCert;
import cn.com.brivotia.synfw.AuthMessageUtil;
import cn.com.brivotia.synfw.SynConfig;

// getPBCCert, initNetSignImpl, getResNaFromLisNa and main were built without their dependencies
// and throw an Error when called.
public class ProcessUtil {
    public static Object synCertsLock;

    private static final java.security.Provider BC = new BouncyCastleProvider();

    public ProcessUtil() {
    }


    public static byte[] disassemble(byte[] inData, boolean cryptoCommunicate,
                                     CryptoUtil cryptoUtil, NSMessage requestMessage, AbstractMessage responseMessage) {
        if (inData == null)
            return null;
        byte[] data = inData;
        int mode = requestMessage.getCommunicateMode();
        if (mode == 0) {
            if (!cryptoCommunicate || cryptoUtil == null) {
                setError(responseMessage, ErrorInfoRes.UNAVAILABLE_COMMUNICATE_MODE, null);
                return null;
            }
            byte[] key = getSessionKey(cryptoUtil, requestMessage, responseMessage);
            if (key == null)
                return null;
            try {
                data = cryptoUtil.decrypt(key, data);
            } catch (Exception e) {
                setError(responseMessage, ErrorInfoRes.DECRYPT_MSG_CONTENT_ERROR, e.getMessage());
                return null;
            }
        } else if (mode != 1) {
            setError(responseMessage, ErrorInfoRes.INVALID_COMMUNICATE_MODE, null);
            return null;
        }
        if (requestMessage.isZipMode()) {
            try {
                data = GZipUtil.unzip(data);
            } catch (Exception e) {
                setError(responseMessage, ErrorInfoRes.UNZIP_MSG_CONTENT_ERROR, e.getMessage());
                return null;
            }
        }
        return data;
    }

    private static byte[] getSessionKey(CryptoUtil cryptoUtil, NSMessage requestMessage, AbstractMessage responseMessage) {
        if (requestMessage.getEncKey() == null) {
            setError(responseMessage, ErrorInfoRes.NULL_ENC_KEY_ERROR, null);
            return null;
        }
        if (requestMessage.getKeyHash() == null) {
            setError(responseMessage, ErrorInfoRes.NULL_KEY_HASH_ERROR, null);
            return null;
        }
        try {
            byte[] key = cryptoUtil.decryptKey(requestMessage.getEncKey());
            if (cryptoUtil.checkKeyHash(key, requestMessage.getKeyHash()))
                return key;
            setError(responseMessage, ErrorInfoRes.DECRYPT_KEY_ERROR, "key hash does not match");
        } catch (Exception e) {
            setError(responseMessage, ErrorInfoRes.DECRYPT_KEY_ERROR, e.getMessage());
        }
        return null;
    }

    private static void setError(AbstractMessage msg, int code, String detail) {
        msg.setResult(code);
        String info = ErrorInfoRes.getErrorInfo(code);
        if (detail != null)
            info = info == null ? detail : info + ": " + detail;
        msg.setErrMsg(info);
    }

    public static byte[] assemble(byte[] indata, CryptoUtil cryptoUtil,
                                  NSMessage requestMessage, NSMessage serverMessage) {
        byte[] data = assembleOnlyZip(indata, requestMessage, serverMessage);
        if (data == null || requestMessage.getCommunicateMode() != 0 || cryptoUtil == null)
            return data;
        byte[] key = getSessionKey(cryptoUtil, requestMessage, serverMessage);
        if (key == null)
            return null;
        try {
            data = cryptoUtil.encrypt(key, data);
            serverMessage.setCommunicateMode(0);
        } catch (Exception e) {
            setError(serverMessage, ErrorInfoRes.ENCRYPT_MSG_CONTENT_ERROR, e.getMessage());
            return null;
        }
        return data;
    }

    public static byte[] assembleOnlyZip(byte[] inData, NSMessage requestMessage, NSMessage serverMessage) {
        if (inData == null || !requestMessage.isZipMode())
            return inData;
        try {
            byte[] data = GZipUtil.zip(inData);
            serverMessage.setZipMode(true);
            return data;
        } catch (Exception e) {
            setError(serverMessage, ErrorInfoRes.ZIP_MSG_CONTENT_ERROR, e.getMessage());
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String defaultDigest(boolean sm2, ServerChannel sc) {
        if (sm2)
            return "SM3";
        return sc == null ? "SHA1" : sc.getDefaultDigestAlg();
    }

    private static boolean isSM2(java.security.Key key) {
        return key != null && (key instanceof SM2PrivateKey || key instanceof SM2PublicKey
                || "SM2".equalsIgnoreCase(key.getAlgorithm()) || "EC".equalsIgnoreCase(key.getAlgorithm()));
    }

    /**
     * The two getDigestAlgoritim overloads differ only in their third parameter type. A null third
     * argument is therefore ambiguous at the call site unless it is cast to PublicKey or
     * ServerKeyStore.
     */
    public static String getDigestAlgoritim(NSMessage request, ServerChannel sc, PublicKey pubKey) {
        if (!isEmpty(request.getDigestAlg()))
            return request.getDigestAlg();
        return defaultDigest(isSM2(pubKey), sc);
    }

    public static String getDigestAlgoritim(NSMessage request, ServerChannel sc, ServerKeyStore ssk) {
        if (!isEmpty(request.getDigestAlg()))
            return request.getDigestAlg();
        return defaultDigest(ssk != null && "SM2".equalsIgnoreCase(ssk.getType()), sc);
    }

    public static String getDigestAlgorithm(PDFRequest pdfreq, ServerChannel sc,
                                            ServerKeyStore ssk) {
        if (pdfreq != null && !isEmpty(pdfreq.getPdfDigestAlg()))
            return pdfreq.getPdfDigestAlg();
        return defaultDigest(ssk != null && "SM2".equalsIgnoreCase(ssk.getType()), sc);
    }

    /**
     * These two overloads share a parameter list apart from PrivateKey versus PublicKey. A literal
     * null in that position needs a cast for the call to resolve.
     */
    public static String getDigestAlgorithm(String digestAlg, ServerChannel sc,
                                            PrivateKey priKey) {
        if (!isEmpty(digestAlg))
            return digestAlg;
        return defaultDigest(isSM2(priKey), sc);
    }

    public static String getDigestAlgorithm(String digestAlg, ServerChannel sc,
                                            PublicKey pubKey) {
        if (!isEmpty(digestAlg))
            return digestAlg;
        return defaultDigest(isSM2(pubKey), sc);
    }

    public static String getSymmetricalAlgorithm(NSMessage request, ServerChannel sc) {
        if (!isEmpty(request.getSymmetricalAlg()))
            return request.getSymmetricalAlg();
        return sc == null ? "RC4" : sc.getDefaultSymmetricalAlg();
    }

    public static byte[] generateSignMsg(byte[] indata, ServerKeyStore key,
                                         String digestAlgorithm, boolean detachedSign, AbstractMessage record,
                                         boolean usedHardware, String provider, String p7Standard) {
        if (key == null || key.getPrivateKey() == null) {
            setError(record, ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN, null);
            return null;
        }
        NetSignImpl impl = new NetSignImpl();
        impl.setP7Standard(p7Standard);
        try {
            if (key.getPrivateKey() instanceof SM2PrivateKey)
                return impl.GenerateSingleSignedMsg(indata, (SM2PrivateKey) key.getPrivateKey(), (SM2Certificate) key.getCert(),
                        null, null, digestAlgorithm, detachedSign, true);
            return impl.GenerateSingleSignedMsg(indata, key.getPrivateKey(), key.getCertChain(), null, null,
                    digestAlgorithm, detachedSign, provider, true);
        } catch (Exception e) {
            throwDetailException(e, record);
            return null;
        }
    }

    public static byte[] generateSignHash(byte[] indata, ServerKeyStore key,
                                          String digestAlgorithm, boolean notSign, AbstractMessage record,
                                          boolean contentIsHash, String signAlgID,
                                          Class netSignServiceClass,
                                          ServerChannel serverChannel) {
        if (key == null || key.getPrivateKey() == null) {
            setError(record, ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN, null);
            return null;
        }
        NetSignImpl impl = new NetSignImpl();
        try {
            if (key.getPrivateKey() instanceof SM2PrivateKey)
                return impl.GenerateSingleSignedHash(indata, (SM2PrivateKey) key.getPrivateKey(), (SM2Certificate) key.getCert(),
                        null, null, digestAlgorithm, true, true);
            return impl.GenerateSingleSignedHash(indata, key.getPrivateKey(), key.getCertChain(), null, null,
                    digestAlgorithm, true, signAlgID, true);
        } catch (Exception e) {
            throwDetailException(e, record);
            return null;
        }
    }

    public static byte[] generateSignMsgWithPFX(byte[] indata,
                                                PKCS12File pfxkey, String digestAlgorithm, boolean detachedSign,
                                                AbstractMessage record, boolean contentIsHash, String signAlgID,
                                                Class netSignServiceClass,
                                                ServerChannel serverChannel) {
        NetSignImpl impl = new NetSignImpl();
        try {
            PrivateKey priKey = pfxkey.getPrik();
            java.security.cert.Certificate[] certs = pfxkey.getCertChain();
            if (certs == null && pfxkey.getCert() != null)
                certs = new java.security.cert.Certificate[] { pfxkey.getCert() };
            X509Certificate[] chain = null;
            if (certs != null) {
                chain = new X509Certificate[certs.length];
                System.arraycopy(certs, 0, chain, 0, certs.length);
            }
            if (priKey == null || chain == null || chain.length == 0) {
                setError(record, ErrorInfoRes.NO_PRIVATE_KEY_IN_CERT, null);
                return null;
            }
            if (contentIsHash)
                return impl.GenerateSingleSignedHash(indata, priKey, chain, null, null, digestAlgorithm, true, signAlgID, true);
            return impl.GenerateSingleSignedMsg(indata, priKey, chain, null, null, digestAlgorithm, detachedSign, signAlgID, true);
        } catch (Exception e) {
            throwDetailException(e, record);
            return null;
        }
    }

    public static byte[] generateCMSSignMsg(byte[] indata, ServerKeyStore key,
                                            String digestAlgorithm, boolean detachedSign, AbstractMessage record,
                                            boolean contentIsHash, String signAlgID) {
        if (key == null || key.getPrivateKey() == null) {
            setError(record, ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN, null);
            return null;
        }
        NetSignImpl impl = new NetSignImpl();
        try {
            if (key.getPrivateKey() instanceof SM2PrivateKey)
                return impl.GenerateSM2CMSSingleSignedMsg(indata, (SM2PrivateKey) key.getPrivateKey(), (SM2Certificate) key.getCert(),
                        digestAlgorithm, detachedSign);
            return impl.GenerateCMSSingleSignedMsg(indata, key.getPrivateKey(), key.getCert(), digestAlgorithm, detachedSign, signAlgID);
        } catch (Exception e) {
            throwDetailException(e, record);
            return null;
        }
    }

    /**
     * parameters is NetSignImpl's certificate summary: subject, serial number, issuer, not before,
     * not after.
     */
    public static void addSignCertInfo(String[] parameters, NSMessageOpt nsopt) {
        if (parameters == null)
            return;
        nsopt.setSignSubject(parameters[0]);
        nsopt.setSignSerNumber(parameters[1]);
        nsopt.setSignIssuerSubject(parameters[2]);
        nsopt.setSignStartTime(parameters[3]);
        nsopt.setSignEndTime(parameters[4]);
    }

    public static void addSignCert(boolean transCert, X509Certificate cert,
                                   NSMessageOpt nsopt) {
        nsopt.setTransCert(transCert);
        if (transCert)
            nsopt.setCert(cert);
    }

    private static void fillResponse(AbstractMessage res, AbstractMessage serverMessage) {
        res.setType("response");
        res.setProcessor(serverMessage.getProcessor());
        res.setClientId(serverMessage.getClientId());
        res.setAddress(serverMessage.getAddress());
        res.setResult(1);
    }

    public static AdminMessage createAdminMessage(AbstractMessage serverMessage) {
        AdminMessage res = new AdminMessage();
        fillResponse(res, serverMessage);
        return res;
    }

    public static NSMessage createNSMessage(AbstractMessage serverMessage) {
        NSMessage res = new NSMessage();
        fillResponse(res, serverMessage);
        return res;
    }

    public static NSMessageOpt createNSMessageOpt(AbstractMessage serverMessage) {
        NSMessageOpt res = new NSMessageOpt();
        fillResponse(res, serverMessage);
        return res;
    }

    /**
     * Maps the exception onto the matching negative result code of ErrorInfoRes and puts the code
     * and its text on the message.
     */
    public static void throwDetailException(Exception e, AbstractMessage serverMessage) {
        int code;
        if (e instanceof CMSDigestVerifyException)
            code = ErrorInfoRes.CMS_DIGEST_VERIFY_FAILED;
        else if (e instanceof VerifySignatureException || e instanceof SignatureStructureException)
            code = ErrorInfoRes.VERIFY_SIGNATURE_ERROR;
        else if (e instanceof NotInTrustListException)
            code = ErrorInfoRes.CERT_NOT_IN_TRUSTLIIST_ERROR;
        else if (e instanceof CertTrustException)
            code = ErrorInfoRes.CERT_NOT_TRUST_ERROR;
        else if (e instanceof CertValidateException)
            code = ErrorInfoRes.CERT_VALIDATE_ERROR;
        else if (e instanceof CertRevokedException)
            code = ErrorInfoRes.CERT_REVOKED_ERROR;
        else if (e instanceof VerifyOCSPException)
            code = ErrorInfoRes.VERIFY_OCSP_ERROR;
        else if (e instanceof WeekAlgorithmException)
            code = ErrorInfoRes.WEEK_ALGORITHM_ERROR;
        else if (e instanceof IllegalOSCCAQ7Exception)
            code = ErrorInfoRes.ILLEGAL_OSCCA_Q7;
        else if (e instanceof IllegalSM2SignatureEncodeException)
            code = ErrorInfoRes.ILLEGAL_SM2SIGNATURE_ENCODE;
        else if (e instanceof PlaintextStructureException)
            code = ErrorInfoRes.NOT_A_WELL_FORMED_PLAINTEXT;
        else if (e instanceof CertificateNotMatchException)
            code = ErrorInfoRes.CERTIFICATE_NOT_MATCHING_ERROR;
        else if (e instanceof DecryptKeyException)
            code = ErrorInfoRes.DECRYPT_KEY_EXCEPTION_ERROR;
        else if (e instanceof DecryptDataException)
            code = ErrorInfoRes.DECRYPT_DATA_EXCEPTION_ERROR;
        else if (e instanceof EncryptKeyException)
            code = ErrorInfoRes.ENCRYPT_KEY_EXCEPTION_ERROR;
        else if (e instanceof EncryptDataException)
            code = ErrorInfoRes.ENCRYPT_DATA_EXCEPTION_ERROR;
        else if (e instanceof WriteEnvDataException)
            code = ErrorInfoRes.WRITE_ENV_DATA_EXCEPTION_ERROR;
        else if (e instanceof CryptoException)
            code = ErrorInfoRes.CRYPTO_EXCEPTION_ERROR;
        else if (e instanceof CMSException)
            code = ErrorInfoRes.CMS_EXCEPTION_ERROR;
        else if (e instanceof TsaTokenException)
            code = ((TsaTokenException) e).getErrorNo() < 0 ? ((TsaTokenException) e).getErrorNo() : ErrorInfoRes.VERIFY_TSA_ERROR;
        else if (e instanceof DERDecodeException)
            code = ErrorInfoRes.ASN1_CODE_ERROR;
        else if (e instanceof java.security.InvalidParameterException || e instanceof IllegalArgumentException)
            code = ErrorInfoRes.INVALID_PARAM_ERROR;
        else if (e instanceof java.security.NoSuchProviderException)
            code = ErrorInfoRes.NO_SUCH_PROVIDER_ERROR;
        else if (e instanceof java.security.NoSuchAlgorithmException)
            code = ErrorInfoRes.NO_SUCH_ALGORITHM_ERROR;
        else if (e instanceof java.security.InvalidKeyException)
            code = ErrorInfoRes.INVALID_KEY_EXCEPTION_ERROR;
        else if (e instanceof java.security.SignatureException)
            code = ErrorInfoRes.SIGNATURE_EXCEPTION_ERROR;
        else if (e instanceof javax.crypto.NoSuchPaddingException)
            code = ErrorInfoRes.NO_SUCH_PADDING_EXCEPTION_ERROR;
        else if (e instanceof javax.crypto.IllegalBlockSizeException)
            code = ErrorInfoRes.ILLEGAL_BLOCK_SIZE_EXCEPTION_ERROR;
        else if (e instanceof javax.crypto.BadPaddingException)
            code = ErrorInfoRes.BAD_PADDING_EXCEPTION_ERROR;
        else if (e instanceof java.security.cert.CertificateEncodingException)
            code = ErrorInfoRes.CERT_ENCODING_ERROR;
        else if (e instanceof SecurityException)
            code = ErrorInfoRes.SECURITY_EXCEPTION_ERROR;
        else
            code = ErrorInfoRes.UNKNOWN_ERROR_MSG;
        setError(serverMessage, code, e.getMessage());
    }

    public static void accessLog(AbstractLogger vlogger, String message, String logLevel) {
        if (vlogger != null)
            vlogger.Log(message);
    }

    public static void accessLog(AbstractLogger vlogger, String message,
                                 String logLevel, NetSignRequest request) {
        if (vlogger != null)
            vlogger.Log(message);
    }

    public static void accessLog(AbstractLogger vlogger, String message,
                                 String logLevel, NetSignRequest request, NSMessage nsMesg) {
        if (vlogger == null)
            return;
        StringBuffer sb = new StringBuffer(message);
        if (nsMesg != null && nsMesg.getResult() < 0 && nsMesg.getErrMsg() != null)
            sb.append(" ").append(nsMesg.getErrMsg());
        vlogger.Log(sb.toString());
    }

    public static void log(AbstractLogger vlogger, String channelId,
                           AbstractMessage serverMessage, AbstractMessage record) {
        if (vlogger == null)
            return;
        vlogger.Log(new StringBuffer(String.valueOf(channelId)).append(" ").append(serverMessage.getAddress())
                .append(" ").append(serverMessage.getProcessor()).append(" result:").append(record.getResult())
                .append(" ").append(record.getErrMsg()).toString());
    }

    /**
     * Logs the outcome of a service job (debug and access log when it failed, access log when it
     * succeeded) and wraps the reply for the request.
     */
    public static NetSignResponse reply(ServerChannel sc, NetSignRequest nsreq, NSMessage request, NSMessage res, String job) {
        String prefix = new StringBuffer(String.valueOf(sc.getId())).append(" ").append(request.getAddress()).append(" ")
                .append(job).toString();
        if (res.getResult() < 0) {
            log(sc.getDebugLogger(), sc.getId(), request, res);
            accessLog(sc.getAccessLogger(), prefix + " failed:" + res.getResult(), sc.getLogLevel(), nsreq, res);
        } else {
            accessLog(sc.getAccessLogger(), prefix + " success", sc.getLogLevel(), nsreq, res);
        }
        return NetSignResponse.createNetSignResponse(res, nsreq);
    }

    /**
     * The job of AttachedSign/DetachedSign (CMSAttachedSign/CMSDetachedSign when cms): a PKCS#7 (CMS) signature of the
     * plain text with the key store named by the signer DN. The signature is put into the response only when
     * configuration asks for it.
     */
    public static NetSignResponse sign(ServerChannel sc, NetSignRequest nsreq, boolean detachedSign, boolean cms, String job) {
        NSMessage request = nsreq.getNSMessage();
        NSMessageOpt res = createNSMessageOpt(request);
        byte[] plainText = disassemble(request.getPlainText(), sc.isCryptoCommunicate(), sc.getCryptoUtil(), request, res);
        if (res.getResult() < 0)
            return reply(sc, nsreq, request, res, job);
        ServerKeyStore sk = sc.getSignKeyStore(request.getSignCertDN());
        String digestAlg = getDigestAlgoritim(request, sc, sk);
        byte[] signedMsg = cms ? generateCMSSignMsg(plainText, sk, digestAlg, detachedSign, res, false, ExtendedConfig.getSignProvider())
                : generateSignMsg(plainText, sk, digestAlg, detachedSign, res, sc.isUsedHardware(), ExtendedConfig.getSignProvider(), null);
        addTSAToken(sc, request, plainText, res);
        if (res.getResult() < 0)
            return reply(sc, nsreq, request, res, job);
        if (ExtendedConfig.isReturnSignResult())
            res.setCryptoText(assemble(signedMsg, sc.getCryptoUtil(), request, res));
        return reply(sc, nsreq, request, res, job);
    }

    /**
     * The job of AttachedSignWithPFX/DetachedSignWithPFX: a PKCS#7 signature with the client's own
     * key; the PFX travels in the hash value and its password in the TSA text.
     */
    public static NetSignResponse signWithPFX(ServerChannel sc, NetSignRequest nsreq, boolean detachedSign, String job) {
        NSMessage request = nsreq.getNSMessage();
        NSMessageOpt res = createNSMessageOpt(request);
        byte[] plainText = disassemble(request.getPlainText(), sc.isCryptoCommunicate(), sc.getCryptoUtil(), request, res);
        if (res.getResult() < 0)
            return reply(sc, nsreq, request, res, job);
        if (request.getHashValue() == null || request.getTSAText() == null) {
            res.setResult(ErrorInfoRes.INVALID_PARAM_ERROR);
            res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_PARAM_ERROR));
            return reply(sc, nsreq, request, res, job);
        }
        PKCS12File pfx;
        try {
            pfx = PKCS12File.parsePFX(request.getHashValue(), request.getTSAText());
        } catch (Exception e) {
            throwDetailException(e, res);
            return reply(sc, nsreq, request, res, job);
        }
        String digestAlg = getDigestAlgorithm(request.getDigestAlg(), sc, pfx.getPrik());
        byte[] signedMsg = generateSignMsgWithPFX(plainText, pfx, digestAlg, detachedSign, res, false,
                ExtendedConfig.getSignProvider(), null, sc);
        addTSAToken(sc, request, plainText, res);
        if (res.getResult() < 0)
            return reply(sc, nsreq, request, res, job);
        if (ExtendedConfig.isReturnSignResult())
            res.setCryptoText(assemble(signedMsg, sc.getCryptoUtil(), request, res));
        return reply(sc, nsreq, request, res, job);
    }

    /**
     * The signer certificate of a request: its own, else the partner certificate (the PBC RAW certificate
     * list of getPBCRAWCertList) or the channel's sign certificate with the request's signer DN; null if none.
     */
    public static X509Certificate findSignerCert(ServerChannel sc, NSMessage request) {
        X509Certificate cert = request.getCert();
        String dn = request.getSignCertDN();
        if (cert != null || dn == null || dn.equals(""))
            return cert;
        PBCRAWCert raw = getPBCRAWCert(dn, getPBCRAWCertList(request));
        if (raw != null)
            return raw.getCert();
        ServerKeyStore sk = sc.getSignKeyStore(dn);
        return sk == null ? null : sk.getCert();
    }

    public static void setNoCertError(AbstractMessage msg, String detail) {
        setError(msg, ErrorInfoRes.CANNOT_FIND_RAW_CERT_BY_DN, detail);
    }

    private static String rawSignatureAlg(String digestAlg, java.security.Key key) {
        if ("RSA".equalsIgnoreCase(key.getAlgorithm()))
            return digestAlg.toUpperCase().replace("-", "") + "withRSA";
        return "SM3withSM2";
    }

    /**
     * A bare PKCS#1 (RSA) or SM2 signature over content with the digest named by digestAlg; errors
     * go to res.
     */
    public static byte[] generateRawSignMsg(byte[] content, PrivateKey priKey, String digestAlg, AbstractMessage res) {
        try {
            if (content == null)
                throw new java.security.InvalidParameterException("plainText is null for sign");
            java.security.Signature s = java.security.Signature.getInstance(rawSignatureAlg(digestAlg, priKey), BC);
            if ("RSA".equalsIgnoreCase(priKey.getAlgorithm()))
                s.initSign(priKey);
            else
                s.initSign(java.security.KeyFactory.getInstance("EC", BC).generatePrivate(
                        new java.security.spec.PKCS8EncodedKeySpec(priKey.getEncoded())));
            s.update(content);
            return s.sign();
        } catch (Exception e) {
            throwDetailException(e, res);
            return null;
        }
    }

    /**
     * The RAW signature of a job signing with the channel's key store of the request's signer DN:
     * the signer certificate goes into res when the request asks for it; errors go to res.
     */
    public static byte[] generateRawSignMsg(ServerChannel sc, NSMessage request, byte[] content, NSMessage res) {
        ServerKeyStore sk = sc.getSignKeyStore(request.getSignCertDN());
        if (sk == null || sk.getPrivateKey() == null) {
            setError(res, ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN, null);
            return null;
        }
        byte[] signed = generateRawSignMsg(content, sk.getPrivateKey(), getDigestAlgoritim(request, sc, sk), res);
        if (request.isTransCert()) {
            res.setTransCert(true);
            res.setCert(sk.getCert());
        }
        return signed;
    }

    /**
     * Checks a bare PKCS#1 (RSA) or SM2 signature (the request's crypto text) over its plain text -
     * or, with dataIsHash, an RSA signature of the digest it carries - with the signer certificate's key
     * (the request's public key when there is no certificate), then that certificate: its chain to the
     * channel's trust list and, unless afterwards, its validity and revocation. Errors go to res; the digest algorithm and the
     * certificate go into res when configuration asks for the verify result.
     */
    public static void verifyRawSignature(ServerChannel sc, NSMessage request, boolean dataIsHash, boolean afterwards,
                                          NSMessageOpt res) {
        byte[] data = dataIsHash ? request.getPlainText()
                : disassemble(request.getPlainText(), sc.isCryptoCommunicate(), sc.getCryptoUtil(), request, res);
        if (res.getResult() < 0)
            return;
        X509Certificate cert = findSignerCert(sc, request);
        PublicKey pubKey = cert != null ? cert.getPublicKey() : request.getPublicKey();
        if (pubKey == null) {
            setNoCertError(res, String.valueOf(request.getSignCertDN()));
            return;
        }
        String digestAlg = getDigestAlgoritim(request, sc, pubKey);
        NetSignImpl impl = new NetSignImpl();
        try {
            if (dataIsHash) {
                if (!NetSignImpl.RSAVerifyHash(data, pubKey, request.getCryptoText(), digestAlg, ExtendedConfig.getVerifyProvider()))
                    throw new java.security.SignatureException("signature verify failed");
            } else {
                NetSignImpl.verifyCert(rawSignatureAlg(digestAlg, pubKey), data, request.getCryptoText(), pubKey,
                        ExtendedConfig.getVerifyProvider());
            }
            if (cert != null && afterwards)
                impl.afterwardsVerifyCert(cert, sc.getTrustConfigs());
            else if (cert != null)
                impl.verifyCert(cert, null, sc.getTrustConfigs(), sc.isCheckValidity());
        } catch (java.security.SignatureException e) {
            throwDetailException(new VerifySignatureException(e), res);
            return;
        } catch (Exception e) {
            throwDetailException(e, res);
            return;
        }
        if (ExtendedConfig.isReturnVerifyResult()) {
            res.setDigestAlg(digestAlg);
            if (cert != null)
                addSignCert(request.isTransCert(), cert, res);
        }
        verifyTSAToken(sc, request, data, res);
    }

    /**
     * The recipient of an envelope: the certificate carried in the request, else the channel's
     * envelope certificate with the request's encryption DN (the channel default when none is
     * given); null with the error on res when there is none.
     */
    public static NetSignX509Certificate getEncCert(ServerChannel sc, NSMessage request, AbstractMessage res) {
        if (request.getCert() != null)
            return NetSignX509Certificate.getInstance(request.getCert());
        NetSignX509Certificate cert = sc.getEnvelopeCert(request.getEncCertDN());
        if (cert == null)
            setError(res, ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN, request.getEncCertDN());
        return cert;
    }

    /**
     * A PKCS#7 envelope of content for enccert with the symmetric algorithm alg; null with the
     * error on res when it fails.
     */
    public static byte[] composeEnvelopedMsg(byte[] content, NetSignX509Certificate enccert, String alg, AbstractMessage res) {
        try {
            return new NetSignImpl().composeSingleEnvelopedMsg(content, enccert.getCert(), alg, ExtendedConfig.getEncryptProvider(),
                    enccert.getPublicKey());
        } catch (Exception e) {
            throwDetailException(e, res);
            return null;
        }
    }

    /**
     * Opens a PKCS#7 envelope with the channel's default envelope certificate; null with the error
     * on res when it fails.
     */
    public static byte[] openEnvelope(ServerChannel sc, byte[] envelope, AbstractMessage res) {
        NetSignX509Certificate own = sc.getEnvelopeCert(null);
        if (own == null || own.getPrivateKey() == null) {
            setError(res, ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN, null);
            return null;
        }
        try {
            return new NetSignImpl().decomposeSingleEnvelopedMsg(envelope, own.getCert(), own.getPrivateKey(),
                    ExtendedConfig.getEncryptProvider());
        } catch (Exception e) {
            throwDetailException(e, res);
            return null;
        }
    }

    /**
     * The working key of the BJCP key chain; null with the error on res when none is loaded.
     */
    public static byte[] getBJCPWorkingKey(AbstractMessage res) {
        BJCPKey key = BJCPManager.getKey();
        if (key == null || key.getWorkingKey() == null) {
            setError(res, ErrorInfoRes.CRYPTO_EXCEPTION_ERROR, "no BJCP working key");
            return null;
        }
        return key.getWorkingKey();
    }

    /**
     * The request's symmetric algorithm for the BJCP keys, else the configured master key algorithm
     * (which also encrypts under the working key).
     */
    public static String getBJCPAlg(NSMessage request) {
        if (request.getSymmetricalAlg() != null && request.getSymmetricalAlg().length() > 0)
            return request.getSymmetricalAlg();
        BJCPKeyConfig config = ConfigManager.getBJCPKeyConfig();
        return config == null ? "SM4" : config.getMasterKeyAlg();
    }

    /**
     * The PBC RAW certificate list the request names, else the first configured one.
     */
    public static PBCRAWCertResourceList getPBCRAWCertList(NSMessage request) {
        return getPBCRAWCertList(request.getResourceName());
    }

    /**
     * The PBC RAW certificate list of this name, else (null name) the first configured one.
     */
    public static PBCRAWCertResourceList getPBCRAWCertList(String listName) {
        ResourcePool rp = ResourceManager.getAllResourceList();
        if (rp == null || rp.isEmpty())
            return null;
        if (listName != null)
            return (PBCRAWCertResourceList) rp.get(listName);
        return (PBCRAWCertResourceList) rp.values().iterator().next();
    }

    /**
     * A PKCS#7 / CMS verification made on a NetSignImpl.
     */
    public interface P7Check {
        void run(NetSignImpl impl) throws Exception;
    }

    /**
     * The verify jobs' common part: runs check on a new NetSignImpl (errors go to res) and, when
     * configuration asks for the verify result, puts the digest algorithm and the signer into res.
     */
    public static NetSignImpl verifyP7(NSMessage request, NSMessageOpt res, P7Check check) {
        NetSignImpl impl = new NetSignImpl();
        try {
            check.run(impl);
        } catch (Exception e) {
            throwDetailException(e, res);
            return impl;
        }
        if (ExtendedConfig.isReturnVerifyResult()) {
            res.setDigestAlg(impl.getDigestAlg());
            addSignCertInfo(impl.getSignCertInfo(), res);
            addSignCert(request.isTransCert(), impl.getSignCert(), res);
        }
        return impl;
    }

    /**
     * The channel's envelope certificate of the request's encryption DN, to open an envelope with;
     * null with CANNOT_FOUND_ENC_CERT_BY_DN on res when there is none or it has no private key.
     */
    private static NetSignX509Certificate getOwnEnvelopeCert(ServerChannel sc, NSMessage request, AbstractMessage res) {
        NetSignX509Certificate enccert = sc.getEnvelopeCert(request.getEncCertDN());
        if (enccert == null || enccert.getPrivateKey() == null) {
            setError(res, ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN, request.getEncCertDN());
            return null;
        }
        return enccert;
    }

    /**
     * Opens a PKCS#7 envelope with the channel's envelope certificate that the request's encryption
     * DN names; the symmetric algorithm and the envelope certificate's details go into res. Null
     * with the error on res when it fails.
     */
    public static byte[] decryptEnvelope(ServerChannel sc, NSMessage request, byte[] envelope, NSMessageOpt res, NetSignImpl impl) {
        NetSignX509Certificate enccert = getOwnEnvelopeCert(sc, request, res);
        if (enccert == null)
            return null;
        byte[] plain;
        try {
            plain = impl.decomposeSingleEnvelopedMsg(envelope, enccert.getCert(), enccert.getPrivateKey(), ExtendedConfig.getEncryptProvider());
        } catch (Exception e) {
            throwDetailException(e, res);
            return null;
        }
        res.setSymmetricalAlg(impl.getEncAlg());
        String[] encInfo = impl.getEncCertInfo();
        if (encInfo != null) {
            res.setEncSubject(encInfo[0]);
            res.setEncSerNumber(encInfo[1]);
            res.setEncIssuerSubject(encInfo[2]);
            res.setEncStartTime(encInfo[3]);
            res.setEncEndTime(encInfo[4]);
        }
        return plain;
    }

    /**
     * An XML signature made with a key store.
     */
    public interface XMLSigner {
        Object[] sign(byte[] xml, ServerKeyStore keystore) throws Exception;
    }

    /**
     * The XML signing jobs' common part: signs the request's XML document with the key store of its
     * signer DN; the signed document (crypto text) and the signature Id go into res, errors as their
     * codes (parse -100260, reference -100264, else -100261).
     */
    public static void xmlSign(ServerChannel sc, NSMessage request, NSMessage res, XMLSigner signer) {
        byte[] xml = disassemble(request.getPlainText(), sc.isCryptoCommunicate(), sc.getCryptoUtil(), request, res);
        if (res.getResult() < 0)
            return;
        ServerKeyStore sk = sc.getSignKeyStore(request.getSignCertDN());
        if (sk == null || sk.getPrivateKey() == null) {
            setError(res, ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN, null);
            return;
        }
        try {
            if (xml == null)
                throw new ParseXMLException("no XML document");
            Object[] signed = signer.sign(xml, sk);
            if (ExtendedConfig.isReturnSignResult())
                res.setCryptoText((byte[]) signed[0]);
            res.setXmlSigID((String) signed[1]);
        } catch (Exception e) {
            int code = ErrorInfoRes.GENERATE_XML_FAILED;
            if (e instanceof ParseXMLException)
                code = ErrorInfoRes.PARSE_XML_FAILED;
            else if (e instanceof XMLReferenceException)
                code = ErrorInfoRes.XML_REFERENCE_FAILED;
            setError(res, code, e.getMessage());
        }
    }

    /**
     * A verification of the XML signatures of a document.
     */
    public interface XMLVerifier {
        java.util.ArrayList verify(byte[] xml) throws Exception;
    }

    /**
     * The XML verify jobs' common part: the results of verifier over the request's document go into
     * res (one per signature), errors as their codes (no signature -100262, parse -100260).
     */
    public static void xmlVerify(ServerChannel sc, NSMessage request, NSMessageOpt res, XMLVerifier verifier) {
        byte[] xml = disassemble(request.getPlainText(), sc.isCryptoCommunicate(), sc.getCryptoUtil(), request, res);
        if (res.getResult() < 0)
            return;
        try {
            res.setXmlVerifyResults(verifier.verify(xml));
        } catch (NotSignatrueXMLException e) {
            setError(res, ErrorInfoRes.NOT_SIGNATURE_FILE_FAILED, null);
        } catch (org.xml.sax.SAXException e) {
            setError(res, ErrorInfoRes.PARSE_XML_FAILED, e.getMessage());
        } catch (Exception e) {
            throwDetailException(e, res);
        }
    }

    /**
     * The detached PKCS#7 verify jobs: the signature (crypto text) over the plain text, then the
     * signer against the channel's trust list (afterwards: its chain only).
     */
    public static void verifyDetached(ServerChannel sc, NSMessage request, NSMessageOpt res, boolean afterwards) {
        byte[] plainText = disassemble(request.getPlainText(), sc.isCryptoCommunicate(), sc.getCryptoUtil(), request, res);
        if (res.getResult() < 0)
            return;
        byte[] cryptoText = request.getCryptoText();
        if (afterwards)
            verifyP7(request, res, i -> i.afterwardsVerifySingleSignedMsg(cryptoText, plainText, sc.getTrustConfigs(),
                    request.getDigestAlg(), ExtendedConfig.getVerifyProvider()));
        else
            verifyP7(request, res, i -> i.VerifySingleSignedMsg(cryptoText, plainText, sc.getTrustConfigs(), request.getDigestAlg(),
                    ExtendedConfig.getVerifyProvider(), sc.isCheckValidity(), true));
        verifyTSAToken(sc, request, plainText, res);
    }

    /**
     * A check of a signer certificate.
     */
    public interface CertCheck {
        void run(X509Certificate cert) throws Exception;
    }

    /**
     * The certificate jobs' common part: check runs on the request's signer certificate (see
     * findSignerCert); errors go to res, else its details, and the certificate when the request asks
     * for it, go into res.
     */
    public static void checkSignerCert(ServerChannel sc, NSMessage request, NSMessageOpt res, CertCheck check) {
        X509Certificate cert = findSignerCert(sc, request);
        if (cert == null) {
            setNoCertError(res, String.valueOf(request.getSignCertDN()));
            return;
        }
        try {
            check.run(cert);
        } catch (Exception e) {
            throwDetailException(e, res);
            return;
        }
        addSignCertInfo(NetSignImpl.certInfo(cert), res);
        addSignCert(request.isTransCert(), cert, res);
    }

    /**
     * A barcode drawn from the request.
     */
    public interface BarCodeMaker {
        byte[] make(NSMessage request) throws GenerateBarCodeFailedException;
    }

    /**
     * The barcode jobs' common part: the image maker draws from the request's plain text goes into
     * the barcode symbology of res; errors as -100208 (no content) or -100251.
     */
    public static void barcode(NSMessage request, NSMessageOpt res, BarCodeMaker maker) {
        if (request.getPlainText() == null) {
            setError(res, ErrorInfoRes.NULL_MSG_CONTENT_ERROR, null);
            return;
        }
        try {
            res.setBcSymbology(maker.make(request));
        } catch (GenerateBarCodeFailedException e) {
            setError(res, ErrorInfoRes.GENERATE_BARCODE_FAILED, e.getMessage());
        }
    }

    /**
     * A WangLian (plainEnv: the key travels as "01|key"/"02|key") or PCAC (the bare key) envelope: a
     * new symmetric key of the request's algorithm (AES by default) encrypted for the recipient
     * certificate, and each block of the plain text (lengths in the bank name) encrypted under it.
     * The reply (crypto text) is [envelope, cipher blocks...], or [envelope, key] without plain text
     * for a client that encrypts itself. Errors go to res.
     */
    public static void makeBlockEnvelope(ServerChannel sc, NSMessage request, NSMessage res, boolean plainEnv) {
        byte[] plainText = disassemble(request.getPlainText(), sc.isCryptoCommunicate(), sc.getCryptoUtil(), request, res);
        NetSignX509Certificate enccert = res.getResult() < 0 ? null : getEncCert(sc, request, res);
        if (enccert == null)
            return;
        String alg = request.getSymmetricalAlg() == null ? "AES" : request.getSymmetricalAlg();
        String provider = ExtendedConfig.getEncryptProvider();
        try {
            byte[] key = WangLianUtil.generateKey(alg);
            byte[] envelope = WangLianUtil.encryptKey(plainEnv ? WangLianUtil.generatePlainEnv(alg, key) : key, enccert.getCert(), provider);
            byte[][] out;
            if (plainText == null) {
                out = new byte[][] { envelope, key };
            } else {
                byte[][] blocks = WangLianUtil.splitText(plainText, request.getBankName());
                out = new byte[blocks.length + 1][];
                out[0] = envelope;
                for (int i = 0; i < blocks.length; i++)
                    out[i + 1] = WangLianUtil.encryptMsg(blocks[i], key, alg, provider);
            }
            res.setCryptoText(WangLianUtil.catText4ReturnValue(out));
        } catch (Exception e) {
            throwDetailException(e, res);
        }
    }

    /**
     * Opens a WangLian (plainEnv) or PCAC envelope (crypto text) with the channel's envelope
     * certificate of the request's encryption DN and decrypts the cipher blocks (hash value, lengths
     * in the bank name) under its key (PCAC: with the request's algorithm). The reply (plain text) is
     * the plain blocks, or the opened envelope itself without cipher blocks. Errors go to res.
     */
    public static void openBlockEnvelope(ServerChannel sc, NSMessage request, NSMessage res, boolean plainEnv) {
        NetSignX509Certificate enccert = getOwnEnvelopeCert(sc, request, res);
        if (enccert == null)
            return;
        String provider = ExtendedConfig.getEncryptProvider();
        try {
            byte[] opened = WangLianUtil.decryptKey(request.getCryptoText(), enccert.getPrivateKey(), provider);
            byte[][] out;
            if (request.getHashValue() == null) {
                out = new byte[][] { opened };
            } else {
                String alg = plainEnv ? WangLianUtil.getSymmAlg(opened)
                        : request.getSymmetricalAlg() == null ? "AES" : request.getSymmetricalAlg();
                byte[] key = plainEnv ? WangLianUtil.getKeyInPlainEnv(opened, alg) : opened;
                byte[][] blocks = WangLianUtil.splitText(request.getHashValue(), request.getBankName());
                out = new byte[blocks.length][];
                for (int i = 0; i < blocks.length; i++)
                    out[i] = WangLianUtil.decryptMsg(blocks[i], key, alg, provider);
            }
            res.setPlainText(WangLianUtil.catText4ReturnValue(out));
        } catch (Exception e) {
            throwDetailException(e, res);
        }
    }

    public static ResourceList getResourceList(ServerChannel sc,
                                               String resourceList) {
        if (sc == null || sc.getResourcePool() == null || resourceList == null)
            return null;
        return sc.getResourcePool().get(resourceList);
    }

    public static PBCRAWCert getPBCRAWCert(String pbcName,
                                           PBCRAWCertResourceList pbcCertsList) {
        if (pbcCertsList == null || pbcName == null)
            return null;
        return (PBCRAWCert) pbcCertsList.get(pbcName);
    }

    /**
     * The answer to a SYN request: on success rs sealed with this server's auth code as content, else errorCode as the
     * result of adminMsg.
     */
    public static AdminMessage fillContent2Res(AdminMessage adminMsg,
                                               CertSYNResult rs, boolean success, int errorCode) {
        if (!success) {
            adminMsg.setResult(errorCode);
            adminMsg.setErrMsg(ErrorInfoRes.getErrorInfo(errorCode));
            SynLogger.log(adminMsg.getProcessor() + " failed: " + errorCode);
            return adminMsg;
        }
        try {
            adminMsg.setContent(CertSYNParameters.seal(rs));
        } catch (Exception e) {
            SynLogger.logException(e);
            adminMsg.setResult(ErrorInfoRes.SYNPARAMETERS_CANNOT_VERIFIED);
            adminMsg.setErrMsg(e.getMessage());
        }
        return adminMsg;
    }

    /** The configured peer (nssyn.xml) that a sync message names as its sender; null for an unknown sender. */
    public static HostOfRAWCert findAuthCodeforVerify(byte[] certData) {
        String sender = AuthMessageUtil.getSender(certData);
        for (Iterator it = SynConfig.getHosts().iterator(); sender != null && it.hasNext();) {
            HostOfRAWCert host = (HostOfRAWCert) it.next();
            if (sender.equals(host.getName()))
                return host;
        }
        return null;
    }

    /**
     * The time stamp a sign job's request asks for (usedTSA), once data (what it signed) is signed:
     * a token of the channel's TSA over data goes into res as the TSA text, with usedTSA and the
     * token's generation time; errors go to res (TSA off or missing -100216, TSA not reached -100217,
     * its answer refused -100218).
     */
    public static void addTSAToken(ServerChannel sc, NSMessage request, byte[] data, NSMessageOpt res) {
        if (!request.getUsedTSA() || res.getResult() < 0)
            return;
        TSAConfig tsa = sc.getTSAConfig();
        if (tsa == null || !tsa.isEnabled()) {
            setError(res, ErrorInfoRes.UNABAILABLE_TSA_ERROR, null);
            return;
        }
        try {
            byte[] token = tsa.generateTokenWithPlain(data);
            res.setTSAGenerateTime(String.valueOf(tsa.getTokenGeneratedTime(token).getTime() / 1000));
            res.setTSAText(token);
            res.setUsedTSA(true);
        } catch (TsaClientException e) {
            setError(res, ErrorInfoRes.TSA_CLIENT_EXCEPTION_ERROR, e.getMessage());
        } catch (TsaAbnormalResponseException | cn.com.brivotia.netcert.tsa.client.TsaTokenException e) {
            setError(res, ErrorInfoRes.TSA_ABNORMAL_RESPONSE_ERROR, e.getMessage());
        }
    }

    /**
     * The time stamp a verify job's request carries (usedTSA, the token as the TSA text), once the
     * signature has verified: the channel's TSA checks the token against data (what was signed) and
     * its generation time goes into res with usedTSA; errors go to res (no token -100219, TSA off or
     * missing -100216, token refused -100220 with verifyTokenWithPlain's answer).
     */
    public static void verifyTSAToken(ServerChannel sc, NSMessage request, byte[] data, NSMessageOpt res) {
        if (!request.getUsedTSA() || res.getResult() < 0)
            return;
        TSAConfig tsa = sc.getTSAConfig();
        byte[] token = request.getTSAText();
        int checked;
        if (token == null) {
            setError(res, ErrorInfoRes.NULL_TSA_CONTENT_ERROR, null);
        } else if (tsa == null || !tsa.isEnabled()) {
            setError(res, ErrorInfoRes.UNABAILABLE_TSA_ERROR, null);
        } else if ((checked = tsa.verifyTokenWithPlain(data, token)) != 0) {
            setError(res, ErrorInfoRes.VERIFY_TSA_ERROR, "verifyTokenWithPlain " + checked);
        } else {
            try {
                res.setTSAGenerateTime(String.valueOf(tsa.getTokenGeneratedTime(token).getTime() / 1000));
                res.setUsedTSA(true);
            } catch (cn.com.brivotia.netcert.tsa.client.TsaTokenException e) {
                setError(res, ErrorInfoRes.VERIFY_TSA_ERROR, e.getMessage());
            }
        }
    }

    public static void initNetSignImpl(Class netSignServiceClass, ServerChannel sc, NetSignImpl nsup) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static X509Certificate getPBCCert(ServerChannel sc,
                                             NSMessage message, NSMessage record) {
        throw new Error("Unresolved compilation problems: \n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tPBCRAWCertSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n");
    }

    /**
     * Lower-case hex of the two's-complement bytes, so a leading 0x00 sign byte shows as "00"
     * (255 gives "00ff"), as the agents' DataUtil.biginter2HexString writes it.
     */
    public static String biginter2HexString(BigInteger bi) {
        byte[] bs = bi.toByteArray();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bs.length; i++) {
            String hex = Integer.toHexString(bs[i] & 0xff);
            buf.append(hex.length() == 1 ? "0" : "").append(hex);
        }
        return buf.toString();
    }

    public static String getResNaFromLisNa(String restr) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Running this class as a program ends at once with an Error, whatever arguments are passed.
     */
    public static void main(String[] args) {
        throw new Error("Unresolved compilation problem: \n");
    }
}
