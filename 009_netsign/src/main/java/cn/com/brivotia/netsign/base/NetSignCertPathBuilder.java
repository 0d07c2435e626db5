/*
 * Builds every issuer chain that starts at userCert by recursively appending certificates from
 * allCerts whose subject string equals the current certificate's issuer string. Each chain in the
 * result begins with userCert. Each chain is a branch that stopped at a self-issued certificate or
 * found no further issuer. If no issuer is found, the result holds the single path [userCert].
 */
package cn.com.brivotia.netsign.base;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class NetSignCertPathBuilder {
	public static NetSignCertPath[] build(X509Certificate userCert, X509Certificate[] allCerts) {
		
		final NetSignX509Certificate start = NetSignX509Certificate.getInstance(userCert); 
		final NetSignX509Certificate[] all = new NetSignX509Certificate[allCerts.length];
		for(int i=0,length=all.length;i<length;i++) {
			all[i] = NetSignX509Certificate.getInstance(allCerts[i]);
		}
		ArrayList path = new ArrayList();
		path.add(start);
		ArrayList paths = new ArrayList();
		paths.add(path); 
		build(start, all, path, paths);
		final ArrayList[] lists = (ArrayList[])paths.toArray(new ArrayList[0]);
		final NetSignCertPath[] nsPaths = new NetSignCertPath[lists.length];
		for(int i=0, length = lists.length;i<length;i++) {
			nsPaths[i] = new NetSignCertPath(lists[i]);
		}
		
		
		return nsPaths;
	}
	
	private static void build(NetSignX509Certificate start, NetSignX509Certificate[] all, ArrayList path, ArrayList paths) {
		for(int i=0,length=all.length;i<length;i++) {
			if(start.getIssuerDNStr().equals(all[i].getSubjectDNStr()) && !path.contains(all[i])) {
				paths.remove(path);
				ArrayList list = new ArrayList(path);
				list.add(all[i]);
				paths.add(list);
				// The recursion stops at a self-issued certificate, and a certificate already on
				// the path is not appended again, so an issuer cycle ends.
				if(!all[i].getSubjectDNStr().equals(all[i].getIssuerDNStr()))
					build(all[i], all, list, paths);
			}
		}
	}
}
