/*
 * Client-side facade that turns signing, verification, envelope, hash-signing and
 * certificate-management calls into NSMessage requests, sends them to one or more registered
 * signing servers, and converts each reply into an ArmorResult map, an encoded string or raw
 * bytes. The public openSignServer must run first: it builds this instance's CommunitorManager and
 * registers each server address with a SHA1 hash of its password. Every server request then goes
 * through sendMsgAndCheck, which uses either pooled or short connections and turns a negative
 * server result into ServerProcessException. Request payloads pass through NetSignAgentUtil zip
 * and encrypt checks, and the static result builders undo those steps on the reply in reverse
 * order. The debug timestamp, its formatter and the JCE provider registration are static and
 * shared by every instance.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.crypto.params.RSAKeyParameters;
import cn.com.brivotia.crypto.util.PublicKeyFactory;
import cn.com.brivotia.jce.provider.InfosecProvider;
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
import cn.com.brivotia.oscca.OSCCAMessageDigest;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.MessageDigest;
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
 * NetSign 客户端接口类
 * This class provided all kinds of function to access NetSign 服务器.
 */
public class ABCAgent
{

    /**
     * 设置是否打印调试日志
     * */
    public boolean isDebug = false;

    /**
     * Passed to the CommunitorManager constructor inside openSignServer, so it must be set before
     * that call; changing it afterwards does not affect a manager that is already built.
     */
    private boolean isShareServiceConfig = false;

    /**
     * Shared by all instances; logString and logException overwrite its time with the current
     * clock before formatting it, rather than creating a new Date each time.
     */
    private static Date now = null;

    /**
     * Formatter for debug log headers, built once in the static block with second precision.
     */
    private static SimpleDateFormat format = null;

    /**
     * Holds the socket from the most recent reachability probe in openConnection; that socket is
     * closed in the probe's finally block, and closeSignServer closes it again if it is set.
     */
    private Socket connection;

    /**
     * In milliseconds, so 60000 is one minute; used as the probe's connect and read timeout and
     * copied into every registered NSPSService.
     */
    private static int timeout = 60000;

    /**
     * Character set handed to ExtendedConfig on every openSignServer call; the password hash in
     * the private openSignServer uses the literal "GBK" separately.
     */
    private static String encoding = "GBK";

    /**
     * 是否启用 连接池
     * */
    private boolean isUseConnectionPool = false;

    /**
     * Created afresh by each public openSignServer call and used by sendMsgAndCheck and
     * closeSignServer; until then it is null, so a request sent before opening fails inside
     * sendMsgAndCheck and is reported as error -1006.
     */
    private CommunitorManager cm = null;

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

    /**
     * Only affects servers opened after this call, because openConnection reads the flag when each
     * address is registered.
     */
    public void setCheckIPAddress(boolean checkIPAddress) {
        this.checkIPAddress = checkIPAddress;
    }

    /**
     * 设置连接方式
     * @param mode
     */
    public static void setConnectionMode(int mode)
    {
        // Stored through a static NetSignAgentRes call, so the mode is not tied to any one
        // ABCAgent instance.
        NetSignAgentRes.setConnectionMode(mode);
    }

    /**
     * 是否打开服务状态的自动检测
     * @param on
     */
    public static void setIsAutoTestServices(boolean on)
    {
        // Like setConnectionMode, this goes to NetSignAgentRes rather than to this instance.
        NetSignAgentRes.setAutoTest(on);
    }

    /**
     * 服务状态检测的周期
     * @param interval 周期时间
     * */
    public static void setServiceTestInterval(long interval)
    {
        // The interval is handed unchanged to NetSignAgentRes; this class does not read it back.
        NetSignAgentRes.setTestInterval(interval);
    }


    static {
        now = new Date();
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Registers the provider only if none named INFOSEC is present yet, so loading the class
        // again does not add a duplicate; the digest methods and detachedVerifyHash look up
        // algorithms by this provider name and would fail without it.
        if(Security.getProvider("INFOSEC") == null)
            Security.addProvider(new InfosecProvider()); // 引用加密平台提供者
    }

    /**
     * openSignServer(ip,port,password) 打开跟netsing server的连接,以后的所有加解密都是在这个连接上进行的。
     * 以后可以使用closeSignServer()函数断开这个连接
     * @param ip         签名服务器IP地址,多个地址以逗号分隔
     * @param port       服务器监听端口,多个端口以逗号分隔
     * @param password   NetSign 访问密码,多个密码以逗号分隔
     * @param isUseConnectionPool  是否使用 连接池
     * @param maxPoolSize 连接池 大小
     * @throws NetSignAgentException 如果出错就抛 NetSignAgentException
     */
    public void openSignServer(String ip, String port, String password,boolean isUseConnectionPool,int maxPoolSize) throws NetSignAgentException {

        // Logs the addresses, ports and pool settings but not the password; nothing is printed
        // unless isDebug is true.
        logString("openSignServer{" + "ip:" + ip + ";port:" + port + ";isUseConnectionPool:" + isUseConnectionPool + ";maxPoolSize:" + maxPoolSize + "}");

        // Converting the size back to text and requiring every character to be a digit rejects
        // negatives, since "-5" contains '-', and the > 0 test rejects zero; for example 10
        // becomes "10", passes, and is stored, while 0 leaves the existing pool size in place.
        if(isNumeric(Integer.toString(maxPoolSize))&&maxPoolSize>0) {
            NetSignAgentRes.setMaxPoolSize(maxPoolSize);
        }
        // The pool flag is stored both in NetSignAgentRes and in this instance, where
        // sendMsgAndCheck reads it to choose between long and short connections.
        NetSignAgentRes.setUseConnectionPool(isUseConnectionPool);
        this.isUseConnectionPool = isUseConnectionPool;
        ExtendedConfig.setEncoding(encoding);
        // A new manager replaces any previous one on every call, and it is built before the
        // parameter check below, so even a call rejected with -1025 leaves this instance with a
        // new, empty manager.
        cm = new CommunitorManager(isShareServiceConfig);

        // A null or empty ip or port is rejected with -1025; a null password is not checked here
        // and ends either as a false result in the single-address path or as a
        // NullPointerException from split in the multi-address path.
        if (ip == null || "".equals(ip) || port == null || "".equals(port)){
            throw new NetSignAgentException(-1025, "PARAMETER IS NULL");
        }


        // A value without a comma names a single server; Integer.parseInt throws an unchecked
        // NumberFormatException for a non-numeric port, and it is not wrapped into
        // NetSignAgentException.
        if(ip.indexOf(",")<0){

            boolean result = openSignServer(ip,Integer.parseInt(port), password);

            // False comes from bad parameters, a hashing failure, or, when checkIPAddress is on,
            // an unreachable address; in that last case the service has already been added to cm.
            if (result==false){
                throw new NetSignAgentException(-1002, "OpenSignServer{" + "ip:" + ip + ";port:" + port + "} Failed");
            }
        }else{

            // The three lists are matched by position, so ip "a,b" with port "1,2" pairs a with
            // port 1 and b with port 2; ports and passwords need at least as many entries as ips,
            // or an ArrayIndexOutOfBoundsException escapes.
            String[] ips = ip.split(",");
            String[] ports = port.split(",");
            String[] passwords = password.split(",");
            boolean[] results = new boolean[ips.length];

            for (int i = 0,length=ips.length; i < length; i++) {

                // Servers are opened in order and the first failure throws -1002 quoting the full
                // lists; servers opened before it stay registered in cm.
                boolean result = openSignServer(ips[i], Integer.parseInt(ports[i]), passwords[i]);
                if (result==false){
                    throw new NetSignAgentException(-1002, "OpenSignServer{" + "ip:" + ip + ";port:" + port + "} Failed");
                }else{
                    results[i] = result;
                }
            }
        }

    }

