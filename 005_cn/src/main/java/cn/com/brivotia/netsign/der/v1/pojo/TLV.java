package cn.com.brivotia.netsign.der.v1.pojo;

import cn.com.brivotia.netsign.der.util.DERUtil;

/**
 * A DER element built by its subclass: tag T, value length L (0 while the value is not built yet) and value V.
 */
public class TLV {
	/**
	 * getDerEncode never reads L; the encoded length comes from V.
	 */
	protected int T;
	protected int L;
	protected byte[] V;

	/** Tag, length and value. */
	public byte[] getDerEncode() {
		return DERUtil.generateDERCode(T, V);
	}
}
