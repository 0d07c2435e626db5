/*
 * Builds a DER-encoded CMS (PKCS#7) SignedData package over a byte array with Bouncy Castle's
 * CMSSignedDataGenerator, either with an RSA key through a named JCA provider or with an SM2 key
 * through the SM2 signer and digest builders in this package. Both methods follow the same
 * sequence: wrap the plaintext, put only the signing certificate into a certificate store,
 * register one signer-info generator built from a content signer and a digest calculator provider,
 * add the certificates, then generate and encode. The detached flag is inverted into Bouncy
 * Castle's encapsulate argument, so true leaves the plaintext out of the package.
 */
package cn.com.brivotia.bccms;

import cn.com.brivotia.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.oscca.sm2.SM2Certificate;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

public class BCCMSSignedDataGenerator {

    /**
     * @param PlainText
     *            待签原文
     * @param priKey
     *            私钥
     * @param signCert
     *            签名证书
     * @param DigestAlg
     *            摘要算法
     * @param DetachedMode
     *            分离数据开关,true表示要分离原文,false表示原文不分离
     * @param provider
     *            签名及摘要所用的提供者名称
     * @return p#7签名数据包
     * @throws InvalidParameterException
     * @throws CertificateEncodingException
     * @throws OperatorCreationException
     * @throws CMSException
     * @throws IOException
     */
	public static byte[] generateCMSSignedData(byte[] PlainText, PrivateKey priKey,
			X509Certificate signCert, String DigestAlg,boolean DetachedMode,String provider)
			throws InvalidParameterException, CertificateEncodingException, OperatorCreationException, CMSException, IOException{
		
		// 待签原文包装类
		CMSTypedData msg = new CMSProcessableByteArray(PlainText);
		// The store holds only the signing certificate, so the package carries no chain and a
		// verifier must get any issuer certificates elsewhere.
		ArrayList list = new ArrayList();
		list.add(signCert);
		Store certs = new JcaCertStore(list);
		
		// The content signer is requested as DigestAlg + "withRSA", so DigestAlg must be a JCA
		// digest name such as "SHA256", giving "SHA256withRSA"; the same provider name is used for
		// both the signer and the digest calculators.
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		
		// 生成签名内容生成器
		ContentSigner signer = new JcaContentSignerBuilder(DigestAlg + "withRSA").setProvider(provider).build(priKey);
		
		// 生成签名信息生成器
		JcaSignerInfoGeneratorBuilder sigb = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
				.setProvider(provider).build());
		// The signer info built from signCert identifies it by issuer and serial number, which is
		// what BCCMSSignedDataParser.parse matches to find the signing certificate again.
		gen.addSignerInfoGenerator(sigb.build(signer, signCert));
		gen.addCertificates(certs);
		
		// 判断是否为分离数据
		CMSSignedData sigData = gen.generate(msg, !DetachedMode);
		// Because encapsulate is !DetachedMode, DetachedMode true yields a signature over the
		// plaintext that does not contain it, so verification needs the plaintext supplied
		// separately.
		byte[] bs = sigData.getEncoded();
		return bs;
	}

	/**
	 * @param PlainText
	 *            待签原文
	 * @param priKey
	 *            SM2私钥
	 * @param signCert
	 *            SM2证书
	 * @param DigestAlg
	 *            摘要算法
	 * @param DetachedMode
	 *            分离数据开关,true表示要分离原文,false表示原文不分离
	 * @return p#7签名数据包
	 * @throws InvalidParameterException
	 * @throws CertificateEncodingException
	 * @throws OperatorCreationException
	 * @throws CMSException
	 * @throws IOException
	 * @throws InvalidKeyException 
	 * @throws NoSuchAlgorithmException 
	 * @throws NoSuchProviderException 
	 * @throws SignatureException 
	 */
	public static byte[] generateSM2CMSSignedData(byte[] PlainText, SM2PrivateKey priKey,
			SM2Certificate signCert, String DigestAlg,boolean DetachedMode)
			throws InvalidParameterException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException,
					CertificateEncodingException, OperatorCreationException, CMSException, IOException{
		
        // The private key is rebuilt from its scalar d as the JCE type the SM2 signer takes; the
        // public key comes from the certificate, and the cast throws ClassCastException if that
        // certificate's key is not a JCESM2PublicKey.
        JCESM2PrivateKey prik=new JCESM2PrivateKey(priKey.getD());
	    X509Certificate cert=signCert.getX509Cert();
	    JCESM2PublicKey pubk=(JCESM2PublicKey)cert.getPublicKey();
        
		// 待签原文包装类
		CMSTypedData msg = new CMSProcessableByteArray(PlainText);
		ArrayList list = new ArrayList();
		list.add(cert);
		Store certs = new JcaCertStore(list);
		
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		
		// 生成签名内容生成器
		JcaSM2ContentSignerBuilder signerBuilder=new JcaSM2ContentSignerBuilder(DigestAlg + "withSM2");
		// pucId must be set before build, because each signer copies the builder's pucId when it
		// is created and passes it to the SM2 signing call.
		signerBuilder.setPucId(ExtendedConfig.getSM3SignpucID());
		ContentSigner signer = signerBuilder.build(DigestAlg, pubk, prik);
		// 生成签名信息生成器
		JcaSignerInfoGeneratorBuilder sigb = null;
		// A DigestAlg containing "SM3" anywhere selects this package's SM3 calculator, which
		// reports its own fixed identifier; any other name, for example "SHA256", uses Bouncy
		// Castle calculators from the INFOSEC provider.
		if(DigestAlg.indexOf("SM3") >-1) {
			sigb = new JcaSignerInfoGeneratorBuilder(new JcaSM2DigestCalculatorProviderBuilder().build());
		}else {
			sigb = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("INFOSEC").build());
		}
		gen.addSignerInfoGenerator(sigb.build(signer, cert));
		gen.addCertificates(certs);
		CMSSignedData sigData = gen.generate(msg, !DetachedMode);
		return sigData.getEncoded();
	}
}
