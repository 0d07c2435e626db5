/*
 * Keeps a registry of digest and symmetric cipher algorithms. Two static tables hold raw settings:
 * a list of digest name/OID pairs, and symmetric properties keyed by name. initialize("soft")
 * turns them into DigestAlgorithm and SymmetricalAlgorithm objects stored in maps by name and by
 * OID. Until initialize runs, the get...By lookups return null and the name arrays are empty. The
 * name-by-OID helpers fall back to the OID itself, and asymmetric names come from a fixed OID
 * check rather than a table.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.netsign.crypto.algorithm.DigestAlgorithm;
import cn.com.brivotia.netsign.crypto.algorithm.SymmetricalAlgorithm;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AlgorithmUtil {
	private static List<Properties> digestList = new ArrayList<Properties>();
	private static Hashtable<String, Properties> symAlgHt = new Hashtable<String, Properties>();

	static{
		// Some names appear under two OIDs, and SHA384 is listed twice with the same OID, so 15
		// entries become 10 names and 14 OIDs once parsed.
		Properties pro = new Properties();
		pro.setProperty("name", "SHA1");
		pro.setProperty("oid", "1.2.840.113549.1.1.5");
		digestList.add(pro);
		
		pro = new Properties();
		pro.setProperty("name", "SHA1");
		pro.setProperty("oid", "1.3.14.3.2.26");
		digestList.add(pro);
		
		pro = new Properties();
		pro.setProperty("name", "MD5");
		pro.setProperty("oid", "1.2.840.113549.2.5");
		digestList.add(pro);
		
		pro = new Properties();
		pro.setProperty("name", "MD2");
		pro.setProperty("oid", "1.2.840.113549.2.2");
		digestList.add(pro);
		
		pro = new Properties();
		pro.setProperty("name", "SHA256");
		pro.setProperty("oid", "2.16.840.1.101.3.4.2.1");
		digestList.add(pro);
		
		pro = new Properties();
		pro.setProperty("name", "SHA384");
		pro.setProperty("oid", "2.16.840.1.101.3.4.2.2");
		digestList.add(pro);
		
		pro = new Properties();
		pro.setProperty("name", "SHA384");
		pro.setProperty("oid", "2.16.840.1.101.3.4.2.2");
		digestList.add(pro);
		
		pro = new Properties();
		pro.setProperty("name", "SHA512");
		pro.setProperty("oid", "2.16.840.1.101.3.4.2.3");
		digestList.add(pro);
		
		pro = new Properties();
		pro.setProperty("name", "SM3");
		pro.setProperty("oid", "1.2.156.197.1.401");
		digestList.add(pro);

		pro = new Properties();
		pro.setProperty("name", "SM3");
		pro.setProperty("oid", "1.2.156.10197.1.401");
		digestList.add(pro);

		pro = new Properties();
		pro.setProperty("name", "SM3-2");
		pro.setProperty("oid", "1.2.156.197.1.401.2");
		digestList.add(pro);

		pro = new Properties();
		pro.setProperty("name", "SM3-2");
		pro.setProperty("oid", "1.2.156.10197.1.401.2");
		digestList.add(pro);

		pro = new Properties();
		pro.setProperty("name", "SM3-1");
		pro.setProperty("oid", "1.2.156.197.1.401.1");
		digestList.add(pro);

		pro = new Properties();
		pro.setProperty("name", "SM3-1");
		pro.setProperty("oid", "1.2.156.10197.1.401.1");
		digestList.add(pro);

		pro = new Properties();
		pro.setProperty("name", "SHA256SM3");
		pro.setProperty("oid", "1.19.30.19.18.42");
		digestList.add(pro);
		
		// Only RC4 gives a name rather than an OID as key-enc-algorithm; AES and SM4 alone set
		// iv-length.
		pro = new Properties();
		pro.setProperty("oid", "1.2.840.113549.3.4");
		pro.setProperty("has-iv", "false");
		pro.setProperty("key-gen-mechanism", "RC4");
		pro.setProperty("key-enc-algorithm", "RC4");
		pro.setProperty("is-seq-param", "false");
		symAlgHt.put("RC4", pro);

		pro = new Properties();
		pro.setProperty("oid", "1.3.14.3.2.7");
		pro.setProperty("has-iv", "true");
		pro.setProperty("key-gen-mechanism", "DES");
		pro.setProperty("key-enc-algorithm", "1.3.14.3.2.7");
		pro.setProperty("is-seq-param", "false");
		symAlgHt.put("DES", pro);
		
		pro = new Properties();
		pro.setProperty("oid", "1.2.840.113549.3.7");
		pro.setProperty("has-iv", "true");
		pro.setProperty("key-gen-mechanism", "DESEDE");
		pro.setProperty("key-enc-algorithm", "1.2.840.113549.3.7");
		pro.setProperty("is-seq-param", "false");
		symAlgHt.put("3DES", pro);
		
		pro = new Properties();
		pro.setProperty("oid", "1.2.840.113549.3.2");
		pro.setProperty("has-iv", "true");
		pro.setProperty("key-gen-mechanism", "RC2");
		pro.setProperty("key-enc-algorithm", "1.2.840.113549.3.2");
		pro.setProperty("is-seq-param", "false");
		symAlgHt.put("RC2", pro);

		pro = new Properties();
		pro.setProperty("oid", "2.16.840.1.101.3.4.1.2");
		pro.setProperty("has-iv", "true");
		pro.setProperty("iv-length", "16");
		pro.setProperty("key-gen-mechanism", "AES");
		pro.setProperty("key-enc-algorithm", "2.16.840.1.101.3.4.1.2");
		pro.setProperty("is-seq-param", "false");
		symAlgHt.put("AES", pro);

		pro = new Properties();
		pro.setProperty("oid", "1.2.156.10197.1.104");
		pro.setProperty("has-iv", "true");
		pro.setProperty("iv-length", "16");
		pro.setProperty("key-gen-mechanism", "SM4");
		pro.setProperty("key-enc-algorithm", "1.2.156.10197.1.104");
		pro.setProperty("is-seq-param", "false");
		symAlgHt.put("SM4", pro);
	}
	
	/**
	 * The four maps are created empty by the next static block and filled only by initialize;
	 * calling it again just overwrites the same keys.
	 */
	private static Map digestAlgs;

	private static Map digestAlgsByOid;

	private static Map symmetricalAlgs;

	private static Map symmetricalAlgsByOid;

	static {
		digestAlgs = new HashMap();
		digestAlgsByOid = new HashMap();
		symmetricalAlgs = new HashMap();
		symmetricalAlgsByOid = new HashMap();
	}


	/**
	 * 将字符串转为大写,并去掉0X前缀
	 * 
	 * @param value
	 *            字符串
	 * @return 转换后的字符串
	 */
	private static String convertValue(String value) {
		// Example: "0x1f" becomes "1F"; a value without the prefix is only uppercased.
		String v = value.toUpperCase();
		if (v.startsWith("0X")) {
			v = v.substring(2);
		}
		return v;
	}

	/**
	 * 用于软件模式下的摘要算法
	 */
	private static void parseDigestAlgForSoft() {
		// The maps are filled in list order, so for a repeated name the last entry wins in
		// digestAlgs, while digestAlgsByOid keeps one entry per OID.
		for(int i = 0; i < digestList.size(); i++){
			Properties pro = digestList.get(i);
			// Names are stored uppercase and lookups do no conversion, so
			// getDigestAlgByName("sm3") returns null while "SM3" matches.
			String name = pro.getProperty("name").trim().toUpperCase();
			String oid = pro.getProperty("oid").trim().trim();
			DigestAlgorithm dAlgorithm = new DigestAlgorithm(name, oid, -1);
			digestAlgs.put(name, dAlgorithm);
			digestAlgsByOid.put(oid, dAlgorithm);
		}
	}

	/**
	 * 用于软件模式下的对称密码算法
	 * 
	 * @throws CryptoException
	 */
	private static void parseSymmetricalAlgForSoft() throws CryptoException {
		// Hashtable key order is unspecified, which only affects insertion order since each name
		// and OID is unique here.
		Set<String> set = symAlgHt.keySet();
		for(String name : set){
			Properties pro = symAlgHt.get(name);
			SymmetricalAlgorithm sAlgorithm = new SymmetricalAlgorithm();
			// The table is read with the original key above; only the stored name and map key are
			// uppercased.
			name = name.trim().toUpperCase();
			sAlgorithm.setName(name);
			String mechanismStr = pro.getProperty("key-gen-mechanism").trim();
			sAlgorithm.setMechanismString(mechanismStr);
			String algorithmStr = pro.getProperty("key-enc-algorithm").trim();
			sAlgorithm.setAlgorithmString(algorithmStr);
			String oid = pro.getProperty("oid").trim();
			sAlgorithm.setOId(oid);
			// Boolean parsing gives true only for "true" in any letter case; a missing or other
			// value gives false.
			boolean hasIv = new Boolean(pro.getProperty("has-iv")).booleanValue();
			sAlgorithm.setIv(hasIv);
			if (hasIv) {
				// iv-length is read only when has-iv is true; without it setIVLength is never
				// called.
				String e = pro.getProperty("iv-length");
				if (e != null) {
					int ivLength = Integer.parseInt(e.trim());
					sAlgorithm.setIVLength(ivLength);
				}
			}
			boolean isSeq = new Boolean(pro.getProperty("is-seq-param")).booleanValue();
			sAlgorithm.setSeq(isSeq);
			// No built-in entry sets is-seq-param to true, so none of them reaches this branch.
			if (isSeq) {
				String paramVersionStr = pro.getProperty("iv-param-version").trim();
				if (paramVersionStr == null) {
					throw new CryptoException(
							"do not exist element iv-param-version");
				}
				// A non-numeric iv-param-version makes parseInt throw NumberFormatException.
				int paramVersion = Integer.parseInt(paramVersionStr, 10);
				sAlgorithm.setIvParamVersion(paramVersion);
			}
			symmetricalAlgs.put(name, sAlgorithm);
			symmetricalAlgsByOid.put(oid, sAlgorithm);
		}
	}
	

	/**
	 * mode must be non-null and match "soft" exactly, case included. Digests are parsed first, so
	 * if symmetric parsing throws, the digest maps stay filled.
	 */
	public static void initialize(String mode) throws CryptoException {
		if (mode.equals("soft")) {
			parseDigestAlgForSoft();
			parseSymmetricalAlgForSoft();
		} else {
			throw new CryptoException("not support mode: " + mode);
		}

	}


	public static DigestAlgorithm getDigestAlgByName(String name) {
		return (DigestAlgorithm) digestAlgs.get(name);
	}

	public static DigestAlgorithm getDigestAlgByOId(String oid) {
		return (DigestAlgorithm) digestAlgsByOid.get(oid);
	}

	/**
	 * Example: "1.2.840.113549.2.5" gives "MD5" after initialize; an unknown OID, or any OID
	 * before initialize, is returned unchanged.
	 */
	public static String getDigestAlgNameByOId(String oid) {
		DigestAlgorithm alg = (DigestAlgorithm) digestAlgsByOid.get(oid);
		if (alg != null) {
			return alg.getName();
		} else {
			return oid;
		}
	}

	public static SymmetricalAlgorithm getSymmetricalAlgByName(String name) {
		return (SymmetricalAlgorithm) symmetricalAlgs.get(name);
	}

	public static SymmetricalAlgorithm getSymmetricalAlgByOId(String oid) {
		return (SymmetricalAlgorithm) symmetricalAlgsByOid.get(oid);
	}

	/**
	 * Same fallback as the digest version: "1.2.156.10197.1.104" gives "SM4", and anything unknown
	 * comes back as the OID.
	 */
	public static String getSymmetricalAlgNameByOId(String oid) {
		SymmetricalAlgorithm alg = (SymmetricalAlgorithm) symmetricalAlgsByOid.get(oid);
		if (alg != null) {
			return alg.getName();
		} else {
			return oid;
		}
	}

	/**
	 * Works without initialize: fixed OIDs map to RSA, DSA or SM2, null gives null, and anything
	 * else is returned as given.
	 */
	public static String getUnsymmetricalAlgNameByOid(String oid) {
		if (oid == null) {
			return null;
		}

		if (oid.equals("1.2.840.113549.1.1.1")) {
			return "RSA";
		}
		if (oid.equals("1.2.840.10040.4.1")) {
			return "DSA";
		}
		// sm2
		if (oid.equals("1.2.156.197.1.301") || oid.equals("1.2.156.197.1.301.1")
				|| oid.equals("1.2.156.10197.1.301")
				|| oid.equals("1.2.156.10197.1.301.1")
				|| oid.equals("1.2.156.197.1.501")
				|| oid.equals("1.2.156.10197.1.501")) {
			return "SM2";
		}
		return oid;
	}

	/**
	 * Array order follows HashMap iteration, not table order; after initialize it holds the 6
	 * names in uppercase.
	 */
	public static String[] getSymmetricalAlgNames() {
		String[] s = new String[symmetricalAlgs.size()];
		symmetricalAlgs.keySet().toArray(s);
		return s;
	}

	/**
	 * After initialize this returns the 10 distinct digest names, in HashMap iteration order.
	 */
	public static String[] getDigestAlgNames() {
		String[] s = new String[digestAlgs.size()];
		digestAlgs.keySet().toArray(s);
		return s;
	}
	
	/**
	 * Only builds the tables; nothing is printed.
	 */
	public static void main(String[] args) throws Exception{
		initialize("soft");
	}
}
