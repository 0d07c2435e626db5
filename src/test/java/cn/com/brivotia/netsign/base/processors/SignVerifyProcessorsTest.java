/*
 * Sends messages to the test server's processors to sign DATA with the server's key and to check
 * signatures, certificates and a time-stamp token. Helpers sign through a named processor, verify
 * a detached signature over given data, and sign with a caller-supplied PFX. The tests combine
 * them so each verify path sees an accepted case and a refused one, with expected refusals taken
 * from ErrorInfoRes. Signers built by the test are refused as untrusted, and the shipped revoked
 * certificate is refused as revoked.
 */
package cn.com.brivotia.netsign.base.processors;

import static cn.com.brivotia.netsign.base.processors.ProcTestSupport.request;
import static cn.com.brivotia.netsign.base.processors.ProcTestSupport.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.Test;

/** PKCS#7/CMS and RAW signatures made by the server and checked by its verify processors, certificates and time stamps (issue 6). */
class SignVerifyProcessorsTest {
	/**
	 * Every signature here covers this content, so verifying against any other bytes must fail.
	 */
	private static final byte[] DATA = "signed by the test".getBytes(StandardCharsets.UTF_8);

	/**
	 * Sends DATA with SHA256 to the named sign processor and returns the signature from the
	 * reply's crypto text. It fails the test unless the result is 1.
	 */
	private static byte[] sign(String processor) throws Exception {
		NSMessage req = request(processor);
		req.setPlainText(DATA);
		req.setDigestAlg("SHA256");
		NSMessage res = send(req);
		assertEquals(1, res.getResult(), res.getErrMsg());
		assertNotNull(res.getCryptoText());
		return res.getCryptoText();
	}

	/**
	 * Returns the whole reply rather than just the code, so callers can compare the result with 1
	 * or with an ErrorInfoRes code.
	 */
	private static NSMessageOpt detachedVerify(byte[] signature, byte[] data) throws Exception {
		NSMessage req = request("DetachedVerifyProcessor");
		req.setCryptoText(signature);
		req.setPlainText(data);
		return send(req);
	}

	/**
	 * The PFX travels in the request's hash-value field and its password in the TSA-text field.
	 * The reply's crypto text is the detached signature made with that PFX's key.
	 */
	private static byte[] signWithPfx(byte[] pfx) throws Exception {
		NSMessage req = request("DetachedSignWithPFXProcessor");
		req.setPlainText(DATA);
		req.setHashValue(pfx);
		req.setTSAText(ProcTestSupport.PFX_PASSWORD.getBytes());
		NSMessage res = send(req);
		assertEquals(1, res.getResult(), res.getErrMsg());
		return res.getCryptoText();
	}

	@Test
	void attachedSignatureVerifiesAndGivesTheContentBack() throws Exception {
		NSMessage req = request("AttachedVerifyProcessor");
		// An attached signature carries DATA inside it, so the verify request sends no plain text
		// and the content comes back in the reply.
		req.setCryptoText(sign("AttachedSignProcessor"));
		NSMessageOpt res = send(req);
		assertEquals(1, res.getResult(), res.getErrMsg());
		assertArrayEquals(DATA, res.getPlainText());
		// The signer subject must name the server's sign certificate, which ties the signature to
		// the server's key.
		assertTrue(res.getSignSubject().contains("CN=NetSign Server Sign"), res.getSignSubject());
	}

	@Test
	void detachedAndCmsSignaturesVerifyOnlyOverTheirData() throws Exception {
		// Both detached formats are checked through the same DetachedVerifyProcessor.
		for (String p : new String[] { "DetachedSignProcessor", "CMSDetachedSignProcessor" }) {
			byte[] signature = sign(p);
			assertEquals(1, detachedVerify(signature, DATA).getResult(), p);
			// The same signature over other bytes must give CMS_DIGEST_VERIFY_FAILED rather than a
			// generic failure.
			assertEquals(ErrorInfoRes.CMS_DIGEST_VERIFY_FAILED, detachedVerify(signature, "changed".getBytes()).getResult(), p);
		}
	}

	@Test
	void rawSignatureVerifiesWithTheSignCertificate() throws Exception {
		// The server's sign certificate is fetched first because the RAW verify request is given
		// the certificate explicitly.
		NSMessage certRes = send(request("GetSignCertProcessor"));
		X509Certificate cert = certRes.getCert();
		NSMessage req = request("RAWVerifyProcessor");
		req.setPlainText(DATA);
		req.setCryptoText(sign("RAWSignProcessor"));
		req.setDigestAlg("SHA256");
		req.setCert(cert);
		NSMessageOpt res = send(req);
		assertEquals(1, res.getResult(), res.getErrMsg());
		// The same request is sent again with only the plain text changed, so the signature must
		// now fail with VERIFY_SIGNATURE_ERROR.
		req.setPlainText("changed".getBytes());
		assertEquals(ErrorInfoRes.VERIFY_SIGNATURE_ERROR, ((NSMessageOpt) send(req)).getResult());
	}

