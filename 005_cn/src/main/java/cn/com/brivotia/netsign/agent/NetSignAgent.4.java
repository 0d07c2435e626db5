package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.util.DataUtils;
import java.io.PrintWriter;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

// This file is an excerpt of the NetSignAgent class. It holds the signing and verification
// entry points that build a request, send it, and turn the response into a result.
// Members used here but declared elsewhere in the class:
//   public static byte[] base64Decode(String b64)
//   static void checkResult(AbstractMessage res) throws ServerProcessException
//   protected static void freeObjects(AbstractMessage req, AbstractMessage resp)
public class NetSignAgent
{
	private static PrintWriter _writer=null;	
	static CommunitorManager cm;
	
	/**
	 * 原文验签方法
	 * @param plainText 原文
	 * @param signedBytes 签名值
	 * @param digestAlg digest类型
	 * @param tsaText 时间戳
	 * @param cert
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult rawVerify( byte[] plainText,
			  byte[] signedBytes, String digestAlg, String tsaText,
			  X509Certificate cert )
		throws NetSignAgentException, ServerProcessException
		{
			 
			NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );

			  // Zip before encrypt: each step may replace the bytes and mark the request, so the
			  // plaintext set below must be the value after both steps. Swapping the order would
			  // encrypt uncompressed data that the request then marks as compressed.
			  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

			  req.setCryptoText( signedBytes );
			  // Null or empty digestAlg leaves the request digest unset, so the server's default
			  // applies instead of an empty algorithm name.
			  if(digestAlg!=null && !"".equals(digestAlg)){
				  req.setDigestAlg(digestAlg);
			  }
			  
			  req.setPlainText( plainText );
			  NetSignAgentUtil.checkAndSetTSA(tsaText,req);

			  // An empty certificate is skipped rather than sent, so verification then relies on
			  // whatever the server can resolve without one.
			  if( !DataUtils.isEmpty( cert ) )
				req.setCert( NetSignAgentUtil.transcertificate( cert ) );

			  NSMessageOpt res = sendMsgAndCheck( req );

			  NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );

			  // Resources are released only on the success path; if sending or result parsing
			  // throws, freeObjects is not reached.
			  freeObjects( req, res );

			  return result;
		}
	/**
	 * 原文验签方法
	 * @param plainText
	 * @param signedBytes
	 * @param tsaText
	 * @param cert
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult rawVerify( byte[] plainText,
			  byte[] signedBytes, String tsaText, X509Certificate cert )
		throws NetSignAgentException, ServerProcessException
		{

			NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );
			
			  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

			req.setCryptoText( signedBytes );

			req.setPlainText( plainText );
			NetSignAgentUtil.checkAndSetTSA(tsaText,req);

			if( !DataUtils.isEmpty( cert ) )
			  req.setCert( NetSignAgentUtil.transcertificate( cert ) );

			NSMessageOpt res = sendMsgAndCheck( req );

			NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );

			freeObjects( req, res );

			return result;
		}
	
	public static NetSignResult rawVerify( byte[] plainText,
			  String signedText, String tsaText, PublicKey publickey )
		throws NetSignAgentException, ServerProcessException
		{
			
			NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );
			
			  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

			// The signature text is decoded with NetSignAgentUtil.decode here, while
			// rawVerify4QLBKB and RAWVerify4UKey2G use base64Decode, so the two paths may not
			// accept the same input format.
			byte[] signedBytes = NetSignAgentUtil.decode( signedText );
			
			req.setCryptoText( signedBytes );
			req.setPlainText( plainText );   
			NetSignAgentUtil.checkAndSetTSA(tsaText,req);
			
			// The public key is set without an emptiness check, unlike the certificate overloads,
			// so the key conversion receives whatever the caller passed.
			req.setPublicKey( NetSignAgentUtil.transpublickey( publickey ) );

			NSMessageOpt res = sendMsgAndCheck( req );

			NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );

			freeObjects( req, res );

			return result;
		}  
	
	public static NetSignResult rawVerify( byte[] plainText,
			  String signedText, String tsaText, String digestAlg, PublicKey publickey )
		throws NetSignAgentException, ServerProcessException
		{
			
			NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );
			
			  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

			byte[] signedBytes = NetSignAgentUtil.decode( signedText );
			
			req.setCryptoText( signedBytes );
			req.setPlainText( plainText );  
			if(digestAlg!=null && !"".equals(digestAlg)){
				req.setDigestAlg(digestAlg);
			}
			NetSignAgentUtil.checkAndSetTSA(tsaText,req);			
			
			req.setPublicKey( NetSignAgentUtil.transpublickey( publickey ) );

			NSMessageOpt res = sendMsgAndCheck( req );

			NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );

			freeObjects( req, res );

			return result;
		}  
	
	public static NetSignResult rawVerify( byte[] plainText,
			  		String signedText, String tsaText, String certDN)
		throws NetSignAgentException, ServerProcessException
		{
		
		NSMessageOpt res = null;
		
		NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );
		
		  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

		byte[] signedBytes = NetSignAgentUtil.decode( signedText );
		
		req.setCryptoText( signedBytes );
		req.setPlainText( plainText );
		NetSignAgentUtil.checkAndSetTSA(tsaText,req); 

		// The signer is chosen by certificate DN, sent as is even when null or empty, so the
		// server must locate the certificate itself.
		req.setSignCertDN( certDN );

		res = sendMsgAndCheck( req );

		NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );
		
		freeObjects( req, res );

		return result;
	}
	
	public static NetSignResult rawVerify( byte[] plainText,
	  		String signedText, String tsaText, String digestAlg, String certDN)
		throws NetSignAgentException, ServerProcessException
		{
	
	NSMessageOpt res = null;
	
	NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );
	
	  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
	  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

	byte[] signedBytes = NetSignAgentUtil.decode( signedText );
	
	req.setCryptoText( signedBytes );
	req.setPlainText( plainText );
	if(digestAlg!=null && !"".equals(digestAlg)){
		req.setDigestAlg(digestAlg);
	}
	NetSignAgentUtil.checkAndSetTSA(tsaText,req); 

	req.setSignCertDN( certDN );

	res = sendMsgAndCheck( req );

	NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );
	
	freeObjects( req, res );

	return result;
	}
	
	/**
	 * 
	 * @param plainText
	 * @param signedText
	 * @param digestAlg
	 * @param tsaText
	 * @param cert
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	 public static NetSignResult rawVerify(byte[] plainText,String signedText,String digestAlg, String tsaText,X509Certificate cert)
		    throws NetSignAgentException,ServerProcessException
		  {
		
		    NSMessage req= NetSignAgentUtil.createMessage( "RAWVerifyProcessor");
		    // Here the signature is decoded before zip and encrypt, while other overloads decode
		    // after; the two are independent, so the order has no effect on the request.
		    byte signedBytes[]=NetSignAgentUtil.decode(signedText);
		    
		    plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

		    req.setCryptoText(signedBytes);
		    req.setPlainText(plainText);
		    if(digestAlg!=null && !"".equals(digestAlg)){
				req.setDigestAlg(digestAlg);
			}
		    NetSignAgentUtil.checkAndSetTSA(tsaText,req);

		    if (!(DataUtils.isEmpty(cert))) 
		    {
		      req.setCert(NetSignAgentUtil.transcertificate(cert));
		    }
		    NSMessageOpt res = sendMsgAndCheck(req);

		    NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);

		    freeObjects(req, res);

		    return result;
		  }

		  public static NetSignResult rawVerify(byte[] plainText, String signedText, String tsaText, X509Certificate cert)
		    throws NetSignAgentException, ServerProcessException
		  {
		   
		    NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
		    byte signedBytes[]=NetSignAgentUtil.decode(signedText);
		    
		    plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

		    req.setCryptoText(signedBytes);
		    req.setPlainText(plainText);
		    NetSignAgentUtil.checkAndSetTSA(tsaText,req);

		    if (!(DataUtils.isEmpty(cert))) 
		    {
		      req.setCert(NetSignAgentUtil.transcertificate(cert));
		    }
		    NSMessageOpt res = sendMsgAndCheck(req);

		    NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);

		    freeObjects(req, res);

		    return result;
		  }
	/**
	 * QLB Key 业务验签
	 * @param plainText
	 * @param signedText
	 * @param digestAlg
	 * @param cert
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	 public static NetSignResult rawVerify4QLBKB(byte[] plainText,String signedText,String digestAlg,X509Certificate cert)
	    throws NetSignAgentException,ServerProcessException
	  {
		 
	    NSMessage req= NetSignAgentUtil.createMessage( "VerifyQLBKeyBusinessProcessor");
	    
	    plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);
	    
	    req.setCryptoText(base64Decode(signedText));
	    // The digest is set unconditionally here, so a null or empty digestAlg is passed through
	    // instead of being skipped as in rawVerify.
	    req.setDigestAlg(digestAlg);
	    req.setPlainText(plainText);

	    if (!(DataUtils.isEmpty(cert))) 
	    {
	      req.setCert(NetSignAgentUtil.transcertificate(cert));
	    }
	    // Asks the server to return the signer certificate with the verification result.
	    req.setTransCert(true);
	    NSMessageOpt res = sendMsgAndCheck(req);

	    NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);

	    freeObjects(req, res);

	    return result;
	  }
	 
	 /**
	  * 验签 UKey2G
	  * @param plainText 原文
	  * @param signed 签名值
	  * @param cert 证书
	  * @param digestAlg
	  * @param standard 处理器名称
	  * @return
	  * @throws NetSignAgentException
	  * @throws ServerProcessException
	  */
	 public static NetSignResult RAWVerify4UKey2G(byte[] plainText,byte[] signed,X509Certificate cert,String digestAlg,String standard)
			  throws NetSignAgentException, ServerProcessException {
		 
		  // standard is used directly as the processor name, so it must match a processor the
		  // server knows.
		  NSMessage req = NetSignAgentUtil.createMessage(standard);
		  
		  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

		  req.setCryptoText(signed);
		  req.setDigestAlg(digestAlg);
		  req.setPlainText(plainText);
		  if (!DataUtils.isEmpty(cert))
		      req.setCert(NetSignAgentUtil.transcertificate(cert));
		  req.setTransCert(true);
		  
		  NSMessageOpt res = sendMsgAndCheck(req);
		  NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
		  freeObjects(req, res);
		  
	      return result;
	  }
	 
