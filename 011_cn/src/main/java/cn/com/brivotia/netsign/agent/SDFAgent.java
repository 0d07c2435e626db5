/*
 * Exposes the cryptographic device operations of SDFAgentImpl under public names, mostly with an
 * SDF prefix. They cover device and session setup, key export, generation and import, asymmetric
 * and symmetric ciphers, MAC, hashing and device files. Every method passes its arguments
 * unchanged to one superclass method and returns that result as is, so any check, error or state
 * belongs to the superclass. The class declares no fields of its own. SDFOpenSession returns a
 * String, and that String type is what every later call takes as its first parameter.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.impl.base.SDFAgentImpl;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Because each wrapper only forwards, changing behaviour means changing SDFAgentImpl, and a new
 * wrapper only has to match the superclass signature and argument order.
 */
public class SDFAgent extends SDFAgentImpl {

	/**
	 * No throws clause is declared here or on any wrapper, so a failure in the superclass can
	 * reach callers only as an unchecked exception, never as a checked one.
	 */
	public void SDFOpenDevice() {
		super.openDevice();
	}

	public void SDFCloseDevice() {
		super.closeDevice();
	}

	/**
	 * The returned String is what the other methods take as sessionId; ip, port and appID pass
	 * through without any check at this layer.
	 */
	public String SDFOpenSession(java.lang.String ip, int port, final java.lang.String appID) {
		return super.openSession(ip, port, appID);
	}

	public void SDFCloseSession(String sessionId) {
		super.closeSession(sessionId);
	}

	public String SDFGetDeviceInfo(java.lang.String sessionId) {
		return super.getDeviceInfo(sessionId);
	}

	/**
	 * Passes null for the third superclass argument, while the overload below passes 0 for the
	 * length and a caller pid, so the two wrappers differ only in which of length and pid they
	 * supply.
	 */
	public byte[] SDFGenerateRandom(java.lang.String sessionId, final int length) {
		return super.generateRandom(sessionId, length, null);
	}

	/**
	 * This method has no SDF prefix and overloads the superclass generateRandom by arity: a call
	 * with two Strings resolves here, and a call with three arguments resolves to the superclass.
	 * The length is fixed at 0.
	 */
	public byte[] generateRandom(java.lang.String sessionId, java.lang.String pid) {
		return super.generateRandom(sessionId, 0, pid);
	}

	/**
	 * The boolean from the superclass is returned unchanged. SDFReleasePrivateKeyAccessRight takes
	 * the same sessionId and keyIndex, but no password.
	 */
	public boolean SDFGetPrivateKeyAccessRight(java.lang.String sessionId, java.lang.String keyIndex, java.lang.String password) {
		return super.getPrivateKeyAccessRight(sessionId, keyIndex, password);
	}

	public void SDFReleasePrivateKeyAccessRight(java.lang.String sessionId, final java.lang.String keyIndex) {
		super.releasePrivateKeyAccessRight(sessionId, keyIndex);
	}

	public PublicKey SDFExportSignPublicKeyRsa(String sessionId, String keyIndex) {
		return super.exportSignPublicKeyRsa(sessionId, keyIndex);
	}

	public PublicKey SDFExportEncPublicKeyRsa(java.lang.String sessionId, java.lang.String keyIndex) {
		return super.exportEncPublicKeyRsa(sessionId, keyIndex);
	}

	public KeyPair SDFGenerateKeyPairRsa(java.lang.String sessionId, int keyBits) {
		return super.generateKeyPairRsa(sessionId, keyBits);
	}

	/**
	 * Takes a device keyIndex where SDFGenerateKeyWithEPKRsa takes a PublicKey object, and both
	 * return the raw byte[] from the superclass.
	 */
	public byte[] SDFGenerateKeyWithIPKRsa(java.lang.String sessionId, java.lang.String keyIndex, int keyBits, java.lang.String algID) {
		return super.generateKeyWithIPKRsa(sessionId, keyIndex, keyBits, algID);
	}

