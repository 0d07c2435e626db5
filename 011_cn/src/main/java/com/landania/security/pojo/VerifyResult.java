package com.landania.security.pojo;

/**
 *
 * 验签结果
 * 如果验签未通过
 * errcode errmess 字段会 赋值
 * @see BaseResult
 *
 */
public class VerifyResult extends CertInfo {


    /**
     * Holds the original data, used where the signature carries it, as in attached verification.
     */
    private byte[] plainData;


    public byte[] getPlainData() {
        return plainData;
    }

    public void setPlainData(byte[] plainData) {
        this.plainData = plainData;
    }
}
