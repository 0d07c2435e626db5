/*
 * Processor names that MOFClient places in NSMessage requests to select the server operation; the
 * detached-verify name serves both plain and hash verification.
 */
package cn.com.brivotia.netsign.agent.mof;

public class MOFConst {

	public final static String MOF_DETACHED_SIGN = "MOFDetachedSignProcessor";
	public final static String MOF_DETACHED_VERIFY = "MOFDetachedVerifyProcessor";
	public final static String MOF_DETACHED_SIGN_HASH = "MOFDetachedSignHashProcessor";
	public final static String MOF_ENCRYPT_ENVELOPE = "MOFEncryptEnvelopeProcessor";
	public final static String MOF_DECRYPT_ENVELOPE = "MOFDecryptEnvelopeProcessor";
	
}
