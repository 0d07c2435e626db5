package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netsign.base.CRLUpdater;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.frame.config.CRLConfig;
import cn.com.brivotia.netsign.frame.config.OCSPConfig;
import cn.com.brivotia.netsign.frame.config.TrustField;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import unnamed.OcspClient;

public class TrustConfig implements Serializable {

	private String name;
	private String rootCertDN;
	private String subjectKid;
	private List rootCertList;

	private TrustOCSPConfig ocsp;
	private TrustCrlConfig crl;

	private OcspClient client;
	private CRLUpdater updater;

    //crl verify result
    private static final int VERIFY_CRL_OK = 0;
    /**
     * The result codes below describe CRL outcomes for a certificate; 0 means the check passed.
     */
    private static final int VERIFY_CRL_REVOKED = 1;
    private static final int VERIFY_CRL_NO_CRL_FILE = 2;
    private static final int VERIFY_CRL_CRL_FILE_EXPIRED = 3;

    /**
     * This is the CRL load mode that loads every configured CRL.
     */
    public static final String CRL_LOAD_MODE_ALL = "all";
    /**
     * This is the CRL load mode that consults CRLs at verification time.
     */
    public static final String CRL_LOAD_MODE_REALTIME="realtime";
 	
	public TrustConfig(TrustField trustfield) throws ChannelException {
		throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tOcspClient cannot be resolved to a type\n\tOcspResponderInfo cannot be resolved to a type\n\tOcspResponderInfo cannot be resolved to a type\n\tOcspClientProperties cannot be resolved to a type\n\tOcspClientProperties cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspPropertyException cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspClient cannot be resolved\n");
	}

	public void setCRLUpdater(CRLUpdater updaer) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Map getCRLList() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getCRLPath() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCRLUpdateInterval() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean useCRLDP() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isCrlEnabled(){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean isOCSPEnabled(){
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getName() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getRootCertDN() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getSubjectKid() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public List getRootCertList() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private class TrustOCSPConfig implements Serializable {

		private String ip;
		private int port;
		private X509Certificate ocspCert;

		TrustOCSPConfig(OCSPConfig ocspConfig) throws ChannelException {
			throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tOcspClient cannot be resolved to a type\n\tOcspResponderInfo cannot be resolved to a type\n\tOcspResponderInfo cannot be resolved to a type\n\tOcspClientProperties cannot be resolved to a type\n\tOcspClientProperties cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspPropertyException cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspClient cannot be resolved\n");
		}

		public String getIP() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public int getPort() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public X509Certificate getOCSPCert() {
			throw new Error("Unresolved compilation problem: \n");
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
			throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tThe import cn.com.brivotia.netcert cannot be resolved\n\tOcspClient cannot be resolved to a type\n\tOcspResponderInfo cannot be resolved to a type\n\tOcspResponderInfo cannot be resolved to a type\n\tOcspClientProperties cannot be resolved to a type\n\tOcspClientProperties cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspPropertyException cannot be resolved to a type\n\tOcspClient cannot be resolved to a type\n\tOcspClient cannot be resolved\n");
		}

		public boolean isEnabled() {
			throw new Error("Unresolved compilation problem: \n");
		}
		public Map getCrlList() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void setCrlList(Map crlMap) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public String getCrlPath() {
			throw new Error("Unresolved compilation problem: \n");
		}
		public boolean getDPFlag() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public int getInterval() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public String getOnNoCrldp() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void setOnNoCrldp(String onNoCrldp) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public boolean isCheckValidity() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void setCheckValidity(boolean checkValidity) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	public TrustOCSPConfig getOCSP() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public TrustCrlConfig getCrl() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private boolean verifyallcrls(X509Certificate signCert, Map crlMap) {
		throw new Error("Unresolved compilation problem: \n");
	}

    private boolean checkCertValidity(long datebefore,long dateafter) {
    	throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Both times are long values. signtime is the signing moment and currenttime is the moment of
     * verification.
     */
    public void VerifyCert(X509Certificate signCert, byte[] signature, boolean dosigalg, String sigAlg, long signtime, long currenttime) throws
            CertTrustException, CertValidateException {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public int VerifyCRL(X509Certificate signercert) {
    	throw new Error("Unresolved compilation problem: \n");
    }
    
    public void VerifyOCSP(X509Certificate signCert) throws VerifyOCSPException, CertRevokedException {
        throw new Error("Unresolved compilation problems: \n\tOcspClient cannot be resolved to a type\n\tOcspClient cannot be resolved\n");
    }

    public void VerifyCert(PBCRAWCert signCert, String sigAlg)
    throws CertTrustException {
        throw new Error("Unresolved compilation problem: \n");
	}

}
