/*
 * Exercises envelope and asymmetric encryption through two client agents against the in-process
 * test server. The static NetSignAgent handles PKCS#7 envelopes, and a PBCAgent2G instance handles
 * WangLian/PCAC envelopes and RSA decryption. Most tests make data with one call and open it with
 * another, which checks that the two sides agree. The BJCP test drives the server by hand: first a
 * master key over the admin port, then a working key wrapped under it, then a PIN encryption under
 * the working key.
 */
package cn.com.brivotia.netsign.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.admin.communication.APIToServer;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Issue 7 through the agents against the in-process server: the static NetSignAgent for PKCS#7 envelopes, PBCAgent2G
 * for WangLian/PCAC envelopes and bare RSA encryption. No built agent calls the BJCP processors: those requests go
 * through the agents' message layer (NetSignAgentUtil), the master key over the admin port (no admin API call).
 */
class EnvelopeAgentTest {
	private static final byte[] DATA = "for the envelope key only".getBytes(StandardCharsets.UTF_8);
	private static PBCAgent2G agent;

	@BeforeAll
	static void start() throws Exception {
		// Starts the shared test server and initializes the static NetSignAgent, so one setup
		// serves both agents in this class.
		NetSignAgentTest.start();
		agent = new PBCAgent2G();
		// The instance agent must be opened before any test uses it; its address and port are the
		// same server that the static agent talks to.
		agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111");
	}

	@Test
	void signedEnvelopeOpensAndVerifies() throws Exception {
		byte[] env = NetSignAgent.makeMSEnvelope(DATA, NetSignAgentTest.DN, NetSignAgentTest.ENC_DN, "SHA1", "3DES")
				.getByteArrayResult("Base64_Enveloped_Text");
		NetSignResult r = NetSignAgent.decryptMSEnvelope(Base64.encode(env), NetSignAgentTest.ENC_DN);
		assertArrayEquals(DATA, r.getByteArrayResult("Byte_Array_Plain_Text"));
		assertTrue(r.getStringResult("Sign_Subject").contains("NetSign Server Sign"), r.getStringResult("Sign_Subject"));
	}

	@Test
	void wrongRecipientAndBrokenEnvelopeGiveTheirCodes() throws Exception {
		byte[] env = NetSignAgent.makeEnvelope(DATA, NetSignAgentTest.ENC_DN, "3DES").getByteArrayResult("Base64_Enveloped_Text");
		// The assertThrows result is the exception itself, so the server's error code for an
		// unknown recipient DN can be compared directly.
		assertEquals(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN, assertThrows(ServerProcessException.class,
				() -> NetSignAgent.decryptEnvelope(env, "CN=nobody")).getErrorCode());
		// Overwrites the last 16 bytes of the envelope with zeros, which corrupts the encrypted
		// content; the lambda above still sees this array, but it has already run.
		System.arraycopy(new byte[16], 0, env, env.length - 16, 16);
		assertTrue(assertThrows(ServerProcessException.class, () -> NetSignAgent.decryptEnvelope(env, NetSignAgentTest.ENC_DN))
				.getErrorCode() < 0);
	}

	@Test
	void envelopeWithoutAlgorithmUsesTheServicesAlgorithm() throws Exception {
		// A null algorithm leaves the choice to the server; the decrypted result reports which
		// algorithm was actually used.
		byte[] env = NetSignAgent.makeEnvelope(DATA, NetSignAgentTest.ENC_DN, null).getByteArrayResult("Base64_Enveloped_Text");
		assertEquals("3DES", NetSignAgent.decryptEnvelope(env, NetSignAgentTest.ENC_DN).getStringResult("Enc_Alg"));
	}

