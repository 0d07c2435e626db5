/*
 * Updates two places in order. First, the BJCPKey from BJCPManager receives the working key
 * decrypted under the master key. Then the config receives the key's encrypted Base64 text and is
 * saved to its own config file. The reply reports either step's failure.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPKey;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPManager;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPUtil;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.pbc.bjcp.BJCPKeyConfig;

import unnamed.Request;
import unnamed.Response;

/**
 * Sets the BJCP working key: the plain text is "base64Key;alg" (or "base64Key" for the configured
 * master key algorithm), the key encrypted under the master key. It is kept (in the plain form) for
 * the BJCP jobs and saved (encrypted) in the BJCP key config.
 */
public class BJCPSetWorkingKeyProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public BJCPSetWorkingKeyProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		try {
			BJCPKeyConfig config = ConfigManager.getBJCPKeyConfig();
			BJCPKey key = BJCPManager.getKey();
			// All four must be present; if any is missing, the reply carries
			// CRYPTO_EXCEPTION_ERROR and neither the key nor the config changes.
			if (config == null || key == null || key.getMasterKey() == null || request.getPlainText() == null) {
				res.setResult(ErrorInfoRes.CRYPTO_EXCEPTION_ERROR);
				res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CRYPTO_EXCEPTION_ERROR) + ": no BJCP master key or no working key");
				return ProcessUtil.reply(this.channel, nsreq, request, res, "BJCPSetWorkingKey");
			}
			// The bytes are turned into a String with the platform default charset. For example,
			// "K;A" splits into ["K","A"], so alg becomes "A". "K" alone gives one element, so alg
			// falls back to the config's master key algorithm. Any text after a second ";" is
			// ignored.
			String[] info = new String(request.getPlainText()).split(";");
			String alg = info.length > 1 ? info[1] : config.getMasterKeyAlg();
			// The in-memory key changes before the save below, so a failed save leaves it set
			// while the reply reports SAVE_FILE_IO_ERROR. If decryption throws, the config is left
			// untouched.
			key.setWorkingKey(BJCPUtil.symmDecryptECB(Base64.decode(info[0]), key.getMasterKey(), alg));
			config.setWorkingKey(info[0]);
			if (!config.save(config.getConfigFile())) {
				res.setResult(ErrorInfoRes.SAVE_FILE_IO_ERROR);
				res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.SAVE_FILE_IO_ERROR) + ": save bjcp config failed");
			}
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "BJCPSetWorkingKey");
	}
}
