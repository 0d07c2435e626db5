package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.CUPCQPType;
import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.PBCCRCAgentResult;
import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Wrapper methods that forward each call to a service-specific agent, pass any
 * NetSignAgentException to reset(e) and record the service cost of the call.
 */
public class AgentImpl extends BaseAgent {

    /**
     * Character set passed with every STC call. Both STC wrappers read it, so changing it changes
     * how the message text is encoded for encryption and for decryption alike.
     */
    private String CUPSTCEncoding = "GBK";

    /**
     * Business type that only the CUPCQPEncAndSign and CUPCQPVerifyAndDec calls send. The "N"
     * variants and the plain EncryptAndSign/DecryptAndVerify calls never pass it.
     */
    private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE;
    /**
     * Character set that the CQP EncAndSign, VerifyAndDec and their "N" variants send.
     * CUPCQPEncryptAndSign and CUPCQPDecryptAndVerify do not take an encoding.
     */
    private String CUPCQPENCODING = "UTF-8";


    /**
     * Every wrapper below follows the same order. First reset() clears the state left by the
     * previous call. Then the service call runs, and any NetSignAgentException goes to reset(e)
     * instead of propagating. Finally costTime is read in the finally block, so it is set on
     * success and on failure alike. A failure returns null, false or nothing, so callers must tell
     * it apart from a real result through the state that reset(e) records.
     */
    protected String CUPSTCEncryptAndSignImpl(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel, String pinKeyLabel) {
        // This must run before the call. Otherwise a failure recorded by an earlier call would
        // still be visible after this one succeeds.
        reset();
        try {
            return initStc().CUPSTCEncryptAndSign(jsonMessage, encryptCertID, signCertID, traKeyLabel, pinKeyLabel, CUPSTCEncoding);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            // initStc() is called again here rather than reusing a local reference. The cost is
            // read from whatever instance it returns at this point, which also happens after an
            // exception.
            costTime = initStc().getServiceTotalCost();
        }
        // This is reached only after reset(e) has handled a NetSignAgentException.
        return null;
    }

