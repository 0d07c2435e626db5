/*
 * Parses an EnvelopedData SEQUENCE, recording version, the RecipientInfos set and the
 * EncryptedContentInfo as Items with absolute offsets. It then parses the content info into an
 * EncryptedContentInfo object and each set member into a RecipientInfo kept in vRecipientInfo. The
 * elements are read strictly in the order version, recipient set, encrypted content info, so parse
 * depends on that layout. All fields start as empty objects, and getters return them unchanged if
 * parse is never called.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

import java.util.ArrayList;

public class EnvelopedData {
/*	version CMSVersion,
	originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
	recipientInfos RecipientInfos,
	encryptedContentInfo EncryptedContentInfo,
	unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 */
	
	/**instance members
	 * 
	 */
	private Item version = new  Item();
	private Item recipientInfos = new  Item();
	private Item encryptedContentInfo = new  Item();
	/**
	 * Filled by parse in set order. parse appends without clearing, so a second call adds to the
	 * entries from the first.
	 */
	private ArrayList vRecipientInfo = new  ArrayList(1); //of RecipientInfo
	private EncryptedContentInfo oEncryptedContentInfo = new EncryptedContentInfo();
	
	public EnvelopedData(){
	}
	public EnvelopedData(byte[] der,Item di){
		this.parse(der, di.offset, di.length);
	}
	public void parse(byte[] der, int offset, int length){
		int position =0;
		if(DerUtil.debug)
			DerUtil.printBytes(der, offset, length, 16);
		Item tmpitem = new Item();
		//Enter the SEQUENCE
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position = tmpitem.offset;
		//1.Version
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position = tmpitem.offset+tmpitem.length;
		tmpitem.offset+=offset;
		this.version = new Item(tmpitem);
		//2. RecipientInfos
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position = tmpitem.offset+tmpitem.length;
		tmpitem.offset+=offset;
		this.recipientInfos = new Item(tmpitem);
		// 3. EncryptedContentInfo
		DerUtil.computeOffset(der, tmpitem, offset, position);
		tmpitem.offset += offset;
		this.encryptedContentInfo = new Item(tmpitem);
		if(DerUtil.debug)
			System.out.println("Version is ("+this.version.offset+","+this.version.length +
				")\nRecipientInfos is ("+this.recipientInfos.offset+","+recipientInfos.length +
				")\nencryptedContentInfo is ("+this.encryptedContentInfo.offset+","+this.encryptedContentInfo.length +")");
		//4.EncryptedContentInfo
		oEncryptedContentInfo.parse(der, this.encryptedContentInfo.offset, this.encryptedContentInfo.length);
		//5. Parse each RecipientInfo
		position=0;
		
		while(position < this.recipientInfos.length){
			DerUtil.computeOffset(der, tmpitem, this.recipientInfos.offset, position);
			int next = tmpitem.offset+tmpitem.length;
			// Stops if an element does not move position forward, for example one read with zero
			// length at the start, which would otherwise loop forever.
			if(next <= position)
				break;
			position= next;
			tmpitem.offset+=this.recipientInfos.offset;
			RecipientInfo ri =new RecipientInfo();
			ri.parse(der, tmpitem.offset, tmpitem.length);
			if(DerUtil.debug)
				DerUtil.printItem(der, tmpitem);
			this.vRecipientInfo.add(ri);
		}
		
	}
	public final Item getVer() {
		return version;
	}
	public final Item getRecipientInfos() {
		return recipientInfos;
	}
	public final Item getEncryptedContentInfo() {
		return encryptedContentInfo;
	}
	public final ArrayList getVRecipientInfo() {
		return vRecipientInfo;
	}
	public final EncryptedContentInfo getEncryptedContentInfoObject() {
		return oEncryptedContentInfo;
	}
	
}
