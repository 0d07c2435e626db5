package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.basic.BasicNetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.base.apksign.ApkSignUtil;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.crypto.Cipher;

public class NetSignAgent {

	public static NetSignResult rawVerify(InputStream plainText, String signature, X509Certificate cert, String digestAlg) throws NetSignAgentException,
			ServerProcessException {

		byte[] digestValue = null;

		NSMessageOpt resp = getSignCert((String) null, digestAlg, cert, false);
		digestAlg = resp.getDigestAlg();

		digestValue = NetSignAgent.computeStreamDigest(resp, plainText);
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");

		byte[] signedBytes = NetSignAgentUtil.decode(signature);
		req.setCryptoText(signedBytes);
		req.setPlainText(digestValue);
		req.setDigestAlg(digestAlg);
		req.setCert(cert);

		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);

		freeObjects(req, res);

		return result;
	}

	private static NSMessageOpt getSignCert(String subject, String digestAlg, X509Certificate cert, boolean needCert) throws NetSignAgentException,
			ServerProcessException {

		// skip to get signcert
		if (cert != null && cert.getPublicKey() instanceof RSAPublicKey && digestAlg != null) {
			NSMessageOpt resp = new NSMessageOpt();
			resp.setDigestAlg(digestAlg);
			resp.setCert(cert);
			return resp;
		}

		NSMessage req = NetSignAgentUtil.createMessage("GetSignCertProcessor");
		req.setSignCertDN(subject);
		req.setCert(cert);
		req.setDigestAlg(digestAlg);
		req.setTransCert(needCert);

		return sendMsgAndCheck(req);
	}

	private static NSMessageOpt getSignCert(CSRParameters csr, String digestAlg, X509Certificate cert, boolean needCert) throws NetSignAgentException,
			ServerProcessException {

		// skip to get signcert
		if (cert != null && cert.getPublicKey() instanceof RSAPublicKey && digestAlg != null) {
			NSMessageOpt resp = new NSMessageOpt();
			resp.setDigestAlg(digestAlg);
			resp.setCert(cert);
			return resp;
		}

		NSMessage req = NetSignAgentUtil.createMessage("GetSignCertProcessor");
		req.setCSRParameters(csr);
		req.setDigestAlg(digestAlg);
		req.setTransCert(needCert);

		return sendMsgAndCheck(req);
	}

	private static byte[] computeStreamDigest(NSMessageOpt resp, InputStream plainText) throws NetSignAgentException {
		return BasicNetSignAgent.computeStreamDigest(resp, plainText);
	}

	public static NetSignResult unsymmEncrypt(byte[] plainText, String encCertDN) throws NetSignAgentException,
			ServerProcessException {

		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setPlainText(plainText);
		req.setEncCertDN(encCertDN);
		req.setBankID("enc");

		NSMessageOpt res = sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.envelopeResult(res);

		freeObjects(req, res);

		return result;
	}

	public static NetSignResult pdfSignWithSceneCert(PDFParameters para, CSRParameters csr) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");
		byte[] plainBytes = para.getPdf();
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		if (para.getOwnerPassword() != null)
			req.setPdfpasswd(para.getOwnerPassword());

		ArrayList pdfRequests = para.getRectangles();
		if (pdfRequests == null || pdfRequests.size() <= 0) {
			throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
		}

		req.setPDFSignatureRectangles(pdfRequests);
		req.setPdfImages(para.getImages());
		if (csr != null)
			req.setCSRParameters(csr);

		NSMessage res = sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);

		freeObjects(req, res);

		return result;

	}

	public static NetSignResult pdfSignWithSceneCert(PDFParameters para, CSRParameters csr, boolean isuseTSA) throws NetSignAgentException,
			ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");
		byte[] plainBytes = para.getPdf();
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		if (para.getOwnerPassword() != null)
			req.setPdfpasswd(para.getOwnerPassword());

		ArrayList pdfRequests = para.getRectangles();
		if (pdfRequests == null || pdfRequests.size() <= 0) {
			throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
		}

		req.setPDFSignatureRectangles(pdfRequests);
		req.setPdfImages(para.getImages());
		if (csr != null)
			req.setCSRParameters(csr);

		req.setUsedTSA(isuseTSA);

		NSMessage res = sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);

		freeObjects(req, res);

		return result;

	}

	public static NetSignResult generateRandom(int ranLength, String encCertDN, X509Certificate encCert, String encalg, boolean noEnc, PublicKey pubk,
			SecurityRandom ran) throws NetSignAgentException, ServerProcessException {

		if (ranLength <= 0)
			throw new NetSignAgentException(-1027, "illagel random length " + ranLength);

		NSMessage req = NetSignAgentUtil.createMessage("GenerateRandomProcessor");
		req.setPlainText((ranLength + "").getBytes());
		req.setEncCertDN(encCertDN);
		req.setBankID(noEnc ? "yes" : "no");
		req.setPublicKey(pubk);
		req.setSymmetricalAlg(encalg);

		if (encCert != null) {
			req.setTransCert(true);
			req.setCert(encCert);
		}

		NSMessage res = sendMsgAndCheck(req);

		ran.parse(res.getCryptoText());

		NetSignResult result = NetSignAgentUtil.envelopeResult(res);

		freeObjects(req, res);
		return result;
	}

	public static NetSignResult rewarpEnvelope(byte[] envelope, String encCertDN, X509Certificate encCert, String encalg, PublicKey pubk)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("RewarpEnvelopeProcessor");
		req.setCryptoText(envelope);
		req.setEncCertDN(encCertDN);
		if (encCert != null) {
			req.setTransCert(true);
			req.setCert(encCert);
		}
		req.setSymmetricalAlg(encalg);
		req.setPublicKey(pubk);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.envelopeResult(res);
		freeObjects(req, res);
		return result;
	}

	public static void SHZNFileEncrypt(String plainFile, String cipherFile, String encCertID) throws NetSignAgentException, ServerProcessException {

		FileInputStream infile = null;
		FileOutputStream outfile = null;
		try {
			try {
				infile = new FileInputStream(plainFile);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1026, "read resource from " + plainFile + " failed:" + e.toString());
			}

			try {
				File f = new File(cipherFile);
				File parent = f.getParentFile();
				if (parent != null)
					parent.mkdirs();
				outfile = new FileOutputStream(cipherFile);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1022, "open cipher file " + cipherFile + " failed:" + e.toString());
			}

			SecurityRandom ran = new SecurityRandom();
			NetSignAgent.generateRandom(32, encCertID, null, null, true, null, ran);

			byte[] env = ran.getRandomEnvelope();

			// key and iv are taken from the SHA256 digest of the random
			byte[] ranbs = ran.getRandom();
			ranbs = NetSignAgentUtil.digest(ranbs, "SHA256");

			byte[] key = new byte[24];
			System.arraycopy(ranbs, 0, key, 0, 24);

			byte[] iv = new byte[8];
			System.arraycopy(ranbs, 24, iv, 0, 8);

			try {
				byte[] envl = NetSignAgentUtil.int2byte(env.length);
				outfile.write(envl);
				outfile.write(env);
				outfile.flush();

				NetSignAgentUtil.symmCipher(infile, outfile, key, iv, "DESEde", "/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE);
			} catch (IOException e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1022, "write cipher to " + cipherFile + " failed:" + e.toString());
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new ServerProcessException(-100116, "encrypt failed:" + e.toString());
			}

		} finally {
			if (infile != null) {
				try {
					infile.close();
				} catch (Exception e) {
				}
			}
			if (outfile != null) {
				try {
					outfile.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void SHZNFileDecrypt(String cipherFile, String plainFile) throws NetSignAgentException, ServerProcessException {
		FileInputStream infile = null;
		FileOutputStream outfile = null;
		byte[] env = null;
		try {
			try {
				infile = new FileInputStream(cipherFile);
				byte[] envlbs = new byte[4];
				infile.read(envlbs);
				int envl = NetSignAgentUtil.bytes2Int(envlbs, false);
				long remaining = infile.getChannel().size() - envlbs.length;
				if (envl < 0 || envl > remaining)
					throw new IOException("invalid envelope length " + envl);
				env = new byte[envl];
				infile.read(env);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1027, "read resource from " + cipherFile + " failed:" + e.toString());
			}

			try {
				File f = new File(plainFile);
				File parent = f.getParentFile();
				if (parent != null)
					parent.mkdirs();
				outfile = new FileOutputStream(plainFile);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1022, "write cipher to " + plainFile + " failed:" + e.toString());
			}

			NetSignResult result = NetSignAgent.decryptEnvelope(env, null);
			byte[] ran = result.getByteArrayResult("Byte_Array_Plain_Text");
			// key and iv are taken from the SHA256 digest of the random
			ran = NetSignAgentUtil.digest(ran, "SHA256");
			byte[] key = new byte[24];
			System.arraycopy(ran, 0, key, 0, 24);

			byte[] iv = new byte[8];
			System.arraycopy(ran, 24, iv, 0, 8);

			try {
				NetSignAgentUtil.symmCipher(infile, outfile, key, iv, "DESEde", "/CBC/PKCS5Padding", Cipher.DECRYPT_MODE);
			} catch (IOException e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1022, "write cipher to " + cipherFile + " failed:" + e.toString());
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new ServerProcessException(-100116, "encrypt failed:" + e.toString());
			}
		} finally {
			if (infile != null) {
				try {
					infile.close();
				} catch (Exception e) {
				}
			}
			if (outfile != null) {
				try {
					outfile.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static void APKSign(File tbsapk, OutputStream apkSigned, String signDN, String digestAlg, String certType) throws NetSignAgentException,
			ServerProcessException {
		APKSign(tbsapk, apkSigned, signDN, digestAlg, certType, true);
	}

	@SuppressWarnings("unchecked")
	public static void APKSign(File tbsapk, OutputStream apkSigned, String signDN, String digestAlg, String certType, boolean iscover)
			throws NetSignAgentException, ServerProcessException {

		digestAlg = digestAlg == null ? "SHA1" : digestAlg;
		if (certType == null) {
			NSMessageOpt resp = getSignCert(signDN, digestAlg, null, true);

			X509Certificate signCert = resp.getCert();

			PublicKey pubk = (PublicKey) signCert.getPublicKey();
			if (pubk instanceof JCESM2PublicKey)
				certType = "SM2";
			else {
				certType = pubk.getAlgorithm();
			}
		}
		JarFile inputJar = null;
		JarOutputStream outputJar = null;
		try {
			try {
				inputJar = new JarFile(tbsapk, false);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1030, e.toString());
			}

			// an already signed apk is copied unchanged unless it is to be covered
			try {
				Object sf = inputJar.getManifest().getEntries().get("META-INF/CERT.SF");
				if (sf != null && !iscover) {
					try {
						inputJar.close();
					} catch (Exception e) {
					}

					InputStream in = null;
					try {
						in = new FileInputStream(tbsapk);
						byte[] buf = new byte[1024 * 100];
						int l = 0;
						while ((l = in.read(buf)) > 0) {
							apkSigned.write(buf, 0, l);
						}
						return;
					} catch (Exception e) {
						e.printStackTrace(System.out);
					} finally {
						try {
							in.close();
						} catch (Exception e) {
						}
						try {
							apkSigned.close();
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
			}

			Manifest manifest = null;
			try {
				manifest = ApkSignUtil.addDigestsToManifest(inputJar, digestAlg);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1031, e.toString());
			}

			byte[] tbs = null;
			try {
				outputJar = new JarOutputStream(apkSigned);
				outputJar.setLevel(9);
				outputJar.putNextEntry(new JarEntry(JarFile.MANIFEST_NAME));

				// remove CERT.SF and CERT.RSA to sign again
				manifest.getEntries().remove("META-INF/CERT.SF");
				manifest.getEntries().remove("META-INF/CERT.RSA");

				manifest.write(outputJar);

			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1032, e.toString());
			}

			try {
				outputJar.putNextEntry(new JarEntry("META-INF/CERT.SF"));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ApkSignUtil.writeSignatureFile(manifest, out, digestAlg);
				// 创建签名文件CERT.SF
				tbs = out.toByteArray();
				outputJar.write(tbs, 0, tbs.length);

			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1033, e.toString());
			}

			NetSignResult res = NetSignAgent.detachedSignature(tbs, signDN, digestAlg, false);
			byte[] p7 = res.getByteArrayResult("Base64_Signed_Text");

			try {
				if (certType.equals("SM2"))
					outputJar.putNextEntry(new JarEntry("META-INF/CERT.SM2"));
				else
					outputJar.putNextEntry(new JarEntry("META-INF/CERT." + certType));
				outputJar.write(p7, 0, p7.length);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1034, e.toString());
			}

			try {
				ApkSignUtil.copyFiles(manifest, inputJar, outputJar);
				outputJar.flush();
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1035, e.toString());
			}
		} finally {
			try {
				if (inputJar != null)
					inputJar.close();
			} catch (Exception e) {
			}
			try {
				if (outputJar != null)
					outputJar.close();
			} catch (Exception e) {
			}

		}
	}

	public static void APKExtSign(File tbsapk, OutputStream apkSigned, String signDN, String digestAlg, String standard) throws NetSignAgentException,
			ServerProcessException {
		digestAlg = digestAlg == null ? "SHA1" : digestAlg;
		standard = standard == null ? "infosec_newland" : standard;

		if (standard.equals("infosec_newland"))
			APKInfosecNewlandExtSign(tbsapk, apkSigned, signDN, digestAlg);

	}

	public static void APKInfosecNewlandExtSign(File tbsapk, OutputStream apkSigned, String signDN, String digestAlg) throws NetSignAgentException,
			ServerProcessException {
		InputStream in = null;
		try {
			try {
				in = new FileInputStream(tbsapk);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1030, e.toString());
			}
			NSMessageOpt resp = getSignCert(signDN, digestAlg, null, true);

			X509Certificate signCert = resp.getCert();

			PublicKey pubk = (PublicKey) signCert.getPublicKey();
			String certType = null;
			if (pubk instanceof JCESM2PublicKey)
				certType = "SM2";
			else {
				certType = pubk.getAlgorithm();
			}

			byte[] issuerbs = resp.getPlainText();
			NetSignResult res = NetSignAgent.rawSignature(in, signDN, digestAlg);
			byte[] signature = res.getByteArrayResult("Base64_Signed_Text");

			StringBuffer buf = new StringBuffer();
			buf.append("<insinfo>");
			{
				buf.append("<version>insinfo1.0</version>");
				buf.append("<signalg>").append(digestAlg).append("with").append(certType).append("</signalg>");
				buf.append("<signature>").append(Base64.encode(signature)).append("</signature>");
				buf.append("<certchain>");
				{
					try {
						buf.append("<certificate>").append(Base64.encode(signCert.getEncoded())).append("</certificate>");
					} catch (CertificateEncodingException e1) {
						e1.printStackTrace();
					}
					if (issuerbs != null) {
						buf.append("<certificate>").append(Base64.encode(issuerbs)).append("</certificate>");
					}
				}
				buf.append("</certchain>");
			}
			buf.append("</insinfo>");

			FileInputStream apkin = null;
			try {
				apkSigned.write("INSAPK01".getBytes());
				byte[] length = Utils.generateBytes((int) tbsapk.length());
				apkSigned.write(length);
				apkin = new FileInputStream(tbsapk);
				byte[] readbuf = new byte[1024 * 100];
				int readed = 0;
				while ((readed = apkin.read(readbuf)) > 0) {
					apkSigned.write(readbuf, 0, readed);
					apkSigned.flush();
				}
				byte[] ext = buf.toString().getBytes();
				length = Utils.generateBytes(ext.length);
				apkSigned.write(length);
				apkSigned.write(ext);
				apkSigned.flush();
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1036, e.toString());
			} finally {
				try {
					if (apkin != null)
						apkin.close();
				} catch (Exception e) {
				}
			}
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				if (apkSigned != null)
					apkSigned.close();
			} catch (Exception e) {
			}
		}
	}	

	public static NetSignResult makeGroupEnvelope(X509Certificate[] encCert, String sAlg, byte[] plainText) throws NetSignAgentException,
			ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("MakeGroupEnvelopedMsgProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setTransCert(true);
		try {
			if (encCert != null && encCert.length > 0) {
				StringBuffer buf = new StringBuffer();
				buf.append(Base64.encode(encCert[0].getEncoded()));
				for (int i = 1; i < encCert.length; i++)
					buf.append("<>").append(Base64.encode(encCert[i].getEncoded()));
				req.setCryptoText(buf.toString().getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1090, e.toString());
		}
		req.setSymmetricalAlg(sAlg);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.envelopeResult(res);
		freeObjects(req, res);
		return result;
	}
}
