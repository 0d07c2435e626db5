package com.landania.security.pojo;

/**
 * Result of a call of the signing-server API (MsSignServerBaseApi and its sub-interfaces).
 */
public class BaseResult {
}
