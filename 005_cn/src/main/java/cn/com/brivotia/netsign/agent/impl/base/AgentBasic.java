/*
 * Shared base for agents that talk to a remote signing server. A static block registers the
 * INFOSEC JCA provider, and each instance keeps the CommunitorManager that sendMsg, sendAtom,
 * makeRes and sendMsgRecvBatch send through. The static builders create InfosecCipherControl step
 * lists whose entries refer to earlier entries by index; formGroup packs such a list into one
 * control, and sendAtom copies that control into an AtomOperationProcessor request and splits the
 * reply. The other static helpers check parameters and throw NetSignAgentException with codes such
 * as -1026 and -1050, while logString prints only when the static debug flag is set.
 */
package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.jca.security.Security;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.pojo.param.InfosecCipherControl;

import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;

public class AgentBasic {
	/**
	 * Separator that formGroup puts after every step, type and algorithm entry, trailing one
	 * included.
	 */
	private static final String OUT = ";";
	@SuppressWarnings("unused")
	private static final String IN = ",";

	/**
	 * Static, so setDebug switches logging for every agent in the JVM at once.
	 */
	private static boolean isDebug = false;
	static {
		Provider p_i=new InfosecProvider();
		// The name check leaves a provider already registered under INFOSEC in place instead of
		// adding a second one.
		if(null == Security.getProvider("INFOSEC"))
			Security.addProvider(p_i);
	}
	
	public static void setDebug(boolean debug){
		AgentBasic.isDebug = debug;
	}
	
	private static final String PROVIDER_INFOSEC = "INFOSEC";

    private CommunitorManager cm;

	public AgentBasic(CommunitorManager cm) {
        this.cm = cm;
    }

    /*创建原子操作请求*/
	public static NSMessage getAtomRequest()
	{
		// Every call returns a new message, which sendAtom fills afterwards.
		return NetSignAgentUtil.createMessage("AtomOperationProcessor");
	}

	/**
	 * 组合成结构化命令，并发送结构化对称加解密请求
	 */
	public byte[][] sendAtom(InfosecCipherControl block, String log) throws NetSignAgentException
	{
		NSMessage req = getAtomRequest();
		return sendAtom(block, log, req);
	}

	/**
	 * 组合成结构化命令，并发送结构化对称加解密请求
	 */
	public byte[][] sendAtom(InfosecCipherControl block, String log, NSMessage req) throws NetSignAgentException
	{
		//设置参数
		req.setPlainText(block.getData());
		// Control fields map onto generic message fields: step to digestAlg, type to encCertDN,
		// value to encKey, algorithm to symmetricalAlg, IV to hashValue, source types to
		// cryptoText and the log text to bankName.
		req.setDigestAlg(block.getStep());
		req.setEncCertDN(block.getType());
		req.setEncKey(block.getValue());
		req.setSymmetricalAlg(block.getAlg());
		req.setHashValue(block.getIv());
		req.setCryptoText(block.getSrcType());
		req.setBankName(log);
		//发送请求
		NSMessage res = sendMsg(req);
		//解析返回值
		int returnCode = res.getResult();
		// Logs through ConsoleLogger directly, so this line does not depend on the isDebug gate of
		// logString.
		ConsoleLogger.logString("returnCode:" + returnCode);
		if (returnCode == 1) {
			byte[] result = res.getCryptoText();
			// On result 1, the reply's cryptoText is split by
			// NetSignAgentUtil.splitTextFromTransValue into separate byte arrays.
			byte  multiple[][] = NetSignAgentUtil.splitTextFromTransValue(result);
			return multiple;
		} else {
			throw new NetSignAgentException(returnCode, res.getErrMsg());
		}
	}

