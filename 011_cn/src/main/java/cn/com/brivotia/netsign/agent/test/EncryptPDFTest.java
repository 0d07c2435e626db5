/*
 * Reads a PDF from disk and wraps it in a PDFParameters with an owner password. It then asks
 * NetSignAgent to encrypt it against a certificate loaded from a .cer file, and writes the
 * returned bytes to a new PDF. main must call init before testEncryptPDF, because init configures
 * NetSignAgent from a properties file in the working directory. If init fails, the stack trace is
 * printed and the encryption call still runs.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.base.PDFParameters;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;
import java.util.PropertyResourceBundle;

/**
 * 给PDF文件加密测试
 */

public class EncryptPDFTest {
    public static void main(String[] args) {
        init();
        testEncryptPDF();
    }
    public static void init() {
        try {
            FileInputStream in = new FileInputStream("netsignagent.properties");
            PropertyResourceBundle prb = new PropertyResourceBundle(in);
            NetSignAgent.initialize(prb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void testEncryptPDF(){
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            //创建IO对象，并设置密码保护
            in = new FileInputStream("E:/temp/Test_Position/pdf2TestUse.pdf");
            // The buffer is sized by available(), which for a local FileInputStream reports the
            // bytes left in the file, so the single read below is expected to take in the whole
            // document.
            byte[] bs = new byte[in.available()];
            in.read(bs);
            //创建参数对象
            PDFParameters para = new PDFParameters();
            para.setPdf(bs);
            para.setOwnerPassword("11111111".getBytes());
            //创建证书对象
            X509Certificate cert = null;
            try {
                FileInputStream inCert = new FileInputStream("E:/certs/cert_5year/5year.cer");
                byte[] bsCert = new byte[inCert.available()];
                inCert.read(bsCert);
                // If loading or parsing the certificate throws, the error is only printed and cert
                // stays null for the pdfEncrypt call.
                cert = NetSignAgent.generateCertificate(bsCert);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //调用加密函数，并返回Result对象
            NetSignResult result = NetSignAgent.pdfEncrypt(cert, para);
            //从返回的结果中取出byte数组并输出为Pdf文件
            bs = result.getByteArrayResult("Pdf_Encrypt_Text");
            out = new FileOutputStream("E:/temp/Test_Position/pdfEncrypt_test.pdf");
            out.write(bs);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input does not stop
            // the output from being closed.
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {}
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {}
        }
    }

}
