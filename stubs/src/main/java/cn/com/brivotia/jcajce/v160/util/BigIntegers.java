/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.v160.util.BigIntegers (BouncyCastle 1.60-style
 * API): the same as cn.com.brivotia.jcajce.util.BigIntegers (BouncyCastle 1.78's asUnsignedByteArray).
 */
package cn.com.brivotia.jcajce.v160.util;

public class BigIntegers extends cn.com.brivotia.jcajce.util.BigIntegers {

    private BigIntegers() {
    }
}
