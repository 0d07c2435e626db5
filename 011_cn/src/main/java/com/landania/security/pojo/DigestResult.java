/*
 * Carries a digest value as a string alongside the result fields inherited from BaseResult.
 */
package com.landania.security.pojo;

public class DigestResult extends BaseResult {

    private String digestData;

    public String getDigestData() {
        return digestData;
    }

    public void setDigestData(String digestData) {
        this.digestData = digestData;
    }
}
