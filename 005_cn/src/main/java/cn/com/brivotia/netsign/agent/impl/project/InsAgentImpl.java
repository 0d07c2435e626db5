/*
 * Reads and writes a simple envelope file so that one document can be opened by several
 * certificate holders. The file starts with "DSF" and version byte 1. Next come "EK" segments,
 * each holding a certificate serial and the symmetric key encrypted for that certificate. A final
 * "ET" segment gives the algorithm name, a zero-length IV and the ECB ciphertext. Encrypt creates
 * this layout. Decrypt scans the EK segments for the one whose serial matches the given DN's
 * certificate, unwraps the key and then decrypts the stream. ReWrap runs the decrypt-side scan,
 * writes a new header and new key segments, then re-encrypts the data from the input stream
 * straight to the output stream.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class InsAgentImpl extends AgentBasic {

    /**
     * The certificate agent resolves a DN to its certificate serial, and the encryption agent
     * wraps or unwraps the symmetric key by DN with "/ECB/PKCS1Padding".
     */
    private CertAgentImpl certAgent;
    private EncryptionAgentImpl encryptionAgent;

    public InsAgentImpl(CommunicatorManager cm, CertAgentImpl certAgent, EncryptionAgentImpl encryptionAgent) {
        super(cm);
        this.certAgent = certAgent;
        this.encryptionAgent = encryptionAgent;
    }

    /**
     * Writes the envelope to cipher and returns the DNs whose certificate could not be found. If
     * none was found, it also adds -100224 to ret.
     */
    public String[] INSDocumentEncrypt(String[] encDN, String symmAlg, InputStream plain, OutputStream cipher, List ret) throws NetSignAgentException {
        try {
            // Header: the three ASCII bytes "DSF" followed by version byte 1. Decrypt and ReWrap
            // check only the three letters.
            cipher.write("DSF".getBytes());// 标识
            cipher.write(new byte[] { 1 });// 版本
            cipher.flush();
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1037, "file invalid");
        }
        // One key is generated per call and wrapped for every recipient, so any listed holder can
        // unwrap the same data key.
        byte[] symmKey = CryptoUtil.genSymmKey(symmAlg);
        List certNotFind = new ArrayList();
        for (int i = 0; i < encDN.length; i++) {
            GenericCertificate[] certs;
            try {
                certs = certAgent.getGenericCertificate(encDN[i]);
            } catch (NetSignAgentException e) {
                // Only "certificate not found" (-100224) is tolerated. The DN is recorded and gets
                // no key segment, and any other lookup error stops the whole call.
                if (e.getErrorCode() == -100224) {
                    certNotFind.add(encDN[i]);// 未找到证书，跳过
                    continue;
                } else
                    throw new NetSignAgentException(e.getErrorCode(), e.getMessage());// 其它错误直接抛出
            }
            // Only the first certificate returned for a DN supplies the serial written into the
            // key segment.
            GenericCertificate cert = certs[0];
            byte[] encrypt = encryptionAgent.asymmEncrypt(symmKey, "/ECB/PKCS1Padding", encDN[i]);
            try {
                cipher.write("EK".getBytes());
                // Key segment layout, e.g. serial "1A2B" with a 256-byte wrapped key: "EK", length
                // byte 4, the 4 serial bytes, 4 bytes encoding 256 from CryptoUtil.int2Bytes, then
                // the 256 key bytes.
                byte[] snbs = cert.getSer_number().getBytes();
                cipher.write(new byte[] { (byte) snbs.length });
                cipher.write(snbs);
                cipher.write(CryptoUtil.int2Bytes(encrypt.length, 4));
                cipher.write(encrypt);
                cipher.flush();
            } catch (Exception e) {
                e.printStackTrace(System.out);
                throw new NetSignAgentException(-1037, e.getMessage());
            }
        }
        try {
            cipher.write("ET".getBytes());
            byte[] symmAlgBs = symmAlg.getBytes();
            // Any name containing "SM4" in any case is written as "SM4/ECB/PKCS5Padding", with a
            // length byte of 20. Other names are written as given, e.g. "AES" with length byte 3.
            if (symmAlg.toUpperCase().indexOf("SM4") > -1)
                symmAlgBs = "SM4/ECB/PKCS5Padding".getBytes();
            cipher.write(new byte[] { (byte) symmAlgBs.length });
            cipher.write(symmAlgBs);
            // ECB uses no IV, so the IV length byte is 0 and no IV bytes follow. Readers still
            // honour the length byte.
            cipher.write(new byte[] { 0x00 });// 初始向量长度为0
            if (symmAlg.toUpperCase().indexOf("SM4") > -1) {
                NetSignAgentUtil.symmCipherSM4(plain, cipher, symmKey, null, SM4ECB.ENC_MOD);
            } else {
                // Mode 1 is passed here and mode 2 in the decrypt path; both use ECB with PKCS5
                // padding and a null IV.
                NetSignAgentUtil.symmCipher(plain, cipher, symmKey, null, symmAlg, "/ECB/PKCS5Padding", 1);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1015, e.getMessage());
        }
        // Even when every DN is missing, the data segment has already been written, with no key
        // segment able to unwrap it. The signal reaches the caller only through ret.
        if (certNotFind.size() == encDN.length) {
            ret.add(new Integer(-100224));
        }
        return (String[]) certNotFind.toArray(new String[0]);
    }

    /**
     * Restores the plaintext for the holder of encDN's certificate. symmAlg is not read; the
     * algorithm comes from the file's own data segment.
     */
    public void INSDocumentDecrypt(String encDN, String symmAlg, InputStream cipher, OutputStream plain) throws NetSignAgentException {
        byte[] seg = new byte[4];
        try {
            cipher.read(seg, 0, 3);// 标识
            // This exception is thrown inside the try, so the catch below reports it as -1038
            // while keeping the "param invalid" message.
            if (!(new String(seg, 0, 3)).equals("DSF")) {
                throw new NetSignAgentException(-1039, "param invalid");
            }
            cipher.read(seg, 0, 1);// 版本
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1038, e.getMessage());
        }
        // The lookup sits outside the try blocks, so a missing certificate reaches the caller with
        // the lookup's own error code.
        GenericCertificate[] certs = certAgent.getGenericCertificate(encDN);
        String sn = certs[0].getSer_number();
        byte[] symmKey = null;
        try {
            while (true) {
                // The loop reads a two-byte tag each time. The first tag other than "EK" is taken
                // as the start of the data segment and is consumed without checking that it says
                // "ET".
                cipher.read(seg, 0, 2);//判断当前处理段
                String tag = new String(seg, 0, 2);
                if (!tag.equals("EK")) {//非密钥段标签，即为数据段
                    break;
                }
                cipher.read(seg, 0, 1);//密钥段序列号长度
                int snLength = seg[0];
                byte[] snbs = new byte[snLength];
                cipher.read(snbs);//密钥段序列号
                String rsn = new String(snbs);
                cipher.read(seg);//密钥密文长度
                int cipherKeyLength = CryptoUtil.bytes2Int(seg, false);
                // Rejects a declared key length larger than the bytes still available before
                // allocating the buffer. Because this check is inside the try, the caller sees it
                // as -1038 "read file failed".
                if (cipherKeyLength > cipher.available())
                    throw new NetSignAgentException(-1041, "cipher length invalid");
                byte[] cipherKey = new byte[cipherKeyLength];
                // Every wrapped key is read even when its serial does not match; this moves the
                // stream on to the next segment.
                cipher.read(cipherKey);//密钥密文
                // Only the segment whose serial equals this certificate's serial, as judged by
                // CryptoUtil.compareSN, is unwrapped. If several match, the last one wins.
                if (CryptoUtil.compareSN(sn, rsn) == 0) {//判断密钥段序列号与当前证书序列号是否一致
                    symmKey = encryptionAgent.asymmDecrypt(cipherKey, "/ECB/PKCS1Padding", encDN);//若一致，解密密钥密文获取对称密钥
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1038, "read file failed");
        }
        try {
            // No matching key segment leaves symmKey null; within this try it is reported as
            // -1016.
            if (symmKey == null) {//当无证书的密钥段与此处解密的证书序列号不一致时，symmKey为null,抛出异常
                throw new NetSignAgentException(-1040, "decrypt key failed");
            }
            cipher.read(seg, 0, 1);//读取数据段 :算法长度
            int algNameLength = seg[0];
            byte[] algNameBs = new byte[algNameLength];
            cipher.read(algNameBs);//算法名称
            String encAlg = new String(algNameBs);
            cipher.read(seg, 0, 1);//初始向量长度
            int ivLength = seg[0];
            byte[] iv = new byte[ivLength];
            // The IV bytes are read only to move past them; the ciphers below get a null IV for
            // ECB.
            cipher.read(iv);//初始向量
            // The check is case-sensitive, which matches the upper-case "SM4/ECB/PKCS5Padding"
            // name that encrypt writes.
            if (encAlg.indexOf("SM4") > -1) {
                NetSignAgentUtil.symmCipherSM4(cipher, plain, symmKey, null, SM4ECB.DEC_MOD);
            } else {
                NetSignAgentUtil.symmCipher(cipher, plain, symmKey, null, encAlg, "/ECB/PKCS5Padding", 2);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1016, "decrypt data failed");
        }
    }

    /**
     * Decrypts with decDN's key and re-encrypts for the encDN list under a fresh key and
     * encSymmAlg, returning DNs not found and flagging ret as encrypt does.
     */
    public String[] INSDocumentReWrap(String decDN, String decSymmAlg, InputStream cipher, String[] encDN, String encSymmAlg, OutputStream finalCipher, List ret) throws NetSignAgentException {
        byte[] seg = new byte[4];
        try {
            cipher.read(seg, 0, 3);// 标识
            if (!(new String(seg, 0, 3)).equals("DSF")) {
                throw new NetSignAgentException(-1039, "illegal file");
            }
            cipher.read(seg, 0, 1);// 版本
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1038, "read file failed");
        }
        // The same scan as decrypt, using decDN's certificate serial to pick the key segment.
        GenericCertificate[] certs = certAgent.getGenericCertificate(decDN);
        String sn = certs[0].getSer_number();
        byte[] symmKey = null;
        try {
            while (true) {
                cipher.read(seg, 0, 2);//判断当前处理段
                String tag = new String(seg, 0, 2);
                if (!tag.equals("EK")) {//非密钥段标签，即为数据段
                    break;
                }
                cipher.read(seg, 0, 1);//密钥段序列号长度
                int snLength = seg[0];
                byte[] snbs = new byte[snLength];
                cipher.read(snbs);//密钥段序列号
                String rsn = new String(snbs);
                cipher.read(seg);//密钥密文长度
                int cipherKeyLength = CryptoUtil.bytes2Int(seg, false);
                if (cipherKeyLength > cipher.available())
                    throw new NetSignAgentException(-1041, "length illegal");
                byte[] cipherKey = new byte[cipherKeyLength];
                cipher.read(cipherKey);//密钥密文
                if (CryptoUtil.compareSN(sn, rsn) == 0) {//判断密钥段序列号与当前证书序列号是否一致
                    symmKey = encryptionAgent.asymmDecrypt(cipherKey, "/ECB/PKCS1Padding", decDN);//若一致，解密密钥密文获取对称密钥
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1038, "read file failed");
        }
        // The output header and new key segments are written before the check that the old key was
        // recovered. If no segment matched, finalCipher already holds them when -1016 is thrown.
        try {
            finalCipher.write("DSF".getBytes());// 标识
            finalCipher.write(new byte[] { 1 });// 版本
            finalCipher.flush();
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1037, "write file failed");
        }
        // A new key unrelated to the recovered one is generated, so the new recipients cannot read
        // the original file.
        byte[] encSymmKey = CryptoUtil.genSymmKey(encSymmAlg);
        List certNotFind = new ArrayList();
        for (int i = 0; i < encDN.length; i++) {
            try {
                // certs is reused here, replacing the decDN lookup that is no longer needed.
                certs = certAgent.getGenericCertificate(encDN[i]);
            } catch (NetSignAgentException e) {
                if (e.getErrorCode() == -100224) {
                    certNotFind.add(encDN[i]);// 未找到证书，跳过
                    continue;
                } else
                    throw new NetSignAgentException(e.getErrorCode(), e.getMessage());// 其它错误直接抛出
            }
            GenericCertificate cert = certs[0];
            byte[] enced = encryptionAgent.asymmEncrypt(encSymmKey, "/ECB/PKCS1Padding", encDN[i]);
            try {
                finalCipher.write("EK".getBytes());
                byte[] snbs = cert.getSer_number().getBytes();
                finalCipher.write(new byte[] { (byte) snbs.length });
                finalCipher.write(snbs);
                finalCipher.write(CryptoUtil.int2Bytes(enced.length, 4));
                finalCipher.write(enced);
                finalCipher.flush();
            } catch (Exception e) {
                e.printStackTrace(System.out);
                throw new NetSignAgentException(-1037, e.getMessage());
            }
        }
        try {
            if (symmKey == null) {//当无证书的密钥段与此处解密的证书序列号不一致时，symmKey为null,抛出异常
                throw new NetSignAgentException(-1040, "decrypt key failed");
            }
            cipher.read(seg, 0, 1);//读取数据段 :算法长度
            int algNameLength = seg[0];
            byte[] algNameBs = new byte[algNameLength];
            cipher.read(algNameBs);//算法名称
            String encAlg = new String(algNameBs);
            cipher.read(seg, 0, 1);//初始向量长度
            int ivLength = seg[0];
            byte[] iv = new byte[ivLength];
            cipher.read(iv);//初始向量
            finalCipher.write("ET".getBytes());
            byte[] symmAlgBs = encSymmAlg.getBytes();
            if (encSymmAlg.toUpperCase().indexOf("SM4") > -1)
                symmAlgBs = "SM4/ECB/PKCS5Padding".getBytes();
            finalCipher.write(new byte[] { (byte) symmAlgBs.length });
            finalCipher.write(symmAlgBs);
            finalCipher.write(new byte[] { 0x00 });// 初始向量长度为0
            // The branch is chosen from the input file's algorithm name, while decSymmAlg and
            // encSymmAlg are passed through to the re-wrap helpers.
            if (encAlg.indexOf("SM4") > -1) {
                NetSignAgentUtil.symmReWrapSM4(cipher, finalCipher, symmKey, null, decSymmAlg, encSymmKey, null, encSymmAlg);
            } else {
                NetSignAgentUtil.symmReWrap(cipher, finalCipher, symmKey, null, decSymmAlg, "/ECB/PKCS5Padding", encSymmKey, null, encSymmAlg, "/ECB/PKCS5Padding");
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-1016, "decrypt data failed");
        }
        // As in encrypt, the data segment is already written when every new recipient is missing.
        if (certNotFind.size() == encDN.length) {
            ret.add(new Integer(-100224));
        }
        return (String[]) certNotFind.toArray(new String[0]);
    }
}
