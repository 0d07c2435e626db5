package cn.com.brivotia.netsign.der.util;

/**
 * Reads an AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 */
public class AlgorithmIdentifierParser {

    public static AlgorithmIdentifier parse(byte[] der) {
        // The outer SEQUENCE is stepped into; its first element must be the OID.
        DERSegment ds = new DERSegment(der).getInnerDERSegment();
        String oid = DERUtil.ASN12OID(ds.nextDERSegment().getInnerData());
        // Absent parameters give null; present ones, NULL included, keep their tag and length.
        byte[] parameters = ds.hasMoreDERSegment() ? ds.nextDERSegment().getEncoded() : null;
        return new AlgorithmIdentifier(oid, parameters);
    }
}
