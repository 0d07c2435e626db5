/*
 * Holds the settings of one named network service and converts them between a DOM element and the
 * indented XML text written back to the configuration. parse starts from the defaults set in the
 * field initialisers and hands each optional child section to a private static helper that writes
 * straight into the new instance. A helper returning false only prints a console message, and
 * parsing carries on with whatever that helper had already assigned. toXML writes the same
 * structure, but drops the verify, signature, encryption and client-auth sections whenever their
 * lists are empty. clone copies the list fields into new lists and shares the remaining object
 * fields with the original.
 */
package cn.com.brivotia.netsign.frame.config;

import cn.com.brivotia.netsign.base.config.AttachedContent;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.util.ConfigUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One service entry. Its lists hold plain String values and are exposed by reference, so callers
 * that change a returned list change this Service too.
 */
public class Service implements Config, Serializable ,Cloneable {
	private static final long serialVersionUID = 3218860624725976043L;

	/**
	 * Required by parse: a missing or empty name attribute makes parse return null instead of a
	 * Service.
	 */
	private String name;
	
	/**
	 * Bind address as configured; "*" is the default both here and in parse when the ip element is
	 * absent.
	 */
	private String ip = "*";
	
	private int port = 40000;
	
	/**
	 * Derived from port only inside parse; setPort leaves it unchanged, so code that changes the
	 * port must also call setPortHEX if it relies on this value.
	 */
	private String portHEX;
	
	/**
	 * Milliseconds in memory, seconds in the XML: parse multiplies by 1000 and toXML divides by
	 * 1000.
	 */
	private int timeout = 300000;
	
	/**
	 * Stored with "<" and ">" already replaced by entities, and toXML writes it back unchanged.
	 */
	private String communiteStoreAlias;

	private String verifyDigestAlg = "SHA1";
	private String verifySM2DigestAlg = "SM3";
	private String verifySignatureAlg = "RSA";
	private String verifySM2SignatureAlg = "SM2";
	
	private boolean checkValidity = true;
	
	/**
	 * Trust field names from verify-config; toXML writes the verify-config section only when this
	 * list is non-empty.
	 */
	private ArrayList trustFields;
	
	private String sigDigestAlg = "SHA1";
	private String sigSM2DigestAlg = "SM3";
	private String sigSignatureAlg = "RSA";
	private String sigSM2SignatureAlg = "SM2";
	
	/**
	 * Signing certificate aliases; toXML writes signature-config, including its algorithm
	 * settings, only when this list has entries.
	 */
	private ArrayList signCertAlias;

	private String symmetricalAlg = "RC4";
	
	/**
	 * Encryption certificate aliases; gates the encryption-config section, and with it
	 * symmetricalAlg, in toXML.
	 */
	private ArrayList encryptCertAlias;
	
	private String logLevel = "INFO";
	
	private  String remoteLogIP;
	
	private String remoteLogDevice;
	
	private boolean clientAuthEnabled = false;
	
	/**
	 * Client values from client-auth-policy; the section and its enabled flag are written only
	 * when this list is non-empty.
	 */
	private ArrayList clientAuth;
	
	private boolean verifySignCert = true;
	
	private PDFSignConfig pdfSignConfig;

	// <tsa enabled><tsa-ip/><tsa-port/><tsa-cert/></tsa>: the time-stamp server of the service
	private AttachedContent timeStamp;
	
	/**
	 * Raw bytes decoded from the Base64 passwd attribute; toXML encodes them back to Base64, and
	 * clone shares this same array.
	 */
	private byte[] passwd;
	
	/**
	 * Names gathered from every resource element under resources, skipping empty names and keeping
	 * duplicates.
	 */
	private ArrayList resourceNames;

	/**
	 * Name attribute of the element that ConfigUtil.getElement returns for "resource"; toXML
	 * writes it back wrapped in a resources element.
	 */
	private String certType;

	private boolean checkService = false;

	// set by the admin client when the change needs the channel restarted
	private boolean modifyneed2restart = false;
	
