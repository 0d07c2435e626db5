/*
 * Exercises the CUPNCP sign, verify and encrypt calls of PBCAgent2G, plus rawSign and clientDebug,
 * against a sign server; main runs only testSign. Each scenario obtains an opened agent through
 * connectServer, makes its calls, then prints agent.getReturnCode() or the returned values.
 * Because encdn and signdn hold the same DN, encryption and signing refer to one certificate
 * identifier.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.PBCAgent2G;

public class TestCUPNCP {
	
	private static String signdn = "O=infosec,CN=sm2_rev";
	/**
	 * Aliases signdn, so changing signdn also changes the encryption target.
	 */
	private static String encdn = signdn;
	

	public static void main(String[] args) throws Exception {
		testSign();

	}
	
	private static PBCAgent2G connectServer(){
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("10.20.89.240", 10001, "12345678");
		return agent;
	}
	
	private static void testClientDebug(){
		PBCAgent2G agent = connectServer();
		agent.clientDebug("a debug msg".getBytes());
		agent.closeSignServer();
	}
	
	private static void testVerify() throws Exception{
		PBCAgent2G agent = connectServer();
		// The message has non-ASCII text, so it is encoded as UTF-8 explicitly; verification runs
		// over exactly these bytes, and any other charset gives different bytes and a failed
		// check.
		byte[] plain ="<root><MsgHeader><MsgVer>1000</MsgVer><SndDt>2017-08-10T10:55:10</SndDt><Trxtyp>0001</Trxtyp><IssrId>00010000</IssrId><Drctn>11</Drctn><SignSN>4000370700</SignSN><EncSN></EncSN><EncKey></EncKey><MDAlgo>1</MDAlgo><SignEncAlgo>1</SignEncAlgo><EncAlgo></EncAlgo></MsgHeader><MsgBody><BizTp>100001</BizTp><TrxInf><TrxId>0810105510000051</TrxId><TrxDtTm>2017-08-10T10:55:10</TrxDtTm><SettlmtDt>2017-08-10</SettlmtDt><TrxAmt></TrxAmt></TrxInf><RcverInf><RcverAcctIssrId>03039200</RcverAcctIssrId><RcverAcctId>6288888888888888</RcverAcctId><RcverNm>王五</RcverNm><IDTp>01</IDTp><IDNo>110101199001010000</IDNo><MobNo>13000000000</MobNo></RcverInf><SensInf></SensInf><SderInf><SderIssrId>W0ACQ001</SderIssrId><SderAcctIssrId>W0ACQ001</SderAcctIssrId><SderAcctIssrNm>测试机构</SderAcctIssrNm></SderInf><CorpCard><CorpName></CorpName><USCCode></USCCode></CorpCard><ProductInf><ProductTp>00000000</ProductTp><ProductAssInformation>银联在线支付</ProductAssInformation></ProductInf><MrchntInf><MrchntNo></MrchntNo><MrchntTpId></MrchntTpId><MrchntPltfrmNm></MrchntPltfrmNm></MrchntInf><SubMrchntInf><SubMrchntNo></SubMrchntNo><SubMrchntTpId></SubMrchntTpId><SubMrchntPltfrmNm></SubMrchntPltfrmNm></SubMrchntInf><RskInf><deviceMode>设备型号</deviceMode><deviceLanguage>zho</deviceLanguage><sourceIP>127.0.0.1</sourceIP><MAC>00-24-7E-0A-6C-2E</MAC><devId>SEID</devId><extensiveDeviceLocation>+37.12/-121.23</extensiveDeviceLocation><deviceNumber>13888888888</deviceNumber><deviceSIMNumber>4</deviceSIMNumber><accountIDHash>456</accountIDHash><riskScore>0</riskScore><riskReasonCode>原因码</riskReasonCode><mchntUsrRgstrTm>20170711171100</mchntUsrRgstrTm><mchntUsrRgstrEmail>test.user@mail.example</mchntUsrRgstrEmail><rcvProvince>2900</rcvProvince><rcvCity>2900</rcvCity><goodsClass>0</goodsClass></RskInf></MsgBody></root>".getBytes("UTF-8");
		String signed="EmNWaI/JnsX9Jpt5FmujyalpkpmhYbWvElXasWyUjO9Kwsr+npFYa71r20TnVBIEHxyWssBTHT8Dxspi8kIy/w==";
		// The identifier "4000370700" matches the SignSN element in the message header, and "1"
		// equals its MDAlgo and SignEncAlgo values; only the result of this first call is printed.
		boolean ret = agent.CUPNCPRawVerify(plain, signed, "4000370700", "1");
		agent.CUPNCPRawVerify(plain, signed, "4000370700", "1");
		agent.CUPNCPRawVerify(plain, signed, "4000370700", "1");
    	System.out.println("verify result:"+ret);
		agent.closeSignServer();
	}
	
	private static void testEnc(){
		PBCAgent2G agent = connectServer();
		byte[] plain = "12345678952432".getBytes();
		// The returned array holds two entries: index 0 is printed as the encrypted key and index
		// 1 as the encrypted message.
		String[] enced = agent.CUPNCPEncrypt(plain, encdn, "1");
		System.out.println("enckey:"+enced[0]);
		System.out.println("encmsg:"+enced[1]);
	}
	/**
	 * Works on an agent supplied by the caller and does not close it, so the caller keeps
	 * ownership of the session.
	 */
	private static void testSign2(PBCAgent2G agent){
		String sig = agent.rawSign("12345678".getBytes(), signdn);
		System.out.println("returncode:"+agent.getReturnCode());
		System.out.println("sig:"+sig);
		
	}
	
	private static void testSign(){
		PBCAgent2G agent = connectServer();
		// The signature string returned here goes straight into verify, which must get the same
		// bytes, signdn and "0" argument for the pair to match.
		String sig = agent.CUPNCPRawSign("12345678".getBytes(), signdn, "0");
		System.out.println("returncode:"+agent.getReturnCode());
		System.out.println("sig:"+sig);
		boolean ret = agent.CUPNCPRawVerify("12345678".getBytes(), sig, signdn, "0");
		System.out.println("returncode:"+agent.getReturnCode());
		System.out.println("ret:"+ret);
		
		agent.closeSignServer();
	}

}
