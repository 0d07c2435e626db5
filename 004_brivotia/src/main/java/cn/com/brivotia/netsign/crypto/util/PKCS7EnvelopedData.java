/*
 * Builds and opens PKCS#7 enveloped-data messages for one recipient. The encrypt overloads
 * generate a random symmetric key for the named algorithm and encrypt the plaintext with it, using
 * an IV from PKCS7EnvelopedDataUtil. They wrap the key with RSA PKCS#1 padding and DER-encode
 * ContentInfo(envelopedData, [0] EnvelopedData). The decrypt methods parse such a message and
 * match the first RecipientInfo's issuer and serial against the given certificate. They then
 * unwrap the key with the private key and decrypt the content. The four-argument decrypt also
 * records the content algorithm name in encAlg, so getEncAlg reflects the last decrypt that got
 * past the algorithm parse.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.asn1.ASN1InputStream;
import cn.com.brivotia.asn1.ASN1Sequence;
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
import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.jce.X509Principal;
import cn.com.brivotia.jce.exception.CertificateNotMatchException;
import cn.com.brivotia.jce.exception.DecryptDataException;
import cn.com.brivotia.jce.exception.DecryptKeyException;
import cn.com.brivotia.jce.exception.EncryptDataException;
import cn.com.brivotia.jce.exception.EncryptKeyException;
import cn.com.brivotia.jce.exception.WriteEnvDataException;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.asn1.util.DerUtil;
import cn.com.brivotia.netsign.crypto.algorithm.SymmetricalAlgorithm;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.pkcs.EncryptedContentInfo;
import cn.com.brivotia.pkcs.EnvelopedData;
import cn.com.brivotia.pkcs.FastPkcs7;
import cn.com.brivotia.pkcs.Item;
import cn.com.brivotia.pkcs.RecipientInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementing PKCSObjectIdentifiers lets decrypt1 compare against the inherited envelopedData
 * identifier without qualifying it.
 */
public class PKCS7EnvelopedData implements PKCSObjectIdentifiers {

    public static SecretKey key = null;
    public static final int TRIPLE_DES_CBC = 1;
    public static final int DES_CBC = 2;
    public static final int RC2_CBC = 3;
    public static final int RC4 = 4;
    /**
     * Standard PKCS#7 envelopedData content type; encrypt writes the same value from a local
     * literal.
     */
    private static final String OID_ENVELOPEDDATATYPE = "1.2.840.113549.1.7.3";
    /**
     * Standard PKCS#7 data content type, written as the contentType of EncryptedContentInfo.
     */
    private static final String OID_ENCRYPTCONTENT = "1.2.840.113549.1.7.1";
    /**
     * Standard rsaEncryption identifier, written with absent parameters as each RecipientInfo's
     * key-encryption algorithm.
     */
    private static final String OID_RSA_ECB_PKCS1PADDING = "1.2.840.113549.1.1.1";
    /**
     * Set by the four-argument decrypt to the symmetric algorithm's name, or to the raw dotted OID
     * when AlgorithmUtil knows no algorithm for it; null until then.
     */
    private String encAlg;

    public String getEncAlg() {
        return encAlg;
    }

    public PKCS7EnvelopedData() {
    }

    /**
     * Delegates to the provider-specific decrypt with a fixed default provider name.
     */
    public byte[] decrypt(byte[] envelopeddata, Certificate cert, PrivateKey prik)
                   throws SecurityException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, NoSuchAlgorithmException {
        return decrypt(envelopeddata, cert, prik, "INFOSEC");
    }

