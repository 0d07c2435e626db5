/*
 * Holds one bank certificate record: bank attributes read from a pipe-delimited detail string plus
 * fields derived from an X.509 certificate, and keeps the matching .cer file on disk. load takes
 * the directory, detail text and an optional certificate object from Properties, parses the
 * detail, and builds the certificate from the derived file name when none was given. initCert then
 * fills the DN, serial, validity, digest and key fields from the certificate. describe writes back
 * the same detail layout that parseDetail reads, and save, delete and deleteAndSaveAs work on the
 * file at path/certDN.cer.
 */
package cn.com.brivotia.netsign.resources.rawcert;

import cn.com.brivotia.asn1.x509.X509Extensions;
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
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class PBCRAWCert implements PBCRAWCertResource, Serializable {
	/**
	 * Property keys read by load: the certificate directory, the pipe-delimited detail text, and
	 * an already-built X509Certificate object stored under this key.
	 */
	public static String KEY_PATH = "path";
	public static String KEY_DETAIL = "detail";
	public static String KEY_X509CERTIFICATE ="x509cert";
	
	private  String path;
	private String fileName;
	private  String certDN;
	private  String  turnedCertDN;
	private  String  issuerDN;
	private  String  serialNumber;
	private  long  notBefore;
	private  long  notAfter;
	/**
	 * The key and certificate are transient, so after deserialization they are null while
	 * certEncode and the other derived values remain.
	 */
	private  transient PublicKey pubk=null;
	private  transient  X509Certificate  cert=null;
	private  ArrayList crldp=null;
	private  byte[]  digest=null;
	
	private  String  bankName;   //银行名称
	private  String  bankID;    //清算行行号
	private  byte[] certEncode = null; 
	private  boolean inBlack = false;
    /**
     * Update timestamps as strings; describe sorts a copy, so insertion order here does not affect
     * the output.
     */
    private ArrayList updateTimes=new ArrayList(); //更新时间列表
    private String drecCode;
    
    public PBCRAWCert(){}
	
	
    
    /**
     * bankID and certDN are compared in the same way: both null passes, exactly one null fails,
     * and otherwise the strings must be equal. bankName and the other fields play no part.
     */
    public boolean equals(Object obj){
	    if (this == obj) return true;
	    if (obj == null) return false;
	    if (obj instanceof PBCRAWCert) {
	    	PBCRAWCert bi = (PBCRAWCert) obj;
	        if ((this.bankID == bi.bankID ||
	                (this.bankID != null && bi.bankID != null)))
	        {
	            if (this.bankID != null && !this.bankID.equals(bi.bankID)) {
	                return false;
	            }
	        } else
	        {
	            return false;
	        }
	        if ((this.certDN == bi.certDN ||
	                (this.certDN != null && bi.certDN != null)))
	        {
	            if (this.certDN != null && !this.certDN.equals(bi.certDN)) {
	                return false;
	            }
	        } else
	        {
	            return false;
	        }
	        return true;
	    } else
	    {
	        return false;
	    }
    }
	private String bankCatalog;       //所属系统
	private String bankType ;		
	private String pbcCode;         //中国银行编码
	private String ccpc;
	private String agentSettBank;      //代理清算行行号
	private String suprList;           //请求所属
	private String sbstitnbk;          //替代银行
	private String debtorCity;         //所属省市
	private String sysCode;            //二级编码
	private String tel;                //联系电话
	private String effectDate;         //生效日期
	private String expDate;            //注销日期 

	
	
    /**
     * path is set before parseDetail runs because parseDetail builds fileName from path and
     * certDN. A certificate passed under KEY_X509CERTIFICATE takes priority over reading the file.
     */
    public void load(Properties ps)  {
		    this.path=ps.getProperty(KEY_PATH);
		
		    String detail=ps.getProperty(KEY_DETAIL);
		    if(detail!=null&&!detail.equals("")){
		       parseDetail(detail);
		    }
		    
		    cert=(X509Certificate)ps.get(KEY_X509CERTIFICATE);
		    if(cert==null&&fileName!=null&&!fileName.equals(""))
		    	cert=CertificateUtil.generateCertificate(fileName);
		    if(cert!=null)initCert();
	}
	
	/**
	 * Derives every cached certificate field. bankID from the detail string is kept, and the DN is
	 * used only when bankID is null or empty. Encoding, CRL distribution point and digest failures
	 * are swallowed, leaving those fields null.
	 */
	private void initCert(){
		
		certDN=cert.getSubjectDN().getName();
		certDN=CryptoUtil.trimDN(certDN);
		if(bankID==null||"".equals(bankID)){
			bankID = PBCUtil.getBankID(certDN);
		}
		turnedCertDN=CryptoUtil.turnDN(certDN);
		issuerDN=cert.getIssuerDN().getName();
		issuerDN=CryptoUtil.trimDN(issuerDN);
		// The serial is stored as lowercase hex with no leading zeros, for example 255 becomes
		// "ff".
		serialNumber=cert.getSerialNumber().toString(16);
		notAfter=cert.getNotAfter().getTime();
		notBefore=cert.getNotBefore().getTime();
		try{
		    certEncode = cert.getEncoded();
		 }catch(CertificateEncodingException strE){
		 } 
		try{
			crldp=CryptoUtil.getcrldp(cert.getExtensionValue(X509Extensions.CRLDistributionPoints.getId()));
		}catch(IOException ioE){
		}
	    try{
			// The digest covers only the TBS part of the certificate, not its signature.
			MessageDigest md=MessageDigest.getInstance("SHA1");
			digest=md.digest(cert.getTBSCertificate());	
		}catch(Exception sE){
		}
		try{
			pubk=cert.getPublicKey();
		}catch(Exception e){
			// When the standard key decode throws, the certificate is rewrapped as an
			// SM2Certificate and the key is read from that wrapper. The wrapper also replaces the
			// cert field.
			try {
				cert = new SM2Certificate(cert,cert.getEncoded(),cert.getTBSCertificate());
				pubk=cert.getPublicKey();
			} catch (CertificateEncodingException e1) {
				e1.printStackTrace();
			}
		}
	}
     
	/**
	 * Expected layout is bankName|bankID|inBlack|certDN|[t1|t2]|then 13 extra fields. For
	 * "B|123|true|CN=x|[t1|t2]|a|...", the last "]" splits the text. certInfo becomes
	 * "B|123|true|CN=x|[t1|t2" and fzo is the text after "]|".
	 */
	public void parseDetail(String detail){
		if(detail!=null&&!detail.equals("")){
			String certInfo=null;
			String fzo=null;
			if(detail.contains("]|")){
				int dateIndex=detail.lastIndexOf("]");
			    fzo=detail.substring(dateIndex+2);
			    certInfo=detail.substring(0, dateIndex);
			}else{
				certInfo=detail;
			}
			// split drops trailing empty strings, so detail with fewer than three non-trailing
			// pieces makes pieces[2] throw ArrayIndexOutOfBoundsException.
			String[]pieces=certInfo.split("\\|");
			bankName=pieces[0];
			bankID=pieces[1];
			// An empty flag means false. Any text other than "true", ignoring case, also parses as
			// false.
			inBlack=pieces[2].equals("")?false:Boolean.parseBoolean(pieces[2]);
			if(pieces.length>3){
				if(pieces[3]!=null&&!pieces[3].equals("")){
					this.certDN=pieces[3];
					fileName=new StringBuffer(String.valueOf(path)).append("/").append(certDN).append(".cer").toString();
				}
				//parse modify info
				if(pieces.length>4&&!pieces[4].equals("")){
					// Each remaining piece is a timestamp, and its brackets are stripped. In the
					// example, "[t1" and "t2" become "t1" and "t2".
					for(int i=4;i<pieces.length;i++){
						pieces[i]=pieces[i].replaceAll("\\[", "");
						pieces[i]=pieces[i].replaceAll("\\]", "");
						addModifyTime(pieces[i]);
					}
				}
		     }			
			//detail end
			if(fzo!=null){
				//parse fzo
				String[] fo = fzo.split("\\|", -1);
				//bankCatalog|bankType|pbcCode|ccpc|drecCode|agentSettBank|suprList|sbstitnbk
				//|debtorCity|sysCode|tel|effectDate|expDate
				if(fo.length==13){
					bankCatalog=fo[0];
					bankType=fo[1];
					pbcCode=fo[2];
					ccpc=fo[3];
					drecCode=fo[4];
					agentSettBank=fo[5];
					suprList=fo[6];
					sbstitnbk=fo[7];
					debtorCity=fo[8];
					sysCode=fo[9];
					tel=fo[10];
					effectDate=fo[11];
					expDate=fo[12];
				}
			}
		}
	}

	 
	/**
	 * Re-runs load on the same object. Fields missing from the new detail keep their previous
	 * values, and times parsed from the detail are appended to the existing list.
	 */
	public void reload(Properties ps) {
		load(ps);
	}

	
	/**
	 * Orders records only by bankName, with null names treated as "". A null argument ranks this
	 * record as greater.
	 */
	public int compareTo(Object o) {
		if(o==null){
			return Integer.MAX_VALUE;
		}else if(o instanceof PBCRAWCert){
			PBCRAWCert bi=(PBCRAWCert)o;
			String bnO=bi.getBankName();
			bnO=bnO==null?"":bnO;
			String thisBN=(bankName==null?"":bankName);
			int ret=thisBN.compareTo(bnO);
			return ret;
		}else{
			throw new ClassCastException();
		}
	}

	/**
	 * Writes the DER encoding of cert. Without a preset fileName it falls back to path/certDN.cer,
	 * and it returns false when there is no certificate or no path to build that name from.
	 */
	public boolean save() throws ResourceException {
		if(cert==null)return false;
		
		if(fileName==null){
			if(path==null)return false;
			fileName=new StringBuffer(String.valueOf(path)).append("/").append(getCertDN()).append(".cer").toString();
		}	
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(fileName);
			out.write(cert.getEncoded());
			out.flush();
		}catch(Exception e){
			ConsoleLogger.logException(e);
			throw new ResourceException(e);
		}finally{
			try{
				if(out!=null)out.close();
			}catch(Exception ig){
			}
		}
		return true;
	}
	
	/**
	 * Returns true both when the file was removed and when it did not exist. The boolean result of
	 * File.delete is not checked.
	 */
	public boolean delete() throws ResourceException{
		if(fileName==null){
			if(path==null)return false;
			fileName=new StringBuffer(String.valueOf(path)).append("/").append(getCertDN()).append(".cer").toString();
		}
		File f=new File(fileName);
		if(f.exists()){
			try{
				f.delete();
				return true;
			}catch(Exception e){
				ConsoleLogger.logException(e);
				throw new ResourceException(e);
			}
		}
		return true;
	}
	
	/**
	 * The backup always goes to path/deletedCerts/certDN.cer, even when fileName was set to some
	 * other location. Unlike delete, the result is the outcome of File.delete.
	 */
	public boolean deleteAndSaveAs() throws ResourceException{
		String fileNamebak;
		if(fileName==null){
			if(path==null)return false;
			fileName=new StringBuffer(String.valueOf(path)).append("/").append(getCertDN()).append(".cer").toString();
		}
		File f=new File(fileName);
		if(f.exists()){
			//备份证书到deletedCerts文件夹
			fileNamebak=new StringBuffer(String.valueOf(path)).append("/deletedCerts/").append(
					getCertDN()).append(".cer").toString();
			FileInputStream fi = null;
			FileOutputStream fo = null;
			FileChannel in = null;
			FileChannel out = null;
			try{
			   fi = new FileInputStream(f);
			   fo = new FileOutputStream(fileNamebak);
			   in = fi.getChannel();//得到对应的文件通道
		       out = fo.getChannel();//得到对应的文件通道
		       // A single transferTo call. The original is deleted once the streams are closed.
		       in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
			}catch(Exception e){
				ConsoleLogger.logException(e);
				throw new ResourceException(e);
			}finally{
				try {
					if(fi!=null)fi.close();
					if(fo!=null)fo.close();
					if(in!=null)in.close();
					if(out!=null)out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return f.delete();
		}
		return true;
	}
	
	/**
	 * Produces the layout parseDetail reads. With times t2 and t1 the middle becomes
	 * "CN=x|[t1|t2]|". With no times it becomes "CN=x]|", which still contains "]|", so
	 * parseDetail separates the extra fields correctly.
	 */
	public String describe() {
		StringBuffer buf=new StringBuffer();
		buf.append(bankName==null?"":bankName).append("|");
		buf.append(bankID==null?"":bankID).append("|");
		buf.append(inBlack).append("|");
		buf.append(certDN==null?"":certDN);
		// The copy is sorted so the output is stable whatever order addModifyTime was called in.
		String[]  times=(String [])updateTimes.toArray(new String[]{});
		Arrays.sort(times);
		for(int i=0,n=times.length;i<n;i++){
			buf.append("|");
			if(i==0)buf.append("[");
			buf.append(times[i]);
		}
		buf.append("]|");
		buf.append(bankCatalog==null?"":bankCatalog).append("|");
		buf.append(bankType==null?"":bankType).append("|");
		buf.append(pbcCode==null?"":pbcCode).append("|");
		buf.append(ccpc==null?"":ccpc).append("|");
		// drecCode is written fifth among the extra fields, matching the fo[4] position
		// parseDetail reads it from.
		buf.append(drecCode==null?"":drecCode).append("|");
		buf.append(agentSettBank==null?"":agentSettBank).append("|");
		buf.append(suprList==null?"":suprList).append("|");
		buf.append(sbstitnbk==null?"":sbstitnbk).append("|");
		buf.append(debtorCity==null?"":debtorCity).append("|");
		buf.append(sysCode==null?"":sysCode).append("|");
		buf.append(tel==null?"":tel).append("|");
		buf.append(effectDate==null?"":effectDate).append("|");
		buf.append(expDate==null?"":expDate);
		return buf.toString();	
	}

	/**
	 * Clears the certificate-derived values and the 13 extra fields. bankName, bankID, the
	 * black-list flag, the update times and path survive, so the record can later be given a new
	 * certificate through setCert.
	 */
	public void clearCertificateInfo(){
		this.fileName=null;
		this.certDN=null;
		this.turnedCertDN=null;
		this.issuerDN=null;
		this.serialNumber=null;
		this.notBefore=0l;
		this.notAfter=0l;
		this.pubk=null;
		this.cert=null;
		this.crldp=null;
		this.digest=null;
		this.certEncode=null;

		this.bankCatalog=null;
		this.bankType=null;
		this.pbcCode=null;
		this.ccpc=null;
		this.drecCode=null;
		this.agentSettBank=null;
		this.suprList=null; 
		this.sbstitnbk=null;
		this.debtorCity=null;
		this.sysCode=null;
		this.tel=null;
		this.effectDate=null;
		this.expDate=null;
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
	 * Returns the validity start as decimal epoch milliseconds in text form, or "0" after
	 * clearCertificateInfo.
	 */
	public String getNotBefore() {
		return new StringBuffer().append(notBefore).toString();
	}

    public long getNotBeforeLong(){
    	return this.notBefore;
    }
	public void setNotBefore(long notBefore) {
		this.notBefore = notBefore;
	}



	public String getNotAfter() {
		return new StringBuffer().append(notAfter).toString();
	}
	
	public long getNotAfterLong(){
		return this.notAfter;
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
	 * Setting a non-null certificate recomputes every derived field through initCert. Setting null
	 * leaves the previously derived values in place.
	 */
	public void setCert(X509Certificate cert) {
		this.cert = cert;
		if(cert!=null)initCert();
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
	 * The bank code and bankID are the same field, and equals compares it.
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
	 * Returns the live list, so changes made by the caller show up in describe.
	 */
	public List getModifyTimes() {
		return updateTimes;
	}
	

	public void setUpdateTimes(ArrayList updateTimes) {
		this.updateTimes = updateTimes;
	}
	
	public void addModifyTime(){
		// Appends the current time formatted with PBCUtil.dateFormat. describe sorts the times as
		// strings, so their order depends on that format.
		updateTimes.add(PBCUtil.dateFormat.format(PBCUtil.getDate()));
	}
	
	public void addModifyTime(String time){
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
