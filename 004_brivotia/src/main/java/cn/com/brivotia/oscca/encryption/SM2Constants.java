/*
 * Supplies shared constants over the prime field SM24Enc.gmp: the elements 1, 2, 3, 4 and 8, the
 * coefficient from SM24Enc.gma, and point jg from SM24Enc.gmg. Interface fields are implicitly
 * public, static and final.
 */
package cn.com.brivotia.oscca.encryption;

import cn.com.brivotia.math.ec.ECConstants;
import cn.com.brivotia.math.ec.ECFieldElement;

import java.math.BigInteger;

public interface SM2Constants {

	static final ECFieldElement ONE = new ECFieldElement.Fp(SM24Enc.gmp,
			ECConstants.ONE);
	static final ECFieldElement TWO = new ECFieldElement.Fp(SM24Enc.gmp,
			ECConstants.TWO);
	static final ECFieldElement FOUR = new ECFieldElement.Fp(SM24Enc.gmp,
			BigInteger.valueOf(4));
	static final ECFieldElement THREE = new ECFieldElement.Fp(SM24Enc.gmp,
			BigInteger.valueOf(3));
	static final ECFieldElement EIGHT = new ECFieldElement.Fp(SM24Enc.gmp,
			BigInteger.valueOf(8));
	static final ECFieldElement A = new ECFieldElement.Fp(SM24Enc.gmp,
			SM24Enc.gma);

	static final JPECPoint jg = new JPECPoint.Fp(SM24Enc.gmg);
}
