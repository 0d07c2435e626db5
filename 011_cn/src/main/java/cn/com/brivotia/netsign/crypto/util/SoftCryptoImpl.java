/*
 * Wraps JCA calls for RSA signing, PKCS#7 signing and verification, symmetric and RSA encryption,
 * hashing, key and self-signed certificate generation, and replacing a JKS key entry's certificate
 * with a CA reply. Most calls name the provider "INFOSEC" explicitly, so that provider must be
 * registered with Security, as main does, before they run; hash and the JKS keystore use default
 * provider lookup instead. Integer algorithm codes become JCA names through getDesc, which
 * encrypt, decrypt and genSecretKey all go through. Most methods report failures as
 * CryptoException and wrap any other Throwable together with its text.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.jce.PKCS7SignedData;
import cn.com.brivotia.jce.X509V1CertificateGenerator;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>Title: SoftCryptoImpl.java</p>
 */
public class SoftCryptoImpl {
    /**
     * 摘要算法--SHA1
     */
    public static final int SHA1 = 100;

    /**
     * 摘要算法--MD5
     */
    public static final int MD5 = 101;

    /**
     * 摘要算法--MD2
     */
    public static final int MD2 = 102;

    /**
     * 长度--128
     */
    public static final int KEY_128 = 128;

    /**
     * 长度--192
     */
    public static final int KEY_192 = 192;

    /**
     * 长度--256
     */
    public static final int KEY_256 = 256;

    /**
     * 长度--512
     */
    public static final int KEY_512 = 512;

    /**
     * 长度--1024
     */
    public static final int KEY_1024 = 1024;

    /**
     * 长度--2048
     */
    public static final int KEY_2048 = 2048;

    /**
     * 长度--4096
     */
    public static final int KEY_4096 = 4096;

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private SoftCryptoImpl() {
    }
    /**
     * 算法类型--SHA1withRSA
     */
    public static int SHA1_WITH_RSA = 200;
    /**
     * 算法类型--AES
     */
    public static final int AES = 300;
    /**
     * 算法类型--TRIPLEDESCBC
     */
    public static final int TRIPLEDESCBC = 301;
    /**
     * 算法类型--RC4
     */
    public static int RC4 = 302;
    /**
     * 算法类型--RSA
     */
    public static int RSA = 400;
    /**
     * 算法类型--RSAKeyPair
     */
    public static int RSAKeyPair = 500;
    /**
     * 算法类型--TRIPLEDES
     */
    public static final int TRIPLEDES = 501;

    /**
     *
     * @param pk PrivateKey
     * @param srcdata signdata
     * @param digestalg digestAlg
     * @throws CryptoException
     * @return byte[]
     */
    public static byte[] sign(PrivateKey pk, byte[] srcdata, String digestalg,String provider)
            throws CryptoException {
        Signature sig = null;
        try {
            // The name is built as digest + "with" + "RSA", so digestalg "SHA256" gives
            // "SHA256withRSA", and it is looked up in the named provider. The whole srcdata array
            // is signed in one update. A CryptoException passes through unchanged, while any other
            // failure, such as an unknown algorithm, a missing provider or an unusable key,
            // becomes a CryptoException carrying the cause.
            String da = digestalg;
            String dea = "RSA";
            String alg = getSignatureAlgorithm(da, dea);
            sig = Signature.getInstance(alg, provider);
            if (sig == null) {
                throw new CryptoException("Sign Error:Signature generator fail");
            }
            sig.initSign(pk);
            sig.update(srcdata, 0, srcdata.length);
            byte[] signature = sig.sign();
            return signature;
        } catch (CryptoException e) {
            throw e;
        } catch (Throwable e) {
            throw new CryptoException("Sign Error :" + e.toString(), e);
        }
    }

    /**
     *
     * @param pk PrivateKey
     * @param srcdata signdata
     * @param digestalg digestAlg
     * @throws CryptoException
     * @return byte[]
     */
    public static byte[] sign(PrivateKey pk, byte[] srcdata, String digestalg)
            throws
            CryptoException {
        Signature sig = null;
        try {
            // Same flow as the overload above, but always uses the INFOSEC provider.
            String da = digestalg;
            String dea = "RSA";
            String alg = getSignatureAlgorithm(da, dea);
            sig = Signature.getInstance(alg, "INFOSEC");
            if (sig == null) {
                throw new CryptoException("Sign Error:Signature generator fail");
            }
            sig.initSign(pk);
            sig.update(srcdata, 0, srcdata.length);
            byte[] signature = sig.sign();
            return signature;
        } catch (CryptoException e) {
            throw e;
        } catch (Throwable e) {
            throw new CryptoException("Sign Error :" + e.toString(), e);
        }
    }


