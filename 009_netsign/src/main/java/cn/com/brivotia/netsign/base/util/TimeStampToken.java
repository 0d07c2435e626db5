/*
 * Parses a DER timestamp token (a CMS ContentInfo holding SignedData whose encapsulated content is
 * a TSTInfo) and checks its signature. The constructor validates that structure, then keeps the
 * raw bytes, the decoded TSTInfo and the signer set. Every signer-based getter finds the
 * SignerInfo whose issuer and serial match the certificate given to setSignerCert, so that setter
 * must run before those getters or verifySignature. verifySignature hashes the encapsulated
 * content, compares the result with the messageDigest signed attribute, and then verifies the
 * signature over the DER-encoded signed attributes with the signer's public key.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.asn1.ASN1OctetString;
import cn.com.brivotia.asn1.ASN1Set;
import cn.com.brivotia.asn1.DEREncodable;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.asn1.cms.Attribute;
import cn.com.brivotia.asn1.cms.ContentInfo;
import cn.com.brivotia.asn1.cms.IssuerAndSerialNumber;
import cn.com.brivotia.asn1.cms.SignedData;
import cn.com.brivotia.asn1.cms.SignerInfo;
import cn.com.brivotia.asn1.tsp.MessageImprint;
import cn.com.brivotia.asn1.tsp.TSTInfo;
import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.asn1.x509.X509NameTokenizer;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;
import cn.com.brivotia.netsign.exceptions.DERDecodeException;
import cn.com.brivotia.netsign.exceptions.DEREncodeException;
import cn.com.brivotia.netsign.exceptions.TsaTokenException;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * 时间戳响应信息解析类
 * 
 *
 */
public class TimeStampToken {

    /**
     * 签名者信息集合
     */
    private ASN1Set signers;
    
    /**
     * 时间戳记录
     */
    private TSTInfo tstoken;

    /**
     * 签名者证书
     */
    private X509Certificate signerCert;
    
    /**
     * 时间戳响应数据的byte[]
     */
    private byte[] btoken;

    /**
     * 构造函数，根据时间戳响应数据生成时间戳记录
     * @param btoken 时间戳响应数据的byte[]
     */
    public TimeStampToken(byte[] btoken) throws TsaTokenException, DERDecodeException {
        // The whole input must decode as a ContentInfo whose content type is signedData; anything
        // else is rejected before any field is set.
        ContentInfo token = ContentInfo.getInstance(DERUtil.derDecode(btoken));
        if (!TsaIDs.signedData.getId().equals(token.getContentType().getId())) {
            throw new TsaTokenException(ErrorInfoRes.NO_SIGNED_DATA_IN_TOKEN);
        }

        SignedData signeddata = SignedData.getInstance(token.getContent());
        ContentInfo encont = signeddata.getEncapContentInfo();
        // A SignedData that encapsulates something other than a TSTInfo is rejected here.
        if (!TsaIDs.id_ct_TSTInfo.equals(encont.getContentType())) {
            throw new TsaTokenException(ErrorInfoRes.NO_TSTINFO_IN_TOKEN);
        }

        // The raw bytes are stored only after both content-type checks pass; verifySignature
        // re-parses SignedData from them later.
        this.btoken = btoken;
        
        // The encapsulated content is cast to DEROctetString, and its octets are themselves the
        // DER encoding of the TSTInfo, so a second decode follows.
        byte[] encapBytes = ((DEROctetString) encont.getContent()).getOctets();
        DERObject tobj = DERUtil.derDecode(encapBytes);
        tstoken = TSTInfo.getInstance(tobj);
        MessageImprint imp = tstoken.getMessageImprint();
        // The imprint length must equal the digest size TsaIDs gives for the imprint's algorithm,
        // so an imprint whose algorithm maps to 32 bytes but carries 20 is rejected.
        if (imp.getHashedMessage().length != TsaIDs.getHashByteSize(imp.getHashAlgorithm().getObjectId())) {
            throw new TsaTokenException(ErrorInfoRes.UNMATCH_DIGEST_SIZE_IN_TOKEN);
        }
        // Only the raw ASN1Set is kept; getSignerInfo parses SignerInfo objects out of it on every
        // call.
        signers = signeddata.getSignerInfos();
    }

    /**
     * 获取时间戳响应数据中的messageImprint
     * @return 时间戳请求时客户端发送的数据明文的Hash值
     */
    public byte[] getHashedMessage() {
        // This is the hash of the client data that was timestamped, not the content digest that
        // verifySignature checks.
        return tstoken.getMessageImprint().getHashedMessage();
    }
    
