package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.pojo.param.SensitiveInformation;
import cn.com.brivotia.netsign.util.DataUtils;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Protected wrapper methods that forward envelope, PIN, key and CUP/PBC operations to the
 * matching service implementations and record the service cost.
 */
public class AgentImpl extends BaseAgent {

    /**
     * Decrypts the envelope and re-encrypts the PIN under keyLabel. It returns null on a
     * NetSignAgentException, with the error recorded by reset(e), and updates the IV only when the
     * service hands one back.
     */
    protected String[] decWLEnvelopeAndEncPinImpl(String[] cryptoText, String decDN, String cardNum, String newCardNum, String keyLabel, String mode, String iv) {
        // Clears the state left by the previous call, so that a later failure is the only thing
        // reset(e) records.
        reset();
        try {
            List ret = new ArrayList(2);
            // ret is an out-parameter that the service may fill. When it holds anything, its first
            // element is taken as the IV to expose through setIv; an empty list leaves the earlier
            // IV untouched.
            String[] dec = initCcfccb().decWLEnvelopeAndEncPin(cryptoText, decDN, cardNum, newCardNum, keyLabel, mode, iv, ret);
            // Checking the size first keeps get(0) from throwing when the service added nothing to
            // ret.
            if (ret.size() > 0) {
                this.setIv((String)ret.get(0));
            }

            String[] result = dec;
            return result;
        } catch (NetSignAgentException e) {
            // Only NetSignAgentException is turned into a null return. Any other exception passes
            // up to the caller once the finally block has run.
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            // Runs on success and on failure, so costTime always holds the service's total cost,
            // even when the call threw. It asks initCcfccb() again rather than keeping the
            // instance used in the try block.
            this.costTime = initCcfccb().getServiceTotalCost();
        }
    }

    /**
     * Same flow as decWLEnvelopeAndEncPinImpl, without a new card number: the IV comes back
     * through the out-list and failure yields null.
     */
    protected String[] decWLEnvelopeToPinAndEncPinImpl(String[] cryptoText, String decDN, String cardNum, String keyLabel, String mode, String iv) {
        reset();

        try {
            List ret = new ArrayList(2);
            String[] dec = initCcfccb().decWLEnvelopeToPinAndEncPin(cryptoText, decDN, cardNum, keyLabel, mode, iv, ret);
            if (ret.size() > 0) {
                this.setIv((String)ret.get(0));
            }

            return dec;
        } catch (NetSignAgentException e) {
            this.reset(e);
            return null;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }
    }

    /**
     * Unwraps the envelope with decDN and wraps it again for encDN. It returns null on failure,
     * and the caller reads the error from the state that reset(e) sets.
     */
    protected String[] reWrapWLEnvelopeImpl(String[] cryptoText, String decDN, String cardNum, String newCardNum, String encDN, String encAlg) {
        reset();

        String[] result;
        try {
            result = initCcfccb().reWrapWLEnvelope(cryptoText, decDN, cardNum, newCardNum, encDN, encAlg);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }

        return result;
    }

