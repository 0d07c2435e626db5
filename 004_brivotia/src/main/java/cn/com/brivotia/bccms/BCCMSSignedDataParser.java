/*
 * Decodes a DER CMS SignedData package and copies what a verifier needs into an
 * InfosecCMSSignedData: the encapsulated content if present, the first signer's signature value,
 * digest OID, message digest and to-be-signed bytes, and every embedded certificate re-parsed
 * through the INFOSEC provider. Only the first signer is read, and the signing certificate is
 * picked from the embedded certificates by matching that signer's issuer and serial number.
 */
package cn.com.brivotia.bccms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.CollectionStore;

public class BCCMSSignedDataParser {

	/**
	 * @param p7data
	 *            p#7签名数据包
	 * @return InfosecCMSSignedData p#7签名对象
	 * @throws CMSException
	 * @throws IOException
	 * @throws CertificateException
	 * @throws NoSuchProviderException 
	 */
	public static InfosecCMSSignedData parse(byte[] p7data) throws CMSException, IOException,
			CertificateException,NoSuchProviderException {
		// 构造返回值对象
		InfosecCMSSignedData icsd = new InfosecCMSSignedData();
		// 转换p#7包
		ByteArrayInputStream in = new ByteArrayInputStream(p7data);
		// The constructor throws CMSException if the bytes are not a SignedData package; later
		// steps require at least one signer, since the first element of the signer array is taken
		// directly.
		CMSSignedData signedData = new CMSSignedData(in);
		// 取得签名数据内容中的原文
		CMSProcessableByteArray pba = (CMSProcessableByteArray)signedData.getSignedContent();
		// 判断签名数据是否包含原文
		if(pba != null){
			// 放入返回值中
			icsd.setContent((byte[])pba.getContent());
		}
		// 取得签名信息集合
		SignerInformationStore sis = signedData.getSignerInfos();
		// 取得第一份签名信息
		// 本接口仅支持一份签名信息 不处理多份签名信息情况
		SignerInformation si = (SignerInformation) sis.getSigners().toArray(new SignerInformation[0])[0];
		// 取得签名值放入返回值中
		icsd.setSignature(si.getSignature());
		// 取得证书签发者信息
		byte[] issuerbs = si.getSID().getIssuer().getEncoded();
		// 取得证书序列号
		BigInteger sn = si.getSID().getSerialNumber();
		// 放入返回值中
		icsd.setDigestAlg(si.getDigestAlgOID());
		// 取得签名属性表
		AttributeTable signedAttrs = si.getSignedAttributes();
		// 判断签名属性表是否存在
		if(signedAttrs != null){
			// 根据摘要属性OID从签名属性表中取到
			Attribute attr = signedAttrs.get(new ASN1ObjectIdentifier("1.2.840.113549.1.9.4"));
			// 从摘要属性中取得摘要子属性集合
			ASN1Set set = attr.getAttrValues();
			// 获取摘要属性值
			byte[] messageDigestOctet = set.getObjectAt(0).toASN1Primitive().getEncoded();
			// 过滤摘要两字节标签字节
			byte[] messageDigest = new byte[messageDigestOctet.length -2];
			// The encoded attribute value is a DER OCTET STRING with a one-byte tag and one-byte
			// length, so skipping two bytes leaves the raw digest: a 32-byte SM3 digest encodes as
			// 34 bytes and yields 32. This skip holds only for digests under 128 bytes, where DER
			// uses a single length byte. Without signed attributes, tbs is instead whatever
			// getContent() returns, which was set only if the package carried its content.
			System.arraycopy(messageDigestOctet, 2, messageDigest, 0, messageDigest.length);
			// 放入返回值中
			icsd.setContentDigest(messageDigest);
			// 取得待签数据（DER编码方式）
			byte[] tbs = si.getEncodedSignedAttributes();
			// 放入返回值中
			icsd.setTbs(tbs);
		}else{
			// 放入待签数据
			icsd.setTbs(icsd.getContent());
		}
		// 取得证书列表
		CollectionStore cstore = (CollectionStore)signedData.getCertificates();
		// 过滤证书列表获得证书列表
		ArrayList list = (ArrayList)cstore.getMatches(null);
		// 建立签名证书列表数组
		X509Certificate[] certChain = new X509Certificate[list.size()];
		// Each embedded certificate is re-encoded and parsed by the INFOSEC X.509 factory and kept
		// in package order; one whose issuer and serial equal the signer's becomes signCert, the
		// last match winning, and if none match setSignCert is never called.
		int size = list.size();
		// 遍历证书列表
		for(int i=0;i<size;i++){
			// 包装证书进证书持有者对象
			X509CertificateHolder certHolder = (X509CertificateHolder)list.get(i);
			// 获取证书（DER编码方式）
			byte[] certbs = certHolder.getEncoded();
			// 创建证书对象工厂
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "INFOSEC");
			// 利用对象工厂将证书字节数组转换为证书对象
			X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(certbs));
			// 放入证书列表
			certChain[i] = cert;
			// 判断当前证书是否为签名证书
			if(Arrays.equals(certHolder.getIssuer().getEncoded(),issuerbs) && certHolder.getSerialNumber().equals(sn)){
				// 放入返回值内
				icsd.setSignCert(certChain[i]);
			}
		}
		// 放入证书列表
		icsd.setCertChain(certChain);
		return icsd;
	}
}
