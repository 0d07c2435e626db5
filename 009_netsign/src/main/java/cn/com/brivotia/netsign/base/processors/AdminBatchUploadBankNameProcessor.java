/*
 * Bulk-loads bank names paired with bank codes into one named raw-cert resource list. The message
 * content names the list, which is looked up in the global resource pool with a type-2001 query. A
 * fixed file, /tmp/IBPSODT0402.dat, is parsed with that list's logger. The same query object is
 * then switched to type 3002 and reused to submit one PBCRAWCert per entry. Successes and failures
 * are counted, the list's detail is saved, the list is returned as content, and a summary is
 * written to the "pbc402" temp log.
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
import cn.com.brivotia.netsign.pbc.PartnerBankInfo;
import cn.com.brivotia.netsign.pbc.PartnerBankInfoFile;
import cn.com.brivotia.netsign.resources.ResourceManager;
import cn.com.brivotia.netsign.resources.ResourcePool;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertProxy;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

/**
 * <p>Title:批量上传行名，上传的行名包含银行代码
 */
public class AdminBatchUploadBankNameProcessor implements Processor {
    /**
     * Kept in a field rather than a local variable, so each process call replaces the value left
     * by the previous call on this instance.
     */
    private PBCRAWCertResourceList certList = null;
    public AdminBatchUploadBankNameProcessor() {
    }

    public AbstractMessage process(AbstractMessage request) throws
            ProcessorException {

        AdminMessage res = ProcessUtil.createAdminMessage(request);
        AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
        if (res.getResult() < 0)
            return res;

        ResourcePool rp = ResourceManager.getAllResourceList();
        String listName = (String) req.getContent();

        // This query first selects the list by name; the same object is reused below for each
        // upload.
        PBCRAWCertProxy query = new PBCRAWCertProxy();
        query.setType(2001);
        query.addCondition("name", listName);

        certList = (PBCRAWCertResourceList)rp.getResourceList(query);
        int successCount = 0;
        int errorCount = 0;
        // An unknown list name stops processing before the file is read, with
        // NO_RESOURCE_LIST_FOUND.
        if (certList == null) {
            res.setResult(ErrorInfoRes.NO_RESOURCE_LIST_FOUND);
            res.setErrMsg("Can not find resource list by name:" + listName);
            return res;
        }
        PartnerBankInfoFile pbif = null;
        try {
            // The file path is fixed; the message content only chooses the target list.
            pbif = PartnerBankInfoFile.parse("/tmp/IBPSODT0402.dat", certList.getLogger());
        }
        catch (Exception e) {
            ConsoleLogger.logException(e);
            res.setResult(ErrorInfoRes.PARSE_PBC_FILE_FAILED);
            res.setErrMsg("Parse pbc IBPSODT0402.dat file failed,"+e.toString());
            certList.log("AdminBatchUploadBankNameProcessor Parse pbc IBPSODT0402.dat file failed,"+e.toString());
            return res;
        }
        // Both a thrown parse error and a null result give PARSE_PBC_FILE_FAILED, but with
        // different messages.
        if (pbif == null) {
            res.setResult(ErrorInfoRes.PARSE_PBC_FILE_FAILED);
            res.setErrMsg("Parse pbc IBPSODT0402.dat file failed, file content illegally");
            certList.log("AdminBatchUploadBankNameProcessor Parse pbc IBPSODT0402.dat file failed, file content illegally");
            return res;
        }
        // From here the query is switched to type 3002 for setting resources; the name condition
        // added earlier is not removed.
        query.setType(3002);
        int size = pbif.size();
        for (int i = 0; i < size; i++) {
            PartnerBankInfo pbi = pbif.get(i);
            String bankName = "";
            String bankCode = "";
            bankName = pbi.getBankName();
            //上传的行名需要包含银行代码
            bankCode = pbi.getBankCode();

            // An entry with an empty name or code is counted as an error and skipped, and the loop
            // goes on.
            if (bankName == null || bankName.equals("")) {
                errorCount++;
                continue;
            }
            if (bankCode == null || bankCode.equals("")) {
                errorCount++;
                continue;
            }
            PBCRAWCert cert = new PBCRAWCert();
            cert.setBankName(bankName);
            cert.setBankCode(bankCode);
            // Each cert takes the list's own path before it is submitted.
            cert.setPath(certList.getPath());
            // setResource reads the cert from the query's "resource" condition, which is refreshed
            // on every pass.
            query.addCondition("resource", cert);
            try {
                // A failure for one entry is logged and counted, but does not stop the remaining
                // entries.
                certList.setResource(query);
                successCount++;
            } catch (Exception e) {
                errorCount++;
                ConsoleLogger.logException(e);
            }
        }
        // The detail is saved once after the loop. If the save fails the reply is
        // SAVE_FILE_IO_ERROR, even though the entries were already set in memory.
        try {
            certList.saveDetail();
            certList.log("AdminBatchUploadBankNameProcessor detail.conf saved.");
        } catch (Exception e) {
            ConsoleLogger.logException(e);
            res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
            res.setErrMsg("AdminBatchUploadBankNameProcessor Save bank info failed");
            certList.log("AdminBatchUploadBankNameProcessor Save bank info failed.");
            return res;
        }
        res.setContent(certList);
        // Every pass raises exactly one counter, so the total always equals success plus failure.
        // For example, 10 entries with 2 missing a field and 1 rejected report 10, 7 and 3.
        FileUtil.writeLogToTemp("上传总数:"+pbif.size()+"&nbsp;&nbsp;&nbsp;成功数:" + successCount + "&nbsp;&nbsp;&nbsp;失败数:" + errorCount, "pbc402");
        return res;
    }
}