	public byte[] SDFGenerateKeyWithEPKRsa(java.lang.String sessionId, PublicKey publicKey, int keyBits, java.lang.String algID) {
		return super.generateKeyWithEPKRsa(sessionId, publicKey, keyBits, algID);
	}

	public boolean SDFImportKeyWithISKRsa(java.lang.String sessionId, java.lang.String keyIndex, byte[] encData, java.lang.String algID) {
		return super.importKeyWithISKRsa(sessionId, keyIndex, encData, algID);
	}

	public byte[] SDFExchangeDigitEnvelopeBaseOnRsa(java.lang.String sessionId, java.lang.String keyIndex, PublicKey publicKey, byte[] encData) {
		return super.exchangeDigitEnvelopeBaseOnRsa(sessionId, keyIndex, publicKey, encData);
	}

	public PublicKey SDFExportSignPublicKeyEcc(String sessionId, String keyIndex) {
		return super.exportSignPublicKeyEcc(sessionId, keyIndex);
	}

	public PublicKey SDFExportEncPublicKeyEcc(java.lang.String sessionId, java.lang.String keyIndex) {
		return super.exportEncPublicKeyEcc(sessionId, keyIndex);
	}

	public KeyPair SDFGenerateKeyPairEcc(java.lang.String sessionId, java.lang.String algID, int keyBits) {
		return super.generateKeyPairEcc(sessionId, algID, keyBits);
	}

	public byte[] SDFGenerateKeyWithIPKEcc(java.lang.String sessionId, java.lang.String keyIndex, int keyBits, java.lang.String algID) {
		return super.generateKeyWithIPKEcc(sessionId, keyIndex, keyBits, algID);
	}

	/**
	 * The argument order differs from the RSA form: length comes second, and two separate
	 * algorithm ids surround the PublicKey. They are forwarded in exactly this order.
	 */
	public byte[] SDFGenerateKeyWithEPKEcc(java.lang.String sessionId, int length, java.lang.String algID, PublicKey publicKey, java.lang.String algID2) {
		return super.generateKeyWithEPKEcc(sessionId, length, algID, publicKey, algID2);
	}

	/**
	 * Returns a byte[][] straight from the superclass, and this class neither checks nor splits
	 * its rows.
	 */
	public byte[][] SDFGenerateAgreementDataWithECC(java.lang.String sessionId, java.lang.String keyIndex, java.lang.String algID) {
		return super.generateAgreementDataWithECC(sessionId, keyIndex, algID);
	}

	public byte[][] SDFGenerateAgreementDataAndKeyWithECC(java.lang.String sessionId, java.lang.String keyIndex, java.lang.String algID, java.lang.String algID2, byte[] encData, byte[] encData2) {
		return super.generateAgreementDataAndKeyWithECC(sessionId, keyIndex, algID, algID2, encData, encData2);
	}

	/**
	 * The four byte arrays are forwarded in parameter order with no check, so swapping them at a
	 * call site silently changes what the superclass receives.
	 */
	public byte[][] SDFGenerateKeyWithECC(java.lang.String sessionId, java.lang.String algID, byte[] encData, byte[] encData2, byte[] encData3, byte[] encData4) {
		return super.generateKeyWithECC(sessionId, algID, encData, encData2, encData3, encData4);
	}

	public boolean SDFImportKeyWithISKEcc(java.lang.String sessionId, java.lang.String keyIndex, byte[] encData, java.lang.String algID) {
		return super.importKeyWithISKEcc(sessionId, keyIndex, encData, algID);
	}

	public byte[] SDFExchangeDigitEnvelopeBaseOnEcc(java.lang.String sessionId, java.lang.String keyIndex, java.lang.String algID, PublicKey publicKey, byte[] encData) {
		return super.exchangeDigitEnvelopeBaseOnEcc(sessionId, keyIndex, algID, publicKey, encData);
	}

