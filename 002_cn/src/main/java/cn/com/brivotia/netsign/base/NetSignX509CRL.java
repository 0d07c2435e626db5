/*
 * Reduces an X.509 CRL to an array of revoked serial numbers plus its next-update time, so that
 * revocation checks become binary searches. It also records the source file path, the file's
 * modification time and load or check times, which callers can use to decide when to reload.
 */
package cn.com.brivotia.netsign.base;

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
import java.util.Set;

public class NetSignX509CRL {
	
	/**
	 * isRevoked binary-searches this array, so it must be sorted whenever a lookup happens.
	 */
	private BigInteger[] ids = new BigInteger[0];
	private long nextUpdate;
	private long fileModify;
	private String file;
	private long lastLoadTime;
	private long lastCheckTime;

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
	 * Compares the stored modification time with the file's current one. Any difference, including
	 * a missing file (lastModified 0), counts as new.
	 */
	public boolean isNewFile(File file) {
		return fileModify!=file.lastModified();
	}

	public boolean isNewFile(String file) {
		File f = new File(file);
		return fileModify!=f.lastModified();
	}

	/**
	 * Appends the CRL's serials after the existing ones without sorting them, so sort() must be
	 * called before isRevoked. Any failure, such as a CRL with no revoked entries, leaves ids
	 * unchanged.
	 */
	public void addCRL(X509CRL crl) {
      	try {
       
			Object[] os = crl.getRevokedCertificates().toArray();

			BigInteger[] certSN = new BigInteger[os.length];
			
			for(int i=0,length=os.length;i<length;i++) {
				certSN[i] = ((X509CRLEntry)os[i]).getSerialNumber();
			}
		
			BigInteger[] idTmp = new BigInteger[ids.length+os.length];
			System.arraycopy(ids,0,idTmp,0,ids.length);
			System.arraycopy(certSN,0,idTmp,ids.length,certSN.length);
		
			ids = idTmp;
		} catch (Exception e) {
		}
	}
	
	public void addCRL(File f,CertificateFactory crlFact) throws Exception{
		X509CRL crl = genCRL(f,crlFact);
		if(crl != null) {
			addCRL(crl);
		}
	}
	
	/**
	 * True while the current time has not passed nextUpdate. It stays false when nextUpdate was
	 * never set, because it is then 0.
	 */
	public boolean checkValidity() {
		return nextUpdate>=System.currentTimeMillis();
	}

	public void sort() {
		Arrays.sort(ids);
	}
	
	/**
	 * If the first parse fails, the stream is closed and, after a 10 ms pause, the file is
	 * reopened and parsed once more. A second failure propagates to the caller.
	 */
	private static X509CRL genCRL(File f,CertificateFactory crlFact) throws Exception{
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			X509CRL x509crl = null;
			try {
				x509crl = (X509CRL)crlFact.generateCRL(fis);
			} catch (Exception e1) {
				try{
					if(fis!=null) fis.close();
				}catch(Exception e){}
				Thread.sleep(10L);
				fis = new FileInputStream(f);
				x509crl = (X509CRL)crlFact.generateCRL(fis);
			}
			return x509crl;
		} finally {
			try{
				if(fis!=null) fis.close();
			}catch(Exception e){}
		}
	
	}
	
	public static NetSignX509CRL getInstance(File f,CertificateFactory crlFact) throws Exception{
		try {
			X509CRL x509crl = genCRL(f,crlFact);
			if(x509crl==null) {
				return null;
			} else {
				NetSignX509CRL crl = NetSignX509CRL.getInstance(x509crl);
				crl.setFileModify(f.lastModified());
				crl.setFileName(f.getAbsolutePath());
				crl.setLastLoadTime(System.currentTimeMillis());
				return crl;
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Returns an instance even when crl is null or parsing throws. In that case ids stays empty
	 * and nextUpdate stays 0, so the list reports no revocations and an expired validity.
	 */
	public static NetSignX509CRL getInstance(X509CRL crl){
		NetSignX509CRL nscrl = new NetSignX509CRL();
		try {
       	
			if(crl!=null) {
				Set crls = crl.getRevokedCertificates();
				
				if(crls!=null) {
					nscrl.ids = new BigInteger[crls.size()];
					
					Object[] os = crls.toArray();
					crls = null;
					int size = os.length; 
					for(int i=0;i<size;i++) {
						nscrl.ids[i] = ((X509CRLEntry)os[i]).getSerialNumber();
						os[i] = null;
					}
					os = null;
					Arrays.sort(nscrl.ids); 
				} else {
					nscrl.ids = new BigInteger[0];
				}
				
				// If the CRL has no next-update date, this throws. The exception is logged, the
				// serials already loaded are kept, and nextUpdate stays 0.
				nscrl.nextUpdate = crl.getNextUpdate().getTime();
			}
		} catch (Exception e) {
			ConsoleLogger.logException(e);
		}
		return nscrl;
	}
	
	/**
	 * Arrays.binarySearch returns a non-negative index only when the serial is present, so any
	 * result above -1 means the certificate is revoked.
	 */
	public boolean isRevoked(X509Certificate cert) {
		return Arrays.binarySearch(ids,cert.getSerialNumber())>-1;
	}
	
	public int size() {
		return ids==null?0:ids.length;
	}
	
	/**
	 * Writes one serial per line, indented by two tabs. A failed write is logged, and writing
	 * continues with the next serial.
	 */
	void write(OutputStream out) {
		if(ids!=null) {
			for(int i=0,length=ids.length;i<length;i++) {
				try {
					out.write(("\t\t"+ids[i].toString()+"\n").getBytes());
				} catch (Exception e) {
					ConsoleLogger.logException(e);
				}
			}
		}
	}
}
