package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFRequest;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.crypto.util.PKCS12File;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.logger.AbstractLogger;
import cn.com.brivotia.netsign.resources.ResourceList;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import unnamed.CertSYNResult;
import unnamed.HostOfRAWCert;

// Every member of this class was built without its dependencies and throws an Error when called.
public class ProcessUtil {
    public static Object synCertsLock;

    /**
     * Calling this constructor always throws java.lang.Error rather than an Exception, so handlers
     * written as catch (Exception e) do not stop it.
     */
    public ProcessUtil() {
        throw new Error("Unresolved compilation problems: \n\tThe import org.bouncycastle.cms cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.netsign.synfwimpl cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tThe import cn.com.brivotia.synfw cannot be resolved\n\tCMSException cannot be resolved to a type\n\tcom.datech cannot be resolved to a type\n\tcom.datech cannot be resolved to a type\n\tCertSYNResult cannot be resolved to a type\n\tSynConfig cannot be resolved\n\tCertSYNResult cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tHostOfRAWCert cannot be resolved to a type\n\tHostOfRAWCert cannot be resolved\n\tSynConfig cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tHostOfRAWCert cannot be resolved to a type\n\tAuthMessageUtil cannot be resolved\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tPBCRAWCertSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n");
    }

    /**
     * Like every method in this class, this one throws Error on entry, whatever the arguments are.
     * No argument is checked and nothing is returned, so a caller never receives a byte array from
     * it.
     */
    public static byte[] disassemble(byte[] inData, boolean useRSAOnly,
                                     CryptoUtil cryptoUtil, NSMessage requestMessage, AbstractMessage responseMessage) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static byte[] assemble(byte[] indata, CryptoUtil cryptoUtil,
                                  NSMessage requestMessage, NSMessage serverMessage) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static byte[] assembleOnlyZip(byte[] inData, NSMessage requestMessage, NSMessage serverMessage) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * The two getDigestAlgoritim overloads differ only in their third parameter type. A null third
     * argument is therefore ambiguous at the call site unless it is cast to PublicKey or
     * ServerKeyStore.
     */
    public static String getDigestAlgoritim(NSMessage request, ServerChannel sc, PublicKey pubKey) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static String getDigestAlgoritim(NSMessage request, ServerChannel sc, ServerKeyStore ssk) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static String getDigestAlgorithm(PDFRequest pdfreq, ServerChannel sc,
                                            ServerKeyStore ssk) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * These two overloads share a parameter list apart from PrivateKey versus PublicKey. A literal
     * null in that position needs a cast for the call to resolve.
     */
    public static String getDigestAlgorithm(String pfxPWD, ServerChannel sc,
                                            PrivateKey priKey) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static String getDigestAlgorithm(String pfxPWD, ServerChannel sc,
                                            PublicKey pubKey) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static String getSymmetricalAlgorithm(NSMessage request, ServerChannel sc) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static byte[] generateSignMsg(byte[] indata, ServerKeyStore key,
                                         String digestAlgorithm, boolean notSign, AbstractMessage record,
                                         boolean contentIsHash, String signAlgID,
                                         Class netSignServiceClass,
                                         ServerChannel serverChannel) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static byte[] generateSignHash(byte[] indata, ServerKeyStore key,
                                          String digestAlgorithm, boolean notSign, AbstractMessage record,
                                          boolean contentIsHash, String signAlgID,
                                          Class netSignServiceClass,
                                          ServerChannel serverChannel) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static byte[] generateSignMsgWithPFX(byte[] indata,
                                                PKCS12File pfxkey, String digestAlgorithm, boolean detachedSign,
                                                AbstractMessage record, boolean contentIsHash, String signAlgID,
                                                Class netSignServiceClass,
                                                ServerChannel serverChannel) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static byte[] generateCMSSignMsg(byte[] indata, ServerKeyStore key,
                                            String digestAlgorithm, boolean detachedSign, AbstractMessage record,
                                            boolean contentIsHash, String signAlgID) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void addSignCertInfo(String[] parameters, NSMessageOpt nsopt) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void addSignCert(boolean flag_3_6_3, X509Certificate cert,
                                   NSMessageOpt nsopt) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static AdminMessage createAdminMessage(AbstractMessage serverMessage) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static NSMessage createNSMessage(AbstractMessage serverMessage) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static NSMessageOpt createNSMessageOpt(AbstractMessage serverMessage) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Despite its name, this method does not rethrow the exception it receives. It always throws
     * java.lang.Error in its place, so the original exception never reaches the caller.
     */
    public static void throwDetailException(Exception e, AbstractMessage serverMessage) {
        throw new Error("Unresolved compilation problems: \n\tCMSException cannot be resolved to a type\n\tcom.datech cannot be resolved to a type\n\tcom.datech cannot be resolved to a type\n");
    }

    public static void accessLog(AbstractLogger vlogger, String username,
                                 String sessionId, NetSignRequest request) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void accessLog(AbstractLogger vlogger, String username,
                                 String sessionId, NetSignRequest request, NSMessage nsMesg) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void log(AbstractLogger vlogger, String username,
                           AbstractMessage serverMessage, AbstractMessage record) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static ResourceList getResourceList(ServerChannel sc,
                                               String resourceList) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static PBCRAWCert getPBCRAWCert(String pbcName,
                                           PBCRAWCertResourceList pbcCertsList) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * The success and errorCode arguments have no effect here, because the method throws Error
     * before reading any of its parameters.
     */
    public static AdminMessage fillContent2Res(AdminMessage adminMsg,
                                               CertSYNResult rs, boolean success, int errorCode) {
        throw new Error("Unresolved compilation problems: \n\tCertSYNResult cannot be resolved to a type\n\tSynConfig cannot be resolved\n\tCertSYNResult cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n\tMessageAuth cannot be resolved to a type\n\tMessageAuthFactory cannot be resolved\n\tSynLogger cannot be resolved\n\tSynLogger cannot be resolved\n");
    }

    public static HostOfRAWCert findAuthCodeforVerify(byte[] certData) {
        throw new Error("Unresolved compilation problems: \n\tHostOfRAWCert cannot be resolved to a type\n\tHostOfRAWCert cannot be resolved to a type\n\tHostOfRAWCert cannot be resolved\n\tSynConfig cannot be resolved\n\tHostOfRAWCert cannot be resolved to a type\n\tHostOfRAWCert cannot be resolved to a type\n\tAuthMessageUtil cannot be resolved\n");
    }

    public static void initNetSignImpl(Class netSignServiceClass, ServerChannel sc, NetSignImpl nsup) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static X509Certificate getPBCCert(ServerChannel sc,
                                             NSMessage message, NSMessage record) {
        throw new Error("Unresolved compilation problems: \n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tSynConfig cannot be resolved\n\tPBCRAWCertSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tSynManager cannot be resolved to a type\n\tPBCRAWCertSynManagerFactory cannot be resolved\n\tTask cannot be resolved to a type\n\tCertTask cannot be resolved\n\tTask cannot be resolved to a variable\n\tSynConfig cannot be resolved\n");
    }

    /**
     * This method throws Error for every input, including null and zero, so no string is ever
     * produced.
     */
    public static String biginter2HexString(BigInteger bi) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static String getResNaFromLisNa(String restr) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Running this class as a program ends at once with an Error, whatever arguments are passed.
     */
    public static void main(String[] args) {
        throw new Error("Unresolved compilation problem: \n");
    }
}
