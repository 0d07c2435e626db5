/*
 * Holds the settings of one PDF signature: field name, stamp, subject, tsaService, credential
 * data, Adobe visibility and a standard name. Constructors differ in which of these they set.
 * Those taking stamp bytes keep the raw bytes in stamp2 and put the Base64 SHA1 digest in stamp.
 * Those taking pfx bytes and a pin join them into pin and store the Base64 SHA1 digest of that
 * text in pfx. Fields a constructor does not set keep their defaults: null, adobeVisible TRUE and
 * standard INFOSEC_STD. PDFRequest's text form carries fieldName, stamp, signSubject, tsaService,
 * pfx, adobeVisible and standard, but not pin, stamp2 or digestAlg.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;

public class PDFSignElements implements PDFObject {
	/**
	 * INFOSEC_STD is the default for standard; setStandard accepts any string, so neither constant
	 * is enforced.
	 */
	public final static String INFOSEC_STD = "infosec";
	public final static String BJCA_STD = "bjca";

	private String fieldName; // name of signature field
	private String stamp; // stamp on signature field
	private String signSubject; // signature subject
	
	private String pfx; // Base64 SHA1 digest of pin, when built from pfx bytes
	private String tsaService;
	private String pin; // Base64 pfx bytes and pin joined by "&", when built from pfx bytes
	private byte[] stamp2; // raw stamp; stamp then holds its Base64 SHA1 digest
	/**
	 * Starts as TRUE; only constructors with a boolean argument, or setAdobeVisible, change it.
	 */
	private Boolean adobeVisible = Boolean.TRUE;
    /**
     * Not read by PDFRequest, which keeps its own pdfDigestAlg.
     */
    private String digestAlg;
    private String standard = INFOSEC_STD; 
	
	public PDFSignElements() {
	}

	/**
	 * pin must be built before pfx, since pfx is the digest of pin's bytes. With a pin of 1234,
	 * pin becomes the Base64 of pfxByte followed by &1234, and pfx becomes the Base64 of SHA1 over
	 * that text. String.getBytes uses the platform default charset.
	 */
	public PDFSignElements(byte[] pfxByte,String pin){
		this.pin = Base64.encode(pfxByte)+"&"+pin;
		this.pfx = Base64.encode(NetSignAgentUtil.digest(this.pin.getBytes(),"SHA1"));
	}
	
	public PDFSignElements(String fieldName, String stamp, String signSubject,boolean adobeVisible) {
		this.fieldName = fieldName;
		this.stamp = stamp;
		this.signSubject = signSubject;
		this.adobeVisible = adobeVisible;
	}
	
	public PDFSignElements(String fieldName, String stamp, String signSubject) {
		this.fieldName = fieldName;
		this.stamp = stamp;
		this.signSubject = signSubject;
	}

	public PDFSignElements(String fieldName, String stamp,String signSubject,String tsaService,boolean adobeVisible){
		this.fieldName = fieldName;
		this.stamp = stamp;
		this.signSubject = signSubject;
		this.tsaService = tsaService;
		this.adobeVisible = adobeVisible;
	}
	
	public PDFSignElements(String fieldName, String stamp,String signSubject,String tsaService){
		this.fieldName = fieldName;
		this.stamp = stamp;
		this.signSubject = signSubject;
		this.tsaService = tsaService;
	}
	
	/**
	 * stamp is derived from stamp2 here, so the two agree right after construction.
	 */
	public PDFSignElements(String fieldName, byte[] stamp2, String signSubject,boolean adobeVisible) {
		this.fieldName = fieldName;
		this.stamp = Base64.encode(NetSignAgentUtil.digest(stamp2,"SHA1"));
		this.stamp2 = stamp2;
		this.signSubject = signSubject;
		this.adobeVisible = adobeVisible;
	}
	
	public PDFSignElements(String fieldName, byte[] stamp2, String signSubject) {
		this.fieldName = fieldName;
		this.stamp = Base64.encode(NetSignAgentUtil.digest(stamp2,"SHA1"));
		this.stamp2 = stamp2;
		this.signSubject = signSubject;
	}
	
	public PDFSignElements(String fieldName, byte[] stamp2,String signSubject,String tsaService,boolean adobeVisible){
		this.fieldName = fieldName;
		this.stamp = Base64.encode(NetSignAgentUtil.digest(stamp2,"SHA1"));
		this.stamp2 = stamp2;
		this.signSubject = signSubject;
		this.tsaService = tsaService;
		this.adobeVisible = adobeVisible;
	}
	
	public PDFSignElements(String fieldName, byte[] stamp2,String signSubject,String tsaService){
		this.fieldName = fieldName;
		this.stamp = Base64.encode(NetSignAgentUtil.digest(stamp2,"SHA1"));
		this.stamp2 = stamp2;
		this.signSubject = signSubject;
		this.tsaService = tsaService;
	}
	
	/**
	 * Takes no signSubject, so it stays null, as in each constructor that takes pfx bytes.
	 */
	public PDFSignElements(String fieldName, String stamp,byte[] pfxByte,String pin,boolean adobeVisible){
		this.fieldName = fieldName;
		this.stamp = stamp;
		this.pin = Base64.encode(pfxByte)+"&"+pin;
		this.pfx = Base64.encode(NetSignAgentUtil.digest(this.pin.getBytes(),"SHA1"));
		this.adobeVisible = adobeVisible;
	}
	
	public PDFSignElements(String fieldName, String stamp,byte[] pfxByte,String pin){
		this.fieldName = fieldName;
		this.stamp = stamp;
		this.pin = Base64.encode(pfxByte)+"&"+pin;
		this.pfx = Base64.encode(NetSignAgentUtil.digest(this.pin.getBytes(),"SHA1"));
	}
	
	/**
	 * Combines the stamp-bytes and pfx-bytes derivations. The assignment order does not matter,
	 * since pfx depends only on pin and stamp only on stamp2.
	 */
	public PDFSignElements(String fieldName,byte[] stamp2,byte[] pfxByte,String pin,boolean adobeVisible){
		this.pin = Base64.encode(pfxByte)+"&"+pin;
		this.pfx = Base64.encode(NetSignAgentUtil.digest(this.pin.getBytes(),"SHA1"));
		this.stamp = Base64.encode(NetSignAgentUtil.digest(stamp2,"SHA1"));
		this.stamp2 = stamp2;
		this.fieldName = fieldName;
		this.adobeVisible = adobeVisible;
	}
	
	public PDFSignElements(String fieldName,byte[] stamp2,byte[] pfxByte,String pin){
		this.pin = Base64.encode(pfxByte)+"&"+pin;
		this.pfx = Base64.encode(NetSignAgentUtil.digest(this.pin.getBytes(),"SHA1"));
		this.stamp = Base64.encode(NetSignAgentUtil.digest(stamp2,"SHA1"));
		this.stamp2 = stamp2;
		this.fieldName = fieldName;
	}
	
	public PDFSignElements(String fieldName,byte[] stamp2,byte[] pfxByte,String pin,String tsaService,boolean adobeVisible){
		this.pin = Base64.encode(pfxByte)+"&"+pin;
		this.pfx = Base64.encode(NetSignAgentUtil.digest(this.pin.getBytes(),"SHA1"));
		this.stamp = Base64.encode(NetSignAgentUtil.digest(stamp2,"SHA1"));
		this.stamp2 = stamp2;
		this.fieldName = fieldName;
		this.tsaService = tsaService;
		this.adobeVisible = adobeVisible;
	}
	
	public PDFSignElements(String fieldName,byte[] stamp2,byte[] pfxByte,String pin,String tsaService){
		this.pin = Base64.encode(pfxByte)+"&"+pin;
		this.pfx = Base64.encode(NetSignAgentUtil.digest(this.pin.getBytes(),"SHA1"));
		this.stamp = Base64.encode(NetSignAgentUtil.digest(stamp2,"SHA1"));
		this.stamp2 = stamp2;
		this.fieldName = fieldName;
		this.tsaService = tsaService;
	}
	
	public PDFSignElements(String fieldName, String stamp,byte[] pfx2Byte,String pin,String tsaService,boolean adobeVisible){
		this.pin = Base64.encode(pfx2Byte)+"&"+pin;
		this.fieldName = fieldName;
		this.stamp = stamp;
		this.pfx = Base64.encode(NetSignAgentUtil.digest(this.pin.getBytes(),"SHA1"));
		this.tsaService = tsaService;
		this.adobeVisible = adobeVisible;
	}
	
	public PDFSignElements(String fieldName, String stamp,byte[] pfx2Byte,String pin,String tsaService){
		this.fieldName = fieldName;
		this.stamp = stamp;
		this.pin = Base64.encode(pfx2Byte)+"&"+pin;
		this.pfx = Base64.encode(NetSignAgentUtil.digest(this.pin.getBytes(),"SHA1"));
		this.tsaService = tsaService;
	}
	


    public String getFieldName() {
		return fieldName;
	}


	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}


	public String getStamp() {
		return stamp;
	}


	public void setStamp(String stamp) {
		this.stamp = stamp;
	}


	public String getSignSubject() {
		return signSubject;
	}


	public void setSignSubject(String signSubject) {
		this.signSubject = signSubject;
	}


	public String getTsaService() {
		return tsaService;
	}


	public void setTsaService(String tsaService) {
		this.tsaService = tsaService;
	}
	
	public String getPfx() {
		return pfx;
	}

	public void setPfx(String pfx) {
		this.pfx = pfx;
	}

	public String getDigestAlg() {
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		// pfx is not recomputed here, so pfx no longer matches pin once pin changes after
		// construction.
		this.pin = pin;
	}

	public byte[] getStamp2() {
		return stamp2;
	}

	public void setStamp2(byte[] stamp2) {
		// Recomputes stamp so it stays the digest of the new bytes; setStamp, by contrast, leaves
		// stamp2 untouched.
		this.stamp = Base64.encode(NetSignAgentUtil.digest(stamp2,"SHA1"));
		this.stamp2 = stamp2;
	}

	public Boolean isAdobeVisible(){
		return adobeVisible;
	}
	
	public void setAdobeVisible(Boolean adobeVisible) {
		this.adobeVisible = adobeVisible;
	}

	public String getStandard() {
		return standard;
	}

	/**
	 * PDFRequest.parse passes the raw text through here, so any non-empty value replaces the
	 * default.
	 */
	public void setStandard(String standard) {
		this.standard = standard;
	}
}