	 /**
	  * 验签 UKey2G
	  * @param plainText 原文
	  * @param signedText Base64编码的签名值
	  * @param cert 证书
	  * @param digestAlg
	  * @param standard 处理器名称
	  * @return
	  * @throws NetSignAgentException
	  * @throws ServerProcessException
	  */
	 public static NetSignResult RAWVerify4UKey2G(byte[] plainText,String signedText,X509Certificate cert,String digestAlg,String standard)
			  throws NetSignAgentException, ServerProcessException {
		  
		 // Only decodes the Base64 signature and delegates, so both overloads build the same
		 // request.
		 return RAWVerify4UKey2G(plainText, base64Decode(signedText), cert, digestAlg, standard);
		 
	  }

	 /**
	  * Shared send path for every request in this class. It returns the response only when both
	  * the transport and the server result check succeeded.
	  */
	 static NSMessageOpt sendMsgAndCheck( NSMessage req ) 
		throws NetSignAgentException, ServerProcessException
			{
				NSMessageOpt resp = null;
				try
				{
					// Pool mode is read on every call, so switching NetSignAgentRes between long
					// and short connections takes effect on the next request without rebuilding
					// cm.
					if(NetSignAgentRes.isUseConnectionPool()){
						resp=cm.sendMessageUsingLongConnection(req);
					}else{
						resp=cm.sendMessageUsingShrotConnection(req);
					}
				}
				catch( Exception e )
				{
					ConsoleLogger.logException(e);
					if( e instanceof NetSignAgentException )
					{
						throw( NetSignAgentException )e;
					}
					else
					{
						NetSignAgentException nsae =new NetSignAgentException(
							-1006,
							e.toString()
						);

						throw nsae;
					}
				}

				// checkResult runs only after a response arrived; a server-side failure in that
				// response becomes ServerProcessException here, so every caller receives a
				// response that already passed this check.
				checkResult( resp );

				return resp; 
			}
	 
