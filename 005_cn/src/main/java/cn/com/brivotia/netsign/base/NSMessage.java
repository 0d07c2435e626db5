/*
 * Holds the parameters and payload of one request message as mutable fields set through accessors.
 * These cover plain or encrypted bytes, certificates and keys, algorithm names, PDF signing
 * options, barcode settings and bank details. getString wraps the output of getDesc in an element
 * named by the inherited getType. getDesc writes each field that is set as a tag, Base64-encoding
 * binary values and hashing the PDF password with SHA-1 first. PDF lists and maps are flattened
 * into delimited strings or length-prefixed bytes by the *2Trans methods. Barcode settings live
 * both in the bc fields and in a cached BarCodeParameters object, and only getBarCodeParameters
 * and setBarCodeParameters copy between the two.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.config.RAWCert;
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

public class NSMessage extends AbstractMessage
{
    private static final long serialVersionUID = -7287357755588305321L;
    /**
     * PDF owner password; getDesc never writes it as it is, only the Base64 of its SHA-1 digest.
     */
    private byte pdfpasswd[] = null;
    private ArrayList pdfSignatureRectangles;
    private ArrayList pdfImages;
    private HashMap pdfStamps;
    private HashMap pdfPfxs;
	/**
	 * Cache built lazily by getBarCodeParameters or set by setBarCodeParameters. getDesc reads the
	 * bc fields below, not this object, and later changes to those fields do not reach it.
	 */
	private BarCodeParameters bcPara=null;
	/**
	 * getDesc writes each numeric bc field only when it is zero or more, and each boolean only
	 * when true. The constructor sets bcReturnFormat, bcEncodingMode and bcErrorCorrectingLevel to
	 * -1 so they stay out until set; the other numeric defaults of 0 or 1 are written.
	 */
	private double bcHeight;
    private double bcElementWidth;
    private boolean bcDoQuietZone;
    private double bcQuietZoneWidth;
    private boolean bcDisplayHumanReadable;
    private boolean bcDisplayHumanReadableStartStop;
    private int bcReturnFormat;
    private boolean bcAddCheckSUM;
    private float bcWideFactor;
    private int bcEncodingMode;
    private int bcErrorCorrectingLevel;
    private float bcAspectRatio;
    private float bcYHeight;
    private int bcBarSize;
    private boolean needCanonial;
    /**
     * getCommDesc renders 1 as PlainText and 0 as CryptoText; the constructor picks 1.
     */
    private int communicateMode;
    private boolean zipMode;
    private byte encKey[];
    private byte keyHash[];
    private byte plainText[];
    private byte cryptoText[];
    private byte tsaText[];
    private boolean usedTSA;
    private X509Certificate cert;
    private PublicKey publickey;
    private boolean transCert;
    private String encCertDN;
    private String signCertDN;
    private String signCertType;
    private String digestAlg;
    private String symmetricalAlg;
    /**
     * The hash value, the file names, rawCerts and the stream array are held for other code;
     * getDesc writes none of them.
     */
    private byte hashValue[];
    private String plainTextFile;
    private String cryptoTextFile;
    private RAWCert[] rawCerts;
    private NetSignInputStream in[];
    private String xmlSigID;
    private String xmlReferenceURI;
    /**
     * Shared by getAPIPasswd/setAPIPasswd and getApiPasswd/setApiPasswd. getDesc writes it
     * Base64-encoded without hashing it.
     */
    private byte APIPasswd[];
    private String bankName;
    private String bankID;
    private String resourceName;
    private String notice;
    private CSRParameters csr;
    private String innerVersion=null; 
    
    
    public String getInnerVersion() {
		return innerVersion;
	}

	public void setInnerVersion(String innerVersion) {
		this.innerVersion = innerVersion;
	}


    public void setCSRParameters(CSRParameters csr){
    	this.csr=csr;
    }
    
    public CSRParameters getCSRParameters(){
    	return csr;
    }
    
    public void setNotice(String notice){
    	this.notice=notice;
    }
    
    public String getNotice(){
    	return notice;
    }
    
    public String getResourceName() {
	return resourceName;
    }

    public void setResourceName(String resourceName) {
	this.resourceName = resourceName;
    }

    /**
     * The nulls and falses here repeat Java's defaults. The values that change output are the -1
     * barcode sentinels, bcWideFactor and bcYHeight of 1.0, and communicateMode 1.
     */
    public NSMessage() {
	pdfpasswd = null;
	bcHeight = 0.0D;
	bcElementWidth = 0.0D;
	bcDoQuietZone = false;
	bcQuietZoneWidth = 0.0D;
	bcDisplayHumanReadable = false;
	bcDisplayHumanReadableStartStop = false;
	bcReturnFormat = -1;
	bcAddCheckSUM = false;
	bcWideFactor = 1.0F;
	bcEncodingMode = -1;
	bcErrorCorrectingLevel = -1;
	bcAspectRatio = 0.0F;
	bcYHeight = 1.0F;
	bcBarSize = 0;
	needCanonial = false;
	communicateMode = 1;
	zipMode = false;
	encKey = null;
	keyHash = null;
	plainText = null;
	cryptoText = null;
	tsaText = null;
	usedTSA = false;
	cert = null;
	publickey = null;
	transCert = false;
	encCertDN = null;
	signCertDN = null;
	signCertType = null;
	digestAlg = null;
	symmetricalAlg = null;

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

    public void setAPIPasswd(byte APIPasswd[]) {
	this.APIPasswd = APIPasswd;
    }

    public void setXmlReferenceURI(String uri) {
	xmlReferenceURI = uri;
    }

    public String getXmlReferenceURI() {
	return xmlReferenceURI;
    }

    public void setXmlSigID(String id) {
	xmlSigID = id;
    }

    public String getXmlSigID() {
	return xmlSigID;
    }

    /**
     * A mode other than 0 or 1 gives null, which StringBuffer.append writes as the text "null"
     * inside communicate-mode.
     */
    private String getCommDesc() {
	switch (communicateMode) {
	case 1:
	    return "PlainText";

	case 0:
	    return "CryptoText";
	}
	return null;
    }

    /**
     * Returns null both for a null array and when encoding throws, so the caller's element then
     * holds the text "null".
     */
    private String getBase64Desc(byte bytes1[]) {
	if (bytes1 == null)
	    return null;
	try {
	    return Base64.encode(bytes1);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Package-private; builds the inner markup that getString wraps. Elements appear in this fixed
     * order, each only when its value is set. Strings such as DNs, bank fields, resource name and
     * notice are appended as given, with no escaping.
     */
    String getDesc() {
	StringBuffer buffer = new StringBuffer();
	buffer.append((new StringBuffer()).append("<processor>").append(
		getProcessor()).append("</processor>").toString());
	if (getClientId() != null)
	    buffer.append((new StringBuffer()).append("<client-id>").append(
		    getClientId()).append("</client-id>").toString());
	buffer.append((new StringBuffer()).append("<communicate-mode>").append(
		getCommDesc()).append("</communicate-mode>").toString());
	if (isZipMode())
	    buffer.append((new StringBuffer()).append("<zip-mode>").append(
		    isZipMode()).append("</zip-mode>").toString());
	if (getPlainText() != null)
	    buffer.append((new StringBuffer()).append("<plain-text>").append(
		    getBase64Desc(getPlainText())).append("</plain-text>")
		    .toString());
	if (getCryptoText() != null)
	    buffer
		    .append((new StringBuffer()).append("<crypto-text>").append(
			    getBase64Desc(getCryptoText())).append(
			    "</crypto-text>").toString());
	if (getUsedTSA())
	    buffer.append((new StringBuffer()).append("<used-tsa usedTSA=\"")
		    .append(getUsedTSA()).append("\"/>").toString());
	if (getTSAText() != null)
	    buffer.append((new StringBuffer()).append("<tsa-text>").append(
		    getBase64Desc(getTSAText())).append("</tsa-text>")
		    .toString());
	// The certificate element is always written, even with no certificate, so the transCert flag
	// always appears. If getEncoded throws, the exception is logged and the element stays empty.
	buffer.append((new StringBuffer()).append("<certificate transCert=\"")
		.append(isTransCert()).append("\">").toString());
	if (getCert() != null)
	    try {
		buffer.append(getBase64Desc(getCert().getEncoded()));
	    } catch (Exception e) {
		ConsoleLogger.logException(e);
	    }
	buffer.append("</certificate>");
	if (getPublicKey() != null)
	    try {
		buffer.append("<publickey>").append(
			getBase64Desc(getPublicKey().getEncoded())).append(
			"</publickey>");
	    } catch (Exception e) {
		ConsoleLogger.logException(e);
	    }
	if (getEncCertDN() != null)
	    buffer
		    .append((new StringBuffer()).append(
			    "<enc-cert-subject>").append(getEncCertDN())
			    .append("</enc-cert-subject>").toString());
	if (getSignCertDN() != null)
	    buffer.append((new StringBuffer()).append(
		    "<sign-cert-subject>").append(getSignCertDN()).append(
		    "</sign-cert-subject>").toString());
	if (getDigestAlg() != null)
	    buffer.append((new StringBuffer()).append("<digest-alg>").append(
		    getDigestAlg()).append("</digest-alg>").toString());
	if (getSymmetricalAlg() != null)
	    buffer.append((new StringBuffer()).append("<symmetrical-alg>")
		    .append(getSymmetricalAlg()).append("</symmetrical-alg>")
		    .toString());
	// Only the SHA-1 digest is sent; for a password of any length this is 20 bytes, which is 28
	// Base64 characters. If the digest fails, the exception is swallowed and the element is left
	// out.
	if (pdfpasswd != null)
	    try {
		MessageDigest md = MessageDigest.getInstance("sha1");
		byte b[] = md.digest(pdfpasswd);
		buffer.append((new StringBuffer()).append("<pdfpasswd>").append(
			Base64.encode(b)).append("</pdfpasswd>").toString());
	    } catch (Exception exception) {
	    }
	// Rectangles travel as text joined by <psr>, and images as length-prefixed bytes that are then
	// Base64-encoded.
	String str = null;
	if ((str = getPDFSignatureRectangles2Trans()) != null)
	    buffer.append((new StringBuffer()).append("<pdfsignrectangles>")
		    .append(str).append("</pdfsignrectangles>").toString());
	byte b[] = null;
	if ((b = getPDFImages2Trans()) != null)
	    buffer.append((new StringBuffer()).append("<pdfimages>").append(
		    Base64.encode(b)).append("</pdfimages>").toString());
	// With constructor defaults this writes bcHeight 0.0. bcElementWidth, bcQuietZoneWidth,
	// bcWideFactor 1.0, bcAspectRatio 0.0, bcYHeight 1.0 and bcBarSize 0 likewise appear unless
	// set negative.
	if (bcHeight >= 0.0D)
	    buffer.append((new StringBuffer()).append("<bcHeight>").append(
		    bcHeight).append("</bcHeight>").toString());
	if (bcElementWidth >= 0.0D)
	    buffer.append((new StringBuffer()).append("<bcElementWidth>")
		    .append(bcElementWidth).append("</bcElementWidth>")
		    .toString());
	// The element name written here is bcDoneQuietZone, not the field's name, and a reader of this
	// output has to match that spelling.
	if (bcDoQuietZone)
	    buffer.append((new StringBuffer())
		    .append("<bcDoneQuietZone>").append(bcDoQuietZone).append(
			    "</bcDoneQuietZone>").toString());
	if (bcQuietZoneWidth >= 0.0D)
	    buffer.append((new StringBuffer()).append("<bcQuietZoneWidth>")
		    .append(bcQuietZoneWidth).append("</bcQuietZoneWidth>")
		    .toString());
	if (bcDisplayHumanReadable)
	    buffer.append((new StringBuffer()).append(
		    "<bcDisplayHumanReadable>")
		    .append(bcDisplayHumanReadable).append(
			    "</bcDisplayHumanReadable>").toString());
	if (bcDisplayHumanReadableStartStop)
	    buffer
		    .append((new StringBuffer())
			    .append("<bcDisplayHumanReadableStartStop>")
			    .append(bcDisplayHumanReadableStartStop)
			    .append("</bcDisplayHumanReadableStartStop>")
			    .toString());
	// The constructor's -1 keeps this out until a format is set; bcEncodingMode and
	// bcErrorCorrectingLevel below behave the same way.
	if (bcReturnFormat >= 0)
	    buffer.append((new StringBuffer()).append("<bcReturnFormat>")
		    .append(bcReturnFormat).append("</bcReturnFormat>")
		    .toString());
	if (bcAddCheckSUM)
	    buffer.append((new StringBuffer())
		    .append("<bcAddCheckSUM>").append(bcAddCheckSUM).append(
			    "</bcAddCheckSUM>").toString());
	if (bcWideFactor >= 0.0F)
	    buffer.append((new StringBuffer()).append("<bcWideFactor>").append(
		    bcWideFactor).append("</bcWideFactor>").toString());
	if (bcEncodingMode >= 0)
	    buffer.append((new StringBuffer()).append("<bcEncodingMode>")
		    .append(bcEncodingMode).append("</bcEncodingMode>")
		    .toString());
	if (bcErrorCorrectingLevel >= 0)
	    buffer.append((new StringBuffer()).append(
		    "<bcErrorCorrectingLevel>").append(
		    bcErrorCorrectingLevel).append(
		    "</bcErrorCorrectingLevel>").toString());
	if (bcAspectRatio >= 0.0F)
	    buffer.append((new StringBuffer()).append("<bcAspectRatio>").append(
		    bcAspectRatio).append("</bcAspectRatio>").toString());
	if (bcYHeight >= 0.0F)
	    buffer.append((new StringBuffer()).append("<bcYHeight>").append(
		    bcYHeight).append("</bcYHeight>").toString());
	if (bcBarSize >= 0)
	    buffer.append((new StringBuffer()).append("<bcBarSize>").append(
		    bcBarSize).append("</bcBarSize>").toString());
	if (getBankID() != null)
	    buffer
		    .append((new StringBuffer()).append("<bankid>").append(
			    getBankID()).append("</bankid>").toString());
	if (getBankName() != null)
	    buffer.append((new StringBuffer()).append("<bankname>").append(
		    getBankName()).append("</bankname>").toString());
	// Sent as raw bytes in Base64, unlike pdfpasswd, which is hashed first.
	if (getAPIPasswd() != null)
	    buffer.append((new StringBuffer()).append("<APIPasswd>").append(
		    Base64.encode(getAPIPasswd())).append("</APIPasswd>")
		    .toString());
	if(resourceName!=null)
		buffer.append("<ResourceName>").append(resourceName).append("</ResourceName>");
        if(notice!=null){
            buffer.append("<Notice>").append(notice).append("</Notice>");    	    
        }
	// The CSR is written as the Base64 of whatever csr.getEncoded returns.
	if(csr!=null)
		buffer.append("<csr>").append(Base64.encode(csr.getEncoded())).append("</csr>");
	return buffer.toString();
    }

    /**
     * Concatenates the encodeImage bytes of each PDFRequest in pdfImages, each preceded by 4 bytes
     * that Utils.generateBytes makes from its length. Images of 10 and 3 bytes give 4+10+4+3 = 21
     * bytes. Returns null for a null or empty list; an element that is not a PDFRequest throws
     * ClassCastException.
     */
    public byte[] getPDFImages2Trans() {
	if (pdfImages != null && pdfImages.size() > 0) {
	    byte b[] = new byte[0];
	    int length = pdfImages.size();
	    for (int i = 0; i < length; i++) {
		PDFRequest prq = (PDFRequest) pdfImages.get(i);
		byte bs[] = prq.encodeImage();
		byte lengthB[] = Utils.generateBytes(bs.length);
		// Each pass allocates a new array and copies everything built so far, so total copying
		// grows with the square of the image count.
		byte tmp[] = new byte[b.length + 4 + bs.length];
		System.arraycopy(b, 0, tmp, 0, b.length);
		// Exactly 4 length bytes are copied, so this layout relies on generateBytes returning at
		// least 4 bytes.
		System.arraycopy(lengthB, 0, tmp, b.length, 4);
		System.arraycopy(bs, 0, tmp, b.length + 4, bs.length);
		b = tmp;
	    }

	    return b;
	} else {
	    return null;
	}
    }

	/**
	 * Builds the object once from the current bc fields and caches it, so later setBc* calls do
	 * not change what is returned. It copies only height, module width, quiet-zone flag,
	 * human-readable flag and image format, and leaves out quiet-zone width and the other bc
	 * fields.
	 */
	public BarCodeParameters getBarCodeParameters() {
		if(bcPara==null){
			bcPara=new BarCodeParameters();
			bcPara.setBarHeight(getBcHeight());
			bcPara.setModuleWidth(getBcElementWidth());
			bcPara.setDoQuietZone(isBcDoQuietZone());
			bcPara.setDisplayHumanReadable(isBcDisplayHumanReadable());
			bcPara.setImageFormat(getBcReturnFormat());
		}
	    return bcPara;
	}
	
	/**
	 * Replaces the cache and copies six values back into the bc fields so that getDesc writes
	 * them. A null argument is stored first and then throws NullPointerException at the first
	 * getter.
	 */
	public void setBarCodeParameters(BarCodeParameters bcPara) {
	   this.bcPara=bcPara;
	   setBcHeight(bcPara.getBarHeight());
	   setBcElementWidth(bcPara.getModuleWidth());
	   setBcQuietZoneWidth(bcPara.getQuietZoneWidth());
	   setBcDoQuietZone(bcPara.isDoQuietZone());
	   setBcDisplayHumanReadable(bcPara.isDisplayHumanReadable());
	   setBcReturnFormat(bcPara.getImageFormat());
	}
	
    public byte[] getPdfpasswd() {
	return pdfpasswd;
    }

    public void setPdfpasswd(byte pdfpasswd[]) {
	this.pdfpasswd = pdfpasswd;
    }

    /**
     * Joins the toString of each PDFRequest with <psr> between items and none at the end, so three
     * rectangles A, B and C give A<psr>B<psr>C. Returns null when the list is null or empty.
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
	} else {
	    return null;
	}
    }

    /**
     * Writes each stamp as key:value, joined by <pss>. Keys and values must be Strings or the cast
     * throws. HashMap iteration order sets the item order. Unlike the rectangle method, an empty
     * map yields "" rather than null. getDesc does not call this.
     */
    public String getPDFStamp2Trans() {
	if (pdfStamps != null) {
	    StringBuffer str = new StringBuffer();
	    Iterator iterator = pdfStamps.entrySet().iterator();
	    int i = 0;
	    while (iterator.hasNext()) {
		Map.Entry entry = (Map.Entry) iterator.next();
		String key = (String) entry.getKey();
		String image = (String) entry.getValue();
		str.append((new StringBuffer()).append(key)
			.append(":").append(image).toString());
		// The running count is compared with the map size so that no separator follows the last
		// entry; two entries give k1:v1<pss>k2:v2.
		if (i + 1 != pdfStamps.size())
		    str.append("<pss>");
		i++;
	    }

	    return str.toString();
	} else {
	    return null;
	}
    }
    
    /**
     * Uses the same key:value and <pss> format as getPDFStamp2Trans, applied to pdfPfxs, with the
     * same order, cast and empty-map behaviour. getDesc does not call this either.
     */
    public String getPfx2Trans() {
	if (pdfPfxs != null) {
	    StringBuffer str = new StringBuffer();
	    Iterator iterator = pdfPfxs.entrySet().iterator();
	    int i = 0;
	    while (iterator.hasNext()) {
		Map.Entry entry = (Map.Entry) iterator.next();
		String key = (String) entry.getKey();
		String image = (String) entry.getValue();
		str.append((new StringBuffer()).append(key)
			.append(":").append(image).toString());
		if (i + 1 != pdfPfxs.size())
		    str.append("<pss>");
		i++;
	    }

	    return str.toString();
	} else {
	    return null;
	}
    }
    /**
     * Alias of getAPIPasswd over the same field.
     */
    public byte[] getApiPasswd() {
	return APIPasswd;
    }

    public void setApiPasswd(byte APIPasswd[]) {
	this.APIPasswd = APIPasswd;
    }
    public NetSignInputStream[] getNetSignInputStream() {
	return in;
    }

    public void setNetSignInputStream(NetSignInputStream in[]) {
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

    public void setRAWCerts(RAWCert[] certs) {
	this.rawCerts = certs;
    }

    public RAWCert[] getRAWCerts() {
	return this.rawCerts;
    }

    public void setHashValue(byte hashValue[]) {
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

    /**
     * getDesc writes used-tsa only when this is true.
     */
    public boolean getUsedTSA() {
	return usedTSA;
    }

    public int getCommunicateMode() {
	return communicateMode;
    }

    public void setCommunicateMode(int communicateMode) {
	this.communicateMode = communicateMode;
    }

    /**
     * getDesc writes zip-mode only when this is true.
     */
    public boolean isZipMode() {
	return zipMode;
    }

    public void setZipMode(boolean zipMode) {
	this.zipMode = zipMode;
    }

    public byte[] getEncKey() {
	return encKey;
    }

    public void setEncKey(byte encKey[]) {
	this.encKey = encKey;
    }

    public byte[] getKeyHash() {
	return keyHash;
    }

    public void setKeyHash(byte keyHash[]) {
	this.keyHash = keyHash;
    }

    public byte[] getPlainText() {
	return plainText;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through this message
     * and through getDesc.
     */
    public void setPlainText(byte plainText[]) {
	this.plainText = plainText;
    }

    public byte[] getCryptoText() {
	return cryptoText;
    }

    public void setCryptoText(byte cryptoText[]) {
	this.cryptoText = cryptoText;
    }

    public byte[] getTSAText() {
	return tsaText;
    }

    public void setTSAText(byte tsaText[]) {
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

    public void setBcDisplayHumanReadableStartStop(boolean bcDisplayHumanReadableStartStop) {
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
     * Wraps getDesc in an element named by the inherited getType, so type X gives <X>…</X>.
     */
    public String getString() {
	StringBuffer buffer = new StringBuffer();
	buffer.append((new StringBuffer()).append("<").append(getType()).append(
		">").toString());
	buffer.append(getDesc());
	buffer.append((new StringBuffer()).append("</").append(getType())
		.append(">").toString());
	return buffer.toString();
    }

    public boolean isNeedCanonial() {
	return needCanonial;
    }

    public void setNeedCanonial(boolean needCanonial) {
	this.needCanonial = needCanonial;
    }

    /**
     * Expects PDFRequest elements, because getPDFSignatureRectangles2Trans casts each one.
     */
    public void setPDFSignatureRectangles(ArrayList rectangles) {
	pdfSignatureRectangles = rectangles;
    }

    /**
     * Expects PDFRequest elements, because getPDFImages2Trans casts each one and calls
     * encodeImage.
     */
    public void setPdfImages(ArrayList pdfImages) {
	this.pdfImages = pdfImages;
    }

    /** The owner password, signature rectangles, images, PFXs and stamps of a PDF request. */
    public void setPdfParameters(PDFParameters para) {
	// Password, PFXs and stamps are replaced only by non-null values, so earlier ones survive.
	// Rectangles and images are always replaced, possibly by null. A null para throws
	// NullPointerException.
	if (para.getOwnerPassword() != null) {
	    setPdfpasswd(para.getOwnerPassword());
	}
	setPDFSignatureRectangles(para.getRectangles());
	setPdfImages(para.getImages());
	if (para.getPdfPfxs() != null) {
	    setPdfPfxs(para.getPdfPfxs());
	}
	if (para.getPdfStamps() != null) {
	    setPdfStamps(para.getPdfStamps());
	}
    }

    public ArrayList getPDFSignatureRectangles() {
	return pdfSignatureRectangles;
    }

    public ArrayList getPdfImages() {
	return pdfImages;
    }

    public void setSignCertType(String signCertType) {
	this.signCertType = signCertType;
    }

    public String getSignCertType() {
	return signCertType;
    }

    /**
     * Keys and values must be Strings, because getPDFStamp2Trans casts both.
     */
    public void setPdfStamps(HashMap pdfStamps) {
	this.pdfStamps = pdfStamps;
    }

    public HashMap getPdfStamps() {
	return pdfStamps;
    }

    public HashMap getPdfPfxs() {
        return pdfPfxs;
    }

    /**
     * Keys and values must be Strings, because getPfx2Trans casts both.
     */
    public void setPdfPfxs(HashMap pdfPfxs) {
        this.pdfPfxs = pdfPfxs;
    }
}
