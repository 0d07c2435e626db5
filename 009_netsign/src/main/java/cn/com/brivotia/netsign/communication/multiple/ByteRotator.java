/*
 * Converts messages to and from a binary frame of tagged, length-prefixed fields, and carries
 * attached files in a second section that follows the frame. On sending, write has generateBytes
 * serialize every present field into a body, fills in the body length, sends the frame, and then
 * streams any attached files. On receiving, read takes the body length, reads the body, and has
 * generateMessage decode each field into a new NSMessageOpt; it then saves the attached files
 * under a fixed folder. The instance holds no mutable state. Files are exchanged only when a
 * plain-text or crypto-text file name is set, and only after the frame.
 */
package cn.com.brivotia.netsign.communication.multiple;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.NetSignInputStream;
import cn.com.brivotia.netsign.base.config.RAWCert;
import cn.com.brivotia.netsign.base.config.RAWCertsConfig;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import javax.security.auth.x500.X500Principal;

/**
 * Each field record is laid out as one tag byte, one class byte, a 4-byte big-endian length, and
 * then that many value bytes, so a reader can skip any record without knowing what it means.
 */
public class ByteRotator implements Rotator{
  /**
   * Value-class codes; one of these is written as the second byte of every record.
   */
  protected static final byte TYPE_STRING = 0x01;
  protected static final byte TYPE_INT = 0x02;
  protected static final byte TYPE_BOOLEAN = 0x03;
  protected static final byte TYPE_BYTE_ARRAY = 0x04;
  protected static final byte TYPE_FILE = 0x05;
  protected static final byte TYPE_OTHER = 0x7F;
  /**
   * Each TAG_ constant identifies a field and its paired CLS_ constant is the class byte written
   * after it. The reader dispatches only on the tag and steps over the class byte.
   */
  protected static final byte TAG_PROCESSOR = 0x01;
  protected static final byte CLS_PROCESSOR = TYPE_STRING;
  protected static final byte TAG_TYPE = 0x02;
  protected static final byte CLS_TYPE = TYPE_STRING;
  protected static final byte TAG_CLIENT_ID = 0x03;
  protected static final byte CLS_CLIENT_ID = TYPE_STRING;
  protected static final byte TAG_RESULT = 0x04;
  protected static final byte CLS_RESULT = TYPE_INT;
  protected static final byte TAG_ERROR_MSG = 0x05;
  protected static final byte CLS_ERROR_MSG = TYPE_STRING;
  protected static final byte TAG_COMM_MODE = 0x06;
  protected static final byte CLS_COMM_MODE = TYPE_INT;
  protected static final byte TAG_ZIP_MODE = 0x07;
  protected static final byte CLS_ZIP_MODE = TYPE_INT;
  protected static final byte TAG_ENC_KEY = 0x08;
  protected static final byte CLS_ENC_KEY = TYPE_BYTE_ARRAY;
  protected static final byte TAG_KEY_KASH = 0x09;
  protected static final byte CLS_KEY_HASH = TYPE_BYTE_ARRAY;
  protected static final byte TAG_PLAIN_TEXT = 0x0A;
  protected static final byte CLS_PLAIN_TEXT = TYPE_BYTE_ARRAY;
  protected static final byte TAG_CRYPTO_TEXT = 0x0B;
  protected static final byte CLS_CRYPTO_TEXT = TYPE_BYTE_ARRAY;
  protected static final byte TAG_TSA_TEXT = 0x0C;
  protected static final byte CLS_TSA_TEXT = TYPE_BYTE_ARRAY;
  protected static final byte TAG_USE_TSA = 0x0D;
  protected static final byte CLS_USE_TSA = TYPE_INT;
  protected static final byte TAG_CERT = 0x0E;
  protected static final byte CLS_CERT = TYPE_BYTE_ARRAY;
  protected static final byte TAG_TRANS_CERT = 0x0F;
  protected static final byte CLS_TRANS_CERT = TYPE_INT;
  protected static final byte TAG_ENC_CERT_DN = 0x10;
  protected static final byte CLS_ENC_CERT_DN = TYPE_STRING;
  protected static final byte TAG_SIGN_CERT_DN = 0x11;
  protected static final byte CLS_SIGN_CERT_DN = TYPE_STRING;
  protected static final byte TAG_DIGEST_ALG = 0x12;
  protected static final byte CLS_DIGEST_ALG = TYPE_STRING;
  protected static final byte TAG_SYMMETRICAL_ALG = 0x13;
  protected static final byte CLS_SYMMETRICAL_ALG = TYPE_STRING;
  protected static final byte TAG_SIGN_CERT_SUBJECT = 0x14;
  protected static final byte CLS_SIGN_CERT_SUBJECT = TYPE_STRING;
  protected static final byte TAG_SIGN_CERT_SERNUMBER = 0x15;
  protected static final byte CLS_SIGN_CERT_SERNUMBER = TYPE_STRING;
  protected static final byte TAG_SIGN_CERT_ISSUER_SUBJECT = 0x16;
  protected static final byte CLS_SIGN_CERT_ISSUER_SUBJECT = TYPE_STRING;
  protected static final byte TAG_SIGN_CERT_START_TIME = 0x17;
  protected static final byte CLS_SIGN_CERT_START_TIME = TYPE_STRING;
  protected static final byte TAG_SIGN_CERT_END_TIME = 0x18;
  protected static final byte CLS_SIGN_CERT_END_TIME = TYPE_STRING;
  protected static final byte TAG_ENC_CERT_SUBJECT = 0x19;
  protected static final byte CLS_ENC_CERT_SUBJECT = TYPE_STRING;
  protected static final byte TAG_ENC_CERT_SERNUMBER = 0x1A;
  protected static final byte CLS_ENC_CERT_SERNUMBER = TYPE_STRING;
  protected static final byte TAG_ENC_CERT_ISSUER_SUBJECT = 0x1B;
  protected static final byte CLS_ENC_CERT_ISSUER_SUBJECT = TYPE_STRING;
  protected static final byte TAG_ENC_CERT_START_TIME = 0x1C;
  protected static final byte CLS_ENC_CERT_START_TIME = TYPE_STRING;
  protected static final byte TAG_ENC_CERT_END_TIME = 0x1D;
  protected static final byte CLS_ENC_CERT_END_TIME = TYPE_STRING;
  protected static final byte TAG_TSA_GEN_TIME = 0x1E;
  protected static final byte CLS_TSA_GEN_TIME = TYPE_STRING;
  protected static final byte TAG_HASH_VALUE = 0x1F;
  protected static final byte CLS_HASH_VALUE = TYPE_BYTE_ARRAY;
  protected static final byte TAG_PUBLICKEY = 0x20;
  protected static final byte CLS_PUBLICKEY = TYPE_BYTE_ARRAY;
  protected static final byte TAG_TRANID = 0x21;
  protected static final byte CLS_TRANID = TYPE_BYTE_ARRAY;
  protected static final byte TAG_RAW_CERTS = 0x22;
  protected static final byte CLS_RAW_CERTS = TYPE_BYTE_ARRAY;
  protected static final byte TAG_PLAIN_TEXT_FILE = 0x23;
  protected static final byte CLS_PLAIN_TEXT_FILE = TYPE_FILE;
  protected static final byte TAG_CRYPTO_TEXT_FILE = 0x24;
  protected static final byte CLS_CRYPTO_TEXT_FILE = TYPE_FILE;
  protected static final byte TAG_SIGN_CERT_SUBJECT_ENCODED = 0x25;
  protected static final byte CLS_SIGN_CERT_SUBJECT_ENCODED = TYPE_BYTE_ARRAY;
  protected static final byte TAG_SIGN_CERT_ISSUER_SUBJECT_ENCODED = 0x26;
  protected static final byte CLS_SIGN_CERT_ISSUER_SUBJECT_ENCODED = TYPE_BYTE_ARRAY;
  protected static final byte TAG_ENC_CERT_SUBJECT_ENCODED = 0x27;
  protected static final byte CLS_ENC_CERT_SUBJECT_ENCODED = TYPE_BYTE_ARRAY;
  protected static final byte TAG_ENC_CERT_ISSUER_SUBJECT_ENCODED = 0x28;
  protected static final byte CLS_ENC_CERT_ISSUER_SUBJECT_ENCODED = TYPE_BYTE_ARRAY;
  /**
   * Payload lengths declared for fixed-size records; DataOutputStream writes an int as 4 bytes and
   * a boolean or byte as 1 byte.
   */
  protected static final int LEN_INT = 4;
  protected static final int LEN_BOOL = 1;
  protected static final int LEN_BYTE = 1;
  /**
   * Chunk size of 1 MiB used both when sending and when saving file contents.
   */
  protected static final int BUFFER_SIZE = 1024 * 1024;
  public ByteRotator() {
  }

