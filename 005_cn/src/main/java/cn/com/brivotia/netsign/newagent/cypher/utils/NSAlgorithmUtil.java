package cn.com.brivotia.netsign.newagent.cypher.utils;

import java.security.InvalidParameterException;

/**
 * Utility for algorithm parse. 
 * 
 *
 */
public class NSAlgorithmUtil {

    /**
     * get the split algorithm string's array.
     * @param algorithm
     * @return The 3 elements array.
     *         If algorithm is null or algorithm is "", the 3 elements are "", "", "".
     *         If algorithm is "RSA", the 3 elements are "RSA", "", "".
     *         If algorithm is "DES/CBC/PKCS5Padding", the 3 elements are "DES", "CBC", "PKCS5Padding".
     */
    public static String[] getAlgorithmSplits(String algorithm) {
        // The result always has three entries, so callers can index 0..2 without a length check;
        // unused parts stay "".
        String[] ids = new String[]{"", "", ""};
        if (algorithm == null || algorithm.length() == 0) {
        } else {
            if (algorithm.indexOf("/") < 0) {//algorithm is common one like "RSA"
                ids[0] = algorithm;
            }else{//algirithm is for example "DES/CBC/PKCS5Padding"
                // String.split drops trailing empty strings, so "DES/CBC/" yields two parts and is
                // rejected, while "DES//X" keeps an empty middle part and passes.
                String[] splits = algorithm.split("/");
                // Only the full cipher/mode/padding form is accepted; "DES/CBC" or four parts
                // throw.
                if (splits.length != 3) {
                    throw new InvalidParameterException("algorithm invalid : " + algorithm);
                }else{
                    ids[0] = splits[0];
                    ids[1] = splits[1];
                    ids[2] = splits[2];
                }
            }
        }
        return ids;
    }
    
    
    /**
     * get mode and padding from algorithm
     * @param algorithm
     * @return algorithm is null return "", algorithm is "RSA" return "", algorithm is "DES" return "",
     *         algorithm is "DES/CBC/PKCS5Padding" return "/CBC/PKCS5Padding".
     */
    public static String getModeAndPadding(String algorithm) {
        if (algorithm == null || algorithm.length() == 0) {
            return "";
        } else {
            if (algorithm.indexOf("/") < 0){//algorithm is common one like "RSA"
                return "";
            }else{//algirithm is for example "DES/CBC/PKCS5Padding"
                // Same three-part rule as getAlgorithmSplits, so both methods reject the same
                // inputs.
                String[] splits = algorithm.split("/");
                if (splits.length != 3) {
                    throw new InvalidParameterException("algorithm invalid : " + algorithm);
                }else{
                    // For "DES/CBC/PKCS5Padding" this gives "/CBC/PKCS5Padding", ready to append
                    // to a bare algorithm name.
                    return "/" + splits[1] + "/" + splits[2];
                }
            }
        }
    }
}
