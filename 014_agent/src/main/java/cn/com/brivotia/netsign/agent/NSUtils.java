/*
 * Static helpers for loading and caching .properties bundles, making decimal random strings,
 * locating and cutting out the SignatureData element of signed XML, comparing XML while ignoring
 * whitespace, and building a one-line key=value record of a verification.
 * getSigPositionInB2B_B2CXML produces the position pair that getSigStrInB2B_B2CXML and
 * deleteSigFromXML take, as main shows.
 */
package cn.com.brivotia.netsign.agent;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

class NSUtils {

	static final String NODE_NAME_SIGNATURE = "SignatureData>";
	/**
	 * This is the length of "<SignatureData>": 1 for '<' plus 14, so start + 15 is the first index
	 * inside the element.
	 */
	static final int NODE_NAME_SIGNATURE_LENGTH = 15;

	/**
	 * Loaded bundles are cached under confHome, a colon and propName; a null confHome becomes
	 * "null" in the key.
	 */
	static HashMap reses = new HashMap();

	/**
	 * Uses confHome if it is set, or else the system property named envName (HOME by default). For
	 * example, "/etc/ns" and "agent" give "/etc/ns/agent.properties", and a trailing slash or
	 * backslash is not doubled. If no directory is known, the file is missing or reading fails,
	 * the method returns null and caches nothing, so the next call tries again.
	 */
	static ResourceBundle getResource(String propName, String confHome, String envName) {
		ResourceBundle res = (ResourceBundle)reses.get(new StringBuffer(String.valueOf(confHome)).append(":").append(propName).toString());
		if(res != null) return res;
		String confFile = "";
		if(confHome != null && !confHome.equals("")) {
			confFile = (!confHome.endsWith("/") && !confHome.endsWith("\\"))?
                      new StringBuffer(String.valueOf(confHome)).append("/").append(propName).append(".properties").toString():
                      new StringBuffer(String.valueOf(confHome)).append(propName).append(".properties").toString();
		}
		else {
			if(envName==null || envName.equals("")) envName = "HOME";
			confFile = System.getProperty(envName);
			if(confFile == null || confFile.equals("")) {
			}
			else {
				confFile = (!confFile.endsWith("/") && !confFile.endsWith("\\"))?
                          new StringBuffer(String.valueOf(confFile)).append("/").append(propName).append(".properties").toString():
                          new StringBuffer(String.valueOf(confFile)).append(propName).append(".properties").toString();
			}
		}
		FileInputStream in = null;
		try {
			if(confFile != null && !confFile.equals("")) {
				File f = new File(confFile);
				if(f.exists()) {
					in = new FileInputStream(f);
					res = new PropertyResourceBundle(in);
				}
			}

		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try{
				if(in != null) in.close();
			}
			catch(Exception e) {}
		}
		if(res != null) reses.put(new StringBuffer(String.valueOf(confHome)).append(":").append(propName).toString(), res);
		return res;
	}

	/**
	 * The bytes are read as a signed two's-complement number and then made positive, so the digit
	 * count varies; for example, the single byte 0xFF reads as -1 and gives "1".
	 */
	static String genRandom() {
		SecureRandom random = new SecureRandom();
		byte[] bs = new byte[NSProperties.getRandomLength()];
		random.nextBytes(bs);
		return (new BigInteger(bs)).abs().toString(10);
	}

	/**
	 * Newlines, carriage returns, spaces and tabs are removed from both strings, so spaces inside
	 * text values are ignored too.
	 */
	static boolean compareXML(String xmla, String xmlb) {
		return xmla.replaceAll("\n|\r| |\t", "").equals(xmlb.replaceAll("\n|\r| |\t", ""));
	}

	/**
	 * Keeps both tags and removes only the text between them, so main's sample becomes
	 * "...<SignatureData></SignatureData></axml>".
	 */
	static String deleteSigFromXML(String signedXML, int[] pos) {
		StringBuffer buf = new StringBuffer();
		buf.append(signedXML.substring(0, pos[0]));
		buf.append(signedXML.substring(pos[1]));
		return buf.toString();
	}

	static String getSigStrInB2B_B2CXML(String signedXML, int[] pos) {
		String sig = signedXML.substring(pos[0], pos[1]);
		return sig.replaceAll("\n|\r| |\t", "");
	}

