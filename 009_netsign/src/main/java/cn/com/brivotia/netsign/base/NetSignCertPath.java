/*
 * Holds an ordered certificate chain and checks it. verify starts at the last entry and walks down
 * to index 0. Each certificate's signature is checked with the public key of the entry above it,
 * and the last one is checked with a caller-supplied key or as self-signed. Lookup helpers find
 * entries by certificate, by issuer DN or by a list of trimmed issuer names, and subPath cuts out
 * copied sub-chains. Matching of entries relies on NetSignX509Certificate.equals, which compares
 * both the certificate and its public key.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.util.CertTrustException;
import cn.com.brivotia.netsign.base.util.CertValidateException;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.frame.util.CertificateUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.sm2.SM2Certificate;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class NetSignCertPath {
	/**
	 * Elements are NetSignX509Certificate. verify treats index size()-1 as the top of the chain
	 * and index 0 as the end entity.
	 */
	private ArrayList path;
	
	public NetSignCertPath() {
		path = new ArrayList();
	}
	
	public NetSignCertPath(List path) {
		// Copying the list means a subList view passed in by subPath stays independent of the
		// source path.
		this.path = new ArrayList(path);
	}
	
	public int size(){
		return path.size();
	}
	
	public void add(NetSignX509Certificate cert) {
		path.add(cert);
	}
	
	public X509Certificate get(int i) {
		return ((NetSignX509Certificate)path.get(i)).getCert();
	}
	
	/**
	 * The path must be non-empty. With size 0 the start index is -1, and get throws
	 * IndexOutOfBoundsException before any check runs.
	 */
	public void verify(PublicKey pk, boolean checkValidity) throws CertTrustException, CertValidateException {
		verify(pk, size()-1, checkValidity);
	}
	
	private void verify(PublicKey pk, int i, boolean checkValidity) throws CertTrustException, CertValidateException {
		X509Certificate cert = get(i);
		if(checkValidity) {
			try {
				// Any validity failure is turned into CertValidateException carrying the subject
				// and both validity dates.
				cert.checkValidity();
			} catch (Exception e) {
				throw new CertValidateException("cert " + cert.getSubjectDN().getName() + " not before:" + cert.getNotBefore() + " not after:" + cert.getNotAfter());
			}
		}		
		try {
			// A supplied SM2 key is checked through NetSignImpl.verifyCert with the SM2 ID from
			// Utils. Any other key uses the standard verify with the INFOSEC provider.
			if(pk!=null) {
				if(pk instanceof SM2PublicKey)
					NetSignImpl.verifyCert(cert.getSigAlgOID(), cert.getTBSCertificate(), cert.getSignature(), (SM2PublicKey)pk, Utils.getOSCCApucID(1, null));
				else
					cert.verify(pk, "INFOSEC");
			} else {
				// With no key, the certificate is trusted only if its subject equals its issuer
				// and its signature verifies under its own public key.
				if(cert.getSubjectDN().equals(cert.getIssuerDN())) {
					if(Utils.getCertType(cert)==Utils.CERTIFICATE_TYPE_SM2) {
						try {
							SM2Certificate sm2Cert = new SM2Certificate(cert, cert.getEncoded(), cert.getTBSCertificate());
							NetSignImpl.verifyCert(cert.getSigAlgOID(), cert.getTBSCertificate(), cert.getSignature(), sm2Cert.getSM2PublicKey(), Utils.getOSCCApucID(1, null));
						} catch(Exception e) {
							throw new CertTrustException(e);
						}
					}else {
						cert.verify(cert.getPublicKey());
					}
				}else {
					throw new CertTrustException(cert.getSubjectDN().getName() + " can not be trusted");
				}
			}
		} catch (Exception e) {
			throw new CertTrustException(cert.getSubjectDN().getName() + " can not be trusted");
		}
		
		i--;
		if(i > -1) {
			PublicKey certPubk = null;
			if(Utils.getCertType(cert)==Utils.CERTIFICATE_TYPE_SM2) {
				try {
					SM2Certificate sm2Cert = new SM2Certificate(cert, cert.getEncoded(), cert.getTBSCertificate());
					certPubk = sm2Cert.getPublicKey();
				} catch(Exception e) {
					ConsoleLogger.logException(e);
				}
			}else {
				certPubk = cert.getPublicKey();
			}
			verify(certPubk, i, checkValidity);
		}
	}
	
	/**
	 * Returns a copy of the entries strictly before cert. A cert at index 0 gives an empty path,
	 * and a cert that is not found gives null.
	 */
	public NetSignCertPath subPath(X509Certificate cert) {
		NetSignX509Certificate nscert = NetSignX509Certificate.getInstance(cert);
		int i = path.indexOf(nscert);
		if(i > -1) {
			return new NetSignCertPath(path.subList(0,i));
		}
		return null;
	}
	
	/**
	 * Throws IndexOutOfBoundsException when pos is negative or pos + length exceeds size().
	 */
	public NetSignCertPath subPath(int pos, int length) {
		return new NetSignCertPath(path.subList(pos, pos + length));
	}
	
	public int indexOf(X509Certificate cert) {
		NetSignX509Certificate nscert = NetSignX509Certificate.getInstance(cert);
		return path.indexOf(nscert);
	}
	
	/**
	 * Finds the first entry issued by issuerDN, that is, the child of the certificate with that
	 * subject. Returns -1 if there is none.
	 */
	public int whoisChild(Principal issuerDN) {
		int size = size();
		NetSignX509Certificate nscert; 
		for(int i=0; i<size; i++) {
			nscert = (NetSignX509Certificate)path.get(i);
			if(nscert.getIssuerDN().equals(issuerDN))
				return i;
		}
		return -1;
	}
	
	/**
	 * 从level位置起，找出第一个签发者与issuerDN中某项相同的证书，返回{issuerDN下标, 证书位置}
	 */
	public int[] mostCloseIssuer(String[] issuerDN, int level) {
		int size = size();
		NetSignX509Certificate nscert;
		String issuer;
		// Only the certificate's issuer is trimmed, so the issuerDN entries must already be
		// trimmed. Example: issuerDN = {A, B} and level 1 with path[1]'s trimmed issuer equal to B
		// returns {1, 1}.
		for(int i = level; i < size; i++) {
			nscert = (NetSignX509Certificate)path.get(i);
			issuer = nscert.getIssuerDNStr();
			issuer = CertificateUtil.trimDN(issuer);
			int length = issuerDN.length;
			for(int j = 0; j < length; j++) {
				if(issuer.equals(issuerDN[j]))
					return new int[]{j, i};
			}
		}
		return null;
	}
	
	/**
	 * Compares the raw issuer strings, with no trimming, unlike mostCloseIssuer.
	 */
	public int whoisChild(String issuerDN) {
		int size = size();
		NetSignX509Certificate nscert;
		for(int i=0; i<size; i++) {
			nscert = (NetSignX509Certificate)path.get(i);
			if(nscert.getIssuerDNStr().equals(issuerDN))
				return i;
		}
		return -1;
	}
	
	public void checkValidity() throws CertificateNotYetValidException, CertificateExpiredException {
		// size counts down, so entries are checked from last to first against the current time,
		// and the first failure propagates.
		for(int i=0,size=size(); i<size; size--) {
			((NetSignX509Certificate)path.get(size - 1)).checkValidity();
		}
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("NetSignCertPath ");
		if(path != null) {
			buf.append("size:" + path.size()).append("\n");
			int size = path.size();
			for(int i=0;i<size;i++) {
				buf.append(get(i).getSubjectDN().getName() + "\n");
			}
		}
		return buf.toString();
	}
	
	/**
	 * Paths are equal when they have the same length and equal X509Certificate objects at every
	 * index.
	 */
	public boolean equals(Object anObj){
		if(anObj == null) return false;
		if(anObj instanceof NetSignCertPath) {
			NetSignCertPath nspath = (NetSignCertPath)anObj;
			if(this == nspath) return true;
			if(size() == nspath.size()) {
				for(int i=0,size=size();i<size;i++) {
					if(!get(i).equals(nspath.get(i)))
						return false;
				}
				return true;
			}
				
		}
		return false;
	}
}
