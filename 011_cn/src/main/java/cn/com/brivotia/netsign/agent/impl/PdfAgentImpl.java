/*
 * Builds request messages for PDF operations and sends them to the signing server through the
 * inherited makeRes or sendMsg, returning the response's crypto text or results parsed from it.
 * The operations are adding images, encrypting to a certificate, signing (with the server key,
 * given PFXs, or a scene certificate, singly or in batches) and verifying. Most methods follow one
 * order: create the message for a named processor, pass the PDF bytes through checkAndEncrypt or
 * checkZipAndEncrypt together with that message, set the remaining fields, then send.
 * Scene-certificate flows first obtain a pin and a PFX from GenerateScenePFXProcessor, then sign
 * each document with PDFSignatureWithPFXProcessor using that pair. Batch methods pack per-document
 * fields with makeBlockByte and catText4TransValue, and match the split results to
 * newline-separated status lines.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.util.DataUtils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfAgentImpl extends AgentBasic {

    /**
     * API password given to the constructor; only makeReq attaches it, so requests built by hand
     * in the other methods carry no password.
     */
    private byte[] pwd;

    public PdfAgentImpl(CommunicatorManager cm, byte[] pwd) {
        super(cm);
        this.pwd = pwd;
    }

    /**
     * Builds a request for processor pro that carries the whole PDFParameters object, so
     * rectangles, images and PFXs travel inside it instead of in separate message fields. Unlike
     * the hand-built requests, the PDF goes through checkZipAndEncrypt.
     */
    private NSMessage makeReq(String pro, PDFParameters para, boolean useTsa) throws NetSignAgentException {
        // Runs before para.getPdf(), so a null para is reported under the name "PDFParameters".
        paramEmpty(para, "PDFParameters");
        // Step 1
        NSMessage req = NetSignAgentUtil.createMessage(pro);

        // Step 2
        req.setPlainText(NetSignAgentUtil.checkZipAndEncrypt(para.getPdf(), req));
        req.setPdfParameters(para);
        req.setUsedTSA(useTsa);

        // Step 3
        req.setApiPasswd(pwd);

        return req;
    }

    /**
     * Asks the server to generate a scene PFX for the given CSR parameters.
     * @param csr CSR parameters of the scene certificate
     * @param pin PFX password
     * @return the generated PFX
     */
    private byte[] generatePfx(CSRParameters csr, String pin) throws Exception {
        // Both CSR and pin are checked before the message is built; the pin is turned into bytes
        // with the platform default charset, as it is at every other place a pin is sent.
        paramEmpty(csr, "CSRParameters");
        paramEmpty(pin, "pin");
        // step1
        NSMessage req = NetSignAgentUtil.createMessage("GenerateScenePFXProcessor");
        // step2
        req.setCSRParameters(csr);
        req.setTSAText(pin.getBytes()); // the pin is carried in the TSA text field
        // step3
        NSMessage res = makeRes(req, "generatePfx");
        // The generated PFX comes back in the response's crypto text; callers pair it with the
        // same pin they passed in.
        return res.getCryptoText();
    }

    /**
     * @param para
     * @return 
     */
    public byte[] addImage2Pdf(PDFParameters para) throws NetSignAgentException {
        // Step 1-3
        NSMessage req = makeReq("AddImage2PDFProcessor", para, false);
        // Step 4-5
        NSMessage res = makeRes(req, "addImage2Pdf");
        // The stamped PDF is read from the response's crypto text.
        return res.getCryptoText();
    }

    /**
     * @param encCert
     * @param para
     * @return
     * @throws NetSignAgentException
     */
    public byte[] pdfEncrypt(X509Certificate encCert, PDFParameters para) throws NetSignAgentException {
        // Step 1-3
        NSMessage req = makeReq("EncryptPDFByCertProcessor", para, false);
        // Only a non-empty certificate goes through transcertificate; an empty one is still set on
        // the request unchanged.
        if (!DataUtils.isEmpty(encCert))
            encCert = NetSignAgentUtil.transcertificate(encCert);
        req.setCert(encCert);
        // Step 4-5
        NSMessage res = makeRes(req, "pdfEncrypt");
        return res.getCryptoText();
    }

    /**
     * Signs a PDF.
     * 
     * @param para
     * @param useTSA
     * @return byte[]
     * @throws NetSignAgentException -1028 if no signature rectangle is given
     */
    public byte[] pdfSignature(PDFParameters para, boolean useTSA) throws NetSignAgentException {
        // Checked before para.getPdf() is read below.
        paramEmpty(para, "PDFParameters");
        // Step 1
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");

        // Step 2
        byte[] plainBytes = NetSignAgentUtil.checkAndEncrypt(para.getPdf(), req);
        req.setPlainText(plainBytes);
        // The owner password is sent only when present, for a PDF that needs it to be opened.
        if (para.getOwnerPassword() != null)
            req.setPdfpasswd(para.getOwnerPassword());
        // At least one signature rectangle is required; without one, error -1028 is thrown before
        // anything is sent.
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests != null && pdfRequests.size() > 0) {
            req.setPDFSignatureRectangles(pdfRequests);
            req.setUsedTSA(useTSA);
            req.setPdfImages(para.getImages());
            // PFXs and stamps are set only when non-null, while images are set even when null.
            if (para.getPdfPfxs() != null)
                req.setPdfPfxs(para.getPdfPfxs());
            if (para.getPdfStamps() != null)
                req.setPdfStamps(para.getPdfStamps());
        } else {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }

        // Step 3-5
        NSMessage res = makeRes(req, "pdfSignature");
        return res.getCryptoText();
    }

    /**
     * @param para
     * @return byte[]
     * @throws NetSignAgentException
     */
    public byte[] pdfSignatureWithExtStamp(PDFParameters para, boolean isuseTSA) throws NetSignAgentException {
        // Same request as pdfSignature(para, useTSA) and the same processor, but the PFXs in para
        // are never forwarded; only stamps and images are.
        paramEmpty(para, "PDFParameters");
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");
        byte[] plainBytes = NetSignAgentUtil.checkAndEncrypt(para.getPdf(), req);
        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null)
            req.setPdfpasswd(para.getOwnerPassword());

        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests != null && pdfRequests.size() > 0) {
            req.setPDFSignatureRectangles(pdfRequests);
            req.setUsedTSA(isuseTSA);
            req.setPdfImages(para.getImages());
            if (para.getPdfStamps() != null)
                req.setPdfStamps(para.getPdfStamps());
        } else {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        NSMessage res = makeRes(req, "pdfSignatureWithExtStamp");
        return res.getCryptoText();
    }

    /**
     * Signs a PDF with the given PFX.
     * 
     * @param para
     * @param pfx
     * @param pfxpin
     * @param isuseTSA
     * @return byte[]
     */
    public byte[] pdfSignWithPFX(PDFParameters para, byte[] pfx, String pfxpin, boolean isuseTSA)
            throws NetSignAgentException {
        // Signs with a caller-supplied PFX: its bytes go in the crypto text field and its pin in
        // the TSA text field.
        paramEmpty(para, "PDFParameters");
        // Step 1
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureWithPFXProcessor");
        // Step 2
        byte[] plainBytes = NetSignAgentUtil.checkAndEncrypt(para.getPdf(), req);
        req.setPlainText(plainBytes);

        if (para.getOwnerPassword() != null)
            req.setPdfpasswd(para.getOwnerPassword());

        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests != null && pdfRequests.size() > 0) {
            req.setPDFSignatureRectangles(pdfRequests);
            if (para.getPdfStamps() != null)
                req.setPdfStamps(para.getPdfStamps());
            req.setPdfImages(para.getImages());
            req.setUsedTSA(isuseTSA);
            req.setCryptoText(pfx);
            // The pin is optional here; when null the TSA text field stays unset.
            if (pfxpin != null)
                req.setTSAText(pfxpin.getBytes());
        } else {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        // Step 4-5
        NSMessage res = makeRes(req, "pdfSignWithPFX");

        return res.getCryptoText();

    }

    /**
     * Signs a PDF with the PFXs carried in the parameters.
     * 
     * @param para
     * @param isuseTSA
     * @return byte[]
     * @throws NetSignAgentException
     */
    public byte[] pdfSignWithPFX(PDFParameters para, boolean isuseTSA) throws NetSignAgentException {
        // Same flow as the overload above, but the PFXs come from para.getPdfPfxs() instead of
        // explicit arguments.
        paramEmpty(para, "PDFParameters");
        // Step 1
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureWithPFXProcessor");
        // Step 2
        byte[] plainBytes = NetSignAgentUtil.checkAndEncrypt(para.getPdf(), req);
        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null)
            req.setPdfpasswd(para.getOwnerPassword());
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests != null && pdfRequests.size() > 0) {
            req.setPDFSignatureRectangles(pdfRequests);
            req.setPdfImages(para.getImages());
            req.setUsedTSA(isuseTSA);
            if (para.getPdfPfxs() != null)
                req.setPdfPfxs(para.getPdfPfxs());
            if (para.getPdfStamps() != null)
                req.setPdfStamps(para.getPdfStamps());
        } else {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        NSMessage res = makeRes(req, "pdfSignWithPFX");
        return res.getCryptoText();
    }

    /**
     * Signs several PDFs with one scene PFX; each entry of the result is a map
     * holding either the Base64 signature or the error code and message.
     * 
     * @param para
     * @param pfx
     * @param pin
     * @return List 
     */
    public List pdfSignWithSceneCert(PDFParameters[] para, byte[] pfx, String pin) {
        // Never throws NetSignAgentException: each document yields one map, in input order,
        // holding either a Base64 "pdfSignature" or "returnCode" and "returnMsg". For {p0, null,
        // p2} where p2 has no rectangles, the result is [{pdfSignature}, {-1026, "Param
        // PDFParameters is null"}, {-1028, "Pdf signature rectangle is null"}]. The array itself
        // must be non-null, because para.length is read first.
        List list = new ArrayList();
        for (int i = 0; i < para.length; i++) {
            Map map = new HashMap();
            try {
                if (para[i] == null) {
                    map.put("returnCode", new Integer(-1026));
                    map.put("returnMsg", "Param PDFParameters is null");
                } else {
                    // Timestamping is always off in this batch path.
                    byte[] pdfSignWithPFX = pdfSignWithPFX(para[i], pfx, pin, false);
                    String signature = Base64.encode(pdfSignWithPFX);
                    map.put("pdfSignature", signature);
                }
            } catch (NetSignAgentException e) {
                map.put("returnCode", new Integer(e.getErrorCode()));
                map.put("returnMsg", e.getMessage());
            }
            list.add(map);
        }
        return list;
    }

    /**
     * @param para
     * @param csr
     * @param useTsa
     * @return byte[] 
     */
    public byte[] pdfSignature(PDFParameters para, CSRParameters csr, boolean useTsa) throws NetSignAgentException {
        // para is dereferenced before any check, so it must be non-null; an empty rectangle list
        // fails with code -1028.
        ArrayList pdfRequests = para.getRectangles();
        paramEmpty(pdfRequests, "pdf sign Rectangles", -1028);
        // The processor is picked from the parameters: a PFX list with at least one entry selects
        // PDFSignatureWithPFXProcessor; a null or empty list keeps the plain signature processor.
        String processor = "PDFSignatureProcessor";
        if (para.getPdfPfxs() != null && para.getPdfPfxs().size() > 0)
            processor = "PDFSignatureWithPFXProcessor";

        // makeReq forwards the whole para, so PFXs, images and stamps reach the server without
        // being copied one by one.
        NSMessage req = makeReq(processor, para, useTsa);
        req.setCSRParameters(csr);

        NSMessage res = makeRes(req, "pdfSignature");
        return res.getCryptoText();
    }

    /**
     * Signs a PDF with a scene certificate.
     * 
     * @param para
     * @param csr
     * @return byte[]
     * @throws NetSignAgentException
     */
    public byte[] pdfSignWithSceneCert(PDFParameters para, CSRParameters csr) throws NetSignAgentException {
        paramEmpty(para, "para");
        // Logs both arguments through their toString forms before any request work.
        logString("pdfSignWithSceneCert{para:" + para + ";csr:" + csr + "}");
        // Step 1
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");

        // Step 2
        byte[] plainBytes = NetSignAgentUtil.checkAndEncrypt(para.getPdf(), req);
        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null)
            req.setPdfpasswd(para.getOwnerPassword());
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests != null && pdfRequests.size() > 0) {
            req.setPDFSignatureRectangles(pdfRequests);
            req.setPdfImages(para.getImages());
            // The CSR is optional here; without it only the rectangles and images describe the
            // signature.
            if (csr != null)
                req.setCSRParameters(csr);
        } else {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        NSMessage res = makeRes(req, "pdfSignWithSceneCert");
        return res.getCryptoText();
    }

    /**
     * Signs several PDFs with one generated scene PFX.
     * 
     * @param para
     * @param csr
     * @return List of Base64 signatures
     */
    public List pdfSignWithSceneCert(PDFParameters[] para, CSRParameters csr) throws NetSignAgentException {
        // Generates one pin and one PFX, then signs every document with that pair. The first null
        // element (-1026) or failed signature aborts the whole call, and results already produced
        // are discarded.
        paramEmpty(para, "para");
        logString("pdfSignWithSceneCert{para:" + para + ";csr:" + csr + "}");
        // step 1
        String pin = NetSignAgentUtil.generatePFXPin();
        // step 2
        NetSignResult netSignResult = generateScenePFX(csr, pin);
        // The PFX is read from the generated result under the key "pfx".
        byte[] pfx = (byte[]) (byte[]) netSignResult.getResult("pfx");
        // step 3
        List list = new ArrayList();
        for (int i = 0; i < para.length; i++) {
            if (para[i] == null) {
                throw new NetSignAgentException(-1026, "Param PDFParameters is null");
            }
            byte[] signature = pdfSignWithPFX(para[i], pfx, pin, false);
            // Entries are Base64 strings, in the same order as para.
            list.add(Base64.encode(signature));
        }
        return list;

    }

    /**
     * Signs a PDF with a scene certificate.
     * 
     * @param para
     * @param csr
     * @param useTsa
     * @return byte[]
     * @throws NetSignAgentException
     */
    public byte[] pdfSignWithSceneCert(PDFParameters para, CSRParameters csr, boolean useTsa)
            throws NetSignAgentException {
        // Same as the two-argument version, with the TSA flag also sent.
        paramEmpty(para, "para");
        logString("pdfSignWithSceneCert{para:" + para + ";csr:" + csr + ";useTsa:" + useTsa + "}");
        // Step 1
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");
        // Step 2
        byte[] plainBytes = NetSignAgentUtil.checkAndEncrypt(para.getPdf(), req);
        req.setPlainText(plainBytes);

        if (para.getOwnerPassword() != null)
            req.setPdfpasswd(para.getOwnerPassword());
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests != null && pdfRequests.size() > 0) {
            req.setPDFSignatureRectangles(pdfRequests);
            req.setPdfImages(para.getImages());
            if (csr != null)
                req.setCSRParameters(csr);
            req.setUsedTSA(useTsa);
        } else {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        NSMessage res = makeRes(req, "pdfSignWithSceneCert");

        return res.getCryptoText();
    }

    /**
     * @param para
     * @param csr
     * @param batch
     * @param dn
     * @return
     * @throws NetSignAgentException 
     */
    public List pdfSignWithSceneCert(PDFParameters[] para, CSRParameters csr, boolean batch, String dn)
            throws NetSignAgentException {
        // Rejects a null or empty array before the CSR/DN check.
        if (para == null || para.length == 0) {
            throw new NetSignAgentException(-1026, "Param PDFParameters is null");
        }

        int j = 0;
        for (int i = 0; i < para.length; i++) {
            if (para[i] == null)
                j++;
        }

        // Either a CSR or a subject DN must be supplied; both may be given.
        if (csr == null && DataUtils.isEmpty(dn))
            throw new NetSignAgentException(-1026, "Must offer CSR or DN");

        // Without batch, the call goes to the per-document scene-PFX path, which receives only
        // csr; dn is used only by the batch request below.
        if (!batch)
            return pdfSignWithSceneCert(para, csr);

        // keep the valid entries, remember the invalid ones by their original index
        int size = para.length;
        // Remembers the original length so the result list keeps one entry per original index
        // after invalid entries are removed.
        int primarySize = size;
        List list = new ArrayList(size);
        Map errorMap = new HashMap();
        List paraList = new ArrayList(size);
        int s = size;
        // Null entries or empty PDFs become error maps keyed by their original index, with a
        // 1-based position in the message. The remaining entries go to paraList. For {a, null, c},
        // errorMap holds index 1 with message ending ":2", and paraList is [a, c].
        for (int i = 0; i < s; i++) {
            if (para[i] == null || DataUtils.isEmpty(para[i].getPdf())) {
                Map one = new HashMap(4);
                one.put("returnCode", new Integer(-1026));
                one.put("returnMsg", "PDFParameters is null or pdf is null:" + (i + 1));
                one.put("pdfSignature", null);
                errorMap.put(new Integer(i), one);
            } else {
                paraList.add(para[i]);
            }
        }
        ((ArrayList) paraList).trimToSize();
        // From here on para holds only the valid documents and size is their count.
        size = paraList.size();
        para = new PDFParameters[size];
        for (int i = 0; i < size; i++) {
            para[i] = (PDFParameters) paraList.get(i);
        }
        byte[][] all = new byte[size][];
        byte[][] pwd = new byte[size][];
        byte[][] tangle = new byte[size][];
        byte[][] image = new byte[size][];
        // Passwords, rectangles and images are each wrapped by makeBlockByte before concatenation,
        // while PDF bytes are concatenated as they are.
        for (int i = 0; i < size; i++) {
            PDFParameters p = para[i];
            all[i] = p.getPdf();
            pwd[i] = NetSignAgentUtil.makeBlockByte(p.getOwnerPassword());
            tangle[i] = PDFParameters.getPdfSignatureRectangles2Trans(p.getRectangles());
            tangle[i] = NetSignAgentUtil.makeBlockByte(tangle[i]);
            image[i] = PDFParameters.getPdfImages2Trans(p.getImages());
            image[i] = NetSignAgentUtil.makeBlockByte(image[i]);
        }
        NSMessage req = NetSignAgentUtil.createMessage("BatchSignPdfWithSceneProcessor");
        // Step 2
        byte[] allPdf = NetSignAgentUtil.catText4TransValue(all);
        // Only the concatenated PDFs go through checkAndEncrypt; the other concatenated fields are
        // set on the request as built.
        allPdf = NetSignAgentUtil.checkAndEncrypt(allPdf, req);
        byte[] allPwd = NetSignAgentUtil.catText4TransValue(pwd);
        byte[] allTangle = NetSignAgentUtil.catText4TransValue(tangle);
        byte[] allImage = NetSignAgentUtil.catText4TransValue(image);

        // Rectangles are carried in the hash-value field and images in the key-hash field of this
        // batch message.
        req.setSignCertDN(dn);
        req.setCSRParameters(csr);
        req.setPlainText(allPdf);
        req.setPdfpasswd(allPwd);
        req.setHashValue(allTangle);
        req.setKeyHash(allImage);
        // sendMsg is used instead of makeRes, so a null response and empty signed data are checked
        // here, both as -100208.
        NSMessage res = sendMsg(req);
        if (res == null)
            throw new NetSignAgentException(-100208, "Receive Data Failed");
        byte[] signed = res.getCryptoText();
        if (signed == null || signed.length == 0)
            throw new NetSignAgentException(-100208, "Receive Data Failed, signed is null");
        // Status text is decoded with the platform default charset.
        String status = new String(res.getPlainText());
        byte[][] signedArray = NetSignAgentUtil.splitTextFromTransValue(signed);
        // one "x:code:message" line per signed document
        String[] statusArray = status.split("\n");
        freeObjects(req, res);
        int k = 0;
        // k walks the server's results while i walks the original positions. For {a, null, c}: i=0
        // takes status[0] and signed[0], i=1 takes the stored error map, and i=2 takes status[1]
        // and signed[1].
        for (int i = 0; i < primarySize; i++) {
            Map one = new HashMap(4);
            Integer key = new Integer(i);
            if (errorMap.get(key) != null) {
                list.add(errorMap.get(key));
            } else if (k < size) {
                String codeMsg = statusArray[k];
                // Splitting on ':' gives cm[1] as the code, kept as a String unlike the Integer
                // codes in error maps. cm[2] holds only the text up to any further colon.
                String[] cm = codeMsg.split(":");
                one.put("returnCode", cm[1]);
                one.put("returnMsg", cm[2]);
                // Here pdfSignature holds raw signed bytes, not Base64 as in the map-returning
                // overload.
                one.put("pdfSignature", signedArray[k++]);
                list.add(one);
            }
        }
        return list;
    }

    /**
     * @param para
     * @param csr
     * @param dn
     * @return
     * @throws NetSignAgentException 
     */
    public List pdfSignWithSceneCert(PDFParameters[] para, CSRParameters csr, String dn) throws NetSignAgentException {
        // 1.1
        if (para == null || para.length == 0) {
            // Any null entry or empty PDF aborts the whole call, so after this loop paraList
            // matches para and size equals primarySize.
            throw new NetSignAgentException(-1026, "Param PDFParameters is null");
        }
        // 1.2
        if (csr == null && DataUtils.isEmpty(dn))
            throw new NetSignAgentException(-1026, "Must offer CSR or DN");

        int size = para.length;
        int primarySize = size;
        List list = new ArrayList(size);
        List paraList = new ArrayList(size);
        int s = size;
        for (int i = 0; i < s; i++) {
            if (para[i] == null || DataUtils.isEmpty(para[i].getPdf())) {
                throw new NetSignAgentException(-1026, "PDFParameters is null or pdf is null");
            } else {
                paraList.add(para[i]);
            }
        }
        ((ArrayList) paraList).trimToSize();
        size = paraList.size();
        para = new PDFParameters[size];
        for (int i = 0; i < size; i++) {
            para[i] = (PDFParameters) paraList.get(i);
        }
        byte[][] all = new byte[size][];
        byte[][] pwd = new byte[size][];
        byte[][] tangle = new byte[size][];
        byte[][] image = new byte[size][];
        for (int i = 0; i < size; i++) {
            PDFParameters p = para[i];
            all[i] = p.getPdf();
            pwd[i] = NetSignAgentUtil.makeBlockByte(p.getOwnerPassword());
            tangle[i] = PDFParameters.getPdfSignatureRectangles2Trans(p.getRectangles());
            tangle[i] = NetSignAgentUtil.makeBlockByte(tangle[i]);
            image[i] = PDFParameters.getPdfImages2Trans(p.getImages());
            image[i] = NetSignAgentUtil.makeBlockByte(image[i]);
        }
        // step 1
        NSMessage req = NetSignAgentUtil.createMessage("BatchSignPdfWithSceneProcessor");
        // Step 2
        byte[] allPdf = NetSignAgentUtil.catText4TransValue(all);
        allPdf = NetSignAgentUtil.checkAndEncrypt(allPdf, req);
        byte[] allPwd = NetSignAgentUtil.catText4TransValue(pwd);
        byte[] allTangle = NetSignAgentUtil.catText4TransValue(tangle);
        byte[] allImage = NetSignAgentUtil.catText4TransValue(image);

        req.setSignCertDN(dn);
        req.setCSRParameters(csr);
        req.setPlainText(allPdf);
        req.setPdfpasswd(allPwd);
        req.setHashValue(allTangle);
        req.setKeyHash(allImage);
        NSMessage res = sendMsg(req);
        if (res == null)
            throw new NetSignAgentException(-100208, "Receive Data Failed");
        byte[] signed = res.getCryptoText();
        // Status lines are decoded and split the same way as in the batch variant above.
        String status = new String(res.getPlainText());
        byte[][] signedArray = NetSignAgentUtil.splitTextFromTransValue(signed);
        String[] statusArray = status.split("\n");
        freeObjects(req, res);
        for (int i = 0; i < primarySize; i++) {
            if (i < size) {
                String codeMsg = statusArray[i];
                String[] cm = codeMsg.split(":");
                // Each entry is the signed bytes when the status code field equals "0", otherwise
                // null. For statuses "x:0:..." and "x:-5:...", the result is [signed[0], null].
                list.add("0".equals(cm[1]) ? signedArray[i] : null);
            }
        }
        return list;
    }

    /**
     * Signs a PDF with a scene PFX; a PFX and pin are generated when no PFX is given.
     * 
     * @param para
     * @param csr
     * @param pfx
     * @param pfxPin
     * @param useTsa
     * @return byte[] 
     */
    public byte[] pdfSignature(PDFParameters para, CSRParameters csr, byte[] pfx, String pfxPin, boolean useTsa)
            throws NetSignAgentException {
        // Uses PDFSignatureWithPFXProcessor through makeReq, so the API password and the full
        // parameters are attached, and the CSR is added as well.
        paramEmpty(para, "PDFParameters");
        NSMessage req = makeReq("PDFSignatureWithPFXProcessor", para, useTsa);
        req.setCSRParameters(csr);

        // generate a pfx and its pin when none is given
        if (pfx == null) {
            // A missing PFX replaces any pfxPin argument with a freshly generated pin, so the
            // generated PFX and its pin always match. Generation failure is rethrown as -100330
            // with the original message.
            pfxPin = NetSignAgentUtil.generatePFXPin();
            try {
                pfx = generatePfx(csr, pfxPin);
            } catch (Exception e) {
                throw new NetSignAgentException(-100330, e.getMessage());
            }
        }
        req.setCryptoText(pfx);
        // A supplied PFX must come with a non-null pfxPin, since it is converted to bytes here.
        req.setTSAText(pfxPin.getBytes());

        NSMessage res = makeRes(req, "pdfSignature");
        return res.getCryptoText();
    }

    /**
     * Signs several PDFs; with share set, all of them use one generated PFX.
     * 
     * @param para
     * @param csr
     * @param share
     * @param useTsa
     * @return
     * @throws NetSignAgentException 
     */
    public List pdfSignature(PDFParameters[] para, CSRParameters csr, boolean share, boolean useTsa)
            throws NetSignAgentException {
        // Both the array and the CSR are required. The returned list has one entry per element of
        // para, in order.
        paramEmpty(para, "PDFParameters");
        paramEmpty(csr, "CSRParameters");

        int len = para.length;
        List ret = new ArrayList(len);

        // With share, one PFX and pin are generated and reused for every document. As without it,
        // a document that fails to sign is logged and gets a null.
        if (share) {
            byte[] pfx;
            String pfxPin = NetSignAgentUtil.generatePFXPin();
            try {
                pfx = generatePfx(csr, pfxPin);
            } catch (Exception e) {
                throw new NetSignAgentException(-100330, e.getMessage());
            }

            // sign one by one
            for (int i = 0; i < len; i++) {
                PDFParameters p = para[i];
                try {
                    // Each document re-sends the CSR along with the shared PFX and pin; because
                    // the PFX is non-null, no further PFX is generated.
                    byte[] signed = pdfSignature(p, csr, pfx, pfxPin, useTsa);
                    ret.add(signed);
                } catch (Exception e) {
                    this.logException(e);
                    // add a null to indicate error happened
                    ret.add(null);
                }
            }
            return ret;
        }

        // sign one by one
        for (int i = 0; i < len; i++) {
            PDFParameters p = para[i];
            try {
                // call sign method
                byte[] signed = pdfSignature(p, csr, useTsa);
                ret.add(signed);
            } catch (Exception e) {
                this.logException(e);
                // add a null to indicate error happened
                ret.add(null);
            }
        }
        return ret;
    }

    /**
     * Verifies the signatures of a PDF.
     * 
     * @param para
     * @return
     * @throws NetSignAgentException
     */
    public List pdfVerify(PDFParameters para) throws NetSignAgentException {
        // Goes through makeReq, so the API password is sent, and signer certificates are always
        // requested.
        NSMessage req = makeReq("PDFVerifyProcessor", para, false);
        req.setTransCert(true);

        NSMessage res = makeRes(req, "pdfVerify");
        // The verification results are read directly off the response message.
        return ((NSMessageOpt) res).getPDFVerifyResults();
    }

    /**
     * Verifies the signatures of a PDF.
     * 
     * @param para
     * @param needCert whether the signer certificates are returned
     * @return
     * @throws NetSignAgentException 
     */
    public ArrayList pdfVerify(PDFParameters para, boolean needCert) throws NetSignAgentException {
        // Built by hand, so no API password and no PDFParameters object are sent, and para must be
        // non-null. needCert controls whether signer certificates are returned.
        NSMessage req = NetSignAgentUtil.createMessage("PDFVerifyProcessor");
        byte[] plainBytes = NetSignAgentUtil.checkAndEncrypt(para.getPdf(), req);
        req.setTransCert(needCert);
        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null)
            req.setPdfpasswd(para.getOwnerPassword());
        NSMessageOpt res = makeRes(req, "pdfVerify");
        // The response is turned into a list by pdfVerifyResult.
        ArrayList result = NetSignAgentUtil.pdfVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    protected static void freeObjects(AbstractMessage req, AbstractMessage resp) {
        req = null;
        resp = null;
    }

    /**
     * Generates a scene PFX; a pin is generated when none is given.
     * @param csr
     * @param pin
     * @return
     * @throws NetSignAgentException
     */
    public NetSignResult generateScenePFX(CSRParameters csr, String pin) throws NetSignAgentException {
        // A CSR is required, while a null or empty pin is replaced by a generated one. Unlike
        // generatePfx, this sends through sendMsg and parses the response into a NetSignResult,
        // from which callers read the key "pfx".
        if (csr == null)
            throw new NetSignAgentException(-1026, " Param csr is null.");
        if (pin == null || "".equals(pin))
            pin = NetSignAgentUtil.generatePFXPin();
        NSMessage req = NetSignAgentUtil.createMessage("GenerateScenePFXProcessor");
        req.setCSRParameters(csr);
        req.setTSAText(pin.getBytes());
        NSMessageOpt res = sendMsg(req);
        NetSignResult result = NetSignAgentUtil.generateScenePFXResult(res);
        freeObjects(req, res);
        return result;
    }

}
