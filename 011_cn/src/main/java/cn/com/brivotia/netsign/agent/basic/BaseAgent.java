/*
 * Keeps the client-side connection state for a signing server. openSignServer checks the address
 * and hashes the API password. openConnection can first probe the host with a plain TCP connect,
 * then registers an NSPSService with the CommunicatorManager cm. Failures go into returnCode and
 * errMsg instead of being thrown. Buffer sizes, the encryption public key and the SSL parameters
 * are only read when openConnection builds the service, so they must be set before opening.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.EncCommParam;
import cn.com.brivotia.netsign.base.gmssl.SecuritySSLParam;
import cn.com.brivotia.netsign.base.util.SoftCryptoUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.pool.Poolable;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

@SuppressWarnings("serial")
public class BaseAgent implements Poolable {

	/**
	 * Static, so it turns the pre-connect TCP probe in openConnection on or off for every instance
	 * at once.
	 */
	public static boolean checkIPAddress = true;

	public boolean isDebug = false;

	private int sendBufSize;

	private int receiveBufSize;

	private PublicKey encPubKey;

	/**
	 * Passed to EncCommParam as the IV whenever encPubKey is set; setEncIv stores the given array
	 * itself, not a copy.
	 */
	private byte[] encIv = new byte[16];

	private String encSymmAlg = "SM4";

	private String encModAndPadding = "/CBC/PKCS7Padding";

	protected int returnCode;

	protected double costTime;

	protected CommunicatorManager cm;

	/**
	 * SHA-1 digest (20 bytes) of the password's GBK bytes, handed to each NSPSService; a null
	 * password leaves the previous value in place.
	 */
	protected byte[] pwd;

	private String ip;

	private int port;

	/**
	 * Connect timeout in milliseconds, used by the probe socket and the service; soTimeout is the
	 * read timeout.
	 */
	protected int timeout = 60000; // 1 minute

	protected int soTimeout = 60000;

	protected String errMsg;

	protected String iv;

	protected String encoding = null;

	private static Date now = new Date();

	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected Map instanceMap;

	private Socket detectSocket;

	private SecuritySSLParam securitySSLParam;

	public BaseAgent() {
	}

	static {
		// Any reflection failure is dropped so class loading goes on. The next step adds
		// InfosecProvider to the separate brivotia Security registry only when no provider named
		// INFOSEC is there yet.
		try {

			Class providerClass = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
			Security.addProvider((Provider) providerClass.newInstance());

		} catch (Exception e) {

		}
		if (cn.com.brivotia.jca.security.Security.getProvider(BaseAgent.PROVIDER_INFOSEC) == null) {
			cn.com.brivotia.jca.security.Security.addProvider(new InfosecProvider());
		}
	}

	/**
	 * Closes the probe socket, the communicator and the package, in that order; the first
	 * exception stops the sequence and sets returnCode -1009.
	 */
	protected boolean closeSignServer() {
		
		
		AgentBasic.logString("closeSignServer{}");
		
		try {

			if (detectSocket != null)
				detectSocket.close();

			cm.closeCommunicator();

			NetSignAgentUtil.pkgShutdown();

			return true;
		} catch (Exception e) {
			returnCode = -1009;
			errMsg = "not connect";
			return false;
		}
	}

	/**
	 * Rejects a null or empty IP or a negative port with -1025. If hashing fails, it logs and
	 * returns false without changing returnCode.
	 */
	protected boolean openSignServer(String ip, int port, String password) {

		AgentBasic.logString("openSignServer{ip:"+ip+";port:"+port+"}");
		
		if (ip == null || "".equals(ip) || port < 0) {
			returnCode = -1025;
			return false;
		}
		this.ip = ip;
		this.port = port;

		try {
			if (password != null) {
				MessageDigest md = MessageDigest.getInstance("SHA1");
				this.pwd = md.digest(password.getBytes("GBK"));
			}
		} catch (Exception e) {

			AgentBasic.logException(e);

			return false;
		}

		return openConnection();
	}

	/**
	 * These sizes stay in the fields after this call, so later opens on this instance reuse them.
	 */
	protected boolean openSignServer(String ip, int port, String password, int sendBufSize, int receiveBufSize) {
		this.sendBufSize = sendBufSize;
		this.receiveBufSize = receiveBufSize;
		return openSignServer(ip, port, password);
	}

	/**
	 * The key stays set, so every later open on this instance also builds encrypted-communication
	 * parameters.
	 */
	protected boolean openSignServer(String ip, int port, String password, PublicKey encPubKey) {
		this.encPubKey = encPubKey;
		return openSignServer(ip, port, password);
	}

	/**
	 * Takes comma-separated IPs, ports and Base64 certificates and returns one result per IP; an
	 * empty argument gives a single false with -1025.
	 */
	protected boolean[] openSignServer(String ip, String port, String password, String cert) {
		AgentBasic.logString("openSignServer{ip:"+ip+";port:"+port+"}");

		if (ip == null || "".equals(ip) || port == null || "".equals(port) || cert == null || "".equals(cert)) {
			returnCode = -1025;
			return new boolean[]{false};
		}
		
		X509Certificate x509Cert = null;

		// Single server: a certificate that fails to decode or parse sets errMsg and -1025 instead
		// of throwing.
		if (ip.indexOf(",") < 0) {
			try {
				x509Cert = NetSignAgentUtil.generateCertificate(Base64.decode(cert));
			} catch (Exception ex) {
				this.errMsg = ex.getMessage();
				returnCode = -1025;
				return new boolean[]{false};
			}
			boolean result = openSignServer(ip, Integer.parseInt(port), password, x509Cert.getPublicKey());
			return new boolean[]{result};
		}

		String[] certs = cert.split(",");
		
		String[] ips = ip.split(",");

		String[] ports = port.split(",");

		// With fewer certificates than IPs, every server uses the first one; IPs "a,b,c" with
		// certs "X,Y" give X,X,X.
		if (certs.length < ips.length) {
			String[] newCerts = new String[ips.length];
			Arrays.fill(newCerts, certs[0]);
			certs = newCerts;
		}

		// Password slots that are left over become empty strings, so those servers still get a
		// hash; with no password at all, every slot stays null.
		String[] passwords = new String[ips.length];
		if (DataUtils.isNotEmpty(password)) {
			String[] pass = password.split(",");
			System.arraycopy(pass, 0, passwords, 0, pass.length);
			for (int i = 0; i < passwords.length; i++) {
				if (passwords[i] == null) {
					passwords[i] = "";
				}
			}
		}
		boolean result;
		boolean[] results = new boolean[ips.length];
		// A bad certificate or port for entry i is caught and only sets results[i] to false;
		// returnCode keeps whatever the last failing call set.
		for (int i = 0; i < ips.length; i++) {
			try {
				x509Cert = NetSignAgentUtil.generateCertificate(Base64.decode(certs[i]));
				result = openSignServer(ips[i], Integer.parseInt(ports[i]), passwords[i], x509Cert.getPublicKey());
				results[i] = result;
			} catch (Exception ex) {
				results[i] = false;
			}
		}
		return results;
	}

	protected boolean[] openSignServer(String ip, String port, String password) {
		AgentBasic.logString("openSignServer{ip:"+ip+";port:"+port+"}");
		if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
			returnCode = -1025;
			return new boolean[]{false};
		}

		if (ip.indexOf(",") < 0) {
			boolean result = openSignServer(ip, Integer.parseInt(port), password);
			return new boolean[]{result};
		}

		String[] ips = ip.split(",");
		String[] ports = port.split(",");

		// password
		String[] passwords = new String[ips.length];
		// Here, slots without a password stay null, and a null password skips hashing, so that
		// server reuses the pwd already set.
		if (DataUtils.isNotEmpty(password)) {
			String[] pass = password.split(",");
			for (int i = 0; i < pass.length; i++) {
				passwords[i] = pass[i];
			}
		}

		boolean result;
		boolean[] results = new boolean[ips.length];
		for (int i = 0; i < ips.length; i++) {
			try {
				result = openSignServer(ips[i], Integer.parseInt(ports[i]), passwords[i]);
				results[i] = result;
			} catch (Exception ex) {
				results[i] = false;
			}
		}
		return results;
	}

	/**
	 * True means the probe, if enabled, reached the host and the service was registered with cm;
	 * no protocol exchange happens here.
	 */
	private boolean openConnection() {
		AgentBasic.logString("openConnection ip : "+ip+" port : "+port);

		if (checkIPAddress) {
			try {
				InetSocketAddress ia = new InetSocketAddress(ip, port);
				detectSocket = new Socket();
				detectSocket.setTcpNoDelay(true);
				detectSocket.setSoTimeout(soTimeout);
				// A linger of 0 makes close reset the connection at once instead of a graceful
				// close.
				detectSocket.setSoLinger(true, 0);
				detectSocket.connect(ia, timeout);
			}

			catch (Exception e) {
				matchConnectException(e);
				return false;
			} finally {
				// Runs on both paths; the probe socket only checks that the host is reachable and
				// is never reused.
				try {

					detectSocket.close();

				} catch (Exception ec) {
				}
			}
		}
		NSPSService s = new NSPSService();
		s.setIp(ip);
		s.setPort(port);
		s.setTimeout(timeout);
		s.setSoTimeout(soTimeout);
		s.setApiPasswd(pwd);
		// Sizes of zero or less are not passed to the service.
		if (sendBufSize > 0)
			s.setSendBufSize(sendBufSize);
		if (receiveBufSize > 0)
			s.setReceiveBufSize(receiveBufSize);
		if (encPubKey != null) {
			EncCommParam param = new EncCommParam();
			// RSA keys are used as they are; any other key is rebuilt as an SM2PublicKey from its
			// encoded form.
			if (encPubKey instanceof RSAPublicKey) {
				param.setEncPubKey(encPubKey);
			} else {
				param.setEncPubKey(new SM2PublicKey(encPubKey.getEncoded()));
			}
			param.setIv(encIv);
			param.setSymmAlg(encSymmAlg);
			param.setModAndPadding(encModAndPadding);
			// A new session key is made on every open, so each registered service has its own key.
			byte[] keyData = SoftCryptoUtil.genSymmKey(encSymmAlg);
			param.setSessionKey(keyData);
		s.setEncCommParam(param);
		}

		// Null if setSecuritySSLParam was never called.
		s.setSecuritySSLParam(securitySSLParam);

		cm.addService(s);

		return true;
	}

	/**
	 * Sets -1001 by default and -1000 for UnknownHostException. The first of "port", "timed",
	 * "refused" or "unreachable" found in the message overrides both, with case-sensitive
	 * matching. For example, "Connection refused" gives -10063002 and "connect timed out" gives
	 * -10063003.
	 */
	private void matchConnectException(Exception e) {

		errMsg = e.getMessage();
		returnCode = -1001;
		if (e instanceof UnknownHostException) {
			returnCode = -1000;
		}
		if (errMsg != null) {
			if (contains(errMsg, "port")) {
				returnCode = -1008;
			} else if (contains(errMsg, "timed")) {
				returnCode = -10063003;
			} else if (contains(errMsg, "refused")) {
				returnCode = -10063002;
			} else if (contains(errMsg, "unreachable")) {
				returnCode = -10063002;
			}
		}

		AgentBasic.logException(e);
	}

	private static boolean contains(String src, String key) {
		return src.indexOf(key) > -1 ? true : false;
	}

	public double getCostTime() {
		return costTime;
	}

	public void setCostTime(double costTime) {
		this.costTime = costTime;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getErrorMsg() {
		return errMsg;
	}

	public void clearErrorMsg() {
		errMsg = null;
	}

	private static final String PROVIDER_INFOSEC = "INFOSEC";
    
	/**
	 * Returns false for every argument.
	 */
	public boolean equals(Poolable p){
		return false;		
	}

	public void init(Object para) {

		
	}
	public void destory() throws Exception
	{
		
	}
	
    /**
     * @return the encIv
     */
    public byte[] getEncIv() {
        return encIv;
    }

    /**
     * @param encIv the encIv to set
     */
    public void setEncIv(byte[] encIv) {
        this.encIv = encIv;
    }

    /**
     * @return the encSymmAlg
     */
    public String getEncSymmAlg() {
        return encSymmAlg;
    }

    /**
     * @param encSymmAlg the encSymmAlg to set
     */
    public void setEncSymmAlg(String encSymmAlg) {
        this.encSymmAlg = encSymmAlg;
    }

    /**
     * @return the encModAndPadding
     */
    public String getEncModAndPadding() {
        return encModAndPadding;
    }

    /**
     * @param encModAndPadding the encModAndPadding to set
     */
    public void setEncModAndPadding(String encModAndPadding) {
        this.encModAndPadding = encModAndPadding;
    }

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Marks success: returnCode 1, message "OK".
	 */
	protected void reset(){
		returnCode = 1;
		errMsg = "OK";
	}
	protected void reset(NetSignAgentException e){
		returnCode = e.getErrorCode();
		errMsg = e.getMessage();
	}

	public int getSendBufSize() {
		return sendBufSize;
	}

	public void setSendBufSize(int sendBufSize) {
		this.sendBufSize = sendBufSize;
	}

	public int getReceiveBufSize() {
		return receiveBufSize;
	}

	public void setReceiveBufSize(int receiveBufSize) {
		this.receiveBufSize = receiveBufSize;
	}

	public void setSecuritySSLParam(SecuritySSLParam securitySSLParam) {
		this.securitySSLParam = securitySSLParam;
	}
}
