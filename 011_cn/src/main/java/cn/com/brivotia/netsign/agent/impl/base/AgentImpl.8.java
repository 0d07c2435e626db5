package cn.com.brivotia.netsign.agent.impl.base;
import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.pojo.param.SensitiveInformation;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/*
 * Wrapper methods that forward calls to the service-specific agents, resetting state before
 * each call and recording the service cost afterwards.
 */
public class AgentImpl extends BaseAgent {

    /**
     * Shared by all instances; a HashMap with no synchronisation, so concurrent writes need
     * outside locking.
     */
    private static Map reflectMethodMap = new HashMap();

    protected String HXBPayPwdEncryptImpl(String pan, String payPwd, String padding, byte[] iv) {
        String ret = null;
        // Every wrapper calls reset() before the call so a previous error does not leak into this
        // result; reset(e) in the catch records the failure and the method returns its default
        // value (null or false).
        reset();
        try {
            ret = initCUPS().HXBPayPwdEncrypt(pan, payPwd, padding, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            // Runs whether the call succeeded or failed, so costTime always reflects this call;
            // initCUPS() is called again here, so it must be able to return the agent without
            // throwing.
            costTime = initCUPS().getServiceTotalCost();
        }
        return ret;
    }

    protected byte[] HXBBlockDecryptImpl (String check, byte[] RTR1Sign, String rtr1, String Sign, String mes, String keyLabel, String encryAlg, byte[] iv){
        byte[] key = null;
        reset();
        try {
            key = initCUPS().HXBBlockDecrypt(check, RTR1Sign, rtr1, Sign, mes, keyLabel, encryAlg, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return key;
    }

    protected String HXBPINDecryptImpl (String key, String Rtr1, String pinType, String algHash, byte[] iv){
        String retpin = null;
        reset();
        try {
            retpin = initCUPS().HXBPINDecrypt(key, Rtr1, pinType, algHash, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return retpin;
    }

    protected String HXBVIPPANDecryptImpl (String key, byte[] vipPANCrypto, String algpad, String rtr2, String algHash, byte[] iv){
        String retvipPan = null;
        reset();
        try {
            retvipPan = initCUPS().HXBVIPPANDecrypt(key, vipPANCrypto, algpad, rtr2, algHash, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return retvipPan;
    }

    protected String HXBPayPwdDecryptImpl (String str_paypwd, String passwordKey, String mode, byte[] iv){
        String retpwd = null;
        reset();
        try {
            retpwd = initCUPS().HXBPayPwdDecrypt(str_paypwd, passwordKey, mode, iv);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return retpwd;
    }

    protected String HXBOnlineMessageMACEncryptImpl (byte[] crypto, String passwordKey, String hashMode){
        String macValue = null;
        reset();
        try {
            macValue = initCUPS().HXBOnlineMessageMACEncrypt(crypto, passwordKey, hashMode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return macValue;
    }

    protected String HXBSequentialFileMACEncryptImpl (byte[] FileMACKey, byte[] crypto2, String hashMode){
        String macValue = null;
        reset();
        try {
            macValue = initCUPS().HXBSequentialFileMACEncrypt(FileMACKey, crypto2, hashMode);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return macValue;
    }

    protected boolean HXBDeleteSymmKeyImpl (String KEKAlias, String UPlabel, int isSoftDelete){
        boolean ret = false;
        reset();
        try {
            ret = initCUPS().HXBDeleteSymmKey(KEKAlias, UPlabel, isSoftDelete);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return ret;
    }

    protected boolean HXBSymmDecAndSetSymmKeyImpl (byte[] DecKeyCrypto, String alg, String KEKAlias, String UPLabel, boolean isOneImp){
        boolean ret = false;
        reset();
        try {
            ret = initCUPS().HXBSymmDecAndSetSymmkey(DecKeyCrypto, alg, KEKAlias, UPLabel, isOneImp);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return ret;
    }

    protected byte[] HXBGenSymmKeyImpl (String gMacOrPinKey, String keyAlias, String UPLabel, boolean isOneImp){
        byte[] EncKeyCrypto = null;
        reset();
        try {
            EncKeyCrypto = initCUPS().HXBGenSymmKey(gMacOrPinKey, keyAlias, UPLabel, isOneImp);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCUPS().getServiceTotalCost();
        }
        return EncKeyCrypto;
    }

    /**
     * 中央银行备份对称密钥
     * @param pwd 口令
     * @return 备份数据，异常时返回null
     */
    protected byte[] PBCCNCCSymmKeyBackupImpl (String pwd){
        byte[] keyBak = null;
        reset();
        try {
            // On error the backup is null, so callers must check the result before storing it.
            keyBak = initPbcCNCC().PBCCNCCSymmkeyBackup(pwd);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPbcCNCC().getServiceTotalCost();
        }
        return keyBak;
    }

    protected boolean PBCCNCCRecoverSymmKeyImpl (String pwd, byte[] encData){
        boolean ret = false;
        reset();
        try {
            ret = initPbcCNCC().PBCCNCCRecoverSymmKey(pwd, encData);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPbcCNCC().getServiceTotalCost();
        }
        return ret;
    }

    protected byte[] BOTSDecryptVerifyImpl(String certId, String[] keyCrypto, String[] crypto, String[] alg, byte[][] iv) {
        reset();
        try {
            return initBots().BOTSDecryptVerify(certId, keyCrypto, crypto, alg, iv);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } catch (Exception e) {
            // Any exception other than NetSignAgentException is converted to one with code -1026
            // so it is recorded through reset like a service error; the throw and immediate catch
            // only serve to build that exception.
            try {
                throw new NetSignAgentException(-1026, e.getMessage());
            } catch (NetSignAgentException e1) {
                reset(e1);
                return null;
            }
        }finally {
            // The finally runs even on the early returns above, so costTime is updated on success
            // and on both error paths.
            costTime = initBots().getServiceTotalCost();
        }
    }

    protected String[] BOTSEncryptImpl(String certId, String[] keyCrypto, byte[] plain, String[] alg, byte[][] iv) {
        reset();
        try {
            return initBots().BOTSEncrypt(certId, keyCrypto, plain, alg, iv);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initBots().getServiceTotalCost();
        }
    }

    //不指定算法和向量
    protected byte[] BOTSDecryptVerifyImpl(String certId, String[] keyCrypto, String[] crypto) {
        // Passing null for alg and iv leaves their choice to the service.
        return BOTSDecryptVerifyImpl(certId, keyCrypto, crypto, null, null);
    }

    protected String[] BOTSEncryptImpl(String certId, String[] keyCrypto, byte[] plain) {
        return BOTSEncryptImpl(certId, keyCrypto, plain, null, null);
    }

    /**
     * 反射实现
     * @param call 第一个值是接口全class名，第二个值是接口名
     * @param param 调用接口的参数值
     * @param methodType 调用接口的参数类型
     * @return 调用接口的返回值
     */
    protected Object reflectImpl(String[] call, Object[] param, Class[] methodType) {
        Object ret = null;

        reset();
        try {
            // call[0] is the agent class name used as the key for both the reflect method table
            // and the instance cache; call[1] is a public method name on that agent. A null or
            // short array throws before the inner try and escapes uncaught.
            String className = call[0];
            String methodName = call[1];
            try {
                //获取class类的公有方法
                Object o = getAgentImpl(className);
                // getMethod matches only public methods, declared or inherited, and methodType
                // must list the exact declared parameter classes; a primitive parameter needs
                // int.class rather than Integer.class.
                Method m = o.getClass().getMethod(methodName, methodType);
                ret = m.invoke(o, param);
            } catch (InvocationTargetException e) {
                // The target exception is cast to NetSignAgentException, so the error code raised
                // inside the agent reaches reset(e) unchanged. Any other exception type thrown by
                // the target surfaces here as a ClassCastException, which is not caught.
                throw (NetSignAgentException) e.getTargetException();
            } catch (Exception e) {
                // Lookup and access failures (no such method, wrong parameter types, illegal
                // access) are wrapped so they are recorded through reset(e) like service errors,
                // and null is returned.
                throw new NetSignAgentException(e.getMessage());
            }
        } catch (NetSignAgentException e) {
            reset(e);
        }

        // Unlike the other wrappers, this one never updates costTime, so after a reflective call
        // it still holds the cost from the previous call.
        return ret;
    }

    private Object getAgentImpl(String className) {
        // reflectMethodMap maps an agent class name to the name of a no-argument method on
        // AgentImpl that builds that agent. Nothing shown here fills it, so an unknown class name
        // yields a null method name.
        String methodName = (String) reflectMethodMap.get(className);
        Object o = instanceMap.get(className);
        try {
            // A cached instance is returned without consulting the method map, so each class name
            // is built at most once per instanceMap.
            if (null != o) return o;

            // getDeclaredMethod looks only at methods declared on AgentImpl itself, not inherited
            // ones; setAccessible lets a private or protected factory method be invoked.
            Method m = AgentImpl.class.getDeclaredMethod(methodName);
            m.setAccessible(true);
            o = m.invoke(this);
            // The built agent is cached under the class name so later reflective calls reuse it.
            instanceMap.put(className, o);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller gets null (or the instance if
            // the put failed) and the next step fails on getClass().
            e.printStackTrace();
        }
        return o;
    }

    public String[] digitalCurrencyEnvelopeEncryptImpl(String certId, SensitiveInformation[] siArr) {
        String[] ret = null;
        reset();
        try {
            ret = initFacePay().digitalCurrencyEnvelopeEncrypt(certId, siArr);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initFacePay().getServiceTotalCost();
        }
        return ret;
    }

    public byte[][] digitalCurrencyEnvelopeDecryptImpl(String certId, String keyCrypto, SensitiveInformation[] siArr) {
        byte[][] ret = null;
        reset();
        try {
            ret = initFacePay().digitalCurrencyEnvelopeDecrypt(certId, keyCrypto, siArr);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initFacePay().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 使用接收方公钥为对称密钥加密转换，用于真正接收方为HSM，中间为软件的场景
     *
     * @param keyCrypto 源密文密钥数据
     * @param decCertId 源解密证书请求号
     * @param encCertId 目的加密证书请求号
     * @return 目的密文密钥数据
     */
    protected byte[] transferEncryptedKeyImpl(byte[] keyCrypto, String decCertId, String encCertId, String orgInfo) {
        byte[] out = null;
        reset();
        try {
            out = initSZHB().transferEncryptedKey(keyCrypto, decCertId, encCertId, orgInfo);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return out;
    }

    protected String transferEncryptedKeyImplN(String keyCrypto, String decCertId, String encCertId, String orgInfo) {
        String out = null;
        reset();
        try {
            out = initSZHB().transferEncryptedKeyN(keyCrypto, decCertId, encCertId, orgInfo);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return out;
    }

    protected byte[] SZHBGenerateEncryptedKeyImpl(String alg, String certId, String orgInfo) {
        byte[] doubleKey = null;
        reset();
        try {
            // The trailing true selects the byte[] form of the key; the N variant passes false and
            // works on the string form.
            doubleKey = initSZHB().generateEncryptedKey(alg, certId, orgInfo, true);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return doubleKey;
    }

    protected String SZHBGenerateEncryptedKeyImplN(String alg, String certId, String orgInfo) {
        String doubleKey = null;
        reset();
        try {
            // The service returns a pair; only element 1 is handed back. An array shorter than two
            // throws ArrayIndexOutOfBoundsException, which is not caught here.
            String[] doubleKeyCrypto = initSZHB().generateEncryptedKeyN(alg, certId, orgInfo, false);
            doubleKey = doubleKeyCrypto[1];
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return doubleKey;
    }

    protected void SZHBBillFileEncryptImpl(InputStream inPlain, OutputStream outCrypto, byte[] doubleKey, String algSign, byte[] iv, String certId) {
        reset();
        try {
            // The true flag pairs with the byte[] doubleKey; billFileEncryptImplN passes false
            // with a String key.
            initSZHB().billFileEncrypt(inPlain, outCrypto, doubleKey, algSign, iv, certId, true);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
    }

    protected void SZHBBillFileEncryptImplN(InputStream inPlain, OutputStream outCrypto, String doubleKey, String algSign, byte[] iv, String certId) {
        reset();
        try {
            initSZHB().billFileEncryptN(inPlain, outCrypto, doubleKey, algSign, iv, certId, false);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
    }

    protected void SZHBBillFileDecryptImpl(InputStream inCrypto, OutputStream outPlain, byte[] doubleKey, String algSign, byte[] iv, String certId) {
        reset();
        try {
            initSZHB().billFileDecrypt(inCrypto, outPlain, doubleKey, algSign, iv, certId, true);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
    }

    protected void SZHBBillFileDecryptImplN(InputStream inCrypto, OutputStream outPlain, String doubleKey, String algSign, byte[] iv, String certId) {
        reset();
        try {
            initSZHB().billFileDecryptN(inCrypto, outPlain, doubleKey, algSign, iv, certId, false);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
    }

    protected byte[][] SZHBEncryptImpl(byte[][] plain, String alg, String certId, byte[] iv, String orgInfo) {
        byte[][] crypto = null;
        reset();
        try {
            crypto = initSZHB().SZHBEncrypt(plain, alg, certId, iv, orgInfo, true);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return crypto;
    }

    protected byte[][] SZHBEncryptImplN(byte[][] plain, String alg, String certId, byte[] iv, String orgInfo) {
        byte[][] crypto = null;
        reset();
        try {
            crypto = initSZHB().SZHBEncryptN(plain, alg, certId, iv, orgInfo, false);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return crypto;
    }

    protected byte[][] SZHBDecryptImpl(byte[] doubleKey, byte[][] crypto, String alg, byte[] iv, String certId) {
        byte[][] plain = null;
        reset();
        try {
            plain = initSZHB().SZHBDecrypt(doubleKey, crypto, alg, iv, true, certId);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return plain;
    }

    protected byte[][] SZHBDecryptImplN(byte[] doubleKey, byte[][] crypto, String alg, byte[] iv, String certId) {
        byte[][] plain = null;
        reset();
        try {
            plain = initSZHB().SZHBDecryptN(doubleKey, crypto, alg, iv, false, certId);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return plain;
    }

    /**
     *brief: 非国密到国密的密钥转换
     *param: [nKeyCrypto, decCertId, encCertId]
     *return: byte[]
     **/
    protected byte[] transfer23To19(String nKeyCrypto, String decCertId, String encCertId) {
        byte[] oKeyCrypto = null;
        reset();
        try {
            oKeyCrypto = initSZHB().transfer23To19(nKeyCrypto, decCertId, encCertId);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return oKeyCrypto;

    }

    /**
     *brief: 国密到非国密的密钥转换
     *param: [oKeyCrypto, decCertId, encCertId]
     *return: java.lang.String
     **/
    protected String transfer19To23(byte[] oKeyCrypto, String decCertId, String encCertId) {
        String nKeyCrypto = null;
        reset();
        try {
            nKeyCrypto = initSZHB().transfer19To23(oKeyCrypto, decCertId, encCertId);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSZHB().getServiceTotalCost();
        }
        return nKeyCrypto;

    }

    //brief:无上送安控信息的方法入口
    protected byte[] QHDBankKeyboardAsymm2SymmEncryptImpl(byte[] crypto, String decCertId, byte[] cipherBookJson, String algSign, String mode,
                                                          byte[] addrand) {
        byte[] macValue = null;
        reset();
        try {
            macValue = initQHDYH().keyboardAsymm2SymmEncrypt(crypto, decCertId, cipherBookJson, algSign, mode, addrand);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initQHDYH().getServiceTotalCost();
        }
        return macValue;
    }

    //brief:有上送安控信息的方法入口
    protected byte[] QHDBankKeyboardAsymm2SymmEncryptImpl(byte[] crypto, String decCertId, byte[] cipherBookJson, String algSign, String mode,
                                                          byte[] addrand, String account, int oprType) {
        byte[] macValue = null;
        reset();
        try {
            macValue = initQHDYH().keyboardAsymm2SymmEncrypt(crypto, decCertId, cipherBookJson, algSign, mode, addrand, account, oprType);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initQHDYH().getServiceTotalCost();
        }
        return macValue;
    }

    /**
     * 上传证书
     *
     * @return 上传是否成功，异常时返回false
     */
    protected boolean uploadCertImpl(X509Certificate ssccert, String r1,
                          int status, String caSource, String tid, String certType) {
        boolean ret = false;
        reset();
        try {
            ret = initCert().uploadCert(ssccert, r1, status, caSource, tid, certType);
        } catch (NetSignAgentException e) {
            reset(e);
        }  finally {
            costTime = initCert().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 根据证书的请求号删除证书
     *
     * @param certId      证书请求号
     * @return 删除是否成功，异常时返回false
     */
    protected boolean deleteCertImpl(String certId, int status, X509Certificate ssccert,
                                             String caSource, String tid) {
        boolean ret = false;
        reset();
        try {
            ret = initCert().deleteCert(certId, status, ssccert, caSource, tid);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initCert().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 非对称密文密钥转换
     *
     * @param AEncryptedKey 等待转换的密文
     * @param KAId   解密源密文使用的证书请求号
     * @param algSign     解密使用的模式与填充
     * @param KBId   加密使用的证书请求号
     * @param KBPublicKey   加密使用的公钥
     * @param algSignB   加密使用的模式与填充
     * @return 转换后的密文，异常时返回null
     */
    protected byte[] asymmEncryptConvertImpl(byte[] AEncryptedKey, String KAId, String algSign, String KBId,
                                            byte[] KBPublicKey, String algSignB, boolean raw) {
        byte[] macValue = null;
        reset();
        try {
            // raw is passed straight to the service together with both key identifiers.
            macValue = initEncryption().asymmEncryptConvert(AEncryptedKey, KAId, algSign, KBId, KBPublicKey, algSignB, raw);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEncryption().getServiceTotalCost();
        }
        return macValue;
    }
   
    /**
     * 验证RAW签名
     *
     * @param plainText - 原文
     * @param signValue -  签名值
     * @param digestAlg - 摘要算法
     * @param timeStampValue - 时间戳
     * @param signCert - 验证签名的证书
     * @return true - 验证成功 false - 验证失败
     */
    protected boolean rawVerifyImpl(byte[] plainText, String signValue, String digestAlg, String timeStampValue, X509Certificate signCert) {
        boolean ret = false;
        reset();
        try {
            ret = initSign().rawVerify(plainText, signValue, digestAlg, timeStampValue, signCert);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 验证RAW签名
     *
     * @param plainText - 原文
     * @param signValue -  签名值
     * @param signCert - 验证签名的证书
     * @param algHash - 摘要算法
     * @return true - 验证成功 false - 验证失败
     */
    protected boolean rawVerifyImpl(InputStream plainText, String signValue, X509Certificate signCert, String algHash) {
        boolean ret = false;
        reset();
        try {
            ret = initSign().rawVerify(plainText, signValue, signCert, algHash);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 批量创建数字信封
     *
     * @param plain 批量待加密数据
     * @param certId    加密证书Id
     * @param padding 加密算法
     * @param iv      加密向量
     * @return 返回数字信封数组  ret[0] 放的是对称密钥(base64编码), ret[1]之后是批量加密后的字符串
     */
    protected String[] PSCSMakeEnvelopeImpl(byte[][] plain, String certId, String padding, byte[] iv) {
        String[] ret = null;
        reset();
        try {
            // Per the contract above, ret[0] is the Base64 symmetric key and ret[1] onward are the
            // encrypted items in input order.
            ret = initNucc().pscsMakeEnvelope(plain, certId, padding, iv);

        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initNucc().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 创建数字信封
     *
     * @param plain 待加密数据
     * @param certId    加密证书Id
     * @param padding 加密算法
     * @param iv      加密向量
     * @return 返回一个对称密钥crypto,并将数字信封输出到OutputStream中
     */
    protected String PSCSMakeEnvelopeImpl(InputStream plain, String certId, String padding, byte[] iv,
                               OutputStream crypto) {
        String ret = null;
        reset();
        try {
            // The envelope is written to crypto; only the encrypted symmetric key is returned.
            ret = initNucc().pscsMakeEnvelope(plain, certId, padding, iv, crypto);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initNucc().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 批量解密数字信封
     *
     * @param crypto 加密数据   crypto[0] 放的是对称密钥(base64编码), crypto[1]之后是批量加密后的字符串
     * @param certId 密钥Id
     * @param iv 加密向量
     * @return 解密后的字符数组
     */
    protected byte[][] PSCSDecryptEnvelopeImpl(String[] crypto, String certId, byte[] iv) {
        byte[][] ret = null;
        reset();
        try {
            // crypto must follow the layout produced by the batch PSCSMakeEnvelopeImpl: key first,
            // then the items.
            ret = initNucc().pscsDecryptEnvelope(crypto, certId, iv);

        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initNucc().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * 解密数字信封
     *
     * @param asymmCrypto 对称密钥crypto加密数据
     * @param certId 密钥Id
     * @param iv 加密向量
     * @param outPlain 解密数据，并将数字信封输出到OutputStream中
     */
    protected void PSCSDecryptEnvelopeImpl(String asymmCrypto, InputStream crypto, String certId, byte[] iv,
                                OutputStream outPlain) {
        reset();
        try {
            // asymmCrypto is the key string returned by the stream form of PSCSMakeEnvelopeImpl.
            initNucc().pscsDecryptEnvelope(asymmCrypto, crypto, certId, iv, outPlain);

        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initNucc().getServiceTotalCost();
        }
    }

    protected byte[] tobaccoMakeEnvelopeImpl(byte[] plain, String userId, X509Certificate cert, byte[] selfId, String alg) {
        byte[] ret = null;
        reset();
        try {
            ret = initEnvelope().tobaccoMakeEnvelope(plain, userId, cert, selfId, alg);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return ret;
    }

    protected byte[] tobaccoDecryptEnvelopeImpl(byte[] envelope, byte[] selfId) {
        byte[] ret = null;
        reset();
        try {
            ret = initEnvelope().tobaccoDecryptEnvelope(envelope, selfId);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return ret;
    }

    protected boolean isIncludeImpl(int destID, String srcVersion) {
        boolean ret = false;
        reset();
        try {
            ret = initConfig().isInclude(destID, srcVersion);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initConfig().getServiceTotalCost();
        }
        return ret;
    }

    //不指定源版本
    protected boolean isIncludeImpl(int destID) {
        // A null source version leaves the comparison base to the service.
        return isIncludeImpl(destID, null);
    }

    //获取服务器版本号
    protected String innerVersionImpl() {
        String ret = null;
        reset();
        try {
            ret = initConfig().innerVersion();
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initConfig().getServiceTotalCost();
        }
        return ret;
    }

    protected byte[] addImage2PdfImpl(PDFParameters para){
        byte[] ret = null;
        reset();
        try {
            ret = initPdf().addImage2Pdf(para);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return ret;
    }

    /*********************************************************
     * pdf功能接口
     *********************************************************/
    /**
     * pdf加密
     *
     * @param kmcCert 加密证书
     * @param para    PDF相关内容
     * @return 加密后的PDF数据
     */
    protected byte[] pdfEncryptImpl(X509Certificate kmcCert, PDFParameters para) {
        byte[] ret = null;
        reset();
        try {
            ret = initPdf().pdfEncrypt(kmcCert, para);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * PDF服务端签名
     * pdf盖章服务
     *
     * @param para PDF相关内容
     * @return Base64编码的结果
     */
    protected String pdfSignatureImpl(PDFParameters para, boolean useTSA) {
        String ret = null;
        reset();
        try {
            byte[] bret = initPdf().pdfSignature(para, useTSA);
            // The signed PDF bytes are returned Base64 encoded; if the service throws, ret stays
            // null and nothing is encoded.
            ret = Base64.encode(bret);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return ret;
    }

    /**
     * PDF续盖章
     * pdf续盖照服务
     * @param isuseTSA 是否使用时间戳
     * @return Base64编码的结果
     */
    protected String pdfSignatureWithExtStampImpl(PDFParameters para, boolean isuseTSA) {
        String ret = null;
        reset();
        try {
            byte[] bret = initPdf().pdfSignatureWithExtStamp(para, isuseTSA);
            // Same Base64 encoding of the result as in pdfSignatureImpl.
            ret = Base64.encode(bret);
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initPdf().getServiceTotalCost();
        }
        return ret;
    }
}
