/*
 * Pulls the CN value out of a comma-separated DN, trimmed after an '@' when one is present.
 */
package cn.com.brivotia.netsign.frame.util;

public class PBCUtil {
	/**
	 * The last component containing CN= wins. Example: "O=x,CN=ab@X123" gives "123". A null dn or
	 * nothing after the '@' gives null, and no CN gives "".
	 */
	public static String getBankID(String dn){
		try {
		String cn1 = "";
		String[] tmpDns = dn.split(",");
		for (int i = 0, ileng = tmpDns.length; i < ileng; i++) {
			if (tmpDns[i].toUpperCase().indexOf("CN=") > -1) {
				cn1 = tmpDns[i].substring(tmpDns[i].indexOf("=") + 1);
			}
		}
		
		if(cn1.indexOf("@")>-1){
			String[] tmpcn1 = cn1.split("@");
			String tmp = tmpcn1[1];
			return tmp.substring(1);
		}else{
			return cn1;
		}
		}catch (Exception e) {
			return null;
		}
	}
}
