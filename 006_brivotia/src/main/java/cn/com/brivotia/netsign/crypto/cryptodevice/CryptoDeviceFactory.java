/*
 * Returns one cached CryptoDevice per name from the shared static map; a null name falls back to
 * DEVICE_NAME_FM, and any other uncached name yields null.
 */
package cn.com.brivotia.netsign.crypto.cryptodevice;

import java.util.HashMap;

public class CryptoDeviceFactory{

	// FisherMan 加密卡
	public static final String DEVICE_NAME_FM      = "FisherManCryptoCard";
	@SuppressWarnings("rawtypes")
	public static HashMap map = new HashMap();

	public CryptoDeviceFactory(){
	}

	@SuppressWarnings("unchecked")
	public synchronized static CryptoDevice getCryptoDevice(String classname){
		if(classname==null){
			classname = DEVICE_NAME_FM;
		}
		CryptoDevice cd = (CryptoDevice) map.get(classname);
		if (cd != null) return cd;
		if (classname.equals(DEVICE_NAME_FM) && cd==null){
			FMCryptoCard cc = new FMCryptoCard();
			// The card is cached only when connectDevice returns 0; a failed card is still
			// returned, uncached, so the next call tries again.
			if (cc.connectDevice() == 0)
				map.put(classname,cc);
			return cc;
		}
		return null;
	}

}
