package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class UpkiAgent{        
    /**
     * 
     * 带原文签名
     * @param pOrgData 原始待签名数据
     * @param sCertDN 签名证书DN信息
     * @param sDigestAlg 签名摘要算法
     * @return  UpkiResult
    **/
    public UpkiResult attachedSign(byte[] pOrgData, String sCertDN, String sDigestAlg)
    {
        logString("attachedSign{\n"+
                "pOrgData:"+pOrgData+"\n"+
                "sCertDN:"+sCertDN+"\n"+
                "sDigestAlg:"+sDigestAlg+"\n"+
                "}");
        try {
            if( pOrgData == null || pOrgData.length == 0 )
                return createUpkiResultByError(-1027,"input parameter is null");

            NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");

            // Compression comes before encryption, because compressed ciphertext would not shrink.
            // Both calls may record flags in req, so the order must match the server's unwrap
            // order.
            pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
            pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);
            req.setPlainText(pOrgData);

            // A null or empty DN is left unset on the request, so the certificate the server uses
            // comes from the server side.
            if( sCertDN != null && !"".equals(sCertDN)) {
                req.setSignCertDN( sCertDN );
            }
            if( sDigestAlg != null && !"".equals(sDigestAlg)) {
                req.setDigestAlg( sDigestAlg );
            }

            // The request and response are freed only on the success path. On any exception the
            // catch blocks return without calling freeObjects.
            NSMessage res = sendMsgAndCheck( req );

            UpkiResult result = signatureResult(res);

            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            // Unlike the other methods, this catch does not log the exception before returning -1.
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 
     * 验证带原文的签名
     * @param pSignData 签名数据的BASE64编码
     * @return  UpkiResult
    **/
    public UpkiResult attachedVerify(String pSignData)
    {
        logString("attachedVerify {\n"+
                "pSignData: "+pSignData+" \n"+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");

            byte[] buf = NetSignAgentUtil.decode(pSignData);
            // checkOrZip is used here, whereas the other methods use checkAndZip. The decoded
            // signature bytes are then passed through the same encryption step as plain data.
            buf = NetSignAgentUtil.checkOrZip(buf,req);
            buf = NetSignAgentUtil.checkAndEncrypt(buf,req);
            req.setCryptoText(buf);

            NSMessageOpt res = sendMsgAndCheck( req );

            UpkiResult result = attachedVerifyResult(res);

            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 
     * 不带原文签名
     * @param pOrgData 原始待签名数据
     * @param sCertDN 签名证书DN信息
     * @param sDigestAlg 签名摘要算法
     * @return  UpkiResult
    **/
    public UpkiResult detachedSign(byte[] pOrgData, String sCertDN, String sDigestAlg)
    {
        logString("detachedSign{\n"+
                "pOrgData:"+pOrgData+"\n"+
                "sCertDN:"+sCertDN+"\n"+
                "sDigestAlg:"+sDigestAlg+"\n"+
                "}");
        // Null or empty data is rejected with -1027, the same code attachedSign uses, but here the
        // check happens before the try block, so no message is created.
        if( pOrgData != null && pOrgData.length != 0 ) {
            try {
                NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");

                pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
                pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);
                req.setPlainText(pOrgData);

                if( sCertDN != null && !"".equals(sCertDN)) {
                    req.setSignCertDN( sCertDN );
                }
                if( sDigestAlg != null && !"".equals(sDigestAlg)) {
                    req.setDigestAlg( sDigestAlg );
                }

                NSMessage res = sendMsgAndCheck( req );

                UpkiResult result = signatureResult(res);

                freeObjects(req,res);

                return result;
            } catch (NetSignAgentException e){
                logException(e);
                return createUpkiResultByError(e.getErrorCode(), e.getMessage());
            } catch (ServerProcessException e){
                logException(e);
                return createUpkiResultByError(e.getErrorCode(), e.getMessage());
            } catch (Exception e){
                logException(e);
                return createUpkiResultByError(-1, e.getMessage());
            }
        }
        return createUpkiResultByError(-1027,"input parameter is null");
    }

    /**
     * 
     * 验证不带原文的签名
     * @param pOrgData 原始数据
     * @param pSignData 签名数据的BASE64编码
     * @return  UpkiResult
    **/
    public UpkiResult detachedVerify(byte[] pOrgData, String pSignData)
    {
        logString("detachedVerify{\n"+
                "pOrgData: "+pOrgData+"\n"+
                "pSignData: "+pSignData+"\n"+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");

            byte[] buf = NetSignAgentUtil.decode(pSignData);
            // pOrgData is not checked for null. The WangLian variant relies on that, because
            // attachedVerifyWangLian passes null on purpose.
            pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
            pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);
            req.setCryptoText(buf);
            req.setPlainText(pOrgData);

            NSMessageOpt res = sendMsgAndCheck( req );

            UpkiResult result = detachedVerifyResult(res);

            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 
     * 网联签名验证
     * @param pOrgData 原始数据（可为空）
     * @param pSignData 签名数据的BASE64编码
     * @return  UpkiResult
    **/
    public UpkiResult detachedVerifyWangLian(byte[] pOrgData, String pSignData)
    {
        logString("detachedVerifyWangLian {\n"+
                "pOrgData:"+pOrgData+"\n"+
                "pSignData: "+pSignData+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("PBCSHLCDetachedVerifyProcessor");

            byte[] buf = NetSignAgentUtil.decode(pSignData);
            pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
            pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);
            req.setCryptoText(buf);
            req.setPlainText(pOrgData);

            NSMessageOpt res = sendMsgAndCheck( req );

            UpkiResult result = detachedVerifyResult(res);

            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 网联签名验证，不传原文
    **/
    public UpkiResult attachedVerifyWangLian(String b64SignedData)
    {
        // Passing null original data makes the server verify a signature that carries its own
        // content.
        return detachedVerifyWangLian(null, b64SignedData);
    }

	/**
     * 
     * 生成数字信封
     * @param pOrgData 原始待加密数据
     * @param sCertDN 加密证书DN信息
     * @param sAlg 加密算法
     * @param sPublicKey X509Certificate的BASE64编码
    **/
    public UpkiResult encryptEnvelope(byte[] pOrgData, String sCertDN, String sAlg, String sPublicKey) 
    {
        logString("encryptEnvelope{\n"+
                "pOrgData:"+pOrgData+"\n"+
                "sCertDN:"+sCertDN+"\n"+
                "sAlg:"+sAlg+"\n"+
                "sPublicKey:"+sPublicKey+"\n"+
                "}");
        try {
        	// An empty array passes this check, because only null is rejected. The other
        	// encryptEnvelope overloads reject empty input as well.
        	if( pOrgData == null )
        	    return createUpkiResultByError(-1026,"The plaintext is null");        	

        	//init message
            NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");            
            
            //process zip/encrypt
          	pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);
            pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);
            req.setPlainText(pOrgData);
            
            //set encryt certificate
            if( sCertDN != null || !"".equals(sCertDN)) {
                req.setEncCertDN( sCertDN );        
            }
            //set encryt publickey
            if( sPublicKey != null && !"".equals(sPublicKey)) {   
            	try{
                    // The public key must resolve to a full X.509 certificate. If converting or
                    // parsing it fails, the method returns -1026 straight away, and nothing is
                    // sent to the server.
                    sPublicKey = getBase64Cert(sPublicKey);
                    X509Certificate wudaoCert = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(sPublicKey));
                    req.setTransCert(true);
                    req.setCert(NetSignAgentUtil.transcertificate(wudaoCert));
            	}catch( Exception e) {
            		logException(e);
            		return createUpkiResultByError(-1026,"parsing certificate failure from sPublickey");
            	}            
            }
                        
            // set algorithm
            if( sAlg != null && !"".equals(sAlg)) {
                req.setSymmetricalAlg( sAlg );
            }
            
            //send message
            NSMessage res = sendMsgAndCheck( req );
            
            // result
            UpkiResult result = envelopeResult(res);
            
            freeObjects(req,res);
            
            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }
    
    /**
     * 
     * 生成数字信封
     * @param plain 原始数据
     * @param alg 加密算法
     * @param certId 证书DN
     * @param base64Cert 证书base64编码字符串（可选）
     * @param cert 加密证书（可选）
     * @param listPriority 列表优先标识
     * @return  UpkiResult
    **/
    public UpkiResult encryptEnvelope(byte[] plain, String alg, String certId, String base64Cert, X509Certificate cert, boolean listPriority)
    {
        try {
        	if(plain == null || plain.length==0) 
            	return createUpkiResultByError(-1026,"param is null or empty");
	        
            NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopeProcessor");
            plain = NetSignAgentUtil.checkZipAndEncrypt(plain,req);//压缩加密
            req.setPlainText(plain);
            req.setSymmetricalAlg(alg);
            req.setEncCertDN(certId);
            // The listPriority flag is carried in the TSA field of the message.
            req.setUsedTSA(listPriority);

            X509Certificate encCert = cert;
            try {
            	if(base64Cert!=null && base64Cert.trim().length()!=0){
            		base64Cert = getBase64Cert(base64Cert);        		
            	}
            	// generateX509 receives both the Base64 text and the certificate object; which of
            	// the two wins is decided inside that method. Any exception thrown while parsing
            	// is reported as -100118.
            	encCert= NetSignAgent.generateX509(base64Cert, encCert);
            } catch (Exception e) {
            	return createUpkiResultByError(-100118,"cert encoding error");
			}

            try {
            	if((encCert != null)){
            		req.setCert(encCert);
            		req.setTransCert(true);
            	}
            } catch (Exception e) {
            	return createUpkiResultByError(-100118,"cert encoding error");
            }
            
            NSMessage res = sendMsgAndCheck( req );
            
            UpkiResult result = envelopeResult(res);
            
            freeObjects(req,res);        
            
            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
        	logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 
     * 生成数字信封，未给出证书时按证书DN查询证书
     * @param plain 原始数据
     * @param alg 加密算法
     * @param certId 证书DN
     * @param base64Cert 证书base64编码字符串（可选）
     * @param cert 加密证书（可选）
     * @return  UpkiResult
    **/
    public UpkiResult encryptEnvelope(byte[] plain, String alg, String certId, String base64Cert, X509Certificate cert)
    {
        try {
            if(plain == null || plain.length==0) 
                return createUpkiResultByError(-1026,"param is null or empty");

            X509Certificate encCert = cert;
            try {
                if(base64Cert!=null && base64Cert.trim().length()!=0){
                    base64Cert = getBase64Cert(base64Cert);
                }
                encCert= NetSignAgent.generateX509(base64Cert, encCert);
                // When neither base64Cert nor cert gives a certificate, the certificate is looked
                // up by certId. Only a non-negative return code is accepted. Otherwise encCert
                // stays null, so the request carries only the DN and the transCert flag is not
                // set.
                if(encCert == null){
                    UpkiResult certRes = getCertInfo(certId);
                    if(certRes.getReturnCode() >= 0){
                        encCert = certRes.getSignCert();
                    }
                }
            } catch (Exception e) {
                return createUpkiResultByError(-100118,"cert encoding error");
            }

            NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
            plain = NetSignAgentUtil.checkZipAndEncrypt(plain,req);//压缩加密
            req.setPlainText(plain);
            req.setSymmetricalAlg(alg);
            req.setEncCertDN(certId);
            // The certificate is placed on the request even when it is null. The transCert flag
            // below is set only for a non-null certificate.
            req.setCert(encCert);

            try {
                if((encCert != null)){
                    // This call is made only for its exception: a certificate that fails here
                    // gives error code -100118 before anything is sent.
                    encCert.getSubjectDN();
                    req.setTransCert(true);
                }
            } catch (Exception e) {
                return createUpkiResultByError(-100118,"cert encoding error");
            }

            NSMessage res = sendMsgAndCheck( req );

            UpkiResult result = envelopeResult(res);

            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }
    
    /**
     * 
     * 解密数字信封
     * @param pEnvlopedData 数字信封字符串
     * @param sCertDN 解密证书DN信息
     * @return  UpkiResult
    **/
    public UpkiResult decryptEnvelope(String pEnvlopedData, String sCertDN)
    {
        logString("decryptEnvelope {\n"+
                "sCertDN:"+sCertDN+"\n"+
                "pEnvelopData:"+pEnvlopedData+"\n"+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");            
            
            byte[] buf = NetSignAgentUtil.decode(pEnvlopedData);
            // Only the compression step is applied to the envelope bytes. No transport encryption
            // is added to the data being decrypted.
            buf = NetSignAgentUtil.checkAndZip(buf,req);
            
            req.setCryptoText(buf);
            if(sCertDN!=null && !"".equals(sCertDN)) {
                req.setEncCertDN(sCertDN);
            }
            
            // The result is cast to NSMessageOpt because decryptEnvelopeResult takes that type.
            // The cast throws if sendMsgAndCheck returns some other subtype, and that exception is
            // reported as -1.
            NSMessageOpt res = (NSMessageOpt)sendMsgAndCheck( req );
                    
            UpkiResult result = decryptEnvelopeResult(res);
            
            freeObjects(req,res);
            
            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }
    
    /**
     * 生成网联数字信封，多段原文拼接后加密，各段长度以逗号分隔传递
    **/
    public UpkiResult encryptWangLianEnvelope(byte data[][], String s_enc_cert_dn, String sAlg){
        logString("encryptWangLianEnvelope {\n"+
                "pOrgData:"+data+"\n"+
                "sCertDN:"+s_enc_cert_dn+"\n"+
                "sAlg:"+sAlg+"\n"+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");
            byte data_1[] = null;
            String pdata_1 = "";
            // Null or empty input is rejected here, but only after the request has been created
            // above.
            if(data == null || data.length==0){
                return createUpkiResultByError(-1026,"The plaintext is null");
            }else if( data.length == 1 ){
                data_1 = data[0];
                pdata_1 = data[0].length + "";
            }else{
                // The segments are joined in array order, and each segment's length is added to
                // the bank-name field so the far side can split the joined bytes again. For
                // example, segments of 3, 5 and 2 bytes give 10 joined bytes and the string
                // "3,5,2,". With a single segment the string is just "3", with no comma.
                for (int i = 0; i < data.length; i++) {
                    if( data_1 == null ){
                        // The first pass copies data[0] into a new array rather than sharing it,
                        // so later passes never write into the caller's array. A null segment
                        // makes data[i].length throw, and the generic catch turns that into error
                        // code -1.
                        data_1 = new byte[ data[0].length ];
                        System.arraycopy( data[0],0,data_1,0,data[0].length );
                    }else{
                        byte old[] = data_1;
                        data_1 = new byte[old.length+data[i].length];
                        System.arraycopy( old,0,data_1,0,old.length );
                        System.arraycopy( data[i],0,data_1,old.length,data[i].length );
                    }
                    pdata_1 += data[i].length + ",";
                }
            }
            req.setPlainText( data_1 );
            req.setBankName( pdata_1 );
            if( s_enc_cert_dn != null && !"".equals(s_enc_cert_dn) )
                req.setEncCertDN( s_enc_cert_dn );
            if( sAlg != null || !"".equals(sAlg) ){
                req.setSymmetricalAlg( sAlg );
            }
            NSMessageOpt res = (NSMessageOpt) sendMsgAndCheck( req );
            // The reply's crypto text is split into parts by splitTextFromTransValue, and each
            // part is Base64-encoded on its own. The caller receives a String[] under
            // "enc_wanglian_envelope", and decryptWangLianEnvelope reads that same layout back.
            byte enc_bytes[][] = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
            String result[] = new String[enc_bytes.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = NetSignAgentUtil.encode(enc_bytes[i]);
            }
            Map map = new HashMap<>();
            map.put("bool_result",Boolean.TRUE);
            map.put("return_code",new Integer(0));
            map.put("enc_wanglian_envelope", result);
            freeObjects(req,res);
            return new UpkiResult(map);
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }

    /**
     * 解密网联数字信封，首段为信封，其余各段为密文
    **/
    public UpkiResult decryptWangLianEnvelope(String enc_wanglian_envelope[], String s_enc_cert_dn){
        logString("decryptWangLianEnvelope {\n"+
                "cryptoText: "+enc_wanglian_envelope+"\n"+
                "sCertDN: "+s_enc_cert_dn+"\n"+
                "}");
        try {
            // 创建消息
            NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
            StringBuffer pdata_1 = new StringBuffer();
            byte data_1[] = null;
            // At least two entries are required, the envelope plus one or more cipher segments. A
            // null array is not checked here, so it fails in the logging call above before the try
            // block.
            if( enc_wanglian_envelope.length < 2 ){
                return createUpkiResultByError(-1022,"The cryptText is null");
            }else if( enc_wanglian_envelope.length == 2 ){
                data_1 = NetSignAgentUtil.decode( enc_wanglian_envelope[1] );
                pdata_1 = new StringBuffer(data_1.length + "");
            }else{
            	byte[] cryptbs;
                for (int i = 1; i < enc_wanglian_envelope.length; i++) {
                    cryptbs = NetSignAgentUtil.decode( enc_wanglian_envelope[i] );
                    if( data_1 == null ){
                        data_1 = new byte[ cryptbs.length ];
                        System.arraycopy( cryptbs,0,data_1,0,cryptbs.length );
                    }else{
                        byte old[] = data_1;
                        data_1 = new byte[old.length+cryptbs.length];
                        System.arraycopy( old,0,data_1,0,old.length );
                        System.arraycopy( cryptbs,0,data_1,old.length,cryptbs.length );
                    }
                    pdata_1.append(cryptbs.length).append(",");
                }
            }
            if(s_enc_cert_dn!=null && !"".equals(s_enc_cert_dn)) {
                req.setEncCertDN(s_enc_cert_dn);
            }
            req.setCryptoText( NetSignAgentUtil.decode(enc_wanglian_envelope[0]));
            req.setHashValue( data_1 );
            req.setBankName( pdata_1.toString() );
            NSMessage res = (NSMessage) sendMsgAndCheck( req );
            // The decrypted plain text comes back as a byte[][] from splitTextFromTransValue, and
            // it is stored under "dec_wanglian_envelope" with no further decoding.
            byte plaintext[][] = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
            Map map = new HashMap<>();
            map.put("bool_result",Boolean.TRUE);
            map.put("return_code",new Integer(0));
            map.put("dec_wanglian_envelope", plaintext );
            freeObjects(req,res);
            return new UpkiResult(map);
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }
    
    /**
     * 
     * 生成带数字签名的数字信封
     * @param pOrgData 原始待签名数据
     * @param sSignCertDN 签名证书DN信息
     * @param sEncryCertDN 加密证书DN信息
     * @param digestAlg 签名摘要算法
     * @param sAlg 加密算法
     * @return  UpkiResult
    **/
    public UpkiResult encryptAndSignEnvelope(byte[] pOrgData, String sSignCertDN, String sEncryCertDN, String digestAlg, String sAlg)
    {
        logString("encryptAndSignEnvelope{\n"+
                "pOrgData:"+pOrgData+"\n"+
                "sSignCertDN:"+sSignCertDN+"\n"+
                "sEncryCertDN:"+sEncryCertDN+"\n"+
                "digestAlg:"+digestAlg+"\n"+
                "sAlg:"+sAlg+"\n"+
                "}");
        try {
            NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
            
            // Unlike attachedSign, null or empty data is not rejected here, so it goes straight to
            // the zip and encrypt steps.
            pOrgData = NetSignAgentUtil.checkAndZip(pOrgData,req);            
            pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData,req);            
            req.setPlainText(pOrgData);
            
            if( sEncryCertDN != null && !"".equals(sEncryCertDN)) {
                req.setEncCertDN( sEncryCertDN  );
            }
            if( sSignCertDN != null && !"".equals(sSignCertDN)) {
                req.setSignCertDN( sSignCertDN );
            }
            if( sAlg != null && !"".equals(sAlg)) {
                req.setSymmetricalAlg( sAlg );
            }
            
            if( digestAlg != null && !"".equals(digestAlg) ) {
                req.setDigestAlg( digestAlg );
            }
            
            NSMessage res = sendMsgAndCheck( req );

            UpkiResult result = envelopeResult(res);
            
            freeObjects(req,res);

            return result;
        } catch (NetSignAgentException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (ServerProcessException e){
            logException(e);
            return createUpkiResultByError(e.getErrorCode(), e.getMessage());
        } catch (Exception e){
            logException(e);
            return createUpkiResultByError(-1, e.getMessage());
        }
    }
}
