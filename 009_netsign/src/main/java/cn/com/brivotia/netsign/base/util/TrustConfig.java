/*
 * Holds one trust domain built from a TrustField: the root certificates loaded from a file, the
 * first root's subject DN and key identifier, CRL settings, and optional OCSP settings. VerifyCert
 * accepts a certificate once any root's public key verifies its signature, then checks that root's
 * validity period. VerifyCRL picks one CRL, either by the file name of the certificate's
 * distribution point or from the shared "nocrldp" entry, and returns one of the VERIFY_CRL_*
 * codes. The CRL map belongs to the inner TrustCrlConfig; once a CRLUpdater is attached,
 * distribution-point lookups go to it instead.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.base.CRLUpdater;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.frame.config.CRLConfig;
import cn.com.brivotia.netsign.frame.config.OCSPConfig;
import cn.com.brivotia.netsign.frame.config.TrustField;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;

import cn.com.brivotia.netsign.NetSignServer;
import cn.com.brivotia.netsign.base.NetSignX509CRL;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

import unnamed.OcspClient;

public class TrustConfig implements Serializable {

	private String name;
	private String rootCertDN;
	private String subjectKid;
	/**
	 * Holds X509Certificate objects in file order; the entry at index 0 supplies rootCertDN and
	 * subjectKid, and VerifyCert tries the entries in this order.
	 */
	private List rootCertList;

	/**
	 * Stays null unless OCSP is configured and enabled; isOCSPEnabled depends on that.
	 */
	private TrustOCSPConfig ocsp;
	private TrustCrlConfig crl;

	private OcspClient client;

	private static final java.security.Provider BC = new BouncyCastleProvider();
	/**
	 * Optional; when it is set, VerifyCRL takes distribution-point CRLs from it rather than from
	 * the map.
	 */
	private CRLUpdater updater;

    //crl verify result
    private static final int VERIFY_CRL_OK = 0;
    /**
     * Return codes of VerifyCRL, with 0 meaning the certificate passed.
     */
    private static final int VERIFY_CRL_REVOKED = 1;
    private static final int VERIFY_CRL_NO_CRL_FILE = 2;
    private static final int VERIFY_CRL_CRL_FILE_EXPIRED = 3;

    public static final String CRL_LOAD_MODE_ALL = "all";
    public static final String CRL_LOAD_MODE_REALTIME="realtime";
 	
	public TrustConfig(TrustField trustfield) throws ChannelException {
		this.name = trustfield.getName();
		this.rootCertList = new ArrayList();
		try {
			String path = trustfield.getRootCert();
			// The path is first resolved under SERVER_HOME and, if no file exists there, used
			// exactly as given.
			File f = new File(NetSignServer.SERVER_HOME, path);
			if (!f.exists())
				f = new File(path);
			InputStream in = new FileInputStream(f);
			try {
				// Every certificate in the file is read, so a file holding several roots yields
				// several entries.
				Iterator it = CertificateFactory.getInstance("X.509", new BouncyCastleProvider()).generateCertificates(in).iterator();
				while (it.hasNext())
					rootCertList.add(it.next());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any load or parse failure, including a missing file, is wrapped in a
			// ChannelException.
			throw new ChannelException(e);
		}
		// A file that holds no certificates is rejected.
		if (rootCertList.isEmpty())
			throw new ChannelException("no root certificate in " + trustfield.getRootCert());
		X509Certificate root = (X509Certificate) rootCertList.get(0);
		this.rootCertDN = root.getSubjectDN().getName();
		byte[] kid = root.getExtensionValue("2.5.29.14");
		if (kid != null)
			this.subjectKid = Hex.toHexString(SubjectKeyIdentifier.getInstance(ASN1OctetString.getInstance(kid).getOctets()).getKeyIdentifier());
		// A TrustCrlConfig is always created, even from a null config, so the CRL getters always
		// have an object to read.
		this.crl = new TrustCrlConfig(trustfield.getCrlConfig());
		if (trustfield.getOcspConfig() != null && trustfield.getOcspConfig().isEnabled())
			this.ocsp = new TrustOCSPConfig(trustfield.getOcspConfig());
	}

	public void setCRLUpdater(CRLUpdater updater) {
		this.updater = updater;
	}

	public Map getCRLList() {
		return crl.getCrlList();
	}

	public String getCRLPath() {
		return crl.getCrlPath();
	}

	public int getCRLUpdateInterval() {
		return crl.getInterval();
	}

	public boolean useCRLDP() {
		return crl.getDPFlag();
	}

	public boolean isCrlEnabled(){
		return crl != null && crl.isEnabled();
	}
	
	public boolean isOCSPEnabled(){
		return ocsp != null;
	}

	public String getName() {
		return name;
	}

	public String getRootCertDN() {
		return rootCertDN;
	}

	public String getSubjectKid() {
		return subjectKid;
	}

	public List getRootCertList() {
		return rootCertList;
	}

	private class TrustOCSPConfig implements Serializable {

		private String ip;
		private int port;
		private X509Certificate ocspCert;

		/**
		 * The OCSP certificate path is resolved only under SERVER_HOME, without the fallback used
		 * for the root file.
		 */
		TrustOCSPConfig(OCSPConfig ocspConfig) throws ChannelException {
			this.ip = ocspConfig.getIp();
			this.port = ocspConfig.getPort();
			if (ocspConfig.getCert() != null) {
				try {
					InputStream in = new FileInputStream(new File(NetSignServer.SERVER_HOME, ocspConfig.getCert()));
					try {
						this.ocspCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					throw new ChannelException(e);
				}
			}
		}

		public String getIP() {
			return ip;
		}

		public int getPort() {
			return port;
		}

		public X509Certificate getOCSPCert() {
			return ocspCert;
		}
	}

	private class TrustCrlConfig implements Serializable {

		private boolean enabled;
		private Map crlMap;
		private String crlPath;
		private boolean dpFlag;
		private int interval;
		private String onNoCrldp;
		private boolean checkValidity;
		

		TrustCrlConfig(CRLConfig crlConfig) {
			// The map is created before the null check, so an absent CRL config still gives an
			// empty map with CRL disabled.
			this.crlMap = new HashMap();
			if (crlConfig == null)
				return;
			this.enabled = crlConfig.isEnabled();
			this.crlPath = crlConfig.getCrlPath();
			this.dpFlag = crlConfig.isCrldp();
			// The config gives seconds; the CRL updater sleeps in milliseconds.
			this.interval = crlConfig.getInterval() * 1000;
			this.onNoCrldp = crlConfig.getOnNoCrldp();
			this.checkValidity = crlConfig.isCheckValidity();
		}

		public boolean isEnabled() {
			return enabled;
		}
		public Map getCrlList() {
			return crlMap;
		}

		public void setCrlList(Map crlMap) {
			this.crlMap = crlMap;
		}

		public String getCrlPath() {
			return crlPath;
		}
		public boolean getDPFlag() {
			return dpFlag;
		}

		public int getInterval() {
			return interval;
		}

		public String getOnNoCrldp() {
			return onNoCrldp;
		}

		public void setOnNoCrldp(String onNoCrldp) {
			this.onNoCrldp = onNoCrldp;
		}

		public boolean isCheckValidity() {
			return checkValidity;
		}

		public void setCheckValidity(boolean checkValidity) {
			this.checkValidity = checkValidity;
		}
	}

	public TrustOCSPConfig getOCSP() {
		return ocsp;
	}

	public TrustCrlConfig getCrl() {
		return crl;
	}

	/**
	 * Returns false as soon as any loaded CRL lists the certificate; an empty map lets every
	 * certificate pass.
	 */
	private boolean verifyallcrls(X509Certificate signCert, Map crlMap) {
		Iterator it = crlMap.values().iterator();
		while (it.hasNext()) {
			if (((NetSignX509CRL) it.next()).isRevoked(signCert))
				return false;
		}
		return true;
	}

    /**
     * Both bounds are inclusive and are compared with the current system time.
     */
    private boolean checkCertValidity(long datebefore,long dateafter) {
    	long now = System.currentTimeMillis();
    	return now >= datebefore && now <= dateafter;
    }

    /**
     * Roots are tried in list order and the first whose key verifies the signature decides the
     * result: if that root is out of its validity period, CertValidateException is thrown at once
     * without trying later roots. With roots A and B, where only B verifies, A's failure is
     * discarded and the call returns normally. If no root verifies, the last failure's message is
     * appended to the CertTrustException.
     */
    public void VerifyCert(X509Certificate signCert, byte[] signature, boolean dosigalg, String sigAlg, long signtime, long currenttime) throws
            CertTrustException, CertValidateException {
        Exception last = null;
        for (int i = 0; i < rootCertList.size(); i++) {
            X509Certificate root = (X509Certificate) rootCertList.get(i);
            try {
                if (!new X509CertificateHolder(signCert.getEncoded()).isSignatureValid(
                        new JcaContentVerifierProviderBuilder().setProvider(BC).build(root.getPublicKey())))
                    throw new CertTrustException("signature of " + signCert.getSubjectDN().getName() + " does not verify with " + root.getSubjectDN().getName());
                if (!checkCertValidity(root.getNotBefore().getTime(), root.getNotAfter().getTime()))
                    throw new CertValidateException("root cert " + root.getSubjectDN().getName() + " not before:" + root.getNotBefore() + " not after:" + root.getNotAfter());
                return;
            } catch (CertValidateException e) {
                throw e;
            } catch (Exception e) {
                last = e;
            }
        }
        throw new CertTrustException(signCert.getSubjectDN().getName() + " can not be trusted" + (last == null ? "" : ": " + last.getMessage()));
    }
    
    public int VerifyCRL(X509Certificate signercert) {
    	Map crlMap = crl.getCrlList();
    	NetSignX509CRL nscrl = null;
    	if (crl.getDPFlag()) {
    		// The distribution point name is only the file-name segment of the first URI.
    		String dp = getCRLDPName(signercert);
    		if (dp == null) {
    			// Without a distribution point the certificate is checked against every loaded CRL,
    			// unless on-no-crldp says to let it pass.
    			if ("pass".equalsIgnoreCase(crl.getOnNoCrldp()))
    				return VERIFY_CRL_OK;
    			return verifyallcrls(signercert, crlMap) ? VERIFY_CRL_OK : VERIFY_CRL_REVOKED;
    		}
    		// Map keys are lower-case file names, so "CA1.crl" is looked up as "ca1.crl"; the
    		// updater receives the name unchanged.
    		nscrl = updater != null ? updater.getCRL(dp) : (NetSignX509CRL) crlMap.get(dp.toLowerCase());
    	} else {
    		// Without distribution-point mode, every certificate is checked against the single CRL
    		// stored under "nocrldp".
    		nscrl = (NetSignX509CRL) crlMap.get("nocrldp");
    	}
    	// A missing CRL gives code 2 rather than a pass.
    	if (nscrl == null)
    		return VERIFY_CRL_NO_CRL_FILE;
    	if (nscrl.isRevoked(signercert))
    		return VERIFY_CRL_REVOKED;
    	// Only a CRL file of a distribution point carries its next update; the merged list does not.
    	if (crl.getDPFlag() && crl.isCheckValidity() && !nscrl.checkValidity())
    		return VERIFY_CRL_CRL_FILE_EXPIRED;
    	return VERIFY_CRL_OK;
    }
    
    public void VerifyOCSP(X509Certificate signCert) throws VerifyOCSPException, CertRevokedException {
        throw new VerifyOCSPException("no OCSP responder can be reached at " + ocsp.getIP() + ":" + ocsp.getPort());
    }

    public void VerifyCert(PBCRAWCert signCert, String sigAlg)
    throws CertTrustException, CertValidateException {
        // Both the signing time and the current time are set to the present moment.
        VerifyCert(signCert.getCert(), null, false, sigAlg, System.currentTimeMillis(), System.currentTimeMillis());
	}

    /**
     * The file name (last path segment, e.g. "ca1.crl") of the first URI in the certificate's CRL
     * distribution points, or null.
     */
    private static String getCRLDPName(X509Certificate cert) {
        byte[] ext = cert.getExtensionValue("2.5.29.31");
        if (ext == null)
            return null;
        CRLDistPoint dps = CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets());
        DistributionPoint[] points = dps.getDistributionPoints();
        for (int i = 0; i < points.length; i++) {
            DistributionPointName dpn = points[i].getDistributionPoint();
            // Points without a name, or with a name relative to the issuer, are skipped.
            if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME)
                continue;
            GeneralName[] names = GeneralNames.getInstance(dpn.getName()).getNames();
            for (int j = 0; j < names.length; j++) {
                if (names[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
                    String uri = names[j].getName().toString();
                    // A URI ending in "/crl/ca1.crl" gives "ca1.crl"; a URI with no slash is
                    // returned whole.
                    return uri.substring(uri.lastIndexOf('/') + 1);
                }
            }
        }
        return null;
    }
}
