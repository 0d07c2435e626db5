/*
 * Decodes a received message into an NSMessageOpt by walking the tag-length-value fields that
 * follow a 13-byte header. Each field has a 14-byte prefix that starts with its tag byte, followed
 * by its value, and the tag picks which setter receives the value. Text is decoded with the
 * platform charset, the configured encoding or GBK depending on the tag. Numbers are parsed from
 * text, flags come from the first value byte, and certificates and public keys are built through
 * JCE factories. Length errors and factory failures surface as IOException, while bad numeric text
 * surfaces as NumberFormatException.
 */
package cn.com.brivotia.netsign.isfwimpl;

import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.communication.multiple.Byte2StringRotator;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

public class NetSignRotator extends Byte2StringRotator {

    /**
     * Delegates to generateMessage, so length counts only the bytes after the 13-byte header.
     */
    public AbstractMessage read(byte[] bits, int length) throws IOException, ClassNotFoundException {
        return generateMessage(bits, length);
    }

    /**
     * bits must hold the header plus dataLen bytes of fields. The loop stops once the next field
     * would start at or after dataLen + 13, and each field's bounds are checked against
     * bits.length.
     */
    public NSMessageOpt generateMessage(byte[] bits, int dataLen) throws IOException, ClassNotFoundException {
        NSMessageOpt msg = new NSMessageOpt();
        // The recorded size includes the header, so a dataLen of 200 gives 213.
        msg.setSize(dataLen + 13);
        // fields start after the 13-byte message header
        int i = 13;
        int max = dataLen + 13;
        while (i < max) {
            // At least 14 bytes must remain for the next prefix. With bits.length 40 and i at 30,
            // only 10 remain and the message is rejected.
            if (bits.length - i < 14) {
                throw new IOException("Error message length:" + (bits.length - i));
            }
            byte tag = bits[i];
            int len = _readLen(i, bits);
            // The value must fit after its prefix: with bits.length 40 and i at 13, len may be at
            // most 13. A negative len is rejected as well.
            if (len < 0 || len > bits.length - i - 14) {
                throw new IOException("Error message length:" + len);
            }
            // The value is read before i moves on, so it is taken from this field's position.
            byte[] value = _readValue(i, len, bits);
            // skip the field prefix and its value
            i += len + 14;
            // Tags 33 to 36, tags above 62 and tags below 1 fall to default and are skipped; their
            // bytes have already been consumed.
            switch (tag) {
                case 1: {
                    // String(byte[]) decodes with the platform default charset, as do the other
                    // plain new String calls below.
                    String processor = new String(value);
                    msg.setProcessor(processor);
                    break;
                }
                case 2: {
                    String type = new String(value);
                    msg.setType(type);
                    break;
                }
                case 3: {
                    String clientId = new String(value);
                    msg.setClientId(clientId);
                    break;
                }
                case 4: {
                    String result = new String(value);
                    // An empty value leaves the message's result unchanged; non-numeric text
                    // throws NumberFormatException.
                    if (result != null && !result.equals("")) {
                        msg.setResult(Integer.parseInt(result));
                    }
                    break;
                }
                case 5: {
                    String errMsg = new String(value);
                    msg.setErrMsg(errMsg);
                    break;
                }
                case 6: {
                    // Single-byte fields such as the communication mode use only the first value
                    // byte and throw IOException when the value is empty.
                    int commMode = firstByte(value);
                    msg.setCommunicateMode(commMode);
                    break;
                }
                case 7:
                    // Flag tags treat any non-zero first byte as true.
                    msg.setZipMode(firstByte(value) != 0);
                    break;
                case 8:
                    // Key, hash and text fields are stored as the raw value bytes.
                    msg.setEncKey(value);
                    break;
                case 9:
                    msg.setKeyHash(value);
                    break;
                case 10:
                    msg.setPlainText(value);
                    break;
                case 11:
                    msg.setCryptoText(value);
                    break;
                case 12:
                    msg.setTSAText(value);
                    break;
                case 13:
                    msg.setUsedTSA(firstByte(value) != 0);
                    break;
                case 14:
                    // An empty certificate value is skipped. Otherwise the bytes are parsed as an
                    // X.509 certificate through the named provider, and any failure becomes an
                    // IOException carrying the cause text.
                    if (value.length != 0) {
                        ByteArrayInputStream bain = new ByteArrayInputStream(value);
                        try {
                            CertificateFactory cf = CertificateFactory.getInstance("X.509FX", "INFOSEC");
                            X509Certificate cert = (X509Certificate) cf.generateCertificate(bain);
                            msg.setCert(cert);
                        } catch (Exception e) {
                            throw new IOException(e.toString());
                        }
                        bain.close();
                    }
                    break;
                case 15:
                    // '1' means the certificate is transferred
                    msg.setTransCert(firstByte(value) == 49);
                    break;
                case 16:
                    // Distinguished names and subject fields go through newString with the
                    // configured encoding rather than the platform default.
                    msg.setEncCertDN(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 17:
                    msg.setSignCertDN(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 18: {
                    String digestAlg = new String(value);
                    msg.setDigestAlg(digestAlg);
                    break;
                }
                case 19: {
                    String symmAlg = new String(value);
                    msg.setSymmetricalAlg(symmAlg);
                    break;
                }
                case 20:
                    msg.setSignSubject(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 21:
                    // Serial numbers and validity times are read as plain strings.
                    msg.setSignSerNumber(new String(value));
                    break;
                case 22:
                    msg.setSignIssuerSubject(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 23:
                    msg.setSignStartTime(new String(value));
                    break;
                case 24:
                    msg.setSignEndTime(new String(value));
                    break;
                case 25:
                    msg.setEncSubject(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 26:
                    msg.setEncSerNumber(new String(value));
                    break;
                case 27:
                    msg.setEncIssuerSubject(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 28:
                    msg.setEncStartTime(new String(value));
                    break;
                case 29:
                    msg.setEncEndTime(new String(value));
                    break;
                case 30:
                    msg.setTSAGenerateTime(new String(value));
                    break;
                case 31:
                    msg.setHashValue(value);
                    break;
                case 32:
                    // An empty key value is skipped. Otherwise Utils.getPublicKeyType chooses
                    // between an RSA key built from X.509-encoded bytes and an SM2 key built from
                    // the raw bytes.
                    if (value.length != 0) {
                        // key type 99 is read as RSA, anything else as SM2
                        if (Utils.getPublicKeyType(value) == 99) {
                            try {
                                X509EncodedKeySpec kspe = new X509EncodedKeySpec(value);
                                KeyFactory kf = KeyFactory.getInstance("RSA", "INFOSEC");
                                msg.setPublicKey(kf.generatePublic(kspe));
                            } catch (Exception e) {
                                // Key factory failures are rethrown as IOException with the cause
                                // text.
                                throw new IOException(e.toString());
                            }
                        } else {
                            msg.setPublicKey(new JCESM2PublicKey(value));
                        }
                    }
                    break;
                case 37:
                    // The PDF password, like the API password, is kept as raw bytes.
                    msg.setPdfpasswd(value);
                    break;
                case 38:
                    // Structured PDF and XML values go to parse helpers, and their results are
                    // stored as returned.
                    msg.setPDFSignatureRectangles(parsePDFSignParameters(value));
                    break;
                case 39:
                    msg.setPDFVerifyResults(parsePDFVerifyResults(value));
                    break;
                case 40:
                    msg.setPdfImages(parsePDFImages(value));
                    break;
                case 41:
                    msg.setAPIPasswd(value);
                    break;
                case 42:
                    // The bank name is always decoded as GBK, regardless of the configured
                    // encoding.
                    msg.setBankName(newString(value, "GBK"));
                    break;
                case 43:
                    // The String constructor that takes a charset name throws
                    // UnsupportedEncodingException, which is an IOException, when the encoding
                    // name is unknown.
                    msg.setBankID(new String(value, ExtendedConfig.getEncoding()));
                    break;
                case 44:
                    // Barcode settings arrive as text and are parsed with the standard parse
                    // methods, so empty or malformed text throws NumberFormatException.
                    msg.setBcHeight(Double.parseDouble(new String(value)));
                    break;
                case 45:
                    msg.setBcElementWidth(Double.parseDouble(new String(value)));
                    break;
                case 46:
                    // Barcode switches follow the first-byte rule, where non-zero means on.
                    msg.setBcDoQuietZone(firstByte(value) != 0);
                    break;
                case 47:
                    msg.setBcQuietZoneWidth(Double.parseDouble(new String(value)));
                    break;
                case 48:
                    msg.setBcDisplayHumanReadable(firstByte(value) != 0);
                    break;
                case 49:
                    msg.setBcDisplayHumanReadableStartStop(firstByte(value) != 0);
                    break;
                case 50:
                    msg.setBcReturnFormat(Integer.parseInt(new String(value)));
                    break;
                case 51:
                    msg.setBcAddCheckSUM(firstByte(value) != 0);
                    break;
                case 52:
                    msg.setBcWideFactor(Float.parseFloat(new String(value)));
                    break;
                case 53:
                    msg.setBcEncodingMode(Integer.parseInt(new String(value)));
                    break;
                case 54:
                    msg.setBcErrorCorrectingLevel(Integer.parseInt(new String(value)));
                    break;
                case 55:
                    msg.setBcAspectRatio(Float.parseFloat(new String(value)));
                    break;
                case 56:
                    msg.setBcYHeight(Float.parseFloat(new String(value)));
                    break;
                case 57:
                    msg.setBcBarSize(Integer.parseInt(new String(value)));
                    break;
                case 58:
                    // The symbology is stored as raw bytes and is not decoded.
                    msg.setBcSymbology(value);
                    break;
                case 59:
                    msg.setXmlSigID(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 60:
                    msg.setXmlReferenceURI(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 61:
                    msg.setXmlVerifyResults(parseXMLVerifyResults(value));
                    break;
                case 62:
                    // The resource name uses the same charset-name constructor as the bank ID.
                    msg.setResourceName(new String(value, ExtendedConfig.getEncoding()));
                    break;
                default:
                    break;
            }
        }
        // Tags that never appear leave their properties untouched by this method; a repeated tag
        // calls its setter again with the later value.
        return msg;
	}

    /**
     * Shared by the single-byte tags. A null or empty value means a zero-length field and is
     * reported as an IOException.
     */
    private static byte firstByte(byte[] value) throws IOException {
        if (value == null || value.length == 0) {
            throw new IOException("Error message length:0");
        }
        return value[0];
    }


}
