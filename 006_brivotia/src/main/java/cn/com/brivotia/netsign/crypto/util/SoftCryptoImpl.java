/*
 * Static helpers over JCA and the native SDFJNI calls: RSA sign and verify (SM2 keys go to native
 * code), PKCS#7 sign and verify, symmetric and RSA encryption, hashing, and JKS work that makes a
 * key, stores it under a self-signed certificate and later swaps in a CA reply. Integer algorithm
 * codes turn into JCA names through getDesc, which encrypt, decrypt, genSecretKey and
 * generatePKCS10CSR all call. Most lookups name the provider "INFOSEC", so it must be registered
 * first, as main does with Security.addProvider. Failures come out as CryptoException, with
 * non-crypto throwables wrapped with a message prefix.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.jce.X509V1CertificateGenerator;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.oscca.SDFJNI;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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

public class SoftCryptoImpl
{
  public static final int SHA1 = 100;
  public static final int MD5 = 101;
  public static final int MD2 = 102;
  public static final int KEY_128 = 128;
  public static final int KEY_192 = 192;
  public static final int KEY_256 = 256;
  public static final int KEY_512 = 512;
  public static final int KEY_1024 = 1024;
  public static final int KEY_2048 = 2048;
  public static final int KEY_4096 = 4096;
  /**
   * These codes are public static but not final, so getDesc, encrypt and decrypt compare against
   * their current values; reassigning one changes what the code maps to.
   */
  public static int SHA1_WITH_RSA = 200;
  public static final int AES = 300;
  public static final int TRIPLEDESCBC = 301;
  public static int RC4 = 302;
  public static int RSA = 400;

  public static int RSAKeyPair = 500;
  public static final int TRIPLEDES = 501;

  /**
   * Private so the class is used only through its static methods.
   */
  private SoftCryptoImpl()
  {
  }

  /**
   * Builds the name from the digest, so "SHA256" becomes "SHA256withRSA", from the named provider.
   * All of srcdata is signed in one update. CryptoException passes through unchanged; anything
   * else, such as a NullPointerException for null data, is wrapped with "Sign Error :".
   */
  public static byte[] sign(PrivateKey pk, byte[] srcdata, String digestalg, String provider)
    throws CryptoException
  {
    byte[] signdata;
    try
    {
      Signature sig = Signature.getInstance(getSignatureAlgorithm(digestalg, "RSA"), provider);
      if (sig == null)
        throw new CryptoException("Sign Error:Signature generator fail");
      sig.initSign(pk);
      sig.update(srcdata, 0, srcdata.length);
      signdata = sig.sign();
    }
    catch (CryptoException e)
    {
      throw e;
    }
    catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("Sign Error :").append(e.toString()).toString(), e);
    }

    return signdata;
  }

  /**
   * Same steps as the provider overload, with the provider fixed to INFOSEC.
   */
  public static byte[] sign(PrivateKey pk, byte[] srcdata, String digestalg)
    throws CryptoException
  {
    byte[] signdata;
    try
    {
      Signature sig = Signature.getInstance(getSignatureAlgorithm(digestalg, "RSA"), "INFOSEC");
      if (sig == null)
        throw new CryptoException("Sign Error:Signature generator fail");
      sig.initSign(pk);
      sig.update(srcdata, 0, srcdata.length);
      signdata = sig.sign();
    }
    catch (CryptoException e)
    {
      throw e;
    }
    catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("Sign Error :").append(e.toString()).toString(), e);
    }

    return signdata;
  }

  /**
   * Parses DER PKCS#8 PrivateKeyInfo bytes through the INFOSEC KeyFactory. The private method's
   * only caller is p7sign(byte[], ...), so the error text says p7Sign.
   */
  private static PrivateKey getPrivateKey(String alg, byte[] privKey) throws CryptoException {
    try {
      PKCS8EncodedKeySpec p8 = new PKCS8EncodedKeySpec(privKey);

      KeyFactory kf = KeyFactory.getInstance(alg, "INFOSEC");
      PrivateKey pk = kf.generatePrivate(p8);
      return pk;
    } catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("p7Sign Error:Can not convert PrivateKey(Not PrivateKeyInfo) bytearray to Privatekey object :").append(e.toString()).toString(), e);
    }
  }

  /**
   * SM2PublicKey objects go straight to native verification, and JCESM2PublicKey goes as its
   * encoded bytes. Both use the ID from Utils.getOSCCApucID(2, null). Any other key is checked as
   * an RSA signature through the named provider. Returns false on a mismatched signature rather
   * than throwing.
   */
  public static boolean verify(PublicKey pk, byte[] srcdata, byte[] signeddata, String digestalg, String provider)
    throws CryptoException
  {
    try
    {
      if ((pk instanceof SM2PublicKey)) {
        return SDFJNI.SM2VierifyWithExternalKey(srcdata, digestalg, signeddata, (SM2PublicKey)pk, Utils.getOSCCApucID(2, null));
      }
      if ((pk instanceof JCESM2PublicKey))
      {
        return SDFJNI.SM2VierifyWithExternalKey(srcdata, digestalg, signeddata, ((JCESM2PublicKey)pk).getEncoded(), Utils.getOSCCApucID(2, null));
      }

      // The cipher is discarded. Its only effect is to throw, wrapped as "Verify Error", when no
      // registered provider offers an "RSA" cipher.
      Cipher.getInstance("RSA");
      Signature sig = Signature.getInstance(getSignatureAlgorithm(digestalg, "RSA"), provider);
      if (sig == null)
        throw new CryptoException("Verify Error:Signature generator fail");
      sig.initVerify(pk);
      sig.update(srcdata, 0, srcdata.length);
      return sig.verify(signeddata);
    }
    catch (CryptoException e)
    {
      throw e;
    }
    catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("Verify Error :").append(e.toString()).toString(), e);
    }
  }

  /**
   * Same branching as the provider overload, but RSA keys always use INFOSEC and there is no
   * cipher lookup first.
   */
  public static boolean verify(PublicKey pk, byte[] srcdata, byte[] signeddata, String digestalg)
    throws CryptoException
  {
    try
    {
      if ((pk instanceof SM2PublicKey)) {
        return SDFJNI.SM2VierifyWithExternalKey(srcdata, digestalg, signeddata, (SM2PublicKey)pk, Utils.getOSCCApucID(2, null));
      }
      if ((pk instanceof JCESM2PublicKey))
      {
        return SDFJNI.SM2VierifyWithExternalKey(srcdata, digestalg, signeddata, ((JCESM2PublicKey)pk).getEncoded(), Utils.getOSCCApucID(2, null));
      }

      Signature sig = Signature.getInstance(getSignatureAlgorithm(digestalg, "RSA"), "INFOSEC");

      if (sig == null)
        throw new CryptoException("Verify Error:Signature generator fail");
      sig.initVerify(pk);
      sig.update(srcdata, 0, srcdata.length);
      return sig.verify(signeddata);
    }
    catch (CryptoException e)
    {
      throw e;
    }
    catch (Throwable ce) {
      throw new CryptoException(new StringBuilder().append("Verify  Error :").append(ce.toString()).toString(), ce);
    }
  }

  /**
   * Concatenates with "with", so ("SHA1", "RSA") gives "SHA1withRSA".
   */
  private static String getSignatureAlgorithm(String digestAlgorithm, String digestEncryptionAlgorithm) {
    return new StringBuilder().append(digestAlgorithm).append("with").append(digestEncryptionAlgorithm).toString();
  }

  /**
   * Returns the content embedded in the PKCS#7 message only when its signature checks out; a false
   * result becomes a CryptoException.
   */
  public static byte[] p7verify(byte[] SignedMessage) throws CryptoException {
    byte[] plaintext;
    try {
      cn.com.brivotia.jce.PKCS7SignedData pkcs7 = new cn.com.brivotia.jce.PKCS7SignedData(SignedMessage);

      plaintext = pkcs7.getContentData();
      // The embedded content is fed in before verify(), so the check covers the very bytes that
      // are returned.
      pkcs7.update(plaintext, 0, plaintext.length);
      boolean isverify = pkcs7.verify();
      if (!isverify)
        throw new CryptoException("Can not Verify GssAMessage");
    }
    catch (CryptoException e)
    {
      throw e;
    }
    catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("p7verify Error").append(e.toString()).toString(), e);
    }
    return plaintext;
  }

  /**
   * Parses priKey as an RSA PKCS#8 key, then signs with a SHA256 digest and the given chain. With
   * isAttached true the encoding carries srcdata; otherwise it holds only the signature. The catch
   * also wraps CryptoExceptions from getPrivateKey, so their messages gain a "P7Sign Error :"
   * prefix built from getMessage().
   */
  public static byte[] p7sign(byte[] priKey, Certificate[] certChain, byte[] srcdata, boolean isAttached)
    throws CryptoException
  {
    try
    {
      PrivateKey pk = getPrivateKey("RSA", priKey);
      cn.com.brivotia.jce.PKCS7SignedData pkcs7 = new cn.com.brivotia.jce.PKCS7SignedData(pk, certChain, "SHA256");
      pkcs7.update(srcdata, 0, srcdata.length);

      if (isAttached)
        return pkcs7.getEncoded(srcdata);
      return pkcs7.getEncoded();
    }
    catch (Throwable e)
    {
      throw new CryptoException(new StringBuilder().append("P7Sign Error :").append(e.getMessage()).toString(), e);
    }
  }

  /**
   * Same as the byte-array overload but takes a ready PrivateKey, so no PKCS#8 parsing is done.
   */
  public static byte[] p7sign(PrivateKey pk, Certificate[] certChain, byte[] srcdata, boolean isAttached)
    throws CryptoException
  {
    try
    {
      cn.com.brivotia.jce.PKCS7SignedData pkcs7 = new cn.com.brivotia.jce.PKCS7SignedData(pk, certChain, "SHA256");
      pkcs7.update(srcdata, 0, srcdata.length);

      if (isAttached)
        return pkcs7.getEncoded(srcdata);
      return pkcs7.getEncoded();
    }
    catch (Throwable e)
    {
      throw new CryptoException(new StringBuilder().append("P7Sign Error:").append(e.getMessage()).toString(), e);
    }
  }

  /**
   * getDesc supplies one name for both the key and the transformation: AES (300) gives "AES", and
   * TRIPLEDESCBC gives a dotted identifier used as is. An IV is passed only when alg is not RC4
   * and iv is non-null. Otherwise init takes no parameters and the provider's defaults apply.
   * Unknown codes fail in getDesc and are rethrown unchanged.
   */
  public static byte[] encrypt(int alg, byte[] key, byte[] plaindata, byte[] iv) throws CryptoException
  {
    try
    {
      String strAlg = getDesc(alg);
      SecretKey sk = new SecretKeySpec(key, strAlg);
      Cipher c = Cipher.getInstance(strAlg, "INFOSEC");

      if (c == null)
        throw new CryptoException("encryptError:Cipher construct fail");
      byte[] edata = null;
      if ((alg != RC4) && (iv != null)) {
        IvParameterSpec paramSpec = new IvParameterSpec(iv);
        c.init(Cipher.ENCRYPT_MODE, sk, paramSpec);
        edata = c.doFinal(plaindata);
      }
      else {
        c.init(Cipher.ENCRYPT_MODE, sk);
        edata = c.doFinal(plaindata);
      }
      return edata;
    } catch (CryptoException ce) {
      throw ce;
    }
    catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("encryptError:").append(e.toString()).toString(), e);
    }
  }

  /**
   * Encrypts with RSA PKCS#1 v1.5 padding through INFOSEC. Under that padding value can be at most
   * the modulus length minus 11 bytes, e.g. 245 bytes for a 2048-bit key. There is no separate
   * CryptoException catch, so even the null-cipher error is wrapped again.
   */
  public static byte[] encryptWithRSAPubkey(PublicKey pubk, byte[] value) throws CryptoException
  {
    Cipher c = null;
    byte[] encKey = null;
    try {
      c = Cipher.getInstance("RSA/NONE/PKCS1Padding", "INFOSEC");
      if (c == null)
        throw new CryptoException("encryptWithRSAPubkeyError: Cipher construct fail");
      c.init(Cipher.ENCRYPT_MODE, pubk);
      encKey = c.doFinal(value);
      return encKey;
    } catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("encryptWithRSAPubkeyError :").append(e.toString()).toString(), e);
    }
  }

  /**
   * Reverses encryptWithRSAPubkey with the matching private key and returns the recovered bytes.
   */
  public static byte[] decryptWithRSAprivatekey(PrivateKey privatekey, byte[] value) throws CryptoException
  {
    Cipher c = null;
    byte[] encKey = null;
    try {
      c = Cipher.getInstance("RSA/NONE/PKCS1PADDING", "INFOSEC");

      if (c == null)
        throw new CryptoException("decryptWithRSAprivatekeyError: Cipher construct fail");
      c.init(Cipher.DECRYPT_MODE, privatekey);
      encKey = c.doFinal(value);
      return encKey;
    } catch (CryptoException e) {
      throw e;
    } catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("decryptWithRSAprivatekeyError: ").append(e.toString()).toString(), e);
    }
  }

  /**
   * Mirrors encrypt: the same code, key and iv (or lack of one) are needed to get the plaintext
   * back, and RC4 again ignores iv.
   */
  public static byte[] decrypt(int alg, byte[] key, byte[] encdata, byte[] iv) throws CryptoException {
    try {
      String strAlg = getDesc(alg);
      SecretKey sk = new SecretKeySpec(key, strAlg);
      byte[] endata = encdata;
      Cipher c = Cipher.getInstance(strAlg, "INFOSEC");
      if (c == null) {
        throw new CryptoException("decryptError:Cipher construct fail");
      }
      byte[] dedata = null;
      if ((alg != RC4) && (iv != null)) {
        IvParameterSpec paramSpec = new IvParameterSpec(iv);
        c.init(Cipher.DECRYPT_MODE, sk, paramSpec);
        dedata = c.doFinal(endata);
      }
      else {
        c.init(Cipher.DECRYPT_MODE, sk);
        dedata = c.doFinal(endata);
      }
      return dedata;
    } catch (CryptoException ce) {
      throw ce;
    }
    catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("decryptError :").append(e.toString()).toString(), e);
    }
  }

  /**
   * strAlg is a JCA digest name such as "SHA1" or "MD5". No provider is named, so the first
   * registered one that supports it is used. Reading byte by byte gives the same digest as one
   * update over srcdata; a null srcdata throws inside the try and is wrapped.
   */
  public static byte[] hash(String strAlg, byte[] srcdata) throws CryptoException
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance(strAlg);

      if (md == null)
        throw new CryptoException("hashError:Message Digest construct fail");
      ByteArrayInputStream bi = new ByteArrayInputStream(srcdata);
      BufferedInputStream in = new BufferedInputStream(bi);
      if (in == null)
        throw new CryptoException("hashError:source data is invalid");
      int theByte = 0;
      while ((theByte = in.read()) != -1) {
        md.update((byte)theByte);
      }
      in.close();
      byte[] theDigest = md.digest();
      return theDigest;
    } catch (CryptoException ce) {
      throw ce;
    }
    catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("hashError:").append(e.toString()).toString(), e);
    }
  }

  /**
   * Generates a key pair of keysize bits for the named algorithm from INFOSEC, with randomness
   * from a SHA1PRNG SecureRandom.
   */
  private static KeyPair genrsakeypair(String alg, int keysize)
    throws Exception
  {
    KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(alg, "INFOSEC");
    SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
    keyPairGen.initialize(keysize, rand);
    KeyPair keyPair = keyPairGen.generateKeyPair();
    return keyPair;
  }

  /**
   * Overwrites fKeyStoreFile with the whole store, protected by cPassword; the catches rethrow
   * each exception unchanged to the caller.
   */
  private static void saveKeyStore(KeyStore keyStore, File fKeyStoreFile, char[] cPassword)
    throws Exception
  {
    FileOutputStream fos = null;
    fos = new FileOutputStream(fKeyStoreFile);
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
   * Makes a self-signed X.509 v1 certificate: issuer and subject are the same DN, signed by
   * privateKey with signatureType, valid from now for 365 days.
   */
  public static X509Certificate generateCert(String subject, PublicKey publicKey, PrivateKey privateKey, String signatureType)
    throws Exception
  {
    X509Name dn = new X509Name(subject);
    int iValidity = 365;

    X509V1CertificateGenerator certGen = new X509V1CertificateGenerator();

    certGen.setIssuerDN(dn);

    certGen.setNotBefore(new Date(System.currentTimeMillis()));
    // The long literals keep the product from overflowing int: 365 * 24 * 60 * 60 * 1000 =
    // 31,536,000,000 ms, above 2,147,483,647.
    certGen.setNotAfter(new Date(System.currentTimeMillis() + iValidity * 24L * 
      60L * 60L * 1000L));

    certGen.setSubjectDN(dn);

    certGen.setPublicKey(publicKey);

    certGen.setSignatureAlgorithm(signatureType.toString());

    certGen.setSerialNumber(generateX509SerialNumber());

    X509Certificate cert = null;
    try {
      cert = certGen.generateX509Certificate(privateKey);
    } catch (Exception ex) {
      throw ex;
    }
    return cert;
  }

  /**
   * Serial is whole seconds since the epoch: 1,000,123 ms gives 1000.
   */
  private static BigInteger generateX509SerialNumber() {
    return new BigInteger(Long.toString(System.currentTimeMillis() / 1000L));
  }

  /**
   * Installs a CA reply into an existing JKS entry. The file and alias must exist, and the reply's
   * encoded public key must match the stored certificate's byte for byte, otherwise a
   * CryptoException is thrown. The private key is read with aliaspass and stored again under the
   * same alias with the reply as its only chain element, then the file is rewritten with jkspass.
   */
  public static void importCAReplay(X509Certificate cert, String jksname, String jkspass, String alias, String aliaspass)
    throws CryptoException
  {
    try
    {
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
      if (Arrays.equals(certold.getPublicKey().getEncoded(), cert.getPublicKey().getEncoded()))
      {
        Certificate[] newCertChain = { cert };
        Key privKey = jksstore.getKey(alias, aliaspass.toCharArray());
        jksstore.deleteEntry(alias);
        jksstore.setKeyEntry(alias, privKey, aliaspass.toCharArray(), newCertChain);

        saveKeyStore(jksstore, jksfile, jkspass.toCharArray());
      }
      else
      {
        throw new CryptoException("The CA reply is invalid");
      }
    } catch (CryptoException e) {
      throw e;
    } catch (Throwable ex) {
      throw new CryptoException(new StringBuilder().append("Import CA replay error :").append(ex.toString()).toString(), ex);
    }
  }

  /**
   * Generates an RSA pair of keysize bits and returns a base64 PKCS#10 request for subject signed
   * with the new key. It also stores the private key in the JKS under alias, creating the file if
   * absent. A key entry needs a certificate chain, so a self-signed SHA1withRSA certificate is
   * stored until importCAReplay swaps in the CA's. Synchronized so concurrent calls in one JVM
   * don't interleave their load-modify-save of a keystore; importCAReplay is not synchronized.
   */
  public static synchronized String generatePKCS10CSR(String jksname, String jkspass, String subject, int keysize, String alias, String aliaspass)
    throws CryptoException
  {
    try
    {
      KeyPair keypair = genrsakeypair(getDesc(RSAKeyPair), keysize);

      X509Name dn = new X509Name(subject);
      Certificate cert = generateCert(subject, keypair.getPublic(), keypair.getPrivate(), "SHA1withRSA");
      PKCS10CertificationRequest p10reqest = new PKCS10CertificationRequest(dn, 
        keypair.getPublic(), null, keypair.getPrivate(), "INFOSEC");

      String csrstr = CryptoUtil.createbase64csr(p10reqest);
      File jksfile = new File(jksname);
      Certificate[] certs = new Certificate[1];
      certs[0] = cert;
      KeyStore jksstore = KeyStore.getInstance("jks");
      if (jksfile.exists()) {
        FileInputStream finput = new FileInputStream(jksfile);
        jksstore.load(finput, jkspass.toCharArray());
        finput.close();
      }
      else {
        // An empty store must still be loaded with nulls before containsAlias or setKeyEntry, or
        // KeyStore throws.
        jksstore.load(null, null);
      }
      // The key pair and request are made before this check, so a taken alias discards them
      // without writing the file.
      if (jksstore.containsAlias(alias)) {
        throw new CryptoException("alias has been used");
      }

      jksstore.setKeyEntry(alias, keypair.getPrivate(), aliaspass.toCharArray(), certs);
      saveKeyStore(jksstore, jksfile, jkspass.toCharArray());

      return csrstr;
    } catch (CryptoException e) {
      throw e;
    }
    catch (Throwable e) {
      throw new CryptoException(new StringBuilder().append("Generated PKCS10 error :").append(e.toString()).toString(), e); }
  }

  /**
   * length is in bits as KeyGenerator expects: AES with 128 returns a 16-byte raw key. A fresh
   * SecureRandom seeds each call.
   */
  public static byte[] genSecretKey(int alg, int length) throws CryptoException {
    try {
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
      throw new CryptoException(new StringBuilder().append("genSecretKeyError: ").append(e.toString()).toString(), e);
    }
  }

  /**
   * Maps the class's integer codes to JCA names, checked in order, so the first matching constant
   * wins. TRIPLEDES gives "DESEDE", and RSA (400) gives the full transformation
   * "RSA/ECB/PKCS1Padding". Any other value, such as 999, throws "Algorithmic 999 not yet
   * implemented.".
   */
  public static String getDesc(int alg)
    throws CryptoException
  {
    if (alg == SHA1)
      return "SHA1";
    if (alg == MD5)
      return "MD5";
    if (alg == MD2)
      return "MD2";
    if (alg == SHA1_WITH_RSA)
      return "SHA1withRSA";
    if (alg == AES)
      return "AES";
    if (alg == RSAKeyPair)
      return "RSA";
    if (alg == RC4)
      return "RC4";
    if (alg == TRIPLEDES)
      return "DESEDE";
    if (alg == TRIPLEDESCBC) {
      return "1.2.840.113549.3.7";
    }
    if (alg == RSA)
    {
      return "RSA/ECB/PKCS1Padding";
    }
    throw new CryptoException(new StringBuilder().append("Algorithmic ").append(alg).append(" not yet implemented.").toString());
  }

  /**
   * Registers the provider so INFOSEC lookups resolve, then hashes "11" with MD2 and discards the
   * digest.
   */
  public static void main(String[] args) throws Exception {
    Security.addProvider(new InfosecProvider());
    hash("MD2", "11".getBytes());
  }
}
