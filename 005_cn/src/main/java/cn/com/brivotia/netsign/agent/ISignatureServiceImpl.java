package cn.com.brivotia.netsign.agent;

import cn.jalsara.bbms.common.X509CertInfo;

/**
 * The signing service of the host application "bbms": PKCS#1 and PKCS#7 signing and verification on
 * the server at the address each call is given. Every call opens its own PBCAgent2G and closes it before
 * returning; getReturnCode holds the agent's code of the last call (0 after a connection, the agent's
 * error code when a call fails).
 */
public class ISignatureServiceImpl {

	/**
	 * One field serves the whole object, so calls running at the same time overwrite each other's
	 * code.
	 */
	private int returnCode = 0;

	//连接签名服务，连接失败时关闭并返回null
	protected PBCAgent2G connect(String ip, int port, String pin) {
		PBCAgent2G agent = new PBCAgent2G(true);
		if (agent.openSignServer(ip, port, pin)) {
			returnCode = 0;
			return agent;
		}
		returnCode = agent.getReturnCode();
		// The agent is closed even when opening failed, after its error code has been read.
		agent.closeSignServer();
		return null;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String p1SignMsg(byte[] msg, String certname, String pin, String ip, int port) {
		PBCAgent2G agent = connect(ip, port, pin);
		if (agent == null)
			return null;
		// finally closes the agent whether the call returns or throws.
		try {
			String signedMsg = agent.rawSign(msg, certname);
			returnCode = agent.getReturnCode();
			return signedMsg;
		} finally {
			agent.closeSignServer();
		}
	}

	public boolean p1VerifySignMsg(byte[] sourceData, String signData, String dn, byte[] certData, String ip, int port, String pin) {
		PBCAgent2G agent = connect(ip, port, pin);
		if (agent == null)
			return false;
		try {
			boolean flag = agent.rawVerify(sourceData, signData, dn);
			returnCode = agent.getReturnCode();
			return flag;
		} finally {
			agent.closeSignServer();
		}
	}

	public String p7SignMsg(byte[] msg, String certname, String pin, String ip, int port) {
		PBCAgent2G agent = connect(ip, port, pin);
		if (agent == null)
			return null;
		try {
			String signedMsg = agent.dettachedSign(msg, certname);
			returnCode = agent.getReturnCode();
			return signedMsg;
		} finally {
			agent.closeSignServer();
		}
	}

	// 验证公钥证书: the signer's certificate goes up to the server (uploadCert) before it is handed back
	public X509CertInfo p7VerifySignMsg(byte[] sourceData, String signData, String ip, int port, String pin) {
		PBCAgent2G agent = connect(ip, port, pin);
		if (agent == null)
			return null;
		try {
			GenericCertificate cert = agent.dettachedVerify(sourceData, signData);
			returnCode = agent.getReturnCode();
			// returnCode keeps the verify call's code even when the upload fails and null is
			// returned.
			if (cert == null || !agent.uploadCert(null, cert.getCert()))
				return null;
			X509CertInfo certInfo = new X509CertInfo();
			certInfo.setDn(cert.getSubject());
			certInfo.setSn(cert.getSer_number());
			// Base64 text is ASCII, so getBytes gives the same bytes under any usual platform
			// charset.
			certInfo.setBody(cert.getBase64Cert().getBytes());
			return certInfo;
		} finally {
			agent.closeSignServer();
		}
	}
}
