/*
 * Accumulates a chain of cipher step instructions together with the data they act on. Each addStep
 * call appends one entry to parallel lists. Step code, type and algorithm are kept as
 * comma-terminated strings, while value and IV are kept as length-prefixed byte groups. The lists
 * stay aligned only when every step goes through one of the full addStep overloads, or when the
 * caller adds the matching type, algorithm, IV and value itself. Builder methods return this so
 * calls can be chained, and the getters expose the accumulated results.
 */
package cn.com.brivotia.netsign.pojo.param;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

public class InfosecCipherControl {
    public final static String OUT =";";
    /**
     * Terminator written after every string list entry by append and insert, so a list of three
     * steps ends with a comma, e.g. "3,4,1,".
     */
    public final static String IN ="," ;

    /**
     * DO_NOTHING: 将上一个步骤的结果传给下一个步骤
     * GENERATE_KEY: 生成对称或者非对称密钥，需要传控制参数
     * DIGEST:计算一次哈希
     * SYMM_ENC:对称加密一次
     * SYMM_DEC:对称解密一次
     * PUBLIC_KEY_ENC:公钥加密一次
     * PRIVATE_KEY_DEC:私钥解密一次
     * PIN_BLOCK_TRANSFER:一次性交易密钥翻译程序,密钥翻译，参数1：密钥类型，参数2：主机密钥，参数3：转加密使用密钥
     * XOR:XOR运算一次
     * PIN_BLOCK_WITH_PIN: pinBLock加解密一次   TYPE_LABEL:按照labalID找到PIN密钥   TYPE_KEY:PIN密钥   TYPE_PIN_2_PIN_BLOCK：将PIN转PINBLOCK加密  TYPE_PIN_BLOCK_2_PIN：将PINBLOCK转换成PIN明文，即解密
     * BASE64:bsae64加解密  TYPE_LABEL:编码，TYPE_KEY:解码
     * HEX:  TYPE_LABEL:编码，TYPE_KEY:解码
     * CORE_SIGN:         TYPE_LABEL:按照labalID找到签名密钥   TYPE_KEY:签名密钥
     */

    public final static byte DO_NOTHING = 0;  // 将上一个步骤的结果传给下一个步骤
    public final static byte GENERATE_KEY = 1;   // 生成对称或者非对称密钥，需要传控制参数
    public final static byte DIGEST = 2; // 计算一次哈希
    public final static byte SYMM_ENC = 3; //  对称加密一次
    public final static byte SYMM_DEC = 4; //  对称解密一次
    public final static byte PUBLIC_KEY_ENC = 5; //  公钥加密一次
    public final static byte PRIVATE_KEY_DEC = 6; //  私钥解密一次
    public final static byte PIN_BLOCK_TRANSFER = 7;  //一次性交易密钥翻译程序,密钥翻译，参数1：密钥类型，参数2：主机密钥，参数3：转加密使用密钥
    public final static byte XOR = 10;  //xor运算一次
    public final static byte PIN_BLOCK_WITH_PIN = 11; // pinBLock加解密一次
    public final static byte BASE64 = 12; //  bsae64加解密
    public final static byte HEX = 13; //  十六进制编解码
    public final static byte CORE_SIGN = 14; //  签名运算一次
    public final static byte ADD_ATTACHED = 15; //  获取附加输入并且拼接到数据后面
    /**
     * Step codes are written into the step list as decimal text, so SYMM_ENC becomes "3"; codes 8
     * and 9 are not defined here.
     */
    public final static byte SYMM_DEC_WITH_WL = 16; //  对称解密一次
     /**在类head描述的指令中用到的type描述 */
    public final static byte TYPE_LABEL = 0; // 按照labalID找到密钥
    public final static byte TYPE_KEY = 1;  //密钥
    public final static byte TYPE_REF = 2;  //密钥的引用
    public final static byte TYPE_PIN_2_PIN_BLOCK = 3;  //将PIN转PINBLOCK加密
    /**
     * Type codes reuse the numbers 0 to 4 of the step codes, and go into the type list rather than
     * the step list.
     */
    public final static byte TYPE_PIN_BLOCK_2_PIN = 4;  //将PINBLOCK转换成PIN明文，即解密
    /** 用于存储加密原始数据 */
    private byte[] data; // 加密原始数据
    private byte[] srcType; // 设定原始数据类型
    private String step; // 指令
    private String alg; // 算法
    private byte[] iv; // 向量
    private String type; // 指令对应的参数类型
    private byte[] value; // 要加密的值

