/*
 * Static client calls for key-pair management and raw signing on signing servers. Each call builds
 * an NSMessage for a named server processor with NetSignAgentUtil.createMessage and packs its
 * arguments into generic message fields: the key label always goes in bankID, and the flags go in
 * transCert and usedTSA. It then sends the message with sendMsgAndCheck, reads the reply, and only
 * after that releases both messages with freeObjects. initialize sets the global pool options and
 * fills the inherited cm field. The two kinds of AllService methods call cm.sendAll directly and
 * report each address's outcome through a caller-supplied map instead of throwing.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * NSS内证产品应用时使用的Common Agent SDK.
 * 
 * 					  NET SIGN SERVER AGENT SDK
 * This Agent SDK must be used when the product of NSS is truely used.
 * 有关NSS产品应用时使用的Common Agent SDK的说明<br>
 * <b>功能列表：</b><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;<b>系统初始化功能：</b><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>1.</b>&nbsp;【initialize】<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;<b>密钥管理功能：</b><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>1.</b>&nbsp;【generatedKeyPair】<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>2.</b>&nbsp;【getKeyLableList】<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>3.</b>&nbsp;【deleteKeyPair】<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>4.</b>&nbsp;【deleteKeyPairFromAllService】<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>5.</b>&nbsp;【exportKeyPair】<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>6.</b>&nbsp;【importKeyPair】<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>7.</b>&nbsp;【importKeyPair2AllService】<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;<b>不落地签名功能：</b><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>1.</b>&nbsp;【rawSign】<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>2.</b>&nbsp;【rawSignVerify】<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>3.</b>&nbsp;【rawSignVerify】<br>
 * 
 */
public class NSSAgent extends NetSignAgent
{

	/** SM2算法密钥 */
	public static String KEYTYPE_SM2 = "SM2";
	/** RSA算法密钥 */
	public static String KEYTYPE_RSA = "RSA";

	/**
	 * 初始化NetSignAgent配置，只有配置正确，才能进行其他操作<br>
	 * 这是SDK使用的入口，必须在使用SDK各功能前使用，否则无法实现各项功能</br>
	 * @param addresses 一个NetSignService对象的数组</br>
	 * @param isUseConnectionPool 是否使用连接池，参数为true时，连接池一直存在，直到程序退出</br>
	 * @return int  <b>成功时</b>，返回1；<b>失败时</b> 返回错误码，所有错误码请参考{@link cn.com.brivotia.netsign.agent.NetSignAgentRes}
	 */
	public static int initialize(NetSignService[] addresses,boolean isUseConnectionPool)
	{
		// A null or empty address array is rejected with -1026 before any shared setting is
		// touched, so a failed call leaves pooling, cm and the encoding as they were.
		if(addresses==null||addresses.length==0)
		{
			return -1026;
		}

		// The pooling flag is stored once for the whole agent, not per service.
		NetSignAgentRes.setUseConnectionPool(isUseConnectionPool);
		if(isUseConnectionPool)
		{
			// Only the first address's pool size is read and the others are ignored, e.g. pool
			// sizes {10, 50} give a maximum of 10.
			NetSignAgentRes.setMaxPoolSize(addresses[0].getPoolSize());
		}

		// cm is built only when null, so a later call reuses the same object and calls addService
		// with its own addresses as well, rather than starting from an empty set.
		if(cm==null)
		{
			cm = new CommunitorManager(false);
		}

		for(int i=0,len=addresses.length;i<len;i++)
		{
			cm.addService(addresses[i]);
		}
		// The encoding is set to GBK on every call that gets past the address check.
		ExtendedConfig.setEncoding("GBK");

		// Success is reported as 1, matching the other int-returning methods here.
		return 1;
	}

	// *********************************************************
	// *************以下为密钥管理相关******************************
	// *********************************************************

