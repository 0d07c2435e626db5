/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.jce.oscca.SM3: SM3 (GB/T 32905), BouncyCastle
 * 1.78's SM3Digest with update(byte[]) and digest(byte[] out) (32 bytes, then reset).
 */
package cn.com.brivotia.jcajce.jce.oscca;

public class SM3 extends cn.com.brivotia.oscca.encryption.SM3Digest {
}