	/**
	 * Starts every list empty, so the add, remove and size helpers work without null checks on a
	 * freshly built instance.
	 */
	public Service(){
		trustFields = new ArrayList();
		signCertAlias = new ArrayList();
		encryptCertAlias = new ArrayList();
		clientAuth = new ArrayList();
		resourceNames = new ArrayList();
	}
	
	/**
	 * Callers must handle a null result, which is returned when the name attribute is missing or
	 * empty. Each optional section keeps its field defaults when the element is absent.
	 */
	public static Service parse(Element e){
		Service s = new Service();
		String str = ConfigUtil.getAttributeValue(e, "name", null);
		if(str == null || str.equals("")){
			System.out.println("Service name: null");
			return null;
		}
		String apipasswd = ConfigUtil.getAttributeValue(e, "passwd", null);
		// Left null when the attribute is absent or empty, so toXML then omits the passwd
		// attribute.
		if(apipasswd != null && !apipasswd.equals("")) s.passwd = Base64.decode(apipasswd);
		
		s.name = str;
		s.ip = ConfigUtil.getNodeText(e, "ip", "*");
		s.port = ConfigUtil.getNodeInt(e, "port", 40000);
		s.checkService = ConfigUtil.getNodeBoolean(e, "checkService", false);

		Element ctTmp = ConfigUtil.getElement(e, "resource");
		if (ctTmp != null){
			s.certType = ConfigUtil.getAttributeValue(ctTmp, "name", null);
		}
		
		// hex port, left-padded with "0" to an even number of digits
		s.portHEX = Integer.toHexString(s.port);
		// Example: port 443 is 0x1bb, three digits, so it becomes "01bb"; the default 40000 is
		// "9c40", four digits, and is kept as is.
		s.portHEX = s.portHEX.length()%2 ==0 ? s.portHEX : new StringBuffer("0").append(s.portHEX).toString();
		// The config value is seconds; the default 300 becomes 300000 ms.
		s.timeout = 1000*(ConfigUtil.getNodeInt(e, "timeout", 300));
		
		Element eTmp = ConfigUtil.getElement(e, "communicate-store");
		if(eTmp != null)
			s.communiteStoreAlias = ConfigUtil.getAttributeValue(eTmp, "alias", null);
		if(s.communiteStoreAlias != null)
			s.communiteStoreAlias = s.communiteStoreAlias.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		
		eTmp = ConfigUtil.getElement(e, "verify-config");
		if(eTmp != null){
			// A false result (no trustfield elements) is only logged; the algorithm and flag
			// values the helper already set stay in place.
			if(!parseVerifyConfig(eTmp, s))
				System.out.println("Parse verify config failed");
		}
		
		eTmp = ConfigUtil.getElement(e, "signature-config");
		if(eTmp != null){
			if(!parseSignatureConfig(eTmp, s))
				System.out.println("Parse signature config failed");
		}
		
		eTmp = ConfigUtil.getElement(e, "pdf-sign-config");
		if(eTmp != null){
			s.pdfSignConfig = PDFSignConfig.parse(e);
		}
		
		eTmp = ConfigUtil.getElement(e, "encryption-config");
		if(eTmp != null){
			if(!parseEncryptionConfig(eTmp, s))
				System.out.println("Parse encryption config failed");
		}
		
		eTmp = ConfigUtil.getElement(e, "client-auth-policy");
		if(eTmp != null){
			parseClientAuthPolicy(eTmp, s);
		}
		
		eTmp = ConfigUtil.getElement(e, "tsa");
		if(eTmp != null){
			// Only "true", ignoring case, enables the time stamp. Absent child elements are stored
			// as null map values, which toXML later skips.
			s.timeStamp = new AttachedContent();
			s.timeStamp.setEnabled(Boolean.parseBoolean(ConfigUtil.getAttributeValue(eTmp, "enabled", "false")));
			HashMap map = new HashMap();
			map.put("tsa-ip", ConfigUtil.getNodeText(eTmp, "tsa-ip", null));
			map.put("tsa-port", ConfigUtil.getNodeText(eTmp, "tsa-port", null));
			map.put("tsa-cert", ConfigUtil.getNodeText(eTmp, "tsa-cert", null));
			s.timeStamp.setContent(map);
		}
		
		eTmp = ConfigUtil.getElement(e, "log-config");
		if(eTmp != null){
			if(!parseLogConfig(eTmp, s))
				System.out.println("Parse log config failed");
		}
		
		// 资源名称
		eTmp = ConfigUtil.getElement(e, "resources");
		if(eTmp != null){
			parseResourcesConfig(eTmp, s);
		}
		
		return s;
	}
	
