/*
 * Stand-in for the time-stamp server that a service's <tsa> names (another program): an RFC 3161
 * responder over HTTP, what the TsaClient stand-in posts to. Each POST body is a time-stamp request;
 * the answer (application/timestamp-reply) is bcpkix 1.78's TimeStampResponse, its token signed
 * (SHA256withRSA, the certificate in the token, policy 2.999.1 of the example arc) with the key of a
 * PKCS#12 file (stubs/tsa/tsa.p12, password 11111111; its certificate is the home's store/tsa.cer).
 * Start: TsaResponder <port> <pkcs12 file> <password>; it listens on 127.0.0.1.
 */
package cn.com.brivotia.netcert.tsa.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpServer;

public class TsaResponder {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: TsaResponder <port> <pkcs12 file> <password>");
            System.exit(1);
        }
        start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("TSA responder listening on 127.0.0.1:" + args[0]);
    }

    /** Answers on 127.0.0.1:port with the first key of the PKCS#12 file until the server is stopped. */
    public static HttpServer start(int port, String p12, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, password.toCharArray());
        }
        String alias = ks.aliases().nextElement();
        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build(
                "SHA256withRSA", (PrivateKey) ks.getKey(alias, password.toCharArray()), cert),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
                new ASN1ObjectIdentifier("2.999.1"));
        tokens.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
        AtomicLong serial = new AtomicLong(System.currentTimeMillis());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                TimeStampRequest req = new TimeStampRequest(ex.getRequestBody());
                // a request the generator refuses (unknown imprint algorithm ...) gets a rejection
                byte[] answer = responses.generate(req, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
                ex.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
                ex.sendResponseHeaders(200, answer.length);
                ex.getResponseBody().write(answer);
            } catch (Exception e) {
                ex.sendResponseHeaders(400, -1);
            }
            ex.close();
        });
        server.start();
        return server;
    }
}
