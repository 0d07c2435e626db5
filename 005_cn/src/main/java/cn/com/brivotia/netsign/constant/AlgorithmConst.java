/*
 * Names two digest algorithms, SM3 and SHA1, as string constants.
 */
package cn.com.brivotia.netsign.constant;

public class AlgorithmConst {
    public static final String SM3 = "SM3";

    public static final String SHA1 = "SHA1";
}
