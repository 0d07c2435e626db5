/*
 * Answers a peer's handshake. After conversion and the parameter checks, a request carrying a uuid
 * marks the sending host online and gets the same uuid back in a CertSYNResult.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.synfwimpl.CertSYNParameters;
import cn.com.brivotia.netsign.synfwimpl.CertSYNResult;
import cn.com.brivotia.netsign.synfwimpl.PBCRAWCertSynManagerFactory;

/**
 * 握手
 *
 */
/**
 * A peer greets this server (SYN framework): its verified CertSYNParameters carry a uuid, which goes back in the answer,
 * and the peer counts as online.
 */
public class SYNShakeHandsProcessor implements Processor
{
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException
	{
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		if (res.getResult() < 0)
			return res;
		CertSYNParameters p = CertSYNParameters.getInstance(req, res);
		if (p == null)
			return res;
		// Without a uuid the reply fails with SYN_NO_UUID_RECEIVED_WHEN_SHAKEHANDS, and the host's
		// online state is left untouched.
		if (p.getUuid() == null)
			return ProcessUtil.fillContent2Res(res, null, false, ErrorInfoRes.SYN_NO_UUID_RECEIVED_WHEN_SHAKEHANDS);
		// The host is marked online before the reply is built. Its name comes from the verified
		// parameters, not from the raw request content as in the goodbye processor.
		PBCRAWCertSynManagerFactory.getSynManager().setOnline(p.getHost().getName(), true);
		CertSYNResult rs = new CertSYNResult();
		rs.setUuid(p.getUuid());
		return ProcessUtil.fillContent2Res(res, rs, true, 0);
	}
}
