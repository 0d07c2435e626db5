/*
 * Holds the parameters of one signing or encryption request and turns them into an XML-like text
 * fragment. Callers fill the fields through plain setters; getString() then wraps the result of
 * getDesc() in an element named by getType(). getDesc() decides per field whether to write it:
 * byte arrays are Base64-encoded, the PDF password is replaced by its SHA-1 digest, and PDF
 * rectangle and image lists are flattened by their two helper methods. Bar-code settings live both
 * in individual fields and in a lazily built BarCodeParameters object, and the two accessor
 * methods copy values between them.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class NSMessage extends AbstractMessage {

	private static final long serialVersionUID = -7287357755588305320L;

	/**
	 * Never written as given: getDesc() emits only the Base64 of its SHA-1 digest.
	 */
	private byte[] pdfpasswd = null;
	
	/**
	 * Raw lists whose elements are cast to PDFRequest when flattened, so any other element type
	 * raises ClassCastException there.
	 */
	private ArrayList pdfSignatureRectangles;
	private ArrayList pdfImages;

	/**
	 * Built on first call to getBarCodeParameters() from the bc fields below, or set directly
	 * through setBarCodeParameters().
	 */
	private BarCodeParameters bcPara = null;
	
	/**
	 * Defaults matter for getDesc(): numeric fields are written only when >= 0, so bcReturnFormat,
	 * bcEncodingMode and bcErrorCorrectingLevel start at -1 and stay out of the text, while
	 * bcHeight 0 is written as "0.0" and bcWideFactor 1 as "1.0".
	 */
	private double bcHeight = 0;
	private double bcElementWidth = 0;
	private boolean bcDoQuietZone = false;
	private double bcQuietZoneWidth = 0;
	private boolean bcDisplayHumanReadable = false;
	private boolean bcDisplayHumanReadableStartStop = false;
	private int bcReturnFormat = -1;
	private boolean bcAddCheckSUM = false;
	private float bcWideFactor = 1;
	private int bcEncodingMode = -1;
	private int bcErrorCorrectingLevel = -1;
	private float bcAspectRatio = 0;
	private float bcYHeight = 1;
	private int bcBarSize = 0;
	
	private boolean needCanonial = false;
	
	// 0 = crypto text, 1 = plain text
	private int communicateMode = 1;
	private boolean zipMode = false;
	/**
	 * None of encKey, keyHash, hashValue, the two file names, the streams, the XML ids,
	 * needCanonial or signCertType are written by getDesc(); they are carried only through their
	 * accessors.
	 */
	private byte[] encKey = null;
	private byte[] keyHash = null;
	private byte[] plainText = null;
	private byte[] cryptoText = null;
	private byte[] tsaText = null;
	private boolean usedTSA = false;
	private X509Certificate cert = null;
	private PublicKey publickey = null;
	private boolean transCert = false;
	private String encCertDN = null;
	private String signCertDN = null;
	private String signCertType = null;
	private String digestAlg = null;
	private String symmetricalAlg = null;
	private byte[] hashValue;
	private String plainTextFile;
	private String cryptoTextFile;
	private NetSignInputStream[] in;
	private String xmlSigID;
	private String xmlReferenceURI;
	private byte[] APIPasswd;

        private String bankName;
	private String bankID;
	private String resourceName;
	
	private String notice;
	private CSRParameters csr;

	public void setCSRParameters(CSRParameters csr){
		this.csr = csr;
	}
	
	public CSRParameters getCSRParameters(){
		return this.csr;
	}
	public void setNotice(String notice){
		this.notice = notice;
	}
	
	public String getNotice(){
		return this.notice;
	}
	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	
	public String getBankID(){
		return this.bankID;
	}

	public void setBankID(String bankID){
		this.bankID = bankID;
	}
	
	public String getBankName(){
		return this.bankName;
	}
	
	public void setBankName(String bankName){
		this.bankName = bankName;
	}
	
	public byte[] getAPIPasswd() {
		return APIPasswd;
	}
	public void setAPIPasswd(byte[] aPIPasswd) {
		APIPasswd = aPIPasswd;
	}
	public void setXmlReferenceURI(String uri){
		this.xmlReferenceURI = uri;
	}
	
	public String getXmlReferenceURI(){
		return this.xmlReferenceURI;
	}
	
	public void setXmlSigID(String id){
		this.xmlSigID = id;
	}
	
	public String getXmlSigID(){
		return this.xmlSigID;
	}
	
	/**
	 * Maps the mode to a label; any value other than 0 or 1 yields null, which string
	 * concatenation in getDesc() prints as "null".
	 */
	private String getCommDesc() {
		String desc = null;
		switch(communicateMode) {
		case 0:
			desc = "CryptoText";
			break;
		case 1:
			desc = "PlainText";
			break;
		}
		return desc;
	}

	/**
	 * Returns null both for null input and when encoding throws, so a failed encoding shows up as
	 * the text "null" inside the element rather than as an exception.
	 */
	private String getBase64Desc(byte[] data) {
		if(data == null) {
			return null;
		}
		try {
			return Base64.encode(data);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Appends elements in a fixed order; processor, communicate-mode and certificate are always
	 * present, and the rest appear only when set. Values are concatenated without escaping, so a
	 * string containing "<" becomes part of the markup.
	 */
	String getDesc() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<processor>" + getProcessor() + "</processor>");
                if(getClientId()!=null)
                    buffer.append("<client-id>" + getClientId() + "</client-id>");
		buffer.append("<communicate-mode>" + getCommDesc() + "</communicate-mode>");
		// Written only when true, so a false zip mode leaves no element at all.
		if(isZipMode())
			buffer.append("<zip-mode>" + isZipMode() + "</zip-mode>");
		if(getPlainText() != null) {
			buffer.append("<plain-text>" + getBase64Desc(getPlainText()) + "</plain-text>");
		}
		if(getCryptoText() != null) {
			buffer.append("<crypto-text>" + getBase64Desc(getCryptoText()) + "</crypto-text>");
		}
		
		if(getUsedTSA()){// 只能为true.
			buffer.append("<used-tsa usedTSA=\"" + getUsedTSA() + "\"/>");
		}
		
		if(getTSAText() != null) {
			buffer.append("<tsa-text>" + getBase64Desc(getTSAText()) + "</tsa-text>");
		}
		// Always emitted, with the transCert flag as an attribute, even when no certificate is
		// set; the body is then empty.
		buffer.append("<certificate transCert=\"" + isTransCert() + "\">");
		if(getCert() != null) {
			// If getEncoded() fails, the exception is logged and the element is closed with an
			// empty body.
			try {
				buffer.append(getBase64Desc(getCert().getEncoded()));
			} catch (Exception e) {
				ConsoleLogger.logException(e);
			}
		}
		buffer.append("</certificate>");
		if(getPublicKey() != null) {
			try {
				buffer.append("<publickey>").append(getBase64Desc(getPublicKey().getEncoded())).append(
						"</publickey>");
			} catch (Exception e) {
				ConsoleLogger.logException(e);
			}
		}
		if(getEncCertDN() != null) {
			buffer.append("<enc-cert-subject>" + getEncCertDN() + "</enc-cert-subject>");
		}
		if(getSignCertDN() != null) {
			buffer.append("<sign-cert-subject>" + getSignCertDN() + "</sign-cert-subject>");
		}
		if(getDigestAlg() != null) {
			buffer.append("<digest-alg>" + getDigestAlg() + "</digest-alg>");
		}
		if(getSymmetricalAlg() != null) {
			buffer.append("<symmetrical-alg>" + getSymmetricalAlg() + "</symmetrical-alg>");
		}
		// A digest failure is swallowed in the catch below and the pdfpasswd element is then left
		// out entirely.
		if(pdfpasswd != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("sha1");
				byte[] bs = md.digest(pdfpasswd);
				buffer.append("<pdfpasswd>" + Base64.encode(bs) + "</pdfpasswd>");
			}
			catch(Exception e) {}
		}
		String str = null;
		// The helper returns null for a null or empty list, which is what drops this element.
		if((str = getPDFSignatureRectangles2Trans())!=null){
				buffer.append("<pdfsignrectangles>" + str + "</pdfsignrectangles>");
		}
		
		byte[] bs = null;
		if((bs = getPDFImages2Trans())!=null){
				buffer.append("<pdfimages>" + Base64.encode(bs) + "</pdfimages>");
		}
		
		// Each numeric bar-code value is written when >= 0 and each boolean only when true, so a
		// negative number or false is the way to omit it.
		if(bcHeight>=0)
			buffer.append("<bcHeight>" + bcHeight + "</bcHeight>");
		if(bcElementWidth>=0)
			buffer.append("<bcElementWidth>" + bcElementWidth + "</bcElementWidth>");
		if(bcDoQuietZone)
			buffer.append("<bcDoneQuietZone>" + bcDoQuietZone + "</bcDoneQuietZone>");
		if(bcQuietZoneWidth>=0)
			buffer.append("<bcQuietZoneWidth>" + bcQuietZoneWidth + "</bcQuietZoneWidth>");
		if(bcDisplayHumanReadable)
			buffer.append("<bcDisplayHumanReadable>" + bcDisplayHumanReadable + "</bcDisplayHumanReadable>");
		if(bcDisplayHumanReadableStartStop)
			buffer.append("<bcDisplayHumanReadableStartStop>" + bcDisplayHumanReadableStartStop + "</bcDisplayHumanReadableStartStop>");
		if(bcReturnFormat>=0)
			buffer.append("<bcReturnFormat>" + bcReturnFormat + "</bcReturnFormat>");
		if(bcAddCheckSUM)
			buffer.append("<bcAddCheckSUM>" + bcAddCheckSUM + "</bcAddCheckSUM>");
		if(bcWideFactor>=0)
			buffer.append("<bcWideFactor>" + bcWideFactor + "</bcWideFactor>");
		if(bcEncodingMode>=0)
			buffer.append("<bcEncodingMode>" + bcEncodingMode + "</bcEncodingMode>");
		if(bcErrorCorrectingLevel>=0)
			buffer.append("<bcErrorCorrectingLevel>" + bcErrorCorrectingLevel + "</bcErrorCorrectingLevel>");
		if(bcAspectRatio>=0)
			buffer.append("<bcAspectRatio>" + bcAspectRatio + "</bcAspectRatio>");
		if(bcYHeight>=0)
			buffer.append("<bcYHeight>" + bcYHeight + "</bcYHeight>");
		if(bcBarSize>=0)
			buffer.append("<bcBarSize>" + bcBarSize + "</bcBarSize>");
		if(getBankID()!=null){
		    buffer.append("<bankid>" + getBankID() + "</bankid>");
		}
                if(getBankName()!=null){
                    buffer.append("<bankname>" + getBankName() + "</bankname>");
                }
		// Written as Base64 of the raw bytes, unlike pdfpasswd which is hashed first.
		if(getAPIPasswd() != null){
		    buffer.append("<APIPasswd>"+Base64.encode(getAPIPasswd())+"</APIPasswd>");
		}
		
		if(this.resourceName != null){
			buffer.append("<ResourceName>").append(resourceName) .append("</ResourceName>");
		}
		if(this.notice != null){
			buffer.append("<Notice>").append(notice).append("</Notice>");
		}
		//csr
		if(csr != null){
			// Assumes csr.getEncoded() returns bytes; its result is Base64-encoded like the other
			// binary fields.
			buffer.append("<csr>").append(Base64.encode(csr.getEncoded())).append("</csr>");
		}
		
		return buffer.toString();
	}
	// each image is written as a 4-byte length followed by its encoded bytes
	public byte[] getPDFImages2Trans(){
		// Returns null for a null or empty list, so getDesc() can tell "no images" from an empty
		// array.
		if(pdfImages!=null&&pdfImages.size()>0){
			byte[] tr = new byte[0];
			int length = pdfImages.size();
			for(int i=0;i<length;i++){
				PDFRequest prq = (PDFRequest)pdfImages.get(i);
				byte[] bs = prq.encodeImage();
				// Exactly four bytes are copied from this array, so it must hold at least four.
				byte[] lengthB = Utils.generateBytes(bs.length);
				
				// Grows the buffer by one entry per image. Example: images encoding to 10 and 20
				// bytes give 4+10 = 14 bytes after the first pass and 14+4+20 = 38 after the
				// second.
				byte[] tmp = new byte[tr.length+4+bs.length];
				System.arraycopy(tr, 0, tmp, 0, tr.length);
				System.arraycopy(lengthB, 0, tmp, tr.length, 4);
				System.arraycopy(bs, 0, tmp, tr.length+4, bs.length);
				
				tr = tmp;
			}
			return tr;
		}
		else
			return null;
	}
	/**
	 * Created once and then cached: later changes to the bc fields are not reflected in the
	 * returned object. Only height, module width, quiet-zone flag, human-readable flag and image
	 * format are copied in.
	 */
	public BarCodeParameters getBarCodeParameters(){
		if(bcPara==null){
			bcPara = new BarCodeParameters();
			bcPara.setBarHeight(getBcHeight());
			bcPara.setModuleWidth(getBcElementWidth());
			bcPara.setDoQuietZone(isBcDoQuietZone());
			bcPara.setDisplayHumanReadable(isBcDisplayHumanReadable());
			// Quiet-zone width, start/stop display, checksum, wide factor, encoding mode, error
			// level, aspect ratio, y-height and bar size are not transferred here.
			bcPara.setImageFormat(getBcReturnFormat());
		}
		return bcPara;
	}
	
	/**
	 * A null argument throws NullPointerException at the first getter call. Six values are copied
	 * back into the fields, so getDesc() reflects this object for those fields only.
	 */
	public void setBarCodeParameters(BarCodeParameters bcPara){
		this.bcPara = bcPara;
		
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

	public void setPdfpasswd(byte[] pdfpasswd) {
		this.pdfpasswd = pdfpasswd;
	}
	
	// rectangles joined by "<psr>"
	public String getPDFSignatureRectangles2Trans(){
		// Separators go only between entries: one rectangle gives its toString() alone, three give
		// "a<psr>b<psr>c". Null or empty lists return null.
		if(pdfSignatureRectangles!=null&&pdfSignatureRectangles.size()>0){
			StringBuffer str = new StringBuffer();
			int size = pdfSignatureRectangles.size();
			for(int i=0;i<size;i++){
				PDFRequest prq = (PDFRequest)pdfSignatureRectangles.get(i);
				str.append(prq.toString());
				if((i+1)!=size)
					str.append("<psr>");
			}
			return str.toString();
		}
		else
			return null;
	}
	/**
	 * Same field as getAPIPasswd()/setAPIPasswd(); both pairs read and write APIPasswd.
	 */
	public byte[] getApiPasswd(){
		return APIPasswd;
	}
	public void setApiPasswd(byte[] APIPasswd){
		this.APIPasswd = APIPasswd;
	}
	public NetSignInputStream[] getNetSignInputStream(){
		return in;
	}
	public void setNetSignInputStream(NetSignInputStream[] in){
		this.in = in;
	}
	public String getPlainTextFile(){
		return plainTextFile;
	}
	public void setPlainTextFile(String plainTextFile){
		this.plainTextFile = plainTextFile;
	}
	public String getCryptoTextFile(){
		return cryptoTextFile;
	}
	public void setCryptoTextFile(String cryptoTextFile){
		this.cryptoTextFile = cryptoTextFile;
	}
	public void setHashValue(byte[] hashValue){
		this.hashValue = hashValue;
	}
	public byte[] getHashValue(){
		return this.hashValue;
	}
	public boolean isTransCert() {
		return transCert;
	}

	public void setTransCert(boolean returnCert) {
		this.transCert = returnCert;
	}

	public void setUsedTSA(boolean flag){
		this.usedTSA =flag;
	}
	public boolean getUsedTSA(){
		return this.usedTSA;
	}
	
	public int getCommunicateMode() {
		return communicateMode;
	}

	/**
	 * No range check; see getCommDesc() for how values other than 0 and 1 appear in the
	 * description.
	 */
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
		this.encCertDN = certDN;
	}

	public String getSignCertDN() {
		return signCertDN;
	}

	public void setSignCertDN(String certDN) {
		this.signCertDN = certDN;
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
	 * The element name comes from getType() of the superclass, and the body is whatever getDesc()
	 * builds from the current field values at call time.
	 */
	@Override
	public String getString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("<" + getType() + ">");
		buffer.append(getDesc());
		buffer.append("</" + getType() + ">");
		return buffer.toString();
	}

	public boolean isNeedCanonial() {
		return needCanonial;
	}

	public void setNeedCanonial(boolean needCanonial) {
		this.needCanonial = needCanonial;
	}
	/**
	 * Stores the caller's list reference itself, so later changes to that list show up in
	 * getDesc().
	 */
	public void setPDFSignatureRectangles(ArrayList rectangles){
		this.pdfSignatureRectangles = rectangles;
	}
	public void setPdfImages(ArrayList pdfImages){
		this.pdfImages = pdfImages;
	}
	public ArrayList getPDFSignatureRectangles(){
		return this.pdfSignatureRectangles;
	}
	public ArrayList getPdfImages(){
		return this.pdfImages;
	}
	public void setSignCertType(String signCertType){
		this.signCertType = signCertType;
	}
	public String getSignCertType(){
		return this.signCertType;
	}
}
