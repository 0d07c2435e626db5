package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.util.DataUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

/*
 * Wrapper methods that forward signing, digest, encryption, envelope, key and file calls
 * to the specialised agent helpers, recording the cost and error state of each call.
 */
public class AgentImpl extends BaseAgent {

    protected int nssRawSignVerifyWithSessionKeyImpl(byte[] plain, String signed, String[] keyPair, String keyType, String algHash){
        reset();
        try{
            return initSign().rawVerifyWithSessionKey(plain, signed, keyPair, keyType, algHash);
        }catch(NetSignAgentException e){
            reset(e);
            return e.getErrorCode();
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected int nssRawSignVerifyByKeyLabelImpl(byte[] plain, String signed, String algHash, String label){
        reset();
        try{
            return initSign().rawVerifyByKeyLabel(plain, signed, algHash, label);
        }catch(NetSignAgentException e){
            reset(e);
            return e.getErrorCode();
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected int nssRawSignVerifyByKeyLabelImpl(byte[] plain, byte[] signed, String algHash, String label){
        reset();
        try{
            return initSign().rawVerifyByKeyLabel(plain, signed, algHash, label);
        }catch(NetSignAgentException e){
            reset(e);
            return e.getErrorCode();
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected String[] nssGenP10Impl(String dn, String label, String keyType, boolean cover) {
        reset();
        try {
            return initSign().genP10(dn, label, keyType, cover);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected String nssMessageDigestImpl(byte[] plain, String algHash, String label, byte[] id){
        reset();
        try {
            return initDigest().messageDigest(plain,algHash,label, id);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initDigest().getServiceTotalCost();
        }
    }
    
    protected String nssMessageDigestImpl(byte[] plain, String algHash, String label){
        reset();
        try {
            return initDigest().messageDigest(plain,algHash,label,null);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initDigest().getServiceTotalCost();
        }
    }
    
    protected String nssAsymmEncryptByKeyLabelImpl(byte[] plain, String label){
        reset();
        try {
            byte[] crypto = initEncryption().asymmEncryptByKeyLabel(plain, label);
            return Base64.encode(crypto);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected String nssAymmDecryptByKeyLabelImpl(byte[] crypto, String label){
        reset();
        try {
            byte[] dec = initEncryption().aymmDecryptByKeyLabel(crypto, label);
            return Base64.encode(dec);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected String nssAsymmDecryptByKeyLabelImpl(byte[] crypto, String label){
        reset();
        try {
            byte[] dec = initEncryption().asymmDecryptByKeyLabel(crypto, label);
            return Base64.encode(dec);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initEncryption().getServiceTotalCost();
        }
    }


    protected String nssAsymmEncryptWithPublicKeyImpl(byte[] plain, String publicKey){
        reset();
        try{
            byte[] enc = initEncryption().asymmEncryptWithPublicKey(plain,publicKey);
            return Base64.encode(enc);
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected byte[] authSymmEncryptImpl(byte[] plain, String label, byte[] key, 
            String alg, byte[] iv, byte[] auth, int macLen){
        reset();
        try{
            return initEncryption().authSymmEncrypt(plain,label,key,alg,iv,auth,macLen);
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected byte[] authSymmDecryptImpl(byte[] crypto, String label, byte[] key,
                            String alg, byte[] iv, byte[] auth, int macLen){
        reset();
        try{
            return initEncryption().authSymmDecrypt(crypto,label,key,alg,iv,auth,macLen);
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    
    protected boolean YXZWImportSymmKeyImpl(byte[] rowCrypto, String certId, String label,
                    String algKey, int keyFormat, boolean cover){
        reset();
        try{
            return initProject().YXZWImportSymmKey(rowCrypto, certId, label, algKey, keyFormat, cover,null,"data_key");
        }catch(NetSignAgentException e){
            reset(e);
            return false;
        }finally{
            costTime = initProject().getServiceTotalCost();
        }
    }
    
    protected byte[] YXZWDecryptImpl(byte[] crypto, String certId, String label, byte[] key, String alg, byte[] iv){
        reset();
        try{
            return initProject().YXZWDecrypt(crypto, certId, label, key, alg, iv, 2, null);
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initProject().getServiceTotalCost();
        }
    }
    
    protected String[] makeSZHBEnvelopeImpl(String keyId, X509Certificate cert, PublicKey key, byte[][] plain, 
                      String alg, byte[] iv, int format, boolean raw){
        reset();
        try{
            return initEncryption().makeSZHBEnvelope(keyId, cert, key, plain, alg, iv, format, raw,"");
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    
    protected String[] makeSZHBEnvelopeImpl(String keyId, X509Certificate cert, PublicKey key, byte[][] plain, 
                      String alg, byte[] iv, int format, boolean raw, boolean isSimpleSecKey){
        reset();
        try{
            return initEncryption().makeSZHBEnvelope(keyId, cert, key, plain, alg, iv, format, raw, isSimpleSecKey,"");
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    
    protected byte[][] makeUnionPayEnvelopeImpl(byte[] plainText, String certId, X509Certificate cert, 
            PublicKey key, String algMode){
        reset();
        try{
            return initEncryption().makeUnionPayEnvelope(plainText, certId, cert, key, algMode);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }
    
    protected byte[] decryptUnionPayEnvelopeImpl(String certId, byte[] encKey, byte[] encText,
                     String algMode){
        reset();
        try{
            return initEncryption().decryptUnionPayEnvelope(certId, encKey, encText, algMode);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }
    
    protected String[] asymmDecAndMakeSZHBEnvelope(String decKeyId, String keyId, 
                    X509Certificate cert, PublicKey pubKey, byte[][] plain, 
                    String alg, byte[] iv, int format, boolean raw){
        reset();
        try{
            return initEncryption().asymmDecAndMakeSZHBEnvelope(decKeyId, keyId, cert, pubKey, plain, alg, 
                    iv, format, raw,"");
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }

    protected byte[][] decryptSZHBEnvelopeImpl(String[] env, String keyId, String alg, byte[] iv, int format){
        reset();
        try{
            return initEncryption().decryptSZHBEnvelope(env, keyId, alg, iv,"", format);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
           costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }
    
    protected PublicKey exportPubKeyImpl(String label, int usage){
        reset();
        try{
            List ret = initKey().exportPublicKey(label, null, usage, false);
            PublicKey pk = (PublicKey) ret.get(0);
            return pk;
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
           costTime = initKey().getServiceTotalCost();
        }
    }
    
    protected String exportPubKeyImpl(String label, int usage, int format) {
        reset();
        try {
            return initKey().exportPublicKey(label, usage, format);
        } catch (NetSignAgentException e) {
            reset(e);
            return null;
        } finally {
           costTime = initKey().getServiceTotalCost();
        }
    }
    
    protected String makeSHCPEEnvelopeImpl(byte[] plain, String label, PublicKey pubKey){
        reset();
        try{
            String alg = "SM4/CBC/PKCS7Padding";
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte)0);
            String b64Env = initEnvelope().SHCEPMakeEnvelope(plain,label,pubKey, alg, iv);
            return b64Env;
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEnvelope().getServiceTotalCost();
        }
    }
    
    protected String decryptEnvelopeImpl(String envelope, String label, PrivateKey priKey){
        reset();
        try{
            String alg = "SM4/CBC/PKCS7Padding";
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte)0);
            String dec = initEnvelope().SHCEPDecryptEnvelope(envelope, label, priKey, alg, iv);
            return dec;
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initEnvelope().getServiceTotalCost();
        }
    }
    
    protected boolean nssRawVerifyHashImpl(byte[] digest, String signed, String algHash, 
            String label, PublicKey key, X509Certificate cert){
        reset();
        try{
            return initSign().nssRawVerifyHash(digest, signed, algHash, label, key, cert);
        }catch(NetSignAgentException e){
            reset(e);
            return false;
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    protected String verifyTSASignatureImpl(byte[] plaintext, byte[] token){
        reset();
        try{
            return initSign().verifyTSASignature(plaintext, token);
        }catch(NetSignAgentException e){
            reset(e);
            return null;
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    protected void SHZNFileEncryptImpl(String plainFile, String cipherFile, String encCertID){
        reset();
        try{
            initEncryption().SHZNFileEncrypt(plainFile, cipherFile, encCertID);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    
    protected void SHZNFileDecryptImpl(String cipherFile, String plainFile){
        reset();
        try{
            initEncryption().SHZNFileDecrypt(cipherFile, plainFile);
        }catch(NetSignAgentException e){
            reset(e);
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
    }
    
    protected void APKSignImpl(File tbsapk,OutputStream apkSigned,String signDN,String algHash,String certType){
        reset();
        try {
            initSign().APKSign(tbsapk,apkSigned,signDN,algHash,certType);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    protected void APKSignImpl(File tbsapk,OutputStream apkSigned,String signDN,String algHash,String certType,boolean iscover){
        reset();
        try {
            initSign().APKSign(tbsapk,apkSigned,signDN,algHash,certType,iscover);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }
    
    protected void APKExtSignImpl(File tbsapk,OutputStream apkSigned,String signDN,String algHash,String standard){
    	reset();
        try {
            initSign().APKExtSign(tbsapk,apkSigned,signDN,algHash,standard);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }
    protected void APKInfosecNewlandExtSignImpl(File tbsapk,OutputStream apkSigned,String signDN,String algHash){
        reset();
        try {
            initSign().APKInfosecNewlandExtSign(tbsapk,apkSigned,signDN,algHash);
        } catch (NetSignAgentException e) {
            reset(e);
        }finally{
            costTime = initSign().getServiceTotalCost();
        }
    }

    protected  String generateScenePFXImpl(CSRParameters csr,String pin){
    	reset();
    	try {
    		return Base64.encode(initCert().generateScenePFX(csr, pin));
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initCert().getServiceTotalCost();
        }
		return null;
    }

    protected boolean  generateSymmKeyImpl(String label,String alg,boolean backup){
    	reset();
    	try {
    		return initKey().generateWorkKey(label, alg, backup);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initKey().getServiceTotalCost();
        }
		return false;
    }

    protected String  exportSymmKeyImpl(String label){
    	reset();
    	try {
    		return Base64.encode(initKey().exportSymmKey(label));
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initKey().getServiceTotalCost();
        }
		return null;
    }

    protected byte[][] symmEncryptImpl(byte[] plain, String label, String modePadding, byte[] iv){
    	reset();
    	try {
    		return  initEncryption().symmEncrypt(plain, label, iv, modePadding);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initEncryption().getServiceTotalCost();
        }
		return null;
    }

    protected byte[][] symmEncryptImpl(byte[] plain, byte[] key, String alg, byte[] iv){
    	reset();
    	if(DataUtils.isEmpty(alg)){
    		errMsg = "The parameter of alg is empty";
    		returnCode = -1026;
    		return null;
    	}
    	try {
    		int first = alg.indexOf("/");
    		String algKey = alg.substring(0, first);
    		String modePadding = alg.substring(first);
    		return  initEncryption().symmEncrypt(plain, key, iv, algKey, modePadding);
		} catch (NetSignAgentException e) {
			reset(e);
		}catch(StringIndexOutOfBoundsException e){
			 errMsg = "The parameter of alg is error";
			 returnCode = -100100;
		}finally{
            costTime = initEncryption().getServiceTotalCost();
        }
		return null;
    }

    protected byte[] symmDecryptImpl(byte[] crypto, String label, String modePadding, byte[] iv){
    	reset();
    	try {
    		return  initEncryption().symmDecrypt(crypto, label, iv, modePadding);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initEncryption().getServiceTotalCost();
        }
		return null;
    }

    protected byte[] symmDecryptImpl(byte[] crypto,byte[] key, String alg, byte[] iv){
    	reset();
    	try {
    		if(AgentBasic.isEmpty(alg)){
    			returnCode = -1026;
    			errMsg = "The alg is Empty";
    			return null;
    		}
    		int first = alg.indexOf("/");
    		String algKey = alg.substring(0, first);
    		String modePadding = alg.substring(first);
    		return  initEncryption().symmDecrypt(crypto, key, iv, algKey, modePadding);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
            costTime = initEncryption().getServiceTotalCost();
        }
		return null;
    }

    protected String[] asymmDec2DigestAndSymmEncImpl(byte[] cryptText, String keyId, String digestAlg,
                                            String keyLabel, String algMode, byte[] iv,String encFactor, String encSalt){
    	reset();
    	try {
    		return  initEncryption().asymmDec2DigestAndSymmEnc(cryptText, keyId, digestAlg, keyLabel,
                    algMode, iv, encFactor,encSalt);
		} catch (NetSignAgentException e) {
			reset(e);
		}catch(UnsupportedEncodingException e1){
		    try {
                throw new NetSignAgentException(-100100,"The charset is error");
            } catch (NetSignAgentException e) {
                reset(e);
            }
		}finally{
            costTime = initEncryption().getServiceTotalCost();
        }
		return null;
    }

    public String[] asymmDec2SymmEncImpl(byte[] cryptText, String keyId, String keyLabel,
                                         String algMode, byte[] iv, int plainLen){
        reset();
        try {
            return  initEncryption().asymmDec2SymmEnc(cryptText, keyId, keyLabel, algMode, iv, plainLen);
        } catch (NetSignAgentException e) {
            reset(e);
        }catch(UnsupportedEncodingException e1){
            try {
                throw new NetSignAgentException(-100100,"The charset is error");
            } catch (NetSignAgentException e) {
                reset(e);
            }
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

    public String symmDec2DigestImpl(byte[] cryptText, String keyLabel, 
                                   String algMode, byte[] iv, String digestAlg, String encFactor,String encSalt){
        reset();
        try {
            return initEncryption().symmDec2Digest(cryptText, keyLabel, algMode, iv, 
                                    digestAlg, encFactor,encSalt);
        } catch (NetSignAgentException e) {
            reset(e);
        }catch(UnsupportedEncodingException e1){
            try {
                throw new NetSignAgentException(-100100,"The charset is error");
            } catch (NetSignAgentException e) {
                reset(e);
            }
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
    }

	public String[] symmDec2PinBlockImpl(byte[] cryptText, 
			                             String decKeyLabel, String decAlgMode, byte[] decIv, 
			                             String encKeyLabel, String encAlgMode, byte[] encIv, String encFactor){
        reset();
        try {
            return initEncryption().symmDec2PinBlock(cryptText, 
            		decKeyLabel, decAlgMode, decIv, 
            		encKeyLabel, encAlgMode, encIv, encFactor);
        } catch (NetSignAgentException e) {
            reset(e);
        }catch(UnsupportedEncodingException e1){
            try {
                throw new NetSignAgentException(-100100,"The charset is error");
            } catch (NetSignAgentException e) {
                reset(e);
            }
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
	}
	
	public String[] symmDec2SymmEncImpl(byte[] cryptText, 
			String decKeyLabel, String decAlgMode, byte[] decIv, 
			String encKeyLabel, String encAlgMode, byte[] encIv,int plainLen) {
 
        reset();
        try {
            return initEncryption().symmDec2SymmEnc(cryptText, 
            													  decKeyLabel, decAlgMode, decIv, 
            													  encKeyLabel, encAlgMode, encIv, plainLen);
        } catch (NetSignAgentException e) {
            reset(e);
        }catch(UnsupportedEncodingException e1){
            try {
                throw new NetSignAgentException(-100100,"The charset is error");
            } catch (NetSignAgentException e) {
                reset(e);
            }
        }finally{
            costTime = initEncryption().getServiceTotalCost();
        }
        return null;
	}

	public String makeEnvelopeDataImpl(byte[] plainText, String subject, String sAlg) {
        reset();
        try {
            return Base64.encode(initEnvelope().makeEnvelopeData(plainText, subject, sAlg));
        } catch (NetSignAgentException e) {
            reset(e);
        } finally {
            costTime = initEnvelope().getServiceTotalCost();
        }
        return null;
    }
	
	protected String[] nsEDSGenP10(String certDN){
		reset();
		try {
			return initSign().genP10(certDN);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally {
            costTime = initSign().getServiceTotalCost();
        }
	}
	
	protected String nsEDSRawSign(String keyId , byte[] plainText){
		reset();
		try {
			return initSign().nsEdsRawSign(keyId,plainText);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally {
            costTime = initSign().getServiceTotalCost();
        }
	}
	
	protected String nsEDSAttachedSign(String keyId , X509Certificate x509Certificate , byte[] plainText){
		reset();
		try {
			return initSign().nsEdsAttachedSign(keyId,x509Certificate,plainText);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally {
            costTime = initSign().getServiceTotalCost();
        }
	}
	
	protected String nsEDSDetachedSign(String keyId ,X509Certificate x509Certificate, byte[] plainText){
		reset();
		try {
			return initSign().nsEdsDetachedSign(keyId,x509Certificate,plainText);
		} catch (NetSignAgentException e) {
			reset(e);
			return null;
		}finally {
            costTime = initSign().getServiceTotalCost();
        }
	}
}