    /**
     * The service returns raw bytes, and this wrapper Base64-encodes them into the String it
     * returns. Failure gives null, not an empty string.
     */
    protected String rewarpEnvelopeImpl(byte[] envelope, String encCertDN, X509Certificate encCert, String encalg, PublicKey pubk) {
        reset();

        String result;
        try {
            // Base64.encode is inside the try, but only NetSignAgentException is caught, so
            // whatever else it throws goes straight up to the caller.
            result = Base64.encode(initEnvelope().rewarpEnvelope(envelope, encCertDN, encCert, encalg, pubk));
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initEnvelope().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Overload driven by pinBlockLength and from/to accounts. It is kept apart from the overload
     * with card numbers and no length, which takes the same parameter types up to encAlg.
     */
    protected String[] decPinAndMakeWLEnvelopeImpl(String[] crypto, String keyLabel, String mode, String iv, String fromAccount, String toAccount, String dn, String encAlg, int pinBlockLength) {
        reset();

        String[] result;
        try {
            result = initCcfccb().decPinAndMakeWLEnvelope(crypto, keyLabel, mode, iv, fromAccount, toAccount, dn, encAlg, pinBlockLength);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Overload without pinBlockLength, taking card numbers; it goes to the matching service
     * overload.
     */
    protected String[] decPinAndMakeWLEnvelopeImpl(String[] cryptoText, String keyLabel, String mode, String iv, String cardNum, String newCardNum, String dn, String encAlg) {
        reset();

        String[] result;
        try {
            result = initCcfccb().decPinAndMakeWLEnvelope(cryptoText, keyLabel, mode, iv, cardNum, newCardNum, dn, encAlg);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }

        return result;
    }

    protected String[] decToPinAndMakeWLEnvelopeImpl(String[] cryptoText, String keyLabel, String mode, String iv, String cardNum, String dn, String encAlg, int pinBlockLength) {
        reset();

        String[] result;
        try {
            result = initCcfccb().decToPinAndMakeWLEnvelope(cryptoText, keyLabel, mode, iv, cardNum, dn, encAlg, pinBlockLength);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }

        return result;
    }

    /**
     * The pinBlockLength variant of decWLEnvelopeAndEncPinImpl. As with the other variants, the IV
     * is read back from the out-list.
     */
    protected String[] decWLEnvelopeAndEncPinImpl(String[] envelope, String decDN, String fromAccount, String toAccount, String keyLabel, String modePadding, String iv, int pinBlockLength) {

        reset();
        try {
            // Capacity 2 is only an initial sizing; this wrapper reads just the first element.
            List ret = new ArrayList(2);
            String[] dec = initCcfccb().decWLEnvelopeAndEncPin(envelope, decDN, fromAccount, toAccount, keyLabel, modePadding, iv, pinBlockLength, ret);
            if (ret.size() > 0) {
                this.setIv((String)ret.get(0));
            }

            return dec;
        } catch (NetSignAgentException e) {
            this.reset(e);
            return null;
        } finally {
            this.costTime = initCcfccb().getServiceTotalCost();
        }
    }

    /**
     * Goes to the deprecated service. The String[][] cast on null only picks out the return type.
     */
    protected String[][] makeSpecialWLEnvelopeImpl(byte[] pinCrypto, String keyLabel, String pinMode, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String mode, byte[] iv, String encDn) {
        reset();

        String[][] result;
        try {
            result = initDeprecated().makeSpecialWLEnvelope(pinCrypto, keyLabel, pinMode, pinIv, noPaddingSecret, paddingSecret, mode, iv, encDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (String[][])null;
        } finally {
            this.costTime = initDeprecated().getServiceTotalCost();
        }

        return result;
    }

    protected byte[][] decryptSpecialWLEnvelopeImpl(String[][] crypto, String encPinLabel, String pinMode, byte[] pinIv, String mode, byte[] iv, String decDn) {
        reset();

        byte[][] result;
        try {
            result = initDeprecated().decryptSpecialWLEnvelope(crypto, encPinLabel, pinMode, pinIv, mode, iv, decDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (byte[][])null;
        } finally {
            this.costTime = initDeprecated().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Goes to the deprecated service and returns null when the service fails.
     */
    protected String[] TJBHBEncryptEnvelopeImpl(String certId, String envelopeAlg, byte[] envelopeIv, String pinCrypto, String[] decPinInfo, byte[] tradeTime) {
        reset();

        String[] result;
        try {
            result = initDeprecated().TJBHBEncryptEnvelope(certId, envelopeAlg, envelopeIv, pinCrypto, decPinInfo, tradeTime);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initDeprecated().getServiceTotalCost();
        }

        return result;
    }

    protected String TJBHBDecryptEnvelopeImpl(String certId, String keyCrypto, String crypto, String envelopeAlg, byte[] envelopeIv) {
        reset();

        String result;
        try {
            result = initDeprecated().TJBHBDecryptEnvelope(certId, keyCrypto, crypto, envelopeAlg, envelopeIv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initDeprecated().getServiceTotalCost();
        }

        return result;
    }

    /**
     * pinMode and mode are normalised through DataUtils.modeHandle before the call, so the service
     * receives the handled form. decryptCUPFacePayWLEnvelopeImpl passes its modes through
     * unchanged.
     */
    protected String[][] makeCUPFacePayWLEnvelopeImpl(byte[][] pinCrypto, String keyLabel, String pinMode, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String mode, byte[] iv, String encDn) {
        reset();

        // Both modes are rewritten before the try, so whatever modeHandle throws is not turned
        // into a null return.
        pinMode = DataUtils.modeHandle(pinMode);
        mode = DataUtils.modeHandle(mode);

        String[][] result;
        try {
            result = initFacePay().makeCUPFacePayWLEnvelope(pinCrypto, keyLabel, pinMode, pinIv, noPaddingSecret, paddingSecret, mode, iv, encDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (String[][])null;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    protected byte[][] decryptCUPFacePayWLEnvelopeImpl(String[][] crypto, String encPinLabel, String pinMode, byte[] pinIv, String mode, byte[] iv, String decDn) {
        reset();

        byte[][] result;
        try {
            result = initFacePay().decryptCUPFacePayWLEnvelope(crypto, encPinLabel, pinMode, pinIv, mode, iv, decDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (byte[][])null;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Offline face-pay encryption; the result array comes from the service as is, and is null on
     * failure.
     */
    protected String[] encryptCUPOfflineFacePayImpl(String dn, String envelopeAlg, byte[] envelopeIv, byte[][] secret, byte[][] pinBlockCrypto, byte[][] cupPinBlockCrypto, String encCupPinBlockDn, String[] decPinBlockConfig) {
        reset();

        String[] result;
        try {
            result = initFacePay().encryptCUPOfflineFacePay(dn, envelopeAlg, envelopeIv, secret, pinBlockCrypto, cupPinBlockCrypto, encCupPinBlockDn, decPinBlockConfig);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    protected byte[][] decryptCUPOfflineFacePayImpl(String dn, String envelopeAlg, byte[] envelopeIv, String ek, String[] crypto, String[] pinBlockCrypto, String[] cupPinBlockCrypto, String decCupPinBlockDn, String[] encPinBlockConfig) {
        reset();

        byte[][] result;
        try {
            result = initFacePay().decryptCUPOfflineFacePay(dn, envelopeAlg, envelopeIv, ek, crypto, pinBlockCrypto, cupPinBlockCrypto, decCupPinBlockDn, encPinBlockConfig);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (byte[][])null;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Encrypts each SensitiveInformation entry under certId. The result array is the service's
     * own, and is null on failure.
     */
    protected String[] CUPMultiEnvelopeEncryptImpl(String certId, SensitiveInformation[] siArr) {
        reset();

        String[] result;
        try {
            result = initFacePay().CUPMultiEnvelopeEncrypt(certId, siArr);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    protected byte[][] CUPMultiEnvelopeDecryptImpl(String certId, String keyCrypto, SensitiveInformation[] siArr) {
        reset();

        byte[][] result;
        try {
            result = initFacePay().CUPMultiEnvelopeDecrypt(certId, keyCrypto, siArr);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (byte[][])null;
        } finally {
            this.costTime = initFacePay().getServiceTotalCost();
        }

        return result;
    }

    /**
     * The three-argument form calls pbcAmDecryptDoc, while the four-argument form calls
     * pbcAmDecrypt with decDn. Those are two service methods, not one call with a default.
     */
    protected String[] pbcAmDecryptImpl(String inputDat, String outputZip, String verifyDn) {
        reset();

        String[] result;
        try {
            result = initPbcAm().pbcAmDecryptDoc(inputDat, outputZip, verifyDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Same as PBC_DecryptImpl with four arguments; both go to pbcAmDecrypt.
     */
    protected String[] pbcAmDecryptImpl(String inputDat, String outputZip, String verifyDn, String decDn) {
        reset();

        String[] result;
        try {
            result = initPbcAm().pbcAmDecrypt(inputDat, outputZip, verifyDn, decDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Decrypts with a stored key chosen by keyLabel and keyType, and returns null on failure.
     */
    protected byte[] symmDecryptImpl(byte[] cryptoText, String keyLabel, String keyType, byte[] iv, String mode) {
        reset();

        byte[] result;
        try {
            result = initPbcCNCC().symmDecrypt(cryptoText, keyLabel, keyType, iv, mode);
        } catch (NetSignAgentException e) {
            this.reset(e);
            byte[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Returns byte[][], so the service hands back more than one value. Null means failure.
     */
    protected byte[][] symmEncryptImpl(byte[] plainText, String keyLabel, String keyType, byte[] iv, String mode) {
        reset();

        byte[][] result;
        try {
            result = initPbcCNCC().symmEncrypt(plainText, keyLabel, keyType, iv, mode);
        } catch (NetSignAgentException e) {
            this.reset(e);
            return (byte[][])null;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Reports its status only as an int, from returnCode, because the service's return value is
     * discarded.
     */
    protected int PBC_EncryptImpl(String inputZip, String outputDat, String signDn, String encDn, Properties conf) {
        reset();

        try {
            initPbcAm().pbcAmEncrypt(inputZip, outputDat, signDn, encDn, conf);
        } catch (NetSignAgentException e) {
            this.reset(e);
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        // Success is reported as 0 for any non-negative returnCode, so callers see either 0 or the
        // negative code that reset(e) left behind; the encrypt call's own result is never
        // examined.
        return this.returnCode >= 0?0:this.returnCode;
    }

    /**
     * An overload that passes version, orgCode and serverInfo in place of a Properties object. The
     * status code mapping is the same.
     */
    protected int PBC_EncryptImpl(String inputZip, String outputDat, String signDn, String encDn, String version, String orgCode, String serverInfo) {
        reset();

        try {
            initPbcAm().pbcAmEncrypt(inputZip, outputDat, signDn, encDn, version, orgCode, serverInfo);
        } catch (NetSignAgentException e) {
            this.reset(e);
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        return this.returnCode >= 0?0:this.returnCode;
    }

    /**
     * Public, unlike the other wrappers, while doing the same work as the protected
     * pbcAmDecryptImpl with four arguments.
     */
    public String[] PBC_DecryptImpl(String inputDat, String outputZip, String verifyDn, String decDn) {
        reset();

        String[] result;
        try {
            result = initPbcAm().pbcAmDecrypt(inputDat, outputZip, verifyDn, decDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        return result;
    }

    protected String[] PBC_DecryptImpl(String inputDat, String outputZip, String verifyDn) {
        reset();

        String[] result;
        try {
            result = initPbcAm().pbcAmDecryptDoc(inputDat, outputZip, verifyDn);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcAm().getServiceTotalCost();
        }

        return result;
    }

    /**
     * isCover and isRealTimeSync pass through unchanged. Null signals failure.
     */
    protected byte[] PBCCNCCGenSymmKeyImpl(String sAlg, String keyLabel, String keyType, boolean isCover, boolean isRealTimeSync) {
        reset();

        byte[] result;
        try {
            result = initPbcCNCC().PBCCNCCGenSymmKey(sAlg, keyLabel, keyType, isCover, isRealTimeSync);
        } catch (NetSignAgentException e) {
            this.reset(e);
            byte[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * A false return is ambiguous: it comes both from a caught failure and from the service
     * reporting false. The error state set by reset(e) is what tells the two apart.
     */
    protected boolean PBCCNCCDeleteSymmKeyImpl(String keyLabel, String keyType, boolean isRmBackup) {
        reset();

        boolean result;
        try {
            result = initPbcCNCC().PBCCNCCDeleteSymmKey(keyLabel, keyType, isRmBackup);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Returns false on failure; check the recorded error to tell that from a plain false result.
     */
    protected boolean PBCCNCCDeleteBackupSymmKeyImpl(String keyLabel, String keyType) {
        reset();

        boolean result;
        try {
            result = initPbcCNCC().PBCCNCCDeleteBackupSymmKey(keyLabel, keyType);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * The same false-on-failure rule applies here.
     */
    protected boolean PBCCNCCRollBackSymmKeyImpl(String keyLabel, String keyType) {
        reset();

        boolean result;
        try {
            result = initPbcCNCC().PBCCNCCRollBackSymmkey(keyLabel, keyType);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Decrypts with decLabel, decMode and decIv, then encrypts with encLabel, encMode and encIv in
     * a single service call; null on failure.
     */
    protected String PBCCNCCRewarpPINBlockImpl(String cryptoText, String account, String decLabel, String decMode, byte[] decIv, String encLabel, String encMode, byte[] encIv) {
        reset();

        String result;
        try {
            result = initPbcCNCC().PBCCNCCRewarpPINBlock(cryptoText, account, decLabel, decMode, decIv, encLabel, encMode, encIv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Same rewrap for an array of ciphertexts of the given keyType.
     */
    protected String[] PBCCNCCRewarpCryptoImpl(String[] cryptoText, String keyType, String decLabel, String decMode, byte[] decIv, String encLabel, String encMode, byte[] encIv) {
        reset();

        String[] result;
        try {
            result = initPbcCNCC().PBCCNCCRewarpCrypto(cryptoText, keyType, decLabel, decMode, decIv, encLabel, encMode, encIv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * list goes to the service as is; whatever it does with it is visible to the caller. False
     * also means failure.
     */
    protected boolean querySymmKeyConsistImpl(List list, String keyLabel, String keyType) {
        reset();

        boolean result;
        try {
            result = initPbcCNCC().querySymmkeyConsist(list, keyLabel, keyType);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * isUseSyncServer is forwarded unchanged; null means failure.
     */
    protected byte[] PBCCNCCSymmEncryptImpl(byte[] plainText, String keyLabel, String mode, boolean isUseSyncServer) {
        reset();

        byte[] result;
        try {
            result = initPbcCNCC().PBCCNCCSymmEncrypt(plainText, keyLabel, mode, isUseSyncServer);
        } catch (NetSignAgentException e) {
            this.reset(e);
            byte[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * A false return can mean either failure or a false result from the service.
     */
    protected boolean PBCCNCCImportKeyPairImpl(String keyLabel, String pubKey, String priKey, boolean isCover, boolean isEncKeyPair, String keyType, String cert, String usage) {
        reset();

        boolean result;
        try {
            result = initPbcCNCC().PBCCNCCImportKeyPair(keyLabel, pubKey, priKey, isCover, isEncKeyPair, keyType, cert, usage);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Returns null on failure.
     */
    protected String[] PBCCNCCExportKeyPairImpl(String keyLabel, boolean isEncKeyPair) {
        reset();

        String[] result;
        try {
            result = initPbcCNCC().PBCCNCCExportKeyPair(keyLabel, isEncKeyPair);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Turns an encrypted PIN block into a PIN using accountNum, and returns null on failure.
     */
    protected byte[] CIBCNCCPinBlock2PinImpl(byte[] pinBlockCrypto, String accountNum, String keyLabel, String mode, byte[] iv) {
        reset();

        byte[] result;
        try {
            result = initPbcCNCC().CIBCNCCPinBlock2Pin(pinBlockCrypto, accountNum, keyLabel, mode, iv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            byte[] failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Rewraps from one key to another, changing the format in the direction the name gives; null
     * on failure.
     */
    protected String PBCCNCCReWarpPIN2PINBlockImpl(String cryptoText, String account, String decLabel, String decMode, byte[] decIv, String encLabel, String encMode, byte[] encIv) {
        reset();

        String result;
        try {
            result = initPbcCNCC().PBCCNCCReWarpPIN2PINBlock(cryptoText, account, decLabel, decMode, decIv, encLabel, encMode, encIv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * The reverse direction of PBCCNCCReWarpPIN2PINBlockImpl, with the same key parameters.
     */
    protected String PBCCNCCReWarpPINBlock2PINImpl(String cryptoText, String account, String decLabel, String decMode, byte[] decIv, String encLabel, String encMode, byte[] encIv) {
        reset();

        String result;
        try {
            result = initPbcCNCC().PBCCNCCReWarpPINBlock2PIN(cryptoText, account, decLabel, decMode, decIv, encLabel, encMode, encIv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * A false return can mean a caught failure or a false result from the service.
     */
    protected boolean PBCCNCCSymmDecAndSetSymmKeyImpl(byte[] cryptoText, String keyAlg, String keyLabel, String keyType, byte[] keyCryptoText, byte[] plainText, String mode, byte[] iv, boolean isCover, boolean isRealTimeSync) {
        reset();

        boolean result;
        try {
            result = initPbcCNCC().PBCCNCCSymmDecAndSetSymmkey(cryptoText, keyAlg, keyLabel, keyType, keyCryptoText, plainText, mode, iv, isCover, isRealTimeSync);
        } catch (NetSignAgentException e) {
            this.reset(e);
            boolean failed = false;
            return failed;
        } finally {
            this.costTime = initPbcCNCC().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Goes to the CUPS service; null on failure.
     */
    protected String HXBBlockEncryptImpl(byte[] plainText, byte[] key, String blockType, String keyLabel, String mode, byte[] iv) {
        reset();

        String result;
        try {
            result = initCUPS().HXBBlockEncrypt(plainText, key, blockType, keyLabel, mode, iv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initCUPS().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Encrypts pin together with pan under keyLabel, and returns null on failure.
     */
    protected String HXBPINEncryptImpl(String pin, String pan, String keyLabel, String mode, byte[] iv) {
        reset();

        String result;
        try {
            result = initCUPS().HXBPINEncrypt(pin, pan, keyLabel, mode, iv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initCUPS().getServiceTotalCost();
        }

        return result;
    }

    /**
     * Goes to the CUPS service; null on failure.
     */
    protected String HXBVIPPANEncryptImpl(String vipPan, byte[] vipPanKey, String vipPanType, String keyLabel, String mode, byte[] iv) {
        reset();

        String result;
        try {
            result = initCUPS().HXBVIPPANEncrypt(vipPan, vipPanKey, vipPanType, keyLabel, mode, iv);
        } catch (NetSignAgentException e) {
            this.reset(e);
            String failed = null;
            return failed;
        } finally {
            this.costTime = initCUPS().getServiceTotalCost();
        }

        return result;
    }
}
