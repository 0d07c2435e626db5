/*
 * Wraps symmetric keys in envelopes encrypted under a certificate key, and uses those envelopes
 * for byte-array and stream cipher work. There are two layouts. In the binary one (byte[]
 * methods), the whole "[org|]code|key" byte string is encrypted. In the textual "N" one, only the
 * key is encrypted, and the plain header is put in front of its Base64 ciphertext. Each operation
 * first makes an asymmetric call through the shared encryptionAgent with RSA_DF_PADDING, then
 * finds the '|' separators, maps the algorithm code through KeyUtils, and hands key, IV and mode
 * padding to NetSignAgentUtil.symmCipher. The transfer methods decrypt under one certificate id
 * and encrypt under another, and can also replace the org prefix or switch between the two
 * layouts.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.agent.util.KeyUtils;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.util.DataUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

/**
 * paramEmpty, paramNull and isEmpty are called unqualified and are not declared here, so they come
 * from the AgentBasic superclass chain.
 */
public class SZHBAgentImpl extends AgentBasic{

    /**
     * Passed as the mode padding on every asymmetric encrypt and decrypt call in this class, so an
     * envelope made by one method can be opened by another; changing it changes what every method
     * produces and accepts.
     */
    private static final String RSA_DF_PADDING = "/ECB/PKCS1Padding";
    /**
     * Does all certificate-based wrapping and unwrapping. It is set once in the constructor and
     * shared by every method, and no other per-call state is kept on the instance.
     */
    private EncryptionAgentImpl encryptionAgent;

    /**
	 * @param cm 通讯管理器
	 * @param encryptionAgent 加解密代理
	 */
	public SZHBAgentImpl(CommunicatorManager cm, EncryptionAgentImpl encryptionAgent) {
		// The communicator manager is handed to AgentBasic; the methods shown here never use cm
		// directly.
		super(cm);
        this.encryptionAgent = encryptionAgent;
	}

	/**
     * 转加密密钥信封, 用旧KEK解密后用新KEK重新加密 <br>
     *
     * @param keyCrypto 密钥信封
     * @param decCertId 旧KEK的CertId
     * @param encCertId 新KEK的CertId
     * @param orgInfo 组织标识
     * @return 新KEK加密的密钥信封
     * @throws NetSignAgentException 解算异常
     */
    public byte[] transferEncryptedKey(byte[] keyCrypto, String decCertId, String encCertId, String orgInfo) throws NetSignAgentException {
        // The decrypted bytes must follow the binary layout "[org|]code|key", otherwise
        // parseAlgFromEnvKey returns null and -100352 is thrown below.
        paramEmpty(keyCrypto, "keyCrypto");

        //1 公钥解密
        byte[] symmKey = encryptionAgent.asymmDecrypt(keyCrypto, RSA_DF_PADDING, decCertId);

        //2 处理密钥信封格式
        int[] index = parseAlgFromEnvKey(symmKey);
        // index[0] is 0 when no org prefix was found, otherwise it is the offset just past the org
        // separator. Only that offset is needed, because the code and key bytes are carried over
        // unchanged.
        if(index == null)
            throw new NetSignAgentException(-100352, "invalid key format");
        int start = index[0];

        //非空添加组织标识
        if(!isEmpty(orgInfo)) {
            // Replaces an existing org prefix or adds a new one. With an empty orgInfo the
            // decrypted envelope is re-encrypted byte for byte, keeping any old prefix.
            symmKey = transferOrgInfo(symmKey,start, orgInfo);
        }
        //3 公钥加密
        return encryptionAgent.asymmEncrypt(symmKey, RSA_DF_PADDING, encCertId);
    }

    /**
     * 转加密密钥信封, 用旧KEK解密后用新KEK重新加密 <br>
     *
     * @param keyCrypto 密钥信封
     * @param decCertId 旧KEK的CertId
     * @param encCertId 新KEK的CertId
     * @param orgInfo 组织标识
     * @return 信封头及新KEK加密的密钥密文(Base64)
     * @throws NetSignAgentException 解算异常
     */
    public String transferEncryptedKeyN(String keyCrypto, String decCertId, String encCertId, String orgInfo) throws NetSignAgentException {
        paramEmpty(keyCrypto, "keyCrypto");

        //1 处理密钥信封格式
        int[] index = parseSplitFromEnvKey(keyCrypto);
        int count = index[0];
        int start = index[1];
        int end = index[2];
        // A valid textual envelope has one separator (code|b64) or two (org|code|b64), and Base64
        // text has no '|'. A string without any separator yields count 0 and is rejected here.
        if (!(index[0] != 0 && index[0] <= 2)) {
            throw new NetSignAgentException(-100352, "invalid key format");
        }
        // head keeps the trailing separator. For "ORG|XY|QUJD", end is 6, head is "ORG|XY|" and
        // the Base64 part is "QUJD".
        String head = keyCrypto.substring(0, end+1);
        String keyCryptoStr = keyCrypto.substring(end+1);

        //2 公钥解密
        byte[] decKey = encryptionAgent.asymmDecrypt(Base64.decode(keyCryptoStr), RSA_DF_PADDING, decCertId);

        //3 公钥加密
        byte[] encKey = encryptionAgent.asymmEncrypt(decKey, RSA_DF_PADDING, encCertId);

        //4 base64
        String encKeyStr = Base64.encode(encKey);

        //5 添加orgInfo
        if(!isEmpty(orgInfo)) {
            // Only the plain header is rewritten. The new ciphertext does not depend on orgInfo,
            // unlike the binary layout, where the prefix sits inside the encrypted bytes.
            head = transferSplitOrgInfo(head, count, start, orgInfo);
        }

        return head + encKeyStr;
    }