    /**
     * Reads the envelope with the generic DER reader and walks it by fixed positions, checking
     * only the first recipient in the set.
     */
    public byte[] decrypt1(byte[] envelopeddata, Certificate cert, PrivateKey prik, String provider)
                   throws SecurityException, CertificateNotMatchException, DecryptKeyException, DecryptDataException {
        ByteArrayInputStream bais = new ByteArrayInputStream(envelopeddata);
        DERInputStream din = new DERInputStream(bais);
        DERConstructedSequence seq = null;
        DERObject pkcs = null;
        try {
            // Decoding errors are rethrown as SecurityException without the original cause.
            pkcs = din.readObject();
        }
        catch (IOException ex1) {
            throw new SecurityException("can't decode PKCS7EnvlopedData object");
        }
        if (! (pkcs instanceof DERConstructedSequence))
            throw new SecurityException(
                    "Not a valid PKCS#7 object - not a sequence");
        ContentInfo content = ContentInfo.getInstance(pkcs);
        DERObjectIdentifier type = content.getContentType();
        if (!type.equals(envelopedData)) {
            throw new
                    SecurityException(
                            "Not a valid PKCS#7 envloped-data object - wrong header "
                            + type.getId());
        }

        // get content

        seq = (DERConstructedSequence) pkcs;
        // Index 1 of ContentInfo is the explicit [0] wrapper; getInstance(toc, true) unwraps it to
        // EnvelopedData (version, recipientInfos, encryptedContentInfo).
        DERTaggedObject toc = (DERTaggedObject) seq.getObjectAt(1);
        DERConstructedSequence env = (DERConstructedSequence)
                                           DERConstructedSequence.getInstance(
                                                   toc, true);

        // Only the first RecipientInfo is read: its index 1 is IssuerAndSerialNumber and index 3
        // the encrypted content key.
        DERConstructedSet ds = (DERConstructedSet)(DERSet.getInstance(env.getObjectAt(1)));
        DERConstructedSequence recpientInfos = (DERConstructedSequence) DERConstructedSequence.
                                     getInstance(ds.getObjectAt(0));
        IssuerAndSerialNumber isAndSN = IssuerAndSerialNumber.getInstance(recpientInfos.
                getObjectAt(1));
        String issuer = isAndSN.getName().toString();
        // Serials are compared as base-10 strings on both sides, e.g. serial 0x1F becomes "31" for
        // the envelope and the certificate alike.
        String sn = isAndSN.getCertificateSerialNumber().getValue().toString(
                10);
        String certIssuer = ((X509Certificate) cert).getIssuerDN().toString();
        String certSN = ( (X509Certificate) cert).getSerialNumber().toString(10);

        // Issuer names go through CryptoUtil.compereDN while serials need exact string equality;
        // if either fails, CertificateNotMatchException is thrown before any key is used.
        if (CryptoUtil.compereDN(issuer, certIssuer) && certSN.equals(sn)) {
            //对称密钥
            DEROctetString encKey = (DEROctetString) recpientInfos.getObjectAt(3);
            DERConstructedSequence cont = (DERConstructedSequence)
                                          DERConstructedSequence.getInstance(env.
                    getObjectAt(2));

            // EncryptedContentInfo is (contentType, contentEncryptionAlgorithm, [0]
            // encryptedContent); index 1 yields the OID that AlgorithmUtil maps to a
            // SymmetricalAlgorithm.
            AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(cont.
                    getObjectAt(1));
            String algoid = alg.getObjectId().getId();
            SymmetricalAlgorithm sym = AlgorithmUtil.getSymmetricalAlgByOId(
                    algoid);

            DEROctetString algParam = null;
            // Parameters are either a bare OCTET STRING IV or a SEQUENCE whose last element is
            // taken as the IV, e.g. (version INTEGER, iv OCTET STRING) as PKCS7EnvelopedDataUtil
            // writes when isSeq is set; any other type leaves the IV null.
            DEREncodable obj = alg.getParameters();
            if (obj instanceof DEROctetString) {
                algParam = (DEROctetString) obj;
            }
            if (obj instanceof DERConstructedSequence) {
                DERConstructedSequence algSeq = (DERConstructedSequence) alg.
                        getParameters();
                if (algSeq.getSize() == 0)
                    throw new SecurityException("The ALGParam Sequence size is 0");
                algParam = (DEROctetString) algSeq.getObjectAt(algSeq.getSize() - 1);
            }

            IvParameterSpec param = null;
            if (algParam != null) {
                param = new IvParameterSpec(algParam.getOctets());
            }

            // The ciphertext sits under an explicit [0] tag, unwrapped with explicit set to true.
            DEROctetString encdata = (DEROctetString)DEROctetString.getInstance((DERTaggedObject) cont.getObjectAt(2), true);
           byte[] key = (byte[])null;
           try {
               // The content key is recovered with RSA PKCS#1 v1.5 on the caller's provider; any
               // failure is reported as DecryptKeyException.
               Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding",provider);
               c.init(Cipher.DECRYPT_MODE, prik);
               key = c.doFinal(encKey.getOctets());
           }
           catch (Exception ex2) {
               throw new DecryptKeyException(ex2.getMessage());
           }
           byte[] out = (byte[])null;
           CryptoUtil.debug(encdata.getOctets());
           try {
               // The unwrapped bytes become a SecretKeySpec for the algorithm; param is null when
               // the parameters carried no IV.
               Cipher cd = Cipher.getInstance(sym.getAlgorithmString(),provider);
               SecretKey sk = new SecretKeySpec(key,
                       sym.getAlgorithmString());

               cd.init(Cipher.DECRYPT_MODE, sk, param);
               out = cd.doFinal(encdata.getOctets());
               return out;

           }
           catch (Exception ex3) {
               throw new DecryptDataException(ex3.getMessage());
           }
       }
       else throw new CertificateNotMatchException("Certification is not match");
    }



