/*
 * Runs an SM2 CMS round trip from the command line. main registers a provider and passes the bytes
 * from testencode straight to testdecode. testencode builds an attached SignedData from a fixed
 * key and certificate with the custom SM2 signer and SM3 digest calculator. testdecode parses that
 * output, logs its parts, recomputes the content digest and verifies the signature through SDFJNI.
 * testdecodeRSA parses an RSA-signed structure and applies the raw public-key operation to the
 * signature; main does not call it.
 */
package cn.com.brivotia.bccms;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.util.PrivateKeyUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.OSCCAMessageDigest;
import cn.com.brivotia.oscca.SDFJNI;
import cn.com.brivotia.oscca.sm2.SM2;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;

public class TestCMS {

    public static void main(String[] args) throws Exception {
        // This must run first, because testencode asks CertificateFactory for a provider by name,
        // and that fails unless the provider is registered.
        Security.addProvider( new InfosecProvider() );
        byte[] signed = testencode();
        testdecode(signed);
    }
    
    private static byte[] testencode() throws Exception{
        // Both mode flags are set before SDFJNI.init. Signing in JcaSM2ContentSignerBuilder and
        // verification in testdecode both go through SDFJNI.
        SM2.setSM2SignModeHard( false );
        SM2.setSM2VerifyModeHard( false );
        SDFJNI.init();

        
        String prikStr = "6+v73AjgPZmf8uWotiPcURtQVOZ/Z2GBUCqR1xWkHqc=";
        String aliase = "CN=cert4netsignserver,O=infosec:b010e54d2e128ed0d7d1b4f50584973c27f76ba7";
        String certStr = "MIICKjCCAc6gAwIBAgIBATAMBggqgRzPVQGDdQUAMCQxEDAOBgNVBAMTB3NtMnJvb3QxEDAOBgNVBAoTB2luZm9zZWMwHhcNMTMwMTE2MDUzODM3WhcNMTQwMTE2MDUzODM3WjAvMRswGQYDVQQDExJjZXJ0NG5ldHNpZ25zZXJ2ZXIxEDAOBgNVBAoTB2luZm9zZWMwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAATGQstw28SuaGCgMyQcY3P7VDSGgMYU74tfvBJF+w5yr8weI2ubMJmai6DxmDimhiUmL/tOi0Pf8sjglijNL/UOo4HjMIHgMAsGA1UdDwQEAwIGwDAdBgNVHQ4EFgQUYLN5JbOFP7eXhAtvxr+nxi7D/VgwVQYDVR0fBE4wTDBKoEigRqREMEIxDTALBgNVBAMMBGNybDExDDAKBgNVBAsMA2NybDEWMBQGA1UECgwNSW5mb3NlY1Rlc3RDQTELMAkGA1UEBhMCQ04wHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMEMAkGA1UdEwQCMAAwEAYIYIZIAfhCAQEEBAMCBaAwHwYDVR0jBBgwFoAUg+RlNe1bApz2BDtAt7NdEi4MQqYwDAYIKoEcz1UBg3UFAANIADBFAiEA0CcZMiEB3aiuBymSTxH0xyN7uYQK7nEIfMZSBVaM9gsCIGX7tiMe+Cyy0DTVmDZ0m0/GlzpiZGgBBsa7f5OyHD57";
        // The stored key string and the alias together yield the bytes used as the SM2 private
        // scalar.
        byte[] d = PrivateKeyUtil.decryptPrivateKey( prikStr , aliase );
        JCESM2PrivateKey prik = new JCESM2PrivateKey(d);
        
        CertificateFactory cf = CertificateFactory.getInstance( "X.509" ,"INFOSEC" );
        // The certificate text is Base64-decoded to DER and parsed by the named provider's
        // factory.
        X509Certificate cert =
            (X509Certificate)cf.generateCertificate(
                    new ByteArrayInputStream( Base64.decode( certStr.getBytes() ) ));
        ConsoleLogger.logBinary( "signCert" , cert.getEncoded() );
        
        // The cast relies on the provider's factory returning its own SM2 public key type.
        JCESM2PublicKey pubk = (JCESM2PublicKey)cert.getPublicKey();
        CMSTypedData msg = new CMSProcessableByteArray("11111111".getBytes());
        ArrayList list = new ArrayList();
        list.add(cert);
        Store certs = new JcaCertStore(list);
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        JcaSM2ContentSignerBuilder signerBuilder  = new JcaSM2ContentSignerBuilder("SM3withSM2");
        // testdecode verifies with this same literal ID.
        signerBuilder.setPucId( "1234567812345678".getBytes());
        // The digest name "SM3" is passed separately from "SM3withSM2", which only sets the
        // reported algorithm identifier.
        ContentSigner signer = signerBuilder.build( "SM3",pubk,prik);
        JcaSignerInfoGeneratorBuilder sigb  = new JcaSignerInfoGeneratorBuilder(
                new JcaSM2DigestCalculatorProviderBuilder().build());
        gen.addSignerInfoGenerator(sigb.build(signer, cert));
        gen.addCertificates(certs);
        // true embeds the content, which testdecode relies on when it reads getSignedContent.
        CMSSignedData sigData = gen.generate(msg, true);
        byte[] bs = sigData.getEncoded();
        ConsoleLogger.logBinary("signed", bs);
        return bs;
    }
    
