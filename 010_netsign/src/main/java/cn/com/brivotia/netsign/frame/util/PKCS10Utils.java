package cn.com.brivotia.netsign.frame.util;

import java.security.PublicKey;

/**
 * Key aliases for the server's key store.
 */
public class PKCS10Utils {

	/**
	 * The alias of a key: its subject DN ("&lt;" and "&gt;" escaped as in XML) and the hex subject key id of the public key,
	 * joined by ":" — the form JKSFile.genAlias gives for a certificate without a subject key id extension.
	 */
	public static String genAlias(String dn, PublicKey pub) {
		// Only "<" and ">" are escaped; an "&" already in the DN stays as it is, so the alias is
		// not fully XML-escaped.
		String alias = dn.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		return alias + ":" + CertificateUtil.getSubjectKid(pub);
	}
}
