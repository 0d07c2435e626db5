package com.landania.security.pojo;

/**
 * Certificate details returned with a result; VerifyResult builds on it.
 */
public class CertInfo extends BaseResult {
}
