/*
 * Wraps and unwraps SM2 private-key envelopes and registers keys with the server's key store.
 * encKey draws a random 16-byte SM4 key, seals it to a public key through encryptkey, and
 * SM4-encrypts the private key under it; decKey reverses this with decryptkey and strips the
 * padding. importKey2Store parses the certificate with generateCertificate, stores an SM2 key
 * re-encrypted in the key configuration or an RSA key in a JKS file, then saves keystore.xml and
 * reloads it into ConfigManager. The other static helpers convert between hex and bytes and read
 * aliases and public keys from certificates.
 */
package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.jce.oscca.SM4;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.NetSignServer;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.Key;
import cn.com.brivotia.netsign.frame.config.KeyStoreConfig;
import cn.com.brivotia.netsign.frame.util.ConfigUtil;
import cn.com.brivotia.netsign.frame.util.JKSFile;
import cn.com.brivotia.netsign.frame.util.PKCS10Utils;
import cn.com.brivotia.netsign.frame.util.PrivateKeyUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.JKSManager;
import cn.com.brivotia.oscca.encryption.SM24Enc;
import cn.com.brivotia.oscca.sm2.SM2Cipher;
import cn.com.brivotia.oscca.sm2.SM2EnvelopedKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;

public class KEKUtil {
	public static final String DECKEY_PRIK = "<SM2_PRIVATE_KEY_HEX_PLACEHOLDER>";
	
	public static final String ENCKEY_PUBK = "04ad6b802eda89959748bc8e2575dfc53f6751f682c7b4dd55b9af037af29ec830221ecce3616f0401f29f7592345121ff9364f44ed4a39d03e3682f7f40d45e9d";

	/**
	 * 加密私钥信封的主函数
	 * @param encpubk 用于加密的公钥数组
	 * @param prik 需要加密的prik数组
	 * @param pubk 需要加密的pubk数组 要在信封当中返回
	 * @return sm2EnvelopedKey结构的byte[]
	 */
	public static byte[] encKey(byte[] encpubk, byte[] prik, byte[] pubk) throws IOException, GeneralSecurityException{
        SM2EnvelopedKey key = new SM2EnvelopedKey();
        key.setAlgid("1.2.156.10197.1.104"); //设置密钥算法
        //随机密钥key16字节
        byte[] keyData = new byte[16];
        // A fresh SecureRandom fills the 16-byte SM4 key, so every envelope gets its own symmetric
        // key.
        SecureRandom ivRandom = new SecureRandom();
        ivRandom.nextBytes(keyData);

        byte[] enckeydata = encryptkey(keyData, encpubk);
        
        key.setSm2cipher(enckeydata); //设置SM2密文
        key.setSm2pubk(pubk); //设置SM2公钥
        
        // The output buffer is always 1 to 16 bytes longer than prik and a multiple of 16: a
        // 32-byte key gets 48 bytes, a 30-byte key gets 32. decKey later reads the last byte as
        // the count of bytes to drop.
        byte[] encprik = new byte[prik.length + (16 - prik.length % 16)]; 
        SM4.sm4_ecb_encrypt(prik, prik.length, encprik, keyData, keyData.length);
        
        key.setEnctext(encprik);//设置对称加密后的私钥密文
        return key.getEncoded();
	}

	/**
	 * 解密SM2信封
	 * @param prik 私钥pkcs8
	 * @param sm2cipher sm2密文结构缺省数组
	 * @param encprik 加密的私钥值
	 * @return 去除填充后的私钥明文
	 */
	public static byte[] decKey(byte[] prik, byte[] sm2cipher, byte[] encprik) throws ParseException {
		// The recovered 16-byte SM4 key; decryptkey returns null when SM2 decryption fails.
		byte[] keyData = decryptkey(sm2cipher, prik);
		
		int encDatalen = encprik.length;
        byte[] outtemp = new byte[encDatalen];
        SM4.sm4_ecb_decrypt(encprik, encDatalen, outtemp, encDatalen, keyData, 16);
        
        // 最后一个字节为填充长度
        String lastByteHex = Integer.toHexString(outtemp[outtemp.length - 1] & 0xFF);
		// The hex round trip just yields the last byte as an unsigned value 0 to 255; for a
		// 48-byte buffer ending in 0x10, loc is 32 and the first 32 bytes are returned.
		int loc = outtemp.length - Integer.valueOf(lastByteHex,16);
		byte[] out = new byte[loc];
		System.arraycopy(outtemp, 0, out, 0, loc);

        return out;
	}
	
