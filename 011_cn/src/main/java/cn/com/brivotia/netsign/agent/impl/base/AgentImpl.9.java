package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.VerifyResult;
import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.AsymmKeyResult;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.crypto.util.Base64;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Protected Impl wrappers that call the PDF, signing and key services and record the time
 * each call costs.
 */
public class AgentImpl extends BaseAgent {

    /**
     * Signs the PDF with the given PFX and PIN and returns the signed bytes Base64-encoded, or
     * null after reset(e) when the service throws.
     */
    protected String pdfSignWithPFXImpl(PDFParameters para, byte[] pfx, String pfxpin, boolean isuseTSA) {
        reset();
        try {
            // Encoding happens inside the try, so the finally block reads the cost only after the
            // string is built.
            return Base64.encode(initPdf().pdfSignWithPFX(para, pfx, pfxpin, isuseTSA));
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            // A finally block runs after the return value is computed and before it reaches the
            // caller, so costTime always covers the call that produced it.
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Same as the PFX overload, but the signing key comes from the service side rather than from a
     * supplied PFX.
     */
    protected String pdfSignWithPFXImpl(PDFParameters para, boolean isuseTSA) {
        reset();
        try{
            return Base64.encode(initPdf().pdfSignWithPFX(para, isuseTSA));
        }catch (NetSignAgentException e){
            reset(e);
        }finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }


    /**
     * Signs several PDFs with one PFX and PIN and returns the service's list.
     */
    protected List pdfSignWithSceneCertImpl(PDFParameters[] para, byte[] pfx, String pin)
    {
        reset();
        return initPdf().pdfSignWithSceneCert(para, pfx, pin);
    }

    /**
     * Returns the raw signed PDF bytes, not Base64, unlike the String-returning variants.
     */
    protected byte[] pdfSignatureImpl(PDFParameters para, CSRParameters csr, boolean useTsa) {
        reset();
        try {
            return initPdf().pdfSignature(para, csr, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Scene-certificate signing of one PDF, with the signer described by csr. The result is
     * Base64-encoded, or null on failure.
     */
    protected String pdfSignWithSceneCertImpl(PDFParameters para, CSRParameters csr) {
        reset();
        try {
            return Base64.encode(initPdf().pdfSignWithSceneCert(para, csr));
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Batch form. The returned list comes straight from the PDF service, and null means the call
     * failed and its error was recorded.
     */
    protected List pdfSignWithSceneCertImpl(PDFParameters[] para, CSRParameters csr) {
        reset();
        try {
            return initPdf().pdfSignWithSceneCert(para, csr);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }


    protected String pdfSignWithSceneCertImpl(PDFParameters para, CSRParameters csr, boolean useTsa) {
        reset();
        try {
            return Base64.encode(initPdf().pdfSignWithSceneCert(para, csr, useTsa));
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    /**
     * The batch flag and dn are passed to the service as given.
     */
    protected List pdfSignWithSceneCertImpl(PDFParameters[] para, CSRParameters csr, boolean batch, String dn) {
        reset();
        try {
            return initPdf().pdfSignWithSceneCert(para, csr, batch, dn);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    protected List pdfSignWithSceneCertImpl(PDFParameters[] para, CSRParameters csr, String dn) {
        reset();
        try {
            return initPdf().pdfSignWithSceneCert(para, csr, dn);
        } catch (NetSignAgentException e) {
            reset(e);
        }
        return null;
    }

    protected byte[] pdfSignatureImpl(PDFParameters para, CSRParameters csr, byte[] pfx, String pfxPin, boolean useTsa) {
        reset();
        try {
            return initPdf().pdfSignature(para, csr, pfx, pfxPin, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    /**
     * The share flag is forwarded unchanged to the PDF service.
     */
    protected List pdfSignatureImpl(PDFParameters[] para, CSRParameters csr, boolean share, boolean useTsa) {
        reset();
        try {
            return initPdf().pdfSignature(para, csr, share, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }


    /**
     * Returns the service's verification list, or null on failure. A null return is not the same
     * as an empty list.
     */
    protected List pdfVerifyImpl(PDFParameters para) {
        reset();
        try {
            return initPdf().pdfVerify(para);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    /**
     * needCert is forwarded to the service. The declared type is ArrayList, so the service result
     * must be an ArrayList.
     */
    protected ArrayList pdfVerifyImpl(PDFParameters para, boolean needCert) {
        reset();
        try {
            return initPdf().pdfVerify(para, needCert);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Attached signature made by the key named by dn. The service returns the result already as a
     * String, so nothing is encoded here.
     */
    protected String attachedSignImpl(byte[] plain, String dn, String digestAlg, CSRParameters csr, boolean useTsa) {
        reset();
        try {
            return initSign().attachedSign(plain, dn, digestAlg, csr, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Attached signature with a caller-supplied PFX and PIN.
     */
    protected String attachedSignImpl(byte[] plain, String digestAlg, byte[] pfx, String pin, boolean useTsa) {
        reset();
        try{
            return initSign().attachedSign(plain, digestAlg, pfx, pin, useTsa);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Turns the positional list from attachedVerify into a VerifyResult. Index 0 holds the plain
     * bytes, 1 the X509Certificate and 2 the digest algorithm name.
     */
    protected VerifyResult attachedVerify2Impl(String signed){
        reset();
        try {
            // Only NetSignAgentException becomes a null return. A list shorter than three items,
            // or with other element types, throws out of this method instead, though costTime is
            // still updated.
            List ret = initSign().attachedVerify(signed);
            VerifyResult result = new VerifyResult();
            result.setPlain((byte[]) ret.get(0));
            result.setGenCert(new GenericCertificate((X509Certificate) ret.get(1)));
            result.setDigestAlg((String) ret.get(2));
            return result;
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Returns the service's Object[] unchanged. Its layout is set by the sign service and
     * needCert.
     */
    protected Object[] attachedSignVerifyImpl(byte[] signedText, String tsaText, boolean needCert){
        reset();
        try {
            return initSign().attachedVerify(signedText, tsaText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedSignVerifyImpl(byte[] signedText, String algHash, String tsaText, boolean needCert){
        reset();
        try {
            return initSign().attachedVerify(signedText, algHash, tsaText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedSignVerifyImpl(String signedText, String tsaText, boolean needCert){
        reset();
        try {
            return initSign().attachedVerify(signedText, tsaText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Same verification as the shorter overloads, with an explicit hash algorithm.
     */
    protected Object[] attachedSignVerifyImpl(String signedText, String algHash, String tsaText, boolean needCert){
        reset();
        try {
            return initSign().attachedVerify(signedText, algHash, tsaText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }
        return null;
    }

    /**
     * The userid bytes are passed to the service unchanged.
     */
    protected Object[] attachedSignVerifyImpl(String signedText, String algHash, String tsaText, boolean needCert,byte[] userid){
        reset();
        try {
            return initSign().attachedVerify(signedText, algHash, tsaText, needCert,userid);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }
        return null;
    }

    /**
     * The checkOSCCAStandards4PBC2G flag and userid are both forwarded to the service.
     */
    protected Object[] attachedSignVerifyImpl(String signedText, String algHash, String tsaText, boolean needCert, boolean checkOSCCAStandards4PBC2G,byte[] userid){
        reset();
        try {
            return initSign().attachedVerify(signedText, algHash, tsaText, needCert, checkOSCCAStandards4PBC2G,userid);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }
        return null;
    }

    protected Object[] attachedSignVerifyImpl(String signedText, String algHash, String tsaText, boolean needCert, boolean checkOSCCAStandards4PBC2G){
        reset();
        try {
            return initSign().attachedVerify(signedText, algHash, tsaText, needCert, checkOSCCAStandards4PBC2G);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedSignVerify4UKey2GImpl(byte[] signedText, String tsaText, boolean needCert, String standard){
        reset();
        try {
            return initSign().attachedVerify4UKey2G(signedText, tsaText, needCert,standard);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Decodes the text form and hands the bytes to the byte[] overload. That overload resets again
     * and records its own errors and costTime.
     */
    protected Object[] attachedSignVerify4UKey2GImpl(String signedText, String tsaText, boolean needCert, String standard){
        reset();
        try {
            // A decode failure reported as NetSignAgentException is caught here. Failures inside
            // the delegate never reach this catch, because the delegate handles them itself.
            return attachedSignVerify4UKey2GImpl(NetSignAgentUtil.decode(signedText), tsaText, needCert, standard);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }
        return null;
    }

    /**
     * Returns the String[] built by the sign service for a CMS attached signature of plainText by
     * subject.
     */
    protected String[] CMSAttachedSignatureImpl(byte[] plainText, String subject, String algHash, boolean useTSA){
        reset();
        try {
            return initSign().CMSAttachedSignature(plainText,subject,algHash,useTSA);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Same as CMSAttachedSignatureImpl, but calls CMSDetachedSignature.
     */
    protected String[] CMSCMSDetachedSignatureImpl(byte[] plainText, String subject, String algHash, boolean useTSA){
        reset();
        try {
            return initSign().CMSDetachedSignature(plainText,subject,algHash,useTSA);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * The service builds the VerifyResult itself, so it is returned as is.
     */
    protected VerifyResult attachedAfterwardsVerifyImpl(String signed){
        reset();
        try {
            return initSign().attachedAfterwardsVerify(signed);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected Object[] attachedAfterwardsVerifyImpl(String signedText, boolean needCert){
        reset();
        try {
            return initSign().attachedAfterwardsVerify(signedText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected String detachedSignImpl(byte[] plain, String dn, String digestAlg, CSRParameters csr, boolean useTsa) {
        reset();
        try {
            return initSign().detachedSign(plain, dn, digestAlg, csr, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Streaming form of detachedSignImpl. The stream is passed to the service and is not closed
     * here.
     */
    protected String detachedSignImpl(InputStream plain, String dn, String digestAlg, CSRParameters csr, boolean useTsa) {
        reset();
        try {
            return initSign().detachedSign(plain, dn, digestAlg, csr, useTsa);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected String detachedSignImpl(byte[] plain, String digestAlg, byte[] pfx, String pin, boolean useTsa) {
        reset();
        try {
            return initSign().detachedSign(plain, digestAlg,pfx, pin, useTsa);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Returns the signer's certificate, or null on failure. Check the recorded error to tell them
     * apart.
     */
    protected GenericCertificate detachedVerifyImpl(InputStream plain, String signed){
        reset();
        try {
            return initSign().detachedVerify(plain, signed);
        }catch (NetSignAgentException e)
        {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected GenericCertificate detachedVerifyImpl(InputStream plaintext,String signedText,boolean needCert){
        reset();
        try {
            return initSign().detachedVerify(plaintext, signedText, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Passes null as the third argument of detachedAfterwardsVerify.
     */
    protected GenericCertificate detachedAfterwardsVerifyImpl(byte[] plain, String signed){
        reset();
        try {
            return initSign().detachedAfterwardsVerify(plain, signed, null);
        }catch (NetSignAgentException e)
        {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    protected GenericCertificate detachedAfterwardsVerifyImpl(byte[] plain, String signed, boolean needCert){
        reset();
        try {
            return initSign().detachedAfterwardsVerify(plain, signed, needCert);
        }catch (NetSignAgentException e)
        {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Returns the generated key pair as the key service's String for the given algorithm and size.
     */
    protected String nssGeneratedKeyPairImpl(String alg, int size) {
        reset();
        try {
            return initKey().generatedKeyPair(alg, size);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected String[] nssGeneratedSessionKeyPairImpl(String label, String keyType){
        reset();
        try {
            return initKey().generatedSessionKeyPair(label, keyType);
        }catch (NetSignAgentException e)
        {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Imports with isEncKeyPair set to true and no type. On failure it returns the exception's
     * error code instead of throwing, so callers must read the int.
     */
    protected int nssImportKeyPairImpl(String label, String[] keypair, boolean isCover) {
        reset();
        try {
            return initKey().importKeyPair(label, keypair, isCover, true, null);
        } catch (NetSignAgentException e) {
            reset(e);
            // Returning inside catch still runs the finally block below, so costTime is set before
            // the code reaches the caller.
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    protected int nssImportKeyPairImpl(String label, String[] keypair, boolean isCover, boolean isEncKeyPair){
        reset();
        try {
            return initKey().importKeyPair(label, keypair, isCover, isEncKeyPair, null);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    /**
     * Same import path as nssImportKeyPairImpl, but the caller chooses the type string.
     */
    protected int nssImportNoStructureKeyPairImpl(String label, String[] keypair, boolean isCover, boolean isEncKeyPair, String type) {
        reset();
        try {
            return initKey().importKeyPair(label, keypair, isCover, isEncKeyPair, type);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    /**
     * Imports to every service with isEncKeyPair true. Results per service are written into
     * resultsMap by the key service, so pass a map the caller will read.
     */
    protected int nssImportKeyPair2AllServiceImpl(String label, String[] keypair, boolean cover, HashMap resultsMap){
        reset();
        try {
            return initKey().importKeyPair2AllService(label, keypair, cover, true, resultsMap);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    /**
     * Same as the overload above, but the caller chooses isEncKeyPair. Note that the service takes
     * the arguments in a different order from this method's parameters.
     */
    protected int nssImportKeyPair2AllServiceImpl(String label, String[] keypair, boolean cover, HashMap resultsMap,
                                              boolean isEncKeyPair){
        reset();
        try {
            return initKey().importKeyPair2AllService(label, keypair, cover, isEncKeyPair, resultsMap);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    /**
     * Returns the service's status, or the exception's error code on failure.
     */
    protected int nssDeleteKeyPairImpl(String label){
        reset();
        try {
            return initKey().deleteKeyPair(label);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    protected int nssDeleteKeyPairImpl(String label, String listName, String authCode){
        reset();
        try {
            return initKey().deleteKeyPair(label, listName, authCode);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }
    }

    /**
     * resultsMap receives the per-service outcome from the key service.
     */
    protected int nssDeleteKeyPairFromAllServiceImpl(String label, HashMap resultsMap){
        reset();
        try {
            return initKey().deleteKeyPairFromAllService(label, resultsMap);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
    }

    /**
     * Always exports with isEncKeyPair true, whatever alg is.
     */
    protected String[] nssExportKeyPairImpl(String label, String alg, boolean raw) {
        reset();
        try {
            return initKey().exportKeyPair(label, true, raw);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected String[] nssExportKeyPairImpl(String label, boolean isEncKeyPair) {
        reset();
        try {
            return initKey().exportKeyPair(label, isEncKeyPair, false);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Exports with isEncKeyPair true and raw false.
     */
    protected String[] nssExportKeyPairImpl(String label) {
        reset();
        try {
            return initKey().exportKeyPair(label, true, false);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected AsymmKeyResult nssExportKeyPairDetailImpl(String label) {
        reset();
        try {
            return initKey().exportKeyPairDetail(label);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Null means failure, while an empty list is a successful answer.
     */
    protected List nssGetKeyLabelListImpl() {
        reset();
        try {
            return initKey().getKeyLabelList();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    protected List nssGetKeyLabelListImpl(String jsonIndex) {
        reset();
        try {
            return initKey().getKeyLabelList(jsonIndex);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }


    protected String nssRawSignImpl(byte[] plain, String label, String algHash){
        reset();
        try {
            return initSign().nssRawSign(plain, label, algHash);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * The service bytes become a String through the platform default charset, so non-ASCII output
     * depends on the JVM's locale settings.
     */
    protected String chinaPortJsonRawSignImpl(String json,String dn, String algHash, String certNo){
        reset();
        try {
            return new String(initSign().chinaPortJsonRawSign(json, dn, algHash,certNo));
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * false covers both a bad signature and a failed call. Only the error recorded by reset(e)
     * separates the two.
     */
    protected boolean chinaPortJsonRawVerifyImpl(String signedJson, String dn, String algHash){
        reset();
        try {
            return initSign().chinaPortJsonRawVerify(signedJson, dn, algHash);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return false;
    }

    protected boolean chinaPortJsonRawVerifyImpl(String signedJson, X509Certificate cert, String algHash){
        reset();
        try{
            return initSign().chinaPortJsonRawVerify(signedJson, cert, algHash);
        }catch (NetSignAgentException e){
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return false;
    }

    /**
     * Signs the named file and returns the signature Base64-encoded, or null on failure.
     */
    protected String rawSignVideoFileImpl(String file, String certId, String algHash){
        reset();
        try{
            return Base64.encode(initSign().rawSignVideoFile(file, certId, algHash));
        }catch (NetSignAgentException e){
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

    /**
     * false is returned both for a failed check and for a service error.
     */
    protected boolean rawVerifyVideoSignFileImpl(String file){
        reset();
        try {
            return initSign().rawVerifyVideoSignFile(file);
        }catch (NetSignAgentException e){
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return false;
    }

    /**
     * Returns the service's verification code, or the exception's error code, as one int space.
     */
    protected int nssRawSignVerifyImpl(byte[] plain, String signed, String algHash, String pubKey){
        reset();
        try {
            return initSign().nssRawVerify(plain, signed, algHash, pubKey);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected int nssRawSignVerifyImpl(byte[] plain, byte[] signed, String algHash, String pubKey){
        reset();
        try {
            return initSign().nssRawVerify(plain, signed, algHash, pubKey);
        } catch (NetSignAgentException e) {
            reset(e);
            return e.getErrorCode();
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    /**
     * Signs with a session key pair given by keyPair and keyType, and returns the service's String
     * or null.
     */
    protected String nssRawSignWithSessionKeyImpl(byte[] plain, String label, String[] keyPair, String keyType, String algHash){
        reset();
        try {
            return initSign().rawSignWithSessionKey(plain, label, keyPair, keyType, algHash);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally {
            costTime = initSign().getServiceTotalCost();
        }
        return null;
    }

}
