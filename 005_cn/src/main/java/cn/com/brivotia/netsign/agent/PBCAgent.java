/*
 * Offers a static PBC-mode front end to a set of NetSign services. It keeps one shared array of
 * services, which initialize must fill first; until then the array is null, and any method that
 * reads it throws NullPointerException. Upload and delete send the same request to every stored
 * service and return one code per service. Download, signing, bond handling and certificate
 * listing use the first service, or a chosen index. Digests are computed locally. Most methods
 * catch the agent's checked exceptions, print them and turn them into error codes, null or false
 * instead of rethrowing.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.communication.APIToServer;
import cn.com.brivotia.netsign.agent.communication.APIToServerNonePoolImpl;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.util.encoders.Base64;

import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 该类定义了PBC模式下的NetSign API。
 */
public class PBCAgent {
    /**
     * Holds clone() copies of the array passed to initialize, in the same order; entry 0 is the
     * target and password source for every single-service call.
     */
    private static NetSignService service[] = null;

    private static APIToServerNonePoolImpl api;

    static {
        // Runs once when the class loads, before any method, so the digest methods can look up a
        // provider named INFOSEC through java.security.
        Security.addProvider(new InfosecProvider());
    }

    /**
     * 初始化各NetSign服务
     * 
     * @param ns
     *            NetSign服务列表，第一个用于初始化资源
     * @return 成功返回1，否则返回错误码
     */
    public static int initialize(NetSignService[] ns) {
        // Invalid input returns -1026 before any state is touched, so an earlier successful
        // initialization stays in effect.
        if (ns == null || ns.length == 0)
            return -1026;

        try {
            // Shared resources are set up from the first entry only; if that throws, its error
            // code is returned and the service array keeps its previous value.
            NetSignAgentRes.initialize(ns[0]);
        } catch (NetSignAgentException e) {
            e.printStackTrace();
            return e.getErrorCode();
        }
        service = new NetSignService[ns.length];

        for (int i = 0, len = ns.length; i < len; i++) {
            // Stores each entry's clone() result rather than the caller's reference.
            service[i] = (NetSignService) ns[i].clone();
        }
        // The encoding is set globally, and only after the services are stored; a resource failure
        // above returns before reaching this.
        ExtendedConfig.setEncoding("GBK");

        return 1;
    }

    /**
     * 由接口返回的raw证书数据生成X509Certificate证书
     */
    public static X509Certificate generateCert(byte[] rawcert) throws Exception {
        return NetSignAgent.generateCertificate(rawcert);
    }

    /**
     * 向所有服务上传证书，返回每个服务的结果
     */
    public static int[] uploadCert(String bankName, X509Certificate cert) {
        // One request object is reused for all services, with only the API password changed per
        // iteration. A failure does not stop the loop: with three services where the second throws
        // code -5, the result is {1, -5, 1}.
        NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
        req.setCert(cert);
        req.setBankName(bankName);
        int result[] = new int[service.length];
        for (int i = 0, len = service.length; i < len; i++) {
            try {
                req.setAPIPasswd(service[i].getPwd());
                service[i].sendAndRecv(req);
                result[i] = 1;
            } catch (NetSignAgentException e) {
                e.printStackTrace();
                result[i] = e.getErrorCode();
            } catch (ServerProcessException e) {
                e.printStackTrace();
                result[i] = e.getErrorCode();
            }
        }
        return result;
    }

    /**
     * 向所有服务上传证书，返回每个服务的结果
     */
    public static int[] uploadCert(String bankName, String bankID, X509Certificate cert) {
        // Same per-service loop as the two-argument form, but the request also carries the bank
        // ID; verifyBondMsg uses this form when adding a certificate.
        NSMessage req = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");
        req.setCert(cert);
        req.setBankName(bankName);
        req.setBankID(bankID);
        int result[] = new int[service.length];
        for (int i = 0, len = service.length; i < len; i++) {
            try {
                req.setAPIPasswd(service[i].getPwd());
                service[i].sendAndRecv(req);
                result[i] = 1;
            } catch (NetSignAgentException e) {
                e.printStackTrace();
                result[i] = e.getErrorCode();
            } catch (ServerProcessException e) {
                e.printStackTrace();
                result[i] = e.getErrorCode();
            }
        }
        return result;
    }