	/**
	 * 进行密钥sm2加密
	 * @param keyData 需要加密的对称密钥
	 * @param pubk 加密公钥
	 * @return sm2cipher[]
	 */
	private static byte[] encryptkey(byte [] keyData, byte[] pubk){
		SM2Cipher cipher = new SM2Cipher();
		 // Writes the encrypting public key to the console log before use.
		 ConsoleLogger.logBinary("encypt-by-pubk", pubk);
		 SM2PublicKey pub = new SM2PublicKey(pubk);
         // Rebuilds the key as a 65-byte uncompressed point, 0x04 followed by the 32-byte X and Y,
         // the form SM24Enc.encrypt is given here.
         byte[] sm2Pubk = new byte[65];
         sm2Pubk[0] = 0x04;
         System.arraycopy(pub.getX(), 0, sm2Pubk, 1, 32);
         System.arraycopy(pub.getY(), 0, sm2Pubk, 33, 32);
         byte[] encKey = SM24Enc.encrypt(keyData, sm2Pubk);
         
         byte[] xcoordinate = new byte[32];
         byte[] ycoordinate = new byte[32];
         byte[] hash = new byte[32];
         // The raw result is sliced as a 1-byte prefix, X at 1, Y at 33, the 32-byte hash at 65
         // and the ciphertext from 97 on; a 113-byte result yields a 16-byte ciphertext.
         byte[] ciphertext = new byte[encKey.length - 97];
         
         System.arraycopy(encKey, 1, xcoordinate, 0, 32);
         System.arraycopy(encKey, 33, ycoordinate, 0, 32);
         System.arraycopy(encKey, 65, hash, 0, 32);
         System.arraycopy(encKey, 97, ciphertext, 0, ciphertext.length);
         
         cipher.setX(xcoordinate);
         cipher.setY(ycoordinate);
         cipher.setHash(hash);
         cipher.setEnct(ciphertext);
         
		return cipher.getEncoded();
	}
	
	/**
	 * 进行sm2解密密钥
	 * @param enckeyData sm2cipher结构体
	 * @param prik 私钥参数
	 * @return byte[] 解密后的数据，解密失败时为null
	 */
	private static byte[] decryptkey(byte[] enckeyData, byte[] prik){
		SM2Cipher cipher = SM2Cipher.parse(enckeyData);

		byte[] xcoordinate = cipher.getX();
		byte[] ycoordinate = cipher.getY();
		byte[] hash = cipher.getHash();
		byte[] ciphertext = cipher.getEnct();
		
		// Reassembles the same flat layout encryptkey took apart: 0x04, X, Y, hash, then
		// ciphertext, 97 bytes plus the ciphertext length.
		byte[] encKeytmp = new byte[32 + 32 + 32 + ciphertext.length + 1];
        encKeytmp[0] = 0x04;
        System.arraycopy(xcoordinate, 0, encKeytmp, 1, 32);
        System.arraycopy(ycoordinate, 0, encKeytmp, 33, 32);
        System.arraycopy(hash, 0, encKeytmp, 65, hash.length);
        System.arraycopy(ciphertext, 0, encKeytmp, 97, ciphertext.length);
        
        // The plaintext buffer gets the ciphertext length, 16 bytes for a key made by encKey.
        byte[] key = new byte[encKeytmp.length - 97];
        boolean result = SM24Enc.decrypt(encKeytmp, prik, key);
        if (!result) {
        	key = null;
		} 
		return key;
	}
	