	public byte[] SDFGenerateKeyWithKEK(java.lang.String sessionId, int length, java.lang.String algID, java.lang.String keyIndex) {
		return super.generateKeyWithKEK(sessionId, length, algID, keyIndex);
	}

	public boolean SDFImportKeyWithKEK(java.lang.String sessionId, java.lang.String algID, java.lang.String keyIndex, byte[] encData, java.lang.String algID2) {
		return super.importKeyWithKEK(sessionId, algID, keyIndex, encData, algID2);
	}

	public boolean SDFImportKey(java.lang.String sessionId, byte[] encData, java.lang.String algID) {
		return super.importKey(sessionId, encData, algID);
	}

	public boolean SDFDestroyKey(java.lang.String sessionId, java.lang.String keyReference) {
		return super.destroyKey(sessionId, keyReference);
	}

	public byte[] SDFExternalPublicKeyOperationRsa(java.lang.String sessionId, PublicKey publicKey, byte[] encData) {
		return super.externalPublicKeyOperationRsa(sessionId, publicKey, encData);
	}

	public byte[] SDFExternalPrivateKeyOperationRsa(java.lang.String sessionId, PrivateKey privateKey, byte[] encData) {
		return super.externalPrivateKeyOperationRsa(sessionId, privateKey, encData);
	}

	public byte[] SDFInernalPublicKeyOperationRsa(java.lang.String sessionId, java.lang.String keyIndex, byte[] encData) {
		return super.internalPublicKeyOperationRsa(sessionId, keyIndex, encData);
	}

	public byte[] SDFInternalPrivateKeyOperationRsa(java.lang.String sessionId, java.lang.String keyIndex, byte[] encData) {
		return super.internalPrivateKeyOperationRsa(sessionId, keyIndex, encData);
	}

	/**
	 * Unlike its neighbours, this method has no SDF prefix. It forwards to
	 * internalPublicKeyEncrypt, not to the internalPublicKeyOperationRsa used by
	 * SDFInernalPublicKeyOperationRsa.
	 */
	public byte[] inernalPublicKeyEncrypt(java.lang.String sessionId, java.lang.String keyIndex, byte[] encData) {
		return super.internalPublicKeyEncrypt(sessionId, keyIndex, encData);
	}

	/**
	 * This override only calls super, so a call through either type runs the same superclass code.
	 */
	@Override
	public byte[] internalPrivateKeyDecrypt(java.lang.String sessionId, java.lang.String keyIndex, byte[] encData) {
		return super.internalPrivateKeyDecrypt(sessionId, keyIndex, encData);
	}

	public byte[] SDFExternalSignEcc(java.lang.String sessionId, java.lang.String algID, PrivateKey privateKey, byte[] encData) {
		return super.externalSignEcc(sessionId, algID, privateKey, encData);
	}

	public boolean SDFExternalVerifyEcc(java.lang.String sessionId, java.lang.String algID, PublicKey publicKey, byte[] encData, byte[] encData2) {
		return super.externalVerifyEcc(sessionId, algID, publicKey, encData, encData2);
	}

	/**
	 * Takes a keyReference and no algID, while SDFInternalVerifyEcc takes an algID and no key
	 * reference, so the two are not mirror images at this layer.
	 */
	public byte[] SDFInternalSignEcc(java.lang.String sessionId, java.lang.String keyReference, byte[] encData) {
		return super.internalSignEcc(sessionId, keyReference, encData);
	}

	public boolean SDFInternalVerifyEcc(java.lang.String sessionId, java.lang.String algID, byte[] encData, byte[] encData2) {
		return super.internalVerifyEcc(sessionId, algID, encData, encData2);
	}

	public byte[] SDFExternalEncryptEcc(java.lang.String sessionId, java.lang.String algID, PublicKey publicKey, byte[] encData) {
		return super.externalEncryptEcc(sessionId, algID, publicKey, encData);
	}

