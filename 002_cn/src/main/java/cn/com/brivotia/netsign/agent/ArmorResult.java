/*
 * Wraps a key-to-value result map and reads entries back as byte arrays, strings or a certificate.
 * Serial-number strings are reformatted by the mode from NetSignAgentRes.getSNMode, and subject or
 * issuer strings pass through NetSignAgentUtil.getDN. Static helpers split a buffer of decimal
 * length-prefixed fields into form items and named file items. Other helpers pull a signer
 * certificate from PKCS#7 data and extract single certificate fields chosen by a
 * CertIdentification code.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.asn1.ASN1InputStream;
import cn.com.brivotia.asn1.DERBitString;
import cn.com.brivotia.asn1.DERInputStream;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.asn1.DERObjectIdentifier;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.asn1.misc.NetscapeCertType;
import cn.com.brivotia.asn1.x509.X509Extension;
import cn.com.brivotia.asn1.x509.X509Extensions;
import cn.com.brivotia.jce.provider.X509CertificateObjectFX;
import cn.com.brivotia.jce.provider.fastparser.DerUtil;
import cn.com.brivotia.jce.provider.fastparser.FastPkcs7;
import cn.com.brivotia.jce.provider.fastparser.Item;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArmorResult
{

	public static final String SIGN_TEXT = "sign_text"; //the default result key for sign text..
	public static final String Sign_ID = "sign_id";
	public static final String PLAIN_TEXT = "plain_text"; //the default result key for plain text 
	public static final String ENC_TEXT = "enc_text";//the default result key for enc text
	public static final String TSA_TEXT = "tsa_text";//the default result key for tsa text
	
	/**
	 * getStringResult treats the serial-number and subject/issuer keys below specially.
	 * getCertificateBasicInfo fills only the SIGN_ subject, serial, issuer and two time keys, and
	 * writes the times as yyyyMMddHHmmss strings.
	 */
	public static final String SIGN_CERT = "sign_cert";
	public static final String TSA_GEN_TIME = "tsa_gen_time";
	public static final String SIGN_SUBJECT = "sign_subject";
	public static final String SIGN_SER_NUMBER = "sign_ser_number";
	public static final String SIGN_ISSUER = "sign_issuer";
	public static final String SIGN_START_TIME = "sign_start_time";
	public static final String SIGN_END_TIME = "sign_end_time";
	public static final String ENC_SUBJECT = "enc_subject";
	public static final String ENC_SER_NUMBER = "enc_ser_number";
	public static final String ENC_ISSUER = "enc_issuer";
	public static final String ENC_START_TIME = "enc_start_time";
	public static final String ENC_END_TIME = "enc_end_time";


	/**
	 * Stays null after the no-argument constructor until setResults is called, so setResults must
	 * come before any instance getter.
	 */
	private Map results = null;

	public ArmorResult()
	{
	}

	public ArmorResult(Map results)
	{
		// The caller's map is stored by reference, so later changes to it show through this
		// object.
		this.results = results;
	}

	/**
	 * To get the results map in the object
	 * @return
	 */
	public Map getResults()
	{
		return results;
	}

	/**
	 * set the results in the object
	 * @param results
	 */
	public void setResults(Map results)
	{
		this.results = results;
	}

	/**
	 * Starts at the decimal value of the first 8 bytes plus 16. Each file entry is an 8-digit
	 * total length, an 8-digit name length, the name bytes and then the content. The total length
	 * counts the name-length field, the name and the content, but not its own 8 digits.
	 */
	public static Map<String,byte[]> getFileItemsBytes(byte[] byteResults) throws NetSignAgentException
	{
		try
		{
			Map<String,byte[]> items = new HashMap<String,byte[]>();

			// skip the form section, whose length is in the first 8 bytes
			int pos = Integer.parseInt(new String(byteResults, 0, 8), 10) + 16;
			//parse the result
			int fLen = 0;
			int fNameLen = 0;
			String fName = null;
			byte[] fContent = null;
			while (pos < byteResults.length)
			{
				// With a 1-byte name and 4 content bytes, fLen is 8 + 1 + 4 = 13, and the whole
				// entry spans 8 + 13 = 21 bytes.
				fLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
				pos += 8;

				fNameLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
				pos += 8;

				// The name is decoded from fNameLen bytes with the platform default charset.
				fName = new String(byteResults, pos, fNameLen);
				pos += fNameLen;

				// The content length is what is left of fLen after the name-length field and the
				// name: 13 - 1 - 8 = 4 in the example above.
				fContent = new byte[fLen - fNameLen - 8];
				System.arraycopy(byteResults, pos, fContent, 0, fLen - fNameLen - 8);
				pos += fLen - fNameLen - 8;

				// A repeated name replaces the earlier entry, so only the last content for a name
				// is kept.
				items.put(fName, fContent);
			}
			return items;

		}
		catch (Throwable t)
		{
			// Any failure becomes code -1021 with the cause's message, including a non-digit
			// length, a negative array size or a read past the end.
			throw new NetSignAgentException(-1021, t.getMessage());
		}
	}

	/**
	 * The first 8 ASCII digits give formsLen, an end offset measured from the start of the buffer.
	 * Items follow from offset 8, each an 8-digit length and then that many bytes. For example,
	 * "00000019" followed by "00000003abc" moves pos from 8 to 16 to 19 and yields one item,
	 * "abc".
	 */
	public static byte[][] getFormItemsBytes(byte[] byteResults) throws NetSignAgentException
	{
		try
		{
			List items = new ArrayList();
			int pos = 0;
			int formsLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
			pos += 8;
			// Both tests reduce to formsLen <= 0, since 8 > formsLen + 7 only when formsLen < 1.
			if (formsLen == 0 || pos > formsLen + 7)
			{
				// no form items
			}
			else
			{
				int iLen;
				while (pos < formsLen)
				{
					iLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
					pos += 8;

					byte[] item = new byte[iLen];
					System.arraycopy(byteResults, pos, item, 0, iLen);
					pos += iLen;
					items.add(item);
				}
			}

			// An empty form section gives null, not an empty array.
			if (items.size() == 0)
				return null;

			byte[][] bytes = new byte[items.size()][];
			for (int i = 0, size = items.size(); i < size; i++)
				bytes[i] = (byte[]) items.get(i);

			return bytes;

		}
		catch (Throwable t)
		{
			// Parse and bounds failures surface as code -1020.
			throw new NetSignAgentException(-1020, t.getMessage());
		}
	}

	/**
	 * Gives null for a missing key or a null value. A value of any type other than byte[] raises
	 * -1019.
	 */
	public byte[] getByteArrayResult(String key) throws NetSignAgentException
	{
		Object o = results.get(key);
		if (o == null)
			return null;

		if (o instanceof byte[])
		{
			return (byte[]) o;
		}

		throw new NetSignAgentException(-1019, "The result is not a byte array");
	}

	/**
	 * byte[] values are returned through NetSignAgentUtil.encode. String values are reformatted
	 * for serial and DN keys and otherwise returned as is. Values of any other type raise -1018.
	 */
	public String getStringResult(String key) throws NetSignAgentException
	{
		Object o = results.get(key);
		if (o == null)
			return null;

		if (o instanceof byte[])
		{
			return NetSignAgentUtil.encode((byte[]) o);
		}
		else if (o instanceof String)
		{
			if (SIGN_SER_NUMBER.equals(key) || ENC_SER_NUMBER.equals(key))
			{
				String sn = (String) o;
				// Mode 1 pads an odd-length hex string with a leading '0', so "abc" becomes
				// "0abc". Mode 2 reads the string as hex and returns it in decimal, so "ff"
				// becomes "255", and a non-hex string throws an unchecked NumberFormatException.
				// Any other mode returns the stored string unchanged.
				switch (NetSignAgentRes.getSNMode())
				{
					case 1:
							sn = (sn.length() % 2 == 0 ? sn : '0' + sn);
						break;
					case 2:
							BigInteger snbi = new BigInteger(sn, 16);
							return snbi.toString(10);
				}
				return sn;
			}
			else if (SIGN_SUBJECT.equals(key) || SIGN_ISSUER.equals(key) ||
				ENC_SUBJECT.equals(key) || ENC_ISSUER.equals(key))
			{
				return NetSignAgentUtil.getDN((String) o);
			}
			return (String) o;
		}
		throw new NetSignAgentException(-1018, "The result is not a String");
	}

	public X509Certificate getSignCert() throws NetSignAgentException
	{
		// A SIGN_CERT value that is not an X509Certificate throws ClassCastException here, before
		// the null test.
		X509Certificate certificate = (X509Certificate)results.get(SIGN_CERT);
		if(certificate==null)
			throw new NetSignAgentException(-1017, "The SignCert is NULl");		
		return certificate;
	}

	public String getCertExtensionValue(String OIDValue)
			throws NetSignAgentException
	{
		X509Certificate signcert = getSignCert();
		if(signcert==null)
			throw new NetSignAgentException(-1017, "The SignCert is NULl");  	
		// getExtensionValue yields the DER OCTET STRING that wraps the extension, or null when the
		// extension is absent. In the null case getExtern fails and reports -1017.
		return getExtern(signcert.getExtensionValue(OIDValue));
	}

	/**
	 * Decodes pSignData with NetSignAgentUtil.decode, parses it as PKCS#7 SignedData and copies
	 * the signer certificate's tag and content bytes to build the certificate. Any failure prints
	 * the stack trace to System.out and returns null.
	 */
	public static X509Certificate getCertificateFromP7(String pSignData)
	{
		try
		{
			byte[] p7b = NetSignAgentUtil.decode(pSignData);
			FastPkcs7 fxPKCS7 = new FastPkcs7();
			fxPKCS7.pkcs7SignedData(p7b);
			Item signCertItem = fxPKCS7.getSignCert();
			byte[] bsCert = DerUtil.getItemDataAndTag(p7b, signCertItem);
			return new X509CertificateObjectFX(bsCert);
		} catch (Exception e)
		{
			e.printStackTrace(System.out);
			return null;
		}
	}


	/**
	 * The serial is stored as unpadded lowercase hex from BigInteger.toString(16). The DNs are
	 * stored through toString. Reading them back with getStringResult then applies the serial mode
	 * and getDN.
	 */
	public static ArmorResult getCertificateBasicInfo(X509Certificate pCertificate) throws
			NetSignAgentException, ServerProcessException,
			CertificateEncodingException
	{
		HashMap map = new HashMap();
		map.put(SIGN_SUBJECT, pCertificate.getSubjectDN().toString());
		map.put(SIGN_SER_NUMBER, pCertificate.getSerialNumber().
				toString(16));
		map.put(SIGN_ISSUER, pCertificate.getIssuerDN().toString());
		map.put(SIGN_START_TIME, formatDate(pCertificate.getNotBefore()));
		map.put(SIGN_END_TIME, formatDate(pCertificate.getNotAfter()));
		return new ArmorResult(map);

	}

	public static byte[] getCertificateInfo(X509Certificate pCertificate, int nInfoType) throws
			NetSignAgentException
	{
		return ArmorResult.getCertificateDetail(pCertificate,nInfoType);
	}
	
	/**
	 * Encodes src to bytes in srcEncoding and reads those bytes back as destEncoding. The -1027
	 * exception thrown inside the try is caught by the handler below and rethrown as -1050 with
	 * the same message. A null destEncoding also ends as -1050.
	 */
	public String convertStr(String src, String srcEncoding, String destEncoding) throws
			NetSignAgentException
	{
		try{
		if(src==null || srcEncoding==null)
			throw new NetSignAgentException(-1027, "The src or srcEncoding is NULL");
		return new String(src.getBytes(srcEncoding),destEncoding);
		}catch(Exception e){
			throw new NetSignAgentException(-1050,e.getMessage());
		}
	}
	
	/**
	 * Each case builds one field as a string or bytes and passes it through
	 * NetSignAgentUtil.encode. The decode at the end turns that back into bytes. Null is returned
	 * when the field is absent, the type code matches no case, or the value is null.
	 */
	private static byte[] getCertificateDetail(X509Certificate cert,int type) throws NetSignAgentException{
	  	String result = null;
	  	String[] issuerMsg = null;
	  	String[] subjectMsg = null;
	  	// The issuer DN is parsed only for codes 0x21 to 0x23 and the subject DN only for 0x31 to
	  	// 0x34. This fills the array that the matching cases further down index.
	  	if(type>=CertIdentification.SGD_CERT_ISSUER_CN && type<=CertIdentification.SGD_CERT_ISSUER_OU)
	  	  	issuerMsg=getDNMessage(cert.getIssuerDN().toString());
	  	else if(type>=CertIdentification.SGD_CERT_SUBJECT_CN && type<=CertIdentification.SGD_CERT_SUBJECT_EMAIL)
	  		subjectMsg=getDNMessage(cert.getSubjectDN().toString());
	  	switch(type){
	  	  case CertIdentification.SGD_CERT_VERSION:{
	  	      String value = Integer.toString(cert.getVersion());
	  	      if (value != null)
	  	        result = NetSignAgentUtil.encode(value.getBytes());
	  			break;
	  	  }
	  	  case CertIdentification.SGD_CERT_SERIAL:{
	  	      String serialNumber = cert.getSerialNumber().toString(16);
	  	      if (serialNumber != null)
	  	        result = NetSignAgentUtil.encode(serialNumber.getBytes());
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_CERT_ISSUER:{
	  	      String dn = cert.getIssuerDN().toString();
	  	        if (dn != null)
	  	          result = NetSignAgentUtil.encode(dn.getBytes());
	  				break;
	  	  }
	  	  case CertIdentification.SGD_CERT_VALID_TIME:{
	  	        // Joins the two Date.toString texts with "-", so the result follows the default
	  	        // locale and time zone.
	  	        result = NetSignAgentUtil.encode( (cert.getNotBefore()+"-"
	  	            +cert.getNotAfter()).getBytes());
	  	        break;
	  	  }
	  	  case CertIdentification.SGD_CERT_SUBJECT:{
	  	        String subject = cert.getSubjectDN().toString();
	  	        if (subject != null)
	  	          result = NetSignAgentUtil.encode(subject.getBytes());
	  	        break;
	  	  }
	  	  case CertIdentification.SGD_CERT_DER_PUBLIC_KEY:{
	  	      if (cert.getPublicKey().getEncoded() != null)
	  	        result = NetSignAgentUtil.encode(cert.getPublicKey().
	  	            getEncoded());
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_CERT_DER_EXTENSIONS:{
	  	        String extention = null;
	  	        Set<String> set = cert.getCriticalExtensionOIDs();
	  	        if (set != null)
	  	        for(String oid:set)
	  	          extention = extention == null ? oid : extention + oid;
	  	          if (extention != null)
	  	            result = NetSignAgentUtil.encode(extention.getBytes());
	  	          break;
	  	  }
	  	  case CertIdentification.SGD_EXT_AUTHORITYKEYIDENTIER_INFO:{
	  	      // The full DER OCTET STRING encoding from getExtensionValue is returned, not just
	  	      // the inner extension value. The same holds for each extension case up to CRL
	  	      // distribution points.
	  	      if (cert.getExtensionValue("2.5.29.35") != null)
	  	        result = NetSignAgentUtil.encode(cert.getExtensionValue(
	  	            "2.5.29.35"));
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_SUBJECTKEYIDENTIFIER_INFO:{
	  	      if (cert.getExtensionValue("2.5.29.14") != null)
	  	        result = NetSignAgentUtil.encode(cert.getExtensionValue(
	  	            "2.5.29.14"));
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_KEYUSAGE_INFO:{
	  	      if (cert.getExtensionValue("2.5.29.15") != null)
	  	        result = NetSignAgentUtil.encode(cert.getExtensionValue(
	  	            "2.5.29.15"));
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_PRIVATEKEYUSAGEPERIOD_INFO:{
	  	      if (cert.getExtensionValue("2.5.29.16") != null)
	  	        result = NetSignAgentUtil.encode(cert.getExtensionValue(
	  	            "2.5.29.16"));
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_CERTIFICATEPOLICIES_INFO:{
	  	      if (cert.getExtensionValue("2.5.29.32") != null)
	  	        result = NetSignAgentUtil.encode(cert.getExtensionValue(
	  	            "2.5.29.32"));
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_POLICYMAPPINGS_INFO:{
	  	      if (cert.getExtensionValue("2.5.29.33") != null)
	  	        result = NetSignAgentUtil.encode(cert.getExtensionValue(
	  	            "2.5.29.33"));
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_BASICCONSTRAINTS_INFO:{
	  	      if (cert.getExtensionValue("2.5.29.19") != null)
	  	        result = NetSignAgentUtil.encode(cert.getExtensionValue(
	  	            "2.5.29.19"));
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_POLICYCONSTRAINTS_INFO:{
	  	      if (cert.getExtensionValue("2.5.29.36") != null)
	  	        result = NetSignAgentUtil.encode(cert.getExtensionValue(
	  	            "2.5.29.36"));
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_EXTKEYUSAGE_INFO:{
	  	      if (cert.getExtensionValue("2.5.29.37") != null)
	  	        result = NetSignAgentUtil.encode(cert.getExtensionValue(
	  	            "2.5.29.37"));
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_CRLDISTRIBUTIONPOINTS_INFO:{
	  	      if (cert.getExtensionValue("2.5.29.31") != null)
	  	        result = NetSignAgentUtil.encode(cert.getExtensionValue(
	  	            "2.5.29.31"));
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_NETSCAPE_CERT_TYPE_INFO:{
	  	      NetscapeCertType certType = null;
	  	      try
	  	      {
	  	        // This works only when cert is an X509CertificateObjectFX. The inner value is read
	  	        // as a BIT STRING. A different class, a missing extension or a parse error is
	  	        // silently caught and leaves result null.
	  	        X509CertificateObjectFX certificateObjectFX = (
	  	            X509CertificateObjectFX) cert;
	  	        X509Extensions extensions = certificateObjectFX.
	  	            getX509CertificateStructure().getTBSCertificate().getExtensions();
	  	        DERObjectIdentifier netscapeCertType = new
	  	            DERObjectIdentifier("2.16.840.1.113730.1.1");
	  	        X509Extension extension = extensions.getExtension(netscapeCertType);
	  	        byte[] extValue = extension.getValue().getOctets();
	  	        ASN1InputStream asn1InputStream = new ASN1InputStream(extValue);
	  	        certType = new NetscapeCertType((DERBitString) asn1InputStream.
	  	            readObject());
	  	      } catch (Exception e) {}
	  	      if (certType != null)
	  	        result = NetSignAgentUtil.encode(certType.getBytes());
	  	      break;
	  	  }
	  	  case CertIdentification.SGD_EXT_SELFDEFINED_EXTENSION_INFO:{
	  	      String priExtention = null;
	  	      // Non-critical extension OIDs are joined with no separator, in the same way as the
	  	      // critical ones above.
	  	      Set<String> set = cert.getNonCriticalExtensionOIDs();
	  	      if (set != null)
	  	      for (String value : set)
	  	        priExtention = priExtention == null ? value : priExtention + value;
	  	      if (priExtention != null)
	  	        result = NetSignAgentUtil.encode(priExtention.getBytes());
	  	      break;
	}
   case CertIdentification.SGD_CERT_ISSUER_CN:{
	    	// The array slots come from getDNMessage: 4 is CN, 1 is O, 2 is OU and 6 is E.
	    	if(issuerMsg[4]!=null)
	    		result = NetSignAgentUtil.encode(issuerMsg[4].getBytes());
	    	break;
    }
    case CertIdentification.SGD_CERT_ISSUER_O:{
    	    if(issuerMsg[1]!=null)
    	        result = NetSignAgentUtil.encode(issuerMsg[1].getBytes());
    	    break;
   }
   case CertIdentification.SGD_CERT_ISSUER_OU:{
   	     	if(issuerMsg[2]!=null)
   	     		result = NetSignAgentUtil.encode(issuerMsg[2].getBytes());
   	     	break;
   }
    case CertIdentification.SGD_CERT_SUBJECT_CN:{
    	    if(subjectMsg[4]!=null)
    	      result = NetSignAgentUtil.encode(subjectMsg[4].getBytes());
    	    break;
    	    }
    case CertIdentification.SGD_CERT_SUBJECT_O:{
    	    if(subjectMsg[1]!=null)
    	     result = NetSignAgentUtil.encode(subjectMsg[1].getBytes());
    	    break;
    }
    case CertIdentification.SGD_CERT_SUBJECT_OU:{
    	    if(subjectMsg[2]!=null)
    	        result = NetSignAgentUtil.encode(subjectMsg[2].getBytes());
    	    break;
    }
    case CertIdentification.SGD_CERT_SUBJECT_EMAIL:{
    	    if(subjectMsg[6]!=null)
    	        result = NetSignAgentUtil.encode(subjectMsg[6].getBytes());
    	    break;
    }
    case CertIdentification.SGD_CERT_NOTBEFORE_TIME:{
    	    if(cert.getNotBefore()!=null)
    	        result = NetSignAgentUtil.encode(Long.toString(cert.getNotBefore().getTime()).getBytes());
    	    break;
    }
    case CertIdentification.SGD_CERT_NOTAFTER_TIME:{
    	    if(cert.getNotAfter()!=null)
    	        result = NetSignAgentUtil.encode(Long.toString(cert.getNotAfter().getTime()).getBytes());
    	    break;
}
	}
	// The encode and decode round trip gives every case the same byte[] return form.
	if(result!=null)
		return NetSignAgentUtil.decode(result);
	return null;
}

  /**
   * Reads the outer OCTET STRING, parses its content as a second DER object and calls that
   * object's public no-argument getString through reflection. Types without getString throw
   * NoSuchMethodException, which is reported as -1017.
   */
  private static String getExtern(byte[] extensionByte) throws NetSignAgentException
  {
    String externvalue = null;
    try
    {
      ByteArrayInputStream bint = new ByteArrayInputStream(extensionByte);
      DERInputStream dint = new DERInputStream(bint);
      DEROctetString doct = (DEROctetString) dint.readObject();
      byte[] octets = doct.getOctets();

      bint = new ByteArrayInputStream(octets);
      dint = new DERInputStream(bint);
      DERObject dobj = dint.readObject();

      Class dobjClass = dobj.getClass();

      Class realClass = Class.forName(dobjClass.getName());

      Method getStringMethod = realClass.getMethod("getString", null);

      externvalue = (String) getStringMethod.invoke(dobj, null);
    } catch (Exception ex)
    {
      throw new NetSignAgentException(-1017,ex.getMessage());
    }
    return externvalue;
  }

  private static String formatDate(Date date)
  {
    // A new formatter is made on each call. It uses the default time zone and gives fourteen
    // digits, year through second.
    DateFormat defaultFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
    return defaultFormatter.format(date);
  }

  /**
   * Little-endian order: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
   */
  private byte[] IntToByteArray(int n)
  {
    byte[] b = new byte[4];
    b[0] = (byte) (n & 0xff);
    b[1] = (byte) (n >> 8 & 0xff);
    b[2] = (byte) (n >> 16 & 0xff);
    b[3] = (byte) (n >> 24 & 0xff);
    return b;
  }

  /**
   * Returns seven slots in the order C, O, OU, ST, CN, L, E. All slots stay null for a null or
   * empty DN. Fields are split on a comma or semicolon not preceded by a backslash. Keys are
   * matched exactly after trimming, so a longer key such as EMAILADDRESS is ignored. When a key
   * repeats, such as two OU fields, the last value wins.
   */
  private static String[] getDNMessage(String dn)
  {
    String[] result = new String[7];

    if (dn == null || dn.equals(""))
      return result;
    //split the dn string into per field
    String[] fields = dn.split("(?<!\\\\)[,;]");
    for (int i = 0; i < fields.length; i++)
    {
      String entry = fields[i];
      // The value is everything after the first "=", and an entry without "=" is skipped.
      String[] pair = entry.split("=", 2);
      if (pair.length < 2)
        continue;
      if (pair[0].trim().equals("C"))
        result[0] = pair[1].trim();
      else if (pair[0].trim().equals("O"))
        result[1] = pair[1].trim();
      else if (pair[0].trim().equals("OU"))
        result[2] = pair[1].trim();
      else if (pair[0].trim().equals("ST"))
        result[3] = pair[1].trim();
      else if (pair[0].trim().equals("CN"))
        result[4] = pair[1].trim();
      else if (pair[0].trim().equals("L"))
        result[5] = pair[1].trim();
      else if (pair[0].trim().equals("E"))
        result[6] = pair[1].trim();
    }

    return result;
  }

  /**
   * the normal cert identification..
   */
  public static  interface CertIdentification
  {
    /** 证书版本 */
    public static final int        SGD_CERT_VERSION              = 0x00000001;

    /** 证书序列号 */
    public static final int        SGD_CERT_SERIAL               = 0x00000002;

    /** 证书颁发者 */
    public static final int        SGD_CERT_ISSUER               = 0x00000005;

    /** 证书有效期 */
    public static final int        SGD_CERT_VALID_TIME           = 0x00000006;

    /** 证书拥有者 */
    public static final int        SGD_CERT_SUBJECT              = 0x00000007;

    /** 证书公钥信息 */
    public static final int        SGD_CERT_DER_PUBLIC_KEY       = 0x00000008;

    /** 证书扩展项信息 */
    public static final int        SGD_CERT_DER_EXTENSIONS       = 0x00000009;

    /** 颁发者密钥标识符 */
    public static final int        SGD_EXT_AUTHORITYKEYIDENTIER_INFO = 0x00000011;

    /** 使用者密钥标识符 */
    public static final int        SGD_EXT_SUBJECTKEYIDENTIFIER_INFO = 0x00000012;

    /** 密钥用途 */
    public static final int        SGD_EXT_KEYUSAGE_INFO         = 0x00000013;

    /** 私钥有效期 */
    public static final int        SGD_EXT_PRIVATEKEYUSAGEPERIOD_INFO = 0x00000014;

    /** 证书策略 */
    public static final int        SGD_EXT_CERTIFICATEPOLICIES_INFO = 0x00000015;

    /** 策略映射 */
    public static final int        SGD_EXT_POLICYMAPPINGS_INFO   = 0x00000016;

    /** 基本限制 */
    public static final int        SGD_EXT_BASICCONSTRAINTS_INFO = 0x00000017;

    /** 策略约束 */
    public static final int        SGD_EXT_POLICYCONSTRAINTS_INFO = 0x00000018;

    /** 扩展密钥用法 */
    public static final int        SGD_EXT_EXTKEYUSAGE_INFO      = 0x00000019;

    /** 分发点标识 */
    public static final int        SGD_EXT_CRLDISTRIBUTIONPOINTS_INFO = 0x0000001A;

    /** 网景属性 */
    public static final int        SGD_EXT_NETSCAPE_CERT_TYPE_INFO = 0x0000001B;

    /** 自定义扩展项 */
    public static final int        SGD_EXT_SELFDEFINED_EXTENSION_INFO = 0x0000001C;

    /** 颁发者CN */
    public static final int        SGD_CERT_ISSUER_CN            = 0x00000021;

    /** 颁发者O */
    public static final int        SGD_CERT_ISSUER_O             = 0x00000022;

    /** 颁发者OU */
    public static final int        SGD_CERT_ISSUER_OU            = 0x00000023;

    /** 拥有者CN */
    public static final int        SGD_CERT_SUBJECT_CN           = 0x00000031;

    /** 拥有者O */
    public static final int        SGD_CERT_SUBJECT_O            = 0x00000032;

    /** 拥有者OU */
    public static final int        SGD_CERT_SUBJECT_OU           = 0x00000033;

    /** 拥有者EMAIL */
    public static final int        SGD_CERT_SUBJECT_EMAIL        = 0x00000034;

    /** 有效期起始日期 */
    public static final int        SGD_CERT_NOTBEFORE_TIME       = 0x00000035;

    /** 有效期终止日期 */
    public static final int        SGD_CERT_NOTAFTER_TIME        = 0x00000036;

  }
}
