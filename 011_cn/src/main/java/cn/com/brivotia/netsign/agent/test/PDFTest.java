/*
 * Runs standalone routines that each read input files into byte arrays, build a request and write
 * the resulting bytes to an output file. testSign and testAddImage fill a PDFParameters with the
 * document and owner password, add a signing rectangle or image placements, and send it through
 * NetSignAgent. testAddBookmark2Pdf instead opens the document with iText's PdfReader and lets
 * PDFUtil write bookmarks. main runs init first so NetSignAgent is configured from
 * netsignagent.properties, then runs only testSign.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.base.processors.util.PDFUtil;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.PropertyResourceBundle;

public class PDFTest {

    public static void main(String[] args) throws Exception {

        init();
        testSign();


    }
    /**
     * 加书签的测试
     */
    private static void testAddBookmark2Pdf() throws DocumentException, IOException {
        FileInputStream in = null;

        //用于配置 pdf的IO对象
        FileOutputStream out = null;
        try {
            //传入源pdf
            in = new FileInputStream("E:\\SM3算法.pdf");
            byte[] bs = null;
            // available() gives the remaining size of a local file, so one read is expected to
            // load the whole PDF into bs.
            bs = new byte[in.available()];
            in.read(bs);

            //传入输出的结果pdf
            out = new FileOutputStream("E:\\temp\\Test_Position\\pdf2TestUse'.pdf");

            //进行权限读取密码的设置
            byte[] ownerPasswd   = "11111111".getBytes();

            //接受reader对象
            PdfReader reader = (ownerPasswd == null)?new PdfReader(bs):new PdfReader(bs, ownerPasswd);

            //创建byte数组对象，并用于存储结果
            byte[] fileBytes = null;

            //创建存储书签对象
            ArrayList bookmarkList = new ArrayList();

            // Each call appends one entry to bookmarkList with a title and a target page, followed
            // by numeric arguments whose count follows the destination type in the method name:
            // XYZ takes two, FitR four, Fit none and FitV one.
            PDFUtil.addBookmarkXYZ2List(bookmarkList, "XYZ", 1, 200, 300);
            PDFUtil.addBookmarkFitR2List(bookmarkList, "FitR", 2, 99, 480, 300, 580);
            PDFUtil.addBookmarkFit2List(bookmarkList, "Fit" , 3);
            PDFUtil.addBookmarkFitV2List(bookmarkList, "FitV", 4, 50);
            // Entries are appended in list order, with the titled children placed directly after
            // the FitV entry their titles name.
            PDFUtil.addBookmarkFitR2List(bookmarkList, "Child1 of FitV", 4, 99, 480, 300, 580);
            PDFUtil.addBookmarkXYZ2List(bookmarkList, "Child2 of FitV", 5, 200, 300);
            PDFUtil.addBookmarkFit2List(bookmarkList, "Child3 of FitV", 6);
            PDFUtil.addBookmarkFitV2List(bookmarkList, "FitV'", 1, 50);
            PDFUtil.addBookmarkFitR2List(bookmarkList, "Child1 of FitV'", 3, 99, 480, 300, 580);
            PDFUtil.addBookmarkXYZ2List(bookmarkList, "Child2 of FitV'", 2, 200, 300);
            PDFUtil.addBookmarkFit2List(bookmarkList, "Child3 of FitV'", 4);

            // The reader opened with the owner password and the complete list go to PDFUtil
            // together, and the returned bytes are written to out as the result document.
            fileBytes = PDFUtil.addBookmark2Pdf(reader, bookmarkList);

            //传出结果
            out.write(fileBytes);
            out.close();

        } catch (IOException e) {
            // Only IOException is handled here; a DocumentException from iText leaves the method,
            // as its throws clause declares.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Loads netsignagent.properties from the working directory and passes it to
     * NetSignAgent.initialize. Any failure, including a missing file, is printed and swallowed, so
     * callers continue without the agent having been initialized from this file.
     */
    public static void init() {
        try {
            FileInputStream in = new FileInputStream("netsignagent.properties");
            PropertyResourceBundle prb = new PropertyResourceBundle(in);
            NetSignAgent.initialize(prb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void testSign(){
        FileInputStream in = null;
        FileOutputStream out = null;
        try{
            in = new FileInputStream("E:/TestPerf/559bytes.pdf");
            byte[] bs = new byte[in.available()];
            in.read(bs);

            PDFParameters para = new PDFParameters();
            para.setPdf(bs);
            // The owner password is stored as the bytes of the string in the platform default
            // charset.
            para.setOwnerPassword("11111111".getBytes());

            in = new FileInputStream("E:\\temp\\Test_Position\\sunshine.jpg");
            bs = new byte[in.available()];
            in.read(bs);

            // Adds one signing rectangle from four numbers, a page argument, a field name and an
            // empty string. The last argument is an X.500 distinguished name made of CN, O and C
            // parts.
            para.addRectangle2Sign(100, 100, 200, 200, 1, "fieldName_i", "", "CN=5year,O=syn080924,C=cn");
            NetSignResult result = NetSignAgent.pdfSignature(para);
            // The signed PDF is read from the result under the key Base64_Signed_Text and written
            // out directly as bytes.
            bs = result.getByteArrayResult("Base64_Signed_Text");
            System.out.println("(PDFTest)bs'size= " + bs.length);
            out = new FileOutputStream("E:/temp/Test_Position/sign_test_222.pdf");
            out.write(bs);
            out.flush();
        }catch(NetSignAgentException e){
            e.printStackTrace();
            System.out.println("errorCode:"+e.getErrorCode());
            System.out.println("errorMsg:"+e.getMessage());
        }catch(ServerProcessException e1){
            e1.printStackTrace();
            System.out.println("errorCode:"+e1.getErrorCode());
            System.out.println("errorMsg:"+e1.getMessage());
        }catch(Exception e2){
            e2.printStackTrace();
        }
        finally{
            try{
                if(in != null) 
                    in.close();
            }catch(Exception e){}
            try{
                if(out != null) 
                    out.close();
            }catch(Exception e){}
            
        }
    }

     /**
      * Queues three placements of the same image bytes in one request and then asks addImage2PDF
      * to apply them: one at fixed coordinates, one by the bookmark titled XYZ, and one by a text
      * position.
      */
     public static void testAddImage(){
        FileInputStream in = null;
        FileOutputStream out = null;
        try{
            in = new FileInputStream("E:\\temp\\Test_Position\\pdf2TestUse.pdf");
            byte[] bs = new byte[in.available()];
            in.read(bs);
            PDFParameters para = new PDFParameters();
            para.setPdf(bs);
            para.setOwnerPassword("11111111".getBytes());

            in = new FileInputStream("E:\\temp\\Test_Position\\sunshine.jpg");
            bs = new byte[in.available()];
            in.read(bs);

            para.addImage(bs, 100, 100, 1, 100, 100);
            para.addImageByBookmarkPos(bs, "XYZ");
            para.addImageByTextpos(bs, "\u569eA5", 100, 100, 9);
            NetSignResult result = NetSignAgent.addImage2PDF(para);
            // As in testSign, the output document is fetched under Base64_Signed_Text.
            bs = result.getByteArrayResult("Base64_Signed_Text");
            out = new FileOutputStream("E:/temp/Test_Position/image_test1.pdf");
            out.write(bs);
            out.flush();
        }catch(NetSignAgentException e){
            e.printStackTrace();
            System.out.println("errorCode:"+e.getErrorCode());
            System.out.println("errorMsg:"+e.getMessage());
        }catch(ServerProcessException e1){
            e1.printStackTrace();
            System.out.println("errorCode:"+e1.getErrorCode());
            System.out.println("errorMsg:"+e1.getMessage());
        }catch(Exception e2){
            e2.printStackTrace();
        }
        finally{
            try{
                if(in != null) 
                    in.close();
            }catch(Exception e){}
            try{
                if(out != null) 
                    out.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            
        }
    }
}
