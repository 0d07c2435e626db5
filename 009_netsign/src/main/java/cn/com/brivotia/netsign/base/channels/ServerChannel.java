/*
 * Builds one signing service's runtime state from its configuration and wraps a BasicChannel that
 * does the listening. The constructor runs a fixed chain of init methods. The first reads the
 * named Service, and every later step reads from that. The steps then set up loggers, the crypto
 * mode, trust roots with CRL updater threads, transport decryption, envelope and signing keys,
 * client auth, time-stamping, the PDF stamp and resource pools. Lookups later go through
 * alias-keyed maps plus index maps from many certificate identifiers to aliases. The reload
 * methods stop the CRL updaters before running the same chain again.
 */
package cn.com.brivotia.netsign.base.channels;

import cn.com.brivotia.netsign.Global;
import cn.com.brivotia.netsign.NSChannel;
import cn.com.brivotia.netsign.base.CRLUpdater;
import cn.com.brivotia.netsign.base.Channel;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.processors.util.CryptoUtil;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.base.util.TSAConfig;
import cn.com.brivotia.netsign.base.util.TrustConfig;
import cn.com.brivotia.netsign.base.util.TrustConfigMap;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.frame.config.Key;
import cn.com.brivotia.netsign.frame.config.PDFSignConfig;
import cn.com.brivotia.netsign.frame.config.Service;
import cn.com.brivotia.netsign.frame.config.ServiceConfig;
import cn.com.brivotia.netsign.frame.config.TrustField;
import cn.com.brivotia.netsign.frame.util.PBCUtil;
import cn.com.brivotia.netsign.logger.AbstractLogger;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.logger.LoggerException;
import cn.com.brivotia.netsign.manager.JKSManager;
import cn.com.brivotia.netsign.manager.LogManager;
import cn.com.brivotia.netsign.resources.ResourceList;
import cn.com.brivotia.netsign.resources.ResourceManager;
import cn.com.brivotia.netsign.resources.ResourcePool;
import cn.com.brivotia.swxa.SWXAUtil;