	@Test
	void wangLianAndPcacEnvelopesRoundTrip() {
		for (String alg : new String[] { "AES", "SM4" }) {
			byte[][] plain = { "first".getBytes(), "second!".getBytes() };
			// AES goes through the WangLian calls and SM4 through the PCAC calls; each round trip
			// carries two plain parts of different lengths.
			String[] env = alg.equals("AES") ? agent.makeWangLianEnvelope(plain, NetSignAgentTest.ENC_DN, alg)
					: agent.makePCACEnvelope(plain, NetSignAgentTest.ENC_DN, alg);
			// These calls return null on failure instead of throwing, so the return code and
			// message go into the assertion text.
			assertNotNull(env, alg + " " + agent.getReturnCode() + " " + agent.getErrorMsg());
			byte[][] opened = alg.equals("AES") ? agent.decryptWangLianEnvelope(env, NetSignAgentTest.ENC_DN)
					: agent.decryptPCACEnvelope(env, NetSignAgentTest.ENC_DN, alg);
			assertNotNull(opened, alg + " " + agent.getReturnCode() + " " + agent.getErrorMsg());
			assertArrayEquals(plain[0], opened[0]);
			assertArrayEquals(plain[1], opened[1]);
			// Replaces the first envelope part with Base64 of 256 zero bytes, so the next decrypt
			// must fail, return null and set a negative code.
			env[0] = Base64.encode(new byte[256]);
			assertNull(alg.equals("AES") ? agent.decryptWangLianEnvelope(env, NetSignAgentTest.ENC_DN)
					: agent.decryptPCACEnvelope(env, NetSignAgentTest.ENC_DN, alg));
			assertTrue(agent.getReturnCode() < 0, alg + " broken envelope: " + agent.getReturnCode());
		}
	}

	@Test
	void unsymmetricEncryptionRoundTrips() throws Exception {
		byte[] enc = NetSignAgent.unsymmEncrypt(DATA, NetSignAgentTest.ENC_DN).getByteArrayResult("Base64_Enveloped_Text");
		assertNotNull(enc);
		// Ciphertext from the static agent is opened by the instance agent using a mode/padding
		// suffix, which shows the two agents are compatible.
		assertArrayEquals(DATA, agent.asymmDecrypt(enc, "/ECB/PKCS1Padding", NetSignAgentTest.ENC_DN), "" + agent.getReturnCode());
	}

	@Test
	void bjcpChainSetsAWorkingKeyAndEncryptsAPin() throws Exception {
		// The master and working keys are each 16 ASCII bytes, the 128-bit key length SM4 needs.
		byte[] masterKey = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		byte[] workingKey = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
		byte[] pinBlock = "0612345FFFFFFFFF".getBytes(StandardCharsets.US_ASCII);
		AdminMessage setMaster = new AdminMessage();
		setMaster.setType("request");
		setMaster.setProcessor("AdminBJCPSetMasterKeyProcessor");
		setMaster.setContent(new String(masterKey, StandardCharsets.US_ASCII));
		// The master key must be set first, because the working key sent next is encrypted under
		// it.
		APIToServer.sendAndRecv(setMaster, TestServer.adminPort());

		NSMessage setWorking = NetSignAgentUtil.createMessage("BJCPSetWorkingKeyProcessor");
		// The plain text carries the Base64 of the SM4-ECB-wrapped working key, with ";SM4"
		// appended to name its algorithm.
		setWorking.setPlainText((Base64.encode(BJCPUtil.symmEncryptECB(workingKey, masterKey, "SM4")) + ";SM4").getBytes());
		NetSignAgent.sendMsgAndCheck(setWorking);
		NSMessage enc = NetSignAgentUtil.createMessage("BJCPKeyEncryptProcessor");
		enc.setPlainText(pinBlock);
		enc.setSymmetricalAlg("SM4");
		// The server's ciphertext is decrypted locally with the working key; getting the PIN block
		// back shows the server unwrapped and used that exact key.
		assertArrayEquals(pinBlock, BJCPUtil.symmDecryptECB(NetSignAgent.sendMsgAndCheck(enc).getCryptoText(), workingKey, "SM4"));
	}
}
