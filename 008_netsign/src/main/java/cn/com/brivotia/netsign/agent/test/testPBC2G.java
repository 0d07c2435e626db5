/*
 * Manual driver for a PBCAgent2G client talking to a remote signing server. Each static method
 * builds an agent, optionally sets a timeout or class-level connection options, opens the server
 * with host, port and password, and then calls signing, verification, digest, envelope,
 * certificate-upload or document-encryption operations. Results are judged by printing values and
 * getReturnCode after each call. main runs only testDocumentEncrypt, main0 runs the repeated
 * raw-sign loop and then the encrypt/rewrap/decrypt chain, and testAlgAPI ends by running
 * testReadTimeOut.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignAgentRes;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class testPBC2G {
	/**
	 * Base64 text of two X.509 certificates. updateCerts passes the raw bytes of each string to
	 * NetSignAgent.generateCertificate, so adding a string here adds one upload per updateCerts
	 * call.
	 */
	private static String[] certsb64={
	"MIICNDCCAdigAwIBAgIGAJWY34BgMAwGCCqBHM9VAYN1BQAwRTELMAkGA1UEBhMCY24xIzAhBgNVBAoMGklORk9TRUMgVGVjaG5vbG9naWVzIFNNMklEMREwDwYDVQQDDAhhcHBTTTJJRDAeFw0xOTA3MjkwNjI5NTJaFw0yNjA0MjAwMjQ3MTZaMDUxCzAJBgNVBAYTAmNuMRAwDgYDVQQKDAdJTkZPU0VDMRQwEgYDVQQDDAtzbTJfbmV0c2lnbjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABPEAuWT4DXaX5pCzuxlXPRCmIqkKgTdS/okFhC2WVyW4gADg5YOlGl9LY/YMCf1lEiG+BkY6nmSs4NfkgHaBM3qjgcEwgb4wHwYDVR0jBBgwFoAUhrb8j8F/HkSrUmaGDgqfIaRPZ1MwCQYDVR0TBAIwADBkBgNVHR8EXTBbMFmgV6BVpFMwUTEPMA0GA1UEAwwGY3JsMTMzMQwwCgYDVQQLDANjcmwxIzAhBgNVBAoMGklORk9TRUMgVGVjaG5vbG9naWVzIFNNMklEMQswCQYDVQQGEwJjbjALBgNVHQ8EBAMCB4AwHQYDVR0OBBYEFILWh5vgjfpBoBciVmdSzBfzUHMyMAwGCCqBHM9VAYN1BQADSAAwRQIgFcGKCoX+PrRIWZK0rdBQeI30RRoaKk2mDiqE3eYxHKcCIQC6Jet+7OgNCd6l2ncY8eIQJcLRJz+fT+/z3I7JYdBl4w==",
	"MIID0zCCArugAwIBAgIFO1OkH3wwDQYJKoZIhvcNAQELBQAwSzELMAkGA1UEBhMCY24xJjAkBgNVBAoMHUlORk9TRUMgVGVjaG5vbG9naWVzIFNIQTI1NklEMRQwEgYDVQQDDAthcHBTSEEyNTZJRDAeFw0xNzEyMTMwNzEyMTRaFw0yNjA4MTIwMjQ3MTRaMEYxCzAJBgNVBAYTAmNuMSEwHwYDVQQKDBhJTkZPU0VDIFRlY2hub2xvZ2llcyBSU0ExFDASBgNVBAMMCzEweWVhcl8yMDQ4MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjlogIx1PgAy2r4h8bXqp8oPCy/4zO81ukQZaDxquboWYZ8VR3dfNxGD9/bQSI4zvA1/oW5RCktDZEeZaBarUQS4xEdX27bpV4yd7usKQM5opqV1GPdGJB8nPmOtNN240nE3fquDzxsV1yjn6c5LAPfKjZORlS/lZxHCOLlgOwJoj+dD48GCMtJVbTuxsVA5mfAZdl9pIRq9O1rFwcJR6VrDD9eWVhLo7Fj7ItwRK1ihBzbotJkpwMmnvwy5SZO25TE2ZIeeU0QkX51X2PBcNh7dX6bSKYRAVf03odgjuoFsLhMAohvDU5keVcxQfcdhw6apyEPwFrpqnpZQiEz4F9wIDAQABo4HCMIG/MB8GA1UdIwQYMBaAFH7Y1LfmJCgtU3Gj5y5LqsCj3LsYMAkGA1UdEwQCMAAwZQYDVR0fBF4wXDBaoFigVqRUMFIxDTALBgNVBAMMBGNybDUxDDAKBgNVBAsMA2NybDEmMCQGA1UECgwdSU5GT1NFQyBUZWNobm9sb2dpZXMgU0hBMjU2SUQxCzAJBgNVBAYTAmNuMAsGA1UdDwQEAwIHgDAdBgNVHQ4EFgQUoeSsh1/MFYNceotkPaIZHzJvghEwDQYJKoZIhvcNAQELBQADggEBAK7KDus7TyeDxbxpjZS7JPO9OSbjRkhup60Q5+dMeQbvc+HRqafGgDmmqPiwpVn+zxSVftEgY6fktA+6cP+6tb5SQi57r24cqe1FMFvDuFVMg7tLPGxEWfURBmT6TkUmWvfLlcdADFvoiCQIe0SFujJxoocYb/6onJ5Kuvj8dDbemWoJoy1Oaqnva8D5DnGdjlvPW1rsDJAhaplFY7umZ8qCTxKcBsBN2Zf9kIFN5TSi9uqMFMpKvVVQ+6BiVoCBJCpopMSlOs7aBVIhBf08MmV+ygUb7NWzMQm1Ssewy92l8KpFw6wKBCOQYggG2QgeCqgkMoxs/hVJZmALzYrHuQY=",
	};
