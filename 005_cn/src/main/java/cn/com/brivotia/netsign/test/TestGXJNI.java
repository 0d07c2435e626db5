/*
 * Exercises signing-server calls by hand: main runs a raw-verify check, and the other public
 * static methods test a multi-part digital envelope round trip, an asymmetric encrypt/decrypt
 * round trip and symmetric encryption of PIN blocks. Each test opens its own agent connection and
 * mostly prints the agent's return code or error message on failure. Exceptions are caught so that
 * later steps still run. testCUPMultiEnvelopeDecrypt_02 relies on makeTestPinBlockCrypto, which in
 * turn uses PinBlockUtil, for the encrypted PIN blocks in its first sensitive-information entry.
 */
package cn.com.brivotia.netsign.test;

import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.agent.UpkiAgent;
import cn.com.brivotia.netsign.agent.UpkiResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.pojo.param.SensitiveInformation;

import java.util.Random;

public class TestGXJNI {


    public static void main(String[] args) throws NetSignAgentException {
        testAttachedSign();
    }

    // 对原文做rawVerify并输出返回码
    private static void testAttachedSign() throws NetSignAgentException {
        PBCAgent2G agent = new PBCAgent2G();
        agent.openSignServer("10.20.88.224", "20002", "111");
        String plain = "hihoihh";
        String dn = "001";
        // rawVerify receives the same text both as bytes and as a string; the outcome is only
        // printed, never checked.
        agent.rawVerify(plain.getBytes(), plain, dn);
        System.out.println("getReturnCode: " + agent.getReturnCode());
    }

    public static void testCUPMultiEnvelopeDecrypt_02(String strs, String modeAndPadding) {
        PBCAgent2G agent = new PBCAgent2G();
        agent.openSignServer("10.20.85.19", "20002", "");
        System.out.println("样例解密刷脸支付数字信封，对称加密算法为SM4/AES，填充模式为CBC/CFB/OFB");
        System.out.println(strs);
        System.out.println(modeAndPadding);
        String dn = "C=cn,O=Sample Org Alpha,CN=R018normal";


        // strs must hold a key label and a key type separated by '&'. Without '&', split[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] split = strs.split("&");
        String keyLable = split[0];
        String keyType = split[1];
        // The same IV is used to encrypt the PIN blocks, in both sensitive-information entries and
        // in setPinInfo, so every step sees matching parameters.
        byte[] iv = Utils.getRandomString(16).getBytes();

        SensitiveInformation[] siArr = new SensitiveInformation[2];

        // This is null when the decrypted PIN blocks do not match, and si1 is then built with null
        // data.
        byte[][] pinblockCrypto = makeTestPinBlockCrypto(agent, keyLable, iv, modeAndPadding);
        String cardNum = Utils.getRandomString(8);
        String newCardNum = Utils.getRandomString(8);
        String pinOut = "16";
        // The key type and the mode string are joined with no separator, in that order.
        String eAlgAndMod = keyType + modeAndPadding;
        SensitiveInformation si1 = new SensitiveInformation(pinblockCrypto, eAlgAndMod, iv);
        si1.setDataType(1);
        si1.setPinInfo(keyLable, modeAndPadding, iv);
        si1.setCardNum(cardNum, newCardNum);
        si1.setPinOut(pinOut);
        siArr[0] = si1;
        // The second entry carries two random strings as its payload and shares the algorithm
        // string and IV with the first.
        SensitiveInformation si2 = new SensitiveInformation(new byte[][]{Utils.getRandomString(16).getBytes(), Utils.getRandomString(16).getBytes()}, eAlgAndMod, iv);
        siArr[1] = si2;
        // 加密 卡号 新卡号 pinOut(pin块格式) pin 输出格式
        String[] crypto = new String[0];
        try {
            //开加密
            crypto = agent.CUPMultiEnvelopeEncrypt(dn, siArr);
            // Success for this agent is return code 1; a null result or any other code exits the
            // JVM with status -1. If the call throws instead, crypto stays empty and crypto[1]
            // below throws, which the second catch reports.
            if (crypto == null || agent.getReturnCode() != 1) {
                System.out.println("样例制作刷脸支付数字信封失败" + agent.getReturnCode() + agent.getErrorMsg());
                System.exit(-1);
            }
        } catch (Exception e) {
            System.out.println("样例制作刷脸支付数字信封失败" + e.getMessage());
        }

        try {
            //换加密信息
            si1.setInfo(new byte[][]{Base64.decode(crypto[1]), Base64.decode(crypto[2])});
            // PIN info and data type are set again on si1 after its data has been replaced.
            si1.setPinInfo(keyLable, modeAndPadding, iv);
            si1.setDataType(1);
            si2.setInfo(new byte[][]{Base64.decode(crypto[3]), Base64.decode(crypto[4])});

            //开解密
            byte[][] dec = agent.CUPMultiEnvelopeDecrypt(dn, crypto[0], siArr);
            if (dec == null || agent.getReturnCode() != 1) {
                System.out.println("样例解密刷脸支付数字信封失败" + agent.getReturnCode() + agent.getErrorMsg());
            }
        } catch (Exception e) {
            System.out.println("样例解密刷脸支付数字信封失败" + e.getMessage());
        }
    }

