package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds no fields of its own; each method builds a fresh NSMessage and relies on AgentBasic for
 * sendMsg, logString, isEmpty and existEmpty.
 */
public class CcfccbAgentImpl extends AgentBasic {

    /**
     * Hands the communicator manager to AgentBasic; no other setup happens here.
     */
    public CcfccbAgentImpl(CommunicatorManager cm) {
        super(cm);
    }

    /**
     * 联机WL信封中的PIN解密、PIN加密接口
     * 加解密模式与填充方式用英文状态下的“/”分割开，形如：CBC/ZeroPadding；不以“/”开头时自动补上；如不写任何数值，默认取值"/ECB/NoPadding"
     * @param cryptoText 信封，第一个元素为信封头，其余元素为Base64编码的信封分段
     * @param decDN 解密密钥标识
     * @param cardNum 卡号信息，不能为空
     * @param newCardNum 新卡号；为null或空串时使用cardNum
     * @param keyLabel 密钥标识
     * @param modAndPadding 加密模式与填充方式
     * @param iv 十六进制编码的iv，可以为null
     * @param ret 扩展返回，服务端返回IV时添加其十六进制编码
     * @return Base64编码的结果信封
     * @throws NetSignAgentException 参数错误、通信失败或服务端返回错误时抛出
     */
    public String[] decWLEnvelopeAndEncPin
            (String[] cryptoText, String decDN, String cardNum, String newCardNum, String keyLabel,
             String modAndPadding, String iv, List ret) throws NetSignAgentException {
        // Element 0 is the envelope header and at least one segment must follow it, so an array
        // with fewer than two elements is rejected with -1022 before anything else is checked.
        if (cryptoText == null || cryptoText.length < 2) {
            throw new NetSignAgentException(-1022, "crypto empty");
        }
        // The card number is checked after the array, so a call with both missing reports -1022,
        // not -1026.
        if (isEmpty(cardNum)) {
            int returnCode = -1026;
            logString("decWLEnvelopeAndEncPin, fromAccno or toAccno is null!  returnCode = " + returnCode);
            throw new NetSignAgentException(returnCode, "cardNum empty");
        }
        // A missing second card number falls back to the first, so the joined account field below
        // still has two halves; for example, cardNum 6222 with a null newCardNum gives 6222&6222.
        if (isEmpty(newCardNum)) {
            newCardNum = cardNum;
        }
        NSMessage req = NetSignAgentUtil.createMessage("DecWLEnvelopAndEncPinProcessor");
        StringBuffer cryptoLength = new StringBuffer();
        byte[] allCrypto = null;
        byte[] byteIv = null;
        // Normalises the mode/padding string: an empty value becomes /ECB/NoPadding, and a value
        // without a leading slash gets one, so CBC/ZeroPadding is sent as /CBC/ZeroPadding.
        if (isEmpty(modAndPadding)) {
            modAndPadding = "/ECB/NoPadding";
        } else if (!modAndPadding.startsWith("/")) {
            modAndPadding= "/" + modAndPadding;
        }
        // Replaces null elements, including the header, with empty strings in the caller's own
        // array, so no null reaches Base64.decode below; the caller sees this change after the
        // call.
        for (int i = 0; i < cryptoText.length; i++) {
            if (cryptoText[i] == null) {
                cryptoText[i] = "";
            }
        }
        // The length list has two formats. With exactly one segment, its decoded length is sent
        // with no trailing comma, for example 24. With several segments, each length is followed
        // by a comma, so segments of 16 and 8 bytes give 16,8,.
        if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = new StringBuffer(allCrypto.length + "");
        } else {
            // Starts at 1 to skip the header. Each pass copies the bytes joined so far into a new
            // array that is one segment longer, so the final array holds all segments in their
            // input order.
            for (int i = 1; i < cryptoText.length; i++) {
                byte[] cryptbs = Base64.decode(cryptoText[i]);
                // The first segment only needs copying; later segments are appended after the
                // existing bytes.
                if (allCrypto == null) {
                    allCrypto = new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength.append(cryptbs.length).append(",");
            }
        }

        // Both card numbers travel in one string, joined by &, in the order old then new.
        String accNo = cardNum + "&" + newCardNum;
        // Only a null iv skips conversion; an empty string is still passed to hexString2ByteArray.
        if (iv != null) {
            byteIv = Utils.hexString2ByteArray(iv);
        }
        // Field mapping for this request: EncCertDN carries the decryption key id, CryptoText the
        // decoded header, HashValue the joined segments, BankName the length list, BankID the card
        // pair, DigestAlg the key label and PlainText the IV bytes.
        req.setEncCertDN(decDN);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength.toString());
        req.setBankID(accNo);
        req.setDigestAlg(keyLabel);
        req.setPlainText(byteIv);// IV
        // The normalised mode/padding string is placed in both Type and SymmetricalAlg.
        req.setType(modAndPadding);
        req.setSymmetricalAlg(modAndPadding);

