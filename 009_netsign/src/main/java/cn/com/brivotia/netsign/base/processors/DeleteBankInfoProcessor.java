/*
 * Handles an administrative bank-deletion message. The message is converted and its content is
 * parsed into a bank ID and an optional list name. The matching resource list is found, and a
 * proxy conditioned on the bank ID is handed to deleteResource. A success is logged to that list
 * and, when the SYN framework is on, queued as a delete task. Every failure sets a result code and
 * message in the AdminMessage and returns it at once.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxy;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;
import cn.com.brivotia.netsign.synfwimpl.CertTask;
import cn.com.brivotia.netsign.synfwimpl.PBCRAWCertSynManagerFactory;
import cn.com.brivotia.synfw.SynConfig;

import java.util.Map;

/**
 * 删除pbc银行机构
 *
 */
/**
 * Deletes a bank entry (PBCManagerAPI.deleteBankInfo): content the bank ID, or {"bankId", "listname"}. The entry leaves the named
 * list (or the first configured one) and its certificate file is moved aside by PBCRAWCert.deleteAndSaveAs; with sync on
 * (SYN framework) the peer servers delete it too.
 */
public class DeleteBankInfoProcessor implements Processor {
	
	/**
	 * Overwritten on each call to process with the list that call found, so it holds only the most
	 * recent lookup.
	 */
	private PBCRAWCertResourceList certList = null;
	
	/**
	 * 删除银行机构信息
	 */
	@Override
	public AbstractMessage process(AbstractMessage request) throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		if (res.getResult() < 0)
			return res;
		String bankId;
		String listName = null;
		// In the map form the keys are exactly "bankId" and "listname". A missing "listname"
		// leaves listName null, which asks ProcessUtil for the default list.
		if (req.getContent() instanceof Map) {
			Map m = (Map) req.getContent();
			bankId = (String) m.get("bankId");
			listName = (String) m.get("listname");
		} else if (req.getContent() instanceof String) {
			// In the plain-string form, the whole content is the bank ID and listName stays null.
			bankId = (String) req.getContent();
		} else {
			// Any other content, including null (instanceof is false for null), is rejected, and
			// the message appends the content, so a null content reads as ": null".
			res.setResult(ErrorInfoRes.INVALID_MSG_CONTENT);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT) + ": " + req.getContent());
			return res;
		}
		certList = ProcessUtil.getPBCRAWCertList(listName);
		if (certList == null) {
			res.setResult(ErrorInfoRes.NO_RESOURCE_LIST_FOUND);
			res.setErrMsg("Can not find resource list by name:" + listName);
			return res;
		}
		PBCRAWCertProxy deleter = new PBCRAWCertProxy();
		deleter.setType(4001);
		// The proxy carries the bank ID as its only condition, under the key "subjectorbankcode".
		deleter.addCondition("subjectorbankcode", bankId);
		try {
			// A false return means no entry matched. An exception of any type is reported as a
			// file save error. Both cases return before logging and sync, so peers are told only
			// of deletions that succeeded here.
			if (!certList.deleteResource(deleter)) {
				res.setResult(ErrorInfoRes.CAN_NOT_FIND_BANKINFO_BY_ID);
				res.setErrMsg("Can not find bankinfo by id.");
				return res;
			}
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
			res.setErrMsg("Delete bank info failed: " + e.toString());
			return res;
		}
		certList.log("DeleteBankInfoProcessor bank " + bankId + " deleted.");
		if (SynConfig.isSynFW())
			PBCRAWCertSynManagerFactory.getSynManager().addTask(CertTask.newDeleteTask(listName, bankId));
		return res;
	}
}
