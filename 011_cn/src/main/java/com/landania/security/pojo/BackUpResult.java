package com.landania.security.pojo;

/**
 * Result of MsSignServerAdminApi.backUp.
 */
public class BackUpResult extends BaseResult {
}