        // A null reply is logged and treated as a connection failure, reported as -1004.
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decWLEnvelopeAndEncPin {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decWLEnvelopeAndEncPin{returnCode:" + returnCode + "}");
        // Only result 1 means success; any other value is rethrown with the server's own code and
        // message.
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // KeyHash carries an IV generated by the server. When it holds bytes, their hex form is
        // appended to ret, so ret must be non-null and modifiable whenever the server can return
        // one.
        byte[] generateIv = res.getKeyHash();
        if (generateIv != null && generateIv.length > 0) {
            ret.add(Utils.toHexString(generateIv));
        }
        // Splits the returned CryptoText into segments and Base64-encodes each one, giving one
        // output string per segment in the order the split returns them.
        byte[][] resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] resultCryptoText = new String[resultCrypto.length];
        for (int i = 0; i < resultCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(resultCrypto[i]);
        }
        return resultCryptoText;
    }

    /**
     * 联机WL信封（带校验）中的PIN解密、PIN加密接口
     * 加解密模式与填充方式用英文状态下的“/”分割开，形如：CBC/ZeroPadding；不以“/”开头时自动补上；如不写任何数值，默认取值"/ECB/NoPadding"
     * @param cryptoText 信封，第一个元素为信封头，其余元素为Base64编码的信封分段
     * @param decDN 解密密钥标识
     * @param cardNum 卡号信息，不能为空
     * @param keyLabel 密钥标识
     * @param modAndPadding 加密模式与填充方式
     * @param iv 十六进制编码的iv，可以为null
     * @param ret 扩展返回，服务端返回IV时添加其十六进制编码
     * @return Base64编码的结果信封
     * @throws NetSignAgentException 参数错误、通信失败或服务端返回错误时抛出
     */
    public String[] decWLEnvelopeToPinAndEncPin
            (String[] cryptoText, String decDN, String cardNum,
             String keyLabel, String modAndPadding, String iv, List ret) throws NetSignAgentException {
        // Same checks, in the same order, as decWLEnvelopeAndEncPin, but there is no second card
        // number to default.
        if (cryptoText == null || cryptoText.length < 2) {
            throw new NetSignAgentException(-1022, "crypto empty");
        }
        if (isEmpty(cardNum)) {
            int returnCode = -1026;
            logString("decWLEnvelopeAndEncPin, fromAccno or toAccno is null!  returnCode = " + returnCode);
            throw new NetSignAgentException(returnCode, "cardNum empty");
        }

        // Uses the same processor name as decWLEnvelopeAndEncPin. The request differs in two ways:
        // BankID holds only cardNum with no & separator, and the checksum flag is set.
        NSMessage req = NetSignAgentUtil.createMessage("DecWLEnvelopAndEncPinProcessor");
        StringBuffer cryptoLength = new StringBuffer();
        byte[] allCrypto = null;
        byte[] byteIv = null;
        // The mode/padding string is normalised the same way: an empty value becomes
        // /ECB/NoPadding, and a leading slash is added when missing.
        if (isEmpty(modAndPadding)) {
            modAndPadding = "/ECB/NoPadding";
        } else if (!modAndPadding.startsWith("/")) {
            modAndPadding= "/" + modAndPadding;
        }
        for (int i = 0; i < cryptoText.length; i++) {
            if (cryptoText[i] == null) {
                cryptoText[i] = "";
            }
        }
        // Joining and the length list follow the same rule as above: one segment gives a bare
        // length, several give a comma-terminated list such as 16,8,.
        if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = new StringBuffer(allCrypto.length + "");
        } else {
            for (int i = 1; i < cryptoText.length; i++) {
                byte[] cryptbs = Base64.decode(cryptoText[i]);
                if (allCrypto == null) {
                    allCrypto = new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength.append(cryptbs.length).append(",");
            }
        }

        if (iv != null) {
            byteIv = Utils.hexString2ByteArray(iv);
        }

        req.setEncCertDN(decDN);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength.toString());
        // BankID here holds the single card number, not a cardNum&newCardNum pair.
        req.setBankID(cardNum);
        req.setDigestAlg(keyLabel);
        req.setPlainText(byteIv);// IV
        req.setType(modAndPadding);
        // Setting this checksum flag is the only request setting this method adds on top of
        // decWLEnvelopeAndEncPin.
        req.setBcAddCheckSUM(true);
        req.setSymmetricalAlg(modAndPadding);

        // Reply handling matches decWLEnvelopeAndEncPin, including the -1004 for a null reply and
        // the optional hex IV appended to ret.
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decWLEnvelopeAndEncPin {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decWLEnvelopeAndEncPin{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        byte[] generateIv = res.getKeyHash();
        if (generateIv != null && generateIv.length > 0) {
            ret.add(Utils.toHexString(generateIv));
        }
        // Each returned segment becomes one Base64 string, as in the method above.
        byte[][] resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] resultCryptoText = new String[resultCrypto.length];
        for (int i = 0; i < resultCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(resultCrypto[i]);
        }
        return resultCryptoText;
    }

    /**
     * 功能描述：
     *     该功能是用接收方的密钥重新封装联机WL信封。
     * @param cryptoText 信封，第一个元素为信封头，其余元素为Base64编码的信封分段
     * @param decDN 解密密钥标识
     * @param cardNum 卡号信息，不能为空
     * @param newCardNum 新卡号；为null或空串时使用cardNum
     * @param encDN  加密证书DN
     * @param encAlg 加密算法
     * @return 重新封装后的信封
     */
    public String[] reWrapWLEnvelope
       (String[] cryptoText, String decDN, String cardNum,
        String newCardNum, String encDN, String encAlg)
        throws NetSignAgentException {
        // Here the card number is checked before the envelope array, the reverse of the PIN
        // methods, so a call with both missing reports -1026.
        if (isEmpty(cardNum)) {
            int returnCode = -1026;
            logString("reWrapWLEnvelope, fromAccno or toAccno is null! returnCode = " + returnCode);
            throw new NetSignAgentException(returnCode, "cardNum empty");
        }
        if (cryptoText == null || cryptoText.length < 2) {
            throw new NetSignAgentException(-1022, "cryptoText empty");
        }
        // An empty new card number defaults to the old one, as in decWLEnvelopeAndEncPin.
        if (isEmpty(newCardNum)) {
            newCardNum = cardNum;
        }
        NSMessage req = NetSignAgentUtil.createMessage("ReWrapWLEnvelopeProcessor");
        // The length list is built by string concatenation in the same format: one segment gives
        // 32, several give 16,16,.
        String cryptoLength = "";
        String resultCryptoLength = "";
        byte[] allCrypto = null;
        byte[][] resultCrypto = null;
        // Null elements in the caller's array are replaced in place, header included, before
        // decoding.
        for (int i = 0; i < cryptoText.length; i++) {
            if (cryptoText[i] == null) {
                cryptoText[i] = "";
            }
        }
        if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = allCrypto.length + "";
        } else {
            // Skips the header at index 0 and appends each decoded segment to the joined array.
            for (int i = 1; i < cryptoText.length; i++) {
                byte[] cryptbs = Base64.decode(cryptoText[i]);
                if (allCrypto == null) {
                    allCrypto = new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength = cryptoLength + cryptbs.length + ",";
            }
        }
        // Old and new card numbers are joined by &, for example 6222&6228.
        String accNo = cardNum + "&" + newCardNum;
        req.setEncCertDN(decDN);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength);
        req.setBankID(accNo);
        // SignCertDN carries the receiver's encryption DN and SymmetricalAlg carries the
        // algorithm; no mode/padding or IV is sent for a rewrap.
        req.setSignCertDN(encDN);
        req.setSymmetricalAlg(encAlg);
        // A null reply is logged and reported as -1004.
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("reWrapWLEnvelope {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("reWrapWLEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode,errMsg);
        }
        // The result segments are encoded the same way as in the PIN methods. No IV is read from
        // this reply, and there is no ret parameter.
        resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] resultCryptoText = new String[resultCrypto.length];
        for (int i = 0; i < resultCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(resultCrypto[i]);
        }
        return resultCryptoText;
    }

    /**
     * 一步完成解密PIN，生成信封
     * @param crypto Base64编码的pin密文分段
     * @param keyLabel 解密密钥标识，不能为空
     * @param modAndPadding 加密模式与填充方式，为空时默认"/ECB/NoPadding"
     * @param iv 十六进制编码的iv，可以为空
     * @param fromAccount 卡号，不能为空
     * @param toAccount 卡号，为空时使用fromAccount
     * @param dn 加密机密钥标识，不能为空
     * @param encAlg 加密算法，不能为空
     * @param pinBlockLength 加密后信封的PIN明文块长度，只能为8或16，否则返回错误码-1050
     * @return Base64编码的结果信封
     * @throws NetSignAgentException 参数错误、通信失败或服务端返回错误时抛出
     */
    public String[] decPinAndMakeWLEnvelope
    (String[] crypto, String keyLabel, String modAndPadding,
     String iv, String fromAccount, String toAccount,
     String dn, String encAlg, int pinBlockLength) throws NetSignAgentException {

        // The four identifiers are passed to existEmpty together, so any one of them being empty
        // yields -1026 before the ciphertext is examined.
        if (existEmpty(new String[]{keyLabel, fromAccount, dn, encAlg})) {
            throw new NetSignAgentException(-1026, "param invalid");
        }
        // The ciphertext array is checked with the inherited isEmpty; a failure gives -1022.
        if (isEmpty(crypto)) {
            throw new NetSignAgentException(-1022, "pin crypto can not be null");
        }
        // Only 8 and 16 pass this check; 12, for instance, throws -1050.
        if (pinBlockLength != 8 && pinBlockLength != 16) {
            throw new NetSignAgentException(-1050, "pinBlockLength must in 8 or 16");
        }

        // An empty toAccount defaults to fromAccount, so both halves of the account field are
        // filled.
        if (isEmpty(toAccount)) {
            toAccount = fromAccount;
        }
        // An empty value becomes /ECB/NoPadding; a non-empty value is sent unchanged, with no
        // slash added.
        if (isEmpty(modAndPadding)) {
            modAndPadding = "/ECB/NoPadding";
        }

        // Prefixing & here means fromAccount + toAccount below gives the same cardA&cardB form the
        // other methods build; 6222 and 6228 give 6222&6228.
        toAccount = "&" + toAccount;

        // An empty iv is also treated as absent here, so no IV bytes are sent.
        byte[] ivBytes = isEmpty(iv) ? null : Utils.hexString2ByteArray(iv);
        // Index 0 means every element is a PIN ciphertext segment, with no header. The helper's
        // length list ends with a comma even for a single segment, for example 24,.
        List list = generateBytesAndLength(crypto, 0);
        NSMessage req = NetSignAgentUtil.createMessage("DecPinAndMakeWLEnvelopeProcessor");
        req.setHashValue((byte[]) list.get(0));
        req.setBankName((String) list.get(1));
        // The key label and mode/padding travel together in DigestAlg, joined by &, for example
        // K1&/ECB/NoPadding, rather than in separate fields.
        req.setDigestAlg(keyLabel + "&" + modAndPadding);
        req.setPlainText(ivBytes);
        req.setBankID(fromAccount + toAccount);
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        // The PIN block length is sent as text in SignCertDN, so 16 becomes the string 16.
        req.setSignCertDN(String.valueOf(pinBlockLength));
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decPinAndMakeWLEnvelope {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decPinAndMakeWLEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // No IV is read from this reply; only the Base64-encoded segments are returned.
        byte[][] resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] resultCryptoText = new String[resultCrypto.length];
        for (int i = 0; i < resultCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(resultCrypto[i]);
        }
        return resultCryptoText;
    }

    /**
     * 一步完成解密PIN，生成信封
     * @param cryptoText Base64编码的pin密文分段
     * @param keyLabel 解密密钥标识，不能为空
     * @param modAndPadding 加密模式与填充方式，不以“/”开头时自动补上，为空时默认"/ECB/NoPadding"
     * @param iv 十六进制编码的iv，可以为null
     * @param cardNum 卡号，不能为空
     * @param newCardNum 新卡号，为空时使用cardNum
     * @param dn 加密机密钥标识
     * @param encAlg 加密算法
     * @return Base64编码的结果信封
     * @throws NetSignAgentException 参数错误、通信失败或服务端返回错误时抛出
     */
    public String[] decPinAndMakeWLEnvelope
    (String[] cryptoText, String keyLabel, String modAndPadding,
     String iv, String cardNum, String newCardNum, String dn,
     String encAlg) throws NetSignAgentException {

        String cryptoLength = "";
        byte[] allCrypto = null;
        byte[] byteIv = null;

        // Only keyLabel and cardNum are required here; dn and encAlg are not checked before being
        // placed in the request.
        if (existEmpty(new String[]{keyLabel, cardNum})) {
            logString("decPinAndMakeWLEnvelope, keyLabel is null! returnCode = -1050");
            throw new NetSignAgentException(-1026, "param invalid");
        }
        // There is no header element here, so a single segment is enough.
        if (cryptoText == null || cryptoText.length < 1) {
            throw new NetSignAgentException(-1022, "no crypto");
        }
        if (isEmpty(newCardNum)) newCardNum = cardNum;
        // An empty mode/padding string becomes /ECB/NoPadding, and a slash is added when missing.
        if (isEmpty(modAndPadding)) {
            modAndPadding = "/ECB/NoPadding";
        } else if (!modAndPadding.startsWith("/")) {
            modAndPadding = "/" + modAndPadding;
        }

        // Every element, starting at index 0, is a ciphertext segment. One segment gives a bare
        // length such as 24; several give a list such as 16,8,.
        if (cryptoText.length == 1) {
            allCrypto = Base64.decode(cryptoText[0]);
            cryptoLength = allCrypto.length + "";
        } else {
            for (int i = 0; i < cryptoText.length; i++) {
                byte[] cryptBs = Base64.decode(cryptoText[i]);
                if (allCrypto == null) {
                    allCrypto = new byte[cryptBs.length];
                    System.arraycopy(cryptBs, 0, allCrypto, 0, cryptBs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptBs.length];
                    System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                    System.arraycopy(cryptBs, 0, allCrypto, tmp.length, cryptBs.length);
                }
                cryptoLength = cryptoLength + cryptBs.length + ",";
            }
        }
        if (iv != null) {
            byteIv = Utils.hexString2ByteArray(iv);
        }
        // The card pair is joined by &, with newCardNum already defaulted to cardNum.
        String accNo = cardNum + "&" + newCardNum;
        NSMessage req = NetSignAgentUtil.createMessage("DecPinAndMakeWLEnvelopeProcessor");
        req.setEncCertDN(dn);
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength);
        req.setBankID(accNo);
        req.setSymmetricalAlg(encAlg);
        // Unlike the nine-argument overload, the key label and the mode/padding go in separate
        // fields, DigestAlg and Type, and no PIN block length is sent.
        req.setDigestAlg(keyLabel);
        req.setType(modAndPadding); //对称密钥工作模式&填充模式
        req.setPlainText(byteIv);
        NSMessage res = sendMsg(req);
        // A null reply is reported as -1004; this path writes no log line.
        if (res == null) {
            throw new NetSignAgentException(-1004, "received data failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decPinAndMakeWLEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // The result is returned as one Base64 string per returned segment.
        byte[][] resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] resultCryptoText = new String[resultCrypto.length];
        for (int i = 0; i < resultCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(resultCrypto[i]);
        }
        return resultCryptoText;
    }

    /**
     * 一步完成解PIN和加密PINBlock两步（带校验）
     * @param cryptoText Base64编码的pin密文分段，元素不能为null
     * @param keyLabel 解密密钥标识，不能为空
     * @param modAndPadding 加密模式与填充方式，不以“/”开头时自动补上，为空时默认"/ECB/NoPadding"
     * @param iv 十六进制编码的iv，可以为null
     * @param cardNum 卡号，不能为空
     * @param dn 加密机密钥标识
     * @param encAlg 加密算法
     * @param pinBlockLength 加密后信封的PIN明文块长度，只能为8或16，否则返回错误码-1050
     * @return Base64编码的结果信封
     * @throws NetSignAgentException 参数错误、通信失败或服务端返回错误时抛出
     */
    public String[] decToPinAndMakeWLEnvelope
            (String[] cryptoText, String keyLabel, String modAndPadding,
             String iv, String cardNum, String dn,String encAlg,
             int pinBlockLength) throws NetSignAgentException {
        String cryptoLength = "";
        byte[] allCrypto = null;
        byte[] byteIv = null;

        // Checks run in this order: required strings (-1026), ciphertext presence (-1022), then
        // PIN block length (-1050), so the first group that fails decides the code.
        if (existEmpty(new String[]{keyLabel, cardNum})) {
            logString("decPinAndMakeWLEnvelope, keyLabel is null! returnCode = -1050");
            throw new NetSignAgentException(-1026, "param invalid");
        }
        if (cryptoText == null || cryptoText.length < 1) {
            throw new NetSignAgentException(-1022, "no crypto");
        }
        if (!(pinBlockLength == 8 || pinBlockLength == 16)) {
            throw new NetSignAgentException(-1050, "pinBlockLength must in 8 or 16");
        }

        if (isEmpty(modAndPadding)) {
            modAndPadding = "/ECB/NoPadding";
        } else if (!modAndPadding.startsWith("/")) {
            modAndPadding = "/" + modAndPadding;
        }

        // Null segments are rejected with -1022 instead of being replaced by empty strings, so the
        // caller's array is not modified.
        if (cryptoText.length == 1) {
            if (cryptoText[0] == null) {
                throw new NetSignAgentException(-1022, "The value of cryptoText can't be null");
            }
            allCrypto = Base64.decode(cryptoText[0]);
            cryptoLength = allCrypto.length + "";
        } else {
            // Concatenates all segments from index 0; the length list is comma-terminated, for
            // example 16,8,.
            for (int i = 0; i < cryptoText.length; i++) {
                if (cryptoText[i] == null) {
                    throw new NetSignAgentException(-1022, "The value of cryptoText can't be null");
                }
                byte[] cryptBs = Base64.decode(cryptoText[i]);
                if (allCrypto == null) {
                    allCrypto = new byte[cryptBs.length];
                    System.arraycopy(cryptBs, 0, allCrypto, 0, cryptBs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptBs.length];
                    System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                    System.arraycopy(cryptBs, 0, allCrypto, tmp.length, cryptBs.length);
                }
                cryptoLength = cryptoLength + cryptBs.length + ",";
            }
        }
        if (iv != null) {
            byteIv = Utils.hexString2ByteArray(iv);
        }

        NSMessage req = NetSignAgentUtil.createMessage("DecPinAndMakeWLEnvelopeProcessor");
        req.setEncCertDN(dn);
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength);
        // BankID holds only cardNum; this variant has no second card number.
        req.setBankID(cardNum);
        req.setSymmetricalAlg(encAlg);
        req.setDigestAlg(keyLabel);
        req.setType(modAndPadding);// 对称密钥工作模式&填充模式
        req.setPlainText(byteIv);
        // On top of the eight-argument decPinAndMakeWLEnvelope request, this adds the checksum
        // flag and, in SignCertDN, the PIN block length as text.
        req.setBcAddCheckSUM(true);
        req.setSignCertDN(String.valueOf(pinBlockLength));
        NSMessage res = sendMsg(req);
        if (res == null) {
            throw new NetSignAgentException(-1004, "received data failed");
        }

        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("decPinAndMakeWLEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // Each returned segment is Base64-encoded into the output array in the same order.
        byte[][] resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] resultCryptoText = new String[resultCrypto.length];
        for (int i = 0; i < resultCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(resultCrypto[i]);
        }
        return resultCryptoText;
    }

    /**
     * <pre>
     *             联机WL信封中的PIN解密、PIN加密
     * </pre>
     *
     * @param envelope 信封，第一个元素为信封头，其余元素为Base64编码的信封分段
     * @param decDN      解密密钥标识，不能为空
     * @param fromAccount 卡号，带解密PIN的卡号，不能为空
     * @param toAccount 卡号，重新加密PIN的卡号，不能为空（可以和前一个卡号相同）
     * @param keyLabel 工作密钥标识，不能为空
     * @param modePadding 加密密钥工作模式、填充方式，为空时默认"/ECB/NoPadding"
     * @param iv 十六进制编码的iv，可以为空
     * @param pinBlockLength pin加密块长度，只能为8或16
     * @param ret 扩展返回pin block加密后，服务端返回的IV
     * @return 解PIN加密PIN后的信封
     * @throws NetSignAgentException 错误信息
     */
    public String[] decWLEnvelopeAndEncPin(String[] envelope, String decDN, String fromAccount, String toAccount,
                                           String keyLabel, String modePadding, String iv, int pinBlockLength, List ret)
            throws NetSignAgentException {
        // decDN, fromAccount, keyLabel and toAccount are all required; unlike the first overload,
        // toAccount has no fallback to the first card number.
        if (existEmpty(new String[]{decDN, fromAccount, keyLabel, toAccount})) {
            throw new NetSignAgentException(-1026, "param check failed");
        }
        // isEmpty on the array is checked first and then the length, so a header-only envelope is
        // also rejected with -1022.
        if (isEmpty(envelope) || envelope.length < 2) {
            throw new NetSignAgentException(-1022, "no crypto info");
        }
        // Only 8 and 16 are accepted; any other value throws -1050.
        if (!(pinBlockLength == 8 || pinBlockLength == 16)) {
            String errMsg = "pinBlockLength must be 8 or 16.";
            int returnCode = -1050;
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // An empty value becomes /ECB/NoPadding; a non-empty value is sent unchanged, with no
        // slash added.
        if (isEmpty(modePadding)) {
            modePadding = "/ECB/NoPadding";
        }

        // The & prefix lets fromAccount + toAccount form the cardA&cardB pair below.
        toAccount = "&" + toAccount;
        byte[] ivBytes = isEmpty(iv) ? null : Utils.hexString2ByteArray(iv);

        // Index 1 skips the header at element 0. The helper also replaces null segments in the
        // caller's array and returns a comma-terminated length list, even for one segment.
        List list = generateBytesAndLength(envelope, 1);

        NSMessage req = NetSignAgentUtil.createMessage("DecWLEnvelopAndEncPinProcessor");
        req.setCryptoText(Base64.decode(envelope[0]));
        req.setHashValue((byte[]) list.get(0));
        req.setBankName((String) list.get(1));
        req.setEncCertDN(decDN);
        req.setBankID(fromAccount + toAccount);
        req.setDigestAlg(keyLabel);
        // Mode/padding goes only in SymmetricalAlg here, with no Type field, and the PIN block
        // length is sent as text in SignCertDN.
        req.setSymmetricalAlg(modePadding);
        req.setPlainText(ivBytes);// IV
        req.setSignCertDN(String.valueOf(pinBlockLength));

        NSMessage res = sendMsg(req);
        if (res == null) {
            int returnCode = -1004;
            logString("decWLEnvelopeAndEncPin {connect to server failed}");
            throw new NetSignAgentException(returnCode, "receive response failed");
        }
        int returnCode = res.getResult();
        logString("decWLEnvelopeAndEncPin{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, res.getErrMsg());
        }
        // Uses the inherited isEmpty for the IV check, so ret is touched only when the reply's
        // KeyHash holds bytes.
        byte[] generateIv = res.getKeyHash();
        if (!isEmpty(generateIv)) {
            ret.add(Utils.toHexString(generateIv));
        }
        // The split segments are Base64-encoded one by one into the returned array.
        byte[][] retCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] resultCryptoText = new String[retCrypto.length];
        for (int i = 0; i < retCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(retCrypto[i]);
        }
        return resultCryptoText;
    }

    /**
     * 从index开始拼接Base64解码后的各段，返回拼接后的字节数组与以逗号结尾的各段长度串
     */
    private static List generateBytesAndLength(String[] envelope, int index) {
        // Works in two passes. The first sums the decoded lengths so the output array is allocated
        // once; the second copies each segment at its running offset. Each segment is therefore
        // decoded twice.
        StringBuffer cryptoSeg = new StringBuffer("");
        int totalLength = 0;
        for (int i = index; i < envelope.length; i++) {
            // Null segments from index onward are replaced with empty strings in the caller's
            // array before decoding, so the second pass reads the same values.
            envelope[i] = envelope[i] == null ? "" : envelope[i];
            byte[] tmp = Base64.decode(envelope[i]);
            totalLength += tmp.length;
        }
        // Worked example: segments decoding to 16 and 8 bytes give a 24-byte body, with the second
        // segment copied at offset 16, and the length string 16,8,.
        byte[] body = new byte[totalLength];
        int pos = 0;
        for (int i = index; i < envelope.length; i++) {
            byte[] tmp = Base64.decode(envelope[i]);
            System.arraycopy(tmp, 0, body, pos, tmp.length);
            pos += tmp.length;
            cryptoSeg.append(tmp.length).append(",");
        }
        // Returned as a raw two-element list, the bytes at position 0 and the length string at
        // position 1, which the callers read back by casting.
        List list = new ArrayList(2);
        list.add(body);
        list.add(cryptoSeg.toString());
        return list;
    }

}