	@Test
	void signersOutsideTheTrustFieldOrRevokedAreRefused() throws Exception {
		// an RSA and an SM2 signer of their own: the signature checks out, the signer is not trusted
		assertEquals(ErrorInfoRes.CERT_NOT_IN_TRUSTLIIST_ERROR, detachedVerify(signWithPfx(selfSignedPfx(false)), DATA).getResult());
		assertEquals(ErrorInfoRes.CERT_NOT_IN_TRUSTLIIST_ERROR, detachedVerify(signWithPfx(selfSignedPfx(true)), DATA).getResult());
		// The revoked PFX also makes a valid signature, but its certificate is the one the shipped
		// CRL revokes, so the code is CERT_REVOKED_ERROR rather than a trust error.
		assertEquals(ErrorInfoRes.CERT_REVOKED_ERROR, detachedVerify(signWithPfx(ProcTestSupport.revokedPfx()), DATA).getResult());
	}

	@Test
	void certificateChecksTellTrustedFromRevoked() throws Exception {
		X509Certificate signCert = ((NSMessage) send(request("GetSignCertProcessor"))).getCert();
		// The shipped PFX is opened with the shared password, and its certificate is read under
		// the alias "revoked".
		X509Certificate revoked = (X509Certificate) ProcTestSupport.pkcs12(ProcTestSupport.revokedPfx()).getCertificate("revoked");
		// VerifyCertProcessor and IsCertRevokedProcessor must both give 1 for the server's own
		// certificate and CERT_REVOKED_ERROR for the revoked one.
		assertEquals(1, checkCert("VerifyCertProcessor", signCert));
		assertEquals(1, checkCert("IsCertRevokedProcessor", signCert));
		assertEquals(ErrorInfoRes.CERT_REVOKED_ERROR, checkCert("VerifyCertProcessor", revoked));
		assertEquals(ErrorInfoRes.CERT_REVOKED_ERROR, checkCert("IsCertRevokedProcessor", revoked));
		// the chain alone (no revocation check) is fine
		assertEquals(1, checkCert("VerifyCertChainProcessor", revoked));
	}

	/**
	 * Sends one certificate to a certificate-check processor and returns only the result code.
	 */
	private static int checkCert(String processor, X509Certificate cert) throws Exception {
		NSMessage req = request(processor);
		req.setCert(cert);
		return ((NSMessage) send(req)).getResult();
	}

	@Test
	void timeStampTokenIsCheckedAgainstItsDataAndTheTrustList() throws Exception {
		// Builds a throwaway time-stamp authority from an RSA key and a self-signed certificate.
		// The certificate carries a critical extended key usage of time stamping, which the
		// BouncyCastle token generator requires of its signer.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		X500Name dn = new X500Name("CN=Test TSA");
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
				new Date(System.currentTimeMillis() + 86400000L), dn, kp.getPublic());
		b.addExtension(org.bouncycastle.asn1.x509.Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509Certificate tsa = new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		TimeStampTokenGenerator tg = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), tsa),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)), new ASN1ObjectIdentifier("1.2.3.4"));
		tg.addCertificates(new JcaCertStore(Collections.singletonList(tsa)));
		TimeStampRequestGenerator rg = new TimeStampRequestGenerator();
		rg.setCertReq(true);
		// The request's imprint is the SHA-1 digest of DATA, and the request asks for the TSA
		// certificate in the token. The token gets serial number 10 and the current time.
		byte[] token = tg.generate(rg.generate(OIWObjectIdentifiers.idSHA1, MessageDigest.getInstance("SHA-1").digest(DATA)), BigInteger.TEN,
				new Date()).getEncoded();

		NSMessage req = request("VerifyTSASignatureProcessor");
		req.setCryptoText(token);
		// Other data gives a digest that differs from the token's imprint, and the server reports
		// this as VERIFY_SIGNATURE_ERROR.
		req.setPlainText("other data".getBytes());
		assertEquals(ErrorInfoRes.VERIFY_SIGNATURE_ERROR, ((NSMessageOpt) send(req)).getResult());
		// over the right data the token verifies, but this time-stamp authority is not trusted
		req.setPlainText(DATA);
		assertEquals(ErrorInfoRes.CERT_NOT_IN_TRUSTLIIST_ERROR, ((NSMessageOpt) send(req)).getResult());
	}

	/**
	 * Wraps a new self-signed RSA or SM2 key in PKCS#12 bytes under the alias "stranger" and the
	 * shared password, for signWithPfx. The server does not trust this subject, which the caller's
	 * assertions expect.
	 */
	private static byte[] selfSignedPfx(boolean sm2) throws Exception {
		KeyStore.PrivateKeyEntry stranger = ProcTestSupport.selfSigned(sm2, "CN=Stranger,O=Elsewhere");
		// Loading with a null stream and null password creates an empty store to fill.
		KeyStore ks = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
		ks.load(null, null);
		ks.setKeyEntry("stranger", stranger.getPrivateKey(), ProcTestSupport.PFX_PASSWORD.toCharArray(), stranger.getCertificateChain());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, ProcTestSupport.PFX_PASSWORD.toCharArray());
		return out.toByteArray();
	}
}
