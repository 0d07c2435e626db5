/*
 * Sends two server requests: one imports an encrypted symmetric key, the other decrypts with a
 * combined verify step. Each method builds an NSMessage through NetSignAgentUtil.createMessage and
 * places its arguments in general-purpose fields. It then sends the request with sendMsg and
 * treats a null response as -1004 and any result other than 1 as failure.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

public class ProjectImpl extends AgentBasic {


    public ProjectImpl(CommunitorManager cm) {
        super(cm);
    }

    //征信系统导入加密的专有密钥
    public boolean YXZWImportSymmKey(byte[] rowCrypto, String certId, String label, String algKey, int keyFormat, boolean cover, String algAsymm, String location) throws NetSignAgentException {
        //检查参数、创建message
        logString("YXZWImportSymmKey{label:" + label + "}");
        // Only rowCrypto is checked, so the other arguments may reach the request as null.
        paramEmpty(rowCrypto, "rowCrypto");
        NSMessage req = NetSignAgentUtil.createMessage("YXZWImportSymmKeyProcessor");
        req.setCryptoText(rowCrypto);//加密的密钥密文
        req.setEncCertDN(certId);//使用该证书对应的私钥解密
        req.setBankID(label);//对称密钥标签
        req.setSymmetricalAlg(algKey);//导入的对称密钥使用的算法
        // keyFormat travels as a decimal string in digestAlg; for example, 2 becomes "2".
        req.setDigestAlg(keyFormat + "");//密钥数据格式
        // The overwrite flag travels in transCert, and the asymmetric algorithm and location go
        // into bankName and signCertDN.
        req.setTransCert(cover);//是否覆盖
        req.setBankName(algAsymm);//非对称算法
        req.setSignCertDN(location);
        //发送报文
        NSMessageOpt res = sendMsg(req);
        //检查返回报文
        if (res == null) {
            logString("YXZWImportSymmKey{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("YXZWImportSymmKey{returnCode:" + returnCode + "}");
        // Failure is always reported by an exception, so this method never returns false.
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        return true;
    }

    //征信系统的解密和验签一体化接口
    public byte[] YXZWDecrypt(byte[] crypto, String certId, String label, byte[] key, String alg, byte[] iv, int formatAsymm, String algAsymm) throws NetSignAgentException {
        //检查参数、创建message
        logString("YXZWDecrypt{label:" + label + "}");
        // Only crypto is checked; the key, IV and other arguments are sent as given.
        paramEmpty(crypto, "crypto");
        NSMessage req = NetSignAgentUtil.createMessage("YXZWDecryptProcessor");
        req.setCryptoText(crypto);//密文
        req.setEncCertDN(certId);//证书
        req.setBankID(label);//对称密钥标签
        req.setEncKey(key);//对称密钥密文
        req.setSymmetricalAlg(alg);//对称算法
        // The IV travels in keyHash, and formatAsymm goes as a decimal string in digestAlg.
        req.setKeyHash(iv);//IV
        req.setDigestAlg(formatAsymm + "");
        req.setBankName(algAsymm);//非对称算法
        //发送报文
        NSMessageOpt res = sendMsg(req);
        //检查返回报文
        if (res == null) {
            logString("YXZWDecrypt{connect to server failed}");
            throw new NetSignAgentException(-1004, "receive response failed");
        }
        int returnCode = res.getResult();
        String errMsg = res.getErrMsg();
        logString("YXZWDecrypt{returnCode:" + returnCode + "}");
        if (returnCode != 1) {
            throw new NetSignAgentException(returnCode, errMsg);
        }
        // On result 1 the decrypted plain text from the response is returned as is.
        return res.getPlainText();
    }


}
