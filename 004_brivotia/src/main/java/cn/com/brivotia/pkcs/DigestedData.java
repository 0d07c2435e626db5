/*
 * Splits a DigestedData SEQUENCE into four consecutive elements: version, digest algorithm,
 * encapsulated content info and digest. Each is kept as an Item with an absolute offset into der.
 * The parsing constructor takes the Item that ContentInfo produces for type 5 and runs parse. The
 * no-argument constructor leaves all four fields null until the setters or parse fill them.
 * Nothing is decoded beyond positions and lengths.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

public class DigestedData {
	/*version        CMSVersion,*/
	/**instance members
	 * 
	 */
	private Item _version,_digestAlgorithm,_contentInfo,_digest;
	private boolean debug = false;
	
	public DigestedData(){
	
	}
	public DigestedData(byte[] der,Item di){
		this.parse(der, di.offset, di.length);
	}

	/**
	 * getter&setter methods
	 * 
	 */
	public final Item get_version() {
		return _version;
	}
	public final void set_version(Item _version) {
		this._version = _version;
	}
	public final Item get_digestAlgorithm() {
		return _digestAlgorithm;
	}
	public final void set_digestAlgorithm(Item algorithm) {
		_digestAlgorithm = algorithm;
	}
	public final Item get_contentInfo() {
		return _contentInfo;
	}
	public final void set_contentInfo(Item info) {
		_contentInfo = info;
	}
	public final Item get_digest() {
		return _digest;
	}
	public final void set_digest(Item _digest) {
		this._digest = _digest;
	}
	public void parse(byte[] der, int offset, int length){
		int position =0;
		Item tmpitem = new Item();
		//Enter the SEQUENCE
		DerUtil.computeOffset(der, tmpitem, offset, position);
		// Moves position to the start of the SEQUENCE contents, relative to offset, so the
		// following reads walk its elements in order.
		position = tmpitem.offset;
		//1. version
		DerUtil.computeOffset(der, tmpitem, offset, position);
		// position advances past the element's contents before tmpitem.offset is made absolute;
		// this order keeps position relative.
		position= tmpitem.offset+tmpitem.length;
		tmpitem.offset += offset;
		this._version = new Item(tmpitem);
		//2. digestAlgorithm
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position= tmpitem.offset+tmpitem.length;
		tmpitem.offset += offset;
		this._digestAlgorithm =new Item(tmpitem);
		//3. encapContentInfo
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position= tmpitem.offset+tmpitem.length;
		tmpitem.offset += offset;
		// This Item spans the contents of the encapsulated SEQUENCE, which is the form the
		// ContentInfo(der, Item) constructor expects.
		this._contentInfo =new Item(tmpitem);
		//4. digest
		DerUtil.computeOffset(der, tmpitem, offset, position);
		tmpitem.offset += offset;
		this._digest =new Item(tmpitem);
		if(DerUtil.debug)
		{
			System.out.println("Version=");
			DerUtil.printItem(der, this._version);
			System.out.println("DigestAlgorithm=");
			DerUtil.printItem(der, this._digestAlgorithm);
			System.out.println("ContentInfo=");
			DerUtil.printItem(der, this._contentInfo);
			System.out.println("Digest=");
			DerUtil.printItem(der, this._digest);
		}
	}
}
