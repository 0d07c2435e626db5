package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.pool.Poolable;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

public class PBCAgent2GCore implements Poolable
{
    private byte[]                pwd;

    private int                   timeout = 60 * 1000;//单位/毫秒

    protected int                returnCode;

    protected String             errMsg;

    private String                encoding = null;//字符集编码

    protected CommunitorManager  cm      = null;

    /**
     * 验证Base64格式的签名值
     *
     * @param origBytes 待验签的原文数据
     * @param signedStr Base64编码的签名值
     * @param dn 签名证书主题
     * @return 验证成功返回true,否则返回false
     */
    public boolean rawVerifySimple(byte[] origBytes, String signedStr, String dn)
    {
        logString("rawVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + ";dn:" + dn
                + "}");
        if (origBytes == null || signedStr == null || "".equals(signedStr) || dn == null
                || "".equals(dn) )
        {
            this.returnCode = -1026;
            errMsg = "plain or crypto to verify must not empty";
            return false;
        }

        NSMessage reqPro = NetSignAgentUtil.createMessage("VerifyRawSignedValueProcessor");//RAW签名验证

        reqPro.setCryptoText(Base64.decode(signedStr));
        reqPro.setPlainText(origBytes);//原文
        reqPro.setSignCertDN(dn);//签名证书DN
        NSMessageOpt ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("rawVerify{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return true; // 验证成功
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return false;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("rawSign{connect to server failed}");
            return false;
        }

    }

    /**
     * 通过长连接向NetSignServer发送请求
     *
     * @param req 请求消息
     * @return 成功返回响应消息,失败返回null并设置返回码。
     */
    protected NSMessageOpt sendMsg(NSMessage req)
    {
        NSMessageOpt ndo = null;
        try
        {

            ndo = cm.sendMessageUsingLongConnection(req);

        }
        catch (NetSignAgentException e)
        {
            this.returnCode = e.getErrorCode();
            e.printStackTrace(System.out);
        }
        catch (java.lang.Exception e)
        {
            this.returnCode = -9999;
            e.printStackTrace(System.out);
        }
        return ndo;
    }

    /**
     * 设置字符集
     *
     * @param encoding 字符串编码
     */

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    /**
     * 设置 orderDN 参数
     *
     * @param orderdn
     */
    public void setOrderdn(int orderdn)
    {
        NetSignAgentRes.setOrderDN(orderdn);
    }

    /**
     * 设置返回查询的超时时间
     *
     * @param timeout
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public String unstandardDettachedSign(byte[] origBytes, String dn, String standard)
    {
        logString("unstandardDettachedSign{origBytes:" + origBytes + ";dn:" + dn + "}");
        if (origBytes == null)
        {
            returnCode = -1026;
            errMsg = "data to sign must not null";
            return null;
        }
        NSMessage reqPro = NetSignAgentUtil.createMessage(standard + "DetachedSignProcessor");//Detached签名

        reqPro.setPlainText(origBytes);
        reqPro.setSignCertDN(dn);//签名证书DN
        reqPro.setApiPasswd(pwd);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("unstandardDettachedSign{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return Base64.encode(ndo.getCryptoText());
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("unstandardDettachedSign{connect to server failed}");
            return null;
        }
    }

    /**
	 * 验证非标准Detached签名
	 * 
	 * @param origBytes 原文
	 * @param certStr Base64编码的签名数据
	 * @param standard	签名类型，作为处理器名称的前缀
	 * @return 验证成功，返回签名证书；失败返回null
	 */
    public GenericCertificate unstandardDettachedVerify(byte[] origBytes, String certStr,
            String standard)
    {
        logString("unstandardDettachedVerify{origBytes:" + origBytes + ";certStr:" + certStr + "}");
        if (origBytes == null || certStr == null || "".equals(certStr) )
        {
            returnCode = -1026;
            this.errMsg = "data to verify must not null";
            return null;
        }

        NSMessage reqPro = NetSignAgentUtil.createMessage(standard + "DetachedVerifyProcessor");//Detached验签

        reqPro.setCryptoText(Base64.decode(certStr));
        reqPro.setPlainText(origBytes);

        reqPro.setTransCert(true);

        NSMessage res = sendMsg(reqPro);
        if (res != null)
        {
            this.returnCode = res.getResult();
            logString("unstandardDettachedVerify{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                X509Certificate cert = res.getCert();
                return new GenericCertificate(cert);
            }
            else
            {
                this.errMsg = res.getErrMsg();
                return null;
            }
        }
        else
        {
            returnCode = -1004;
            logString("unstandardDettachedVerify{connect to server failed}");
            return null;
        }
    }

