/*
 * Opens a fresh socket per call, sends one sealed SYN request to the peer's admin port and turns
 * the reply into a CertSYNResult: the peer's own negative result, the result the peer sealed once
 * it verifies, or a failure. No connection is kept between calls.
 */
package cn.com.brivotia.netsign.synfwimpl;

import cn.com.brivotia.netsign.SynLogger;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.communication.ObjectCommunicator;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Speaks to one peer: sends a SYN request to the admin port of the peer and verifies its answer with the peer's auth code.
 */
public class PBCRAWCertSynEmissary {
	/**
	 * Milliseconds; bounds both the connect and each blocking read.
	 */
	private static final int TIMEOUT = 30000;

	private HostOfRAWCert host;

	public PBCRAWCertSynEmissary(HostOfRAWCert host) {
		this.host = host;
	}

	public HostOfRAWCert getHost() {
		return host;
	}

	/** The peer's verified result; a failed one (logged) when the peer refuses or cannot be reached. */
	public CertSYNResult send(String processor, CertSYNParameters p) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host.getIp(), host.getPort()), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			ObjectCommunicator comm = new ObjectCommunicator(socket);
			AdminMessage req = new AdminMessage();
			req.setType("request");
			req.setProcessor(processor);
			req.setContent(p.seal());
			comm.send(req);
			AbstractMessage res = comm.recv();
			CertSYNResult rs;
			// A negative result from the peer is passed on as is, without opening any content.
			if (res.getResult() < 0) {
				rs = CertSYNResult.failed(res.getResult(), res.getErrMsg());
			} else {
				// Only byte content that opens under this peer's auth code and holds a
				// CertSYNResult counts; anything else becomes SYNPARAMETERS_CANNOT_VERIFIED.
				Object o = res instanceof AdminMessage && ((AdminMessage) res).getContent() instanceof byte[]
						? CertSYNParameters.open((byte[]) ((AdminMessage) res).getContent(), host) : null;
				rs = o instanceof CertSYNResult ? (CertSYNResult) o
						: CertSYNResult.failed(ErrorInfoRes.SYNPARAMETERS_CANNOT_VERIFIED, "answer not verified");
			}
			SynLogger.log(processor + " " + p.getBankCode() + " to " + host.getName() + ": " + rs.getResult()
					+ (rs.getErrMsg() == null ? "" : " " + rs.getErrMsg()));
			return rs;
		} catch (Exception e) {
			SynLogger.log(processor + " to " + host.getName() + " failed: " + e);
			// Any exception, including a timeout, is reported as SYN_UPLOAD_RESOURCE_FAILD,
			// whatever the processor.
			return CertSYNResult.failed(ErrorInfoRes.SYN_UPLOAD_RESOURCE_FAILD, e.toString());
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