	 /**
	   * Set Debug PrintWriter .
	   * @param  writer -  PrintWriter object.            
	   */
	 public static void setDebugWriter(PrintWriter writer) 
	 {
	    _writer = writer;
	 }
	
	 
	 /**
	  *  以下方法模仿标准的detachedSign 构建格式化的请求
	  */
	 
		public static NetSignResult unstandardDetachedSignature( byte[] plainText ,String subject,boolean useTSA,String standard) 
		throws NetSignAgentException, ServerProcessException  
		{
			
			
			
			// Processor name is the standard prefix followed by "DetachedSignProcessor"; a null
			// standard yields the text "null" as prefix, because StringBuffer appends null that
			// way.
			NSMessage req = NetSignAgentUtil.createMessage( new StringBuffer().append(standard).append("DetachedSignProcessor").toString() );

			byte[] plainBytes = plainText;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes=NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		 
			
			
			  req.setPlainText( plainBytes );
			  // The signer DN is sent unconditionally, even when null or empty, unlike the XML
			  // sign methods, which skip empty subjects.
			  req.setUsedTSA(useTSA);
			  req.setSignCertDN(subject);

			NSMessage res = sendMsgAndCheck( req );

			  NetSignResult result = NetSignAgentUtil.signatureResult( res );  
			  freeObjects( req, res );

			return result;
		}
		
		
			/**
		 *   UnstandardDetachedVerify进行验证带有时间戳或者不带有时间戳的脱离式验证。
		 *   @param  plainText 明文。
		 *   @param  signedText 签名的值。
		 *   @param  tsaText 时间戳。
		 *   @param  needCert 是否返回签名证书。
		 *   @param  standard 处理器名称前缀。
		 *   @return NetSignResult  返回验证结果。
		 * */
		public static NetSignResult unstandardDetachedVerify( byte[] plainText,
			String signedText, String tsaText,boolean needCert ,String standard)
			  throws NetSignAgentException, ServerProcessException
		{
			
			
			NSMessage req = NetSignAgentUtil.createMessage( new StringBuffer().append(standard).append("DetachedVerifyProcessor").toString() );
			
				byte[] signedBytes = NetSignAgentUtil.decode( signedText );
				byte[] plainBytes = plainText;
				plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
				plainBytes=NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

				
				req.setCryptoText( signedBytes );
				req.setPlainText( plainBytes );
				NetSignAgentUtil.checkAndSetTSA(tsaText,req);
				// needCert decides whether the signer certificate comes back in the result.
				req.setTransCert(needCert);		 

			NSMessageOpt res = sendMsgAndCheck( req );

			NetSignResult result = NetSignAgentUtil.detachedVerifyResult( res );

			freeObjects( req, res );

			return result;
		}
	 
