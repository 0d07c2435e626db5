/*
 * Reads time-stamp authority settings from an AttachedContent and, only when they are enabled,
 * builds a TsaClient from the "tsa-ip" host, the "tsa-port" number and a certificate loaded from
 * the "tsa-cert" file path. Any parse, certificate or client failure is rethrown as
 * ChannelException. The token generation and verification methods then forward to that client.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.netcert.tsa.client.TsaAbnormalResponseException;
import cn.com.brivotia.netcert.tsa.client.TsaClient;
import cn.com.brivotia.netcert.tsa.client.TsaClientException;
import cn.com.brivotia.netcert.tsa.client.TsaClientProperties;
import cn.com.brivotia.netcert.tsa.client.TsaTokenException;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.base.config.AttachedContent;

import java.io.FileInputStream;
import java.io.Serializable;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

public class TSAConfig implements Serializable{
	
	public TSAConfig(AttachedContent content)throws ChannelException{
		enabled = content.isEnabled();
		if(enabled){
			ip = (String) content.getContent().get("tsa-ip");
			String portstr = (String) content.getContent().get("tsa-port");			
			try{
				// A missing or non-numeric "tsa-port" value makes parseInt throw
				// NumberFormatException, which becomes a ChannelException.
				port = Integer.parseInt(portstr);
			}catch(NumberFormatException e){
				throw new ChannelException(e);
			}
			try{
				// The factory is requested from the provider named INFOSEC, so that provider must
				// be registered; an unknown provider or an unreadable file ends up as
				// ChannelException.
				CertificateFactory cf = CertificateFactory.getInstance("X.509","INFOSEC");
				cert = (X509Certificate) cf.generateCertificate(new FileInputStream((String) content.getContent().get("tsa-cert")));
			}catch(Exception e){
				throw new ChannelException(e);
			}
			
			// The client is built last, after ip, port and cert are all set.
			TsaClientProperties p = new TsaClientProperties(cert,ip,port);
			try{
				client = new TsaClient(p);
			}catch(TsaClientException e){
				throw new ChannelException(e);
			}
		}
		
	}
	public boolean isEnabled() {
		return enabled;
	}
	public String getIP() {
		return ip;
	}
	public int getPort() {
		return port;
	}

	public X509Certificate getCert() {
		return cert;
	}
	
	/**
	 * Needs the client, so call it only when isEnabled() is true; otherwise client is null.
	 */
	public byte[] generateTokenWithPlain(byte[] data) throws TsaClientException,TsaAbnormalResponseException{
		return client.generateTokenWithPlain(data);
	}
	
	public int verifyTokenWithPlain(byte[] plain,byte[] token){
		return client.verifyTokenWithPlain(plain, token);
	}
	
	/**
	 * Static on TsaClient, so it works even when the config is disabled.
	 */
	public Date getTokenGeneratedTime(byte[] token) throws TsaTokenException{
		return TsaClient.getTokenGeneratedTime(token);
	}
	private boolean enabled;
	private String ip;
	private int port;
	private X509Certificate cert;
	
	private TsaClient client = null;
}