  /**
   * Encodes value big-endian, most significant byte first, which is the same byte order as
   * DataOutputStream.writeInt; for example 300 becomes 00 00 01 2C.
   */
  protected byte[] generateBytes(int value) {
    byte[] r = new byte[4];
    r[0] = (byte) (value >> 24);
    r[1] = (byte) (value >> 16);
    r[2] = (byte) (value >> 8);
    r[3] = (byte) (value >> 0);
    return r;
  }

  /**
   * Reverses generateBytes. Masking with 0xFF keeps each byte unsigned: without it a byte 0xFF
   * would sign-extend to -1 and corrupt the sum. For example 00 00 01 2C gives 256 + 44 = 300.
   * Exactly four bytes are read from index 0, whatever the array length.
   */
  protected int generateInt(byte[] bytes) {
    int b0 = bytes[0]&0xFF;
    int b1 = bytes[1]&0xFF;
    int b2 = bytes[2]&0xFF;
    int b3 = bytes[3]&0xFF;
    return (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0);
  }

  /**
   * Writes the 4-byte big-endian length prefix that every record and file entry uses.
   */
  protected void _writeLength(int length, OutputStream out) throws IOException {
    out.write(generateBytes(length));
  }

  /**
   * Writes the file section: a count byte, then for each stream a name length, the name bytes in
   * the platform default charset, a data length and the raw data. _readStream parses the same
   * layout.
   */
  protected void _writeStream(NetSignInputStream[] streams, OutputStream out) throws IOException{
    // OutputStream.write(int) keeps only the low eight bits, so the reader sees a count from 0 to
    // 255.
    out.write(streams.length);
    for (int i = 0; i < streams.length; i++) {
      String fileName = streams[i].getFileName();
      InputStream fileStream = streams[i].getInputStream();
      byte[] nameBytes = fileName.getBytes();
      _writeLength(nameBytes.length,out);
      out.write(nameBytes);
      // The data length comes from available(), so the stream must report its whole remaining size
      // here. Otherwise the length prefix and the bytes copied afterwards would not match.
      _writeLength(fileStream.available(),out);
      out.flush();
      _writeStream(streams[i].getInputStream(),out);
    }
  }

