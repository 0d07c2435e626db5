/*
 * Packs a zip file into a signed, enveloped .dat container and unpacks it again. Encryption reads
 * the zip and gzip-compresses it. It envelopes the result to the first certificate found for the
 * encryption DN, signs the envelope bytes with the signing DN, and encodes both into an
 * EncryptedAccountInformation with version, transformed organization code, server info and current
 * time. Decryption parses that structure, opens the envelope, checks the signature over the stored
 * envelope bytes, writes the recovered bytes to the output file and returns organization code,
 * timestamp and server info. The public methods validate file names and map failures to
 * NetSignAgentException codes, while the static turnCode/reTurnCode pair converts the organization
 * code both ways.
 */
package cn.com.brivotia.netsign.agent.impl.project.pbc;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EnvelopeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.impl.project.util.EncryptedAccountInformation;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.processors.util.GZipUtil;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class PbcAmAgentImpl extends AgentBasic {

    /**
     * Used for makeEnvelope when encrypting and decryptEnvelope on both decrypt paths.
     */
    private EnvelopeAgentImpl envelopeAgent;

    /**
     * Signs and verifies the envelope bytes as stored in the container, not the plaintext, so a
     * signature check never needs the decryption key.
     */
    private SignAgentImpl signAgent;

    /**
     * Only used to look up the encryption certificate by DN.
     */
    private CertAgentImpl certAgent;

    public PbcAmAgentImpl(CommunicatorManager cm, EnvelopeAgentImpl envelopeAgent, SignAgentImpl signAgent,
                          CertAgentImpl certAgent) {
        // The three agents are stored without null checks, so a missing one fails as a
        // NullPointerException at first use, which the public methods rewrap as -1015 or -1016.
        super(cm);
        this.envelopeAgent = envelopeAgent;
        this.signAgent = signAgent;
        this.certAgent = certAgent;
    }

    /**
     * Reads the optional "version" (default 0) plus the required "org.code" and "server.info" from
     * conf; conf itself must be non-null because these reads sit outside any try block.
     */
    public void pbcAmEncrypt(String inputZip, String outputDat, String signDn, String encDn, Properties conf)
            throws NetSignAgentException {
        FileInputStream input = null;
        try {
            // The file is opened before the name checks, so a missing file reports -1050 even if
            // the name also lacks ".zip"; the suffix comparison is case-sensitive, so "data.ZIP"
            // is rejected with -1014.
            input = new FileInputStream(inputZip);
        } catch (FileNotFoundException e) {
            throw new NetSignAgentException(-1050,
                    "cannot read " + inputZip);
        }
        if (!(".zip".equals(inputZip.substring(inputZip.length() - 4)))) {
            throw new NetSignAgentException(-1014,
                    "The format of inputZip is error");
        }
        // Requiring four trimmed characters keeps the following substring(length - 4) from going
        // negative in ordinary cases.
        if (outputDat == null || (outputDat.trim().length() < 4)) {
            throw new NetSignAgentException(-1050,
                    "cannot write" + outputDat);
        }
        if (!(".dat".equals(outputDat.substring(outputDat.length() - 4)))) {
            throw new NetSignAgentException(-1014,
                    "The format of outputDat is error");
        }
        // Absent or empty version stays 0; a value such as "v2" throws NumberFormatException,
        // reported as -1050.
        Integer version = new Integer(0);
        String ver = conf.getProperty("version");
        if (ver != null && ver.length() > 0) {
            try {
                version = Integer.valueOf(ver);
            } catch (Exception e) {
                throw new NetSignAgentException(-1050,
                        "version is invalid " + e.getMessage());
            }
        }
        String orgCode = conf.getProperty("org.code");
        String serverInfo = conf.getProperty("server.info");
        if (orgCode == null || orgCode.trim().length() == 0) {
            throw new NetSignAgentException(-1026, "property org.code is empty.");
        }
        if (serverInfo == null || serverInfo.trim().length() == 0) {
            throw new NetSignAgentException(-1026,
                    "property server.info is empty.");
        }
        byte[] crypto;
        try {
            // The private step returns null for an empty input, no matching certificate, or a
            // failed envelope or signature; write(null) then throws and the caller sees -1050
            // "cannot write to", with the output file already created empty.
            crypto = pbcAmEncrypt(input, signDn, encDn, version, orgCode, serverInfo);
        } catch (Exception e) {
            if (e instanceof NetSignAgentException) {
                throw (NetSignAgentException) e;
            } else {
                throw new NetSignAgentException(-1015, e.getMessage());
            }
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(outputDat);
            output.write(crypto);
            output.flush();
        } catch (Exception e) {
            throw new NetSignAgentException(-1050,
                    "cannot write to " + outputDat);
        } finally {
            // Input is closed here only when the output stream was opened; the private step has
            // normally closed it already after reading, except when the file was empty.
            if (output != null) {
                try {
                    output.close();
                    input.close();
                } catch (IOException e) {
                }

            }
        }
    }

    /**
     * Same checks and flow as the Properties overload, but takes the values directly and closes
     * each stream independently in finally.
     */
    public void pbcAmEncrypt(String inputZip, String outputDat, String signDn, String encDn, String version,
                             String orgCode, String serverInfo) throws NetSignAgentException {
        FileInputStream input = null;
        try {
            input = new FileInputStream(inputZip);
        } catch (FileNotFoundException e) {
            throw new NetSignAgentException(-1050,
                    "cannot read " + inputZip);
        }
        if (!(".zip".equals(inputZip.substring(inputZip.length() - 4)))) {
            throw new NetSignAgentException(-1014,
                    "The format of inputZip is error");
        }
        if (outputDat == null || (outputDat.trim().length() < 4)) {
            throw new NetSignAgentException(-1050,
                    "cannot write" + outputDat);
        }
        if (!(".dat".equals(outputDat.substring(outputDat.length() - 4)))) {
            throw new NetSignAgentException(-1014,
                    "The format of outputDat is error");
        }

        Integer versionNumber = new Integer(0);
        if (version != null && version.length() > 0) {
            try {
                versionNumber = Integer.valueOf(version);
            } catch (Exception e) {
                throw new NetSignAgentException(-1050,
                        "version is invalid " + e.getMessage());
            }
        }

        if (orgCode == null || orgCode.trim().length() == 0) {
            throw new NetSignAgentException(-1026, "org.code is empty.");
        }
        if (serverInfo == null || serverInfo.trim().length() == 0) {
            throw new NetSignAgentException(-1026,
                    "server.info is empty.");
        }
        byte[] crypto;
        try {
            crypto = pbcAmEncrypt(input, signDn, encDn, versionNumber, orgCode, serverInfo);
        } catch (Exception e) {
            if (e instanceof NetSignAgentException) {
                throw (NetSignAgentException) e;
            } else {
                throw new NetSignAgentException(-1015, e.getMessage());
            }
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(outputDat);
            output.write(crypto);
            output.flush();
        } catch (Exception e) {
            throw new NetSignAgentException(-1050,
                    "cannot write to " + outputDat);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns {organization code, time as yyyyMMddHHmmss, server info}, or null when the private
     * step returns null. The output file is created or truncated before decryption, so any failure
     * leaves an empty zip behind.
     */
    public String[] pbcAmDecrypt(String inputDat, String outputZip, String verifyDn, String decDn)
            throws NetSignAgentException {
        byte[] crypto;
        try {
            // The whole container is read into memory before its name is checked.
            crypto = FileUtils.readFile(new File(inputDat));
        } catch (Exception e) {
            throw new NetSignAgentException(-1050,
                    "cannot read " + inputDat);
        }
        if (!(".dat".equals(inputDat.substring(inputDat.length() - 4)))) {
            throw new NetSignAgentException(-1014,
                    "The format of inputDat is error");
        }

        if (outputZip == null || (outputZip.trim().length() < 4)) {
            throw new NetSignAgentException(-1050,
                    "cannot write " + outputZip);
        }
        if (!(".zip".equals(outputZip.substring(outputZip.length() - 4)))) {
            throw new NetSignAgentException(-1014,
                    "The format of outputZip is error");
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(outputZip);
        } catch (FileNotFoundException e) {
            throw new NetSignAgentException(-1050,
                    "cannot write to " + outputZip);
        }
        try {
            // Any exception that is not a NetSignAgentException, including a failed signature
            // check, becomes -1016 "decrypt msg error" and its original message is dropped.
            return pbcAmDecrypt(crypto, verifyDn, decDn, output);
        } catch (Exception e) {
            if (e instanceof NetSignAgentException) {
                throw (NetSignAgentException) e;
            } else {
                throw new NetSignAgentException(-1016, "decrypt msg error");
            }
        }
    }

    /**
     * Like pbcAmDecrypt but names no decryption DN; the envelope is opened with a null DN.
     */
    public String[] pbcAmDecryptDoc(String inputDat, String outputZip, String verifyDn) throws NetSignAgentException {
        byte[] crypto;
        try {
            crypto = FileUtils.readFile(new File(inputDat));
        } catch (Exception e) {
            throw new NetSignAgentException(-1050,
                    "cannot read " + inputDat);
        }
        if (!(".dat".equals(inputDat.substring(inputDat.length() - 4)))) {
            throw new NetSignAgentException(-1014,
                    "The format of inputDat is error");
        }

        if (outputZip == null || (outputZip.trim().length() < 4)) {
            throw new NetSignAgentException(-1050,
                    "cannot write " + outputZip);
        }
        if (!(".zip".equals(outputZip.substring(outputZip.length() - 4)))) {
            throw new NetSignAgentException(-1014,
                    "The format of outputZip is error");
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(outputZip);
        } catch (FileNotFoundException e) {
            throw new NetSignAgentException(-1050,
                    "cannot write to " + outputZip);
        }
        try {
            return pbcAmDecrypt(crypto, verifyDn, output);
        } catch (Exception e) {
            if (e instanceof NetSignAgentException) {
                throw (NetSignAgentException) e;
            } else {
                throw new NetSignAgentException(-1016, "decrypt msg error");
            }
        }
    }

    private byte[] pbcAmEncrypt(InputStream txt, String signDN, String encDN, Integer version, String organizationCode,
                                String serverInfo) throws Exception {
        // available() both detects empty input and sizes the buffer; on the empty path the stream
        // is returned unclosed.
        if (txt == null || txt.available() == 0) {
            ConsoleLogger.logString("Generate EncryptData failed : no plaintext");
            return null;
        }
        byte[] compress = new byte[txt.available()];
        try {
            // A single read call fills the buffer; the stream is closed even if it throws.
            txt.read(compress);
        } finally {
            txt.close();
        }
        // Compression happens before enveloping; neither decrypt path calls GZipUtil, so whatever
        // decryptEnvelope returns is written as is.
        byte[] plainText = GZipUtil.zip(compress);
        // When several certificates match encDN, only the first is used.
        GenericCertificate[] certs = certAgent.getGenericCertificate(encDN);
        if (certs == null || certs.length == 0) {
            return null;
        }
        String envelopedRe = envelopeAgent.makeEnvelope(certs[0].getCert(), null, plainText);
        if (envelopedRe == null) {
            logString("Make Envelop Failed.");
            return null;
        }
        // These exact bytes are both signed and stored, and decryption verifies against the stored
        // copy, so the signature binds the envelope rather than the zip.
        byte[] envelopedData = envelopedRe.getBytes();
        String signedRe = signAgent.rawSign(envelopedData, signDN);
        if (signedRe == null) {
            logString("Make P1 Data Failed.");
            return null;
        }
        byte[] signedData = signedRe.getBytes();
        // Adds version, organization code, server info and the current time around the two byte
        // arrays.
        return encrypt(version, organizationCode, serverInfo, signedData, envelopedData);
    }

    /**
     * Decrypts first, then verifies; nothing is written unless decryption, verification and a
     * non-empty result all succeed.
     */
    private String[] pbcAmDecrypt(byte[] cryptoText, String verifyDN, String decDN, OutputStream txt) throws Exception {
        if (cryptoText == null || cryptoText.length == 0) {
            ConsoleLogger.logString("Decrypt Error: no cryptoText");
            return null;
        }
        String[] pbcAmResult = new String[3];
        EncryptedAccountInformation info = EncryptedAccountInformation.parse(cryptoText);
        byte[] signedData = info.getSignedData();
        byte[] envelopedData = info.getEncryptedData();
        String b64Envelope = new String(envelopedData);
        Object[] decRe = envelopeAgent.decryptEnvelope(b64Envelope, decDN);
        if (decRe == null) {
            logString("Decrypt Envelope Failed.");
            return null;
        }
        // The first element of the decryptEnvelope result is a Base64 string holding the recovered
        // bytes.
        byte[] envelope = Base64.decode((String) decRe[0]);
        // A malformed code makes reTurnCode return null, which ends up as a null first result
        // element rather than an error.
        String orgCode = reTurnCode(info.getOrganizationCode());
        String serverInfo = new String(info.getServerInfo());
        String b64Signed = new String(signedData);
        boolean verify = signAgent.rawVerify(envelopedData, b64Signed, verifyDN);
        // One message covers both a bad signature and an empty plaintext, so callers cannot tell
        // them apart.
        if (!verify || envelope == null || envelope.length == 0) {
            throw new Exception("Decrypt P1 Data Failed.");
        }
        pbcAmResult[0] = orgCode;
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The stored millisecond time is formatted in the JVM default time zone as 14 digits, e.g.
        // 20240101120000 style.
        pbcAmResult[1] = format.format(new Date(info.getTime()));
        pbcAmResult[2] = serverInfo;
        // The stream is closed only on this success path; on an exception above it is left open.
        txt.write(envelope);
        txt.flush();
        txt.close();
        return pbcAmResult;
    }

    /**
     * Verifies before decrypting but tests the decryption result first, so an empty plaintext
     * reports "Decrypt Data Failed." even when the signature is also bad.
     */
    private String[] pbcAmDecrypt(byte[] cryptoText, String verifyDN, OutputStream txt) throws Exception {
        if (cryptoText == null || cryptoText.length == 0) {
            ConsoleLogger.logString("Decrypt Error: no cryptoText");
            return null;
        }
        String[] pbcAmResult = new String[3];
        EncryptedAccountInformation info = EncryptedAccountInformation.parse(cryptoText);
        byte[] signedData = info.getSignedData();
        byte[] envelopedData = info.getEncryptedData();
        String orgCode = reTurnCode(info.getOrganizationCode());
        String serverInfo = new String(info.getServerInfo());
        String b64Signed = new String(signedData);
        boolean verify = signAgent.rawVerify(envelopedData, b64Signed, verifyDN);
        String b64Envelope = new String(envelopedData);
        Object[] decRe = envelopeAgent.decryptEnvelope(b64Envelope, null);
        if (decRe == null) {
            logString("Decrypt Envelope Failed.");
            return null;
        }
        byte[] decTxt = Base64.decode((String) decRe[0]);
        if (decTxt == null || decTxt.length == 0) {
            throw new Exception("Decrypt Data Failed.");
        }
        if (!verify) {
            throw new Exception("Verify Data Failed.");
        }
        pbcAmResult[0] = orgCode;
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        pbcAmResult[1] = format.format(new Date(info.getTime()));
        pbcAmResult[2] = serverInfo;
        txt.write(decTxt);
        txt.flush();
        if (txt != null) {
            txt.close();
        }
        return pbcAmResult;
    }

    /**
     * Plain concatenation with no lengths or separators: version 5 becomes the ASCII text "101",
     * then the organization code, server info and others follow directly. A reader must know each
     * field's length to split the result. A null version adds nothing; the strings and others must
     * be non-null.
     */
    public static byte[] combineData(Integer version, String orgCodeStr, String serverInfoStr, byte[] others) {
        byte[] ver = new byte[0];
        if (version != null) {
            ver = Integer.toBinaryString(version).getBytes();
        }
        byte[] orgCode = orgCodeStr.getBytes();
        byte[] serverInfo = serverInfoStr.getBytes();

        byte[] tmp = connect(ver, orgCode);
        tmp = connect(tmp, serverInfo);
        tmp = connect(tmp, others);
        return tmp;
    }

    /**
     * Returns a new array of a followed by b; neither input is changed, and a null input throws.
     */
    public static byte[] connect(byte[] a, byte[] b) {
        byte[] tmp = new byte[a.length + b.length];
        System.arraycopy(a, 0, tmp, 0, a.length);
        System.arraycopy(b, 0, tmp, a.length, b.length);
        return tmp;
    }

    /**
     * Stamps the time at the moment of the call, leaves the version at the structure's default
     * when ver is null, stores the organization code in turnCode form and logs the full encoded
     * bytes.
     */
    public static byte[] encrypt(Integer ver, String organizationCode, String serverInfo, byte[] signedData,
                                 byte[] envelopedData) throws Exception {

        EncryptedAccountInformation info = new EncryptedAccountInformation();
        if (ver != null) {
            info.setVersion(ver);
        }
        info.setOrganizationCode(turnCode(organizationCode));
        info.setServerInfo(serverInfo.getBytes());
        info.setSignedData(signedData);
        info.setEncryptedData(envelopedData);
        info.setTime(System.currentTimeMillis());
        byte[] bs = info.getEncoded();
        ConsoleLogger.logBinary("Encrypt_Data", bs);

        return bs;
    }

    /**
     * Prefixes "1" to the hex of the code, then builds a string of the same length. It keeps the
     * first character, inserts the fourth, and copies characters 1 through hexLen-2, so the last
     * character of hexOrigin is not carried over.
     */
    private static String orgTransfer(String orgCode) {
        byte[] origin = orgCode.getBytes();
        String hexOrigin = "1" + Utils.toHexString(origin);
        System.out.println("hexOrigin = " + hexOrigin);
        byte[] hexBs = hexOrigin.getBytes();
        int hexLen = hexOrigin.length();
        byte[] newHexBs = new byte[hexLen];
        newHexBs[0] = hexBs[0];
        newHexBs[1] = hexBs[3];

        System.arraycopy(hexBs, 1, newHexBs, 2, hexLen - 2);

        // The leading ASCII '1' (0x31) makes the value positive with no sign byte, so toByteArray
        // returns newHexBs unchanged.
        BigInteger bi = new BigInteger(newHexBs);
        String finalHex = Utils.toHexString(bi.toByteArray());
        return finalHex;
    }

    /**
     * Prints orgTransfer and orgRecover results for the sample code "666"; needs no agents or
     * connection.
     */
    public static void main(String[] args) {
        String orgCode = "666";
        String tran = orgTransfer(orgCode);
        System.out.println(tran);
        System.out.println(orgRecover(tran));
    }

    /**
     * Rebuilds the byte array from hex, keeps byte 0, drops byte 1 (the inserted character) and
     * hex-decodes the rest together with the leading character.
     */
    private static String orgRecover(String orgCodeHex) {
        BigInteger bi = new BigInteger(Utils.hex2byte(orgCodeHex));
        byte[] newHexBs = bi.toByteArray();

        int hexLen = newHexBs.length - 1;
        byte[] hexBs = new byte[hexLen];

        hexBs[0] = newHexBs[0];
        //第二位去除
        System.arraycopy(newHexBs, 2, hexBs, 1, hexLen - 1);

        String hexOrigin = new String(hexBs);
        System.out.println("hexOrigin = " + hexOrigin);

        byte[] origin = Utils.hex2byte(hexOrigin);

        String orgCode = new String(origin);

        return orgCode;
    }

    /**
     * Reverses turnCode. For example "314341424344" parses as a positive number whose bytes are
     * the ASCII text "1CABCD"; dropping index 1 gives "1ABCD", removing the leading "1" leaves
     * "ABCD", which is hex-decoded back to the original code bytes. Any failure logs and returns
     * null.
     */
    public static String reTurnCode(byte[] organizationCode) {
        String result = null;
        try {
            BigInteger integer = new BigInteger(new String(organizationCode), 16);
            byte[] org = integer.toByteArray();
            // Position 1 holds the duplicated character turnCode inserted, so it is skipped and
            // every later byte moves down by one.
            byte[] plain = new byte[org.length - 1];
            plain[0] = org[0];
            for (int i = 2; i < org.length; i++) {
                plain[i - 1] = org[i];
            }
            String code = new String(plain);
            result = code.substring(1);
            result = new String(Utils.hex2byte(result));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Same transform as turnCode, but orgCode is first read as hex pairs via stringToBytes and the
     * result is returned as raw bytes from hex2byte, not as hex text.
     */
    public static byte[] turnCode1(String orgCode) {
        try {
            byte[] hexb = stringToBytes(orgCode);
            String orgc = "1" + Utils.toHexString(hexb);
            byte[] plain = orgc.getBytes();
            byte[] neworg = new byte[plain.length + 1];
            neworg[0] = plain[0];
            neworg[1] = plain[3];
            for (int i = 1; i < plain.length; i++) {
                neworg[i + 1] = plain[i];
            }
            BigInteger integer = new BigInteger(neworg);
            String hexresult = integer.toString(16);
            return Utils.hex2byte(hexresult);
        } catch (Exception e) {
            e.printStackTrace();
            ConsoleLogger.logString("OrgCode is not [0-9] || [A-F]");
            return null;
        }
    }

    /**
     * Encodes the organization code for storage; encrypt uses this form and reTurnCode reverses
     * it.
     */
    public static byte[] turnCode(String orgCode) {
        try {
            String orgc = "1" + Utils.toHexString(orgCode.getBytes());
            byte[] plain = orgc.getBytes();
            byte[] neworg = new byte[plain.length + 1];
            neworg[0] = plain[0];
            // Copies the fourth character into position 1, e.g. "1ABCD" becomes "1CABCD"; a string
            // shorter than four characters throws here, which is caught and returns null.
            neworg[1] = plain[3];
            for (int i = 1; i < plain.length; i++) {
                neworg[i + 1] = plain[i];
            }
            // Since the first byte is 0x31, toString(16) yields exactly two lowercase digits per
            // byte with no leading zero lost: "1CABCD" becomes "314341424344".
            BigInteger integer = new BigInteger(neworg);
            String hexresult = integer.toString(16);
            return hexresult.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            ConsoleLogger.logString("OrgCode is not [0-9] || [A-F]");
            return null;
        }
    }

    /**
     * Parses pairs of hex digits, e.g. "0A1F" gives {0x0A, 0x1F}; odd length or a non-hex pair
     * throws, and an empty string gives an empty array.
     */
    public static byte[] stringToBytes(String hexString) throws Exception {
        if (hexString.length() % 2 != 0) {
            ConsoleLogger.logString("OrgCode's length not a multiple of 2 ");
            throw new Exception("OrgCode's length not a multiple of 2 ");
        }
        byte[] temdata = new byte[hexString.length() / 2];
        for (int i = 0; i < temdata.length; i++) {
            try {
                temdata[i] = (byte) (Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16) & 0xff);
            } catch (Exception e) {
                ConsoleLogger.logString("OrgCode is not [0-9] || [A-F]");
                throw new Exception("OrgCode is not [0-9] || [A-F]");
            }
        }
        return temdata;
    }

}
