/*
 * Exercises the digital-envelope calls of NetSignAgent and PBCAgent2G by sealing byte strings for
 * recipient DNs, decrypting them again and printing what comes back. main runs init first, which
 * loads a properties file into NetSignAgent.initialize, and then runs test7, which itself ends by
 * calling test6. Every NetSignAgent result is read from a NetSignResult by string key:
 * "Base64_Enveloped_Text" for an envelope and "Byte_Array_Plain_Text" for recovered plaintext. The
 * PBCAgent2G tests do not use that configuration; they open their own sign-server connection. The
 * other test methods are reached only by editing main.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.PropertyResourceBundle;

/**
 * 用于测试数字信封算法接口。
 */
public class TestEnvelope {

	/**
	 * init comes first so that NetSignAgent is configured before test7 calls it. Because main
	 * declares Exception, the first failure in test7 ends the run, and test6 is then skipped.
	 */
	public static void main(String args[]) throws Exception {
		init();
		test7();
	}

	/**
	 * Seals a ten-character string for a single recipient DN. It then calls decryptGroupEnvelope
	 * once with that DN and once with each of three other DNs, printing each plaintext. Each
	 * result goes into its own variable.
	 */
	public static void test8() throws Exception {
		byte[] plain = "1223123123".getBytes();
		String[] dns = new String[] {
				 "CN=sm2_rev,O=infosec"
		};

		// makeGroupEnvelope takes the whole recipient DN array and the plain bytes; the middle
		// argument is passed as null here and in test7.
		NetSignResult result = NetSignAgent.makeGroupEnvelope(dns, null, plain);
		String env = result.getStringResult("Base64_Enveloped_Text");
		
		System.out.println(env);

		NetSignResult result2 = NetSignAgent.decryptGroupEnvelope(env, "CN=sm2_rev,O=infosec");
		System.out.println(new String(result2.getByteArrayResult("Byte_Array_Plain_Text")));
		NetSignResult result4 = NetSignAgent.decryptGroupEnvelope(env, "CN=10year_2048,O=INFOSEC Technologies RSA,C=cn");
		System.out.println(new String(result4.getByteArrayResult("Byte_Array_Plain_Text")));
		NetSignResult result5 = NetSignAgent.decryptGroupEnvelope(env, "CN=test20190121,OU=bj,O=infosec,C=CN");
		System.out.println(new String(result5.getByteArrayResult("Byte_Array_Plain_Text")));
		
		NetSignResult result6 = NetSignAgent.decryptGroupEnvelope(env, "CN=test1,C=CN");
		System.out.println(new String(result6.getByteArrayResult("Byte_Array_Plain_Text")));
	}

	/**
	 * Builds one group envelope for three recipient DNs and decrypts it once under each of them.
	 * The same plaintext is expected each time.
	 */
	public static void test7() throws Exception {
		byte[] plain = "1223123123".getBytes();
		String[] dns = new String[] {
				"CN=10year_2048,O=INFOSEC Technologies RSA,C=cn",
				"CN=sm2_rev,O=infosec",
				"CN=test20190121,OU=bj,O=infosec,C=CN"
		};

		NetSignResult result = NetSignAgent.makeGroupEnvelope(dns, null, plain);
		String env = result.getStringResult("Base64_Enveloped_Text");

		System.out.println(env);

		// result is reused for every decrypt, so only the last NetSignResult is still held after
		// the sequence.
		result = NetSignAgent.decryptGroupEnvelope(env, "CN=sm2_rev,O=infosec");
		System.out.println(new String(result.getByteArrayResult("Byte_Array_Plain_Text")));
		result = NetSignAgent.decryptGroupEnvelope(env, "CN=10year_2048,O=INFOSEC Technologies RSA,C=cn");
		System.out.println(new String(result.getByteArrayResult("Byte_Array_Plain_Text")));
		result = NetSignAgent.decryptGroupEnvelope(env, "CN=test20190121,OU=bj,O=infosec,C=CN");
		System.out.println(new String(result.getByteArrayResult("Byte_Array_Plain_Text")));
		// not among the recipients above
		result = NetSignAgent.decryptGroupEnvelope(env, "CN=test1,C=CN");
		System.out.println(new String(result.getByteArrayResult("Byte_Array_Plain_Text")));

		// Runs only if every decrypt above returned without throwing.
		test6();
	}

