/*
 * Stand-in for the maker's cn.com.brivotia.netcert.tsa.client.TsaClient: an RFC 3161 time-stamp
 * client. Requests go as HTTP POST (application/timestamp-query) to http://ip:port/; requests,
 * responses and tokens are bcpkix 1.78's tsp classes. The imprint is SM3 when the TSA
 * certificate has an SM2 key, SHA-256 otherwise. verifyTokenWithPlain gives 0 when the token's
 * imprint matches the plain text and its signature verifies with the TSA certificate, -1 when the
 * imprint differs, -2 when the signature fails, -3 when the token cannot be read.
 */
package cn.com.brivotia.netcert.tsa.client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

public class TsaClient {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final TsaClientProperties properties;

    public TsaClient(TsaClientProperties properties) throws TsaClientException {
        if (properties == null || properties.getIp() == null || properties.getTsaCert() == null) {
            throw new TsaClientException("TSA address and certificate are required");
        }
        this.properties = properties;
    }

    private boolean sm2() {
        return properties.getTsaCert().getPublicKey() instanceof ECPublicKey;
    }

    private static byte[] digest(String alg, byte[] data) throws Exception {
        return MessageDigest.getInstance(alg, BC).digest(data);
    }

    /** Asks the TSA for a token over the plain text; the token (a CMS ContentInfo) comes back DER-encoded. */
    public byte[] generateTokenWithPlain(byte[] plain) throws TsaClientException, TsaAbnormalResponseException {
        TimeStampRequest req;
        byte[] answer;
        try {
            ASN1ObjectIdentifier alg = sm2() ? GMObjectIdentifiers.sm3 : NISTObjectIdentifiers.id_sha256;
            TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
            gen.setCertReq(true);
            req = gen.generate(alg, digest(sm2() ? "SM3" : "SHA-256", plain), new BigInteger(64, new SecureRandom()));
            answer = post(req.getEncoded());
        } catch (Exception e) {
            throw new TsaClientException("TSA request failed: " + e, e);
        }
        try {
            TimeStampResponse res = new TimeStampResponse(answer);
            res.validate(req);
            if (res.getTimeStampToken() == null) {
                throw new TsaAbnormalResponseException("TSA refused: status " + res.getStatus() + " "
                        + res.getStatusString());
            }
            return res.getTimeStampToken().getEncoded();
        } catch (TsaAbnormalResponseException e) {
            throw e;
        } catch (Exception e) {
            throw new TsaAbnormalResponseException("bad TSA response: " + e, e);
        }
    }

    private byte[] post(byte[] body) throws Exception {
        URL url = new URL("http", properties.getIp(), properties.getPort(), "/");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/timestamp-query");
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        OutputStream out = con.getOutputStream();
        out.write(body);
        out.close();
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + con.getResponseCode());
        }
        InputStream in = con.getInputStream();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            bo.write(buf, 0, n);
        }
        in.close();
        return bo.toByteArray();
    }

    /** 0 when the token is the TSA's and covers the plain text; -1 imprint differs, -2 bad signature, -3 unreadable. */
    public int verifyTokenWithPlain(byte[] plain, byte[] token) {
        TimeStampToken t;
        try {
            t = new TimeStampToken(new org.bouncycastle.cms.CMSSignedData(token));
        } catch (Exception e) {
            return -3;
        }
        try {
            String alg = t.getTimeStampInfo().getMessageImprintAlgOID().getId();
            byte[] h = MessageDigest.getInstance(alg, BC).digest(plain);
            if (!MessageDigest.isEqual(h, t.getTimeStampInfo().getMessageImprintDigest())) {
                return -1;
            }
        } catch (Exception e) {
            return -3;
        }
        try {
            t.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC)
                    .build(new X509CertificateHolder(properties.getTsaCert().getEncoded())));
            return 0;
        } catch (Exception e) {
            return -2;
        }
    }

    /** The generation time written in the token. */
    public static Date getTokenGeneratedTime(byte[] token) throws TsaTokenException {
        try {
            return new TimeStampToken(new org.bouncycastle.cms.CMSSignedData(token)).getTimeStampInfo().getGenTime();
        } catch (Exception e) {
            throw new TsaTokenException("cannot read time-stamp token: " + e, e);
        }
    }
}
