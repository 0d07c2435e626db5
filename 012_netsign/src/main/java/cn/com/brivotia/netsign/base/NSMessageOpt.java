/*
 * Extends NSMessage with string details of the signing and encryption certificates and a timestamp
 * generation time. The certificate details are subject, serial number, issuer and validity start
 * and end. Its getString puts these blocks after the shared getDesc output, inside the same type
 * element. Every value is held as a plain string and is not parsed or checked here.
 */
package cn.com.brivotia.netsign.base;

public class NSMessageOpt
    extends NSMessage {

  //*****************************************************
  //*签名证书信息
  //*****************************************************
  private String signSubject = null;
  private String signSerNumber = null;
  private String signIssuerSubject = null;
  private String signStartTime = null;
  private String signEndTime = null;
  //*****************************************************
  //*加密证书信息
  //*****************************************************
  private String encSubject = null;
  private String encSerNumber = null;
  private String encIssuerSubject = null;
  private String encStartTime = null;
  private String encEndTime = null;
  //*****************************************************
  //*时间戳生产时间
  //*****************************************************
  private String tsaGenerateTime = null;

  /**
   * All extra fields start null, so the added blocks are left out until a subject or time is set.
   */
  public NSMessageOpt() {
    super();
  }

//***********************************************************************************
//*GET&&SET相关方法
//***********************************************************************************

  public String getTSAGenerateTime() {
    // Kept as a string; no date format is checked.
    return tsaGenerateTime;
  }

  public void setTSAGenerateTime(String tsaGenerateTime) {
    this.tsaGenerateTime = tsaGenerateTime;
  }

  public String getSignSubject() {
    return this.signSubject;
  }

  public void setSignSubject(String signSubject) {
    this.signSubject = signSubject;
  }

  public String getSignSerNumber() {
    return this.signSerNumber;
  }

  public void setSignSerNumber(String signSerNumber) {
    // Any string is accepted; the serial number is not parsed.
    this.signSerNumber = signSerNumber;
  }

  public String getSignIssuerSubject() {
    return this.signIssuerSubject;
  }

  public void setSignIssuerSubject(String signIssuerSubject) {
    this.signIssuerSubject = signIssuerSubject;
  }

  public String getSignStartTime() {
    return this.signStartTime;
  }

  public void setSignStartTime(String signStartTime) {
    this.signStartTime = signStartTime;
  }

  public String getSignEndtime() {
    return this.signEndTime;
  }

  public void setSignEndTime(String signEndTime) {
    // The getter for this field is getSignEndtime.
    this.signEndTime = signEndTime;
  }

  public String getEncSubject() {
    return this.encSubject;
  }

  public void setEncSubject(String encSubject) {
    this.encSubject = encSubject;
  }

  public String getEncSerNumber() {
    return this.encSerNumber;
  }

  public void setEncSerNumber(String encSerNumber) {
    this.encSerNumber = encSerNumber;
  }

  public String getEncIssuerSubject() {
    return this.encIssuerSubject;
  }

  public void setEncIssuerSubject(String encIssuerSubject) {
    this.encIssuerSubject = encIssuerSubject;
  }

  public String getEncStartTime() {
    return this.encStartTime;
  }

  public void setEncStartTime(String encStartTime) {
    this.encStartTime = encStartTime;
  }

  public String getEncEndtime() {
    return this.encEndTime;
  }

  public void setEncEndTime(String encEndTime) {
    // The getter for this field is getEncEndtime.
    this.encEndTime = encEndTime;
  }

  /**
   * Unlike NSMessage.getString, this adds certificate and timestamp blocks between the shared
   * description and the closing tag.
   */
  public String getString() {
    StringBuffer mblock = new StringBuffer();

    mblock.append("<" + getType() + ">");
    mblock.append(getDesc());
    // The whole block depends only on the subject, so unset fields inside it print "null".
    // Example: subject set but serial number unset gives <ser-number>null</ser-number>.
    if (this.getEncSubject() != null) {
      mblock.append("<enc-cert>");
      mblock.append("<subject>" + getEncSubject() + "</subject>");
      mblock.append("<ser-number>" + getEncSerNumber() + "</ser-number>");
      mblock.append("<issuer-subject>" + getEncIssuerSubject() +
                    "</issuer-subject>");
      mblock.append("<start-time>" + getEncStartTime() + "</start-time>");
      mblock.append("<end-time>" + getEncEndtime() + "</end-time>");
      mblock.append("</enc-cert>");
    }
    // The signing block comes after the encryption block, and both use the same child tag names.
    if (this.getSignSubject() != null) {
      mblock.append("<sign-cert>");
      mblock.append("<subject>" + getSignSubject() + "</subject>");
      mblock.append("<ser-number>" + getSignSerNumber() + "</ser-number>");
      mblock.append("<issuer-subject>" + getSignIssuerSubject() +
                    "</issuer-subject>");
      mblock.append("<start-time>" + getSignStartTime() + "</start-time>");
      mblock.append("<end-time>" + getSignEndtime() + "</end-time>");
      mblock.append("</sign-cert>");
    }
    // Left out when unset, unlike the fields inside the certificate blocks.
    if (this.getTSAGenerateTime() != null)
      mblock.append("<tsa-gen-time>" + this.getTSAGenerateTime() +
                    "</tsa-gen-time>");
    // Calls getType again, so the opening and closing tags match as long as the type does not
    // change while the string is built.
    mblock.append("</" + getType() + ">");

    return mblock.toString();
  }

}
