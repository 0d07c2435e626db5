/*
 * Builds and reads the DER form of a SEQUENCE that holds a version, an organization code, server
 * info, a time, signed data and encrypted data. Callers fill the fields through the setters.
 * getEncoded wraps each field in its own element and wraps their concatenation in a SEQUENCE.
 * parse walks the elements back in the same order into a new instance. A time of zero acts as a
 * flag: when set, the current clock is written at encoding time.
 */
package cn.com.brivotia.netsign.pbc.pams;

import cn.com.brivotia.netsign.der.util.DERObject;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;

import org.apache.xml.security.utils.Base64;

/**
 * 该类用于对企业账户信息的加密格式进行封装。
 * <br>编码格式为：
 * <br>EncryptedAccountInformation::= SEQUENCE {
 * <br>version	 INTEGER DEFAULT 0,
 * <br>organizationCode	OCTET STRING,
 * <br>serverInfo	OCTET STRING,
 * <br>time,
 * <br>signedData OCTET STRING,
 * <br>encryptedData	OCTET STRING
 * <br>}
 */

public class EncryptedAccountInformation implements DERObject {

	/**
	 * version = 0
	 */
	private int version = 0;

	/**
	 * 组织机构代码
	 */
	private byte[] organizationCode;

	private byte[] serverInfo;

	/**
	 * Milliseconds since the epoch; the constructor's value of 0 makes getEncoded stamp the
	 * current time instead.
	 */
	private long time;

	private byte[] signedData;

	private byte[] encryptedData;

	public EncryptedAccountInformation() {
		time = 0;
	}

	/**
	 * 将该对象编码为符合DER规则的对应ASN.1格式数据。
	 * 
	 * @return 符合DER规则的ASN.1格式数据
	 * @throws IOException
	 */
	public byte[] getEncoded() throws IOException, GeneralSecurityException {
		// INTEGER (tag 2) with one zero content byte, the DEFAULT 0 value of the syntax above.
		byte[] versionCode = DERUtil.generateDERCode(2, new byte[1]);
		// Tag 4 is OCTET STRING; each of the four byte-array fields is wrapped this way.
		byte[] organizationCodeCode = DERUtil.generateDERCode(4, organizationCode);
		byte[] serverInfoCode = DERUtil.generateDERCode(4, serverInfo);
		byte[] timeCode;
		if (time == 0)
			timeCode = DERUtil.date2ASN1(System.currentTimeMillis());
		else
			timeCode = DERUtil.date2ASN1(time);
		byte[] signedDataCode = DERUtil.generateDERCode(4, signedData);
		byte[] encryptedDataCode = DERUtil.generateDERCode(4, encryptedData);
		// The element order here must match the order in which parse reads them back.
		byte[] code = DERUtil.connect(new byte[][] { versionCode,
				organizationCodeCode, serverInfoCode, timeCode, signedDataCode,
				encryptedDataCode });
		// Tag 48 is 0x30, the constructed SEQUENCE that encloses all six elements.
		code = DERUtil.generateDERCode(48, code);
		return code;
	}

	/**
	 * 解析一个符合DER规则的ASN.1格式数据
	 * 
	 * @param der
	 *            将要解析的DER数据
	 * @return 解析出来的EncryptedAccountInformation 实例
	 * @throws ParseException
	 */
	public static EncryptedAccountInformation parse(byte[] der) throws ParseException {
		// The outer SEQUENCE is opened to its content. When the first inner element has tag 2
		// (INTEGER), the segment is narrowed with subDERSegment(1) and its value is never stored,
		// so a parsed object keeps version 0.
		DERSegment ders = new DERSegment(der).getInnerDERSegment();
		if (ders.getType() == 2)
			ders = ders.subDERSegment(1);

		EncryptedAccountInformation eai = new EncryptedAccountInformation();
		// Fields are taken strictly in encoding order with no tag check, so a reordered or missing
		// element lands in the wrong field.
		DERSegment ds = ders.nextDERSegment();
		eai.organizationCode = ds.getInnerData();
		ds = ders.nextDERSegment();
		eai.serverInfo = ds.getInnerData();
		ds = ders.nextDERSegment();
		// The ASN.1 time bytes are decoded to a Date and stored as milliseconds.
		eai.time = DERUtil.ASN12Date(ds.getInnerData()).getTime();
		ds = ders.nextDERSegment();
		eai.signedData = ds.getInnerData();
		ds = ders.nextDERSegment();
		eai.encryptedData = ds.getInnerData();

		return eai;
	}

	public int getVersion() {
		return version;
	}

	public byte[] getOrganizationCode() {
		return organizationCode;
	}

	public byte[] getServerInfo() {
		return serverInfo;
	}

	public long getTime() {
		return time;
	}

	public byte[] getSignedData() {
		return signedData;
	}

	public byte[] getEncryptedData() {
		return encryptedData;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setOrganizationCode(byte[] organizationCode) {
		this.organizationCode = organizationCode;
	}

	public void setServerInfo(byte[] serverInfo) {
		this.serverInfo = serverInfo;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setSignedData(byte[] signedData) {
		this.signedData = signedData;
	}

	public void setEncryptedData(byte[] encryptedData) {
		this.encryptedData = encryptedData;
	}

	/**
	 * new String uses the platform default charset, so binary signed or encrypted bytes print as
	 * unreadable text.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("organizationCode").append(":").append(
				new String(organizationCode)).append("\n");
		buf.append("serverInfo").append(":").append(new String(serverInfo))
				.append("\n");
		buf.append("time").append(":").append(time).append("\n");
		buf.append("signedData").append(":").append(new String(signedData))
				.append("\n");
		buf.append("encryptedData").append(":").append(
				new String(encryptedData)).append("\n");
		return buf.toString();
	}

	/**
	 * Round-trips sample values: it leaves time at 0 so the current time is encoded, then prints
	 * the Base64 encoding and the parsed fields.
	 */
	public static void main(String[] args) throws IOException,
			GeneralSecurityException, ParseException {
		EncryptedAccountInformation eai = new EncryptedAccountInformation();
		eai.organizationCode = "111".getBytes();
		eai.serverInfo = "222".getBytes();
		eai.signedData = "333".getBytes();
		eai.encryptedData = "444".getBytes();

		byte[] encoded = eai.getEncoded();
		System.out.println(Base64.encode(encoded));
		System.out.println(parse(encoded).toString());
	}
}
