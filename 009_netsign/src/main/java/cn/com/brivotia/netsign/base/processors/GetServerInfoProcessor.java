/*
 * Runs a script under the server home and returns its output as the response plain text. The
 * script's existence is checked first. A missing script, null output or empty output all produce
 * the unknown-error result naming the script path. The channel is used only for the reply under
 * GetServerInfo.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.NetSignServer;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.processors.util.ShellUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import java.io.File;

import unnamed.Request;
import unnamed.Response;

/**
 * Returns the server's figures as text: the output of bin/getserverinfo.sh in the server home.
 */
public class GetServerInfoProcessor implements NetSignProcessor {
	private ServerChannel channel;
	private static final String CAVIUM_PROV = "NSCAVIUM";
	/**
	 * Resolved against NetSignServer.SERVER_HOME, not the process working directory.
	 */
	private static final String CMD_GETSERVERINFO = "bin/getserverinfo.sh";

	public GetServerInfoProcessor() {
	}

	public GetServerInfoProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		File script = new File(NetSignServer.SERVER_HOME, CMD_GETSERVERINFO);
		// The script is run through sh with its absolute path, so the file needs to be readable
		// but not executable.
		String info = script.exists() ? ShellUtil.execShell("sh " + script.getAbsolutePath()) : null;
		if (info == null || info.length() == 0) {
			res.setResult(ErrorInfoRes.UNKNOWN_ERROR_MSG);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.UNKNOWN_ERROR_MSG) + ": no output from " + script.getPath());
			return ProcessUtil.reply(this.channel, nsreq, request, res, "GetServerInfo");
		}
		// getBytes without a charset encodes the output with the platform default encoding.
		res.setPlainText(info.getBytes());
		return ProcessUtil.reply(this.channel, nsreq, request, res, "GetServerInfo");
	}
}
