/*
 * Gives Bouncy Castle's signer-info machinery an SM3 digest calculator: build returns a provider
 * whose get makes, on every call, a calculator backed by a fresh DigestOutputStream. That stream
 * buffers all written bytes and hashes them through OSCCAMessageDigest.SM3Digest when getDigest is
 * called. The calculator reports the fixed identifier algid whatever identifier the caller asked
 * for.
 */
package cn.com.brivotia.bccms;

import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.oscca.OSCCAMessageDigest;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class JcaSM2DigestCalculatorProviderBuilder  extends JcaDigestCalculatorProviderBuilder{
	
	private byte[] pucid;
	private JCESM2PublicKey pubk;
	/**
	 * Encoded without parameters and returned by every calculator this provider creates.
	 */
	public static final AlgorithmIdentifier algid=new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.401"));

	@Override
    public DigestCalculatorProvider build()
            throws OperatorCreationException
        {
		return  new DigestCalculatorProvider() {
    		
    		// param is ignored; a new buffer per call keeps separate digests from mixing.
    		public DigestCalculator get(AlgorithmIdentifier param) throws OperatorCreationException{
    			
    			final JcaSM2DigestCalculatorProviderBuilder.DigestOutputStream stream=new DigestOutputStream(JcaSM2DigestCalculatorProviderBuilder.this);
    			return new DigestCalculator() {

    				@Override
    				public AlgorithmIdentifier getAlgorithmIdentifier() {
    					return algid;
    				}

    				@Override
    				public OutputStream getOutputStream() {
    					return stream;
    				}

    				@Override
    				public byte[] getDigest() {
    					return stream.getDigest();
    				}
		};
    	}};
        }

    private static class DigestOutputStream
        extends OutputStream
    {
    	final JcaSM2DigestCalculatorProviderBuilder owner;
        private byte[] tbDigest;

        DigestOutputStream(
                JcaSM2DigestCalculatorProviderBuilder builder)
        {
        	owner = builder;
        }

        public void write(
            byte[] bytes,
            int    off,
            int    len)
            throws IOException
        {
        	// Appends len bytes from off: writes of 4 then 6 bytes leave a 10-byte buffer in
        	// order.
        	if(tbDigest==null) {
        		tbDigest=new byte[len];
     		   	System.arraycopy(bytes, off, tbDigest, 0, len);
      		   	
        	}else {
        		byte[] tmp=new byte[tbDigest.length+len];
        		System.arraycopy(tbDigest, 0, tmp, 0, tbDigest.length);
        		System.arraycopy(bytes, off, tmp, tbDigest.length, len);
        		tbDigest=tmp;
        	}
           
        }

        public void write(
            byte[] bytes)
            throws IOException
        {
        	// The same appending as the three-argument write, over the whole array.
        	if(tbDigest==null) {
        		tbDigest=new byte[bytes.length];
     		   	System.arraycopy(bytes, 0, tbDigest, 0, bytes.length);
        	}else {
        		byte[] tmp=new byte[tbDigest.length+bytes.length];
        		System.arraycopy(tbDigest, 0, tmp, 0, tbDigest.length);
        		System.arraycopy(bytes, 0, tmp, tbDigest.length, bytes.length);
        		tbDigest=tmp;
        	}
        }

        public void write(int b)
            throws IOException
        {
        	// Single-byte writes throw NoSuchMethodError, so only array writes can feed the
        	// digest.
        	throw new java.lang.NoSuchMethodError();
        }


        byte[] getDigest()
        {
 		   // The whole buffer is passed as the data with the other three arguments null; it is
 		   // never cleared, so repeated calls pass the same accumulated bytes.
 		   return  OSCCAMessageDigest.SM3Digest(null, null, null, tbDigest);
        }
    }	

}
