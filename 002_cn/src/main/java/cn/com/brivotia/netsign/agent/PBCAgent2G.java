package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.base.wanglian.WangLianUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueObject;
import cn.com.brivotia.netsign.pool.Poolable;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Implements Poolable, so a pool can create, reuse and tear down agents. Instances carry mutable
 * state: code, pwd, ip and port. The value read through getReturnCode belongs to whichever call on
 * this instance finished last, so a caller must read it before making the next call on the same
 * agent.
 */
public class PBCAgent2G implements Poolable {
    /**
     * Public, and also set by isDebug(boolean). When it is false, logString and logException
     * return at once. sendMsg and several methods still print stack traces or server messages to
     * standard output whatever this flag says.
     */
    public boolean isDebug = false;

    /**
     * A static Date shared by every instance for log timestamps. logString and logException reset
     * it to the current time before each format, rather than allocating a new Date per line.
     */
    private static java.util.Date now = null;
    /**
     * A static formatter with a year-month-day hour:minute:second pattern, created in the static
     * block and shared by all instances together with now.
     */
    private static SimpleDateFormat df = null;
    /**
     * Holds the SHA-1 digest, 20 bytes, of the GBK bytes of the password passed to the most recent
     * openSignServer. It is attached to sign, delete, upload and detached-sign requests, and it
     * stays null until a server has been opened.
     */
    private byte[] pwd; // 服务器密码
    /**
     * Host of the most recently opened server. Only openConnection reads it, for the probe and for
     * the new service entry.
     */
    private String ip; // 服务器IP
    /**
     * Port of the most recently opened server, paired with ip in the same way.
     */
    private int port; // 服务器端口
    /**
     * Used only for the reachability probe in openConnection, and closed straight after the probe.
     * Requests travel through cm, not through this socket.
     */
    private Socket con; // 与服务器建立的连接
    /**
     * In milliseconds. It serves as both the connect and the read timeout of the probe and goes
     * into each NSPSService as it is added, so setTimeout only affects servers opened after it.
     */
    private int timeout = 60000; // 网络连接超时时间
    /**
     * Result of the last operation. It is the server's result when a reply arrives, the
     * exception's code from sendMsg, or a local negative code from an argument check. Negative
     * means failure; zero and positive both count as success throughout the class.
     */
    private int code; // 调用API后的错误码
    private String encoding = null;
    /**
     * Holds the registered services and performs every send. The constructors create it,
     * openConnection adds services to it, and closeSignServer closes it.
     */
    private CommunitorManager cm = null;

    /**
     * Same text as the label the CUPSTC key methods choose for key type "1"; those methods write
     * the literal rather than this constant, so the two must be kept in step by hand.
     */
    public static final String CUPSTC_PINKEY = "cupstcpinkey";
    /**
     * Same text as the label chosen for key type "3", the transfer key, which the CUPSTC JSON
     * helpers use by default.
     */
    public static final String CUPSTC_TRANSKEY = "cupstctranskey";

    /**
     * 已弃用
     * @param i 连接模式
     */
    public static void setConnectionMode(int i) {
        // Only forwards to a static method of NetSignAgentRes; nothing on this instance changes.
        NetSignAgentRes.setConnectionMode(i);
    }

    /**
     * 已弃用
     * @param b
     */
    public static void setIsAutoTestServices(boolean b) {
        // Forwards to NetSignAgentRes in the same way as setConnectionMode; no field of this class
        // is touched.
        NetSignAgentRes.setAutoTest(b);
    }

    /**
     * 已弃用
     * @param t
     */
    public static void setServiceTestInterval(long t) {
        // Another static pass-through to NetSignAgentRes; the interval is not stored here.
        NetSignAgentRes.setTestInterval(t);
    }

    /**
     * Static, so a call to setCheckIPAddress turns the reachability probe in openConnection on or
     * off for every instance at once. It defaults to probing.
     */
    static boolean checkIPAddress = true;

    /**
     * Takes effect only for servers opened after the call; services already added to any
     * communicator are not probed again.
     */
    public static void setCheckIPAddress(boolean b) {
        checkIPAddress = b;
    }

    /**
     * Equivalent to PBCAgent2G(true): the communicator is built in the shared-service-list mode
     * described on the other constructor.
     */
    public PBCAgent2G() {
        cm = new CommunitorManager(true);
    }

    /**
     * 构造函数
     *
     * @param usingSingleServiceList
     *            如果设为true，则在构造本类的两个以上实例时，任何一个实例对服务器地址的设置和删除都对同一个服务器列表进行操作。如果设为false，
     *            则各个实例之间的服务器列表基本上互不影响。
     */
    public PBCAgent2G(boolean usingSingleServiceList) {
        // The flag goes straight to CommunitorManager, which decides whether the service list is
        // shared among instances; this class keeps no copy of it.
        cm = new CommunitorManager(usingSingleServiceList);
    }

