/*
 * Builds the parameters for a chain of cipher operations: input data plus parallel lists of
 * operation code, type, algorithm, IV and extra value. String lists hold text items, each followed
 * by a comma. Byte lists are one array holding a four-byte group count, then each group's bytes
 * preceded by a four-byte length. Both addStep overloads that take a type and value append to all
 * five lists, so entries line up by position, while the single-item add methods extend one list
 * only. The operation and extra-data type constants are the decimal numbers written into step and
 * type.
 */
package cn.com.brivotia.netsign.pojo.param;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

public class InfosecCipherControl {

    //数据分隔符
    public static final String OUT = ";";

    //算法分隔符
    public static final String IN = ",";

    //密码运算控制信息
    public static final byte DO_NOTHING = 0;
    public static final byte GENERATE_KEY = 1;
    public static final byte DIGEST = 2;
    public static final byte SYMM_ENC = 3;
    public static final byte SYMM_DEC = 4;
    public static final byte PUBLIC_KEY_ENC = 5;
    public static final byte PRIVATE_KEY_DEC = 6;
    public static final byte PIN_BLOCK_TRANSFER = 7;
    public static final byte XOR = 10;
    public static final byte PIN_BLOCK_WITH_PIN = 11;
    public static final byte BASE64 = 12;
    public static final byte HEX = 13;

    //附加数据类型
    public static final byte TYPE_LABEL = 0;
    public static final byte TYPE_KEY = 1;
    public static final byte TYPE_REF = 2;
    public static final byte TYPE_PIN_2_PIN_BLOCK = 3;
    public static final byte TYPE_PIN_BLOCK_2_PIN = 4;

    private byte[] data;

    private byte[] srcType;

    private String step;

    private String alg;

    private byte[] iv;

    private String type;

    private byte[] value;

    public InfosecCipherControl(){ }

    public InfosecCipherControl(byte[][] data){
        // The array form goes through NetSignAgentUtil.catText4TransValue, and setData applies the
        // same conversion to a one-element array.
        this.data = NetSignAgentUtil.catText4TransValue(data);
    }

    public InfosecCipherControl(byte[] data,String step, String alg, byte[] iv, String type, byte[] value) {
        // Stores the arguments unchanged, and unlike the add methods adds no separators or group
        // headers.
        this.data = data;
        this.step = step;
        this.alg = alg;
        this.iv = iv;
        this.type = type;
        this.value = value;
    }

    public InfosecCipherControl addData(byte[] data){
        // Appends data as a new length-prefixed group.
        this.data = append(this.data,data);
        return this;
    }

    public InfosecCipherControl addStep(byte step,byte type, byte[] value){
    	// Concatenating with "" writes the byte in decimal, so SYMM_ENC gives "3".
    	this.step = append(this.step, step+"");
    	this.type = append(this.type, type+"");
    	this.value = append(this.value, value);
    	// An empty alg item and an empty IV group are still added so that alg and iv keep one
    	// entry per step. After addStep(SYMM_ENC, TYPE_KEY, k) on a new object, step is "3,", type
    	// is "1," and alg is ",".
    	alg = append(alg, "");
    	iv = append(iv, new byte[0]);
        return this;
    }

    public InfosecCipherControl addStep(byte step,byte type, byte[] value, String alg, byte[] iv){
    	this.step = append(this.step, step+"");
    	this.type = append(this.type, type+"");
    	this.value = append(this.value, value);
    	this.alg = append(this.alg, alg);
    	this.iv = append(this.iv, iv);
        return this;
    }

    public InfosecCipherControl addStep(byte step){
    	// Only step grows, so type, value, alg and iv must be added separately to stay aligned.
    	this.step = append(this.step, step+"");
        return this;
    }

    public InfosecCipherControl addAlg(String alg){
    	this.alg = append(this.alg, alg);
        return this;
    }

    public InfosecCipherControl setIv(byte[] iv){
    	// Replaces iv outright, unlike addIv, so the group header is whatever the caller passes.
    	this.iv = iv;
        return this;
    }

    public InfosecCipherControl addIv(byte[] iv){
    	this.iv = append(this.iv, iv);
        return this;
    }

    public InfosecCipherControl addType(byte type){
    	this.type = append(this.type, type+"");
        return this;
    }

    public InfosecCipherControl addTypeInStep(int type){
    	// Merges the extra type into the last type item, so "1," becomes "1:5," for
    	// addTypeInStep(5).
    	this.type = insert(this.type, ""+type);
        return this;
    }

    /**
     * Discards earlier type entries and leaves one entry followed by the separator.
     */
    public InfosecCipherControl setType(byte type){
    	// For example, setType(TYPE_REF) leaves type as "2,".
    	this.type = append(null, type+"");
        return this;
    }

