package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import unnamed.Request;
import unnamed.Response;

/**
 * Unsymmetric encryption interface
 */
public class UnSymmEncryptionProcessor implements NetSignProcessor {

    /**
     * The channel is set through setChannel, which the framework calls on the processor.
     */
    private ServerChannel channel = null;

    private NetSignRequest nsreq = null;

    private NSMessage request = null;

    private NSMessage res = null;

    private String failedMsg = null;

    /**
     * The plain text is the input to encrypt and the output of decrypt.
     */
    private byte[] plainText = null;

    /**
     * The DN names the certificate whose key is used for encryption.
     */
    private String encDN = null;

    /**
     * The public key is used by the encrypt path and is loaded by getEncKey.
     */
    private PublicKey pubk = null;

    /**
     * The private key is used by the decrypt path and is loaded by getDecKey.
     */
    private PrivateKey prik = null;

    private String mod = null;

    /**
     * The cipher text is the output of encrypt and the input to decrypt.
     */
    private byte[] cryptoText = null;

    public UnSymmEncryptionProcessor() {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe import cn.com.brivotia.isfw2 cannot be resolved\n\tThe hierarchy of the type UnSymmEncryptionProcessor is inconsistent\n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    /**
     * Do process
     *
     * @param request
     *            Request
     * @return Response
     */
    public Response process(Request request) {
        throw new Error("Unresolved compilation problems: \n\tResponse cannot be resolved to a type\n\tRequest cannot be resolved to a type\n");
    }

    /**
     * Encrypt
     *
     */
    private void encrypt() throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Decrypt
     *
     */
    private void decrypt() throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Get the enc key
     */
    private void getEncKey() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Get the dec key
     */
    private void getDecKey() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * set channel
     */
    @Override
    public void setChannel(ServerChannel channel) {
        throw new Error("Unresolved compilation problem: \n");
    }
}
