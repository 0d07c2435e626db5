/*
 * Sends NSMessage requests to the signing server through a SocketHandler and checks each reply,
 * and also offers static Base64, certificate and stream-digest helpers. sendMsgAndCheck takes a
 * socket from sh and exchanges one request and reply over a MultiCommunicator. If that fails it
 * retries once on a freshly connected socket, and it closes the socket in every case. It then
 * passes the reply to checkResult, which turns a negative result code into ServerProcessException.
 * The static block registers the providers once, when the class loads.
 */
package cn.com.brivotia.netsign.agent.basic;

import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.OSCCAMessageDigest;

import java.security.cert.X509Certificate;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.Provider;
import java.security.Security;
import java.util.Date;

/**
 * 基础代理，通过SocketHandler与服务端收发报文
 */
public class BasicNetSignAgent {
    private SocketHandler sh;

    static {
        // A failure to load or instantiate the reflectively named provider is ignored, so class
        // loading continues and the direct insertion below still runs.
        try {
            Class providerClass = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
            Security.addProvider((Provider) providerClass.newInstance());
        } catch (Exception e) {
        }
        cn.com.brivotia.jca.security.Security.insertProviderAt(new InfosecProvider(), 100);
    }

    // 构造方法
    public BasicNetSignAgent(SocketHandler sh) {
        if (sh == null) {
            throw new NullPointerException("SocketHandler is null");
        }
        this.sh = sh;
    }

    /**
     * Base64解码
     * 
     * @param b64
     *            需解码的Base64值
     */
    public static byte[] base64Decode(String b64) {
        // Null, empty and undecodable input all yield null, so a caller cannot tell a malformed
        // string from a missing one.
        if (b64 == null || b64.equals("")) {
            return null;
        }
        try {
            return NetSignAgentUtil.decode(b64);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64编码
     * 
     * @param bs
     *            需编码的数据
     */
    public static String base64Encode(byte[] bs) {
        // Null or zero-length input yields null rather than an empty string.
        if (bs == null || bs.length == 0) {
            return null;
        }
        return NetSignAgentUtil.encode(bs);
    }

    /**
     * 由DER编码生成证书
     */
    public static X509Certificate generateCertificate(byte[] cert) throws Exception {
        return NetSignAgentUtil.generateCertificate(cert);
    }

    static void checkResult(AbstractMessage res) throws ServerProcessException {
        // Any negative code, for example -5, counts as a server failure, while zero or positive
        // codes return normally. The error is logged only when a debug writer is set.
        if (res.getResult() < 0) {
            if (NetSignAgent.getDebugWriter() != null) {
                NetSignAgent.getDebugWriter().println(new Date() + " Server process failed, the error code is " + res.getResult()
                        + ", the error is " + res.getErrMsg());
            }
            throw new ServerProcessException(res.getResult(), res.getErrMsg());
        }
    }

    private static void freeObjects(AbstractMessage req, AbstractMessage resp) {
        req = null;
        resp = null;
    }

    NSMessageOpt sendMsgAndCheck(NSMessage req) throws NetSignAgentException, ServerProcessException {
        NSMessageOpt resp = null; // 服务端的响应报文
        Socket conn = null; // 连接对象
        try {
            // 尝试发送
            conn = sh.getSocket();
            MultiCommunicator mc = new MultiCommunicator(conn);
            mc.send(req);
            resp = (NSMessageOpt) mc.recv();
        } catch (Exception e) {
            sh.forceClose(conn);
            // 重发
            try {
                conn = sh.newSocket();
                MultiCommunicator mc = new MultiCommunicator(conn);
                mc.send(req);
                resp = (NSMessageOpt) mc.recv();
            } catch (Exception e2) {
                // If newSocket itself threw, conn is still the first socket (possibly null), so the
                // logged address belongs to it.
                SocketAddress sa = conn == null ? null : conn.getRemoteSocketAddress();
                ConsoleLogger.logException(e2, "Send message to " + sa + " failed");
                sh.forceClose(conn);
                // The exception is raised with code -1006 and carries the first attempt's error
                // text.
                throw new NetSignAgentException(-1006, e.toString());
            }
        } finally {
            // Runs on success and on failure alike, so no socket outlives this call.
            sh.close(conn);
        }

        // The reply is checked only after the socket has been closed, so a server-side error
        // surfaces as ServerProcessException without holding the connection.
        checkResult(resp);
        return resp;
    }
    
    public static byte[] computeStreamDigest(NSMessageOpt resp,
        InputStream plainText) throws NetSignAgentException {
      String digestAlg = resp.getDigestAlg();
      // A reply without a hash value is treated as an empty Z, which is the same as the
      // two-argument overload.
      byte[] Z = resp.getHashValue();
      if (Z == null){
        Z = new byte[0];
      }
      return computeStreamDigest(plainText, digestAlg, Z);
    }

    public static byte[] computeStreamDigest(InputStream plainText,
        String digestAlg) throws NetSignAgentException {
      return computeStreamDigest(plainText, digestAlg, new byte[0]);
    }

    public static byte[] computeStreamDigest(InputStream plainText,
        String digestAlg, byte[] Z) throws NetSignAgentException {
      byte[] digest;
      try {
        // The comparison is exact and case-sensitive: only "SM3" takes the SM3 path, and any other
        // name, including null, is passed to SHADigest as given.
        if("SM3".equals(digestAlg)) {
          digest = OSCCAMessageDigest.SM3Digest(Z, plainText);
        } else {
          digest = OSCCAMessageDigest.SHADigest(Z, plainText, digestAlg);
        }
        return digest;
      } catch (IOException e) {
          e.printStackTrace(System.out);
          throw new NetSignAgentException(-1023,
              "Read plaintext failed:" + e.toString());
      } catch (Exception e) {
          e.printStackTrace(System.out);
          throw new NetSignAgentException(-1023,
              "Digest failed:" + e.toString());
      }
    }

}
