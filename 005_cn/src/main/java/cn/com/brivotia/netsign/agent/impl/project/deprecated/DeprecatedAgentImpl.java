/*
 * Builds requests to a remote crypto server for special digital-envelope operations and unpacks
 * its replies. The two WL methods pack inputs into NSMessage fields, send them with sendMsg and
 * accept only result code 1. Within each request, the PIN and data mode strings are joined by "&",
 * and so are the hex forms of the two IVs. The make method reads its reply as GBK JSON, while the
 * decrypt method splits a packed byte array. The two TJBHB methods instead chain
 * InfosecCipherControl steps, group them with formGroup and send them with sendAtom, returning
 * Base64 text.
 */
package cn.com.brivotia.netsign.agent.impl.project.deprecated;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.netsign.pojo.param.InfosecCipherControl;

/**
 * 该类用于集合一些不推荐使用的方法
 * 
 *
 */
public class DeprecatedAgentImpl extends AgentBasic{

    /**
     * The class keeps no fields of its own, so every call depends only on its arguments and the
     * base class.
     */
    public DeprecatedAgentImpl(CommunitorManager cm) {
        super(cm);
    }
    
    /**
     * 为DecryptSpecialWLEnvelope制作的加密信封
     * @param pinCrypto PIN密文
     * @param keyLabel 加密PIN的密钥标签
     * @param pinModeAndPadding 解密PIN的模式与填充
     * @param pinIv 解密PIN的IV
     * @param noPaddingSecret 非填充模式密文数组
     * @param paddingSecret 填充模式密文数组
     * @param modeAndPadding 解密模式
     * @param iv 解密IV
     * @param encDn 加密证书DN
     * @return 返回数组依次为加密的EK、加密的PIN、非填充模式密文数组、填充模式密文数组
     * @throws NetSignAgentException
     */
    public String[][] makeSpecialWLEnvelope(byte[] pinCrypto, String keyLabel, String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn) throws NetSignAgentException{
      //检验
        if(allTrue(new boolean[]{
                isEmpty(pinCrypto),
                isEmpty(noPaddingSecret),
                isEmpty(paddingSecret)
                })){
            // The call is rejected only when all three payloads are empty, so any single PIN or
            // data array is enough to continue.
            throw new NetSignAgentException(-1022, "no data to handle");
        }
        // This flag decides whether the PIN IV's hex comes before the "&" in the combined IV field
        // built below.
        boolean pinIvIsEmpty = true;
        String allModeAndPadding = null;
        if(!isEmpty(pinCrypto)){
            if(isEmpty(keyLabel) || isEmpty(pinModeAndPadding)){
                throw new NetSignAgentException(-1026, "no decrypt pin info");
            }
            // A PIN mode containing "ECB" needs no IV, and its IV is optional. Any other mode, for
            // example "SM4/CBC/PKCS5Padding", fails with -1026 when pinIv is null or zero-length.
            if(pinModeAndPadding.indexOf("ECB") == -1){
                if(pinIv == null || pinIv.length == 0){
                    throw new NetSignAgentException(-1026, "no iv 2 decrypt pin");
                }
                pinIvIsEmpty = false;
            }else{
                if(!isEmpty(pinIv)){
                    pinIvIsEmpty = false;
                }
            }
            // For example, "SM4/ECB/NoPadding" and "SM4/CBC/PKCS5Padding" give
            // "SM4/ECB/NoPadding&SM4/CBC/PKCS5Padding".
            allModeAndPadding = new StringBuffer().append(pinModeAndPadding).append("&").append(modeAndPadding).toString();
        }else{
            // With no PIN, the string still starts with "&", so the data mode always stays after
            // the separator.
            if(isEmpty(pinModeAndPadding)){
                allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
            }else{
                allModeAndPadding = new StringBuffer().append(pinModeAndPadding).append("&").append(modeAndPadding).toString();
            }
        }
        byte[] noPaddingSec = null;
        byte[] paddingSec = null;
        // An array holding just one zero-length element counts as no data, so {new byte[0]} skips
        // both the mode check and the packing.
        if(!isEmpty(paddingSecret) && (paddingSecret.length != 1 || paddingSecret[0].length != 0)){
            //检测modeAndPadding
            if(isEmpty(modeAndPadding)){
                throw new NetSignAgentException(-1026, "");
            }
            paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret);
        }
        // This check runs after the padding check, so a missing mode for padded data is reported
        // before a missing DN.
        if(isEmpty(encDn)){
            throw new NetSignAgentException(-1026, "encrypt certId must not empty");
        }
        if(!isEmpty(noPaddingSecret) && (noPaddingSecret.length != 1 || noPaddingSecret[0].length != 0)){
            noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
        }
        
