/*
 * Computes SM3 or INFOSEC-provider digests, optionally prefixed by the SM2 identity hash Z. Z is
 * the hash of ENTL||id||a||b||Gx||Gy||x||y, where the curve part is built once in the static block
 * and connect assembles the rest. The byte-array methods that take puid skip Z when it is null.
 * The stream methods take a ready Z, for example from computeZ, and hash Z followed by the stream.
 */
package cn.com.brivotia.oscca;

import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.oscca.sm2.SM2Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.util.BigIntegers;

public class OSCCAMessageDigest {
	
	/**
	 * Holds the curve part a||b||Gx||Gy, built once and shared by every Z computation.
	 */
	private static byte[] abGxGy;
	
	static{
		// BigInteger.toByteArray prepends a zero sign byte when the top bit is set. For a and Gy
		// the code skips index 0 and keeps the next 32 bytes, while b and Gx are used at whatever
		// length toByteArray returns.
		byte[] a = SM2Util.gma.toByteArray();
		byte[] tmp = new byte[32];
		System.arraycopy(a, 1, tmp, 0, 32);
		a = tmp;
		byte[] b = SM2Util.gmb.toByteArray();
		byte[] Gx = SM2Util.gmgx.toByteArray();
		byte[] Gy = SM2Util.gmgy.toByteArray();
		tmp = new byte[32];
		System.arraycopy(Gy, 1, tmp, 0, 32);
		Gy = tmp;
		
		abGxGy = new byte[a.length + b.length + Gx.length + Gy.length];
		
		int start = 0;
		System.arraycopy(a, 0, abGxGy, start, a.length);
		start += a.length;
		System.arraycopy(b, 0, abGxGy, start, b.length);
		start += b.length;
		System.arraycopy(Gx, 0, abGxGy, start, Gx.length);
		start += Gx.length;
		System.arraycopy(Gy, 0, abGxGy, start, Gy.length);
	}
	
	public static byte[] SM3Digest(byte[] puid,byte[] x,byte[] y,byte[] msg){
		// With no user id the message is hashed alone; when an id is given, x and y must be
		// non-null.
		if(puid == null)
			return SM3.SM3Digest(msg);
		byte[] tmp = connect(puid,x,y);
		// Computes Z = SM3(ENTL||id||curve||x||y); the result is then SM3(Z||msg).
		byte[] Z = SM3.SM3Digest(tmp);
		tmp = connect(Z,msg);
		return SM3.SM3Digest(tmp);
	}
	
	public static byte[] SM3Digest(byte[] Z, InputStream msg) throws IOException{
		SM3 dig = new SM3();
		dig.update(Z);
		byte[] bs = new byte[1024 * 100];
		int readed = 0;
		// Stops when read returns 0 or -1; because Z is fed first, the result equals
		// SM3(Z||stream).
		while((readed = msg.read(bs)) > 0){
			dig.update(bs, 0, readed);
		}
		byte[] result = new byte[dig.getDigestLength()];
		dig.digest(result);
		return result;
	}
	
	public static byte[] computeZ(String alg,byte[] puid,byte[] x,byte[] y) 
	throws NoSuchAlgorithmException, 
	NoSuchProviderException{
		// An empty Z lets the stream methods hash the message alone.
		if(puid == null)
			return new byte[0];
		byte[] tmp = connect(puid,x,y);
		if(alg.startsWith("SM"))
			return SM3.SM3Digest(tmp);
		// Created before the branch, so an unknown alg name throws NoSuchAlgorithmException even
		// on the path that uses SHA256.
		MessageDigest md = MessageDigest.getInstance(alg, "INFOSEC");
		
		// Any non-SM alg not ending in "256" gets Z from SHA256: "SHA1" hashes the Z input with
		// SHA256, while "SHA256" uses itself.
		if(!alg.endsWith("256")){
			MessageDigest md256 = MessageDigest.getInstance("SHA256", "INFOSEC");
			return md256.digest(tmp);
		}
		else
			return md.digest(tmp);
	}
	
