/*
 * Builds a draft encryption request from name-value fields and sends it to the
 * EncryptDraftProcessor. encryptDraft puts the fixed draft fields into a map and delegates to
 * encryptDraftMap. That method sorts the entries by key, joins the non-empty trimmed values into a
 * "name=value&" string, and sends it as plain text with the bank ID, the bank name and an optional
 * origin value. The encrypted reply bytes are returned as a string.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 票据接口实现类.
 *
 */
public class CodeAgentImpl  extends AgentBasic {

	/**
	 * 构造函数.
	 * 
	 * @param cm
	 *            通信管理器
	 */
	public CodeAgentImpl(CommunitorManager cm) {
		super(cm);
	}
	
	
	public String encryptDraftMap(String bankID,String bankName,Map map,String originValue)throws NetSignAgentException{
		// The bank ID must be non-null and not blank after trimming, and the trimmed value is what
		// gets sent.
		if (bankID == null || isEmpty(bankID.trim())) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		StringBuffer cryptText = new StringBuffer();
			//对map按照key值自然排序，使拼接出的加密串与map的遍历顺序无关
			map = new TreeMap(map);
			Set set=map.entrySet();
			Iterator it=set.iterator();
			while(it.hasNext()){
				Map.Entry entry =(Map.Entry)it.next();
				// Keys and values are cast to String, so a map holding other types fails here with
				// ClassCastException.
				String name=(String)entry.getKey();
				String value=(String)entry.getValue();
				// Example: {amount=" 100 ", date=null, SendNode=A} gives "SendNode=A&amount=100&",
				// because uppercase keys sort first and the null date is dropped; the trailing &
				// stays.
				appendItem(cryptText, name.trim(),value==null?"":value.trim());
			}
			
		NSMessage msg = NetSignAgentUtil.createMessage("EncryptDraftProcessor");
		msg.setBankName(bankName);
		msg.setBankID(bankID.trim());
		if(originValue!=null){
			// When originValue is given, it goes in the crypto-text field, encoded with the
			// platform default charset.
			msg.setCryptoText(originValue.getBytes());
		}
		msg.setPlainText(cryptText.toString().getBytes());
		NSMessage retMsg = sendMsg(msg);

		if (retMsg == null) {
			logString("encryptDraftMap{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = retMsg.getResult();
		String errMeg = retMsg.getErrMsg();

		logString("encryptDraftMap{returnCode:" + returnCode + "}");

		// Success here means a result code of exactly 1, checked directly rather than through
		// isSuccess.
		if (1 != returnCode) {
			throw new NetSignAgentException(returnCode, errMeg);
		}

		byte[] code = retMsg.getCryptoText();

		return new String(code);
	}
	
	public String encryptDraft(String bankID,String bankName,String businessType,String date,String serialNo,String amount,String SendNode, String receivedNode, String otherInfo,String originValue) throws NetSignAgentException{
		Map map=new HashMap();
		map.put("businessType", businessType);
		map.put("date", date);
		map.put("serialNo", serialNo);
		map.put("amount", amount);
		map.put("SendNode", SendNode);
		map.put("receivedNode", receivedNode);
		map.put("otherInfo", otherInfo);

		return encryptDraftMap(bankID,bankName,map,originValue);
	}
	

	// 值非空时追加 "名=值&"
	private static void appendItem(StringBuffer signText, String itemName,
			String itemValue) {

		// Empty values are skipped, so such a field leaves no trace in the string, not even its
		// name.
		if (!isEmpty(itemValue)) {
			signText.append(itemName).append("=").append(itemValue)
					.append("&");
		}
	}
}
