/*
 * Builds and sends face-payment envelope requests to the signing server, then unpacks the replies.
 * makeCUPFacePayWLEnvelope and decryptCUPFacePayWLEnvelope fill one NSMessage. They join two
 * mode/padding strings with "&" and two hex IVs with "&", and they reuse generic message fields to
 * carry them. The other public methods build one InfosecCipherControl per data item, each with an
 * ordered list of numbered steps. They put the envelope-key controls in the leading slots, merge
 * everything with formGroup and send it with sendAtom under a processor name. Every data step that
 * uses the session key passes the one-byte array skRef with step type 2.
 */
package cn.com.brivotia.netsign.agent.impl.project.cup;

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
import cn.com.brivotia.netsign.pojo.param.SensitiveInformation;

/**
 * Has no fields of its own, so calls share nothing here beyond what AgentBasic holds.
 */
public class FacePayAgentImpl extends AgentBasic
{
    public FacePayAgentImpl(CommunitorManager cm)
    {
        // cm is only passed to AgentBasic; this class never uses it directly.
        super(cm);
    }

    /*
     * pinCrypto: 数字信封方式加密的密码
     * keyLabel: 解密密码的密钥label
     * pinModePadding: 解密密码的mode和padding
     * pinIv: 解密密码的iv(非ECB模式需要使用)
     * noPaddingSecret: 不填充的数据
     * paddingSecret: 填充的数据
     * modePadding: 后面数据用的mode和padding
     * iv: 后面数据用的iv
     * encDn: 加密证书dn
     * */
    public String[][] makeCUPFacePayWLEnvelope(byte[][] pinCrypto, String keyLabel, String pinModePadding, byte[] pinIv,
            byte[][] noPaddingSecret, byte[][] paddingSecret, String modePadding, byte[] iv, String encDn) throws NetSignAgentException
    {
        // At least one of pin, unpadded or padded data must be present; any one alone is enough.
        if(isEmpty(pinCrypto) && isEmpty(noPaddingSecret) && isEmpty(paddingSecret))
            throw new NetSignAgentException(-1022, "nu data to handle");
        if(!isEmpty(modePadding))
        {
            // With no "/" in the string, split[0] is the whole string, so a bare "3des" becomes
            // "DESEde".
            String[] split = modePadding.split("/");
            // Only the leading algorithm token is rewritten and the rest is kept, e.g.
            // "3des/CBC/PKCS5Padding" becomes "DESEde/CBC/PKCS5Padding".
            if("3des".equalsIgnoreCase(split[0]))
            {
                StringBuffer modeAndPaddingBuilder = new StringBuffer("DESEde");
                for (int i = 1; i < split.length; i++) {
                    modeAndPaddingBuilder.append("/").append(split[i]);
                }
                modePadding = modeAndPaddingBuilder.toString();
            }
        }
        // Stays true unless a pin IV will actually be sent; if pinCrypto is empty, a given pinIv
        // is ignored.
        boolean pinIvIsEmpty = true;
        String allModeAndPadding = null;

        if(!isEmpty(pinCrypto))
        {
            // Decrypting the pin needs both the key label and its mode/padding.
            if(isEmpty(keyLabel) || isEmpty(pinModePadding)) throw new NetSignAgentException(-1026, "data to decrypt pin is Empty");
            // 支持ECB模式
            if(pinModePadding.indexOf("ECB") == -1)
            {
                if(isEmpty(pinIv)) throw new NetSignAgentException(-1026, "iv to decrypt pin is Empty");
                pinIvIsEmpty = false;
            }
            else if(!isEmpty(pinIv)) pinIvIsEmpty = false;
            // Pin and data mode/padding travel in one field as "pin&data", e.g.
            // "SM4/ECB/NoPadding&DESEde/CBC/PKCS5Padding".
            allModeAndPadding = new StringBuffer().append(pinModePadding).append("&").append(modePadding).toString();
        }
        else if(isEmpty(pinModePadding)) allModeAndPadding = new StringBuffer().append("&").append(modePadding).toString();
        else allModeAndPadding = new StringBuffer().append(pinModePadding).append("&").append(modePadding).toString();
        byte[] noPaddingSec = null, paddingSec = null;
        // An array holding one zero-length element counts as no data, the same as null or empty.
        if(!isEmpty(paddingSecret) && !(paddingSecret.length == 1 && paddingSecret[0].length == 0))
        {
            // Only padded data requires modePadding; unpadded data is sent without this check.
            if(isEmpty(modePadding)) throw new NetSignAgentException(-1026, "alg to decrypt is Empty");
            paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret);
        }
        // encDn is checked after the padded data is packed, so a missing DN fails only here.
        if(isEmpty(encDn)) throw new NetSignAgentException(-1026, "encrypt dn is Empty");
        if(!isEmpty(noPaddingSecret) && !(noPaddingSecret.length == 1 && noPaddingSecret[0].length == 0)) noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
        byte[] IV = null;
        // Exactly one of the four branches matches, giving "hex(pinIv)&hex(iv)" with either side
        // empty; e.g. a pin IV but no data iv gives the pin IV's hex followed by "&".
        if(pinIvIsEmpty && isEmpty(iv))
        {
            IV = "&".getBytes();
        }
        if(!pinIvIsEmpty && isEmpty(iv))
        {
            IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").toString().getBytes();
        }
        if(pinIvIsEmpty && !isEmpty(iv))
        {
            IV = new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
        }
        if(!pinIvIsEmpty && !isEmpty(iv))
        {
            IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
        }
        // Slots: 0 encrypted key, 1 pins, 2 unpadded data, 3 padded data; slots 1 to 3 stay null
        // when the reply's list is missing or empty.
        String[][] result = new String[4][];
        NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayMakeEnvelopeProcessor");
        // 数字信封方式加密的密码
        if(!isEmpty(pinCrypto)) req.setCryptoText(NetSignAgentUtil.catText4TransValue(pinCrypto));
        // Same "3des" rename as for the mode; it runs after validation and only changes what is
        // sent.
        if("3des".equalsIgnoreCase(keyLabel)) keyLabel = "DESEde";
        // 解密密码的密钥label
        req.setDigestAlg(keyLabel);
        // mode和padding
        req.setBankName(allModeAndPadding);
        // pinIv与iv的十六进制, 以&分隔
        req.setKeyHash(IV);
        // 不填充的数据
        req.setPlainText(noPaddingSec);
        // 填充的数据
        req.setHashValue(paddingSec);
        req.setEncCertDN(encDn);
        // A null reply is reported as a connection failure with code -1004.
        NSMessage res = sendMsg(req);
        if(res == null)
        {
            String errMsg = "makeSpecialWLEnvelope {connect to server failed}";
            logString(errMsg);
            throw new NetSignAgentException(-1004, errMsg);
        }
        int returnCode = res.getResult();
        logString(new StringBuffer().append("{returnCode: makeSpecialWLEnvelope ").append(returnCode).append("}").toString());
        // Any result other than 1 is thrown with the server's own code.
        if(returnCode != 1) throw new NetSignAgentException(returnCode, "make envelope failed");
        // The reply is JSON carried in the digest-algorithm field and parsed with GBK.
        String crypto = res.getDigestAlg();
        String jsonEncode = "GBK";
        JsonParser jsonParser = new JsonParser(jsonEncode);
        JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());

        result[0] = new String[1];
        // encKey is read without the null check that the three lists below get.
        result[0][0] = (String)jsonObject.getValue("encKey").getValue();

        // Each list entry is cast to String in reply order.
        JsonValueArray pinList = (JsonValueArray) jsonObject.getValue("encPin");
        if(pinList != null && pinList.size() > 0)
        {
            result[1] = new String[pinList.size()];
            for (int i = 0; i < pinList.size(); i++) {
                result[1][i] = (String)pinList.get(i).getValue();
            }
        }

        JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
        if(noPaddingList != null && noPaddingList.size() > 0)
        {
            result[2] = new String[noPaddingList.size()];
            for (int i = 0; i < noPaddingList.size(); i++) {
                result[2][i] = (String)noPaddingList.get(i).getValue();
            }
        }

        JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
        if(paddingList != null && paddingList.size() > 0)
        {
            result[3] = new String[paddingList.size()];
            for (int i = 0; i < paddingList.size(); i++) {
                result[3][i] = (String)paddingList.get(i).getValue();
            }
        }
        return result;
    }

    /*
     * crypto: 数字信封的密文(密钥、密码、不填充的数据、填充的数据)
     * encPinKeyLabel: 加密密码的密钥label
     * pinModePadding: 加密密码的mode和padding
     * pinIv: 加密密码的iv(非ECB模式需要使用)
     * modePadding: 后面数据用的mode和padding
     * iv: 后面数据用的iv
     * decDn: 解密证书dn
     * */
    public byte[][] decryptCUPFacePayWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModePadding, byte[] pinIv,
                                                   String modePadding, byte[] iv, String decDn) throws NetSignAgentException
    {
        // Expects the layout makeCUPFacePayWLEnvelope returns: crypto[0][0] the base64 key, then
        // pins, unpadded data and padded data.
        if(isEmpty(crypto) || isEmpty(crypto[0])) throw new NetSignAgentException(-1022, "no data to decrypt");
        boolean pinIvIsEmpty = true;
        String allModeAndPadding = null;

        // A pin label and mode/padding are needed only when pin ciphertext is present; the ECB and
        // IV rules match the make method.
        if(crypto.length > 1 && !isEmpty(crypto[1]))
        {
            if(isEmpty(encPinKeyLabel) || isEmpty(pinModePadding)) throw new NetSignAgentException(-1026, "no data to encrypt pin");
            // 支持ECB模式
            if(pinModePadding.indexOf("ECB") == -1)
            {
                if(isEmpty(pinIv)) throw new NetSignAgentException(-1026, "encrypt pin needs iv");
                pinIvIsEmpty = false;
            }
            else if(!isEmpty(pinIv)) pinIvIsEmpty = false;
            allModeAndPadding = new StringBuffer().append(pinModePadding).append("&").append(modePadding).toString();
        }
        else if(isEmpty(pinModePadding)) allModeAndPadding = new StringBuffer().append("&").append(modePadding).toString();
        else allModeAndPadding = new StringBuffer().append(pinModePadding).append("&").append(modePadding).toString();
        // Padded ciphertext with no unpadded part needs modePadding; when unpadded data is also
        // present this check passes.
        if(!isEmpty(crypto[3]) && isEmpty(crypto[2]) && isEmpty(modePadding)) throw new NetSignAgentException(-1026, "crypto info error");
        if(isEmpty(decDn)) throw new NetSignAgentException(-1026, "encrypt dn is empty");

        byte[][] result = null;
        // 密码key的密文
        byte[] encedKey = Base64.decode(crypto[0][0]);
        byte[][] pinCry = null;
        byte[] pinCrypto = null, noPaddingSecret = null, paddingSecret = null;
        // Each slot is base64-decoded element by element and then packed into one value, like the
        // inputs to the make method.
        if(!isEmpty(crypto[1]))
        {
            pinCry = new byte[crypto[1].length][];
            for (int i = 0; i < crypto[1].length; i++)
            {
                pinCry[i] = Base64.decode(crypto[1][i]);
            }
            pinCrypto = NetSignAgentUtil.catText4TransValue(pinCry);
        }
        if(!isEmpty(crypto[2]))
        {
            byte[][] noPaddingSec = new byte[crypto[2].length][];
            for (int i = 0; i < crypto[2].length; i++)
                noPaddingSec[i] = Base64.decode(crypto[2][i]);
            noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
        }
        if(!isEmpty(crypto[3]))
        {
            byte[][] paddingSec = new byte[crypto[3].length][];
            for (int i = 0; i < crypto[3].length; i++)
                paddingSec[i] = Base64.decode(crypto[3][i]);
            paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
        }
        // Same "pinIvHex&ivHex" field as in the make method.
        byte[] IV = null;
        if(pinIvIsEmpty && isEmpty(iv))
        {
            IV = "&".getBytes();
        }
        if(!pinIvIsEmpty && isEmpty(iv))
        {
            IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").toString().getBytes();
        }
        if(pinIvIsEmpty && !isEmpty(iv))
        {
            IV = new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
        }
        if(!pinIvIsEmpty && !isEmpty(iv))
        {
            IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
        }
        NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayDecryptEnvelopeProcessor");
        // 密码key的密文
        req.setCryptoText(encedKey);
        // 密码的密文
        req.setEncKey(pinCrypto);
        // 不填充的数据的密文
        req.setPlainText(noPaddingSecret);
        // 填充的数据的密文
        req.setHashValue(paddingSecret);
        // Unlike the make method, a "3des" label is passed unchanged here.
        req.setDigestAlg(encPinKeyLabel);
        // mode和padding
        req.setBankName(allModeAndPadding);
        // pinIv与iv的十六进制, 以&分隔
        req.setKeyHash(IV);
        req.setEncCertDN(decDn);
        NSMessage res = sendMsg(req);
        if(res == null)
        {
            logString("decryptCUPFacePayWLEnvelope {connect to server failed}");
            throw new NetSignAgentException(-1004, "network error");
        }
        int returnCode = res.getResult();
        logString(new StringBuffer().append("{returnCode: decryptCUPFacePayWLEnvelope ").append(returnCode).append("}").toString());
        // Any result other than 1 is thrown with the server's code.
        if(returnCode != 1) throw new NetSignAgentException(returnCode, "decrypt envelope failed");
        byte[] cryptoText = res.getCryptoText();
        // The reply's cryptoText is split back into byte arrays; the order of parts comes from the
        // server.
        result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);
        return result;
    }

    /**
     * 银联离线刷脸生成数字信封，并且加密数据
     * */
    public String[] encryptCUPOfflineFacePay(String dn, String envelopeAlg, byte[] envelopeIv,
                                             byte[][] secret, byte[][] pinBlockCrypto, byte[][] cupPinBlockCrypto, String encCupPinBlockDn,
                                             String[] decPinBlockConfig) throws NetSignAgentException {
        // Throws when dn or envelopeAlg is empty, or when all three data arrays are empty.
        if(existTrue(new boolean[]{existEmpty(new String[]{dn, envelopeAlg}), allTrue(new boolean[]{isEmpty(secret), isEmpty(pinBlockCrypto), isEmpty(cupPinBlockCrypto)})})) throw new NetSignAgentException(-1026, "dn and data to encrypt must not null");
        // decPinBlockConfig is read as [label, mode/padding, optional base64 IV]; when
        // noDecPinConfig is true no pin-block controls are built.
        boolean noDecPinConfig = arrValueEmpty(decPinBlockConfig, 2);
        // A CUP pin block needs both the pin config and the target DN; a plain pin block needs
        // only the config.
        if(!isEmpty(cupPinBlockCrypto) && (noDecPinConfig || isEmpty(encCupPinBlockDn))) throw new NetSignAgentException(-1026, "must offer decPinBlockConfig and dn while there is cupPinBlock");
        if(!isEmpty(pinBlockCrypto) && noDecPinConfig) throw new NetSignAgentException(-1026, "must offer decPinBlockConfig while there is PinBlock");

        // Null when no DN is given; the check above means a CUP pin block always has one here.
        final byte[] encCupPinBlockCertId = (encCupPinBlockDn != null) ? encCupPinBlockDn.getBytes() : null;

        // The head gives the key-generation and key-encryption controls that lead the group;
        // result type is fixed at 1 here.
        InfosecCipherControl[] head = makeEncryptEnvelopeHeadStep(dn, envelopeAlg, 1);
        InfosecCipherControl genKey = head[0];
        InfosecCipherControl encKey = head[1];
        byte[] skRef = {0};
        InfosecCipherControl pinBlockSd = null;
        InfosecCipherControl cupPinBlockSd = null;
        if(!noDecPinConfig)
        {
            byte[] decPinBlockLabel = decPinBlockConfig[0].getBytes();
            String decPinBlockModePadding = decPinBlockConfig[1];
            // With no third config entry the IV is null.
            byte[] decPinBlockIv = decPinBlockConfig.length > 2 ? Base64.decode(decPinBlockConfig[2]) : null;

            if(!isEmpty(pinBlockCrypto))
            {
                pinBlockSd = new InfosecCipherControl(pinBlockCrypto);
                // Steps are added in order: step 4 with the config label and IV, then step 3 type
                // 2 under skRef with the envelope algorithm and IV.
                pinBlockSd.addStep((byte) 4, (byte) 0, decPinBlockLabel, decPinBlockModePadding, decPinBlockIv);
                pinBlockSd.addStep((byte) 3, (byte) 2, skRef, envelopeAlg, envelopeIv);
            }
            if(!isEmpty(cupPinBlockCrypto))
            {
                cupPinBlockSd = new InfosecCipherControl(cupPinBlockCrypto);
                cupPinBlockSd.addStep((byte) 4, (byte) 0, decPinBlockLabel, decPinBlockModePadding, decPinBlockIv);
                // The CUP pin block gets a step 5 carrying the DN bytes between the label step and
                // the envelope step.
                cupPinBlockSd.addStep((byte) 5, (byte) 0, encCupPinBlockCertId);
                cupPinBlockSd.addStep((byte) 3, (byte) 2, skRef, envelopeAlg, envelopeIv);
            }
        }
        InfosecCipherControl secretSd = null;
        if(!isEmpty(secret))
        {
            secretSd = new InfosecCipherControl(secret);
            // Plain secrets get only the envelope step.
            secretSd.addStep((byte) 3, (byte) 2, skRef, envelopeAlg, envelopeIv);
        }

        // Order is key generation, key encryption, secret, pin block, CUP pin block; absent parts
        // stay as null entries in the array.
        InfosecCipherControl block = formGroup(new InfosecCipherControl[]{genKey, encKey, secretSd, pinBlockSd, cupPinBlockSd});
        byte[][] res = sendAtom(block, "EncryptCUPOfflineFacePay");
        // Each returned byte array is base64-encoded into the matching string.
        return NetSignAgentUtil.base64Encode(res);
    }

    /**
     * 银联离线刷脸解密数据
     * */
    public byte[][] decryptCUPOfflineFacePay(String dn, String envelopeAlg, byte[] envelopeIv, String ek,
                                             String[] crypto, String[] pinBlockCrypto, String[] cupPinBlockCrypto,
                                             String decCupPinBlockDn, String[] encPinBlockConfig) throws NetSignAgentException {
        // dn, envelopeAlg and the base64 key ek are all required, plus at least one data array.
        if(existTrue(new boolean[]{isEmpty(dn), isEmpty(envelopeAlg), isEmpty(ek), allTrue(new boolean[]{isEmpty(crypto), isEmpty(pinBlockCrypto), isEmpty(cupPinBlockCrypto)})})) throw new NetSignAgentException(-1026, "key or data to decrypt must not null");
        boolean noEncPinConfig = arrValueEmpty(encPinBlockConfig, 2);
        if(!isEmpty(cupPinBlockCrypto) && (noEncPinConfig || isEmpty(decCupPinBlockDn))) throw new NetSignAgentException(-1026, "must offer decPinBlockConfig and dn while there is cupPinBlock");
        if(!isEmpty(pinBlockCrypto) && noEncPinConfig) throw new NetSignAgentException(-1026, "must offer decPinBlockConfig while there is PinBlock");

        final byte[] decCupPinBlockCertId = (decCupPinBlockDn != null) ? decCupPinBlockDn.getBytes() : null;

        byte[] skRef = {0};
        // The envelope key is one base64-decoded element with a step 6 carrying the dn bytes; this
        // control leads the group.
        InfosecCipherControl decKey = new InfosecCipherControl(new byte[][]{Base64.decode(ek)});
        decKey.addStep((byte) 6, (byte) 0, dn.getBytes());

        InfosecCipherControl secretSd = null;
        if(!isEmpty(crypto))
        {
            byte[][] secretCrypto = NetSignAgentUtil.base64Decode(crypto);
            secretSd = new InfosecCipherControl(secretCrypto);
            secretSd.addStep((byte) 4, (byte) 2, skRef, envelopeAlg, envelopeIv);
        }
        InfosecCipherControl pinBlockSd = null;
        InfosecCipherControl cupPinBlockSd = null;

        if(!noEncPinConfig)
        {
            // A missing IV entry decodes the empty string here, whereas the encrypt method passes
            // null.
            String ivStr = encPinBlockConfig.length > 2 ? encPinBlockConfig[2] : "";
            byte[] encPinBlockIv = Base64.decode(ivStr);
            byte[] encPinBlockLabel = encPinBlockConfig[0].getBytes();
            String encPinBlockModePadding = encPinBlockConfig[1];

            if(!isEmpty(pinBlockCrypto))
            {
                pinBlockSd = new InfosecCipherControl(NetSignAgentUtil.base64Decode(pinBlockCrypto));
                // Steps reverse the encrypt side: step 4 type 2 under the envelope first, then
                // step 3 with the config label.
                pinBlockSd = pinBlockSd.addStep((byte) 4, (byte) 2, skRef, envelopeAlg, envelopeIv);
                pinBlockSd = pinBlockSd.addStep((byte) 3, (byte) 0, encPinBlockLabel, encPinBlockModePadding, encPinBlockIv);
            }
            if(!isEmpty(cupPinBlockCrypto))
            {
                cupPinBlockSd = new InfosecCipherControl(NetSignAgentUtil.base64Decode(cupPinBlockCrypto));
                cupPinBlockSd = cupPinBlockSd.addStep((byte) 4, (byte) 2, skRef, envelopeAlg, envelopeIv);
                // The CUP pin block adds step 6 with the DN, where encryption used step 5.
                cupPinBlockSd = cupPinBlockSd.addStep((byte) 6, (byte) 0, decCupPinBlockCertId);
                cupPinBlockSd = cupPinBlockSd.addStep((byte) 3, (byte) 0, encPinBlockLabel, encPinBlockModePadding, encPinBlockIv);
            }
        }

        // No key-generation control here; decKey comes first, then secret, pin block and CUP pin
        // block.
        InfosecCipherControl block = formGroup(new InfosecCipherControl[]{decKey, secretSd, pinBlockSd, cupPinBlockSd});
        return sendAtom(block, "DecryptCUPOfflineFacePay");
    }


    /**
     * 根据请求的数据内容，生成数字信封，并且加密数据
     * 加密结果：数字信封 + 紧接着是参与加密的数据（与输入顺序相同）
     * */
    public String[] CUPMultiEnvelopeEncrypt(String certId, SensitiveInformation[] siArr) throws NetSignAgentException {
        if(isEmpty(certId) || isEmpty(siArr)) throw new NetSignAgentException(-1026, "certId and data to encrypt must not empty");
        // Algorithm and result type come from siArr[0] alone and set up the envelope for all
        // items.
        final String alg = siArr[0].getAlg();
        final InfosecCipherControl[] head = makeEncryptEnvelopeHeadStep(certId, alg, siArr[0].getResultType());
        final InfosecCipherControl genKey = head[0];
        final InfosecCipherControl encKey = head[1];

        // makeEncryptRequest leaves slots 0 and 1 free; the head controls are placed there.
        InfosecCipherControl[] dataCC = makeEncryptRequest(siArr, 2);
        dataCC[0] = genKey;
        dataCC[1] = encKey;

        InfosecCipherControl block = formGroup(dataCC);
        byte[][] res = sendAtom(block, "CUPMultiEnvelopeEncrypt");
        return NetSignAgentUtil.base64Encode(res);
    }

    public byte[][] CUPMultiEnvelopeDecrypt(String certId, String keyCrypto, SensitiveInformation[] siArr) throws NetSignAgentException {
        if(existEmpty(new String[]{certId, keyCrypto}) || isEmpty(siArr)) throw new NetSignAgentException(-1026, "certId, keyCrypto and data to decrypt must not empty");

        // Slot i+1 belongs to siArr[i], so reply positions follow input positions even when items
        // are skipped.
        final int size = siArr.length;
        final byte[] skRef = {0};
        final InfosecCipherControl decKey = new InfosecCipherControl(new byte[][]{Base64.decode(keyCrypto)});
        decKey.addStep((byte) 6, (byte) 0, certId.getBytes());

        InfosecCipherControl[] dataCC = new InfosecCipherControl[size + 1];
        for (int i = 0; i < size; i++)
        {
            final SensitiveInformation si = siArr[i];
            final byte[][] data = si.getInfo();
            // Items with empty info leave a null slot.
            if(isEmpty(data)) continue;

            final InfosecCipherControl cc = new InfosecCipherControl(data);
            // Every item first gets step 4 type 2 under skRef with the item's own algorithm and
            // IV.
            cc.addStep((byte) 4, (byte) 2, skRef, si.getAlg(), si.getIv());
            dataCC[i + 1] = cc;

            // 密码key的证书id
            final String decDn = si.getExtend();
            // A non-empty extend value adds step 13 type 1 and then step 6 with that DN.
            if(!isEmpty(decDn)){
                cc.addStep((byte) 13, (byte) 1, null);
                cc.addStep((byte) 6, (byte) 0, decDn.getBytes());
            }
            // Per item, steps run in this order: envelope step, optional 13/6 pair, optional
            // card-number step, optional label step 3.
            addPinBlockStep(si, cc);

            final String label = si.getLabel();
            if(!isEmpty(label)) cc.addStep((byte) 3, (byte) 0,
                    label.getBytes(), si.getPinModePadding(), si.getPinIv());
        }
        dataCC[0] = decKey;
        InfosecCipherControl block = formGroup(dataCC);
        return sendAtom(block, "CUPMultiEnvelopeDecrypt");
    }

    // 根据cardNum/newCardNum/pinOut添加PinBlock转换步骤
    private static void addPinBlockStep(SensitiveInformation si, InfosecCipherControl cc) {
        final String cardNum = trim(si.getCardNum());
        final String newCardNum = trim(si.getNewCardNum());
        final String pinOut = trim(si.getPinOut());
        // No card number means no step is added, whatever the flags say.
        if(isEmpty(cardNum)) return;
        final String pinInfo = append(new String[]{cardNum, newCardNum, pinOut});
        // Step is 11 unless isPinBlock gives 7; type is 0, 3 for pin2PinBlock, or 4 for
        // pinBlock2Pin. pin2PinBlock wins when both flags are set, e.g. isPinBlock plus
        // isPinBlock2Pin gives step 7, type 4.
        byte step = 11;
        byte type = 0;
        if(si.isPin2PinBlock()) type = 3;
        else if(si.isPinBlock2Pin()) type = 4;
        if(si.isPinBlock()) step = 7;
        cc.addStep(step, type, pinInfo.getBytes());
    }

    /**
     * Maps a data type to {step, type}: 2 and 5 give {11, 3}; 3, 6 and 7 give {11, 4}; any other
     * value gives {7, 4}.
     */
    private static byte[] getCardNumStepType(int dataType){
        byte step = 7;
        byte type = 4;
        switch (dataType){
            case 2:
            case 5:
                step = 11;
                type = 3;
                break;
            case 3:
            case 6:
            case 7:
                step = 11;
                break;
            default:
                break;
        }
        return new byte[]{step, type};
    }

    // 为每个SensitiveInformation生成加密步骤, 结果从start位置开始存放
    private static InfosecCipherControl[] makeEncryptRequest(SensitiveInformation[] siArr, int start) throws NetSignAgentException {
        final byte[] skRef = {0};
        final int size = siArr.length;
        // The first start slots are left null for the caller's head controls; item i goes to
        // i+start.
        InfosecCipherControl[] dataCC = new InfosecCipherControl[size + start];
        for (int i = 0; i < size; i++)
        {
            final SensitiveInformation si = siArr[i];
            // Null items and items with empty info are skipped, leaving null slots.
            if(isEmpty(si)) continue;
            final byte[][] data = si.getInfo();
            if(isEmpty(data)) continue;
            InfosecCipherControl cc = new InfosecCipherControl(data);
            final String label = si.getLabel();
            // The optional label step comes first (step 4 type 0 with the pin mode/padding and
            // IV).
            if(!isEmpty(label)) cc.addStep((byte) 4, (byte) 0,
                    label.getBytes(), si.getPinModePadding(), si.getPinIv());
            final String cardNum = trim(si.getCardNum());
            final String newCardNum = trim(si.getNewCardNum());
            final String pinOut = trim(si.getPinOut());
            if(!isEmpty(cardNum))
            {
                final String pinInfo = append(new String[]{cardNum, newCardNum, pinOut});
                // Step and type come from getCardNumStepType, not from the item's flags as in
                // addPinBlockStep.
                final byte[] st = getCardNumStepType(si.getDataType());
                byte step = st[0];
                byte type = st[1];
                cc.addStep(step, type, pinInfo.getBytes());
            }
            // Route-index items need at least two info elements: data[1] is the trade time and
            // data[0] the payload.
            if(si.isRouteIndex() || si.isRouteIndexWithPinBlock())
            {
                // 将路由索引组成PinBlock
                byte[] tradeTime = data[1];
                // fill2Size is called with size 32 and fill byte '0'.
                tradeTime = NetSignAgentUtil.fill2Size(tradeTime, 32, (byte) '0');
                cc = cc.addStep((byte) 2, (byte) 1,
                        null, si.getExtend(), null);
                cc = cc.addStep((byte) 10, (byte) 1,
                        tradeTime);
                // After the steps are added, the control's data is replaced by data[0] alone.
                cc.setData(data[0]);
            }
            else if(si.isCqbPin() || si.isCqpPinBlock())
            {
                final String dn = si.getExtend();
                // CQB items must name an encryption DN in extend; it is then passed as step 5
                // followed by step 13 type 0.
                if(isEmpty(dn)) throw new NetSignAgentException(-1026, new StringBuffer().append("must offer encrypt certId [").append(dn).toString());
                cc.addStep((byte) 5, (byte) 0, si.getExtend().getBytes());
                cc.addStep((byte) 13, (byte) 0, null);
            }
            // Every kept item ends with step 3 type 2 under skRef, using the item's own algorithm
            // and IV.
            cc.addStep((byte) 3, (byte) 2,
                    skRef, si.getAlg(), si.getIv());
            dataCC[i + start] = cc;
        }
        return dataCC;
    }

    /**
     * 根据请求的数据内容，生成数字信封，并且加密数据
     * 加密结果：数字信封 + 紧接着是参与加密的数据（与输入顺序相同）
     * */
    public String[] digitalCurrencyEnvelopeEncrypt(String certId, SensitiveInformation[] siArr) throws NetSignAgentException {
        if(isEmpty(certId) || isEmpty(siArr)) throw new NetSignAgentException(-1026, "certId and data to encrypt must not empty");
        final String alg = siArr[0].getAlg();
        // Prefix is "01", or "02" when the algorithm name contains "SM4" in any case; "|" is then
        // appended, e.g. "sm4/CBC" gives "02|".
        String prefix = "01";
        if(alg.toUpperCase().indexOf("SM4") > -1) prefix = "02";
        prefix = new StringBuffer().append(prefix).append("|").toString();
        // The pair ["0", prefix] is packed into one value and handed to
        // makeWLEncryptEnvelopeHeadStep.
        byte[][] prefixParam = new byte[2][];
        prefixParam[0] = "0".getBytes();
        prefixParam[1] = prefix.getBytes();
        byte[] prefixReq = NetSignAgentUtil.catText4TransValue(prefixParam);

        // This head returns three controls, so item data starts at slot 3.
        final InfosecCipherControl[] head = makeWLEncryptEnvelopeHeadStep(certId, alg, siArr[0].getResultType(), prefixReq);

        InfosecCipherControl[] dataCC = makeEncryptRequest(siArr, 3);
        dataCC[0] = head[0];
        dataCC[1] = head[1];
        dataCC[2] = head[2];

        InfosecCipherControl block = formGroup(dataCC);
        byte[][] res = sendAtom(block, "DigitalCurrencyEnvelopeEncrypt");
        return NetSignAgentUtil.base64Encode(res);
    }

    // 与 CUPMultiEnvelopeDecrypt 相似, 数据解密步骤不同
    public byte[][] digitalCurrencyEnvelopeDecrypt(String certId, String keyCrypto, SensitiveInformation[] siArr) throws NetSignAgentException {
        if(existEmpty(new String[]{certId, keyCrypto}) || isEmpty(siArr)) throw new NetSignAgentException(-1026, "certId, keyCrypto and data to decrypt must not empty");

        final int size = siArr.length;
        final byte[] skRef = {0};
        final InfosecCipherControl decKey = new InfosecCipherControl(new byte[][]{Base64.decode(keyCrypto)});
        decKey.addStep((byte) 6, (byte) 0, certId.getBytes());

        InfosecCipherControl[] dataCC = new InfosecCipherControl[size + 1];
        for (int i = 0; i < size; i++)
        {
            final SensitiveInformation si = siArr[i];
            final byte[][] data = si.getInfo();
            if(isEmpty(data)) continue;

            final InfosecCipherControl cc = new InfosecCipherControl(data);
            // The only difference from CUPMultiEnvelopeDecrypt is here: the first step is 16
            // instead of 4, still type 2 under skRef.
            cc.addStep((byte) 16, (byte) 2, skRef, si.getAlg(), si.getIv());
            dataCC[i + 1] = cc;

            // 密码key的证书id
            final String decDn = si.getExtend();
            if(!isEmpty(decDn)){
                cc.addStep((byte) 13, (byte) 1, null);
                cc.addStep((byte) 6, (byte) 0, decDn.getBytes());
            }
            addPinBlockStep(si, cc);

            final String label = si.getLabel();
            if(!isEmpty(label)) cc.addStep((byte) 3, (byte) 0,
                    label.getBytes(), si.getPinModePadding(), si.getPinIv());
        }
        // decKey takes slot 0; items follow at their input index plus one, with nulls left for
        // skipped items.
        dataCC[0] = decKey;
        InfosecCipherControl block = formGroup(dataCC);
        byte[][] res = sendAtom(block, "DigitalCurrencyEnvelopeDecrypt");
        return res;
    }
}
