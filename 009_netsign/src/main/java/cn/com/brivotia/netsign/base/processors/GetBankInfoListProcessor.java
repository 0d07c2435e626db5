/*
 * An admin handler that returns the PBC RAW resource list named by the request content. The
 * incoming message is converted into an AdminMessage, and a negative result from that conversion
 * is returned at once. The name picks a proxy from PBCRAWCertProxyFactory, and ResourceManager
 * looks up the list for it. When no list is found the result is the no-bank-info error.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.resources.ResourceList;
import cn.com.brivotia.netsign.resources.ResourceManager;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxy;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxyFactory;

public class GetBankInfoListProcessor implements Processor {
	
	public AbstractMessage process(AbstractMessage msg) throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(msg);
		// The response is built before conversion and passed in.
		AdminMessage req = MessageConvertor.convertAdminMessage(msg, res);
		if (res.getResult() < 0)
			return res;
		
		// The content must be a String; any other type makes this cast throw ClassCastException.
		PBCRAWCertProxy proxy = PBCRAWCertProxyFactory.getFindResourceListByName((String)req.getContent());
		ResourceList list = ResourceManager.getAllResourceList().getResourceList(proxy);

		if(list != null) {
			res.setContent(list);
		} else {
			res.setResult(ErrorInfoRes.NO_BANK_INFO_CONFIGED);
			res.setErrMsg("No bank info configed");
		}

		return res;
	}



}
