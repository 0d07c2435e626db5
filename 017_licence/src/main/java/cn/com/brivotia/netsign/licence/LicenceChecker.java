/*
 * Wraps three native routines from the infoseclicence library, which the static block loads when
 * the class initialises, before any native call can run. The public applyLicence deletes any
 * existing file at the target path, passes each argument as zero-terminated bytes and reports
 * success only when the native result is -10. The public checkLicence converts its paths the same
 * way, then prints a message chosen from the returned LicenceInfo's error number and validity
 * window. main dispatches on -genapp or -cklic to small drivers that use the fixed relative paths
 * licenceApp and licence.
 */
package cn.com.brivotia.netsign.licence;

import java.io.File;

public class LicenceChecker {
	
	//加载native代码库
	static {
		System.loadLibrary("infoseclicence");
	}
	
	/**
	 *
	 * @param licenceAppPath 生成的licenceApp存放的路径(带文件名)
	 * @return 返回 -10 表示成功,其他值为错误代码
	 */
	private native static int applyLicence(
			//生成的licenceApp存放的路径(带文件名)
			byte[] licenceAppPath,
			//软件名字
			byte[] softwareName,
			byte[] userData
			);
	
	private native static LicenceInfo checkLicence(
			//licenceApp存放路径
			byte[] licenceAppPath, 
			//licence存放路径
			byte[] licencePath
			);

	private native static boolean checkHardwareInfoNative();
	

    public static boolean applyLicence(String licenceAppPath, String softwareName, String userData) {
    	File licenceApp = new File(licenceAppPath);
		if (licenceApp.exists()) {
			// An old file at the path is removed before the native call, so a stale file from an
			// earlier run is not left in place.
			licenceApp.delete();
		}
		
		// Each array is one byte longer than the encoded text, and that last byte stays zero, so
		// every native argument ends with a zero byte. Text is encoded with the platform default
		// charset.
		byte[] apppth = new byte[licenceAppPath.getBytes().length+1];
		byte[] sfwname = new byte[softwareName.getBytes().length+1];
		byte[] userDatab = new byte[userData.getBytes().length+1];
    	
		System.arraycopy(licenceAppPath.getBytes(), 0, apppth, 0, licenceAppPath.getBytes().length);
		System.arraycopy(softwareName.getBytes(), 0, sfwname, 0, softwareName.getBytes().length);
		System.arraycopy(userData.getBytes(), 0, userDatab, 0, userData.getBytes().length);
		
        int ret = applyLicence(apppth,sfwname,userDatab);
        if(ret != -10){
        	System.out.println("Generate license apply file failed : " + ErrorInfo.getReturnInfo(ret));
        	return false;
        }else{
        	return true;
        }
    }

    public static LicenceInfo checkLicence(String licenceAppPath, String licencePath){
    	
    	byte[] appptt = new byte[licenceAppPath.getBytes().length + 1];
    	byte[] licpt = new byte[licencePath.getBytes().length + 1];
    	
    	System.arraycopy(licenceAppPath.getBytes(), 0, appptt, 0, 
    			licenceAppPath.getBytes().length);
    	System.arraycopy(licencePath.getBytes(), 0, licpt, 0, 
    			licencePath.getBytes().length);
    	
    	LicenceInfo info = null;
    	info = checkLicence(appptt, licpt);
    	// A negative error number means the native check failed. Zero or above only passes this
    	// step, and the validity window is still checked below.
    	if(info.getErrNo() < 0){
    		System.out.println("Check licence failed: "
    				+ ErrorInfo.getReturnInfo(info.getErrNo())
    				+ ". Please generate licenceApp and upload licence again.");
    	}else{
    		long now = System.currentTimeMillis();
    		// Validity times are in seconds, so they are multiplied by 1000 to compare with the
    		// millisecond clock; e.g. a start of 1,700,000,000 becomes 1,700,000,000,000 ms. The
    		// expiry result is only printed, and info is returned unchanged, so callers must check
    		// the dates themselves.
    		if (info.getValidTime_start() * 1000 > now || info.getValidTime_end() * 1000 < now) {
    			System.out.println("Check licence failed: The license has expired.");
			} else {
				System.out.println("Check licence success: " + ErrorInfo.getReturnInfo(info.getErrNo()));
			}
    	}
    	return info;
    }

    private static boolean checkHardwareInfo() {
    	return checkHardwareInfoNative();
    }
    
    private static void testGenerateAPP() {
    	String appPath = "licenceApp";
    	String softname = "NetSign";
    	boolean flag = applyLicence(appPath, softname, "");
    	if (flag) {
    		System.out.println("----GenerateAPP success----");
		} else {
			System.out.println("----GenerateAPP failed----");
		}
	}
    
    private static void testLicenceChecker() {
    	LicenceInfo info = null;
    	try {
			info = checkLicence("licenceApp", "licence");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Only the error number decides the outcome here; the expiry check inside checkLicence
    	// prints a message but does not alter info.
    	if(info.getErrNo() > -1){
    		System.out.println("check licence success");
    	}else{
    		System.out.println("check licence failed");
    		System.out.println("error info：" + ErrorInfo.getReturnInfo(info.getErrNo()));
    	}
	}

    public static void main(String[] args) {
    	// Any other first argument falls through both branches and does nothing.
    	if (args != null && args.length > 0) {
    		String GEN_APP = "-genapp";
    		String CK_LIC = "-cklic";
        	if (args[0].equals(GEN_APP)) {
        		testGenerateAPP();
    		} else if (args[0].equals(CK_LIC)) {
        		testLicenceChecker();
    		}
		} else {
			System.out.println("please input parameter to tell me what to do( -genapp/-cklic )");
		}
    	
    }
    
}
