/*
 * Stand-in for the maker's cn.com.brivotia.oscca.sm2.SM2Cache: a bounded cache (oldest entry
 * dropped first) of SM2 signatures and verify results, keyed by SHA-1 over the inputs; a hit is
 * used only when the sign/verify gear says so.
 */
package cn.com.brivotia.oscca.sm2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class SM2Cache {

    private final int maxCacheSize;
    private final SM2Gear signGear;
    private final SM2Gear verifyGear;
    private final Map<BigInteger, Object> cache;

    public SM2Cache(int maxCacheSize, SM2Gear signGear, SM2Gear verifyGear) {
        this.maxCacheSize = maxCacheSize;
        this.signGear = signGear;
        this.verifyGear = verifyGear;
        this.cache = new LinkedHashMap<BigInteger, Object>() {
            private static final long serialVersionUID = 1L;

            protected boolean removeEldestEntry(Map.Entry<BigInteger, Object> eldest) {
                return size() > SM2Cache.this.maxCacheSize;
            }
        };
    }

    private static BigInteger key(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (byte[] p : parts) {
                if (p != null) {
                    md.update(p);
                }
                md.update((byte) 0);
            }
            return new BigInteger(1, md.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private synchronized Object get(BigInteger key) {
        return key == null ? null : cache.get(key);
    }

    private synchronized void put(BigInteger key, Object value) {
        if (key != null && maxCacheSize > 0) {
            cache.put(key, value);
        }
    }

    /** The cached signature, or null (not cached, or the gear asks to recompute). */
    public byte[] getSignature(byte[] data, String digestAlg, byte[] d) {
        byte[] sig = (byte[]) get(key(data, digestAlg.getBytes(), d));
        if (sig != null && signGear.next() == 1) {
            return sig;
        }
        return null;
    }

    public void putSignatureResult(byte[] data, String digestAlg, byte[] d, byte[] signature) {
        put(key(data, digestAlg.getBytes(), d), signature);
    }

    /** "true" or "false" when cached, "nocached" otherwise (or when the gear asks to recompute). */
    public String getVerifyResult(byte[] data, byte[] signature, byte[] x, byte[] y, String digestAlg) {
        Boolean r = (Boolean) get(key(data, signature, x, y, digestAlg.getBytes()));
        if (r != null && verifyGear.next() == 1) {
            return r.toString();
        }
        return "nocached";
    }

    public void putVerifyResult(byte[] data, byte[] signature, byte[] x, byte[] y, String digestAlg, boolean result) {
        put(key(data, signature, x, y, digestAlg.getBytes()), Boolean.valueOf(result));
    }
}
