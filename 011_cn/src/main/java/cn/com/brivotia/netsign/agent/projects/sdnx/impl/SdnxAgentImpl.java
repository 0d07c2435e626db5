/*
 * Builds NSMessage requests for the two card exchange file processors and sends them through the
 * inherited sendMsg. A null reply becomes error -1004. Any result code other than 1 becomes a
 * NetSignAgentException carrying the server's code and message. Result 1 yields the payload:
 * encryption returns key-file text plus ciphertext, and decryption takes that same text back
 * together with the ciphertext.
 */
package cn.com.brivotia.netsign.agent.projects.sdnx.impl;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;

public class SdnxAgentImpl extends AgentBasic {

    public SdnxAgentImpl(CommunitorManager cm) {
        super(cm);
    }

    public byte[][] encryptCUPCardExchangeFile(byte[] plain, String certId,
            String[] secKeyFileHad) throws NetSignAgentException {
        NSMessage req = NetSignAgentUtil.createMessage("CUPCardExchangeFileEncryptProcessor");
        // The symmetric algorithm is fixed here rather than chosen by the caller, and the 16-byte
        // array matches the SM4 block length.
        String algSymm = "SM4/CBC";
        byte[] iv = new byte[16];
        req.setPlainText(plain);
        req.setEncCertDN(certId);
        req.setSymmetricalAlg(algSymm);
        req.setKeyHash(iv);
        // These are optional header values: element 0 becomes the bank name and element 1 the bank
        // ID, and further elements are ignored. For example, {"A"} sets only the bank name, while
        // null or an empty array sets neither.
        if(secKeyFileHad != null && secKeyFileHad.length > 0) {
			req.setBankName(secKeyFileHad[0]);
			if(secKeyFileHad.length > 1) {
				req.setBankID(secKeyFileHad[1]);
			}
		}
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("encryptCUPCardExchangeFile:{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        } else {
            int returnCode = res.getResult();
            String errMsg = res.getErrMsg();
            logString("encryptCUPCardExchangeFile:{returnCode:" + returnCode + "}");
            if (returnCode != 1) {
                throw new NetSignAgentException(returnCode, errMsg);
            } else {
                // The key-file content comes back in the digest-algorithm field and is converted
                // with the default charset. The order [key file, ciphertext] is what SdnxAgent
                // relies on when it writes .seckey and .sec.
                return new byte[][]{res.getDigestAlg().getBytes(), res.getCryptoText()};
            }
        }
    }

    public byte[] decryptCUPCardExchangeFile(String secKeyFileContent, byte[] crypto)
            throws NetSignAgentException {
        NSMessage req = NetSignAgentUtil.createMessage("CUPCardExchangeFileDecryptProcessor");
        // The key-file text travels in the same digest-algorithm field in which encryption
        // returned it.
        req.setDigestAlg(secKeyFileContent);
        req.setCryptoText(crypto);
        NSMessage res = sendMsg(req);
        if (res == null) {
            logString("decryptCUPCardExchangeFile:{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        } else {
            int returnCode = res.getResult();
            String errMsg = res.getErrMsg();
            logString("decryptCUPCardExchangeFile:{returnCode:" + returnCode + "}");
            if (returnCode != 1) {
                throw new NetSignAgentException(returnCode, errMsg);
            } else {
                return res.getPlainText();
            }
        }
    }
}
