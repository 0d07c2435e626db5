/*
 * Client-side agent that sends signing, verification, digest, encryption and envelope requests to
 * one or more remote signing servers, and turns their replies into Base64 strings or ArmorResult
 * maps. openSignServer must run first. It hashes each communication password with SHA-1, registers
 * one NSPSService per address with a new CommunitorManager, and records whether later calls use
 * pooled long connections or short ones. Each operation builds an NSMessage named after a server
 * processor and may compress and transport-encrypt the payload. It sends the message through
 * sendMsgAndCheck, which rejects negative result codes, and a static result helper undoes the
 * encryption and compression before building the map. Debug logging shares one static Date and
 * formatter created in the static initializer, which also registers the crypto providers used for
 * digests and PKCS#7 parsing.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jcajce.crypto.params.RSAKeyParameters;
import cn.com.brivotia.jcajce.crypto.util.PublicKeyFactory;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.basic.BasicNetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSPSService;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.processors.util.GZipUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds per-instance connection state (the manager, the probe socket and the pool flag), so each
 * instance sends only to the services it opened. The debug timestamp objects and the timeout are
 * static and shared by all instances.
 */
public class ABCAgent {

    /**
     * Public, and also reachable through isDebug/setDebug. When false, logString and logException
     * return at once and nothing is printed.
     */
    public boolean isDebug = false;
    /**
     * Reused by logString and logException through setTime instead of allocating a Date per log
     * line. It is created in the static initializer.
     */
    private static Date now = null;
    private static SimpleDateFormat format = null;
    /**
     * Used only for the reachability probe in openConnection, which closes it in its finally
     * block. closeSignServer closes it again if it is non-null.
     */
    private Socket connection;
    /**
     * 60000 ms. It serves as the probe's connect timeout, the probe's read timeout, and the
     * timeout handed to every registered NSPSService.
     */
    private static int timeout = 1000 * 60;
    /**
     * Passed to ExtendedConfig in openSignServer. Password hashing uses its own GBK literal
     * instead of this field.
     */
    private static String encoding = "GBK";
    /**
     * Read only when openSignServer constructs the CommunitorManager, so setShareServiceConfig
     * must be called before openSignServer to take effect.
     */
    private boolean isShareServiceConfig = false;
    /**
     * Set by openSignServer. sendMsgAndCheck reads it to choose between long-connection and
     * short-connection sending.
     */
    private boolean isUseConnectionPool = false;
    /**
     * Null until openSignServer runs. A request sent before then hits a NullPointerException
     * inside sendMsgAndCheck, which is reported as NetSignAgentException -1006.
     */
    private CommunitorManager communitorManager = null;
    /**
     * When true, openConnection opens a TCP socket to each address and closes it again before
     * registering the service. It must be set before openSignServer.
     */
    private boolean checkIPAddress = false;

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public boolean isShareServiceConfig() {
        return isShareServiceConfig;
    }

    public void setShareServiceConfig(boolean isShareServiceConfig) {
        this.isShareServiceConfig = isShareServiceConfig;
    }

    public boolean isCheckIPAddress() {
        return checkIPAddress;
    }

    public void setCheckIPAddress(boolean checkIPAddress) {
        this.checkIPAddress = checkIPAddress;
    }

    /**
     * 设置连接模式
     *
     * @param mode 连接模式
     */
    public static void setConnectionMode(int mode) {
        // Static delegate to NetSignAgentRes, so the setting is not tied to this instance.
        NetSignAgentRes.setConnectionMode(mode);
    }

    /**
     * 是否进行服务心跳检测
     *
     * @param on 为真时会定时访问服务，查看服务是否存活。
     */
    public static void setIsAutoTestServices(boolean on) {
        NetSignAgentRes.setAutoTest(on);
    }

    /**
     * 设置进行检测存活性检测的时间间隔
     *
     * @param interval 时间间隔
     */
    public static void setServiceTestInterval(long interval) {
        // Static delegate to NetSignAgentRes. The interval only matters when heartbeat testing is
        // switched on through setIsAutoTestServices.
        NetSignAgentRes.setTestInterval(interval);
    }

    /**
     * 初始化服务
     *
     * @param ip 服务ip地址,多个使用","分割
     * @param port 服务端口,多个使用","分割
     * @param password 通讯密码，多个使用","分割
     * @param isUseConnectionPool 值为false为使用短连接方式，值为true使用长连接方式
     * @param maxPoolSize 连接池里的最大连接数目，如果isUseConnectionPool为true才有意义。
     * @throws NetSignAgentException
     */
    public void openSignServer(String ip, String port, String password,
            boolean isUseConnectionPool,
            int maxPoolSize) throws NetSignAgentException {
        // Only ip, port and pool settings are logged here. The password does not appear in this
        // line.
        logString("openSignServer{ip:" + ip + ";port:" + port
                + ";isUseConnectionPool:" + isUseConnectionPool
                + ";maxPoolSize:" + maxPoolSize
                + "}");
        // isNumeric rejects the minus sign of a negative number, and the > 0 test rejects zero.
        // For example, 0 or -3 leaves the pool size already held by NetSignAgentRes unchanged.
        if (isNumeric(Integer.toString(maxPoolSize)) && maxPoolSize > 0) {
            NetSignAgentRes.setMaxPoolSize(maxPoolSize);
        }
        // Both the shared NetSignAgentRes flag and this instance's copy are set. sendMsgAndCheck
        // reads only the instance copy.
        NetSignAgentRes.setUseConnectionPool(isUseConnectionPool);
        this.isUseConnectionPool = isUseConnectionPool;
        ExtendedConfig.setEncoding(encoding);
        // A new manager is built on every call, replacing this instance's reference to any manager
        // from an earlier call.
        communitorManager = new CommunitorManager(isShareServiceConfig);
        // A null or empty ip or port goes to the -1025 branch. The password is not checked at this
        // point.
        if (ip != null && !"".equals(ip) && port != null && !"".equals(port)) {
            // No comma means a single server. Integer.parseInt throws NumberFormatException for a
            // non-numeric port, and that exception is not wrapped.
            if (ip.indexOf(",") < 0) {
                boolean result = openSignServer(ip, Integer.parseInt(port), password);
                // False covers an empty ip, a negative port, a null password (its getBytes call
                // fails inside the private overload) and a failed probe. All of these are reported
                // as -1002.
                if (!result) {
                    throw new NetSignAgentException(-1002,
                            "OpenSignServer{ip:" + ip + ";port:"
                            + port + "} Failed");
                }
            } else {
                // The three lists are paired by index, so ports and passwords need at least as
                // many entries as ips. For example, ip "a,b" with port "1" throws
                // ArrayIndexOutOfBoundsException when i is 1. A null password throws
                // NullPointerException at the split.
                String[] ips = ip.split(",");
                String[] ports = port.split(",");
                String[] passwords = password.split(",");
                boolean[] results = new boolean[ips.length];
                int length = ips.length;
                // Stops at the first server that fails. Servers earlier in the list stay
                // registered with the manager.
                for (int i = 0; i < length; i++) {
                    boolean result = openSignServer(ips[i],
                            Integer.parseInt(ports[i]), passwords[i]);
                    if (!result) {
                        throw new NetSignAgentException(-1002,
                                "OpenSignServer{ip:" + ip + ";port:"
                                + port + "} Failed");
                    } else {
                        results[i] = result;
                    }
                }
            }
        } else {
            throw new NetSignAgentException(-1025,
                    "PARAMETER IS NULL");
        }
    }

