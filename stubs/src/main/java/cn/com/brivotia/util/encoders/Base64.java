/*
 * Stand-in for the maker's cn.com.brivotia.util.encoders.Base64: Base64 encoding and decoding,
 * BouncyCastle 1.78's org.bouncycastle.util.encoders.Base64 (same members: byte[] encode(byte[]),
 * byte[] decode(String|byte[]); whitespace in the input is skipped).
 */
package cn.com.brivotia.util.encoders;

public class Base64 extends org.bouncycastle.util.encoders.Base64 {
}
