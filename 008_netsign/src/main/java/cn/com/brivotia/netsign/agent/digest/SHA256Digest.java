package cn.com.brivotia.netsign.agent.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 with the update/doFinal(out, offset) form the agents call (PBCAgent2GUtil, StcAgentImpl,
 * PBCAgent2GCore): doFinal writes the 32-byte digest into out at outOff and starts over.
 */
public class SHA256Digest {
	private final MessageDigest md;

	public SHA256Digest() {
		try {
			// Every Java platform must offer SHA-256, so this catch only satisfies the checked
			// exception.
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] in, int inOff, int len) {
		md.update(in, inOff, len);
	}

	public int doFinal(byte[] out, int outOff) {
		// digest() also resets md, ready for the next message.
		byte[] digest = md.digest();
		// out needs 32 bytes free from outOff, else arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(digest, 0, out, outOff, digest.length);
		return digest.length;
	}
}