    /**
     * @param alg String
     * @param privKey byte[]
     * @throws CryptoException
     * @return PrivateKey
     */
    private static PrivateKey getPrivateKey(String alg, byte[] privKey) throws CryptoException {
        try {
            // privKey must be a DER-encoded PKCS#8 PrivateKeyInfo, and alg selects the KeyFactory.
            // A parse failure is reported with a p7Sign message because p7sign is the caller here.
            PKCS8EncodedKeySpec p8 = new PKCS8EncodedKeySpec(privKey);
            KeyFactory kf = KeyFactory.getInstance(alg, "INFOSEC");
            PrivateKey pk = kf.generatePrivate(p8);
            return pk;
        } catch (Throwable e) {
            throw new CryptoException(
                    "p7Sign Error:Can not convert PrivateKey(Not PrivateKeyInfo) bytearray to Privatekey object :"
                    + e.toString(), e);
        }
    }


    /**
     *
     * @param digestAlgorithm String
     * @param digestEncryptionAlgorithm String
     * @return String
     */

    private static String getSignatureAlgorithm(String digestAlgorithm,
                                                String digestEncryptionAlgorithm) {
        String da = digestAlgorithm;
        String dea = digestEncryptionAlgorithm;
        // Plain concatenation with no validation, so a bad name only surfaces when
        // Signature.getInstance looks it up.
        String alg = da + "with" + dea;
        return alg;
    }


    public static byte[] p7verify(byte[] SignedMessage) throws CryptoException {
        try {
            // The message must carry its content: the embedded content is fed back through update
            // before verify and is also the return value. A false result raises CryptoException,
            // so a returned array only comes from a message that verified.
            PKCS7SignedData pkcs7 = new PKCS7SignedData(SignedMessage);
            byte[] plaintext = pkcs7.getContentData();
            pkcs7.update(plaintext, 0, plaintext.length);

            boolean isverify = pkcs7.verify();
            if (!isverify) {
                throw new CryptoException("Can not Verify GssAMessage");
            }
            return plaintext;
        } catch (CryptoException e) {
            throw e;
        } catch (Throwable e) {
            throw new CryptoException("p7verify Error" + e.toString(), e);
        }
    }

    public static byte[] p7sign(byte[] priKey, Certificate[] certChain,
            byte[] srcdata, boolean isAttached)
            throws CryptoException {
        PKCS7SignedData pkcs7 = null;
        try {
            // The raw key bytes are decoded as an RSA PKCS#8 key and signed with a fixed SHA256
            // digest; certChain is handed to PKCS7SignedData as given.
            PrivateKey pk = getPrivateKey("RSA", priKey);
            pkcs7 = new PKCS7SignedData(pk, certChain, "SHA256");
            pkcs7.update(srcdata, 0, srcdata.length);
            // isAttached decides whether srcdata is passed to getEncoded so it can travel inside
            // the output; otherwise the verifier has to obtain srcdata separately.
            if (isAttached) {
                return pkcs7.getEncoded(srcdata);
            } else {
                return pkcs7.getEncoded();
            }
        } catch (Throwable e) {
            throw new CryptoException("P7Sign Error :" + e.getMessage(), e);
        }
    }

    public static byte[] p7sign(PrivateKey pk, Certificate[] certChain,
            byte[] srcdata, boolean isAttached)
            throws CryptoException {
        PKCS7SignedData pkcs7 = null;
        try {
            // Same flow as the byte-array overload, but the caller supplies an already built
            // PrivateKey.
            pkcs7 = new PKCS7SignedData(pk, certChain, "SHA256");
            pkcs7.update(srcdata, 0, srcdata.length);
            if (isAttached) {
                return pkcs7.getEncoded(srcdata);
            } else {
                return pkcs7.getEncoded();
            }
        } catch (Throwable e) {
            throw new CryptoException("P7Sign Error:" + e.getMessage(), e);
        }
    }