    public InfosecCipherControl(){}

    public InfosecCipherControl(byte[][] data){
        // Data is produced by NetSignAgentUtil.catText4TransValue, the same helper setData uses
        // for a single array.
        this.data = NetSignAgentUtil.catText4TransValue(data);
    }

    /**
     * Takes the already encoded lists as they are; no separators or length prefixes are added.
     */
    public InfosecCipherControl(byte[] data, String step, String alg, byte[] iv, String type, byte[] value) {
        this.data = data;
        this.step = step;
        this.alg = alg;
        this.iv = iv;
        this.type = type;
        this.value = value;
    }

    public InfosecCipherControl addData(byte[] data){
        // Adds the data as one more length-prefixed group and bumps the group count at the front
        // of the buffer.
        this.data = append(this.data,data);
        return this;
    }
    public InfosecCipherControl addStep(byte step,byte type ,byte[] value) {
        // Appends to all five lists, using an empty algorithm entry and an empty IV group, so all
        // lists grow by one entry together.
        this.step = append(this.step,step+"");
        this.type = append(this.type,type+"");
        this.value = append(this.value,value);
        this.alg =  append(this.alg,"");
        this.iv = append(this.iv,new byte[0]);
        return this;
    }
    /**
     * Same as the three-argument form but with a caller-supplied algorithm and IV; a null alg
     * becomes an empty entry and a null iv an empty group.
     */
    public InfosecCipherControl addStep(byte st,byte type, byte[] value,String alg,byte[] iv){
        this.step = append(this.step,st+"");
        this.type = append(this.type,type+"");
        this.value = append(this.value,value);
        this.alg = append(this.alg,alg);
        this.iv = append(this.iv,iv);
        return this;
    }

    /**
     * Only the step list grows; type, value, algorithm and IV must be added separately, or later
     * entries shift against this step.
     */
    public InfosecCipherControl addStep(byte st){
        this.step = append(this.step,st+"");
        return this;
    }
    public InfosecCipherControl addAlg(String alg){
        this.alg = append(this.alg,alg);
        return this;
    }
    /**
     * Replaces the whole IV buffer instead of adding a group, so any IVs appended by earlier steps
     * are dropped.
     */
    public InfosecCipherControl setIv(byte[] iv){
        this.iv = iv;
        return this;
    }
    public InfosecCipherControl addIv(byte[] iv){
        this.iv = append(this.iv,iv);
        return this;
    }
    public InfosecCipherControl addType(byte type){
        this.type = append(this.type,type+"");
        return this;
    }
    public InfosecCipherControl addTypeInStep(int type){
        // Attaches the type to the last existing type entry with a colon instead of starting a new
        // entry, e.g. "3,1," becomes "3,1:7,".
        this.type = insert(this.type,type+"");
        return this;
    }

    /**
     * Overwrites every type added so far with one value followed by the separator.
     */
    public InfosecCipherControl setType(byte type){
        this.type = append(null,type +"");
        return this;
    }

    public InfosecCipherControl addValue(byte[] value){
        this.value = append(this.value,value);
        return this;
    }

    private static String append(String src,String add){
        return append(src,add,IN);
    }