	// 资源名称
	private static boolean parseResourcesConfig(Element e , Service s){
		// getElementsByTagName matches every descendant with that tag, not only direct children.
		// Returns true in all cases, including when nothing matches.
		NodeList nl = e.getElementsByTagName("resource");
		if(nl == null || nl.getLength() <= 0) return true;
		
		for(int i = 0; i < nl.getLength(); i++){
			Element re = (Element) nl.item(i);
			String rName = ConfigUtil.getAttributeValue(re, "name",
					null);
			if(rName == null || rName.equals("")) continue;
			s.resourceNames.add(rName);
		}
		return true;
	}
	
	/**
	 * Uses the first algorithm element for the four algorithm names, each attribute falling back
	 * to its default on its own. Returns false only when no trustfield exists, after the algorithm
	 * and check flags have already been assigned.
	 */
	private static boolean parseVerifyConfig(Element e, Service s){
		NodeList algL = e.getElementsByTagName("algorithm");
		if(algL != null){
			Element alg = (Element)algL.item(0);
			s.verifyDigestAlg = ConfigUtil.getAttributeValue(alg, "digest", "SHA1");
			s.verifySM2DigestAlg = ConfigUtil.getAttributeValue(alg, "sm2digest", "SM3");
			s.verifySignatureAlg = ConfigUtil.getAttributeValue(alg, "signature", "RSA");
			s.verifySM2SignatureAlg = ConfigUtil.getAttributeValue(alg, "sm2signature", "SM2");
		}
		s.checkValidity = ConfigUtil.getNodeBoolean(e, "check-validity", true);
		s.verifySignCert = ConfigUtil.getNodeBoolean(e, "verify-sign-cert", true);
		
		NodeList tfs = e.getElementsByTagName("trustfield");
		if(tfs == null || tfs.getLength() < 1){
			System.out.println("Trust field: null");
			return false;
		}
		int length = tfs.getLength();
		for(int i=0; i<length; i++){
			Element tf = (Element)tfs.item(i);
			String name = ConfigUtil.getAttributeValue(tf, "name", null);
			// Elements without a name attribute are skipped silently; duplicate names are added
			// again.
			if(name != null)
				s.addTrustField(name);
		}
		
		return true;
	}
	
	/**
	 * Same pattern as parseVerifyConfig: algorithm names are read first and kept even when the
	 * missing sign-cert elements make it return false.
	 */
	private static boolean parseSignatureConfig(Element e, Service s){
		NodeList algL = e.getElementsByTagName("algorithm");
		if(algL != null){
			Element alg = (Element)algL.item(0);
			s.sigDigestAlg = ConfigUtil.getAttributeValue(alg, "digest", "SHA1");
			s.sigSignatureAlg = ConfigUtil.getAttributeValue(alg, "signature", "RSA");
			s.sigSM2DigestAlg = ConfigUtil.getAttributeValue(alg, "sm2digest", "SM3");
			s.sigSM2SignatureAlg = ConfigUtil.getAttributeValue(alg, "sm2signature", "SM2");
		}
		
		NodeList certs = e.getElementsByTagName("sign-cert");
		if(certs == null || certs.getLength() < 1){
			System.out.println("Signature certs: null");
			return false;
		}
		int length = certs.getLength();
		for(int i=0; i<length; i++){
			Element cert = (Element)certs.item(i);
			String alias = ConfigUtil.getAttributeValue(cert, "alias", null);
			if(alias != null){
				s.addSignCertAlias(alias);
			}
		}
		
		return true;
	}
	
