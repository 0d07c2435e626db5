/*
 * Converts NSKey objects to and from JsonObject trees for the three subtypes NSSecretKey,
 * NSAsymmKey and NSPwdKey. keyToJsonObject writes the shared NSKey fields first, then an
 * objectType tag and the subtype fields, Base64-encoding byte arrays and the certificate's encoded
 * form. jsonObjectToKey reads the tag to pick the subtype, fills its fields, then fills the shared
 * ones. Both methods recurse through encDecKey, so a key wrapped by another key becomes a nested
 * object, and both pass encDecAlgorithm to NSAlgorithmCovertor. An unknown type or a certificate
 * that cannot be converted gives null rather than a partial result.
 */
package cn.com.brivotia.netsign.newagent.cypher.key;

import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.newagent.cypher.algorithm.NSAlgorithmCovertor;
import cn.com.brivotia.netsign.newagent.cypher.utils.NSCertUtil;
import cn.com.brivotia.netsign.newagent.cypher.utils.NSToolUtil;

import java.security.cert.CertificateEncodingException;

public class NSKeyConvertor {

	/**
	 * JSON key whose value tells jsonObjectToKey which subtype to build; only the subtype branches
	 * of keyToJsonObject write it.
	 */
	private static final String OBJECTTYPE = "objectType";

	// objectType定义
	private static final String OBJECTTYPE_SECRETKEY = "SecretKey";

	private static final String OBJECTTYPE_ASYMMKEY = "AsymmKey";

	private static final String OBJECTTYPE_PWDKEY = "PwdKey";

	// NSKey定义
	private static final String KEY_KEYLABEL = "keyLabel";

	private static final String KEY_LISTNAME = "listName";

	private static final String KEY_KEYDATATRANSFORM = "keyDataTransForm";

	private static final String KEY_ENCDECKEY = "encDecKey";

	private static final String KEY_ENCDECALGORITHM = "encDecAlgorithm";

	// NSSecretKey定义
	private static final String SECRETKEY_KEYALG = "keyAlg";

	private static final String SECRETKEY_KEYDATA = "keyData";

	// NSAsymmKey定义
	private static final String ASYMMKEY_KEYALG = "keyAlg";

	/**
	 * The asymmetric key size is stored under this key as a decimal string, not as a JSON number.
	 */
	private static final String ASYMMKEY_KEYLEN = "keyLen";

	private static final String ASYMMKEY_PUBK = "pubk";

	private static final String ASYMMKEY_PRIK = "prik";

	private static final String ASYMMKEY_CERT = "cert";

	private static final String ASYMMKEY_CERTID = "certID";

	private static final String ASYMMKEY_KEYFORMAT = "keyFormat";

	private static final String ASYMMKEY_USAGE = "usage";

	// NSPwdKey定义
	private static final String PWDKEY_PWD = "pwd";

	private static final String PWDKEY_ENCODING = "pwdEncoding";

