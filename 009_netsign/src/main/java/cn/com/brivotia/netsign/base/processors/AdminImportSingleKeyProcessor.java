/*
 * Imports one key pair into the key store from request content that carries an enveloped private
 * key ("encKey"), a certificate and a usage string. The certificate's alias names the entry. The
 * envelope is parsed and its private key is decrypted with KEKUtil.decKey, then the pair is
 * checked against the certificate before KEKUtil.importKey2Store writes it. An empty public key in
 * the envelope selects the RSA path and any other value selects SM2. Each failure returns the
 * response early with an error code and message.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.KEKUtil;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.sm2.SM2;
import cn.com.brivotia.oscca.sm2.SM2EnvelopedKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 单个密钥的导入
 *
 */
public class AdminImportSingleKeyProcessor implements Processor {
	@Override
	public AbstractMessage process(AbstractMessage request) throws ProcessorException {
		
		// The response is built first so that it can be handed to the converter together with the
		// request.
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);

		HashMap map = (HashMap)req.getContent();
        byte[] enckey = (byte[])map.get("encKey");
        byte[] cert = (byte[]) map.get("cert");
        String usage = (String) map.get("usage");
        String keytype = null;
        
        //用证书的别名作为要导入密钥的别名
        String alias = null;
        // If the alias cannot be read from the certificate bytes, the method ends with
        // CERT_ENCODING_ERROR before any key is decrypted.
        try {
            alias = KEKUtil.getAlaisFromCert(cert);
        } catch (Exception e) {
        	ConsoleLogger.logException(e);
            res.setResult(ErrorInfoRes.CERT_ENCODING_ERROR);
            res.setErrMsg("Cert encode error");
            return res;
        }
        // The envelope decryption key comes from a fixed hex constant passed through KEKUtil.dePk
        // and hex2Bytes; decKey uses it with the envelope's SM2 cipher part and encrypted text.
        byte[] deckeyprik =  KEKUtil.hex2Bytes(KEKUtil.dePk("6fb9e4275aa4d4f1227fea8388036d1f11529f8489ee97ad2be703da64a347da"));
        SM2EnvelopedKey key4Dec = null;

		boolean isok = false;
        // isfit starts true, so the RSA branch only has to clear it on a mismatch.
        boolean isfit = true;
        String errormsg = "";
		try {
			key4Dec = SM2EnvelopedKey.parse(enckey);
			byte[] pubk = key4Dec.getSm2pubk();
			byte[] prik = KEKUtil.decKey(deckeyprik, key4Dec.getSm2cipher(), key4Dec.getEnctext());
			// An envelope without a public key is treated as RSA: the certificate's RSA public key
			// and the decrypted private key must share a modulus, and differing moduli set isfit
			// false with the alias in the message.
			if (pubk.length == 0){
				keytype = "RSA";
				RSAPublicKey pubkey = (RSAPublicKey)KEKUtil.generateCertificate(cert).getPublicKey();
				RSAPrivateKey prikey = KEKUtil.generatePrik(prik);
				if(!pubkey.getModulus().equals(prikey.getModulus())) {
					isfit =false;
					errormsg = "The publickey of certificate is not for the privatekey,"+"the alias of the certificate is :"+ alias;
				}

			}else {
				keytype = "SM2";
				SM2PublicKey pukey = new SM2PublicKey(pubk);
				// SM2 needs two checks in order: the private key must match the envelope's public
				// point, and only then must the certificate's public key equal the envelope's
				// public key byte for byte.
				isfit = SM2.checkKeyPair(prik, pukey.getX(), pukey.getY());
				if(!isfit) {
					errormsg = "Import pubk not match with prik.";
				} else {
					byte[] pubtmp = KEKUtil.getPubFromCert(cert);
					isfit = Arrays.equals(pubtmp, pubk);
					if(!isfit){
						errormsg = "Import cert not match with prik.";
					}
				}
			}
			// On a mismatch the method prints the message and returns IMPORT_JKS_CERT_FAILED
			// without storing anything.
			if(!isfit) {
				System.out.println(errormsg);
				res.setResult(ErrorInfoRes.IMPORT_JKS_CERT_FAILED);
				res.setErrMsg(errormsg);
				return res;
			}
			ConsoleLogger.logString("alias: "+alias+" keytype: "+keytype+" usage: "+usage);
			isok = KEKUtil.importKey2Store(alias,pubk,prik,cert,keytype,usage);
			
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			res.setErrMsg("Import jks cert failded:" + e.getMessage());
			res.setResult(ErrorInfoRes.IMPORT_JKS_CERT_FAILED);
			return res;
		} 
		
		// Result 1 is set only when the store reports success; otherwise the response keeps the
		// result it got at creation and conversion.
		if(isok) {
			res.setResult(1);
		}
		return res;
	}	
}
