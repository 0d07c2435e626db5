/*
 * Converts a message to a byte frame and back. On write, generateBytes turns each present field of
 * an AbstractMessage, NSMessage or NSMessageOpt into a tag, type, length and value record in an
 * in-memory buffer, and write sends a flag byte 1, the body length and the body. On read, read
 * expects the flag byte to have been consumed already, as MultiCommunicator.recv does, then reads
 * the length and the body. generateMessage then walks the records and fills a new NSMessage.
 * _readLen and _readValue locate a record's length and value from its start offset.
 */
package cn.com.brivotia.netsign.communication.multiple;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * 字节流方式旋转机制，消息体为字节数组，通过二进制字节流发送和接收。
 * 针对消息包各个属性分别构建成<TLV>格式，便于处理。其中Tag用1个字节来表示，其后1个字节表示值类型，采用可打印字符，方便阅读
 * Lenth用4个字节来表示，采用网络字节序，方便各种应用平台进行交互。
 * Value采用body来表示，采用“二进制”方式发送和接收，字符串通过平台默认字符集进行转换。
 */
public class ByteRotator implements Rotator {
	//-----------------------------------------------------------------
	//	TAGs
	//-----------------------------------------------------------------
	private final static byte TAG_PROCESSOR 				= 1;
	
	/**
	 * Tags identify each record's field on the wire; generateMessage switches on them, and only
	 * tags 1 to 13 and 16 to 19 have a case there, so records with any other tag are stepped over
	 * when decoding.
	 */
	private final static byte TAG_TYPE 						= 2;
	private final static byte TAG_CLIENT_ID 				= 3;
	private final static byte TAG_RESULT 					= 4;
	private final static byte TAG_ERROR_MSG 				= 5;
	private final static byte TAG_COMM_MODE 				= 6;
	private final static byte TAG_ZIP_MODE 					= 7;
	
	private final static byte TAG_ENC_KEY					= 8;
	private final static byte TAG_KEY_KASH					= 9;
	private final static byte TAG_PLAIN_TEXT 				= 10;
	private final static byte TAG_CRYPTO_TEXT 				= 11;
	private final static byte TAG_TSA_TEXT 					= 12;
	private final static byte TAG_USE_TSA  					= 13;
	
	private final static byte TAG_CERT 						= 14;
	private final static byte TAG_TRANS_CERT 				= 15;
	private final static byte TAG_ENC_CERT_DN 				= 16;
	private final static byte TAG_SIGN_CERT_DN 				= 17;
	private final static byte TAG_DIGEST_ALG 				= 18;
	private final static byte TAG_SYMMETRICAL_ALG 			= 19;
	
	private final static byte TAG_SIGN_CERT_SUBJECT 		= 20;
	private final static byte TAG_SIGN_CERT_SERNUMBER 		= 21;
	private final static byte TAG_SIGN_CERT_ISSUER_SUBJECT 	= 22;
	private final static byte TAG_SIGN_CERT_START_TIME 		= 23;
	private final static byte TAG_SIGN_CERT_END_TIME 		= 24;
	private final static byte TAG_ENC_CERT_SUBJECT 			= 25;
	private final static byte TAG_ENC_CERT_SERNUMBER 		= 26;
	private final static byte TAG_ENC_CERT_ISSUER_SUBJECT 	= 27;
	private final static byte TAG_ENC_CERT_START_TIME 		= 28;
	private final static byte TAG_ENC_CERT_END_TIME 		= 29;
	private final static byte TAG_TSA_GEN_TIME 				= 30;
	
	//-----------------------------------------------------------------
	//	Type of CLASS
	//-----------------------------------------------------------------
	private final static byte CLS_PROCESSOR = 'S';
	
	/**
	 * The type byte is the second byte of every record: 'S' for strings in the default charset,
	 * 'b' for raw byte arrays, the int result and the mode byte, and 'B' for the booleans written
	 * here; it is written but never read back by generateMessage.
	 */
	private final static byte CLS_TYPE = 'S';
	private final static byte CLS_CLIENT_ID = 'S';
	private final static byte CLS_RESULT = 'b';
	private final static byte CLS_ERROR_MSG = 'S';
	private final static byte CLS_COMM_MODE = 'b';
	private final static byte CLS_ZIP_MODE = 'B';
	
