/*
 * Builds the outer DER SEQUENCE (tag 0x30) that pairs the p7Oid bytes with a SignedData, whose
 * encoding is nested under context tag 0xA0. The encoding is built on the first getDerEncode call
 * and kept in L and V.
 */
package cn.com.brivotia.netsign.der.v1.pojo;

import cn.com.brivotia.netsign.der.util.DERUtil;

public class Pkcs7 extends TLV{
	private byte[] p7Oid;
	private SignedData signedData;
	private byte[] content;
	
	public Pkcs7(){
		T=0x30;
	}
	
	public Pkcs7(byte[] p7Oid,SignedData signedData){
		this();
		this.p7Oid=p7Oid;
		this.signedData=signedData;
	}
	
	
	public byte[] getP7Oid() {
		return p7Oid;
	}
	public void setP7Oid(byte[] p7Oid) {
		this.p7Oid = p7Oid;
	}
	public SignedData getSignedData() {
		return signedData;
	}
	public void setSignedData(SignedData signedData) {
		this.signedData = signedData;
	}
	
	@Override
	public byte[] getDerEncode() {
		// L stays 0 until the first encode, so setter calls made after it do not change the bytes
		// already built. p7Oid is placed into V as given, with no tag or length added here; for
		// example, a 12-byte p7Oid and a 900-byte content give L=912.
		if(L==0){
			content=DERUtil.generateDERCode(0xA0, signedData.getDerEncode());
			L=p7Oid.length+content.length;
			V=DERUtil.connect(p7Oid, content);
		}
		return super.getDerEncode();
	}
}
