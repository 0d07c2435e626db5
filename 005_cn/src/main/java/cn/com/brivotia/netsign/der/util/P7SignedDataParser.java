/*
 * Turns an attached PKCS#7 signed-data stream into a detached one while streaming the plain text
 * out. Heads are parsed from one first buffer, and each head or item length ahead of the content
 * is added to step, so step ends as the offset of the plain text. The bytes to keep go into
 * tmpList in output order: version, digest algorithms, a shortened content-info head, the content
 * type OID and everything after the plain text. addHead then rebuilds the outer heads from the
 * kept length, and the parts are joined and parsed back.
 */
package cn.com.brivotia.netsign.der.util;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.util.IOUtils;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

public class P7SignedDataParser
{
	private static int BUF_SIZE = 4096;

	public static P7SignedData attached2Detached(InputStream inP7, OutputStream outPlain, boolean check) throws Exception
	{
		// 读取头部缓冲区, 解析出attached P7的结构
		byte[] headBuf = new byte[BUF_SIZE];
		// Only this read feeds the head parsing, so every head up to the plain text must arrive in
		// it; read is the count actually read.
		int read = inP7.read(headBuf);

		List tmpList = new ArrayList();

		DERSegment p7 = new DERSegment(headBuf);
		DERSegment p7Body = DERUtil.skipHead(p7, check);

		int step = read - p7Body.getEncoded().length;

		// p7 signed data type oid
		DERSegment p7DataTypeOid = p7Body.nextDERSegment();
		byte[] p7DataTypeOidEncode = p7DataTypeOid.getEncoded();

		// step add signed data type oid length
		step += p7DataTypeOidEncode.length;

		// subDERSegment(1) gives the bytes from the second element on; its head width, context0
		// length minus sequence length, goes into step next.
		DERSegment context0 = p7Body.subDERSegment(1);
		DERSegment sequence = DERUtil.skipHead(context0, check);

		int sequenceLen = sequence.getEncoded().length;
		step += context0.getEncoded().length - sequenceLen;

		// addVersion below moves sequenceBody's cursor, while subDERSegment counts from offset 0,
		// so the two do not disturb each other.
		DERSegment sequenceBody = DERUtil.skipHead(sequence, check);

		//  sequenceLen-sequenceBodyLen = sequence头部的长度
		step += sequenceLen - sequenceBody.getEncoded().length;

		// 添加Version值和头标识
		step += addVersion(sequenceBody, tmpList);

		// 添加digestAlg (摘要算法)
		step += addDigestAlg(sequenceBody.subDERSegment(1), tmpList);

		DERSegment contentInfo = sequenceBody.subDERSegment(2);
		// On contentInfo, nextDERSegment at cursor 0 returns the whole element and getInnerData
		// its value, so their difference added below is the head width.
		DERSegment contentInfoBody = DERUtil.skipHead(contentInfo, check);

		// 加上contentInfo的头长度
		step += (contentInfo.nextDERSegment(check).getEncoded().length - contentInfo.getInnerData(check).length);

		int[] pLen = calculatePlainLen(contentInfoBody, check);

		int plainContextHeadWidth = pLen[0]; // 原文[0]上下文的头部
		int plainHeadWidth = pLen[1]; // plain原文OctetString的头部
		int plainLen = pLen[2]; // plain原文OctetString除去头部剩余的长度

		step += plainContextHeadWidth;
		step += plainHeadWidth;

		// 除明文后需要减去的长度
		int removeLen = (plainContextHeadWidth + plainHeadWidth + plainLen);

		ConsoleLogger.logString("need minus = " + removeLen);

		// Must run before addContentInfoDataType so the new head precedes the OID in tmpList; with
		// a 2-byte [0] head, a 2-byte octet head and 500 plain bytes, removeLen is 504.
		addContentInfoHead(contentInfo, removeLen, tmpList);
		step += addContentInfoDataType(contentInfoBody, tmpList);

		// Writes only the plain bytes already in headBuf; addContentInfoBehind handles any that
		// remain in the stream.
		addPlainSegment(step, read, plainLen, headBuf, outPlain);

		// 明文之后的起始位置
		int staticStart = step + plainLen;

		// staticStart is the offset just past the plain text, e.g. step 60 plus 500 plain bytes
		// gives 560.
		addContentInfoBehind(staticStart, read, headBuf, inP7, tmpList, outPlain);


		int segmentSize = tmpList.size();
		List segmentList = new ArrayList(segmentSize + 4);

		addHead(tmpList, p7DataTypeOidEncode, segmentList);

		segmentSize = segmentList.size();
		byte[][] newP7SegmentArr = new byte[segmentSize][];
		for (int i = 0; i < segmentSize; ++i)
		{
			newP7SegmentArr[i] = (byte[]) segmentList.get(i);
		}

		P7SignedData p7SignedData = new P7SignedData();
		p7SignedData.setPlainIndexFrom(step);
		p7SignedData.setPlainLength(plainLen);
		p7SignedData.setP7(DERUtil.connect(newP7SegmentArr));

		ConsoleLogger.logString("step:" + step + ", plainLen = " + plainLen);
		// Parsed from the rebuilt bytes, so the digest name and certificate come from the detached
		// form.
		parse(p7SignedData, p7SignedData.getP7());

		return p7SignedData;
	}

