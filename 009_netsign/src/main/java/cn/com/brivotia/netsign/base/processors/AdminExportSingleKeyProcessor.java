/*
 * Exports one key, chosen by alias, wrapped for a public key supplied by the caller. The request
 * map supplies that key under "pubk" and the alias under "alias". The keystore configuration is
 * reloaded from the server home on every call, and the alias's key material is read according to
 * its type and passed to KEKUtil.encKey. On success the result is 1 and the content map holds
 * "encKey" and "cert". A missing alias, a failed read or a failed wrap each return their own error
 * code.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.NetSignServer;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.Processor;
import cn.com.brivotia.netsign.base.processors.util.KEKUtil;
import cn.com.brivotia.netsign.base.processors.util.MessageConvertor;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.Key;
import cn.com.brivotia.netsign.frame.config.KeyStoreConfig;
import cn.com.brivotia.netsign.frame.util.PrivateKeyUtil;
import cn.com.brivotia.netsign.manager.JKSManager;
import cn.com.brivotia.util.ConsoleLogger;

import java.util.HashMap;

/**
 * 单个密钥的导出
 *
 */
public class AdminExportSingleKeyProcessor implements Processor {
	@Override
	public AbstractMessage process(AbstractMessage request) throws ProcessorException {
		AdminMessage res = ProcessUtil.createAdminMessage(request);
		AdminMessage req = MessageConvertor.convertAdminMessage(request, res);
		if (res.getResult() < 0)
			return res;

		HashMap reqmap = (HashMap) req.getContent();
		byte[] encpubk = (byte[]) reqmap.get("pubk");
		String alias = (String) reqmap.get("alias");

		// A failure to initialise the JKS store is only printed; processing continues, and the RSA
		// lookups below then run inside their own try.
		try {
			JKSManager.initJKS();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Reloading keystore.xml replaces the key map held by ConfigManager, so changes to that
		// file take effect on the next export.
		ConfigManager.setKeyStore(KeyStoreConfig.parse(NetSignServer.SERVER_HOME
		     + "/config/keystore.xml"));
		ConfigManager.setKeys(ConfigManager.getKeyStore().getKeyList());
		
		HashMap keys = ConfigManager.getKeys();
		byte[] cert = null;
		Key key = null;

		byte[] prik = null;
		byte[] pubk = null;

		if(keys.get(alias)!=null){
			key = (Key)keys.get(alias);
			if (key != null) {
				String keytype = key.getKeytype();
            
				try {
					// RSA keys get their certificate and private key from the JKS store and a
					// non-null public key array. SM2 keys use the configured Base64 certificate, a
					// private key decrypted for this alias, and a public key extracted from that
					// certificate.
					if (keytype.equals("RSA")) {
						cert = JKSManager.getCertificate(alias).getEncoded();
						prik = JKSManager.getPriKey(alias).getEncoded();
						pubk = "".getBytes();
					}else if (keytype.equals("SM2")) {
						cert = Base64.decode(key.getCert());
						String priktmp = key.getPrikey();
						prik = PrivateKeyUtil.decryptPrivateKey(priktmp,alias);
						pubk = KEKUtil.getPubFromCert(Base64.decode(key.getCert()));
					}
				} catch (Exception e) {
                    ConsoleLogger.logException(e);
                    res.setResult(ErrorInfoRes.UNKNOWN_ERROR_MSG) ;
                    res.setErrMsg("Decrypt prik error.");
                    return res;
				}
			}
		}else {
			res.setResult(ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN) ;
            res.setErrMsg("Con't find key by DN.");
            return res;
		}

		try {
			// A key type other than RSA or SM2 leaves all three arrays null and returns the "Get
			// prik and pubk error" response.
			if (prik != null && pubk != null && cert != null) {
				byte[] encKey = KEKUtil.encKey(encpubk, prik, pubk);
				res.setResult(1);
				HashMap map = new HashMap();
				map.put("encKey", encKey);
				map.put("cert", cert);
				res.setContent(map);
              
			}else {
				res.setResult(ErrorInfoRes.UNKNOWN_ERROR_MSG) ;
                res.setErrMsg("Get prik and pubk error.");
                return res;
			}
		}catch(Exception e) {
			ConsoleLogger.logException(e);
			res.setResult(ErrorInfoRes.ENCRYPT_KEY_EXCEPTION_ERROR) ;
            res.setErrMsg("Encryt prik exception error");
            return res;
		}
		return res;
	}
}
