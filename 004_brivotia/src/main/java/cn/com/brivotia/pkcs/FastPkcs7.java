/*
 * Decodes a DER PKCS#7 ContentInfo held in one byte array and keeps most results as Items that
 * point back into that array. pkcs7SignedData reads the content type and dispatches on it. In the
 * signed case it gathers certificates, CRLs, digest algorithms and signer infos, then pairs
 * signers with certificates by comparing issuer and serial-number bytes, filling signCert, the
 * algorithm OIDs and the encrypted digest. The getters return whatever state that call left, and
 * nothing is reset, so a second call on the same instance appends to the lists. getPkcs7 prepares
 * the input by decoding Base64 when it does not start with a SEQUENCE tag.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.security.PublicKey;
import java.util.ArrayList;

/**
 * Faster decode PKCS7.
 */
public class FastPkcs7 {
    private byte[] p7b;
    /**
     * Stays 0 until pkcs7SignedData runs; afterwards it holds the code from DerUtil.getContentType
     * that chose the switch branch.
     */
    private int contentType = 0;
    private Item contents;

    /**
     * These lists hold Items into the array given to pkcs7SignedData. Each certificate Item is
     * later handed to FX509Certificate together with that array.
     */
    private ArrayList certs = new ArrayList();
    private ArrayList crls = new ArrayList();
    private ArrayList daset = new ArrayList();
    private ArrayList signerInfos = new ArrayList();
    private EnvelopedData envelopedData = null;
    private SignedAndEnvelopedData signedAndEnvelopedData = null;
    /**
     * Remains an empty Item when no certificate matches any signer.
     */
    private Item signCert = new Item();
    private String digestAlgorithm = null;
    private String digestEncryptionAlgorithm = null;
    private Item digest = new Item();
    private Item data = new Item();
    private Item rawData = new Item();
    private PublicKey pk = null;