    /**
     * 检查证书的可信性，如果证书链不通，则返回错误
     *
     * @param dn
     *            查询证书, BANKCODE
     * @return 检查成功时返回<code>true</code>，失败时返回<code>false</code>。
     */
    public boolean checkCertChain(String dn) {
        logString("checkCertChain{certdn:" + dn + "}");
        // Asks VerifyCertChainProcessor about the certificate stored under dn, without attaching a
        // password. Any non-negative result counts as success, so a positive result code also
        // returns true.
        NSMessage req = NetSignAgentUtil.createMessage("VerifyCertChainProcessor");
        req.setSignCertDN(dn);
        NSMessage res = this.sendMsg(req);
        // A null reply means sendMsg has already stored the failure code. The method returns
        // without overwriting it, and every request method below follows the same rule.
        if (res == null) {
            logString("checkCertCRL{connect to server failed}");
            return false;
        } else {
            // code takes the server's exact result before the sign test, so getReturnCode reports
            // that value on both the success and the failure path.
            this.code = res.getResult();
            logString("checkCertChain{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 检查证书的撤销状态。
     *
     * @param dn
     *            证书DN
     * @return 检查没有被撤销，返回<code>true</code>，否则返回<code>false</code>
     */
    public boolean checkCertCRL(String dn) {
        logString("checkCertCRL{certdn:" + dn + "}");
        // Same shape as checkCertChain but asks IsCertRevokedProcessor. Per the javadoc, true
        // means not revoked, and that is derived solely from the result being non-negative.
        NSMessage req = NetSignAgentUtil.createMessage("IsCertRevokedProcessor");
        req.setSignCertDN(dn);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("checkCertCRL{connect to server failed}");
            return false;
        } else {
            this.code = res.getResult();
            logString("checkCertCRL{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 关闭服务器连接的方法。
     *
     * @return 操作成功时返回<code>true</code>，失败时返回<code>false</code>。
     */
    public boolean closeSignServer() {
        logString("closeSignServer{}");
        // Any exception from closing the probe socket is discarded, so cm.closeCommunitor always
        // runs and the method always returns true, even if nothing was ever opened.
        try {
            if (con != null) {
                con.close();
            }
        } catch (Exception x) {

        }
        cm.closeCommunitor();
        return true;
    }

    /**
     * 删除指定证书。
     *
     * @param dn
     *            要删除的证书的DN。
     * @return 操作成功时返回<code>true</code>，失败时返回<code>false</code>，错误码存于code属性中。
     */
    public boolean deleteCert(String dn) {
        logString("deleteCert{dn:" + dn + "}");
        // Attaches pwd alongside the DN. If openSignServer was never called, the request carries a
        // null password.
        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        req.setAPIPasswd(this.pwd);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("deleteCert{connect to server failed}");
            return false;
        } else {
            this.code = res.getResult();
            logString("deleteCert{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 删除指定证书。
     *
     * @param dn
     *            要删除的证书的DN。
     * @param x509
     *            证书对象。
     * @return 操作成功时返回<code>true</code>，失败时返回<code>false</code>，错误码存于code属性中。
     */
    public boolean deleteCert(String dn, X509Certificate x509) {
        logString("deleteCert{dn:" + dn + "}");
        // Differs from deleteCert(String) only in also sending the certificate object; the
        // password and the result handling are identical.
        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        req.setCert(x509);
        req.setAPIPasswd(this.pwd);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("deleteCert{connect to server failed}");
            return false;
        } else {
            this.code = res.getResult();
            logString("deleteCert{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 删除多个服务器的指定证书。
     *
     * @param dn
     *            要删除的证书的DN。
     * @return 操作结果的数组。<br>
     *        数组中索引号与列表中服务器的索引位置一致，没有应答的服务器对应值为0。
     */
    public int[] deleteCertFromAllServices(String dn) {
        logString("deleteCertFromAllServices{dn:" + dn + "}");
        // sendAll returns one reply slot per registered service, in list order, with null for
        // services that did not answer. No password is attached here, and the code field is not
        // updated, so getReturnCode does not reflect this call.
        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        NSMessageOpt[] resps = cm.sendAll(req);
        // Java initialises a new int array to 0, which is where the javadoc's 0 for servers
        // without a reply comes from.
        int[] results = new int[resps.length];
        for (int i = 0; i < results.length; i++) {
            if (resps[i] != null) {
                results[i] = resps[i].getResult();
            }
        }
        return results;
    }

    /**
     * 删除多个服务器的指定证书。
     *
     * @param dn
     *            要删除的证书的DN。
     * @param x509
     *            证书对象。
     * @return 操作结果的数组，数组中索引号与列表中服务器的索引位置一致，没有应答的服务器对应值为0。
     */
    public int[] deleteCertFromAllServices(String dn, X509Certificate x509) {
        logString("deleteCertFromAllServices{dn:" + dn + "}");
        // Also sends the certificate; the per-service results are collected exactly as in the
        // one-argument form, and code is again left alone.
        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        req.setSignCertDN(dn);
        req.setCert(x509);
        NSMessageOpt[] resps = cm.sendAll(req);
        int[] results = new int[resps.length];
        for (int i = 0; i < results.length; i++) {
            if (resps[i] != null) {
                results[i] = resps[i].getResult();
            }
        }
        return results;
    }

    /**
     * 使用分离数字信封进行签名。
     *
     * @param origBytes
     *            明文数据
     * @param dn
     *            签名证书的DN。之所以叫dn，其实就是key的库中的唯一标识
     * @return 失败时返回null。否则返回用BASE64进行编码的数字信封值。
     */
    public String dettachedSign(byte[] origBytes, String dn) {
        logString("dettachedSign{origBytes:" + origBytes + ";dn:" + dn + "}");
        // The log line prints the array reference, not its contents. Only a null array is rejected
        // locally, with -1026, which the JSON helpers label a parameter error; an empty array is
        // sent to the server.
        if (origBytes == null) {
            this.code = -1026;
            return null;
        }
        // The server signs with the key stored under dn and checks pwd. The detached signature
        // comes back in cryptoText and is Base64-encoded for the caller.
        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
        req.setPlainText(origBytes);
        req.setSignCertDN(dn);
        req.setApiPasswd(this.pwd);
        NSMessage res = this.sendMsg(req);
        // The server's error message is printed to standard output on every reply, success or not,
        // independent of isDebug.
        if (res != null) {
            System.out.println(res.getErrMsg());
        }
        if (res == null) {
            logString("dettachedSign{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("dettachedSign{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return Base64.encode(res.getCryptoText());
            }
        }
    }

    /**
     * 使用分离数字信封进行验签。
     *
     * @param origBytes
     *            明文数据
     * @param signedStr
     *            BASE64编码格式的数字信封
     * @return 失败时返回null。否则返回收到的数字信封中的证书信息
     */
    public GenericCertificate dettachedVerify(byte[] origBytes, String signedStr) {
        logString("dettachedVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + "}");
        // Rejects null data and a null or empty signature with -1026 before contacting the server;
        // an empty data array is still allowed.
        if (origBytes == null || signedStr == null || "".equals(signedStr)) {
            this.code = -1026;
            return null;
        } else {
            NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
            // The decoded signature goes in cryptoText and the data in plainText.
            // setTransCert(true) is paired with reading getCert from the reply, which becomes the
            // returned GenericCertificate.
            req.setCryptoText(Base64.decode(signedStr));
            req.setPlainText(origBytes);
            req.setTransCert(true);
            NSMessage res = this.sendMsg(req);
            if (res != null) {
                System.out.println(res.getErrMsg());
            }
            if (res == null) {
                logString("dettachedVerify{connect to server failed}");
                return null;
            } else {
                this.code = res.getResult();
                logString("dettachedVerify{returnCode:" + this.code + "}");
                if (this.code < 0) {
                    return null;
                } else {
                    X509Certificate cert = res.getCert();
                    return new GenericCertificate(cert);
                }
            }
        }
    }

    /**
     * 对数据和分离签名值进行验证，并返回证书
     *
     * @param origBytes 原文
     * @param certStr 签名值(base64)
     * @return 验证成功返回签名证书，否则返回null
     */
    public GenericCertificate dettachedVerifySimple(byte[] origBytes, String certStr) {
        logString("uploadCert{origBytes:" + origBytes + ";certStr:" + certStr + "}");
        // Has no local argument checks, so nulls reach Base64.decode and the request as given. It
        // uses VerifyDetachedSignedValueProcessor instead of DetachedVerifyProcessor and prints
        // nothing to standard output.
        NSMessage req = NetSignAgentUtil.createMessage("VerifyDetachedSignedValueProcessor");
        req.setPlainText(origBytes);
        req.setCryptoText(Base64.decode(certStr));
        req.setTransCert(true);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("checkCertCRL{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("dettachedVerifySimple{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return new GenericCertificate(res.getCert());
            }
        }
    }

    /**
     * 查询服务器中的所有证书
     *
     * @return 成功时返回<key,value>结构的证书集合，失败时返回null
     */
    public Map getGenericCertificate() {
        logString("getGenericCertificate{}");
        Map map = new HashMap();
        // Asks for the server's DN list by sending the fixed DN "all", then downloads each
        // certificate separately through the one-argument overload.
        NSMessage req = NetSignAgentUtil.createMessage("GetRAWCertListProcessor");
        req.setSignCertDN("all");
        NSMessageOpt result = this.sendMsg(req);
        if (result == null) {
            logString("getGenericCertificate.getCertDNList{connect to server failed}");
            return null;
        } else {
            this.code = result.getResult();
            logString("getGenericCertificate.getCertDNList{returncode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            }
            String dns = result.getSignCertDN();
            // An empty list returns null rather than an empty map, and code keeps the list
            // request's non-negative result.
            if (dns == null || dns.equals("")) {
                logString("getGenericCertificate.getCertDNList{no cert found}");
                return null;
            }
            // The list is split on a literal pipe. For "A|B", two DownloadRAWCertProcessor
            // requests follow, and each success is stored under the bankcode of its first
            // certificate, so two DNs that report the same bankcode leave only the later entry.
            String[] pieces = dns.split("\\|");
            int length = pieces.length;
            // Failed downloads are skipped, so the map may end up empty. After the loop, code
            // holds the result of the last download, not that of the list request.
            for (int i = 0; i < length; i++) {
                GenericCertificate[] certs = getGenericCertificate(pieces[i]);
                if (certs != null) {
                    map.put(certs[0].getBankcode(), certs);
                }
            }
        }
        return map;
    }

    /**
     * 查询指定的证书
     *
     * @param bankcode
     *            要查询的证书的唯一标识（DN）
     * @return 成功时返回接受到的证书，失败时返回null
     */
    public GenericCertificate[] getGenericCertificate(String bankcode) {
        logString("getGenericCertificate{bankcode:" + bankcode + "}");
        // Returns a one-element array when the reply carries a certificate. A successful reply
        // without a certificate returns null while code stays non-negative, which is why the JSON
        // helpers check both.
        NSMessage req = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
        req.setSignCertDN(bankcode);
        NSMessageOpt result = this.sendMsg(req);
        if (result == null) {
            logString("getGenericCertificate{connect to server failed}");
            return null;
        } else {
            this.code = result.getResult();
            logString("getGenericCertificate{returncode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            }
            X509Certificate cert = result.getCert();
            if (cert != null) {
                return new GenericCertificate[] { new GenericCertificate(cert) };
            } else {
                logString("getGenericCertificate{no certificate found}");
            }
        }
        return null;
    }

    /**
     * 取得操作错误码
     *
     * @return 错误码
     */
    public int getReturnCode() {
        // Not reset between calls. Methods that return before any request, such as uploadCert with
        // a null certificate, leave the previous value in place.
        return this.code;
    }

    /**
     * 设置是否输出调试信息
     *
     * @param is
     *            如果此值为<code>true</code>，输出所有API函数运行的相关调试信息
     */
    public void isDebug(boolean is) {
        this.isDebug = is;
    }

    /**
     * 内部调试程序，用于向控制台输出异常和错误。请不要调用此方法
     *
     * @param x
     *            异常
     */
    public void logException(Throwable x) {
        // Prints only when isDebug is on, and sends the stack trace to standard output instead of
        // standard error so it stays in order with the banner lines.
        if (!this.isDebug) {
            return;
        }
        // now and df are static, so log calls from different instances share the same Date and
        // formatter object.
        now.setTime(System.currentTimeMillis());
        String time = df.format(now);
        System.out.println("---------------NetSign(" + time + ")----------------");
        System.out.println("An Exception catched:" + x.toString());
        System.out.println("Full stacktrace as below:");
        x.printStackTrace(System.out);
        System.out.flush();
        System.out.println("----------------------------------------------------------");
    }

    /**
     * 内部调试程序，用于向控制台输出信息。请不要调用此方法
     *
     * @param str
     *            调试信息
     */
    public void logString(String str) {
        if (!this.isDebug) {
            return;
        }
        now.setTime(System.currentTimeMillis());
        String time = df.format(now);
        // Builds the whole banner in one buffer and prints it with a single call, so the three
        // lines of one message come out together.
        StringBuffer buf = new StringBuffer();
        buf.append("---------------NetSign(").append(time).append(")----------------\n");
        buf.append(str).append("\n");
        buf.append("----------------------------------------------------------\n");
        System.out.print(buf.toString());
    }

    /*
     * 打开服务器连接的内部方法。直接调用此方法并不能打开连接，而是会添加服务器配置项到通信器中
     */
    private boolean openConnection() {
        logString("openConnection{}");
        // The service is always added whatever the probe finds; the boolean only reports whether
        // the probe connected. With checkIPAddress off, there is no probe and the result is true.
        boolean connectionok = true;
        if (checkIPAddress) {
            // 测试服务器地址是否可以连通，测试后立即关闭连接
            try {
                // Connects with the configured timeout, sets no-delay and a read timeout, and sets
                // linger to zero so that closing resets the connection instead of waiting. The
                // finally block then closes it.
                InetSocketAddress ia = new InetSocketAddress(this.ip, this.port);
                con = new Socket();
                con.connect(ia, this.timeout);
                con.setTcpNoDelay(true);
                con.setSoTimeout(this.timeout);
                con.setSoLinger(true, 0);
            } catch (Exception x) {
                logException(x);
                connectionok = false;
            } finally {
                // If the address was rejected, con may still be null or an earlier socket; the
                // inner catch absorbs any error from close.
                try {
                    con.close();
                } catch (Exception x) {
                }
            }
        }
        // The entry receives the ip, port, timeout and password digest current at this moment. A
        // later openSignServer assigns new values and a new digest array to the fields, so it does
        // not alter an entry already added; each call adds one more entry.
        NSPSService s = new NSPSService();
        s.setIp(this.ip);
        s.setPort(this.port);
        s.setTimeout(this.timeout);
        s.setApiPasswd(this.pwd);
        cm.addService(s);
        return connectionok;
    }

    /**
     * 设置连接的签名服务器。<br>
     * 如果设置多次，则会产生多个签名服务器的配置项。<br>
     * 调用此方法时，如果开启了地址检查，会进行一次连接测试。
     *
     * @param ip
     *            签名服务器的IP
     * @param port
     *            签名服务器的端口
     * @param password
     *            连接密码（服务器管理员密码）
     * @return 成功返回true
     */
    public boolean openSignServer(String ip, int port, String password) {
        logString("openSignServer{ip:" + ip + ";port:" + port + "}");
        // Port 0 passes this check. Only a negative port or a null or empty host yields -1025.
        if (ip == null || "".equals(ip) || port < 0) {
            this.code = -1025;
            return false;
        }
        // ip and port are assigned before hashing, so a failed hash still leaves them changed for
        // the next openConnection.
        this.ip = ip;
        this.port = port;
        try {
            // The password is hashed locally with SHA-1 over its GBK bytes, giving a 20-byte
            // digest, and the plain text is not kept in any field. A null password throws inside
            // the try, so the method returns false with code unchanged and no service added.
            MessageDigest midg = MessageDigest.getInstance("SHA1");
            this.pwd = midg.digest(password.getBytes("GBK"));
        } catch (Exception x) {
            logException(x);
            return false;
        }
        return this.openConnection();
    }

    /**
     * 设置连接的签名服务器，可一次设置多个。<br>
     * 对每组ip、端口和密码分别调用openSignServer(String,int,String)。
     *
     * @param ip
     *            签名服务器的IP，用逗号分隔
     * @param port
     *            签名服务器的端口，用逗号分隔。请注意，这个端口的设置次序必须与ip的次序匹配。
     * @param password
     *            连接密码（服务器管理员密码），用逗号分隔。请注意，这个密码的设置次序必须与ip的次序匹配。
     * @return 每个服务器设置结果的数组。本数组与操作传入的ip的次序一致
     */
    public boolean[] openSignServer(String ip, String port, String password) {
        logString("openSignServer{ip:" + ip + ";port:" + port + "}");
        // A null or empty host or port list returns a single false with -1025.
        if (ip == null || "".equals(ip) || port == null || "".equals(port)) {
            this.code = -1025;
            return new boolean[] { false };
        } else if (ip.indexOf(",") < 0) {
            // Without a comma the single host is handled directly. Integer.parseInt throws
            // NumberFormatException out of the method for a non-numeric port, as it also does
            // inside the loop.
            boolean result = this.openSignServer(ip, Integer.parseInt(port), password);
            return new boolean[] { result };
        }
        // Entries are paired by index, so ports and passwords need at least as many
        // comma-separated parts as hosts, and password must be non-null here, unlike the
        // single-host path. A password containing a comma is split as well. With two hosts, the
        // result has two entries in host order.
        String[] ips = ip.split(",");
        String[] ports = port.split(",");
        String[] passwords = password.split(",");
        boolean[] results = new boolean[ips.length];
        int length = ips.length;
        for (int i = 0; i < length; i++) {
            boolean result = this.openSignServer(ips[i], Integer.parseInt(ports[i]), passwords[i]);
            results[i] = result;
        }
        return results;
    }

    /**
     * 使用原始(RAW)方法签名。
     *
     * @param origBytes
     *            明文数据
     * @param dn
     *            签名证书的DN。之所以叫dn，其实就是key的库中的唯一标识
     * @return 失败时返回null。否则返回用BASE64进行编码的数字信封值。
     */
    public String rawSign(byte[] origBytes, String dn) {
        logString("rawSign{origBytes:" + origBytes + ";dn:" + dn + "}");
        // Rejects only a null array with -1026. It follows the same flow as dettachedSign but goes
        // through RAWSignProcessor without printing the server message; the raw signature bytes
        // are returned in Base64.
        if (origBytes == null) {
            this.code = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
        req.setPlainText(origBytes);
        req.setSignCertDN(dn);
        req.setApiPasswd(this.pwd);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("rawSign{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("rawSign{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                byte[] signed = res.getCryptoText();
                return Base64.encode(signed);
            }
        }
    }

    /**
     * 使用原始(RAW)方法验签。
     *
     * @param origBytes
     *            明文数据
     * @param signedStr
     *            BASE64编码格式的数字信封
     * @param dn
     *            签名证书的DN。之所以叫dn，其实就是key的库中的唯一标识
     * @return 失败时返回false
     */
    public boolean rawVerify(byte[] origBytes, String signedStr, String dn) {
        logString("rawVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + ";dn:" + dn + "}");
        // Data, signature and dn must all be present. Unlike dettachedVerify, the certificate is
        // named by dn, and no certificate is returned, only true or false.
        if (origBytes == null || signedStr == null || "".equals(signedStr) || dn == null || "".equals(dn)) {
            this.code = -1026;
            return false;
        } else {
            NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
            req.setCryptoText(Base64.decode(signedStr));
            req.setPlainText(origBytes);
            req.setSignCertDN(dn);
            NSMessageOpt res = this.sendMsg(req);
            if (res == null) {
                logString("rawSign{connect to server failed}");
                return false;
            } else {
                this.code = res.getResult();
                logString("rawVerify{returnCode:" + this.code + "}");
                if (this.code < 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * rawVerify的简单方法，只验证原文及签名值.
     * @param origBytes
     * @param signedStr
     * @param dn
     * @return
     */
    public boolean rawVerifySimple(byte[] origBytes, String signedStr, String dn) {
        logString("rawVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + ";dn:" + dn + "}");
        // Identical to rawVerify except that it selects VerifyRawSignedValueProcessor.
        if (origBytes == null || signedStr == null || "".equals(signedStr) || dn == null || "".equals(dn)) {
            this.code = -1026;
            return false;
        } else {
            NSMessage req = NetSignAgentUtil.createMessage("VerifyRawSignedValueProcessor");
            req.setCryptoText(Base64.decode(signedStr));
            req.setPlainText(origBytes);
            req.setSignCertDN(dn);
            NSMessageOpt res = this.sendMsg(req);
            if (res == null) {
                logString("rawSign{connect to server failed}");
                return false;
            } else {
                this.code = res.getResult();
                logString("rawVerify{returnCode:" + this.code + "}");
                if (this.code < 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /*
     * 发送消息并返回应答的内部方法
     */
    private NSMessageOpt sendMsg(NSMessage req) {
        // Every request passes through here. A NetSignAgentException leaves its own error code in
        // code, and any other exception, runtime ones included, becomes -9999. Stack traces print
        // to standard output regardless of isDebug. Returning null tells callers to skip their own
        // code update, so this code survives.
        NSMessageOpt res = null;
        try {
            res = cm.sendMessageUsingLongConnection(req);
        } catch (NetSignAgentException x) {
            this.code = x.getErrorCode();
            x.printStackTrace(System.out);
            res = null;
        } catch (Exception x) {
            this.code = -9999;
            x.printStackTrace(System.out);
            res = null;
        }
        return res;
    }

    /**
     * 设置编码
     *
     * @param encoding
     *            编码格式名
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * 设置返回DN的顺序
     *
     * @param orderdn
     *            DN顺序
     */
    public void setOrderdn(int orderdn) {
        // Although this is an instance method, it only calls a static NetSignAgentRes method, so
        // nothing on this agent records the order.
        NetSignAgentRes.setOrderDN(orderdn);
    }

    /**
     * 设置超时时间
     *
     * @param x
     *            超时时间
     */
    public void setTimeout(int x) {
        // Must be called before openSignServer to affect the probe and the stored service. There
        // is no range check: Socket.connect treats 0 as no limit, and a negative value makes the
        // probe throw and report false.
        this.timeout = x;
    }

    /**
     * 不标准的分离签名方法
     *
     * @param origBytes 原文
     * @param dn 证书dn
     * @param standard
     *            非标签名的服务名前缀
     * @return String 签名结果（BASE64）
     */
    public String unstandardDettachedSign(byte[] origBytes, String dn, String standard) {
        logString("unstandardDettachedSign{origBytes:" + origBytes + ";dn:" + dn + "}");
        // Only a null array is rejected, as in dettachedSign.
        if (origBytes == null) {
            this.code = -1026;
            return null;
        }
        // The prefix is joined in front of DetachedSignProcessor, so "X" selects
        // "XDetachedSignProcessor". A null prefix puts the text "null" in front, as Java string
        // concatenation does.
        NSMessage req = NetSignAgentUtil.createMessage(standard + "DetachedSignProcessor");
        req.setPlainText(origBytes);
        req.setSignCertDN(dn);
        req.setApiPasswd(this.pwd);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("unstandardDettachedSign{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("unstandardDettachedSign{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return Base64.encode(res.getCryptoText());
            }
        }
    }

    /**
     * 不标准的分离验签<br>
     *
     * @param origBytes 原文
     * @param signedStr 签名值（BASE64）
     * @param standard 非标签名的服务名前缀
     * @return GenericCertificate 签名证书信息
     */
    public GenericCertificate unstandardDettachedVerify(byte[] origBytes, String signedStr, String standard) {
        logString("unstandardDettachedVerify{origBytes:" + origBytes + ";certStr:" + signedStr + "}");
        // Uses the same prefix rule with DetachedVerifyProcessor. Otherwise it follows
        // dettachedVerify, returning the signer certificate, but without printing the server
        // message.
        if (origBytes == null || signedStr == null || "".equals(signedStr)) {
            this.code = -1026;
            return null;
        } else {
            NSMessage req = NetSignAgentUtil.createMessage(standard + "DetachedVerifyProcessor");
            req.setCryptoText(Base64.decode(signedStr));
            req.setPlainText(origBytes);
            req.setTransCert(true);
            NSMessage res = this.sendMsg(req);
            if (res == null) {
                logString("unstandardDettachedVerify{connect to server failed}");
                return null;
            } else {
                this.code = res.getResult();
                logString("unstandardDettachedVerify{returnCode:" + this.code + "}");
                if (this.code < 0) {
                    return null;
                } else {
                    X509Certificate cert = res.getCert();
                    return new GenericCertificate(cert);
                }
            }
        }
    }

    /**
     * 向服务器上传证书到服务器
     *
     * @param bankcode
     *            证书唯一标识（DN）
     * @param cert
     *            证书
     * @return 成功时返回true，失败时返回false，错误码存于code属性中
     */
    public boolean uploadCert(String bankcode, X509Certificate cert) {
        // The concatenation calls the certificate's toString even when debugging is off, because
        // the string is built before logString checks the flag. Any exception from that call is
        // caught so logging cannot stop the upload.
        try {
            logString("uploadCert{bankcode:" + bankcode + ";cert:" + cert + "}");
        } catch (Exception x) {
            logString("uploadCert{bankcode:" + bankcode + ")");
        }
        // A null certificate returns false without setting code, so code still holds the previous
        // call's value. CUPSTCDecryptAndVerify adds its own check for this case.
        if (cert == null) {
            return false;
        }
        // bankcode travels in the bankID field, next to the certificate and the password digest.
        NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
        req.setCert(cert);
        req.setBankID(bankcode);
        req.setApiPasswd(this.pwd);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("uploadCert{connect to server failed}");
            return false;
        } else {
            this.code = res.getResult();
            logString("uploadCert{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 向多台服务器发送上传证书命令<br>
     *
     * @param bankcode
     *            证书唯一标识（DN）
     * @param cert
     *            证书
     * @return 操作结果的数组，数组中索引号与列表中服务器的索引位置一致，没有应答的服务器对应值为0
     */
    public int[] uploadCert2AllServices(String bankcode, X509Certificate cert) {
        try {
            logString("uploadCert{bankcode:" + bankcode + ";cert:" + cert + "}");
        } catch (Exception x) {
            logString("uploadCert{bankcode:" + bankcode + ")");
        }
        // Unlike uploadCert, a null certificate returns null with -1026. As with the other
        // all-services calls, no password is attached and code ignores the replies.
        if (cert == null) {
            this.code = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
        req.setCert(cert);
        req.setBankID(bankcode);
        NSMessageOpt[] resps = cm.sendAll(req);
        int[] results = new int[resps.length];
        for (int i = 0; i < results.length; i++) {
            if (resps[i] != null) {
                results[i] = resps[i].getResult();
            }
        }
        return results;
    }

    /**
     * 制作数字信封
     *
     * @param encCert
     *            用来加密数字信封的证书
     * @param sAlg 对称加密方法
     * @param plainText 原文
     * @return 成功返回数字信封值(base64)，失败返回null
     */
    public String makeEnvelope(X509Certificate encCert, String sAlg, byte[] plainText) {
        // Sets no password and performs no local argument checks; the symmetric algorithm name
        // goes to the server unchecked.
        NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
        req.setPlainText(plainText);
        req.setTransCert(true);
        // Tries NetSignAgentUtil.transcertificate first; on NetSignAgentException the caller's
        // certificate is sent unchanged. Other exceptions propagate to the caller.
        try {
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        } catch (NetSignAgentException e) {
            req.setCert(encCert);
        }
        req.setSymmetricalAlg(sAlg);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("makeEnvelope {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("makeEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return Base64.encode(res.getCryptoText());
            }
        }
    }

    /**
     * 制作数字信封
     *
     * @param subject
     *            用来加密数字信封的证书SUBJECT
     * @param sAlg 对称加密方法
     * @param plainText 原文
     * @return 成功返回数字信封值(base64)，失败返回null
     */
    public String makeEnvelope(byte[] plainText, String subject, String sAlg) {
        // The argument order differs from the certificate overload. The encryption certificate is
        // fetched by subject through getGenericCertificate and only its first element is used.
        // When the lookup fails, null is returned and code holds the lookup's value.
        GenericCertificate[] certs = getGenericCertificate(subject);
        if (certs != null) {
            return makeEnvelope(certs[0].getCert(), sAlg, plainText);
        } else {
            return null;
        }
    }

    /**
     * 制作带签名数字信封
     *
     * @param signSubject
     *            签名证书SUBJECT
     * @param encCert
     *            用来加密数字信封的证书
     * @param digestAlg 摘要(必需)
     * @param sAlg 对称加密方法(必需)
     * @param plainText 原文
     * @return 成功返回数字信封值(base64)，失败返回null
     */
    public String makeMSEnvelope(String signSubject, X509Certificate encCert, String digestAlg, String sAlg,
            byte[] plainText) {
        NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
        // plainBytes refers to the caller's array itself. The request adds signSubject as the
        // signing DN and the digest algorithm to what makeEnvelope sends.
        byte[] plainBytes = plainText;
        req.setPlainText(plainBytes);
        req.setTransCert(true);
        // Uses the same certificate conversion with fallback as makeEnvelope.
        try {
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        } catch (NetSignAgentException e) {
            req.setCert(encCert);
        }
        req.setSignCertDN(signSubject);
        req.setSymmetricalAlg(sAlg);
        req.setDigestAlg(digestAlg);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("makeMSEnvelope {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("makeMSEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return Base64.encode(res.getCryptoText());
            }
        }
    }

    /**
     * 制作带签名数字信封
     *
     * @param signSubject
     *            签名证书SUBJECT
     * @param encSubject
     *            用来加密数字信封的证书SUBJECT
     * @param digestAlg 摘要(必需)
     * @param sAlg 对称加密方法(必需)
     * @param plainText 原文
     * @return 成功返回数字信封值(base64)，失败返回null
     */
    public String makeMSEnvelope(byte[] plainText, String signSubject, String encSubject, String digestAlg, String sAlg) {
        // Same lookup pattern as makeEnvelope(byte[],String,String); the found certificate is
        // passed as encCert to the certificate overload.
        GenericCertificate[] certs = getGenericCertificate(encSubject);
        if (certs != null) {
            return makeMSEnvelope(signSubject, certs[0].getCert(), digestAlg, sAlg, plainText);
        } else {
            return null;
        }
    }

    /**
     * 解密数字信封，对对称加密方法无要求
     *
     * @param encText
     *            数字信封值(base64)
     * @param subject
     *            用来解密数字信封的证书的DN
     * @return 由解密后的原文和加密证书构成的数组，索引0值是原文(base64)，索引1值是加密证书
     */
    public Object[] decryptEnvelope(String encText, String subject) {
        // The ciphertext is decoded from Base64, and the subject travels as encCertDN to select
        // the decrypting key.
        NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
        byte[] encBytes = null;
        encBytes = Base64.decode(encText);
        req.setCryptoText(encBytes);
        req.setEncCertDN(subject);
        NSMessageOpt res = this.sendMsg(req);
        if (res == null) {
            logString("decryptEnvelope {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("decryptEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                // The reply carries the recipient certificate's details as separate fields rather
                // than as a certificate, so a GenericCertificate is assembled field by field. The
                // plaintext is returned Base64-encoded at index 0, not as bytes.
                GenericCertificate genCert = new GenericCertificate();
                genCert.setSubject(res.getEncSubject());
                genCert.setSer_number(res.getEncSerNumber());
                genCert.setIssuer_subject(res.getEncIssuerSubject());
                genCert.setStart_time(res.getEncStartTime());
                genCert.setEnd_time(res.getEncEndtime());
                return new Object[] { Base64.encode(res.getPlainText()), genCert };
            }
        }
    }

    /**
     * 解密带签名数字信封，对对称加密方法无要求
     *
     * @param encText 数字信封值(base64)
     * @param subject 用来解密数字信封的证书的DN
     * @return 由解密后的原文和加密证书以及签名证书构成的数组，索引0值是原文(base64)，索引1值是加密证书，索引2值是签名证书
     */
    public Object[] decryptMSEnvelope(String encText, String subject) {
        // Passes null as the digest algorithm to the three-argument form.
        return decryptMSEnvelope(encText, subject, null);
    }

    /**
     * 解密带签名数字信封，对对称加密方法无要求
     *
     * @param encText
     *            数字信封值(base64)
     * @param subject
     *            用来解密数字信封的证书的DN
     * @param digestAlg
     *            摘要算法
     * @return 由解密后的原文和加密证书以及签名证书构成的数组，索引0值是原文(base64)，索引1值是加密证书，索引2值是签名证书
     */
    public Object[] decryptMSEnvelope(String encText, String subject, String digestAlg) {
        NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
        byte[] encBytes = Base64.decode(encText);
        req.setCryptoText(encBytes);
        req.setEncCertDN(subject);
        req.setDigestAlg(digestAlg);
        NSMessageOpt res = this.sendMsg(req);
        if (res == null) {
            logString("decryptMSEnvelope {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("decryptMSEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                // Result layout: index 0 is the Base64 plaintext, index 1 the recipient
                // certificate's fields, and index 2 the signer certificate's fields, each
                // assembled from separate reply fields.
                GenericCertificate genCertEnc = new GenericCertificate();
                genCertEnc.setSubject(res.getEncSubject());
                genCertEnc.setSer_number(res.getEncSerNumber());
                genCertEnc.setIssuer_subject(res.getEncIssuerSubject());
                genCertEnc.setStart_time(res.getEncStartTime());
                genCertEnc.setEnd_time(res.getEncEndtime());
                GenericCertificate genCertSign = new GenericCertificate();
                genCertSign.setSubject(res.getSignSubject());
                genCertSign.setSer_number(res.getSignSerNumber());
                genCertSign.setIssuer_subject(res.getSignIssuerSubject());
                genCertSign.setStart_time(res.getSignStartTime());
                genCertSign.setEnd_time(res.getSignEndtime());
                return new Object[] { Base64.encode(res.getPlainText()), genCertEnc, genCertSign };
            }
        }
    }

    /**
     * 使用原始(RAW)方法签名。
     *
     * @param origBytes
     *            明文数据
     * @param dn
     *            签名证书的DN。之所以叫dn，其实就是key的库中的唯一标识
     * @param digestAlg
     *            摘要算法
     * @return 失败时返回null。否则返回用BASE64进行编码的数字信封值。
     */
    public String rawSign(byte[] origBytes, String dn, String digestAlg) {
        logString("rawSign{origBytes:" + origBytes + ";dn:" + dn + "}");
        if (origBytes == null) {
            this.code = -1026;
            return null;
        }
        // Same as rawSign(byte[],String) plus the digest algorithm. CUPBCPRawSign, CUPSTCRawSign
        // and CUPCQPEncryptAndSign all sign through this overload.
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
        req.setPlainText(origBytes);
        req.setSignCertDN(dn);
        req.setApiPasswd(this.pwd);
        req.setDigestAlg(digestAlg);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("rawSign{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("rawSign{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                byte[] signed = res.getCryptoText();
                return Base64.encode(signed);
            }
        }
    }

    /**
     * 使用原始(RAW)方法验签。
     *
     * @param origBytes
     *            明文数据
     * @param signedStr
     *            BASE64编码格式的数字信封
     * @param dn
     *            签名证书的DN。之所以叫dn，其实就是key的库中的唯一标识
     * @param digestAlg
     *            摘要算法
     * @return 失败时返回false
     */
    public boolean rawVerify(byte[] origBytes, String signedStr, String dn, String digestAlg) {
        logString("rawVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + ";dn:" + dn + "}");
        if (origBytes == null || signedStr == null || "".equals(signedStr) || dn == null || "".equals(dn)) {
            this.code = -1026;
            return false;
        } else {
            // Digest-aware form of rawVerify, used by CUPBCPRawVerify, CUPSTCRawVerify and
            // CUPCQPDecryptAndVerify. As in every verify call, no password is sent.
            NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
            req.setCryptoText(Base64.decode(signedStr));
            req.setPlainText(origBytes);
            req.setSignCertDN(dn);
            req.setDigestAlg(digestAlg);
            NSMessageOpt res = this.sendMsg(req);
            if (res == null) {
                logString("rawSign{connect to server failed}");
                return false;
            } else {
                this.code = res.getResult();
                logString("rawVerify{returnCode:" + this.code + "}");
                if (this.code < 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * 制作网联批量数字信封
     *
     * @param plainText
     * @param dn
     *            用来加密数字信封的证书DN
     * @param encAlg
     *            加密算法
     * @return 成功返回数字信封值(base64)，失败返回null
     */
    public String[] makeWangLianEnvelope(byte[][] plainText, String dn, String encAlg) {
        NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");

        String plainLength = "";
        byte[] allPlain = null;
        // A null or empty batch gets -1027 before any request.
        if (plainText == null || plainText.length == 0) {
            this.code = -1027;
            return null;
        }
        // Null entries are replaced in the caller's own array by empty arrays, so each contributes
        // length 0 to the list.
        for (int i = 0; i < plainText.length; i++) {
            if (plainText[i] == null) {
                plainText[i] = new byte[0];
            }
        }
        // A single entry is sent as is, and its length is written without a trailing comma, for
        // example "5". With several entries, each length is followed by a comma.
        if (plainText.length == 1) {
            allPlain = plainText[0];
            plainLength = plainText[0].length + "";
        } else {
            // Each pass allocates a larger array and copies the previous bytes followed by the
            // next entry. For entries of 3 and 5 bytes, the joined data is 8 bytes and the list is
            // "3,5,". Entry 0 is copied rather than reused, so the caller's arrays are only read.
            for (int i = 0; i < plainText.length; i++) {
                if (allPlain == null) {
                    allPlain = new byte[plainText[0].length];
                    System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
                } else {
                    byte[] tmp = allPlain;
                    allPlain = new byte[tmp.length + plainText[i].length];
                    System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
                    System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
                }
                plainLength += plainText[i].length + ",";
            }
        }

        // The comma list of lengths is the only record of where each entry ends inside the joined
        // bytes, so it travels with them in bankName.
        req.setPlainText(allPlain);
        req.setBankName(plainLength);
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("makeWangLianEnvelope {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("makeWangLianEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                // splitTextFromTransValue breaks the reply's cryptoText into parts, and each part
                // is returned in Base64; the number of parts is taken from the reply.
                byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
                String[] ret = new String[cryptoText.length];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = Base64.encode(cryptoText[i]);
                }
                return ret;
            }
        }
    }

    /**
     * 解密网联批量数字信封
     *
     * @param cryptoText
     *            数字信封值(base64)
     * @param dn
     *            用来解密数字信封的证书DN
     * @return 原文
     **/
    public byte[][] decryptWangLianEnvelope(String[] cryptoText, String dn) {
        NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
        String cryptoLength = "";
        byte[] allCrypto = null;
        // Needs at least the envelope at index 0 and one ciphertext at index 1; fewer entries give
        // -1022.
        if (cryptoText == null || cryptoText.length < 2) {
            this.code = -1022;
            return null;
        }
        for (int i = 0; i < cryptoText.length; i++) {
            // Null entries become empty strings in the caller's array before decoding.
            if (cryptoText[i] == null) {
                cryptoText[i] = "";
            }
        }
        // With exactly two entries, the list is the decoded length of the single ciphertext, for
        // example "48". Otherwise, entries from index 1 on are decoded, joined and listed with
        // trailing commas, so 16 and 32 bytes give "16,32,".
        if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = allCrypto.length + "";
        } else {
            for (int i = 1; i < cryptoText.length; i++) {
                byte[] cryptbs = Base64.decode(cryptoText[i]);
                if (allCrypto == null) {
                    allCrypto = new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength += cryptbs.length + ",";
            }
        }
        req.setEncCertDN(dn);
        // The envelope goes in cryptoText, the joined ciphertexts in hashValue and the lengths in
        // bankName. The reply plaintext is split back into one array per part.
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("decryptWangLianEnvelope {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("decryptWangLianEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
                return plainText;
            }
        }
    }

    /**
     * 制作网联大数据信封
     *
     * @param plain
     *            明文输入流
     * @param dn
     * @param encAlg
     *            加密算法
     * @param cryptoText
     *            密文输出流
     * @return 成功返回数字信封值(base64)，失败返回null，具体失败返回code确认
     */
    public String makeWangLianEnvelope(InputStream plain, String dn, String encAlg, OutputStream cryptoText) {
        // Only the envelope comes from the server; the request carries no data from the input
        // stream. The stream contents are encrypted locally into the output stream.
        NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);

        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("makeWangLianEnvelope {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("makeWangLianEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                // The reply splits into two parts. Part 0 is the envelope returned in Base64. Part
                // 1 goes to the local cipher in the argument position where the decrypting
                // overload passes the key it extracts from the opened envelope.
                byte[][] cipher = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
                String ret = Base64.encode(cipher[0]);
                try {
                    // SM4 is matched case-insensitively and uses the SM4 ECB helper. Any other
                    // name is handed to the general helper with ECB and PKCS5 padding.
                    if (encAlg.toUpperCase().equals("SM4")) {
                        NetSignAgentUtil.symmCipherSM4(plain, cryptoText, cipher[1], null, SM4ECB.ENC_MOD);
                    } else {
                        NetSignAgentUtil.symmCipher(plain, cryptoText, cipher[1], null, encAlg, "/ECB/PKCS5Padding",
                                Cipher.ENCRYPT_MODE);
                    }
                } catch (Exception e) {
                    // Any failure in the local cipher step, including a null encAlg, gives -1022
                    // and no envelope.
                    e.printStackTrace(System.out);
                    this.code = -1022;
                    return null;
                }
                return ret;
            }
        }
    }

    /**
     * 获取服务器信息
     *
     * @param type
     *            类型
     * @return 成功返回，失败返回null
     */
    public String getServerInfo(String type) {
        NSMessage req = NetSignAgentUtil.createMessage("GetServerInfoProcessor");
        // The request always carries the same fixed DN text. The reply plaintext is decoded with
        // the platform default charset.
        req.setSignCertDN("cavium");
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("getServerInfo {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("getServerInfo{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return new String(res.getPlainText());
            }
        }
    }

    /**
     * 解密网联大数据信封，结果码通过getReturnCode获取，0表示正确
     *
     * @param envelope
     * @param cryptoText
     *            密文输入流
     * @param dn
     * @param plainText
     *            明文输出流
     **/
    public void decryptWangLianEnvelope(String envelope, InputStream cryptoText, String dn, OutputStream plainText) {
        NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
        try {
            // available() serves as the emptiness test, so a stream reporting 0 bytes ready is
            // rejected with -1026. An IOException from it gives -1022.
            if (envelope == null || cryptoText == null || cryptoText.available() == 0 || plainText == null) {
                this.code = -1026;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            this.code = -1022;
            return;
        }
        // Only the envelope is sent; the ciphertext stream stays local.
        req.setEncCertDN(dn);
        req.setCryptoText(Base64.decode(envelope));
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("decryptWangLianEnvelope {connect to server failed}");
            return;
        } else {
            this.code = res.getResult();
            logString("decryptWangLianEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return;
            } else {
                // Part 0 of the reply is the opened envelope. WangLianUtil reads the symmetric
                // algorithm name from it and then the key for that algorithm.
                byte[][] plain = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
                try {
                    String encAlg = WangLianUtil.getSymmAlg(plain[0]);
                    byte[] key = WangLianUtil.getKeyInPlainEnv(plain[0], encAlg);
                    // Makes the same SM4-or-general choice as the encrypting overload, run in
                    // decrypt mode from cryptoText into plainText. Any failure here gives -1027,
                    // while success leaves the server's non-negative result in code.
                    if (encAlg.toUpperCase().equals("SM4")) {
                        NetSignAgentUtil.symmCipherSM4(cryptoText, plainText, key, null, SM4ECB.DEC_MOD);
                    } else {
                        NetSignAgentUtil.symmCipher(cryptoText, plainText, key, null, encAlg, "/ECB/PKCS5Padding",
                                Cipher.DECRYPT_MODE);
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    this.code = -1027;
                    return;
                }
            }
        }
    }

    /**
     * 制作PCAC数字信封
     *
     * @param plainText
     *            原文数组
     * @param dn
     *            用来加密数字信封的证书DN
     * @param encAlg
     *            加密算法
     * @return 成功返回数字信封值(base64)，失败返回null
     */
    public String[] makePCACEnvelope(byte[][] plainText, String dn, String encAlg) {
        NSMessage req = NetSignAgentUtil.createMessage("MakePCACTYSHEnvelopeProcessor");

        String plainLength = "";
        byte[] allPlain = null;
        // Uses the same joining and length list as makeWangLianEnvelope. There is no null check or
        // replacement here, so the array and every entry must be non-null; an empty array gives
        // -1027.
        if (plainText.length == 0) {
            this.code = -1027;
            return null;
        }
        if (plainText.length == 1) {
            allPlain = plainText[0];
            plainLength = plainText[0].length + "";
        } else {
            for (int i = 0; i < plainText.length; i++) {
                if (allPlain == null) {
                    allPlain = new byte[plainText[0].length];
                    System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
                } else {
                    byte[] tmp = allPlain;
                    allPlain = new byte[tmp.length + plainText[i].length];
                    System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
                    System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
                }
                plainLength += plainText[i].length + ",";
            }
        }

        req.setPlainText(allPlain);
        req.setBankName(plainLength);
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("makePCACEnvelope{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("makePCACEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
                String[] ret = new String[cryptoText.length];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = Base64.encode(cryptoText[i]);
                }
                return ret;
            }
        }
    }

    /**
     * 解密PCAC数字信封
     *
     * @param cryptoText
     *            BASE64编码的数组，索引0为信封，其余为密文
     * @param dn
     *            用来解密数字信封的证书DN
     * @param encAlg
     *            加密算法
     * @return plaintext
     */
    public byte[][] decryptPCACEnvelope(String[] cryptoText, String dn, String encAlg) {
        NSMessage req = NetSignAgentUtil.createMessage("DecryptPCACTYSHEnvelopeProcessor");
        String cryptoLength = "";
        byte[] allCrypto = null;
        // Uses the same layout as decryptWangLianEnvelope, with the envelope at index 0 and
        // ciphertexts after it, and adds the algorithm name in symmetricalAlg. The array and its
        // entries must be non-null; fewer than two entries give -1022.
        if (cryptoText.length < 2) {
            this.code = -1022;
            return null;
        }
        if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = allCrypto.length + "";
        } else {
            for (int i = 1; i < cryptoText.length; i++) {
                byte[] cryptbs = Base64.decode(cryptoText[i]);
                if (allCrypto == null) {
                    allCrypto = new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength += cryptbs.length + ",";
            }
        }
        req.setEncCertDN(dn);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setSymmetricalAlg(encAlg);
        req.setBankName(cryptoLength);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("decryptPCACEnvelope {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("decryptPCACEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
                return plainText;
            }
        }
    }

    /**
     * 对摘要进行签名
     *
     * @param digest
     *            摘要
     * @param dn
     * @param digestAlg
     *            摘要算法
     * @return 失败时返回null。否则返回用BASE64进行编码的签名值。
     */
    public String rawSignHash(byte[] digest, String dn, String digestAlg) {
        logString("rawSignHash{origBytes:" + digest + ";dn:" + dn + "}");
        // The caller supplies the digest itself, and digestAlg names the algorithm that produced
        // it. Only a null digest is rejected locally; the password digest is attached.
        if (digest == null) {
            this.code = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);
        req.setApiPasswd(this.pwd);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("rawSign{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("rawSign{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                byte[] signed = res.getCryptoText();
                return Base64.encode(signed);
            }
        }
    }

    /**
     * 摘要验证
     *
     * @param digest
     *            摘要
     * @param signedStr
     *            签名值
     * @param dn
     * @param digestAlg
     *            摘要算法
     * @return
     */
    public boolean rawVerifyHash(byte[] digest, String signedStr, String dn, String digestAlg) {
        logString("rawVerifyHash{origBytes:" + digest + ";signedStr:" + signedStr + ";dn:" + dn + "}");
        // Counterpart of rawSignHash. Data, signature and dn must be present, and no password is
        // sent.
        if (digest == null || signedStr == null || "".equals(signedStr) || dn == null || "".equals(dn)) {
            this.code = -1026;
            return false;
        } else {
            NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
            req.setCryptoText(Base64.decode(signedStr));
            req.setPlainText(digest);
            req.setSignCertDN(dn);
            req.setDigestAlg(digestAlg);
            NSMessageOpt res = this.sendMsg(req);
            if (res == null) {
                logString("rawVerifyHash{connect to server failed}");
                return false;
            } else {
                this.code = res.getResult();
                logString("rawVerifyHash{returnCode:" + this.code + "}");
                if (this.code < 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * 中国网联签名，添加用户密码验证，使用非标服务。
     *
     * @param plain 原文
     * @param dn 证书dn
     * @param digestAlg
     *            摘要算法，0:SHA256,1:SM3，非SM3时使用SHA256
     * @return 返回原文摘要SHA256/SM3过后的签名
     */
    public String CUPNCPRawSign(byte[] plain, String dn, String digestAlg) {
        logString("CUPNCPRawSign{plain:" + plain + ";digestAlg:" + digestAlg + ";dn:" + dn + "}");
        // digestAlg must be non-empty, but dn is not checked locally.
        if (plain == null || digestAlg == null || "".equals(digestAlg)) {
            this.code = -1026;
            return null;
        }
        // The name is uppercased before the aliases are applied, so "0" becomes SHA256, "1" and
        // "sm3" become SM3, and "sha-256" becomes SHA256. The checks run in sequence, so later
        // ones see earlier replacements.
        digestAlg = digestAlg.toUpperCase();
        if (digestAlg.equals("0")) {
            digestAlg = "SHA256";
        }
        if (digestAlg.equals("1")) {
            digestAlg = "SM3";
        }
        if (digestAlg.equals("SHA-256")) {
            digestAlg = "SHA256";
        }

        byte[] digest = null;
        // The digest is computed locally: SM3 through the SM3 helper, and every other name through
        // SHA256 from the provider registered in the static block. A name such as "SHA1" therefore
        // still yields a SHA256 digest while "SHA1" is what the request names. Failure to get that
        // digest gives -100101.
        if (digestAlg.equals("SM3")) {
            digest = SM3.SM3Digest(plain);
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) {
                e.printStackTrace();
                this.code = -100101;
                return null;
            }
        }

        // Only the 32-byte digest is sent, with the password digest and the normalised algorithm
        // name, to a processor separate from RAWSignProcessor.
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawSignProcessor");
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setApiPasswd(this.pwd);
        req.setDigestAlg(digestAlg);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("rawSign{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("rawSign{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                byte[] signed = res.getCryptoText();
                return Base64.encode(signed);
            }
        }
    }

    /**
     * 中国网联验签，和RAW的区别是使用非标准API，支持0和1，即SHA256和SM3
     *
     * @param plain
     *            原文
     * @param signature
     *            签名值
     * @param dn  证书dn
     * @param digestAlg
     *            摘要算法，0:SHA256,1:SM3，非SM3时使用SHA256
     * @return
     */
    public boolean CUPNCPRawVerify(byte[] plain, String signature, String dn, String digestAlg) {
        logString("CUPNCPRawVerify{plain:" + plain + ";digestAlg:" + digestAlg + ";dn:" + dn + "}");
        // Applies the same alias handling and local digest as CUPNCPRawSign before verifying. Like
        // CUPNCPRawSign, it does not check dn locally, unlike rawVerify.
        if (plain == null || digestAlg == null || "".equals(digestAlg) || signature == null || "".equals(signature)) {
            this.code = -1026;
            return false;
        }
        digestAlg = digestAlg.toUpperCase();
        if (digestAlg.equals("0")) {
            digestAlg = "SHA256";
        }
        if (digestAlg.equals("1")) {
            digestAlg = "SM3";
        }
        if (digestAlg.equals("SHA-256")) {
            digestAlg = "SHA256";
        }

        byte[] digest = null;
        if (digestAlg.equals("SM3")) {
            digest = SM3.SM3Digest(plain);
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) {
                e.printStackTrace();
                this.code = -100101;
                return false;
            }
        }

        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawVerifyProcessor");
        req.setCryptoText(Base64.decode(signature));
        req.setPlainText(digest);
        req.setSignCertDN(dn);
        req.setDigestAlg(digestAlg);
        NSMessageOpt res = this.sendMsg(req);
        if (res == null) {
            logString("rawSign{connect to server failed}");
            return false;
        } else {
            this.code = res.getResult();
            logString("rawVerify{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 中国网联加密,非标准api
     *
     * @param plain
     *            明文数据
     * @param subject
     *            加密证书的subject
     * @param encAlg
     *            加密算法，0:DESede,1:SM4
     * @return 失败时返回null。否则返回用BASE64进行编码的数字信封值。
     */
    public String[] CUPNCPEncrypt(byte[] plain, String subject, String encAlg) {
        if (plain == null || subject == null || "".equals(subject)) {
            this.code = -1026;
            return null;
        }
        // "0" and "1" map to DESEde and SM4; any other value, null included, is sent as given.
        if ("0".equals(encAlg)) {
            encAlg = "DESEde";
        }
        if ("1".equals(encAlg)) {
            encAlg = "SM4";
        }
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPEncryptProcessor");
        req.setPlainText(plain);
        req.setEncCertDN(subject);
        req.setSymmetricalAlg(encAlg);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("CUPNCPEncrypt {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("CUPNCPEncrypt{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                // The reply is split into parts and each is returned in Base64. CUPNCPDecrypt
                // takes them back in the same order.
                byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
                String[] ret = new String[cryptoText.length];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = Base64.encode(cryptoText[i]);
                }
                return ret;
            }
        }
    }

    /**
     * 中国网联对称解密，非标准应用
     *
     * @param cryptoText
     *            数字信封值(base64)
     * @param subject
     *            加密证书的Subject
     * @param encAlg
     *            算法
     * @return
     */
    public byte[] CUPNCPDecrypt(String[] cryptoText, String subject, String encAlg) {
        // Needs at least two parts. Part 0 goes in cryptoText and part 1 in hashValue, and further
        // parts are ignored. The plaintext comes back as raw bytes, not Base64.
        if (cryptoText == null || subject == null || "".equals(subject) || cryptoText.length < 2) {
            this.code = -1026;
            return null;
        }
        if ("0".equals(encAlg)) {
            encAlg = "DESEde";
        }
        if ("1".equals(encAlg)) {
            encAlg = "SM4";
        }
        NSMessage req = NetSignAgentUtil.createMessage("CUPNCPDecryptProcessor");
        req.setEncCertDN(subject);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(Base64.decode(cryptoText[1]));
        req.setSymmetricalAlg(encAlg);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("CUPNCPDecrypt {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("CUPNCPDecrypt{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return res.getPlainText();
            }
        }
    }

    /**
     * 中国银联签名：预处理数据（将原文用摘要算法做摘要并在hex后转成byte数组）
     *
     * @param plain
     *            原文
     * @param certID
     *            证书或密钥库标签
     * @param digestAlg
     *            摘要算法(默认SHA1)
     * @return 签名值(base64)
     */
    public String CUPBCPRawSign(byte[] plain, String certID, String digestAlg) {
        // Only an empty certID is rejected here. A null one passes to rawSign, whose own checks do
        // not look at dn.
        if (plain == null || "".equals(certID)) {
            this.code = -1026;
            return null;
        }
        // A null digest algorithm defaults to SHA1. Other names are uppercased, so "sm3" selects
        // the SM3 helper.
        digestAlg = (digestAlg == null ? "SHA1" : digestAlg.toUpperCase());
        // The digest is turned into hex text, and the bytes of those characters are what rawSign
        // signs: SHA1's 20 bytes become 40 hex characters, that is 40 bytes. If the digest fails,
        // tbs is null and rawSign's null check replaces -100101 with -1026.
        byte[] tbs = getCUPBCPPlain(plain, digestAlg);
        return rawSign(tbs, certID, digestAlg);
    }

    /**
     * 中国银联验证数据,其他要求同上
     *
     * @param plain 原文
     * @param signature 签名值(base64)
     * @param certID
     *            证书或密钥库标签
     * @param digestAlg
     *            摘要算法
     * @return 验签成功返回true
     */
    public boolean CUPBCPRawVerify(byte[] plain, String signature, String certID, String digestAlg) {
        // Must rebuild exactly the hex text that CUPBCPRawSign signed, so both sides have to use
        // the same digest algorithm; the default here is SHA1 as well.
        if (plain == null || "".equals(certID) || signature == null || "".equals(signature)) {
            this.code = -1026;
            return false;
        }
        digestAlg = (digestAlg == null ? "SHA1" : digestAlg.toUpperCase());
        byte[] tbs = getCUPBCPPlain(plain, digestAlg);
        return rawVerify(tbs, signature, certID, digestAlg);
    }

    /**
     * Non-SM3 names go to MessageDigest with the provider from the static block, so the name must
     * be one that provider knows. The hex string's bytes use the platform default charset.
     */
    private byte[] getCUPBCPPlain(byte[] plain, String digestAlg) {
        byte[] digest = null;
        if ("SM3".equals(digestAlg)) {
            digest = SM3.SM3Digest(plain);
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance(digestAlg, "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) {
                e.printStackTrace();
                this.code = -100101;
                return null;
            }
        }
        return ((Utils.toHexString(digest)).getBytes());
    }

    /**
     * 中国银联加密，RSA_PKCS1_PADDING
     *
     * @param plain 原文
     * @param certID 证书或密钥库标签
     * @return base64编码后的加密值
     */
    public String CUPBCPEncrypt(byte[] plain, String certID) {
        // Encrypts with the certificate named certID using PKCS1 padding and returns Base64. The
        // argument checks happen in asymmEncrypt.
        byte[] cipher = asymmEncrypt(plain, "/ECB/PKCS1Padding", certID);
        if (cipher != null) {
            return Base64.encode(cipher);
        } else {
            return null;
        }
    }

    /**
     * 中国银联解密
     *
     * @param cryptoText
     *            加密值(base64)
     * @param certID
     *            证书或密钥库标签
     * @return 解密结果
     */
    public byte[] CUPBCPDecrypt(String cryptoText, String certID) {
        // Checks the Base64 text itself before decoding and leaves the remaining checks to
        // asymmDecrypt.
        if (cryptoText == null || cryptoText.length() == 0 || "".equals(certID)) {
            this.code = -1026;
            return null;
        }
        return asymmDecrypt(Base64.decode(cryptoText), "/ECB/PKCS1Padding", certID);
    }

    /**
     * 金融标准签名：预处理数据 (将原文用摘要算法做摘要后转成大写HEX格式)
     *
     * @param plain
     *            原文
     * @param certID "cupstc"或SubjectName
     * @param digestAlg
     *            摘要算法(默认SHA256)
     * @return 签名值(base64)
     */
    public String CUPSTCRawSign(byte[] plain, String certID, String digestAlg) {
        if (plain == null || "".equals(certID)) {
            this.code = -1026;
            return null;
        }
        // The default is SHA256 and the hex is uppercased, so a SHA256 digest becomes 64 uppercase
        // hex characters, 64 bytes, handed to rawSign. Unlike CUPBCPRawSign, a failed digest
        // returns null here and keeps -100101.
        digestAlg = (digestAlg == null ? "SHA256" : digestAlg.toUpperCase());
        byte[] tbs = getCUPSTCPlain(plain, digestAlg);
        if (null == tbs) {
            return null;
        }
        return rawSign(tbs, certID, digestAlg);
    }
    /**
     * Same as getCUPBCPPlain except that the hex string is uppercased. Signer and verifier must
     * both use this form, because the bytes of lowercase hex differ.
     */
    private byte[] getCUPSTCPlain(byte[] plain, String digestAlg) {
        byte[] digest = null;
        if ("SM3".equals(digestAlg)) {
            digest = SM3.SM3Digest(plain);
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance(digestAlg, "INFOSEC");
                digest = md.digest(plain);
            } catch (Exception e) {
                e.printStackTrace();
                this.code = -100101;
                return null;
            }
        }
        return ((Utils.toHexString(digest).toUpperCase()).getBytes());
    }

    /**
     * 金融标准验证数据,其他要求同上
     *
     * @param plain
     *            原文
     * @param signature
     *            签名值(base64)
     * @param certID "cupstc"或SubjectName
     * @param digestAlg
     *            摘要算法
     * @return 验签成功返回true
     */
    public boolean CUPSTCRawVerify(byte[] plain, String signature, String certID, String digestAlg) {
        if (plain == null || "".equals(certID) || signature == null || "".equals(signature)) {
            this.code = -1026;
            return false;
        }
        // Rebuilds the same uppercase hex text before verifying; a failed digest returns false
        // with -100101.
        digestAlg = (digestAlg == null ? "SHA256" : digestAlg.toUpperCase());
        byte[] tbs = getCUPSTCPlain(plain, digestAlg);
        if (null == tbs) {
            return false;
        }
        return rawVerify(tbs, signature, certID, digestAlg);
    }

    /**
     * 金融标准加密
     *
     * @param plain 原文
     * @param keyType
     *            密钥类型1=PIN密钥 3=传输密钥
     * @return 加密值(base64)
     */
    public String CUPSTCEncrypt(byte[] plain, String keyType) {
        // Only "1" and "3" are accepted; other types get -1050. The server encrypts with the key
        // stored under the fixed label, in ECB mode without padding.
        if (keyType == null || !("1".equals(keyType) || "3".equals(keyType))) {
            this.code = -1050;
            return null;
        }
        String keylabel = ("1".equals(keyType) ? "cupstcpinkey" : "cupstctranskey");
        byte[] enced = this.symmEncrypt(plain, keylabel, "/ECB/NoPadding");
        if (enced != null) {
            return (Base64.encode(enced));
        } else {
            return null;
        }
    }

    /**
     * 金融标准解密，先用原密钥解密，结果不正确时再用备份密钥(.bak)解密。
     *
     * @param cryptoText
     *            加密值(base64)
     * @param keyType
     *            密钥类型1=PIN密钥 3=传输密钥
     * @return 解密结果
     */
    public byte[] CUPSTCDecrypt(String cryptoText, String keyType) {
        if (keyType == null || !("1".equals(keyType) || "3".equals(keyType))) {
            this.code = -1050;
            return null;
        }
        String keylabel = ("1".equals(keyType) ? "cupstcpinkey" : "cupstctranskey");
        // A result counts as correct only if, decoded with the platform charset and trimmed, it
        // starts with "{". Decrypting with a wrong key produces bytes that fail this test, which
        // triggers the fallback.
        byte[] deced = this.symmDecrypt(Base64.decode(cryptoText), keylabel, "/ECB/NoPadding");
        if (deced != null && checkCUPSTCDATA(deced)) {
            return deced;
        } else {
            // 解密不成功，改用备份密钥
            deced = this.symmDecrypt(Base64.decode(cryptoText), keylabel + ".bak", "/ECB/NoPadding");
            // The fallback label is the primary label plus ".bak", for example
            // "cupstctranskey.bak". If that decrypt returns null, null is returned with
            // symmDecrypt's code; if it decrypts but fails the check, -1014 is set.
            if (deced != null) {
                if (checkCUPSTCDATA(deced)) {
                    return deced;
                } else {
                    this.code = -1014;
                    return null;
                }
            }
        }
        return null;
    }

    private boolean checkCUPSTCDATA(byte[] decData) {
        // String.trim strips leading and trailing characters up to and including the space
        // character, so spaces or zero bytes around the JSON pass the check. An empty result fails
        // it.
        String str = new String(decData).trim();
        if (str.startsWith("{")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 金融标准工作密钥加密
     *
     * @param keyText 工作密钥
     * @param certID  "cupstc"或SubjectName
     * @return 加密值(base64)
     */
    public String CUPSTCEncryptWorkingKey(String keyText, String certID) {
        byte[] plainText = null;
        // keyText is converted with the platform default charset; a null keyText throws
        // NullPointerException.
        plainText = keyText.getBytes();
        byte[] enced = this.asymmEncrypt(plainText, "/ECB/PKCS1Padding", certID);
        if (enced != null) {
            return Base64.encode(enced);
        } else {
            return null;
        }
    }

    /**
     * 金融标准工作密钥解密
     *
     * @param cryptoText
     *            加密值(base64)
     * @param certID  "cupstc"或SubjectName
     * @return 解密明文
     */
    public String CUPSTCDecryptWorkingKey(String cryptoText, String certID) {
        // The decrypted bytes become a String in the platform default charset, mirroring
        // CUPSTCEncryptWorkingKey.
        byte[] deced = this.asymmDecrypt(Base64.decode(cryptoText), "/ECB/PKCS1Padding", certID);
        if (deced != null) {
            return new String(deced);
        } else {
            return null;
        }
    }

    /**
     * 金融标准密钥重载，未实现，总是返回false
     *
     * @param keytype 密钥类型
     * @return false
     */
    public boolean CUPSTCRenewKey(String keytype) {
        // Leaves code untouched, so getReturnCode still shows the previous call's result.
        return false;
    }

    /**
     * 金融标准工作密钥下载
     *
     * @param key
     *            工作密钥
     * @param keytype
     *            密钥类型1=PIN密钥 3=传输密钥
     * @return 成功返回true
     */
    public boolean CUPSTCSetWorkingKey(String key, String keytype) {
        if (key == null || key.length() == 0 || keytype == null || "".equals(keytype)) {
            this.code = -1026;
            return false;
        }
        if (!("1".equals(keytype) || "3".equals(keytype))) {
            this.code = -1050;
            return false;
        }
        // Odd-length hex gets a leading 0 so it splits into whole bytes: "ABC" becomes "0ABC",
        // with an expected length of 2 bytes.
        if (key.length() % 2 == 1) {
            key = "0" + key;
        }
        // BigInteger drops leading zero bytes and may add a sign byte, so the array is resized to
        // exactly half the hex length. "0001" parses to [01] and is padded to [00 01]; "FF" parses
        // to [00 FF] and only its last byte [FF] is kept. Non-hex characters throw
        // NumberFormatException out of the method.
        byte[] keyData = new BigInteger(key, 16).toByteArray();
        if (keyData.length != key.length() / 2) {
            byte[] tmp = new byte[key.length() / 2];
            if (keyData.length > tmp.length) {
                System.arraycopy(keyData, keyData.length - tmp.length, tmp, 0, tmp.length);
            } else {
                System.arraycopy(keyData, 0, tmp, tmp.length - keyData.length, keyData.length);
            }
            keyData = tmp;
        }
        // The key is stored as DESede with a backup requested; its length is not compared with a
        // DESede key size here.
        if ("1".equals(keytype)) {
            return setWorkingKey("cupstcpinkey", keyData, "DESEde", true);
        } else {
            return setWorkingKey("cupstctranskey", keyData, "DESEde", true);
        }
    }

    /**
     * 下载工作密钥
     *
     * @param keyLabel
     *            密钥标签
     * @param key 密钥值(DESEDE 24字节，AES 16或32字节)
     * @param keyType 类型（DESEDE,AES,SM4或16进制的算法标识）
     * @param needBackup
     *            是否需要备份
     * @return 成功返回true
     */

    public boolean setWorkingKey(String keyLabel, byte[] key, String keyType, boolean needBackup) {
        // Only the key bytes and the algorithm are checked. keyLabel is not validated here; only
        // the three-argument CUPSTCSetWorkingKey checks a caller-chosen label.
        if (key == null || key.length == 0 || keyType == null || "".equals(keyType)) {
            this.code = -1026;
            return false;
        }
        NSMessage req = NetSignAgentUtil.createMessage("SetSymmKeyProcessor");
        // The label travels in bankID, the algorithm in symmetricalAlg, the key bytes in plainText
        // and the backup flag in transCert.
        req.setBankID(keyLabel);
        req.setSymmetricalAlg(keyType);
        req.setPlainText(key);
        req.setTransCert(needBackup);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("setWorkingKey{connect to server failed}");
            return false;
        } else {
            this.code = res.getResult();
            logString("setWorkingKey{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 非对称加密
     *
     * @param plain 原文
     * @param modAndPadding 加密模式和填充模式例如"/ECB/PKCS1Padding"
     * @param certID
     *            加密证书的标识
     * @return 密文
     */
    public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID) {
        // Only an empty certID is rejected; a null one is sent.
        if (plain == null || plain.length == 0 || "".equals(certID) || modAndPadding == null || "".equals(modAndPadding)) {
            this.code = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
        // The direction travels in bankID and the mode-and-padding string in symmetricalAlg.
        // asymmDecrypt uses the same processor with "dec".
        req.setBankID("enc"); // 加密。其他选项是"dec"
        req.setSymmetricalAlg(modAndPadding);
        req.setPlainText(plain);
        req.setEncCertDN(certID);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("asymmEncrypt{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("asymmEncrypt{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return res.getCryptoText();
            }
        }
    }

    /**
     * 非对称解密
     *
     * @param cryptoText 密文
     * @param modAndPadding 加密模式和填充模式例如"/ECB/PKCS1Padding"
     * @param certID
     *            解密证书的标识
     * @return 明文
     */
    public byte[] asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID) {
        // Mirrors asymmEncrypt: the ciphertext goes in cryptoText and the result is read from
        // plainText.
        if (cryptoText == null || cryptoText.length == 0 || "".equals(certID) || modAndPadding == null || "".equals(modAndPadding)) {
            this.code = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
        req.setBankID("dec");
        req.setSymmetricalAlg(modAndPadding);
        req.setCryptoText(cryptoText);
        req.setEncCertDN(certID);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("asymmDecrypt{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("asymmDecrypt{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return res.getPlainText();
            }
        }
    }

    /**
     * 对称加密
     *
     * @param plainText 原文
     * @param key
     *            密钥
     * @param symmetricalAlg
     *            对称算法
     * @param modAndPadding
     *            算法模式和填充，如“/ECB/NoPadding”
     * @return 加密后的密文
     */
    public byte[] symmEncrypt(byte[] plainText, byte[] key, String symmetricalAlg, String modAndPadding) {
        // symmetricalAlg may be null; only the data, key and mode are checked.
        if (plainText == null || plainText.length == 0 || key == null || key.length == 0 || modAndPadding == null
                || "".equals(modAndPadding)) {
            this.code = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
        // The raw key bytes travel in hashValue, the algorithm in symmetricalAlg and the mode
        // string in bankName, to the same SymmEncryptionProcessor the label-based forms use.
        req.setBankID("enc");
        req.setHashValue(key);
        req.setSymmetricalAlg(symmetricalAlg);
        req.setBankName(modAndPadding);
        req.setPlainText(plainText);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("symmEncrypt{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("symmEncrypt{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return res.getCryptoText();
            }
        }
    }

    /**
     * 使用服务器上的密钥进行对称加密（只需传入密钥在服务器上的标签）
     *
     * @param plainText 原文
     * @param keyLabel
     *            密钥标签
     * @param modAndPadding
     *            算法模式和填充，如“/ECB/NoPadding”
     * @return 加密后的密文
     */
    public byte[] symmEncrypt(byte[] plainText, String keyLabel, String modAndPadding) {
        if (plainText == null || plainText.length == 0 || keyLabel == null || "".equals(keyLabel) || modAndPadding == null
                || "".equals(modAndPadding)) {
            this.code = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
        // The label goes in encCertDN and no algorithm is sent. The CUPSTC methods call this form
        // with the fixed key labels or a caller label.
        req.setBankID("enc");
        req.setEncCertDN(keyLabel);
        req.setBankName(modAndPadding);
        req.setPlainText(plainText);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("symmEncrypt{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("symmEncrypt{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return res.getCryptoText();
            }
        }
    }

    /**
     * 对称解密
     *
     * @param cryptoText
     *            加密后的密文
     * @param keyLabel
     *            密钥标签
     * @param modAndPadding
     *            算法模式和填充，如“/ECB/NoPadding”
     * @return 解密后的明文
     */
    public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String modAndPadding) {
        if (cryptoText == null || cryptoText.length == 0 || keyLabel == null || "".equals(keyLabel) || modAndPadding == null
                || "".equals(modAndPadding)) {
            this.code = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
        // Direction "dec", ciphertext in cryptoText, result from plainText. CUPSTCDecrypt calls
        // this form twice, the second time with the ".bak" label.
        req.setBankID("dec");
        req.setEncCertDN(keyLabel);
        req.setBankName(modAndPadding);
        req.setCryptoText(cryptoText);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("symmDecrypt{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("symmDecrypt{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return res.getPlainText();
            }
        }
    }

    /**
     * 对称解密（不使用指定密钥标签）
     *
     * @param cryptoText
     *            密文
     * @param key
     *            密钥
     * @param symmetricalAlg
     *            对称算法
     * @param modAndPadding
     *            算法模式和填充，如“/ECB/NoPadding”
     * @return 解密后的明文
     */
    public byte[] symmDecrypt(byte[] cryptoText, byte[] key, String symmetricalAlg, String modAndPadding) {
        if (cryptoText == null || cryptoText.length == 0 || key == null || key.length == 0 || modAndPadding == null
                || "".equals(modAndPadding)) {
            this.code = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
        // Mirror of the raw-key symmEncrypt: the key goes in hashValue and the mode in bankName.
        req.setBankID("dec");
        req.setHashValue(key);
        req.setBankName(modAndPadding);
        req.setSymmetricalAlg(symmetricalAlg);
        req.setCryptoText(cryptoText);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("symmDecrypt{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("symmDecrypt{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return res.getPlainText();
            }
        }
    }

    /**
     * A null message is replaced by the bytes of the text "null", so the request always has
     * content. code changes only when a reply arrives; after a send failure it keeps sendMsg's
     * code.
     */
    public void clientDebug(byte[] msg) {

        if (msg == null)
            msg = "null".getBytes();

        NSMessage req = NetSignAgentUtil.createMessage("ClientDebugProcessor");
        req.setPlainText(msg);
        NSMessage res = this.sendMsg(req);
        if (res != null) {
            this.code = res.getResult();
        } else {
            logString("CUPBCPDecrypt{connect to server failed}");
        }
    }

    /**
     * This Poolable overload always answers false, so no two agents are treated as equal through
     * it.
     */
    @Override
    public boolean equals(Poolable p) {
        return false;
    }

    /**
     * Has nothing to prepare; servers are added only through openSignServer, so a pooled agent
     * needs that call before its first request.
     */
    @Override
    public void init(Object para) throws Exception {

    }

    /**
     * Pool teardown delegates to closeSignServer, which closes the probe socket and the
     * communicator.
     */
    @Override
    public void destory() throws Exception {
        this.closeSignServer();
    }

    /**
     * 摘要
     *
     * @param digestAlg
     *            摘要算法
     * @param plain 原文
     * @return 摘要(base64)
     */
    public String messageDigest(byte[] plain, String digestAlg) {
        // The server computes the digest and returns it in cryptoText, which is Base64-encoded
        // here. Empty data is sent; only null arguments are rejected.
        if (null == plain || null == digestAlg) {
            this.code = -1026;
            return null;
        }
        NSMessage req = NetSignAgentUtil.createMessage("MessageDigestProcessor");
        req.setPlainText(plain);
        req.setDigestAlg(digestAlg);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("messageDigest{connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("messageDigest{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                return Base64.encode(res.getCryptoText());
            }
        }
    }

    static {
        // The shared log Date and formatter are created once per class load. The JCE provider is
        // registered only when none with its name exists yet. The digest calls in the CUPNCP,
        // CUPBCP and CUPSTC helpers ask for that provider by name, and MessageDigest.getInstance
        // throws when the named provider is missing.
        now = new Date();
        df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 加载INFOSEC安全提供者
        if (Security.getProvider("INFOSEC") == null) {
            Security.addProvider(new InfosecProvider());
        }
    }

    /**
     * Charset for parsing the JSON and for converting the sign string, the encryptData text and
     * the decrypted bytes in the CUPSTC JSON methods.
     */
    private String CUPSTCEncoding = "GBK";// 默认GBK，可通过setCUPSTCEncoding修改

    /**
     * An unsupported name surfaces later as an UnsupportedEncodingException inside those methods,
     * which is caught. The step then sees a null value and fails with that step's code, for
     * example -1080 when encrypting encryptData.
     */
    public void setCUPSTCEncoding(String encoding) {
        this.CUPSTCEncoding = encoding;
    }

    /*
     * 中国银联(金融标准)签名和加密
     *
     * 参数:明文的json串
     * encryptCertID 加密证书,仅SA009交易使用
     * signCertID 签名证书
     *
     * SA009交易用加密证书加密新的传输密钥
     * 其他交易用传输密钥加密encryptData
     * SA008交易还会把签名证书放入cerFile
     * 返回: 返回的json串,其中encryptData已经被加密,signature已经用签名证书签名
     */
    public String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID) {

        // The parser is created with CUPSTCEncoding before the argument checks run.
        JsonParser jsonParser = new JsonParser(this.CUPSTCEncoding);
        if ("".equals(jsonMessage) || null == jsonMessage) {
            this.code = -1026;// 明文为空，参数错误
            return null;
        }

        if ("".equals(signCertID) || null == signCertID) {
            this.code = -1026;// 签名证书为空,参数错误
            return null;
        }
        // 1,把明文转换成json对象
        JsonObject jsonObject = null;
        try {
            jsonObject = jsonParser.parse(jsonMessage.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            this.code = -1060;// 明文的json串转JsonObject出现异常
            return null;
        }
        if (null == jsonObject) {
            this.code = -1062;// 明文的json串转JsonObject得到null
            return null;
        }

        // txnType selects one of three branches: SA009, SA008, or everything else.
        String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
        if ("".equals(txnType) || null == txnType) {
            this.code = -1061;// 机构没有发送交易类型
            return null;
        }

        JsonValueObject encryptData = null;
        try {
            // encryptData is read as a JsonValueObject, and any exception from reading or casting
            // it gives -1063.
            encryptData = (JsonValueObject) jsonObject.getValue("encryptData");
        } catch (Exception e) {
            e.printStackTrace();
            this.code = -1063;// json转JsonValueObject出现异常
            return null;
        }
        // Only SA008 may omit encryptData; every other type needs it.
        if ((null == encryptData || "".equals(encryptData)) && !"SA008".equals(txnType)) {
            this.code = -1061;// 机构没有发送需要加密的数据
            return null;
        }
        // 2加密
        String encryptResult = null;
        if ("SA009".equals(txnType)) { // 处理设置新的传输密钥交易

            // For SA009, encryptData must hold a JSON object. Its newKey, keyTp and keyLabel
            // decide whether a new working key is installed before anything is encrypted.
            JsonObject encryptJson = null;
            encryptJson = (JsonObject) encryptData.getValue();
            String newKey = PBCAgent2GUtil.getValueByKey(encryptJson, "newKey");
            String keyTp = PBCAgent2GUtil.getValueByKey(encryptJson, "keyTp");
            String keyLb = PBCAgent2GUtil.getValueByKey(encryptJson, "keyLabel");
            // Read as: newKey present AND (keyTp present OR keyLabel present). When newKey is
            // missing, the installation is skipped and the method carries on with encryption.
            if (!("".equals(newKey) || null == newKey)
                    && (!("".equals(keyTp) || null == keyTp) || !("".equals(keyLb) || null == keyLb))) { // 有新密钥以及密钥类型或标签时设置新密钥
                this.CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
                // CUPSTCSetWorkingKey's boolean is ignored; a failure shows up through the
                // negative code it leaves.
                if (this.getReturnCode() < 0) {
                    return null;
                }
            }

            if ("".equals(encryptCertID) || null == encryptCertID) {
                this.code = -1026;// 加密证书为空,参数错误
                return null;
            }
            // 用加密证书对新的传输密钥加密
            encryptResult = this.CUPSTCEncryptWorkingKey(encryptData.toJson(), encryptCertID);
            // The whole encryptData object, written back out as JSON, has just been encrypted with
            // the certificate encryptCertID using PKCS1 padding. A null or empty result after a
            // non-negative code becomes -1080, and the Base64 text replaces encryptData.
            if (this.getReturnCode() < 0) {
                return null;
            }
            if ("".equals(encryptResult) || null == encryptResult) {
                this.code = -1080;// 数据加密出错
                return null;
            }
            PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);

        } else if ("SA008".equals(txnType)) { // 用传输密钥加密数据，并把签名证书写入json
            // For SA008, encryptData is optional. When present, it is encrypted with the transfer
            // key (type "3") exactly as in the default branch.
            if (null != encryptData && !"".equals(encryptData)) {
                try {
                    // The bytes in CUPSTCEncoding are encrypted without padding. An unsupported
                    // charset skips the code check, leaves encryptResult null, and ends as -1080.
                    encryptResult = this.CUPSTCEncrypt(encryptData.toJson().getBytes(this.CUPSTCEncoding), "3");
                    if (this.getReturnCode() < 0) {
                        return null;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if ("".equals(encryptResult) || null == encryptResult) {
                    this.code = -1080;// 数据加密出错
                    return null;
                }
                PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
            }

            // 获取签名证书
            GenericCertificate[] certs = this.getGenericCertificate(signCertID);
            // The signing certificate has been fetched from the server by signCertID. It is
            // embedded as Base64 cerFile, which CUPSTCDecryptAndVerify on the receiving side
            // parses and uploads.
            if (this.getReturnCode() < 0) {
                return null;
            }
            // getGenericCertificate can return null with a non-negative code when the reply has no
            // certificate, hence this separate -1090 check.
            if (certs == null || certs[0] == null) {
                this.code = -1090;// 证书服务器上没有对应ID证书
                return null;
            }
            String cert = certs[0].getBase64Cert();
            if ("".equals(cert) || null == cert) {
                this.code = -1091;// 证书服务器上没有正确的证书
                return null;
            }
            // cerFile is written before the signature string is built, so it is already in the
            // object at that point.
            PBCAgent2GUtil.putStringToJson(jsonObject, "cerFile", cert); // 把签名证书放进json串
        }

        else { // 普通的数据用传输加密密钥加密
            try {
                // The default branch uses the same transfer-key encryption as SA008, but here
                // encryptData was required by the earlier check.
                encryptResult = this.CUPSTCEncrypt(encryptData.toJson().getBytes(this.CUPSTCEncoding), "3");
                if (this.getReturnCode() < 0) {
                    return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if ("".equals(encryptResult) || null == encryptResult) {
                this.code = -1080;// 数据加密出错
                return null;
            }
            PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
        }

        // 3签名
        // 从json中获取需要签名的字符串
        String signString = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
        // Signing happens after encryption, so the signature string is built from the object
        // holding the encrypted encryptData. CUPSTCDecryptAndVerify verifies before decrypting,
        // which matches this order.
        String signature = null;
        // 对签名字符串做签名
        try {
            // CUPSTCRawSign digests the string's bytes with SHA256, uppercases the hex, and has
            // signCertID's key sign those 64 bytes. An unsupported charset leaves signature null,
            // which becomes -1100.
            signature = this.CUPSTCRawSign(signString.getBytes(CUPSTCEncoding), signCertID, "SHA256");
            if (this.getReturnCode() < 0) {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if ("".equals(signature) || null == signature) {
            this.code = -1100;// 数据签名出错
            return null;
        }
        // The signature is written into the object last, and then the whole object is serialised.
        PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
        return jsonObject.toJson();
    }

    /*
     * 中国银联(金融标准)验签和解密
     *
     * 参数:机构发送给业务行的json串
     * encryptCertID 解密证书,仅SA009交易使用
     * signCertID 验签证书
     *
     * SA009交易用解密证书解密新的传输密钥并设置
     * 其他交易用传输密钥解密encryptData
     * SA008交易还会上传json中的签名证书cerFile
     * 返回: 返回的json串,其中encryptData已经被解密,signature已经验签
     */
    public String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
        // Follows the reverse order of CUPSTCEncryptAndSign: check the signature over the received
        // form first, then decrypt according to txnType.
        JsonParser jsonParser = new JsonParser(this.CUPSTCEncoding);
        JsonObject jsonObject = null;
        if ("".equals(jsonMessage) || null == jsonMessage) {
            this.code = -1026; // 机构发送的json串为空,参数错误
            return null;
        }
        if ("".equals(signCertID) || null == signCertID) {
            this.code = -1026;// 签名证书为空,参数错误
            return null;
        }

        // 1,把json转换成json对象
        try {
            jsonObject = jsonParser.parse(jsonMessage.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            this.code = -1060;// json串转JsonObject出现异常
            return null;
        }
        if (null == jsonObject) {
            this.code = -1062;// json串转JsonObject得到null
            return null;
        }

        // A signature is mandatory for every transaction type.
        String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
        if ((null == signature) || "".equals(signature)) {
            this.code = -1061;// 机构没有发送签名
            return null;
        }

        // The sign string is taken from the object as received, with encryptData still encrypted,
        // which mirrors the signing side.
        String res = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
        byte[] plain = null;
        try {
            plain = res.getBytes(CUPSTCEncoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 验签
        this.CUPSTCRawVerify(plain, signature, signCertID, "SHA256");

        // The verify call's boolean was dropped, so this check decides. If the charset was
        // unsupported, plain stayed null and CUPSTCRawVerify failed with -1026.
        if (this.getReturnCode() < 0) {
            return null;
        }
        String decryptMessage = null;
        // txnType and encryptData are read only after the signature has checked out.
        String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
        if ("".equals(txnType) || null == txnType) {
            this.code = -1061;// 机构没有发送交易类型
            return null;
        }
        String encryptData = PBCAgent2GUtil.getValueByKey(jsonObject, "encryptData");

        if (((null == encryptData) || "".equals(encryptData)) && !"SA008".equals(txnType)) {
            this.code = -1061;// 机构没有发送需要解密的数据
            return null;
        }
        if ("SA009".equals(txnType)) {
            // For SA009, encryptCertID is the certificate ID passed to asymmDecrypt to open
            // encryptData.
            if ("".equals(encryptCertID) || null == encryptCertID) {
                this.code = -1026;// 加密证书为空,参数错误
                return null;
            }
            // 用解密证书对传输密钥解密
            decryptMessage = this.CUPSTCDecryptWorkingKey(encryptData, encryptCertID);
            // A null or empty result after a non-negative code becomes -1110.
            if (this.getReturnCode() < 0) {
                return null;
            }

            JsonObject decryptJson = null;
            if ((decryptMessage == null) || "".equals(decryptMessage)) {
                this.code = -1110;// 数据解密出错
                return null;
            }

            // 把解密结果解析为json
            try {
                // The decrypted text must itself be JSON; it is parsed with the same parser and
                // charset.
                decryptJson = jsonParser.parse(decryptMessage.toCharArray());
            } catch (Exception e) {

                e.printStackTrace();
                this.code = -1060;// json串转JsonObject出现异常
                return null;
            }

            // 截取数据并校验,看密钥是否完整和正确
            String newKey = PBCAgent2GUtil.getValueByKey(decryptJson, "newKey");
            // Operator precedence makes the condition below: newKey missing OR (keyTp missing AND
            // keyLabel missing). That is the exact negation of the condition the encrypting side
            // tests before installing a key.
            String keyTp = PBCAgent2GUtil.getValueByKey(decryptJson, "keyTp");
            String keyLb = PBCAgent2GUtil.getValueByKey(decryptJson, "keyLabel");
            if (("".equals(newKey) || null == newKey)
                    || ("".equals(keyTp) || null == keyTp) && ("".equals(keyLb) || null == keyLb)) {
                this.code = -1070;// 新的传输密钥或者类型为空
                return null;
            }
            // 设置新的传输密钥
            this.CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
            // Unlike the encrypting side, the key is always installed here; a failure ends the
            // method through the negative code.
            if (this.getReturnCode() < 0) {
                return null;
            }
            // 把解密后的数据放到jsonobject中
            PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);

        }
        else if ("SA008".equals(txnType)) { // 解密数据并上传签名证书
            // For SA008, encryptData may be missing. When present, it is decrypted with the
            // transfer key, with the ".bak" fallback inside CUPSTCDecrypt.
            if ((null != encryptData) && !"".equals(encryptData)) {
                byte[] bs = this.CUPSTCDecrypt(encryptData, "3"); // 解密数据
                if (this.getReturnCode() < 0) {
                    return null;
                }
                if (bs == null) {
                    this.code = -1110;// 数据解密出错
                    return null;
                }
                try {
                    // An unsupported charset leaves decryptMessage null, and it ends as -1110.
                    decryptMessage = new String(bs, CUPSTCEncoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (decryptMessage == null || "".equals(decryptMessage)) {
                    this.code = -1110;// 数据解密出错
                    return null;
                }
                // 把解密后的数据重新放json中
                PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
            }
            // 上传证书
            X509Certificate certificate = null;
            // cerFile is mandatory for SA008. Its default-charset bytes are parsed into a
            // certificate. A parse exception leaves certificate null, so uploadCert returns false
            // without touching code, and the check below turns a non-negative leftover code into
            // -1061. A server-side upload failure keeps the server's own code.
            String cerFile = PBCAgent2GUtil.getValueByKey(jsonObject, "cerFile");
            if ("".equals(cerFile) || null == cerFile) {
                this.code = -1061;// 机构没有发送签名证书
                return null;
            }
            try {
                certificate = NetSignAgent.generateCertificate(cerFile.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!this.uploadCert(null, certificate) || this.getReturnCode() < 0) {
                if (this.code >= 0) {
                    this.code = -1061;// 签名证书解析或上传失败
                }
                return null;
            }
        }

        else {// 其他普通数据解密
            // Default branch: encryptData is required, decrypted with the transfer key (type "3")
            // and its ".bak" fallback, and stored back through putObjectToJson.
            byte[] bs = this.CUPSTCDecrypt(encryptData, "3");
            if (this.getReturnCode() < 0) {
                return null;
            }
            if (bs == null) {
                this.code = -1110;// 数据解密出错
                return null;
            }
            try {
                decryptMessage = new String(bs, CUPSTCEncoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (decryptMessage == null || "".equals(decryptMessage)) {
                this.code = -1110;// 数据解密出错
                return null;
            }
            PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
        }

        return jsonObject.toJson();
    }

    /**
     * 金融标准工作密钥下载，可指定密钥标签
     *
     * @param key
     *            工作密钥(16进制)
     * @param keyType
     *            密钥类型1=PIN密钥 3=传输密钥，未指定keyLabel时使用
     * @param keyLabel
     *            密钥标签，只能包含字母、数字和下划线，长度1到50
     * @return 成功返回true
     */
    public boolean CUPSTCSetWorkingKey(String key, String keyType, String keyLabel) {
        // Needs a key and at least one of keyType or keyLabel. When both are given, keyLabel wins
        // and keyType is ignored.
        if (null == key || "".equals(key)
                || ((null == keyType || "".equals(keyType)) && (null == keyLabel || "".equals(keyLabel)))) {
            this.code = -1026;
            return false;
        }
        // Uses the same hex normalisation as the two-argument form. It runs before the label
        // check, so a non-hex key throws even when the label is invalid.
        if (key.length() % 2 == 1) {
            key = "0" + key;
        }
        byte[] keyData = new BigInteger(key, 16).toByteArray();
        if (keyData.length != key.length() / 2) {
            byte[] tmp = new byte[key.length() / 2];
            if (keyData.length > tmp.length) {
                System.arraycopy(keyData, keyData.length - tmp.length, tmp, 0, tmp.length);
            } else {
                System.arraycopy(keyData, 0, tmp, tmp.length - keyData.length, keyData.length);
            }
            keyData = tmp;
        }
        String tem = null;
        if (null != keyLabel && !"".equals(keyLabel)) {
            // Labels are limited to 1 to 50 ASCII letters, digits and underscores: "tra_key01"
            // passes and "tra-key" fails with -1050. keyType is checked only when no label is
            // given.
            if (!keyLabel.matches("^[0-9A-Za-z_]{1,50}$")) {
                this.code = -1050;
                return false;
            }
            tem = keyLabel;
        } else {
            if (!("1".equals(keyType) || "3".equals(keyType))) {
                this.code = -1050;
                return false;
            }
            tem = ("1".equals(keyType) ? "cupstcpinkey" : "cupstctranskey");
        }
        // Always DESede with a backup requested, matching the two-argument form.
        return setWorkingKey(tem, keyData, "DESEde", true);
    }

    /**
     * 金融标准加密，可指定密钥标签
     *
     * @param plain 原文
     * @param keyType
     *            密钥类型1=PIN密钥 3=传输密钥，未指定keyLabel时使用
     * @param keyLabel
     *            密钥标签
     * @return 加密值(base64)
     */
    public String CUPSTCEncrypt(byte[] plain, String keyType, String keyLabel) {
        byte[] enced = null;
        String tem = null;
        // Needs keyType or keyLabel. A non-empty keyLabel is used as is, without the pattern check
        // that CUPSTCSetWorkingKey applies, and keyType is then ignored.
        if ((keyType == null || "".equals(keyType)) && (null == keyLabel || "".equals(keyLabel))) {
            this.code = -1026;
            return null;
        }
        if (null != keyLabel && !"".equals(keyLabel)) {
            tem = keyLabel;
        } else {
            if (!("1".equals(keyType) || "3".equals(keyType))) {
                this.code = -1050;
                return null;
            }
            tem = ("1".equals(keyType) ? "cupstcpinkey" : "cupstctranskey");
        }
        // Sends the same ECB, no-padding request as the two-argument form. plain is not checked
        // here; symmEncrypt rejects null or empty data with -1026.
        enced = this.symmEncrypt(plain, tem, "/ECB/NoPadding");
        if (enced != null) {
            return Base64.encode(enced);
        } else {
            return null;
        }
    }

    /**
     * 金融标准解密，可指定密钥标签。先用原密钥解密，结果不正确时再用备份密钥(.bak)解密。
     *
     * @param cryptoText
     *            加密值(base64)
     * @param keyType
     *            密钥类型1=PIN密钥 3=传输密钥，未指定keyLabel时使用
     * @param keyLabel
     *            密钥标签
     * @return 解密结果
     */
    public byte[] CUPSTCDecrypt(String cryptoText, String keyType, String keyLabel) {
        byte[] deced = null;
        String tem = null;
        // Chooses the label as in CUPSTCEncrypt(byte[],String,String); for a caller label "L", the
        // fallback label is "L.bak".
        if ((keyType == null || "".equals(keyType)) && (null == keyLabel || "".equals(keyLabel))) {
            this.code = -1026;
            return null;
        }
        if (null != keyLabel && !"".equals(keyLabel)) {
            tem = keyLabel;
        } else {
            if (!("1".equals(keyType) || "3".equals(keyType))) {
                this.code = -1050;
                return null;
            }
            tem = ("1".equals(keyType) ? "cupstcpinkey" : "cupstctranskey");
        }
        // Applies the same JSON-prefix check and backup fallback as the two-argument
        // CUPSTCDecrypt, including -1014 when the backup result also fails.
        deced = this.symmDecrypt(Base64.decode(cryptoText), tem, "/ECB/NoPadding");
        if (deced != null && checkCUPSTCDATA(deced)) {
            return deced;
        } else {
            // 解密不成功，改用备份密钥
            deced = this.symmDecrypt(Base64.decode(cryptoText), tem + ".bak", "/ECB/NoPadding");
            if (deced != null) {
                if (checkCUPSTCDATA(deced)) {
                    return deced;
                } else {
                    this.code = -1014;
                    return null;
                }
            }
        }
        return null;
    }

    /*
     * 中国银联(金融标准)签名和加密，使用traKeyLabel指定的传输密钥加密encryptData
     *
     * pinKeyLabel 未使用
     */
    public String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID, String traKeyLabel,
            String pinKeyLabel) {

        // Follows the three-argument version step for step. The differences are that SA008 and
        // default encryption pass traKeyLabel to the three-argument CUPSTCEncrypt, and that the
        // return-code check sits after the encoding catch.
        JsonParser jsonParser = new JsonParser(this.CUPSTCEncoding);
        if ("".equals(jsonMessage) || null == jsonMessage) {
            this.code = -1026;// 明文为空，参数错误
            return null;
        }

        if ("".equals(signCertID) || null == signCertID) {
            this.code = -1026;// 签名证书为空,参数错误
            return null;
        }
        // 1,把明文转换成json对象
        JsonObject jsonObject = null;
        try {
            jsonObject = jsonParser.parse(jsonMessage.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            this.code = -1060;// 明文的json串转JsonObject出现异常
            return null;
        }
        if (null == jsonObject) {
            this.code = -1062;// 明文的json串转JsonObject得到null
            return null;
        }

        String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
        if ("".equals(txnType) || null == txnType) {
            this.code = -1061;// 机构没有发送交易类型
            return null;
        }

        JsonValueObject encryptData = null;
        try {
            encryptData = (JsonValueObject) jsonObject.getValue("encryptData");
        } catch (Exception e) {
            e.printStackTrace();
            this.code = -1063;// json转JsonValueObject出现异常
            return null;
        }
        if ((null == encryptData || "".equals(encryptData)) && !"SA008".equals(txnType)) {
            this.code = -1061;// 机构没有发送需要加密的数据
            return null;
        }
        // 2加密
        String encryptResult = null;
        // SA009 handling is identical to the three-argument method, including the condition for
        // installing a new key.
        if ("SA009".equals(txnType)) { // 处理设置新的传输密钥交易

            JsonObject encryptJson = null;
            encryptJson = (JsonObject) encryptData.getValue();
            String newKey = PBCAgent2GUtil.getValueByKey(encryptJson, "newKey");
            String keyTp = PBCAgent2GUtil.getValueByKey(encryptJson, "keyTp");
            String keyLb = PBCAgent2GUtil.getValueByKey(encryptJson, "keyLabel");
            if (!("".equals(newKey) || null == newKey)
                    && (!("".equals(keyTp) || null == keyTp) || !("".equals(keyLb) || null == keyLb))) { // 有新密钥以及密钥类型或标签时设置新密钥
                this.CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
                if (this.getReturnCode() < 0) {
                    return null;
                }
            }

            if ("".equals(encryptCertID) || null == encryptCertID) {
                this.code = -1026;// 加密证书为空,参数错误
                return null;
            }
            // 用加密证书对新的传输密钥加密
            encryptResult = this.CUPSTCEncryptWorkingKey(encryptData.toJson(), encryptCertID);
            if (this.getReturnCode() < 0) {
                return null;
            }
            if ("".equals(encryptResult) || null == encryptResult) {
                this.code = -1080;// 数据加密出错
                return null;
            }
            PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);

        } else if ("SA008".equals(txnType)) { // 用传输密钥加密数据，并把签名证书写入json
            if (null != encryptData && !"".equals(encryptData)) {
                try {
                    // With an empty or null traKeyLabel, this falls back to key type "3", the same
                    // label the three-argument method uses.
                    encryptResult = this.CUPSTCEncrypt(encryptData.toJson().getBytes(this.CUPSTCEncoding), "3",
                            traKeyLabel);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // This check follows the catch, so an unsupported charset leaves code as the
                // previous step left it; the null-result check below then sets -1080.
                if (this.getReturnCode() < 0) {
                    return null;
                }

                if ("".equals(encryptResult) || null == encryptResult) {
                    this.code = -1080;// 数据加密出错
                    return null;
                }
                PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
            }

            // 获取签名证书
            GenericCertificate[] certs = this.getGenericCertificate(signCertID);
            if (this.getReturnCode() < 0) {
                return null;
            }
            if (certs == null || certs[0] == null) {
                this.code = -1090;// 证书服务器上没有对应ID证书
                return null;
            }
            String cert = certs[0].getBase64Cert();
            if ("".equals(cert) || null == cert) {
                this.code = -1091;// 证书服务器上没有正确的证书
                return null;
            }
            PBCAgent2GUtil.putStringToJson(jsonObject, "cerFile", cert); // 把签名证书放进json串
        }

        else { // 普通的数据用传输加密密钥加密
            try {
                // The default branch passes traKeyLabel as well.
                encryptResult = this.CUPSTCEncrypt(encryptData.toJson().getBytes(this.CUPSTCEncoding), "3",
                        traKeyLabel);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (this.getReturnCode() < 0) {
                return null;
            }

            if ("".equals(encryptResult) || null == encryptResult) {
                this.code = -1080;// 数据加密出错
                return null;
            }
            PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
        }

        // 3签名
        // 从json中获取需要签名的字符串
        String signString = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
        // As in the three-argument method, the signature covers the encrypted form built by the
        // branches above.
        String signature = null;
        // 对签名字符串做签名
        try {
            signature = this.CUPSTCRawSign(signString.getBytes(CUPSTCEncoding), signCertID, "SHA256");
            if (this.getReturnCode() < 0) {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if ("".equals(signature) || null == signature) {
            this.code = -1100;// 数据签名出错
            return null;
        }
        PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
        return jsonObject.toJson();
    }

    /*
     * 中国银联(金融标准)验签和解密，使用traKeyLabel指定的传输密钥解密encryptData
     *
     * pinKeyLabel 未使用
     */
    public String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID,
            String traKeyLabel, String pinKeyLabel) {
        // Uses the same order as the three-argument version: verify over the received form, then
        // decrypt by txnType. Only SA008 and default decryption use traKeyLabel, through the
        // three-argument CUPSTCDecrypt.
        JsonParser jsonParser = new JsonParser(this.CUPSTCEncoding);
        JsonObject jsonObject = null;
        if ("".equals(jsonMessage) || null == jsonMessage) {
            this.code = -1026; // 机构发送的json串为空,参数错误
            return null;
        }
        if ("".equals(signCertID) || null == signCertID) {
            this.code = -1026;// 签名证书为空,参数错误
            return null;
        }

        // 1,把json转换成json对象
        try {
            jsonObject = jsonParser.parse(jsonMessage.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            this.code = -1060;// json串转JsonObject出现异常
            return null;
        }
        if (null == jsonObject) {
            this.code = -1062;// json串转JsonObject得到null
            return null;
        }

        String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
        if ((null == signature) || "".equals(signature)) {
            this.code = -1061;// 机构没有发送签名
            return null;
        }

        String res = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
        byte[] plain = null;
        try {
            plain = res.getBytes(CUPSTCEncoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 验签
        this.CUPSTCRawVerify(plain, signature, signCertID, "SHA256");

        if (this.getReturnCode() < 0) {
            return null;
        }
        String decryptMessage = null;
        String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
        if ("".equals(txnType) || null == txnType) {
            this.code = -1061;// 机构没有发送交易类型
            return null;
        }
        String encryptData = PBCAgent2GUtil.getValueByKey(jsonObject, "encryptData");

        if (((null == encryptData) || "".equals(encryptData)) && !"SA008".equals(txnType)) {
            this.code = -1061;// 机构没有发送需要解密的数据
            return null;
        }
        // SA009 uses encryptCertID and installs the received key exactly as the three-argument
        // method does; traKeyLabel is not consulted.
        if ("SA009".equals(txnType)) {
            if ("".equals(encryptCertID) || null == encryptCertID) {
                this.code = -1026;// 加密证书为空,参数错误
                return null;
            }
            // 用解密证书对传输密钥解密
            decryptMessage = this.CUPSTCDecryptWorkingKey(encryptData, encryptCertID);
            if (this.getReturnCode() < 0) {
                return null;
            }

            JsonObject decryptJson = null;
            if ((decryptMessage == null) || "".equals(decryptMessage)) {
                this.code = -1110;// 数据解密出错
                return null;
            }

            // 把解密结果解析为json
            try {
                decryptJson = jsonParser.parse(decryptMessage.toCharArray());
            } catch (Exception e) {

                e.printStackTrace();
                this.code = -1060;// json串转JsonObject出现异常
                return null;
            }

            // 截取数据并校验,看密钥是否完整和正确
            String newKey = PBCAgent2GUtil.getValueByKey(decryptJson, "newKey");
            String keyTp = PBCAgent2GUtil.getValueByKey(decryptJson, "keyTp");
            String keyLb = PBCAgent2GUtil.getValueByKey(decryptJson, "keyLabel");
            if (("".equals(newKey) || null == newKey)
                    || ("".equals(keyTp) || null == keyTp) && ("".equals(keyLb) || null == keyLb)) {
                this.code = -1070;// 新的传输密钥或者类型为空
                return null;
            }
            // 设置新的传输密钥
            this.CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
            if (this.getReturnCode() < 0) {
                return null;
            }
            // 把解密后的数据放到jsonobject中
            PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);

        }
        else if ("SA008".equals(txnType)) { // 解密数据并上传签名证书
            if ((null != encryptData) && !"".equals(encryptData)) {
                // traKeyLabel selects the key label and therefore its ".bak" fallback. When it is
                // empty, the fixed transfer-key label is used.
                byte[] bs = this.CUPSTCDecrypt(encryptData, "3", traKeyLabel); // 解密数据
                if (this.getReturnCode() < 0) {
                    return null;
                }
                if (bs == null) {
                    this.code = -1110;// 数据解密出错
                    return null;
                }
                try {
                    decryptMessage = new String(bs, CUPSTCEncoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (decryptMessage == null || "".equals(decryptMessage)) {
                    this.code = -1110;// 数据解密出错
                    return null;
                }
                // 把解密后的数据重新放json中
                PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
            }
            // 上传证书
            X509Certificate certificate = null;
            String cerFile = PBCAgent2GUtil.getValueByKey(jsonObject, "cerFile");
            if ("".equals(cerFile) || null == cerFile) {
                this.code = -1061;// 机构没有发送签名证书
                return null;
            }
            try {
                certificate = NetSignAgent.generateCertificate(cerFile.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Performs the same certificate upload with the same -1061 fallback as the
            // three-argument method.
            if (!this.uploadCert(null, certificate) || this.getReturnCode() < 0) {
                if (this.code >= 0) {
                    this.code = -1061;// 签名证书解析或上传失败
                }
                return null;
            }
        }

        else {// 其他普通数据解密
            // The default branch decrypts with traKeyLabel as well.
            byte[] bs = this.CUPSTCDecrypt(encryptData, "3", traKeyLabel);
            if (this.getReturnCode() < 0) {
                return null;
            }
            if (bs == null) {
                this.code = -1110;// 数据解密出错
                return null;
            }
            try {
                decryptMessage = new String(bs, CUPSTCEncoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (decryptMessage == null || "".equals(decryptMessage)) {
                this.code = -1110;// 数据解密出错
                return null;
            }
            PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
        }

        return jsonObject.toJson();
    }

    /**
     * 加密敏感字段并加签
     *
     * @参数:jsonMessage: 请求参数
     * encryptCertID: 加密证书ID（服务器已有证书ID，用来加密对称密钥）
     * signCertID: 签名证书ID（服务器已有证书ID，用来进行加签），为"NoSign"时不签名
     *
     * 返回: String 对cardNo，mobile，realNm，certifId，accType，certType字段进行加密并签名后的json串,签名放在signature中
     */
    public String CUPCQPEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID) {
        String cardNo;
        String mobile;
        String realNm;
        String certifId;
        String accType;
        String certType;
        String signature = null;
        String symmetricKey = null;
        boolean encrypt;
        JsonObject jsonObject = null;
        // Always uses UTF-8 for parsing and for the sign string, independent of CUPSTCEncoding.
        JsonParser jsonParser = new JsonParser("utf-8");

        if ("".equals(jsonMessage) || null == jsonMessage) {
            this.code = -1026;// 明文为空，参数错误
            return null;
        }
        // 把json串解析为JsonObject
        try {
            jsonObject = jsonParser.parse(jsonMessage.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            this.code = -1060;// 明文的json串转JsonObject出现异常
            return null;
        }
        if (null == jsonObject) {
            this.code = -1062;// 明文的json串转JsonObject得到null
            return null;
        }

        // The six fields are read before any change, and the values captured here are the ones
        // encrypted later.
        cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
        mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
        realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
        certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
        accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
        certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");

        encrypt = false;

        // Encryption is enabled only when cardNo, mobile, realNm and certifId are all present. The
        // two type fields then default to "01" in both the object and the local variables, so the
        // defaults are in place before signing and are encrypted too.
        if ((PBCAgent2GUtil.notEmpty(cardNo)) && (PBCAgent2GUtil.notEmpty(mobile))
                && (PBCAgent2GUtil.notEmpty(realNm)) && (PBCAgent2GUtil.notEmpty(certifId))) {

            if (!PBCAgent2GUtil.notEmpty(accType)) {
                accType = "01";
                PBCAgent2GUtil.putStringToJson(jsonObject, "accType", accType);
            }

            if (!PBCAgent2GUtil.notEmpty(certType)) {
                certType = "01";
                PBCAgent2GUtil.putStringToJson(jsonObject, "certType", certType);
            }

            encrypt = true;
        }

        //需要签名
        if (!("NoSign".equals(signCertID))) {
            // Any signCertID other than the exact text "NoSign" turns signing on, null included.
            // appId, indUsrId, nonceStr, timestamp and chnl must all be present first, each
            // missing one giving -1061.
            String appId = PBCAgent2GUtil.getValueByKey(jsonObject, "appId");
            if (null == appId || "".equals(appId)) {
                this.code = -1061;// 机构没有发送appId
                return null;
            } //合作机构

            String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId");
            if (null == indUsrId || "".equals(indUsrId)) {
                this.code = -1061;// 机构没有发送indUsrId
                return null;
            } //合作机构的用户号

            String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr");
            if (null == nonceStr || "".equals(nonceStr)) {
                this.code = -1061;// 机构没有发送nonceStr
                return null;
            } //随机数

            String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp");
            if (null == timestamp || "".equals(timestamp)) {
                this.code = -1061;// 机构没有发送timestamp
                return null;
            } //时间戳

            String chnl = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");
            if (null == chnl || "".equals(chnl)) {
                this.code = -1061;// 机构没有发送chnl
                return null;
            } //渠道值


            // 对json进行签名
            try {
                // 根据请求的json生成签名字符串
                String ses = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
                // The sign string is built before any field is encrypted, and
                // CUPCQPDecryptAndVerify restores the plaintext before rebuilding it, so both
                // sides compute it over the same state. rawSign uses SHA256 over the UTF-8 bytes.
                // Exceptions are only printed, after which a null signature becomes -1100.
                signature = this.rawSign(ses.getBytes("utf-8"), signCertID, "SHA256");
                if (this.getReturnCode() < 0) {
                    return null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if ("".equals(signature) || null == signature) {
                this.code = -1100;// 数据签名出错，请检查签名证书
                return null;
            }
            //存入json
            PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
        }

        if (encrypt) {

            // 16 random bytes K1|K2 become the 24-byte DESede key K1|K2|K1: bytes 0 to 15 are
            // copied as they are and bytes 0 to 7 are repeated at 16 to 23, which is two-key
            // triple DES.
            byte[] keys = new byte[16];
            new NSRandom().nextBytes(keys); // 生成密钥

            // 16字节随机数扩展为24字节的DESede密钥
            byte[] key = new byte[24];
            System.arraycopy(keys, 0, key, 0, 16);
            System.arraycopy(keys, 0, key, 16, 8);

            // 用加密证书加密对称密钥
            byte[] enced = this.asymmEncrypt(key, "/ECB/PKCS1Padding", encryptCertID);
            // The DESede key has just been wrapped with the encryption certificate using PKCS1
            // padding. It goes into the object as Base64 symmetricKey, which the receiver unwraps
            // with its own certificate ID.
            if (this.getReturnCode() < 0) {
                return null;
            }
            if (null == enced) {
                this.code = -1080;// 加密数据出错
                return null;
            }

            // 把加密后的信息放到json中
            symmetricKey = Base64.encode(enced);
            PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", symmetricKey);

            // Each of the six fields is encrypted locally with DESede/ECB/PKCS5Padding under that
            // key and replaces the clear value. Map order does not matter because each field is
            // handled on its own. An empty result from the local cipher gives -1015.
            HashMap map = new HashMap();
            map.put("cardNo", cardNo);
            map.put("mobile", mobile);
            map.put("realNm", realNm);
            map.put("certifId", certifId);
            map.put("accType", accType);
            map.put("certType", certType);

            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String keyTem = (String) entry.getKey();
                String valueTem = (String) entry.getValue();
                String encValue = PBCAgent2GUtil.symmEncryptLocal(valueTem, key, "DESede", "/ECB/PKCS5Padding");
                if (!PBCAgent2GUtil.notEmpty(encValue)) {
                    this.code = -1015;
                    return null;
                }

                // 把加密后的数据放进json
                PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, encValue);
            }
        }

        else if ((!PBCAgent2GUtil.notEmpty(cardNo)) && (!PBCAgent2GUtil.notEmpty(mobile))
                && (!PBCAgent2GUtil.notEmpty(realNm)) && (!PBCAgent2GUtil.notEmpty(certifId))
                && (!PBCAgent2GUtil.notEmpty(accType)) && (!PBCAgent2GUtil.notEmpty(certType))) {

        } else { // 需要加密的字段只有一部分

            // Skipping encryption is accepted only when all six fields are absent, which is the
            // empty branch above. Any other mix, such as only accType present, fails with -1061
            // here, even though a signature may already have been added to the object.
            this.code = -1061;// 机构发送的需要加密的字段不全
            return null;
        }

        return jsonObject.toJson();
    }

    /**
     * 对报文解密和验签
     *
     * @参数:jsonMessage: 请求参数,encryptCertID: 解密证书ID（服务器中的证书id）,
     * signCertID: 验签证书ID（服务器已有证书ID）
     *
     * 返回: String 处理后的报文
     */
    public String CUPCQPDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
        JsonObject jsonObject = null;
        JsonParser jsonParser = new JsonParser("utf-8");
        if ("".equals(jsonMessage) || null == jsonMessage) {
            this.code = -1026;// 明文为空，参数错误
            return null;
        }
        // 把json串解析为JsonObject
        try {
            jsonObject = jsonParser.parse(jsonMessage.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            this.code = -1060;// 明文的json串转JsonObject出现异常
            return null;
        }
        if (null == jsonObject) {
            this.code = -1062;// 明文的json串转JsonObject得到null
            return null;
        }

        // A non-empty symmetricKey is the only marker of encryption; without it, the fields are
        // taken as plaintext.
        String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
        if (PBCAgent2GUtil.notEmpty(symmetricKey)) { // 串不为空表示已加密

            // 用证书解密对称密钥
            byte[] enced = this.asymmDecrypt(Base64.decode(symmetricKey), "/ECB/PKCS1Padding", encryptCertID);
            // The wrapped DESede key has been unwrapped with encryptCertID using PKCS1 padding and
            // is used directly as the local key.
            if (this.getReturnCode() < 0) {
                return null;
            }
            if (null == enced) {
                this.code = -1110;// 数据解密出错
                return null;
            }
            byte[] key = enced; // 密钥

            String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
            String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
            String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
            String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
            String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
            String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");

            // All six fields must be present when symmetricKey is, including the two type fields
            // that the encrypting side fills with defaults.
            if ((!PBCAgent2GUtil.notEmpty(cardNo)) || (!PBCAgent2GUtil.notEmpty(mobile))
                    || (!PBCAgent2GUtil.notEmpty(realNm)) || (!PBCAgent2GUtil.notEmpty(certifId))
                    || (!PBCAgent2GUtil.notEmpty(accType)) || (!PBCAgent2GUtil.notEmpty(certType))) {

                this.code = -1061;// 机构没有发送需要解密的数据
                return null;
            }

            HashMap map = new HashMap();
            map.put("cardNo", cardNo);
            map.put("mobile", mobile);
            map.put("realNm", realNm);
            map.put("certifId", certifId);
            map.put("certType", certType);
            map.put("accType", accType);

            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();

                String keyTem = (String) entry.getKey();
                String value = (String) entry.getValue();
                String decValue = null;
                // Exceptions from the local DESede decrypt are only printed. The resulting null,
                // like an empty decrypted value, becomes -1016.
                try {
                    decValue = PBCAgent2GUtil.symmDecryptLocal(value, key, "DESede", "/ECB/PKCS5Padding");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!PBCAgent2GUtil.notEmpty(decValue)) {
                    this.code = -1016;// 数据解密出错
                    return null;
                }

                // 把解密后的数据放进json
                PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, decValue);
            }
        }
        // 验签
        String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
        // Verification runs after decryption, over the sign string of the restored object, using
        // SHA256 and UTF-8 as the signing side does. rawVerify's boolean is dropped in favour of
        // the return code.
        if (PBCAgent2GUtil.notEmpty(signature)) {
            try {
                String plain = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
                this.rawVerify(plain.getBytes("utf-8"), signature, signCertID, "SHA256");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (this.getReturnCode() < 0) {
                return null;
            }
        } else if (PBCAgent2GUtil.notEmpty(signCertID) && !"NoSign".equals(signCertID)) {
            // A missing signature is accepted only when signCertID is empty, null or "NoSign";
            // otherwise -1061.
            this.code = -1061;// 报文没有签名
            return null;
        }

        return jsonObject.toJson();
    }

    /**
     * 制作通用网联批量数字信封
     *
     * @param plainText
     * @param encAlg
     *            加密算法
     * @param iv
     *            初始向量
     * @param dn
     *            用来加密数字信封的证书DN
     * @return 成功返回数字信封值(base64)，失败返回null
     */
    public String[] makeWangLianEnvelope(byte[][] plainText, String encAlg, byte[] iv, String dn) {
        // General variant with the parameter order encAlg, iv, dn, which differs from the other
        // batch overload. It uses the same null replacement, joining and length list, but goes
        // through MakeGeneralWLEnvelopeProcessor.
        NSMessage req = NetSignAgentUtil.createMessage("MakeGeneralWLEnvelopeProcessor");

        String plainLength = "";
        byte[] allPlain = null;
        if (plainText == null || plainText.length == 0) {
            this.code = -1027;
            return null;
        }
        for (int i = 0; i < plainText.length; i++) {
            if (plainText[i] == null) {
                plainText[i] = new byte[0];
            }
        }
        if (plainText.length == 1) {
            allPlain = plainText[0];
            plainLength = plainText[0].length + "";
        } else {
            for (int i = 0; i < plainText.length; i++) {
                if (allPlain == null) {
                    allPlain = new byte[plainText[0].length];
                    System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
                } else {
                    byte[] tmp = allPlain;
                    allPlain = new byte[tmp.length + plainText[i].length];
                    System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
                    System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
                }
                plainLength += plainText[i].length + ",";
            }
        }

        req.setPlainText(allPlain);
        req.setBankName(plainLength);
        req.setEncCertDN(dn);
        req.setSymmetricalAlg(encAlg);
        // The IV travels in hashValue and is not checked locally, so null is sent as is.
        req.setHashValue(iv);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("makeWangLianEnvelope {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("makeWangLianEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                // Reply parts come back in Base64, as in the other batch overload.
                byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
                String[] ret = new String[cryptoText.length];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = Base64.encode(cryptoText[i]);
                }
                return ret;
            }
        }
    }

    /**
     * 解密通用网联批量数字信封
     *
     * @param cryptoText
     *            数字信封值(base64)
     * @param algorithm
     *            加密算法
     * @param iv
     *            初始向量
     * @param dn
     *            用来解密数字信封的证书DN
     * @return 原文
     **/
    public byte[][] decryptWangLianEnvelope(String[] cryptoText, String algorithm, byte[] iv, String dn) {
        NSMessage req = NetSignAgentUtil.createMessage("DecryptGeneralWLEnvelopeProcessor");
        String cryptoLength = "";
        byte[] allCrypto = null;
        // Uses the same input layout and checks as decryptWangLianEnvelope(String[],String), with
        // the envelope at index 0 and ciphertexts after it.
        if (cryptoText == null || cryptoText.length < 2) {
            this.code = -1022;
            return null;
        }
        for (int i = 0; i < cryptoText.length; i++) {
            if (cryptoText[i] == null) {
                cryptoText[i] = "";
            }
        }
        if (cryptoText.length == 2) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = allCrypto.length + "";
        } else {
            for (int i = 1; i < cryptoText.length; i++) {
                byte[] cryptbs = Base64.decode(cryptoText[i]);
                if (allCrypto == null) {
                    allCrypto = new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength += cryptbs.length + ",";
            }
        }
        req.setEncCertDN(dn);
        req.setCryptoText(Base64.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setSymmetricalAlg(algorithm);
        // Here the IV travels in keyHash rather than hashValue, because hashValue already carries
        // the joined ciphertexts, and the algorithm name goes in symmetricalAlg.
        req.setKeyHash(iv);
        req.setBankName(cryptoLength);
        NSMessage res = this.sendMsg(req);
        if (res == null) {
            logString("decryptWangLianEnvelope {connect to server failed}");
            return null;
        } else {
            this.code = res.getResult();
            logString("decryptWangLianEnvelope{returnCode:" + this.code + "}");
            if (this.code < 0) {
                return null;
            } else {
                byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
                return plainText;
            }
        }
    }
}
