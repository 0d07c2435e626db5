/*
 * Builds java.security key objects from encoded RSA and SM2 key bytes, reports their bit sizes,
 * and checks whether SM2 public and private keys belong together. Loading the class registers the
 * INFOSEC provider before any method runs. RSA public keys and the generic createPublicKey first
 * parse DER bytes into a SubjectPublicKeyInfo through getInstance and getInstanceASN1.
 * createPublicKey then picks RSA or SM2 from the algorithm OID; for EC keys it also matches the
 * curve parameters against the SM2Util constants. The SM2 helpers wrap raw bytes in
 * JCESM2PublicKey or JCESM2PrivateKey and use SM2 to validate points and key pairs.
 */
package cn.com.brivotia.netsign.util;

import cn.com.brivotia.jcajce.asn1.ASN1Object;
import cn.com.brivotia.jcajce.asn1.ASN1ObjectIdentifier;
import cn.com.brivotia.jcajce.asn1.ASN1OctetString;
import cn.com.brivotia.jcajce.asn1.ASN1Sequence;
import cn.com.brivotia.jcajce.asn1.DEREncodable;
import cn.com.brivotia.jcajce.asn1.x509.AlgorithmIdentifier;
import cn.com.brivotia.jcajce.asn1.x509.SubjectPublicKeyInfo;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.jcajce.jce.provider.JDKKeyFactory;
import cn.com.brivotia.jcajce.asn1.DERInteger;
import cn.com.brivotia.jcajce.v160.asn1.pkcs.PrivateKeyInfo;
import cn.com.brivotia.jcajce.v160.jcajce.provider.asymmetric.rsa.KeyFactorySpi;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.oscca.sm2.SM2;
import cn.com.brivotia.oscca.sm2.SM2Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;

/**
 * @preserve 公钥处理类
 */
public class KeyPairUtil {
    private final static String RSA_KEYALG = "RSA";
    /**
     * Used by createPublicKey as the marker that an EC key's parameters were recognised as SM2.
     */
    private final static String SM2_KEYALG = "SM2";


    static {
        // Runs once when the class loads and registers the provider only if no provider named
        // INFOSEC exists yet, so repeated loading never adds a duplicate.
        if (Security.getProvider("INFOSEC") == null) {
            Security.addProvider(new InfosecProvider());
        }
    }

    /**
     * 从二进制公钥数据中获取RSAPublicKey.
     *
     * @param pubKeyBytes
     * @return
     * @throws java.security.NoSuchProviderException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.spec.InvalidKeySpecException
     */
    public static PublicKey createRSAPublicKey(byte[] pubKeyBytes) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException {

        // The bytes must be a DER SEQUENCE; anything else fails inside getInstanceASN1 with
        // IllegalArgumentException before the RSA factory is reached.
        SubjectPublicKeyInfo instance = KeyPairUtil.getInstance(pubKeyBytes);
        return JDKKeyFactory.RSA.createPublicKeyFromPublicKeyInfo(instance);
    }


    /**
     * 从二进制私钥数据中获取RSAPrivateKey.
     *
     * @param priKeyBytes
     * @return
     */
    public static PrivateKey createRSAPrivateKey(byte[] priKeyBytes) {

        // Expects PKCS#8 PrivateKeyInfo bytes; an IOException from key generation is rethrown as
        // IllegalArgumentException carrying only the message.
        PrivateKeyInfo instance = PrivateKeyInfo.getInstance(priKeyBytes);
        try {
            KeyFactorySpi keyFactorySPI = new KeyFactorySpi();
            PrivateKey privateKey = keyFactorySPI.generatePrivate((instance));
            return privateKey;
        } catch (IOException e) {
            throw new IllegalArgumentException("get privateKey fail: " + e.getMessage());
        }
    }

    public static PublicKey createSM2PublicKey(byte[] pubk) {
        return new JCESM2PublicKey(pubk);
    }

    public static PrivateKey createSM2PrivateKey(byte[] prik) throws InvalidKeyException {
        return new JCESM2PrivateKey(prik);
    }


