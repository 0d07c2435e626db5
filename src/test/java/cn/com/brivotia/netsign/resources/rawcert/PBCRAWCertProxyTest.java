/*
 * Exercises PBCRAWCertResourceList through PBCRAWCertProxy requests backed by a temporary
 * directory. Uploads go through setResource with a proxy carrying a "resource" condition, and
 * deletes go through deleteResource with a "subjectorbankcode" condition. The list can be looked
 * up by bank code or by certificate DN. Reloading a second list from the same directory shows what
 * was persisted, and deleting the last bank for a DN moves its .cer file into deletedCerts.
 */
package cn.com.brivotia.netsign.resources.rawcert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bank entries through the proxy: several bank codes may share one certificate DN, and the DN stays reachable until the
 * last of them is deleted.
 */
class PBCRAWCertProxyTest {

    @BeforeAll
    static void provider() {
        // The provider is added only when absent, so running the test class more than once in one
        // JVM does not register it twice.
        if (Security.getProvider("INFOSEC") == null)
            Security.addProvider(new cn.com.brivotia.jce.provider.InfosecProvider());
    }

    /**
     * Builds a self-signed certificate: issuer and subject are the same DN, the key is RSA 1024,
     * the serial is the current time in milliseconds, and validity runs from one minute ago to one
     * day ahead.
     */
    private static X509Certificate cert(String dn) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(now),
                new Date(now - 60000), new Date(now + 86400000L), new X500Name(dn), kp.getPublic());
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    }

    /**
     * The list reads and writes its files under "path" and logs to rawcert.log in the same
     * directory; each call builds a fresh list, which is how the test sees what reached disk.
     */
    private static PBCRAWCertResourceList load(Path dir) throws Exception {
        Properties ps = new Properties();
        ps.setProperty("path", dir.toString());
        ps.setProperty("logfile", dir.resolve("rawcert.log").toString());
        PBCRAWCertResourceList list = new PBCRAWCertResourceList();
        list.setName("PBC");
        list.load(ps);
        return list;
    }

    /**
     * The bank entry carries the directory, name, code and certificate, plus a modify time, and is
     * wrapped in a proxy of type 3001; the result is whatever setResource reports.
     */
    private static boolean upload(PBCRAWCertResourceList list, Path dir, String name, String code, X509Certificate c)
            throws Exception {
        PBCRAWCert bank = new PBCRAWCert();
        bank.setPath(dir.toString());
        bank.setBankName(name);
        bank.setBankCode(code);
        bank.setCert(c);
        bank.addModifyTime();
        PBCRAWCertProxy set = new PBCRAWCertProxy();
        set.setType(3001);
        set.addCondition("resource", bank);
        return list.setResource(set);
    }

    /**
     * Deletion names the bank code under the key "subjectorbankcode" in a proxy of type 4001.
     */
    private static boolean delete(PBCRAWCertResourceList list, String code) throws Exception {
        PBCRAWCertProxy del = new PBCRAWCertProxy();
        del.setType(4001);
        del.addCondition("subjectorbankcode", code);
        return list.deleteResource(del);
    }

    @Test
    void sharedCertificateStaysFoundUntilItsLastBankIsDeleted(@TempDir Path dir) throws Exception {
        // The folder is made beforehand because the final assertion expects the deleted bank's
        // .cer file to land there.
        Files.createDirectories(dir.resolve("deletedCerts"));
        X509Certificate c = cert("CN=bank@0100000001,O=test");
        PBCRAWCertResourceList list = load(dir);

        // Both bank codes upload the same certificate, so countCertByDN counts two entries for its
        // DN.
        assertTrue(upload(list, dir, "Bank A", "100000001", c));
        assertTrue(upload(list, dir, "乙银行", "100000002", c));
        assertEquals(2, list.countCertByDN(list.get("100000001").getCertDN()));
        String dn = list.get("100000001").getCertDN();
        PBCRAWCertResourceList reread = load(dir); // detail.conf + <bank code>.cer files
        // A fresh load finds both banks, showing each upload was written to disk, not only kept in
        // memory.
        assertEquals(2, reread.size());
        assertNotNull(((PBCRAWCert) reread.get("100000002")).getCert());
        assertEquals("乙银行", reread.get("100000002").getBankName()); // detail.conf is GBK both ways

        assertTrue(delete(list, "100000001"));
        assertNull(list.get("100000001"));
        // With one of the two banks removed, the DN lookup still resolves, and it returns the very
        // object stored under the remaining bank code.
        assertSame(list.get("100000002"), list.get(dn));

        assertTrue(delete(list, "100000002"));
        // Removing the last bank for the DN also drops the DN lookup, and a reload from disk finds
        // no entries.
        assertNull(list.get(dn));
        assertEquals(0, load(dir).size());
        assertTrue(Files.exists(dir.resolve("deletedCerts/100000002.cer")));
    }
}
