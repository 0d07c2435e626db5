/*
 * Encrypts, decrypts and re-encrypts files in a container format. A fresh symmetric key encrypts
 * the data, and that key is wrapped separately for each recipient through EncryptionAgentImpl,
 * with certificates found by DN through CertAgentImpl. INSDocumentEncrypt writes the container,
 * INSDocumentDecrypt reads it, and INSDocumentReWrap reads one container and writes another with a
 * new key and a new recipient list. Recipients whose certificate lookup fails with -100224 are
 * skipped and returned to the caller. The streams are written and read but not closed here.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class InsAgentImpl extends AgentBasic {
	private CertAgentImpl certAgent;
	private EncryptionAgentImpl encryptionAgent;

	public InsAgentImpl(CommunitorManager cm, CertAgentImpl certAgent,
			EncryptionAgentImpl encryptionAgent) {
		super(cm);
		this.certAgent = certAgent;
		this.encryptionAgent = encryptionAgent;
	}

	// Output layout: "DSF" + version byte, one "EK" block per recipient
	// (serial number and wrapped key), then "ET" + algorithm name + IV length + data.
	public String[] INSDocumentEncrypt(String[] encDN, String symmAlg,
			InputStream plain, OutputStream cipher, List ret)
			throws NetSignAgentException {
		// Header is the ASCII "DSF" plus version byte 1; an I/O failure here becomes -1037.
		try {
			cipher.write("DSF".getBytes());
			cipher.write(new byte[] { 1 });
			cipher.flush();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1037, "file invalid");
		}
		byte[] encrypt;
		// One key is generated per call and shared by every recipient block.
		byte[] symmKey = CryptoUtil.genSymmKey(symmAlg);
		ArrayList certNotFind = new ArrayList();
		for (int i = 0; i < encDN.length; i++) {
			GenericCertificate[] certs;
			try {
				// A -100224 lookup error only skips that DN; any other lookup error is rethrown
				// and ends the whole call part-way through the output.
				certs = this.certAgent.getGenericCertificate(encDN[i]);
			} catch (NetSignAgentException e) {
				if (e.getErrorCode() == -100224) {
					certNotFind.add(encDN[i]);
					continue;
				}
				throw new NetSignAgentException(e.getErrorCode(), e
						.getMessage());
			}

			// The first returned certificate supplies the serial number written to the block; the
			// wrapping itself is done by DN inside asymmEncrypt.
			GenericCertificate cert = certs[0];

			encrypt = this.encryptionAgent.asymmEncrypt(symmKey,
					"/ECB/PKCS1Padding", encDN[i]);
			try {
				cipher.write("EK".getBytes());
				byte[] snbs = cert.getSer_number().getBytes();
				// The serial length takes one byte and the wrapped-key length four, e.g. serial
				// "1A2B" with a 128-byte key gives "EK", 0x04, "1A2B", the 4-byte length, then the
				// 128 key bytes.
				cipher.write(new byte[] { (byte) snbs.length });
				cipher.write(snbs);
				cipher.write(CryptoUtil.int2Bytes(encrypt.length, 4));
				cipher.write(encrypt);

				cipher.flush();
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1037, e.getMessage());
			}
		}

		try {
			cipher.write("ET".getBytes());
			byte[] symmAlgBs = symmAlg.getBytes();
			// Any algorithm containing SM4, in any case, is recorded under one fixed SM4 name and
			// encrypted by symmCipherSM4; others are recorded as given and sent to symmCipher with
			// mode 1.
			if (symmAlg.toUpperCase().indexOf("SM4") > -1) {
				symmAlgBs = "SM4/ECB/PKCS5Padding".getBytes();
			}
			cipher.write(new byte[] { (byte) symmAlgBs.length });
			cipher.write(symmAlgBs);
			// The IV length byte is always 0, matching the null IV passed to both cipher calls.
			cipher.write(new byte[] { 0 });
			if (symmAlg.toUpperCase().indexOf("SM4") > -1)
				NetSignAgentUtil.symmCipherSM4(plain, cipher, symmKey, null,
						SM4ECB.ENC_MOD);
			else
				NetSignAgentUtil.symmCipher(plain, cipher, symmKey, null,
						symmAlg, "/ECB/PKCS5Padding", 1);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1015, e.getMessage());
		}
		// -100224 is added to ret only when no recipient was found, which includes an empty encDN;
		// partial misses appear only in the returned array.
		if (certNotFind.size() == encDN.length) {
			ret.add(new Integer(-100224));
		}
		return (String[]) certNotFind.toArray(new String[0]);
	}

	public void INSDocumentDecrypt(String encDN, String symmAlg,
			InputStream cipher, OutputStream plain) throws NetSignAgentException {
		byte[] seg = new byte[4];
		try {
			// The version byte after the magic is read and ignored. The -1039 thrown on a bad
			// magic falls into the handler below, so the caller receives -1038.
			cipher.read(seg, 0, 3);
			if (!new String(seg, 0, 3).equals("DSF"))
				throw new NetSignAgentException(-1039, "param invalid");
			cipher.read(seg, 0, 1);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1038, e.getMessage());
		}

		GenericCertificate[] certs = this.certAgent
				.getGenericCertificate(encDN);
		// The serial of the first certificate for encDN picks out which key block belongs to this
		// reader.
		String sn = certs[0].getSer_number();
		byte[] symmKey = null;
		try {
			// read key blocks until the data tag; unwrap the one matching our serial number
			while (true) {
				// Any tag other than "EK" ends the loop; those two bytes are already consumed, so
				// after the last block the "ET" tag is gone and the next read is the
				// algorithm-name length.
				cipher.read(seg, 0, 2);
				String tag = new String(seg, 0, 2);
				if (!tag.equals("EK"))
					break;
				cipher.read(seg, 0, 1);
				int snLength = seg[0];
				byte[] snbs = new byte[snLength];
				cipher.read(snbs);
				String rsn = new String(snbs);

				cipher.read(seg);
				// The 4-byte length must not exceed available(); a larger value throws -1041,
				// which the handler below reports as -1038.
				int cipherKeyLength = CryptoUtil.bytes2Int(seg, false);
				if (cipherKeyLength > cipher.available())
					throw new NetSignAgentException(-1041,
							"cipher length invalid");
				byte[] cipherKey = new byte[cipherKeyLength];
				cipher.read(cipherKey);
				// Every block is read in full even after a match so the stream stays aligned;
				// compareSN returning 0 means the serials match, and a later match would replace
				// the key.
				if (CryptoUtil.compareSN(sn, rsn) == 0)
					symmKey = this.encryptionAgent.asymmDecrypt(cipherKey,
							"/ECB/PKCS1Padding", encDN);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1038, "read file failed");
		}
		try {
			// No matching block gives -1040, but inside this try it reaches the caller as -1016.
			if (symmKey == null) {
				throw new NetSignAgentException(-1040, "decrypt key failed");
			}
			cipher.read(seg, 0, 1);
			int algNameLength = seg[0];
			byte[] algNameBs = new byte[algNameLength];
			cipher.read(algNameBs);
			String encAlg = new String(algNameBs);
			cipher.read(seg, 0, 1);
			int ivLength = seg[0];
			byte[] iv = new byte[ivLength];
			cipher.read(iv);

			// The decryption path follows the algorithm name stored in the file, not the symmAlg
			// argument.
			if (encAlg.indexOf("SM4") > -1)
				NetSignAgentUtil.symmCipherSM4(cipher, plain, symmKey, null,
						SM4ECB.DEC_MOD);
			else
				NetSignAgentUtil.symmCipher(cipher, plain, symmKey, null,
						encAlg, "/ECB/PKCS5Padding", 2);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1016, "decrypt data failed");
		}
	}

	public String[] INSDocumentReWrap(String decDN, String decSymmAlg,
			InputStream cipher, String[] encDN, String encSymmAlg,
			OutputStream finalCipher, List ret) throws NetSignAgentException {
		// Reads the source header and key blocks as INSDocumentDecrypt does, using decDN's serial,
		// then writes a new container for encDN.
		byte[] seg = new byte[4];
		try {
			cipher.read(seg, 0, 3);
			if (!new String(seg, 0, 3).equals("DSF"))
				throw new NetSignAgentException(-1039, "illegal file");
			cipher.read(seg, 0, 1);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1038, "read file failed");
		}

		GenericCertificate[] certs = this.certAgent
				.getGenericCertificate(decDN);
		String sn = certs[0].getSer_number();
		byte[] symmKey = null;
		try {
			while (true) {
				cipher.read(seg, 0, 2);
				String tag = new String(seg, 0, 2);
				if (!tag.equals("EK"))
					break;
				cipher.read(seg, 0, 1);
				int snLength = seg[0];
				byte[] snbs = new byte[snLength];
				cipher.read(snbs);
				String rsn = new String(snbs);

				cipher.read(seg);
				int cipherKeyLength = CryptoUtil.bytes2Int(seg, false);
				if (cipherKeyLength > cipher.available())
					throw new NetSignAgentException(-1041, "length illegal");
				byte[] cipherKey = new byte[cipherKeyLength];
				cipher.read(cipherKey);
				if (CryptoUtil.compareSN(sn, rsn) == 0)
					symmKey = this.encryptionAgent.asymmDecrypt(cipherKey,
							"/ECB/PKCS1Padding", decDN);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1038, "read file failed");
		}
		// The new header and key blocks are written before checking that the old key was found, so
		// on a -1016 failure finalCipher already holds a partial container.
		try {
			finalCipher.write("DSF".getBytes());
			finalCipher.write(new byte[] { 1 });
			finalCipher.flush();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1037, "write file failed");
		}
		// The new key depends only on encSymmAlg and is unrelated to the key recovered from the
		// source.
		byte[] encSymmKey = CryptoUtil.genSymmKey(encSymmAlg);
		ArrayList certNotFind = new ArrayList();
		for (int i = 0; i < encDN.length; i++) {
			try {
				certs = this.certAgent.getGenericCertificate(encDN[i]);
			} catch (NetSignAgentException e) {
				if (e.getErrorCode() == -100224) {
					certNotFind.add(encDN[i]);
					continue;
				}
				throw new NetSignAgentException(e.getErrorCode(), e
						.getMessage());
			}

			GenericCertificate cert = certs[0];
			byte[] enced = this.encryptionAgent.asymmEncrypt(encSymmKey,
					"/ECB/PKCS1Padding", encDN[i]);
			try {
				finalCipher.write("EK".getBytes());
				byte[] snbs = cert.getSer_number().getBytes();
				finalCipher.write(new byte[] { (byte) snbs.length });
				finalCipher.write(snbs);
				finalCipher.write(CryptoUtil.int2Bytes(enced.length, 4));
				finalCipher.write(enced);

				finalCipher.flush();
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1037, e.getMessage());
			}
		}

		try {
			if (symmKey == null) {
				throw new NetSignAgentException(-1040, "decrypt key failed");
			}
			cipher.read(seg, 0, 1);
			int algNameLength = seg[0];
			byte[] algNameBs = new byte[algNameLength];
			cipher.read(algNameBs);
			String encAlg = new String(algNameBs);
			cipher.read(seg, 0, 1);
			int ivLength = seg[0];
			byte[] iv = new byte[ivLength];
			cipher.read(iv);

			// The old algorithm name and IV have just been consumed; the new "ET" section records
			// encSymmAlg, with the same SM4 name rule and zero IV length as encryption.
			finalCipher.write("ET".getBytes());
			byte[] symmAlgBs = encSymmAlg.getBytes();
			if (encSymmAlg.toUpperCase().indexOf("SM4") > -1) {
				symmAlgBs = "SM4/ECB/PKCS5Padding".getBytes();
			}
			finalCipher.write(new byte[] { (byte) symmAlgBs.length });
			finalCipher.write(symmAlgBs);
			finalCipher.write(new byte[] { 0 });
			// The SM4 re-wrap path is chosen by the source file's algorithm. The data is decrypted
			// with the old key and encrypted with the new one in one pass, so no plaintext is
			// written out.
			if (encAlg.indexOf("SM4") > -1)
				NetSignAgentUtil.symmReWrapSM4(cipher, finalCipher, symmKey,
						null, decSymmAlg, encSymmKey, null, encSymmAlg);
			else
				NetSignAgentUtil.symmReWrap(cipher, finalCipher, symmKey, null,
						decSymmAlg, "/ECB/PKCS5Padding", encSymmKey, null,
						encSymmAlg, "/ECB/PKCS5Padding");
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1016, "decrypt data failed");
		}
		// Same rule as encryption: -100224 goes into ret only when no new recipient certificate
		// was found.
		if (certNotFind.size() == encDN.length) {
			ret.add(new Integer(-100224));
		}
		return (String[]) certNotFind.toArray(new String[0]);
	}
}
