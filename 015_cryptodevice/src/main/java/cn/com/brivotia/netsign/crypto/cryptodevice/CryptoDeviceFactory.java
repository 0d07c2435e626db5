/*
 * Keeps one device per name, using the card when the name is null. The card is built and connected
 * on first request and cached only when connecting returns 0.
 */
package cn.com.brivotia.netsign.crypto.cryptodevice;

import java.util.HashMap;

public class CryptoDeviceFactory {
	
	public static final String DEVICE_NAME_FM = "FisherManCryptoCard";
	
	public static HashMap map = new HashMap();
	
	public static synchronized CryptoDevice getCryptoDevice(String deviceName){
		if(deviceName == null){
			deviceName = DEVICE_NAME_FM;
		}
		CryptoDevice cd = (CryptoDevice) map.get(deviceName);
		if(cd != null)
			return cd;
		if(deviceName.equals(DEVICE_NAME_FM)){
			cd = new FMCryptoCard();
			if(cd.connectDevice() == 0)
				map.put(deviceName, cd);
			// A device that failed to connect is still returned but not cached, so the next call
			// builds a fresh one.
			return cd;
		}
		return null;
	}
}
