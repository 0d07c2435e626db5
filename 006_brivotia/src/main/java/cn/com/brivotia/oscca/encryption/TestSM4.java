/*
 * Reads an encrypted local file and writes out a decrypted form. main turns on CryptoUtil debug
 * output, registers an extra JCE provider and runs testCBC. testCBC builds a 16-byte key with
 * getKey, passes the whole file to SM4.sm4_ecb_decrypt, XORs every 16-byte block of the result
 * with that key through xorEncData, and saves the bytes. The other routines try alternative routes
 * on similar input and overwrite the same shared static fields.
 */
package cn.com.brivotia.oscca.encryption;

import cn.com.brivotia.netsign.crypto.util.CryptoUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TestSM4 {

	static byte[] enckey;
	static byte[] iv;
	static byte[] encData;
	
	public static void main(String[] args) throws Exception {
		CryptoUtil.debug=true;
		java.security.Security.addProvider(new cn.com.brivotia.jce.provider.InfosecProvider());
		testCBC();
	}
	
	private static void decSM2() throws Exception {
		String prik = "14ca43d12c5dd62e8efa605dce6b26353c7409d809345d0754c636907384b105";
		java.math.BigInteger bi = new java.math.BigInteger(prik,16);
		byte[] d = bi.toByteArray();
		FileInputStream in = new FileInputStream("D:\\TEMP\\账户上报\\sm2enc.dat");
		encData = new byte[in.available()];
		System.out.println(encData.length);
		in.read(encData);
		byte[] plain = cn.com.brivotia.oscca.SDFJNI.sm2Decrypt(encData, d);
		CryptoUtil.debug(plain);
	}

	private static void test2() throws Exception {
		CryptoUtil.debug=true;
		enckey = new BigInteger("b45e417260c52f0aaabb40a1456b73ed",16).toByteArray();
		byte[] tmp = new byte[16];
		// This assumes toByteArray returned 17 bytes: a leading zero sign byte for a value whose
		// top bit is set, followed by the 16 key bytes kept here.
		System.arraycopy(enckey, 1, tmp, 0, 16);
		enckey = tmp;
		SecretKey sk = new SecretKeySpec(enckey, "AES");
		Cipher c = Cipher.getInstance("AES");
		c.init(Cipher.DECRYPT_MODE, sk);
		FileInputStream in = new FileInputStream("D:\\TEMP\\账户上报\\enced.dat");
		encData = new byte[in.available()];
		System.out.println(encData.length);
		in.read(encData);
		encData = turnEncData(encData);
		c.doFinal(encData);
		System.out.println(encData.length);
	}

	/**
	 * Returns the low 16 bytes of the hex value. toByteArray gives 17 bytes (a leading 0x00) when
	 * bit 127 is set and 16 otherwise, so copying from length-16 drops only the sign byte. A value
	 * shorter than 16 bytes makes that offset negative, and arraycopy throws.
	 */
	private static byte[] getKey(String keyStr){
		byte[] keybs = new byte[keyStr.length()];
		byte[] tmp = keyStr.getBytes();
		for(int i=0;i<keybs.length;i++){
			keybs[i] = tmp[keybs.length-1-i];
		}
		java.math.BigInteger bi = new java.math.BigInteger(new String(keyStr),16);
		keybs = bi.toByteArray();
		tmp = new byte[16];
		System.arraycopy(keybs, keybs.length-16, tmp, 0, 16);
		return tmp;
	}

	/**
	 * Returns a new array with the byte order fully reversed, so {1,2,3} becomes {3,2,1}.
	 */
	private static byte[] turnall(byte[] bs){
		byte[] tmp = new byte[bs.length];
		for(int i=0;i<bs.length;i++){
			tmp[i] = bs[bs.length-i-1];
		}
		return tmp;
	}

	/**
	 * Reverses each whole 16-byte block on its own: bytes 0..15 become 15..0 and bytes 16..31
	 * become 31..16. A trailing partial block stays zero in the result.
	 */
	private static byte[] turnEncData(byte[] bs){
		byte[] tmp = new byte[bs.length];
		int bcount = bs.length/16;
		for(int i=0;i<bcount;i++){
			byte[] block = new byte[16];
			for(int j=0;j<16;j++){
				block[j] = bs[i*16+15-j];
			}
			System.arraycopy(block, 0, tmp, i*16, 16);
		}
		CryptoUtil.debug(tmp);
		return tmp;
	}

	/**
	 * XORs every whole 16-byte block with key through signed BigIntegers. The XOR of two
	 * two's-complement values equals their bytewise XOR, sign-extended, so key must hold 16 bytes
	 * for the blocks to line up.
	 */
	private static byte[] xorEncData(byte[] key, byte[] encdata){
		byte[] tmp = new byte[encdata.length];
		int bcount = encdata.length/16;
		byte[] block = new byte[16];
		java.math.BigInteger bk = new java.math.BigInteger(key);
		for(int i=0;i<bcount;i++){
			System.arraycopy(encdata, i*16, block, 0, 16);
			java.math.BigInteger b1 = new java.math.BigInteger(block);
			java.math.BigInteger b2 = b1.xor(bk);
			byte[] b2b = b2.toByteArray();
			// toByteArray can return 1 to 17 bytes. Keeping the last n ≤ 16 bytes and filling the
			// front with 0x00 or 0xFF by sign restores exactly 16. For example, a block equal to
			// the key XORs to 0, giving {0}, so n is 1 and 15 zero bytes come before it.
			int n = Math.min(b2b.length, 16);
			java.util.Arrays.fill(tmp, i*16, i*16+16-n, (byte)(b2.signum()<0 ? -1 : 0));
			System.arraycopy(b2b, b2b.length-n, tmp, i*16+16-n, n);
		}
		return tmp;
	}
	
	private static void testCBC() throws Exception{
		CryptoUtil.debug=true;
		enckey = getKey("b45e417260c52f0aaabb40a1456b73ed");
		CryptoUtil.debug(enckey);
		FileInputStream in = new FileInputStream("D:\\TEMP\\账户上报\\enced.dat");
		encData = new byte[in.available()];
		System.out.println(encData.length);
		in.read(encData);
		CryptoUtil.debug(encData);
		byte[] plain = SM4.sm4_ecb_decrypt(encData, enckey);
		plain = xorEncData(enckey,plain);
		CryptoUtil.debug(plain);
		System.out.println(plain.length);
		FileOutputStream out = new FileOutputStream("D:\\TEMP\\账户上报\\deced.zip");
		out.write(plain);
		out.flush();
		out.close();
	}

	private static void testCFB() throws IOException {
		CryptoUtil.debug=true;
		enckey = new BigInteger("69c72f2b09b10d674b1c9c51a0eadcc7",16).toByteArray();
		iv = new BigInteger("34c5fbb17ac4db4d77032faa7f5b2e1f",16).toByteArray();
		FileInputStream in = new FileInputStream("D:\\TEMP\\账户上报\\enced.dat");
		encData = new byte[in.available()];
		System.out.println(encData.length);
		in.read(encData);
		// The CFB cipher is built once and fed whole blocks in file order, reusing outb. Each
		// result is only printed, and bytes past the last whole block are skipped.
		SM4CFBBlockCipher cipher = new SM4CFBBlockCipher(enckey,iv);
		byte[] encb = new byte[16];
		byte[] outb = new byte[16];
		int blocks = encData.length/16;
		for(int i=0;i<blocks;i++){
			System.arraycopy(encData, i*16, encb, 0, 16);
			CryptoUtil.debug(encb);
			cipher.decryptBlock(encb, 0, outb, 0);
			CryptoUtil.debug(outb);
		}
	}
}
