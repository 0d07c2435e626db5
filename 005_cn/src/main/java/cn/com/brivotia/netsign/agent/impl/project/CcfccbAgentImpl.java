/*
 * Client calls for PIN and key-envelope operations carried out on a server: unwrapping a key
 * envelope and encrypting a PIN under it, decrypting a PIN and building a new envelope, and
 * re-wrapping an envelope for another certificate. Each public method validates its arguments,
 * Base64-decodes the ciphertext segments and joins them into one byte array with a matching text
 * list of segment lengths. It then encodes both card numbers as "from&to", fills request fields by
 * position, sends the request through the inherited sendMsg, and accepts only result code 1. The
 * multi-part result is split back into segments and returned Base64-encoded; a server-generated
 * IV, when present, is added to the caller's list as hex. The nine-argument overloads share
 * generateBytesAndLength, while the other methods inline the same joining loop.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.util.ArrayList;
import java.util.List;

public class CcfccbAgentImpl extends AgentBasic {
    public CcfccbAgentImpl(CommunitorManager cm) {
        super(cm);
    }

    /**
     * 解密密钥信封并加密pin<br>
     * 
     * @param cryptoText
     *            密钥信封数据,支持多部分，0--信封，之后各部分为密文
     * @param decDN
     *            解密证书DN<BR>
     * @param cardNum
     *            原卡号
     * @param newCardNum
     *            新卡号，为空时取原卡号<br>
     * @param keyLabel
     *            密钥标签<br>
     * @param modAndPadding
     *            模式及补位，为空时使用/ECB/NoPadding <br>
     * @param iv
     *            十六进制iv <br>
     * @param ret
     *            自定义的集合对象，返回的iv(无则不放入)
     * @return 返回的密文
     * @throws NetSignAgentException
     */
    public String[] decWLEnvelopeAndEncPin(String[] cryptoText, String decDN, String cardNum, String newCardNum, String keyLabel, String modAndPadding, String iv, List ret) throws NetSignAgentException {

        // 检查cryptoText
        if (cryptoText == null || cryptoText.length < 2) {
            // Index 0 is the envelope, and at least one ciphertext segment must follow it, so
            // fewer than two elements are rejected.
            throw new NetSignAgentException(-1022, "crypto empty");
        }

        // 验证accno
        if (isEmpty(cardNum)) {
            int returnCode = -1026;
            super.logString("decWLEnvelopeAndEncPin, fromAccno or toAccno is null!  returnCode = " + returnCode);
            throw new NetSignAgentException(returnCode, "cardNum empty");
        }
        // A missing new card number reuses the original one, so the account field becomes
        // "cardNum&cardNum".
        if (isEmpty(newCardNum)) {
            newCardNum = cardNum;
        }

        NSMessage req = NetSignAgentUtil.createMessage("DecWLEnvelopAndEncPinProcessor");

        String accNo;
        StringBuffer cryptoLength = new StringBuffer();
        byte[] allCrypto = null;
        byte[][] resultCrypto = (byte[][]) null;
        String[] resultCryptoText;
        byte[] byteIv = null;

        // Mode and padding are normalised to start with "/"; for example, "CBC/PKCS5Padding"
        // becomes "/CBC/PKCS5Padding". Empty input means "/ECB/NoPadding".
        if (isEmpty(modAndPadding)) {
            modAndPadding = "/ECB/NoPadding";
        } else {
            if (!modAndPadding.startsWith("/")) {
                modAndPadding = new StringBuffer().append("/").append(modAndPadding).toString();
            }
        }

        // Null segments are replaced with empty strings in the caller's array before decoding.
        for (int i = 0; i < cryptoText.length; i++) {
            if (cryptoText[i] == null)
                cryptoText[i] = "";
        }

        // With one ciphertext segment, the length list is a bare number such as "32". With several
        // segments, each length is followed by a comma; for example, segments of 16 and 32 bytes
        // give "16,32,". Segments are joined by copying into a newly grown array for each segment.
        if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = new StringBuffer(new StringBuffer().append(allCrypto.length).append("").toString());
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

        accNo = new StringBuffer().append(cardNum).append("&").append(newCardNum).toString();
        // Only a null iv leaves the plainText field unset; any other string is converted from hex.
        if (iv != null) {
            byteIv = Utils.hexString2ByteArray(iv);
        }

        // Request fields are reused by position: the envelope goes in cryptoText, the joined
        // segments in hashValue, their lengths in bankName, the account pair in bankID, the key
        // label in digestAlg and the IV in plainText. Mode and padding are set both as type and as
        // symmetricalAlg.
        req.setEncCertDN(decDN);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength.toString());
        req.setBankID(accNo);
        req.setDigestAlg(keyLabel);
        req.setPlainText(byteIv);
        req.setType(modAndPadding);
        req.setSymmetricalAlg(modAndPadding);

        NSMessage res = sendMsg(req);
        if (res == null) {
            super.logString("decWLEnvelopeAndEncPin {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        super.logString("decWLEnvelopeAndEncPin{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // 返回生成的iv及密文
        byte[] generateIv = res.getKeyHash();
        if (generateIv != null && generateIv.length > 0) {
            ret.add(Utils.toHexString(generateIv));
        }
        // The response ciphertext is split back into its segments, and each segment is
        // Base64-encoded, giving one output string per segment.
        resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        resultCryptoText = new String[resultCrypto.length];
        for (int i = 0; i < resultCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(resultCrypto[i]);
        }

        return resultCryptoText;
    }

    /**
     * 解密pin并生成密钥信封<br>
     * 
     * @param crypto
     *            pin密文,支持多部分
     * @param keyLabel
     *            密钥标签<br>
     * @param modAndPadding
     *            模式及补位，为空时使用/ECB/NoPadding <br>
     * @param iv
     *            十六进制iv <br>
     * @param fromAccount
     *            原卡号
     * @param toAccount
     *            新卡号，为空时取原卡号 <br>
     * @param dn
     *            加密证书DN<br>
     * @param encAlg
     *            加密算法<br>
     * @param pinBlockLength
     *            pinBlock 长度：8，16
     * @return 返回的密钥信封密文
     * @throws NetSignAgentException
     */
    public String[] decPinAndMakeWLEnvelope(String[] crypto, String keyLabel, String modAndPadding, String iv, String fromAccount, String toAccount, String dn, String encAlg, int pinBlockLength) throws NetSignAgentException {

        // keyLabel, fromAccount, dn and encAlg are required. toAccount and modAndPadding have
        // fallbacks below.
        if (existEmpty(new String[] { keyLabel, fromAccount, dn, encAlg })) {
            throw new NetSignAgentException(-1026, "param invalid");
        }

        if (isEmpty(crypto)) {
            throw new NetSignAgentException(-1022, "pin crypto can not be null");
        }

        // Only 8- or 16-byte PIN blocks are accepted. The length is sent as text in the signCertDN
        // field.
        if (pinBlockLength != 8 && pinBlockLength != 16) {
            throw new NetSignAgentException(-1050, "pinBlockLength must in 8 or 16");
        }

        if (isEmpty(toAccount)) {
            toAccount = fromAccount;
        }

        // Here modAndPadding gets no leading "/". Instead of having its own field, it is joined to
        // the key label as "keyLabel&modAndPadding" in digestAlg.
        if (isEmpty(modAndPadding)) {
            modAndPadding = "/ECB/NoPadding";
        }

        // The "&" is prepended now so that bankID below becomes "fromAccount&toAccount".
        toAccount = new StringBuffer().append("&").append(toAccount).toString();
        byte[] ivBytes = isEmpty(iv) ? null : Utils.hexString2ByteArray(iv);

        // 0--拼接后的密文，1--各段密文长度
        List list = generateBytesAndLength(crypto, 0);

        // All segments from index 0 are joined, since this request carries no envelope. Even a
        // single 24-byte segment yields the length list "24,".
        NSMessage req = NetSignAgentUtil.createMessage("DecPinAndMakeWLEnvelopeProcessor");
        req.setHashValue((byte[]) list.get(0));
        req.setBankName((String) list.get(1));
        req.setDigestAlg(new StringBuffer().append(keyLabel).append("&").append(modAndPadding).toString());
        req.setPlainText(ivBytes);
        req.setBankID(new StringBuffer().append(fromAccount).append(toAccount).toString());
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        req.setSignCertDN(String.valueOf(pinBlockLength));

        NSMessage res = sendMsg(req);
        if (res == null) {
            super.logString("decPinAndMakeWLEnvelope {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        super.logString("decPinAndMakeWLEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // 返回密钥信封密文
        byte[][] resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] resultCryptoText = new String[resultCrypto.length];
        for (int i = 0; i < resultCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(resultCrypto[i]);
        }

        return resultCryptoText;
    }

    /**
     * 解密pin并生成密钥信封<br>
     * 
     * @param cryptoText
     *            pin密文,支持多部分
     * @param keyLabel
     *            密钥标签<br>
     * @param modAndPadding
     *            模式及补位，为空时使用/ECB/NoPadding <br>
     * @param iv
     *            十六进制iv <br>
     * @param cardNum
     *            原卡号
     * @param newCardNum
     *            新卡号，为空时取原卡号 <br>
     * @param dn
     *            加密证书DN<br>
     * @param encAlg
     *            加密算法<br>
     * @return 返回的密钥信封密文
     * @throws NetSignAgentException
     */

    public String[] decPinAndMakeWLEnvelope(String[] cryptoText, String keyLabel, String modAndPadding, String iv, String cardNum, String newCardNum, String dn, String encAlg) throws NetSignAgentException {

        // This overload has no PIN block length. Unlike the nine-argument form, it normalises
        // modAndPadding with a leading "/", sends it in type, and keeps the key label alone in
        // digestAlg.
        String accNo;
        String cryptoLength = "";
        byte[] allCrypto = null;
        byte[][] resultCrypto = (byte[][]) null;
        String[] resultCryptoText = null;
        byte[] cryptbs = null;
        byte[] byteIv = null;

        // keyLabel与cardNum必须有
        if (existEmpty(new String[] { keyLabel, cardNum })) {
            super.logString("decPinAndMakeWLEnvelope, keyLabel is null! returnCode = -1050");
            throw new NetSignAgentException(-1026, "param invalid");
        }

        // At least one segment is required. Because there is no envelope, segments start at index
        // 0.
        if (cryptoText == null || cryptoText.length < 1) {
            throw new NetSignAgentException(-1022, "no crypto");
        }

        if (isEmpty(newCardNum)) {
            newCardNum = cardNum;
        }

        if (isEmpty(modAndPadding)) {
            modAndPadding = "/ECB/NoPadding";
        } else {
            if (!modAndPadding.startsWith("/")) {
                modAndPadding = new StringBuffer().append("/").append(modAndPadding).toString();
            }
        }

        // A single segment gives a length list without a trailing comma, while several segments
        // give one comma after each length.
        if (cryptoText.length == 1) {
            allCrypto = Base64.decode(cryptoText[0]);
            cryptoLength = new StringBuffer().append(allCrypto.length).append("").toString();
        } else {
            for (int i = 0; i < cryptoText.length; i++) {
                cryptbs = Base64.decode(cryptoText[i]);
                if (allCrypto == null) {
                    allCrypto = new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength = new StringBuffer().append(cryptoLength).append(cryptbs.length).append(",").toString();
            }
        }

        if (iv != null) {
            byteIv = Utils.hexString2ByteArray(iv);
        }

        accNo = new StringBuffer().append(cardNum).append("&").append(newCardNum).toString();

        NSMessage req = NetSignAgentUtil.createMessage("DecPinAndMakeWLEnvelopeProcessor");

        // dn and encAlg are not checked in this overload and are passed on as given.
        req.setEncCertDN(dn);
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength);
        req.setBankID(accNo);
        req.setSymmetricalAlg(encAlg);
        req.setDigestAlg(keyLabel);
        req.setType(modAndPadding);
        req.setPlainText(byteIv);

        NSMessage res = sendMsg(req);
        if (res == null) {
            throw new NetSignAgentException(-1004, "received data failed");
        }

        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        super.logString("decPinAndMakeWLEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // 返回密钥信封密文
        resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        resultCryptoText = new String[resultCrypto.length];
        for (int i = 0; i < resultCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(resultCrypto[i]);
        }

        return resultCryptoText;
    }

    /**
     * 解密密钥信封并用encDN对应证书重新加密<br>
     * 
     * @param cryptoText
     *            密钥信封数据,支持多部分，0--信封，之后各部分为密文
     * @param decDN
     *            解密证书DN<BR>
     * @param cardNum
     *            原卡号
     * @param newCardNum
     *            新卡号<br>
     * @param encDN
     *            加密证书DN<br>
     * @param encAlg
     *            加密算法
     * @return 返回的密文
     * @throws NetSignAgentException
     */
    public String[] reWrapWLEnvelope(String[] cryptoText, String decDN, String cardNum, String newCardNum, String encDN, String encAlg) throws NetSignAgentException {
        // Asks the server to open the envelope with the decDN certificate, which is sent in
        // encCertDN, and to encrypt again for the encDN certificate, which is sent in signCertDN.
        String accNo;
        String cryptoLength = "";
        String resultCryptoLength = "";
        byte[] allCrypto = null;
        byte[][] resultCrypto = (byte[][]) null;
        String[] resultCryptoText;

        if (isEmpty(cardNum)) {
            int returnCode = -1026;
            super.logString("reWrapWLEnvelope, fromAccno or toAccno is null! returnCode = " + returnCode);
            throw new NetSignAgentException(returnCode, "cardNum empty");
        }

        // As with unwrapping, index 0 is the envelope, and at least one segment must follow it.
        if (cryptoText == null || cryptoText.length < 2) {
            throw new NetSignAgentException(-1022, "cryptoText empty");
        }

        NSMessage req = NetSignAgentUtil.createMessage("ReWrapWLEnvelopeProcessor");

        for (int i = 0; i < cryptoText.length; i++) {
            if (cryptoText[i] == null)
                cryptoText[i] = "";
        }

        if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = new StringBuffer().append(allCrypto.length).append("").toString();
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

                cryptoLength = new StringBuffer().append(cryptoLength).append(cryptbs.length).append(",").toString();
            }
        }

        // newCardNum has no fallback here and is appended as given.
        accNo = new StringBuffer().append(cardNum).append("&").append(newCardNum).toString();

        req.setEncCertDN(decDN);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);

        req.setBankName(cryptoLength);
        req.setBankID(accNo);

        req.setSignCertDN(encDN);
        req.setSymmetricalAlg(encAlg);

        NSMessage res = sendMsg(req);
        if (res == null) {
            super.logString("reWrapWLEnvelope {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }

        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        super.logString("reWrapWLEnvelope{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // Result segments are returned Base64-encoded in the order the server sent them.
        resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        resultCryptoText = new String[resultCrypto.length];
        for (int i = 0; i < resultCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(resultCrypto[i]);
        }

        return resultCryptoText;
    }

    /**
     * 解密密钥信封并加密pin<br>
     * 
     * @param envelope
     *            密钥信封数据,支持多部分，0--信封，之后各部分为密文
     * @param decDN
     *            解密证书DN<BR>
     * @param fromAccount
     *            原卡号
     * @param toAccount
     *            新卡号<br>
     * @param keyLabel
     *            密钥标签<br>
     * @param modePadding
     *            模式及补位，为空时使用/ECB/NoPadding <br>
     * @param iv
     *            十六进制iv <br>
     * @param pinBlockLength
     *            pinBlock 长度：8，16
     * @param ret
     *            自定义的集合对象，返回的iv(无则不放入)
     * @return 返回的密文
     * @throws NetSignAgentException
     */
    public String[] decWLEnvelopeAndEncPin(String[] envelope, String decDN, String fromAccount, String toAccount, String keyLabel, String modePadding, String iv, int pinBlockLength, List ret) throws NetSignAgentException {

        // Unlike the eight-argument form, toAccount is required here rather than defaulting to
        // fromAccount, and decDN must be present.
        if (existEmpty(new String[] { decDN, fromAccount, keyLabel, toAccount })) {
            throw new NetSignAgentException(-1026, "param check failed");
        }

        if (isEmpty(envelope) || envelope.length < 2) {
            throw new NetSignAgentException(-1022, "no crypto info");
        }

        if (pinBlockLength != 8 && pinBlockLength != 16) {
            String errMsg = "pinBlockLength must be 8 or 16.";
            int returnCode = -1050;
            throw new NetSignAgentException(returnCode, errMsg);
        }

        // An empty mode falls back to "/ECB/NoPadding". A non-empty mode is sent without adding a
        // leading "/".
        if (isEmpty(modePadding)) {
            modePadding = "/ECB/NoPadding";
        }

        toAccount = new StringBuffer().append("&").append(toAccount).toString();
        byte[] ivBytes = isEmpty(iv) ? null : Utils.hexString2ByteArray(iv);

        // 0--拼接后的密文，1--各段密文长度
        List list = generateBytesAndLength(envelope, 1);

        // Segments from index 1 onward are joined. Element 0 is the envelope, decoded separately
        // into cryptoText.
        NSMessage req = NetSignAgentUtil.createMessage("DecWLEnvelopAndEncPinProcessor");
        req.setCryptoText(Base64.decode(envelope[0]));
        req.setHashValue((byte[]) list.get(0));
        req.setBankName((String) list.get(1));
        req.setEncCertDN(decDN);
        req.setBankID(new StringBuffer().append(fromAccount).append(toAccount).toString());
        req.setDigestAlg(keyLabel);
        req.setSymmetricalAlg(modePadding);
        req.setPlainText(ivBytes);
        // The PIN block length is sent as text in signCertDN, and mode and padding go only in
        // symmetricalAlg.
        req.setSignCertDN(String.valueOf(pinBlockLength));

        NSMessage res = sendMsg(req);
        if (res == null) {
            int returnCode = -1004;
            super.logString("decWLEnvelopeAndEncPin {connect to server failed}");
            throw new NetSignAgentException(returnCode, "receive response failed");
        }

        int returnCode = res.getResult();
        super.logString("decWLEnvelopeAndEncPin{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, res.getErrMsg());
        }

        // 返回生成的iv及密文
        byte[] generateIv = res.getKeyHash();
        // A non-empty server IV is added to ret as hex; otherwise ret is left untouched.
        if (!isEmpty(generateIv)) {
            ret.add(Utils.toHexString(generateIv));
        }
        byte[][] retCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] resultCryptoText = new String[retCrypto.length];
        for (int i = 0; i < retCrypto.length; i++) {
            resultCryptoText[i] = Base64.encode(retCrypto[i]);
        }
        return resultCryptoText;
    }

    /**
     * 从index开始解码各段数据并拼接，返回的列表中0--拼接后的数据，1--以","分隔的各段长度
     */
    private static List generateBytesAndLength(String[] envelope, int index) {
        // Works in two passes. The first pass sums the decoded lengths so the body can be
        // allocated once, and the second copies each decoded segment in and records its length, so
        // each segment is decoded twice. For example, segments decoding to 8 and 16 bytes give a
        // 24-byte body and "8,16,"; every length, including the last, is followed by a comma.
        StringBuffer cryptoSeg = new StringBuffer("");
        int totalLength = 0;
        for (int i = index; i < envelope.length; i++) {
            // Null entries at or after index are replaced with "" in the caller's array and
            // contribute zero bytes.
            envelope[i] = envelope[i] == null ? "" : envelope[i];
            byte[] tmp = Base64.decode(envelope[i]);
            totalLength += tmp.length;
        }
        byte[] body = new byte[totalLength];
        int pos = 0;
        for (int i = index; i < envelope.length; i++) {
            byte[] tmp = Base64.decode(envelope[i]);
            System.arraycopy(tmp, 0, body, pos, tmp.length);
            pos += tmp.length;
            cryptoSeg.append(tmp.length).append(",");
        }
        // The list holds exactly two entries, the body at 0 and the length text at 1, which
        // callers cast by position.
        List list = new ArrayList(2);
        list.add(body);
        list.add(cryptoSeg.toString());
        return list;
    }
}
