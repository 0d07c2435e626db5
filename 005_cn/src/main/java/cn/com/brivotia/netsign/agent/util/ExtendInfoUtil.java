/*
 * Extracts certificate details as strings: getCertificateDetail picks one field by a numeric type
 * code, and GetUserInfoByOid returns one extension's value by OID. For type codes 4–10 and 14–20,
 * getDNMessage first splits the issuer or subject DN into a fixed seven-slot array, which the code
 * then indexes. Dates go through formatDate as yyyyMMddHHmmss text, and several codes return a raw
 * extension encoding in Base64. An unknown code, an absent extension or a missing DN attribute
 * yields null. No state is held between calls.
 */
package cn.com.brivotia.netsign.agent.util;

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

public class ExtendInfoUtil {

	/**
	 * 
	 * @param cert 证书对象
	 * @param type 证书信息标识
	 * @return 证书信息
	 */
	public String getCertificateDetail(X509Certificate cert, int type) {
		String result = null;
		String[] issuerMsg = null;
		String[] subjectMsg = null;
		
		// DN parsing runs only for the codes that read it, so the other array stays null; only
		// cases 4–10 and 14–20 index these arrays.
		if (type >= 4 && type <= 10) {
			issuerMsg = getDNMessage(cert.getIssuerDN().toString());
		} else if (type >= 14 && type <= 20) {
			subjectMsg = getDNMessage(cert.getSubjectDN().toString());
		}

		switch (type) {
		case 1:
			result = cert.getVersion() + "";
			break;
		case 2:
			// Gives the serial in lowercase hex without leading zeros, e.g. 255 gives "ff".
			result =cert.getSerialNumber().toString(16);
			break;
		case 3:
			result=cert.getIssuerDN().toString();
			break;
		case 4:
			result =issuerMsg[0];
			break;
		case 5:
			result =issuerMsg[1];
			break;
		case 6:
			result =issuerMsg[2];
			break;
		case 7:
			result =issuerMsg[3];
			break;
		case 8:
			result =issuerMsg[4];
			break;
		case 9:
			result =issuerMsg[5];
			break;
		case 10:
			result =issuerMsg[6];
			break;
		case 11:
			result =formatDate(cert.getNotBefore());
			break;
		case 12:
			result =formatDate(cert.getNotAfter());
			break;
		case 13:
			result =cert.getSubjectDN().toString();
			break;
		case 14:
			result =subjectMsg[0];
			break;
		case 15:
			result =subjectMsg[1];
			break;
		case 16:
			result =subjectMsg[2];
			break;
		case 17:
			result =subjectMsg[3];
			break;
		case 18:
			result =subjectMsg[4];
			break;
		case 19:
			result =subjectMsg[5];
			break;
		case 20:
			result =subjectMsg[6];
			break;
		case 21:
			// getExtensionValue returns the DER OCTET STRING that wraps the extension, and that
			// whole wrapper is Base64-encoded here, as in cases 23–28.
			byte[] utmp = cert.getExtensionValue("2.5.29.15");
			if(utmp!=null){
				result =new String(Base64.encode(utmp));
			}
			break;
		case 22:
			try {
				List list = cert.getExtendedKeyUsage();
				if(list != null){
					// List.toString gives e.g. "[1.3.6.1.5.5.7.3.1, 1.3.6.1.5.5.7.3.2]", which
					// loses its brackets before encoding with the platform charset; an empty list
					// gives an empty string.
					String str=list.toString();
					//去掉前后中括号
					result =new String(Base64.encode(str.substring(1, str.length()-1).getBytes()));
				}
			} catch (CertificateParsingException e1) {
				// On a parse failure the trace is printed and the result stays null.
				e1.printStackTrace();
			}
			break;
		case 23:
			byte[] tmp = cert.getExtensionValue("2.5.29.32");
			if(tmp!=null){
				result =new String(Base64.encode(tmp));
			}
			break;
		case 24:
			byte[] ptmp = cert.getExtensionValue("2.5.29.33");
			if(ptmp!=null){
				result =new String(Base64.encode(ptmp));
			}
			break;
		case 25:
			byte[] btmp = cert.getExtensionValue("2.5.29.19");
			if(btmp!=null){
				result =new String(Base64.encode(btmp));
			}
			break;
		case 26:
			byte[] pctmp = cert.getExtensionValue("2.5.29.36");
			if(pctmp!=null){
				result =new String(Base64.encode(pctmp));
			}
			break;
		case 27:
			byte[] ctmp = cert.getExtensionValue("2.5.29.31");
			if(ctmp!=null){
				result =new String(Base64.encode(ctmp));
			}
			break;
		case 28:
			byte[] etmp = cert.getExtensionValue("1.2.156.2316");
			if(etmp!=null){
				result =new String(Base64.encode(etmp));
			}
			break;
		// Codes outside 1–28 leave the result null.
		default:
			break;
		}
		return result;

	}
	/**
	 * 日期格式化
	 * 
	 * @param date
	 *            待转换的日期
	 * @return 返回Date对象的yyyyMMddHHmmss类型日期字符串
	 */
	private String formatDate(Date date) {
			// A new formatter per call, since SimpleDateFormat is not thread-safe; output is 14
			// digits in the JVM default time zone.
			DateFormat defaultFormatter = new SimpleDateFormat(
					"yyyyMMddHHmmss");
		String dateStr = defaultFormatter.format(date);
		return dateStr;
	}
	
