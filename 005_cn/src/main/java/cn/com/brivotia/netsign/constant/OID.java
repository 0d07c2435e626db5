package cn.com.brivotia.netsign.constant;

/**
 * Object identifiers in dotted-decimal string form. Each value is compared as text, so keep the
 * exact digits and dots, with no leading zeros or spaces.
 */
public class OID {
    // pkcs9 syntax : string
    public static final String PKCS9_SYNTAX_PKCS9STRING = "1.2.840.113549.1.9.26.1";
    // pkcs9 syntax : signingTime
    public static final String PKCS9_SYNTAX_SIGNINGTIME = "1.2.840.113549.1.9.26.2";
    // pkcs9 objectCLasses : pkcsEntity
    public static final String PKCS9_OBJECT_CLASSES_PKCSENTITY = "1.2.840.113549.1.9.24.1";
    // pkcs9 objectCLasses : naturalPerson
    public static final String PKCS9_OBJECT_CLASSES_NATURALPERSON = "1.2.840.113549.1.9.24.2";
    // pkcs9 attribute types : pkcs7PDU
    public static final String PKCS9_ATTRIBUTE_TYPE_PKCS7PDU = "1.2.840.113549.1.9.25.5";
    // pkcs9 attribute types : userPKCS12
    public static final String PKCS9_ATTRIBUTE_TYPE_USERPKCS12 = "2.16.840.1.113730.3.1.216";

    // pkcs9 attribute types : pkcs15Token
    public static final String PKCS9_ATTRIBUTE_TYPE_PKCS15TOKEN = "1.2.840.113549.1.9.25.1";
    // pkcs9 attribute types : encryptedPrivateKeyInfo
    public static final String PKCS9_ATTRIBUTE_TYPE_ENCRYPTEDPRIVATEKEYINFO = "1.2.840.113549.1.9.25.2";
    // pkcs9 attribute types : emailAddress
    public static final String PKCS9_ATTRIBUTE_TYPE_EMAILADDRESS = "1.2.840.113549.1.9.1";
    // pkcs9 attribute types : unstructuredName
    public static final String PKCS9_ATTRIBUTE_TYPE_UNSTRUCTUREDNAME = "1.2.840.113549.1.9.2";
    // pkcs9 attribute types : unstructuredAddress
    public static final String PKCS9_ATTRIBUTE_TYPE_UNSTRUCTUREDADDRESS = "1.2.840.113549.1.9.8";
    // pkcs9 attribute types : dateOfBirth
    public static final String PKCS9_ATTRIBUTE_TYPE_DATEOFBIRTH = "1.3.6.1.5.5.7.9.1";
    // pkcs9 attribute types : placeOfBirth
    public static final String PKCS9_ATTRIBUTE_TYPE_PLACEOFBIRTH = "1.3.6.1.5.5.7.9.2";
    // pkcs9 attribute types : gender
    public static final String PKCS9_ATTRIBUTE_TYPE_GENDER = "1.3.6.1.5.5.7.9.3";
    // pkcs9 attribute types : countryOfCitizenship
    public static final String PKCS9_ATTRIBUTE_TYPE_COUNTRYOFCITIZENSHIP = "1.3.6.1.5.5.7.9.4";
    // pkcs9 attribute types : countryOfResidence
    public static final String PKCS9_ATTRIBUTE_TYPE_COUNTRYOFRESIDENCE = "1.3.6.1.5.5.7.9.5";
    // pkcs9 attribute types : pseudonym
    public static final String PKCS9_ATTRIBUTE_TYPE_PSEUDONYM = "2.5.4.65";
    // pkcs9 attribute types : contentType
    public static final String PKCS9_ATTRIBUTE_TYPE_CONTENTTYPE = "1.2.840.113549.1.9.3";
    // pkcs9 attribute types : messageDigest
    public static final String PKCS9_ATTRIBUTE_TYPE_MESSAGEDIGEST = "1.2.840.113549.1.9.4";
    // pkcs9 attribute types : signingTime
    public static final String PKCS9_ATTRIBUTE_TYPE_SIGNINGTIME = "1.2.840.113549.1.9.5";
    // pkcs9 attribute types : countersignature
    public static final String PKCS9_ATTRIBUTE_TYPE_COUNTERSIGNATURE = "1.2.840.113549.1.9.6";
    // pkcs9 attribute types : challengePassword
    public static final String PKCS9_ATTRIBUTE_TYPE_CHALLENGEPASSWORD = "1.2.840.113549.1.9.7";
    // pkcs9MatchingRules : pkcs9CaseIgnoreMatch
    public static final String PKCS9_MATCHING_RULES_PKCS9CASEIGNOREMATCH = "1.2.840.113549.1.9.27.1";
    // pkcs9MatchingRules : signingTimeMatch
    public static final String PKCS9_MATCHING_RULES_SIGNINGTIMEMATCH = "1.2.840.113549.1.9.27.3";
}
