/*
 * Carries sensitive input for a cipher request: one or more byte arrays, the algorithm and IV,
 * optional PIN settings, card numbers, output and extension strings, and a dataType code. The mark
 * methods set dataType to one TYPE constant and the is methods test for one, so the object holds
 * one kind at a time. Because int fields start at zero, a new object reads as TYPE_NORMAL until it
 * is marked. check is the only validation here and looks at info and alg alone.
 */
package cn.com.brivotia.netsign.pojo.param;

public class SensitiveInformation {

    /**
     * These are the dataType codes, and each predicate compares against one of them, so the values
     * must stay distinct.
     */
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_PIN_BLOCK = 1;
    public final static int TYPE_PIN_2_PIN_BLOCK = 2;
    public final static int TYPE_PIN_BLOCK_2_PIN = 7;

    /**
     * 路由索引值
     */
    public final static int TYPE_ROUTE_INDEX = 3;

    /**
     * 携带PIN BLOCK的路由索引值
     */
    public final static int TYPE_ROUTE_INDEX_WITH_PIN_BLOCK = 6;

    /**
     * CQP格式的PIN BLOCK类型
     */
    public final static int TYPE_PIN_BLOCK_CQP = 4;
    public final static int TYPE_PIN_2_PIN_BLOCK_CQP = 5;

    /**
     * 敏感信息原文本
     */
    private byte[][] info;

    /**
     * 密码运算的算法
     */
    private String alg;
    private byte[] iv;

    private String label;
    private String pinModePadding;
    private byte[] pinIv;
    private String cardNum;
    private String newCardNum;

    private String pinOut;
    private String extend;

    /**
     * 数据类型
     */
    private int dataType;
    /**
     * 指定的返回结果类型
     */
    private int resultType;

    public SensitiveInformation(byte[][] info, String alg, byte[] iv){
        // Keeps the caller's array of arrays as it is.
        this.info = info;
        this.alg = alg;
        this.iv = iv;
    }

    public SensitiveInformation(byte[] info, String alg, byte[] iv){
        // Wraps a single array as a one-element info, as setInfo(byte[]) also does.
        this.info = new byte[][]{info};
        this.alg = alg;
        this.iv = iv;
    }

    public boolean isPinBlock(){
        return dataType == TYPE_PIN_BLOCK;
    }

    public boolean isPin2PinBlock(){
        return dataType == TYPE_PIN_2_PIN_BLOCK;
    }
    public boolean isPinBlock2Pin(){
        return dataType == TYPE_PIN_BLOCK_2_PIN;
    }

    public boolean isRouteIndex(){
        return dataType == TYPE_ROUTE_INDEX;
    }

    public boolean isCqpPinBlock(){
        return dataType == TYPE_PIN_BLOCK_CQP;
    }

    public boolean isCqbPin(){
        return dataType == TYPE_PIN_2_PIN_BLOCK_CQP;
    }
    public boolean isRouteIndexWithPinBlock() {
    	return dataType == TYPE_ROUTE_INDEX_WITH_PIN_BLOCK;
    }

    public void markPinBlock(){
        // Each mark method overwrites dataType, so marking again replaces the earlier kind.
        dataType = TYPE_PIN_BLOCK;
    }

    /**
     * 方法别名 {@link SensitiveInformation#markPin2PinBlock}
     */
    public void markPin(){
    	markPin2PinBlock();
    }

    public void markPin2PinBlock(){
        dataType = TYPE_PIN_2_PIN_BLOCK;
    }

    public void markPinBlock2Pin(){
        dataType = TYPE_PIN_BLOCK_2_PIN;
    }

    public void markRouteIndex(){
        dataType = TYPE_ROUTE_INDEX;
    }
    public void markRouteIndexWithPinBlock(){
    	dataType = TYPE_ROUTE_INDEX_WITH_PIN_BLOCK;
    }

    public void markCqpPinBlock(){
        dataType = TYPE_PIN_BLOCK_CQP;
    }

    public void markCqbPin(){
        dataType = TYPE_PIN_2_PIN_BLOCK_CQP;
    }

    public void markNormal(){
        dataType = TYPE_NORMAL;
    }

    public boolean check(){
        // Fails on null or empty info and on a null or whitespace-only alg. Inner arrays and iv
        // are not examined, so an info holding one null array still passes.
        if(info == null || info.length == 0){
            return false;
        }
        if(alg == null || alg.trim().length() == 0){
            return false;
        }
        return true;
    }

    public byte[][] getInfo() {
        return info;
    }

    public void setInfo(byte[][] info) {
        this.info = info;
    }

    public void setInfo(byte[] info) {
        this.info = new byte[][]{info};
    }

    public String getAlg() {
        return alg;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public String getLabel(){ return this.label; }


    public String getPinModePadding(){ return this.pinModePadding; }

    public byte[] getPinIv(){ return this.pinIv; }

    /**
     * Sets label, padding mode and PIN IV together, as there are no separate setters for them.
     */
    public void setPinInfo(String label, String pinModePadding, byte[] pinIv){
        this.label = label;
        this.pinModePadding = pinModePadding;
        this.pinIv = pinIv;
    }

    public String getCardNum(){
        return this.cardNum;
    }

    public String getNewCardNum() {
        return newCardNum;
    }

    /**
     * Sets both card numbers in one call, as there are no separate setters for them.
     */
    public void setCardNum(String cardNum, String newCardNum){
        this.cardNum = cardNum;
        this.newCardNum = newCardNum;
    }

    public String getPinOut() { return this.pinOut; }

    public void  setPinOut(String pinOut){
        this.pinOut = pinOut;
    }

    public void setDataType(int dataType) {
        // Accepts any int without checking. Any value outside 1..7, including TYPE_NORMAL, makes
        // every is method return false.
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public int getResultType() {
        return resultType;
    }

    /**
     * Stored as given without checking, and defaults to 0.
     */
    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
}
