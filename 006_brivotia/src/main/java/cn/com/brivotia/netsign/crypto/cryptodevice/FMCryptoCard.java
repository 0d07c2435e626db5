/*
 * Wraps a native card library, loaded once in the static initializer, behind the CryptoDevice
 * interface, and converts key pairs between the card's fixed-offset byte buffers and Java KeyPair
 * objects. exportKeyPair returns null until connectDevice has succeeded, because it checks the
 * shared static connected flag. Export parses the card's RSA or SM2 buffer, and import pads or
 * trims each component to fixed widths before the native import call. backup finds occupied slots
 * by trying to export each one, writes a header carrying a random value, and then RC4-encrypts one
 * text record per key. recover reads that header back, rebuilds the same key from the password and
 * imports each record again.
 */
package cn.com.brivotia.netsign.crypto.cryptodevice;

import cn.com.brivotia.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.crypto.util.RadomNumber;
import cn.com.brivotia.oscca.sm2.SM2;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;


public class FMCryptoCard extends CryptoDevice{

	
	static{
		System.loadLibrary("CryptoDeviceUtil");
	}
	
	
	//控制是否已连接设备 
	private static boolean connected = false;
	//Modulus最大长度   = 2048 bits;
	private static final int MAX_RSA_KEY_LENGTH = 256;
	//Prime   p最大长度 = 1024 bits
	private static final int MAX_RSA_KEY_P_LENGTH = 128;
	/**
	 * 备份和恢复的操作类型常量
	 */
	public static final int BOR_BACKUP           	   	= 1;
	public static final int BOR_RECOVER          		= 2;
	public static final int BOR_BACKUP_INIT      		= 3;
	public static final int BOR_RECOVER_INIT      	  	= 4;

	/**
	 * 进行口令修改的类型
	 * 1-- 操作员pin修改 / 2-- 管理员pin修改
	 */
	public static final int CHANGE_PIN_OPER              = 1;
	public static final int CHANGE_PIN_ADMIN             = 2;
	

	/**
	 * 删除 加密卡RSA 密钥对
	 */
	public static native int deleteRSAKeyPair(int keyindex);
	/**
	 * 删除 加密卡SM2 密钥对
	 */
	public static native int deleteSM2KeyPair(int keyindex);

	public static native String getDeviceInfo();
	
	/**
	 * Returns the raw buffer that parseRSAKeyPair decodes; a null or empty result is read as an
	 * empty slot.
	 */
	public static native byte[] exportRSAKeyPair(int keyindex);
	/**
	 * Receives components already sized by importKeyPair: the modulus, the padded exponent and the
	 * private exponent at the modulus byte length, and the five CRT values at half of it.
	 */
	public static native int importRSAKeyPair(int index, byte[] modulus, byte[] pubexp, byte[] prikexp, byte[] p, byte[] q, byte[] expp, byte[] expq, byte[] coefficient);


	/**
	 * Per parseSM2KeyPair, the buffer holds x, y and d as 32-byte fields at offsets 0, 32 and 64.
	 */
	public static native byte[] exportSM2KeyPair(int keyindex);
	public static native int importSM2KeyPair(int index, byte[] x, byte[] y, byte[] d);

	/**
	 * 打开设备
	 * @return 0 表示成功
	 */
	public static native int openDevice();
	public static native int closeDevice();


	/**
	 * 用户登录
	 * @param pin 用户口令
	 */
	public static native int userLogin(byte[] pin);

	public static native String getUserInfo();


	/**
	 * RSA 密钥生成
	 * @param index-密钥索引
	 * @param strong-密钥强度
	 */
	public static native int generateRSAKeyPair(int index, int strong);

	
	public static native int  generateECCKeyPair(int keyIndex);

	/**
	 * 备份和恢复 初始化
	 * @param operType 操作类型
	 * @return 设备状态
	 */
	public static native int[] backupOrRecover(int operType);

	public static native int setBackupFile(String backupFile);

	public static native String getBackupFile();

	public static native String getErrorInfo(int errCode);
	
	
	/**
	 * 进行 用户pin密码 的 修改
	 * @param cpType 口令类型 为管理员口令修改 还是 操作员口令修改
	 * CHANGE_PIN_OPER-- 操作员口令修改
	 * CHANGE_PIN_ADMIN-- 管理员口令修改
	 * @param oldPin-- 旧口令 
	 * @param newPin-- 新口令
	 */
	public static native int changeUserPin(int cpType,byte[] oldPin, byte[] newPin);

	

