package cn.com.brivotia.synfw;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The sync message on the wire: the sender's name, the data, and the sender's MessageAuth code over both.
 */
public class AuthMessageUtil {

	/**
	 * Layout: the sender by writeUTF, an int length, the data, then the MAC over all of these.
	 * Sender "a" with 10 data bytes gives 3+4+10=17 signed bytes plus 32 for HMAC-SHA256.
	 */
	public static byte[] pack(String sender, byte[] data, MessageAuth ma) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.writeUTF(sender);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
		bo.write(ma.getMac(bo.toByteArray()));
		return bo.toByteArray();
	}

	/** The sender named in the message, null when it is not one. */
	public static String getSender(byte[] message) {
		try {
			return new DataInputStream(new ByteArrayInputStream(message)).readUTF();
		} catch (Exception e) {
			return null;
		}
	}

	/** The data of the message when ma verifies it, else null. */
	public static byte[] open(byte[] message, MessageAuth ma) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
			in.readUTF();
			int len = in.readInt();
			// Keeps a forged length from forcing a large allocation. A negative length throws and
			// also ends as null.
			if (len > in.available())
				return null;
			byte[] data = new byte[len];
			in.readFully(data);
			int signed = message.length - in.available();
			if (!ma.verify(Arrays.copyOf(message, signed), Arrays.copyOfRange(message, signed, message.length)))
				return null;
			return data;
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
