package com.landania.security.pojo;

/**
 * Result of MsSignServerAdminApi.queryCert.
 */
public class CertInfoResult extends BaseResult {
}
