package cn.com.brivotia.netsign.base.wanglian;

import cn.com.brivotia.netsign.base.util.Utils;

public class WangLianUtil {

    public static String getSymmAlg(byte[] env) {
        byte split = "|".getBytes()[0];
        if (env[1] == split) {
            if (env[0] == 1 || env[0] == 49) {
                return "AES";
            } else if (env[0] == 2 || env[0] == 50) {
                return "SM4";
            }
        }
        if (env[2] == split) {
            if (env[1] == 49) {
                return "AES";
            } else if (env[1] == 50) {
                return "SM4";
            }
        }
        return null;
    }

    public static byte[] getKeyInPlainEnv(byte[] env, String alg) {
        byte[] algBs = new byte[2];
        System.arraycopy(env, 0, algBs, 0, 2);
        alg = new String(algBs);
        int keyLength;
        if (alg.equals("01"))
            keyLength = 32;
        else
            keyLength = 16;
        byte[] key = new byte[keyLength];
        // 跳过2字节算法标识和1字节分隔符
        System.arraycopy(env, 3, key, 0, keyLength);
        return key;
    }

    /**
     * 对于WL的Hex编码的密钥信封，获取其中"|"之后的密钥部分
     */
    public static byte[] getKeyInHexPlainEnv(byte[] env) {
        byte[] algBs = new byte[2];
        System.arraycopy(env, 0, algBs, 0, 2);
        String envKeyHex = new String(env);
        int index = envKeyHex.indexOf("|");
        byte[] realKey = Utils.hex2byte(new String(env).substring(index + 1));
        return realKey;
    }

    public static String parsePscsAlg(byte[] env) {
        byte split = "|".getBytes()[0];
        String alg = "SM4/ECB";
        String padding = "/PKCS7Padding";
        if (env[1] == split) {
            alg = parseAlg(alg, env[0]);
            return alg + padding;
        }
        if (env[2] == split) {
            alg = parseAlg(alg, env[1]);
        }
        return alg + padding;
    }

    private static String parseAlg(String alg, byte b) {
        switch (b) {
            case 1:
            case 49:
                alg = "AES/ECB";
                break;
            case 2:
            case 50:
                alg = "SM4/ECB";
                break;
            case 3:
            case 51:
                alg = "SM4/CBC";
                break;
        }
        return alg;
    }
}
