package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.AsymmKeyResult;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.util.AsymmKeyConvertor;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.lang.reflect.InvocationTargetException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * NSSAgent client API class.
 * Key pair management, raw signature and asymmetric encryption operations.
 */
public class NSSAgent extends NetSignAgent {

    public static String KEYTYPE_SM2 = "SM2";
    public static String KEYTYPE_RSA = "RSA";

    /**
     * Initialize the NSSAgent client. The method must be called before using client APIs.
     *
     * @param svcList cannot be null or empty
     * @param usePool whether a connection pool is used; the pool size is taken from the first service
     * @return 1 when initialization succeeds; -1026 when svcList is null or empty
     */
    public static int initialize(NetSignService[] svcList, boolean usePool) {
        // Returns before changing any pool setting or service registration.
        if (svcList == null || svcList.length == 0) {
            return -1026;
        }
        NetSignAgentRes.setUseConnectionPool(usePool);
        if (usePool) {
            // The pool size comes from the first service only. The sizes of the other services are
            // not used.
            NetSignAgentRes.setMaxPoolSize(svcList[0].getPoolSize());
        }
        // The manager is created only once. Calling initialize again adds the new services to
        // those already registered, and does not replace them.
        if (cm == null) {
            cm = new CommunitorManager(false);
        }
        int length = svcList.length;
        for (int i = 0; i < length; i++) {
            cm.addService(svcList[i]);
        }
        // Sets the process-wide encoding for later string and byte conversions.
        ExtendedConfig.setEncoding("GBK");
        return 1;
    }

