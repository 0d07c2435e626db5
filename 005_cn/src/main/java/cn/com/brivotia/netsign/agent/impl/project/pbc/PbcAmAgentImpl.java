/*
 * Protects a file for exchange and recovers it. The public pbcAmEncrypt gzips the file, seals it
 * in a digital envelope for the encryption certificate, signs the Base64 envelope text with the
 * signing identity, and packs version, an encoded organization code, server info, signature,
 * envelope and a timestamp into an EncryptedAccountInformation encoding written to disk. The
 * pbcAmDecrypt methods parse that encoding, decrypt the envelope, verify the signature over the
 * envelope text, write the recovered bytes and return organization code, time and server info.
 * Organization codes travel as hex text built by turnCode and read back by reTurnCode.
 */
package cn.com.brivotia.netsign.agent.impl.project.pbc;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EnvelopeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.impl.project.util.EncryptedAccountInformation;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.processors.util.GZipUtil;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class PbcAmAgentImpl extends AgentBasic {

	private EnvelopeAgentImpl envelopeAgent;
	private SignAgentImpl signAgent;
	private CertAgentImpl certAgent;

	/**
	 * cm goes to AgentBasic; the three agents do the certificate lookup, enveloping and signing
	 * for every call on this instance.
	 */
	public PbcAmAgentImpl(CommunitorManager cm, EnvelopeAgentImpl envelopeAgent,
			SignAgentImpl signAgent, CertAgentImpl certAgent) {
		super(cm);
		this.envelopeAgent = envelopeAgent;
		this.signAgent = signAgent;
		this.certAgent = certAgent;
	}

	/**
	 * The input file is opened first, then conf is checked: version defaults to 0 when missing or
	 * empty, a non-numeric value such as "v2" fails with -1050, and an empty org.code or
	 * server.info fails with -1026 before any cryptography runs.
	 */
	public void pbcAmEncrypt(String inputZip, String outputDat, String signDn, String encDn, byte[] pwd, Properties conf)
			throws NetSignAgentException {
		FileInputStream input = null;
		try {
			input = new FileInputStream(inputZip);
		} catch (FileNotFoundException e) {
			throw new NetSignAgentException(-1050, "cannot read " + inputZip);
		}
		
		Integer version = new Integer(0);
		String ver = conf.getProperty("version");
		if (ver != null && ver.length() > 0) {
			try {
				version = Integer.valueOf(ver);
			} catch (Exception e) {
				throw new NetSignAgentException(-1050, "property version error " + e.getMessage());
			}
		}
		String orgCode = conf.getProperty("org.code");
		if (orgCode == null || orgCode.length() == 0) {
			throw new NetSignAgentException(-1026, "property org.code is empty.");
		}
		String serverInfo = conf.getProperty("server.info");
		if (serverInfo == null || serverInfo.length() == 0) {
			throw new NetSignAgentException(-1026, "property server.info is empty.");
		}
		
		byte[] crypto = null;
		
		try {
			crypto = pbcAmEncrypt(input, signDn, encDn, version, orgCode, serverInfo, pwd);
		} catch (Exception e) {
			// A NetSignAgentException from the agents keeps its own code; any other failure
			// becomes -1015 with the original message.
			if(e instanceof NetSignAgentException)
				throw (NetSignAgentException)e;
			throw new NetSignAgentException(-1015, e.getMessage());
		}
		
		FileOutputStream output = null;
		try{
			output = new FileOutputStream(outputDat);
			output.write(crypto);
			output.flush();
		}catch(Exception e){
			throw new NetSignAgentException(-1050, "cannot write to " + outputDat);
		}finally{
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @param inputDat
	 * @param outputZip
	 * @param verifyDn
	 * @param decDn
	 * @return String[3] 机构代码，时间，服务器标识
	 * @throws NetSignAgentException
	 */
	public String[] pbcAmDecrypt(String inputDat, String outputZip, String verifyDn, String decDn) throws NetSignAgentException {
		byte[] crypto = null ;
		
		try {
			crypto = FileUtils.readFile(new File(inputDat));
		} catch (Exception e) {
			throw new NetSignAgentException(-1050, "cannot read " + inputDat);
		} 
		
		// The output file is created before decryption runs, so when decryption fails it exists
		// but holds none of the recovered data.
		FileOutputStream output = null;
		try{
			output = new FileOutputStream(outputZip);
		}catch(FileNotFoundException e){
			throw new NetSignAgentException(-1050, "cannot write to " + outputZip);
		}
		
		try {
			return pbcAmDecrypt(crypto, verifyDn, decDn, output);
		} catch (Exception e) {
			if(e instanceof NetSignAgentException) {
				throw (NetSignAgentException)e;
			}
			
			// Other failures lose their message and report a fixed -1016 text.
			throw new NetSignAgentException(-1016, "decrypt msg error");
		} 
	}

	/**
	 * 
	 * @param inputDat
	 * @param outputZip
	 * @param verifyDn
	 * @return String[3] 机构代码，时间，服务器标识
	 * @throws NetSignAgentException
	 */
	public String[] pbcAmDecryptDoc(String inputDat, String outputZip, String verifyDn) throws NetSignAgentException {
		byte[] crypto = null ;
		
		try {
			crypto = FileUtils.readFile(new File(inputDat));
		} catch (Exception e) {
			throw new NetSignAgentException(-1050, "cannot read " + inputDat);
		} 
		
		FileOutputStream output = null;
		try{
			output = new FileOutputStream(outputZip);
		}catch(FileNotFoundException e){
			throw new NetSignAgentException(-1050, "cannot write to " + outputZip);
		}
		
		try {
			// Delegates to the overload that decrypts the envelope with a null DN and checks the
			// signature only after decryption succeeds.
			return pbcAmDecrypt(crypto, verifyDn, output);
		} catch (Exception e) {
			if(e instanceof NetSignAgentException) {
				throw (NetSignAgentException)e;
			}
			throw new NetSignAgentException(-1016, "decrypt msg error");
		} 
	}

	private byte[] pbcAmEncrypt(InputStream txt, String signDN, String encDN, Integer version, String organizationCode, String serverInfo, byte[] pwd) throws Exception{
		
		// An empty stream yields null rather than an exception, because available() is taken as
		// the full remaining length.
		if (txt == null || txt.available() == 0) {
			ConsoleLogger.logString("Generate EncryptData failed : no plaintext");
			
			return null;
		}
		
		// The whole stream is read in one call sized by available(), and the bytes are
		// gzip-compressed before enveloping.
		byte[] compress = new byte[txt.available()];
		txt.read(compress);
		final byte[] plainText = GZipUtil.zip(compress);
		txt.close();
		
		// contruct the envelope
		GenericCertificate[] certs = this.certAgent.getGenericCertificate(encDN);
		// Only the first certificate found for encDN receives the envelope; finding none yields
		// null.
		if (certs == null || certs.length == 0) {
			return null;
		}
		
		String envelopedRe = envelopeAgent.makeEnvelope(certs[0].getCert(), null, plainText);
		if (envelopedRe == null) {
			logString("Make Envelop Failed.");
			
			return null;
		}
		
		final byte[] envelopedData = envelopedRe.getBytes();
		// make the signedData
		String signedRe = signAgent.rawSign(envelopedData, signDN, pwd);
		if (signedRe == null) {
			logString("Make P1 Data Failed.");
			
			return null;
		}
		final byte[] signedData = signedRe.getBytes();

		// Packs the fields with the current time; see encrypt.
		byte[] dat = encrypt(version, organizationCode, serverInfo, signedData, envelopedData);
				
		return dat;
	}

	private String[] pbcAmDecrypt(byte[] cryptoText, String verifyDN, String decDN, OutputStream txt) throws Exception{
		
		// Empty or null input returns null, which the public wrapper passes back to its caller.
		if (cryptoText == null || cryptoText.length == 0) {
			ConsoleLogger.logString("Decrypt Error: no cryptoText");
			
			return null;
		}
		
		String[] pbcAmResult = new String[3];
		
		EncryptedAccountInformation info = EncryptedAccountInformation.parse(cryptoText);
		byte[] signedData = info.getSignedData();
		byte[] envelopedData = info.getEncryptedData();
		
		// The envelope is stored as text, so it is rebuilt as a String before decryption with
		// decDN; decRe[0] is then read as Base64 text.
		String b64Envelope = new String(envelopedData);
		Object[] decRe = envelopeAgent.decryptEnvelope(b64Envelope, decDN);
		if (decRe == null) {
			logString("Decrypt Envelope Failed.");
			
			return null;
		}
		
		byte[] envelope = Base64.decode((String) decRe[0]);
		
		String orgCode = reTurnCode(info.getOrganizationCode());
		
		String serverInfo = new String(info.getServerInfo());
			    
		String b64Signed = new String(signedData);
		boolean verify = signAgent.rawVerify(envelopedData, b64Signed, verifyDN);
		// Verification runs after decryption, and either a failed check or an empty result throws
		// a plain Exception that the public wrapper reports as -1016.
		if (!verify || envelope == null || envelope.length == 0) {
			throw new Exception("Decrypt P1 Data Failed.");
		}
		
		pbcAmResult[0] = orgCode;
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// The pack time is rendered as 14 digits in the default time zone, e.g. 20240102030405
		// style.
		pbcAmResult[1] = format.format(new Date(info.getTime()));
		pbcAmResult[2] = serverInfo;
		
		txt.write(envelope);
		txt.flush();
		// The caller's stream is closed here, so it cannot be reused after this returns.
		txt.close();
		
		return pbcAmResult;
	}
	
	private String[] pbcAmDecrypt(byte[] cryptoText, String verifyDN, OutputStream txt) throws Exception{
		if (cryptoText == null || cryptoText.length == 0) {
			ConsoleLogger.logString("Decrypt Error: no cryptoText");
			
			return null;
		}
		
		String[] pbcAmResult = new String[3];
		
		EncryptedAccountInformation info = EncryptedAccountInformation.parse(cryptoText);
		byte[] signedData = info.getSignedData();
		byte[] envelopedData = info.getEncryptedData();
		
		String orgCode = reTurnCode(info.getOrganizationCode());
		String serverInfo = new String(info.getServerInfo());
		
		// The verify result is held and checked only after decryption, so input that fails both
		// reports "Decrypt Data Failed." first.
		boolean verify = signAgent.rawVerify(envelopedData, new String(signedData), verifyDN);
		
		String b64Envelope = new String(envelopedData);
		Object[] decRe = envelopeAgent.decryptEnvelope(b64Envelope, null);
		if (decRe == null) {
			logString("Decrypt Envelope Failed.");
			
			return null;
		}
		
		byte[] decTxt = Base64.decode((String) decRe[0]);
		if (decTxt == null || decTxt.length == 0) {
			throw new Exception("Decrypt Data Failed.");
		}
		
		if (!verify) {
			throw new Exception("Verify Data Failed.");
		}
		
		pbcAmResult[0] = orgCode;
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		pbcAmResult[1] = format.format(new Date(info.getTime()));
		pbcAmResult[2] = serverInfo;
		
		txt.write(decTxt);
		txt.flush();
		
		if(txt != null)
			txt.close();
		
		return pbcAmResult;
	}

	// 将版本、机构代码、服务器信息与其余数据依次拼接
	public static byte[] combineData(Integer version, String orgCodeStr, String serverInfoStr, byte[] others) {

		byte[] ver = new byte[0];
		if (version != null) {
			ver = Integer.toBinaryString(version).getBytes();
		}

		byte[] orgCode = orgCodeStr.getBytes();
		byte[] serverInfo = serverInfoStr.getBytes();

		byte[] tmp = connect(ver, orgCode);

		tmp = connect(tmp, serverInfo);

		tmp = connect(tmp, others);

		return tmp;
	}

	/**
	 * Builds a new array holding all of a followed by all of b; a null argument throws.
	 */
	public static byte[] connect(byte[] a, byte[] b) {
		final byte[] tmp = new byte[a.length + b.length];
		System.arraycopy(a, 0, tmp, 0, a.length);
		System.arraycopy(b, 0, tmp, a.length, b.length);
		return tmp;
	}

	/**
	 * The timestamp is taken at packing time, and the organization code is stored as the hex text
	 * from turnCode.
	 */
	public static byte[] encrypt(Integer ver, String organizationCode, String serverInfo, byte[] signedData,
			byte[] envelopedData) throws Exception {
		final EncryptedAccountInformation info = new EncryptedAccountInformation();

		// verison
		if (ver != null) {
			info.setVersion(ver);
		}

		// organizationCode
		info.setOrganizationCode(turnCode(organizationCode));

		// serverInfo
		info.setServerInfo(serverInfo.getBytes());

		// P1 signed data
		info.setSignedData(signedData);

		// P2
		info.setEncryptedData(envelopedData);

		// time
		info.setTime(System.currentTimeMillis());

		// The full encoding is logged before being returned.
		final byte[] bs = info.getEncoded();

		ConsoleLogger.logBinary("Encrypt_Data", bs);

		return bs;
	}

	// 将socialcode转为正数hex
	private static String orgTransfer(String orgCode) {
		byte[] origin = orgCode.getBytes();

		String hexOrigin = "1" + Utils.toHexString(origin);
		System.out.println("hexOrigin = " + hexOrigin);
		byte[] hexBs = hexOrigin.getBytes();

		int hexLen = hexOrigin.length();

		// 修改并集组信息，只允许存在一位
		byte[] newHexBs = new byte[hexLen];

		// 第一位为1
		newHexBs[0] = hexBs[0];

		// 第4位为并集组信息，只允许存在一位
		newHexBs[1] = hexBs[3];

		// 补充其余hex字符
		System.arraycopy(hexBs, 1, newHexBs, 2, hexLen - 2);

		final BigInteger bi = new BigInteger(newHexBs);
		String finalHex = Utils.toHexString(bi.toByteArray());

		return finalHex;
	}

	/**
	 * Prints the orgTransfer result for a sample code and then its orgRecover result.
	 */
	public static void main(String[] args) {
		String orgCode = "666";
		String tran = orgTransfer(orgCode);

		System.out.println(tran);

		System.out.println(orgRecover(tran));
	}

	// 将正数hex转为socialcode
	private static String orgRecover(String orgCodeHex) {
		// Reverses orgTransfer's layout by keeping byte 0 and dropping the byte at index 1, then
		// hex-decodes what remains.
		final BigInteger bi = new BigInteger(Utils.hex2byte(orgCodeHex));
		byte[] newHexBs = bi.toByteArray();

		int hexLen = newHexBs.length - 1;

		// 修改并集组信息，只允许存在一位
		byte[] hexBs = new byte[hexLen];

		// 第一位为1
		hexBs[0] = newHexBs[0];

		// 补充其余hex字符
		System.arraycopy(newHexBs, 2, hexBs, 1, hexLen - 1);

		String hexOrigin = new String(hexBs);
		System.out.println("hexOrigin = " + hexOrigin);
		byte[] origin = Utils.hex2byte(hexOrigin);

		String orgCode = new String(origin);

		return orgCode;
	}

	/**
	 * Inverse of turnCode: for hex text of "1cabcd", parsing gives those ASCII bytes, dropping
	 * index 1 gives "1abcd", and stripping the leading "1" leaves "abcd" for Utils.hex2byte.
	 */
	public static String reTurnCode(byte[] organizationCode) {
		try {
			// The leading '1' byte is positive, so toByteArray returns the ASCII bytes with no
			// extra sign byte.
			final BigInteger integer = new BigInteger(new String(organizationCode), 16);
			byte[] org = integer.toByteArray();
			byte[] plain = new byte[org.length - 1];
			plain[0] = org[0];
			for (int i = 2; i < org.length; i++) {
				plain[i - 1] = org[i];
			}
			final String code = new String(plain);
			final String result = code.substring(1);

			return new String(Utils.hex2byte(result));
		} catch (Exception e) {
			// Malformed input returns null, which then appears as the organization code in the
			// decrypt result.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Like turnCode, but orgCode is first read as hex pairs through stringToBytes, and the
	 * reordered hex text is passed through Utils.hex2byte before returning.
	 */
	public static byte[] turnCode1(String orgCode) {
		try {
			byte[] hexb = stringToBytes(orgCode);// 将orgCode转化为16进制码
			final String orgc = "1" + Utils.toHexString(hexb);

			// 增加并集信息
			byte[] plain = orgc.getBytes();
			// 增加一个字节
			byte[] neworg = new byte[plain.length + 1];
			// 放入原始的第一个字节
			neworg[0] = plain[0];
			// 放入并集的信息
			neworg[1] = plain[3];
			// 从原组织代码的第2个字节开始放入新的byte[](为连接并集信息。)
			for (int i = 1; i < plain.length; i++) {
				neworg[(i + 1)] = plain[i];
			}
			final BigInteger integer = new BigInteger(neworg);
			final String hexresult = integer.toString(16);

			return Utils.hex2byte(hexresult);
		} catch (Exception e) {
			e.printStackTrace();
			ConsoleLogger.logString("OrgCode is not [0-9] || [A-F]");
			return null;
		}
	}

	/**
	 * For orgc "1abcd", neworg becomes "1cabcd": the first char, then the char at index 3, then
	 * chars 1 onward; an orgc shorter than four chars throws and the method returns null.
	 */
	public static byte[] turnCode(String orgCode) {
		try {
			final String orgc = "1" + Utils.toHexString(orgCode.getBytes());
			// 增加并集信息
			byte[] plain = orgc.getBytes();
			// 增加一个字节
			byte[] neworg = new byte[plain.length + 1];
			// 放入原始的第一个字节
			neworg[0] = plain[0];
			// 放入并集的信息
			neworg[1] = plain[3];
			// 从原组织代码的第2个字节开始放入新的byte[](为连接并集信息。)
			for (int i = 1; i < plain.length; i++) {
				neworg[(i + 1)] = plain[i];
			}
			// The first byte is '1', which is positive, so toString(16) has no minus sign and each
			// ASCII char turns into two hex digits.
			final BigInteger integer = new BigInteger(neworg);
			final String hexresult = integer.toString(16);

			return hexresult.getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			ConsoleLogger.logString("OrgCode is not [0-9] || [A-F]");
			return null;
		}
	}

	/**
	 * Pairs of hex digits become bytes, e.g. "0A1F" gives {0x0A, 0x1F}; an odd length or a non-hex
	 * pair throws, and an empty string gives an empty array.
	 */
	public static byte[] stringToBytes(String hexString) throws Exception {
		if ((hexString.length() % 2) != 0) {
			ConsoleLogger.logString("OrgCode's length not a multiple of 2 ");
			throw new Exception("OrgCode's length not a multiple of 2 ");
		}
		byte[] temdata = new byte[hexString.length() / 2];
		for (int i = 0; i < temdata.length; i++) {
			try {
				temdata[i] = (byte) (Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16) & 0xff);
			} catch (Exception e) {
				ConsoleLogger.logString("OrgCode is not [0-9] || [A-F]");
				throw new Exception("OrgCode is not [0-9] || [A-F]");
			}
		}
		return temdata;
	}

}
