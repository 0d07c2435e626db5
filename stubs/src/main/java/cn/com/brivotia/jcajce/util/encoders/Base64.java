/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.util.encoders.Base64: BouncyCastle 1.78's
 * Base64 (same as cn.com.brivotia.util.encoders.Base64).
 */
package cn.com.brivotia.jcajce.util.encoders;

public class Base64 extends cn.com.brivotia.util.encoders.Base64 {
}