	/**
	 * 将“CN=name,OU=unit,O=org,ST=province,L=city,C=CN,E=user@example.com”
	 * 的DN解析出来 
	 * @param dn	证书的dn值
	 * @return		解析出的字符串数组
	 */
	
	 private String[] getDNMessage(String dn){
         // Slots: 0 C, 1 O, 2 OU, 3 ST, 4 CN, 5 L, 6 E, matching type codes 4–10 and 14–20; an
         // absent attribute stays null.
         String[] result = new String[7];
         if((dn == null)||(dn.equals(""))){
                  return result;
         }
         // Splits on ',' or ';' unless preceded by a backslash, so "CN=a\,b,O=x" gives "CN=a\,b"
         // and "O=x", with the backslash kept in the value.
         String[] tmp = dn.split("(?<!\\\\)[,;]");
         
         for(int i = 0; i < tmp.length; i++){
                  String entry = tmp[i];
                  // The value is everything after the first '=', an entry with no '=' is skipped,
                  // and a repeated attribute keeps its last value.
                  String[] doub = entry.split("=", 2);
                  if(doub.length < 2){
                           continue;
                  }
                  // Attribute names must match exactly after trimming, so a lowercase "c" is
                  // ignored.
                  if(doub[0].trim().equals("C")){
                           result[0] = doub[1].trim();
                  }
                  else if(doub[0].trim().equals("O")){
                           result[1] = doub[1].trim();
                  }
                  else if(doub[0].trim().equals("OU")){
                           result[2] = doub[1].trim();
                  }
                  else if(doub[0].trim().equals("ST")){
                           result[3] = doub[1].trim();
                  }
                  else if(doub[0].trim().equals("CN")){
                           result[4] = doub[1].trim();
                  }
                  else if(doub[0].trim().equals("L")){
                           result[5] = doub[1].trim();
                  }
                  else if(doub[0].trim().equals("E")){
                           result[6] = doub[1].trim();
                  }
         }
         return result;
	}
    
	 /**
	  * 该方法通过获取证书中的扩展项来获取其扩展信息
	  * @param certificate  证书对象
	  * @param Oid   所要扩展项oid号,字符型
	  * @return      对应oid的扩展项
	  */
	public String GetUserInfoByOid(X509Certificate certificate, String Oid) {
		String result = null;
		byte[] tmp = certificate.getExtensionValue(Oid);
		if (tmp != null) {
			// The extension's value, taken out of its OCTET STRING: the text of a DER string, else
			// the value's bytes decoded with the platform charset, so non-text bytes can be altered.
			byte[] value = ASN1OctetString.getInstance(tmp).getOctets();
			try {
				// A non-string ASN.1 value fails the cast and malformed bytes fail parsing; both
				// reach the fallback.
				result = ((ASN1String) ASN1Primitive.fromByteArray(value)).getString();
			} catch (Exception e) {
				result = new String(value);
			}
		}
		return result;
	}
}
