/*
 * Turns key-management, raw-signature, digest and asymmetric-encryption calls into NSMessage
 * requests, each addressed to a named server processor. Most operations follow one path: create a
 * message for a processor name, check the arguments, copy them into generic message fields, send
 * it with the inherited sendMsgAndCheck, parse the reply with NetSignAgentUtil, then release both
 * messages with freeObjects. The inherited CommunitorManager cm is shared state filled by
 * initialize. The all-service import and delete methods use its sendAll and report outcomes per
 * service address instead of throwing. Message fields carry meanings apart from their names; for
 * example, BankID holds the key label and UsedTSA holds the caller's encryption-key-pair flag.
 */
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
 * Extends ObjectNetSignAgent, which supplies the cm communicator manager, sendMsgAndCheck and
 * freeObjects used throughout.
 */
public class ObjectNSSAgent extends ObjectNetSignAgent {

    /**
     * Only an algorithm name exactly equal to this constant skips the key-size suffix in
     * generatedKeyPair(String, int). The comparison is case-sensitive, so "sm2" with size 256 is
     * sent as "sm2256".
     */
    public final static String KEY_TYPE_SM2 = "SM2";

    /**
     * Builds a fresh agent on each call and initializes it with the given services. The int status
     * from initialize is not checked, so null or empty input still returns an agent, with no
     * service added.
     */
    public static ObjectNSSAgent getInstance(NetSignService[] service, boolean usePool)
    {
        ObjectNSSAgent na = new ObjectNSSAgent();
        na.initialize(service, usePool);
        return na;
    }

    /**
     * Single-service variant that wraps the service in a one-element array, so the pool size comes
     * from this service.
     */
    public static ObjectNSSAgent getInstance(NetSignService service, boolean usePool)
    {
        ObjectNSSAgent na = new ObjectNSSAgent();
        na.initialize(new NetSignService[]{service}, usePool);
        return na;
    }

    /**
     * Returns -1026 for a null or empty array before any global setting is touched, and returns 1
     * otherwise.
     */
    public int initialize(NetSignService[] service, boolean usePool) {
        if(service == null || service.length == 0) {
            return -1026;
        }
        // The pool flag and size go through static NetSignAgentRes setters, so they are not held
        // per agent instance. When pooling is on, only the first service's pool size is used.
        NetSignAgentRes.setUseConnectionPool(usePool);
        if(usePool)
        {
            NetSignAgentRes.setMaxPoolSize(service[0].getPoolSize());
        }
        // The manager is created once per agent. Calling initialize again adds the new services to
        // the same manager, next to the earlier ones.
        if (cm == null) {
            cm = new CommunitorManager(false);
        }

        for (int i = 0, size = service.length; i < size; i++) {

            cm.addService(service[i]);
        }
        // Sets the GBK encoding through ExtendedConfig's static setter on each successful
        // initialize.
        ExtendedConfig.setEncoding("GBK");
        return 1;
    }

    /**
     * Asks the key-generation processor for a key pair stored under keyLabel and returns the reply
     * as parsed by genKeyPairResult.
     */
    public String[] generatedKeyPair(String keyLabel, String keyType, boolean isCover) throws NetSignAgentException, ServerProcessException {

        NSMessage req = NetSignAgentUtil.createMessage("NSSGenKeyPairProcessor");

        if (keyLabel == null || "".equals(keyLabel)) {
            throw new NetSignAgentException(-1026, "Parameter error: keyLabel is null.");

        }
        if (keyType == null || "".equals(keyType)) {
            throw new NetSignAgentException(-1026, "Parameter error: keyType is null.");
        }
        // The label travels in BankID, the key type in SignCertType and the overwrite flag in
        // TransCert.
        req.setBankID(keyLabel);
        req.setSignCertType(keyType);
        req.setTransCert(isCover);

        // Exceptions from sending propagate before freeObjects runs, so the messages are released
        // only after a successful reply.
        NSMessage res = sendMsgAndCheck(req);
        String[] result = NetSignAgentUtil.genKeyPairResult(res);

        freeObjects(req, res);
        return result;
    }

    /**
     * Generates a key pair under a label this method creates itself and returns that label. The
     * caller picks only the algorithm and size.
     */
    public String generatedKeyPair(String alg, int size) throws ServerProcessException, NetSignAgentException {

        if (DataUtils.isEmpty(alg)) {
            throw new NetSignAgentException(-1026, "Parameter error: alg is null.");
        }

        // For alg "RSA" and size 2048 the key type sent is "RSA2048". For "SM2" the size is
        // ignored.
        if (!KEY_TYPE_SM2.equals(alg)) {
            alg += size;
        }

        // Counts server-side failures across passes of the loop below.
        int errTime = 0;

        String keyLabel = "";

        while (true) {
            try {
                // A new label is made on every pass, so a retry after a server failure asks for a
                // different label.
                keyLabel = makeKeyLabel();

                generatedKeyPair(keyLabel, alg, false);
                break;
            } catch (NetSignAgentException ex) {
                throw new NetSignAgentException(ex.getErrorCode(), ex.getMessage());
            } catch (ServerProcessException ex) {
                // Server failures are retried. After the first and second failure the loop
                // continues, and the third is rethrown, so at most three labels are tried.
                // Example: passes one and two fail, pass three succeeds, and the third label is
                // returned.
                errTime++;
                if (errTime >= 3) {
                    throw new ServerProcessException(ex.getErrorCode(), ex.getMessage());
                } else if (errTime < 4) {
                    continue;
                }

            }
        }
        return keyLabel;
    }

