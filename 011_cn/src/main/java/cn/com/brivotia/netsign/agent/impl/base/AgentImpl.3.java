package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.service.SecurityRandom;
import cn.com.brivotia.netsign.base.BarCodeParameters;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.crypto.util.Base64;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * Each protected method here wraps one agent service call the same way. reset() runs first, a
 * NetSignAgentException is passed to reset(e) and turned into a null or false result, and in most
 * methods costTime is read in a finally block. Callers must check the recorded error state to tell
 * a failed call from a real null or false answer.
 */
public class AgentImpl extends BaseAgent {

    /**
     * verify the detached signature of the generic message for the UKey 2G mode
     */
    protected Object[] detachedVerify4UKey2GImpl (byte[] plainText, String signedText, String tsaText,
                                                 boolean needCert, String standard) {
        // Clears the state left by the previous call, so a stale error is not reported for this
        // one.
        reset();
        try {
            // signedText must be Base64; it is decoded before the sign service sees it.
            return initSign().detachedVerify4UKey2G(plainText,  Base64.decode(signedText), tsaText, needCert, standard);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            // This sits in finally so costTime is refreshed whether the call returned or failed.
            // It calls initSign() again rather than reusing the object from the try block.
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    /**
     * Verify the digest's signedText with agent specified Cert
     * 
     * @param digest
     * @param signedText
     * @param cert
     * @return true if verify success, or else false
     */
    protected boolean digestVerifyImpl(byte[] digest, byte[] signedText,
            X509Certificate cert) {
        // A failed call yields false, the same as a signature that did not verify; only the
        // recorded error tells them apart.
        reset();
        try {
            return initSign().digestVerify(digest, signedText, cert);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Generate the barcode which type is 128.
     * 
     * @param para
     * @param msg
     * @return
     */
    protected byte[] generateBarCode128Impl(BarCodeParameters para, String msg) {
        reset();
        try {
            return initSign().generateBarCode128(para, msg);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected byte[] generateBarCode39Impl(BarCodeParameters para, String msg,
            boolean addCheckSUM, float wideFactor, boolean displayStartStop) {
        reset();
        try {
            return initSign().generateBarCode39(para, msg, addCheckSUM,
                    wideFactor, displayStartStop);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected byte[] generateBarCode417Impl(byte[] msg, boolean isBinary,
            int errorCorrectLevel, float aspectRatio, float yheight,
            int returnFormat) {
        reset();
        try {
            return initSign().generateBarCode417(msg, isBinary,
                    errorCorrectLevel, aspectRatio, yheight, returnFormat);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected byte[] generateBarCodeCodabarImpl(BarCodeParameters para,
            String msg, float wideFactor, boolean displayStartStop) {
        reset();
        try {
            return initSign().generateBarCodeCodabar(para, msg, wideFactor,
                    displayStartStop);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected byte[] generateBarCodeInter25Impl(BarCodeParameters para,
            String msg, boolean addCheckSUM, float wideFactor) {
        reset();
        try {
            return initSign().generateBarCodeInter25(para, msg, addCheckSUM,
                    wideFactor);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected byte[] generateBarCodeQRCodeImpl(byte[] msg, int encodeMode,
            int errorCorrecting, int barSize, int returnFormat) {
        reset();
        try {
            return initSign().generateBarCodeQRCode(msg, encodeMode,
                    errorCorrecting, barSize, returnFormat);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * The random bytes come from the encryption service, not the sign service, so costTime is read
     * from initEncryption().
     */
    protected String generateRandomImpl(int ranLength, String encCertDN,
            X509Certificate encCert, String encalg, boolean noEnc,
            PublicKey pubk, SecurityRandom ran) {
        reset();
        try {
            // The service returns raw bytes; they are Base64-encoded here, and null is returned on
            // failure.
            return Base64.encode(initEncryption().generateRandom(ranLength,
                    encCertDN, encCert, encalg, noEnc, pubk, ran));
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * generate the X509Certificate with the specified der-encoding certificate
     *
     * @param cert
     * @return java.security.cert.X509Certificate
     */
    protected X509Certificate generateCertificateImpl(byte[] cert) {
        // This method makes no service call, so it has no finally block and leaves costTime
        // unchanged.
        reset();
        try {
            // Any exception is caught here, not only NetSignAgentException, so parse failures also
            // end in a null result.
            return NetSignAgentUtil.generateCertificate(cert);
        } catch (Exception e) {
            // The exception is thrown and caught at once only to build it for reset(ex). The
            // original cause is dropped, and every failure is recorded under the fixed code
            // -100050.
            try {
                throw new NetSignAgentException(-100050,
                        "use the base64Cert cann't generate cert");
            } catch (NetSignAgentException ex) {
                reset(ex);
               return null;
            }
        }
    }

    /**
     * generate the X509Certificate,
     *
     * @param base64Cert
     * @param cert
     * @return
     */
    protected X509Certificate generateX509Impl(String base64Cert,
            X509Certificate cert) {
        // This method makes no service call and does not update costTime.
        reset();
        try {
            // A supplied certificate object takes precedence; base64Cert is ignored when cert is
            // non-null.
            if (cert != null) {
                cert = NetSignAgentUtil.transcertificate(cert);
                // The result of getSubjectDN() is discarded; the call only touches the converted
                // certificate before it is returned.
                cert.getSubjectDN();
                return cert;
            }
            // A null, empty or whitespace-only base64Cert with no cert object gives null without
            // recording an error.
            if (base64Cert == null || base64Cert.trim().length() == 0)
                return null;
            byte[] certBs = NetSignAgentUtil.decode(base64Cert);
            // generateCertificateImpl calls reset() itself and records its own error on failure,
            // replacing any state set since the reset above.
            cert = generateCertificateImpl(certBs);
            cert = NetSignAgentUtil.transcertificate(cert);
            cert.getSubjectDN();
            return cert;
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        }

    }

    /**
     * generate the plaintext with the fileName and filecontent
     *
     * @param fileName
     *            file name without path
     * @param filecontent
     *            file content
     * @return plaintext which formatted like " flagInfoLEN lenInfo fileNameInfo"
     */
    protected byte[] makePlainTextWithFileImpl(String fileName, byte[] filecontent) {
        // Builds two nested blocks, each led by two 8-byte ASCII decimal fields padded with
        // leading '0' bytes. Inner block: [total length][name length][file name][file content].
        // Outer block: [8 '0' bytes][inner block length][inner block]. This method makes no
        // service call, so costTime is not touched.
        reset();
        // fileName and filecontent must not be null; a null dereference below is not caught.
        byte[] fileNameBs = null;
        try {
            // The name is encoded as GBK. If that charset is unavailable, it falls back to the
            // platform default, which changes the byte count written into the name length field.
            fileNameBs = fileName.getBytes("GBK");
        } catch (Exception e) {
            fileNameBs = fileName.getBytes();
        }
        // These byte arrays come from the default charset and hold only ASCII digits, so each has
        // 8 bytes. Both the name length and the file content are copied in unchanged.
        byte[] zeros = "00000000".getBytes();
        byte[] nameLenBytes = "0".getBytes();
        byte[] header = "00000000".getBytes();
        int fileLen = filecontent.length;
        int nameLen = fileNameBs.length;
        // This assignment replaces the "0" initial value before it is ever used.
        nameLenBytes = Integer.toString(nameLen, 10).getBytes();
        // The total length field counts content plus name plus 8, not plus 16. Example: a 5-byte
        // name and 10 bytes of content give 23, written as "00000023".
        byte[] totalLenBytes = Integer.toString(fileLen + nameLen + 8, 10)
                .getBytes();
        // Inner block size is 16 header bytes plus name plus content; with the example above, 16 +
        // 5 + 10 = 31.
        byte[] fileSubTotal = new byte[16 + nameLen + filecontent.length];
        // Left-pads with '0'. A value with more than 8 decimal digits (over 99,999,999) makes the
        // count negative, and System.arraycopy then throws IndexOutOfBoundsException.
        System.arraycopy(zeros, 0, fileSubTotal, 0, 8 - totalLenBytes.length);
        System.arraycopy(totalLenBytes, 0, fileSubTotal,
                8 - totalLenBytes.length, totalLenBytes.length);
        // The name length field occupies bytes 8 to 15. Example: a 5-byte name is written as
        // "00000005".
        System.arraycopy(zeros, 0, fileSubTotal, 8, 8 - nameLenBytes.length);
        System.arraycopy(nameLenBytes, 0, fileSubTotal,
                16 - nameLenBytes.length, nameLenBytes.length);
        // The name starts at offset 16, and the content follows directly after it with no
        // separator. The name length field is the only way to split them.
        System.arraycopy(fileNameBs, 0, fileSubTotal, 16, fileNameBs.length);
        System.arraycopy(filecontent, 0, fileSubTotal,
                16 + fileNameBs.length, filecontent.length);
        // nameLenBytes is reused here to hold the inner block length, not the name length. With
        // the example this is "31".
        nameLenBytes = Integer.toString(fileSubTotal.length, 10).getBytes();
        // Final size is 16 plus the inner block; with the example, 16 + 31 = 47 bytes.
        byte[] finalBytes = new byte[16 + fileSubTotal.length];
        // The first 8 bytes of the outer block are always ASCII '0'.
        System.arraycopy(header, 0, finalBytes, 0, 8);
        // The same 8-digit limit applies: an inner block longer than 99,999,999 bytes makes this
        // copy throw.
        System.arraycopy(zeros, 0, finalBytes, 8, 8 - nameLenBytes.length);
        System.arraycopy(nameLenBytes, 0, finalBytes,
                16 - nameLenBytes.length, nameLenBytes.length);
        System.arraycopy(fileSubTotal, 0, finalBytes, 16,
                fileSubTotal.length);
        return finalBytes;
    }

    /**
     * PBC detached signature for the plain text
     *
     * @param plainText
     *            plain text
     * @param subject
     *            the sign subject
     * @param pwd
     *            the password for the key
     * @return the base64-encoded signature
     *
     */
    protected String PBCDetachedSignatureImpl(byte[] plainText, String subject, byte[] pwd) {
        reset();
        try {
            // The service returns raw signature bytes; they are Base64-encoded here.
            return Base64.encode(initSign().PBCDetachedSignature(plainText, subject, pwd));
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }

    }

    /**
     * PBC raw signature for the plain text
     *
     * @param plainText
     *            plain text
     * @param subject
     *            the sign subject
     * @param pwd
     *            the password for the key
     * @return the base64-encoded signature
     *
     */
    protected String PBCRAWSignatureImpl(byte[] plainText, String subject, byte[] pwd) {
        reset();
        try {
            // The service returns raw signature bytes; they are Base64-encoded here.
            return Base64.encode(initSign().PBCRAWSignature(plainText, subject, pwd));
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }

    }

    /**
     * simple detached verify for the plain text which generate the plaintext
     * with user cert
     *
     * @param origBytes
     *            plain text, format=[user cert der] + [plain text]
     * @param certStr
     *            format=[user cert der]
     * @return the signer's cert
     */
    protected GenericCertificate detachedVerifySimpleImpl(byte[] origBytes, String certStr) {
        reset();
        try {
            return initSign().detachedVerifySimple(origBytes, certStr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * detached afterwards verify for the message
     * @param plainText
     * @param signedText
     * @return
     */
    protected GenericCertificate detachedAfterwardsVerifyImpl(InputStream plainText, String signedText) {
        reset();
        try {
            return initSign().detachedAfterwardsVerify(plainText, signedText);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * detach verify
     *
     * @param plainText  plain text
     *
     * @param signed  signature cms der
     *
     * @return signer's cert der
     *
     * @see GenericCertificate
     *
     */
    protected GenericCertificate detachedVerifyImpl(InputStream plainText, byte[] signed) {
        reset();
        try {
            // The arguments are passed to the service in reverse order: signature first, then the
            // plain-text stream.
            return initSign().detachedVerify(signed, plainText);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     *
     * @param digest  Hash of plain text
     * @param signedText signature
     * @param digestAlg Hash algorithm
     * @return signer's cert der
     */
    protected GenericCertificate detachedAfterwardsVerifyHashImpl(byte[] digest, String signedText, String digestAlg) {
        reset();
        try {
            return initSign().detachedAfterwardsVerifyHash(digest, signedText, digestAlg);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * generate the detached signature for the nonstandard signing method
     *
     * @param origBytes
     *            the specified plain text
     * @param dn
     *            the sign cert dn
     * @param standard
     *            the nonstandard signing method
     * @return the signature
     */
    protected String nonstandardDetachedSignImpl(byte[] origBytes, String dn,
            String standard) {
        reset();
        try {
            // The service method is spelled unstandardDettachedSign; the Impl name differs from
            // it.
            return initSign().unstandardDettachedSign(origBytes, dn, standard);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * verify the detached signature for the nonstandard verify method
     *
     * @return the signed message's signer cert
     */
    protected GenericCertificate nonstandardDetachedVerifyImpl(byte[] origBytes, String signedStr, String standard) {
        reset();
        try {
            return initSign().unstandardDettachedVerify(origBytes, signedStr, standard);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create raw signature for the plain text with agent specified parameters
     *
     * @param plainText plain text
     * @param digestAlg the digest algorithm.
     *                  If null, then use the default digest algorithm by agent or else use the given digest algorithm.
     * @param useTSA  flag if use TSA timestamp. true or false
     * @param csr     certificate parameter set
     * @return raw signature cms data
     */
    protected String rawSignatureImpl(byte[] plainText, String digestAlg,
            boolean useTSA, CSRParameters csr) {
        reset();
        try {
            return initSign().rawSignature(plainText, digestAlg, useTSA, csr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create raw signature for the plain text with agent specified parameters
     *
     * @param plainText
     * @param subject
     * @param useTSA
     * @return
     */
    protected String[] rawSignatureImpl(byte[] plainText, String subject,
            boolean useTSA) {
        reset();
        try {
            return initSign().rawSignature(plainText, subject, useTSA);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * create a raw signature for the digest of the plaintext,The agent ready for digest the plaintext
     *
     * @param plainText
     *            the specified plaintext
     * @param subject
     *            the domain name
     * @param algHash
     *            digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp
     * @return the signature
     */
    protected String[] rawSignatureImpl(byte[] plainText, String subject,String algHash,boolean useTSA) {
        reset();
        try {
            return initSign().rawSignature(plainText, subject, algHash, useTSA);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * create a raw signature for the digest of the plaintext,The agent ready
     * for digest the plaintext
     *
     * @param plainText
     *            the specified plaintext
     * @param signSubject
     *            the sign cert dn
     * @param algHash
     *            digest algorithm
     * @return the base64-encoded signature
     */
    protected String rawSignatureImpl(InputStream plainText, String signSubject,
            String algHash) {
        reset();
        try {
            // Only this overload Base64-encodes the service result; the other rawSignatureImpl
            // overloads return what the service gives unchanged.
            return Base64.encode(initSign().rawSignature(plainText, signSubject, algHash));
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create raw signature for the plain text with agent specified parameters
     * 
     * @param plainText
     *            plain text
     * @param algHash
     *            the digest algorithm
     * @param pfx
     *            cert with key der bytes
     * @param pfxpin
     *            cert's pin
     * @return raw signature cms data
     */
    protected String[] rawSignWithPFXImpl(byte[] plainText, String algHash,
            byte[] pfx, String pfxpin, boolean useTSA) {
        reset();
        try {
            return initSign().rawSignWithPFX(plainText, algHash, pfx, pfxpin,
                    useTSA);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create detach signature for the plain text with agent specified
     * parameters
     * 
     * @param plainText
     *            plain text
     * @param digestAlg
     *            the digest algorithm, if null, then use the default digest
     *            algorithm by agent or else use the given digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @param csr
     *            certificate parameter set
     * @return detach signature cms data
     */
    protected String detachedSignatureImpl(byte[] plainText, String digestAlg,
            boolean useTSA, CSRParameters csr) {
        reset();
        try {
            return initSign().detachedSignature(plainText, digestAlg, useTSA, csr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create detach signature for the plain text with agent specified
     * parameters
     * 
     * @param plainText
     *            plain text
     * @param subject
     *            the sign cert dn
     * @param algHash
     *            the digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @return detach signature cms data
     */
    protected String[] detachedSignatureImpl(byte[] plainText, String subject,
            String algHash, boolean useTSA)  {
        reset();
        try {
            return initSign().detachedSignature(plainText, subject, algHash,useTSA);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create detach signature for the plain text with agent specified
     * parameters
     * 
     * @param plainText
     *            plain text
     * @param algHash
     *            the digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @return detach signature cms data
     */
    protected String[] detachedSignWithPFXImpl(byte[] plainText,
            String algHash, byte[] pfx, String pfxpin, boolean useTSA) {
        reset();
        try {
            return initSign().detachedSignWithPFX(plainText, algHash, pfx,
                    pfxpin, useTSA);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * 对PDF、WORD、RTF、MHT、TXT等格式的文件进行不可逆的摘要签名
     * @param plainText 输入数据流
     * @param digestAlg 摘要算法
     * @param useTSA 是否使用时间戳
     * @param signSubject 签章证书主题
     * @return 返回签名pkcs#7 der格式签名值的Base64编码
     */
    protected String detachedSignatureImpl(InputStream plainText, String digestAlg,
            boolean useTSA, String signSubject) {
        reset();
        try {
            return initSign().detachedSignature(plainText, digestAlg, useTSA, signSubject);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * 对PDF、WORD、RTF、MHT、TXT等格式的文件进行不可逆的摘要签名
     * @param plainText 输入数据流
     * @param digestAlg 摘要算法
     * @param useTSA 是否使用时间戳
     * @param csr 新申请证书请求的参数
     * @return 返回签名pkcs#7 der格式签名值的Base64编码
     */
    protected String detachedSignatureImpl(InputStream plainText,
            String digestAlg, boolean useTSA, CSRParameters csr) {
        reset();
        try {
            return initSign().detachedSignature(plainText, digestAlg, useTSA, csr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    /**
     * 对PDF、WORD、RTF、MHT、TXT等格式的文件进行不可逆的摘要签名
     * @param plainText 输入数据流
     * @param digestAlg 摘要
     * @param useTSA 是否使用时间戳
     * @param signSubject 签章证书主题
     * @return 返回签名pkcs#1 der格式签名值
     */
    protected byte[] detachedSignImpl(InputStream plainText, String digestAlg,
            boolean useTSA, String signSubject)  {
        reset();
        try {
            return initSign().detachedSign(plainText, digestAlg, useTSA, signSubject);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create attach signature for the plain text with agent specified parameters
     *
     * @param plainText
     *            plain text
     * @param digestAlg
     *            the digest algorithm, if null, then use the default digest
     *            algorithm by agent or else use the given digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @param csr
     *            certificate parameter set
     * @return attach signature cms data
     */
    protected String attachedSignatureImpl(byte[] plainText, String digestAlg,
            boolean useTSA, CSRParameters csr) {
        reset();
        try {
            return initSign().attachedSignature(plainText, digestAlg, useTSA, csr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create attach signature for the plain text with agent specified parameters
     *
     * @param plainText
     *            plain text
     * @param digestAlg
     *            the digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @return attach signature cms data
     */
    protected byte[] attachedSignImpl(byte[] plainText, String digestAlg,
            boolean useTSA, String certId)  {
        reset();
        try {
            return initSign().attachedSign(plainText, digestAlg, useTSA, certId);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create attach signature for the plain text with agent specified parameters
     *
     * @param plainText
     *            plain text
     * @param digestAlg
     *            the digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp. true or false
     * @return attach signature cms data
     */
    protected String attachedSignatureImpl(byte[] plainText, String digestAlg,
            boolean useTSA, String certId)  {
        reset();
        try {
            return initSign().attachedSignature(plainText, digestAlg, useTSA, certId);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Create attach signature for the plain text with agent specified parameters
     *
     * @param plainText
     *            plain text
     * @param digestAlg
     *            the digest algorithm
     * @param useTSA
     *            flag if use TSA timestamp
     * @return attach signature cms data
     */
    protected String attachedSignatureImpl(byte[] plainText, String digestAlg,
            boolean useTSA, String certId, byte[] userid)  {
        // Unlike its siblings, this overload has no finally block, so costTime is not updated by
        // this call.
        reset();
        try {
            return initSign().attachedSignature(plainText, digestAlg, useTSA, certId, userid);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        }
    }

    /**
     * Create attach signature for the plain text with agent specified
     * parameters
     * 
     * @param plain
     *            stream of plain text
     * @param plainPath
     *            plain text file path
     * @param outCrypto
     *            stream of Attached CMS (base64 encoded bytes)
     * @param certId
     *            the sign cert id
     */
    protected void attachedSignImpl(InputStream plain, String plainPath, OutputStream outCrypto, String certId) {
        reset();
        try {
            // The signature is written to outCrypto. Closing or flushing the streams is left to
            // the service or the caller; nothing here closes them.
            initSign().attachedSign(plain, plainPath, outCrypto, certId);
        } catch (NetSignAgentException e) {
            reset(e);
            // This return is the only failure signal besides the recorded error, because the
            // method is void.
            return;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     *
     * @param signed
     */
    protected byte[][] attachedVerifyImpl(byte[] signed) {
        // The service method used is attachedVerify2, which returns byte arrays rather than a
        // certificate object.
        reset();
        try {
            return initSign().attachedVerify2(signed);
        } catch (NetSignAgentException e) {
            // Without a return in this catch, control falls through the finally block to the
            // trailing return null.
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        // This line is reached only after a caught NetSignAgentException.
        return null;
    }

    /**
     *
     * @param signed
     * @return
     */
    protected byte[][] attachedVerifyImpl(String signed) {
        reset();
        try {
            return initSign().attachedVerify2(signed);
        } catch (NetSignAgentException e) {
            // Same flow as the byte[] overload: a failure falls through to the return null below.
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * attach verify for stream
     * 
     * @param inCrypto
     *            stream of Attached CMS (base64 encoded bytes)
     * @param outPlain
     *            output stream of plaint text
     * @param plainPath
     *            attached plain text file path
     * @return GenericCertificate object of generic certificate
     * @see GenericCertificate
     */
    protected GenericCertificate attachedVerifyImpl(InputStream inCrypto, OutputStream outPlain, String plainPath) {
        reset();
        try {
            // The recovered plain text goes to outPlain; plainPath is passed through unchanged.
            return initSign().attachedVerify(inCrypto, outPlain, plainPath);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    /**
     * create the detached signature for the specified plain text with scene cert
     * 
     * @param origBytes
     *            plain text
     * @param dn
     *            the sign cert dn
     * @param csr
     *            certificate parameter set
     * @return detached signature
     */
    protected String signWithSceneCertImpl(byte[] origBytes, String dn, CSRParameters csr) {
        reset();
        try {
            return initSign().signWithSceneCert(origBytes, dn, csr);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }
    
 
    /**
     * create the detached signature for the plain text with the encryption cert
     * and specified message digest algorithm
     * 
     * @param origBytes
     *            plain text
     * @param dn
     *            the cert dn
     * @param digestAlg
     *            the digest algorithm
     * @return detached signature
     */
    protected String detachedSignWithEncCertImpl(byte[] origBytes, String dn, String digestAlg) {
        reset();
        try {
            return initSign().detachedSignWithEncCert(origBytes, dn, digestAlg);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * 获取加密证书，供客户端进行加密中加密密钥使用
     * 
     * @param dn
     *            证书识别名标志
     * @return X509Certificate
     * @see X509Certificate
     */
    protected X509Certificate getEncCertImpl(String dn) {
        reset();
        try {
            // Certificate operations use initCert(), so costTime is read from the certificate
            // service.
            return initCert().getEncCert(dn);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 获取网关支持的所有证书列表
     * 
     * @return GenericCertificate的Map
     * @see GenericCertificate
     */
    protected Map getGenericCertificateImpl() {
        reset();
        try {
            // The Map is returned as given by the service; null here means the call failed.
            return initCert().getGenericCertificate();
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }
    
    /**
     * 获取证书列表的证书
     * 
     * @param listName 证书列表名称
     * @return GenericCertificate的Map
     * @see GenericCertificate
     */
    protected Map getCertFromListNameImpl(String listName) {
        reset();
        try {
            return initCert().getCertFromListName(listName);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 获取网关支持的符合条件(bankCode)的证书列表
     * 
     * @param bankCode
     *            银行代码
     * @return GenericCertificate的数组
     * @see GenericCertificate
     */
    protected GenericCertificate[] getGenericCertificateImpl(String bankCode) {

        reset();
        try {
            return initCert().getGenericCertificate(bankCode);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 更新证书
     * 
     * @param bankCode
     *            银行代码
     * @param cert
     *            要更新的证书
     * @return 成功即为true 否则false
     * @see X509Certificate
     */
    protected boolean uploadCertImpl(String bankCode, X509Certificate cert) {
        reset();
        try {
            // A false result may mean either a failed call or a refused update; check the recorded
            // error.
            return initCert().uploadCert(bankCode, cert);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 更新证书到网关的所有服务
     * 
     * @param bankCode
     *            银行代码
     * @param cert
     *            要更新的证书
     * @return 各服务的执行结果
     * @see X509Certificate
     */
    protected int[] uploadCert2AllServicesImpl(String bankCode,
            X509Certificate cert) {
        reset();
        try {
            // The int array holds one result per service as returned; null means the whole call
            // failed.
            return initCert().uploadCert2AllServices(bankCode, cert);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 校验证书路，用户根据证书识别名称来校验证书路径的有效性
     * 
     * @param dn
     *            证书识别名称
     * @return 成功即为true 否则false
     */
    protected boolean checkCertChainImpl(String dn) {
        reset();
        try {
            // A failed call and an invalid chain both yield false.
            return initCert().checkCertChain(dn);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 证书在对应网关CRL列表中校验
     * 
     * @param dn
     *            证书识别名称
     * @return 成功即为true 否则false
     */
    protected boolean checkCertCRLImpl(String dn) {
        reset();
        try {
            // A failed call and a negative CRL check both yield false.
            return initCert().checkCertCRL(dn);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 删除证书
     * 
     * @param dn
     *            证书识别名称
     * @return 成功即为true 否则false
     */
    protected boolean deleteCertImpl(String dn) {
        reset();
        try {
            // A failed call and a refused delete both yield false.
            return initCert().deleteCert(dn);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 删除证书
     * 
     * @param dn
     *            证书识别名称
     * @param x509
     *            要删除的证书
     * @return 成功即为true 否则false
     * @see X509Certificate
     */
    protected boolean deleteCertImpl(String dn, X509Certificate x509) {
        reset();
        try {
            return initCert().deleteCert(dn, x509);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 从网关的所有服务中的符合证书识别名（dn）的证书,执行删除证书操作。
     * <p>
     * 递归删除指定证书dn涉及到的所有网关服务,直至服务的配置文件结尾（遍历完成）。
     * 
     * @param dn
     *            以此识别名为条件,删除网关符合识别名称的证书
     * @return 各服务的执行结果
     */
    protected int[] deleteCertFromAllServicesImpl(String dn) {
        reset();
        try {
            // null means the call failed, not that no service held the certificate.
            return initCert().deleteCertFromAllServices(dn);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 递归删除符合证书识别名（dn）和证书（x509）匹配的网关服务,直至服务的配置文件结尾（遍历完成）
     * 
     * @param dn
     *            证书识别名称
     * @param x509
     *            要删除的证书
     * @return 各服务的执行结果
     * @see X509Certificate
     */
    protected int[] deleteCertFromAllServicesImpl(String dn,
            X509Certificate x509) {
        reset();
        try {
            return initCert().deleteCertFromAllServices(dn, x509);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 带KEY LABEL的证书导入网关
     * 
     * @param keyLabel
     *            证书名称
     * @param signCertBytes
     *            签名证书
     * @param encCertBytes
     *            加密证书
     * @param encPrivateKeyCrypto
     *            加密私钥(消息格式:Atached CMS)
     * @param type
     *            类型
     * @return Boolean
     */
    protected boolean importCertImpl(String keyLabel, byte[] signCertBytes,
            byte[] encCertBytes, byte[] encPrivateKeyCrypto, String type) {
        reset();
        try {
            // encPrivateKeyCrypto is passed as is and is not Base64-decoded here.
            return initCert().importCert(keyLabel, signCertBytes, encCertBytes, encPrivateKeyCrypto, type);
        } catch (NetSignAgentException e) {
            reset(e);
            return false;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * basic api for download cert
     * 
     * @param keyLabel
     *            the cert key label
     * @param usage
     *            the cert usage
     * @return the downloaded certs
     */
    protected X509Certificate[] downloadCertImpl(String keyLabel, String usage) {
        reset();
        try {
            return initCert().downloadCert(keyLabel, usage);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

    /**
     * 申请证书
     * 
     * @param csr
     *            证书请求的参数
     * @param keyLabel
     *            申请证书名称，即keylabel
     * @param isCover
     *            false,存在普通证书，那么不申请，true，存在普通证书，则覆盖申请
     * @return The new cerdificate or null.
     * @see X509Certificate
     */
    protected X509Certificate applyCFCACertImpl(CSRParameters csr, String keyLabel, boolean isCover) {
        reset();
        try {
            // isCover is passed straight to the service; null is returned on any recorded failure.
            return initCert().applyCFCACert(csr, keyLabel, isCover);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
    }

}
