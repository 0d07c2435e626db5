/*
 * Adds an API password to a network service node; the byte array is stored and returned as the
 * same reference.
 */
package cn.com.brivotia.netsign.newagent.newservice;

import cn.com.brivotia.netsign.newagent.ConnectConfig;

/**
 * 网络服务，继承自NewNSService
 * <p>
 * 增加服务访问密码Api Password
 *
 */
public class NewNSPSService extends NewNSService {
	private byte[] apiPasswd;

	public NewNSPSService(ConnectConfig scfg) {
		super(scfg);
	}

	public byte[] getApiPasswd() {
		return apiPasswd;
	}

	public void setApiPasswd(byte[] apiPasswd) {
		this.apiPasswd = apiPasswd;
	}
}
