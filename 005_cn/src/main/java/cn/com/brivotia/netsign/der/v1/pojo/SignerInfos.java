/*
 * Encodes the fields of one signer as a DER SEQUENCE and returns it wrapped in a DER SET (tag
 * 0x31), which SignedData appends as its last part. The fields are a raw version, DERSegments that
 * are already encoded, and raw encryptedDigest bytes, joined in a fixed order on the first call.
 */
package cn.com.brivotia.netsign.der.v1.pojo;

import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;

public class SignerInfos extends TLV{
	private byte[] version;
	private DERSegment issuerAndSn;
	private DERSegment digestAlgorithm;
	private DERSegment authAttr;
	private DERSegment digestEncryptAlgorithm;
	private byte[] encryptedDigest;
	private DERSegment unAuthAttr;
	
	public byte[] getVersion() {
		return version;
	}
	public void setVersion(byte[] version) {
		this.version = version;
	}
	public DERSegment getIssuerAndSn() {
		return issuerAndSn;
	}
	public void setIssuerAndSn(DERSegment issuerAndSn) {
		this.issuerAndSn = issuerAndSn;
	}
	public DERSegment getDigestAlgorithm() {
		return digestAlgorithm;
	}
	public void setDigestAlgorithm(DERSegment digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}
	public DERSegment getAuthAttr() {
		return authAttr;
	}
	public void setAuthAttr(DERSegment authAttr) {
		this.authAttr = authAttr;
	}
	public DERSegment getDigestEncryptAlgorithm() {
		return digestEncryptAlgorithm;
	}
	public void setDigestEncryptAlgorithm(DERSegment digestEncryptAlgorithm) {
		this.digestEncryptAlgorithm = digestEncryptAlgorithm;
	}
	public byte[] getEncryptedDigest() {
		return encryptedDigest;
	}
	public void setEncryptedDigest(byte[] encryptedDigest) {
		this.encryptedDigest = encryptedDigest;
	}
	public DERSegment getUnAuthAttr() {
		return unAuthAttr;
	}
	public void setUnAuthAttr(DERSegment unAuthAttr) {
		this.unAuthAttr = unAuthAttr;
	}
	
	@Override
	public byte[] getDerEncode() {
		T=0x30;
		// L is 0 only before the first encode. After that, each call wraps the cached V in a new
		// SET, and setter changes are ignored.
		if(L==0){
			V=DERUtil.connect(version, issuerAndSn.getEncoded());
			V=DERUtil.connect(V, digestAlgorithm.getEncoded());
			// authAttr and unAuthAttr are optional and are skipped when null; every other field
			// must be set before the first call.
			if(authAttr!=null){
				V=DERUtil.connect(V, authAttr.getEncoded());
			}
			V=DERUtil.connect(V, digestEncryptAlgorithm.getEncoded());
			V=DERUtil.connect(V, encryptedDigest);
			if(unAuthAttr!=null){
				V=DERUtil.connect(V, unAuthAttr.getEncoded());
			}
			// L is set to the body length before super.getDerEncode is called, as Pkcs7 and
			// SignedData also do. For example, a 150-byte body gives L=150.
			L=V.length;
			// V now caches the encoded SignerInfo sequence
			V=super.getDerEncode();
		}
		// wrap the single SignerInfo in a SET
		return DERUtil.generateDERCode(0x31, V);
	}
	
	

}
