/*
 * Stand-in for the QR code library class com.swetake.util.Qrcode (no registry serves it): the
 * module matrix of a QR code, computed by ZXing core's Encoder. Error correction 'L','M','Q','H'
 * (default 'M'); version 0 = smallest that fits (default), 1..40 = that version. The encode mode
 * ('N' numeric, 'A' alphanumeric, 'B' bytes) is kept as a wish only: ZXing picks the mode that
 * fits the data, which reads back as the same bytes. Bytes are taken one to one (ISO-8859-1).
 */
package com.swetake.util;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public class Qrcode {

    private char errorCorrect = 'M';
    private char encodeMode = 'B';
    private int version = 0;

    public Qrcode() {
    }

    public void setQrcodeErrorCorrect(char c) {
        errorCorrect = c;
    }

    /**
     * Only stored: calculateQrcode never reads encodeMode, unlike swetake's Qrcode, which encodes
     * the data in the mode set here.
     */
    public void setQrcodeEncodeMode(char m) {
        encodeMode = m;
    }

    public void setQrcodeVersion(int v) {
        if (v >= 0 && v <= 40) {
            version = v;
        }
    }

    private ErrorCorrectionLevel level() {
        switch (errorCorrect) {
        case 'L':
            return ErrorCorrectionLevel.L;
        case 'Q':
            return ErrorCorrectionLevel.Q;
        case 'H':
            return ErrorCorrectionLevel.H;
        default:
            return ErrorCorrectionLevel.M;
        }
    }

    /**
     * The modules, [x][y], true = dark; null when the data does not fit the chosen version and
     * error correction.
     */
    public boolean[][] calculateQrcode(byte[] data) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.ISO_8859_1.name());
        if (version > 0) {
            hints.put(EncodeHintType.QR_VERSION, Integer.valueOf(version));
        }
        QRCode code;
        try {
            code = Encoder.encode(new String(data, StandardCharsets.ISO_8859_1), level(), hints);
        } catch (WriterException e) {
            return null;
        }
        ByteMatrix m = code.getMatrix();
        boolean[][] out = new boolean[m.getWidth()][m.getHeight()];
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                out[x][y] = m.get(x, y) == 1;
            }
        }
        return out;
    }
}