    /**
     * 生成加密的密钥密文 <br>
     *
     * @param keyType 密钥类型
     * @param certId 密钥密文加密公钥证书标识
     * @return 密钥密文
     * @throws NetSignAgentException 加密异常
     */
    public byte[] generateEncryptedKey(String keyType, String certId, String orgInfo, boolean hex) throws NetSignAgentException {
        // Drops element 0 (the plain key) and returns only the wrapped binary envelope.
        return generateKey(keyType, certId, orgInfo, hex)[1];
    }

    /**
     * 生成加密的密钥密文 <br>
     *
     * @param keyType 密钥类型
     * @param certId 密钥密文加密公钥证书标识
     * @return byte[][]{明文密钥，密钥密文}
     * @throws NetSignAgentException 加密异常
     */
    public byte[][] generateKey(String keyType, String certId, String orgInfo, boolean hex) throws NetSignAgentException {
        paramEmpty(keyType, "keyType");

        //1 生成密钥
        byte[] key = null;
        try {
            // KeyUtils derives the key from keyType; an unknown type surfaces as -1050 with the
            // type in the message.
            key = KeyUtils.generateKey(keyType);
        } catch (NoSuchAlgorithmException e) {
            throw new NetSignAgentException(-1050, "NoSuchAlgorithm:" + keyType);
        }

        //2 拼接密钥信封头部
        String SEP = "|";
        StringBuffer buf = new StringBuffer();
        // The optional org prefix and the algorithm code form the header, which is encrypted
        // together with the key in step 4, not left in plain text.
        if(!isEmpty(orgInfo)) {
            buf.append(orgInfo).append(SEP);
        }
        // The code written here is what copyAlgCode and parseAlgCode later map back to an
        // algorithm name.
        buf.append(KeyUtils.transferWLAlg2Code(keyType)).append(SEP);

        //3 拼接密钥信封
        byte[] envKey;
        // With hex set, the key is stored as uppercase hex text, doubling its length: 16 key bytes
        // become 32 characters after "XY|". Otherwise raw key bytes follow the header, which is
        // why readers locate the key by separator position and take the rest unscanned.
        if (hex) {
            buf.append(Utils.toUpperCaseHex(key));
            envKey = buf.toString().getBytes();
        } else {
            // getBytes uses the platform default charset, and the decoding side compares against
            // '|' encoded the same way.
            byte[] prefix = buf.toString().getBytes();
            int pLen = prefix.length;
            int kLen = key.length;
            // The envelope length is header length plus key length, and the header comes first, so
            // the key starts right after the last header separator.
            envKey = new byte[pLen + kLen];
            System.arraycopy(prefix, 0, envKey, 0, pLen);
            System.arraycopy(key, 0, envKey, pLen, kLen);
        }

        //4 公钥加密
        return new byte[][]{key, encryptionAgent.asymmEncrypt(envKey, RSA_DF_PADDING, certId)};
    }

    /**
     * 生成加密的密钥密文 <br>
     *
     * @param keyType 密钥类型
     * @param certId 密钥密文加密公钥证书标识
     * @return String[]{明文密钥，密钥密文}
     * @throws NetSignAgentException 加密异常
     */
    public String[] generateEncryptedKeyN(String keyType, String certId, String orgInfo, boolean hex) throws NetSignAgentException {
        // Textual counterpart of generateKey: only the key is encrypted, and the header stays
        // readable in front of the Base64 ciphertext.
        paramEmpty(keyType, "keyType");

        //1 生成密钥
        byte[] key = null;
        try {
            key = KeyUtils.generateKey(keyType);
        } catch (NoSuchAlgorithmException e) {
            throw new NetSignAgentException(-1050, "NoSuchAlgorithm:" + keyType);
        }
        // In hex mode the key becomes its uppercase hex text, so both the wrapped bytes and the
        // returned Base64 string carry hex characters, not raw key bytes. SZHBEncryptN undoes both
        // layers.
        if(hex)
            key = Utils.toUpperCaseHex(key).getBytes();

        //2 公钥加密
        byte[] envKey = encryptionAgent.asymmEncrypt(key, RSA_DF_PADDING, certId);
        // Logs the wrapped key bytes through ConsoleLogger before the header is built.
        ConsoleLogger.logBinary("envKey", envKey);

        String SEP = "|";
        StringBuffer buf = new StringBuffer();
        // The header is assembled after encryption and stays plain; it ends with a separator
        // followed directly by the Base64 ciphertext.
        if(!isEmpty(orgInfo)) {
            buf.append(orgInfo).append(SEP);
        }
        buf.append(KeyUtils.transferWLAlg2Code(keyType)).append(SEP).append(Base64.encode(envKey));
        // Element 0 is the Base64 of the key as it was wrapped (hex text when hex is set); element
        // 1 is the textual envelope "[org|]code|b64".
        return new String[]{Base64.encode(key), buf.toString()};
    }

