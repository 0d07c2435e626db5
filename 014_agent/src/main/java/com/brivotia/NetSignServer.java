package com.brivotia;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

/**
 * The old SDK entry point (agent.version=1 of the CCB agent), over the static NetSignAgent: each call keeps its
 * error number (0 on success, else the agent's or the server's code), the signer's certificate and the signed text.
 */
public class NetSignServer {
    /**
     * One instance keeps only the last call's outcome; concurrent calls on it overwrite each
     * other's fields.
     */
    private int lastErrnum;
    private X509Certificate signCert;
    private byte[] plainText;

    public NetSignServer(ResourceBundle res) {
        try {
            // A failed initialize is only recorded. Later calls still go to the static agent and
            // set their own error number.
            NetSignAgent.initialize(res);
            lastErrnum = 0;
        } catch (NetSignAgentException e) {
            lastErrnum = e.getErrorCode();
        }
    }

    public static String GetVersion() {
        return NetSignAgent.getVersion();
    }

    /** Verifies a Base64 attached signature. */
    public void NSAttachedVerify(byte[] signedText) {
        // Cleared first, so a failed call never shows the previous call's certificate or text.
        clear();
        try {
            // The Base64 bytes become a String through the platform charset.
            keep(NetSignAgent.attachedVerify(new String(signedText), null, true));
        } catch (NetSignAgentException e) {
            lastErrnum = e.getErrorCode();
        } catch (ServerProcessException e) {
            lastErrnum = e.getErrorCode();
        }
    }

    /** Verifies a Base64 detached signature of plainText. */
    public void NSDetachedVerify(byte[] signedText, byte[] plainText) {
        clear();
        try {
            keep(NetSignAgent.detachedVerify(plainText, new String(signedText), null, true));
        } catch (NetSignAgentException e) {
            lastErrnum = e.getErrorCode();
        } catch (ServerProcessException e) {
            lastErrnum = e.getErrorCode();
        }
    }

    /** Verifies a Base64 PKCS#1 signature of plainText with cert. */
    public void NSVerifyPlainSignedMsg(byte[] plainText, String signedText, X509Certificate cert) {
        clear();
        try {
            // The certificate is kept only when rawVerify returns without an exception. plainText
            // stays null for this call.
            NetSignAgent.rawVerify(plainText, signedText, null, cert);
            signCert = cert;
        } catch (NetSignAgentException e) {
            lastErrnum = e.getErrorCode();
        } catch (ServerProcessException e) {
            lastErrnum = e.getErrorCode();
        }
    }

    /**
     * 0 also before any verify call, once initialize has succeeded.
     */
    public int getLastErrnum() {
        return lastErrnum;
    }

    public X509Certificate NSGetSignCert() {
        return signCert;
    }

    public byte[] GetCommonPlainText() {
        return plainText;
    }

    private void clear() {
        lastErrnum = 0;
        signCert = null;
        plainText = null;
    }

    /**
     * A result without one of the two items leaves that item null; the verify itself still counts
     * as a success.
     */
    private void keep(NetSignResult r) {
        try {
            signCert = (X509Certificate) r.getResult("X509Certificate_Sign_Cert");
        } catch (Exception e) {
            signCert = null;
        }
        try {
            plainText = r.getByteArrayResult("Byte_Array_Plain_Text");
        } catch (Exception e) {
            plainText = null;
        }
    }
}
