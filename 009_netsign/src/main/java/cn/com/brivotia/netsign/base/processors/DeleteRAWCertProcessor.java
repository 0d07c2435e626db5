/*
 * Handles a certificate-deletion request. ProcessUtil picks the RAW-cert list from the request,
 * and the certificate is looked up there by the request's signer DN. Deletion then matches on that
 * certificate's bank code rather than on the DN. Unlike the early returns for a missing list or
 * certificate, a failed deletion is only recorded in the result. The flow always reaches the list
 * log line and ProcessUtil.reply under "DeleteRAWCert", and only a non-negative result queues a
 * sync task.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxy;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;
import cn.com.brivotia.netsign.synfwimpl.CertTask;
import cn.com.brivotia.netsign.synfwimpl.PBCRAWCertSynManagerFactory;
import cn.com.brivotia.synfw.SynConfig;
import cn.com.brivotia.synfw.SynManager;

import unnamed.Request;
import unnamed.Response;

/**
 * 删除中心证书
 *
 */
/**
 * Certificate deletion (PBCAgent.deleteCert): the bank entry of the request's signer DN (a bank code or a certificate DN)
 * leaves the RAW-cert list the request names, or the first configured one, and with sync on (SYN framework) the peers'.
 */
public class DeleteRAWCertProcessor implements NetSignProcessor {

	private ServerChannel channel;
	
	/**
	 * Reassigned on every call, so it holds only the list found by the most recent request.
	 */
	private PBCRAWCertResourceList certList = null;
	
	public DeleteRAWCertProcessor() {
	}
	
	public DeleteRAWCertProcessor(ServerChannel se) {
		this.channel = se;
	}

	@Override
	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request request) {
		NetSignRequest nsreq = (NetSignRequest) request;
		NSMessage req = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(req);
		certList = ProcessUtil.getPBCRAWCertList(req);
		if (certList == null) {
			res.setResult(ErrorInfoRes.NO_RESOURCE_LIST_FOUND);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.NO_RESOURCE_LIST_FOUND) + ": " + req.getResourceName());
			return ProcessUtil.reply(this.channel, nsreq, req, res, "DeleteRAWCert");
		}
		// The DN can name either a bank code or a certificate DN; an unmatched value sets the
		// no-certificate error and replies without deleting.
		PBCRAWCert cert = ProcessUtil.getPBCRAWCert(req.getSignCertDN(), certList);
		if (cert == null) {
			ProcessUtil.setNoCertError(res, req.getSignCertDN());
			return ProcessUtil.reply(this.channel, nsreq, req, res, "DeleteRAWCert");
		}
		String bankCode = cert.getBankCode();
		PBCRAWCertProxy deleter = new PBCRAWCertProxy();
		deleter.setType(4001);
		deleter.addCondition("subjectorbankcode", bankCode);
		try {
			// A false return or an exception sets the result here but does not return, so the log
			// line below still records the attempt.
			if (!certList.deleteResource(deleter)) {
				res.setResult(ErrorInfoRes.CAN_NOT_FIND_BANKINFO_BY_ID);
				res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CAN_NOT_FIND_BANKINFO_BY_ID));
			}
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
			res.setErrMsg("Delete certificate failed: " + e.toString());
		}
		// The log reads "not deleted" exactly when the result is negative at this point, whichever
		// step set it.
		certList.log("DeleteRAWCertProcessor bank " + bankCode + (res.getResult() < 0 ? " not deleted." : " deleted."));
		if (res.getResult() >= 0 && SynConfig.isSynFW()) {
			SynManager manager = PBCRAWCertSynManagerFactory.getSynManager();
			// The task carries the request's resource name together with the bank code taken from
			// the stored certificate.
			manager.addTask(CertTask.newDeleteTask(req.getResourceName(), bankCode));
		}
		return ProcessUtil.reply(this.channel, nsreq, req, res, "DeleteRAWCert");
	}
}