    /**
     * 流式文件加密 <br>
     *
     * @param inPlain 待加密文件输入流
     * @param outCrypto 加密后文件输出流
     * @param keyCrypto 密钥密文
     * @param modePadding 算法模式填充算法
     * @param iv 初始向量
     * @param certId 密钥加密私钥证书标识
     * @throws NetSignAgentException 文件加密异常
     */
    public void billFileEncrypt(InputStream inPlain, OutputStream outCrypto, byte[] keyCrypto, String modePadding, byte[] iv, String certId, boolean hex) throws NetSignAgentException {
        paramEmpty(inPlain, "plainFile");
        paramEmpty(outCrypto, "cryptoFile");
        paramEmpty(keyCrypto, "keyCrypto");

        //1 密钥解密
        byte[] symmKey = encryptionAgent.asymmDecrypt(keyCrypto, RSA_DF_PADDING, certId);

        //验证密钥信封格式
        int[] index = parseAlgFromEnvKey(symmKey);
        // A null result means no usable separator pattern was found in the decrypted envelope.
        if(index == null)
            throw new NetSignAgentException(-100352, "invalid key format");

        // start and pos bracket the algorithm code. For "ORG|XY|..." they are 4 and 6, so the code
        // spans pos-start = 2 bytes. Without an org prefix, start is 0.
        int start = index[0];
        int pos = index[1];

        //拷贝算法用标识
        String alg = copyAlgCode(symmKey, pos-start, start);

        //提取密钥
        byte[] key = extractKey(symmKey, pos);
        // With hex set, the envelope key is hex text and is converted back to raw bytes before it
        // reaches symmCipher.
        if (hex) {
            key = Utils.hexString2ByteArray(new String(key));
        }

        // The last argument is 1 in every encrypting method here and 2 in every decrypting one.
        // alg is only the key type resolved from the envelope; mode and padding come from the
        // caller.
        try {
            //加解密
            NetSignAgentUtil.symmCipher(inPlain, outCrypto, key, iv, alg,
                    modePadding, 1);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm maps to -100112; any other failure in the stream cipher maps to
            // -100116, the code the encrypting methods use.
            throw new NetSignAgentException(-100112, e.getMessage());
        } catch (Exception e) {
            throw new NetSignAgentException(-100116, e.getMessage());
        }
    }

    /**
     * 流式文件加密 <br>
     *
     * @param inPlain 待加密文件输入流
     * @param outCrypto 加密后文件输出流
     * @param keyCrypto 密钥密文
     * @param modePadding 算法模式填充算法
     * @param iv 初始向量
     * @param certId 密钥加密私钥证书标识
     * @throws NetSignAgentException 文件加密异常
     */
    public void billFileEncryptN(InputStream inPlain, OutputStream outCrypto, String keyCrypto, String modePadding,
                                 byte[] iv, String certId, boolean hex) throws NetSignAgentException {
        paramEmpty(inPlain, "plainFile");
        paramEmpty(outCrypto, "cryptoFile");
        paramEmpty(keyCrypto, "keyCrypto");

        //1 解析密钥密文
        int[] index = parseSplitFromEnvKey(keyCrypto);
        int count = index[0];
        int start = index[1];
        int end = index[2];
        // Rejects envelopes without exactly one or two separators before any substring or key
        // work.
        if (!(index[0] != 0 && index[0] <= 2))
            throw new NetSignAgentException(-100352, "invalid key format");
        // Unlike transferEncryptedKeyN, head here stops before the last separator, so it is
        // "ORG|XY" or "XY".
        String head = keyCrypto.substring(0, end);

        //2 若有org标识，去除
        if (count == 2) {
            // start is the first separator, so "ORG|XY" becomes "XY" and only the algorithm code
            // reaches wlCode2Alg.
            head = head.substring(start + 1);
        }

        //3 alg标签转换
        String alg = KeyUtils.wlCode2Alg(head);
        // Everything after the last separator is the Base64 key ciphertext.
        String keyCryptoStr = keyCrypto.substring(end + 1);

        //4 公钥解密
        byte[] symmKey = encryptionAgent.asymmDecrypt(Base64.decode(keyCryptoStr), RSA_DF_PADDING, certId);
        // Hex mode means the unwrapped bytes are hex text, as produced by generateEncryptedKeyN
        // with hex set.
        if (hex) {
            symmKey = Utils.hex2byte(new String(symmKey));
        }

        try {
            //5 加解密
            NetSignAgentUtil.symmCipher(inPlain, outCrypto, symmKey, iv, alg,
                    modePadding, 1);
        } catch (NoSuchAlgorithmException e) {
            throw new NetSignAgentException(-100112, e.getMessage());
        } catch (Exception e) {
            throw new NetSignAgentException(-100116, e.getMessage());
        }
    }

