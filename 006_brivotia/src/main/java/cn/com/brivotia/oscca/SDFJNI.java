/*
 * Bridges SM2 signing, verification and key generation, and SM2/SM4 encryption, to three backends
 * chosen by SM2 configuration: a crypto card reached through native SDF calls, a native provider
 * library, or pure Java classes. The static initializer loads the native libraries, registers a
 * shutdown hook that calls destroy, and builds an optional result cache. init must then run,
 * because most signing, verifying and card methods refuse to work until inited is set. Signing and
 * verification hash the input through digest, which pads short digests to 32 bytes, and then
 * branch on hardware mode and provider name. Card key access rights are granted once per key index
 * and kept in accessRights until destroy releases them.
 */
package cn.com.brivotia.oscca;

import cn.com.brivotia.netsign.base.util.VerifySignatureException;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.oscca.encryption.SM24Enc;
import cn.com.brivotia.oscca.encryption.SM4;
import cn.com.brivotia.oscca.sm2.SM2;
import cn.com.brivotia.oscca.sm2.SM2Cache;
import cn.com.brivotia.oscca.sm2.SM2Gear;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;
import cn.com.brivotia.oscca.sm2.SM2Util;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;

public final class SDFJNI {
    public static boolean bUseCImpl = false; //是否使用C的实现

    /**
     * One format byte followed by two 32-byte coordinates; sm2Encrypt passes it as the key length
     * to the native encryptor.
     */
    public final static int SM2_PUBLIC_KEY_LEN = 65;
    /**
     * Also passed as the key length argument to both SM4 backends, so keys are expected to be 16
     * bytes.
     */
    public final static int SM4_BLOCK_SIZE = 16;
    
    /**
     * SM2密钥对缓存处理
     */
    protected static SM2Cache cache;

	/**
	 * Native calls that report a status return it either directly or through getRetureCode; this
	 * value means success.
	 */
	protected static final int RETURN_CODE_OK = 0x00;
	public static final int ALG_ID_SM3 = 0x00000001;
    public static final int ALG_ID_SHA1 = 0x00000002;
    public static final int ALG_ID_SHA256 = 0x00000004;
	/**
	 * Used for card key pair generation, external-key signing and every verification call.
	 */
	public static final int ALG_ID_SM2_SIGN = 0x00020100;
    protected static final int ALG_ID_SM2_ENCRYPT = 0x00020400;
    protected static final int SGD_SM1_ECB = 0x00000101;
    protected static final int SGD_SM1_CBC = 0x00000102;
    protected static final int SGD_SM1_CFB = 0x00000104;
    protected static final int SGD_SM1_OFB = 0x00000108;
	/**
	 * Maps an Integer key index to Boolean.TRUE once the card has granted access to that private
	 * key; destroy reads the key set to release each grant.
	 */
	protected static HashMap accessRights = new HashMap();
    /**
     * Set by init and cleared by destroy; signing, verifying, digesting on the card and key export
     * all throw CryptoException while it is false.
     */
    private static boolean inited = false;

