/*
 * Adds two requests on top of PBCAgent2G: a file operation on the server and a device information
 * query. Each one reports its outcome in the inherited returnCode and errMsg fields, and returns
 * null on any failure instead of throwing.
 */
package cn.com.brivotia.netsign.agent.forc;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.util.DataUtils;

public class CustomsAgent extends PBCAgent2G {

	public byte[] operateFile(String fileName, int operateType, byte[] content){
		logString(new StringBuffer("operateFile{fileName:").append(fileName)
				.append(";operateType:").append(operateType).append("}")
				.toString());
		if(DataUtils.isEmpty(fileName)){
			returnCode = -1026;
			errMsg = "fileName must not null";
			return null;
		}
		// Only types 1 to 5 pass. A value of 0 or 6 sets -1026 and returns before any request is
		// sent.
		if(operateType<1 || operateType>5){
			returnCode = -1026;
			errMsg = "operateType support:创建1、读2、写（追加3、覆盖4）、删除5";
			return null;
		}
		NSMessage req = NetSignAgentUtil
				.createMessage("FileOperateProcessor");
		req.setBankID(fileName);
		req.setPlainText(content);
		// The file name travels in the bank ID field and the type in the digest algorithm field as
		// decimal text, so 3 becomes "3".
		req.setDigestAlg(new StringBuffer().append(operateType).append("").toString());
		NSMessage res = sendMsg(req);
		// A missing response sets -1004 but leaves errMsg as it was.
		if (res == null) {
			logString("operateFile{connect to server failed}");
			returnCode = -1004;
			return null;
		}
		returnCode = res.getResult();
		logString(new StringBuffer().append("operateFile{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return res.getPlainText();
		}
		return null;
	}

	public String deviceInfo(){
		logString("get deviceInfo");
		NSMessage req = NetSignAgentUtil
				.createMessage("DeviceInfoProcessor");
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("deviceInfo{connect to server failed}");
			returnCode = -1004;
			return null;
		}
		returnCode = res.getResult();
		logString(new StringBuffer().append("deviceInfo{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			// Decoded with the platform default charset.
			return new String(res.getPlainText());
		}
		return null;
	}
}
