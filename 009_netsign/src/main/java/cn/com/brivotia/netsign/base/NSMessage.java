/*
 * NSMessage carries the data of one request or response: a communication mode, a zip flag, key
 * material, plain, crypto and timestamp bytes, certificate details, algorithm names, file paths
 * and input streams. Each setter stores the given reference as is, and each getter returns it.
 * getString wraps the XML-like text from getDesc in an element named by getType(). getDesc covers
 * the processor, client id, mode, zip flag, the three byte payloads as Base64, the certificate
 * subject, both DNs and both algorithm names. It leaves out the API password, key bytes, hash
 * value, raw certs, public key, file paths and streams.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.config.RAWCert;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class NSMessage extends AbstractMessage {
    /**
     * getCommDesc renders 1 as PlainText and 0 as CryptoText. Any other value gives null, which
     * StringBuffer.append writes as the text "null".
     */
    private int communicateMode = 1;
    private boolean zipMode = false;
    private byte[] encKey = null;
    private byte[] keyHash = null;
    private byte[] plainText = null;
    private byte[] cryptoText = null;
    /**
     * Timestamp bytes. getDesc nests them inside the tsa element when set.
     */
    private byte[] tsaText = null;

    private boolean usedTSA = false;
    private X509Certificate cert = null;
    private PublicKey publickey = null;

    /**
     * Picks which of two certificate layouts getDesc emits.
     */
    private boolean transCert = false;

    private String encCertDN = null;
    private String signCertDN = null;
    private String digestAlg = null;
    private String symmetricalAlg = null;

    private byte[] hashValue;

    private RAWCert[] rawCerts;

    private String plainTextFile;
    private String cryptoTextFile;

    /**
     * Not read anywhere in this class apart from its getter.
     */
    private NetSignInputStream[] in = null;

    /**
     * Kept only through its accessors and never added to the description.
     */
    private byte[] apiPasswd;
    
    
    
    public byte[] getApiPasswd() {
		return apiPasswd;
	}

	public void setApiPasswd(byte[] apiPasswd) {
		this.apiPasswd = apiPasswd;
	}

	public NetSignInputStream[] getNetSignInputStream() {
        return in;
    }

    public void setNetSignInputStream(NetSignInputStream[] in) {
        this.in = in;
    }

    public String getPlainTextFile() {
        return plainTextFile;
    }

    public void setPlainTextFile(String plainTextFile) {
        this.plainTextFile = plainTextFile;
    }

    public String getCryptoTextFile() {
        return cryptoTextFile;
    }

    public void setCryptoTextFile(String cryptoTextFile) {
        this.cryptoTextFile = cryptoTextFile;
    }

    public void setRAWCerts(RAWCert[] certs) {
        this.rawCerts = certs;
    }

    public RAWCert[] getRAWCerts() {
        return this.rawCerts;
    }

    public void setHashValue(byte[] hashValue) {
        this.hashValue = hashValue;
    }

    public byte[] getHashValue() {
        return this.hashValue;
    }

    /**
     * The description omits this mode label.
     */
    private String getCommDesc() {
        switch (communicateMode) {
        case 1:
            return "PlainText";
        case 0:
            return "CryptoText";
        default:
            return null;
        }
    }

    /**
     * Returns null both for null input and when encoding throws. Either way the enclosing element
     * then holds the literal text "null" instead of Base64.
     */
    private String getBase64Desc(byte[] bytes) {
        if (bytes == null)
            return null;
        try {
            return Base64.encode(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    /* package */String getDesc() {
        // Elements are appended in a fixed order. The processor, communicate-mode, zip-mode and
        // tsa elements are always present. The others appear only when their value is non-null, or
        // for certificate, under the transCert rules.
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer("<processor>").append(getProcessor())
                .append("</processor>").toString());
        if (getClientId() != null) {
            buffer.append(new StringBuffer("<client-id>").append(getClientId())
                    .append("</client-id>").toString());
        }
        buffer.append(new StringBuffer("<communicate-mode>")
                .append(getCommDesc()).append("</communicate-mode>").toString());
        buffer.append(new StringBuffer("<zip-mode>").append(isZipMode())
                .append("</zip-mode>").toString());
        // Byte payloads are Base64-encoded so binary data stays printable inside the markup.
        if (getPlainText() != null) {
            buffer.append(new StringBuffer("<plain-text>")
                    .append(getBase64Desc(getPlainText()))
                    .append("</plain-text>").toString());
        }
        if (getCryptoText() != null) {
            buffer.append(new StringBuffer("<crypto-text>")
                    .append(getBase64Desc(getCryptoText()))
                    .append("</crypto-text>").toString());
        }

        // The attribute is left open here so the next step can close it either as a container or
        // as an empty element. For example, usedTSA false and no tsaText give <tsa
        // usedTSA="false"/>.
        buffer.append(new StringBuffer("<tsa usedTSA=\"").append(getUsedTSA())
                .toString());
        // usedTSA and tsaText are independent. A true flag with no bytes still gives an empty
        // element, and bytes with a false flag are still nested.
        if (getTSAText() != null) {
            buffer.append("\">");
            buffer.append(new StringBuffer("<tsa-text>")
                    .append(getBase64Desc(getTSAText())).append("</tsa-text>")
                    .toString());
            buffer.append("</tsa>");
        } else {
            buffer.append("\"/>");
        }

        // With transCert true the element carries a transCert attribute, and the subject goes in a
        // cert-subject child. Without a certificate it collapses to <certificate
        // transCert="true"/>.
        if (isTransCert()) {
            buffer.append(new StringBuffer("<certificate transCert=\"")
                    .append(isTransCert()).toString());
            if (getCert() != null) {
                buffer.append("\">");
                buffer.append(new StringBuffer("<cert-subject>")
                        .append(getCert().getSubjectDN().getName())
                        .append("</cert-subject>").toString());

                buffer.append("</certificate>");
            } else
                buffer.append("\"/>");
        } else {
            // With transCert false the subject DN is the element's direct text, and nothing is
            // written when no certificate is set.
            if (getCert() != null) {
                buffer.append(new StringBuffer("<certificate>")
                        .append(getCert().getSubjectDN().getName())
                        .append("</certificate>").toString());
            }
        }
        // The DN strings are appended exactly as stored.
        if (getEncCertDN() != null) {
            buffer.append(new StringBuffer("<enc-cert-subject>")
                    .append(getEncCertDN()).append("</enc-cert-subject>")
                    .toString());
        }
        if (getSignCertDN() != null) {
            buffer.append(new StringBuffer("<sign-cert-subject>")
                    .append(getSignCertDN()).append("</sign-cert-subject>")
                    .toString());
        }
        if (getDigestAlg() != null) {
            buffer.append(new StringBuffer("<digest-alg>")
                    .append(getDigestAlg()).append("</digest-alg>").toString());
        }
        if (getSymmetricalAlg() != null) {
            buffer.append(new StringBuffer("<symmetrical-alg>")
                    .append(getSymmetricalAlg()).append("</symmetrical-alg>")
                    .toString());
        }
        return buffer.toString();
    }

    public boolean isTransCert() {
        return transCert;
    }

    /**
     * The parameter name differs from the field, but it sets transCert.
     */
    public void setTransCert(boolean returnCert) {
        this.transCert = returnCert;
    }

    public void setUsedTSA(boolean flag) {
        usedTSA = flag;
    }

    /**
     * Follows a get prefix rather than is, unlike isTransCert and isZipMode.
     */
    public boolean getUsedTSA() {
        return usedTSA;
    }

    public int getCommunicateMode() {
        return communicateMode;
    }

    /**
     * No range check is made here. Only 0 and 1 get a label in getDesc.
     */
    public void setCommunicateMode(int communicateMode) {
        this.communicateMode = communicateMode;
    }

    public boolean isZipMode() {
        return zipMode;
    }

    public void setZipMode(boolean zipMode) {
        this.zipMode = zipMode;
    }

    public byte[] getEncKey() {
        return encKey;
    }

    public void setEncKey(byte[] encKey) {
        this.encKey = encKey;
    }

    public byte[] getKeyHash() {
        return keyHash;
    }

    public void setKeyHash(byte[] keyHash) {
        this.keyHash = keyHash;
    }

    public byte[] getPlainText() {
        return plainText;
    }

    public void setPlainText(byte[] plainText) {
        this.plainText = plainText;
    }

    public byte[] getCryptoText() {
        return cryptoText;
    }

    public void setCryptoText(byte[] cryptoText) {
        this.cryptoText = cryptoText;
    }

    public byte[] getTSAText() {
        return tsaText;
    }

    public void setTSAText(byte[] tsaText) {
        this.tsaText = tsaText;
    }

    public X509Certificate getCert() {
        return cert;
    }

    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }

    public PublicKey getPublicKey() {
        return publickey;
    }

    public void setPublicKey(PublicKey pk) {
        this.publickey = pk;
    }

    public String getEncCertDN() {
        return encCertDN;
    }

    public void setEncCertDN(String certDN) {
        this.encCertDN = certDN;
    }

    public String getSignCertDN() {
        return signCertDN;
    }

    public void setSignCertDN(String certDN) {
        this.signCertDN = certDN;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public String getSymmetricalAlg() {
        return symmetricalAlg;
    }

    public void setSymmetricalAlg(String symmetricalAlg) {
        this.symmetricalAlg = symmetricalAlg;
    }

    /**
     * Wraps the description in an element named by getType(). For example, a type "X" gives
     * <X>...</X>.
     */
    public String getString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer("<").append(getType()).append(">")
                .toString());
        buffer.append(getDesc());
        buffer.append(new StringBuffer("</").append(getType()).append(">")
                .toString());
        return buffer.toString();
    }

}
