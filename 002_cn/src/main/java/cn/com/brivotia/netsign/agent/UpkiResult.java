/*
 * Holds a map of named result values and gives typed getters over it, plus static helpers that
 * parse length-prefixed byte buffers, pull the signer certificate out of a PKCS#7 SignedData blob,
 * and read certificate fields by numeric type code. The instance map is the only state: it is set
 * through a constructor or setResults and read by every getter, which casts by key.
 * getCertificateBasicInfo fills a map under the SIGN_* keys; getStringResult then reformats the
 * serial number and DN entries on the way out. getCertificateInfo goes through
 * getCertificateDetail, which uses getDNMessage for the issuer and subject name parts.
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

public class UpkiResult {

    /**
     * Map keys used by the getters below; getStringResult gives the serial-number and
     * subject/issuer keys special treatment, so renaming a value here changes which entries get
     * reformatted.
     */
    public static final String SIGN_TEXT = "sign_text";

    public static final String SIGN_ID = "sign_id";

    public static final String PLAIN_TEXT = "plain_text";

    public static final String ENC_TEXT = "enc_text";

    public static final String TSA_TEXT = "tsa_text";

    public static final String SIGN_CERT = "sign_cert";

    public static final String BASE64_CERT = "base64_cert";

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

    public static final String STR_CONTENT = "str_content";

    public static final String BOOL_RESULT = "bool_result";

    public static final String RETURN_CODE = "return_code";

    public static final String RETURN_CONTENT = "return_content";
    
    public static final String ENC_WANGLIAN_ENVELOPE = "enc_wanglian_envelope";
    
    public static final String DEC_WANGLIAN_ENVELOPE = "dec_wanglian_envelope";
    
    
    public static final String ASYMM_ENCRYPT = "asymm_encrypt";
    
    /**
     * Raw, untyped map of result values keyed by the constants above; it stays null after the
     * no-arg constructor until setResults is called, and every instance getter dereferences it.
     */
    private Map results = null;

    public UpkiResult() {

    }

    public UpkiResult(Map results) {
        this.results = results;
    }

    public Map getResults() {
        return this.results;
    }

    public void setResults(Map results) {
        this.results = results;
    }

    /**
     * Parses a buffer made of an 8-digit decimal header length, then a skipped region of that
     * length plus 16 bytes, then records of [8-digit total][8-digit name length][name][content].
     * Example: total "00000015" and name length "00000003" with name "a.b" gives a content of 15 -
     * 3 - 8 = 4 bytes. A repeated name overwrites the earlier entry, and any parse or bounds error
     * is wrapped as code -1021.
     */
    public static Map<String, byte[]> getFileItemsBytes(byte[] byteResults)
            throws NetSignAgentException {
        try {
            Map<String, byte[]> items = new HashMap<String, byte[]>();

            // The first eight bytes hold a decimal count; the records start that many bytes plus
            // 16 into the buffer.
            int pos = Integer.parseInt(new String(byteResults, 0, 8), 10) + 16;
            int fLen = 0;
            int fNameLen = 0;
            String fName = null;
            byte[] fContent = null;
            while (pos < byteResults.length) {
                fLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
                pos += 8;
                fNameLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
                pos += 8;
                fName = new String(byteResults, pos, fNameLen);
                pos += fNameLen;
                // The record total counts the 8-digit name-length field and the name as well as
                // the content, so both are subtracted to get the content size.
                fContent = new byte[fLen - fNameLen - 8];
                System.arraycopy(byteResults, pos, fContent, 0, fLen - fNameLen - 8);
                pos += fLen - fNameLen - 8;
                items.put(fName, fContent);
            }
            return items;
        }
        catch (Throwable t) {
            throw new NetSignAgentException(-1021,t.getMessage());
        }
    }

    /**
     * Reads an 8-digit decimal value that marks where items end, measured from the start of the
     * buffer including those 8 digits, then cuts out items that are each an 8-digit length
     * followed by that many bytes. Example: "00000018" then "00000002" and two data bytes gives
     * one 2-byte item and stops at offset 18. Returns null when no item is found, and wraps any
     * error as code -1020.
     */
    public static byte[][] getFormItemsBytes(byte[] byteResults) throws NetSignAgentException {
        try {
            List items = new ArrayList();

            int pos = 0;
            int formsLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
            pos += 8;
            // The second test holds only when formsLen is below 1, so a zero or negative value
            // returns null before the loop.
            if (formsLen == 0 || pos > formsLen + 7)
                return null;
            int iLen;
            byte[] item;
            while (pos < formsLen) {
                iLen = Integer.parseInt(new String(byteResults, pos, 8), 10);
                pos += 8;
                item = new byte[iLen];
                System.arraycopy(byteResults, pos, item, 0, iLen);
                pos += iLen;
                items.add(item);
            }
            if (items.size() == 0)
                return null;
            byte[][] bytes = new byte[items.size()][];
            int size = items.size();
            for (int i = 0; i < size; i++) {
                bytes[i] = (byte[]) items.get(i);
            }

            return bytes;
        }
        catch (Throwable t) {
            throw new NetSignAgentException(-1020,t.getMessage());
        }
    }

    /**
     * Returns null for an absent key and throws -1019 when the stored value is of another type, so
     * callers can tell "missing" from "wrong kind".
     */
    public byte[] getByteArrayResult(String key) throws NetSignAgentException {
        Object o = results.get(key);
        if (o == null)
            return null;
        if (o instanceof byte[])
            return (byte[]) o;
        else
            throw new NetSignAgentException(-1019,"The result is not a byte array");
    }

    public byte[][] get2ByteArrayResult(String key) throws NetSignAgentException {
        Object o = results.get(key);
        if (o == null)
            return null;
        if (o instanceof byte[][])
            return (byte[][]) o;
        else
            throw new NetSignAgentException(-1019,"The result is not a byte[][] array");
    }

    /**
     * Turns the stored value into text: byte arrays go through NetSignAgentUtil.encode, Integer
     * and Boolean values through their toString, and Strings are returned as they are except for
     * the serial-number and DN keys handled below. Any other type throws -1018.
     */
    public String getStringResult(String key) throws NetSignAgentException {
        Object o = results.get(key);
        if (o == null) {
            return null;
        }
        if (o instanceof byte[])
            return NetSignAgentUtil.encode((byte[]) o);
        else if (o instanceof String) {
            if (UpkiResult.ENC_SER_NUMBER.equals(key)
                    || UpkiResult.SIGN_SER_NUMBER.equals(key)) {
                String sn = (String) o;
                // The serial is stored as hex (see getCertificateBasicInfo). Mode 1 pads it to an
                // even length, so "abc" becomes "0abc". Mode 2 reads it as hex and prints it in
                // decimal, so "1f" becomes "31". Any other mode returns it unchanged.
                switch (NetSignAgentRes.getSNMode()) {
                
                case 1:
                    return sn.length() % 2 == 0 ? sn : "0" + sn;
                case 2:
                    BigInteger snbi = new BigInteger(sn, 16);
                    return snbi.toString(10);
                default:
                    return sn;
                }
            }

            // Subject and issuer strings for both certificate kinds are passed through
            // NetSignAgentUtil.getDN before being returned.
            if (UpkiResult.SIGN_SUBJECT.equals(key) || UpkiResult.SIGN_ISSUER.equals(key)
                    || UpkiResult.ENC_SUBJECT.equals(key) || UpkiResult.ENC_ISSUER.equals(key)) {
                return NetSignAgentUtil.getDN((String) o);
            }

            return (String) o;
        }else if(o instanceof Integer){
        	return Integer.toString(((Integer) o).intValue());
        }else if(o instanceof Boolean){
        	return Boolean.toString(((Boolean) o).booleanValue());
        }
        else
            throw new NetSignAgentException(-1018,"The result is not a String");
    }

    /**
     * Throws -1017 rather than returning null when no certificate is stored under SIGN_CERT; a
     * non-X509Certificate value fails the cast.
     */
    public X509Certificate getSignCert() throws NetSignAgentException {
    	X509Certificate certificate = (X509Certificate) results.get(SIGN_CERT);
    	if(certificate == null){
    		throw new NetSignAgentException(-1017,"The SignCert is NULl");
    	}
        return certificate;
    }

    /**
     * Reads one extension of the stored sign certificate by OID string and returns its text
     * through getExtern; an absent extension reaches getExtern as null and ends up as a -1017
     * error there.
     */
    public String getCertExtensionValue(String OIDValue) throws NetSignAgentException {
        X509Certificate signcert = getSignCert();
        if(signcert == null){
    		throw new NetSignAgentException(-1017,"The SignCert is NULl");
    	}
        return getExtern(signcert.getExtensionValue(OIDValue));
    }

    /**
     * Decodes the text with NetSignAgentUtil.decode, parses it as PKCS#7 SignedData with
     * FastPkcs7, finds the signer certificate item and cuts its bytes, tag included, out of the
     * blob to build a certificate. Any exception is printed to System.out and null is returned, so
     * callers must check for null.
     */
    public static X509Certificate getCertificateFromP7(String pSignData) {
        try {
            byte[] p7b = NetSignAgentUtil.decode(pSignData);
            FastPkcs7 fxPKCS7 = new FastPkcs7();
            fxPKCS7.pkcs7SignedData(p7b);
            Item signCertItem = fxPKCS7.getSignCert();
            byte[] bsCert = DerUtil.getItemDataAndTag(p7b, signCertItem);
            return new X509CertificateObjectFX(bsCert);
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
            return null;
        }
    }

    /**
     * Builds a result holding the certificate's subject, issuer, hex serial and validity dates
     * under the SIGN_* keys, so getStringResult applies its serial and DN formatting when these
     * are read back.
     */
    public static UpkiResult getCertificateBasicInfo(X509Certificate pCertificate)
            throws NetSignAgentException, ServerProcessException, CertificateEncodingException {
        Map map = new HashMap();
        map.put(UpkiResult.SIGN_SUBJECT, pCertificate.getSubjectDN().toString());
        map.put(UpkiResult.SIGN_SER_NUMBER, pCertificate.getSerialNumber().toString(16));
        map.put(UpkiResult.SIGN_ISSUER, pCertificate.getIssuerDN().toString());
        map.put(UpkiResult.SIGN_START_TIME, formatDate(pCertificate.getNotBefore()));
        map.put(UpkiResult.SIGN_END_TIME, formatDate(pCertificate.getNotAfter()));
        return new UpkiResult(map);
    }

    public static byte[] getCertificateInfo(X509Certificate pCertificate, int nInfoType)
            throws NetSignAgentException {
        return getCertificateDetail(pCertificate, nInfoType);

    }


    /**
     * Re-reads the bytes of src in srcEncoding as destEncoding. The -1027 error for null input is
     * thrown inside the try, so the catch below turns it, like any other failure (an unknown
     * charset or a null destEncoding), into -1050 carrying the same message.
     */
    public static String convertStr(String src, String srcEncoding, String destEncoding)
            throws NetSignAgentException {
        try {
            if (src == null || srcEncoding == null) {
                throw new NetSignAgentException(
                        -1027,"The src or srcEncoding is NULL");
            }
            return new String(src.getBytes(srcEncoding), destEncoding);
        }
        catch (Exception e) {
            throw new NetSignAgentException(-1050,e.getMessage());
        }

    }
    
    /**
     * Treats an absent entry as false; a stored value that is not a Boolean fails the cast.
     */
    public boolean getBoolResult(){
    	if(results.get(UpkiResult.BOOL_RESULT) == null)
    		return false;
    	return ((Boolean) results.get(UpkiResult.BOOL_RESULT)).booleanValue();
    }
    
    /**
     * Treats an absent entry as 0; a stored value that is not an Integer fails the cast.
     */
    public int getReturnCode(){
    	if(results.get(UpkiResult.RETURN_CODE) == null)
    		return 0;
    	return ((Integer) results.get(UpkiResult.RETURN_CODE)).intValue();
    }
    
    /**
     * Returns "success" only when no content is stored and getBoolResult is true; otherwise it
     * returns the stored value, which may be null.
     */
    public String getReturnContent(){
    	if(results.get(UpkiResult.RETURN_CONTENT) == null && getBoolResult())
    		return "success";
    	return (String)results.get(UpkiResult.RETURN_CONTENT);
    }
    
    /**
     * Unchecked cast: returns null when absent and throws ClassCastException if another type is
     * stored; the three getters below behave the same way.
     */
    public byte[][] getDecWanglianEnvelope(){
    	return (byte[][])results.get(UpkiResult.DEC_WANGLIAN_ENVELOPE);
    }
    
    public String[] getEncWanglianEnvelope(){
    	return (String[])results.get(UpkiResult.ENC_WANGLIAN_ENVELOPE);
    }
    
    public String[] getStringArray(String key){
    	return (String[])results.get(key);
    }
    
    public String[][] get2StringArray(String key){
    	return (String[][])results.get(key);
    }

    /**
     * Returns the field picked by type, each branch storing an encoded string that is decoded once
     * at the end. Text values are turned into bytes with the platform default charset, extension
     * cases return the raw getExtensionValue bytes, and an unknown type, such as 3, or an absent
     * field returns null.
     */
    private static byte[] getCertificateDetail(X509Certificate cert, int type)
            throws NetSignAgentException {
        String result = null;
        String[] issuerMsg = null;
        String[] subjectMsg = null;
        // The DN is parsed only for the issuer range 33..35 or the subject range 49..52; the
        // name-part cases below index these arrays, which stay null for any other type.
        if (type >= UpkiResult.CertIdentification.SGD_CERT_ISSUER_CN
                && type <= UpkiResult.CertIdentification.SGD_CERT_ISSUER_OU)
            issuerMsg = getDNMessage(cert.getIssuerDN().toString());
        else if (type >= UpkiResult.CertIdentification.SGD_CERT_SUBJECT_CN
                && type <= UpkiResult.CertIdentification.SGD_CERT_SUBJECT_EMAIL)
            subjectMsg = getDNMessage(cert.getSubjectDN().toString());

        switch (type) {
        case UpkiResult.CertIdentification.SGD_CERT_VERSION:
            String value = Integer.toString(cert.getVersion());
            if (value != null) {
                result = NetSignAgentUtil.encode(value.getBytes());
            }
            break;
        case UpkiResult.CertIdentification.SGD_CERT_SERIAL:
            String serialNumber = cert.getSerialNumber().toString(16);
            if (serialNumber != null) {
                result = NetSignAgentUtil.encode(serialNumber.getBytes());
            }
            break;
        case UpkiResult.CertIdentification.SGD_CERT_ISSUER:
            String dn = cert.getIssuerDN().toString();
            if (dn != null)
                result = NetSignAgentUtil.encode(dn.getBytes());
            break;
        // Joins the two Date.toString forms with "-", so the text follows the JVM default time
        // zone and locale.
        case UpkiResult.CertIdentification.SGD_CERT_VALID_TIME:
            result = (NetSignAgentUtil.encode((cert.getNotBefore() + "-" + cert
                    .getNotAfter()).getBytes()));
            break;
        case UpkiResult.CertIdentification.SGD_CERT_SUBJECT:
            String subject = cert.getSubjectDN().toString();
            if (subject != null)
                result = NetSignAgentUtil.encode(subject.getBytes());
            break;
        case UpkiResult.CertIdentification.SGD_CERT_DER_PUBLIC_KEY:
            if (cert.getPublicKey().getEncoded() != null)
                result = NetSignAgentUtil.encode(cert.getPublicKey().getEncoded());
            break;
        case UpkiResult.CertIdentification.SGD_CERT_DER_EXTENSIONS:
            // Critical extension OIDs are concatenated with no separator, in the set's own
            // iteration order.
            Set<String> criticalOids = cert.getCriticalExtensionOIDs();
            String extention = null;
            if (criticalOids != null)
            for (String oid : criticalOids) {
                extention = extention == null ? oid : extention + oid;
            }
            if (extention != null)
                result = NetSignAgentUtil.encode(extention.getBytes());
            break;
        case UpkiResult.CertIdentification.SGD_EXT_AUTHORITYKEYIDENTIER_INFO:
            if (cert.getExtensionValue("2.5.29.35") != null)
                result = NetSignAgentUtil.encode(cert.getExtensionValue("2.5.29.35"));
            break;
        case UpkiResult.CertIdentification.SGD_EXT_SUBJECTKEYIDENTIFIER_INFO:
            if (cert.getExtensionValue("2.5.29.14") != null)
                result = NetSignAgentUtil.encode(cert.getExtensionValue("2.5.29.14"));
            break;
        case UpkiResult.CertIdentification.SGD_EXT_KEYUSAGE_INFO:
            if (cert.getExtensionValue("2.5.29.15") != null) {
                result = NetSignAgentUtil.encode(cert.getExtensionValue("2.5.29.15"));
            }
            break;
        case UpkiResult.CertIdentification.SGD_EXT_PRIVATEKEYUSAGEPERIOD_INFO:
            if (cert.getExtensionValue("2.5.29.16") != null) {
                result = NetSignAgentUtil.encode(cert.getExtensionValue("2.5.29.16"));
            }
            break;
        case UpkiResult.CertIdentification.SGD_EXT_CERTIFICATEPOLICIES_INFO:
            if (cert.getExtensionValue("2.5.29.32") != null) {
                result = NetSignAgentUtil.encode(cert.getExtensionValue("2.5.29.32"));
            }
            break;
        case UpkiResult.CertIdentification.SGD_EXT_POLICYMAPPINGS_INFO:
            if (cert.getExtensionValue("2.5.29.33") != null)
                result = NetSignAgentUtil.encode(cert.getExtensionValue("2.5.29.33"));
            break;
        case UpkiResult.CertIdentification.SGD_EXT_BASICCONSTRAINTS_INFO:
            if (cert.getExtensionValue("2.5.29.19") != null)
                result = NetSignAgentUtil.encode(cert.getExtensionValue("2.5.29.19"));
            break;
        case UpkiResult.CertIdentification.SGD_EXT_POLICYCONSTRAINTS_INFO:
            if (cert.getExtensionValue("2.5.29.36") != null) {
                result = NetSignAgentUtil.encode(cert.getExtensionValue("2.5.29.36"));
            }
            break;
        case UpkiResult.CertIdentification.SGD_EXT_EXTKEYUSAGE_INFO:
            if (cert.getExtensionValue("2.5.29.37") != null) {
                result = NetSignAgentUtil.encode(cert.getExtensionValue("2.5.29.37"));
            }
            break;
        case UpkiResult.CertIdentification.SGD_EXT_CRLDISTRIBUTIONPOINTS_INFO:
            if (cert.getExtensionValue("2.5.29.31") != null) {
                result = NetSignAgentUtil.encode(cert.getExtensionValue("2.5.29.31"));
            }
            break;
        // Works only for an X509CertificateObjectFX; any failure, such as another certificate
        // class, no such extension or a value that is not a bit string, is swallowed and the case
        // returns null.
        case UpkiResult.CertIdentification.SGD_EXT_NETSCAPE_CERT_TYPE_INFO:
            NetscapeCertType certType = null;
            try {
                X509CertificateObjectFX certificateObjectFX = (X509CertificateObjectFX) cert;
                X509Extensions extensions = certificateObjectFX.getX509CertificateStructure()
                        .getTBSCertificate().getExtensions();
                DERObjectIdentifier netscapeCertType = new DERObjectIdentifier("2.16.840.1.113730.1.1");
                X509Extension extension = extensions.getExtension(netscapeCertType);
                byte[] certTypeBytes = extension.getValue().getOctets();
                ASN1InputStream asn1InputStream = new ASN1InputStream(certTypeBytes);
                certType = new NetscapeCertType((DERBitString) asn1InputStream.readObject());
            }
            catch (Exception e) {
            }
            if (certType != null)
                result = NetSignAgentUtil.encode(certType.getBytes());
            break;
        // Same concatenation as the critical-OID case, applied to the non-critical extension OIDs.
        case UpkiResult.CertIdentification.SGD_EXT_SELFDEFINED_EXTENSION_INFO:
            Set<String> nonCriticalOids = cert.getNonCriticalExtensionOIDs();
            String priExtention = null;
            if (nonCriticalOids != null)
            for (String oid : nonCriticalOids) {
                priExtention = priExtention == null ? oid : priExtention + oid;
            }
            if (priExtention != null)
                result = NetSignAgentUtil.encode(priExtention.getBytes());
            break;
        // The indexes used in these cases follow getDNMessage's slot order: 1 O, 2 OU, 4 CN, 6 E.
        case UpkiResult.CertIdentification.SGD_CERT_ISSUER_CN:
            if (issuerMsg[4] != null)
                result = NetSignAgentUtil.encode(issuerMsg[4].getBytes());
            break;
        case UpkiResult.CertIdentification.SGD_CERT_ISSUER_O:
            if (issuerMsg[1] != null)
                result = NetSignAgentUtil.encode(issuerMsg[1].getBytes());
            break;
        case UpkiResult.CertIdentification.SGD_CERT_ISSUER_OU:
            if (issuerMsg[2] != null)
                result = NetSignAgentUtil.encode(issuerMsg[2].getBytes());
            break;
        case UpkiResult.CertIdentification.SGD_CERT_SUBJECT_CN:
            if (subjectMsg[4] != null)
                result = NetSignAgentUtil.encode(subjectMsg[4].getBytes());
            break;
        case UpkiResult.CertIdentification.SGD_CERT_SUBJECT_O:
            if (subjectMsg[1] != null)
                result = NetSignAgentUtil.encode(subjectMsg[1].getBytes());
            break;
        case UpkiResult.CertIdentification.SGD_CERT_SUBJECT_OU:
            if (subjectMsg[2] != null)
                result = NetSignAgentUtil.encode(subjectMsg[2].getBytes());
            break;
        case UpkiResult.CertIdentification.SGD_CERT_SUBJECT_EMAIL:
            if (subjectMsg[6] != null)
                result = NetSignAgentUtil.encode(subjectMsg[6].getBytes());
            break;
        // Milliseconds since the epoch as decimal text, e.g. a time of 1000 ms gives the bytes of
        // "1000".
        case UpkiResult.CertIdentification.SGD_CERT_NOTBEFORE_TIME:
            if (cert.getNotBefore() != null) {
                result = NetSignAgentUtil
                        .encode(Long.toString(cert.getNotBefore().getTime()).getBytes());
            }
            break;
        case UpkiResult.CertIdentification.SGD_CERT_NOTAFTER_TIME:
            if (cert.getNotAfter() != null) {
                result = NetSignAgentUtil
                        .encode(Long.toString(cert.getNotAfter().getTime()).getBytes());
            }
            break;
        default:
            break;
        }

        if (result != null) {
            return NetSignAgentUtil.decode(result);
        }
        else
            return null;
    }

    /**
     * Unwraps the OCTET STRING returned by getExtensionValue, reads the inner DER object, and
     * calls its no-argument getString method by reflection. A type without that method, a null
     * input or any parse error is rethrown as -1017 with the original message.
     */
    private static String getExtern(byte[] extensionByte) throws NetSignAgentException {

        String externvalue = null;
        try {
            ByteArrayInputStream bint = new ByteArrayInputStream(extensionByte);
            DERInputStream dint = new DERInputStream(bint);
            DEROctetString doct = (DEROctetString) dint.readObject();
            byte[] octets = doct.getOctets();
            bint = new ByteArrayInputStream(octets);
            dint = new DERInputStream(bint);
            DERObject dobj = dint.readObject();
            Class dobjClass = dobj.getClass();
            // Looks the runtime class up again by name, and getMethod finds only a public
            // getString on it.
            Class realClass = Class.forName(dobjClass.getName());
            Method getStringMethod = realClass.getMethod("getString", null);
            externvalue = (String) getStringMethod.invoke(dobj, null);
            return externvalue;
        }
        catch (Exception ex) {
            throw new NetSignAgentException(-1017,ex.getMessage());
        }
    }

    /**
     * Formats as a 14-digit yyyyMMddHHmmss string in the JVM default time zone; a new formatter is
     * made on each call.
     */
    private static String formatDate(Date date) {
        DateFormat defaultFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return defaultFormatter.format(date);
    }

    /**
     * Packs n least significant byte first: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    private byte[] IntToByteArray(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * Splits a DN string into a 7-slot array: 0 C, 1 O, 2 OU, 3 ST, 4 CN, 5 L, 6 E. A null or
     * empty DN gives seven nulls, a repeated key keeps the last value ("OU=a, OU=b" gives "b"),
     * and keys are matched exactly after trimming, so any other key spelling is ignored.
     */
    private static String[] getDNMessage(String dn) {
        String[] fields, pair;
        String[] result = new String[7];

        if (dn == null || dn.equals("")) {
            return result;
        }
        // Splits on commas or semicolons that are not escaped with a backslash, so "O=a\,b" stays
        // one field.
        fields = dn.split("(?<!\\\\)[,;]");
        for (int i = 0; i < fields.length; i++) {
            String entry = fields[i];
            // The value is everything after the first "="; an entry with no "=" is skipped.
            pair = entry.split("=", 2);
            if (pair.length < 2) {
                continue;
            }
            if (pair[0].trim().equals("C")) {
                result[0] = pair[1].trim();
            }
            else if (pair[0].trim().equals("O")) {
                result[1] = pair[1].trim();
            }
            else if (pair[0].trim().equals("OU")) {
                result[2] = pair[1].trim();
            }
            else if (pair[0].trim().equals("ST")) {
                result[3] = pair[1].trim();
            }
            else if (pair[0].trim().equals("CN")) {
                result[4] = pair[1].trim();
            }
            else if (pair[0].trim().equals("L")) {
                result[5] = pair[1].trim();
            }
            else if (pair[0].trim().equals("E")) {
                result[6] = pair[1].trim();
            }
        }

        return result;
    }

    /**
     * Numeric type codes accepted by getCertificateInfo. The issuer name codes 33..35 and subject
     * name codes 49..52 are tested as ranges in getCertificateDetail, so a new code placed inside
     * either range would trigger DN parsing for it.
     */
    public interface CertIdentification {

        int SGD_CERT_VERSION = 1;

        int SGD_CERT_SERIAL = 2;

        int SGD_CERT_ISSUER = 5;

        int SGD_CERT_VALID_TIME = 6;

        int SGD_CERT_SUBJECT = 7;

        int SGD_CERT_DER_PUBLIC_KEY = 8;

        int SGD_CERT_DER_EXTENSIONS = 9;

        int SGD_EXT_AUTHORITYKEYIDENTIER_INFO = 17;

        int SGD_EXT_SUBJECTKEYIDENTIFIER_INFO = 18;

        int SGD_EXT_KEYUSAGE_INFO = 19;

        int SGD_EXT_PRIVATEKEYUSAGEPERIOD_INFO = 20;

        int SGD_EXT_CERTIFICATEPOLICIES_INFO = 21;

        int SGD_EXT_POLICYMAPPINGS_INFO = 22;

        int SGD_EXT_BASICCONSTRAINTS_INFO = 23;

        int SGD_EXT_POLICYCONSTRAINTS_INFO = 24;

        int SGD_EXT_EXTKEYUSAGE_INFO = 25;

        int SGD_EXT_CRLDISTRIBUTIONPOINTS_INFO = 26;

        int SGD_EXT_NETSCAPE_CERT_TYPE_INFO = 27;

        int SGD_EXT_SELFDEFINED_EXTENSION_INFO = 28;

        int SGD_CERT_ISSUER_CN = 33;

        int SGD_CERT_ISSUER_O = 34;

        int SGD_CERT_ISSUER_OU = 35;

        int SGD_CERT_SUBJECT_CN = 49;

        int SGD_CERT_SUBJECT_O = 50;

        int SGD_CERT_SUBJECT_OU = 51;

        int SGD_CERT_SUBJECT_EMAIL = 52;

        int SGD_CERT_NOTBEFORE_TIME = 53;

        int SGD_CERT_NOTAFTER_TIME = 54;
    }
}