	 /**
	  * Returns one comma-joined string in the fixed order issuer, end time, serial, start time,
	  * cert, result. Fields themselves may contain commas, such as inside a DN, so splitting on
	  * commas is not reliable, and null fields appear as "null".
	  */
	 public static String VerifyCertChainProcessor( String certDN  )
             throws NetSignAgentException, ServerProcessException
             {

                     NSMessage req = NetSignAgentUtil.createMessage( "VerifyCertChainProcessor" );

                     req.setSignCertDN( certDN );

                     NSMessageOpt resp = sendMsgAndCheck( req );

                     // 组合信息为字符串
                     StringBuffer sb=new StringBuffer();
                     sb.append(resp.getSignIssuerSubject()).append(",");
                     sb.append(resp.getSignEndtime()).append(",");
                     sb.append(resp.getSignSerNumber()).append(",");
                     sb.append(resp.getSignStartTime()).append(",");
                     sb.append(resp.getCert()).append(",");
                     sb.append(resp.getResult());
                     return sb.toString();
             }
	 
	 /**
	   * 验证证书有效性
	   * @param cert 待验证的证书
	   * @return 结果
	   * @throws NetSignAgentException 代理服务内部错误
	   * @throws ServerProcessException 验证错误
	   */
	  public static NetSignResult verifyCertificate( X509Certificate cert ) 
	   	throws NetSignAgentException, ServerProcessException
	 {
	    NSMessage req = NetSignAgentUtil.createMessage( "VerifyCertProcessor" );

	    req.setTransCert( true );
	    // The certificate object is set directly, without transcertificate and without an
	    // emptiness check, unlike rawVerify.
	    req.setCert( cert );

	    NSMessageOpt res = sendMsgAndCheck( req );

	    HashMap map = new HashMap();
	    map.put("Sign_Subject", res.getSignSubject());
	    map.put("Sign_Ser_Number", res.getSignSerNumber());
	    map.put("Sign_Issuer_Subject", res.getSignIssuerSubject());
	    map.put("Sign_Start_Time", res.getSignStartTime());
	    map.put("Sign_End_Time", res.getSignEndtime());
	    
	    // No freeObjects call here; the result is built from the five certificate fields and holds
	    // no verification flag, because failures already threw in sendMsgAndCheck.
	    NetSignResult result = new NetSignResult(map);
	    return result;
	 }
	  