	private final static byte CLS_ENC_KEY = 'b';
	private final static byte CLS_KEY_HASH = 'b';
	private final static byte CLS_PLAIN_TEXT = 'b';
	private final static byte CLS_CRYPTO_TEXT = 'b';
	private final static byte CLS_TSA_TEXT = 'b';
	private final static byte CLS_USE_TSA = 'B';
	
	private final static byte CLS_CERT = 'b';
	private final static byte CLS_TRANS_CERT = 'B';
	private final static byte CLS_ENC_CERT_DN = 'S';
	private final static byte CLS_SIGN_CERT_DN = 'S';
	private final static byte CLS_DIGEST_ALG = 'S';
	private final static byte CLS_SYMMETRICAL_ALG = 'S';
	
	private final static byte CLS_SIGN_CERT_SUBJECT = 'S';
	private final static byte CLS_SIGN_CERT_SERNUMBER = 'S';
	private final static byte CLS_SIGN_CERT_ISSUER_SUBJECT = 'S';
	private final static byte CLS_SIGN_CERT_START_TIME = 'S';
	private final static byte CLS_SIGN_CERT_END_TIME = 'S';
	private final static byte CLS_ENC_CERT_SUBJECT = 'S';
	private final static byte CLS_ENC_CERT_SERNUMBER = 'S';
	private final static byte CLS_ENC_CERT_ISSUER_SUBJECT = 'S';
	private final static byte CLS_ENC_CERT_START_TIME = 'S';
	private final static byte CLS_ENC_CERT_END_TIME = 'S';
	private final static byte CLS_TSA_GEN_TIME = 'S';
	
	//-----------------------------------------------------------------
	//	Length of value
	//-----------------------------------------------------------------
	private final static int LEN_INT  = 4;
	/**
	 * Length fields for fixed-size values: the int result is 4 bytes, and each boolean and the
	 * communication mode is 1 byte.
	 */
	private final static int LEN_BOOL = 1;
	private final static int LEN_BYTE = 1;
	
	//-----------------------------------------------------------------
	//	操作实现
	//-----------------------------------------------------------------
	
	//将int按网络字节序转成4个字节
	private byte[] generateBytes(int value){
		// Big-endian, the same order DataOutputStream.writeInt uses: 258 gives {0, 0, 1, 2} and -1
		// gives {-1, -1, -1, -1}; main is its only caller.
		byte[] bytes = new byte[4];
		
		bytes[0] = (byte) (value >>24);
		bytes[1] = (byte) (value >> 16);
		bytes[2] = (byte) (value >> 8);
		bytes[3] = (byte) value;
		return bytes;
	}
	
	/**
	 * Reads the array as a big-endian two's-complement number through BigInteger, then goes
	 * through its decimal string to an int: {0, 0, 1, 0} gives 256 and {-1, -1, -1, -1} gives -1;
	 * a longer array whose value exceeds the int range makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private int generateInt(byte[] bytes){
		BigInteger bigInt = new BigInteger(bytes);
		
		String strValue = bigInt.toString(10);
		
		return Integer.valueOf(strValue);
	}
	
	/**
	 * A string record is the tag, type 'S', the byte count of the string in the platform default
	 * charset, then those bytes; a two-letter ASCII value becomes 1, 'S', 0, 0, 0, 2 and the two
	 * letters, 8 bytes in all; a null string throws NullPointerException, so callers check first.
	 */
	private void _writeProcessor(String processor, DataOutputStream out) throws IOException {
		out.writeByte(TAG_PROCESSOR);
		out.writeByte(CLS_PROCESSOR);
		byte[] tmp = processor.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		// Flushing after every record pushes the bytes through the BufferedOutputStream into the
		// ByteArrayOutputStream, so generateBytes can take the complete buffer with toByteArray
		// before the stream is closed.
		out.flush();
	}
	
