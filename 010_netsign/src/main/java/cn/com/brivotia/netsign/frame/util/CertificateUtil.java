/*
 * Static helpers for X.509 certificates and distinguished names. They parse DER or Base64/PEM
 * certificate bytes through a provider-specific CertificateFactory, and pull the authority and
 * subject key identifiers out of extension bytes by walking DER tag-length headers by hand. They
 * also build an SM2 certificate by patching a template with a CSR's public key and re-signing it.
 * Key identifiers come back as lowercase hex strings. The DN helpers normalise comma-separated
 * strings so two DNs compare equal regardless of case, spacing or component order.
 */
package cn.com.brivotia.netsign.frame.util;

import cn.com.brivotia.asn1.x509.X509Extensions;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.SDFJNI;
import cn.com.brivotia.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class CertificateUtil {

	/**
	 * 获取证书的颁发者密钥标识(AuthorityKeyIdentifier中的keyIdentifier)
	 * 
	 * @param cert
	 *            证书
	 * @return 十六进制的密钥标识, 不存在时返回null
	 */
	public static String getIssuerKid(X509Certificate cert) {
		// The extension value is an OCTET STRING wrapping the AuthorityKeyIdentifier SEQUENCE, so
		// the two unwraps below reach the SEQUENCE contents, whose first element carries tag 0x80
		// when keyIdentifier is present.
		byte[] issuerkid = cert
				.getExtensionValue(X509Extensions.AuthorityKeyIdentifier
						.getId());
		if (issuerkid == null || issuerkid.length == 0) {
			return null;
		}
		issuerkid = getInnerValue(issuerkid);
		issuerkid = getInnerValue(issuerkid);

		// Only the [0] keyIdentifier is accepted; contents starting with any other tag yield null.
		if ((issuerkid[0] & 0xff) == 0x80) {
			issuerkid = getInnerValue(issuerkid);

			// A leading zero byte keeps BigInteger positive; toString(16) then drops leading zero
			// digits, e.g. key bytes 0a ff give "aff".
			byte[] tmpkid = new byte[issuerkid.length + 1];
			System.arraycopy(issuerkid, 0, tmpkid, 1, issuerkid.length);
			return new java.math.BigInteger(tmpkid).toString(16);
		} else {
			return null;
		}
	}

	/**
	 * Returns the content bytes of one DER TLV in bs, ignoring its tag, and rejects lengths beyond
	 * the available bytes; any bytes after the content are ignored. Short-form example: 04 03 aa
	 * bb cc gives aa bb cc.
	 */
	private static byte[] getInnerValue(byte[] bs) {
		// 00-19 --> 30 17 04 15 99 74 5f ca c0 a3 97 9c 1f 39 db 35 f6 a9 33 8c
		// 20-39 --> 02 0f 35 12 93 4a 4e c0 68 e3 fb a3 5d 28 ec 34 ae 65 83
		// 40-59 --> 0d 89
		byte[] inner = null;

		if (bs == null || bs.length < 2) {
			throw new IllegalArgumentException("Illegal DER encoding");
		}

		// 如果第二个字节(长度位)的第一个位为 0
		// 那么它的长度就是这一个字节所代表的值,然后从第三个元素开始就是实际的数据按长度值赋值到inner.length
		if ((bs[1] & 0xff) < 128) {
			int length = bs[1] & 0xff;
			if (length > bs.length - 2) {
				throw new IllegalArgumentException("Illegal DER length: " + length);
			}
			inner = new byte[length];

		}

		else {
			// 如果第二个字节(长度位)的第一个位为 1
			// 那么后xx个字节(xx就是bs[1]的值减掉0x80,比如0x82 - 0x80 = 2)
			// 转换成int,就是实际的数据长度
			// 0040-0059 --> 18 19 82 02 5f 02 81 80
			// inner[0-607]

			// 如果长度值的最高位为1, 转成BigInteger会成为负数
			// 将其前面加上00就是正整数
			// 0040-0059 --> 18 19 82 07 8a 00 82 c2 13
			// inner[0-1930]
			int lengthOfLength = (bs[1] & 0xff) - 128;
			// Content starts after the tag, the length byte and lengthOfLength length octets; a
			// length byte of 0x80 gives lengthOfLength 0 and is rejected.
			int start = 2 + lengthOfLength;
			if (lengthOfLength <= 0 || start > bs.length) {
				throw new IllegalArgumentException("Illegal DER encoding");
			}
			byte[] bsLength = new byte[lengthOfLength];
			System.arraycopy(bs, 2, bsLength, 0, lengthOfLength);
			
			if(bsLength[0] < 0){
				byte[] tmp = new byte[bsLength.length + 1];
				System.arraycopy(bsLength, 0, tmp, 1, bsLength.length);
				bsLength = tmp;
			}
			
			BigInteger bigLength = new BigInteger(bsLength);
			// Comparing as BigInteger before intValue() stops an oversized length from wrapping to
			// a small or negative int.
			if (bigLength.compareTo(BigInteger.valueOf(bs.length - start)) > 0) {
				throw new IllegalArgumentException("Illegal DER length: " + bigLength);
			}

			int dataLength = bigLength.intValue();
			inner = new byte[dataLength];
			
			System.arraycopy(bs, start, inner, 0, inner.length);

			return inner;
		}

		System.arraycopy(bs, 2, inner, 0, inner.length);

		return inner;
	}

	/**
	 * Any read or parse failure is logged and turned into null, as is a null path or a missing
	 * file.
	 */
	public static X509Certificate generateCertificate(String file) {
		if (file == null) {
			return null;
		}

		File f = new File(file);
		if (!f.exists()) {
			return null;
		}

		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			// 生成证书
			byte[] bs = new byte[in.available()];
			in.read(bs);

			return generateCertificate(bs);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {

			}
		}
	}

	public static X509Certificate generateCertificate(byte[] cert)
			throws Exception {
		// 判断输入的是二进制证书还是BASE64（.cer文件含BEGIN）
		ByteArrayInputStream in = null;
		// 0x30 is the DER SEQUENCE tag, so such input is taken as binary; anything else is treated
		// as Base64 text, with or without PEM armour.
		if (cert[0] == 0x30) {
			// 如果收到的是原始证书数据。
			int lengthOfLength = (cert[1] & 0xff) - 128;
			if (lengthOfLength <= 0) {
				throw new CertificateException("Illegal code: 30 "
						+ (cert[1] & 0xff));
			}

			// 解读证书的长度,得到证书真实字节数，并检验
			byte[] lengthBytes = new byte[lengthOfLength];
			System.arraycopy(cert, 2, lengthBytes, 0, lengthOfLength);
			int length = (new BigInteger(lengthBytes)).intValue();
			// The declared length must match the remaining bytes exactly, so trailing data rejects
			// the input; e.g. 30 82 01 0a needs 266 more bytes, 270 in total.
			if (length <= 0 || length != cert.length - 2 - lengthOfLength) {
				throw new CertificateException("Illegal length: " + length);
			}

			in = new ByteArrayInputStream(cert);
		} else {
			// 如果输入的是BASE64的证书
			String head = "-----BEGIN CERTIFICATE-----";
			String tail = "-----END CERTIFICATE-----";
			String b64Cert = new String(cert);
			if (b64Cert.indexOf(head) > -1) {
				// Both armour lines are removed; the remaining text is trimmed and Base64 decoded.
				b64Cert = b64Cert.replaceFirst(head, "").replaceFirst(tail, "");
			}
			byte[] certTmp = Base64.decode(b64Cert.trim());
			in = new ByteArrayInputStream(certTmp);
		}

		// The factory comes from the named provider, which must be registered or getInstance
		// throws NoSuchProviderException.
		CertificateFactory cf = CertificateFactory.getInstance("X.509FX",
				"INFOSEC");

		X509Certificate certificate = (X509Certificate) cf
				.generateCertificate(in);
		// 检查证书有效性
		try {
			// Reading the subject name acts as a validity probe; a certificate whose subject
			// cannot be read is returned as null rather than thrown.
			certificate.getSubjectDN().getName();
		} catch (Exception e) {
			return null;
		}

		return certificate;
	}

	/**
	 * Returns the SubjectKeyIdentifier as two-digit lowercase hex per byte; without the extension
	 * it falls back to hashing the public key.
	 */
	public static String getSubjectKid(X509Certificate cert) {
		byte[] subkid = cert.getExtensionValue(X509Extensions.SubjectKeyIdentifier.getId());

		if (subkid == null || subkid.length == 0) {
			return getSubjectKid(cert.getPublicKey());
		}

		// 跳过外层和内层OCTET STRING的标签与长度(共4字节)
		byte[] tmp = new byte[subkid.length - 4];
		// The four-byte skip assumes both headers use single-byte lengths, which holds when the
		// identifier is shorter than 126 bytes.
		System.arraycopy(subkid, 4, tmp, 0, tmp.length);
		subkid = tmp;
		String kidStr = "";
		String tmp1 = null;
		// Each byte becomes exactly two hex digits, e.g. 0x0a gives "0a" and 0xff gives "ff".
		for (int i = 0, length = subkid.length; i < length; i++) {
			tmp1 = Integer.toHexString(0xff & subkid[i]);
			kidStr += (tmp1.length() == 1 ? ("0" + tmp1) : tmp1);
		}

		return kidStr;
	}

	/**
	 * Derives a key identifier as the SHA-1 digest of the bytes picked out of the key's encoding
	 * by the ASN1Util calls, hex-encoded two digits per byte: 40 characters for a 20-byte digest.
	 */
	public static String getSubjectKid(PublicKey pubk) {
		byte[] subkid = null;

		byte[] keyBs = pubk.getEncoded(); // 取出公钥的编码
		keyBs = ASN1Util.getValue(keyBs); // 删除外部编码
		keyBs = ASN1Util.getObject(keyBs, 1); // 取出位串体
		keyBs = ASN1Util.getValue(keyBs); // 取出位串内容
		try {
			MessageDigest dig = MessageDigest.getInstance("SHA1");

			subkid = dig.digest(keyBs);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
		}

		String kidStr = "";
		for (int i = 0, length = subkid.length; i < length; i++) {
			String tmp = Integer.toHexString(0xff & subkid[i]);
			kidStr += (tmp.length() == 1 ? ("0" + tmp) : tmp);
		}

		return kidStr;
	}

	/**
	 * Returns the encoding of the element at index 6 inside the certificate's second-level
	 * segment, as located by DERSegment.
	 */
	public static byte[] getPublicKey(byte[] cert) {
		DERSegment seg = new DERSegment(cert);
		// UNFORMATTED--SEQUENCE-SEQUENCE-|
		seg = seg.getInnerDERSegment().getInnerDERSegment();
		// FORMATTED--SEQUENCE-01-INTEGER-SEQUENCE-SEQUENCE---
		// VERSION SERIALNUMBER SIGNATUREALGID
		// UNFORMATTED--SEQUENCE--|
		// FORMATTED--SEQUENCE-01-INTEGER-SEQUENCE-SEQUENCE--
		// ISSUER VALIDITY SUBJECT
		// UNFORMATTED--null--|
		// FORMATTED--null-UNFORMATTED-null-null-|
		// FORMATTED--SEQUENCE--UNFORMATTED-UNFORMATTED-UNFORMATTED-02-->
		// PUBLICKEYALGID BITSTRING
		return seg.getDERSegment(6).getEncoded();
	}

	/**
	 * 根据CSR PKCS10请求文件生成SM2证书
	 * 
	 * @param p10
	 *            CSR文件
	 * @param rootPriKey
	 *            签发该证书的CA私匙
	 * @param baseCert
	 *            制作证书的基础模板证书 此证书已有证书结构、扩展内容、只需要替换公钥和签发
	 * @return 证书的二进制文件
	 * 
	 * @exception NoSuchAlgorithmException
	 *                包含不可用或不支持的加密算法时的异常
	 * @exception CryptoException
	 *                加密算法过程中出现的其他异常
	 */
	public static byte[] generateSM2CertificateByP10(byte[] p10,
			byte[] rootPriKey, byte[] baseCert)
			throws NoSuchAlgorithmException, CryptoException,
			NoSuchProviderException {
		// The template is copied so the caller's baseCert stays unchanged while the key and
		// signature are overwritten.
		byte[] cert = new byte[baseCert.length];
		System.arraycopy(baseCert, 0, cert, 0, baseCert.length);

		// 从CSR中获取sm2公钥
		DERSegment seg = new DERSegment(p10);
		// The element at index 2, two levels into the CSR, is taken as its public key encoding.
		seg = seg.getInnerDERSegment().getInnerDERSegment().getDERSegment(2);
		byte[] pubk = seg.getEncoded();

		byte[] head = new byte[]{48, (byte)82,  48, 12, 6, 7, 42, (byte)134, 72, (byte)206, 61, 2, 1, 2, 1, 7, 3, 66, 0, 4};
		// The fixed prefix locates where the template's public key encoding begins; 84 bytes from
		// the CSR key are then written over it in place, so the template and the CSR must encode
		// keys with the same length.
		int pubkIndex = ByteArray.find(cert, head);
		System.arraycopy(pubk, 0, cert, pubkIndex, 64 + 4 + 1 + 15);
		
		// 获取证书tbs待签数据
		seg = new DERSegment(cert);
		// The TBS part is read only after the key swap, so the signature covers the new key.
		seg = seg.getInnerDERSegment().getDERSegment(0);
		byte[] tbs = seg.getEncoded();

		// 签发该tbs数据
		byte[] signed = SDFJNI.SM2SignWithExternalKey(tbs, "SM3", rootPriKey, null, null);

		// The first 64 bytes of the signer's output are written over the last 64 bytes of the
		// certificate.
		System.arraycopy(signed, 0, cert, cert.length - 64, 64);

		return cert;
	}

	/**
	 * 去除dn中分隔符前后空格
	 */
	public static String trimDN(String dn) {

		// Example: "C=cn , O=x" becomes "C=cn,O=x"; the last appended comma is cut off before
		// returning.
		String[] temp = dn.split(",");

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < temp.length; i++) {
			buffer.append(temp[i].trim() + ",");
		}
		String value = buffer.toString();
		return value.substring(0, value.length() - 1);
	}

	/**
	 * 转换DN.以","作分割.
	 */
	public static String turnDN(String DN) {
		// Reverses component order and trims each part, e.g. "C=cn,O=x,CN=a" gives
		// "CN=a,O=x,C=cn".
		String[] temp = DN.split(",");
		String turnDN = temp[temp.length - 1].trim();
		for (int i = temp.length - 2; i >= 0; i--) {
			turnDN = turnDN + "," + temp[i].trim();
		}
		return turnDN;
	}

	/**
	 * 判断dn1是否等于dn2
	 */
	public static boolean dnEquals(String dn1, String dn2) {
		// Case is folded and spacing normalised first, so "o=a  b" and "O=A B" compare equal.
		dn1 = dn1.toUpperCase();
		dn2 = dn2.toUpperCase();

		dn1 = trimDNDeep(dn1);
		dn2 = trimDNDeep(dn2);

		try {
			if (dn1.equals(dn2)) {
				return true;
			}

			// When the strings differ, components are compared as sets: equal counts and every dn2
			// part found in sorted dn1 mean equal, regardless of order.
			String[] splitdn1 = dn1.split(",");
			String[] splitdn2 = dn2.split(",");

			if (splitdn1.length != splitdn2.length) {
				return false;
			}

			// binarySearch needs a sorted array; only splitdn1 is sorted because only it is
			// searched.
			Arrays.sort(splitdn1);

			for (int i = 0; i < splitdn1.length; i++) {
				if (Arrays.binarySearch(splitdn1, splitdn2[i]) < 0) {
					return false;
				}
			}
		} catch (Exception e) {
			// Any exception during comparison is reported as not equal.
			return false;
		}

		return true;
	}

	/**
	 * 去除dn中分隔符前后空格, 并将连续空白字符合并为一个空格
	 */
	private static String trimDNDeep(String dn) {

		// Whitespace around commas is removed first; then tabs and line breaks become spaces and
		// runs of spaces shrink to one.
		dn = trimDN(dn);

		dn = dn.replaceAll("\t", " ");
		dn = dn.replaceAll("\n", " ");
		dn = dn.replaceAll("\r", " ");
		dn = dn.replaceAll("( )+", " ");

		return dn;
	}

	/**
	 * Demonstrates dnEquals: the two DNs differ in component order and inner spacing, and the call
	 * prints true.
	 */
	public static void main(String[] args) throws Exception {
		String dn1 = "C=cn,O=CFCA     TEST CA,OU=CNAPS,OU=Enterprises,CN=041";
		String dn2 = "OU=CNAPS,C=cn,O=CFCA TEST CA,OU=Enterprises,CN=041";
		System.out.println(dnEquals(dn1, dn2));
	}

}
