/*
 * Encodes a set of 1-based project ids as a hex bit string and tests whether an id is in it. Id n
 * is bit 7 - (n-1)%8 of byte (n-1)/8, most significant bit first, so id 1 is the high bit of the
 * first byte and id 9 is the high bit of the second byte. The public int2AccumulateHex decodes a
 * hex source with Utils.hex2byte, pads it with zero bytes on the right until the id's byte exists,
 * ORs in that one bit and re-encodes the result in upper case. The public contains decodes a value
 * the same way and reads that bit back. main and main0 run sample tables, and each sample call
 * starts from a literal source rather than from the previous result.
 */
package cn.com.brivotia.netsign.test;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.util.MathUtils;

public class VersionUtils {

	/**
	 * Runs only the single-value sample; the full table in testC is reached through main0.
	 */
	public static void main(String[] args) {
		testA();
	}
	
	public static void main0(String[] args) {
		testC();
	}
	
	/**
	 * Source "01" with id 3: the index becomes 2, which is byte 0 with bit mask 0x20, so 0x01
	 * becomes 0x21 and "21" is printed.
	 */
	private static void testA() {
		String s = int2AccumulateHex("01", 3);
		System.out.println("当前项目 内部版本号1: " + s);
	}
	
	
	/**
	 * Each entry pairs a literal source value with a new id, prints the resulting value, then
	 * prints contains for ids 1 up to that new id. Some lines prefix the id number so selected
	 * results stand out. Because sources are literals, an id printed as false was simply not set
	 * in that source.
	 */
	private static void testC() {
	
		// A null source goes through the empty-string path, and id 1 targets the high bit (0x80)
		// of byte 0.
		String s = int2AccumulateHex(null, 1);
		System.out.println("patch32 内部版本号 : " + s);
		System.out.println(contains(1, s));
		
		// "01" already holds bit 0x01, which is id 8, not id 1. Adding id 2 (mask 0x40) gives
		// 0x41, so contains(1) prints false and contains(2) prints true.
		s = int2AccumulateHex("01", 2);
		System.out.println("客户A 内部版本号 : " + s);
		System.out.println(contains(1, s));
		System.out.println(contains(2, s));
		
		s = int2AccumulateHex("01", 3);
		System.out.println("clientB 内部版本号 : " + s);
		System.out.println(contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		
		// "05" with id 4 (mask 0x10) gives 0x15, the single-byte value that several later entries
		// use as their source.
		s = int2AccumulateHex("05", 4);
		System.out.println("clientC 内部版本号 : " + s);
		System.out.println(contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		
		s = int2AccumulateHex("05", 5);
		System.out.println("clientD 内部版本号 : " + s);
		System.out.println(contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		System.out.println(contains(5, s));
		
		s = int2AccumulateHex("01", 6);
		System.out.println("vnetsign 内部版本号 : " + s);
		System.out.println(contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		System.out.println(contains(5, s));
		System.out.println(contains(6, s));
		
		// "03" with id 7 uses mask 0x02, which is already set, so the result is "03" unchanged.
		// Setting an id that is already present does not alter the value.
		s = int2AccumulateHex("03", 7);
		System.out.println("客户E同城通存通兑项目 内部版本号 : " + s);
		System.out.println(contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		System.out.println(contains(5, s));
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		
		s = int2AccumulateHex("05", 8);
		System.out.println("HMAC 内部版本号 : " + s);
		System.out.println(contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		System.out.println(contains(5, s));
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		
		// Id 9 is the first id that needs a second byte: the index 8 gives block 1 with mask 0x80.
		// "05" grows to {0x05, 0x80} and is printed as "0580".
		s = int2AccumulateHex("05", 9);
		System.out.println("clientF 内部版本号 : " + s);
		System.out.println(contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		System.out.println(contains(5, s));
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		
		
		// "15" with id 10: the index 9 gives block 1 with mask 0x40. The one-byte source is padded
		// to two bytes, giving "1540".
		s = int2AccumulateHex("15", 10);
		System.out.println("clientD 内部版本号 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		
		
		// The source "1502" already has two bytes, so no padding happens. Id 11 uses mask 0x20 in
		// byte 1, so 0x02 becomes 0x22 and the result is "1522".
		s = int2AccumulateHex("1502", 11);
		System.out.println("clientD 内部版本号 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		
		// "01" with id 12: the index 11 gives block 1 with mask 0x10, so the result is "0110".
		s = int2AccumulateHex("01", 12);
		System.out.println("客户G接客户H项目 内部版本号2 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		System.out.println(contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println(contains(10, s));
		System.out.println(contains(11, s));
		System.out.println("12:" + contains(12, s));
		
		s = int2AccumulateHex("1506", 13);
		System.out.println("客户D4.0项目 内部版本号1 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		
		s = int2AccumulateHex("01", 14);
		System.out.println("客户I项目 内部版本号1 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		System.out.println(contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println(contains(10, s));
		System.out.println(contains(11, s));
		System.out.println(contains(12, s));
		System.out.println(contains(13, s));
		System.out.println("14:" + contains(14, s));
		
		s = int2AccumulateHex("1516", 15);
		System.out.println("客户J刷脸支付项目 内部版本号1 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println("15:" + contains(15, s));
		
		s = int2AccumulateHex("1516", 16);
		System.out.println("客户K项目 内部版本号1 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println("16:" + contains(16, s));
		
		s = int2AccumulateHex("1516", 17);
		System.out.println("客户L项目 内部版本号1 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println("17:" + contains(17, s));
		
		s = int2AccumulateHex("01", 18);
		System.out.println("客户N项目 内部版本号1 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		System.out.println(contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println(contains(10, s));
		System.out.println(contains(11, s));
		System.out.println(contains(12, s));
		System.out.println(contains(13, s));		
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println(contains(17, s));
		System.out.println("18:" + contains(18, s));
		
		// "151601" with id 19: the index 18 gives block 2 with mask 0x40. The last byte 0x01
		// becomes 0x41, giving "151641", the value used as the source for id 26 below.
		s = int2AccumulateHex("151601", 19);
		System.out.println("客户O人脸支付项目 内部版本号1 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println("17:" + contains(17, s));
		System.out.println(contains(18, s));		
		System.out.println("19:" + contains(19, s));
		
		// Id 20 uses mask 0x20 in byte 2 of "151601", so that byte becomes 0x21 and the result is
		// "151621".
		s = int2AccumulateHex("151601", 20);
		System.out.println("客户H线下刷脸支付项目 内部版本号1 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println("17:" + contains(17, s));
		System.out.println(contains(18, s));		
		System.out.println(contains(19, s));
		System.out.println("20:" + contains(20, s));
		
		// "010002" with id 21: the index 20 gives block 2 with mask 0x08. The third byte becomes
		// 0x0A, and the upper-casing gives "01000A".
		s = int2AccumulateHex("010002", 21);
		System.out.println("客户N4.1项目 内部版本号1 : " + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		System.out.println(contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println(contains(10, s));
		System.out.println(contains(11, s));
		System.out.println(contains(12, s));
		System.out.println(contains(13, s));		
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println(contains(17, s));
		System.out.println("18:" + contains(18, s));
		System.out.println(contains(19, s));
		System.out.println(contains(20, s));
		System.out.println(contains(21, s));
		
		s = int2AccumulateHex("151601", 22);
		System.out.println("刷脸支付3.0项目，内部版本号：" + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println("17:" + contains(17, s));
		System.out.println(contains(18, s));		
		System.out.println(contains(19, s));
		System.out.println(contains(20, s));
		System.out.println(contains(21, s));
		System.out.println("22:" + contains(22, s));
		
		s = int2AccumulateHex("151601", 23);
		System.out.println("客户P项目，内部版本号：" + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println("17:" + contains(17, s));
		System.out.println(contains(18, s));		
		System.out.println(contains(19, s));
		System.out.println(contains(20, s));
		System.out.println(contains(21, s));
		System.out.println(contains(22, s));
		System.out.println("23:" + contains(23, s));
		
		// "43" with id 24: the index 23 gives block 2 with mask 0x01. The source is padded with
		// one zero byte plus the target byte, giving "430001".
		s = int2AccumulateHex("43", 24);
		System.out.println("客户E同城通存通兑1.5,，内部版本号：" + s);
		System.out.println("1:" + contains(1, s));
		System.out.println("2:" + contains(2, s));
		System.out.println(contains(3, s));
		System.out.println(contains(4, s));
		System.out.println(contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println(contains(10, s));
		System.out.println(contains(11, s));		
		System.out.println(contains(12, s));
		System.out.println(contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println(contains(17, s));		
		System.out.println(contains(18, s));
		System.out.println(contains(19, s));
		System.out.println(contains(20, s));
		System.out.println(contains(21, s));
		System.out.println(contains(22, s));
		System.out.println(contains(23, s));
		System.out.println("24:" + contains(24, s));
		
		s = int2AccumulateHex("1516", 25);
		System.out.println("客户Q目，内部版本号：" + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println(contains(17, s));
		System.out.println(contains(18, s));
		System.out.println(contains(19, s));
		System.out.println(contains(20, s));
		System.out.println(contains(21, s));
		System.out.println(contains(22, s));
		System.out.println(contains(23, s));
		System.out.println(contains(24, s));
		System.out.println("25:" + contains(25, s));
		
		// "151641" with id 26: the index 25 gives block 3 with mask 0x40. A fourth byte is
		// appended, giving "15164140".
		s = int2AccumulateHex("151641", 26);
		System.out.println("客户R聚合支付3.0,内部版本号：" + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println("17:" + contains(17, s));
		System.out.println(contains(18, s));
		System.out.println(contains(19, s));
		System.out.println(contains(20, s));
		System.out.println(contains(21, s));
		System.out.println(contains(22, s));
		System.out.println("23:" + contains(23, s));
		System.out.println(contains(24, s));
		System.out.println(contains(25, s));
		System.out.println("26:" + contains(26, s));
		
		// The four-byte source "15164102" with id 27: the index 26 gives block 3 with mask 0x20,
		// so the last byte becomes 0x22 and the result is "15164122".
		s = int2AccumulateHex("15164102", 27);
		System.out.println("客户S涉案资金查控2.0,内部版本号：" + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println("17:" + contains(17, s));
		System.out.println(contains(18, s));
		System.out.println(contains(19, s));
		System.out.println(contains(20, s));
		System.out.println(contains(21, s));
		System.out.println(contains(22, s));
		System.out.println("23:" + contains(23, s));
		System.out.println(contains(24, s));
		System.out.println(contains(25, s));
		System.out.println("26:" + contains(26, s));
		System.out.println("27:" + contains(27, s));
		
		// The same source with id 28 uses mask 0x10 in byte 3, giving "15164112".
		s = int2AccumulateHex("15164102", 28);
		System.out.println("客户M2.0,内部版本号：" + s);
		System.out.println("1:" + contains(1, s));
		System.out.println(contains(2, s));
		System.out.println("3:" + contains(3, s));
		System.out.println(contains(4, s));
		System.out.println("5:" + contains(5, s));		
		System.out.println(contains(6, s));
		System.out.println(contains(7, s));
		System.out.println(contains(8, s));
		System.out.println(contains(9, s));
		System.out.println("10:" + contains(10, s));
		System.out.println("11:" + contains(11, s));
		System.out.println(contains(12, s));
		System.out.println("13:" + contains(13, s));
		System.out.println(contains(14, s));
		System.out.println(contains(15, s));
		System.out.println(contains(16, s));
		System.out.println("17:" + contains(17, s));
		System.out.println(contains(18, s));
		System.out.println(contains(19, s));
		System.out.println(contains(20, s));
		System.out.println(contains(21, s));
		System.out.println(contains(22, s));
		System.out.println("23:" + contains(23, s));
		System.out.println(contains(24, s));
		System.out.println(contains(25, s));
		System.out.println("26:" + contains(26, s));
		System.out.println(contains(27, s));
		System.out.println("28" + contains(28, s));

	}
	
	/**
	 * Returns src with the bit for id set, as upper-case hex. The result is never shorter than the
	 * decoded source, and it is extended only as far as the byte that holds id. Bits other than
	 * id's bit keep their values.
	 */
	public static String int2AccumulateHex(String src, int id) {
		// A null source is handled as an empty hex string, so the output is sized from id alone.
		if (src == null) {
			src = "";
		}
		
		// Ids are 1-based. After the decrement, id 1 is index 0 and id 8 is index 7, both in byte
		// 0.
		--id;
		// Eight ids share each byte. For example, id 17 gives index 16, which falls in block 2.
		int block = id / 8;
		// Bits are numbered from the high end of each byte. Index 0 gives shift 7 (mask 0x80), and
		// index 7 gives shift 0 (mask 0x01).
		int byteLoc = 7 - id % 8;
		byte[] srcBytes = Utils.hex2byte(src);
		int len = srcBytes.length;
		int needSize = block + 1;
		// The larger of the source length and the required length wins, so a longer source is
		// never cut down to the id's byte.
		needSize = (len > needSize ? len : needSize);
		// When no growth is needed, the decoded array itself is changed in place and encoded.
		byte[] v = srcBytes;
		if (needSize > len) {
			// The new array's extra bytes start at zero. Copying the source to offset 0 keeps each
			// existing byte at its position, so previously set ids keep their meaning.
			v = new byte[needSize];
			System.arraycopy(srcBytes, 0, v, 0, len);
		}
		int bit = 1 << byteLoc;
		// The compound OR on a byte keeps only the low eight bits of the int mask. For ids from 1
		// upward, the mask is at most 0x80, so that mask is kept whole.
		v[block] |= bit;
		// Upper-casing the output makes results such as 0x0A print as "0A" in every sample.
		return Utils.toHexString(v).toUpperCase();
	}
	
	/**
	 * Tests whether the bit for projectId is set in a hex value, using the same byte and bit
	 * mapping that int2AccumulateHex writes. For example, contains(3, "21") checks mask 0x20 in
	 * byte 0, and 0x21 & 0x20 is nonzero, so it returns true.
	 */
	public static boolean contains(int projectId, String innerVersion) {
		// A null, empty or whitespace-only value contains no ids, and returning early keeps it
		// away from decoding.
		if (innerVersion == null || innerVersion.trim().length() == 0) {
			return false;
		}
		
		--projectId;
		int block = projectId / 8;
		int byteLoc = 7 - projectId % 8;
		byte[] srcBytes = Utils.hex2byte(innerVersion);
		int len = srcBytes.length;
		// An id whose byte lies past the end of the value is reported absent rather than causing
		// an index error. For example, contains(9, "21") needs block 1, but the value has only one
		// byte.
		if (block >= len) {
			return false;
		}
		// Widening the byte to int sign-extends bytes from 0x80 upward. The AND with a mask of
		// 0x80 or less still yields only that mask bit, so the positive test below holds for the
		// high bit as well. For example, 0x81 widens to 0xFFFFFF81, and AND with 0x80 gives 128.
		int locByte = srcBytes[block];
		int bit = 1 << byteLoc;
		int r = locByte & bit;
		return r > 0;
	}

	private static String int2AccumulateHex(String src, int[] id, String[] accumulate) {
		if (src == null) {
			src = "";
		}
		if (id == null) {
			id = new int[0];
		}
		if (accumulate == null) {
			accumulate = new String[0];
		}
		
		int idMax = MathUtils.max(id) - 1;
		int maxIdBlock = idMax / 8;
		byte[] srcByte = Utils.hex2byte(src);
		byte[] newVersion = srcByte;//新内部版本号
		int versionLen = srcByte.length;
		if (versionLen < maxIdBlock) {
			versionLen = maxIdBlock + 1;
			newVersion = new byte[maxIdBlock + 1];
			System.arraycopy(srcByte, 0, newVersion, 0, versionLen);
		}
		for (int i = 0; i < versionLen; i++) {
			int projectId = newVersion[i];
			int block = projectId / 8;
			int byteLoc = 7 - projectId % 8;
			int bit = 1 << byteLoc;
			newVersion[block] |= bit;
		}
		
		byte[] ret = newVersion;
		
		int accumulateCount = accumulate.length;
		for (int i = 0; i < accumulateCount; i++) {
			byte[] acc = Utils.hex2byte(accumulate[i]);
			int len = acc.length;
			int min = len;
			if (min > versionLen) {
				ret = acc;
				min = versionLen;
			}
			
			for (int j = 0; j < min; j++) {
				ret[j] = (byte) (newVersion[j] | acc[j]);
			}
		}
		
		return Utils.toHexString(ret);
	}

	private static boolean contains(String container, String check) {
		int srcLen = container.length();
		int desLen = check.length();
		if (srcLen < desLen) {
			return false;
		} else {
			for (int i = 0; i < desLen; i++) {
				if (container.charAt(i) < check.charAt(i)) {
					return false;
				}
			}
		}
		return true;
	}
	
}