    /**
     * 从所有服务删除证书，返回每个服务的结果
     */
    public static int[] deleteCert(String certID) {
        NSMessage req = NetSignAgentUtil.createMessage("DeleteRAWCertProcessor");
        // The certificate identifier travels in the sign-cert DN field of the request.
        req.setSignCertDN(certID);
        int result[] = new int[service.length];
        for (int i = 0, len = service.length; i < len; i++) {
            try {
                req.setAPIPasswd(service[i].getPwd());
                service[i].sendAndRecv(req);
                result[i] = 1;
            } catch (NetSignAgentException e) {
                e.printStackTrace();
                result[i] = e.getErrorCode();
            } catch (ServerProcessException e) {
                e.printStackTrace();
                result[i] = e.getErrorCode();
            }
        }
        return result;
    }

    /**
     * 从第一个服务下载证书，失败返回null
     */
    public static X509Certificate downloadCert(String certID) {
        // Only the first service is asked, and both exception types are swallowed, so any failure
        // shows up as a null return.
        NSMessage req = NetSignAgentUtil.createMessage("DownloadRAWCertProcessor");
        req.setSignCertDN(certID);
        X509Certificate result = null;
        req.setAPIPasswd(service[0].getPwd());
        try {
            NSMessageOpt res = (NSMessageOpt) service[0].sendAndRecv(req);
            result = res.getCert();
        } catch (NetSignAgentException e) {
            e.printStackTrace();
        } catch (ServerProcessException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 生成验证本集中网银绑定信息
     * 
     * @param random
     *            绑定时生成的随机数
     * @param signCertID
     *            上传本集中网银证书后返回的证书DN
     */
    public static NetSignResult generateBondMsg(byte[] random, String signCertID) {
        NetSignResult result = new NetSignResult();
        try {
            // The detached signature over the random bytes uses the first service's password. On
            // an exception, the freshly built result is returned carrying the error code.
            result = NetSignAgent.PBCDetachedSignature(random, signCertID, service[0].getPwd());
        } catch (NetSignAgentException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        } catch (ServerProcessException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        }
        return result;
    }

    /**
     * 验证本集中网银发送的绑定信息
     * 
     * @param random
     *            绑定时生成的随机数
     * @param bondMsg
     *            本集中网银发送的 绑定信息（带签名信息）
     */
    public static NetSignResult verifyBondMsg(byte[] random, byte[] bondMsg) {
        NetSignResult result = new NetSignResult();
        try {
            result = NetSignAgent.detachedVerify(random, bondMsg, null, true);
        } catch (NetSignAgentException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        } catch (ServerProcessException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        }
        return result;
    }

    public static NetSignResult verifyBondMsg(byte[] random, String b64SignedMsg) {
        NetSignResult result = new NetSignResult();
        try {
            result = NetSignAgent.detachedVerify(random, b64SignedMsg, null, true);
        } catch (NetSignAgentException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        } catch (ServerProcessException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        }
        return result;
    }

    /**
     * 验证本集中网银发送的绑定信息
     * 
     * @param random
     *            绑定时生成的随机数
     * @param b64SignedMsg
     *            本集中网银发送的 绑定信息（带签名信息）
     * @param option
     *            额外操作选项 BOND_OPTION_ADDITIONCERT或BOND_OPTION_REVOKECERT或0
     */
    public static NetSignResult verifyBondMsg(byte[] random, String b64SignedMsg, String bankName, String bankID,
            int option) {
        // Verifies first; the option acts only when the code is zero or greater. ADDITIONCERT
        // uploads the signer's certificate to every service, and the first negative per-service
        // code replaces the result: {1, -5, -7} gives -5. REVOKECERT deletes by the signer's
        // subject DN in the same way. Any other option value returns the verification result
        // unchanged.
        NetSignResult r = verifyBondMsg(random, b64SignedMsg);
        if (r.getResult() > -1) {
            if (option == BOND_OPTION_ADDITIONCERT) {
                int result[] = uploadCert(bankName, bankID, r.getSignCert());
                for (int i = 0, len = result.length; i < len; i++)
                    if (result[i] < 0) {
                        r.setResult(result[i]);
                        return r;
                    }
                return r;
            } else if (option == BOND_OPTION_REVOKECERT) {
                // The subject DN string of the signer certificate is used as the certificate ID,
                // matching how deleteCert fills the sign-cert DN field.
                int result[] = deleteCert(r.getSignCert().getSubjectDN().getName());
                for (int i = 0, len = result.length; i < len; i++)
                    if (result[i] < 0) {
                        r.setResult(result[i]);
                        return r;
                    }
                return r;
            }
        }
        return r;
    }

    /**
     * 签名
     */
    public static NetSignResult signMsg(byte[] msg, String certID) {
        NetSignResult result = new NetSignResult();
        try {
            // A raw signature under the first service's password; errors come back as a result
            // object carrying the error code, not as exceptions.
            result = NetSignAgent.PBCRAWSignature(msg, certID, service[0].getPwd());
        } catch (NetSignAgentException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        } catch (ServerProcessException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        }

        return result;
    }

    /**
     * 签名验证
     * 
     * @param toVerify
     *            原文信息
     * @param signedMsg
     *            待验证的签名信息
     * @param signCertID
     *            签名证书DN
     */
    public static NetSignResult verifyMsg(byte[] toVerify, byte[] signedMsg, String signCertID) {
        NetSignResult result = new NetSignResult();
        NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
        try {
            // checkAndZip receives the request, and its return value replaces toVerify. It must
            // run before setPlainText so that the returned value is what gets sent.
            toVerify = NetSignAgentUtil.checkAndZip(toVerify, req);
            req.setCryptoText(signedMsg);
            req.setPlainText(toVerify);
            req.setSignCertDN(signCertID);
            req.setAPIPasswd(service[0].getPwd());
            // The request goes through the APIToServer singleton instead of
            // service[0].sendAndRecv, although the password still comes from service[0].
            NSMessageOpt res = (NSMessageOpt) APIToServer.getInstance().sendAndRecv(req);
            result = NetSignAgentUtil.rawVerifyResult(res);
            res = null;
        } catch (NetSignAgentException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        } catch (ServerProcessException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        }
        req = null;
        return result;
    }

    public static NetSignResult verifyMsg(byte[] toVerify, String b64signedMsg, String signCertID) {
        NetSignResult result = new NetSignResult();
        NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
        try {
            toVerify = NetSignAgentUtil.checkAndZip(toVerify, req);
            // The Base64 text is converted to bytes with the platform default charset before
            // decoding.
            req.setCryptoText(Base64.decode(b64signedMsg.getBytes()));
            req.setPlainText(toVerify);
            req.setSignCertDN(signCertID);
            req.setAPIPasswd(service[0].getPwd());
            NSMessageOpt res = (NSMessageOpt) APIToServer.getInstance().sendAndRecv(req);
            result = NetSignAgentUtil.rawVerifyResult(res);
            res = null;
        } catch (NetSignAgentException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        } catch (ServerProcessException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
        }
        req = null;
        return result;
    }

    /**
     * Local verification against a given certificate; success returns 0 here, unlike the 1 used by
     * the per-service methods.
     */
    public static int verifyMsg(byte[] toVerify, byte[] sig, X509Certificate cert) {
        try {
            NetSignAgent.rawVerify(toVerify, sig, null, cert);
            return 0;
        } catch (NetSignAgentException e) {
            e.printStackTrace();
            return e.getErrorCode();
        } catch (ServerProcessException e) {
            e.printStackTrace();
            return e.getErrorCode();
        }
    }

    public static int verifyMsg(byte[] toVerify, String b64sig, X509Certificate cert) {
        try {
            NetSignAgent.rawVerify(toVerify, b64sig, null, cert);
            return 0;
        } catch (NetSignAgentException e) {
            e.printStackTrace();
            return e.getErrorCode();
        } catch (ServerProcessException e) {
            e.printStackTrace();
            return e.getErrorCode();
        }
    }

    /**
     * 计算消息摘要
     * 
     * @param message
     *            需要计算摘要的消息
     * @param algo
     *            摘要算法
     * @return 明文消息的摘要值
     */
    public static byte[] messageDigest(byte[] message, String algo) {
        try {
            if (message == null)
                return null;

            // A null or empty algorithm name falls back to SHA1. An unknown algorithm or a missing
            // provider lands in the catch block and yields null.
            if (algo == null || algo.equals(""))
                algo = "SHA1";
            MessageDigest md = MessageDigest.getInstance(algo, "INFOSEC");
            return md.digest(message);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 验证消息摘要
     * 
     * @param message
     *            需要验证摘要的消息
     * @param digest
     *            消息的摘要值
     * @param algo
     *            摘要算法
     * @return true如果摘要值与消息匹配，false如果不匹配
     */
    public static boolean verifyMessageDigest(byte[] message, byte[] digest, String algo) {
        try {
            // Null input yields false, so a null message is never treated as matching a null
            // digest.
            if (message == null || digest == null)
                return false;

            if (algo == null || algo.equals(""))
                algo = "SHA1";

            MessageDigest md = MessageDigest.getInstance(algo, "INFOSEC");
            byte[] dig = md.digest(message);
            // Arrays.equals returns false on any length difference, so a digest from a different
            // algorithm never matches.
            return Arrays.equals(dig, digest);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 证书list
     */
    public static List getCertList(int index) {
        // An out-of-range index is silently replaced by 0: with three services, index 5 or -1
        // queries the first service.
        if (index < 0 || index >= service.length)
            index = 0;
        NSMessage req = NetSignAgentUtil.createMessage("GetRAWCertListProcessor");
        try {
            // The literal "all" asks the service for its whole certificate list.
            req.setSignCertDN("all");
            req.setAPIPasswd(service[index].getPwd());
            NSMessageOpt res = (NSMessageOpt) service[index].sendAndRecv(req);
            String dns = res.getSignCertDN();
            if (dns == null || dns.equals(""))
                return null;

            List list = new ArrayList();
            // The reply is split on the literal pipe character, and blank pieces are dropped after
            // trimming. For example, "CN=a| |CN=b|" becomes [CN=a, CN=b]. A null or empty reply,
            // or an exception, returns null rather than an empty list.
            String[] dn = dns.split("\\|");
            for (int i = 0, len = dn.length; i < len; i++) {
                if (!dn[i].trim().equals(""))
                    list.add(dn[i].trim());
            }
            return list;
        } catch (NetSignAgentException e) {
            e.printStackTrace();
        } catch (ServerProcessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] decodeBase64(String encodedStr) {
        return Base64.decode(encodedStr);
    }

    public static String encodeBase64(byte[] decodedByte) {
        // The encoded bytes become a String using the platform default charset.
        return new String(Base64.encode(decodedByte));
    }
    
    public static void setDNOrder(int dnOrder){
    	NetSignAgentRes.setOrderDN(dnOrder);
    }

    /**
     * Values compared against the option argument of the five-argument verifyBondMsg.
     */
    public static final int BOND_OPTION_ADDITIONCERT = 1;
    public static final int BOND_OPTION_REVOKECERT = 2;
    
    /**
     * Named DN order values; setDNOrder forwards its argument without checking it against them.
     */
    public static final int DNORDER_NATIVE = 0;
    public static final int DNORDER_POSITIVE = 1;
    public static final int DNORDER_HTONL = 2;
}