    /**
     * 使用长连接发送请求
     */
	public NSMessageOpt sendMsg(NSMessage req) throws NetSignAgentException {
		// NetSignAgentException is rethrown unchanged, and any other exception becomes code -9999
		// with its message. Both paths first print the stack trace to standard output.
		try {
			return cm.sendMessageUsingLongConnection(req);
		} catch (NetSignAgentException e) {
			e.printStackTrace(System.out);

            throw e;
		} catch (Exception e2) {
			e2.printStackTrace(System.out);
			throw new NetSignAgentException(-9999, e2.getMessage());
		}
	}

	/**
	 * Sends the request and returns the answer; no answer is -1004, a return code other than 1 the server's error.
	 */
	public NSMessage makeRes(NSMessage req, String log) throws NetSignAgentException {
		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			// log is the prefix of the debug lines, e.g. log "genKey" prints
			// "genKey{returnCode:1}".
			logString(log + "{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		logString(log + "{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, res.getErrMsg());
		}
		return res;
	}

	/**
	 * @return 结果集
	 */
	public NSMessageOpt[] sendMsgRecvBatch(NSMessage req) throws NetSignAgentException {
        try {
            // Unlike sendMsg, this wraps every exception, NetSignAgentException included, as
            // -9999, so the original error code is not passed on.
            return cm.sendAll(req);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new NetSignAgentException(-9999, e.getMessage());
        }
	}

    public static InfosecCipherControl[] makeEncryptEnvelopeHeadStep(String certId, String envelopeAlg, int resultType)
	{
		//随机在服务器生成密钥
		InfosecCipherControl genKey = new InfosecCipherControl();
		// Control 0 carries only step code 0x01 and envelopeAlg; its output is what skRef {0}
		// points to.
		genKey.addStep((byte)0x01).addAlg(envelopeAlg);
		final byte skRef[] = new byte[]{(byte)0};

		//引用第0步生成的密钥
		InfosecCipherControl encKey = new InfosecCipherControl(new byte[][]{skRef}); 
		encKey.setSrcType(new byte[]{(byte)0x02});
		encKey.addStep((byte)0x05, (byte)0x00, certId.getBytes());
		encKey.addTypeInStep(resultType);

		return new InfosecCipherControl[]{
				genKey,
				encKey
				};
	}

    public static InfosecCipherControl[] makeWLEncryptEnvelopeHeadStep(String certId, String envelopeAlg, int resultType, byte[] prefix)
	{
		//随机在服务器生成密钥
		InfosecCipherControl genKey = new InfosecCipherControl();
		genKey.addStep((byte)0x01).addAlg(envelopeAlg);
		final byte skRef[] = new byte[]{(byte)0};
		// skEnvRef {1} points at envKey, the second control, so encKey consumes envKey's result
		// rather than the key from control 0.
		final byte skEnvRef[] = new byte[]{(byte)0x01};

		//引用第0步生成的密钥
		InfosecCipherControl envKey = new InfosecCipherControl(new byte[][]{skRef}); 
		envKey.setSrcType(new byte[]{(byte)0x02});
		// envKey runs two steps in one control: 0x0d with no value, then 0x0f with prefix.
		envKey.addStep((byte)0x0d, (byte)0x00, null);
		envKey.addStep((byte)0x0f, (byte)0x01, prefix);
		
		//引用第1步的结果
		InfosecCipherControl encKey = new InfosecCipherControl(new byte[][]{skEnvRef}); 
		encKey.setSrcType(new byte[]{(byte)0x02});
		encKey.addStep((byte)0x05, (byte)0x00, certId.getBytes());
		encKey.addTypeInStep(resultType);

		return new InfosecCipherControl[]{
				genKey,
				envKey,
				encKey
				};
	}

