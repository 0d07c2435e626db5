/*
 * Converts between bytes and hex, XORs byte arrays, builds and reads PIN blocks from an account
 * number and PIN, and formats certificate request extension fields into a JSON string.
 * makePinBlockPlain and extractPin both use makePan to derive a 16-digit PAN string from the
 * account. Both convert hex strings with hex2Binary before XOR-ing equal-length byte arrays.
 * formatHLJCAExtendData passes its list and integer inputs through parseExtend and
 * parseJsonString, and adds only non-empty results to one JsonObject.
 */
package cn.com.brivotia.netsign.agent.util;

import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonValue;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.netsign.json.JsonValueString;
import cn.com.brivotia.netsign.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {

    /**
     * Each byte becomes exactly two uppercase hex digits, zero-padded, so the output is twice the
     * input length; {0x0A, (byte)0xFF} gives "0AFF".
     */
    public static String byte2Hex(byte[] buffer)
    {
        StringBuffer h = new StringBuffer();
        for (int i = 0; i < buffer.length; i++)
        {
            String temp = Integer.toHexString(buffer[i] & 0xFF).toUpperCase();
            if (temp.length() == 1)
            {
                temp = "0" + temp;
            }
            h.append(temp);
        }
        return h.toString();

    }
    
    /**
     * Parses consecutive digit pairs; an odd trailing character is dropped because the buffer
     * holds length/2 bytes, so "0A1" gives {0x0A}. Any failure, such as a non-hex pair or a null
     * input, is caught and returned as null.
     */
    public static byte[] hex2Binary(String strIn)
    {
        try
        {
            byte[] buffer = new byte[strIn.length() / 2];
            for (int i = 0; i < buffer.length; i++)
            {
                String sIntegerOne = strIn.substring(2 * i, 2 * i + 2);
                buffer[i] = (byte) ((byte) Integer.parseInt(sIntegerOne, 16) & 0xFF);
            }
            return buffer;
        }
        catch (Exception e)
        {
            return null;
        }

    }
    
    /**
     * XORs the two arrays byte by byte; arrays of different lengths throw RuntimeException rather
     * than being truncated.
     */
    public static byte[] xor(byte[] buf1, byte[] buf2) {//异或
		if (buf1.length != buf2.length) {
			throw new RuntimeException("xor error : length of tow byte array not same");
		}
		byte[] result = new byte[buf1.length];
		for (int i = 0; i < buf1.length; i++) {
			int value1 = buf1[i] & 0xFF;
			int value2 = buf2[i] & 0xFF;
			result[i] = (byte) ((value1 ^ value2) & 0xFF);
		}
		return result;
	}
	
	/**
	 * Drops the last character, then keeps at most the 12 rightmost of what remains;
	 * "6222021234567890123" gives "123456789012". An empty input makes the first substring throw.
	 */
	public static String formatPAN(String pan) {
		pan = pan.substring(0, pan.length() - 1);
		pan = pan.substring(Math.max(0, pan.length() - 12), pan.length());
		return pan;
	}
	
	/**
	 * Reverses makePinBlockPlain: XOR with the same PAN recovers "0", the length, the PIN and the
	 * F padding. The PAN is always 8 bytes, so a block of any other size is reported on standard
	 * output and yields an empty string.
	 */
	public static String extractPin(byte[] pinBlock, String account) {
		String pan = makePan(account);
		byte[] bytePan = hex2Binary(pan);
		if (bytePan.length != pinBlock.length) {
			System.out.print("invalid pinBlock size:");
			System.out.println(pinBlock.length);
			return "";
		}
		byte[] pinRes = xor(bytePan, pinBlock);
		String pinResHex = byte2Hex(pinRes);
		// The second hex digit holds the PIN length, so "041234FFFFFFFFFF" reads length 4 and
		// returns "1234".
		int size = Integer.parseInt(pinResHex.substring(1, 2));

		String pin = pinResHex.substring(2, 2 + size);
		return pin;
	}
	
	/**
	 * Writes "0", the PIN length and the PIN, then pads with F to 16 hex digits before XOR-ing
	 * with the PAN bytes; PIN "1234" with PAN "0000123456789012" starts from "041234FFFFFFFFFF".
	 */
	public static byte[] makePinBlockPlain(String account, String pin) {
		StringBuffer sb = new StringBuffer("");
		sb.append("0").append(pin.length()).append(pin);
		int fillSize = 16 - sb.length();
		for (int i = 0; i < fillSize; i++) {
			sb.append("F");
		}
		String pan = makePan(account);
		// makePan returns 16 digits, so this length check fails only when the PIN string exceeds
		// 16 digits and null is returned; the XOR below runs only when both strings have equal length.
		if (sb.length() != pan.length()) {
			System.out.print("makePinBlockPlain failed course pin size:");
			System.out.println(sb.length());
			return null;
		}
		return xor(hex2Binary(sb.toString()), hex2Binary(pan));
	}

	/**
	 * Left-pads the formatted account with zeros to exactly 16 digits.
	 */
	private static String makePan(String account) {
		// formatPAN yields at most 12 digits, so at least four zeros are always prepended here.
		String pan = formatPAN(account);
		int leftSize = 16 - pan.length();
		if (leftSize > 0) {
			StringBuffer b = new StringBuffer("");
			for (int i = 0; i < leftSize; i++) {
				b.append("0");
			}
			b.append(pan);
			pan = b.toString();
		}
		return pan;
	}

    /**
     * 根据入参解析符合要求的证书扩展或用户扩展。
     * @param extend {"extId,extOid,extValue","extType,extContent"};否则返回null
     */
    private static JsonValueArray parseExtend(List extend){
        // A list that DataUtils.isEmpty reports as empty produces null rather than an empty array.
        if (DataUtils.isEmpty(extend)) {
            return  null;
        }
        List<JsonValue> listCert = new ArrayList<JsonValue>();
        for (int i = 0; i < extend.size(); i++) {
            String extendItem = (String)extend.get(i);
            String value = "";
            // Three comma parts become "extId:a,extOid:b,extValue:c" and two become
            // "extType:a,extContent:b"; any other count discards every item by returning null.
            // String.split drops trailing empty parts, so "a,b," counts as two.
            String[] items = extendItem.split(",");
            if(items.length == 3){
                String extId = new StringBuffer().append("extId:").append(items[0]).toString();
                String extOid = new StringBuffer().append("extOid:").append(items[1]).toString();
                String extValue = new StringBuffer().append("extValue:").append(items[2]).toString();
                value = new StringBuffer().append(extId).append(",").append(extOid).append(",").append(extValue).toString();
            }else if(items.length == 2){
                String extType = new StringBuffer().append("extType:").append(items[0]).toString();
                String extContent = new StringBuffer().append("extContent:").append(items[1]).toString();
                value = new StringBuffer().append(extType).append(",").append(extContent).toString();
            }else{
                return null;
            }
            JsonValue jsonValueStr = new JsonValueString();
            ((JsonValueString)jsonValueStr).setValue(value);
            listCert.add(jsonValueStr);
        }
        return new JsonValueArray(listCert);
    }

    /**
     * 将hljca扩展属性字段格式化成可识别的json串
     */
    public static String formatHLJCAExtendData(Integer symmAlg,Integer templateId,Integer operatorId,List certExtend,List userExtend){
        // Adds the keys symmAlgo, templateID, operatorId, certExtend and relatedInfoExt, each only
        // when putValue accepts its value.
        JsonObject jsonObject = new JsonObject();
        //解析证书扩展和用户扩展
        JsonValueArray certExtendArray = parseExtend(certExtend);
        JsonValueArray userExtendArray = parseExtend(userExtend);

        //解析对称算法、模板编号和操作人员编号
        JsonValueString jsonValueSymmAlg = parseJsonString(symmAlg);
        JsonValueString jsonValueTemplateId = parseJsonString(templateId);
        JsonValueString jsonValueOperatorId = parseJsonString(operatorId);

        jsonObject = putValue(jsonObject,"symmAlgo",jsonValueSymmAlg);
        jsonObject = putValue(jsonObject,"templateID",jsonValueTemplateId);
        jsonObject = putValue(jsonObject,"operatorId",jsonValueOperatorId);
        jsonObject = putValue(jsonObject,"certExtend",certExtendArray);
        jsonObject = putValue(jsonObject,"relatedInfoExt",userExtendArray);

        return jsonObject.toJson();
    }
    private static JsonObject putValue(JsonObject jsonObject,String key,JsonValue value){
        // Mutates and returns the same object; a value that DataUtils.isEmpty reports as empty
        // leaves its key out.
        if(!DataUtils.isEmpty(value)){
            jsonObject.put(key,value);
        }
        return jsonObject;
    }

    /**
     * Wraps the integer's decimal text, so 3 becomes "3", or returns null when DataUtils.isEmpty
     * rejects the input.
     */
    private static JsonValueString parseJsonString(Integer symmAlg){
        if(!DataUtils.isEmpty(symmAlg)){
            JsonValueString jsonValue = new JsonValueString();
            jsonValue.setValue(String.valueOf(symmAlg));
            return jsonValue;
        }
        return null;
    }
}
