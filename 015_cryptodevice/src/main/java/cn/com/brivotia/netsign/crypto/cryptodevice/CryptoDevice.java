/*
 * Abstract contract for a key-storage device. Callers connect, then create, import, export, list
 * or delete key pairs by algorithm name and slot index, and save or restore all keys through a
 * password-protected file. Per the javadoc, int results use 0 for success.
 */
package cn.com.brivotia.netsign.crypto.cryptodevice;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public abstract class CryptoDevice {
	
	/**
	 * Pairs a key with its slot index and type so a restored key can be written back to the same
	 * index.
	 */
	protected class DeviceKeyPair {
		String keyType;
		int keyIndex;
		KeyPair keyPair;
	}

	/**
	 * Connect the crypto device.
	 * @return		0 on success.
	 */
	public abstract int connectDevice();
	
	/**
	 * Disconnect the device.
	 * @return		0 on success.
	 */
	public abstract int disconnectDevice();
	
	public abstract int getMaxKeyNumber(String type);
	
	public abstract int generateKeyPair(int index, String keyType, int strength);
	
	public abstract KeyPair exportKeyPair(int index, String type) throws NoSuchAlgorithmException, InvalidKeySpecException;
	
	public abstract int importKeyPair(int index, KeyPair kp);
	
	public abstract int deleteKeyPair(int index, String type);
	
	public abstract int [] getAllExistKeyIndex(String type);
	
	public abstract int backup(String backupFileName, String pwd);
	
	public abstract int recover(String backupFileName, String pwd);
}
