/*
 * Wraps a socket and picks the wire format for each exchange from a one-byte protocol flag: 0 for
 * the object rotator, 1 for the byte rotator, 2 for the byte-to-string rotator. Each recv reads
 * the flag and replaces the rotator, and send reuses that rotator, so a reply goes out in the
 * format of the last message received.
 */
package cn.com.brivotia.netsign.communication.multiple;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.communication.Communicator;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * <p><b>Title:</b> MultiCommunicator.java </p>
 * <p><b>Description:</b>提供多种方式的通讯，因为通常通讯是成对出现的，
 * 在一方设置了相应的通讯方式，另一方就自动切换成相同的通讯方式而不用
 * 重新设置</p>
 */
public class MultiCommunicator implements Communicator {
	private static final byte DEFAULT_COMM_FLAG = 0;

	private static final byte BYTE_FLAG = 1;

	private static final byte BYTE2STRING_FLAG = 2;

	private Socket socket = null;

	private DataOutputStream out = null;

	private DataInputStream in = null;

	private Rotator rotator = null;

	private byte flag = BYTE2STRING_FLAG;

	/**
	 * Returns null for any other flag; recv passes only values that parseFlag has checked.
	 */
	private Rotator getRotator(byte flag) {
		if (flag == DEFAULT_COMM_FLAG) {
			return new ObjectRotator();
		} else if (flag == BYTE_FLAG) {
			return new ByteRotator();
		} else if (flag == BYTE2STRING_FLAG) {
			return new Byte2StringRotator();
		}
		return null;
	}

	/**
	 * A failure to open the streams is logged rather than thrown, and in and out stay null.
	 */
	public MultiCommunicator(Socket socket) {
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

	public boolean isClosed() {
		return socket.isClosed();
	}

	/**
	 * Creates the rotator only when none exists yet, from flag, which stays 2 until a recv changes
	 * it.
	 */
	public void send(AbstractMessage msg) throws IOException {
		if (rotator == null) {
			rotator = getRotator(flag);
		}
		rotator.write(msg, out);
	}

	public AbstractMessage recv() throws IOException, ClassNotFoundException {
		flag = parseFlag();
		rotator = getRotator(flag);
		return rotator.read(in);
	}

	/**
	 * Accepts the flag either as a raw byte 0, 1 or 2 or as the ASCII digit '0', '1' or '2', so
	 * 0x32 ('2') parses to 2. Other digits parse but fail the second check, and non-digits fail in
	 * parseInt; both cases end in an IOException.
	 */
	private byte parseFlag() throws IOException {
		flag = in.readByte();
		if (flag != DEFAULT_COMM_FLAG && flag != BYTE_FLAG
				&& flag != BYTE2STRING_FLAG) {
			try {
				flag = (byte) Integer.parseInt(Character.toString((char) flag));
			} catch (Exception ex) {
				throw new java.io.IOException("Unsupport protocol");
			}
		}

		if (flag != DEFAULT_COMM_FLAG && flag != BYTE_FLAG
				&& flag != BYTE2STRING_FLAG) {
			throw new java.io.IOException("Unsupport protocol");
		}
		return flag;
	}
}
