/*
 * Queues one upload task per entry of a RAW-cert list on the shared sync manager. Unlike the other
 * sync processors, it takes the list name straight from the request content, not from
 * CertSYNParameters. On success it returns res without a result body.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.SynLogger;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;
import cn.com.brivotia.netsign.synfwimpl.CertTask;
import cn.com.brivotia.netsign.synfwimpl.PBCRAWCertSynManagerFactory;
import cn.com.brivotia.synfw.SynConfig;
import cn.com.brivotia.synfw.SynManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sends every bank entry of a RAW-cert list (content its name, or none for the first configured list) to the peers, as an
 * upload sends one (SYN framework; sync must be on).
 */
public class SYNFullWebIncreSynProcessor implements Processor {
	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		if (res.getResult() < 0)
			return res;
		// The content must be a String or null; any other type throws ClassCastException here.
		String listName = (String) req.getContent();
		PBCRAWCertResourceList certList = ProcessUtil.getPBCRAWCertList(listName);
		// A disabled sync framework and a missing list both fail with SYN_UPLOAD_RESOURCE_FAILD.
		// The message names the list when the list is missing, and otherwise says sync is off.
		if (!SynConfig.isSynFW() || certList == null) {
			res.setResult(ErrorInfoRes.SYN_UPLOAD_RESOURCE_FAILD);
			res.setErrMsg(certList == null ? "Can not find resource list by name:" + listName : "Sync (inSynFW) is off");
			return res;
		}
		SynManager manager = PBCRAWCertSynManagerFactory.getSynManager();
		// Tasks are built from a copy of the list, so changes to the list while tasks are queued
		// do not disturb this loop.
		for (Iterator it = new ArrayList(certList).iterator(); it.hasNext();)
			manager.addTask(CertTask.newUploadTask(listName, (PBCRAWCert) it.next()));
		SynLogger.log("SYNFullWebIncreSynProcessor " + certList.size() + " entries of " + certList.getName() + " sent.");
		return res;
	}
}
