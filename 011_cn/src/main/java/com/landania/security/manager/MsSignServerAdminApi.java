/*
 * Declares administrative operations on the signing server, on top of the base init and close
 * calls. These cover importing private, public and root certificates, querying and deleting
 * certificates, backing up, and searching operation logs. Each call reports its outcome through a
 * result object, except searchLog, which returns a list of log entries filtered by user, time
 * range, operation type and result.
 */
package com.landania.security.manager;

import com.landania.security.MsSignServerBaseApi;
import com.landania.security.pojo.BackUpResult;
import com.landania.security.pojo.BaseResult;
import com.landania.security.pojo.CertInfoResult;
import com.landania.security.pojo.LogInfoResult;

import java.util.List;

public interface MsSignServerAdminApi extends MsSignServerBaseApi {

    BaseResult importPrivateCert(String certPath, String certPassword, String signKeyName, String escKeyName, boolean isUpgradeCert, String permission, String certFormat);

    BaseResult importPublicCert(String certName, String certPath, boolean isUpgradeCert, String permission, String certFormat);

    BaseResult importRootCert(String certName, String certPath, boolean isUpgradeCert, String permission, String certFormat);

    CertInfoResult queryCert(String certName, String userId, String endTime);

    BaseResult deleteCert(String certName, String certPassword, String signKeyPath);

    BackUpResult backUp(String netsignPath, String keystorePath, String backupPassword, String remoteIp);

    List<LogInfoResult> searchLog(String user, long startDate, long endDate, String operType, String result);

}
