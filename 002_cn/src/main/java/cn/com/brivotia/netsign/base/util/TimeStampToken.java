/*
 * Parses a DER time-stamp token (a CMS ContentInfo wrapping SignedData whose encapsulated content
 * is a TSTInfo) and exposes its timestamp fields and signer data. The constructor validates the
 * layers in order and keeps the TSTInfo and the signer set. The signer-based accessors then search
 * for a SignerInfo whose issuer and serial number match the certificate stored through
 * setSignerCert, so that certificate must be set before they are called. Failures are reported as
 * a TsaTokenException carrying a negative code.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.asn1.ASN1OctetString;
import cn.com.brivotia.asn1.ASN1Set;
import cn.com.brivotia.asn1.DEREncodable;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.asn1.cms.Attribute;
import cn.com.brivotia.asn1.cms.ContentInfo;
import cn.com.brivotia.asn1.cms.IssuerAndSerialNumber;
import cn.com.brivotia.asn1.cms.SignedData;
import cn.com.brivotia.asn1.cms.SignerInfo;
import cn.com.brivotia.asn1.tsp.MessageImprint;
import cn.com.brivotia.asn1.tsp.TSTInfo;
import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.asn1.x509.X509NameTokenizer;
import cn.com.brivotia.netsign.exceptions.DERDecodeException;
import cn.com.brivotia.netsign.exceptions.TsaTokenException;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class TimeStampToken {

    //  所有签名者信息
    private ASN1Set signers;
    //  时间戳
    private TSTInfo tstoken;
    //  签名证书
    private X509Certificate signerCert;
    //  TimeStampToken的原始数据
    private byte[] btoken;

    public TimeStampToken(final byte[] btoken) throws TsaTokenException, DERDecodeException {
        //  从token解析出ContentInfo
        ContentInfo token = ContentInfo.getInstance(DERUtil.derDecode(btoken));
        //  判断Content的类型
        if ( ! TsaIDs.signedData.getId().equals(token.getContentType().getId())
                && ! TsaIDs.OID_signedData.getId().equals(token.getContentType().getId())) {
            throw new TsaTokenException(-100291);
        }
        //  解析content为SignedData
        SignedData signeddata = SignedData.getInstance(token.getContent());
        //  判断encapsulated的类型
        ContentInfo encont = signeddata.getEncapContentInfo();
        // The encapsulated content must be a TSTInfo, otherwise the constructor fails with
        // -100290.
        if ( ! TsaIDs.id_ct_TSTInfo.equals(encont.getContentType())) {
            throw new TsaTokenException(-100290);
        }
        // The raw bytes are kept only after both type checks pass.
        this.btoken = btoken;
        //  解析出encapsulated Content，得到TSTInfo
        byte[] encapBytes = ((DEROctetString) encont.getContent()).getOctets();
        DERObject tobj = DERUtil.derDecode(encapBytes);
        tstoken = TSTInfo.getInstance(tobj);
        //  判断Hash算法和Hash值的长度是否对应
        MessageImprint imp = tstoken.getMessageImprint();
        // getHashByteSize returns -1 for any algorithm other than SHA1 and SM3, so imprints using
        // other algorithms fail here with -100292. So does a SHA1 imprint that is not 20 bytes
        // long.
        if (imp.getHashedMessage().length != TsaIDs.getHashByteSize(imp.getHashAlgorithm().getObjectId())) {
            throw new TsaTokenException(-100292);
        }
        //  获取签名信息
        signers = signeddata.getSignerInfos();
    }

    public byte[] getHashedMessage() {
        return tstoken.getMessageImprint().getHashedMessage();
    }

    /**
     * 获取签名的消息摘要
     * @return
     * @throws TsaTokenException (-100294)未找到signer
     */
    public byte[] getMessageDigest() throws TsaTokenException {
        // Uses the stored signer certificate and throws -100294 when no signer matches it.
        SignerInfo signerInfo = getSignerInfo(signerCert);
        ASN1Set signerAttribute = signerInfo.getAuthenticatedAttributes();
        byte[] messageDigest = null;
        // Each messageDigest attribute's first value overwrites the one before, so the last match
        // wins; null is returned when none is present.
        for (int i = 0; i < signerAttribute.size(); i++) {
            Attribute signedAttribute = Attribute.getInstance(signerAttribute.getObjectAt(i));
            if (signedAttribute.getAttrType().equals(TsaIDs.id_messageDigest)) {
                DEREncodable msg = signedAttribute.getAttrValues().getObjectAt(0);
                ASN1OctetString msgo = ASN1OctetString.getInstance(msg);
                messageDigest = msgo.getOctets();
            }
        }
        return messageDigest;
    }

    /**
     * 获取签名者信息中的摘要算法信息。
     * @return
     * @throws TsaTokenException (-100294)not found signer
     */
    public String getSignDigestAlg() throws TsaTokenException {
        // Returns null for any digest algorithm that TsaIDs.getAlgName does not map.
        return TsaIDs.getAlgName(getSignerInfo(signerCert).getDigestAlgorithm().getObjectId());
    }

    /**
     * 获取timestamp中对被盖章数据的杂凑算法信息。（原始数据）
     * @return
     */
    public String getMessageHashAlg() {
        return TsaIDs.getAlgName(tstoken.getMessageImprint().getHashAlgorithm().getObjectId());
    }

    /**
     * 获取数字信封中的签名（即摘要加密）算法信息。
     * @return
     * @throws TsaTokenException (-100294)not found signer
     */
    public String getSignEncryptAlg() throws TsaTokenException {
        return TsaIDs.getAlgName(getSignerInfo(signerCert).getDigestEncryptionAlgorithm().getObjectId());
    }

    /**
     * 数字信封中签名（即摘要加密）的值。
     * @return
     * @throws TsaTokenException (-100294)not found signer
     */
    public byte[] getSignature() throws TsaTokenException {
        //  获取 EncryptedDigest
        return getSignerInfo(signerCert).getEncryptedDigest().getOctets();
    }

    public Date getGenTime() throws TsaTokenException {
        // A time string that does not fit this pattern, which ends with a zone, fails with
        // -100295.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssZ");
        try {
            return df.parse(tstoken.getGenTime().getTime());
        } catch (ParseException ex) {
            throw new TsaTokenException(-100295);
        }
    }

    public SignerInfo getSignerInfo(X509Certificate signerCert) throws TsaTokenException {
        // An empty signer set fails with -100294 before signerCert is read.
        if (signers.size() <= 0) {
            throw new TsaTokenException(-100294);
        }
        SignerInfo signer = null;
        IssuerAndSerialNumber isn = null;
        int i = 0;
        for (i = 0; i < this.signers.size(); i++) {
            signer = SignerInfo.getInstance(this.signers.getObjectAt(i));
            // The signer identifier is read as an issuer and serial number.
            isn = IssuerAndSerialNumber.getInstance(signer.getSID().getId());
            // A signer matches when the issuer names agree under compareX509Name and the serial
            // numbers are equal; break then leaves i below size.
            if ((true == compareX509Name(isn.getName(), signerCert.getIssuerDN()))
                    && isn.getSerialNumber().getValue().equals(signerCert.getSerialNumber())) {
                break;
            }
        }
        // i reaching size means the loop found no match.
        if (i == signers.size()) {
            throw new TsaTokenException(-100294);
        }
        return signer;
    }

    public static boolean compareX509Name(X509Name dn1, Principal dn2) {
        // The principal's string form is parsed into an X509Name before comparing.
        return TimeStampToken.compareX509Name(dn1, new X509Name(dn2.toString()));
    }

    public static boolean compareX509Name(X509Name dn1, X509Name dn2) {
        // When direct equality fails, the names are compared as RDN tokens without regard to
        // order. For example, "CN=a,O=b" and "O=b,CN=a" each give two tokens that are found in the
        // other, so the result is true.
        if (true == dn1.equals(dn2)) {
            return true;
        }
        //  逐个检查
        Vector rdns = new Vector();

        X509NameTokenizer nt = new X509NameTokenizer(dn1.toString());
        while (nt.hasMoreTokens()) {
            rdns.add(nt.nextToken());
        }
        String[] s1 = (String[]) rdns.toArray(new String[rdns.size()]);
        nt = new X509NameTokenizer(dn2.toString());
        rdns.clear();
        while (nt.hasMoreTokens()) {
            rdns.add(nt.nextToken());
        }
        String[] s2 = (String[]) rdns.toArray(new String[rdns.size()]);
        //  比较
        if ((s1.length != s2.length) || (0 == s1.length)) {
            return false;
        }
        int len = s1.length;
        // Each token of dn1 is searched for in dn2 using case-sensitive equals. Repeats are not
        // counted, so a token only needs to appear somewhere in dn2.
        for (int i = 0; i < len; i++) {
            boolean b = false;
            for (int j = 0; j < len; j++) {
                if (s1[i].equals(s2[j])) {
                    b = true;
                    break;
                }
            }
            if (false == b) {
                return false;
            }
        }
        return true;
    }

    public void setSigners(ASN1Set signers) {
        this.signers = signers;
    }

    public ASN1Set getSigners() {
        return signers;
    }

    public void setTstoken(TSTInfo tstoken) {
        this.tstoken = tstoken;
    }

    public TSTInfo getTstoken() {
        return tstoken;
    }

    public void setBtoken(byte[] btoken) {
        this.btoken = btoken;
    }

    public byte[] getBtoken() {
        return btoken;
    }

    public void setSignerCert(X509Certificate signerCert) {
        // The certificate set here decides which SignerInfo the signer accessors use.
        this.signerCert = signerCert;
    }

    public X509Certificate getSignerCert() {
        return signerCert;
    }
}
