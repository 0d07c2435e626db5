/*
 * Helper of the stand-ins for the maker's SM2 key classes (JCESM2PublicKey/JCESM2PrivateKey,
 * oscca.sm2.SM2PublicKey/SM2PrivateKey); not a maker class. Curve sm2p256v1 from BouncyCastle
 * 1.78's GMNamedCurves; reads and writes the key encodings the callers pass around.
 */
package cn.com.brivotia.jce.provider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.ECParameterSpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

public final class SM2KeyUtil {

    public static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");
    public static final ECDomainParameters DOMAIN = new ECDomainParameters(X9.getCurve(), X9.getG(), X9.getN(),
            X9.getH());
    public static final ECParameterSpec SPEC = new ECNamedCurveSpec("sm2p256v1", X9.getCurve(), X9.getG(),
            X9.getN(), X9.getH());
    private static final AlgorithmIdentifier ALG = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
            GMObjectIdentifiers.sm2p256v1);

    private SM2KeyUtil() {
    }

    /** Unsigned big-endian value in exactly 32 bytes. */
    public static byte[] to32(BigInteger v) {
        return BigIntegers.asUnsignedByteArray(32, v);
    }

    /** Unsigned value of the bytes, leading zeros allowed. */
    public static byte[] to32(byte[] v) {
        return to32(new BigInteger(1, v));
    }

    /**
     * The point (x, y) of a public key given as SubjectPublicKeyInfo DER, 04||X||Y, X||Y, or a
     * compressed point.
     */
    public static byte[][] parsePublic(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("public key is null");
        }
        byte[] point;
        if (data.length == 64) {
            point = new byte[65];
            point[0] = 0x04;
            System.arraycopy(data, 0, point, 1, 64);
        } else if ((data.length == 65 && data[0] == 0x04) || (data.length == 33 && (data[0] == 2 || data[0] == 3))) {
            point = data;
        } else {
            point = SubjectPublicKeyInfo.getInstance(data).getPublicKeyData().getBytes();
        }
        ECPoint q = X9.getCurve().decodePoint(point).normalize();
        return new byte[][] { q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded() };
    }

    /** The private value of a key given as raw D, PKCS#8 PrivateKeyInfo or SEC1 ECPrivateKey DER. */
    public static byte[] parsePrivate(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("private key is null");
        }
        if (data.length <= 33) {
            return to32(data);
        }
        ASN1Sequence seq = ASN1Sequence.getInstance(data);
        if (seq.size() >= 3 && seq.getObjectAt(1) instanceof ASN1Sequence) {
            try {
                ASN1Encodable inner = PrivateKeyInfo.getInstance(seq).parsePrivateKey();
                return parsePrivate(inner.toASN1Primitive().getEncoded(ASN1Encoding.DER));
            } catch (IOException e) {
                throw new IllegalArgumentException("bad PKCS#8 private key: " + e.getMessage());
            }
        }
        org.bouncycastle.asn1.sec.ECPrivateKey k = org.bouncycastle.asn1.sec.ECPrivateKey.getInstance(seq);
        return to32(k.getKey());
    }

    public static ECPoint point(byte[] x, byte[] y) {
        return X9.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y));
    }

    /** 04||X||Y. */
    public static byte[] uncompressed(byte[] x, byte[] y) {
        byte[] out = new byte[65];
        out[0] = 0x04;
        System.arraycopy(to32(x), 0, out, 1, 32);
        System.arraycopy(to32(y), 0, out, 33, 32);
        return out;
    }

    /** SubjectPublicKeyInfo DER (id-ecPublicKey, sm2p256v1). */
    public static byte[] encodePublic(byte[] x, byte[] y) {
        try {
            return new SubjectPublicKeyInfo(ALG, uncompressed(x, y)).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** PKCS#8 PrivateKeyInfo DER (id-ecPublicKey, sm2p256v1) holding a SEC1 ECPrivateKey. */
    public static byte[] encodePrivate(byte[] d) {
        try {
            ASN1Primitive k = new org.bouncycastle.asn1.sec.ECPrivateKey(256, new BigInteger(1, d)).toASN1Primitive();
            return new PrivateKeyInfo(ALG, k).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public point of a private value. */
    public static ECPoint publicOf(byte[] d) {
        return X9.getG().multiply(new BigInteger(1, d)).normalize();
    }

    /** True when the EC parameters are those of sm2p256v1. */
    public static boolean isSM2(ECParameterSpec params) {
        return params != null && params.getOrder().equals(X9.getN())
                && params.getCurve().getA().equals(SPEC.getCurve().getA())
                && params.getCurve().getField().equals(SPEC.getCurve().getField());
    }

    /** The key as the "INFOSEC" provider hands it out: JCESM2PublicKey for SM2, JCERSAPublicKey for RSA. */
    public static java.security.PublicKey toInfosec(java.security.PublicKey key) {
        if (key instanceof java.security.interfaces.ECPublicKey && !(key instanceof JCESM2PublicKey)) {
            java.security.interfaces.ECPublicKey k = (java.security.interfaces.ECPublicKey) key;
            if (isSM2(k.getParams())) {
                return new JCESM2PublicKey(to32(k.getW().getAffineX()), to32(k.getW().getAffineY()));
            }
        } else if (key instanceof java.security.interfaces.RSAPublicKey && !(key instanceof JCERSAPublicKey)) {
            return new JCERSAPublicKey((java.security.interfaces.RSAPublicKey) key);
        }
        return key;
    }

    /** The key as the "INFOSEC" provider hands it out: JCESM2PrivateKey for SM2. */
    public static java.security.PrivateKey toInfosec(java.security.PrivateKey key) {
        if (key instanceof java.security.interfaces.ECPrivateKey && !(key instanceof JCESM2PrivateKey)) {
            java.security.interfaces.ECPrivateKey k = (java.security.interfaces.ECPrivateKey) key;
            if (isSM2(k.getParams())) {
                JCESM2PrivateKey p = new JCESM2PrivateKey();
                p.setD(to32(k.getS()));
                return p;
            }
        }
        return key;
    }
}
