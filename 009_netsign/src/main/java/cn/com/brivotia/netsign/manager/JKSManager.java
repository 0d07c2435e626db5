/*
 * Loads private keys, certificates and certificate chains from the key store file named in the key
 * store configuration into static maps keyed by alias, which the static getters then read. initJKS
 * must run first: until it runs with a store file configured, the key and certificate maps are
 * null and their getters throw, while the chain getter returns null.
 */
package cn.com.brivotia.netsign.manager;

import cn.com.brivotia.netsign.Global;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.Key;
import cn.com.brivotia.netsign.frame.config.KeyStoreConfig;
import cn.com.brivotia.netsign.frame.util.JKSFile;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;

public class JKSManager {
  private static JKSFile jksFile;
  private static HashMap privateKeys;
  private static HashMap certificates;
  private static HashMap certChains = new HashMap();

  public static void initJKS() throws Exception{
    KeyStoreConfig ksc = ConfigManager.getKeyStore();
    if(ksc != null){
      String file = ksc.getStoreFile();
      String storePwd = ksc.getStorePwd();
      if (file == null) return;
      privateKeys = new HashMap();
      certificates = new HashMap();
      jksFile = new JKSFile(Global.homePath(file), storePwd);
      Key[] keys = ksc.getKeys();
      CertificateFactory cf = CertificateFactory.getInstance("X.509FX", "INFOSEC");
      ByteArrayInputStream in;
      for(int i = 0, length = keys.length; i < length; i++){
        Key k = keys[i];
        // Entries without an alias are skipped, so they get no key, certificate or chain.
        if(k.getAlias() == null) continue;
        RSAPrivateKey key = jksFile.getPrivateKey(k.getAlias(), k.getPwd());
        if (key != null)
          privateKeys.put(k.getAlias(), key);

        X509Certificate cert = jksFile.getCertificate(k.getAlias());
        if (cert != null)
        {
          in = new ByteArrayInputStream(cert.getEncoded());
          // The certificate is rebuilt from its encoded bytes through the factory created above,
          // so the stored object comes from that provider.
          certificates.put(k.getAlias(), cf.generateCertificate(in));
          in.close();
        }
         java.security.cert.Certificate[] chain = jksFile.getCertChain(k.getAlias());

         if(chain!=null){
          X509Certificate[] x509Chain = new X509Certificate[chain.length];
          for (int j = 0,size=chain.length; j < size; j++) {
             in = new ByteArrayInputStream(chain[j].getEncoded());
             x509Chain[j] = (X509Certificate) cf.generateCertificate(in);
             in.close();
          }
          certChains.put(k.getAlias(),x509Chain);
        }else if(cert != null){
          // With no chain in the store, a one-element chain is used; it holds the store's own
          // certificate object, not the rebuilt one.
          X509Certificate[] x509Chain = new X509Certificate[1];
          x509Chain[0] = cert;
          certChains.put(k.getAlias(),x509Chain);
        }
      }
    }
  }

  public static RSAPrivateKey getPriKey(String alias)
  {
    return (RSAPrivateKey) privateKeys.get(alias);
  }

  public static X509Certificate getCertificate(String alias)
  {
    return (X509Certificate) certificates.get(alias);
  }

  /**
   * Returns null for an unknown alias, or before initJKS runs, since this map exists from class
   * load.
   */
  public static X509Certificate[] getCertChain(String alias) {
    return (X509Certificate[])certChains.get(alias);
  }


  public static JKSFile getJKSFile()
  {
    return jksFile;
  }


}
