/*
 * Builds and reverses PIN blocks by XOR-ing a hex-encoded PIN field with a zero-padded account
 * field of the same byte length. makePinBlockPlain and extractPin both derive the account field
 * through makePan, which trims the account with formatPAN. A round trip therefore only works when
 * the same account is given to both.
 */
package cn.com.brivotia.netsign.test;

import cn.com.brivotia.netsign.base.util.Utils;

public class PinBlockUtil {
    /**
     * 生成PINBLOCK
     * @param account 账号
     * @param pin pin码
     * @param size pinBlock大小，8或16
     * @return
     */
    public static byte[] makePinBlockPlain(String account, String pin, int size) {

        StringBuilder sb = new StringBuilder();
        // The field is "0", one hex digit of PIN length, the PIN digits, then F padding up to
        // size*2 hex characters. For example, pin "1234" with size 8 gives "041234" plus ten F,
        // that is "041234FFFFFFFFFF", which is 8 bytes.
        sb.append("0").append(Integer.toHexString(pin.length())).append(pin);
        int fillSize = size * 2 - sb.length();

        for (int i = 0; i < fillSize; i++) {
            sb.append("F");
        }
        String pan = makePan(account, size);
        return xor(Utils.hexString2ByteArray(sb.toString()), Utils.hexString2ByteArray(pan));
    }

    /**
     * 根据PINBLOCK数据和账号提取原始PIN
     * @param pinBlock 数据
     * @param account 账号
     * @return
     */
    public static String extractPin(byte[] pinBlock,String account){
        //制作出PAN
        String pan = makePan(account, pinBlock.length);
        //将pan转换成byte[]
        byte[] bytePan = Utils.hexString2ByteArray(pan);
        //异或数据块获得Pin信息和填充信息
        byte[] pinRes = xor(bytePan, pinBlock);
        //将PIN信息和填充信息转成字符串
        String pinResHex = Utils.toHexString(pinRes);
        //获得PIN码的长度
        int size = Integer.parseInt(pinResHex.substring(1, 2),16);
        //提取PIN码
        String pin = pinResHex.substring(2, 2 + size);
        return pin;
    }

    /**
     * 制作PAN域
     */
    public static String makePan(String account, int size) {
        // For account "6222021234567890123", formatPAN gives "123456789012". Size 8 then prefixes
        // "0000" to give 16 hex characters (8 bytes), and size 16 prefixes twenty zeros to give
        // 32. Any other size returns the 12-character field unchanged.
        String pan = formatPAN(account);
        if (pan.length() < 12) {
            StringBuilder b = new StringBuilder("");
            for (int i = 0; i < (12 - pan.length()); i++) {
                b.append("0");
            }
            b.append(pan);
            pan = b.toString();
        }

        if (size == 16) {
            pan = "00000000000000000000" + pan;
        } else if (size == 8) {
            pan = "0000" + pan;
        }
        return pan;
    }


    /**
     * Prefixes four zeros only when the formatted PAN is exactly 12 characters, giving 16; shorter
     * values are returned unpadded.
     */
    private static String makePan(String account) {
        String pan = formatPAN(account);
        int leftSize = 16 - pan.length();
        if (leftSize == 4) {
            pan = "0000" + pan;
        }
        return pan;
    }

    /**
     * 异或两个字节数组
     *
     * @param bs1
     * @param bs2
     * @return
     */
    public static byte[] xor(byte[] bs1, byte[] bs2) {
        if (bs1.length != bs2.length) {
            throw new RuntimeException("xor error : length of tow byte array not same");
        }
        byte[] ret = new byte[bs1.length];
        for (int i = 0; i < bs1.length; i++) {
            // Masking with 0xff keeps sign extension out of the result. Arrays of different
            // lengths throw rather than being truncated.
            ret[i] = (byte) (((0xff & bs1[i] ^ 0xff & bs2[i]) & 0xff));
        }
        return ret;
    }


    // 去掉最后一位后取右侧最多12位
    public static String formatPAN(String pan) {
        // An empty input makes substring(0, -1) throw StringIndexOutOfBoundsException.
        pan = pan.substring(0, pan.length() - 1);
        pan = pan.substring(Math.max(0, pan.length() - 12), pan.length());
        return pan;
    }
}
