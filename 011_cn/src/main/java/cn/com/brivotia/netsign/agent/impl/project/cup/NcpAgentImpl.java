/*
 * Client-side operations that each build a request message for a named server processor, send it
 * through the inherited sendMsg, and turn the response into a return value or a
 * NetSignAgentException. Signing and verification hash the plain text locally first, choosing SM3
 * or SHA256 through getNcpDigestAlg and getNcpDigest, so only the digest is sent. Encryption
 * returns the server's cipher output split into Base64 parts, and decryption takes those parts
 * back, reading the first as cipher text and the second as a hash value. A missing response
 * becomes code -1004, invalid arguments become -1026, and any result code other than 1 is rethrown
 * with the server's error message.
 */
package cn.com.brivotia.netsign.agent.impl.project.cup;

import cn.com.brivotia.jca.security.MessageDigest;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.SM3;

public class NcpAgentImpl extends AgentBasic {

    public NcpAgentImpl(CommunicatorManager cm) {
        super(cm);
    }

    /**
     * Rejects a null plain or an empty digestAlg with -1026, normalizes the algorithm name, and
     * sends only the locally computed digest with the signer DN and API password; the server's
     * cryptoText is returned Base64 encoded. The normalized name is what gets sent, so "sha-256"
     * goes out as "SHA256".
     */
    public String CUPNCPRawSign(byte[]plain,String dn,String digestAlg,byte[] pwd) throws NetSignAgentException{
        logString("CUPNCPRawSign{plain:"+plain +
                ";digestAlg:"+digestAlg+";dn:"+dn+
                "}");
        NSMessage res;
        if (plain == null
                || isEmpty(digestAlg)) throw new NetSignAgentException(-1026, "param invalid");
        digestAlg = getNcpDigestAlg(digestAlg);
        byte[] digest = getNcpDigest(digestAlg, plain);
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawSignProcessor");
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setApiPasswd(pwd);
        req.setDigestAlg(digestAlg);
        res = sendMsg(req);
        if (res == null) {
            logString("CUPNCPRawSign{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("CUPNCPRawSign{returnCode:" + returnCode + "}");
        if (returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
        byte[] signed =res.getCryptoText();
        return Base64.encode(signed);
    }

    /**
     * Also needs a Base64 signature; plain is hashed the same way as in CUPNCPRawSign so the
     * server checks against the same digest. True is returned only for result code 1 and every
     * other code throws, so a failed verification appears as an exception, never as false.
     */
    public boolean CUPNCPRawVerify(byte[]plain,String signature,String dn,String digestAlg) throws NetSignAgentException{
        logString("CUPNCPRawVerify{plain:"+plain +
                        ";digestAlg:"+digestAlg+";dn:"+dn+
                        "}");
        NSMessageOpt res;
        if (plain == null
                || isEmpty(digestAlg)
                || isEmpty(signature)) throw new NetSignAgentException(-1026, "param invalid");
        digestAlg = getNcpDigestAlg(digestAlg);
        byte[] digest = getNcpDigest(digestAlg, plain);
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawVerifyProcessor");
        req.setCryptoText(Base64.decode(signature));
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);
        res = sendMsg(req);
        if (res == null) {
            logString("CUPNCPRawVerify{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("CUPNCPRawVerify{returnCode:" + returnCode + "}");
        if (returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
        return true;
    }

    /**
     * Unlike signing, the full plain text is sent rather than a digest, together with the
     * encryption cert DN; encAlg may be a numeric code that transferAlg maps to a name.
     */
    public String[] CUPNCPEncrypt(byte[] plain, String subject,String encAlg) throws NetSignAgentException {
        NSMessage res;
        if (plain == null
                || isEmpty(subject)) throw new NetSignAgentException(-1026, "param invalid");
        encAlg = transferAlg(encAlg);
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPEncryptProcessor");
        req.setPlainText(plain);
        req.setEncCertDN(subject);
        req.setSymmetricalAlg(encAlg);
        res = sendMsg(req);
        if (res == null) {
            logString("CUPNCPEncrypt{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("CUPNCPEncrypt{returnCode:" + returnCode + "}");
        if (returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
        byte[] retCrypto = res.getCryptoText();
        // A success code that carries no cipher bytes is reported as -100203 instead of returning
        // an empty array.
        if (isEmpty(retCrypto)) {
            returnCode = -100203;
            throw new NetSignAgentException(returnCode, "no cert found");
        }
        // The server packs several values into one byte array; each split part is Base64 encoded
        // in order, and CUPNCPDecrypt expects this same array back.
        byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(retCrypto);
        String[] ret = new String[cryptoText.length];
        for(int i=0;i<ret.length;i++){
            ret[i] = Base64.encode(cryptoText[i]);
        }
        return ret;
    }

    public byte[] CUPNCPDecrypt(String[] cryptoText,String subject,String encAlg) throws NetSignAgentException {
        NSMessage res;
        if (cryptoText == null
                || isEmpty(subject)) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        // Index 0 is read as cipher text and index 1 as the hash value, matching the parts
        // CUPNCPEncrypt returns; any further elements are ignored.
        if(cryptoText.length<2){
            throw new NetSignAgentException(-1026, "param invalid");
        }
        encAlg = transferAlg(encAlg);
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPDecryptProcessor");
        req.setEncCertDN(subject);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(Base64.decode(cryptoText[1]));
        req.setSymmetricalAlg(encAlg);
        res = sendMsg(req);
        if (res == null) {
            logString("CUPNCPDecrypt{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("CUPNCPDecrypt{returnCode:" + returnCode + "}");
        if (returnCode != 1) throw new NetSignAgentException(returnCode, errMsg);
        return res.getPlainText();
    }

    // Maps the numeric digest codes ("0", "1") and "SHA-256" to the server's algorithm names
    private static String getNcpDigestAlg(String algHash){
        // Upper-casing first makes the matches case-insensitive: "sm3" becomes "SM3" and "sha-256"
        // becomes "SHA256"; any other name comes back upper-cased but otherwise unchanged.
        algHash = algHash.toUpperCase();
        if(algHash.equals("0")) {
            algHash = "SHA256";
        }else if(algHash.equals("1")) {
            algHash = "SM3";
        }else if(algHash.equals("SHA-256")){
            algHash = "SHA256";
        }
        return algHash;
    }

    private static byte[] getNcpDigest(String digestAlg, byte[] plain) throws NetSignAgentException {
        byte[] digest;
        // Only an exact "SM3" selects SM3; every other name, including unrecognized ones, is
        // hashed with SHA256 from the INFOSEC provider.
        if (digestAlg.equals("SM3")) {
            digest = SM3.SM3Digest(plain);
        }else {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("SHA256", "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) {
                e.printStackTrace();
                // A provider lookup or digest failure is rethrown as -100101 after the stack trace
                // is printed.
                throw new NetSignAgentException(-100101, "sha256 digest error");
            }
        }
        return digest;
    }

    // Maps the numeric symmetric algorithm codes ("0", "1") to algorithm names
    private static String transferAlg(String encAlg){
        // Unlike getNcpDigestAlg, the input is not upper-cased, and null or any other string
        // passes through unchanged.
        if("0".equals(encAlg)){
            encAlg = "DESEde";
        }else if("1".equals(encAlg)){
            encAlg = "SM4";
        }
        return encAlg;
    }
}
