/*
 * Gathers the static helpers an agent uses around an exchange with a signing server: building a
 * request, preparing its payload, reading the answer and converting local data. Outgoing bytes
 * pass checkAndZip and then checkAndEncrypt (or checkZipAndEncrypt), which record the zip flag and
 * communicate mode on the NSMessage. Answer bytes go back through checkAndDecrypt and then
 * checkAndUnzip, driven by the flags the response carries. The *Result methods copy response
 * fields into a NetSignResult map under fixed keys, settings are read from NetSignAgentRes on each
 * call, and the provider registered at load is requested by name throughout.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.jce.provider.JCERSAPublicKey;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.jce.provider.X509CertificateObject;
import cn.com.brivotia.jce.provider.X509CertificateObjectFX;
import cn.com.brivotia.jce.provider.fastparser.DerUtil;
import cn.com.brivotia.jce.provider.fastparser.FastPkcs7;
import cn.com.brivotia.jce.provider.fastparser.Item;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.processors.util.GZipUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.pool.Pool;
import cn.com.brivotia.oscca.encryption.SM4ECB;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Holds only static members, and its three static blocks run in source order at class load:
 * provider registration first, then the digest OID table, then the pool.
 */
public class NetSignAgentUtil {

	static {
		// Runs before any method that asks for the INFOSEC provider by name, so those getInstance
		// calls can find it; without the registration they would fail with
		// NoSuchProviderException.
		if (Security.getProvider("INFOSEC") == null)
			// 安全提供程序未注册时由应用自己添加
			Security.addProvider(new InfosecProvider());
	}

	public static X509Certificate getCertificateFromP7(String p7b) {
		// The text is decoded outside the try of the byte form, so only failures after decoding
		// are turned into a null result there.
		return getCertificateFromP7(Base64.decode(p7b));
	}

	/**
	 * this method is to get the X509Certificate object from the P7 sequence
	 * 
	 * @param p7b
	 *            the P7 sequence
	 * @return the X509Certificate object
	 */
	public static X509Certificate getCertificateFromP7(byte[] p7b) {

		try {
			// FastPkcs7 parses the SignedData, and the Item it hands back locates the signer
			// certificate inside that same array, which is why p7b is passed again to cut the
			// certificate bytes out.
			FastPkcs7 fxPKCS7 = new FastPkcs7();
			fxPKCS7.pkcs7SignedData(p7b);

			Item signCertItem = fxPKCS7.getSignCert();
			byte[] bsCert = DerUtil.getItemDataAndTag(p7b, signCertItem);
			return new X509CertificateObjectFX(bsCert);
		} catch (Exception e) {
			// Any parse failure prints its stack trace to standard output and yields null, so
			// callers test for null rather than catch an exception.
			e.printStackTrace(System.out);
			return null;
		}
	}

