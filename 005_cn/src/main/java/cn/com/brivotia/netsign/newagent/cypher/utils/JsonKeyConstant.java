/*
 * Holds the JSON field names that GetDataUtil reads: the top-level list, each list's type, name
 * and expected-item arrays, and the per-item keyLabel, cert and certDN fields.
 */
package cn.com.brivotia.netsign.newagent.cypher.utils;

public class JsonKeyConstant {
	public static final String KEY_LIST = "list";
	public static final String KEY_LIST_TYPE = "listType"; 
	public static final String KEY_LIST_NAME = "listName";
	public static final String KEY_EXPECTED_ASYMMKEY = "expectedAsymmKey";
	public static final String KEY_EXPECTED_SYMMKEY = "expectedSymmKey";
	public static final String KEY_EXPECTED_CERT = "expectedCert";
	public static final String KEY_KEYLABEL = "keyLabel";
	public static final String KEY_CERT = "cert";
	public static final String KEY_CERTDN = "certDN";
}