    protected String CUPSTCDecryptAndVerifyImpl(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel, String pinKeyLabel) {
        reset();
        try {
            return initStc().CUPSTCDecryptAndVerify(jsonMessage, encryptCertID, signCertID, traKeyLabel, pinKeyLabel, CUPSTCEncoding);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initStc().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPEncryptAndSignImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            return initCqp().CUPCQPEncryptAndSign(jsonMessage, encryptCertID, signCertID);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPDecryptAndVerifyImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            return initCqp().CUPCQPDecryptAndVerify(jsonMessage, encryptCertID, signCertID);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPEncAndSignImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            return initCqp().CUPCQPEncAndSign(jsonMessage, encryptCertID, signCertID, CUPCQPBusiness, CUPCQPENCODING);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPEncAndSignNImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            return initCqp().CUPCQPEncAndSignN(jsonMessage, encryptCertID, signCertID, CUPCQPENCODING);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPVerifyAndDecImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            return initCqp().CUPCQPVerifyAndDec(jsonMessage, encryptCertID, signCertID, CUPCQPBusiness, CUPCQPENCODING);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected String CUPCQPVerifyAndDecNImpl(String jsonMessage, String encryptCertID, String signCertID) {
        reset();
        try {
            return initCqp().CUPCQPVerifyAndDecN(jsonMessage, encryptCertID, signCertID, CUPCQPENCODING);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCqp().getServiceTotalCost();
        }
        return null;
    }

    protected PBCCRCAgentResult PBCCRCDettachedSignImpl(byte[] origBytes, String dn) {
        reset();
        try {
            return initCrc().PBCCRCDettachedSign(origBytes, dn, pwd);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCrc().getServiceTotalCost();
        }
        return null;
    }

    protected PBCCRCAgentResult PBCCRCDetachedVerifyImpl(byte[] origBytes, String signedStr) {
        reset();
        try {
            return initCrc().PBCCRCDettachedVerify(origBytes, signedStr);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCrc().getServiceTotalCost();
        }
        return null;
    }

    protected PBCCRCAgentResult PBCCRCAttachedSignImpl(byte[] origBytes, String dn) {
        reset();
        try {
            return initCrc().PBCCRCAttachedSign(origBytes, dn, pwd);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCrc().getServiceTotalCost();
        }
        return null;
    }

    protected PBCCRCAgentResult PBCCRCAttachedVerifyImpl(String signedStr) {
        reset();
        try {
            return initCrc().PBCCRCAttachedVerify(signedStr);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCrc().getServiceTotalCost();
        }
        return null;
    }

    /**
     * The service reports an extra return code through the one-element list, which acts as an
     * output parameter.
     */
    protected String[] INSDocumentEncryptImpl(String[] encDN, String symmAlg, InputStream plain, OutputStream cipher) {
        reset();
        try {
            // Initial capacity 1, because at most the first element is read.
            List list = new ArrayList(1);
            String[] ret = initIns().INSDocumentEncrypt(encDN, symmAlg, plain, cipher, list);
            // If the service leaves the list empty, returnCode keeps the value set by reset(). If
            // it adds an element, that element must be an Integer, or the cast throws
            // ClassCastException, which is not caught here.
            if (list.size() > 0) {
                Integer i = (Integer) list.get(0);
                // This overwrites the code set by reset() at the start, so a successful call can
                // still end with a non-default returnCode.
                this.returnCode = i.intValue();
            }
            return ret;
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initIns().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Output goes only to the plain stream. A failure is visible only through the state recorded
     * by reset(e), because nothing is returned.
     */
    protected void INSDocumentDecryptImpl(String encDN, String symmAlg, InputStream cipher, OutputStream plain) {
        reset();
        try {
            initIns().INSDocumentDecrypt(encDN, symmAlg, cipher, plain);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initIns().getServiceTotalCost();
        }
    }

    /**
     * Decrypts with decDN/decSymmAlg and writes the result, re-encrypted for encDN/encSymmAlg, to
     * finalCipher. The extra return code is handled the same way as in INSDocumentEncryptImpl.
     */
    protected String[] INSDocumentReWrapImpl(String decDN, String decSymmAlg, InputStream cipher, String[] encDN, String encSymmAlg, OutputStream finalCipher) {
        reset();
        try {
            List list = new ArrayList(1);
            String[] ret = initIns().INSDocumentReWrap(decDN, decSymmAlg, cipher, encDN, encSymmAlg, finalCipher, list);
            // An empty list leaves returnCode as reset() set it.
            if (list.size() > 0) {
                Integer i = (Integer) list.get(0);
                this.returnCode = i.intValue();
            }
            return ret;
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initIns().getServiceTotalCost();
        }
        return null;
    }

    protected String[] makePCACEnvelopeImpl(byte[][] plainText, String dn, String encAlg) {
        reset();
        try {
            return initPcac().makePCACEnvelope(plainText, dn, encAlg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPcac().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected byte[][] decryptPCACEnvelopeImpl(String[] cryptoText, String dn, String encAlg) {
        reset();
        try {
            return initPcac().decryptPCACEnvelope(cryptoText, dn, encAlg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPcac().getServiceTotalCost();
        }
        return (byte[][]) null;
    }

    protected String jsonSignImpl(String json, String dn, String digestAlg, String certNo) {
        reset();
        try {
            return initChinaPort().jsonSign(json, dn, digestAlg, certNo);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initChinaPort().getServiceTotalCost();
        }
        return null;
    }

    /**
     * false means either a failed verification or a NetSignAgentException. Only the recorded state
     * tells the two apart.
     */
    protected boolean jsonSignedVerifyImpl(String signedJson, String dn, String digestAlg) {
        reset();
        try {
            return initChinaPort().jsonSignedVerify(signedJson, dn, digestAlg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initChinaPort().getServiceTotalCost();
        }
        return false;
    }

    protected String[] KPLGenP10Impl(String certDN, String keyLabel, String keyType, boolean isCover) {
        reset();
        try {
            return initKpl().KPLGenP10(certDN, keyLabel, keyType, isCover);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected String[] KPLGenP10ExtImpl(String certDN, String jsonIndex, String keyType, boolean isCover) {
        reset();
        try {
            return initKpl().KPLGenP10Ext(certDN, jsonIndex, keyType, isCover);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected boolean KPLImportCertImpl(String keyLabel, String cert) {
        reset();
        try {
            return initKpl().KPLImportCert(keyLabel, cert);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    protected GenericCertificate[] KPLExportCertSubjectsImpl() {
        reset();
        try {
            return initKpl().KPLExportCertSubjects();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (GenericCertificate[]) null;
    }

    protected Map KPLExportCertSubjectsImpl(String groupIDIndex) {
        reset();
        try {
            return initKpl().KPLExportCertSubjects(groupIDIndex);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return null;
    }

    protected String[] KPLCountCRLImpl(String trustField) {
        reset();
        try {
            return initKpl().KPLCountCRL(trustField);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected int[] KPLCountKeyPairsAndCertsImpl() {
        reset();
        try {
            return initKpl().KPLCountKeyPairsAndCerts();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (int[]) null;
    }

    protected Map KPLCountKeyPairsAndCertsImpl(String groupIDIndex) {
        reset();
        try {
            return initKpl().KPLCountKeyPairsAndCerts(groupIDIndex);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return null;
    }

    protected byte[] KPLRawSignImpl(byte[] origBytes, String keyLabel, String digestAlg) {
        reset();
        try {
            return initKpl().KPLRawSign(origBytes, keyLabel, digestAlg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return null;
    }


    /**
     * As in jsonSignedVerifyImpl, false does not distinguish a bad signature from an exception
     * during the call.
     */
    protected boolean KPLRawVerifyImpl(byte[] origBytes, byte[] signature, String keyLabel, String digestAlg) {
        reset();
        try {
            return initKpl().KPLRawVerify(origBytes, signature, keyLabel, digestAlg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    protected String[] KPLCheckSymmKeySynStatusImpl(String keyLabel) {
        reset();
        try {
            return initKpl().KPLCheckSymmKeySynStatus(keyLabel);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected String[] KPLCheckAsymmKeySynStatusImpl(String keyLabel) {
        reset();
        try {
            return initKpl().KPLCheckAsymmKeySynStatus(keyLabel);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected String[] KPLCheckPBCRawCertSynStatusImpl(String bankCode) {
        reset();
        try {
            return initKpl().KPLCheckPBCRawCertSynStatus(bankCode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected String[] KPLCheckResourceSynStatusImpl(String primaryKey, int resourceType) {
        reset();
        try {
            return initKpl().KPLCheckResourceSynStatus(primaryKey, resourceType);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (String[]) null;
    }

    protected GenericCertificate[] KPLExportPBCRawCertSubjectsImpl() {
        reset();
        try {
            return initKpl().KPLExportPBCRawCertSubjects();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return (GenericCertificate[]) null;
    }

    protected Map KPLExportPBCRawCertSubjectsImpl(String listName) {
        reset();
        try {
            return initKpl().KPLExportPBCRawCertSubjects(listName);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return null;
    }

    protected boolean KPLDeleteKeyPairImpl(String keyLabel) {
        reset();
        try {
            return initKpl().KPLDeleteKeyPair(keyLabel);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    /**
     * The verifyCRL flag is forwarded unchanged, despite the "WithoutCRL" in the method name.
     */
    protected boolean KPLRawVerifyWithoutCRLImpl(byte[] origBytes, byte[] signature, String keyLabel, String digestAlg, boolean verifyCRL) {
        reset();
        try {
            return initKpl().KPLRawVerifyWithoutCRL(origBytes, signature, keyLabel, digestAlg, verifyCRL);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    protected boolean KPLPushResourceImpl(String resourcePrimaryKey, int resourceType) {
        reset();
        try {
            return initKpl().KPLPushResource(resourcePrimaryKey, resourceType);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    /**
     * This is the only public wrapper that forwards to the KPL service. It follows the same reset
     * and cost pattern as the protected ones.
     */
    public boolean KPLResourceSynImpl() {
        reset();
        try {
            return initKpl().KPLResourceSyn();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKpl().getServiceTotalCost();
        }
        return false;
    }

    protected byte[][] HLJCAApplyCertImpl(String keyLabel, String subject, boolean isCover, String endDate, List certExtend, List userExtend) {
        reset();
        try {
            return initHlj().HLJCAApplyCert(keyLabel, subject, isCover, endDate, certExtend, userExtend);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initHlj().getServiceTotalCost();
        }
        return (byte[][]) null;
    }

    /**
     * The overload with explicit subjectOid, certType, symmAlg, templateID and operatorId. The
     * Integer parameters are forwarded as-is, so null is passed straight through to the service.
     */
    protected byte[][] HLJCAApplyCertImpl(String keyLabel, String subject, String subjectOid, String certType, boolean isCover, String endDate, Integer symmAlg, Integer templateID, Integer operatorId, List certExtend, List userExtend) {
        reset();
        try {
            return initHlj().HLJCAApplyCert(keyLabel, subject, subjectOid, certType, isCover, endDate, symmAlg, templateID, operatorId, certExtend, userExtend);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initHlj().getServiceTotalCost();
        }
        return (byte[][]) null;
    }

    protected boolean HLJCARevokeCertImpl(String certId, Integer revokeReason, boolean isDelete) {
        reset();
        try {
            return initHlj().HLJCARevokeCert(certId, revokeReason, isDelete);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initHlj().getServiceTotalCost();
        }
        return false;
    }

    protected byte[][] HLJCAUpdateCertImpl(String subject, String certId, String endDate, Integer updateType, List certExtend, List userExtend) {
        reset();
        try {
            return initHlj().HLJCAUpdateCert(subject, certId, endDate, updateType, certExtend, userExtend);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initHlj().getServiceTotalCost();
        }
        return (byte[][]) null;
    }

    /**
     * Note the order: updateType comes before endDate here, whereas the shorter overload passes
     * endDate before updateType.
     */
    protected byte[][] HLJCAUpdateCertImpl(String subject, String subjectOid, String algorithm, String certId, Integer updateType, String endDate, Integer symmAlg, Integer templateID, Integer operatorId, List certExtend, List userExtend) {
        reset();
        try {
            return initHlj().HLJCAUpdateCert(subject, subjectOid, algorithm, certId, updateType, endDate, symmAlg, templateID, operatorId, certExtend, userExtend);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initHlj().getServiceTotalCost();
        }
        return (byte[][]) null;
    }

    /**
     * The same service method handles both generation and checking. The literal "enc" selects
     * generation, and the check code is null because there is nothing to compare yet.
     */
    protected String encryptDraftImpl(String bankId, Map map) {
        reset();
        try {
            return initCode().encryptDraftMap(bankId, "enc", map, null);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCode().getServiceTotalCost();
        }
        return null;
    }


    /**
     * "chk" selects checking against checkCode. The service result is discarded, and the outcome
     * comes only from getReturnCode() after the call.
     */
    protected boolean checkDraftImpl(String bankId, Map map, String checkCode) {
        reset();
        try {
            initCode().encryptDraftMap(bankId, "chk", map, checkCode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCode().getServiceTotalCost();
        }
        // This is read after the finally block, so it reflects either reset() or reset(e). Any
        // negative code, including one recorded from a NetSignAgentException, gives false. Zero or
        // a positive value gives true.
        int code = getReturnCode();
        if (code < 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * The field-by-field counterpart of the Map version. It uses the same "enc" mode and a null
     * check code.
     */
    protected String encryptDraftImpl(String strategyId, String businessType, String date, String serialNo, String amount,
                                      String SendNode, String receivedNode, String otherInfo){
        reset();
        try {
            return initCode().encryptDraft(strategyId, "enc",businessType,date,serialNo,amount,SendNode,receivedNode,otherInfo,null);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCode().getServiceTotalCost();
        }
        return null;

    }


    /**
     * The field-by-field counterpart of checkDraftImpl(String, Map, String). The result again
     * depends only on the sign of getReturnCode().
     */
    protected boolean checkDraftImpl(String strategyId, String businessType, String date, String serialNo, String amount,
                                      String SendNode, String receivedNode, String otherInfo,String checkCode){
        reset();
        try {
            initCode().encryptDraft(strategyId, "chk",businessType,date,serialNo,amount,SendNode,receivedNode,otherInfo, checkCode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCode().getServiceTotalCost();
        }
        // A code of -1 yields false. A code of 0 yields true, as does any value of 1 or more.
        int code = getReturnCode();
        if (code < 0) {
            return false;
        } else {
            return true;
        }

    }

    protected byte[] encPinImpl(byte[] pin, String cardNum, String keyLabel, String mode) {
        reset();
        try {
            return initPin().encPin(pin, cardNum, keyLabel, mode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPin().getServiceTotalCost();
        }
        return (byte[]) null;
    }

    /**
     * The argument order differs from encPinImpl: keyLabel and mode come before cardNum here.
     */
    protected byte[] decPinImpl(byte[] cryptoText, String keyLabel, String mode, String cardNum){
        reset();
        try {
            return initPin().decPin(cryptoText, keyLabel, mode, cardNum);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPin().getServiceTotalCost();
        }
        return (byte[]) null;
    }

    protected byte[] pinReWrapImpl(String certId, byte[] crypto, String[] encPinConfig, String[] pinBlockConfig){
        reset();
        try {
            return initPin().pinReWrap(certId, crypto, encPinConfig, pinBlockConfig);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPin().getServiceTotalCost();
        }
        return (byte[]) null;
    }

    /**
     * size is passed as a String here, while pinEncPinBlockImplAgent takes an int and a timeStamp
     * in place of cardNum, and forwards to pinEncPinBlock2.
     */
    protected byte[] pinEncPinBlockImpl(String certId, byte[] crypto, String symmKeyLabel, String modAndPadding, String iv, String cardNum, String size){
        reset();
        try {
            return initPin().pinEncPinBlock(certId, crypto, symmKeyLabel, modAndPadding, iv, cardNum, size);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPin().getServiceTotalCost();
        }
        return (byte[]) null;
    }


    protected byte[] pinEncPinBlockImplAgent(String certId, byte[] crypto, String symmKeyLabel, String modAndPadding, String iv, String timeStamp, int size){
        reset();
        try {
            return initPin().pinEncPinBlock2(certId, crypto, symmKeyLabel, modAndPadding, iv, timeStamp, size);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPin().getServiceTotalCost();
        }
        return (byte[]) null;
    }

    /**
     * Exposes the inherited iv field. It is not used by the wrappers in this class, which take iv
     * as a parameter where needed.
     */
    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

}