    /**
     * Checks one address, turns the password into the SHA-1 digest of its GBK bytes, and passes
     * that to openConnection. Every failure before the hand-off is logged and returned as false
     * instead of thrown.
     */
    private boolean openSignServer(String ip, int port, String password) {
        logString("openSignServer{ip:" + ip + ";port:" + port + "}");
        boolean result = false;
        byte[] pwd = null;
        try {
            if (ip == null) {
                throw new NetSignAgentException(-1025,
                        "PARAMETER IS NULL");
            }
            // Port 0 passes this check; only negative ports are rejected.
            if ("".equals(ip) || port < 0) {
                throw new NetSignAgentException(-1025,
                        "PARAMETER IS NULL");
            }
            // SHA-1 output is always 20 bytes, so the stored API password has a fixed length
            // whatever the length of the original password.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            pwd = md.digest(password.getBytes("GBK"));
        } catch (Exception e) {
            logException(e);
            return result;
        }
        result = openConnection(ip, port, pwd);
        return result;
    }

    /**
     * 打开连接，设置通讯密码
     */
    private boolean openConnection(String ip, int port, byte[] pwd) {
        // Starts as true, so without the IP check the method reports success.
        boolean result = true;
        logString("openConnection{}");
        // The probe only tests reachability. The socket is closed in the finally block whether or
        // not connect succeeded, and real traffic later goes through the CommunitorManager.
        if (checkIPAddress) {
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
                connection = new Socket();
                connection.connect(socketAddress, timeout);
                connection.setTcpNoDelay(true);
                connection.setSoTimeout(timeout);
                // Linger enabled with a zero timeout makes close reset the connection instead of
                // doing an orderly shutdown.
                connection.setSoLinger(true, 0);
            } catch (Exception e) {
                logException(e);
                result = false;
            } finally {
                try {
                    // Any failure while closing, including a NullPointerException on a null
                    // connection, is swallowed by the empty catch.
                    connection.close();
                } catch (Exception ex) {
                }
            }
        }
        // The service is registered whatever the probe outcome was. result only tells the caller
        // whether the probe succeeded.
        NSPSService s = new NSPSService();
        s.setIp(ip);
        s.setPort(port);
        s.setTimeout(timeout);
        s.setApiPasswd(pwd);
        communitorManager.addService(s);
        return result;
    }

    /**
     * 关闭服务连接。
     */
    public boolean closeSignServer() {
        logString("closeSignServer{}");
        try {
            // A null connection is skipped. If openSignServer never ran, communitorManager is
            // null, the resulting NullPointerException is caught, and the method returns false.
            if (connection != null) {
                connection.close();
            }
            communitorManager.closeCommunitor();
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * 摘要计算
     *
     * @param pMsg
     * @param sDigestAlg ：可以使用MD5,SHA
     * @return 经base64编码后的摘要值
     */
    public String digest(byte[] pMsg, String sDigestAlg)
            throws NetSignAgentException {
        logString("digestL{pMsg:" + pMsg
                + "sDigestAlg:" + sDigestAlg
                + "}");
        String result = null;
        try {
            // The comparison with DigestAlg.SM3 is case-sensitive, so "sm3" takes the provider
            // path. A null algorithm throws inside the try and becomes -1023.
            if (sDigestAlg.equals(DigestAlg.SM3)) {
                // SM3 is computed by the static SM3 helper. Every other name is looked up on the
                // provider that the static initializer registers in the library's Security
                // registry.
                result = NetSignAgentUtil.encode(SM3.SM3Digest(pMsg));
            } else {
                cn.com.brivotia.jca.security.MessageDigest md =
                        cn.com.brivotia.jca.security.MessageDigest.getInstance(sDigestAlg, "INFOSEC");
                result = NetSignAgentUtil.encode(md.digest(pMsg));
            }
            return result;
        } catch (Exception e) {
            logException(e);
            throw new NetSignAgentException(-1023, "Digest failed:" + e.toString());
        }
    }
    
    /**
     * 摘要计算
     *
     * @param pMsg
     * @param sDigestAlg ：可以使用MD5,SHA
     * @return 经base64编码后的摘要值
     */
    public String digest(InputStream pMsg, String sDigestAlg)
            throws NetSignAgentException {
        logString("digestL{pMsg:" + pMsg
                + "sDigestAlg:" + sDigestAlg
                + "}");
        try {
            if (sDigestAlg.equals(DigestAlg.SM3)) {
                SM3 sm3 = new SM3();
                // The fixed 100 KB buffer keeps memory use constant whatever the stream length.
                // For example, a 250 KB stream is hashed in three updates of 102400, 102400 and
                // 51200 bytes.
                byte[] bs = new byte[102400];//100kb
                int readed = 0;
                // read returns -1 at end of stream, which ends the loop. This method does not
                // close the stream; that is left to the caller.
                while((readed = pMsg.read(bs)) >0){
                    sm3.update(bs, 0, readed);
                }
                // The output buffer is sized from the SM3 instance's digest length before digest
                // fills it.
                byte[] result = new byte[sm3.getDigestLength()];
                sm3.digest(result);
                return NetSignAgentUtil.encode(result);
            } else {
                cn.com.brivotia.jca.security.MessageDigest dig =
                        cn.com.brivotia.jca.security.MessageDigest.getInstance(sDigestAlg, "INFOSEC");
                byte[] bs = new byte[102400];//100kb
                int readed = 0;
                while((readed = pMsg.read(bs)) >0){
                    dig.update(bs, 0, readed);
                }
                return NetSignAgentUtil.encode(dig.digest());
            }
        } catch (Exception e) {
            // Unlike the byte-array overload, failures here are not passed to logException before
            // being rethrown as -1023.
            throw new NetSignAgentException(-1023, "Digest failed:" + e.toString());
        }

    }

    /**
     * 非对称加密，可以通过证书中的公钥也可以通过证书DN进行加密.两个参数中必须要有一个输入值。
     *
     * @param sCertDN
     * @param pOrgData
     * @param sPublickey 证书（可带PEM头尾）
     * @return 经base64编码后的密文数据
     */
    public String unsymmEncrypt(String sCertDN, byte[] pOrgData, String sPublickey) throws Exception {
        NSMessageOpt res = null;
        logString("unsymmEncrypt{sCertDN:" + sCertDN
                + ";\tpOrgData:" + pOrgData
                + ";\tsPublickey:" + sPublickey
                + "}");
        // Only the data is required. Both sCertDN and sPublickey may be null or empty, in which
        // case the choice of key is left to the server.
        if (pOrgData == null) {
            throw new NetSignAgentException(-1026,
                    "INPUT PARAMETER IS NULL");
        }
        // Encryption and decryption share this processor name. The bank ID "enc" or "dec" tells
        // the server which direction is wanted.
        NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
        req.setBankID("enc");
        req.setPlainText(pOrgData);
        // The DN and the public key are set independently, so one request may carry both.
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setEncCertDN(sCertDN);
        }
        if (!(sPublickey == null || "".equals(sPublickey))) {
            // Accepts PEM text with header and footer, or bare Base64. Only the certificate's
            // public key, converted by transpublickey, is sent, not the certificate.
            String base64Cert = getBase64Cert(sPublickey);
            X509Certificate certificate = NetSignAgent.generateCertificate(
                    NetSignAgentUtil.decode(base64Cert));
            if (certificate == null) {
                throw new NetSignAgentException(-1026,
                        "Parsing certificate failure from sPublickey");
            }
            PublicKey publicKey = certificate.getPublicKey();
            req.setPublicKey(NetSignAgentUtil.transpublickey(publicKey));
        }
        res = sendMsgAndCheck(req);
        // The reply may be compressed. checkAndUnzip inflates it only when the response reports
        // zip mode, and the result is then Base64-encoded.
        byte[] cryptoText = checkAndUnzip(res.getCryptoText(), res.isZipMode());
        String result = NetSignAgentUtil.encode(cryptoText);
        freeObjects(req, res);
        return result;
    }

    /**
     * 解密 ，可以用证书DN进行解密
     *
     * @param sCertDN
     * @param pEnData 密文经base64编码后的字符串
     * @return
     * @throws NetSignAgentException
     */
    public byte[] unsymmDecrypt(String sCertDN, String pEnData)
            throws NetSignAgentException, ServerProcessException {
        logString("unsymmEncrypt{sCertDN:" + sCertDN
                + ";pEnData:" + pEnData
                + "}");
        // Only the ciphertext is required. Without a DN, the server decides which key to use.
        if (pEnData == null) {
            throw new NetSignAgentException(-1026,
                    "INPUT PARAMETER IS NULL");
        }
        NSMessage res = null;
        NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
        req.setBankID("dec");
        // pEnData is decoded locally. The returned plaintext is the raw reply field, with no unzip
        // or transport-decrypt step, unlike the envelope and signature helpers.
        req.setCryptoText(NetSignAgentUtil.decode(pEnData));
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setEncCertDN(sCertDN);
        }
        res = sendMsgAndCheck(req);
        return res.getPlainText();
    }

    public ArmorResult rawSign(byte[] pOrgData, String sCertDN, String sDigestAlg)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = null, res = null;
        logString("rawSign{sCertDN:" + sCertDN + " ;pOrgData:" + pOrgData
                + " ;sDigestAlg:" + sDigestAlg + "}");
        if (pOrgData == null) {
            throw new NetSignAgentException(-1026,
                    "INPUT PARAMETER IS NULL");
        }
        req = NetSignAgentUtil.createMessage("RAWSignProcessor");
        // Order matters: the data is compressed first and then transport-encrypted. Both steps are
        // recorded on req, and the reply side undoes them in reverse order.
        byte[] plainBytes = pOrgData;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
        req.setPlainText(plainBytes);
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        res = sendMsgAndCheck(req);
        // signatureResult transport-decrypts the signature before decompressing it, mirroring the
        // request order, and returns it Base64-encoded as sign_text.
        ArmorResult result = signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * RAW类型数据验签
     *
     * @param pOrgData
     * @param sCertDN
     * @param sDigestAlg
     * @param pSignData
     * @return
     */
    public ArmorResult rawVerify(byte[] pOrgData, String sCertDN,
            String sDigestAlg, String pSignData, String sPublickey)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = null;
        NSMessageOpt res = null;
        logString("rawVerify{sCertDN:" + sCertDN
                + ";\tpOrgData:" + pOrgData
                + ";\tsDigestAlg:" + sDigestAlg
                + ";\tpSignData:" + pSignData
                + ";\tsPublickey:" + sPublickey
                + "}");
        if (pOrgData == null || pSignData == null) {
            throw new NetSignAgentException(-1026,
                    "INPUT PARAMETER IS NULL");
        }
        // This public overload uses PBCRAWVerifyProcessor, while the private overload further down
        // uses RAWVerifyProcessor.
        req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
        // Only the original data goes through compression and transport encryption. The signature
        // is decoded and sent as it is.
        req.setCryptoText(NetSignAgentUtil.decode(pSignData));
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        req.setPlainText(pOrgData);
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        // A certificate given in sPublickey replaces any sCertDN set above with its own subject
        // DN. Only that DN is sent, not the key.
        if (!(sPublickey == null || "".equals(sPublickey))) {
            try {
                String base64Cert = getBase64Cert(sPublickey);
                X509Certificate certificate =
                        NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
                // If generateCertificate returns null, this line throws. The catch then turns
                // that, like any parse failure, into -1026.
                req.setSignCertDN(certificate.getSubjectDN().toString());
            } catch (Exception e) {
                logException(e);
                throw new NetSignAgentException(-1026,
                        "Parsing certificate failure from sPublickey");
            }
        }
        res = sendMsgAndCheck(req);
        // rawVerifyResult carries no plain text, only signer details and any timestamp.
        ArmorResult result = rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    public ArmorResult attachedSign(byte[] pOrgData, String sCertDN,
            String sDigestAlg) throws NetSignAgentException,
            ServerProcessException {
        logString("attachedSign{pOrgData:" + pOrgData
                + "  ;sCertDN:" + sCertDN
                + "  ;sDigestAlg:" + sDigestAlg
                + "}");
        // Same processor as the private TSA overload, but this overload never sets the timestamp
        // flag.
        NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
        req.setPlainText(pOrgData);
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        NSMessage res = sendMsgAndCheck(req);
        ArmorResult result = signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 附加签名验签
     *
     * @param pSignData
     * @return 保存有验签相关信息的hashMap
     */
    public ArmorResult attachedVerify(String pSignData)
            throws NetSignAgentException, ServerProcessException {
        logString("attachedVerify{pSignData:" + pSignData + "}");
        NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
        byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
        // Outgoing signed data here goes through checkOrZip, while the other methods use
        // checkAndZip for their payloads.
        signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
        signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
        req.setCryptoText(signedBytes);
        NSMessageOpt res = sendMsgAndCheck(req);
        // attachedVerifyResult recovers the embedded content by transport-decrypting and then
        // unzipping the reply's plain text.
        ArmorResult result = attachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 分离签名
     *
     * @param pOrgData
     * @param sDigestAlg
     * @return 签名结果，签名数据经base64编码
     */
    public ArmorResult detachedSign(byte[] pOrgData, String sCertDN, String sDigestAlg)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = null, res = null;
        logString("detachedSign{pOrgData:" + pOrgData
                + ";\tsCertDN:" + sCertDN
                + ";\tsDigestAlg:" + sDigestAlg
                + "}");
        req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
        // Same compress-then-encrypt order as rawSign. signatureResult undoes both steps on the
        // detached signature the server returns.
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
        req.setPlainText(pOrgData);
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        res = sendMsgAndCheck(req);
        ArmorResult result = signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 分离签名，验签
     *
     * @param pOrgData
     * @param pSignData
     * @return 保存有验签相关信息的hashMap
     *
     */
    public ArmorResult detachedVerify(byte[] pOrgData, String pSignData)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = null;
        NSMessageOpt res = null;
        logString("detachedVerify{pOrgData:" + pOrgData
                + ";\tpSignData:" + pSignData
                + "}");
        req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        // The signature is decoded and sent as it is. Only the original data is compressed and
        // transport-encrypted.
        byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
        req.setCryptoText(signedBytes);
        req.setPlainText(pOrgData);
        res = sendMsgAndCheck(req);
        // detachedVerifyResult returns the reply's plain text after reversing its processing,
        // together with the signer fields.
        ArmorResult result = detachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 加密信封
     *
     * @param pOrgData
     * @param sAlg
     * @return 无签名数字信封经base64编码的密文数据，保存在HashMap中，key为enc_text。
     */
    public ArmorResult encryptEnvelope(byte[] pOrgData, String sCertDN,
            String sAlg, X509Certificate encCert)
            throws NetSignAgentException, ServerProcessException {
        logString("encryptEnvelope{pOrgData:" + pOrgData
                + ";\tsCertDN:" + sCertDN
                + ";\tsAlg:" + sAlg
                + ";\tencCert:" + (encCert == null ? null : encCert.getSubjectDN().toString())
                + "}");
        // Only the data is checked for null. The DN, algorithm and certificate are all optional
        // here.
        if (pOrgData == null) {
            throw new NetSignAgentException(-1026,
                    "INPUT PARAMETER IS NULL");
        }
        NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
        req.setPlainText(pOrgData);
        if (sCertDN != null || !"".equals(sCertDN)) {
            req.setEncCertDN(sCertDN);
        }
        // A supplied certificate is sent in converted form with the transfer flag set, in addition
        // to any DN set above.
        if (encCert != null) {
            req.setTransCert(true);
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        }
        // Without a symmetric algorithm, the request carries none and the server's setting
        // applies.
        if (!(sAlg == null || "".equals(sAlg))) {
            req.setSymmetricalAlg(sAlg);
        }
        NSMessage res = sendMsgAndCheck(req);
        // envelopeResult only unzips the reply and Base64-encodes it under enc_text. It does not
        // apply checkAndDecrypt.
        ArmorResult result = envelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 解密数字信封
     *
     * @param pEnvelopData
     * @return 明文数据。
     */
    public ArmorResult decryptEnvelope(String pEnvelopData, String sCertDN)
            throws NetSignAgentException, ServerProcessException {
        logString("decryptEnvelope{sCertDN:" + sCertDN
                + ";\tpEnvelopData:" + pEnvelopData
                + "}");
        NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
        // The envelope is Base64-decoded and may be compressed, but it is not transport-encrypted
        // on this path.
        byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
        encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
        req.setCryptoText(encBytes);
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setEncCertDN(sCertDN);
        }
        NSMessageOpt res = sendMsgAndCheck(req);
        // decryptEnvelopeResult adds the sign_* fields only when the reply carries a signer
        // subject. A plain envelope therefore yields only plain_text and the enc_* keys.
        ArmorResult result = decryptEnvelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    public String[] encryptWangLianEnvelope(byte[][] pOrgData, String sCertDN,
            String sAlg) throws NetSignAgentException, ServerProcessException {
        logString("encryptWangLianEnvelope{pOrgData:" + pOrgData
                + ";\tsCertDN:" + sCertDN
                + ";\tsAlg:" + sAlg
                + "}");
        NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");
        // Holds each part's length. It is sent in the bank name field alongside the concatenated
        // plaintext.
        String plainLength = "";
        byte[] allPlain = null;
        if (pOrgData == null || pOrgData.length == 0) {
            throw new NetSignAgentException(-1026,
                    "INPUT PARAMETER IS NULL");
        } else if (pOrgData.length == 1) {
            allPlain = pOrgData[0];
            plainLength = pOrgData[0].length + "";
        } else {
            // Each pass copies the bytes gathered so far into a new array that is one part longer.
            // For example, parts of 3 and 4 bytes produce a 7-byte allPlain.
            for (int i = 0; i < pOrgData.length; i++) {
                // The first pass, with i equal to 0, copies part 0. Later passes append part i
                // after the bytes already gathered.
                if (allPlain == null) {
                    allPlain = new byte[pOrgData[0].length];
                    System.arraycopy(pOrgData[0], 0,
                            allPlain, 0, pOrgData[0].length);
                } else {
                    byte[] tmp = allPlain;
                    allPlain = new byte[tmp.length + pOrgData[i].length];
                    System.arraycopy(tmp, 0,
                            allPlain, 0, tmp.length);
                    System.arraycopy(pOrgData[i], 0,
                            allPlain, tmp.length, pOrgData[i].length);
                }
                plainLength += pOrgData[i].length + ",";
            }
        }
        req.setPlainText(allPlain);
        req.setBankName(plainLength);
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setEncCertDN(sCertDN);
        }
        if (sAlg != null || !"".equals(sAlg)) {
            req.setSymmetricalAlg(sAlg);
        }
        NSMessageOpt res = sendMsgAndCheck(req);
        // The reply packs one ciphertext per piece. splitTextFromTransValue separates them and
        // each one is Base64-encoded on its own, so the array length comes from the reply.
        byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] result = new String[cryptoText.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = NetSignAgentUtil.encode(cryptoText[i]);
        }
        freeObjects(req, res);
        return result;
    }

    public byte[][] decryptWangLianEnvelope(String[] cryptoText,
            String sCertDN) throws NetSignAgentException,
            ServerProcessException {
        logString("decryptWangLianEnvelope{cryptoText:" + cryptoText
                + ";\tsCertDN :" + sCertDN
                + "}");
        NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
        String cryptoLength = "";
        byte[] allCrypto = null;
        // Element 0 is sent on its own as the crypto text, and elements 1 onward are the pieces,
        // so at least two strings are needed. A null array throws NullPointerException before this
        // check.
        if (cryptoText.length < 2) {
            throw new NetSignAgentException(-1022,
                    "The cryptText is null");//密文必须传两个值；
        } else if (cryptoText.length == 2) {
            // The pieces are decoded with Base64.decode, while element 0 further down goes through
            // NetSignAgentUtil.decode.
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = allCrypto.length + "";
        } else {
            // For example, pieces decoding to 10 and 20 bytes give a 30-byte allCrypto and a
            // cryptoLength of "10,20,". Exactly two elements give "10" with no comma.
            for (int i = 1; i < cryptoText.length; i++) {
                byte[] cryptbs = Base64.decode(cryptoText[i]);
                if (allCrypto == null) {
                    allCrypto = new byte[cryptbs.length];
                    System.arraycopy(cryptbs, 0,
                            allCrypto, 0, cryptbs.length);
                } else {
                    byte[] tmp = allCrypto;
                    allCrypto = new byte[tmp.length + cryptbs.length];
                    System.arraycopy(tmp, 0,
                            allCrypto, 0, tmp.length);
                    System.arraycopy(cryptbs, 0,
                            allCrypto, tmp.length, cryptbs.length);
                }
                cryptoLength += cryptbs.length + ",";
            }
        }
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setEncCertDN(sCertDN);
        }
        req.setCryptoText(NetSignAgentUtil.decode(cryptoText[0]));
        // The joined pieces travel in the hash value field and their lengths in the bank name
        // field.
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength);
        NSMessage res = sendMsgAndCheck(req);
        // The server's plain text is split back into one byte array per piece.
        byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
        freeObjects(req, res);
        return plainText;
    }

    /**
     * 产生签名数字信封；
     *
     * @param pOrgData
     * @param digestAlg
     * @param sAlg
     * @return 经base64编码后的签名数字信封
     */
    public ArmorResult encryptAndSignEnvelope(byte[] pOrgData,
            String sSignCertDN, String sEncryCertDN, String digestAlg,
            String sAlg)
            throws NetSignAgentException, ServerProcessException {
        logString("encryptAndSignEnvelope{pOrgData:" + pOrgData
                + ";\tsSignCertDN:" + sSignCertDN
                + ";\tsEncryCertDN:" + sEncryCertDN
                + ";\tdigestAlg:" + digestAlg
                + ";\tsAlg:" + sAlg
                + "}");
        NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
        // Same compress-then-encrypt order as the other outgoing payloads. The encryption DN and
        // signing DN are set separately below.
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
        req.setPlainText(pOrgData);
        if (!(sEncryCertDN == null || "".equals(sEncryCertDN))) {
            req.setEncCertDN(sEncryCertDN);
        }
        if (!(sSignCertDN == null || "".equals(sSignCertDN))) {
            req.setSignCertDN(sSignCertDN);
        }
        if (!(sAlg == null || "".equals(sAlg))) {
            req.setSymmetricalAlg(sAlg);
        }
        if (!(digestAlg == null || "".equals(digestAlg))) {
            req.setDigestAlg(digestAlg);
        }
        NSMessage res = sendMsgAndCheck(req);
        // Shares envelopeResult with encryptEnvelope, so the signed envelope is likewise returned
        // only as Base64 text under enc_text.
        ArmorResult result = envelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    public ArmorResult decryptAndVerifyEnvelop(String pEnvelopData,
            String sCertDN, String digestAlg)
            throws NetSignAgentException, ServerProcessException {
        logString("decryptAndVerifyEnvelop{pEnvelopData:" + pEnvelopData
                + ";\tsCertDN:" + sCertDN
                + ";\tdigestAlg:" + digestAlg
                + "}");
        NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
        byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
        // As in decryptEnvelope, the envelope may be compressed but is not transport-encrypted.
        encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
        req.setCryptoText(encBytes);
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setEncCertDN(sCertDN);
        }
        if (!(digestAlg == null || "".equals(digestAlg))) {
            req.setDigestAlg(digestAlg);
        }
        NSMessageOpt res = sendMsgAndCheck(req);
        // Because a signed envelope carries a signer subject, decryptEnvelopeResult also fills the
        // sign_* fields in this case.
        ArmorResult result = decryptEnvelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 对摘要值(base64编码后)进行Raw签名
     *
     * @param digestData 经过base64编码数据
     * @param sCertDN
     * @param sDigestAlg
     * @return
     */
    public ArmorResult rawSignHash(String digestData, String sCertDN,
            String sDigestAlg)
            throws NetSignAgentException, ServerProcessException {
        logString("rawSignHash{digestData:" + digestData
                + " ;sCertDN:" + sCertDN
                + " ;sDigestAlg:" + sDigestAlg + "}");
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
        // digestData must already be a Base64-encoded digest. It is decoded and sent without
        // compression or transport encryption.
        req.setPlainText(NetSignAgentUtil.decode(digestData));
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        NSMessage res = sendMsgAndCheck(req);

        // The signature reply goes through signatureResult directly; this overload does not call
        // freeObjects.
        return signatureResult(res);
    }

    /**
     * 对摘要值(原始数据)进行Raw签名
     *
     * @param digestData
     * @param sCertDN
     * @param sDigestAlg
     * @return
     */
    public ArmorResult rawSignHash(byte[] digestData, String sCertDN,
            String sDigestAlg)
            throws NetSignAgentException, ServerProcessException {
        logString("rawSignHash{digestData:" + digestData
                + ";\tsCertDN:" + sCertDN
                + ";\tsDigestAlg:" + sDigestAlg
                + "}");
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
        // The byte-array overload sends the digest bytes as they are, with no decoding.
        req.setPlainText(digestData);
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        NSMessage res = sendMsgAndCheck(req);
        return signatureResult(res);
    }

    public ArmorResult rawVerifyHash(String digestData, String sCertDN,
            String sDigestAlg, String pSignData, String sPublickey)
            throws Exception {
        logString("rawVerifyHash{digestData:" + digestData
                + ";\tsCertDN:" + sCertDN
                + ";\tsDigestAlg:" + sDigestAlg
                + ";\tsPublickey :" + sPublickey
                + "}");
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
        // Both the signature and the digest are Base64-decoded and sent as they are, with no
        // compression or encryption.
        req.setCryptoText(NetSignAgentUtil.decode(pSignData));
        req.setPlainText(NetSignAgentUtil.decode(digestData));
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        // Unlike rawVerify, the parsed certificate object itself is attached with the transfer
        // flag set, without transcertificate conversion. Because the method declares Exception,
        // parse errors propagate unwrapped.
        if (!(sPublickey == null || "".equals(sPublickey))) {
            String base64Cert = getBase64Cert(sPublickey);
            X509Certificate certificate =
                    NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
            req.setTransCert(true);
            req.setCert(certificate);
        }
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        NSMessageOpt res = sendMsgAndCheck(req);
        ArmorResult result = rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 分离签名，摘要值（经base64之后）
     *
     * @param digestData
     * @param sCertDN
     * @param sDigestAlg
     * @return
     */
    public ArmorResult detatchedSignHash(String digestData, String sCertDN,
            String sDigestAlg)
            throws NetSignAgentException, ServerProcessException {
        logString("detatchedSignHash{digestData:" + digestData
                + ";\tsCertDN:" + sCertDN
                + ";\tsDigestAlg:" + sDigestAlg
                + "}");
        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
        // The digest is decoded and sent directly. The server builds the detached signature over
        // this value instead of over original data.
        req.setPlainText(NetSignAgentUtil.decode(digestData));
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        NSMessage res = sendMsgAndCheck(req);
        return signatureResult(res);
    }

    public ArmorResult detachedVerifyHash(String digestData, String pSignData)
            throws NetSignAgentException, ServerProcessException {
        logString("detachedVerifyHash{digestData:" + digestData
                + ";\tpSignData:" + pSignData
                + "}");
        // The digest algorithm is not a parameter. It is recovered by parsing the PKCS#7 signature
        // locally and mapping its digest OID through digestOIDName, and an OID missing from that
        // map leaves digestAlg null.
        String digestAlg = null;
        X509Certificate cert = null;
        byte[] cryptoBytes = null;
        PKCS7SignedData p7 = null;
        try {
            cryptoBytes = NetSignAgentUtil.decode(pSignData);
            p7 = PKCS7SignedDataParser.parse(cryptoBytes, "INFOSEC");
            String digestAlgOID = p7.getDigestAlgOid();
            digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
            cert = p7.getSignCert();
        } catch (Exception e) {
            logException(e);
            // -1026 covers both Base64 that will not decode and bytes that do not parse as PKCS#7
            // signed data.
            throw new NetSignAgentException(-1026,
                    "Decode signedtext failed:" + e.toString());
        }
        NSMessageOpt res = null;
        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
        req.setPlainText(NetSignAgentUtil.decode(digestData));
        // pSignData is decoded a second time for the request.
        req.setCryptoText(NetSignAgentUtil.decode(pSignData));
        req.setDigestAlg(digestAlg);
        res = sendMsgAndCheck(req);
        ArmorResult result = detachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * @param certID
     * @return map中包含证书信息
     */
    public ArmorResult getCertInfo(String certID)
            throws NetSignAgentException, ServerProcessException {
        logString("getCertInfo{certID:" + certID
                + "}");
        NSMessageOpt res = null;
        NSMessage req = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
        // The certificate ID travels in the signing-certificate DN field.
        req.setSignCertDN(certID);
        req.setTransCert(true);//必须将回传证书设置为true
        res = sendMsgAndCheck(req);
        Map map = new HashMap();
        // Without a certificate in the reply, the map holds only sign_cert, mapped to null.
        if (res.getCert() != null) {
            X509Certificate pCertificate = res.getCert();

            map.put("sign_subject", pCertificate.getSubjectDN().toString());//证书主题
            // The serial number is written in hexadecimal, so 255 becomes "ff". The dates use
            // formatDate's yyyyMMddHHmmss pattern.
            map.put("sign_ser_number", pCertificate.getSerialNumber().toString(16));//证书序列号
            map.put("sign_issuer", pCertificate.getIssuerDN().toString());//证书颁发者
            map.put("sign_start_time", formatDate(pCertificate.getNotBefore()));//开始时间
            map.put("sign_end_time", formatDate(pCertificate.getNotAfter()));// 结束时间

        }
        map.put("sign_cert", res.getCert());
        return new ArmorResult(map);
    }

    /**
     * Verifies pSignData over pOrgData through the private detachedVerify with bRetCert set to 1,
     * so the reply returns the signer certificate. It then uploads that certificate under certID.
     * Any failure, including a failed verification, yields false.
     */
    public boolean uploadCert(String pOrgData, String pSignData,
            String bankName, String certID) {
        logString("getCertInfo{pOrgData:" + pOrgData
                + ";\tpSignData:" + pSignData
                + ";\tbankName:" + bankName
                + ";\tcertID:" + certID
                + "}");
        try {
            // getBytes uses the platform default charset, which must match the bytes that were
            // originally signed.
            ArmorResult armorResult = detachedVerify(pOrgData.getBytes(),
                    pSignData, null, 1);
            X509Certificate cert = (X509Certificate) armorResult.getResults().
                    get("sign_cert");
            NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            if (!(bankName == null || "".equals(bankName))) {
                req.setBankName(bankName);
            }
            // certID travels in the bank ID field, and the optional bankName in the bank name
            // field.
            req.setBankID(certID);
            sendMsgAndCheck(req);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteCert(String pOrgData, String sCertDN, String pSignData) {
        logString("deleteCert{pOrgData:" + pOrgData
                + ";\tsCertDN:" + sCertDN
                + ";\tpSignData:" + pSignData
                + "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
            String dn = null;
            // The certificate comes from a verified signature only when both data and signature
            // are given. Otherwise dn stays null and the caller's sCertDN is used as it is.
            if (pSignData != null && pOrgData != null) {
                ArmorResult armorResult = detachedVerify(pOrgData.getBytes(),
                        pSignData, null, 1);
                X509Certificate cert = (X509Certificate) armorResult.getResults().get(
                        "sign_cert");
                req.setCert(NetSignAgentUtil.transcertificate(cert));
                dn = cert.getSubjectDN().toString();
            }
            if (dn == null) {
                req.setSignCertDN(sCertDN);
            } else if (sCertDN == null || "".endsWith(sCertDN) || sCertDN.
                    equals(dn)) {
                req.setSignCertDN(dn);
            } else {
                return false;
            }
            sendMsgAndCheck(req);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * 发心跳数据包到服务端，让用户主动检测服务状态
     *
     * @return 表示服务端是否存活
     */
    public boolean heartBeat() {
        logString("heartBeat{}");
        try {
            // Sends a request with no payload. Success means the server answered with a
            // non-negative result code.
            NSMessage req = NetSignAgentUtil.createMessage("HeartbeatProcessor");
            sendMsgAndCheck(req);
            return true;
        } catch (Exception e) {
            // The stack trace goes to standard error whether or not debug mode is on.
            e.printStackTrace();
            return false;
        }
    }

    private void logString(String msg) {
        if (!isDebug) {
            return;
        }
        // now and format are static and shared by every instance. The timestamp uses the
        // yyyy-MM-dd HH:mm:ss pattern set in the static initializer.
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);
        StringBuffer buf = new StringBuffer();
        buf.append("---------------NetSign(").append(time).append(")----------------\n");
        buf.append(msg).append("\n");
        buf.append("----------------------------------------------------------\n");
        System.out.print(buf.toString());
    }

    private void logException(Throwable e) {
        if (!isDebug) {
            return;
        }
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);
        System.out.println(
                "---------------NetSign(" + time + ")----------------");
        System.out.println("An Exception catched:" + e.toString());
        System.out.println("Full stacktrace as below:");
        // The stack trace is written to standard output, not standard error, so it stays in line
        // with the framing lines.
        e.printStackTrace(System.out);
        System.out.flush();
        System.out.println(
                "----------------------------------------------------------");
    }

    /**
     * Builds a fresh formatter on each call. A time of 14:05:09 ends the 14-digit result in
     * 140509.
     */
    private String formatDate(Date date) {
        DateFormat defaultFormatter = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        String dateStr = defaultFormatter.format(date);
        return dateStr;
    }

    /**
     * Reverses the request-side order: transport decryption by the reply's communicate mode comes
     * first, then decompression if zip mode is set.
     */
    public static ArmorResult decryptEnvelopeResult(NSMessageOpt res) throws NetSignAgentException {
        Map map = new HashMap();
        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res.getPlainText(), res.getCommunicateMode());
        plainText = checkAndUnzip(plainText, res.isZipMode());
        map.put("plain_text", plainText);// 明文数据
        map.put("enc_subject", res.getEncSubject());
        map.put("enc_ser_number", res.getEncSerNumber());
        map.put("enc_issuer", res.getEncIssuerSubject());
        map.put("enc_start_time", res.getEncStartTime());
        map.put("enc_end_time", res.getEncEndtime());
        // The sign_* keys are added only when a signer subject is present, which separates signed
        // envelopes from plain ones.
        if (res.getSignSubject() != null) {
            map.put("sign_subject", res.getSignSubject());
            map.put("sign_ser_number", res.getSignSerNumber());
            map.put("sign_issuer", res.getSignIssuerSubject());
            map.put("sign_start_time", res.getSignStartTime());
            map.put("sign_end_time", res.getSignEndtime());
        }
        return new ArmorResult(map);
    }

    public static ArmorResult envelopeResult(NSMessage res)
            throws NetSignAgentException {
        Map map = new HashMap();
        // Only decompression is applied here; no transport decryption step is used.
        byte[] cryptoText = checkAndUnzip(res.getCryptoText(), res.isZipMode());

        map.put("enc_text", NetSignAgentUtil.encode(cryptoText));// 密文数据
        return new ArmorResult(map);
    }

    /**
     * Turns a detached verification reply into a map. The plain text is transport-decrypted, then
     * unzipped, followed by the signer fields.
     */
    private static ArmorResult detachedVerifyResult(NSMessageOpt res) throws NetSignAgentException {
        Map map = new HashMap();
        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res.getPlainText(), res.getCommunicateMode());
        plainText = NetSignAgentUtil.checkAndUnzip(plainText, res.isZipMode());
        map.put("plain_text", plainText);// 明文数据
        // sign_cert is added only when the reply's transfer flag is set. The private
        // detachedVerifyHash sets that flag on the reply itself.
        if (res.isTransCert()) {
            map.put("sign_cert", res.getCert());
        }
        map.put("sign_subject", res.getSignSubject());// 证书主题
        map.put("sign_ser_number", res.getSignSerNumber());// 证书序列号
        map.put("sign_issuer", res.getSignIssuerSubject());// 证书颁发者
        map.put("sign_start_time", res.getSignStartTime());// 开始时间
        map.put("sign_end_time", res.getSignEndtime());// 结束时间
        // The timestamp time is stored under TSA_Gen_Time here, while attachedVerifyResult and
        // rawVerifyResult use tsa_gen_time. Callers must use the key that matches the operation.
        if (res.getUsedTSA()) {
            map.put("TSA_Gen_Time", res.getTSAGenerateTime());
        }
        return new ArmorResult(map);
    }

    private static ArmorResult attachedVerifyResult(NSMessageOpt res) throws NetSignAgentException {
        Map map = new HashMap();
        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res.getPlainText(), res.getCommunicateMode());
        plainText = NetSignAgentUtil.checkAndUnzip(plainText, res.isZipMode());
        map.put("plain_text", plainText);// 明文数据
        if (res.isTransCert()) {
            map.put("sign_cert", res.getCert());

        }
        map.put("sign_subject", res.getSignSubject());// 证书主题
        map.put("sign_ser_number", res.getSignSerNumber());// 证书序列号
        map.put("sign_issuer", res.getSignIssuerSubject());// 证书颁发者
        map.put("sign_start_time", res.getSignStartTime());// 开始时间
        map.put("sign_end_time", res.getSignEndtime());// 结束时间
        if (res.getUsedTSA()) {
            map.put("tsa_gen_time", res.getTSAGenerateTime());
        }
        return new ArmorResult(map);
    }

    /**
     * Returns no plain text. The subject fields appear only when the reply carries a certificate,
     * and sign_cert only when the transfer flag is set.
     */
    private static ArmorResult rawVerifyResult(NSMessageOpt res) {
        Map map = new HashMap();
        if (res.getUsedTSA()) {
            map.put("tsa_gen_time", res.getTSAGenerateTime());// 时间戳服务器生成时间
        }
        if (res.getCert() != null) {// 证书主题
            map.put("sign_subject", res.getSignSubject());
            map.put("sign_ser_number", res.getSignSerNumber());
            map.put("sign_issuer", res.getSignIssuerSubject());
            map.put("sign_start_time", res.getSignStartTime());
            map.put("sign_end_time", res.getSignEndtime());
        }
        if (res.isTransCert()) {
            map.put("sign_cert", res.getCert());
        }
        return new ArmorResult(map);
    }

    /**
     * Decodes Base64 key bytes and tries RSA first: PublicKeyFactory must yield RSAKeyParameters,
     * whose modulus and exponent are rebuilt into a JCA key. Any exception, including a failed
     * cast for a non-RSA key, falls through to SM2 parsing, and null results if both fail.
     */
    private PublicKey getPublicKey(String pubkeyBase64) {
        byte[] pubKey = Base64.decode(pubkeyBase64);
        //先尝试RSA公钥，失败后尝试SM2公钥
        boolean isRSA = true;
        try {
            RSAKeyParameters kp = (RSAKeyParameters) PublicKeyFactory.
                    createKey(pubKey);
            RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(),
                    kp.getExponent());
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(pks);
            return publicKey;
        } catch (Exception e) {
            isRSA = false;
        }
        if (!isRSA) {
            try {
                SM2PublicKey publicKey = new SM2PublicKey(pubKey);
                return publicKey;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static ArmorResult signatureResult(NSMessage res)
            throws NetSignAgentException {
        Map map = new HashMap();
        // Transport decryption must come before decompression, the reverse of checkAndZip followed
        // by checkAndEncrypt on the request side.
        byte[] signText = NetSignAgentUtil.checkAndDecrypt(res.getCryptoText(), res.getCommunicateMode());
        signText = checkAndUnzip(signText, res.isZipMode());
        map.put("sign_text", NetSignAgentUtil.encode(signText));

        // tsa_text is present only when the reply reports that a timestamp was used.
        if (res.getUsedTSA()) {
            map.put("tsa_text", res.getTSAText());
        }
        return new ArmorResult(map);
    }

    private static void freeObjects(AbstractMessage req, AbstractMessage resp) {
        // Assigning null to the parameters clears only these local copies. The caller's variables
        // and the message objects are unaffected.
        req = null;
        resp = null;
    }

    /**
     * Public and static so the result helpers can share it. Uncompressed input is returned as the
     * same array.
     */
    public static byte[] checkAndUnzip(byte[] bytes, boolean isZipped)
            throws NetSignAgentException {
        if (!isZipped) {
            return bytes;
        } else {
            try {
                return GZipUtil.unzip(bytes);
            } catch (IOException e) {
                // The debug writer is optional. The error is thrown as -1013 whether or not it is
                // set.
                if (NetSignAgent.getDebugWriter() != null) {
                    NetSignAgent.getDebugWriter().println(new Date() + " Unzip message failed, the error code is " + (-1013) + ", the error is " + e.getMessage());
                }

                throw new NetSignAgentException(-1013,
                        e.getMessage());
            }
        }
    }

    private NSMessageOpt sendMsgAndCheck(NSMessage req) throws NetSignAgentException, ServerProcessException {
        NSMessageOpt resp = null;
        try {
            // The flag comes from openSignServer. True sends over pooled long connections, false
            // opens a short connection per request.
            if (isUseConnectionPool) {
                resp = communitorManager.sendMessageUsingLongConnection(
                        req);
            } else {
                resp = communitorManager.sendMessageUsingShrotConnection(req);
            }
        } catch (Exception e) {
            logException(e);
            // A NetSignAgentException passes through with its own code. Any other exception,
            // including a NullPointerException when openSignServer has not run, becomes -1006 with
            // the original text.
            if (e instanceof NetSignAgentException) {
                throw (NetSignAgentException) e;
            } else {
                NetSignAgentException nsae = new NetSignAgentException(-1006, e.toString());
                throw nsae;
            }
        }
        // Runs outside the try, so a ServerProcessException for a negative result code reaches the
        // caller unwrapped.
        checkResult(resp);
        return resp;
    }

    private void checkResult(AbstractMessage res) throws ServerProcessException {
        // Zero and positive results count as success. Any negative code becomes a
        // ServerProcessException carrying the server's message.
        if (res.getResult() < 0) {
            ServerProcessException exception = new ServerProcessException(res.getResult(),
                    res.getErrMsg());
            logException(exception);
            throw exception;
        }
    }

    static {
        // Creates the shared timestamp objects before any instance can log.
        now = new Date();
        format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            // The JCE provider is loaded by class name through reflection. Any failure, such as
            // the class not being found, is silently ignored.
            Class providerClass = Class.forName(
                    "cn.com.brivotia.jce.provider.InfosecProvider");
            Provider provider = (Provider) providerClass.newInstance();
            Security.addProvider(provider);
        } catch (Exception e) {
        }
        // Adds to the library's own Security registry only when no provider under that name is
        // registered yet. Digest and PKCS#7 parsing look up this provider by name.
        if (cn.com.brivotia.jca.security.Security.getProvider("INFOSEC") == null) {
            cn.com.brivotia.jca.security.Security.addProvider(new InfosecProvider());
        }
    }

    private byte[] computeStreamDigest(NSMessageOpt resp, InputStream plainText) throws NetSignAgentException {
        // Delegates entirely to BasicNetSignAgent with the reply and the stream.
        return BasicNetSignAgent.computeStreamDigest(resp, plainText);
    }

    /**
     * An empty string returns true because the loop never runs. A string with a minus sign, such
     * as "-3", returns false.
     */
    private boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private ArmorResult attachedSign(byte[] pOrgData, String sCertDN,
            String sDigestAlg, boolean useTSA)
            throws NetSignAgentException, ServerProcessException {
        logString("attachedSign{pOrgData:" + pOrgData
                + "  ;sCertDN:" + sCertDN
                + "  ;sDigestAlg:" + sDigestAlg
                + "  ;useTSA:" + useTSA
                + "}");
        NSMessageOpt res = null;
        NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
        req.setPlainText(pOrgData);
        // The timestamp flag travels on the request. signatureResult adds tsa_text only when the
        // reply reports that a timestamp was used.
        req.setUsedTSA(useTSA);
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        res = sendMsgAndCheck(req);
        ArmorResult result = signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 附加签名验签
     *
     * @param pSignData
     * @param tsaText
     * @param bRetCert
     * @return 保存有验签相关信息的hashMap
     * @throws NetSignAgentException
     */
    private ArmorResult attachedVerify(String pSignData, String tsaText,
            int bRetCert)
            throws NetSignAgentException, ServerProcessException {
        logString("attachedVerify{pSignData:" + pSignData
                + "  ;tsaText:" + tsaText
                + "   ;bRetCert:" + bRetCert
                + "}");
        NSMessageOpt res = null;
        NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
        byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
        signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
        signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
        // tsaText is handed to checkAndSetTSA only when it is non-empty.
        if (tsaText != null && !"".equals(tsaText)) {
            NetSignAgentUtil.checkAndSetTSA(tsaText, req);
        }
        req.setCryptoText(signedBytes);
        boolean transCert = false;
        // Only the exact value 1 asks for the signer certificate. Any other value, including 0 or
        // 2, means no certificate is returned.
        if (bRetCert == 1) {
            transCert = true;
        }
        req.setTransCert(transCert);
        res = sendMsgAndCheck(req);
        ArmorResult result = attachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    private ArmorResult detachedSign(byte[] pOrgData, String sCertDN,
            String sDigestAlg, boolean useTSA)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = null;
        NSMessageOpt res = null;
        logString("detachedSign{pOrgData:" + pOrgData
                + ";\tsCertDN:" + sCertDN
                + ";\tsDigestAlg:" + sDigestAlg
                + ";\tuseTSA:" + useTSA
                + "}");
        req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
        // Same flow as the public detachedSign, except that the timestamp flag is set from useTSA.
        req.setUsedTSA(useTSA);
        req.setPlainText(pOrgData);
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        res = sendMsgAndCheck(req);
        ArmorResult result = signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    private ArmorResult detachedVerify(byte[] pOrgData, String pSignData,
            String tsaText, int bRetCert)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = null;
        NSMessageOpt res = null;
        // Unlike the other operations, this overload writes no debug log. uploadCert and
        // deleteCert call it with bRetCert set to 1 so they can read sign_cert.
        req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
        req.setCryptoText(signedBytes);
        req.setPlainText(pOrgData);
        // A non-empty timestamp token is attached through checkAndSetTSA before the request is
        // sent.
        if (tsaText != null && !"".equals(tsaText)) {
            NetSignAgentUtil.checkAndSetTSA(tsaText, req);
        }
        boolean transCert = false;
        if (bRetCert == 1) {
            transCert = true;
        }
        req.setTransCert(transCert);
        res = sendMsgAndCheck(req);
        ArmorResult result = detachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    private ArmorResult detachedVerifyHash(String digestData, String pSignData,
            int bRetCert)
            throws NetSignAgentException, ServerProcessException {
        logString("detachedVerifyHash{digestData:" + digestData
                + ";\tpSignData:" + pSignData
                + ";\t bRetCert:" + bRetCert + "}");
        String digestAlg = null;
        X509Certificate cert = null;
        byte[] cryptoBytes = null;
        PKCS7SignedData p7 = null;
        try {
            cryptoBytes = NetSignAgentUtil.decode(pSignData);
            p7 = PKCS7SignedDataParser.parse(cryptoBytes, "INFOSEC");
            String digestAlgOID = p7.getDigestAlgOid();
            digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
            cert = p7.getSignCert();
        } catch (Exception e) {
            logException(e);
            throw new NetSignAgentException(-1026, "Decode signedtext failed:" + e.toString());
        }
        NSMessageOpt res = null;
        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
        req.setPlainText(NetSignAgentUtil.decode(digestData));
        req.setCryptoText(NetSignAgentUtil.decode(pSignData));
        req.setDigestAlg(digestAlg);
        // The server is asked not to return the certificate. When bRetCert is 1, the certificate
        // parsed locally from the PKCS#7 data is placed on the reply, so detachedVerifyResult
        // reports it as sign_cert.
        req.setTransCert(false);
        res = sendMsgAndCheck(req);
        if (bRetCert == 1) {
            res.setTransCert(true);
            res.setCert(cert);
        }
        ArmorResult result = detachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    private ArmorResult rawVerify(byte[] pOrgData, String sCertDN,
            String sDigestAlg, String pSignData, X509Certificate cert,
            String sPublickey)
            throws NetSignAgentException, ServerProcessException {
        logString("rawVerify{sCertDN:" + sCertDN
                + ";\tpOrgData:" + pOrgData
                + ";\tsDigestAlg:" + sDigestAlg
                + ";\tpSignData:" + pSignData
                + ";\tcert:" + cert
                + ";\tsPublickey :" + sPublickey
                + "}");
        if (pOrgData == null || pSignData == null) {
            throw new NetSignAgentException(-1026,
                    "INPUT PARAMETER IS NULL");
        }
        NSMessage req = null;
        NSMessageOpt res = null;
        // Unlike the public rawVerify, this overload can also send a certificate converted by
        // transcertificate and a public key taken from sPublickey.
        req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
        req.setCryptoText(NetSignAgentUtil.decode(pSignData));
        if (!(sDigestAlg == null || "".equals(sDigestAlg))) {
            req.setDigestAlg(sDigestAlg);
        }
        req.setPlainText(pOrgData);
        if (cert != null) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }
        if (!(sPublickey == null || "".equals(sPublickey))) {
            try {
                String base64Cert = getBase64Cert(sPublickey);
                X509Certificate certificate =
                        NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
                // The null check is inside the try, so it is caught and rewrapped as -1026 with
                // the "Decode pub failed" text.
                if (certificate == null) {
                    throw new NetSignAgentException(-1026,
                            "Parsing certificate failure from sPublickey");
                }
                PublicKey publicKey = certificate.getPublicKey();
                req.setPublicKey(NetSignAgentUtil.transpublickey(publicKey));
            } catch (Exception e) {
                logException(e);
                throw new NetSignAgentException(-1026, "Decode pub failed:" + e.toString());
            }

        }
        if (!(sCertDN == null || "".equals(sCertDN))) {
            req.setSignCertDN(sCertDN);
        }
        res = sendMsgAndCheck(req);
        ArmorResult result = rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * Removes a PEM header and footer only when the header is present, then trims the outer
     * whitespace. Line breaks inside the Base64 body are left for the decoder, and null or empty
     * input gives null.
     */
    private String getBase64Cert(String content) {
        if (content != null && !"".equals(content)) {
            if (content.indexOf(head) > -1) {
                content = content.replaceFirst(head, "").replaceFirst(tail, "");
            }
            return content.trim();
        } else {
            return null;
        }
    }

    /**
     * 摘要算法定义
     */
    public interface DigestAlg {

        /**
         * Values passed as sDigestAlg. digest compares against SM3 exactly to pick the local SM3
         * code and looks the other names up on the provider; the other methods send the name to
         * the server.
         */
        String SHA1 = "SHA1";
        String SHA256 = "SHA256";
        String SHA384 = "SHA384";
        String SHA512 = "SHA512";
        String SM3 = "SM3";
        String MD5 = "MD5";
    }

    /**
     * 加解密功能中的对称算法定义
     */
    public interface SymmetricAlg {

        /**
         * Values passed as sAlg to the envelope methods, which set the symmetric algorithm on the
         * request only when the value is non-empty.
         */
        String THREEDES = "3DES";
        String DES = "DES";
        String AES = "AES";
        String SM4 = "SM4";
        String RC2 = "RC2";
        String RC4 = "RC4";
    }
    /**
     * replaceFirst in getBase64Cert treats these as regular expressions. Hyphens and letters have
     * no special meaning there, so both strings match literally.
     */
    private final static String head = "-----BEGIN CERTIFICATE-----";
    private final static String tail = "-----END CERTIFICATE-----";

}
