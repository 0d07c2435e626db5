/*
 * Client-side agent that asks a remote signing server to build and open digital envelopes, in a
 * WangLian family and a PSCS family of calls. The byte-array variants join all parts into one
 * buffer, send a length list in the bank-name field, and let the server do all the cryptography.
 * The stream variants send no payload: the server returns only key material, and the stream is
 * then encrypted or decrypted locally with SM4 or a JCE cipher. The PSCS stream calls make a fresh
 * key pair per call, send its public half, and unwrap the returned symmetric key with the private
 * SM2 scalar. On every call, result code 1 means success, a null response becomes -1004, and any
 * other code is rethrown with the server's message.
 */
package cn.com.brivotia.netsign.agent.impl.project;

import cn.com.brivotia.jcajce.jce.oscca.SM2;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.impl.project.util.KeyPairCreator;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.wanglian.WangLianUtil;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.oscca.encryption.SM4CBC;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import javax.crypto.Cipher;

public class NuccAgentImpl extends AgentBasic 
{
	public NuccAgentImpl( CommunitorManager cm ){
		super( cm );
	}
	
	/**
	 * Returns one Base64 string per part of the server's crypto text. The plaintext parts travel
	 * as one concatenated buffer, so the server can split them again by the length list.
	 */
	public String[] makeWangLianEnvelope(byte[][] plainText,String dn,String encAlg)throws NetSignAgentException
	{
		if(isEmpty(plainText))
			throw new NetSignAgentException(-1026,"param invalid");
		
		NSMessage res;
		
		Object[] plainWithLen = combinePlain(plainText);
		byte[] allPlain = (byte[])plainWithLen[0];
		String plainLength = (String)plainWithLen[1];
		
		NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");
		req.setPlainText(allPlain);
		// The bank-name field carries the comma length list from combinePlain, not a bank name.
		req.setBankName(plainLength);
		req.setEncCertDN(dn);
		req.setSymmetricalAlg(encAlg);
		
		res = sendMsg(req);
		
		if(res==null)
		{
			logString("makeWangLianEnvelope{connect to server failed}");
			throw new NetSignAgentException(-1004,"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("makeWangLianEnvelope{returnCode:"+returnCode+"}");
		if(returnCode==1)
		{
			// Parts are Base64-encoded in the order the split returns them, so the caller's array
			// mirrors the server's part order.
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String[] ret = new String[cryptoText.length];
			for(int i=0;i<ret.length;i++)
			{
				ret[i] = Base64.encode(cryptoText[i]);
			}
			return ret;
		}
		else
			throw new NetSignAgentException(returnCode,errMsg);
	}
	
	/**
	 * Same flow as the three-argument overload, but routed to the general processor, with the IV
	 * sent in the hash-value field.
	 */
	public String[] makeWangLianEnvelope(byte[][] plainText,String encAlg,byte[] iv,String dn)throws NetSignAgentException
	{
		if(isEmpty(plainText))
			throw new NetSignAgentException(-1026,"param invalid");
		
		NSMessage res;
		
		Object[] plainWithLen = combinePlain(plainText);
		byte[] allPlain = (byte[])plainWithLen[0];
		String plainLength = (String)plainWithLen[1];
		
		NSMessage req = NetSignAgentUtil.createMessage("MakeGeneralWLEnvelopeProcessor");
		req.setPlainText(allPlain);
		req.setBankName(plainLength);
		req.setEncCertDN(dn);
		req.setSymmetricalAlg(encAlg);
		req.setHashValue(iv);
		
		res = sendMsg(req);
		
		if(res==null)
		{
			logString("makeWangLianEnvelope{connect to server failed}");
			throw new NetSignAgentException(-1004,"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("makeWangLianEnvelope{returnCode:"+returnCode+"}");
		if(returnCode==1)
		{
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String[] ret = new String[cryptoText.length];
			for(int i=0;i<ret.length;i++)
			{
				ret[i] = Base64.encode(cryptoText[i]);
			}
			return ret;
		}
		else
			throw new NetSignAgentException(returnCode,errMsg);
	}
	
	/**
	 * Only the certificate DN and algorithm are sent; the plaintext stream never leaves this
	 * process.
	 */
	public String makeWangLianEnvelope(InputStream plain,String dn,String encAlg,OutputStream cryptoText)throws NetSignAgentException
	{
		NSMessage res;
		NSMessage req = NetSignAgentUtil.createMessage("MakeWangLianEnvelopedProcessor");
		req.setEncCertDN(dn);
		req.setSymmetricalAlg(encAlg);
		res = sendMsg(req);
		
		if(res==null)
		{
			logString("makeWangLianEnvelope{connect to server failed}");
			throw new NetSignAgentException(-1004,"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("makeWangLianEnvelope{returnCode:"+returnCode+"}");
		if(returnCode==1)
		{
			// Part 0 is the envelope returned to the caller; part 1 is used as the raw symmetric
			// key for local encryption.
			byte[][] cipher = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String ret = Base64.encode(cipher[0]);
			// A null IV together with encryptFile's fixed ECB choice means no IV is used.
			encryptFile(plain,cryptoText,encAlg,cipher[1],null );	
			return ret;
		}
		else
			throw new NetSignAgentException(returnCode,errMsg);
	}
	
	
	
	
	/**
	 * Always encrypts in ECB mode: SM4 goes to the SM4 helper, and any other algorithm goes to a
	 * JCE cipher with PKCS5 padding. Any failure, including a null encAlg, is printed to stdout
	 * and rethrown as -1022.
	 */
	private static void encryptFile(InputStream plain,OutputStream cryptoText,String encAlg,byte[] symmKey,byte[] iv)throws NetSignAgentException
	{
		try{
		if("SM4".equals(encAlg.toUpperCase()))
		{
			NetSignAgentUtil.symmCipherSM4( plain, cryptoText, symmKey, iv, SM4ECB.ENC_MOD );
		}
		else
		{
			NetSignAgentUtil.symmCipher( plain, cryptoText, symmKey, iv, encAlg, "/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE );
		}
		}catch(Exception e){
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1022,e.getMessage());
		}
	}
	
	/**
	 * Like the ECB overload, but the mode comes from modePadding, for example "/CBC/PKCS5Padding"
	 * from splitAlgModePadding. For SM4, only the presence of "CBC" is checked, and any other mode
	 * falls back to ECB.
	 */
	private static void encryptFile(InputStream plain,OutputStream cryptoText,String encAlg,byte[] symmKey,byte[] iv,String modePadding)throws NetSignAgentException
	{
		try{
		if("SM4".equals(encAlg.toUpperCase()))
		{
			int sm2EncMode = SM4ECB.ENC_MOD;
			// modePadding starts with "/", so a real match is never at index 0 and "> 0" still
			// detects it.
			if( modePadding.indexOf("CBC")>0)
			{
				sm2EncMode = SM4CBC.ENC_MOD;
			}
			NetSignAgentUtil.symmCipherSM4( plain, cryptoText, symmKey, iv, sm2EncMode);
		}
		else
		{
			NetSignAgentUtil.symmCipher( plain, cryptoText, symmKey, iv, encAlg, modePadding, Cipher.ENCRYPT_MODE );
		}
		}catch(Exception e){
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1022,e.getMessage());
		}
	}
	
	
	
	/**
	 * envKey is the SM2-unwrapped blob; both the algorithm string and the key are derived from it,
	 * not taken from the caller. Any exception becomes -1016 "decrypt failed".
	 */
	private static void decryptFile(byte[] envKey,InputStream crypto,OutputStream outPlain,byte[] iv)throws NetSignAgentException
	{
		try{
			String encAlg = WangLianUtil.parsePscsAlg(envKey);
			byte[] key = WangLianUtil.getKeyInHexPlainEnv(envKey);
			// fixIv runs on the full "alg/mode/padding" string before the split, so an ECB mode
			// yields a null IV and a missing CBC IV becomes zero-filled.
			iv = fixIv(encAlg, iv);
			String[] algMode = splitAlgModePadding( encAlg );
			encAlg = algMode[0];
			String modePadding = algMode[1];
		if(encAlg.toUpperCase().equals("SM4"))
		{
			int sm2DecMode = SM4ECB.DEC_MOD;
			if( modePadding.indexOf("CBC")>0)
			{
				sm2DecMode = SM4CBC.DEC_MOD;
			}
			NetSignAgentUtil.symmCipherSM4(crypto, outPlain, key, iv, sm2DecMode);
		}
		else
			NetSignAgentUtil.symmCipher( crypto, outPlain, key, iv, encAlg, modePadding, Cipher.DECRYPT_MODE );
		}catch(Exception e){
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1016,"decrypt failed");
		}
	}
	
	
	/**
	 * Splits at the first slash and keeps the slash on the second half: "SM4/CBC/PKCS5Padding"
	 * gives {"SM4", "/CBC/PKCS5Padding"}. A string with no slash makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private static String[] splitAlgModePadding( String alg ){
		int slash = alg.indexOf( "/" );
		String onlyAlg = alg.substring( 0 , slash );
		String modePadding = alg.substring( slash );
		return new String[]{ onlyAlg , modePadding };
	}
	
	
	
	/**
	 * Element 0 is the wrapped envelope and elements 1 onward are the encrypted data, so at least
	 * two elements are required. Otherwise -1022 is thrown.
	 */
	public byte[][] decryptWangLianEnvelope(String[] cryptoText,String dn)throws NetSignAgentException
	{
		if(cryptoText!=null&&cryptoText.length>=2)
		{
			StringBuffer cryptoLength = new StringBuffer();
			byte[] allCrypto = combineCrypto(cryptoText, cryptoLength);
			NSMessage res;
			NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
			req.setEncCertDN(dn);
			req.setCryptoText(Base64.decode(cryptoText[0]));
			// The data segments go in the hash-value field, with their decoded lengths in the
			// bank-name field.
			req.setHashValue(allCrypto);
			req.setBankName(cryptoLength.toString());
			res = sendMsg(req);
			if(res==null)
			{
				logString("decryptWangLianEnvelope{connect to server failed}");
				throw new NetSignAgentException(-1004,"receive response failed");
			}
			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("decryptWangLianEnvelope{returnCode:"+returnCode+"}");
			if(returnCode==1)
			{
				return NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
			}
			else
				throw new NetSignAgentException(returnCode,errMsg);
		}
		else
		{
			throw new NetSignAgentException(-1022,"param invalid");
		}
	}
	
	
	
	/**
	 * Variant for the general processor that also sends the algorithm and puts the IV in the
	 * key-hash field.
	 */
	public byte[][] decryptWangLianEnvelope(String[] cryptoText,String algorithm,byte[] iv,String dn)throws NetSignAgentException
	{
		if(cryptoText!=null&&cryptoText.length>=2)
		{
			StringBuffer cryptoLength = new StringBuffer();
			byte[] allCrypto = combineCrypto(cryptoText, cryptoLength);
			NSMessage res;
			NSMessage req = NetSignAgentUtil.createMessage("DecryptGeneralWLEnvelopeProcessor");
			req.setEncCertDN(dn);
			req.setCryptoText(Base64.decode(cryptoText[0]));
			req.setHashValue(allCrypto);
			req.setSymmetricalAlg(algorithm);
			req.setKeyHash(iv);
			req.setBankName(cryptoLength.toString());
			res = sendMsg(req);
			if(res==null)
			{
				logString("decryptWangLianEnvelope{connect to server failed}");
				throw new NetSignAgentException(-1004,"receive response failed");
			}
			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("decryptWangLianEnvelope{returnCode:"+returnCode+"}");
			if(returnCode==1)
			{
				byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
				return plainText;
			}
			else
				throw new NetSignAgentException(returnCode,errMsg);
		}
		else
		{
			throw new NetSignAgentException(-1022,"param invalid");
		}
	}

	
	
	/**
	 * Only the envelope goes to the server; the returned plain key material drives local ECB
	 * decryption of the stream.
	 */
	public void decryptWangLianEnvelope(String envelope,InputStream cryptoText,String dn,OutputStream plainText)throws NetSignAgentException
	{
		try
		{
			// The -1026 thrown here is caught just below, so the caller sees -1022 both for bad
			// parameters and for an IOException from available(). A stream that reports zero
			// available bytes is rejected even if more data would arrive.
			if(isEmpty(envelope)||cryptoText==null||cryptoText.available()==0||plainText==null)
				throw new NetSignAgentException(-1026,"param invalid");
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1022,"param invalid");
		}
		
		NSMessage res;
		NSMessage req = NetSignAgentUtil.createMessage("DecryptWangLianEnvelopeProcessor");
		req.setEncCertDN(dn);
		req.setCryptoText(Base64.decode(envelope));
		res = sendMsg(req);
		if(res==null)
		{
			logString("decryptWangLianEnvelope{connect to server failed}");
			throw new NetSignAgentException(-1004,"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("decryptWangLianEnvelope{returnCode:"+returnCode+"}");
		if(returnCode==1)
		{
			byte[][] plain = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
			try
			{
				// Only the first returned part is used, and both the algorithm name and the key
				// are parsed from it.
				String encAlg = WangLianUtil.getSymmAlg(plain[0]);
				byte[] key = WangLianUtil.getKeyInPlainEnv(plain[0],encAlg);
				if(encAlg.toUpperCase().equals("SM4"))
				{
					NetSignAgentUtil.symmCipherSM4( cryptoText, plainText, key, null, SM4ECB.DEC_MOD );
				}
				else
				{
					NetSignAgentUtil.symmCipher( cryptoText, plainText, key, null, encAlg, "/ECB/PKCS5Padding", Cipher.DECRYPT_MODE );
				}
			}
			catch(Exception e)
			{
				e.printStackTrace(System.out);
				returnCode=-1027;
				throw new NetSignAgentException(returnCode,"decrypt failed");
			}
			
		}
		else
			throw new NetSignAgentException(returnCode,errMsg);
		
		
	}
	
	
	
	
	/**
	 * Returns {joined bytes, length string}. Null parts are replaced with empty arrays in the
	 * caller's own array. One part gives a length string with no comma, for example "5". Parts of
	 * 3 and 4 bytes give 7 bytes and "3,4,", with a trailing comma.
	 */
	private static Object[] combinePlain(byte[][] plainText)
	{
		String plainLength = "";
		byte[] allPlain = null;
		for(int i=0;i<plainText.length;i++)
		{
			if(plainText[i]==null)
				plainText[i] = new byte[0];
		}
		if(plainText.length==1)
		{
			allPlain = plainText[0];
			plainLength = plainText[0].length+"";
			return new Object[]{allPlain,plainLength};
		}
		// On the first pass allPlain is null, so part 0 is copied. Each later pass reallocates and
		// appends, which copies earlier bytes again for every part.
		for(int i=0;i<plainText.length;i++)
		{
			if(allPlain==null)
			{
				allPlain=new byte[plainText[0].length];
				System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
			}
			else
			{
				byte[] tmp = allPlain;
				allPlain = new byte[tmp.length+plainText[i].length];
				System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
				System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
			}
			plainLength=plainLength+plainText[i].length+",";
		}
		return new Object[]{allPlain,plainLength};
	}
	/**
	 * Decodes and joins elements 1 onward, skipping element 0, which callers send separately, and
	 * appends the decoded lengths to cryptoLength. Null elements become "" in the caller's array.
	 * Two elements give a single length with no comma; three elements decoding to 16 and 32 bytes
	 * give 48 bytes and "16,32,".
	 */
	private static byte[] combineCrypto(String[] cryptoText,StringBuffer cryptoLength)
	{
		byte[] allCrypto =null;
		for(int i=0;i<cryptoText.length;i++)
		{
			if(cryptoText[i]==null)
				cryptoText[i]="";
		}
		if(cryptoText.length==2)
		{
			allCrypto = Base64.decode(cryptoText[1]);
			cryptoLength.append(allCrypto.length+"");
			return allCrypto;
		}
		for(int i=1;i<cryptoText.length;i++)
		{
			byte[] cryptbs = Base64.decode(cryptoText[i]);
			if(allCrypto==null)
			{
				allCrypto=new byte[cryptbs.length];
				System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
			}
			else
			{
				byte[] tmp = allCrypto;
				allCrypto = new byte[tmp.length+cryptbs.length];
				System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
				System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
			}
			cryptoLength.append(cryptbs.length+",");
		}
		return allCrypto;
	}
	
	
	/**
	 * Case-insensitive substring test, so "sm4/ecb/pkcs5padding" counts as ECB.
	 */
	private static boolean isEcb(String alg)
	{
		if(alg.toUpperCase().indexOf("ECB")>-1){
			return true;
		}
		return false;
	}
	
	
	private static boolean isSm4(String alg)
	{
		if(alg.toUpperCase().indexOf("SM4")>-1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Size of the buffer that receives the SM2-unwrapped key in the stream pscsMakeEnvelope: 16
	 * bytes if the name contains SM4, 32 bytes otherwise.
	 */
	private static int getAlgSize(String alg)
	{
		if(isSm4(alg))
			return 16;
		return 32;
	}
	
	
	/**
	 * An ECB mode always yields null, even if the caller passed an IV. A non-ECB mode with no IV
	 * gets a zero-filled array of 16 bytes for SM4, otherwise 32. A caller's IV is returned
	 * unchanged.
	 */
	private static byte[] fixIv(String alg, byte[] iv)
	{
		if(isEcb(alg))
			return null;
		if(iv==null)
		{
			if(isSm4(alg))
			{
				return new byte[16];
			}
			return new byte[32];
		}
		return iv;
	}
	

	/**
	 * PSCS counterpart of the byte-array envelope call; "hexUC" is sent in the digest-algorithm
	 * field of every PSCS request.
	 */
	public String[] pscsMakeEnvelope(byte[][] plain,String certId , String alg , byte[] iv)throws NetSignAgentException
	{
		paramEmpty( plain , "plain" );
		paramEmpty( certId , "certId" );
		paramEmpty( alg , "algorithm" );
		iv = fixIv(alg, iv);
		NSMessage res;
		Object[] plainWithLen = combinePlain(plain);
		byte[] allPlain = (byte[])plainWithLen[0];
		String plainLength = (String)plainWithLen[1];
		
		NSMessage req = NetSignAgentUtil.createMessage("PscsMakeEnvelopeProcessor");
		req.setPlainText( allPlain );
		req.setBankName(plainLength);
		req.setEncCertDN(certId);
		req.setSymmetricalAlg(alg);
		req.setKeyHash(iv);
		req.setDigestAlg("hexUC");
		res = sendMsg(req);
		if(res==null){
			logString("pscsMakeEnvelope:{connect to server failed}");
			throw new NetSignAgentException(-1004,"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("pscsMakeEnvelope:{returnCode:"+returnCode+"}");
		if(returnCode==1){
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String[] ret = new String[cryptoText.length];
			for(int i=0;i<ret.length;i++){
				ret[i] = Base64.encode( cryptoText[i] );
			}
			return ret;
		}else{
			throw new NetSignAgentException(returnCode,errMsg);
		}
	}
	
	
	/**
	 * certId is passed without a paramEmpty check, unlike in the byte-array overload.
	 */
	public String pscsMakeEnvelope(InputStream plain , String certId , String alg , byte[] iv , OutputStream crypto )throws NetSignAgentException
	{
		paramEmpty( plain , "plain" );
		paramEmpty(alg, "algorithm");
		paramEmpty(crypto, "output");
		iv = fixIv(alg, iv);
		NSMessage res;
		NSMessage req = NetSignAgentUtil.createMessage( "PscsMakeEnvelopeProcessor" );
		// A new key pair per call: the server wraps the symmetric key to this public key, and only
		// this call holds the private half needed to unwrap it.
		KeyPair sslKey = KeyPairCreator.getKeyPair( );
		req.setEncKey(sslKey.getPublic().getEncoded() );
		req.setEncCertDN(certId);
		req.setSymmetricalAlg(alg);
		req.setKeyHash(iv);
		req.setDigestAlg("hexUC");
		
		res = sendMsg(req);
		if(res==null)
		{
			logString("pscsMakeEnvelope{connect to server failed}");
			throw new NetSignAgentException(-1004,"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("pscsMakeEnvelope{returnCode:"+returnCode+"}");
		if(returnCode==1){
			// The key buffer is sized from the algorithm name via getAlgSize, not from the
			// response.
			byte[] symmKey = new byte[getAlgSize( alg )];
			byte[] D = ((JCESM2PrivateKey)sslKey.getPrivate()).getD();
			SM2.decrypt(res.getEncKey(), D, symmKey);
			String[] algMode=splitAlgModePadding( alg );
			// alg must contain a slash here, because splitAlgModePadding separates "SM4" from
			// "/CBC/..." for the SM4-or-JCE choice in encryptFile.
			encryptFile(plain,crypto,algMode[0] , symmKey , iv , algMode[1] );
			// The returned string is the server's envelope; the encrypted data itself goes only to
			// the crypto stream.
			return Base64.encode( res.getCryptoText() );
		}else{
			throw new NetSignAgentException( returnCode ,errMsg );
		}
	}
	
	
	
	
	
	/**
	 * Element 0 is the envelope and the rest are data segments, joined by combineCrypto. The
	 * server returns the decrypted parts.
	 */
	public byte[][] pscsDecryptEnvelope(String[] crypto , String certId , byte[] iv )throws NetSignAgentException
	{
		paramEmpty( crypto ,"crypto" );
		paramEmpty( certId ,"certId" );
		
		StringBuffer cryptoLength = new StringBuffer();
		byte[] allCrypto = combineCrypto(crypto, cryptoLength);
		NSMessage res;
		NSMessage req = NetSignAgentUtil.createMessage("PscsDecryptEnvelopeProcessor");
		req.setEncCertDN(certId);
		req.setCryptoText( Base64.decode( crypto[0] ) );
		req.setHashValue(allCrypto);
		req.setBankName(cryptoLength.toString());
		req.setKeyHash(iv);
		req.setDigestAlg("hexUC");
		
		res = sendMsg(req);
		if(res==null)
		{
			logString("pscsDecryptEnvelope{connect to server failed}");
			throw new NetSignAgentException(-1004,"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("pscsDecryptEnvelope{returnCode:"+returnCode+"}");
		if(returnCode==1)
		{
			return NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
		}
		else
			throw new NetSignAgentException(returnCode,errMsg);
	}
	
	
	
	
	/**
	 * certId is not checked here. The server returns the wrapped key, which this call unwraps with
	 * a one-time key pair and then uses to decrypt the stream locally.
	 */
	public void pscsDecryptEnvelope(String asymmCrypto ,InputStream crypto , String certId ,  byte[] iv , OutputStream outPlain )throws NetSignAgentException
	{
		paramEmpty( asymmCrypto ,"asymmCrypto" );
		paramEmpty(crypto, "crypto");
		paramEmpty( outPlain ,"outPlain" );
		NSMessage res;
		KeyPair sslKey = KeyPairCreator.getKeyPair( );
		NSMessage req = NetSignAgentUtil.createMessage("PscsDecryptEnvelopeProcessor");
		req.setEncCertDN(certId);
		req.setCryptoText( Base64.decode( asymmCrypto ) );
		req.setKeyHash(iv);
		req.setEncKey(   sslKey.getPublic().getEncoded()  );
		req.setDigestAlg("hexUC");
		
		res = sendMsg(req);
		if(res==null)
		{
			logString("pscsDecryptEnvelope{connect to server failed}");
			throw new NetSignAgentException(-1004,"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("pscsDecryptEnvelope{returnCode:"+returnCode+"}");
		if(returnCode==1)
		{
			// The unwrapped key's length comes from the sign-cert-DN field of the response, parsed
			// as a decimal int; a non-numeric value throws NumberFormatException.
			byte[] symmKey = new byte[Integer.parseInt( res.getSignCertDN() )];
			byte[] D = ((JCESM2PrivateKey)sslKey.getPrivate()).getD();
			SM2.decrypt(res.getEncKey(), D, symmKey);
			
			// The unwrapped blob is passed as envKey; decryptFile reads the algorithm and key from
			// it.
			decryptFile(symmKey,crypto,outPlain , iv );
			
		}else{
			throw new NetSignAgentException( returnCode , errMsg );
		}
	}
	
	
}