    static {
        // 加载本地库
        if (SM2.isSM2SignModeHard() || SM2.isSM2VerifyModeHard()) {
            // The SDF bridge library is needed as soon as either signing or verification runs on
            // the card.
            System.loadLibrary("sdfjni");
            // On JVM exit this hook releases key grants and closes the card session and
            // connection; any exception is swallowed so shutdown continues.
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        System.out.println("Destroy the SDF resources");
			destroy();
                    } catch (Exception e) {
                    }    
                }
            };
            Runtime rt = Runtime.getRuntime();
            rt.addShutdownHook(new Thread(r));
        }
        //如果用软件实现或者通过C调用且配置的实现不为空加载相应的JNI库
        if (!(SM2.isSM2SignModeHard() && SM2.isSM2VerifyModeHard() && !ExtendedConfig.isUsingCImp()) && SM2.getSM2Provider() != null) {
            // The provider library is loaded whenever a provider is configured, unless both
            // signing and verification are on the card and C implementation is disabled.
            System.loadLibrary(SM2.getSM2Provider());
        }

        // Must run after the provider library is loaded, since it decides whether the C encryption
        // paths are used.
        setIsUseCImp();
        if (SM2.isCacheSM2()) {
            // The cache exists only when configured, and every cache branch below first checks
            // cache for null.
            cache = new SM2Cache(SM2.getSm2CacheSize(),
                                 new SM2Gear(SM2.getSm2SignGear()),new SM2Gear(
                    SM2.getSm2VerifyGear()));
        }
    }

    /**
     * 初始化本地SDF接口或是C实现的接口
     * 
     * @throws CryptoException 
     */
    public static void init() throws CryptoException {
        // Card mode needs a connection and an open session, in that order; each native step is
        // followed by reading the last return code.
        if (SM2.isSM2SignModeHard() || SM2.isSM2VerifyModeHard()) {
            int result;
            result = connectDev();
            result = getRetureCode();
            if (result != RETURN_CODE_OK)
                throw new CryptoException("Connect crypto card failed : " + result);
            result = openSession();
            result = getRetureCode();
            if (result != RETURN_CODE_OK) 
                throw new CryptoException("Crypto card open session failed : " + result);
        } else if (SM2.getSM2Provider() != null) {
            //如果普通模式下C来实现,则申请连接
            connectDev();
            SM2PrivateKey prik = new SM2PrivateKey();
            SM2PublicKey pubk = new SM2PublicKey();
        }
        // Reached in every mode, including pure Java, so software signing also needs init to have
        // been called.
        inited = true;
    }

    /**
     * 关闭会话,关闭连接释放资源
     */
    static void  destroy() {
        if (SM2.isSM2SignModeHard() || SM2.isSM2VerifyModeHard()) {
            // Copies the key set first, so releasing grants does not iterate the live map.
            Integer[] keyIndexes = (Integer[]) accessRights.keySet().toArray(new Integer[0]);
            if (keyIndexes != null) {
                for (int i = 0, length = keyIndexes.length; i < length; i++) {
                    releasePrivateKeyAccessRight(keyIndexes[i].intValue());
                }
            }
            // The session is closed before the device is disconnected, reversing the order used by
            // init.
            closeSession();
            disConnectDev();
        }
        inited = false;
    }
    
    /**
     * 申请签名的公私钥对
     * 
     * @param pubk
     * @param prik
     * @throws CryptoException 
     */
    public static void generateSM2SignKeyPair(SM2PublicKey pubk, SM2PrivateKey prik) throws CryptoException{
        if(SM2.isSM2SignModeHard() || SM2.isSM2VerifyModeHard()) {
            if(!inited) {
               throw new CryptoException("SM2 model have not initialized");
            }
            // The card returns X, Y and D as 32 bytes each, concatenated, so any length other than
            // 96 is treated as failure.
            byte[] result = generateExtECCKeyPair(SDFJNI.ALG_ID_SM2_SIGN);
            if(result.length != 96) {
               throw new CryptoException("Generate SM2 key pair failed");
            }
            byte[] bs = new byte[32];
            // Bytes 0 to 31 form X, 32 to 63 form Y, and 64 to 95 form the private scalar D.
            System.arraycopy(result, 0, bs, 0, 32);
            pubk.setX(bs);
            bs = new byte[32];
            System.arraycopy(result, 32, bs, 0, 32);
            pubk.setY(bs);
            bs = new byte[32];
            System.arraycopy(result, 64, bs, 0, 32);
            prik.setD(bs);
        } else {
            // The software path hands the D, X and Y arrays of the given key objects straight to
            // SM2.genKeyPair.
            SM2.genKeyPair(prik.getD(), pubk.getX(),pubk.getY());
        }
    }

	/**
	 * 签名运算
	 * 
     * @param inputData
     * 使用SDF访问内部/外部密钥进行签名
     * @param digestAlg
     * @param keyIndex
     * @param passwd
     * @param pubk
     * @param id
     * @return 
	 * @throws CryptoException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public static byte[] SM2SignWithInnerKey(byte[] inputData, String digestAlg,  
							   int keyIndex, String passwd, SM2PublicKey pubk,
                                             byte[] id)
	throws CryptoException, NoSuchAlgorithmException, NoSuchProviderException {
        
		// Signs with a key held inside the card, addressed by index; outside card signing mode
		// this method only throws.
		if (SM2.isSM2SignModeHard()) {
            if (!inited) {
               throw new CryptoException("SM2 model have not initialized"); 
            }
            byte[] digest = digest(inputData, digestAlg, pubk , id);
            // A quick unsynchronized check skips the synchronized getAccessRight once the key
            // index has been granted.
            Boolean access = (Boolean)accessRights.get(new Integer(keyIndex));
            access = access == null ? Boolean.FALSE : access;
            if (!access.booleanValue()) {
                getAccessRight(keyIndex, passwd);
            }
            // The digest is already padded to 32 bytes by digest, and its length is passed
            // alongside it.
            byte[] signed = eccSignData(keyIndex, digest,digest.length);
            // A null or empty result counts as failure, and the card's last return code goes into
            // the message.
            if (signed == null || 
                signed.length == 0) {
                throw new CryptoException("Crypto card sign failed :" + getRetureCode());
            }
            return signed;
		} else {
			throw new NoSuchAlgorithmException("Not supported by soft alg");
		}
	}
    
    /**
     * The cache is keyed on data, digest algorithm and private key only, not on pubk or id, so it
     * is used only when id is null. A hit returns the stored signature without recomputing.
     */
    public static byte[] SM2SignWithExternalKey(byte[] inputData, 
                                                 String digestAlg,
                                                 byte[] D, 
                                                 SM2PublicKey pubk,
                                                 byte[] id) throws
            CryptoException, NoSuchAlgorithmException, NoSuchProviderException {
        CryptoUtil.debug("SDFJNI SM2SignWithExternalKey plaintext",inputData);
        CryptoUtil.debug("SDFJNI SM2SignWithExternalKey digestAlg:" + digestAlg);
        if(pubk != null) {
            CryptoUtil.debug("SDFJNI SM2SignWithExternalKey pubk",pubk.getEncoded());
        }
        CryptoUtil.debug("SDFJNI SM2SignWithExternalKey id",id);
        // Without a cache, or with an id that the cache key would ignore, the signature is always
        // computed fresh.
        if(cache == null || id != null) {
            return SM2SignWithExternalKeyImpl(inputData,digestAlg,D,pubk,id);
        } else {
            byte[] signed = cache.getSignature(inputData, digestAlg,D);
            if(signed != null) {
               return signed; 
            } else {
                signed = SM2SignWithExternalKeyImpl(inputData,digestAlg,D,pubk,id);
                // Stores the new signature under data, digest algorithm and key, so a repeat call
                // with the same three values returns this exact signature.
                cache.putSignatureResult(inputData,digestAlg,D ,signed);
                return signed;
            }
        }
    }
    
    /**
     * Same as the overload above, but the caller chooses the integer encoding flag instead of the
     * configured one. Cached results do not record which flag produced them, so the cache is used
     * only when the flag matches the configured one and id is null.
     */
    public static byte[] SM2SignWithExternalKey(byte[] inputData, 
                                                 String digestAlg,
                                                 byte[] D, 
                                                 SM2PublicKey pubk,
                                                 byte[] id,boolean usingUnsignedInt) throws
            CryptoException, NoSuchAlgorithmException, NoSuchProviderException {
        CryptoUtil.debug("SDFJNI SM2SignWithExternalKey plaintext",inputData);
        CryptoUtil.debug("SDFJNI SM2SignWithExternalKey digestAlg:" + digestAlg);
        if(pubk != null) {
            CryptoUtil.debug("SDFJNI SM2SignWithExternalKey pubk",pubk.getEncoded());
        }
        CryptoUtil.debug("SDFJNI SM2SignWithExternalKey id",id);
        // Any of the three conditions bypasses the cache: no cache, an id, or a flag different
        // from the configured one.
        if(cache == null || id != null || usingUnsignedInt != SM2.isIntegerIsUnsignedSignature()) {
            return SM2SignWithExternalKeyImpl(inputData,digestAlg,D,pubk,id,usingUnsignedInt);
        } else {
            byte[] signed = cache.getSignature(inputData, digestAlg,D);
            if(signed != null) {
               return signed; 
            } else {
                signed = SM2SignWithExternalKeyImpl(inputData,digestAlg,D,pubk,id,usingUnsignedInt);
                cache.putSignatureResult(inputData,digestAlg,D ,signed);
                return signed;
            }
        }
    }
    
    /**
     * Checks init, hashes the input, and then signs with the card, the built-in Java SM2 code when
     * no provider is set, or the OSCCAV3 native library, in that priority; any other provider name
     * throws NoSuchProviderException.
     */
    private static byte[] SM2SignWithExternalKeyImpl(byte[] inputData, 
                                                 String digestAlg,
                                                 byte[] D, 
                                                 SM2PublicKey pubk,
                                                 byte[] id) throws
            CryptoException, NoSuchAlgorithmException, NoSuchProviderException {
        if (!inited) {
            throw new CryptoException("SM2 model have not initialized");
        }        
        byte[] digest = digest(inputData, digestAlg, pubk , id);
        if (SM2.isSM2SignModeHard()){
            // Only the last 64 bytes of the card output are read, as r followed by s, so any
            // prefix the card returns is ignored.
            byte[] signed = eccExtSignData(SDFJNI.ALG_ID_SM2_SIGN,D, digest);
            byte[] r = new byte[32]; 
            System.arraycopy(signed, signed.length - 64, r, 0, 32);
            byte[] s = new byte[32]; 
            System.arraycopy(signed, signed.length - 32, s, 0, 32);
            // r and s are DER-encoded and then reformatted by formatSignature2Seq using the
            // configured integer encoding flag.
            return SM2Util.formatSignature2Seq(SM2Util.derEncode(new BigInteger(r), new BigInteger(s)),SM2.isIntegerIsUnsignedSignature());
        } else {
            if (SM2.getSM2Provider() == null) {
                return SM2Util.formatSignature2Seq(SM2.signHash(digest,D),SM2.isIntegerIsUnsignedSignature());
            } else if (SM2.getSM2Provider().equals(SM2.SM2_PROVIDER_OSCCAV3)) {
                return SM2Util.formatSignature2Seq(SM3withSM2Sign(digest,D),SM2.isIntegerIsUnsignedSignature());
            } else {
                throw new NoSuchProviderException(SM2.getSM2Provider());
            }
        }
    }
    /**
     * Same dispatch as the overload above, except that usingUnsignedInt, not the configured flag,
     * controls the final signature format on every branch.
     */
    private static byte[] SM2SignWithExternalKeyImpl(byte[] inputData, 
                                                 String digestAlg,
                                                 byte[] D, 
                                                 SM2PublicKey pubk,
                                                 byte[] id,boolean usingUnsignedInt) throws
            CryptoException, NoSuchAlgorithmException, NoSuchProviderException {
        if (!inited) {
            throw new CryptoException("SM2 model have not initialized");
        }        
        byte[] digest = digest(inputData, digestAlg, pubk , id);
        if (SM2.isSM2SignModeHard()){
            byte[] signed = eccExtSignData(SDFJNI.ALG_ID_SM2_SIGN,D, digest);
            byte[] r = new byte[32]; 
            System.arraycopy(signed, signed.length - 64, r, 0, 32);
            byte[] s = new byte[32]; 
            System.arraycopy(signed, signed.length - 32, s, 0, 32);
            return SM2Util.formatSignature2Seq(SM2Util.derEncode(new BigInteger(r), new BigInteger(s)),usingUnsignedInt);
        } else {
            if (SM2.getSM2Provider() == null) {
                return SM2Util.formatSignature2Seq(SM2.signHash(digest,D),usingUnsignedInt);
            } else if (SM2.getSM2Provider().equals(SM2.SM2_PROVIDER_OSCCAV3)) {
                return SM2Util.formatSignature2Seq(SM3withSM2Sign(digest,D),usingUnsignedInt);
            } else {
                throw new NoSuchProviderException(SM2.getSM2Provider());
            }
        }
    }
    
    /**
     * Signs a digest the caller has already computed, skipping digest and its 32-byte padding,
     * with the same backend choice as the external-key signing paths.
     */
    public static byte[] SM2SignHashWithExternalKey(byte[] digest, 
                                                 String digestAlg,
                                                 byte[] D,boolean usingUnsignedInt) throws
            CryptoException, NoSuchAlgorithmException, NoSuchProviderException {
        if (!inited) {
            throw new CryptoException("SM2 model have not initialized");
        }        
        if (SM2.isSM2SignModeHard()){
            byte[] signed = eccExtSignData(SDFJNI.ALG_ID_SM2_SIGN,D, digest);
            byte[] r = new byte[32]; 
            System.arraycopy(signed, signed.length - 64, r, 0, 32);
            byte[] s = new byte[32]; 
            System.arraycopy(signed, signed.length - 32, s, 0, 32);
            return SM2Util.formatSignature2Seq(SM2Util.derEncode(new BigInteger(r), new BigInteger(s)),usingUnsignedInt);
        } else {
            if (SM2.getSM2Provider() == null) {
                return SM2Util.formatSignature2Seq(SM2.signHash(digest,D),usingUnsignedInt);
            } else if (SM2.getSM2Provider().equals(SM2.SM2_PROVIDER_OSCCAV3)) {
                return SM2Util.formatSignature2Seq(SM3withSM2Sign(digest,D),usingUnsignedInt);
            } else {
                throw new NoSuchProviderException(SM2.getSM2Provider());
            }
        }
    }
    
    /**
     * Builds an SM2PublicKey from its encoded bytes and delegates to the overload below.
     */
    public static boolean SM2VierifyWithExternalKey(byte[] data,
                                                    String digestAlg,
                                                    byte[] signed,
                                                    byte[] pubkData,
                                                    byte[] id)
    throws
            VerifySignatureException, NoSuchAlgorithmException,
            NoSuchProviderException, CryptoException {
        SM2PublicKey pubk = new SM2PublicKey(pubkData);
        return SM2VierifyWithExternalKey(data, digestAlg, signed, pubk, id);
    }

    /**
     * Verifies a signature with a caller-supplied public key; with the cache active, results are
     * looked up and stored by data, signature, X, Y and digest algorithm.
     */
    public static boolean SM2VierifyWithExternalKey(byte[] data, 
                                                    String digestAlg,
                                                    byte[] signed, 
                                                    SM2PublicKey pubk,
                                                    byte[] id) 
                                                    throws
            VerifySignatureException, NoSuchAlgorithmException, NoSuchProviderException,
            CryptoException {
        
        CryptoUtil.debug("SDFJNI SM2VierifyWithExternalKey plaintext",data);
        CryptoUtil.debug("SDFJNI SM2VierifyWithExternalKey signed",signed);
        CryptoUtil.debug("SDFJNI SM2VierifyWithExternalKey digestAlg:" + digestAlg);
        CryptoUtil.debug("SDFJNI SM2VierifyWithExternalKey pubk",pubk.getEncoded());
        CryptoUtil.debug("SDFJNI SM2VierifyWithExternalKey id",id);
        // The cache key holds no id, so the cache is used only when id is null.
        if(cache == null || id != null) {
            return SM2VerifyWithExternalKeyImpl(data, digestAlg, signed, pubk, id);
        } else {
            String result = cache.getVerifyResult(data,signed,pubk.getX(),pubk.getY(),digestAlg);
            // The cache answers with the sentinel "nocached" on a miss, or with a string that
            // equals "true" only for a stored success.
            if(result.equals("nocached")) {
                boolean verified = false;
                try {
                    // Any exception here, including a missing init or null input, is printed and
                    // recorded as false, so that false result is also cached for these inputs.
                    verified = SM2VerifyWithExternalKeyImpl(data, digestAlg, signed, pubk, id);
                } catch(Exception e) {
                    e.printStackTrace();
                    verified = false;
                }
                cache.putVerifyResult(data,signed,pubk.getX(),pubk.getY(),digestAlg, verified);
                return verified;
            } else {
                return result.equals("true");
            }
        }
    }
    
    /**
     * Checks init and null inputs, hashes the data with digest, and verifies through the card, the
     * built-in Java SM2 code or the OSCCAV3 library, in the same priority as signing.
     */
    private static boolean SM2VerifyWithExternalKeyImpl(byte[] data, 
                                                    String digestAlg,
                                                    byte[] signed, 
                                                    SM2PublicKey pubk,
                                                    byte[] id) 
                                                    throws
            VerifySignatureException, NoSuchAlgorithmException, NoSuchProviderException,
            CryptoException {
        if (!inited) {
            throw new CryptoException("SM2 model have not initialized");
        }        
        if (data == null) {
            throw new VerifySignatureException("plainText is null for verify");
        }
        if (signed == null) {
            throw new VerifySignatureException("signature is null for verify");
        }
        if (pubk == null) {
            throw new VerifySignatureException("public key is null for verify");
        }
        byte[] digest = digest(data, digestAlg, pubk , id);
        if (SM2.isSM2VerifyModeHard()) {
            // The card and the built-in Java verifier both take the raw 64-byte r||s form, so DER
            // signatures are unpacked first.
            signed = formatSignedMsg(signed);
            byte[] signedr = new byte[32];
            System.arraycopy(signed, 0, signedr, 0, 32);
            byte[] signeds = new byte[32];
            System.arraycopy(signed, 32, signeds, 0, 32);
            // The key size of 256 bits matches the 32-byte coordinates; the card reports success
            // as 0.
            int result = eccExtVerify(SDFJNI.ALG_ID_SM2_SIGN, 256, pubk.getX(), pubk.getY(), digest, signedr, signeds);
            if (result != 0) {
                return false;
            } else {
                return true;
            }
        } else {
            if (SM2.getSM2Provider() == null) {
                signed = formatSignedMsg(signed);
                // The built-in verifier takes the public key as X||Y without a format byte.
                byte[] sm2pubk = new byte[64];
                        System.arraycopy(pubk.getX(), 0, sm2pubk, 0, 32);
                        System.arraycopy(pubk.getY(), 0, sm2pubk, 32, 32);
                if(!SM2.verifyHash(digest, signed, sm2pubk)) {
                    return false;
                }else{
                     return true;
                }
            } else if (SM2.getSM2Provider().equals(SM2.SM2_PROVIDER_OSCCAV3)) {
                // The OSCCAV3 library takes the uncompressed point 0x04||X||Y, 65 bytes.
                byte[] sm2pubk = new byte[65];
                        sm2pubk[0] = 0x04;
                        System.arraycopy(pubk.getX(), 0, sm2pubk, 1, 32);
                        System.arraycopy(pubk.getY(), 0, sm2pubk, 33, 32);
                // Unlike the other branches, this library takes the signature in the sequence form
                // produced by formatSignature2Seq under the configured flag, not raw r||s.
                signed = SM2Util.formatSignature2Seq(signed,SM2.isIntegerIsUnsignedSignature());
                int result = SM3withSM2Verify(signed, digest,sm2pubk);
                if(result != 0) {
                    
                    System.out.println("SM2 verify result:" + result);
                    return false;
                } else {
                    return true;
                }
            } else {
                throw new NoSuchProviderException(SM2.getSM2Provider());
            }
        }
    }
    
    /**
     * Verifies against a digest the caller has already computed; the digest is used exactly as
     * passed, without the padding that digest would apply.
     */
    public static boolean SM2VerifyHashWithExternalKey(byte[] digest,
                                                    String digestAlg,
                                                    byte[] signed, 
                                                    SM2PublicKey pubk) 
                                                    throws VerifySignatureException, 
                      NoSuchAlgorithmException, 
                      NoSuchProviderException,
                      CryptoException {
        if (!inited) {
            throw new CryptoException("SM2 model have not initialized");
        }        
        if (digest == null) {
            throw new VerifySignatureException("Digest is null for verify");
        }
        if (signed == null) {
            throw new VerifySignatureException("signature is null for verify");
        }
        if (pubk == null) {
            throw new VerifySignatureException("public key is null for verify");
        }
        
        if (SM2.isSM2VerifyModeHard()) {
            signed = formatSignedMsg(signed);
            byte[] signedr = new byte[32];
            System.arraycopy(signed, 0, signedr, 0, 32);
            byte[] signeds = new byte[32];
            System.arraycopy(signed, 32, signeds, 0, 32);
            int result = eccExtVerify(SDFJNI.ALG_ID_SM2_SIGN, 256, pubk.getX(), pubk.getY(), digest, signedr, signeds);
            if (result != 0) {
                return false;
            } else {
                return true;
            }
        } else {
            if (SM2.getSM2Provider() == null) {
                signed = formatSignedMsg(signed);
                byte[] sm2pubk = new byte[64];
                        System.arraycopy(pubk.getX(), 0, sm2pubk, 0, 32);
                        System.arraycopy(pubk.getY(), 0, sm2pubk, 32, 32);
                if(!SM2.verifyHash(digest, signed, sm2pubk)) {
                    return false;
                }else{
                     return true;
                }
            } else if (SM2.getSM2Provider().equals(SM2.SM2_PROVIDER_OSCCAV3)) {
                byte[] sm2pubk = new byte[65];
                        sm2pubk[0] = 0x04;
                        System.arraycopy(pubk.getX(), 0, sm2pubk, 1, 32);
                        System.arraycopy(pubk.getY(), 0, sm2pubk, 33, 32);
                signed = SM2Util.formatSignature2Seq(signed,SM2.isIntegerIsUnsignedSignature());
                int result = SM3withSM2Verify(signed, digest,sm2pubk);
                if(result != 0) {
                    System.out.println("SM2 verify result:" + result);
                    return false;
                } else {
                    return true;
                }
            } else {
                throw new NoSuchProviderException(SM2.getSM2Provider());
            }
        }
    }

	/**
	 * Converts a signature to raw r||s of 64 bytes; input already 64 bytes long is returned
	 * unchanged, anything else must be a DER SEQUENCE of two INTEGERs.
	 */
	private static byte[] formatSignedMsg(byte[] signed) throws VerifySignatureException {
		if(signed.length == 64) {
			return signed;
		}
		// Leading zero bytes are stripped one at a time until the first byte can be checked for
		// the SEQUENCE tag 0x30.
		while(signed.length > 0 && signed[0] == 0) {
			byte[] tmp = new byte[signed.length - 1];
			System.arraycopy(signed, 1, tmp, 0, tmp.length);
			signed = tmp;
		}
		if(signed.length == 0 || signed[0] != 0x30) {
			throw new VerifySignatureException("Bad signature struction");
		}

		byte[] signedf = new byte[64]; 
		try {
			DERSegment ds = new DERSegment(signed);
			ds = ds.getInnerDERSegment();
			byte[] tmp = ds.nextDERSegment().getInnerData();
			// Each INTEGER is right-aligned into 32 bytes: a 33-byte r with a leading 0x00 keeps
			// its last 32 bytes, while a 31-byte r is copied to offset 1 after one zero byte.
			if (tmp.length >= 32) {
				System.arraycopy(tmp, tmp.length - 32, signedf, 0, 32);
			} else {
				//r
				System.arraycopy(tmp, 0, signedf, 32 - tmp.length, tmp.length);
			}
			tmp = ds.nextDERSegment().getInnerData();
			if (tmp.length >= 32) {
				System.arraycopy(tmp, tmp.length - 32, signedf, 32, 32);
			} else {
				//s
				System.arraycopy(tmp, 0, signedf, 64 - tmp.length, tmp.length);
			}		
			return signedf;
		} catch (Exception e) {
			// Parse errors, including too few elements, are rethrown as VerifySignatureException.
			throw new VerifySignatureException(e);
		}
	}

    /**
     * Hashes plain with SM3 or SHA-1/SHA-256, including the id and public key in the hash only
     * when id is non-null, and pads the result to 32 bytes.
     */
    public static byte[] digest(byte[] plain,String digestAlg, SM2PublicKey pubk,
                                byte[] id) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Upper-casing lets "sm3" or "sha256withsm2" match, since SM3, SHA1 and SHA256 are tested
        // as prefixes while SHA-1 and SHA-256 must match exactly.
        digestAlg = digestAlg.toUpperCase();
        byte[] digest = null;
        if (digestAlg.startsWith("SM3")) {
				if(id != null) {
					// With an id, pubk must be non-null because its X and Y are read here.
					digest = OSCCAMessageDigest.SM3Digest(id, pubk.getX(), pubk.getY(), plain);
				} else {
					digest = OSCCAMessageDigest.SM3Digest(null, null, null, plain);
				}
        } else if(digestAlg.startsWith("SHA1")||
				digestAlg.equals("SHA-1") ||
				digestAlg.startsWith("SHA256")||
				digestAlg.equals("SHA-256")) {
				if(id != null) {
					digest = OSCCAMessageDigest.SHADigest(digestAlg,id, pubk.getX(), pubk.getY(), plain);
				} else {
					digest = OSCCAMessageDigest.SHADigest(digestAlg, null, null, null, plain);
				}
        }else {
            throw new NoSuchAlgorithmException("Can not support " +digestAlg+
                                                   " except SM3,SHA1,SHA256") ;
        }
        CryptoUtil.debug("digest result",digest);
        // SM3 and SHA-256 results are already 32 bytes and pass through unchanged; a 20-byte SHA-1
        // result is padded.
        return paddingDigest(digest, new byte[32]);
    }
    
    /**
     * Left-pads src into dest: the first byte is 0x01, 0xff fills the following bytes up to two
     * before the data, one 0x00 separates them, and src ends the array; sources at least as long
     * as dest are returned as they are.
     */
    private static byte[] paddingDigest(byte[] src, byte[] dest) {
        if (src == null) {
            return null;
        }
        if (src.length >= dest.length) {
            return src;
        }
        int plength = dest.length - src.length;

        // For a 20-byte SHA-1 digest in 32 bytes, plength is 12: byte 0 is 0x01, bytes 1 to 10 are
        // 0xff, byte 11 stays 0x00, and the digest fills bytes 12 to 31.
        if (plength > 2) {
            dest[0] = 0x01;

            for (int i = 1, length = plength - 1; i < length; i++) {
                dest[i] = (byte) 0xff;
            }
        } else {
            // With only one or two bytes of room, only the 0x01 marker is written before the data,
            // and any byte between stays zero.
            dest[0] = 0x01;
        }
        System.arraycopy(src, 0, dest, plength, src.length);
        return dest;
    }
    
    /**
     * Asks the card to hash, using the native digest overload chosen by its int first argument
     * rather than the Java digest method; with an id, the public key coordinates take part in the
     * hash.
     */
    protected static synchronized byte[] SM3Digest(byte[] plain, byte[] id, SM2PublicKey pubk)
      throws CryptoException {
        if (!inited) {
            throw new CryptoException("SM2 model have not initialized");
        } 
        if(id == null) {
           return digest(SDFJNI.ALG_ID_SM3, plain,plain.length);     
        } else {
            
            return digestWithID(SDFJNI.ALG_ID_SM3, id,plain, pubk.getX(), pubk.getY());
        }
    }
	
	/**
	 * Synchronized and rechecks the map, so concurrent callers ask the card for a grant on a key
	 * index only once.
	 */
	private static synchronized void getAccessRight(int keyIndex, String passwd) throws CryptoException{
        if (!inited) {
            throw new CryptoException("SM2 model have not initialized");
        }
        Boolean access = (Boolean)accessRights.get(new Integer(keyIndex));
        access = access == null ? Boolean.FALSE : access;
        if (!access.booleanValue()) {
            // The password is sent as bytes in the platform default charset.
            byte[] passwdBytes = passwd.getBytes();
            int ret = getPrivateKeyAccessRight(keyIndex, passwdBytes, passwdBytes.length);
            if(ret != RETURN_CODE_OK) {
                throw new CryptoException("Failed to get private key " + keyIndex +
                                          " access rigth:" + ret);
            }
            // Recorded only after the card returns success, so a failed attempt is retried on the
            // next signing call.
            accessRights.put(new Integer(keyIndex), new Boolean(true));
        }
	}

	/**
	 * Takes X and Y from the last 64 bytes, so it accepts both X||Y and a 65-byte key with a
	 * leading format byte.
	 */
	private static byte[][] parseKey(byte[] pubk) {
		byte[][] pubkParams = new byte[2][32];
		System.arraycopy(pubk, pubk.length - 64, pubkParams[0], 0, 32);
		System.arraycopy(pubk, pubk.length - 32, pubkParams[1], 0, 32);
		return pubkParams;
	}

	/**
	 * 从加密卡中导出公钥
	 * @param keyIndex
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] exportPublicKey(int keyIndex) throws CryptoException {
        if (!inited) {
            throw new CryptoException("SM2 model have not initialized");
        }
		// The card's encoding is returned without parsing or reformatting.
		byte[] encodeData = exportEccSignPublicKey(keyIndex);
        return encodeData;
	}


    /**
     * Reports the status of the most recent native SDF call, as init and SM2SignWithInnerKey use
     * it.
     */
    public native static int getRetureCode();

	protected native static  int connectDev();
	protected native static  int disConnectDev();
	protected native static 	int  openSession();
	protected native static int closeSession();
	protected native static  int getPrivateKeyAccessRight(int keyIndex, byte[] passwd, int passwdLen);
	protected native static  int releasePrivateKeyAccessRight(int keyIndex);
	protected native static byte[]  exportEccSignPublicKey(int keyIndex);
	protected native static byte[] eccSignData(int keyIndex, byte[] digest,int digestLen);
	protected native static int  eccExtVerify(int alg ,int keyBits,byte[] pubkx,byte[] pubk,byte[] digest, byte[] signedr,byte[] signeds);
    protected native static byte[] eccExtSignData(int signAlg ,byte[] privateKey, byte[] digest);

    /**
     * Has the same name as the Java digest method; calls are told apart by the int first
     * parameter.
     */
    protected native static byte[] digest(int digestAlg,byte[] plain,  int plen);
    protected native static byte[]  digestWithID(int digestAlg, byte[] id,byte[] plain ,byte[] px,byte[] py);
    protected native static byte[] internalSM1Encrypt(int keyIdx,int keyAlg,byte[] ptext);
    protected native static byte[] internalSM1Decrypt(int keyIdx,int keyAlg,byte[] ctext);
    protected native static byte[] SM1Encrypt(int keyIdx,byte[] userkey,byte[] ptext);
    protected native static byte[] SM1Decrypt(int keyIdx,byte[] userkey,byte[] ctext);
    
    protected native static byte[] generateExtECCKeyPair(int signAlg);
    
    
    //软件实现
    protected native static byte[] SM3withSM2Sign(byte[] digest,byte[] d);
    /**
     * Returns 0 when the signature is valid; callers treat any other value as failure.
     */
    protected native static int SM3withSM2Verify(byte[] signed,byte[] digest,byte[] pubkxy);

    
    //c加密
    public static byte[] CImpl_SM2Encrypt(byte[] msg, int msgLen, byte[] sm2Pubk, int keyLen){
        CryptoUtil.debug("sm2Pubk",sm2Pubk);
        byte[] cipher = null;
        if (sm2Pubk.length < 65){
            byte[] pubk = new byte[65];
            pubk[0] = 0x04;
            System.arraycopy(sm2Pubk, 0, pubk, (65 - sm2Pubk.length), sm2Pubk.length);
            sm2Pubk = pubk;
        }
        cipher = cSM2Encrypt( msg, msgLen, sm2Pubk, sm2Pubk.length);
        return  cipher;
    }
    /**
     * This and the two SM4 wrappers below forward their arguments to the native provider library
     * without changes.
     */
    public static byte[]  CImpl_SM2Decrypt(byte[] cipher, int cLen, byte[] sm2prik, int keyLen){
        return cSM2Decrypt( cipher,  cLen,  sm2prik,  keyLen);
    }
    public static byte[] CImpl_SM4CbcEncrypt
    (byte[] plain, int pLen, byte[] key, int keyLen, byte[] iv){
        return  cSM4CbcEncrypt(plain,  pLen,  key,  keyLen, iv);
    }
    public static byte[] CImpl_SM4CbcDecrypt(byte[] cipher, int cLen, byte[] key, int keyLen, byte[] iv)
    {
        return  cSM4CbcDecrypt(cipher,  cLen,  key,  keyLen,  iv);
    }
    
    protected native  static byte[]  cSM2Encrypt(byte[] msg, int msgLen, byte[] pubk,int pubkLen);
    protected native  static byte[]  cSM2Decrypt(byte[] cipher, int cLen, byte[] prik,int prikLen);

    protected native static byte[] cSM4CbcEncrypt(byte[] plain, int pLen, byte[] key, int keyLen, byte[] iv);
    protected native static byte[] cSM4CbcDecrypt(byte[] cipher, int cLen, byte[] key, int keyLen, byte[] iv);

    /**
     * C implementations are used only when configuration asks for them and a provider library is
     * named and loaded.
     */
    private static void setIsUseCImp()
    {
        //如果配置了统一使用C实现，并且C实现模块存在，则启动C实现模块。
        if(ExtendedConfig.isUsingCImp() && (SM2.getSM2Provider() != null) ) {
            bUseCImpl = true;
        }
    }

    /**
     * Encrypts keyData under an SM2 public key and returns DER: SEQUENCE of INTEGER x, INTEGER y,
     * OCTET STRING hash and OCTET STRING ciphertext.
     */
    public static byte[] sm2Encrypt(byte[] keyData, byte[] sm2Pubk){
     
        byte[] encKey;
        if(bUseCImpl == true) {
            encKey = CImpl_SM2Encrypt(keyData, keyData.length, sm2Pubk, SM2_PUBLIC_KEY_LEN);
        }
        else {
            encKey = SM24Enc.encrypt(keyData, sm2Pubk);
        }
       
        byte[] xcoordinate = new byte[32];
        byte[] ycoordinate = new byte[32];
        byte[] hash = new byte[32];
        // Raw output is one format byte, then X, Y and hash at 32 bytes each, then the ciphertext;
        // 113 bytes of output leave 16 bytes of ciphertext.
        byte[] ciphertext = new byte[encKey.length - 97];
        System.arraycopy(encKey, 1, xcoordinate, 0, 32);
        System.arraycopy(encKey, 33, ycoordinate, 0, 32);
        System.arraycopy(encKey, 65, hash, 0, 32);
        System.arraycopy(encKey, 97, ciphertext, 0, ciphertext.length);
        
        
        // A first byte with its high bit set reads as negative in a DER INTEGER, so a 0x00 is
        // prepended to keep the coordinate positive.
        if(xcoordinate[0] < 0) {
            byte[] xctemp = new byte[xcoordinate.length+1];
            xctemp[0] = 0x00;
            System.arraycopy(xcoordinate, 0, xctemp, 1, xcoordinate.length);
            xcoordinate = DERUtil.generateDERCode(2, xctemp);
        }else{
            xcoordinate = DERUtil.generateDERCode(2, xcoordinate);
        }
        
        if(ycoordinate[0] < 0) {
            byte[] yctemp = new byte[ycoordinate.length+1];
            yctemp[0] = 0x00;
            System.arraycopy(ycoordinate, 0, yctemp, 1, ycoordinate.length);
            ycoordinate = DERUtil.generateDERCode(2, yctemp);
        }else{
            ycoordinate = DERUtil.generateDERCode(2, ycoordinate);
        }
        
        // Tag 4 wraps the hash and the ciphertext as OCTET STRINGs.
        hash = DERUtil.generateDERCode(4, hash);
        
        ciphertext = DERUtil.generateDERCode(4, ciphertext);

        byte[] all = DERUtil.connect(new byte[][]{xcoordinate, ycoordinate, hash, ciphertext});
        
        // Tag 48 (0x30) wraps the four joined elements as a SEQUENCE.
        return DERUtil.generateDERCode(48, all);
    }
    
    public static byte[] sm4Encrypt(byte[] plaindata, int ptLen, byte[] keyData, byte[] iv){
        byte[] encdata;
        if(bUseCImpl == true) {
            encdata = CImpl_SM4CbcEncrypt(plaindata,  ptLen,  keyData,  SM4_BLOCK_SIZE, iv);
        }
        else {
            // The output size leaves room for padding: ptLen 20 gives 32, and a multiple of the
            // block always gains a full block, so 32 gives 48.
            int ctLen = ptLen + SM4_BLOCK_SIZE - ptLen % SM4_BLOCK_SIZE;
            encdata = new byte[ctLen]; 
            
            SM4.sm4_cbc_encrypt(plaindata,  ptLen,  encdata,  keyData, SM4_BLOCK_SIZE, iv);
        }
        return encdata;
    }
    
    /**
     * Reads a DER SM2 ciphertext, right-aligns x, y and hash into the caller's arrays, and returns
     * the fourth element's contents as the ciphertext.
     */
    public static byte[] parseDerSM2Cipher(byte[] cipher,byte[] xcoordinate,byte[] ycoordinate,byte[] hash){
        DERSegment derCipher = new DERSegment(cipher);
        derCipher = derCipher.getInnerDERSegment();
        byte[] tmp = derCipher.nextDERSegment().getInnerData();
        dataCopy(tmp, xcoordinate);
        
        tmp = derCipher.nextDERSegment().getInnerData();
        dataCopy(tmp, ycoordinate);
        
        tmp = derCipher.nextDERSegment().getInnerData();
        dataCopy(tmp, hash);
        
        return derCipher.nextDERSegment().getInnerData();
    }
    
    /**
     * Longer sources keep their trailing bytes, which drops a DER sign byte; shorter ones are
     * copied to the end of to, so the leading bytes keep their previous values.
     */
    private static void dataCopy(byte[] from, byte[] to) {
        if (from.length >= to.length) {
            System.arraycopy(from, from.length - to.length, to, 0, to.length);
        } else {
            System.arraycopy(from, 0, to, to.length - from.length, from.length);
        }  
    }
    
    /**
     * Accepts either the DER form built by sm2Encrypt or raw x||y||hash||ciphertext, rebuilds the
     * 0x04-prefixed raw form, and decrypts it; null means malformed input or failed decryption.
     */
    public static byte[] sm2Decrypt(byte[] encKey, byte[] sm2prik){
        byte[] xcoordinate = new byte[32];
        byte[] ycoordinate = new byte[32];
        byte[] hash = new byte[32];
        byte[] ciphertext = null;
        try {
            // Any parse failure, such as input that is not DER, falls through to the raw layout.
            ciphertext = parseDerSM2Cipher(encKey,xcoordinate,ycoordinate,hash);
        } catch (Exception e) {
            // 非DER编码时按 x||y||hash||密文 的裸格式解析
            if (encKey == null || encKey.length < 96) {
                return null;
            }
            System.arraycopy(encKey, 0, xcoordinate, 0, 32);
            System.arraycopy(encKey, 32, ycoordinate, 0, 32);
            System.arraycopy(encKey, 64, hash, 0, 32);
            ciphertext = new byte[encKey.length - 96];
            System.arraycopy(encKey, 96, ciphertext, 0, ciphertext.length);
            
        }
        
        // The rebuilt layout is 0x04, then x, y and hash at offsets 1, 33 and 65, then the
        // ciphertext from offset 97.
        byte[] encKeytmp = new byte[96+ciphertext.length+1];
        encKeytmp[0] = 0x04;
        System.arraycopy(xcoordinate, 0, encKeytmp, 1, 32);
        System.arraycopy(ycoordinate, 0, encKeytmp, 33, 32);
        System.arraycopy(hash, 0, encKeytmp, 65, hash.length);
        System.arraycopy(ciphertext, 0, encKeytmp, 97, ciphertext.length);
        
        encKey = encKeytmp;   
            
        byte[] key = null;
        if (bUseCImpl == true)
            key = CImpl_SM2Decrypt(encKey, encKey.length, sm2prik, sm2prik.length);
        else
        {
            // The plaintext is as long as the ciphertext, that is, the total length less the 97
            // bytes of header.
            key = new byte[encKey.length - 97 ];
        
            boolean result = SM24Enc.decrypt(encKey, sm2prik, key);
            if(result == false)
                key = null;
        }
        return key;
    }
    
    /**
     * Decrypts SM4-CBC with the C or Java backend chosen by bUseCImpl and returns that backend's
     * output array.
     */
    public static byte[] sm4Decrypt(byte[] encdata, int encDataLen, byte[] key, byte[] iv){
        byte [] out = null;
        if (bUseCImpl == true){
            out = CImpl_SM4CbcDecrypt(encdata, encDataLen, key, SM4_BLOCK_SIZE, iv);
        }
        else
        {
            out = SM4.sm4_cbc_decrypt(encdata,  encDataLen,  out,  encDataLen,  key, SM4_BLOCK_SIZE, iv);
        }
        return out;
    }

}