/**
 * Debug logging is switched on before both tests run, so their server exchanges are logged to the
 * console.
 */
public static void main0(String[] args) throws Exception {
	ConsoleLogger.isDebug=true;
	testRAW();
	test8();
}
/**
 * The agent must already be opened. The return code is printed after each upload and not checked,
 * so a failed upload does not stop the loop; only a thrown exception ends it early.
 */
public static void updateCerts(PBCAgent2G agent) throws Exception{
	for (int i=0;i<certsb64.length;i++){
	X509Certificate cert=NetSignAgent.generateCertificate(certsb64[i].getBytes());
	agent.uploadCert(null, cert);
	System.out.println("uploadcert:"+agent.getReturnCode());
	}
}
public static void main(String[] args) throws Exception {
	testDocumentEncrypt();
}

/**
 * Encrypts a local file with SM4 for the two recipients named by DN, streaming plaintext in and
 * ciphertext out through the server.
 */
public static void testDocumentEncrypt() throws Exception{
	String[] dns={"CN=R2E,OU=NS,O=ITRsa,C=cn","CN=SM2forBoth,OU=NetSign,O=Infosec Technologies SM2,C=cn"};
	
	PBCAgent2G agent = new PBCAgent2G();
	agent.setTimeout(5000);
	agent.openSignServer("10.20.61.186", 30000, "11111111");
	// The streams are declared before the try so the finally block can reach them. Each close has
	// its own try, so a stream left null because opening failed, or a failing close, does not stop
	// the other close from running.
	FileInputStream plainIn=null;FileOutputStream cipherOut=null;
	try{
	plainIn =new FileInputStream("D:/Tmp/20191018/k.xml");
	cipherOut=new FileOutputStream("D:/Tmp/20191018/k.enc.xml");
	agent.INSDocumentEncrypt(dns, "SM4", plainIn, cipherOut);
	int returnCode =agent.getReturnCode();
	// Only a negative return code counts as failure, so zero or a positive code prints the success
	// message.
	if (returnCode<0)System.out.println("加密失败:"+returnCode);
	else System.out.println("加密成功");
	}finally{
		// Runs in finally so the server connection is released even when opening a file throws.
		agent.closeSignServer();
		try{plainIn.close();}catch(Exception ex){}
		try{cipherOut.close();}catch(Exception ex){}
	}
}