  /**
   * Copies exactly available() bytes in chunks of up to BUFFER_SIZE and then closes the input. For
   * example, 2.5 MiB is sent as 1 MiB, 1 MiB and then 0.5 MiB.
   */
  protected void _writeStream(InputStream in,OutputStream out) throws IOException {
    int length = in.available();
    byte[] buf = new byte[BUFFER_SIZE];
    int readed,len,off;
    while (length > 0) {
      off=0;
      len = (length < BUFFER_SIZE) ? length : BUFFER_SIZE;
      // A single read may return fewer bytes than asked for, so this loop keeps reading until the
      // current chunk is full.
      while (len > 0) {
        readed = in.read(buf,off,len);
        off += readed;
        len -= readed;
      }
      out.write(buf,0,(length < BUFFER_SIZE) ? length : BUFFER_SIZE);
      out.flush();
      // Subtracting a whole BUFFER_SIZE even after a short final chunk drives length to zero or
      // below, which ends the loop.
      length -= BUFFER_SIZE;
    }
    // The input is closed here, so the caller must not reuse the stream after it has been sent.
    in.close();
  }

  /**
   * The four encoded-subject writers share the usual record layout. generateMessage matches their
   * tags but stores nothing, so on reading their values are stepped over.
   */
  protected void _writeSignCertSubjectEncoded(byte[] bs, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_SIGN_CERT_SUBJECT_ENCODED);
    out.writeByte(CLS_SIGN_CERT_SUBJECT_ENCODED);
    _writeLength(bs.length,out);
    out.write(bs);
    out.flush();
  }

  protected void _writeSignCertIssuerSubjectEncoded(byte[] bs, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_SIGN_CERT_ISSUER_SUBJECT_ENCODED);
    out.writeByte(CLS_SIGN_CERT_ISSUER_SUBJECT_ENCODED);
    _writeLength(bs.length,out);
    out.write(bs);
    out.flush();
  }

  protected void _writeEncCertSubjectEncoded(byte[] bs, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_ENC_CERT_SUBJECT_ENCODED);
    out.writeByte(CLS_ENC_CERT_SUBJECT_ENCODED);
    _writeLength(bs.length,out);
    out.write(bs);
    out.flush();
  }

  protected void _writeEncCertIssuerSubjectEncoded(byte[] bs, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_ENC_CERT_ISSUER_SUBJECT_ENCODED);
    out.writeByte(CLS_ENC_CERT_ISSUER_SUBJECT_ENCODED);
    _writeLength(bs.length,out);
    out.write(bs);
    out.flush();
  }

  /**
   * Only the file name goes into the frame. The file contents travel in the stream section that
   * write appends after the frame.
   */
  protected void _writePlainTextFile(String fileName, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_PLAIN_TEXT_FILE);
    out.writeByte(CLS_PLAIN_TEXT_FILE);
    byte[] tmp = fileName.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeCryptoTextFile(String fileName, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_CRYPTO_TEXT_FILE);
    out.writeByte(CLS_CRYPTO_TEXT_FILE);
    byte[] tmp = fileName.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  /**
   * Most plain string fields, this one included, are encoded with the platform default charset, so
   * both ends need compatible defaults for non-ASCII text.
   */
  protected void _writeProcessor(String processor, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_PROCESSOR);
    out.writeByte(CLS_PROCESSOR);
    byte[] tmp = processor.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeType(String type, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_TYPE);
    out.writeByte(CLS_TYPE);
    byte[] tmp = type.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeClientId(String clientId, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_CLIENT_ID);
    out.writeByte(CLS_CLIENT_ID);
    byte[] tmp = clientId.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  /**
   * writeInt(LEN_INT) produces the same four bytes as _writeLength(4). The 4-byte value is decoded
   * with generateInt on the reading side.
   */
  protected void _writeResult(int result, DataOutputStream out) throws IOException {
    out.writeByte(TAG_RESULT);
    out.writeByte(CLS_RESULT);
    out.writeInt(LEN_INT);
    out.writeInt(result);
    out.flush();
  }

  protected void _writeErrorMessage(String errMsg, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_ERROR_MSG);
    out.writeByte(CLS_ERROR_MSG);
    byte[] tmp = errMsg.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  /**
   * Although the class byte says int, only one payload byte is written, and writeByte keeps the
   * low eight bits. The reader takes value[0] as a signed byte, so only values from -128 to 127
   * come back unchanged; 200, for example, reads back as -56.
   */
  protected void _writeCommMode(int commMode, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_COMM_MODE);
    out.writeByte(CLS_COMM_MODE);
    out.writeInt(LEN_BYTE);
    out.writeByte(commMode);
    out.flush();
  }

  /**
   * writeBoolean writes 1 or 0. The reader treats any nonzero first byte as true.
   */
  protected void _writeZipMode(boolean zipMode, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_ZIP_MODE);
    out.writeByte(CLS_ZIP_MODE);
    out.writeInt(LEN_BOOL);
    out.writeBoolean(zipMode);
    out.flush();
  }

  protected void _writeEncKey(byte[] encKey, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_ENC_KEY);
    out.writeByte(CLS_ENC_KEY);
    _writeLength(encKey.length,out);
    out.write(encKey);
    out.flush();
  }

  protected void _writeKeyHash(byte[] keyHash, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_KEY_KASH);
    out.writeByte(CLS_KEY_HASH);
    _writeLength(keyHash.length,out);
    out.write(keyHash);
    out.flush();
  }

  protected void _writePlainText(byte[] plainText, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_PLAIN_TEXT);
    out.writeByte(CLS_PLAIN_TEXT);
    _writeLength(plainText.length,out);
    out.write(plainText);
    out.flush();
  }

  protected void _writeCryptoText(byte[] cryptoText, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_CRYPTO_TEXT);
    out.writeByte(CLS_CRYPTO_TEXT);
    _writeLength(cryptoText.length,out);
    out.write(cryptoText);
    out.flush();
  }

  protected void _writeTSAText(byte[] tsaText, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_TSA_TEXT);
    out.writeByte(CLS_TSA_TEXT);
    _writeLength(tsaText.length,out);
    out.write(tsaText);
    out.flush();
  }

  /**
   * Encoded the same way as the zip flag: one byte, 1 or 0.
   */
  protected void _writeUsedTSA(boolean usedTSA, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_USE_TSA);
    out.writeByte(CLS_USE_TSA);
    out.writeInt(LEN_BOOL);
    out.writeBoolean(usedTSA);
    out.flush();
  }

  /**
   * Unlike the zip and TSA flags, this flag is sent as the ASCII character '1' or '0'. The reader
   * compares against '1', so any other byte decodes as false.
   */
  protected void _writeTransCert(boolean transCert, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_TRANS_CERT);
    out.writeByte(CLS_TRANS_CERT);
    _writeLength(LEN_BYTE, out);
    if (transCert) {
      out.writeByte('1');
    }
    else {
      out.writeByte('0');
    }
    out.flush();
  }

  /**
   * A null encoding falls back to the platform default charset. Any other name goes to
   * String.getBytes, which throws UnsupportedEncodingException for names it does not know.
   */
  protected byte[] getBytes(String str,String encoding) throws UnsupportedEncodingException {
    if(encoding == null){
      return str.getBytes();
    }else{
      return str.getBytes(encoding);
    }
  }

  /**
   * The certificate DN, subject and issuer strings use the encoding from ExtendedConfig, while the
   * other string fields use the platform default charset.
   */
  protected void _writeEncCertDN(String encCertDN, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_ENC_CERT_DN);
    out.writeByte(CLS_ENC_CERT_DN);
    byte[] tmp = getBytes(encCertDN,ExtendedConfig.getEncoding());
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeSignCertDN(String signCertDN, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_SIGN_CERT_DN);
    out.writeByte(CLS_SIGN_CERT_DN);
    byte[] tmp = getBytes(signCertDN,ExtendedConfig.getEncoding());
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeDigestAlg(String digestAlg, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_DIGEST_ALG);
    out.writeByte(CLS_DIGEST_ALG);
    byte[] tmp = digestAlg.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeSymmetricalAlg(String symmAlg, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_SYMMETRICAL_ALG);
    out.writeByte(CLS_SYMMETRICAL_ALG);
    byte[] tmp = symmAlg.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  /**
   * The subject is logged with a "2:" prefix before it is written.
   */
  protected void _writeSignSubject(String subject, DataOutputStream out) throws
      IOException {
    CryptoUtil.debug("2:" + subject);
    out.writeByte(TAG_SIGN_CERT_SUBJECT);
    out.writeByte(CLS_SIGN_CERT_SUBJECT);
    byte[] tmp = getBytes(subject,ExtendedConfig.getEncoding());
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  /**
   * Serial numbers and time strings are encoded with the platform default charset, not the
   * configured encoding.
   */
  protected void _writeSignSerNumber(String serNumber, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_SIGN_CERT_SERNUMBER);
    out.writeByte(CLS_SIGN_CERT_SERNUMBER);
    byte[] tmp = serNumber.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeSignIssuerSubject(String issuerSubject,
      DataOutputStream out) throws IOException {
    out.writeByte(TAG_SIGN_CERT_ISSUER_SUBJECT);
    out.writeByte(CLS_SIGN_CERT_ISSUER_SUBJECT);
    byte[] tmp = getBytes(issuerSubject,ExtendedConfig.getEncoding());
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeSignStartTime(String startTime, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_SIGN_CERT_START_TIME);
    out.writeByte(CLS_SIGN_CERT_START_TIME);
    byte[] tmp = startTime.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeSignEndTime(String endTime, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_SIGN_CERT_END_TIME);
    out.writeByte(CLS_SIGN_CERT_END_TIME);
    byte[] tmp = endTime.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeEncSubject(String subject, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_ENC_CERT_SUBJECT);
    out.writeByte(CLS_ENC_CERT_SUBJECT);
    byte[] tmp = getBytes(subject,ExtendedConfig.getEncoding());
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeEncSerNumber(String serNumber, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_ENC_CERT_SERNUMBER);
    out.writeByte(CLS_ENC_CERT_SERNUMBER);
    byte[] tmp = serNumber.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeEncIssuerSubject(String issuerSubject,
      DataOutputStream out) throws IOException {
    out.writeByte(TAG_ENC_CERT_ISSUER_SUBJECT);
    out.writeByte(CLS_ENC_CERT_ISSUER_SUBJECT);
    byte[] tmp = getBytes(issuerSubject,ExtendedConfig.getEncoding());
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeEncStartTime(String startTime, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_ENC_CERT_START_TIME);
    out.writeByte(CLS_ENC_CERT_START_TIME);
    byte[] tmp = startTime.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeEncEndTime(String endTime, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_ENC_CERT_END_TIME);
    out.writeByte(CLS_ENC_CERT_END_TIME);
    byte[] tmp = endTime.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  protected void _writeTSAGenTime(String genTime, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_TSA_GEN_TIME);
    out.writeByte(CLS_TSA_GEN_TIME);
    byte[] tmp = genTime.getBytes();
    _writeLength(tmp.length,out);
    out.write(tmp);
    out.flush();
  }

  /**
   * Sends the certificate's encoded form. A failure from getEncoded is rethrown as an IOException
   * that carries only the original exception's text.
   */
  protected void _writeCert(X509Certificate cert, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_CERT);
    out.writeByte(CLS_CERT);
    byte[] bs = null;
    try {
      bs = cert.getEncoded();
    }
    catch (Exception e) {
      throw new IOException(e.toString());
    }
    _writeLength(bs.length,out);
    out.write(bs);
    out.flush();
  }


  /**
   * getEncoded on a public key gives the encoding that X509EncodedKeySpec expects, which is what
   * the reader feeds to its RSA KeyFactory. A key of another algorithm therefore fails to decode
   * on the reading side.
   */
  protected void _writePublicKey(PublicKey pk, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_PUBLICKEY);
    out.writeByte(CLS_PUBLICKEY);
    byte[] bs = pk.getEncoded();
    _writeLength(bs.length,out);
    out.write(bs);
    out.flush();
  }

  /**
   * The certificate array is serialized with RAWCertsConfig.toTrans and parsed back with
   * RAWCertsConfig.parseCerts in generateMessage.
   */
  protected void _writeRAWCerts(RAWCert[] certs, DataOutputStream out) throws
      IOException {
    out.writeByte(TAG_RAW_CERTS);
    out.writeByte(CLS_RAW_CERTS);
    byte[] bs = RAWCertsConfig.toTrans(certs);
    _writeLength(bs.length,out);
    out.write(bs);
    out.flush();
  }

  protected void _writeHashValue(byte[] value, DataOutputStream out) throws IOException {
    out.writeByte(TAG_HASH_VALUE);
    out.writeByte(CLS_HASH_VALUE);
    _writeLength(value.length, out);
    out.write(value);
    out.flush();
  }

  /**
   * Builds a frame: tag byte, then the cls bytes, then one record for each present field, in a
   * fixed order. Processor, client id, error message and most NSMessage and NSMessageOpt fields
   * are written only when non-null. Type is always written, and so it must be set. The comm mode,
   * zip, TSA and trans-cert flags are always written for NSMessage. A message that is both
   * NSMessage and NSMessageOpt gets both groups.
   */
  protected byte[] generateBytes(int tag, byte[] cls,AbstractMessage msg) throws IOException{
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    // Bytes pass through a BufferedOutputStream, so bout holds only what has been flushed. Each
    // record writer ends with flush, which is why toByteArray below sees the complete body.
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(bout));
    byte[] result = null;
    try {
      // write passes TYPE_STRING and four zero bytes here, and later overwrites those four bytes
      // with the body length.
      out.writeByte(tag);
      out.write(cls);
      if(msg.getProcessor()!=null){
        _writeProcessor(msg.getProcessor(),out);
      }
      _writeType(msg.getType(),out);
      if(msg.getClientId()!=null){
        _writeClientId(msg.getClientId(), out);
      }
      // The result code and error message are added only when the type string is exactly
      // "response".
      if (msg.getType().equals("response")) {
        _writeResult(msg.getResult(), out);
        if(msg.getErrMsg()!=null){
          _writeErrorMessage(msg.getErrMsg(), out);
        }
      }
      if(msg instanceof  NSMessage){
        NSMessage nsMsg = (NSMessage)msg;
        _writeCommMode(nsMsg.getCommunicateMode(),out);
        _writeZipMode(nsMsg.isZipMode(),out);
        if(nsMsg.getEncKey()!=null){
          _writeEncKey(nsMsg.getEncKey(),out);
        }
        if(nsMsg.getKeyHash()!=null){
          _writeKeyHash(nsMsg.getKeyHash(),out);
        }
        if(nsMsg.getPlainText()!=null){
          _writePlainText(nsMsg.getPlainText(),out);
        }
        if(nsMsg.getCryptoText()!=null){
          _writeCryptoText(nsMsg.getCryptoText(),out);
        }
        if(nsMsg.getTSAText()!=null){
          _writeTSAText(nsMsg.getTSAText(),out);
        }
        // The TSA flag and, below, the trans-cert flag are written even when false, so the reader
        // always receives an explicit value.
        _writeUsedTSA(nsMsg.getUsedTSA(),out);
        if(nsMsg.getEncCertDN()!=null){
          _writeEncCertDN(nsMsg.getEncCertDN(),out);
        }
        if(nsMsg.getSignCertDN()!=null){
          _writeSignCertDN(nsMsg.getSignCertDN(),out);
        }
        if(nsMsg.getDigestAlg()!=null){
          _writeDigestAlg(nsMsg.getDigestAlg(),out);
        }
        if(nsMsg.getSymmetricalAlg()!=null){
          _writeSymmetricalAlg(nsMsg.getSymmetricalAlg(),out);
        }
        if(nsMsg.getCert()!=null){
          _writeCert(nsMsg.getCert(), out);
        }
        if(nsMsg.getPublicKey()!=null){
          _writePublicKey(nsMsg.getPublicKey(), out);
        }
        _writeTransCert(nsMsg.isTransCert(),out);
        if(nsMsg.getRAWCerts()!=null){
          _writeRAWCerts(nsMsg.getRAWCerts(), out);
        }
        if(nsMsg.getHashValue()!=null){
          _writeHashValue(nsMsg.getHashValue(), out);
        }
        if(nsMsg.getPlainTextFile()!=null){
          _writePlainTextFile(nsMsg.getPlainTextFile(), out);
        }
        if(nsMsg.getCryptoTextFile()!=null){
          _writeCryptoTextFile(nsMsg.getCryptoTextFile(), out);
        }
      }
      // The certificate detail strings are sent only for NSMessageOpt, the same type that
      // generateMessage builds.
      if(msg instanceof NSMessageOpt){
        NSMessageOpt msgOpt = (NSMessageOpt)msg;
        if(msgOpt.getSignSubject()!=null){
          _writeSignSubject(msgOpt.getSignSubject(),out);
        }
        if(msgOpt.getSignSerNumber()!=null){
          _writeSignSerNumber(msgOpt.getSignSerNumber(),out);
        }
        if(msgOpt.getSignIssuerSubject()!=null){
          _writeSignIssuerSubject(msgOpt.getSignIssuerSubject(),out);
        }
        if(msgOpt.getSignStartTime()!=null){
          _writeSignStartTime(msgOpt.getSignStartTime(),out);
        }
        if(msgOpt.getSignEndtime()!=null){
          _writeSignEndTime(msgOpt.getSignEndtime(),out);
        }
        if(msgOpt.getEncSubject()!=null){
          _writeEncSubject(msgOpt.getEncSubject(),out);
        }
        if(msgOpt.getEncSerNumber()!=null){
          _writeEncSerNumber(msgOpt.getEncSerNumber(),out);
        }
        if(msgOpt.getEncIssuerSubject()!=null){
          _writeEncIssuerSubject(msgOpt.getEncIssuerSubject(),out);
        }
        if(msgOpt.getEncStartTime()!=null){
          _writeEncStartTime(msgOpt.getEncStartTime(),out);
        }
        if(msgOpt.getEncEndtime()!=null){
          _writeEncEndTime(msgOpt.getEncEndtime(),out);
        }
        if(msgOpt.getTSAGenerateTime()!=null){
          _writeTSAGenTime(msgOpt.getTSAGenerateTime(),out);
        }
      }
      // The array is taken before the streams are closed in finally. Errors from closing are
      // ignored because the result is already complete.
      result = bout.toByteArray();
    }finally{
      try {
        bout.close();
        out.close();
      }
      catch (Exception e) {
      }
    }
    return result;
  }

  /**
   * Reads the 4-byte length that follows the tag and class bytes, at offsets +2 to +5. A negative
   * length, or one larger than the whole buffer, is rejected as corrupt input.
   */
  protected int _readLen(int offset, byte[] bytes) throws IOException {
    byte[] lenBytes = new byte[LEN_INT];
    lenBytes[0] = bytes[offset + 2];
    lenBytes[1] = bytes[offset + 3];
    lenBytes[2] = bytes[offset + 4];
    lenBytes[3] = bytes[offset + 5];
    int len = generateInt(lenBytes);
    if (len > bytes.length || len < 0) {
      throw new IOException("Illegal length received: " + len);
    }
    return len;
  }

  /**
   * Copies len value bytes starting six bytes past the record start, skipping tag, class and
   * length.
   */
  protected byte[] _readValue(int offset, int len, byte[] bytes) {
    byte[] value = new byte[len];
    System.arraycopy(bytes, offset + 6, value, 0, len);
    return value;
  }

  /**
   * Reads the file section written by _writeStream and saves each file under /temp/ns/. A count
   * byte of 0, or end of stream (-1), means there are no files and gives null.
   */
  protected NetSignInputStream[] _readStream(InputStream in) throws IOException{
    int count = in.read();
    if(count>0){
      NetSignInputStream[] streams = new NetSignInputStream[count];
      for(int i=0;i<count;i++){
        byte[] bs = readData(in,4);
        int length = generateInt(bs);
        bs = readData(in,length);
        String name = new String(bs);
        bs = readData(in,4);
        length = generateInt(bs);
        // The received name is joined to the base folder, so it is checked before any file is
        // created. A name such as "../x" resolves outside /temp/ns/ and raises an IOException.
        File f = new File("/temp/ns/"+name);
        checkInsideFolder(new File("/temp/ns/"), f, name);
        FileOutputStream out = new FileOutputStream(f);
        // File data is copied in chunks of up to BUFFER_SIZE, so a large file is never held in
        // memory all at once.
        while(length>0){
          int len = (length<BUFFER_SIZE)?length:BUFFER_SIZE;
          bs = readData(in,len);
          out.write(bs);
          out.flush();
          length-=len;
        }
        out.close();
        // The returned streams read the saved copies, which stay on disk under /temp/ns/.
        streams[i] = NetSignInputStream.createNetSignInputStream(f);
      }
      return streams;
    }else{
      return null;
    }
  }

  /**
   * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix test.
   */
  private void checkInsideFolder(File base, File f, String name) throws IOException {
    String basePath = base.getCanonicalPath();
    // Adding the separator stops a sibling folder that shares the prefix, such as /temp/nsx, from
    // passing the startsWith test.
    if (!basePath.endsWith(File.separator)) {
      basePath += File.separator;
    }
    if (!f.getCanonicalPath().startsWith(basePath)) {
      throw new IOException("Illegal file name received: " + name);
    }
  }

  /**
   * Unlike getBytes, this also treats an empty encoding name as the platform default.
   */
  protected String newString(byte[] bs,String encoding) throws UnsupportedEncodingException{
    if(encoding==null||encoding.equals("")){
      return new String(bs);
    }else{
      return new String(bs,encoding);
    }
  }

  /**
   * Walks the body record by record and stores each known tag in a new NSMessageOpt. Tags it does
   * not know are skipped, because the length prefix alone locates the next record. Each value is
   * decoded according to its tag, not according to the class byte.
   */
  protected NSMessage generateMessage(byte[] bytes) throws IOException,
      ClassNotFoundException {
    byte[] value;
    int len;
    byte tag;
    int offset;

    NSMessageOpt msg = new NSMessageOpt();
    // The recorded size adds the leading byte and the 4-byte length back to the body, which gives
    // the full frame size that write produced.
    msg.setSize(bytes.length+LEN_INT+1);
    for (int i = 0; i < bytes.length; ) {
      offset = i;
      tag = bytes[i];
      len = _readLen(offset, bytes);
      if (len < 0 || len > bytes.length) {
        throw new IOException("Error message length:" + len);
      }
      value = _readValue(offset, len, bytes);
      // The next record starts after six header bytes plus the value. A result record, for
      // example, is 6 + 4 = 10 bytes long.
      i = offset + len + 6;
      // No default branch: unknown tags fall through silently, which lets a newer sender add
      // fields without breaking this reader.
      switch (tag) {
        case TAG_PROCESSOR:
          String processor = new String( value);
          msg.setProcessor(processor);
          break;
        case TAG_TYPE:
          String type = new String(value);
          msg.setType(type);
          break;
        case TAG_CLIENT_ID:
          String clientId = new String(value);
          msg.setClientId(clientId);
          break;
        case TAG_RESULT:
          int result = generateInt(value);
          msg.setResult(result);
          break;
        case TAG_ERROR_MSG:
          String errMsg = new String(value);
          msg.setErrMsg(errMsg);
          break;
        case TAG_COMM_MODE:
          // The byte is sign-extended, which matches the single signed byte that _writeCommMode
          // sends.
          int commMode = value[0];
          msg.setCommunicateMode(commMode);;
          break;
        case TAG_USE_TSA:
          msg.setUsedTSA(value[0] == 0 ? false : true);
          break;
        case TAG_ZIP_MODE:
          msg.setZipMode(value[0] == 0 ? false : true);
          break;
        case TAG_ENC_KEY:
          msg.setEncKey(value);
          break;
        case TAG_KEY_KASH:
          msg.setKeyHash(value);
          break;
        case TAG_PLAIN_TEXT:
          msg.setPlainText(value);
          break;
        case TAG_CRYPTO_TEXT:
          msg.setCryptoText(value);
          break;
        case TAG_TSA_TEXT:
          msg.setTSAText(value);
          break;
        case TAG_ENC_CERT_DN:
          String encDN = new String(value);
          msg.setEncCertDN(encDN);
          break;
        case TAG_SIGN_CERT_DN:
          String signDN = new String(value);
          msg.setSignCertDN(signDN);
          break;
        case TAG_DIGEST_ALG:
          String digestAlg = new String(value);
          msg.setDigestAlg(digestAlg);
          break;
        case TAG_SYMMETRICAL_ALG:
          String symmAlg = new String(value);
          msg.setSymmetricalAlg(symmAlg);
          break;
        // The certificate is parsed with a named CertificateFactory and provider. Any parsing
        // failure surfaces as an IOException carrying the original exception's text.
        case TAG_CERT:
          ByteArrayInputStream bain = new ByteArrayInputStream(value);
          try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509FX",
                "INFOSEC");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(
                bain);
            msg.setCert(cert);
          }
          catch (Exception e) {
            throw new IOException(e.toString());
          }
          bain.close();
          break;
        case TAG_TRANS_CERT:
          if (value[0] == '1') {
            msg.setTransCert(true);
          }
          else {
            msg.setTransCert(false);
          }
          break;
        // Rebuilds the key as RSA from its X.509 SubjectPublicKeyInfo encoding, using the same
        // named provider as the certificate branch.
        case TAG_PUBLICKEY:
          try {
            X509EncodedKeySpec kspe = new X509EncodedKeySpec(value);
            KeyFactory kf = KeyFactory.getInstance("RSA", "INFOSEC");
            msg.setPublicKey(kf.generatePublic(kspe));
          }
          catch (Exception e) {
            throw new IOException(e.toString());
          }
          break;
        case TAG_RAW_CERTS:
          RAWCert[] certs = RAWCertsConfig.parseCerts(value);
          msg.setRAWCerts(certs);
          break;
        case TAG_SIGN_CERT_SUBJECT:
          msg.setSignSubject(newString(value,ExtendedConfig.getEncoding()));
          break;
        // Encoded-subject records are accepted and their values discarded. The readable subject
        // strings come from the tags handled above.
        case TAG_SIGN_CERT_SUBJECT_ENCODED:
          break;
        case TAG_SIGN_CERT_SERNUMBER:
          msg.setSignSerNumber(new String(value));
          break;
        case TAG_SIGN_CERT_ISSUER_SUBJECT:
          msg.setSignIssuerSubject(newString(value,ExtendedConfig.getEncoding()));
          break;
        case TAG_SIGN_CERT_ISSUER_SUBJECT_ENCODED:
          break;
        case TAG_SIGN_CERT_START_TIME:
          msg.setSignStartTime(new String(value));
          break;
        case TAG_SIGN_CERT_END_TIME:
          msg.setSignEndTime(new String(value));
          break;
        case TAG_ENC_CERT_SUBJECT:
          msg.setEncSubject(newString(value,ExtendedConfig.getEncoding()));
          break;
        case TAG_ENC_CERT_SUBJECT_ENCODED:
          break;
        case TAG_ENC_CERT_SERNUMBER:
          msg.setEncSerNumber(new String(value));
          break;
        case TAG_ENC_CERT_ISSUER_SUBJECT:
          msg.setEncIssuerSubject(newString(value,ExtendedConfig.getEncoding()));
          break;
        case TAG_ENC_CERT_ISSUER_SUBJECT_ENCODED:
          break;
        case TAG_ENC_CERT_START_TIME:
          msg.setEncStartTime(new String(value));
          break;
        case TAG_ENC_CERT_END_TIME:
          msg.setEncEndTime(new String(value));;
          break;
        case TAG_TSA_GEN_TIME:
          msg.setTSAGenerateTime(new String(value));
          break;
        case TAG_HASH_VALUE:
          msg.setHashValue(value);
          break;
        case TAG_PLAIN_TEXT_FILE:
          msg.setPlainTextFile(new String(value));
          break;
        case TAG_CRYPTO_TEXT_FILE:
          msg.setCryptoTextFile(new String(value));
          break;
      }
    }
    return msg;
  }

  /**
   * Parses a DER-encoded X.500 name and returns it in RFC 2253 string form. X500Principal throws
   * IllegalArgumentException when the bytes are not a valid name.
   */
  public String toSubject(byte[] bs){
    X500Principal dn = new X500Principal(bs);
    return dn.getName();
  }


  /**
   * Sends one message: the leading byte, a 4-byte body length and the body, followed by the file
   * section when a file name is set. msg must be an NSMessage, because of the cast below.
   */
  public void write(AbstractMessage msg, DataOutputStream out) throws
      IOException {
    // Example: a 50-byte body gives data of 55 bytes, and the big-endian value 50 is copied into
    // indexes 1 to 4.
    byte[] data = generateBytes(TYPE_STRING,generateBytes(0),msg);
    // fill in the body length placeholder that follows the leading byte
    byte[] length = generateBytes(data.length-5);
    System.arraycopy(length,0,data,1,4);
    out.write(data);
    out.flush();
    data = null;
    // The cast happens after the frame has already been sent, so a non-NSMessage argument fails
    // with ClassCastException only once the frame is out.
    NSMessage nsmsg = (NSMessage)msg;
    if(nsmsg.getPlainTextFile()!=null||
       nsmsg.getCryptoTextFile()!=null){
      _writeStream(nsmsg.getNetSignInputStream(),out);
    }
  }

  /**
   * Fills a buffer of exactly len bytes, reading at most 1024 bytes per call. The loop continues
   * until every byte has been received, since read can return fewer bytes than requested.
   */
  protected byte[] readData(InputStream in,int len)
      throws IOException {
    byte[] allData = new byte[len];
    byte[] data = null;
    int rlen = len, ilen;
    while (rlen > 0) {
      if (rlen > 1024) {
        data = new byte[1024];
      }
      else {
        data = new byte[rlen];
      }
      ilen = in.read(data);
      System.arraycopy(data, 0, allData, len - rlen, ilen);
      rlen-=ilen;
    }
    return allData;
  }

  /**
   * Begins at the 4-byte body length. The leading byte that write sends first must therefore have
   * been consumed before this is called.
   */
  public AbstractMessage read(DataInputStream in)
      throws IOException, ClassNotFoundException {
    byte[] allData = null;
    int len = in.readInt();
    // Bodies over 800 MiB, or with a negative length, are rejected before any buffer is allocated
    // for them.
    if (len < 0 || len > 800 * 1024 * 1024) {
      throw new IOException("Illegal length received :" + len);
    }
    allData = readData(in,len);
    NSMessage msg = generateMessage(allData);
    allData = null;
    // Mirrors write: the file section is read only when the decoded message names a plain-text or
    // crypto-text file.
    if(msg.getPlainTextFile()!=null||msg.getCryptoTextFile()!=null){
      msg.setNetSignInputStream(_readStream(in));
    }
    return msg;
  }

  /**
   * Writes sample values to a file so their byte forms can be compared. writeInt(1) and
   * generateBytes(1) both give 00 00 00 01, followed by the byte 01, the ASCII letters S, B and b,
   * and the boolean bytes 01 and 00.
   */
  public static void main(String args[]) throws Exception{
    ByteRotator rotator = new ByteRotator();
    byte b;
    int i = 1;
    b = (byte)i;
    DataOutputStream out = new DataOutputStream(new FileOutputStream("D:/1.txt"));
    out.writeInt(i);
    out.write(rotator.generateBytes(i));
    out.writeByte(i);
    out.write("S".getBytes());
    out.write("B".getBytes());
    out.write("b".getBytes());
    out.writeBoolean(true);
    out.writeBoolean(false);
    out.close();
  }
}
