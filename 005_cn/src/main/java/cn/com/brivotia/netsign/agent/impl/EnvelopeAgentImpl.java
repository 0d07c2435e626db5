/*
 * Client-side digital envelope operations, each run on a remote server by sending it a request
 * message. Each method fills an NSMessage for a named server processor, sends it with the
 * inherited sendMsg, and checks the reply the same way: a null reply is a connection failure
 * (-1004), and any result other than 1 is thrown with the server's own code and message. The byte
 * and String variants differ only in Base64 handling. The stream variants send just a length or
 * the envelope header to the server. They get back a session key and IV encrypted to a key pair
 * from KeyPairCreator, unwrap them in decryptKeyIv, and do the bulk symmetric work locally through
 * encryptStream and decryptStream.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.jcajce.jce.oscca.SM2;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.impl.project.util.KeyPairCreator;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import javax.crypto.Cipher;

public class EnvelopeAgentImpl extends AgentBasic
{
  private static final String MODE = "/ECB/PKCS7Padding";

  public EnvelopeAgentImpl(CommunitorManager cm)
  {
    super(cm);
  }

  /**
   * Identifies the recipient only by certId; no certificate is sent, so the server must resolve
   * it.
   */
  public byte[] makeEnvelope(byte[] plain, String certId, String sAlg)
    throws NetSignAgentException
  {
    return makeEnvelopeV1(plain, null, certId, sAlg);
  }

  public byte[] makeEnvelope(byte[] plainText, X509Certificate encCert, String sAlg)
    throws NetSignAgentException
  {
    return makeEnvelopeV1(plainText, encCert, null, sAlg);
  }

  /**
   * V2 and V1 build identical requests and differ only in the server processor they name, so the
   * envelope format is decided server-side.
   */
  public byte[] makeEnvelopeV2(byte[] plainText, X509Certificate encCert, String certId, String sAlg)
    throws NetSignAgentException
  {
    return makeEnvelope(plainText, encCert, certId, sAlg, "MakeEnvelopeProcessor");
  }

  public byte[] makeEnvelopeV1(byte[] plainText, X509Certificate encCert, String certId, String sAlg)
    throws NetSignAgentException
  {
    return makeEnvelope(plainText, encCert, certId, sAlg, "MakeEnvelopedMSGProcessor");
  }

  /**
   * Either encCert or certId may be null; both are copied into the request and the server decides
   * which one locates the encryption certificate.
   */
  public byte[] makeEnvelope(byte[] plainText, X509Certificate encCert, String certId, String sAlg, String process)
    throws NetSignAgentException
  {
    NSMessage req = NetSignAgentUtil.createMessage(process);
    req.setPlainText(plainText);
    req.setTransCert(true);
    try
    {
      // If transcertificate throws, the certificate is sent unconverted instead of failing the
      // call.
      req.setCert(NetSignAgentUtil.transcertificate(encCert));
    }
    catch (NetSignAgentException e)
    {
      req.setCert(encCert);
    }
    req.setEncCertDN(certId);
    req.setSymmetricalAlg(sAlg);
    NSMessage res = sendMsg(req);
    if (res == null)
    {
      logString("makeEnvelope{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }

    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString("makeEnvelope{returnCode:" + returnCode + "}");
    // A result of 1 is the only success value; any other code, including server-defined negatives,
    // becomes the exception code.
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }
    return res.getCryptoText();
  }

  /**
   * Same envelope as the byte form, but with the server's binary output Base64-encoded for text
   * transport.
   */
  public String makeEnvelope(X509Certificate encCert, String sAlg, byte[] plainText)
    throws NetSignAgentException
  {
    return Base64.encode(makeEnvelope(plainText, encCert, sAlg));
  }

  public String makeMSEnvelope(String signSubject, X509Certificate encCert, String digestAlg, String sAlg, byte[] plainText)
    throws NetSignAgentException
  {
    NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");

    byte[] plainBytes = plainText;

    req.setPlainText(plainBytes);
    req.setTransCert(true);
    try
    {
      req.setCert(NetSignAgentUtil.transcertificate(encCert));
    }
    catch (NetSignAgentException e)
    {
      req.setCert(encCert);
    }

    // Unlike makeEnvelope, this request also names a signing certificate and a digest algorithm,
    // which the server uses in addition to the encryption certificate.
    req.setSignCertDN(signSubject);
    req.setSymmetricalAlg(sAlg);
    req.setDigestAlg(digestAlg);
    NSMessage res = sendMsg(req);
    if (res == null)
    {
      logString("makeMSEnvelope{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }

    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString("makeMSEnvelope{returnCode:" + returnCode + "}");
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }
    return Base64.encode(res.getCryptoText());
  }

  public Object[] decryptEnvelope(String encText, String subject)
    throws NetSignAgentException
  {
    NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
    byte[] encBytes = null;
    // encText must be Base64; the plaintext in the returned array is Base64-encoded again, so
    // callers decode element 0 themselves.
    encBytes = Base64.decode(encText);
    req.setCryptoText(encBytes);

    // subject selects which server-held encryption certificate decrypts the envelope; the byte[]
    // overload below omits it.
    req.setEncCertDN(subject);
    NSMessageOpt res = sendMsg(req);
    if (res == null)
    {
      logString("decryptEnvelope{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }
    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString("decryptEnvelope{returnCode:" + returnCode + "}");
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }
    GenericCertificate genCert = new GenericCertificate();
    genCert.setSubject(res.getEncSubject());
    genCert.setSer_number(res.getEncSerNumber());
    genCert.setIssuer_subject(res.getEncIssuerSubject());
    genCert.setStart_time(res.getEncStartTime());
    genCert.setEnd_time(res.getEncEndtime());

    // Element 0 is the Base64 plaintext and element 1 carries the recipient certificate's subject,
    // serial, issuer and validity taken from the reply.
    return new Object[] { Base64.encode(res.getPlainText()), genCert };
  }

  public Object[] decryptEnvelope(byte[] crypto)
    throws NetSignAgentException
  {
    NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
    byte[] encBytes = crypto;
    req.setCryptoText(encBytes);

    NSMessageOpt res = sendMsg(req);
    if (res == null)
    {
      logString("decryptEnvelope{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }
    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString("decryptEnvelope{returnCode:" + returnCode + "}");
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }
    GenericCertificate genCert = new GenericCertificate();
    // Attaching the full certificate is best-effort; if it fails, the descriptive fields below are
    // still filled.
    try
    {
      genCert.setCert(res.getCert());
    } catch (Exception ignored) {
    }
    genCert.setSubject(res.getEncSubject());
    genCert.setSer_number(res.getEncSerNumber());
    genCert.setIssuer_subject(res.getEncIssuerSubject());
    genCert.setStart_time(res.getEncStartTime());
    genCert.setEnd_time(res.getEncEndtime());

    // Unlike the String overload, the plaintext is returned as raw bytes.
    return new Object[] { res.getPlainText(), genCert };
  }

  public Object[] decryptMSEnvelope(String encText, String subject, String digestAlg)
    throws NetSignAgentException
  {
    NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
    byte[] encBytes = Base64.decode(encText);
    req.setCryptoText(encBytes);

    req.setEncCertDN(subject);
    req.setDigestAlg(digestAlg);
    NSMessageOpt res = sendMsg(req);
    if (res == null)
    {
      logString("decryptEnvelope{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }
    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString("decryptEnvelope{returnCode:" + returnCode + "}");
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }
    GenericCertificate genCertEnc = new GenericCertificate();
    genCertEnc.setSubject(res.getEncSubject());
    genCertEnc.setSer_number(res.getEncSerNumber());
    genCertEnc.setIssuer_subject(res.getEncIssuerSubject());
    genCertEnc.setStart_time(res.getEncStartTime());
    genCertEnc.setEnd_time(res.getEncEndtime());

    GenericCertificate genCertSign = new GenericCertificate();
    genCertSign.setSubject(res.getSignSubject());
    genCertSign.setSer_number(res.getSignSerNumber());
    genCertSign.setIssuer_subject(res.getSignIssuerSubject());
    genCertSign.setStart_time(res.getSignStartTime());
    genCertSign.setEnd_time(res.getSignEndtime());

    // Three elements: Base64 plaintext, then encryption certificate details, then signer
    // certificate details.
    return new Object[] { Base64.encode(res.getPlainText()), genCertEnc, genCertSign };
  }

  /**
   * Writes the server-built envelope header to outCrypto, then streams the locally encrypted body
   * after it, so the plaintext itself never goes to the server.
   */
  public void makeEnvelope(InputStream inPlain, OutputStream outCrypto, String dn, X509Certificate cert, String symmAlg)
    throws NetSignAgentException
  {
    NSMessage req = NetSignAgentUtil.createMessage("MakeEmptyEnvelopeDataProcessor");

    try {
      int plainLen = inPlain.available();
      // Predicts the PKCS7-padded ciphertext length, which always adds 1 to 16 bytes: 20 bytes
      // gives 20+16-4 = 32, and 32 bytes gives 32+16-0 = 48. It relies on available() reporting
      // the whole remaining input.
      String cryptoLen = plainLen + 16 - plainLen % 16 + "";
      req.setPlainText(cryptoLen.getBytes());
      req.setCert(NetSignAgentUtil.transcertificate(cert));
    } catch (Exception e) {
      req.setCert(cert);
    }
    // The public half is sent so the server can return the session key encrypted to it; only this
    // method holds the private half needed to unwrap it.
    KeyPair sslKey = KeyPairCreator.getKeyPair();
    req.setEncKey(sslKey.getPublic().getEncoded());
    req.setEncCertDN(dn);
    req.setSymmetricalAlg(symmAlg);
    NSMessage res = sendMsg(req);
    if (res == null)
    {
      logString("makeMSEnvelope{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }

    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString("makeMSEnvelope{returnCode:" + returnCode + "}");
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }
    try
    {
      // When the caller passes no algorithm, the one chosen by the server is used for the local
      // encryption.
      symmAlg = symmAlg == null ? res.getSymmetricalAlg() : symmAlg;
      // The reply's digest-algorithm field carries the session key length in bytes, which
      // decryptKeyIv needs to size its output buffer.
      int keySize = Integer.parseInt(res.getDigestAlg());
      byte[] encKey = res.getEncKey();
      byte[][] ivKey = decryptKeyIv(encKey, ((JCESM2PrivateKey)sslKey.getPrivate()).getD(), keySize);
      byte[] iv = ivKey[0];
      byte[] sessionKey = ivKey[1];

      // The header must be written before the body, because decryptEnvelope(InputStream, ...)
      // expects the ciphertext to end the stream.
      outCrypto.write(res.getCryptoText());

      // Maps the server's name to the JCE algorithm name for triple DES.
      if ("3DES".equals(symmAlg.toUpperCase())) {
        symmAlg = "DESEde";
      }

      encryptStream(symmAlg, inPlain, outCrypto, sessionKey, iv);
    } catch (Exception e) {
      throw new NetSignAgentException(-1037, errMsg);
    }
  }

  /**
   * Reverses the streaming makeEnvelope: the first block of input goes to the server, which
   * returns the session key and the ciphertext length, and the body is decrypted locally into
   * outPlain.
   */
  public X509Certificate decryptEnvelope(InputStream inCrypto, OutputStream outPlain)
    throws NetSignAgentException
  {
    NSMessage req = NetSignAgentUtil.createMessage("DecryptEmptyEnvelopeDataProcessor");
    int fileSize;
    byte[] envHead;
    try
    {
      fileSize = inCrypto.available();
      // At most 1024 bytes are sent as the envelope head; for shorter input the whole input is
      // sent.
      envHead = new byte[Math.min(fileSize, 1024)];
      inCrypto.read(envHead);
    } catch (Exception e) {
      e.printStackTrace();
      throw new NetSignAgentException(-1026, "read crypto failed");
    }
    KeyPair sslKey = KeyPairCreator.getKeyPair();
    req.setCryptoText(envHead);
    req.setEncKey(sslKey.getPublic().getEncoded());
    NSMessage res = sendMsg(req);
    if (res == null)
    {
      logString("makeMSEnvelope{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }

    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString("makeMSEnvelope{returnCode:" + returnCode + "}");
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }
    try
    {
      byte[] encKey = res.getEncKey();
      // As when making the envelope, the digest-algorithm field of the reply holds the session key
      // length.
      int keySize = Integer.parseInt(res.getDigestAlg());
      byte[][] ivKey = decryptKeyIv(encKey, ((JCESM2PrivateKey)sslKey.getPrivate()).getD(), keySize);
      byte[] iv = ivKey[0];
      byte[] sessionKey = ivKey[1];

      String symmAlg = res.getSymmetricalAlg();
      if ("3DES".equals(symmAlg.toUpperCase())) {
        symmAlg = "DESEde";
      }
      // The server reports the body ciphertext length as decimal text in the plaintext field.
      int cryptoLen = Integer.parseInt(new String(res.getPlainText()));
      // p7Len counts the header bytes still unread after envHead. For example, with 5000 bytes in
      // total, 1024 read and 3000 of ciphertext, p7Len is 976 and those bytes are skipped.
      int p7Len = fileSize - cryptoLen - envHead.length;
      InputStream cryptoIn = inCrypto;
      if (p7Len >= 0) {
        inCrypto.skip(p7Len);
      } else {
        // A negative p7Len means the ciphertext began inside envHead: with 500 bytes in total, all
        // of them read and 48 of ciphertext, p7Len is -48, so the last 48 bytes of envHead are
        // replayed ahead of the rest of the stream.
        cryptoIn = new SequenceInputStream(new ByteArrayInputStream(envHead, envHead.length + p7Len, -p7Len), inCrypto);
      }
      try {
        decryptStream(symmAlg, cryptoIn, outPlain, sessionKey, iv);
      } catch (Exception e) {
        ConsoleLogger.logException(e);
        e.printStackTrace();
        throw new NetSignAgentException(-1016, e.getMessage());
      }
    } catch (Exception e) {
      throw new NetSignAgentException(-1016, errMsg);
    }
    // Returns the recipient certificate reported by the server, not anything parsed locally.
    return res.getCert();
  }

  private static boolean noAlgParam(byte[] bs)
  {
    if (bs.length == 0) {
      return true;
    }
    return (bs[0] == 5) && (bs[1] == 0);
  }

  /**
   * SM4 goes through its own helper, and other algorithms go through the JCE helper. The IV picks
   * the mode: CBC when one is given, ECB when it is null, with PKCS7 padding either way.
   */
  private static void encryptStream(String encAlg, InputStream plain, OutputStream cryptoText, byte[] symmKey, byte[] iv)
    throws Exception
  {
    if (encAlg.toUpperCase().equals("SM4")) {
      NetSignAgentUtil.symmCipherSM4(plain, cryptoText, symmKey, iv, SM4ECB.ENC_MOD);
    } else {
      String mod = "/ECB/PKCS7Padding";

      if (iv != null) {
        mod = "/CBC/PKCS7Padding";
      }

      NetSignAgentUtil.symmCipher(plain, cryptoText, symmKey, iv, encAlg, mod, Cipher.ENCRYPT_MODE);
    }
  }

  /**
   * Must pick the same mode as encryptStream for the same key and IV, or the body will not
   * decrypt.
   */
  private static void decryptStream(String encAlg, InputStream crypto, OutputStream plain, byte[] symmKey, byte[] iv)
    throws Exception
  {
    if (encAlg.toUpperCase().equals("SM4")) {
      NetSignAgentUtil.symmCipherSM4(crypto, plain, symmKey, iv, SM4ECB.DEC_MOD);
    } else {
      String mod = "/ECB/PKCS7Padding";

      if (iv != null) {
        mod = "/CBC/PKCS7Padding";
      }

      NetSignAgentUtil.symmCipher(crypto, plain, symmKey, iv, encAlg, mod, Cipher.DECRYPT_MODE);
    }
  }

  // encKey holds the IV segment followed by the SM2-encrypted session key segment
  private static byte[][] decryptKeyIv(byte[] encKey, byte[] D, int size)
    throws NetSignAgentException
  {
    // The first DER segment's content is taken as the IV.
    DERSegment der = new DERSegment(encKey);
    byte[] iv = der.getInnerData();

    // Moves past the whole first segment, its header plus content, so the next segment read is the
    // wrapped session key.
    der.setIndex(iv.length + der.getDERHead().getLengthOfHead());
    der = der.nextDERSegment();
    encKey = der.getInnerData();

    // SM2.decrypt writes into this buffer, so size must equal the real key length reported by the
    // server.
    byte[] symmKey = new byte[size];
    // A false result means the key did not decrypt under D, and it is reported as -100109.
    if (SM2.decrypt(encKey, D, symmKey)) {
      return new byte[][] { iv, symmKey };
    }
    throw new NetSignAgentException(-100109, "decrypt session key error");
  }

  /**
   * Sends the certificate as given without transcertificate conversion; orgCode travels in the
   * key-hash field for the server to use alongside certId and cert.
   */
  public byte[] tobaccoMakeEnvelope(byte[] plain, String certId, X509Certificate cert, byte[] orgCode, String alg)
    throws NetSignAgentException
  {
    NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopeProcessor");
    req.setPlainText(plain);
    req.setCert(cert);
    req.setEncCertDN(certId);
    req.setKeyHash(orgCode);
    req.setSymmetricalAlg(alg);
    NSMessage res = sendMsg(req);
    if (res == null)
    {
      logString("tobaccoMakeEnvelope{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }

    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString("tobaccoMakeEnvelope{returnCode:" + returnCode + "}");
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }
    return res.getCryptoText();
  }

  /**
   * Counterpart of tobaccoMakeEnvelope: orgCode and alg must match the values used when the
   * envelope was made, and raw plaintext bytes are returned.
   */
  public byte[] tobaccoDecryptEnvelope(byte[] crypto, byte[] orgCode, String alg)
    throws NetSignAgentException
  {
    NSMessage req = NetSignAgentUtil.createMessage("DecryptEnvelopeProcessor");

    req.setCryptoText(crypto);

    req.setKeyHash(orgCode);
    req.setSymmetricalAlg(alg);
    NSMessage res = sendMsg(req);
    if (res == null)
    {
      logString("tobaccoDecryptEnvelope{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }
    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString("tobaccoDecryptEnvelope{returnCode:" + returnCode + "}");
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }
    return res.getPlainText();
  }
}