	/**
	 * Returns null for a null key, for a subtype other than the three handled, for an encDecKey
	 * chain that fails the depth check, or when the certificate cannot be encoded. Empty strings
	 * and empty byte arrays are left out of the object rather than written as empty values.
	 */
	public static JsonObject keyToJsonObject(NSKey nskey) {
		if (nskey == null) {
			return null;
		}
		JsonObject jo = new JsonObject();

		// NSKey
		if (nskey instanceof NSKey) {
			if (!NSToolUtil.emptyString(nskey.getKeyLabel())) {
				NSToolUtil.putStringToJsonObject(jo, KEY_KEYLABEL, nskey
						.getKeyLabel());
			}
			if (!NSToolUtil.emptyString(nskey.getListName())) {
				NSToolUtil.putStringToJsonObject(jo, KEY_LISTNAME, nskey
						.getListName());
			}
			if (!NSToolUtil.emptyString(nskey.getKeyDataTransForm())) {
				NSToolUtil.putStringToJsonObject(jo, KEY_KEYDATATRANSFORM,
						nskey.getKeyDataTransForm());
			}
			if (nskey.getEncDecKey() != null) {
				// reject encryption-key chains that are 6 or more levels deep
				NSKey tmp = nskey.getEncDecKey();
				// j counts the non-null keys met while walking encDecKey links, starting from the
				// direct encDecKey and stopping at six. For example, a key wrapped by a chain of
				// five keys gives j = 5 and passes, while a chain of six or more gives j = 6 and
				// null.
				int j = 0;
				for (int i = 0; i < 6; i++) {
					if (tmp != null) {
						j++;
					} else {
						break;
					}
					if (tmp instanceof NSKey) {
						tmp = tmp.getEncDecKey();
					} else {
						break;
					}
				}
				if (j == 6) {
					System.out.println("encKey check error");
					return null;
				}
				// The nested key goes through this same method, so each level checks its own chain
				// again and gets its own objectType tag.
				NSToolUtil.putJsonObjectToJsonObject(jo, KEY_ENCDECKEY,
						NSKeyConvertor.keyToJsonObject(nskey.getEncDecKey()));
			}
			if (nskey.getEncDecAlgorithm() != null) {
				NSToolUtil.putJsonObjectToJsonObject(jo,
						KEY_ENCDECALGORITHM, NSAlgorithmCovertor
								.algorithmToJsonObject(nskey
										.getEncDecAlgorithm()));
			}
		} else {// if nskey is not type of NSKey
			return null;
		}

		// NSSecretKey
		if (nskey instanceof NSSecretKey) {
			// Only these subtype branches write objectType, so a key of any other class never gets
			// a tag and falls through to the final else.
			NSToolUtil.putStringToJsonObject(jo, OBJECTTYPE,
					OBJECTTYPE_SECRETKEY);
			if (!NSToolUtil.emptyString(((NSSecretKey) nskey).getKeyAlg())) {
				NSToolUtil.putStringToJsonObject(jo, SECRETKEY_KEYALG,
						((NSSecretKey) nskey).getKeyAlg());
			}
			if (!NSToolUtil.emptyByteArray(((NSSecretKey) nskey).getKeyData())) {
				NSToolUtil.putStringToJsonObject(jo, SECRETKEY_KEYDATA, Base64.encode(((NSSecretKey) nskey)
						.getKeyData()));
			}
		}
		// NSAsymmKey
		else if (nskey instanceof NSAsymmKey) {
			NSToolUtil.putStringToJsonObject(jo, OBJECTTYPE,
					OBJECTTYPE_ASYMMKEY);
			if (!NSToolUtil.emptyString(((NSAsymmKey) nskey).getKeyAlg())) {
				NSToolUtil.putStringToJsonObject(jo, ASYMMKEY_KEYALG,
						((NSAsymmKey) nskey).getKeyAlg());
			}
			// A size of 0 is treated as unset and omitted; any other size is turned into text, so
			// 2048 becomes "2048".
			if (((NSAsymmKey) nskey).getKeySize() != 0) {
				NSToolUtil.putStringToJsonObject(jo, ASYMMKEY_KEYLEN,
						new StringBuffer().append("").append(
								((NSAsymmKey) nskey).getKeySize()).toString());
			}
			if (!NSToolUtil.emptyByteArray(((NSAsymmKey) nskey).getPubk())) {
				NSToolUtil.putStringToJsonObject(jo, ASYMMKEY_PUBK, Base64.encode(((NSAsymmKey) nskey)
				.getPubk()));
			}
			if (!NSToolUtil.emptyByteArray(((NSAsymmKey) nskey).getPrik())) {
				NSToolUtil.putStringToJsonObject(jo, ASYMMKEY_PRIK, Base64.encode(((NSAsymmKey) nskey)
				.getPrik()));
			}
			if (((NSAsymmKey) nskey).getCert() != null) {
				try {
					// The certificate is stored as Base64 of its encoded bytes; if encoding fails,
					// the partly filled object is discarded and null is returned.
					NSToolUtil.putStringToJsonObject(jo, ASYMMKEY_CERT, Base64.encode(((NSAsymmKey) nskey)
					.getCert().getEncoded()));
				} catch (CertificateEncodingException e) {
					e.printStackTrace();
					return null;
				}
			}
			if (!NSToolUtil.emptyString(((NSAsymmKey) nskey).getCertID())) {
				NSToolUtil.putStringToJsonObject(jo, ASYMMKEY_CERTID,
						((NSAsymmKey) nskey).getCertID());
			}
			if (!NSToolUtil.emptyString(((NSAsymmKey) nskey).getKeyFormat())) {
				NSToolUtil.putStringToJsonObject(jo, ASYMMKEY_KEYFORMAT,
						((NSAsymmKey) nskey).getKeyFormat());
			}
			if (!NSToolUtil.emptyString(((NSAsymmKey) nskey).getUsage())) {
				NSToolUtil.putStringToJsonObject(jo, ASYMMKEY_USAGE,
						((NSAsymmKey) nskey).getUsage());
			}
		}
		// NSPwdKey
		else if (nskey instanceof NSPwdKey) {
			NSToolUtil.putStringToJsonObject(jo, OBJECTTYPE,
					OBJECTTYPE_PWDKEY);
			if (!NSToolUtil.emptyByteArray(((NSPwdKey) nskey).getPwd())) {
				NSToolUtil.putStringToJsonObject(jo, PWDKEY_PWD, Base64.encode(((NSPwdKey) nskey).getPwd()));
			}
			if (!NSToolUtil.emptyString(((NSPwdKey) nskey).getEncoding())) {
				NSToolUtil.putStringToJsonObject(jo, PWDKEY_ENCODING,
						((NSPwdKey) nskey).getEncoding());
			}
		}
		// 其他key类型不存在
		else {
			return null;
		}
		return jo;
	}

