package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.util.FileUtils;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Thin wrapper layer over the envelope, key and encryption services. Every operation follows one
 * pattern: reset() clears the previous result, the service call runs, and a NetSignAgentException
 * is passed to reset(e) and turned into a null, 0 or false return. Callers must read the error
 * state rather than expect exceptions. Most methods also copy the service's total cost into
 * costTime in a finally block. Those that do not leave costTime holding the value from an earlier
 * call.
 */
public class AgentImpl extends BaseAgent {

    /**
     * 封装数字信封
     *
     * @param plainText  明文
     * @param encDN      接收方证书DN
     * @param symmetricAlgorithm   对称加密算法
     * @return Base64编码的数字信封
     */
    protected String makeEnvelopeV1Impl(byte[] plainText, String encDN, String symmetricAlgorithm) {

        // Only the first certificate matching the DN is used for encryption. Any further matches
        // are ignored.
        GenericCertificate[] certs = getGenericCertificateImpl(encDN);
        // When the lookup yields null, this method returns null without calling reset() itself.
        // The error state is whatever the lookup left behind.
        if (certs != null)
            return makeEnvelopeV1Impl(certs[0].getCert(),symmetricAlgorithm, plainText);
        else
            return null;
    }

    /**
     * 封装数字信封
     *
     * @param plainText  明文
     * @param encDN      接收方证书DN
     * @param symmetricAlgorithm   对称加密算法
     * @return 数字信封DER编码
     */
    protected byte[] makeEnvelopeV2Impl(byte[] plainText, String encDN, String symmetricAlgorithm) {
        reset();
        try {
            // Null is passed in place of a certificate, so the service locates the recipient by
            // encDN.
            return initEnvelope().makeEnvelopeV2(plainText, null, encDN, symmetricAlgorithm);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            // This finally block runs on both success and failure, after the return value is
            // computed. It calls initEnvelope() again to read the cost of the call that just ran.
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 封装数字信封
     *
     * @param plainText  明文
     * @param encDN      接收方证书DN
     * @param symmetricAlgorithm   对称加密算法
     * @param iv         iv
     * @return 数字信封DER编码
     */
    protected byte[] makeEnvelopeV2Impl(byte[] plainText, String encDN, String symmetricAlgorithm, byte[] iv) {
        reset();
        try {
            // Unlike the overload without an iv, this one does not refresh costTime.
            return initEnvelope().makeEnvelopeV2(plainText, null, encDN, symmetricAlgorithm, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        }
        return null;
    }


    /**
     * 封装数字信封
     *
     * @param plain  明文
     * @param cryptoStream 加密后的信封输出流
     * @param encDN     接收方证书DN
     * @param symmetricAlgorithm 对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     */
    protected void makeEnvelopeV1Impl(InputStream plain, OutputStream cryptoStream, String encDN,
                                      String symmetricAlgorithm) {
        // Same lookup rule as the byte[] overload: only certs[0] is used. If the lookup returns
        // null, nothing is written to cryptoStream.
        GenericCertificate[] certs = getGenericCertificateImpl(encDN);
        if (certs != null)
            makeEnvelopeV1Impl(certs[0].getCert(),symmetricAlgorithm, plain, cryptoStream);
    }

    /**
     * 封装数字信封
     *
     * @param plain  明文
     * @param cryptoStream 数字信封输出流
     * @param encCert 接受方证书
     * @param symmetricAlgorithm 对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     */
    protected void makeEnvelopeV1Impl(X509Certificate encCert, String symmetricAlgorithm, InputStream plain,
                                      OutputStream cryptoStream) {
        reset();
        try {
            // The entire plaintext stream is buffered in memory before enveloping. Very large
            // inputs are not streamed.
            byte[] content = FileUtils.readFile(plain);
            String env =  initEnvelope().makeEnvelope(encCert, symmetricAlgorithm, content);
            // makeEnvelope returns a Base64 string. It is decoded before writing, so the stream
            // receives the binary envelope, unlike the byte[] overload, which returns the Base64
            // text.
            FileUtils.saveFile(Base64.decode(env), cryptoStream);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
    }

    /**
     * 封装数字信封
     *
     * @param plainText  明文
     * @param encert      接收方证书
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @return Base64编码的数字信封
     */
    protected String makeEnvelopeV1Impl(X509Certificate encert, String symmetricAlgorithm, byte[] plainText) {
        reset();
        try {
            return initEnvelope().makeEnvelope(encert, symmetricAlgorithm, plainText);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 封装数字信封
     *
     * @param encert      接收方证书
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param plainText              明文
     * @return 数字信封DER编码
     */
    protected byte[] makeEnvelopeImpl(byte[] plainText, X509Certificate encert, String symmetricAlgorithm) {
        reset();
        try {
            return initEnvelope().makeEnvelope(plainText, encert, symmetricAlgorithm);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    protected byte[] makeEnvelopeImpl(byte[] plainText, String encCertlable, String symmetricAlgorithm) {
        reset();
        try {
            return initEnvelope().makeEnvelope(plainText, encCertlable, symmetricAlgorithm);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;

    }

    /**
     * The label is handed to makeEnvelopeV2 together with the recipient certificate, so this
     * overload produces a V2 envelope even though its name lacks V2.
     */
    protected byte[] makeEnvelopeImpl(byte[] plainText, X509Certificate encert, String signerLable, String symmetricAlgorithm) {
        reset();
        try {
        	return initEnvelope().makeEnvelopeV2(plainText, encert, signerLable, symmetricAlgorithm);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * Both a label and a certificate are forwarded unchanged. Which one the service prefers is
     * decided there, not here.
     */
    protected void makeEnvelopeImpl(InputStream input, OutputStream output, String encCertlable,X509Certificate encCert, String symmetricAlgorithm) {
        reset();
        try {
            initEnvelope().makeEnvelope(input, output, encCertlable, encCert, symmetricAlgorithm);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
    }


    /**
     * 群组加密
     *
     * @param plainText  明文
     * @param encerts     接收方证书数组
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @return Base64编码的密文
     */
    protected String makeGroupEnvelopeImpl(X509Certificate[] encerts, String symmetricAlgorithm, byte[] plainText) {
        reset();
        try {
            // The group envelope comes back as raw bytes and is Base64-encoded here, so both group
            // overloads return text.
            byte[] b=initEnvelope().makeGroupEnvelope(encerts, symmetricAlgorithm, plainText);
            return Base64.encode(b);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 群组加密
     *
     * @param destDNs    接收方证书DN数组
     * @param plainText  明文
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @return Base64编码的密文
     */
    protected String makeGroupEnvelopeImpl(String[] destDNs, String symmetricAlgorithm, byte[] plainText) {
        reset();
        try {
            byte[] b = initEnvelope().makeGroupEnvelope(destDNs, symmetricAlgorithm, plainText);
            return Base64.encode(b);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;

    }


    /**
     * 解封群组数字信封
     *
     * @param envelope  数字信封
     * @param destDN    接收方证书DN 或 私钥标签
     * @return 明文数组增加了证书argument[1],{@link cn.com.brivotia.netsign.agent.GenericCertificate}
     */
    protected Object[] decryptGroupEnvelopeImpl(byte[] envelope, String destDN) {
        reset();
        try {
            return initEnvelope().decryptGroupEnvelope(envelope, destDN);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 解封群组数字信封
     *
     * @param envelope  数字信封
     * @param destDN    接收方证书DN 或 私钥标签
     * @return 明文数组增加了证书argument[1],{@link cn.com.brivotia.netsign.agent.GenericCertificate}
     */
    protected Object[] decryptGroupEnvelopeImpl(String envelope, String destDN) {
        reset();
        try {
            return initEnvelope().decryptGroupEnvelope(envelope,destDN);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 双证数字信封接口
     * @param plain  明文
     * @param singDN 签名证书DN 或 私钥标签
     * @param encDN  加密证书DN
     * @param digestAlgorithm  摘要算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param signerid 签名ID
     * @param icv iv
     * @return BASE64数字信封
     */
    protected String makeMSEnvelopeImpl(byte[] plain, String singDN, String encDN,  String digestAlgorithm, String symmetricAlgorithm, byte[] signerid,byte[] icv) {
        // The encryption certificate is resolved from encDN and only the first match is used. The
        // signing side stays a DN or label string and is resolved by the service.
        GenericCertificate[] certs = getGenericCertificateImpl(encDN);
        if (certs != null){
			return makeMSEnvelopeImpl(singDN, certs[0].getCert(), digestAlgorithm, symmetricAlgorithm, plain, signerid,icv);
		}else{
			return null;
		}

    }
    /**
     * Same as the overload above, with an authorization code forwarded to the signing key.
     */
    protected String makeMSEnvelopeImpl(byte[] plain, String singDN, String encDN,  String digestAlgorithm, String symmetricAlgorithm, String authCode, byte[] signerid,byte[] icv) {
        GenericCertificate[] certs = getGenericCertificateImpl(encDN);
        if (certs != null){
            return makeMSEnvelopeImpl(singDN, certs[0].getCert(), digestAlgorithm, symmetricAlgorithm, plain, authCode,signerid,icv);
        }else{
            return null;
        }

    }

    /**
     * 双证数字信封接口
     * @param plain  明文
     * @param encCert  DER编码的加密证书
     * @param keyEncPrikey  用于加密key的私钥文件
     * @param keyenCert     用于加密key的证书
     * @param digestAlgorithm 摘要算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncSpec 椭圆曲线加密算法时的椭圆算法，保留参数
     * @param userid 签名ID
     * @param icv iv
     * @return BASE64数字信封
     */
    protected String makeMSEnvelopeImpl(byte[] plain, byte[] encCert, byte[] keyEncPrikey, byte[] keyenCert,
                                        String digestAlgorithm, String symmetricAlgorithm, String keyEncAlgorithm,
                                        String keyEncSpec, byte[] userid,byte[] icv) {
        // This and the other MS envelope and PQC wrappers return null from inside the catch and
        // never refresh costTime.
        reset();
        try {
            return initEnvelope().makeMSEnvelope(plain, encCert, keyEncPrikey, keyenCert, digestAlgorithm, symmetricAlgorithm, keyEncAlgorithm, keyEncSpec, userid,icv);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}

    /**
     * 双证数字信封接口
     * @param plain  明文
     * @param encDN  加密证书DN
     * @param keyEncPrikey  用于加密key的私钥文件
     * @param keyenCert     用于加密key的证书
     * @param digestAlgorithm 摘要算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncSpec 椭圆曲线加密算法时的椭圆算法，保留参数
     * @param userid 签名ID
     * @param icv iv
     * @return BASE64数字信封
     */
    protected String makeMSEnvelopeImpl(byte[] plain, String encDN, byte[] keyEncPrikey, byte[] keyenCert,
                                        String digestAlgorithm, String symmetricAlgorithm, String keyEncAlgorithm,
                                        String keyEncSpec, byte[] userid,byte[] icv) {
        // On a null lookup the call is not delegated, so reset() is never called by this method.
        GenericCertificate[] certs = getGenericCertificateImpl(encDN);
        if (certs != null)
            return makeMSEnvelopeImpl(plain, certs[0].getCert(), keyEncPrikey, keyenCert, digestAlgorithm, symmetricAlgorithm,
                    keyEncAlgorithm, keyEncSpec, userid,icv);
        else
            return null;
    }

    /**
     * 双证数字信封接口，
     *
     * @param plain  明文
     * @param encCert   加密证书
     * @param keyEncPrikey  用于加密key的私钥文件
     * @param keyenCert     用于加密key的证书
     * @param digestAlgorithm 摘要算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param symmetricAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncSpec 椭圆曲线加密算法时的椭圆算法，保留参数
     * @param userid 签名ID
     * @param icv iv
     * @return BASE64数字信封
     */
    protected String makeMSEnvelopeImpl(byte[] plain, X509Certificate encCert, byte[] keyEncPrikey, byte[] keyenCert,
                                        String digestAlgorithm, String symmetricAlgorithm, String keyEncAlgorithm,
                                        String keyEncSpec, byte[] userid,byte[] icv) {
        reset();
        try {
            return initEnvelope().makeMSEnvelope(plain, encCert, keyEncPrikey, keyenCert, digestAlgorithm, symmetricAlgorithm, keyEncAlgorithm, keyEncSpec, userid,icv);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}

    /****
     * 双证数字信封接口
     * @param plain 明文
     * @param singlable 签名证书DN或私钥标签
     * @param encCert 加密证书
     * @param digestAlgorithm 摘要算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param symmetricAlgorithm    对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param userid 签名ID
     * @param icv iv
     * @return BASE64数字信封
     */
    protected String makeMSEnvelopeImpl(String singlable, X509Certificate encCert,
                                        String digestAlgorithm, String symmetricAlgorithm, byte[] plain, byte[] userid,byte[] icv) {
        reset();
        try {
            return initEnvelope().makeMSEnvelope(singlable, encCert, digestAlgorithm, symmetricAlgorithm, plain, userid, icv);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}

    /**
     * ivs and authCode are forwarded unchanged. This layer performs no length or null checks.
     */
    protected String makePQCEnvelopeImpl(String listName, String encKeyLabel, String symmAlg, String symmWarpAlg,byte[] plain, byte[] ivs,
    		String authCode) {
        reset();
        try {
        	return initEnvelope().makePQCEnvelope(listName,encKeyLabel,symmAlg,symmWarpAlg,plain,ivs,authCode);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
    }
    
    /**
     * cryptoText is passed as a String, matching the String result of makePQCEnvelopeImpl.
     */
    protected byte[] decryptPQCEnvelopeImpl(String listName, String decKeyLabel, String cryptoText, String authCode) {
        reset();
        try {
        	return initEnvelope().decryptPQCEnvelope(listName,decKeyLabel,cryptoText,authCode);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
    }

    protected String makeMSEnvelopeImpl(String singlable, X509Certificate encCert,
                                        String digestAlgorithm, String symmetricAlgorithm, byte[] plain,
                                        String authCode, byte[] userid,byte[] icv) {
        reset();
        try {
            return initEnvelope().makeMSEnvelope(singlable, encCert, digestAlgorithm, symmetricAlgorithm, plain, authCode, userid, icv);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}

    /***
     * 解密数字信封接口
     * @param envelopeBase64 BASE64 数字信封
     * @param singerDN  接收方证书DN 或私钥标签
     * @param authCode  授权码
     * @return 明文
     */
    protected Object[] decryptEnvelopeImpl(String envelopeBase64, String singerDN,String authCode) {
        // Failure yields null. The layout of the returned array is defined by the service.
        reset();
        try {
            return initEnvelope().decryptEnvelope(envelopeBase64, singerDN, authCode);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}

    /**
     * 解密数字信封接口，转加工用
     * @param envelopeBase64 BASE64 数字信封
     * @param keyEncprikey  用于加密key的私钥文件
     * @param keyEncpricert 用于加密key的证书
     * @param keyEncAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param keyEncSpec 椭圆曲线加密算法时的椭圆算法，保留参数
     * @return 明文
     */
    protected Object[] decryptEnvelopeImpl(String envelopeBase64, byte[] keyEncprikey, byte[] keyEncpricert,
                                           String keyEncAlgorithm, String keyEncSpec) {
        reset();
        try {
            return initEnvelope().decryptEnvelope(envelopeBase64, keyEncprikey, keyEncpricert, keyEncAlgorithm, keyEncSpec);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		}
	}


    /**
     * 解密数字信封
     *
     * @param envelopeBase64 BASE64 的数字信封
     * @param singerDN       接收方证书DN 或 签名私钥标签
     * @return 明文
     */
    protected Object[] decryptEnvelopeImpl(String envelopeBase64, String singerDN) {
        // Here the return in the catch is followed by the finally, so costTime is still updated on
        // failure.
        reset();
        try {
            return initEnvelope().decryptEnvelope(envelopeBase64, singerDN);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
		}
    }

    /**
     * 解密数字信封
     *
     * @param envelopeData DER编码的 数字信封
     * @param singerDN       接收方证书DN 或 签名私钥标签
     * @return 明文
     */
    protected Object[] decryptEnvelopeImpl(byte[] envelopeData, String singerDN) {
        reset();
        try {
            return initEnvelope().decryptEnvelope(envelopeData, singerDN);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
		}

    }

    /**
     * 解密数字信封
     *
     * @param envelopeData DER编码的 数字信封
     * @return 明文
     */
    protected Object[] decryptEnvelopeImpl(byte[] envelopeData) {
        reset();
        try {
            return initEnvelope().decryptEnvelope(envelopeData);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
		}

    }

    /**
     * 解密数字信封
     *
     * @param crypto        数字信封
     * @param plainOutPut   明文的输出流
     * @return 解密私钥对应的证书
     */
    protected X509Certificate decryptEnvelopeImpl(InputStream crypto, OutputStream plainOutPut) {
        // On failure null is returned, and how much plaintext had already reached plainOutPut is
        // not reported.
        reset();
        try {
        	return initEnvelope().decryptEnvelope(crypto, plainOutPut);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 解密数字信封
     *
     * @param envelope     数字信封的输入流
     * @param destDN       接收方DN 或 签名私钥标签
     * @param plainStream  解密后的明文输出流
     * @return 用于解密信封的证书
     */
    protected GenericCertificate decryptEnvelopeImpl(InputStream envelope, String destDN, OutputStream plainStream) {
        // Returns the certificate used for decryption, or null on any failure. The error state
        // tells why.
        reset();
        try {

            // The null check comes before the envelope is read, so the input stream is left
            // untouched when there is nowhere to write.
            if(plainStream == null){
                logString("decryptEnvelopeImpl{plainStream is null}");
                throw new NetSignAgentException(-1026, "plainStream is null");
            }

            // The whole envelope stream is read into memory and Base64-encoded, so that the
            // String-based decryptEnvelope can be reused. Memory use grows with the envelope size.
            String b = FileUtils.readFileToBase64(envelope);
            Object[] os =  initEnvelope().decryptEnvelope(b, destDN);
            // decryptEnvelope returns a two-element array: index 0 is the plaintext as a Base64
            // string and index 1 is the GenericCertificate that decrypted it. If either element
            // has another type, the ClassCastException falls into the generic catch below and is
            // reported as -1026.
            GenericCertificate genCert = (GenericCertificate)os[1];
            // The service hands back Base64 text, so it is decoded here so that the output stream
            // receives raw plaintext bytes rather than Base64.
            byte[] env =  Base64.decode((String)os[0]);
            FileUtils.saveFile(env, plainStream);
    		// The caller's output stream is closed on success, so it cannot be written to after
    		// this call. On failure it is left open.
    		plainStream.close();
            return genCert;
        } catch (NetSignAgentException e) {
            reset(e);
		} catch(Exception e){
			try {
				// This exception is thrown and caught immediately only to route it through
				// reset(e1), which records it the same way as a service failure.
				throw new NetSignAgentException(-1026, "decryptEnvelope");
			} catch (NetSignAgentException e1) {
	            reset(e1);
			}
		} finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 解密数字信封(双证)
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param destDN         接收方证书DN 或 签名私钥标签
     * @param digestAlgorithm 摘要算法
     * @return 明文
     */
    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, String destDN, String digestAlgorithm) {
        // None of the decryptMSEnvelopeImpl overloads refresh costTime.
        reset();
        try {
            return initEnvelope().decryptMSEnvelope(envelopeBase64,destDN,digestAlgorithm);
		} catch (NetSignAgentException e) {
            reset(e);
		}

        return null;
    }

    /**
     * 解密数字信封(双证)，转加工用
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param prikey         用于加密key的私钥文件
     * @param digestAlgorithm 摘要算法
     * @param destAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @return 明文
     */
    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, byte[] prikey, String digestAlgorithm, String destAlgorithm) {
        reset();
        try {
            // Null is passed for the certificate, so decryption relies only on the supplied
            // private key.
            return initEnvelope().decryptMSEnvelope(envelopeBase64, null, prikey, digestAlgorithm, destAlgorithm);
		} catch (NetSignAgentException e) {
            reset(e);
		}

        return null;
    }

    /**
     * 解密数字信封(双证)
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param prikey         用于加密key的私钥文件
     * @param digestAlgorithm 摘要算法
     * @param destAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param userid         签名ID
     * @return 明文
     */
    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, byte[] prikey,
                                             String digestAlgorithm, String destAlgorithm, byte[] userid) {
        reset();
        try {
            return initEnvelope().decryptMSEnvelope(envelopeBase64, null, prikey, digestAlgorithm, destAlgorithm, userid);
		} catch (NetSignAgentException e) {
            reset(e);
		}

        return null;
    }

    /**
     * 解密数字信封(双证)
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param cert           用于加密key的证书
     * @param prikey         用于加密key的私钥文件
     * @param digestAlgorithm 摘要算法
     * @param destAlgorithm  keyenc的公钥加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @param userid         签名ID
     * @return 明文
     */
    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, byte[] cert, byte[] prikey,
                                             String digestAlgorithm, String destAlgorithm, byte[] userid) {
        reset();
        try {
            return initEnvelope().decryptMSEnvelope(envelopeBase64, cert, prikey, digestAlgorithm, destAlgorithm, userid);
		} catch (NetSignAgentException e) {
            reset(e);
		}
		return null;
    }

    /**
     * 解密数字信封(双证)
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param destDN         接收方证书DN 或 签名私钥标签
     * @param digestAlgorithm 摘要算法
     * @param authCode       授权码
     * @param signerID       签名ID
     * @return 明文
     */
    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, String destDN, String digestAlgorithm,
                                             String authCode, byte[] signerID) {
        reset();
        try {
            return initEnvelope().decryptMSEnvelope(envelopeBase64, destDN, digestAlgorithm, authCode, signerID);
		} catch (NetSignAgentException e) {
            reset(e);
		}

        return null;
    }

    /**
     * 解密数字信封
     *
     * @param envelopeBase64 BASE64 数字信封
     * @param destDN         接收方证书DN 或 签名私钥标签
     * @return 明文
     */

    protected Object[] decryptMSEnvelopeImpl(String envelopeBase64, String destDN) {
        // Passes a null digest algorithm, leaving the choice to the three-argument service call.
        return decryptMSEnvelopeImpl(envelopeBase64, destDN, null);
    }

    /**
     * 产生对称密钥
     *
     * @param symmetricalAlgorithm  对称加密算法 {@link cn.com.brivotia.netsign.agent.AgentConstants}
     * @return 对称密钥
     */
    protected byte[] genSymmKeyImpl(String symmetricalAlgorithm) {
        reset();
        try {
            // Failure returns null, so a null key always means the call failed.
            return initKey().genSymmKey(symmetricalAlgorithm);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }
        return null;
    }

    /**
     *
     * @param cn          密钥对对应的证书DN
     * @param encPublic   加密公钥
     * @param encPrivate  加密私钥
     * @param symmkeyalgorithm  算法
     * @return 如果密钥对是匹配的返回1,否则返回0
     */
    protected int checkKeyPairImpl(String cn, byte[] encPublic, byte[] encPrivate, String symmkeyalgorithm) {
        reset();
        try {
            // The 0 returned on an exception is the same value as "keys do not match", so callers
            // must check the error state to distinguish a mismatch from a failed call.
            return initKey().checkKeyPair(cn, encPublic, encPrivate, symmkeyalgorithm);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }
        return 0;
    }


    /**
     * 设置工作密钥
     *
     * @param labelname      密钥标签
     * @param encKeyValue    密钥值
     * @param keyType        密钥类型
     * @param isNeedToBackup 是否需要备份
     * @return 是否成功
     */
    protected boolean setWorkingKeyImpl(String labelname , byte[] encKeyValue, String keyType ,boolean isNeedToBackup) {
        reset();
        try{
			// A false result may mean the service refused the key or that an exception occurred.
			// Only the error state separates the two.
			return initKey().setWorkingKey(labelname, encKeyValue, keyType, isNeedToBackup);
		} catch (NetSignAgentException e) {
		    reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }
        return false;
    }

    /**
     * 根据指定的标签生成工作密钥
     *
     * @param lable          密钥标签
     * @param keyType        密钥类型
     * @param isNeedToBackup 是否需要备份
     * @return 是否成功
     */
    protected boolean generateWorkKeyImpl(String lable,String keyType,boolean isNeedToBackup){
        reset();
        try{
			// Same convention: false covers both a refusal and an exception.
			return initKey().generateWorkKey(lable, keyType, isNeedToBackup);
		} catch (NetSignAgentException e) {
		    reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }
        return false;
    }

    /**
     * 解密密钥密文并设置为对称密钥
     *
     * @param cipherKey        密钥密文
     * @param decryptKeyLables 解密密钥的标签
     * @param mode             模式
     * @param destKeyLable     目标密钥的标签
     * @param derDestCertDn    接收方证书DN
     * @param symmkeyalgorithm 算法
     * @param iv               iv
     * @return 是否成功
     */
    protected boolean decryptAndSetSymmKeyImpl(byte[] cipherKey, String decryptKeyLables, String mode, String destKeyLable, String derDestCertDn, String symmkeyalgorithm, String iv){
        reset();
        try{
			// The iv here is a String, not bytes. It is passed through without conversion.
			return initKey().decryptAndSetSymmKey(cipherKey, decryptKeyLables, mode, destKeyLable, derDestCertDn, symmkeyalgorithm, iv);
		} catch (NetSignAgentException e) {
		    reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }
        return false;
    }
  
    /**
     * ivBase64 is forwarded as Base64 text. Decoding, if any, happens in the service.
     */
    protected boolean symmDecAndSetSymmKeyImpl(byte[] cipherKey, String decryptKeyLables, String destKeyLable,
                                               String paddingMode, String decAlgorithm, String ivBase64) {
        reset();
        try {
            return initKey().symmDecAndSetSymmkey(cipherKey, decryptKeyLables, destKeyLable, paddingMode, decAlgorithm, ivBase64);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initKey().getServiceTotalCost();
        }
        return false;

    }

   /**
     * 生成密钥对接口
     * @param keyLabel 密钥标签
     * @param keyType  密钥类型
     * @param isCover  是否覆盖已有密钥
     * @return  DER格式的证书或公钥信息
     */
    protected byte[] generatedKeyPairImpl(String keyLabel, String keyType, boolean isCover) {
        reset();
        try {
            // isCover is forwarded as is. Whether an existing key under keyLabel is replaced is
            // decided by the service.
            return initKey().generatedKeyPair(keyLabel, keyType, isCover);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initKey().getServiceTotalCost();
        }

        return null;
    }

    /**
     * 使用密钥标签对数据做对称加密

     * @param plainText   原文
     * @param symKeyID    密钥标签
     * @param modePadding 算法 详见MathEncDec接口
     * @return 密文
     */
    protected byte[] symmEncryptImpl(byte[] plainText, String symKeyID, String modePadding) {
        reset();
        try {
            // The return inside the catch still runs the finally, so costTime is set on failure
            // too.
            return initEncryption().symmEncrypt(plainText, symKeyID, modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * The two-dimensional result shape is defined by the service. This layer returns it unchanged
     * or null.
     */
    protected byte[][] symmEncryptImpl(byte[] plainText, String symKeyID, byte[] iv, String modePadding) {
        reset();
        try {
            return initEncryption().symmEncrypt(plainText, symKeyID, iv, modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 使用系统密钥对数据做对称加密
     * @param plainText          明文
     * @param symKey             密钥
     * @param symkeyalgorithm 算法 详见MathEncDec接口
     * @param modePadding 补码方式
     * @return 密文
     */
    protected byte[] symmEncryptImpl(byte[] plainText, byte[] symKey, String symkeyalgorithm, String modePadding) {
        reset();
        try {
            return initEncryption().symmEncrypt(plainText, symKey, symkeyalgorithm, modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * Same as the labelled-key variant, but with raw key bytes supplied by the caller.
     */
    protected byte[][] symmEncryptImpl(byte[] plainText, byte[] symKey, byte[] iv, String symkeyalgorithm, String modePadding){
        reset();
        try {
        	return initEncryption().symmEncrypt(plainText, symKey, iv, symkeyalgorithm, modePadding);
		}catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 使用加密证书对数据做非对称加密
     * @param plainText          明文
     * @param encCertDN      加密证书DN
     * @return Base64编码的密文
     */
    protected String unsymmEncryptImpl(byte[] plainText, String encCertDN) {
    	reset();
        try { 
        	// The raw ciphertext is Base64-encoded before returning. If the service returns null,
        	// the result depends on how Base64.encode handles null.
        	return Base64.encode(initEncryption().unsymmEncrypt(plainText,encCertDN));
		}catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 使用密钥标签批量对数据做加密
     *
     * @param plainText 待加密数据数组
     * @param symKeyID 加密密钥标签
     * @param symkeyalgorithm 算法 详见MathEncDec接口
     * @param iv IV结构体，可传空
     * @return 加密后的数据
     */
    protected byte[][] symmEncryptBatchImpl(byte[][] plainText, String symKeyID, String symkeyalgorithm, byte[] iv) {
        reset();
        try {
            // The result array is as long as the service decides. On any failure the whole batch
            // yields null, not a partial array.
            return initEncryption().symmEncryptBatch(plainText, symKeyID, symkeyalgorithm, iv);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

   
    /**
     * 使用密钥标签对数据做对称解密
     * @param cryptoText     密文
     * @param symKeyID       密钥标签
     * @param modePadding 算法 详见MathEncDec接口
     * @return 明文
     */
    protected byte[] symmDecryptImpl(byte[] cryptoText, String symKeyID, String modePadding) {
        reset();
        try {
            return initEncryption().symmDecrypt(cryptoText, symKeyID, modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected byte[] symmDecryptImpl(byte[] cryptoText, String symKeyID, byte[] iv, String modePadding) {
        reset();
        try {
            return initEncryption().symmDecrypt(cryptoText, symKeyID,  iv, modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * 使用系统密钥对数据做对称解密
     * @param cryptoText    密文
     * @param keyvalue       密钥
     * @param algorithm     算法 详见MathEncDec接口
     * @param modePadding 补码方式
     * @return 明文
     */
    protected byte[] symmDecryptImpl(byte[] cryptoText,byte[] keyvalue,String algorithm, String modePadding){
        reset();
        try {
            return initEncryption().symmDecrypt(cryptoText,keyvalue, algorithm,modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    protected byte[] symmDecryptImpl(byte[] cryptoText,byte[] keyvalue, byte[] iv, String algorithm, String modePadding){
        reset();
        try {
            return initEncryption().symmDecrypt(cryptoText,keyvalue, iv, algorithm,modePadding);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * 使用密钥标签批量对数据做解密
     * @param cryptoText     待解密结构体数组
     * @param symKeyID       密钥标签
     * @param symkeyalgorithm 算法 详见MathEncDec接口
     * @param iv             IV结构体，可传空
     * @return 解密结果数组
     */
    protected byte[][] symmDecryptBatchImpl(byte[][] cryptoText, String symKeyID, String symkeyalgorithm, byte[] iv) {
        reset();
        try {
            // Like the batch encrypt, one failure makes the whole batch return null.
            return initEncryption().symmDecryptBatch(cryptoText, symKeyID, symkeyalgorithm, iv);
		} catch (NetSignAgentException e) {
            reset(e);
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

    /**
     * 使用系统密钥对数据做非对称加密
     * @param plain          明文
     * @param asymAlgorithm  算法 详见MathEncDec接口
     * @param label          证书标识
     * @return 密文
     */
    protected byte[] asymmEncryptImpl(byte[] plain, String asymAlgorithm, String label) {
        reset();
        try {
            return initEncryption().asymmEncrypt(plain, asymAlgorithm, label);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * 使用系统密钥对数据做非对称加密
     * @param plain          明文
     * @param asymAlgorithm  算法 详见MathEncDec接口
     * @param label          证书标识
     * @param isAddzero      是否做裸加密
     * @return 密文
     */
    protected byte[] asymmEncryptImpl(byte[] plain, String asymAlgorithm, String label, boolean isAddzero) {
        reset();
        try {
            // isAddzero is forwarded unchanged. This layer does not pad or validate the plaintext
            // length.
            return initEncryption().asymmEncrypt(plain, asymAlgorithm, label, isAddzero);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    /**
     * 使用公钥对数据做非对称加密
     * @param plain          明文
     * @param asymAlgorithm  算法 详见MathEncDec接口
     * @param publicKey      公钥
     * @param isAddzero      是否做裸加密
     * @return 密文
     */
    protected byte[] asymmEncryptImpl(byte[] plain, String asymAlgorithm, PublicKey publicKey, boolean isAddzero) {
        reset();
        try {
            // The public key is used directly, with no certificate or label lookup.
            return initEncryption().asymmEncrypt(plain, asymAlgorithm, publicKey, isAddzero);
		} catch (NetSignAgentException e) {
            reset(e);
            return null;
		} finally {
            costTime = initEncryption().getServiceTotalCost();
        }
    }
}
