/*
 * Encodes and decodes framed messages in which every length is written as a 12-digit, zero-padded
 * ASCII decimal number rather than a binary integer. write sends one frame: a flag byte, the
 * 12-digit body length, then the tagged fields built by generateBytes. When the message names a
 * plain-text or crypto-text file, write streams that data after the frame. read expects the flag
 * byte to be consumed already; it reads the length and the body, and generateMessage walks the
 * body's fields into an NSMessageOpt. Each field carries a tag byte, a second header byte, a
 * 12-digit length and then the value.
 */
package cn.com.brivotia.netsign.communication.multiple;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.config.RAWCert;
import cn.com.brivotia.netsign.base.config.RAWCertsConfig;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

public class Byte2StringRotator extends ByteRotator implements Rotator {

	/**
	 * Right-aligns the decimal digits of length inside twelve ASCII '0' bytes, so 345 becomes
	 * "000000000345". The decimal text of any int is at most 11 characters, so it always fits.
	 */
	protected void _writeLength(int length, OutputStream out)
			throws IOException {
		String len_str = new StringBuffer(String.valueOf(length)).toString();
		String mode = "000000000000";
		byte len_b[] = len_str.getBytes();
		byte mode_b[] = mode.getBytes();
		for (int i = mode_b.length - len_b.length, j = 0; i < 12; i++, j++)
			mode_b[i] = len_b[j];
		out.write(mode_b);
		len_b = (byte[]) null;
		mode_b = (byte[]) null;
	}

	/**
	 * Writes the result as tag 4 with its decimal text as the value. For result 0 the bytes are 4,
	 * 2, "000000000001", "0", and generateMessage parses them back with Integer.parseInt.
	 */
	protected void _writeResult(int result, DataOutputStream out)
			throws IOException {
		out.writeByte(4);
		out.writeByte(2);
		_writeLength(new StringBuffer(String.valueOf(result)).toString().length(), out);
		out.write(new StringBuffer(String.valueOf(result)).toString().getBytes());
		out.flush();
	}

	/**
	 * Tag 6 carries the mode as one raw byte, so only its low eight bits survive; generateMessage
	 * reads it back as a signed byte.
	 */
	protected void _writeCommMode(int commMode, DataOutputStream out)
			throws IOException {
		out.writeByte(6);
		out.writeByte(2);
		_writeLength(1, out);
		out.writeByte(commMode);
		out.flush();
	}

	/**
	 * The tag 7 value is the single byte from writeBoolean (1 or 0); generateMessage treats any
	 * nonzero byte as true.
	 */
	protected void _writeZipMode(boolean zipMode, DataOutputStream out)
			throws IOException {
		out.writeByte(7);
		out.writeByte(2);
		_writeLength(1, out);
		out.writeBoolean(zipMode);
		out.flush();
	}

	/**
	 * Tag 13 uses the same one-byte boolean encoding as the zip mode.
	 */
	protected void _writeUsedTSA(boolean usedTSA, DataOutputStream out)
			throws IOException {
		out.writeByte(13);
		out.writeByte(2);
		_writeLength(1, out);
		out.writeBoolean(usedTSA);
		out.flush();
	}
	
	public void write(AbstractMessage msg, DataOutputStream out)
			throws IOException {
		// The header is the protocol flag followed by the 12-digit body length
		byte[] data = generateBytes(2, "000000000000".getBytes(), msg); 
		// The first 13 bytes are header, so they are left out of the body length. For a 113-byte
		// array, "100" is copied into indexes 10 to 12, ending at index 13 and keeping the
		// placeholder's leading zeros.
		String length = new StringBuffer(String.valueOf(data.length-13)).toString();
		byte[] lengthBs = length.getBytes();
		System.arraycopy(lengthBs, 0, data, 13-lengthBs.length, lengthBs.length);
		out.write(data);
		out.flush();
		data = (byte[]) null;


		// File content is not inside the frame; it follows as a separate stream, and read applies
		// the same file-name test to know whether to expect it. The cast needs msg to be an
		// NSMessage.
		NSMessage nsmsg = (NSMessage) msg;
		if (nsmsg.getPlainTextFile() != null
				|| nsmsg.getCryptoTextFile() != null)
			_writeStream(nsmsg.getNetSignInputStream(), out);

		out.flush();
	}

