/*
 * Checks that a DER-encoded SignedData blob follows a fixed OSCCA profile, looking only at
 * structure and never at whether the signature verifies. The public entry runs the private walker,
 * which steps through nested DERSegment cursors in a fixed order: the outer content type, the
 * version, the digest algorithms, the content data, the skipped certificates, the signer infos,
 * and finally the SM2 signature bytes handed to checkEncryptedDigest. Each check throws on the
 * first mismatch and logs a progress line when it passes. The helpers each read one sub-structure
 * and share no state.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.netsign.exceptions.IllegalOSCCAQ7Exception;
import cn.com.brivotia.netsign.exceptions.IllegalSM2SignatureEncodeException;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.math.BigInteger;

public class OSCCASignedData {

	/**
	 * Any failure other than IllegalOSCCAQ7Exception is logged and rethrown as
	 * IllegalOSCCAQ7Exception carrying the original exception text, so callers see one exception
	 * type. This includes IllegalSM2SignatureEncodeException from the signature check and index
	 * errors from truncated or empty input.
	 */
	public static void checkOSCCASignedData(byte[] p7b, boolean attached) throws IllegalOSCCAQ7Exception {
		try {
			checkOSCCASignedDataImpl(p7b, attached);
		} catch (IllegalOSCCAQ7Exception e) {
			throw e;
		}catch (Exception e) {
			ConsoleLogger.logException(e);
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData ,"+e.toString());
		}
	}

	private static void checkOSCCASignedDataImpl(byte[] p7b, boolean attached) throws IllegalOSCCAQ7Exception,IllegalSM2SignatureEncodeException {
		if(p7b[0]!=0x30){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , illegal first byte:"+p7b[0]);
		}
		ConsoleLogger.logString("ASN.1 ok");
		// The second byte is treated as a long-form length prefix. A byte of 0x82 gives len 2,
		// while 0x80, the indefinite-length form, gives 0 and is rejected. A short-form byte below
		// 0x80 gives a negative value and passes this check.
		int len = (p7b[1]&0xff)-0x80;
		if(len==0){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , unsupport first byte:"+p7b[0]);
		}
		ConsoleLogger.logString("DER ok");
		DERSegment dseg = new DERSegment(p7b);
		// Each getInnerDERSegment call yields a cursor over the children, and each nextDERSegment
		// advances it, so the calls below must follow the field order of the structure.
		dseg = dseg.getInnerDERSegment();
		DERSegment oidseg = dseg.nextDERSegment();
		String contentType = DERUtil.ASN12OID(oidseg.getInnerData());
		if(!contentType.equals("1.2.156.10197.6.1.4.2.2")){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , illegal SignedData oid : "+contentType);
		}
		ConsoleLogger.logString("OID of SignedData ok");
		dseg = dseg.nextDERSegment();
		// Descends through the wrapper around the content into the SignedData sequence itself.
		dseg = dseg.getInnerDERSegment().getInnerDERSegment();
		DERSegment version = dseg.nextDERSegment();
		// The version INTEGER bytes are read as a two's-complement value, which must equal exactly
		// 1.
		if(!new BigInteger(version.getInnerData()).equals(BigInteger.ONE)){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , illegal SignedData version");
		}
		ConsoleLogger.logString("Version of SignedData ok");
		DERSegment digestAlgs = dseg.nextDERSegment();
		chenckDigestAlgs(digestAlgs);
		ConsoleLogger.logString("DigestAlgs ok");
		DERSegment contentData = dseg.nextDERSegment();
		checkContentData(contentData, attached);
		ConsoleLogger.logString("ContentData ok");
		
		// The certificates are consumed without inspection, only to move the cursor on to the next
		// element.
		dseg.nextDERSegment();//certs
		DERSegment signerInfos = dseg.nextDERSegment();
		// Only a SET tag is accepted here. The tag value -95 is reported separately, as a crls
		// field sitting where the signer infos should be.
		if(signerInfos.getType()!=0x31){
			if(signerInfos.getType()==-95){
				throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , crls must not present");
			}else{
				throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , can not find SingerInfos");
			}
		}
		ConsoleLogger.logString("SignerInfo ok");
		signerInfos = signerInfos.getInnerDERSegment();
		// Only the first signer info in the set is checked; any further entries are never read.
		DERSegment signerInfo = signerInfos.nextDERSegment();
		signerInfo = signerInfo.getInnerDERSegment();
		version = signerInfo.nextDERSegment();
		if(!new BigInteger(version.getInnerData()).equals(BigInteger.ONE)){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , illegal SignerInfo version");
		}
		ConsoleLogger.logString("Version of SignerInfo ok");
		signerInfo.nextDERSegment();//issuer
		DERSegment digestalg = signerInfo.nextDERSegment();
		String[] aid = checkAID(digestalg);
		if(!aid[0].equals("1.2.156.10197.1.401")){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , illegal DigestAlgorithm :"+aid[0]);
		}
		ConsoleLogger.logString("DigestAlg ok");
		DERSegment dea = signerInfo.nextDERSegment();//authenticatedAttributed
		// Because authenticated attributes are rejected, the field after the digest algorithm must
		// be the digest encryption algorithm.
		if(dea.getType()==-96){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , authenticatedAttributes must not present");
		}
		aid = checkAID(dea);
		if(!aid[0].equals("1.2.156.10197.1.301.1")){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , illegal DigestEntryptionAlgorithm :"+aid[0]);
		}
		ConsoleLogger.logString("DigestEncryptionAlg ok");
		DERSegment signed = signerInfo.nextDERSegment();
		// Tag 4 is OCTET STRING, and its content is the DER-encoded SM2 signature that is checked
		// next.
		if(signed.getType()!=4){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , illegal EncryptedDigest type :"+signed.getType());
		}
		ConsoleLogger.logString("Der of signature ok");
		byte[] signedbs = signed.getInnerData();
		checkEncryptedDigest(signedbs);
		ConsoleLogger.logString("Structure of signature ok");
	}
	
	/**
	 * Requires exactly a SEQUENCE of two non-negative INTEGERs, each 32 or 33 bytes long. Any
	 * parse error, including an empty array, becomes IllegalSM2SignatureEncodeException.
	 */
	public static void checkEncryptedDigest(byte[] signature) throws IllegalSM2SignatureEncodeException {
		byte[] r = null;
		byte[] s = null;
		try{
			if(signature[0]!=0x30){
				throw new IllegalSM2SignatureEncodeException("Not a DER encoded signature");
			}
			DERSegment ds = new DERSegment(signature);
			ds = ds.getInnerDERSegment();
			r = ds.nextDERSegment().getInnerData();
			// A first byte with its high bit set would make the DER INTEGER negative.
			if(r[0]<0){
				throw new IllegalSM2SignatureEncodeException("Not well formed OSCCA SignedData , R of signature is not a signed int.");
			}
			// The 33-byte case covers a 32-byte value whose top bit is set, which therefore
			// carries a leading zero byte. A value that DER shortens to 31 bytes is rejected.
			if(r.length==32||r.length==33){
			}else{
				throw new IllegalSM2SignatureEncodeException("Not well formed OSCCA SignedData , length of R is "+r.length);
			}
			s = ds.nextDERSegment().getInnerData();
			if(s[0]<0){
				throw new IllegalSM2SignatureEncodeException("Not well formed OSCCA SignedData , S of signature is not a signed int.");
			}
			if(s.length==32||s.length==33){
			}else{
				throw new IllegalSM2SignatureEncodeException("Not well formed OSCCA SignedData , length of S is "+s.length);
			}
			// nextDERSegment returns null once the sequence is exhausted, so any third element
			// fails.
			ds = ds.nextDERSegment();
			if(ds!=null){
				throw new IllegalSM2SignatureEncodeException("Not well formed OSCCA SignedData ");
			}
		}catch (Exception e) {
			if(e instanceof IllegalSM2SignatureEncodeException){
				throw (IllegalSM2SignatureEncodeException)e;
			}else {
				throw new IllegalSM2SignatureEncodeException("Not a DER encoded signature : "+e.toString());
			}
		}
	}

	private static void checkContentData(DERSegment seg, boolean attached) throws IllegalOSCCAQ7Exception {
		DERSegment innerseg = seg.getInnerDERSegment();
		DERSegment oid = innerseg.nextDERSegment();
		String oidstr = DERUtil.ASN12OID(oid.getInnerData());
		if(!oidstr.equals("1.2.156.10197.6.1.4.2.1")){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , illegal ContentType of data :"+oidstr);
		}
		DERSegment data = innerseg.nextDERSegment();
		// An attached signature needs the content element after the OID, and a detached one must
		// end right after the OID.
		if(attached&&data==null){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , data dose not present in attached signature");
		}
		if(!attached&&data!=null){
			throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , data must not present in detached signature");
		}
	}

	private static void chenckDigestAlgs(DERSegment seg) throws IllegalOSCCAQ7Exception {
		DERSegment innerseg = seg.getInnerDERSegment();
		// Every listed digest algorithm must be the single accepted OID. An empty set passes
		// without error.
		while(innerseg.hasMoreDERSegment()){
			DERSegment algseg = innerseg.nextDERSegment();
			String[] algid = checkAID(algseg);
			if(algid[0].equals("1.2.156.10197.1.401")){
			}else{
				throw new IllegalOSCCAQ7Exception("Not well formed OSCCA SignedData , illegal DigestAlgorithms :"+algid[0]);
			}
		}
	}

	/**
	 * Returns the algorithm OID at index 0. The parameters element is skipped, and index 1 is left
	 * null.
	 */
	private static String[] checkAID(DERSegment seg) throws IllegalOSCCAQ7Exception {
		DERSegment innerseg = seg.getInnerDERSegment();
		DERSegment oid = innerseg.nextDERSegment();
		innerseg.nextDERSegment();
		String ss[] = new String[2];
		ss[0] = DERUtil.ASN12OID(oid.getInnerData());
		return ss;
	}
	
	/**
	 * Debug runner that reads a Base64 file from a fixed local path, decodes it, checks it as an
	 * attached signature and prints ok on success.
	 */
	public static void main(String[] args) throws Exception {
		FileInputStream in = null;
		ConsoleLogger.isDebug = true;
		try {
			 in = new FileInputStream("C:\\Users\\user\\Desktop\\1.p7b");
			byte[] bs = new byte[in.available()];
			in.read(bs);
			checkOSCCASignedData(Base64.decode(bs), true);
			System.out.println("ok");
		} finally {
			if(in!=null){
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
