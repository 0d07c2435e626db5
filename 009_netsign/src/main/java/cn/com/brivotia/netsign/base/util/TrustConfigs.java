/*
 * Lookup and storage contract for trust configurations, found by signer certificate or issuer key.
 */
package cn.com.brivotia.netsign.base.util;

import java.security.cert.X509Certificate;
import java.util.Set;

public interface TrustConfigs {
	Object get(X509Certificate signCert);
	
	Object get(Object issuerdn);
	
	Set keySet();
	
	Object put(Object issuerdn, Object trustConfig);

	int size();
}
