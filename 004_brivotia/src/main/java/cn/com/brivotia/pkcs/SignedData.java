package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

import java.util.ArrayList;

/**
 * Locates the parts of a PKCS#7 SignedData by offset into der; each list holds Items, not copied
 * bytes.
 */
public class SignedData {
/*	SignedData ::= SEQUENCE {
	version Version,
	digestAlgorithms DigestAlgorithmIdentifiers,
	contentInfo ContentInfo,
	certificates [0] IMPLICIT ExtendedCertificatesAndCertificates OPTIONAL,
	crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
	signerInfos SignerInfos }
 */

	/**instance members
	 * 
	 */
	// one item per algorithm, offset at the OID element of the AlgorithmIdentifier
	private ArrayList digestAlgorithms = new ArrayList(1);
	private ContentInfo contentInfo;
	// one item per certificate / crl, covering the whole element (tag and length included)
	private ArrayList certificates = new ArrayList(1);
	private ArrayList crls = new ArrayList(1);
	// one item per SignerInfo, covering the content of its SEQUENCE
	private ArrayList signerInfos = new ArrayList(1);

	public SignedData(byte[] der, Item si) {
		// si gives the absolute offset and length of the SignedData SEQUENCE.
		this.parse(der, si.offset, si.length);
	}

	public void parse(byte[] der, int offset, int length) {
		// position stays relative to offset; offsets are made absolute only when handed on.
		int position = 0;
		if (DerUtil.debug)
			DerUtil.printBytes(der, offset, length, 16);
		Item tmpitem = new Item();
		//Enter the SEQUENCE
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position = tmpitem.offset;
		// End of the SEQUENCE content, also relative to offset.
		int end = tmpitem.offset + tmpitem.length;
		//1.Version (skipped)
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		//2.DigestAlgorithms
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		DerUtil.parseSequence(der, tmpitem.offset + offset, tmpitem.length, digestAlgorithms);
		//3.ContentInfo
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		this.contentInfo = new ContentInfo(der, tmpitem.offset + offset, tmpitem.length);
		//4.certificates [0], crls [1]
		while (position < end && position + offset < der.length
				&& (der[position + offset] & 0xA0) == 0xA0) {
			int option = der[position + offset] & 0x0F;
			DerUtil.computeOffset(der, tmpitem, offset, position);
			position = tmpitem.offset + tmpitem.length;
			// position is taken from the relative value first, because the second parseSequence
			// overload needs tmpitem absolute.
			tmpitem.offset += offset;
			if (option == 0)
				DerUtil.parseSequence(der, tmpitem, certificates);
			else if (option == 1)
				DerUtil.parseSequence(der, tmpitem, crls);
		}
		//5.SignerInfos
		if (position < end && position + offset < der.length) {
			DerUtil.computeOffset(der, tmpitem, offset, position);
			DerUtil.parseSequence(der, tmpitem.offset + offset, tmpitem.length, signerInfos);
		}
		if (DerUtil.debug)
			System.out.println("SignedData: " + digestAlgorithms.size() + " digest algorithms, "
					+ certificates.size() + " certificates, " + crls.size() + " crls, "
					+ signerInfos.size() + " signerInfos");
	}

	public final ArrayList getDigestAlgorithms() {
		return digestAlgorithms;
	}

	public final ContentInfo getContentInfo() {
		return contentInfo;
	}

	public final ArrayList getCertificates() {
		return certificates;
	}

	public final ArrayList getCrls() {
		return crls;
	}

	public final ArrayList getSignerInfos() {
		return signerInfos;
	}
}
