/*
 * Builds NSMessage requests for PDF operations (adding images, certificate encryption, signing,
 * verification) and hands each to makeRes, mostly returning the response's crypto text. The PDF
 * requests are built by makeReq, which attaches the PDF bytes, the parameters, a TSA flag and the
 * API password kept since construction. Signing chooses a processor by whether PFX entries are
 * present. When a PFX overload gets no PFX, it first requests one from generatePfx under a freshly
 * generated pin.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.util.DataUtils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName : PdfAgentImpl
 * @Description : pdf实现类，实现PDF签章，验章，添加图片等功能
 * 
 */

public class PdfAgentImpl extends AgentBasic {

	/**
	 * API password given at construction; makeReq copies it onto each PDF request.
	 */
	private byte[] pwd;

	public PdfAgentImpl(CommunitorManager cm,byte[] pwd) {
		super(cm);
		this.pwd = pwd;
	}

	private NSMessage makeReq(String pro,PDFParameters para,boolean useTsa) throws NetSignAgentException {
		paramEmpty(para,"PDFParameters");
		NSMessage req = NetSignAgentUtil.createMessage(pro);
		
		// The message is created first because checkZipAndEncrypt is handed req along with the PDF
		// bytes.
		req.setPlainText (NetSignAgentUtil.checkZipAndEncrypt(para.getPdf(),req));
		req.setPdfParameters(para);
		req.setUsedTSA(useTsa);
		req.setApiPasswd(this.pwd);
		return req;
	}


	
	
	private byte[] generatePfx(CSRParameters csr,String pin) 
	throws Exception {
		
		paramEmpty(csr,"CSRParameters");
		paramEmpty(pin,"pin");
		
		NSMessage req = NetSignAgentUtil.createMessage("GenerateScenePFXProcessor");
		req.setCSRParameters(csr);
		// The pin travels in the TSA text field of the request, the same field the PFX signing
		// overload uses for its pin.
		req.setTSAText(pin.getBytes());
		NSMessage res = makeRes(req,"generatePfx");
		return res.getCryptoText();	
		
	}
	
	public byte[] addImage2Pdf(PDFParameters para) throws NetSignAgentException {
		
		NSMessage req = makeReq("AddImage2PDFProcessor",para,false);
		NSMessage res = makeRes(req,"addImage2Pdf");
		return res.getCryptoText();	
	}
	

	public byte[] pdfEncrypt(X509Certificate encCert,PDFParameters para) 
	throws NetSignAgentException {
	
		NSMessage req = makeReq("EncryptPDFByCertProcessor",para,false);
		// Only a non-empty certificate is passed through transcertificate; an empty one is still
		// set on the request unchanged.
		if (!DataUtils.isEmpty(encCert)) {
			encCert = NetSignAgentUtil.transcertificate(encCert);
		}
		req.setCert(encCert);
		NSMessage res = makeRes(req,"pdfEncrypt");
		return res.getCryptoText();	
	}
	

	public byte[] pdfSignature(PDFParameters para,CSRParameters csr,boolean useTsa) 
	throws NetSignAgentException{
		ArrayList pdfRequests = para.getRectangles();
		// Rectangles are required before any request is built, and a missing list fails with code
		// -1028.
		paramEmpty(pdfRequests,"pdf sign Rectangles",-1028);
		String processor ="PDFSignatureProcessor";
		// For example, one PFX entry selects PDFSignatureWithPFXProcessor; a null or empty list
		// keeps PDFSignatureProcessor.
		if(para.getPdfPfxs() != null && para.getPdfPfxs().size()>0)
			processor = "PDFSignatureWithPFXProcessor";

		NSMessage req = makeReq(processor,para,useTsa);
		req.setCSRParameters(csr);
		NSMessage res = makeRes(req,"pdfSignature");
		return res.getCryptoText();
	}
	

	public byte[] pdfSignature(PDFParameters para,CSRParameters csr,byte[] pfx,String pfxPin,boolean useTsa) 
	throws NetSignAgentException {
		paramEmpty(para,"PDFParameters");
		NSMessage req = makeReq("PDFSignatureWithPFXProcessor",para,useTsa);
		req.setCSRParameters(csr);
		
		// A null pfx makes the caller's pfxPin irrelevant: a new pin is generated and a PFX is
		// requested under it, with any failure rethrown as code -100330.
		if(pfx == null) {
			pfxPin = NetSignAgentUtil.generatePFXPin();
			try {
				pfx = generatePfx(csr,pfxPin);
			} catch(Exception e) {
				throw new NetSignAgentException(-100330,e.getMessage());
			}
		}
		req.setCryptoText(pfx);
		req.setTSAText(pfxPin.getBytes());
		NSMessage res = makeRes(req,"pdfSignature");

		return res.getCryptoText();
	}
	

	/**
	 * The returned list has one entry per input document in the same order, holding the signed
	 * bytes or null where that document failed.
	 */
	public List pdfSignature(PDFParameters[] para,CSRParameters csr,boolean share,boolean useTsa) throws NetSignAgentException {
		
		paramEmpty(para,"PDFParameters");
		paramEmpty(csr,"CSRParameters");
		
		int len = para.length;
		List ret = new ArrayList(len);
		// In shared mode one PFX and pin are generated once and reused for every document; as in
		// separate mode, a failed signature is logged and stored as null.
		if(share) {
			byte[] pfx;
			String pfxPin = NetSignAgentUtil.generatePFXPin();
			try {
				pfx = generatePfx(csr,pfxPin);
			} catch(Exception e) {
				throw new NetSignAgentException(-100330,e.getMessage());
			}
			for(int i=0;i<len;i++)
			{
				PDFParameters p = para[i];
				try {
					// The shared pfx is non-null here, so this overload never generates another
					// one per document.
					byte[] signed = pdfSignature(p,csr,pfx,pfxPin,useTsa);
					ret.add(signed);
				}  catch(Exception e)
				{
					logException(e);
					ret.add(null);
				}
			}
		}	else {
			for(int i=0;i<len;i++)
			{
				PDFParameters p = para[i];
				try {
				// Each document goes through the overload that picks its processor from that
				// document's own PFX entries.
				byte[] signed = pdfSignature(p,csr,useTsa);
					ret.add(signed);
				}  catch(Exception e)
				{
					logException(e);
					ret.add(null);
				}
			}
		}
		return ret;
	}
	

	
	
	
	public List pdfVerify(PDFParameters para) throws NetSignAgentException {
		NSMessage req = makeReq("PDFVerifyProcessor",para,false);
		// Verification results are read from the response as an NSMessageOpt rather than from its
		// crypto text.
		req.setTransCert (true);
		NSMessage res = makeRes(req,"pdfVerify");
		return ((NSMessageOpt)res).getPDFVerifyResults();
	}
}
