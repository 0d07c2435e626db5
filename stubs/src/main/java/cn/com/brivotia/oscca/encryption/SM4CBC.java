/*
 * Stand-in for the maker's cn.com.brivotia.oscca.encryption.SM4CBC: SM4 in CBC mode; callers use
 * only its mode flags (same values as SM4ECB's).
 */
package cn.com.brivotia.oscca.encryption;

public class SM4CBC {

    public static final int ENC_MOD = SM4ECB.ENC_MOD;
    public static final int DEC_MOD = SM4ECB.DEC_MOD;
}
