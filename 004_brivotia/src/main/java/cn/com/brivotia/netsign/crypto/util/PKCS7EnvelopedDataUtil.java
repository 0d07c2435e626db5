/*
 * Builds the content-encryption AlgorithmIdentifier for a symmetric algorithm and, when the
 * algorithm has an IV, a fresh random IV from SecureRandom. The returned list is positional:
 * element 0 is the AlgorithmIdentifier and element 1 the IV OCTET STRING or null, and callers cast
 * by those indexes.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.asn1.DERConstructedSequence;
import cn.com.brivotia.asn1.DERInteger;
import cn.com.brivotia.asn1.DERObjectIdentifier;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.asn1.x509.AlgorithmIdentifier;
import cn.com.brivotia.netsign.crypto.algorithm.SymmetricalAlgorithm;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class PKCS7EnvelopedDataUtil {

    /**
     * Parameters are the bare IV octets, or SEQUENCE(ivParamVersion INTEGER, iv) when isSeq is
     * true; decryption takes that SEQUENCE's last element as the IV. Without an IV, null is passed
     * as the parameters.
     */
    public static List getAlgorithmIdentifier(SymmetricalAlgorithm symalg) {
        List list = new ArrayList();
        String oid = symalg.getOId();
        boolean hasIV = symalg.hasIv();
        boolean needseq = symalg.isSeq();
        DEROctetString ivOctets = null;
        AlgorithmIdentifier algID = null;
        if (hasIV) {
            byte[] iv = new byte[symalg.getIVLength()];
            SecureRandom ivRandom = new SecureRandom();
            ivRandom.nextBytes(iv);
            ivOctets = new DEROctetString(iv);

            if (needseq) {
                DERConstructedSequence seq = new DERConstructedSequence();
                seq.addObject(new DERInteger(symalg.getIvParamVersion()));
                seq.addObject(ivOctets);
                algID = new AlgorithmIdentifier(new DERObjectIdentifier(oid),
                                                seq);
            }
            else algID = new AlgorithmIdentifier(new DERObjectIdentifier(oid),
                                                    ivOctets);
        }
        else algID = new AlgorithmIdentifier(new DERObjectIdentifier(oid),
                                                    ivOctets);
        list.add(algID);
        list.add(ivOctets);
        return list;
    }


    public static void main(String[] args) {
    }

}
