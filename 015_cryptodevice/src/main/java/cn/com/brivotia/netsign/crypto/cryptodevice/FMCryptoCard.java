/*
 * Implements the device contract over a native library, choosing native functions by the exact
 * names "RSA" and "SM2". Java key objects are converted to and from fixed-width byte arrays.
 * Backup probes every slot, exports the keys it finds, turns each into a text record and encrypts
 * all records as one RC4 stream keyed from MD5 of the password plus random bytes. Recover rebuilds
 * that key from the file header, decrypts the records in order and imports each key into its
 * recorded index. Connection state is one static flag, and exports return null until connectDevice
 * succeeds.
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

import sun.security.rsa.RSAKeyPairGenerator;

public class FMCryptoCard extends CryptoDevice{
	/**
	 * Native entry points from the library loaded in the static block; connect, delete and import
	 * pass their int results straight back to callers.
	 */
	public native static int openDevice();
	public native static int closeDevice();
	public native static int generateRSAKeyPair(int index, int strength);
	public native static int generateECCKeyPair(int index);
	public native static int importRSAKeyPair(int n_len, byte[] n, byte[] s_mod_e, byte[] d, byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qinv);
	public native static int importSM2KeyPair(int d_len, byte[] wx, byte[] wy, byte[] d);
	public native static byte[] exportRSAKeyPair(int index);
	public native static byte[] exportSM2KeyPair(int index);
	public native static int deleteRSAKeyPair(int index);
	public native static int deleteSM2KeyPair(int index);
	public native static int [] backupOrRecover(int type);
	public native static int setBackupFile(String file);
	public native static String getBackupFile();
	public native static String getUserInfo();
	public native static String getDeviceInfo();
	public native static String getErrorInfo(int errorCode);
	public native static int changeUserPin(int type, byte[] oldPwd, byte[] newPwd);
	public native static int userLogin(byte[] pin);
	
	/**
	 * Byte width of each full-length slot in an exported RSA blob, used as the offset step in
	 * parseRSAKeyPair.
	 */
	private static final int MAX_RSA_KEY_LENGTH = 256;
	/**
	 * Byte width of each half-length slot (p, q, dp, dq) in an exported RSA blob.
	 */
	private static final int MAX_RSA_KEY_P_LENGTH = 128;
	
	public static final int BOR_BACKUP = 1;
	public static final int BOR_RECOVER = 2;
	public static final int BOR_BACKUP_INIT = 3;
	public static final int BOR_RECOVER_INIT = 4;
	public static final int CHANGE_PIN_OPER = 1;
	public static final int CHANGE_PIN_ADMIN = 2;

	/**
	 * Any other name, including null, returns -1 without calling the device.
	 */
	public int deleteKeyPair(int index, String alg) {
		if("RSA".equals(alg)){
			return deleteRSAKeyPair(index);
		}
		if("SM2".equals(alg)){
			return deleteSM2KeyPair(index);
		}
		return -1;
	}
	
	private static KeyPair generateKeyPair(KeySpec pubks, KeySpec priks, String keyType) throws NoSuchAlgorithmException, InvalidKeySpecException{
		KeyFactory kf = KeyFactory.getInstance(keyType);
		PublicKey pubk = kf.generatePublic(pubks);
		PrivateKey prik = kf.generatePrivate(priks);
		return new KeyPair(pubk, prik);
	}
	
	/**
	 * Copies length bytes from pos and prepends a zero when the high bit is set, so new BigInteger
	 * reads the value as positive; e.g. a piece starting 0x80 becomes 0x00 0x80 ... with length+1
	 * bytes.
	 */
	private static byte[] getRSAKeyPiece(byte[] bs, int pos, int length){
		byte[] tmp = new byte[length];
		System.arraycopy(bs, pos, tmp, 0, length);
		if(tmp[0] < 0){
			byte[] tmp2 = new byte[length+1];
			tmp2[0] = 0;
			System.arraycopy(tmp, 0, tmp2, 1, length);
			tmp = tmp2;
		}
		return tmp;
	}
	
	/**
	 * Plain slot copy; SM2 values go to setters as raw bytes, so no sign byte is added.
	 */
	private static byte[] getSM2KeyPiece(byte[] bs, int pos, int length){
		byte[] tmp = new byte[length];
		System.arraycopy(bs, pos, tmp, 0, length);
		return tmp;
	}
	
	/**
	 * Reads the card's RSA blob: modulus at 0, public exponent at 256, private exponent at 512,
	 * then p, q, dp, dq and qInv from 768 in steps of 128, each read from the front of its slot.
	 * Null or empty input returns null.
	 */
	private static KeyPair parseRSAKeyPair(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException{
		if(key == null || key.length == 0)
			return null;
		//The last byte holds the modulus length in units of 16 bytes.
		int keyLength = key[key.length -1]*16;
		//Parse public key
		byte[] m = getRSAKeyPiece(key, 0, keyLength);
		// The exponent sits left-aligned with zero padding after it, so trailing zeros are cut
		// first; e.g. 01 00 01 00 00 ... becomes 01 00 01, which is 65537.
		byte[] e = getRSAKeyPiece(key, MAX_RSA_KEY_LENGTH, keyLength);
		e = trimAfter(e);
		RSAPublicKeySpec pubkSpec = new RSAPublicKeySpec(new BigInteger(m), new BigInteger(e));
		//Parse private key.
		byte[] d = getRSAKeyPiece(key, MAX_RSA_KEY_LENGTH*2, keyLength);
		// With a last byte of 16 the modulus is 256 bytes, so p is read as 128 bytes at 768 and q
		// as 128 bytes at 896.
		byte[] p = getRSAKeyPiece(key, MAX_RSA_KEY_LENGTH*3, keyLength/2);
		byte[] q = getRSAKeyPiece(key, MAX_RSA_KEY_LENGTH*3+MAX_RSA_KEY_P_LENGTH, keyLength/2);
		byte[] dp = getRSAKeyPiece(key, MAX_RSA_KEY_LENGTH*4, keyLength/2);
		byte[] dq = getRSAKeyPiece(key, MAX_RSA_KEY_LENGTH*4+MAX_RSA_KEY_P_LENGTH, keyLength/2);
		byte[] qInv = getRSAKeyPiece(key, MAX_RSA_KEY_LENGTH*5, keyLength/2);
		RSAPrivateKeySpec prikSpec = new RSAPrivateCrtKeySpec(new BigInteger(m), new BigInteger(e), 
				new BigInteger(d), new BigInteger(p), new BigInteger(q), new BigInteger(dp), new BigInteger(dq), new BigInteger(qInv));
		//Parse the keypair.
		new RSAKeyPairGenerator(); 
		return generateKeyPair(pubkSpec, prikSpec, "RSA");
	}
	
	/**
	 * The SM2 blob holds x at 0, y at 32 and d at 64, each 32 bytes with no length byte, so it
	 * must hold at least 96 bytes or arraycopy throws.
	 */
	private static KeyPair parseSM2KeyPair(byte[] key){
		if(key == null || key.length == 0)
			return null;
		//Parse the public key.
		byte[] x = getSM2KeyPiece(key, 0, 32);
		byte[] y = getSM2KeyPiece(key, 32, 32);
		JCESM2PublicKey pubk = new JCESM2PublicKey();
		pubk.setX(x);
		pubk.setY(y);
		//Parse the private key.
		byte[] d = getSM2KeyPiece(key, 64, 32);
		JCESM2PrivateKey prik = new JCESM2PrivateKey();
		prik.setD(d);
		
		return new KeyPair(pubk, prik);
	}
	
	/**
	 * Scans back from the end over zero bytes; an all-zero array leaves i at -1 and yields an
	 * empty array.
	 */
	private static byte[] trimAfter(byte[] bs){
		int i = 0;
		for(i = bs.length-1;i>=0 && bs[i] == 0; i--);
		byte[] tmp = new byte[i+1];
		System.arraycopy(bs, 0, tmp, 0, i+1);
		return tmp;
	}
	
	/**
	 * Opens the device only while the shared flag is false, so a repeat call returns 0 without
	 * reopening; a non-zero native result leaves the flag false.
	 */
	public synchronized int connectDevice() {
		int result = 0;
		if(!connected){
			result = openDevice();
			if(result == 0)
				connected = true;
		}
		return result;
	}

	/**
	 * Closes only when connected and clears the flag only on a 0 result.
	 */
	public int disconnectDevice() {
		int result = 0;
		if(connected){
			result = closeDevice();
			if(result == 0)
				connected = false;
		}
		return result;
	}

	/**
	 * Set when an export throws and cleared only at the start of backup, which returns -1 if any
	 * export in that run failed.
	 */
	private boolean exportFailed = false;

	/**
	 * Returns null when disconnected, for an unknown or null type, for an empty native result and
	 * on any exception. Only the exception case sets exportFailed, which lets backup tell a failed
	 * read from an absent key.
	 */
	public KeyPair exportKeyPair(int keyindex, String type) {
		if(!connected)
			return null;
		try{
			if(type.equals("RSA")){
				byte[] key = FMCryptoCard.exportRSAKeyPair(keyindex);
				return parseRSAKeyPair(key);
			}else if(type.equals("SM2")){
				byte[] key = exportSM2KeyPair(keyindex);
				return parseSM2KeyPair(key);
			}
			return null;
		}catch(Exception e){
			e.printStackTrace();
			exportFailed = true;
			return null;
		}
	}

	/**
	 * Generates the pair in software and stores it with importKeyPair, returning that result. RSA
	 * uses strongthen as the key size and returns -1 if generation fails. SM2 ignores strongthen,
	 * and any other name returns 0 with nothing done.
	 */
	public int generateKeyPair(int index, String alg, int strongthen) {
		KeyPair kp = null;
		if("RSA".equals(alg)){
			try {
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "INFOSEC");
				kpg.initialize(strongthen);
				kp = kpg.generateKeyPair();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} 
		}
		if("SM2".equals(alg)){
			// Buffers are 32 bytes, the width importKeyPair pads SM2 values to.
			byte[] x = new byte[32];
			byte[] y = new byte[32];
			byte[] D = new byte[32];
			SM2.genKeyPair(D, x, y);
			JCESM2PublicKey pubk = new JCESM2PublicKey();
			pubk.setX(x);
			pubk.setY(y);
			JCESM2PrivateKey prik = new JCESM2PrivateKey();
			prik.setD(D);
			kp = new KeyPair(pubk, prik);
		}
		if(kp != null){
			return importKeyPair(index, kp);
		}
		return 0;
	}
	
	/**
	 * These are the fixed probe ranges used by getAllExistKeyIndex; any other name gives 0, so the
	 * probe is empty.
	 */
	public int getMaxKeyNumber(String alg){
		if("RSA".equals(alg))
			return 768;
		if("SM2".equals(alg))
			return 64;
		return 0;
	}

	/**
	 * RSA keys must carry an RSAPrivateCrtKey or the cast throws. SM2 keys of either class have x,
	 * y and d padded to 32 bytes. An unrecognized public-key class returns 0 with nothing
	 * imported.
	 */
	public int importKeyPair(int index, KeyPair kp) {
		PublicKey pubk = kp.getPublic();
		if(pubk instanceof RSAPublicKey){
			RSAPrivateCrtKey prik = (RSAPrivateCrtKey) kp.getPrivate();
			// Rounded down to an even count so the CRT pieces are exactly half; a 2048-bit modulus
			// gives 256 bytes and 128-byte halves.
			int mlength = prik.getModulus().bitLength()/8;
			if(mlength % 2 != 0)
				mlength--;
			// toByteArray may add a leading sign byte (257 bytes for a 2048-bit modulus), which
			// trimBefore drops.
			byte[] n = trimBefore(prik.getModulus().toByteArray(), mlength);
			byte[] e = prik.getPublicExponent().toByteArray();
			// Left-aligned and zero-padded, the layout parseRSAKeyPair undoes with trimAfter; e.g.
			// 65537 becomes 01 00 01 plus 253 zeros for a 256-byte modulus. The encoded exponent
			// must not exceed mlength bytes.
			byte[] tmp = new byte[mlength];
			System.arraycopy(e, 0, tmp, 0, e.length);
			e = tmp;
			byte[] d = trimBefore(prik.getPrivateExponent().toByteArray(), mlength);
			byte[] p = trimBefore(prik.getPrimeP().toByteArray(), mlength/2);
			byte[] q = trimBefore(prik.getPrimeQ().toByteArray(), mlength/2);
			byte[] dp = trimBefore(prik.getPrimeExponentP().toByteArray(), mlength/2);
			byte[] dq = trimBefore(prik.getPrimeExponentQ().toByteArray(), mlength/2);
			byte[] qinv = trimBefore(prik.getCrtCoefficient().toByteArray(), mlength/2);
			return importRSAKeyPair(index, n, e, d, p, q, dp, dq, qinv);
		}
		if(pubk instanceof SM2PublicKey){
			SM2PublicKey sm2Pubk = (SM2PublicKey) kp.getPublic();
			byte[] x = trimBefore(sm2Pubk.getX(), 32);
			byte[] y = trimBefore(sm2Pubk.getY(), 32);
			SM2PrivateKey prik = (SM2PrivateKey) kp.getPrivate();
			byte[] D = trimBefore(prik.getD(), 32);
			return importSM2KeyPair(index, x, y, D);
		}
		if(pubk instanceof JCESM2PublicKey){
			JCESM2PublicKey sm2Pubk = (JCESM2PublicKey) kp.getPublic();
			byte[] x = trimBefore(sm2Pubk.getX(), 32);
			byte[] y = trimBefore(sm2Pubk.getY(), 32);
			JCESM2PrivateKey prik = (JCESM2PrivateKey) kp.getPrivate();
			byte[] D = trimBefore(prik.getD(), 32);
			return importSM2KeyPair(index, x, y, D);
		}
		return 0;
	}
	
	/**
	 * Right-aligns bs in length bytes: longer input loses leading bytes and shorter input gets
	 * leading zeros. E.g. 257 bytes trimmed to 256 keeps bs[1..256], and 3 bytes padded to 32 land
	 * at positions 29 to 31.
	 */
	private byte[] trimBefore(byte[] bs, int length){
		byte[] tmp = new byte[length];
		int n = Math.min(bs.length, length);
		System.arraycopy(bs, bs.length-n, tmp, length-n, n);
		return tmp;
	}

	/**
	 * Tries exportKeyPair on every index below getMaxKeyNumber and keeps those returning a pair,
	 * so results come out ascending. When disconnected, for an unknown name or with no keys, the
	 * result is an empty array.
	 */
	public int[] getAllExistKeyIndex(String alg) {
		int maxSize = getMaxKeyNumber(alg);
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < maxSize; i++){
			if(exportKeyPair(i, alg) != null){
				buf.append(i).append(" ");
			}
		}
		String ret = buf.toString().trim();
		if(ret.length() == 0)
			return new int[0];
		String[] pieces = ret.split(" ");
		int [] keys = new int[pieces.length];
		for(int i = 0, length = keys.length; i < length; i++){
			keys[i] = Integer.parseInt(pieces[i]);
		}
		return keys;
	}

	/**
	 * The file holds a 4-byte length and the header, then a 4-byte length and encrypted record for
	 * each RSA key and then each SM2 key, then the doFinal output. Returns -1 on any exception or
	 * failed export, else 0.
	 */
	public int backup(String backupfile, String pwd) {
		// Cleared so only exports from this run decide the result.
		exportFailed = false;
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(backupfile);
			byte[] rd = RadomNumber.getRandomBytes(16);
			// The same 16 random bytes derive the key and go into the header, so recover can
			// rebuild the key from the file and password.
			SecretKey key = generateEncKey(pwd, rd);
			byte[] kenc = encryptKey(rd);
			byte[] keylength = int2Bytes(kenc.length);
			out.write(keylength);
			out.write(kenc);
			out.flush();
			// One cipher encrypts every record as a single continuing stream, so recover must
			// decrypt them in the same order with one instance.
			Cipher c = Cipher.getInstance("RC4", "INFOSEC");
			c.init(Cipher.ENCRYPT_MODE, key);
			int[] rsakeys = getAllExistKeyIndex("RSA");
			if(rsakeys != null && rsakeys.length > 0){
				for(int i = 0; i < rsakeys.length; i++){
					KeyPair kp = exportKeyPair(rsakeys[i], "RSA");
					if(kp != null){
						String keystr = backupRSAKey(rsakeys[i], kp);
						if(keystr != null){
							byte[] encrypted = c.update(keystr.getBytes());
							out.write(int2Bytes(encrypted.length));
							out.write(encrypted);
							out.flush();
						}
					}
				}
			}
			
			int[] sm2keys = getAllExistKeyIndex("SM2");
			if(sm2keys != null && sm2keys.length > 0){
				for(int i = 0; i < sm2keys.length; i++){
					KeyPair kp = exportKeyPair(sm2keys[i], "SM2");
					if(kp != null){
						String keystr = backupSM2Key(sm2keys[i], kp);
						if(keystr != null){
							byte[] encrypted = c.update(keystr.getBytes());
							out.write(int2Bytes(encrypted.length));
							out.write(encrypted);
							out.flush();
						}
					}
				}
			}
			// Checked after both loops, so an export failure returns -1 after records were written
			// and skips doFinal.
			if(exportFailed)
				return -1;
			byte[] encrypted = c.doFinal();
			out.write(encrypted);
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}finally{
			try{
				out.close();
			}catch(Exception e){
				//Do nothing.
			}
		}
		return 0;
	}
	
	/**
	 * Takes the MD5 digest of the password bytes followed by the random bytes, or of the random
	 * bytes alone when pwd is null, giving a 16-byte RC4 key. getBytes uses the default charset,
	 * so backup and recover must share it. Returns null if MD5 is unavailable.
	 */
	private SecretKey generateEncKey(String pwd, byte[] random){
		byte[] tmp = (byte[]) null;
		if(pwd != null){
			byte[] pwdbs = pwd.getBytes();
			tmp = new byte[pwdbs.length+random.length];
			System.arraycopy(pwdbs, 0, tmp, 0, pwdbs.length);
			System.arraycopy(random, 0, tmp, pwdbs.length, random.length);
		}else{
			tmp = random;
		}
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] keyData = md.digest(tmp);
			SecretKey key = new SecretKeySpec(keyData, "RC4");
			return key;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Stores keydata[i] at position 2i and a fresh random byte at 2i+1, so 16 bytes become 32;
	 * recoverEncKey reads back the even positions.
	 */
	private byte[] encryptKey(byte[] keydata){
		byte[] salt = RadomNumber.getRandomBytes(keydata.length);
		byte[] enc = new byte[keydata.length*2];
		for(int i = 0; i < keydata.length; i++){
			enc[i * 2] = keydata[i];
			enc[i * 2 + 1] = salt[i];
		}
		return enc;
	}
	
	/**
	 * Builds RSA:index:public:private, with the X.509 and PKCS#8 encodings in Base64, the four
	 * fields recoverRSAKey expects. Returns null on any exception, and backup then skips the key.
	 */
	private String backupRSAKey(int index, KeyPair kp){
		try{
			StringBuffer buf = new StringBuffer();
			buf.append("RSA:").append(index).append(":");
			RSAPublicKey pubk = (RSAPublicKey) kp.getPublic();
			buf.append(Base64.encode(pubk.getEncoded())).append(":");
			RSAPrivateKey prik = (RSAPrivateKey) kp.getPrivate();
			buf.append(Base64.encode(prik.getEncoded()));
			return buf.toString();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds SM2:index:x:y:d from raw Base64 values, the five fields recoverSM2Key expects.
	 */
	private String backupSM2Key(int index, KeyPair kp){
		try{
			StringBuffer buf = new StringBuffer();
			buf.append("SM2:").append(index).append(":");
			byte[] x = (byte[]) null;
			byte[] y = (byte[]) null;
			byte[] d = (byte[]) null;
			
			if(kp.getPublic() instanceof SM2PublicKey){
				SM2PublicKey pubk = (SM2PublicKey) kp.getPublic();
				x = pubk.getX();
				y = pubk.getY();
				SM2PrivateKey prik = (SM2PrivateKey) kp.getPrivate();
				d = prik.getD();
			}
			if(kp.getPublic() instanceof JCESM2PublicKey){
				JCESM2PublicKey pubk = (JCESM2PublicKey) kp.getPublic();
				x = pubk.getX();
				y = pubk.getY();
				JCESM2PrivateKey prik = (JCESM2PrivateKey) kp.getPrivate();
				d = prik.getD();
			}
			buf.append(Base64.encode(x)).append(":");
			buf.append(Base64.encode(y)).append(":");
			buf.append(Base64.encode(d));
			return buf.toString();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loops until a read returns fewer than 4 length bytes, then returns 0. Returns the import
	 * result if an import is negative, -2 for a record starting with neither tag, and -1 on any
	 * exception. Records that fail to parse are skipped.
	 */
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
				// A wrong key gives text that normally starts with neither tag, ending in -2.
				String keyinfo =  new String(c.update(enckeyinfo));
				if(keyinfo.startsWith("RSA")){
					DeviceKeyPair dkp = recoverRSAKey(keyinfo);
					if(dkp != null){
						int ret = importKeyPair(dkp.keyIndex, dkp.keyPair);
						if(ret < 0){
							System.out.println("Import RSA key["+dkp.keyIndex+"] failed:"+ret);
							return ret;
						}
					}
				}else if(keyinfo.startsWith("SM2")){
					DeviceKeyPair dkp = recoverSM2Key(keyinfo);
					if(dkp != null){
						int ret = importKeyPair(dkp.keyIndex, dkp.keyPair);
						if(ret < 0){
							System.out.println("Import SM2 key["+dkp.keyIndex+"] failed:"+ret);
							return ret;
						}
					}
				}else{
					System.out.println("Recover crypto card error: unknown key type , wrong password or backup file damaged.");
					return -2;
				}
			}
			return 0;
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}finally{
			if(in != null)
				try{
					in.close();
				}catch(IOException e){
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * A field count other than five or a decode failure returns null; a non-numeric index throws
	 * to recover, since parsing it sits outside the try.
	 */
	private DeviceKeyPair recoverSM2Key(String keyinfo) {
		String[] pieces = keyinfo.split(":");
		if(pieces.length != 5)
			return null;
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
			KeyPair kp = new KeyPair(pubk, prik);
			dkp.keyPair = kp;
			return dkp;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Needs exactly four fields and decodes both keys through the RSA KeyFactory. A non-numeric
	 * index throws to the caller.
	 */
	private DeviceKeyPair recoverRSAKey(String keyinfo) {
		String[] pieces = keyinfo.split(":");
		if(pieces.length != 4)
			return null;
		DeviceKeyPair dkp = new DeviceKeyPair();
		dkp.keyType = pieces[0];
		dkp.keyIndex = Integer.parseInt(pieces[1]);
		try{
			KeyFactory kf = KeyFactory.getInstance("RSA");
			byte[] pubkEncoded = Base64.decode(pieces[2]);
			EncodedKeySpec eks = new X509EncodedKeySpec(pubkEncoded);
			PublicKey pubk = kf.generatePublic(eks);
			byte[] prikEncoded = Base64.decode(pieces[3]);
			PKCS8EncodedKeySpec p8ks = new PKCS8EncodedKeySpec(prikEncoded);
			PrivateKey prik = kf.generatePrivate(p8ks);
			KeyPair kp = new KeyPair(pubk, prik);
			dkp.keyPair = kp;
			return dkp;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the 4-byte length and that many bytes, then keeps the even-indexed bytes; 32 bytes
	 * give back the 16 random bytes. Returns null on any exception.
	 */
	private SecretKey recoverEncKey(InputStream in, String pwd){
		try{
			byte[] lbs = new byte[4];
			in.read(lbs);
			int keylength = CryptoUtil.bytes2Int(lbs, false);
			byte[] tmp = new byte[keylength];
			in.read(tmp);
			byte[] rd = new byte[tmp.length/2];
			for(int i = 0; i < rd.length; i++){
				rd[i] = tmp[i*2];
			}
			return generateEncKey(pwd, rd);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Left-pads the CryptoUtil result to 4 bytes; that result must not exceed 4 bytes.
	 */
	private byte[] int2Bytes(int i){
		byte[] tmp = CryptoUtil.int2Bytes(i);
		byte[] bs = new byte[4];
		System.arraycopy(tmp, 0, bs, 4-tmp.length, tmp.length);
		return bs;
	}
	
	static{
		// Runs at class initialization, before any native method can be called.
		System.loadLibrary("CryptoDeviceUtil");
	}
	
	/**
	 * Static, so all instances in the JVM share one connection state.
	 */
	private static boolean connected = false;
	
	/**
	 * Manual check that connects, sets the native backup file path and prints the path the native
	 * side reports.
	 */
	public static void main(String[] args) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException{
		FMCryptoCard cc = new FMCryptoCard();
		cc.connectDevice();
		setBackupFile("/tmp/fmbackupfile.txt");
		System.out.println(getBackupFile());
	}
}