	/**
	 * 创建密钥对，并启用密钥对<br>
	 * 该方法将根据密钥标识创建密钥对，并启用当前使用的密钥，在多次加密解密操作时使用同一密钥</br>
	 * @param keyLable 密钥对标识.</br>
	 * @param keyType 密钥算法类型，目前支持RSA和SM2.</br>
	 * @param isCover 当密钥库中已存在标识相同的密钥对时，是否覆盖原有密钥对，参数值为true时，覆盖原密钥对.</br>
	 * @return String[]  String[0]为生成的公钥密钥，String[1]为私钥密钥
	 */
	public static String[] generatedKeyPair(String keyLable,String keyType,boolean isCover)
			throws NetSignAgentException, ServerProcessException
	{
		// The label travels in bankID, the algorithm name (such as KEYTYPE_SM2 or KEYTYPE_RSA) in
		// signCertType, and the overwrite choice in the transCert flag.
		NSMessage req = NetSignAgentUtil.createMessage("NSSGenKeyPairProcessor");
		if(keyLable==null||keyLable.equals(""))
		{
			throw new NetSignAgentException("Parameter error:" + " keylable is null.");
		}
		req.setBankID(keyLable);

		// keyType is checked only for null or empty; any other string is forwarded unchanged.
		if(keyType==null||keyType.equals(""))
		{
			throw new NetSignAgentException("Parameter error:" + " keyType is null.");
		}
		req.setSignCertType(keyType);
		req.setTransCert(isCover);

		NSMessage res = sendMsgAndCheck(req);
		// genKeyPairResult builds the two-element array from the reply; freeObjects is reached
		// only on this success path, after the result has been read.
		String[] result = NetSignAgentUtil.genKeyPairResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 获取密钥对标识列表<br>
	 * 从服务中获取已有的标识列表</br>
	 * @return List  <b>成功时</b>,返回标识列表，list中存放的是字符串；</br><b>服务未返回标识时</b> 返回null
	 */
	public static List getKeyLableList() throws NetSignAgentException, ServerProcessException
	{
		// The reply carries all labels as one string in the signCertDN field, separated by
		// vertical bars.
		NSMessage req = NetSignAgentUtil.createMessage("NSSGetKeyPairListProcessor");
		NSMessage res = sendMsgAndCheck(req);
		// list stays null when that string is null or empty, so callers must check for null as
		// well as for an empty list.
		ArrayList list = null;
		String kpls = res.getSignCertDN();
		if(kpls!=null&&!kpls.equals(""))
		{
			list = new ArrayList();
			// The bar is escaped because split takes a regular expression; pieces are trimmed and
			// blank ones dropped, e.g. " k1 | |k2" yields [k1, k2], and a string of only bars
			// yields an empty, non-null list.
			String[] pieces = kpls.split("\\|");
			for(int i=0;i<pieces.length;i++)
			{
				if(!pieces[i].trim().equals(""))
				{
					list.add(pieces[i].trim());
				}
			}
		}
		freeObjects(req, res);
		return list;
	}

	/**
	 * 删除指定的密钥对<br>
	 * 根据密钥标识删除密钥对</br>
	 * @param keyLable 密钥对标识
	 * @return int  <b>成功时</b>,返回1；<b>失败时</b> 返回错误码，所有错误码请参考{@link cn.com.brivotia.netsign.agent.NetSignAgentRes}
	 */
	public static int deleteKeyPair(String keyLable) throws NetSignAgentException, ServerProcessException
	{
		// The only return statement yields 1; every failure leaves as an exception, and each catch
		// records its code in result and rethrows the same exception.
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil.createMessage("NSSDeleteKeyPairProcessor");
			if(keyLable==null||keyLable.equals(""))
			{
				throw new NetSignAgentException("Parameter error:" + " keylable is null.");
			}
			req.setBankID(keyLable);
			NSMessage res = sendMsgAndCheck(req);
			freeObjects(req, res);
			return result;
		}
		catch(NetSignAgentException e1)
		{
			result = e1.getErrorCode();
			throw e1;
		}
		catch(ServerProcessException e2)
		{
			result = e2.getErrorCode();
			throw e2;
		}
	}

