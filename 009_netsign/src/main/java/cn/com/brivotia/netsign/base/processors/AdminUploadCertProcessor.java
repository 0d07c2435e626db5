/*
 * Builds a PBCRAWCert from the request and resolves the target list. It then saves the cert
 * through the list's setResource, using a PBCRAWCertProxy that holds the cert under the "resource"
 * key. Each stage fails fast with its own code: INVALID_MSG_CONTENT for bad content,
 * NO_RESOURCE_LIST_FOUND for an unknown list, and SAVE_FILE_IO_ERROR for a failed save. The sync
 * task is queued only after the save has succeeded and been logged.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxy;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;
import cn.com.brivotia.netsign.synfwimpl.CertTask;
import cn.com.brivotia.netsign.synfwimpl.PBCRAWCertSynManagerFactory;
import cn.com.brivotia.synfw.SynConfig;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

/*
 * 上传单个证书
 */
/**
 * Uploads one bank certificate (PBCManagerAPI.uploadCert): content {"inBlack", "bankName", "bankID", "cert" (DER)[, "listname"]}.
 * The entry is added to (or updated in) the named RAW-cert list, or the first configured list when none is named, and saved
 * with the list's detail file; with sync on (SYN framework) it goes to the peer servers too.
 */
public class AdminUploadCertProcessor implements Processor {

	/**
	 * This field is reassigned on every process call, so it holds only the list chosen by the most
	 * recent request.
	 */
	private PBCRAWCertResourceList certList;

	public AbstractMessage process(AbstractMessage message)
			throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(message);
		AdminMessage req = MessageConvertor.convertAdminMessage(message, res);
		// A negative result means conversion already failed and the error is already recorded in
		// res.
		if (res.getResult() < 0)
			return res;
		Map map;
		PBCRAWCert cert = new PBCRAWCert();
		try {
			map = (Map) req.getContent();
			String bankId = (String) map.get("bankID");
			// A null or blank bankID leaves the bank code unset; any other value is stored
			// trimmed.
			if (bankId != null && !"".equals(bankId.trim()))
				cert.setBankCode(bankId.trim());
			// Certificate data that is not a byte array, or that cannot be parsed, throws here and
			// is reported by the catch below.
			cert.setCert((X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream((byte[]) map.get("cert"))));
			cert.setBankName((String) map.get("bankName"));
			String inBlack = (String) map.get("inBlack");
			// Only "1", or "true" in any letter case, marks the cert as blacklisted; null or
			// anything else, such as "yes", gives false.
			cert.setBlackList("1".equals(inBlack) || "true".equalsIgnoreCase(inBlack));
			cert.addModifyTime();
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.INVALID_MSG_CONTENT);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_MSG_CONTENT) + ": " + e.getMessage());
			return res;
		}
		// listName may be null, and this same raw value, not the resolved list's name, is later
		// given to the sync task.
		String listName = (String) map.get("listname");
		certList = ProcessUtil.getPBCRAWCertList(listName);
		if (certList == null) {
			res.setResult(ErrorInfoRes.NO_RESOURCE_LIST_FOUND);
			res.setErrMsg("Can not find resource list by name:" + listName);
			return res;
		}
		// The cert is stamped with the resolved list's path before it is handed to the list.
		cert.setPath(certList.getPath());
		PBCRAWCertProxy setter = new PBCRAWCertProxy();
		setter.setType(3001);
		setter.addCondition("resource", cert);
		try {
			// A false return and a thrown exception both produce SAVE_FILE_IO_ERROR; only the
			// exception case is also written to the list's log.
			if (!certList.setResource(setter)) {
				res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
				res.setErrMsg("Save certificate failed");
				return res;
			}
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
			res.setErrMsg("Save certificate failed: " + e.toString());
			certList.log("AdminUploadCertProcessor upload " + cert.getBankCode() + " failed:" + e.toString());
			return res;
		}
		certList.log("AdminUploadCertProcessor certificate of " + cert.getBankCode() + " uploaded.");
		// This line is reached only after a successful save and its log entry.
		if (SynConfig.isSynFW())
			PBCRAWCertSynManagerFactory.getSynManager().addTask(CertTask.newUploadTask(listName, cert));
		return res;
	}
}
