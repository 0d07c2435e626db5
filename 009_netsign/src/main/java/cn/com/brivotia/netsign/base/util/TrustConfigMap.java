/*
 * Delegates every call to one TrustConfigs chosen at construction: a hash map when ExtendedConfig
 * does not enable issuer key identifier support, otherwise a multi-key map.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.frame.util.map.MultiKeyMapException;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.security.cert.X509Certificate;
import java.util.Set;

public class TrustConfigMap {

	TrustConfigs tcm;

	public TrustConfigMap() {
		if (!ExtendedConfig.isSupportIssuerKid()) {
			tcm = new HashTrustConfigMap();
		} else {
			try {
				tcm = new MultiKeyTrustConfigMap();
			} catch (MultiKeyMapException e) {
				ConsoleLogger.logException(e);
				// A failure building the multi-key map becomes an unchecked RuntimeException after
				// it is logged.
				throw new RuntimeException(e.toString());
			}
		}
	}

	public Object get(X509Certificate signCert) {
		return tcm.get(signCert);
	}

	public Object get(Object issuerdn) {
		return tcm.get(issuerdn);
	}

	public Set keySet() {
		return tcm.keySet();
	}

	public Object put(Object issuerdn, Object trustConfig) {
		return tcm.put(issuerdn, trustConfig);
	}

	public int size() {
		return tcm.size();
	}

	public void print() {
		// Only the multi-key map can print; with the hash map this does nothing.
		if (tcm instanceof MultiKeyTrustConfigMap) {
			MultiKeyTrustConfigMap mktcm = (MultiKeyTrustConfigMap) tcm;
			mktcm.print();
		}
	}

}
