/*
 * Adapts SM2 signing to Bouncy Castle's ContentSigner contract. Bouncy Castle writes the bytes to
 * be signed into the signer's stream and then calls getSignature. getSignature passes everything
 * collected to SDFJNI.SM2SignWithExternalKey, together with the digest name, the private scalar,
 * the public key and the ID bytes. The algorithm identifier each signer reports comes from the
 * name given to the constructor, not from the superclass. setPucId has to run before build,
 * because build captures the current ID.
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

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class JcaSM2ContentSignerBuilder extends JcaContentSignerBuilder{
    /**
     * The algorithm identifier set by this builder's constructor, returned by every signer it builds.
     */
    private AlgorithmIdentifier sigAlgId;
    
    /**
     * ID bytes for SM2 signing; null until setPucId is called. A signer reads this field once,
     * when it is built, so assigning a new array afterwards does not change signers already built.
     */
    protected byte[] pucId;
    public JcaSM2ContentSignerBuilder(String signatureAlg) {
        // The superclass constructor needs an algorithm name. The signers made by build below
        // report sigAlgId and do not use that name.
        super("SHA1withRSA");
        // For example, "SM3withSM2" is looked up by name through OID.getAlgrithmOidByName.
        sigAlgId =     new AlgorithmIdentifier(OID.getAlgrithmOidByName(signatureAlg));
    }
    
    public void setPucId(byte[] pucId){
        this.pucId = pucId;
    }

    /**
     * The returned signer can be used for one signature. Its stream keeps all the bytes written.
     */
    public ContentSigner build(final String digestAlg,final JCESM2PublicKey publicKey,final JCESM2PrivateKey privateKey) throws OperatorCreationException{
        try{
            // The instance initializer makes a new SignatureOutputStream for each build call, so
            // separate signers never share a buffer.
            return new ContentSigner(){
                private SignatureOutputStream stream;
                {
                    stream = new SignatureOutputStream( digestAlg , pucId,publicKey,privateKey );
                }
                public AlgorithmIdentifier getAlgorithmIdentifier(){
                    return sigAlgId;
                }
                public OutputStream getOutputStream(){
                    return stream;
                }
                public byte[] getSignature(){
                    try{
                        return stream.getSignature();
                    }catch(SignatureException e){
                        // ContentSigner.getSignature declares no checked exceptions, so the
                        // SignatureException is wrapped in an unchecked exception that keeps it as
                        // the cause.
                        throw new RuntimeOperatorException("exception obtaining signature: " + e.getMessage(),e);
                    }
                }};
        }catch( Throwable e ){
            // Any Throwable raised while creating the signer, including Errors, reaches the caller
            // as an OperatorCreationException.
            throw new OperatorCreationException("cannot create signer: " + e.getMessage(), e);
        }
    }
    

    /**
     * Collects the bytes to be signed and produces the signature only when getSignature is called.
     * The stream is never reset.
     */
    private class SignatureOutputStream extends OutputStream {
        private byte[] tbs;
        private byte[] pucid;
        private JCESM2PublicKey pubk;
        private JCESM2PrivateKey prik;
        private String digestAlg;
        
        SignatureOutputStream(String digestAlg,byte[] pucid,JCESM2PublicKey pubk,JCESM2PrivateKey prik){
            this.pucid = pucid;
            this.prik = prik;
            this.digestAlg = digestAlg;
            this.pubk = pubk;
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            // Each call appends to the buffer, so the to-be-signed data may arrive in several calls.
            int prev = (tbs == null) ? 0 : tbs.length;
            // The buffer grows to exactly the combined length. After writes of 10 and then 5 bytes
            // it holds 15 bytes, and each write copies all earlier bytes again.
            byte[] buf = new byte[prev + len];
            if (prev > 0) System.arraycopy( tbs , 0 , buf , 0 , prev );
            System.arraycopy( bytes , off , buf , prev , len );
            tbs = buf;
            
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            // The array is copied and appended to the buffer.
            write( bytes , 0 , bytes.length );
        }

        @Override
        public void write(int b) throws IOException {
            // Single-byte writes throw an Error rather than an IOException. Writers must use the
            // array forms.
            throw new NoSuchMethodError();
            
        }
        
        byte[] getSignature() throws SignatureException {
            // The public key is rebuilt from its encoded form as an SM2PublicKey, which is the
            // type the native call takes.
            SM2PublicKey publicKey = new SM2PublicKey(pubk.getEncoded());
            try {
                // The collected bytes are passed as they are, together with the digest name and
                // the ID captured at build time.
                return SDFJNI.SM2SignWithExternalKey( tbs , digestAlg , prik.getD() ,  publicKey , pucid);
            } catch( NoSuchProviderException e ) {
                // All three checked exceptions are reduced to a SignatureException that carries
                // only their toString text, without the original cause.
                throw new SignatureException(e.toString());
            } catch( NoSuchAlgorithmException e ) {
                throw new SignatureException(e.toString());
            } catch( CryptoException e ) {
                throw new SignatureException(e.toString());
            }
        }
            
    }
    
}
