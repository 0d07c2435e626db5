package cn.com.brivotia.netsign.der.util;

/**
 * A subject public key to be encoded as SubjectPublicKeyInfo: the key algorithm OID and the
 * content of the BIT STRING (unused-bits byte first, e.g. 00 04 X Y for an SM2 point). An EC key
 * (1.2.840.10045.2.1) is written with the SM2 curve OID 1.2.156.10197.1.301 as parameters, as in
 * the project's SM2 certificates. keyLength is kept for the caller; the encoding does not carry it.
 */
public class PublicKey {

	static final String EC_PUBLIC_KEY = "1.2.840.10045.2.1";
	static final String SM2_CURVE = "1.2.156.10197.1.301";

	private String keyAlgOid;
	private int keyLength;
	private byte[] key;

	public void setKeyAlgOid(String keyAlgOid) {
		this.keyAlgOid = keyAlgOid;
	}

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	/**
	 * The SubjectPublicKeyInfo.
	 */
	public byte[] getEncoded() {
		byte[] alg = DERUtil.generateDERCode(6, DERUtil.oid2ASN1(keyAlgOid));
		// An EC key carries the SM2 curve OID as parameters. Every other algorithm gets NULL.
		if (EC_PUBLIC_KEY.equals(keyAlgOid)) {
			alg = DERUtil.connect(alg, DERUtil.generateDERCode(6, DERUtil.oid2ASN1(SM2_CURVE)));
		} else {
			alg = DERUtil.connect(alg, new byte[] { 5, 0 });
		}
		// key is written unchanged as the BIT STRING content, so its first byte must be the
		// unused-bits count.
		return DERUtil.generateDERCode(0x30, DERUtil.connect(DERUtil.generateDERCode(0x30, alg),
				DERUtil.generateDERCode(3, key)));
	}
}