	public static byte[] SHADigest(String alg,byte[] puid,byte[] x,byte[] y,byte[] msg) 
	throws NoSuchAlgorithmException, 
	NoSuchProviderException{
		MessageDigest md = MessageDigest.getInstance(alg, "INFOSEC");
		
		if(puid == null)
			return md.digest(msg);
		
		byte[] Z = null;
		byte[] tmp = connect(puid,x,y);
		// With alg "SHA1", Z is a 32-byte SHA256 value and the result is SHA1(Z||msg), which is 20
		// bytes.
		if(!alg.endsWith("256")){
			MessageDigest md256 = MessageDigest.getInstance("SHA256", "INFOSEC");
			Z = md256.digest(tmp);
		}else
			Z = md.digest(tmp);
		tmp = connect(Z,msg);
		return md.digest(tmp);
	}
	
	public static byte[] SHADigest(byte[] Z, InputStream msg, String alg) 
	throws IOException, NoSuchAlgorithmException, NoSuchProviderException{
		MessageDigest dig = MessageDigest.getInstance(alg, "INFOSEC");
		dig.update(Z);
		byte[] bs = new byte[1024 * 100];
		int readed = 0;
		while((readed = msg.read(bs)) > 0){
			dig.update(bs, 0, readed);
		}
		return dig.digest();
	}
	
	/**
	 * SM3 of the stream alone (no Z).
	 */
	public static byte[] SM3Digest(InputStream msg) throws IOException{
		return SM3Digest(new byte[0], msg);
	}
	
	/**
	 * Digest alg of the stream alone (no Z).
	 */
	public static byte[] SHADigest(InputStream msg, String alg) 
	throws IOException, NoSuchAlgorithmException, NoSuchProviderException{
		return SHADigest(new byte[0], msg, alg);
	}
	
	/**
	 * Digest without Z: SM3 when alg is "SM3", otherwise alg through the INFOSEC provider.
	 */
	public static byte[] localDigest(byte[] plain, String alg) 
	throws NoSuchAlgorithmException, NoSuchProviderException{
		// The comparison is case-insensitive, so "sm3" also selects SM3.
		if("SM3".equalsIgnoreCase(alg))
			return SM3Digest(null, null, null, plain);
		return SHADigest(alg, null, null, null, plain);
	}
	
	/**
	 * The affine X and Y of an SM2 (EC) public key, 32 bytes each, big-endian.
	 */
	public static byte[][] extractXY(PublicKey pubk){
		// Throws ClassCastException for a non-EC key; asUnsignedByteArray left-pads each
		// coordinate to 32 bytes.
		java.security.spec.ECPoint w = ((ECPublicKey) pubk).getW();
		return new byte[][] { BigIntegers.asUnsignedByteArray(32, w.getAffineX()),
				BigIntegers.asUnsignedByteArray(32, w.getAffineY()) };
	}
	
	private static byte[] connect(byte[] Z,byte[] M){
		byte[] tmp = new byte[Z.length + M.length];
		System.arraycopy(Z, 0, tmp, 0, Z.length);
		System.arraycopy(M, 0, tmp, Z.length, M.length);
		return tmp;
	}
	
	private static byte[] connect(byte[] puid,byte[] x,byte[] y){
		byte[] tmp = new byte[2 + puid.length + abGxGy.length + x.length + y.length];
		
		// ENTL is the id length in bits, stored as two big-endian bytes: a 16-byte id gives 128,
		// encoded as 0x00 0x80. Ids of 8192 bytes or more lose their high bits, so 8192 bytes
		// encodes as 0x0000.
		int entlen = puid.length * 8;
		byte[] entlenBs = new byte[2];
		entlenBs[0] = (byte) (0xff & (entlen >> 8));
		entlenBs[1] = (byte) (0xff & entlen);
		
		int start = 0;
		System.arraycopy(entlenBs, 0, tmp, start, 2);
		start += 2;
		System.arraycopy(puid, 0, tmp, start, puid.length);
		start += puid.length;
		System.arraycopy(abGxGy, 0, tmp, start, abGxGy.length);
		start += abGxGy.length;
		System.arraycopy(x, 0, tmp, start, x.length);
		start += x.length;
		System.arraycopy(y, 0, tmp, start, y.length);
		return tmp;
	}
	
	public static void main(String[] args){
		// Prints SM3 of "11111111" without Z.
		byte[] md = SM3Digest(null, null, null, "11111111".getBytes());
		CryptoUtil.debug(md);
	}

}
