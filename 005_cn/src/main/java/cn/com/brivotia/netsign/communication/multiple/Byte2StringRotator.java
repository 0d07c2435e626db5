/*
 * Converts messages to and from a tagged byte format. Each field is a tag byte, a type byte, a
 * 12-digit zero-padded ASCII decimal length and the value, so a field header is 14 bytes. write
 * takes the fields from ByteRotator.generateBytes plus tags 37 to 69 added here. It stamps the
 * body length into the first 13 bytes and sends a file stream after the body when the message
 * names a plain or crypto file. read takes 12 length digits and the body, then generateMessage
 * walks the fields by tag into an NSMessageOpt. The same file-name test then decides whether a
 * stream follows.
 */
package cn.com.brivotia.netsign.communication.multiple;

import cn.com.brivotia.jca.security.cert.CertificateFactory;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFRequest;
import cn.com.brivotia.netsign.base.PDFVerifyResult;
import cn.com.brivotia.netsign.base.XMLVerifyResult;
import cn.com.brivotia.netsign.base.config.RAWCertsConfig;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

public class Byte2StringRotator extends ByteRotator implements Rotator {
    /**
     * Writes length as 12 ASCII digits, right-aligned. For example, 305 becomes "000000000305": i
     * starts at 12 - 3 = 9 and copies into indices 9 to 11. An int has at most 11 characters with
     * its sign, so it always fits.
     */
    protected void _writeLength(int length, OutputStream out) throws IOException {

        String len_str = length + "";
        String mode = "000000000000";
        byte[] len_b = len_str.getBytes();
        byte[] mode_b = mode.getBytes();
        // 长度右对齐，左侧补0
        int i = mode_b.length - len_b.length;
        for (int j = 0; i < 12; i++, j++) {

            mode_b[i] = len_b[j];
        }
        out.write(mode_b);
        len_b = null;
        mode_b = null;

    }

    /**
     * The value is decimal text and the length counts its characters. For example, -1 is sent as
     * length "000000000002" then "-1", which generateMessage case 4 parses back with
     * Integer.parseInt.
     */
    protected void _writeResult(int result, DataOutputStream out) throws IOException {
        out.writeByte(4);         // 写入TLV格式标签
        out.writeByte(2);         // 写入TLV格式标签

        _writeLength((result + "").length(), out);   // 写入TLV格式长度
        out.write((result + "").getBytes());           //写入TLV格式值
    }

    /**
     * writeByte sends only the low 8 bits of commMode. Case 6 reads value[0] as a signed byte, so
     * 128 to 255 come back negative.
     */
    protected void _writeCommMode(int commMode, DataOutputStream out) throws IOException {
        out.writeByte(6);
        out.writeByte(2);
        _writeLength(1, out);
        out.writeByte(commMode);
        out.flush();
    }

    /**
     * writeBoolean sends 1 or 0, and case 7 treats any nonzero byte as true.
     */
    protected void _writeZipMode(boolean zipMode, DataOutputStream out) throws IOException {
        out.writeByte(7);
        out.writeByte(2);
        _writeLength(1, out);
        out.writeBoolean(zipMode);
        out.flush();
    }

    /**
     * Uses the same one-byte boolean layout as the zip mode, under tag 13, which case 13 reads
     * back.
     */
    protected void _writeUsedTSA(boolean usedTSA, DataOutputStream out) throws IOException {
        out.writeByte(13);
        out.writeByte(2);
        _writeLength(1, out);
        out.writeBoolean(usedTSA);
        out.flush();
    }

    /** One field of tags 37 to 69: tag, class, 12-digit length, value; a null value is left out. */
    protected void _writeField(int tag, byte[] value, DataOutputStream out) throws IOException {
        // A null value sends nothing, so the reader keeps NSMessageOpt's default. An empty array
        // is still sent with length 0.
        if (value == null) {
            return;
        }
        out.writeByte(tag);
        out.writeByte(TYPE_BYTE_ARRAY);
        _writeLength(value.length, out);
        out.write(value);
    }

    /**
     * Null stays null so that _writeField drops the field. The encoding is chosen per field to
     * match how generateMessage decodes it.
     */
    protected byte[] _text(String str, String encoding) throws IOException {
        return str == null ? null : getBytes(str, encoding);
    }

