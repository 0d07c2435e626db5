package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

public class Utils {
    /**
     * One shared Date is mutated by getNow(), so callers must not keep or modify the returned
     * instance and concurrent callers see each other's updates.
     */
    private static Date now = new Date();

    public static final int CERTIFICATE_TYPE_SM2 = 1;
    public static final int CERTIFICATE_TYPE_OTHER = 99;

    /**
     * Big-endian encoding, e.g. 258 gives {0, 0, 1, 2}; generateInt reverses it.
     */
    public static byte[] generateBytes(int i) {
        byte[] r = new byte[4];
        r[0] = (byte) (i >> 24);
        r[1] = (byte) (i >> 16);
        r[2] = (byte) (i >> 8);
        r[3] = (byte) (i >> 0);
        return r;
    }

    /**
     * Needs at least four bytes and reads only the first four; the masks stop sign extension, so
     * {0, 0, 1, 2} gives 258.
     */
    public static int generateInt(byte[] bytes){
        int b0 = bytes[0] & 0xff;
        int b1 = bytes[1] & 0xff;
        int b2 = bytes[2] & 0xff;
        int b3 = bytes[3] & 0xff;
        return (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0);
    }

    public static Date getNow(){
        now.setTime(System.currentTimeMillis());
        return now;
    }

	public static byte[] getOSCCApucID(int type, Object[] paras) {
		// Only a null paras yields an ID; type is ignored.
		if(paras == null)//TODO 其他ID
				return ExtendedConfig.getSM3pucID();
		return null;
	}

    /**
     * 获取证书类型。
     * @param cert X509Certificate
     * @return int 1表示SM2证书（取公钥出错时也返回1），99表示其他证书。
     */
    public static int getCertType(X509Certificate cert){
		try {
			PublicKey pubk = cert.getPublicKey();
			// Any key class other than JCESM2PublicKey counts as non-SM2, while a failure to read
			// the key is treated as SM2.
			if (!(pubk instanceof JCESM2PublicKey)) {
				return Utils.CERTIFICATE_TYPE_OTHER;
			}
			return Utils.CERTIFICATE_TYPE_SM2;
		} catch (Exception ex) {
		}
		return Utils.CERTIFICATE_TYPE_SM2;
    }

    public static void main(String[] args){
        byte[] bs = generateBytes(1921394728);
        BigInteger bi = new BigInteger(bs);
        System.out.println(bi);
    }
}
