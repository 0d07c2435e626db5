/*
 * Parses a DER time-stamp token and exposes its time-stamp info and signer data. The constructor
 * decodes a ContentInfo and requires one of two signedData content types plus a TSTInfo
 * encapsulated content. It then decodes that TSTInfo, checks the imprint hash length against its
 * algorithm, and keeps the signer infos and the raw bytes. getMessageDigest, getSignDigestAlg,
 * getSignEncryptAlg and getSignature all look up the signer through the signerCert field, so
 * setSignerCert must be called first. If that field is null, getSignerInfo throws
 * NullPointerException once a signer is present. Failures are reported as TsaTokenException with a
 * negative code.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.jcajce.asn1.ASN1OctetString;
import cn.com.brivotia.jcajce.asn1.ASN1Set;
import cn.com.brivotia.jcajce.asn1.DEREncodable;
import cn.com.brivotia.jcajce.asn1.DERObject;
import cn.com.brivotia.jcajce.asn1.DEROctetString;
import cn.com.brivotia.jcajce.asn1.cms.Attribute;
import cn.com.brivotia.jcajce.asn1.cms.ContentInfo;
import cn.com.brivotia.jcajce.asn1.cms.IssuerAndSerialNumber;
import cn.com.brivotia.jcajce.asn1.cms.SignedData;
import cn.com.brivotia.jcajce.asn1.cms.SignerInfo;
import cn.com.brivotia.jcajce.asn1.tsp.MessageImprint;
import cn.com.brivotia.jcajce.asn1.tsp.TSTInfo;
import cn.com.brivotia.jcajce.asn1.x509.X509Name;
import cn.com.brivotia.jcajce.asn1.x509.X509NameTokenizer;
import cn.com.brivotia.netsign.exceptions.DERDecodeException;
import cn.com.brivotia.netsign.exceptions.TsaTokenException;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class TimeStampToken {

    private ASN1Set signers;
    private TSTInfo tstoken;
    /**
     * Set only through setSignerCert; it selects which signer info the signer-specific getters
     * read.
     */
    private X509Certificate signerCert;
    private byte[] btoken;
    
    public TimeStampToken(byte[] btoken)  throws TsaTokenException, DERDecodeException { 
        ContentInfo token = ContentInfo.getInstance(DERUtil.derDecode(btoken));
        // Either the standard signedData identifier or the second signedData identifier is
        // accepted; any other content type gives -100291.
        if (!TsaIDs.signedData.getId().equals(token.getContentType().getId())
                && !TsaIDs.OID_signedData.getId().equals(token.getContentType().getId())) {           
            throw new TsaTokenException(-100291);               // UNKNOWN TYPE
        }
        SignedData signeddata = SignedData.getInstance(token.getContent());

        ContentInfo encont = signeddata.getEncapContentInfo();
        if (false == TsaIDs.id_ct_TSTInfo.equals(encont.getContentType())) {
            throw new TsaTokenException(-100290);       // Maybe not a timestamp token
        }
       
        // The token bytes are stored only after both content-type checks pass.
        this.btoken = btoken;
        // The encapsulated content is cast to DEROctetString, so another content type fails with
        // ClassCastException. Its octets are themselves DER and are decoded a second time into the
        // TSTInfo.
        byte[] encapBytes = ((DEROctetString)encont.getContent()).getOctets();
        DERObject tobj = DERUtil.derDecode(encapBytes);
        tstoken = TSTInfo.getInstance(tobj);        
        MessageImprint imp = tstoken.getMessageImprint();
        
        // message digest length checked here.
        if( imp.getHashedMessage().length != TsaIDs.getHashByteSize(imp.getHashAlgorithm().getObjectId())){
        	throw new TsaTokenException(-100292);
        }    
        
        /*
         * Getting signers
         */
        signers = signeddata.getSignerInfos();
    }
    
    /**
     * Get the hashed message in the TimeStampToken.
     * @return the hashed message
     */
    public byte[] getHashedMessage() {
        return tstoken.getMessageImprint().getHashedMessage();
    }
    
    /**
     * Get the message digest in Authenticated Attributes.
     * @return the message digest, or null if absent
     * @throws TsaTokenException
     */
    public byte [] getMessageDigest() throws TsaTokenException {
        SignerInfo signerInfo= getSignerInfo(signerCert);
        ASN1Set signerAttribute= signerInfo.getAuthenticatedAttributes();
        byte [] messageDigest = null;        
        // Every attribute is scanned, and only the first value of a messageDigest attribute is
        // read. If the attribute appears more than once, the last one wins; null is returned when
        // none is present.
        for (int i = 0; i < signerAttribute.size(); i++) {
            Attribute signedAttribute = Attribute.getInstance(signerAttribute.getObjectAt(i)); 
            if (signedAttribute.getAttrType().equals(TsaIDs.id_messageDigest)) {
                DEREncodable msg = signedAttribute.getAttrValues().getObjectAt(0); 
                ASN1OctetString msgo = DEROctetString.getInstance(msg);                
                messageDigest = msgo.getOctets();               
            }                                
        }
        return messageDigest;        
    }

    /**
     * Get signing digest algorithm.
     * @return signing digest algorithm.
     * @throws TsaTokenException
     */
    public String getSignDigestAlg() throws TsaTokenException {
        return TsaIDs.getAlgName(getSignerInfo(signerCert).getDigestAlgorithm().getObjectId());
    }
    
    /**
     * Get hash algorithm to calculate messge digest.
     * @return Hash algorithm
     */
    public String getMessageHashAlg() {
        return TsaIDs.getAlgName(tstoken.getMessageImprint().getHashAlgorithm().getObjectId());
    }

    /**
     * Get signing encryption algorithm.
     * @return Signing encryption algorithm
     * @throws TsaTokenException
     */
    public String getSignEncryptAlg() throws TsaTokenException {
        return TsaIDs.getAlgName(getSignerInfo(signerCert).getDigestEncryptionAlgorithm().getObjectId());
    }
    
    /**
     * Get the signature of TimeStampToken
     * @return signature.
     * @throws TsaTokenException
     */
    public byte[] getSignature() throws TsaTokenException {        
        return getSignerInfo(signerCert).getEncryptedDigest().getOctets();
    }
    
    /**
     * Get GenTime in the TSTInfo.
     * @return gen time.
     * @throws TsaTokenException 
     */
    public Date getGenTime() throws TsaTokenException {
        // A new formatter is built on each call, and any parse failure of the time string is
        // reported as -100295.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssZ");
        try {
            return df.parse(tstoken.getGenTime().getTime());
        } catch (ParseException ex) {
            throw new TsaTokenException(-100295);
        }
    }

    /**
     * Get the signer info of signer specified by the signerCert.
     * @param signerCert
     * @return the matching signer info
     */
    public SignerInfo getSignerInfo(X509Certificate signerCert) throws TsaTokenException {
        
        // An empty signer set is reported with the same code as a failed match.
        if (signers.size() <= 0) {
            throw new TsaTokenException(-100294);                // SIGNING CERT NOT FOUND
        }
        SignerInfo signer = null;
        IssuerAndSerialNumber isn = null;
        int i = 0;
        // Linear search: a signer matches when compareX509Name finds its issuer equal to the
        // certificate's issuer DN and its serial number equals the certificate's. break leaves i
        // below size; otherwise the loop ends with i equal to size and the lookup throws.
        for (i = 0; i < signers.size(); i++) {            
            signer = SignerInfo.getInstance(signers.getObjectAt(i));
            isn = IssuerAndSerialNumber.getInstance(signer.getSID().getId());
            if (true == compareX509Name(isn.getName(), signerCert.getIssuerDN())) {
                if (isn.getSerialNumber().getValue().equals(signerCert.getSerialNumber())){
                    break;
                }
            }
        }              
        if (i == signers.size()) {            
            throw new TsaTokenException(-100294);                // SIGNING CERT NOT FOUND           
        }
        return signer;
    }
    
    public static boolean compareX509Name(X509Name dn1, Principal dn2) {
        // The Principal is compared through its toString() form, re-parsed as an X509Name.
        return (true == compareX509Name(dn1, new X509Name(dn2.toString())));        
    }
    
    public static boolean compareX509Name(X509Name dn1, X509Name dn2) {
        // Fast path on X509Name.equals. Otherwise both names are split into RDN strings and
        // compared ignoring order, so "CN=a, O=b" can match "O=b, CN=a".
        if(true == dn1.equals(dn2)) {
            return true;
        }
        Vector rdns = new Vector();              
        X509NameTokenizer nt = new X509NameTokenizer(dn1.toString());        
        while(nt.hasMoreTokens()){
            rdns.add(nt.nextToken());
        }
        String[] s1 = (String[]) rdns.toArray(new String[rdns.size()]);
        
        nt = new X509NameTokenizer(dn2.toString());
        rdns.clear();        
        while(nt.hasMoreTokens()){
            rdns.add(nt.nextToken());
        }        
        String[] s2 = (String[]) rdns.toArray(new String[rdns.size()]);        
        // Different counts, or no RDNs at all, never match.
        if ((s1.length != s2.length) || (0 == s1.length)) {
            return false;
        }
        int len = s1.length;
        // Each RDN of dn1 must appear in dn2 under exact String.equals. With equal counts but
        // duplicates, such as [A, A] against [A, B], this still returns true, because dn2 is not
        // checked against dn1.
        for(int i = 0; i < len; i++) {
            boolean b = false;
            for(int j = 0; j < len; j++) {
                if(s1[i].equals(s2[j])) {
                    b = true;
                    break;
                }
            }
            if(false == b) {
                return false;
            }
        }
        return true;
    }
    
    public void setSigners(ASN1Set signers) {
        this.signers = signers;
    }

    public ASN1Set getSigners() {
        return signers;
    }

    public void setTstoken(TSTInfo tstoken) {
        this.tstoken = tstoken;
    }

    public TSTInfo getTstoken() {
        return tstoken;
    }

    /**
     * Only replaces the stored bytes; tstoken and signers stay as the constructor parsed them.
     */
    public void setBtoken(byte[] btoken) {
        this.btoken = btoken;
    }

    public byte[] getBtoken() {
        return btoken;
    }

    public void setSignerCert(X509Certificate signerCert) {
        this.signerCert = signerCert;
    }

    public X509Certificate getSignerCert() {
        return signerCert;
    }              
}
