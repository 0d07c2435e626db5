package cn.com.brivotia.netsign.der.util;

/**
 * A certificate extension: OID, criticality and the value as an encoded OCTET STRING (tag and
 * length included, as X509Certificate.getExtensionValue returns it).
 */
public class Extension {

	private String oid;
	private boolean critical;
	private byte[] value;

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Extension ::= SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
	 */
	public byte[] getEncoded() {
		byte[] bs = DERUtil.generateDERCode(6, DERUtil.oid2ASN1(oid));
		if (critical) {
			// DER writes BOOLEAN TRUE as 01 01 FF. FALSE is the DEFAULT and is therefore omitted.
			bs = DERUtil.connect(bs, new byte[] { 1, 1, (byte) 0xFF });
		}
		// value is appended as given, so it must already be a complete OCTET STRING element.
		return DERUtil.generateDERCode(0x30, DERUtil.connect(bs, value));
	}
}