/**
 * Calls INSDocumentReWrap: the input is read as SM4 ciphertext for encDN, and the output is
 * written as SM4 ciphertext for every DN in dns. The printed messages report decryption success or
 * failure from the return code.
 */
public static void testDocumentDecrypt() throws Exception{
	String encDN="CN=sm2_rev,O=infosec";
	String[] dns={"CN=sm2_rev,O=infosec","CN=10year_2048,O=INFOSEC Technologies RSA,C=cn"};
	
	PBCAgent2G agent = new PBCAgent2G();
	agent.setTimeout(5000);
	agent.openSignServer("10.20.89.240", 10001, "11111111");
	FileInputStream cipherIn=null;FileOutputStream finalCipherOut=null;
	try{
	cipherIn =new FileInputStream("D:\\TEMP\\icbc\\保密处\\1signed.enc.xml");
	finalCipherOut=new FileOutputStream("D:\\TEMP\\icbc\\保密处\\1signed.finalenc.xml");
	agent.INSDocumentReWrap(encDN, "SM4", cipherIn, dns, "SM4", finalCipherOut);
	int returnCode =agent.getReturnCode();
	if (returnCode<0)System.out.println("解密失败:"+returnCode);
	else System.out.println("解密成功");
	}finally{
		agent.closeSignServer();
		try{cipherIn.close();}catch(Exception ex){}
		try{finalCipherOut.close();}catch(Exception ex){}
	}
}

/**
 * The recipient list includes "accd", which is not in DN form. The call returns the recipient
 * names it could not find, and these are printed before the overall result.
 */
public static void testDocumentReWrap() throws Exception{
	String encDN="CN=10year_2048,O=INFOSEC Technologies RSA,C=cn";
	String[] dns={"CN=sm2_rev,O=infosec","accd","CN=10year_2048,O=INFOSEC Technologies RSA,C=cn"};
	
	PBCAgent2G agent = new PBCAgent2G();
	agent.setTimeout(5000);
	agent.openSignServer("10.20.89.240", 10001, "11111111");
	FileInputStream cipherIn=null;FileOutputStream plainOut=null;
	try{
	cipherIn =new FileInputStream("D:\\TEMP\\icbc\\保密处\\1signed.enc.xml");
	plainOut=new FileOutputStream("D:\\TEMP\\icbc\\保密处\\1signed.renc.xml");
	String[] findNoDNs=agent.INSDocumentReWrap(encDN, "SM4", cipherIn, dns, "SM4", plainOut);
	// A null return means no names were reported. In that case the return code is printed only
	// once, below.
	if (findNoDNs!=null){
		for (int i=0;i<findNoDNs.length;i++){
			System.out.println("can not find dn:"+findNoDNs[i]);
		}
		System.out.println("returnCode:"+agent.getReturnCode());
	}
	int returnCode =agent.getReturnCode();
	if (returnCode<0)System.out.println("解密失败:"+returnCode);
	else System.out.println("解密成功");
	}finally{
		agent.closeSignServer();
		try{cipherIn.close();}catch(Exception ex){}
		try{plainOut.close();}catch(Exception ex){}
	}
}
/**
 * Chain on one connection: upload the certificates, encrypt for both DNs, rewrap using the first
 * DN, then decrypt the rewrapped file with the second DN. Each step reads the file the step before
 * it wrote, so the order must be kept.
 */