    /**
     * Parses with FastPkcs7, which returns Items (offset and length into envelopeddata) rather
     * than decoded objects. Each field needed is copied out of the original array by its offset
     * and decoded on its own.
     */
    public byte[] decrypt(byte[] envelopeddata, Certificate cert, PrivateKey prik, String provider) throws SecurityException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, NoSuchAlgorithmException {
        FastPkcs7 fp7 = new FastPkcs7();
        // A false result means the bytes could not be parsed; a parse that succeeds without
        // EnvelopedData is rejected next and reports the content type found.
        if (!fp7.pkcs7SignedData(envelopeddata, provider)) throw new SecurityException("can't decode PKCS7EnvlopedData object");
        EnvelopedData ed = fp7.getEnvelopedData();
        if (ed==null) throw new SecurityException("Not a valid PKCS#7 envloped-data object - wrong header"+fp7.getContentType());
        ArrayList riList = ed.getVRecipientInfo();
        RecipientInfo ri = (RecipientInfo) riList.get(0);
        Item item = ri.getIssuerAndSerialNumber();
        // IssuerAndSerialNumber is re-parsed from the original bytes at the first recipient's
        // position to separate the issuer Name from the serial.
        cn.com.brivotia.pkcs.IssuerAndSerialNumber iasn = new cn.com.brivotia.pkcs.IssuerAndSerialNumber(envelopeddata,item);
        item = iasn.getIssuer();
        byte[] bs = new byte[item.length];
        // Copies only the issuer Name encoding so it can be decoded into an X509Name and compared
        // as a string.
        System.arraycopy(envelopeddata,item.offset,bs,0,bs.length);
        ASN1InputStream in = new ASN1InputStream(bs);
        String issuer = "";
        CryptoUtil.debug(bs);
        try{
            ASN1Sequence seq = ASN1Sequence.getInstance(in.readObject());
            X509Name name = new X509Name(seq);
            issuer = name.toString();
            CryptoUtil.debug(issuer);
            in.close();
        }catch(Exception e) {
            throw new SecurityException("Not a valid PKCS#7 envloped-data object - parse issuer subject failed:"+e.toString());
        }
        String sn = iasn.getSerialNumber().getSerialNumber().toString(10);
        CryptoUtil.debug(sn);
        String certIssuer = ((X509Certificate) cert).getIssuerDN().toString();
        CryptoUtil.debug(certIssuer);
        String certSN = ( (X509Certificate) cert).getSerialNumber().toString(10);
        CryptoUtil.debug(certSN);
        // Same matching rule as decrypt1: compereDN on issuer names, exact base-10 serial strings.
        if (CryptoUtil.compereDN(issuer, certIssuer) && certSN.equals(sn)) {
            byte[] encKey = ri.getEncKey();
            EncryptedContentInfo eci = ed.getEncryptedContentInfoObject();
            item = eci.getContentEncryptionAlgorithm();
            bs = new byte[item.length];
            System.arraycopy(envelopeddata,item.offset,bs,0,bs.length);
            in = new ASN1InputStream(bs);
            SymmetricalAlgorithm sym = null;
            String algoid = "";
            try{
                AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(in.readObject());

                algoid = alg.getObjectId().getId();
                sym = AlgorithmUtil.getSymmetricalAlgByOId(algoid);
            }catch(Exception e) {
                throw new SecurityException("Not a valid PKCS#7 envloped-data object - parse symmetrical algorithm failed:"+e.toString());
            }
            // Assigned before the key is unwrapped, so the value stays even if a later step
            // throws.
            encAlg = (sym==null)?algoid:sym.getName();
            CryptoUtil.debug(encAlg);
            //取得对称解密所需的初始向量
            item = eci.getIvParameter();
            bs = new byte[item.length];
            System.arraycopy(envelopeddata,item.offset,bs,0,bs.length);
            IvParameterSpec param = null;

            if (bs.length == 0);
            else {
              // At least the tag and one length byte are needed before anything further can be
              // read.
              if (bs.length < 2)
                throw new SecurityException("Not a valid PKCS#7 envloped-data object - invalid iv parameter");

              if((bs[0]==5)&&(bs[1]==0)) ; //NULL 参数
              else {
                // 48 is the SEQUENCE tag; DerUtil first strips that header, then the call with 2
                // extracts the IV octets from the inner elements.
                if (bs[0]==48) { //有参数，参数是序列,包括一系列的DER

                  bs = DerUtil.getDERInnerData(bs);
                  bs = DerUtil.getDERInnerData(bs, 2);
                  param = new IvParameterSpec(bs);
                }
                else { //octetstring

                  // The second byte is read unsigned as the IV length. For example, 04 08 followed
                  // by eight bytes gives an 8-byte IV, and a length larger than the remaining
                  // bytes is rejected.
                  int ivLen = 0xff &(int)bs[1];
                  if (ivLen > bs.length - 2)
                    throw new SecurityException("Not a valid PKCS#7 envloped-data object - invalid iv parameter");
                  byte[] tmp = new byte[ivLen];
                  System.arraycopy(bs,2,tmp,0,tmp.length);
                  param = new IvParameterSpec(tmp);
                }
              }
            }

            item = eci.getEncryptedContent();
            byte[] encdata = new byte[item.length];
            System.arraycopy(envelopeddata,item.offset,encdata,0,encdata.length);

            byte[] key = (byte[])null;
            // The RSA unwrap normally runs on the caller's provider. When the extended config
            // names a particular JCE private-key algorithm and a hard keystore is enabled, only
            // this unwrap moves to that hardware provider; content decryption stays on the
            // caller's provider.
            String hsmProvider=provider;
            if("jce:SwxaJCE".equals(ExtendedConfig.getPrivateKeyAlg()) && ExtendedConfig.isUsehardkeystore()){
              //使用HSM解密RSA内容加密密钥
              hsmProvider="SwxaJCE";
            }
            try {
                // The transformation is built from the private key's own algorithm name plus
                // ECB/PKCS1Padding, whereas decrypt1 always asks for RSA.
                Cipher c = Cipher.getInstance(prik.getAlgorithm()+"/ECB/PKCS1Padding",hsmProvider);
                c.init(Cipher.DECRYPT_MODE, prik);
                key = c.doFinal(encKey);
            }
            catch (Exception ex2) {
                throw new DecryptKeyException(ex2.getMessage());
            }
            CryptoUtil.debug(encdata);
            byte[] out = (byte[])null;
            try {
                Cipher cd = Cipher.getInstance(sym.getAlgorithmString(),provider);
                SecretKey sk = new SecretKeySpec(key,sym.getAlgorithmString());
                // Algorithms whose envelope carried no IV are initialised with the key alone.
                if(param != null)
                {
                    cd.init(Cipher.DECRYPT_MODE,sk,param);
                }
                else
                   cd.init(Cipher.DECRYPT_MODE,sk);
                out = cd.doFinal(encdata);
                return out;
            }
            catch (Exception ex3) {
                ex3.printStackTrace(System.out);
                throw new DecryptDataException(ex3.getMessage());
            }
        }
        else throw new CertificateNotMatchException("Certification is not match");
    }


