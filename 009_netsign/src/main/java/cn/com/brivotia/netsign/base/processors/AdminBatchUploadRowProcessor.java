/*
 * Updates bank information records in a named certificate resource list from a fixed XML file. The
 * request content names the list, which is looked up in the resource pool. The file
 * /tmp/CCMSZDT0401.XML is parsed into rows, and each row with a non-empty bank name and code
 * either updates the entry with the same bank code or creates a new one, which is then passed to
 * setResource. After all rows the list detail is saved once, and the counts are written to a temp
 * log tagged "401". A missing list, an unparsable file or a failed save returns an error code;
 * per-row failures only raise the error count.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.FileUtil;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.pbc.PartnerRowInfo;
import cn.com.brivotia.netsign.pbc.PartnerRowInfoFile;
import cn.com.brivotia.netsign.resources.ResourceManager;
import cn.com.brivotia.netsign.resources.ResourcePool;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxy;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

/*
 * 上传行号文件，完成
 */
public class AdminBatchUploadRowProcessor implements Processor {

	private PBCRAWCertResourceList certList = null;

	public AbstractMessage process(AbstractMessage request)
			throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		// A negative result after conversion returns the prepared error response unchanged.
		if (res.getResult() < 0)
			return res;

		ResourcePool rp = ResourceManager.getAllResourceList();

		String listName = (String) req.getContent();
		PBCRAWCertProxy query = new PBCRAWCertProxy();
		// Type 2001 with a name condition selects the list; the type is switched to 3002 before
		// the per-row updates.
		query.setType(2001);
		query.addCondition("name", listName);
		certList = (PBCRAWCertResourceList) rp.getResourceList(query);

		if (certList == null) {
			res.setResult(ErrorInfoRes.NO_RESOURCE_LIST_FOUND);
			res.setErrMsg("Can not find resource list by name:" + listName);

			return res;
		}

		certList
				.log("AdminBatchUploadRowProcessor Handling CCMSZDT0401 start ...");

		certList.log("AdminBatchUploadRowProcessor Parsing CCMSZDT0401 ...");

		PartnerRowInfoFile pbif = null;
		try {
			pbif = PartnerRowInfoFile.parse("/tmp/CCMSZDT0401.XML", certList
					.getLogger());
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.PARSE_PBC_FILE_FAILED);
			res.setErrMsg("Parse pbc CCMSZDT0401.XML file failed,"
					+ e.toString());

			certList
					.log("AdminBatchUploadRowProcessor Parse pbc CCMSZDT0401.XML file failed,"
							+ e.toString());
			return res;
		}

		// A null parse result is treated the same as a parse exception.
		if (pbif == null) {
			res.setResult(ErrorInfoRes.PARSE_PBC_FILE_FAILED);
			res
					.setErrMsg("Parse pbc CCMSZDT0401.XML file failed, file content illegally");

			certList
					.log("AdminBatchUploadRowProcessor Parse pbc CCMSZDT0401.XML file failed, file content illegally");
			return res;
		}

		certList
				.log("AdminBatchUploadRowProcessor Parse CCMSZDT0401 finished");
		certList.log("AdminBatchUploadRowProcessor Updating bankinfo ...");

		int successCount = 0;
		int errorCount = 0;

		query.setType(3002);

		int size = pbif.size();
		for (int i = 0; i < size; i++) {
			PartnerRowInfo pbi = pbif.get(i);

			String bankName = "";
			String bankCode = "";

			// 获取行名和行号
			bankName = pbi.getBankName();
			bankCode = pbi.getBankCode();


			// Rows missing either the name or the code are skipped silently and counted as neither
			// success nor failure, so the counts can add up to less than the file size.
			if (bankName != null && !bankName.equals("")
					&& bankCode != null && !bankCode.equals("")) {
				certList.log("AdminBatchUploadRowProcessor deal " + bankName
						+ "[" + bankCode + "](" + (i + 1) + "/" + size + ")");

				PBCRAWCert cert = null;
				// 判断列表里面是否有这行
				for (int j = 0; j < certList.size(); j++) {
					PBCRAWCert tmpCert = (PBCRAWCert) certList.get(j);

					if (tmpCert.getBankCode().equals(bankCode)) {
						cert = tmpCert;
						break;
					}
				}

				// 如果没有该行，新增
				if (cert == null) {
					cert = new PBCRAWCert();
				}

				cert.setBankName(bankName);
				cert.setBankCode(bankCode);
				// The path is set to the list's path for both reused and new entries.
				cert.setPath(certList.getPath());
				cert.setAgentSettBank(pbi.getAgentSettBank());
				cert.setBankCatalog(pbi.getBankCatalog());
				cert.setBankType(pbi.getBankType());
				cert.setCcpc(pbi.getCcpc());
				cert.setDebtorCity(pbi.getDebtorCity());
				cert.setDrecCode(pbi.getDrecCode());
				cert.setEffectDate(pbi.getEffectDate());
				cert.setExpDate(pbi.getExpDate());
				cert.setPbcCode(pbi.getPbcCode());
				cert.setSbstitnbk(pbi.getSbstitnbk());
				cert.setSuprList(pbi.getSuprList());
				cert.setSysCode(pbi.getSysCode());
				cert.setTel(pbi.getTel());

				// 将行信息保存至resource中
				query.addCondition("resource", cert);

				try {
					// The return value of setResource is not checked here, unlike the certificate
					// upload, so any call that does not throw counts as a success.
					certList.setResource(query);
					successCount++;
				} catch (Exception e) {
					errorCount++;
					ConsoleLogger.logException(e);
				}
			}
		}
		certList.log("AdminBatchUploadRowProcessor Update finished");
		certList.log("AdminBatchUploadRowProcessor saving config file...");

		try {
			// saveDetail writes the list once after all rows. If it fails, the response reports
			// SAVE_FILE_IO_ERROR and no summary is written.
			certList.saveDetail();
			certList.log("AdminBatchUploadRowProcessor config file saved.");
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
			res.setErrMsg("AdminBatchUploadRowProcessor Save config file failed");

			certList
					.log("AdminBatchUploadRowProcessor Save config file failed.");
			return res;
		}

		certList.log("AdminBatchUploadRowProcessor Save config finished");

		// Example: a file of 10 rows where 2 lack a code and 1 setResource call throws records a
		// total of 10, a success count of 7 and a failure count of 1.
		FileUtil.writeLogToTemp("上传总数:" + pbif.size() + "&nbsp;&nbsp;&nbsp;成功数:"
				+ successCount + "&nbsp;&nbsp;&nbsp;失败数:" + errorCount, "401");

		certList
				.log("AdminBatchUploadRowProcessor Handle CCMSZDT0401 finished");

		return res;
	}
}