	/**
	 * Decrypts a fixed Base64 envelope held in source with a fixed DN. It needs no earlier step
	 * other than init.
	 */
	public static void test6() throws Exception {
		String env = "MIIJaQYJKoZIhvcNAQcDoIIJWjCCCVYCAQAxggFbMIIBVwI"
				+ "BADA/MDcxCzAJBgNVBAYTAkNOMRMwEQYDVQQKDApi"
				+ "b2Njb20uY29tMRMwEQYDVQQDDApCQU5LQ09NTUNBAgQ7y"
				+ "bwmMA0GCSqGSIb3DQEBAQUABIIBAH94Hkxopx0zyE0BVhzVjWAksMn1ZBM10f8dbMkhH6iDNCuYWhnsM2qc2rg"
				+ "AnJOp3004T++VSzuJdAcIKH7wA1a+F1aa28GIbC0WggrWqBk2ZHnaRykLcKiD9M0GTvFBYxZh7HWvvycwO32OecoKt6oCs1cBZqeOTmSk5Gb/yQXIm"
				+ "j0/FDWrCZIzUov+0z9fNmavEfuKIBtyYxYuS6PeHYVigNjIPLq0Aq+1mLpDiw+S27gdiHen//I3asyF"
				+ "0XI/F3LPbcxjoYHJQ9ul7HH0j8CdJ5or4gOjaSWfeCSAEDT+mKoTzqj8hqSF9f+ATO54ZMgRppcE69yyR6UP/eDPK+8wggfwBgkqhkiG9w0BBwEwD"
				+ "AYIKoZIhvcNAwQFAKCCB9MEggfPTN3+XUaJOBmkqf8uWy3PGVg1GdhYkfcf428L18VwJUbjC+/FmuNTaTmJsTYF30UxBp14HOmOdDbFS2mZgk7kk"
				+ "eHIxAbIzmrhQ3uKhYRMajwVsHRXxdA/85Qn10oTanReTZBvlw8Ywcd7OZxNKGpJ3/nibNPENK2Jb8yl5LFlET8W8QeYpxZThCRw7mZ0xm4Xg0Csb0"
				+ "ngislEr2BYzk1HsInNaeDqSrWwB6bSThmfPpiqD4jROWjG2vtD/uwNJKRAEmsn1KVkEYf6XaF8zJ7TG5IffsWzwuEWnt8JFTcl/PLlyVPG0U14+J6/"
				+ "92uvKwNrtb9lpXkzCeCUBX+3R0PWfrT2Eg0lHsctnLvklKuPOwg2Ci2MZW0DUEAODfQNjyP3qiQWW0Gf7V7Ob1yGbaOBIh0Y3z0iz8zanzLKn420g"
				+ "2nnL80ksjCrAy4mKPx8Kzo5/J2NoSKtKng3/1nMjouo9WgN7cMzLx2N/Li7XK5lurEUczF3j6kbyDkUhpYt/qEj8yuoCAOxSkDeNVPUPnYeQsyuRmm"
				+ "9PHshi0rFzrl7pgsQZxtzNlJJYFH8ADMkkHyI8LjhxZqpPUcI3UhronXREhxf7e6s4/Xb06z3rQftlp4T5NKqSO/9fW0DrrK8X9o5pQAGTKYLWKe06S"
				+ "YwclCpKFeJfKcORKCTsmtLBY35aJKfxCgyK5rR+SDfWQ6rTu5/z0Io5gbi0mENSxnQRsKSM8i7pfK9L8lDAkMFXCYZpbiM7a338oxqsp1jKJLnGQS"
				+ "BsHIoOeXfGBr7i7bqiBAd8pjV7fV6oIc0uy1MpyT8b41wfuBizBN8uHYJaTr0zmft5+SjcRIeHWEjzN3KWfRO/"
				+ "T7VlfxBKuN5YbXOCa6LD0+3sT4vi8Prbiy9pKkvzx/JS+zQG5B5koX+8mkLfYHQPfPpMAUpjc0q9msXb4sucbdWqttDEgIgBe8yJAG6fk+w0IZ" + "pHTuqTh+12Rug8qp+RerxnIeS+XqB3xywoInKKKbxYnPGzHd3dRlgCZB+05JOHF/+7s+eSUgGnFkdErVZVD/QPzOGeQMElxVJ9Azui5wsN8O84H5g4E"
				+ "NLx6pRcwL5Bgc7HvItko6nWRnUt9Xc1qVniFmDqaG1ev+Xtkbi3tYdv3tlR/wqMXePLu7baRwbTuJlzBz3hL1g6qGQWiVxtfMo+1O/"
				+ "d3uD+fOCd6WEbfjX0e3jcGDyXpzXhlhAnyL7VxWR0VdjJw7l2ZOq+BqMJIcUxxLuMDRcsYA2c55srri5//hMa8D7lvxVuAGjhomD9hgsgfCtrhmCL" + "FlmBEYYnI4h5JLGosyR62dpcmzZY99U8smhgBlirH1NIbOLtBp4EX0LNXUPgHXSEbDg1lmpMKEDK86xcL3hxnKVw52yAWkB3xtIBr0dn8Gs1rdkp/"
				+ "qnt1XYsUr9Mb6Rmodu0I1+/Rn53+NgGaNJfUq+mU5Vb7f1GIl8tLSRDC4Z9EobiBi4ZkBjUIoxS6AFCe1+PrEwDczPaeEmV+lnxjiTSXiW8Xy7cem"
				+ "oBmfj/4LV01jvszXsNMJo9vs6GuLLDP8TbQkC8BWIzuCvnvKTrYLmL+jfAGIVis1GfM7gBmrImiN7AOEzs95joRQHjVaLdPAOex6vBqxhCFiLoziw3"
				+ "8fhj2tOLhGWfPx0KLVv2tu9GOxhdUrxxPCsezc+PsQnbDSr7fduj7lDVSmFU7brC6WL3jYEHr+CcvbpEx/3fLHVeWF/kAtfbFZgt7oKfTxOkJcOKl"
				+ "P/lzUa154EZbhfrM3kjX+v5Z53tpGHnrC5e7LvyOdpH8HamVTcyi41BWiZ5XdiVf/zz4SM6GeewyMrWuhye89eBdcjMl7vlu4mw59+DVLgGS8oS4b" + "0mFxBj/DmURfdrKoPn12bSF1AetDOQBQWzQIyLlmF2G9hRlHSXleMRw0FIiu6haBhJO9nLHky+BT2zU/ckdT83XL9VcjqH9KKVqo56JI8/pd42dFyTeJt"
				+ "0Ne+gqeMNxk7tF9FLfbybz8IQc/GFwpeTn11Qx8RXhUGnvoRwrFTFBNnnJk4zqYdN9EJDXeLjI7SUWoOqizNhoANrxZUy2tH5qVcrCZTpYjceNqnh"
				+ "p6tN0H31yeHn1v/8w8Witv2mAZGh0MuYUNXICQimCvKZs9UySs0H19kVDRbNtNzYej8wlWa3+OzjIszV3Jim6xdhZEyBU3kS3bojccJtPKnnZrR3bf"
				+ "W38NNMb2mjZsZlK7jvOAUHc3afE1oV7if4Alt5qFWjq6pgg4ze6QgWoLe2imoBfiMhoeJVAnvkSSoJitb8y2rIorm8s7yBHLOXi8mcrUCw8u3GrI/dfD"
				+ "HbpGA2dHsBqdSVpUEORSKu5IEjPfvcsCINWy5qRINhY151yF/OBu6v76ezejvS/2S3M+1JCkGQVT4gJUoKJ97pIwkDM52PkPC2FFdjc+Bqty8AfaAdG"
				+ "jSfoPqmEBpxukf362Wn1it47xNLGEPHs88o30JJIIrtP6wBSVUf7bgZN2ijfyZQvgkmmMrwR3KI8HK/TuHJ2z9t4aLvx9EONsdZvwC8uDCwJy2C9U7Ks"
				+ "6LZXUGeeiuD3rl9sfg9l9REnuxdFk2/hRKxyNgs0x5kBf6jJ2bdJtBo66vapMXeoXJJEDN+hnDmwVQ0wyMjpVLHnvBEvJeIov3TuI34+e9AffdsRsLVw==";
		NetSignResult result = NetSignAgent.decryptEnvelope(env, "C=CN,O=boccom.com,CN=creditcard.bankcomm.com2048");
		// The plaintext is printed Base64-encoded rather than through new String, so bytes that
		// are not text still print legibly. The fully qualified Base64 is the same class as the
		// import.
		System.out.println(cn.com.brivotia.netsign.crypto.util.Base64.encode(result.getByteArrayResult("Byte_Array_Plain_Text")));
	}

