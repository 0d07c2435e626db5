/*
 * Locates the fields of a DER-encoded X.509 certificate inside a caller's byte array without
 * copying them. parse walks the outer sequence, then the members of the tbsCertificate in order,
 * and records each one as an Item holding an absolute offset and a length into that same array.
 * The getters return these Items, so the caller must keep the original array to read any field.
 * isRoot and isEqual parse two certificates and compare name bytes in place. The static
 * getTbsCertificate instead copies the tbsCertificate out of a certificate that starts at index 0,
 * reading its length bytes directly.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;

@SuppressWarnings({"checkstyle:HiddenField"})
public class FX509Certificate {
    // Each Item points into the array last given to parse. Until parse runs, each is an empty Item
    // with offset and length 0.
    private Item tbsCertificate = new Item();
    private Item signatureAlgorithm = new Item();
    private Item signatureValue = new Item();

    private Item version = new Item();
    private Item serialNumber = new Item();
    private Item signature = new Item();
    private Item issuer = new Item();
    private Item validity = new Item();
    private Item subject = new Item();
    private Item subjectPublicKeyInfo = new Item();
    // Unlike the other fields, these two start null and stay null when no element with the
    // matching tag byte follows subjectPublicKeyInfo, so callers must check for null.
    private Item issuerUniqueID;
    private Item subjectUniqueID;
    private Item extensions = new Item();

    public FX509Certificate() {

    }

    // Parses the certificate found at it.offset for it.length bytes of input; it.tagsize is not
    // used.
    public FX509Certificate(byte[] input, Item it) {
        parse(input, it.offset, it.length);
    }

    // position is a cursor relative to offset. Each field is read by computeOffset at position,
    // then position moves past that field's content, and only then is the Item's offset made
    // absolute. Fields must be read in this order because each read starts where the previous one
    // ended.
    public void parse(byte[] input, int offset, int length) {
        //parse the certificate
        //position is relative to offset
        int position = 0;
        Item tmpitem = new Item();

        //skip the outer sequence header
        DerUtil.computeOffset(input, tmpitem, offset, position);
        // Setting position to the content start rather than its end steps inside the outer
        // sequence, so the next read returns its first element, the tbsCertificate.
        position = tmpitem.offset;

        //tbsCertificate
        DerUtil.computeOffset(input, tmpitem, offset, position);
        position = tmpitem.offset + tmpitem.length;
        // Adding offset happens after position is advanced, because position must stay relative
        // while the Item is stored with an absolute offset.
        tmpitem.offset += offset;
        tbsCertificate = new Item(tmpitem);
        if (DerUtil.debug) {
            System.out.println("###############TBSCertificate @ FX509Certificate:");
            DerUtil.printItem(input, this.tbsCertificate);
        }

        // signature Algorithm
        DerUtil.computeOffset(input, tmpitem, offset, position);
        position = tmpitem.offset + tmpitem.length;
        tmpitem.offset += offset;
        signatureAlgorithm = new Item(tmpitem);

        if (DerUtil.debug) {
            System.out.println(new StringBuffer("Certificate signatureAlgorithm @ (").append(signatureAlgorithm.offset)
                    .append(",").append(signatureAlgorithm.length)
                    .toString());

            DerUtil.printItem(input, signatureAlgorithm);
        }

        //signature value
        DerUtil.computeOffset(input, tmpitem, offset, position);
        position = tmpitem.offset + tmpitem.length;
        tmpitem.offset += offset;
        signatureValue = new Item(tmpitem);

        if (DerUtil.debug) {
            System.out.println(new StringBuffer("Certificate signatureValue @ (").append(signatureValue.offset)
                    .append(",").append(signatureValue.length)
                    .toString());
            DerUtil.printItem(input, signatureValue);
        }
        //restart at the content of the tbsCertificate
        position = tbsCertificate.offset - offset;

        // A first byte with both the 0x80 and 0x20 bits set is taken as the optional version
        // element. Otherwise version keeps its empty Item and the serial number is read from this
        // position.
        if ((input[position + offset] & 0xa0) == 0xa0) {
            DerUtil.computeOffset(input, tmpitem, offset, position);
            position = tmpitem.offset + tmpitem.length;
            tmpitem.offset += offset;
            version = new Item(tmpitem);
            if (DerUtil.debug) {
                System.out.println("version");
                DerUtil.printItem(input, version);
            }
        }
        //serial Number
        DerUtil.computeOffset(input, tmpitem, offset, position);
        position = tmpitem.offset + tmpitem.length;
        tmpitem.offset += offset;
        serialNumber = new Item(tmpitem);

        if (DerUtil.debug) {
            System.out.println("serialNumber @ FX509Certificate:");
            DerUtil.printItem(input, serialNumber);
        }

        //signature
        DerUtil.computeOffset(input, tmpitem, offset, position);
        position = tmpitem.offset + tmpitem.length;
        tmpitem.offset += offset;
        signature = new Item(tmpitem);

        //issuer
        DerUtil.computeOffset(input, tmpitem, offset, position);
        position = tmpitem.offset + tmpitem.length;
        tmpitem.offset += offset;
        this.issuer = new Item(tmpitem);

        //hacking ,convert to Sequence
        this.issuer.offset -= this.issuer.tagsize;
        this.issuer.length += this.issuer.tagsize;

        if (DerUtil.debug) {
            System.out.println("issuer @ FX509Certificate:");
            DerUtil.printItem(input, issuer);
        }

        //validity
        DerUtil.computeOffset(input, tmpitem, offset, position);
        position = tmpitem.offset + tmpitem.length;
        tmpitem.offset += offset;
        validity = new Item(tmpitem);


        //subject
        DerUtil.computeOffset(input, tmpitem, offset, position);
        position = tmpitem.offset + tmpitem.length;
        tmpitem.offset += offset;
        subject = new Item(tmpitem);


        //subjectPublicKeyInfo
        DerUtil.computeOffset(input, tmpitem, offset, position);
        position = tmpitem.offset + tmpitem.length;
        tmpitem.offset += offset;
        this.subjectPublicKeyInfo = new Item(tmpitem);


        //issuerUniqueID Item
        if ((position + offset) < length) {
            if ((input[position + offset] & 0xff) == 0xa1) {

                DerUtil.computeOffset(input, tmpitem, offset, position);
                position = tmpitem.offset + tmpitem.length;
                tmpitem.offset += offset;
                issuerUniqueID = new Item(tmpitem);

            }
        }

        if ((position + offset) < length) {
            if ((input[position + offset] & 0xff) == 0xa2) {

                DerUtil.computeOffset(input, tmpitem, offset, position);
                position = tmpitem.offset + tmpitem.length;
                tmpitem.offset += offset;
                subjectUniqueID = new Item(tmpitem);

            }
        }
        if ((position + offset) < input.length) {
            // Here the next byte is tested with the mask 0xa3, not compared exactly as for the two
            // unique IDs above.
            if ((input[position + offset] & 0xa3) == 0xa3) {
                DerUtil.computeOffset(input, tmpitem, offset, position);
                position = tmpitem.offset + tmpitem.length;
                tmpitem.offset += offset;
                extensions = new Item(tmpitem);

            }
        }
    }

    // Parses both certificates, then compares the first certificate's widened issuer with the
    // second certificate's subject, starting at the subject's header. The comparison runs over the
    // issuer length and returns true when those bytes are equal.
    public final boolean isRoot(byte[] input, int offset, int length, byte[] cert, int certoffset, int certlength) {
        FX509Certificate ix = new FX509Certificate();
        FX509Certificate rx = new FX509Certificate();
        ix.parse(input, offset, length);
        rx.parse(cert, certoffset, length);
        return DerUtil.isEqual(input, ix.issuer.offset, cert, rx.subject.offset - rx.subject.tagsize, ix.issuer.length);
    }

    // Returns true only when both the subject bytes and the issuer bytes match, each compared over
    // the first certificate's field lengths.
    public final boolean isEqual(byte[] input, int offset, int length, byte[] cert, int certoffset, int certlength) {
        FX509Certificate ix = new FX509Certificate();
        FX509Certificate rx = new FX509Certificate();
        ix.parse(input, offset, length);
        rx.parse(cert, certoffset, length);
        if (DerUtil.isEqual(input, ix.subject.offset, cert, rx.subject.offset, ix.subject.length) &&
                DerUtil.isEqual(input, ix.issuer.offset, cert, rx.issuer.offset, ix.issuer.length)
        ) {
            return true;
        } else {
            return false;
        }
    }

    // Returns the position Item, not the bytes; the static overload below returns a copy of the
    // bytes.
    public final Item getTbsCertificate() {
        return tbsCertificate;
    }

    /**
     * 获取证书的tbs域的原文
     *
     * @param derCert der编码的证书
     * @return 获取证书的tbs域的原文
     */
    public static final byte[] getTbsCertificate(byte[] derCert) {
        CryptoUtil.debug("cert:", derCert);
        // derCert[1] is the outer length byte, and subtracting 0x80 gives the count of long-form
        // length bytes. For example, 30 82 04 10 30 82 03 F8 gives lencount1 = 2, so the
        // tbsCertificate tag sits at index 4.
        int lencount1 = (derCert[1] & 0x00ff) - 0x80;
        CryptoUtil.debug(new StringBuffer("lencount1:")
                .append(lencount1).toString());
        // A short-form outer length (first length byte below 0x80) makes lencount1 negative and is
        // rejected, as is an input too short to hold the tbsCertificate's length byte.
        if (lencount1 < 0 || 1 + lencount1 + 2 >= derCert.length) {
            throw new IllegalArgumentException("invalid certificate length encoding");
        }
        // In the example, derCert[5] = 0x82 gives lencount2 = 2, with the length bytes at indexes
        // 6 and 7.
        int lencount2 = (derCert[1 + lencount1 + 2] & 0x00ff) - 0x80;

        CryptoUtil.debug(new StringBuffer("lencount2:")
                .append(lencount2).toString());
        // At most 4 length bytes are accepted, so the assembled length fits in an int's 32 bits.
        if (lencount2 < 0 || lencount2 > 4 || 1 + lencount1 + 3 + lencount2 > derCert.length) {
            throw new IllegalArgumentException("invalid tbsCertificate length encoding");
        }
        byte[] len = new byte[lencount2];

        System.arraycopy(derCert, 1 + lencount1 + 3, len, 0, lencount2);
        int tbsLen = 0;
        int tmp = 0;
        // Assembles the length bytes big-endian, shifting the first byte highest. In the example,
        // 03 F8 gives (0x03 << 8) | 0xF8 = 1016. With 4 bytes and a high first byte, the shift
        // makes tbsLen negative, and the check below rejects it.
        for (int i = lencount2; i > 0; i--) {
            tmp = (len[len.length - i] & 0x00ff) << (i - 1) * 8;

            CryptoUtil.debug(new StringBuffer("len:")
                    .append(len[len.length - i]).append(" tmp:")
                    .append(tmp).toString());
            tbsLen |= tmp;
            CryptoUtil.debug(new StringBuffer("TBS length:")
                    .append(len.length - i).append(" ")
                    .append(tbsLen).toString());
        }

        // The limit is what remains after the outer header (1 + lencount1 + 1 bytes) and the
        // tbsCertificate's own tag, length byte and lencount2 length bytes.
        if (tbsLen < 0 || tbsLen > derCert.length - (1 + lencount1 + 1) - 2 - lencount2) {
            throw new IllegalArgumentException("tbsCertificate length exceeds certificate data");
        }
        // The copy includes the tbsCertificate header: in the example, 1016 + 2 + 2 = 1020 bytes
        // starting at index 4.
        byte[] tbs = new byte[tbsLen + 2 + lencount2];
        System.arraycopy(derCert, 1 + lencount1 + 1, tbs, 0, tbsLen + 2 + lencount2);
        CryptoUtil.debug("tbs:", tbs);
        return tbs;
    }

    public final Item getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public final Item getSignatureValue() {
        return signatureValue;
    }

    public final Item getVersion() {
        return version;
    }

    public final Item getSerialNumber() {
        return serialNumber;
    }

    public final Item getSignature() {
        return signature;
    }

    public final Item getIssuer() {
        return issuer;
    }

    public final Item getValidity() {
        return validity;
    }

    public final Item getSubject() {
        return subject;
    }

    public final Item getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public final Item getIssuerUniqueID() {
        return issuerUniqueID;
    }

    public final Item getSubjectUniqueID() {
        return subjectUniqueID;
    }

    public final Item getExtensions() {
        return extensions;
    }

}