	public AbstractMessage read(DataInputStream in) throws IOException,
			ClassNotFoundException {
		// MultiCommunicator.recv consumes the flag byte before calling this method, so the stream
		// starts at the 12-digit length.
		byte len_bs[] = new byte[12];
		int pos = 0;
		int r = 0;
		// A read may return fewer bytes than asked for, so the loop runs until all twelve digits
		// have arrived; a return of -1 means the peer closed the stream.
		while (pos < len_bs.length) {
			r = in.read(len_bs, pos, len_bs.length - pos);
			if (r < 0) {
				throw new EOFException("read EOF,client close socket.");
			}
			pos = pos + r;
		}

		int len = 0;
		try {
			len = Integer.parseInt(new String(len_bs, 0, len_bs.length));
		} catch (Exception ex) {
			throw new java.io.IOException("read length failed,len="
					+ new String(len_bs, 0, 12));
		}
		
		// Caps the body at 800 MiB (838,860,800 bytes) before the buffer for it is allocated.
		if (!(len >= 0 && len <= 1024 * 1024 * 800)) {			
			throw new IOException("Illegal length received :" + len);
		}	

		byte allData[] = new byte[len];
		int l = 0;
		int rlen = len;
		while (rlen > 0) {
			l = in.read(allData, len - rlen, rlen);
			if (l < 0) {
				throw new EOFException("read EOF,client close socket.");
			}
			rlen -= l;
		}

		ConsoleLogger.saveReaded("/tmp/readed", allData, len_bs, (byte)2);
		NSMessage msg = null;
		msg = generateMessage(allData);
		allData = (byte[]) null;

		
		// The file names are known only after the whole frame is parsed, so the trailing file
		// stream is read from the same input right after the body.
		if (msg.getPlainTextFile() != null || msg.getCryptoTextFile() != null) {
			msg.setNetSignInputStream(_readStream(in));
		}
		return msg;
	}

	/**
	 * Needs at least 14 bytes from offset i, because the length digits sit at i+2 through i+13,
	 * after the tag and the second header byte. A length larger than the whole body is rejected.
	 */
	protected int _readLen(int i, byte[] bytes) throws IOException {
		byte[] blen  = new byte[12];
		System.arraycopy(bytes, i + 2,     blen,  0, 12);
		int len = Integer.parseInt(new String(blen));
		if (!(len <= bytes.length && len >= 0))
			throw new IOException("Illegal length received: " + len);
		return len;
	}

	/**
	 * The value starts right after the 14-byte field header.
	 */
	protected byte[] _readValue(int i, int len, byte[] bytes) {
		byte[] value = new byte[len];
		System.arraycopy(bytes, i + 2 + 12,
				value, 0, len);		
		return value;
	}
	
	private void printBytes(byte[] bs){
		int length = bs.length;
		for(int i = 0;i < length;i++){
			System.out.print(Integer.toHexString(bs[i])+ " ");
		}
		System.out.print("\n");
	}
	