	/**
	 * 在所有应用的NSS上删除指定的密钥对<br>
	 * 指定密钥标识，删除所有应用的NSS中对应的密钥对</br>
	 * @param keyLable 密钥对标识
	 * @param resultsMap 一个集合对象，存放的是键和值结构的数据，其中键为服务器地址，值为NSS返回的结果，
	 * 比如添加成功，则存放的值为1；如果添加失败，则存放失败结果值，如果是服务器返回的错误，则错误数据为 错误码：错误描述信息
	 * @return int  <b>成功时</b>,返回1；<b>失败时</b> 返回错误码，所有错误码请参考{@link cn.com.brivotia.netsign.agent.NetSignAgentRes}
	 */
	public static int deleteKeyPairFromAllService(String keyLable,HashMap resultsMap)
	{
		// Unlike the single-server methods, bad input is returned as -1050 rather than thrown: a
		// missing label or a missing map produces it, and nothing is sent.
		int result = 1;
		NSMessage req = NetSignAgentUtil.createMessage("NSSDeleteKeyPairProcessor");
		if(keyLable==null||keyLable.equals(""))
		{
			result = -1050;
		}
		if(resultsMap==null)
		{
			result = -1050;
		}
		req.setBankID(keyLable);
		if(result!=1)
		{
			return result;
		}

		// sendAll returns an array of NSMessageOpt; null slots are skipped and leave no map entry.
		NSMessageOpt[] resps = cm.sendAll(req);

		int[] results = new int[resps.length];
		for(int i=0;i<results.length;i++)
		{
			if(resps[i]!=null)
			{
				results[i] = resps[i].getResult();
				// Each map value is the result code as text, with ':' and the error message
				// appended when there is one, e.g. result 7 with message "err" gives "7:err", and
				// result 1 with an empty message gives "1".
				String res = String.valueOf(results[i]);
				if(resps[i].getErrMsg()!=null&&!resps[i].getErrMsg().equals(""))
				{
					res += (":" + resps[i].getErrMsg());
				}
				resultsMap.put(resps[i].getAddress(), res);
			}
		}
		// The return value reflects only parameter validation: once the request is sent it is 1
		// whatever the servers answered, so per-server outcomes must be read from resultsMap,
		// keyed by getAddress().
		return result;
	}

	/**
	 * 导出密钥对
	 * 根据密钥标识，导出密钥密文
	 * @param keyLable 密钥库标识
	 * @param isEncKeyPair 导出的是否为加密密钥，参数为true时，导出的是加密密钥；参数为false时，导出的是签名密钥
	 * @return String[]  String[0]为公钥密文，String[1]为私钥密文
	 * 
	 */
	public static String[] exportKeyPair(String keyLable, boolean isEncKeyPair)
			throws NetSignAgentException, ServerProcessException
	{
		// The isEncKeyPair choice rides in the usedTSA flag of the request.
		NSMessage req = NetSignAgentUtil.createMessage("NSSExportKeyPairProcessor");
		if(keyLable==null||keyLable.equals(""))
		{
			throw new NetSignAgentException("Parameter error:" + " keylable is null.");
		}
		req.setBankID(keyLable);
		req.setUsedTSA(isEncKeyPair);
		NSMessage res = sendMsgAndCheck(req);
		// The reply is parsed with the same helper as generatedKeyPair, so the array has the same
		// two-entry layout.
		String[] kps = NetSignAgentUtil.genKeyPairResult(res);
		freeObjects(req, res);
		return kps;
	}
	
	/**
	 * 导出指定的密钥对
	 * 根据密钥标识，导出密钥密文
	 * @param keyLable 密钥库标识
	 * @return String[]  String[0]为公钥密文，String[1]为私钥密文
	 * 
	 */
	public static String[] exportKeyPair(String keyLable) throws NetSignAgentException, ServerProcessException
	{
		// This overload never sets usedTSA, so the request carries whatever value createMessage
		// left there.
		NSMessage req = NetSignAgentUtil.createMessage("NSSExportKeyPairProcessor");
		if(keyLable==null||keyLable.equals(""))
		{
			throw new NetSignAgentException("Parameter error:" + " keylable is null.");
		}
		req.setBankID(keyLable);
		NSMessage res = sendMsgAndCheck(req);
		String[] kps = NetSignAgentUtil.genKeyPairResult(res);
		freeObjects(req,res);
		return kps;
	}

