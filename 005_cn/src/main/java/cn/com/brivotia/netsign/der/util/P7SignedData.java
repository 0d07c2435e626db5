/*
 * Result of P7SignedDataParser.attached2Detached: where the plain text sat in the attached input
 * and its length, the rebuilt detached encoding, and the digest name and certificate parsed back
 * from it.
 */
package cn.com.brivotia.netsign.der.util;

import java.security.cert.Certificate;

public class P7SignedData
{
	/**
	 * Byte offset of the first plain byte in the attached input stream.
	 */
	private int plainIndexFrom;
	private long plainLength;
	private byte[] p7;
	private String digestAlg;
	private Certificate cert;

	public int getPlainIndexFrom()
	{
		return plainIndexFrom;
	}

	public void setPlainIndexFrom(int plainIndexFrom)
	{
		this.plainIndexFrom = plainIndexFrom;
	}

	public long getPlainLength()
	{
		return plainLength;
	}

	public void setPlainLength(long plainLength)
	{
		this.plainLength = plainLength;
	}

	public byte[] getP7()
	{
		return p7;
	}

	public void setP7(byte[] p7)
	{
		this.p7 = p7;
	}

	public String getDigestAlg()
	{
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg)
	{
		this.digestAlg = digestAlg;
	}

	public Certificate getCert()
	{
		return cert;
	}

	public void setCert(Certificate cert)
	{
		this.cert = cert;
	}
}