	/**
	 * 只适用于B2B_B2C
	 * @param signedXML String
	 * @return int[]
	 */
	static int[] getSigPositionInB2B_B2CXML(String signedXML) {
		int[] result = new int[2];
		// Returns {index after the opening tag, index of the closing tag}, or null if either tag
		// is missing. In main's sample the opening tag starts at 18, which gives {33, 39} around
		// "aaccvv".
		int start = signedXML.indexOf("<" + NODE_NAME_SIGNATURE);
		if(start < 0) return null;
		result[0] = start + NODE_NAME_SIGNATURE_LENGTH;
		int end = signedXML.indexOf("</" + NODE_NAME_SIGNATURE, start);
		if(end < 0) return null;
		result[1] = end;
		if(end <= start) return null;
		return result;
	}

	/**
	 * Writes the transaction fields, then the plain text, signed text, certificate and certAuth
	 * where each is non-null, then the verdict. A negative errorCode logs verified=false with the
	 * code and the message, while zero or above logs verified=true.
	 */
	static String genCCBLogMsg(int platform, String transID, byte[] plainText, String signedText, boolean isb64Signed,
		X509Certificate cert, String certAuth, int errorCode, String errorMsg) {
        StringBuffer buf = new StringBuffer();
        buf.append((new StringBuffer("transactionCode=")).append(platform).toString());
        buf.append((new StringBuffer(" transactionId=")).append(transID).toString());
        if(plainText != null) {
            String plainTextB64 = NSBase64.encode(plainText);;
            buf.append((new StringBuffer(" argument(plainText)=")).append(plainTextB64).toString());
        }
        if(signedText != null) {
        	if(isb64Signed) {
				// keep only Base64 characters
				byte[] bsS = signedText.getBytes();
				// Kept bytes are packed to the front; trim() then drops the zero bytes left at the
				// end.
				byte[] bs = new byte[bsS.length];
				int j = 0;
				for(int i=0,length=bsS.length; i<length; i++) {
					byte b = bsS[i];
					if((b >= 'A' && b <= 'Z')
						|| (b >= 'a' && b <= 'z')
						|| (b >= '/' && b <= '9')
						|| (b == '+')
						|| (b == '=')) {
							bs[j] = b;
							j++;
					}
				}
				signedText = new String(bs).trim();
			}
			buf.append(new StringBuffer(" argument(signedText)=").append(signedText).toString());
		}
		if(cert != null) {
			String certB64 = "";
			try {
				certB64 = NSBase64.encode(cert.getEncoded());
			}
			catch(Exception e) {}
			buf.append(new StringBuffer(" argument(signCert)=").append(certB64).toString());
		}
		if(certAuth != null) {
			buf.append(new StringBuffer(" argument(certAuth)=").append(certAuth).toString());
		}
		if(errorCode < 0) {
			buf.append(" result(verified)=false");
			buf.append((new StringBuffer(" errorCode=")).append(errorCode).toString());
			if(errorMsg != null && !errorMsg.equals("")) {
				errorMsg = errorMsg == null?"":errorMsg;
				// Quotes are backslash-escaped, and the message is wrapped in quotes only if it
				// contains a space: bad "x" y becomes errorMessage="bad \"x\" y".
				errorMsg = errorMsg.replaceAll("\"", "\\\\\"");
				if(errorMsg.indexOf(" ")>-1) buf.append(new StringBuffer(" errorMessage=\"").append(errorMsg).append("\"").toString());
				else buf.append(new StringBuffer(" errorMessage=").append(errorMsg).toString());
			}
		}
		else {
			buf.append(" result(verified)=true");
		}
		return buf.toString();
	}

	public static void main(String[] args) {
		String xml = "<axml><a>sswer</a><SignatureData>aaccvv</SignatureData></axml>";
		int[] pos = NSUtils.getSigPositionInB2B_B2CXML(xml);
		if(pos!=null)
			System.out.println(new StringBuffer(String.valueOf(pos[0])).append(" ").append(pos[1]).toString());
		System.out.println(NSUtils.getSigStrInB2B_B2CXML(xml, pos));
		System.out.println(NSUtils.deleteSigFromXML(xml, pos));
	}
}
