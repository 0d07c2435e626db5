/*
 * Forwards SDF-style device calls (sessions, key pairs, random data and session keys, RSA and SM2
 * operations, symmetric encryption, MACs, digests and device files) to a NetSign server. Each
 * method packs its arguments into an NSMessage, sends it with sendMsg, and treats result code 1 as
 * success; any other code becomes a NetSignAgentException carrying the server's code and message.
 * NSMessage fields are reused by position rather than by meaning, and every request built here
 * puts the session id in BankName. Two maps keyed by key index hold state on the client side.
 * authCodeMap is filled by getPrivateKeyAccessRight and added to later private-key requests.
 * sessionKeyMap is filled by the generateKeyWith and import methods and added to encrypt, decrypt
 * and calculateMac, so those calls must come first; otherwise the matching request field goes out
 * as null.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.OSCCAMessageDigest;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends AgentBasic, which supplies sendMsg, logString and the paramEmpty, paramNull and
 * paramInvalid checks used throughout. The CommunicatorManager goes to that base class; the
 * ConfigAgentImpl is kept only for getDeviceInfo.
 */
public class SDFImpl extends AgentBasic {

    //directive
    private static final String FLAG_ALG_SUPPORTED = "algorithm";

    //key usage
    public static final String USAGE_SIGN = "sign";
    /**
     * Key usage values are sent in the DigestAlg field so the server can pick the signing key or
     * the encryption key stored under one key index; USAGE_BOTH is used only for the external RSA
     * private-key operation.
     */
    public static final String USAGE_ENC = "encrypt";
    public static final String USAGE_BOTH = "both";

    //key type
    public static final String KEY_TYPE_RSA = "RSA";
    public static final String KEY_TYPE_SM2 = "SM2";

    //存放sessionKey的索引号和sessionKey本身组成Map
    private Map sessionKeyMap = new HashMap();

    //存放授权码
    private Map authCodeMap = new HashMap();

    //local = true，代表使用sdk工具生成密钥对
    private static boolean local = false;

    /**
     * Read and written only by openDevice and closeDevice; no other method checks it before
     * sending a request.
     */
    private boolean init;

    /**
     * Used only to answer getDeviceInfo locally through serverInfo, without building an NSMessage.
     */
    private ConfigAgentImpl configAgent;

    /**
     * Ids returned by openSession, kept so that closeDevice can close every session still open;
     * closeSession removes entries before it contacts the server.
     */
    private List sessionList = new ArrayList();

    public SDFImpl(CommunicatorManager cm,ConfigAgentImpl configAgent) {
        super(cm);
        this.configAgent=configAgent;
    }

    /**
     * A second openDevice without a closeDevice in between fails with -1112. Opening sends nothing
     * to the server and only sets the flag.
     */
    public void openDevice() throws NetSignAgentException {
        if (init) {
            throw new NetSignAgentException(-1112, "device already opened");
        }
        init = true;
    }

    public void closeDevice() throws NetSignAgentException {
        // The flag is cleared before any session is closed, so if one closeSession throws, the
        // device counts as closed while the remaining sessions stay open and stay in sessionList.
        init = false;
        // closeSession removes from sessionList, so iterate over a copy
        List ids = new ArrayList(sessionList);
        int s = ids.size();
        for (int i = 0; i < s; i++) {
            String id = (String)ids.get(i);
            closeSession(id);
        }
    }

    public String openSession() throws NetSignAgentException {
        // session(null) asks the server for a new session, and the id comes back as the response's
        // PlainText. If the server returns no PlainText, null is added to the list as is.
        String sessionId = session(null);
        sessionList.add(sessionId);
        return sessionId;
    }

