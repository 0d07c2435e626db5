package cn.com.brivotia.netsign.synfwimpl;

import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.synfw.Task;

/**
 * A bank entry of a RAW-cert list uploaded to, or deleted from, the peers.
 */
public class CertTask implements Task {
	private int type;
	private CertSYNParameters parameters;

	private CertTask(int type, CertSYNParameters parameters) {
		this.type = type;
		this.parameters = parameters;
	}

	public static CertTask newUploadTask(String listName, PBCRAWCert cert) {
		return new CertTask(Task.UPLOAD, new CertSYNParameters(listName, cert.getBankCode(), cert));
	}

	public static CertTask newDeleteTask(String listName, String bankCode) {
		return new CertTask(Task.DELETE, new CertSYNParameters(listName, bankCode, null));
	}

	public CertSYNParameters getParameters() {
		return parameters;
	}

	/** The peer's processor of the task. */
	public String getProcessor() {
		return type == Task.DELETE ? "SYNDeleteCertProcessor" : "SYNUploadCertProcessor";
	}
}
