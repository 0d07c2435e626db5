/*
 * Holds the outcome of an XML signature check: a return code, an error message, the signer
 * certificate details and the referenced IDs. It also converts the result to and from one line of
 * text separated by semicolons. toString writes ten fields in a fixed order and puts a placeholder
 * in place of each null value. parse reads that layout, or a second layout that has the error
 * message in the second field. It picks the layout by whether the fourth field parses as
 * hexadecimal. A new instance starts with returnCode 1 and errMsg "OK".
 */
package cn.com.brivotia.netsign.base;

import java.math.BigInteger;

public class XMLVerifyResult {
	
	/**
	 * Default "OK" stays unless parse finds a non-space message piece; toString always writes this
	 * value as the last field.
	 */
	private String errMsg="OK";
	
	private String sigId;
	
    /**
     * 验证结果
     * */
    private int returnCode=1;

    /**
     * 证书颁发者
     * */
    private String issuerSubject;

    /**
     * 证书序列号, 用BigInteger表示
     * */
    private BigInteger sn;

    /**
     * 主题
     * */
    private String subject;

    /**
     * 证书有效期起始日期
     * */
    private long notBefore;

    /**
     * 证书有效期截至日期
     * */
    private long notAfter;
    
    /**
     * 取得签名参照的对象的ID列表
     * */
    private String[] reference;
    
    /**
     * 证书的base64编码
     * */
    private String b64cert;
    

    public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getSigId() {
		return sigId;
	}

	public void setSigId(String sigId) {
		this.sigId = sigId;
	}

	public int getReturnCode() {
        return returnCode;
    }

    /**
     * 设置验证结果
     * */
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getIssuerSubject() {
        return issuerSubject;
    }

    public void setIssuerSubject(String issuerSubject) {
        this.issuerSubject = issuerSubject;
    }

    public BigInteger getSn() {
        return sn;
    }