    /**
     * 验证时间戳响应数据里的签名值
     * @param digAlg 摘要算法名称
     * @param provider 摘要算法提供者名称，为空时使用INFOSEC
     * @return 验证结果，true表示验签成功
     */
    public boolean verifySignature(String digAlg, String provider) throws TsaTokenException, NoSuchAlgorithmException, NoSuchProviderException {
        try {
            // Element 1 of the outer ContentInfo sequence (the content after the type OID) is
            // taken from the original bytes, so SignedData is decoded from its received encoding.
            byte[] bsigneddata = DERUtil.readConstructedElementByIndex(btoken, 1, true);
            SignedData signedData = SignedData.getInstance(DERUtil.derDecode(bsigneddata));
            
            byte[] derEncapContent = null;
            derEncapContent = DEROctetString.getInstance(
                    signedData.getEncapContentInfo().getContent()).getOctets();
             
            ConsoleLogger.logBinary("derEncapContent", derEncapContent);
            byte[] messageDigest=null;
            // "SM3" is matched case-sensitively and goes to the SM3 helper; any other name uses a
            // JCA MessageDigest, from the INFOSEC provider when provider is null or empty.
            if(digAlg.equals("SM3")){
            	messageDigest=SM3.SM3Digest(derEncapContent);
            }else{
            	MessageDigest md=null;
            	if(provider==null||"".equals(provider)){
            		 md = MessageDigest.getInstance(digAlg, "INFOSEC");
            	}else{
            		 md = MessageDigest.getInstance(digAlg, provider);
            	}
            	
            	messageDigest = md.digest(derEncapContent);
            }
            // The expected digest comes from the messageDigest attribute of the signer matched to
            // signerCert; if that attribute is missing it is null, Arrays.equals fails and
            // UNMATCH_MESSAGE_IN_TOKEN is thrown.
            byte[] messageDigestInSingerInfo = getMessageDigest();
            
            ConsoleLogger.logBinary("messageDigest", messageDigest);
            ConsoleLogger.logBinary("messageDigestInSingerInfo", messageDigestInSingerInfo);
            if (!Arrays.equals(messageDigest, messageDigestInSingerInfo)) {
                throw new TsaTokenException(ErrorInfoRes.UNMATCH_MESSAGE_IN_TOKEN);
            }
            // The signature covers the DER form of the signed attributes rather than the content,
            // which is why the content digest is checked against the attribute first.
            ASN1Set signedAttributes = getSignerInfo(signerCert).getAuthenticatedAttributes();
            byte[] message = DERUtil.derEncode(signedAttributes.getDERObject());
            // A false result means the signature did not verify; crypto and ASN.1 failures are
            // mapped to TsaTokenException codes below, while algorithm and provider lookup
            // failures propagate unchanged.
            return SoftCryptoImpl.verify(signerCert.getPublicKey(), message, getSignature(), digAlg, provider);
        } catch (CryptoException e) {
            throw new TsaTokenException(ErrorInfoRes.VERIFY_TSA_ERROR);
        } catch (DEREncodeException e) {
            throw new TsaTokenException(ErrorInfoRes.ASN1_CODE_ERROR);
        } catch (DERDecodeException e) {
            throw new TsaTokenException(ErrorInfoRes.ASN1_CODE_ERROR);
        }
        
    }
   
    /**
     * 获取时间戳响应数据中时间戳签名者的签名数字摘要信息
     * @return 签名数据摘要的byte[]
     */
    public byte[] getMessageDigest() throws TsaTokenException {
        SignerInfo signerInfo = getSignerInfo(signerCert);
        /*
         * 从SignerInfo的签名属性中读取messageDigest
         */
        ASN1Set signerAttribute = signerInfo.getAuthenticatedAttributes();
        byte[] messageDigest = null;
        // Only the first value of each messageDigest attribute is read, and if the attribute
        // appears more than once the last one wins.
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
     * 获取时间戳响应数据中的签名数据摘要信息的摘要算法名
     * @return 摘要算法名称
     */
    public String getSignDigestAlg() throws TsaTokenException {
        // The signer's digest algorithm OID is turned into a name through TsaIDs.
        return TsaIDs.getAlgName(getSignerInfo(signerCert).getDigestAlgorithm().getObjectId());
    }
    
    /**
     * 获取时间戳响应数据中的messageImprint摘要算法名
     * @return 摘要算法名称
     */
    public String getMessageHashAlg() {
        return TsaIDs.getAlgName(tstoken.getMessageImprint().getHashAlgorithm().getObjectId());
    }
    
    /**
     * 获取时间戳响应信息中的签名算法名
     * @return 签名算法名称
     */
    public String getSignEncryptAlg() throws TsaTokenException {
        return TsaIDs.getAlgName(getSignerInfo(signerCert).getDigestEncryptionAlgorithm().getObjectId());
    }
    
    /**
     * 获取时间戳响应信息中的签名信息
     * @return 签名信息byte[]
     */
    public byte[] getSignature() throws TsaTokenException {
        // These octets are the raw signature value that verifySignature checks.
        return getSignerInfo(signerCert).getEncryptedDigest().getOctets();
    }
    
    /**
     * 获取时间戳记录中的产生时间
     * @return 时间戳记录生成时间
     */
    public Date getGenTime() throws TsaTokenException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssZ");
        try {
            // A time string the pattern cannot parse becomes PARSE_TOKEN_TIME_ERROR.
            return df.parse(tstoken.getGenTime().getTime());
        } catch (ParseException ex) {
            throw new TsaTokenException(ErrorInfoRes.PARSE_TOKEN_TIME_ERROR);
        }
    }

