/*
 * Exercises envelope encryption and decryption through NetSignAgent and PBCAgent2G. Each static
 * test builds or loads a Base64 envelope, decrypts it for one or more subject DNs and prints what
 * comes back. The NetSignAgent tests need the properties that init passes to
 * NetSignAgent.initialize, and main calls init before test7. Results arrive as NetSignResult
 * objects read by string keys: Base64_Enveloped_Text for the envelope and Byte_Array_Plain_Text
 * for the decrypted bytes. The PBCAgent2G tests instead open their own sign-server connection and
 * read an Object array whose element at index 2 is cast to GenericCertificate.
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

public class TestEnvelope {

	public static void main(String[] args) throws Exception {
		// init runs before test7 so the agent is initialized first; if loading fails, init only
		// prints the exception and test7 still runs.
		init();
		test7();
	}
	
	/**
	 * Same round trip as test7, but the group envelope names a single recipient DN and is then
	 * passed to decryptGroupEnvelope under four DNs in turn.
	 */
	public static void test8() throws Exception {
		byte[] plain = "1223123123".getBytes();
		String[] dns = new String[]{
				"CN=sm2_rev,O=infosec",
				};
		// Builds one envelope addressed to every DN in the array, with null passed as the second
		// argument; the plain bytes use the platform default charset.
		NetSignResult ret = NetSignAgent.makeGroupEnvelope(dns, null, plain);
		
		String env = ret.getStringResult("Base64_Enveloped_Text");
		System.out.println(env);
		ret = NetSignAgent.decryptGroupEnvelope(env, "CN=sm2_rev,O=infosec");
		plain = ret.getByteArrayResult("Byte_Array_Plain_Text");
		System.out.println(new String(plain));
		ret = NetSignAgent.decryptGroupEnvelope(env, "CN=10year_2048,O=INFOSEC Technologies RSA,C=cn");
		plain = ret.getByteArrayResult("Byte_Array_Plain_Text");
		System.out.println(new String(plain));
		ret = NetSignAgent.decryptGroupEnvelope(env, "CN=test20190121,OU=bj,O=infosec,C=CN");
		plain = ret.getByteArrayResult("Byte_Array_Plain_Text");
		System.out.println(new String(plain));
		ret = NetSignAgent.decryptGroupEnvelope(env, "CN=test1,C=CN");
		plain = ret.getByteArrayResult("Byte_Array_Plain_Text");
		System.out.println(new String(plain));
	}
	
	/**
	 * Seals one plain text for three recipient DNs with makeGroupEnvelope and prints the Base64
	 * envelope. It then opens the envelope under each recipient and under one more DN, printing
	 * each result as a String.
	 */
	public static void test7() throws Exception {
		byte[] plain = "1223123123".getBytes();
		String[] dns = new String[]{
				"CN=10year_2048,O=INFOSEC Technologies RSA,C=cn",
				"CN=sm2_rev,O=infosec",
				"CN=test20190121,OU=bj,O=infosec,C=CN"
				};
		NetSignResult ret = NetSignAgent.makeGroupEnvelope(dns, null, plain);
		
		// The envelope is read back as a Base64 String, the form decryptGroupEnvelope takes as its
		// first argument.
		String env = ret.getStringResult("Base64_Enveloped_Text");
		System.out.println(env);
		// Every decrypt call reuses the same envelope string, while ret and plain are overwritten,
		// so each print shows only the latest decryption.
		ret = NetSignAgent.decryptGroupEnvelope(env, "CN=sm2_rev,O=infosec");
		plain = ret.getByteArrayResult("Byte_Array_Plain_Text");
		System.out.println(new String(plain));
		ret = NetSignAgent.decryptGroupEnvelope(env, "CN=10year_2048,O=INFOSEC Technologies RSA,C=cn");
		plain = ret.getByteArrayResult("Byte_Array_Plain_Text");
		System.out.println(new String(plain));
		ret = NetSignAgent.decryptGroupEnvelope(env, "CN=test20190121,OU=bj,O=infosec,C=CN");
		plain = ret.getByteArrayResult("Byte_Array_Plain_Text");
		System.out.println(new String(plain));
		// CN=test1,C=CN is not among the three DNs the envelope was made for.
		ret = NetSignAgent.decryptGroupEnvelope(env, "CN=test1,C=CN");
		plain = ret.getByteArrayResult("Byte_Array_Plain_Text");
		System.out.println(new String(plain));
	}
	
	/**
	 * Decrypts a fixed Base64 envelope under one DN and prints the plain text re-encoded as Base64
	 * rather than as a String, so binary content prints as readable text.
	 */
	public static void test6() throws Exception {
		String env = "MIIJaQYJKoZIhvcNAQcDoIIJWjCCCVYCAQAxggFbMIIBVwIBADA/MDcxCzAJBgNVBAYTAkNOMRMwEQYDVQQKDApib2Njb20uY29tMRMwEQYDVQQDDApCQU5LQ09NTUNBAgQ7ybwmMA0GCSqGSIb3DQEBAQUABIIBAH94Hkxopx0zyE0BVhzVjWAksMn1ZBM10f8dbMkhH6iDNCuYWhnsM2qc2rgAnJOp3004T++VSzuJdAcIKH7wA1a+F1aa28GIbC0WggrWqBk2ZHnaRykLcKiD9M0GTvFBYxZh7HWvvycwO32OecoKt6oCs1cBZqeOTmSk5Gb/yQXImj0/FDWrCZIzUov+0z9fNmavEfuKIBtyYxYuS6PeHYVigNjIPLq0Aq+1mLpDiw+S27gdiHen//I3asyF0XI/F3LPbcxjoYHJQ9ul7HH0j8CdJ5or4gOjaSWfeCSAEDT+mKoTzqj8hqSF9f+ATO54ZMgRppcE69yyR6UP/eDPK+8wggfwBgkqhkiG9w0BBwEwDAYIKoZIhvcNAwQFAKCCB9MEggfPTN3+XUaJOBmkqf8uWy3PGVg1GdhYkfcf428L18VwJUbjC+/FmuNTaTmJsTYF30UxBp14HOmOdDbFS2mZgk7kkeHIxAbIzmrhQ3uKhYRMajwVsHRXxdA/85Qn10oTanReTZBvlw8Ywcd7OZxNKGpJ3/nibNPENK2Jb8yl5LFlET8W8QeYpxZThCRw7mZ0xm4Xg0Csb0ngislEr2BYzk1HsInNaeDqSrWwB6bSThmfPpiqD4jROWjG2vtD/uwNJKRAEmsn1KVkEYf6XaF8zJ7TG5IffsWzwuEWnt8JFTcl/PLlyVPG0U14+J6/92uvKwNrtb9lpXkzCeCUBX+3R0PWfrT2Eg0lHsctnLvklKuPOwg2Ci2MZW0DUEAODfQNjyP3qiQWW0Gf7V7Ob1yGbaOBIh0Y3z0iz8zanzLKn420g2nnL80ksjCrAy4mKPx8Kzo5/J2NoSKtKng3/1nMjouo9WgN7cMzLx2N/Li7XK5lurEUczF3j6kbyDkUhpYt/qEj8yuoCAOxSkDeNVPUPnYeQsyuRmm9PHshi0rFzrl7pgsQZxtzNlJJYFH8ADMkkHyI8LjhxZqpPUcI3UhronXREhxf7e6s4/Xb06z3rQftlp4T5NKqSO/9fW0DrrK8X9o5pQAGTKYLWKe06SYwclCpKFeJfKcORKCTsmtLBY35aJKfxCgyK5rR+SDfWQ6rTu5/z0Io5gbi0mENSxnQRsKSM8i7pfK9L8lDAkMFXCYZpbiM7a338oxqsp1jKJLnGQSBsHIoOeXfGBr7i7bqiBAd8pjV7fV6oIc0uy1MpyT8b41wfuBizBN8uHYJaTr0zmft5+SjcRIeHWEjzN3KWfRO/T7VlfxBKuN5YbXOCa6LD0+3sT4vi8Prbiy9pKkvzx/JS+zQG5B5koX+8mkLfYHQPfPpMAUpjc0q9msXb4sucbdWqttDEgIgBe8yJAG6fk+w0IZpHTuqTh+12Rug8qp+RerxnIeS+XqB3xywoInKKKbxYnPGzHd3dRlgCZB+05JOHF/+7s+eSUgGnFkdErVZVD/QPzOGeQMElxVJ9Azui5wsN8O84H5g4ENLx6pRcwL5Bgc7HvItko6nWRnUt9Xc1qVniFmDqaG1ev+Xtkbi3tYdv3tlR/wqMXePLu7baRwbTuJlzBz3hL1g6qGQWiVxtfMo+1O/d3uD+fOCd6WEbfjX0e3jcGDyXpzXhlhAnyL7VxWR0VdjJw7l2ZOq+BqMJIcUxxLuMDRcsYA2c55srri5//hMa8D7lvxVuAGjhomD9hgsgfCtrhmCLFlmBEYYnI4h5JLGosyR62dpcmzZY99U8smhgBlirH1NIbOLtBp4EX0LNXUPgHXSEbDg1lmpMKEDK86xcL3hxnKVw52yAWkB3xtIBr0dn8Gs1rdkp/qnt1XYsUr9Mb6Rmodu0I1+/Rn53+NgGaNJfUq+mU5Vb7f1GIl8tLSRDC4Z9EobiBi4ZkBjUIoxS6AFCe1+PrEwDczPaeEmV+lnxjiTSXiW8Xy7cemoBmfj/4LV01jvszXsNMJo9vs6GuLLDP8TbQkC8BWIzuCvnvKTrYLmL+jfAGIVis1GfM7gBmrImiN7AOEzs95joRQHjVaLdPAOex6vBqxhCFiLoziw38fhj2tOLhGWfPx0KLVv2tu9GOxhdUrxxPCsezc+PsQnbDSr7fduj7lDVSmFU7brC6WL3jYEHr+CcvbpEx/3fLHVeWF/kAtfbFZgt7oKfTxOkJcOKlP/lzUa154EZbhfrM3kjX+v5Z53tpGHnrC5e7LvyOdpH8HamVTcyi41BWiZ5XdiVf/zz4SM6GeewyMrWuhye89eBdcjMl7vlu4mw59+DVLgGS8oS4b0mFxBj/DmURfdrKoPn12bSF1AetDOQBQWzQIyLlmF2G9hRlHSXleMRw0FIiu6haBhJO9nLHky+BT2zU/ckdT83XL9VcjqH9KKVqo56JI8/pd42dFyTeJt0Ne+gqeMNxk7tF9FLfbybz8IQc/GFwpeTn11Qx8RXhUGnvoRwrFTFBNnnJk4zqYdN9EJDXeLjI7SUWoOqizNhoANrxZUy2tH5qVcrCZTpYjceNqnhp6tN0H31yeHn1v/8w8Witv2mAZGh0MuYUNXICQimCvKZs9UySs0H19kVDRbNtNzYej8wlWa3+OzjIszV3Jim6xdhZEyBU3kS3bojccJtPKnnZrR3bfW38NNMb2mjZsZlK7jvOAUHc3afE1oV7if4Alt5qFWjq6pgg4ze6QgWoLe2imoBfiMhoeJVAnvkSSoJitb8y2rIorm8s7yBHLOXi8mcrUCw8u3GrI/dfDHbpGA2dHsBqdSVpUEORSKu5IEjPfvcsCINWy5qRINhY151yF/OBu6v76ezejvS/2S3M+1JCkGQVT4gJUoKJ97pIwkDM52PkPC2FFdjc+Bqty8AfaAdGjSfoPqmEBpxukf362Wn1it47xNLGEPHs88o30JJIIrtP6wBSVUf7bgZN2ijfyZQvgkmmMrwR3KI8HK/TuHJ2z9t4aLvx9EONsdZvwC8uDCwJy2C9U7Ks6LZXUGeeiuD3rl9sfg9l9REnuxdFk2/hRKxyNgs0x5kBf6jJ2bdJtBo66vapMXeoXJJEDN+hnDmwVQ0wyMjpVLHnvBEvJeIov3TuI34+e9AffdsRsLVw==";
		NetSignResult ret = NetSignAgent.decryptEnvelope(env, "C=CN,O=org.example,CN=cert.org.example2048");
		byte[] plain = ret.getByteArrayResult("Byte_Array_Plain_Text");
		System.out.println(cn.com.brivotia.netsign.crypto.util.Base64.encode(plain));
	}
	
	/**
	 * Opens a sign-server connection and decrypts a fixed envelope with decryptMSEnvelope and a
	 * null DN. It prints the agent's return code, then the subject of the certificate at index 2
	 * of the returned array.
	 */
	public static void test5() {
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("10.20.89.240", 10001, "11111111");
		String env = "MIIBlwYJKoZIhvcNAQcDoIIBiDCCAYQCAQIxggEwMIIBLAIBAoAURpa0aRFgtpfLGTE+zvjdIqLhGDEwDQYJKoZIhvcNAQEBBQAEggEAJocq3xf2brmh/smQ5br6xu6tUPjre5s+o6xkwtphk3dhAgRN7GHfIZhOO5hNgHYlNF2xYPSl0YneSJcju5v0VV6w5lkAakppZeZQvT06QnRCxPLx4q30FgqIRLd637OK4SmEo6uoye5P8E9Qs/HTF/ukMzXTWDFqWpukJx7fz0je22RUssRVHkHOTaAXxaBNkZUqKdDk8E7wZv3kPEUjZGl+jz1vGP9qpTpGhyojXsS9BawEqV+bKoNL/He8SE+nllKl+WepIcTkzxDgWKL34Fg0LRdjwxPwHCWO3kqxRCPICRfT9zmbJ1E6IpxoHW95CpJp08nxk2s/C7kMUpIYxTBLBgkqhkiG9w0BBwEwFAYIKoZIhvcNAwcECFHvlRz0pcPwgCiyIb09NwGLHVP1E3mTwwJTHQNuxDi3yJd63ns9qmyoqwvx82xYPsoP";
		Object[] ret = agent.decryptMSEnvelope(env, null);
		System.out.println("decrypt result:" + agent.getReturnCode());
		// The cast needs ret to be non-null with a GenericCertificate at index 2; a null array
		// throws NullPointerException here and a shorter one throws
		// ArrayIndexOutOfBoundsException.
		System.out.println("sign cert subject\uff1a" + ((GenericCertificate)ret[2]).getSubject());
	}
	
	/**
	 * Sign-server round trip: makeMSEnvelope seals eight bytes with the same DN passed in two
	 * argument positions, and decryptMSEnvelope opens the result with that DN.
	 */
	public static void test4() {
		String dn = "CN=5year,O=syn080924,C=cn";
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("10.20.89.240", 10001, "11111111");
		String env = agent.makeMSEnvelope("11111111".getBytes(), dn, dn, null, null);
		System.out.println("env:" + env);
		Object[] ret = agent.decryptMSEnvelope(env, dn);
		System.out.println("decrypt result:" + agent.getReturnCode());
		System.out.println("sign cert subject\uff1a" + ((GenericCertificate)ret[2]).getSubject());
	}

	/**
	 * Reads a properties file into a PropertyResourceBundle and hands it to
	 * NetSignAgent.initialize. Any exception, such as a missing file, is printed and swallowed, so
	 * callers are not told that setup failed.
	 */
	public static void init() {
		try {
			FileInputStream in = new FileInputStream("D:\\WORK\\myjava\\infosec\\netsign\\PBC2_COM_NetSign\\netsignagent.properties");
			PropertyResourceBundle prb = new PropertyResourceBundle(in);
			NetSignAgent.initialize(prb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single-recipient round trip: makeEnvelope is called with null as the third argument, where
	 * testEnvelope passes an algorithm name, and decryptEnvelope uses the same DN.
	 */
	public static void test3() throws Exception {
		NetSignResult ret = null;

		ret = NetSignAgent.makeEnvelope("1".getBytes(), "CN=5year,O=syn080924,C=cn", null);
		String env = ret.getStringResult("Base64_Enveloped_Text");
		System.out.println(env);
		ret = NetSignAgent.decryptEnvelope(env, "CN=5year,O=syn080924,C=cn");
		byte[] plain = ret.getByteArrayResult("Byte_Array_Plain_Text");
		System.out.println(new String(plain));
	}

	/**
	 * Encrypts eight bytes for one DN with unsymmEncrypt and prints the output, read under the
	 * same Base64_Enveloped_Text key the envelope calls use.
	 */
	public static void test2() throws Exception {
		String ded = "11111111";
		NetSignResult ret = NetSignAgent.unsymmEncrypt(ded.getBytes(), "C=cn,O=INFOSEC Technologies RSA,CN=rsa2048withpfx");
		String en = ret.getStringResult("Base64_Enveloped_Text");
		System.out.println(en);
	}

	/**
	 * Reads a binary file and drops its first four bytes, then logs and saves the rest. Finally it
	 * Base64-encodes those bytes, because decryptEnvelope takes a String.
	 */
	public static void test() throws Exception {
		// Both flags are static on ConsoleLogger, so once set they stay on for the rest of the
		// run.
		ConsoleLogger.isDebug = true;
		ConsoleLogger.isSave = true;
		FileInputStream in = new FileInputStream("C:\\Users\\user\\Desktop\\hdecdata");
		// The buffer is sized from available() and filled by one read call; a file shorter than
		// four bytes makes the length below negative and throws NegativeArraySizeException.
		byte[] tmp = new byte[in.available()];
		in.read(tmp);

		// the envelope data starts after the first 4 bytes of the file
		byte[] p7 = new byte[tmp.length - 4];

		// Example: a 104-byte file gives a 100-byte p7 holding source bytes 4 through 103.
		System.arraycopy(tmp, 4, p7, 0, p7.length);

		ConsoleLogger.logBinary("env", p7);
		ConsoleLogger.saveBinary("C:\\Users\\user\\Desktop\\envdata", p7);

		NetSignResult ret = NetSignAgent.decryptEnvelope(cn.com.brivotia.netsign.crypto.util.Base64.encode(p7), "C=cn,O=INFOSEC Technologies RSA,CN=samedDN");
		System.out.println(new String(ret.getByteArrayResult("Byte_Array_Plain_Text")));

	}

	/**
	 * Seals eight bytes with SM4 for an SM2 DN, writes the result to a file, then decrypts it and
	 * prints the plain text; any exception is printed and ends the method.
	 */
	public static void testEnvelope(){
		try {
			String pwd = "12345678";
			String alg = "SM4";
			String cert1 = "C=cn,O=INFOSEC Technologies SM2,CN=sm2256";
			NetSignResult res = NetSignAgent.makeEnvelope(pwd.getBytes(), cert1, alg);
			FileOutputStream outen = new FileOutputStream("E:/evn.p7b");
			// The same result key is read as a byte array here, where the other tests read it as a
			// String; decryptEnvelope then receives Base64.encode of those bytes.
			byte[] enb64 = res.getByteArrayResult("Base64_Enveloped_Text");
			outen.write(enb64);
			outen.flush();
			outen.close();
			res = NetSignAgent.decryptEnvelope(Base64.encode(enb64), cert1);
			System.out.println(new String(res.getByteArrayResult("Byte_Array_Plain_Text")));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
