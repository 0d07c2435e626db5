package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

import java.util.ArrayList;

/**
 * Locates the fields of one SignerInfo by offset into der; a field that is not found stays an
 * empty new Item().
 */
public class SignerInfo {
/*	SignerInfo ::= SEQUENCE {
	version Version,
	issuerAndSerialNumber IssuerAndSerialNumber,
	digestAlgorithm DigestAlgorithmIdentifier,
	authenticatedAttributes [0] IMPLICIT Attributes OPTIONAL,
	digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier,
	encryptedDigest EncryptedDigest,
	unauthenticatedAttributes [1] IMPLICIT Attributes OPTIONAL }
 */

	/**instance members: content of each element (offset after tag and length)
	 * 
	 */
	private Item issuerAndSerialNumber = new Item();
	// content of the AlgorithmIdentifier: offset at its OID element
	private Item digestAlgorithm = new Item();
	// whole [0] element, tag and length included (the bytes signed once the tag is made a SET)
	private Item aaSequence = new Item();
	private Item authenticatedAttributes = new Item();
	private Item digestEncryptionAlgorithm = new Item();
	private Item encryptedDigest = new Item();
	private Item unauthenticatedAttributes = new Item();

	public SignerInfo(byte[] der, Item si) {
		this.parse(der, si.offset, si.length);
	}

	public void parse(byte[] der, int offset, int length) {
		ArrayList list = new ArrayList();
		DerUtil.parseSequence(der, offset, length, list);
		int i = 0;
		// The version is counted but not kept.
		i++; // version
		if (i < list.size())
			issuerAndSerialNumber = new Item((Item) list.get(i++));
		if (i < list.size())
			digestAlgorithm = new Item((Item) list.get(i++));
		// The optional [0] and [1] elements are told apart by their tag byte, so an absent one
		// does not shift the fields after it.
		if (i < list.size() && tag(der, (Item) list.get(i)) == 0xA0) {
			authenticatedAttributes = new Item((Item) list.get(i++));
			// Moves back over the header to the [0] tag byte, e.g. offset 120 and tagsize 3 give
			// offset 117 and length plus 3.
			aaSequence = new Item(authenticatedAttributes.offset - authenticatedAttributes.tagsize,
					authenticatedAttributes.length + authenticatedAttributes.tagsize, authenticatedAttributes.tagsize);
		}
		if (i < list.size())
			digestEncryptionAlgorithm = new Item((Item) list.get(i++));
		if (i < list.size())
			encryptedDigest = new Item((Item) list.get(i++));
		if (i < list.size() && tag(der, (Item) list.get(i)) == 0xA1)
			unauthenticatedAttributes = new Item((Item) list.get(i++));
	}

	private static int tag(byte[] der, Item it) {
		// Items from parseSequence point at the content, so offset minus tagsize is the tag byte,
		// even when a zero byte was skipped.
		return der[it.offset - it.tagsize] & 0xFF;
	}

	public final Item getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public final Item getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public final Item getAaSequence() {
		return aaSequence;
	}

	public final Item getAuthenticatedAttributes() {
		return authenticatedAttributes;
	}

	public final Item getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}

	public final Item getEncryptedDigest() {
		return encryptedDigest;
	}

	public final Item getUnauthenticatedAttributes() {
		return unauthenticatedAttributes;
	}
}