    /**
     * Per-entry byte fields are concatenated with NetSignAgentUtil.catText4TransValue, while step,
     * type and algorithm texts are joined with ";".
     */
    public static InfosecCipherControl formGroup(InfosecCipherControl[] item)
	{
		StringBuffer step = new StringBuffer();
		StringBuffer type = new StringBuffer();
		StringBuffer alg = new StringBuffer();
		
		int c = item.length;
		byte[][] data = new byte[c][];
		byte[][] iv = new byte[c][]; 
		byte[][] value = new byte[c][];
		byte srcType[] = new byte[c];

		int s = item.length;
		int j = 0;
		// Null entries are skipped: c counts the survivors and j packs them to the front. For [A,
		// null, B], c ends at 2, data holds A and B, and step becomes A's step, ";", B's step,
		// ";". srcType keeps the input length, with 0 in the unused tail.
		for (int i = 0; i < s; i++) {
			if (item[i] == null) {
				c--;
				continue;
			}
			InfosecCipherControl sd = item[i];
            ConsoleLogger.logString(sd.toString());
			// trim turns null fields into empty arrays or strings, so each kept entry still fills
			// one slot in every joined field.
			data[j] = trim(sd.getData());
			step.append(sd.getStep()).append(OUT);
			type.append(trim(sd.getType())).append(OUT);
			alg.append(trim(sd.getAlg())).append(OUT);
			iv[j] = trim(sd.getIv());		//向量
			value[j] = trim(sd.getValue());
			// A control without a source type contributes 0; otherwise only the first byte of its
			// srcType is kept.
			srcType[j] = sd.getSrcType()==null?0:sd.getSrcType()[0]; //类型
			j++;
		}

		byte nData[][] = new byte[c][];
		byte nIv[][] = new byte[c][]; 
		byte nValue[][] = new byte[c][];
        ConsoleLogger.logString("length = " + c);

		// Only the first c slots are copied, which drops the unused tail left by skipped nulls.
		for (int i = 0; i < c; i++) {
			nData[i] = data[i];
			nIv[i] = iv[i];
			nValue[i] = value[i];
			ConsoleLogger.logBinary(i + "-value", value[i]);
		}

		byte[] valueAll = concat(nValue);
		//数据块连续，ALG等参数用;隔开
		InfosecCipherControl block = new InfosecCipherControl(
				concat(nData),
				step.toString(),
				alg.toString(),
				concat(nIv),
				type.toString(),
				valueAll
				);
		block.setSrcType(srcType);
        ConsoleLogger.logString(block.toString());
		
		return block;
	}

    /**
	 * 验证结果给出true 或 false;<br>
	 * @param code 错误码
	 * @return 结果
	 */
	public static boolean isSuccess(int code)
	{
		// Any non-negative code counts as success: 0 and 1 give true, -1004 gives false.
		return code >= 0;
	}

	public static boolean isEmpty(byte[][] arr)
	{
		if (arr == null)
			return true;
		return arr.length == 0;
	}

	public static void paramEmpty(Object o, String name) throws NetSignAgentException
	{
		// Resolves to isEmpty(Object), so only null and blank strings fail; arrays and other
		// non-null objects pass.
		if (isEmpty(o))
			throw new NetSignAgentException(-1026, name + " can not be empty");
	}

	public static void paramEmpty(Object o, String name, int errorCode) throws NetSignAgentException
	{
		if (isEmpty(o))
			throw new NetSignAgentException(errorCode, name + " can not be empty");
	}

	public static void paramEmpty(InputStream is, String name) throws NetSignAgentException
	{
		try {
			// available() returning 0 counts as empty, and an IOException from it becomes -1038
			// instead of -1026.
			if (is == null || (is.available()) == 0)
				throw new NetSignAgentException(-1026, name + " file can not be empty");
		} catch (IOException ce) {
			throw new NetSignAgentException(-1038, name + " file can not access");
		}
	}

	public static void paramInvalid(int src, int compare, int expect) throws NetSignAgentException
	{
		// compare selects the relation src must meet against expect: -1 less, 0 equal, 1 greater.
		// paramInvalid(3, -1, 5) returns, paramInvalid(5, -1, 5) throws -1050, and any other
		// compare value throws.
		switch (compare) {
		case -1:
			if (src < expect)
				return;
			break;
		case 0:
			if (src == expect)
				return;
			break;
		case 1:
			if (src > expect)
				return;
			break;
		}
		throw new NetSignAgentException(-1050, "param compare " + expect);
	}

