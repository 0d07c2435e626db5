/*
 * Wraps the netsign AgentImpl so that each operation runs the inherited implementation and then
 * translates the inherited return code into a CfitErrInfo code, which it keeps in the code field.
 * getReturnCode returns that translated code and getInnerCode still reads the raw one, so after
 * one call a caller can read both.
 */
package cn.com.zalrovik.sign.agent;

import cn.com.zalrovik.sign.agent.constant.CfitErrInfo;
import cn.com.brivotia.netsign.agent.impl.base.AgentImpl;

import java.security.cert.X509Certificate;

public class CfitAgent extends AgentImpl {
	private int code;
	private String err;

	public CfitAgent() {
		super(true);
	}

	public int getInnerCode() {
		return super.getReturnCode();
	}

	@Override
	public int getReturnCode() {
		return this.code;
	}

	/**
	 * Combines the message for the translated code, the inherited error text and the raw code in
	 * parentheses. Call it after an operation, so that code holds a value CfitErrInfo defines.
	 */
	public String getErrMsg() {
		err = CfitErrInfo.getErrMsg(code);
		return err + ": " + super.getErrorMsg() + "(" + getInnerCode() + ")";
	}

	@Override
	public boolean openSignServer(String ip, int port, String password) {
		boolean r = super.openSignServer(ip, port, password);
		this.code = CfitErrInfo.getBaseCode(getInnerCode());
		return r;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public boolean closeSignServer() {
		// Presets the inherited code to 1, which getBaseCode maps to 1000, so the translated
		// result reads as success unless the inherited close sets another code.
		this.returnCode = 1;
		this.errMsg = "OK";
		boolean r = super.closeSignServer();
		this.code = CfitErrInfo.getBaseCode(getInnerCode());
		return r;
	}

	public String rawSign(byte[] origBytes, String dn) {
		String signed = super.rawSignImpl(origBytes, dn);
		this.code = CfitErrInfo.rsCode(getInnerCode());
		return signed;
	}

	public boolean rawVerify(byte[] origBytes, String signed, String dn) {
		boolean r = super.rawVerifyImpl(origBytes, signed, dn);
		this.code = CfitErrInfo.rvCode(getInnerCode());
		return r;
	}

	public String detachedSign(byte[] origBytes, String dn) {
		String signed = super.detachedSignImpl(origBytes, dn, null);
		this.code = CfitErrInfo.dsCode(getInnerCode());
		return signed;
	}

	public GenericCertificate detachedVerify(byte[] origBytes, String signed) {
		GenericCertificate gCert = GenericCertificate.getInstance(super.detachedVerifyImpl(origBytes, signed));
		this.code = CfitErrInfo.dvCode(getInnerCode());
		return gCert;
	}

	public boolean uploadCert(String organization, X509Certificate cert) {
		boolean r = super.uploadCertImpl(organization, cert);
		this.code = CfitErrInfo.getCertCode(getInnerCode());
		return r;
	}
}
