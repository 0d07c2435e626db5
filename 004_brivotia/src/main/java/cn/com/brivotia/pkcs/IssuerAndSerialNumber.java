/*
 * Splits an IssuerAndSerialNumber encoding into an issuer Item pointing into the input and a
 * SerialNumber built from the second element. Fields stay null when DerUtil.parseSequence finds
 * fewer elements.
 */
package cn.com.brivotia.pkcs;

import cn.com.brivotia.netsign.asn1.util.DerUtil;

import java.util.ArrayList;

public class IssuerAndSerialNumber {
    private Item issuer;
    private SerialNumber serialNumber;

    public IssuerAndSerialNumber() {

    }

    public IssuerAndSerialNumber(byte[] input, Item it) {
        parse(input, it.offset, it.length);
    }

    private void parse(byte[] input, int offset, int length) {
        ArrayList tal = new ArrayList();

        DerUtil.parseSequence(input, offset, length, tal);
        if (tal.size() > 0) {
            // The issuer Item runs from offset to the end of the first element, so it includes
            // that element's header. Its tagsize is set to 0.
            this.issuer = new Item(offset, (((Item) tal.get(0)).length + ((Item) tal.get(0)).offset - offset), 0);
        }
        if (tal.size() > 1) {
            this.serialNumber = new SerialNumber(input, (Item) tal.get(1));
        }
    }

    public final Item getIssuer() {
        return this.issuer;
    }

    public final SerialNumber getSerialNumber() {
        return this.serialNumber;
    }

}
