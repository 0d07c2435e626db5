/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.fastparser.FastPkcs7: finds the parts of a
 * PKCS#7 SignedData by position. Parsing is bcpkix 1.78's CMSSignedData; getSignCert() is the place
 * of the first signer's certificate (matched by issuer and serial number) inside the input bytes.
 */
package cn.com.brivotia.jce.provider.fastparser;

import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

public class FastPkcs7 {

    private Item signCert;

    /** Parses the SignedData; false when it cannot be read or its signer's certificate is not in it. */
    public boolean pkcs7SignedData(byte[] p7) {
        signCert = null;
        try {
            CMSSignedData sd = new CMSSignedData(p7);
            SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> c = sd.getCertificates().getMatches(si.getSID());
            if (c.isEmpty()) {
                return false;
            }
            byte[] cert = c.iterator().next().getEncoded();
            int at = indexOf(p7, cert);
            if (at < 0) {
                return false;
            }
            int lenBytes = (cert[1] & 0x80) == 0 ? 0 : cert[1] & 0x7f;
            signCert = new Item(at, cert.length, 2 + lenBytes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The signer's certificate, or null when the last parse failed. */
    public Item getSignCert() {
        return signCert;
    }

    private static int indexOf(byte[] in, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= in.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (in[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
