/*
 * Handles a peer's request to delete the bank entry for its bank code. The request is converted
 * and its sync parameters are read. A proxy matching on the bank code is then passed to the list's
 * deleteResource, and the outcome becomes a CertSYNResult in the reply.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.SynLogger;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxy;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;
import cn.com.brivotia.netsign.synfwimpl.CertSYNParameters;
import cn.com.brivotia.netsign.synfwimpl.CertSYNResult;

/**
 * 删除证书的处理器类。
 *
 */
/**
 * A peer's deletion (SYN framework): the bank entry of the verified CertSYNParameters' bank code leaves the named RAW-cert
 * list, or the first configured one, as DeleteBankInfo removes it.
 */
public class SYNDeleteCertProcessor implements Processor
{
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException
	{
		// res is created first so that conversion and the parameter checks can record failures in
		// it; a negative result after conversion ends processing with res as it stands.
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		if (res.getResult() < 0)
			return res;
		CertSYNParameters p = CertSYNParameters.getInstance(req, res);
		if (p == null)
			return res;
		PBCRAWCertResourceList certList = ProcessUtil.getPBCRAWCertList(p.getListName());
		// A missing list or bank code skips both the deletion and the log line, and ok stays
		// false, so the reply carries SYN_DELETE_RESOURCE_FAILED.
		boolean ok = certList != null && p.getBankCode() != null;
		if (ok) {
			PBCRAWCertProxy deleter = new PBCRAWCertProxy();
			deleter.setType(4001);
			deleter.addCondition("subjectorbankcode", p.getBankCode());
			try {
				// Any exception from deleteResource is logged and counts as a failed deletion
				// instead of leaving process.
				ok = certList.deleteResource(deleter);
			} catch (Exception e) {
				SynLogger.logException(e);
				ok = false;
			}
			certList.log("SYNDeleteCertProcessor bank " + p.getBankCode() + " from " + p.getHost().getName()
					+ (ok ? " deleted." : " not deleted."));
		}
		return ProcessUtil.fillContent2Res(res, new CertSYNResult(), ok, ErrorInfoRes.SYN_DELETE_RESOURCE_FAILED);
	}
}