    /**
     * Builds the same envelope as the certificate-only overload. Here the content key is wrapped
     * with the supplied public key, while the certificate still supplies the issuer and serial
     * written to RecipientInfo. The key must belong to that certificate for decrypt to find the
     * recipient and unwrap successfully.
     */
    public byte[] encrypt(byte[] plaindata, Certificate cert,String alg,String provider, PublicKey pubk)
            throws EncryptDataException,EncryptKeyException,WriteEnvDataException,NoSuchProviderException, NoSuchAlgorithmException{
        //getVersion
        DERInteger version = new DERInteger(0);
        DERInteger recipientVersion = new DERInteger(0);
        //getRecipientInfos
        //getIssuerAndSeriNumb
        IssuerAndSerialNumber isAndSN = new IssuerAndSerialNumber((X509Principal) ( (X509Certificate) cert).getIssuerDN(), new DERInteger( ( (X509Certificate) cert).getSerialNumber()) );

        AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(new DERObjectIdentifier(OID_RSA_ECB_PKCS1PADDING), (DEREncodable)null );

        //随机生成对称密钥
        KeyGenerator kg = null;
        SecretKey key = null;
        SymmetricalAlgorithm  symAlg = AlgorithmUtil.getSymmetricalAlgByName(alg);
        if (symAlg ==null) throw new NoSuchAlgorithmException(alg+ " can not be supported");
        // getMechanismString names the key generator, while getAlgorithmString is what
        // Cipher.getInstance receives below.
        kg = KeyGenerator.getInstance(symAlg.getMechanismString(),provider);

        // For one named provider the generator is seeded from that provider's own SecureRandom
        // algorithm; every other provider uses the generator's default randomness.
        if (provider.equals("DatechCrypto")) {
        	SecureRandom sr = SecureRandom.getInstance("DevRandom",provider);
        	kg.init(sr);
        }
        key = kg.generateKey();
        byte[] keyData = key.getEncoded();

          //对称密钥保护
        Cipher c =null;
        byte[] encKey = (byte[])null;
        try {
            c = Cipher.getInstance("RSA/ECB/PKCS1Padding",provider);
            c.init(Cipher.ENCRYPT_MODE, pubk);
            // Only the raw encoded key bytes are wrapped; decrypt rebuilds the key from them with
            // SecretKeySpec.
            encKey = c.doFinal(keyData);
        }
        catch (Exception ex2) {
            throw new EncryptKeyException(ex2.getMessage());
        }

        DEROctetString derEncKey = new DEROctetString(encKey);

        // Element order must stay (version, issuerAndSerial, keyEncryptionAlgorithm,
        // encryptedKey), because decrypt1 reads indexes 1 and 3 by position.
        DERConstructedSequence recipientInfo = new DERConstructedSequence();
        recipientInfo.addObject(recipientVersion);
        recipientInfo.addObject(isAndSN);
        recipientInfo.addObject(derAlgEncKey);
        recipientInfo.addObject(derEncKey);
        DERSet recipientInfos = new DERSet(recipientInfo);
        //getEncryptedContentInfo
        DERObjectIdentifier contentType = new DERObjectIdentifier(OID_ENCRYPTCONTENT);
        //contentEncryptionAlg
        List list = PKCS7EnvelopedDataUtil.getAlgorithmIdentifier(symAlg);
        AlgorithmIdentifier derAlg = (AlgorithmIdentifier) list.get(0);
        IvParameterSpec param = null;
        DEROctetString paramtemp = (DEROctetString) list.get(1);
        if (paramtemp != null) {
            param = new IvParameterSpec(paramtemp.getOctets());
        }

        //加密
        byte[] encdata = (byte[])null;
        try {
            c = Cipher.getInstance(symAlg.getAlgorithmString(),provider);

            c.init(Cipher.ENCRYPT_MODE, key,param);
            encdata = c.doFinal(plaindata);
        }
        catch (Exception ex3) {
            ex3.printStackTrace(System.out);
            throw new EncryptDataException(ex3.toString());
        }
        // The ciphertext goes under an explicit [0] tag, matching the explicit unwrap in decrypt1.
        DERTaggedObject encContent = new DERTaggedObject(true, 0,new DEROctetString(encdata));
        //encryptedContentInfo
        DERConstructedSequence cont = new DERConstructedSequence();
        cont.addObject(contentType);
        cont.addObject(derAlg);

        cont.addObject(encContent);

        // EnvelopedData is (version 0, recipient set, EncryptedContentInfo); the next steps wrap
        // it under an explicit [0] tag inside ContentInfo.
        DERConstructedSequence env = new DERConstructedSequence();
        env.addObject(version);
        env.addObject(recipientInfos);
        env.addObject(cont);

        //get Content
        String envdatatype = "1.2.840.113549.1.7.3";
        DERConstructedSequence pkcs7 = new DERConstructedSequence();
        pkcs7.addObject(new DERObjectIdentifier(envdatatype));
        DERTaggedObject dtCont = new DERTaggedObject(true, 0,env);
        pkcs7.addObject(dtCont);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DEROutputStream dout = new DEROutputStream(baos);
        // A serialization failure becomes WriteEnvDataException; closing a ByteArrayOutputStream
        // has no effect, so its exception is ignored.
        try {
           dout.writeObject(pkcs7);
       }catch(IOException ex4) {
            throw new WriteEnvDataException(ex4.getMessage());
       }
       byte[] bs = baos.toByteArray();
       try{
            baos.close();
       }catch(IOException ex5){}

       return bs;
    }




