/*
 * Stand-in for the maker's cn.com.brivotia.jce.oscca.SM4: the same SM4 functions as
 * cn.com.brivotia.oscca.encryption.SM4 (BouncyCastle 1.78's SM4Engine), under the jce package name.
 */
package cn.com.brivotia.jce.oscca;

public class SM4 extends cn.com.brivotia.oscca.encryption.SM4 {
}