	 /**
	   * xmlAlipaySign 进行相关的xml数据签名。
	   * @param xml xml数据。
	   * @param subjectDN 签名证书主题。传null或空串时不设置签名证书主题。
	   * @return NetSignResult  返回签名结果。
	   * */
	  public static NetSignResult  XMLAlipaySign( byte[] xml,String subjectDN )
		  throws NetSignAgentException, ServerProcessException
	  {
			NSMessage req = NetSignAgentUtil.createMessage( "XMLAlipaySignProcessor" );

			  xml = NetSignAgentUtil.checkAndZip(xml, req);
			  xml=NetSignAgentUtil.checkAndEncrypt(xml, req);

		    
		    req.setPlainText( xml );
		    // A null or empty subject DN leaves the signer unset, so the server picks its default
		    // signing certificate.
		    if(subjectDN!=null && !subjectDN.equals("")) req.setSignCertDN(subjectDN);

		    NSMessage resp = sendMsgAndCheck( req );
		 	NetSignResult result = NetSignAgentUtil.xmlSignatureResult( resp );
			freeObjects( req, resp );
			xml = null;
		    return( result );
		  }
	  /** 
	   * @function XMLAlipayVerify
	   * @description  进行XMLAlipayVerify的相关验签处理
	   * @param xml 待验证的xml原文
	   * @param cert 验签证书
	   * @return ArrayList  返回验证结果
	   * @exception NetSignAgentException
	   * */
	  public static ArrayList  XMLAlipayVerify( byte[] xml,X509Certificate cert )
		  throws NetSignAgentException, ServerProcessException
	  {
		    NSMessage req = NetSignAgentUtil.createMessage( "XMLAlipayVerifyProcessor" );

			xml = NetSignAgentUtil.checkAndZip(xml, req);
			xml=NetSignAgentUtil.checkAndEncrypt(xml, req);

		    
		    req.setPlainText( xml );
		    req.setCert(cert);

		  NSMessageOpt resp = sendMsgAndCheck( req );
		  ArrayList result = NetSignAgentUtil.xmlVerifyResult( resp );
		  freeObjects( req, resp );
		  xml = null;
		  return result;
	  }
	  
