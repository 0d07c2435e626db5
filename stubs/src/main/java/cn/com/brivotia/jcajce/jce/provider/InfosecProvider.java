/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.jce.provider.InfosecProvider: the "INFOSEC" JCE
 * provider under the newer package name; the same provider as
 * cn.com.brivotia.jce.provider.InfosecProvider (BouncyCastle 1.78's services under that name).
 */
package cn.com.brivotia.jcajce.jce.provider;

public class InfosecProvider extends cn.com.brivotia.jce.provider.InfosecProvider {

    private static final long serialVersionUID = 1L;
}
