/*
 * Handles an admin request that builds a PKCS#10 certificate request from a P10Item and returns it
 * as the response content. After the request is converted and its content cast, the item's
 * hardware flag picks one of two paths, and each path first checks that the configured crypto mode
 * matches. The software path finds the first jks store in the crypto configuration and has
 * SoftCryptoImpl generate the request from that key store file; the hardware path hands subject,
 * key size and alias to CryptoManager. Each failure sets a result code and message on the
 * response, writes debug lines and one access line, and returns at once.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.config.P10Item;
import cn.com.brivotia.netsign.base.config.StoreContent;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;
import cn.com.brivotia.netsign.manager.ConfigManager;
import cn.com.brivotia.netsign.manager.CryptoManager;
import cn.com.brivotia.netsign.manager.LogManager;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class GenerateP10RequestProcessor implements Processor {

	/**
	 * Log prefix; ImportJKSCertProcessor uses the same value 3, so their log lines share it.
	 */
	private int id = 3;

	public AbstractMessage process(AbstractMessage input)
			throws ProcessorException {
		AdminMessage res = ProcessUtil
				.createAdminMessage(input);

		AdminMessage req = MessageConvertor.convertAdminMessage(
				input, res);

		// Unlike the later failures, only one debug line is written here; the request string is
		// not logged.
		if (res.getResult() < 0) {
			LogManager.getDebugLogger().Log(
					new StringBuffer(Integer.toString(id)).append(" ").append(
							res.getProcessor())
					.append(": ").append(res.getResult())
					.append(", ").append(res.getErrMsg()).toString());
			LogManager.getAccessLogger().Log(
					new StringBuffer(Integer.toString(id)).append(
							" GenerateP10 failed").toString());
			return res;
		}

		P10Item item = null;
		try {
			// Content of any other type throws ClassCastException and is answered with code
			// -100010.
			item = (P10Item) req.getContent();
		} catch (ClassCastException clsEx) {
			res.setResult(-100010);
			// The message is the text ErrorInfoRes gives for the code, followed by the content's
			// toString; req.getContent() is non-null here because casting null cannot fail.
			res.setErrMsg(new StringBuffer(String.valueOf(ErrorInfoRes
					.getErrorInfo(-100010))).append(": ")
					.append(req.getContent().toString()).toString());

			// From here on each failure writes two debug lines: first the request string, then the
			// code and message.
			LogManager.getDebugLogger().Log(
					new StringBuffer(Integer.toString(id)).append(" ").append(
							res.getProcessor()).append(": ").append(
							req.getString()).toString());
			LogManager.getDebugLogger().Log(
					new StringBuffer(Integer.toString(id)).append(" ").append(
							res.getProcessor()).append(": ").append(
							res.getResult()).append(", ")
							.append(res.getErrMsg()).toString());
			LogManager.getAccessLogger().Log(
					new StringBuffer(Integer.toString(id)).append(
							" GenerateP10 failed").toString());
			return res;
		}

		String p10Result = null;
		// Items not marked for hardware take the software path, which needs the mode to equal
		// 'soft' exactly (case-sensitive); marked items need 'hard'.
		if (!item.isUsedHardware()) {
			if (!ConfigManager.getAdminConfig().getCryptoConfig().getMode()
					.equals("soft")) {
				res.setResult(-100026);
				res.setErrMsg(new StringBuffer(String.valueOf(ErrorInfoRes
						.getErrorInfo(-100026))).append(
						": the crypto mode is not matching").toString());
				LogManager.getDebugLogger().Log(
						new StringBuffer(Integer.toString(id)).append(" ")
								.append(res.getProcessor())
								.append(": ").append(req.getString())
								.toString());
				LogManager.getDebugLogger().Log(
						new StringBuffer(Integer.toString(id)).append(" ")
								.append(res.getProcessor())
								.append(": ").append(res.getResult())
								.append(", ").append(res.getErrMsg()).toString());
				LogManager.getAccessLogger().Log(
						new StringBuffer(Integer.toString(id)).append(
								" GenerateP10 failed").toString());
				return res;
			}

			Map storeMap = null;
			// Takes the first store whose type is exactly 'jks'; any later jks store is never
			// used, and stores of other types are skipped.
			Iterator it = ConfigManager.getAdminConfig().getCryptoConfig()
					.getStores().iterator();
			while (it.hasNext()) {
				StoreContent content = (StoreContent) it.next();
				if (content.getType().equals("jks")) {
					storeMap = content.getContent();
					break;
				}
			}

			// A missing jks store is reported with the same code -100026 as a mode mismatch; only
			// the message text tells them apart.
			if (storeMap == null) {
				res.setResult(-100026);
				res.setErrMsg(new StringBuffer(String.valueOf(ErrorInfoRes
						.getErrorInfo(-100026))).append(
						": the store type is not matching").toString());
				LogManager.getDebugLogger().Log(
						new StringBuffer(Integer.toString(id)).append(" ")
								.append(res.getProcessor())
								.append(": ").append(req.getString())
								.toString());
				LogManager.getDebugLogger().Log(
						new StringBuffer(Integer.toString(id)).append(" ")
								.append(res.getProcessor())
								.append(": ").append(res.getResult())
								.append(", ").append(res.getErrMsg()).toString());
				LogManager.getAccessLogger().Log(
						new StringBuffer(Integer.toString(id)).append(
								" GenerateP10 failed").toString());
				return res;
			}

			String storePath = (String) storeMap.get("store-path");
			// Adds a separator only when it is missing: '/opt/store' and 'ks.jks' give
			// '/opt/store/ks.jks', and '/opt/store/' does not get a second separator.
			if (!storePath.endsWith(File.separator))
				storePath = new StringBuffer(storePath).append(File.separator)
						.toString();

			String storeFile = new StringBuffer(storePath).append(
					(String) storeMap.get("store-name")).toString();
			// Key store password from the configuration; item.getPassword() below is a separate
			// password passed along with the alias.
			String password = (String) storeMap.get("password");

			try {
				// Throwable is caught, so Errors as well as exceptions become result -100026 with
				// the thrown message appended.
				p10Result = SoftCryptoImpl.generatePKCS10CSR(storeFile,
						password, item.getSubject(), item.getKeySize(), item
								.getAlias(), item.getPassword());
			} catch (Throwable cryEx) {
				res.setResult(-100026);
				res.setErrMsg(new StringBuffer(String.valueOf(ErrorInfoRes
						.getErrorInfo(-100026))).append(": ")
						.append(cryEx.getMessage()).toString());
				LogManager.getDebugLogger().Log(
						new StringBuffer(Integer.toString(id)).append(" ")
								.append(res.getProcessor())
								.append(": ").append(req.getString())
								.toString());
				LogManager.getDebugLogger().Log(
						new StringBuffer(Integer.toString(id)).append(" ")
								.append(res.getProcessor())
								.append(": ").append(res.getResult())
								.append(", ").append(res.getErrMsg()).toString());
				LogManager.getAccessLogger().Log(
						new StringBuffer(Integer.toString(id)).append(
								" GenerateP10 failed").toString());
				return res;
			}

		} else {
			if (!ConfigManager.getAdminConfig().getCryptoConfig().getMode()
					.equals("hard")) {
				res.setResult(-100026);
				res.setErrMsg(new StringBuffer(String.valueOf(ErrorInfoRes
						.getErrorInfo(-100026))).append(
						": the crypto mode is not matching").toString());
				LogManager.getDebugLogger().Log(
						new StringBuffer(Integer.toString(id)).append(" ")
								.append(res.getProcessor())
								.append(": ").append(req.getString())
								.toString());
				LogManager.getDebugLogger().Log(
						new StringBuffer(Integer.toString(id)).append(" ")
								.append(res.getProcessor())
								.append(": ").append(res.getResult())
								.append(", ").append(res.getErrMsg()).toString());
				LogManager.getAccessLogger().Log(
						new StringBuffer(Integer.toString(id)).append(
								" GenerateP10 failed").toString());
				return res;
			}

			try {
				// The hardware call receives no store file and no passwords; only subject, key
				// size and alias are passed.
				p10Result = CryptoManager.generatePKCS10CSR(
						item.getSubject(), item.getKeySize(), item.getAlias());
			} catch (Throwable cryEx) {
				res.setResult(-100026);
				res.setErrMsg(new StringBuffer(String.valueOf(ErrorInfoRes
						.getErrorInfo(-100026))).append(": ")
						.append(cryEx.getMessage()).toString());
				LogManager.getDebugLogger().Log(
						new StringBuffer(Integer.toString(id)).append(" ")
								.append(res.getProcessor())
								.append(": ").append(req.getString())
								.toString());
				LogManager.getDebugLogger().Log(
						new StringBuffer(Integer.toString(id)).append(" ")
								.append(res.getProcessor())
								.append(": ").append(res.getResult())
								.append(", ").append(res.getErrMsg()).toString());
				LogManager.getAccessLogger().Log(
						new StringBuffer(Integer.toString(id)).append(
								" GenerateP10 failed").toString());
				return res;
			}
		}

		// Every failure above has already returned, so the generated request is set as content
		// only on success.
		res.setContent(p10Result);
		LogManager.getAccessLogger().Log(
				new StringBuffer(Integer.toString(id)).append(
						" GenerateP10 success").toString());

		return res;
	}
}
