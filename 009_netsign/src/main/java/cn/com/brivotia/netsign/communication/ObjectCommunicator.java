/*
 * Exchanges serialized messages over a socket as length-prefixed frames. send serializes a message
 * into memory, then writes its byte count as a four-byte big-endian int followed by the bytes.
 * recv reads that int, gathers exactly that many bytes, then deserializes them with the class
 * filter in place. The socket constructor wraps the streams once, and send and recv use them, so
 * both need a communicator built from a socket.
 */
package cn.com.brivotia.netsign.communication;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class ObjectCommunicator implements Communicator {
	/**
	 * The classes a message may hold (the project's own, java.lang/java.util values, certificates and public keys
	 * as sent and as rebuilt); every other class in the stream is refused before it is read.
	 */
	public static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.Config.createFilter(
			"cn.com.brivotia.**;java.lang.*;java.util.*;java.math.BigInteger;java.security.KeyRep*;"
			+ "java.security.cert.Certificate$CertificateRep;sun.security.x509.X509CertImpl;sun.security.rsa.RSAPublicKeyImpl;"
			+ "sun.security.ec.ECPublicKeyImpl;org.bouncycastle.jcajce.provider.asymmetric.**;!*");

	private Socket socket = null;
	private DataOutputStream out = null;
	private DataInputStream in = null;

	/**
	 * The four-byte big-endian prefix written by send.
	 */
	private int recvLength() throws IOException {
		int len = 0;
		len = in.readInt();
		if (len < 0)
			throw new IOException("Invalid message length: " + len);
		return len;
	}
	
	private byte[] recvBytes(int len) throws IOException {
		ByteArrayOutputStream allData = new ByteArrayOutputStream();
		int ilen = 0, rlen = len;
		byte data[] = null;
		// A read may return fewer bytes than asked, so the loop subtracts the real count; for 2500
		// bytes the buffers are 1024, 1024 and then 452, never reading into the next frame.
		while (rlen > 0) {
			if (rlen > 1024)
				data = new byte[1024];
			else
				data = new byte[rlen];	
			ilen = in.read(data);
			allData.write(data, 0, ilen);
			rlen -= ilen;
		}
		return allData.toByteArray();
	}

	/**
	 * Not connected: only loads the class (the admin listener builds one at start).
	 */
	public ObjectCommunicator() {
	}

	/**
	 * True once the socket is closed (or when there is none).
	 */
	public boolean isClosed() {
		return socket == null || socket.isClosed();
	}

	public ObjectCommunicator(Socket socket) {
		this.socket = socket;

		try {
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
		} catch (IOException ioEx) {
			ConsoleLogger.logException(ioEx);
		}
	}

	public void close() throws IOException {
		socket.close();
	}

	public void send(AbstractMessage msg) throws IOException  {    
		byte[] bytes = null;		
		ByteArrayOutputStream outByte = new ByteArrayOutputStream();		
		ObjectOutputStream outObject = new ObjectOutputStream(outByte);
		
		try {
			// Serializing to memory first gives the length needed for the prefix.
			outObject.writeObject(msg);
			outObject.flush();
			bytes = outByte.toByteArray();
		} finally {
			outObject.close();
		}	

		out.writeInt(bytes.length);
		out.flush();		
		out.write(bytes);
		out.flush();
	}

	public AbstractMessage recv() throws IOException, ClassNotFoundException {		
		byte[] bytes = recvBytes(recvLength());
		ObjectInputStream inObject = new ObjectInputStream(new ByteArrayInputStream(bytes));
		// The filter must be set before the first readObject.
		inObject.setObjectInputFilter(MESSAGE_CLASSES);
		AbstractMessage message = null;	
		
		try {
			// A top-level object of another type fails this cast.
			message = (AbstractMessage)inObject.readObject();
		} finally {				
			inObject.close();
		}
		
		return message;
	}
}