	private static byte[] makeSequenceHead(int length)
	{
		// 48 is 0x30, the DER tag of a constructed SEQUENCE; the value is empty, and addHead
		// counts the result's size as a head width.
		return DERUtil.generateDERCode(48, new byte[0], length);
	}

	private static byte[] makeContextHead(int length)
	{
		// 160 is 0xA0, the constructed context-specific [0] tag that wraps the signed data.
		return DERUtil.generateDERCode(160, new byte[0], length);
	}

	public static void parse(P7SignedData p7, byte[] signed) throws NoSuchProviderException, CertificateException, IOException
	{
		PKCS7SignedData signedData = PKCS7SignedDataParser.parse(signed, "INFOSEC");
		String digestOid = signedData.getDigestAlgOid();

		p7.setDigestAlg((String) NetSignAgentUtil.digestOIDName.get(digestOid));
		// Takes the first certificate in the parsed list.
		p7.setCert(signedData.getCerts()[0]);
	}

	private static void addPlainSegment(int step, int read, int plainLen, byte[] headBuf, OutputStream outPlain) throws IOException
	{
		// When the heads fill the whole read, no plain byte is in the buffer and nothing is
		// written here.
		if (step >= read)
			return;

		int segLen = read - step;
		// Example: step 60, read 4096, plainLen 500 leaves 4036 bytes, capped to 500, so
		// headBuf[60..560) is written.
		segLen = segLen > plainLen ? plainLen : segLen;

		byte[] plainSeg = new byte[segLen];

		System.arraycopy(headBuf, step, plainSeg, 0, segLen);

		// write plain
		outPlain.write(plainSeg);
		outPlain.flush();
	}

	// 将下一个DER项加入列表并返回其长度
	private static int addItem(DERSegment der, List tmpList)
	{
		DERSegment item = der.nextDERSegment();
		byte[] encode = item.getEncoded();

		tmpList.add(encode);
		return encode.length;
	}

	private static int addVersion(DERSegment signedSequence, List tmpList)
	{
		return addItem(signedSequence, tmpList);
	}

	private static int addDigestAlg(DERSegment digestDer, List tmpList)
	{
		return addItem(digestDer, tmpList);
	}

	private static void addContentInfoHead(DERSegment contentInfo, int removeLen, List tmpList)
	{
		// Element 1 is the declared value length; element 0 is not used here.
		int contentInfoLen = headWithAndValueLength(contentInfo)[1];

		// Example: a value length of 515 minus 504 removed leaves 11, the bytes of the content
		// type OID that stays.
		byte[] sequenceContentInfoHead = makeSequenceHead(contentInfoLen - removeLen);
		ConsoleLogger.logBinary("sequenceContentInfoHead", sequenceContentInfoHead);
		tmpList.add(sequenceContentInfoHead);
	}

	private static int addContentInfoDataType(DERSegment dataTypeDer, List tmpList)
	{
		// data type OID;
		return addItem(dataTypeDer, tmpList);
	}

