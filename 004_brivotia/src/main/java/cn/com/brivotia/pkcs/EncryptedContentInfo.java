/*
 * Reads the fields of an EncryptedContentInfo from DER: the content type identifier, the
 * encryption algorithm, an initialization vector taken from the algorithm parameters, and the
 * optional encrypted bytes. parse expects offset and length to cover the contents of the SEQUENCE,
 * which is how EnvelopedData calls it. Every field starts as an empty Item, so getters return
 * those placeholders for any part parse does not reach.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

import java.util.ArrayList;

public class EncryptedContentInfo {
	/**instance members
	 * 
	 */
//	contentType ContentType,
//	contentEncryptionAlgorithm
//	              ContentEncryptionAlgorithmIdentifier,
//	encryptedContent
//	[0] IMPLICIT EncryptedContent OPTIONAL }
	private Item contentType;
	private Item contentEncryptionAlgorithm;
	private Item iv;
	private Item encryptedContent;
	private int ct;
	public EncryptedContentInfo(){
		contentType = new Item();
		contentEncryptionAlgorithm = new Item();
		iv = new Item();
		encryptedContent = new Item();
	}
	public void parse(byte[] der,int offset,int length){
		// With fewer than two bytes there is no room for a tag and length, so all fields keep
		// their empty Items and ct stays 0.
		if(length < 2) 
			return;
		int position = 0;
		Item tmpitem =new Item();
		//1. Content Type
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position= tmpitem.offset+tmpitem.length;
		tmpitem.offset+=offset;
		this.contentType = new Item(tmpitem);
		this.ct = DerUtil.getContentType(der, this.contentType.offset);
		//2. ContentEncryptionAlgorithm
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position= tmpitem.offset+tmpitem.length;
		tmpitem.offset+=offset;
		this.contentEncryptionAlgorithm = new Item(tmpitem);
		if(tmpitem.length > 0){
			// parseSequence splits the algorithm contents into elements. Element 1, the one after
			// the algorithm identifier, is kept as the IV when present.
			ArrayList aiv =new ArrayList(1);
			DerUtil.parseSequence(der, tmpitem, aiv);
			if(aiv.size() > 1){
				iv = new Item((Item)aiv.get(1));
			}
		}
		//3.EncryptedContent Optional
		if(position < length - 2){
			if((der[offset+position] & 0xA0) == 0xA0){
				DerUtil.computeOffset(der, tmpitem, offset, position);
				position = tmpitem.offset;
				DerUtil.computeOffset(der, tmpitem, offset, position);
				tmpitem.offset+=offset;
				this.encryptedContent = new Item(tmpitem);
			}
			if((der[offset+position] & 0x80) == 0x80){
				DerUtil.computeOffset(der, tmpitem, offset, position);
				tmpitem.offset+=offset;
				this.encryptedContent = new Item(tmpitem);
			}
		}
		if(DerUtil.debug) {
			System.out.println("@EncryptedContentInfo\n"+"ContentEncryptionAlgorithm:"+
					DerUtil.toDERObjectIdentifier(der, this.contentEncryptionAlgorithm.offset, this.contentEncryptionAlgorithm.length));
			DerUtil.printItem(der, this.contentEncryptionAlgorithm);
			System.out.println("EncryptedContent:");
			DerUtil.printItem(der, this.encryptedContent);
		}
	}
	public final Item getContentType() {
		return contentType;
	}
	public final Item getContentEncryptionAlgorithm() {
		return contentEncryptionAlgorithm;
	}
	public final Item getEncryptedContent() {
		return encryptedContent;
	}
	public final int getCt() {
		return ct;
	}
	public final Item getIvParameter() {
		return iv;
	}
	
}
