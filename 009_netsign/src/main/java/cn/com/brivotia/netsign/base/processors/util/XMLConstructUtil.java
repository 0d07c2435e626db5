/*
 * Signs XML documents by placing an XML digital signature inside them, using the JSR 105 DOM API,
 * and extracts verification keys from key settings. getKeyInfo turns the caller's key settings
 * into a KeyInfo, and getSignedInfo turns its reference settings into a SignedInfo. xmlSign parses
 * the input bytes with the shared namespace-aware builder, attaches the signature to a chosen
 * element, signs it, and serializes the whole document back to bytes through processSignature.
 * Every method shares one static signature factory, builder factory and entity resolver, set up
 * once when the class loads. getPublicKey works in the other direction, choosing a key from RSA
 * components or from a certificate chain.
 */
package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.base.config.XMLKeyInfo;
import cn.com.brivotia.netsign.base.config.XMLReference;
import cn.com.brivotia.netsign.base.config.XMLSignedInfos;
import cn.com.brivotia.netsign.base.config.XMLTransform;
import cn.com.brivotia.netsign.exceptions.GenerateXMLException;
import cn.com.brivotia.netsign.exceptions.ParseXMLException;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLConstructUtil implements Serializable{
	
	private static final long serialVersionUID = 5603832697211827055L;
	/**
	 * Installed on each builder by parseXML, so that every external entity in an input document
	 * resolves to the same short declaration-only document instead of its system identifier.
	 */
	private static EntityResolver er;
	/**
	 * Created once with the DOM mechanism and shared by every instance and by the static methods;
	 * getKeyInfo uses its own factory argument instead.
	 */
	private static XMLSignatureFactory fac = null;
	/**
	 * Non-validating and namespace-aware; namespace awareness lets lookupPrefix in xmlSign and
	 * main find a prefix bound to the signature namespace.
	 */
	private static DocumentBuilderFactory dbf= null;
	
	static {
		fac = XMLSignatureFactory.getInstance("DOM");
		dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setNamespaceAware(true);
		// every external entity resolves to an empty document
		er = new EntityResolver(){
			public InputSource resolveEntity(String publicId, String systemId)
					throws SAXException, IOException {
				ByteArrayInputStream in = new ByteArrayInputStream("<?xml version='1.0' encoding='utf-8'?>".getBytes());
				return new InputSource(in);
			}
		};
	}
	
	/**
	 * Collects up to three KeyInfo entries in this order: a KeyName, an RSA KeyValue and one
	 * X509Data. The RSA modulus and exponent are read as decimal digit strings by the BigInteger
	 * constructor, so an exponent of "65537" becomes 65537. Returns null when none of the settings
	 * are present, and newXMLSignature accepts that as no KeyInfo.
	 */
	public KeyInfo getKeyInfo(XMLSignatureFactory fac, XMLKeyInfo info) 
			throws NoSuchAlgorithmException, InvalidKeySpecException, KeyException {
		KeyInfoFactory factory = fac.getKeyInfoFactory();
		KeyInfo keyInfo = null;
		List list = new ArrayList();
		if (info.getKeyName() !=  null) {
			KeyName keyName =  factory.newKeyName(info.getKeyName());
			list.add(keyName);
		}
		// Both RSA parts are needed; either one alone adds no KeyValue.
		if (info.getRSAExponent() != null && info.getRSAModulus() != null) {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			KeySpec keySpec = new RSAPublicKeySpec(new BigInteger(info.getRSAModulus()), new BigInteger(info.getRSAExponent()));
			PublicKey pubKey = keyFactory.generatePublic(keySpec);
			KeyValue keyValue = factory.newKeyValue(pubKey);
			list.add(keyValue);
		}
		// Any one X.509 setting starts an X509Data. Inside it the subject name comes first, then
		// every certificate in array order, then the issuer-serial pair.
		if (info.getX509IssuerName() != null || info.getX509SerialNumber() != null || 
				info.getX509SKI() != null || info.getX509SubjectName() != null || info.getX509Certs() != null) {
			List xlist = new ArrayList();
			if (info.getX509SubjectName() != null) {
				xlist.add(info.getX509SubjectName());
			}//TODO SKI not support
			if (info.getX509Certs() != null) {
				X509Certificate certs[] = info.getX509Certs();
				for (int i = 0; i < certs.length; i++) {
					xlist.add(certs[i]);
				}
			}
			// The serial number string is parsed as decimal. An issuer name without a serial, or a
			// serial without an issuer, adds no X509IssuerSerial.
			if (info.getX509IssuerName() != null && info.getX509SerialNumber() != null) {
				X509IssuerSerial issuer = factory.newX509IssuerSerial(info.getX509IssuerName(), new BigInteger(info.getX509SerialNumber()));
				xlist.add(issuer);
			}
			X509Data data = factory.newX509Data(xlist);
			list.add(data);
		}
		if (list.size() == 0)
			return null;
		keyInfo = factory.newKeyInfo(list);
		return keyInfo;
	}
	
	@SuppressWarnings("unchecked")
	public SignedInfo getSignedInfo(XMLSignedInfos info) throws Exception {
		SignedInfo signedInfo = null;
		ArrayList refList = null;
		if (info.getRefs() != null) {
			XMLReference[] refs = info.getRefs();
			refList = new ArrayList();
			for (int i = 0; i < refs.length; i++) {
				XMLReference reference = refs[i];
				String uri = reference.getURI();
				// A non-empty URI is treated as a same-document fragment, so "body" becomes
				// "#body". An empty URI stays empty, which in XML Signature refers to the whole
				// document that holds the signature.
				if (!uri.equals(""))
					uri = new StringBuilder("#").append(uri).toString();
				XMLTransform[] forms = reference.getTransforms();
				ArrayList list = null;
				// With no transforms the list stays null and the reference gets none.
				if (forms != null) {
					list = new ArrayList();
					for (int j = 0; j < forms.length; j++) {
						XMLTransform transform = forms[j];
						Transform tran = fac.newTransform(transform.getAlgorithm(), (TransformParameterSpec)null);
						list.add(tran);
					}
				}
				// No digest value is set here; it is computed when the signature is signed.
				Reference ref = fac.newReference(uri, fac.newDigestMethod(reference.getDigestMethod(), null), list,
						null, null);
				refList.add(ref);
			}
		}

		signedInfo = fac.newSignedInfo(fac.newCanonicalizationMethod(info.getCanMethod(),(C14NMethodParameterSpec)null), 
				fac.newSignatureMethod(info.getSignatureMethod(), null), refList);

		return signedInfo;
	}
	
	@SuppressWarnings("unchecked")
	public PublicKey getPublicKey(XMLKeyInfo info) throws Exception {
		PublicKey pubKey = null;
		if (info.getRSAExponent() != null && info.getRSAModulus() != null) {
			try {
				// Decoded Base64 bytes are read as unsigned big-endian values.
				BigInteger exponent = new BigInteger(1, Base64.decode(info.getRSAExponent()));
				BigInteger modulus = new BigInteger(1, Base64.decode(info.getRSAModulus()));
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				KeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
				pubKey = keyFactory.generatePublic(keySpec);
			} catch (Exception e) {
				throw new Exception("RAS exponent or modulus format error!");
			}
		} else if (info.getX509Certs() != null) {
			X509Certificate[] certs = info.getX509Certs();
			// A single certificate is used as is, with no further checks.
			if (certs.length == 1) {
				pubKey = certs[0].getPublicKey();
			} else {
				// count how often each DN appears as subject or issuer in the chain
				String dn = null;
				String isdn = null;
				int val;
				HashMap map = new HashMap();
				// Each certificate adds one to its subject DN and one to its issuer DN. Take a
				// leaf (subject L, issuer I), an intermediate (subject I, issuer R) and a
				// self-signed root (subject R, issuer R): the counts are L=1, I=2 and R=3, so only
				// the leaf's DN reaches the minimum.
				for (int i = 0;i < certs.length; i++) {
					X509Certificate cert = certs[i];
					dn = cert.getSubjectDN().toString();
					isdn = cert.getIssuerDN().toString();
					
					if (map.containsKey(dn)) {
						val =  ((Integer)map.get(dn)).intValue();
						map.put(dn, new Integer(val + 1));
					} else {
						map.put(dn, new Integer(1));
					}
					
					if (map.containsKey(isdn)) {
						val =  ((Integer)map.get(isdn)).intValue();
						map.put(isdn, new Integer(val + 1));
					} else {
						map.put(isdn, new Integer(1));
					}
				}
				
				// the least frequent DN is taken as the signer's certificate
				int index = 100;
				String tmp_dn = null;
				// Only counts below the starting value of 100 can be chosen. On a tie, the first
				// key in HashMap iteration order wins, so the choice among equal counts does not
				// follow array order.
				Iterator iter= map.keySet().iterator();
			    while(iter.hasNext()) { 
			    	String key = (String)iter.next();
			    	val =  ((Integer)map.get(key)).intValue();
			    	if (val < index) { 
			    		index = val;
			    		tmp_dn = key;
			    	}
			    }
			    
			    // The chosen DN is matched against subjects only. In a chain of just a leaf and an
			    // intermediate issued by R, L and R both count 1. If R wins the tie, no subject
			    // matches and null is returned.
			    if (tmp_dn != null) {
				    for (int i = 0;i < certs.length; i++) {
				    	X509Certificate cert = certs[i];
				    	if (cert.getSubjectDN().toString().equals(tmp_dn)) {
				    		pubKey = cert.getPublicKey();
				    		System.out.println(cert.getSubjectDN().toString());
				    		break;
				    	}
				    }
			    }
			}
		}
		return pubKey;
	}
	
	/**
	 * Decodes a Base64 certificate string with the X.509FX factory of the INFOSEC provider. That
	 * provider must already be registered with Security, or getInstance throws
	 * NoSuchProviderException. A null string returns null.
	 */
	private X509Certificate getCert(String certString)
		throws CertificateException, NoSuchProviderException, IOException {
		X509Certificate xt = null;
		if (certString != null) {
			byte certByte[] = Base64.decode(certString);
			ByteArrayInputStream bis = new ByteArrayInputStream(certByte);
			CertificateFactory cf = CertificateFactory.getInstance("X.509FX", "INFOSEC");
			xt = (X509Certificate)cf.generateCertificate(bis);
			bis.close();
		}
		return xt;
	}
	
	/**
	 * Every call sets the shared resolver on the given builder before parsing, so both xmlSign and
	 * main parse with external entities replaced.
	 */
	private static Document parseXML(byte[] xml, DocumentBuilder db) throws Exception {
		db.setEntityResolver(er);
		return db.parse(new ByteArrayInputStream(xml));
	}
	
	/**
	 * Parse failures are logged and rethrown as ParseXMLException, while KeyInfo or SignedInfo
	 * failures propagate unchanged. The signature always gets the Id sigid.
	 */
	public byte[] xmlSign(byte[] xml, XMLKeyInfo info,XMLSignedInfos infos,
			PrivateKey pkey, String parentNodeName) throws Exception {
		Document doc = null;
		
        DocumentBuilder db = null;
        byte[] signedXml = null;
        try {
        	db = dbf.newDocumentBuilder();
			doc = parseXML(xml,db);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			throw new ParseXMLException(e.toString());
		}
		
		KeyInfo kInfo = getKeyInfo(fac, info);
		SignedInfo si = getSignedInfo(infos);
		
		XMLSignature signature =  fac.newXMLSignature(si, kInfo, null, "sigid", null);
		
		Element tagNode = null;
		Element root = doc.getDocumentElement();
		// The target is the root when its tag name equals parentNodeName, and otherwise the first
		// descendant with that tag name in document order. Tag names are compared as written,
		// prefix included.
		if (parentNodeName.equals(root.getTagName())) {
			tagNode = root;
		} else {
			NodeList nodeList = root.getElementsByTagName(parentNodeName);
			if (nodeList.getLength() == 0)
				throw new Exception("there is no target element in xml file!");
			tagNode = (Element)nodeList.item(0);
		}
		
		// Passing the target as parent makes sign append the Signature element as that element's
		// last child.
		DOMSignContext dsc = new DOMSignContext(pkey, tagNode);
		
		// If the root binds a prefix to the XML Signature namespace, the new elements reuse it,
		// giving ds:Signature rather than an unprefixed Signature element with its own default
		// namespace declaration.
		String prefix = root.lookupPrefix("http://www.w3.org/2000/09/xmldsig#");
		
		if(prefix != null && !"".equals(prefix)) {
			dsc.setDefaultNamespacePrefix(prefix);
		}
		signature.sign(dsc);
		// The whole document is serialized, not only the signature.
		signedXml = processSignature(doc, null, null);
		return signedXml;
	}
	
	/**
	 * Reads an XML file and a PKCS12 key store from the INFOSEC provider, then builds a KeyInfo
	 * with one certificate and a key name. It signs the root element and writes the result to a
	 * file. Unlike xmlSign, it reaches the signing step through getSignatureXml.
	 */
	public static void main(String[] args) throws Exception {
		Security.addProvider(new InfosecProvider());
		FileInputStream in = null;
		Document doc = null;
        try {
        	DocumentBuilder db = dbf.newDocumentBuilder();
			in = new FileInputStream("d:/test/caifutong.xml");
			byte[] xml = new byte[in.available()];
			in.read(xml);
			doc = parseXML(xml, db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {}
		}
		
		X509Certificate[] certs  = new X509Certificate[1];
		FileInputStream fis = new FileInputStream("d:/test/5year.pfx");
		KeyStore keyStore = null;
		keyStore = KeyStore.getInstance("PKCS12", "INFOSEC");
		System.out.println(keyStore.getProvider().getName());
		keyStore.load(fis, "11111111".toCharArray());
		Enumeration aliases = keyStore.aliases();
		String keyAlias = null;
		String certAlias = null;
		PrivateKey privateKey = null;
		// When several aliases exist, the last key entry and the last certificate-only entry seen
		// are kept.
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				keyAlias = alias;
			}
			if (keyStore.isCertificateEntry(alias)) {
				certAlias = alias;
			}
		}

		X509Certificate cert = null;
		// A certificate-only entry is preferred when there is one; otherwise the certificate
		// stored with the key entry is used.
		if (certAlias == null) {
			cert = (X509Certificate) keyStore.getCertificate(keyAlias);
		} else {
			cert = (X509Certificate) keyStore.getCertificate(certAlias);
		}
		certs[0] = cert;
		
		XMLKeyInfo info = new XMLKeyInfo();
		info.setX509Certs(certs);
		info.setKeyName("abc123");
		
		XMLConstructUtil util = new XMLConstructUtil();
		KeyInfo kInfo = util.getKeyInfo(fac, info);
		
		XMLTransform transform = new XMLTransform();
		XMLReference ref = new XMLReference();
		ref.setTransforms(new XMLTransform[]{transform});
		XMLSignedInfos infos = new XMLSignedInfos();
		infos.setRefs(new XMLReference[] {ref});
		SignedInfo si = util.getSignedInfo(infos);
		
		XMLSignature signature = fac.newXMLSignature(si, kInfo, null, "sigid", null);
		
		privateKey =  (PrivateKey) keyStore.getKey(keyAlias,
				"11111111".toCharArray());
		Element root = doc.getDocumentElement();
		DOMSignContext dsc = new DOMSignContext(privateKey, root);
		
		String prefix = root.lookupPrefix("http://www.w3.org/2000/09/xmldsig#");
		
		if(prefix != null && !"".equals(prefix)) {
			dsc.setDefaultNamespacePrefix(prefix);
		}
		byte[] signedXml = null;
		try {
			signedXml = getSignatureXml(signature, dsc, doc, null, cert.getSubjectDN().toString());
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byteArrayOutputStream.write(signedXml);
			byteArrayOutputStream.writeTo(new FileOutputStream("d:/signed.xml"));
			byteArrayOutputStream.flush();
			byteArrayOutputStream.close();
		} catch(Exception e) {
			ConsoleLogger.logException(e);
			throw new GenerateXMLException(e.toString());
		}
	}

	/**
	 * Signing errors are logged and rethrown as SignatureException, which keeps only the message
	 * text of the cause.
	 */
	private static byte[] getSignatureXml(XMLSignature signature,
			DOMSignContext dsc, Document sdoc, String randstr, String certDN) throws Exception {
		try {
			signature.sign(dsc);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			throw new SignatureException(e.toString());
		}
		return processSignature(sdoc, randstr,certDN);
	}

	/**
	 * Serializes the DOM with an identity Transformer from a fresh TransformerFactory. Transform
	 * failures become GenerateXMLException, while factory configuration failures propagate as
	 * TransformerConfigurationException.
	 */
	private static byte[] processSignature(Document doc, String randstr, String certDN) throws GenerateXMLException,
			TransformerConfigurationException, UnsupportedEncodingException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(baos);
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer transformer = transFactory.newTransformer();
		try {
			transformer.transform(source,result);
		} catch (Exception e) {
			throw new GenerateXMLException(e.toString());
		}
		return baos.toByteArray();
	}
	
	/**
	 * Adds the INFOSEC provider on each call, and Security.addProvider leaves the list unchanged
	 * when a provider of that name is already installed. A null or empty path returns null without
	 * opening any file.
	 */
	public static X509Certificate getCertByPath(String certPath) throws Exception {
		Security.addProvider(new InfosecProvider());
		X509Certificate xt = null;
		if (certPath != null && !certPath.equals("")) {
			FileInputStream fis = new FileInputStream(certPath);
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
			xt = (X509Certificate)cf.generateCertificate(fis);
			fis.close();
		}
		return xt;
	}
	
}