	/*
	 * XML Canonical
	 */
	public static byte[] xmlCanonical(byte[] xml) throws Exception {
		ByteArrayInputStream in = null;
		ByteArrayOutputStream out = null;
		// Parses the bytes and writes the root element back through an identity Transformer, so
		// the output comes from one serializer whatever the input layout; only getDocumentElement
		// is transformed, so anything outside the root element, such as a doctype or leading
		// comments, is not carried over.
		try {
			in = new ByteArrayInputStream(xml);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in);
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			out = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(out);
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.transform(domSource, result);
			return out.toByteArray();
		} finally {
			// in stays null if xml was null, and out stays null if parsing failed first; the empty
			// catches swallow the resulting NullPointerException so the original exception reaches
			// the caller.
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	public static String encode(byte[] bytes) {
		return Base64.encode(bytes);
	}

	public static byte[] decode(String text) throws NetSignAgentException {
		try {
			return Base64.decode(text);
		} catch (Exception e) {
			// Any decoder failure becomes error code -1011 carrying the decoder's message.
			throw new NetSignAgentException(-1011, e.getMessage());
		}
	}

	/*
	 * Create Agent Request
	 */
	public static NSMessage createMessage(String processor) {
		NSMessage req = new NSMessage();
		req.setType("request");
		req.setProcessor(processor);
		// Every request carries the configured client id; callers set the payload and flags
		// afterwards with the check* helpers.
		req.setClientId(NetSignAgentRes.getClientId());

		return req;
	}

	public static byte[] checkOrZip(byte[] bytes, NSMessage req) throws NetSignAgentException {
		try {
			// Building a GZIPInputStream reads and checks the gzip header at once, so this line
			// alone tests whether the bytes are already compressed.
			new GZIPInputStream(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			// Only the "not in gzip format" message means plain data, which then goes through
			// checkAndZip; any other IOException becomes code -1014.
			if (!e.getMessage().toLowerCase().startsWith("not in gzip format"))
				throw new NetSignAgentException(-1014, e.getMessage());
			return checkAndZip(bytes, req);
		}
		// Data that is already gzip is sent unchanged and marked zipped, whatever the zip-mode
		// setting says.
		req.setZipMode(true);
		return bytes;
	}

	public static byte[] checkAndZip(byte[] bytes, NSMessage req) throws NetSignAgentException {
		// Example: with zip mode on and a minimum of 1024, a 1000-byte payload is sent plain with
		// the flag false, while a 1024-byte one is compressed.
		if (!NetSignAgentRes.isZipMode() || bytes.length < NetSignAgentRes.getMinZipSize()) {
			req.setZipMode(false);
			return bytes;
		}

		// The flag is set before compressing, so on a -1012 failure the request already says
		// zipped.
		req.setZipMode(true);
		try {
			return GZipUtil.zip(bytes);
		} catch (IOException e) {
			if (NetSignAgent.getDebugWriter() != null)
				NetSignAgent.getDebugWriter().println(new StringBuffer().append(new Date()).append(" Zip message failed, ").append("the error code is ").append(-1012).append(", the error is ").append(e.getMessage()).toString());
			throw new NetSignAgentException(-1012, e.getMessage());
		}
	}

	public static byte[] checkAndEncrypt(byte[] bytes, NSMessage req) throws NetSignAgentException {
		// In mode 0 the request carries the configured encrypted key and key hash next to the
		// payload, which is RC4-encrypted with the configured secret key.
		if (NetSignAgentRes.getCommunicateMode() == 0) {
			req.setCommunicateMode(0);
			req.setEncKey(NetSignAgentRes.getEncSecKey());
			req.setKeyHash(NetSignAgentRes.getKeyHash());
			try {
				return SoftCryptoImpl.encrypt(SoftCryptoImpl.RC4, NetSignAgentRes.getSecKey(), bytes, null);
			} catch (Exception e) {
				if (NetSignAgent.getDebugWriter() != null)
					NetSignAgent.getDebugWriter().println(new StringBuffer().append(new Date()).append(" Encrypt message failed, ").append("the error code is ").append(-1015).append(", the error is ").append(e.getMessage()).toString());
				throw new NetSignAgentException(-1015, e.getMessage());
			}
		} else {
			// Any configured mode other than 0 is sent as mode 1 with the bytes left plain.
			req.setCommunicateMode(1);
			return bytes;
		}
	}

	public static byte[] checkAndDecrypt(byte[] bytes, int commMode) throws NetSignAgentException {
		// commMode comes from the response, not from configuration, so an answer is decrypted only
		// when it is marked mode 0; the key is still the one configured in NetSignAgentRes.
		if (commMode == 0) {
			try {
				return SoftCryptoImpl.decrypt(SoftCryptoImpl.RC4, NetSignAgentRes.getSecKey(), bytes, "12345678".getBytes());
			} catch (Exception e) {
				if (NetSignAgent.getDebugWriter() != null)
					NetSignAgent.getDebugWriter().println(new StringBuffer().append(new Date()).append(" Decrypt message failed, ").append("the error code is ").append(-1016).append(", the error is ").append(e.getMessage()).toString());
				throw new NetSignAgentException(-1016, e.getMessage());
			}
		} else {
			return bytes;
		}
	}

	public static byte[] checkAndUnzip(byte[] bytes, boolean isZipped) throws NetSignAgentException {
		// isZipped is the response's own zip flag; an unzip failure is logged when debugging and
		// thrown as code -1013.
		if (!isZipped)
			return bytes;

		try {
			return GZipUtil.unzip(bytes);
		} catch (IOException e) {
			if (NetSignAgent.getDebugWriter() != null)
				NetSignAgent.getDebugWriter().println(new StringBuffer().append(new Date()).append(" Unzip message failed, ").append("the error code is ").append(-1013).append(", the error is ").append(e.getMessage()).toString());
			throw new NetSignAgentException(-1013, e.getMessage());
		}
	}

	public static void checkAndSetTSA(String tsaText, NSMessage req) throws NetSignAgentException {
		// A null text means no time stamp; otherwise the text is Base64-decoded into the request,
		// and bad encoding raises -1011 through decode.
		if (tsaText == null) {
			req.setUsedTSA(false);
		} else {
			req.setUsedTSA(true);
			req.setTSAText(decode(tsaText));
		}
	}

	/*
	 * Verify processors
	 */
	public static NetSignResult attachedVerifyResult(NSMessageOpt res) throws NetSignAgentException {
		Map map = new HashMap();
		// Undoes the sending order: decrypt first, then unzip, because the outgoing side zips
		// before it encrypts.
		byte plainText[] = checkAndDecrypt(res.getPlainText(), res.getCommunicateMode());
		plainText = checkAndUnzip(plainText, res.isZipMode());
		// The numeric result is stored as its decimal string.
		map.put("Result_Num", new StringBuffer(String.valueOf(res.getResult())).toString());
		map.put("Byte_Array_Plain_Text", plainText);
		// The certificate goes in only when the response says it was transferred, whereas the
		// signer subject, serial, issuer and validity entries are always put, even when null.
		if (res.isTransCert())
			map.put("X509Certificate_Sign_Cert", res.getCert());
		if (res.getDigestAlg() != null)
			map.put("DIGEST_ALG", res.getDigestAlg());
		map.put("Sign_Subject", res.getSignSubject());
		map.put("Sign_Ser_Number", res.getSignSerNumber());
		map.put("Sign_Issuer_Subject", res.getSignIssuerSubject());
		map.put("Sign_Start_Time", res.getSignStartTime());
		map.put("Sign_End_Time", res.getSignEndtime());
		// The time-stamp generation time goes in only when the response used a time stamp.
		if (res.getUsedTSA())
			map.put("TSA_Gen_Time", res.getTSAGenerateTime());
		return new NetSignResult(map);
	}

	public static ArrayList pdfVerifyResult(NSMessageOpt res) {
		return res.getPDFVerifyResults();
	}

	public static ArrayList xmlVerifyResult(NSMessageOpt res) {
		return res.getXmlVerifyResults();
	}

	public static NetSignResult detachedVerifyResult(NSMessageOpt res) {
		// Puts the same signer and TSA entries as attachedVerifyResult, leaving out the plain text
		// and the result number.
		Map map = new HashMap();
		if (res.isTransCert())
			map.put("X509Certificate_Sign_Cert", res.getCert());
		if (res.getDigestAlg() != null)
			map.put("DIGEST_ALG", res.getDigestAlg());
		map.put("Sign_Subject", res.getSignSubject());
		map.put("Sign_Ser_Number", res.getSignSerNumber());
		map.put("Sign_Issuer_Subject", res.getSignIssuerSubject());
		map.put("Sign_Start_Time", res.getSignStartTime());
		map.put("Sign_End_Time", res.getSignEndtime());
		if (res.getUsedTSA())
			map.put("TSA_Gen_Time", res.getTSAGenerateTime());
		return new NetSignResult(map);
	}

	public static NetSignResult TSASigVerifyResult(NSMessageOpt res) {
		Map map = new HashMap();
		map.put("TSA_Gen_Time", res.getTSAGenerateTime());
		return new NetSignResult(map);
	}

	public static NetSignResult rawVerifyResult(NSMessageOpt res) {
		Map map = new HashMap();
		if (res.getUsedTSA())
			map.put("TSA_Gen_Time", res.getTSAGenerateTime());
		if (res.getDigestAlg() != null)
			map.put("DIGEST_ALG", res.getDigestAlg());
		// Signer certificate entries are added only for the processor named PBCRAWVerifyProcessor;
		// other raw verifications give just the TSA time and digest algorithm.
		if (res.getProcessor().equals("PBCRAWVerifyProcessor")) {
			map.put("Sign_Subject", res.getSignSubject());
			map.put("Sign_Ser_Number", res.getSignSerNumber());
			map.put("Sign_Issuer_Subject", res.getSignIssuerSubject());
			map.put("Sign_Start_Time", res.getSignStartTime());
			map.put("Sign_End_Time", res.getSignEndtime());
		}
		return new NetSignResult(map);
	}

	/*
	 * Sign processors
	 */
	public static NetSignResult signatureResult(NSMessage res) throws NetSignAgentException {
		Map map = new HashMap();
		// The signature comes back decrypted and then unzipped; the TSA text is copied exactly as
		// the response holds it.
		byte signText[] = checkAndDecrypt(res.getCryptoText(), res.getCommunicateMode());
		signText = checkAndUnzip(signText, res.isZipMode());
		map.put("Base64_Signed_Text", signText);
		if (res.getUsedTSA())
			map.put("Base64_TSA_Text", res.getTSAText());
		return new NetSignResult(map);
	}

	public static NetSignResult xmlSignatureResult(NSMessage res) throws NetSignAgentException {
		Map map = new HashMap();
		byte signText[] = checkAndDecrypt(res.getCryptoText(), res.getCommunicateMode());
		signText = checkAndUnzip(signText, res.isZipMode());
		map.put("Base64_Signed_Text", signText);
		// Adds the id of the produced XML signature beside the signed text.
		map.put("Signature_Id", res.getXmlSigID());
		if (res.getUsedTSA())
			map.put("Base64_TSA_Text", res.getTSAText());
		return new NetSignResult(map);
	}

	/*
	 * PDF Encrypt Result
	 */
	public static NetSignResult pdfEncryptResult(NSMessage res) throws NetSignAgentException {
		Map map = new HashMap();
		// The crypto text is stored exactly as received, with no decrypt or unzip step.
		map.put("Pdf_Encrypt_Text", res.getCryptoText());
		return new NetSignResult(map);
	}

	/*
	 * PDF Sign Result
	 */
	public static NetSignResult pdfSignatureResult(NSMessage res) throws NetSignAgentException {
		Map map = new HashMap();
		// Like the PDF encryption result, the signed PDF is taken exactly as received.
		map.put("Base64_Signed_Text", res.getCryptoText());
		return new NetSignResult(map);
	}



	/*
	 * Envelope processors
	 */
	public static NetSignResult envelopeResult(NSMessage res) throws NetSignAgentException {
		Map map = new HashMap();
		// Enveloped text is unzipped when flagged but never decrypted here.
		byte cryptoText[] = checkAndUnzip(res.getCryptoText(), res.isZipMode());
		map.put("Base64_Enveloped_Text", cryptoText);
		return new NetSignResult(map);
	}

	public static NetSignResult decryptEnvelopeResult(NSMessageOpt res) throws NetSignAgentException {
		Map map = new HashMap();
		byte plainText[] = checkAndDecrypt(res.getPlainText(), res.getCommunicateMode());
		plainText = checkAndUnzip(plainText, res.isZipMode());
		map.put("Byte_Array_Plain_Text", plainText);
		map.put("Enc_Subject", res.getEncSubject());
		map.put("Enc_Ser_Number", res.getEncSerNumber());
		map.put("Enc_Issuer_Subject", res.getEncIssuerSubject());
		map.put("Enc_Start_Time", res.getEncStartTime());
		map.put("Enc_End_Time", res.getEncEndtime());
		if (res.getDigestAlg() != null)
			map.put("DIGEST_ALG", res.getDigestAlg());
		if (res.getSymmetricalAlg() != null)
			map.put("Enc_Alg", res.getSymmetricalAlg());
		// Signer entries are added only when the response carries a signer subject.
		if (res.getSignSubject() != null) {
			map.put("Sign_Subject", res.getSignSubject());
			map.put("Sign_Ser_Number", res.getSignSerNumber());
			map.put("Sign_Issuer_Subject", res.getSignIssuerSubject());
			map.put("Sign_Start_Time", res.getSignStartTime());
			map.put("Sign_End_Time", res.getSignEndtime());
		}
		return new NetSignResult(map);
	}

	public static PublicKey transpublickey(PublicKey pubkey) throws NetSignAgentException {
		try {
			// Keys already of these classes pass through; any other key is cast to RSAPublicKey
			// and rebuilt by the INFOSEC factory from modulus and exponent, so a non-RSA key from
			// another provider fails the cast and comes out as a NetSignAgentException with that
			// message.
			if (pubkey instanceof JCERSAPublicKey || pubkey instanceof JCESM2PublicKey || pubkey instanceof SM2PublicKey) {
				return pubkey;
			} else {
				RSAPublicKey rsapbkey = (RSAPublicKey) pubkey;
				return KeyFactory.getInstance("RSA", "INFOSEC").generatePublic(new RSAPublicKeySpec(rsapbkey.getModulus(), rsapbkey.getPublicExponent()));
			}
		} catch (Exception ex) {
			throw new NetSignAgentException(ex.getMessage());
		}
	}

	public static X509Certificate transcertificate(X509Certificate cert) throws NetSignAgentException {
		try {
			// Certificates from other providers are re-parsed from their encoding by INFOSEC, so
			// later code receives that provider's class.
			if (cert instanceof X509CertificateObject) {
				return cert;
			} else {
				ByteArrayInputStream binput = new ByteArrayInputStream(cert.getEncoded());
				return (X509Certificate) CertificateFactory.getInstance("X.509", "INFOSEC").generateCertificate(binput);
			}
		} catch (Exception ex) {
			throw new NetSignAgentException(ex.getMessage());
		}
	}

	public static void debug(String msg, AbstractMessage am) {
		// Does nothing without a debug writer; a null msg prints as "null" and a null message part
		// as nothing.
		if (NetSignAgent.getDebugWriter() != null)
			NetSignAgent.getDebugWriter().println(new StringBuffer(String.valueOf(msg)).append(am != null ? am.getString() : "").toString());
	}

	/**
	 * 根据配置对DN项进行排序
	 */
	public static String getDN(String dn) {
		if (dn == null || dn.equals("")) {
			return dn;
		}
		// Mode 0 keeps the DN, mode 1 reverses it only when DNItemReverseUtil reports it reversed,
		// and mode 2 reverses it only when it starts with CN=; unknown modes keep it.
		switch (NetSignAgentRes.getOrderDN()) {
		case 0:
			return dn;
		case 1:
			if (DNItemReverseUtil.isDNReversed(dn)) {
				return DNItemReverseUtil.reverse(dn);
			} else
				return dn;
		case 2:
			// Only all upper or all lower case is matched, so "Cn=..." is returned unchanged.
			if ((dn.startsWith("CN=")) || (dn.startsWith("cn=")))
				return turnDNString(dn);
			else
				return dn;
		default:
			return dn;
		}
	}

	private static String turnDNString(String dn) {
		if (dn.indexOf(",") < 0)
			return dn;

		// Splits on ", " when that occurs anywhere, otherwise on "," and rejoins the pieces in
		// reverse with the same separator; for example "CN=a, O=b, C=c" becomes "C=c, O=b, CN=a".
		String split = dn.indexOf(", ") > -1 ? ", " : ",";

		String[] pieces = dn.split(split);
		String tmp = "";
		for (int i = pieces.length - 1; i >= 0; i--) {
			tmp = new StringBuffer(String.valueOf(tmp)).append(pieces[i]).toString();
			if (i != 0) {
				tmp = new StringBuffer(String.valueOf(tmp)).append(split).toString();
			}
		}

		return tmp;
	}

	/*
	 * BarCode processors
	 */

	public static NetSignResult barcodeResult(NSMessageOpt res) throws NetSignAgentException {
		Map map = new HashMap();
		// Only the symbology reported by the server is returned.
		map.put("BarCode_Symbology", res.getBcSymbology());
		return new NetSignResult(map);
	}

	public static byte[] digest(byte msg[], String alg) {
		try {
			// Returns null after logging when the algorithm or the INFOSEC provider cannot be
			// found.
			MessageDigest md = MessageDigest.getInstance(alg, "INFOSEC");
			return md.digest(msg);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		}
	}

	public static byte[] getSignatureInPKCS7(byte[] p7, X509Certificate cert) {
		PublicKey k = cert.getPublicKey();
		if (k instanceof RSAPublicKey) {
			RSAPublicKey rsaK = (RSAPublicKey) k;
			// For RSA the signature is taken as the last modulus-length bytes of p7; for example a
			// 2048-bit key yields the final 256 bytes.
			int keyLength = rsaK.getModulus().bitLength() / 8;
			byte[] signed = new byte[keyLength];
			System.arraycopy(p7, p7.length - keyLength, signed, 0, keyLength);
			return signed;
		} else {
			// For other keys the scan starts 64 bytes before the end and moves toward the front,
			// and index 0 is never examined.
			int i = p7.length - 64;
			byte[] signed = null;

			boolean matched = false;
			// search backward for an OCTET STRING (0x04) whose content ends
			// exactly at the end of p7, and return that content
			for (; i > 0; i--) {
				int l = 0;

				if (p7[i] != 0x04)
					continue;

				// The branch chooses between two layouts after the tag byte, reading a single
				// length byte either two or one position after the tag, so only content of at most
				// 255 bytes can match.
				if (p7[i + 1] == 0x51) {
					l = p7[i + 2] & 0xff;
					if (i + 2 + l == p7.length) {
						matched = true;
					}
				} else {
					l = p7[i + 1] & 0xff;
					if (i + 1 + l == p7.length) {
						matched = true;
					}
				}
				if (matched) {
					signed = new byte[l];
					// A match means the content ends exactly at the end of p7, so copying the last
					// l bytes gives that content; null is returned if no position matches.
					System.arraycopy(p7, p7.length - l, signed, 0, l);
					return signed;
				}
			}
			return null;
		}
	}

	public static void setVerifyResult(byte[] plainText, X509Certificate cert, boolean needCert, NetSignResult result) {
		// Empty plain text is not stored, so the key is then absent rather than holding an empty
		// array.
		if (plainText != null && plainText.length > 0) {
			result.setResult("Byte_Array_Plain_Text", plainText);
		}
		if (cert != null) {
			result.setResult("Sign_Subject", cert.getSubjectDN().getName());
			// The serial is upper-case hex without leading zeros, so 255 becomes "FF", and the
			// times are milliseconds since the epoch as decimal text.
			result.setResult("Sign_Ser_Number", cert.getSerialNumber().toString(16).toUpperCase());
			result.setResult("Sign_Issuer_Subject", cert.getIssuerDN().getName());
			result.setResult("Sign_Start_Time", new StringBuffer(String.valueOf(cert.getNotBefore().getTime())).toString());
			result.setResult("Sign_End_Time", new StringBuffer(String.valueOf(cert.getNotAfter().getTime())).toString());

			if (needCert) {
				result.setResult("X509Certificate_Sign_Cert", cert);
			}
		}
	}

	public static String dealSN(String sn) {
		// Mode 1 pads odd-length hex with a leading zero, so "ABC" becomes "0ABC"; mode 2 reads
		// hex and returns decimal, so "FF" becomes "255", throwing NumberFormatException on
		// non-hex text; other modes return sn unchanged.
		switch (NetSignAgentRes.getSNMode()) {
		case 1:
			sn = sn.length() % 2 == 0 ? sn : new StringBuffer("0").append(sn).toString();
			return sn;
		case 2:
			BigInteger snbi = new BigInteger(sn, 16);
			return snbi.toString(10);
		default:
			return sn;
		}
	}


	/** Digest algorithm names by OID, for signatures parsed locally. */
	public static final Map digestOIDName = new HashMap();

	static {
		// Keys are dotted OID strings, so an OID not listed here gives null on lookup.
		digestOIDName.put("1.2.840.113549.2.5", "MD5");
		digestOIDName.put("1.3.14.3.2.26", "SHA1");
		digestOIDName.put("2.16.840.1.101.3.4.2.4", "SHA224");
		digestOIDName.put("2.16.840.1.101.3.4.2.1", "SHA256");
		digestOIDName.put("2.16.840.1.101.3.4.2.2", "SHA384");
		digestOIDName.put("2.16.840.1.101.3.4.2.3", "SHA512");
		digestOIDName.put("1.2.156.10197.1.401", "SM3");
	}

	/** Throws the server's error when its result code is negative. */
	public static void checkResult(AbstractMessage res) throws ServerProcessException {
		// Zero and positive codes pass; a negative code is logged when debugging and thrown with
		// the server's own message.
		if (res.getResult() < 0) {
			if (NetSignAgent.getDebugWriter() != null)
				NetSignAgent.getDebugWriter().println(new StringBuffer().append(new Date()).append(" Server process failed, ").append("the error code is ").append(res.getResult()).append(", the error is ").append(res.getErrMsg()).toString());
			throw new ServerProcessException(res.getResult(), res.getErrMsg());
		}
	}

	/** A PIN for a generated PFX: eight random digits. */
	public static String generatePFXPin() {
		SecureRandom random = new SecureRandom();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			// Each digit is appended as text, so leading zeros are kept and the PIN is always
			// eight characters long.
			buf.append(random.nextInt(10));
		}
		return buf.toString();
	}

	public static NetSignResult generateScenePFXResult(NSMessageOpt res) throws NetSignAgentException {
		Map map = new HashMap();
		// The PFX bytes are decrypted and then unzipped, matching the other result readers, and
		// stored under "pfx".
		byte[] pfx = checkAndDecrypt(res.getCryptoText(), res.getCommunicateMode());
		map.put("pfx", checkAndUnzip(pfx, res.isZipMode()));
		return new NetSignResult(map);
	}

	public static NetSignResult getInnerVersion(NSMessageOpt res) {
		Map map = new HashMap();
		byte[] version = res.getPlainText();
		// The version bytes are decoded with the platform default charset, and a null stays null.
		map.put("INNERVERSION", version == null ? null : new String(version));
		return new NetSignResult(map);
	}

	/** One result per document of a batch, each a map with returnCode, returnMsg and the signed PDF. */
	public static NetSignResult pdfSignatureResult(List list) {
		Map map = new HashMap();
		// The whole list sits under the single signed-text key rather than one entry per document.
		map.put("Base64_Signed_Text", list);
		return new NetSignResult(map);
	}

	/** Four bytes, big-endian. */
	public static byte[] int2byte(int i) {
		// Unsigned shifts take each byte from most to least significant; for example 258 gives {0,
		// 0, 1, 2}.
		return new byte[] { (byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i };
	}

	/** The int of up to four bytes, big-endian unless littleEndian. */
	public static int bytes2Int(byte[] bs, boolean littleEndian) {
		int result = 0;
		for (int i = 0; i < bs.length; i++) {
			int b = littleEndian ? bs[bs.length - 1 - i] : bs[i];
			// Each new byte shifts the earlier ones left by 8 bits; for example {1, 2} gives 258
			// big-endian and 513 little-endian, and only the last four bytes read survive in
			// longer arrays.
			result = (result << 8) | (b & 0xff);
		}
		return result;
	}

	/** The value as one block of a transferred array: an absent value is an empty block. */
	public static byte[] makeBlockByte(byte[] value) {
		// Lets a null value count as a present but empty block, so a count of blocks still holds.
		return value == null ? new byte[0] : value;
	}

	/** Values joined for transfer: the count (4 bytes), then each value as its length (4 bytes) and bytes. */
	public static byte[] catText4TransValue(byte[][] values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Example: {"ab", null} gives the count 2, then length 2 and the two bytes, then length 0,
		// for 14 bytes in all; a null value therefore comes back from splitTextFromTransValue as
		// an empty array, not null.
		out.write(int2byte(values.length), 0, 4);
		for (int i = 0; i < values.length; i++) {
			byte[] v = values[i] == null ? new byte[0] : values[i];
			out.write(int2byte(v.length), 0, 4);
			out.write(v, 0, v.length);
		}
		return out.toByteArray();
	}

	/** The values of catText4TransValue. */
	public static byte[][] splitTextFromTransValue(byte[] value) {
		// The input must be well formed: a count or length running past the end makes
		// System.arraycopy throw IndexOutOfBoundsException.
		byte[] intBs = new byte[4];
		System.arraycopy(value, 0, intBs, 0, 4);
		int count = bytes2Int(intBs, false);
		int pos = 4;
		byte[][] values = new byte[count][];
		for (int i = 0; i < count; i++) {
			System.arraycopy(value, pos, intBs, 0, 4);
			int len = bytes2Int(intBs, false);
			values[i] = new byte[len];
			System.arraycopy(value, pos + 4, values[i], 0, len);
			pos += 4 + len;
		}
		return values;
	}

	/**
	 * Symmetric encryption (mode 1) or decryption (mode 2) of a stream: alg is the key algorithm ("DESede", "AES", ...),
	 * modePadding the rest of the transformation ("/CBC/PKCS5Padding"); iv may be null for ECB.
	 */
	public static void symmCipher(InputStream in, OutputStream out, byte[] key, byte[] iv, String alg, String modePadding,
			int mode) throws Exception {
		// No provider is named, so the platform's provider order picks the cipher; the
		// transformation is alg plus modePadding, such as "AES/CBC/PKCS5Padding", and mode 1 and 2
		// are Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE.
		symmCipher(Cipher.getInstance(alg + modePadding), in, out, key, iv, alg, mode);
	}

	/** Runs in through the cipher, set up with the key (of algorithm alg), and iv unless it is null, into out. */
	private static void symmCipher(Cipher cipher, InputStream in, OutputStream out, byte[] key, byte[] iv, String alg,
			int mode) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key, alg);
		if (iv == null) {
			// Without an IV the cipher is initialised by key alone, which suits ECB; a CBC
			// transformation with a null IV is left to the provider's own behaviour.
			cipher.init(mode, keySpec);
		} else {
			cipher.init(mode, keySpec, new IvParameterSpec(iv));
		}
		byte[] buf = new byte[4096];
		int n;
		// Reads in 4096-byte chunks until read returns 0 or -1; update may return null while it
		// holds back a partial block.
		while ((n = in.read(buf)) > 0) {
			byte[] part = cipher.update(buf, 0, n);
			if (part != null) {
				out.write(part);
			}
		}
		// doFinal adds padding when encrypting or removes it when decrypting; out is flushed but
		// neither stream is closed, so the caller owns both.
		out.write(cipher.doFinal());
		out.flush();
	}