    /**
     * Wraps the content key with the certificate's own public key, so the recorded issuer and
     * serial always match the wrapping key; the key generator here uses its default randomness for
     * every provider.
     */
    public byte[] encrypt(byte[] plaindata, Certificate cert,String alg,String provider)
            throws EncryptDataException,EncryptKeyException,WriteEnvDataException,NoSuchProviderException, NoSuchAlgorithmException{
        //getVersion
        DERInteger version = new DERInteger(0);
        DERInteger recipientVersion = new DERInteger(0);
        //getRecipientInfos
        //getIssuerAndSeriNumb
        IssuerAndSerialNumber isAndSN = new IssuerAndSerialNumber((X509Principal) ( (X509Certificate) cert).getIssuerDN(), new DERInteger( ( (X509Certificate) cert).getSerialNumber()) );

        AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(new DERObjectIdentifier(OID_RSA_ECB_PKCS1PADDING), (DEREncodable)null );

        //随机生成对称密钥
        KeyGenerator kg = null;
        SecretKey key = null;
        SymmetricalAlgorithm  symAlg = AlgorithmUtil.getSymmetricalAlgByName(alg);
        if (symAlg ==null) throw new NoSuchAlgorithmException(alg+ " can not be supported");
        kg = KeyGenerator.getInstance(symAlg.getMechanismString(),provider);

        key = kg.generateKey();
        byte[] keyData = key.getEncoded();

          //对称密钥保护
        PublicKey pubk = cert.getPublicKey();
        Cipher c =null;
        byte[] encKey = (byte[])null;
        try {
            c = Cipher.getInstance("RSA/ECB/PKCS1Padding",provider);
            c.init(Cipher.ENCRYPT_MODE, pubk);
            encKey = c.doFinal(keyData);
        }
        catch (Exception ex2) {
            throw new EncryptKeyException(ex2.getMessage());
        }
        DEROctetString derEncKey = new DEROctetString(encKey);

        DERConstructedSequence recipientInfo = new DERConstructedSequence();
        recipientInfo.addObject(recipientVersion);
        recipientInfo.addObject(isAndSN);
        recipientInfo.addObject(derAlgEncKey);
        recipientInfo.addObject(derEncKey);
        DERSet recipientInfos = new DERSet(recipientInfo);
        //getEncryptedContentInfo
        DERObjectIdentifier contentType = new DERObjectIdentifier(OID_ENCRYPTCONTENT);
        //contentEncryptionAlg
        List list = PKCS7EnvelopedDataUtil.getAlgorithmIdentifier(symAlg);
        AlgorithmIdentifier derAlg = (AlgorithmIdentifier) list.get(0);
        IvParameterSpec param = null;
        DEROctetString paramtemp = (DEROctetString) list.get(1);
        if (paramtemp != null) {
            param = new IvParameterSpec(paramtemp.getOctets()); 
        }

        //加密
        byte[] encdata = (byte[])null;
        try {
            c = Cipher.getInstance(symAlg.getAlgorithmString(),provider);

            c.init(Cipher.ENCRYPT_MODE, key,param);
            encdata = c.doFinal(plaindata);
            CryptoUtil.debug(encdata);
        }
        catch (Exception ex3) {
            throw new EncryptDataException(ex3.getMessage());
        }
        DERTaggedObject encContent = new DERTaggedObject(true, 0,new DEROctetString(encdata));
        //encryptedContentInfo
        DERConstructedSequence cont = new DERConstructedSequence();
        cont.addObject(contentType);
        cont.addObject(derAlg);

        cont.addObject(encContent);

        DERConstructedSequence env = new DERConstructedSequence();
        env.addObject(version);
        env.addObject(recipientInfos);
        env.addObject(cont);

        //get Content
        String envdatatype = "1.2.840.113549.1.7.3";
        DERConstructedSequence pkcs7 = new DERConstructedSequence();
        pkcs7.addObject(new DERObjectIdentifier(envdatatype));
        DERTaggedObject dtCont = new DERTaggedObject(true, 0,env);
        pkcs7.addObject(dtCont);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DEROutputStream dout = new DEROutputStream(baos);
        try {
           dout.writeObject(pkcs7);
       }catch(IOException ex4) {
            throw new WriteEnvDataException(ex4.getMessage());
       }
       byte[] bs = baos.toByteArray();
       try{
           baos.close();
       }catch(IOException ex5){}

       return bs;
    }




    /**
     * Uses the same fixed default provider name as the three-argument decrypt.
     */
    public byte[] encrypt(byte[] plaindata, Certificate cert,String alg)
            throws EncryptDataException,EncryptKeyException,WriteEnvDataException,NoSuchProviderException, NoSuchAlgorithmException {
        return encrypt(plaindata,cert,alg,"INFOSEC");
    }




    /**
     * Registers the provider, Base64-decodes the whole content of one fixed input file and writes
     * the bytes to another; any exception is swallowed.
     */
    public static void main(String[] args) {
      Security.addProvider(new InfosecProvider());
      try {
         FileInputStream fint = new FileInputStream("c:\\testharddes");
         int len = fint.available();
         byte[] testclient = new byte[len];
         fint.read(testclient);
         fint.close();
         FileOutputStream fw = new FileOutputStream("c:\\testharddes1");
         fw.write(Base64.decode(testclient));
         fw.close();
      }
      catch (Exception ex) {
      }

    }
}
