/*
 * Locates the version and the EncryptedContentInfo inside an EncryptedData SEQUENCE and stores
 * both as Items with absolute offsets; it can also build a parsed EncryptedContentInfo on demand.
 * The no-argument constructor starts with empty Items. The other constructor runs parse on the
 * Item given, such as the content from ContentInfo type 6.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

public class EncryptedData {
	/*version CMSVersion,
	encryptedContentInfo EncryptedContentInfo }
	 */

	/**instance members
	 * 
	 */
	private Item version;
	private Item encryptedContentInfo;
	public EncryptedData(){
		version = new  Item();
		encryptedContentInfo = new  Item();
	}
	public EncryptedData(byte[] der,Item di){
		this.parse(der, di.offset, di.length);
	}
	public void parse(byte[] der,int offset, int length){
		int position = 0;
		Item tmpitem = new Item();
		//Enter the SEQUENCE
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position = tmpitem.offset;
		//1.Version
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position = tmpitem.offset+tmpitem.length;
		tmpitem.offset+=offset;
		this.version = new Item(tmpitem);
		//2. EncryptedContentInfo 
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position = tmpitem.offset+tmpitem.length;
		tmpitem.offset+=offset;
		this.encryptedContentInfo = new Item(tmpitem);
	}
	public final Item getEncryptedContentInfo() {
		return encryptedContentInfo;
	}
	/**
	 * Creates and parses a new object on each call. Passing the Item from
	 * getEncryptedContentInfo() fits, as it spans the SEQUENCE contents that parse expects.
	 */
	public final EncryptedContentInfo getEncryptedContentInfo(byte[] der,Item eci) {
		EncryptedContentInfo oeci =new EncryptedContentInfo();
		oeci.parse(der, eci.offset, eci.length);
		return oeci;
	}
}
