/*
 * Builds DER-encoded CMS SignedData with Bouncy Castle for one signer, in two variants. The RSA
 * variant forms the signature name from the digest name and takes every operator from the caller's
 * provider. The SM2 variant pairs JcaSM2ContentSignerBuilder with either
 * JcaSM2DigestCalculatorProviderBuilder or a provider-based digest calculator. Both variants wrap
 * the plaintext, place the signing certificate in the output's certificate set, add one signer
 * info and encode the result. DetachedMode decides whether the plaintext is embedded.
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
    public static byte[] generateCMSSignedData(byte[] PlainText,
                PrivateKey priKey, X509Certificate signCert, String DigestAlg,
                boolean DetachedMode, String provider) throws InvalidParameterException,
                CertificateEncodingException, OperatorCreationException, CMSException, IOException {
            CMSTypedData msg = new CMSProcessableByteArray(PlainText);
            ArrayList list = new ArrayList();
            list.add(signCert);
            Store certs = new JcaCertStore(list);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            // The name is the digest name with "withRSA" appended, so DigestAlg "SHA256" gives
            // "SHA256withRSA". The provider must recognise that name, or build throws
            // OperatorCreationException.
            ContentSigner signer = new JcaContentSignerBuilder(DigestAlg + "withRSA")
                    .setProvider(provider).build(priKey);
            JcaSignerInfoGeneratorBuilder sigb = new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider( provider )
                            .build());
            gen.addSignerInfoGenerator(sigb.build(signer, signCert));
            gen.addCertificates(certs);
            // The second argument of generate says whether to encapsulate the content, hence the
            // negation. With DetachedMode true the plaintext is left out, and a verifier must
            // supply it separately.
            CMSSignedData sigData = gen.generate(msg, !DetachedMode);
            byte[] bs = sigData.getEncoded();
            return bs;
    }
    
    public static byte[] generateSM2CMSSignedData(byte[] PlainText,
            SM2PrivateKey priKey, SM2Certificate signCert, String DigestAlg,
            boolean DetachedMode) throws InvalidParameterException,
            InvalidKeyException, NoSuchProviderException,
            NoSuchAlgorithmException, SignatureException,
            CertificateEncodingException, OperatorCreationException, CMSException, IOException {

        // Only the scalar d is carried over from the SM2PrivateKey. The public half is taken from
        // the certificate below.
        JCESM2PrivateKey prik = new JCESM2PrivateKey(priKey.getD());
        
        X509Certificate cert = signCert.getX509Cert();
        // The cast needs the certificate's key object to be a JCESM2PublicKey; any other key type
        // throws ClassCastException here.
        JCESM2PublicKey pubk = (JCESM2PublicKey) cert.getPublicKey();
        CMSTypedData msg = new CMSProcessableByteArray(PlainText);
        ArrayList list = new ArrayList();
        list.add(cert);
        Store certs = new JcaCertStore(list);
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        JcaSM2ContentSignerBuilder signerBuilder  = new JcaSM2ContentSignerBuilder(DigestAlg + "withSM2");
        // The ID bytes come from ExtendedConfig and are captured when build runs, so they must be
        // set before build.
        signerBuilder.setPucId(ExtendedConfig.getSM3SignpucID());
        ContentSigner signer = signerBuilder.build(DigestAlg,pubk,prik);
        JcaSignerInfoGeneratorBuilder sigb = null;
        // Any digest name containing "SM3", for example "SM3", selects the buffering SM3
        // calculator. Any other name uses the standard calculator from a fixed provider name.
        if (DigestAlg.indexOf("SM3") > -1){
         sigb    = new JcaSignerInfoGeneratorBuilder(
                new JcaSM2DigestCalculatorProviderBuilder().build());
        }
        else {
         sigb = new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider( "INFOSEC" )
                        .build());
        }
        // The digest calculator hashes the content for the messageDigest signed attribute. The
        // content signer then signs the encoded signed attributes, as TestCMS.testdecode shows
        // when it verifies over getEncodedSignedAttributes.
        gen.addSignerInfoGenerator(sigb.build(signer, cert));
        gen.addCertificates(certs);
        CMSSignedData sigData = gen.generate(msg, !DetachedMode);

        return sigData.getEncoded();
    }

}