	/**
	 * Uses PBCAgent2G rather than the static NetSignAgent, connecting with host, port and a string
	 * argument before decrypting. decryptMSEnvelope gets a null DN and returns an Object array.
	 * Element 2 is cast to GenericCertificate and its subject is printed.
	 */
	public static void test5() {
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("10.20.89.240", 10001, "11111111");
		String env = "MIIBlwYJKoZIhvcNAQcDoIIBiDCCAYQCAQIxggEwMIIBLAIBAoAURpa"
				+ "0aRFgtpfLGTE+zvjdIqLhGDEwDQYJKoZIhvcNAQEBBQAEggEAJocq3xf2brmh"
				+ "/smQ5br6xu6tUPjre5s+o6xkwtphk3dhAgRN7GHfIZhOO5hNgHYlNF2xYPSl"
				+ "0YneSJcju5v0VV6w5lkAakppZeZQvT06QnRCxPLx4q30FgqIRLd637OK4SmE"
				+ "o6uoye5P8E9Qs/HTF/ukMzXTWDFqWpukJx7fz0je22RUssRVHkHOTaAXxaBN"
				+ "kZUqKdDk8E7wZv3kPEUjZGl+jz1vGP9qpTpGhyojXsS9BawEqV+bKoNL/He8"
				+ "SE+nllKl+WepIcTkzxDgWKL34Fg0LRdjwxPwHCWO3kqxRCPICRfT9zmbJ1E6"
				+ "IpxoHW95CpJp08nxk2s/C7kMUpIYxTBLBgkqhkiG9w0BBwEwFAYIKoZIhvcN"
				+ "AwcECFHvlRz0pcPwgCiyIb09NwGLHVP1E3mTwwJTHQNuxDi3yJd63ns9qmyo"
				+ "qwvx82xYPsoP";
		Object[] ret = agent.decryptMSEnvelope(env, null);
		// Status is read from the agent through getReturnCode after the call, not from an
		// exception.
		System.out.println("decrypt result:" + agent.getReturnCode());
		System.out.println("sign cert subject：" + ((GenericCertificate) ret[2]).getSubject());
	}