        // The field holds hex(pinIv) + "&" + hex(iv), or "&" + hex(iv) when the PIN IV is not
        // used. It is then turned into bytes with the platform default charset.
        byte[] IV = null;
        if(!pinIvIsEmpty){
            IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
        }else{
            IV = new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
        }
        
        String[][] result = new String[4][];
        
        // The NSMessage fields are reused for other meanings. digestAlg carries the key label,
        // bankName the joined modes, keyHash the joined IVs, plainText the unpadded data and
        // hashValue the padded data.
        NSMessage req = NetSignAgentUtil.createMessage("MakeSpecialWLEnvelopeProcessor");
        req.setCryptoText(pinCrypto);
        req.setDigestAlg(keyLabel);
        req.setBankName(allModeAndPadding);
        //结合pinIv和iv
        req.setKeyHash(IV);
        req.setPlainText(noPaddingSec);
        req.setHashValue(paddingSec);
        req.setEncCertDN(encDn);;
        NSMessage res = sendMsg(req);
        // A null reply is treated as a failed connection and is reported as -1004.
        if(res == null){
            logString("makeSpecialWLEnvelope {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        logString(new StringBuffer().append("{returnCode: makeSpecialWLEnvelope ").append(returnCode).append("}").toString());
        //返回码一致
        if(returnCode != 1){
            throw new NetSignAgentException(returnCode, "decrypt envelope failed");
        }
        
        // The reply JSON comes back in the digestAlg field.
        String crypto = res.getDigestAlg();//{"encKey":"","encPin":"","noPaddingData":["",""],"paddingData":[]}
        
        String jsonEncode = "GBK";
        JsonParser jsonParser = new JsonParser(jsonEncode);
        JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
        //EK
        result[0] = new String[1];
        // The result rows are filled in a fixed order. Rows 0 and 1 each hold one string, encKey
        // and encPin. Rows 2 and 3 hold the noPaddingData and paddingData entries in array order,
        // so an empty JSON array gives a zero-length row.
        result[0][0] = (String)jsonObject.getValue("encKey").getValue();
        //PIN
        result[1] = new String[1];
        result[1][0] = (String)jsonObject.getValue("encPin").getValue();
        //noPaddingData
        JsonValueArray noPaddingList = (JsonValueArray)jsonObject.getValue("noPaddingData");
        result[2] = new String[noPaddingList.size()];
        for (int i=0; i<noPaddingList.size(); i++) {
            result[2][i] = (String)noPaddingList.get(i).getValue();
        }
        //paddingData
        JsonValueArray paddingList = (JsonValueArray)jsonObject.getValue("paddingData");
        result[3] = new String[paddingList.size()];
        for (int i=0; i<paddingList.size(); i++) {
            result[3][i] = (String)paddingList.get(i).getValue();
        }
        return result;
    }
    
    /**
     * 为MakeSpecialWLEnvelope解密信封
     * @param crypto 加密密文，包括加密的EK，加密的信封（数组形状），该数组中有多个BASE64加密字符串
     * @param encPinKeyLabel 加密PIN时使用的密钥标签
     * @param pinModeAndPadding 加密PIN时使用的模式与填充
     * @param pinIv 加密PIN时使用的IV
     * @param modeAndPadding 加密信封时使用的模式与填充
     * @param iv 加密信封时使用的iv
     * @param decDn 解密DN
     * @return 返回服务端解密之后拆分的内容
     * @throws NetSignAgentException
     */
    public byte[][] decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel,
            String pinModeAndPadding, byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) throws NetSignAgentException{
      //检验
        if(isEmpty(crypto) || isEmpty(crypto[0]) || isEmpty(decDn)){
            // Only crypto[0] is checked here, but rows 1 to 3 are indexed below. The array
            // therefore needs at least four rows, or an ArrayIndexOutOfBoundsException follows.
            throw new NetSignAgentException(-1022, "crypto empty");
        }
        boolean pinIvIsEmpty = true;
        String allModeAndPadding = null;
        // A missing PIN row, or one holding a single empty string, means no PIN, so the PIN key
        // label and mode are not required.
        if(isEmpty(crypto[1]) || (crypto[1].length == 1 && crypto[1][0].length() == 0)){
            if(isEmpty(pinModeAndPadding)){
                allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
            }else{
                allModeAndPadding = new StringBuffer().append(pinModeAndPadding).append("&").append(modeAndPadding).toString();
            }
        }else{
            if(isEmpty(encPinKeyLabel) || isEmpty(pinModeAndPadding)){
                throw new NetSignAgentException(-1026, "no decrypt pin info");
            }
            if(pinModeAndPadding.indexOf("ECB") == -1){
                if(isEmpty(pinIv)){
                    throw new NetSignAgentException(-1026, "needs an iv");
                }
                pinIvIsEmpty = false;
            }else{
                if(!isEmpty(pinIv)){
                    pinIvIsEmpty = false;
                }
            }
            allModeAndPadding = new StringBuffer().append(pinModeAndPadding).append("&").append(modeAndPadding).toString();
        }
      //检测modeAndPadding
        if(!isEmpty(crypto[3])){
            if(isEmpty(crypto[2])){
                if(isEmpty(modeAndPadding) || isEmpty(iv)){
                    throw new NetSignAgentException(-1026, "need modePadding and iv");
                }
            }
        }
        byte[][] result = null;
        // Only the first entry of row 0 is decoded, and any further entries are ignored.
        byte[] encedKey = Base64.decode(crypto[0][0]);
        byte[] pinCrypto = null;
        // pinCrypto stays null when the first PIN entry is empty, so the encKey field is sent as
        // null.
        if(!isEmpty(crypto[1]) && !isEmpty(crypto[1][0])){
            pinCrypto = Base64.decode(crypto[1][0]);
        }
        byte[] noPaddingSecret = null;
        byte[] paddingSecret = null;
        if(!isEmpty(crypto[2])){
            // Each Base64 entry is decoded separately and then packed into one byte array with
            // catText4TransValue, the same packing the make method uses.
            byte[][] noPaddingSec = new byte[crypto[2].length][];
            for (int i=0; i<crypto[2].length; i++) {
                noPaddingSec[i] = Base64.decode(crypto[2][i]);
            }
            noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
        }
        if(!isEmpty(crypto[3])){
            byte[][] paddingSec = new byte[crypto[3].length][];
            for (int i=0; i<crypto[3].length; i++) {
                paddingSec[i] = Base64.decode(crypto[3][i]);
            }
            paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
        }
        
        // The IV field has the same layout as in makeSpecialWLEnvelope.
        byte[] IV = null;
        if(!pinIvIsEmpty){
            IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
        }else{
            IV = new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
        }
        
        // The field mapping differs from the make request: the encrypted key goes in cryptoText
        // and the PIN ciphertext in encKey.
        NSMessage req = NetSignAgentUtil.createMessage("DecryptSpecialWLEnvelopeProcessor");
        req.setCryptoText(encedKey);
        req.setEncKey(pinCrypto);
        req.setPlainText(noPaddingSecret);
        req.setHashValue(paddingSecret);
        req.setDigestAlg(encPinKeyLabel);
        req.setBankName(allModeAndPadding);
        //结合pinIv和iv
        req.setKeyHash(IV);
        req.setEncCertDN(decDn);

        NSMessage res = sendMsg(req);
        if(res == null){
            logString("decryptSpecialWLEnvelope {connect to server failed}");
            throw new NetSignAgentException(-1004, "receive data failed");
        }
        int returnCode = res.getResult();
        logString(new StringBuffer().append("{returnCode: decryptSpecialWLEnvelope ").append(returnCode).append("}").toString());
        //返回码一致
        if(returnCode != 1){
            throw new NetSignAgentException(returnCode, "decrypt failed");
        }
        
        byte[] cryptoText = res.getCryptoText();

        // The packed reply is split back into separate byte arrays with splitTextFromTransValue.
        result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);
        
