package com.landania.security.pojo;

/**
 * One entry returned by MsSignServerAdminApi.searchLog.
 */
public class LogInfoResult extends BaseResult {
}