	public static void paramInvalid(boolean b) throws NetSignAgentException
	{
		// Throws when b is true, so callers pass the invalid condition itself.
		if (b)
			throw new NetSignAgentException(-1050, "param invalid");
	}

	public static boolean isEmpty(Object o)
	{
		if (o == null)
			return true;
		if (o instanceof String) {
			// A blank string such as "  " counts as empty after trim.
			return ((String) o).trim().length() == 0;
		}
		return false;
	}
	
	@SuppressWarnings("unused")
	private static boolean isEmpty(byte[] arr)
	{
		if (arr == null)
			return true;
		return arr.length == 0;
	}
	@SuppressWarnings("unused")
	private static boolean isEmpty(String[][] arr)
	{
		if (arr == null)
			return true;
		return arr.length == 0;
	}

	/**
	 * 判断是否有null或size=0
	 */
	public static boolean existEmpty(String arr[])
	{
		if (arr == null)
			return true;
		if (arr.length == 0)
			return true;
		for (int i = 0; i < arr.length; i++) {
			// Elements are checked as strings, so one blank element such as " " is enough to
			// return true.
			if (isEmpty(arr[i]))
				return true;
		}
		return false;
	}
	
	public static boolean existTrue(boolean... b)
    {
        // Returns false when called with no arguments.
        for(int i=0; i<b.length; i++)
        {
            if(b[i])
                return true;
        }
        return false;
    }

	public static boolean allTrue(boolean[] b)
    {
        // An empty array returns true.
        for(int i=0; i<b.length; i++)
        {
            if(!b[i])
                return false;
        }
        return true;
    }

	public static boolean arrValueEmpty(Object[] data, int min)
	{
		if (data == null || data.length < min)
			return true;

		// Only the first min entries are checked: with min 2, {"a", "b", null} gives false.
		for (int i = 0; i < min; i++) {
			if (isEmpty(data[i]))
				return true;
		}
		return false;
	}

	public static boolean nullOrAtLeast(Object[] data, int min)
	{
		if (data == null)
			return true;
		// True for null or for length at least min; length 2 with min 3 gives false.
		if (data.length >= min)
			return true;
		return false;
	}

	public static String trim(String s)
	{
		if (s == null)
			return "";
		return s.trim();
	}

	public static byte[] trim(byte[] b)
	{
		// Null becomes an empty array; a non-null array is returned as the same instance.
		return b == null ? new byte[0] : b;
	}

	public static String append(String[] data)
	{
		// isEmpty(Object) applies here, so only null returns null, and an empty array yields " ".
		if (isEmpty(data))
			return null;

		final String SEP = ",";
		StringBuffer buf = new StringBuffer();
		int s = data.length;
		for(int i=0; i<s; i++){
			// Elements are trimmed in place in the caller's array: {" a", "b"} gives "a,b, ", with
			// a trailing separator and space.
			data[i] = trim(data[i]);
			buf.append(data[i]).append(SEP);
		}
		buf.append(" ");

		return buf.toString();
	}
	
	private static byte[] concat(byte[][] arr)
	{
		// A null or empty list yields an empty array without calling catText4TransValue.
		if (isEmpty(arr))
			return new byte[0];
		return NetSignAgentUtil.catText4TransValue(arr);
	}
	public static void logString(String msg) {
		if (!isDebug) {
			return;
		}
		// Also turns on the shared ConsoleLogger flag; nothing here sets it back to false after
		// setDebug(false).
		ConsoleLogger.isDebug = true;
		ConsoleLogger.logString(msg);
	}
	public static void logException(Throwable e) {
		if (!isDebug) {
			return;
		}
		ConsoleLogger.isDebug = true;
		ConsoleLogger.logException(e);
	}
	
}
