/*
 * Provides a signing service in which each operation opens its own PBCAgent2G connection, makes
 * one call and closes the connection in a finally block. The returnCode field holds the outcome of
 * the latest call on this instance. That is the agent's code after the operation, or the
 * connection failure code when connect returns null. In that case the sign methods and
 * p7VerifySignMsg return null and p1VerifySignMsg returns false.
 */
package cn.jalsara.bbms.sign;

import cn.jalsara.bbms.common.X509CertInfo;
import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.ISignatureServiceImpl;
import cn.com.brivotia.netsign.agent.PBCAgent2G;

public class InfosecSignatureServiceImpl extends ISignatureServiceImpl {
	
	//返回码:  0  成功
    private int returnCode = 0;  
    
    //连接签名服务，连接失败时关闭并返回null
	@Override
	protected PBCAgent2G connect(String ip,int port, String pin){
		PBCAgent2G agent =  new PBCAgent2G(true); ;
		//开启签名服务
		if(agent.openSignServer(ip,port, pin)){
			returnCode=0;
			return agent;
		}else{
			returnCode=agent.getReturnCode();
			// Closes the failed agent only after its code has been saved, so any code the close
			// sets is not the one recorded.
			agent.closeSignServer();
		}
    	return null;
	}

    @Override
    public int getReturnCode() {
        return this.returnCode;
    }

	@Override
	public String p1SignMsg(byte[] msg,String certname,String pin,String ip,int port) {
		//签名动作需要传入ServerIP和ServerPort   
		PBCAgent2G agent =  connect(ip,port,pin);
		if(agent!=null){
			try {
				String signedMsg = agent.rawSign(msg, certname);
				// Read before the finally block closes the agent, so the code reflects the signing
				// call rather than the close.
				returnCode=agent.getReturnCode();
				return signedMsg;
			}  finally {
				agent.closeSignServer();
			}
		}
		return null;
	}

	@Override
	public boolean p1VerifySignMsg(byte[] sourceData,String signData,String dn, byte[] certData, String ip, int port, String pin) {
		//签名动作需要传入ServerIP和ServerPort   
		PBCAgent2G agent =  connect(ip,port,pin);
		if(agent!=null){
			try {
				boolean flag = agent.rawVerify(sourceData, signData, dn);
				returnCode=agent.getReturnCode();
				return flag;
			} finally {
				agent.closeSignServer();
			}
		}
		return false;
	}

	@Override
	public String p7SignMsg(byte[] msg, String certname,String pin,String ip,int port) {
		//签名动作需要传入ServerIP和ServerPort   
		PBCAgent2G agent =  connect(ip,port,pin);
		if(agent!=null){
			try {
				String signedMsg = agent.dettachedSign(msg, certname);
				returnCode=agent.getReturnCode();
				return signedMsg;
			} finally {
				agent.closeSignServer();
			}
		}
		return null;
	}

	@Override
	public X509CertInfo p7VerifySignMsg(byte[] sourceData,String signData,String ip,int port,String pin) {
		//签名动作需要传入ServerIP和ServerPort   
		PBCAgent2G agent =  connect(ip,port,pin);
		if(agent!=null){
			try {
				cn.com.brivotia.netsign.agent.GenericCertificate cert = agent.dettachedVerify(sourceData, signData);
				// Records the code of the verification only; the certificate upload below does not
				// update returnCode. A null certificate and a failed upload both return null.
				returnCode=agent.getReturnCode();

				if (cert != null){
		        	// 验证公钥证书
					boolean ret =  agent.uploadCert(null, cert.getCert());
					if (ret) {
						X509CertInfo certInfo = new X509CertInfo();
						certInfo.setDn(cert.getSubject());
						certInfo.setSn(cert.getSer_number());
						certInfo.setBody(cert.getBase64Cert().getBytes());
						return certInfo;
					}
				}
			} finally {
				agent.closeSignServer();
			}
		}
		return null;
	}

}
