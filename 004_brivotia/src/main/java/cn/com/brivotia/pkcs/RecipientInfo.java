/*
 * Parses one recipient entry of a digital envelope from a DER byte range into element positions
 * and copied values. parse reads the version, issuer-and-serial-number, key-encryption-algorithm
 * and encrypted-key elements in that order, each starting where the previous one ended, and stores
 * each as an absolute Item. It then copies the key and issuer bytes when in bounds and splits the
 * algorithm sequence into an identifier string and an optional IV. The byte and string getters
 * return null until parse has filled them.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

import java.util.ArrayList;

public class RecipientInfo {

	// CMS data type
	// contains both tag and length information for recipient info from Digital Envelope

	// best for integer
	// get this offset+length,
	// get integer value using DerUtil.toInt(byte[], offset, length)
	private Item version = new Item();
	// get this offset+length,
	// get issuer name and serial numberusing cls IssuerAndSerialNumber
	private Item issuerAndSerialNumber = new Item();
	// get this offset+length,
	private Item keyEncryptionAlgorithm = new Item();
	// get this offset+length,
	private Item encryptedKey = new Item();

	// best for string
    private byte[] bIssuerAndSerialNumber = null;
	private byte[] encKey = null;
	private String encryptedAlgorithmIdenfitier = null;
	private byte[] iv = null;

	public RecipientInfo() {
	}

	/**
	 * Beyond the two-byte check, sourceLength does not limit the four reads below.
	 */
	public void parse(byte[] source, int sourceOffset, int sourceLength) {
		int index = 0;
		Item tmpitem = new Item();

		if (sourceLength < 2) return;

		index = 0;
		DerUtil.computeOffset(source, tmpitem, sourceOffset, index);
		// index keeps the range-relative end of this element, so it must be taken before offset is
		// made absolute; for example, an element at relative offset 2 with length 1 sets index to
		// 3, and with sourceOffset 10 the stored offset becomes 12.
		index = tmpitem.offset + tmpitem.length;
		tmpitem.offset = tmpitem.offset + sourceOffset;
		// A fresh Item copy is stored because tmpitem is reused for every following element.
		version = new Item(tmpitem);

		DerUtil.computeOffset(source, tmpitem, sourceOffset, index);
		index = tmpitem.offset + tmpitem.length;
		tmpitem.offset += sourceOffset;
		issuerAndSerialNumber = new Item(tmpitem);

		DerUtil.computeOffset(source, tmpitem, sourceOffset, index);
		index = tmpitem.offset + tmpitem.length;
		tmpitem.offset += sourceOffset;
		keyEncryptionAlgorithm = new Item(tmpitem);

		DerUtil.computeOffset(source, tmpitem, sourceOffset, index);
		tmpitem.offset += sourceOffset;
		encryptedKey = new Item(tmpitem);

		if (DerUtil.debug) {
			System.out.println("Version is (" + version.offset + ","
					+ version.length + ")\nissuerAndSerialNumber is ("
					+ issuerAndSerialNumber.offset + ","
					+ issuerAndSerialNumber.length + ")\nkeyEncryptionAlgorithm is ("
					+ keyEncryptionAlgorithm.offset + ","
					+ keyEncryptionAlgorithm.length + ")\nencryptedKey is ("
					+ encryptedKey.offset + "," + encryptedKey.length + ")");
			DerUtil.printItem(source, encryptedKey);
		}

		// encrypted key, issuer and serial number
        if (encryptedKey.length > 0 && inBounds(source, encryptedKey)) {
            encKey = new byte[encryptedKey.length];
            System.arraycopy(source, encryptedKey.offset, encKey, 0, encryptedKey.length);
        }

        if (issuerAndSerialNumber.length > 0 && inBounds(source, issuerAndSerialNumber)) {
        	bIssuerAndSerialNumber = new byte[issuerAndSerialNumber.length];
            System.arraycopy(source, issuerAndSerialNumber.offset, bIssuerAndSerialNumber, 0, issuerAndSerialNumber.length);
        }

        // additional parameters
        if (keyEncryptionAlgorithm.length > 0 && inBounds(source, keyEncryptionAlgorithm)) {
            ArrayList aiv = new ArrayList(1);

            DerUtil.parseSequence(source, keyEncryptionAlgorithm, aiv);

            // The first element of the algorithm sequence is taken as the object identifier and
            // converted to its string form only when it has content.
            if (aiv.size() > 0) {
                tmpitem = (Item) aiv.get(0);
                if (tmpitem.length > 0) {
                    encryptedAlgorithmIdenfitier = DerUtil.toDERObjectIdentifier(
                            source, tmpitem.offset, tmpitem.length);
                }
                if(DerUtil.debug){
                	DerUtil.printItem(source,tmpitem);
                }
            }
            // A second sequence element, when present, is taken as the IV parameter; its bytes are
            // copied only when the item lies inside source.
            if (aiv.size() > 1) {
                tmpitem = (Item) aiv.get(1);
                // ASN.1 NULL tag means no IV
                if (!inBounds(source, tmpitem) || tmpitem.offset >= source.length
                        || (source[tmpitem.offset] & 0xFF) == 5) {
                    iv = null;
                } else {
                    iv = new byte[tmpitem.length];
                    System.arraycopy(source, tmpitem.offset, iv, 0, tmpitem.length);
                }
                if(DerUtil.debug){
                	DerUtil.printItem(source,tmpitem);
                }

            }

        }

	}

	public final Item getVersion() {
		return version;
	}

	public final Item getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public final Item getKeyEncryptionAlgorithm() {
		return keyEncryptionAlgorithm;
	}

	public final Item getEncryptedKey() {
		return encryptedKey;
	}

	public final byte[] getEncKey() {
		return encKey;
	}

	public final String getEncryptedAlgorithmIdenfitier() {
		return encryptedAlgorithmIdenfitier;
	}

	public final byte[] getIvParameter() {
		return iv;
	}
    public final byte[] getIssuerAndSerialNumberBytes(){
    	return bIssuerAndSerialNumber;
    }

    /**
     * Written as length <= source.length - offset so the check cannot overflow int where offset
     * plus length would.
     */
    private static boolean inBounds(byte[] source, Item item) {
        return item.offset >= 0 && item.length >= 0
                && item.offset <= source.length
                && item.length <= source.length - item.offset;
    }
}