        return result;
    }

    /**
     * 不推荐新项目使用的接口
     * @param certId 加密证书DN
     * @param envelopeAlg 加密信封密钥算法
     * @param envelopeIv 加密信封的IV
     * @param pinCrypto Base64编码的PIN密文
     * @param decPinInfo PIN所在密钥的标签、解密的算法模式与填充方式，以及可选的Base64编码的IV
     * @param tradeTime 交易时间，不足32字节以0补齐
     * @return Base64编码的处理结果
     * @throws NetSignAgentException
     */
    public String[] TJBHBEncryptEnvelope(String certId, String envelopeAlg, byte[] envelopeIv, String pinCrypto, String[] decPinInfo, byte[] tradeTime) throws NetSignAgentException{
        // Any empty argument aborts the call with -1026. Entries 0 and 1 of decPinInfo are read
        // below as the PIN key label and its mode.
        if(existTrue(new boolean[]{
                isEmpty(certId),
                isEmpty(envelopeAlg),
                isEmpty(pinCrypto),
                isEmpty(decPinInfo),
                isEmpty(tradeTime),
                arrValueEmpty(decPinInfo, 2)})){
            throw new NetSignAgentException(-1026, "param invalid, check please");
        }
        // This one-byte reference is given as the input of encKey and as the key argument of
        // pinSd's last step, which ties those blocks to the same key slot.
        byte[] skRef = new byte[]{0};
        //解密PIN相关属性
        byte[] decPinLabel = decPinInfo[0].getBytes();
        String decPinModePadding = decPinInfo[1];
        byte[] decPinIv = null;
        // The third entry is optional, and when it is present it is Base64-decoded into the PIN
        // IV.
        if(decPinInfo != null && decPinInfo.length > 2 && !isEmpty(decPinInfo[2])){
            decPinIv = Base64.decode(decPinInfo[2]);
        }
        //时间数组处理，不足32字节以0补齐
        tradeTime = NetSignAgentUtil.fill2Size(tradeTime, 32, (byte)0);
        
        InfosecCipherControl genKey = new InfosecCipherControl();
        genKey.addStep((byte)0x01).addAlg(envelopeAlg);
        
        // encKey takes skRef as its input and certId in the platform default charset as its step
        // argument.
        InfosecCipherControl encKey = new InfosecCipherControl(new byte[][]{
                skRef//生成的密钥以skRef作为引用
                });
        encKey.setSrcType(new byte[]{(byte)0x02});
        encKey.addStep((byte)0x05, (byte)0x00, certId.getBytes());
        
        
        InfosecCipherControl pinSd = new InfosecCipherControl(new byte[][]{
        		Base64.decode(pinCrypto)   
        });
        // The decoded PIN ciphertext goes through four steps added in this order: the PIN label
        // with its mode and IV, "SM3", the padded trade time, and finally skRef with the envelope
        // algorithm and IV.
        pinSd = pinSd.addStep((byte)0x04, (byte)0x00, decPinLabel, decPinModePadding, decPinIv);
        pinSd = pinSd.addStep((byte)0x02, (byte)0x01, null, "SM3", null);
        pinSd = pinSd.addStep((byte)0x0A, (byte)0x01, tradeTime);
        pinSd = pinSd.addStep((byte)0x03, (byte)0x02, skRef, envelopeAlg, envelopeIv);
        
        // The blocks are grouped in the order genKey, encKey, pinSd and sent as one request.
        InfosecCipherControl block = formGroup(new InfosecCipherControl[]{
                genKey,
                encKey,
                pinSd
        });
        
        byte[][] res = sendAtom(block, "TJBHBEncryptEnvelope");
        
        // Each returned row is Base64-encoded into one string of the result.
        return NetSignAgentUtil.base64Encode(res);
    }
    /**
     * @param certId 解密证书标识
     * @param keyCrypto Base64编码的加密密钥
     * @param crypto Base64编码的密文
     * @param envelopeAlg 信封密钥算法
     * @param envelopeIv 信封IV
     * @return 返回的时候已经base64处理，直接base64解码使用即可
     * @throws NetSignAgentException
     */
    public String TJBHBDecryptEnvelope(String certId,String keyCrypto, String crypto, String envelopeAlg, byte[] envelopeIv) throws NetSignAgentException{
        if(existTrue(new boolean[]{
                isEmpty(certId),
                isEmpty(keyCrypto),
                isEmpty(crypto),
                isEmpty(envelopeAlg)
                })){
            throw new NetSignAgentException(-1026, "param invalid, check please");
        }
        // skRef is the same one-byte reference used by TJBHBEncryptEnvelope, passed here as the
        // key argument of pinSd's step.
        byte[] skRef = new byte[]{0};
        
        // decKey takes the decoded key ciphertext as input, with certId in the platform default
        // charset as its step argument.
        InfosecCipherControl decKey = new InfosecCipherControl(new byte[][]{
                Base64.decode(keyCrypto)
                });
        decKey.addStep((byte)0x06, (byte)0x00, certId.getBytes());
        
        InfosecCipherControl pinSd = new InfosecCipherControl(new byte[][]{
                Base64.decode(crypto)
        });
        pinSd = pinSd.addStep((byte)0x04, (byte)0x02, skRef, envelopeAlg, envelopeIv);
        
        
        // decKey comes before pinSd in the group, the same order the encrypt method uses for its
        // key block and data block.
        InfosecCipherControl block = formGroup(new InfosecCipherControl[]{
                decKey,
                pinSd
        });
        
        byte[][] res = sendAtom(block, "TJBHBDecryptEnvelope");
        
        // Only the first returned row is used. The method returns null when sendAtom yields null
        // or no rows.
        if(res != null && res.length > 0)
            return Base64.encode(res[0]);
        
        return null;
    }
}
