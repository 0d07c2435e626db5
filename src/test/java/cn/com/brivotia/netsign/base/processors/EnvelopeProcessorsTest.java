package cn.com.brivotia.netsign.base.processors;

import static cn.com.brivotia.netsign.base.processors.ProcTestSupport.request;
import static cn.com.brivotia.netsign.base.processors.ProcTestSupport.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPUtil;
import cn.com.brivotia.netsign.base.wanglian.WangLianUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.manager.ProcessManager;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** PKCS#7, WangLian and PCAC envelopes made for and opened with the server's envelope certificate, bare RSA encryption and the BJCP key chain (issue 7). */
class EnvelopeProcessorsTest {
	private static final byte[] DATA = "for the envelope key only".getBytes(StandardCharsets.UTF_8);

	private static NSMessageOpt roundTrip(String make, String open, byte[] damage) throws Exception {
		NSMessage req = request(make);
		req.setPlainText(DATA);
		req.setSymmetricalAlg("3DES");
		NSMessage made = send(req);
		assertEquals(1, made.getResult(), made.getErrMsg());
		byte[] envelope = made.getCryptoText();
		if (damage != null)
			System.arraycopy(damage, 0, envelope, envelope.length - damage.length, damage.length);
		NSMessage dec = request(open);
		dec.setCryptoText(envelope);
		return send(dec);
	}

	@Test
	void envelopeOpensWithTheEnvelopeKey() throws Exception {
		NSMessageOpt res = roundTrip("MakeEnvelopedMSGProcessor", "DecryptoEnvelopedMSGProcessor", null);
		assertEquals(1, res.getResult(), res.getErrMsg());
		assertArrayEquals(DATA, res.getPlainText());
		assertTrue(res.getEncSubject().contains("CN=NetSign Server Envelope"), res.getEncSubject());
	}

	@Test
	void signedEnvelopeOpensAndVerifies() throws Exception {
		NSMessageOpt res = roundTrip("MakeMSEnvelopedMSGProcessor", "DecryptoMSEnvelopedMSGProcessor", null);
		assertEquals(1, res.getResult(), res.getErrMsg());
		assertArrayEquals(DATA, res.getPlainText());
		assertTrue(res.getSignSubject().contains("CN=NetSign Server Sign"), res.getSignSubject());
	}

	@Test
	void brokenEnvelopeIsRefused() throws Exception {
		NSMessageOpt res = roundTrip("MakeEnvelopedMSGProcessor", "DecryptoEnvelopedMSGProcessor", new byte[16]);
		assertTrue(res.getResult() < 0, "result " + res.getResult());
	}
	@Test
	void unsymmetricEncryptionRoundTrips() throws Exception {
		// in-process: the "enc"/"dec" mode travels in the bank ID, which the wire format does not carry
		NSMessage enc = request("UnSymmEncryptionProcessor");
		enc.setPlainText(DATA);
		enc.setBankID("enc");
		NSMessage encrypted = ProcTestSupport.call(enc);
		assertEquals(1, encrypted.getResult(), encrypted.getErrMsg());
		NSMessage dec = request("UnSymmEncryptionProcessor");
		dec.setCryptoText(encrypted.getCryptoText());
		dec.setBankID("dec");
		NSMessage decrypted = ProcTestSupport.call(dec);
		assertEquals(1, decrypted.getResult(), decrypted.getErrMsg());
		assertArrayEquals(DATA, decrypted.getPlainText());
	}

	@Test
	void bjcpChainSetsAWorkingKeyAndEncryptsAPin() throws Exception {
		TestServer.start();
		byte[] masterKey = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		byte[] workingKey = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
		byte[] pinBlock = "0612345FFFFFFFFF".getBytes(StandardCharsets.US_ASCII);
		AdminMessage setMaster = new AdminMessage();
		setMaster.setType("request");
		setMaster.setProcessor("AdminBJCPSetMasterKeyProcessor");
		setMaster.setContent(new String(masterKey, StandardCharsets.US_ASCII));
		AbstractMessage masterRes = ProcessManager.getAdminProcessor(setMaster.getProcessor()).process(setMaster);
		assertEquals(1, masterRes.getResult(), masterRes.getErrMsg());

		NSMessage setWorking = request("BJCPSetWorkingKeyProcessor");
		setWorking.setPlainText((Base64.encode(BJCPUtil.symmEncryptECB(workingKey, masterKey, "SM4")) + ";SM4").getBytes());
		NSMessage workingRes = ProcTestSupport.call(setWorking);
		assertEquals(1, workingRes.getResult(), workingRes.getErrMsg());

		NSMessage enc = request("BJCPKeyEncryptProcessor");
		enc.setPlainText(pinBlock);
		enc.setSymmetricalAlg("SM4");
		NSMessage encRes = ProcTestSupport.call(enc);
		assertEquals(1, encRes.getResult(), encRes.getErrMsg());
		assertArrayEquals(pinBlock, BJCPUtil.symmDecryptECB(encRes.getCryptoText(), workingKey, "SM4"));
	}
	@Test
	void wangLianAndPcacEnvelopesRoundTrip() throws Exception {
		// in-process: the block lengths travel in the bank name, which the wire format does not carry
		String[][] jobs = { { "MakeWangLianEnvelopedProcessor", "DecryptWangLianEnvelopeProcessor", "AES" },
				{ "MakePCACTYSHEnvelopeProcessor", "DecryptPCACTYSHEnvelopeProcessor", "SM4" } };
		for (String[] job : jobs) {
			NSMessage make = request(job[0]);
			make.setPlainText("firstsecond!".getBytes(StandardCharsets.US_ASCII));
			make.setBankName("5,7,");
			make.setSymmetricalAlg(job[2]);
			NSMessage made = ProcTestSupport.call(make);
			assertEquals(1, made.getResult(), job[0] + " " + made.getErrMsg());
			byte[][] parts = WangLianUtil.splitTextFromReturnValue(made.getCryptoText());
			assertEquals(3, parts.length);

			NSMessage open = request(job[1]);
			open.setCryptoText(parts[0]);
			Object[] ciphers = WangLianUtil.catText(parts, 1, 3);
			open.setHashValue((byte[]) ciphers[0]);
			open.setBankName((String) ciphers[1]);
			open.setSymmetricalAlg(job[2]);
			NSMessage opened = ProcTestSupport.call(open);
			assertEquals(1, opened.getResult(), job[1] + " " + opened.getErrMsg());
			byte[][] plain = WangLianUtil.splitTextFromReturnValue(opened.getPlainText());
			assertArrayEquals("first".getBytes(), plain[0]);
			assertArrayEquals("second!".getBytes(), plain[1]);

			parts[0][parts[0].length - 1] ^= 1;
			open.setCryptoText(parts[0]);
			assertTrue(ProcTestSupport.call(open).getResult() < 0, job[1] + " with a broken envelope");
		}
	}
}
