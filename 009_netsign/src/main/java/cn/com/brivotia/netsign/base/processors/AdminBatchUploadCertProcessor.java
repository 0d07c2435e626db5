/*
 * Imports partner signing certificates from a fixed file into a named certificate resource list.
 * The request content names the list, which is looked up in the resource pool. The file
 * /tmp/IBPSODT0601.dat is then parsed into entries. Each entry's detached signature yields a
 * signing certificate, which is stored only if its subject matches the subject recorded for that
 * entry. Failures on single entries are counted and logged but do not stop the batch; a missing
 * list, an unparsable file or a failed final save ends the call with an error code, and the counts
 * go to the list's log.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.jce.PKCS7SignedDataFX;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.frame.util.PBCUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.pbc.PartnerCert;
import cn.com.brivotia.netsign.pbc.PartnerCertsFile;
import cn.com.brivotia.netsign.resources.ResourceManager;
import cn.com.brivotia.netsign.resources.ResourcePool;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxy;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import java.security.cert.X509Certificate;

/*
 * 上传证书，上传
 */
public class AdminBatchUploadCertProcessor implements Processor {

	private NetSignImpl impl;

	private PBCRAWCertResourceList certList = null;

	public AdminBatchUploadCertProcessor() {
		impl = new NetSignImpl();
	}

	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException {

		// A negative result after conversion means the request could not become an admin message,
		// so the prepared error response is returned unchanged.
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		if (res.getResult() < 0)
			return res;

		ResourcePool rp = ResourceManager.getAllResourceList();

		String listName = (String) req.getContent();
		// One proxy serves two roles: with type 2001 and a name condition it finds the list, and
		// after the switch to type 3002 below it carries each certificate into setResource.
		PBCRAWCertProxy query = new PBCRAWCertProxy();
		query.setType(2001);
		query.addCondition("name", listName);

		int successCount = 0;
		int errorCount = 0;

		// certList holds the list found by this call; every later step logs through it and writes
		// into it.
		certList = (PBCRAWCertResourceList) rp.getResourceList(query);

		if (certList == null) {
			res.setResult(ErrorInfoRes.NO_RESOURCE_LIST_FOUND);
			res.setErrMsg("Can not find resource list by name:" + listName);

			return res;
		}

		certList
				.log("AdminBatchUploadCertProcessor deal BPSODT0601.dat file start...");

		PartnerCertsFile pcf = null;
		try {
			pcf = PartnerCertsFile.parse("/tmp/IBPSODT0601.dat", certList
					.getLogger());
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.PARSE_PBC_FILE_FAILED);
			res.setErrMsg("Parse IBPSODT0601 file failed " + e.toString());

			certList.log("AdminBatchUploadCertProcessor Parse IBPSODT0601 file failed "
					+ e.toString());
			return res;
		}

		// A null result is handled as well as an exception, and both map to PARSE_PBC_FILE_FAILED.
		if (pcf == null) {
			res.setResult(ErrorInfoRes.PARSE_PBC_FILE_FAILED);
			res.setErrMsg("Parse IBPSODT0601 failed, file illegal content");

			certList
					.log("AdminBatchUploadCertProcessor Parse IBPSODT0601 failed, file illegal content");
			return res;
		}

		query.setType(3002);

		int size = pcf.size();
		for (int i = 0; i < size; i++) {
			PartnerCert pc = pcf.get(i);

			certList.log("Check cert " + pc.getSubject());
			X509Certificate cert = null;
			try {
				// An entry whose signature bytes cannot be parsed is counted as an error and
				// skipped with continue, so the remaining entries are still processed.
				cert = getCert(pc.getDetached());
			} catch (Exception e) {
				ConsoleLogger.logException(e);
				certList
						.log("AdminBatchUploadCertProcessor Parse certificate "
								+ pc.getSubject() + " from DgtSgntr failed:"
								+ e.toString());
				errorCount++;
				continue;
			}

			if (cert == null) {
				certList
						.log("AdminBatchUploadCertProcessor Parse certificate "
								+ pc.getSubject()
								+ " from DgtSgntr failed: No sign cert in DgtSgntr");
				errorCount++;
			} else {
				certList.log("Get certificate "
						+ cert.getSubjectDN().getName());

				// Stores only certificates whose subject, as compared by PBCUtil.subjectEquals,
				// matches the subject listed for the entry.
				if (!PBCUtil.subjectEquals(cert.getSubjectDN().getName(), pc
						.getSubject())) {
					certList.log("Subject of certificate:"
							+ cert.getSubjectDN().getName()
							+ " is not the subject shown in IBPSODT0601.dat:"
							+ pc.getSubject());
					errorCount++;
				} else {
					try {
						PBCRAWCert pcert = new PBCRAWCert();
						pcert.setCert(cert);
						pcert.setPath(certList.getPath());

						query.addCondition("resource", pcert);
						// When setResource returns false the certificate is neither saved nor
						// counted, so success plus error can be less than the total. For example,
						// 5 entries with 1 unparsable, 1 mismatched, 2 stored and 1 refused log 5,
						// 2 and 2.
						if (certList.setResource(query)) {
							pcert.save();
							successCount++;
						}
					} catch (Exception e) {
						errorCount++;
						ConsoleLogger.logException(e);
					}
				}
			}
		}

		try {
			// Individual certificates are already saved by this point, so a failure here reports
			// SAVE_FILE_IO_ERROR while those saves remain.
			certList.saveDetail();
			certList.log("AdminBatchUploadCertProcessor bankinfo.conf saved.");
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
			res.setErrMsg("Save bank info failed");

			certList
					.log("AdminBatchUploadCertProcessor Save bank info failed");
			return res;
		}

		certList
				.log("AdminBatchUploadCertProcessor upload IBPSODT0601 file finished");

		// The HTML &nbsp; entities separate the total, success and failure counts in this log
		// line.
		certList.log("上传总数:" + pcf.size() + "&nbsp;&nbsp;&nbsp;成功数:"
				+ successCount + "&nbsp;&nbsp;&nbsp;失败数:" + errorCount);

		return res;
	}

	/**
	 * Reads the bytes as PKCS#7 signed data and returns its signing certificate; the caller treats
	 * a null result as a missing signing certificate and catches any parse exception.
	 */
	private X509Certificate getCert(byte[] detached) throws Exception {
		PKCS7SignedDataFX p7 = new PKCS7SignedDataFX(detached);
		return p7.getSigningCertificate();
	}
}
