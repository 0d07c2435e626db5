/*
 * Drives the PDF operations of NetSignAgent. init loads a properties file into
 * NetSignAgent.initialize and must run before any other method here. main calls init and then only
 * testAddImage. testAddImage stamps an image into a PDF, testSign adds signature areas and writes
 * the signed PDF, and testVerify prints certificate details for each signature field.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.base.PDFVerifyResult;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.PropertyResourceBundle;

public class TestPDF {
	public static void main(String[] args) throws Exception {
		init();
		testAddImage();
	}
	
	public static void testAddImage(){
		try{
			InputStream in = new FileInputStream("d:/TEMP/1.pdf");
			byte[] bs = new byte[in.available()];
			in.read(bs);
			PDFParameters para = new PDFParameters();
			para.setPdf(bs);
			in = new FileInputStream("d:/TEMP/test1.gif");
			bs = new byte[in.available()];
			in.read(bs);
			// The image bytes go into the same PDFParameters that already holds the PDF, and the
			// numeric arguments are passed through as given.
			para.addImage(bs, 0, 0, 1, 0, 0);
			NetSignResult result = NetSignAgent.addImage2PDF(para);
			// The changed PDF comes back under the "Base64_Signed_Text" key and is written out
			// unchanged as the new file.
			bs = result.getByteArrayResult("Base64_Signed_Text");
			FileOutputStream out = new FileOutputStream("d:/TEMP/1image.pdf");
			out.write(bs);
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void init(){
		try{
			FileInputStream in = new FileInputStream("D:\\WORK\\myjava\\infosec\\netsign\\IAFW_NetSignAgent\\netsignagent.properties");
			PropertyResourceBundle prb = new PropertyResourceBundle(in);
			NetSignAgent.initialize(prb);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	public static void testVerify(){
		FileInputStream in = null;
		// One formatter and one Date are shared by every result; setTime resets the Date before
		// each format call.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try{
			in = new FileInputStream("1.pdf");
			byte[] bs = new byte[in.available()];

			in.read(bs);
			PDFParameters para = new PDFParameters();
			para.setPdf(bs);			
			ArrayList results = NetSignAgent.pdfVerify(para, true);
			for(int i = 0, size = results.size(); i < size; i++){
				PDFVerifyResult pvr = (PDFVerifyResult)results.get(i);
				System.out.println("签名区域名称:" + pvr.getFieldName());
				// Any return code other than 1 counts as a failed verification. The code is
				// printed and the loop moves to the next field without reading certificate data.
				if(pvr.getReturnCode() != 1){
					System.out.println("验签名失败：" + pvr.getReturnCode());
					continue;
				}
				// The times are seconds and are turned into milliseconds. The 1000L literal keeps
				// the product long, so 1,000,000,000 seconds becomes 1,000,000,000,000 ms without
				// int overflow.
				date.setTime(pvr.getNotBefore()*1000L);
				String notBefore = format.format(date);
				date.setTime(pvr.getNotAfter()*1000L);
				String notAfter = format.format(date);
				System.out.println("签名证书主题:" + pvr.getSubject());
				System.out.println("签名证书颁发者主题:" + pvr.getIssuerSubject());
				// The serial number is printed in base 16.
				System.out.println("签名证书序列号:" + pvr.getSn().toString(16));
				System.out.println("签名证书有效期:从" + notBefore + " 到 " + notAfter);
				System.out.println("签名证书:" + pvr.getB64cert());
			}	
		}catch(NetSignAgentException e){
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		}catch(ServerProcessException e){
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(in != null)
					in.close();
			}catch(Exception e){
			}

		}

	}
	
	public static void testSign(){
		FileInputStream in = null;
		FileOutputStream out = null;
		try{
			in = new FileInputStream("1.pdf");
			byte[] bs = new byte[in.available()];

			in.read(bs);
			PDFParameters para = new PDFParameters();
			para.setPdf(bs);
			para.setOwnerPassword("11111111".getBytes());
			// Two visible signature rectangles are requested, each with its own coordinates and
			// subject string. The third signature below is added with no rectangle.
			para.addRectangle2Sign(100, 100, 300, 200, 1, "test sign 1", "mystamp.png", "CN=mycert1");
			para.addRectangle2Sign(200, 500, 400, 600, 2, null, null, "CN=mycert2");
			para.addSignature("test sign 3", null);
			NetSignResult result = NetSignAgent.pdfSignature(para);
			bs = result.getByteArrayResult("Base64_Signed_Text");
			out = new FileOutputStream("1signed.pdf");
			out.write(bs);
			out.flush();
		}catch(NetSignAgentException e){
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		}catch(ServerProcessException e){
			e.printStackTrace();
			System.out.println("errorCode:" + e.getErrorCode());
			System.out.println("errorMsg:" + e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Each stream is closed in its own try, so a failure closing the input does not stop
			// the output from being closed.
			try{
				if(in != null)
					in.close();
			}catch(Exception e){
			}
			try{
				if(out != null)
					out.close();
			}catch(Exception e){
				
			}
		}

	}
}