public static void test8() throws Exception{
	PBCAgent2G agent = new PBCAgent2G();
	agent.setTimeout(10000);
	agent.openSignServer("10.20.89.240", 10001, "11111111");
	updateCerts(agent);
	FileInputStream plainIn=new FileInputStream("D:\\TEMP\\icbc\\保密处\\1signed.xml");
	FileOutputStream cipherOut=new FileOutputStream("D:\\TEMP\\icbc\\保密处\\1signed.enc.xml");
	
	String[] dns={"C=cn,O=INFOSEC,CN=sm2_netsign","CN=10year_2048,O=INFOSEC Technologies RSA,C=cn"};
	agent.INSDocumentEncrypt(dns, "SM4", plainIn, cipherOut);
	System.out.println("encrypt:"+agent.getReturnCode());
	
	FileInputStream cipherIn=new FileInputStream("D:\\TEMP\\icbc\\保密处\\1signed.enc.xml");
	FileOutputStream rewrapOut=new FileOutputStream("D:\\TEMP\\icbc\\保密处\\1signed.rewraped.xml");
	// Reads the ciphertext written above. The first recipient's DN is given as the input holder,
	// and the same two DNs are the new recipients.
	agent.INSDocumentReWrap("C=cn,O=INFOSEC,CN=sm2_netsign","SM4", cipherIn, dns, "SM4", rewrapOut);
	System.out.println("rewrap:"+agent.getReturnCode());
	
	cipherIn=new FileInputStream("D:\\TEMP\\icbc\\保密处\\1signed.rewraped.xml");
	FileOutputStream plainOut=new FileOutputStream("D:\\TEMP\\icbc\\保密处\\1signed.dec.xml");
	// Decrypts with the second DN, which is one of the recipients of the rewrapped document.
	agent.INSDocumentDecrypt("CN=10year_2048,O=INFOSEC Technologies RSA,C=cn", "SM4", cipherIn, plainOut);
	System.out.println("decrypt:"+agent.getReturnCode());
}

/**
 * Hybrid round trip. A random key encrypts the plaintext with AES on the server, and the key
 * itself is encrypted under encDN's certificate. Both results are Base64-encoded, then decoded
 * again, the key is recovered with asymmDecrypt, and that key is used for symmDecrypt.
 */
