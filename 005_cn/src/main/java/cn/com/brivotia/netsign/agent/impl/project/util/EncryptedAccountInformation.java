/*
 * Packs account data into a DER SEQUENCE and reads it back. getEncoded emits, in order, an INTEGER
 * version, OCTET STRINGs for the organization code and server info, a tag-23 time string taken
 * from the clock at encoding time, then OCTET STRINGs for the signed data and the digital
 * envelope, all wrapped in tag 48. parse walks the same order with nextDERSegment and turns the
 * time string back into epoch milliseconds. Both methods share the static formatter and lock it
 * around each format or parse.
 */
package cn.com.brivotia.netsign.agent.impl.project.util;

import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.DERObject;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.der.util.DERUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EncryptedAccountInformation  implements DERObject{
	/**
	 * Defaults to 0; parse never assigns it, and getEncoded writes the literal 0 rather than this
	 * field.
	 */
	private int version = 0;
	//组织架构号
	private byte[] organizationCode;
	//服务器信息
	private byte[] serverInfo;
	//报文时间戳
	private long time = 0;
	//签名数据
	private byte[] signedData;
	//加密数据（数字信封）
	private byte[] encryptedData;
	/**
	 * Shared static SimpleDateFormat is not thread-safe, so every use must synchronize on it;
	 * the pattern yields 17 digits, e.g. 20240101123045123.
	 */
	public static SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmssSSS");
	/**
	 * 版本号，组织架构号，服务器信息，当前时间戳，签名数据，数字信封 DER二进制封包
	 */
	public byte[] getEncoded() {
		// Tag 2 is DER INTEGER; the content byte is 0 whatever the version field holds.
		byte[] version = DERUtil.generateDERCode(2, new byte[]{0});
		byte[] oc = DERUtil.generateDERCode(4, organizationCode);
		byte[] si = DERUtil.generateDERCode(4, serverInfo);
		String nowStr;
		synchronized (formatter) {
			nowStr = formatter.format(new Date());
		}
		// Tag 23 (UTCTime) carries the 17-character formatter output as raw bytes, e.g.
		// 20240101123045123.
		byte[] time = DERUtil.generateDERCode(23, nowStr.getBytes());

		byte[] sd = DERUtil.generateDERCode(4, signedData);
		byte[] ed = DERUtil.generateDERCode(4, encryptedData);
		byte[] all = DERUtil.connect(new byte[][] { version, oc, si, time,sd,ed });
		// Tag 48 is the constructed SEQUENCE that encloses the six concatenated elements.
		byte[] whole = DERUtil.generateDERCode(48, all);
		return whole;
	}

	/**
	 * 解析组织架构号，服务器信息，报文时间戳，签名数据，数字信封
	 */
	public static EncryptedAccountInformation parse(byte[] encAccountInfo)
			throws ParseException {
		ConsoleLogger.logBinary("EcryptoData", encAccountInfo);
		// Steps inside the outer SEQUENCE; on input, the version element may be present or absent.
		DERSegment all = new DERSegment(encAccountInfo).getInnerDERSegment();
		// When the first element has tag 2, subDERSegment(1) is taken so that the next read starts
		// at the organization code.
		if (all.getType() == 2) {
			all = all.subDERSegment(1);
		}
		EncryptedAccountInformation rtn = new EncryptedAccountInformation();
		DERSegment oc = all.nextDERSegment();
		rtn.organizationCode = oc.getInnerData();
		ConsoleLogger.logBinary("OrgCode",rtn.organizationCode);
		DERSegment si = all.nextDERSegment();
		rtn.serverInfo = si.getInnerData();
		ConsoleLogger.logBinary("ServerInfo",rtn.serverInfo);
		DERSegment time = all.nextDERSegment();
		// The string is built with the platform default charset; formatter.parse throws
		// ParseException if the text does not fit yyyyMMddHHmmssSSS.
		String stime=new String(time.getInnerData());
		
		synchronized (formatter) {
			// The text is read in the JVM default time zone, giving epoch milliseconds for that
			// local time.
			rtn.time = formatter.parse(stime).getTime();
		}
		ConsoleLogger.logString("Enctime "+rtn.time);
		DERSegment signedData = all.nextDERSegment();
		rtn.signedData  = signedData.getInnerData();
		ConsoleLogger.logBinary("SignedData",rtn.signedData);
		DERSegment encryptedData = all.nextDERSegment();
		rtn.encryptedData  = encryptedData.getInnerData();
		ConsoleLogger.logBinary("EnvelopData",rtn.encryptedData);
		return rtn;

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
	 * Each byte array is decoded with the default charset; a null field makes new String throw
	 * NullPointerException.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("organizationCode").append(":").
			append(new String(organizationCode)).append("\n");
		buf.append("serverInfo").append(":").
		append(new String(serverInfo)).append("\n");
		buf.append("time").append(":").
		append(time).append("\n");
		buf.append("signedData").append(":").
		append(new String(signedData)).append("\n");
		buf.append("encryptedData").append(":").
		append(new String(encryptedData)).append("\n");
		return buf.toString();
	}
	
	/**
	 * Round-trip demo: encodes "111" to "444" as the four byte fields, prints the result as
	 * Base64, then parses it and prints the fields; the time shown is the moment of encoding.
	 */
	public static void main(String[] args) throws ParseException {
		EncryptedAccountInformation x = new EncryptedAccountInformation();
		x.organizationCode = "111".getBytes();
		x.serverInfo="222".getBytes();
		x.signedData="333".getBytes();
		x.encryptedData = "444".getBytes();
		byte[] en = x.getEncoded();
		System.out.println(Base64.encode(en));
		System.out.println(parse(en).toString());
	}

}
