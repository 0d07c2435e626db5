/*
 * Builds agent request messages, prepares outgoing payloads and turns server responses into
 * NetSignResult maps. Outgoing data goes through checkOrZip or checkAndZip, then checkAndEncrypt,
 * and each step sets the zip or communicate-mode flag on the NSMessage so the server can undo it.
 * Response data is undone in the reverse order: checkAndDecrypt first, then checkAndUnzip, both
 * driven by flags carried in the response. Settings come from NetSignAgentRes statics, and
 * failures become NetSignAgentException with negative codes, several of them also logged to the
 * agent's debug writer when one is set.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jce.provider.JCERSAPublicKey;
import cn.com.brivotia.jce.provider.X509CertificateObject;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.processors.util.GZipUtil;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;
import cn.com.brivotia.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class NetSignAgentUtil {
  /**
   * Returns the Base64 text of dat; an IOException from the encoder becomes code -1010.
   */
  static String encode(byte[] dat)
      throws NetSignAgentException {
    try {
      return Base64.encode(dat);
    }
    catch (IOException e) {
      throw new NetSignAgentException(-1010, e.getMessage());
    }
  }

  /**
   * Reverse of encode; malformed Base64 that makes the decoder throw IOException becomes code
   * -1011.
   */
  static byte[] decode(String dat)
      throws NetSignAgentException {
    try {
      return Base64.decode(dat);
    }
    catch (IOException e) {
      throw new NetSignAgentException(-1011, e.getMessage());
    }
  }

  /**
   * Returns a request stamped with the processor name and this client's id from NetSignAgentRes;
   * the caller still has to attach the payload and flags.
   */
  static NSMessage createMessage(String processor) {
    NSMessage message = new NSMessage();
    message.setType("request");
    message.setProcessor(processor);
    message.setClientId(NetSignAgentRes.getClientId());

    return message;
  }

  /**
   * Constructing a GZIPInputStream reads and checks the gzip header, so success means plainText is
   * already compressed; it is then passed through unchanged with zip mode true so the server
   * unzips it. The stream is only opened for this check and is never read.
   */
  static byte[] checkOrZip(byte[] plainText, NSMessage request)
      throws NetSignAgentException {
    try {
      GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(plainText));
    }
    catch (IOException e) {
      // A header mismatch is reported with a "Not in GZIP format" message, so such data is treated
      // as raw and handed to checkAndZip; any other IOException becomes code -1014.
      if (e.getMessage().toLowerCase().startsWith("not in gzip format")) { //not gzip data yet, zip it if configured
        return checkAndZip(plainText, request);
      }

      throw new NetSignAgentException(-1014, e.getMessage());
    }

    request.setZipMode(true);
    return plainText;
  }

  /**
   * Compresses only when zip mode is configured and the payload is at least the minimum size; for
   * example, with a minimum of 1024, a 1023-byte payload is sent as is with zip mode false.
   */
  static byte[] checkAndZip(byte[] plainText, NSMessage request)
      throws NetSignAgentException {
    if (NetSignAgentRes.isZipMode()) {
      if (plainText.length >= NetSignAgentRes.getMinZipSize()) {
        request.setZipMode(true);
        try {
          return GZipUtil.zip(plainText);
        }
        catch (IOException e) {
          if (NetSignAgent.getDebugWriter() != null) {
            NetSignAgent.getDebugWriter().println(new Date() + " Zip message failed, " +
                                                  "the error code is " + -1012 +
                                                  ", the error is " + e.getMessage()
                                                 );
          }
          throw new NetSignAgentException(-1012, e.getMessage());
        }
      }
    }
    // The flag is set to false explicitly, so a request that went through an earlier call does not
    // keep a stale true.
    request.setZipMode(false);
    return plainText;
  }

  static byte[] checkAndEncrypt(byte[] plainText, NSMessage request)
      throws NetSignAgentException {
    // Mode 0 means RC4 with the agent's secret key; the encrypted key and key hash travel on the
    // request so the server can recover that key. Any other configured mode sends the bytes
    // unencrypted and marks the request as mode 1.
    if (NetSignAgentRes.getCommunicateMode() == 0) {
      request.setCommunicateMode(0);
      request.setEncKey(NetSignAgentRes.getEncSecKey());
      request.setKeyHash(NetSignAgentRes.getKeyHash());

      try {
        return SoftCryptoImpl.encrypt(SoftCryptoImpl.RC4, NetSignAgentRes.getSecKey(), plainText,
                                      null);
      }
      catch (Exception e) {
        if (NetSignAgent.getDebugWriter() != null) {
          NetSignAgent.getDebugWriter().println(new Date() + " Encrypt message failed, " +
                                                "the error code is " + -1015 +
                                                ", the error is " + e.getMessage()
                                               );
        }
        throw new NetSignAgentException(-1015, e.getMessage());
      }
    }

    request.setCommunicateMode(1);
    return plainText;
  }

  /**
   * Decryption is chosen by the mode the response reports, not by local configuration; any value
   * other than 0 returns cryptoText unchanged.
   */
  static byte[] checkAndDecrypt(byte[] cryptoText, int communicateMode)
      throws NetSignAgentException {
    if (communicateMode == 0) {
      try {
        return SoftCryptoImpl.decrypt(SoftCryptoImpl.RC4, NetSignAgentRes.getSecKey(), cryptoText,
                                      "12345678".getBytes());
      }
      catch (Exception e) {
        if (NetSignAgent.getDebugWriter() != null) {
          NetSignAgent.getDebugWriter().println(new Date() + " Decrypt message failed, " +
                                                "the error code is " + -1016 +
                                                ", the error is " + e.getMessage());
        }
        throw new NetSignAgentException(-1016, e.getMessage());
      }
    }

    return cryptoText;
  }

  /**
   * Decompresses only when the response says its payload is zipped; otherwise returns the same
   * array.
   */
  static byte[] checkAndUnzip(byte[] cryptoText, boolean isZipMode)
      throws NetSignAgentException {
    if (!isZipMode) {
      return cryptoText;
    }

    try {
      return GZipUtil.unzip(cryptoText);
    }
    catch (IOException e) {
      if (NetSignAgent.getDebugWriter() != null) {
        NetSignAgent.getDebugWriter().println(new Date() + " Unzip message failed, " +
                                              "the error code is " + -1013 +
                                              ", the error is " + e.getMessage()
                                             );
      }
      throw new NetSignAgentException(-1013, e.getMessage());
    }
  }

  /**
   * A null TSAText means no timestamp; otherwise the Base64 text is decoded to bytes, and
   * malformed input fails with code -1011.
   */
  static void checkAndSetTSA(String TSAText, NSMessage request)
      throws NetSignAgentException {
    if (TSAText == null) {
      request.setUsedTSA(false);
    }
    else {
      request.setUsedTSA(true);
      request.setTSAText(NetSignAgentUtil.decode(TSAText));
    }
  }

  /**
   * The plaintext must be decrypted before it is unzipped, because the sender zipped first and
   * encrypted second. The certificate is stored only when the server says it sent one, and the TSA
   * time only when a timestamp was used; the signer fields are always stored, even if null.
   */
  static NetSignResult attachedVerifyResult(NSMessageOpt response)
      throws NetSignAgentException {
    Map results = new HashMap(20);

    results.put(NetSignResult.PLAIN_TEXT,
                checkAndUnzip(checkAndDecrypt(response.getPlainText(),
                                              response.getCommunicateMode()), response.isZipMode()));

    if (response.isTransCert()) {
      results.put(NetSignResult.SIGN_CERT, response.getCert());
    }

    results.put(NetSignResult.SIGN_SUBJECT, response.getSignSubject());
    results.put(NetSignResult.SIGN_SER_NUMBER, response.getSignSerNumber());
    results.put(NetSignResult.SIGN_ISSUER_SUBJECT, response.getSignIssuerSubject());
    results.put(NetSignResult.SIGN_START_TIME, response.getSignStartTime());
    results.put(NetSignResult.SIGN_END_TIME, response.getSignEndtime());

    if (response.getUsedTSA()) {
      results.put(NetSignResult.TSA_GEN_TIME, response.getTSAGenerateTime());
    }

    return new NetSignResult(results);
  }

  /**
   * Same fields as attachedVerifyResult, but without plaintext, so nothing here can throw.
   */
  static NetSignResult detachedVerifyResult(NSMessageOpt response) {
    Map results = new HashMap(20);

    if (response.isTransCert()) {
      results.put(NetSignResult.SIGN_CERT, response.getCert());
    }

    results.put(NetSignResult.SIGN_SUBJECT, response.getSignSubject());
    results.put(NetSignResult.SIGN_SER_NUMBER, response.getSignSerNumber());
    results.put(NetSignResult.SIGN_ISSUER_SUBJECT, response.getSignIssuerSubject());
    results.put(NetSignResult.SIGN_START_TIME, response.getSignStartTime());
    results.put(NetSignResult.SIGN_END_TIME, response.getSignEndtime());

    if (response.getUsedTSA()) {
      results.put(NetSignResult.TSA_GEN_TIME, response.getTSAGenerateTime());
    }

    return new NetSignResult(results);
  }

  /**
   * Holds at most the TSA time, so the result is empty when no timestamp was used.
   */
  static NetSignResult rawVerifyResult(NSMessageOpt response) {
    Map results = new HashMap(2);

    if (response.getUsedTSA()) {
      results.put(NetSignResult.TSA_GEN_TIME, response.getTSAGenerateTime());
    }

    return new NetSignResult(results);
  }

  /**
   * The signature is stored as raw bytes after decrypting and unzipping;
   * NetSignResult.getStringResult turns it back into Base64.
   */
  static NetSignResult signatureResult(NSMessage response)
      throws NetSignAgentException {
    Map results = new HashMap(3);

    byte[] temp;

    temp = checkAndUnzip(checkAndDecrypt(response.getCryptoText(), response.getCommunicateMode()),
                         response.isZipMode());

    results.put(NetSignResult.SIGN_TEXT, temp);

    if (response.getUsedTSA()) {
      results.put(NetSignResult.TSA_TEXT, response.getTSAText());
    }

    return new NetSignResult(results);
  }

  static NetSignResult envelopeResult(NSMessage response)
      throws NetSignAgentException {
    Map results = new HashMap(2);

    // The envelope text is only unzipped; checkAndDecrypt is not applied to it.
    results.put(NetSignResult.ENC_TEXT,
                checkAndUnzip(response.getCryptoText(), response.isZipMode()));
    return new NetSignResult(results);
  }

  /**
   * The recipient (encryption) certificate fields are always stored, and the plaintext is
   * recovered with the same decrypt-then-unzip order as attached verify.
   */
  static NetSignResult decryptEnvelopeResult(NSMessageOpt response)
      throws NetSignAgentException {
    Map results = new HashMap(20);
    results.put(NetSignResult.PLAIN_TEXT,
                checkAndUnzip(checkAndDecrypt(response.getPlainText(),
                                              response.getCommunicateMode()), response.isZipMode()));

    results.put(NetSignResult.ENC_SUBJECT, response.getEncSubject());
    results.put(NetSignResult.ENC_SER_NUMBER, response.getEncSerNumber());
    results.put(NetSignResult.ENC_ISSUER_SUBJECT, response.getEncIssuerSubject());
    results.put(NetSignResult.ENC_START_TIME, response.getEncStartTime());
    results.put(NetSignResult.ENC_END_TIME, response.getEncEndtime());

    // A non-null signer subject marks an envelope that was also signed, so the signer fields are
    // added only then.
    if (response.getSignSubject() != null) {
      results.put(NetSignResult.SIGN_SUBJECT, response.getSignSubject());
      results.put(NetSignResult.SIGN_SER_NUMBER, response.getSignSerNumber());
      results.put(NetSignResult.SIGN_ISSUER_SUBJECT, response.getSignIssuerSubject());
      results.put(NetSignResult.SIGN_START_TIME, response.getSignStartTime());
      results.put(NetSignResult.SIGN_END_TIME, response.getSignEndtime());
    }

    return new NetSignResult(results);
  }

  /**
   * Keys that already have the provider's own type are returned unchanged; any other key is cast
   * to RSAPublicKey and rebuilt from its modulus and exponent through the INFOSEC provider. A
   * non-RSA key fails the cast, and like any provider error it becomes a NetSignAgentException.
   */
  static PublicKey transpublickey(PublicKey pk)
      throws NetSignAgentException {
    try {
      if (pk instanceof JCERSAPublicKey) {
        return pk;
      }
      else {
        java.security.interfaces.RSAPublicKey rsa = (java.security.interfaces.RSAPublicKey) pk;

        KeyFactory keyFactory = KeyFactory.getInstance("RSA", "INFOSEC");

        return keyFactory.generatePublic(new RSAPublicKeySpec(rsa.getModulus(),
            rsa.getPublicExponent()));
      }
    }
    catch (Exception e) {
      throw new NetSignAgentException(e.getMessage());
    }
  }

  /**
   * A certificate of another implementation is re-parsed from its DER encoding by the INFOSEC
   * CertificateFactory, so callers get the provider's own certificate type.
   */
  static java.security.cert.X509Certificate transcertificate(java.security.cert.X509Certificate xc)
      throws NetSignAgentException {
    try {
      if (xc instanceof X509CertificateObject) {
        return xc;
      }
      InputStream in = new ByteArrayInputStream(xc.getEncoded());
      CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
      return (java.security.cert.X509Certificate) cf.generateCertificate(in);
    }
    catch (Exception e) {
      throw new NetSignAgentException(e.getMessage());
    }
  }

}
