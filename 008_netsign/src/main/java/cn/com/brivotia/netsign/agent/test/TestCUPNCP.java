/*
 * Drives the CUPNCP sign, verify, encrypt and decrypt calls of PBCAgent2G, along with a plain
 * rawSign and a client debug message. Each test gets a connected agent from connectServer, calls
 * agent methods and prints getReturnCode after them, because the agent reports each call's outcome
 * through that code. main runs only testEnc. Encryption returns a two-element array, and
 * decryption takes that array back whole.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.PBCAgent2G;

public class TestCUPNCP
{
	/**
	 * encdn starts as the same DN as signdn; both sign tests use signdn as the certificate
	 * subject.
	 */
	private static String signdn = "O=infosec,CN=sm2_rev";
	private static String encdn = signdn;
	public static void main(String[]args)throws Exception
	{
		testEnc();
	}
	
	private static PBCAgent2G connectServer()
	{
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("10.20.61.186", 9006, "12345678");
		return agent;
	}
	private static void testClientDebug()
	{
		PBCAgent2G agent = connectServer();
		agent.clientDebug("a debug msg".getBytes());
		agent.closeSignServer();
	}
	private static void testVerify()throws Exception
	{
		PBCAgent2G agent = connectServer();
		// The signature below covers exact bytes, so the XML with its non-ASCII text is encoded as
		// UTF-8 instead of the platform charset.
		byte[] plain = "<root><MsgHeader><MsgVer>1000</MsgVer><SndDt>2017-08-10T10:55:10</SndDt><Trxtyp>0001</Trxtyp><IssrId>00010000</IssrId><Drctn>11</Drctn><SignSN>4000370700</SignSN><EncSN></EncSN><EncKey></EncKey><MDAlgo>1</MDAlgo><SignEncAlgo>1</SignEncAlgo><EncAlgo></EncAlgo></MsgHeader><MsgBody><BizTp>100001</BizTp><TrxInf><TrxId>0810105510000051</TrxId><TrxDtTm>2017-08-10T10:55:10</TrxDtTm><SettlmtDt>2017-08-10</SettlmtDt><TrxAmt></TrxAmt></TrxInf><RcverInf><RcverAcctIssrId>03039200</RcverAcctIssrId><RcverAcctId>6288888888888888</RcverAcctId><RcverNm>李四</RcverNm><IDTp>01</IDTp><IDNo>110101199001010000</IDNo><MobNo>13000000000</MobNo></RcverInf><SensInf></SensInf><SderInf><SderIssrId>W0ACQ001</SderIssrId><SderAcctIssrId>W0ACQ001</SderAcctIssrId><SderAcctIssrNm>测试机构</SderAcctIssrNm></SderInf><CorpCard><CorpName></CorpName><USCCode></USCCode></CorpCard><ProductInf><ProductTp>00000000</ProductTp><ProductAssInformation>银联在线支付</ProductAssInformation></ProductInf><MrchntInf><MrchntNo></MrchntNo><MrchntTpId></MrchntTpId><MrchntPltfrmNm></MrchntPltfrmNm></MrchntInf><SubMrchntInf><SubMrchntNo></SubMrchntNo><SubMrchntTpId></SubMrchntTpId><SubMrchntPltfrmNm></SubMrchntPltfrmNm></SubMrchntInf><RskInf><deviceMode>设备型号</deviceMode><deviceLanguage>zho</deviceLanguage><sourceIP>127.0.0.1</sourceIP><MAC>00-24-7E-0A-6C-2E</MAC><devId>SEID</devId><extensiveDeviceLocation>+37.12/-121.23</extensiveDeviceLocation><deviceNumber>13888888888</deviceNumber><deviceSIMNumber>4</deviceSIMNumber><accountIDHash>456</accountIDHash><riskScore>0</riskScore><riskReasonCode>原因码</riskReasonCode><mchntUsrRgstrTm>20170711171100</mchntUsrRgstrTm><mchntUsrRgstrEmail>tester@mail.example</mchntUsrRgstrEmail><rcvProvince>2900</rcvProvince><rcvCity>2900</rcvCity><goodsClass>0</goodsClass></RskInf></MsgBody></root>".getBytes("UTF-8");
		String signed = "EmNWaI/JnsX9Jpt5FmujyalpkpmhYbWvElXasWyUjO9Kwsr+npFYa71r20TnVBIEHxyWssBTHT8Dxspi8kIy/w==";
		// The third argument is the same value as the header's SignSN element. Only this first
		// call's result is kept and printed.
		boolean ret = agent.CUPNCPRawVerify(plain, signed, "4000370700", "1");
		agent.CUPNCPRawVerify(plain, signed, "4000370700", "1");
		agent.CUPNCPRawVerify(plain, signed, "4000370700", "1");
		System.out.println("verify result:"+ret);
		agent.closeSignServer();
	}
	private static void testEnc()
	{
		PBCAgent2G agent = connectServer();
		// isDebug is a public field, set directly on this agent before the encrypt call.
		agent.isDebug = true;
		byte[] plain = "12345678952432".getBytes();
		// As the prints below label them, enced[0] is the encrypted key and enced[1] the encrypted
		// message.
		String[] enced = agent.CUPNCPEncrypt(plain, "C=CN,O=XASJ,CN=NetSign", "1");
		System.out.println("returnCode:"+agent.getReturnCode());
		if(enced != null) 
		{
			System.out.println("encKey:"+enced[0]);
			System.out.println("encMsg:"+enced[1]);
		}
		
		// The whole array goes back with the same DN and selector "1" that encryption used.
		plain = agent.CUPNCPDecrypt(enced, "C=CN,O=XASJ,CN=NetSign", "1");
		System.out.println("returnCode:"+agent.getReturnCode());
		System.out.println(new String(plain));
		
		// A positive code after decryption prints the encrypted pair again.
		if(agent.getReturnCode() > 0)
		{
			System.out.println("encKey:"+enced[0]);
			System.out.println("encMsg:"+enced[1]);
		}
	}
	/**
	 * Takes an agent that is already connected and calls the generic rawSign with only data and
	 * DN, without the selector argument the CUPNCP calls take.
	 */
	private static void testSign2(PBCAgent2G agent)
	{	
		String sig = agent.rawSign("12345678".getBytes(), TestCUPNCP.signdn);
		System.out.println("returncode:"+agent.getReturnCode());
		System.out.println("sig:"+sig);
	}
	private static void testSign()
	{
		PBCAgent2G agent = connectServer();
		// Signs with selector "0", then verifies with the same DN and selector on the same
		// connection.
		String sig = agent.CUPNCPRawSign("12345678".getBytes(), TestCUPNCP.signdn, "0");
		System.out.println("returncode:"+agent.getReturnCode());
		System.out.println("sig:"+sig);
		
		boolean ret = agent.CUPNCPRawVerify("12345678".getBytes(), sig, TestCUPNCP.signdn, "0");
		System.out.println("returncode:"+agent.getReturnCode());
		
		System.out.println("ret:"+ret);
		agent.closeSignServer();
	}
}
