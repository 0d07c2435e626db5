package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.CertRevokedException;
import cn.com.brivotia.netsign.base.util.CertTrustException;
import cn.com.brivotia.netsign.base.util.CertValidateException;
import cn.com.brivotia.netsign.base.util.NotInTrustListException;
import cn.com.brivotia.netsign.base.util.NotSignatrueXMLException;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.base.util.VerifyOCSPException;
import cn.com.brivotia.netsign.exceptions.GenerateXMLException;
import cn.com.brivotia.netsign.exceptions.ParseXMLException;
import cn.com.brivotia.netsign.exceptions.XMLReferenceException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class XMLSignatureUtil {
    private static XMLSignatureFactory fac = null;
    private static DocumentBuilderFactory dbf = null;
    /**
     * Matches a whole Signature element; (?su) lets . cross line breaks and folds case per
     * Unicode. Needs at least one Reference, and an optional KeyInfo must be followed by exactly
     * one whitespace character.
     */
    private static final String regex = "(?su)<Signature[^>]*>\\s*<SignedInfo>\\s*" +
            "<CanonicalizationMethod[^>]*>\\s*<SignatureMethod[^>]*>" +
            "(<Reference (URI=)?[^>]*>\\s*(<Transforms>.*?</Transforms>)?\\s*" +
          		"<DigestMethod[^>]*>\\s*<DigestValue>.*?</DigestValue>\\s*</Reference>)+" +
          		"\\s*</SignedInfo>\\s*<SignatureValue>.*?</SignatureValue>\\s*(<KeyInfo>.*?</KeyInfo>\\s)?" +
          		"(<Object[^>]*>(<SignatureProperties>.*?</SignaturePropeies>)*(<Manifest>.*?</Manifest>)*.*?</Object>\\s*)*</Signature>";
    /**
     * Same as regex up to KeyInfo, but then accepts any content before </Signature>, so Object
     * elements are not checked.
     */
    private static final String valid_regex = "(?su)<Signature[^>]*>\\s*<SignedInfo>\\s*" +
            "<CanonicalizationMethod[^>]*>\\s*<SignatureMethod[^>]*>" +
            "(<Reference (URI=)?[^>]*>\\s*(<Transforms>.*?</Transforms>)?\\s*" +
          		"<DigestMethod[^>]*>\\s*<DigestValue>.*?</DigestValue>\\s*</Reference>)+" +
          		"\\s*</SignedInfo>\\s*<SignatureValue>.*?</SignatureValue>\\s*(<KeyInfo>.*?</KeyInfo>\\s)?.*?</Signature>";
    private static EntityResolver er;

    /**
     * Always throws, so the class is used only through its static members.
     */
    public XMLSignatureUtil() {
        throw new Error("Unresolved compilation problems: \n\tThe import cn.com.brivotia.xmlparser cannot be resolved\n\tThe import cn.com.brivotia.xmlparser cannot be resolved\n\tThe import cn.com.brivotia.xmlparser cannot be resolved\n\tBinaryXMLParser cannot be resolved to a type\n\tBinaryXMLParserFactory cannot be resolved\n\tXMLTag cannot be resolved to a type\n\torg.apache.xml cannot be resolved\n");
    }

    private static Document parseXML(byte[] data, DocumentBuilder builder) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static SignedInfo generateSignedInfo(XMLSignatureFactory factory,
                                                 Reference reference) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static KeyInfo generateKeyInfo(XMLSignatureFactory factory,
                                           String x509_oid,
                                           X509Certificate[] certChain) {
        throw new Error("Unresolved compilation problem: \n");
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

    public static Object[] generateXmlEnvelopingSignature(byte[] data,
        ServerKeyStore keystore, String objId, AbstractMessage msg) throws
        Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static Object[] generateXmlEnvelopedSignature(byte[] data,
        ServerKeyStore keystore, String refId,
        AbstractMessage msg, boolean enableByteArrayOutputStream) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static Object[] generateXmlDetatchedSignature(byte[] data,
        ServerKeyStore keystore,
        String fileName,
        String refId,
        AbstractMessage msg, boolean enableByteArrayOutputStream) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static Object[] generateXmlSM2DetatchedSignature(byte[] data,
            ServerKeyStore keystore,
            String fileName,
            String refId,
            AbstractMessage msg, boolean enableByteArrayOutputStream) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static Object[] generateXmlDetatchedSignature(byte[] data,
            ServerKeyStore keystore,
            String[] fileNames,
            String refId,
            AbstractMessage msg,boolean enableByteArrayOutputStream) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static String nodeToString(Node node) {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static Node getNodeById(Node node, String refId) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Takes the pattern as a string, so regex or valid_regex can be passed as the pattern
     * argument.
     */
    public static boolean checkByRegex(String str, String pattern) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static Object[] generateAlipaySignature(byte[] data,
        ServerKeyStore keystore,
        String aliasOfSignKey, AbstractMessage msg) throws ParseXMLException, XMLReferenceException,
        NoSuchAlgorithmException, InvalidAlgorithmParameterException,
        GenerateXMLException {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static Object[] generateTenPaySignature(byte[] data,
        ServerKeyStore keystore,
        String aliasOfSignKey,
        String password) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static Object[] generateBaiFuBaoSignature(byte[] data,
        ServerKeyStore keystore, String aliasOfSignKey,boolean isRecvData) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static Object[] generateChinaPortSignature(byte[] data,
        ServerKeyStore keystore, String aliasOfSignKey, String password,
        boolean isDetatched, String targetFileName, boolean isRecvData) throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static byte[] canonialXML(byte[] bysXML) {
        throw new Error("Unresolved compilation problem: \n\torg.apache.xml cannot be resolved\n");
    }

    private static String getAttributeValueByName(Node node, String name) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Returns a raw ArrayList; its element types are not fixed by this signature.
     */
    public static ArrayList alipayVerify(byte[] data, ServerChannel channel,
        X509Certificate cert) throws SAXException, IOException,
        ParserConfigurationException, MarshalException,
        XMLSignatureException,  CertTrustException, CertValidateException,
        VerifyOCSPException, CertRevokedException, NotInTrustListException {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static ArrayList xmlVerify(byte[] data, ServerChannel channel,
        X509Certificate cert) throws SAXException, IOException,
        ParserConfigurationException, MarshalException, XMLSignatureException,
       CertTrustException, CertValidateException, VerifyOCSPException,
        CertRevokedException, NotInTrustListException, CertificateException, NoSuchProviderException {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * cert is a String here, unlike the X509Certificate taken by alipayVerify and xmlVerify.
     */
    public static ArrayList XMLSignatureVerify(byte[] data,
        ServerChannel channel, String cert, NSMessage preContent,
        NSMessage sendDataMsg, boolean isRecvData, boolean isUseInputCert) throws SAXException,
        IOException, ParserConfigurationException, MarshalException,
        CertificateException, XMLSignatureException,
        NotSignatrueXMLException, NoSuchProviderException, SignatureException,
        NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static boolean equalsDN(String dn1, String dn2) {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static X509Certificate getCert(String certString) throws
        CertificateException, NoSuchProviderException {
        throw new Error("Unresolved compilation problem: \n");
    }

    private static ArrayList getNodesByTagName(Node node, String tagName, ArrayList nodeList) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public static byte[] getVarifyResult(List result) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public static List getVerifyResults(byte[] data) throws SAXException,
    		IOException, ParserConfigurationException {
        throw new Error("Unresolved compilation problem: \n");
    }
}
