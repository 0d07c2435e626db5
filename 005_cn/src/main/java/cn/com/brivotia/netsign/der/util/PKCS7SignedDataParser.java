/*
 * Reads a DER-encoded PKCS#7 ContentInfo holding SignedData into a PKCS7SignedData by walking
 * nested DERSegment cursors in the order of the PKCS#7 layout. parse records the content type OID,
 * then steps into SignedData and dispatches on each element's tag. It handles embedded content,
 * X.509 certificates built through a CertificateFactory chosen by the provider argument, and
 * signer information. parseSignerInfo splits the signer information into issuer, serial number,
 * algorithm OIDs, authenticated attributes and signature. Elements with tags it does not handle
 * are skipped or only logged.
 */
package cn.com.brivotia.netsign.der.util;

import cn.com.brivotia.jca.security.cert.CertificateFactory;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

public class PKCS7SignedDataParser
{
	
	/**
	 * Parses a PKCS#7 SignedData structure.
	 * @param p7Bytes DER encoded SignedData
	 * @param provider certificate factory provider, or null for the INFOSEC default
	 * @return the parsed SignedData
	 * @throws NoSuchProviderException
	 * @throws CertificateException
	 */
    public static PKCS7SignedData parse(byte[] p7Bytes,String provider)throws NoSuchProviderException,CertificateException{
        PKCS7SignedData p7sd=new PKCS7SignedData();
        DERSegment dseg=new DERSegment(p7Bytes);
        dseg=dseg.getInnerDERSegment();
        DERSegment oidseg=dseg.nextDERSegment();
        p7sd.setSignedDataOID(oidseg.getInnerData());
        // The second element of ContentInfo is the [0] wrapper, and the two inner steps below
        // reach the fields of the SignedData SEQUENCE.
        dseg=dseg.nextDERSegment();
        dseg=dseg.getInnerDERSegment();
        dseg=dseg.getInnerDERSegment();
        // The loop begins after the first two SignedData fields, version and digestAlgorithms,
        // which this parser does not read.
        dseg=dseg.subDERSegment(2);
        while(dseg.hasMoreDERSegment()){
            DERSegment tmpseg=dseg.nextDERSegment();
            // Dispatch is on the DER tag byte masked to 0..255: 0x30 is the contentInfo SEQUENCE,
            // 0x31 the signerInfos SET and 0xA0 the [0] certificates set. Any other tag, such as
            // [1] crls, matches no case and is passed over.
            switch(tmpseg.getType()&0xff){
                case 0x30://contentInfo
                    tmpseg=tmpseg.getInnerDERSegment();
                    while(tmpseg.hasMoreDERSegment()){
                        DERSegment content=tmpseg.nextDERSegment();
                        // Only the [0] explicit content is kept, so when contentInfo carries no
                        // [0] element setContent is never called.
                        if ((0xff & content.getType()) == 0xA0) {
                            content = content.getInnerDERSegment();
                            p7sd.setContent(content.getInnerData());
                        }
                    }

                    break;
                case 0x31://signerInfos
                    tmpseg=tmpseg.getInnerDERSegment();
                    tmpseg=tmpseg.getDERSegment(0);//目前仅支持单签名,即一个签名单元
                    parseSignerInfo(p7sd,tmpseg);
                    break;
                case 0xa0:
                    tmpseg=tmpseg.getInnerDERSegment();
                    while(tmpseg.hasMoreDERSegment()){
                        DERSegment cert=tmpseg.nextDERSegment();
                        // The whole certificate TLV, tag and length included, is handed to the
                        // factory.
                        byte[] certEncoded=cert.getEncoded();
                        // Provider choice: null uses the INFOSEC factory with type X.509, the name
                        // INFOSEC uses that same factory with type X.509FX, and any other name
                        // goes to the standard JCA CertificateFactory with X.509, which throws
                        // NoSuchProviderException out of parse for an unregistered name.
                        if (provider == null) {
                            CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
                            p7sd.addCert(cf.generateCertificate(new ByteArrayInputStream(certEncoded)));
                        } else {
							String alg=provider.equals("INFOSEC") ? "X.509FX" : "X.509";
                            if (provider.equals("INFOSEC")) {
                                CertificateFactory cf = CertificateFactory.getInstance(alg, provider);
                                p7sd.addCert(cf.generateCertificate(new ByteArrayInputStream(certEncoded)));
                            } else {
                                java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance(alg, provider);
                                p7sd.addCert(cf.generateCertificate(new ByteArrayInputStream(certEncoded)));
                            }
                        }
                    }
                    break;
            }
        }
        return p7sd;
    }