    /**
     *
     * @param alg 算法名
     * @param key 对称密钥
     * @param plaindata 待加密数据
     * @param iv iv向量（若不需要则输入null）
     * @throws CryptoException
     * @return byte[] 加密数据
     */
    public static byte[] encrypt(int alg, byte[] key, byte[] plaindata,
            byte[] iv)
            throws CryptoException {
        Cipher c = null;
        byte[] edata = null;
        try {
            // getDesc supplies one name that serves both as the key's algorithm and as the Cipher
            // transformation. For example, AES gives "AES", and TRIPLEDESCBC gives a dotted
            // identifier string. An unknown code fails here with CryptoException before any cipher
            // work.
            String strAlg = getDesc(alg);
            SecretKey sk = new SecretKeySpec(key, strAlg);
            c = Cipher.getInstance(strAlg, "INFOSEC");
            if (c == null) {
                throw new CryptoException("encryptError:Cipher construct fail");
            }
            // RC4 is always initialised without parameters, even when an iv is passed; any other
            // algorithm uses iv only when it is non-null, and null means init without parameters.
            if (alg == RC4 || iv == null) {
                c.init(Cipher.ENCRYPT_MODE, sk);
                edata = c.doFinal(plaindata);
            } else {
                IvParameterSpec paramSpec = new IvParameterSpec(iv);
                c.init(Cipher.ENCRYPT_MODE, sk, paramSpec);
                edata = c.doFinal(plaindata);
            }
        } catch (CryptoException ce) {
            throw ce;
        } catch (Throwable e) {
            throw new CryptoException("encryptError:" + e.toString(), e);
        }
        return edata;
    }

    public static byte[] encryptWithRSAPubkey(PublicKey pubk, byte[] value)
            throws
            CryptoException {
        Cipher c = null;
        byte[] encKey = null;

        try {
            // PKCS#1 v1.5 padding adds 11 bytes, so value must fit in the modulus minus 11; with a
            // 1024-bit key that is at most 128 - 11 = 117 bytes.
            c = Cipher.getInstance("RSA/NONE/PKCS1Padding", "INFOSEC");
            if (c == null) {
                throw new CryptoException(
                        "encryptWithRSAPubkeyError: Cipher construct fail");
            }
            c.init(Cipher.ENCRYPT_MODE, pubk);
            encKey = c.doFinal(value);
        } catch (Throwable e) {
            throw new CryptoException("encryptWithRSAPubkeyError :" + e.toString(), e);
        }
        return encKey;
    }

    public static byte[] decryptWithRSAprivatekey(PrivateKey privatekey, byte[] value)
            throws CryptoException {
        Cipher c = null;
        byte[] encKey = null;
        try {
            // Reverses encryptWithRSAPubkey: the private key strips the PKCS#1 v1.5 padding and
            // returns the original bytes. A wrong key or damaged input fails in doFinal and is
            // wrapped.
            c = Cipher.getInstance("RSA/NONE/PKCS1PADDING", "INFOSEC");
            if (c == null) {
                throw new CryptoException(
                        "decryptWithRSAprivatekeyError: Cipher construct fail");
            }
            c.init(Cipher.DECRYPT_MODE, privatekey);
            encKey = c.doFinal(value);
        } catch (CryptoException e) {
            throw e;
        } catch (Throwable e) {
            throw new CryptoException("decryptWithRSAprivatekeyError: " +
                                      e.toString(), e);
        }
        return encKey;
    }

    /**
     *
     * @param alg 算法名
     * @param key 对称密钥
     * @param encdata 待解密数据
     * @param iv iv向量（若不需要则输入null）
     * @throws CryptoException
     * @return byte[] 解密数据
     */
    public static byte[] decrypt(int alg, byte[] key, byte[] encdata,
            byte[] iv)
        throws
            CryptoException {
        byte endata[] = encdata;
        Cipher c = null;
        byte[] dedata = null;
        try {
            String strAlg = getDesc(alg);
            SecretKey sk = new SecretKeySpec(key, strAlg);
            c = Cipher.getInstance(strAlg, "INFOSEC");

            if (c == null) {
                throw new CryptoException("decryptError:Cipher construct fail");
            }
            // Mirrors encrypt: decryption succeeds only when alg, key and iv match those used to
            // encrypt, with RC4 again ignoring iv.
            if (alg == RC4 || iv == null) {
                c.init(Cipher.DECRYPT_MODE, sk);
                dedata = c.doFinal(endata);
            } else {
                IvParameterSpec paramSpec = new IvParameterSpec(iv);
                c.init(Cipher.DECRYPT_MODE, sk, paramSpec);
                dedata = c.doFinal(endata);
            }
        } catch (CryptoException ce) {
            throw ce;
        } catch (Throwable e) {
            throw new CryptoException("decryptError :" + e.toString(), e);
        }
        return dedata;
    }

