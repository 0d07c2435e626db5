/*
 * Holds the fields of one NetSign protocol message and renders them as a readable XML-like
 * description. The fields are communication mode, compression flag, key material, plain and
 * encrypted text, timestamp data, a certificate or public key, certificate DNs and algorithm
 * names. getString wraps getDesc in an element named by getType, which comes from AbstractMessage
 * together with getProcessor and getClientId. getDesc appends tags in a fixed order,
 * Base64-encodes the byte fields and leaves out most optional fields that are null. Setters store
 * the given arrays and objects as they are.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.util.Base64;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * 本类是实现NetSign协议的消息类，扩展自抽象类AbstractMessage
 *
 *
 */
public class NSMessage
    extends AbstractMessage {

  /**
   * NSMessage 通讯模式
   * 共有0、1两种方式
   * 0为加密报文(CRYPTO), 1为明文报文(PLAIN)
   */
  private int communicateMode = TransUtil.COMMUNICATE_PLAIN_MODE;
  /**
   * 报文压缩模式
   * 共有压缩和不压缩两种方式
   * 压缩(ZIP)为TRUE, 不压缩(UNZIP)为FALSE
   */
  private boolean zipMode = TransUtil.DATA_UNZIP_MODE;

  /**
   * 报文加密密钥
   */
  private byte[] encKey = null;
  /**
   * 加密密钥的HASH值
   */
  private byte[] keyHash = null;
  /**
   * 明文内容
   */
  private byte[] plainText = null;
  /**
   * 加密内容
   */
  private byte[] cryptoText = null;


  /**
   * 时间戳内容
   */
  private byte[] tsaText = null;
  /**
   * 是否使用了时间戳。
   * 默认情况下不使用时间戳。
   */
  private boolean usedTSA = false;

  /**
   * 公钥证书对象
   */
  private X509Certificate cert = null;
  /**
   * 公钥对象
   */
  private PublicKey publickey = null;

  /**
   * 设置是否需要返回验签证书/验签公钥。
   */
  private boolean transCert = false;

  /**
   * 加密证书的DN
   */
  private String encCertDN = null;
  /**
   * 签名证书的DN
   */
  private String signCertDN = null;
  /**
   * 消息摘要算法
   */
  private String digestAlg = null;
  /**
   * 对称算法
   */
  private String symmetricalAlg = null;

  private String getCommDesc() {
    // Switches on the TransUtil mode constants (0 encrypted, 1 plain); any other value gives null,
    // which is printed as "null".
    switch (this.communicateMode) {
      case TransUtil.COMMUNICATE_ENCRYPT_MODE:
        return "CryptoText";
      case TransUtil.COMMUNICATE_PLAIN_MODE:
        return "PlainText";
      default:
        return null;
    }
  }

  private String getBase64Desc(byte[] in) {
    // Null input gives null, so the field prints as "null" text.
    if (in == null)
      return null;
    try {
      return Base64.encode(in);
    }
    catch (IOException ex) {
      // An encoding failure also gives null, so the description is still built.
      return null;
    }
  }

  String getDesc() {
    // Package-private; subclasses in this package reuse it and append their own tags.
    StringBuffer mblock = new StringBuffer();

    /**一般属性描述*/
    mblock.append("<processor>" + getProcessor() + "</processor>");
    // The processor tag is always written, even when the value is null, while client-id is left
    // out when null.
    if (getClientId() != null) {
      mblock.append("<client-id>" + getClientId() + "</client-id>");
    }
    mblock.append("<communicate-mode>" + getCommDesc() + "</communicate-mode>");
    // Printed as true or false.
    mblock.append("<zip-mode>" + isZipMode() + "</zip-mode>");
    // Plain and encrypted text are both written when both are set.
    if (getPlainText() != null) {
      mblock.append("<plain-text>" + getBase64Desc(getPlainText()) + "</plain-text>");
    }
    if (getCryptoText() != null) {
      mblock.append("<crypto-text>" + getBase64Desc(getCryptoText()) + "</crypto-text>");
    }

    /**TSA属性描述*/
    mblock.append("<tsa usedTSA=\"" + getUsedTSA());
    // The tsa element is always written. Example: usedTSA true with no text gives <tsa
    // usedTSA="true"/>, and with text the Base64 appears in a tsa-text child.
    if (getTSAText() != null) {
      mblock.append("\">");
      mblock.append("<tsa-text>" + getBase64Desc(getTSAText()) + "</tsa-text>");
      mblock.append("</tsa>");
    } else {
      mblock.append("\"/>");
    }

    /**验签证书属性描述*/

    if (isTransCert()) {
      // With transCert set, the certificate element carries the attribute and puts the subject in
      // a cert-subject child; without it, the subject is the element's own text, and nothing is
      // written when there is no certificate.
      mblock.append("<certificate transCert=\"" + isTransCert());
      if (getCert() != null) {
        mblock.append("\">");
        mblock.append("<cert-subject>" + getCert().getSubjectDN().getName() + "</cert-subject>");
        mblock.append("</certificate>");
      } else {
        mblock.append("\"/>");
      }
    } else {
      if (getCert() != null) {
        mblock.append("<certificate>" + getCert().getSubjectDN().getName() + "</certificate>");
      }
    }
    // encKey, keyHash and the public key are not part of the description.
    if (getEncCertDN() != null) {
      mblock.append("<enc-cert-subject>" + getEncCertDN() + "</enc-cert-subject>");
    }
    if (getSignCertDN() != null) {
      mblock.append("<sign-cert-subject>" + getSignCertDN() + "</sign-cert-subject>");
    }
    if (getDigestAlg() != null) {
      mblock.append("<digest-alg>" + getDigestAlg() + "</digest-alg>");
    }
    if (getSymmetricalAlg() != null) {
      mblock.append("<symmetrical-alg>" + getSymmetricalAlg() +
                    "</symmetrical-alg>");
    }

    return mblock.toString();
  }

  //***********************************************************************************
  //*GET&&SET相关方法
  //***********************************************************************************

  public boolean isTransCert() {
    // Only records whether the verifying certificate or key should be returned; getDesc also uses
    // it to pick the certificate tag layout.
    return this.transCert;
  }

  public void setTransCert(boolean transCert) {
    this.transCert = transCert;
  }

  public void setUsedTSA(boolean usedTSA) {
    this.usedTSA = usedTSA;
  }

  /**
   * Kept apart from tsaText; getDesc writes the flag whether or not any timestamp text is set.
   */
  public boolean getUsedTSA() {
    return this.usedTSA;
  }

  public int getCommunicateMode() {
    return this.communicateMode;
  }

  public void setCommunicateMode(int communicateMode) {
    // Any int is accepted; values other than 0 and 1 show as null in the description.
    this.communicateMode = communicateMode;
  }

  public boolean isZipMode() {
    return this.zipMode;
  }

  public void setZipMode(boolean zipMode) {
    this.zipMode = zipMode;
  }

  public byte[] getEncKey() {
    return this.encKey;
  }

  public void setEncKey(byte[] encKey) {
    // The caller's array is kept by reference, so later changes to it are seen here.
    this.encKey = encKey;
  }

  public byte[] getKeyHash() {
    return this.keyHash;
  }

  public void setKeyHash(byte[] keyHash) {
    this.keyHash = keyHash;
  }

  public byte[] getPlainText() {
    return this.plainText;
  }

  public void setPlainText(byte[] plainText) {
    this.plainText = plainText;
  }

  public byte[] getCryptoText() {
    return this.cryptoText;
  }

  public void setCryptoText(byte[] cryptoText) {
    // Nothing links this to plainText; either one, both or neither may be set.
    this.cryptoText = cryptoText;
  }

  public byte[] getTSAText() {
    return this.tsaText;
  }

  public void setTSAText(byte[] tsaText) {
    // Written Base64-encoded inside the tsa element when it is not null.
    this.tsaText = tsaText;
  }

  public X509Certificate getCert() {
    return cert;
  }

  public void setCert(X509Certificate cert) {
    this.cert = cert;
  }

  public PublicKey getPublicKey() {
    // Not used by getDesc.
    return this.publickey;
  }

  public void setPublicKey(PublicKey publickey) {
    this.publickey = publickey;
  }

  public String getEncCertDN() {
    return this.encCertDN;
  }

  public void setEncCertDN(String encCertDN) {
    this.encCertDN = encCertDN;
  }

  public String getSignCertDN() {
    return this.signCertDN;
  }

  public void setSignCertDN(String signCertDN) {
    this.signCertDN = signCertDN;
  }

  public String getDigestAlg() {
    return digestAlg;
  }

  public void setDigestAlg(String digestAlg) {
    this.digestAlg = digestAlg;
  }

  public String getSymmetricalAlg() {
    return symmetricalAlg;
  }

  public void setSymmetricalAlg(String symmetricalAlg) {
    this.symmetricalAlg = symmetricalAlg;
  }

  /**
   * @return 该消息的字串描述
   */
  public String getString() {
    // Example: if getType returns "request", the result is <request>...</request> with the getDesc
    // content between the tags.
    StringBuffer mblock = new StringBuffer();

    mblock.append("<" + getType() + ">");
    mblock.append(getDesc());
    mblock.append("</" + getType() + ">");

    return mblock.toString();
  }

}