    private static void parseSignerInfo(PKCS7SignedData p7sd,DERSegment seg){
        seg=seg.getInnerDERSegment();
        // Reading starts past the SignerInfo version. The SEQUENCEs then arrive in PKCS#7 order
        // and counter i tells them apart: 0 is issuerAndSerialNumber, 1 is digestAlgorithm and 2
        // is digestEncryptionAlgorithm. The [0], OCTET STRING and [1] elements between them do not
        // move i.
        seg=seg.subDERSegment(1);
        int i=0;
        while(seg.hasMoreDERSegment()){
            DERSegment tmpseg=seg.nextDERSegment();
            switch(tmpseg.getType()&0xff){
                case 0x30:
                    switch(i){
                        case 1:
                            tmpseg=tmpseg.getInnerDERSegment();
                            // Only the OID, the first element of the AlgorithmIdentifier, is kept,
                            // and any parameters are dropped.
                            tmpseg=tmpseg.getDERSegment(0);
                            p7sd.setDigestAlgOid(DERUtil.ASN12OID(tmpseg.getInnerData()));
                            break;
                        case 2:
                            tmpseg=tmpseg.getInnerDERSegment();
                            tmpseg=tmpseg.getDERSegment(0);
                            p7sd.setDigestEncryptionAlgOid(DERUtil.ASN12OID(tmpseg.getInnerData()));
                            break;
                        case 0:
                            tmpseg=tmpseg.getInnerDERSegment();
                            DERSegment issuer=tmpseg.nextDERSegment();
                            // The issuer Name is kept as full DER with its tag and length.
                            p7sd.setSignCertIssuerSubjectDer(issuer.getEncoded());
                            DERSegment num=tmpseg.nextDERSegment();
                            // INTEGER content bytes are two's complement big-endian, as this
                            // BigInteger constructor expects; for example bytes 00 FF give 255 and
                            // a single FF gives -1.
                            p7sd.setSignCertSN(new BigInteger(num.getInnerData()));
                            break;
                    }
                    i++;
                    break;
                case 0xa0:
                    // The whole [0] element, tag included, is stored before its attributes are
                    // split out below.
                    p7sd.setAuthenticateAttributesData(tmpseg.getEncoded());
                    tmpseg=tmpseg.getInnerDERSegment();
                    while(tmpseg.hasMoreDERSegment()){
                        DERSegment attribute=tmpseg.nextDERSegment();
                        // Each attribute is a SEQUENCE of an OID and a SET of values, and the
                        // OID's content and the SET's inner data are stored as one pair.
                        attribute=attribute.getInnerDERSegment();
                        DERSegment tmp=attribute.nextDERSegment();
                        byte[] oidbs=tmp.getInnerData();
                        tmp=attribute.nextDERSegment();//set
                        byte[] value=tmp.getInnerData();
                        p7sd.putAuthenticatedAttribute(oidbs,value);   
                    }
                    break;                    
                case 0x04:
                    // The OCTET STRING here is the encryptedDigest, stored as the signature value.
                    p7sd.setSignature(tmpseg.getInnerData());
                    break;
                case 0xa1:
                    //unauthenticated attributes are ignored
                    break;
                default:
                    // Any other tag is only logged in binary form and not stored.
                    ConsoleLogger.logBinary("bs",tmpseg.getEncoded());
            }
        }
    }
}