    public InfosecCipherControl addValue(byte[] value){
        this.value = append(this.value, value);
        return this;
    }

    private static String append(String src,String add){
        return append(src, add, IN);
    }

    private static String append(String src,String add,String sep){
    	// A null add becomes an empty item, so the separator is still written and positions stay
    	// aligned. For example, append("3,", "4") gives "3,4,".
    	add = (add==null)?"":add;
        StringBuffer buf = new StringBuffer(8);
        if(src==null){
            src = "";
        }
        buf.append(src).append(add).append(sep);
        return buf.toString();
    }

    // 去掉末尾的分隔符，以":"把附加值并入当前步骤
    private static String insert(String src,String add){
    	add = (add==null)?"":add;
        StringBuffer buf = new StringBuffer(8);
        if(src==null){
            src = "";
        }
        int len = src.length();
        // Strips the last character only when the length is above 1, so a src of "," is kept whole
        // and adding 5 gives ",:5,". A null or empty src gives ":5,".
        if(len>1){
            src = src.substring(0, len-1);
        }
        buf.append(src).append(":").append(add).append(",");
        return buf.toString();
    }

    /**
     * 前4字节为分组数，之后每组为4字节长度加内容
     */
    public static byte[] append(byte[] src,byte[] add){
    	// A null add becomes a zero-length group that still carries its length field.
    	add = (add==null)?new byte[0]:add;
    	final int WIDTH = 4;
        // A null or empty src starts from a new four-byte header of zeros.
        if(src==null || src.length==0){
            src = new byte[WIDTH];
        }
        int srcLen = src.length;
        int addLen = add.length;
        byte[] count = new byte[WIDTH];
        System.arraycopy(src, 0, count, 0, WIDTH);
        // Reads the count from the first four bytes and adds one. It writes the new count back
        // into src itself, so the caller's array changes in place as well as in the result.
        int currentGroup = NetSignAgentUtil.byte2int(count) + 1;
        System.arraycopy(NetSignAgentUtil.int2byte(currentGroup), 0, src, 0, WIDTH);
        // The result length is srcLen + 4 + addLen. For a null src and a two-byte add that is 4 +
        // 4 + 2 = 10 bytes, and a further three-byte add gives 10 + 4 + 3 = 17.
        byte[] newBuf = new byte[srcLen+WIDTH+addLen];
        System.arraycopy(src, 0, newBuf, 0, srcLen);
        System.arraycopy(NetSignAgentUtil.int2byte(addLen), 0, newBuf, srcLen, WIDTH);
        System.arraycopy(add, 0, newBuf, srcLen+WIDTH, addLen);
        return newBuf;
    }

    public static void main(String[] args){
        // Turns on debug so that logBinary prints hex dumps after one group and after two groups.
        ConsoleLogger.isDebug = true;
        byte[] add = "public static byte[] symmCipherSM4( byte[] plain , byte[] key , byte[] iv , int cipherMod ) throws Exception {\n".getBytes();
        System.out.println(add.length);
        byte[] res = append(null, add);
        ConsoleLogger.logBinary("1", res);
        add = new byte[]{2, 3};
        res = append(res, add);
        ConsoleLogger.logBinary("2", res);
    }

    private static void testTransfer(int num){
        // Dumps int2byte's bytes for num and prints byte2int of them, so the round trip can be
        // compared.
        byte[] intBytes = NetSignAgentUtil.int2byte(num);
        ConsoleLogger.isDebug = true;
        ConsoleLogger.logBinary(num+"", intBytes);
        System.out.println(NetSignAgentUtil.byte2int(intBytes));
    }

    public void setData(byte[] data) {
        this.data = NetSignAgentUtil.catText4TransValue(new byte[][]{data});
    }

    public byte[] getData() {
        return data;
    }

    public String getStep() {
        return step;
    }

    public String getAlg() {
        return alg;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }

    public byte[] getSrcType() {
        return srcType;
    }

    public InfosecCipherControl setSrcType(byte[] srcType) {
        this.srcType = srcType;
        return this;
    }

    public String toString() {
        // Byte fields are shown in hex through Utils.toHexString, and null fields show as null.
        return "InfosecCipherControl{data=" + (data == null ? null : Utils.toHexString(data))
                + ", srcType=" + (srcType == null ? null : Utils.toHexString(srcType))
                + ", step='" + step + '\''
                + ", alg='" + alg + '\''
                + ", iv=" + (iv == null ? null : Utils.toHexString(iv))
                + ", type='" + type + '\''
                + ", value=" + (value == null ? null : Utils.toHexString(value))
                + '}';
    }
}