	/**
	 * Reverses keyToJsonObject. The objectType tag is required, and a missing or unrecognised tag
	 * yields null. A JSON key that is absent leaves the matching setter uncalled, so that field
	 * keeps the new object's default.
	 */
	public static NSKey jsonObjectToKey(JsonObject jo) {
		if (jo == null) {
			return null;
		}

		NSKey key = null;

		String objectType = NSToolUtil.getStringValueByKey(jo, OBJECTTYPE);
		if (objectType != null) {
			if (OBJECTTYPE_SECRETKEY.equals(objectType)) {
				key = new NSSecretKey();
				// secretKey
				String keyAlg = NSToolUtil.getStringValueByKey(jo,
						SECRETKEY_KEYALG);
				if (keyAlg != null) {
					((NSSecretKey) key).setKeyAlg(keyAlg);
				}
				String keyData = NSToolUtil.getStringValueByKey(jo,
						SECRETKEY_KEYDATA);
				if (keyData != null) {
					((NSSecretKey) key).setKeyData(Base64.decode(keyData));
				}
			} else if (OBJECTTYPE_ASYMMKEY.equals(objectType)) {
				key = new NSAsymmKey();
				// asymmKey
				String keyAlg = NSToolUtil.getStringValueByKey(jo,
						ASYMMKEY_KEYALG);
				if (keyAlg != null) {
					((NSAsymmKey) key).setKeyAlg(keyAlg);
				}
				String keyLen = NSToolUtil.getStringValueByKey(jo,
						ASYMMKEY_KEYLEN);
				// keyLen is parsed with Integer.valueOf, so a non-numeric value throws
				// NumberFormatException out of this method instead of returning null.
				if (keyLen != null) {
					((NSAsymmKey) key).setKeySize(Integer
							.valueOf(keyLen));
				}
				String pubk = NSToolUtil.getStringValueByKey(jo,
						ASYMMKEY_PUBK);
				if (pubk != null) {
					((NSAsymmKey) key).setPubk(Base64.decode(pubk));
				}
				String prik = NSToolUtil.getStringValueByKey(jo,
						ASYMMKEY_PRIK);
				if (prik != null) {
					((NSAsymmKey) key).setPrik(Base64.decode(prik));
				}
				String cert = NSToolUtil.getStringValueByKey(jo,
						ASYMMKEY_CERT);
				if (cert != null) {
					// Any exception while building the certificate makes the whole conversion
					// return null, after the stack trace is printed to standard output.
					try {
						((NSAsymmKey) key).setCert(NSCertUtil
								.genX509Cert(cert.getBytes()));
					} catch (Exception e) {
						e.printStackTrace(System.out);
						return null;
					}
				}

				String certID = NSToolUtil.getStringValueByKey(jo,
						ASYMMKEY_CERTID);
				if (certID != null) {
					((NSAsymmKey) key).setCertID(certID);
				}
				String keyFormat = NSToolUtil.getStringValueByKey(jo,
						ASYMMKEY_KEYFORMAT);
				if (keyFormat != null) {
					((NSAsymmKey) key).setKeyFormat(keyFormat);
				}
				String usage = NSToolUtil.getStringValueByKey(jo,
						ASYMMKEY_USAGE);
				if (usage != null) {
					((NSAsymmKey) key).setUsage(usage);
				}
			} else if (OBJECTTYPE_PWDKEY.equals(objectType)) {
				key = new NSPwdKey();
				// pwdKey
				String pwd = NSToolUtil.getStringValueByKey(jo, PWDKEY_PWD);
				if (pwd != null) {
					((NSPwdKey) key).setPwd(Base64.decode(pwd));
				}
				String encoding = NSToolUtil
						.getStringValueByKey(jo, PWDKEY_ENCODING);
				if (encoding != null) {
					((NSPwdKey) key).setEncoding(encoding);
				}
			} else {
				// 不支持的key类型
				return null;
			}
		} else {
			return null;
		}

		// key is non-null here because every branch above either creates it or returns. The shared
		// fields are filled only now because the object can be created only once the tag is known.
		if (key instanceof NSKey) {
			String keyLabel = NSToolUtil.getStringValueByKey(jo,
					KEY_KEYLABEL);
			if (keyLabel != null) {
				key.setKeyLabel(keyLabel);
			}
			String listName = NSToolUtil
					.getStringValueByKey(jo, KEY_LISTNAME);
			if (listName != null) {
				key.setListName(listName);
			}
			String keyDataTransForm = NSToolUtil.getStringValueByKey(jo,
					KEY_KEYDATATRANSFORM);
			if (keyDataTransForm != null) {
				key.setKeyDataTransForm(keyDataTransForm);
			}
			JsonObject encDecKey = NSToolUtil.getJsonObjectValueByKey(jo,
					KEY_ENCDECKEY);
			// The nested object is decoded recursively; if that yields null, setEncDecKey receives
			// null and the outer key is still returned.
			if (encDecKey != null) {
				key.setEncDecKey(NSKeyConvertor
						.jsonObjectToKey(encDecKey));
			}
			JsonObject encDecAlg = NSToolUtil.getJsonObjectValueByKey(jo,
					KEY_ENCDECALGORITHM);
			if (encDecAlg != null) {
				key.setEncDecAlgorithm(NSAlgorithmCovertor
						.jsonObjectToAlgorithm(encDecAlg));
			}
		}

		return key;
	}

}
