/*
 * Walks a DER X.509 CRL and records where its parts lie, each as an Item whose offset is absolute
 * in der, plus the serial number of each revoked entry. parse first splits the outer SEQUENCE into
 * TBSCertList, signature algorithm and signature value. It then returns into the TBSCertList
 * contents and reads, in order, the optional version, signature, issuer, thisUpdate, optional
 * nextUpdate, optional revoked list and optional extensions. Optional parts are recognized by
 * their tag byte, and version and nextUpdate stay null when absent. main reads one file and prints
 * the serial numbers found.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

import java.io.FileInputStream;
import java.util.Vector;

public class FX509CRL {
//	   CertificateList  ::=  SEQUENCE  {
//        tbsCertList          TBSCertList,
//        signatureAlgorithm   AlgorithmIdentifier,
//        signatureValue       BIT STRING  }
//
//      TBSCertList  ::=  SEQUENCE  {
//        version                 Version OPTIONAL,
//                                     -- if present, shall be v2
//        signature               AlgorithmIdentifier,
//        issuer                  Name,
//        thisUpdate              Time,
//        nextUpdate              Time OPTIONAL,
//        revokedCertificates     SEQUENCE OF SEQUENCE  {
//             userCertificate         CertificateSerialNumber,
//             revocationDate          Time,
//             crlEntryExtensions      Extensions OPTIONAL
//                                           -- if present, shall be v2
//                                   } OPTIONAL,
//        crlExtensions           [0]  EXPLICIT Extensions OPTIONAL
//                                           -- if present, shall be v2
		
	private Item nTBSCertList;
	private Item	signatureAlgorithm;
	private Item	signatureValue;
	private Item version;
	private Item signature;
	private Item issuer;
	private Item thisUpdate;
	private Item nextUpdate;
	private Item revokedCertificates = new Item();
	private Item crlExtensions= new Item();
	
	/**
	 * Collects one Item per revoked entry; parse appends to it without clearing it.
	 */
	private Vector vsn= new Vector(0);
	
	public FX509CRL(){
		
	}
	public FX509CRL(byte[] der,Item ecert)
	{
		this.parse(der, ecert.offset, ecert.length);
	}

	public void parse(byte[] der, int offset, int length){
		int position =0;
		Item tmpitem = new Item();
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position =tmpitem.offset;

		// 1. Content
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position= tmpitem.offset+tmpitem.length;
		tmpitem.offset += offset;
		this.nTBSCertList = new Item(tmpitem);

		// 2. Signature
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position= tmpitem.offset+tmpitem.length;
		tmpitem.offset+=offset;
		this.signatureAlgorithm=new Item(tmpitem);

		// 3. Signature
		DerUtil.computeOffset(der, tmpitem, offset, position);
		tmpitem.offset+=offset;
		this.signatureValue=new Item(tmpitem);

		// Converts the TBSCertList start back to a position relative to offset, so the inner
		// fields are read inside it; tbsEnd marks where its contents stop.
		position = this.nTBSCertList.offset-offset;
		int tbsEnd = position + this.nTBSCertList.length;
		// 4. Version
		if((der[offset+position] & 0xFF) == 0x02)
		{
			DerUtil.computeOffset(der, tmpitem, offset, position);
			// The copy is made absolute while tmpitem stays relative, so the next line can still
			// advance position from it.
			this.version=new Item(tmpitem);
			this.version.offset+=offset;
			position= tmpitem.offset+tmpitem.length;
		}
		
		// 5. Signature
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position= tmpitem.offset+tmpitem.length;
		tmpitem.offset+=offset;
		this.signature=new Item(tmpitem);
		
		if(DerUtil.debug)
		{
			System.out.println("signature:");
			DerUtil.printItem(der, this.signature);
		}
		//6. Issuer
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position= tmpitem.offset+tmpitem.length;
		tmpitem.offset+=offset;
		this.issuer=new Item(tmpitem);

		if(DerUtil.debug)
		{
			System.out.println("issuer:");
			DerUtil.printItem(der, this.issuer);
		}
		// 7. This Update
		DerUtil.computeOffset(der, tmpitem, offset, position);
		position= tmpitem.offset+tmpitem.length;
		tmpitem.offset+=offset;
		this.thisUpdate = new Item(tmpitem);

		if(DerUtil.debug)
		{
			System.out.println("thisUpdate:");
			DerUtil.printItem(der, this.thisUpdate);
		}
		// 8. Next Update
		if(position < tbsEnd && ((der[offset+position] & 0xFF) == 0x17 || (der[offset+position] & 0xFF) == 0x18))
		{
			DerUtil.computeOffset(der, tmpitem, offset, position);
			position= tmpitem.offset+tmpitem.length;
			tmpitem.offset+=offset;
			this.nextUpdate = new Item(tmpitem);
		}

		if(DerUtil.debug && this.nextUpdate != null)
		{
			System.out.println("nextUpdate:");
			DerUtil.printItem(der, this.nextUpdate);
		}
		// 9. revokedCertificates
		if(position <tbsEnd && (der[offset+position] & 0xFF) != 0xA0)
		{
			DerUtil.computeOffset(der, tmpitem, offset, position);
			position= tmpitem.offset+tmpitem.length;
			tmpitem.offset+=offset;
			this.revokedCertificates = new Item(tmpitem);
			if(DerUtil.debug) 
			{
				System.out.println("revokedCertificates:");
			}
			fetchSN(der,this.revokedCertificates.offset,this.revokedCertificates.length,this.vsn);
		}
		// 10. CRL Extensions
		if(position <tbsEnd && (der[offset+position] & 0xFF) == 0xA0)
		{
			DerUtil.computeOffset(der, tmpitem, offset, position);
			tmpitem.offset+=offset;
			this.crlExtensions = new Item(tmpitem);
			if(DerUtil.debug)
			{
				System.out.println("crlExtensions:");
				DerUtil.printItem(der, this.crlExtensions);
			}
		}
		
	}
	/**
	 * Reads each revoked entry SEQUENCE in turn and adds an Item for the first element inside it,
	 * the serial number, with an absolute offset. The entry's contents start at tmpitem.offset, so
	 * the second computeOffset reads from there, and position then moves to the entry's end. The
	 * loop stops when fewer than three bytes remain or when an entry makes no progress; an empty
	 * list adds nothing.
	 */
	private void fetchSN(byte[] der ,int offset, int length, Vector vsn){
		Item tmpitem =new Item();
		Item snitem =new Item();
		int position = 0;
		while(position < length -2){ // One by one
			DerUtil.computeOffset(der, tmpitem, offset, position);
			DerUtil.computeOffset(der, snitem, offset, tmpitem.offset);
			int next = tmpitem.offset+tmpitem.length;
			if(next <= position)
				break;
			position= next;
			snitem.offset+=offset;
			if(DerUtil.debug)
				DerUtil.printItem(der, snitem);
			vsn.add(new Item(snitem));
		}
	}
	public final Item getIssuer() {
		return issuer;
	}
	public final Item getThisUpdate() {
		return thisUpdate;
	}
	public final Item getNextUpdate() {
		return nextUpdate;
	}
	/** @return Vector of Items*/
	public final Vector getRevokedCertificateSNs() {
		return this.vsn;
	}
	public final Item getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	public final Item getSignatureValue() {
		return signatureValue;
	}
	/**
	 * Sizes the buffer from available() and fills it with a single read call. The finally block
	 * closes the stream again and ignores any exception from that close, including when the stream
	 * never opened. An exception from opening the file still propagates.
	 */
	static byte[] readCRL(String filename) throws Exception{
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
	    	int size = fis.available(); // Get all the content length;
	    	byte crl[] = new byte[size];
	    	fis.read(crl);
	    	fis.close();
	    	return crl;
	    }
	    finally{
	    	try{
	    		fis.close();
	    	}
	    	catch(Exception e){
	    		
	    	}
	    }
	}
	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		FX509CRL fcp= new FX509CRL();
		// Arguments are only echoed; the file that is read is fixed in the code.
		for(int i = 0; i<args.length;i++){
			System.out.println(args[i]);
		}
		
		byte[] crl = readCRL("D:/testuser/PKITS_data/crls/BasicSelfIssuedOldKeySelfIssuedCertCRL.crl");
		
		System.out.println("\nFast:\n");
		fcp.parse(crl, 0, crl.length);
		Vector vrcsn = fcp.getRevokedCertificateSNs();	
		// Prints each serial number Item in list order, numbered from 1.
		for(int i =0; i < vrcsn.size(); i++)
		{
			System.out.print("SN["+(i+1)+"]=");
			Item snitem = new Item((Item)vrcsn.get(i));
			DerUtil.printItem(crl, snitem);
		}

	}

}