    public void closeSession(String sessionId) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        // The id is dropped from the list before the close request goes out, so a failed server
        // close still removes it from local tracking and closeDevice will not retry it.
        sessionList.remove(sessionId);
        session(sessionId);
    }

    public String getDeviceInfo(String sessionId) throws NetSignAgentException {
         // The session id is used only in the log line; the answer comes from the configuration
         // agent.
         ConsoleLogger.logString(sessionId+":getDeviceInfo");
        return configAgent.serverInfo(FLAG_ALG_SUPPORTED);
    }

    public byte[] generateRandom(String sessionId, int length, String alg) throws NetSignAgentException {
        // The condition passed to paramInvalid is true only when length is not positive and alg is
        // also empty; a valid length with no algorithm, or an algorithm with length 0, gets past
        // this line.
        paramInvalid(length <= 0 && isEmpty(alg));
        //返回值是数组，第一个是返回给调用者的数据
        byte[][] ret = generateRandom(sessionId, length, alg,"generateRandom");
        // The random bytes are the response's CryptoText; the second slot (EncKey) is not used for
        // plain random generation.
        return ret[0];
    }

    public boolean getPrivateKeyAccessRight(String sessionId, String keyIndex,
                                            String password) throws
            NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramEmpty(keyIndex,"privateKeyIndex");
        NSMessage req = cn.com.brivotia.netsign.agent.NetSignAgentUtil.createMessage("SDFPrivateKeyAccessRightProcessor");
        req.setBankName(sessionId);
        req.setBankID(keyIndex);
        // The authorisation code is the SHA1 digest of the password's bytes (platform default
        // charset), Base64-encoded; this same string is cached below and later sent as KeyHash by
        // getAuthCode.
        String authCode=Base64.encode(cn.com.brivotia.netsign.agent.NetSignAgentUtil.digest(password.getBytes(),"SHA1"));
        req.setKeyHash(authCode.getBytes());

        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("getPrivateKeyAccessRight{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("getPrivateKeyAccessRight{returnCode:" + returnCode + "}");
        // Every code other than 1 throws, so in practice the method either returns true or throws;
        // the false branch below is never reached.
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        if(returnCode==1) {
            // Cached only by key index, not by session, so an access right granted in one session
            // is also added to requests made for that index from other sessions of this instance.
            authCodeMap.put(keyIndex,authCode);
            return true;
        }else {
            return false;
        }
    }

    public void releasePrivateKeyAccessRight(String sessionId,
                                             String keyIndex) throws
            NetSignAgentException {
        // Only forgets the cached code locally; no message tells the server, and the session id is
        // not used.
        authCodeMap.remove(keyIndex);
    }

    public PublicKey exportSignPublicKeyRsa(String sessionId,String keyIndex) throws NetSignAgentException {
        // The server decodes the exported key itself; usage and type pick the signing or
        // encryption RSA key at that index.
        return exportPublicKey(sessionId,keyIndex, USAGE_SIGN,KEY_TYPE_RSA,"exportSignPublicKeyRsa");
    }

    public PublicKey exportEncPublicKeyRsa(String sessionId,String keyIndex) throws NetSignAgentException {
        return exportPublicKey(sessionId,keyIndex, USAGE_ENC,KEY_TYPE_RSA,"exportEncPublicKeyRsa");
    }

    public KeyPair generateKeyPairRsa(String sessionId,int length) throws
            NetSignAgentException {
     // With local set, generateKeyPair hands the request to CryptoUtil and no server call is made.
     if (local) {
                   return generateKeyPair(sessionId,KEY_TYPE_RSA,length);
     }

            try {
                // The server returns the public key as X.509 SubjectPublicKeyInfo bytes in slot 0
                // and the private key as PKCS#8 bytes in slot 1; both are rebuilt with the JCA RSA
                // KeyFactory. Decoding failures and a missing RSA provider both map to -100100.
                byte[][] keyPair = genKeyPair(sessionId, "RSA", length,"");
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");

                X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(keyPair[0]);
                PublicKey publicKey = keyFactory.generatePublic(publicSpec);

                PKCS8EncodedKeySpec pkcs8Enc = new PKCS8EncodedKeySpec(keyPair[1]);
                PrivateKey privateKey = keyFactory.generatePrivate(pkcs8Enc);
                return new KeyPair(publicKey, privateKey);
            } catch (InvalidKeySpecException ex) {
                throw new NetSignAgentException(-100100,"Gen RSA keyPair fail: " + ex.getMessage());
            } catch (NoSuchAlgorithmException ex) {
                throw new NetSignAgentException(-100100,"Gen RSA keyPair fail: " + ex.getMessage());
            }
    }

    public byte[] generateKeyWithIPKRsa(String sessionId,
                                        String keyIndex, int length,
                                        String newKeyIndex) throws
            NetSignAgentException {
        // The server creates a session key protected by the internal public key at keyIndex. Slot
        // 0 of the response goes back to the caller, and slot 1 is cached under newKeyIndex so
        // encrypt, decrypt and calculateMac can send it later.
        paramEmpty(sessionId,"sessionId");
        paramEmpty(keyIndex,"keyIndex");
        paramInvalid(length <= 0);
        paramEmpty(newKeyIndex,"newKeyIndex");

        // This five-argument call resolves to the String keyIndex overload, which places keyIndex
        // in EncCertDN and newKeyIndex in BankID.
        byte[][] ret =  generateRandom(sessionId,length, keyIndex,newKeyIndex,"generateKeyWithIPKRsa");
        byte[] random=ret[0];
        // An existing entry under the same newKeyIndex is silently replaced.
        sessionKeyMap.put(newKeyIndex,ret[1]);
        return random;
    }

    public byte[] generateKeyWithEPKRsa(String sessionId,
                                        PublicKey publicKey, int length,
                                        String newKeyIndex) throws
            NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramInvalid(length <= 0);
        paramEmpty(publicKey,"publicKey");
        paramEmpty(newKeyIndex,"newKeyIndex");

        // Resolves to the PublicKey overload: the external key is sent in the PublicKey field and
        // EncCertDN stays null.
        byte[][] ret = generateRandom(sessionId,length, publicKey,newKeyIndex,"generateKeyWithEPKRsa");
        byte[] random=ret[0];
        sessionKeyMap.put(newKeyIndex,ret[1]);
        return random;
    }

    public boolean importKeyWithISKRsa(String sessionId,
                                       String decKeyIndex,
                                       byte[] keyCrypto,
                                       String newKeyIndex) throws
            NetSignAgentException {
        // decKeyIndex selects the internal private key that decrypts keyCrypto, and its cached
        // authorisation code, if any, goes along as KeyHash. KEK index and algorithm are null, so
        // SymmetricalAlg is left unset.
        byte[] ret = importKey(sessionId,keyCrypto,decKeyIndex,null,null,
            newKeyIndex,
                "importKeyWithISKRsa");
        // importKey throws on any server error, so false comes back only when the server reports
        // success but returns no EncKey.
        if (ret == null) {
            return false;
        }
        else {
            sessionKeyMap.put(newKeyIndex,ret);
            return true;
        }
    }

    public byte[] exchangeDigitEnvelopeBaseOnRsa(String sessionId,
                                                 String decKeyIndex,
                                                 PublicKey encKey,
                                                 byte[] keyCrypto) throws
            NetSignAgentException {
        return null;
    }

    public PublicKey exportSignPublicKeyEcc(String sessionId,String keyIndex) throws NetSignAgentException {
        // Same export request as the RSA variants, with SymmetricalAlg set to "SM2".
        return exportPublicKey(sessionId,keyIndex, USAGE_SIGN, KEY_TYPE_SM2,"exportSignPublicKeyEcc");
    }

    public PublicKey exportEncPublicKeyEcc(String sessionId,String keyIndex) throws NetSignAgentException {
        return exportPublicKey(sessionId,keyIndex, USAGE_ENC, KEY_TYPE_SM2,"exportEncPublicKeyEcc");
    }

    public KeyPair generateKeyPairEcc(String sessionId, String alg,
                                      int length) throws
            NetSignAgentException {
       // The alg argument is ignored; key type is always SM2 here, with the server generating the
       // pair unless local is set.
       return generateKeyPair(sessionId,KEY_TYPE_SM2,length);
    }

    public byte[] generateKeyWithIPKEcc(String sessionId, String keyIndex,
                                        int length, String newKeyIndex) throws
            NetSignAgentException {
        paramInvalid(length <= 0);
        paramEmpty(sessionId,"sessionId");
        paramEmpty(keyIndex,"keyIndex");
        paramEmpty(newKeyIndex,"newKeyIndex");

        // Same flow as the RSA internal-public-key variant: slot 0 is returned, and slot 1 is
        // cached under newKeyIndex.
        byte[][] ret = generateRandom(sessionId,length, keyIndex,newKeyIndex,"generateKeyWithIPKEcc");
        byte[] random=ret[0];
        sessionKeyMap.put(newKeyIndex,ret[1]);
        return random;
    }

    public byte[] generateKeyWithEPKEcc(String sessionId,
                                        int length, String alg,
                                        PublicKey pubKey,
                                        String newKeyIndex) throws
            NetSignAgentException {
        paramInvalid(length <= 0);
        paramEmpty(sessionId,"sessionId");
        paramEmpty(pubKey,"publicKey");
        paramEmpty(newKeyIndex,"newKeyIndex");
        // The alg argument is not sent; only the length, the external key and the new index reach
        // the server.
        byte[][] ret =  generateRandom(sessionId, length, pubKey,newKeyIndex,"generateKeyWithEPKEcc");
        byte[] random=ret[0];
        sessionKeyMap.put(newKeyIndex,ret[1]);
        return random;
    }

    public boolean importKeyWithISKEcc(String sessionId, String keyIndex,
                                       byte[] keyCrypto,
                                       String newKeyIndex) throws
            NetSignAgentException {
        // keyIndex names the internal SM2 private key used to decrypt keyCrypto; the resulting
        // EncKey is cached exactly as in the RSA import.
        byte[] ret = importKey(sessionId,keyCrypto,keyIndex,null,null,
                newKeyIndex,
                "importKeyWithISKEcc");
        if (ret == null) {
            return false;
        }
        else {
            sessionKeyMap.put(newKeyIndex,ret);
            return true;
        }
    }

    public byte[][] SDFGenerateAgreementDataWithECC(String sessionId,
                                                    String priIndex,
                                                    String reqId) throws
            NetSignAgentException {
        // Fields carried: session in BankName, private key index in BankID, requester id in
        // SignCertDN.
        NSMessage req = NetSignAgentUtil.createMessage("SDFGenerateAgreementDataWithECCProcessor");
        req.setBankName(sessionId);
        req.setBankID(priIndex);
        req.setSignCertDN(reqId);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("externalPublicKeyOperationRsa{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("externalPublicKeyOperationRsa{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // The three response fields are returned in fixed order PlainText, EncKey, HashValue, and
        // callers index into the array by that order.
        return new byte[][]{
                res.getPlainText(),
                res.getEncKey(),
                res.getHashValue()
        };
    }

    public byte[][] SDFGenerateAgreementDataAndKeyWithECCProcessor(String
            sessionId,
            String
            priIndex,
            String
            reqId,
            String
            respId,
            byte[]
            reqPub,
            byte[]
            reqPubTemp) throws
            NetSignAgentException {
        // Besides the ids, the requester's public key travels in PlainText and its temporary
        // public key in EncKey.
        NSMessage req = NetSignAgentUtil.createMessage("SDFGenerateAgreementDataAndKeyWithECCProcessor");
        req.setBankName(sessionId);
        req.setBankID(priIndex);
        req.setSignCertDN(reqId);
        req.setEncCertDN(respId);
        req.setPlainText(reqPub);
        req.setEncKey(reqPubTemp);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("externalPublicKeyOperationRsa{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("externalPublicKeyOperationRsa{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // Five fields in fixed order: PlainText, EncKey, HashValue, KeyHash, CryptoText.
        return new byte[][]{
                res.getPlainText(),
                res.getEncKey(),
                res.getHashValue(),
                res.getKeyHash(),
                res.getCryptoText()
        };
    }

    public byte[][] SDFGenerateKeyWithECC(String sessionId,
                                          String respId,
                                          byte[] respPub,
                                          byte[] respPubTemp,
                                          byte[] agreeData,
                                          byte[] agreeKey
                                          ) throws NetSignAgentException {
        NSMessage req = NetSignAgentUtil.createMessage(
                "SDFGenerateKeyWithECCProcessor");
        req.setBankName(sessionId);
        // The mapping does not follow parameter order: respPub goes in PlainText, respPubTemp in
        // CryptoText, agreeKey in HashValue and agreeData in KeyHash.
        req.setEncCertDN(respId);
        req.setPlainText(respPub);
        req.setCryptoText(respPubTemp);
        req.setHashValue(agreeKey);
        req.setKeyHash(agreeData);

        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("externalPublicKeyOperationRsa{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("externalPublicKeyOperationRsa{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // Two fields in fixed order: KeyHash first, then CryptoText.
        return new byte[][]{
                res.getKeyHash(),
                res.getCryptoText()
        };

    }

    public byte[] exchangeDigitEnvelopeBaseOnEcc(String sessionId,
                                                 String decKeyIndex,
                                                 String alg,
                                                 PublicKey pubKey,
                                                 byte[] keyCrypto) throws
            NetSignAgentException {
        return null;
    }

    public byte[] generateKeyWithKEK(String sessionId, int length,
                                     String symmAlg, String kekIndex
                                     ) throws
            NetSignAgentException {
        paramInvalid(length <= 0);
        paramEmpty(sessionId,"sessionId");
        paramEmpty(symmAlg,"symmAlg");
        paramEmpty(kekIndex,"kekIndex");
        //返回值是数组，第一个是返回给调用者的数据
        byte[][] ret = generateRandom(sessionId,length, null,null,null,null,kekIndex,symmAlg,"generateKeyWithKEK");
        // Only slot 0 is returned; unlike the other generateKeyWith methods, nothing is cached in
        // sessionKeyMap here.
        byte[] random=ret[0];
        return random;
    }

    public boolean importKeyWithKEK(String sessionId, String alg,
                                    String kekIndex,
                                    byte[] keyCrypto,
                                    String newKeyIndex) throws
            NetSignAgentException {
        // The encrypting key is named by kekIndex and alg through SymmetricalAlg rather than by an
        // internal certificate index, so EncCertDN is null.
        byte[] ret =  importKey(sessionId,keyCrypto,null,kekIndex,alg,newKeyIndex,
                "importKeyWithKEK");
        if (ret == null) {
            return false;
        }
        else {
            sessionKeyMap.put(newKeyIndex,ret);
            return true;
        }
    }

    public boolean importKey(String sessionId, byte[] key,
                             String newKeyIndex)
            throws NetSignAgentException {
        // Sends the key bytes in PlainText under newKeyIndex. The response carries no key
        // material, so nothing is added to sessionKeyMap and later symmetric calls for that index
        // send a null EncKey.
        return importKey(sessionId,key,newKeyIndex,"importKeyWithKEK");
    }

    public boolean destroyKey(String sessionId, String keyIndex) throws
            NetSignAgentException {
        // Only the local copy is removed and true is always returned; the server is not told.
        sessionKeyMap.remove(keyIndex);
        return true;
    }

    public byte[] externalPublicKeyOperationRsa(String sessionId, PublicKey pubKey,byte[] data) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramEmpty(pubKey,"public key");
        NSMessage req = NetSignAgentUtil.createMessage("SDFPublicKeyOperationProcessor");
        req.setBankName(sessionId);
        // data is not checked here; it goes in PlainText with the key object, and the result is
        // read from CryptoText.
        req.setPlainText(data);
        req.setPublicKey(pubKey);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("externalPublicKeyOperationRsa{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("externalPublicKeyOperationRsa{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return res.getCryptoText();
    }

    public byte[] externalPrivateKeyOperationRsa(String sessionId,
                                                 PrivateKey priKey,
                                                 byte[] data) throws NetSignAgentException {
       // The private key's encoded bytes travel in PlainText; keyIndex is null, so no
       // authorisation code is attached.
       return privateKeyOperation(sessionId,priKey,null,data,USAGE_BOTH,"externalPrivateKeyOperationRsa");
    }

    public byte[] internalPublicKeyOperationRsa(String sessionId,
                                                String keyIndex,
                                                byte[] data) throws
            NetSignAgentException {
        // USAGE_SIGN tells the server to use the signing public key stored at keyIndex.
        return publicKeyOperation(sessionId,keyIndex,data,USAGE_SIGN,"internalPublicKeyOperationRsa");
    }

    public byte[] internalPrivateKeyOperationRsa(String sessionId,
                                                 String keyIndex,
                                                 byte[] data) throws
            NetSignAgentException {
        // Uses the signing private key at keyIndex; the authorisation code cached for that index,
        // if any, is sent as KeyHash.
        return privateKeyOperation(sessionId,null,keyIndex,data,USAGE_SIGN,"internalPrivateKeyOperationRsa");
    }

    public byte[] internalPublicKeyEncrypt(String sessionId, String keyIndex,
                                           byte[] data) throws
            NetSignAgentException {
        // Same as the internal RSA public-key operation but with USAGE_ENC, selecting the
        // encryption key at keyIndex.
        return publicKeyOperation(sessionId,keyIndex,data,USAGE_ENC,"internalPublicKeyEncrypt");
    }

    public byte[] internalPrivateKeyDecrypt(String sessionId, String keyIndex,
                                            byte[] data) throws
            NetSignAgentException {
        // USAGE_ENC selects the encryption private key at keyIndex; the input goes in CryptoText
        // and the result comes back from PlainText.
        return privateKeyOperation(sessionId,null,keyIndex,data,USAGE_ENC,"internalPrivateKeyDecrypt");
    }

    public byte[] externalSignEcc(String sessionId, String alg,
                          PrivateKey priKey,
                          byte[] plain) throws NetSignAgentException {
        // plain goes unchanged into the HashValue field; no hashing happens here, and makeDigest
        // is where SM3 digests, including the Z-prefixed form, are produced.
        return rawSignHash(sessionId,null,priKey,plain,alg,"externalSignEcc");
    }

    public boolean externalVerifyEcc(String sessionId, String alg,
                                     PublicKey pubKey,
                                     byte[] digest,
                                     byte[] signed) throws
            NetSignAgentException {
        // The alg argument is not sent; verification uses only the supplied public key.
        return rawVerify(sessionId,pubKey,null,digest,signed,"externalVerifyEcc");
    }

    public byte[] internalSignEcc(String sessionId, String keyIndex,
                                  byte[] plain) throws NetSignAgentException {
        // The algorithm is fixed to "SM2", and the cached authorisation code for keyIndex is
        // looked up through rawSignHash's certId.
        return rawSignHash(sessionId,keyIndex,null,plain,KEY_TYPE_SM2,"internalSignEcc");
    }

    public boolean internalVerifyEcc(String sessionId, String keyIndex,
                                     byte[] digest,
                                     byte[] signed) throws
            NetSignAgentException {
        return rawVerify(sessionId, null, keyIndex, digest, signed,"internalVerifyEcc");
    }

    public byte[] externalEncryptEcc(String sessionId, String alg,
                             PublicKey pubKey,
                             byte[] plain) throws NetSignAgentException {
        // Passes the public key object and a null index, so the server encrypts with the external
        // key.
        return asymEncrypt(sessionId,alg,pubKey,null,plain,"externalEncryptEcc");
    }

    public byte[] externalDecryptEcc(String sessionId, String alg,
                             PrivateKey priKey,
                             byte[] crypto) throws NetSignAgentException {
        // asymDecrypt sends the private key's encoding and alg; this is its only caller, and it
        // passes a null index.
        return asymDecrypt(sessionId,alg,priKey,null,crypto,"externalDecryptEcc");
    }

    public byte[] internalEncryptEcc(String sessionId, String alg, String keyIndex,
                             byte[] plain) throws NetSignAgentException {
        // Passes a null public key and the index, which asymEncrypt places in EncCertDN.
        return asymEncrypt(sessionId,alg,null,keyIndex,plain,"internalEncryptEcc");

    }

    public byte[] internalDecryptEcc(String sessionId, String alg, String keyIndex,
                             byte[] crypto) throws NetSignAgentException {
        // Unlike externalDecryptEcc, this builds its own request for the asymmetric decrypt
        // processor so it can send the key index and its cached authorisation code; the alg
        // argument is not sent.
        paramEmpty(sessionId,"sessionId");
        paramEmpty(keyIndex,"keyIndex");
        paramEmpty(crypto,"crypto");
        NSMessage req=NetSignAgentUtil.createMessage("SDFAsymDecryptProcessor");
        req.setBankName(sessionId);
        req.setCryptoText(crypto);
        req.setEncCertDN(keyIndex);
        req.setKeyHash(getAuthCode(keyIndex));
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("internalEncryptEcc{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("internalEncryptEcc{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return res.getPlainText();
        }
    }

    /**
     * Symmetric encryption with a session key set up earlier under keyIndex.
     */
    public byte[] encrypt(String sessionId, String keyIndex, String alg, byte[] IV, byte[] plain) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramEmpty(keyIndex,"keyIndex");
        paramNull(plain,"plain");
        NSMessage req=NetSignAgentUtil.createMessage("SDFSymmEncryptProcessor");
        req.setBankName(sessionId);
        req.setPlainText(plain);
        req.setEncCertDN(keyIndex);
        req.setSymmetricalAlg(alg);
        req.setKeyHash(IV);//Initial value
        // Fetches the session key cached under keyIndex by a generateKeyWith or import call; if
        // none exists, EncKey is sent as null. alg and IV are not checked and may be null.
        req.setEncKey((byte[])sessionKeyMap.get(keyIndex));
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("encrypt{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("encrypt{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return res.getCryptoText();
        }
    }

    public byte[] decrypt(String sessionId, String keyIndex, String alg, byte[] IV, byte[] crypto) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramEmpty(keyIndex,"keyIndex");
        paramNull(crypto,"plain");
        NSMessage req=NetSignAgentUtil.createMessage("SDFSymmDecryptProcessor");
        req.setBankName(sessionId);
        req.setCryptoText(crypto);
        req.setEncCertDN(keyIndex);
        req.setSymmetricalAlg(alg);
        req.setKeyHash(IV);//Initial value
        // Same lookup as encrypt, so decrypt must use the index whose key was cached for the
        // matching encrypt.
        req.setEncKey((byte[])sessionKeyMap.get(keyIndex));
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decrypt{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decrypt{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return res.getPlainText();
        }
    }

    /**
     * MAC over plain with the cached session key; unlike encrypt and decrypt, alg is required and
     * plain is not checked.
     */
    public byte[][] calculateMac(String sessionId, String keyIndex, String alg, byte[] IV, byte[] plain) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramEmpty(keyIndex,"keyIndex");
        paramEmpty(alg,"alg");
        NSMessage req=NetSignAgentUtil.createMessage("SDFCalculateMACProcessor");
        req.setBankName(sessionId);
        req.setPlainText(plain);
        req.setEncCertDN(keyIndex);
        req.setSymmetricalAlg(alg);
        req.setKeyHash(IV);//Initial value
        req.setEncKey((byte[])sessionKeyMap.get(keyIndex));
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decrypt{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decrypt{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            // Result order is fixed: CryptoText first, then KeyHash.
            byte[][] resultBs = new byte[][]{
                    res.getCryptoText(),
                    res.getKeyHash()
            };
            return resultBs;
        }
    }

    public byte[] makeDigest(String sessionId,byte[] plain ,String alg,PublicKey pubKey,String certId,byte[] puid,boolean withZ) throws NetSignAgentException {
       // Without Z the digest is computed locally by OSCCAMessageDigest.localDigest using alg,
       // with no server call; any exception is wrapped as -1111.
       if(!withZ) {
           try {
            byte[] digest = OSCCAMessageDigest.localDigest(plain,alg);
            return digest;
           }catch(Exception e ) {
               throw new NetSignAgentException(-1111,e.getMessage());
           }
       }
       // With Z, the SM2 public key is needed; when none is given, it is fetched from the server
       // as the signing public key for certId, which costs a round trip.
       if(pubKey==null) {
           pubKey=exportSignPublicKeyEcc(sessionId,certId);
       }
       // On this path alg is ignored; SM3DigestWithId always uses SM3.
       return SM3DigestWithId(plain,pubKey,puid);
    }

    public void hashInit(String sessionId, String alg, PublicKey pubKey, byte[] pucId, byte[] plain) throws NetSignAgentException {
        // no-op
    }

    public byte[] hashUpdate(String sessionId, byte[] plain) throws NetSignAgentException {
        return null;
    }

    public byte[] hashFinal(String sessionId) throws NetSignAgentException {
        return null;
    }

    public boolean createFile(String sessionId, String fileName) throws NetSignAgentException {
         // Create, write and delete ignore the response data and return true, because
         // fileOperation throws on any failure.
         fileOperation(sessionId,fileName, OP_CREATE_FILE, null, 0, 0,"createFile");
         return true;
    }

    public byte[] readFile(String sessionId, String fileName, int offset,
                   int length) throws NetSignAgentException {
            // Returns the response PlainText holding length bytes read from offset.
            return fileOperation(sessionId,fileName, OP_READ_FILE, null, offset, length,"readFile");
    }

    public boolean writeFile(String sessionId, String fileName, int offset,
                     int length,
                     byte[] msg) throws NetSignAgentException {
        // The message is sent in PlainText, and offset and length are packed into DigestAlg by
        // fileOperation.
        fileOperation(sessionId,fileName, OP_WRITE_FILE, msg, offset, length,"writeFile");
        return true;
    }

    public boolean deleteFile(String sessionId, String fileName) throws
            NetSignAgentException {
        fileOperation(sessionId,fileName, OP_DELETE_FILE, null, 0, 0,"deleteFile");
        return true;
    }
    /**
     * Operation codes written as the first field of the DigestAlg string; they must match what the
     * server's file processor expects.
     */
    private final static int OP_CREATE_FILE=0x1;
    private final static int OP_READ_FILE=0x2;
    private final static int OP_WRITE_FILE=0x3;
    private final static int OP_DELETE_FILE=0x4;
    //create、read、write、delete文件共用一个消息处理器，操作类型、offset、length放在DigestAlg中
    private byte[] fileOperation(String sessionId,String fileName,int operation,byte[] content,int offset,int length, String method) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramEmpty(fileName,"fileName");
        NSMessage req=NetSignAgentUtil.createMessage("SDFFileOperationProcessor");
        req.setBankName(sessionId);
        req.setBankID(fileName);
        req.setPlainText(content);
        // The packed form is "op;offset;length"; for example, writeFile with offset 16 and length
        // 32 sends "3;16;32", and create and delete send "1;0;0" and "4;0;0".
        req.setDigestAlg(""+operation+";"+offset+";"+length);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return res.getPlainText();
        }
    }

    /**
     * keyIndex goes in EncCertDN, as for the internal decrypt. alg goes in SignCertType.
     */
    private byte[] asymEncrypt(String sessionId, String alg,
                               PublicKey publicKey,
                               String keyIndex,
                               byte[] plain,String method) throws NetSignAgentException {
        // Callers pass either a public key or a key index, leaving the other null; this method
        // does not enforce that only one is set.
        paramEmpty(sessionId, "sessionId");
        paramNull(plain, "plain");
        NSMessage req = NetSignAgentUtil.createMessage("SDFAsymEncryptProcessor");
        req.setBankName(sessionId);
        req.setPlainText(plain);
        req.setPublicKey(publicKey);
        req.setEncCertDN(keyIndex);
        req.setSignCertType(alg);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return res.getCryptoText();
        }
    }
    private byte[] asymDecrypt(String sessionId, String alg,
                               PrivateKey privateKey,
                               String keyIndex,
                               byte[] crypto,String method) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramEmpty(crypto,"crypto");
        NSMessage req=NetSignAgentUtil.createMessage("SDFPrivateKeyOperationProcessor");
        req.setBankName(sessionId);
        req.setCryptoText(crypto);
        // The PrivateKey's standard encoding goes in PlainText only when a key object is given;
        // otherwise the field stays unset.
        if(privateKey!=null) {
            req.setPlainText(privateKey.getEncoded());
        }
        req.setSignCertType(alg);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return res.getPlainText();
        }
    }

    /**
     * Raw signature over a value the caller already hashed; certId names an internal key, or
     * privateKey carries an external one.
     */
    private byte[] rawSignHash(String sessionId, String certId,
                               PrivateKey privateKey,
                               byte[] digest,String alg,String method) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        NSMessage req=NetSignAgentUtil.createMessage("SDFRawSignHashProcessor");
        req.setBankName(sessionId);
        req.setHashValue(digest);
        req.setSignCertDN(certId);
        // certId is used both as the key name and to look up the cached authorisation code; for
        // external signing, certId is null, so KeyHash is whatever getAuthCode returns for null.
        req.setKeyHash(getAuthCode(certId));
        if(privateKey!=null) {
            req.setPlainText(privateKey.getEncoded());
        }
        req.setSignCertType(alg);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return res.getCryptoText();
        }
    }



    /**
     * Shared key-pair generation for RSA and SM2, either locally through CryptoUtil or through the
     * server's key-pair processor.
     */
    private KeyPair generateKeyPair(String sessionId, String alg, int length) throws
            NetSignAgentException {
        // 本地生成密钥对
        if (local) {
            try {
               return CryptoUtil.generateKeyPair(alg,length);
            } catch (Exception e) {
                // Any local failure becomes an exception without a numeric code, and its message
                // names RSA whichever algorithm was requested.
                throw new NetSignAgentException(sessionId +" generate RSA keypair failed");
            }
        }
         // Matching is by substring after upper-casing: "rsa" and "RSA" take the RSA branch, and
         // anything else, such as "SM2", takes the SM2 branch.
         if (alg.toUpperCase().indexOf(KEY_TYPE_RSA)>-1) {
             try {
                 byte[][] keyPair = genKeyPair(sessionId, KEY_TYPE_RSA, length,"");
                 KeyFactory keyFactory = KeyFactory.getInstance("RSA");

                 X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(keyPair[0]);
                 PublicKey publicKey = keyFactory.generatePublic(publicSpec);

                 PKCS8EncodedKeySpec pkcs8Enc = new PKCS8EncodedKeySpec(keyPair[1]);
                 PrivateKey privateKey = keyFactory.generatePrivate(pkcs8Enc);
                 return new KeyPair(publicKey, privateKey);
             } catch (InvalidKeySpecException ex) {
                 throw new NetSignAgentException(-100100,"Gen RSA keyPair fail: " + ex.getMessage());
             } catch (NoSuchAlgorithmException ex) {
                 throw new NetSignAgentException(-100100,"Gen RSA keyPair fail: " + ex.getMessage());
             }
         }else {
             try {
                 // For SM2, the server's slot 0 and slot 1 bytes are handed directly to the JCE
                 // SM2 key classes rather than through a KeyFactory; an InvalidKeyException maps
                 // to -100100.
                 byte[][] keyPair = genKeyPair(sessionId, KEY_TYPE_SM2, length,"");
                 JCESM2PublicKey jcePubk = new JCESM2PublicKey(
                         keyPair[0]);
                 JCESM2PrivateKey jcePrik = new JCESM2PrivateKey(
                         keyPair[1]);
                 return new KeyPair(jcePubk, jcePrik);
            } catch (InvalidKeyException e1) {
                throw new NetSignAgentException(-100100,"Gen SM2 keyPair fail: " + e1.getMessage());
            }
        }
    }


    /**
     * privateKey and keyIndex are alternatives: external calls pass the key object and a null
     * index, and internal calls pass the index and a null key.
     */
    private byte[] privateKeyOperation(String sessionId, PrivateKey privateKey,String keyIndex,byte[] data,String keyUsage, String method) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramEmpty(data,"data");
        NSMessage req=NetSignAgentUtil.createMessage("SDFPrivateKeyOperationProcessor");
        req.setBankName(sessionId);
        if(privateKey!=null) {
            req.setPlainText(privateKey.getEncoded());
        }
        // Input is sent as CryptoText and the output is read from PlainText, the reverse of
        // publicKeyOperation.
        req.setCryptoText(data);
        req.setBankID(keyIndex);
        req.setDigestAlg(keyUsage);// key usage
        // With a null keyIndex, getAuthCode returns null unless a code was cached under a null
        // key.
        req.setKeyHash(getAuthCode(keyIndex));
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return res.getPlainText();
        }
    }
    /**
     * Internal public-key operations only; the key index is required, and keyUsage selects the
     * sign or encrypt key.
     */
    private byte[] publicKeyOperation(String sessionId, String keyIndex,byte[] data,String keyUsage,String method) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramEmpty(keyIndex,"keyIndex");
        paramEmpty(data,"data");
        NSMessage req=NetSignAgentUtil.createMessage("SDFPublicKeyOperationProcessor");
        req.setBankName(sessionId);
        req.setPlainText(data);
        req.setBankID(keyIndex);
        req.setDigestAlg(keyUsage);// key usage
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            return res.getCryptoText();
        }
    }

    /**
     * keyIndex goes in SignCertDN, as for the internal sign. A
     * failed verification throws; it is not reported as false.
     */
    private boolean rawVerify(String sessionId, PublicKey publicKey,String keyIndex,
                             byte[] digest,byte[] signed,String method) throws NetSignAgentException {
        paramEmpty(sessionId,"sessionId");
        paramEmpty(digest,"digest");
        paramEmpty(signed,"signed");
        NSMessage req=NetSignAgentUtil.createMessage("SDFRawVerifyHashProcessor");
        req.setBankName(sessionId);
        // The digest travels in PlainText and the signature in CryptoText; the key is either the
        // PublicKey object or the internal index.
        req.setPlainText(digest);
        req.setCryptoText(signed);
        req.setPublicKey(publicKey);
        req.setSignCertDN(keyIndex);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            if(returnCode==1) {
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * Plain key import with no decrypting key: the key bytes go in PlainText, and the response's
     * data is ignored.
     */
    private boolean importKey(String sessionId, byte[] key,String newKeyIndex,String method) throws NetSignAgentException {
        NSMessage req = NetSignAgentUtil.createMessage("SDFImportKeyProcessor");
        req.setBankName(sessionId);
        req.setPlainText(key);
        req.setBankID(newKeyIndex);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            if(returnCode==1) {
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * Encrypted key import: the key is unwrapped either by the internal key at certId (with its
     * authorisation code) or by the KEK named by kekIndex and symmAlg; the server's EncKey is
     * returned for the caller to cache.
     */
    private byte[] importKey(String sessionId, byte[] crypto,String certId,String kekIndex,String symmAlg,
                                String newKeyIndex,
                                String method) throws NetSignAgentException {
        NSMessage req = NetSignAgentUtil.createMessage("SDFImportKeyProcessor");
        req.setBankName(sessionId);
        req.setCryptoText(crypto);
        req.setEncCertDN(certId);
        // Sets SymmetricalAlg only when kekIndex is non-null, so ISK imports leave it unset.
        setLabelAlg2SymmAlg(req,kekIndex,symmAlg);
        req.setBankID(newKeyIndex);
        req.setKeyHash(getAuthCode(certId));
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            if(returnCode==1) {
                return res.getEncKey();
            }else {
                return null;
            }
        }
    }
    private PublicKey exportPublicKey(String sessionId,String keyIndex, String usage,String type,String method) throws NetSignAgentException {
        // Only the key index is checked; sessionId goes out as given.
        paramEmpty(keyIndex, "PublicKeyIndex");
        NSMessage req = NetSignAgentUtil.createMessage("SDFExportPublicKeyProcessor");
        req.setBankName(sessionId);
        req.setBankID(keyIndex);
        req.setDigestAlg(usage);
        req.setSymmetricalAlg(type);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            // The key object is produced by NSMessage.getPublicKey from the response; this class
            // does no decoding of its own.
            PublicKey pubKey = res.getPublicKey();
            return pubKey;
        }
    }

    /**
     * Generates a key protected by an external public key: index and key are passed, and EncCertDN
     * and label are left null.
     */
    private byte[][] generateRandom(String sessionId,int length,PublicKey publicKey,String newKeyIndex,String method) throws NetSignAgentException {
        return generateRandom(sessionId, length, null, newKeyIndex, publicKey, null, null, null,method);
    }

    /**
     * Generates a key protected by an internal key: keyIndex is passed as certId, which ends up in
     * EncCertDN.
     */
    private byte[][] generateRandom(String sessionId,int length,String keyIndex,String newKeyIndex,String method) throws NetSignAgentException {
        return generateRandom(sessionId, length, null, newKeyIndex, null, keyIndex, null, null,method);
    }

    /**
     * Plain random data: only the random algorithm and length are sent.
     */
    private byte[][] generateRandom(String sessionId,int length,String randomAlg,String method) throws NetSignAgentException {
        return generateRandom(sessionId, length, randomAlg, null, null, null, null, null,method);
    }

    private byte[][] generateRandom(String sessionId,int length,
                                String randomAlg,
                                String newKeyIndex,
                                PublicKey publicKey,
                                String certId,
                                String label,
                                String encAlg,
                                String method) throws NetSignAgentException {
        // Single request builder for all random and session-key generation; unused arguments are
        // passed as null, and the server tells the cases apart by which fields are present.
        NSMessage req = NetSignAgentUtil.createMessage("SDFGenerateRandomProcessor");
        req.setBankName(sessionId);
        req.setSignCertDN(randomAlg);
        // A length of zero or less leaves DigestAlg unset rather than sending "0".
        setLength2DigestAlg(req,length);
        req.setBankID(newKeyIndex);
        req.setPublicKey(publicKey);
        req.setEncCertDN(certId);
        setLabelAlg2SymmAlg(req,label,encAlg);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method+" {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            // Slot 0 is CryptoText, returned to callers; slot 1 is EncKey, which the
            // generateKeyWith callers cache as the session key.
            return new byte[][]{
                    res.getCryptoText(),
                    res.getEncKey()
            };
        }
    }
    /**
     * One request handles both opening and closing: openSession passes null and closeSession
     * passes the existing id. The id in the response is decoded with the platform default charset.
     */
    private String session(String sessionId) throws NetSignAgentException {
        NSMessage req = NetSignAgentUtil.createMessage("SDFSessionProcessor");
        req.setBankName(sessionId);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("openSession{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("openSession{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            byte[] ret = res.getPlainText();
            if (ret != null) {
                return new String(ret);
            }
            else {
                return null;
            }
        }
    }

    private static void setLength2DigestAlg(NSMessage req,int length) {
        // For example, length 32 sets DigestAlg to "32", while 0 or a negative value sends
        // nothing.
        if(length>0) {
            req.setDigestAlg(""+length);
        }
    }
    private static void setLabelAlg2SymmAlg(NSMessage req,String label,String encAlg) {
        // Without a label nothing is set; a null algorithm becomes empty, so label "5" with no
        // algorithm gives "5:".
        if(label!=null) {
            if(encAlg==null)encAlg="";
            req.setSymmetricalAlg(label+":"+encAlg);
        }
    }
    /**
     * Returns the bytes of the cached Base64 string, or null when no access right was obtained for
     * keyIndex, in which case the request carries no KeyHash.
     */
    private byte[] getAuthCode(String keyIndex) {
        String ac=(String)authCodeMap.get(keyIndex);
        if(ac==null)return null;
        return ac.getBytes();
    }

    private byte[] SM3DigestWithId(byte[] plain, PublicKey publicKey,byte[] puid) {
        // The SM3-with-identity digest needs the public key's X and Y coordinates;
        // NetSignAgentUtil.DEFAULT_PUID is used when the caller gives no identity.
        byte[][] xy=OSCCAMessageDigest.extractXY(publicKey);
        if(puid ==null) puid = NetSignAgentUtil.DEFAULT_PUID;
        byte []x=(byte[])xy[0];
        byte []y=(byte[])xy[1];
        return OSCCAMessageDigest.SM3Digest(puid, x, y, plain);
    }



    private byte[][] genKeyPair(String sessionId,String alg, int length, String method) throws NetSignAgentException {
        paramEmpty(sessionId, "sessionId");
        NSMessage req = NetSignAgentUtil.createMessage("SDFGenerateKeyPairProcessor");
        req.setBankName(sessionId);
        // Key length travels as a decimal string in SignCertDN and the algorithm name in
        // SignCertType, with the UsedTSA flag set on every key-pair request.
        req.setSignCertDN(String.valueOf(length));
        req.setSignCertType(alg);
        req.setUsedTSA(true);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString(method + " {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString(method + " {returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        } else {
            // The order matters to generateKeyPair and generateKeyPairRsa: slot 0 (CryptoText) is
            // decoded as the public key and slot 1 (HashValue) as the private key.
            byte[][] keyPair = new byte[2][];
            keyPair[0]= res.getCryptoText();
            keyPair[1]= res.getHashValue();
            return keyPair;
        }
    }



}
