/*
 * Runs an attached-signature request against a signing service, either through the agent API or as
 * a raw socket exchange. main calls init and then test. init loads netsignagent.properties from
 * the working directory into a PropertyResourceBundle and passes it to NetSignAgent.initialize.
 * test then calls attachedSignature and prints the Base64 signed text from the result. socketSend
 * skips the agent: it writes a fixed, Base64-decoded request straight to a TCP endpoint and logs
 * each chunk that comes back until the stream ends.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.PropertyResourceBundle;

public class TestAttachedSign
{
    /**
     * Base64 text of a complete prebuilt request message; socketSend decodes it and writes the
     * bytes as they are, so any edit here changes the request sent on the wire.
     */
    private static String attachedsignsocket = "AjAwMDAwMDAwMjE2MwFTMDAwMDAwMDAwMDIxQXR0YWNoZWRTaWduUHJvY2Vzc29yAlMwMDAwMDAwMDAwMDdyZXF1ZXN0BmIwMDAwMDAwMDAwMDEBB0IwMDAwMDAwMDAwMDEACmIwMDAwMDAwMDIwNDgxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0MTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTIzNA1CMDAwMDAwMDAwMDAxAA==";
    public static void main(String[] args) throws Exception
    {
        init();
        test();
    }
    public static void init()
    {
        // Errors opening or parsing the properties file are printed and swallowed, so main still
        // goes on to call test even when initialization failed.
        try{
            FileInputStream in = new FileInputStream("netsignagent.properties");
            PropertyResourceBundle prb = new PropertyResourceBundle(in);
            NetSignAgent.initialize(prb);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void test() throws Exception
    {
        long t=1l;
        int l=0;
            try{
                // Signs the bytes of "11111" with the certificate selected by the subject DN
                // string; the null and false arguments are passed through to the agent as given.
                NetSignResult result = NetSignAgent.attachedSignature("11111".getBytes(), "CN=shandong_test,OU=山东省国家税务局,C=CN", null, false);
                // The key string must match the one under which the agent's result stores the
                // Base64-encoded signature.
                String signed=result.getStringResult("Base64_Signed_Text");
                System.out.println(signed);
                t++;
                if(t%1000==0){
                    System.out.println(t);
                }
            }catch (Exception e){
                e.printStackTrace();
            }	
        try{
            // An interrupted sleep is ignored and the method simply returns.
            Thread.sleep(1000L);}catch (Exception e){}
    }
    public static void socketSend() throws Exception
    {
        InetSocketAddress isa = new InetSocketAddress("192.168.2.150", 40019);
        Socket s = new Socket();
        // connect waits at most 3000 ms to set up the connection; setSoTimeout then limits each
        // blocking read to 30000 ms, so a silent server makes the read loop throw
        // SocketTimeoutException out of this method instead of hanging.
        s.connect(isa, 3000);
        s.setTcpNoDelay(true);
        s.setSoTimeout(30000);
        // Linger enabled with a zero timeout makes close reset the connection at once and discard
        // any unsent data, instead of doing an orderly shutdown.
        s.setSoLinger(true, 0);
        OutputStream out = s.getOutputStream();
        out.write(Base64.decode(attachedsignsocket));
        InputStream in = s.getInputStream();
        byte[] bs = new byte[1024];
        int r = 0;
        // read returns -1 at end of stream, which ends the loop. Each pass logs under a label
        // carrying the byte count and passes the whole 1024-byte buffer. A new buffer is allocated
        // after each log, so for a 300-byte reply the logged array holds those 300 bytes followed
        // by 724 zeros.
        while((r = in.read(bs)) > 0){
            ConsoleLogger.logBinary("return"+r, bs);
            bs = new byte[1024];
        }
        s.close();
    }
}