	public byte[] SDFExternalDecryptEcc(java.lang.String sessionId, java.lang.String algID, PrivateKey privateKey, byte[] encData) {
		return super.externalDecryptEcc(sessionId, algID, privateKey, encData);
	}

	public byte[] SDFInternalEncryptEcc(java.lang.String sessionId, java.lang.String algID, java.lang.String keyIndex, byte[] encData) {
		return super.internalEncryptEcc(sessionId, algID, keyIndex, encData);
	}

	public byte[] SDFInternalDecryptEcc(java.lang.String sessionId, java.lang.String algID, java.lang.String keyIndex, byte[] encData) {
		return super.internalDecryptEcc(sessionId, algID, keyIndex, encData);
	}

	/**
	 * Encrypt and decrypt share one parameter list. The iv is forwarded exactly as given, with no
	 * length check here.
	 */
	public byte[] SDFEncrypt(java.lang.String sessionId, java.lang.String keyIndex, java.lang.String algID, byte[] iv, byte[] encData) {
		return super.encrypt(sessionId, keyIndex, algID, iv, encData);
	}

	public byte[] SDFDecrypt(java.lang.String sessionId, java.lang.String keyIndex, java.lang.String algID, byte[] iv, byte[] encData) {
		return super.decrypt(sessionId, keyIndex, algID, iv, encData);
	}

	/**
	 * Returns a byte[][] rather than a single MAC array, and whatever rows it holds come from the
	 * superclass unchanged.
	 */
	public byte[][] SDFCalculateMac(java.lang.String sessionId, java.lang.String keyIndex, java.lang.String algID, byte[] iv, byte[] encData) {
		return super.calculateMac(sessionId, keyIndex, algID, iv, encData);
	}

	/**
	 * This override only delegates. It passes both the raw publicKey bytes and the pubKey object,
	 * together with certId, idBytes and the isSM2 flag, so the choice among them is left to the
	 * superclass.
	 */
	@Override
	public byte[] makeDigest(java.lang.String sessionId, byte[] publicKey, java.lang.String algID, PublicKey pubKey, java.lang.String certId, byte[] idBytes, boolean isSM2) {
		return super.makeDigest(sessionId, publicKey, algID, pubKey, certId, idBytes, isSM2);
	}

	/**
	 * hashInit, hashUpdate and hashFinal share only a session id. Because hashFinal takes nothing
	 * else, any digest it returns must come from state the superclass keeps for that session
	 * between calls.
	 */
	public void SDFHashInit(java.lang.String sessionId, java.lang.String algID, PublicKey pubKey, byte[] idBytes, byte[] encData) {
		super.hashInit(sessionId, algID, pubKey, idBytes, encData);
	}

	/**
	 * Returns a byte[] on each update, and its content is whatever the superclass produces.
	 */
	public byte[] SDFHashUpdate(java.lang.String sessionId, byte[] encData) {
		return super.hashUpdate(sessionId, encData);
	}

	public byte[] SDFHashFinal(java.lang.String sessionId) {
		return super.hashFinal(sessionId);
	}

	public boolean SDFCreateFile(java.lang.String sessionId, java.lang.String fileName) {
		return super.createFile(sessionId, fileName);
	}

	/**
	 * offset and length are forwarded as ints without bounds checks here.
	 */
	public byte[] SDFReadFile(java.lang.String sessionId, java.lang.String fileName, int offset, int length) {
		return super.readFile(sessionId, fileName, offset, length);
	}

	/**
	 * The second argument, named keyIndex, goes in the position where SDFReadFile passes fileName.
	 * length is forwarded alongside encData without being compared to encData.length.
	 */
	public boolean SDFWriteFile(java.lang.String sessionId, java.lang.String keyIndex, int offset, int length, byte[] encData) {
		return super.writeFile(sessionId, keyIndex, offset, length, encData);
	}

	public boolean SDFDeleteFile(String sessionId, String fileName) {
		return super.deleteFile(sessionId, fileName);
	}

}
