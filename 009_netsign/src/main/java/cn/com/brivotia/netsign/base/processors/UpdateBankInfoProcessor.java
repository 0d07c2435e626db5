/*
 * Replaces an existing bank entry in a RAW-cert resource list. The request becomes an AdminMessage
 * whose content is the new PBCRAWCert, and the list is found from that entry's path. The entry is
 * written only when its bank code is already present in the list. Every outcome goes back in the
 * same AdminMessage: its result is left alone on success and set to an ErrorInfoRes code on each
 * failure path.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.resources.ResourceManager;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxy;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxyFactory;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

public class UpdateBankInfoProcessor implements Processor {

	@Override
	public AbstractMessage process(AbstractMessage req) throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(req);
		// Conversion failures are recorded in res rather than thrown, so res's result must be
		// checked before the content is read.
		AdminMessage areq = MessageConvertor.convertAdminMessage(req, res);
		if (res.getResult() < 0)
			return res;
		PBCRAWCert cert = (PBCRAWCert) areq.getContent();

		if (cert == null) {
			res.setResult(ErrorInfoRes.NO_BANKINFO_RECEIVED);
			res.setErrMsg("No bank info received");
			return res;
		} else {
			PBCRAWCertProxy ep = PBCRAWCertProxyFactory
					.getFindResourceListByPath(cert.getPath());
			PBCRAWCertResourceList rl = (PBCRAWCertResourceList) ResourceManager
					.getAllResourceList().getResourceList(ep);

			// The entry found here only proves the bank code exists; the incoming cert, not
			// target, is what gets written.
			PBCRAWCert target = ProcessUtil.getPBCRAWCert(cert.getBankCode(), rl);

			if (target == null) {
				res.setResult(ErrorInfoRes.CAN_NOT_FIND_BANKINFO_BY_ID);
				res.setErrMsg("Can not find bankinfo by id.");
				return res;
			}
			
			// 3001: update operation
			ep.setType(3001);
			// The proxy that located the list is reused to carry the update, so its type and
			// condition must be set before setResource reads them.
			ep.addCondition("resource", cert);
			
			try {
				// Both branches count as success: false means nothing needed changing, and only
				// the log wording differs.
				if(rl.setResource(ep)) {
					rl.log("UpdateBankInfoProcessor bank name of "+cert.getBankCode()+" updated.");
				} else {
					rl.log("UpdateBankInfoProcessor bank name of "+cert.getBankCode()+" need not to update.");
				}
				
			} catch (Exception e) {
				// Any exception from the save sets the result to SAVE_FILE_IO_ERROR and puts the
				// exception text in both the error message and the list log.
				ConsoleLogger.logException(e);
				res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
				res.setErrMsg("UpdateBankInfoProcessor Save bank info failed:"+e.toString());
				
				rl.log("UpdateBankInfoProcessor update bank name of "+cert.getBankCode()+" failed:"+e.toString());
			}
		}

		return res;
	}
}
