/*
 * Round-trips DER between two helpers: DERUtil builds encodings and DerUtil parses them by
 * offsets. One test builds a SEQUENCE of an OID, an INTEGER and a 300-byte OCTET STRING and checks
 * it with BouncyCastle. It then walks the same bytes with DerUtil's offset parser and inner-data
 * getter. The other tests read the last OID arc as a PKCS#7 content type and check the century
 * rule for two-digit UTC years.
 */
package cn.com.brivotia.netsign.asn1.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.pkcs.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.junit.jupiter.api.Test;

class DerUtilTest {

    @Test
    void derBuiltByDERUtilIsWalkedBackByDerUtil() throws Exception {
        // 300 content bytes take the octet string, and with it the outer sequence, past 255 bytes,
        // so both lengths need the two-byte long form that the offset checks below rely on.
        byte[] value = new byte[300];
        Arrays.fill(value, (byte) 7);
        // 0x30 is the SEQUENCE tag, 6 OBJECT IDENTIFIER, 2 INTEGER and 4 OCTET STRING. The bytes
        // 01 2C encode the integer 300 (256 + 44).
        byte[] der = DERUtil.generateDERCode(0x30, DERUtil.connect(
                DERUtil.generateDERCode(6, DERUtil.oid2ASN1("1.2.156.10197.1.401")),
                DERUtil.generateDERCode(2, new byte[] { 0x01, 0x2C }),
                DERUtil.generateDERCode(4, value)));

        // what BouncyCastle reads from it
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        assertEquals("1.2.156.10197.1.401", ((ASN1ObjectIdentifier) seq.getObjectAt(0)).getId());
        assertEquals(300, ((ASN1Integer) seq.getObjectAt(1)).intValueExact());
        assertArrayEquals(value, ((ASN1OctetString) seq.getObjectAt(2)).getOctets());

        // the offset walk of the fast parser
        Item outer = new Item();
        // computeOffset fills outer with the content offset and length of the element starting at
        // index 0. The header here is the tag, 0x82 and two length bytes.
        DerUtil.computeOffset(der, outer, 0, 0);
        assertEquals(4, outer.offset); // 30 82 01 3B: long-form length
        assertEquals(der.length - 4, outer.length);
        List items = new ArrayList();
        // parseSequence adds one Item per child found in the given content range, each with its
        // content offset, length and tag size.
        DerUtil.parseSequence(der, outer.offset, outer.length, items);
        assertEquals(3, items.size());
        Item oid = (Item) items.get(0);
        // oid.offset - oid.tagsize steps back from the OID's content to an earlier header
        // position, which is what toDERObjectIdentifier is given. toInt and the copy below take
        // the content offset itself.
        assertEquals("1.2.156.10197.1.401", DerUtil.toDERObjectIdentifier(der, oid.offset - oid.tagsize, oid.length));
        Item integer = (Item) items.get(1);
        assertEquals(300, DerUtil.toInt(der, integer.offset, integer.length));
        Item octets = (Item) items.get(2);
        assertArrayEquals(value, Arrays.copyOfRange(der, octets.offset, octets.offset + octets.length));

        // The inner getDERInnerData call strips the outer SEQUENCE header. The index then picks a
        // child counting from 1, so 3 gives the octet string's content and 1 the OID's content
        // bytes, which ASN12OID turns back into dotted form.
        assertArrayEquals(value, DerUtil.getDERInnerData(DerUtil.getDERInnerData(der), 3));
        assertEquals("1.2.156.10197.1.401", DERUtil.ASN12OID(DerUtil.getDERInnerData(DerUtil.getDERInnerData(der), 1)));
    }

    @Test
    void contentTypeIsTheLastArcOfAPkcs7Oid() {
        byte[] empty = DERUtil.generateDERCode(0xA0, new byte[0]);
        byte[] pkcs7 = DERUtil.generateDERCode(0x30, DERUtil.connect(
                DERUtil.generateDERCode(6, DERUtil.oid2ASN1("1.2.840.113549.1.7.2")), empty));
        // The PKCS#7 signed-data OID 1.2.840.113549.1.7.2 ends in arc 2, and 2 is returned.
        assertEquals(2, DerUtil.getContentType(pkcs7, 4));
        byte[] gm = DERUtil.generateDERCode(0x30, DERUtil.connect(
                DERUtil.generateDERCode(6, DERUtil.oid2ASN1("1.2.156.10197.6.1.4.2.2")), empty));
        // This OID also ends in arc 2, yet the result is 0, so the last arc is only taken for OIDs
        // under the PKCS#7 arc.
        assertEquals(0, DerUtil.getContentType(gm, 4));
    }

    @Test
    void twoDigitUtcTimeYearsUpTo49AreThisCentury() throws Exception {
        // The calendar is set to UTC so the Z times below keep their year. In a zone ahead of UTC,
        // 491231235959Z would already fall in 2050.
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        // Two-digit years up to 49 map to 20xx and 50 or more to 19xx, so 49 gives 2049 and 50
        // gives 1950.
        c.setTime(DERUtil.ASN12Date("491231235959Z".getBytes()));
        assertEquals(2049, c.get(java.util.Calendar.YEAR));
        c.setTime(DERUtil.ASN12Date("500101000000Z".getBytes()));
        assertEquals(1950, c.get(java.util.Calendar.YEAR));
    }
}
