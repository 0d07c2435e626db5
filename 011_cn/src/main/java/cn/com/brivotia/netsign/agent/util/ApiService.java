/*
 * Facade that builds one set of agent implementations over a shared CommunicatorManager and
 * forwards calls to them. The constructor order matters: certAgent and keyAgent must exist before
 * encryptionAgent, and digestAgent before signAgent, because those later agents take the earlier
 * ones as arguments. Methods prefixed nss rethrow NetSignAgentException codes below -100000 as
 * ServerProcessException and pass the rest through unchanged. The other methods pass exceptions
 * through as they are.
 */
package cn.com.brivotia.netsign.agent.util;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.DigestAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.KeyAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class ApiService {
    /**
     * All five agents share the constructor's CommunicatorManager, and pwd goes only to certAgent
     * and signAgent.
     */
    private CertAgentImpl certAgent;
    private EncryptionAgentImpl encryptionAgent;
    private KeyAgentImpl keyAgent;
    private SignAgentImpl signAgent;
    private DigestAgentImpl digestAgent;

    public ApiService(CommunicatorManager cm, byte[] pwd) {
        certAgent = new CertAgentImpl(cm, pwd);
        digestAgent = new DigestAgentImpl(cm);
        keyAgent = new KeyAgentImpl(cm);
        encryptionAgent = new EncryptionAgentImpl(cm, certAgent, keyAgent);
        signAgent = new SignAgentImpl(cm, pwd, digestAgent);
    }

    public byte[] authSymmEncrypt(byte[] plain, String label,byte[] key,String alg,byte[] iv,byte[] aad,int macLen) throws NetSignAgentException{
        return encryptionAgent.authSymmEncrypt(plain, label,key,alg,iv,aad,macLen);
    }

    public byte[] authSymmDecrypt(byte[] crypto, String label,byte[] key,String alg,byte[] iv,byte[] aad,int macLen) throws NetSignAgentException{
        return encryptionAgent.authSymmDecrypt(crypto, label,key,alg,iv,aad,macLen);
    }

    public boolean generateSymmKey(String label, String alg, boolean backup) throws NetSignAgentException{
        // The backup flag passes straight through to generateWorkKey.
        return keyAgent.generateWorkKey(label,alg,backup);
    }

    public byte[] exportSymmKey(String label) throws NetSignAgentException{
        return keyAgent.exportSymmKey(label);
    }

    public byte[][] symmEncrypt(byte[] plain, String label, String modePadding, byte[] iv) throws NetSignAgentException {
        // The agent takes iv before modePadding, the reverse of this method's parameter order.
        return encryptionAgent.symmEncrypt(plain, label, iv, modePadding);
    }

    public byte[] symmDecrypt(byte[] crypto, String label, String modePadding, byte[] iv) throws NetSignAgentException {
        return encryptionAgent.symmDecrypt(crypto, label, iv, modePadding);
    }

    public byte[][] symmEncrypt(byte[] plain, byte[] key, String alg, byte[] iv) throws NetSignAgentException {
        // Splits at the first slash, and the slash stays with the mode part:
        // "SM4/CBC/PKCS5Padding" gives "SM4" and "/CBC/PKCS5Padding". Without a slash, indexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        int first = alg.indexOf("/");
        String algKey = alg.substring(0, first);
        String modePadding = alg.substring(first);
        return encryptionAgent.symmEncrypt(plain, key, iv, algKey, modePadding);
    }

    public byte[] symmDecrypt(byte[] crypto, byte[] key, String alg, byte[] iv) throws NetSignAgentException {
        // Same split as the key-based symmEncrypt, so the mode part again starts with the slash.
        int first = alg.indexOf("/");
        String algKey = alg.substring(0, first);
        String modePadding = alg.substring(first);
        return encryptionAgent.symmDecrypt(crypto, key, iv, algKey, modePadding);
    }

    public byte[] asymmEncrypt(byte[] plain, String label, String alg, boolean raw)
            throws NetSignAgentException {
        // The agent expects (plain, alg, label, raw), so alg and label swap position relative to
        // this method.
        return encryptionAgent.asymmEncrypt(plain, alg, label, raw);
    }

    public byte[] asymmEncrypt(byte[] plain, PublicKey pubKey, String alg, boolean raw)
            throws NetSignAgentException {
        return encryptionAgent.asymmEncrypt(plain, alg, pubKey, raw);
    }

    public byte[] asymmDecrypt(byte[] crypto, String label, String alg) throws NetSignAgentException {
        return encryptionAgent.asymmDecrypt(crypto, alg, label);
    }

    public byte[] nssAsymmEncrypt(byte[] plain, String label)
            throws NetSignAgentException, ServerProcessException {
        try {
            return encryptionAgent.asymmEncryptByKeyLabel(plain, label);
        } catch (NetSignAgentException e) {
            // Only codes strictly below -100000 convert; for example, -100104 becomes
            // ServerProcessException, while -100000 and -1004 are rethrown unchanged.
            if (e.getErrorCode() < -100000) {
                throw new ServerProcessException(e.getErrorCode(), e.getMessage());
            } else {
                throw e;
            }
        }
    }

    public byte[] nssAsymmEncrypt(byte[] plain, String label, int type) throws NetSignAgentException, ServerProcessException {
        try {
            // type is forwarded unchanged to the three-argument lookup; error conversion is the
            // same as in the two-argument form.
            return encryptionAgent.asymmEncryptByKeyLabel(plain, label, type);
        } catch (NetSignAgentException e) {
            if (e.getErrorCode() < -100000) {
                throw new ServerProcessException(e.getErrorCode(), e.getMessage());
            } else {
                throw e;
            }
        }
    }

    public byte[] nssAsymmDecrypt(byte[] crypto, String label)
            throws NetSignAgentException, ServerProcessException {
        try {
            return encryptionAgent.asymmDecryptByKeyLabel(crypto, label);
        } catch (NetSignAgentException e) {
            if (e.getErrorCode() < -100000) {
                throw new ServerProcessException(e.getErrorCode(), e.getMessage());
            } else {
                throw e;
            }
        }
    }

    public int nssRawVerifyHash(byte[] digest, String signed, String algHash, String label,
                                PublicKey key, X509Certificate cert) throws NetSignAgentException, ServerProcessException {
        try {
            boolean r = signAgent.nssRawVerifyHash(digest, signed, algHash, label,
                    key, cert);
            // The boolean result maps to an int: true gives 1 and false gives -100104. A failed
            // verification therefore returns a code, while communication or server errors still
            // throw.
            return r ? 1 : -100104;
        } catch (NetSignAgentException e) {
            if (e.getErrorCode() < -100000) {
                throw new ServerProcessException(e.getErrorCode(), e.getMessage());
            } else {
                throw e;
            }
        }
    }

    public byte[] localDigest(byte[] plain, String algHash, byte[] puid, byte[] x, byte[] y) throws NetSignAgentException{

        try {
            // The catch rethrows the same exception, so this behaves as a plain delegation.
            return digestAgent.localDigest(plain, algHash, puid, x, y);
        } catch (NetSignAgentException e) {
            throw e;
        }
    }

    public boolean rawVerifyHash(byte[] digest, String signed, String algHash, X509Certificate cert) throws NetSignAgentException{
        try {
            // Uses the same server call as nssRawVerifyHash with label and key set to null,
            // leaving cert as the only key source given. Errors are not converted to
            // ServerProcessException.
            return signAgent.nssRawVerifyHash(digest,signed,algHash,null,null,cert);
        } catch (NetSignAgentException e) {
            throw e;
        }
    }
}
