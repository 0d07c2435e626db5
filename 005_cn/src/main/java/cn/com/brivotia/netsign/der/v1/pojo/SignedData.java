/*
 * Assembles a signed-data structure as a DER SEQUENCE by joining its stored parts in a fixed order
 * and caching the result. The parts are a raw version byte array, DERSegments that are already
 * encoded, and a SignerInfos that encodes itself. Pkcs7 calls getDerEncode and nests the result
 * under its 0xA0 tag.
 */
package cn.com.brivotia.netsign.der.v1.pojo;

import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;

public class SignedData extends TLV{
	private byte[] version;
	private DERSegment digestAlgorithms;
	private DERSegment contentInfo;
	private DERSegment certificates;
	private DERSegment crls;
	private SignerInfos signerInfoSet;
	public byte[] getVersion() {
		return version;
	}
	public void setVersion(byte[] version) {
		this.version = version;
	}
	public DERSegment getDigestAlgorithms() {
		return digestAlgorithms;
	}
	public void setDigestAlgorithms(DERSegment digestAlgorithms) {
		this.digestAlgorithms = digestAlgorithms;
	}
	public DERSegment getContentInfo() {
		return contentInfo;
	}
	public void setContentInfo(DERSegment contentInfo) {
		this.contentInfo = contentInfo;
	}
	public DERSegment getCertificates() {
		return certificates;
	}
	public void setCertificates(DERSegment certificates) {
		this.certificates = certificates;
	}
	public DERSegment getCrls() {
		return crls;
	}
	public void setCrls(DERSegment crls) {
		this.crls = crls;
	}
	public SignerInfos getSignerInfoSet() {
		return signerInfoSet;
	}
	public void setSignerInfoSet(SignerInfos signerInfoSet) {
		this.signerInfoSet = signerInfoSet;
	}
	@Override
	public byte[] getDerEncode() {
		T=0x30;
		// V doubles as the cache, so once it is built, later calls reuse it and later setter calls
		// have no effect. version, digestAlgorithms, contentInfo and signerInfoSet must be set
		// before the first call. certificates and crls may be null and are then left out.
		if(V==null){
			V=DERUtil.connect(version, digestAlgorithms.getEncoded());
			V=DERUtil.connect(V, contentInfo.getEncoded());
			if(certificates!=null){
				V=DERUtil.connect(V, certificates.getEncoded());
			}
			if(crls!=null){
				V=DERUtil.connect(V, crls.getEncoded());
			}
			V=DERUtil.connect(V, signerInfoSet.getDerEncode());
			L=V.length;
		}
		return super.getDerEncode();
	}

}