    /**
     * openSignServer(ip,port,password) 打开跟netsing server的连接,以后的所有加解密都是在这个连接上进行的。
     * 以后可以使用closeSignServer()函数断开这个连接
     * @param ip        签名服务器IP地址
     * @param port      服务器监听端口
     * @param password  NetSign 访问密码
     */
    private boolean openSignServer(String ip, int port, String password)  {

        logString("openSignServer{" + "ip:" + ip + ";port:" + port + "}");

        byte pwd[] = null;
        try {
            // A negative port or empty ip throws inside the try, so it is caught below and
            // reported only as a false return, not as the exception.
            if(ip == null || "".equals(ip) || port < 0)
                throw new NetSignAgentException(-1025, "PARAMETER IS NULL");

            // The password is not sent as text: its GBK bytes are hashed with SHA1, and the
            // 20-byte digest is what openConnection registers as the API password.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            pwd = md.digest(password.getBytes("GBK"));
        } catch (Exception e) {
            logException(e);
            return false;
        }

        return openConnection(ip, port, pwd);
    }

    /**
     * 连接签名服务器的主要逻辑
     */
    private boolean openConnection(String ip, int port, byte pwd[])
    {
        logString("openConnection{" + "}");
        // Stays true when checkIPAddress is off, so in that mode this method reports success
        // without contacting the server.
        boolean connectionok = true;

        // With the check on, a plain TCP connect within the timeout shows that the address is
        // reachable; the socket is closed in finally, so no connection is kept for later requests.
        if(checkIPAddress)
        {
            try
            {
                InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
                connection = new Socket();
                connection.connect(socketAddress, timeout);

                // These options apply only to the probe socket; a linger of 0 makes close reset
                // the connection instead of waiting to flush.
                connection.setTcpNoDelay(true);
                connection.setSoTimeout(timeout);
                connection.setSoLinger(true, 0);
            }
            catch(Exception e)
            {
                logException(e);
                connectionok = false;
            }
            finally{
                // Closing a socket that never connected can throw; the error is ignored because
                // the probe outcome is already in connectionok.
                try{
                    connection.close();
                }catch(Exception e){

                }
            }
        }

        // The service for this address is added to the manager whether or not the probe succeeded;
        // the caller decides what the returned flag means.
        NSPSService s = new NSPSService();
        s.setIp(ip);
        s.setPort(port);
        s.setTimeout(timeout);
        s.setApiPasswd(pwd);

        cm.addService(s);
        return connectionok;
    }

    /**
     * public boolean closeSignServer() 关闭再netsign server的连接。
     * @return 如果正常返回true,如果出错就返回false
     */
    public boolean closeSignServer() {

        logString("closeSignServer{" + "}");
        // Before any openSignServer call cm is null, so closeCommunitor throws, and that is caught
        // and reported as false.
        try {
            // The probe socket is normally already closed, and closing a closed socket again has
            // no effect.
            if(connection != null)
                connection.close();

            cm.closeCommunitor();
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * digest(pMsg, sDigestAlg) 以指定的算法对数据进行摘要操作
     * @param pMsg           待摘要的数据
     * @param sDigestAlg     摘要算法名称,支持的名称参考DigestAlg接口定义。
     * @return               摘要结果
     */
    public String digest(byte[] pMsg, String sDigestAlg)throws NetSignAgentException {

        // pMsg is an array, so the log shows its identity string, not its contents.
        logString("digestL{" + "pMsg:" + pMsg + "sDigestAlg:" + sDigestAlg + "}");

        String result = null;
        try{
            // SM3 is computed by the SM3 helper class, and any other name is looked up in the
            // INFOSEC provider; a null algorithm name throws NullPointerException here, which is
            // caught and rethrown as -1023 just like an unknown algorithm.
            if(sDigestAlg.equals("SM3")){
                result = NetSignAgentUtil.encode(SM3.SM3Digest(pMsg));
            }else{
                MessageDigest md = MessageDigest.getInstance(sDigestAlg, "INFOSEC");
                result = NetSignAgentUtil.encode(md.digest(pMsg));
            }
        }catch(Exception e){
            logException(e);
            throw new NetSignAgentException(-1023, "Digest failed:" + e.toString());
        }
        return result;
    }

    /**
     * Streaming form of digest: it reads the whole stream in 102400-byte chunks and updates the
     * digest as it goes, so the input never has to be held in memory at once; the stream is left
     * open for the caller.
     */
    public String digest(InputStream pMsg, String sDigestAlg)throws NetSignAgentException {

        logString("digestL{" + "pMsg:" + pMsg + "sDigestAlg:" + sDigestAlg + "}");

        try{
            if(sDigestAlg.equals("SM3")) {
                SM3 sm3 = new SM3();
                byte[] bs = new byte[1024 * 100];
                int readed = 0;
                // read returns -1 at end of stream, which ends the loop; each update uses only the
                // bytes actually read, so a short final read of 300 bytes hashes just those 300.
                while((readed = pMsg.read(bs)) > 0) {
                    sm3.update(bs, 0, readed);
                }

                // The output array is sized by the SM3 instance itself rather than by a fixed
                // length.
                byte[] result = new byte[sm3.getDigestLength()];
                sm3.digest(result);
                return NetSignAgentUtil.encode(result);
            }else{
                MessageDigest dig = MessageDigest.getInstance(sDigestAlg, "INFOSEC");
                byte[] bs = new byte[1024 * 100];
                int readed = 0;
                while((readed = pMsg.read(bs)) > 0) {
                    dig.update(bs, 0, readed);
                }

                return NetSignAgentUtil.encode(dig.digest());
            }
        } catch(Exception e) {
            throw new NetSignAgentException(-1023, "Digest failed:" + e.toString());
        }
    }

    /**
     * 使用指定的用户证书加密
     * @param sCertDN           加密证书DN
     * @param pOrgData          加密数据
     * @param sPublickey        可直接定义公钥来替换sCertDN
     * @return                  加密后的结果
     */
    public String unsymmEncrypt(String sCertDN, byte[] pOrgData, String sPublickey) throws Exception {

        logString("unsymmEncrypt{" + "sCertDN:" + sCertDN + ";	pOrgData:" + pOrgData + ";	sPublickey:" + sPublickey + "}");

        // Only the data is required; with both sCertDN and sPublickey empty, the request is sent
        // with neither field set.
        if (pOrgData == null)
            throw new NetSignAgentException(-1026, "INPUT PARAMETER IS NULL");

        // Encryption and decryption share this processor; the BankID field carries "enc" here and
        // "dec" in unsymmDecrypt to tell the server which direction to run.
        NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
        req.setBankID("enc");
        // The data is sent as given, without the zip and encrypt checks that the signing methods
        // apply.
        req.setPlainText(pOrgData);
        if (sCertDN != null && !"".equals(sCertDN))
            req.setEncCertDN(sCertDN);

        // sPublickey may be PEM text with BEGIN/END CERTIFICATE lines or a bare body;
        // getBase64Cert strips the markers, the body is decoded into a certificate, and only that
        // certificate's public key goes into the request.
        if (sPublickey != null && !"".equals(sPublickey)) {
            String base64Cert = getBase64Cert(sPublickey);
            X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
            if (certificate == null) {
                throw new NetSignAgentException(-1026, "Parsing certificate failure from sPublickey");
            }
            req.setPublicKey(NetSignAgentUtil.transpublickey(certificate.getPublicKey()));
        }
        NSMessageOpt res = (NSMessageOpt)sendMsgAndCheck(req);
        // The reply's ciphertext is gunzipped only when isZipMode reports it was compressed, and
        // is then encoded for the caller.
        byte[] cryptoText = checkAndUnzip(res.getCryptoText(), res.isZipMode()); //zip check

        String result = NetSignAgentUtil.encode(cryptoText);

        freeObjects(req, res);
        return result;
    }

    /**
     * 使用自己的用户证书解密
     * @param sCertDN           解密证书DN
     * @param pEnData           加密数据
     * @return                  解密后的结果
     */
    public byte[] unsymmDecrypt(String sCertDN, String pEnData) throws NetSignAgentException, ServerProcessException {

        logString("unsymmEncrypt{" + "sCertDN:" + sCertDN + ";pEnData:" + pEnData + "}");

        if (pEnData == null)
            throw new NetSignAgentException(-1026, "INPUT PARAMETER IS NULL");

        NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
        req.setBankID("dec");
        // The input is decoded back to bytes with the same NetSignAgentUtil codec that
        // unsymmEncrypt uses to encode its result.
        req.setCryptoText(NetSignAgentUtil.decode(pEnData));
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setEncCertDN(sCertDN);
        }

        NSMessage res = sendMsgAndCheck(req);

        // The plain text is returned as received, with no unzip or decrypt step applied to it.
        return res.getPlainText();
    }

    /**
     * rawSign(orgData,sCertDN,sDigestAlg) 对数据进行原文签名
     * @param pOrgData      原文
     * @param sCertDN       签名证书DN
     * @param sDigestAlg    签名摘要算法
     * @return              签名后的结果
     */
    public ArmorResult rawSign(byte[] pOrgData, String sCertDN,
                               String sDigestAlg) throws NetSignAgentException, ServerProcessException {

        logString("rawSign{" + "sCertDN:" + sCertDN + " ;pOrgData:" + pOrgData + " ;sDigestAlg:" + sDigestAlg + "}");

        if (pOrgData == null)
            throw new NetSignAgentException(-1026, "INPUT PARAMETER IS NULL");

        // Every call builds a new message, so requests do not share state.
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
        byte[] plainBytes = pOrgData;
        // Order matters: the data goes through the zip check and then the encrypt check, and
        // signatureResult undoes them on the reply in reverse order, decrypting first and then
        // unzipping.
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req); //zip check
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req); //enc check
        req.setPlainText(plainBytes);

