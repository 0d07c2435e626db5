/*
 * Encoding runs in two steps around an outside signer: generateTBSCertificate encodes and caches
 * the TBS bytes for signing, and generateCertificate wraps that cache with the algorithm
 * identifier and the signature given to setSignature. generateCertificate reads the signature
 * algorithm OID again but reuses the cached TBS, so any other bean change made after the TBS is
 * built needs a new generateTBSCertificate call.
 */
package cn.com.brivotia.netsign.der.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

/**
 * Encodes a Certificate bean: first the TBSCertificate (version 3) to be signed, then, once the
 * signature is set, the whole certificate.
 */
public class CertificateGenerater {

	private final Certificate cert;
	/**
	 * Reused by generateCertificate so the embedded bytes match the ones that were signed.
	 */
	private byte[] tbs;
	private byte[] signature;

	public CertificateGenerater(Certificate cert) {
		this.cert = cert;
	}

	public byte[] generateTBSCertificate() {
		// Explicit [0] tag around INTEGER 2, the X.509 value for v3.
		byte[] version = DERUtil.generateDERCode(0xA0, DERUtil.generateDERCode(2, new byte[] { 2 }));
		byte[] sn = DERUtil.generateDERCode(2, cert.getSerailNumber().toByteArray());
		byte[] issuer = new X500Principal(cert.getIssuer()).getEncoded();
		byte[] validity = DERUtil.generateDERCode(0x30,
				DERUtil.connect(time(cert.getNotBefore()), time(cert.getNotAfter())));
		byte[] subject = new X500Principal(cert.getSubject()).getEncoded();
		byte[] body = DERUtil.connect(version, sn, signatureAlgorithm(), issuer, validity, subject,
				cert.getSubjectKeyInfo().getEncoded());
		List exts = cert.getExtensions();
		if (exts != null && !exts.isEmpty()) {
			byte[] bs = new byte[0];
			for (int i = 0; i < exts.size(); i++) {
				bs = DERUtil.connect(bs, ((Extension) exts.get(i)).getEncoded());
			}
			// Extensions go in list order inside a SEQUENCE under explicit [3].
			body = DERUtil.connect(body, DERUtil.generateDERCode(0xA3, DERUtil.generateDERCode(0x30, bs)));
		}
		tbs = DERUtil.generateDERCode(0x30, body);
		return tbs;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	/**
	 * Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue BIT STRING }.
	 */
	public byte[] generateCertificate() {
		if (tbs == null) {
			generateTBSCertificate();
		}
		// The leading zero is the BIT STRING unused-bits count; a null signature throws, so
		// setSignature must come first.
		byte[] sig = new byte[signature.length + 1];
		System.arraycopy(signature, 0, sig, 1, signature.length);
		return DERUtil.generateDERCode(0x30,
				DERUtil.connect(tbs, signatureAlgorithm(), DERUtil.generateDERCode(3, sig)));
	}

	private byte[] signatureAlgorithm() {
		return DERUtil.generateDERCode(0x30, DERUtil.generateDERCode(6, DERUtil.oid2ASN1(cert.getSignatureAlgOid())));
	}

	/**
	 * UTCTime up to 2049, GeneralizedTime from 2050 (RFC 5280).
	 */
	private static byte[] time(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The year is taken in UTC to match the UTC text written below: 2049 gives a 13-byte
		// yyMMddHHmmssZ UTCTime, and 2050 gives a 15-byte GeneralizedTime.
		boolean utc = Integer.parseInt(f.format(date)) < 2050;
		f = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return DERUtil.generateDERCode(utc ? 0x17 : 0x18, f.format(date).getBytes());
	}
}