public static void testAlgAPI(){
		
		PBCAgent2G agent=new PBCAgent2G();
			try{
				String encDN="CN=OIP,O=XMBANK,ST=FUJIAN,C=CN";
				agent.setTimeout(10000);
				agent.openSignServer("10.20.89.240",10001, "11111111") ;
			SecureRandom ran=new SecureRandom();
			// 16 random bytes give a 128-bit AES key.
			byte[]symmKey=new byte[16];
			ran.nextBytes(symmKey);
			byte[]plain="123456578".getBytes();
			byte[]symmCipher=agent.symmEncrypt(plain, symmKey, "AES", "/ECB/PKCS5Padding");
			byte[]asymmCipher=agent.asymmEncrypt(symmKey, "/ECB/PKCS1Padding", encDN);
			String symmCipherB64=Base64.encode(symmCipher);
			System.out.println("cipher："+symmCipherB64);
			String asymmCipherB64=Base64.encode(asymmCipher);
			System.out.println("envelope:"+asymmCipherB64);
			byte[]symmKey2=agent.asymmDecrypt(Base64.decode(asymmCipherB64), "/ECB/PKCS1Padding", encDN);
			// BigInteger with signum -1 and then abs() yields the unsigned magnitude, printed in
			// hex. Leading zero bytes vanish: a key starting 0x00 0x1f prints starting "1f".
			System.out.println("symm key:"+(new BigInteger(-1,symmKey2).abs()).toString(16));
			agent.symmDecrypt(Base64.decode(symmCipherB64), symmKey2, "AES", "/ECB/PKCS5Padding");
			System.out.println("plain text:"+new String(plain));
		}finally{
			agent.closeSignServer();
		}
	// Runs after the finally, so it runs only if the round trip above did not throw.
	testReadTimeOut();
	}
	/**
	 * Points at a host on which, as this test is set up, nothing answers on the port. The short
	 * timeout lets rawSign fail fast, and the resulting error code is printed.
	 */
	public static void testEorrIp(){
		System.out.println("-----------testEorrIp()-------------");
		PBCAgent2G agent = new PBCAgent2G();
			agent.setTimeout(100);
		agent.openSignServer("10.20.89.24", 10001, "11111111") ;
		agent.rawSign("2222222".getBytes(), "");
		
		System.out.println("errorcode----------------==="+agent.getReturnCode());
	}// end testEorrIp
	
	/**
	 * Same pattern as testEorrIp, but with a valid host and a port on which, as set up here, the
	 * service does not listen.
	 */
	public static void testEorrPort(){
		System.out.println("----------testEorrPort()--------------");
		PBCAgent2G agent = new PBCAgent2G();
			agent.setTimeout(100);
		agent.openSignServer("10.20.89.240", 1999, "11111111") ;
		agent.rawSign("2222222".getBytes(), "");
		System.out.println("errorcode----------------==="+agent.getReturnCode());
	}
	
	/**
	 * The last octet 2401 exceeds 255, so the host string is not a valid IPv4 address. This checks
	 * how openSignServer and rawSign report that.
	 */
	public static void testInvalidIp(){
		System.out.println("----------testInvalidIp()--------------");
		
		PBCAgent2G agent = new PBCAgent2G();
			agent.setTimeout(100);
		agent.openSignServer("10.20.89.2401", 1999, "11111111") ;
		agent.rawSign("2222222".getBytes(), "");
		System.out.println("errorcode----------------==="+agent.getReturnCode());
	}
	
	/**
	 * A timeout of 1 is meant to expire before the server can answer, so rawSign should end with a
	 * timeout return code.
	 */
	public static void testReadTimeOut(){
		System.out.println("-----------testSendTimeOut()-------------");
		PBCAgent2G agent = new PBCAgent2G();
			agent.setTimeout(1);
		agent.openSignServer("10.20.89.240", 8088, "123456") ;
		agent.rawSign("2222222".getBytes(), "");
		System.out.println("errorcode----------------==="+agent.getReturnCode());
	}
	
	/**
	 * Uses a host name that DNS should not resolve, plus a timeout of 1, to observe the error code
	 * for a lookup failure.
	 */
	public static void testHostNameError(){
		System.out.println("-----------testHostNameError-------------");
		PBCAgent2G agent = new PBCAgent2G();
			agent.setTimeout(1);
		agent.openSignServer("www.baidueeee.com", 8088, "123456") ;
		agent.rawSign("2222222".getBytes(), "");
		System.out.println("errorcode----------------==="+agent.getReturnCode());
	}
	/**
	 * Hashes the same eight-byte input with the three algorithm names the server is asked to
	 * support and prints each returned string.
	 */
	private static void testDigest() throws Exception{
		PBCAgent2G agent = new PBCAgent2G() ;
		agent
		.openSignServer("10.20.89.240", 10001, "11111111") ;
		String digest = agent.messageDigest("11111111".getBytes(),
		"SHA1");
		System.out.println(digest);
		digest = agent.messageDigest("11111111".getBytes(),
		"SHA256");
		System.out.println(digest);
		digest = agent.messageDigest("11111111".getBytes(),
		"SM3");
		System.out.println(digest);
		agent.closeSignServer();
	}
	
	/**
	 * Envelope round trip: one plaintext is sealed for certid with AES, then opened again and
	 * compared byte for byte with the input. This openSignServer overload takes the port and
	 * password as strings.
	 */
	private static void testPCAC() throws Exception{
		String certid = "5year";
		String encAlg="AES";
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("10.20.89.240", "10001", "11111111") ;
		byte []plain1= "12312323foijsdfwqwqef".getBytes();
		
		byte[][] plain={plain1};
		System.out.println(System.currentTimeMillis());
		// The elapsed milliseconds between the two printed timestamps give the time taken to build
		// the envelope.
		String[] envelope = agent1.makePCACEnvelope(plain,certid,encAlg);
		System.out.println(System.currentTimeMillis());
		System.out.println("ret:"+agent1.getReturnCode());
		System.out.println("encedkey:"+envelope[0]);
		// The loop starts at 1 because entry 0 was already printed as the encrypted key, and the
		// later entries are the encrypted messages.
		for (int i=1;i<envelope.length;i++){
			System.out.println("encedmsg("+i+"):"+envelope[i]);
		}
		byte[][] deced = agent1.decryptPCACEnvelope(envelope,certid,encAlg);
		
		System.out.println("ret:"+agent1.getReturnCode());
		for (int i=0;i<deced.length;i++){
			System.out.println("plain("+(i+1)+"):"+new String(deced[i]));
			// Arrays.equals compares content. On the first mismatch the JVM exits at once with
			// status 0, so closeSignServer below is not reached.
			if (!Arrays.equals(deced[i], plain[i])){
				System.out.print("decrypt failed");
				System.exit(0);
			}
		}
		agent1.closeSignServer();
	}
	
	/**
	 * The SHA-1 digest is computed locally with the JDK, and the server signs and then verifies
	 * that hash rather than the data. The "SHA1" argument must match the local digest algorithm.
	 */
	private static void testSignHash() throws Exception{
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("10.20.89.240", "10001", "11111111") ;
		MessageDigest md = MessageDigest.getInstance("SHA1");
		byte[] digest = md.digest("11111111".getBytes());
		String signed = agent1.rawSignHash(digest, "CN=5year,O=testorg,C=cn","SHA1");
		System.out.println(signed);
		boolean verify=agent1.rawVerifyHash(digest, signed, "CN=5year,O=testorg,C=cn", "SHA1");
		System.out.println("verify:"+verify);
	}
	/**
	 * Queries the server for information under the key "cavium" and prints the result and the
	 * return code.
	 */
	private static void testGetServerInfo() {
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("10.20.89.163", "10001", "11111111") ;
		
		System.out.println(agent1.getServerInfo("cavium"));;
		System.out.println(agent1.getReturnCode());;
	}
	
	/**
	 * Decrypts a fixed envelope addressed to a DN-form certid. Only the first recovered plaintext
	 * is printed, so at least one entry must come back.
	 */
	private static void testWangLianEnvelopeCMB() {
		String certid =
		   "C=cn,ST=GuangDong,L=ShenZhen,O=CMB,OU=IT,CN=C1030844001362";
		 // Entry 0 is one Base64 text joined from four literals, and entry 1 is a separate Base64
		 // text. This matches the key-then-messages layout printed by testWangLianEnvelope.
		 String []envelope = new String[] {
		 "EIOuacPzkBhMJSk/HJESvsBTjM/5IGadqqijO5xZHiWMQZXqbx6T8v1EWMgPxNDowm1mR7D0Mdq3xeXElPODgnT2KkiNn+ON"
		 + "T4XfVgoCag+js13gzqt/OVpm6w6UucRyzjXY5EpRStwn47CtKVnLqt3BNkty/+EjxU2y8acRRRDx91gAKLETj/Jy"
		 + "5ISxzNNvsr7U0V0QC7357257ddg+IDV1A0HftnmmOvkI22iFImBQskn/Q9hyrhpetqIeIrRWMheUECtgTx4lmN8O"
		 + "C/G1YI3TF7gKDHm+",
		 "kRlRk6oMHIHxo+Jg4O4mICF+Ehy9Ms7B9v0+vfQUvDQ="};
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("10.20.89.240" , "10001" , "11111111");
		byte[][]deced=agent1.decryptWangLianEnvelope(envelope, certid);
		System.out.println(agent1.getReturnCode());
		System.out .println(new String(deced[0]));
	}
	
	/**
	 * Same round trip as testPCAC, using the WangLian envelope calls. Decryption takes only the
	 * envelope and certid, with no algorithm argument.
	 */
	private static void testWangLianEnvelope() {
		String certid = "5year";
		String encAlg="AES";
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("10.20.89.163", "10001", "11111111") ;
		byte []plain1= "12312323foijsdfwqwqef".getBytes();
		
		byte[][] plain={plain1};
		System.out.println(System.currentTimeMillis());
		String[] envelope = agent1.makeWangLianEnvelope(plain,certid,encAlg);
		System.out.println(System.currentTimeMillis());
		System.out.println("ret:"+agent1.getReturnCode());
		System.out.println("encedkey:"+envelope[0]);
		for (int i=1;i<envelope.length;i++){
			System.out.println("encedmsg("+i+"):"+envelope[i]);
		}
		byte[][] deced = agent1.decryptWangLianEnvelope(envelope,certid);
		
		System.out.println("ret:"+agent1.getReturnCode());
		for (int i=0;i<deced.length;i++){
			System.out.println("plain("+(i+1)+"):"+new String(deced[i]));
			if (!Arrays.equals(deced[i], plain[i])){
				System.out.print("decrypt failed");
				System.exit(0);
			}
		}
		agent1.closeSignServer();
	}
	
	/**
	 * rawSign and rawVerify are each given their own digest-algorithm argument. The signature and
	 * the verify result are printed.
	 */
	private static void testRAWwithDigest() {
		String certid ="O=infosec,CN=sm2_rev";
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("10.20.89.240", "10001", "11111111") ;
		String signed=agent1.rawSign("1".getBytes(), certid,"SM3");
		System.out.println("ret:"+agent1.getReturnCode());
		System.out.println(signed);
		boolean verified=agent1.rawVerify("1".getBytes(), signed, certid,"SHA1");
		System.out.println(verified);
		agent1.closeSignServer();
	}
	/**
	 * Verifies a fixed Base64 signature over "1" for the id "tester3". The boolean result is not
	 * kept, so only the return code shows the outcome.
	 */
	private static void testRAWVerify() {
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("192.168.2.248", "40019", "123") ;
				agent1.rawVerify("1".getBytes(), "MEQCIIZYPHBfJ6BebSLoeCV7mnXdw2Uzzy9ivFu6mRLwuQ3SAiB+X25gtBxxG8BucdLsgqHhgpkbghGqMdhrN8hOcEPXtQ==", "tester3");
				System.out.println(agent1.getReturnCode());
		agent1.closeSignServer();
	}
	/**
	 * The whole file is read into one array sized by available(), and its text is decoded with the
	 * platform charset. That text is passed as the detached signature over the data "1".
	 */
	private static void testDetachedVerify() throws Exception{
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("192.168.2.248", "40019", "123") ;
		int length = 0 ;
		String signed = null ;
		FileInputStream in = new FileInputStream("D:\\TEMP\\pbc\\CIPS\\Detached.txt");
		byte[] bs = new byte[in.available()];
		in.read(bs);
		System.out.println(new String(bs));
		agent1.dettachedVerify("1".getBytes(), new String(bs));
		System.out.println(agent1.getReturnCode());
		agent1.closeSignServer();
	}
	/**
	 * Signs "1" in the "PBCSHLC" non-standard detached format, verifies it, and writes the
	 * signature text to a .p7b file.
	 */
	private static void testDetachedSign() throws Exception{
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("192.168.2.248", "40019", "123") ;
		int length = 0 ;
		String signed = null ;
		signed = agent1.unstandardDettachedSign("1".getBytes(), "C=cn,O=infosec,CN=tester3", "PBCSHLC");
		if(length==0) {
			length=signed.length();
		}
		if(length!=signed.length()){
			System.out.println(signed);
		}
		agent1.unstandardDettachedVerify("1".getBytes(), signed, "PBCSHLC");
		System.out.println(agent1.getReturnCode());
		FileOutputStream out = new FileOutputStream("D:\\TEMP\\pbc\\CIPS\\1.p7b");
		out.write(signed.getBytes());
		out.flush();
		out.close();
		agent1.closeSignServer();
	}
	/**
	 * Repeats 1000 times with a fresh agent each time, so connect, sign and close are exercised
	 * over and over. The signer DN contains non-ASCII characters, which checks how the name is
	 * encoded.
	 */
	private static void testRAW() {
		for (int i=0;i<1000;i++){
			PBCAgent2G agent1 = new PBCAgent2G() ;
			// These options are set on the class, not on agent1, and they are set before
			// openSignServer is called.
			PBCAgent2G.setCheckIPAddress(false);
			agent1.setTimeout(3000);
			PBCAgent2G.setIsAutoTestServices(true);
			PBCAgent2G.setConnectionMode(4);
			agent1.openSignServer("10.20.89.240", "10001", "11111111") ;
			int length = 0 ;
			String signed = null ;
				signed=agent1.rawSign("1".getBytes(), "C=CN,O=QA,CN=SM_sm3一二三");
				
				System.out.println(signed);
			ConsoleLogger.isDebug=true;
			agent1.closeSignServer();
		}
	}
	/**
	 * Passes null as the signer, then verifies the result in the same "PBCSHLC" format.
	 */
	private static void testUnstandardDetached() {
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("192.168.3.248", "8446", "123") ;
		String signed=agent1.unstandardDettachedSign("1".getBytes(), null, "PBCSHLC");
		System.out.println(agent1.getReturnCode());
		agent1.unstandardDettachedVerify("1".getBytes(), signed, "PBCSHLC");
		System.out.println(agent1.getReturnCode());
		agent1.closeSignServer();
	}
	/**
	 * Comma-separated hosts, ports and passwords give two server entries, paired by position: the
	 * same host on two ports. Automatic service testing is off and connection mode 1 is chosen
	 * before opening.
	 */
	private static void test2() {
		PBCAgent2G agent1 = new PBCAgent2G() ;
		PBCAgent2G.setIsAutoTestServices(false);
		PBCAgent2G.setServiceTestInterval(3000L);
		PBCAgent2G.setConnectionMode(1);
		agent1.openSignServer("192.168.2.248,192.168.2.248", "40019,5555", "11111111,11111111") ;
		String signed=agent1.rawSign("11111111".getBytes(), "C=CN,O=CFCA SM2 TEST OCA21,OU=CMBC,CN=041@ZtestSM273101@testSM273101@00000001");
		System.out.println(signed);
		agent1.rawVerify("1111111".getBytes(), signed, "testSM273101");
		System.out.println(agent1.getReturnCode());
	}
	private static void test1() {
		// The class-level interval and mode are set on NetSignAgentRes before either agent exists.
		// Both agents open the same two-server list with passwords given as " , ".
		NetSignAgentRes.setTestInterval(3000l);
		NetSignAgentRes.setConnectionMode(2);
		PBCAgent2G agent1 = new PBCAgent2G() ;
		agent1.openSignServer("192.168.2.248,192.168.2.248", "40019,5555", " , ") ;
		PBCAgent2G agent2= new PBCAgent2G();
		agent2.openSignServer("192.168.2.248,192.168.2.248", "40019,5555", " , ");
		// Runs without end, signing with each agent about once a second. The thread stops only if
		// the process is killed or an exception propagates.
		while(true){
			String signed = agent1.dettachedSign("123".getBytes(), "CN=5year,O=testorg,C=cn");
			System.out.println(agent1.getReturnCode());
			System.out.println(signed);
			signed = agent2.dettachedSign("123".getBytes(), "CN=5year,O=testorg,C=cn");
			System.out.println(agent2.getReturnCode());
			System.out.println(signed);
			try{Thread.sleep(1000);}
			catch(Exception ex){}
		}
	}
}