	private static boolean parseEncryptionConfig(Element e, Service s){
		NodeList nl = e.getElementsByTagName("algorithm");
		// The length check keeps the default RC4 when there is no algorithm element.
		if(nl != null && nl.getLength() > 0){
			Element n = (Element)nl.item(0);
			s.symmetricalAlg = ConfigUtil.getAttributeValue(n, "symmetrical", "RC4");
		}
		
		nl = e.getElementsByTagName("encrypt-cert");
		// Returning false leaves symmetricalAlg as already set and encryptCertAlias unchanged.
		if(nl == null || nl.getLength() < 1) {
			System.out.println("Encrypt certs: null");
			return false;
		}
		int length = nl.getLength();
		for(int i=0; i<length; i++){
			Element n = (Element)nl.item(i);
			String alias = ConfigUtil.getAttributeValue(n, "alias", null);
			if(alias != null)
				s.encryptCertAlias.add(alias);
		}
		
		return true;
	}
	
	private static void parseClientAuthPolicy(Element e, Service s){
		String enable = ConfigUtil.getAttributeValue(e, "enabled", "false");
		try{
			// parseBoolean gives true only for "true" in any case; any other text, including
			// "yes", disables client auth.
			s.clientAuthEnabled = Boolean.parseBoolean(enable);
		}catch(Exception e1){}
		
		NodeList nl = e.getElementsByTagName("client");
		// With no client elements the enabled flag is still stored, but toXML will not write this
		// section back.
		if(nl == null || nl.getLength() <= 0)	return;
		int length = nl.getLength();
		for(int i=0; i<length; i++){
			Element n = (Element)nl.item(i);
			String str = ConfigUtil.getAttributeValue(n, "value", null);
			if(str != null)
				s.clientAuth.add(str);
		}
	}
	
	private static boolean parseLogConfig(Element e, Service s){
		// The level is stored before the remote-log check, so it survives a false return.
		s.logLevel = ConfigUtil.getNodeText(e, "level", "INFO");
		Element rl = ConfigUtil.getElement(e, "remote-log");
		if(rl != null){
			String ip = ConfigUtil.getAttributeValue(rl, "ip", null);
			if(ip == null || ip.equals("")){
				System.out.println("Remote log ip: null");
				return false;
			}
			// Stored after ConfigUtil.xmlString2Input and written back through
			// ConfigUtil.input2XMLString in toXML. The device defaults to "local1" when the
			// attribute is missing.
			s.setRemoteLogIP(ConfigUtil.xmlString2Input(ip));
			String device = ConfigUtil.getAttributeValue(rl, "device", "local1");
			s.setRemoteLogDevice(device);
		}
		
		return true;
	}
	
