/*
 * Reads fields of an X.509 certificate by numeric selector. getCertificateDetail maps type codes
 * 1–28 to one of these: the version, the hex serial, the issuer or subject DN or one of its parts,
 * a validity date, or the Base64 of a raw extension value. getDNMessage splits a DN string into
 * seven fixed slots, which types 4–10 and 14–20 index into. GetUserInfoByOid separately unwraps
 * one extension, found by OID, into text.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jcajce.util.encoders.Base64;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * NetSign Java 版本
 * 
 * 获取证书扩展域的信息类
 */
public class ExtendInfoUtil {

	/**
	 * 获取证书扩展域的信息
	 * @param cert  java证书
	 * @param type  返回类型
	 * @return
	 */
	public String getCertificateDetail(X509Certificate cert, int type) {
		String result = null;
		String [] issuerMsg = null;
		String [] subjectMsg = null;
		// The DN is parsed only for the ranges that read it; for other types both arrays stay
		// null, and their cases never touch them.
		if (type >= 4 && type <= 10 ) {
			issuerMsg = this.getDNMessage( cert.getIssuerDN().toString() );
		} else if (type >= 14 && type <= 20 ) {
			subjectMsg = this.getDNMessage( cert.getSubjectDN().toString() );
		}
		
		// The slot order is 0 C, 1 O, 2 OU, 3 ST, 4 CN, 5 L, 6 E, so type 8 reads issuerMsg[4],
		// the issuer CN. Any type outside 1–28 returns null.
		switch (type) {
		case 1:
			result = "" + cert.getVersion();
			break;
		case 2:
			// Hex without leading zeros: serial 255 gives "ff".
			result = cert.getSerialNumber().toString(16);
			break;
		case 3:
			result = cert.getIssuerDN().toString();
			break;
		case 4:
			result = issuerMsg[0];
			break;
		case 5:
			result = issuerMsg[1];
			break;
		case 6:
			result = issuerMsg[2];
			break;
		case 7:
			result = issuerMsg[3];
			break;
		case 8:
			result = issuerMsg[4];
			break;
		case 9:
			result = issuerMsg[5];
			break;
		case 10:
			result = issuerMsg[6];
			break;
		case 11:
			result = formatDate(cert.getNotBefore());
			break;
		case 12:
			result = formatDate(cert.getNotAfter());
			break;
		case 13:
			result = cert.getSubjectDN().toString();
			break;
		case 14:
			result = subjectMsg[0];
			break;
		case 15:
			result = subjectMsg[1];
			break;
		case 16:
			result = subjectMsg[2];
			break;
		case 17:
			result = subjectMsg[3];
			break;
		case 18:
			result = subjectMsg[4];
			break;
		case 19:
			result = subjectMsg[5];
			break;
		case 20:
			result = subjectMsg[6];
			break;
		case 21:
			
			// getExtensionValue returns the DER OCTET STRING wrapper, so the Base64 covers the
			// wrapped bytes. When the certificate lacks the extension it returns null, and result
			// stays null.
			byte[] utmp = cert.getExtensionValue("2.5.29.15");
			if (utmp != null) {
				result = new String(Base64.encode(utmp));
			}		
			break;
		case 22:
			try {
				List list = cert.getExtendedKeyUsage();
				if (list != null) {
					String str = list.toString();
					// List.toString gives "[a, b]", and the substring strips the brackets, so the
					// OIDs are encoded as "a, b". On a parse failure result stays null.
					result = new String(Base64.encode(str.substring(1, str.length() - 1).getBytes()));
				}
			} catch (CertificateParsingException e1) {
				e1.printStackTrace();
			}
			break;
		case 23:
			
			byte[] tmp = cert.getExtensionValue("2.5.29.32");
			
			if (tmp != null) {
				result = new String(Base64.encode(tmp));
			}
			
			break;
			
		case 24:
			
			byte[] ptmp = cert.getExtensionValue("2.5.29.33");
			
			if (ptmp != null) {
				result = new String(Base64.encode(ptmp));
			}
			
			break;
		
		case 25:
			
			byte[] btmp = cert.getExtensionValue("2.5.29.19");
			
			if (btmp != null) {
				result = new String(Base64.encode(btmp));
			}
			
			break;
			
		case 26:
			
			byte[] pctmp = cert.getExtensionValue("2.5.29.36");
			
			if (pctmp != null) {
				result = new String(Base64.encode(pctmp));
			}
			
			break;
			
		case 27:
			
			byte[] ctmp = cert.getExtensionValue("2.5.29.31");
			
			if (ctmp != null) {
				result = new String(Base64.encode(ctmp));
			}
			
			break;
		case 28:
			
			byte[] etmp = cert.getExtensionValue("1.2.156.2316");
			
			if (etmp != null) {
				result = new String(Base64.encode(etmp));
			}
			
			break;
		}
		return result;
	} 
	
	
	private String formatDate(Date date) {
		// Builds a new formatter on each call and uses the JVM default time zone. The output is
		// always 14 digits, for example 20240101120000.
		DateFormat defaultFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateStr = defaultFormatter.format(date);
		
		return dateStr;
	}
	
	
	private String [] getDNMessage(String dn) {
		// Attributes that are not found stay null, and a null or empty DN returns all seven as
		// null.
		String [] result = new String [7];
		
		if (dn == null || dn.equals("")) {
			return result;
		}
		
		
		// Splits on any comma or semicolon not preceded by a backslash, so "CN=a\,b, O=x" gives
		// "CN=a\,b" and " O=x"; the escape stays in the value.
		String [] tmp = dn.split("(?<!\\\\)[,;]");

		for (int i = 0; i < tmp.length; i++){			
			String entry = tmp[i];			
	        // The value is everything after the first "=", and an entry with no "=" is skipped.
	        String[] doub = entry.split("=", 2);
	        if (doub.length < 2) {
	        	continue;
	        }
	        // Keys match case-sensitively after trimming, and a repeated key overwrites the
	        // earlier one, so with two OU entries the last wins.
	        if (doub[0].trim().equals("C")) {
	        	result[0] = doub[1].trim();
	        } else if (doub[0].trim().equals("O")) {
	        	result[1] = doub[1].trim();
	        } else if (doub[0].trim().equals("OU")) {
	        	result[2] = doub[1].trim();
	        } else if (doub[0].trim().equals("ST")) {
	        	result[3] = doub[1].trim();
	        } else if (doub[0].trim().equals("CN")) {	
	        	result[4] = doub[1].trim();
	        } else if (doub[0].trim().equals("L")) {
	        	result[5] = doub[1].trim();
	        } else if (doub[0].trim().equals("E")) {
	        	result[6] = doub[1].trim();
	        }
		}

		
		return result;
	}
	
	/**
	 * 获取证书扩展域中 Oid 对应的值
	 * @param certificate
	 * @param Oid
	 * @return  String
	 */
	public String GetUserInfoByOid(X509Certificate certificate, String Oid){
		String result = null;
		// Null when the certificate has no extension with this OID, so the method returns null.
		byte[] tmp = certificate.getExtensionValue(Oid);
		if (tmp != null) {
			// The extension's value, taken out of its OCTET STRING: the text of a DER string, else
			// the value's bytes decoded with the platform charset.
			byte[] value = ASN1OctetString.getInstance(tmp).getOctets();
			try {
				// A value that is not an ASN.1 string type throws here, either on parsing or on
				// the cast, and falls back to the raw bytes.
				result = ((ASN1String) ASN1Primitive.fromByteArray(value)).getString();
			} catch (Exception e) {
				result = new String(value);
			}
		}
		
		return result;
	}
}
