/*
 * Declares an empty serializable type that TrustStoreManager hands out by id.
 */
package cn.com.brivotia.netsign.base.util;

import java.io.Serializable;

public class TrustStore  implements Serializable{
}
