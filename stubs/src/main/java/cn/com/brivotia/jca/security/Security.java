/*
 * Stand-in for the maker's cn.com.brivotia.jca.security.Security (the maker's copy of the JCA
 * API): provider registration, handed on to java.security.Security.
 */
package cn.com.brivotia.jca.security;

import java.security.Provider;

public final class Security {

    private Security() {
    }

    public static int addProvider(Provider provider) {
        return java.security.Security.addProvider(provider);
    }

    public static int insertProviderAt(Provider provider, int position) {
        return java.security.Security.insertProviderAt(provider, position);
    }

    public static Provider getProvider(String name) {
        return java.security.Security.getProvider(name);
    }
}