    /**
     * 上传外部证书到NetSignServer
     *
     * @param bankcode 银行代码
     * @param cert
     *            证书
     * @return 成功返回true，否则返回false
     */
    public boolean uploadCert(String bankcode, X509Certificate cert)
    {
        try
        {
            logString("API uploadCert received params : \n" + " param bankcode : { " + bankcode
                    + " }\n param cert : { " + cert + " }");
        }
        catch ( Exception e )
        {
            logString("uploadCert{ bankcode:"
                    + bankcode
                    + " }");
        }
        
        if (cert == null)
        {
            logString("uploadCert{ cert is null ! }");
            return false;
        }
        
        NSMessage reqPro = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");//上传外部证书
        
        reqPro.setCert(cert);
        reqPro.setBankID(bankcode);
        reqPro.setApiPasswd(this.pwd);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("uploadCert { returnCode: " + this.returnCode
                            + " }");
            
            if (this.returnCode >= 0) {
                logString("uploadCert success,received NetSignServer response success.");
                return true;
            } else { // 上传证书到NetSignServer 失败
                this.errMsg = ndo.getErrMsg();
                logString("uploadCert failed, errMsg: " + this.errMsg);
                return false;
                
            }

        }
        else
        { // 如果连接NetSignServer失败
            this.returnCode = -1004;
            logString("uploadCert failed,connect to NetSignServer failed.");
            return false;
        }

    }

    /**
     * 上传证书到所有服务
     *
     * @param bankcode 银行代码
     * @param cert 证书
     * @return 返回各服务的返回码数组，与连接顺序对应；无响应的服务对应0
     */
    public int[] uploadCert2AllServices(String bankcode, X509Certificate cert)
    {
        try
        {
            logString("uploadCert{bankcode:"
                    + bankcode
                    + ";cert:"
                    + cert
                    + "}");
        }
        catch ( Exception e )
        {
            logString("uploadCert{bankcode:"
                    + bankcode
                    + ")");
        }
        
        if (cert == null)
        {
            returnCode = -1026;
            errMsg = "cert is empty";
            return null;
        }
        NSMessage reqPro = NetSignAgentUtil.createMessage("UploadRAWCertProcessor");//上传外部证书

        reqPro.setCert(cert);
        reqPro.setBankID(bankcode);

        NSMessageOpt[] ndo = cm.sendAll(reqPro);
        int[] results = new int[ndo.length];

        for (int i = 0; i < results.length; i++)
        {
            if (ndo[i] != null)
            {
                results[i] = ndo[i].getResult();
            }
        }

        return results;
    }

    /**
     * 加密信封数据（使用X509证书公钥）
     *
     * @param encCert 用于加密信封数据的证书
     * @param sAlg 对称算法
     * @param plainBytes 待加密的原文
     * @return 成功返回加密数据的Base64编码，否则返回null
     */
    public String makeEnvelope(X509Certificate encCert, String sAlg, byte[] plainBytes)
    {
        NSMessage reqPro = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");//数字信封制作
        reqPro.setPlainText(plainBytes);

        reqPro.setTransCert(true);
        try
        {
            reqPro.setCert(NetSignAgentUtil.transcertificate(encCert));
        }
        catch (NetSignAgentException e)
        {
            reqPro.setCert(encCert);
        }

        reqPro.setSymmetricalAlg(sAlg);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("makeEnvelope{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return Base64.encode(ndo.getCryptoText());
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            returnCode = -1004;
            logString("makeEnvelope {connect to server failed}");
            return null;
        }
    }

    /**
     * 加密信封数据
     *
     * @param plainText 待加密的原文
     * @param subject 用于加密数据的证书的主题
     * @param sAlg 对称算法
     * @return 成功返回加密数据的Base64编码，否则返回null
     */
    public String makeEnvelope(byte[] plainText, String subject, String sAlg)
    {
        GenericCertificate[] certs = getGenericCertificate(subject);
        if (certs != null)
        {
            return makeEnvelope(certs[0].getCert(), sAlg, plainText);
        }
        return null;
    }

    /**
     * 国密数字信封签名和加密
     * 
     * @param signSubject 签名证书
     * @param encCert 加密证书
     * @param digestAlg 摘要算法
     * @param sAlg 对称算法
     * @param plainText 原文
     * @return 返回Base64编码签名后加密数据
     */
    public String makeMSEnvelope(String signSubject, X509Certificate encCert, String digestAlg, String sAlg, byte[] plainText)
    {
        NSMessage reqPro = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
        
        byte[] plainBytes = plainText;
        
        reqPro.setPlainText(plainBytes);

        reqPro.setTransCert(true);
        try
        {
            reqPro.setCert(NetSignAgentUtil.transcertificate(encCert));
        }
        catch (NetSignAgentException e)
        {
            reqPro.setCert( encCert );
        }
        
        reqPro.setSignCertDN(signSubject);

        reqPro.setSymmetricalAlg(sAlg);
        reqPro.setDigestAlg(digestAlg);
        
        NSMessage ndo = sendMsg( reqPro );
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("makeMSEnvelope{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return Base64.encode(ndo.getCryptoText());
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            returnCode = -1004;
            logString("makeMSEnvelope {connect to server failed}");
            return null;
        }
    }

    /**
     * 国密数字信封签名和加密
     * @param plainText 原文
     * @param signSubject 签名证书主题
     * @param encSubject 加密证书主题
     * @param digestAlg 摘要算法
     * @param sAlg 对称算法
     * @return 返回Base64编码的签名后加密数据
     */
    public String makeMSEnvelope(byte[] plainText, String signSubject, String encSubject, String digestAlg, String sAlg)
    {
        GenericCertificate[] certs = getGenericCertificate(encSubject);
        if (certs != null)
        {
            return makeMSEnvelope(signSubject, certs[0].getCert(), digestAlg, sAlg, plainText);
        }
        return null;
    }

	/**
	 * 数字信封解密（使用用户加密私钥）
	 * 
	 * @param encText 加密的信封
	 * @param subject 解密所使用的证书主题
	 * @return 返回Object数组， 第一个为Base64编码解密后的原文， 第二个为GenericCertificate，为解密的
	 *         证书信息；失败返回 null
	 */

    public Object[] decryptEnvelope(String encText, String subject)
    {
        NSMessage reqPro = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");//数字信封解密
        
        byte[] encBytes = null;
        encBytes = Base64.decode(encText);
        
        // 密文
        reqPro.setCryptoText(encBytes);
        // 私钥 证书主题
        reqPro.setEncCertDN(subject);

        NSMessageOpt ndo = sendMsg(reqPro);
        // 如果NSMessage 返回不为空
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("decryptEnvelope{returnCode:" + this.returnCode + "}");

            // 返回码大于等于 0 表示成功
            if (this.returnCode >= 0)
            {
                GenericCertificate genCert = new GenericCertificate();
                genCert.setSubject(ndo.getEncSubject());
                genCert.setSer_number(ndo.getEncSerNumber());
                genCert.setIssuer_subject(ndo.getEncIssuerSubject());
                genCert.setStart_time(ndo.getEncStartTime());
                genCert.setEnd_time(ndo.getEncEndtime());

                return new Object[]{Base64.encode(ndo.getPlainText()),genCert};
            }
            else
            { // 返回码小于0 表示错误
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        { // 如果连接NetSignServer失败
            this.returnCode = -1004;
            logString("decryptEnvelope {connect to server failed}");
            return null;
        }
    }
    
    /**
     * 国密数字信封解密
     * @param encText 密文
     * @param subject 解密证书主题
     * @return 返回解密后的原文和解密后证书和签名证书主题
     */
    public Object[] decryptMSEnvelope(String encText, String subject)
    {
        return decryptMSEnvelope( encText, subject, null );
    }
    
    /**
     * 国密数字信封解密
     * @param encText 密文
     * @param subject 解密证书主题
     * @param digestAlg 摘要算法
     * @return 返回解密后的原文和解密后证书和签名证书主题
     */
    public Object[] decryptMSEnvelope(String encText, String subject, String digestAlg)
    {
        NSMessage reqPro = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");//国密数字信封解密
        
        byte[] encBytes = Base64.decode( encText );
        
        // 密文
        reqPro.setCryptoText(encBytes);
        // 解密证书主题
        reqPro.setEncCertDN(subject);
        reqPro.setDigestAlg(digestAlg);

        
        NSMessageOpt ndo = sendMsg(reqPro);
        // 如果NSMessage 返回不为空
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("decryptMSEnvelope{returnCode:" + this.returnCode + "}");

            // 返回码大于等于 0 表示成功
            if (this.returnCode >= 0)
            {
                GenericCertificate genCertEnc = new GenericCertificate();
                genCertEnc.setSubject(ndo.getEncSubject());
                genCertEnc.setSer_number(ndo.getEncSerNumber());
                genCertEnc.setIssuer_subject(ndo.getEncIssuerSubject());
                genCertEnc.setStart_time(ndo.getEncStartTime());
                genCertEnc.setEnd_time(ndo.getEncEndtime());

                GenericCertificate genCertSign = new GenericCertificate();
                genCertSign.setSubject(ndo.getSignSubject());
                genCertSign.setSer_number(ndo.getSignSerNumber());
                genCertSign.setIssuer_subject(ndo.getSignIssuerSubject());
                genCertSign.setStart_time(ndo.getSignStartTime());
                genCertSign.setEnd_time(ndo.getSignEndtime());

                return new Object[]{Base64.encode(ndo.getPlainText()),genCertEnc,genCertSign};
            }
            else
            { // 返回码小于0 表示错误
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        { // 如果连接NetSignServer失败
            this.returnCode = -1004;
            logString("decryptMSEnvelope {connect to server failed}");
            return null;
        }
    }
    
    /**
     * 通过NetSignServer做RAW签名
     *
     * @param plainBytes 待签名的原文数据
     * @param whichPkg 签名证书DN
     * @param digestAlg 摘要算法
     * @return 成功返回签名值的Base64编码格式,失败返回null。
     */
    public String rawSign(byte[] plainBytes, String whichPkg, String digestAlg)
    {
        logString("rawSign{origBytes:" + plainBytes + ";dn:" + whichPkg + "}");
        if (plainBytes == null)
        {
            this.returnCode = -1026;
            return null;
        }
        NSMessage reqPro = NetSignAgentUtil.createMessage("RAWSignProcessor");//RAW摘要签名

        reqPro.setPlainText(plainBytes);
        reqPro.setSignCertDN(whichPkg);//签名证书DN
        
        reqPro.setApiPasswd(pwd);

        reqPro.setDigestAlg(digestAlg);//摘要算法
        
        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("rawSign{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                byte[] signed = ndo.getCryptoText();

                return Base64.encode(signed);
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("rawSign{connect to server failed}");
            return null;
        }
    }

    /**
     * 以Base64格式验证Base64格式的签名值
     *
     * @param plainBytes 明文
     * @param cryptoText 签名值
     * @return 验证成功返回true,否则返回false
     */
    public boolean rawVerify(byte[] plainBytes, String cryptoText, String whichPkg, String digestAlg)
    {
        logString("rawVerify{origBytes:" + plainBytes + ";signedStr:" + cryptoText + ";dn:" + whichPkg + "}");
        if (plainBytes == null || cryptoText == null || "".equals(cryptoText) || whichPkg == null
                || "".equals(whichPkg) )
        {
            this.returnCode = -1026;
            errMsg = "data to verify must not null";
            return false;
        }

        NSMessage reqPro = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");//PBC RAW签名验证

        reqPro.setCryptoText(Base64.decode(cryptoText));
        reqPro.setPlainText(plainBytes);
        reqPro.setSignCertDN(whichPkg);//签名证书DN
        reqPro.setDigestAlg(digestAlg);//摘要算法
        
        NSMessageOpt ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("rawVerify{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return true; // 验证成功
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return false;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("rawSign{connect to server failed}");
            return false;
        }
    }

    /**
     * 制作网联格式的数字信封
     *
     * @param plainText 明文数组
     * @param whichPkg  加密这个信封所使用的证书DN
     * @param encAlg    信封的对称算法
     * @return          返回信封各部分的Base64编码数组
     */
    public String[] makeWangLianEnvelope( byte[][] plainText, String whichPkg, String encAlg ) {
        NSMessage reqPro = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");
        
        // bankname变成 明文长度+","+明文长度+","
        String plainLength = "";
        
        byte[] allPlain = null;
        if( plainText == null || plainText.length == 0 )
        {
            this.returnCode = -1027;
            errMsg = "plainText must not null";
            return null;
        }
        
        for( int i = 0; i < plainText.length; i++)
        {
            if( plainText[i] == null ){
                plainText[i] = new byte[0];
            }
        }
        
        if( plainText.length == 1 ){
            
            allPlain = plainText[0];
            plainLength = plainText[0].length + "";
        
        }else{
        
            for( int i = 0; i < plainText.length; i++ ){
                
                if( allPlain == null ){
                    allPlain = new byte[ plainText[i].length ];
                    System.arraycopy( plainText[i], 0, allPlain, 0, plainText[i].length );
                }else{
                    byte[] tmp = allPlain;
                    allPlain = new byte[ tmp.length + plainText[i].length ];
                    System.arraycopy( tmp, 0, allPlain, 0, tmp.length );
                    System.arraycopy( plainText[i], 0, allPlain, tmp.length, plainText[i].length );
                }
                
                plainLength += plainText[i].length + ",";
            }
        }
        
        reqPro.setPlainText(allPlain);

        reqPro.setBankName(plainLength);

        reqPro.setEncCertDN(whichPkg);
        reqPro.setSymmetricalAlg(encAlg);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("makeWangLianEnvelope{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(ndo.getCryptoText());
                String[] ret = new String[cryptoText.length];
                
                for( int i = 0; i < ret.length; i++) {
                    ret[i] = Base64.encode(cryptoText[i]);
                }
                return ret;
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("makeWangLianEnvelope {connect to server failed}");
            return null;
        }
    }
    
    /**
     * 解密网联格式的数字信封
     *
     * @param  cryptoText   Base64编码的密文数组,大小至少为2
     *              第一个元素为信封
     *              其余元素为各块密文
     * @param  whichPkg     解密所使用的证书DN
     * @return          解密后的明文数组
     */
    public byte[][] decryptWangLianEnvelope(String[] cryptoText, String whichPkg ) {
        NSMessage reqPro = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
        
        // bankname变成 密文长度+","+密文长度+","
        String cryptoLength = "";
        
        byte[] allCrypto = null;
        if( cryptoText == null || cryptoText.length < 2 )
        {
            this.returnCode = -1022;
            errMsg = "cryptoText must not null";
            return null;
        }
        
        for( int i = 0; i < cryptoText.length; i++)
        {
            if( cryptoText[i] == null ){
                cryptoText[i] = "";
            }
        }
        
        if( cryptoText.length ==2 ) {
            allCrypto = Base64.decode(cryptoText[1]);
            cryptoLength = allCrypto.length + "";
        }else {
        for( int i = 1; i < cryptoText.length; i++ ){
            
            byte[] cryptbs = Base64.decode(cryptoText[i]);
            
            if( allCrypto == null ){
                allCrypto = new byte[ cryptbs.length ];
                System.arraycopy( cryptbs, 0, allCrypto, 0, cryptbs.length );
            }else{
                byte[] tmp = allCrypto;
                allCrypto = new byte[ tmp.length + cryptbs.length ];
                System.arraycopy( tmp, 0, allCrypto, 0, tmp.length );
                System.arraycopy( cryptbs, 0, allCrypto, tmp.length, cryptbs.length );
            }
            
            cryptoLength += cryptbs.length + ",";
        }
        }

        reqPro.setEncCertDN(whichPkg);
        reqPro.setCryptoText(Base64.decode( cryptoText[0] ));

        reqPro.setHashValue(allCrypto);
        reqPro.setBankName(cryptoLength);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("decryptWangLianEnvelope{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(ndo.getPlainText());
                return plainText;
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("decryptWangLianEnvelope {connect to server failed}");
            return null;
        }
    }
    
    /**
     * 解密对称密钥并设置对称密钥标识
     *
     * @param cryptoText    密文
     * @param decKeylable   解密参数
     * @param destKeyLable  目标密钥名称
     * @param modAndPadding 模式和填充方式
     * @return 成功返回true，否则返回false
     */
    public boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeylable,
            String destKeyLable, String modAndPadding ) {
        return decryptAndSetSymmKey( cryptoText, decKeylable, modAndPadding, destKeyLable, null );
    }
    
    // 未实现，始终返回false
    private boolean decryptAndSetSymmKey(byte[] cryptoText, String decKeylable, String modAndPadding,
            String destKeyLable, String certDN) {
        return false;
    }

    /**
     * 根据证书解密对称密钥并设置对称密钥标识
     *
     * @param cryptoText   密文
     * @param keyLable     目标密钥名称
     * @param encSign      证书DN
     * @param mode         算法
     * @return 成功返回true，否则返回false
     */
    public boolean decryptAndSetSymmKey(byte[] cryptoText, String keyLable, String encSign, String mode) {
        return decryptAndSetSymmKey(cryptoText, null, null, keyLable, encSign, mode, null);
    }

    /**
     * 制作网联格式的数字信封，原文从输入流读取，加密后的数据写入输出流
     *
     * @param stream 原文输入流
     * @param whichPkg 加密证书DN
     * @param encAlg 对称算法
     * @param cryOut 密文输出流
     * @return 成功返回加密后对称密钥的Base64编码，否则返回null
     */
    public String makeWangLianEnvelope(InputStream stream, String whichPkg, String encAlg, OutputStream cryOut) {
        NSMessage reqPro = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");

        reqPro.setEncCertDN(whichPkg);
        
        reqPro.setSymmetricalAlg(encAlg);

        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("makeWangLianEnvelope{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                byte[][] cipher = NetSignAgentUtil.splitTextFromTransValue(ndo.getCryptoText());
                String ret = Base64.encode( cipher[0] );

                try
                {
                    if( encAlg.toUpperCase().equals("SM4") ) {
                        NetSignAgentUtil.symmCipherSM4(stream, cryOut, cipher[1], null, SM4ECB.ENC_MOD);
                    }else {
                        NetSignAgentUtil.symmCipher(stream, cryOut, cipher[1], null, encAlg, "/ECB/PKCS5Padding",
                                Cipher.ENCRYPT_MODE);
                    }
                    return ret;
                }
                catch ( Exception e )
                {
                    e.printStackTrace(System.out);
                    
                    returnCode = -1022;
                    this.errMsg = ndo.getErrMsg();
                    
                    return null;
                }
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("makeWangLianEnvelope {connect to server failed}");
            return null;
        }
    }
    /**
     * 获得NetSignServer服务器的信息
     *
     * @param option 未使用
     * @return 成功返回服务器信息，否则返回null
     */
    public String getServerInfo( String option )
    {
        NSMessage reqPro = NetSignAgentUtil.createMessage("GetServerInfoProcessor");//获取服务器信息
        
        reqPro.setSignCertDN( "cavium" );
        
        NSMessage ndo = sendMsg(reqPro);
        if (ndo != null)
        {
            this.returnCode = ndo.getResult();
            logString("getServerInfo{returnCode:" + this.returnCode + "}");
            if (this.returnCode >= 0)
            {
                return new String( ndo.getPlainText() );
            }
            else
            {
                this.errMsg = ndo.getErrMsg();
                return null;
            }
        }
        else
        {
            this.returnCode = -1004;
            logString("getServerInfo {connect to server failed}");
            return null;
        }
    }
}
