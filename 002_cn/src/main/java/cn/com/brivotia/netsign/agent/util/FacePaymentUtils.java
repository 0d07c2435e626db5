/*
 * Holds shared constants only: two integer indexes, six string keys for key, PIN, padded and
 * unpadded data and plaintext, a block-mode name "ECB" and the charset name "GBK".
 */
package cn.com.brivotia.netsign.agent.util;

public class FacePaymentUtils {

	public static final int NOPADDING_SECRET_INDEX = 2;
	public static final int PADDING_SECRET_INDEX = 3;
	
    public static final String ENC_KEY = "encKey";
    public static final String ENC_PIN = "encPin";
    public static final String NO_PADDING_DATA = "noPaddingData";
    public static final String PADDING_DATA = "paddingData";
    public static final String NO_PADDING_PLAIN_TEXT = "noPaddingPlainText";
    public static final String PADDING_DATA_PLAIN_TEXT = "paddingPlainText";

    public static final String ECB = "ECB";
    public static final String Encoding = "GBK";

}
