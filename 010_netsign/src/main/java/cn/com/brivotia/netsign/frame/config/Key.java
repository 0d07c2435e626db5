/*
 * Models one key entry of keystore.xml; KeyStoreConfig builds each through parse and writes them
 * back through toXML, whose attr and node helpers emit only non-null values, each passed through
 * input2XMLString. Blank optional attributes become null on parse, so they drop out of the
 * rewritten file instead of coming back as empty strings. The setters let callers fill an entry
 * before it is saved.
 */
package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * One &lt;key&gt; of keystore.xml:
 * <pre>
 * &lt;key alias="sign" mode="soft|hard.sm2|hard.store" keytype="RSA|SM2" usage="sign" keysize="2048"
 *      pwd="" keylable="" keyname="" privatekeyalg=""&gt;
 *   &lt;subject&gt;..&lt;/subject&gt; &lt;issuer&gt;..&lt;/issuer&gt; &lt;notbefore&gt;ms&lt;/notbefore&gt; &lt;notafter&gt;ms&lt;/notafter&gt;
 *   &lt;cert&gt;Base64 certificate (hard.sm2, hard.store)&lt;/cert&gt; &lt;prikey&gt;encrypted private key (hard.sm2)&lt;/prikey&gt;
 * &lt;/key&gt;
 * </pre>
 * A "soft" key lives in the JKS file of the key store under its alias; without pwd its entry password is derived from the alias.
 */
public class Key implements Serializable {
	private static final long serialVersionUID = 1L;

	private String alias;
	private String pwd;
	private String mode = "soft";
	private String keytype = "RSA";
	private String usage;
	/**
	 * 0 when keysize is absent or not a number.
	 */
	private int keySize;
	private String keylable;
	private String keyName;
	private String privateKeyAlg;
	private String subject;
	private String issuer;
	/**
	 * Times in milliseconds as the file gives them; 0 when absent.
	 */
	private long notBefore;
	private long notAfter;
	private String cert;
	private String prikey;

	static Key parse(Element e) {
		Key k = new Key();
		// empty2null makes alias="" the same as no alias, so it stays out of toXML.
		k.alias = empty2null(ConfigUtil.getAttributeValue(e, "alias", null));
		k.pwd = empty2null(ConfigUtil.getAttributeValue(e, "pwd", null));
		// mode and keytype keep their defaults of soft and RSA when the attribute is missing, and
		// unlike the optional attributes they are not passed through empty2null.
		k.mode = ConfigUtil.getAttributeValue(e, "mode", "soft");
		k.keytype = ConfigUtil.getAttributeValue(e, "keytype", "RSA");
		k.usage = empty2null(ConfigUtil.getAttributeValue(e, "usage", null));
		try {
			// keysize="2k" is caught and stored as 0 instead of failing the key.
			k.keySize = Integer.parseInt(ConfigUtil.getAttributeValue(e, "keysize", "0"));
		} catch (NumberFormatException ex) {
			k.keySize = 0;
		}
		k.keylable = empty2null(ConfigUtil.getAttributeValue(e, "keylable", null));
		k.keyName = empty2null(ConfigUtil.getAttributeValue(e, "keyname", null));
		k.privateKeyAlg = empty2null(ConfigUtil.getAttributeValue(e, "privatekeyalg", null));
		// The certificate fields are child element texts, not attributes; a missing element leaves
		// null and no element is written back.
		k.subject = ConfigUtil.getNodeText(e, "subject", null);
		k.issuer = ConfigUtil.getNodeText(e, "issuer", null);
		try {
			k.notBefore = Long.parseLong(ConfigUtil.getNodeText(e, "notbefore", "0"));
			k.notAfter = Long.parseLong(ConfigUtil.getNodeText(e, "notafter", "0"));
		} catch (NumberFormatException ex) {
		}
		k.cert = ConfigUtil.getNodeText(e, "cert", null);
		k.prikey = ConfigUtil.getNodeText(e, "prikey", null);
		return k;
	}

	/**
	 * Turns "" into null so that attr and node skip the value.
	 */
	private static String empty2null(String s) {
		return s == null || s.equals("") ? null : s;
	}

	/**
	 * Appends a leading space and name="value" only when the value is non-null, so a null alias
	 * writes nothing.
	 */
	private static void attr(StringBuffer buf, String name, String value) {
		if (value != null)
			buf.append(" ").append(name).append("=\"").append(ConfigUtil.input2XMLString(value)).append("\"");
	}

	private static void node(StringBuffer buf, String name, String value) {
		if (value != null)
			buf.append("\t\t<").append(name).append(">").append(ConfigUtil.input2XMLString(value)).append("</")
					.append(name).append(">\n");
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t<key");
		attr(buf, "alias", alias);
		attr(buf, "mode", mode);
		attr(buf, "keytype", keytype);
		attr(buf, "usage", usage);
		// keysize always appears, as 0 for an unknown size, since String.valueOf never gives null.
		attr(buf, "keysize", String.valueOf(keySize));
		attr(buf, "pwd", pwd);
		attr(buf, "keylable", keylable);
		attr(buf, "keyname", keyName);
		attr(buf, "privatekeyalg", privateKeyAlg);
		buf.append(">\n");
		// Child elements use two tabs, inside the one-tab key element that KeyStoreConfig places
		// in keystore.
		node(buf, "subject", subject);
		node(buf, "issuer", issuer);
		// Both times are always written, 0 included, for the same reason.
		node(buf, "notbefore", String.valueOf(notBefore));
		node(buf, "notafter", String.valueOf(notAfter));
		node(buf, "cert", cert);
		node(buf, "prikey", prikey);
		buf.append("\t</key>\n");
		return buf.toString();
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getPwd() {
		return pwd;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getKeytype() {
		return keytype;
	}

	public void setKeytype(String keytype) {
		this.keytype = keytype;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public String getKeylable() {
		return keylable;
	}

	public String getKeyName() {
		return keyName;
	}

	public String getPrivateKeyAlg() {
		return privateKeyAlg;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setNotBefore(long notBefore) {
		this.notBefore = notBefore;
	}

	public void setNotAfter(long notAfter) {
		this.notAfter = notAfter;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getPrikey() {
		return prikey;
	}

	public void setPrikey(String prikey) {
		this.prikey = prikey;
	}
}
