/*
 * Supplies Bouncy Castle's CMS generator with a ContentSigner that signs with SM2 through
 * SDFJNI.SM2SignWithExternalKey rather than a JCA Signature. The builder fixes the signature
 * algorithm identifier from its constructor argument and holds a pucId that setPucId must provide
 * before build. Each built signer owns one SignatureOutputStream that accumulates the bytes Bouncy
 * Castle writes, then hands that buffer, the digest name, the private scalar, the public key and
 * pucId to the native call when getSignature is requested.
 */
package cn.com.brivotia.bccms;

import cn.com.brivotia.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.oscca.OID;
import cn.com.brivotia.oscca.SDFJNI;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class JcaSM2ContentSignerBuilder  extends JcaContentSignerBuilder{
	
    /**
     * The algorithm identifier set by this builder's constructor, returned by every signer it builds.
     */
    private AlgorithmIdentifier sigAlgId;
    /**
     * Read by each signer when it is built, so later setPucId calls do not affect signers already
     * built; null if setPucId was never called.
     */
    protected byte[] pucId;

    public JcaSM2ContentSignerBuilder(String signatureAlgorithm)
    {
        // The superclass receives a fixed "SHA1withRSA"; the SM2 build method below reads no
        // superclass state and reports sigAlgId instead.
        super("SHA1withRSA");
        
        // The full name, such as "SM3withSM2" as composed by BCCMSSignedDataGenerator, is mapped
        // to a dotted OID and encoded without parameters.
        sigAlgId = new AlgorithmIdentifier(new ASN1ObjectIdentifier(OID.getAlgrithmOidByName(signatureAlgorithm)));
    }

    public void setPucId(byte[] pucId) {
    	this.pucId=pucId;
    }
    /**
     * Any failure while creating the signer, including in SignatureOutputStream's constructor, is
     * wrapped in OperatorCreationException.
     */
    public ContentSigner build(final String digestAlg,final JCESM2PublicKey publicKey,final JCESM2PrivateKey privateKey)
        throws OperatorCreationException
    {
        try
        {
            return new ContentSigner()
            {
            	private JcaSM2ContentSignerBuilder.SignatureOutputStream stream;
            	String digAlg=digestAlg;
            	JCESM2PublicKey pubk=publicKey;
            	JCESM2PrivateKey prik=privateKey;
            	{
            		stream=new SignatureOutputStream(JcaSM2ContentSignerBuilder.this,digAlg,pucId,pubk,prik);
            	}

                public AlgorithmIdentifier getAlgorithmIdentifier()
                {
                    return sigAlgId;
                }

                public OutputStream getOutputStream()
                {
                    return stream;
                }

                public byte[] getSignature()
                {
                    try
                    {
                        // Called after the to-be-signed bytes are written; the checked
                        // SignatureException is rethrown unchecked because
                        // ContentSigner.getSignature declares no checked exceptions.
                        return stream.getSignature();
                    }
                    catch (SignatureException e)
                    {
                        throw new RuntimeOperatorException("exception obtaining signature: " + e.getMessage(), e);
                    }
                }
            };
        }
        catch (Throwable e)
        {
            throw new OperatorCreationException("cannot create signer: " + e.getMessage(), e);
        }
    }

    private static class SignatureOutputStream
        extends OutputStream
    {
        private byte[] pucid;
        private byte[] tbs;
        private JCESM2PublicKey pubk;
        private JCESM2PrivateKey prik;
        private String digestAlg;
    	final JcaSM2ContentSignerBuilder owner;

        SignatureOutputStream(JcaSM2ContentSignerBuilder sigb,String ma,byte[] pid,JCESM2PublicKey publicKey,JCESM2PrivateKey pk)
        {
        	owner=sigb;
            pucid=pid;
            prik=pk;
            digestAlg=ma;
            pubk=publicKey;
        }

        public void write(
            byte[] bytes,
            int    off,
            int    len)
            throws IOException
        {
        	// Each write appends to the buffer, so the to-be-signed data may arrive in several writes.
        	int prev = (tbs == null) ? 0 : tbs.length;
        	// Each call reallocates to the exact new size: writes of 3 then 5 bytes give an 8-byte
        	// buffer holding both in order.
        	byte[] buf = new byte[prev + len];
        	if (prev > 0) System.arraycopy(tbs, 0, buf, 0, prev);
 		   	System.arraycopy(bytes, off, buf, prev, len);
        	tbs = buf;
        }

        public void write(
            byte[] bytes)
            throws IOException
        {
        	// The caller's array is copied and appended to the buffer.
        	write(bytes, 0, bytes.length);
        }

        public void write(int b)
            throws IOException
        {
        	// Single-byte writes throw NoSuchMethodError, an Error rather than IOException, so a
        	// caller writing byte by byte fails.
        	throw new java.lang.NoSuchMethodError();
        }

        byte[] getSignature()
            throws SignatureException
        {
        	// tbs is null if nothing was written; each provider, algorithm or crypto exception
        	// becomes a SignatureException carrying only its text.
        	SM2PublicKey publicKey=new SM2PublicKey(pubk.getEncoded());
 		   try {      
 			   return  SDFJNI.SM2SignWithExternalKey(tbs, digestAlg, prik.getD(),publicKey, pucid);
 		   	}catch (NoSuchProviderException e) {
 		   		throw new SignatureException(e.toString());
 		   	}catch (NoSuchAlgorithmException e) {
 		   		throw new SignatureException(e.toString());
 		   	}catch (CryptoException e) {
 		   		throw new SignatureException(e.toString());
 		   	}
        }
    }	
	

}