	private static void addHead(List tmpList, byte[] p7DataTypeOidEncode, List segmentList)
	{
		// bodyLen 不含sequenceHead的长度
		int bodyLen = 0;
		for (int i = 0, s = tmpList.size(); i < s; ++i)
		{
			byte[] item = (byte[]) tmpList.get(i);
			bodyLen += item.length;
		}
		ConsoleLogger.logString("bodyLen" + bodyLen);

		// 重新生成头: signedData sequence head
		byte[] signedSequenceHead = makeSequenceHead(bodyLen);
		// Example: 1000 kept bytes under a 4-byte sequence head give 1004 for the [0] value; p7Len
		// then adds the type OID and the [0] head.
		int contextP7HeadLen = bodyLen + signedSequenceHead.length;
		byte[] contextP7Head = makeContextHead(contextP7HeadLen);
		int p7Len = contextP7HeadLen + p7DataTypeOidEncode.length + contextP7Head.length;
		byte[] sequenceP7Head = makeSequenceHead(p7Len);

		// This order is the output order: outer sequence head, type OID, [0] head, signed-data
		// sequence head, then the kept parts.
		segmentList.add(sequenceP7Head);
		segmentList.add(p7DataTypeOidEncode);
		segmentList.add(contextP7Head);
		segmentList.add(signedSequenceHead);

		for (int i = 0, s = tmpList.size(); i < s; ++i)
			segmentList.add(tmpList.get(i));
	}

	private static int[] calculatePlainLen(DERSegment contentInfoBody, boolean check)
	{
		// Element 1 of the content-info body is the [0] wrapper around the plain octet string;
		// element 0 is the type OID.
		DERSegment plainContext = contentInfoBody.subDERSegment(1);
		DERSegment plainOctet = plainContext.getInnerDERSegment(check);

		int plainContextHeadWidth = plainContext.getEncoded().length - plainOctet.getEncoded().length;
		DERHead head = DERUtil.parseDERHead(plainOctet.getEncoded(), 0);
		// Read from the head alone, so the declared plain length may run past the buffer.
		int plainLen = head.getLengthInt();

		int plainHeadWidth = head.getLengthOfHead();
		return new int[]{plainContextHeadWidth, plainHeadWidth, plainLen};
	}

	private static void addContentInfoBehind(int staticStart, int read, byte[] headBuf, InputStream inP7, List tmpList, OutputStream outPlain)
			throws Exception
	{
		// The plain text ended inside headBuf, so the rest of the buffer after it is kept.
		if (staticStart < read)
		{
			int lastLen = read - staticStart;
			byte[] tmpBuf = new byte[lastLen];

			System.arraycopy(headBuf, staticStart, tmpBuf, 0, lastLen);
			tmpList.add(tmpBuf);
		}
		else
		{
			// 剩余明文直接从输入流复制到输出
			IOUtils.copyLarge(inP7, outPlain, 0L, staticStart - read);
		}

		// copy 所有plain 后的剩余内容
		byte[] tmpBuf = new byte[BUF_SIZE];
		// Reads to end of stream; each chunk is copied to an array sized by the read count, so
		// tmpList holds no padding.
		while ((read = inP7.read(tmpBuf)) > -1)
		{
			byte[] readContent = new byte[read];
			System.arraycopy(tmpBuf, 0, readContent, 0, read);
			tmpList.add(readContent);
		}
	}

	private static int[] headWithAndValueLength(DERSegment segment)
	{
		DERHead head = DERUtil.parseDERHead(segment.getEncoded(), 0);
		// Returns the size of the length field and the declared value length.
		return new int[]{head.getLength().length, head.getLengthInt()};
	}

	/**
	 * Converts one attached sample file with check off, saves the detached result and prints the
	 * plain file's size.
	 */
	public static void main(String[] args) throws Exception
	{
		String path = "E:/workspace/projects/sample-project/DOC/";
		String attached = "attached500Byte.p7b";
		InputStream fis = new FileInputStream(path + attached);
		OutputStream fos = new FileOutputStream(path + attached + "-plain.txt");
		ConsoleLogger.isDebug = true;

		P7SignedData p7 = P7SignedDataParser.attached2Detached(fis, fos, false);

		FileUtils.saveFile(p7.getP7(), path + "generated-" + attached);

		// 查看输出的明文文件大小
		FileInputStream t = new FileInputStream(path + attached + "-plain.txt");
		System.out.println(t.available());
		t.close();
		fos.close();
		fis.close();
	}
}