	/**
	 * Returns true on success; every failure surfaces as an exception, never as false.
	 */
	public static boolean importKey2Store(String alias, byte[] pubk, byte[] prik, byte[] cert, String keytype, String usage) throws Exception {		
		boolean isok = true;
		String errormsg = "";
		KeyStoreConfig store = ConfigManager.getKeyStore();
		Key key = new Key();
		
		X509Certificate x509 = generateCertificate(cert);
		key.setKeytype(keytype);
		key.setUsage(usage);
		key.setAlias(alias);
		key.setSubject(x509.getSubjectDN().getName());
		key.setIssuer(x509.getIssuerDN().getName());
		key.setNotBefore(x509.getNotBefore().getTime());
		key.setNotAfter(x509.getNotAfter().getTime());
		if (keytype.equals("SM2")) {
//			信封中的私钥是明文，首先要重新加密后再存入config/keystore.xml中
			key.setKeySize(prik.length * 8);
			key.setMode("hard.sm2");
			key.setCert(Base64.encode(cert));
			String reenpri = PrivateKeyUtil.encryptPrivateKey(prik, alias); 
			key.setPrikey(reenpri);
		}else{
			// For non-SM2 types the certificate key must be RSA, or this cast throws
			// ClassCastException.
			key.setKeySize(((RSAPublicKey)x509.getPublicKey()).getModulus().bitLength());
			key.setMode("soft");
			
			RSAPrivateKey priktmp = generatePrik(prik);
			
			// The JKS file is looked up under the server home by the file name of the configured
			// store, ignoring the configured directory.
			String storeName = NetSignServer.SERVER_HOME + "/store/signstore/" + new File(store.getStoreFile()).getName();
			JKSFile jks = new JKSFile(storeName, store.getStorePwd(), "INFOSEC");
			String pwd = jks.importPrivateKey(alias, priktmp, generateCertificate(cert));
			// A null password from importPrivateKey marks the import as failed; on success initJKS
			// reloads the store.
			if (pwd == null) {
				isok = false;
				errormsg = "Import RSA prikey to jks failed.";
			} else {
				JKSManager.initJKS();
			}
		}
		if (isok) {
			store.addKey(key);
			// Saving before re-parsing means the reloaded configuration already holds the new key;
			// getConfigFile falls back to config/keystore.xml if the server-home copy is absent.
			ConfigUtil.save(getConfigFile(NetSignServer.SERVER_HOME + "/config/", "keystore.xml"), store);
			ConfigManager.setKeyStore(KeyStoreConfig.parse(getConfigFile(NetSignServer.SERVER_HOME + "/config/", "keystore.xml")));
			ConfigManager.setKeys(store.getKeyList());
		} else {
			isok = false;
			throw new Exception(errormsg);
		}
		
		return isok;
	}
	
	/**
	 * Decodes a PKCS#8 DER private key with the Infosec RSA KeyFactory; non-RSA or malformed input
	 * throws.
	 */
	public static RSAPrivateKey generatePrik(byte[] prik) throws Exception{
		KeyFactory kg = KeyFactory.getInstance("RSA",new InfosecProvider());
		PKCS8EncodedKeySpec encodedPrivateKey = new PKCS8EncodedKeySpec(prik);
		PrivateKey key = kg.generatePrivate(encodedPrivateKey);
		return (RSAPrivateKey)key;
	}
	
