/*
 * Builds and opens PKCS#7 enveloped-data messages for a single recipient. A fresh symmetric
 * content key encrypts the payload, and that key is itself encrypted to the recipient's RSA or SM2
 * public key. The decrypt overloads that rely on FastPkcs7 get byte offsets into the raw message
 * and copy each field out before parsing it. They unwrap the content key with the private key,
 * then decrypt the content with native SM4 routines or a JCE cipher. The map-based decrypt records
 * the matched certificate and key in instance fields, and both of these decrypts record the
 * algorithm name, so the getters report the last such call. A static cache, created at class load
 * only when enabled, can short-circuit repeated encrypt and decrypt calls.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.asn1.ASN1InputStream;
import cn.com.brivotia.asn1.ASN1Sequence;
import cn.com.brivotia.asn1.DERConstructedSequence;
import cn.com.brivotia.asn1.DERConstructedSet;
import cn.com.brivotia.asn1.DEREncodable;
import cn.com.brivotia.asn1.DERInputStream;
import cn.com.brivotia.asn1.DERInteger;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.asn1.DERObjectIdentifier;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.asn1.DEROutputStream;
import cn.com.brivotia.asn1.DERSet;
import cn.com.brivotia.asn1.DERTaggedObject;
import cn.com.brivotia.asn1.pkcs.ContentInfo;
import cn.com.brivotia.asn1.pkcs.IssuerAndSerialNumber;
import cn.com.brivotia.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.brivotia.asn1.x509.AlgorithmIdentifier;
import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.jce.X509Principal;
import cn.com.brivotia.jce.exception.CertificateNotMatchException;
import cn.com.brivotia.jce.exception.DecryptDataException;
import cn.com.brivotia.jce.exception.DecryptKeyException;
import cn.com.brivotia.jce.exception.EncryptDataException;
import cn.com.brivotia.jce.exception.EncryptKeyException;
import cn.com.brivotia.jce.exception.WriteEnvDataException;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.asn1.util.DerUtil;
import cn.com.brivotia.netsign.crypto.algorithm.SymmetricalAlgorithm;
import cn.com.brivotia.netsign.crypto.util.cache.Envelop;
import cn.com.brivotia.netsign.crypto.util.cache.EnvelopCache;
import cn.com.brivotia.netsign.crypto.util.cache.EnvelopGear;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.oscca.SDFJNI;
import cn.com.brivotia.oscca.encryption.SM4;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;
import cn.com.brivotia.pkcs.EncryptedContentInfo;
import cn.com.brivotia.pkcs.EnvelopedData;
import cn.com.brivotia.pkcs.FastPkcs7;
import cn.com.brivotia.pkcs.Item;
import cn.com.brivotia.pkcs.RecipientInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementing PKCSObjectIdentifiers brings its OID constants, such as envelopedData used by
 * decrypt1, into scope without qualification.
 */
public class PKCS7EnvelopedData implements PKCSObjectIdentifiers {
    public static final int TRIPLE_DES_CBC = 1;
    public static final int DES_CBC = 2;
    public static final int RC2_CBC = 3;
    public static final int RC4 = 4;
    /**
     * encrypt writes the first OID of each pair by default and switches to the Q7 pair when the
     * configuration flag for the recipient's key type is set.
     */
    private static final String OID_ENVELOPEDDATATYPE = "1.2.840.113549.1.7.3";
    private static final String OID_Q7_ENVELOPEDDATATYPE = "1.2.156.10197.6.1.4.2.3";
    private static final String OID_ENCRYPTCONTENT = "1.2.840.113549.1.7.1";
    private static final String OID_Q7_ENCRYPTCONTENT = "1.2.156.10197.6.1.4.2.1";
    /**
     * encrypt writes one of these into each RecipientInfo's key-encryption AlgorithmIdentifier,
     * with no parameters.
     */
    private static final String OID_RSA_ECB_PKCS1PADDING = "1.2.840.113549.1.1.1";
    private static final String OID_SM2_ENCRYPTION = "1.2.156.10197.1.301.3";
    /**
     * Set by decrypt(byte[], Certificate, PrivateKey, String) and decrypt(byte[], HashMap, String)
     * to the symmetric algorithm's name, or to its raw OID string when the OID maps to no known
     * algorithm.
     */
    private String encAlg;
    /**
     * Shared by every instance; stays null when caching is disabled, and the *OptCache methods
     * then go straight to encrypt or decrypt.
     */
    private static EnvelopCache cache;
    /**
     * Filled only by the map-based decrypt, which looks up this certificate and the private key
     * below from the recipient's issuer and serial.
     */
    private X509Certificate encCert;
    private PrivateKey prik;

    static {
        // Runs once per class load, so a change to the caching settings after that takes effect
        // only on a new class load.
        if (Envelop.isCache()) {
            cache = new EnvelopCache(Envelop.getEnvCacheSize(), new EnvelopGear(Envelop.getEnGear()), new EnvelopGear(Envelop.getDeGear()));
        }
    }

    public PKCS7EnvelopedData() {
    }

