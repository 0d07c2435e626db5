package cn.com.brivotia.netsign.synfwimpl;

import cn.com.brivotia.netsign.SynLogger;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.synfw.AuthMessageUtil;
import cn.com.brivotia.synfw.MessageAuth;
import cn.com.brivotia.synfw.MessageAuthFactory;
import cn.com.brivotia.synfw.SynConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * What a SYN request carries to a peer: the RAW-cert list, the bank entry (upload) or its bank code (delete, download),
 * and the handshake's uuid. On the wire it is sealed with this server's auth code (AuthMessageUtil).
 */
public class CertSYNParameters implements Serializable {
	private static final long serialVersionUID = 1L;

	private String listName;
	private String bankCode;
	private PBCRAWCert cert;
	private String uuid;
	/**
	 * Transient, so it never goes on the wire; it is null on a deserialized object until
	 * getInstance fills it from the verifying peer.
	 */
	private transient HostOfRAWCert host;

	public CertSYNParameters(String listName, String bankCode, PBCRAWCert cert) {
		this.listName = listName;
		this.bankCode = bankCode;
		this.cert = cert;
	}

	public String getListName() {
		return listName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public PBCRAWCert getCert() {
		return cert;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/** The peer that sent these parameters. */
	public HostOfRAWCert getHost() {
		return host;
	}

	public byte[] seal() throws IOException {
		return seal(this);
	}

	/**
	 * Serialized and packed with this server's local name as sender, under its own auth code.
	 */
	public static byte[] seal(Serializable o) throws IOException {
		MessageAuth ma = MessageAuthFactory.getMessageAuth(SynConfig.getAuthCode());
		// Fails before any serializing when this server has no auth code.
		if (ma == null)
			throw new IOException("nssyn.xml gives this server no authcode");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bo);
		out.writeObject(o);
		// Closed before toByteArray, so all of the object stream's buffered bytes are in bo.
		out.close();
		return AuthMessageUtil.pack(SynConfig.getLocalName(), bo.toByteArray(), ma);
	}

	/** The object sealed in message when the host's auth code verifies it, else null. */
	static Object open(byte[] message, HostOfRAWCert host) {
		MessageAuth ma = MessageAuthFactory.getMessageAuth(host.getAuthCode());
		// A host with no auth code and a failed check both end in null.
		byte[] data = ma == null ? null : AuthMessageUtil.open(message, ma);
		if (data == null)
			return null;
		try {
			// Any serializable object can come back here; getInstance checks that it is
			// CertSYNParameters.
			return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (Exception e) {
			SynLogger.logException(e);
			return null;
		}
	}

	/**
	 * The parameters of a SYN request from a configured peer whose auth code verifies them; otherwise null, with the
	 * error (SYNPARAMETERS_CANNOT_VERIFIED) on res.
	 */
	public static CertSYNParameters getInstance(AdminMessage req, AdminMessage res) {
		// Any other content becomes an empty message instead of causing a ClassCastException.
		byte[] message = req.getContent() instanceof byte[] ? (byte[]) req.getContent() : new byte[0];
		HostOfRAWCert host = ProcessUtil.findAuthCodeforVerify(message);
		Object o = host == null ? null : open(message, host);
		// No peer, a failed check, unreadable bytes and an object of another class all fail alike.
		if (!(o instanceof CertSYNParameters)) {
			// The sender logged is the one the message names, even when it does not verify.
			SynLogger.log(req.getProcessor() + ": parameters from " + AuthMessageUtil.getSender(message)
					+ (host == null ? " (not a peer in nssyn.xml)" : "") + " not verified");
			res.setResult(ErrorInfoRes.SYNPARAMETERS_CANNOT_VERIFIED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.SYNPARAMETERS_CANNOT_VERIFIED));
			return null;
		}
		CertSYNParameters p = (CertSYNParameters) o;
		// The host comes only from the peer whose auth code verified the message, never from the
		// message's own fields.
		p.host = host;
		return p;
	}
}
