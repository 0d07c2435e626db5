/*
 * Builds and reads PKCS#7 enveloped-data DER structures, while the actual encryption and
 * decryption are delegated to a HardCryptoImpl. encrypt asks the hardware implementation for the
 * ciphertext and the wrapped session key, then nests them into recipientInfo,
 * encryptedContentInfo, EnvelopedData and an outer ContentInfo. decrypt walks that same nesting by
 * fixed indices, checks the first recipient against the given certificate, and passes the
 * ciphertext, wrapped key, symmetric algorithm and IV to the hardware call along with the private
 * key label. The encAlg field is set only by a decrypt that gets past the algorithm lookup and is
 * read back through getEncAlg.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.asn1.DERConstructedSequence;
import cn.com.brivotia.asn1.DERConstructedSet;
import cn.com.brivotia.asn1.DEREncodable;
import cn.com.brivotia.asn1.DERInputStream;
import cn.com.brivotia.asn1.DERInteger;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.asn1.DERObjectIdentifier;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.asn1.DEROutputStream;
import cn.com.brivotia.asn1.DERSet;
import cn.com.brivotia.asn1.DERTaggedObject;
import cn.com.brivotia.asn1.pkcs.ContentInfo;
import cn.com.brivotia.asn1.pkcs.IssuerAndSerialNumber;
import cn.com.brivotia.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.brivotia.asn1.x509.AlgorithmIdentifier;
import cn.com.brivotia.jce.X509Principal;
import cn.com.brivotia.jce.exception.CertificateNotMatchException;
import cn.com.brivotia.jce.exception.WriteEnvDataException;
import cn.com.brivotia.netsign.crypto.algorithm.SymmetricalAlgorithm;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class PKCS7HardEnvelopedData implements PKCSObjectIdentifiers {

	
	public static SecretKey key;

	public static final int TRIPLE_DES_CBC = 1;
	public static final int DES_CBC = 2;
	public static final int RC2_CBC = 3;
	public static final int RC4 = 4;

	public static final int IV_LENGTH = 8; //8 Bytes


	/**
	 * These OIDs are written into the output by encrypt; decrypt checks the content type against
	 * the inherited envelopedData constant instead.
	 */
	private static final String OID_ENVELOPEDDATATYPE = "1.2.840.113549.1.7.3";
	private static final String OID_ENCRYPTCONTENT = "1.2.840.113549.1.7.1";
	private static final String OID_RSA_ECB_PKCS1PADDING = "1.2.840.113549.1.1.1";
	
    /**
     * Holds the symmetric algorithm name found by the last decrypt on this instance; it stays null
     * until then.
     */
    private String encAlg;
	

	public String getEncAlg() {
		return encAlg;
	}
	
	/**
	 * 解密
	 * 
	 * @param prilabel byte[]
	 * @param envelopeddata byte[]
	 * @param cert Certificate
	 * @param hardcryptoimpl HardCryptoImpl
	 * @return byte[]
	 * @throws SecurityException
	 * @throws CertificateNotMatchException
	 * @throws CryptoException
     * @throws NoSuchAlgorithmException
	 */
	public byte[] decrypt(byte[] prilabel, byte[] envelopeddata,
			Certificate cert,HardCryptoImpl hardcryptoimpl) throws SecurityException,
			CertificateNotMatchException, CryptoException, NoSuchAlgorithmException {

		ByteArrayInputStream bais = new ByteArrayInputStream(envelopeddata);

		DERInputStream din = new DERInputStream(bais);

		DERObject pkcs;
		DERConstructedSequence seq = null;
		try {
			// Only the first DER object in the input is read; any bytes after it are not examined.
			pkcs = din.readObject();
		} catch (IOException ex) {
			throw new SecurityException(
					"can't decode PKCS7EnvlopedData object");
		}

		if (!(pkcs instanceof DERConstructedSequence)) {
			throw new SecurityException(
					"Not a valid PKCS#7 object - not a sequence");
		}
		// ContentInfo is used just to check the content type; the raw sequence is then navigated
		// by position.
		ContentInfo content = ContentInfo.getInstance(pkcs);
		// 判断envolope的类型是否正确
		if (!(content.getContentType().equals(envelopedData))) {
			throw new SecurityException(
					"Not a valid PKCS#7 envloped-data object - wrong header "
							+ content.getContentType().getId());
		}
		
		seq = (DERConstructedSequence)pkcs;
		// Element 1 is the explicit [0] tag around EnvelopedData, whose elements are version,
		// recipientInfos and encryptedContentInfo, in the order encrypt writes them.
		DERConstructedSequence env = (DERConstructedSequence) DERConstructedSequence
				.getInstance((DERTaggedObject) seq.getObjectAt(1), true);

		DERConstructedSet ds = (DERConstructedSet) DERSet.getInstance(env.getObjectAt(1));
		// Only the first RecipientInfo in the set is examined, so a certificate that matches a
		// later recipient is reported as not matching.
		DERConstructedSequence recpientInfos = (DERConstructedSequence) DERConstructedSequence.getInstance(ds.getObjectAt(0));

		// RecipientInfo positions are 0 version, 1 issuer and serial, 2 key-encryption algorithm,
		// 3 encrypted key, as encrypt adds them.
		IssuerAndSerialNumber isAndSN = IssuerAndSerialNumber
				.getInstance(recpientInfos.getObjectAt(1));

		String issuer = isAndSN.getName().toString();
		// Serials are compared as decimal strings, and issuers by the toString of both names, so a
		// match needs identical text forms.
		String sn = isAndSN.getCertificateSerialNumber().getValue()
				.toString(10);

		// 与数字证书进行比较
		String certIssuer = ((X509Certificate) cert).getIssuerDN().toString();
		String certSN = ((X509Certificate) cert).getSerialNumber().toString(10);

		if (certIssuer.equals(issuer) && certSN.equals(sn)) {
			// 开始取得密钥和init向量，取得加密算法
			DEROctetString encKey = (DEROctetString) recpientInfos.getObjectAt(3);

			DERConstructedSequence cont = (DERConstructedSequence) DERConstructedSequence
					.getInstance(env.getObjectAt(2));

			AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(cont
					.getObjectAt(1));
			// The content algorithm OID selects the symmetric algorithm; an OID that AlgorithmUtil
			// does not know ends in NoSuchAlgorithmException.
			String algOid = alg.getObjectId().getId();

			SymmetricalAlgorithm symmalg = AlgorithmUtil.getSymmetricalAlgByOId(algOid);
            if (symmalg == null){
            	throw new NoSuchAlgorithmException("Unsupport symmetrical algorithm " + algOid); 
            }

            encAlg = symmalg.getName();

            byte[] iv = null;
            DEROctetString algParam = null;
            // Parameters are either an octet string holding the IV directly or a sequence whose
            // last element is the IV octet string; an empty sequence is rejected.
            DEREncodable obj = alg.getParameters();
            
            if(obj instanceof DEROctetString){
                algParam = (DEROctetString)obj;
            }
            
            if (obj instanceof DERConstructedSequence){
            
              DERConstructedSequence se11 = (DERConstructedSequence)alg.getParameters();
              
              if (se11.getSize() == 0 ){
                
                throw new SecurityException("The ALGParam Sequence size is 0" );                	
              }
              
              algParam = (DEROctetString) se11.getObjectAt(se11.getSize() - 1);
            }
            
            // The IV is read only for algorithms that use one; otherwise iv stays null for the
            // hardware call.
            if (symmalg.hasIv()){	
              iv = algParam.getOctets();
            }
            
			// Element 2 of encryptedContentInfo is the explicit [0] tagged ciphertext built by
			// encrypt.
			DEROctetString encdata = (DEROctetString)DEROctetString
					.getInstance((DERTaggedObject) cont.getObjectAt(2),true);

			//解密
			byte[] out = hardcryptoimpl.DecryptWithRSAPrivateKeyWithAlg(prilabel, encdata.getOctets(),encKey.getOctets(),symmalg.getType(),symmalg.getAlgorithm(),symmalg.hasIv(),iv);
			return out;
		} else {
			// Reached when the first recipient's issuer or serial differs from the certificate's.
			throw new CertificateNotMatchException(
					"Certification is not match");
		}
	}

	/**
	 * 加密
	 * 
	 * @param plaindata byte[]
	 * @param cert Certificate
	 * @param alg String
	 * @param hardimpl HardCryptoImpl
	 * @return byte[]
	 * @throws WriteEnvDataException
	 * @throws CryptoException
	 */
	public byte[] encrypt(byte[] plaindata, Certificate cert, String alg,HardCryptoImpl hardimpl)
			throws WriteEnvDataException, CryptoException {

		// Both versions are zero: integer goes into EnvelopedData and integer1 into RecipientInfo.
		DERInteger integer = new DERInteger(0);
		DERInteger integer1 = new DERInteger(0);

		// 取出数字证书的颁发者和序列号

		IssuerAndSerialNumber isAndSN = new IssuerAndSerialNumber(
		    (X509Principal)((X509Certificate)cert).getIssuerDN(),
			new DERInteger(((X509Certificate) cert).getSerialNumber()));

		// 加密公钥算法 OID=1.2.840.113549.1.1.1
		AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(
				new DERObjectIdentifier(OID_RSA_ECB_PKCS1PADDING), null);

        // 对称加密算法
		SymmetricalAlgorithm syalg = AlgorithmUtil.getSymmetricalAlgByName(alg);


		// The list holds the content AlgorithmIdentifier at index 0 and the IV octet string at
		// index 1, which decrypt later reads back from the algorithm parameters.
		List list = PKCS7EnvelopedDataUtil.getAlgorithmIdentifier(syalg);
		AlgorithmIdentifier derAlg = (AlgorithmIdentifier)list.get(0);
		 //init向量
		IvParameterSpec param = null;
		//对称加密参数IV
		DEROctetString paramtemp = (DEROctetString)list.get(1);
		//对称加密初始化向量
		byte[] IV = null;

		// The IV stays null when the list carries no IV octet string.
		if(paramtemp != null){
		  IV = paramtemp.getOctets();
		}

		// The result holds the ciphertext in temp[0] and the session key encrypted under the
		// certificate's public key in temp[1].
		byte[][] temp = hardimpl.EncryptWithRSAPublicKeyWithAlg(cert.getPublicKey(),plaindata,syalg.getType(),syalg.getMechanism(),syalg.getAlgorithm(),syalg.hasIv(),IV);

        //组合加密密钥为DERObject
		DEROctetString derEncKey = new DEROctetString(temp[1]);

		
		// The order of these four additions fixes the indices that decrypt reads.
		DERConstructedSequence recipientInfo = new DERConstructedSequence();

		recipientInfo.addObject(integer1);
		recipientInfo.addObject(isAndSN);
		recipientInfo.addObject(derAlgEncKey);
		recipientInfo.addObject(derEncKey);

		// The set holds a single recipient, the one whose certificate was given.
		DERSet recipientInfos = new DERSet(recipientInfo);

		//OID_ENCRYPTCONTENT = "1.2.840.113549.1.7.1";
		DERObjectIdentifier contentType = new DERObjectIdentifier(OID_ENCRYPTCONTENT);

		// The explicit [0] tag is what decrypt unwraps with getInstance(..., true).
		DERTaggedObject encContent = new DERTaggedObject(true, 0, new DEROctetString(temp[0]));
		DERConstructedSequence cont = new DERConstructedSequence();
		cont.addObject(contentType);
		cont.addObject(derAlg);
		cont.addObject(encContent);

		DERConstructedSequence env = new DERConstructedSequence();

		env.addObject(integer);
		env.addObject(recipientInfos);
		env.addObject(cont);

		//OID_ENVELOPEDDATATYPE = "1.2.840.113549.1.7.3";
		String envdatatype = OID_ENVELOPEDDATATYPE; //enveloped-data

		// The outer ContentInfo holds the enveloped-data OID followed by EnvelopedData under an
		// explicit [0] tag.
		DERConstructedSequence p7 = new DERConstructedSequence();

		p7.addObject(new DERObjectIdentifier(envdatatype));
		DERTaggedObject dtCont = new DERTaggedObject(true, 0, env);

		p7.addObject(dtCont);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DEROutputStream dout = new DEROutputStream(baos);
		try {
			dout.writeObject(p7);
		} catch (IOException ex) {
			// A DER write failure is reported as WriteEnvDataException without the underlying
			// cause.
			throw new WriteEnvDataException("write Envelop Data Error!");
		}
		byte[] pkc7 = baos.toByteArray();
		// Closing a ByteArrayOutputStream has no effect, so an exception here is ignored.
		try {
			baos.close();
		} catch (IOException ex1) {

		}
		return pkc7;
	}
	
	

}