	/**
	 * Matches only the exact, case-sensitive strings RSA and SM2; any other type, including null,
	 * returns -1 without touching the card.
	 */
	@Override
	public int deleteKeyPair(int keyindex, String keytype) {
		if ("RSA".equals(keytype)) return deleteRSAKeyPair(keyindex);
		else if ("SM2".equals(keytype)) return deleteSM2KeyPair(keyindex);
		return -1;
	}

	/**
	 * 由公钥和私钥的 KeySpec 生成密钥对
	 * @param pubks -- public key spec
	 * @param priks -- private key spec
	 * @return KeyPair
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	private static KeyPair generateKeyPair(KeySpec pubks, KeySpec priks, String keyType) throws NoSuchAlgorithmException, InvalidKeySpecException{
		// One KeyFactory of the given algorithm builds both keys, so both specs must belong to
		// that algorithm or generation throws.
		KeyFactory kf = KeyFactory.getInstance(keyType);
		PublicKey pubk =  kf.generatePublic(pubks);
		PrivateKey prik = kf.generatePrivate(priks);
		return new KeyPair(pubk, prik);
	}
	
	
	/**
	 * Copies length bytes from pos and, when the first byte has its top bit set, puts a zero in
	 * front so that new BigInteger reads the value as positive: 0x80 0x01 becomes 0x00 0x80 0x01,
	 * which is 32769 rather than -32767.
	 */
	private static byte[] getRSAKeyPiece(byte[] bs, int pos, int length){
		byte[] tmp = new byte[length];
		System.arraycopy(bs,pos,tmp,0,length);
		if (tmp[0] < 0){  //最前面的符号位为1  转为正整数
			byte[] tmp2 = new byte[length+1];
			tmp2[0] = 0;
			System.arraycopy(tmp,0,tmp2,1,length);
			tmp = tmp2;
		}
		return tmp;
	}
	

	/**
	 * A plain copy with no sign handling, since the SM2 key classes store the fields as raw byte
	 * arrays and never as BigIntegers.
	 */
	private static byte[] getSM2KeyPiece(byte[] bs, int pos, int length){
		byte[] tmp = new byte[length];
		System.arraycopy(bs,pos,tmp,0,length);
		return tmp;
	}

