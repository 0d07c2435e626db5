/*
 * Answers a peer's download request with a CertSYNResult holding bank entries. After conversion
 * and the parameter checks, the named list is looked up and either copied whole or searched by
 * bank code.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;
import cn.com.brivotia.netsign.synfwimpl.CertSYNParameters;
import cn.com.brivotia.netsign.synfwimpl.CertSYNResult;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A peer asks for bank entries (SYN framework): the entry of the verified CertSYNParameters' bank code, or every entry
 * when it names none, of the named RAW-cert list or the first configured one.
 */
public class SYNDownloadCertProcessor implements Processor {
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		if (res.getResult() < 0)
			return res;
		CertSYNParameters p = CertSYNParameters.getInstance(req, res);
		if (p == null)
			return res;
		PBCRAWCertResourceList certList = ProcessUtil.getPBCRAWCertList(p.getListName());
		// A missing list fails with SYN_DOWNLOAD_RESOURCELIST_BY_PRIMKEY and no content.
		if (certList == null)
			return ProcessUtil.fillContent2Res(res, null, false, ErrorInfoRes.SYN_DOWNLOAD_RESOURCELIST_BY_PRIMKEY);
		CertSYNResult rs = new CertSYNResult();
		if (p.getBankCode() == null) {
			// The entries are copied into a new ArrayList, so the result holds its own list object
			// rather than the resource list itself.
			rs.setCerts(new ArrayList(certList));
		} else {
			// An unknown bank code fails with SYN_DOWNLOAD_RESOURCE_BY_PRIMKEY. A found entry is
			// wrapped as a one-element list, so the result has the same shape as in the whole-list
			// case.
			PBCRAWCert cert = ProcessUtil.getPBCRAWCert(p.getBankCode(), certList);
			if (cert == null)
				return ProcessUtil.fillContent2Res(res, null, false, ErrorInfoRes.SYN_DOWNLOAD_RESOURCE_BY_PRIMKEY);
			rs.setCerts(Collections.singletonList(cert));
		}
		return ProcessUtil.fillContent2Res(res, rs, true, 0);
	}
}