    /**
     *
     * @param strAlg algName
     * @param srcdata srcData
     * @return byte[] 摘要数据
     */
    public static byte[] hash(String strAlg, byte[] srcdata)
            throws CryptoException {
        byte[] theDigest = null;
        try {
            // strAlg is a JCA digest name such as "SHA1" or "MD5", the strings getDesc returns. It
            // is looked up across all registered providers rather than in INFOSEC alone.
            MessageDigest md = MessageDigest.getInstance(strAlg);
            if (md == null) {
                throw new CryptoException("hashError:Message Digest construct fail");
            }
            ByteArrayInputStream bi = new ByteArrayInputStream(srcdata);
            BufferedInputStream in = new BufferedInputStream(bi);
            if (in == null) {
                throw new CryptoException("hashError:source data is invalid");
            }
            int theByte = 0;
            // Bytes are fed one at a time through a buffered stream, which gives the same digest
            // as a single update over the whole array; an empty array yields the digest of empty
            // input.
            while ( (theByte = in.read()) != -1) {
                md.update( (byte) theByte);
            }
            in.close();
            theDigest = md.digest();
        } catch (CryptoException ce) {
            throw ce;
        } catch (Throwable e) {
            throw new CryptoException("hashError:" + e.toString(), e);
        }
        return theDigest;
    }