	/**
	 * Builds the service element with tab indentation for nesting inside a parent document.
	 * Sections written here depend on list sizes or null checks, so settings without their gating
	 * list are not persisted.
	 */
	public String toXML(){
		StringBuffer buf = new StringBuffer();
		buf.append("\t<service name=\"").append(name).append("\" ");		
		// Absent passwd means the attribute is left out entirely, matching the null check in
		// parse.
		if(passwd != null) buf.append(new StringBuffer("passwd=\"").append(Base64.encode(passwd)).append("\"").toString());
		buf.append(">\n");
		buf.append("\t\t<!--支持用*或不配置此项表示绑定到所有ip-->\n");
		buf.append("\t\t<ip>").append(ip).append("</ip>\n");
		buf.append("\t\t<port>").append(port).append("</port>\n");
		buf.append("\t\t<checkService>").append(checkService).append("</checkService>\n");
		if(certType!=null){
			buf.append("\t\t<resources>\n");
			buf.append("\t\t\t<resource name=\"").append(certType).append("\"/>\n");
			buf.append("\t\t</resources>\n");
		}
		buf.append("\t\t<!--超时时间，秒为单位，可选，默认为120-->\n");
		// Integer division back to seconds, e.g. 300000 ms gives 300.
		buf.append("\t\t<timeout>").append(timeout/1000).append("</timeout>\n");
		
		if(communiteStoreAlias != null && !communiteStoreAlias.equals("")){
			buf.append("\t\t<!--通信加密证书，可选-->\n");
			buf.append("\t\t<communicate-store alias=\"").append(communiteStoreAlias).append("\"/>\n");
		}
		
		if(trustFields != null && trustFields.size()>0){
			buf.append("\t\t<verify-config>\n");
			buf.append("\t\t\t<!--算法配置，可选，不配置时默认使用SHA1和RSA-->\n");
			buf.append("\t\t\t<algorithm digest=\"").append(verifyDigestAlg).append("\" signature=\""
							).append(verifySignatureAlg).append("\" sm2digest=\""
									).append(verifySM2DigestAlg).append("\" sm2signature=\""
											).append(verifySM2SignatureAlg).append("\" opttype=\"sigverify\"/>\n");
			buf.append("\t\t\t<!--是否检查证书的过期时间，可选，默认为true-->\n");
			buf.append("\t\t\t<check-validity>").append(checkValidity).append("</check-validity>\n");
			buf.append("\t\t\t<!--信任域，验签名时需要配置，可选，不配置时不能做验签名（但是可以支持用公钥验RAW的方式）-->\n");
			buf.append("\t\t\t<!--是否验证签名证书-->\n");
			buf.append("\t\t\t<verify-sign-cert>").append(verifySignCert).append("</verify-sign-cert>\n");
			
			int size = trustFields.size();
			for(int i=0; i<size; i++){
				buf.append("\t\t\t<trustfield name=\"").append(trustFields.get(i)).append("\"/>\n");
			}
			buf.append("\t\t</verify-config>\n");
		}
		
		if(signCertAlias != null && signCertAlias.size()>0){
			buf.append("\t\t<!--签名相关配置，可选，不配置时不能做签名-->\n");
			buf.append("\t\t<signature-config>\n");
			buf.append("\t\t\t<!--算法配置，可选，不配置时默认使用SHA1和RSA-->\n");
			buf.append("\t\t\t<algorithm digest=\"").append(sigDigestAlg).append("\" signature=\""
					).append(sigSignatureAlg).append("\" sm2digest=\""
							).append(sigSM2DigestAlg).append("\" sm2signature=\""
									).append(sigSM2SignatureAlg).append("\" opttype=\"sig\"/>\n");
			buf.append("\t\t\t<!--签名证书，必须-->\n");
			
			int size = signCertAlias.size();
			for(int i=0; i<size; i++){
				buf.append("\t\t\t<sign-cert alias=\"").append((String)signCertAlias.get(i)).append("\"/>\n");
			}
			buf.append("\t\t</signature-config>\n");
		}

		if(pdfSignConfig != null){
			// The PDF settings produce their own XML and are written only when such a config
			// exists.
			buf.append(pdfSignConfig.toXML());
		}
		
		if(encryptCertAlias != null && encryptCertAlias.size()>0){
			buf.append("\t\t<!--加密相关配置，可选，不配置不能解密-->\n");
			buf.append("\t\t<encryption-config>\n");
			buf.append("\t\t\t<!--算法配置，可选，不配置时默认使用RC4-->\n");
			buf.append("\t\t\t<algorithm symmetrical=\"").append(symmetricalAlg).append("\"/>\n");
			buf.append("\t\t\t<!--加、解密证书，如不配置只用用客户端证书进行加密-->\n");
			
			int size = encryptCertAlias.size();
			for(int i=0; i<size; i++){
				buf.append("\t\t\t<encrypt-cert alias=\"").append((String)encryptCertAlias.get(i)).append("\"/>\n");
			}
			buf.append("\t\t</encryption-config>\n");
		}
		
		if(clientAuth != null && clientAuth.size()>0){
			buf.append("\t\t<!--用户IP认证-->\n");
			buf.append("\t\t<client-auth-policy enabled=\"").append(clientAuthEnabled).append("\">\n");
			
			int size = clientAuth.size();
			for(int i=0; i<size; i++){
				buf.append("\t\t\t<client value=\"").append(clientAuth.get(i)).append("\"/>\n");
			}
			buf.append("\t\t</client-auth-policy>\n");
		}
		
		if(timeStamp != null){
			buf.append("\t\t<tsa enabled=\"").append(timeStamp.isEnabled()).append("\">\n");
			// Fixed order of the time-stamp children; entries whose value is null are left out.
			String[] tags = {"tsa-ip", "tsa-port", "tsa-cert"};
			for(int i=0; i<tags.length; i++){
				String v = (String)timeStamp.getContent().get(tags[i]);
				if(v != null)
					buf.append("\t\t\t<").append(tags[i]).append(">").append(ConfigUtil.input2XMLString(v)).append("</").append(tags[i]).append(">\n");
			}
			buf.append("\t\t</tsa>\n");
		}
		
		buf.append("\t\t<!--日志配置，可选，默认为Info级-->\n");
		buf.append("\t\t<log-config>\n");
		buf.append("\t\t\t<!--日志级别，info、error、detail，可选，默认为Info级-->\n");
		buf.append("\t\t\t<level>").append(logLevel).append("</level>\n");
		// remote-log is written only for a non-empty IP, so a device set without an IP is not
		// persisted.
		if(remoteLogIP != null && !remoteLogIP.equals("")){
			String tmp = ConfigUtil.input2XMLString(remoteLogIP);
			buf.append("\t\t\t<!--远程日志配置，可选-->\n");
			buf.append("\t\t\t<remote-log ip=\"").append(tmp).append("\" device=\"").append(remoteLogDevice).append("\"/>\n");
		}
		buf.append("\t\t</log-config>\n");
		buf.append("\t</service>\n");
		return buf.toString();
	}
	
