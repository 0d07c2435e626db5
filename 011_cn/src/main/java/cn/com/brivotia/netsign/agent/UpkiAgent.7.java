package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.netsign.util.DataUtils;
import java.util.HashMap;
import java.util.Map;

public class UpkiAgent {

	  public UpkiResult makeSpecialWLEnvelope(byte[] pinCrypto,String keyLabel,String pinModeAndPadding,byte[] pinIv,byte[][] noPaddingSecret,byte[][] paddingSecret,String modeAndPadding,byte[] iv,String encDn)
	  {
		logString("makeSpecialWLEnvelope {\npinCrypto:"+pinCrypto+"\nkeyLabel:"+keyLabel+"\npinModeAndPadding:"+pinModeAndPadding+"\npinIv:"+pinIv+"\nnoPaddingSecret:"+noPaddingSecret+"\niv:"+iv+"\nencDn:"+encDn+"\n}");
		// At least one of pinCrypto, noPaddingSecret and paddingSecret must be non-empty. The data
		// iv is required in every case.
		if((pinCrypto!=null&&pinCrypto.length!=0)||(noPaddingSecret!=null&&noPaddingSecret.length!=0)||(paddingSecret!=null&&paddingSecret.length!=0)){//pincrypo 和 noPaddingSecret paddingSecret需要有一个不为null
		  if(iv==null||iv.length==0) {
			  return createUpkiResultByError(-1022,"The iv is null");
		  }else {
			 
		     boolean pinIvIsEmpty=true;
		     String allModeAndPadding=null;
		     if(pinCrypto!=null&&pinCrypto.length>0) {
		    	 if("".equals(keyLabel)||keyLabel==null) {
		    		return createUpkiResultByError(-1022,"The keyLabel is null");
		    	 }
		    	 if ("".equals(pinModeAndPadding)||pinModeAndPadding==null) {
		    	        //默认pin算法模式填充为/ECB/NoPadding
		    		    pinModeAndPadding="/ECB/NoPadding";
		    	 }
		    	 // Any pin mode whose text lacks "ECB" needs a pin iv. The check is a plain
		    	 // substring test on the mode string.
		    	 if(pinModeAndPadding.indexOf("ECB")==-1) {
		    		  if(pinIv==null||pinIv.length==0) {
		    			  return createUpkiResultByError(-1022,"pinModeAndPadding is not ECB ,The pinIv is null");
		    		  }
		    		  pinIvIsEmpty=false;
		    	 }
		    	 // The algorithm field joins the pin mode and the data mode with "&", pin first,
		    	 // in the same way the iv halves are joined.
		    	 allModeAndPadding=pinModeAndPadding+"&"+modeAndPadding;
		     }else {
		    	 if("".equals(pinModeAndPadding)||pinModeAndPadding==null) {
		    		 allModeAndPadding="&"+modeAndPadding;
		    	 }
		     }
		     byte[] noPaddingSec=null;
		     byte[] paddingSec=null;
		     if(paddingSecret!=null&&paddingSecret.length>0 ){
		    	 // A single zero-length element counts the same as no padding data, so nothing is
		    	 // sent for it.
		    	 if(paddingSecret.length==1&&paddingSecret[0].length==0){
				 
		    	 }else{
		    		 if("".equals(modeAndPadding)||modeAndPadding==null) {
		    			 return createUpkiResultByError(-1022,"paddingSecret is not null ,The paddingSecret is null");
		    		 }
		    		 // The separate blocks are packed into one byte array for transport. The
		    		 // server splits them back into blocks in the same order.
		    		 paddingSec=NetSignAgentUtil.catText4TransValue(paddingSecret);
		    	 }
		     }
		     if(encDn==null||"".equals(encDn)) {
	    		return createUpkiResultByError(-1022,"paddingSecret is not null ,The encDn is null");
	    	 }	    
	    	 if(noPaddingSecret!=null&&noPaddingSecret.length>0 ){
		    	 // A single zero-length element is treated as no no-padding data.
		    	 if(noPaddingSecret.length==1&&noPaddingSecret[0].length==0){		 
		    	 }else{
		    		 noPaddingSec=NetSignAgentUtil.catText4TransValue(noPaddingSecret);
		    	 }
		     }
		     // The IV field is "pinIvHex&ivHex". The leading "&" stays even when no pin iv is
		     // used, so the data iv is always the part after the separator.
		     byte[] IV=null;
		     /**
			    * 判断传入的pinIv
			    */
			   if(!pinIvIsEmpty) {
				   IV=(Utils.toHexString(pinIv)+"&"+Utils.toHexString(iv)).getBytes();
			   }else {
				   IV=("&"+Utils.toHexString(iv)).getBytes();
			   }
			   String result[][]=new String[4][];
		     try {
		    	    NSMessage req = NetSignAgentUtil.createMessage("MakeSpecialWLEnvelopeProcessor");
			  	    req.setCryptoText(pinCrypto);/**
			  	                                    待加密的PIN密文
			  	                                  */
			  	    req.setDigestAlg(keyLabel);/**
			  	                                      对称密钥标签
			  	                                   */
			  	    req.setBankName(allModeAndPadding);/**
			  	                                       pin密文算法
			  	                                   */
			  	    req.setKeyHash(IV);/**
			  	                                   iv
			  	                                   */
			  	    req.setPlainText(noPaddingSec);/**
			  	                                      无填充数据明文
			  	                                   */
			  	    req.setHashValue(paddingSec);/**
			  	                                   有填充数据明文
			  	                                  */
			  	    req.setEncCertDN(encDn);/**
			  	                                   协商证书标签
			  	                                 */
			  	    NSMessage res=sendMsgAndCheck(req); 
			  	    // The server returns its result as a JSON text in the digest-algorithm field,
			  	    // not in the crypto field. It is parsed as GBK.
			  	    String crypto=res.getDigestAlg();
			  	    JsonParser jsonParser=new JsonParser("GBK");
			  	    JsonObject jsonObject=jsonParser.parse(crypto.toCharArray());

				    // Result rows follow a fixed layout: 0 holds the encrypted key, 1 the
				    // encrypted pin, 2 the no-padding blocks and 3 the padding blocks.
				    // decryptSpecialWLEnvelope expects this same layout back as its crypto
				    // argument.
				    result[0]=new String[1] ;
			  	    result[0][0]=(String)jsonObject.getValue("encKey").getValue();
			  	    result[1]=new String[1] ;
			  	    result[1][0]=(String)jsonObject.getValue("encPin").getValue();
			  	  JsonValueArray noPaddingList=(JsonValueArray)jsonObject.getValue("noPaddingData");
			  	    result[2]=new String[noPaddingList.size()] ;
			  	    for(int i=0;i<noPaddingList.size();i++){
			  	      result[2][i]=(String)noPaddingList.get(i).getValue();
				  	}
			  	    JsonValueArray paddingList=(JsonValueArray)jsonObject.getValue("paddingData");
			  	    result[3]=new String[paddingList.size()] ;
			  	    for(int i=0;i<paddingList.size();i++){
			  	      result[3][i]=(String)paddingList.get(i).getValue();
				  	}
			  	    Map map=new HashMap();
					map.put("bool_result",Boolean.TRUE);
					map.put("return_code",new Integer(0));
					map.put("enc_wanglian_envelope",result);
					getDeviceIdFromRes(res, map);
					// Request and response objects are released only on the success path, after
					// the device id has been copied into the result map.
					freeObjects(req, res);
					return new UpkiResult(map);
			} catch (NetSignAgentException e){
				logException(e);
				return createUpkiResultByError(e.getErrorCode(), e.getMessage());
			} catch (ServerProcessException e) {
			  logException(e);
			  return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
						e.getExtMsg());
			}  catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		     
		
		  }
	  }else {
		  return createUpkiResultByError(-1022,"The pinCrypto and  noPaddingSecret and paddingSecret are null");
	  }
	  }
	  
	  /**
	   * Reverses the special envelope. crypto uses the layout that the make methods return: row 0
	   * is the Base64 key, row 1 the pin, row 2 the no-padding blocks and row 3 the padding
	   * blocks.
	   */
	  public UpkiResult decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
		    logString("decryptSpecialWLEnvelope {\ncrypto:"+crypto+"\nencPinKeyLabel:"+encPinKeyLabel+"\npinModeAndPadding:"+pinModeAndPadding+"\npinIv:"+pinIv+"\nmodeAndPadding:"+modeAndPadding+"\niv:"+iv+"\ndecDn:"+decDn+"\n}");
		    if((crypto!=null)&&crypto[0][0].length()!=0) {
		    
		      boolean pinIvIsEmpty=true;
		      String allModeAndPadding=null;
		      if(crypto[1]!=null&&crypto[1].length>0) {
		    	 if("".equals(encPinKeyLabel)||encPinKeyLabel==null) {
		    		 return createUpkiResultByError(-1027,"The pinCrypeo is not null. Param encPinKeyLabel   are not null");
		    	 }
		    	 if ("".equals(pinModeAndPadding)||pinModeAndPadding==null) {
		    	        //默认pin算法模式填充为/ECB/NoPadding
		    		    pinModeAndPadding="/ECB/NoPadding";
		    	 }
		    	 // Any pin mode without the substring "ECB" must come with a pin iv. Only then is
		    	 // the pin half of the IV field filled in.
		    	 if(pinModeAndPadding.indexOf("ECB")==-1) {
		    		  if(pinIv==null||pinIv.length==0) {
		    			  return createUpkiResultByError(-1027,"The pinModeAndPadding is not /ECB/NoPadding. Param iv is not null");
		    		  }
		    		  pinIvIsEmpty=false;
		    	 }
		    	 allModeAndPadding=pinModeAndPadding+"&"+modeAndPadding;
		      }else {
		    	 if("".equals(pinModeAndPadding)||pinModeAndPadding==null) {
		    		 allModeAndPadding="&"+modeAndPadding;
		    	 }
		      }
		      // The data mode and iv are required only when rows 2 and 3 both contain entries.
		      if(crypto[3]!=null&&crypto[3].length>0&&crypto[2]!=null&&crypto[2].length>0) {	    	
		    	     if(modeAndPadding==null||"".equals(modeAndPadding)||iv==null||iv.length==0) {
		    	    	 return createUpkiResultByError(-1027, "The paddeingSec is not null,The modeAndPadding iv  are not null");
		    	     }		    	  
		      }
		      if(decDn==null||"".equals(decDn)) {
		    	  return createUpkiResultByError(-1027, "The decDn is not null");
		      }
		      byte[][] result = null;
		      byte[] encedKey=Base64.decode(crypto[0][0]);
		      byte[] pinCrypto=null;
		      // An empty pin string means no pin was enveloped, so no pin ciphertext is sent.
		      if(crypto[1][0].length()!=0) {
				   pinCrypto=Base64.decode(crypto[1][0]);
			  }
		      byte[] noPaddingSecret=null;
		      byte[] paddingSecret=null;
		      // Each Base64 block is decoded and then packed into one transport value, keeping the
		      // block order.
		      if(crypto[2].length>0) {		    	 
	              byte[][] noPaddingSec=new byte[crypto[2].length][];
	              for(int i=0;i<crypto[2].length;i++) {
	            	  noPaddingSec[i]=Base64.decode(crypto[2][i]);
	              }
	            
	              noPaddingSecret=NetSignAgentUtil.catText4TransValue(noPaddingSec);
		      }
		      if(crypto[3].length>0) {
		    	  byte[][] paddingSec=new byte[crypto[3].length][];
	              for(int i=0;i<crypto[3].length;i++) {
	            	  paddingSec[i]=Base64.decode(crypto[3][i]);
	              }
	            
	              paddingSecret=NetSignAgentUtil.catText4TransValue(paddingSec);
		      }
		     
		      // Same packing as when the envelope is made: the pin iv hex, then "&", then the data
		      // iv hex. The pin half is empty when the pin mode contains ECB.
		      byte[] IV = null;
		      if(!pinIvIsEmpty) {
				   IV=(Utils.toHexString(pinIv)+"&"+Utils.toHexString(iv)).getBytes();
			  }else {
				   IV=("&"+Utils.toHexString(iv)).getBytes();
			  }
		      try {
			    	    NSMessage req = NetSignAgentUtil.createMessage("DecryptSpecialWLEnvelopeProcessor");
				  	    req.setCryptoText(encedKey);
				  	    req.setEncKey(pinCrypto);/**
                                                     待解密的PIN密文
                                                  */
				  	    req.setPlainText(noPaddingSecret);/**
				  	                                      无填充数据密文
				  	                                   */
				  	    req.setHashValue(paddingSecret);/**
				  	                                   有填充数据密文
				  	                                  */
	 			  	    req.setDigestAlg(encPinKeyLabel);/**
                                                         pin对称密钥标签
                                                      */
		 			  	req.setBankName(allModeAndPadding);/**
                                                       pin密文算法
                                                   */
		 			  	req.setKeyHash(IV);/**
                                                   iv
                                                   */
				  	    req.setEncCertDN(decDn);/**
				  	                                   协商证书标签
				  	                                 */
				  	    NSMessage res = sendMsgAndCheck(req);
					    byte[] cryptoText=res.getCryptoText();
				  	    // The server sends all decrypted parts packed in the crypto field. They
				  	    // are split back into one byte array per block.
				  	    result=NetSignAgentUtil.splitTextFromTransValue(cryptoText);
				  	    Map map=new HashMap();
						map.put("bool_result",Boolean.TRUE);
						map.put("return_code",new Integer(0));
						map.put("dec_wanglian_envelope",result);
						getDeviceIdFromRes(res, map);
						freeObjects(req, res);
						return new UpkiResult(map);
			    } catch (NetSignAgentException e){
			    	logException(e);
			    	return createUpkiResultByError(e.getErrorCode(), e.getMessage());
			    } catch (ServerProcessException e) {
			    	logException(e);
			    	return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
			    			e.getExtMsg());
			    }  catch (Exception e) {
			    	logException(e);
			    	return createUpkiResultByError(-1, e.getMessage());
			    }
		      
		      
		      
		    }else {
		    	return  createUpkiResultByError(-1022,"The crypto is null");
		    }
	  }
	  
	  /**
	   * Builds the face-pay envelope; unlike makeSpecialWLEnvelope, pinCrypto may hold several
	   * blocks, an ECB data mode needs no iv, and the result rows stay null when the server
	   * returns no matching list.
	   */
	  public UpkiResult makeCUPFacePayWLEnvelope(byte[][] pinCrypto,String keyLabel,String pinModeAndPadding,byte[] pinIv,byte[][] noPaddingSecret,byte[][] paddingSecret,String modeAndPadding,byte[] iv,String encDn) {
		  logString("makeCUPFacePayWLEnvelope {\npinCrypto:"+pinCrypto+"\nkeyLabel:"+keyLabel+"\npinModeAndPadding:"+pinModeAndPadding+"\npinIv:"+pinIv+"\nnoPaddingSecret:"+noPaddingSecret+"\npaddingSecret:"+paddingSecret+"\nmodeAndPadding:"+modeAndPadding+"\niv:"+iv+"\nencDn:"+encDn+"\n}");
		  // Both mode strings are normalised first, so every later check sees the normalised form.
		  pinModeAndPadding= DataUtils.modeHandle(pinModeAndPadding);
		  modeAndPadding = DataUtils.modeHandle(modeAndPadding);

		    //处理逻辑：参数有效性校验
		    if(isEmpty(pinCrypto) && isEmpty(noPaddingSecret)&& isEmpty(paddingSecret)){
		      return createUpkiResultByError(-1022,"The pinCrypto and  noPaddingSecret and paddingSecret are null");
		    }

		    if(isEmpty(modeAndPadding)){
		      return createUpkiResultByError(-1022,"The modeAndPadding is not allowed null.");
		    }

		    if(modeAndPadding.indexOf("ECB")<0 && isEmpty(iv)){
		      return createUpkiResultByError(-1022,"The iv is not allowed null.");
		    }
		    if(!isEmpty(modeAndPadding)){
		      // A leading "3des" algorithm name is rewritten to "DESEde" and the rest is kept. For
		      // example, "3des/CBC/PKCS5Padding" becomes "DESEde/CBC/PKCS5Padding". The match
		      // ignores case.
		      String s[] = modeAndPadding.split("/");
		      if("3des".equalsIgnoreCase(s[0])){
		        StringBuffer ss = new StringBuffer("DESEde");
		        for(int k=1; k < s.length; k++){
		          ss.append("/").append(s[k]);
		        }
		        modeAndPadding = ss.toString();
		      }
		    }
		    boolean pinIvIsEmpty=true;
		    String allModeAndPadding=null;

		    if(!isEmpty(pinCrypto)) {
		      if(isEmpty(keyLabel)){
		        return createUpkiResultByError(-1022,"The pinCrypto is not null,keyLabel is not allowed null.");
		      }

		      // The default pin mode here is CBC, not ECB, so a pinCrypto without an explicit ECB
		      // mode must also come with a pinIv.
		      if (isEmpty(pinModeAndPadding)){
		        //默认pin算法模式填充为/CBC/PKCS7
		        pinModeAndPadding="/CBC/PKCS7";
		      }

		      if (pinModeAndPadding.indexOf("ECB")==-1){
		        if(isEmpty(pinIv)){
		          return createUpkiResultByError(-1027,"The pinModeAndPadding is not /ECB/NoPadding. Param iv is not null");
		        }
		        pinIvIsEmpty=false;
		      }
		      allModeAndPadding=pinModeAndPadding+ "&" + modeAndPadding;
		     }else {
		    	 allModeAndPadding="&" + modeAndPadding;
		     }

		    byte[] noPaddingSec=null;
		    byte[] paddingSec=null;

		    // A one-element array holding an empty block means no padding data, the same as null
		    // or an empty array.
		    if(!isEmpty(paddingSecret)
		            && !(paddingSecret.length == 1 && paddingSecret[0].length == 0)){

		      if(isEmpty(modeAndPadding)){
		        return createUpkiResultByError(-1022,"paddingSecret is not null ,The modeAndPadding is null");
		      }
		      paddingSec=NetSignAgentUtil.catText4TransValue(paddingSecret);

		    }

		    if(isEmpty(encDn)){
		      return  createUpkiResultByError(-1022,"encDn is null.");
		    }
		    if(!isEmpty(noPaddingSecret)
		            && !(noPaddingSecret.length == 1 && noPaddingSecret[0].length == 0)){

		      noPaddingSec=NetSignAgentUtil.catText4TransValue(noPaddingSecret);
		    }

		    // The IV field is always "pinIvHex&dataIvHex", and either side may be empty. The
		    // server tells the two halves apart only by the "&", so keep the pin part first. For
		    // example, with no pin iv and an iv of {0x0A,0x0B}, the field holds "&" followed by
		    // the hex of 0A0B.
		    byte[] IV=null;
		    boolean ivIsEmpty = isEmpty(iv);
		    if(pinIvIsEmpty && ivIsEmpty){
		      IV = "&".getBytes();
		    }else if(!pinIvIsEmpty && ivIsEmpty){
		      IV = (Utils.toHexString(pinIv)+"&").getBytes();
		    }else if(pinIvIsEmpty && !ivIsEmpty){
		      IV = ("&"+Utils.toHexString(iv)).getBytes();
		    }else{
		      IV = (Utils.toHexString(pinIv)+"&"+Utils.toHexString(iv)).getBytes();
		    }

		    String result[][]=new String[4][];
		     try {
		    	    NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayMakeEnvelopeProcessor");
		    	    // The pin blocks are packed only when there are any. Otherwise the crypto
		    	    // field is left unset.
		    	    if(!isEmpty(pinCrypto)){
		    	    req.setCryptoText(NetSignAgentUtil.catText4TransValue(pinCrypto));
		    	    }/**
			  	                                    待加密的PIN密文
			  	                                  */
			  	    req.setDigestAlg(keyLabel);/**
			  	                                      对称密钥标签
			  	                                   */
			  	    req.setBankName(allModeAndPadding);/**
			  	                                       pin密文算法
			  	                                   */
			  	    req.setKeyHash(IV);/**
			  	                                   iv
			  	                                   */
			  	    req.setPlainText(noPaddingSec);/**
			  	                                      无填充数据明文
			  	                                   */
			  	    req.setHashValue(paddingSec);/**
			  	                                   有填充数据明文
			  	                                  */
			  	    req.setEncCertDN(encDn);/**
			  	                                   协商证书标签
			  	                                 */
			  	    NSMessage res=sendMsgAndCheck(req);
			  	    String crypto=res.getDigestAlg();
			  	    JsonParser jsonParser=new JsonParser("GBK");
			  	    JsonObject jsonObject=jsonParser.parse(crypto.toCharArray());

				    // Same four-row layout as makeSpecialWLEnvelope, except that row 1 may hold
				    // several pin blocks. Rows 1 to 3 stay null when the server omits the list or
				    // sends it empty.
				    result[0]=new String[1] ;
			  	    result[0][0]=(String)jsonObject.getValue("encKey").getValue();
			  	  JsonValueArray pinList=(JsonValueArray)jsonObject.getValue("encPin");
			  	    if(pinList != null && pinList.size() > 0){
			  	      result[1]=new String[pinList.size()] ;
			  	      for(int i=0;i<pinList.size();i++){
			  	        result[1][i]=(String)pinList.get(i).getValue();
			  	      }
			  	    }

			  	    JsonValueArray noPaddingList=(JsonValueArray)jsonObject.getValue("noPaddingData");
			  	    if(noPaddingList != null && noPaddingList.size() > 0){
			  	    	result[2]=new String[noPaddingList.size()] ;
				  	    for(int i=0;i<noPaddingList.size();i++){
				  	      result[2][i]=(String)noPaddingList.get(i).getValue();
					  	}
			  	    }


			  	  JsonValueArray paddingList=(JsonValueArray)jsonObject.getValue("paddingData");
			  	if(paddingList != null && paddingList.size() > 0){
			  	    result[3]=new String[paddingList.size()] ;
				  	    for(int i=0;i<paddingList.size();i++){
				  	      result[3][i]=(String)paddingList.get(i).getValue();
					  	}
			  	}


			  	  Map map=new HashMap();
					map.put("bool_result",Boolean.TRUE);
					map.put("return_code",new Integer(0));
					map.put("enc_wanglian_envelope",result);
					getDeviceIdFromRes(res, map);
					freeObjects(req,res);
					return new UpkiResult(map);
			} catch (NetSignAgentException e){
				logException(e);
				return createUpkiResultByError(e.getErrorCode(), e.getMessage());
			} catch (ServerProcessException e) {
			  logException(e);
			  return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
						e.getExtMsg());
			}  catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
  }
}
