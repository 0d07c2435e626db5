/*
 * Builds and checks W3C XML signatures through the javax.xml.crypto DOM API. The enveloping,
 * enveloped and detached signing paths share one pattern. parseXML turns the bytes into a
 * namespace-aware DOM with Id, ID and id registered as IDs. getDigestMethod and generateSignedInfo
 * take the digest, RSA signature method and canonicalization from the request message. The
 * keystore's private key signs, and toBytes serializes the document, returned with the signature
 * Id as Object[]{bytes, sigId}. alipayVerify, xmlVerify and XMLSignatureVerify all go through
 * verifySignatures, which yields one XMLVerifyResult per ds:Signature instead of throwing for a
 * bad signature; the factory and builder factory are lazy statics reached only through
 * synchronized getters.
 */
package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.XMLVerifyResult;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.CertRevokedException;
import cn.com.brivotia.netsign.base.util.CertTrustException;
import cn.com.brivotia.netsign.base.util.CertValidateException;
import cn.com.brivotia.netsign.base.util.NotInTrustListException;
import cn.com.brivotia.netsign.base.util.NotSignatrueXMLException;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.base.util.VerifyOCSPException;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.exceptions.GenerateXMLException;
import cn.com.brivotia.netsign.exceptions.ParseXMLException;
import cn.com.brivotia.netsign.exceptions.XMLReferenceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class XMLSignatureUtil {
    /**
     * Created on the first getFactory call and afterwards shared by the signing and verifying
     * methods.
     */
    private static XMLSignatureFactory fac = null;
    /**
     * Configured once by getBuilder; DocumentBuilders themselves are not shared, since each
     * getBuilder call returns a new one.
     */
    private static DocumentBuilderFactory dbf = null;
    private static final String regex = "(?su)<Signature[^>]*>\\s*<SignedInfo>\\s*" +
            "<CanonicalizationMethod[^>]*>\\s*<SignatureMethod[^>]*>" +
            "(<Reference (URI=)?[^>]*>\\s*(<Transforms>.*?</Transforms>)?\\s*" +
          		"<DigestMethod[^>]*>\\s*<DigestValue>.*?</DigestValue>\\s*</Reference>)+" +
          		"\\s*</SignedInfo>\\s*<SignatureValue>.*?</SignatureValue>\\s*(<KeyInfo>.*?</KeyInfo>\\s)?" +
          		"(<Object[^>]*>(<SignatureProperties>.*?</SignaturePropeies>)*(<Manifest>.*?</Manifest>)*.*?</Object>\\s*)*</Signature>";
    private static final String valid_regex = "(?su)<Signature[^>]*>\\s*<SignedInfo>\\s*" +
            "<CanonicalizationMethod[^>]*>\\s*<SignatureMethod[^>]*>" +
            "(<Reference (URI=)?[^>]*>\\s*(<Transforms>.*?</Transforms>)?\\s*" +
          		"<DigestMethod[^>]*>\\s*<DigestValue>.*?</DigestValue>\\s*</Reference>)+" +
          		"\\s*</SignedInfo>\\s*<SignatureValue>.*?</SignatureValue>\\s*(<KeyInfo>.*?</KeyInfo>\\s)?.*?</Signature>";
    private static EntityResolver er;

    public XMLSignatureUtil() {

    }

    /**
     * Parses with the caller's builder and then registers ID attributes. A SAX parse error is
     * rethrown as ParseXMLException carrying only its message, while an IOException from parse
     * passes through unchanged.
     */
    private static Document parseXML(byte[] data, DocumentBuilder builder) throws Exception {
        try {
            Document doc = builder.parse(new ByteArrayInputStream(data));
            // Must run before any Reference is dereferenced: the #id URIs are resolved by DOM ID
            // lookup, so an Id attribute not registered as an ID would not be found.
            markIds(doc.getDocumentElement());
            return doc;
        } catch (SAXException e) {
            throw new ParseXMLException(e.getMessage());
        }
    }

    /**
     * The request's canonicalization (the agents send its URI in the bank ID) and digest algorithm, by default inclusive
     * c14n and SHA-256.
     */
    private static SignedInfo generateSignedInfo(XMLSignatureFactory factory,
                                                 List references, AbstractMessage msg) throws Exception {
        // A request that is not an NSMessage has no bank ID and so gets inclusive c14n. Any other
        // non-empty value is handed to newCanonicalizationMethod as a URI, which throws
        // NoSuchAlgorithmException when the provider does not support it.
        String c14n = msg instanceof NSMessage ? ((NSMessage) msg).getBankID() : null;
        String digest = getDigestMethod(msg);
        // The signature method follows the digest: a SHA1 digest gives rsa-sha1, SHA512 gives
        // rsa-sha512, and everything else, SHA-256 included, gives rsa-sha256, so the key is
        // always used with an RSA method.
        String sigAlg = DigestMethod.SHA1.equals(digest) ? SignatureMethod.RSA_SHA1
                : DigestMethod.SHA512.equals(digest) ? SignatureMethod.RSA_SHA512 : SignatureMethod.RSA_SHA256;
        return factory.newSignedInfo(
                factory.newCanonicalizationMethod(c14n == null || c14n.length() == 0 ? CanonicalizationMethod.INCLUSIVE : c14n,
                        (C14NMethodParameterSpec) null),
                factory.newSignatureMethod(sigAlg, null), references);
    }

    /** The digest method of the request's digest algorithm ("SHA1", "SHA512", else SHA-256). */
    private static String getDigestMethod(AbstractMessage msg) {
        String alg = msg instanceof NSMessage ? ((NSMessage) msg).getDigestAlg() : null;
        // Hyphens are dropped and letters upper-cased before comparing. sha-512 becomes SHA512 and
        // picks SHA-512, while SHA-384 becomes SHA384, matches neither and falls back to SHA-256,
        // as does a null algorithm.
        alg = alg == null ? "" : alg.replace("-", "").toUpperCase();
        return alg.equals("SHA1") ? DigestMethod.SHA1 : alg.equals("SHA512") ? DigestMethod.SHA512 : DigestMethod.SHA256;
    }

    /**
     * Puts the whole chain, in the keystore's order, into a single X509Data. A null chain throws
     * NullPointerException at the loop, and an empty one makes newX509Data throw
     * IllegalArgumentException.
     */
    private static KeyInfo generateKeyInfo(XMLSignatureFactory factory,
                                           String x509_oid,
                                           X509Certificate[] certChain) {
        KeyInfoFactory kif = factory.getKeyInfoFactory();
        List content = new ArrayList();
        for (int i = 0; i < certChain.length; i++)
            content.add(certChain[i]);
        return kif.newKeyInfo(Collections.singletonList(kif.newX509Data(content)));
    }

    private static byte[] processSignature(Document doc, String alg_oid, String digest_oid) throws
        GenerateXMLException, TransformerConfigurationException,
        UnsupportedEncodingException {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static byte[] getSignatureXml(XMLSignature signature,
                                          DOMSignContext signContext,
                                          Document parent, String tagName,
                                          String prefix) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static byte[] parseNS(byte[] xml) {
        throw new Error("Unresolved compilation problems: \n\tBinaryXMLParser cannot be resolved to a type\n\tBinaryXMLParserFactory cannot be resolved\n\tXMLTag cannot be resolved to a type\n");
    }

    private static byte[] processEncoding(byte[] xml) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Wraps the parsed document element in a ds:Object carrying the Id objId (or object when none
     * is given) and signs a single Reference to that Object. The signature is written into a new
     * empty document, so ds:Signature becomes the output's root element.
     */
    public static Object[] generateXmlEnvelopingSignature(byte[] data,
        ServerKeyStore keystore, String objId, AbstractMessage msg) throws
        Exception {
        Document doc = parseXML(data, getBuilder());
        XMLSignatureFactory factory = getFactory();
        String id = objId == null || objId.length() == 0 ? "object" : objId;
        XMLObject obj = factory.newXMLObject(Collections.singletonList(new DOMStructure(doc.getDocumentElement())), id, null, null);
        // The Reference has no transforms and points at the ds:Object through its Id, so the
        // digest covers the Object together with the data inside it.
        Reference ref = factory.newReference("#" + id, factory.newDigestMethod(getDigestMethod(msg), null));
        // Passing this empty Document as the sign context's parent makes the marshalled Signature
        // its document element.
        Document out = getBuilder().newDocument();
        String sigId = getSigId(msg);
        XMLSignature signature = factory.newXMLSignature(generateSignedInfo(factory, Collections.singletonList(ref), msg),
                generateKeyInfo(factory, null, keystore.getCertChain()), Collections.singletonList(obj), sigId, null);
        DOMSignContext ctx = new DOMSignContext(keystore.getPrivateKey(), out);
        // With the ds prefix the enveloped content keeps its own default namespace (no xmlns="" that c14n would see differently).
        ctx.putNamespacePrefix(XMLSignature.XMLNS, "ds");
        signature.sign(ctx);
        return new Object[] { toBytes(out), sigId };
    }

    /**
     * Builds the default KeyInfo from the keystore chain and hands off to the private overload,
     * which does the signing.
     */
    public static Object[] generateXmlEnvelopedSignature(byte[] data,
        ServerKeyStore keystore, String refId,
        AbstractMessage msg, boolean enableByteArrayOutputStream) throws Exception {
        return generateXmlEnvelopedSignature(data, keystore, refId, msg,
                generateKeyInfo(getFactory(), null, keystore.getCertChain()));
    }

    /**
     * Signs inside the input document, appending the Signature as the last child of the document
     * element. keyInfo may be null, which yields a Signature without a KeyInfo element.
     */
    private static Object[] generateXmlEnvelopedSignature(byte[] data, ServerKeyStore keystore, String refId,
        AbstractMessage msg, KeyInfo keyInfo) throws Exception {
        Document doc = parseXML(data, getBuilder());
        XMLSignatureFactory factory = getFactory();
        // An empty URI signs the whole document. A refId of body gives #body, which signs only the
        // element whose Id, ID or id attribute is body.
        String uri = refId == null || refId.length() == 0 ? "" : "#" + refId;
        // The enveloped transform removes this Signature from the referenced content before
        // digesting. Without it, the digest would include the SignatureValue still being computed
        // and could never match at verification.
        Reference ref = factory.newReference(uri, factory.newDigestMethod(getDigestMethod(msg), null),
                Collections.singletonList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
        String sigId = getSigId(msg);
        XMLSignature signature = factory.newXMLSignature(generateSignedInfo(factory, Collections.singletonList(ref), msg), keyInfo, null, sigId, null);
        signature.sign(new DOMSignContext(keystore.getPrivateKey(), doc.getDocumentElement()));
        return new Object[] { toBytes(doc), sigId };
    }

    /**
     * Hands a one-element array to the multi-Reference overload, so a null or empty refId ends
     * there in XMLReferenceException.
     */
    public static Object[] generateXmlDetatchedSignature(byte[] data,
        ServerKeyStore keystore,
        String fileName,
        String refId,
        AbstractMessage msg, boolean enableByteArrayOutputStream) throws Exception {
        return generateXmlDetatchedSignature(data, keystore, new String[] { refId }, null, msg, enableByteArrayOutputStream);
    }

    public static Object[] generateXmlSM2DetatchedSignature(byte[] data,
            ServerKeyStore keystore,
            String fileName,
            String refId,
            AbstractMessage msg, boolean enableByteArrayOutputStream) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * The detached signature with one Reference per element that refIds names. refId is unused: the ids come in refIds.
     */
    public static Object[] generateXmlDetatchedSignature(byte[] data,
            ServerKeyStore keystore,
            String[] refIds,
            String refId,
            AbstractMessage msg,boolean enableByteArrayOutputStream) throws Exception {
        // Parsing through parseXML registers the IDs, so both getNodeById below and the Reference
        // dereference during signing can find the elements.
        Document doc = parseXML(data, getBuilder());
        XMLSignatureFactory factory = getFactory();
        List refs = new ArrayList();
        for (int i = 0; i < refIds.length; i++) {
            // An empty or null id is never searched. getAttribute returns an empty string for an
            // absent attribute, so an empty id would match the first element lacking all three
            // attributes; instead it goes straight to the not-found error.
            Node signedNode = refIds[i] == null || refIds[i].length() == 0 ? null : getNodeById(doc.getDocumentElement(), refIds[i]);
            // Every id must resolve before anything is signed; one missing id fails the whole
            // request.
            if (signedNode == null)
                throw new XMLReferenceException("no element with Id " + refIds[i] + " to sign");
            // The signature goes under the document element, so that element itself cannot be the signed one.
            if (signedNode == doc.getDocumentElement())
                throw new XMLReferenceException("the element " + refIds[i] + " would hold its own detached signature");
            // Each Reference has no transforms, so it digests the element as found. A repeated id
            // just adds a second Reference with the same URI.
            refs.add(factory.newReference("#" + refIds[i], factory.newDigestMethod(getDigestMethod(msg), null)));
        }
        String sigId = getSigId(msg);
        XMLSignature signature = factory.newXMLSignature(generateSignedInfo(factory, refs, msg),
                generateKeyInfo(factory, null, keystore.getCertChain()), null, sigId, null);
        // Appending the Signature to the document element keeps it outside every referenced
        // element, which is why these References need no enveloped transform.
        signature.sign(new DOMSignContext(keystore.getPrivateKey(), doc.getDocumentElement()));
        return new Object[] { toBytes(doc), sigId };
    }

    private static String nodeToString(Node node) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Searches depth-first in document order and returns the first element whose Id, ID or id
     * equals refId; later elements with the same value are never reached.
     */
    private static Node getNodeById(Node node, String refId) {
        if (node instanceof Element) {
            Element e = (Element) node;
            if (refId.equals(e.getAttribute("Id")) || refId.equals(e.getAttribute("ID")) || refId.equals(e.getAttribute("id")))
                return node;
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node found = getNodeById(children.item(i), refId);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Uses find, so the pattern needs to match only some part of str. Flags such as (?su) must be
     * written inside the pattern, and the pattern is compiled again on every call.
     */
    public static boolean checkByRegex(String str, String pattern) {
        return Pattern.compile(pattern).matcher(str).find();
    }

    /**
     * An enveloped signature over the whole document (generateXmlEnvelopedSignature).
     * aliasOfSignKey is unused: no caller gives it a meaning.
     */
    public static Object[] generateAlipaySignature(byte[] data,
        ServerKeyStore keystore,
        String aliasOfSignKey, AbstractMessage msg) throws Exception {
        return generateXmlEnvelopedSignature(data, keystore, "", msg, false);
    }

    /**
     * The detached signature over the element refId names (generateXmlDetatchedSignature).
     * aliasOfSignKey and password are unused: no caller gives them a meaning.
     */
    public static Object[] generateTenPaySignature(byte[] data,
        ServerKeyStore keystore,
        String aliasOfSignKey,
        String password, String refId, AbstractMessage msg) throws Exception {
        // The String cast selects the overload with a file-name parameter; a bare null would be
        // ambiguous between String and String[].
        return generateXmlDetatchedSignature(data, keystore, (String) null, refId, msg, false);
    }

    /**
     * The detached signature over the element refId names (generateXmlDetatchedSignature).
     * aliasOfSignKey and isRecvData are unused: no caller gives them a meaning.
     */
    public static Object[] generateBaiFuBaoSignature(byte[] data,
        ServerKeyStore keystore, String aliasOfSignKey,boolean isRecvData, String refId, AbstractMessage msg) throws Exception {
        // As in generateTenPaySignature, the cast picks the single-id overload, which turns refId
        // into a one-element array.
        return generateXmlDetatchedSignature(data, keystore, (String) null, refId, msg, false);
    }

    /**
     * An enveloped signature over the whole document; its KeyInfo holds aliasOfSignKey as KeyName and,
     * when hasPubCert, the signer's certificates (X509Data).
     * password, isDetatched, targetFileName and isRecvData are unused: no caller gives them a meaning.
     */
    public static Object[] generateChinaPortSignature(byte[] data,
        ServerKeyStore keystore, String aliasOfSignKey, String password,
        boolean isDetatched, String targetFileName, boolean isRecvData, boolean hasPubCert, AbstractMessage msg) throws Exception {
        KeyInfoFactory kif = getFactory().getKeyInfoFactory();
        List content = new ArrayList();
        if (aliasOfSignKey != null)
            content.add(kif.newKeyName(aliasOfSignKey));
        if (hasPubCert)
            content.add(kif.newX509Data(Arrays.asList(keystore.getCertChain())));
        // With no alias and hasPubCert false, the Signature has no KeyInfo. verifySignatures can
        // then check it only when a certificate is supplied; otherwise its KeySelector fails and
        // the result carries an error code.
        return generateXmlEnvelopedSignature(data, keystore, "", msg, content.isEmpty() ? null : kif.newKeyInfo(content));
    }

    private static byte[] canonialXML(byte[] bysXML) {
        throw new Error("Unresolved compilation problem: \n\torg.apache.xml cannot be resolved\n");
    }

    private static String getAttributeValueByName(Node node, String name) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * As xmlVerify: one XMLVerifyResult per signature, checked with cert in place of the KeyInfo's.
     */
    public static ArrayList alipayVerify(byte[] data, ServerChannel channel,
        X509Certificate cert) throws SAXException, IOException,
        ParserConfigurationException, MarshalException,
        XMLSignatureException,  CertTrustException, CertValidateException,
        VerifyOCSPException, CertRevokedException, NotInTrustListException {
        return verifySignatures(data, channel, cert);
    }

    /**
     * Takes the same path as alipayVerify; a document without signatures gives an empty list
     * rather than an exception.
     */
    public static ArrayList xmlVerify(byte[] data, ServerChannel channel,
        X509Certificate cert) throws SAXException, IOException,
        ParserConfigurationException, MarshalException, XMLSignatureException,
       CertTrustException, CertValidateException, VerifyOCSPException,
        CertRevokedException, NotInTrustListException, CertificateException, NoSuchProviderException {
        return verifySignatures(data, channel, cert);
    }

    /**
     * cert is Base64 DER text and is decoded only when isUseInputCert is set; otherwise each
     * signature's own KeyInfo certificate is used. Failures of single signatures come back as
     * result codes. Only an absent signature, a parse failure or a certificate that cannot be
     * parsed throws.
     */
    public static ArrayList XMLSignatureVerify(byte[] data,
        ServerChannel channel, String cert, NSMessage preContent,
        NSMessage sendDataMsg, boolean isRecvData, boolean isUseInputCert) throws SAXException,
        IOException, ParserConfigurationException, MarshalException,
        CertificateException, XMLSignatureException,
        NotSignatrueXMLException, NoSuchProviderException, SignatureException,
        NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        ArrayList results = verifySignatures(data, channel, isUseInputCert && cert != null ? getCert(cert) : null);
        if (results.isEmpty())
            throw new NotSignatrueXMLException("no Signature element in the document");
        return results;
    }

    private static boolean equalsDN(String dn1, String dn2) {
        return dn1 != null && dn2 != null && dn1.replaceAll("\\s", "").equalsIgnoreCase(dn2.replaceAll("\\s", ""));
    }

    /**
     * Base64-decodes the text and parses the bytes as one X.509 certificate; bytes that are not a
     * certificate raise CertificateException.
     */
    private static X509Certificate getCert(String certString) throws
        CertificateException, NoSuchProviderException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(Base64.decode(certString)));
    }

    /**
     * Matches on local name and the XML-DSig namespace, so any prefix, or none, is found, but only
     * in a namespace-aware DOM where getLocalName is set. Pre-order traversal appends into
     * nodeList and returns it, so a nested Signature is listed after the one enclosing it.
     */
    private static ArrayList getNodesByTagName(Node node, String tagName, ArrayList nodeList) {
        if (node instanceof Element && tagName.equals(node.getLocalName()) && XMLSignature.XMLNS.equals(node.getNamespaceURI()))
            nodeList.add(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
            getNodesByTagName(children.item(i), tagName, nodeList);
        return nodeList;
    }
    
    public static byte[] getVarifyResult(List result) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public static List getVerifyResults(byte[] data) throws SAXException,
    		IOException, ParserConfigurationException {
        throw new Error("Unresolved compilation problem: \n");
    }
    /**
     * Synchronized lazy creation, so the factory and the policy edit below happen once, whichever
     * thread calls first.
     */
    private static synchronized XMLSignatureFactory getFactory() {
        if (fac == null) {
            fac = XMLSignatureFactory.getInstance("DOM");
            // The JDK's secure validation policy (read once, at the first validation) refuses the sha1 digest and
            // rsa-sha1, with which this server signs when SHA1 is asked: it keeps all its other limits, less these two.
            String policy = Security.getProperty("jdk.xml.dsig.secureValidationPolicy");
            // An unset property is left alone. Otherwise, disallowAlg entries for the SHA-1 digest
            // URI or the rsa-sha1 URI are cut, together with a following comma, or at the end of
            // the list. Pattern.quote keeps the dots and # in those URIs literal, and the edited
            // property applies to the whole JVM.
            if (policy != null)
                Security.setProperty("jdk.xml.dsig.secureValidationPolicy", policy.replaceAll("\\s*disallowAlg\\s+("
                        + Pattern.quote(DigestMethod.SHA1) + "|" + Pattern.quote(SignatureMethod.RSA_SHA1) + ")\\s*(,|$)", ""));
        }
        return fac;
    }

    /**
     * Namespace awareness is needed by the DOM signature API and by the local-name check in
     * getNodesByTagName. External entities, external DTD loading and XInclude are switched off
     * once, on the shared factory.
     */
    private static synchronized DocumentBuilder getBuilder() throws ParserConfigurationException {
        if (dbf == null) {
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
        }
        return dbf.newDocumentBuilder();
    }

    /**
     * Makes the Id/ID/id attributes of every element DOM IDs, so that "#id" references resolve.
     */
    private static void markIds(Element e) {
        // The hasAttribute check matters, because setIdAttribute throws a DOMException when the
        // element lacks the named attribute.
        String[] names = { "Id", "ID", "id" };
        for (int i = 0; i < names.length; i++) {
            if (e.hasAttribute(names[i]))
                e.setIdAttribute(names[i], true);
        }
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element)
                markIds((Element) children.item(i));
        }
    }

    /**
     * The signature Id the request names, else a new one.
     */
    private static String getSigId(AbstractMessage msg) {
        if (msg instanceof NSMessage) {
            String id = ((NSMessage) msg).getXmlSigID();
            if (id != null && id.length() > 0)
                return id;
        }
        // Without a requested Id, the name is Signature- followed by the current time in
        // milliseconds and a random int, both in hex. A negative int prints as eight hex digits;
        // for example, -1 gives ffffffff.
        return "Signature-" + Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(new java.util.Random().nextInt());
    }

    /**
     * Runs an identity transform with default output properties, so the XML declaration is written
     * and the bytes use UTF-8, the default encoding for XML output.
     */
    private static byte[] toBytes(Document doc) throws TransformerException {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    /**
     * Checks every ds:Signature of the document (the core validation, then the signer certificate
     * against the channel's trust list); inputCert, when given, replaces the certificate of the
     * KeyInfo. One XMLVerifyResult per signature: return code 1, or the error code.
     */
    private static ArrayList verifySignatures(byte[] data, ServerChannel channel, final X509Certificate inputCert)
            throws SAXException, IOException, ParserConfigurationException {
        // Parses directly rather than through parseXML, so a malformed document surfaces as the
        // SAXException that the public verify methods declare.
        Document doc = getBuilder().parse(new ByteArrayInputStream(data));
        markIds(doc.getDocumentElement());
        // Zero signatures yield an empty list; several, nested ones included, are each validated
        // on their own.
        ArrayList sigs = getNodesByTagName(doc.getDocumentElement(), "Signature", new ArrayList());
        ArrayList results = new ArrayList();
        for (int i = 0; i < sigs.size(); i++) {
            Element sig = (Element) sigs.get(i);
            XMLVerifyResult r = new XMLVerifyResult();
            // An absent Id attribute gives an empty string, not null.
            r.setSigId(sig.getAttribute("Id"));
            // The one-element array lets the anonymous selector hand back the certificate it
            // chose. It is created afresh for each signature, so one signature's certificate never
            // carries over to the next.
            final X509Certificate[] signer = new X509Certificate[] { inputCert };
            try {
                KeySelector ks = new KeySelector() {
                    public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method,
                            XMLCryptoContext context) throws KeySelectorException {
                        // Runs only when no input certificate was given. It takes the first
                        // X509Certificate of the first X509Data holding one and ignores other
                        // KeyInfo content such as KeyName.
                        if (signer[0] == null && keyInfo != null) {
                            Iterator it = keyInfo.getContent().iterator();
                            while (signer[0] == null && it.hasNext()) {
                                Object o = it.next();
                                if (o instanceof X509Data) {
                                    Iterator certs = ((X509Data) o).getContent().iterator();
                                    while (signer[0] == null && certs.hasNext()) {
                                        Object c = certs.next();
                                        if (c instanceof X509Certificate)
                                            signer[0] = (X509Certificate) c;
                                    }
                                }
                            }
                        }
                        // This exception is caught below like any other failure and gives an error
                        // result for this signature only.
                        if (signer[0] == null)
                            throw new KeySelectorException("no signer certificate");
                        final PublicKey key = signer[0].getPublicKey();
                        return new KeySelectorResult() {
                            public java.security.Key getKey() {
                                return key;
                            }
                        };
                    }
                };
                // The context is bound to this Signature element, so validate checks it alone; the
                // ID registration above lets its #id References resolve.
                DOMValidateContext ctx = new DOMValidateContext(ks, sig);
                XMLSignature signature = getFactory().unmarshalXMLSignature(ctx);
                // Core validation covers the SignatureValue and every Reference digest; a mismatch
                // returns false rather than throwing.
                boolean valid = signature.validate(ctx);
                List refs = signature.getSignedInfo().getReferences();
                String[] uris = new String[refs.size()];
                for (int k = 0; k < uris.length; k++)
                    uris[k] = ((Reference) refs.get(k)).getURI();
                r.setReference(uris);
                // Certificate details are filled whenever a certificate was chosen, even when the
                // core check fails, so a failed result still names the signer.
                if (signer[0] != null) {
                    r.setSubject(signer[0].getSubjectDN().getName());
                    r.setIssuerSubject(signer[0].getIssuerDN().getName());
                    r.setSn(signer[0].getSerialNumber());
                    r.setNotBefore(signer[0].getNotBefore().getTime());
                    r.setNotAfter(signer[0].getNotAfter().getTime());
                    r.setB64cert(Base64.encode(signer[0].getEncoded()));
                }
                if (!valid) {
                    r.setReturnCode(ErrorInfoRes.XML_CORE_VARIFY_FAILED);
                    r.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.XML_CORE_VARIFY_FAILED));
                } else {
                    // The certificate check runs only after core validation succeeds. Its return
                    // value is not read, so return code 1 follows only when verifyCert returns
                    // without throwing.
                    new NetSignImpl().verifyCert(signer[0], null, channel.getTrustConfigs(), channel.isCheckValidity());
                    r.setReturnCode(1);
                }
            } catch (Exception e) {
                // A throwaway NSMessage receives the result code and message that ProcessUtil sets
                // for the exception, and only those two values are copied into the result.
                NSMessage tmp = new NSMessage();
                ProcessUtil.throwDetailException(e, tmp);
                r.setReturnCode(tmp.getResult());
                r.setErrMsg(tmp.getErrMsg());
            }
            results.add(r);
        }
        return results;
    }
}
