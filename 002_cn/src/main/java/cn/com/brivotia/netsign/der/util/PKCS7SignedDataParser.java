/*
 * Parses a DER-encoded PKCS#7 ContentInfo holding SignedData into a PKCS7SignedData object. parse
 * steps through the outer SEQUENCE and the [0] wrapper to the SignedData fields. It then
 * dispatches on each field's tag to collect the content, the certificates and the first
 * SignerInfo. parseSignerInfo unpacks that SignerInfo into signer issuer and serial, digest and
 * signature algorithm OIDs, signed attributes and signature.
 */
package cn.com.brivotia.netsign.der.util;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class PKCS7SignedDataParser {
	/**
	 * With a null provider the INFOSEC provider is used with X.509, and with "INFOSEC" the
	 * algorithm becomes X.509FX. A missing provider or bad certificate bytes end the whole parse
	 * with the declared exception.
	 */
	public static PKCS7SignedData parse(byte[] p7,String provider) throws NoSuchProviderException,CertificateException{
		PKCS7SignedData p7sd = new PKCS7SignedData();
		DERSegment dseg = new DERSegment(p7);
		dseg = dseg.getInnerDERSegment();
		DERSegment oidseg = dseg.nextDERSegment();
		p7sd.setSignedDataOID(oidseg.getInnerData());
		dseg = dseg.nextDERSegment();
		dseg = dseg.getInnerDERSegment();
		dseg = dseg.getInnerDERSegment();
		//ignore version and digestAlgorithms
		dseg = dseg.subDERSegment(2);
		while(dseg.hasMoreDERSegment()){
			DERSegment tmpseg = dseg.nextDERSegment();
			// The mask keeps the low 8 bits so tags compare as unsigned: 49 is 0x31 (SET), 48 is
			// 0x30 (SEQUENCE), 160 is 0xA0 (context [0]). Tags with no case here, such as [1]
			// crls, are skipped because the switch has no default.
			switch(tmpseg.getType()&0XFF){
				case 49:{
					//signerInfos
					tmpseg = tmpseg.getInnerDERSegment();				
					// Only the first SignerInfo in the set is read; any further signers are
					// ignored.
					tmpseg = tmpseg.getDERSegment(0);
					parseSignerInfo(p7sd, tmpseg);								
					break;
				}
				case 48:{
					//contentInfo
					tmpseg = tmpseg.getInnerDERSegment();
					while(tmpseg.hasMoreDERSegment()){
						DERSegment content = tmpseg.nextDERSegment();
						// Only the [0] element of the content SEQUENCE supplies data; the content
						// type OID before it is passed over.
						if((content.getType()&0xFF)==160){
							content = content.getInnerDERSegment();
							p7sd.setContent(content.getInnerData());
						}
						
					}
					break;
				}
					
				case 160:{
					//certs
					tmpseg = tmpseg.getInnerDERSegment();
					CertificateFactory cf = null;
					if(provider==null){
						cf = CertificateFactory.getInstance("X.509", "INFOSEC");
					}else{
						String alg = "X.509";
						if(provider.equals("INFOSEC")){
							alg = "X.509FX";
						}
						cf = CertificateFactory.getInstance(alg, provider);
					}
					while(tmpseg.hasMoreDERSegment()){
						DERSegment cert = tmpseg.nextDERSegment();
						// Each element under the [0] is taken as one certificate, in encoding
						// order.
						byte[] certEncoded = cert.getEncoded();
						p7sd.addCert(cf.generateCertificate(new ByteArrayInputStream(certEncoded)));
					}
					break;
				}					
			}
		}
		return p7sd;
	}
	private static void parseSignerInfo(PKCS7SignedData p7sd,DERSegment seg){
		seg = seg.getInnerDERSegment();
		//ignore version
		seg = seg.subDERSegment(1);
		//counts SEQUENCE elements: issuerAndSerialNumber, digestAlgorithm, digestEncryptionAlgorithm
		int i = 0;
		// i advances on every SEQUENCE, so the position of a SEQUENCE, not its content, decides
		// which field it fills; a fourth or later SEQUENCE only bumps i.
		while(seg.hasMoreDERSegment()){
			DERSegment tmpseg = seg.nextDERSegment();
			switch(tmpseg.getType()&0XFF){
				case 48:{
					switch(i){
						case 0:{
							tmpseg = tmpseg.getInnerDERSegment();
							DERSegment issuer = tmpseg.nextDERSegment();
							p7sd.setSignCertIssuerSubjectDer(issuer.getEncoded());
							DERSegment num = tmpseg.nextDERSegment();
							// DER INTEGER content is big-endian two's complement, the form
							// BigInteger(byte[]) reads: bytes 00 FF give 255, a lone FF gives -1.
							p7sd.setSignCertSN(new BigInteger(num.getInnerData()));
							break;
						}
						case 1:{
							tmpseg = tmpseg.getInnerDERSegment().getDERSegment(0);
							// The OID is the first element of the AlgorithmIdentifier; any
							// parameters after it are dropped.
							p7sd.setDigestAlgOid(DERUtil.ASN12OID(tmpseg.getInnerData()));
							break;
						}
						case 2:{
							tmpseg = tmpseg.getInnerDERSegment().getDERSegment(0);
							p7sd.setDigestEncryptionAlgOid(DERUtil.ASN12OID(tmpseg.getInnerData()));
							break;
						}
					}
					i++;					
					break;
				}
				case 161:{
					//unauthenticateAttributes
					break;
				}
				case 4:{
					//signature
					p7sd.setSignature(tmpseg.getInnerData());
					break;
				}
				case 160:{
					//authenticateAttributes
					p7sd.setAuthenticateAttributesData(tmpseg.getEncoded());
					tmpseg = tmpseg.getInnerDERSegment();
					while(tmpseg.hasMoreDERSegment()){
						DERSegment attribute = tmpseg.nextDERSegment();
						attribute = attribute.getInnerDERSegment();
						DERSegment tmp = attribute.nextDERSegment();
						byte[] oidbs = tmp.getInnerData();
						tmp = attribute.nextDERSegment();
						// The second element is the attribute's value SET; its inner data is
						// stored under the raw OID bytes.
						byte[] value = tmp.getInnerData();
						p7sd.putAuthenticatedAttribute(oidbs, value);
					}
					break;
				}
				default:{
					// Unexpected tags are dumped to the console log and then skipped.
					ConsoleLogger.logBinary("bs",tmpseg.getEncoded());
					break;
				}
			}
		}
	}
}
