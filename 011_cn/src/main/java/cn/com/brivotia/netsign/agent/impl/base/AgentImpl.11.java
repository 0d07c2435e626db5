package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.DerivedParam;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every service wrapper in this class follows one contract. reset() clears the error state left by
 * the previous call. A NetSignAgentException is recorded with reset(e) and turned into a sentinel
 * return of null, false or 0. Callers therefore learn of failure from the recorded error state,
 * not from a thrown exception. Only NetSignAgentException is caught, so any other exception still
 * reaches the caller.
 */
public class AgentImpl extends BaseAgent {

	/**
	 * The finally block runs after the try has computed its return value and also on the failure
	 * path. costTime therefore reflects this call whether it succeeded or was recorded as an
	 * error.
	 */
	protected String makeParamEnvelopeImpl(byte[] plainText, X509Certificate encCert, String keyId, String symmMode, Map extendParam) {
		reset();
		try{
			return initEnvelope().makeParamEnvelope(plainText, encCert, keyId, symmMode, extendParam);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initEnvelope().getServiceTotalCost();
		}
	}

	/**
	 * Public byte[] variant of decryptParamEnvelopeImpl. It behaves the same way and returns null
	 * on failure.
	 */
	public Object[] decryptParamEnvelope(byte[] cryptoText, String symmMode, Map extendParam) {
		reset();
		try{
			return initEnvelope().decryptParamEnvelope(cryptoText, symmMode, extendParam);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initEnvelope().getServiceTotalCost();
		}
	}
	
	protected Object[] decryptParamEnvelopeImpl(String cryptoText, String symmMode, Map extendParam) {
		reset();
		try{
			return initEnvelope().decryptParamEnvelope(cryptoText, symmMode, extendParam);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initEnvelope().getServiceTotalCost();
		}
	}