    /**
     * 流式文件解密密<br>
     *
     * @param inCrypto 待解密文件输入流
     * @param outPlain 文件解密后输出流
     * @param keyCrypto 密钥密文
     * @param modePadding 算法模式填充算法
     * @param iv 初始向量
     * @param certId 密钥解密私钥证书标识
     * @throws NetSignAgentException 文件解密异常
     */
    public void billFileDecrypt(InputStream inCrypto, OutputStream outPlain, byte[] keyCrypto, String modePadding,
                                byte[] iv, String certId, boolean hex) throws NetSignAgentException {
        paramEmpty(inCrypto, "cryptoFile");
        paramEmpty(outPlain, "decryptFile");
        // The caller's modePadding is required, since only the key type is taken from the
        // envelope.
        paramEmpty(modePadding, "modePadding");

        //1 密钥解密
        byte[] symmKey = encryptionAgent.asymmDecrypt(keyCrypto, RSA_DF_PADDING, certId);
        //验证密钥信封格式
        int[] index = parseAlgFromEnvKey(symmKey);
        if(index == null)
            throw new NetSignAgentException(-100352, "invalid key format");

        // Same offsets as in billFileEncrypt: for "ORG|XY|..." the code lies between 4 and 6.
        int start = index[0];
        int pos = index[1];

        //拷贝算法用标识
        String alg = copyAlgCode(symmKey, pos-start, start);

        //提取密钥
        byte[] key = extractKey(symmKey, pos);

        // Hex text from the envelope is turned into raw key bytes.
        if (hex) {
            key = Utils.hex2byte(new String(key));
        }

        try {
            //加解密
            NetSignAgentUtil.symmCipher(inCrypto, outPlain, key, iv,
                    alg, modePadding, 2);
        } catch (NoSuchAlgorithmException e) {
            throw new NetSignAgentException(-100112, e.getMessage());
        } catch (Exception e) {
            // -100110 marks decryption failures, separate from the -100116 used when encrypting.
            throw new NetSignAgentException(-100110, e.getMessage());
        }
    }

    /**
     * 流式文件解密密<br>
     * @param inCrypto 待解密文件流
     * @param outPlain 解密后文件流
     * @param keyCrypto 密钥密文
     * @param modePadding 算法模式填充算法
     * @param iv 初始向量
     * @param certId 密钥解密私钥证书标识
     * @throws NetSignAgentException
     */
    public void billFileDecryptN(InputStream inCrypto, OutputStream outPlain, String keyCrypto, String modePadding,
                                 byte[] iv, String certId, boolean hex) throws NetSignAgentException {
        paramEmpty(inCrypto, "cryptoFile");
        paramEmpty(outPlain, "decryptFile");
        paramEmpty(keyCrypto, "keyCrypto");
        paramEmpty(modePadding, "modePadding");

        //1 解析密钥密文
        int[] index = parseSplitFromEnvKey(keyCrypto);
        int count = index[0];
        int start = index[1];
        int end = index[2];
        // Same separator rule as the other textual methods; the org prefix and the Base64 part are
        // then split off exactly as in billFileEncryptN.
        if (!(index[0] != 0 && index[0] <= 2))
            throw new NetSignAgentException(-100352, "invalid key format");
        String head = keyCrypto.substring(0, end);

        //2 若有org标识，去除
        if (count == 2) {
            head = head.substring(start + 1);
        }

        //3 alg标签转换
        String alg = KeyUtils.wlCode2Alg(head);
        String keyCryptoStr = keyCrypto.substring(end + 1);

        //4 公钥解密
        byte[] symmKey = encryptionAgent.asymmDecrypt(Base64.decode(keyCryptoStr), RSA_DF_PADDING, certId);
        if (hex) {
            symmKey = Utils.hex2byte(new String(symmKey));
        }

        try {
            //5 加解密
            NetSignAgentUtil.symmCipher(inCrypto, outPlain, symmKey, iv,
                    alg, modePadding, 2);
        } catch (NoSuchAlgorithmException e) {
            throw new NetSignAgentException(-100112, e.getMessage());
        } catch (Exception e) {
            throw new NetSignAgentException(-100110, e.getMessage());
        }
    }

