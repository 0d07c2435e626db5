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

public class NetSignAgentUtil {

	static {
		if (Security.getProvider("INFOSEC") == null)
			// 安全提供程序未注册时由应用自己添加
			Security.addProvider(new InfosecProvider());
	}

	public static X509Certificate getCertificateFromP7(String p7b) {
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
			FastPkcs7 fxPKCS7 = new FastPkcs7();
			fxPKCS7.pkcs7SignedData(p7b);

			Item signCertItem = fxPKCS7.getSignCert();
			byte[] bsCert = DerUtil.getItemDataAndTag(p7b, signCertItem);
			return new X509CertificateObjectFX(bsCert);
		} catch (Exception e) {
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

	static String encode(byte[] bytes) {
		return Base64.encode(bytes);
	}

	static byte[] decode(String text) throws NetSignAgentException {
		try {
			return Base64.decode(text);
		} catch (Exception e) {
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
		req.setClientId(NetSignAgentRes.getClientId());

		return req;
	}

	static byte[] checkOrZip(byte[] bytes, NSMessage req) throws NetSignAgentException {
		try {
			new GZIPInputStream(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			if (!e.getMessage().toLowerCase().startsWith("not in gzip format"))
				throw new NetSignAgentException(-1014, e.getMessage());
			return checkAndZip(bytes, req);
		}
		req.setZipMode(true);
		return bytes;
	}

	static byte[] checkAndZip(byte[] bytes, NSMessage req) throws NetSignAgentException {
		if (!NetSignAgentRes.isZipMode() || bytes.length < NetSignAgentRes.getMinZipSize()) {
			req.setZipMode(false);
			return bytes;
		}

		req.setZipMode(true);
		try {
			return GZipUtil.zip(bytes);
		} catch (IOException e) {
			if (NetSignAgent.getDebugWriter() != null)
				NetSignAgent.getDebugWriter().println(new StringBuffer().append(new Date()).append(" Zip message failed, ").append("the error code is ").append(-1012).append(", the error is ").append(e.getMessage()).toString());
			throw new NetSignAgentException(-1012, e.getMessage());
		}
	}

	static byte[] checkAndEncrypt(byte[] bytes, NSMessage req) throws NetSignAgentException {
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
			req.setCommunicateMode(1);
			return bytes;
		}
	}

	static byte[] checkAndDecrypt(byte[] bytes, int commMode) throws NetSignAgentException {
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

	static byte[] checkAndUnzip(byte[] bytes, boolean isZipped) throws NetSignAgentException {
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

	static void checkAndSetTSA(String tsaText, NSMessage req) throws NetSignAgentException {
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
	static NetSignResult attachedVerifyResult(NSMessageOpt res) throws NetSignAgentException {
		Map map = new HashMap();
		byte plainText[] = checkAndDecrypt(res.getPlainText(), res.getCommunicateMode());
		plainText = checkAndUnzip(plainText, res.isZipMode());
		map.put("Result_Num", new StringBuffer(String.valueOf(res.getResult())).toString());
		map.put("Byte_Array_Plain_Text", plainText);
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

	static ArrayList pdfVerifyResult(NSMessageOpt res) {
		return res.getPDFVerifyResults();
	}

	static ArrayList xmlVerifyResult(NSMessageOpt res) {
		return res.getXmlVerifyResults();
	}

	static NetSignResult detachedVerifyResult(NSMessageOpt res) {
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

	static NetSignResult TSASigVerifyResult(NSMessageOpt res) {
		Map map = new HashMap();
		map.put("TSA_Gen_Time", res.getTSAGenerateTime());
		return new NetSignResult(map);
	}

	static NetSignResult rawVerifyResult(NSMessageOpt res) {
		Map map = new HashMap();
		if (res.getUsedTSA())
			map.put("TSA_Gen_Time", res.getTSAGenerateTime());
		if (res.getDigestAlg() != null)
			map.put("DIGEST_ALG", res.getDigestAlg());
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
	static NetSignResult signatureResult(NSMessage res) throws NetSignAgentException {
		Map map = new HashMap();
		byte signText[] = checkAndDecrypt(res.getCryptoText(), res.getCommunicateMode());
		signText = checkAndUnzip(signText, res.isZipMode());
		map.put("Base64_Signed_Text", signText);
		if (res.getUsedTSA())
			map.put("Base64_TSA_Text", res.getTSAText());
		return new NetSignResult(map);
	}

	static NetSignResult xmlSignatureResult(NSMessage res) throws NetSignAgentException {
		Map map = new HashMap();
		byte signText[] = checkAndDecrypt(res.getCryptoText(), res.getCommunicateMode());
		signText = checkAndUnzip(signText, res.isZipMode());
		map.put("Base64_Signed_Text", signText);
		map.put("Signature_Id", res.getXmlSigID());
		if (res.getUsedTSA())
			map.put("Base64_TSA_Text", res.getTSAText());
		return new NetSignResult(map);
	}

	/*
	 * PDF Encrypt Result
	 */
	static NetSignResult pdfEncryptResult(NSMessage res) throws NetSignAgentException {
		Map map = new HashMap();
		map.put("Pdf_Encrypt_Text", res.getCryptoText());
		return new NetSignResult(map);
	}

	/*
	 * PDF Sign Result
	 */
	static NetSignResult pdfSignatureResult(NSMessage res) throws NetSignAgentException {
		Map map = new HashMap();
		map.put("Base64_Signed_Text", res.getCryptoText());
		return new NetSignResult(map);
	}



	/*
	 * Envelope processors
	 */
	static NetSignResult envelopeResult(NSMessage res) throws NetSignAgentException {
		Map map = new HashMap();
		byte cryptoText[] = checkAndUnzip(res.getCryptoText(), res.isZipMode());
		map.put("Base64_Enveloped_Text", cryptoText);
		return new NetSignResult(map);
	}

	static NetSignResult decryptEnvelopeResult(NSMessageOpt res) throws NetSignAgentException {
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
		if (res.getSignSubject() != null) {
			map.put("Sign_Subject", res.getSignSubject());
			map.put("Sign_Ser_Number", res.getSignSerNumber());
			map.put("Sign_Issuer_Subject", res.getSignIssuerSubject());
			map.put("Sign_Start_Time", res.getSignStartTime());
			map.put("Sign_End_Time", res.getSignEndtime());
		}
		return new NetSignResult(map);
	}

	static PublicKey transpublickey(PublicKey pubkey) throws NetSignAgentException {
		try {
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

	static X509Certificate transcertificate(X509Certificate cert) throws NetSignAgentException {
		try {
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
		if (NetSignAgent.getDebugWriter() != null)
			NetSignAgent.getDebugWriter().println(new StringBuffer(String.valueOf(msg)).append(am != null ? am.getString() : "").toString());
	}

	/**
	 * 根据配置对DN项进行排序
	 */
	static String getDN(String dn) {
		if (dn == null || dn.equals("")) {
			return dn;
		}
		switch (NetSignAgentRes.getOrderDN()) {
		case 0:
			return dn;
		case 1:
			if (DNItemReverseUtil.isDNReversed(dn)) {
				return DNItemReverseUtil.reverse(dn);
			} else
				return dn;
		case 2:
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

	static NetSignResult barcodeResult(NSMessageOpt res) throws NetSignAgentException {
		Map map = new HashMap();
		map.put("BarCode_Symbology", res.getBcSymbology());
		return new NetSignResult(map);
	}

	public static byte[] digest(byte msg[], String alg) {
		try {
			MessageDigest md = MessageDigest.getInstance(alg, "INFOSEC");
			return md.digest(msg);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		}
	}

	static byte[] getSignatureInPKCS7(byte[] p7, X509Certificate cert) {
		PublicKey k = cert.getPublicKey();
		if (k instanceof RSAPublicKey) {
			RSAPublicKey rsaK = (RSAPublicKey) k;
			int keyLength = rsaK.getModulus().bitLength() / 8;
			byte[] signed = new byte[keyLength];
			System.arraycopy(p7, p7.length - keyLength, signed, 0, keyLength);
			return signed;
		} else {
			int i = p7.length - 64;
			byte[] signed = null;

			boolean matched = false;
			// search backward for an OCTET STRING (0x04) whose content ends
			// exactly at the end of p7, and return that content
			for (; i > 0; i--) {
				int l = 0;

				if (p7[i] != 0x04)
					continue;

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
					System.arraycopy(p7, p7.length - l, signed, 0, l);
					return signed;
				}
			}
			return null;
		}
	}

	static void setVerifyResult(byte[] plainText, X509Certificate cert, boolean needCert, NetSignResult result) {
		if (plainText != null && plainText.length > 0) {
			result.setResult("Byte_Array_Plain_Text", plainText);
		}
		if (cert != null) {
			result.setResult("Sign_Subject", cert.getSubjectDN().getName());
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

}
