/*
 * Exercises PDF operations of the NetSign agent using hard-coded local files. main passes a
 * properties file to NetSignAgent.initialize through init, then runs only testSign. Each test
 * method follows one path: it reads a whole PDF into a byte array, loads it into a PDFParameters,
 * calls one static NetSignAgent operation, takes the byte array stored under Base64_Signed_Text in
 * the NetSignResult, and writes that array to an output file. NetSignAgentException and
 * ServerProcessException print their error code and message, and any other exception prints only
 * its stack trace. The finally block closes both streams and ignores close failures.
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

    public static void main(String[] args) throws Exception {
        
        init();
        testSign();
    }
    
    /**
     * Failures are printed and swallowed, so main still goes on to testSign when initialization
     * throws.
     */
    public static void init(){
        try{
            String configFile = "D:\\WORK\\myjava\\infosec\\netsign\\PBC2_COM_NetSign\\netsignagent.properties";
            NetSignAgent.initialize(configFile);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Signs with a certificate requested for this signing. The PDF parameters carry one signature
     * rectangle, and a CSRParameters supplies the subject details: RA name, user name, id type and
     * id, mobile, expiry and DN. Both are passed to pdfSignWithSceneCert.
     */
    public static void testBJCASceneSign(){
        FileInputStream in = null;
        FileOutputStream out = null;
        
        try{
            in = new FileInputStream("D:/temp/demo/1.pdf");
            byte[] bs = new byte[in.available()];
            in.read(bs);
            
            PDFParameters para = new PDFParameters();
            para.setPdf(bs);
            para.addRectangle2Sign(0, 0, 0, 0, 1, "fieldName_i", "", null);
            
            CSRParameters csr = new CSRParameters();
            csr.setRaName("BJCA");
            csr.setUserName("tom");
            csr.setIdType("SF");
            csr.setUserid("12345678");
            csr.setMobile("12345678901");
            csr.setExpDate("1440");
            csr.setDN("C=CN,O=BJCA test,OU=DEMO,CN=tom@SF12345678");
            
            NetSignResult result = NetSignAgent.pdfSignWithSceneCert(para, csr);
            
            bs = result.getByteArrayResult("Base64_Signed_Text");
            // The output length is printed before the file is written, giving a quick size check
            // on the signed PDF.
            System.out.println("signed size"+bs.length);
            out = new FileOutputStream("D:/temp/1.sign.bjca.pdf");
            out.write(bs);
            out.flush();
        }catch(NetSignAgentException e){
            e.printStackTrace();
            System.out.println("errorCode:"+e.getErrorCode());
            System.out.println("errorMsg:"+e.getMessage());
        }catch(ServerProcessException e){
            e.printStackTrace();
            System.out.println("errorCode:"+e.getErrorCode());
            System.out.println("errorMsg:"+e.getMessage());
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(in!=null)
                    in.close();
            }catch(Exception e){}
            
            try{
                if(out!=null)
                    out.close();
            }catch(Exception e){}
        }
    }
    
    /**
     * Same flow as testBJCASceneSign, but the CSR carries a certificate type instead of a mobile
     * number, expiry and DN, and the result goes to its own output file.
     */
    public static void testCFCASceneSign(){
        FileInputStream in = null;
        FileOutputStream out = null;
        
        try{
            in = new FileInputStream("D:/temp/demo/1.pdf");
            byte[] bs = new byte[in.available()];
            in.read(bs);
            
            PDFParameters para = new PDFParameters();
            para.setPdf(bs);
            para.addRectangle2Sign(0, 0, 0, 0, 1, "field1", "", null);
            
            CSRParameters csr = new CSRParameters();
            csr.setRaName("CFCA");
            csr.setUserName("tom");
            csr.setIdType("Z");
            csr.setUserid("12345678");
            csr.setCertType("RSA1024");
            
            NetSignResult result = NetSignAgent.pdfSignWithSceneCert(para, csr);
            
            bs = result.getByteArrayResult("Base64_Signed_Text");
            System.out.println("signed size"+bs.length);
            out = new FileOutputStream("D:/temp/1.sign.cfca.pdf");
            out.write(bs);
            out.flush();
        }catch(NetSignAgentException e){
            e.printStackTrace();
            System.out.println("errorCode:"+e.getErrorCode());
            System.out.println("errorMsg:"+e.getMessage());
        }catch(ServerProcessException e){
            e.printStackTrace();
            System.out.println("errorCode:"+e.getErrorCode());
            System.out.println("errorMsg:"+e.getMessage());
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(in!=null)
                    in.close();
            }catch(Exception e){}
            
            try{
                if(out!=null)
                    out.close();
            }catch(Exception e){}
        }
    }
    
    /**
     * Adds one signature entry, made of a label string and a subject DN, and calls pdfSignature.
     * Output is written only when getResult() is positive; a zero or negative result is printed
     * after the dashes instead.
     */
    public static void testSign(){
        FileInputStream in = null;
        FileOutputStream out = null;
        
        try{
            in = new FileInputStream("D:/TEMP/1.pdf");
            byte[] bs = new byte[in.available()];
            in.read(bs);
            
            PDFParameters para = new PDFParameters();
            para.setPdf(bs);
            // In the Java source each \\, becomes \, at run time. That is the DN escape that keeps
            // the comma inside the O and CN values instead of splitting the attribute.
            para.addSignature("test sign 3", "O=iTruschina Co.\\, Ltd.,OU=Consumer Services Center,CN=EXAMPLE TRADING CO.\\, LTD.,E=signer@mail.example");
            NetSignResult result = NetSignAgent.pdfSignature(para);
            
            if(result.getResult()>0){
                bs = result.getByteArrayResult("Base64_Signed_Text");
                out = new FileOutputStream("D:/TEMP/sign_test_222.pdf");
                out.write(bs);
                out.flush();
            }else{
                System.out.println("----"+result.getResult());
            }
        }catch(NetSignAgentException e){
            e.printStackTrace();
            System.out.println("errorCode:"+e.getErrorCode());
            System.out.println("errorMsg:"+e.getMessage());
        }catch(ServerProcessException e){
            e.printStackTrace();
            System.out.println("errorCode:"+e.getErrorCode());
            System.out.println("errorMsg:"+e.getMessage());
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(in!=null)
                    in.close();
            }catch(Exception e){}
            
            try{
                if(out!=null)
                    out.close();
            }catch(Exception e){}
        }
    }
    
    /**
     * Stamps one image onto a PDF in three ways, after supplying an owner password: at fixed
     * coordinates, at a bookmark and at a text position. It then writes the result from
     * addImage2PDF.
     */
    public static void testAddImage(){
        FileInputStream in = null;
        FileOutputStream out = null;
        
        try{
            in = new FileInputStream("E:/temp/Test_Position/pdf2TestUse.pdf");
            byte[] bs = new byte[in.available()];
            in.read(bs);
            
            PDFParameters para = new PDFParameters();
            para.setPdf(bs);
            // The password is passed as the default-charset bytes of the string.
            para.setOwnerPassword("11111111".getBytes());
            // The PDF stream is closed here because in is reused for the image, so finally closes
            // only the image stream.
            in.close();
            in = new FileInputStream("E:/temp/Test_Position/sunshine.jpg");
            bs = new byte[in.available()];
            in.read(bs);
            // The image bytes in bs are reused for all three placements, and the numeric arguments
            // are passed to PDFParameters as given.
            para.addImage(bs, 100,100,1,100,100);
            
            para.addImageByBookmarkPos(bs, "XYZ");
            
            para.addImageByTextpos(bs, "\u569eA5", 100, 100, 9);
            
            NetSignResult result = NetSignAgent.addImage2PDF(para);
            
            bs = result.getByteArrayResult("Base64_Signed_Text");
            
            out = new FileOutputStream("E:/temp/Test_Position/image_test1.pdf");
            out.write(bs);
            out.flush();
        }catch(NetSignAgentException e){
            e.printStackTrace();
            System.out.println("errorCode:"+e.getErrorCode());
            System.out.println("errorMsg:"+e.getMessage());
        }catch(ServerProcessException e){
            e.printStackTrace();
            System.out.println("errorCode:"+e.getErrorCode());
            System.out.println("errorMsg:"+e.getMessage());
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(in!=null)
                    in.close();
            }catch(Exception e){}
            
            try{
                if(out!=null)
                    out.close();
            }catch(Exception e){
                // Unlike the other methods, a failure closing the output here prints its stack
                // trace.
                e.printStackTrace();
            }
        }
    }
}
