/*
 * Builds a new PBCRAWCert from an NSMessage and stores it through a type-3001 proxy, the same
 * write path the bank-info update uses. Checks run in order: first the resource list, then the
 * certificate, and each failure replies at once. The store result then decides the log wording and
 * whether a sync task is queued. Every path ends in ProcessUtil.reply tagged UploadRAWCert.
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
 * Certificate upload (PBCAgent.uploadCert): the request's certificate, bank name and bank ID (else the one of the
 * certificate's DN) go into the RAW-cert list the request names, or the first configured one, and with sync on
 * (SYN framework) to the peers.
 */
public class UploadRAWCertProcessor implements NetSignProcessor{

	/**
	 * Used only to send the reply; it is set by the one-argument constructor or by setChannel.
	 */
	private ServerChannel channel;
	/**
	 * Reassigned at the start of each process call from the request and read for the rest of that
	 * call.
	 */
	private PBCRAWCertResourceList certList;

	public UploadRAWCertProcessor() {
	}

	public UploadRAWCertProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	@Override
	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		certList = ProcessUtil.getPBCRAWCertList(request);
		if (certList == null) {
			res.setResult(ErrorInfoRes.NO_RESOURCE_LIST_FOUND);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.NO_RESOURCE_LIST_FOUND) + ": " + request.getResourceName());
			return ProcessUtil.reply(this.channel, nsreq, request, res, "UploadRAWCert");
		}
		if (request.getCert() == null) {
			ProcessUtil.setNoCertError(res, request.getBankID());
			return ProcessUtil.reply(this.channel, nsreq, request, res, "UploadRAWCert");
		}
		PBCRAWCert cert = new PBCRAWCert();
		// The code is set only when the ID has non-blank text, and it is trimmed, so " 102 "
		// becomes "102"; a null, empty or all-space ID leaves it unset.
		if (request.getBankID() != null && !"".equals(request.getBankID().trim()))
			cert.setBankCode(request.getBankID().trim());
		cert.setCert(request.getCert());
		cert.setBankName(request.getBankName());
		cert.addModifyTime();
		// Taking the list's own path ties the entry to the list it is stored in.
		cert.setPath(certList.getPath());
		PBCRAWCertProxy setter = new PBCRAWCertProxy();
		setter.setType(3001);
		setter.addCondition("resource", cert);
		try {
			// Unlike the bank-info update, a false return here counts as a failed save.
			if (!certList.setResource(setter)) {
				res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
				res.setErrMsg("Save certificate failed");
			}
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
			res.setErrMsg("Save certificate failed: " + e.toString());
		}
		// Written on every attempt that reaches the store; the sign of the result picks between
		// "failed." and "uploaded.".
		certList.log("UploadRAWCertProcessor certificate of " + cert.getBankCode() + (res.getResult() < 0 ? " failed." : " uploaded."));
		// Peers get a task only after a successful local save and only with sync on; the task
		// carries the request's resource name, not the list path.
		if (res.getResult() >= 0 && SynConfig.isSynFW()) {
			SynManager manager = PBCRAWCertSynManagerFactory.getSynManager();
			manager.addTask(CertTask.newUploadTask(request.getResourceName(), cert));
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "UploadRAWCert");
	}

}
