/*
 * Load test that starts a number of threads read from standard input, each generating the same QR
 * code over and over. Every five seconds it prints the total generated and the rate over the last
 * interval. A static counter and a static run flag link the workers to the reporting loop.
 */
package cn.com.brivotia.netsign.test;

import cn.com.brivotia.netsign.base.BarCodeParameters;
import cn.com.brivotia.netsign.base.processors.util.BarCodeUtil;

import java.math.BigInteger;
import java.security.MessageDigest;

public class TestBarCode implements Runnable
{
    public static long t = 0L;

    private synchronized void addCount()
    {
        t++;
    }
    protected void finalize(){
        isrun=false;
        try{
            Thread.sleep(1000);
        }catch(Exception ex){};
    }
    public static boolean isrun = true;
    public static String msgStr = "";
    public static byte[] msgBs = null;

    public static void main(String args[]) throws Exception
    {
    	testXN();
    }
    
    public static void testXN() throws Exception
    {
        byte[] bs = new byte[10];
        System.out.print("How many threads:");
        // Reads at most ten bytes. Typing 8 and Enter leaves '8', a newline and zero bytes, which
        // the trim below strips before parsing, giving 8. Non-digit input makes parseInt throw.
        System.in.read(bs);
        MessageDigest md = MessageDigest.getInstance("SHA1");
        byte[] digest = md.digest("11111111".getBytes());
        // A negative first byte would make BigInteger read the digest as negative, so a zero byte
        // is prepended to keep the value positive and its decimal string free of a minus sign.
        if (digest[0] < 0)
        {
            byte[] tmp = new byte[digest.length + 1];
            tmp[0] = 0;
            System.arraycopy(digest, 0, tmp, 1, digest.length);
            digest = tmp;
        }
        BigInteger bi = new BigInteger(digest);
        msgStr = bi.toString();
        msgBs = "11111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111"
                .getBytes();

        int threadCount = Integer.parseInt(new String(bs).trim());
        for (int i = 0; i < threadCount; i++)
        {
            Thread t = new Thread(new TestBarCode());
            t.start();
        }
        long previous = 0L;
        for (int i = 1; true; i++)
        {
            try
            {
                Thread.sleep(5000);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            };
            long current = TestBarCode.t;
            long x = current - previous;
            System.out.println(TestBarCode.t + " tasks in " + 5 * i
                    + " seconds.");
            // Integer division over the five-second interval; for example, 1234 new tasks gives
            // 246 per second.
            System.out.println(x / 5 + " tasks per second.");
            previous = current;
        }
    }

    public void run()
    {
        // Workers loop until the static flag is cleared. A failed generation is printed, and the
        // loop goes on without counting it.
        while (isrun)
        {
            try
            {
                testQRCode();
                addCount();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * These four variants encode the decimal digest string with image format 0, while the PDF417
     * and QR variants encode the byte payload. Run calls only the QR one.
     */
    public static void testCode39() throws Exception
    {
        BarCodeParameters bcp = new BarCodeParameters();
        bcp.setImageFormat(0);
        BarCodeUtil.genBarcde39(bcp, msgStr, true, 2.0f, true);
    }

    public static void testCode128() throws Exception
    {
        BarCodeParameters bcp = new BarCodeParameters();
        bcp.setImageFormat(0);
        BarCodeUtil.genBarcde128(bcp, msgStr);
    }

    public static void testCode25() throws Exception
    {
        BarCodeParameters bcp = new BarCodeParameters();
        bcp.setImageFormat(0);
        BarCodeUtil.genBarcdeInter25(bcp, msgStr, true, 2.0f);
    }

    public static void testCodabar() throws Exception
    {
        BarCodeParameters bcp = new BarCodeParameters();
        bcp.setImageFormat(0);
        BarCodeUtil.genBarcdeCodabar(bcp, msgStr, false, 2.0f, true);
    }

    public static void testPDF417() throws Exception
    {
        BarCodeUtil.genBarcdePDF417(msgBs, true, 3, 0.0f, 0.0f, 0);
    }

    public static void testQRCode() throws Exception
    {
        BarCodeUtil.genBarcdeQRCode(msgBs, 0, 0, 0, 0);
    }
}