	/**
	 * Reads the modulus at 0, the public exponent at 256 and the private exponent at 512, p and q
	 * at 768 and 896, and dp, dq and qInv at 1024, 1152 and 1280. Each piece is taken at the key's
	 * real length, so a shorter key sits left-aligned in its slots.
	 */
	private static KeyPair parseRSAKeyPair(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException{
		if (key == null || key.length == 0) return null;

		// 最后一字节为密钥长度 (以16字节为单位)
		int keyLength = key[key.length-1]*16;
		// For example, a last byte of 16 gives 256 bytes, a 2048-bit modulus with 128-byte primes;
		// 8 gives 128 bytes and 64-byte primes.
		byte[] m = getRSAKeyPiece(key,0, keyLength);    //Modulus
		byte[] e = getRSAKeyPiece(key,MAX_RSA_KEY_LENGTH, keyLength);  //exponent
		//剪掉exponent 后面的0
		e = trimAfter(e);
		// importKeyPair stores the exponent left-aligned and zero-padded, so after the trim 01 00
		// 01 followed by zeros becomes 01 00 01 and reads as 65537, not as a huge shifted value.
		RSAPublicKeySpec pubkSpec = new RSAPublicKeySpec(new BigInteger(m), new BigInteger(e));

		//private key
		byte[] d = getRSAKeyPiece(key,2* MAX_RSA_KEY_LENGTH, keyLength);   //private exponent
		byte[] p = getRSAKeyPiece(key,3* MAX_RSA_KEY_LENGTH, keyLength/2); //prime p
		byte[] q = getRSAKeyPiece(key,3* MAX_RSA_KEY_LENGTH + MAX_RSA_KEY_P_LENGTH, keyLength/2); //prime q
		byte[] dp = getRSAKeyPiece(key,4* MAX_RSA_KEY_LENGTH, keyLength /2);  //exponent of prime p
		byte[] dq = getRSAKeyPiece(key,4* MAX_RSA_KEY_LENGTH + MAX_RSA_KEY_P_LENGTH, keyLength /2);  //exponent of prime q
		byte[] qInv = getRSAKeyPiece(key,4* MAX_RSA_KEY_LENGTH + 2 * MAX_RSA_KEY_P_LENGTH, keyLength /2); //modular multiplicative inverse of prime q
		// The trimmed e from above is reused here, so the public and private specs share the same
		// exponent.
		RSAPrivateKeySpec prikSpec = new RSAPrivateCrtKeySpec(new BigInteger(m),new BigInteger(e),new BigInteger(d),new BigInteger(p),new BigInteger(q),new BigInteger(dp),new BigInteger(dq),new BigInteger(qInv));
		return generateKeyPair(pubkSpec, prikSpec,"RSA");
	}
	
	/**
	 * Reads fixed 32-byte fields whatever the buffer length; a buffer shorter than 96 bytes makes
	 * arraycopy throw, and exportKeyPair wraps that in an IllegalStateException.
	 */
	private static KeyPair parseSM2KeyPair(byte[] key){
		if (key == null || key.length == 0) return null;
		byte[] x = getSM2KeyPiece(key,0,32);
		byte[] y = getSM2KeyPiece(key,32,32);
		JCESM2PublicKey pubk = new JCESM2PublicKey();
		pubk.setX(x);
		pubk.setY(y);
		byte[] d = getSM2KeyPiece(key,64,32);
		JCESM2PrivateKey prik = new JCESM2PrivateKey();
		prik.setD(d);
		return new KeyPair(pubk, prik);
	}



	/*
	 * 去除 后面的0x00
	 */
	private static byte[] trimAfter(byte[] bs){
		// Scans back from the end to the last nonzero byte; an all-zero input leaves i at -1 and
		// yields an empty array.
		int i=bs.length-1;
		for(;i>=0;i--){
			if (bs[i] != (byte)0x00) break;
		}
		byte[] tmp = new byte[i+1];
		System.arraycopy(bs,0,tmp,0,i+1);
		return tmp;
	}


	@Override
	public synchronized int connectDevice() {
		// Calls openDevice only while the shared flag is false, so repeated calls return 0 without
		// reopening; a nonzero open result is returned and leaves the flag false, so a later call
		// retries.
		int result = 0;
		if (connected == false) {
			result = openDevice();
			if (result == 0) connected = true;
		}
		return result;
	}

	
	@Override
	public int disconnectDevice(){
		// Mirrors connectDevice: closeDevice runs only while connected, and the flag clears only
		// on a 0 result.
		int result = 0;
		if (connected == true){
			result = closeDevice();
			if (result == 0) connected = false;
		}
		return result;
	}


	@Override
	public KeyPair exportKeyPair(int keyindex, String type) {

		// Until a connect has succeeded, every slot reads as empty, which also makes
		// getAllExistKeyIndex return no indexes.
		if (!connected) return null;
		try{
			// A null type throws NullPointerException inside the try and comes out as
			// IllegalStateException; an unknown type falls through to null.
			if (type.equals("RSA")){
				byte[] key = exportRSAKeyPair(keyindex);
				return parseRSAKeyPair(key);
			} else if (type.equals("SM2")){
				byte[] key = exportSM2KeyPair(keyindex);
				return parseSM2KeyPair(key);
			}
		} catch(Exception e){
			e.printStackTrace();
			// Parse failures leave as unchecked exceptions, so getAllExistKeyIndex stops on them
			// instead of skipping the slot, and backup turns them into -1.
			throw new IllegalStateException(e);
		}
		return null;
	}



	/**
	 * Keys are made in software and then written to the slot through importKeyPair. An unknown
	 * type returns 0 without importing anything, and an RSA generator failure returns -1.
	 */
	@Override
	public int generateKeyPair(int keyindex, String keytype, int strong) {
		KeyPair kp = null;
		if ("RSA".equals(keytype)){
			try{
				// strong is passed to initialize as the RSA key size in bits.
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA","INFOSEC");
				kpg.initialize(strong);
				kp = kpg.generateKeyPair();
			} catch (Exception e){
				e.printStackTrace();
				return -1;
			}

		}
		if ("SM2".equals(keytype)){
			byte[] x = new byte[32];
			byte[] y = new byte[32];
			byte[] D = new byte[32];
			// The three 32-byte arrays are handed to genKeyPair to fill, since they are used right
			// after as d, x and y.
			SM2.genKeyPair(D, x, y);
			JCESM2PublicKey pubk = new JCESM2PublicKey();
			pubk.setX(x);
			pubk.setY(y);
			JCESM2PrivateKey prik = new JCESM2PrivateKey();
			prik.setD(D);
			kp = new KeyPair(pubk, prik);
		}
		if (kp != null) return importKeyPair(keyindex,kp);
		else return  0;
	}



	@Override
	public int getMaxKeyNumber(String keyType) {
		// Sets the slot ranges that getAllExistKeyIndex scans: indexes 0 to 767 for RSA, 0 to 63
		// for SM2, and none for any other type.
		if ("RSA".equals(keyType)) return 768;
		else if ("SM2".equals(keyType)) return 64;
		return 0;
	}


	/**
	 * 将 KeyPair 转换为 加密卡公私钥
	 */
	@Override
	public int importKeyPair(int keyindex, KeyPair kp) {
		// The public key's class picks the branch, and the private key is then cast to the
		// matching class, so a mismatched pair throws ClassCastException; unknown key classes
		// import nothing and return 0.
		PublicKey pubk  = kp.getPublic();
		if (pubk instanceof RSAPublicKey){
			RSAPrivateCrtKey prik = (RSAPrivateCrtKey)kp.getPrivate();
			// The modulus byte length is rounded down to even so that the halves are whole: a
			// 2048-bit modulus gives 256 and halves of 128, while a 2047-bit one gives 255 and
			// then 254.
			int mlength = prik.getModulus().bitLength()/8;
			if (mlength % 2 != 0) mlength--;
			// trimBefore drops BigInteger's leading sign byte, for example 257 bytes down to 256,
			// or pads shorter values with zeros on the left.
			byte n[] = trimBefore(prik.getModulus().toByteArray(),mlength);
			byte e[] = prik.getPublicExponent().toByteArray();
			// Unlike the other parts, the exponent is copied left-aligned into a zero-filled array
			// of modulus length, which is the layout that trimAfter in parseRSAKeyPair undoes.
			byte[] tmp = new byte[mlength];
			System.arraycopy(e, 0, tmp, 0, e.length);
			e = tmp;
			byte d[] = trimBefore(prik.getPrivateExponent().toByteArray(),mlength);
			byte p[] = trimBefore(prik.getPrimeP().toByteArray(),mlength /2);
			byte q[] = trimBefore(prik.getPrimeQ().toByteArray(),mlength /2);
			byte dp[] = trimBefore(prik.getPrimeExponentP().toByteArray(),mlength /2);
			byte dq[] = trimBefore(prik.getPrimeExponentQ().toByteArray(),mlength /2);
			byte qinv[] = trimBefore(prik.getCrtCoefficient().toByteArray(),mlength /2);

			return importRSAKeyPair(keyindex,n,e,d,p,q,dp,dq,qinv);
		}

		// The coordinates and d are forced to 32 bytes each, and both SM2 key class families are
		// handled the same way.
		if (pubk instanceof SM2PublicKey){
			SM2PublicKey sm2Pubk = (SM2PublicKey)kp.getPublic();
			byte[] x = trimBefore(sm2Pubk.getX(),32);
			byte[] y = trimBefore(sm2Pubk.getY(),32);
			SM2PrivateKey  prik = (SM2PrivateKey)kp.getPrivate();
			byte[] D = trimBefore(prik.getD(),32);
			return importSM2KeyPair(keyindex, x, y, D);
		} else if (pubk instanceof JCESM2PublicKey){
			JCESM2PublicKey sm2Pubk = (JCESM2PublicKey)kp.getPublic();
			byte[] x = trimBefore(sm2Pubk.getX(),32);
			byte[] y = trimBefore(sm2Pubk.getY(),32);
			JCESM2PrivateKey prik = (JCESM2PrivateKey)kp.getPrivate();
			byte[] D = trimBefore(prik.getD(),32);

			return importSM2KeyPair(keyindex, x, y, D);
		}
		return 0;
	}


	/**
	 * Right-aligns into exactly length bytes: longer input keeps its last length bytes, and
	 * shorter input gets zeros in front. For example, 33 bytes starting with 00 lose that byte,
	 * and 31 bytes gain one zero.
	 */
	private byte[] trimBefore(byte[] bs,int length){
		byte[] tmp = new byte[length];
		if (bs.length >= length) System.arraycopy(bs,bs.length-length,tmp,0,length);
		else System.arraycopy(bs,0,tmp,length-bs.length,bs.length);
		return tmp;
	}


	@Override
	public int[] getAllExistKeyIndex(String keyType) {
		// Tries exportKeyPair on every slot from 0 up to the type's maximum and counts a slot as
		// occupied when a pair comes back; the indexes are joined as a space-separated string and
		// parsed back in ascending order.
		int maxSize = getMaxKeyNumber(keyType);
		StringBuffer buf = new StringBuffer();
		for(int i=0;i<maxSize;i++){
			if (exportKeyPair(i,keyType) != null) buf.append(i).append(" ");
		}
		String ret = buf.toString().trim();
		if (ret.length() == 0) return new int[0];
		else{
			String[] pieces = ret.split(" ");
			int[] keys = new int[pieces.length];
			for(int i=0,length=keys.length;i<length;i++){
				keys[i] = Integer.parseInt(pieces[i]);
			}
			return keys;
		}
	}


	/**
	 * The file holds a 4-byte length and the 32-byte interleaved header, then a 4-byte length and
	 * the RC4 ciphertext for each key (RSA first, then SM2), then the doFinal output. One cipher
	 * runs across all records, so they must be decrypted in the same order with one continuing
	 * cipher, as recover does.
	 */
	@Override
	public int backup(String backupfile, String pwd) {
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(backupfile);
			//生成Key的长度为16字节的随机数
			byte[] rd = RadomNumber.getRandomBytes(16);
			//生成RC4密钥
			SecretKey key = generateEncKey(pwd, rd);
			// rd both feeds the key derivation and is stored in the header, so recover can rebuild
			// the key from the password and the file alone.
			byte[] kenc = encryptKey(rd);
			byte[] keylength = int2Bytes(kenc.length);
			out.write(keylength);
			out.write(kenc);
			out.flush();
			
			Cipher c = Cipher.getInstance("RC4","INFOSEC");
			c.init(Cipher.ENCRYPT_MODE, key);
			
			//遍历加密卡内RSA私钥
			int[] rsakeys = getAllExistKeyIndex("RSA");
			if (rsakeys != null && rsakeys.length > 0){
				for(int i=0;i<rsakeys.length;i++){
					KeyPair kp = exportKeyPair(rsakeys[i],"RSA");
					if (kp != null){
						String keystr = backupRSAKey(rsakeys[i],kp);
						if (keystr != null){
							byte[] encrypted = c.update(keystr.getBytes());
							out.write(int2Bytes(encrypted.length));
							out.write(encrypted);
							out.flush();
						}
					}
				}
			}
			//遍历加密卡内SM2私钥
			int[] sm2keys = getAllExistKeyIndex("SM2");
			if (sm2keys != null && sm2keys.length > 0){
				for (int i=0;i<sm2keys.length;i++){
					KeyPair kp = exportKeyPair(sm2keys[i],"SM2");
					if (kp != null){
						String keystr = backupSM2Key(sm2keys[i],kp);
						if (keystr != null){
							byte[] encrypted = c.update(keystr.getBytes());
							out.write(int2Bytes(encrypted.length));
							out.write(encrypted);
							out.flush();
						}
					}
				}
			}

			byte[] encrypted = c.doFinal();
			out.write(encrypted);
			out.flush();
		} catch (Exception e){
			e.printStackTrace();
			// Any failure, including a key that fails to export, returns -1 and leaves whatever
			// was already written in the file.
			return -1;
		} finally{
			// This also runs when opening the file failed; out is then null and the resulting
			// exception is caught and ignored.
			try{out.close();}catch(Exception e){}
		}
		return 0;
	}
	
