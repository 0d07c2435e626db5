/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.x509.X509V1CertificateGenerator: the same version 1
 * certificate maker as cn.com.brivotia.jce.X509V1CertificateGenerator (bcpkix 1.78), newer package name.
 */
package cn.com.brivotia.jcajce.x509;

public class X509V1CertificateGenerator extends cn.com.brivotia.jce.X509V1CertificateGenerator {
}