	/**
	 * generateBytes calls this without a null check, so every message must carry a type.
	 */
	private void _writeType(String type, DataOutputStream out) throws IOException {
		out.writeByte(TAG_TYPE);
		out.writeByte(CLS_TYPE);
		byte[] tmp = type.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeClientId(String clientId, DataOutputStream out) throws IOException {
		out.writeByte(TAG_CLIENT_ID);
		out.writeByte(CLS_CLIENT_ID);
		byte[] tmp = clientId.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	/**
	 * The result is the only 4-byte value record: length 4, then the int big-endian, which
	 * generateMessage turns back into an int with generateInt.
	 */
	private void _writeResult(int result, DataOutputStream out) throws IOException {
		out.writeByte(TAG_RESULT);
		out.writeByte(CLS_RESULT);
		out.writeInt(LEN_INT);
		out.writeInt(result);
		out.flush();
	}
	
	private void _writeErrorMessage(String errMsg, DataOutputStream out) throws IOException {
		out.writeByte(TAG_ERROR_MSG);
		out.writeByte(CLS_ERROR_MSG);
		byte[] tmp = errMsg.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	/**
	 * Only the low 8 bits of commMode are sent, and the reader sign-extends that byte, so values
	 * survive the round trip only in -128 to 127; 200 comes back as -56.
	 */
	private void _writeCommMode(int commMode, DataOutputStream out) throws IOException {
		out.writeByte(TAG_COMM_MODE);
		out.writeByte(CLS_COMM_MODE);
		out.writeInt(LEN_BYTE);
		out.writeByte(commMode);
		out.flush();
	}
	
	/**
	 * writeBoolean sends 1 for true and 0 for false; the reader treats any nonzero byte as true.
	 */
	private void _writeZipMode(boolean zipMode, DataOutputStream out) throws IOException {
		out.writeByte(TAG_ZIP_MODE);
		out.writeByte(CLS_ZIP_MODE);
		out.writeInt(LEN_BOOL);
		out.writeBoolean(zipMode);
		out.flush();
	}
	
	/**
	 * The array is written as is; an empty array gives a record of length 0 with no value bytes,
	 * which decodes to an empty array, not null.
	 */
	private void _writeEncKey(byte[] encKey, DataOutputStream out) throws IOException {
		out.writeByte(TAG_ENC_KEY);
		out.writeByte(CLS_ENC_KEY);
		out.writeInt(encKey.length);
		out.write(encKey);
		out.flush();
	}
	
	private void _writeKeyHash(byte[] keyHash, DataOutputStream out) throws IOException {
		out.writeByte(TAG_KEY_KASH);
		out.writeByte(CLS_KEY_HASH);
		out.writeInt(keyHash.length);
		out.write(keyHash);
		out.flush();
	}
	
	private void _writePlainText(byte[] plainText, DataOutputStream out) throws IOException {
		out.writeByte(TAG_PLAIN_TEXT);
		out.writeByte(CLS_PLAIN_TEXT);
		out.writeInt(plainText.length);
		out.write(plainText);
		out.flush();
	}
	
	private void _writeCryptoText(byte[] cryptoText, DataOutputStream out) throws IOException {
		out.writeByte(TAG_CRYPTO_TEXT);
		out.writeByte(CLS_CRYPTO_TEXT);
		out.writeInt(cryptoText.length);
		out.write(cryptoText);
		out.flush();
	}
	
	private void _writeTSAText(byte[] tsaText, DataOutputStream out) throws IOException {
		out.writeByte(TAG_TSA_TEXT);
		out.writeByte(CLS_TSA_TEXT);
		out.writeInt(tsaText.length);
		out.write(tsaText);
		out.flush();
	}
	
	/**
	 * Written for every NSMessage whatever its value, unlike the optional array fields before it.
	 */
	private void _writeUsedTSA(boolean usedTSA, DataOutputStream out) throws IOException {
		out.writeByte(TAG_USE_TSA);
		out.writeByte(CLS_USE_TSA);
		out.writeInt(LEN_BOOL);
		out.writeBoolean(usedTSA);
		out.flush();
	}
	
	private void _writeEncCertDN(String encCertDN, DataOutputStream out) throws IOException {
		out.writeByte(TAG_ENC_CERT_DN);
		out.writeByte(CLS_ENC_CERT_DN);
		byte[] tmp = encCertDN.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeSignCertDN(String signCertDN, DataOutputStream out) throws IOException {
		out.writeByte(TAG_SIGN_CERT_DN);
		out.writeByte(CLS_SIGN_CERT_DN);
		byte[] tmp = signCertDN.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeDigestAlg(String digestAlg, DataOutputStream out) throws IOException {
		out.writeByte(TAG_DIGEST_ALG);
		out.writeByte(CLS_DIGEST_ALG);
		byte[] tmp = digestAlg.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeSymmetricalAlg(String symmAlg, DataOutputStream out) throws IOException {
		out.writeByte(TAG_SYMMETRICAL_ALG);
		out.writeByte(CLS_SYMMETRICAL_ALG);
		byte[] tmp = symmAlg.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	/**
	 * The certificate-detail writers from here on use the same string layout, but their tags have
	 * no case in generateMessage, so these fields are not restored when such a frame is read by
	 * this class.
	 */
	private void _writeSignSubject(String subject, DataOutputStream out) throws IOException {
		out.writeByte(TAG_SIGN_CERT_SUBJECT);
		out.writeByte(CLS_SIGN_CERT_SUBJECT);
		byte[] tmp = subject.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeSignSerNumber(String serNumber, DataOutputStream out) throws IOException {
		out.writeByte(TAG_SIGN_CERT_SERNUMBER);
		out.writeByte(CLS_SIGN_CERT_SERNUMBER);
		byte[] tmp = serNumber.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeSignIssuerSubject(String issuerSubject, DataOutputStream out) throws IOException {
		out.writeByte(TAG_SIGN_CERT_ISSUER_SUBJECT);
		out.writeByte(CLS_SIGN_CERT_ISSUER_SUBJECT);
		byte[] tmp = issuerSubject.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeSignStartTime(String startTime, DataOutputStream out) throws IOException {
		out.writeByte(TAG_SIGN_CERT_START_TIME);
		out.writeByte(CLS_SIGN_CERT_START_TIME);
		byte[] tmp = startTime.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeSignEndTime(String endTime, DataOutputStream out) throws IOException {
		out.writeByte(TAG_SIGN_CERT_END_TIME);
		out.writeByte(CLS_SIGN_CERT_END_TIME);
		byte[] tmp = endTime.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeEncSubject(String subject, DataOutputStream out) throws IOException {
		out.writeByte(TAG_ENC_CERT_SUBJECT);
		out.writeByte(CLS_ENC_CERT_SUBJECT);
		byte[] tmp = subject.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeEncSerNumber(String serNumber, DataOutputStream out) throws IOException {
		out.writeByte(TAG_ENC_CERT_SERNUMBER);
		out.writeByte(CLS_ENC_CERT_SERNUMBER);
		byte[] tmp = serNumber.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeEncIssuerSubject(String issuerSubject, DataOutputStream out) throws IOException {
		out.writeByte(TAG_ENC_CERT_ISSUER_SUBJECT);
		out.writeByte(CLS_ENC_CERT_ISSUER_SUBJECT);
		byte[] tmp = issuerSubject.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeEncStartTime(String startTime, DataOutputStream out) throws IOException {
		out.writeByte(TAG_ENC_CERT_START_TIME);
		out.writeByte(CLS_ENC_CERT_START_TIME);
		byte[] tmp = startTime.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeEncEndTime(String endTime, DataOutputStream out) throws IOException {
		out.writeByte(TAG_ENC_CERT_END_TIME);
		out.writeByte(CLS_ENC_CERT_END_TIME);
		byte[] tmp = endTime.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	private void _writeTSAGenTime(String genTime, DataOutputStream out) throws IOException {
		out.writeByte(TAG_TSA_GEN_TIME);
		out.writeByte(CLS_TSA_GEN_TIME);
		byte[] tmp = genTime.getBytes();
		out.writeInt(tmp.length);
		out.write(tmp);
		out.flush();
	}
	
	/**
	 * Builds the body in a fixed order: common fields, then the result for responses, then the
	 * NSMessage fields, then the NSMessageOpt fields; a field whose getter returns null is left
	 * out entirely, so on the wire a missing record stands for null.
	 */
	private byte[]  generateBytes(AbstractMessage msg) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream( new BufferedOutputStream(bout) );
		byte[] result = null;
		try{
			if (msg.getProcessor() != null){
				_writeProcessor(msg.getProcessor(), out);
			}
			
			// getType is used here and below with no null check, so a null type throws
			// NullPointerException.
			_writeType(msg.getType(), out);
			if (msg.getClientId() != null) {
				_writeClientId(msg.getClientId(), out);
			}
			
			// The result and error message are sent only when the type is exactly "response"; the
			// comparison is case-sensitive, so "Response" omits them.
			if (msg.getType().equals("response")){
				_writeResult(msg.getResult(), out);
				if (msg.getErrMsg() != null){
					_writeErrorMessage(msg.getErrMsg(), out);
				}
			}
			
			if ( msg instanceof NSMessage) {
				NSMessage nsMsg = (NSMessage) msg;
				// The communication mode and zip flag are always written for an NSMessage, even at
				// their default values.
				_writeCommMode(nsMsg.getCommunicateMode(), out);
				_writeZipMode(nsMsg.isZipMode(), out);

				if ( nsMsg.getEncKey() != null)
					_writeEncKey(nsMsg.getEncKey(), out);
				if ( nsMsg.getKeyHash() != null)
					_writeKeyHash(nsMsg.getKeyHash(), out);
				if ( nsMsg.getPlainText() != null)
					_writePlainText(nsMsg.getPlainText(), out);
				if ( nsMsg.getCryptoText() != null)
					_writeCryptoText(nsMsg.getCryptoText(), out);
				if ( nsMsg.getTSAText() != null)
					_writeTSAText(nsMsg.getTSAText(), out);
				_writeUsedTSA(nsMsg.getUsedTSA(), out);

				if ( nsMsg.getEncCertDN() != null)
					_writeEncCertDN(nsMsg.getEncCertDN(), out);
				if ( nsMsg.getSignCertDN() != null)
					_writeSignCertDN(nsMsg.getSignCertDN(), out);
				if ( nsMsg.getDigestAlg() != null)
					_writeDigestAlg(nsMsg.getDigestAlg(), out);
				if ( nsMsg.getSymmetricalAlg() != null)
					_writeSymmetricalAlg(nsMsg.getSymmetricalAlg(), out);
			}
			
			if (msg instanceof NSMessageOpt){
				NSMessageOpt msgOpt = (NSMessageOpt) msg;
				if ( msgOpt.getSignSubject() != null )
					_writeSignSubject(msgOpt.getSignSubject(), out);
				if ( msgOpt.getSignSerNumber() != null )
					_writeSignSerNumber(msgOpt.getSignSerNumber(), out);
				if ( msgOpt.getSignIssuerSubject() != null )
					_writeSignIssuerSubject(msgOpt.getSignIssuerSubject(), out);
				if ( msgOpt.getSignStartTime() != null )
					_writeSignStartTime(msgOpt.getSignStartTime(), out);
				if ( msgOpt.getSignEndtime() != null )
					_writeSignEndTime(msgOpt.getSignEndtime(), out);

				if ( msgOpt.getEncSubject() != null )
					_writeEncSubject(msgOpt.getEncSubject(), out);
				if ( msgOpt.getEncSerNumber() != null )
					_writeEncSerNumber(msgOpt.getEncSerNumber(), out);
				if ( msgOpt.getEncIssuerSubject() != null )
					_writeEncIssuerSubject(msgOpt.getEncIssuerSubject(), out);
				if ( msgOpt.getEncStartTime() != null )
					_writeEncStartTime(msgOpt.getEncStartTime(), out);
				if ( msgOpt.getEncEndtime() != null )
					_writeEncEndTime(msgOpt.getEncEndtime(), out);
				
				if ( msgOpt.getTSAGenerateTime() != null)
					_writeTSAGenTime(msgOpt.getTSAGenerateTime(), out);
			}
			
			// If any writer throws, result is never set and the exception propagates after the
			// finally block closes the stream.
			result = bout.toByteArray();
		} finally{
			out.close();
		}
		
		return result;
	}
	
	/**
	 * Record layout is tag at offset, type at offset+1, length at offset+2 to offset+5 and value
	 * from offset+6; this copies the four length bytes, and a record cut short at the end of the
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	private int _readLen(int offset, byte[] bytes) {
		byte[] blen = new byte[4];
		blen[0] = bytes[offset+2];
		blen[1] = bytes[offset+3];
		blen[2] = bytes[offset+4];
		blen[3] = bytes[offset+5];
		return generateInt(blen);
	}
	
	/**
	 * Copies len bytes from just after the 6-byte header; with len 0 it returns an empty array.
	 */
	private byte[] _readValue(int offset, int len,byte[] bytes){
		byte[] value = new byte[len];
		System.arraycopy(bytes, offset+6, value, 0, len);
		return value;
	}
	
	/**
	 * Always builds an NSMessage, whatever class was sent, and sets only the fields whose tags
	 * appear; a repeated tag overwrites the earlier value.
	 */
	private AbstractMessage generateMessage(byte[] bytes) {
		NSMessage msg = new NSMessage();
		byte tag; int len; byte value[];
		for(int i=0; i < bytes.length; ){
			tag = bytes[i];
			len = _readLen(i, bytes);	//获取数据长度值
			value = _readValue(i, len, bytes);
			// Skips the 6-byte header and the value, so a record with a 2-byte value moves i from
			// 0 to 8.
			i += (len+6);
			switch(tag){
			case TAG_PROCESSOR:
				String processor = new String(value);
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
				// The value bytes are big-endian, so {0, 0, 0, 5} sets result 5.
				msg.setResult(generateInt(value));
				break;
			case TAG_ERROR_MSG:
				msg.setErrMsg(new String(value));
				break;
			case TAG_COMM_MODE:
				int commMode = value[0];
				msg.setCommunicateMode(commMode);
				break;
			case TAG_ZIP_MODE:
				boolean zipMode = value[0] == 0 ? false : true;
				msg.setZipMode(zipMode);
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
			case TAG_USE_TSA:
				boolean usedTSA = value[0] == 0 ? false : true;
				msg.setUsedTSA(usedTSA);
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
			}
		}
		return msg;
	}

	/**
	 * The frame is one flag byte, then the body length as a big-endian 4-byte int, then the body
	 * from generateBytes.
	 */
	@Override
	public void write(AbstractMessage msg, DataOutputStream out) throws IOException {
		byte[] data = generateBytes(msg);
		// 字节流方式的通信标志
		out.writeByte(1);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	/**
	 * Starts at the length field and reads the body in chunks of at most 1024 bytes: a 2500-byte
	 * body asks for 1024, 1024, then 452 bytes when each read fills its buffer.
	 */
	@Override
	public AbstractMessage read(DataInputStream in) throws IOException, ClassNotFoundException {
		int len = in.readInt();
		byte[] allData = new byte[len];
		byte[] data = null;
		int rlen = len;
		while (rlen > 0) {
			if (rlen > 1024)
				data = new byte[1024];
			else {
				data = new byte[rlen];
			}
			int ilen = in.read(data);
			// read may return fewer bytes than requested, so only ilen bytes are copied, at
			// position len - rlen, and the loop continues until rlen reaches 0.
			System.arraycopy(data, 0, allData, len - rlen, ilen);
			rlen -= ilen;
		}
		return generateMessage(allData);
	}
	
	/**
	 * Manual check of the int encoders: writes an int through DataOutputStream and then through
	 * generateBytes, a byte, the three type letters and two booleans to a local file, then prints
	 * the code of 'S' (83) and generateInt(generateBytes(1)), which is 1.
	 */
	public static void main(String[] args) throws Exception {
		ByteRotator rotator = new ByteRotator();
		
		int i = 1;
		byte b = (byte)i;
		DataOutputStream out = new DataOutputStream(new FileOutputStream("D:/1.txt"));
		out.writeInt(i);
		
		out.write( rotator.generateBytes(i) );
		
		out.writeByte(i);
		out.write(  ("S".getBytes())   );
		out.write(  ("B".getBytes())   );
		out.write(  ("b".getBytes())   );
		
		
		out.writeBoolean(true);
		out.writeBoolean(false);
		
		out.close();
		
		System.out.println( (int)('S') );
		System.out.println( rotator.generateInt(rotator.generateBytes(i)) );
	}
}