    public String getEncAlg() {
        return this.encAlg;
    }

    public byte[] decrypt(byte[] envelopeddata, Certificate cert, PrivateKey prik) throws SecurityException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, NoSuchAlgorithmException {
        // Uses the INFOSEC provider name for the key-unwrap cipher.
        return this.decrypt(envelopeddata, cert, prik, "INFOSEC");
    }

    /**
     * Walks the DER tree by fixed positions rather than by offsets. It reads the envelope from
     * element 1 of the outer sequence and takes only the first RecipientInfo. That RecipientInfo
     * gives the issuer and serial at index 1 and the encrypted key at index 3. Index 2 of the
     * envelope holds the encrypted content info. Only the standard envelopedData content type is
     * accepted here.
     */
    public byte[] decrypt1(byte[] envelopeddata, Certificate cert, PrivateKey prik, String provider) throws SecurityException, CertificateNotMatchException, DecryptKeyException, DecryptDataException {
        ByteArrayInputStream bais = new ByteArrayInputStream(envelopeddata);
        DERInputStream din = new DERInputStream(bais);
        DERConstructedSequence seq = null;

        DERObject pkcs;
        try {
            pkcs = din.readObject();
        } catch (IOException ex) {
            throw new SecurityException("can't decode PKCS7EnvlopedData object");
        }

        if (!(pkcs instanceof DERConstructedSequence)) {
            throw new SecurityException("Not a valid PKCS#7 object - not a sequence");
        } else {
            ContentInfo content = ContentInfo.getInstance(pkcs);
            // Messages written with the Q7 content-type OID fail this check.
            if (!content.getContentType().equals(envelopedData)) {
                throw new SecurityException("Not a valid PKCS#7 envloped-data object - wrong header " + content.getContentType().getId());
            } else {
                seq = (DERConstructedSequence)pkcs;
                // Element 1 is the explicit [0] wrapper around the EnvelopedData; unwrapping with
                // true strips that tag.
                DERConstructedSequence env = (DERConstructedSequence)DERConstructedSequence.getInstance((DERTaggedObject)seq.getObjectAt(1), true);
                DERConstructedSet ds = (DERConstructedSet)DERSet.getInstance(env.getObjectAt(1));
                DERConstructedSequence recpientInfos = (DERConstructedSequence)DERConstructedSequence.getInstance(ds.getObjectAt(0));
                IssuerAndSerialNumber isAndSN = IssuerAndSerialNumber.getInstance(recpientInfos.getObjectAt(1));
                String issuer = isAndSN.getName().toString();
                // Both serials are compared in decimal, so the message and certificate forms must
                // match digit for digit.
                String sn = isAndSN.getCertificateSerialNumber().getValue().toString(10);
                String certIssuer = ((X509Certificate)cert).getIssuerDN().toString();
                String certSN = ((X509Certificate)cert).getSerialNumber().toString(10);
                // Issuers are compared with CryptoUtil.compereDN rather than string equality,
                // while serials must match exactly.
                if (!CryptoUtil.compereDN(issuer, certIssuer) || !certSN.equals(sn)) {
                    throw new CertificateNotMatchException("Certification is not match");
                } else {
                    // A cast failure here or in the casts below surfaces as a ClassCastException,
                    // not as one of the declared exceptions.
                    DEROctetString encKey = (DEROctetString)recpientInfos.getObjectAt(3);
                    DERConstructedSequence cont = (DERConstructedSequence)DERConstructedSequence.getInstance(env.getObjectAt(2));
                    AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(cont.getObjectAt(1));
                    String algoid = alg.getObjectId().getId();
                    SymmetricalAlgorithm sym = AlgorithmUtil.getSymmetricalAlgByOId(algoid);
                    DEROctetString algParam = null;
                    DEREncodable obj = alg.getParameters();
                    // Parameters that are neither an octet string nor a sequence leave algParam
                    // null, and the cipher is then initialised without an IV.
                    if (obj instanceof DEROctetString) {
                        algParam = (DEROctetString)obj;
                    }

                    // the IV is the last element when the parameters are a sequence
                    if (obj instanceof DERConstructedSequence) {
                        DERConstructedSequence se11 = (DERConstructedSequence)alg.getParameters();
                        if (se11.getSize() == 0) {
                            throw new SecurityException("The ALGParam Sequence size is 0");
                        }

                        algParam = (DEROctetString)se11.getObjectAt(se11.getSize() - 1);
                    }

                    IvParameterSpec param = null;
                    if (algParam != null) {
                        param = new IvParameterSpec(algParam.getOctets());
                    }

                    // The encrypted content is the [0] element of the content info, unwrapped as
                    // an explicit tag here.
                    DEROctetString encdata = (DEROctetString)DEROctetString.getInstance((DERTaggedObject)cont.getObjectAt(2), true);
                    byte[] key = null;

                    try {
                        // The key unwrap is always RSA with PKCS#1 padding here, whatever the
                        // private key's algorithm.
                        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
                        c.init(Cipher.DECRYPT_MODE, prik);
                        key = c.doFinal(encKey.getOctets());
                    } catch (Exception ex) {
                        throw new DecryptKeyException(ex.getMessage());
                    }

                    byte[] out = null;
                    CryptoUtil.debug(encdata.getOctets());

                    try {
                        // The content cipher always uses the INFOSEC provider, ignoring the
                        // provider argument, and the algorithm string serves as both
                        // transformation and key algorithm.
                        Cipher cd = Cipher.getInstance(sym.getAlgorithmString(), "INFOSEC");
                        SecretKey sk = new SecretKeySpec(key, sym.getAlgorithmString());
                        cd.init(Cipher.DECRYPT_MODE, sk, param);
                        out = cd.doFinal(encdata.getOctets());
                        return out;
                    } catch (Exception ex) {
                        throw new DecryptDataException(ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The main decrypt path. FastPkcs7 parses the message into Items, which are offset and length
     * pairs into envelopeddata, and each field is copied out before being decoded. The steps are:
     * match the first recipient against cert, find the symmetric algorithm and IV, unwrap the
     * content key, then decrypt the content. It also sets encAlg as a side effect.
     */
    public byte[] decrypt(byte[] envelopeddata, Certificate cert, PrivateKey prik, String provider) throws SecurityException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, NoSuchAlgorithmException {
        FastPkcs7 fp7 = new FastPkcs7();
        // A false result means the bytes could not be parsed at all; a null EnvelopedData below
        // means they parsed but are some other content type.
        if (!fp7.pkcs7SignedData(envelopeddata, provider)) {
            throw new SecurityException("can't decode PKCS7EnvlopedData object");
        } else {
            EnvelopedData ed = fp7.getEnvelopedData();
            if (ed == null) {
                throw new SecurityException("Not a valid PKCS#7 envloped-data object - wrong header" + fp7.getContentType());
            } else {
                ArrayList riList = ed.getVRecipientInfo();
                // Only the first RecipientInfo is used; any further recipients are ignored.
                RecipientInfo ri = (RecipientInfo)riList.get(0);
                Item item = ri.getIssuerAndSerialNumber();
                cn.com.brivotia.pkcs.IssuerAndSerialNumber iasn = new cn.com.brivotia.pkcs.IssuerAndSerialNumber(envelopeddata, item);
                item = iasn.getIssuer();
                byte[] bs = new byte[item.length];
                // Item offsets are absolute positions in envelopeddata, so the copy must come from
                // the original array, not from a sub-array.
                System.arraycopy(envelopeddata, item.offset, bs, 0, bs.length);
                ASN1InputStream in = new ASN1InputStream(bs);
                String issuer = "";
                CryptoUtil.debug(bs);

                try {
                    ASN1Sequence seq = ASN1Sequence.getInstance(in.readObject());
                    X509Name name = new X509Name(seq);
                    issuer = name.toString();
                    CryptoUtil.debug(issuer);
                    in.close();
                } catch (Exception e) {
                    throw new SecurityException("Not a valid PKCS#7 envloped-data object - parse issuer subject failed:" + e.toString());
                }

                // The serial is rendered in decimal to match the certificate comparison below.
                String sn = iasn.getSerialNumber().getSerialNumber().toString(10);
                CryptoUtil.debug(sn);
                // With a null certificate the recipient check is skipped and decryption goes ahead
                // with whatever key is supplied.
                if (cert != null) {
                    String certIssuer = ((X509Certificate)cert).getIssuerDN().toString();
                    CryptoUtil.debug(certIssuer);
                    String certSN = ((X509Certificate)cert).getSerialNumber().toString(10);
                    CryptoUtil.debug(certSN);
                    if (!CryptoUtil.compereDN(issuer, certIssuer) || !certSN.equals(sn)) {
                        throw new CertificateNotMatchException("Certification is not match");
                    }
                }

                byte[] encKey = ri.getEncKey();
                EncryptedContentInfo eci = ed.getEncryptedContentInfoObject();
                item = eci.getContentEncryptionAlgorithm();
                bs = new byte[item.length];
                System.arraycopy(envelopeddata, item.offset, bs, 0, bs.length);
                in = new ASN1InputStream(bs);
                SymmetricalAlgorithm sym = null;
                String algoid = "";

                try {
                    AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(in.readObject());
                    algoid = alg.getObjectId().getId();
                    sym = AlgorithmUtil.getSymmetricalAlgByOId(algoid);
                } catch (Exception e) {
                    throw new SecurityException("Not a valid PKCS#7 envloped-data object - parse symmetrical algorithm failed:" + e.toString());
                }

                // An unknown OID still records the OID, but sym stays null and the later
                // sym.getAlgorithmString() call fails.
                this.encAlg = sym == null ? algoid : sym.getName();
                CryptoUtil.debug(this.encAlg);
                item = eci.getIvParameter();
                bs = new byte[item.length];
                System.arraycopy(envelopeddata, item.offset, bs, 0, bs.length);
                IvParameterSpec param = null;
                // parameters are absent, NULL (05 00), a SEQUENCE holding the IV, or a bare OCTET STRING
                if (bs.length != 0 && (bs[0] != 5 || bs[1] != 0)) {
                    // A leading 48 (0x30) is a SEQUENCE tag; the DerUtil helpers take the IV out
                    // of that structure.
                    if (bs[0] == 48) {
                        bs = DerUtil.getDERInnerData(bs);
                        bs = DerUtil.getDERInnerData(bs, 2);
                        param = new IvParameterSpec(bs);
                    } else {
                        // An OCTET STRING is assumed to use a one-byte length. For example, 04 10
                        // followed by sixteen bytes gives a 16-byte IV copied from offset 2.
                        byte[] tmp = new byte[255 & bs[1]];
                        System.arraycopy(bs, 2, tmp, 0, tmp.length);
                        param = new IvParameterSpec(tmp);
                    }
                }

                item = eci.getEncryptedContent();
                byte[] encdata = new byte[item.length];
                System.arraycopy(envelopeddata, item.offset, encdata, 0, encdata.length);
                byte[] key = null;
                String nProvider = provider;
                // When the configuration selects a software key-store provider without a hardware
                // device, that provider replaces the caller's for the key unwrap only.
                if ("jce:SwxaJCE".equals(ExtendedConfig.getPrivateKeyAlg()) && ExtendedConfig.isUsehardkeystore() && ExtendedConfig.getHardKeyStoreDevice() == null) {
                    nProvider = "SwxaJCE";
                }

                String asymmetricAlgorithm = prik.getAlgorithm();
                // SM2 keys are unwrapped natively using the encoded private key; a null or empty
                // result is reported as a data error rather than a key error.
                if ("SM2".equals(asymmetricAlgorithm)) {
                    byte[] sm2prik = prik.getEncoded();
                    key = SDFJNI.sm2Decrypt(encKey, sm2prik);
                    if (key == null || key.length == 0) {
                        throw new DecryptDataException("SM2 Decrypt Error");
                    }
                } else {
                    try {
                        // The transformation is built from the key's algorithm name. For example,
                        // an "RSA" key gives "RSA/ECB/PKCS1Padding".
                        Cipher c = Cipher.getInstance(asymmetricAlgorithm + "/ECB/PKCS1Padding", nProvider);
                        c.init(Cipher.DECRYPT_MODE, prik);
                        key = c.doFinal(encKey);
                    } catch (Exception ex) {
                        throw new DecryptKeyException(ex.getMessage());
                    }
                }

                CryptoUtil.debug(encdata);
                byte[] out = null;
                String symmetricAlgorithmOid = sym.getAlgorithmString();
                // SM4 content bypasses JCE. With no IV it is decrypted in ECB mode with a fixed
                // 16-byte key length and the padding is stripped. With an IV the native routine
                // does the work, and this branch keeps the unpadded output it returns.
                if ("SM4".equalsIgnoreCase(sym.getMechanismString())) {
                    int encDataLen = encdata.length;
                    if (param == null) {
                        byte[] outtemp = new byte[encDataLen];
                        // The output buffer is the same size as the input; removeSM4Padding then
                        // trims it by the value of its last byte.
                        SM4.sm4_ecb_decrypt(encdata, encDataLen, outtemp, encDataLen, key, 16);
                        out = removeSM4Padding(outtemp);
                    } else {
                        out = SDFJNI.sm4Decrypt(encdata, encDataLen, key, param.getIV());
                    }

                    if (out == null) {
                        throw new DecryptDataException("SM4 Decrypt Error");
                    }
                } else {
                    try {
                        // Non-SM4 content always uses the INFOSEC provider, and the IV is applied
                        // only when one was found.
                        Cipher cd = Cipher.getInstance(symmetricAlgorithmOid, "INFOSEC");
                        SecretKey sk = new SecretKeySpec(key, symmetricAlgorithmOid);
                        if (param != null) {
                            cd.init(Cipher.DECRYPT_MODE, sk, param);
                        } else {
                            cd.init(Cipher.DECRYPT_MODE, sk);
                        }

                        out = cd.doFinal(encdata);
                    } catch (Exception ex) {
                        ex.printStackTrace(System.out);
                        throw new DecryptDataException(ex.getMessage());
                    }
                }

                return out;
            }
        }
    }

    /**
     * Builds a single-recipient envelope for cert, using pubk to wrap the key. The steps are: pick
     * the content-type OIDs and key-wrap algorithm from the key type, create a content key, wrap
     * it, encrypt the data, then assemble ContentInfo, EnvelopedData, RecipientInfo and
     * EncryptedContentInfo. The result is returned as DER bytes. The issuer DN must be an
     * X509Principal, because it is cast to one.
     */
    public byte[] encrypt(byte[] plaindata, Certificate cert, String alg, String provider, PublicKey pubk) throws EncryptDataException, EncryptKeyException, WriteEnvDataException, NoSuchProviderException, NoSuchAlgorithmException {
        String envelopedDataType = OID_ENVELOPEDDATATYPE;
        String dataType = OID_ENCRYPTCONTENT;
        String asymmetricAlgOid = OID_RSA_ECB_PKCS1PADDING;
        String asymmetricAlg = "RSA/ECB/PKCS1Padding";
        boolean isSM2 = false;
        // The public key's class, not the certificate, decides between SM2 and RSA wrapping.
        if (!(pubk instanceof JCESM2PublicKey) && !(pubk instanceof SM2PublicKey)) {
            if (ExtendedConfig.isRsaEncUsingQ7()) {
                envelopedDataType = OID_Q7_ENVELOPEDDATATYPE;
                dataType = OID_Q7_ENCRYPTCONTENT;
            }
        } else {
            isSM2 = true;
            asymmetricAlgOid = OID_SM2_ENCRYPTION;
            asymmetricAlg = "SM2";
            if (ExtendedConfig.isSm2EncUsingQ7()) {
                envelopedDataType = OID_Q7_ENVELOPEDDATATYPE;
                dataType = OID_Q7_ENCRYPTCONTENT;
            }
        }

        // Both the EnvelopedData version and the RecipientInfo version are written as 0.
        DERInteger integer = new DERInteger(0);
        DERInteger integer1 = new DERInteger(0);
        IssuerAndSerialNumber isAndSN = new IssuerAndSerialNumber((X509Principal)((X509Certificate)cert).getIssuerDN(), new DERInteger(((X509Certificate)cert).getSerialNumber()));
        AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(new DERObjectIdentifier(asymmetricAlgOid), (DEREncodable)null);
        // Names are looked up by AlgorithmUtil; an unknown name throws before any key is made.
        SymmetricalAlgorithm symalgth = AlgorithmUtil.getSymmetricalAlgByName(alg);
        if (symalgth == null) {
            throw new NoSuchAlgorithmException(alg + " can not be supported");
        } else {
            SecretKey key = null;
            byte[] keyData = null;
            boolean isSM4 = false;
            // An SM4 content key is 16 random bytes; key stays null because the SM4 branch below
            // works on keyData alone.
            if ("SM4".equalsIgnoreCase(alg)) {
                isSM4 = true;
                keyData = new byte[16];
                SecureRandom ivRandom = new SecureRandom();
                ivRandom.nextBytes(keyData);
            } else {
                KeyGenerator kg = null;
                kg = KeyGenerator.getInstance(symalgth.getMechanismString(), "INFOSEC");
                // For that one provider the key generator is seeded from the provider's own random
                // source; otherwise the generator's default randomness applies.
                if (provider.equals("DatechCrypto")) {
                    SecureRandom sr = SecureRandom.getInstance("DevRandom", provider);
                    kg.init(sr);
                }

                key = kg.generateKey();
                keyData = key.getEncoded();
            }

            Cipher c = null;
            byte[] encKey = null;
            DEROctetString derEncKey = null;
            if (!isSM2) {
                try {
                    // The wrap cipher uses the caller's provider, while the key generator and
                    // content cipher use the INFOSEC provider.
                    c = Cipher.getInstance(asymmetricAlg, provider);
                    c.init(Cipher.ENCRYPT_MODE, pubk);
                    encKey = c.doFinal(keyData);
                } catch (Exception ex) {
                    throw new EncryptKeyException(ex.getMessage());
                }

                derEncKey = new DEROctetString(encKey);
            } else {
                // uncompressed SM2 point: 0x04 || X || Y
                byte[] sm2Pubk = new byte[65];
                sm2Pubk[0] = 4;
                if (pubk instanceof JCESM2PublicKey) {
                    // X and Y are assumed to be exactly 32 bytes each, giving 1 + 32 + 32 = 65
                    // bytes.
                    System.arraycopy(((JCESM2PublicKey)pubk).getX(), 0, sm2Pubk, 1, 32);
                    System.arraycopy(((JCESM2PublicKey)pubk).getY(), 0, sm2Pubk, 33, 32);
                } else {
                    System.arraycopy(((SM2PublicKey)pubk).getX(), 0, sm2Pubk, 1, 32);
                    System.arraycopy(((SM2PublicKey)pubk).getY(), 0, sm2Pubk, 33, 32);
                }

                // The native SM2 routine wraps the raw key bytes for the uncompressed point.
                derEncKey = new DEROctetString(SDFJNI.sm2Encrypt(keyData, sm2Pubk));
                if (derEncKey == null) {
                    throw new EncryptDataException("SM2 Encrypt Error");
                }
            }

            // The element order is version, issuer and serial, key-encryption algorithm, then
            // encrypted key; decrypt1 depends on the serial pair being at index 1 and the key at
            // index 3.
            DERConstructedSequence recipientInfo = new DERConstructedSequence();
            recipientInfo.addObject(integer1);
            recipientInfo.addObject(isAndSN);
            recipientInfo.addObject(derAlgEncKey);
            recipientInfo.addObject(derEncKey);
            DERSet recipientInfos = new DERSet(recipientInfo);
            DERObjectIdentifier contentType = new DERObjectIdentifier(dataType);
            // Element 0 is the content-encryption AlgorithmIdentifier written into the message;
            // element 1 is the IV as an octet string, or null when the algorithm takes none.
            List list = PKCS7EnvelopedDataUtil.getAlgorithmIdentifier(symalgth);
            AlgorithmIdentifier derAlg = (AlgorithmIdentifier)list.get(0);
            IvParameterSpec param = null;
            DEROctetString paramtemp = (DEROctetString)list.get(1);
            if (paramtemp != null) {
                param = new IvParameterSpec(paramtemp.getOctets());
            }

            byte[] encdata = null;
            // Non-SM4 content is encrypted with the generated SecretKey and the IV from the list
            // above.
            if (!isSM4) {
                try {
                    c = Cipher.getInstance(symalgth.getAlgorithmString(), "INFOSEC");
                    c.init(Cipher.ENCRYPT_MODE, key, param);
                    encdata = c.doFinal(plaindata);
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                    throw new EncryptDataException(ex.toString());
                }
            } else {
                int ptLen = plaindata.length;
                if (param == null) {
                    // The output length rounds up to the next multiple of 16 and always adds at
                    // least one byte. For example, 20 bytes give 20 + 12 = 32, and 32 bytes give
                    // 32 + 16 = 48. That extra padding is what removeSM4Padding expects to strip
                    // on decrypt.
                    encdata = new byte[plaindata.length + (16 - plaindata.length % 16)];
                    SM4.sm4_ecb_encrypt(plaindata, plaindata.length, encdata, keyData, keyData.length);
                } else {
                    // With an IV the native routine sizes its own output, and a null return is
                    // turned into the exception below.
                    encdata = SDFJNI.sm4Encrypt(plaindata, ptLen, keyData, param.getIV());
                }

                if (encdata == null) {
                    throw new EncryptDataException("SM4 Encrypt Error");
                }
            }

            // The ciphertext goes in as an implicit [0] tag, replacing the OCTET STRING tag, and
            // the decrypt paths read it from that position.
            DERTaggedObject encContent = new DERTaggedObject(false, 0, new DEROctetString(encdata));
            DERConstructedSequence cont = new DERConstructedSequence();
            cont.addObject(contentType);
            cont.addObject(derAlg);
            cont.addObject(encContent);
            DERConstructedSequence env = new DERConstructedSequence();
            env.addObject(integer);
            env.addObject(recipientInfos);
            env.addObject(cont);
            DERConstructedSequence p7 = new DERConstructedSequence();
            p7.addObject(new DERObjectIdentifier(envelopedDataType));
            // The EnvelopedData is wrapped in an explicit [0] as the ContentInfo content; decrypt1
            // unwraps it with explicit tagging.
            DERTaggedObject dtCont = new DERTaggedObject(true, 0, env);
            p7.addObject(dtCont);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DEROutputStream dout = new DEROutputStream(baos);

            try {
                dout.writeObject(p7);
            } catch (IOException ex) {
                throw new WriteEnvDataException(ex.getMessage());
            }

            byte[] bs = baos.toByteArray();

            // Closing a ByteArrayOutputStream has no effect on its contents, so the ignored
            // exception cannot lose data.
            try {
                baos.close();
            } catch (IOException e) {
                ;
            }

            return bs;
        }
    }

    public byte[] encrypt(byte[] plaindata, Certificate cert, String alg, String provider) throws EncryptDataException, EncryptKeyException, WriteEnvDataException, NoSuchProviderException, NoSuchAlgorithmException {
        // Wraps the key to the certificate's own public key.
        return this.encrypt(plaindata, cert, alg, provider, cert.getPublicKey());
    }

    public byte[] encrypt(byte[] plaindata, Certificate cert, String alg) throws EncryptDataException, EncryptKeyException, WriteEnvDataException, NoSuchProviderException, NoSuchAlgorithmException {
        // Uses the INFOSEC provider for the key wrap.
        return this.encrypt(plaindata, cert, alg, "INFOSEC");
    }

    /**
     * Registers the provider, then Base64-decodes one fixed local file into another; any failure
     * is silently ignored.
     */
    public static void main(String[] args) {
        Security.addProvider(new InfosecProvider());

        try {
            FileInputStream fint = new FileInputStream("c:\\testharddes");
            int len = fint.available();
            byte[] testclient = new byte[len];
            fint.read(testclient);
            fint.close();
            FileOutputStream fw = new FileOutputStream("c:\\testharddes1");
            fw.write(Base64.decode(testclient));
            fw.close();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Cache entries are keyed by plaintext, algorithm name and encoded public key. A hit returns
     * the same envelope bytes, including the same content key and IV, as the first call with those
     * inputs. Only successful results are stored, since encrypt throws on failure.
     */
    public byte[] encryptOptCache(byte[] plainText, X509Certificate enccert, String alg, String provider, PublicKey pubk) throws EncryptDataException, EncryptKeyException, WriteEnvDataException, NoSuchProviderException, NoSuchAlgorithmException {
        byte[] cipher;
        byte[] key = pubk.getEncoded();
        if (cache == null) {
            return this.encrypt(plainText, enccert, alg, provider, pubk);
        } else {
            cipher = cache.getCipher(plainText, alg, key);
            if (cipher != null) {
                return cipher;
            } else {
                cipher = this.encrypt(plainText, enccert, alg, provider, pubk);
                cache.putCipher(plainText, alg, key, cipher);
                return cipher;
            }
        }
    }

    /**
     * Entries are keyed by the message bytes and the encoded private key, with an empty algorithm
     * string. On a hit, decrypt is not run, so the certificate check is skipped and encAlg is not
     * updated.
     */
    public byte[] decryptOptCache(byte[] envelopedMsg, X509Certificate cert, PrivateKey decprikey, String provider) throws InvalidParameterException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, SecurityException, NoSuchAlgorithmException {
        byte[] key = decprikey.getEncoded();
        String alg = "";
        if (cache == null) {
            return this.decrypt(envelopedMsg, cert, decprikey, provider);
        } else {
            byte[] bak = cache.getDecryptResult(envelopedMsg, alg, key);
            if (bak != null) {
                return bak;
            } else {
                bak = this.decrypt(envelopedMsg, cert, decprikey, provider);
                cache.putDecryptResult(envelopedMsg, alg, key, bak);
                return bak;
            }
        }
    }

    public byte[] decryptOptCache(byte[] envelopedMsg, HashMap envelopeCerts, String provider) throws InvalidParameterException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, SecurityException, NoSuchAlgorithmException {
        // The map-based form always bypasses the cache.
        return this.decrypt(envelopedMsg, envelopeCerts, provider);
    }

    public X509Certificate getEncCert() {
        return this.encCert;
    }

    /**
     * Strips trailing padding whose length is the value of the last byte. For example, 32 bytes
     * ending in 0x04 give 28 bytes. A last byte of 0 returns the data whole, and the other padding
     * bytes are not checked.
     */
    private static byte[] removeSM4Padding(byte[] data) throws DecryptDataException {
        // strip the padding; its length is the value of the last byte
        if (data.length == 0) {
            throw new DecryptDataException("SM4 Decrypt Error");
        }

        int padLen = data[data.length - 1] & 255;
        // Without this check a pad value above the length would make the output size negative.
        if (padLen > data.length) {
            throw new DecryptDataException("SM4 Decrypt Error");
        }

        byte[] out = new byte[data.length - padLen];
        System.arraycopy(data, 0, out, 0, out.length);
        return out;
    }

    public PrivateKey getPrivateKey() {
        return this.prik;
    }

    /**
     * Like the certificate-based decrypt, but it finds the recipient's certificate and private key
     * in envelopeCerts from the first RecipientInfo's issuer and serial. Both are kept in encCert
     * and prik for the getters. This form uses the caller's provider for the content cipher.
     */
    public byte[] decrypt(byte[] envelopeddata, HashMap envelopeCerts, String provider) throws SecurityException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, NoSuchAlgorithmException {
        FastPkcs7 fp7 = new FastPkcs7();
        if (!fp7.pkcs7SignedData(envelopeddata, provider)) {
            throw new SecurityException("can't decode PKCS7EnvlopedData object");
        } else {
            EnvelopedData ed = fp7.getEnvelopedData();
            if (ed == null) {
                throw new SecurityException("Not a valid PKCS#7 envloped-data object - wrong header" + fp7.getContentType());
            } else {
                ArrayList riList = ed.getVRecipientInfo();
                RecipientInfo ri = (RecipientInfo)riList.get(0);
                Item item = ri.getIssuerAndSerialNumber();
                cn.com.brivotia.pkcs.IssuerAndSerialNumber iasn = new cn.com.brivotia.pkcs.IssuerAndSerialNumber(envelopeddata, item);
                item = iasn.getIssuer();
                byte[] bs = new byte[item.length];
                System.arraycopy(envelopeddata, item.offset, bs, 0, bs.length);
                ASN1InputStream in = new ASN1InputStream(bs);
                String issuer = "";
                CryptoUtil.debug(bs);

                try {
                    ASN1Sequence seq = ASN1Sequence.getInstance(in.readObject());
                    X509Name name = new X509Name(seq);
                    issuer = name.toString();
                    in.close();
                } catch (Exception e) {
                    throw new SecurityException("Not a valid PKCS#7 envloped-data object - parse issuer subject failed:" + e.toString());
                }

                // Unlike the other decrypt, the serial is upper-case hexadecimal, so a serial of
                // 255 looks up "issuer<>FF". Map keys must use that form and the X509Name string
                // of the issuer.
                String sn = iasn.getSerialNumber().getSerialNumber().toString(16).toUpperCase();
                // entries are keyed "issuer<>SERIAL" and hold {certificate, private key}
                Object[] encCertInfo = (Object[])envelopeCerts.get(issuer + "<>" + sn);
                if (encCertInfo == null) {
                    throw new SecurityException("Can not find decrypt cert by " + issuer + "<>" + sn);
                } else {
                    // encCert is updated before the private-key check, so after that failure
                    // getEncCert returns the certificate and prik keeps its previous value.
                    this.encCert = (X509Certificate)encCertInfo[0];
                    if (encCertInfo[1] == null) {
                        throw new SecurityException("Cert " + this.encCert.getSubjectDN().getName() + " got no private key");
                    } else {
                        this.prik = (PrivateKey)encCertInfo[1];
                        byte[] encKey = ri.getEncKey();
                        EncryptedContentInfo eci = ed.getEncryptedContentInfoObject();
                        item = eci.getContentEncryptionAlgorithm();
                        bs = new byte[item.length];
                        System.arraycopy(envelopeddata, item.offset, bs, 0, bs.length);
                        in = new ASN1InputStream(bs);
                        SymmetricalAlgorithm sym = null;
                        String algoid = "";

                        try {
                            AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(in.readObject());
                            algoid = alg.getObjectId().getId();
                            sym = AlgorithmUtil.getSymmetricalAlgByOId(algoid);
                        } catch (Exception e) {
                            throw new SecurityException("Not a valid PKCS#7 envloped-data object - parse symmetrical algorithm failed:" + e.toString());
                        }

                        this.encAlg = sym == null ? algoid : sym.getName();
                        CryptoUtil.debug(this.encAlg);
                        item = eci.getIvParameter();
                        bs = new byte[item.length];
                        System.arraycopy(envelopeddata, item.offset, bs, 0, bs.length);
                        IvParameterSpec param = null;
                        // parameters are absent, NULL (05 00), a SEQUENCE holding the IV, or a bare OCTET STRING
                        if (bs.length != 0 && (bs[0] != 5 || bs[1] != 0)) {
                            if (bs[0] == 48) {
                                bs = DerUtil.getDERInnerData(bs);
                                bs = DerUtil.getDERInnerData(bs, 2);
                                param = new IvParameterSpec(bs);
                            } else {
                                byte[] tmp = new byte[255 & bs[1]];
                                System.arraycopy(bs, 2, tmp, 0, tmp.length);
                                param = new IvParameterSpec(tmp);
                            }
                        }

                        item = eci.getEncryptedContent();
                        byte[] encdata = new byte[item.length];
                        System.arraycopy(envelopeddata, item.offset, encdata, 0, encdata.length);
                        byte[] key = null;
                        String nProvider = provider;
                        // As in the other decrypt, the configured provider replaces the caller's
                        // for the key unwrap only.
                        if ("jce:SwxaJCE".equals(ExtendedConfig.getPrivateKeyAlg()) && ExtendedConfig.isUsehardkeystore() && ExtendedConfig.getHardKeyStoreDevice() == null) {
                            nProvider = "SwxaJCE";
                        }

                        String asymmetricAlgorithm = this.prik.getAlgorithm();
                        if ("SM2".equals(asymmetricAlgorithm)) {
                            byte[] sm2prik = this.prik.getEncoded();
                            key = SDFJNI.sm2Decrypt(encKey, sm2prik);
                            if (key == null || key.length == 0) {
                                throw new DecryptDataException("SM2 Decrypt Error");
                            }
                        } else {
                            try {
                                Cipher c = Cipher.getInstance(asymmetricAlgorithm + "/ECB/PKCS1Padding", nProvider);
                                c.init(Cipher.DECRYPT_MODE, this.prik);
                                key = c.doFinal(encKey);
                            } catch (Exception ex) {
                                throw new DecryptKeyException(ex.getMessage());
                            }
                        }

                        CryptoUtil.debug(encdata);
                        byte[] out = null;
                        String symmetricAlgorithmOid = sym.getAlgorithmString();
                        if ("SM4".equalsIgnoreCase(sym.getMechanismString())) {
                            int encDataLen = encdata.length;
                            if (param == null) {
                                byte[] outtemp = new byte[encDataLen];
                                // No-IV SM4 is decrypted in ECB mode with a fixed 16-byte key
                                // length, matching the 16-byte keys encrypt generates.
                                SM4.sm4_ecb_decrypt(encdata, encDataLen, outtemp, encDataLen, key, 16);
                                out = removeSM4Padding(outtemp);
                            } else {
                                out = SDFJNI.sm4Decrypt(encdata, encDataLen, key, param.getIV());
                            }

                            if (out == null) {
                                throw new DecryptDataException("SM4 Decrypt Error");
                            }
                        } else {
                            try {
                                // This content cipher uses the caller's provider, where
                                // decrypt(byte[], Certificate, PrivateKey, String) always uses
                                // INFOSEC.
                                Cipher cd = Cipher.getInstance(symmetricAlgorithmOid, provider);
                                SecretKey sk = new SecretKeySpec(key, symmetricAlgorithmOid);
                                if (param != null) {
                                    cd.init(Cipher.DECRYPT_MODE, sk, param);
                                } else {
                                    cd.init(Cipher.DECRYPT_MODE, sk);
                                }

                                out = cd.doFinal(encdata);
                            } catch (Exception ex) {
                                ex.printStackTrace(System.out);
                                throw new DecryptDataException(ex.getMessage());
                            }
                        }

                        return out;
                    }
                }
            }
        }
    }
}