    /**
     * function for generating a key pair
     *
     * @param keyLabel label of the key pair
     * @param keyType  key type
     * @param isTrans  passed to the server as the cover flag
     * @return String[] the generated key pair result
     */
    public static String[] generatedKeyPair(
            String keyLabel, String keyType, boolean isTrans)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSGenKeyPairProcessor");
        if (null == keyLabel || "".equals(keyLabel)) {
            throw new NetSignAgentException(
                    -1026, "Parameter error: keyLabel is null.");
        }
        if (null == keyType || "".equals(keyType)) {
            throw new NetSignAgentException(
                    -1026, "Parameter error: keyType is null.");
        }
        req.setBankID(keyLabel);
        req.setSignCertType(keyType);
        req.setTransCert(isTrans);
        NSMessage rsp = sendMsgAndCheck(req);
        String[] strKeyPair = NetSignAgentUtil.genKeyPairResult(rsp);
        freeObjects(req, rsp);
        return strKeyPair;
    }

    /*
     * function for generating a key pair under a generated key label
     * Server failures are retried up to 3 times.
     *
     * @param algorithm Algorithm of generated key pair.
     * @param bitlength  bitlength of generated key pair.
     * @return the generated key label
     */
    public static String generatedKeyPair(String algorithm, int bitlength)
            throws ServerProcessException, NetSignAgentException {

        if (DataUtils.isEmpty(algorithm)) {
            throw new NetSignAgentException(
                    -1026, "Parameter error: alg is null.");
        }
        // Non-SM2 algorithms carry their size in the type string sent to the server. For example,
        // "RSA" with 2048 becomes "RSA2048", while "SM2" is sent unchanged and bitlength is
        // ignored.
        if (!KEYTYPE_SM2.equals(algorithm)) {//SM2 needs no bitlength
            algorithm = new StringBuffer().append(algorithm).append(
                    bitlength).toString();
        }
        String keyLabel = "";
        int retry = 0;
        // Each pass makes a fresh label, so a retry never reuses the label of a failed attempt.
        // Parameter errors (NetSignAgentException) end the loop at once. Server errors are
        // retried, and the third one is rethrown.
        while (true) {
            try {
                keyLabel = makeKeyLabel();
                generatedKeyPair(keyLabel, algorithm, false);
            } catch (NetSignAgentException e) {
                throw new NetSignAgentException(
                        e.getErrorCode(), e.getMessage());
            } catch (ServerProcessException e) {
                retry++;
                // retry reaches 3 on the third ServerProcessException, so at most three generation
                // requests are sent. The "< 4" branch always holds whenever it is reached.
                if (retry >= 3) {
                    throw new ServerProcessException(
                            e.getErrorCode(), e.getMessage());
                } else if (retry < 4) {
                    continue;
                }
            }
            break;
        }
        // Returns the label of the attempt that succeeded. The key pair itself is not returned and
        // must be exported by label.
        return keyLabel;
    }

    /**
     * function for exporting the public key of a key pair
     *
     * @param keyLabel the key pair label
     * @param keyType the key pair's Algorithm, only logged
     * @param isRaw convert an SM2 public key to raw format
     * @return the Base64 public key and its length in bytes
     */
    public static String[] exportKeyPair(String keyLabel, String keyType, boolean isRaw) throws
            ServerProcessException, NetSignAgentException {
        ConsoleLogger.logString(new StringBuffer().append(keyLabel).append(":").append(keyType).toString());
        // Exports through the one-argument overload, which always asks for the key pair with the
        // TSA flag set to true. keyType is only logged.
        String[] pairInfo = exportKeyPair(keyLabel);
        String[] result = new String[2];
        byte[] pubBytes = Base64.decode(pairInfo[0]);
        // Only SM2 keys, in either provider's class, are converted from ASN.1 to raw form. Other
        // key types, or a key the parser returns as null, keep the decoded bytes unchanged.
        if (isRaw) {//get raw data
            PublicKey pipub = NetSignAgentUtil.getRSAPublicKey(pubBytes);
            if (pipub != null) {
                if (pipub instanceof SM2PublicKey) {
                    pubBytes = AsymmKeyConvertor.SM2PublicKeyAsn12Raw(pubBytes);
                } else if (pipub instanceof JCESM2PublicKey) {
                    pubBytes = AsymmKeyConvertor.SM2PublicKeyAsn12Raw(pubBytes);
                }
            }
        }
        //Base64.encode as Base64 format
        result[0] = Base64.encode(pubBytes);
        // The second element is the byte length, as a decimal string, of whatever is in result[0].
        // After a raw SM2 conversion this is the raw length, not the ASN.1 length.
        result[1] = new StringBuffer().append(pubBytes.length).append("").toString();
        return result;
    }

    private static volatile long keyIndex = 1;

    //generate keyLabel: running index followed by a six-digit random number
    private static String makeKeyLabel() {
        // Wraps the index back to 1 instead of letting keyIncrement overflow to a negative value,
        // which would add a '-' to the label.
        if (keyIndex >= Long.MAX_VALUE) {
            keyIndex = 1;
        }
        // The read and increment of a volatile field are not atomic. Concurrent callers can
        // therefore get the same index, and then only the random suffix tells their labels apart.
        String normalIndex = new StringBuffer().append("").append(keyIndex++).
                toString();
        Random r = new Random();
        int min = 100000;
        // Draws 0..999999. Values below 100000 would give fewer than six digits and change the
        // label's length.
        int label = r.nextInt(1000000);
        //lift numbers with fewer than six digits
        if (label < min) {
            // Adds a leading digit from 1 to 9 in the hundred-thousands place, so the result is
            // always 100000..999999. For example, 4213 becomes somewhere between 104213 and
            // 904213.
            label += (r.nextInt(9) + 1) * min;
        }
        return new StringBuffer().append(normalIndex).append(label).toString();
    }

    /**
     * function for generating a session key pair
     *
     * @param encKeyLable encryption key label
     * @param keyType keyType of the key pair
     */
    public static String[] generatedSessionKeyPair(
            String encKeyLable, String keyType)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSGenKeyPairProcessor");
        // Only keyType is checked. encKeyLable may be null and is sent unchanged.
        if (null == keyType || "".equals(keyType)) {
            throw new NetSignAgentException(
                    "Parameter error: keyType is null.");
        }
        req.setSignCertType(keyType);
        req.setEncCertDN(encKeyLable);
        NSMessage rsp = sendMsgAndCheck(req);
        String[] strKeyPair = NetSignAgentUtil.genKeyPairResult(rsp);
        freeObjects(req, rsp);
        return strKeyPair;
    }

    /**
     * function for getting keyLabel list
     */
    public static List getKeyLableList() throws
            NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSGetKeyPairListProcessor");
        NSMessage rsp = sendMsgAndCheck(req);
        ArrayList list = null;
        String kpls = rsp.getSignCertDN();
        if (kpls != null && !"".equals(kpls)) {
            list = new ArrayList();
            // The server returns labels joined by '$'. Each piece is trimmed and blank pieces are
            // dropped, so "a$ $b$" gives [a, b].
            String[] pieces = kpls.split("\\$");
            for (int i = 0; i < pieces.length; i++) {
                if (!pieces[i].trim().equals("")) {
                    list.add(pieces[i].trim());
                }
            }
        }
        freeObjects(req, rsp);
        // This is null, not an empty list, when the server returns no labels.
        return list;
    }

    /*
     * function for getting the keyLabel list filtered by jsonIndex
     */
    public static List getKeyLableList(String jsonIndex) throws
            NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSGetKeyPairListProcessor");
        if (null == jsonIndex || "".equals(jsonIndex)) {
            throw new NetSignAgentException(
                    "Parameter error: jsonIndex is null.");
        }
        // The filter is sent in the same field that carries the '$'-joined label list back.
        req.setSignCertDN(jsonIndex);
        NSMessage rsp = sendMsgAndCheck(req);
        ArrayList list = null;
        String kpls = rsp.getSignCertDN();
        if (kpls != null && !"".equals(kpls)) {
            list = new ArrayList();
            String[] pieces = kpls.split("\\$");
            for (int i = 0; i < pieces.length; i++) {
                if (!pieces[i].trim().equals("")) {
                    list.add(pieces[i].trim());
                }
            }
        }
        freeObjects(req, rsp);
        // This is null, not an empty list, when nothing matches jsonIndex.
        return list;
    }

    /**
     * function for deleting the designated key pair
     *
     * @param keyLabel
     * @return int 1 for success
     */
    public static int deleteKeyPair(String keyLabel) throws
            NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage(
                    "NSSDeleteKeyPairProcessor");
            if (null == keyLabel || "".equals(keyLabel)) {
                throw new NetSignAgentException(
                        "Parameter error: keyLabel is null.");
            }
            req.setBankID(keyLabel);
            NSMessage rsp = sendMsgAndCheck(req);
            freeObjects(req, rsp);
        } catch (NetSignAgentException e1) {
            // The stored code is never returned, because the exception is always rethrown. The
            // method only returns 1, on success.
            result = e1.getErrorCode();
            throw e1;
        } catch (ServerProcessException e2) {
            result = e2.getErrorCode();
            throw e2;
        }
        return result;
    }

    /**
     * function for deleting the designated key pair from all services
     *
     * @param keyLabel
     * @param resultsMap filled with each service's address and result
     * @return int 1 when the request was sent, -1050 on bad parameters
     */
    public static int deleteKeyPairFromAllService(String keyLabel, HashMap
            resultsMap) {
        int result = 1;
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSDeleteKeyPairProcessor");
        if (null == keyLabel || "".equals(keyLabel)) {
            result = -1050;
        }
        if (resultsMap == null) {
            result = -1050;
        }
        // Both checks run before returning, so either a blank label or a null map gives -1050, and
        // nothing is sent.
        if (result < 0) {
            return result;
        }
        req.setBankID(keyLabel);
        // Sends the same request to every configured service. A null entry in the reply array
        // leaves that service out of resultsMap.
        NSMessageOpt[] resps = cm.sendAll(req);
        int[] results = new int[resps.length];
        for (int i = 0; i < results.length; i++) {
            if (resps[i] != null) {
                results[i] = resps[i].getResult();
                String res = String.valueOf(results[i]);
                if (resps[i].getErrMsg() != null && !resps[i].getErrMsg().
                        equals("")) {
                    res = new StringBuffer().append(res).append(":").append(
                            resps[i].getErrMsg()).toString();
                }
                // The map is keyed by service address. The value is the result code, or
                // "code:message" when the service returned a message, for example "-1:key not
                // found". An address already in the map is overwritten.
                resultsMap.put(resps[i].getAddress(), res);
            }
        }
        // Returns 1 once the requests are sent, whatever the individual services answered.
        // Per-service outcomes are only in resultsMap.
        return result;
    }

    /**
     * Export specified key pair to client; isEncKeyPair chooses the encryption key pair
     *
     * @param keyLabel
     * @param isEncKeyPair isEncKeyPair
     * @return KeyPair
     */
    public static String[] exportKeyPair(String keyLabel, boolean isEncKeyPair) throws
            NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSExportKeyPairProcessor");
        if (null == keyLabel || keyLabel.equals("")) {
            throw new NetSignAgentException(
                    "Parameter error: keyLabel is null.");
        }
        req.setBankID(keyLabel);
        req.setUsedTSA(isEncKeyPair);
        NSMessage rsp = sendMsgAndCheck(req);
        String[] kps = NetSignAgentUtil.genKeyPairResult(rsp);
        freeObjects(req, rsp);
        return kps;
    }

    /**
     * Export specified key pair to client
     *
     * @param keyLabel
     * @return KeyPair
     */
    public static String[] exportKeyPair(String keyLabel) throws
            NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSExportKeyPairProcessor");
        if (null == keyLabel || keyLabel.equals("")) {
            throw new NetSignAgentException(-1026,
                    "Parameter error: keyLabel is null.");
        }
        req.setBankID(keyLabel);
        // Always true here, which makes this overload equal to exportKeyPair(keyLabel, true).
        req.setUsedTSA(true);
        NSMessage rsp = sendMsgAndCheck(req);
        String[] kps = NetSignAgentUtil.genKeyPairResult(rsp);
        freeObjects(req, rsp);
        return kps;
    }

    /**
     * Export specified key pair detail to client
     *
     * @param keyLabel
     * @return KeyPairDetail
     */
    public static AsymmKeyResult exportKeyPairDetail(String keyLabel) throws
            NetSignAgentException, ServerProcessException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSExportKeyPairDetailProcessor");
        if (null == keyLabel || keyLabel.equals("")) {
            throw new NetSignAgentException(
                    "Parameter error: keyLabel is null.");
        }
        req.setBankID(keyLabel);
        req.setUsedTSA(true);
        NSMessage rsp = sendMsgAndCheck(req);
        String kp = rsp.getBankID();
        AsymmKeyResult asymmKey = AsymmKeyResult.Json2Object(kp);
        freeObjects(req, rsp);
        return asymmKey;
    }

    /**
     * Import specified key pair to the server.
     *
     * @param keyLabel
     * @param keypair public key and private key
     * @param isCover
     * @return ret
     */
    public static int importKeyPair(
            String keyLabel, String[] keypair, boolean isCover) throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage(
                    "NSSImportKeyPairProcessor");
            if (null == keyLabel || keyLabel.equals("")) {
                throw new NetSignAgentException(
                        "Parameter error: keyLabel is null.");
            }
            req.setBankID(keyLabel);
            if (keypair[0] == null || keypair[0].equals("")) {
                throw new NetSignAgentException(
                        "Parameter error: publickey is null.");
            }
            if (keypair[1] == null || keypair[1].equals("")) {
                throw new NetSignAgentException(
                        "Parameter error: privatekey is null.");
            }
            // The server receives "publicKey:privateKey" as bytes in the platform default charset.
            // The ':' is the separator, so neither part should contain it.
            req.setCryptoText(new StringBuffer().append(keypair[0]).append(
                    ":").append(keypair[1]).toString().getBytes());
            req.setTransCert(isCover);
            req.setUsedTSA(true);
            NSMessage rsp = sendMsgAndCheck(req);
            freeObjects(req, rsp);
        } catch (NetSignAgentException e1) {
            // A failure always reaches the caller as an exception. A return value other than 1
            // does not occur.
            result = e1.getErrorCode();
            throw e1;
        } catch (ServerProcessException e2) {
            result = e2.getErrorCode();
            throw e2;
        }
        return result;
    }

    /*
     * Import specified key pair to the server; isEncKeyPair marks an encryption key pair.
     *
     * @return ret
     */
    public static int importKeyPair(String keyLabel, String[] keypair, boolean
            isCover, boolean isEncKeyPair) throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage(
                    "NSSImportKeyPairProcessor");
            if (null == keyLabel || keyLabel.equals("")) {
                throw new NetSignAgentException(
                        "Parameter error: keyLabel is null.");
            }
            req.setBankID(keyLabel);
            if (keypair[0] == null || keypair[0].equals("") ||
                    keypair[1] == null || keypair[1].equals("")) {
                throw new NetSignAgentException(
                        "Parameter error: keypair input illegality.");
            }
            // A 3-character element is read as a key type, not as key material. It is upper-cased,
            // sent as the sign-cert type, and blanked in the caller's own array, so the caller
            // sees keypair changed after the call. Only the first matching element is used. For
            // example, {"sm2", priv} is sent as type "SM2" with crypto text ":priv".
            if (keypair[0] != null && keypair[0].length() == 3) { //this is Key Type
                req.setSignCertType(keypair[0].toUpperCase());
                keypair[0] = "";
            } else if (keypair[1] != null && keypair[1].length() == 3) {
                req.setSignCertType(keypair[1].toUpperCase());
                keypair[1] = "";
            }
            // With a detected key type, one side is empty. For example, the crypto text is ":priv"
            // or "pub:".
            req.setCryptoText(new StringBuffer().append(keypair[0]).append(
                    ":").append(keypair[1]).toString().getBytes());
            req.setTransCert(isCover);
            req.setUsedTSA(isEncKeyPair);
            NSMessage rsp = sendMsgAndCheck(req);
            freeObjects(req, rsp);
        } catch (NetSignAgentException e1) {
            result = e1.getErrorCode();
            throw e1;
        } catch (ServerProcessException e2) {
            result = e2.getErrorCode();
            throw e2;
        }
        return result;
    }

    /*
     * Import specified key pair to the server with an explicit algorithm type.
     *
     * @return ret
     */
    public static int importNoStructureKeyPair(String keyLabel, String[] keypair, boolean
            isCover, boolean isEncKeyPair, String algType) throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage(
                    "NSSImportKeyPairProcessor");
            if (null == keyLabel || keyLabel.equals("")) {
                throw new NetSignAgentException(
                        "Parameter error: keyLabel is null.");
            }
            req.setBankID(keyLabel);
            if (keypair[0] == null || keypair[0].equals("") ||
                    keypair[1] == null || keypair[1].equals("")) {
                throw new NetSignAgentException(
                        "Parameter error: keypair input illegality.");
            }
            // Same key-type detection as importKeyPair. The caller's array is modified here as
            // well.
            if (keypair[0] != null && keypair[0].length() == 3) { //this is Key Type
                req.setSignCertType(keypair[0].toUpperCase());
                keypair[0] = "";
            } else if (keypair[1] != null && keypair[1].length() == 3) {
                req.setSignCertType(keypair[1].toUpperCase());
                keypair[1] = "";
            }
            req.setCryptoText(new StringBuffer().append(keypair[0]).append(
                    ":").append(keypair[1]).toString().getBytes());
            req.setTransCert(isCover);
            req.setUsedTSA(isEncKeyPair);
            // Runs after the detection above, so algType replaces any type taken from a
            // 3-character keypair element. That element is still blanked in the crypto text.
            req.setSignCertType(algType);
            NSMessage rsp = sendMsgAndCheck(req);
            freeObjects(req, rsp);
        } catch (NetSignAgentException e1) {
            result = e1.getErrorCode();
            throw e1;
        } catch (ServerProcessException e2) {
            result = e2.getErrorCode();
            throw e2;
        }
        return result;
    }

    /**
     * function for importing a locally stored key pair to all services
     *
     * @param keyLabel
     * @param keypair
     * @param isCover
     * @param resultsMap filled with each service's address and result
     * @return int 1 when the request was sent, -1050 on bad parameters
     */
    public static int importKeyPair2AllService(String keyLabel, String[]
            keypair, boolean isCover, HashMap resultsMap) {
        int result = 1;
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSImportKeyPairProcessor");
        if (null == keyLabel || keyLabel.equals("")) {
            result = -1050;
        }
        req.setBankID(keyLabel);
        if (keypair[0] == null || keypair[0].equals("")) {
            result = -1050;
        }
        if (keypair[1] == null || keypair[1].equals("")) {
            result = -1050;
        }
        if (resultsMap == null) {
            result = -1050;
        }
        // Any of the four checks gives -1050, and nothing is sent to any service.
        if (result < 0) {
            return result;
        }
        req.setCryptoText(new StringBuffer().append(keypair[0]).append(":").
                append(keypair[1]).toString().getBytes());
        req.setTransCert(isCover);
        req.setUsedTSA(true);
        // Same fan-out as deleteKeyPairFromAllService. The returned 1 says nothing about
        // individual services.
        NSMessageOpt[] resps = cm.sendAll(req);
        int[] results = new int[resps.length];
        for (int i = 0; i < results.length; i++) {
            if (resps[i] != null) {
                results[i] = resps[i].getResult();
                String res = String.valueOf(results[i]);
                if (resps[i].getErrMsg() != null && !resps[i].getErrMsg().
                        equals("")) {
                    res = new StringBuffer().append(res).append(":").append(
                            resps[i].getErrMsg()).toString();
                }
                resultsMap.put(resps[i].getAddress(), res);
            }
        }
        return result;
    }

    /*
     * function for importing a locally stored key pair into all services
     *
     * @param keyLabel
     * @param keypair
     * @param isCover
     * @param resultsMap
     * @param isEncKeyPair
     * @return int 1 when the request was sent, -1050 on bad parameters
     */
    public static int importKeyPair2AllService(String keyLabel, String[]
            keypair, boolean isCover, HashMap resultsMap, boolean isEncKeyPair) {
        int result = 1;
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSImportKeyPairProcessor");
        if (null == keyLabel || keyLabel.equals("")) {
            result = -1050;
        }

        if (keypair[0] == null || keypair[0].equals("") ||
                keypair[1] == null || keypair[1].equals("")) {
            result = -1050;
        }
        // This detection runs before the -1050 check below, so a 3-character element is blanked in
        // the caller's array even when the method then returns -1050.
        if (keypair[0] != null && keypair[0].length() == 3) { //this is Key Type
            req.setSignCertType(keypair[0].toUpperCase());
            keypair[0] = "";
        } else if (keypair[1] != null && keypair[1].length() == 3) {
            req.setSignCertType(keypair[1].toUpperCase());
            keypair[1] = "";
        }
        req.setBankID(keyLabel);
        if (resultsMap == null) {
            result = -1050;
        }
        if (result < 0) {
            return result;
        }
        req.setCryptoText(new StringBuffer().append(keypair[0]).append(":").
                append(keypair[1]).toString().getBytes());
        req.setTransCert(isCover);
        req.setUsedTSA(isEncKeyPair);
        // Per-service results go only into resultsMap. The return value stays 1 after sending.
        NSMessageOpt[] resps = cm.sendAll(req);
        int[] results = new int[resps.length];
        for (int i = 0; i < results.length; i++) {
            if (resps[i] != null) {
                results[i] = resps[i].getResult();
                String res = String.valueOf(results[i]);
                if (resps[i].getErrMsg() != null && !resps[i].getErrMsg().
                        equals("")) {
                    res = new StringBuffer().append(res).append(":").append(
                            resps[i].getErrMsg()).toString();
                }
                resultsMap.put(resps[i].getAddress(), res);
            }
        }
        return result;
    }

    /**
     * Raw signature using the designated key pair
     * The plaintext is compressed and encrypted if configured before sending.
     *
     * @param plainText the data to be rawSigned
     * @param keyLabel
     * @param digestAlg
     * @return String encoded with Base64
     */
    public static String rawSign(byte[] plainText, String keyLabel,
                                 String digestAlg)
            throws NetSignAgentException, ServerProcessException {
        if (null == keyLabel || keyLabel.equals("")) {
            throw new NetSignAgentException(
                    "Parameter error: keyLabel is null.");
        }
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSRAWSignProcessor");
        byte[] plainBytes = plainText;
        // Zipping runs before encrypting. The helpers take req so they can mark the message with
        // what was applied, and the server needs both steps applied in this order.
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
        req.setPlainText(plainBytes);
        req.setBankID(keyLabel);
        req.setDigestAlg(digestAlg);
        NSMessage rsp = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(rsp);
        freeObjects(req, rsp);
        return result.getStringResult("Base64_Signed_Text");
    }

    /**
     * Raw sign request for raw data.
     * @param data raw data array to be signed
     * @param label key label
     * @param digest digest algorithm
     * @param isRaw raw signature data or not
     * @param idType id type
     * @param hashId user id
     * @return Signed data with base64 encoding format.
     * @throws NetSignAgentException ServerProcessException
     */
    public static String rawSign(byte[] data, String label, String digest,
                                 boolean isRaw, int idType, byte[] hashId) throws
            NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(label)) {
            throw new NetSignAgentException(-1026,
                    "Parameter error: label is null.");
        }
        if (DataUtils.isEmpty(data)) {
            throw new NetSignAgentException(-1026,
                    "Parameter error: origin is null.");
        }
        NSMessage req = NetSignAgentUtil.createMessage(
                "RawSignatureProcessor");
        // This overload only encrypts and does not zip, unlike rawSign(byte[], String, String).
        data = NetSignAgentUtil.checkAndEncrypt(data, req);
        req.setPlainText(data);
        req.setSignCertDN(label);
        // The id type is sent as its decimal string, for example 1 becomes "1".
        req.setSignCertType(new StringBuffer().append(idType).append("").
                            toString());
        req.setTransCert(isRaw);
        req.setKeyHash(hashId);
        req.setDigestAlg(digest);
        NSMessage rsp = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(rsp);
        freeObjects(req, rsp);
        return result.getStringResult("Base64_Signed_Text");
    }

    /**
     * Raw verify using the designated key label
     * @param rawData raw data
     * @param signed signed data
     * @param idLabel ID Label
     * @param digest
     * @param idType ID type
     * @param hashId user id
     * @return verify result
     * @throws NetSignAgentException ServerProcessException
     */
    public static int rawVerify(byte[] rawData, byte[] signed,
            String idLabel, String digest, int idType, byte[] hashId)
            throws NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(idLabel)) {
            throw new NetSignAgentException(-1026,
                    "Parameter error: label is null.");
        }
        // Exactly one of label, key and cert is non-null when the public overloads call in. That
        // one tells the server which verification source to use.
        return rawVerify(rawData, signed, idLabel, null, null, digest, idType,
                         hashId);
    }

    /**
     * Raw verify using the given public key
     * @param rawData raw data
     * @param signed signed data
     * @param key
     * @param digest
     * @param idType ID type
     * @param hashId user id
     * @return verify result
     * @throws NetSignAgentException ServerProcessException
     */
    public static int rawVerify(byte[] rawData, byte[] signed, PublicKey key,
            String digest, int idType, byte[] hashId) throws
            NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(key)) {
            throw new NetSignAgentException(-1026,
                                            "Parameter error: key is null.");
        }
        return rawVerify(rawData, signed, null, key, null, digest, idType,
                         hashId);
    }

    /**
     * Raw verify using the given certificate
     *
     * @param rawData raw data
     * @param signed signed data
     * @param cert x509certificate
     * @param digest
     * @param idType ID type
     * @param hashId user id
     * @return verify result
     * @throws NetSignAgentException ServerProcessException
     */
    public static int rawVerify(byte[] rawData, byte[] signed,
                                final X509Certificate cert, String digest,
                                int idType, byte[] hashId) throws
            NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(cert)) {
            throw new NetSignAgentException(-1026,
                                            "Parameter error: cert is null.");
        }
        return rawVerify(rawData, signed, null, null, cert, digest, idType,
                         hashId);
    }

    /**
     * rawVerify with a key label, public key or certificate
     * @param rawData raw data
     * @param signed signed data
     * @param idLabel ID label
     * @param key
     * @param cert x509Certificate
     * @param digest digest algorithm
     * @param idType ID type
     * @param hashId user id
     * @throws NetSignAgentException
     */
    private static int rawVerify(byte[] rawData, byte[] signed, String idLabel,
                                 PublicKey key,
                                 X509Certificate cert,
                                 String digest, int idType, byte[] hashId) throws
            NetSignAgentException, ServerProcessException {
        // Both inputs are checked before any message is built, so empty data never reaches the
        // server.
        if (DataUtils.isEmpty(signed)) {
            throw new NetSignAgentException(-1026,
                                            "Parameter error: signed is null.");
        }
        if (DataUtils.isEmpty(rawData)) {
            throw new NetSignAgentException(-1026,
                                            "Parameter error: plain is null. ");
        }
        try {
            NSMessage req = NetSignAgentUtil.createMessage(
                    "RawSignVerifyProcessor");
            // Verification encrypts but does not zip the data, matching rawSign with idType and
            // hashId.
            rawData = NetSignAgentUtil.checkAndEncrypt(rawData, req);
            req.setCryptoText(signed); //raw_signature
            req.setPlainText(rawData);
            req.setSignCertDN(idLabel);
            req.setSignCertType(new StringBuffer().append(idType).append("").
                                toString());
            req.setKeyHash(hashId);
            req.setPublicKey(key);
            req.setCert(cert);
            req.setDigestAlg(digest); //sign_algorithm for verify
            NSMessageOpt rsp = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(rsp);
            freeObjects(req, rsp);
            return re.getResult();
        } catch (NetSignAgentException e) {
            throw e;
        } catch (ServerProcessException e1) {
            throw e1;
        }
    }

    /**
     * Raw sign request using a key pair passed by the client
     *
     * @param plainText
     * @param encKeyLabel
     * @param keyPair
     * @param keyType
     * @param digestAlg
     */
    public static String rawSignWithSessionKey(byte[] plainText, String
            encKeyLabel, String[] keyPair, String keyType,
                                               String digestAlg)
            throws NetSignAgentException, ServerProcessException {
        if (keyPair == null || keyPair.length == 0) {
            throw new NetSignAgentException(
                    "Parameter error: keyPair is null.");
        }
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSRAWSignProcessor");
        // The plaintext is sent as given, with no zipping or encryption, unlike rawSign by key
        // label.
        byte[] plainBytes = plainText;
        req.setPlainText(plainBytes);
        req.setEncCertDN(encKeyLabel);
        req.setSignCertType(keyType);
        req.setDigestAlg(digestAlg);
        // The client's key pair goes in the crypto-text field as "pub:priv". keyPair needs at
        // least two elements.
        req.setCryptoText(new StringBuffer().append(keyPair[0]).append(":").
                          append(keyPair[1]).toString().getBytes());
        NSMessage rsp = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(rsp);
        freeObjects(req, rsp);
        return result.getStringResult("Base64_Signed_Text");
    }

    /**
     * Raw verify using a key pair passed by the client
     */
    public static int rawSignVerifyWithSessionKey(byte[] plainText, String
            signedData,
                                                  String[] keyPair,
                                                  String keyType,
                                                  String digestAlg) throws
            NetSignAgentException,
            ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage(
                    "NSSRAWVerifyProcessor");
            plainText = NetSignAgentUtil.checkAndZip(plainText, req);
            plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
            // signedData is decoded here, while the byte[] overloads pass the signature through
            // unchanged.
            byte[] signedBytes = NetSignAgentUtil.decode(signedData);
            req.setCryptoText(signedBytes);
            req.setPlainText(plainText);
            // For verification the client key pair travels in the bank-name field, not the
            // crypto-text field. The crypto-text field holds the signature.
            req.setBankName(new StringBuffer().append(keyPair[0]).append(":").
                            append(keyPair[1]).toString());
            req.setDigestAlg(digestAlg);
            req.setSignCertType(keyType);
            NSMessageOpt rsp = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(rsp);
            freeObjects(req, rsp);
            result = re.getResult();
        } catch (NetSignAgentException e1) {
            result = e1.getErrorCode();
            throw e1;
        } catch (ServerProcessException e2) {
            result = e2.getErrorCode();
            throw e2;
        }
        return result;
    }

    /**
     * Raw verify with a Base64 public key
     */
    public static int rawSignVerify(byte[] plainText, String signedData,
                                    String digestAlg, String publicKey) throws
            NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage(
                    "NSSRAWVerifyProcessor");
            plainText = NetSignAgentUtil.checkAndZip(plainText, req);
            plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
            byte[] signedBytes = NetSignAgentUtil.decode(signedData);
            req.setCryptoText(signedBytes);
            req.setPlainText(plainText);
            // The Base64 key is parsed on the client. Despite the helper's name, SM2 keys are
            // parsed by it as well, as exportKeyPair shows.
            req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64.decode(
                    publicKey)));
            req.setDigestAlg(digestAlg);
            NSMessageOpt rsp = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(rsp);
            freeObjects(req, rsp);
            result = re.getResult();
        } catch (NetSignAgentException e1) {
            result = e1.getErrorCode();
            throw e1;
        } catch (ServerProcessException e2) {
            result = e2.getErrorCode();
            throw e2;
        }
        return result;
    }

    public static int rawSignVerify(byte[] plainText, byte[] signedData,
                                    String digestAlg, String publicKey) throws
            NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage(
                    "NSSRAWVerifyProcessor");
            plainText = NetSignAgentUtil.checkAndZip(plainText, req);
            plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
            req.setCryptoText(signedData);
            req.setPlainText(plainText);
            req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64.decode(
                    publicKey)));
            req.setDigestAlg(digestAlg);
            NSMessageOpt rsp = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(rsp);
            freeObjects(req, rsp);
            result = re.getResult();
        } catch (NetSignAgentException e1) {
            result = e1.getErrorCode();
            throw e1;
        } catch (ServerProcessException e2) {
            result = e2.getErrorCode();
            throw e2;
        }
        return result;
    }

    /**
     * Raw verify using the designated key label
     */
    public static int rawSignVerifyByKeyLable(byte[] plainText,
                                              String signedData,
                                              String digestAlg, String keyLabel) throws
            NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage(
                    "NSSRAWVerifyProcessor");
            plainText = NetSignAgentUtil.checkAndZip(plainText, req);
            plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
            byte[] signedBytes = NetSignAgentUtil.decode(signedData);
            req.setCryptoText(signedBytes);
            req.setPlainText(plainText);
            req.setBankID(keyLabel);
            req.setDigestAlg(digestAlg);
            NSMessageOpt rsp = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(rsp);
            freeObjects(req, rsp);
            result = re.getResult();
        } catch (NetSignAgentException e1) {
            result = e1.getErrorCode();
            throw e1;
        } catch (ServerProcessException e2) {
            result = e2.getErrorCode();
            throw e2;
        }
        return result;
    }

    public static int rawSignVerifyByKeyLable(byte[] plainText,
                                              byte[] signedData,
                                              String digestAlg, String keyLabel) throws
            NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage(
                    "NSSRAWVerifyProcessor");
            plainText = NetSignAgentUtil.checkAndZip(plainText, req);
            plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
            req.setCryptoText(signedData);
            req.setPlainText(plainText);
            req.setBankID(keyLabel);
            req.setDigestAlg(digestAlg);
            NSMessageOpt rsp = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(rsp);
            freeObjects(req, rsp);
            result = re.getResult();
        } catch (NetSignAgentException e1) {
            result = e1.getErrorCode();
            throw e1;
        } catch (ServerProcessException e2) {
            result = e2.getErrorCode();
            throw e2;
        }
        return result;
    }

    /**
     * static function for generating P10 request
     *
     * @param certDN
     * @param keyLabel must not contain '&'
     * @param keyType
     * @param isTrans passed to the server as the cover flag
     */
    public static String[] genP10(String certDN, String keyLabel, String
            keyType,
                                  boolean isTrans) throws
            NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSGenP10Processor");
        if (null == keyType || "".equals(keyType)) {
            throw new NetSignAgentException(
                    "Parameter error: keyType is null ");
        }
        if (null == keyLabel || "".equals(keyLabel.trim())) {
            throw new NetSignAgentException(
                    "Parameter error: keyLabel is null ");
        }
        if (keyLabel.indexOf("&") > 0) {
            throw new NetSignAgentException(
                    "Parameter error: keyLabel contains & ");
        }
        if (null == certDN || "".equals(certDN)) {
            throw new NetSignAgentException(
                    "Parameter error: certDN is null ");
        }
        // The DN, label, type and cover flag all go in one request. The reply is parsed like a
        // generated key pair.
        req.setSignCertDN(certDN);
        req.setBankID(keyLabel);
        req.setSignCertType(keyType);
        req.setTransCert(isTrans);
        NSMessage rsp = sendMsgAndCheck(req);
        String[] strKeyPair = NetSignAgentUtil.genKeyPairResult(rsp);
        freeObjects(req, rsp);
        return strKeyPair;
    }

    /**
     * message digest using the designated key pair
     */
    public static String messageDigest(byte[] plainText,
                                       String digestAlg, String keyLabel,
                                       byte[] keyHash) throws
            NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage(
                "MessageDigestProcessor");
        req.setPlainText(plainText);
        req.setDigestAlg(digestAlg);
        req.setBankID(keyLabel);
        req.setKeyHash(keyHash);
        NSMessageOpt rsp = sendMsgAndCheck(req);
        // The server returns the raw digest in the crypto-text field. It is returned
        // Base64-encoded.
        String result = Base64.encode(rsp.getCryptoText());
        freeObjects(req, rsp);
        return result;
    }

    /**
     * message digest without KeyHash
     */
    public static String messageDigest(byte[] plainText,
                                       String digestAlg,
                                       String keyLabel)
            throws NetSignAgentException, ServerProcessException {
        // A null keyHash is sent as-is, so the server computes the digest without a key hash.
        return messageDigest(plainText, digestAlg, keyLabel, null);
    }

    /**
     * api to encrypt data with the key pair of a key label.
     * @param text
     * @param keyLabel
     * @return cipher text
     * @throws NetSignAgentException ServerProcessException
     */
    public static String asymmEncryptByKeyLabel(byte text[], String keyLabel) throws
            NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(text)) {
            throw new NetSignAgentException(
                    "Parameter error: data to encrypt is null ");
        }
        if (DataUtils.isEmpty(keyLabel)) {
            throw new NetSignAgentException(
                    "Parameter error: keyLabel to encrypt is null ");
        }
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSAymmEncryptionProcessor");
        req.setPlainText(text);
        req.setBankID(keyLabel);
        // "enc" and "dec" in the bank-name field choose the direction on the one shared processor.
        req.setBankName("enc");
        NSMessage ret = sendMsgAndCheck(req);
        return NetSignAgentUtil.encode(ret.getCryptoText());
    }

    /**
     * api to decrypt data with the key pair of a key label
     * @param text
     * @param keyLabel
     * @return plain text
     * @throws NetSignAgentException ServerProcessException
     */
    public static String aymmDecryptByKeyLabel(byte text[], String keyLabel) throws
            NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(text)) {
            throw new NetSignAgentException(
                    "Parameter error: data to decrypt is null ");
        }
        if (DataUtils.isEmpty(keyLabel)) {
            throw new NetSignAgentException(
                    "Parameter error: keyLabel to decrypt is null ");
        }
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSAymmEncryptionProcessor");
        req.setCryptoText(text);
        req.setBankID(keyLabel);
        req.setBankName("dec");
        NSMessage ret = sendMsgAndCheck(req);
        // The decrypted bytes are returned encoded by the same helper used for ciphertext, not as
        // a text string.
        String plain = NetSignAgentUtil.encode(ret.getPlainText());
        return plain;
    }

    /**
     * api to encrypt data with a Base64 public key
     * @param plainText
     * @param publicKey
     * @return String cipher text
     * @throws NetSignAgentException ServerProcessException
     */
    public static String asymmEncryptWithPublicKey(byte plainText[],
            String publicKey) throws
            NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(plainText)) {
            throw new NetSignAgentException(
                    "Parameter error: plainText is null ");
        }
        if (DataUtils.isEmpty(publicKey)) {
            throw new NetSignAgentException(
                    "Parameter error: publicKey is null ");
        }
        NSMessage req = NetSignAgentUtil.createMessage(
                "NSSAsymmEncryptionWithPublicKeyProcessor");
        req.setPlainText(plainText);
        PublicKey key = NetSignAgentUtil.getRSAPublicKey(Base64.decode(
                publicKey));
        req.setPublicKey(key);
        NSMessage ret = sendMsgAndCheck(req);
        return NetSignAgentUtil.encode(ret.getCryptoText());
    }
}