	  public static ArrayList  XMLVerifyByCert( byte[] xml,X509Certificate cert )
		  throws NetSignAgentException, ServerProcessException
	  {
		    NSMessage req = NetSignAgentUtil.createMessage( "XMLVerifyByCertProcessor" );
		    
		    xml = NetSignAgentUtil.checkAndZip(xml, req);
			xml=NetSignAgentUtil.checkAndEncrypt(xml, req);

		    req.setPlainText( xml );
		    req.setCert(cert);

		  NSMessageOpt resp = sendMsgAndCheck( req );
		  ArrayList result = NetSignAgentUtil.xmlVerifyResult( resp );
		  freeObjects( req, resp );
		  xml = null;
		  return result;
	  }
	  /**
	   * @param xml 原文
	   * @param needCanonial 是否需要标准化 为true需要，false不需要。
	   * @param tbsID 被签名的区域
	   * @param signCertSubject 签名证书subject 选填
	   * @param sigID   SignatureID 选填
	   **/
	  public static NetSignResult XMLDetachedSign(byte[] xml,boolean needCanonial,String tbsID,String signCertSubject,String sigID)
			throws NetSignAgentException, ServerProcessException{
				  // Canonicalization must come before zip and encrypt, because it works on the
				  // plain XML. Any failure there is reported as code -1029 with the cause's
				  // toString.
				  if(needCanonial){
					try{
					 xml = NetSignAgentUtil.xmlCanonical(xml);
					}
					catch(Exception e){
						 e.printStackTrace();
						 throw new NetSignAgentException(-1029,e.toString());
					}
				 }
				
				NSMessage req = NetSignAgentUtil.createMessage( "XMLDatechedSignProcessor" );

				xml = NetSignAgentUtil.checkAndZip(xml, req);
				xml=NetSignAgentUtil.checkAndEncrypt(xml, req);
				
				
				req.setPlainText( xml );
				if(signCertSubject!=null && !signCertSubject.equals("")) req.setSignCertDN(signCertSubject);
				if(sigID!=null && !sigID.equals("")) req.setXmlSigID(sigID);
				// tbsID is passed through even when null.
				req.setXmlReferenceURI(tbsID);
				NSMessage resp = sendMsgAndCheck( req );
				NetSignResult result = NetSignAgentUtil.xmlSignatureResult( resp );
			    freeObjects( req, resp );
				xml = null;
				return result;
	  }
	  /**
	   * @param xml 原文
	   * @param needCanonial 是否需要标准化 为true需要，false不需要。
	   * @param tbsID 被签名的区域
	   * @param signCertSubject 签名证书subject 选填
	   * @param sigID   SignatureID 选填
	   * @param digestAlg  未使用
	   * @param canonicalType  标准化方式，作为BankID传递
	   **/
	  public static NetSignResult XMLDetachedSign(byte[] xml,boolean needCanonial,String tbsID,String signCertSubject,String sigID,String digestAlg,String canonicalType)
			throws NetSignAgentException, ServerProcessException{
				  if(needCanonial){
					try{
					 xml = NetSignAgentUtil.xmlCanonical(xml);
					}
					catch(Exception e){
						 e.printStackTrace();
						 throw new NetSignAgentException(-1029,e.toString());
					}
				 }
				
				NSMessage req = NetSignAgentUtil.createMessage( "XMLDatechedSignProcessor" );

				xml = NetSignAgentUtil.checkAndZip(xml, req);
				xml=NetSignAgentUtil.checkAndEncrypt(xml, req);
				
				
				req.setPlainText( xml );
				if(signCertSubject!=null && !signCertSubject.equals("")) req.setSignCertDN(signCertSubject);
				if(sigID!=null && !sigID.equals("")) req.setXmlSigID(sigID);
				req.setXmlReferenceURI(tbsID);
				// canonicalType is carried in the BankID field; digestAlg is not sent.
				req.setBankID(canonicalType);
				NSMessage resp = sendMsgAndCheck( req );
				NetSignResult result = NetSignAgentUtil.xmlSignatureResult( resp );
			    freeObjects( req, resp );
				xml = null;
				return result;
	  }
	  /**
	   * @param xml 原文
	   * @param needCanonial 是否需要标准化 为true需要，false不需要。
	   * @param tbsID 被签名的区域，以逗号连接
	   * @param signCertSubject 签名证书subject 选填
	   * @param sigID   SignatureID 选填
	   **/
	  public static NetSignResult XMLDetachedSign(byte[] xml,boolean needCanonial,String[] tbsID,String signCertSubject,String sigID)
			throws NetSignAgentException, ServerProcessException{
		  		if(needCanonial){
					try{
					 xml = NetSignAgentUtil.xmlCanonical(xml);
					}
					catch(Exception e){
						 e.printStackTrace();
						 throw new NetSignAgentException(-1029,e.toString());
					}
				 }
				NSMessage req = NetSignAgentUtil.createMessage( "XMLDatechedSignProcessor" );

				xml = NetSignAgentUtil.checkAndZip(xml, req);
				xml=NetSignAgentUtil.checkAndEncrypt(xml, req);

				
				req.setPlainText( xml );
				if(signCertSubject!=null && !signCertSubject.equals("")) req.setSignCertDN(signCertSubject);
				if(sigID!=null && !sigID.equals("")) req.setXmlSigID(sigID);
				// Ids are joined with commas, e.g. {"a","b","c"} gives "a,b,c"; an empty array
				// gives "", and a null array throws NullPointerException.
				StringBuffer sb = new StringBuffer();
				for(int i=0;i<tbsID.length;i++){
					sb.append(tbsID[i]);
					if(i<tbsID.length-1){
						sb.append(",");
					}
				}
				req.setXmlReferenceURI(sb.toString());
				NSMessage resp = sendMsgAndCheck( req );
				NetSignResult result = NetSignAgentUtil.xmlSignatureResult( resp );
			    freeObjects( req, resp );
				xml = null;
				return result;
	  }
	  /**
	   * @param xml 原文
	   * @param needCanonial 是否需要标准化 为true需要，false不需要。
	   * @param tbsID 被签名的区域，以逗号连接
	   * @param signCertSubject 签名证书subject 选填
	   * @param sigID   SignatureID 选填
	   * @param digestAlg  未使用
	   * @param canonicalType  未使用
	   **/
	  public static NetSignResult XMLDetachedSign(byte[] xml,boolean needCanonial,String[] tbsID,String signCertSubject,String sigID,String digestAlg,String canonicalType)
			throws NetSignAgentException, ServerProcessException{
		  		if(needCanonial){
					try{
					 xml = NetSignAgentUtil.xmlCanonical(xml);
					}
					catch(Exception e){
						 e.printStackTrace();
						 throw new NetSignAgentException(-1029,e.toString());
					}
				 }
				NSMessage req = NetSignAgentUtil.createMessage( "XMLDatechedSignProcessor" );

				xml = NetSignAgentUtil.checkAndZip(xml, req);
				xml=NetSignAgentUtil.checkAndEncrypt(xml, req);

				
				req.setPlainText( xml );
				if(signCertSubject!=null && !signCertSubject.equals("")) req.setSignCertDN(signCertSubject);
				if(sigID!=null && !sigID.equals("")) req.setXmlSigID(sigID);
				StringBuffer sb = new StringBuffer();
				for(int i=0;i<tbsID.length;i++){
					sb.append(tbsID[i]);
					if(i<tbsID.length-1){
						sb.append(",");
					}
				}
				// digestAlg and canonicalType are not sent by this overload.
				req.setXmlReferenceURI(sb.toString());
				NSMessage resp = sendMsgAndCheck( req );
				NetSignResult result = NetSignAgentUtil.xmlSignatureResult( resp );
			    freeObjects( req, resp );
				xml = null;
				return result;
	  }
	 
}
