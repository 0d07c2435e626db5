/*
 * Keeps the revoked serial numbers of an X.509 CRL, its next-update time and the source file's
 * modification time, load time and path. getInstance parses a CRL file, retrying once, and
 * isNewFile compares modification times to detect a changed file. addCRL merges further CRLs, and
 * isRevoked looks up a certificate's serial number by binary search.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.jce.provider.X509CRLObjectFX;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class NetSignX509CRL {
	/**
	 * isRevoked uses binary search, which is reliable only while ids is ascending. addCRL appends
	 * without sorting, so sort() must run before lookups.
	 */
	private BigInteger[] ids = new BigInteger[0];
	/**
	 * Epoch milliseconds. It stays 0 when not set, which makes checkValidity return false.
	 */
	private long nextUpdate;
	
	private long fileModify, lastLoadTime, lastCheckTime;
	private String file;
	
	public long getLastCheckTime() {
		return lastCheckTime;
	}

	public void setLastCheckTime(long lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}

	public long getLastLoadTime() {
		return lastLoadTime;
	}

	public void setLastLoadTime(long lastLoadTime) {
		this.lastLoadTime = lastLoadTime;
	}

	public void setFileName(String file) {
		this.file = file;
	}
	
	public String getFileName() {
		return this.file;
	}
	
	public void setFileModify(long time) {
		this.fileModify = time;
	}
	
	/**
	 * File.lastModified returns 0 for a missing file, so a missing file reads as new unless the
	 * stored time is also 0.
	 */
	public boolean isNewFile(File file) {
		if(this.fileModify != file.lastModified()) {
			return true;
		}
		return false;
	}
	
	public boolean isNewFile(String file) {
		File f = new File(file);
		if(this.fileModify != f.lastModified()) {
			return true;
		}
		return false;
	}
	
	public void addCRL(X509CRL crl) {
		try {
			// getRevokedCertificates returns null when the CRL lists no entries. The resulting
			// exception is swallowed and ids is left unchanged.
			Object[] os = crl.getRevokedCertificates().toArray();
			BigInteger[] certSN = new BigInteger[os.length];
			for(int i=0,length = os.length;i<length;i++) {
				certSN[i] = ((X509CRLEntry)os[i]).getSerialNumber();
			}
			BigInteger[] idTmp = new BigInteger[ids.length + os.length];
			System.arraycopy(ids, 0, idTmp, 0, ids.length);
			System.arraycopy(certSN, 0, idTmp, ids.length, certSN.length);
			ids = idTmp;
		} catch(Exception e) {
			
		}
	}
	
	public void addCRL(File f, CertificateFactory crlFact) throws Exception {
		X509CRL crl = genCRL(f, crlFact);
		if(crl != null) {
			addCRL(crl);
		}
	}
	
	public boolean checkValidity() {
		// The CRL counts as current up to and including its nextUpdate instant.
		if(nextUpdate >= System.currentTimeMillis()) {
			return true;
		}
		return false;
	}
	
	public void sort() {
		Arrays.sort(ids);
	}
	
	private static X509CRL genCRL(File f, CertificateFactory crlFact) throws Exception {
		FileInputStream fis = null;
		X509CRL x509crl = null;
		try {
			fis = new FileInputStream(f);
			
			try {
				x509crl = (X509CRL)crlFact.generateCRL(fis);
			} catch(Exception e) {
				// 首次解析失败时稍候重新读取文件再试一次
				try {
					if(fis != null)
						fis.close();
				} catch(Exception e1) {}
				// If the first parse fails, the stream is reopened after 10 ms and parsed once
				// more. A second failure propagates to the caller.
				Thread.sleep(10);
				fis = new FileInputStream(f);
				x509crl = (X509CRL)crlFact.generateCRL(fis);
			}
		} finally {
			try {
				if(fis != null)
					fis.close();
			} catch(Exception e) {}
		}
		return x509crl;
	}

	public static NetSignX509CRL getInstance(File f, CertificateFactory crlFact) throws Exception {
		NetSignX509CRL crl = null;
		try { 
			X509CRL x509crl = genCRL(f, crlFact);
			if(x509crl == null)
				return null;
			crl = getInstance(x509crl);
			crl.setFileModify(f.lastModified());
			crl.setFileName(f.getAbsolutePath());
			crl.setLastLoadTime(System.currentTimeMillis());
			x509crl = null;
		} catch(Exception e) {
			throw e;
		}
		return crl;
	}
	
	/**
	 * @param crl 须为X509CRLObjectFX实例
	 * @return 含吊销序列号和下次更新时间的对象
	 */
	public static NetSignX509CRL getInstance(X509CRL crl) {
		NetSignX509CRL nscrl = new NetSignX509CRL();
		try {
			if(crl != null) {
				// The CRL must be an X509CRLObjectFX. Any other type throws ClassCastException,
				// which is logged, and an empty object is returned.
				nscrl.ids = ((X509CRLObjectFX)(Object)crl).getRevokedSN();
				if(nscrl.ids == null)
					nscrl.ids = new BigInteger[0];	
				// A CRL without nextUpdate throws here after ids has been set. The exception is
				// logged and nextUpdate stays 0.
				nscrl.nextUpdate = crl.getNextUpdate().getTime();
			}
		} catch(Exception e) {
			ConsoleLogger.logException(e);
		}
		return nscrl;
	}
	
	public boolean isRevoked(X509Certificate cert) {
		// binarySearch returns a negative insertion point when the serial is absent.
		if(Arrays.binarySearch(ids, cert.getSerialNumber()) > -1) {
			return true;
		}
		return false;
	}
	
	public int size() {
		return ids == null ? 0 : ids.length;
	}
	
	void write(OutputStream out) {
		if(ids != null) {
			for(int i=0,length=ids.length;i<length;i++) {
				try {
					// One decimal serial number per line, indented by two tabs. A failed write is
					// logged and the loop continues.
					out.write(("\t\t" + ids[i].toString() + "\n").getBytes());
				} catch(Exception e) {
					ConsoleLogger.logException(e);
				}
			}
		}
	}
}