	public ArrayList getResourceNames() {
		return resourceNames;
	}

	public void setResourceNames(ArrayList resourceNames) {
		this.resourceNames = resourceNames;
	}

	public void setPasswd( byte[] passwd ){
		this.passwd = passwd;
	}
	
	public byte[] getPasswd(){
		return this.passwd;
	}
	
	public boolean isVerifyCert() {
		return verifySignCert;
	}

	public boolean isCheckValidity() {
		return checkValidity;
	}

	public void setCheckValidity(boolean checkValidity) {
		this.checkValidity = checkValidity;
	}

	public String getCommuniteStoreAlias() {
		return communiteStoreAlias;
	}

	public void setCommuniteStoreAlias(String communiteAlias) {
		this.communiteStoreAlias = communiteAlias;
	}

    /**
     * sigAlg must not be null. The match ignores case, so "sm2" and "SM2" both return the SM2
     * digest (SM3 by default), and anything else, e.g. "RSA", returns the general digest (SHA1 by
     * default).
     */
    public String getSigDigestAlg(String sigAlg) {
        if(sigAlg.toUpperCase().equals("SM2")) {
            return sigSM2DigestAlg;
        }
        return sigDigestAlg;
        
    }

	public void setSigDigestAlg(String digestAlg) {
		this.sigDigestAlg = digestAlg;
	}

	public ArrayList getEncryptCertAlias() {
		return encryptCertAlias;
	}

	public void setEncryptCertAlias(ArrayList enctryptCertAlias) {
		this.encryptCertAlias = enctryptCertAlias;
	}
	
	public int encryptCertAliasSize(){
		return encryptCertAlias.size();
	}
	
	public void addEncryptCertAlias(String alias){
		encryptCertAlias.add(alias);
	}
	