    /**
     * A null add is written as an empty entry, so append(null, null) gives just "," and
     * append("3,", "1") gives "3,1,".
     */
    private static String append(String src,String add,String sep){
        add = add==null?"":add;
        StringBuffer buf = new StringBuffer(8);
        if(src == null)
            src = "";
        buf.append(src).append(add).append(sep);
        return buf.toString();
    }
    private static String insert(String src,String add){
        // 去掉末尾的分隔符，以":"把参数追加到当前步骤
        add = add==null?"":add;
        StringBuffer buf = new StringBuffer(8);
        if(src == null)
            src = "";
        // Only the final character is removed, on the assumption that it is the separator; a
        // one-character list is left whole, so "," becomes ",:7," and null becomes ":7,".
        int len = src.length();
        if(len>1){
            src = src.substring(0,len-1);
        }
        buf.append(src).append(":").append(add).append(IN);

        return buf.toString();
    }

    /**
     * 格式的说明
     * 4byte存储有多少组
     * 4byte(存储数据的长度， 数据)
     *
     * @param src
     * @param add
     * @return
     */
    public static byte[] append(byte[] src, byte[] add) {
        add = add == null ? new byte[0] : add;
        // Buffer layout: a four-byte group count, then for each group a four-byte length followed
        // by its bytes; a null or empty src starts as a zero count.
        final int WIDTH = Integer.SIZE/Byte.SIZE;
        if(src==null||src.length==0){
            src = new byte[WIDTH];
        }
        int srcLen = src.length;
        int addLen = add.length;

        byte[] count = new byte[WIDTH];
        System.arraycopy(src,0,count,0, 4);
        int currentGroup = NetSignAgentUtil.byte2int(count);
        currentGroup ++;
        // The incremented count is written into src itself before copying, so a non-empty caller
        // array is changed in place.
        System.arraycopy(NetSignAgentUtil.int2byte(currentGroup),0,src,0, 4);
        // Example: append(null, {2,3}) gives 10 bytes holding count 1, length 2, then 2 and 3;
        // appending 3 more bytes to that gives 17 bytes with count 2.
        byte[] newBuf = new byte[srcLen + WIDTH + addLen];
        System.arraycopy(src, 0, newBuf, 0, srcLen);
        System.arraycopy(NetSignAgentUtil.int2byte(addLen), 0, newBuf, srcLen, WIDTH);
        System.arraycopy(add, 0, newBuf, srcLen + WIDTH, addLen);
        return newBuf;
    }

    /**
     * Demo that encodes one long string and then two bytes, logging the buffer after each call to
     * show the count and lengths growing.
     */
    public static void main(String[] args) {
        ConsoleLogger.isDebug = true;
        byte[] add = ("public static byte[] symmCipherSM4( byte[] plain , byte[] key , byte[] iv , int cipherMod ) throws Exception {\n").getBytes();
        System.out.println(add.length);
        byte[] res = append(null,add);
        ConsoleLogger.logBinary("1",res);
        add = new byte[]{2,3};
        res = append(res,add);
        ConsoleLogger.logBinary("2",res);
    }

    /**
     * Round-trips an int through int2byte and byte2int, logging the bytes and printing the decoded
     * value.
     */
    private static void testTransfer(int num){
        byte[] intBytes = NetSignAgentUtil.int2byte(num);
        ConsoleLogger.isDebug = true;
        ConsoleLogger.logBinary(num+"",intBytes);
        System.out.println(NetSignAgentUtil.byte2int(intBytes));
    }


    public void setData(byte[] data) {
        // Replaces any existing data rather than adding to it.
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

    @Override
    public String toString() {
        // Byte arrays print as hex, and null fields print as null.
        return "InfosecCipherControl{" +
                "data=" + (data==null?null: Utils.toHexString(data))  +
                ", srcType=" +(srcType==null?null: Utils.toHexString(srcType))+
                ", step='" + step + '\'' +
                ", alg='" + alg + '\'' +
                ", iv=" + (iv==null?null: Utils.toHexString(iv)) +
                ", type='" + type + '\'' +
                ", value=" + (value==null?null: Utils.toHexString(value)) +
                '}';
    }
}
