/*
 * Builds NSSecretKey, NSAsymmKey and NSPwdKey objects by calling their setters with the given
 * arguments. The methods that take key bytes also set the key and algorithm that encrypt those
 * bytes. The listName-based methods set only a list name plus a key label or certificate ID, and
 * leave the key material unset.
 */
package cn.com.brivotia.netsign.newagent.cypher.key;

import cn.com.brivotia.netsign.newagent.cypher.algorithm.NSAlgorithm;

import java.security.cert.X509Certificate;

public class NSKeyFactory {

	/**
	 * Arguments are stored as given, with no checks; decKey and decAlg go into encDecKey and
	 * encDecAlgorithm, which NSKeyConvertor serialises as a nested key and algorithm.
	 */
	public static NSSecretKey getExtSecretKey(String keyAlg,
			String keyDataTransForm, byte[] keyData, NSKey decKey,
			NSAlgorithm decAlg) {
		NSSecretKey sk = new NSSecretKey();
		sk.setKeyAlg(keyAlg);
		sk.setKeyDataTransForm(keyDataTransForm);
		sk.setKeyData(keyData);
		sk.setEncDecKey(decKey);
		sk.setEncDecAlgorithm(decAlg);
		return sk;
	}

	public static NSSecretKey getInnerSecretKey(String listName, String keyLabel) {
		NSSecretKey sk = new NSSecretKey();
		sk.setListName(listName);
		sk.setKeyLabel(keyLabel);
		return sk;
	}

	/**
	 * Sets every asymmetric field except listName, keyLabel and certID; a keyLen of 0 is omitted
	 * when NSKeyConvertor serialises the key.
	 */
	public static NSAsymmKey getExtAsymmKey(String keyAlg, int keyLen,
			String keyFormat, String keyDataTransForm, byte[] pubk, byte[] prik,
			NSKey decKey, NSAlgorithm decAlg, X509Certificate cert,
			String usage) {
		NSAsymmKey asymmkey = new NSAsymmKey();
		asymmkey.setKeyAlg(keyAlg);
		asymmkey.setKeySize(keyLen);
		asymmkey.setKeyFormat(keyFormat);
		asymmkey.setKeyDataTransForm(keyDataTransForm);
		asymmkey.setPubk(pubk);
		asymmkey.setPrik(prik);
		asymmkey.setEncDecKey(decKey);
		asymmkey.setEncDecAlgorithm(decAlg);
		asymmkey.setCert(cert);
		asymmkey.setUsage(usage);
		return asymmkey;
	}

	public static NSAsymmKey getInnerAsymmKeyByKeyLabel(String listName,
			String keyLabel) {
		NSAsymmKey asymmKey = new NSAsymmKey();
		asymmKey.setListName(listName);
		asymmKey.setKeyLabel(keyLabel);
		return asymmKey;
	}

	public static NSAsymmKey getInnerAsymmKeyByCertID(String listName,
			String certID) {
		NSAsymmKey asymmKey = new NSAsymmKey();
		asymmKey.setListName(listName);
		asymmKey.setCertID(certID);
		return asymmKey;
	}

	public static NSPwdKey getPwdKey(byte[] pwd, String encoding) {
		NSPwdKey pwdKey = new NSPwdKey();
		pwdKey.setPwd(pwd);
		pwdKey.setEncoding(encoding);
		return pwdKey;
	}

}
