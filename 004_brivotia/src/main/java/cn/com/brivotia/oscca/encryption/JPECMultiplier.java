/*
 * Contract for multiplying point jp by scalar k with precomputation data.
 */
package cn.com.brivotia.oscca.encryption;

import java.math.BigInteger;

interface JPECMultiplier {

	JPECPoint multiply(JPECPoint jp, BigInteger k, JPPreCompInfo preComp);

}
