/*
 * Turns certificate bytes into an X509Certificate through the "X.509FX" factory of the "INFOSEC"
 * provider, which the static block registers with the library's security registry before
 * genX509Cert can run. The static block also tries to register a JDK provider loaded by
 * reflection. The input's first byte picks the route: binary DER is length-checked and parsed as
 * it is, while text is first decoded from hex or from Base64 with optional PEM markers.
 */
package cn.com.brivotia.netsign.newagent.cypher.utils;

import cn.com.brivotia.jca.security.cert.CertificateFactory;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * This is a Utility Class for Certificate
 */
public class NSCertUtil {

    static{
        
        // Try to register the old InfosecProvider with the JDK; ignore if it is not available.
        try {
            // Loaded by name, so this class still works without that provider; any failure here is
            // swallowed and only the library registry below is set up.
            Class clazz = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
            Provider p = (Provider) clazz.newInstance();
            Security.addProvider(p);
        } catch (Exception e1) {
        }
        
        
        if(null == cn.com.brivotia.jca.security.Security.getProvider("INFOSEC")) {
            cn.com.brivotia.jca.security.Security.addProvider(new InfosecProvider());
        }
    }
    /**
     * generate X509Certificate instance.
     * can accept the certi both in hex string and binary.
     * @param cert
     * @return
     * @throws CertificateException
     */
    public static X509Certificate genX509Cert(byte[] cert) throws CertificateException, NoSuchProviderException {
        
        ByteArrayInputStream in = null;
        
        // A leading 0x30 (the DER SEQUENCE tag) marks binary input; cert must hold at least one
        // byte.
        if (cert[0] == 0x30) {
            // DER
            int tl = ((int) cert[1] & 0xff) - 128;
            // Only the long length form is accepted: 30 82 03 A0 gives tl = 0x82 - 128 = 2 and
            // length 0x03A0 = 928, so the array must be exactly 2 + 2 + 928 = 932 bytes; a
            // short-form byte below 0x80 makes tl <= 0.
            if (tl <= 0) {
                throw new CertificateException("Illegal code: 30 " + (((int) cert[1]) & 0xff));
            }

            byte[] ltmp = new byte[tl];
            System.arraycopy(cert, 2, ltmp, 0, tl);
            int length = new BigInteger(ltmp).intValue();
            if (length <= 0 || length != cert.length - 2 - tl) {
                throw new CertificateException("Illegal length: " + length);
            }
            in = new ByteArrayInputStream(cert);
        } else {
            // not DER,may be hex or base64
            byte[] certTmp = null;
            String b64Cert = new String(cert);
            // Hex text of DER also starts with "30"; anything else is taken as Base64.
            if (b64Cert.substring(0, 2).toUpperCase().trim().equals("30")) {
                // hex
                certTmp = Utils.hexString2ByteArray(b64Cert);
            } else {
                // base64
                String head = "-----BEGIN CERTIFICATE-----";
                String tail = "-----END CERTIFICATE-----";
        
                if (b64Cert.indexOf(head) > -1) {
                    b64Cert = b64Cert.replaceFirst(head, "").replaceFirst(tail, "");
                }
                certTmp = Base64.decode(b64Cert.trim());
            }
            in = new ByteArrayInputStream(certTmp);
        }
        
		CertificateFactory cf = CertificateFactory.getInstance("X.509FX", "INFOSEC");
        X509Certificate certi = (X509Certificate) cf.generateCertificate(in);
        // Reading the subject DN probes the parsed certificate; if that throws, the method returns
        // null, so callers must check for null.
        try {
            certi.getSubjectDN().getName();
        }catch(Exception ex) {
            return null;
        }
        return certi;
    }
}