    public static void testdecode(byte[] signed)throws Exception{
        ConsoleLogger.isDebug = true;
        ByteArrayInputStream in = new ByteArrayInputStream(signed);
        CMSSignedData signedData = new CMSSignedData(in);
        // The cast and getContent assume the content is attached, as testencode produces it.
        CMSProcessableByteArray pba = (CMSProcessableByteArray)signedData.getSignedContent();
        byte[] plain = (byte[])pba.getContent();
        ConsoleLogger.logBinary("conetent", plain);
        SignerInformationStore sis = signedData.getSignerInfos();
        // Only the first signer is examined; any others are ignored.
        SignerInformation si = (SignerInformation)(sis.getSigners().toArray(new SignerInformation[0]))[0];
        byte[] sig = si.getSignature();
        ConsoleLogger.logBinary( "Issuer" , si.getSID().getIssuer().getEncoded() );
        ConsoleLogger.logString( "SN:"+si.getSID().getSerialNumber().toString(16) );
        ConsoleLogger.logBinary("signed", sig);
        ConsoleLogger.logString( "digest alg:"+si.getDigestAlgOID() );
        ConsoleLogger.logString( "encrypt alg:"+si.getEncryptionAlgOID() );
        
        //get message Digest
        AttributeTable signedAttrs = si.getSignedAttributes();
        // get returns null when the attribute is missing, and the next line would then throw
        // NullPointerException.
        Attribute attr = signedAttrs.get( new ASN1ObjectIdentifier( "1.2.840.113549.1.9.4" ) );
        ASN1Set set = attr.getAttrValues();
        // The DER encoding of an OCTET STRING is a tag byte and a length byte followed by the
        // value, for values shorter than 128 bytes. A 32-byte SM3 digest encodes as 34 bytes, and
        // dropping the first 2 leaves the digest.
        byte[] messageDigestOctet = set.getObjectAt( 0 ).toASN1Primitive().getEncoded();
        byte[] messageDigest = new byte[messageDigestOctet.length - 2];
        System.arraycopy(messageDigestOctet, 2, messageDigest, 0, messageDigest.length);
        ConsoleLogger.logBinary("message digest", messageDigest );
        //get tbs
        byte[] tbs = si.getEncodedSignedAttributes();
        ConsoleLogger.logBinary( "tbs" , tbs);
        
        //get certificate
        CollectionStore  cstore = (CollectionStore)signedData.getCertificates();
        ArrayList list = (ArrayList)cstore.getMatches(null);
        X509CertificateHolder certHolder = (X509CertificateHolder)list.get( 0 );
        certHolder.getEncoded();
        ConsoleLogger.logBinary( "cert" , certHolder.getEncoded() );
        System.out.println( "Subject:"+certHolder.getSubject().toString() );
        System.out.println( "Issuer Subject:"+certHolder.getIssuer().toString());
        ConsoleLogger.logBinary("Issuer", certHolder.getIssuer().getEncoded());
        byte[] pubkbs = certHolder.getSubjectPublicKeyInfo().getEncoded();
        
        //verify 
        SM2PublicKey pubk = new SM2PublicKey(pubkbs);
        // The digest is recomputed over the embedded content and compared with the messageDigest
        // attribute value taken above.
        byte[]  digestResult = OSCCAMessageDigest.SM3Digest( null , null , null,plain  );
        ConsoleLogger.logBinary( "digestResult" , digestResult );
        ConsoleLogger.logString( "digest verify result:"+
                Arrays.equals( digestResult , messageDigest ));
        
        // Verification uses the signed-attribute bytes, the same digest name and the same ID
        // literal as testencode.
        ConsoleLogger.logString( "Signature verify result:"+
                SDFJNI.SM2VierifyWithExternalKey( tbs,"SM3"  , sig , pubk, "1234567812345678".getBytes() ));
        
        
    }   
    /**
     * Parses an RSA-signed CMS structure, prints the signer and certificate details, and applies
     * the raw RSA public operation to the signature. The recovered block is only logged and is
     * never compared with anything.
     */
    public static void testdecodeRSA(byte[] signed)throws Exception{
        ConsoleLogger.isDebug = true;
        ByteArrayInputStream in = new ByteArrayInputStream(signed);
        CMSSignedData signedData = new CMSSignedData(in);
        CMSProcessableByteArray pba = (CMSProcessableByteArray)signedData.getSignedContent();
        byte[] plain = (byte[])pba.getContent();
        ConsoleLogger.logBinary("conetent", plain);
        ConsoleLogger.logString( new String(plain) );
        SignerInformationStore sis = signedData.getSignerInfos();
        SignerInformation si = (SignerInformation)(sis.getSigners().toArray(new SignerInformation[0]))[0];
        byte[] sig = si.getSignature();
        System.out.println( "Issuer Subject:"+si.getSID().getIssuer().toString() );
     
        ConsoleLogger.logBinary( "Issuer" , si.getSID().getIssuer().getEncoded() );
        // A zero byte is prepended when the leading byte exceeds 0x79, so that BigInteger(sig)
        // reads the value as positive. For example, a signature starting with 0x9C becomes 0x00
        // 0x9C and so on.
        if ((sig[0] & 0xff) > 0x79 ){
            byte[] tmp = new byte[sig.length+1];
            System.arraycopy( sig , 0 , tmp , 1 , sig.length );
            sig = tmp;
        }
        
        ConsoleLogger.logBinary("signed", sig);
        

        //get certificate
        CollectionStore  cstore = (CollectionStore)signedData.getCertificates();
        ArrayList list = (ArrayList)cstore.getMatches(null);
        System.out.println(list.size());
        X509CertificateHolder certHolder = (X509CertificateHolder)list.get( 0 );
        
        System.out.println( "Subject:"+certHolder.getSubject().toString() );
        System.out.println( "Issuer Subject:"+certHolder.getIssuer().toString());
        ConsoleLogger.logBinary("Issuer", certHolder.getIssuer().getEncoded());
        SubjectPublicKeyInfo ski = certHolder.getSubjectPublicKeyInfo();
        // Parses the key as an RSA modulus and exponent; a certificate with a non-RSA key fails
        // here.
        org.bouncycastle.asn1.x509.RSAPublicKeyStructure pks = RSAPublicKeyStructure.getInstance( ski.getPublicKey() );
        BigInteger exponent = pks.getPublicExponent();
        BigInteger modulues = pks.getModulus();
        BigInteger signedInteger = new BigInteger(sig);
        // Computes sig raised to the exponent, modulo the modulus. This is the raw public-key
        // operation, with no padding removed.
        BigInteger decode = signedInteger.modPow( exponent, modulues );
        ConsoleLogger.logBinary("decoded", decode.toByteArray());
        System.out.println("ok");
    }

}