    /**
     * Exports a stored key pair and returns only its public half as {Base64 key, byte length}. The
     * alg argument is used only in the log line.
     */
    public String[] exportKeyPair(String keyLabel, String alg, boolean isRaw) throws ServerProcessException, NetSignAgentException {

        ConsoleLogger.logString(keyLabel + ":" + alg);

        // Uses the one-argument export, which sends UsedTSA as true. Element 0 of its result is
        // decoded as the Base64 public key.
        String[] keyPair = exportKeyPair(keyLabel);

        String[] ret = new String[2];

        byte[] pubKey = Base64.decode(keyPair[0]);

        // With isRaw, the key bytes are parsed. If the result is an SM2 key of either
        // implementation class, the bytes are replaced by the raw form from AsymmKeyConvertor.
        // Other key types, and a null parse result, keep the original bytes.
        if (isRaw) {

            PublicKey publicKey = NetSignAgentUtil.getRSAPublicKey(pubKey);

            if (publicKey != null) {
                if (publicKey instanceof SM2PublicKey||publicKey instanceof JCESM2PublicKey) {
                    pubKey = AsymmKeyConvertor.SM2PublicKeyAsn12Raw(pubKey);
                }
            }

        }

        ret[0] = Base64.encode(pubKey);
        // The length is the decimal byte count of the key bytes actually returned; for example, a
        // 91-byte key gives "91".
        ret[1] = pubKey.length + "";

        return ret;
    }
    /**
     * Counter shared by makeKeyLabel. It starts at 1 and goes back to 1 once it reaches
     * Long.MAX_VALUE.
     */
    private volatile long keyIndex = 1;

    // Label = running counter followed by a six-digit random number.
    private String makeKeyLabel() {

        // Resets the counter before the increment below could pass Long.MAX_VALUE.
        if(keyIndex>=Long.MAX_VALUE){
            keyIndex = 1;
        }
        // Post-increment uses the current value and then moves the counter on, so successive
        // labels from one agent start with 1, 2, 3 and so on.
        String next = keyIndex++ + "";
        Random r = new Random();
         int min = 100000;
        // nextInt(1000000) gives 0 to 999999. Values below 100000 get a random leading digit from
        // 1 to 9 added, so the suffix always has six digits. Example: 4321 with nextInt(9)
        // returning 2 adds 300000, giving 304321. With counter 7 the label becomes "7304321".
        int random = r.nextInt(1000000);
        if(random<min){
            int random2 = (r.nextInt(9)+1)*min;
            random+=random2;
        }
        return  next+random;

    }

    /**
     * Requests a session key pair from the same generation processor as generatedKeyPair. It sends
     * encKeyLable in EncCertDN and no BankID label. encKeyLable is not checked and may be null.
     */
    public String[] generatedSessionKeyPair(String encKeyLable, String keyType) throws NetSignAgentException, ServerProcessException {

        NSMessage req = NetSignAgentUtil.createMessage("NSSGenKeyPairProcessor");

        if (keyType == null || "".equals(keyType)) {
            // Unlike generatedKeyPair, this parameter error carries no explicit error code.
            throw new NetSignAgentException("Parameter error: keyType is null.");
        }
        req.setSignCertType(keyType);
        req.setEncCertDN(encKeyLable);

        NSMessage res = sendMsgAndCheck(req);
        String[] result = NetSignAgentUtil.genKeyPairResult(res);

        freeObjects(req, res);
        return result;
    }

    /**
     * Fetches all key labels, which the reply returns as one '$'-separated string in SignCertDN,
     * and splits them into a list.
     */
    public List getKeyLableList() throws NetSignAgentException, ServerProcessException {

        NSMessage req = NetSignAgentUtil.createMessage("NSSGetKeyPairListProcessor");
        NSMessage res = sendMsgAndCheck(req);
        // Stays null when the reply holds no labels, so callers get null rather than an empty
        // list.
        ArrayList list = null;
        String kpls = res.getSignCertDN();
        if (kpls != null && !"".equals(kpls)) {
            list = new ArrayList();
            // The '$' is escaped because split takes a regular expression. Example: "k1$$ k2"
            // splits into "k1", "" and " k2". Trimming and skipping blanks then gives the list
            // [k1, k2].
            String[] pieces = kpls.split("\\$");
            for (int i = 0; i < pieces.length; i++) {
                if (!pieces[i].trim().equals("")) {
                    list.add(pieces[i].trim());
                }
            }
        }
        freeObjects(req, res);
        return list;
    }

