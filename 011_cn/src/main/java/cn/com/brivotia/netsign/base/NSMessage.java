/*
 * NSMessage carries the inputs of one request (plain or cipher text, certificates, keys, algorithm
 * names, PDF signing data, barcode settings and account fields) and renders them as one tagged
 * text string. Callers fill it through setters, and getString then wraps the output of getDesc in
 * an element named by the inherited getType. getDesc writes each value in a fixed order, and most
 * values appear only when set. Encoded fields become Base64, and the PDF lists are packed by the
 * two *2Trans helpers. The barcode settings live both in the bc* fields and in a cached
 * BarCodeParameters object, and the two are synced only by the two barcode-parameter accessors.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Adds request-specific fields to AbstractMessage and overrides getString, so the serialized form
 * is built entirely from the fields below.
 */
public class NSMessage
        extends AbstractMessage {
    /**
     * A fixed value keeps Java serialization compatible with instances written earlier, and
     * changing it makes those streams fail to deserialize.
     */
    private static final long serialVersionUID = -7287357755588305320L;
    /**
     * The raw bytes stay in this field, and getDesc emits only their SHA-1 digest in Base64, never
     * the password itself.
     */
    private byte[] pdfpasswd = null;
    /**
     * Both lists must hold only PDFRequest elements, because the *2Trans methods cast each element
     * and throw ClassCastException on anything else.
     */
    private ArrayList pdfSignatureRectangles, pdfImages;
    /**
     * Must map String keys to String values, which getPDFStamp2Trans casts, and getDesc never
     * emits this map.
     */
    private HashMap pdfStamps;
    /**
     * Built lazily and cached by getBarCodeParameters, so setBc* calls made after the first build
     * do not reach this object.
     */
    private BarCodeParameters bcPara = null;
    /**
     * getDesc emits each numeric barcode field when it is >= 0, so zero defaults such as this one
     * still produce a tag, for example <bcHeight>0.0</bcHeight>.
     */
    private double bcHeight = 0;// 条码高度
    private double bcElementWidth = 0;// 条码单位宽度
    private boolean bcDoQuietZone = false;// 设定是否需要安静区（白边）
    private double bcQuietZoneWidth = 0;// 条码两边白色区域的宽度
    private boolean bcDisplayHumanReadable = false;// 是否需要显示（在条码的下面以字符形式表示条码的值）
    private boolean bcDisplayHumanReadableStartStop = false;// readableText是否要显示最前面和最后面的空格
    /**
     * The -1 defaults here and in the encoding mode and error level act as "unset": getDesc checks
     * >= 0, so these tags are left out until a caller stores 0 or more.
     */
    private int bcReturnFormat = -1;// 返回值的格式
    private boolean bcAddCheckSUM = false;// 是否有校验位
    private float bcWideFactor = 1;// bar code的厚度系数
    private int bcEncodingMode = -1;// 二维码编码模式
    private int bcErrorCorrectingLevel = -1;// 编码等级
    private float bcAspectRatio = 0;// 条码的宽度与高度的比例
    private float bcYHeight = 1f;// CC系列二维码 小方块的比例因子
    private int bcBarSize = 0;

    /**
     * Held only for accessors, because getDesc does not write it.
     */
    private boolean needCanonial = false;
    /**
     * getCommDesc maps 0 to CryptoText and 1, the default, to PlainText, and any other value
     * yields null.
     */
    private int communicateMode = 1;
    private boolean zipMode = false;

    /**
     * The key and its hash are not written by getDesc, so they travel only through their
     * accessors.
     */
    private byte[] encKey = null;// 加密密钥
    private byte[] keyHash = null;// 加密密钥的哈希值
    private byte[] plainText = null;// 明文
    private byte[] cryptoText = null;// 密文
    private byte[] tsaText = null;// 时间戳

    /**
     * Emitted as a self-closing used-tsa element only when true.
     */
    private boolean usedTSA = false;

    private X509Certificate cert = null;// 证书
    private PublicKey publickey = null;// 公钥

    /**
     * Always written as the transCert attribute of the certificate element, even when no
     * certificate is set.
     */
    private boolean transCert = false;
    // 加密证书主题名
    private String encCertDN = null;
    // 签名证书主题名
    private String signCertDN = null;

    private String signCertType = null;

    // 摘要算法
    private String digestAlg = null;
    // 对称加密算法
    private String symmetricalAlg = null;

    /**
     * The hash, both file names and the stream array below are not serialized by getDesc, and they
     * reach consumers only through their getters.
     */
    private byte[] hashValue;
    private String plainTextFile;
    private String cryptoTextFile;
    private NetSignInputStream[] in;

    /**
     * The XML signature id and reference URI are likewise only stored and returned, not written by
     * getDesc.
     */
    private String xmlSigID;
    private String xmlReferenceURI;

    /**
     * Shared by two accessor pairs, getAPIPasswd/setAPIPasswd and getApiPasswd/setApiPasswd, so a
     * value set through either one is seen by both and by getDesc.
     */
    private byte[] APIPasswd;
    private String bankName, bankID, resourceName;
    private String notice;

    /**
     * Serialized by getDesc as Base64 of csr.getEncoded() inside a csr element.
     */
    private CSRParameters csr;

    public void setCSRParameters(CSRParameters csr) {
        this.csr = csr;
    }

    public CSRParameters getCSRParameters() {
        return csr;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getBankID() {
        return bankID;
    }

    public void setBankID(String bankID) {
        this.bankID = bankID;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public byte[] getAPIPasswd() {
        return APIPasswd;
    }

    public void setAPIPasswd(byte[] aPIPasswd) {
        APIPasswd = aPIPasswd;
    }

    public void setXmlReferenceURI(String uri) {
        this.xmlReferenceURI = uri;
    }

    public String getXmlReferenceURI() {
        return xmlReferenceURI;
    }

    public void setXmlSigID(String id) {
        this.xmlSigID = id;
    }

    public String getXmlSigID() {
        return xmlSigID;
    }

    /**
     * Turns the numeric mode into the text written in the communicate-mode tag, and for a mode of
     * 2 it returns null, which the concatenation prints as "null".
     */
    private String getCommDesc() {
        switch (communicateMode) {
            case 0:
                return "CryptoText";
            case 1:
                return "PlainText";
            default:
                return null;
        }
    }

    /**
     * Returns null both for null input and when encoding throws, so callers cannot tell the two
     * cases apart, and a null result prints as "null" inside its tag.
     */
    private String getBase64Desc(byte[] bytes) {
        if (bytes == null)
            return null;
        try {
            return Base64.encode(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the body without a root element, which getString adds. Strings are appended as they
     * are, without escaping, so a value containing < or & ends up inside the markup unchanged.
     */
    String getDesc() {
        StringBuffer buffer = new StringBuffer();

        // Written unconditionally, so a null processor is emitted as the text "null".
        buffer.append("<processor>" + getProcessor() + "</processor>");

        if (getClientId() != null)
            buffer.append("<client-id>" + getClientId() + "</client-id>");

        // Always written, whatever the mode, so the tag exists even when getCommDesc returns null.
        buffer.append("<communicate-mode>" + getCommDesc() + "</communicate-mode>");

        if (isZipMode())
            buffer.append("<zip-mode>" + isZipMode() + "</zip-mode>");

        if (getPlainText() != null)
            buffer.append("<plain-text>"
                    + getBase64Desc(getPlainText()) + "</plain-text>");

        if (getCryptoText() != null)
            buffer.append("<crypto-text>"
                    + getBase64Desc(getCryptoText()) + "</crypto-text>");

        if (getUsedTSA())
            buffer.append("<used-tsa usedTSA=\"" + getUsedTSA() + "\"/>");

        if (getTSAText() != null)
            buffer.append("<tsa-text>"
                    + getBase64Desc(getTSAText()) + "</tsa-text>");

        // The certificate element is always opened and closed, and it is left empty when there is
        // no certificate or getEncoded throws, which is logged and not rethrown.
        buffer.append("<certificate transCert=\"" + isTransCert() + "\">");
        if (getCert() != null) {
            try {
                buffer.append(getBase64Desc(getCert().getEncoded()));
            } catch (Exception e) {
                ConsoleLogger.logException(e);
            }
        }
        buffer.append("</certificate>");

        // getEncoded runs inside the concatenation before append, so if it throws, the whole
        // publickey element is skipped rather than left half-written.
        if (getPublicKey() != null) {
            try {
                buffer.append("<publickey>"
                        + getBase64Desc(getPublicKey().getEncoded()) + "</publickey>");
            } catch (Exception e) {
                ConsoleLogger.logException(e);
            }
        }

        if (getEncCertDN() != null)
            buffer.append("<enc-cert-subject>"
                    + getEncCertDN() + "</enc-cert-subject>");

        if (getSignCertDN() != null)
            buffer.append("<sign-cert-subject>"
                    + getSignCertDN() + "</sign-cert-subject>");

        if (getDigestAlg() != null)
            buffer.append("<digest-alg>" + getDigestAlg()
                    + "</digest-alg>");

        if (getSymmetricalAlg() != null)
            buffer.append("<symmetrical-alg>"
                    + getSymmetricalAlg() + "</symmetrical-alg>");
        //pdf密码的sha1摘要
        if (pdfpasswd != null) {
            try {
                // Any failure here, such as a missing SHA-1 provider, silently omits the pdfpasswd
                // tag.
                MessageDigest md = MessageDigest.getInstance("sha1");
                byte[] bpasswd = md.digest(pdfpasswd);
                buffer.append("<pdfpasswd>" + Base64.encode(bpasswd) + "</pdfpasswd>");
            } catch (Exception e) {
            }
        }
        //pdf的签章区域
        String pdfSignRectangles = null;
        // Yields null for a null or empty list, so the tag appears only when at least one
        // rectangle was set.
        if ((pdfSignRectangles = getPDFSignatureRectangles2Trans()) != null)
            buffer.append("<pdfsignrectangles>" + pdfSignRectangles
                    + "</pdfsignrectangles>");
        //pdf的图片,base64编码
        byte[] pdfImages = null;
        // The length-prefixed binary pack from getPDFImages2Trans is Base64-encoded so it can sit
        // in text.
        if ((pdfImages = getPDFImages2Trans()) != null) {
            buffer.append("<pdfimages>" + Base64.encode(pdfImages)
                    + "</pdfimages>");
        }

        //条码相关
        if (bcHeight >= 0)
            buffer.append("<bcHeight>" + bcHeight + "</bcHeight>");
        // Like bcHeight above, this numeric tag is skipped only for negative values, so with the
        // defaults it prints <bcElementWidth>0.0</bcElementWidth>.
        if (bcElementWidth >= 0)
            buffer
                    .append("<bcElementWidth>" + bcElementWidth
                            + "</bcElementWidth>");
        // Boolean barcode flags are emitted only when true, and this one is written under the tag
        // name bcDoneQuietZone.
        if (bcDoQuietZone)
            buffer.append("<bcDoneQuietZone>" + bcDoQuietZone
                    + "</bcDoneQuietZone>");
        // The width is written even when bcDoQuietZone is false, as long as it is not negative.
        if (bcQuietZoneWidth >= 0)
            buffer.append("<bcQuietZoneWidth>" + bcQuietZoneWidth
                    + "</bcQuietZoneWidth>");
        if (bcDisplayHumanReadable)
            buffer.append("<bcDisplayHumanReadable>"
                    + bcDisplayHumanReadable
                    + "</bcDisplayHumanReadable>");
        if (bcDisplayHumanReadableStartStop)
            buffer.append("<bcDisplayHumanReadableStartStop>"
                    + bcDisplayHumanReadableStartStop
                    + "</bcDisplayHumanReadableStartStop>");
        // With the default of -1, nothing is emitted until a caller or setBarCodeParameters stores
        // a format of 0 or more.
        if (bcReturnFormat >= 0)
            buffer
                    .append("<bcReturnFormat>" + bcReturnFormat
                            + "</bcReturnFormat>");
        if (bcAddCheckSUM)
            buffer
                    .append("<bcAddCheckSUM>" + bcAddCheckSUM
                            + "</bcAddCheckSUM>");
        // The default factor 1 is printed as float text, giving <bcWideFactor>1.0</bcWideFactor>,
        // and bcYHeight below behaves the same way.
        if (bcWideFactor >= 0)
            buffer.append("<bcWideFactor>" + bcWideFactor + "</bcWideFactor>");
        if (bcEncodingMode >= 0)
            buffer.append("<bcEncodingMode>" + bcEncodingMode
                    + "</bcEncodingMode>");
        if (bcErrorCorrectingLevel >= 0)
            buffer.append("<bcErrorCorrectingLevel>" + bcErrorCorrectingLevel
                    + "</bcErrorCorrectingLevel>");
        if (bcAspectRatio >= 0)
            buffer
                    .append("<bcAspectRatio>" + bcAspectRatio
                            + "</bcAspectRatio>");
        if (bcYHeight >= 0)
            buffer.append("<bcYHeight>" + bcYHeight + "</bcYHeight>");
        if (bcBarSize >= 0)
            buffer.append("<bcBarSize>" + bcBarSize + "</bcBarSize>");

        // The bank and resource fields are written as plain text only when they are non-null.
        if (getBankID() != null)
            buffer.append("<bankid>" + getBankID() + "</bankid>");
        if (getBankName() != null)
            buffer.append("<bankname>" + getBankName() + "</bankname>");

        // The API password bytes are written as Base64, not digested like the PDF password.
        if (getAPIPasswd() != null) {
            buffer.append("<APIPasswd>" + Base64.encode(getAPIPasswd())
                    + "</APIPasswd>");
        }
        if (resourceName != null) {
            buffer.append("<ResourceName>");
            buffer.append(resourceName);
            buffer.append("</ResourceName>");
        }
        if (notice != null) {
            buffer.append("<Notice>");
            buffer.append(notice);
            buffer.append("</Notice>");
        }

        if (csr != null) {
            buffer.append("<csr>");
            buffer.append(Base64.encode(csr.getEncoded()));
            buffer.append("</csr>");
        }

        return buffer.toString();
    }

    /**
     * Packs every image as a length prefix followed by the bytes from encodeImage. Two images of
     * 10 and 3 bytes give 4+10+4+3 = 21 bytes. Returns null for a null or empty list.
     */
    public byte[] getPDFImages2Trans() {
        if (pdfImages != null && pdfImages.size() > 0) {
            byte[] tr = new byte[0];
            int length = pdfImages.size();
            for (int i = 0; i < length; i++) {
                PDFRequest prq = (PDFRequest) pdfImages.get(i);
                byte[] bs = prq.encodeImage();
                // Only the first 4 bytes of the generated prefix are copied, so the layout relies
                // on generateBytes returning at least four.
                byte[] lengthB = Utils.generateBytes(bs.length);
                // The buffer is reallocated for each image, copying everything packed so far and
                // then appending the new prefix and image.
                byte[] tmp = new byte[tr.length + 4 + bs.length];
                System.arraycopy(tr, 0, tmp, 0, tr.length);
                System.arraycopy(lengthB, 0, tmp, tr.length, 4);
                System.arraycopy(bs, 0, tmp, tr.length + 4, bs.length);
                tr = tmp;
            }
            return tr;
        }
        return null;
    }

    /**
     * On the first call it builds the object from five bc fields (height, module width, quiet-zone
     * flag, human-readable flag and format) and then returns that cached object.
     */
    public BarCodeParameters getBarCodeParameters() {
        if (bcPara == null) {
            bcPara = new BarCodeParameters();
            bcPara.setBarHeight(this.getBcHeight());
            bcPara.setModuleWidth(getBcElementWidth());
            bcPara.setDoQuietZone(this.isBcDoQuietZone());
            bcPara.setDisplayHumanReadable(this.isBcDisplayHumanReadable());
            bcPara.setImageFormat(this.getBcReturnFormat());
        }
        return bcPara;
    }

    /**
     * Copies six values back into the bc fields so getDesc reflects them. A null argument is
     * stored first and then throws NullPointerException on the first getter call.
     */
    public void setBarCodeParameters(BarCodeParameters bcPara) {
        this.bcPara = bcPara;
        this.setBcHeight(bcPara.getBarHeight());
        this.setBcElementWidth(bcPara.getModuleWidth());
        this.setBcQuietZoneWidth(bcPara.getQuietZoneWidth());
        this.setBcDoQuietZone(bcPara.isDoQuietZone());
        this.setBcDisplayHumanReadable(bcPara.isDisplayHumanReadable());
        this.setBcReturnFormat(bcPara.getImageFormat());
    }

    public byte[] getPdfpasswd() {
        return pdfpasswd;
    }

    public void setPdfpasswd(byte[] pdfpasswd) {
        this.pdfpasswd = pdfpasswd;
    }

    /**
     * Joins the toString of each PDFRequest with a <psr> separator between items, so three items
     * a, b and c give a<psr>b<psr>c with no trailing separator.
     */
    public String getPDFSignatureRectangles2Trans() {
        if (pdfSignatureRectangles != null && pdfSignatureRectangles.size() > 0) {
            StringBuffer str = new StringBuffer();
            int size = pdfSignatureRectangles.size();
            for (int i = 0; i < size; i++) {
                PDFRequest prq = (PDFRequest) pdfSignatureRectangles.get(i);
                str.append(prq.toString());
                if (i + 1 != size)
                    str.append("<psr>");
            }
            return str.toString();
        }
        return null;
    }

    /**
     * Writes each entry as key:value joined by <pss>, in HashMap iteration order rather than
     * insertion order. An empty map returns an empty string, not null.
     */
    public String getPDFStamp2Trans() {
        if (pdfStamps != null) {
            StringBuffer str = new StringBuffer();
            Iterator iterator = pdfStamps.entrySet().iterator();
            // The counter is compared with the map size so that no separator follows the last
            // entry, for example two entries give k1:v1<pss>k2:v2.
            for (int i = 0; iterator.hasNext(); i++) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String image = (String) entry.getValue();
                str.append(key + ":" + image);
                if (i + 1 != pdfStamps.size())
                    str.append("<pss>");
            }
            return str.toString();
        }
        return null;
    }


    /**
     * Alias of getAPIPasswd that reads the same field.
     */
    public byte[] getApiPasswd() {
        return APIPasswd;
    }

    public void setApiPasswd(byte[] APIPasswd) {
        this.APIPasswd = APIPasswd;
    }


    /**
     * The array is stored and returned by reference, so later changes by the caller are visible
     * here.
     */
    public NetSignInputStream[] getNetSignInputStream() {
        return in;
    }

    public void setNetSignInputStream(NetSignInputStream[] in) {
        this.in = in;
    }

    public String getPlainTextFile() {
        return plainTextFile;
    }

    public void setPlainTextFile(String plainTextFile) {
        this.plainTextFile = plainTextFile;
    }

    public String getCryptoTextFile() {
        return cryptoTextFile;
    }

    public void setCryptoTextFile(String cryptoTextFile) {
        this.cryptoTextFile = cryptoTextFile;
    }

    public void setHashValue(byte[] hashValue) {
        this.hashValue = hashValue;
    }

    public byte[] getHashValue() {
        return hashValue;
    }

    public boolean isTransCert() {
        return transCert;
    }

    public void setTransCert(boolean returnCert) {
        transCert = returnCert;
    }

    public void setUsedTSA(boolean flag) {
        usedTSA = flag;
    }

    public boolean getUsedTSA() {
        return usedTSA;
    }

    public int getCommunicateMode() {
        return communicateMode;
    }

    public void setCommunicateMode(int communicateMode) {
        this.communicateMode = communicateMode;
    }

    public boolean isZipMode() {
        return zipMode;
    }

    public void setZipMode(boolean zipMode) {
        this.zipMode = zipMode;
    }

    public byte[] getEncKey() {
        return encKey;
    }

    public void setEncKey(byte[] encKey) {
        this.encKey = encKey;
    }

    public byte[] getKeyHash() {
        return keyHash;
    }

    public void setKeyHash(byte[] keyHash) {
        this.keyHash = keyHash;
    }

    public byte[] getPlainText() {
        return plainText;
    }

    public void setPlainText(byte[] plainText) {
        this.plainText = plainText;
    }

    public byte[] getCryptoText() {
        return cryptoText;
    }

    public void setCryptoText(byte[] cryptoText) {
        this.cryptoText = cryptoText;
    }

    public byte[] getTSAText() {
        return tsaText;
    }

    public void setTSAText(byte[] tsaText) {
        this.tsaText = tsaText;
    }

    public X509Certificate getCert() {
        return cert;
    }

    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }

    public PublicKey getPublicKey() {
        return publickey;
    }

    public void setPublicKey(PublicKey publickey) {
        this.publickey = publickey;
    }

    public String getEncCertDN() {
        return encCertDN;
    }

    public void setEncCertDN(String certDN) {
        encCertDN = certDN;
    }

    public String getSignCertDN() {
        return signCertDN;
    }

    public void setSignCertDN(String certDN) {
        signCertDN = certDN;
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

    public double getBcHeight() {
        return bcHeight;
    }

    public void setBcHeight(double bcHeight) {
        this.bcHeight = bcHeight;
    }

    public double getBcElementWidth() {
        return bcElementWidth;
    }

    public void setBcElementWidth(double bcElementWidth) {
        this.bcElementWidth = bcElementWidth;
    }

    public boolean isBcDoQuietZone() {
        return bcDoQuietZone;
    }

    public void setBcDoQuietZone(boolean bcDoQuietZone) {
        this.bcDoQuietZone = bcDoQuietZone;
    }

    public double getBcQuietZoneWidth() {
        return bcQuietZoneWidth;
    }

    public void setBcQuietZoneWidth(double bcQuietZoneWidth) {
        this.bcQuietZoneWidth = bcQuietZoneWidth;
    }

    public boolean isBcDisplayHumanReadable() {
        return bcDisplayHumanReadable;
    }

    public void setBcDisplayHumanReadable(boolean bcDisplayHumanReadable) {
        this.bcDisplayHumanReadable = bcDisplayHumanReadable;
    }

    public boolean isBcDisplayHumanReadableStartStop() {
        return bcDisplayHumanReadableStartStop;
    }

    public void setBcDisplayHumanReadableStartStop(
            boolean bcDisplayHumanReadableStartStop) {
        this.bcDisplayHumanReadableStartStop = bcDisplayHumanReadableStartStop;
    }

    public int getBcReturnFormat() {
        return bcReturnFormat;
    }

    public void setBcReturnFormat(int bcReturnFormat) {
        this.bcReturnFormat = bcReturnFormat;
    }

    public boolean isBcAddCheckSUM() {
        return bcAddCheckSUM;
    }

    public void setBcAddCheckSUM(boolean bcAddCheckSUM) {
        this.bcAddCheckSUM = bcAddCheckSUM;
    }

    public float getBcWideFactor() {
        return bcWideFactor;
    }

    public void setBcWideFactor(float bcWideFactor) {
        this.bcWideFactor = bcWideFactor;
    }

    public int getBcEncodingMode() {
        return bcEncodingMode;
    }

    public void setBcEncodingMode(int bcEncodingMode) {
        this.bcEncodingMode = bcEncodingMode;
    }

    public int getBcErrorCorrectingLevel() {
        return bcErrorCorrectingLevel;
    }

    public void setBcErrorCorrectingLevel(int bcErrorCorrectingLevel) {
        this.bcErrorCorrectingLevel = bcErrorCorrectingLevel;
    }

    public float getBcAspectRatio() {
        return bcAspectRatio;
    }

    public void setBcAspectRatio(float bcAspectRatio) {
        this.bcAspectRatio = bcAspectRatio;
    }

    public float getBcYHeight() {
        return bcYHeight;
    }

    public void setBcYHeight(float bcYHeight) {
        this.bcYHeight = bcYHeight;
    }

    public int getBcBarSize() {
        return bcBarSize;
    }

    public void setBcBarSize(int bcBarSize) {
        this.bcBarSize = bcBarSize;
    }

    /**
     * getType is called twice for the opening and closing tags, so it must return the same name
     * each time for the output to be balanced.
     */
    @Override
    public String getString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<" + getType() + ">");
        buffer.append(getDesc());
        buffer.append("</" + getType() + ">");
        return buffer.toString();
    }

    /**
     * @return Returns the needCanonial.
     */
    public boolean isNeedCanonial() {
        return needCanonial;
    }

    /**
     * @param needCanonial The needCanonial to set.
     */
    public void setNeedCanonial(boolean needCanonial) {
        this.needCanonial = needCanonial;
    }

    /**
     * Stored by reference, so edits to the list after this call still appear in the next
     * serialization.
     */
    public void setPDFSignatureRectangles(ArrayList pdfSRectangles) {
        this.pdfSignatureRectangles = pdfSRectangles;
    }

    public void setPdfImages(ArrayList pdfImages) {
        this.pdfImages = pdfImages;
    }

    public ArrayList getPDFSignatureRectangles() {
        return pdfSignatureRectangles;
    }

    public ArrayList getPdfImages() {
        return pdfImages;
    }

    /**
     * @param signCertType The signCertType to set.
     */
    public void setSignCertType(String signCertType) {
        this.signCertType = signCertType;
    }

    /**
     * @return Returns the signCertType.
     */
    public String getSignCertType() {
        return signCertType;
    }

    /**
     * Values must be Strings: getPDFStamp2Trans casts them and throws ClassCastException
     * otherwise.
     */
    public void setPdfStamps(HashMap pdfStamps) {
        this.pdfStamps = pdfStamps;
    }

    public HashMap getPdfStamps() {
        return pdfStamps;
    }

}