    /**
     * decode pkcs7 .
     *
     * @param p7b      p7b der
     * @param provider crypto provider (unused)
     * @return always true
     */
    public boolean pkcs7SignedData(byte[] p7b, String provider) {
        //contentInfo
        Item content;
        // A single scratch Item is reused as the cursor. Base 0 makes its offsets absolute in p7b.
        Item tmpitem = new Item();
        int offset = 0;
        //skip the ContentInfo sequence header
        DerUtil.computeOffset(p7b, tmpitem, 0, offset);
        // Steps inside the ContentInfo sequence so the next read returns the contentType element.
        offset = tmpitem.offset;

        DerUtil.computeOffset(p7b, tmpitem, 0, offset);
        //contentType
        contentType = DerUtil.getContentType(p7b, tmpitem.offset);
        //content
        offset = tmpitem.offset + tmpitem.length;
        // The content is the element right after the contentType, so it is read at the end of that
        // element.
        DerUtil.computeOffset(p7b, tmpitem, 0, offset);
        content = new Item(tmpitem);
        contents = content;

        switch (contentType) {
            case 1:
                // rawData is the first element inside the content. Its offset comes back relative
                // to data.offset and is then made absolute. An empty content leaves rawData empty.
                data = new Item(content);
                if (data.length > 0) {
                    DerUtil.computeOffset(p7b, rawData, data.offset, 0);
                    rawData.offset += data.offset;
                }
                break;
            case 2:
                SignedData sd = new SignedData(p7b, contents);
                // Only when the nested ContentInfo has type 1 does rawData come from its content;
                // otherwise rawData keeps its earlier value.
                if (sd.getContentInfo().getContentType() == 1) {
                    Item cii = new Item(sd.getContentInfo().getContent());
                    RawData rd = new RawData(p7b, cii);
                    byte[] rdd = new byte[rd.getData().length];
                    System.arraycopy(rd.getData(), 0, rdd, 0, rdd.length);
                    rawData = new Item(rd.getRawData());
                }
                ArrayList tmpsi = new ArrayList();
                certs.addAll(sd.getCertificates());
                crls.addAll(sd.getCrls());
                // addAll returns true only when it added something, which guards the get(0) below.
                if (daset.addAll(sd.getDigestAlgorithms())) {
                    if (DerUtil.debug) {
                        for (int i = 0; i < daset.size(); i++) {
                            DerUtil.printItemAndTag(p7b, ((Item) daset.get(i)));
                            System.out.println(new StringBuffer("Digest Algorithms: ").append(DerUtil
                                    .toDERObjectIdentifier(p7b, ((Item) daset.get(i)).offset,
                                            ((Item) daset.get(i)).length)).toString());
                        }
                    }
                    //default to the first digest algorithm
                    digestAlgorithm = DerUtil.toDERObjectIdentifier(p7b, ((Item) daset.get(0)).offset,
                            ((Item) daset.get(0)).length);
                }
                // For each signer info, every certificate is checked. Because the loop does not
                // stop at a match, a later matching certificate or signer overwrites signCert, the
                // OIDs and the digest.
                if (tmpsi.addAll(sd.getSignerInfos())) {
                    for (int i = 0; i < tmpsi.size(); i++) {
                        SignerInfo si;
                        signerInfos.add(si = new SignerInfo(p7b,
                                ((Item) tmpsi.get(i))));
                        if (DerUtil.debug) {
                            this.printSignerInfo(p7b, si);
                        }
                        IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(p7b, si.getIssuerAndSerialNumber());
                        Item issuerItem = new Item(iasn.getIssuer());
                        for (int index = 0; index < certs.size(); index++) {
                            FX509Certificate fx = new FX509Certificate(p7b, (Item) certs.get(index));
                            //match the signer's issuer and serial number
                            if ((DerUtil
                                    .isEqual(p7b, issuerItem.offset, p7b,
                                            fx.getIssuer().offset,
                                            issuerItem.length))
                                    && (DerUtil.isEqual(p7b, fx.getSerialNumber().offset, iasn.getSerialNumber().getSn(),
                                    0, fx.getSerialNumber().length))) {
                                signCert = new Item((Item) certs.get(index));
                                // A matching signer replaces the default digest algorithm taken
                                // from daset.
                                digestAlgorithm = DerUtil.toDERObjectIdentifier(p7b, si.getDigestAlgorithm().offset,
                                        si.getDigestAlgorithm().length);
                                digestEncryptionAlgorithm = DerUtil.toDERObjectIdentifier(p7b,
                                        si.getDigestEncryptionAlgorithm().offset,
                                        si.getDigestEncryptionAlgorithm().length);
                                digest = new Item(si.getEncryptedDigest());
                            }
                        }
                    }
                    // tmpsi is local, so clearing it has no effect outside this call.
                    tmpsi.clear();
                }
                break;

            case 3:
                // Only the enveloped structure is kept here; certs, the signer fields and rawData
                // stay unchanged.
                envelopedData = new EnvelopedData(p7b, contents);
                if (DerUtil.debug) {
                    System.out.println(new StringBuffer("Version is ").append(envelopedData.getVer())
                            .toString());
                    DerUtil.printItem(p7b, envelopedData.getEncryptedContentInfo());
                }
                break;
            case 4:
                signedAndEnvelopedData = new SignedAndEnvelopedData(p7b, contents);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * get envelopedData .
     *
     * @return EnvelopedData
     */
    public final EnvelopedData getEnvelopedData() {
        return envelopedData;
    }

    /**
     * get certificates .
     *
     * @return certificates
     */
    public final ArrayList getCerts() {
        return certs;
    }

    /**
     * get crls .
     *
     * @return crls
     */
    public final ArrayList getCrls() {
        return crls;
    }

    /**
     * get SignCert.
     *
     * @return SignCert;
     */
    public final Item getSignCert() {
        return signCert;
    }

    /**
     * get digest algorithm OID.
     *
     * @return digest algorithm OID
     */
    public final String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * get digest encryption algorithm OID.
     *
     * @return digest encryption algorithm OID
     */
    public final String getDigestEncryptionAlgorithm() {
        return digestEncryptionAlgorithm;
    }

    /**
     * get digest.
     *
     * @return digest
     */
    public final Item getDigest() {
        return digest;
    }

    /**
     * get raw data.
     *
     * @return raw data
     */
    public final Item getRawData() {
        return rawData;
    }

    /**
     * check base64 encode.
     *
     * @param p7 p7
     * @return PKCS7 der
     */
    public byte[] getPkcs7(byte[] p7) {
        // 0x30 is the DER SEQUENCE tag. Any other first byte is treated as Base64 text, and an
        // empty array fails on the index.
        if (p7[0] == 0x30) {
            return p7;
        } else {
            return Base64.decode(p7);
        }
    }

    /**
     * get content type.
     *
     * @return content type
     */
    public int getContentType() {
        return contentType;
    }

    /**
     * for debug.
     *
     * @param input input
     * @param si    si
     */
    public void printSignerInfo(byte[] input, SignerInfo si) {
        // Used by pkcs7SignedData only when DerUtil.debug is set. It parses the
        // IssuerAndSerialNumber again in order to print the serial number.
        System.out.println("getAaSequence:");
        DerUtil.printItem(input, si.getAaSequence());
        System.out.println("getAuthenticatedAttributes:");
        DerUtil.printItem(input, si.getAuthenticatedAttributes());
        System.out.println(new StringBuffer("getDigestAlgorithm: ")
                .append(DerUtil.toDERObjectIdentifier(input, si.getDigestAlgorithm().offset,
                        si.getDigestAlgorithm().length)).toString());
        DerUtil.printItem(input, si.getDigestAlgorithm());
        System.out.println(
                new StringBuffer("getDigestEncryptionAlgorithm: ")
                        .append(DerUtil.toDERObjectIdentifier(input,
                                si.getDigestEncryptionAlgorithm().offset,
                                si.getDigestEncryptionAlgorithm().length)).toString());
        DerUtil.printItem(input, si.getDigestEncryptionAlgorithm());
        System.out.println("getIssuerAndSerialNumber:");
        DerUtil.printItem(input, si.getIssuerAndSerialNumber());
        IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(input, si.getIssuerAndSerialNumber());
        System.out.println(
                new StringBuffer("SN=").append(iasn.getSerialNumber().getSerialNumber()).toString());
        System.out.println("getUnauthenticatedAttributes:");
        DerUtil.printItem(input, si.getUnauthenticatedAttributes());
    }

}