	protected NSMessage generateMessage(byte[] bytes) throws IOException,
			ClassNotFoundException {
		NSMessageOpt msg = new NSMessageOpt();

		// The size adds back the 13 header bytes that read consumed before the body, so it equals
		// the whole frame as write sends it.
		msg.setSize(bytes.length + 13);

		// Each field: tag byte, one more header byte, 12-digit decimal length, then the value
		for (int i = 0; i < bytes.length;) {
			byte tag = bytes[i];
			int len = _readLen(i, bytes);
			if (len < 0 || len > bytes.length) {				
				throw new IOException("Error message length:" + len);
			}
			byte[] value = _readValue(i, len, bytes);
			// Skips the header and the value, so a 4-byte value at offset 0 puts the next field at
			// 18. Tags with no case below are passed over without error, since the switch has no
			// default.
			i = i + len + 2 + 12;

			switch (tag) {
			case 1: {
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
				// An empty value leaves the result unset instead of reaching parseInt.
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
				int commMode = value[0];
				msg.setCommunicateMode(commMode);
				break;
			}
			case 7: {
				msg.setZipMode(value[0] != 0);
				break;
			}
			case 8: {
				msg.setEncKey(value);
				break;
			}
			case 9: {
				msg.setKeyHash(value);
				break;
			}
			case 10: {
				msg.setPlainText(value);
				break;
			}
			case 11: {
				msg.setCryptoText(value);
				break;
			}
			case 12: {
				msg.setTSAText(value);
				break;
			}
			case 13: {
				msg.setUsedTSA(value[0] != 0);
				break;
			}
			case 14: {
				ByteArrayInputStream bain = new ByteArrayInputStream(value);
				try {
					// Parses with the INFOSEC provider's X.509FX type. Any failure, including a
					// missing provider, becomes an IOException, which stops parsing of the whole
					// message.
					CertificateFactory cf = CertificateFactory.getInstance(
							"X.509FX", "INFOSEC");
					X509Certificate cert = (X509Certificate) cf
							.generateCertificate(bain);
					
					msg.setCert(cert);
				} catch (Exception e) {					
					throw new IOException(e.toString());
				}
				
				bain.close();
				break;
			}
			case 15: {
				// Unlike tags 7 and 13, this flag is ASCII text, and only the character '1' means
				// true.
				if (value[0] == '1') {
					msg.setTransCert(true);
				} else {
					msg.setTransCert(false);
				}
				break;
			}
			case 16: {
				// The name fields (16, 17, 20, 22, 25, 27) are decoded with the configured
				// encoding; the other text fields use the platform default charset of new String.
				msg.setEncCertDN(newString(value,
						ExtendedConfig.getEncoding()));
				break;
			}
			case 17: {
				msg.setSignCertDN(newString(value,
						ExtendedConfig.getEncoding()));
				break;
			}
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
			case 20:{
				msg.setSignSubject(newString(value, ExtendedConfig.getEncoding()));
				break;
			}
			case 21:{
				msg.setSignSerNumber(new String(value));
				break;
			}
			case 22:{
				msg.setSignIssuerSubject(newString(value, ExtendedConfig.getEncoding()));
				break;
			}
			case 23:{
				msg.setSignStartTime(new String(value));
				break;
			}
			case 24:{
				msg.setSignEndTime(new String(value));
				break;
			}
			case 25:{
				msg.setEncSubject(newString(value, ExtendedConfig.getEncoding()));
				break;
			}
			case 26:{
				msg.setEncSerNumber(new String(value));
				break;
			}
			case 27:{
				msg.setEncIssuerSubject(newString(value, ExtendedConfig.getEncoding()));
				break;
			}
			case 28:{
				msg.setEncStartTime(new String(value));
				break;
			}
			case 29:{
				msg.setEncEndTime(new String(value));
				break;
			}
			case 30:{
				msg.setTSAGenerateTime(new String(value));
				break;
			}
			case 31:{
				msg.setHashValue(value);
				break;
			}
			case 32:{
				try {
					X509EncodedKeySpec kspe = new X509EncodedKeySpec(value);
					// The value is an X.509 SubjectPublicKeyInfo encoding, which the INFOSEC
					// provider turns into an RSA key; any failure becomes an IOException.
					KeyFactory kf = KeyFactory.getInstance("RSA", "INFOSEC");
					msg.setPublicKey(kf.generatePublic(kspe));
				} catch (Exception e) {
					throw new IOException(e.toString());
				}
				break;
			}		
			case 34:{
				RAWCert certs[] = RAWCertsConfig.parseCerts(value);
				msg.setRAWCerts(certs);
				break;
			}	
			case 35:{
				// The file names set by tags 35 and 36 are what make read go on to read the
				// trailing stream.
				msg.setPlainTextFile(new String(value));
				break;
			}
			case 36:{
				msg.setCryptoTextFile(new String(value));
				break;
			}
			}
		}

		return msg;
	}

	/**
	 * Unlike tag 14, this uses the default X.509 factory and returns null on any failure instead
	 * of throwing.
	 */
	protected X509Certificate getCert(byte[] cert_bs) {
		X509Certificate cert = null;

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(cert_bs));
		} catch (Exception e) {
			cert = null;
		}
		return cert;
	}

}
