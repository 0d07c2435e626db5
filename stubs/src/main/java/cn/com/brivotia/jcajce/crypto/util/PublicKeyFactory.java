/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.crypto.util.PublicKeyFactory: the same factory as
 * cn.com.brivotia.crypto.util.PublicKeyFactory (its RSA keys are also this package family's
 * RSAKeyParameters).
 */
package cn.com.brivotia.jcajce.crypto.util;

public class PublicKeyFactory extends cn.com.brivotia.crypto.util.PublicKeyFactory {
}