	public void removeEncryptCertAlias(String alias){
		encryptCertAlias.remove(alias);
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPortHEX() {
		return portHEX;
	}

	public void setPortHEX(String portHEX) {
		this.portHEX = portHEX;
	}

	public String getRemoteLogDevice() {
		return remoteLogDevice;
	}

	public void setRemoteLogDevice(String remoteLogDevice) {
		this.remoteLogDevice = remoteLogDevice;
	}

	public String getRemoteLogIP() {
		return remoteLogIP;
	}

	public void setRemoteLogIP(String remoteLogIP) {
		this.remoteLogIP = remoteLogIP;
	}

	public String getSigSignatureAlg() {
		return sigSignatureAlg;
	}

	public void setSigSignatureAlg(String signatureAlg) {
		this.sigSignatureAlg = signatureAlg;
	}

	public ArrayList getSignCertAlias() {
		return signCertAlias;
	}

	public void setSignCertAlias(ArrayList signCertAlias) {
		this.signCertAlias = signCertAlias;
	}
	
	public int signCertAliasSize(){
		return signCertAlias.size();
	}
	
	public void addSignCertAlias(String alias){
		signCertAlias.add(alias);
	}
	
	public void removeSignCertAlias(String alias){
		signCertAlias.remove(alias);
	}

	public String getSymmetricalAlg() {
		return symmetricalAlg;
	}

	public void setSymmetricalAlg(String symmetricalAlg) {
		this.symmetricalAlg = symmetricalAlg;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public ArrayList getTrustFields() {
		return trustFields;
	}

	public void setTrustFields(ArrayList trustFields) {
		this.trustFields = trustFields;
	}
	
	public int trustFieldSize(){
		return trustFields.size();
	}
	
	public String getTrustField(int i){
		return (String)trustFields.get(i);
	}
	
	public void addTrustField(String name){
		trustFields.add(name);
	}
	
	public void removeTrustField(String name){
		trustFields.remove(name);
	}

	public ArrayList getClientAuth() {
		return clientAuth;
	}

	public void setClientAuth(ArrayList clientAuth) {
		this.clientAuth = clientAuth;
	}
	
	public int clientAuthSize(){
		return clientAuth.size();
	}
	
	public void addClientAuth(String ip){
		clientAuth.add(ip);
	}
	
	public void removeClientAuth(String ip){
		clientAuth.remove(ip);
	}

	public boolean isClientAuthEnabled() {
		return clientAuthEnabled;
	}

	public void setClientAuthEnabled(boolean clientAuthEnabled) {
		this.clientAuthEnabled = clientAuthEnabled;
	}

	/**
	 * Unlike getSigDigestAlg, this compares exactly: "SM2" returns the SM2 digest, but "sm2" falls
	 * through to verifyDigestAlg. A null sigAlg throws.
	 */
	public String getVerifyDigestAlg(String sigAlg) {
	    if(sigAlg.equals("SM2")) {
	        return this.verifySM2DigestAlg;
	    }
		return verifyDigestAlg;
	}

	public void setVerifyDigestAlg(String verifyDigestAlg) {
		this.verifyDigestAlg = verifyDigestAlg;
	}

	public String getVerifySignatureAlg() {
		return verifySignatureAlg;
	}

	public void setVerifySignatureAlg(String verifySignatureAlg) {
		this.verifySignatureAlg = verifySignatureAlg;
	}

	public PDFSignConfig getPdfSignConfig() {
		return pdfSignConfig;
	}

	public void setPdfSignConfig(PDFSignConfig pdfSignConfig) {
		this.pdfSignConfig = pdfSignConfig;
	}

	public AttachedContent getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(AttachedContent timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Builds the copy through the constructor and setters rather than Object.clone. The five lists
	 * are copied into new ArrayLists, while pdfSignConfig, timeStamp and the passwd array are
	 * shared with this instance.
	 */
	public Object clone() throws CloneNotSupportedException {
		Service s = new Service();
		
		s.setCheckValidity(this.checkValidity);
		if(this.clientAuth != null)
			s.setClientAuth(new ArrayList(this.clientAuth));
		else
			s.setClientAuth(null);
		s.setClientAuthEnabled(this.clientAuthEnabled);
		s.setCommuniteStoreAlias(this.communiteStoreAlias);
		if(encryptCertAlias != null)
			s.setEncryptCertAlias(new ArrayList(this.encryptCertAlias));
		else
			s.setEncryptCertAlias(null);
		s.setIp(this.ip);
		s.setLogLevel(this.logLevel);
		s.setName(this.name);
		s.setPort(this.port);
		s.setCheckService(this.checkService);
		s.setModifyneed2restart(this.modifyneed2restart);
		s.setCertType(this.certType);
		s.setPortHEX(this.portHEX);
		s.setRemoteLogDevice(this.remoteLogDevice);
		s.setRemoteLogIP(this.remoteLogIP);
		s.setSigDigestAlg(this.sigDigestAlg);
		s.setSigSM2DigestAlg(this.sigSM2DigestAlg);
		s.setSigSM2SignatureAlg(this.sigSM2SignatureAlg);
		s.setVerifySM2SignatureAlg(this.verifySM2SignatureAlg);
		// Assigned directly because only an is-style getter exists for this flag.
		s.verifySignCert = this.verifySignCert;
        s.setVerifySM2DigestAlg(this.verifySM2DigestAlg);
		if(signCertAlias != null)
			s.setSignCertAlias(new ArrayList(this.signCertAlias));
		else
			s.setSignCertAlias(null);
		s.setSigSignatureAlg(this.sigSignatureAlg);
		s.setSymmetricalAlg(this.symmetricalAlg);
		s.setTimeout(this.timeout);
		if(trustFields != null)
			s.setTrustFields(new ArrayList(this.trustFields));
		else
			s.setTrustFields(null);
		s.setVerifyDigestAlg(this.verifyDigestAlg);
		s.setVerifySignatureAlg(this.verifySignatureAlg);
		s.setPdfSignConfig(this.pdfSignConfig);
		s.setTimeStamp(this.timeStamp);
		s.setPasswd(this.passwd);
		// Copied without a null check, unlike the other lists.
		s.setResourceNames(new ArrayList(this.resourceNames));
		return s;
	}

	public String getVerifySM2DigestAlg() {
		return verifySM2DigestAlg;
	}

	public void setVerifySM2DigestAlg(String verifySm2DigestAlg) {
		verifySM2DigestAlg = verifySm2DigestAlg;
	}

	public String getVerifySM2SignatureAlg() {
		return verifySM2SignatureAlg;
	}

	public void setVerifySM2SignatureAlg(String verifySm2SignatureAlg) {
		verifySM2SignatureAlg = verifySm2SignatureAlg;
	}

	public String getSigSM2DigestAlg() {
		return sigSM2DigestAlg;
	}

	public void setSigSM2DigestAlg(String sigSm2DigestAlg) {
		sigSM2DigestAlg = sigSm2DigestAlg;
	}

	public String getSigSM2SignatureAlg() {
		return sigSM2SignatureAlg;
	}

	public void setSigSM2SignatureAlg(String sigSm2SignatureAlg) {
		sigSM2SignatureAlg = sigSm2SignatureAlg;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public boolean isModifyneed2restart() {
		return modifyneed2restart;
	}

	public void setModifyneed2restart(boolean modifyneed2restart) {
		this.modifyneed2restart = modifyneed2restart;
	}

	public boolean isCheckService() {
		return checkService;
	}

	public void setCheckService(boolean checkService) {
		this.checkService = checkService;
	}

	/**
	 * Returns null for null. Ampersand is replaced first so the entities added by later steps are
	 * not escaped again: "a<b" becomes "a&lt;b", whereas replacing "&" last would turn it into
	 * "a&amp;lt;b".
	 */
	private static String xmlSpec(String ctn){
		if(null == ctn){
			return ctn;
		}
		return ctn.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("'", "&apos;")
				.replace("\"", "&quot;");
	}
}