    /**
     * 根据签名者证书的颁发者和序列号查找对应的SignerInfo
     */
    public SignerInfo getSignerInfo(X509Certificate signerCert) throws TsaTokenException {  
    	// An empty signer set fails with the same error as a set with no matching signer.
    	if(signers.size()<=0) {throw new TsaTokenException(ErrorInfoRes.NO_TRUSTED_SIGNER_IN_TOKEN);}
    	
        SignerInfo signer = null;
        IssuerAndSerialNumber isn = null;
        int i;
        // A signer matches when its issuer name equals the certificate's issuer under
        // compareX509Name and the serial numbers are equal; break leaves i below size, so i ==
        // size after the loop means no match.
        for (i = 0; i < signers.size(); i++) {
            signer = SignerInfo.getInstance(signers.getObjectAt(i));
            // The signer identifier is read as an issuerAndSerialNumber.
            isn = IssuerAndSerialNumber.getInstance(signer.getSID().getId());
            if (compareX509Name(isn.getName(), signerCert.getIssuerDN()) && 
                isn.getSerialNumber().getValue().equals(signerCert.getSerialNumber()))
            {
                break;
            }
            
        }
        if (i == signers.size()) {
            throw new TsaTokenException(ErrorInfoRes.NO_TRUSTED_SIGNER_IN_TOKEN);
        }
        return signer;  
    }
    
	public static boolean compareX509Name(X509Name dn1, Principal dn2) {
		// The Principal is compared by parsing its toString() as an X509Name.
		return compareX509Name(dn1, new X509Name(dn2.toString()));
	}

	public static boolean compareX509Name(X509Name dn1, X509Name dn2) {
		// Equal names return at once; otherwise RDN tokens are compared as exact strings in any
		// order, so "CN=a, O=b" matches "O=b, CN=a", but a token that differs in case or spacing
		// does not match.
		if (dn1.equals(dn2))
			return true;

		Vector rdns = new Vector();
		X509NameTokenizer nt = new X509NameTokenizer(dn1.toString());
        while (nt.hasMoreTokens()) {
            rdns.add(nt.nextToken());
        }
        String[] s1 = (String[]) rdns.toArray(new String[rdns.size()]);
		nt = new X509NameTokenizer(dn2.toString());
		// The same Vector is reused for the second name, so it is cleared first.
		rdns.clear();
		while (nt.hasMoreTokens()) {
			rdns.add(nt.nextToken());
		}
		String[] s2 = (String[]) rdns.toArray(new String[rdns.size()]);
		// Names with different token counts are rejected, and so are two empty names.
		if ((s1.length != s2.length) || (s1.length == 0))
			return false;
		int len = s1.length;
		for (int i = 0; i < len; i++) {
			boolean b = false;
			// Each token of dn1 only has to appear somewhere in dn2, so a token repeated in dn1
			// needs only one occurrence in dn2.
			for (int j = 0; j < len; j++) {
				if (s1[i].equals(s2[j])) {
					b = true;
					break;
				}
			}
			if (!b) {
				return false;
			}
		}
		return true;
	}
    
    /**
     * The setters replace parsed state directly and are not checked against btoken.
     */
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
    
    public void setBtoken(byte[] btoken) {
        this.btoken = btoken;
    }

    public byte[] getBtoken() {
        return btoken;
    }

	/**
	 * This certificate must be set before any signer-based getter or verifySignature is called,
	 * because getSignerInfo looks up the SignerInfo through it.
	 */
	public void setSignerCert(X509Certificate signerCert) {
		this.signerCert = signerCert;
	}

	public X509Certificate getSignerCert() {
		return signerCert;
	}
}