    public static void testUmSymmkeyDecrypt() throws NetSignAgentException {
        String str = "00b71e75af81%MIICYTCCAgWgAwIBAgIGALceda+BMAwGCCqBHM9VAYN1BQAwUTELMAkGA1UEBhMCY24xKTAnBgNVBAoMIElORk9TRUMgVGVjaG5vbG9naWVzIFNNMklEX1NVQkNBMRcwFQYDVQQDDA5hcHBTTTJJRF9TVUJDQTAeFw0xODA1MDMwNTU2NTBaFw0yNjA0MTkwNzE2NTBaMFIxCzAJBgNVBAYTAmNuMSEwHwYDVQQKDBhJTkZPU0VDIFRlY2hub2xvZ2llcyBSU0ExIDAeBgNVBAMMF1MwMTlAU2JhbmtpZHR3bzhAMDAwMDMzMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEmiG9qH5XB+rAccpw3WEUR2BVpHMHFGfO3mhlXDEvAUIByzMCpT7otboB4ThAgsogZzLyaAGZmAguNpqCtRpdL6OBxTCBwjAfBgNVHSMEGDAWgBRQlLwbc3s6aiWtLrw91rqo+4hB9DAJBgNVHRMEAjAAMGgGA1UdHwRhMF8wXaBboFmkVzBVMQ0wCwYDVQQDDARjcmwzMQwwCgYDVQQLDANjcmwxKTAnBgNVBAoMIElORk9TRUMgVGVjaG5vbG9naWVzIFNNMklEX1NVQkNBMQswCQYDVQQGEwJjbjALBgNVHQ8EBAMCB4AwHQYDVR0OBBYEFDE4jyv/5ZizZBtP5PMz9miGGskGMAwGCCqBHM9VAYN1BQADSAAwRQIgVUnXi25Aevs+YzWl9LA9Xqa7Hvrqm8ITHXyl0po1WSMCIQCV65xLtuc785e0Qf5BpfCIiILTmbYYIlNBkCOVRt8tWQ==";
        System.out.println("Test UnsymmDecrypt SN Normal");

        UpkiAgent agent = new UpkiAgent();
        agent.openSignServer("10.20.85.19", "20002", "", false, 0);

        // The string holds a serial number and a Base64 certificate separated by '%'.
        String[] split = str.split("%");
        String SN = split[0];
        String base64Cert = split[1];

        // The plaintext is 60 random decimal digits from the local getRandomString.
        byte[] pOrgData = getRandomString(60).getBytes();

        UpkiResult upkiResult = null;
        UpkiResult upkiResult1 = null;
        String crypto = null;
        try {
            upkiResult = agent.unsymmEncrypt(SN, pOrgData, base64Cert);
            // For UpkiAgent success is return code 0, unlike the 1 checked for PBCAgent2G.
            if (upkiResult == null || upkiResult.getReturnCode() != 0) {
                System.out.println("非对称加密失败：" + (upkiResult == null ? null : upkiResult.getReturnCode()));
            }
        } catch (Exception e) {
            System.out.println("非对称加密失败：" + (upkiResult == null ? null : upkiResult.getReturnCode()) + e.getMessage());
        }

        try {
            // The ciphertext is read from the result map under "str_content". If encryption
            // returned null, the NullPointerException here is caught and printed with a null code.
            crypto = upkiResult.getResults().get("str_content").toString();
            upkiResult1 = agent.unsymmDecrypt(SN, crypto);
            if (upkiResult1 == null || upkiResult1.getReturnCode() != 0) {
                System.out.println("非对称解密失败：" + (upkiResult1 == null ? null : upkiResult1.getReturnCode()));
            }
        } catch (Exception e) {
            System.out.println("非对称解密失败：" + (upkiResult1 == null ? null : upkiResult1.getReturnCode()) + e.getMessage());
        }
    }

