/*
 * Builds a PIN block by XORing a padded, length-prefixed PIN with a zero-padded timestamp.
 * fillBlockA and fillBlockB each produce blockLen*2 characters, makePinBlock decodes both through
 * b64orHEX2Binary, and xor requires the two results to have equal length.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.agent.util.DataUtil;

public class ZXTimeStampPinBlockProcessor extends PinBlockProcessor {
    @Override
    public byte[] makePinBlock(String timeStamp, byte[] pin, int blockLen) {
        // The byte[] PIN is turned into text with the platform default charset before it is
        // hex-encoded.
        String a = fillBlockA(new String(pin), blockLen);
        String b = fillBlockB(timeStamp, blockLen);
        return xor(b64orHEX2Binary(a), b64orHEX2Binary(b));
    }

    /**
     * 填写固定的pin block
     *
     * @param pin    pin的明文
     * @param blockLen pin block的字节长度
     */
    @Override
    public String fillBlockA(String pin, int blockLen) {
        int pinLen = pin.length();
        String lenStr = String.valueOf(pinLen);
        // A two-digit length prefix is used, so PIN "1234" becomes "041234", whose six characters
        // hex-encode to 12 digits. With blockLen 8 the loop then adds 4 "F"s to reach 16.
        if (lenStr.length() == 1) lenStr = "0" + lenStr;
        pin = lenStr + pin;
        String s = DataUtil.byte2Hex(pin.getBytes());
        StringBuilder builder = new StringBuilder(blockLen * 2);
        builder.append(s);
        // If the hex text is already longer than blockLen*2, no padding is added, and the decoded
        // block A will be longer than block B.
        for (int i = 0, size = blockLen * 2 - s.length(); i < size; i++) {
            builder.append("F");
        }
        return builder.toString();
    }

    /**
     * 填写时间戳
     *
     * @param stamp   当前的时间戳
     * @param blockLen pin block的字节长度
     */
    @Override
    public String fillBlockB(String stamp, int blockLen) {
        StringBuilder builder = new StringBuilder(blockLen * 2);
        // The stamp is left-padded with '0'. For example, "123456" with blockLen 8 gets 10 zeros,
        // giving 16 characters.
        for (int i = 0, size = blockLen * 2 - stamp.length(); i < size; i++) {
            builder.append("0");
        }
        builder.append(stamp);
        return builder.toString();
    }
}
