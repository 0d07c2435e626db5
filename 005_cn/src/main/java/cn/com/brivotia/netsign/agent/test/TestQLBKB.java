/*
 * Verifies a fixed message and signature, both given as hex text, against a certificate read from
 * a file. The agent must first be initialized from the properties file in main. The hex is turned
 * into bytes through BigInteger.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.util.PropertyResourceBundle;

public class TestQLBKB {
	public static void main(String[] args) throws Exception {
		
		FileInputStream in = new FileInputStream("D:\\WORK\\myjava\\infosec\\netsign\\IAFW_NetSignAgent\\netsignagent.properties");
		PropertyResourceBundle prb = new PropertyResourceBundle(in);
		NetSignAgent.initialize(prb);
		test();
	}
	
	private static void test() throws Exception {		
		String plainText = "03C3F786D6C2076657273696F6E3D22312E302220656E636F64696E67203D20227574662D38223F3E0D0A3C5369676E446174613E0D0A3C4669656C64733E0D0A3C4163636F756E74206E616D653D22E8B4A6E688B7EFBC9A223E363232373838313030303938373C2F4163636F756E743E0D0A3C416D6F756E74206E616D653D22E98791E9A29DEFBC9A223E313030302E353C2F416D6F756E743E0D0A3C5265636569766572206E616D653D22E694B6E6ACBEE4BABAEFBC9A223EE5BCA0E4B8893C2F52656365697665723E0D0A3C54696D655374616D703E323031302D30382D30352032313A31333A31323C2F54696D655374616D703E0D0A3C4C696E653E303030303130313C2F4C696E653E0D0A3C2F4669656C64733E0D0A3C2F5369676E446174613E";
		String signedText = "984BA76E22968E8A8B75701C073869FFC9700C86872DABA4E253BEF10412B71B273066A5127BEE0D4FD289108D013BF98F3085C4A5BE6BF31CCAF772B9BF894EA4B16B856D0C24292563C250E3F0B85BDF6B812463CDDC9BB3654FBF97D677B13A20BE66D74D7BA4CE9E2C542F5CC38CA95E9EBB0BBEADCD922B3EEC7049DFCF";	
		// toByteArray returns the shortest two's-complement form. Leading zero bytes of the hex
		// are dropped, and a 0x00 is added in front when the top bit is set, so the length can
		// differ from the hex length divided by two.
		byte[] p = new BigInteger(plainText, 16).toByteArray();
		ConsoleLogger.logBinary("plain text", p);
		// The signature hex starts with 0x98, which has the top bit set. toByteArray therefore
		// returns 129 bytes, and the copy below keeps bytes 1 to 128.
		byte[] s = new BigInteger(signedText, 16).toByteArray();
		byte[] signed = new byte[128];
		// skip the leading sign byte added by BigInteger
		System.arraycopy(s, 1, signed, 0, 128);
		ConsoleLogger.logBinary("signed text", signed);
		FileInputStream in = new FileInputStream("D:\\WORK\\docs\\infosec\\operation\\netsign\\NetSignServer5.2\\5.2.30_QL1.0\\userCert.cer");
		byte[] cert = new byte[in.available()];
		in.read(cert);
		// rawVerify4QLBKB takes the signature as Base64 text, so the 128 bytes are encoded again.
		// The certificate is parsed from the file's bytes.
		NetSignAgent.rawVerify4QLBKB(p, Base64.encode(signed), null, NetSignAgent.generateCertificate(cert));
	}
	
}
