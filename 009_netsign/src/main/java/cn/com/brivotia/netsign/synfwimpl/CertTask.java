package cn.com.brivotia.netsign.synfwimpl;

import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.synfw.Task;

/**
 * A bank entry of a RAW-cert list uploaded to, or deleted from, the peers.
 */
public class CertTask implements Task {
	private String processor;
	private CertSYNParameters parameters;

	/**
	 * Private, so tasks come only from the two factories below, each pairing a peer processor name
	 * with its parameters.
	 */
	private CertTask(String processor, CertSYNParameters parameters) {
		this.processor = processor;
		this.parameters = parameters;
	}

	public static CertTask newUploadTask(String listName, PBCRAWCert cert) {
		return new CertTask("SYNUploadCertProcessor", new CertSYNParameters(listName, cert.getBankCode(), cert));
	}

	/**
	 * A delete carries only the bank code; its cert is null.
	 */
	public static CertTask newDeleteTask(String listName, String bankCode) {
		return new CertTask("SYNDeleteCertProcessor", new CertSYNParameters(listName, bankCode, null));
	}

	public CertSYNParameters getParameters() {
		return parameters;
	}

	/** The peer's processor of the task. */
	public String getProcessor() {
		return processor;
	}
}