	public static X509Certificate generateCertificate(byte[] cert) throws Exception {
		ByteArrayInputStream in = null;
		// A leading 0x30 is treated as DER and only the long length form is accepted: for 30 82 03
		// A0 the length takes 2 bytes, 0x03A0 = 928, and the input must be exactly 932 bytes. A
		// short-form second byte such as 0x45 gives tl <= 0 and is rejected.
		if (cert[0] == 0x30) {
			int tl = (cert[1] & 0xFF) - 128;
			if (tl <= 0) {
				throw new CertificateException("Illegal code: 30 " + (cert[1] & 0xFF));
			}
			byte[] ltmp = new byte[tl];
			System.arraycopy(cert, 2, ltmp, 0, tl);
			// BigInteger reads the bytes as signed, so a length whose top bit is set becomes
			// negative and fails the check below.
			int length = new BigInteger(ltmp).intValue();
			if (length <= 0 || (length != (cert.length - 2 - tl))) {
				throw new CertificateException("Illegal length: " + length);
			}
			in = new ByteArrayInputStream(cert);
		} else {
			String head = "-----BEGIN CERTIFICATE-----";
			String tail = "-----END CERTIFICATE-----";
			String b64Cert = new String(cert);
			// Otherwise the bytes are read as Base64 text, with the PEM header and footer removed
			// first when present.
			if (b64Cert.indexOf(head) > -1) {
				b64Cert = b64Cert.replaceFirst(head, "").replaceFirst(tail, "");
			}
			byte[] certTmp = Base64.decode(b64Cert.trim());
			in = new ByteArrayInputStream(certTmp);
		}		
		// The factory is looked up by provider name, so the INFOSEC provider must already be
		// registered with Security.
		CertificateFactory cf = CertificateFactory.getInstance("X.509FX", "INFOSEC");
		return (X509Certificate) cf.generateCertificate(in);
	}
		
	/**
	 * Turns hex into bytes, Base64-encodes them, decrypts them with a fixed password and returns
	 * the result as hex; any exception yields an empty string.
	 */
	public static String dePk(String hex){
		try{
			return bytes2Hex(PrivateKeyUtil.decryptPrivateKey(Base64.encode(hex2Bytes(hex)), "<PRIVATE_KEY_PASSWORD_PLACEHOLDER>"));
		}catch (Exception e) {
			return "";
		}
	}

	/**
	 * Reads the certificate's encoded public key into SM2PublicKey and returns its getEncoded4ex
	 * form.
	 */
	public static byte[] getPubFromCert(byte[] decode) throws Exception{
		X509Certificate cer = generateCertificate(decode);
		
		byte[] pubtmp = cer.getPublicKey().getEncoded();
		SM2PublicKey pub = new SM2PublicKey(pubtmp);
		
		return pub.getEncoded4ex();
	}
	
	/**
	 * The alias is derived from the subject DN and the public key by PKCS10Utils.genAlias.
	 */
	public static String getAlaisFromCert(byte[] decode) throws Exception{
		X509Certificate cer = generateCertificate(decode);
		PublicKey pub = cer.getPublicKey();
		String dn = cer.getSubjectDN().getName();
		
		return PKCS10Utils.genAlias(dn, pub);
	}
	
	/**
	 * Lowercase, two digits per byte: {0x0A, (byte)0xFF} gives "0aff"; an empty array gives "".
	 */
	public static String bytes2Hex(byte[] buf) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	
	/**
	 * An empty string returns null; an odd-length string drops its last digit, so "abc" gives one
	 * byte, 0xAB. A non-hex digit throws NumberFormatException.
	 */
	public static byte[] hex2Bytes(String hexStr){
		if (hexStr.length() < 1){
			return null;
		}
		byte[] result = new byte[hexStr.length()/2];
		for (int i = 0; i < hexStr.length()/2; i++) {
			int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);
			int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}
	
	/**
	 * 优先读取filePath下的配置文件，如果不存在则读取config/的配置文件
	 */
	public static String getConfigFile(String filePath, String fileName){		
		String cf = filePath+"/"+fileName;
		File f = new File(cf);
		if(f.exists())
			return cf;
		
		// The fallback path is relative to the process working directory.
		return "config/"+fileName;
	}
	
    /**
     * Registers the Infosec provider, then prints the hex form of a fixed Base64 value.
     */
    public static void main(String[] args) {
		Security.addProvider(new InfosecProvider());
		try {
			System.out.println("--" + bytes2Hex(Base64.decode("Ov6OPkgyP8LVvFa1ZNu2vup6eDndUR4vlkIhuVY6xLI=")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
