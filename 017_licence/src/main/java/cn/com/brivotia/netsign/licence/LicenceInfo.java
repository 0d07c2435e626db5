/*
 * Holds the licence fields that the native check in LicenceChecker returns, together with an error
 * number. Each field starts with a default: an empty string, -1, or NetSign for the software name.
 * A default survives whenever the matching constructor argument is null or the constructor used
 * does not set that field. Byte arrays are turned into Strings with the platform default charset.
 * Only getters follow, so values are fixed after construction.
 */
package cn.com.brivotia.netsign.licence;

import java.io.Serializable;

public class LicenceInfo implements Serializable{
	private static final long serialVersionUID = 6812769313995328784L;
	/**
	 * Negative means the check failed; LicenceChecker maps the value to message text through
	 * ErrorInfo.
	 */
	private int errno = 0;
    private String ip = "";
    /**
     * -1 is the value left when no constructor sets the limit.
     */
    private int maxThred = -1;
    private int maxUserNum = -1;
    private int validMonth = -1;
    private String softwareName = "NetSign";
    //注意具体单位为秒
    private long validTime_start = -1;
    /**
     * Seconds, like validTime_start. If it stays -1, LicenceChecker's comparison turns it into
     * -1000 ms, which is before now, so such a licence is reported as expired.
     */
    private long validTime_end = -1;
    private String macAddr = "";
    private String cpuID = "";
    private String hardwareType = "";
    private String softwareType = "";
    private String userName = "";
    private String userData = "";
    private String features = "";
    private String reservData = "";
    private String licenceExtension = "";
    public LicenceInfo(){
    }
    
    /**
     * Short form: validMonth and the hardware, user, feature and reserved fields keep their
     * defaults. Parameter order is start, end, threads, users, then the byte arrays, and each null
     * array leaves its default text.
     */
    public LicenceInfo(long start, long end, int maxthred, int maxUserNum, byte[] bsIP, byte[] bsSoftwareName,
    		byte[] licenceExtension, int errno){
    	validTime_end = end;
    	validTime_start = start;
    	maxThred = maxthred;
    	if (bsIP != null) {
    		ip = new String(bsIP);
		}
    	if (bsSoftwareName != null) {
    		softwareName = new String(bsSoftwareName);
    	}
    	if (licenceExtension != null) {
    		this.licenceExtension = new String(licenceExtension);
		}
    	this.errno = errno;
    	this.maxUserNum = maxUserNum;
    }

    /**
     * Full form that sets every field. Each null byte array keeps its default, so e.g. a null
     * softwareName leaves NetSign rather than null.
     */
    public LicenceInfo(
            byte[] ip, int maxThred,int maxUserNum, int validMonth,
            byte[] softwareName,long validTime_start,long validTime_end,
            byte[] macAddr, byte[] cpuID, byte[] hardwareType, byte[] softwareType,
            byte[] userName, byte[] userData, byte[] features, byte[] reservData,
            byte[] licenceExtension,int errno
            ){
        if(null != ip) {
        	this.ip = new String(ip);
		}
        
        this.maxThred = maxThred;
        this.maxUserNum = maxUserNum;
        this.validMonth = validMonth;
        if(null != softwareName) {
        	this.softwareName = new String(softwareName);
		}
        this.validTime_start = validTime_start;
        this.validTime_end = validTime_end;

        if(null != macAddr) {
        	this.macAddr = new String(macAddr);
		}
        if(null != cpuID) {
        	this.cpuID = new String(cpuID);
		}
        if(null != hardwareType) {
        	this.hardwareType = new String(hardwareType);
		}
        if(null != softwareType) {
        	this.softwareType = new String(softwareType);
		}
        if(null != userName) {
        	this.userName = new String(userName);
		}
        if(null != userData) {
        	this.userData = new String(userData);
		}
        if(null != features) {
        	this.features = new String(features);
		}
        if(null != reservData) {
        	this.reservData = new String(reservData);
		}
        if(null != licenceExtension) {
        	this.licenceExtension = new String(licenceExtension);
		}
        this.errno = errno;
    }

    public int getErrNo() {
		return errno;
	}

	public String getSoftwareName() {
		return softwareName;
	}

	public String getLicenceExtension() {
		return licenceExtension;
	}

	public String getIp() {
		return ip;
	}

	public int getMaxThred() {
		return maxThred;
	}

	public long getValidTime_end() {
		return validTime_end;
	}

	public long getValidTime_start() {
		return validTime_start;
	}

	public int getMaxUserNum() {
		return maxUserNum;
	}

	public int getValidMonth() {
		return validMonth;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public String getCpuID() {
		return cpuID;
	}

	public String getHardwareType() {
		return hardwareType;
	}

	public String getSoftwareType() {
		return softwareType;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserData() {
		return userData;
	}

	public String getFeatures() {
		return features;
	}

	public String getReservData() {
		return reservData;
	}
    
}
