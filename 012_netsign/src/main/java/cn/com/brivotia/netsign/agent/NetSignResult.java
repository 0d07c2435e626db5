package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.asn1.DERInputStream;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Use the NetSignResult's get() method to get the results <br>
 * <br>
 * if you used Detached VERIFY to check sign data, it will return some results, as follows<br>
 * <ul>
 * <li>SIGN_CERT</li>
 * <li>TSA_GEN_TIME</li>
 * <li>SIGN_SUBJECT</li>
 * <li>SIGN_SER_NUMBER</li>
 * <li>SIGN_ISSUER_SUBJECT</li>
 * <li>SIGN_START_TIME</li>
 * <li>SIGN_END_TIME</li>
 * </ul>
 * if you used VERIFY Raw to check sign data, it will return the tsa generate time(if signature used timestamp). <br>
 * if you used SIGN to make sign data, it will return sign-text and TSA-text(if the signature used timestamp). <br>
 * </p>
 */
public class NetSignResult
    implements Serializable {
  /**
   * Use the NetSignResult Object's getStringResult(SIGN_TEXT) or
   * getByteArrayResult(SIGN_TEXT) to get the sign-text, for SIGN. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type.
   */
  public static final String SIGN_TEXT = "Base64_Signed_Text";

  /**
   * Use the NetSignResult Object's getByteArrayResult(PLAIN_TEXT) to get the
   * plain-text, for VERIFY ATTACHED. <br>
   * If you are used to this constant to get the value, remember to cast the target object type.
   */
  public static final String PLAIN_TEXT = "Byte_Array_Plain_Text";

  /**
   * Use the NetSignResult Object's getStringResult(ENC_TEXT) or
   * getByteArrayResult(ENC_TEXT) to get the envelope-text, for ENCRYPT. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type.
   */
  public static final String ENC_TEXT = "Base64_Enveloped_Text";

  /**
   * Use the NetSignResult Object's getStringResult(TSA_TEXT) or
   * getByteArrayResult(TSA_TEXT) to get the TSA-text, for SIGN. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type.
   */
  public static final String TSA_TEXT = "Base64_TSA_Text";

  /**
   * Use the NetSignResult Object's getSignCert() to get the signer's
   * certificate, for the ATTACHED and DETACHED VERIFY methods. <br>
   * If you are used to this constant to get the value, remember to cast the target object type.
   */
  public static final String SIGN_CERT = "X509Certificate_Sign_Cert";

  /**
   * Use the NetSignResult Object's getStringResult(TSA_GEN_TIME) to get the
   * gen-time, for VERIFY. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type.
   */
  public static final String TSA_GEN_TIME = "TSA_Gen_Time";

  /**
   * Use the NetSignResult Object's getStringResult(SIGN_SUBJECT) to get the
   * subject, for all VERIFY and UnEnvelope Method's sign cert. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type.
   */
  public static final String SIGN_SUBJECT = "Sign_Subject";

  /**
   * Use the NetSignResult Object's getStringResult(SIGN_SER_NUMBER) to get the
   * serialNumber, for all VERIFY and UnEnvelope Method's sign cert. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type.
   */
  public static final String SIGN_SER_NUMBER = "Sign_Ser_Number";

  /**
   * Use the NetSignResult Object's getStringResult(SIGN_ISSUER_SUBJECT) to get
   * the issuer, for all VERIFY and UnEnvelope Method's sign cert. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type.
   */
  public static final String SIGN_ISSUER_SUBJECT = "Sign_Issuer_Subject";

  /**
   * Use the NetSignResult Object's getStringResult(SIGN_START_TIME) to get the
   * start-time, for all VERIFY and Unenvelope Method's sign cert. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type.
   */
  public static final String SIGN_START_TIME = "Sign_Start_Time";

  /**
   * Use the NetSignResult Object's getStringResult(SIGN_END_TIME) to get the
   * end-time, for all VERIFY and UnEnvelope Method's sign cert. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type.
   */
  public static final String SIGN_END_TIME = "Sign_End_Time";

  /**
   * Use the NetSignResult Object's getStringResult(ENC_SUBJECT) to get the
   * subject, for UnEnvelope Method. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type. <br>
   * <br>
   * if you used Envelope and sign data, it will return both sign results and
   * encrypt results
   */
  public static final String ENC_SUBJECT = "Enc_Subject";

  /**
   * Use the NetSignResult Object's getStringResult(ENC_SER_NUMBER) to get the
   * serialNumber, for UnEnvelope Method. <br>
   * If you are used to this constant to get the value, remember to cast the target object type. <br>
   * <br> if you used Envelope and sign data, it will return both sign results and encrypt results
   */
  public static final String ENC_SER_NUMBER = "Enc_Ser_Number";

  /**
   * Use the NetSignResult Object's getStringResult(ENC_ISSUER_SUBJECT) to get
   * the issuer, for UnEnvelope Method. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type. <br>
   * <br>
   * if you used Envelope and sign data, it will return both sign results and
   * encrypt results
   */
  public static final String ENC_ISSUER_SUBJECT = "Enc_Issuer_Subject";

  /**
   * Use the NetSignResult Object's getStringResult(ENC_START_TIME) to get the
   * start-time, for UnEnvelope Method. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type. <br>
   * <br>
   * if you used Envelope and sign data, it will return both sign results and
   * encrypt results
   */
  public static final String ENC_START_TIME = "Enc_Start_Time";

  /**
   * Use the NetSignResult Object's getStringResult(ENC_END_TIME) to get the
   * end-time, for UnEnvelope Method. <br>
   * If you are used to this constant to get the value, remember to cast the
   * target object type. <br>
   * <br>
   * if you used Envelope and sign data, it will return both sign results and
   * encrypt results
   */
  public static final String ENC_END_TIME = "Enc_End_Time";

  /**
   * Maps the key constants to values, which are byte arrays, Strings or an X509Certificate. The
   * map passed in is kept by reference, not copied.
   */
  private Map results = null;

  public NetSignResult(Map results) {
    this.results = results;
  }

  /**
   * Use the NetSignResult's getXX() method to get the xx results
   */
  public Object getResult(String key) {
    return results.get(key);
  }

  /**
   * Returns null for an absent key. A value stored as a String is not decoded; it fails with
   * -1019.
   */
  public byte[] getByteArrayResult(String byteArrayKey)
      throws NetSignAgentException {
    Object obj = results.get(byteArrayKey);
    if (obj == null) {
      return null;
    }

    if (obj instanceof byte[]) {
      return (byte[]) obj;
    }
    else {
      throw new NetSignAgentException(-1019,
                                      "The result is not a byte array");
    }
  }

  /**
   * Use the NetSignResult's getXX() method to get the xx results
   */
  public String getStringResult(String stringKey)
      throws NetSignAgentException {
    // Byte arrays come back Base64 encoded, Strings as stored and absent keys as null. Other
    // types, such as the certificate, fail with -1018.
    Object obj = results.get(stringKey);
    if (obj == null) {
      return null;
    }
    else if (obj instanceof byte[]) {
      return NetSignAgentUtil.encode((byte[]) obj);
    }
    else if (obj instanceof String) {
      return (String) obj;
    }
    else {
      throw new NetSignAgentException(-1018,
                                      "The result is not a String");
    }
  }

  /**
   * Use the NetSignResult Object's getSignCert() to get the signer's
   * certificate, for the ATTACHED and DETACHED VERIFY methods.
   */
  public X509Certificate getSignCert() {
    // Null when no certificate was returned. The cast assumes only a certificate is ever stored
    // under SIGN_CERT.
    return (X509Certificate) results.get(SIGN_CERT);
  }

  /**
   * Use the NetSignResult Object's getCertExtensionValue(oid) to get the
   * extension value of signer's cert, for the ATTACHED and DETACHED VERIFY
   * methods.
   */
  public String getCertExtensionValue(String oid)
      throws NetSignAgentException {
    X509Certificate cert = getSignCert();

    if (cert == null) {
      throw new NetSignAgentException(-1017,
                                      "The SignCert is NULl");
    }

    // getExtensionValue yields the DER OCTET STRING that wraps the extension value, or null when
    // the certificate lacks the OID. The null case ends in getExtern's -1017.
    return getExtern(cert.getExtensionValue(oid));
  }

  /**
   * Use the NetSignResult's getFileItems() method to get the byte items
   */
  public static Map getFileItems(byte[] plain)
      throws NetSignAgentException {
    // Layout: 8 ASCII decimal digits give i, then those 8 bytes, 8 more bytes and i further bytes
    // are skipped. Items follow to the end. Each item is an 8-digit len, an 8-digit namelen, the
    // name, and len - namelen - 8 data bytes, so len counts the name length field, the name and
    // the data. For example, name "a.txt" with 100 data bytes gives len 00000113 and namelen
    // 00000005.
    try {
      Map itemMap = new HashMap();

      String itemlen = new String(plain, 0, 8);

      int i = Integer.parseInt(itemlen, 10);

      int start = 16 + i; //8 + 8;

      int len = 0;
      int namelen = 0;
      String hcode;
      byte[] item;

      while (start < plain.length) {
        itemlen = new String(plain, start, 8);
        len = Integer.parseInt(itemlen, 10);
        start = start + 8;

        itemlen = new String(plain, start, 8);
        namelen = Integer.parseInt(itemlen, 10);
        start = start + 8;

        hcode = new String(plain, start, namelen); //file name
        start = start + namelen;

        item = new byte[len - namelen - 8]; //file data
        System.arraycopy(plain, start, item, 0, len - namelen - 8);
        start = start + (len - namelen - 8);

        // A repeated name replaces the earlier item's data.
        itemMap.put(hcode, item);
      }

      return itemMap;
    }
    catch (Throwable e) {
      throw new NetSignAgentException(-1021, e.getMessage());
    }
  }

  /**
   * Use the NetSignResult's getFormItems() method to get the form items
   */
  public static String[] getFormItems(byte[] plain)
      throws NetSignAgentException {
    // Layout: 8 digits give the end offset of the form block, counted from the start of the buffer
    // and including those 8 digits. Then come items, each an 8-digit length plus that many bytes.
    // For example, one item "abc" is 00000019 00000003 abc.
    try {
      List tempList = new ArrayList();
      String itemlen = null;
      int verifyTime = 0;
      int len = 0;
      int pos = 0;
      byte[] item;

      itemlen = new String(plain, pos, 8);
      verifyTime = Integer.parseInt(itemlen, 10);
      pos = pos + 8;

      // Since pos is 8 here, this returns null for any end offset below 1, meaning there is no
      // form block.
      if (verifyTime == 0 || pos > verifyTime + 7) {
        return null;
      }

      while (pos < verifyTime) {
        itemlen = new String(plain, pos, 8);
        len = Integer.parseInt(itemlen, 10);
        pos = pos + 8;

        item = new byte[len];
        System.arraycopy(plain, pos, item, 0, len);
        pos = pos + len;

        // Item bytes, like the file names in getFileItems, are decoded with the platform default
        // charset.
        tempList.add(new String(item));
      }

      // An empty block gives null, not an empty array.
      if (tempList.size() == 0) {
        return null;
      }
      else {
        return (String[]) tempList.toArray(new String[tempList.size()]);
      }
    }
    catch (Throwable e) {
      throw new NetSignAgentException(-1020, e.getMessage());
    }
  }

  /**
   * Unwraps the outer OCTET STRING, parses the inner DER object and calls its getString method by
   * reflection. Only types that have such a method succeed; anything else fails with -1017.
   */
  private static String getExtern(byte[] b)
      throws NetSignAgentException {
    InputStream inp = null;

    try {
      ByteArrayInputStream bIn = new ByteArrayInputStream(b);
      inp = new DERInputStream(bIn);

      DEROctetString octString = (DEROctetString)
          ( (DERInputStream)inp).readObject();

      bIn = new ByteArrayInputStream(octString.getOctets());
      inp = new DERInputStream(bIn);

      DERObject o = ( (DERInputStream)inp).readObject();

      return (String) Class.forName(o.getClass().getName()).getMethod("getString",
          new Class[0]).invoke(o, new Object[0]);
    }
    catch (Exception ex) {
      throw new NetSignAgentException(-1017, ex.getMessage());
    }
  }
}
