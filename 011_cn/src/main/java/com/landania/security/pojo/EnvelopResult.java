package com.landania.security.pojo;

/**
 * Result of an envelope call of MsSignServerBizApi.
 */
public class EnvelopResult extends BaseResult {
}
