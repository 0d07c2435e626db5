package com.landania.security.pojo;

/**
 * Result of a p1/p7 signing call of MsSignServerBizApi.
 */
public class SignResult extends BaseResult {
}
