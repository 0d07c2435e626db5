/*
 * Hashes a plaintext and returns the digest as lowercase hex text bytes; SM3 uses its own routine,
 * while other algorithm names are looked up in the INFOSEC provider.
 */
package cn.com.brivotia.netsign.agent.impl.project.cup;

import cn.com.brivotia.jca.security.MessageDigest;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.SM3;

public class BcpAgentImpl extends AgentBasic {

	public BcpAgentImpl(CommunitorManager cm) {
		super(cm);
	}

	public static byte[] getCUPBCPPlain(byte[] plain, String digestAlg) throws NetSignAgentException {
		byte[] digest = null;
		if ("SM3".equals(digestAlg)) {
			digest = SM3.SM3Digest(plain);
		} else {
			try {
				MessageDigest md = MessageDigest.getInstance(digestAlg, "INFOSEC");
				digest = md.digest(plain);
			} catch (Exception e) {
				e.printStackTrace();
				// Any lookup or digest failure is rethrown with code -100101 and the cause's
				// message.
				throw new NetSignAgentException(-100101, "digest failed: " + e.getMessage());
			}
		}
		// Returns hex text, not raw digest bytes: a 32-byte digest yields 64 bytes.
		return Utils.toLowerCaseHex(digest).getBytes();
	}

}