    /**
     * Every character is drawn from the ten digits, so the result is all decimal digits, and
     * length 0 gives an empty string. A new Random is created on each call.
     */
    public static String getRandomString(int length) {
        String str = "1234567890";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(10);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Round-trips two PIN blocks through symmEncrypt and symmDecrypt with the same key label, IV
     * and mode. It returns the first element of each ciphertext only when both decrypted blocks
     * equal the originals in hex, and null otherwise.
     */
    public static byte[][] makeTestPinBlockCrypto(PBCAgent2G agent, String symmKeyLable, byte[] iv, String pinModePadding) {//算法模式填充方式测试
        String account = Utils.getRandomString(10);
        String pin01 = Utils.getRandomString(10);
        String pin02 = Utils.getRandomString(10);


        // Both blocks use size 16. A 10-digit PIN gives "0a", then the 10 digits, then 20 F, which
        // is 32 hex characters or 16 bytes, XOR-ed with a 16-byte account field.
        byte[] pinblock8 = PinBlockUtil.makePinBlockPlain(account, pin01, 16);
        byte[] pinblock16 = PinBlockUtil.makePinBlockPlain(account, pin02, 16);
        byte[][] encPinBlock8 = new byte[0][];
        byte[][] encPinBlock16 = new byte[0][];
        try {
            encPinBlock8 = agent.symmEncrypt(pinblock8, symmKeyLable, iv, pinModePadding);
            encPinBlock16 = agent.symmEncrypt(pinblock16, symmKeyLable, iv, pinModePadding);
            // The return code is checked once, after the second call, so it reflects only that
            // call.
            if (agent.getReturnCode() != 1) {
                System.out.println("加密pinblock失败" + agent.getReturnCode() + agent.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] decPinBlock8 = new byte[0];
        byte[] decPinBlock16 = new byte[0];
        try {
            // If encryption threw, encPinBlock8 is still empty and [0] throws
            // ArrayIndexOutOfBoundsException, which is caught here. The decrypted arrays then stay
            // empty, the comparison fails and the method returns null.
            decPinBlock8 = agent.symmDecrypt(encPinBlock8[0], symmKeyLable, iv, pinModePadding);
            decPinBlock16 = agent.symmDecrypt(encPinBlock16[0], symmKeyLable, iv, pinModePadding);
            if (agent.getReturnCode() != 1) {
                System.out.println("解密pinblock失败" + agent.getReturnCode() + agent.getErrorMsg());
            }
        } catch (Exception e) {
            System.out.println("解密pinblock失败" + e.getMessage());
        }
        if (!(Utils.toHexString(pinblock8).equals(Utils.toHexString(decPinBlock8)) &&
                Utils.toHexString(pinblock16).equals(Utils.toHexString(decPinBlock16)))) {
            return (byte[][]) null;
        }
        return new byte[][]{encPinBlock8[0], encPinBlock16[0]};
    }
}