    private static KeyPair genrsakeypair(String alg, int keysize) throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.
                                      getInstance(alg, "INFOSEC");
        // Key pair generation draws from a SHA1PRNG SecureRandom; keysize is in bits, such as
        // KEY_2048.
        java.security.SecureRandom rand = java.security.SecureRandom.
                                          getInstance("SHA1PRNG");
        keyPairGen.initialize(keysize, rand);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        return keyPair;
    }

    private static void saveKeyStore(KeyStore keyStore, File fKeyStoreFile,
                                     char[] cPassword) throws Exception {
        java.io.FileOutputStream fos = null;
        // Opening the stream truncates the file before store writes anything, and the same
        // password is needed to load it again.
        fos = new java.io.FileOutputStream(fKeyStoreFile);
        try {
            keyStore.store(fos, cPassword);
        } catch (IOException ex) {
            throw ex;
        } catch (KeyStoreException ex) {
            throw ex;
        } catch (CertificateException ex) {
            throw ex;
        } catch (NoSuchAlgorithmException ex) {
            throw ex;
        }
        fos.close();
    }

    /**
     * generateCert
     *
     * @param subject X500Name
     * @param publicKey PublicKey
     * @param privateKey PrivateKey
     * @return X509Certificate
     */
    public static X509Certificate generateCert(String subject,
                                               PublicKey publicKey,
                                               PrivateKey privateKey,
                                               String signatureType) throws Exception {
        // Issuer and subject are the same name and the certificate is signed with privateKey, so
        // the result is self-signed; it only verifies if privateKey matches publicKey.
        X509Name dn = new X509Name(subject);
        int iValidity = 365;

        X509V1CertificateGenerator certGen = new X509V1CertificateGenerator();
        certGen.setIssuerDN(dn);
        certGen.setNotBefore(new Date(System.currentTimeMillis()));
        // The long cast applies before the multiplication: 365 * 24 * 60 * 60 * 1000 =
        // 31,536,000,000 ms, far above Integer.MAX_VALUE (2,147,483,647).
        certGen.setNotAfter(new Date(System.currentTimeMillis() +
                                     ( (long) iValidity * 24 * 60 * 60 *
                                      1000)));
        certGen.setSubjectDN(dn);
        certGen.setPublicKey(publicKey);
        certGen.setSignatureAlgorithm(signatureType.toString());
        certGen.setSerialNumber(generateX509SerialNumber());

        try {
            X509Certificate cert = certGen.generateX509Certificate(privateKey);
            return cert;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * generateX509SerialNumber
     *
     * @return BigInteger
     */
    private static BigInteger generateX509SerialNumber() {
        // The serial is the current time in whole seconds; for example, 5,999 ms gives 5.
        return new BigInteger(Long.toString(System.currentTimeMillis() / 1000));
    }

    /**
     * importCAReplay
     *
     * @param cert X509Certificate
     * @param jksname String
     * @param jkspass String
     * @param alias String
     * @param aliaspass String
     * @throws CryptoException
     */
    public static void importCAReplay(X509Certificate cert, String jksname,
                                      String jkspass,
                                      String alias, String aliaspass) throws
            CryptoException {

        try {
            // The keystore is loaded with jkspass and the alias must hold a certificate. The reply
            // is accepted only when its encoded public key equals that certificate's, so it
            // belongs to the stored private key.
            KeyStore jksstore = KeyStore.getInstance("jks");
            File jksfile = new File(jksname);
            if (!jksfile.exists()) {
                throw new CryptoException("JKS File Is Not Exists");
            }
            FileInputStream finput = new FileInputStream(jksfile);
            jksstore.load(finput, jkspass.toCharArray());
            finput.close();
            Certificate certold = jksstore.getCertificate(alias);
            if (certold == null) {
                throw new CryptoException("The Alias Is Not Exists");
            }

            if (!Arrays.equals(certold.getPublicKey().getEncoded(),
                               cert.getPublicKey().getEncoded())) {
                throw new CryptoException("The CA reply is invalid");

            }
            // The new chain holds only the reply certificate and replaces the whole old chain.
            Certificate[] newCertChain = new Certificate[1];
            newCertChain[0] = cert;
            // The key is read before deleteEntry because deleting the alias removes it; aliaspass
            // must unlock it and also protects the re-added entry.
            Key privKey = jksstore.getKey(alias,
                                          aliaspass.toCharArray());
            jksstore.deleteEntry(alias);
            jksstore.setKeyEntry(alias, privKey, aliaspass.toCharArray(),
                                 newCertChain);
            // The same file is rewritten with the store password; failures while saving are
            // wrapped as an import error.
            SoftCryptoImpl.saveKeyStore(jksstore, jksfile, jkspass.toCharArray());
        } catch (CryptoException e) {
            throw e;
        } catch (Throwable ex) {
            throw new CryptoException("Import CA replay error :" + ex.toString(), ex);
        }
    }



    /**
     *
     * @param alg algName
     * @param length desKeyLength(bits)
     * @throws CryptoException
     * @return 对称密钥
     */
    public static byte[] genSecretKey(int alg, int length)
            throws CryptoException {
        try {
            // length is in bits, so genSecretKey(AES, KEY_128) returns a 16-byte key. The
            // KeyGenerator comes from INFOSEC under the name getDesc gives and is seeded by a new
            // SecureRandom.
            String strAlg = getDesc(alg);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(strAlg, "INFOSEC");
            if (keyGenerator == null) {
                throw new CryptoException("genSecretKeyError:KeyGenerator construct fail");
            }
            keyGenerator.init(length, new SecureRandom());
            SecretKey key = keyGenerator.generateKey();
            if (key == null) {
                throw new CryptoException("genSecretKeyError:SecretKey generator fail");
            }
            return key.getEncoded();
        } catch (CryptoException ce) {
            throw ce;
        } catch (Exception e) {
            throw new CryptoException("genSecretKeyError: " + e.toString(), e);
        }
    }

    public static String getDesc(int alg) throws CryptoException {
        // Checks run top to bottom and the first equal constant wins. Because SHA1_WITH_RSA, RC4,
        // RSA and RSAKeyPair are not final, changing one to a value already in use changes which
        // name comes back. RSA maps to a full transformation string, while RSAKeyPair maps to the
        // bare "RSA" name.
        if (alg == SHA1) {
            return "SHA1";
        }
        if (alg == MD5) {
            return "MD5";
        }
        if (alg == MD2) {
            return "MD2";
        }
        if (alg == SHA1_WITH_RSA) {
            return "SHA1withRSA";
        }
        if (alg == AES) {
            return "AES";
        }
        if (alg == RSAKeyPair) {
            return "RSA";
        }
        if (alg == RC4) {
            return "RC4";
        }
        if (alg == TRIPLEDES) {
            return "DESEDE";
        }
        if (alg == TRIPLEDESCBC) {
        	return "1.2.840.113549.3.7";
        }
        if (alg == RSA) {
        	return "RSA/ECB/PKCS1Padding";
        }
        // Any other code, including the key-length constants such as KEY_128, is rejected with a
        // CryptoException that names the code.
        throw new CryptoException("Algorithmic " + alg +
                                  " not yet implemented.");
    }

    /**
     * 测试部分
     */
    public static void main(String[] args) throws Exception {
        // Registers the INFOSEC provider first; hash then resolves MD2 from whichever registered
        // provider offers it.
        Security.addProvider(new InfosecProvider());
        SoftCryptoImpl.hash("MD2", "11".getBytes());
    }

}
