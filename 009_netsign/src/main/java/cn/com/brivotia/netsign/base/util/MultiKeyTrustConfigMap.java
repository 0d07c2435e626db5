/*
 * Stores each TrustConfig once in a SingleValueMultiKeyMap under two keys: the config's subject
 * key id (kid) and its DN. The DNs are also kept in rootDNMap, which only answers keySet. A
 * certificate is looked up by its issuer key id first and, when that is missing or finds nothing,
 * by its issuer DN. That DN is trimmed, upper-cased unless DN case matters, and searched both as
 * given and in CryptoUtil.turnDN form. Search failures are logged and treated as no match.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.frame.util.CertificateUtil;
import cn.com.brivotia.netsign.frame.util.map.KeyCell;
import cn.com.brivotia.netsign.frame.util.map.KeyCellList;
import cn.com.brivotia.netsign.frame.util.map.MultiKeyMapException;
import cn.com.brivotia.netsign.frame.util.map.QueryKeyCellList;
import cn.com.brivotia.netsign.frame.util.map.SingleValueMultiKeyMap;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MultiKeyTrustConfigMap implements TrustConfigs {
  private static final String KEY_NAME_KID = "kid";
  private static final String KEY_NAME_DN = "dn";

  private SingleValueMultiKeyMap configs;
  private HashMap rootDNMap = new HashMap();
  MultiKeyTrustConfigMap() throws MultiKeyMapException {
    KeyCellList metaData = new KeyCellList();
    // The kid and dn cell definitions here must agree with the cells that put stores and that the
    // queries use.
    metaData.addKeyCell(new KeyCell(KEY_NAME_KID, "1", 1));
    metaData.addKeyCell(new KeyCell(KEY_NAME_DN, "1", 2));
    configs = SingleValueMultiKeyMap.createSingleValueMultiKeyMap(metaData);
  }

  public Object get(X509Certificate signCert) {
    String issuerKid = CertificateUtil.getIssuerKid(signCert);
    if (issuerKid == null) {
      return get(signCert.getIssuerDN().getName());
    }
    QueryKeyCellList query = new QueryKeyCellList(2);
    query.addKeyCell(new KeyCell(KEY_NAME_KID, issuerKid, 1));
    ArrayList results = null;
    try {
      results = configs.searchValues(query);
    }
    catch (MultiKeyMapException ex) {
      ConsoleLogger.logException(ex);
    }
    // When several configs match, the first one returned is used.
    if (results != null && results.size() > 0) {
      return (TrustConfig) results.get(0);
    }
    else {
      return get(signCert.getIssuerDN().getName());
    }    
  }

  public Object get(Object certDN) {
    String rootDN = (String) certDN;
    // The DN is trimmed and then case-folded the same way put folds it; put itself does not trim.
    rootDN = CryptoUtil.trimDN(rootDN);
    if (!ExtendedConfig.isIssuerDNCaseMatch()) {
      rootDN = rootDN.toUpperCase();
    }
    QueryKeyCellList query = new QueryKeyCellList(2);
    query.addKeyCell(new KeyCell(KEY_NAME_DN, rootDN, 2));
    query.addKeyCell(new KeyCell(KEY_NAME_DN, CryptoUtil.turnDN(rootDN),
                                 2));

    ArrayList results = null;
    try {
      results = configs.searchValues(query);
    }
    catch (MultiKeyMapException ex) {
      ConsoleLogger.logException(ex);
    }
    if (results != null && results.size() > 0) {
      return (TrustConfig) results.get(0);
    }
    // Null covers both no match and a search that failed.
    return null;
  }

  public Set keySet() {
    return rootDNMap.keySet();
  }

  /**
   * Returns the stored config on success and null after a logged failure, not the previous value
   * as Map.put would.
   */
  public Object put(Object dn, Object trustConfig) {
    String rootdn = (String) dn;
    if (!ExtendedConfig.isIssuerDNCaseMatch()) {
      rootdn = rootdn.toUpperCase();
    }
    // The DN is recorded before the insert, so it stays in keySet even if configs.put fails; the
    // value is only a marker.
    rootDNMap.put(rootdn, "1");
    TrustConfig tc = (TrustConfig) trustConfig;
    KeyCellList data = new KeyCellList();
    data.addKeyCell(new KeyCell(KEY_NAME_KID, tc.getSubjectKid(),
                                1));
    data.addKeyCell(new KeyCell(KEY_NAME_DN, rootdn, 2));
    try {
      configs.put(data, trustConfig);
      return trustConfig;
    }
    catch (Exception ex) {
      ConsoleLogger.logException(ex);
      return null;
    }
  }

  public int size() {
    return configs.size();
  }

  public void print() {
    configs.print();
  }

}