    /**
     * 证书序列号, 用BigInteger表示
     * */
    public void setSn(BigInteger sn) {
        this.sn = sn;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(long notBefore) {
        this.notBefore = notBefore;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(long notAfter) {
        this.notAfter = notAfter;
    }

    public String[] getReference() {
		return reference;
	}

	public void setReference(String[] reference) {
		this.reference = reference;
	}

	public String getB64cert() {
		return b64cert;
	}

	public void setB64cert(String b64cert) {
		this.b64cert = b64cert;
	}

	/**
	 * Writes returnCode;issuer;snHex;subject;sigId;notBefore;notAfter;b64cert;refs;errMsg. Null
	 * strings become " " and a null serial becomes "0". For example, returnCode 0, sn 255, refs
	 * {"a","b"} and all else default gives "0; ;ff; ; ;0;0; ;a,b;OK".
	 */
	public String toString()
    {
        // Every field value must be free of ';' (and references free of ','), or parse will cut
        // the line at the wrong places.
        String s = ";";

        StringBuffer buf = new StringBuffer();

        buf.append(returnCode);
        buf.append(s);

        if( issuerSubject != null )
        {
            buf.append(issuerSubject);
        }
        else
        {
            buf.append(" ");
        }

        buf.append(s);

        if( sn != null )
        {
            // Hex digits with no prefix, matching the radix-16 read in parse. A null serial is
            // written as "0", which parse reads back as zero, not null.
            buf.append(sn.toString(16));
        }
        else
        {
            buf.append("0");
        }

        buf.append(s);

        if( subject != null )
        {
            buf.append(subject);
        }
        else
        {
            buf.append(" ");
        }
        
        buf.append(s);
        
        if( sigId != null )
        {
            buf.append(sigId);
        }
        else
        {
            buf.append(" ");
        }

        buf.append(s);
        buf.append(notBefore).append(s).append(notAfter).append(s);
        
        
        
        if(b64cert != null) {
        	buf.append(b64cert);
        } else {
        	buf.append(" ");
        }
        buf.append(s);
        
        // A null or empty reference array leaves this field empty. Because errMsg follows it,
        // split still keeps the empty field as an inner piece.
        if(reference != null && reference.length > 0 ) {
        	for(int i = 0; i < reference.length; i++) {
        		buf.append(reference[i]);
        		if(i < reference.length - 1) {
        			buf.append(",");
        		}
        	}
        }
        buf.append(s);
        buf.append(errMsg);
        return buf.toString();
    }
    
    /**
     * Field positions depend on the layout chosen below. In the toString layout the serial is the
     * third piece; in the other layout the error message is second and the serial is fourth.
     */
    public static XMLVerifyResult parse(String str) {
    	XMLVerifyResult pvr = new XMLVerifyResult();
    	// String.split drops trailing empty strings, so the piece count can fall below ten, for
    	// example when errMsg is empty or the last fields are blank.
    	String[] pieces = str.split(";");
    	// A single space means "not set", so returnCode keeps its default of 1.
    	if(!" ".equals(pieces[0])) {
    		pvr.setReturnCode(Integer.parseInt(pieces[0]));
    	}
        // In the toString layout, pieces[3] is the subject, which normally fails the hex test. In
        // the other layout it is the serial, so a hex value there selects the else branch.
        if(!parseSN(pieces[3])) {//第三段不是序列号：toString生成的格式，ERRMSG在最后
            if(!" ".equals(pieces[1])){//ISSUER
            	pvr.setIssuerSubject(pieces[1]);
            }
            
            // A serial that is not hex leaves sn null instead of failing the whole parse.
            try{//SN
            	BigInteger bi = new BigInteger(pieces[2], 16);
            	pvr.setSn(bi);
            }catch(Exception e){
            }
            
            if(!" ".equals(pieces[3])){//subject
            	pvr.setSubject(pieces[3]);
            }
            
            if(!" ".equals(pieces[4])){//sigid
            	pvr.setSigId(pieces[4]);
            }
            
            pvr.setNotBefore(Long.parseLong(pieces[5]));
            pvr.setNotAfter(Long.parseLong(pieces[6]));
            if(!" ".equals(pieces[7])){//b64cert
            	pvr.setB64cert(pieces[7]);
            }
            
            // Fewer than ten pieces means no reference field survived, so the references become a
            // one-element array holding "". An empty field at index 8 gives the same result,
            // because "".split(",") returns [""].
            if(pieces.length<10){
            	pvr.setReference(new String[]{""});
            }else if(!" ".equals(pieces[8])){//reference
				String[] refs = pieces[8].trim().split(",");
				pvr.setReference(refs);
			}
            
            // Only this layout carries the error message at the end; without a tenth piece the
            // default "OK" remains.
            if(pieces.length>9 && !" ".equals(pieces[9])){//ERRMSG
            	pvr.setErrMsg(pieces[9]);
            }
		}else{
			// Second layout:
			// returnCode;errMsg;issuer;sn;subject;sigId;notBefore;notAfter;b64cert;refs.
			if(!" ".equals(pieces[1])){//ERRMSG	
				pvr.setErrMsg(pieces[1]);
			}
			
            if(!" ".equals(pieces[2])){//ISSUER
            	pvr.setIssuerSubject(pieces[2]);
            }
            
            try{//SN
            	BigInteger bi = new BigInteger(pieces[3], 16);
            	pvr.setSn(bi);
            }catch(Exception e){
            }
            
            if(!" ".equals(pieces[4])){//subject
            	pvr.setSubject(pieces[4]);
            }
            
            if(!" ".equals(pieces[5])){//sigid
            	pvr.setSigId(pieces[5]);
            }
            
            pvr.setNotBefore(Long.parseLong(pieces[6]));
            pvr.setNotAfter(Long.parseLong(pieces[7]));
            if(!" ".equals(pieces[8])){//b64cert
            	pvr.setB64cert(pieces[8]);
            }
            
            if(pieces.length<10){
            	pvr.setReference(new String[]{""});
            }else if(!" ".equals(pieces[9])){//reference
				String[] refs = pieces[9].trim().split(",");
				pvr.setReference(refs);
			}
		}
        
        return pvr;
    }
    
    /**
     * True when the text is a radix-16 integer, for example "1a2b". False for " " or any text the
     * BigInteger constructor rejects; the exception is swallowed.
     */
    public static boolean parseSN(String sn){
    	try{
    		new BigInteger(sn, 16);
    		return true;
    	}catch(Exception e){
    	}
    	return false;
    }

}