	/**
	 * Does a PBCAgent2G round trip. makeMSEnvelope is given the same DN in two argument positions,
	 * and decryptMSEnvelope then gets that DN.
	 */
	public static void test4() {
		String dn = "CN=5year,O=syn080924,C=cn";
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("10.20.89.240", 10001, "11111111");
		String env = agent.makeMSEnvelope(("11111111").getBytes(), dn, dn, null, null);
		System.out.println("env:" + env);
		Object[] ret = agent.decryptMSEnvelope(env, dn);
		System.out.println("decrypt result:" + agent.getReturnCode());
		System.out.println("sign cert subject：" + ((GenericCertificate) ret[2]).getSubject());
	}

	/**
	 * Feeds the properties file at a fixed path to NetSignAgent.initialize. Any exception is
	 * printed and swallowed, so main goes on to test7 even when the file is missing or initialize
	 * fails.
	 */
	public static void init() {
		try {
			FileInputStream in = new FileInputStream(
					"D:\\WORK\\myjava\\infosec\\netsign\\PBC2_COM_NetSign\\netsignagent.properties");
			PropertyResourceBundle prb = new PropertyResourceBundle(in);
			NetSignAgent.initialize(prb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single-recipient round trip. The envelope from makeEnvelope is decrypted with the same DN.
	 * The third argument is null here and "SM4" in testEnvelope.
	 */
	public static void test3() throws Exception {
		NetSignResult result = NetSignAgent.makeEnvelope("1".getBytes(), "CN=5year,O=syn080924,C=cn", null);

		String env = result.getStringResult("Base64_Enveloped_Text");
		System.out.println(env);

		result = NetSignAgent.decryptEnvelope(env, "CN=5year,O=syn080924,C=cn");
		System.out.println(new String(result.getByteArrayResult("Byte_Array_Plain_Text")));
	}

	/**
	 * Calls unsymmEncrypt on eight bytes for one DN and prints the result stored under the
	 * envelope key. No decrypt step follows.
	 */
	public static void test2() throws Exception {
		NetSignResult result = NetSignAgent.unsymmEncrypt("11111111".getBytes(), "C=cn,O=INFOSEC Technologies RSA,CN="
				+ "rsa2048withpfx");
		System.out.println(result.getStringResult("Base64_Enveloped_Text"));
	}

	/**
	 * Turns on ConsoleLogger's debug and save flags before logging. Reads an envelope from a file,
	 * drops a 4-byte prefix, and Base64-encodes the rest, since decryptEnvelope takes Base64 text.
	 */
	public static void test() throws Exception {
		ConsoleLogger.isDebug = true;
		ConsoleLogger.isSave = true;
		FileInputStream in = new FileInputStream("C:\\Users\\tester\\Desktop\\hdecdata");
		// The buffer is sized from available() and filled with one read call.
		byte[] bs = new byte[in.available()];
		in.read(bs);
		// skip the 4-byte header in front of the envelope
		byte[] p7 = new byte[bs.length - 4];
		System.arraycopy(bs, 4, p7, 0, p7.length);
		ConsoleLogger.logBinary("env", p7);
		ConsoleLogger.saveBinary("C:\\Users\\tester\\Desktop\\envdata", p7);

		// The DN passed here selects the certificate used to open the envelope.
		NetSignResult result = NetSignAgent.decryptEnvelope(Base64.encode(p7), "C=cn,O=INFOSEC Technologies RSA,CN="
				+ "samedDN");

		System.out.println(new String(result.getByteArrayResult("Byte_Array_Plain_Text")));
	}

	/**
	 * Seals eight bytes for one DN with "SM4" as the third argument and writes the bytes to a
	 * file. It then decrypts those bytes with the same DN. Exceptions are printed and not
	 * rethrown.
	 */
	public static void testEnvelope() {
		try {
			NetSignResult result = NetSignAgent.makeEnvelope(("12345678").getBytes(), "C=cn,O=INFOSEC Technologies SM2,"
					+ "CN=sm2256", "SM4");
			FileOutputStream out = new FileOutputStream("E:/evn.p7b");
			// These are the bytes written to the file. The same array is Base64-encoded below for
			// decryptEnvelope.
			byte[] bs = result.getByteArrayResult("Base64_Enveloped_Text");
			out.write(bs);
			out.flush();
			out.close();

			result = NetSignAgent.decryptEnvelope(Base64.encode(bs), "C=cn,O=INFOSEC Technologies SM2," + "CN=sm2256");
			System.out.println(new String(result.getByteArrayResult("Byte_Array_Plain_Text")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
