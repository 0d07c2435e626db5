/*
 * Parses a PKCS #7 style ContentInfo from a DER byte array and hands its inner content to the
 * matching structure class. The constructors call parse, which reads the type identifier into
 * contentType and records where the explicit content lies as an Item whose offset is absolute in
 * der. getParsedContentInfo then switches on that number to build RawData, SignedData,
 * EnvelopedData, SignedAndEnvelopedData, DigestedData or EncryptedData over the same array. The
 * offset and length given are treated as the contents of the outer SEQUENCE, so the first element
 * read is the object identifier itself.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

public class ContentInfo {
	/**
	 * ContentInfo member
	 * 
	 */
	private int contentType;
	private Item content;
	
	/**
	 * Constructor
	 * 
	 */
	public ContentInfo(byte[] der,Item ci){
		this.contentType = 0;
		this.content = new Item();
		this.parse(der, ci.offset, ci.length);
	}
	public ContentInfo(byte[] der,int offset,int length){
		this.contentType = 0;
		this.content = new Item();
		this.parse(der, offset, length);
	}
	
	/**
	 * ContentInfo ::= SEQUENCE {
	 * 		contentType ContentType,
	 * 		content [0] EXPLICIT ANY DEFINED BY contentType 
	 * }
	 * ContentType ::= OBJECT IDENTIFIER
	 * 
	 */
	public void parse(byte[] der, int offset, int length){
		int position = 0;
		Item tmpitem = new Item();
		if(DerUtil.debug)
			System.out.println("Entering ContentInfo parsing @ (" +offset+","+length+")");
		/**1. contentType ContentType*/
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position =tmpitem.offset;
		// The identifier's content bytes start at offset+position, because the code treats
		// tmpitem.offset as relative to offset.
		this.contentType = DerUtil.getContentType(der, offset+position);
		if(DerUtil.debug)
			System.out.println("ContentType="+this.contentType);
		/**2. content */
		position += tmpitem.length;
		//Explicit 0
		if(position < length && position+offset <= der.length-1 && (der[position+offset] & 0xA0) == 0xA0)
		{
			if(DerUtil.debug)
				System.out.println("position="+position+",offset="+offset+",length="+length);
			DerUtil.computeOffset(der, tmpitem, offset, position);
			tmpitem.offset += offset;
			this.content = new Item(tmpitem);
			if(DerUtil.debug)
				System.out.println("Content is "+this.content);
			return;
		}
		// Without the tagged content, content keeps the Item made by the constructor.
		if(DerUtil.debug)
			System.out.println("No Explicit !\nposition="+position+",offset="+offset+",length="+length);
	}

	/**
	 * Getter methods
	 * 
	 */
	public final int getContentType(){
		return this.contentType;
	}
	public final Item getContent(){
		return this.content;
	}

	/**
	 * Get parsed ContentInfo
	 * 
	 * 
	 */

	public Object getParsedContentInfo(byte[] der){
		if(DerUtil.debug)
			System.out.println("Content @ "+this.content);
		int ct = this.contentType;
		// Values outside 1 to 6, including the initial 0 left when nothing was read, give null.
		switch(ct){
		case 1:
			return new RawData(der, this.content);
		case 2:
			return new SignedData(der, this.content);
		case 3:
			return new EnvelopedData(der, this.content);
		case 4:
			return new SignedAndEnvelopedData(der, this.content);
		case 5:
			return new DigestedData(der, this.content);
		case 6:
			return new EncryptedData(der, this.content);
		default:
			break;
		}
		return null;
	}
}