    /**
     * 获取SM2公钥/私钥的长度。
     *
     * @param pubk 公钥二进制数据
     * @param prik 私钥二进制数据
     * @return 密钥长度
     * @throws CryptoException
     * @throws InvalidKeyException
     */
    public static int getSM2KeySize(byte[] pubk, byte[] prik) throws CryptoException, InvalidKeyException {
        // Rejects the call only when both arrays are null or empty; one usable array is enough.
        if ((pubk == null || pubk.length == 0) && (prik == null || prik.length == 0))
            throw new CryptoException("pubk param and prik param are empty");

        int keylen = -1;
        JCESM2PublicKey pub = null;
        if (pubk != null) {
            pub = new JCESM2PublicKey(pubk);
        }
        JCESM2PrivateKey pri = null;
        if (prik != null) {
            pri = new JCESM2PrivateKey(prik);
        }
        // When a public key was built, its size wins; the private key's size is used only when
        // pubk is null.
        keylen = pub == null ? pri.getBits() : pub.getBits();
        return keylen;
    }

    /**
     * 获取RSA公钥/私钥的长度。
     *
     * @param pubk 公钥二进制数据
     * @param prik 私钥二进制数据
     * @return 模数的位长度
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeySpecException
     */
    public static int getRSAKeySize(byte[] pubk, byte[] prik) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        // At least one of pubk and prik must be non-null, because the modulus is read from
        // whichever key exists.
        RSAPublicKey pub = null;
        RSAPrivateKey pri = null;
        int keylen = -1;
        if (pubk != null) {
            pub = (RSAPublicKey) KeyPairUtil.createRSAPublicKey(pubk);
        }
        if (prik != null) {
            pri = (RSAPrivateKey) KeyPairUtil.createRSAPrivateKey(prik);
        }
        // The public key's modulus is preferred; the bit length of the modulus is the reported RSA
        // key size, for example 2048 for a 256-byte modulus.
        BigInteger module = pub == null ? pri.getModulus() : pub.getModulus();
        keylen = module.bitLength();
        return keylen;
    }

    /**
     * 检查输入的SM2公私钥是否是一对。<br/>
     * 如果格式错误，有可能会抛出InvalidKeyException。
     *
     * @param pubk 公钥二进制数据
     * @param prik 私钥二进制数据
     * @return 密钥长度
     * @throws CryptoException
     * @throws InvalidKeyException
     */
    public static int checkSM2Key(byte[] pubk, byte[] prik) throws CryptoException, InvalidKeyException {
        if ((pubk == null || pubk.length == 0) && (prik == null || prik.length == 0))
            throw new CryptoException("pubk param and prik param are empty");

        int keylen = -1;
        JCESM2PublicKey pub = null;
        if (pubk != null) {
            pub = new JCESM2PublicKey(pubk);
        }
        JCESM2PrivateKey pri = null;
        if (prik != null) {
            pri = new JCESM2PrivateKey(prik);
        }
        // The returned size follows the same rule as getSM2KeySize: the public key's bits when
        // present, else the private key's.
        keylen = pub == null ? pri.getBits() : pub.getBits();

        // With both keys, the private scalar d is checked against the public point (x, y). With
        // only a public key, the point itself is validated. With only a private key, no check is
        // made and just the size is returned.
        if (pub != null && pri != null) {
            if (!SM2.checkKeyPair(pri.getD(), pub.getX(), pub.getY()))
                throw new CryptoException("Not match publickey with privatekey.");
        } else if (pub != null && !SM2.checkPublicKey(pub.getX(), pub.getY())) {
            throw new CryptoException("publickey not match  x with y.");
        }

        return keylen;
    }


    /**
     * Demo entry point that parses one Base64 SubjectPublicKeyInfo string in three ways and prints
     * each key's algorithm name; each reassignment of base64Cert replaces the earlier value.
     */
    public static void main(String[] args) {

        String base64Cert = "-----BEGIN CERTIFICATE-----\n" +
                "MIIDujCCAqKgAwIBAgIERqyTvjANBgkqhkiG9w0BAQUFADBGMQswCQYDVQQGEwJjbjEhMB8GA1UECgwYSU5GT1NFQyBUZWNobm9sb2dpZXMgUlNBMRQwEgYDVQQDDAtSU0FSb290MjA0ODAeFw0xODA1MDMwMjMyMjFaFw0yNzEyMjkxNjAwMDBaMEUxCzAJBgNVBAYTAmNuMSEwHwYDVQQKDBhJTkZPU0VDIFRlY2hub2xvZ2llcyBSU0ExEzARBgNVBAMMClIwMThub3JtYWwwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCy5NzPv96Cx7y04bNUfLdJUwsq28oPgJ2/4sl0LjhorUNYDuZziUT056cNa4ZvgC6V3VC3o3FwRlVDoLpbwV6tLQA7A0X43LGHg3kIXD3inOQF7FTMzbn7Jsj5FCHwoahajPJwzamUoDzpdM8GmS9dUCuR//M63t3uzqWZIAXibIlTq8GJ4yPznRHCrRmSe8u+QyI3q91chNuVdoexWpX4rT/6//LLc4ZH3wehTCQFTMttljd5+fe4u9vTqgvFaSI2Cxa4OrN/KvipfZ1h/VVgCkHDP5NUdlLEO3WP3WXQG3LJuLT4vBiXDyodCoEp+2wOLZPeOohCx+eOiEpQLpC3AgMBAAGjgbAwga0wEQYJYIZIAYb4QgEBBAQDAgWgMAkGA1UdEwQCMAAwYQYDVR0fBFowWDBWoFSgUqRQME4xCzAJBgNVBAYTAmNuMSEwHwYDVQQKDBhJTkZPU0VDIFRlY2hub2xvZ2llcyBSU0ExDDAKBgNVBAsMA2NybDEOMAwGA1UEAwwFY3JsMzgwCwYDVR0PBAQDAgbAMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDANBgkqhkiG9w0BAQUFAAOCAQEAIZdTJIPZr6pEBF6KTAI2Dc7cKlUWjNlxj1SVrbiPX/qXQos/nP6Zlt+sou/8HmupbcFkQhK3qK0eljImFdtVB/euPMXO+2AbzwFltcaMmVNTchWH2S54OD0WbLnoNKySUw6XZYAfVjwKVz5GpAt3VZlpRPePu+FF6tpGe9enbN9ue9bWoRZAHq3PbnGhJCxiXw98e+YKRpzhwRn8Irln2vAIYz1krF2zsfWb+M6KuCnqYjvKssgK3vjjK+yHSnEq2bHOBD3yxXWzoq3YPyUtXX6QmvvIU/TJ1Xq/FXBPap6vQ7qikIolka4NXb8eM8OEJ2zf+NorfiOKWIJFSxpDgQ==\n" +
                "-----END CERTIFICATE-----";
        base64Cert = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgCN3LRr9TIm505Szf7Sac8D0w1ozaLP2oMk+yAeNOvjVDbu+maTZZImJ1gSwx3Jh6mgaXL8mMszoxg+a9GNb9xw7yo3XaJlJdFvJBfzhQ8G2gKd706PekNd0YnbbhZaVRKzyW8w1Q5/xJaq6V6GsF8y7PzLM0pwFoZTPcaCupyRe5DZYVsVNWTYwJJv95nbSXzE0EV/AO77gUkL5Kd5jQlhDp3ZvEFrxn+PNKc8LdCfDFZ8ojcjLHKWjMVkv4fX44np6t+ByygpiiaHjN7ZZIxc+S2HX29HBrqxFnUWahtfMVqx3QVecjimBlCJZ2Mx7HO4+8buVJ87/d1HbG6JtOwIDAQAB";
        base64Cert = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwSOexpQuJf6J4s4iKbYym5BD3ikRfjmM6Ejb5zIHlntQbO+E2+ZRgFXeOiBBC4l6SRyzXgOo76CMF8n+B6Hs0Vy9nXusBiuu/aLsIul83ErTNVintR3TCrJJjwxgNENO0Zac2YEu0+qzaAU+r9V8d32NRPZbYbLh9kIBmBHI0mfIwYvsFBcPiPxV5sZoFBwo2ziSHg5E7UN6NfSi/yhqMFZ+DBFVDD/8tb4sadxqHfuLBGEO/ZDFFaTsUoeiX/txCGDYxT+QvwfLjN9R+XDo0BfkuviLkRmrDPy54bkPB0qRA4X11NBuozUjPbqDx1ArBslGLEr62djk7BVTF25TGQIDAQAB";
        try {

            PublicKey publicKey = createPublicKey(base64Cert);


            PublicKey rsaPublicKey = createRSAPublicKey(Base64.decode(base64Cert));

            PublicKey sm2PublicKey = createSM2PublicKey(Base64.decode(base64Cert));

            System.out.println(publicKey.getAlgorithm());
            System.out.println(rsaPublicKey.getAlgorithm());
            System.out.println(sm2PublicKey.getAlgorithm());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
    }

    /**
     * An already parsed SubjectPublicKeyInfo is returned unchanged. Any other non-null object goes
     * through getInstanceASN1, and null raises IllegalArgumentException here.
     */
    public static SubjectPublicKeyInfo getInstance(
            Object o) {
        if (o instanceof SubjectPublicKeyInfo) {
            return (SubjectPublicKeyInfo) o;
        }

        if (o != null) {
            return new SubjectPublicKeyInfo(getInstanceASN1(o));
        }

        throw new IllegalArgumentException("object is null");
    }


    /**
     * Passes null and ASN1Sequence through as they are, parses a byte[] as DER and then as a
     * sequence, and rejects every other type with IllegalArgumentException naming its class.
     */
    public static ASN1Sequence getInstanceASN1(Object o) {
        if (o == null || o instanceof ASN1Sequence) {
            return (ASN1Sequence) o;
        } else if (o instanceof byte[]) {
            try {
                return ASN1Sequence.getInstance(ASN1Object.fromByteArray((byte[]) o));
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to construct sequence from byte[]: " + e.getMessage());
            }
        }


        throw new IllegalArgumentException("unknown object in getInstance: " + o.getClass().getName());
    }


    /**
     * Accepts Base64 text with or without the PEM public-key header and footer, and returns either
     * an RSA key or a validated SM2 key. Any other algorithm, or EC parameters that do not match
     * SM2, raise IOException.
     */
    public static PublicKey createPublicKey(String subjectPublicKeyInfo) throws IOException {
        String head = "-----BEGIN PUBLIC KEY-----";
        String tail = "-----END PUBLIC KEY-----";
        if (subjectPublicKeyInfo.indexOf(head) > -1) {
            subjectPublicKeyInfo = subjectPublicKeyInfo.replaceFirst(head, "").replaceFirst(tail, "").trim();
        }

        // Echoes the input to standard output on every call.
        System.out.println("subjectPublicKeyInfo: " + subjectPublicKeyInfo);

        byte[] subPubKeyInfo = Base64.decode(subjectPublicKeyInfo.trim());


        SubjectPublicKeyInfo instance = getInstance(subPubKeyInfo);
        AlgorithmIdentifier algorithmId = instance.getAlgorithmId();

        // Rebuilds the identifier from its dotted string, so the comparisons below work on plain
        // dotted-decimal text.
        ASN1ObjectIdentifier objectIdentifier = new ASN1ObjectIdentifier(algorithmId.getObjectId().getId());


        String algOID = objectIdentifier.getId();
        // Chooses the branch by algorithm OID. The EC branch needs a further curve check, the RSA
        // branch hands the parsed info to the JDK RSA factory, and any other OID ends in
        // IOException.
        if ("1.2.840.10045.2.1".equals(algOID)) {
            //ECC
            DEREncodable parameters = algorithmId.getParameters();
            // The first byte of the DER encoding is the tag. 0x06 means the curve is named by an
            // OBJECT IDENTIFIER, 0x30 means explicit parameters in a SEQUENCE, and any other tag
            // is rejected.
            byte[] param = parameters.getDERObject().getEncoded();
            String alg = null;
            if ((param[0] & 0xff) == 0x06) {
                //ASN1_OBJECT
                if ("1.2.156.10197.1.301".equals(parameters.toString())) {
                    alg = SM2_KEYALG;
                }
            } else if ((param[0] & 0xff) == 0x30) {//如果是30直接用解析
                //SEQUENCE
                ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(param);

                // Explicit parameters are read in order: version, fieldID (field type OID and
                // prime), curve (a and b octets), base point, and order. Only version 1 is
                // examined; otherwise alg stays null.
                int version = ((DERInteger) seq.getObjectAt(0)).getValue().intValue();//1
                if (version == 1) {
                    ASN1Sequence fieldID = (ASN1Sequence) seq.getObjectAt(1);
                    String primeField = ((ASN1ObjectIdentifier) fieldID.getObjectAt(0)).getId();
                    BigInteger primeP = ((DERInteger) fieldID.getObjectAt(1)).getValue();//gmp

                    // The field type must be the prime-field OID and the prime must match
                    // SM2Util.gmp before the curve coefficients are read.
                    if ("1.2.840.10045.1.1".equals(primeField) &&
                            SM2Util.gmp.intValue() == primeP.intValue()) {
                        ASN1Sequence curve = (ASN1Sequence) seq.getObjectAt(2);
                        byte[] curveA = ((ASN1OctetString) curve.getObjectAt(0)).getOctets();//gma
                        byte[] curveB = ((ASN1OctetString) curve.getObjectAt(1)).getOctets();//gmb
                        // The sign argument 1 makes the coefficient bytes read as non-negative, so
                        // a leading byte of 0x80 or more is not read as a negative value.
                        BigInteger bigA = new BigInteger(1, curveA);
                        BigInteger bigB = new BigInteger(1, curveB);
                        if (SM2Util.gma.intValue() == bigA.intValue() &&
                                SM2Util.gmb.intValue() == bigB.intValue()) {
                            ASN1OctetString base = (ASN1OctetString) seq.getObjectAt(3);
                            String baseXY = "0432c4ae2c1f1981195f9904466a39c9948fe30bbff2660be1715a4589334c74c7bc3736a2f4f6779c59bdcee36b692153d0a9877cc62a474002df32e52139f0a0";
                            // The encoded base point is compared as hex text against a fixed
                            // string, ignoring letter case.
                            if (baseXY.equalsIgnoreCase(Utils.toHexString(base.getOctets()))) {
                                BigInteger order = ((DERInteger) seq.getObjectAt(4)).getValue();
                                // The order is the last of the checked parameters; only when it
                                // also matches is the key treated as SM2.
                                if (SM2Util.gmn.intValue() == order.intValue()) {
                                    //国密的公钥
                                    alg = SM2_KEYALG;
                                }
                            }
                        }
                    }
                }
            } else {
                throw new IOException("can not parse the ECC");
            }
            if (SM2_KEYALG.equals(alg)) {
                // The whole SubjectPublicKeyInfo encoding, not just the point, is handed to
                // JCESM2PublicKey, and the point is then checked before the key is returned.
                JCESM2PublicKey jcesm2PublicKey = new JCESM2PublicKey(subPubKeyInfo);//公钥
                if (!SM2.checkPublicKey(jcesm2PublicKey.getX(), jcesm2PublicKey.getY()))
                    throw new IOException("Wrong SM2 PublicKey");
                return jcesm2PublicKey;
            } else
                throw new IOException("can not parse the ECC");
        } else if ("1.2.840.113549.1.1.1".equals(algOID)//PKCS1
                ) {
            //RSA算法
            try {
                // Any failure while building the RSA key is printed and rethrown as IOException
                // with the message only; the original exception is not attached as the cause.
                return JDKKeyFactory.RSA.createPublicKeyFromPublicKeyInfo(instance);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e.getMessage());
            }
        } else {
            throw new IOException("can not parse algOID :" + algOID);
        }
    }


}