	/**
	 * 根据口令字生成用于加密的对称密钥
	 */
	private SecretKey generateEncKey(String pwd, byte[] random){
		// The key is the MD5 of the password's default-charset bytes followed by the random bytes,
		// which gives a 16-byte RC4 key. A null password hashes only the random bytes, and a
		// digest failure returns null.
		byte[] tmp = null;
		if (pwd != null){
			byte[] pwdbs = pwd.getBytes();
			tmp = new byte[pwdbs.length + random.length];
			System.arraycopy(pwdbs,0,tmp,0,pwdbs.length);
			System.arraycopy(random,0,tmp,pwdbs.length,random.length);
		} else tmp = random;
		
		/*
		 * 对口令和随机数做MD5摘要, 得到16个字节的RC4密钥
		*/
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] keyData = md.digest(tmp);
			return new SecretKeySpec(keyData, "RC4");
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	private byte[] encryptKey(byte[] keydata){
		//将随机数的每个字节与一个随机盐字节交错存放
		byte[] salt = RadomNumber.getRandomBytes(keydata.length);
		// The output is twice as long, with rd at even positions and fresh random bytes at odd
		// ones: 16 bytes in give 32 out, and recoverEncKey keeps only the even positions.
		byte[] enc = new byte[keydata.length*2];
		for(int i=0;i<keydata.length;i++){
			enc[i*2] = keydata[i];
			enc[i*2+1] = salt[i];
		}
		return enc;
	}

	
	/**
	 * Builds the text RSA:index, then the Base64 X.509 public key and the Base64 PKCS#8 private
	 * key, all joined by colons; these four fields are what recoverRSAKey expects.
	 */
	private String backupRSAKey(int index, KeyPair kp){
		try{
			StringBuffer buf = new StringBuffer();
			buf.append("RSA").append(":").append(index).append(":");
			RSAPublicKey pubk = (RSAPublicKey)kp.getPublic();
			buf.append(Base64.encode(pubk.getEncoded())).append(":");
			RSAPrivateKey prik = (RSAPrivateKey)kp.getPrivate();
			buf.append(Base64.encode(prik.getEncoded()));
			return buf.toString();
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	private String backupSM2Key(int index, KeyPair kp){
		try{
			StringBuffer buf = new StringBuffer();
			// SM2 records carry five fields: type, index, then Base64 x, y and d.
			buf.append("SM2").append(":").append(index).append(":");
			byte[] x = null;
			byte[] y = null;
			byte[] d = null;
			if (kp.getPublic() instanceof SM2PublicKey){
				SM2PublicKey pubk = (SM2PublicKey)kp.getPublic();
				x = pubk.getX();
				y = pubk.getY();
				SM2PrivateKey prik = (SM2PrivateKey)kp.getPrivate();
				d = prik.getD();
			}
			if (kp.getPublic() instanceof JCESM2PublicKey){
				JCESM2PublicKey pubk = (JCESM2PublicKey)kp.getPublic();
				x = pubk.getX();
				y = pubk.getY();
				JCESM2PrivateKey prik = (JCESM2PrivateKey)kp.getPrivate();
				d = prik.getD();
			}
			buf.append(Base64.encode(x)).append(":");
			buf.append(Base64.encode(y)).append(":");
			buf.append(Base64.encode(d));
			return buf.toString();
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	
	
	@Override
	public int recover(String backupfile, String pwd) {
		byte[] lengthbs = new byte[4];
		FileInputStream in = null;
		try{
			in = new FileInputStream(backupfile);
			
			SecretKey enckey = recoverEncKey(in, pwd);
			Cipher c = Cipher.getInstance("RC4", "INFOSEC");
			c.init(Cipher.DECRYPT_MODE, enckey);


			while(in.read(lengthbs) == 4){
				int keylength = CryptoUtil.bytes2Int(lengthbs, false);
				byte[] enckeyinfo = new byte[keylength];
				in.read(enckeyinfo);
				//获取密钥信息, 信息格式为 [类型:密钥ID:公钥:私钥]

				String keyinfo = new String(c.update(enckeyinfo));

				// Decrypted text that starts with neither type name, as a wrong password typically
				// produces, stops recovery with -2; keys imported before that stay on the card.
				if (keyinfo.startsWith("RSA")){
					DeviceKeyPair dkp = recoverRSAKey(keyinfo);
					if (dkp != null){
						// A negative import result stops recovery with that code; records that
						// fail to parse come back null and are skipped.
						int ret = importKeyPair(dkp.keyIndex, dkp.keyPair);
						if (ret < 0){
							System.out.println("Import RSA key["+ dkp.keyIndex + "] failed:" +ret );
							return ret;
						}
					}
				}
				else if (keyinfo.startsWith("SM2")){
					DeviceKeyPair dkp = recoverSM2Key(keyinfo);

					if (dkp != null){
						int ret = importKeyPair(dkp.keyIndex, dkp.keyPair);
						if (ret < 0){
							System.out.println("Import SM2 key["+ dkp.keyIndex + "] failed:" +ret );
							return ret;
						}
					}
				} else{
					System.out.println("Recover crypto card error: unknown key type , wrong password or backup file damaged.");
					return -2;
				}

			}
			return 0;
		} catch (Exception e){
			e.printStackTrace();
			return -1;
		} finally{
			if (in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	

	
	private DeviceKeyPair recoverSM2Key(String keyinfo){
		String[] pieces = keyinfo.split(":");
		// Any field count other than five gives null, so the record is skipped; a non-numeric
		// index throws outside the try and reaches recover's catch, giving -1.
		if (pieces.length != 5) return null;
		DeviceKeyPair dkp = new DeviceKeyPair();
		dkp.keyType = pieces[0];
		dkp.keyIndex = Integer.parseInt(pieces[1]);
		try{
			byte[] x = Base64.decode(pieces[2]);
			byte[] y = Base64.decode(pieces[3]);
			JCESM2PublicKey pubk = new JCESM2PublicKey();
			pubk.setX(x);
			pubk.setY(y);
			byte[] d = Base64.decode(pieces[4]);
			JCESM2PrivateKey prik = new JCESM2PrivateKey();
			prik.setD(d);
			KeyPair kp = new KeyPair(pubk,prik);
			dkp.keyPair = kp;
			return dkp;
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	private DeviceKeyPair recoverRSAKey(String keyinfo){
		String[] pieces = keyinfo.split(":");
		// Needs exactly four fields; the decoded private key is later cast to RSAPrivateCrtKey by
		// importKeyPair.
		if (pieces.length != 4) return null;
		DeviceKeyPair dkp = new DeviceKeyPair();
		dkp.keyType = pieces[0];
		dkp.keyIndex = Integer.parseInt(pieces[1]);
		try{
			KeyFactory kf = KeyFactory.getInstance("RSA");
			
			byte[] pubkEncoded = Base64.decode(pieces[2]);
			EncodedKeySpec eks = new X509EncodedKeySpec(pubkEncoded);
			PublicKey pubk= kf.generatePublic(eks);
			
			byte[] prikEncoded = Base64.decode(pieces[3]);
			PKCS8EncodedKeySpec p8ks = new PKCS8EncodedKeySpec(prikEncoded);
			PrivateKey prik = kf.generatePrivate(p8ks);
			
			KeyPair kp = new KeyPair(pubk,prik);
			dkp.keyPair = kp;
			return dkp;
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Reads the header that backup wrote, a length and then the interleaved bytes, and keeps the
	 * even positions to get rd back: 32 header bytes yield 16. Any failure returns null.
	 */
	private SecretKey recoverEncKey(InputStream in, String pwd){
		try{
			byte[] lbs = new byte[4];
			in.read(lbs);
			int keylength = CryptoUtil.bytes2Int(lbs, false);
			byte[] tmp = new byte[keylength];
			in.read(tmp);
			byte[] rd = new byte[tmp.length/2];
			for(int i=0;i<rd.length;i++){
				rd[i] = tmp[i*2];
			}
			return generateEncKey(pwd, rd);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Pads CryptoUtil's output with zeros on the left to a fixed 4 bytes, so that every length
	 * prefix is exactly the 4 bytes recover reads.
	 */
	private byte[] int2Bytes(int i){
		byte[] tmp = CryptoUtil.int2Bytes(i);
		byte[] bs = new byte[4];
		System.arraycopy(tmp, 0, bs, 4-tmp.length, tmp.length);
		return bs;
	}
	
	
	/**
	 * Connects to the card, then sets and prints the backup file path through the native calls.
	 */
	public static void main(String[] args) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException{
		FMCryptoCard cc = new FMCryptoCard();
		cc.connectDevice();
		setBackupFile("/tmp/fmbackupfile.txt");
		System.out.println(getBackupFile());
	}

}
