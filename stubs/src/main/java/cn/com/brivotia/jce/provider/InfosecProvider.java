/*
 * Stand-in for the maker's cn.com.brivotia.jce.provider.InfosecProvider: the JCE provider the code
 * registers and asks for by the name "INFOSEC". Every service is BouncyCastle 1.78's (digests incl.
 * SM3, ciphers incl. SM2/SM4, signatures incl. SM3withSM2, key stores ...), handed out under this
 * provider's name. Own entries: CertificateFactory "X.509" (alias "X509") and "X.509FX" giving
 * X509CertificateObject / X509CertificateObjectFX and X509CRLObjectFX, and KeyFactory / KeyStore (PKCS12, and JKS from the JDK)
 * services that hand SM2 and RSA keys out as JCESM2PublicKey/JCESM2PrivateKey/JCERSAPublicKey; "3DES", the
 * maker's name for DESede, is BouncyCastle's DESede.
 */
package cn.com.brivotia.jce.provider;

import java.security.Provider;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class InfosecProvider extends Provider {

    private static final long serialVersionUID = 1L;

    /** The provider name the callers ask for. */
    public static final String PROVIDER_NAME = "INFOSEC";

    /** The BouncyCastle provider all services come from (not registered with java.security.Security). */
    static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private transient Map<String, Service> wrapped;

    public InfosecProvider() {
        super(PROVIDER_NAME, "1.0", "INFOSEC provider (services of BouncyCastle " + BC.getVersionStr() + ")");
        putService(new Own(this, "CertificateFactory", "X.509", InfosecCertificateFactorySpi.X509.class, "X509"));
        putService(new Own(this, "CertificateFactory", "X.509FX", InfosecCertificateFactorySpi.X509FX.class));
        putService(new Own(this, "KeyFactory", "RSA", InfosecKeyFactorySpi.RSA.class));
        putService(new Own(this, "KeyFactory", "EC", InfosecKeyFactorySpi.EC.class));
        putService(new Own(this, "KeyFactory", "SM2", InfosecKeyFactorySpi.EC.class));
        putService(new Own(this, "KeyStore", "PKCS12", InfosecKeyStoreSpi.PKCS12.class));
        putService(new Own(this, "KeyStore", "JKS", InfosecKeyStoreSpi.JKS.class));
    }

    public synchronized Service getService(String type, String algorithm) {
        Service s = super.getService(type, algorithm);
        if (s != null) {
            return s;
        }
        Service b = BC.getService(type, "3DES".equalsIgnoreCase(algorithm) ? "DESede" : algorithm);
        if (b == null) {
            return null;
        }
        return wrap(b);
    }

    public synchronized Set<Service> getServices() {
        Set<Service> all = new LinkedHashSet<Service>(super.getServices());
        Set<String> own = new java.util.HashSet<String>();
        for (Service s : all) {
            own.add(s.getType() + "." + s.getAlgorithm().toUpperCase());
        }
        for (Service b : BC.getServices()) {
            if (!own.contains(b.getType() + "." + b.getAlgorithm().toUpperCase())) {
                all.add(wrap(b));
            }
        }
        return Collections.unmodifiableSet(all);
    }

    private Service wrap(Service b) {
        if (wrapped == null) {
            wrapped = new HashMap<String, Service>();
        }
        String key = b.getType() + "." + b.getAlgorithm();
        Service s = wrapped.get(key);
        if (s == null) {
            s = new Delegate(this, b);
            wrapped.put(key, s);
        }
        return s;
    }

    /** A BouncyCastle service under this provider's name. */
    private static final class Delegate extends Service {
        private final Service bc;

        Delegate(Provider p, Service bc) {
            super(p, bc.getType(), bc.getAlgorithm(), bc.getClassName(), null, null);
            this.bc = bc;
        }

        public Object newInstance(Object constructorParameter) throws java.security.NoSuchAlgorithmException {
            return bc.newInstance(constructorParameter);
        }

        public boolean supportsParameter(Object parameter) {
            return bc.supportsParameter(parameter);
        }
    }

    /** A service of this package. */
    private static final class Own extends Service {
        private final Class<?> impl;

        Own(Provider p, String type, String algorithm, Class<?> impl, String... aliases) {
            super(p, type, algorithm, impl.getName(), java.util.Arrays.asList(aliases), null);
            this.impl = impl;
        }

        public Object newInstance(Object constructorParameter) throws java.security.NoSuchAlgorithmException {
            try {
                return impl.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new java.security.NoSuchAlgorithmException("cannot create " + getType() + "." + getAlgorithm() + ": " + e);
            }
        }
    }
}
