/*
 * Client-side entry points that turn sign, verify and envelope calls into request messages for a
 * remote server, and turn the server's replies into NetSignResult objects. Every operation follows
 * the same path. NetSignAgentUtil.createMessage builds a request tagged with a processor name. The
 * payload bytes pass through the util's checking steps and are set on the request along with
 * certificate DNs, algorithms and flags. APIToServer's shared instance sends the request and
 * returns the reply, which a matching NetSignAgentUtil result method converts. initialize loads
 * the configuration through NetSignAgentRes, which also hands the connection settings to
 * APIToServer, and the debug writer is one static value shared by all callers.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.communication.APIToServer;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

import java.io.PrintWriter;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;

public class NetSignAgent {

    /**
     * Set once in the static initializer and returned unchanged by getVersion.
     */
    private static final String version;

    static {
        // Registering the JCE provider here adds it as soon as the class is initialized, before
        // initialize or any operation runs; Security.addProvider appends it to the end of the
        // provider list and does nothing if a provider with the same name is already installed.
        Security.addProvider(new InfosecProvider());
        version = "NetSignAgent V2.0.25.8 Build:200710251033";
    }

    /**
     * Shared by all callers; null means no debug writer is set.
     */
    private static PrintWriter _writer = null;

    public static String getVersion()
    {
        return version;
    }

    /**
     * Delegates to NetSignAgentRes.initialize, which does its work only once; if it fails partway
     * it stays undone, so a later call retries from the start.
     */
    public static void initialize()
        throws NetSignAgentException
    {
        NetSignAgentRes.initialize();
    }

    public static void setDebugWriter(PrintWriter pw)
    {
        // Replaces the current writer without closing it, so the caller still owns and must close
        // any writer it swaps out.
        _writer = pw;
    }

    public static PrintWriter getDebugWriter()
    {
        return _writer;
    }

    /**
     * Closes the writer before dropping it, so a writer passed to setDebugWriter can't be written
     * to after this call; with no writer set, it only resets the field to null.
     */
    public static void clearDebugWriter()
    {
        if(_writer != null)
            _writer.close();
        _writer = null;
    }

    /**
     * Sends the data to the attached-sign processor with the signer's DN and digestAlg;
     * needTimeStamp is passed on through setUsedTSA.
     */
    public static NetSignResult attachedSignature(byte data[], String signCertDN, String digestAlg, boolean needTimeStamp)
        throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
        byte plaintext[] = data;
        // The zip check runs before the encryption check and each step takes the previous step's
        // output, so the request carries the bytes after both; both steps are also given req.
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setPlainText(plaintext);
        req.setUsedTSA(needTimeStamp);
        req.setSignCertDN(signCertDN);
        req.setDigestAlg(digestAlg);
        // sendAndRecv's result is cast to NSMessage for signing replies, and a reply of any other
        // type would throw ClassCastException here.
        NSMessage res = (NSMessage)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.signatureResult(res);
    }

    public static NetSignResult detachedSignature(byte data[], String signCertDN, String digestAlg, boolean needTimeStamp)
            throws NetSignAgentException, ServerProcessException
    {
        // Identical to attachedSignature except for the processor name passed to createMessage.
        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setPlainText(plaintext);
        req.setUsedTSA(needTimeStamp);
        req.setSignCertDN(signCertDN);
        req.setDigestAlg(digestAlg);
        NSMessage res = (NSMessage)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.signatureResult(res);
    }

    /**
     * Unlike the other two signing calls, this sets no digest algorithm on the request.
     */
    public static NetSignResult rawSignature(byte data[], String signCertDN, boolean needTimeStamp)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setPlainText(plaintext);
        req.setUsedTSA(needTimeStamp);
        req.setSignCertDN(signCertDN);
        NSMessage res = (NSMessage)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.signatureResult(res);
    }

    /**
     * signedMSG is decoded to bytes by NetSignAgentUtil.decode, then goes through checkOrZip
     * rather than checkAndZip before checkAndEncrypt, and is sent as crypto text.
     */
    public static NetSignResult attachedVerify(String signedMSG, String timestamp, boolean getCert)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
        byte signedtext[] = NetSignAgentUtil.decode(signedMSG);
        signedtext = NetSignAgentUtil.checkOrZip(signedtext, req);
        signedtext = NetSignAgentUtil.checkAndEncrypt(signedtext, req);
        req.setCryptoText(signedtext);
        NetSignAgentUtil.checkAndSetTSA(timestamp, req);
        // getCert is forwarded as the transCert flag.
        req.setTransCert(getCert);
        // Verify replies are cast to NSMessageOpt rather than NSMessage.
        NSMessageOpt res = (NSMessageOpt)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.attachedVerifyResult(res);
    }

    /**
     * Only the original data goes through the zip and encryption checks; the decoded signature is
     * set as crypto text without them.
     */
    public static NetSignResult detachedVerify(byte data[], String signedMSG, String timestamp, boolean getCert)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        byte signedtext[] = NetSignAgentUtil.decode(signedMSG);
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setCryptoText(signedtext);
        req.setPlainText(plaintext);
        NetSignAgentUtil.checkAndSetTSA(timestamp, req);
        req.setTransCert(getCert);
        NSMessageOpt res = (NSMessageOpt)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.detachedVerifyResult(res);
    }

    /**
     * Four overloads share the raw-verify processor. The String forms decode signedMSG first,
     * while the byte[] forms send it as given. The certificate forms set the converted
     * certificate, and the PublicKey forms set the converted key.
     */
    public static NetSignResult rawVerify(byte data[], String signedMSG, String timestamp, X509Certificate cert)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
        byte signedtext[] = NetSignAgentUtil.decode(signedMSG);
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setCryptoText(signedtext);
        req.setPlainText(plaintext);
        NetSignAgentUtil.checkAndSetTSA(timestamp, req);
        req.setCert(NetSignAgentUtil.transcertificate(cert));
        NSMessageOpt res = (NSMessageOpt)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.rawVerifyResult(res);
    }

    public static NetSignResult rawVerify(byte data[], byte signedMSG[], String timestamp, X509Certificate cert)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
        byte signedtext[] = signedMSG;
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setCryptoText(signedtext);
        req.setPlainText(plaintext);
        NetSignAgentUtil.checkAndSetTSA(timestamp, req);
        req.setCert(NetSignAgentUtil.transcertificate(cert));
        NSMessageOpt res = (NSMessageOpt)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.rawVerifyResult(res);
    }

    public static NetSignResult rawVerify(byte data[], byte signedMSG[], String timestamp, PublicKey publickey)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
        byte signedtext[] = signedMSG;
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setCryptoText(signedtext);
        req.setPlainText(plaintext);
        NetSignAgentUtil.checkAndSetTSA(timestamp, req);
        req.setPublicKey(NetSignAgentUtil.transpublickey(publickey));
        NSMessageOpt res = (NSMessageOpt)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.rawVerifyResult(res);
    }

    /**
     * Same as the byte[]/PublicKey overload except that signedMSG is decoded, with decode running
     * here after the data checks.
     */
    public static NetSignResult rawVerify(byte data[], String signedMSG, String timestamp, PublicKey publickey)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        byte signedtext[] = NetSignAgentUtil.decode(signedMSG);
        req.setCryptoText(signedtext);
        req.setPlainText(plaintext);
        NetSignAgentUtil.checkAndSetTSA(timestamp, req);
        req.setPublicKey(NetSignAgentUtil.transpublickey(publickey));
        NSMessageOpt res = (NSMessageOpt)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.rawVerifyResult(res);
    }

    /**
     * Passes the recipient certificate itself, converted by transcertificate, with transCert set
     * to true; the next overload names the certificate by encryptCertDN instead.
     */
    public static NetSignResult makeEnvelope(X509Certificate encryptCert, String symmetricalAlg, byte data[])
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setPlainText(plaintext);
        req.setTransCert(true);
        req.setCert(NetSignAgentUtil.transcertificate(encryptCert));
        req.setSymmetricalAlg(symmetricalAlg);
        NSMessage res = (NSMessage)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.envelopeResult(res);
    }

    public static NetSignResult makeEnvelope(byte data[], String encryptCertDN, String symmetricalAlg)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setPlainText(plaintext);
        req.setEncCertDN(encryptCertDN);
        req.setSymmetricalAlg(symmetricalAlg);
        NSMessage res = (NSMessage)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.envelopeResult(res);
    }

    /**
     * Adds a signer DN and digest algorithm to the envelope request; like makeEnvelope, the
     * certificate form sets transCert true and the converted encryptCert, while the DN form sets
     * encryptCertDN.
     */
    public static NetSignResult makeMSEnvelope(String signCertDN, X509Certificate encryptCert, String digestAlg, String symmetricalAlg, byte data[])
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setPlainText(plaintext);
        req.setTransCert(true);
        req.setCert(NetSignAgentUtil.transcertificate(encryptCert));
        req.setSignCertDN(signCertDN);
        req.setSymmetricalAlg(symmetricalAlg);
        req.setDigestAlg(digestAlg);
        NSMessage res = (NSMessage)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.envelopeResult(res);
    }

    public static NetSignResult makeMSEnvelope(byte data[], String signCertDN, String encryptCertDN, String digestAlg, String symmetricalAlg)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
        byte plaintext[] = data;
        plaintext = NetSignAgentUtil.checkAndZip(plaintext, req);
        plaintext = NetSignAgentUtil.checkAndEncrypt(plaintext, req);
        req.setPlainText(plaintext);
        req.setEncCertDN(encryptCertDN);
        req.setSignCertDN(signCertDN);
        req.setSymmetricalAlg(symmetricalAlg);
        req.setDigestAlg(digestAlg);
        NSMessage res = (NSMessage)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.envelopeResult(res);
    }

    /**
     * The decoded envelope goes through the zip check but, unlike the outgoing operations, not
     * through checkAndEncrypt before it is set as crypto text.
     */
    public static NetSignResult decryptEnvelope(String envelope, String encryptCertDN)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
        byte cryptotext[] = NetSignAgentUtil.decode(envelope);
        cryptotext = NetSignAgentUtil.checkAndZip(cryptotext, req);
        req.setCryptoText(cryptotext);
        req.setEncCertDN(encryptCertDN);
        NSMessageOpt res = (NSMessageOpt)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.decryptEnvelopeResult(res);
    }

    /**
     * Differs from decryptEnvelope only in the processor name; both convert the reply with
     * decryptEnvelopeResult.
     */
    public static NetSignResult decryptMSEnvelope(String envelope, String encryptCertDN)
            throws NetSignAgentException, ServerProcessException
    {
        NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
        byte cryptotext[] = NetSignAgentUtil.decode(envelope);
        cryptotext = NetSignAgentUtil.checkAndZip(cryptotext, req);
        req.setCryptoText(cryptotext);
        req.setEncCertDN(encryptCertDN);
        NSMessageOpt res = (NSMessageOpt)APIToServer.getInstance().sendAndRecv(req);
        return NetSignAgentUtil.decryptEnvelopeResult(res);
    }

}
