/*
 * Stand-in for the maker's cn.com.brivotia.netcert.tsa.client.TsaClientProperties: where the
 * time-stamp authority is (host, port) and its certificate.
 */
package cn.com.brivotia.netcert.tsa.client;

import java.security.cert.X509Certificate;

public class TsaClientProperties {

    private final X509Certificate tsaCert;
    private final String ip;
    private final int port;

    public TsaClientProperties(X509Certificate tsaCert, String ip, int port) {
        this.tsaCert = tsaCert;
        this.ip = ip;
        this.port = port;
    }

    public X509Certificate getTsaCert() {
        return tsaCert;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
