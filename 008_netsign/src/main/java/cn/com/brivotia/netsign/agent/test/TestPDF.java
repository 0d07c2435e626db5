/*
 * Runs PDF operations through the static NetSignAgent API. main loads the agent's properties file
 * through init, then runs one scenario; the other public methods are alternative scenarios that
 * main does not call. Each scenario reads a whole PDF into a byte array and wraps it in
 * PDFParameters. It then adds a signature field, a signer or images, and the scene-certificate
 * calls also fill CSRParameters describing the certificate subject. The agent's byte result under
 * the key "Base64_Signed_Text" is written to an output file, agent and server errors print their
 * code and message, and the streams are closed in finally.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.PDFParameters;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TestPDF {

	public TestPDF() {

	}

	public static void main(String[] argv) throws Exception {
		init();
		tesSpdCfcaSceneSign();

	}

	/**
	 * Initialization failures are printed and swallowed, so main still goes on to the signing call
	 * after a failed init.
	 */
	public static void init() {
		try {
			String path = "E:\\IdeaProjects\\netsign-agent-java\\netsign-agent\\src\\test\\resources\\netsignagent.properties";
			NetSignAgent.initialize(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void tesSpdCfcaSceneSign() {
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream("C:\\Users\\devuser\\Desktop\\签名验签接口规范-V1.3.pdf");
			byte buf[] = new byte[in.available()];
			in.read(buf);
			PDFParameters para = new PDFParameters();
			para.setPdf(buf);

			// Each scene-sign scenario adds exactly one signature field before signing;
			// testCFCASceneSign names it field1 instead of fieldName_i.
			para.addRectangle2Sign(0, 0, 0, 0, 1, "fieldName_i", "", null);
			CSRParameters csr = new CSRParameters();
			csr.setRaName("7");
			csr.setMobile("1901");
			csr.setProvider("spd");
			csr.setUserName("tom");
			csr.setIdType("0");
			csr.setUserid("110101199001010011");
			csr.setDN("CN=pfca,C=CN");
			// The expiry value here is two 14-digit timestamps joined by '&', whereas
			// testBJCASceneSign passes a single number; both are handed over as plain strings.
			csr.setExpDate("20191204095555&20201205095555");
			csr.setCertType("RSA1024");


			// The PDF and the certificate-request parameters go in one call, and unlike testSign
			// the result code is not checked before the signed bytes are read.
			NetSignResult result = NetSignAgent.pdfSignWithSceneCert(para, csr);
			// The bytes are written to disk as returned, with no decoding in this method.
			buf = result.getByteArrayResult("Base64_Signed_Text");
			System.out.println("signed size" + buf.length);
			out = new FileOutputStream("C:\\Users\\devuser\\Desktop\\pd.pdf");
			out.write(buf);
			out.flush();
		} catch (NetSignAgentException e) {
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		} catch (ServerProcessException e) {
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a failure closing the input still lets the output be
			// closed; close errors are ignored.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same flow as tesSpdCfcaSceneSign with a different subject: DN, ID type, user ID, mobile and
	 * a bare numeric expiry, and no certificate type.
	 */
	public static void testBJCASceneSign() {
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream("D:/temp/fjnx/1.pdf");
			byte buf[] = new byte[in.available()];
			in.read(buf);
			PDFParameters para = new PDFParameters();
			para.setPdf(buf);

			para.addRectangle2Sign(0, 0, 0, 0, 1, "fieldName_i", "", null);
			CSRParameters csr = new CSRParameters();
			csr.setRaName("BJCA");
			csr.setUserName("tom");
			csr.setIdType("SF");
			csr.setUserid("12345678");
			csr.setMobile("12345678901");
			csr.setExpDate("1440");
			csr.setDN("C=CN,O=BJCA test,OU=FJNX,CN=tom@SF12345678");
			NetSignResult result = NetSignAgent.pdfSignWithSceneCert(para, csr);
			buf = result.getByteArrayResult("Base64_Signed_Text");
			System.out.println("signed size" + buf.length);
			out = new FileOutputStream("D:/temp/1.sign.bjca.pdf");
			out.write(buf);
			out.flush();
		} catch (NetSignAgentException e) {
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		} catch (ServerProcessException e) {
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Smallest request in the file: only name, ID type, user ID and certificate type are set, with
	 * no DN, mobile or expiry.
	 */
	public static void testCFCASceneSign() {
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream("D:/temp/fjnx/1.pdf");
			byte buf[] = new byte[in.available()];
			in.read(buf);
			PDFParameters para = new PDFParameters();
			para.setPdf(buf);

			para.addRectangle2Sign(0, 0, 0, 0, 1, "field1", "", null);
			CSRParameters csr = new CSRParameters();
			csr.setRaName("CFCA");
			csr.setUserName("tom");
			csr.setIdType("Z");
			csr.setUserid("12345678");
			csr.setCertType("RSA1024");
			NetSignResult result = NetSignAgent.pdfSignWithSceneCert(para, csr);
			buf = result.getByteArrayResult("Base64_Signed_Text");
			System.out.println("signed size" + buf.length);
			out = new FileOutputStream("D:/temp/1.sign.cfca.pdf");
			out.write(buf);
			out.flush();
		} catch (NetSignAgentException e) {
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		} catch (ServerProcessException e) {
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Signs with an existing signer selected by the DN given to addSignature, so no certificate
	 * request is built.
	 */
	public static void testSign() {
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream("D:/TEMP/1.pdf");
			byte buf[] = new byte[in.available()];
			in.read(buf);
			PDFParameters para = new PDFParameters();
			para.setPdf(buf);

			// The doubled backslashes leave "\," in the DN string, which keeps a comma inside an
			// attribute value from being read as an attribute separator.
			para.addSignature("test sign 3",
					"O=iTruschina Co.\\, Ltd.,OU=Consumer Services Center,CN=SAMPLE TRADING CO.\\, LTD.,E=signer@corp.example");

			NetSignResult result = NetSignAgent.pdfSignature(para);
			// Only a positive result code counts as success; zero or a negative code is printed
			// and no output file is created.
			if (result.getResult() > 0) {
				buf = result.getByteArrayResult("Base64_Signed_Text");
				out = new FileOutputStream("D:/TEMP/sign_test_222.pdf");
				out.write(buf);
				out.flush();
			} else {
				System.out.println("----" + result.getResult());
			}
		} catch (NetSignAgentException e) {
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		} catch (ServerProcessException e) {
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Places the same image bytes three times on a PDF with an owner password set, then calls
	 * addImage2PDF; no signature is made.
	 */
	public static void testAddImage() {
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream("E:/temp/Test_Position/pdf2TestUse.pdf");
			byte buf[] = new byte[in.available()];
			in.read(buf);
			PDFParameters para = new PDFParameters();
			para.setPdf(buf);

			para.setOwnerPassword("11111111".getBytes());

			// The PDF stream is closed before in is reassigned to the image file, since finally
			// only closes whatever in refers to last.
			in.close();
			in = new FileInputStream("E:/temp/Test_Position/sunshine.jpg");
			buf = new byte[in.available()];
			in.read(buf);
			// buf now holds the image, not the PDF, whose bytes were already handed to para; the
			// same image array is reused for all three placements.
			para.addImage(buf, 100, 100, 1, 100, 100);

			// This placement is located by the bookmark XYZ and the next by a search text, rather
			// than by explicit page coordinates.
			para.addImageByBookmarkPos(buf, "XYZ");

			para.addImageByTextpos(buf, "\u569eA5", 100, 100, 9);

			NetSignResult result = NetSignAgent.addImage2PDF(para);

			buf = result.getByteArrayResult("Base64_Signed_Text");
			out = new FileOutputStream("E:/temp/Test_Position/image_test1.pdf");
			out.write(buf);
			out.flush();
		} catch (NetSignAgentException e) {
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		} catch (ServerProcessException e) {
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// Only this close failure is printed; every other close error in the file is
				// silently ignored.
				e.printStackTrace();
			}
		}

	}

}
