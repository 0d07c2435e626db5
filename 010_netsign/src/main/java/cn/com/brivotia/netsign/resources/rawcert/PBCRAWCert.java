/*
 * Holds one bank's certificate record. It combines bank metadata parsed from a '|' separated
 * detail line, an X.509 certificate with values derived from it, and .cer files named after the
 * bank ID or subject DN under a directory path. load reads path, detail and an optional
 * certificate object from Properties. The detail is parsed first because its bank ID and DN choose
 * which files loadCert tries, and initCert then fills the derived fields. describe writes the
 * layout that parseDetail reads, so the two must change together.
 */
package cn.com.brivotia.netsign.resources.rawcert;

import cn.com.brivotia.asn1.x509.X509Extensions;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.frame.util.CertificateUtil;
import cn.com.brivotia.netsign.frame.util.PBCUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.resources.ResourceException;
import cn.com.brivotia.oscca.sm2.SM2Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class PBCRAWCert implements PBCRAWCertResource, Serializable {

	/**
	 * Property keys read by load; the x509cert entry holds a certificate object rather than a
	 * string.
	 */
	public static String KEY_PATH = "path";

	public static String KEY_DETAIL = "detail";

	public static String KEY_X509CERTIFICATE = "x509cert";

	private String fileName;

	private String certDN;

	private String turnedCertDN;

	private String issuerDN;

	private String serialNumber;

	private long notBefore;

	private long notAfter;

	/**
	 * Transient, so after deserialization both the key and the certificate are null until load or
	 * setCert runs again, while certEncode and the derived strings are serialized.
	 */
	private transient PublicKey pubk = null;

	private transient X509Certificate cert = null;

	private ArrayList crldp = null;

	private byte[] digest = null;

	private String bankName;

	private String bankID;

	private byte[] certEncode = null;

	private boolean inBlack = false;

	/**
	 * Update time strings, appended by addModifyTime and parseDetail and sorted only in describe's
	 * output.
	 */
	private ArrayList updateTimes = new ArrayList();

	private String path;

	private String bankCatalog;

	private String bankType;

	private String pbcCode;

	private String ccpc;

	private String drecCode;

	private String agentSettBank;

	private String suprList;

	private String sbstitnbk;

	private String debtorCity;

	private String sysCode;

	private String tel;

	private String effectDate;

	private String expDate;

	/**
	 * Two records are equal when both bankID and certDN match, counting two nulls as equal and one
	 * null as unequal; all other fields are ignored.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (o instanceof PBCRAWCert) {
			PBCRAWCert cert = (PBCRAWCert) o;
			if (bankID != cert.bankID)
				if (bankID == null || cert.bankID == null)
					return false;
			if (bankID != null && !bankID.equals(cert.bankID))
				return false;
			if (certDN != cert.certDN)
				if (certDN == null || cert.certDN == null)
					return false;
			if (certDN != null && !certDN.equals(cert.certDN))
				return false;
			return true;
		}
		return false;
	}

	public void load(Properties ps) {

		// path is set before parseDetail because parseDetail builds fileName from it.
		path = ps.getProperty(KEY_PATH);
		String detail = ps.getProperty(KEY_DETAIL);

		if (detail != null && !detail.equals(""))
			parseDetail(detail);

		// A certificate supplied in the properties wins; the file lookup runs only when it is
		// absent, and initCert runs only when either source yields a certificate.
		cert = (X509Certificate) ps.get(KEY_X509CERTIFICATE);

		if (cert == null)
			cert = loadCert();
		if (cert != null)
			initCert();

	}

	/**
	 * Tries three names under path in order and returns the first file that exists: bankID.cer,
	 * then the bank ID reread as hex and rewritten by biginter2HexString, then certDN.cer. Returns
	 * null when none exists; a null path becomes the text "null" through String.valueOf.
	 */
	private X509Certificate loadCert() {
		String fnbankid = new StringBuffer(String.valueOf(path)).append("/").append(bankID)
				.append(".cer").toString();
		if (new File(fnbankid).exists()) {
			return CertificateUtil.generateCertificate(fnbankid);
		}
		// Any failure here, such as a bank ID that is not valid hex, is swallowed so the DN lookup
		// still runs.
		try {
			String fnByBankid = new StringBuffer(String.valueOf(path)).append("/").append(
					ProcessUtil.biginter2HexString(new BigInteger(bankID, 16)))
					.append(".cer").toString();
			if (new File(fnByBankid).exists()) {
				return CertificateUtil.generateCertificate(fnByBankid);
			}
		} catch (Exception e) {

		}
		String fnByDN = new StringBuffer(String.valueOf(path)).append("/").append(certDN)
				.append(".cer").toString();
		if (new File(fnByDN).exists()) {
			return CertificateUtil.generateCertificate(fnByDN);
		}
		return null;
	}

	/**
	 * Derives the cached fields from cert; bankID comes from the DN only when parseDetail left it
	 * empty. A failure to encode, read CRL points or digest leaves that field at its previous
	 * value without stopping the later steps.
	 */
	private void initCert() {
		certDN = cert.getSubjectDN().getName();
		certDN = CryptoUtil.trimDN(certDN);
		if (bankID == null || "".equals(bankID))
			bankID = PBCUtil.getBankID(certDN);
		turnedCertDN = CryptoUtil.turnDN(certDN);
		issuerDN = cert.getIssuerDN().getName();
		issuerDN = CryptoUtil.trimDN(issuerDN);
		// Serial number as lowercase hex without leading zeros; for example, 255 gives "ff".
		serialNumber = (cert.getSerialNumber()).toString(16);
		notAfter = cert.getNotAfter().getTime();
		notBefore = cert.getNotBefore().getTime();
		try {
			certEncode = cert.getEncoded();
		} catch (CertificateEncodingException e1) {

		}
		try {
			crldp = CryptoUtil.getcrldp(cert
					.getExtensionValue(X509Extensions.CRLDistributionPoints
							.getId()));
		} catch (IOException e) {

		}
		try {
			// SHA-1 over the to-be-signed part only, so the digest does not depend on the
			// signature bytes.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			digest = md.digest(cert.getTBSCertificate());
		} catch (Exception e) {

		}
		try {
			pubk = cert.getPublicKey();
		} catch (Exception e) {
			// When the standard certificate cannot give its public key, cert is replaced by an
			// SM2Certificate wrapper and the key is read from that.
			try {
				cert = new SM2Certificate(cert, cert.getEncoded(), cert
						.getTBSCertificate());
				pubk = cert.getPublicKey();
			} catch (CertificateEncodingException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Parses the layout describe writes. Example: "N|0102|true|CN=a|[t1|t2]|" followed by 13
	 * fields gives fzo as the text after the last "]|" and certInfo as "N|0102|true|CN=a|[t1|t2".
	 */
	public void parseDetail(String detail) {
		if (detail == null || detail.equals(""))
			return;
		String fzo = null;
		String certInfo = null;
		if (detail.contains("]|")) {
			int dateIndex = detail.lastIndexOf("]");
			fzo = detail.substring(dateIndex + 2);
			certInfo = detail.substring(0, dateIndex);
		} else {
			certInfo = detail;
		}
		String[] pieces = certInfo.split("\\|");
		// At least three fields are required; with fewer, these index reads throw.
		bankName = pieces[0];
		bankID = pieces[1];
		// An empty flag means false; otherwise only a case-insensitive "true" gives true.
		inBlack = pieces[2].equals("") ? false : Boolean
				.parseBoolean(pieces[2]);
		if (pieces.length > 3) {
			if (pieces[3] != null && !pieces[3].equals("")) {
				// fileName is built from the current path; an empty DN field leaves certDN and
				// fileName unchanged.
				certDN = pieces[3];
				fileName = new StringBuffer(String.valueOf(path)).append("/").append(certDN)
						.append(".cer").toString();
			}
			// Every field from the fifth on is an update time; stripping brackets turns "[t1" and
			// "t2" into t1 and t2.
			if (pieces.length > 4 && !pieces[4].equals("")) {
				for (int i = 4; i < pieces.length; i++) {
					pieces[i] = pieces[i].replaceAll("\\[", "");
					pieces[i] = pieces[i].replaceAll("\\]", "");
					addModifyTime(pieces[i]);
				}
			}
		}

		// the extra bank information consists of 13 '|'-separated fields
		if (fzo != null && fzo.split("\\|", -1).length == 13) {
			// The -1 limit keeps trailing empty fields, so a row ending in blanks still has 13
			// entries; any other count skips this block, and all 13 fields keep their earlier
			// values.
			String[] row = fzo.split("\\|", -1);
			bankCatalog = row[0];
			bankType = row[1];
			pbcCode = row[2];
			ccpc = row[3];
			drecCode = row[4];
			agentSettBank = row[5];
			suprList = row[6];
			sbstitnbk = row[7];
			debtorCity = row[8];
			sysCode = row[9];
			tel = row[10];
			effectDate = row[11];
			expDate = row[12];
		}

	}

	/**
	 * Reruns load on the same object, so parsed update times are appended to the existing list
	 * rather than replacing it.
	 */
	public void reload(Properties ps) {
		load(ps);
	}

	/**
	 * Orders by bank name, with a null name sorting as the empty string; a null argument gives
	 * Integer.MAX_VALUE, and any other type throws ClassCastException.
	 */
	public int compareTo(Object o) {
		if (o == null)
			return Integer.MAX_VALUE;
		else if (o instanceof PBCRAWCert) {
			PBCRAWCert bi = (PBCRAWCert) o;
			String bnO = bi.getBankName();
			bnO = bnO == null ? "" : bnO;
			String thisBN = bankName == null ? "" : bankName;
			return thisBN.compareTo(bnO);
		} else {
			throw new ClassCastException();
		}
	}

	/**
	 * Writes the DER encoding of cert. Returns false when there is no certificate or no path to
	 * form a name. Otherwise fileName defaults to path/bankID.cer and is kept for later calls.
	 * Write failures are logged and rethrown as ResourceException.
	 */
	public boolean save() throws ResourceException {
		if (cert == null)
			return false;
		if (fileName == null) {
			if (path == null)
				return false;
			fileName = new StringBuffer(String.valueOf(path)).append("/").append(bankID)
					.append(".cer").toString();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			out.write(cert.getEncoded());
			out.flush();
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			throw new ResourceException(e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * When fileName is unset, it becomes path/certDN.cer, and a second candidate named from the
	 * certificate's serial number is formed, which requires cert to be non-null. The first
	 * candidate that exists is deleted, and true is returned even when neither exists.
	 */
	public boolean delete() throws ResourceException {
		String fnByBankid = null;
		if (fileName == null) {
			if (path == null)
				return false;
			fileName = new StringBuffer(String.valueOf(path)).append("/").append(getCertDN())
					.append(".cer").toString();
			fnByBankid = new StringBuffer(String.valueOf(path))
					.append("/")
					.append(
							ProcessUtil.biginter2HexString(cert
									.getSerialNumber())).append(".cer")
					.toString();
		}
		File f = new File(fileName);
		if (f.exists()) {
			try {
				f.delete();
				return true;
			} catch (Exception e) {
				ConsoleLogger.logException(e);
				throw new ResourceException(e);
			}
		}
		if (fnByBankid != null && new File(fnByBankid).exists()) {
			try {
				new File(fnByBankid).delete();
				return true;
			} catch (Exception e) {
				ConsoleLogger.logException(e);
				throw new ResourceException(e);
			}
		}
		return true;
	}

	/**
	 * Copies path/certDN.cer and path/bankID.cer into the deletedCerts subdirectory and then
	 * removes each. A failed copy throws ResourceException before that file is deleted. Returns
	 * true when neither file exists; otherwise it returns true only if every existing file was
	 * deleted.
	 */
	public boolean deleteAndSaveAs() throws ResourceException {
		String fnByDN = new StringBuffer(String.valueOf(path)).append("/").append(getCertDN())
				.append(".cer").toString();
		boolean deleted = true;
		File f = new File(fnByDN);
		if (f.exists()) {

			String fileNamebak = new StringBuffer(String.valueOf(path)).append("/deletedCerts/")
					.append(getCertDN()).append(".cer").toString();
			FileInputStream fi = null;
			FileOutputStream fo = null;
			FileChannel in = null;
			FileChannel out = null;
			try {
				fi = new FileInputStream(f);
				fo = new FileOutputStream(fileNamebak);
				in = fi.getChannel();
				out = fo.getChannel();
				// FileOutputStream truncates any earlier backup of the same name, and transferTo
				// copies the whole source through the channels.
				in.transferTo(0, in.size(), out);
			} catch (Exception e) {
				ConsoleLogger.logException(e);
				throw new ResourceException(e);
			} finally {
				try {
					if (fi != null)
						fi.close();
					if (fo != null)
						fo.close();
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			deleted = f.delete();
		}
		String fnBankid = new StringBuffer(String.valueOf(path)).append("/").append(bankID)
				.append(".cer").toString();
		File f2 = new File(fnBankid);
		if (f2.exists()) {
			String fileNamebak = new StringBuffer(String.valueOf(path)).append("/deletedCerts/")
					.append(bankID).append(".cer").toString();
			FileInputStream fi = null;
			FileOutputStream fo = null;
			FileChannel in = null;
			FileChannel out = null;
			try {
				fi = new FileInputStream(f2);
				fo = new FileOutputStream(fileNamebak);
				in = fi.getChannel();
				out = fo.getChannel();
				in.transferTo(0, in.size(), out);
			} catch (Exception e) {
				ConsoleLogger.logException(e);
				throw new ResourceException(e);
			} finally {
				try {
					if (fi != null)
						fi.close();
					if (fo != null)
						fo.close();
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// f2.delete() is evaluated first, so the second file is removed even when the first
			// delete failed.
			deleted = f2.delete() && deleted;
		}
		return deleted;
	}

	/**
	 * Builds the detail line: name|id|flag|DN, then the sorted times as "|[t1|t2", then "]|" and
	 * the 13 extra fields, with nulls written as empty strings. With no times the output is
	 * "N|01|false|CN=a]|...", which parseDetail still splits at "]|".
	 */
	public String describe() {
		StringBuffer buf = new StringBuffer();
		buf.append(bankName == null ? "" : bankName).append("|");
		buf.append(bankID == null ? "" : bankID).append("|");
		buf.append(inBlack).append("|");
		buf.append(certDN == null ? "" : certDN);
		String[] times = (String[]) updateTimes.toArray(new String[0]);
		// Sorting Strings that include a null throws NullPointerException, which sends control to
		// the filtering below.
		try {
			Arrays.sort(times);
		} catch (NullPointerException exception) {
			// drop null entries and sort again
			String[] tmp = new String[times.length];
			int j = 0;
			for (int i = 0; i < times.length; i++) {
				if (times[i] != null) {
					tmp[j] = times[i];
					j++;
				}
			}
			String[] tmp2 = new String[j];
			System.arraycopy(tmp, 0, tmp2, 0, j);
			times = tmp2;
			Arrays.sort(times);
		}

		for (int i = 0, length = times.length; i < length; i++) {
			buf.append("|");
			if (i == 0)
				buf.append("[");
			buf.append(times[i]);
		}
		buf.append("]|");
		buf.append(bankCatalog == null ? "" : bankCatalog).append("|");
		buf.append(bankType == null ? "" : bankType).append("|");
		buf.append(pbcCode == null ? "" : pbcCode).append("|");
		buf.append(ccpc == null ? "" : ccpc).append("|");
		buf.append(drecCode == null ? "" : drecCode).append("|");
		buf.append(agentSettBank == null ? "" : agentSettBank).append("|");
		buf.append(suprList == null ? "" : suprList).append("|");
		buf.append(sbstitnbk == null ? "" : sbstitnbk).append("|");
		buf.append(debtorCity == null ? "" : debtorCity).append("|");
		buf.append(sysCode == null ? "" : sysCode).append("|");
		buf.append(tel == null ? "" : tel).append("|");
		buf.append(effectDate == null ? "" : effectDate).append("|");
		buf.append(expDate == null ? "" : expDate);

		return buf.toString();
	}

	/**
	 * Resets the certificate, every value derived from it and the 13 extra fields, while keeping
	 * bankName, bankID, inBlack, path and the update times.
	 */
	public void clearCertificateInfo() {
		this.cert = null;
		this.fileName = null;
		this.certDN = null;
		this.turnedCertDN = null;
		this.issuerDN = null;
		this.serialNumber = null;
		this.notBefore = 0;
		this.notAfter = 0;
		this.pubk = null;
		this.crldp = null;
		this.digest = null;
		this.certEncode = null;

		this.bankCatalog = null;
		this.bankType = null;
		this.pbcCode = null;
		this.ccpc = null;
		this.drecCode = null;
		this.agentSettBank = null;
		this.suprList = null;
		this.sbstitnbk = null;
		this.debtorCity = null;
		this.sysCode = null;
		this.tel = null;
		this.effectDate = null;
		this.expDate = null;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCertDN() {
		return certDN;
	}

	public void setCertDN(String certDN) {
		this.certDN = certDN;
	}

	public String getTurnedCertDN() {
		return turnedCertDN;
	}

	public void setTurnedCertDN(String turnedCertDN) {
		this.turnedCertDN = turnedCertDN;
	}

	public String getIssuerDN() {
		return issuerDN;
	}

	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * Returns the millisecond value as decimal text; getNotBeforeLong gives the raw number.
	 */
	public String getNotBefore() {
		return new StringBuffer(String.valueOf(notBefore)).toString();
	}

	public long getNotBeforeLong() {
		return notBefore;
	}

	public void setNotBefore(long notBefore) {
		this.notBefore = notBefore;
	}

	public String getNotAfter() {
		return new StringBuffer(String.valueOf(notAfter)).toString();
	}

	public long getNotAfterLong() {
		return notAfter;
	}

	public void setNotAfter(long notAfter) {
		this.notAfter = notAfter;
	}

	public PublicKey getPublicKey() {
		return pubk;
	}

	public void setPublicKey(PublicKey pubk) {
		this.pubk = pubk;
	}

	public X509Certificate getCert() {
		return cert;
	}

	/**
	 * A non-null certificate recomputes the derived fields through initCert; null leaves the
	 * previous derived values in place.
	 */
	public void setCert(X509Certificate cert) {
		this.cert = cert;
		if (cert != null)
			initCert();
	}

	public ArrayList getCrldp() {
		return crldp;
	}

	public void setCrldp(ArrayList crldp) {
		this.crldp = crldp;
	}

	public byte[] getDigest() {
		return digest;
	}

	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	/**
	 * Bank code and bank ID are the same field.
	 */
	public String getBankCode() {
		return bankID;
	}

	public void setBankCode(String bankCode) {
		this.bankID = bankCode;
	}

	public byte[] getCertEncoded() {
		return certEncode;
	}

	public void setCertEncoded(byte[] certEncode) {
		this.certEncode = certEncode;
	}

	public boolean isInBlackList() {
		return inBlack;
	}

	public void setBlackList(boolean inBlack) {
		this.inBlack = inBlack;
	}

	/**
	 * Returns the live list, so callers' changes show up in describe.
	 */
	public List getModifyTimes() {
		return updateTimes;
	}

	public void setUpdateTimes(ArrayList updateTimes) {
		this.updateTimes = updateTimes;
	}

	/**
	 * Appends PBCUtil.getDate() formatted as yyyy-MM-dd HH:mm:ss; the fixed-width text makes
	 * describe's string sort chronological.
	 */
	public void addModifyTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		updateTimes.add(dateFormat.format(PBCUtil.getDate()));
	}

	public void addModifyTime(String time) {
		updateTimes.add(time);
	}

	public String getBankCatalog() {
		return bankCatalog;
	}

	public void setBankCatalog(String bankCatalog) {
		this.bankCatalog = bankCatalog;
	}

	public String getBankType() {
		return bankType;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public String getPbcCode() {
		return pbcCode;
	}

	public void setPbcCode(String pbcCode) {
		this.pbcCode = pbcCode;
	}

	public String getCcpc() {
		return ccpc;
	}

	public void setCcpc(String ccpc) {
		this.ccpc = ccpc;
	}

	public String getDrecCode() {
		return drecCode;
	}

	public void setDrecCode(String drecCode) {
		this.drecCode = drecCode;
	}

	public String getAgentSettBank() {
		return agentSettBank;
	}

	public void setAgentSettBank(String agentSettBank) {
		this.agentSettBank = agentSettBank;
	}

	public String getSuprList() {
		return suprList;
	}

	public void setSuprList(String suprList) {
		this.suprList = suprList;
	}

	public String getSbstitnbk() {
		return sbstitnbk;
	}

	public void setSbstitnbk(String sbstitnbk) {
		this.sbstitnbk = sbstitnbk;
	}

	public String getDebtorCity() {
		return debtorCity;
	}

	public void setDebtorCity(String debtorCity) {
		this.debtorCity = debtorCity;
	}

	public String getSysCode() {
		return sysCode;
	}

	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEffectDate() {
		return effectDate;
	}

	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

}
