package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.util.DataUtils;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NetSignAgent is the interface of math operation of joint encryption SRV
 * packaging. It contains almost all math operations.
 *
 */
public class NetSignAgent {

    /**
     * 信封
     */
    public static NetSignResult makeMSEnvelope(
            String signSubject,
            X509Certificate encCert,
            String digestAlg,
            String sAlg,
            byte[] plainText)
            throws NetSignAgentException, ServerProcessException {
        // Every call in this class follows the same order: create the request, prepare the plain
        // text, set fields, send, build the result, then free both messages.
        NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");

        byte[] plainBytes = plainText;
        // Compression runs before encryption so that the payload is shrunk while it is still
        // compressible. Both helpers receive req, so the request carries whatever they set
        // alongside the transformed bytes.
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        // Asks the server to return certificate data in its reply.
        req.setTransCert(true);


        if (!DataUtils.isEmpty(encCert)) {

            req.setCert(NetSignAgentUtil.transcertificate(encCert));

        }
        req.setSignCertDN(signSubject);
        req.setSymmetricalAlg(sAlg);
        req.setDigestAlg(digestAlg);
        NSMessage res = sendMsgAndCheck(req);

        // The result is built before freeObjects, because it reads from res.
        NetSignResult result = NetSignAgentUtil.envelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 组合文件名和文件内容
     * 长度字段均为8位、左侧补'0'的十进制数字
     *
     * @param fileName
     * @param filecontent
     * @return byte[]
     */
    public static byte[] makePlainTextWithFile(String fileName, byte[] filecontent) {
        // The name is encoded as GBK, so its byte length can differ from fileName.length(); if GBK
        // is unavailable, the platform default charset is used instead.
        byte[] fileNameBs = null;
        try {
            fileNameBs = fileName.getBytes("GBK");
        } catch (Exception e) {
            fileNameBs = fileName.getBytes();
        }
        byte[] zeroPad = "00000000".getBytes();
        byte[] lenBytes = "0".getBytes();
        byte[] formPrefix = "00000000".getBytes();

        int fileLen = filecontent.length;
        int nameLen = fileNameBs.length;
        lenBytes = Integer.toString(nameLen, 10).getBytes();

        // The inner total counts the 8-digit name-length field, the name and the content, but not
        // itself. For example, a 5-byte name with 10 bytes of content gives 10 + 5 + 8 = 23,
        // written as "00000023".
        byte[] totalLenBytes = (Integer.toString(fileLen + nameLen + 8, 10)).getBytes();
        // Layout is 8-digit total, 8-digit name length, name, content. With a 5-byte name and 10
        // bytes of content this is 16 + 5 + 10 = 31 bytes.
        byte[] subTotal = new byte[16 + nameLen + filecontent.length];

        // Left-pads with '0' up to 8 digits. A length longer than 8 digits makes the copy length
        // negative, and arraycopy then throws.
        System.arraycopy(zeroPad, 0, subTotal, 0, 8 - totalLenBytes.length);

        System.arraycopy(totalLenBytes, 0, subTotal, 8 - totalLenBytes.length, totalLenBytes.length);

        // The name-length field occupies bytes 8 to 15 and is right-aligned, for example
        // "00000005".
        System.arraycopy(zeroPad, 0, subTotal, 8, 8 - lenBytes.length);

        System.arraycopy(lenBytes, 0, subTotal, 16 - lenBytes.length, lenBytes.length);

        System.arraycopy(fileNameBs, 0, subTotal, 16, fileNameBs.length);

        System.arraycopy(filecontent, 0, subTotal, 16 + fileNameBs.length, filecontent.length);

        // The outer length covers the whole inner block. In the example it is "00000031", so the
        // final array is 16 + 31 = 47 bytes.
        lenBytes = Integer.toString(subTotal.length, 10).getBytes();

        byte[] finalBytes = new byte[16 + subTotal.length];

        // The first 8 bytes of the outer header are always "00000000".
        System.arraycopy(formPrefix, 0, finalBytes, 0, 8);

        System.arraycopy(zeroPad, 0, finalBytes, 8, 8 - lenBytes.length);

        System.arraycopy(lenBytes, 0, finalBytes, 16 - lenBytes.length, lenBytes.length);

        System.arraycopy(subTotal, 0, finalBytes, 16, subTotal.length);

        return finalBytes;
    }

    /**
     * SRV product packaging interface: PBC signature interface
     */
    public static NetSignResult PBCDetachedSignature(
            byte[] plainText,
            String subject,
            byte[] pwd)
            throws NetSignAgentException, ServerProcessException {
        // Detached signature using the key named by subject, unlocked with pwd; a time stamp is
        // never requested here.
        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setUsedTSA(false);

        req.setSignCertDN(subject);
        req.setApiPasswd(pwd);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * SRV product packaging interface: PBC RAW signature interface
     */
    public static NetSignResult PBCRAWSignature(
            byte[] plainText,
            String subject,
            byte[] pwd)
            throws NetSignAgentException, ServerProcessException {
        // Same as PBCDetachedSignature but with the RAW signing processor; the reply is read the
        // same way.
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setUsedTSA(false);

        req.setSignCertDN(subject);
        req.setApiPasswd(pwd);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * PDF encrypt
     *
     * @param encCert encryption cert
     * @param para
     * @return a net sign result object who contains the encrypted PDF
     * @throws NetSignAgentException
     */

    public static NetSignResult pdfEncrypt(
            X509Certificate encCert,
            PDFParameters para)

            throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("EncryptPDFByCertProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);

        // The certificate is optional; the owner password is sent only when it is set.
        if (!DataUtils.isEmpty(encCert)) {
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        }
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfEncryptResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * PDF signature
     *
     * @param para
     * @return a net sign result object who contains the signed PDF
     * @throws NetSignAgentException
     */
    public static NetSignResult pdfSignature(PDFParameters para, boolean useTSA)
            throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }
        // At least one signature rectangle is required. A null or empty list fails with -1028
        // before anything is sent.
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        req.setPDFSignatureRectangles(pdfRequests);
        req.setUsedTSA(useTSA);
        // Images are always passed through, even when null; PFX and stamp lists are set only when
        // they are present.
        req.setPdfImages(para.getImages());
        if (para.getPdfPfxs() != null) {
            req.setPdfPfxs(para.getPdfPfxs());
        }
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 默认不带时间戳
     *
     * @param para
     * @return
     * @throws ServerProcessException
     * @throws NetSignAgentException
     */
    public static NetSignResult pdfSignature(PDFParameters para) throws ServerProcessException, NetSignAgentException {
        // Defaults to signing without a time stamp.
        return pdfSignature(para, false);
    }

    /**
     * PDF 使用外部印章签名
     *
     * @param para text:待签名PDF,PDFSignatureRectangels:PDF签名位置及坐标,pdfStamp:印章的16进制字符串
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public static NetSignResult pdfSignatureWithExtStamp(PDFParameters para, boolean isuseTSA)
            throws NetSignAgentException,
            ServerProcessException {
        // Uses the same processor as pdfSignature but never sets PFX data. The isuseTSA argument
        // is not passed on, so the request's default time stamp setting applies.
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        req.setPDFSignatureRectangles(pdfRequests);
        req.setPdfImages(para.getImages());
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * pdfExtDisassembleVerify
     *
     * @param para
     * @return
     * @throws ServerProcessException
     * @throws NetSignAgentException
     */
    public static NetSignResult pdfExtDisassembleVerify(PDFParameters para, boolean needCert) throws ServerProcessException, NetSignAgentException {
        // Sends a request with no PDF or parameters set; para and needCert are not read.
        NSMessage req = NetSignAgentUtil.createMessage("PDFExtDisassembleVerifyProcessor");
        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * @param pfx    pfx证书数据
     * @param pfxpin pfx证书密码
     */
    public static NetSignResult pdfSignWithPFX(PDFParameters para, byte[] pfx, String pfxpin, boolean isuseTSA) throws NetSignAgentException,
            ServerProcessException {
        // Same rectangle rule as pdfSignature, failing with -1028.
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureWithPFXProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        req.setPDFSignatureRectangles(pdfRequests);
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }
        req.setPdfImages(para.getImages());
        req.setUsedTSA(isuseTSA);
        // The PFX bytes travel in the crypto-text field and the PIN in the TSA-text field, which
        // is how this processor receives them. A null PIN is simply omitted.
        req.setCryptoText(pfx);
        if (pfxpin != null) {
            // getBytes uses the platform default charset.
            req.setTSAText(pfxpin.getBytes());
        }

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 使用PFX证书签名
     *
     * @param para
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public static NetSignResult pdfSignWithPFX(PDFParameters para, boolean isuseTSA) throws NetSignAgentException,
            ServerProcessException {
        // Uses PFX entries from para.getPdfPfxs() rather than a single PFX argument.
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureWithPFXProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        req.setPDFSignatureRectangles(pdfRequests);
        req.setPdfImages(para.getImages());
        req.setUsedTSA(isuseTSA);
        if (para.getPdfPfxs() != null) {
            req.setPdfPfxs(para.getPdfPfxs());
        }
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 多次使用PFX证书签名
     *
     * @param para
     * @return
     */
    public static NetSignResult pdfSignWithSceneCert(PDFParameters[] para, byte[] pfx, String pin) {
        // Signs each PDF separately and collects one map per entry, so a failure in one entry
        // never stops the others. An empty array yields an empty list.
        List list = new ArrayList();
        for (int i = 0; i < para.length; i++) {
            Map map = new HashMap();
            try {
                // A null entry is recorded as -1026 instead of being sent.
                if (para[i] == null) {
                    map.put("returnCode", new Integer(-1026));
                    map.put("returnMsg", "Param PDFParameters is null");
                } else {
                    NetSignResult nsResult = pdfSignWithPFX(para[i], pfx, pin, false);
                    // The signed PDF is taken from the "Base64_Signed_Text" result key.
                    byte[] signature = (byte[]) nsResult.getResult("Base64_Signed_Text");
                    map.put("returnCode", new Integer(nsResult.getResult()));
                    map.put("returnMsg", "Success");
                    map.put("pdfSignature", signature);
                }
            } catch (ServerProcessException e) {
                map.put("returnCode", new Integer(e.getErrorCode()));
                map.put("returnMsg", e.getMessage());
            } catch (NetSignAgentException e) {
                map.put("returnCode", new Integer(e.getErrorCode()));
                map.put("returnMsg", e.getMessage());
            }
            list.add(map);
        }
        return NetSignAgentUtil.pdfSignatureResult(list);
    }

    /**
     * PDF 验签
     *
     * @param para
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public static ArrayList pdfVerify(PDFParameters para, boolean needCert)
            throws NetSignAgentException,
            ServerProcessException {
        // Returns one entry per signature found. needCert controls whether certificate data comes
        // back in the reply.
        NSMessage req = NetSignAgentUtil.createMessage("PDFVerifyProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setTransCert(needCert);
        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        NSMessageOpt res = sendMsgAndCheck(req);

        ArrayList result = NetSignAgentUtil.pdfVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * RAW signature interface
     *
     * @param plainText raw text that need to sign
     * @param subject   certificate subject DN for initialize signature
     * @param useTSA    whether to use TSA;
     * @return a net sign result object who contains the signature
     */
    public static NetSignResult rawSignature(
            byte[] plainText,
            String subject,
            boolean useTSA)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setUsedTSA(useTSA);

        req.setSignCertDN(subject);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult rawSignature(byte[] plainText, String subject,
                                             String digestAlg, boolean useTSA)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setUsedTSA(useTSA);

        // A null or empty digestAlg leaves the server's default digest in place; the same rule
        // applies in the overloads below.
        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }
        req.setSignCertDN(subject);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 使用PFX证书对明文做RAW签名
     *
     * @param plainText
     * @param digestAlg
     * @param pfx
     * @param pfxpin
     * @param useTSA
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public static NetSignResult rawSignWithPFX(byte[] plainText, String digestAlg, byte[] pfx, String pfxpin,
                                           boolean useTSA) throws NetSignAgentException, ServerProcessException {
        // The PFX bytes go in the hash-value field and the PIN in the TSA-text field.
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignWithPFXProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setUsedTSA(useTSA);

        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }

        req.setHashValue(pfx);
        // pfxpin must be non-null here, or getBytes throws a NullPointerException.
        req.setTSAText(pfxpin.getBytes());

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * RAW verify interface
     *
     * @param plainText raw text that need to verify
     * @param tsaText   tsa text, use null if it is unused;
     * @param publickey public key use for verify
     * @return
     */
    public static NetSignResult rawVerify(byte[] plainText, byte[] signText,
                                          String tsaText, PublicKey publickey) throws NetSignAgentException,
            ServerProcessException {
        // The signature is verified against the supplied public key rather than a certificate DN
        // on the server.
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        req.setCryptoText(signText);
        req.setPlainText(plainText);
        // A null tsaText means no time stamp is checked.
        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setPublicKey(NetSignAgentUtil.transpublickey(publickey));

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult rawVerify(byte[] plainText, byte[] signText,
                                          String tsaText, PublicKey publickey, String digestAlg)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        req.setCryptoText(signText);
        req.setPlainText(plainText);
        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setPublicKey(NetSignAgentUtil.transpublickey(publickey));
        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * RAW verify interface
     *
     * @param plainText raw text that need to verify;
     * @param tsaText   tsa text, use null if it is unused;
     * @param certDN    the subjectDN of certificate to use for verify;
     * @return a net sign result object who contain verifying result
     */
    public static NetSignResult rawVerify(byte[] plainText, byte[] signedText,
                                          String tsaText, String certDN) throws NetSignAgentException,
            ServerProcessException {
        // The signature is verified with the server-side certificate whose subject DN is certDN.
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        byte[] signBytes = signedText;

        req.setCryptoText(signBytes);
        req.setPlainText(plainText);
        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setSignCertDN(certDN);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult rawVerify(byte[] plainText, byte[] signedText,
                                          String tsaText, String certDN, String digestAlg)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        byte[] signBytes = signedText;

        req.setCryptoText(signBytes);
        req.setPlainText(plainText);
        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        req.setSignCertDN(certDN);

        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 签名后验数据
     *
     * @param plainText  原文
     * @param signedText 签名结果
     * @param cert       验签证书
     * @return NetSignResult
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public static NetSignResult rawAfterwardsVerify(byte[] plainText, String signedText, X509Certificate cert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWAfterwardsVerifyProcessor");

        // signedText is decoded before the plain text is processed; the cert is optional and is
        // sent only when it is not empty.
        byte[] signBytes = NetSignAgentUtil.decode(signedText);
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(signBytes);
        req.setPlainText(plainText);
        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult rawAfterwardsVerify(byte[] plainText, String signedText,
                                                    String digestAlg, X509Certificate cert)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWAfterwardsVerifyProcessor");

        byte[] signBytes = NetSignAgentUtil.decode(signedText);
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(signBytes);
        req.setPlainText(plainText);
        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }
        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }
}