	public String transactionDispatch(String content) {
		reset();
		try{
			return initSign().transactionDispatch(content);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	public String templateGatewayImpl(String content) {
		reset();
		try{
			return initSign().templateGateway(content);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String[] makeCupEnvelopeImpl(byte[] plain, String label, byte[] mac, int rand, String hashLabel, PublicKey encCert, X509Certificate enc,
			String label2, boolean jdcert, String sm2oralg) {
		reset();
		try{
			return initCqp().makeCupEnvelope(plain, label, mac, rand, hashLabel, encCert, enc, label2, jdcert, sm2oralg);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
	}

	protected byte[] decryptCupEnvelopeImpl(String[] cqp, String label, byte[] mac, String kekLabel, String kekOrAlgLabel, String sm2oralg) {
		reset();
		try{
			return initCqp().decryptCupEnvelope(cqp, label, mac, kekLabel, kekOrAlgLabel, sm2oralg);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
	}

	protected Map makeCupCqpEnvelopeImpl(Map plain, Set set, String label, byte[] mac, int rand, String hashLabel, PublicKey encCert, X509Certificate enc,
			String label2, boolean jdcert, String sm2oralg, String transName) {
		reset();
		try{
			return initCqp().makeCupCqpEnvelope(plain, set, label, mac, rand, hashLabel, encCert, enc, label2, jdcert, sm2oralg, transName);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
	}

	protected Map decryptCupCqpEnvelopeImpl(Map cqpdataMap, Set set, String label, byte[] mac, String kekLabel, String kekOrAlgLabel, String sm2oralg, String transName) {
		reset();
		try{
			return initCqp().decryptCupCqpEnvelope(cqpdataMap, set, label, mac, kekLabel, kekOrAlgLabel, sm2oralg, transName);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
	}

	protected byte[] rawSignStreamImpl(InputStream in, String label, String hashLabel, boolean sm2, int idLen, byte[] userid) {
		reset();
		try{
			return initSign().rawSignStream(in, label, hashLabel, sm2, idLen, userid);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyStreamImpl(InputStream in, byte[] sign, String label, PublicKey key, X509Certificate cert, String hashLabel, int idLen, byte[] userid) {
		reset();
		try{
			return initSign().rawVerifyStream(in, sign, label, key, cert, hashLabel, idLen, userid);
		}catch(NetSignAgentException e){
			reset(e);
			return false;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected byte[] detachedSignStreamImpl(InputStream in, String label, String hashLabel) {
		reset();
		try{
			return initSign().detachedSignStream(in, label, hashLabel);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected GenericCertificate detachedVerifyStreamImpl(InputStream in, byte[] sign) {
		reset();
		try{
			return initSign().detachedVerifyStream(in, sign);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected byte[] symmEncryptStreamImpl(InputStream in, OutputStream out, String alg, byte[] kek, String label, byte[] mac) {
		reset();
		try{
			return initEncryption().symmEncryptStreamImpl(in, out, alg, kek, label, mac);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
	}

	/**
	 * This method returns nothing, so a failed decryption shows up only in the error state set by
	 * reset(e). The output stream may already hold partial data when that happens.
	 */
	protected void symmDecryptStreamImpl(InputStream in, OutputStream out, String alg, byte[] kek, String label, byte[] mac) {
		reset();
		try{
			initEncryption().symmDecryptStreamImpl(in, out, alg, kek, label, mac);
		}catch(NetSignAgentException e){
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
	}

    /**
     * This method is void like symmDecryptStreamImpl. Check the recorded error before trusting
     * what was written to outStream.
     */
    protected void symmEncryptLocalImpl(InputStream inStream, OutputStream outStream, String algorithm, byte[] mac, byte[] key) {
        reset();
        try{
            initEncryption().symmEncryptLocalImpl(inStream, outStream, algorithm, mac, key);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected void symmDecryptLocalImpl(InputStream inStream, OutputStream outStream, String algorithm, byte[] mac, byte[] key) {
		reset();
		try{
			initEncryption().symmDecryptLocalImpl(inStream, outStream, algorithm, mac, key);
		}catch(NetSignAgentException e){
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
	}

	protected String rawSignPkgImpl(InputStream in, String label, String hashLabel, boolean sm2, byte[] userid) {
		reset();
		try{
			return initSign().rawSignPkg(in, label, hashLabel, sm2, userid);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyPkgImpl(InputStream in, String b64, String label, PublicKey key, X509Certificate cert, String hashLabel, byte[] userid) {
		reset();
		try{
			return initSign().rawVerifyPkg(in, b64, label, key, cert, hashLabel, userid);
		}catch(NetSignAgentException e){
			reset(e);
			return false;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * The value returned by the service is passed back as is. It is null when the service threw
	 * NetSignAgentException.
	 */
	protected byte[] symmEncryptPkgImpl(InputStream in, OutputStream out, String alg, String label, byte[] kek, byte[] mac) {
		reset();
		try{
			byte[] iv = initEncryption().symmEncryptPkg(in, out, alg, label, kek, mac);
			return iv;
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
	}

	/**
	 * This method is void, so failure is visible only through the error state recorded by
	 * reset(e).
	 */
	protected void symmDecryptPkgImpl(InputStream in, OutputStream out, String alg, String label, byte[] kek, byte[] mac) {
		reset();
		try{
			initEncryption().symmDecryptPkg(in, out, alg, label, kek, mac);
		}catch(NetSignAgentException e){
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
	}

	/**
	 * A false result can mean either that the service refused the import or that it threw. Only
	 * the recorded error state tells the two apart.
	 */
	public boolean importAsymmKey(byte[] keyData, String label, String algorithm, String usage, DerivedParam derivedparam, String label2, String algorithm2, byte[] mac,
			boolean isForce) {
		reset();
		try{
			return initKey().importAsymmKey(keyData, label, algorithm, usage, derivedparam, label2, algorithm2, mac, isForce);
		}catch(NetSignAgentException e){
			reset(e);
			return false;
		}finally{
			costTime = initKey().getServiceTotalCost();
		}
	}

	public byte[] exportAsymmKey(String label, DerivedParam derivedParam, String label2, String algorithm2, byte[] mac) {
		reset();
		try{
			return initKey().exportAsymmKey(label, derivedParam, label2, algorithm2, mac);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initKey().getServiceTotalCost();
		}
	}

	public boolean importSymmKey(byte[] keyData, String label, String algorithm, DerivedParam derivedparam, String label2, String algorithm2, byte[] mac,
			boolean isForce) {
		reset();
		try{
			return initKey().importSymmKey(keyData, label, algorithm, derivedparam, label2, algorithm2, mac, isForce);
		}catch(NetSignAgentException e){
			reset(e);
			return false;
		}finally{
			costTime = initKey().getServiceTotalCost();
		}
	}

	public byte[] exportSymmKey(String label, DerivedParam derivedParam, String label2, String algorithm2, byte[] mac) {
		reset();
		try{
			return initKey().exportSymmKey(label, derivedParam, label2, algorithm2, mac);
		}catch(NetSignAgentException e){
			reset(e);
			return null;
		}finally{
			costTime = initKey().getServiceTotalCost();
		}
	}

	/**
	 * There is no finally block here, so costTime is left as it was before this call.
	 */
	protected List<GenericCertificate> getCertUsefulInformation(String subjectDN2, String issuerDN2) {
		reset();
		try {
			return initKey().getCertUsefulInformation(subjectDN2, issuerDN2);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	/**
	 * The transaction number and operate code are forwarded unchanged to the service, which
	 * decides between signing and verifying.
	 */
	protected Object[] attachedSignVerifyImpl(byte[] p7, byte[] keydata, byte[] plain, boolean isVerify, String transcationNo, int Operate) {
		reset();
		try {
			return initSign().attachedVerifyICBC2G(p7, keydata, plain, isVerify, transcationNo, Operate);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String rawSignLocalStreamImpl(InputStream in, String label, String hashLabel, boolean sm2, byte[] userid) {
		reset();
		try {
			return initSign().rawSignLocalStream(in, label, hashLabel, sm2, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected boolean rawVerifyLocalStreamImpl(InputStream in, String b64, String label, PublicKey key, X509Certificate cert, String hashLabel, byte[] userid) {
		reset();
		try {
			return initSign().rawVerifyLocalStream(in, b64, label, key, cert, hashLabel, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		}
	}

	/**
	 * This stream overload has no finally block, so costTime is not updated by this call.
	 */
	protected Object[] attachedSignVerifyImpl(InputStream in, int operate) {
		reset();
		try {
			return initSign().attachedVerifyICBC2G(in, operate);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String[] genP10Impl(String subject, String newlabel, String newlabelAlg, String hashAlg, String label, String mac, String sm2oralg, String sm2Label, boolean forceGen) {
		reset();
		try {
			return initSign().genP10Impl(subject, newlabel, newlabelAlg, hashAlg, label, mac, sm2oralg, sm2Label, forceGen);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String[] encExportKeyByProKey(String subjectDN, String mac, String encprojectJDCard) {
		reset();
		try {
			return initKey().exportKEKKeyPair(subjectDN, mac, encprojectJDCard);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	/**
	 * The method returns 0 when the service throws, so 0 is the failure sentinel for callers.
	 */
	protected int encImportKeyByProKey(String issuerDN, String label, byte[] encPubKey, byte[] priPri, String hashAlg, String sm2oralg, String sm2pubkey, String sm2pri, boolean forcegen) {
		reset();
		try {
			return initKey().encImportKeyByProKey(issuerDN, label, encPubKey, priPri, hashAlg, sm2oralg, sm2pubkey, sm2pri, forcegen);
		} catch (NetSignAgentException e) {
			reset(e);
			return 0;
		}
	}

	/**
	 * This behaves like encImportKeyByProKey but also passes hashMap through to the service. It
	 * also returns 0 on NetSignAgentException.
	 */
	protected int encImportKeyByProKey2AllService(String issuerDN, String label, byte[] encPubKey, byte[] priPri, String hashAlg, String sm2oralg, String sm2pubkey, String sm2pri,
			boolean forcegen, HashMap hashMap) {
		reset();
		try {
			return initKey().encImportKeyByProKey2AllService(issuerDN, label, encPubKey, priPri, hashAlg, sm2oralg, sm2pubkey, sm2pri, forcegen, hashMap);
		} catch (NetSignAgentException e) {
			reset(e);
			return 0;
		}
	}

	protected boolean importCertImpl(String hashLabel, String encLabel, String issuerDN2, byte[] hashCert, byte[] encCert, byte[] encKey, String hashMac, String encMac,
			String type, boolean useHash) {
		reset();
		try {
			return initCert().importCert(hashLabel, encLabel, issuerDN2, hashCert, encCert, encKey, hashMac, encMac, type, useHash);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		}
	}

	protected boolean importSingleCert(String subject, byte[] b64, String issuerDN2, String mac) {
		reset();
		try {
			return initCert().importSingleCert(subject, b64, issuerDN2, mac);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		}
	}

	protected String rawSignImplWithAuthCode(byte[] originText, String subjectDN, String authCode) {
		reset();
		try {
			return initSign().rawSignWithAuthCode(originText, subjectDN, authCode);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String attachedSignatureImpl(byte[] plainBytes, String hashLabel, boolean gen, String cert, byte[] mac, String userid) {
		reset();
		try {
			return initSign().attachedSignature(plainBytes, hashLabel, gen, cert, mac, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	/**
	 * The result comes from initCicpa(), while costTime is read from
	 * initSign().getServiceTotalCost().
	 */
	protected String attachedSignatureForCicpaImpl(byte[] plain, String hash, String sign, byte[] mac, String subjectName) {
		reset();
		try {
			return initCicpa().attachedSignForCicpa(plain, hash, sign, mac, subjectName);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * After a caught exception the catch block falls through, and the trailing return null reports
	 * the failure. The finally block still runs before that return.
	 */
	protected byte[][] attachedVerifyForCicpaImpl(String sign) {
		reset();
		try {
			return initCicpa().attachedVerifyForCicpa(sign);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
		// This line is reached only when the service threw NetSignAgentException. A successful
		// call returns from inside the try.
		return null;
	}

	/**
	 * This overload takes the encryption certificate as bytes and passes null in the label slot of
	 * the shared service method. The other byte[]-keyed overload passes encLabel and leaves the
	 * certificate slot null.
	 */
	protected String makeSignedAndEnvelopedImpl(byte[] plain, byte[] hashCert, byte[] hashSK, String hashMac, String sm2oralg, byte[] encCert, String encMac, byte[] userid) {
		reset();
		try {
			String sae = initEnvelope().makeSignedAndEnveloped(plain, hashCert, hashSK, hashMac, sm2oralg, null, encCert, encMac, null, userid);
			return sae;
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	/**
	 * This overload takes the encryption key by label, and the certificate argument of the service
	 * call is null. Exactly one of encLabel and encCert is supplied per overload.
	 */
	protected String makeSignedAndEnvelopedImpl(byte[] plain, byte[] hashCert, byte[] hashSK, String hashMac, String sm2oralg, String encLabel, String encMac, byte[] userid, byte[] mac) {
		reset();
		try {
			return initEnvelope().makeSignedAndEnveloped(plain, hashCert, hashSK, hashMac, sm2oralg, encLabel, null, encMac, userid, mac);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	/**
	 * This overload uses labels for both the signing key and the encryption key. It calls a
	 * separate service method with no raw key or certificate bytes.
	 */
	protected String makeSignedAndEnvelopedImpl(byte[] orignData, String hashLabel, String hashMac, String encLabel, String encMac, String sm2oralg, byte[] userid, byte[] mac) {
		reset();
		try {
			String sae = initEnvelope().makeSignedAndEnveloped(orignData, hashLabel, hashMac, encLabel, encMac, sm2oralg, userid, mac);
			return sae;
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	/**
	 * Returns null when the service throws. Otherwise it returns the service's result array
	 * unchanged.
	 */
	protected Object[] decryptSignedAndEnvelopedImpl(String signedAndEnvelopedStr, String decLabel, byte[] mac) {
		reset();
		try {
			return initEnvelope().decryptSignedAndEnveloped(signedAndEnvelopedStr, decLabel, mac);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	/**
	 * The caller supplies the decryption certificate and private key bytes directly, with no
	 * label.
	 */
	protected Object[] decryptKekSignedAndEnvelopedImpl(String signedEnv, byte[] encCert, byte[] encPri, String sm2oralg, byte[] userid) {
		reset();
		try {
			return initEnvelope().decryptKekSignedAndEnveloped(signedEnv, encCert, encPri, sm2oralg, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}
	
	protected String attachedSignatureImpl(byte[] plain, String hashLabel, byte[] hashSign, byte[] scert, String macd, String macs, boolean gen, byte[] userid) {
		reset();
		try {
			return initSign().attachedSignature(plain, hashLabel, hashSign, scert, macd, macs, gen, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String detachedSignImpl(byte[] plain, String alias, String sm2label, String authCode, byte[] userid) {
		reset();
		try {
			return initSign().detachedSign(plain, alias, sm2label, authCode, userid);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	protected String detachedSignImpl(byte[] enc, byte[] priA, byte[] cerAkaSKEA, String alg, String encAlgMode, String encMac, byte[] userId) {
		reset();
		try {
			return initSign().detachedSign(enc, priA, cerAkaSKEA, alg, encAlgMode, encMac, userId);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}
	
	/**
	 * There is no finally block here, so costTime is not refreshed by this call.
	 */
	protected boolean reloadServerCertResource() {
		reset();
		try {
			return initCert().reloadServerCertResource();
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		}
	}

	/**
	 * The version and hash arguments are forwarded without checking. Their meaning is decided by
	 * the digest service.
	 */
	protected byte[] hmacImpl(byte[] plain, byte[] key, byte[] enc, String label, String alg, int version, String hash) {
		reset();
		try {
			return initDigest().hmac(plain, key, enc, label, alg, version, hash);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}
	
	/**
	 * costTime is taken from the cert service in finally, including when the upload fails.
	 */
	protected boolean uploadCertImpl(byte[] cert, String label, int type, String cacertlist, String bank, String attr) {
		reset();
		try {
			return initCert().uploadCert(cert, label, type, cacertlist, bank, attr);
		} catch (NetSignAgentException e) {
			reset(e);
			return false;
		}finally{
			costTime = initCert().getServiceTotalCost();
		}
	}

	protected List<String> getBankIdListImpl(String cacertlist) {
		reset();
		try {
			return initCert().getBankIdList(cacertlist);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	/**
	 * There is no reset() here, so any error recorded by an earlier call stays in place after
	 * setting the user id. Exceptions from the config service are not caught.
	 */
	protected void setUserIdImpl(String key, byte[] userId) {
		initConfig().setUserId(key, userId);
	}

	protected String getAllResourceInfoByKeyIdImpl(String keyId, boolean sm2, boolean cfca) {
		reset();
		try {
			return initCert().getAllResourceInfoByKeyId(keyId, sm2, cfca);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}
	}

	/**
	 * This method is void, so a signing failure is reported only through reset(e). Bytes may
	 * already have been written to out when it fails.
	 */
	protected void attachedSignImpl(InputStream in, String cerLabel, String hashLabel, OutputStream out) {
		reset();
		try {
			initSign().attachedSign(in, cerLabel, hashLabel, out);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Returns null on failure. The out stream may still have received part of the verified
	 * content.
	 */
	protected GenericCertificate attachedVerifyImpl(InputStream in, OutputStream out) {
		reset();
		try {
			return initSign().attachedVerify(in, out);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * The detach flag is forwarded to pkcs72rawVerify unchanged. originText is passed along
	 * whether or not detach is set.
	 */
	protected Object[] p7ToRawVerifyImpl(String p7, byte[] originText, boolean detach) {
		reset();
		try {
			return initSign().pkcs72rawVerify(p7, originText, detach);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally{
			costTime = initSign().getServiceTotalCost();
		}
	}

}
