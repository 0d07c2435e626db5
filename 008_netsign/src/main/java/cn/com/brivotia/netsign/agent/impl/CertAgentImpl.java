/*
 * Client calls for certificate management on the signing server. Each method builds a request with
 * NetSignAgentUtil.createMessage, naming a server processor, fills chosen message fields, and
 * sends it through the inherited sendMsg, or through sendMsgRecvBatch to reach every service. A
 * null response becomes NetSignAgentException -1004. Result 1 is success; any other result is
 * thrown with the server's code and message, so the boolean methods return true or throw.
 * getGenericCertificate() chains a list request with one download per bank code.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class CertAgentImpl extends AgentBasic {
	public CertAgentImpl(CommunitorManager communitorManager) {
		super(communitorManager);
	}
	
	/**
	 * The DN goes in the encryption cert DN field; on result 1 the response's certificate is
	 * returned as it is.
	 */
	public X509Certificate getEncCert(String dn)
			throws NetSignAgentException {
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("GetEncyptCertProcessor");
		req.setEncCertDN(dn);
		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("getEncCert{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("getEncCert{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return res.getCert();
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * Builds a map from bank code to a one-element certificate array: one list request, then one
	 * download per listed code.
	 */
	public Map getGenericCertificate() throws NetSignAgentException {
		logString("getGenericCertificate{}");
		Map map = new HashMap();
		
		NSMessage req = (NSMessage) NetSignAgentUtil.createMessage("GetRAWCertListProcessor");
		// The value "all" asks the list processor for every entry.
		req.setSignCertDN("all");
		
		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("getGenericCertificate.getCertDNList{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("getGenericCertificate.getCertDNList{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		
		String dns = res.getSignCertDN();
		// An empty list throws with returnCode, which is 1 at this point, together with the
		// response's message.
		if ((dns == null) || (dns.equals(""))) {
			logString("getGenericCertificate.getCertDNList{no cert found}");
			throw new NetSignAgentException(returnCode, errMsg);
		}
		
		// Codes are separated by "|", so "A|B" gives two downloads; split drops trailing empty
		// pieces.
		String[] pieces = dns.split("\\|");
		for (int i = 0,j=pieces.length; i < j; i++) {
			// A failed download throws out of the loop, so no partial map is returned.
			GenericCertificate[] certs = getGenericCertificate(pieces[i]);
			if(certs!=null){
				// The key is the bank code read from the downloaded certificate, so two pieces
				// that yield the same code leave only the later array.
				map.put(certs[0].getBankcode(), certs);
			}
		}
		
		return map;
	}

	/**
	 * Downloads the certificate stored under a bank code. A success that carries no certificate
	 * throws with code 1 and the message "cert is empty".
	 */
	public GenericCertificate[] getGenericCertificate(String bankCode)
			throws NetSignAgentException {
		logString(new StringBuffer("getGenericCertificate{bankCode:")
				.append(bankCode).append("}").toString());

		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("DownloadRAWCertProcessor");
		req.setSignCertDN(bankCode);
		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("getEncCert{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("getEncCert{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			X509Certificate cert = res.getCert();
			if(cert!=null){
				return new GenericCertificate[]{new GenericCertificate(cert)};
			}
			logString("getGenericCertificate{no certificate found}");
			throw new NetSignAgentException(returnCode, "cert is empty");
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	public boolean uploadCert(String strBankCode, X509Certificate xCert, byte[] bNetSignLoginPWD)
			throws NetSignAgentException {
		// Appending xCert calls its toString; if that throws, the fallback logs the bank code
		// alone.
		try {
			logString(new StringBuffer(
					"API uploadCert received params : \n param bankcode : { ")
							.append(strBankCode)
							.append(" }\n param cert : { ").append(xCert)
							.append(" }").toString());
		} catch (Exception e) {
			logString(new StringBuffer("uploadCert{").append(" bankcode:")
					.append(strBankCode).append(" }").toString());
		}
		if (xCert == null) {
			logString("uploadCert{ cert is null ! }");
			throw new NetSignAgentException(-1026,
					"param invalid:uploadCert{ cert is null ! }");
		}

		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("UploadRAWCertProcessor");
		req.setCert(xCert);
		req.setBankID(strBankCode);
		// The login password is set only for the single-service upload; the batch variant sends
		// none.
		req.setApiPasswd(bNetSignLoginPWD);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("uploadCert{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("uploadCert{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return true;
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * Sends one upload to every service and returns their result codes by position without
	 * checking them. A missing response leaves 0 in its slot, so responses [1, null, -5] give [1,
	 * 0, -5].
	 */
	public int[] uploadCert2AllServices(String strBankCode, X509Certificate xCert)
			throws NetSignAgentException {
		try {
			logString(new StringBuffer("uploadCert2AllServices{").append(
					"bankcode:").append(strBankCode).append(";cert:").append(xCert)
					.append("}").toString());
		} catch (Exception e) {
			logString(new StringBuffer("uploadCert2AllServices{")
					.append("bankcode:").append(strBankCode).append(")")
					.toString());
		}
		if (xCert == null) {
			throw new NetSignAgentException(-1026,
					"param invalid:uploadCert2AllServices{ cert is null ! }");
		}
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("UploadRAWCertProcessor");
		req.setCert(xCert);
		req.setBankID(strBankCode);
		NSMessageOpt[] responses = sendMsgRecvBatch(req);
		if (responses == null) {
			logString("uploadCert2AllServices{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int[] results = new int[responses.length];
		for (int i = 0; i < results.length; ++i) {
			if (responses[i] != null) {
				results[i] = responses[i].getResult();
			}
		}
		return results;
	}

	/**
	 * The bank code is sent in the sign cert DN field, as in checkCertCRL and deleteCert.
	 */
	public boolean checkCertChain(String strBankCode) throws NetSignAgentException {
		logString(new StringBuffer().append("checkCertChain{certdn:")
				.append(strBankCode).append("}").toString());
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("VerifyCertChainProcessor");
		req.setSignCertDN(strBankCode);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("checkCertChain{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("checkCertChain{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return true;
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	public boolean checkCertCRL(String strBankCode) throws NetSignAgentException {
		logString(new StringBuffer().append("checkCertCRL{certdn:")
				.append(strBankCode).append("}").toString());
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("IsCertRevokedProcessor");
		req.setSignCertDN(strBankCode);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("checkCertCRL{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("checkCertCRL{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return true;
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	public boolean deleteCert(String strBankCode, byte[] bNetSignLoginPWD)
			throws NetSignAgentException {
		logString(new StringBuffer().append("deleteCert{dn:")
				.append(strBankCode).append("}").toString());
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(strBankCode);
		req.setAPIPasswd(bNetSignLoginPWD);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("deleteCert{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("deleteCert{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return true;
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * Same request as the two-argument form, with the certificate added.
	 */
	public boolean deleteCert(String strBankCode, X509Certificate xCert,
			byte[] bNetSignLoginPWD) throws NetSignAgentException {
		logString(new StringBuffer().append("deleteCert{dn:")
				.append(strBankCode).append("}").toString());
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(strBankCode);
		req.setCert(xCert);
		req.setAPIPasswd(bNetSignLoginPWD);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("deleteCert{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("deleteCert{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return true;
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * Batch form: returns per-service results the same way as uploadCert2AllServices, with no
	 * password set.
	 */
	public int[] deleteCertFromAllServices(String strBankCode)
			throws NetSignAgentException {
		logString(new StringBuffer().append("deleteCertFromAllServices{dn:")
				.append(strBankCode).append("}").toString());
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(strBankCode);
		NSMessageOpt[] responses = sendMsgRecvBatch(req);
		if (responses == null) {
			logString("deleteCertFromAllServices{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int[] results = new int[responses.length];
		for (int i = 0; i < results.length; ++i) {
			if (responses[i] != null) {
				results[i] = responses[i].getResult();
			}
		}
		return results;
	}

	public int[] deleteCertFromAllServices(String strBankCode,
			X509Certificate xCert) throws NetSignAgentException {
		logString(new StringBuffer().append("deleteCertFromAllServices{dn:")
				.append(strBankCode).append("}").toString());
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("DeleteRAWCertProcessor");
		req.setSignCertDN(strBankCode);
		req.setCert(xCert);
		NSMessageOpt[] responses = sendMsgRecvBatch(req);
		if (responses == null) {
			logString("deleteCertFromAllServices{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int[] results = new int[responses.length];
		for (int i = 0; i < results.length; ++i) {
			if (responses[i] != null) {
				results[i] = responses[i].getResult();
			}
		}
		return results;
	}

	/**
	 * Field mapping: key label in bank ID, signing cert in hash value, encryption cert in key
	 * hash, encrypted private key in enc key, and the algorithm in bank name. The log shows the
	 * byte arrays as identity strings from append(Object), not their contents.
	 */
	public boolean importCert(String strKeyLabel, byte[] bSignCert,
			byte[] bEncCert, byte[] bEncPrivateKey, String strCertAlg)
			throws NetSignAgentException {
		logString(new StringBuffer().append("importCert{keyLabel:")
				.append(strKeyLabel).append(";signCertBytes:")
				.append(bSignCert).append(",encCertBytes:").append(bEncCert)
				.append(",encPrivateKeyCrypto:").append(bEncPrivateKey)
				.append("}").toString());
		
		// Only the label is checked here; the certificate and key arrays are sent as given.
		if(isEmpty(strKeyLabel)){
			throw new NetSignAgentException(-1026,"param invalid");
		}
		
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("ImportDoubleCertProcessor");
		req.setBankID(strKeyLabel);
		req.setHashValue(bSignCert);
		req.setKeyHash(bEncCert);
		req.setEncKey(bEncPrivateKey);
		req.setBankName(strCertAlg);
		NSMessage res = sendMsg(req);
		
		if (res == null) {
			logString("importCert{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("importCert{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			return true;
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	public X509Certificate[] downloadCert(String strKeyLabel, String strCertAlg)
			throws NetSignAgentException {
		logString(new StringBuffer().append("downloadCert{keyLabel:")
				.append(strKeyLabel).append(";usage:").append(strCertAlg)
				.append("}").toString());
		
		if(isEmpty(strKeyLabel)){
			throw new NetSignAgentException(-1026,"param invalid");
		}
		
		NSMessage req = (NSMessage) NetSignAgentUtil
				.createMessage("DownloadDoubleCertProcessor");
		req.setBankID(strKeyLabel);
		req.setBankName(strCertAlg);
		NSMessage res = sendMsg(req);
		
		if (res == null) {
			logString("downloadCert{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("downloadCert{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			// The response's crypto text is split into one part per certificate, and each part is
			// handled in order.
			byte[][] results = NetSignAgentUtil.splitTextFromTransValue(res
					.getCryptoText());
			X509Certificate[] certs = new X509Certificate[results.length];
			for (int i = 0; i < results.length; ++i) {
				try {
					// An empty part leaves a null slot, so parts [cert, empty] return
					// [X509Certificate, null]. Any parse error throws -1004 for the whole call.
					if (!isEmpty(results[i])) {
						certs[i] = NetSignAgent.generateCertificate(results[i]);
					}
				} catch (Exception e) {
					returnCode = -1004;
					logString(new StringBuffer()
							.append("downloadCert {generateCertificate error : ")
							.append(e.getMessage()).append("}").toString());
					throw new NetSignAgentException(returnCode, e.getMessage());
				}
			}
			return certs;
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}

	public X509Certificate applyCFCACert(CSRParameters paraCSR, String strSerialNumber,
			boolean isReset) throws NetSignAgentException {
		logString("applyCert");
		// Both the CSR parameters and the serial number are required; if either is empty the call
		// gives -1026 and sends no request.
		if (isEmpty(paraCSR) || isEmpty(strSerialNumber)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		
		NSMessage req = (NSMessage) NetSignAgentUtil.createMessage("BOBApplyCert2ImportProcessor");
		
		req.setCSRParameters(paraCSR);
		req.setBankID(strSerialNumber);
		// The reset flag travels in the usedTSA field.
		req.setUsedTSA(isReset);
		
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("applyCFCACert{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("applyCFCACert{returnCode:")
				.append(returnCode).append("}").toString());
		if (returnCode == 1) {
			try {
				// The issued certificate comes back as bytes in the crypto text. A parse failure
				// throws -1004 with a fixed message and keeps the cause only in the log.
				return NetSignAgent.generateCertificate(res.getCryptoText());
			} catch (Exception ex) {
				logString(new StringBuffer()
						.append("applyCFCACert {applyCFCACert error : ")
						.append(ex.getMessage()).append("}").toString());
				throw new NetSignAgentException(-1004,
						"applyCFCACert error");
			}
		}
		throw new NetSignAgentException(returnCode, errMsg);
	}
}
