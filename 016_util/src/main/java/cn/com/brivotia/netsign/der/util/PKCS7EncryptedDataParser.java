/*
 * Extracts the algorithm identifier and the encrypted content from a DER PKCS#7 encrypted-data
 * message into a PKCS7EncryptedData.
 */
package cn.com.brivotia.netsign.der.util;

public class PKCS7EncryptedDataParser {
	public static PKCS7EncryptedData parse(byte[] data) {
		PKCS7EncryptedData p7ed = new PKCS7EncryptedData(null);
		
		DERSegment ds = new DERSegment(data);
		// Descends the nested wrappers to the sequence whose first element is skipped and whose
		// next two elements are read.
		ds = ds.getInnerDERSegment().getDERSegment(1).getInnerDERSegment().getDERSegment(1).getInnerDERSegment();
		ds.nextDERSegment();
		
		p7ed.setAlg(AlgorithmIdentifierParser.parse(ds.nextDERSegment().getEncoded()));
		p7ed.setEncryptedContent(ds.nextDERSegment().getInnerData());
		
		return p7ed;
	}
}
