package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

import java.util.Vector;

public class SignedAndEnvelopedData {

	// CMS data type
	// contains both tag and length information for signed and
	// enveloped data from Digital Envelope

	// get integer value using DerUtil.toInt(byte[], offset, length)
	private int version;
	// get this offset+length, each entry is parsed into a RecipientInfo
	private Item recipientInfos = new Item();
	// get this offset+length
	private Item digestAlgorithms = new Item();
	// get this offset+length, use EncryptedContentInfo cls to parse
	private Item encryptedContentInfo = new Item();
	// context tag [0] or [2], offset points at the tag
	private Item certificates = new Item();
	// context tag [1] or [3], offset points at the tag
	private Item crls = new Item();
	private Item signerInfos = new Item();

    private EncryptedContentInfo oEncryptedContentInfo = new EncryptedContentInfo();
    private Vector vRecipientInfo = new Vector(1);

	public SignedAndEnvelopedData() {}

	public SignedAndEnvelopedData(byte[] source, Item item) {
		parse(source, item.offset, item.length);
	}

	public void parse(byte[] source, int sourceOffset, int sourceLength) {
		int index = 0;
		Item tmpitem = new Item();

		index = 0;
		// enter the SEQUENCE
		DerUtil.computeOffset(source, tmpitem, sourceOffset, index);
		// index goes to the start of the SEQUENCE content rather than past it, so the next read is
		// its first child.
		index = tmpitem.offset;

		DerUtil.computeOffset(source, tmpitem, sourceOffset, index);
		index = tmpitem.offset + tmpitem.length;
		tmpitem.offset += sourceOffset;
		version = DerUtil.toInt(source, tmpitem.offset, tmpitem.length);

		DerUtil.computeOffset(source, tmpitem, sourceOffset, index);
		index = tmpitem.offset + tmpitem.length;
		tmpitem.offset += sourceOffset;
		recipientInfos = new Item(tmpitem);

		DerUtil.computeOffset(source, tmpitem, sourceOffset, index);
		index = tmpitem.offset + tmpitem.length;
		tmpitem.offset += sourceOffset;
		digestAlgorithms = new Item(tmpitem);

		DerUtil.computeOffset(source, tmpitem, sourceOffset, index);
		index = tmpitem.offset + tmpitem.length;
		tmpitem.offset += sourceOffset;
		encryptedContentInfo = new Item(tmpitem);

		int option = 0;
		// optional context-specific constructed elements (0xA0 class)
		for (int i = 0; index < sourceLength && sourceOffset + index < source.length && i < 2; i++) {
			if ((source[sourceOffset + index] & 0xF0) == 0xA0) {

				// The low nibble is the tag number: for example, 0xA1 gives option 1 and sets
				// crls.
				option = source[sourceOffset + index] & 0x0F;
				DerUtil.computeOffset(source, tmpitem,sourceOffset, index);

				switch (option) {
				case 0:

				// case 0 falls through, so tags [0] and [2] both set certificates.
				case 2:
					certificates = new Item(tmpitem);
	                // Offset is reset to the tag byte rather than the content, while length stays
	                // the content length from computeOffset.
	                certificates.offset=index+sourceOffset;
					break;
				case 1:
				case 3:

					crls = new Item(tmpitem);
					crls.offset = index+sourceOffset;
					break;
				default:
					// other context tags are ignored
					break;
				}

				// tmpitem.offset was not shifted here, so index stays relative to sourceOffset.
				index = tmpitem.offset + tmpitem.length;
			}
		}
		if(index<sourceLength && sourceOffset + index < source.length
				&& (source[sourceOffset + index] & 0xA0)!= 0xA0){
			DerUtil.computeOffset(source, tmpitem,sourceOffset, index);
			signerInfos = new Item(tmpitem);
			signerInfos.offset+=sourceOffset;
		}
        oEncryptedContentInfo.parse(source,encryptedContentInfo.offset,encryptedContentInfo.length);
        // Walks the entries inside recipientInfos with index relative to recipientInfos.offset. A
        // zero length leaves the vector empty.
        for(index = 0;index<recipientInfos.length;){
            DerUtil.computeOffset(source, tmpitem, recipientInfos.offset,index);
            index = tmpitem.offset + tmpitem.length;
            tmpitem.offset = tmpitem.offset + recipientInfos.offset;
        	RecipientInfo ri = new RecipientInfo();
        	ri.parse(source,tmpitem.offset,tmpitem.length);
        	vRecipientInfo.add(ri);
        }
	}

	public final Item getCertificates() {
		return certificates;
	}

	public final Item getCrls() {
		return crls;
	}

	public final Item getSignerInfos() {
		return signerInfos;
	}

	public final EncryptedContentInfo getEncryptedContentInfo() {
		return oEncryptedContentInfo;
	}

	public final Vector getRecipientInfo() {
		return vRecipientInfo;
	}

	public Item getDigestAlgorithms() {
		return digestAlgorithms;
	}

    /**
     * @return Returns the version.
     */
    public int getVersion() {
        return version;
    }

}