	/** The default SM2 user id. */
	public static final byte[] DEFAULT_PUID = "1234567812345678".getBytes();

	/** Limits the parallel local digests of large streams to NetSignAgentRes.getEncLock(). */
	public static Pool encLockPool = null;

	static {
		try {
			// The pool is built once at class load with the configured size; if its class cannot
			// be found the error is logged and the field stays null.
			encLockPool = new Pool("cn.com.brivotia.netsign.pool.SamplePoolable", NetSignAgentRes.getEncLock(), null);
		} catch (ClassNotFoundException e) {
			ConsoleLogger.logException(e);
		}
	}

	/** Zipped (when configured) and then encrypted (in secure mode). */
	public static byte[] checkZipAndEncrypt(byte[] bytes, NSMessage req) throws NetSignAgentException {
		// Zipping must come first because encrypted bytes do not compress; checkAndZip sets the
		// zip flag and checkAndEncrypt the mode on the same request.
		return checkAndEncrypt(checkAndZip(bytes, req), req);
	}

	/** Whether the text is a non-empty string of decimal digits. */
	public static boolean isNumber(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			// Character.isDigit also accepts digits of other scripts, so such text passes here as
			// well.
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static String toHexString(byte[] bs) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bs.length; i++) {
			// Example: {0x0A, (byte) 0xFF} gives "0AFF".
			buf.append(toHexString(bs[i]));
		}
		return buf.toString();
	}

	/** Two upper-case hex digits. */
	public static String toHexString(byte b) {
		// Masking with 0xff stops negative bytes from sign-extending, so -1 gives "FF" rather than
		// "FFFFFFFF".
		String hex = Integer.toHexString(b & 0xff).toUpperCase();
		return hex.length() == 1 ? "0" + hex : hex;
	}

	public static byte[] hexString2ByteArray(String hex) {
		// Example: "0AFF" gives {10, -1}; an odd final character is ignored, and a non-hex pair
		// throws NumberFormatException.
		byte[] bs = new byte[hex.length() / 2];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bs;
	}

	/** The character of one PIN-block nibble (0..15 as a hex digit); other values as the character itself. */
	public static char backchar(byte b) {
		// Example: 10 gives 'A'; a negative byte such as -48 becomes the char 208 through the
		// mask.
		if (b >= 0 && b < 16) {
			return Character.toUpperCase(Character.forDigit(b, 16));
		}
		return (char) (b & 0xff);
	}

	/** Byte-wise exclusive or, over the length of the shorter array. */
	public static byte[] xor(byte[] a, byte[] b) {
		// Example: arrays of lengths 3 and 5 give 3 bytes, so the extra bytes of the longer one
		// are dropped.
		int n = Math.min(a.length, b.length);
		byte[] r = new byte[n];
		for (int i = 0; i < n; i++) {
			r[i] = (byte) (a[i] ^ b[i]);
		}
		return r;
	}

	/** The int of four bytes, big-endian. */
	public static int byte2int(byte[] bs) {
		// Arrays shorter than four bytes still work through bytes2Int, giving the value of the
		// bytes present.
		return bytes2Int(bs, false);
	}

	/** The bytes padded at the end with pad up to size; longer arrays are returned as they are. */
	public static byte[] fill2Size(byte[] bs, int size, byte pad) {
		// A null input counts as empty, so null with size 4 and pad 0x20 gives four 0x20 bytes.
		if (bs == null) {
			bs = new byte[0];
		}
		if (bs.length >= size) {
			return bs;
		}
		byte[] r = new byte[size];
		System.arraycopy(bs, 0, r, 0, bs.length);
		for (int i = bs.length; i < size; i++) {
			r[i] = pad;
		}
		return r;
	}

	public static String[] base64Encode(byte[][] values) {
		if (values == null) {
			return null;
		}
		String[] r = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// A null array gives null, and null elements stay null at the same positions.
			r[i] = values[i] == null ? null : Base64.encode(values[i]);
		}
		return r;
	}

	public static byte[][] base64Decode(String[] values) throws NetSignAgentException {
		if (values == null) {
			return null;
		}
		byte[][] r = new byte[values.length][];
		for (int i = 0; i < values.length; i++) {
			// One element that cannot be decoded aborts the whole call with -1011.
			r[i] = values[i] == null ? null : decode(values[i]);
		}
		return r;
	}

	/** The certificate of its DER encoding. */
	public static X509Certificate generateCertificate(byte[] cert) throws Exception {
		// Needs the INFOSEC provider registered by the static block; malformed input makes
		// generateCertificate throw a CertificateException.
		return (X509Certificate) CertificateFactory.getInstance("X.509", "INFOSEC").generateCertificate(new ByteArrayInputStream(cert));
	}

	/** The public key of its DER encoding (SubjectPublicKeyInfo), RSA or SM2; null when it is neither. */
	public static PublicKey getRSAPublicKey(byte[] encoded) {
		// Tries the RSA, SM2 and EC factories of INFOSEC in that order and returns the first key
		// that parses; any failure, including an algorithm the provider lacks, moves on to the
		// next, and null follows when all three fail.
		String[] algs = { "RSA", "SM2", "EC" };
		for (int i = 0; i < algs.length; i++) {
			try {
				return KeyFactory.getInstance(algs[i], "INFOSEC").generatePublic(new X509EncodedKeySpec(encoded));
			} catch (Exception e) {
				// try the next algorithm
			}
		}
		return null;
	}

	/** The key pair fields of a key-store answer: the Base64 public key, then the Base64 of the returned key data. */
	public static String[] genKeyPairResult(NSMessage res) {
		String[] r = new String[2];
		// Either entry stays null when the response lacks that field.
		if (res.getPublicKey() != null) {
			r[0] = Base64.encode(res.getPublicKey().getEncoded());
		}
		if (res.getCryptoText() != null) {
			r[1] = Base64.encode(res.getCryptoText());
		}
		return r;
	}

	/** Symmetric encryption (mode 1) or decryption (mode 2) of bytes; see the stream form. */
	public static byte[] symmCipher(byte[] data, byte[] key, byte[] iv, String alg, String modePadding, int mode) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole input and output are held in memory, so this suits small data only.
		symmCipher(new ByteArrayInputStream(data), out, key, iv, alg, modePadding, mode);
		return out.toByteArray();
	}

	/** SM4 of a stream: mode SM4ECB.ENC_MOD encrypts, any other decrypts; ECB without iv, CBC with it; PKCS#5 padding. */
	public static void symmCipherSM4(InputStream in, OutputStream out, byte[] key, byte[] iv, int mode) throws NetSignAgentException {
		try {
			Cipher cipher = Cipher.getInstance(iv == null ? "SM4/ECB/PKCS5Padding" : "SM4/CBC/PKCS5Padding", "INFOSEC");
			// Only SM4ECB.ENC_MOD encrypts and any other mode decrypts; every failure, including
			// during decryption, is reported as code -1015.
			symmCipher(cipher, in, out, key, iv, "SM4", mode == SM4ECB.ENC_MOD ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
		} catch (Exception e) {
			throw new NetSignAgentException(-1015, e.toString());
		}
	}

	/** Decrypts in with one key and encrypts the plain text with another, into out. */
	public static void symmReWrap(InputStream in, OutputStream out, byte[] decKey, byte[] decIv, String decAlg, String decModePadding,
			byte[] encKey, byte[] encIv, String encAlg, String encModePadding) throws Exception {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// The full plain text is buffered in memory between the decrypting and the encrypting
		// pass.
		symmCipher(in, plain, decKey, decIv, decAlg, decModePadding, Cipher.DECRYPT_MODE);
		symmCipher(new ByteArrayInputStream(plain.toByteArray()), out, encKey, encIv, encAlg, encModePadding, Cipher.ENCRYPT_MODE);
	}

	/** As symmReWrap, SM4 taking the place of an algorithm named "SM4" on either side. */
	public static void symmReWrapSM4(InputStream in, OutputStream out, byte[] decKey, byte[] decIv, String decAlg, byte[] encKey,
			byte[] encIv, String encAlg) throws Exception {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Names are compared ignoring case; a non-SM4 side picks ECB or CBC by whether its IV is
		// null, always with PKCS5 padding and the platform's default provider.
		if ("SM4".equalsIgnoreCase(decAlg)) {
			symmCipherSM4(in, plain, decKey, decIv, SM4ECB.DEC_MOD);
		} else {
			symmCipher(in, plain, decKey, decIv, decAlg, decIv == null ? "/ECB/PKCS5Padding" : "/CBC/PKCS5Padding", Cipher.DECRYPT_MODE);
		}
		InputStream plainIn = new ByteArrayInputStream(plain.toByteArray());
		if ("SM4".equalsIgnoreCase(encAlg)) {
			symmCipherSM4(plainIn, out, encKey, encIv, SM4ECB.ENC_MOD);
		} else {
			symmCipher(plainIn, out, encKey, encIv, encAlg, encIv == null ? "/ECB/PKCS5Padding" : "/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE);
		}
	}

	/** Sends the request through the given manager (long or short connection as configured); the caller checks the result code. */
	public static NSMessageOpt sendMsgAndCheck(NSMessage req, CommunitorManager cm) throws NetSignAgentException {
		NSMessageOpt resp;
		try {
			// The connection-pool setting chooses between long and short connections; a
			// NetSignAgentException passes through unchanged, and any other exception becomes
			// -1006 with its toString.
			if (NetSignAgentRes.isUseConnectionPool()) {
				resp = cm.sendMessageUsingLongConnection(req);
			} else {
				resp = cm.sendMessageUsingShrotConnection(req);
			}
		} catch (NetSignAgentException e) {
			throw e;
		} catch (Exception e) {
			throw new NetSignAgentException(-1006, e.toString());
		}
		return resp;
	}

}