import com.itextpdf.text.Image;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServerChannel implements NSChannel {
  /**
   * Created only after every init step succeeds; reload(String) passes the reload on to it, while
   * reloadWithoutRestart leaves it alone.
   */
  private BasicChannel channel;
  private ServiceConfig config = null;
  private Service service = null;
  private boolean usedHardware = true;
  private boolean cryptoCommunicate = true;
  private CryptoUtil cryptoUtil = null;
  /**
   * CRLUpdater instances created by initRootCerts; they are kept here so that reload and
   * stopChannel can shut them down.
   */
  private List updaters = null;
  private TrustConfigMap trustConfigs = null;
  /**
   * Maps key alias to ServerKeyStore; null when the service lists no signing aliases.
   */
  private Map signKeyStores = null;
  /**
   * Maps many identifier strings of a signing certificate to its alias, as filled by
   * initSignCertIndex. The forms are DN, turnDN form, serial in two cases, issuer<>serial, key
   * label and bank ID.
   */
  private Map signKeyIndex = null;
  /**
   * Maps the same kinds of identifier strings to aliases for envelope certificates; it is created
   * only when encrypt aliases exist.
   */
  private Map encKeyIndex = null;
  private String defaultSignAlias = null;
  /**
   * Maps key alias to NetSignX509Certificate for envelope encryption.
   */
  private Map envelopeCerts = null;
  private String defaultEnvelopeCertDN = null;
  private String defaultDigestAlg = "SHA1";
  private String defaultSymmetricalAlg = "RC4";
  private AbstractLogger accessLogger = null;
  private AbstractLogger debugLogger = null;
  private boolean checkAuth = false;
  private List authList = null;
  private boolean checkValidity;
  private String logLevel = "INFO";
  private Image pdfImage;
  private ResourcePool rp;
  private TSAConfig tsaConfig;

  public ResourcePool getResourcePool()
  {
    return this.rp;
  }

  public Service getService()
  {
    return this.service;
  }

  /**
   * Turns each configured resource name into its ResourceList from the global ResourceManager.
   * With no names, the method returns before touching rp, so rp keeps any earlier value. An
   * unknown name aborts initialisation with a ChannelException.
   */
  private void initResourcePool() throws ChannelException
  {
    ArrayList rns = this.service.getResourceNames();
    if ((rns == null) || (rns.size() <= 0)) {
      return;
    }
    this.rp = new ResourcePool();
    int size = rns.size();
    for (int i = 0; i < size; i++) {
      String rName = (String)rns.get(i);
      ResourceList rl = ResourceManager.getAllResourceList().get(rName);
      if (rl == null)
      {
        throw new ChannelException(new StringBuilder().append("ResourceList ").append(rName).append(" does not exists").toString());
      }this.rp.put(rName, rl);
    }
  }

  /**
   * Loads the optional PDF stamp image from data/pdfstamp/ under the home path. Any failure is
   * printed and not rethrown, so a bad stamp file leaves pdfImage null rather than stopping the
   * service.
   */
  private void initPDFConfig()
  {
    try {
      PDFSignConfig pdfConfig = this.service.getPdfSignConfig();
      // Cleared first so that a reload without a stamp, or a stamp that fails to load, does not
      // keep the previous image.
      this.pdfImage = null;
      if (pdfConfig != null) {
        String stamp = pdfConfig.getStamp();
        if ((stamp != null) && (!stamp.equals("")))
          this.pdfImage = Image.getInstance(Global.homePath(new StringBuilder().append("data/pdfstamp/").append(stamp).toString()));
      }
    }
    catch (Exception e) {
      e.printStackTrace(); } 
  }

  /**
   * With no time-stamp section in the service, tsaConfig is null, and callers must handle that
   * case.
   */
  private void initTSA() throws ChannelException {
    this.tsaConfig = this.service.getTimeStamp() == null ? null : new TSAConfig(this.service.getTimeStamp());
  }

  private void initAuth() {
    this.authList = this.service.getClientAuth();
    this.checkAuth = this.service.isClientAuthEnabled();
  }

  /**
   * Must run first: each later init step reads this.service, which is set here from the global
   * service config by name.
   */
  private void initConfig(String name) {
    this.config = ConfigManager.getService();
    this.service = this.config.getService(name);
    LogManager.getSystemLogger().Log(new StringBuilder().append(name).append(" Get ServerChannel's config").toString());
  }

  private void initLoggers() throws ChannelException {
    this.logLevel = this.service.getLogLevel();
    try {
      // Registers this service's loggers before the access and error loggers are fetched below; a
      // registration failure is logged and rethrown as ChannelException, which aborts
      // construction.
      LogManager.register(this.config, this.service.getName());
    }
    catch (LoggerException ex) {
      LogManager.getSystemLogger().Log(new StringBuilder().append(this.service.getName()).append(" Register Logger failed: ").append(ex.getMessage()).toString());
      throw new ChannelException(ex);
    }

    this.accessLogger = LogManager.getAccessLogger(this.service.getName());
    this.debugLogger = LogManager.getErrorLogger(this.service.getName());

    LogManager.getSystemLogger().Log(new StringBuilder().append(this.service.getName()).append(" Initialize Loggers").toString());
  }

  private void initMode() {
    // Only the exact string "hard" selects hardware mode; any other value means software.
    this.usedHardware = ExtendedConfig.getAlgMode().equals("hard");
    LogManager.getSystemLogger().Log(new StringBuilder().append(this.service.getName()).append(" used hardware: ").append(this.usedHardware).toString());
  }

  /**
   * A service without a communication key alias exchanges data unencrypted. Otherwise a fresh
   * CryptoUtil is given the private key stored under that alias so that it can decrypt incoming
   * traffic.
   */
  private void initCommunication() throws ChannelException {
    if (this.service.getCommuniteStoreAlias() == null) {
      this.cryptoCommunicate = false;
      ConsoleLogger.logString(new StringBuilder().append(this.service.getName()).append(" Initialize communicate config,").append(" the communication is not cryptoable").toString());
      LogManager.getSystemLogger().Log(new StringBuilder().append(this.service.getName()).append(" Initialize communicate config,").append(" the communication is not cryptoable").toString());
    }
    else
    {
      this.cryptoCommunicate = true;
      this.cryptoUtil = new CryptoUtil();
      ConfigManager.getKeyStore().getKey(this.service.getCommuniteStoreAlias());

      this.cryptoUtil.SetDecKey(JKSManager.getPriKey(this.service.getCommuniteStoreAlias()));

      LogManager.getSystemLogger().Log(new StringBuilder().append(this.service.getName()).append(" Initialize communicate config").toString());

      ConsoleLogger.logString(new StringBuilder().append(this.service.getName()).append(" Initialize communicate config").toString());
    }
  }

  /**
   * Builds a TrustConfig for each trust name that the service lists. It looks each name up in the
   * global trust fields and keys it by the trimmed root certificate DN. Each trust with CRLs
   * enabled gets a CRLUpdater that reads from crl/<path> under the home path. With no trust list,
   * trustConfigs stays null and updaters is not replaced.
   */
  private void initRootCerts() throws ChannelException {
    ArrayList trustList = this.service.getTrustFields();
    this.checkValidity = this.service.isCheckValidity();
    this.trustConfigs = null;
    CRLUpdater updater;
    if (trustList != null) {
      ConsoleLogger.logString(new StringBuilder().append("trust list:").append(trustList.size()).toString());
      HashMap allTrusts = ConfigManager.getTrustFields();
      this.trustConfigs = new TrustConfigMap();
      this.updaters = new ArrayList();
      int size = trustList.size();
      for (int i = 0; i < size; i++) {
        String trustName = (String)trustList.get(i);
        System.out.println(new StringBuilder().append("Init trust config: ").append(trustName).toString());
        TrustField trustField = (TrustField)allTrusts.get(trustName);
        TrustConfig trustconfig = new TrustConfig(trustField);
        // Keyed by the trimDN form of the root DN, so later lookups must use that same trimmed
        // form.
        this.trustConfigs.put(cn.com.brivotia.netsign.crypto.util.CryptoUtil.trimDN(trustconfig.getRootCertDN()), trustconfig);
        // The replaceAll calls turn backslash-escaped angle brackets such as \< into plain < and >
        // for the log text only; the stored DN is unchanged.
        LogManager.getSystemLogger().Log(new StringBuilder().append(this.service.getName()).append(" Initialize root cert: ").append(trustconfig.getRootCertDN() == null ? null : trustconfig.getRootCertDN().replaceAll("\\\\<", "<").replaceAll("\\\\>", ">")).toString());

        if (trustconfig.isCrlEnabled()) {
          // Every CRL-enabled trust gets an updater, and it is recorded in updaters whether or not
          // its thread is started.
          updater = new CRLUpdater(trustconfig.getCRLList(), Global.homePath(new StringBuilder().append("crl/").append(trustconfig.getCRLPath()).toString()), trustconfig.getCRLUpdateInterval(), trustconfig.useCRLDP());

          trustconfig.setCRLUpdater(updater);
          // A thread starts for this updater only when the CRL load mode is "all" or the trust
          // does not use CRL distribution points. Otherwise the updater is attached to the
          // TrustConfig and listed, but not run here.
          if ((ExtendedConfig.getCRLLoadMode().equals("all")) || (!trustconfig.useCRLDP())) {
            new Thread(updater).start();
          }
          this.updaters.add(updater);
          LogManager.getSystemLogger().Log(new StringBuilder().append(this.service.getName()).append(" Start a crl update thread").toString());
        }
      }
    }

    if (this.trustConfigs != null) {
      this.trustConfigs.print();
    }
  }

  /**
   * Loads each encrypt alias into a NetSignX509Certificate and indexes it with initEncCertIndex.
   * The first alias in the list supplies the default envelope DN. The default symmetric algorithm
   * is also taken from the service here, replacing the RC4 field default.
   */
  private void initEnvelopeCerts() throws ChannelException
  {
    ArrayList encCerts = this.service.getEncryptCertAlias();
    this.defaultSymmetricalAlg = this.service.getSymmetricalAlg();

    this.envelopeCerts = null;
    ConsoleLogger.logString(new StringBuilder().append("initEnvelopeCerts:").append(encCerts == null ? 0 : encCerts.size()).toString());
    if ((encCerts != null) && (encCerts.size() > 0)) {
      this.envelopeCerts = new HashMap();
      this.encKeyIndex = new HashMap();

      int size = encCerts.size();
      for (int i = 0; i < size; i++) {
        // The alias comes from the service's encrypt list and is resolved against the global key
        // table.
        Key encKey = (Key)ConfigManager.getKeys().get(encCerts.get(i));
        X509Certificate cert = null;
        PrivateKey prik = null;
        // There are three sources. A Key carrying its own cert is opened through a ServerKeyStore.
        // A non-soft key with a private-key algorithm or a hard key-store device goes through the
        // hardware branch. Any other key comes from JKSManager by alias.
        if (encKey.getCert() == null) {
          if ((!encKey.getMode().equals("soft")) && ((encKey.getPrivateKeyAlg() != null) || 
            (ExtendedConfig.getHardKeyStoreDevice() != null)))
          {
            // Key held in a hardware key store: only the SwxaJCE provider is supported
            if ((ExtendedConfig.isUsehardkeystore()) && (ExtendedConfig.getHardKeyStoreDevice() == null)) {
              // On this path the private key algorithm must be exactly "jce:SwxaJCE"; any other
              // value fails the whole initialisation. The HSM key pair and certificate are then
              // fetched by the key label.
              if (!"jce:SwxaJCE".equals(encKey.getPrivateKeyAlg())) {
                throw new ChannelException(new StringBuilder().append("unsupport private key alg ").append(encKey.getPrivateKeyAlg()).toString());
              }
              prik = SWXAUtil.getHsmKeyPair(encKey.getKeylable(), "SwxaJCE").getPrivate();
              cert = SWXAUtil.getCertificate(encKey.getKeylable());
            }
          }
          else {
            cert = JKSManager.getCertificate((String)encCerts.get(i));
            prik = JKSManager.getPriKey((String)encCerts.get(i));
          }
        }
        else {
          ServerKeyStore tmpstore = new ServerKeyStore(encKey, ExtendedConfig.getSignProvider());

          prik = tmpstore.getPrivateKey();
          cert = tmpstore.getCert();
        }

        // A null cert here means the hardware branch did not apply, or the store returned nothing.
        // The alias is then skipped with a console warning and is not indexed.
        if (cert != null)
          try
          {
            NetSignX509Certificate nsCert = NetSignX509Certificate.getInstance(cert, prik, encKey.getKeylable(), ExtendedConfig.getEncryptProvider());

            System.out.println(new StringBuilder().append("init envelope cert: ").append(nsCert.getSubjectDNStr() == null ? null : nsCert.getSubjectDNStr().replaceAll("\\\\<", "<").replaceAll("\\\\>", ">")).toString());
            initEncCertIndex(nsCert, encKey);
            // The default is taken only at index 0, so it is set in this pass only if the first
            // listed alias yields a certificate.
            if (i == 0) {
              this.defaultEnvelopeCertDN = cert.getSubjectDN().getName();
              System.out.println(new StringBuilder().append("Default envelope cert is: ").append(this.defaultEnvelopeCertDN == null ? null : this.defaultEnvelopeCertDN.replaceAll("\\\\<", "<").replaceAll("\\\\>", ">")).toString());

              LogManager.getSystemLogger().Log(new StringBuilder().append(this.service.getName()).append(" Initialize envelope certs, the default envelope cert is: ").append(this.defaultEnvelopeCertDN == null ? null : this.defaultEnvelopeCertDN.replaceAll("\\\\<", "<").replaceAll("\\\\>", ">")).toString());
            }
          }
          catch (Exception e)
          {
            // Any wrap or index failure aborts initialisation instead of skipping the alias.
            throw new ChannelException(e);
          }
        else
          ConsoleLogger.logString(new StringBuilder().append("Warrning: can not find encrypt certificate ").append(encCerts.get(i)).toString());
      }
    }
  }

  /**
   * Opens a ServerKeyStore for each signing alias, using the sign provider, and indexes it. An
   * alias missing from the global key table is skipped with a warning. The default sign alias
   * comes only from index 0, so it is set in this pass only if the first alias resolves.
   */
  private void initKeyStore() throws ChannelException
  {
    ArrayList signCerts = this.service.getSignCertAlias();

    this.signKeyStores = null;
    this.signKeyIndex = null;
    if ((signCerts != null) && (signCerts.size() > 0)) {
      this.signKeyStores = new HashMap();
      this.signKeyIndex = new HashMap();
      int size = signCerts.size();
      for (int i = 0; i < size; i++) {
        Key key = (Key)ConfigManager.getKeys().get(signCerts.get(i));
        if (key == null) {
          ConsoleLogger.logString(new StringBuilder().append("Warrning: can not find sign certificate ").append(signCerts.get(i)).toString());
        }
        else
        {
          ServerKeyStore keyStore = new ServerKeyStore(key, ExtendedConfig.getSignProvider());
          System.out.println(new StringBuilder().append("Init sign cert: ").append(keyStore.getCertDN() == null ? null : keyStore.getCertDN().replaceAll("\\\\<", "<").replaceAll("\\\\>", ">")).toString());
          initSignCertIndex(keyStore, key);
          if (i == 0) {
            this.defaultSignAlias = keyStore.getAlias();
            System.out.println(new StringBuilder().append("Default sign cert is: ").append(this.defaultSignAlias == null ? null : this.defaultSignAlias.replaceAll("\\\\<", "<").replaceAll("\\\\>", ">")).toString());

            LogManager.getSystemLogger().Log(new StringBuilder().append(this.service.getName()).append(" Initialize key store, the default sign cert is: ").append(this.defaultSignAlias == null ? null : this.defaultSignAlias.replaceAll("\\\\<", "<").replaceAll("\\\\>", ">")).toString());
          }
        }
      }
    }
  }

  /**
   * Registers the store under its alias, then maps every identifier a caller might pass to that
   * alias. For a serial "ABC" the keys are "abc" and "ABC", and, because the length 3 is odd, also
   * "0abc" and "0ABC". Each of these is also prefixed by the issuer DN and by its turnDN form,
   * joined with "<>".
   */
  private void initSignCertIndex(ServerKeyStore keyStore, Key key) {
    this.signKeyStores.put(keyStore.getAlias(), keyStore);
    this.signKeyIndex.put(keyStore.getCertDN(), keyStore.getAlias());
    this.signKeyIndex.put(cn.com.brivotia.netsign.crypto.util.CryptoUtil.turnDN(keyStore.getCertDN()), keyStore.getAlias());

    String snl = keyStore.getSerialNumber().toLowerCase();
    // Kept as returned by the store, not forced to upper case; upper-case lookups match only if
    // the store's serial is already upper case.
    String snu = keyStore.getSerialNumber();
    this.signKeyIndex.put(snl, keyStore.getAlias());
    this.signKeyIndex.put(snu, keyStore.getAlias());
    // An odd-length hex serial is also indexed with one leading zero, so a caller that pads to
    // whole bytes still finds it.
    if (keyStore.getSerialNumber().length() % 2 == 1) {
      this.signKeyIndex.put(new StringBuilder().append("0").append(snl).toString(), keyStore.getAlias());
      this.signKeyIndex.put(new StringBuilder().append("0").append(snu).toString(), keyStore.getAlias());
    }

    signKeyIndex.put(new StringBuilder().append(keyStore.getIssuerDN()).append("<>").append(
      snl).toString(), keyStore.getAlias());
    signKeyIndex.put(new StringBuilder().append(keyStore.getIssuerDN()).append("<>").append(
      snu).toString(), keyStore.getAlias());
    signKeyIndex.put(new StringBuilder().append(cn.com.brivotia.netsign.crypto.util.CryptoUtil.turnDN(keyStore.getIssuerDN())).append("<>").append(snl).toString(), keyStore.getAlias());

    signKeyIndex.put(new StringBuilder().append(cn.com.brivotia.netsign.crypto.util.CryptoUtil.turnDN(keyStore.getIssuerDN())).append("<>").append(snu).toString(), keyStore.getAlias());

    if (keyStore.getSerialNumber().length() % 2 == 1) {
      signKeyIndex.put(new StringBuilder().append(keyStore.getIssuerDN()).append("<>0").append(snl).toString(), keyStore.getAlias());

      signKeyIndex.put(new StringBuilder().append(cn.com.brivotia.netsign.crypto.util.CryptoUtil.turnDN(keyStore.getIssuerDN())).append("<>0").append(snl).toString(), keyStore.getAlias());

      signKeyIndex.put(new StringBuilder().append(keyStore.getIssuerDN()).append("<>0").append(snu).toString(), keyStore.getAlias());

      signKeyIndex.put(new StringBuilder().append(cn.com.brivotia.netsign.crypto.util.CryptoUtil.turnDN(keyStore.getIssuerDN())).append("<>0").append(snu).toString(), keyStore.getAlias());
    }

    // The key label is indexed only for keys with a private-key algorithm set.
    if (key.getPrivateKeyAlg() != null) {
      this.signKeyIndex.put(key.getKeylable(), keyStore.getAlias());
    }

    // Also indexes the value that PBCUtil.getBankID returns for the subject DN; keys that yield
    // the same value overwrite each other, and the last one wins.
    signKeyIndex.put(PBCUtil.getBankID(keyStore.getCertDN()), keyStore.getAlias());
  }

  /**
   * Any init step that throws stops construction before the BasicChannel is created, so a
   * ServerChannel never exists half set up. The order matters: initConfig must come first, because
   * every later step reads this.service.
   */
  public ServerChannel(String name)
    throws ChannelException
  {
    LogManager.getSystemLogger().Log(new StringBuilder().append(name).append(" ServerChannel initialize...").toString());
    initConfig(name);
    initLoggers();
    initMode();
    initRootCerts();
    initCommunication();
    initEnvelopeCerts();
    initKeyStore();
    initAuth();
    initTSA();
    initPDFConfig();
    initResourcePool();

    this.channel = new BasicChannel(name);
  }
  /**
   * Shuts down the current CRL updaters before initRootCerts starts new ones, so the old threads
   * do not keep running beside the new set. It then repeats the constructor's chain and reloads
   * the wrapped BasicChannel.
   */
  public void reload(String name) throws ChannelException {
    LogManager.getSystemLogger().Log(new StringBuilder().append(name).append(" ServerChannel reload...").toString());

    Iterator it = this.updaters.iterator();
    while (it.hasNext()) {
      ((CRLUpdater)it.next()).shutdown();
    }

    initConfig(name);
    initLoggers();
    initMode();
    initRootCerts();
    initCommunication();
    initEnvelopeCerts();
    initKeyStore();
    initAuth();
    initTSA();
    initPDFConfig();
    initResourcePool();

    this.channel.reload(name);
  }

  /**
   * Same re-initialisation as reload, but the wrapped BasicChannel is not reloaded, so its
   * listening state carries on as it is.
   */
  public void reloadWithoutRestart(String name) throws ChannelException
  {
    LogManager.getSystemLogger().Log(new StringBuilder().append(name).append(" ServerChannel reload...").toString());

    Iterator it = this.updaters.iterator();
    while (it.hasNext()) {
      ((CRLUpdater)it.next()).shutdown();
    }

    initConfig(name);
    initLoggers();
    initMode();
    initRootCerts();
    initCommunication();
    initEnvelopeCerts();
    initKeyStore();
    initAuth();
    initTSA();
    initPDFConfig();
    initResourcePool();
  }

  public String getId()
  {
    return this.channel.getId();
  }

  public void startChannel() throws ChannelException {
    this.channel.startChannel();
    LogManager.getSystemLogger().Log(new StringBuilder().append(this.channel.getId()).append(" ServerChannel started").toString());
  }

  /**
   * Starts listening as NetSignServer does it: a failure is logged, not thrown.
   */
  public void start() {
    try {
      startChannel();
    } catch (ChannelException e) {
      ConsoleLogger.logException(e, new StringBuilder().append(getId()).append(" cannot be started").toString());
    }
  }

  /**
   * Stops the listener first, then every CRL updater that this channel started or recorded.
   */
  public void stopChannel() throws ChannelException {
    this.channel.stopChannel();
    Iterator it = this.updaters.iterator();
    while (it.hasNext()) {
      ((CRLUpdater)it.next()).shutdown();
    }
    LogManager.getSystemLogger().Log(new StringBuilder().append(this.service.getName()).append(" ServerChannel stopped").toString());
  }

  public String getDefaultDigestAlg() {
    return this.defaultDigestAlg;
  }

  public String getDefaultSymmetricalAlg() {
    return this.defaultSymmetricalAlg;
  }

  public boolean isCryptoCommunicate() {
    return this.cryptoCommunicate;
  }

  public boolean isUsedHardware() {
    return this.usedHardware;
  }

  public ServiceConfig getConfig() {
    return this.config;
  }

  public CryptoUtil getCryptoUtil() {
    return this.cryptoUtil;
  }

  public AbstractLogger getAccessLogger() {
    return this.accessLogger;
  }

  public AbstractLogger getDebugLogger() {
    return this.debugLogger;
  }

  public TrustConfigMap getTrustConfigs() {
    return this.trustConfigs;
  }

  public Map getSignKeyStores()
  {
    return this.signKeyStores;
  }

  /**
   * A null or empty certDN means the default sign alias. Any other value is tried first as an
   * alias and then through the identifier index.
   */
  public ServerKeyStore getSignKeyStore(String certDN)
  {
    if (this.signKeyStores == null) {
      return null;
    }
    if ((certDN == null) || (certDN.equals(""))) {
      certDN = this.defaultSignAlias;
    }
    return getSignKeyStoreImpl(certDN);
  }

  /**
   * This is a two-step lookup: a direct alias hit wins. Otherwise the key is resolved through
   * signKeyIndex to an alias, and null comes back when neither matches.
   */
  private ServerKeyStore getSignKeyStoreImpl(String key) {
    ServerKeyStore sks = (ServerKeyStore)this.signKeyStores.get(key);
    if (sks != null) {
      return sks;
    }
    String alias = (String)this.signKeyIndex.get(key);
    if (alias == null) {
      return null;
    }
    return (ServerKeyStore)this.signKeyStores.get(alias);
  }

  public ServerKeyStore getSignKeyStore()
  {
    if (this.signKeyStores == null) {
      return null;
    }
    return (ServerKeyStore)this.signKeyStores.get(this.defaultSignAlias);
  }

  /**
   * Normalises a hex serial through BigInteger before the index lookup. For example, "00ABC"
   * becomes "abc", which matches the lower-case entry made by initSignCertIndex. A null or empty
   * serial returns the default store.
   */
  public ServerKeyStore getSignKeyStoreBySN(String sn)
  {
    if (this.signKeyIndex == null) {
      return null;
    }
    if ((sn == null) || (sn.equals("")))
      return getSignKeyStore();
    try
    {
      // BigInteger's hex form is lower case with leading zeros dropped, so padded or upper-case
      // input still reaches the lower-case index key.
      sn = new BigInteger(sn, 16).toString(16);
    }
    catch (Exception e) {
      // not a hex serial number: look it up as given
    }
    // Only the plain serial forms are found here; issuer<>serial keys are reached through
    // getSignKeyStore(String).
    String alias = (String)this.signKeyIndex.get(sn);
    if (alias == null) {
      return null;
    }
    return getSignKeyStore(alias);
  }

  /**
   * Resolves an envelope certificate by alias, DN, serial, issuer<>serial, key label or bank ID.
   * It uses the same two-step alias-then-index lookup as the signing side, and an empty name falls
   * back to the default envelope DN.
   */
  public NetSignX509Certificate getEnvelopeCert(String certDN) {
    if (this.envelopeCerts == null) {
      return null;
    }
    if ((certDN == null) || (certDN.equals(""))) {
      certDN = this.defaultEnvelopeCertDN;
    }
    NetSignX509Certificate cert = (NetSignX509Certificate)this.envelopeCerts.get(certDN);
    if (cert != null) {
      return cert;
    }
    certDN = (String)this.encKeyIndex.get(certDN);
    if (certDN == null) {
      return null;
    }
    return (NetSignX509Certificate)this.envelopeCerts.get(certDN);
  }

  /**
   * Reads the default DN directly from envelopeCerts without the encKeyIndex fallback that
   * getEnvelopeCert(String) uses.
   */
  public NetSignX509Certificate getEnvelopeCert()
  {
    if (this.envelopeCerts == null) {
      return null;
    }
    return (NetSignX509Certificate)this.envelopeCerts.get(this.defaultEnvelopeCertDN);
  }

  public int getActiveThreads() {
    return this.channel.getActiveThreads();
  }

  public List getAuthList() {
    return this.authList;
  }

  public boolean isCheckAuth() {
    return this.checkAuth;
  }

  public boolean IsStarted() {
    return this.channel.IsStarted();
  }

  public boolean isCheckValidity()
  {
    return this.checkValidity;
  }

  public String getLogLevel()
  {
    return this.logLevel;
  }

  /** The service's time-stamp server; null when its service has no <tsa>. */
  public TSAConfig getTSAConfig() {
    return this.tsaConfig;
  }

  public Image getPdfImage()
  {
    return this.pdfImage;
  }

  public HashMap getEnvelopeCerts() {
    return (HashMap)this.envelopeCerts;
  }

  /**
   * This mirrors initSignCertIndex for envelope certificates. Here the serial comes from the
   * certificate's BigInteger in hex, so snl and snu are truly lower and upper case. For example,
   * serial 0xABC gives "abc", "ABC", "0abc", "0ABC" and their issuer<>serial forms.
   */
  private void initEncCertIndex(NetSignX509Certificate cert, Key key)
  {
    // Keyed by the Key's alias rather than the certificate DN; the DN and the other identifiers
    // reach it only through encKeyIndex.
    this.envelopeCerts.put(key.getAlias(), cert);

    this.encKeyIndex.put(cert.getSubjectDNStr(), key.getAlias());
    this.encKeyIndex.put(cn.com.brivotia.netsign.crypto.util.CryptoUtil.turnDN(cert.getSubjectDNStr()), key.getAlias());

    String snl = cert.getSerialNumber().toString(16).toLowerCase();
    String snu = cert.getSerialNumber().toString(16).toUpperCase();
    this.encKeyIndex.put(snl, key.getAlias());
    this.encKeyIndex.put(snu, key.getAlias());
    if (cert.getSerialNumber().toString(16).length() % 2 == 1) {
      this.encKeyIndex.put(new StringBuilder().append("0").append(snl).toString(), key.getAlias());
      this.encKeyIndex.put(new StringBuilder().append("0").append(snu).toString(), key.getAlias());
    }

    this.encKeyIndex.put(new StringBuilder().append(cert.getIssuerDNStr()).append("<>").append(snl).toString(), key.getAlias());

    this.encKeyIndex.put(new StringBuilder().append(cert.getIssuerDNStr()).append("<>").append(snu).toString(), key.getAlias());

    this.encKeyIndex.put(new StringBuilder().append(cn.com.brivotia.netsign.crypto.util.CryptoUtil.turnDN(cert.getIssuerDNStr())).append("<>").append(snl).toString(), key.getAlias());

    this.encKeyIndex.put(new StringBuilder().append(cn.com.brivotia.netsign.crypto.util.CryptoUtil.turnDN(cert.getIssuerDNStr())).append("<>").append(snu).toString(), key.getAlias());

    if (cert.getSerialNumber().toString(16).length() % 2 == 1) {
      this.encKeyIndex.put(new StringBuilder().append(cert.getIssuerDNStr()).append("<>0").append(snl).toString(), key.getAlias());

      this.encKeyIndex.put(new StringBuilder().append(cn.com.brivotia.netsign.crypto.util.CryptoUtil.turnDN(cert.getIssuerDNStr())).append("<>0").append(snl).toString(), key.getAlias());

      this.encKeyIndex.put(new StringBuilder().append(cert.getIssuerDNStr()).append("<>0").append(snu).toString(), key.getAlias());

      this.encKeyIndex.put(new StringBuilder().append(cn.com.brivotia.netsign.crypto.util.CryptoUtil.turnDN(cert.getIssuerDNStr())).append("<>0").append(snu).toString(), key.getAlias());
    }

    if (key.getPrivateKeyAlg() != null) {
      this.encKeyIndex.put(key.getKeylable(), key.getAlias());
    }

    // As on the signing side, keys that yield the same bank ID overwrite each other, and the last
    // one indexed wins.
    this.encKeyIndex.put(PBCUtil.getBankID(cert.getSubjectDNStr()), key.getAlias());
  }
}
