/*
 * Formats dates and matches certificate subject DNs against bank identifiers. getBankID takes the
 * CN value from a comma-separated DN, checkBankid accepts a bank id through configured exempt
 * prefixes or its presence in the DN, and subjectEquals compares subjects textually, then after
 * CryptoUtil.turnDN, then as parsed X509Name objects.
 */
package cn.com.brivotia.netsign.frame.util;

import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PBCUtil {

	private static Date now = new Date();

	public static Date getDate() {
		return new Date(System.currentTimeMillis());
	}

	public static String getFromatedDate() {
		// SimpleDateFormat is not thread-safe, so each call builds its own.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(PBCUtil.getDate());
	}

	public static String getFromateDate(Date date) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	public static String getBankID(String dn) {
		try {
			if (dn.indexOf("CN=") > -1) {
				String cn = "";
				String pieces[] = dn.split(",");
				for (int i = 0, length = pieces.length; i < length; i++) {
					// The last CN piece wins, so "CN=a,OU=x,CN=b" yields "b".
					if (pieces[i].toUpperCase().indexOf("CN=") > -1) {
						cn = pieces[i].substring(pieces[i].indexOf("=") + 1);
					}
				}
				if (cn.indexOf("@") > -1) {
					pieces = cn.split("@");
					// Drops the first character after '@': "user@X123" gives "123".
					return pieces[1].substring(1);
				} else {
					return cn;
				}
			} else {
				return dn;
			}
		} catch (Exception e) {
			// Null dn, or "a@" where split yields one piece, lands here.
			return null;
		}
	}

	public static boolean checkBankid(String bankid, String dn) {

		if (ExtendedConfig.isCheckBankID()
				&& bankid != null && !bankid.equals("")) {
			String[] nocheckid;

			if (ExtendedConfig.getNocheckBankid() != null) {
				nocheckid = ExtendedConfig.getNocheckBankid();
				for (int i = 0; i < nocheckid.length; i++) {
					if (bankid.startsWith(nocheckid[i])) {
						return true;
					}
				}
			}

			// The bank id must appear after position 0.
			if (dn.indexOf(bankid) > 0) {
				return true;
			}

			return false;
		}
		// Passes when checking is disabled or the bank id is empty.
		return true;
	}
	
	public static boolean subjectEquals(final String subject1, final String subject2) {
		// Also covers both being null.
		if(subject1==subject2) {
			return true;
		}
		if(subject1!=null && subject2!=null) {
			if(subject1.equals(subject2)) {
				return true;
			} else 
				if(subject1.equals(CryptoUtil.turnDN(subject2)))
			{
				return true;
			} else
			{
				X509Name n1=new X509Name(subject1);
				X509Name n2=new X509Name(subject2);
				return n1.equals(n2);
			}
		} else {
			return false;
		}
	}
}
