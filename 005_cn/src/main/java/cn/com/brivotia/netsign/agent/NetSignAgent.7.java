package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.netsign.util.FileUtils;
import cn.com.brivotia.netsign.util.VersionUtilsFrom16;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetSignAgent {

	public static final String version = "NetSignServer5.5.40.16_patch2.0";
	/**
	 * This is a static field shared by every caller of the class.
	 */
	static CommunitorManager cm ;



	/**
	 * 组合数字信封
	 * @param encDN	接收方的证书序列号（或DN）
	 * @param sAlg	对称算法
	 * @param plainText	明文内容
	 * @return NetSignResult 数字信封结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult makeGroupEnvelope(String[] encDN, String sAlg,
			byte[] plainText) throws NetSignAgentException,
			ServerProcessException {
		//生成请求消息
		NSMessage req = NetSignAgentUtil.createMessage("MakeGroupEnvelopedMsgProcessor");
		byte[] plainBytes = plainText;
		req.setPlainText(plainBytes);
		req.setTransCert(true);

		try {
			if (encDN != null && encDN.length > 0) {
				StringBuffer buf = new StringBuffer();
				buf.append(encDN[0]);
				for (int i = 1; i < encDN.length; i++) {
					// Several recipient certificates are joined with "<>", so "A","B" becomes
					// "A<>B". A null or empty array leaves the recipient DN unset.
					buf.append("<>").append(encDN[i]);
				}
				req.setEncCertDN(buf.toString());
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1090, e.toString());
		}
		req.setSymmetricalAlg(sAlg);

		//发送并接收请求
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.envelopeResult(res);
		// Request and response are freed only after the result has been built from them. If an
		// exception is thrown earlier, this line is not reached.
		freeObjects(req, res);
		return result;

	}

	/**
	 * 数字信封解封
	 * @param env 多方数字信封
	 * @param subject 证书subject的hex值或者DN
	 * @return NetSignResult 解封结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult decryptGroupEnvelope(byte[] env, String subject)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoGroupEnvelopedMSGProcessor");

		req.setCryptoText(env);
		req.setEncCertDN(subject);

		//发送并接收请求
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);
		freeObjects(req, res);
		return result;

	}

	public static NetSignResult decryptGroupEnvelope(String env, String subject)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoGroupEnvelopedMSGProcessor");
		// This overload takes the envelope as Base64 text and decodes it before building the
		// request.
		byte[] envBs = Base64.decode(env);
		req.setCryptoText(envBs);
		req.setEncCertDN(subject);

		// 发送并接收请求
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 对json格式的数据进行原始签名
	 *
	 * @param json
	 *            json字符串
	 * @param dn
	 *            签名证书DN
	 * @param digestAlg
	 *            摘要算法
	 * @param certNo
	 * 				  签名证书
	 * @return 签名结果，{@link NetSignResult}
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult chinaPortJsonRawSign(String json, String dn, String digestAlg, String certNo)
			throws NetSignAgentException, ServerProcessException {
		// Empty strings are rejected just like nulls. certNo is sent in the sign certificate type
		// field.
		if (json == null || "".equals(json) || digestAlg == null || "".equals(digestAlg)
				|| dn == null || "".equals(dn) || certNo == null || "".equals(certNo)) {
			throw new NetSignAgentException(-1026, "data to sign must not null");
		}
		byte[] plainBytes = null;
		NetSignResult result = null;
		try {
			// JSON is always encoded as UTF-8, so the server sees the same bytes whatever the
			// platform charset.
			plainBytes = json.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new NetSignAgentException(-1050,
					new StringBuffer().append("param json error,").append(e.getMessage()).toString());
		}
		//生成请求消息
		NSMessage req = NetSignAgentUtil.createMessage("ChinaPortJsonRawSignProcessor");
		req.setPlainText(plainBytes);

		req.setSignCertDN(dn);

		req.setDigestAlg(digestAlg);

		req.setSignCertType(certNo);

		//发送并接收请求
		NSMessage res = sendMsgAndCheck(req);
		result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 对json格式的签名数据进行验证
	 *
	 * @param signedJson
	 *            签名数据
	 * @param dn
	 *            验签证书DN
	 * @param digestAlg
	 *            摘要算法
	 * @return 验证结果，{@link NetSignResult}
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult chinaPortJsonRawVerify(String signedJson, String dn, String digestAlg)
			throws NetSignAgentException, ServerProcessException {
		if (signedJson == null || "".equals(signedJson) || digestAlg == null || "".equals(digestAlg)
				|| dn == null || "".equals(dn)) {
			throw new NetSignAgentException(-1026, "data to verify must not null");
		}
		//生成请求消息
		NSMessage req = NetSignAgentUtil.createMessage("ChinaPortJsonRawVerifyProcessor");

		// 将签名结果转为byte[]
		byte[] cryptoJsonBytes = new byte[]{};
		try {
			// The signed JSON is sent as UTF-8 bytes in the cipher text field.
			cryptoJsonBytes = signedJson.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new NetSignAgentException(-1050,
					new StringBuffer().append("param json error,").append(e.getMessage()).toString());
		}
		req.setCryptoText(cryptoJsonBytes);

		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);

		//发送并接收请求
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 对json格式的签名数据进行验证
	 *
	 * @param signedJson
	 *            签名数据
	 * @param cert
	 *            验签证书
	 * @param digestAlg
	 *            摘要算法
	 * @return 验证结果，{@link NetSignResult}
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult chinaPortJsonRawVerify(String signedJson, X509Certificate cert, String digestAlg)
			throws NetSignAgentException, ServerProcessException {
		if (signedJson == null || "".equals(signedJson) || digestAlg == null || "".equals(digestAlg)
				|| cert == null) {
			throw new NetSignAgentException(-1026, "data to verify must not null");
		}
		//生成请求消息
		NSMessage req = NetSignAgentUtil.createMessage("ChinaPortJsonRawVerifyProcessor");

		// 将签名结果转为byte[]
		byte[] cryptoJsonBytes = null;
		try {
			cryptoJsonBytes = signedJson.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new NetSignAgentException(-1050,
					new StringBuffer().append("param json error,").append(e.getMessage()).toString());
		}
		req.setCryptoText(cryptoJsonBytes);

		// Here the verifying certificate is sent itself, in place of a DN.
		req.setCert(cert);
		req.setDigestAlg(digestAlg);

		//发送并接收请求
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
		freeObjects(req, res);
		return result;
	}
	public static NetSignResult pdfSignWithSceneCert(PDFParameters[] para,
													 CSRParameters csr) throws NetSignAgentException,
			ServerProcessException {
		if (para == null || para.length == 0) {
			throw new NetSignAgentException(-1026, "Param PDFParameters is null");
		}
		//生成pin码
		String pin = NetSignAgentUtil.generatePFXPin();
		//生成随机数密钥和证书
		NetSignResult netSignResult = generateScenePFX(csr, pin);
		// A single scene PFX and PIN are made once per call and reused for every document in the
		// array.
		byte[] pfx = (byte[]) netSignResult.getResult("pfx");
		List list = new ArrayList();
		for (int i = 0; i < para.length; i++) {
			Map map = new HashMap();
			try {
				// A failure on one document is recorded in its own result map and does not stop
				// the rest. Only the two checked agent exceptions are caught this way.
				if (para[i] != null) {
					//单个签名
					NetSignResult nsResult = pdfSignWithPFX(para[i], pfx, pin, false);
					byte[] signature = (byte[]) nsResult.getResult("Base64_Signed_Text");
					// In this path returnCode is stored as an Integer.
					map.put("returnCode", new Integer(nsResult.getResult()));
					map.put("returnMsg", "Success");
					map.put("pdfSignature", signature);
				} else {
					map.put("returnCode", new Integer(-1026));
					map.put("returnMsg", "Param PDFParameters is null");
				}
			} catch (ServerProcessException e) {
				map.put("returnCode", new Integer(e.getErrorCode()));
				map.put("returnMsg", e.getMessage());
			} catch (NetSignAgentException e) {
				map.put("returnCode", new Integer(e.getErrorCode()));
				map.put("returnMsg", e.getMessage());
			}
			list.add(map);
		}
		return NetSignAgentUtil.pdfSignatureResult(list);
	}

	public static NetSignResult pdfSignWithSceneCert(PDFParameters[] para,
													 CSRParameters csr, boolean batch) throws NetSignAgentException,
			ServerProcessException {
		return pdfSignWithSceneCert(para, csr, batch, null);
	}

	public static NetSignResult pdfSignWithSceneCert(PDFParameters[] para,
													 CSRParameters csr, boolean batch, String dn) throws NetSignAgentException,
			ServerProcessException {
		if (para == null || para.length == 0) {
			throw new NetSignAgentException(-1026, "Param PDFParameters is null");
		}
		int paraLength = para.length;
		int j = 0;
		for (int i = 0; i < paraLength; i++) {
			if (para[i] == null)
				j++;
		}
		// A scene certificate needs either CSR parameters or a DN. At least one must be given.
		if (csr == null && DataUtils.isEmpty(dn)) {
			throw new NetSignAgentException(-1026, "Must offer CSR or DN.");
		}
		// The non-batch path goes to the two-argument overload, which ignores dn. It then needs a
		// non-null csr, because generateScenePFX throws -1026 when csr is null.
		if (!batch) {
			return pdfSignWithSceneCert(para, csr);
		}
		else {
			int size = para.length;
			int primarySize = size;
			List list = new ArrayList(size);
			Map errorMap = new HashMap();
			List paraList = new ArrayList(size);
			for (int i = 0, s = size; i < s; i++) {
				// A null entry or one with an empty PDF is kept out of the request and reported as
				// -1026. The message gives its 1-based position, so the third entry reads "...:3".
				if (para[i] == null || DataUtils.isEmpty(para[i].getPdf())) {
					Map one = new HashMap(4);
					one.put("returnCode", new Integer(-1026));
					one.put("returnMsg", new StringBuffer("PDFParameters is null or pdf is null:").append(
							i + 1).toString());
					one.put("pdfSignature", null);
					errorMap.put(new Integer(i), one);
				} else {
					paraList.add(para[i]);
				}
			}
			((ArrayList) paraList).trimToSize();
			// From here on, size counts only the documents actually sent, while primarySize keeps
			// the original count.
			size = paraList.size();
			para = new PDFParameters[size];
			for (int i = 0; i < size; i++) {
				para[i] = (PDFParameters) paraList.get(i);
			}
			byte[][] all = new byte[size][];
			byte[][] pwd = new byte[size][];
			byte[][] tangle = new byte[size][];
			byte[][] image = new byte[size][];
			//原文、PDF所有者密码、签名矩形框与图片，各自按块拼接
			PDFParameters p;

			for (int i = 0; i < size; i++) {
				p = para[i];
				all[i] = p.getPdf();
				// Each field is wrapped with makeBlockByte, so an empty password, rectangle set or
				// image set still takes one slot. Position i then stays aligned across all four
				// arrays.
				pwd[i] = NetSignAgentUtil.makeBlockByte(p.getOwnerPassword());
				tangle[i] =PDFParameters.getPdfSignatureRectangles2Trans(p.getRectangles());
				tangle[i] = NetSignAgentUtil.makeBlockByte(tangle[i]);
				image[i] = PDFParameters.getPdfImages2Trans(p.getImages());
				image[i] = NetSignAgentUtil.makeBlockByte(image[i]);
			}
			//生成请求
			NSMessage req = NetSignAgentUtil.createMessage("BatchSignPdfWithSceneProcessor");
			byte[] allPdf = NetSignAgentUtil.catText4TransValue(all);
			// Only the concatenated PDF bodies are zipped and then encrypted, in that order, and
			// both steps may update req. Passwords, rectangles and images are sent as they are.
			allPdf = NetSignAgentUtil.checkAndZip(allPdf, req);
			allPdf = NetSignAgentUtil.checkAndEncrypt(allPdf, req);
			byte[] allPwd = NetSignAgentUtil.catText4TransValue(pwd);
			byte[] allTangle = NetSignAgentUtil.catText4TransValue(tangle);
			byte[] allImage = NetSignAgentUtil.catText4TransValue(image);
			req.setSignCertDN(dn);
			req.setCSRParameters(csr);
			req.setPlainText(allPdf);
			req.setPdfpasswd(allPwd);
			req.setHashValue(allTangle);
			req.setKeyHash(allImage);
			NSMessage res = sendMsgAndCheck(req);
			if (res == null) {
				throw new ServerProcessException("Receive Data Failed");
			} else {
				byte[] signed = res.getCryptoText();
				// An empty signature payload counts as a failed exchange for the whole batch.
				if (signed == null || signed.length == 0) {
					throw new ServerProcessException("Receive Data Failed, signed is null.");
				}
				String status = new String(res.getPlainText());
				// The signed payload is split back into one entry per document sent, in the same
				// order as they were concatenated.
				byte[][] signedArray = NetSignAgentUtil.splitTextFromTransValue(signed);
				String[] statusArray = status.split("\n");
				freeObjects(req, res);
				Map one;
				Integer key;
				String codeMsg;
				String[] cm;

				// 按原始顺序合并参数错误项与服务端返回的签名结果
				for (int i = 0; i < primarySize; i++) {
					one = new HashMap(4);
					key = new Integer(i);
					if (errorMap.get(key) != null) {
						list.add(errorMap.get(key));
					}
					if (i < size) {
						codeMsg = statusArray[i];
						// Each status line must split on ':' into at least three parts: part 1 is
						// the return code and part 2 the message. Here the code is stored as a
						// String, while the non-batch path stores an Integer.
						cm = codeMsg.split(":");
						one.put("returnCode", cm[1]);
						one.put("returnMsg", cm[2]);
						one.put("pdfSignature", signedArray[i]);
						list.add(one);
					}
				}
				NetSignResult result = NetSignAgentUtil.pdfSignatureResult(list);
				return result;
			}
		}
	}

	public static NetSignResult pdfSignWithSceneCert(PDFParameters[] para,
			CSRParameters csr, String dn) throws NetSignAgentException,
			ServerProcessException {
		if (para == null || para.length == 0) {
			throw new NetSignAgentException(-1026, "Param PDFParameters is null");
		}
		// A scene certificate needs either CSR parameters or a DN. At least one must be given.
		if (csr == null && DataUtils.isEmpty(dn)) {
			throw new NetSignAgentException(-1026, "Must offer CSR or DN.");
		}
		int size = para.length;
		int primarySize = size;
		List list = new ArrayList(size);
		Map errorMap = new HashMap();
		List paraList = new ArrayList(size);
		for (int i = 0, s = size; i < s ; i++){
			if(para[i] == null || DataUtils.isEmpty(para[i].getPdf())){
				Map one = new HashMap(4);
				one.put("returnCode", new Integer( -1026));
				one.put("returnMsg", new StringBuffer("PDFParameters is null or pdf is null:").append(i + 1).toString());
				one.put("pdfSignature", null);
				errorMap.put(new Integer(i), one);
			}else{
				paraList.add(para[i]);
			}
		}
		((ArrayList)paraList).trimToSize();
		// From here on, size counts only the documents actually sent, while primarySize keeps the
		// original count.
		size = paraList.size();
		para = new PDFParameters[size];
		for(int i = 0; i < size; i ++){
			para[i] = (PDFParameters)paraList.get(i);
		}
		byte[][] all = new byte[size][];
		byte[][] pwd = new byte[size][];
		byte[][] tangle = new byte[size][];
		byte[][] image = new byte[size][];
		//原文、PDF所有者密码、签名矩形框与图片，各自按块拼接
		PDFParameters p;

		for (int i = 0; i < size; i++) {
			p = para[i];
			all[i] = p.getPdf();
			pwd[i] = NetSignAgentUtil.makeBlockByte(p.getOwnerPassword());
			tangle[i] = PDFParameters.getPdfSignatureRectangles2Trans(p.getRectangles());
			tangle[i] = NetSignAgentUtil.makeBlockByte(tangle[i]);
			image[i] = PDFParameters.getPdfImages2Trans(p.getImages());
			image[i] = NetSignAgentUtil.makeBlockByte(image[i]);
		}
		//生成请求
		NSMessage req = NetSignAgentUtil.createMessage("BatchSignPdfWithSceneProcessor");
		byte[] allPdf = NetSignAgentUtil.catText4TransValue(all);
		allPdf = NetSignAgentUtil.checkAndZip(allPdf, req);
		allPdf = NetSignAgentUtil.checkAndEncrypt(allPdf, req);
		byte[] allPwd = NetSignAgentUtil.catText4TransValue(pwd);
		byte[] allTangle = NetSignAgentUtil.catText4TransValue(tangle);
		byte[] allImage = NetSignAgentUtil.catText4TransValue(image);


		req.setSignCertDN(dn);
		req.setCSRParameters(csr);
		req.setPlainText(allPdf);
		req.setPdfpasswd(allPwd);
		req.setHashValue(allTangle);
		req.setKeyHash(allImage);

		NSMessage res = sendMsgAndCheck(req);
		if (res == null) {
			throw new ServerProcessException("Receive Data Failed");
		} else {
			byte[] signed = res.getCryptoText();
			String status = new String(res.getPlainText());
			// The signed payload is split back into one entry per document sent, in the same order
			// as they were concatenated.
			byte[][] signedArray = NetSignAgentUtil.splitTextFromTransValue(signed);
			String[] statusArray = status.split("\n");
			freeObjects(req, res);
			Map one;
			Integer key;
			String codeMsg;
			String[] cm;

			// 按原始顺序合并参数错误项与服务端返回的签名结果
			for (int i=0 ; i < primarySize; i++){
				one = new HashMap(4);
				key = new Integer(i);
				if(errorMap.get(key) != null){
					list.add(errorMap.get(key));
				}
				if(i < size){
					codeMsg = statusArray[i];
					// Each status line must split on ':' into at least three parts, giving the
					// code and the message.
					cm = codeMsg.split(":");
					one.put("returnCode", cm[1]);
					one.put("returnMsg", cm[2]);
					one.put("pdfSignature", signedArray[i]);
					list.add(one);
				}
			}
			NetSignResult result = NetSignAgentUtil.pdfSignatureResult(list);
			return result;
		}
	}

	/**
	 * 生成场景证书
	 * @param csr
	 * @param pin 为空时自动生成
	 * @return NetSignResult 场景证书结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult generateScenePFX(CSRParameters csr, String pin) throws NetSignAgentException, ServerProcessException{
		if(csr == null){
			throw new NetSignAgentException(-1026," Param csr is null.");
		}
		// A null or empty PIN is replaced by a generated one.
		if(pin == null || "".equals(pin)){
			pin = NetSignAgentUtil.generatePFXPin();
		}
		NSMessage req = NetSignAgentUtil.createMessage("GenerateScenePFXProcessor");
		req.setCSRParameters(csr);
		// The PIN travels in the TSA text field as bytes in the platform default charset.
		req.setTSAText(pin.getBytes());

		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.generateScenePFXResult(res);
		freeObjects(req, res);
		return result;

	}

	/**
	 * raw 签名无格式视频文件
	 *
	 * @param file
	 *            文件路径
	 * @param certId
	 *            签名证书ID
	 * @param digestAlg
	 *            摘要算法，null值表示为默认摘要算法
	 * @return 签名结果，{@link NetSignResult}
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult rawSignVideoFile(String file, String certId, String digestAlg)
			throws NetSignAgentException, ServerProcessException {
		if (DataUtils.isEmpty(file) || DataUtils.isEmpty(certId)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		// A null algorithm is passed on as null. Anything else is trimmed and upper-cased, so "
		// sm3" becomes "SM3".
		digestAlg = digestAlg == null? null:digestAlg.trim().toUpperCase();
		byte version = 0;
		NSMessageOpt resp = getSignCert(certId, digestAlg, null, false);
		// The algorithm reported with the signing certificate replaces the requested one. The
		// digest and the trailer then name the algorithm actually used.
		digestAlg = resp.getDigestAlg();

		byte[] digestValue;
		// 计算文件摘要
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(file));
			digestValue = computeStreamDigest(resp, is);
		} catch (FileNotFoundException e) {
			throw new NetSignAgentException(-1038, e.getMessage());
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
		req.setPlainText(digestValue);
		req.setDigestAlg(digestAlg);
		// Asking for the certificate back lets its serial number be written into the trailer.
		req.setTransCert(true);
		req.setSignCertDN(certId);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		// The length field encodes the byte count of the signature written just before it.
		byte[] len = Utils.generateBytes(res.getCryptoText().length);
		// The serial number is written as hex text.
		String sn = DataUtil.biginter2HexString(res.getCert().getSerialNumber());
		// The "serial;algorithm" text is filled to a fixed 64 bytes. For example, serial 1A2B with
		// SM3 gives "1A2B;SM3", 8 bytes, filled out to 64.
		byte[] snAndDigestAlg = DataUtil.fillBytes((sn + ";" + digestAlg).getBytes(), 64);
		// 在文件末尾追加签名值、签名长度、证书序列号与摘要算法以及版本号
		try {
			// The trailer goes onto the end of the file itself, in this order: signature,
			// signature length, the 64-byte serial/algorithm field, and one version byte of 0.
			// Each call appends another trailer.
			FileUtils.appendFile(Utils.connectByteArray(
					new byte[][] { res.getCryptoText(), len, snAndDigestAlg, { version } }), file);
		} catch (IOException e) {
			throw new NetSignAgentException(-1037, e.getMessage());
		}
		freeObjects(req, res);
		return result;
	}

	/**
	 * raw签名的视频文件验证
	 *
	 * @param file
	 *            视频文件
	 * @return 验证结果，{@link NetSignResult}
	 * @throws ServerProcessException
	 * @throws NetSignAgentException
	 */
	public static NetSignResult rawVerifyVideoSignFile(String file)
			throws NetSignAgentException, ServerProcessException {
		if (DataUtils.isEmpty(file)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		byte[][] data;
		try {
			data = DataUtil.parseVideoFile(file);
		} catch (IOException e) {
			throw new NetSignAgentException(-1038, e.getMessage());
		}
		// String.trim drops leading and trailing characters at or below U+0020, which includes
		// zero filler. The text must hold a ';' so that both the serial and the algorithm are
		// present.
		String snAndDegistAlg[] = new String(data[3]).trim().split(";");
		NSMessageOpt resp = getSignCert(snAndDegistAlg[0], snAndDegistAlg[1], null, false);
		// The digest is computed over data[0], the content that parseVideoFile separates from the
		// trailer. The certificate and algorithm it uses come from the trailer.
		byte[] digestValue = computeStreamDigest(resp, new ByteArrayInputStream(data[0]));
		// 签名验证
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
		req.setCryptoText(data[1]);
		req.setPlainText(digestValue);
		req.setSignCertDN(snAndDegistAlg[0]);
		req.setDigestAlg(snAndDegistAlg[1]);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	public static String innerVersion() throws NetSignAgentException,
			ServerProcessException {
		NSMessage req = NetSignAgentUtil
				.createMessage("GetInnerVersionProcessor");
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.getInnerVersion(res);
		freeObjects(req, res);
		return result.getStringResult("INNERVERSION");
	}

	public static boolean isInclude(int destID, String srcVersion)
			throws NetSignAgentException, ServerProcessException {
		// Negative IDs are rejected.
		if (destID < 0) {
			throw new NetSignAgentException(-1026, " Param csr is null.");
		}
		// 未指定版本时取服务端内部版本
		if (DataUtils.isEmpty(srcVersion)) {
			srcVersion = innerVersion();
		}
		// The check is whether the given version string includes feature destID.
		return VersionUtilsFrom16.contains(srcVersion, destID);
	}

	public static boolean isInclude(int destID) throws NetSignAgentException,
			ServerProcessException {
		return isInclude(destID, null);
	}

}