	/**
	 * 导入密钥对（签名密钥和加密密钥）到密钥库<br>
	 * 将传入的相应算法的密钥导入密钥库，如果存在私钥则可进行解密和签名操作</br>
	 * @param keyLable 密钥对标识
	 * @param keypair String[] keypair，String[0]为公钥密文，String[1]为私钥密文
	 * @param isCover 当密钥库中已存在标识相同的密钥对时，是否覆盖原有密钥对，参数值为true时，覆盖原密钥对
	 * @return int  <b>成功时</b>,返回1；<b>失败时</b> 返回错误码，所有错误码请参考{@link cn.com.brivotia.netsign.agent.NetSignAgentRes}
	 */
	public static int importKeyPair(String keyLable,String[] keypair,boolean isCover)
			throws NetSignAgentException, ServerProcessException
	{
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");
			if(keyLable==null||keyLable.equals(""))
			{
				throw new NetSignAgentException("Parameter error:" + " keylable is null.");
			}
			req.setBankID(keyLable);
			// keypair itself must be non-null with at least two elements; both entries are checked
			// for null or empty before anything is sent.
			if(keypair[0]==null||keypair[0].equals(""))
			{
				throw new NetSignAgentException("Parameter error:" + " publickey is null.");
			}
			if(keypair[1]==null||keypair[1].equals(""))
			{
				throw new NetSignAgentException("Parameter error:" + " privatekey is null.");
			}
			// Both parts are joined with ':' into cryptoText and encoded by getBytes() with the
			// platform default charset, e.g. {"PUB", "PRI"} becomes the bytes of "PUB:PRI".
			req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());
			req.setTransCert(isCover);
			NSMessage res = sendMsgAndCheck(req);
			freeObjects(req, res);
			return result;
		}
		catch(NetSignAgentException e1)
		{
			result = e1.getErrorCode();
			throw e1;
		}
		catch(ServerProcessException e2)
		{
			result = e2.getErrorCode();
			throw e2;
		}
	}
	
	/**
	 * 导入密钥对（签名密钥和加密密钥）到密钥库<br>
	 * 将传入的相应算法的密钥导入密钥库，如果存在私钥则可进行解密和签名操作</br>
	 * @param keyLable 密钥对标识
	 * @param keypair String[] keypair，String[0]为公钥密文，String[1]为私钥密文
	 * @param isCover 当密钥库中已存在标识相同的密钥对时，是否覆盖原有密钥对，参数值为true时，覆盖原密钥对
	 * @param isEncKeyPair 导入的是否为加密密钥，参数为true时，导入的是加密密钥；参数为false时，导入的是签名密钥
	 * @return int  <b>成功时</b>,返回1；<b>失败时</b> 返回错误码，所有错误码请参考{@link cn.com.brivotia.netsign.agent.NetSignAgentRes}
	 */
	public static int importKeyPair(String keyLable,String[] keypair,boolean isCover, boolean isEncKeyPair)
			throws NetSignAgentException, ServerProcessException
	{
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");
			if(keyLable==null||keyLable.equals(""))
			{
				throw new NetSignAgentException("Parameter error:" + " keylable is null.");
			}
			req.setBankID(keyLable);
			if(keypair[0]==null||keypair[0].equals(""))
			{
				throw new NetSignAgentException("Parameter error:" + " publickey is null.");
			}
			if(keypair[1]==null||keypair[1].equals(""))
			{
				throw new NetSignAgentException("Parameter error:" + " privatekey is null.");
			}
			req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());
			req.setTransCert(isCover);
			// This is the only step that differs from the three-argument overload: the usedTSA
			// flag carries isEncKeyPair.
			req.setUsedTSA(isEncKeyPair);
			NSMessage res = sendMsgAndCheck(req);
			freeObjects(req, res);
			return result;
		}
		catch(NetSignAgentException e1)
		{
			result = e1.getErrorCode();
			throw e1;
		}
		catch(ServerProcessException e2)
		{
			result = e2.getErrorCode();
			throw e2;
		}
	}

	/**
	 * 在所有应用的NSS实例上导入密钥对（签名密钥和加密密钥）到密钥库<br>
	 * 将传入的相应算法的密钥导入密钥库，如果存在私钥则可进行解密和签名操作</br>
	 * @param keyLable 密钥对标识
	 * @param keypair String[] keypair，String[0]为公钥密文，String[1]为私钥密文
	 * @param isCover 当密钥库中已存在标识相同的密钥对时，是否覆盖原有密钥对，参数值为true时，覆盖原密钥对
	 * @param resultsMap 一个集合对象，存放的是键和值结构的数据，其中键为服务器地址，值为NSS返回的结果，
	 * 比如添加成功，则存放的值为1；如果添加失败，则存放失败结果值，如果是服务器返回的错误，则错误数据为 错误码：错误描述信息
	 * @return int <b>成功时</b>,返回1；<b>失败时</b> 返回错误码，所有错误码请参考{@link cn.com.brivotia.netsign.agent.NetSignAgentRes}
	 * 
	 */
	public static int importKeyPair2AllService(String keyLable,String[] keypair,boolean isCover,HashMap resultsMap)
	{
		// Every check runs before the early return, so several invalid inputs still yield a single
		// -1050.
		int result = 1;
		NSMessage req = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");

		if(keyLable==null||keyLable.equals(""))
		{
			result = -1050;
		}
		req.setBankID(keyLable);
		if(keypair[0]==null||keypair[0].equals(""))
		{
			result = -1050;
		}
		if(keypair[1]==null||keypair[1].equals(""))
		{
			result = -1050;
		}
		if(resultsMap==null)
		{
			result = -1050;
		}
		if(result!=1)
		{
			return result;
		}
		// The payload is built only after validation passes, in the same public:private form the
		// single-server import uses.
		req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());
		req.setTransCert(isCover);

		// Per-server results are collected exactly as in deleteKeyPairFromAllService, and the
		// return value again reports only validation.
		NSMessageOpt[] resps = cm.sendAll(req);
		int[] results = new int[resps.length];
		for(int i=0;i<results.length;i++)
		{
			if(resps[i]!=null)
			{
				results[i] = resps[i].getResult();
				String res = String.valueOf(results[i]);
				if(resps[i].getErrMsg()!=null&&!resps[i].getErrMsg().equals(""))
				{
					res += (":" + resps[i].getErrMsg());
				}
				resultsMap.put(resps[i].getAddress(), res);
			}
		}
		return result;
	}

	/**
	 * 在所有应用的NSS实例上导入密钥对（签名密钥和加密密钥）到密钥库<br>
	 * 将传入的相应算法的密钥导入密钥库，如果存在私钥则可进行解密和签名操作</br>
	 * @param keyLable 密钥对标识
	 * @param keypair String[] keypair，String[0]为公钥密文，String[1]为私钥密文
	 * @param isCover 当密钥库中已存在标识相同的密钥对时，是否覆盖原有密钥对，参数值为true时，覆盖原密钥对
	 * @param resultsMap 一个集合对象，存放的是键和值结构的数据，其中键为服务器地址，值为NSS返回的结果，
	 * 比如添加成功，则存放的值为1；如果添加失败，则存放失败结果值，如果是服务器返回的错误，则错误数据为 错误码：错误描述信息
	 * @param isEncKeyPair 导入的是否为加密密钥，参数为true时，导入的是加密密钥；参数为false时，导入的是签名密钥
	 * @return int <b>成功时</b>,返回1；<b>失败时</b> 返回错误码，所有错误码请参考{@link cn.com.brivotia.netsign.agent.NetSignAgentRes}
	 * 
	 */
	public static int importKeyPair2AllService(String keyLable,String[] keypair,boolean isCover,HashMap resultsMap,boolean isEncKeyPair)
	{
		int result = 1;
		NSMessage req = NetSignAgentUtil.createMessage("NSSImportKeyPairProcessor");

		if(keyLable==null||keyLable.equals(""))
		{
			result = -1050;
		}
		req.setBankID(keyLable);
		if(keypair[0]==null||keypair[0].equals(""))
		{
			result = -1050;
		}
		if(keypair[1]==null||keypair[1].equals(""))
		{
			result = -1050;
		}
		if(resultsMap==null)
		{
			result = -1050;
		}
		if(result!=1)
		{
			return result;
		}
		req.setCryptoText((keypair[0] + ":" + keypair[1]).getBytes());
		req.setTransCert(isCover);
		// Beyond that, the request and broadcast match the four-argument AllService overload.
		req.setUsedTSA(isEncKeyPair);

		NSMessageOpt[] resps = cm.sendAll(req);
		int[] results = new int[resps.length];
		for(int i=0;i<results.length;i++)
		{
			if(resps[i]!=null)
			{
				results[i] = resps[i].getResult();
				String res = String.valueOf(results[i]);
				if(resps[i].getErrMsg()!=null&&!resps[i].getErrMsg().equals(""))
				{
					res += (":" + resps[i].getErrMsg());
				}
				resultsMap.put(resps[i].getAddress(), res);
			}
		}
		return result;
	}

	/**
	 * <b>RSA不落地签名算法</b>接口<br>
	 * <b>主要功能：</b>对输入的明文进行签名<br>
	 * @param plainText 待签名的明文数据
	 * @param keylable 密钥标识
	 * @param algHash 签名算法，目前支持SHA1和SM3，如果是SM2算法时，必须使用SM3
	 * @return String  <b>成功时</b> 返回进行签名后的签名值；
	 * <b>失败时</b> 抛出异常，异常信息，请参考<b>[1]错误码</b>
	 */
	public static String rawSign(byte[] plainText,String keylable,String algHash)throws NetSignAgentException, ServerProcessException{
		// The label is checked before any message is created, so a missing label costs no request.
		if(keylable==null||keylable.equals(""))
		{
			throw new NetSignAgentException("Parameter error:" + " keylable is null.");
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSRAWSignProcessor");
		byte[] plainBytes = plainText;
		// The bytes pass through checkAndZip and then checkAndEncrypt, and both calls are given
		// req; the value stored as plain text is the output of the second call, and the verify
		// methods apply the same two steps in the same order.
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setBankID(keylable);
		// algHash travels in the digestAlg field, next to the label in bankID.
		req.setDigestAlg(algHash);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		// The returned string is the Base64_Signed_Text entry of the parsed result, not raw
		// signature bytes.
		return result.getStringResult("Base64_Signed_Text");
	}

	/**
	 * <b>NSS专有不落地签名验证接口</b>
	 * 主要功能: 使用Agent SDK对明文进行签名验证
	 * @param plainText 待签名验证的明文数据，
	 * @param signedData 签名值
	 * @param algHash 签名算法
	 * @param pubkey RSA公钥
	 * @return 返回签名验证结果，整型<br>
	 */
	public static int rawSignVerify(byte[] plainText,String signedData,String algHash, String pubkey)
			throws NetSignAgentException, ServerProcessException
	{
		int result = 1;
		try
		{
			// Unlike rawSign, no key label is sent; the verifying key comes from the caller as
			// pubkey.
			NSMessage req = NetSignAgentUtil.createMessage("NSSRAWVerifyProcessor");

			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
			// signedData is turned into bytes with NetSignAgentUtil.decode before going into
			// cryptoText. pubkey is decoded separately with Base64.decode and converted by
			// getRSAPublicKey.
			byte[] signedBytes = NetSignAgentUtil.decode(signedData);
			req.setCryptoText(signedBytes);
			req.setPlainText(plainText);
			req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64.decode(pubkey)));

			req.setDigestAlg(algHash);
			NSMessageOpt res = sendMsgAndCheck(req);
			NetSignResult re = NetSignAgentUtil.rawVerifyResult(res); // 解析结果
			freeObjects(req, res);
			// The returned int is the result held by re, read after freeObjects has run; failures
			// leave as exceptions, whose codes the catch blocks record before rethrowing.
			result = re.getResult();
			return result;
		}
		catch(NetSignAgentException e1)
		{
			result = e1.getErrorCode();
			throw e1;
		}
		catch(ServerProcessException e2)
		{
			result = e2.getErrorCode();
			throw e2;
		}
	}

	/**
	 * <b>NSS专有不落地签名验证接口</b>
	 * 主要功能: 使用Agent SDK对明文进行签名验证
	 * @param plainText 待签名验证的明文数据，
	 * @param signedData 签名值
	 * @param algHash 签名算法
	 * @param pubkey RSA公钥
	 * @return 返回签名验证结果，整型<br>
	 */
	public static int rawSignVerify(byte[] plainText,byte[] signedData,String algHash, String pubkey)
			throws NetSignAgentException, ServerProcessException
	{
		int result = 1;
		try
		{
			NSMessage req = NetSignAgentUtil.createMessage("NSSRAWVerifyProcessor");

			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
			// This overload places the caller's signature bytes into cryptoText as given, with no
			// decoding step; all other steps match the String overload.
			req.setCryptoText(signedData);
			req.setPlainText(plainText);
			req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64.decode(pubkey)));

			req.setDigestAlg(algHash);
			NSMessageOpt res = sendMsgAndCheck(req);
			NetSignResult re = NetSignAgentUtil.rawVerifyResult(res);
			freeObjects(req, res);
			// As in the String overload, the returned value is re's result, and errors propagate
			// as the rethrown exceptions.
			result = re.getResult();
			return result;
		}
		catch(NetSignAgentException e1)
		{
			result = e1.getErrorCode();
			throw e1;
		}
		catch(ServerProcessException e2)
		{
			result = e2.getErrorCode();
			throw e2;
		}
	}

}
