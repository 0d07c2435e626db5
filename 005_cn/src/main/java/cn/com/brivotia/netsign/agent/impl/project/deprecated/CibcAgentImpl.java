/*
 * Sends a PIN-block ciphertext, along with the account number, key label, mode and padding, and
 * IV, to a remote processor, and returns the PIN bytes it answers with.
 */
package cn.com.brivotia.netsign.agent.impl.project.deprecated;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;

/**
 * CIBC项目专用接口
 */
public class CibcAgentImpl extends AgentBasic {

  public CibcAgentImpl(CommunitorManager cm) {
    super(cm);
  }

  /**
	  * CIBC专用接口：根据PinBlock密文查询出Pin码明文
	  * 
	  * @param pinBlockCrypto PinBlock密文
	  * @param accountNum 账号
	  * @param keyLabel 密钥标签
	  * @param modeAndPadding 模式及填充
	  * @param iv 初始向量
	  * @return 返回pin码
	  * @throws NetSignAgentException
	  */
	  public byte[] CIBCNCCPinBlock2Pin(byte[] pinBlockCrypto, String accountNum, String keyLabel,
		        String modeAndPadding, byte[] iv) throws NetSignAgentException {

		    logString(new StringBuffer().append("symmDecryptBatch{").append("pinBlockCrypto:").append(pinBlockCrypto).append(" accountNum:")
				.append(accountNum).append("keyLabel:").append(keyLabel)
				.append(" modeAndPadding:").append(modeAndPadding)
				.append(" iv:").append(iv).append("}").toString());
		    
		  //检查参数
		    if (isEmpty(pinBlockCrypto)) {
		      // Each required input fails on its own with -1026 and a message naming it; the order
		      // of the checks decides which one is reported when several are empty.
		      logString("CIBEncrypt parameter error: pinBlockCrypto is null ");
		      throw new NetSignAgentException(-1026, "pinBlockCrypto null");
		    }
		    if (isEmpty(accountNum)) {
		      logString("CIBEncrypt parameter error: accountNum is null ");
		      throw new NetSignAgentException(-1026, "accountNum null");
		    }
		    if (isEmpty(keyLabel)) {
		      logString("CIBEncrypt parameter error: keyLabel is null ");
		      throw new NetSignAgentException(-1026, "keyLabel null");
		    }
		    if (isEmpty(modeAndPadding)) {
		      logString("CIBEncrypt parameter error: modeAndPadding is null ");
		      throw new NetSignAgentException(-1026, "modeAndPadding null");
		    }
		    
		    //组装requestMsg
		    NSMessage req = NetSignAgentUtil.createMessage("CIBCNCCPinBlock2PinProcessor");
		    // Each value rides in a message field named for other data, as the inline notes show,
		    // so changing this mapping changes what the processor receives.
		    req.setCryptoText(pinBlockCrypto);// 密文
		    req.setBankID(accountNum);// 账号
		    req.setSymmetricalAlg(keyLabel);// 密钥标签
		    req.setDigestAlg(modeAndPadding);// 模式及填充
		    // iv is the only input not checked above, so a null iv is set as it is.
		    req.setKeyHash(iv);// 初始向量
		    
		    //发送请求到平台，并解析响应数据
		    NSMessage res = sendMsg(req);
		    if (res == null) {
		    	logString("CIBCNCCPinBlock2Pin{connect to server failed}");
		      throw new NetSignAgentException(-1004, "receive response failed");
		    }
		    
		    //不成功抛异常
		    int returnCode = res.getResult();
		    String errMsg = res.getErrMsg();
		    logString(new StringBuffer().append("CIBCNCCPinBlock2Pin{").append("returnCode:")
		        .append(returnCode).append("}").toString());
		    // Only 1 counts as success; on success the PIN comes back in the response's
		    // crypto-text field.
		    if (returnCode != 1)
		      throw new NetSignAgentException(returnCode, errMsg);
		    
		    //返回数据
		    return res.getCryptoText();
	  }
}
