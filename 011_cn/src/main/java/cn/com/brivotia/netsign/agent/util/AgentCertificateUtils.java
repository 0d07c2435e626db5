/*
 * Turns certificate bytes or Base64 text into an X509Certificate through
 * NetSignAgent.generateCertificate, returning null for absent input.
 */
package cn.com.brivotia.netsign.agent.util;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.security.cert.X509Certificate;

public class AgentCertificateUtils {
    public static X509Certificate generateCertFromByte(byte[] certBs) throws Exception {
        if(certBs == null){
            return null;
        }

        // Input that DataUtil.maybeBase64 accepts is decoded first, so both raw and Base64 byte
        // forms pass through here.
        if(DataUtil.maybeBase64(certBs)){
            certBs = Base64.decode(certBs);
        }
        return NetSignAgent.generateCertificate(certBs);
    }

    public static X509Certificate genCert(String b64Cert, byte[] bsCert) {
        // b64Cert wins when both are given and overwrites bsCert. Unlike generateCertFromByte,
        // parse errors are printed and turned into null rather than thrown.
        if (b64Cert != null) {
            bsCert = Base64.decode(b64Cert);
        }
        if (bsCert == null) {
            return null;
        } else {
            try {
                return AgentCertificateUtils.generateCertFromByte(bsCert);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