    /**
     * Splits a transformation at its first '/'. "AES/CBC/PKCS5Padding" gives "AES" and
     * "/CBC/PKCS5Padding", keeping the leading slash in the same form as RSA_DF_PADDING. With no
     * slash, the whole string is the key type and the mode part is empty.
     */
    private static String[] parseKey(String alg){
        int i = alg.indexOf("/");
        if (i < 0) {
            i = alg.length();
        }
        String keyType = alg.substring(0, i);
        String modePadding = alg.substring(i);
        return new String[]{keyType,modePadding};
    }
    /**
	 * 数据加密 <br>
	 *
	 * @param plain 待加密的明文字节(一个明文数组由一个或者多个待加密的明文组成，每个明文可以定义该明文为何种数据类型)
	 * @param certId 密钥密文加密公钥证书标识
	 * @param alg 加密算法
	 * @param iv 初始向量
	 * @param orgInfo 组织标识
     * @param hex 对称密钥是否用hex编码
	 * @return crypto[0]是密钥密文 <br>
	 *         crypto[1:]是密文 <br>
	 * @throws NetSignAgentException
	 */
	public byte[][] SZHBEncrypt(byte[][] plain, String certId, String alg, byte[] iv, String orgInfo, boolean hex) throws NetSignAgentException {
        // paramNull, not paramEmpty, so an empty plain array is accepted and yields a result
        // holding only the envelope.
        paramNull(plain, "plain");
        paramEmpty(alg, "alg");

        String[] tmp = parseKey(alg);
        String keyTpe = tmp[0];
        String modePadding = tmp[1];
		// The full alg string, mode included, is passed as keyType to generateKey. keys[0] is the
		// raw key used below and keys[1] is the binary envelope.
		byte[][] keys = generateKey(alg, certId, orgInfo, hex);

        int length = plain.length;

        // One extra slot: index 0 holds the envelope, and plain[i] is encrypted into crypto[i+1].
        byte[][] crypto = new byte[length+1][];
		crypto[0] = keys[1];
        try {
            for (int i = 0; i < length; i++) {
                ByteArrayInputStream is = null;
                ByteArrayOutputStream os = null;
                try{
                    is = new ByteArrayInputStream(plain[i]);
                    os = new ByteArrayOutputStream();
                    // For a non-ECB alg without a caller IV, a new 16-byte array is used. Because
                    // iv is reassigned, every later element reuses it.
                    if(alg.indexOf("ECB") < 0 && DataUtils.isEmpty(iv)) {
                        iv = new byte[16];
                    }
                    // All elements share one key and one IV, so the single envelope in crypto[0]
                    // is enough to decrypt them all.
                    NetSignAgentUtil.symmCipher(is, os, keys[0], iv, keyTpe,
                            modePadding, 1);
                    crypto[i + 1] = os.toByteArray();
                } finally {
                    // The byte-array streams are closed in finally even when symmCipher throws;
                    // the exception still reaches the outer catch.
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new NetSignAgentException(-100112, e.getMessage());
        } catch (Exception e) {
            // Any I/O or cipher failure on any element aborts the whole batch with -100116;
            // partial results are not returned.
            throw new NetSignAgentException(-100116, e.getMessage());
        }
		return crypto;
	}

    /**
     * 数据加密 <br>
     *
     * @param plain 待加密的明文字节(一个明文数组由一个或者多个待加密的明文组成，每个明文可以定义该明文为何种数据类型)
     * @param certId 密钥密文加密公钥证书标识
     * @param alg 加密算法
     * @param iv 初始向量
     * @param orgInfo 组织标识
     * @param hex 对称密钥是否用hex编码
     * @return crypto[0]是密钥密文 <br>
     *         crypto[1:]是密文 <br>
     * @throws NetSignAgentException
     */
    public byte[][] SZHBEncryptN(byte[][] plain, String certId, String alg, byte[] iv, String orgInfo, boolean hex) throws NetSignAgentException {
        // Unlike SZHBEncrypt, plain is checked with paramEmpty.
        paramEmpty(plain, "plain");
        paramEmpty(alg, "alg");

        String[] tmp = parseKey(alg);
        String keyTpe = tmp[0];
        String modePadding = tmp[1];
        // Header and wrapped key are produced once for the whole batch. Element 1, the textual
        // envelope, is stored as bytes in crypto[0].
        String[] generateEncryptedKeyN = generateEncryptedKeyN(alg, certId, orgInfo, hex);

        int length = plain.length;

        byte[][] crypto = new byte[length+1][];
        crypto[0] = generateEncryptedKeyN[1].getBytes();
        try {
            for (int i = 0; i < length; i++) {
                ByteArrayInputStream is = null;
                ByteArrayOutputStream os = null;
                try{
                    is = new ByteArrayInputStream(plain[i]);
                    os = new ByteArrayOutputStream();
                    if(alg.indexOf("ECB") < 0 && DataUtils.isEmpty(iv)) {
                        iv = new byte[16];
                    }
                    // The key is recovered from Base64 element 0 on each pass. With hex set it is
                    // Base64-decoded to hex text and then hex-decoded to raw bytes, reversing
                    // generateEncryptedKeyN.
                    NetSignAgentUtil.symmCipher(is, os, hex ? Utils.hex2byte(new String(Base64.decode(generateEncryptedKeyN[0]))) : Base64.decode(generateEncryptedKeyN[0]), iv, keyTpe,
                            modePadding, 1);
                    crypto[i + 1] = os.toByteArray();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new NetSignAgentException(-100112, e.getMessage());
        } catch (Exception e) {
            throw new NetSignAgentException(-100116, e.getMessage());
        }
        return crypto;
    }

	/**
	 * 数据解密 <br>
	 * 
	 * @param keyCrypto 密钥密文
	 * @param crypto
	 *            待解密的密文字节(一个密文数组由一个或者多个待解密的密文组成，每个密文可以定义该密文为何种数据类型)
	 * @param certId 密钥密文解密私钥证书标识
	 * @param iv 初始向量
     * @param hex 对称密钥是否用hex编码
     * @param p 模式填充算法，非空时替换密钥信封中的模式填充
	 * @return 明文字节数组
	 * @throws NetSignAgentException
	 */
	public byte[][] SZHBDecrypt(byte[] keyCrypto, byte[][] crypto, String certId, byte[] iv, boolean hex, String p) throws NetSignAgentException {
        paramEmpty(keyCrypto, "keyCrypto");
        paramEmpty(crypto, "crypto");

        //1 密钥解密
        byte[] symmKey = encryptionAgent.asymmDecrypt(keyCrypto, RSA_DF_PADDING, certId);
        //验证密钥信封格式
        int[] index = parseAlgFromEnvKey(symmKey);
        // Envelope bytes without a usable separator pattern are rejected before any data is
        // touched.
        if(index == null)
            throw new NetSignAgentException(-100352, "invalid key format");
        int start = index[0];
        int pos = index[1];

        //拷贝算法用标识
        String alg = parseAlgCode(symmKey, pos-start, start);
        // Unlike the file methods, the code is mapped with code2Alg, and the resulting name is
        // split at '/' into key type and mode padding.
        String[] tmp = parseKey(alg);
        String keyTpe = tmp[0];
        String modePadding = tmp[1];

        // A non-empty p overrides the mode padding that came from the envelope.
        if(DataUtils.isNotEmpty(p)){
            modePadding = p;
        }

        //提取密钥
        byte[] key = extractKey(symmKey, pos);
        if (hex) {
            key = Utils.hex2byte(new String(key));
        }

        int length = crypto.length;

        // One output entry per input entry, with no envelope slot, unlike the encrypt results.
        byte[][] plain = new byte[length][];
        try {
            // The streams are declared once but recreated and closed on each pass, so no data
            // leaks between elements.
            ByteArrayInputStream is = null;
            ByteArrayOutputStream os = null;
            for (int i = 0; i < length; i++) {
                try{
                    is = new ByteArrayInputStream(crypto[i]);
                    os = new ByteArrayOutputStream();
                    // Same IV fallback as encryption, so data encrypted with the default 16-byte
                    // IV decrypts when iv is again empty.
                    if(alg.indexOf("ECB") < 0 && DataUtils.isEmpty(iv)) {
                        iv = new byte[16];
                    }
                    NetSignAgentUtil.symmCipher(is, os, key, iv, keyTpe,
                            modePadding, 2);
                    plain[i] = os.toByteArray();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new NetSignAgentException(-100112, e.getMessage());
        } catch (Exception e) {
            // Any failure on any element aborts the batch with -100110.
            throw new NetSignAgentException(-100110, e.getMessage());
        }
        return plain;
	}

    /**
     * 数据解密 <br>
     *
     * @param keyCrypto 密钥密文
     * @param crypto
     *            待解密的密文字节(一个密文数组由一个或者多个待解密的密文组成，每个密文可以定义该密文为何种数据类型)
     * @param certId 密钥密文解密私钥证书标识
     * @param iv 初始向量
     * @param hex 对称密钥是否用hex编码
     * @param p 模式填充算法，非空时替换密钥信封中的模式填充
     * @return 明文字节数组
     * @throws NetSignAgentException
     */
    public byte[][] SZHBDecryptN(byte[] keyCrypto, byte[][] crypto, String certId, byte[] iv, boolean hex, String p) throws NetSignAgentException {
        paramEmpty(keyCrypto, "keyCrypto");
        paramEmpty(crypto, "crypto");

        int length = crypto.length;
        // An empty crypto array is reported as -1026.
        if(length == 0)
            throw new NetSignAgentException(-1026, "crypto can not be empty");

        //1 解析密钥密文
        String keyStr = new String(keyCrypto);
        // The key ciphertext bytes are read as text in the platform default charset to find the
        // separators.
        int[] index = parseSplitFromEnvKey(keyStr);
        int count = index[0];
        int start = index[1];
        int end = index[2];
        if (!(index[0] != 0 && index[0] <= 2))
            throw new NetSignAgentException(-100352, "invalid key format");

        // head stops before the last separator, and keyCryptoStr is the Base64 text after it.
        String head = keyStr.substring(0, end);
        String keyCryptoStr = keyStr.substring(end+1);
        //2 若有org标识，去除
        if (count == 2) {
            head = head.substring(start + 1);
        }

        //3 alg标签转换
        String alg = KeyUtils.code2Alg(head);
        // As in SZHBDecrypt, code2Alg output is split so the envelope can supply both key type and
        // mode padding.
        String[] tmp = parseKey(alg);
        String keyTpe = tmp[0];
        String modePadding = tmp[1];
        if(DataUtils.isNotEmpty(p)){
            modePadding = p;
        }

        //4 公钥解密
        byte[] key = encryptionAgent.asymmDecrypt(Base64.decode(keyCryptoStr), RSA_DF_PADDING, certId);
        // Reverses the hex wrapping applied by generateEncryptedKeyN.
        if (hex) {
            key = Utils.hex2byte(new String(key));
        }

        byte[][] plain = new byte[length][];
        try {
            ByteArrayInputStream is = null;
            ByteArrayOutputStream os = null;
            for (int i = 0; i < length; i++) {
                try{
                    is = new ByteArrayInputStream(crypto[i]);
                    os = new ByteArrayOutputStream();
                    if(alg.indexOf("ECB") < 0 && DataUtils.isEmpty(iv)) {
                        iv = new byte[16];
                    }
                    NetSignAgentUtil.symmCipher(is, os, key, iv, keyTpe,
                            modePadding, 2);
                    plain[i] = os.toByteArray();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new NetSignAgentException(-100112, e.getMessage());
        } catch (Exception e) {
            throw new NetSignAgentException(-100110, e.getMessage());
        }
        return plain;
    }
	
	//相关工具类方法	
	/**
	 * 提取密钥信封中的密钥
	 * @param symmKey 密钥信封
	 * @param pos 密钥前分隔符位置
	 * @return 密钥信封中的密钥
	 */
	private static byte[] extractKey (byte[] symmKey, int pos) {
        //提取密钥
        int keySize = symmKey.length - pos - 1;
        // The key is everything after the separator at pos: a 10-byte envelope with pos 2 yields 7
        // bytes starting at index 3.
        byte[] key = new byte[keySize];
        System.arraycopy(symmKey, pos + 1, key, 0, keySize);
        return key;
    }
	/**
	 * 解析密钥信封
	 * @param envKey 密钥信封
	 * @return [算法标识起始位置, 密钥前分隔符位置]，格式无效时为null
	 */
	private static int[] parseAlgFromEnvKey(byte[] envKey) {
        // If the first separator falls within indexes 0 to 2, the code is taken to start the
        // envelope, so "XY|..." returns {0,2}. A later first separator is taken as the end of an
        // org prefix, and the next one ends the code, so "ORG|XY|..." returns {4,6}.
        byte split = "|".getBytes()[0];
        int start = 0;
        int s = envKey.length;

        for(int i=0; i<s; i++){
            byte b = envKey[i];
            if(b == split){
                // Scanning stops at the first match of either rule, so '|' bytes inside the raw
                // key after that point are never examined.
                if(i <= 2){
                    //分隔符位于前三个字节内，视为无组织标识
                    return new int[]{0, i};
                } else if(start != 0){
                    return new int[]{start, i};
                } else {
                    // Marks the start of the code; if no second separator follows, the loop ends
                    // and null is returned.
                    start = i+1;
                }
            }
        }
        return null;
    }

    /**
     * 按调整后位数解析密钥信封
     * @param envKeyStr 密钥信封
     * @return [分隔符数量,首个分隔符起始索引，末个分隔符起始索引]
     */
    private static int[] parseSplitFromEnvKey(String envKeyStr) {
        // Counts every '|' and records the first and last positions. "ORG|XY|QUJD" gives {2,3,6},
        // "XY|QUJD" gives {1,2,2}, and a string with none gives {0,0,0}.
        char sep = '|';
        int count = 0;
        int firstIndex = 0;
        int lastIndex = 0;
        char[] chars = envKeyStr.toCharArray();

        for (int i=0; i<chars.length; i++) {
            if(sep == chars[i]) {
                if(++count == 1) {
                    firstIndex = i;
                    lastIndex = i;
                } else {
                    lastIndex = i;
                }
            }
        }
        return new int[]{count, firstIndex, lastIndex};
    }

    /**
     * 拷贝信封头部密钥算法用标识
     * @param envKey 密钥信封
     * @param len 密钥算法用标识长度
     * @param start 密钥信封中的起始位置
     * @return 密钥算法用标识
     */
    private static String copyAlgCode(byte[] envKey, int len, int start) {
        // Copies len bytes from start and maps them with wlCode2Alg; the result is used directly
        // as symmCipher's key type.
        byte[] code = new byte[len];
        System.arraycopy(envKey, start, code, 0, len);
        return KeyUtils.wlCode2Alg(code);
    }

    private static String parseAlgCode(byte[] envKey, int len, int start) {
        // Same copy as copyAlgCode, but mapped with code2Alg, whose result SZHBDecrypt splits with
        // parseKey.
        byte[] code = new byte[len];
        System.arraycopy(envKey, start, code, 0, len);
        return KeyUtils.code2Alg(code);
    }

    /**
     * 添加orgInfo
     * @param symmKey 对称密钥
     * @param start 对称密钥起始位置
     * @param orgInfo 组织标识
     * @return 添加orgInfo后的密钥
     */
    private byte[] transferOrgInfo(byte[] symmKey, int start, String orgInfo) {
        // start points just past the old org separator, so copying from start-1 keeps "|code|key".
        // "OLD|XY|k" with start 4 becomes "NEW" plus "|XY|k", and the length is 8 - 3 + 3 = 8.
        if(start != 0){//已有orgInfo
            byte[] orgInfoByte = orgInfo.getBytes();
            int len = symmKey.length - (start-1) + orgInfoByte.length;
            byte[] symmKeyTmp = new byte[len];
            System.arraycopy(orgInfoByte, 0, symmKeyTmp, 0, orgInfoByte.length);
            System.arraycopy(symmKey, start-1, symmKeyTmp, orgInfoByte.length, symmKey.length-(start-1));
            return symmKeyTmp;
        } else {//无orgInfo
            // Without a prefix, the new org and its separator are put in front of the whole
            // envelope.
            byte[] orgInfoByte = (orgInfo+"|").getBytes();
            int len = symmKey.length + orgInfoByte.length;
            byte[] symmKeyTmp = new byte[len];
            System.arraycopy(orgInfoByte, 0, symmKeyTmp, 0, orgInfoByte.length);
            System.arraycopy(symmKey, 0, symmKeyTmp, orgInfoByte.length, symmKey.length);
            return symmKeyTmp;
        }
    }

    /**
     * 按调整后位数添加orgInfo
     * @param head 密钥信封头
     * @param count 密钥信封头中的分隔符数量
     * @param start 密钥信封头中首个分隔符位置
     * @param orgInfo 组织标识
     * @return 添加orgInfo后的结果
     */
    private String transferSplitOrgInfo(String head, int count, int start, String orgInfo) {
        // head ends with its last separator. With count 1, "XY|" becomes "NEW|XY|". With count 2,
        // head.substring(start) of "OLD|XY|" is "|XY|", giving "NEW|XY|".
        if(count == 1) {
            return orgInfo + "|" + head;
        } else {
            String subHead = head.substring(start);
            return orgInfo + subHead;
        }
    }

    /**
     * 二三九扩展为一九版密钥信封 <br>
     *
     * @param nKeyCrypto 二三九版密钥密文(如：组织标识|算法标识|Base64密钥密文、算法标识|Base64密钥密文)
     * @param decCertId 旧KEK的CertId
     * @param encCertId 新KEK的CertId
     * @return 一九版密钥密文(信封头与十六进制密钥拼接后公钥加密)
     * @throws NetSignAgentException 解算异常
     */
    public byte[] transfer23To19(String nKeyCrypto, String decCertId, String encCertId) throws NetSignAgentException {
        paramEmpty(nKeyCrypto, "nKeyCrypto");

        //解析密钥密文
        int[] index = parseSplitFromEnvKey(nKeyCrypto);
        int end = index[2];
        // The input must be the textual layout with one or two separators.
        if (!(index[0] != 0 && index[0] <= 2)) {
            throw new NetSignAgentException(-100352, "invalid key format");
        }
        // head keeps the trailing separator, so the re-encrypted plain text reads "[org|]code|"
        // followed by the hex key.
        String head = nKeyCrypto.substring(0, end + 1);
        String keyCryptoStr = nKeyCrypto.substring(end + 1);

        //公钥解密
        byte[] symmKey = encryptionAgent.asymmDecrypt(Base64.decode(keyCryptoStr), RSA_DF_PADDING, decCertId);

        //转为一九版密钥密文
        StringBuffer buf = new StringBuffer();
        // The decrypted bytes are written as uppercase hex, the same layout generateKey produces
        // with hex set, so binary readers open the result with hex true.
        buf.append(head).append(Utils.toUpperCaseHex(symmKey));

        //公钥加密
        byte[] asymmEncrypt = encryptionAgent.asymmEncrypt(buf.toString().getBytes(), RSA_DF_PADDING, encCertId);
        // Logs the new binary envelope before returning it.
        ConsoleLogger.logBinary("envKey", asymmEncrypt);
        return asymmEncrypt;
    }

    /**
     * 一九版转为二三九扩展密钥密文 <br>
     *
     * @param oKeyCrypto 一九版密钥密文(解密后如：组织标识|算法标识|十六进制密钥、算法标识|十六进制密钥)
     * @param decCertId 旧KEK的CertId
     * @param encCertId 新KEK的CertId
     * @return 密钥密文(如：组织标识|算法标识|Base64密钥密文、算法标识|Base64密钥密文)
     * @throws NetSignAgentException 解算异常
     */
    public String transfer19To23(byte[] oKeyCrypto, String decCertId, String encCertId) throws NetSignAgentException {
        paramEmpty(oKeyCrypto, "oKeyCrypto");

        //公钥解密
        byte[] symmKey = encryptionAgent.asymmDecrypt(oKeyCrypto, RSA_DF_PADDING, decCertId);
        // The decrypted envelope is read as text in the platform default charset; its key part
        // must be hex for hex2byte below.
        String keyStr = new String(symmKey);

        //解析密钥密文
        int[] index = parseSplitFromEnvKey(keyStr);
        int end = index[2];
        if (!(index[0] != 0 && index[0] <= 2)) {
            throw new NetSignAgentException(-100352, "invalid key format");
        }
        // head, with its trailing separator, becomes the plain prefix of the output, and the text
        // after the last separator is the hex key.
        String head = keyStr.substring(0, end + 1);
        String key = keyStr.substring(end + 1);

        //公钥加密
        byte[] asymmEncrypt = encryptionAgent.asymmEncrypt(Utils.hex2byte(key), RSA_DF_PADDING, encCertId);
        // The raw key bytes were just wrapped under the new certificate; the log shows that
        // ciphertext.
        ConsoleLogger.logBinary("envKey", asymmEncrypt);

        //转为二三九密钥密文
        StringBuffer buf = new StringBuffer();
        // Header plus Base64 ciphertext is the textual layout that the N methods parse with
        // parseSplitFromEnvKey.
        buf.append(head).append(Base64.encode(asymmEncrypt));
        return buf.toString();
    }
}