    /**
     * Same listing, but a query string is sent in SignCertDN, and the reply reuses that field for
     * the '$'-separated result.
     */
    public List getKeyLableList(String jsonIndex) throws NetSignAgentException, ServerProcessException {

        NSMessage req = NetSignAgentUtil.createMessage("NSSGetKeyPairListProcessor");
        if (jsonIndex == null || "".equals(jsonIndex)) {
            throw new NetSignAgentException("Parameter error: jsonIndex is null.");
        }
        req.setSignCertDN(jsonIndex);

        NSMessage res = sendMsgAndCheck(req);
        ArrayList list = null;
        String kpls = res.getSignCertDN();
        if (kpls != null && !"".equals(kpls)) {
            list = new ArrayList();
            String[] pieces = kpls.split("\\$");
            for (int i = 0; i < pieces.length; i++) {
                if (!pieces[i].trim().equals("")) {
                    list.add(pieces[i].trim());
                }
            }
        }
        freeObjects(req, res);
        return list;
    }

    /**
     * Deletes a labelled key pair through the inherited connection. It returns 1 on success, and
     * any failure reaches the caller as an exception, so the codes stored in result in the catch
     * blocks are not returned.
     */
    public int deleteKeyPair(String keyLabel) throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("NSSDeleteKeyPairProcessor");
            if (keyLabel == null || "".equals(keyLabel)) {
                throw new NetSignAgentException("Parameter error: keyLabel is null.");
            }
            req.setBankID(keyLabel);
            NSMessage res = sendMsgAndCheck(req);
            freeObjects(req, res);
            result = 1;

        } catch (NetSignAgentException e) {
            result = e.getErrorCode();
            throw e;
        } catch (ServerProcessException e1) {
            result = e1.getErrorCode();
            throw e1;
        }

        return result;
    }

    /**
     * Sends the delete to each registered service through cm.sendAll and records each reply in
     * resultsMap instead of throwing.
     */
    public int deleteKeyPairFromAllService(String keyLabel, HashMap resultsMap) {
        int result = 1;

        NSMessage req = NetSignAgentUtil.createMessage("NSSDeleteKeyPairProcessor");
        // Both checks run before the early return. Either failure yields -1050 and nothing is
        // sent.
        if (keyLabel == null || "".equals(keyLabel)) {
            result = -1050;
        }
        if (resultsMap == null) {
            result = -1050;
        }
        if (result < 0) {
            return result;
        }
        req.setBankID(keyLabel);

        // sendAll yields an array of replies. Null entries are skipped and leave no map entry.
        NSMessageOpt[] resps = cm.sendAll(req);
        int[] results = new int[resps.length];

        for (int i = 0; i < results.length; i++) {
            if (resps[i] != null) {
                results[i] = resps[i].getResult();

                String res = String.valueOf(results[i]);
                // The map value is the result code, with ":" and the error message appended when a
                // message is present; for example, code 0 with message "x" becomes "0:x". Keys are
                // service addresses, so a later reply with the same address replaces an earlier
                // one.
                if (resps[i].getErrMsg() != null && !resps[i].getErrMsg().equals("")) {
                    res = res + ":" + resps[i].getErrMsg();
                }
                resultsMap.put(resps[i].getAddress(), res);
            }
        }
        // Returns 1 whenever the request was sent, whatever the services replied. Per-service
        // outcomes appear only in resultsMap.
        return result;
    }

    /**
     * Export in which the caller's isEncKeyPair flag travels in UsedTSA. The result array comes
     * from genKeyPairResult.
     */
    public String[] exportKeyPair(String keyLabel, boolean isEncKeyPair) throws NetSignAgentException, ServerProcessException {

        NSMessage req = NetSignAgentUtil.createMessage("NSSExportKeyPairProcessor");
        if (keyLabel == null || keyLabel.equals("")) {
            throw new NetSignAgentException("Parameter error: keyLabel is null.");
        }
        req.setBankID(keyLabel);
        req.setUsedTSA(isEncKeyPair);
        NSMessage res = sendMsgAndCheck(req);
        String[] kps = NetSignAgentUtil.genKeyPairResult(res);

        freeObjects(req, res);

        return kps;
    }

    /**
     * Same export with UsedTSA fixed to true, and with error code -1026 for an empty label.
     */
    public String[] exportKeyPair(String keyLabel) throws NetSignAgentException, ServerProcessException {

        NSMessage req = NetSignAgentUtil.createMessage("NSSExportKeyPairProcessor");
        if (keyLabel == null || keyLabel.equals("")) {
            throw new NetSignAgentException(-1026, "Parameter error: keyLabel is null.");
        }

        req.setBankID(keyLabel);
        req.setUsedTSA(true);
        NSMessage res = sendMsgAndCheck(req);
        String[] kps = NetSignAgentUtil.genKeyPairResult(res);

        freeObjects(req, res);

        return kps;
    }


    /**
     * Exports full key details. The reply's BankID carries JSON text that
     * AsymmKeyResult.Json2Object turns into the result, and the reflection exceptions of that
     * conversion pass straight to the caller.
     */
    public AsymmKeyResult exportKeyPairDetail(String keyLabel) throws NetSignAgentException, ServerProcessException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        NSMessage req = NetSignAgentUtil.createMessage("NSSExportKeyPairDetailProcessor");
        if (keyLabel == null || keyLabel.equals("")) {
            throw new NetSignAgentException("Parameter error: keyLabel is null.");
        }

        req.setBankID(keyLabel);
        req.setUsedTSA(true);
        NSMessage res = sendMsgAndCheck(req);
        String kp = res.getBankID();

        AsymmKeyResult asymmKey = AsymmKeyResult.Json2Object(kp);

        freeObjects(req, res);

        return asymmKey;
    }

    /**
     * Imports a key pair sent as the text "public:private" in CryptoText. keypair needs at least
     * two non-empty entries; a null or shorter array fails with a Java runtime exception rather
     * than a NetSignAgentException.
     */
    public int importKeyPair(String keyLabel, String[] keypair, boolean isCover)
            throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");
            if (keyLabel == null || keyLabel.equals("")) {
                throw new NetSignAgentException("Parameter error: keyLabel is null.");
            }
            req.setBankID(keyLabel);


            if (keypair[0] == null || keypair[0].equals("")) {
                throw new NetSignAgentException("Parameter error: publickey is null.");
            }
            if (keypair[1] == null || keypair[1].equals("")) {
                throw new NetSignAgentException("Parameter error: privatekey is null.");
            }
            // getBytes without a charset uses the platform default encoding.
            req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());

            req.setTransCert(isCover);
            // UsedTSA is fixed to true here. The four-argument overload lets the caller choose it.
            req.setUsedTSA(true);
            NSMessage res = sendMsgAndCheck(req);
            freeObjects(req, res);

            result = 1;

        } catch (NetSignAgentException e) {
            result = e.getErrorCode();
            throw e;
        } catch (ServerProcessException e1) {
            result = e1.getErrorCode();
            throw e1;
        }

        return result;
    }

    /**
     * Like the three-argument import, but the caller sets UsedTSA, and one entry may name the key
     * type instead of holding key data.
     */
    public int importKeyPair(String keyLabel, String[] keypair, boolean isCover, boolean isEncKeyPair)
            throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");
            if (keyLabel == null || keyLabel.equals("")) {
                throw new NetSignAgentException("Parameter error: keyLabel is null.");
            }
            req.setBankID(keyLabel);

            // Both entries must be non-empty before the type check below runs, so a
            // three-character entry still counts as present.
            if (keypair[0] == null || keypair[0].equals("") || keypair[1] == null || keypair[1].equals("")) {
                throw new NetSignAgentException("Parameter error: keypair input illegality.");
            }
            // A three-character entry is taken as the key type instead of key data.
            if (keypair[0] != null && keypair[0].length() == 3) {
                // The first entry is checked before the second, so when both have three characters
                // the second is sent as key data. The chosen entry is blanked in the caller's own
                // array. Example: {"sm2", "MIIB..."} sends type "SM2" and crypto text ":MIIB...".
                req.setSignCertType(keypair[0].toUpperCase());
                keypair[0] = "";
            } else if (keypair[1] != null && keypair[1].length() == 3) {
                req.setSignCertType(keypair[1].toUpperCase());
                keypair[1] = "";
            }

            req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());

            req.setTransCert(isCover);
            req.setUsedTSA(isEncKeyPair);
            NSMessage res = sendMsgAndCheck(req);
            freeObjects(req, res);

            result = 1;

        } catch (NetSignAgentException e) {
            result = e.getErrorCode();
            throw e;
        } catch (ServerProcessException e1) {
            result = e1.getErrorCode();
            throw e1;
        }

        return result;
    }

    /**
     * Same steps as the four-argument import. The type argument is then written to SignCertType
     * last, so it replaces any type taken from a three-character entry, while that entry is still
     * blanked.
     */
    public int importNoStructureKeyPair(String keyLabel, String[] keypair, boolean isCover, boolean isEncKeyPair, String type)
            throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");
            if (keyLabel == null || keyLabel.equals("")) {
                throw new NetSignAgentException("Parameter error: keyLabel is null.");
            }
            req.setBankID(keyLabel);

            if (keypair[0] == null || keypair[0].equals("") || keypair[1] == null || keypair[1].equals("")) {
                throw new NetSignAgentException("Parameter error: keypair input illegality.");
            }
            if (keypair[0] != null && keypair[0].length() == 3) {
                req.setSignCertType(keypair[0].toUpperCase());
                keypair[0] = "";
            } else if (keypair[1] != null && keypair[1].length() == 3) {
                req.setSignCertType(keypair[1].toUpperCase());
                keypair[1] = "";
            }

            req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());

            req.setTransCert(isCover);
            req.setUsedTSA(isEncKeyPair);
            req.setSignCertType(type);
            NSMessage res = sendMsgAndCheck(req);
            freeObjects(req, res);

            result = 1;

        } catch (NetSignAgentException e) {
            result = e.getErrorCode();
            throw e;
        } catch (ServerProcessException e1) {
            result = e1.getErrorCode();
            throw e1;
        }

        return result;
    }

    /**
     * Broadcast form of the three-argument import. It sends one request to every service and fills
     * resultsMap in the same way as deleteKeyPairFromAllService.
     */
    public int importKeyPair2AllService(String keyLabel, String[] keypair, boolean isCover, HashMap resultsMap) {

        int result = 1;

        NSMessage req = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");
        // All four checks run, and any failure gives -1050 without sending. keypair itself must be
        // non-null with two entries, or a Java runtime exception occurs before that return.
        if (keyLabel == null || keyLabel.equals("")) {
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
        if (result < 0) {
            return result;
        }
        req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());

        req.setTransCert(isCover);
        req.setUsedTSA(true);

        NSMessageOpt[] resps = cm.sendAll(req);
        int[] results = new int[resps.length];

        for (int i = 0; i < results.length; i++) {
            if (resps[i] != null) {
                results[i] = resps[i].getResult();

                String res = String.valueOf(results[i]);
                if (resps[i].getErrMsg() != null && !resps[i].getErrMsg().equals("")) {
                    res = res + ":" + resps[i].getErrMsg();
                }
                resultsMap.put(resps[i].getAddress(), res);
            }
        }
        // A return of 1 means the request went out, not that any service accepted it.
        return result;
    }

    /**
     * Broadcast form of the four-argument import, with the same three-character type detection and
     * a caller-chosen UsedTSA.
     */
    public int importKeyPair2AllService(String keyLabel, String[] keypair, boolean isCover,
                                        HashMap resultsMap, boolean isEncKeyPair) {
        int result = 1;

        NSMessage req = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");
        if (keyLabel == null || keyLabel.equals("")) {
            result = -1050;
        }
        if (keypair[0] == null || keypair[0].equals("") || keypair[1] == null || keypair[1].equals("")) {
            result = -1050;
        }
        // Type detection and blanking run before the resultsMap check, so the caller's array is
        // changed even when -1050 is returned.
        if (keypair[0] != null && keypair[0].length() == 3) {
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

        req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());

        req.setTransCert(isCover);
        req.setUsedTSA(isEncKeyPair);

        NSMessageOpt[] resps = cm.sendAll(req);
        int[] results = new int[resps.length];

        for (int i = 0; i < results.length; i++) {
            if (resps[i] != null) {
                results[i] = resps[i].getResult();

                String res = String.valueOf(results[i]);
                if (resps[i].getErrMsg() != null && !resps[i].getErrMsg().equals("")) {
                    res = res + ":" + resps[i].getErrMsg();
                }
                resultsMap.put(resps[i].getAddress(), res);
            }
        }
        return result;
    }

    /**
     * Signs with a stored key named by keyLabel. It returns the Base64 signature read from the
     * "Base64_Signed_Text" result.
     */
    public String rawSign(byte[] plainText, String keyLabel, String algHash)
            throws NetSignAgentException, ServerProcessException {
        if (keyLabel != null && !keyLabel.equals("")) {
            NSMessage req = NetSignAgentUtil.createMessage("NSSRAWSignProcessor");

            byte[] plainBytes = plainText;

            // Compression runs before encryption. Both calls receive req along with the data, and
            // the bytes they return are what is sent as plain text.
            plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
            plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

            req.setPlainText(plainBytes);
            req.setBankID(keyLabel);

            req.setDigestAlg(algHash);
            NSMessage res = sendMsgAndCheck(req);
            NetSignResult result = NetSignAgentUtil.signatureResult(res);
            freeObjects(req, res);

            return result.getStringResult("Base64_Signed_Text");
        } else {
            throw new NetSignAgentException("Parameter error: keyLabel is null.");
        }
    }


    /**
     * 原文签名
     */
    public String rawSign(byte[] plain, String label, String digestAlg, boolean raw, int idType, byte[] userId) throws NetSignAgentException, ServerProcessException {
        // Uses a different processor from the three-argument rawSign. The label goes in SignCertDN
        // rather than BankID, idType as its decimal string in SignCertType, raw in TransCert and
        // userId in KeyHash.
        if (DataUtils.isEmpty(label)) {
            throw new NetSignAgentException(-1026, "Parameter error: label is null.");
        }
        if (DataUtils.isEmpty(plain)) {
            throw new NetSignAgentException(-1026, "Parameter error: origin is null.");
        }

        NSMessage req = NetSignAgentUtil.createMessage("RawSignatureProcessor");


        // Unlike the three-argument rawSign there is no compression step, only checkAndEncrypt.
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);

        req.setSignCertDN(label);
        req.setSignCertType(idType + "");

        req.setTransCert(raw);

        req.setKeyHash(userId);

        req.setDigestAlg(digestAlg);
        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);

        freeObjects(req, res);

        return result.getStringResult("Base64_Signed_Text");
    }

    /**
     * Verifies against a stored key named by label. This label check is the only one on this path,
     * because the shared private method accepts a null label.
     */
    public int rawVerify(byte[] plain, byte[] signed, String label, String digestAlg, int idType, byte[] userId) throws NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(label)) {
            throw new NetSignAgentException(-1026, "Parameter error: label is null.");
        }

        return rawVerify(plain, signed, label, null, null, digestAlg, idType, userId);
    }

    /**
     * Key-based variant that passes the key object itself to DataUtils.isEmpty. Label and
     * certificate are sent as null.
     */
    public int rawVerify(byte[] plain, byte[] signed, PublicKey key, String digestAlg, int idType, byte[] userId) throws NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(key)) {
            throw new NetSignAgentException(-1026, "Parameter error: key is null.");
        }
        return rawVerify(plain, signed, null, key, null, digestAlg, idType, userId);
    }

    /**
     * Certificate-based variant that sends label and key as null. With the two public overloads
     * above, each call names exactly one key source.
     */
    public int rawVerify(byte[] plain, byte[] signed, X509Certificate cert, String digestAlg, int idType, byte[] userId) throws NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(cert)) {
            throw new NetSignAgentException(-1026, "Parameter error: cert is null.");
        }

        return rawVerify(plain, signed, null, null, cert, digestAlg, idType, userId);
    }

    /**
     * Shared body of the three public verifiers. It checks the signature and plain text, sends all
     * three key sources (two of them null) to RawSignVerifyProcessor, and returns the code from
     * rawVerifyResult.
     */
    private int rawVerify(byte[] plain, byte[] signed, String label, PublicKey key, X509Certificate cert, String digestAlg, int idType, byte[] userId) throws NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(signed)) {
            throw new NetSignAgentException(-1026, "Parameter error: signed is null.");
        }
        if (DataUtils.isEmpty(plain)) {
            throw new NetSignAgentException(-1026, "Parameter error: plain is null. ");
        }

        try {
            NSMessage req = NetSignAgentUtil.createMessage("RawSignVerifyProcessor");

            // Plain text goes through checkAndEncrypt but is not compressed, the same as in the
            // six-argument rawSign.
            plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
            req.setCryptoText(signed);
            req.setPlainText(plain);
            req.setSignCertDN(label);

            req.setSignCertType(idType + "");

            req.setKeyHash(userId);


            req.setPublicKey(key);
            req.setCert(cert);

            req.setDigestAlg(digestAlg);

            NSMessageOpt res = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);
            freeObjects(req, res);
            return re.getResult();
        } catch (NetSignAgentException e) {

            throw e;
        } catch (ServerProcessException e1) {

            throw e1;
        }
    }

    /**
     * Signs with a key pair held by the caller, sent as "public:private" in CryptoText instead of
     * a stored label. keyPair needs at least two entries; a single entry fails with
     * ArrayIndexOutOfBoundsException.
     */
    public String rawSignWithSessionKey(byte[] plainText, String encKeyLabel, String[] keyPair, String keyType, String algHash)
            throws NetSignAgentException, ServerProcessException {
        if (keyPair == null || keyPair.length == 0) {
            throw new NetSignAgentException("Parameter error: keyPair is null.");
        }


        NSMessage req = NetSignAgentUtil.createMessage("NSSRAWSignProcessor");

        byte[] plainBytes = plainText;

        // Plain text is sent as given, with neither checkAndZip nor checkAndEncrypt, and it is not
        // checked for null.
        req.setPlainText(plainBytes);
        req.setEncCertDN(encKeyLabel);

        req.setSignCertType(keyType);
        req.setDigestAlg(algHash);


        req.setCryptoText((keyPair[0] + ":" + keyPair[1]).getBytes());
        NSMessage res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);

        return result.getStringResult("Base64_Signed_Text");

    }

    /**
     * Verifies with a caller-held key pair carried as the string "public:private" in BankName. The
     * signing counterpart uses CryptoText for the pair, whereas here CryptoText holds the
     * signature.
     */
    public int rawSignVerifyWithSessionKey(byte[] plainText, String signedData, String[] keyPair, String keyType, String algHash) throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("NSSRAWVerifyProcessor");

            plainText = NetSignAgentUtil.checkAndZip(plainText, req);
            plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
            // signedData is a string, decoded to bytes by NetSignAgentUtil.decode before it is
            // sent.
            byte[] signedBytes = NetSignAgentUtil.decode(signedData);
            req.setCryptoText(signedBytes);
            req.setPlainText(plainText);
            req.setBankName(keyPair[0] + ":" + keyPair[1]);

            req.setDigestAlg(algHash);
            req.setSignCertType(keyType);

            NSMessageOpt res = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);
            freeObjects(req, res);
            // Returns the verification code from rawVerifyResult. Send and parameter failures
            // reach the caller as exceptions, not as codes.
            result = re.getResult();
        } catch (NetSignAgentException e) {
            result = e.getErrorCode();
            throw e;
        } catch (ServerProcessException e1) {
            result = e1.getErrorCode();
            throw e1;
        }
        return result;
    }

    /**
     * Verifies against a public key supplied by the caller, with the signature given as text to
     * decode.
     */
    public int rawSignVerify(byte[] plainText, String signedData, String algHash, String pubkey)
            throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("NSSRAWVerifyProcessor");

            plainText = NetSignAgentUtil.checkAndZip(plainText, req);
            plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
            byte[] signedBytes = NetSignAgentUtil.decode(signedData);
            req.setCryptoText(signedBytes);
            req.setPlainText(plainText);

            // The public key arrives as Base64 text. It is decoded and parsed by getRSAPublicKey
            // into a PublicKey object before it goes on the request.
            req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64.decode(pubkey)));

            req.setDigestAlg(algHash);

            NSMessageOpt res = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);
            freeObjects(req, res);
            result = re.getResult();
        } catch (NetSignAgentException e) {
            result = e.getErrorCode();
            throw e;
        } catch (ServerProcessException e1) {
            result = e1.getErrorCode();
            throw e1;
        }
        return result;
    }

    /**
     * Byte-array form of the previous method. The signature bytes go into CryptoText without
     * decoding.
     */
    public int rawSignVerify(byte[] plainText, byte[] signedData, String algHash, String pubkey)
            throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("NSSRAWVerifyProcessor");

            plainText = NetSignAgentUtil.checkAndZip(plainText, req);
            plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
            req.setCryptoText(signedData);
            req.setPlainText(plainText);

            req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64.decode(pubkey)));

            req.setDigestAlg(algHash);

            NSMessageOpt res = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);
            freeObjects(req, res);
            result = re.getResult();
        } catch (NetSignAgentException e) {
            result = e.getErrorCode();
            throw e;
        } catch (ServerProcessException e1) {
            result = e1.getErrorCode();
            throw e1;
        }
        return result;
    }

    /**
     * Verifies against a stored key named in BankID, the same field that the three-argument
     * rawSign uses for its label.
     */
    public int rawSignVerifyByKeyLable(byte[] plainText, String signedData, String algHash, String keyLabel)
            throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("NSSRAWVerifyProcessor");

            plainText = NetSignAgentUtil.checkAndZip(plainText, req);
            plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
            byte[] signedBytes = NetSignAgentUtil.decode(signedData);
            req.setCryptoText(signedBytes);
            req.setPlainText(plainText);

            req.setBankID(keyLabel);

            req.setDigestAlg(algHash);

            NSMessageOpt res = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);
            freeObjects(req, res);
            result = re.getResult();
        } catch (NetSignAgentException e) {
            result = e.getErrorCode();
            throw e;
        } catch (ServerProcessException e1) {
            result = e1.getErrorCode();
            throw e1;
        }
        return result;
    }

    /**
     * Byte-array form of the previous method. The signature bytes are sent without decoding.
     */
    public int rawSignVerifyByKeyLable(byte[] plainText, byte[] signedData, String algHash, String keyLabel)
            throws NetSignAgentException, ServerProcessException {
        int result = 1;
        try {
            NSMessage req = NetSignAgentUtil.createMessage("NSSRAWVerifyProcessor");

            plainText = NetSignAgentUtil.checkAndZip(plainText, req);
            plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
            req.setCryptoText(signedData);
            req.setPlainText(plainText);

            req.setBankID(keyLabel);

            req.setDigestAlg(algHash);

            NSMessageOpt res = sendMsgAndCheck(req);
            NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);
            freeObjects(req, res);
            result = re.getResult();
        } catch (NetSignAgentException e) {
            result = e.getErrorCode();
            throw e;
        } catch (ServerProcessException e1) {
            result = e1.getErrorCode();
            throw e1;
        }
        return result;
    }

    /**
     * Asks the P10 processor to create a certificate request for certDN under keyLabel. The reply
     * is parsed with genKeyPairResult, like the key generators.
     */
    public String[] genP10(String certDN, String keyLabel, String keyType, boolean isCover)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("NSSGenP10Processor");

        if (keyType == null || keyType.equals("")) {
            throw new NetSignAgentException("Parameter error: keyType is null ");
        }
        // trim makes a label of only spaces fail here, while the other methods compare the label
        // untrimmed.
        if (keyLabel == null || keyLabel.trim().equals("")) {
            throw new NetSignAgentException("Parameter error: keyLabel is null ");
        }
        // For example, "a&b" is refused, since indexOf returns 1.
        if (keyLabel.indexOf("&") > 0) {
            throw new NetSignAgentException("Parameter error: keyLabel contains & ");
        }
        if (certDN == null || certDN.equals("")) {
            throw new NetSignAgentException("Parameter error: certDN is null ");
        }
        req.setSignCertDN(certDN);
        req.setBankID(keyLabel);

        req.setSignCertType(keyType);
        req.setTransCert(isCover);

        NSMessage res = sendMsgAndCheck(req);
        String[] result = NetSignAgentUtil.genKeyPairResult(res);
        freeObjects(req, res);

        return result;
    }

    /**
     * Has the server compute a digest. keyLabel goes in BankID and id in KeyHash. The digest bytes
     * come back in CryptoText and are returned Base64-encoded.
     */
    public String messageDigest(byte[] plain, String digestAlg, String keyLabel, byte[] id)
            throws NetSignAgentException, ServerProcessException {

        NSMessage req = NetSignAgentUtil.createMessage("MessageDigestProcessor");

        req.setPlainText(plain);
        req.setDigestAlg(digestAlg);
        req.setBankID(keyLabel);
        req.setKeyHash(id);


        NSMessageOpt res = sendMsgAndCheck(req);
        String result = Base64.encode(res.getCryptoText());

        freeObjects(req, res);

        return result;
    }

    /**
     * Delegates with a null id, so KeyHash is sent as null.
     */
    public String messageDigest(byte[] plain, String digestAlg, String keyLabel)
            throws NetSignAgentException, ServerProcessException {
        return messageDigest(plain, digestAlg, keyLabel, null);
    }

    /**
     * Encrypts with a stored key. One processor serves both directions, and BankName "enc" selects
     * encryption.
     */
    public String asymmEncryptByKeyLabel(byte[] plain, String keyLabel)
            throws NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(plain)) {
            throw new NetSignAgentException("Parameter error: data to encrypt is null ");
        }
        if (DataUtils.isEmpty(keyLabel)) {
            throw new NetSignAgentException("Parameter error: keyLabel to encrypt is null ");
        }
        NSMessage req = NetSignAgentUtil.createMessage("NSSAymmEncryptionProcessor");

        req.setPlainText(plain);
        req.setBankID(keyLabel);
        req.setBankName("enc");
        NSMessage res = sendMsgAndCheck(req);

        // The ciphertext from the reply's CryptoText is returned through NetSignAgentUtil.encode.
        return NetSignAgentUtil.encode(res.getCryptoText());


    }

    /**
     * Decryption counterpart. The crypto bytes go in CryptoText with BankName "dec", and the
     * recovered plain text from the reply is returned through NetSignAgentUtil.encode.
     */
    public String aymmDecryptByKeyLabel(byte[] crypto, String keyLabel)
            throws NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(crypto)) {
            throw new NetSignAgentException("Parameter error: data to decrypt is null ");
        }
        if (DataUtils.isEmpty(keyLabel)) {
            throw new NetSignAgentException("Parameter error: keyLabel to decrypt is null ");
        }
        NSMessage req = NetSignAgentUtil.createMessage("NSSAymmEncryptionProcessor");

        req.setCryptoText(crypto);
        req.setBankID(keyLabel);
        req.setBankName("dec");
        NSMessage res = sendMsgAndCheck(req);
        String result = NetSignAgentUtil.encode(res.getPlainText());
        return result;


    }

    /**
     * Encrypts with a public key given as Base64 text, which is decoded and parsed by
     * getRSAPublicKey before sending. The ciphertext is returned through NetSignAgentUtil.encode.
     */
    public String asymmEncryptWithPublicKey(byte[] plainText, String publicKey) throws NetSignAgentException, ServerProcessException {
        if (DataUtils.isEmpty(plainText)) {
            throw new NetSignAgentException("Parameter error: plainText is null ");
        }
        if (DataUtils.isEmpty(publicKey)) {
            throw new NetSignAgentException("Parameter error: publicKey is null ");
        }
        NSMessage req = NetSignAgentUtil.createMessage("NSSAsymmEncryptionWithPublicKeyProcessor");
        req.setPlainText(plainText);
        req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64.decode(publicKey)));
        NSMessage res = sendMsgAndCheck(req);
        return NetSignAgentUtil.encode(res.getCryptoText());
    }

}
