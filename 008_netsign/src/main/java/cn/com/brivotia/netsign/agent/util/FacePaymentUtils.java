/*
 * Constants for face-payment PIN handling: a block mode name, three secret index numbers, key
 * names for encrypted data and for padded or unpadded data, and the GBK charset used for
 * encryption and decryption.
 */
package cn.com.brivotia.netsign.agent.util;

public class FacePaymentUtils {

	public final static String ECB = "ECB";
	public final static int PINCRYPTO_SECRET_INDEX = 1;//pinCrypto密码下标
	public final static int NOPADDING_SECRET_INDEX = 2;//无填充密码下标
	public final static int PADDING_SECRET_INDEX = 3;//填充密码下标
	
	public final static String ENC_KEY = "encKey";//pinCrypto加密pin 密钥
	public final static String ENC_PIN = "encPin";//pinCrypto加密后数据
	
	public final static String NO_PADDING_DATA = "noPaddingData";//无填充的数据
	public final static String PADDING_DATA = "paddingData";//填充的数据
    public final static String NO_PADDING_PLAIN_TEXT="noPaddingPlainText";//无填充的明文数据
    public final static String PADDING_DATA_PLAIN_TEXT="paddingPlainText";//填充的明文数据
    public final static String Encoding = "GBK";//加解密编码

}
