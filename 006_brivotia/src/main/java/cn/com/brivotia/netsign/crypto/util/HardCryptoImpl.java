/*
 * Gives Java callers RSA signing, signature checking, hash recovery with a public key, key-pair
 * and PKCS#10 request generation, and hybrid encryption, all backed by the native ICKCryptImpl.
 * Each operation tags its byte inputs with CryptoUtil.constructHardData by role, passes them to
 * the native call, and strips the returned buffer with CryptoUtil.clearHardData. Settings and the
 * native handle sit in static fields, so every instance shares one ICKCryptImpl. A constructor
 * must run before any operation, and DestoryICK releases the shared handle for all instances.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.asn1.ASN1Sequence;
import cn.com.brivotia.asn1.DERInputStream;
import cn.com.brivotia.asn1.x509.DigestInfo;
import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Properties;

public class HardCryptoImpl {
	/**
	 * Shared by all instances; ICKCryptImpl.getInstance returns the object made on its first call,
	 * so a later constructor with other settings still receives that same handle.
	 */
	private static ICKCryptImpl ick = null;

	public static final String LIBNAME = "libname";
	public static final String TOKENNAME = "tokenname";
	public static final String TOKENPASSWORD = "tokenpassowrd";
	public static final String AlgConfigFile = "ALGCONFIGFILE";

	private static String dllname = null;
	private static String tokenName = null;
	private static String tokenpassword = null;

	private static final String configErrMsg = "Can not Found ";

	public static final int CKM_MD2_RSA_PKCS = 4; // PKCS #1 v1 . 5 RSA signature with MD2
	public static final int CKM_MD5_RSA_PKCS = 5; // PKCS #1 v1 . 5 RSA signature with MD5
	public static final int CKM_SHA1_RSA_PKCS = 6; // PKCS #1 v1 . 5 RSA signature with SHA-1

	public static final int DES = 1; // DES
	public static final int RC4 = 2; // RC4
	public static final int RC2 = 3; // RC2
	public static final int RC5 = 4; // RC5

	/**
	 * Used when a caller passes a null IV to the encrypt or decrypt methods; it is eight bytes,
	 * the length those methods demand.
	 */
	public static final byte[] IV = "12345678".getBytes();

	public HardCryptoImpl(Properties prop) throws CryptoException {
		ConfigICK(prop);
		ick = ICKCryptImpl.getInstance(dllname, tokenName, tokenpassword);

	}

	public HardCryptoImpl(String dllname, String tokenName, String tokenpassword) throws CryptoException {
		HardCryptoImpl.dllname = dllname;
		HardCryptoImpl.tokenName = tokenName;
		HardCryptoImpl.tokenpassword = tokenpassword;
		ick = ICKCryptImpl.getInstance(dllname, tokenName, tokenpassword);

	}

	/**
	 * All three values are stored before any check runs. The checks go in the order library, token
	 * name, password, and only the first missing key is reported.
	 */
	private static void ConfigICK(Properties prop) throws CryptoException {
		if (prop == null)
			throw new CryptoException("ICK Config Properties is NULL");
		dllname = prop.getProperty(LIBNAME);
		tokenName = prop.getProperty(TOKENNAME);
		tokenpassword = prop.getProperty(TOKENPASSWORD);

		if (dllname == null)
			throw new CryptoException(configErrMsg + LIBNAME);
		if (tokenName == null)
			throw new CryptoException(configErrMsg + TOKENNAME);
		if (tokenpassword == null)
			throw new CryptoException(configErrMsg + TOKENPASSWORD);
	}

	/**
	 * Matching is case-sensitive: "SHA1" gives 6, while "sha1" or "SHA-256" gives 0, which callers
	 * must treat as no mechanism. A null name throws NullPointerException.
	 */
	public static int getSignALG(String digestAlg) {
		if (digestAlg.equals("SHA1"))
			return CKM_SHA1_RSA_PKCS;
		else if (digestAlg.equals("MD5"))
			return CKM_MD5_RSA_PKCS;
		else if (digestAlg.equals("MD2"))
			return CKM_MD2_RSA_PKCS;
		else
			return 0;

	}

	/**
	 * 私钥签名
	 */
	public synchronized byte[] SignWithAlg(byte[] privkeylabel, byte[] srcddata, int SignALG)
			throws CryptoException {
		// The label and the data get separate tags so the native side can tell the key name from
		// the payload.
		byte[] temp = ick.signwithalg(CryptoUtil.constructHardData(CryptoUtil.JNI_RSA_KEY_NAME, privkeylabel),
				CryptoUtil.constructHardData(CryptoUtil.JNI_RSA_PLAIN_DATA, srcddata), SignALG);
		byte[] result = CryptoUtil.clearHardData(temp);
		return result;
	}

	public String[] getKeyLabels() throws CryptoException {
		byte[][] temp = null;
		try {
			temp = ick.getKeyLabels();
			// Labels become Strings with the platform default charset, and null entries stay null
			// at the same index. Any Throwable, including an Error from the native call, is
			// rewrapped as CryptoException.
			String[] rs = new String[temp.length];
			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null) {
					rs[i] = null;
				} else {
					rs[i] = new String(temp[i]);
				}
			}
			return rs;
		} catch (Throwable e) {
			throw new CryptoException("Unsupport get key lables", e);
		}
	}
	
	/**
	 * 用公钥验证签名
	 */
	public synchronized boolean verify(PublicKey pk, byte[] srcdata, byte[] signeddata, int signalg)
			throws CryptoException {
		byte[] sourData = CryptoUtil.constructHardData(CryptoUtil.JNI_RSA_PLAIN_DATA, srcdata);
		byte[] resultPubkey = CryptoUtil.constructHardPublicKey(pk);
		byte[] resultSign = CryptoUtil.constructHardData(CryptoUtil.JNI_RSA_SIGNATURE, signeddata);
		boolean bResult = ick.verify(resultPubkey, sourData, resultSign, signalg);

		return bResult;
	}

	/**
	 * 公钥解签名,取出哈希
	 */
	public synchronized byte[] DecryptHash(byte[] enchash, PublicKey pk) throws CryptoException {
		byte[] enchashdata = CryptoUtil.constructHardData(CryptoUtil.JNI_RSA_ENCHASH, enchash);
		byte[] resultPubkey = CryptoUtil.constructHardPublicKey(pk);
		CryptoUtil.debug("resultPubkey", resultPubkey);
		CryptoUtil.debug("enchash", enchash);
		// Raw decryption of the signature with the public key yields a DER DigestInfo. After
		// unwrapping, only its digest is returned and the algorithm identifier is dropped.
		byte[] temp = ick.DecryptWithRSAPublicKey(resultPubkey, enchashdata);
		byte[] result = CryptoUtil.clearHardData(temp);
		try {
			byte[] digest = derDecode(result).getDigest();
			return digest;
		} catch (IOException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * 验证非数字证书签名
	 */
	public synchronized boolean verifyRAWSignature(byte[] enchash, PublicKey pk, byte[] hash)
			throws CryptoException {
		// 用公钥解出签名中的哈希
		byte[] hashde = DecryptHash(enchash, pk);
		// Compares byte for byte with the digest recovered by DecryptHash; a decoding failure
		// comes out as CryptoException, not as false.
		if (Arrays.equals(hash, hashde)) {
			return true;
		}
		return false;

	}

	private static DigestInfo derDecode(byte[] encoding) throws IOException {
		ByteArrayInputStream bIn = new ByteArrayInputStream(encoding);
		DERInputStream dIn = new DERInputStream(bIn);
		return new DigestInfo((ASN1Sequence) dIn.readObject());
	}

	/**
	 * 生成P10的密钥对
	 * 
	 * @param prikeylabel 私钥的标签
	 * @param keysize 密钥长度
	 * @throws CryptoException
	 */
	public PublicKey genKeyPair4P10(byte[] prikeylabel, int keysize) throws CryptoException {
		byte[] prikeylabeldata = CryptoUtil.constructHardData(CryptoUtil.JNI_RSA_KEY_NAME, prikeylabel);
		byte[] temp = ick.genKeyPair4P10(prikeylabeldata, keysize);
		// The native result is a tagged public-key buffer. splitHardPublicKey breaks it into two
		// components, which getPublicKey rebuilds into a PublicKey in that order.
		byte[][] pubkeyMember = CryptoUtil.splitHardPublicKey(temp);
		PublicKey publicKey = CryptoUtil.getPublicKey(pubkeyMember[0], pubkeyMember[1]);

		return publicKey;
	}

	/**
	 * 加密数据
	 */
	public synchronized byte[][] EncryptWithRSAPublicKeyWithAlg(PublicKey pk, byte[] srcdata, long keytype,
			long keygenalg, long keyencalg, boolean hasiv, byte[] iv) throws CryptoException {

		// A null IV falls back to the default, and any IV that is not 8 bytes is rejected, even
		// when hasiv is false.
		if (iv == null)
			iv = IV;
		if (iv.length != 8)
			throw new CryptoException("IV Length Must 8");
		byte[] resultPubkey = CryptoUtil.constructHardPublicKey(pk);
		byte[] srcdatatemp = CryptoUtil.constructHardData(CryptoUtil.JNI_RSA_PLAIN_DATA, srcdata);
		byte[] ivdata = CryptoUtil.constructHardData(CryptoUtil.JNI_SYM_ALG_IV, iv);
		// The native flag runs opposite to the boolean: hasiv true is sent as 0 and false as 1.
		int hasivint = hasiv ? 0 : 1;
		// encrypted[0]为加密后的文件数据;encrypted[1]为加密后的文件密钥(用公钥加密过的)
		byte[][] encrypted = ick.EncryptWithRSAPublicKeyWithAlg(resultPubkey, srcdatatemp, keytype, keygenalg,
				keyencalg, ivdata, hasivint);

		// Both native outputs come back tagged. Index 0 is the encrypted data and index 1 is the
		// symmetric key encrypted with the public key, and the result keeps that order.
		byte[] encData = CryptoUtil.clearHardData(encrypted[0]);
		byte[] encKey = CryptoUtil.clearHardData(encrypted[1]);

		byte[][] result = new byte[][] { encData, encKey };
		return result;
	}

	/**
	 * 解密数据
	 */
	public synchronized byte[] DecryptWithRSAPrivateKeyWithAlg(byte[] prikeylabel, byte[] encdata,
			byte[] enckey, long keytype, long keydecalg, boolean hasiv, byte[] iv) throws CryptoException {
		if (iv == null)
			iv = IV;
		if (iv.length != 8)
			throw new CryptoException("IV Length Must 8");
		// Uses the same IV default, 8-byte rule and 0/1 flag mapping as
		// EncryptWithRSAPublicKeyWithAlg.
		int hasivint = hasiv ? 0 : 1;
		byte[] prilabeldata = CryptoUtil.constructHardData(CryptoUtil.JNI_RSA_KEY_NAME, prikeylabel);
		byte[] encdata1 = CryptoUtil.constructHardData(CryptoUtil.JNI_SYM_ENC_DATA, encdata);
		byte[] enckeydata = CryptoUtil.constructHardData(CryptoUtil.JNI_SYM_ENCSECKEY, enckey);
		byte[] ivdata = CryptoUtil.constructHardData(CryptoUtil.JNI_SYM_ALG_IV, iv);
		byte[] temp = ick.DecryptWithRSAPrivateKeyWithAlg(prilabeldata, encdata1, enckeydata, keytype,
				keydecalg, ivdata, hasivint);
		byte[] result = CryptoUtil.clearHardData(temp);
		return result;
	}
        
        public String generatePKCS10CSR(String subject, int keysize, byte[] keylabel)
      throws CryptoException
    {
        try
        {
            // Refuses a label already on the device: each non-null label is compared as
            // default-charset bytes against keylabel before the request is built.
            String[] keylabels = getKeyLabels();
            for (int i = 0; i < keylabels.length; i++) {
                if (keylabels[i] != null && Arrays.equals(keylabels[i].getBytes(), keylabel)) {
                    throw new CryptoException("The PriveKeyLabel has been used");
                }
            }

                X509Name dn = new X509Name(subject);
                // The request is built from the subject DN, key size, label and this instance,
                // then verifies itself; a failed verify stops before Base64 encoding.
                PKCS10CertificationRequest csr =  new cn.com.brivotia.netsign.crypto.util.PKCS10CertificationRequest(
                        dn, keysize, 
                        null , keylabel,this, "INFOSEC");
                if (!csr.verify()) throw new CryptoException("The P10 Request verify failed");
                return CryptoUtil.createbase64csr(csr);

        } catch (Exception ex) {
            // Every exception is wrapped again, including the CryptoException thrown above for a
            // used label or a failed verify, so callers find it as the cause.
            throw new CryptoException(ex);
        } 
    }

	public void DestoryICK() throws CryptoException {
		// Frees the static handle, which affects every instance. ICKCryptImpl.getInstance still
		// returns this same object afterwards, because its reference is not cleared.
		ick.free();
	}

}