        // An empty string is treated like null, and the field then stays unset in the request.
        if (sDigestAlg != null && !"".equals(sDigestAlg)) {
            req.setDigestAlg(sDigestAlg);
        }
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setSignCertDN(sCertDN);
        }

        NSMessage res = sendMsgAndCheck(req);

        ArmorResult result = signatureResult((NSMessage)res);
        freeObjects(req, res);
        return result;
    }

    /** rawVerify(orgData,sCertDN,sDigestAlg,signData) 验证原文签名的数据
     * @param pOrgData      原文
     * @param sCertDN       签名证书DN
     * @param sDigestAlg    签名摘要算法
     * @param pSignData     签名后的数据
     * @param sPublickey    可直接用此证书替换sCertDN
     * @return     验证结果
     */
    public ArmorResult rawVerify(byte[] pOrgData, String sCertDN,
                                 String sDigestAlg, String pSignData, String sPublickey)
            throws NetSignAgentException, ServerProcessException {

        logString("rawVerify{" + "sCertDN:" + sCertDN + ";	pOrgData:" + pOrgData + ";	sDigestAlg:" + sDigestAlg + ";	pSignData:" + pSignData + ";	sPublickey:" + sPublickey + "}");

        if (pOrgData == null || pSignData == null)
            throw new NetSignAgentException(-1026, "INPUT PARAMETER IS NULL");

        // This public form uses PBCRAWVerifyProcessor, while the private overload further down
        // uses RAWVerifyProcessor.
        NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req); //zip check
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req); //enc check

        // The signature is only decoded; the zip and encrypt checks run on the original data
        // above.
        req.setCryptoText(NetSignAgentUtil.decode(pSignData));

        if (sDigestAlg != null && !"".equals(sDigestAlg))
            req.setDigestAlg(sDigestAlg);

        req.setPlainText(pOrgData);

        if (sCertDN != null && !"".equals(sCertDN))
            req.setSignCertDN(sCertDN);

        // Because this runs after the sCertDN step, a certificate in sPublickey overrides sCertDN:
        // its subject DN is sent as the signing certificate DN, and the certificate itself is not
        // sent. Any parsing error becomes -1026.
        if (sPublickey != null && !"".equals(sPublickey)) {
            try {
                String base64Cert = getBase64Cert(sPublickey);
                X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
                req.setSignCertDN(certificate.getSubjectDN().toString());
            } catch (Exception e) {
                logException(e);
                throw new NetSignAgentException(-1026, "Parsing certificate failure from sPublickey");
            }
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        // rawVerifyResult reads no plain text from the reply, only signer details, the TSA time
        // and, if flagged, the certificate.
        ArmorResult result = rawVerifyResult(res);


        freeObjects(req, res);
        return result;
    }


    /**
     * attachedSign(orgData,sCertDN,sDigestAlg) 对数据进行附加签名
     * @param pOrgData      原文
     * @param sCertDN       签名证书DN
     * @param sDigestAlg    签名摘要算法
     * @return              签名后的结果
     */
    public ArmorResult attachedSign(byte[] pOrgData, String sCertDN,String sDigestAlg) throws NetSignAgentException,ServerProcessException
    {

        logString("attachedSign{" + "pOrgData:" + pOrgData + "  ;sCertDN:" + sCertDN + "  ;sDigestAlg:" + sDigestAlg + "}");

        // Unlike rawSign, a null pOrgData is not rejected here and goes straight into the zip
        // check.
        NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req); //zip check
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req); //enc check
        req.setPlainText(pOrgData);
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setSignCertDN(sCertDN);
        }
        if (sDigestAlg != null && !"".equals(sDigestAlg)) {
            req.setDigestAlg(sDigestAlg);
        }

        NSMessage res = sendMsgAndCheck(req);

        // attachedVerify recovers plain_text from this sign_text alone, so it has to be stored as
        // a whole.
        ArmorResult result = signatureResult((NSMessage)res);
        freeObjects(req, res);
        return result;
    }

    /**
     * attachedVerify(pSignData) 验证数据的附加签名
     * @param pSignData      签名后数据
     * @return               验证结果
     */
    public ArmorResult attachedVerify(String pSignData) throws NetSignAgentException, ServerProcessException{

        logString("attachedVerify{" +"pSignData:" + pSignData + "}");

        NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
        // The whole signed message is decoded and then passed through checkOrZip, a different
        // helper from the checkAndZip used on plain data, before the encrypt check.
        byte[] signedBytes = NetSignAgentUtil.decode(pSignData);

        signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req); //zip check
        signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req); //enc check

        req.setCryptoText(signedBytes);

        // This public form does not set the transfer-certificate flag, so sign_cert appears in the
        // result only if the reply marks a certificate as transferred.
        NSMessageOpt res = sendMsgAndCheck(req);
        ArmorResult result = attachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * detachedSign (orgData,sCertDN,sDigestAlg) 对数据进行分离签名
     * @param pOrgData    原文
     * @param sCertDN     签名证书DN
     * @param sDigestAlg  签名摘要算法
     * @return            签名后的结果
     */
    public ArmorResult detachedSign(byte[] pOrgData, String sCertDN,
                                    String sDigestAlg) throws NetSignAgentException, ServerProcessException {

        logString("detachedSign{" +"pOrgData:" + pOrgData + ";	sCertDN:" + sCertDN + ";	sDigestAlg:" + sDigestAlg + "}");

        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req); //zip check
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req); //enc check
        req.setPlainText(pOrgData);
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setSignCertDN(sCertDN);
        }

        if (sDigestAlg != null && !"".equals(sDigestAlg)) {
            req.setDigestAlg(sDigestAlg);
        }

        NSMessage res = sendMsgAndCheck(req);

        ArmorResult result = signatureResult((NSMessage)res);

        freeObjects(req, res);
        return result;
    }

    /**
     * detachedVerify(orgData,signedData) 验证数据的分离签名
     * @param pOrgData          原文
     * @param pSignData         签名后的值
     * @return                  验证结果
     */
    public ArmorResult detachedVerify(byte[] pOrgData, String pSignData)
            throws NetSignAgentException, ServerProcessException
    {
        logString("detachedVerify{" + "pOrgData:" + pOrgData + ";\tpSignData:" + pSignData + "}");

        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        // Only the original data goes through the zip and encrypt checks; the detached signature
        // is sent exactly as decoded.
        byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req); //zip check
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req); //enc check
        req.setCryptoText(signedBytes);
        req.setPlainText(pOrgData);

        NSMessageOpt res = sendMsgAndCheck(req);
        ArmorResult result = detachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * encryptEnvelope(orgData,sCertDN,sAlg,encCert) 以指定的算法，使用传送过来的证书或指定的证书库中的证书对数据进行数字信封加密
     * @param pOrgData     待加密的数据
     * @param sCertDN      解密证书DN
     * @param sAlg         客户可指定的对称加密算法名字，详见SymmetricAlg接口定义
     * @param encCert      加密证书的X509Certificate对象 ，如果此对象不为null，就随请求一起传送此证书
     * @return             加密后的结果
     */
    public ArmorResult encryptEnvelope(byte[] pOrgData,String sCertDN,String sAlg,X509Certificate encCert) throws NetSignAgentException, ServerProcessException {

        // The certificate is logged only by its subject DN, and a null certificate is logged as
        // null.
        logString("encryptEnvelope{" + "pOrgData:" + pOrgData + ";	sCertDN:" + sCertDN + ";	sAlg:" + sAlg + ";	encCert:" + (encCert == null ? null : encCert.getSubjectDN().toString()) + "}");

        if (pOrgData == null)
            throw new NetSignAgentException(-1026, "INPUT PARAMETER IS NULL");

        NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req); //zip check
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req); //enc check
        req.setPlainText(pOrgData);
        if (sCertDN != null || !"".equals(sCertDN)) {
            req.setEncCertDN(sCertDN);
        }

        // When a certificate object is given, it travels with the request and transCert tells the
        // server that it is included.
        if(encCert!= null) {
            req.setTransCert(true);
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        }

        if (sAlg != null && !"".equals(sAlg)) {
            req.setSymmetricalAlg(sAlg);
        }

        NSMessage res = sendMsgAndCheck(req);

        // envelopeResult only unzips the reply; unlike signatureResult, it does not run the
        // decrypt check.
        ArmorResult result = envelopeResult(res);

        freeObjects(req, res);
        return result;
    }

    /**
     * decryptEnvelope(pEnvelopData,sCertDN) 对数字信封的数据进行解密
     * @param pEnvelopData     数字信封数据
     * @param sCertDN          解密证书DN
     * @return        解密后的结果
     */
    public ArmorResult decryptEnvelope(String pEnvelopData, String sCertDN)
            throws NetSignAgentException, ServerProcessException {

        logString("decryptEnvelope{" + "sCertDN:" + sCertDN + ";	pEnvelopData:" + pEnvelopData + "}");

        NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
        byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
        // The envelope bytes get the zip check but no encrypt check before sending.
        encBytes = NetSignAgentUtil.checkAndZip(encBytes, req); //zip check
        req.setCryptoText(encBytes);
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setEncCertDN(sCertDN);
        }
        NSMessageOpt res = sendMsgAndCheck(req);
        // The same result builder serves decryptAndVerifyEnvelop; for a plain envelope the sign_*
        // entries appear only if the server reports a signer subject.
        ArmorResult result = decryptEnvelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * encryptWangLianEnvelope(orgData,sCertDN,sAlg) 以指定的算法对多段数据进行数字信封加密(网联使用的方式)
     * @param pOrgData     待加密的数据
     * @param sCertDN      解密证书DN
     * @param sAlg         客户可指定的对称加密算法名字，详见SymmetricAlg接口定义
     * @return             加密后的结果,每段数据为一个Base64字符串
     */
    public String[] encryptWangLianEnvelope(byte[][] pOrgData, String sCertDN,String sAlg)
            throws NetSignAgentException, ServerProcessException {

        logString("encryptWangLianEnvelope{" + "pOrgData:" + pOrgData + ";	sCertDN:" + sCertDN + ";	sAlg:" + sAlg + "}");

        NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");

        // plainLength lists the segment sizes so the joined buffer can be cut back into parts; it
        // travels in the BankName field.
        String plainLength = "";
        byte[] allPlain = null;
        // Null or empty input is rejected before anything is sent.
        if (pOrgData == null || pOrgData.length == 0)
        {
            throw new NetSignAgentException(-1026, "INPUT PARAMETER IS NULL");
        }
        else if (pOrgData.length == 1)
        {
            // A single segment is sent as it is, and its length has no trailing comma; 5 bytes
            // gives "5".
            allPlain = pOrgData[0];
            plainLength = pOrgData[0].length + "";
        }
        else
        {
            // Segments are appended in order, and the buffer grows each time: parts of 3 and 5
            // bytes give an 8-byte buffer and plainLength "3,5," with a trailing comma. A null
            // segment throws NullPointerException.
            for (int i = 0; i < pOrgData.length; i++)
            {
                // On the first pass allPlain is null, so segment 0 is copied alone; later passes
                // copy the old buffer and then put segment i after it.
                if(allPlain==null){
                    allPlain = new byte[pOrgData[0].length];
                    System.arraycopy(pOrgData[0], 0, allPlain, 0, pOrgData[0].length);
                }else{
                    byte[] tmp = allPlain;
                    allPlain = new byte[tmp.length + pOrgData[i].length];
                    System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
                    System.arraycopy(pOrgData[i], 0, allPlain, tmp.length, pOrgData[i].length);
                }
                plainLength = plainLength + pOrgData[i].length + ",";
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

        // The reply holds every ciphertext part in one transfer value; splitTextFromTransValue
        // breaks it into arrays and each is encoded separately, so the result's length follows
        // that split rather than the input count.
        byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
        String[] result = new String[cryptoText.length];
        for(int i = 0; i < result.length; i++) {
            result[i] = NetSignAgentUtil.encode(cryptoText[i]);
        }

        freeObjects(req, res);
        return result;
    }

    /**
     * decryptWangLianEnvelope(cryptoText,sCertDN) 解密数字信封(网联使用的方式)
     * @param cryptoText        加密数据,第一项为加密的会话密钥,其余各项为密文
     * @param sCertDN           解密证书DN
     * @return                  解密后的各段明文
     */
    public byte[][] decryptWangLianEnvelope(String[] cryptoText, String sCertDN)
            throws NetSignAgentException, ServerProcessException {

        logString("decryptWangLianEnvelope{" + "cryptoText:" + cryptoText + ";	sCertDN :" + sCertDN + "}");

        NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");

        String cryptoLength = "";
        byte[] allCrypto = null;
        // At least two entries are required, the first for the request's crypto text and the rest
        // as data; fewer entries throw -1022, and a null array throws NullPointerException.
        if (cryptoText.length >= 2)
        {
            if (cryptoText.length == 2)
            {
                // With exactly two entries, the second is the whole payload and its length has no
                // trailing comma.
                allCrypto = Base64.decode(cryptoText[1]);
                cryptoLength = allCrypto.length + "";
            }
            else
            {
                // From index 1 on, each entry is Base64-decoded and appended; entries decoding to
                // 16 and 32 bytes give a 48-byte buffer and cryptoLength "16,32,".
                for (int i = 1; i < cryptoText.length; i++)
                {
                    byte[] cryptbs = Base64.decode(cryptoText[i]);
                    if(allCrypto==null){
                        allCrypto = new byte[cryptbs.length];
                        System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
                    }else{
                        byte[] tmp = allCrypto;
                        allCrypto = new byte[tmp.length + cryptbs.length];
                        System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
                        System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
                    }
                    cryptoLength = cryptoLength + cryptbs.length + ",";
                }
            }
        }
        else
        {
            throw new NetSignAgentException(-1022, "The cryptText is null");
        }


        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setEncCertDN(sCertDN);
        }
        // Entry 0 is decoded with NetSignAgentUtil.decode, while the other entries use
        // Base64.decode directly; the joined data travels in the HashValue field and its length
        // list in BankName.
        req.setCryptoText(NetSignAgentUtil.decode(cryptoText[0]));
        req.setHashValue(allCrypto);
        req.setBankName(cryptoLength);

        NSMessage res = sendMsgAndCheck(req);
        // The reply's plain text is split back into segments the same way encryptWangLianEnvelope
        // splits the ciphertext.
        byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());

        freeObjects(req, res);
        return plainText;
    }

    /**
     * encryptAndSignEnvelope(orgData,sSignCertDN,sEncryCertDN,digestAlg,sAlg)
     * 以指定的算法，使用指定的证书对数据进行签名并数字信封加密,并返回加密后的密文
     */
    public ArmorResult encryptAndSignEnvelope(byte[] pOrgData,String sSignCertDN,String sEncryCertDN,String digestAlg,String sAlg)
            throws NetSignAgentException, ServerProcessException {

        logString("encryptAndSignEnvelope{" + "pOrgData:" + pOrgData + ";	sSignCertDN:" + sSignCertDN + ";	sEncryCertDN:" + sEncryCertDN + ";	digestAlg:" + digestAlg + ";	sAlg:" + sAlg + "}");

        NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req); //zip check
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req); //enc check
        req.setPlainText(pOrgData);
        // Two certificates can be named, sEncryCertDN for the envelope and sSignCertDN for the
        // signature; empty values are left unset.
        if (sEncryCertDN != null && !"".equals(sEncryCertDN)) {
            req.setEncCertDN(sEncryCertDN);
        }

        if (sSignCertDN != null && !"".equals(sSignCertDN)) {
            req.setSignCertDN(sSignCertDN);
        }

        if (sAlg != null && !"".equals(sAlg)) {
            req.setSymmetricalAlg(sAlg);
        }

        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }

        NSMessage res = sendMsgAndCheck(req);

        // The result has the same single enc_text entry as encryptEnvelope.
        ArmorResult result = envelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * decryptAndVerifyEnvelop(pEnvelopData,sCertDN,digestAlg)
     * 解密数字信封的数据,并且验证签名后返回明文.
     */
    public ArmorResult decryptAndVerifyEnvelop(String pEnvelopData, String sCertDN, String digestAlg)
            throws NetSignAgentException, ServerProcessException {

        logString("decryptAndVerifyEnvelop{" + "pEnvelopData:" + pEnvelopData + ";\tsCertDN:" + sCertDN + ";\tdigestAlg:" + digestAlg + "}");

        NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
        byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
        // Same preparation as decryptEnvelope, plus an optional digest algorithm for the signature
        // check.
        encBytes = NetSignAgentUtil.checkAndZip(encBytes, req); //zip check
        req.setCryptoText(encBytes);
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setEncCertDN(sCertDN);
        }

        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        // decryptEnvelopeResult adds the signer details when the reply carries a signer subject.
        ArmorResult result = decryptEnvelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 对原始数据摘要进行原文签名
     * @param digestData   摘要值(Base64)
     * @param sCertDN      签名证书DN 可以输入签名证书的Subject
     * @param sDigestAlg   摘要算法
     * @return             所对应的签名值
     */

    public ArmorResult rawSignHash(String digestData, String sCertDN, String sDigestAlg) throws NetSignAgentException, ServerProcessException {

        logString("rawSignHash{" + "digestData:" + digestData + " ;sCertDN:" + sCertDN + " ;sDigestAlg:" + sDigestAlg + "}");

        NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
        // The hash arrives as encoded text and is decoded to bytes; it is sent without the zip or
        // encrypt checks used for full data.
        req.setPlainText(NetSignAgentUtil.decode(digestData));

        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setSignCertDN(sCertDN);
        }

        if (sDigestAlg != null && !"".equals(sDigestAlg)) {
            req.setDigestAlg(sDigestAlg);
        }

        NSMessage res = sendMsgAndCheck(req);

        return signatureResult((NSMessage)res);
    }

    /**
     * 指定 摘要值和摘要算法 对原文签名
     * @param digestData   摘要值
     * @param sCertDN      签名证书DN
     * @param sDigestAlg   得到摘要值的摘要算法
     * @return             所对应的签名值
     */

    public ArmorResult rawSignHash(byte[] digestData,String sCertDN,String sDigestAlg) throws NetSignAgentException, ServerProcessException {

        // Same as the String form, except the hash is already raw bytes and is sent without
        // decoding.
        logString("rawSignHash{" + "digestData:" + digestData + ";	sCertDN:" + sCertDN + ";	sDigestAlg:" + sDigestAlg + "}");

        NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
        req.setPlainText(digestData);

        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setSignCertDN(sCertDN);
        }

        if (sDigestAlg != null && !"".equals(sDigestAlg)) {
            req.setDigestAlg(sDigestAlg);
        }

        NSMessage res = sendMsgAndCheck(req);

        return signatureResult(res);
    }

    /**
     * 指定 摘要值 对签名值进行检查
     * @param digestData   摘要值(Base64)
     * @param sCertDN      签名证书DN
     * @param sDigestAlg   得到摘要值的摘要算法
     * @param pSignData    签名值
     * @param sPublickey   可直接用此证书替换sCertDN
     * @return             摘要值对应的签名值的验证结果
     */

    public ArmorResult rawVerifyHash(String digestData, String sCertDN, String sDigestAlg, String pSignData, String sPublickey)
            throws Exception {

        logString("rawVerifyHash{" +"digestData:" + digestData + ";	sCertDN:" + sCertDN + ";	sDigestAlg:" + sDigestAlg + ";	sPublickey :" + sPublickey + "}");

        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
        req.setCryptoText(NetSignAgentUtil.decode(pSignData));
        req.setPlainText(NetSignAgentUtil.decode(digestData));

        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setSignCertDN(sCertDN);
        }

        // Here the parsed certificate itself is sent with transCert set, whereas the public
        // rawVerify sends only its subject DN; parsing errors are not wrapped into -1026 and leave
        // as a plain Exception, which the signature allows.
        if (sPublickey != null && !"".equals(sPublickey)) {
            String base64Cert = getBase64Cert(sPublickey);
            X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
            req.setTransCert(true);
            req.setCert(certificate);
        }

        if (sDigestAlg != null && !"".equals(sDigestAlg)) {
            req.setDigestAlg(sDigestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);

        ArmorResult result = rawVerifyResult(res);

        freeObjects(req, res);
        return result;
    }

    /**
     * 以指定的摘要值分离签名
     * @param digestData   摘要值(Base64)
     * @param sCertDN      签名证书DN
     * @param sDigestAlg   签名摘要算法
     * @return             所对应的签名值(签名后的结果因为是分离签名,所以并不包含原文)
     */
    public ArmorResult detatchedSignHash(String digestData,String sCertDN,String sDigestAlg)
            throws NetSignAgentException, ServerProcessException {

        logString("detatchedSignHash{" +"digestData:" + digestData + ";	sCertDN:" + sCertDN + ";	sDigestAlg:" + sDigestAlg + "}");

        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
        req.setPlainText(NetSignAgentUtil.decode(digestData));

        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setSignCertDN(sCertDN);
        }

        if (sDigestAlg != null && !"".equals(sDigestAlg)) {
            req.setDigestAlg(sDigestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);

        return signatureResult(res);
    }

    /**
     * 对签名数据和摘要值进行验证
     * @param digestData    摘要值
     * @param pSignData     签名数据
     * @return              对应的验证结果
     */
    public ArmorResult detachedVerifyHash(String digestData, String pSignData)
            throws NetSignAgentException, ServerProcessException {

        logString("detachedVerifyHash{" +"digestData:" + digestData + ";	pSignData:" + pSignData + "}");
        String digestAlg = null;
        X509Certificate cert = null;
        byte[] cryptoBytes = null;
        // The signature is parsed locally with the INFOSEC provider to learn its digest algorithm
        // OID, which digestOIDName maps to a name; an OID missing from that map yields null, and
        // the request is then sent with a null digest algorithm.
        try {
            cryptoBytes = NetSignAgentUtil.decode(pSignData);

            PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes, "INFOSEC");
            String digestAlgOID = p7.getDigestAlgOid();
            digestAlg = (String)NetSignAgentUtil.digestOIDName.get(digestAlgOID);
            cert = p7.getSignCert();
        } catch (Exception e) {
            logException(e);
            // A malformed signature fails here with -1026 before any server call.
            throw new NetSignAgentException(-1026, "Decode signedtext failed:" + e.toString());
        }

        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
        req.setPlainText(NetSignAgentUtil.decode(digestData));
        req.setCryptoText(NetSignAgentUtil.decode(pSignData));
        req.setDigestAlg(digestAlg);

        NSMessageOpt res = sendMsgAndCheck(req);
        ArmorResult result = detachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * getCertInfo() 从NS服务器上下载用户直接证书的信息(Subject,序列号,发行者)
     * @param certID    从NS服务器上下载用户直接证书的关键字
     * @return          证书信息((Subject,序列号,发行者))。发行者的格式为X.500格式
     */


    public ArmorResult getCertInfo(String certID) throws NetSignAgentException, ServerProcessException {

        logString("getCertInfo{" +"certID:" + certID + "}");

        // The certID key travels in the SignCertDN field, and transCert asks the server to return
        // the certificate itself.
        NSMessage req = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
        req.setSignCertDN(certID);
        req.setTransCert(true);
        NSMessageOpt res = sendMsgAndCheck(req);

        Map map = new HashMap();
        X509Certificate pCertificate;
        // Entries are filled only when a certificate came back; the serial number is lowercase
        // hex, so serial 255 becomes "ff", and validity dates use formatDate's 14-digit form.
        if (res.getCert() != null) {
                pCertificate = res.getCert();
                map.put("sign_subject", pCertificate.getSubjectDN().toString());
                map.put("sign_ser_number", pCertificate.getSerialNumber().toString(16));
                map.put("sign_issuer", pCertificate.getIssuerDN().toString());
                map.put("sign_start_time", formatDate(pCertificate.getNotBefore()));
                map.put("sign_end_time", formatDate(pCertificate.getNotAfter()));
        }
        // sign_cert is always put, so it maps to null when no certificate was returned.
        map.put("sign_cert", res.getCert());

        return new ArmorResult(map);
    }

    /**
     * uploadCert(pOrgData,pSignData,bankName,certID) 上传签名数据中的证书以及证书备注给NS服务器
     * @param pOrgData         原文
     * @param pSignData        分离签名数据
     * @param bankName         证书备注
     * @param certID           上传用户直接证书的关键字
     * @return                 成功返回true,失败返回false
     */
    public boolean uploadCert(String pOrgData, String pSignData, String bankName, String certID) {

        logString("getCertInfo{"  + "pOrgData:" + pOrgData + ";	pSignData:" + pSignData + ";	bankName:" + bankName + ";	certID:" + certID + "}");

        try {
            // The signature is verified first, asking for the signer certificate (bRetCert 1), so
            // a certificate is uploaded only after a successful verification over pOrgData; the
            // text becomes bytes in the platform default charset, and a null pOrgData ends as
            // false.
            ArmorResult armorResult = detachedVerify(pOrgData.getBytes(), pSignData, null, 1);
            X509Certificate cert = (X509Certificate)armorResult.getResults().get("sign_cert");
            NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
            req.setCert(NetSignAgentUtil.transcertificate(cert));
            if (bankName != null && !"".equals(bankName)) {
                req.setBankName(bankName);
            }
            // certID travels in BankID and the remark in BankName, both general NSMessage fields
            // reused here.
            req.setBankID(certID);

            sendMsgAndCheck(req);

            return true;
        } catch (Exception e) {
            // Any failure, including a failed verification or a server error, becomes false; the
            // stack trace is printed even when debug is off.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * deleteCert(pOrgData,sCertDN,pSignData) 删除网子上的证书
     * @param pOrgData         原文
     * @param sCertDN          删除的证书DN(如果有签名数据，通过签名信息得到将要删除的证书DN)
     * @param pSignData        分离签名数据
     * @return                 成功返回true,失败返回false
     */
    public boolean deleteCert(String pOrgData,String sCertDN,String pSignData) {

        logString("deleteCert{"  + "pOrgData:" + pOrgData + ";	sCertDN:" + sCertDN + ";	pSignData:" + pSignData + "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
            String dn = null;
            // When both the data and the signature are given, the DN to delete is taken from the
            // verified signer certificate, and that certificate is sent too.
            if(pSignData != null && pOrgData != null) {
                ArmorResult armorResult = detachedVerify(pOrgData.getBytes(), pSignData, null, 1);
                X509Certificate cert = (X509Certificate)armorResult.getResults().get("sign_cert");
                req.setCert(NetSignAgentUtil.transcertificate(cert));
                dn = cert.getSubjectDN().toString();
            }

            // Without a signature, the caller's sCertDN is sent as given, even if it is null.
            if(dn == null) {
                req.setSignCertDN(sCertDN);
            } else {
                // "".endsWith(sCertDN) is true only for an empty sCertDN, so only a non-empty DN
                // that differs from the signer's returns false, and it does so without contacting
                // the server.
                if (sCertDN != null && !"".endsWith(sCertDN) && !sCertDN.equals(dn))
                    return false;
                req.setSignCertDN(dn);
            }

            sendMsgAndCheck(req);

            return true;
        } catch (Exception e) {
            logException(e);
           return false;
        }
    }

    /**
     * heartBeat() 获取所连接服务器的状态(在线、离线)
     * @return 在线返回true,否则返回false
     */
    public boolean heartBeat() {

        logString("heartBeat{" + "}");
        try {
            // Success means the server answered with a non-negative result; any connection or
            // server error, including a call made before openSignServer, returns false.
            NSMessage req = NetSignAgentUtil.createMessage("HeartbeatProcessor");
            sendMsgAndCheck(req);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Debug output goes to System.out as a block framed by dashed lines and stamped with the time
     * from the shared now and format objects.
     */
    private void logString(String msg) {

        if (!isDebug()) { return; }
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);
        StringBuffer buf = new StringBuffer();
        buf.append("---------------NetSign(").append(time).append(")----------------\n");
        buf.append(msg).append("\n");
        buf.append("----------------------------------------------------------\n");
        System.out.print(buf.toString());
    }

    private void logException(Throwable e) {

        if (!isDebug()) { return; }
        now.setTime(System.currentTimeMillis());
        String time = format.format(now);
        System.out.println("---------------NetSign(" + time + ")----------------");
        System.out.println("An Exception catched:" + e.toString());
        System.out.println("Full stacktrace as below:");
        // The full stack trace goes to System.out as well, so the block stays together with
        // logString output.
        e.printStackTrace(System.out);
        System.out.flush();
        System.out.println("----------------------------------------------------------");
    }

    /**
     * 格式化日期
     *
     * @param date 日期
     * @return 格式化后的日期
     */
    private String formatDate(Date date) {

        // A new formatter is made on each call, giving 14 digits with no separators: year, month,
        // day, hour, minute, second.
        DateFormat defaultFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = defaultFormatter.format(date);
        return dateStr;
    }

    /**
     * Builds the result for both envelope-decrypt methods by reversing the request's steps: the
     * encrypt check is undone using the reply's communicate mode, and the data is then unzipped.
     */
    public static ArmorResult decryptEnvelopeResult(NSMessageOpt res) throws NetSignAgentException {
        Map map = new HashMap();

        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res.getPlainText(), res.getCommunicateMode()); //enc check
        plainText = checkAndUnzip(plainText, res.isZipMode()); //zip check
        map.put("plain_text", plainText);
        map.put("enc_subject", res.getEncSubject());
        map.put("enc_ser_number", res.getEncSerNumber());
        map.put("enc_issuer", res.getEncIssuerSubject());
        map.put("enc_start_time", res.getEncStartTime());
        map.put("enc_end_time", res.getEncEndtime());

        // Signer entries are added only when a signer subject is present, so a reply without one
        // leaves them out.
        if (res.getSignSubject() != null) {
            map.put("sign_subject", res.getSignSubject());
            map.put("sign_ser_number", res.getSignSerNumber());
            map.put("sign_issuer", res.getSignIssuerSubject());
            map.put("sign_start_time", res.getSignStartTime());
            map.put("sign_end_time", res.getSignEndtime());
        }

        return new ArmorResult(map);
    }

    /**
     * Encodes the envelope for the caller under the single key enc_text, applying only the zip
     * flag and no decrypt check.
     */
    public static ArmorResult envelopeResult(NSMessage res) throws NetSignAgentException {
        Map map = new HashMap();
        byte[] cryptoText = checkAndUnzip(res.getCryptoText(), res.isZipMode());
        map.put("enc_text", NetSignAgentUtil.encode(cryptoText));
        return new ArmorResult(map);
    }

    /**
     * Shared by both detachedVerify and both detachedVerifyHash methods; the plain text is
     * decrypt-checked and then unzipped with NetSignAgentUtil.checkAndUnzip rather than this
     * class's own checkAndUnzip.
     */
    private static ArmorResult detachedVerifyResult(NSMessageOpt res) throws NetSignAgentException {
        Map map = new HashMap();
        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res.getPlainText(), res.getCommunicateMode());
        plainText = NetSignAgentUtil.checkAndUnzip(plainText, res.isZipMode());
        map.put("plain_text", plainText);

        // The certificate is included only when the reply is marked as carrying one, which the
        // private detachedVerifyHash arranges by setting the flag on the reply itself.
        if (res.isTransCert())
            map.put("sign_cert", res.getCert());

        map.put("sign_subject", res.getSignSubject());
        map.put("sign_ser_number", res.getSignSerNumber());
        map.put("sign_issuer", res.getSignIssuerSubject());
        map.put("sign_start_time", res.getSignStartTime());
        map.put("sign_end_time", res.getSignEndtime());

        // The TSA time is stored here under "TSA_Gen_Time", while attachedVerifyResult and
        // rawVerifyResult use "tsa_gen_time", so callers must read the key that matches the method
        // they called.
        if (res.getUsedTSA()) {
            map.put("TSA_Gen_Time", res.getTSAGenerateTime());
        }

        return new ArmorResult(map);
    }

    /**
     * Same map shape as detachedVerifyResult, for attached signatures, where the plain text comes
     * back out of the signed message itself.
     */
    private static ArmorResult attachedVerifyResult(NSMessageOpt res) throws NetSignAgentException {
        Map map = new HashMap();

        byte[] plainText = NetSignAgentUtil.checkAndDecrypt(res.getPlainText(), res.getCommunicateMode()); //enc check
        plainText = NetSignAgentUtil.checkAndUnzip(plainText, res.isZipMode()); //zip check
        map.put("plain_text", plainText);

        if (res.isTransCert()) {
            map.put("sign_cert", res.getCert());
        }

        map.put("sign_subject", res.getSignSubject());
        map.put("sign_ser_number", res.getSignSerNumber());
        map.put("sign_issuer", res.getSignIssuerSubject());
        map.put("sign_start_time", res.getSignStartTime());
        map.put("sign_end_time", res.getSignEndtime());

        if (res.getUsedTSA()) {
            map.put("tsa_gen_time", res.getTSAGenerateTime());
        }

        return new ArmorResult(map);
    }

    /**
     * Raw verification returns no data, only signer details, an optional TSA time and, if flagged,
     * the certificate.
     */
    private static ArmorResult rawVerifyResult(NSMessageOpt res) {
        Map map = new HashMap();

        if(res.getUsedTSA()) {
            map.put("tsa_gen_time", res.getTSAGenerateTime());
        }

        // Signer fields are taken only when the reply carries a certificate object; otherwise the
        // map may hold just the TSA time or be empty.
        if(res.getCert() != null) {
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

    private PublicKey getPublicKey(String pubkeyBase64) {
        byte[] pubKey = Base64.decode(pubkeyBase64);

        boolean isRSA = true;
        try {
            RSAKeyParameters kp = (RSAKeyParameters)PublicKeyFactory.createKey(pubKey);
            RSAPublicKeySpec pks = new RSAPublicKeySpec(kp.getModulus(), kp.getExponent());
            KeyFactory kf = KeyFactory.getInstance("RSA");

            return kf.generatePublic(pks);
        } catch(Exception e) {
            // 不是RSA公钥时按SM2公钥解析
            isRSA = false;
            try {
                if(isRSA){
                   return null;
                }
                SM2PublicKey publicKey = new SM2PublicKey(pubKey);
                return publicKey;
            } catch(Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Common builder for every signing method: the reply's signature bytes are decrypt-checked,
     * unzipped if flagged, and encoded under sign_text; tsa_text is added only when the reply says
     * a TSA was used.
     */
    private static ArmorResult signatureResult(NSMessage res) throws NetSignAgentException {
        Map map = new HashMap();
        byte[] signText = NetSignAgentUtil.checkAndDecrypt(res.getCryptoText(), res.getCommunicateMode()); //enc check
        signText = checkAndUnzip(signText, res.isZipMode()); //zip check
        map.put("sign_text", NetSignAgentUtil.encode(signText));

        if (res.getUsedTSA()) {
            map.put("tsa_text", res.getTSAText());
        }
        return new ArmorResult(map);
    }

    /**
     * 资源释放函数
     * @param req        资源引用1
     * @param resp       资源引用2
     *
     */
    private static void freeObjects(AbstractMessage req, AbstractMessage resp) {
        req = null;
        resp = null;
    }

    /**
     * Static helper also used by unsymmEncrypt and envelopeResult; when isZipped is false, the
     * same array is returned unchanged.
     */
    public static byte[] checkAndUnzip(byte[] bytes, boolean isZipped) throws NetSignAgentException {
        if (!isZipped) {
            return bytes;
        }
        try {
            // A gzip read error is written to NetSignAgent's debug writer if one is set, and is
            // then rethrown as -1013 with the original message.
            return GZipUtil.unzip(bytes);
        } catch (IOException e) {
            if (NetSignAgent.getDebugWriter() != null) {
                NetSignAgent.getDebugWriter().println(
                        new StringBuilder()
                                .append(new Date())
                                .append(" Unzip message failed, the error code is ")
                                .append(-1013).append(", the error is ")
                                .append(e.getMessage()).toString());
            }

            throw new NetSignAgentException(-1013, e.getMessage());
        }
    }
/*
* 发送消息到签名服务器
* @parm req 接口数据对象 (短连接或连接池)
* @return resp 服务器返回数据
* */
    private NSMessageOpt sendMsgAndCheck(NSMessage req)
            throws NetSignAgentException, ServerProcessException {
        NSMessageOpt resp = null;
        try {
            // The pool setting chosen in openSignServer decides which manager call is used: a
            // pooled long connection, or a short connection for each request.
            if(isUseConnectionPool) {
                resp = (NSMessageOpt)cm.sendMessageUsingLongConnection(req);
            }else {
                resp = (NSMessageOpt)cm.sendMessageUsingShrotConnection(req);
            }

        } catch (Exception e) {
            // A NetSignAgentException is passed through unchanged; any other failure, including a
            // null manager before openSignServer, is wrapped as -1006 carrying the original text.
            logException(e);
            if (e instanceof NetSignAgentException) {
                throw (NetSignAgentException) e;
            }

            NetSignAgentException nsae = new NetSignAgentException(-1006, e.toString());
            throw nsae;
        }
        // Reached only when the send succeeded; checkResult turns a negative server code into
        // ServerProcessException, so callers that get a reply back can treat it as a success.
        checkResult(resp);
        return resp;
    }

    private void checkResult(AbstractMessage res)
            throws ServerProcessException {
        // Zero and positive codes count as success; a negative code and the server's message are
        // kept in the exception.
        if (res.getResult() < 0) {
            ServerProcessException exception = new ServerProcessException(res
                    .getResult(), res.getErrMsg());
            logException(exception);
            throw exception;
        }
    }

    private byte[] computeStreamDigest(NSMessageOpt resp, InputStream plainText)
            throws NetSignAgentException {

        String digestAlg = resp.getDigestAlg();
        byte[] digestValue = null;
        byte[] hashValue = resp.getHashValue();
        if (hashValue == null) {
            hashValue = new byte[0];
        }
        try {
            if(digestAlg.equals("SM3")){
                digestValue = OSCCAMessageDigest.SM3Digest(hashValue, plainText);
            }else{
                digestValue = OSCCAMessageDigest.SHADigest(hashValue, plainText, digestAlg);
            }
        } catch (IOException e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1023, "Read plaintext failed:"
                    + e.toString());
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1023, "Digest failed:"
                    + e.toString());
        }
        return digestValue;
    }


    /**
     * Returns true for an empty string, since the loop has nothing to reject; openSignServer
     * passes it only text from Integer.toString.
     */
    private boolean isNumeric(String str){
        for (int i = 0; i < str.length(); i++){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }
    /**
     * Off by default, so openConnection skips the TCP probe unless setCheckIPAddress(true) is
     * called before openSignServer.
     */
    private boolean checkIPAddress = false;

    /**
     * PEM markers removed by getBase64Cert; their hyphens are literal characters in the regex that
     * replaceFirst uses.
     */
    private static final String head ="-----BEGIN CERTIFICATE-----";

    private static final String tail = "-----END CERTIFICATE-----";

    /**
     * 获取Base64 的 Cert 证书
     * @param content
     * @return
     */
    private String getBase64Cert(String content){
        // Null or empty input yields null; when the header is present, the first header and first
        // footer are removed, and the result is trimmed, so "-----BEGIN
        // CERTIFICATE-----\nMII...\n-----END CERTIFICATE-----" becomes "MII...". Line breaks
        // inside the body are kept.
        if(content!=null&&!"".equals(content)){
            if(content.indexOf(head)>-1){
                content = content.replaceFirst(head, "").replaceFirst(tail, "");
            }
            return content.trim();
        }
        return null;
    }

    /**
     * Variant of attachedSign that also sets the TSA flag; when the reply reports that a TSA was
     * used, signatureResult adds tsa_text to the result.
     */
    private ArmorResult attachedSign(byte[] pOrgData, String sCertDN,
                                              String sDigestAlg, boolean useTSA) throws NetSignAgentException,
            ServerProcessException {
        logString("attachedSign{" + "pOrgData:" + pOrgData + "  ;sCertDN:"
                + sCertDN + "  ;sDigestAlg:" + sDigestAlg + "  ;useTSA:"
                + useTSA + "}");
        NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req); // zip check
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req); // enc check
        req.setPlainText(pOrgData);
        req.setUsedTSA(useTSA);
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setSignCertDN(sCertDN);
        }
        if (sDigestAlg != null && !"".equals(sDigestAlg)) {
            req.setDigestAlg(sDigestAlg);
        }
        NSMessage res = sendMsgAndCheck(req);
        ArmorResult result = signatureResult((NSMessage) res);
        freeObjects(req, res);
        return result;
    }

    /**
     * Variant of attachedVerify that can pass a timestamp token and ask for the signer
     * certificate.
     */
    private ArmorResult attachedVerify(String pSignData, String tsaText,
                                 int bRetCert) throws NetSignAgentException, ServerProcessException {
        logString("attachedVerify{" + "pSignData:" + pSignData
                + "  ;tsaText:" + tsaText + "   ;bRetCert:" + bRetCert + "}");
        NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
        byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
        signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req); //zip check
        signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req); //enc check
        // A null or empty tsaText skips checkAndSetTSA entirely.
        if (tsaText != null && !"".equals(tsaText)) {
            NetSignAgentUtil.checkAndSetTSA(tsaText, req);
        }
        req.setCryptoText(signedBytes);

        boolean transCert = false;
        // Only the value 1 requests the certificate; 0, 2 or any other number leaves the flag
        // false.
        if(bRetCert == 1 ){
            transCert = true;
        }
        req.setTransCert(transCert);

        NSMessageOpt res = sendMsgAndCheck(req);
        ArmorResult result = attachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * Detached counterpart of the TSA-aware attachedSign above, with the same zip-then-encrypt
     * order.
     */
    private ArmorResult detachedSign(byte[] pOrgData, String sCertDN,
                                              String sDigestAlg, boolean useTSA) throws NetSignAgentException,
            ServerProcessException {
        logString("detachedSign{" + "pOrgData:" + pOrgData + ";	sCertDN:"
                + sCertDN + ";	sDigestAlg:" + sDigestAlg + ";	useTSA:"
                + useTSA + "}");
        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req); // zip check
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req); // enc check
        req.setUsedTSA(useTSA);
        req.setPlainText(pOrgData);
        if (sCertDN != null && !"".equals(sCertDN)) {
            req.setSignCertDN(sCertDN);
        }
        if (sDigestAlg != null && !"".equals(sDigestAlg)) {
            req.setDigestAlg(sDigestAlg);
        }
        NSMessage res = sendMsgAndCheck(req);

        ArmorResult result = signatureResult((NSMessage) res);
        freeObjects(req, res);
        return result;
    }

    /**
     * Used by uploadCert and deleteCert with bRetCert 1, so that the reply includes the signer
     * certificate; unlike the public form, it writes no debug log.
     */
    private ArmorResult detachedVerify(byte[] pOrgData, String pSignData,
                                 String tsaText, int bRetCert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req); // zip check
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req); // enc check
        req.setCryptoText(signedBytes);
        req.setPlainText(pOrgData);
        if (tsaText != null && !"".equals(tsaText)) {
            NetSignAgentUtil.checkAndSetTSA(tsaText, req);
        }
        boolean transCert = false;
        if (bRetCert == 1) {
            transCert = true;
        }
        req.setTransCert(transCert);
        NSMessageOpt res = sendMsgAndCheck(req);
        ArmorResult result = detachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * Variant of detachedVerifyHash whose returned certificate comes from the locally parsed
     * signature rather than from the server.
     */
    private ArmorResult detachedVerifyHash(String digestData,
                                     String pSignData, int bRetCert)
            throws NetSignAgentException, ServerProcessException {
        logString("detachedVerifyHash{" + "digestData:" + digestData
                + ";	pSignData:" + pSignData + ";	 bRetCert:" + bRetCert + "}");
        String digestAlg = null;
        X509Certificate cert = null;
        byte[] cryptoBytes = null;
        try {
            cryptoBytes = NetSignAgentUtil.decode(pSignData);
            PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes,
                    "INFOSEC");
            String digestAlgOID = p7.getDigestAlgOid();
            digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
            cert = p7.getSignCert();
        } catch (Exception e) {
            logException(e);
            throw new NetSignAgentException(-1026, "Decode signedtext failed:"
                    + e.toString());
        }

        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
        req.setPlainText(NetSignAgentUtil.decode(digestData));
        req.setCryptoText(NetSignAgentUtil.decode(pSignData));
        req.setDigestAlg(digestAlg);
        // When bRetCert is 1, the certificate parsed from pSignData is placed on the reply, so
        // detachedVerifyResult reports it as sign_cert.
        req.setTransCert(false); // 证书取自签名数据中解析出的证书
        NSMessageOpt res = sendMsgAndCheck(req);
        if (bRetCert == 1) {
            res.setTransCert(true);
            res.setCert(cert);
        }
        ArmorResult result = detachedVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * Variant of rawVerify that uses RAWVerifyProcessor and can carry a certificate object and a
     * public key in addition to a DN.
     */
    private ArmorResult rawVerify(byte[] pOrgData, String sCertDN,
                                  String sDigestAlg, String pSignData, X509Certificate cert, String sPublickey)
            throws NetSignAgentException, ServerProcessException {
        logString("rawVerify{" + "sCertDN:" + sCertDN + ";\tpOrgData:" + pOrgData + ";\tsDigestAlg:" + sDigestAlg
                + ";\tpSignData:" + pSignData + ";\tcert:" + cert + ";\tsPublickey :" + sPublickey + "}");

        if (pOrgData == null || pSignData == null)
            throw new NetSignAgentException(-1026, "INPUT PARAMETER IS NULL");

        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
        pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req); // zip check
        pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req); // enc check

        req.setCryptoText(NetSignAgentUtil.decode(pSignData));

        if (sDigestAlg != null && !"".equals(sDigestAlg))
            req.setDigestAlg(sDigestAlg);

        req.setPlainText(pOrgData);

        if (cert != null)
            req.setCert(NetSignAgentUtil.transcertificate(cert));

        // From sPublickey, only the certificate's public key is sent; a null certificate or any
        // parsing error becomes -1026 "Decode pub failed".
        if (sPublickey != null && !"".equals(sPublickey)) {
            try {
                String base64Cert = getBase64Cert(sPublickey);
                X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
                if (certificate == null) {
                    throw new NetSignAgentException(-1026, "Parsing certificate failure from sPublickey");
                }
                PublicKey publicKey = certificate.getPublicKey();
                req.setPublicKey(NetSignAgentUtil.transpublickey(publicKey));
            } catch (Exception e) {
                logException(e);
                throw new NetSignAgentException(-1026, "Decode pub failed:" + e.toString());
            }
        }

        // Unlike in the public form, sPublickey does not replace sCertDN here, so both can be sent
        // together.
        if (sCertDN != null && !"".equals(sCertDN))
            req.setSignCertDN(sCertDN);

        NSMessageOpt res = sendMsgAndCheck(req);
        ArmorResult result = rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * Names for the sAlg argument of the envelope methods, sent as they are in the SymmetricalAlg
     * field.
     */
    public interface SymmetricAlg {
        String THREEDES = "3DES";
        String DES = "DES";
        String AES = "AES";
        String SM4 = "SM4";
        String RC2 = "RC2";
        String RC4 = "RC4";
    }

    /**
     * Names for digest and for the sDigestAlg arguments; digest handles "SM3" with its own class
     * and looks up the rest in the INFOSEC provider.
     */
    public interface DigestAlg {
        String SHA1 = "SHA1";
        String SHA256 = "SHA256";
        String SHA384 = "SHA384";
        String SHA512 = "SHA512";
        String SM3 = "SM3";
        String MD5 = "MD5";
    }
}