    /** The fields that ByteRotator does not write, as generateMessage reads them (tags 37 to 69). */
    protected byte[] generateBytes(int tag, byte[] cls, AbstractMessage msg) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        // The base fields come first, so write's length stamp over the first 13 bytes lands in
        // what super produced.
        out.write(super.generateBytes(tag, cls, msg));
        // NSMessageOpt is a subtype of NSMessage (generateMessage returns one as NSMessage), so an
        // NSMessageOpt gets both blocks. The reader dispatches each field by tag, so 39 arriving
        // after 69 does no harm.
        if (msg instanceof NSMessage) {
            NSMessage m = (NSMessage) msg;
            String enc = ExtendedConfig.getEncoding();
            _writeField(37, m.getPdfpasswd(), out);
            _writeField(38, _text(m.getPDFSignatureRectangles2Trans(), null), out);
            _writeField(40, m.getPDFImages2Trans(), out);
            _writeField(41, m.getAPIPasswd(), out);
            // The bank name is always GBK and is matched by case 42. The bank ID uses the
            // configured encoding, matched by case 43.
            _writeField(42, _text(m.getBankName(), "GBK"), out);
            _writeField(43, _text(m.getBankID(), enc), out);
            // As in NSMessage.getDesc: a negative number is unset, a false flag is left out.
            if (m.getBcHeight() >= 0) _writeField(44, _text(String.valueOf(m.getBcHeight()), null), out);
            if (m.getBcElementWidth() >= 0) _writeField(45, _text(String.valueOf(m.getBcElementWidth()), null), out);
            // A flag is sent as the single byte 1 only when true. Absence leaves the reader's
            // default, and value[0] != 0 reads it as true.
            if (m.isBcDoQuietZone()) _writeField(46, new byte[]{1}, out);
            if (m.getBcQuietZoneWidth() >= 0) _writeField(47, _text(String.valueOf(m.getBcQuietZoneWidth()), null), out);
            if (m.isBcDisplayHumanReadable()) _writeField(48, new byte[]{1}, out);
            if (m.isBcDisplayHumanReadableStartStop()) _writeField(49, new byte[]{1}, out);
            if (m.getBcReturnFormat() >= 0) _writeField(50, _text(String.valueOf(m.getBcReturnFormat()), null), out);
            if (m.isBcAddCheckSUM()) _writeField(51, new byte[]{1}, out);
            if (m.getBcWideFactor() >= 0) _writeField(52, _text(String.valueOf(m.getBcWideFactor()), null), out);
            if (m.getBcEncodingMode() >= 0) _writeField(53, _text(String.valueOf(m.getBcEncodingMode()), null), out);
            if (m.getBcErrorCorrectingLevel() >= 0) _writeField(54, _text(String.valueOf(m.getBcErrorCorrectingLevel()), null), out);
            if (m.getBcAspectRatio() >= 0) _writeField(55, _text(String.valueOf(m.getBcAspectRatio()), null), out);
            if (m.getBcYHeight() >= 0) _writeField(56, _text(String.valueOf(m.getBcYHeight()), null), out);
            if (m.getBcBarSize() >= 0) _writeField(57, _text(String.valueOf(m.getBcBarSize()), null), out);
            _writeField(59, _text(m.getXmlSigID(), enc), out);
            _writeField(60, _text(m.getXmlReferenceURI(), enc), out);
            _writeField(62, _text(m.getResourceName(), enc), out);
            _writeField(63, _text(m.getSignCertType(), enc), out);
            _writeField(64, _text(m.getNotice(), null), out);
            // Sends the encoded form, which case 65 rebuilds through
            // CSRParameters.generateCSRParameter.
            _writeField(65, m.getCSRParameters() == null ? null : m.getCSRParameters().getEncoded(), out);
            _writeField(66, _text(m.getPDFStamp2Trans(), null), out);
            _writeField(68, _text(m.getPfx2Trans(), null), out);
            _writeField(69, _text(m.getInnerVersion(), null), out);
        }
        if (msg instanceof NSMessageOpt) {
            NSMessageOpt m = (NSMessageOpt) msg;
            _writeField(39, _text(m.getPDFVerifyResults2Trans(), ExtendedConfig.getEncoding()), out);
            _writeField(58, m.getBcSymbology(), out);
            _writeField(61, _text(m.getXMLVerifyResults2Trans(), ExtendedConfig.getEncoding()), out);
            _writeField(67, _text(m.getAuthAttrSignTime(), null), out);
        }
        out.flush();
        return bout.toByteArray();
    }

    @Override
    public void write(AbstractMessage msg, DataOutputStream out) throws IOException {

        // The body length excludes the first 13 bytes. For example, if 513 bytes come back, "500"
        // is copied into indices 10 to 12, right-aligned so the digits end at byte 13.
        byte[] data = generateBytes(2, "000000000000".getBytes(), msg);
        String length = (data.length - 13) + "";
        byte[] lengthBs = length.getBytes();
        System.arraycopy(lengthBs, 0, data, 13 - lengthBs.length, lengthBs.length);
        out.write(data);
        out.flush();
        data = null;
        // msg must be an NSMessage here. read applies the same file-name test after parsing tags
        // 35 and 36, so the stream is expected exactly when it is sent.
        NSMessage nsmsg = (NSMessage) msg;
        if (nsmsg.getPlainTextFile() != null || nsmsg.getCryptoTextFile() != null) {
            _writeStream(nsmsg.getNetSignInputStream(), out);
        }
        out.flush();
    }

    public AbstractMessage read(DataInputStream in) throws IOException, ClassNotFoundException {

        byte[] len_bs = new byte[12];    //读取12字节的长度

        // A single read may return fewer bytes than asked, so this loops until all 12 arrive. A -1
        // means the peer closed the stream.
        for (int pos = 0; pos < len_bs.length; ) {

            int r = in.read(len_bs, pos, len_bs.length - pos);

            if (r < 0) {

                throw new EOFException("read EOF,client close socket.");
            }
            pos += r;
        }

        int len = 0;
        try {

            // Leading zeros parse normally, so "000000000500" gives 500. Any parse failure becomes
            // an IOException that shows the raw text.
            len = Integer.parseInt(new String(len_bs, 0, len_bs.length));
        } catch (Exception e) {
            throw new IOException("read length failed,len=" + new String(len_bs, 0, len_bs.length));
        }
        // The bound is checked before the body array is allocated.
        if (len < 0 || len > 838860800) {
            throw new IOException("Illegal length received :" + len);
        }


        byte[] allData = new byte[len];
        // Reads the body at offset len - rlen, repeating until rlen reaches 0.
        for (int rlen = len; rlen > 0; ) {
            int l = in.read(allData, len - rlen, rlen);
            if (l < 0) {
                throw new EOFException("read EOF,client close socket.");
            }
            rlen = rlen - l;
        }
        NSMessage msg = generateMessage(allData);
        allData = null;

        // The file stream sits right after the body, so it can be read only after the tags naming
        // a file have been parsed.
        if (msg.getPlainTextFile() != null || msg.getCryptoTextFile() != null) {

            msg.setNetSignInputStream(_readStream(in));
        }

        return msg;
    }

    /**
     * Reads one field header: the tag at i, byte i+1 unread, digits at i+2 to i+13, and the value
     * from i+14. The first check ensures 14 header bytes remain, and the second that the value
     * fits. For example, with a 100-byte body and a field at i = 80, the value may be at most 6
     * bytes.
     */
    protected int _readLen(int i, byte[] bytes) throws IOException {
        if (i < 0 || i > bytes.length - 14) {
            throw new IOException("Illegal message format at position: " + i);
        }
        byte[] blen = new byte[12];
        System.arraycopy(bytes, i + 2, blen, 0, 12);

        int len = Integer.parseInt(new String(blen));

        if (len < 0 || len > bytes.length - i - 14) {
            throw new IOException("Illegal length received: " + len);
        }
        return len;
    }

    /**
     * generateMessage calls this after _readLen has checked that len bytes fit past the 14-byte
     * header.
     */
    protected byte[] _readValue(int i, int len, byte[] bytes) {
        byte[] value = new byte[len];
        // 跳过标签和12字节长度，从值的起始位置拷贝len个字节
        System.arraycopy(bytes, i + 14, value, 0, len);

        return value;
    }

    protected NSMessage generateMessage(byte[] bytes) throws IOException, ClassNotFoundException {
        NSMessageOpt msg = new NSMessageOpt();
        // The size adds back the 13 header bytes, matching the length of the array write sends.
        msg.setSize(bytes.length + 13);
        // Each step moves i by 14 + len. Since every value is checked to fit, the loop ends
        // exactly at the end of the body. Tags with no case, such as 33, are measured and skipped.
        for (int i = 0; i < bytes.length; ) {

            byte tag = bytes[i];
            int len = _readLen(i, bytes);

            if (len < 0 || len > bytes.length - i - 14) {
                throw new IOException("Error message length:" + len);
            }

            byte[] value = _readValue(i, len, bytes);
            i += (len + 14);

            switch (tag) {

                case 1:
                    // new String(value) uses the platform charset. DNs, subjects and similar
                    // fields go through newString with the configured encoding instead.
                    String processor = new String(value);

                    msg.setProcessor(processor);
                    break;
                case 2:
                    String type = new String(value);

                    msg.setType(type);
                    break;
                case 3:
                    String clientId = new String(value);

                    msg.setClientId(clientId);
                    break;
                case 4:
                    String result = new String(value);
                    // An empty result string leaves the result unset.
                    if (result != null && !result.equals("")) {

                        msg.setResult(Integer.parseInt(result));
                    }
                    break;
                case 5:
                    String errMsg = new String(value);

                    msg.setErrMsg(errMsg);
                    break;
                case 6:
                    // A Java byte is signed, so stored values 128 to 255 come back negative.
                    int commMode = (int) value[0];
                    msg.setCommunicateMode(commMode);
                    break;
                case 7:
                    msg.setZipMode(value[0] != 0);
                    break;
                case 8:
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
                    msg.setUsedTSA(value[0] != 0);
                    break;
                case 14:
                    if (value.length != 0) {
                        ByteArrayInputStream bain = new ByteArrayInputStream(value);
                        try {

                            // Parses with the named certificate factory and provider. Any failure
                            // becomes an IOException with the cause's text, and an empty value
                            // leaves the certificate unset.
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
                    // 是否传送证书
                    if (value[0] == 49) {
                        msg.setTransCert(true);
                    } else {
                        msg.setTransCert(false);
                    }
                    break;
                case 16:
                    msg.setEncCertDN(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 17:
                    msg.setSignCertDN(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 18:
                    String digestAlg = new String(value);

                    msg.setDigestAlg(digestAlg);
                    break;
                case 19:
                    // 指定加密时使用的对称算法
                    String symmAlg = new String(value);
                    msg.setSymmetricalAlg(symmAlg);
                    break;
                case 20:
                    msg.setSignSubject(newString(value, ExtendedConfig.getEncoding()));
                    break;
                case 21:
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
                    if (value.length != 0) {
                        // When Utils.getPublicKeyType returns 99, the bytes are decoded as an
                        // X.509-encoded RSA key. Any other value builds an SM2 key from them, and
                        // an empty value leaves the key unset.
                        if (Utils.getPublicKeyType(value) == 99) {
                            try {
                                //生成RSA公钥
                                X509EncodedKeySpec kspe = new X509EncodedKeySpec(value);
                                KeyFactory kf = null;
                                kf = KeyFactory.getInstance("RSA");
                                msg.setPublicKey(kf.generatePublic(kspe));
                            } catch (Exception e) {
                                throw new IOException(e.toString());
                            }
                        } else {
                            msg.setPublicKey(new JCESM2PublicKey(value));
                        }
                    }
                    break;
                case 34:
                    msg.setRAWCerts(RAWCertsConfig.parseCerts(value));
                    break;
                case 35:
                    msg.setPlainTextFile(new String(value));
                    break;
                case 36:
                    msg.setCryptoTextFile(new String(value));
                    break;
                case 37:
                    msg.setPdfpasswd(value);
                    break;
                case 38:
                    // Tags 38, 39, 40, 61, 66 and 68 pack several items into one value, which the
                    // parsers below unpack.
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
                    msg.setBankName(newString(value, "GBK"));
                    break;
                case 43:
                    msg.setBankID(new String(value, ExtendedConfig.getEncoding()));
                    break;
                case 44:
                    // The value is decimal text written by generateBytes through String.valueOf.
                    msg.setBcHeight(Double.parseDouble(new String(value)));
                    break;
                case 45:
                    msg.setBcElementWidth(Double.parseDouble(new String(value)));
                    break;
                case 46:
                    msg.setBcDoQuietZone(value[0] != 0);
                    break;
                case 47:
                    msg.setBcQuietZoneWidth(Double.parseDouble(new String(value)));
                    break;
                case 48:
                    msg.setBcDisplayHumanReadable(value[0] != 0);
                    break;
                case 49:
                    msg.setBcDisplayHumanReadableStartStop(value[0] != 0);
                    break;
                case 50:
                    msg.setBcReturnFormat(Integer.parseInt(new String(value)));
                    break;
                case 51:
                    msg.setBcAddCheckSUM(value[0] != 0);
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
                    msg.setResourceName(new String(value, ExtendedConfig.getEncoding()));
                    break;
                case 63:
                    // An empty value leaves the sign certificate type unset.
                    if (value.length != 0) {
                        msg.setSignCertType(newString(value, ExtendedConfig.getEncoding()));
                    }
                    break;
                case 64:
                    String notice = new String(value);

                    msg.setNotice(notice);
                    break;
                case 65:
                    msg.setCSRParameters(CSRParameters.generateCSRParameter(value));
                    break;
                case 66:
                    msg.setPdfStamps(parsePDFStamps(value));
                    break;
                case 67:
                    msg.setAuthAttrSignTime(new String(value));
                    break;
                case 68:
                    msg.setPdfPfxs(parsePfxs(value));
                    break;
                case 69:
                    msg.setInnerVersion(new String(value));
                default:
                    break;

            }
        }
        return msg;
    }

    /**
     * Items are separated by "<pss>", and each item is split at its first colon. For example,
     * "a:1<pss>b:x:y" maps a to "1" and b to "x:y". Items with no colon, or a colon at index 0,
     * are dropped, and a repeated name keeps its last value.
     */
    protected HashMap parsePDFStamps(byte[] value) {
        HashMap map = new HashMap();
        String[] entries = new String(value).split("<pss>");
        for (int i = 0; i < entries.length; i++) {
            int colon = entries[i].indexOf(':');
            if (colon > 0) {
                map.put(entries[i].substring(0, colon), entries[i].substring(colon + 1));
            }
        }
        return map;
    }

    /**
     * Uses the same "<pss>" name:value layout as parsePDFStamps.
     */
    protected HashMap parsePfxs(byte[] value) {
        return parsePDFStamps(value);
    }

    /**
     * Items are separated by "<psr>". String.split on an empty value yields one empty item, so an
     * empty value still makes one PDFRequest.parse call.
     */
    protected ArrayList parsePDFSignParameters(byte[] value) {
        ArrayList list = new ArrayList();
        String[] items = new String(value).split("<psr>");
        for (int i = 0; i < items.length; i++) {
            list.add(new PDFRequest().parse(items[i]));
        }
        return list;
    }

    protected ArrayList parsePDFImages(byte[] value) {
        ArrayList list = new ArrayList();
        // Each image is a 4-byte length n followed by n bytes, and pos advances by 4 + n. Fewer
        // than 4 trailing bytes end the loop, and an n past the end makes the copy throw.
        for (int pos = 0; pos + 4 <= value.length; ) {
            byte[] lenB = new byte[4];
            System.arraycopy(value, pos, lenB, 0, 4);
            byte[] bs = new byte[Utils.generateInt(lenB)];
            System.arraycopy(value, pos + 4, bs, 0, bs.length);
            list.add(new PDFRequest().decodeImage(bs));
            pos += 4 + bs.length;
        }
        return list;
    }

    protected ArrayList parsePDFVerifyResults(byte[] value) throws IOException {
        ArrayList list = new ArrayList();
        // Items are separated by "<pvr>" and decoded with the configured encoding. With no
        // empty-value check, an empty value gives one parse of "".
        String[] items = newString(value, ExtendedConfig.getEncoding()).split("<pvr>");
        for (int i = 0; i < items.length; i++) {
            list.add(PDFVerifyResult.parse(items[i]));
        }
        return list;
    }

    protected ArrayList parseXMLVerifyResults(byte[] value) throws IOException {
        ArrayList list = new ArrayList();
        // An empty value returns an empty list before any split, so no XMLVerifyResult.parse runs.
        if (value.length == 0) {
            return list;
        }
        String[] items = newString(value, ExtendedConfig.getEncoding()).split("<xvr>");
        for (int i = 0; i < items.length; i++) {
            list.add(XMLVerifyResult.parse(items[i]));
        }
        return list;
    }

    protected X509Certificate getCert(byte[] cert_bs) {

        X509Certificate cert = null;
        try {

            // Uses the platform's standard X.509 factory, not the provider named in case 14. Any
            // parsing failure returns null.
            java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert_bs));
        } catch (Exception e) {
        }

        return cert;
    }
}
