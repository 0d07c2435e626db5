/*
 * Keeps trust configurations in a HashMap keyed by issuer DN. When ExtendedConfig says DN case
 * does not matter, put and get both upper-case the DN; get also trims it first and, on a miss,
 * retries with the CryptoUtil.turnDN form.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Set;

public class HashTrustConfigMap implements TrustConfigs {
  private HashMap map = new HashMap();

  HashTrustConfigMap() {
  }

  public Object get(Object certDN) {
    String dn = (String) certDN;
    dn = CryptoUtil.trimDN(dn);
    if (!ExtendedConfig.isIssuerDNCaseMatch()) {
      dn = dn.toUpperCase();
    }
    Object c = map.get(dn);
    if (c == null) {
      c = map.get(
          CryptoUtil.turnDN(dn));
    }
    return c;
  }
  
  /**
   * Looks up by the certificate's issuer DN, not its subject.
   */
  public Object get(X509Certificate cert) {
    return get(cert.getIssuerDN().getName());
  }

  public Set keySet() {
    return map.keySet();
  }

  public Object put(Object dn, Object trustConfig) {
    if (ExtendedConfig.isIssuerDNCaseMatch()) {
      return map.put(dn, trustConfig);
    }
    else {
      return map.put( ( (String) dn).toUpperCase(), trustConfig);
    }
  }

  public int size() {
    return map.size();
  }

}
