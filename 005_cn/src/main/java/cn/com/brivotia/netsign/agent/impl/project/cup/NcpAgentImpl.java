/*
 * Offers four remote operations: raw signing, raw verification, and digital-envelope encryption
 * and decryption. Each public method checks its arguments, normalizes algorithm codes with the
 * private helpers, fills an NSMessage named for a processor, sends it with sendMsg from AgentBasic
 * and turns the response into a return value. Signing and verification hash the data locally
 * first, so only the digest travels in the plain-text field. A null response throws -1004, and any
 * result code other than 1 throws with the server's code and message. The array returned by the
 * encrypt method is the input the decrypt method expects.
 */
package cn.com.brivotia.netsign.agent.impl.project.cup;

import cn.com.brivotia.jca.security.MessageDigest;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.SM3;

/**
 * 银联NCP项目专用接口：裸签名、裸验签、数字信封加密及解密
 */
public class NcpAgentImpl extends AgentBasic {

  public NcpAgentImpl(CommunitorManager cm) {
    super(cm);
  }

  /**
   * @param plain
   *          待签名的原文数据
   * @param dn
   *          签名证书主题项
   * @param digestAlg
   *          摘要算法 0：SHA256，1：SM3
   * @param pwd
   *          签名授权密码
   * @return String 签名结果的Base64编码
   * @throws NetSignAgentException
   */
  public String CUPNCPRawSign(byte[] plain, String dn, String digestAlg,
      byte[] pwd) throws NetSignAgentException {
    logString(new StringBuffer().append("CUPNCPRawSign{").append("plain:")
        .append(plain).append(";").append("digestAlg:").append(digestAlg)
        .append(";").append("dn:").append(dn).append("}").toString());

    // digestAlg is checked here because getNcpDigestAlg calls toUpperCase on it; dn and pwd are
    // not checked and are sent as given.
    if (plain == null || isEmpty(digestAlg)) {
      throw new NetSignAgentException(-1026, "param invalid");
    }

    digestAlg = getNcpDigestAlg(digestAlg);

    // The request carries the hash rather than the data: with code "1", a 32-byte SM3 digest is
    // sent whatever the size of plain.
    byte[] digest = getNcpDigest(digestAlg, plain);

    NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawSignProcessor");
    req.setPlainText(digest);
    req.setSignCertDN(dn);
    req.setApiPasswd(pwd);
    req.setDigestAlg(digestAlg);

    NSMessage res = sendMsg(req);
    if (res == null) {
      logString("CUPNCPRawSign{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }

    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString(new StringBuffer().append("CUPNCPRawSign{").append("returnCode:")
        .append(returnCode).append("}").toString());

    // Only 1 counts as success; any other code becomes the exception's code, with the server's
    // message.
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }

    byte[] signed = res.getCryptoText();
    return Base64.encode(signed);
  }

  /**
   * 验证签名，验证通过返回true，验证失败则抛出异常
   *
   * @param plain
   *          待验证签名的原文数据
   * @param signature
   *          签名结果的Base64编码
   * @param dn
   *          签名证书主题项
   * @param digestAlg
   *          摘要算法 0：SHA256，1：SM3
   * @return boolean 验证通过返回true
   * @throws NetSignAgentException
   */
  public boolean CUPNCPRawVerify(byte[] plain, String signature, String dn,
      String digestAlg) throws NetSignAgentException {
    logString(new StringBuffer().append("CUPNCPRawVerify{").append("plain:")
        .append(plain).append(";").append("digestAlg:").append(digestAlg)
        .append(";").append("dn:").append(dn).append("}").toString());

    // Unlike signing, an empty signature string is rejected too; dn is forwarded unchecked.
    if (plain == null || isEmpty(digestAlg) || isEmpty(signature)) {
      throw new NetSignAgentException(-1026, "param invalid");
    }

    // 计算杂凑
    digestAlg = getNcpDigestAlg(digestAlg);
    byte[] digest = getNcpDigest(digestAlg, plain);

    // 构造报文
    NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawVerifyProcessor");
    // The caller's Base64 signature is decoded before sending, and the locally computed digest
    // goes in the plain-text field, mirroring CUPNCPRawSign.
    req.setCryptoText(Base64.decode(signature));
    req.setPlainText(digest);
    req.setSignCertDN(dn);
    req.setDigestAlg(digestAlg);

    // 获取结果
    NSMessageOpt res = sendMsg(req);
    if (res == null) {
      logString("CUPNCPRawVerify{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }

    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString(new StringBuffer().append("CUPNCPRawVerify{").append("returnCode:")
        .append(returnCode).append("}").toString());
    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }

    // A failed check has already thrown, so this method never returns false.
    return true;
  }

  /**
   * 返回值：【crypto-text[0]加密结果的Base64编码，crypto-text[1]非对称密文的Base64编码】
   */
  public String[] CUPNCPEncrypt(byte[] plaintext, String subject,
      String symmetricalAlg) throws NetSignAgentException {
    if (plaintext == null || isEmpty(subject)) {
      throw new NetSignAgentException(-1026, "param invalid");
    }

    // Codes "0" and "1" become algorithm names; any other value, null included, is sent unchanged.
    symmetricalAlg = transferAlg(symmetricalAlg);

    NSMessage req = NetSignAgentUtil.createMessage("CUPNCPEncryptProcessor");
    req.setPlainText(plaintext);
    req.setEncCertDN(subject);
    req.setSymmetricalAlg(symmetricalAlg);

    NSMessage res = sendMsg(req);

    if (res == null) {
      logString("CUPNCPEncrypt{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }

    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString(new StringBuffer().append("CUPNCPEncrypt{").append("returnCode:")
        .append(returnCode).append("}").toString());

    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }

    byte[] retCrypto = res.getCryptoText();
    // A success code with no cipher data is still turned into error -100203.
    if (isEmpty(retCrypto)) {
      returnCode = -100203;
      throw new NetSignAgentException(returnCode, "no cert found");
    }

    // The combined response bytes are split into parts, and each part is Base64-encoded in the
    // same order, giving the array CUPNCPDecrypt takes back.
    byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(retCrypto);
    String[] ret = new String[cryptoText.length];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = Base64.encode(cryptoText[i]);
    }

    return ret;
  }

  /**
   * @param cryptoTexts
   *          cryptoTexts[0]为加密结果的Base64编码，cryptoTexts[1]为非对称密文的Base64编码
   * @param subject
   *          匹配的证书主题
   * @param symmetricalAlg
   *          对称算法
   * @return byte[] 解密结果
   * @throws NetSignAgentException
   */
  public byte[] CUPNCPDecrypt(String[] cryptoTexts, String subject,
      String symmetricalAlg) throws NetSignAgentException {
    // At least two entries are needed because [0] and [1] are both read; any further entries are
    // ignored.
    if (cryptoTexts == null || isEmpty(subject) || (cryptoTexts.length < 2)) {
      throw new NetSignAgentException(-1026, "param invalid");
    }

    symmetricalAlg = transferAlg(symmetricalAlg);

    NSMessage req = NetSignAgentUtil.createMessage("CUPNCPDecryptProcessor");
    req.setEncCertDN(subject);
    req.setCryptoText(Base64.decode(cryptoTexts[0]));
    // The asymmetric ciphertext is carried in the message's hash-value field.
    req.setHashValue(Base64.decode(cryptoTexts[1]));
    req.setSymmetricalAlg(symmetricalAlg);

    NSMessage res = sendMsg(req);

    if (res == null) {
      logString("CUPNCPDecrypt{connect to server failed}");
      throw new NetSignAgentException(-1004, "receive response failed");
    }

    int returnCode = res.getResult();
    String errMsg = res.getErrMsg();
    logString(new StringBuffer().append("CUPNCPDecrypt{").append("returnCode:")
        .append(returnCode).append("}").toString());

    if (returnCode != 1) {
      throw new NetSignAgentException(returnCode, errMsg);
    }

    return res.getPlainText();
  }

  /**
   * Upper-cases the code, then maps "0" and "SHA-256" to "SHA256" and "1" to "SM3"; other values
   * pass through upper-cased. For example, "sm3" becomes "SM3" and "sha-256" becomes "SHA256".
   */
  private static String getNcpDigestAlg(String digestAlg) {
    digestAlg = digestAlg.toUpperCase();
    if (digestAlg.equals("0")) {
      digestAlg = "SHA256";
    } else if (digestAlg.equals("1")) {
      digestAlg = "SM3";
    } else if (digestAlg.equals("SHA-256")) {
      digestAlg = "SHA256";
    }
    return digestAlg;
  }

  private static byte[] getNcpDigest(String digestAlg, byte[] plain)
      throws NetSignAgentException {
    byte[] digest;
    // Only the exact name "SM3" selects SM3; every other name falls through to SHA256.
    if (digestAlg.equals("SM3")) {
      digest = SM3.SM3Digest(plain);
    } else {
      // 默认都是SHA256
      try {
        // SHA256 comes from the INFOSEC provider; any failure there is reported as -100101.
        MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
        digest = md.digest(plain);
      } catch (Exception e) {
        e.printStackTrace();
        throw new NetSignAgentException(-100101, "sha256 digest error");
      }
    }
    return digest;
  }

  private static String transferAlg(String encAlg) {
    if ("0".equals(encAlg)) {
      // 国际算法
      encAlg = "DESEde";
    } else if ("1".equals(encAlg)) {
      // 国密算法
      encAlg = "SM4";
    }
    return encAlg;
  }
}
